/*
 * Runs a started background service that owns one static media session, so that hardware media
 * buttons, Bluetooth controls and the app's own notification buttons all reach the player. Intents
 * arrive through onStartCommand. Media-button key events are dispatched to the session callback,
 * and the app's action strings are mapped in handleIncomingActions onto the transport controls,
 * which end up in PlayerCheck and Sync.mediaPlayer. After a command, mState is recorded and
 * refreshNotificationState republishes the playback state, the metadata and a fresh notification.
 * Headset unplug, audio becoming noisy, Bluetooth switching off and Bluetooth disconnection each
 * send a close broadcast. The static session, controls and context live from onCreate to
 * onDestroy, and the static helpers return early while mediaSession is null.
 */
package in.prirero.messenger;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media.session.MediaButtonReceiver;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import in.prirero.messenger.ui.result.PagerViewImage;

public class MusicPlayerService extends Service {

    // ===================== اکشن‌ها =====================
    public static final String ACTION_PLAY     = "com.example.audioplayer.ACTION_PLAY";
    public static final String ACTION_PAUSE    = "com.example.audioplayer.ACTION_PAUSE";
    public static final String ACTION_PREVIOUS = "com.example.audioplayer.ACTION_PREVIOUS";
    public static final String ACTION_NEXT     = "com.example.audioplayer.ACTION_NEXT";
    public static final String ACTION_STOP     = "com.example.audioplayer.ACTION_STOP";
    public static final String ACTION_FAV      = "com.example.audioplayer.ACTION_FAV";

    public enum PlaybackStatus { PLAYING, PAUSED }

    // ===================== مدیا سشن =====================
    static MediaSessionManager mediaSessionManager;
    static MediaSessionCompat mediaSession;
    static MediaControllerCompat.TransportControls transportControls;

    /**
     * Holds the PlaybackStateCompat state last recorded through setPlaybackStateCompatSafe;
     * updatePlaybackState publishes it, and getAvailableActions picks its base action mask from
     * it.
     */
    public static int mState;
    static int currentPosition;

    /**
     * Holds this service from onCreate until onDestroy clears it; updateMetaData and
     * updateMetaDataRadio hand it to Glide.
     */
    public static Context ctx;
    /**
     * Set to true by broadcastClose each time a close broadcast goes out; nothing in this class
     * resets it.
     */
    public static boolean Stop;

    // ===================== ریسیورها =====================
    private MusicIntentReceiver myReceiver;
    private MusicIntentReceiver2 myReceiver2;
    private MusicIntentReceiver2 myReceiver3;
    /**
     * Lets onDestroy unregister only when onCreate got through all three registrations.
     */
    private boolean receiversRegistered = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // Installs a process-wide handler for uncaught exceptions on every thread, not just
            // for this service.
            Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler("MusicPlayerCheck"));
        } catch (Exception ignore) {}

        // Must be set before initMediaSession and any metadata update, because the static helpers
        // take their context from it.
        ctx = this;

        try {
            // مدیریت کلیدهای مدیا (بلوتوث/پاپ‌آپ)
            initMediaSession();

            // هدست/نویز
            myReceiver = new MusicIntentReceiver();
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
            intentFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // The flag overload exists from Android 13; system broadcasts such as these still
                // reach a receiver registered as not exported.
                registerReceiver(myReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(myReceiver, intentFilter);
            }

            // وضعیت بلوتوث
            myReceiver2 = new MusicIntentReceiver2();
            IntentFilter intentFilter2 = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(myReceiver2, intentFilter2, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(myReceiver2, intentFilter2);
            }

            // وضعیت اتصال دستگاه
            myReceiver3 = new MusicIntentReceiver2();
            IntentFilter intentFilter3 = new IntentFilter(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(myReceiver3, intentFilter3, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(myReceiver3, intentFilter3);
            }

            // Reached only if every registration above succeeded; an exception part-way through
            // leaves this false.
            receiversRegistered = true;

        } catch (Exception e) {
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // برای پاسخ به دکمه‌های خارجی (وایرد/بلوتوث)
            if (mediaSession != null) {
                // Turns ACTION_MEDIA_BUTTON intents from wired or Bluetooth buttons into calls on
                // the session callback; other intents, including the app's own actions, are left
                // for the next line.
                MediaButtonReceiver.handleIntent(mediaSession, intent);
            }
            // اکشن‌های اعلان خودمان
            handleIncomingActions(intent);
        } catch (Exception ignore) {}
        // Asks the system to recreate the service after it is killed; the restart intent can be
        // null, which handleIncomingActions ignores.
        return START_STICKY;
    }

    // ===================== پلی‌بک استیت =====================
    public static void updatePlaybackState() {
        try {
            // Nothing is published without both a session and a player, because the position is
            // read from the player.
            if (mediaSession == null || Sync.mediaPlayer == null) return;
            int mState = MusicPlayerService.mState;
            long pos = Sync.mediaPlayer.getContentPosition();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                PlaybackState.Builder b = new PlaybackState.Builder()
                        .setActions(getAvailableActions());
                // Stamping the state with elapsedRealtime at speed 1.0 lets controllers
                // extrapolate the position: pos 30000 ms stamped now reads as about 35000 ms five
                // seconds later while playing.
                b.setState(mState, pos, 1.0f, SystemClock.elapsedRealtime());
                mediaSession.setPlaybackState(PlaybackStateCompat.fromPlaybackState(b.build()));
            }
        } catch (Exception ignore) {}
    }

    static long getAvailableActions() {
        // The base mask depends on whether mState is STATE_PLAYING; skip-previous, skip-next and
        // seek-to are always added on top of it.
        long baseActions = (mState == PlaybackStateCompat.STATE_PLAYING) ? 3586L : 3588L;
        return baseActions | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SEEK_TO;
    }

    /**
     * Same as updatePlaybackState but for a stream: no player position is read, so it works
     * without Sync.mediaPlayer and reports an unknown position.
     */
    public static void updatePlaybackStateRadio() {
        try {
            if (mediaSession == null ) return;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                PlaybackState.Builder b = new PlaybackState.Builder()
                        .setActions(getAvailableActionsRadio());
                b.setState(mState, PlaybackState.PLAYBACK_POSITION_UNKNOWN, 1.0f, SystemClock.elapsedRealtime());
                mediaSession.setPlaybackState(PlaybackStateCompat.fromPlaybackState(b.build()));
            }
        } catch (Exception ignore) {}
    }

    static long getAvailableActionsRadio() {
        long baseActions = (mState == PlaybackStateCompat.STATE_PLAYING) ? 3586L : 3588L;
        // Uses the same base masks as getAvailableActions but leaves out seek-to.
        return baseActions | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_SKIP_TO_NEXT;
    }

    // ===================== مدیریت مدیا سشن =====================
    public void initMediaSession() throws RemoteException {
        try {
            // Keeps one session per process: a second call returns while both statics exist, and
            // onDestroy clears them so that a new instance builds a fresh session.
            if (mediaSessionManager != null && mediaSession != null) return;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mediaSessionManager = (MediaSessionManager) getSystemService(Context.MEDIA_SESSION_SERVICE);
            }

            mediaSession = new MediaSessionCompat(getApplicationContext(), "DemoApp");
            transportControls = mediaSession.getController().getTransportControls();

            // The session stays inactive while the flags and the initial state are set, and is
            // activated only after the state exists.
            mediaSession.setActive(false);
            // Asks for media button events and transport control calls to be dispatched to this
            // session.
            mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
                    MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

            // حداقل اکشن‌ها
            PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder()
                    .setActions(PlaybackStateCompat.ACTION_PLAY |
                            PlaybackStateCompat.ACTION_PAUSE |
                            PlaybackStateCompat.ACTION_PLAY_PAUSE |
                            PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
                            PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS |
                            PlaybackStateCompat.ACTION_SEEK_TO);
            // Advertises the actions before any track plays, with the builder's default state, so
            // controllers show usable buttons from the start.
            mediaSession.setPlaybackState(stateBuilder.build());

            mediaSession.setActive(true);

            // Each callback wraps the player call and the state update in separate try blocks, so
            // a failure inside PlayerCheck still leaves mState and the notification updated.
            mediaSession.setCallback(new MediaSessionCompat.Callback() {
                @Override
                public void onPlay() {
                    // onPlay and onPause both call the same PlayerCheck.PausePlay, so that method
                    // decides which way playback moves; mState is then set to playing or paused
                    // either way.
                    try { PlayerCheck.PausePlay(PlayerCheck.ImagePlay); } catch (Exception ignore) {}
                    try { setPlaybackStateCompatSafe(true); refreshNotificationState(); } catch (Exception ignore) {}
                    super.onPlay();
                }

                @Override
                public void onPause() {
                    try { PlayerCheck.PausePlay(PlayerCheck.ImagePlay); } catch (Exception ignore) {}
                    try { setPlaybackStateCompatSafe(false); refreshNotificationState(); } catch (Exception ignore) {}
                    super.onPause();
                }

                @Override
                public void onSkipToNext() {
                    // After a skip in either direction mState is set to playing; the true flag is
                    // passed to PlayerCheck.next unchanged.
                    try { PlayerCheck.next(PlayerCheck.c, true); } catch (Exception ignore) {}
                    try { setPlaybackStateCompatSafe(true); refreshNotificationState(); } catch (Exception ignore) {}
                    super.onSkipToNext();
                }

                @Override
                public void onSkipToPrevious() {
                    try { PlayerCheck.Prev(PlayerCheck.c); } catch (Exception ignore) {}
                    try { setPlaybackStateCompatSafe(true); refreshNotificationState(); } catch (Exception ignore) {}
                    super.onSkipToPrevious();
                }

                @Override
                public void onStop() {
                    // Records paused before closing the player, then removes the notification;
                    // unlike the other callbacks, this one builds no new notification.
                    try { setPlaybackStateCompatSafe(false); } catch (Exception ignore) {}
                    try { PlayerCheck.Close(); } catch (Exception ignore) {}
                    removeNotification();
                    super.onStop();
                }

                @Override
                public void onSeekTo(long position) {
                    try {
                        // Seeks the player directly; the published position catches up the next
                        // time updatePlaybackState runs.
                        if (Sync.mediaPlayer != null) Sync.mediaPlayer.seekTo(position);
                    } catch (Exception ignore) {}
                    super.onSeekTo(position);
                }
            });

        } catch (Exception ignore) {}
    }

    // ===================== متادیتا =====================
    public static void updateMetaData() {
        if (mediaSession == null) return;
        String name = (Sync.NameSaveMEDIA == null ? "" : Sync.NameSaveMEDIA);
        // Derives an artist line from the saved file name: ".mp3" is removed, dashes become spaces
        // and "DemoApp" becomes a space.
        name = name.replace(".mp3", "").replace("-", " ").replace("DemoApp"," ");
        // The artist is kept only at 5 to 30 characters: "Song-Title.mp3" gives "Song Title" (10
        // characters), while "A.mp3" gives "A" and so an empty artist.
        String artistName = (name.length() > 30 || name.length() <= 4) ? "" : name;

        try {
            String finalArtistName = artistName;
            // The cover loads asynchronously, so the metadata is set later in onResourceReady or
            // onLoadFailed, not before this method returns; both paths set the same fields except
            // the album art.
            Glide.with(ctx)
                    .asBitmap()
                    .load(Sync.ImageMEDIA)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap src, @Nullable Transition<? super Bitmap> transition) {
                            try {
                                android.graphics.Bitmap bitmap = src;

                                MediaMetadataCompat.Builder b = new MediaMetadataCompat.Builder()
                                        .putBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART, bitmap)
                                        .putString(MediaMetadata.METADATA_KEY_ARTIST, finalArtistName)
                                        .putString(MediaMetadata.METADATA_KEY_ALBUM, "DemoApp(https://demoapp.example)")
                                        .putString(MediaMetadata.METADATA_KEY_TITLE, Sync.NameMEDIA);

                                // Duration is added only when a player exists, and it is whatever
                                // the player reports when the image finishes loading.
                                if (Sync.mediaPlayer != null) {
                                    b.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, Sync.mediaPlayer.getDuration());
                                }
                                mediaSession.setMetadata(b.build());

                            } catch (Exception ignore) {}
                        }

                        // The target keeps no reference to the bitmap, so there is nothing to drop
                        // when Glide clears it.
                        @Override public void onLoadCleared(@Nullable Drawable p) { /* no-op */ }

                        @Override
                        public void onLoadFailed(@Nullable Drawable p) {
                            // Without an image the metadata is still published, minus the album
                            // art, so the title and artist appear even when the picture fails to
                            // load.
                            super.onLoadFailed(p);
                            try {
                                MediaMetadataCompat.Builder b = new MediaMetadataCompat.Builder()
                                        .putString(MediaMetadata.METADATA_KEY_ARTIST, finalArtistName)
                                        .putString(MediaMetadata.METADATA_KEY_ALBUM, "DemoApp(https://demoapp.example)")
                                        .putString(MediaMetadata.METADATA_KEY_TITLE, Sync.NameMEDIA);

                                if (Sync.mediaPlayer != null) {
                                    b.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, Sync.mediaPlayer.getDuration());
                                }
                                mediaSession.setMetadata(b.build());
                            } catch (Exception ignore) {}
                        }
                    });
        } catch (Exception ignore) {}
    }

    /**
     * Publishes the stream's metadata: a fixed title, Sync.NameMEDIA as the artist and no
     * duration, with the same asynchronous image load and no-art fallback as updateMetaData.
     */
    public static void updateMetaDataRadio() {
        if (mediaSession == null) return;
        try {
            Glide.with(ctx)
                    .asBitmap()
                    .load(Sync.ImageMEDIA)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap src, @Nullable Transition<? super Bitmap> transition) {
                            try {
                                android.graphics.Bitmap bitmap = src;

                                mediaSession.setMetadata(new MediaMetadataCompat.Builder()
                                        .putBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART, bitmap)
                                        .putString(MediaMetadata.METADATA_KEY_ARTIST, Sync.NameMEDIA)
                                        .putString(MediaMetadata.METADATA_KEY_ALBUM, "DemoApp(https://demoapp.example)")
                                        .putString(MediaMetadata.METADATA_KEY_TITLE, "Radio DemoApp+")
                                        .build());

                            } catch (Exception ignore) {}
                        }

                        @Override public void onLoadCleared(@Nullable Drawable p) { /* no-op */ }

                        @Override
                        public void onLoadFailed(@Nullable Drawable p) {
                            super.onLoadFailed(p);
                            try {
                                mediaSession.setMetadata(new MediaMetadataCompat.Builder()
                                        .putString(MediaMetadata.METADATA_KEY_ARTIST, Sync.NameMEDIA)
                                        .putString(MediaMetadata.METADATA_KEY_ALBUM, "DemoApp(https://demoapp.example)")
                                        .putString(MediaMetadata.METADATA_KEY_TITLE, "Radio DemoApp+")
                                        .build());
                            } catch (Exception ignore) {}
                        }
                    });
        } catch (Exception ignore) {}
    }

    // ===================== ریسیورهای هدست و بلوتوث =====================
    private class MusicIntentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            try {
                String action = intent.getAction();
                // Broadcasts without an action are ignored.
                if (action == null) return;

                // Audio becoming noisy, for example when output switches away from headphones,
                // closes playback at once.
                if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
                    broadcastClose(ctx);
                    return;
                }

                // HEADSET_PLUG is a sticky broadcast, so registering for it delivers the last plug
                // state at once; only a later unplug (state 0) closes.
                if (Intent.ACTION_HEADSET_PLUG.equals(action) && !isInitialStickyBroadcast() && intent.getIntExtra("state", -1) == 0) {
                    // A missing state extra reads as -1 and does not close; only an explicit 0
                    // reaches here.
                    broadcastClose(ctx);
                }

            } catch (Exception ignore) {}
        }
    }

    /**
     * Checks both Bluetooth adapter changes and connection changes, so the same class serves both
     * registrations; each instance only receives the action in its own filter.
     */
    private class MusicIntentReceiver2 extends BroadcastReceiver {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            try {
                String action = intent.getAction();
                if (action == null) return;

                if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                    // Only the adapter being fully off closes; intermediate states such as turning
                    // off are ignored.
                    if (state == BluetoothAdapter.STATE_OFF) broadcastClose(ctx);
                }

                if (BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                    int st = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, -1);
                    // The -1 default for a missing extra never equals STATE_DISCONNECTED, so only
                    // an explicit disconnect closes.
                    if (st == BluetoothProfile.STATE_DISCONNECTED) broadcastClose(ctx);
                }

            } catch (Exception ignore) {}
        }
    }

    // ===================== کمکی‌ها =====================
    private void broadcastClose(Context ctx) {
        try {
            // The close request goes out as a broadcast with extra Ref set to "CLOSE", for
            // whichever receiver listens on that action; the service does not stop itself here.
            ctx.sendBroadcast(
                    new Intent("ir.ZibInfo.MainZeebInfo.MusicPlayerService").putExtra("Ref", "CLOSE")
            );
            // Stop is set only after sendBroadcast returns; if sending throws, the flag stays as
            // it was.
            Stop = true;
        } catch (Exception ignore) {}
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onDestroy() {
        try {
            // آزاد کردن ریسیورها
            if (receiversRegistered) {
                // Each unregister has its own try, so one failure does not keep the other
                // receivers registered.
                try { unregisterReceiver(myReceiver); } catch (Exception ignore) {}
                try { unregisterReceiver(myReceiver2); } catch (Exception ignore) {}
                try { unregisterReceiver(myReceiver3); } catch (Exception ignore) {}
                receiversRegistered = false;
            }

            // آزاد کردن مدیا سشن
            if (mediaSession != null) {
                try {
                    // Deactivated before release so that controllers drop the session first.
                    mediaSession.setActive(false);
                    mediaSession.release();
                } catch (Exception ignore) {}
            }

        } finally {
            // Sits in finally so the statics are cleared even if releasing throws; once they are
            // null, the static helpers and handleIncomingActions return early instead of touching
            // a released session.
            mediaSession = null;
            mediaSessionManager = null;
            transportControls = null;

            // آزاد کردن کانتکست
            ctx = null;

            super.onDestroy();
        }
    }

    // ===================== اعلان/اکشن‌ها =====================
    private static void refreshNotificationState() {
        boolean playing;
        try {
            // Prefers the player's own isPlaying; without a player it falls back to mState, and
            // any exception counts as not playing.
            playing = (Sync.mediaPlayer != null)
                    ? Sync.mediaPlayer.isPlaying()
                    : (mState == PlaybackStateCompat.STATE_PLAYING);
        } catch (Exception e) { playing = false; }

        try {
            // Publishes the state and starts the asynchronous metadata load before building the
            // notification, so the metadata may land after the notification.
            updatePlaybackState();
            updateMetaData();
            if (Sync.C != null) {
                // The new notification is stored in PlayerCheck.MYN; the fourth argument is true
                // only when the list holds more than one track, and the playing flag is the one
                // computed above.
                MyNotification n = new MyNotification(
                        Sync.C,
                        Sync.NameMEDIA,
                        null,
                        (Sync.ListMusic != null && Sync.ListMusic.size() > 1),
                        playing,
                        false,
                        Sync.PATHPLAYMEDIA
                );
                PlayerCheck.MYN = n;
            }
        } catch (Exception ignore) {}
    }

    private static void setPlaybackStateCompatSafe(boolean playing) {
        // Only records the new state; nothing reaches the session until refreshNotificationState
        // or updatePlaybackState runs.
        int newState = playing ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED;
        try { mState = newState; } catch (Exception e) {
            try { mState = playing ? 3 : 2; } catch (Exception ignore) {}
        }
    }

    /**
     * Maps 1 to previous, 2 to pause, 3 to next, 4 to stop and 6 to favourite; any other number,
     * including 5, returns null, and ACTION_PLAY has no number. The action number doubles as the
     * request code, so each button gets its own PendingIntent and FLAG_UPDATE_CURRENT replaces
     * only the one with the same number.
     */
    public static PendingIntent playbackAction(int actionNumber, Context ctx) {
        try {
            Intent playbackAction = new Intent(ctx, MusicPlayerService.class);
            switch (actionNumber) {
                case 1: // PREV
                    playbackAction.setAction(ACTION_PREVIOUS);
                    return PendingIntent.getService(ctx, actionNumber, playbackAction, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                case 2: // PAUSE
                    playbackAction.setAction(ACTION_PAUSE);
                    return PendingIntent.getService(ctx, actionNumber, playbackAction, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                case 3: // NEXT
                    playbackAction.setAction(ACTION_NEXT);
                    return PendingIntent.getService(ctx, actionNumber, playbackAction, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                case 4: // STOP
                    playbackAction.setAction(ACTION_STOP);
                    return PendingIntent.getService(ctx, actionNumber, playbackAction, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                case 6: // FAV
                    playbackAction.setAction(ACTION_FAV);
                    return PendingIntent.getService(ctx, actionNumber, playbackAction, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }
        } catch (Exception ignore) {}
        return null;
    }

    private void removeNotification() {
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Cancels notification id 101; the player notification is removed only if it was
            // posted under that same id.
            if (notificationManager != null) notificationManager.cancel(101);
        } catch (Exception ignore) {}
    }

    static void handleIncomingActions(Intent playbackAction) {
        // Does nothing for a null intent such as a sticky restart, for an intent with no action,
        // or before the session exists.
        if (playbackAction == null || playbackAction.getAction() == null || transportControls == null) return;

        String actionString = playbackAction.getAction();
        // Play, pause, next and previous each go through the transport controls, which reach the
        // session callback, and then record the state and refresh here too; unmatched actions,
        // media button intents among them, do nothing.
        if (actionString.equalsIgnoreCase(ACTION_PLAY)) {
            transportControls.play();
            setPlaybackStateCompatSafe(true);
            refreshNotificationState();
        } else if (actionString.equalsIgnoreCase(ACTION_PAUSE)) {
            transportControls.pause();
            setPlaybackStateCompatSafe(false);
            refreshNotificationState();
        } else if (actionString.equalsIgnoreCase(ACTION_NEXT)) {
            transportControls.skipToNext();
            setPlaybackStateCompatSafe(true);
            refreshNotificationState();
        } else if (actionString.equalsIgnoreCase(ACTION_PREVIOUS)) {
            transportControls.skipToPrevious();
            setPlaybackStateCompatSafe(true);
            refreshNotificationState();
        } else if (actionString.equalsIgnoreCase(ACTION_STOP)) {
            // Stop goes only through the transport controls; the onStop callback handles the state
            // change, the closing and the removal of the notification.
            transportControls.stop();
        } else if (actionString.equalsIgnoreCase(ACTION_FAV)) {
            // علامت عوض کردن فیلد f در لینک
            try{
                // Flips the favourite flag in every list entry whose link equals the current path:
                // "f=1" becomes "f=0", otherwise "f=0" becomes "f=1". The test reads
                // Sync.PATHPLAYMEDIA, which is not changed until after the loop, so the list and
                // the path flip the same way.
                for(int d = 0;d<Sync.ListMusic.size();d++) {
                    if (Sync.ListMusic.get(d).Link.equals(Sync.PATHPLAYMEDIA))
                    {
                        if (Sync.PATHPLAYMEDIA.indexOf("f=1", 0) >= 0)
                        {
                            Sync.ListMusic.get(d).Link = Sync.ListMusic.get(d).Link.replace("f=1", "f=0");
                        }
                        else
                        {
                            Sync.ListMusic.get(d).Link = Sync.ListMusic.get(d).Link.replace("f=0", "f=1");
                        }
                    }
                }
                String url="";
                // Builds the request from the id between "id=" and the next "&" plus the new flag,
                // then flips the path itself. For example "play?id=42&f=1" gives "MusicShow`42`0"
                // and the path ends in "f=0". A path without "id=" throws here after the list has
                // already flipped, and the catch ends the action.
                if(Sync.PATHPLAYMEDIA.indexOf("f=1",0)>=0)
                {
                    url = "MusicShow`" + Sync.PATHPLAYMEDIA.split("id=")[1].split("&")[0] + "`0";
                    Sync.PATHPLAYMEDIA = Sync.PATHPLAYMEDIA.replace("f=1", "f=0");

                }
                else
                {
                    url = "MusicShow`" + Sync.PATHPLAYMEDIA.split("id=")[1].split("&")[0] +  "`1";
                    Sync.PATHPLAYMEDIA = Sync.PATHPLAYMEDIA.replace("f=0", "f=1");
                }

                // Sends the request through Data.DownloadString under the "FAV" key; no result is
                // checked here.
                Data.DownloadString("FAV", false, url);

                // Rebuilds the notification from the flipped path so that it shows the new flag,
                // and stores it in PlayerCheck.MYN.
                MyNotification n = new MyNotification(Sync.C, Sync.NameMEDIA, null , Sync.ListMusic.size()>1 , (Sync.mediaPlayer!=null && Sync.mediaPlayer.isPlaying())?true:false , false, Sync.PATHPLAYMEDIA);
                PlayerCheck.MYN = n;

                // Because && binds tighter than ||, the view refreshes when it exists and either
                // shows MusicShow for this same id or has a function name containing "Play".
                if(PagerViewImage.AC!=null && (PagerViewImage.AC.Fun.equals("MusicShow") && PagerViewImage.AC.Code.equals(Sync.PATHPLAYMEDIA.split("id=")[1].split("&")[0])  || PagerViewImage.AC.Fun.indexOf("Play",0)>=0)) {
                    PagerViewImage.AC.Update(true, false);
                }


            } catch (Exception e) { }
        }
    }
}
