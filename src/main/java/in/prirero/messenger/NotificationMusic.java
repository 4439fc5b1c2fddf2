/*
 * Handles media-control broadcasts from the music notification, plus Bluetooth events. onReceive
 * dispatches on the action string: play/pause toggles through PlayerCheck, and cancel tears down
 * the player and its notifications. Run releases the shared Sync.mediaPlayer and rechecks the
 * player UI on both screens, while back and next step through tracks. The nested receivers listen
 * for headset and Bluetooth changes, and the Bluetooth one pauses playback when the adapter turns
 * off or a connection drops. The shared player state lives in static fields of Sync, which these
 * handlers reset and release.
 */
package in.prirero.messenger;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationManagerCompat;

import in.prirero.messenger.ui.result.PagerViewImage;

public class NotificationMusic extends BroadcastReceiver {

    Context savedContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Actions are compared with equals, so a null action would throw. The early return
            // also ignores broadcasts that come with no context.
            if (context == null || intent == null || intent.getAction() == null) {
                return;
            }

            String action = intent.getAction();

            if (action.equals("Music_Playe")) {
                PlayerCheck.PausePlay(PlayerCheck.ImagePlay);

            } else if (action.equals("Music_Cancelled")) {
                closeMusicCompletely(context);

            } else if (action.equals("Music_Run")) {
                // Stops, releases and nulls out the shared player, so later code sees no player
                // instead of reusing a released one.
                try {
                    if (Sync.mediaPlayer != null) {
                        Sync.mediaPlayer.stop();
                        Sync.mediaPlayer.release();
                        Sync.mediaPlayer = null;
                    }
                } catch (Exception ignored) {
                }

                try {
                    // Either activity reference may be null. Both calls share one try, so a
                    // failure on the first skips the second.
                    PlayerCheck.Checkplayer(PagerViewImage.AC);
                    PlayerCheck.Checkplayer(MainFirst.AC);
                } catch (Exception ignored) {
                }

            } else if (action.equals("Music_Back")) {
                PlayerCheck.Prev(context);

            } else if (action.equals("Music_Next")) {
                PlayerCheck.next(context, false);
            }

        } catch (Exception e) {
            // Any failure during dispatch is reported as a toast with the exception's message. A
            // failure to show the toast is ignored.
            try {
                ToastC.ToastShow(context, e.getMessage());
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Each cleanup step has its own try, so one failure doesn't stop the later ones. The order is:
     * cancel the notification, call PlayerCheck.Close, reset Sync's playback fields, then release
     * the player.
     */
    private static void closeMusicCompletely(Context context) {
        try { MyNotification.cancelNotification(context); } catch (Exception ignored) {}
        try { PlayerCheck.Close(); } catch (Exception ignored) {}
        try {
            Sync.PauseMusic = false;
            Sync.PATHPLAYMEDIA = "";
            Sync.PATHPLAYMEDIACatch = "";
            Sync.LastPlaye = null;
            Sync.Wave = null;
        } catch (Exception ignored) {}
        try {
            if (Sync.mediaPlayer != null) {
                Sync.mediaPlayer.stop();
                Sync.mediaPlayer.release();
                Sync.mediaPlayer = null;
            }
        } catch (Exception ignored) {}
        // Cancels through MyNotification again, and also clears the two fixed notification ids
        // through NotificationManagerCompat.
        try {
            MyNotification.cancelNotification(context);
            NotificationManagerCompat nm = NotificationManagerCompat.from(context);
            nm.cancel(101);
            nm.cancel(343455834);
        } catch (Exception ignored) {}
    }


    public static class MusicIntentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent == null || intent.getAction() == null) return;
                if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                    int state = intent.getIntExtra("state", -1);
                }
            } catch (Exception ignored) {}
        }
    }

    public static class MusicIntentReceiver2 extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent == null || intent.getAction() == null) return;


                if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                    int btState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                    // Pauses only when the adapter goes off or disconnects and the player is
                    // actually playing, so a paused player is left as it is.
                    if (btState == BluetoothAdapter.STATE_OFF || btState == BluetoothAdapter.STATE_DISCONNECTED) {
                        if (Sync.mediaPlayer != null && Sync.mediaPlayer.isPlaying()) {
                            PlayerCheck.PausePlay(PlayerCheck.ImagePlay);
                        }
                    }
                }
                // Both checks run on every broadcast, but only the one matching the action can
                // apply.
                if (BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED.equals(intent.getAction())) {
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, -1);
                    if (state == BluetoothAdapter.STATE_DISCONNECTED) {
                        if (Sync.mediaPlayer != null && Sync.mediaPlayer.isPlaying()) {
                            PlayerCheck.PausePlay(PlayerCheck.ImagePlay);
                        }
                    }
                }
            } catch (Exception ignored) {}
        }
    }
}
