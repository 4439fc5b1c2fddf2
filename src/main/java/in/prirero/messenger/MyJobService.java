package in.prirero.messenger;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

public class MyJobService extends JobService {

    private Thread workerThread;

    @Override
    public boolean onStartJob(final JobParameters params) {
        // onStartJob runs on the main thread, so the work runs on a separate thread. jobFinished
        // is reached even when that work throws.
        workerThread = new Thread(() -> {
            try {
                Sync.FunectionLoad(getApplicationContext());
                Sync.CheckALRAMF();
                Intent serviceIntent = new Intent(getApplicationContext(), Sync.class);
                startService(serviceIntent);
            } catch (Exception ignored) {
            }
            // Since we started a thread, we must tell the system when we're done.
            // false = we don't want to reschedule this job.
            jobFinished(params, false);
        });
        workerThread.start();
        return true; // true = work is happening asynchronously
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // The system is telling us we must stop.
        if (workerThread != null && workerThread.isAlive()) {
            // Interrupt only signals the thread. Returning true asks the system to reschedule the
            // job.
            workerThread.interrupt();
        }
        // return true to reschedule the job.
        return true;
    }
}
