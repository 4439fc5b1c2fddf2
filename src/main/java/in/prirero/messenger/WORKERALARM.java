package in.prirero.messenger;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

/**
 * One-shot work that Sync.startat11/startat12 enqueue for a time of day, tagged with a reminder
 * row id (an hour before a reminder, or when one is due) or "3" (the daily calendar refresh at
 * 03:00). When it runs, the calendar notices and every account's reminders are checked, which
 * posts the due notifications and schedules the next work, and Sync is started if it is not
 * running.
 */
public class WORKERALARM extends Worker {

    public WORKERALARM(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context c = getApplicationContext();
        try {
            c.startService(new Intent(c, Sync.class));
        } catch (Exception ignored) {
        }
        try {
            Sync.FunectionLoad(c);
        } catch (Exception ignored) {
        }
        try {
            Sync.CheckALRAMF();
        } catch (Exception ignored) {
        }
        return Result.success();
    }
}
