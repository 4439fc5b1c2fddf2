package in.prirero.messenger;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * State and mini player of the app's music playback (Sync.mediaPlayer, Sync.ListMusic and the
 * Sync.*MEDIA fields).
 * <p>
 * Checkplayer(activity) shows the mini player in that activity while a player exists: a progress
 * bar over a row with the cover, the title, previous / play-pause / next, send-to-device and close.
 * It goes into the activity's R.id.MusicControll container when that is a ViewGroup, otherwise it
 * is laid over the bottom of the activity's content. Without a player it is removed. Each activity
 * keeps its own mini player; all of them follow the player's state.
 */
public class PlayerCheck {

    /** Play/pause button of the mini player last shown; PausePlay updates the one passed in. */
    public static ImageView ImagePlay = null;
    /** Last media notification built for the player. */
    public static MyNotification MYN = null;
    /** Link waiting for a device to be picked (set by the send-to-device button). */
    public static String LinkSend = "";
    /** Time of the last Checkplayer call; MyApp keeps the process alive for 30 s after it. */
    public static String LastCheck = "";
    /** Context for the media-session callbacks (application context of the last activity). */
    public static Context c = null;

    /** One mini player shown in one activity. */
    private static class Bar {
        WeakReference<Activity> activity;
        View root;
        SeekBar progress;
        TextView title;
        ImageView cover;
        ImageButton play;
    }

    private static final List<Bar> bars = new ArrayList<>();
    /** Activity whose send-to-device button was used last; GetListDevice shows its dialog there. */
    private static WeakReference<Activity> sendFrom = new WeakReference<>(null);
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static Runnable ticker = null;

    /** True after Close until a player is shown again; the notification is not posted meanwhile. */
    private static boolean blocked = false;
    private static AudioFocusRequest focusRequest = null;
    /** Set when a transient focus loss paused the player, so regaining focus resumes it. */
    private static boolean pausedByFocus = false;
    private static Player.Listener listListener = null;

    private static final AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(final int focusChange) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (Sync.mediaPlayer == null) return;
                        if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                            pausedByFocus = false;
                            if (Sync.mediaPlayer.isPlaying()) PausePlay(ImagePlay);
                        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT
                                || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                            if (Sync.mediaPlayer.isPlaying()) {
                                pausedByFocus = true;
                                PausePlay(ImagePlay);
                            }
                        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                            if (pausedByFocus && !Sync.mediaPlayer.isPlaying()) {
                                pausedByFocus = false;
                                PausePlay(ImagePlay);
                            }
                        }
                    } catch (Exception ignored) {
                    }
                }
            });
        }
    };

    private static Context appContext() {
        if (c != null) return c;
        if (Sync.C != null) return Sync.C.getApplicationContext();
        return null;
    }

    /**
     * Asks for music audio focus; true when granted (or when there is no context to ask with).
     */
    public static boolean requestAudioFocus() {
        try {
            Context ctx = appContext();
            if (ctx == null) return true;
            AudioManager am = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
            if (am == null) return true;
            int result;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (focusRequest == null) {
                    focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                            .setAudioAttributes(new AudioAttributes.Builder()
                                    .setUsage(AudioAttributes.USAGE_MEDIA)
                                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                    .build())
                            .setOnAudioFocusChangeListener(focusListener, handler)
                            .build();
                }
                result = am.requestAudioFocus(focusRequest);
            } else {
                result = am.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            }
            return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        } catch (Exception e) {
            return true;
        }
    }

    private static void abandonAudioFocus() {
        try {
            Context ctx = appContext();
            if (ctx == null) return;
            AudioManager am = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
            if (am == null) return;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (focusRequest != null) am.abandonAudioFocusRequest(focusRequest);
            } else {
                am.abandonAudioFocus(focusListener);
            }
        } catch (Exception ignored) {
        }
    }

    public static boolean isNotificationBlocked() {
        return blocked;
    }

    /**
     * Shows, refreshes or hides the mini player in the given activity. Must run on the main thread.
     */
    public static void Checkplayer(Activity activity) {
        if (activity == null) return;
        LastCheck = DateTimeCAL.getNowDateTime();
        c = activity.getApplicationContext();

        pruneBars();
        Bar bar = find(activity);
        if (Sync.mediaPlayer == null || activity.isFinishing()) {
            if (bar != null) removeBar(bar);
            return;
        }
        blocked = false;

        if (bar == null || bar.root.getParent() == null) {
            if (bar != null) bars.remove(bar);
            bar = createBar(activity);
            if (bar == null) return;
            bars.add(bar);
        }
        ImagePlay = bar.play;
        showState(bar);
        startTicker();
        updateNotification(Sync.mediaPlayer.isPlaying());
    }

    private static Bar find(Activity activity) {
        for (Bar b : bars) if (b.activity.get() == activity) return b;
        return null;
    }

    /** Drops mini players whose activity is gone or being destroyed. */
    private static void pruneBars() {
        for (Bar b : new ArrayList<>(bars)) {
            Activity a = b.activity.get();
            if (a == null || a.isFinishing() || a.isDestroyed()) removeBar(b);
        }
    }

    private static void showState(Bar bar) {
        bar.title.setText(Sync.NameMEDIA == null ? "" : Sync.NameMEDIA);
        bar.title.setSelected(true);
        try {
            Glide.with(bar.cover).load(Sync.ImageMEDIA).error(R.drawable.defmu).placeholder(R.drawable.defmu).circleCrop().into(bar.cover);
        } catch (Exception ignored) {
        }
        boolean playing = Sync.mediaPlayer != null && (Sync.mediaPlayer.isPlaying() || !Sync.PauseMusic && isLoading());
        bar.play.setImageResource(playing ? R.drawable.pause : R.drawable.play);
        updateProgress(bar);
    }

    private static boolean isLoading() {
        try {
            return Sync.mediaPlayer.getPlaybackState() == Player.STATE_BUFFERING && Sync.mediaPlayer.getPlayWhenReady();
        } catch (Exception e) {
            return false;
        }
    }

    private static Bar createBar(final Activity activity) {
        float density = activity.getResources().getDisplayMetrics().density;
        int btn = (int) (40 * density);
        int night = Sync.Night ? Color.parseColor("#303030") : Color.WHITE;
        int text = Sync.Night ? Color.WHITE : Color.parseColor("#212121");

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(night);
        root.setClickable(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) root.setElevation(8 * density);

        final Bar bar = new Bar();
        bar.activity = new WeakReference<>(activity);
        SeekBar progress = new SeekBar(activity);
        progress.setPadding(0, 0, 0, 0);
        progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int p, boolean fromUser) {
                try {
                    if (fromUser && Sync.mediaPlayer != null) Sync.mediaPlayer.seekTo(p * 1000L);
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        root.addView(progress, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (16 * density)));

        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (4 * density);
        row.setPadding(pad, 0, pad, pad);
        root.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ImageButton close = button(activity, R.drawable.ic_baseline_close_24, btn);
        close.setContentDescription("close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    MyNotification.cancelNotification(v.getContext());
                } catch (Exception ignored) {
                }
                Close();
                Sync.PauseMusic = false;
                Sync.PATHPLAYMEDIA = "";
                Sync.Wave = null;
            }
        });
        row.addView(close);

        ImageButton send = button(activity, R.drawable.share, btn);
        send.setContentDescription("device");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The device list answer comes back through Data ("GetListDevice") to GetListDevice.
                if (TextUtils.isEmpty(Sync.PATHPLAYMEDIA)) return;
                if (!Sync.Online) {
                    ToastC.ToastShow(v.getContext(), "اکانت شما آفلاین است");
                    return;
                }
                LinkSend = Sync.PATHPLAYMEDIA;
                sendFrom = new WeakReference<>(activity);
                Data.DownloadString("GetListDevice", false, "");
            }
        });
        row.addView(send);

        TextView title = new TextView(activity);
        title.setTextColor(text);
        title.setSingleLine(true);
        title.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        title.setMarqueeRepeatLimit(-1);
        title.setGravity(Gravity.CENTER);
        try {
            title.setTypeface(android.graphics.Typeface.createFromAsset(activity.getAssets(), "Fonts/BHoma.ttf"));
        } catch (Exception ignored) {
        }
        row.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        ImageButton prev = button(activity, R.drawable.ic_baseline_navigate_before_24, btn);
        prev.setContentDescription("previous");
        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Prev(v.getContext());
            }
        });
        row.addView(prev);

        ImageButton play = button(activity, R.drawable.play, btn);
        play.setContentDescription("play");
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PausePlay((ImageView) v);
            }
        });
        row.addView(play);

        ImageButton nextB = button(activity, R.drawable.ic_baseline_navigate_next_24, btn);
        nextB.setContentDescription("next");
        nextB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next(v.getContext(), true);
            }
        });
        row.addView(nextB);

        ImageView cover = new ImageView(activity);
        cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LinearLayout.LayoutParams cl = new LinearLayout.LayoutParams(btn, btn);
        cl.setMargins(pad, 0, pad, 0);
        row.addView(cover, cl);

        View slot = activity.findViewById(R.id.MusicControll);
        if (slot instanceof ViewGroup) {
            ((ViewGroup) slot).addView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            slot.setVisibility(View.VISIBLE);
        } else {
            View content = activity.findViewById(android.R.id.content);
            if (!(content instanceof FrameLayout)) return null;
            ((FrameLayout) content).addView(root, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        bar.root = root;
        bar.progress = progress;
        bar.title = title;
        bar.cover = cover;
        bar.play = play;
        return bar;
    }

    private static ImageButton button(Context ctx, int res, int size) {
        ImageButton b = new ImageButton(ctx);
        b.setImageResource(res);
        b.setBackgroundColor(Color.TRANSPARENT);
        b.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        b.setLayoutParams(new LinearLayout.LayoutParams(size, size));
        if (Sync.Night) b.setColorFilter(Color.WHITE);
        return b;
    }

    private static void removeBar(Bar bar) {
        bars.remove(bar);
        try {
            if (bar.root.getParent() instanceof ViewGroup) {
                ViewGroup p = (ViewGroup) bar.root.getParent();
                p.removeView(bar.root);
                if (p.getId() == R.id.MusicControll && p.getChildCount() == 0) p.setVisibility(View.GONE);
            }
        } catch (Exception ignored) {
        }
        if (ImagePlay == bar.play) ImagePlay = bars.isEmpty() ? null : bars.get(bars.size() - 1).play;
        if (bars.isEmpty()) stopTicker();
    }

    private static void removeAllBars() {
        for (Bar b : new ArrayList<>(bars)) removeBar(b);
        ImagePlay = null;
    }

    private static void updateProgress(Bar bar) {
        try {
            if (Sync.mediaPlayer == null) return;
            long duration = Sync.mediaPlayer.getDuration();
            bar.progress.setMax(duration > 0 ? (int) (duration / 1000) : 0);
            bar.progress.setProgress((int) (Sync.mediaPlayer.getCurrentPosition() / 1000));
        } catch (Exception ignored) {
        }
    }

    private static void startTicker() {
        if (ticker != null) return;
        ticker = new Runnable() {
            @Override
            public void run() {
                if (bars.isEmpty() || Sync.mediaPlayer == null) {
                    ticker = null;
                    return;
                }
                for (Bar b : bars) updateProgress(b);
                handler.postDelayed(this, 1000);
            }
        };
        handler.postDelayed(ticker, 1000);
    }

    private static void stopTicker() {
        if (ticker != null) handler.removeCallbacks(ticker);
        ticker = null;
    }

    private static void updateNotification(boolean playing) {
        try {
            MusicPlayerService.mState = playing ? 3 : 2;
            Context ctx = appContext();
            if (ctx == null) return;
            if (MusicPlayerService.ctx == null) {
                try {
                    ctx.startService(new Intent(ctx, MusicPlayerService.class));
                } catch (Exception ignored) {
                    // Starting a service from the background is refused on newer systems.
                }
            }
            MusicPlayerService.updatePlaybackState();
            if (Sync.NameMEDIA == null || Sync.NameMEDIA.equals("")) return;
            MyNotification.openNotificationSession();
            MYN = new MyNotification(ctx, Sync.NameMEDIA, null,
                    Sync.ListMusic != null && Sync.ListMusic.size() > 1, playing, false, Sync.PATHPLAYMEDIA);
        } catch (Exception ignored) {
        }
    }

    /**
     * Pauses a playing player or resumes a paused one (when audio focus is granted), and shows the
     * new state on the given button, the mini player and the notification.
     */
    public static void PausePlay(ImageView img) {
        if (Sync.mediaPlayer == null) return;
        boolean playing;
        // a song still loading shows the pause button (showState): pausing it stops it starting
        if (Sync.mediaPlayer.isPlaying() || isLoading()) {
            Sync.mediaPlayer.pause();
            Sync.PauseMusic = true;
            playing = false;
        } else {
            if (!requestAudioFocus()) return;
            Sync.mediaPlayer.play();
            Sync.PauseMusic = false;
            playing = true;
        }
        int res = playing ? R.drawable.pause : R.drawable.play;
        try {
            if (img != null) img.setImageResource(res);
            for (Bar b : bars) b.play.setImageResource(res);
            if (Sync.LastPlaye != null) Sync.LastPlaye.setImageResource(res);
        } catch (Exception ignored) {
        }
        updateNotification(playing);
    }

    /**
     * Stops and releases the player, takes the mini player off the screen and drops the
     * notification and audio focus.
     */
    public static void Close() {
        try {
            if (Sync.mediaPlayer != null) {
                try {
                    Sync.mediaPlayer.stop();
                } catch (Exception ignored) {
                }
                Sync.mediaPlayer.release();
                Sync.mediaPlayer = null;
            }
        } catch (Exception ignored) {
        }
        Sync.LastStateMEDIA = -1;
        blocked = true;
        MusicPlayerService.mState = 1;
        try {
            if (Sync.LastPlaye != null) Sync.LastPlaye.setImageResource(R.drawable.play);
        } catch (Exception ignored) {
        }
        removeAllBars();
        try {
            Context ctx = appContext();
            if (ctx != null) MyNotification.cancelNotification(ctx);
        } catch (Exception ignored) {
        }
        MYN = null;
        pausedByFocus = false;
        abandonAudioFocus();
    }

    /**
     * Called from a screen's onDestroy: drops the mini players of screens that are finishing or
     * destroyed; playback goes on.
     */
    public static void Destroy() {
        pruneBars();
        Activity a = sendFrom.get();
        if (a == null || a.isFinishing() || a.isDestroyed()) LinkSend = "";
    }

    /** Refreshes every mini player shown. */
    private static void refreshAll() {
        pruneBars();
        for (Bar b : new ArrayList<>(bars)) {
            Activity a = b.activity.get();
            if (a != null) Checkplayer(a);
        }
    }

    /** Refreshes the mini player once a waveform (Sync.Wave) has arrived; any thread. */
    public static void ReciveWave() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    refreshAll();
                } catch (Exception ignored) {
                }
            }
        });
    }

    private static int currentIndex() {
        List<ListAD.LSMusic> list = Sync.ListMusic;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).Link.equals(Sync.PATHPLAYMEDIA)) return i;
        }
        return -1;
    }

    /** Plays the previous track of Sync.ListMusic; before the first one it goes to the last. */
    public static void Prev(Context context) {
        if (Sync.ListMusic == null || Sync.ListMusic.isEmpty()) return;
        int i = currentIndex() - 1;
        if (i < 0) i = Sync.ListMusic.size() - 1;
        playTrack(context, Sync.ListMusic.get(i));
    }

    /**
     * Plays the next track of Sync.ListMusic. After the last track it goes back to the first when
     * repeat is true and stays where it is otherwise.
     */
    public static void next(Context context, boolean repeat) {
        if (Sync.ListMusic == null || Sync.ListMusic.isEmpty()) return;
        int i = currentIndex() + 1;
        if (i >= Sync.ListMusic.size()) {
            if (!repeat) return;
            i = 0;
        }
        playTrack(context, Sync.ListMusic.get(i));
    }

    private static void playTrack(Context context, ListAD.LSMusic track) {
        if (context == null) context = appContext();
        if (context == null) return;
        if (Sync.mediaPlayer != null) {
            try {
                Sync.mediaPlayer.stop();
            } catch (Exception ignored) {
            }
            Sync.mediaPlayer.release();
            Sync.mediaPlayer = null;
        }
        Sync.PATHPLAYMEDIA = track.Link;
        Sync.NameMEDIA = !TextUtils.isEmpty(track.Name) ? track.Name : track.Title;
        Sync.NameSaveMEDIA = track.NameSave;
        Sync.ImageMEDIA = track.Image;
        Sync.PauseMusic = false;
        Sync.LastStateMEDIA = -1;
        Sync.Wave = null;

        Sync.mediaPlayer = new ExoPlayer.Builder(context.getApplicationContext()).build();
        Sync.mediaPlayer.setMediaItem(new MediaItem.Builder().setUri(track.Link).build());
        if (track.Link.indexOf("radio") == -1) {
            try {
                Data.DownloadStringOfflineAccespt("GetWav", track.Link);
            } catch (Exception ignored) {
            }
        }
        listListener = new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                if (state == Player.STATE_READY || state == Player.STATE_BUFFERING) {
                    if (Sync.LastStateMEDIA == state) return;
                    Sync.LastStateMEDIA = state;
                    if (Sync.mediaPlayer != null && !Sync.PauseMusic && requestAudioFocus()) Sync.mediaPlayer.play();
                    refreshAll();
                } else if (state == Player.STATE_ENDED) {
                    if (Sync.LastStateMEDIA == state) return;
                    Sync.LastStateMEDIA = state;
                    // At the end of a track the list goes on; after the last one it stops.
                    next(c, false);
                }
            }
        };
        Sync.mediaPlayer.addListener(listListener);
        Sync.mediaPlayer.prepare();
        refreshAll();
    }

    /**
     * Answer to "GetListDevice" while LinkSend is set: "0" (no device online) or "id~image~name"
     * entries separated by "!!". The picked device is told to play LinkSend.
     */
    public static void GetListDevice(final String Result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                final Activity a = sendFrom.get();
                if (a == null || a.isFinishing()) {
                    LinkSend = "";
                    return;
                }
                if (Result.equals("0")) {
                    LinkSend = "";
                    ToastC.ToastShow(a, "هیچ دیوایس آنلاینی یافت نشد");
                    return;
                }
                final List<String> ids = new ArrayList<>();
                List<String> names = new ArrayList<>();
                for (String entry : Result.split("!!")) {
                    if (entry.equals("")) continue;
                    String[] fields = entry.split("~");
                    if (fields.length < 3) continue;
                    ids.add(fields[0]);
                    names.add(fields[2]);
                }
                if (ids.isEmpty()) {
                    LinkSend = "";
                    return;
                }
                AlertDialog dialog = new AlertDialog.Builder(a)
                        .setTitle("یکی از دیوایس های خود را انتخاب کنید")
                        .setItems(names.toArray(new String[0]), (d, which) -> {
                            Sync.Send("MyDevicePlay~" + ids.get(which) + "~1~" + LinkSend + "~PlayMusic~~" + Sync.NameMEDIA + "~" + Sync.ImageMEDIA);
                            LinkSend = "";
                        })
                        .create();
                dialog.setOnCancelListener(d -> LinkSend = "");
                dialog.show();
            }
        });
    }
}
