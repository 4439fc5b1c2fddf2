package in.prirero.messenger;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

/**
 * Periodic work (tag "1000", every 15 minutes) that Sync.LOAD enqueues: it reloads notices and
 * alarms and starts Sync again if the system stopped it, like MyJobService.
 */
public class WORKER extends Worker {

    public WORKER(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context c = getApplicationContext();
        try {
            Sync.FunectionLoad(c);
        } catch (Exception ignored) {
        }
        try {
            Sync.CheckALRAMF();
        } catch (Exception ignored) {
        }
        try {
            c.startService(new Intent(c, Sync.class));
        } catch (Exception ignored) {
            // Starting a service from the background can be refused; the next run tries again.
        }
        return Result.success();
    }
}
