/*
 * Builds and posts a media-style playback notification for the track described by the shared Sync
 * fields, and keeps late or stale posts from appearing. The constructor snapshots the track's
 * name, path and image URL and bumps REQUEST_SEQ to get a request id. It posts at once and, when
 * only an image URL is known, posts again once Glide delivers the bitmap. Before each post
 * isLatestAndValid checks that the id is still the newest, the session is open and the snapshots
 * still match the live track. cancelNotification and openNotificationSession also bump the
 * counter, so any post still in flight becomes stale.
 */
package in.prirero.messenger;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.session.PlaybackState;
import android.os.Build;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationCompat.Builder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.concurrent.atomic.AtomicInteger;

public class MyNotification {

    private static final String CHANNEL_ID = "T0";

    /**
     * notifyNow posts only under this id, so each post replaces the previous one in place.
     */
    public static final int NOTIFICATION_ID = 101;
    public static final int PLAYER_NOTIFICATION_ID = 343455834;

    public static Builder builder;

    /**
     * Each request keeps the value it produced, and any later increment makes it stale: a call
     * gets id 5 and starts an image load, a newer call raises the counter to 6, so when the first
     * image arrives isLatest(5) fails and nothing is posted.
     */
    private static final AtomicInteger REQUEST_SEQ = new AtomicInteger(0);

    /**
     * Starts true, so nothing shows until a constructor call or openNotificationSession opens it;
     * volatile so a write on one thread is seen by reads on another.
     */
    private static volatile boolean NOTIFICATION_CLOSED = true;

    public static void openNotificationSession() {
        try {
            NOTIFICATION_CLOSED = false;
            REQUEST_SEQ.incrementAndGet();
        } catch (Exception ignored) {
        }
    }

    public static void cancelNotification(Context context) {
        try {
            // Setting the flag and bumping the counter before cancelling makes any pending image
            // callback fail isLatestAndValid instead of reposting what is about to be removed.
            NOTIFICATION_CLOSED = true;
            REQUEST_SEQ.incrementAndGet();
            builder = null;

            if (context == null) return;

            Context app = context.getApplicationContext();
            NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) {
                nm.cancel(NOTIFICATION_ID);
                nm.cancel(PLAYER_NOTIFICATION_ID);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * True only while the session is open, PlayerCheck allows it, a media player exists, and the
     * non-blank snapshot path equals the live Sync.PATHPLAYMEDIA; an exception counts as false.
     */
    private static boolean canShowNotification(String pathSnapshot) {
        try {
            if (NOTIFICATION_CLOSED) return false;
            if (PlayerCheck.isNotificationBlocked()) return false;
            if (Sync.mediaPlayer == null) return false;

            if (pathSnapshot == null || pathSnapshot.trim().length() == 0) return false;

            String currentPath = safe(Sync.PATHPLAYMEDIA);
            return currentPath.length() > 0 && currentPath.equals(pathSnapshot);
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean isLatest(int requestId) {
        return REQUEST_SEQ.get() == requestId;
    }

    private static boolean isLatestAndValid(int requestId, String nameSnapshot, String pathSnapshot, String imgSnapshot) {
        try {
            if (NOTIFICATION_CLOSED) return false;
            if (!isLatest(requestId)) return false;
            if (!canShowNotification(pathSnapshot)) return false;
            return isStillSameTrack(nameSnapshot, pathSnapshot, imgSnapshot);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Null live values read as empty; a change in any one of name, path or image between request
     * and post rejects the post.
     */
    private static boolean isStillSameTrack(String nameSnapshot, String pathSnapshot, String imgSnapshot) {
        String n = safe(Sync.NameMEDIA);
        String p = safe(Sync.PATHPLAYMEDIA);
        String i = safe(Sync.ImageMEDIA);

        return n.equals(nameSnapshot) && p.equals(pathSnapshot) && i.equals(imgSnapshot);
    }

    /**
     * Falls back when primary is null or whitespace only, and never returns null: ("  ", "Song")
     * gives "Song", (null, null) gives "".
     */
    private static String nonEmpty(String primary, String fallback) {
        String s = primary;
        if (s == null || s.trim().length() <= 0) s = fallback;
        return safe(s);
    }

    /**
     * Prefers the live player's isPlaying, then the service's mState checked against both compat
     * and framework constants, and uses the caller's flag only when neither answers, for example
     * when mState is neither playing nor paused.
     */
    private static boolean getCurrentPlayState(boolean fallbackPlaying) {
        try {
            if (Sync.mediaPlayer != null) return Sync.mediaPlayer.isPlaying();
        } catch (Exception ignored) {
        }

        try {
            int st = MusicPlayerService.mState;
            if (st == PlaybackStateCompat.STATE_PLAYING || st == PlaybackState.STATE_PLAYING) return true;
            if (st == PlaybackState.STATE_PAUSED || st == PlaybackStateCompat.STATE_PAUSED) return false;
        } catch (Exception ignored) {
        }

        return fallbackPlaying;
    }

    /**
     * Action order fixes the compact-view indexes: with next/previous the actions run previous,
     * play/pause, next, so {0, 1, 2} shows those three; without them index 0 is play/pause and
     * index 1 is the favourite action or, if absent, Close.
     */
    private static Builder createBaseBuilder(Context context, String nameSnapshot, Bitmap bitmap,
                                            boolean addNextPrevious, boolean playOrPause, String pathSnapshot) {

        // setOnlyAlertOnce and setSilent keep frequent reposts quiet; setOngoing makes the
        // notification non-dismissable exactly while playing.
        Builder builder = new Builder(context, CHANNEL_ID)
                .setShowWhen(false)
                .setOnlyAlertOnce(true)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                        .setMediaSession(MusicPlayerService.mediaSession != null ? MusicPlayerService.mediaSession.getSessionToken() : null)
                        .setShowActionsInCompactView(addNextPrevious ? new int[]{0, 1, 2} : new int[]{0, 1}))
                .setColor(context.getResources().getColor(R.color.colorPrimary))
                .setLargeIcon(bitmap)
                .setSmallIcon(android.R.drawable.stat_sys_headset)
                .setContentText("")
                .setContentTitle(nameSnapshot)
                .setContentInfo("")
                .setOngoing(playOrPause)
                .setSilent(true);

        if (addNextPrevious) {
            builder.addAction(R.drawable.ic_baseline_navigate_before_24, "previous", MusicPlayerService.playbackAction(1, context));
        }

        builder.addAction(
                playOrPause ? R.drawable.ic_baseline_pause_24 : R.drawable.ic_baseline_play_arrow_24,
                playOrPause ? "pause" : "play",
                MusicPlayerService.playbackAction(2, context)
        );

        if (addNextPrevious) {
            builder.addAction(R.drawable.ic_baseline_navigate_next_24, "next", MusicPlayerService.playbackAction(3, context));
        }

        // The favourite action appears only for paths containing "?id="; "f=0" in the path picks
        // the outlined icon, anything else the filled one.
        if (pathSnapshot != null && pathSnapshot.contains("?id=")) {
            if (pathSnapshot.contains("f=0")) {
                builder.addAction(R.drawable.baseline_bookmark_border_24, "Favorit", MusicPlayerService.playbackAction(6, context));
            } else {
                builder.addAction(R.drawable.baseline_bookmark_24, "Favorit", MusicPlayerService.playbackAction(6, context));
            }
        }

        builder.addAction(R.drawable.ic_baseline_close_24, "Close", MusicPlayerService.playbackAction(4, context));

        ensureChannel(context, builder);

        return builder;
    }

    /**
     * On API 26 (O) and later, creates the low-importance channel with lights, vibration and sound
     * off only when it is missing, so later calls leave the existing channel untouched; errors are
     * ignored.
     */
    private static void ensureChannel(Context context, Builder builder) {
        try {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm == null) return;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel ch = nm.getNotificationChannel(CHANNEL_ID);
                if (ch == null) {
                    ch = new NotificationChannel(CHANNEL_ID, "موزیک پلیر نمونه", NotificationManager.IMPORTANCE_LOW);
                    ch.setDescription("");
                    ch.enableLights(false);
                    ch.enableVibration(false);
                    ch.setSound(null, null);
                    nm.createNotificationChannel(ch);
                }
                builder.setChannelId(CHANNEL_ID);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Repeats the validity check right before notify because this is also reached from the image
     * callback, well after the request began.
     */
    private static void notifyNow(Context context, Builder builder, int requestId,
                                  String nameSnapshot, String pathSnapshot, String imgSnapshot) {

        if (context == null) return;

        try {
            if (!isLatestAndValid(requestId, nameSnapshot, pathSnapshot, imgSnapshot)) return;

            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) nm.notify(NOTIFICATION_ID, builder.build());

        } catch (Exception ignored) {
        }
    }

    private static String safe(String s) {
        return s == null ? "" : s;
    }

    public MyNotification(Context context, String name, Bitmap bitmap,
                          boolean addNextPrevious, boolean playOrPause, boolean forNotification, String path) {
        if (context == null) return;

        try {
            Context app = context.getApplicationContext();

            // Sync values win; the arguments fill in only when the Sync value is blank.
            final String nameSnapshot = safe(nonEmpty(Sync.NameMEDIA, name));
            final String pathSnapshot = safe(nonEmpty(Sync.PATHPLAYMEDIA, path));
            final String imgSnapshot = safe(Sync.ImageMEDIA);

            // When the current track cannot be shown, any visible notification is removed rather
            // than left showing a stale track.
            if (!canShowNotification(pathSnapshot)) {
                cancelNotification(app);
                return;
            }

            NOTIFICATION_CLOSED = false;

            final int requestId = REQUEST_SEQ.incrementAndGet();
            // Read once, so every post of this request, including the delayed one, shows the same
            // play state.
            final boolean playOrPauseFixed = getCurrentPlayState(playOrPause);

            try {
                MusicPlayerService.updateMetaData();
            } catch (Exception ignored) {
            }

            if (!isLatestAndValid(requestId, nameSnapshot, pathSnapshot, imgSnapshot)) return;

            if (bitmap != null) {
                builder = createBaseBuilder(app, nameSnapshot, bitmap, addNextPrevious, playOrPauseFixed, pathSnapshot);
                notifyNow(app, builder, requestId, nameSnapshot, pathSnapshot, imgSnapshot);
                return;
            }

            // Posts at once without a large icon so the controls appear before the image loads.
            builder = createBaseBuilder(app, nameSnapshot, null, addNextPrevious, playOrPauseFixed, pathSnapshot);
            notifyNow(app, builder, requestId, nameSnapshot, pathSnapshot, imgSnapshot);

            // URLs of four or fewer characters after trimming skip the load; a failed or cleared
            // load leaves the icon-less post in place.
            if (imgSnapshot.trim().length() > 4) {
                Glide.with(app)
                        .asBitmap()
                        .load(imgSnapshot)
                        .into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onLoadCleared(Drawable placeholder) {
                            }

                            @Override
                            public void onLoadFailed(Drawable errorDrawable) {
                            }

                            @Override
                            public void onResourceReady(Bitmap res, Transition<? super Bitmap> transition) {
                                try {
                                    // The bitmap may arrive after a track change or newer request,
                                    // in which case this drops it.
                                    if (!isLatestAndValid(requestId, nameSnapshot, pathSnapshot, imgSnapshot)) return;

                                    builder = createBaseBuilder(app, nameSnapshot, res, addNextPrevious, playOrPauseFixed, pathSnapshot);
                                    notifyNow(app, builder, requestId, nameSnapshot, pathSnapshot, imgSnapshot);
                                } catch (Exception ignored) {
                                }
                            }
                        });
            }
        } catch (Exception ignored) {
        }
    }
}
