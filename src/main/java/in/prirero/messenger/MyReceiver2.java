/*
 * Calls Sync.GetNotificationCalender whenever a broadcast arrives, swallowing any exception it
 * throws.
 */
package in.prirero.messenger;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyReceiver2 extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        try {

            Sync.GetNotificationCalender();

        } catch (Exception e) {

        }

    }

    /**
     * Scans the services ActivityManager reports and returns true at the first whose class name
     * equals serviceClass's name.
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
