/*
 * On each broadcast, calls Sync.GetNotificationCalender, starts the Sync service when Sync.C is
 * null or no Sync service is found running, then calls Sync.LOAD; any exception is swallowed.
 */
package in.prirero.messenger;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Sync.GetNotificationCalender();


            // Either condition triggers a start; starting a service that already runs delivers it
            // another start command.
            if (Sync.C == null || !isMyServiceRunning(Sync.class, context)) {

                Intent intent1 = new Intent(context, Sync.class);

                try {
                    context.startService(intent1);
                } catch (Exception ignored) {
                    // Starting a service from the background can be refused; LOAD below still runs.
                }

            }

            Sync.LOAD(context);


        } catch (Exception e) {

        }

    }

    /**
     * Returns true at the first reported service whose class name equals serviceClass's.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

}
