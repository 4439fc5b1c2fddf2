/*
 * Subclass of ExoPlayer's DownloadService whose hooks are stubs. The no-argument constructor runs
 * without a foreground notification, and the download manager, scheduler and notification hooks
 * each return null.
 */
package in.prirero.messenger;

import android.app.Notification;

import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.DownloadService;
import com.google.android.exoplayer2.scheduler.Scheduler;

import java.util.List;

public class MyDownloadService extends DownloadService {

    /**
     * Lets a subclass pass its own foreground notification id to DownloadService.
     */
    protected MyDownloadService(int foregroundNotificationId) {
        super(foregroundNotificationId);
    }

    public MyDownloadService() {
        super(FOREGROUND_NOTIFICATION_ID_NONE);
    }



    @Override
    protected DownloadManager getDownloadManager() {
        return null;
    }

    @Override
    protected Scheduler getScheduler() {
        return null;
    }

    @Override
    protected Notification getForegroundNotification(List<Download> downloads, int notMetRequirements) {
        return null;
    }
}
