package in.prirero.messenger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.google.android.exoplayer2.Player;

import in.prirero.messenger.ui.result.PagerViewImage;

/**
 * This handles media button keys. Each action runs only on ACTION_DOWN, so a press and its release
 * don't trigger twice.
 */
public class ButtonBlue extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            // Intents without a key event are ignored.
            if (event == null) return;
            int keycode = event.getKeyCode();
            switch (keycode) {
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        // Stop releases the shared player and clears it. Any later key that uses
                        // Sync.mediaPlayer throws, and the outer catch drops that event.
                        Sync.mediaPlayer.stop();
                        Sync.mediaPlayer.release();
                        Sync.mediaPlayer = null;
                    }
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        PlayerCheck.PausePlay(PlayerCheck.ImagePlay);
                    }
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        PlayerCheck.Prev(Sync.C);
                        // Once the new track is ready or buffering, playback starts only if audio
                        // focus is granted. Then both player screens are refreshed.
                        Sync.mediaPlayer.addListener(new Player.Listener() {
                            @Override
                            public void onPlaybackStateChanged(int playbackState) {
                                Player.Listener.super.onPlaybackStateChanged(playbackState);
                                if (playbackState == Player.STATE_READY || playbackState == Player.STATE_BUFFERING) {
                                    if (PlayerCheck.requestAudioFocus()) {
                                        Sync.mediaPlayer.play();
                                    }
                                    try {
                                        // An exception from the first refresh also skips the
                                        // second.
                                        PlayerCheck.Checkplayer(PagerViewImage.AC);
                                        PlayerCheck.Checkplayer(MainFirst.AC);
                                    } catch (Exception ignored) {
                                    }
                                }
                            }
                        });
                    }
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        PlayerCheck.next(Sync.C, false);
                        // Same flow as Previous: start on ready or buffering when focus is
                        // granted, then refresh both screens.
                        Sync.mediaPlayer.addListener(new Player.Listener() {
                            @Override
                            public void onPlaybackStateChanged(int playbackState) {
                                Player.Listener.super.onPlaybackStateChanged(playbackState);
                                if (playbackState == Player.STATE_READY || playbackState == Player.STATE_BUFFERING) {
                                    if (PlayerCheck.requestAudioFocus()) {
                                        Sync.mediaPlayer.play();
                                    }
                                    try {
                                        PlayerCheck.Checkplayer(PagerViewImage.AC);
                                        PlayerCheck.Checkplayer(MainFirst.AC);
                                    } catch (Exception ignored) {
                                    }
                                }
                            }
                        });
                    }
                    break;
            }
        } catch (Exception ignored) {

        }

    }
}
