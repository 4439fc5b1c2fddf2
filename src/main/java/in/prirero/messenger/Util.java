package in.prirero.messenger;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

/**
 * Schedules MyJobService, which reloads notices and alarms and restarts Sync.
 */
public class Util {

    static final int JOB_ID = 1000;

    /**
     * A periodic job every 15 minutes (the shortest period JobScheduler allows). An already
     * scheduled job is left as it is, so repeated calls do not reset its timer.
     */
    public static void scheduleJob(Context context) {
        try {
            JobScheduler js = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (js == null)
                return;
            if (js.getPendingJob(JOB_ID) != null)
                return;
            ComponentName service = new ComponentName(context, MyJobService.class);
            JobInfo info = new JobInfo.Builder(JOB_ID, service)
                    .setPeriodic(15 * 60 * 1000L)
                    .build();
            js.schedule(info);
        } catch (Exception ignored) {
        }
    }
}
