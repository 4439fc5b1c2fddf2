/*
 * Reacts to connectivity broadcasts by doing reconnection work on a background thread. When a
 * network is connected and Sync reports no live connection, it resets the connect state and
 * restarts the connection. It also clears the last VPN label on the main screen and, if flagged,
 * starts the main connect once. Sync.FunectionLoad runs on every pass, whether or not a network is
 * up.
 */
package in.prirero.messenger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkChangeReceiver extends BroadcastReceiver {

    /**
     * Static guard shared by all instances, so broadcasts that arrive while a worker thread is
     * busy are dropped, not queued.
     */
    private static boolean isRunning = false;

    @Override
    public void onReceive(Context context, Intent intent) {

        if (isRunning) return;
        isRunning = true;

        new Thread(() -> {
            try {
                if (isNetworkAvailable(context) && Sync.Connect == false) {

                    Sync.InConnect = false;
                    IP.GETTypeZeebinfo("", "");

                    Sync.RESTARTCONNECTION(false);

                    if (MainFirst.AC != null) {
                        MainFirst.AC.LastShowVPN = "";
                    }

                    // The flag is cleared before StartConnect, so a later network change won't
                    // start the main connect again unless something sets the flag back.
                    if (Data.NETWORKCHANAGERECONNECTMAIN) {
                        Data.NETWORKCHANAGERECONNECTMAIN = false;
                        Data.StartConnect();
                    }
                }

                Sync.FunectionLoad(context);

            } catch (Exception e) {}

            // The reset sits after the catch, so an exception inside the work still releases the
            // guard.
            isRunning = false;
        }).start();
    }

    private boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = (cm != null) ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }
}
