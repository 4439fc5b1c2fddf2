/*
 * Plays one video in a full-screen ExoPlayer and adds several controls around it: drag gestures
 * for volume and brightness, audio and subtitle pickers, skip ranges, per-file resume and remote
 * commands. onCreate builds the player with a DefaultTrackSelector and scans stored .srt files
 * into subtitlelist. It then either prepares at once or waits on the resume dialog from
 * getSeekBar. The listener calls StartPROCESS on READY or BUFFERING, which reads track groups and
 * may open SelectAudioSub. The static AC and Monitor let Controller apply commands arriving
 * through Sync. SaveSeekBar and ResumeFilm keep position and track choices per file name in
 * TSettingApp.
 */
package in.prirero.messenger;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.ui.CaptionStyleCompat;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.util.MimeTypes;

import in.prirero.messenger.ui.chat.COL;
import in.prirero.messenger.ui.download.FRAGShowDownload;
import in.prirero.messenger.ui.main.HomeList;
import in.prirero.messenger.ui.main.Redirect;
import in.prirero.messenger.ui.result.PagerViewImage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * The static AC holds the single instance that Controller acts on: onCreate sets it, finish and
 * onDestroy clear it, and Controller returns at once while it is null. Track choices are kept as
 * indices (ActiveAudio, ActiveSub) into the lists built by GetTrackSound and GetSubtitleSound.
 */
public class VideoPlay extends AppCompatActivity {
    PlayerView playerView;
    TextView exo_duration, exo_position;
    /**
     * Skip-button ranges in the form label~start~end, optionally followed by a second
     * label~start~end, with times in milliseconds. SettingCheck reads it and does nothing while it
     * is null or "0". Example: Skip~5000~90000 shows the button from 5 s to 90 s.
     */
    public String SettingNext = "0";
    /**
     * Null after onDestroy releases it, so callers check it before use; runnables copy it to a
     * local first.
     */
    ExoPlayer player = null;
    // مسیر فیلم
    String PathFilm = "";
    // وضعیت قفل بودن صفحه
    boolean Lock = false;
    // آیا جستجوی زیرنویس آغاز شده است
    boolean SearchZirNevis = false;
    // حالت اندازه تصویر
    int FitScrean = 0;
    /**
     * Kept so onDestroy can remove this exact listener before releasing the player.
     */
    Player.Listener EV = null;
    // آخرین مکان لمس برای درگ
    float Y = 0;
    /**
     * Time of the last volume change. The hider posted by setVolum compares against it, so a newer
     * change keeps the indicator up. LastScrollTime2 does the same for brightness.
     */
    public String LastScrollTime = "";
    public String LastScrollTime2 = "";
    /**
     * Source of the mapped track info read by GetTrackSound, GetSubtitleSound and SelectAudio.
     * That info is null until the player has resolved tracks, and those methods then return null
     * or do nothing.
     */
    DefaultTrackSelector trackSelector;
    Handler handler = null;
    Button NEXT;
    /**
     * Runs the skip-button poll, the seek reporter, the error retry and the indicator hiders on
     * the main thread; onDestroy clears all of its callbacks in one call.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    ImageButton BAudio, BSubtitle, ChnageServer, unBLock;
    TextView titlenet;
    /**
     * Set by a drag that changed volume or brightness, so the following ACTION_UP does not toggle
     * the controller; reset on each ACTION_DOWN.
     */
    boolean ChnageSetting = false;
    // فاصله درگ لازم برای تنظیم صدا و نور
    int AddDrag = 40;
    /**
     * Current live instance used by the static Controller; null before onCreate and after finish
     * or onDestroy.
     */
    public static VideoPlay AC = null;
    TextView title2;
    // اولین بار دریافت تنظیمات رد کردن تیتراژ
    boolean FirstAdd = true;
    // نگهداری Handel ها
    List<Handler> HAND = new ArrayList<Handler>();
    // دکمه های تنظیم رد کردن تیتراژ
    Button Ad1 = null, Ad2 = null;
    // بازه های رد کردن تیتراژ
    long x1 = -1, x2 = -1, y1 = -1, y2 = -1;
    /**
     * Cleared the first time StartPROCESS opens a picker or picks a track by itself; later calls
     * skip both.
     */
    boolean First = true;
    /**
     * True once the seek reporter is running or the live marker was sent, so repeated
     * SendSeekBar(false) calls return early.
     */
    boolean EnableSeek = false;
    /**
     * Last seek payload sent to the remote. The reporter compares against it, so an unchanged
     * position and duration are not resent each second.
     */
    String LastSend = "";
    // صدا و زیرنویس فعال
    int ActiveAudio = -1, ActiveSub = -1;
    // نگهداری دیالوگ صدا و زیرنویس
    AlertDialog dialog = null, choiceDialog = null;
    // نام ذخیره شده فیلم
    String Name = "";
    // آیا پیام ادامه فیلم نمایش داده شده یا خیر
    boolean ShowMessageResumeFilm = false;
    // آیا رزومه فیلم اجرا شده یا نه
    boolean Resumeing = false;
    // نگهداری مسیر فایل زیرنویس
    List<String> SubtitlePath = new ArrayList<String>();
    // نگهداری اسم فایل‌های زیرنویسی که پخش نمی شود
    List<String> SubtitleNotWork = new ArrayList<String>();
    // نگهداری مسیر زیرنویس قبلی دانلود شده
    String LastDownload = "";
    ProgressBar progresszirnevis = null;
    TextView panelZirtexttime = null;
    // عددی که باید برای ثانیه ذخیره شود
    int TimeZir = 0;
    // عددی که برای نمایش ثانیه استفاده میشود
    int ShowTimeZir = 0;
    /**
     * Volume level kept by the remote Mute command before muting, restored when Mute is sent
     * again.
     */
    int lastVol = 0;
    /**
     * Each runnable is removed from mainHandler before it is replaced, so repeated calls to
     * SettingCheck or SendSeekBar keep a single polling loop each.
     */
    Runnable settingNextRunnable = null;
    Runnable sendSeekRunnable = null;
    /**
     * True while EditSubtitle rewrites the file on its worker thread. A pending StartCheckZir wait
     * restarts itself instead of starting a second rewrite.
     */
    boolean RunEditSubtitle = false;
    /**
     * SRT timestamp layout such as 00:01:02,500. TimeEdit parses and formats through it together
     * with cal and mFromTime, which are fields kept across calls.
     */
    SimpleDateFormat mSdf = new SimpleDateFormat("HH:mm:ss,SSS");
    Date mFromTime;
    Calendar cal = Calendar.getInstance();
    /**
     * Side-loaded subtitles passed to every MediaItem built here. SearchZirNiviseFileExist
     * rebuilds it with a placeholder at index 0, so it lines up with SubtitlePath index for index.
     */
    List<MediaItem.Subtitle> subtitlelist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Installs a process-wide handler for uncaught exceptions, tagged with this screen's name,
        // before any view or player is created.
        Thread.setDefaultUncaughtExceptionHandler(new TaggedExceptionHandler("VideoPlay"));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);
        // توقف موزیک در حال پخش
        try {
            // A shared music player is paused so its audio does not mix with the video;
            // Sync.PauseMusic records that this screen did the pausing.
            if (Sync.mediaPlayer != null && Sync.mediaPlayer.isPlaying()) {
                Sync.mediaPlayer.pause();
                Sync.PauseMusic = true;
            }
        } catch (Exception ignored) {
        }
        // AC is published before the player exists, so Controller commands that arrive this early
        // find null player fields and skip them.
        AC = this;
        try {
            playerView = findViewById(R.id.dd);
            // حالت تمام صفحه
            try {
                getWindow().getDecorView().setSystemUiVisibility(5894);
            } catch (Exception ignored) {
            }
            // The selector is handed to the builder so that parameter changes made later by
            // SelectAudio apply to this player.
            trackSelector = new DefaultTrackSelector(this);
            player = new ExoPlayer.Builder(this).setTrackSelector(trackSelector).build();
            playerView.setPlayer(player);
            playerView.setShowNextButton(false);
            playerView.setShowPreviousButton(false);
            playerView.setShowRewindButton(true);
            playerView.setControllerAutoShow(true);
            playerView.setFocusable(true);
            playerView.requestFocus();
            Intent intent = getIntent();
            try {
                PathFilm = intent.getStringExtra("urlplay");
            } catch (Exception ignored) {
            }
            Typeface NewTypeface1 = Typeface.createFromAsset(getApplicationContext().getAssets(), "Fonts/BHoma.ttf");
            NEXT = findViewById(R.id.NEXT);
            NEXT.setTypeface(NewTypeface1);
            // A nonzero SeekREQ starts playback at that position and bypasses the saved-resume
            // question below.
            long SeekREQ = 0;
            try {
                SeekREQ = intent.getLongExtra("SeekREQ", 0L);
            } catch (Exception ignored) {
            }
            // در صورتی که فیلم از طریق لینک باز شده باشد
            if (PathFilm == null || PathFilm.length() < 3) {
                try {
                    // When no urlplay extra is given, the path comes from the intent's data URI,
                    // percent-decoded as UTF-8. String.valueOf turns a missing URI into the text
                    // "null" rather than a null reference.
                    PathFilm = URLDecoder.decode(String.valueOf(getIntent().getDataString()), "UTF-8");
                } catch (Exception ignored) {
                }
            }
            // Hands the path to Data.DownloadString under the NextFilmShow key; nothing here reads
            // a return value.
            Data.DownloadString("NextFilmShow", false, PathFilm);
            title2 = findViewById(R.id.title2);
            title2.setTypeface(NewTypeface1);
            RelativeLayout brghtdetect = findViewById(R.id.brghtdetect);
            // تنظیم صدا با درگ
            ((RelativeLayout) findViewById(R.id.sounddetect)).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // A release without a drag toggles the controller. After a drag, ChnageSetting
                    // suppresses the toggle, so adjusting volume does not also flash the controls.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (!ChnageSetting) {
                            if (playerView.isControllerVisible()) {
                                playerView.hideController();
                            } else {
                                playerView.showController();
                            }
                        }
                        return true;
                    }
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        ChnageSetting = false;
                        Y = event.getY();
                    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        // While locked, moves are ignored, but taps still reach the ACTION_UP
                        // branch above and toggle the controller.
                        if (Lock) {
                            return false;
                        }
                        float NewY = event.getY();
                        // Each step needs a vertical travel of dp(AddDrag) from the last anchor,
                        // and the anchor then moves to the new point. Screen Y grows downward, so
                        // a smaller Y is an upward drag and raises volume by one step. For
                        // example, with dp(40) = 120 px, dragging up 250 px in small moves gives
                        // two steps.
                        if (NewY < Y - Message.dp(AddDrag)) {
                            Y = NewY;
                            setVolum(getVolum() + 1);
                            ChnageSetting = true;
                        } else if (NewY > Y + Message.dp(AddDrag)) {
                            Y = NewY;
                            setVolum(getVolum() - 1);
                            ChnageSetting = true;
                        }
                    }
                    return true;
                }
            });
            // تنظیم نور با درگ
            brghtdetect.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (!ChnageSetting) {
                            if (playerView.isControllerVisible()) {
                                playerView.hideController();
                            } else {
                                playerView.showController();
                            }
                        }
                        return true;
                    }
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        Y = event.getY();
                        ChnageSetting = false;
                    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        if (Lock) {
                            return false;
                        }
                        float NewY = event.getY();
                        // Same anchor-and-threshold scheme as the volume area, but each step
                        // changes window brightness by 0.1 within 0 to 1.
                        if (NewY < Y - Message.dp(AddDrag)) {
                            Y = NewY;
                            setBright(getBright() + 0.1f);
                            ChnageSetting = true;
                        } else if (NewY > Y + Message.dp(AddDrag)) {
                            Y = NewY;
                            setBright(getBright() - 0.1f);
                            ChnageSetting = true;
                        }
                    }
                    return true;
                }
            });
            TextView title1 = findViewById(R.id.title1);
            titlenet = findViewById(R.id.titlenet);
            // رنگ ذخیره شده زیرنویس
            int ColorSub = Color.WHITE;
            try {
                // Column 1 of the ColorSub row holds a color string written by the color picker,
                // such as #ffffffff. A missing row, or a string parseColor rejects, leaves white.
                Cursor v = DataBase.RunQueryWithResultMain("select * from TSettingApp where ID='ColorSub'");
                if (v != null && v.getCount() != 0) {
                    v.moveToFirst();
                    ColorSub = Color.parseColor(v.getString(1));
                }
                if (v != null) {
                    v.close();
                }
            } catch (Exception ignored) {
            }
            // Foreground comes from the stored color, on a black background, with window color and
            // edge type 0, a green edge color and the BHoma font.
            CaptionStyleCompat captionStyleCompat = new CaptionStyleCompat(ColorSub, Color.BLACK, 0, 0, Color.GREEN, NewTypeface1);
            if (playerView.getSubtitleView() != null) {
                playerView.getSubtitleView().setStyle(captionStyleCompat);
                // Turning off embedded styles lets the chosen color and font override colors
                // written inside the subtitle file itself.
                playerView.getSubtitleView().setApplyEmbeddedStyles(false);
            }
            title1.setTypeface(NewTypeface1);
            titlenet.setTypeface(NewTypeface1);
            // پنل مدیریت تنظیمات رد کردن تیتراژ
            if (Sync.RUNIDUSER.equals("1000001")) {
                ((LinearLayout) findViewById(R.id.LineManage)).setVisibility(View.VISIBLE);
                // The skip-range manager row is shown only for one fixed user id. Its buttons
                // record x1..x2 and y1..y2 in player milliseconds, taken from the current
                // position.
                Ad1 = findViewById(R.id.Ad1);
                Ad1.setTypeface(NewTypeface1);
                Ad2 = findViewById(R.id.Ad2);
                Ad2.setTypeface(NewTypeface1);
                Button Ad3 = findViewById(R.id.Ad3);
                Ad3.setTypeface(NewTypeface1);
                Button Ad4 = findViewById(R.id.Ad4);
                Ad4.setTypeface(NewTypeface1);
                // Clears both ranges back to -1, the unset marker that Ad1, Ad2 and Ad3 check.
                Ad4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        x2 = -1;
                        x1 = -1;
                        y2 = -1;
                        y1 = -1;
                        ToastC.ToastShow(VideoPlay.this, "ریست شد");
                        Ad1.setText("رد کردن تیتراژ");
                        Ad2.setText("رد کردن تیتراژ");
                    }
                });
                Ad1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Cycles through three states, one per click: set start, set end, then
                        // reset both once both are set.
                        if (x1 != -1 && x2 != -1) {
                            x2 = -1;
                            x1 = -1;
                            ToastC.ToastShow(VideoPlay.this, "ریست شد");
                            Ad1.setText("رد کردن تیتراژ\n[0 , 0]");
                            return;
                        }
                        if (x1 == -1) {
                            x1 = safeCurrentPosition();
                            ToastC.ToastShow(VideoPlay.this, "پایه اول تنظیم شد");
                            Ad1.setText("رد کردن تیتراژ\n[1 , 0]");
                            // A start recorded in the first 10 seconds snaps to 0. A press at
                            // 7,500 ms therefore stores 0, and the range covers the opening from
                            // the very beginning.
                            if (x1 < 10000) {
                                x1 = 0;
                            }
                        } else if (x2 == -1) {
                            x2 = safeCurrentPosition();
                            ToastC.ToastShow(VideoPlay.this, "پایه دوم تنظیم شد");
                            Ad1.setText("رد کردن تیتراژ\n[1 , 1]");
                        }
                    }
                });
                Ad2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (y1 != -1 && y2 != -1) {
                            y2 = -1;
                            y1 = -1;
                            ToastC.ToastShow(VideoPlay.this, "ریست شد");
                            Ad2.setText("رد کردن تیتراژ\n[0 , 0]");
                            return;
                        }
                        if (y1 == -1) {
                            y1 = safeCurrentPosition();
                            Ad2.setText("رد کردن تیتراژ\n[1 , 0]");
                            if (y1 < 10000) {
                                y1 = 0;
                            }
                        } else if (y2 == -1) {
                            y2 = safeCurrentPosition();
                            Ad2.setText("رد کردن تیتراژ\n[1 , 1]");
                        }
                    }
                });
                Ad3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Refuses to save when nothing is set, or when a range has a start but no
                        // end, so only complete pairs are sent.
                        if (x1 == -1 && y1 == -1) {
                            ToastC.ToastShow(VideoPlay.this, "تنظیماتی صورت نگرفته است");
                            return;
                        }
                        if (x1 != -1 && x2 == -1) {
                            ToastC.ToastShow(VideoPlay.this, "تنظیمات تیتراژ مشکل دارد");
                            return;
                        }
                        if (y1 != -1 && y2 == -1) {
                            ToastC.ToastShow(VideoPlay.this, "تنظیمات رد کردن تیتراژ مشکل دارد");
                            return;
                        }
                        // Builds label!start!end and appends !label!start!end when the y range is
                        // set. For example, x 0..95000 and y 2400000..2520000 give
                        // label!0!95000!label!2400000!2520000.
                        String SetData = "";
                        if (x1 > -1) {
                            SetData = "رد کردن تیتراژ!" + x1 + "!" + x2;
                        }
                        if (y1 > -1) {
                            if (SetData.equals("")) {
                                SetData += "رد کردن تیتراژ!" + y1 + "!" + y2;
                            } else {
                                SetData += "!رد کردن تیتراژ!" + y1 + "!" + y2;
                            }
                        }
                        final String finalSet = SetData;
                        String MessageText = (x1 != -1 ? "ردکردن تیتراژ [" + x1 + "," + x2 + "]\n" : "")
                                + (y1 != -1 ? "ردکردن تیتراژ [" + y1 + "," + y2 + "]" : "");
                        choiceDialog = new AlertDialog.Builder(VideoPlay.this).setTitle("تنظیمات").setCancelable(false).setMessage(MessageText).setPositiveButton("تنظیم تمام قسمت ها", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Both buttons key the request by the sixth "/"-separated piece of
                                // PathFilm, counting the empty piece after the scheme's "//";
                                // paths with fewer pieces send nothing. SETVideAll and SETVideOnly
                                // differ only in the key passed to Data.DownloadString.
                                String[] GetUrlA = PathFilm.split("/");
                                if (GetUrlA.length > 5) {
                                    Data.DownloadString("SETVideAll", false, GetUrlA[5] + "`" + finalSet);
                                }
                            }
                        }).setNeutralButton("تنظیم همین", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                String[] GetUrlA = PathFilm.split("/");
                                if (GetUrlA.length > 5) {
                                    Data.DownloadString("SETVideOnly", false, GetUrlA[5] + "`" + finalSet);
                                }
                            }
                        }).setNegativeButton("انصراف", null).setIcon(R.drawable.informaion).show();
                        // Views are looked up after show(), since the dialog's content exists only
                        // then. Each view may be missing, and no font is set unless the message
                        // view is found. The same styling block follows the other dialogs in this
                        // screen.
                        TextView messageText = choiceDialog.findViewById(android.R.id.message);
                        TextView titleText = choiceDialog.findViewById(R.id.alertTitle);
                        Button button0 = choiceDialog.findViewById(android.R.id.button1);
                        Button button1 = choiceDialog.findViewById(android.R.id.button2);
                        Button button2 = choiceDialog.findViewById(android.R.id.button3);
                        if (messageText != null) {
                            Typeface NewTypeface2 = Typeface.createFromAsset(messageText.getContext().getAssets(), "Fonts/BHoma.ttf");
                            messageText.setTypeface(NewTypeface2);
                            if (titleText != null)
                                titleText.setTypeface(NewTypeface2);
                            if (button0 != null)
                                button0.setTypeface(NewTypeface2);
                            if (button1 != null)
                                button1.setTypeface(NewTypeface2);
                            if (button2 != null)
                                button2.setTypeface(NewTypeface2);
                        }
                    }
                });
            }
            String[] GetUrlA = PathFilm.split("/");
            try {
                title1.setText(intent.getStringExtra("title"));
            } catch (Exception ignored) {
                title1.setText("");
            }
            // در صورت نبود عنوان، نام فایل نمایش داده می شود
            if (("" + title1.getText()).length() <= 1) {
                // With no usable title, the last path piece is used with dots and underscores
                // turned to spaces and mp4/mkv removed. For example, The_Matrix.1999.mkv shows as
                // The Matrix 1999.
                title1.setText(GetUrlA[GetUrlA.length - 1].replace(".", " ").replace(" ", " ").replace("_", " ").replace(".", " ").replace("mp4", "").replace("mkv", ""));
            }
            TextView liveplay = findViewById(R.id.liveplay);
            exo_position = findViewById(R.id.exo_position);
            exo_duration = findViewById(R.id.exo_duration);
            exo_position.setTypeface(NewTypeface1);
            exo_duration.setTypeface(NewTypeface1);
            // پخش زنده
            if (PathFilm.contains(".m3u8")) {
                // An .m3u8 path is treated as live: the time labels and progress row are hidden
                // and a LIVE tag is shown. The same test makes SaveSeekBar and getSeekBar skip
                // resume data.
                exo_duration.setVisibility(View.GONE);
                exo_position.setVisibility(View.GONE);
                liveplay.setText("LIVE");
                liveplay.setVisibility(View.VISIBLE);
                ((RelativeLayout) findViewById(R.id.progressvideo)).setVisibility(View.GONE);
            }
            // The audio and subtitle buttons start hidden; StartPROCESS shows them once the track
            // groups are known.
            BAudio = findViewById(R.id.chnagevoice);
            BAudio.setVisibility(View.GONE);
            BAudio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // A null list means the tracks are not resolved yet, or there is no audio
                        // renderer, so the user is asked to wait instead of seeing an empty
                        // picker.
                        List<ListAD.PlayerAudio> Track1 = GetTrackSound();
                        if (Track1 != null) {
                            if (player != null) {
                                player.pause();
                            }
                            SelectAudioSub(Track1, true, true);
                        } else {
                            ToastC.ToastShow(getApplicationContext(), "لطفا منتظر باشید");
                        }
                    } catch (Exception ignored) {
                    }
                }
            });
            BSubtitle = findViewById(R.id.subtitle);
            BSubtitle.setVisibility(View.GONE);
            BSubtitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        List<ListAD.PlayerAudio> Track1 = GetSubtitleSound();
                        if (Track1 != null) {
                            if (player != null) {
                                player.pause();
                            }
                            SelectAudioSub(Track1, false, true);
                        } else if (player != null && player.isPlaying()) {
                            List<ListAD.PlayerAudio> PW = new ArrayList<ListAD.PlayerAudio>();
                            SelectAudioSub(PW, false, true);
                        } else {
                            ToastC.ToastShow(getApplicationContext(), "لطفا منتظر باشید");
                        }
                    } catch (Exception ignored) {
                    }
                }
            });
            ChnageServer = findViewById(R.id.ChnageServer);
            ChnageServer.setVisibility(View.VISIBLE);
            // حالت ذخیره شده اندازه تصویر
            String VideoFit = DataBase.TSettingReturn("VideoFit");
            // A resize mode saved by ChanageScreanSc is restored; without one, the default 0 is
            // applied.
            if (VideoFit != null) {
                FitScrean = Integer.parseInt(VideoFit);
                playerView.setResizeMode(FitScrean);
            } else {
                playerView.setResizeMode(FitScrean);
            }
            ChnageServer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChanageScreanSc();
                }
            });
            ((ImageButton) findViewById(R.id.lockpanel)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LockState();
                }
            });
            // The lock button and this unlock button both call LockState; unBLock is the only
            // control left visible while locked.
            unBLock = findViewById(R.id.unlock);
            unBLock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LockState();
                }
            });
            // Must run before the media item is built, because this call is what creates
            // subtitlelist.
            SearchZirNiviseFileExist();
            ((ImageButton) findViewById(R.id.closePlayer)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            // The stored .srt files are attached to the media item, so the player can offer them
            // alongside embedded subtitle tracks.
            MediaItem mediaItem = new MediaItem.Builder().setUri(PathFilm).setSubtitles(subtitlelist).build();
            player.setMediaItem(mediaItem);
            // A connected remote is told that a film is open and that audio and subtitle choices
            // are off; StartPROCESS later sends ActiveAll.
            if (hasMonitor()) {
                Sync.Send("MyDeviceControllACK~" + Monitor + "~FilmAdd!@");
                Sync.Send("MyDeviceControllACK~" + Monitor + "~AudioSubDisable!@");
            }
            // When playback starts at a given position, the title comes from whichever of
            // PagerViewImage.AC or HomeList.AC is available. A null AC throws and moves on to the
            // next choice, ending at a fixed label.
            if (SeekREQ != 0) {
                try {
                    title1.setText(PagerViewImage.AC.Title);
                } catch (Exception ignored) {
                    try {
                        title1.setText(HomeList.AC.Title);
                    } catch (Exception ignored2) {
                        title1.setText("پخش ویدئو");
                    }
                }
            }
            // getSeekBar(true) returns true when a resume row exists and shows the resume dialog;
            // prepare is then left to the chosen button. Otherwise prepare runs here. A requested
            // position prepares and seeks at once without asking.
            if (SeekREQ == 0) {
                if (!getSeekBar(true)) {
                    player.prepare();
                }
            } else {
                player.prepare();
                player.seekTo(SeekREQ);
            }
            EV = new Player.Listener() {
                @Override
                public void onPlayerError(PlaybackException error) {
                    // تلاش دوباره برای پخش از همان زمان
                    try {
                        if (player != null && isActivityAlive()) {
                            // The position is read now, before the player is reset, and replayed
                            // 1.5 s later on a rebuilt media item. The listener stays attached, so
                            // each later error retries the same way.
                            final long lastPosition = Math.max(0L, player.getCurrentPosition());
                            mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (player != null && isActivityAlive()) {
                                            MediaItem mediaItem1 = new MediaItem.Builder().setUri(PathFilm).setSubtitles(subtitlelist).build();
                                            // stop and clearMediaItems drop the failed state, so
                                            // prepare starts fresh with the same URI and
                                            // subtitles.
                                            player.stop();
                                            player.clearMediaItems();
                                            player.setMediaItem(mediaItem1);
                                            player.prepare();
                                            player.seekTo(lastPosition);
                                            player.play();
                                        }
                                    } catch (Exception ignored) {
                                    }
                                }
                            }, 1500);
                        }
                    } catch (Exception ignored) {
                    }
                }

                @Override
                public void onPlaybackStateChanged(int playbackState) {
                    PlayerCheck.requestAudioFocus();
                    // READY and BUFFERING both force play, close any picker left in dialog, and
                    // run StartPROCESS. The dismissal comes first, so a picker that StartPROCESS
                    // opens in this same call stays open. ENDED closes the screen.
                    if (playbackState == Player.STATE_READY || playbackState == Player.STATE_BUFFERING) {
                        if (player != null) {
                            player.play();
                        }
                        try {
                            if (dialog != null) {
                                dialog.dismiss();
                                dialog = null;
                            }
                        } catch (Exception ignored) {
                        }
                        StartPROCESS();
                    } else if (playbackState == Player.STATE_ENDED) {
                        finish();
                    }
                }
            };
            player.addListener(EV);
        } catch (Exception ignored) {
        }
    }

    /**
     * An empty or null Monitor means no remote is attached, and every Sync.Send guarded by this is
     * skipped.
     */
    private boolean hasMonitor() {
        return Monitor != null && !Monitor.isEmpty();
    }

    /**
     * Copies the field first, so the null test and the call see the same player. Returns 0 when
     * there is no player or when the call throws.
     */
    private long safeCurrentPosition() {
        try {
            ExoPlayer current = player;
            return current != null ? current.getCurrentPosition() : 0L;
        } catch (Exception e) {
            return 0L;
        }
    }

    private boolean isActivityAlive() {
        if (isFinishing()) {
            return false;
        }
        // isDestroyed exists only from API 17 on, so older devices rely on isFinishing alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) {
            return false;
        }
        return true;
    }

    /**
     * Lets CheckConnection write a status text without touching a view after the screen is
     * finishing or destroyed.
     */
    private void safeSetText(final TextView view, final CharSequence text) {
        try {
            if (isActivityAlive() && view != null) {
                view.setText(text);
            }
        } catch (Exception ignored) {
        }
    }

    // کنترلر خط زمان فیلم
    public void SettingCheck() {
        // Polls the position every second against SettingNext. With Skip~5000~90000: at 3 s the
        // button stays hidden, and at 6 s it shows Skip and a click seeks to 90 s. Past 90 s the
        // poll moves on to the second range if one is given. With no second range, X2 and Y2 stay
        // 0, so the first later tick reaches the final branch, hides the button and stops
        // reposting.
        if (SettingNext != null && !SettingNext.equals("0")) {
            if (settingNextRunnable != null) {
                // A previous poll is removed first, so calling this again restarts the loop rather
                // than doubling it.
                mainHandler.removeCallbacks(settingNextRunnable);
            }
            settingNextRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        final ExoPlayer current = player;
                        if (current == null) {
                            return;
                        }
                        // Parsing repeats on each tick, so SettingNext may be replaced while the
                        // loop runs. A malformed value throws and is caught, and the loop stops
                        // because the repost is skipped.
                        final String[] u = SettingNext.split("~");
                        // متن دکمه و بازه اول
                        final String Key1 = u[0];
                        final int x1 = Integer.parseInt(u[1]);
                        final int y1 = Integer.parseInt(u[2]);

                        // مقدار دهی اولیه تنظیمات رد کردن تیتراژ
                        if (VideoPlay.this.x1 == -1 && FirstAdd) {
                            // The local x1 and y1 shadow the fields, so VideoPlay.this reaches the
                            // manager panel's range. The received start seeds it once, guarded by
                            // FirstAdd, when the manager has not set one.
                            VideoPlay.this.x1 = x1;
                            if (Ad1 != null) {
                                Ad1.setText("رد کردن تیتراژ\n[" + "1" + " , " + "0" + "]");
                            }
                        }
                        String Key2 = "";
                        int X2 = 0, Y2 = 0;
                        if (u.length >= 6) {
                            Key2 = u[3];
                            X2 = Integer.parseInt(u[4]);
                            Y2 = Integer.parseInt(u[5]);
                            // مقدار دهی اولیه بازه دوم
                            if (VideoPlay.this.y1 == -1 && FirstAdd) {
                                VideoPlay.this.y1 = X2;
                                if (Ad2 != null) {
                                    Ad2.setText("رد کردن تیتراژ\n[" + "1" + " , " + "0" + "]");
                                }
                            }
                        }

                        // در صورتی که اولین تنظیم باشد
                        if (FirstAdd) {
                            FirstAdd = false;
                        }

                        // نشان دادن دکمه در بازه های تعیین شده
                        final int Y1 = y1;
                        // Y1 is copied to a final local for the click handler, which seeks to the
                        // end of the first range.
                        final long Position = current.getCurrentPosition();
                        if (Position <= x1) {
                            NEXT.setVisibility(View.GONE);
                            if (hasMonitor())
                                Sync.Send("MyDeviceControllACK~" + Monitor + "~HideNext!@");
                            mainHandler.postDelayed(this, 1000);
                        } else if (Position >= x1 && Position < y1) {
                            NEXT.setVisibility(View.VISIBLE);
                            NEXT.setText(Key1);
                            if (hasMonitor())
                                Sync.Send("MyDeviceControllACK~" + Monitor + "~NEXTVis!@" + Key1);
                            // The click handler is replaced on each tick while inside a range, so
                            // it seeks to the end of the range currently shown.
                            NEXT.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (hasMonitor())
                                        Sync.Send("MyDeviceControllACK~" + Monitor + "~HideNext!@");
                                    NEXT.setVisibility(View.GONE);
                                    if (player != null) {
                                        player.seekTo(Y1);
                                    }
                                }
                            });
                            mainHandler.postDelayed(this, 1000);
                        } else if (Position <= X2) {
                            NEXT.setVisibility(View.GONE);
                            mainHandler.postDelayed(this, 1000);
                        } else if (Position >= X2 && Position < Y2) {
                            NEXT.setVisibility(View.VISIBLE);
                            NEXT.setText(Key2);
                            if (hasMonitor())
                                Sync.Send("MyDeviceControllACK~" + Monitor + "~NEXTVis!@" + Key2);
                            final int finalEndShow = Y2;
                            NEXT.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    NEXT.setVisibility(View.GONE);
                                    if (player != null) {
                                        player.seekTo(finalEndShow);
                                    }
                                }
                            });
                            mainHandler.postDelayed(this, 1000);
                        } else {
                            // Past every range the button is hidden and this runnable posts
                            // nothing further, so a later seek back shows nothing until
                            // SettingCheck runs again.
                            if (hasMonitor())
                                Sync.Send("MyDeviceControllACK~" + Monitor + "~HideNext!@");
                            NEXT.setVisibility(View.GONE);
                        }
                    } catch (Exception ignored) {
                    }
                }
            };
            // The first tick runs one second after the call.
            mainHandler.postDelayed(settingNextRunnable, 1000);
        }
    }

    // تنظیم اندازه تصویر
    void ChanageScreanSc() {
        // Cycles the resize mode through 0 to 4 and back (4 becomes 0), applies it, and saves it
        // under VideoFit for the next opening.
        FitScrean++;
        if (FitScrean >= 5) {
            FitScrean = 0;
        }
        if (playerView != null) {
            playerView.setResizeMode(FitScrean);
        }
        DataBase.UpdateTSetting("VideoFit", "" + FitScrean);
    }

    // وضعیت شبکه
    public void CheckConnection() {
        try {
            if (!isActivityAlive()) {
                return;
            }
            if (titlenet == null) {
                titlenet = findViewById(R.id.titlenet);
            }
            if (titlenet == null) {
                return;
            }
            // IranConnection -1 means not checked: it is set to -2 and a CheckIP request is sent.
            // Since -2 matches no branch, later calls leave the text alone until other code sets 0
            // or 1.
            if (Sync.IranConnection == -1) {
                Sync.IranConnection = -2;
                safeSetText(titlenet, "در حال بررسی شبکه ...");
                Data.DownloadString("CheckIP", false, "");
            } else if (Sync.IranConnection == 0) {
                // 0 and 1 map to a red warning line and a green confirmation line.
                safeSetText(titlenet, Html.fromHtml("<font color='#E31616'>⚠ امکان اتصال به VPN (تمام بها)</font> "));
            } else if (Sync.IranConnection == 1) {
                safeSetText(titlenet, Html.fromHtml("<font color='#12BA12'>✓ اینترنت نیم بها</font> "));
            }
        } catch (Exception ignored) {
        }
    }

    // قسمت مربوط به تنظیمات سیستم ----------------------- تنظیم صدا
    void setVolum(int Vol) {
        try {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (audioManager == null) {
                return;
            }
            // بیشترین مقدار صدا
            final int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // The level is clamped to the stream's range, so a drag past either end holds the
            // volume at 0 or at the maximum. With a maximum of 15, a request for 16 stays 15.
            if (Vol < 0) {
                Vol = 0;
            }
            if (Vol > maxVolume) {
                Vol = maxVolume;
            }
            // Flags 0 leaves out FLAG_SHOW_UI, so only this screen's own indicator appears.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Vol, 0);

            final ProgressBar progrsssound = findViewById(R.id.progrsssound);
            final ImageView soundicon = findViewById(R.id.soundicon);

            progrsssound.setMax(maxVolume);
            progrsssound.setVisibility(View.VISIBLE);
            soundicon.setVisibility(View.VISIBLE);
            // The progress is re-read from the system, so it shows the level actually applied.
            progrsssound.setProgress(getVolum());
            LastScrollTime = DateTimeCAL.getNowDateTime();
            // Hides the indicator after 3 s only if no newer change came in the last 2 s. With
            // changes at 0 s and 2 s, the first hider at 3 s sees 1 s and keeps it; the second at
            // 5 s sees 3 s and hides it.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (DateTimeCAL.CompareSecound(DateTimeCAL.getNowDateTime(), LastScrollTime) >= 2) {
                        progrsssound.setVisibility(View.GONE);
                        soundicon.setVisibility(View.GONE);
                    }
                }
            }, 3000);
        } catch (Exception ignored) {
        }
    }

    // دریافت میزان صدای سیستم
    int getVolum() {
        // Reads the music stream level; any failure reports 0.
        try {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            }
        } catch (Exception ignored) {
        }
        return 0;
    }

    // تنظیم نور
    void setBright(float bright) {
        // Clamped to 0..1, the range of a window brightness override.
        if (bright < 0) {
            bright = 0;
        }
        if (bright > 1) {
            bright = 1;
        }
        try {
            // Keeps the screen on and overrides brightness for this window only, leaving the
            // system setting as it is.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            WindowManager.LayoutParams layoutpars = getWindow().getAttributes();
            layoutpars.screenBrightness = bright;
            getWindow().setAttributes(layoutpars);

            final ProgressBar progressbright = findViewById(R.id.progressbright);
            final ImageView brighticon = findViewById(R.id.brighticon);

            progressbright.setMax(100);
            // The bar runs 0 to 100, so 0.35 shows 35.
            progressbright.setProgress((int) (bright * 100));
            progressbright.setVisibility(View.VISIBLE);
            brighticon.setVisibility(View.VISIBLE);
            LastScrollTime2 = DateTimeCAL.getNowDateTime();
            // Same 3 s and 2 s hide rule as setVolum, keyed by LastScrollTime2.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (DateTimeCAL.CompareSecound(DateTimeCAL.getNowDateTime(), LastScrollTime2) >= 2) {
                        progressbright.setVisibility(View.GONE);
                        brighticon.setVisibility(View.GONE);
                    }
                }
            }, 3000);
        } catch (Exception ignored) {
        }
    }

    // دریافت میزان نور صفحه
    float getBright() {
        try {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // A failure also gives 0.5, so a first drag from system brightness jumps to 0.6 or
            // 0.4.
            float bright = getWindow().getAttributes().screenBrightness;
            // A negative value means the window still follows the system brightness.
            return bright < 0 ? 0.5f : bright;
        } catch (Exception u) {
            return 0.5f;
        }
    }

    // --------------------------------------------------------------------------------------- END


    // وضعیت قفل شدن صفحه
    private void LockState() {
        // Toggles Lock. Locked hides both control panels and shows only the unlock button, and the
        // touch areas ignore drags while Lock is true.
        LinearLayout panel1 = findViewById(R.id.panel1);
        LinearLayout panel2 = findViewById(R.id.panel2);
        if (Lock) {
            panel1.setVisibility(View.VISIBLE);
            panel2.setVisibility(View.VISIBLE);
            unBLock.setVisibility(View.GONE);
            Lock = false;
        } else {
            panel1.setVisibility(View.GONE);
            panel2.setVisibility(View.GONE);
            unBLock.setVisibility(View.VISIBLE);
            Lock = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skipped when the screen is already finishing, since the steps below touch views and the
        // player.
        if (!isActivityAlive()) {
            return;
        }
        try {
            CheckConnection();
        } catch (Exception ignored) {
        }
        try {
            // Rescans for subtitle files that appeared while the screen was paused, and reloads
            // the player if the found set changed.
            ZIRNEVICEAfterDownload();
        } catch (Exception ignored) {
        }
        try {
            if (player != null) {
                player.play();
            }
        } catch (Exception ignored) {
        }
        try {
            // Any picker still showing is closed, because playback was just resumed.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
        } catch (Exception ignored) {
        }
    }

    // جستوجوی فایل زیرنویس در داخل حافظه
    void SearchZirNiviseFileExist() {
        try {
            // Paths come back oldest first, as sorted by ProcesSubtite.
            List<String> UU = ProcesSubtite(PathFilm);
            subtitlelist = new ArrayList<MediaItem.Subtitle>();
            SubtitlePath.clear();
            // Index 0 is a placeholder with language NULL and an empty file path. This keeps
            // subtitlelist and SubtitlePath aligned index for index, with SubtitlePath[0] as the
            // empty string.
            MediaItem.Subtitle subtitle0 = new MediaItem.Subtitle(
                    Uri.fromFile(new File("")), MimeTypes.APPLICATION_SUBRIP, "NULL", C.SELECTION_FLAG_DEFAULT, C.ROLE_FLAG_SUBTITLE, "غیرفعال سازی زیرنویس");
            subtitlelist.add(subtitle0);
            SubtitlePath.add("");

            for (int i = 0; i < UU.size(); i++) {
                try {
                    // زیرنویس های دانلود شده
                    String[] pathParts = UU.get(i).split("/");
                    // Downloaded files get language FL and their file name without .srt as label.
                    // GetSubtitleSound lowercases these, and SelectAudioSub matches NULL and FL
                    // case-insensitively to label them apart from embedded tracks.
                    MediaItem.Subtitle subtitle1 = new MediaItem.Subtitle(
                            Uri.fromFile(new File(UU.get(i))), MimeTypes.APPLICATION_SUBRIP, "FL", C.SELECTION_FLAG_DEFAULT, C.ROLE_FLAG_SUBTITLE, pathParts[pathParts.length - 1].replace(".srt", ""));
                    subtitlelist.add(subtitle1);
                    SubtitlePath.add(UU.get(i));
                } catch (Exception ignored) {
                }
            }
        } catch (Exception ignored) {
        }
    }


    @Override
    protected void onPause() {
        // The position is saved while the player still holds it, before the pause.
        SaveSeekBar();
        try {
            if (player != null) {
                player.pause();
            }
        } catch (Exception ignored) {
        }
        super.onPause();
    }

    // ------------------------------------------------------------------------------ حافظه زمان


    String GetNameFilm() {
        // لیست کردن نام فایل جدا شده با فاصله
        String NAMEFILE = "";
        // Keeps the file-name words before the first word containing 20 or 19;
        // Inception.2010.1080p.mkv gives Inception. Used as the resume dialog title and in the
        // remote's resume prompt.
        String[] GetUrlA = PathFilm.split("/");
        String[] GetUr = (GetUrlA[GetUrlA.length - 1].replace(".", " ").replace(" ", " ").replace("_", " ").replace(".", " ").replace("mp4", "").replace("mkv", "").split(" "));
        for (int i = 0; i < GetUr.length; i++) {
            if (GetUr[i].indexOf("20") >= 0 || GetUr[i].indexOf("19") >= 0) {
                break;
            }
            NAMEFILE = NAMEFILE + GetUr[i] + " ";
        }
        NAMEFILE = NAMEFILE.trim();
        return NAMEFILE;
    }

    // گرفتن اطلاعات مربوط به جای دیدن و رزومه فیلم
    boolean getSeekBar(Boolean Judge) {
        // The resume row is keyed by the last path piece, the bare file name, so the same file
        // from another folder or server shares its saved row.
        String[] GetUrlA = PathFilm.split("/");
        Name = GetUrlA[GetUrlA.length - 1];
        // Single quotes are doubled so the name stays inside the SQL string literal.
        Cursor v = DataBase.RunQueryWithResultMain("select * from TSettingApp where ID='" + Name.replace("'", "''") + "'");
        if (v != null && v.getCount() != 0) {
            // A live stream returns false even when a saved row exists.
            if (PathFilm.contains("m3u8")) {
                try {
                    v.close();
                } catch (Exception ignored) {
                }
                return false;
            }
            // With Judge true the user is asked. StartPROCESS calls this with false on each READY
            // or BUFFERING change, which reapplies the saved track choices through ResumeFilm
            // without seeking.
            if (Judge) {
                final String finalName = GetNameFilm();
                // The remote is asked the same question 300 ms later. ShowMessageResumeFilm lets
                // Controller resend it to a remote that connects while the dialog is open.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // ارسال سوال ادامه فیلم به مانیتور
                        if (hasMonitor())
                            Sync.Send("MyDeviceControllACK~" + Monitor + "~QRESUME!@" + finalName);
                    }
                }, 300);
                ShowMessageResumeFilm = true;
                // The row is read now, as the cursor is closed before the dialog is answered.
                final String Saved = v.moveToFirst() ? v.getString(1) : "";
                // The dialog cannot be canceled, so one of the three buttons decides: continue
                // seeks to the saved position, exit closes the screen, and
                // start-from-the-beginning keeps the saved tracks but deletes the row.
                choiceDialog = new AlertDialog.Builder(this).setTitle(finalName).setCancelable(false).setMessage("آیا میخواهید ادامه فیلم را مشاهده کنید").setPositiveButton("ادامه فیلم", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ShowMessageResumeFilm = false;
                        if (hasMonitor())
                            Sync.Send("MyDeviceControllACK~" + Monitor + "~REMCLEAR!@");
                        try {
                            if (player != null) {
                                // onCreate deferred prepare until this answer; ResumeFilm with
                                // true also seeks.
                                player.prepare();
                                ResumeFilm(Name, true);
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }).setNeutralButton("خروج", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ShowMessageResumeFilm = false;
                        if (hasMonitor())
                            Sync.Send("MyDeviceControllACK~" + Monitor + "~REMCLEAR!@");
                        // Exit closes the screen without preparing; onDestroy still saves nothing
                        // new, because SaveSeekBar skips positions under 10 ms.
                        finish();
                    }
                }).setNegativeButton("نمایش از اول", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ShowMessageResumeFilm = false;
                        if (hasMonitor())
                            Sync.Send("MyDeviceControllACK~" + Monitor + "~REMCLEAR!@");
                        // Starting over still needs the prepare that onCreate deferred.
                        if (player != null) {
                            player.prepare();
                        }
                        try {
                            // Saved has the form position~audio~sub, so 734000~1~2 gives audio 1
                            // and subtitle 2. A parse failure leaves the previous values.
                            ActiveAudio = Integer.parseInt(Saved.split("~")[1]);
                            ActiveSub = Integer.parseInt(Saved.split("~")[2]);
                        } catch (Exception ignored) {
                        }
                        if (ActiveAudio != 0) {
                            SelectAudio(ActiveAudio, true);
                        }
                        if (ActiveSub != 0) {
                            SelectAudio(ActiveSub, false);
                        }
                        // Deleting the row means the next opening starts without the question.
                        DataBase.RunQueryMain("delete from TSettingApp where ID='" + Name.replace("'", "''") + "'");
                    }
                }).setIcon(R.drawable.informaion).show();
                TextView messageText = choiceDialog.findViewById(android.R.id.message);
                TextView titleText = choiceDialog.findViewById(R.id.alertTitle);
                Button button0 = choiceDialog.findViewById(android.R.id.button1);
                Button button1 = choiceDialog.findViewById(android.R.id.button2);
                Button button2 = choiceDialog.findViewById(android.R.id.button3);
                if (messageText != null) {
                    Typeface NewTypeface1 = Typeface.createFromAsset(messageText.getContext().getAssets(), "Fonts/BHoma.ttf");
                    messageText.setTypeface(NewTypeface1);
                    if (titleText != null)
                        titleText.setTypeface(NewTypeface1);
                    if (button0 != null)
                        button0.setTypeface(NewTypeface1);
                    if (button1 != null)
                        button1.setTypeface(NewTypeface1);
                    if (button2 != null)
                        button2.setTypeface(NewTypeface1);
                }
            } else {
                // Without asking, only the saved track choices are reapplied.
                ResumeFilm(Name, false);
            }
            try {
                v.close();
            } catch (Exception ignored) {
            }
            // true tells onCreate that prepare is left to the dialog.
            return true;
        } else {
            // No saved row: unset indices become 0, the first group of each kind.
            if (ActiveAudio == -1) {
                ActiveAudio = 0;
            }
            if (ActiveSub == -1) {
                ActiveSub = 0;
            }
            if (v != null) {
                try {
                    v.close();
                } catch (Exception ignored) {
                }
            }
            return false;
        }
    }

    // اجرای رزومه فیلم
    void ResumeFilm(String Name, boolean Feach) {
        // Reads position~audio~sub from the row, for example 125000~0~3. Indices are taken from it
        // only while still -1, so a choice made in this session wins. A stored -1 is turned into
        // 0.
        Cursor v = DataBase.RunQueryWithResultMain("select * from TSettingApp where ID='" + Name.replace("'", "''") + "'");
        if (v != null && v.getCount() != 0) {
            v.moveToFirst();
            long Seek = Long.parseLong(v.getString(1).split("~")[0]);
            if (ActiveAudio == -1) {
                ActiveAudio = Integer.parseInt(v.getString(1).split("~")[1]);
            }
            if (ActiveSub == -1) {
                ActiveSub = Integer.parseInt(v.getString(1).split("~")[2]);
            }
            // -1 => اشتباه ثبت شده
            if (ActiveSub == -1) {
                ActiveSub = 0;
            }
            if (ActiveAudio == -1) {
                ActiveAudio = 0;
            }
            // Seeks only when Feach is true; otherwise only the tracks are reapplied.
            if (Feach && player != null) {
                player.seekTo(Seek);
            }
            // Both selections are pushed to the track selector; SelectAudio does nothing until
            // mapped track info exists.
            if (ActiveAudio != -1) {
                SelectAudio(ActiveAudio, true);
            }
            if (ActiveSub != -1) {
                SelectAudio(ActiveSub, false);
            }
            try {
                v.close();
            } catch (Exception ignored) {
            }
        } else {
            // A missing row resets both to the first group.
            ActiveAudio = 0;
            ActiveSub = 0;
            if (v != null) {
                try {
                    v.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    // ذخیره زمان فیلم و صدا و زیرنویس انتخاب شده
    void SaveSeekBar() {
        try {
            // Nothing is saved without a player, for live streams, or before 10 ms, so opening and
            // closing at once keeps the older row.
            if (player == null) {
                return;
            }
            if (PathFilm != null && PathFilm.contains(".m3u8")) {
                return;
            }
            final long Seek = player.getCurrentPosition();
            if (Seek < 10) {
                return;
            }
            // Stored as position~audio~sub (for example 734000~1~2), under the bare file name with
            // quotes doubled for SQL.
            final String Set = Seek + "~" + ActiveAudio + "~" + ActiveSub;
            String[] GetUrlA = PathFilm.split("/");
            String Name = GetUrlA[GetUrlA.length - 1].replace("'", "''");
            Cursor v = DataBase.RunQueryWithResultMain("select * from TSettingApp where ID='" + Name + "'");
            // Updates when the row exists and inserts otherwise, so each file keeps one row.
            if (v != null && v.getCount() != 0) {
                DataBase.RunQueryMain("Update TSettingApp set VAL='" + Set + "' where ID='" + Name + "'");
            } else {
                DataBase.RunQueryMain("Insert into TSettingApp values('" + Name + "','" + Set + "')");
            }
            if (v != null) {
                v.close();
            }
        } catch (Exception ignored) {
        }
    }

    // کشف زیرنویس مرتبط با فیلم و جستوجو در داخل حافظه گوشی
    List<String> ProcesSubtite(String URL) {
        // Returns full paths of stored .srt files whose names match the video, oldest first. The
        // list is empty when the name cannot be split, or when the folder is missing or empty.
        List<String> RET = new ArrayList<>();
        String[] EN;
        String fileName;
        boolean SEASON = false;
        String Seasone = "", Efe = "";
        try {
            // Tokens are split on dots, spaces and underscores through a temporary marker;
            // The.Matrix_1999.mkv becomes the, matrix, 1999, mkv.
            String[] urlParts = URL.split("/");
            // تمام حروف کوچک میشوند و جدا می شوند
            EN = urlParts[urlParts.length - 1].toLowerCase().replace(".", "@#@").replace(" ", "@#@").replace("_", "@#@").replace(".", "@#@").split("@#@");
            // نام گرفتن به صورت کوچک
            fileName = urlParts[urlParts.length - 1].toLowerCase();
        } catch (Exception ignored) {
            return RET;
        }
        // آیا فیلم سریال است
        for (int i = 0; i <= 9; i++) {
            // Any s followed by a digit marks a series, for example breaking.bad.s02e05.mkv.
            if (fileName.indexOf("s" + i) >= 0) {
                SEASON = true;
                break;
            }
        }
        if (SEASON) {
            // شماره فصل
            for (String value : fileName.split("s")) {
                // The season comes from the first piece, after splitting on s, that starts with a
                // digit. For breaking.bad.s02e05.mkv that piece is 02e05.mkv, giving s02. A second
                // digit is added only when the next character is a digit.
                try {
                    int First = ISNUMBER(value.charAt(0));
                    if (First != -1) {
                        Seasone = "s" + First;
                        int Second = ISNUMBER(value.charAt(1));
                        if (Second == -1) {
                            break;
                        }
                        Seasone += Second;
                        break;
                    }
                } catch (Exception ignored) {
                }
            }
            // شماره قسمت
            for (String s : fileName.split("e")) {
                // The episode is found the same way on e: the pieces br, aking.bad.s02 and 05.mkv
                // yield e05.
                try {
                    int First = ISNUMBER(s.charAt(0));
                    if (First != -1) {
                        Efe = "e" + First;
                        int Second = ISNUMBER(s.charAt(1));
                        if (Second == -1) {
                            break;
                        }
                        Efe += Second;
                        break;
                    }
                } catch (Exception ignored) {
                }
            }
        }
        try {
            // مکان سیو شدن زیرنویس
            File[] files = new File(Process.PathSave(Sync.C) + "/ZeebInfo+/SubTitle").listFiles();
            // The SubTitle folder under Process.PathSave holds the downloaded subtitles; there is
            // nothing to match when it is absent or empty.
            if (files == null || files.length == 0) {
                return RET;
            }
            // مرتب سازی بر اساس زمان دانلود
            Arrays.sort(files, new Comparator<File>() {
                // Sorts oldest first. The difference is reduced to its sign, because casting a
                // long millisecond gap to int could flip it.
                public int compare(File f1, File f2) {
                    long k = f1.lastModified() - f2.lastModified();
                    if (k < 0) {
                        k = -1;
                    } else if (k == 0) {
                        k = 0;
                    } else {
                        k = 1;
                    }
                    return (int) k;
                }
            });
            // بررسی تمام فایل‌های زیرنویسی موجود در حافظه و پیدا کردن زیرنویس مرتبط
            for (int J = 0; J < files.length; J++) {
                try {
                    String NameF = files[J].getName();
                    String subtitleFilePath = Process.PathSave(Sync.C) + "/ZeebInfo+/SubTitle/" + NameF;
                    String GetData = ReadFile(subtitleFilePath);
                    // Files without any 00: time or --> arrow are recorded as not working, by name
                    // without .srt, but are still matched below. The list keeps growing across
                    // scans, so a name can repeat; the picker stops at its first hit.
                    if (GetData.indexOf("00:") < 0 || GetData.indexOf("-->") < 0) {
                        SubtitleNotWork.add(NameF.replace(".srt", ""));
                    }
                    // مقایسه نام فایل زیرنویس با نام فیلم
                    if (!SEASON) {
                        // Films match when the file name contains the first two tokens, such as
                        // the and matrix for The.Matrix.1999.mkv. A one-token video name throws
                        // for each file and matches nothing.
                        if ((EN.length > 2 && NameF.toLowerCase().indexOf(EN[0]) >= 0 && NameF.toLowerCase().indexOf(EN[1]) >= 0 && NameF.toLowerCase().indexOf(EN[2]) >= 0) || (NameF.toLowerCase().indexOf(EN[0]) >= 0 && NameF.toLowerCase().indexOf(EN[1]) >= 0)) {
                            RET.add(subtitleFilePath);
                        }
                    } else {
                        // Series match on the first token plus season and episode, such as
                        // breaking, s02 and e05.
                        if (NameF.toLowerCase().indexOf(EN[0]) >= 0 && NameF.toLowerCase().indexOf(Seasone) >= 0 && NameF.toLowerCase().indexOf(Efe) >= 0) {
                            RET.add(subtitleFilePath);
                        }
                    }
                } catch (Exception ignored) {

                }
            }
        } catch (Exception ignored) {

        }
        return RET;
    }

    // خواندن از فایل
    String ReadFile(String Path) {
        // Reads the file line by line, ending each line with \n. An I/O failure returns what was
        // read so far, which is empty when the file could not be opened.
        try {
            File inputFile = new File(Path);
            StringBuilder aBuffer = new StringBuilder();
            try {
                String aDataRow;
                BufferedReader inn = new BufferedReader(new FileReader(inputFile));
                while ((aDataRow = inn.readLine()) != null) {
                    aBuffer.append(aDataRow).append('\n');
                }
                inn.close();
            } catch (IOException ignored) {
            }
            return aBuffer.toString();
        } catch (Exception ignored) {
            return "";
        }
    }

    // بررسی صداها و زیرنویس های فیلم پس از آماده شدن پخش
    void StartPROCESS() {
        // آماده سازی برای ارسال زمان فیلم
        SendSeekBar(false);
        // Runs on every READY or BUFFERING change. First makes the automatic picker open, or the
        // single Persian dub be chosen, only once; a saved resume row suppresses the picker.
        try {
            // آیا رزومه فیلم وجود دارد
            boolean Reseme = getSeekBar(false);
            // دریافت لیست صداها
            List<ListAD.PlayerAudio> Audio = GetTrackSound();
            // دریافت لیست زیرنویس ها
            List<ListAD.PlayerAudio> SOUUBTITLE = GetSubtitleSound();
            // Splits the path on dots, so the last piece is the extension. mkv is shown, while
            // m3u8 has four characters and is left out.
            String[] g = PathFilm.replace(".", "@@@").split("@@@");
            try {
                String trackInfo = "تعداد صدا :" + (Audio == null ? 0 : Audio.size()) + "/ تعداد زیرنویس: " + (SOUUBTITLE == null ? 0 : SOUUBTITLE.size());
                String fileExtension = g[g.length - 1];
                if (fileExtension.length() <= 3) {
                    trackInfo += " / فرمت :" + fileExtension;
                }
                // The audio language is added only when there is exactly one audio group.
                if (Audio != null && Audio.size() == 1) {
                    trackInfo += " /زبان صوت: " + Audio.get(0).Type;
                }
                title2.setText(trackInfo);
            } catch (Exception ignored) {
            }
            // اگر لیست صدا ها کامل بود
            if (Audio != null) {
                // اگر حداقل 2 صدا داشت
                if (Audio.size() >= 2) {
                    // Two or more audio groups make the audio button visible; the Persian-dub
                    // rules below decide whether to ask or to pick.
                    BAudio.setVisibility(View.VISIBLE);
                    // بررسی اینکه دوبله فارسی دارد یا خیر
                    int persianAudioCount = 0;
                    // persianAudioCount counts Persian audio groups, and One keeps the index of the last one. One
                    // stays 0 when there is none, so no override is made.
                    int One = 0;
                    // Groups whose language is fa are counted. Languages en, fa, fa give a count
                    // of 2 and open the picker, while en, fa give One = 1 and select group 1
                    // directly.
                    for (int U = 0; U < Audio.size(); U++) {
                        if ("fa".equals(Audio.get(U).Type)) {
                            persianAudioCount++;
                            One = U;
                        }
                    }
                    // اگر بیشتر از یک دوبله فارسی داشت
                    if (persianAudioCount >= 2) {
                        // در صورتی که رزومه نباشد و اولین بار باشد
                        if (!Reseme) {
                            if (First) {
                                First = false;
                                // توقف پلیر
                                if (player != null) {
                                    // Playback pauses while the user chooses, and the picker's
                                    // cancel or click resumes it. With a remote attached, the list
                                    // goes there instead of to the screen.
                                    player.pause();
                                }
                                // بر اساس اینکه مانیتور وصل است یا خیر
                                SelectAudioSub(Audio, true, (Monitor == null || Monitor.isEmpty()));
                            }
                        }
                    } else {
                        // اگر دوبله فارسی فقط یکی باشد و 0 نباشد
                        if (One != 0 && First) {
                            // First is cleared whether the choice is made automatically or asked
                            // for, so neither happens again for this video.
                            First = false;
                            // انتخاب دوبله فارسی
                            SelectAudio(One, true);
                        }
                    }
                    // باید همیشه زیرنویس ها نمایان باشند
                    BSubtitle.setVisibility(View.VISIBLE);
                    // فعال سازی همه کنترل ها در مانیتور
                    if (hasMonitor() && !PathFilm.contains(".mp4") && !PathFilm.contains(".m3u8"))
                        Sync.Send("MyDeviceControllACK~" + Monitor + "~ActiveAll!@");
                } else {
                    // چک کردن ایرانی بودن ویدئو برای نمایش زیرنویس
                    if (PathFilm.indexOf("_iran") == -1) {
                        // The subtitle button is shown unless the path contains _iran; two or more
                        // subtitle groups on a non-live path show it regardless.
                        BSubtitle.setVisibility(View.VISIBLE);
                    }
                    if (SOUUBTITLE != null && SOUUBTITLE.size() >= 2) {
                        // اگر پخش زنده نباشد
                        if (!PathFilm.contains(".m3u8")) {
                            BSubtitle.setVisibility(View.VISIBLE);
                            // اگر رزومه نباشد و اولین بار باشد
                            if (!Reseme && First) {
                                // Same one-time automatic picker as for audio, suppressed when a
                                // resume row exists.
                                First = false;
                                // اگر پلیر وجود داشت
                                if (player != null) {
                                    // توقف آن
                                    player.pause();
                                }
                                // نمایان کردن لیست زیرنویس ها با چک کردن اینکه مانیتور وصل باشد یا خیر
                                SelectAudioSub(SOUUBTITLE, false, (!(Monitor != null && !Monitor.isEmpty())));
                            }
                        }
                    }
                    // فعال سازی همه کنترل ها در مانیتور
                    if (hasMonitor() && !PathFilm.contains(".mp4") && !PathFilm.contains(".m3u8"))
                        Sync.Send("MyDeviceControllACK~" + Monitor + "~ActiveAll!@");
                }
            }
        } catch (Exception ignored) {
        }
    }

    // ارسال زمان لحظه ای فیلم برای کنترل فیلم
    void SendSeekBar(boolean JudgePause) {
        // StartPROCESS and Controller pass false. With true, the early-return and live checks are
        // skipped and the loop is rebuilt.
        if (!JudgePause) {
            // اگر ارسال زمان فیلم قبلا فعال شده بود لزومی به راه اندازی مجدد نیست
            if (EnableSeek) {
                return;
            }
            // اگر لایو بود
            if (PathFilm.contains(".m3u8")) {
                // اگر مانیتور وصل بود
                if (hasMonitor())
                    Sync.Send("MyDeviceControllACK~" + Monitor + "~SEEK!@LIVE");
                // Live streams send a single LIVE marker instead of a position loop, and
                // EnableSeek stops repeats.
                EnableSeek = true;
                return;
            }
        }
        // اگر مانیتور وصل نبود
        if (!hasMonitor()) {
            // Without a remote the loop is stopped and EnableSeek cleared, so a later Monitor
            // command can start it again.
            EnableSeek = false;
            if (sendSeekRunnable != null) {
                mainHandler.removeCallbacks(sendSeekRunnable);
            }
            return;
        }
        // مدیریت کردن Handel ها و ایجاد Handel جدید
        if (sendSeekRunnable != null) {
            // An older loop is removed before the new one is posted.
            mainHandler.removeCallbacks(sendSeekRunnable);
        }
        sendSeekRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    final ExoPlayer current = player;
                    final TextView durationView = exo_duration;
                    if (current == null || durationView == null) {
                        return;
                    }
                    // The payload is the shown duration text, the position and the duration in ms,
                    // for example 01:30:00!@61000!@5400000. It is sent only when it differs from
                    // LastSend.
                    final String Send = durationView.getText() + "!@" + current.getCurrentPosition() + "!@" + current.getDuration();
                    // اگر حرکتی شده بود
                    if (!LastSend.equals(Send)) {
                        // ارسال زمان فیلم به مانیتور
                        Sync.Send("MyDeviceControllACK~" + Monitor + "~SEEK!@" + Send);
                        LastSend = Send;
                    }
                } catch (Exception ignored) {
                }
                // تا زمانی که مانیتور وصل است ارسال ادامه دارد
                if (hasMonitor()) {
                    // Reposting stops once Monitor is empty.
                    mainHandler.postDelayed(this, 1000);
                }
            }
        };
        mainHandler.postDelayed(sendSeekRunnable, 1000);
        EnableSeek = true;
    }

    // نمایش لیست انتخاب صدا یا زیرنویس
    void SelectAudioSub(List<ListAD.PlayerAudio> Track1, boolean FlagAudio, boolean Feach) {

        // The sync panel is closed whenever a picker opens.
        LinearLayout paneleditZir = findViewById(R.id.paneleditZir);
        paneleditZir.setVisibility(View.GONE);
        // لی اوت اصلی dialog
        View getCompoundView = getLayoutInflater().inflate(R.layout.selectmessage, null);

        // آیتم های لیست انتخاب
        List<ListAD.SelectItemPlayer> SelectItemPlayer = new ArrayList<>();
        // تعداد زیرنویس های دانلود شده
        int XSub = 0;
        // تعداد صداهای زبان لهجه/ دوبله فارسی و...
        int quantity = 0;
        // Each track group becomes one row in the original order, so a row's position equals its
        // group index and its ID.
        for (int f = 0; f < Track1.size(); f++) {
            ListAD.SelectItemPlayer SS = new ListAD.SelectItemPlayer();
            // Icons come from the server by language, such as en.png for audio and ens.png for
            // subtitles.
            SS.Image = Data.URLSERVER + "/TypeFilm/" + Track1.get(f).Type + ".png";
            SS.Name = Track1.get(f).Name;
            // The NULL placeholder from SearchZirNiviseFileExist becomes the disable row, with a
            // local hide icon.
            if ("NULL".equalsIgnoreCase(Track1.get(f).Type)) {
                SS.Name = "غیرفعال سازی زیرنویس";
                SS.Image = "hide";
            } else if ("FL".equalsIgnoreCase(Track1.get(f).Type)) {
                // Downloaded files are numbered in order and marked unsupported when their name is
                // in SubtitleNotWork; the second FL track reads downloaded subtitle 2 plus its
                // file name.
                XSub++;
                SS.Name = "زیرنویس دانلود شده " + (XSub) + "\n" + Track1.get(f).Name;
                for (int S = 0; S < SubtitleNotWork.size(); S++) {
                    if (SubtitleNotWork.get(S).equals(Track1.get(f).Name)) {
                        SS.Name += "\n(عدم پشتیبانی این زیرنویس)";
                        break;
                    }
                }
            } else if ("fa".equals(Track1.get(f).Type)) {
                // quantity numbers every row that is neither the placeholder nor a downloaded
                // file, so the Persian and original-language labels share one counter.
                quantity++;
                if (FlagAudio) {
                    SS.Name = "دوبله فارسی " + (quantity);
                } else {
                    SS.Name = "زیرنویس فارسی " + (quantity);
                    SS.Image = Data.URLSERVER + "/TypeFilm/" + Track1.get(f).Type + "s.png";
                }
            } else {
                quantity++;
                if (FlagAudio) {
                    // تشخیص زبان صوتی فیلم
                    if (Track1.get(f).Type.toUpperCase().contains("UND")) {
                        // An und language on the first of two or more audio groups is labeled as a
                        // Persian dub with the fa icon; an und anywhere else is labeled as
                        // unknown.
                        if (Track1.size() >= 2 && f == 0) {
                            SS.Name = "دوبله فارسی " + (quantity);
                            SS.Image = Data.URLSERVER + "/TypeFilm/fa.png";
                        } else {
                            SS.Name = "زبان نامشخص (فارسی / انگلیسی) ";
                        }
                    } else {
                        SS.Name = "زبان اصلی " + (Track1.get(f).Type.toUpperCase());
                    }
                } else {
                    SS.Name = "زیرنویس اصلی " + (Track1.get(f).Type.toUpperCase());
                    SS.Image = Data.URLSERVER + "/TypeFilm/" + Track1.get(f).Type + "s.png";
                }
            }
            // ID is the group index that SelectAudio receives. The highlight font marks the row
            // whose position equals the current ActiveAudio or ActiveSub.
            SS.ID = Track1.get(f).ID;
            if (FlagAudio) {
                if (f == ActiveAudio) {
                    SS.Font = "BHoma";
                }
            } else {
                if (f == ActiveSub) {
                    SS.Font = "BHoma";
                }
            }
            SelectItemPlayer.add(SS);
        }

        if (!FlagAudio) {
            // In subtitle mode, the sync row appears when the picker is shown on screen or when
            // the active subtitle is a downloaded file. The download row is added in every case.
            if (Feach || ENABLEEDIT()) {
                ListAD.SelectItemPlayer SE = new ListAD.SelectItemPlayer();
                SE.Image = "synctime";
                SE.Name = "هماهنگ کردن زیرنویس";
                SE.ID = 1005;
                SelectItemPlayer.add(SE);
            }
            ListAD.SelectItemPlayer SEE = new ListAD.SelectItemPlayer();
            SEE.Image = "downloadicon";
            SEE.Name = "جستجو و دانلود زیرنویس";
            SEE.ID = 1000;
            SelectItemPlayer.add(SEE);

            // The color row is added unless the download row is the only row, as with an empty
            // list sent to the remote when no downloaded subtitle is active.
            if (SelectItemPlayer.size() != 1) {
                ListAD.SelectItemPlayer subtitleColorItem = new ListAD.SelectItemPlayer();
                subtitleColorItem.Image = "setting";
                subtitleColorItem.Name = "تنظیم رنگ زیرنویس";
                subtitleColorItem.ID = 1001;
                SelectItemPlayer.add(subtitleColorItem);
            }

        }
        ListView selectMessage = getCompoundView.findViewById(R.id.selectMessage);
        selectMessage.setAdapter(new ShowItemSelectAlertForPlayer(getApplicationContext(), R.layout.rowyoutext2, SelectItemPlayer));
        selectMessage.setBackgroundColor(Color.parseColor("#404040"));

        AlertDialog.Builder alertDialog0 = new AlertDialog.Builder(this);
        alertDialog0.setView(getCompoundView);

        // Canceling the picker resumes playback, since opening it paused the player.
        alertDialog0.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (player != null) {
                    player.play();
                }
            }
        });
        // The dialog is stored in the field even when it is not shown, so play commands and state
        // changes can dismiss it.
        dialog = alertDialog0.create();
        if (FlagAudio) {
            dialog.setTitle("انتخاب صدا و دوبله فیلم");
        } else {
            dialog.setTitle("زیرنویس را انتخاب کنید");
        }
        // انتخاب آیتم
        selectMessage.setOnItemClickListener((adapterView, view, i, l) -> {
            // غیرفعال کردن زیرنویس
            if (SelectItemPlayer.get(i).ID == 1002) {
                // Row ID 1002 disables subtitles by turning the text renderer off, and ActiveSub
                // becomes -1.
                ActiveSub = -1;
                SelectAudio(-1, FlagAudio);
                if (player != null) {
                    player.play();
                }
                dialog.dismiss();
            } else if (SelectItemPlayer.get(i).ID == 1005) {
                dialog.dismiss();
                // Opens the timing panel. EditZirNevisPanel refuses and resumes playback unless
                // the active subtitle is a downloaded file.
                EditZirNevisPanel();
            } else if (SelectItemPlayer.get(i).ID == 1001) {
                dialog.dismiss();
                // The color picker opens with a fixed start color. The chosen color is applied at
                // once, playback resumes, and the value is stored under ColorSub for the next
                // opening.
                COL C = new COL(VideoPlay.this, -12285748, new COL.OnColorSelectedListener() {
                    @Override
                    public void colorSelected(Integer color) {
                        Typeface NewTypeface1 = Typeface.createFromAsset(getApplication().getAssets(), "Fonts/BHoma.ttf");
                        CaptionStyleCompat captionStyleCompat = new CaptionStyleCompat(color, Color.BLACK, 0, 0, Color.GREEN, NewTypeface1);
                        if (playerView.getSubtitleView() != null) {
                            playerView.getSubtitleView().setStyle(captionStyleCompat);
                            playerView.getSubtitleView().setApplyEmbeddedStyles(false);
                        }
                        // toHexString gives the ARGB value, so opaque white becomes #ffffffff,
                        // which parseColor accepts in onCreate.
                        final String colorHex = "#" + Integer.toHexString(color);

                        if (player != null) {
                            player.play();
                        }

                        Cursor v = DataBase.RunQueryWithResultMain("select * from TSettingApp where ID='ColorSub'");
                        if (v != null && v.getCount() != 0) {
                            DataBase.RunQueryMain("Update TSettingApp set VAL='" + colorHex + "' where ID='ColorSub'");
                        } else {
                            DataBase.RunQueryMain("Insert into TSettingApp values('ColorSub','" + colorHex + "')");
                        }
                        if (v != null) {
                            try {
                                v.close();
                            } catch (Exception ignored) {

                            }
                        }
                    }
                });

                C.setTitle("رنگ خود را انتخاب نمایید");
                C.show();
            } else if (SelectItemPlayer.get(i).ID == 1000) {
                String[] matesrearch = PathFilm.split("/");
                String clearstring = matesrearch[matesrearch.length - 1];
                clearstring = clearstring.replace(".", " ").replace(" ", " ");
                clearstring = clearstring.replace("_", " ");
                String searchTitle = "";
                String titleWithYear = "";
                // Quality tags and extensions are removed first. "The_Matrix_1999_720p.mkv" gives
                // a searchTitle of "The Matrix", and titleWithYear also keeps "1999".
                String[] words = (clearstring.replace("480p", "").replace("720p", "").replace("DUBLE", "").replace("Vidsite", "").replace(".", " ").replace("mp4", "").replace("mkv", "").split(" "));
                for (String s : words) {
                    if (s.indexOf("20") >= 0 || s.indexOf("19") >= 0) {
                        titleWithYear += s + " ";
                        break;
                    }
                    searchTitle += s + " ";
                    titleWithYear += s + " ";
                }
                searchTitle = searchTitle.trim();
                // Redirect.slector receives the search title and the full path joined by ```, plus
                // titleWithYear. SearchZirNevis records that a search was started from this
                // screen.
                Redirect.ActivityRun = VideoPlay.this;
                Redirect.slector("ShowRN", "SubTitleShow", searchTitle + "```" + PathFilm, titleWithYear, "", null, 0, 0);
                SearchZirNevis = true;
                dialog.dismiss();
            } else {
                // انتخاب صدا یا زیرنویس
                if (FlagAudio) {
                    // ActiveAudio stores the row position, which matches the group index because
                    // track rows come first and in order.
                    ActiveAudio = i;
                    // کنترل صدا
                    SelectAudio(SelectItemPlayer.get(i).ID, true);
                    if (player != null) {
                        player.play();
                    }
                    dialog.dismiss();
                } else {
                    // ActiveSub keeps the row position; SaveSeekBar stores it, and ENABLEEDIT uses
                    // it to find the file.
                    ActiveSub = i;
                    // کنترل زیرنویس و لیست زیرنویس های فایل
                    SelectAudio(SelectItemPlayer.get(i).ID, false);
                    if (player != null) {
                        player.play();
                    }
                    dialog.dismiss();
                }
            }
        });
        // The picker is shown on screen when Feach is true; otherwise its rows are serialized for
        // the remote.
        if (Feach) {
            dialog.show();
            TextView messageText = dialog.findViewById(android.R.id.message);
            TextView titleText = dialog.findViewById(R.id.alertTitle);
            Button button0 = dialog.findViewById(android.R.id.button1);
            Button button1 = dialog.findViewById(android.R.id.button2);
            Button button2 = dialog.findViewById(android.R.id.button3);
            if (messageText != null) {
                Typeface NewTypeface1 = Typeface.createFromAsset(messageText.getContext().getAssets(), "Fonts/BHoma.ttf");
                messageText.setTypeface(NewTypeface1);
                if (titleText != null)
                    titleText.setTypeface(NewTypeface1);
                if (button0 != null)
                    button0.setTypeface(NewTypeface1);
                if (button1 != null)
                    button1.setTypeface(NewTypeface1);
                if (button2 != null)
                    button2.setTypeface(NewTypeface1);
            }
        } else {
            // ارسال لیست به مانیتور
            String OkArray = "";
            // Each row is sent as ID##Font##Name##Image followed by !!!, and the whole list is
            // prefixed with the message type and the path.
            for (int i = 0; i < SelectItemPlayer.size(); i++) {
                OkArray += SelectItemPlayer.get(i).ID + "##" + SelectItemPlayer.get(i).Font + "##" + SelectItemPlayer.get(i).Name + "##" + SelectItemPlayer.get(i).Image + "!!!";
            }
            if (hasMonitor()) {
                if (FlagAudio) {
                    Sync.Send("MyDeviceControllACK~" + Monitor + "~SELAudio!@" + PathFilm + "!@" + OkArray);
                } else {
                    Sync.Send("MyDeviceControllACK~" + Monitor + "~SELsubtitle!@" + PathFilm + "!@" + OkArray);
                }
            }
        }
    }

    // انتخاب سرور
    void SelectServer() {
        // Offers three fixed servers and highlights the one whose name (cdn1, cdn2 or cdn3)
        // appears in PathFilm. The player is paused until a choice or a cancel.
        View getCompoundView = getLayoutInflater().inflate(R.layout.selectmessage, null);
        List<ListAD.SelectItemPlayer> servers = new ArrayList<ListAD.SelectItemPlayer>();
        if (player != null) {
            player.pause();
        }
        ListAD.SelectItemPlayer firstServer = new ListAD.SelectItemPlayer();
        firstServer.ID = 1;
        firstServer.Image = Data.URLSERVER + "/TypeFilm/server1.png";
        firstServer.Name = "سرور 1 (نیم بها)";
        if (PathFilm.toLowerCase().contains("cdn1")) {
            firstServer.Font = "BHoma";
        }
        servers.add(firstServer);

        ListAD.SelectItemPlayer secondServer = new ListAD.SelectItemPlayer();
        secondServer.ID = 2;
        secondServer.Image = Data.URLSERVER + "/TypeFilm/server1.png";
        secondServer.Name = "سرور 2 (نیم بها)";
        if (PathFilm.toLowerCase().contains("cdn2")) {
            secondServer.Font = "BHoma";
        }
        servers.add(secondServer);

        ListAD.SelectItemPlayer thirdServer = new ListAD.SelectItemPlayer();
        thirdServer.ID = 3;
        thirdServer.Image = Data.URLSERVER + "/TypeFilm/server1.png";
        thirdServer.Name = "سرور 3 (آلمان)";
        if (PathFilm.toLowerCase().contains("cdn3")) {
            thirdServer.Font = "BHoma";
        }
        servers.add(thirdServer);

        ListView selectMessage = getCompoundView.findViewById(R.id.selectMessage);
        selectMessage.setAdapter(new ShowItemSelectAlertForPlayer(getApplicationContext(), R.layout.rowyoutext2, servers));
        selectMessage.setBackgroundColor(Color.parseColor("#404040"));

        AlertDialog.Builder alertDialog0 = new AlertDialog.Builder(this);
        alertDialog0.setView(getCompoundView);
        alertDialog0.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (player != null) {
                    player.play();
                }
            }
        });

        // A local dialog shadows the field, so play commands and state changes do not dismiss this
        // one.
        AlertDialog dialog = alertDialog0.create();
        dialog.setTitle("سرور پخش را انتخاب کنید");
        selectMessage.setOnItemClickListener((adapterView, view, i, l) -> {
            try {
                // The chosen server's host replaces everything up to the shared domain marker and
                // keeps the rest of the path. A path without the marker throws, is caught, and
                // stays as it was.
                if (i == 0) {
                    PathFilm = "http://cdn1.media.example" + PathFilm.split("media.example")[1];
                } else if (i == 1) {
                    PathFilm = "http://cdn2.media.example" + PathFilm.split("media.example")[1];
                } else if (i == 2) {
                    PathFilm = "http://cdn3.media.example" + PathFilm.split("media.example")[1];
                }
            } catch (Exception ignored) {
            }

            dialog.dismiss();
            // Saves the resume row and reads the position before swapping the media item, then
            // seeks back so playback continues from the same point on the new server.
            SaveSeekBar();
            long currentPosition = safeCurrentPosition();
            MediaItem mediaItem = new MediaItem.Builder().setUri(PathFilm).setSubtitles(subtitlelist).build();
            if (player != null) {
                player.setMediaItem(mediaItem);
                player.prepare();
                player.seekTo(currentPosition);
                player.play();
            }
        });

        dialog.show();
        TextView messageText = dialog.findViewById(android.R.id.message);
        TextView titleText = dialog.findViewById(R.id.alertTitle);
        Button button0 = dialog.findViewById(android.R.id.button1);
        Button button1 = dialog.findViewById(android.R.id.button2);
        Button button2 = dialog.findViewById(android.R.id.button3);
        if (messageText != null) {
            Typeface NewTypeface1 = Typeface.createFromAsset(messageText.getContext().getAssets(), "Fonts/BHoma.ttf");
            messageText.setTypeface(NewTypeface1);
            if (titleText != null)
                titleText.setTypeface(NewTypeface1);
            if (button0 != null)
                button0.setTypeface(NewTypeface1);
            if (button1 != null)
                button1.setTypeface(NewTypeface1);
            if (button2 != null)
                button2.setTypeface(NewTypeface1);
        }
    }

    // انتخاب تراک صدا یا زیرنویس
    void SelectAudio(int id, boolean Audio) {
        // Applies a track choice through the selector. id is a group index for audio or subtitles;
        // -1 with Audio false turns subtitles off.
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo == null) {
            return;
        }
        int Pos = -1;
        // The renderer loop does not stop early, so the last audio or text renderer that has track
        // groups is used.
        for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
            if (mappedTrackInfo.getTrackGroups(i).length == 0) {
                continue;
            }
            int trackType = player.getRendererType(i);
            if (trackType == C.TRACK_TYPE_AUDIO) {
                if (Audio) {
                    Pos = i;
                }
            } else if (trackType == C.TRACK_TYPE_TEXT) {
                if (!Audio) {
                    Pos = i;
                }
            }
        }
        if (Pos == -1) {
            return;
        }
        // Parameters are built on the current ones, so an earlier audio override survives a
        // subtitle change.
        DefaultTrackSelector.Parameters.Builder parametersBuilder = trackSelector.buildUponParameters();
        if (!Audio) {
            if (id == -1) {
                parametersBuilder.setRendererDisabled(Pos, true);
                trackSelector.setParameters(parametersBuilder.build());
                return;
            }
        }
        // Re-enables the renderer in case an earlier -1 disabled it.
        parametersBuilder.setRendererDisabled(Pos, false);
        // اگر ایدی از تعداد زیرنویس ها بیشتر باشد
        if (!Audio) {
            List<ListAD.PlayerAudio> SOUUBTITLE = GetSubtitleSound();
            if (SOUUBTITLE != null) {
                // An id past the last subtitle group shows a toast and returns before any
                // parameter is set.
                if (id >= SOUUBTITLE.size()) {
                    // خروجی خطا
                    ToastC.ToastShow("زیرنویس پیدا نشد !");
                    return;
                }
            }
        }

        // Forces the first track of group id on that renderer; id 2 picks track 0 of the third
        // group.
        DefaultTrackSelector.SelectionOverride selectionOverride = new DefaultTrackSelector.SelectionOverride(id, 0);
        parametersBuilder.setSelectionOverride(Pos, mappedTrackInfo.getTrackGroups(Pos), selectionOverride);

        trackSelector.setParameters(parametersBuilder.build());
    }

    // دریافت لیست صداهای فیلم
    public List<ListAD.PlayerAudio> GetTrackSound() {
        try {
            // Null until the player has mapped tracks, so callers treat null as not ready.
            MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
            if (mappedTrackInfo == null) {
                return null;
            }
            int Pos = -1;
            // The first audio renderer with at least one group is used.
            for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
                if (mappedTrackInfo.getTrackGroups(i).length == 0) {
                    continue;
                }
                int trackType = player.getRendererType(i);
                if (trackType == C.TRACK_TYPE_AUDIO) {
                    Pos = i;
                    break;
                }
            }
            if (Pos == -1) {
                return null;
            }
            List<ListAD.PlayerAudio> ret = new ArrayList<>();
            // One entry per group, described by its first format; ID is the group index.
            for (int S = 0; S < mappedTrackInfo.getTrackGroups(Pos).length; S++) {
                ListAD.PlayerAudio AA = new ListAD.PlayerAudio();
                AA.ID = S;
                AA.Name = mappedTrackInfo.getTrackGroups(Pos).get(S).getFormat(0).label;
                String TT = mappedTrackInfo.getTrackGroups(Pos).get(S).getFormat(0).language;
                // A missing language becomes und, which SelectAudioSub labels by position; EN
                // becomes en.
                AA.Type = (TT == null ? "und" : TT.toLowerCase());
                ret.add(AA);
            }
            return ret;
        } catch (Exception ignored) {
            return null;
        }
    }

    // دریافت لیست زیرنویس های فیلم
    public List<ListAD.PlayerAudio> GetSubtitleSound() {
        try {
            // Same as GetTrackSound, for the first text renderer. Side-loaded entries report their
            // languages NULL and FL in lowercase.
            MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
            if (mappedTrackInfo == null) {
                return null;
            }
            int Pos = -1;
            for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
                if (mappedTrackInfo.getTrackGroups(i).length == 0) {
                    continue;
                }
                int trackType = player.getRendererType(i);
                if (trackType == C.TRACK_TYPE_TEXT) {
                    Pos = i;
                    break;
                }
            }
            if (Pos == -1) {
                return null;
            }
            List<ListAD.PlayerAudio> ret = new ArrayList<>();
            for (int S = 0; S < mappedTrackInfo.getTrackGroups(Pos).length; S++) {
                ListAD.PlayerAudio AA = new ListAD.PlayerAudio();
                AA.ID = S;
                AA.Name = mappedTrackInfo.getTrackGroups(Pos).get(S).getFormat(0).label;
                String TT = mappedTrackInfo.getTrackGroups(Pos).get(S).getFormat(0).language;
                AA.Type = (TT == null ? "und" : TT.toLowerCase());
                ret.add(AA);
            }
            return ret;
        } catch (Exception ignored) {
            return null;
        }
    }

    @Override
    public void finish() {
        // AC is cleared before the framework finishes the screen, so remote commands stop acting
        // on it at once.
        AC = null;
        super.finish();
    }

    // وقتی این صفحه بسته می شود در صورت اتصال مانیتور به آن اطلاع داده می شود
    @Override
    protected void onDestroy() {
        AC = null;
        // Saved before the player is released, since the position is read from it.
        SaveSeekBar();
        // The remote is told no film is open unless Resumeing is set.
        if (!Resumeing) {
            if (hasMonitor())
                Sync.Send("MyDeviceControllACK~" + Monitor + "~NoFilm!@");
        }
        try {
            // Every pending runnable is dropped before release, so no poll, hider or retry runs
            // against a released player.
            mainHandler.removeCallbacksAndMessages(null);
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            for (int J = 0; J < HAND.size(); J++) {
                try {
                    HAND.get(J).removeCallbacksAndMessages(null);
                } catch (Exception ignored) {
                }
            }
        } catch (Exception ignored) {
        }
        // جدا کردن پلیر از نمایشگر
        try {
            if (playerView != null) {
                // The view is detached and the listener removed before stop and release, so no
                // state callback reaches this screen during teardown.
                playerView.setPlayer(null);
            }
        } catch (Exception ignored) {
        }
        // حذف listener
        try {
            if (player != null && EV != null) {
                player.removeListener(EV);
            }
        } catch (Exception ignored) {
        }
        // بستن ویدئو
        try {
            // player is set to null after release; the null checks elsewhere rely on that.
            if (player != null) {
                player.stop();
                player.release();
                player = null;
            }
        } catch (Exception ignored) {
        }

        // RESTART.FILM runs once the player is gone, and MainFirst.RemRam receives this screen
        // after super.onDestroy.
        RESTART.FILM();

        super.onDestroy();
        MainFirst.RemRam(VideoPlay.this);
    }

    // کلیدهای ریموت
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Media and remote keys map to play, pause, the track pickers, resize and ten-second
        // seeks. Handled keys return true, so default handling does not act on them too.
        if (keyCode == 126) { // Play
            if (player != null) {
                player.play();
            }
            try {
                // Play also closes any open picker, since opening a picker pauses playback.
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            } catch (Exception ignored) {
            }
            return true;
        } else if (keyCode == 127 || keyCode == 86) {  // Pause / Stop
            if (player != null) {
                player.pause();
            }
            return true;
        } else if (keyCode == 82 || keyCode == 192 || keyCode == 204 || keyCode == 222 || keyCode == 184) { // پنل انتخاب صدا
            try {
                List<ListAD.PlayerAudio> Track1 = GetTrackSound();
                if (Track1 != null) {
                    if (player != null) {
                        player.pause();
                    }
                    SelectAudioSub(Track1, true, true);
                } else {
                    ToastC.ToastShow(getApplicationContext(), "لطفا منتظر باشید");
                }
            } catch (Exception ignored) {
            }
            return true;
        } else if (keyCode == 156 || keyCode == 393 || keyCode == 186) { // پنل انتخاب زیرنویس
            try {
                // Subtitle keys behave like the subtitle button: the empty-list picker opens only
                // while playing.
                List<ListAD.PlayerAudio> Track1 = GetSubtitleSound();
                if (Track1 != null) {
                    if (player != null) {
                        player.pause();
                    }
                    SelectAudioSub(Track1, false, true);
                } else {
                    if (player != null && player.isPlaying()) {
                        List<ListAD.PlayerAudio> PW = new ArrayList<ListAD.PlayerAudio>();
                        SelectAudioSub(PW, false, true);
                    } else {
                        ToastC.ToastShow(getApplicationContext(), "لطفا منتظر باشید");
                    }
                }
            } catch (Exception ignored) {
            }
            return true;
        } else if (keyCode == 255 || keyCode == 168 || keyCode == 169 || keyCode == 185) { // تغییر اندازه تصویر
            ChanageScreanSc();
            // Resize keys also pass on to default handling.
            return super.onKeyDown(keyCode, event);
        } else if (keyCode == 85) { // Play / Pause
            if (player != null) {
                if (player.isPlaying()) {
                    player.pause();
                } else {
                    player.play();
                    try {
                        if (dialog != null) {
                            dialog.dismiss();
                            dialog = null;
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
            return true;
        } else if (keyCode == 22 || keyCode == 274 || keyCode == 87) { // Locate X+ 10S
            if (player != null) {
                // Forward seek adds 10,000 ms. Back seek subtracts it and clamps at 0, so 4,000
                // goes to 0.
                player.seekTo(player.getCurrentPosition() + 10000);
            }
            return true;
        } else if (keyCode == 21 || keyCode == 275 || keyCode == 88) { // Locate X- 10S
            if (player != null) {
                long DDD = player.getCurrentPosition() - 10000;
                if (DDD < 0) {
                    DDD = 0;
                }
                player.seekTo(DDD);
            }
            return true;
        } else if (keyCode == 183) { // NEXT
            // The next key clicks the skip button, which acts only after SettingCheck has given it
            // a listener, and then falls through to default handling.
            if (NEXT != null) {
                NEXT.callOnClick();
            }
        } else {
            // با فشار دادن هر دکمه دیگر نوار کنترل نمایش داده می شود
            if (playerView != null) {
                // Any other key brings up the controller before default handling.
                playerView.showController();
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    // شناسه مانیتور متصل
    public static String Monitor = "";

    public static void Controller(String Data) {
        if (AC == null) {
            return;
        }
        if (Data == null || Data.isEmpty()) {
            return;
        }
        String[] DataType = Data.split("!@");
        // بررسی متن کنترل فیلم
        switch (DataType[0]) {
            // آماده شدن مانیتور
            case "Monitor": {
                // اگر مانیتور جدید متصل شد
                if (DataType.length > 1 && !(DataType[1].equals(Monitor))) {
                    // A new remote id is stored and announced; a resume question still on screen
                    // is sent to it as well.
                    Monitor = DataType[1];
                    ToastC.ToastShow(AC, "کنترل هوشمند ویدسایت متصل شد");
                    // در صورتی که پیام ادامه فیلم نمایش داده شده باشد
                    if (AC.ShowMessageResumeFilm) {
                        Sync.Send("MyDeviceControllACK~" + Monitor + "~QRESUME!@" + AC.GetNameFilm());
                    }
                }
                if (AC == null) {
                    Sync.Send("MyDeviceControllACK~" + Monitor + "~NoFilm!@");
                } else {
                    // Starts the seek reporter for the new remote, and enables all controls for
                    // paths that are neither .mp4 nor .m3u8.
                    AC.SendSeekBar(false);
                    if (!(AC.PathFilm.contains(".mp4") || AC.PathFilm.contains(".m3u8"))) {
                        Sync.Send("MyDeviceControllACK~" + Monitor + "~ActiveAll!@");
                    }
                }
                break;
            }
            case "pause": {
                // pause toggles: it pauses while playing, and otherwise plays and closes any open
                // picker.
                if (AC.playerView != null) {
                    AC.playerView.showController();
                }
                // اگر پلیر وجود داشت
                if (AC.player != null) {
                    // اگر در حال پخش نباشد دوباره پخش
                    if (AC.player.isPlaying()) {
                        AC.player.pause();
                    } else {
                        AC.player.play();
                        try {
                            if (AC.dialog != null) {
                                AC.dialog.dismiss();
                                AC.dialog = null;
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }
                break;
            }
            case "SEEK": {
                // نمایش پنل مربوط به متن بالا و ابزار
                if (AC.playerView != null) {
                    AC.playerView.showController();
                }
                if (AC.player != null) {
                    if (DataType.length > 1) {
                        // The argument is an absolute position in ms.
                        AC.player.seekTo(Long.parseLong(DataType[1]));
                    }
                }
                break;
            }
            case "Mute": {
                // Mute toggles. The current level is kept in lastVol before muting. Unmuting
                // restores it, or asks for 40 when it was 0, which setVolum clamps (to 15 on a
                // 15-step stream).
                if (AC.getVolum() == 0) {
                    AC.setVolum(AC.lastVol);
                    if (AC.lastVol == 0) {
                        AC.setVolum(40);
                    }
                } else {
                    AC.lastVol = AC.getVolum();
                    AC.setVolum(0);
                }
                break;
            }
            // زیرنویس
            case "subtitle": {
                // Lists go back to the remote (Feach false), and only while playing, since tracks
                // are unknown before that.
                if (AC.player != null && AC.player.isPlaying()) {
                    List<ListAD.PlayerAudio> Track1 = AC.GetSubtitleSound();
                    if (Track1 == null) {
                        Track1 = new ArrayList<ListAD.PlayerAudio>();
                    }
                    AC.SelectAudioSub(Track1, false, false);
                } else {
                    Sync.Send("MyDeviceControllACK~" + Monitor + "~Toast!@در حال بارگذاری فیلم \nپس از بارگذاری مجدد درخواست لیست زیرنویس را نمایید");
                }
                break;
            }
            // صدا
            case "Audio": {
                if (AC.player != null && AC.player.isPlaying()) {
                    List<ListAD.PlayerAudio> Track1 = AC.GetTrackSound();
                    if (Track1 != null) {
                        AC.SelectAudioSub(Track1, true, false);
                    } else {
                        // A null audio list is reported to the remote as a single-audio film.
                        Sync.Send("MyDeviceControllACK~" + Monitor + "~Toast!@تک صدا !امکان انتخاب صدای دیگر وجود ندارد");
                    }
                } else {
                    Sync.Send("MyDeviceControllACK~" + Monitor + "~Toast!@در حال بارگذاری فیلم \nپس از بارگذاری مجدد درخواست لیست صداها را نمایید");
                }
                break;
            }
            case "back": {
                // نمایش پنل مربوط به متن بالا و ابزار
                if (AC.playerView != null) {
                    AC.playerView.showController();
                }
                if (AC.player != null) {
                    long DDD = AC.player.getCurrentPosition() - 10000;
                    if (DDD < 0) {
                        DDD = 0;
                    }
                    AC.player.seekTo(DDD);
                }
                break;
            }
            case "next": {
                // جلو بردن 10 ثانیه
                if (AC.playerView != null) {
                    AC.playerView.showController();
                }
                if (AC.player != null) {
                    AC.player.seekTo(AC.player.getCurrentPosition() + 10000);
                }
                break;
            }
            case "Exit": {
                AC.finish();
                break;
            }
            case "brightnessup": {
                // Brightness and volume commands step by 0.1 and by one level, like the drag
                // gestures.
                AC.setBright(AC.getBright() + 0.1f);
                break;
            }
            case "brightnessdown": {
                AC.setBright(AC.getBright() - 0.1f);
                break;
            }
            case "volumeup": {
                AC.setVolum(AC.getVolum() + 1);
                break;
            }
            case "volumedown": {
                AC.setVolum(AC.getVolum() - 1);
                break;
            }
            case "SubSelect": {
                if (DataType.length > 2) {
                    // SubSelect!@row!@groupId: the row becomes ActiveSub and the group is
                    // selected; playback then resumes if it was paused.
                    AC.ActiveSub = Integer.parseInt(DataType[1]);
                    AC.SelectAudio(Integer.parseInt(DataType[2]), false);
                }
                if (AC.player != null && (!AC.player.isPlaying())) {
                    AC.player.play();
                }
                break;
            }
            case "AudioSelect": {
                // AudioSelect pauses, applies the row and group as SubSelect does, closes any
                // picker, and plays again.
                if (AC.player != null) {
                    AC.player.pause();
                }
                if (DataType.length > 2) {
                    AC.ActiveAudio = Integer.parseInt(DataType[1]);
                    AC.SelectAudio(Integer.parseInt(DataType[2]), true);
                }
                try {
                    if (AC.dialog != null) {
                        AC.dialog.dismiss();
                        AC.dialog = null;
                    }
                } catch (Exception ignored) {
                }
                if (AC.player != null && (!AC.player.isPlaying())) {
                    AC.player.play();
                }
                break;
            }
            case "resize": {
                AC.ChanageScreanSc();
                break;
            }
            case "ColorSubtitle": {
                try {
                    Typeface NewTypeface1 = Typeface.createFromAsset(AC.getAssets(), "Fonts/BHoma.ttf");
                    // The color arrives as a decimal int (-1 for opaque white). It is applied like
                    // the picker's choice and stored under ColorSub.
                    int color = Integer.parseInt(DataType[1]);
                    CaptionStyleCompat captionStyleCompat = new CaptionStyleCompat(color, Color.BLACK, 0, 0, Color.GREEN, NewTypeface1);
                    if (AC.playerView.getSubtitleView() != null) {
                        AC.playerView.getSubtitleView().setStyle(captionStyleCompat);
                        AC.playerView.getSubtitleView().setApplyEmbeddedStyles(false);
                    }
                    final String colorHex = "#" + Integer.toHexString(color);
                    if (AC.player != null) {
                        AC.player.play();
                    }
                    try {
                        if (AC.dialog != null) {
                            AC.dialog.dismiss();
                            AC.dialog = null;
                        }
                    } catch (Exception ignored) {
                    }
                    Cursor v = DataBase.RunQueryWithResultMain("select * from TSettingApp where ID='ColorSub'");
                    if (v != null && v.getCount() != 0) {
                        DataBase.RunQueryMain("Update TSettingApp set VAL='" + colorHex + "' where ID='ColorSub'");
                    } else {
                        DataBase.RunQueryMain("Insert into TSettingApp values('ColorSub','" + colorHex + "')");
                    }
                    if (v != null) {
                        v.close();
                    }
                } catch (Exception ignored) {
                }
                break;
            }
            case "DownloadSubtitle": {
                ToastC.ToastShow(AC, "در حال دانلود زیرنویس ارسال شده ...");
                if (DataType.length > 1) {
                    // DownloadSubtitle!@url#@!value: the saved name is the last URL piece, cut to
                    // 60 characters plus .srt when longer. Both pieces and the name go to
                    // FRAGShowDownload.RequestDownload.
                    String[] AD = DataType[1].split("#@!");
                    if (AD.length > 1) {
                        String IL = AD[0];
                        String[] urlm = IL.split("/");
                        String NameT = urlm[urlm.length - 1];
                        if (NameT.length() > 60) {
                            NameT = NameT.substring(0, 60) + ".srt";
                        }
                        FRAGShowDownload.RequestDownload(AD[1], AD[0], NameT);
                    }
                }
                break;
            }
            case "SubtitleEdit": {
                // SubtitleEdit!@ms shifts the active downloaded subtitle by that many ms at once,
                // without the panel's two-second wait or its running total.
                if (DataType.length > 1) {
                    AC.STARTEditTHREAD(Integer.parseInt(DataType[1]));
                }
                break;
            }
            case "Fistload": {
                // Fistload answers the resume question with start-from-the-beginning. It hides the
                // dialog, prepares, reapplies the saved tracks from position~audio~sub, and
                // deletes the row.
                if (AC.choiceDialog != null) {
                    AC.choiceDialog.hide();
                }
                AC.ShowMessageResumeFilm = false;

                Cursor v = DataBase.RunQueryWithResultMain("select * from TSettingApp where ID='" + AC.Name.replace("'", "''") + "'");
                if (AC.player != null) {
                    AC.player.prepare();
                }
                if (v != null && v.getCount() != 0) {
                    v.moveToFirst();
                    AC.ActiveAudio = Integer.parseInt(v.getString(1).split("~")[1]);
                    AC.ActiveSub = Integer.parseInt(v.getString(1).split("~")[2]);
                    if (AC.ActiveAudio != 0) {
                        AC.SelectAudio(AC.ActiveAudio, true);
                    }
                    if (AC.ActiveSub != 0) {
                        AC.SelectAudio(AC.ActiveSub, false);
                    }
                    DataBase.RunQueryMain("delete from TSettingApp where ID='" + AC.Name.replace("'", "''") + "'");
                }
                if (v != null) {
                    try {
                        v.close();
                    } catch (Exception ignored) {

                    }
                }
                break;
            }
            case "Resume": {
                // Resume answers the same question with continue: prepare, then seek and reapply
                // tracks through ResumeFilm.
                if (AC.playerView != null) {
                    AC.playerView.showController();
                }
                AC.ShowMessageResumeFilm = false;
                if (AC.choiceDialog != null) {
                    AC.choiceDialog.hide();
                }
                if (AC.player != null) {
                    // پخش دوباره ویدئو
                    AC.player.prepare();
                    AC.ResumeFilm(AC.Name, true);
                }
                break;
            }
            case "NEXT": {
                if (AC.NEXT != null) {
                    // Clicks the skip button exactly as the next key does.
                    AC.NEXT.callOnClick();
                }
                break;
            }
            case "DisMonitor": {
                // Clearing Monitor stops the seek reporter at its next tick and turns off the
                // Sync.Send calls guarded by hasMonitor.
                Monitor = "";
                ToastC.ToastShow(AC, "کنترل هوشمند ویدسایت قطع شد");
                break;
            }
        }
    }

    // در صورتی که بعد از تمام کردن زیرنویس ها باز زیرنویس تکمیلی دانلود شده باشد
    public void ZIRNEVICEAfterDownload() {
        // There is nothing to compare before onCreate has built the first list.
        if (subtitlelist == null) {
            return;
        }
        // The old list is copied, because SearchZirNiviseFileExist replaces the field.
        List<MediaItem.Subtitle> sd = new ArrayList<MediaItem.Subtitle>();
        sd.addAll(subtitlelist);
        SearchZirNiviseFileExist();
        // Compared with List.equals; any change in the found files reloads the player.
        if (!sd.equals(subtitlelist)) {
            ToastC.ToastShow(getApplication(), "زیرنویس جدید دانلود شده متصل شد");
            // انجام بررسی‌های لازم برای تغییر در زیرنویس با دانلود زیرنویس دوباره
            long currentPosition = safeCurrentPosition();
            List<ListAD.PlayerAudio> Track2 = GetSubtitleSound();
            // آخرین زیرنویس
            if (Track2 != null) {
                // The group count is read before the reload. With 3 groups the new selection is
                // index 3, the slot a newest file takes, since files are listed oldest first.
                ActiveSub = Track2.size();
            }
            // مشخصه ای که باید به پلیر داده شود
            MediaItem mediaItem = new MediaItem.Builder().setUri(PathFilm).setSubtitles(subtitlelist).build();
            // در صورتی که وجود داشت پلیر
            if (player != null) {
                // The reload keeps the position: same URI, new subtitle list, prepare, then seek
                // back.
                player.setMediaItem(mediaItem);
                player.prepare();
                player.seekTo(currentPosition);
                SelectAudio(ActiveSub, false);
            }
        }
    }

    // جابجا کردن زمان های فایل زیرنویس
    public void EditSubtitle(String SubtitlePath, int Splite) {
        // Runs on the worker thread started by STARTEditTHREAD. RunEditSubtitle stays raised for
        // the whole rewrite, so StartCheckZir waits.
        RunEditSubtitle = true;

        int NN = 0;
        File inputSubtitles = new File(SubtitlePath);
        BufferedReader brReadFile = null;
        StringBuilder fCurrentLine = new StringBuilder();
        try {
            brReadFile = new BufferedReader(new FileReader(inputSubtitles));
            String StartTime;
            // A progress update is posted to the main thread for each line; the bar's maximum is
            // set only at the end.
            while ((StartTime = brReadFile.readLine()) != null) {
                NN++;
                final int currentLine = NN;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progresszirnevis != null) {
                            progresszirnevis.setProgress(currentLine);
                        }
                    }
                });
                // Only lines containing a --> arrow have both times shifted; 00:01:02,500 -->
                // 00:01:04,000 with -500 becomes 00:01:02,000 --> 00:01:03,500. Other lines are
                // copied as they are.
                String[] inputSplit = StartTime.split(" --> ");
                if (inputSplit.length >= 2) {
                    String AllName = TimeEdit(inputSplit[0], Splite);
                    fCurrentLine.append(AllName).append(" --> ").append(TimeEdit(inputSplit[1], Splite)).append("\n");
                } else {
                    fCurrentLine.append(StartTime).append("\n");
                }
            }
            brReadFile.close();
        } catch (IOException ignored) {

        }

        // ذخیره سازی فایل
        try {
            // The whole text is written back over the same path.
            File outputFile = new File(SubtitlePath);
            FileOutputStream fOut = null;
            try {
                fOut = new FileOutputStream(outputFile);
            } catch (FileNotFoundException ex) {
                throw new RuntimeException(ex);
            }
            OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
            try {
                myOutWriter.write(fCurrentLine.toString());
                myOutWriter.flush();
                myOutWriter.close();
                fOut.close();
            } catch (IOException ex) {
                throw new RuntimeException(ex);
            }
        } catch (Exception ignored) {
        }
        // The bar ends full, with max and progress both equal to the line count.
        final int NNN = NN;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progresszirnevis != null) {
                    progresszirnevis.setMax(NNN);
                    progresszirnevis.setProgress(NNN);
                }
            }
        });
        RunEditSubtitle = false;
    }

    /**
     * Shifts one SRT timestamp by Mil ms; 00:00:59,800 plus 500 gives 00:01:00,300. Text that does
     * not parse is returned unchanged.
     */
    public String TimeEdit(String Time, int Mil) {
        try {
            mFromTime = mSdf.parse(Time);
            cal.setTime(mFromTime);
            // Calendar carries the milliseconds over into seconds and minutes.
            cal.add(Calendar.MILLISECOND, Mil);
            Time = mSdf.format(cal.getTime());
        } catch (ParseException e) {

        }
        return Time;
    }

    /**
     * True when the active subtitle is a downloaded file: its label, the file name without .srt,
     * must occur in one of the stored paths. An embedded track with no label makes contains throw,
     * and the catch returns false.
     */
    boolean ENABLEEDIT() {
        try {
            // گرفتن لیست زیرنویس
            List<ListAD.PlayerAudio> SOUUBTITLE = GetSubtitleSound();
            if (SOUUBTITLE != null && (!SOUUBTITLE.isEmpty())) {
                if (ActiveSub >= 0 && ActiveSub < SOUUBTITLE.size()) {
                    String Name = SOUUBTITLE.get(ActiveSub).Name;
                    String PathSubtitle = "";
                    for (int i = 0; i < SubtitlePath.size(); i++) {
                        if (SubtitlePath.get(i).contains(Name)) {
                            // آدرس فایل زیرنویس
                            PathSubtitle = SubtitlePath.get(i);
                            break;
                        }
                    }
                    return (!PathSubtitle.equals(""));
                }
            }
        } catch (Exception ignored) {

        }
        return false;
    }

    // پانل ویرایش زیرنویس
    void EditZirNevisPanel() {
        // Editing needs a file to rewrite, so embedded subtitles are refused with a message and
        // playback resumes.
        if (!ENABLEEDIT()) {
            if (player != null) {
                player.play();
            }
            ToastC.ToastShow("هماهنگ سازی زیرنویس فقط برای زیرنویس های دانلود شده امکان پذیر است !\nابتدا زیرنویس را دانلود و سپس انتخاب نمایید");
            return;
        }
        // نمایش پنل زیرنویس
        LinearLayout paneleditZir = findViewById(R.id.paneleditZir);
        paneleditZir.setVisibility(View.VISIBLE);
        // بستن پنل ویرایش زیرنویس
        ImageButton ClosepaneleditZir = findViewById(R.id.ClosepaneleditZir);
        // Closing only hides the panel; an adjustment already scheduled still runs.
        ClosepaneleditZir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                paneleditZir.setVisibility(View.GONE);
            }
        });

        TextView panelZirtext1 = findViewById(R.id.panelZirtext1);
        TextView HelpZir1 = findViewById(R.id.HelpZir1);
        TextView HelpZir2 = findViewById(R.id.HelpZir2);
        panelZirtexttime = findViewById(R.id.panelZirtexttime);
        Button mins = findViewById(R.id.mins);
        Button plas = findViewById(R.id.plas);
        progresszirnevis = findViewById(R.id.progressZir);
        // Both counters reset each time the panel opens, so its readout starts at 0 s.
        TimeZir = 0;
        ShowTimeZir = 0;
        panelZirtexttime.setText("0 s");
        Typeface NewTypeface1 = Typeface.createFromAsset(getApplicationContext().getAssets(), "Fonts/BHoma.ttf");
        panelZirtext1.setTypeface(NewTypeface1);
        panelZirtexttime.setTypeface(NewTypeface1);
        mins.setTypeface(NewTypeface1);
        plas.setTypeface(NewTypeface1);
        HelpZir2.setTypeface(NewTypeface1);
        HelpZir1.setTypeface(NewTypeface1);

        // Each press moves the pending offset by 500 ms and starts a new wait in StartCheckZir.
        mins.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View View) {
                TimeZir -= 500;
                StartCheckZir();
            }
        });
        plas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View View) {
                TimeZir += 500;
                StartCheckZir();
            }
        });
    }

    // مدیریت ثانیه ها
    void StartCheckZir() {
        // Playback pauses on each press.
        if (player != null && player.isPlaying()) {
            player.pause();
        }
        // Shows the applied plus the pending offset in seconds, so 1000 + 500 ms reads 1.5 s. ".0"
        // is dropped, so 2.0 reads 2 s. Zero is plain, positive is green and negative is red.
        double ThisTime = (TimeZir + ShowTimeZir) / 1000.0;
        if (ThisTime == 0) {
            panelZirtexttime.setText((ThisTime + " s").replace(".0", ""));
        } else if (ThisTime > 0) {
            panelZirtexttime.setText(Html.fromHtml("<font color='#22AD44'>" + (ThisTime + " s").replace(".0", "") + "</font>"));
        } else {
            panelZirtexttime.setText(Html.fromHtml("<font color='#CE3629'>" + (ThisTime + " s").replace(".0", "") + "</font>"));
        }
        // CC is the pending value at this press. Only the wait whose CC still equals TimeZir after
        // 2 s acts, so rapid presses merge: +500 then +500 gives one edit of 1000 ms.
        final int CC = TimeZir;
        Handler handler = new Handler(Looper.getMainLooper());
        // Each wait has its own handler, kept in HAND so onDestroy can clear it.
        HAND.add(handler);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // در صورتی که در این مدت مقدار تغییر نکرده بود
                if (TimeZir == CC) {
                    // آیا تنظیم زیرنویس در حال اجرا است یا خیر
                    if (RunEditSubtitle) {
                        // باید دوباره همین رویداد زمانی اجرا شود
                        StartCheckZir();
                        // While a rewrite is running, the wait restarts and reads TimeZir again.
                        return;
                    }
                    // اجرای تنظیم زیرنویس
                    try {
                        // The pending offset moves into the shown total before the edit starts, so
                        // new presses count from zero.
                        ShowTimeZir += TimeZir;
                        TimeZir = 0;
                        STARTEditTHREAD(CC);
                    } catch (Exception ignored) {

                    }
                }
            }
        }, 2000);
    }

    // شروع تنظیم زیرنویس
    public void STARTEditTHREAD(int CC) {
        // گرفتن لیست زیرنویس
        List<ListAD.PlayerAudio> SOUUBTITLE = GetSubtitleSound();
        // The file is located the same way as in ENABLEEDIT; with no match the path stays empty.
        if (SOUUBTITLE != null && (!SOUUBTITLE.isEmpty())) {
            if (ActiveSub >= 0 && ActiveSub < SOUUBTITLE.size()) {
                String Name = SOUUBTITLE.get(ActiveSub).Name;
                String PathSubtitle = "";
                for (int i = 0; i < SubtitlePath.size(); i++) {
                    if (SubtitlePath.get(i).contains(Name)) {
                        // آدرس فایل زیرنویس
                        PathSubtitle = SubtitlePath.get(i);
                        break;
                    }
                }
                final String finalPath = PathSubtitle;
                // The file rewrite runs off the main thread. The rescan and the player calls go
                // back to it.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // ادیت کردن فایل زیرنویس
                        EditSubtitle(finalPath, CC);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // جستوجوی زیرنویس های داخل حافظه
                                SearchZirNiviseFileExist();
                                // زمان فعلی فیلم
                                long currentPosition = safeCurrentPosition();
                                // مشخصه ای که باید به پلیر داده شود
                                MediaItem mediaItem = new MediaItem.Builder().setUri(PathFilm).setSubtitles(subtitlelist).build();
                                // در صورتی که وجود داشت پلیر
                                if (player != null) {
                                    // The reload picks up the rewritten file, and the seek goes
                                    // back 5 s, clamped at 0: 62,000 ms becomes 57,000 and 3,000
                                    // becomes 0.
                                    player.setMediaItem(mediaItem);
                                    player.prepare();
                                    player.seekTo(Math.max(0, currentPosition - 5000));
                                    player.play();
                                    // The same subtitle is selected again after the reload.
                                    SelectAudio(ActiveSub, false);
                                }
                            }
                        });
                    }
                }).start();
            }
        }
    }

    /**
     * Maps a character 0 to 9 to its value and anything else to -1; ProcesSubtite uses it to read
     * season and episode digits.
     */
    int ISNUMBER(char A2) {
        switch (A2) {
            case '0':
                return 0;
            case '1':
                return 1;
            case '2':
                return 2;
            case '3':
                return 3;
            case '4':
                return 4;
            case '5':
                return 5;
            case '6':
                return 6;
            case '7':
                return 7;
            case '8':
                return 8;
            case '9':
                return 9;
        }
        return -1;
    }

}
