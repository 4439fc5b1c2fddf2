/*
 * Shows one server-built page and the actions it offers. The launching intent gives a function
 * key, a data code, a title and an optional hero image. Update asks Data to download the page or
 * load it offline. The result comes back through Reciver, which passes it to Redirect.GenrateRow
 * and AdapterALL to build row views, and AdapterR shows them in a RecyclerView. Each instance
 * records itself in the static mypage stack, the static AC field and Redirect.ActivityRun, and
 * finish and onDestroy undo those links. It also builds chooser dialogs for media links,
 * ringtones, sharing and sending playback to other devices or followed users, and keeps the music
 * notification in step through refreshMusicNotificationState.
 */
package in.prirero.messenger.ui.result;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.ObjectKey;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.theartofdev.edmodo.cropper.CropImage;

import in.prirero.messenger.Controll;
import in.prirero.messenger.CreateTheme;
import in.prirero.messenger.Data;
import in.prirero.messenger.DataBase;
import in.prirero.messenger.DateTimeCAL;
import in.prirero.messenger.FileExplorer;
import in.prirero.messenger.HeaderDecoration;
import in.prirero.messenger.ListAD;
import in.prirero.messenger.MainFirst;
import in.prirero.messenger.MusicPlayerService;
import in.prirero.messenger.MyApp;
import in.prirero.messenger.MyNotification;
import in.prirero.messenger.MyRecyclerScroll2;
import in.prirero.messenger.PlayerCheck;
import in.prirero.messenger.QR;
import in.prirero.messenger.R;
import in.prirero.messenger.REQPermtion;
import in.prirero.messenger.ShowItemSelectAlert;
import in.prirero.messenger.ShowItemSelectAlertID;
import in.prirero.messenger.ShowListGroup;
import in.prirero.messenger.Sync;
import in.prirero.messenger.ToastC;
import in.prirero.messenger.VideoPlay;
import in.prirero.messenger.ui.download.Downloader;
import in.prirero.messenger.ui.download.FRAGShowDownload;
import in.prirero.messenger.ui.main.AdapterR;
import in.prirero.messenger.ui.main.HomeList;
import in.prirero.messenger.ui.main.Redirect;
import in.prirero.messenger.ui.social.MainQ;
import in.prirero.messenger.ui.story.Story;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Lifecycle callbacks and network callbacks share the mutable fields below. Reciver,
 * renderDynamicLayout and the menu handlers read and write Fun, Code, State, Help and the row
 * lists in place, so a change to one path usually affects the others.
 */
public class PagerViewImage extends AppCompatActivity {

    /**
     * Static stack with one PAGER pushed per onCreate. finish removes the newest entry whose Fun
     * equals this page's Fun; if none matches, it removes the newest entry.
     */
    public static List<PAGER> mypage = new ArrayList<PagerViewImage.PAGER>();
    /**
     * Fun and Code come from the "Fun" and "Data" extras and go with every download request.
     * Reciver compares them against incoming results to drop answers meant for another page. A
     * type-600 row can replace Code on a non-refresh build.
     */
    public String Fun = "";
    public String Code = "";
    public String Title;
    /**
     * Rows parsed from the latest response. buildPageData replaces the list on every response, and
     * onDestroy clears it.
     */
    List<ListAD.MenuResult> menuResults=null;
    /**
     * Built once in setupRecycler and reused after that. Only onBackPressed swaps in a new adapter
     * over the emptied row list.
     */
    public AdapterR adapter;
    RecyclerView recyclerView;
    /**
     * The menu last passed to onCreateOptionsMenu.
     */
    public Menu MEN;
    public ProgressBar ploadd;
    /**
     * Row renderer rebuilt for each response. renderDynamicLayout calls its getView by row index,
     * and its handler is emptied before each rebuild and in onDestroy.
     */
    public AdapterALL ax=null;
    /**
     * Top-level row views in display order, the list AdapterR shows. A normal load clears it; an
     * append (AdapterALL.EndAdd) adds to it.
     */
    public List<View> aac = new ArrayList<>();
    /** The page's row views (the same list as aac); Redirect's "RequestServer2" reads its input fields. */
    public List<View> rowViews = aac;
    /**
     * Holds only the timed reload posted by scheduleReload, so that reload can be cancelled alone
     * in onStop.
     */
    private final Handler reloadHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds short delayed UI posts: the hero decoration step and the AC reclaim in onResume.
     * finish and onDestroy drop all of them with removeCallbacksAndMessages(null).
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Glide targets for blurred container backgrounds, kept so onDestroy can cancel loads that are
     * still pending.
     */
    private final List<CustomTarget<Bitmap>> blurTargets = new ArrayList<>();
    private Runnable reloadRunnable;
    Runnable runnable;
    /**
     * True until the first onResume. It makes the refresh branch skip the resume that directly
     * follows onCreate, which has already started a load.
     */
    boolean First=true;
    /**
     * True between onResume and onPause or onStop.
     */
    public boolean Active=true;
    int noRemove=1000;
    public String Help="";
    /**
     * The instance most recently created or resumed. Methods here reach it for server requests and
     * dialogs, and finish and onDestroy set it to null.
     */
    public static PagerViewImage AC;
    /**
     * Set when a type-2000 row is rendered. It makes onDestroy stop and release the inline player
     * instead of only pausing it.
     */
    boolean CloseMusicBack=false;
    /**
     * Raw text of the last accepted response. The favorite handlers search it for the playing
     * media path.
     */
    String LastData="";
    /**
     * Time of the last manual refresh from the Update menu item. Because it starts at creation
     * time, a manual refresh within three seconds of opening is refused.
     */
    String LastUpdate= DateTimeCAL.getNowDateTime();
    /**
     * Set by the Update menu item so that the next accepted response shows a confirmation snackbar
     * once.
     */
    boolean ShowUpdate=false;
    /**
     * Favorite state from a type-100 header row: 1 or 0, and -1 until such a row arrives.
     * onCreateOptionsMenu shows Favorite for 1, un favorite for 0, and neither for -1.
     */
    public int State=-1;
    /**
     * Set when the file explorer is launched, so that the next onResume reads FileExplorer.Result
     * exactly once.
     */
    boolean FileManagerSEL=false;
    /**
     * Upload context stored by SelectFileUpload. onResume matches funUpload by substring against
     * the chosen file's extension and against the "Resize" and "11" markers. Last set to true
     * suppresses the direct upload.
     */
    public String funUpload="";
    public String DataUpload="";
    public boolean Last=false;
    public String FileSelect="";
    /**
     * The link picked in MessageClick, kept until a device or followed user is chosen. It is
     * cleared after sending or when those dialogs are cancelled.
     */
    public String LinkSend="";
    ImageView gifBackground1,gifBackground2,image1;
    LinearLayout imageContainer;
    /**
     * Action "ShowRI" selects the fixed-size rounded hero image, and "ShowRN" makes Update
     * download directly. ImageMain is the hero image source; five characters or fewer counts as no
     * image.
     */
    String Action,ImageMain;
    private RecyclerView.OnScrollListener pagerScrollListener;
    private Typeface cachedAppFont;
    /**
     * Kept so onDestroy can clear the pending hero bitmap load before the activity goes away.
     */
    private CustomTarget<Bitmap> heroBitmapTarget;
    /**
     * Hero size in pixels from the "w" and "h" extras, defaulting to 0. Only the ShowRI layout
     * uses them.
     */
    int imageWidth,imageHeight;
    String TitleSend="";
    /**
     * Followed users listed by ListUser2. A picked position indexes into this list.
     */
    List<ListAD.ListUserGroup> userGroups= new ArrayList<ListAD.ListUserGroup>();

    /**
     * Closes the cursor only if it is open and swallows any error, so finally blocks can pass null
     * or already-closed cursors.
     */
    private static void closeCursor(Cursor cursor) {
        try {
            if (cursor != null && !cursor.isClosed()) cursor.close();
        } catch (Exception ignore) {}
    }

    /**
     * Loads the font asset once and caches it. On failure it returns Typeface.DEFAULT without
     * caching, so the next call tries the asset again.
     */
    private Typeface appFont() {
        try {
            if (cachedAppFont == null) cachedAppFont = Typeface.createFromAsset(getAssets(), "Fonts/BHoma.ttf");
            return cachedAppFont;
        } catch (Exception e) {
            return Typeface.DEFAULT;
        }
    }

    /**
     * Callers run this after show(), when the dialog's message, title and button views exist; any
     * view not found is skipped. In night mode it also darkens the window background and turns the
     * message text white.
     */
    private void styleDialog(AlertDialog alertDialog) {
        try {
            TextView mainRole = alertDialog.findViewById(android.R.id.message);
            TextView tvDlgTitle = alertDialog.findViewById(in.prirero.messenger.R.id.alertTitle);
            Button btn1 = alertDialog.findViewById(android.R.id.button1);
            Button btn2 = alertDialog.findViewById(android.R.id.button2);
            Button btn3 = alertDialog.findViewById(android.R.id.button3);
            Typeface myFont = appFont();
            if (mainRole != null) mainRole.setTypeface(myFont);
            if (tvDlgTitle != null) tvDlgTitle.setTypeface(myFont);
            if (btn1 != null) btn1.setTypeface(myFont);
            if (btn2 != null) btn2.setTypeface(myFont);
            if (btn3 != null) btn3.setTypeface(myFont);

            if (Sync.Night && alertDialog.getWindow() != null) {
                alertDialog.getWindow().setBackgroundDrawableResource(in.prirero.messenger.R.color.blackmin);
                if (mainRole != null) mainRole.setTextColor(Color.WHITE);
            }
        } catch (Exception ignore) {}
    }


    /**
     * Stops and releases the shared Sync.playerMEDIA in separate try blocks, so a failed stop
     * still leads to release. It then nulls the field, so later calls do nothing.
     */
    private void stopInlineVideoSafely() {
        try {
            if (Sync.playerMEDIA != null) {
                try { Sync.playerMEDIA.stop(); } catch (Exception ignore) {}
                try { Sync.playerMEDIA.release(); } catch (Exception ignore) {}
                Sync.playerMEDIA = null;
            }
        } catch (Exception ignore) {}
    }

    /**
     * Only pauses, keeping the shared player object for later use. stopInlineVideoSafely is the
     * variant that releases it.
     */
    private void pauseInlineVideoSafely() {
        try {
            if (Sync.playerMEDIA != null) Sync.playerMEDIA.pause();
        } catch (Exception ignore) {}
    }

    /**
     * One entry of mypage: the instance plus the Fun and Code it was opened with. finish matches
     * entries by Fun only.
     */
    public class PAGER{
        public PagerViewImage AC=null;
        public String Fun="";
        public String Code="";
    }
    /**
     * Masks the night bits of the current configuration's uiMode. Returns false if reading the
     * configuration throws.
     */
    boolean isDarkThemeOn() {
        try {
            int currentNightMode = getResources().getConfiguration().uiMode
                    & Configuration.UI_MODE_NIGHT_MASK;
            return currentNightMode == Configuration.UI_MODE_NIGHT_YES;
        } catch (Exception ignore) {}
        return false;
    }

    /**
     * Sets Sync.Night from column 1 of the 'NIGHT' settings row: "0" follows the system, "1" uses
     * the clock, "2" forces night and "3" forces day; with no row it is false. It then sets
     * Sync.Theme to the night theme, the saved 'Theme' row, or a fallback. Theme strings are two
     * colors joined by "~": index 0 colors the toolbar and snackbars, index 1 the status and
     * navigation bars.
     */
    void CheckNight(){
        Cursor cursor = null;
        Cursor cursorTheme = null;
        try {
            in.prirero.messenger.Process.KEY();
            cursor = DataBase.RunQueryWithResultMain("Select * from TSettingApp where ID='NIGHT'");
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                if ("0".equals(cursor.getString(1))) {
                    Sync.Night = isDarkThemeOn();
                } else if ("1".equals(cursor.getString(1))) {
                    // Hours 21 to 23 and 0 to 8 count as night. For example, 20:59 gives hour 20
                    // (day) and 08:45 gives hour 8 (night).
                    int hr = new Date().getHours();
                    // For any unlisted value, Sync.Night keeps its previous value.
                    Sync.Night = hr >= 21 || hr <= 8;
                } else if ("2".equals(cursor.getString(1))) {
                    Sync.Night = true;
                } else if ("3".equals(cursor.getString(1))) {
                    Sync.Night = false;
                }
            } else {
                Sync.Night = false;
            }

            // Night mode takes priority over the saved theme row, which is read only in day mode.
            if (Sync.Night) {
                Sync.Theme = Sync.ThemeNight;
            } else {
                cursorTheme = DataBase.RunQueryWithResultMain("Select * from TSettingApp where ID='Theme'");
                if (cursorTheme != null && cursorTheme.getCount() != 0) {
                    cursorTheme.moveToFirst();
                    Sync.Theme = cursorTheme.getString(1);
                } else {
                    // Used when no 'Theme' row exists; it keeps the same "primary~secondary" form
                    // that the split("~") readers expect.
                    Sync.Theme = "#075E54~#03352F";
                }
            }
        } catch (Exception ignore) {

        } finally {
            closeCursor(cursor);
            closeCursor(cursorTheme);
        }
    }

    /**
     * Derives the playing flag from Sync.mediaPlayer, stores it in MusicPlayerService.mState, and
     * pushes playback state and metadata. It then rebuilds the notification only when a context
     * and a non-empty media name exist. Each step has its own try, so one failure does not block
     * the rest. The fourth MyNotification argument is true only when Sync.ListMusic has more than
     * one entry.
     */
    private void refreshMusicNotificationState() {
        boolean isPlaying = false;
        try {
            isPlaying = (Sync.mediaPlayer != null && Sync.mediaPlayer.isPlaying());
        } catch (Exception ignore) {}
        // 3 = playing, 2 = paused
        int state = isPlaying ? 3 : 2;

        try {
            MusicPlayerService.mState = state;
        } catch (Exception ignore) {}

        try { MusicPlayerService.updatePlaybackState(); } catch (Exception ignore) {}
        try { MusicPlayerService.updateMetaData(); } catch (Exception ignore) {}

        try {
            if (Sync.C != null && Sync.NameMEDIA != null && !Sync.NameMEDIA.equals("")) {
                PlayerCheck.MYN = new MyNotification(
                        Sync.C,
                        Sync.NameMEDIA,
                        null,
                        Sync.ListMusic != null && Sync.ListMusic.size() > 1,
                        isPlaying,
                        false,
                        Sync.PATHPLAYMEDIA
                );
            }
        } catch (Exception ignore) {}
    }

    /**
     * Pauses the inline video first, so the refreshed notification reflects the paused state.
     */
    private void pauseSocialAndRefresh() {
        pauseInlineVideoSafely();
        refreshMusicNotificationState();
    }

    /**
     * Order matters. setContentView must run before any findViewById, and CheckNight must run
     * before setTheme and NightCheck, which read Sync.Theme and Sync.Night. The page is pushed on
     * mypage before the first load starts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(in.prirero.messenger.R.layout.activity_film);
        CheckNight();
        AC=this;
        // Pauses any inline video left running by an earlier page before this one starts loading.
        PlaySocial();
        Intent intent = getIntent();

        gifBackground1 = findViewById(in.prirero.messenger.R.id.gifBackPager1);
        gifBackground2 = findViewById(in.prirero.messenger.R.id.gifBackPager2);
        recyclerView = findViewById(in.prirero.messenger.R.id.rvAnimals);
        try{in.prirero.messenger.Process.KEY();}catch (Exception r){}

        Fun=intent.getStringExtra("Fun");
        Code=intent.getStringExtra("Data");
        Title=intent.getStringExtra("Title");
        ImageMain=intent.getStringExtra("Image");
        Action=intent.getStringExtra("Action");
        imageWidth=intent.getIntExtra("w",0);
        imageHeight=intent.getIntExtra("h",0);
        // This push is undone in finish, which removes the newest entry with the same Fun.
        PAGER page= new PAGER();
        page.AC=this;
        page.Fun=Fun;
        page.Code=Code;
        mypage.add(page);

        // Only "FilmShow" pages show the floating control button. It opens Controll with an empty
        // device extra.
        if ("FilmShow".equals(Fun)) {
            FloatingActionButton controllButton = findViewById(in.prirero.messenger.R.id.btnControll);
            controllButton.setVisibility(View.VISIBLE);
            controllButton.setOnClickListener(v -> {
                Intent intent1=new Intent(PagerViewImage.this, Controll.class);
                intent1.putExtra("device","");
                startActivity(intent1);
            });
        }

        // For these alert pages, opening cancels notification 6000, resets Sync.TZang to "-2" and
        // turns off MainQ's refresh on resume. onResume (after the first) and onDestroy repeat the
        // cancel and reset.
        if ("AlertShowNazar".equals(Fun)) {
            NotificationManagerCompat.from(this).cancel(6000);
            Sync.TZang="-2";
            if (MainQ.AC != null) MainQ.AC.EnableRefreshResume = false;
        }

        imageContainer = findViewById(in.prirero.messenger.R.id.linimage);
        ploadd = findViewById(in.prirero.messenger.R.id.progressMain);
        image1 = findViewById(in.prirero.messenger.R.id.image1);
        View topHead=findViewById(in.prirero.messenger.R.id.TOPHEAD);
        View line33=findViewById(in.prirero.messenger.R.id.line33);
        // show slides the header back into place and then grows line33's top padding from 0 to the
        // header height over 400 ms. hide slides the header up by its own height, shrinks its
        // layout params to 0×0 when done, and at the same time shrinks the padding to 0 over 300
        // ms.
        MyRecyclerScroll2 scrollListener = new MyRecyclerScroll2() {
            @Override
            public void show() {
                // Acts only when the header is displaced or the spacer has no padding, so repeated
                // show calls while the header is fully visible do nothing.
                if (topHead.getTranslationY() != 0 || line33.getPaddingTop()==0) {

                    // hide left the header at 0×0 params, so it must get WRAP_CONTENT back before
                    // sliding in. Otherwise it would slide in with no size.
                    topHead.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    topHead.animate().translationY(0).setInterpolator(new DecelerateInterpolator(1.0f)).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) { }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            try {
                                ValueAnimator va = ValueAnimator.ofInt(0, topHead.getHeight());
                                va.addUpdateListener(animator ->  line33.setPadding(0,(Integer)animator.getAnimatedValue(),0,0));
                                va.setDuration(400);
                                va.start();
                                // When the list is within 600 px of the top, it jumps to the first
                                // row after the padding has grown back.
                                if(recyclerView.computeVerticalScrollOffset()<=600){
                                    recyclerView.scrollToPosition(0);
                                }
                            }catch (Exception r){}
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    }).start();
                }
            }

            @Override
            public void hide() {
                // A translation of minus its own height moves the header fully above its slot. The
                // accelerate interpolator makes it leave quickly.
                topHead.animate().translationY(topHead.getHeight() * -1).setInterpolator(new AccelerateInterpolator(1.0f)).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) { }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        try {
                            // After the slide, 0×0 params remove the header's space from the
                            // layout, so the list can use it.
                            topHead.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
                        }catch (Exception r){}
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }).start();
                // Runs alongside the slide rather than after it, so the spacer collapses while the
                // header moves out.
                ValueAnimator va = ValueAnimator.ofInt(topHead.getHeight(), 0);
                va.addUpdateListener(animator ->  line33.setPadding(0,(Integer)animator.getAnimatedValue(),0,0));
                va.setDuration(300);
                va.start();

            }
        };
        // ShowRI sizes the image from the extras plus 40 dp on each axis. For example, w=300 and
        // h=200 at density 2.0 give 380×280 px. That height is the minimum handed to the scroll
        // listener.
        if("ShowRI".equals(Action)){
            image1.setScaleType(ImageView.ScaleType.FIT_XY);
            image1.getLayoutParams().width=imageWidth+dpToPx(40);
            image1.getLayoutParams().height=imageHeight+dpToPx(40);
            scrollListener.SETMIN(image1.getLayoutParams().height);
            Glide.with(this)
                    .load(ImageMain)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .signature(new ObjectKey("1"))
                    .apply(RequestOptions.bitmapTransform(new RoundedCorners(10)))
                    .into(image1);

            recyclerView.addItemDecoration(new HeaderDecoration(imageContainer,false,0.1f,100.0f,1));
        } else if (ImageMain != null && ImageMain.length() > 5) {
            // A temporary 220 dp top padding reserves room for the image while it loads. The hero
            // target removes it once the real bitmap height is known.
            recyclerView.setPadding(0,dpToPx(220),0,0);
            Glide.with(this)
                    .load(ImageMain)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(AdapterALL.Loading())
                    .signature(new ObjectKey("1"))
                    .into(image1);
            // A second request, this time as a bitmap, learns the real height. It shows the
            // bitmap, passes its height to SETMIN and, 500 ms later, adds the header decoration
            // and drops the temporary padding, unless the page is already finishing or destroyed.
            heroBitmapTarget = new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    try {
                        Glide.with(PagerViewImage.this)
                                .load(resource)
                                .into(image1);
                        scrollListener.SETMIN(resource.getHeight());
                        uiHandler.postDelayed(() -> {
                            try {
                                if (!isDestroyed(PagerViewImage.this) && recyclerView != null) {
                                    recyclerView.addItemDecoration(new HeaderDecoration(imageContainer, false, 0.1f, 0.0f, 1));
                                    recyclerView.setPadding(0, 0, 0, 0);
                                }
                            } catch (Exception ignore) {}
                        }, 500);
                    } catch (Exception ignore) {}
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {}
            };
            // The same source and signature as the display request, so Glide can serve this one
            // from the cache the first request fills.
            Glide.with(this)
                    .asBitmap()
                    .load(ImageMain)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .signature(new ObjectKey("1"))
                    .into(heroBitmapTarget);
        } else {
            imageContainer.setVisibility(View.GONE);
        }
        // Registers this page with Redirect before the first load starts.
        Redirect.ActivityRun=this;
        setTheme(Title);
        // Both background URLs target gifBackground1. A later into() on the same ImageView
        // replaces the earlier request, so URLBackImage wins when both are set.
        if(!Sync.URLBackImageGIF.equals("")){
            Glide.with(this)
                    .load(Sync.URLBackImageGIF)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .signature(new ObjectKey("1"))
                    .into(gifBackground1);
        }
        NightCheck();
        ploadd.setVisibility(View.VISIBLE);
        // First load: full access with the loading indicator. The spinner shown just before is
        // hidden in Reciver.
        Update(true,true);
        if(!Sync.URLBackImage.equals("")){
            Glide.with(this)
                    .load(Sync.URLBackImage)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .signature(new ObjectKey("1"))
                    .into(gifBackground1);
        }
        // Kept so onDestroy can remove the same listener instance from the RecyclerView.
        pagerScrollListener = scrollListener;
        recyclerView.addOnScrollListener(scrollListener);

    }

    /**
     * Vibrates only when the 'GameVibr' settings row is absent; any such row turns vibration off.
     * API 26 and up use a one-shot VibrationEffect, older versions use the millisecond overload.
     * Failures are swallowed, and the cursor is always closed.
     */
    public void Vibrate(int millisecond){
        Cursor curTemp=null;
        try {
            curTemp= DataBase.RunQueryWithResultMain("Select * from TSettingApp where ID='GameVibr'");
            if (curTemp == null || curTemp.getCount() == 0) {
                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    v.vibrate(VibrationEffect.createOneShot(millisecond, VibrationEffect.DEFAULT_AMPLITUDE));
                } else {
                    v.vibrate(millisecond);
                }
            }
        }catch (Exception r){

        }
        finally {
            closeCursor(curTemp);
        }
    }
    /**
     * Colors the navigation bar from theme index 1 and, in night mode, paints the root layout
     * black. setTheme repeats the navigation-bar step.
     */
    void NightCheck(){
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = this.getWindow();
                window.setNavigationBarColor(Color.parseColor((Sync.Theme.split("~")[1])));
            }
        }catch (Exception r){}
        if(Sync.Night){
            LinearLayout lin= findViewById(in.prirero.messenger.R.id.backall);
            lin.setBackgroundColor(Color.BLACK);
        }
    }

    /**
     * Re-requests the page without a loading indicator. The answer arrives through Reciver like
     * any other load.
     */
    public void UpdateReltime() {
        Data.DownloadString(Fun,false,Code);
    }

    /**
     * Picks a data source. An offline-accepting load runs when Fun contains "OfflineUpdate" or
     * ShowFullAccess is false. "ShowRN" always downloads directly. Otherwise the download is
     * delayed 500 ms when Data.ExistOflline reports a stored copy, and runs at once when it does
     * not. For example, Fun "ListOfflineUpdate" takes the offline path even with ShowFullAccess
     * true.
     */
    public void Update(boolean ShowFullAccess,boolean ShowLoading) {

        try {
            PlayerCheck.Checkplayer(PagerViewImage.this);
            refreshMusicNotificationState();
            if(Fun!=null && Fun.indexOf("OfflineUpdate",0)>=0) {
                Data.DownloadStringOfflineAccespt(Fun, Code);
            }else if(!ShowFullAccess) {
                Data.DownloadStringOfflineAccespt(Fun, Code);
            }
            else if("ShowRN".equals(Action)){
                Data.DownloadString(Fun,ShowLoading,Code);
            }
            else {
                if(Data.ExistOflline(Fun,Code)){
                    Handler h1= new Handler(Looper.getMainLooper());
                    h1.postDelayed(() -> {
                        Data.DownloadString(Fun,ShowLoading,Code);
                    },500);
                }else {
                    Data.DownloadString(Fun,ShowLoading,Code);
                }

            }
        }catch (Exception r){}
    }
    /**
     * Joins every launch parameter with "@@@" in the order Fun, Code, Title, ImageMain, Action,
     * width, height, and sends the result as a "ShareLink" request.
     */
    void GenrateLinkShare(){
        Data.DownloadString("ShareLink",false,Fun+"@@@"+Code+"@@@"+Title+"@@@"+ImageMain+"@@@"+Action+"@@@"+imageWidth+"@@@"+imageHeight);
    }

    /**
     * Offers three actions for a share link, chosen by item ID: 1 starts Story with TYPE 1 and the
     * link (plus the hero image when there is one), 2 opens a text ACTION_SEND chooser, and 3
     * copies the link to the clipboard.
     */
    public void ReciveShare(String Link) {
        View v = getLayoutInflater().inflate(in.prirero.messenger.R.layout.selectmessage, null);
        List<ListAD.SelectItem> options = new ArrayList<>();
        ListAD.SelectItem storyItem= new ListAD.SelectItem();
        storyItem.ID = 1;
        storyItem.Image="storyadd";
        storyItem.Name = "ارسال استوری";
        options.add(storyItem);

        ListAD.SelectItem shareItem= new ListAD.SelectItem();
        shareItem.ID = 2;
        shareItem.Image="share";
        shareItem.Name = "ارسال لینک صفحه";
        options.add(shareItem);

        ListAD.SelectItem copyItem= new ListAD.SelectItem();
        copyItem.ID = 3;
        copyItem.Image="copy";
        copyItem.Name = "کپی لینک در کلیپ برد";
        options.add(copyItem);
        ListView listView = v.findViewById(in.prirero.messenger.R.id.selectMessage);
        listView.setAdapter(new ShowItemSelectAlert(PagerViewImage.this,R.layout.rowyoutext2, options));
        if(Sync.Night) listView.setBackgroundColor(Color.parseColor("#404040"));
        AlertDialog dialog=new AlertDialog.Builder(this)
                    .setView(v)
                    .create();

            listView.setOnItemClickListener((parent, view, position, id) -> {
                        dialog.dismiss();
                        // The switch uses the item's ID rather than its list position, so
                        // reordering the options list does not change what each one does.
                        switch ((options.get(position)).ID) {
                            case 1: {
                                Intent intent=new Intent(MainFirst.AC, Story.class);
                                intent.putExtra("TYPE",1);
                                intent.putExtra("DATA",Link);
                                if(ImageMain!=null && ImageMain.length()>5)
                                {
                                    intent.putExtra("IMAGE",ImageMain+"#50#1.0");

                                }
                                startActivity(intent);
                                break;
                            }
                            case 2: {
                                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra(Intent.EXTRA_SUBJECT, Title);
                                sendIntent.putExtra(Intent.EXTRA_TEXT, Link);
                                startActivity(Intent.createChooser(sendIntent, Link));
                                break;
                            }
                            case 3: {
                                // Uses the static AC, not this dialog's activity, to reach the
                                // clipboard service and show the toast.
                                ClipboardManager cmb = (ClipboardManager) AC.getSystemService(CLIPBOARD_SERVICE);
                                ClipData clip = ClipData.newPlainText("label", Link);
                                cmb.setPrimaryClip(clip);
                                ToastC.ToastShow(AC, "کپی شد !");
                                break;
                            }
                        }
            });
        dialog.show();



    }

    /**
     * Marks the page active, registers it with Redirect and refreshes the player state. RELTime
     * pages re-request on every resume and allow offline data unless Fun contains "NoOffline". For
     * example, "ChatRELTime" sends true and "ChatRELTimeNoOffline" sends false.
     */
    @Override
    protected void onResume() {
        Active=true;
        Redirect.ActivityRun=this;
        PlayerCheck.Checkplayer(this);
        refreshMusicNotificationState();
        if(Fun.indexOf("RELTime",0)>=0) {
            Data.DownloadString(Fun,Fun.indexOf("NoOffline", 0) < 0, Code);
        }

        // Consumes the file explorer's answer. The extension is the text after the last dot,
        // lowercased; for example "/sdcard/A.Photo.JPG" gives "jpg". The file is accepted if
        // funUpload contains that text anywhere.
        if (FileManagerSEL) {
            FileManagerSEL = false;
            if (!FileExplorer.Result.equals("")) {
                String F_FileName =FileExplorer.Result;
                String[] F = F_FileName.toLowerCase().split("[.]");
                // A name with no dot yields the whole lowercased path as its "extension", which is
                // then matched against funUpload like any other.
                String F_Type = F_FileName.toLowerCase().split("[.]")[F.length - 1].toLowerCase();
                if (funUpload.indexOf(F_Type, 0) >= 0) {
                    FileSelect =F_FileName;
                    // "Resize" sends the file to the crop screen first, with a square ratio when
                    // funUpload contains "11". The crop result comes back as request 101 in
                    // onActivityResult.
                    if (funUpload.indexOf("Resize", 0) >= 0) {
                        Intent intent;
                        if (funUpload.indexOf("11", 0) >= 0)
                            intent = CropImage.activity(Uri.fromFile(new File(FileSelect))).setActivityMenuIconColor(Color.parseColor("#CF540E")).setCropMenuCropButtonIcon(R.drawable.success2).setAspectRatio(1, 1).getIntent(PagerViewImage.this);
                        else
                            intent = CropImage.activity(Uri.fromFile(new File(FileSelect))).setActivityMenuIconColor(Color.parseColor("#CF540E")).setCropMenuCropButtonIcon(R.drawable.success2).getIntent(PagerViewImage.this);
                        startActivityForResult(intent, 101);
                    } else {
                        if (!Last) {
                            ToastC.ToastShow(Sync.C, "در حال آپلود ...");
                            Data.SendMessageAndFile(funUpload, DataUpload, FileSelect, false);
                        }
                    }
                } else
                    ToastC.ToastShow(PagerViewImage.this, "فایل پشتیبانی نمیشود");

            }
        }
        // Skipped on the resume right after onCreate, which already started a load. Later resumes
        // reload alert pages, hide the spinner, then act on Fun: "UpdateFull" downloads,
        // "UpdateOFF" loads offline and "Exit" finishes. Checks run in that order, so the first
        // match wins.
        if(!First) {
            if("AlertShowNazar".equals(Fun)){
                NotificationManagerCompat.from(this).cancel(6000);
                Sync.TZang="-2";
                Update(true,false);
            }
            ploadd.setVisibility(View.GONE);
            if(Fun.indexOf("UpdateFull",0)>=0) {
                Data.DownloadString(Fun,Fun.indexOf("NoOffline", 0) < 0, Code);
            }else if(Fun.indexOf("UpdateOFF",0)>=0) {
                Data.DownloadStringOfflineAccespt(Fun, Code);
            }else if(Fun.indexOf("Exit",0)>=0) {
                finish();
            }
        }
        else
            First=false;
        // AC is claimed now and again after 500 ms, so this page takes the static reference back
        // if another instance set it in between, unless this page is finishing or destroyed by
        // then.
        uiHandler.postDelayed(()->{
            if (!PagerViewImage.isDestroyed(this)) {
                AC = this;
            }
        },500);
        AC=this;
        super.onResume();
    }

    /**
     * Treats null and finishing activities as destroyed. Activity.isDestroyed exists only from API
     * 17; older versions get false.
     */
    public static boolean isDestroyed(Activity activity) {
        if (activity == null) return true;
        if (activity.isFinishing()) return true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return activity.isDestroyed();
        }
        return false; // برای API 16 که متد وجود ندارد
    }

    /**
     * Removes this page's mypage entry, clears AC, and cancels the timed reload and every
     * uiHandler post before the activity finishes, so none of them runs against a closing page.
     */
    @Override
    public  void finish() {
        try {
            boolean Re=false;
            // Searches from the newest entry, so when two pages with the same Fun are open, the
            // most recent one is removed.
            for(int i=mypage.size()-1;i>=0;i--) {
                if(mypage.get(i).Fun.equals(Fun)){
                    Re=true;
                    mypage.get(i).AC= null;
                    mypage.remove(i);
                    break;
                }
            }
            // If Fun matches no entry, the newest entry is dropped instead, so the stack still
            // shrinks by one.
            if(!Re && mypage.size()>0)
                mypage.remove(mypage.size()-1);

        }catch (Exception r){}
        AC=null;

        try {
            if (reloadRunnable != null) {
                reloadHandler.removeCallbacks(reloadRunnable);
            }
            // Passing null removes every pending post on uiHandler, including the hero decoration
            // step and the AC reclaim.
            uiHandler.removeCallbacksAndMessages(null);
        } catch (Exception ignore) {}
        super.finish();
    }

    /**
     * Pauses inline video and refreshes the notification. Called from onCreate, onStop and
     * onDestroy.
     */
    public void PlaySocial(){
        pauseSocialAndRefresh();
    }

    /**
     * Pauses playback and tells the server ("DistroyAc") that a RELTime page is gone. It stops the
     * inline player only when a music row was rendered. It then releases Glide targets, the scroll
     * listener, adapters and view references, and calls MainFirst.RemRam after super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        PlaySocial();
        try {
            if(Fun.indexOf("RELTime",0)>=0)
                Data.DownloadString("DistroyAc",false,Fun);
        }catch (Exception r){}
        if(CloseMusicBack){
            stopInlineVideoSafely();
            refreshMusicNotificationState();
        }
        try {
            if("AlertShowNazar".equals(Fun)){
                NotificationManagerCompat.from(this).cancel(6000);
                Sync.TZang="-2";
                if(MainFirst.AC!=null) MainFirst.AC.TZang();
            }

            // پاکسازی هندلرهای داخلی آداپتر
            if (ax != null && ax.handler != null) {
                ax.handler.removeCallbacksAndMessages(null);
            }

            if (reloadRunnable != null) {
                reloadHandler.removeCallbacks(reloadRunnable);
                reloadRunnable = null;
            }
            uiHandler.removeCallbacksAndMessages(null);

            try {
                if (heroBitmapTarget != null) {
                    // Clearing the target cancels its request, so onResourceReady cannot run
                    // against the destroyed activity.
                    Glide.with(this).clear(heroBitmapTarget);
                    heroBitmapTarget = null;
                }
            } catch (Exception ignore) {}

            try {
                for (CustomTarget<Bitmap> t : blurTargets) {
                    if (t != null) Glide.with(this).clear(t);
                }
                blurTargets.clear();
            } catch (Exception ignore) {}

            try {
                if (recyclerView != null) {
                    if (pagerScrollListener != null) {
                        recyclerView.removeOnScrollListener(pagerScrollListener);
                    }
                    // Detaching the adapter lets the RecyclerView release the row views held in
                    // aac before the list is cleared.
                    recyclerView.setAdapter(null);
                }
            } catch (Exception ignore) {}

            if (menuResults != null) menuResults.clear();
            if (userGroups != null) userGroups.clear();
            if (aac != null) aac.clear();
            if (ax != null) ax.clear();
            adapter = null;
            ax = null;
            image1 = null;
            gifBackground1 = null;
            gifBackground2 = null;
            recyclerView = null;
            ploadd = null;
            imageContainer = null;
            MEN = null;

        } catch (Exception r){}



        AC=null;
        super.onDestroy();
        MainFirst.RemRam(this);
    }

    /**
     * Marks the page inactive, pauses playback and sends "DistroyAc" for RELTime pages. It also
     * cancels the timed reload. That reload is set up again only when a later non-refresh build
     * meets a type-599 row.
     */
    @Override
    protected void onStop() {
        Active=false;
        PlaySocial();
        if(Fun.indexOf("RELTime",0)>=0)
            Data.DownloadString("DistroyAc",false,Fun);
        try {
            if (reloadRunnable != null) {
                reloadHandler.removeCallbacks(reloadRunnable);
            }
        } catch (Exception ignore) {}
        pauseInlineVideoSafely();
        refreshMusicNotificationState();
        super.onStop();

    }


    /**
     * Pages whose Fun contains "Exist" finish as soon as they are paused.
     */
    @Override
    protected void onPause() {
        Active=false;
        if(Fun.indexOf("Exist",0)>=0)
            finish();
        super.onPause();
    }
    /**
     * Shows the retry button with the app font. A tap hides it again and runs a full load with the
     * loading indicator.
     */
    public void LoadAgain(){
        Button LoadAgain=findViewById(in.prirero.messenger.R.id.LoadAgain);
        LoadAgain.setTypeface(appFont());
        LoadAgain.setVisibility(View.VISIBLE);
        LoadAgain.setOnClickListener(view -> {
                    LoadAgain.setVisibility(View.GONE);
                    Update(true,true);

        });
    }
    /**
     * Callback with a page response. It returns at once if the page is finishing, and otherwise
     * posts to recyclerView, so the view work runs later on the main thread's queue. "Exit"
     * finishes the page. "Error" shows retry and, unless the load was realtime, a toast, after
     * which the page finishes. "-100" shows the connection snackbar. Any other text is built into
     * rows.
     */
    public void Reciver(String Fun_,String Code_,String Data,boolean IsRELTime) {
        if(isFinishing()) return;
        recyclerView.post(() -> {
            if (ploadd != null) ploadd.setVisibility(View.GONE);
            // A response counts only while an append is pending or when both Fun and Code match.
            // For example, a page opened with ("A", "5") ignores an answer for ("A", "6") unless
            // AdapterALL.EndAdd is set.
            boolean validSource = AdapterALL.EndAdd || (Fun.equals(Fun_) && Code.equals(Code_));
            if (!validSource) return;
            if ("Exit".equals(Data)) {
                finish();
                return;
            }
            if ("Error".equals(Data)) {
                LoadAgain();
                if(!IsRELTime) {
                    ToastC.ToastShow(getApplicationContext(), "خطا در سرور بعد مجدد بررسی نمایید");
                    finish();
                }
                return;
            }

            if ("-100".equals(Data)) {
                showServerError();
                return;
            }

            // A successful response hides any retry button left by an earlier error.
            Button reload = findViewById(R.id.LoadAgain);
            if (reload != null) reload.setVisibility(View.GONE);
            handleUpdateSnackbar();
            // Stored before building, so the favorite handlers see the text that is actually on
            // screen.
            LastData = Data;
            buildPageData(Data, IsRELTime);
            if (ploadd != null) ploadd.setVisibility(View.GONE);
        });
    }

    /**
     * Shows the retry button together with a long snackbar on the window's root view.
     */
    private void showServerError() {
        LoadAgain();
        Snackbar snackbar = Snackbar.make(
                getWindow().getDecorView().getRootView(),
                "اتصال به سرور برقرار نشد",
                Snackbar.LENGTH_LONG
        );
        styleSnackbar(snackbar);
        snackbar.show();
    }

    /**
     * Shows the confirmation once per manual refresh and restarts the three-second throttle window
     * from now.
     */
    private void handleUpdateSnackbar() {
        if (!ShowUpdate) return;
        ShowUpdate = false;
        LastUpdate = DateTimeCAL.getNowDateTime();
        Snackbar snackbar = Snackbar.make(
                getWindow().getDecorView().getRootView(),
                "بروز شد !",
                Snackbar.LENGTH_SHORT
        );
        styleSnackbar(snackbar);
        snackbar.show();
    }

    /**
     * Applies the theme's primary color (index 0), the app font and right-to-left layout. Every
     * snackbar here is styled this way.
     */
    private void styleSnackbar(Snackbar snackbar) {
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(Color.parseColor(Sync.Theme.split("~")[0]));

        TextView snackText = snackbarView.findViewById(R.id.snackbar_text);
        if (snackText != null) {
            snackText.setTypeface(appFont());
        }

        ViewCompat.setLayoutDirection(snackbarView, ViewCompat.LAYOUT_DIRECTION_RTL);
    }

    /**
     * Order matters. The row list is cleared unless this is an append, and EndAdd is consumed
     * either way. Rows are parsed, and the old adapter's media and handler are released while ax
     * still points at it; only then is the new AdapterALL built and the layout rendered. Any
     * exception is printed and leaves the current rows in place.
     */
    private void buildPageData(String jsonOrPrefixed, boolean isRelTime) {
        try {
            menuResults = new ArrayList<>();

            // A normal load rebuilds the row list from scratch. An append (EndAdd) keeps the
            // existing rows and consumes the flag.
            if (!AdapterALL.EndAdd) {
                aac.clear();
            } else {
                AdapterALL.EndAdd = false;
            }

            // GenrateRow fills the fresh list it is given, and its return value is taken as the
            // row list for this build.
            menuResults = Redirect.GenrateRow(jsonOrPrefixed, menuResults, false);

            // Must run before ax is reassigned, because it empties the handler of the adapter
            // built for the previous response.
            releaseMediaAndHandlers();

            ax = new AdapterALL(
                    PagerViewImage.this,
                    R.layout.t1,
                    menuResults,
                    isRelTime,
                    gifBackground1,
                    gifBackground2,
                    false
            );

            renderDynamicLayout(isRelTime);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Walks the parsed rows. A type-100 first row sets State and is skipped. Types 500 and 501
     * open and close a container. Types 600, 601, 101, 599 and 2000 change page state. Every other
     * row becomes a view through ax.getView(i), where i indexes the same list ax was built on.
     * Views go into the open container if there is one, otherwise into aac. For example, types
     * [100, 500, x, y, 501, z] give State, one container holding rows 2 and 3, then row 5's view.
     */
    private void renderDynamicLayout(boolean isRefresh) {
        if (menuResults == null || menuResults.size() == 0) return;

        int startIndex = 0;

        // Handle existing menu/state logic
        if (menuResults.get(0).Type == 100) {
            // "1" means the item is already a favorite. Any other value counts as not favorited.
            State = "1".equals(menuResults.get(0).obj1) ? 1 : 0;
            // On a refresh the menu is left as it is; only full loads invalidate it.
            if (!isRefresh) invalidateOptionsMenu();
            startIndex = 1;
        }

        LinearLayout pagerLayout = null;
        boolean containerScrollable = true;

        for (int i = startIndex; i < menuResults.size(); i++) {
            ListAD.MenuResult item = menuResults.get(i);

            switch (item.Type) {

                case 500: // شروع مستطیل
                    pagerLayout = createPagerContainer(item);
                    // obj1 "0" marks a horizontal container; createPagerContainer uses the same
                    // value for orientation. So only horizontal containers get the horizontal
                    // scroll wrapper.
                    containerScrollable = "0".equals(item.obj1);
                    break;

                case 501: // پایان مستطیل
                    // A 501 with no open container does nothing, because finalizePagerContainer
                    // returns on null.
                    finalizePagerContainer(pagerLayout, containerScrollable);
                    pagerLayout = null;
                    break;

                case 600: // آیدی محتوا بعدی
                    // Only full loads replace Code, which changes what later reloads, favorites
                    // and shares send.
                    if (!isRefresh) Code = item.obj1;
                    break;

                case 601: // تم محتوا بعدی
                    if (!isRefresh) {
                        // Only full loads retitle the page. setTheme here is this class's String
                        // overload.
                        setTheme(item.obj1);
                        Title = item.obj1;
                    }
                    break;

                case 101: // لینک کنار منو
                    // The Help menu item is hidden while Help is empty. Invalidating the menu lets
                    // it appear once a link arrives.
                    Help = item.obj1;
                    if (!isRefresh) invalidateOptionsMenu();
                    break;

                case 599: // رفرش محتوا بعدی
                    // The value is in seconds. Refresh builds do not schedule, so only full loads
                    // start or replace the timer.
                    if (!isRefresh) scheduleReload(item.obj1);
                    break;

                case 2000: // موزیک
                    CloseMusicBack = true;
                    break;

                default:

                    View view = ax.getView(i, null, null);
                    // Rows the adapter cannot render return null and are dropped without affecting
                    // the other rows.
                    if (view == null) continue;

                    if (pagerLayout == null) aac.add(view);
                    else pagerLayout.addView(view);
                    break;
            }
        }

        // === تنظیم RecyclerView فقط یکبار ===
        setupRecycler();
    }

    /**
     * Parses whole seconds and ignores blank or non-numeric input. For example, "30" becomes 30000
     * ms. Any earlier pending reload is removed first, so at most one is queued. When it runs, a
     * full Update is done unless the page is destroyed. A value of 0 or less runs the reload as
     * soon as the handler can.
     */
    private void scheduleReload(String timeRaw) {
        if (timeRaw == null || timeRaw.isEmpty()) return;

        long seconds;
        try {
            seconds = Long.parseLong(timeRaw);
        } catch (NumberFormatException ignored) {
            return;
        }

        long millis = seconds * 1000; // تبدیل ثانیه به میلی‌ثانیه و اجرای دوباره Update

        if (reloadRunnable != null) {
            reloadHandler.removeCallbacks(reloadRunnable);
        }

        reloadRunnable = () -> {
            if (!PagerViewImage.isDestroyed(this)) {
                Update(true, true);
            }
        };

        reloadHandler.postDelayed(reloadRunnable, millis);
    }


    /**
     * Builds a container from a type-500 row. obj9 is the tag and visibility key, obj1 the
     * orientation, obj5 and obj6 the side margins in dp, obj8 a style key, obj2 and obj7 a color
     * and corner radius, and obj3 and obj4 a blurred image and radius. When several background
     * fields are set, the one applied last wins, and the blur lands last because it arrives
     * asynchronously.
     */
    private LinearLayout createPagerContainer(ListAD.MenuResult mr) {
        LinearLayout lin = new LinearLayout(PagerViewImage.this);
        lin.setTag(mr.obj9);

        // An "H" anywhere in the tag hides the container at first. A matching HideShow entry below
        // can show it again.
        if (mr.obj9 != null && mr.obj9.indexOf("H", 0) >= 0) {
            lin.setVisibility(View.GONE);
        }

        if (mr.obj9 != null && AdapterALL.HideShow != null) {
            for (int z = 0; z < AdapterALL.HideShow.size(); z++) {
                String item = AdapterALL.HideShow.get(z);
                // An entry matches when it starts with the tag plus "-", and the first match wins.
                // "-1" anywhere in the entry means visible. For example, tag "g2" with entry
                // "g2-1" shows the container, and "g2-0" hides it.
                if (item.indexOf(mr.obj9 + "-", 0) == 0) {
                    int visibility = item.indexOf("-1", 0) >= 0 ? View.VISIBLE : View.GONE;
                    lin.setVisibility(visibility);
                    break;
                }
            }
        }

        // orientation
        if (!"0".equals(mr.obj1)) {
            lin.setOrientation(LinearLayout.VERTICAL);
        } else {
            lin.setOrientation(LinearLayout.HORIZONTAL);
            lin.setGravity(Gravity.CENTER);
        }

        LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        // Left margin from obj5 and right margin from obj6, in dp. If either fails to parse,
        // setMargins never runs and both stay 0.
        try {
            rlp.setMargins(
                    dpToPx(Integer.parseInt(mr.obj5)),
                    0,
                    dpToPx(Integer.parseInt(mr.obj6)),
                    0
            );
        } catch (Exception ignored) {}

        lin.setLayoutParams(rlp);

        // background logic
        if (mr.obj8 != null && !"0".equals(mr.obj8)) {
            if (Sync.Night)
                lin.setBackground(CreateTheme.customView(mr.obj8 + "n"));
            else
                lin.setBackground(CreateTheme.customView(mr.obj8));
        }

        // A solid fill with a 5 px stroke of the same color and a corner radius from obj7. If a
        // parse fails, the earlier background stays.
        if (mr.obj2 != null && !"0".equals(mr.obj2)) {
            try {
                GradientDrawable shape = new GradientDrawable();
                shape.setColor(Color.parseColor(mr.obj2));
                shape.setStroke(5, Color.parseColor(mr.obj2));
                shape.setCornerRadius(Float.parseFloat(mr.obj7));
                lin.setBackground(shape);
            } catch (Exception ignored) {}
        }


        // The image is blurred on a worker thread, then applied on the UI thread only if the page
        // still exists. Data.blur is called off the main thread.
        if (mr.obj3 != null && !"0".equals(mr.obj3)) {
            CustomTarget<Bitmap> blurTarget = new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                    new Thread(() -> {
                        try {
                            Bitmap blur = Data.blur(PagerViewImage.this, bitmap, Float.parseFloat(mr.obj4));
                            runOnUiThread(() -> {
                                if (!PagerViewImage.isDestroyed(PagerViewImage.this))
                                    lin.setBackground(new BitmapDrawable(getResources(), blur));
                            });
                        } catch (Exception ignored) {}
                    }).start();
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {}
            };
            // Tracked so onDestroy can cancel loads still in flight.
            blurTargets.add(blurTarget);
            Glide.with(this)
                    .asBitmap()
                    .load(mr.obj3)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(blurTarget);
        }

        return lin;
    }

    /**
     * Horizontal containers are wrapped in a centered parent and a HorizontalScrollView with no
     * scrollbar. Vertical ones go into aac directly. In both cases the container reaches the list
     * only here, when its 501 row is seen.
     */
    private void finalizePagerContainer(LinearLayout pagerLayout, boolean containerScrollable) {
        if (pagerLayout == null) return;

        if (containerScrollable) {
            // ساخت والد و HorizontalScrollView
            LinearLayout parent = new LinearLayout(PagerViewImage.this);
            parent.setGravity(Gravity.CENTER);

            HorizontalScrollView h = new HorizontalScrollView(PagerViewImage.this);
            h.setHorizontalScrollBarEnabled(false);

            // After 10 ms, once the children are laid out, the view scrolls fully right, so the
            // row first shows its right end.
            h.postDelayed(() -> h.fullScroll(HorizontalScrollView.FOCUS_RIGHT), 10);

            h.addView(pagerLayout);
            parent.addView(h);

            aac.add(parent);
        } else {
            aac.add(pagerLayout);
        }
    }

    private void setupRecycler() {
        // اگر adapter هنوز ساخته نشده → یک‌بار بساز
        if (adapter == null) {
            // Built on the first response only. Later responses reuse the manager and adapter,
            // which keeps the scroll listener and decorations attached.
            recyclerView.setLayoutManager(new LinearLayoutManager(PagerViewImage.this,
                    LinearLayoutManager.VERTICAL,
                    false));

            adapter = new AdapterR(PagerViewImage.this, aac);
            recyclerView.setAdapter(adapter);
        } else {
            // اگر آماده هست فقط لیست را عوض کن، بدون ساخت Adapter جدید
            adapter.setItems(aac);
            // A full rebind, because aac may have been cleared and refilled rather than changed
            // item by item.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Stops the shared inline player, refreshes the notification, and drops the current adapter's
     * pending handler work before rows are rebuilt.
     */
    private void releaseMediaAndHandlers() {
        // player media cleanup
        stopInlineVideoSafely();
        refreshMusicNotificationState();

        // پاک کردن مدیاهای قبلی AdapterALL
        try {
            if (ax != null && ax.handler != null) ax.handler.removeCallbacksAndMessages(null);
        } catch (Exception ignored) {}
    }

    /**
     * Returns a 200×200 bitmap filled with the parsed color. Color.parseColor throws
     * IllegalArgumentException on an unparsable string, and this method does not catch it.
     */
    public Bitmap paintColor(final String in) {
        final Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.parseColor(in));
        return bitmap;
    }

    /**
     * Uses the system display density and truncates. For example, 7 dp at density 1.5 gives 10.5,
     * which becomes 10 px.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }
    /**
     * An overload of Activity.setTheme that takes a title string. It colors the navigation bar,
     * installs the toolbar as the action bar with an up button, and writes the title into the
     * toolbar's own text view at 12 sp in the app font. Each part has its own try, so a missing
     * toolbar leaves the bar colors already set.
     */
    public void setTheme(String Title){
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = this.getWindow();
                window.setNavigationBarColor(Color.parseColor((Sync.Theme.split("~")[1])));
            }
        }catch (Exception r){}
        try {
            Toolbar toolbar = findViewById(in.prirero.messenger.R.id.toolbar);
            setSupportActionBar(toolbar);
            toolbar.setBackgroundColor(Color.parseColor((Sync.Theme.split("~")[0])));
            // The built-in title is blanked, so only the custom toolbar text shows.
            setTitle("");
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
            TextView tvMessage = toolbar.findViewById(in.prirero.messenger.R.id.toolbarMessage);

            tvMessage.setText(Title);
            tvMessage.setTextSize(12);
            Typeface myFont = appFont();
            tvMessage.setTypeface(myFont);
            Window window = getWindow();
            // The window must draw system bar backgrounds and not be translucent for
            // setStatusBarColor to take effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(Color.parseColor((Sync.Theme.split("~")[1])));
            }
        }catch (Exception r){}

    }

    /**
     * Checks only the camera permission, which the QR path needs before opening the scanner.
     */
    private boolean checkRecord() {
        int CAMERA = checkCallingOrSelfPermission(android.Manifest.permission.CAMERA);
        return CAMERA == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Link has the form "<url>#@!<name>". A short url containing "-500" opens the QR scanner
     * (asking for camera permission first if needed), using the second part as QR.Type. A short
     * url containing "-200" opens the subscription renewal list. Otherwise it sends a "RateAdd"
     * for the current page. Subtitle (.srt) links then go straight to the downloader, and any
     * other link gets a chooser. For example, "-500#@!X" has LinkPlay "-500" of length 4, which
     * takes the QR path.
     */
    public void MessageClick(String Link,int Wa) {
        try {
            String LinkPlay = Link.split("#@!")[0];
            if (LinkPlay.indexOf("-500", 0) >= 0 && LinkPlay.length() < 6) {
                QR.Type = Link.split("#@!")[1];
                if (!checkRecord())
                    REQPermtion.ShowMessage(PagerViewImage.this, 4, 23);
                else {
                    startActivity(new Intent(this, in.prirero.messenger.QR.class));

                }
                return;
            }
            if (LinkPlay.indexOf("-200", 0) >= 0 && LinkPlay.length() < 6) {
                ToastC.ToastShow(getApplicationContext(), "اکانت شما فاقد اشتراک است");

                Intent intent = new Intent(MainFirst.AC, HomeList.class);
                intent.putExtra("Fun", "TamdidMainNoSearchUpdate");
                intent.putExtra("Data", "");
                intent.putExtra("Title", "تمدید اشتراک");
                MainFirst.AC.startActivity(intent);
                return;
            }
            // A link without "#@!" fails here, and the outer catch swallows the error, so the tap
            // does nothing.
            String Name = Link.split("#@!")[1];

            try {
                Data.DownloadString("RateAdd",false,AC.Fun+"`"+AC.Code);

            } catch (Exception r) { }

            final LayoutInflater factory = (LayoutInflater) getSystemService(
                    LAYOUT_INFLATER_SERVICE);
            final View textEntryView = factory.inflate(in.prirero.messenger.R.layout.selectmessage, null);

            if (LinkPlay.toLowerCase().indexOf(".srt", 0) >= 0) {
                Intent intent = new Intent(PagerViewImage.this, Downloader.class);
                startActivity(intent);
                String[] l = LinkPlay.split("/");
                String FileName = (l[l.length - 1]);
                // The file name is the last path segment. Names longer than 60 characters are cut
                // to 60 and get ".srt" added back; for example, a 70-character name becomes its
                // first 60 characters plus ".srt".
                if (FileName.length() > 60)
                    FileName = FileName.substring(0, 60) + ".srt";
                FRAGShowDownload.RequestDownload(Name, LinkPlay, FileName);
            }else {
                List<ListAD.SelectItem> options = new ArrayList<>();
                // Wa equal to 1 adds the in-app and external player options. Sync.limit removes
                // the external downloader, browser and copy options.
                if (Wa == 1) {
                    ListAD.SelectItem playItem= new ListAD.SelectItem();
                    playItem.ID = -1;
                    playItem.Image="playzeebinfo";
                    playItem.Name = "پخش آنلاین با زیب اینفو";
                    options.add(playItem);
                }

                ListAD.SelectItem downloadItem= new ListAD.SelectItem();
                downloadItem.ID = 0;
                downloadItem.Image="downloadicon";
                downloadItem.Name = "دانلود با دانلودر زیب اینفو";
                options.add(downloadItem);

                ListAD.SelectItem deviceItem= new ListAD.SelectItem();
                deviceItem.ID = 20;
                deviceItem.Image="tv";
                deviceItem.Name = "ارسال پخش برای دیوایس دیگر";
                options.add(deviceItem);
                if(!Sync.limit) {
                    ListAD.SelectItem admItem=new ListAD.SelectItem();
                    admItem.ID = 1;
                    admItem.Image="adm";
                    admItem.Name = "دانلود با نرم افزار ADM";
                    options.add(admItem);
                }
                if (Wa == 1) {
                    ListAD.SelectItem mxItem=new ListAD.SelectItem();
                    mxItem.ID = 2;
                    mxItem.Image="mfilm";
                    mxItem.Name = "پخش آنلاین با نرم افزار MX Player";
                    options.add(mxItem);

                    ListAD.SelectItem vlcItem=new ListAD.SelectItem();
                    vlcItem.ID = 3;
                    vlcItem.Image="vlc";
                    vlcItem.Name = "پخش آنلاین با نرم افزار VLC";
                    options.add(vlcItem);
                }
                if(!Sync.limit) {
                    ListAD.SelectItem browserItem=new ListAD.SelectItem();
                    browserItem.ID = 4;
                    browserItem.Image="chrome";
                    browserItem.Name = "باز کردن لینک در مرورگر";
                    options.add(browserItem);

                    ListAD.SelectItem copyItem=new ListAD.SelectItem();
                    copyItem.ID = 5;
                    copyItem.Image="copy";
                    copyItem.Name = "کپی لینک دانلود";
                    options.add(copyItem);
                }

                ListAD.SelectItem followingItem=new ListAD.SelectItem();
                followingItem.ID = 21;
                followingItem.Image="people";
                followingItem.Name = "ارسال پخش Following زیب اینفو";
                options.add(followingItem);

                ListView listView = textEntryView.findViewById(in.prirero.messenger.R.id.selectMessage);

                if(Sync.Night)listView.setBackgroundColor(Color.parseColor("#404040"));

                listView.setAdapter(new ShowItemSelectAlert(this, R.layout.rowyoutext2,
                        options));

                final AlertDialog dialog = new AlertDialog.Builder(this)
                        .setView(textEntryView)
                        .create();

                listView.setOnItemClickListener((parent, view, position, id) -> {
                    dialog.dismiss();
                    // Dispatch is by item ID, because the visible positions change with Wa and
                    // Sync.limit.
                    switch (options.get(position).ID) {
                        case -1:
                            Intent intent_upload = new Intent(this, VideoPlay.class);
                            intent_upload.putExtra("urlplay", LinkPlay);
                            intent_upload.putExtra("title", Name);
                            startActivity(intent_upload);
                            break;
                        case 0:
                            Intent intent = new Intent(PagerViewImage.this, Downloader.class);
                            startActivity(intent);
                            String[] l1 = LinkPlay.split("/");
                            // The downloader gets the last path segment of the url as its file
                            // name.
                            FRAGShowDownload.RequestDownload(Name, LinkPlay, l1[l1.length - 1]);

                            break;
                        case 1:
                            MyApp.SELECTFILE = true;
                            tryOpenAdm(LinkPlay);
                            break;
                        case 2:
                            tryOpenMx(LinkPlay);
                            break;
                        case 3:
                            try {
                                Intent nIntent = new Intent(Intent.ACTION_VIEW);
                                nIntent.setPackage("org.videolan.vlc");
                                nIntent.setDataAndType(Uri.parse(LinkPlay), "video/h264");
                                startActivity(nIntent);
                            } catch (Exception r1) {
                                MessageDownload("VLC");
                            }
                            break;
                        // Tries one browser package first. If it is not installed, the package is
                        // cleared and the same view intent goes to any handler.
                        case 4:
                            Intent nIntent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(LinkPlay));
                            nIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            nIntent.setPackage("com.android.chrome");
                            try {
                                startActivity(nIntent);
                            } catch (ActivityNotFoundException ex) {
                                nIntent.setPackage(null);
                                startActivity(nIntent);
                            }
                            break;
                        case 5:
                            ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText("label", LinkPlay);
                            cmb.setPrimaryClip(clip);
                            ToastC.ToastShow(getApplicationContext(), "کپی شد !");
                            break;
                        // The link and name are kept for the next step. Offline accounts get a
                        // prompt with a go-online button. Online ones request the device list,
                        // which comes back to GetListDevice.
                        case 20:
                            LinkSend = Link;
                            TitleSend = Name;
                            if (!Sync.Online) {
                                AlertDialog alertDialog = new AlertDialog.Builder(AC)
                                        .setTitle("آفلاین")
                                        .setCancelable(true)
                                        .setMessage(" اکانت شما آفلاین است در هنگام آفلاین بودن امکان ارسال کامنت امکان پذیر نمیباشد")
                                        .setPositiveButton("بازگشت", (dialog1, which) -> {
                                        })
                                        .setNegativeButton("آنلاین شم !", (dialog1, which) -> in.prirero.messenger.Process.BackOnline(Sync.RUNIDUSER, Sync.RUNMD5))
                                        .setIcon(R.drawable.informaion)
                                        .show();
                                styleDialog(alertDialog);

                            } else
                                Data.DownloadString("GetListDevice",false,"");
                            break;
                        // The link and name are kept, and the followed-user picker in ListUser2
                        // sends them.
                        case 21:
                            LinkSend = Link;
                            TitleSend=Name;
                            ListUser2();
                            break;
                    }
                });

                dialog.show();
            }
        } catch (Exception r) {

        }
    }

    /**
     * Tries four package variants in turn and stops at the first that starts. Only when the last
     * one also fails does it show the install prompt.
     */
    private void tryOpenAdm(String url) {
        try {
            Intent x = new Intent(Intent.ACTION_VIEW);
            x.setPackage("com.dv.adm.pro");
            x.setDataAndType(Uri.parse(url), "*/*");
            startActivity(x);
            return;
        } catch (Exception ignored) {}

        try {
            Intent x = new Intent(Intent.ACTION_VIEW);
            x.setPackage("com.dv.adm");
            x.setDataAndType(Uri.parse(url), "*/*");
            startActivity(x);
            return;
        } catch (Exception ignored) {}

        try {
            Intent x = new Intent(Intent.ACTION_VIEW);
            x.setPackage("com.dv.adm.old");
            x.setDataAndType(Uri.parse(url), "*/*");
            startActivity(x);
            return;
        } catch (Exception ignored) {}

        try {
            Intent x = new Intent(Intent.ACTION_VIEW);
            x.setPackage("com.dv.adm.pay");
            x.setDataAndType(Uri.parse(url), "*/*");
            startActivity(x);
            return;
        } catch (Exception e) {
            MessageDownload("ADM");
        }
    }

    /**
     * Tries two package variants with a video type. Only when both fail does it show the install
     * prompt.
     */
    private void tryOpenMx(String url) {
        try {
            Intent x = new Intent(Intent.ACTION_VIEW);
            x.setPackage("com.mxtech.videoplayer.pro");
            x.setDataAndType(Uri.parse(url), "video/h264");
            startActivity(x);
            return;
        } catch (Exception ignored) {}

        try {
            Intent x = new Intent(Intent.ACTION_VIEW);
            x.setPackage("com.mxtech.videoplayer.ad");
            x.setDataAndType(Uri.parse(url), "video/h264");
            startActivity(x);
        } catch (Exception e) {
            MessageDownload("MX");
        }
    }
    /**
     * A link containing "-200" anywhere (no length limit here, unlike MessageClick) opens the
     * subscription renewal list. Otherwise it sends a "RateAdd" and offers download or install as
     * one of three ringtone kinds. Downloads are saved as the name with spaces turned to
     * underscores plus "-Ring.mp3"; for example, "My Song" becomes "My_Song-Ring.mp3". Item IDs 1
     * to 3 are passed to Data.DownloadRing as the ringtone kind.
     */
    public void InstallRingtone(String Link,String Name) {
        if (Link.indexOf("-200", 0) >= 0) {
            ToastC.ToastShow(getApplicationContext(), "اکانت شما فاقد اشتراک است");
            Intent intent = new Intent(MainFirst.AC, HomeList.class);
            intent.putExtra("Fun", "TamdidMainNoSearchUpdate");
            intent.putExtra("Data", "");
            intent.putExtra("Title", "تمدید اشتراک");
            MainFirst.AC.startActivity(intent);
            return;
        }
        try {
            Data.DownloadString("RateAdd",false,AC.Fun+"`"+AC.Code);

        } catch (Exception r) { }
        try {


            final LayoutInflater factory = (LayoutInflater) getSystemService(
                    LAYOUT_INFLATER_SERVICE);
            final View textEntryView = factory.inflate(in.prirero.messenger.R.layout.selectmessage, null);


            List<ListAD.SelectItem> options = new ArrayList<>();
            ListAD.SelectItem downloadItem= new ListAD.SelectItem();
            downloadItem.ID = 0;
            downloadItem.Image="downloadicon";
            downloadItem.Name = "دانلود";
            options.add(downloadItem);

            ListAD.SelectItem ringtoneItem= new ListAD.SelectItem();
            ringtoneItem.ID = 1;
            ringtoneItem.Image="r1";
            ringtoneItem.Name = "نصب برای زنگ تلفن";
            options.add(ringtoneItem);
            ListAD.SelectItem smsItem= new ListAD.SelectItem();
            smsItem.ID = 2;
            smsItem.Image="r2";
            smsItem.Name = "نصب برای پیامک";
            options.add(smsItem);
            ListAD.SelectItem alarmItem= new ListAD.SelectItem();
            alarmItem.ID = 3;
            alarmItem.Image="r3";
            alarmItem.Name = "نصب برای آلارم";
            options.add(alarmItem);

            ListView listView = textEntryView.findViewById(in.prirero.messenger.R.id.selectMessage);
            if(Sync.Night)listView.setBackgroundColor(Color.parseColor("#404040"));
            listView.setAdapter(new ShowItemSelectAlert(this, R.layout.rowyoutext2,
                    options));

            final AlertDialog dialog = new AlertDialog.Builder(this)
                    .setView(textEntryView)
                    .create();


            listView.setOnItemClickListener((parent, view, position, id) -> {
                dialog.dismiss();
                if (options.get(position).ID == 0) {
                    Intent intent = new Intent(PagerViewImage.this, Downloader.class);
                    startActivity(intent);
                    FRAGShowDownload.RequestDownload(Name, Link, Name.replace(" ", "_") + "-Ring.mp3");

                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {


                        // On API 23 and up, installing needs the write-settings permission.
                        // Without it the dialog only opens the system settings page for this
                        // package and returns, so the user has to pick the option again
                        // afterwards.
                        if (!Settings.System.canWrite(this)) {

                            AlertDialog ad = new AlertDialog.Builder(this).create();
                            ad.setCancelable(false);
                            ad.setMessage("برای نصب اتوماتیک رینگتون دسترسی تنظیمات را برای زیب اینفو فعال کنید" + "\n" + "\n");

                            ad.setOnShowListener(arg0 -> {
                                Typeface myFont = appFont();
                                Button yesButton1 = ad.getButton(AlertDialog.BUTTON_POSITIVE);
                                if (yesButton1 != null) {
                                    yesButton1.setTextSize(13);
                                    yesButton1.setBackgroundResource(R.drawable.ripelogin4);
                                    yesButton1.setTextColor(Color.parseColor("#FFFFFF"));
                                    yesButton1.setTypeface(myFont);
                                }
                                Button noButton = ad.getButton(AlertDialog.BUTTON_NEGATIVE);
                                if (noButton != null) {
                                    noButton.setTextSize(13);
                                    noButton.setTextColor(Color.parseColor("#E1163C"));
                                    noButton.setTypeface(myFont);
                                }
                            });
                            ad.setButton(AlertDialog.BUTTON_POSITIVE, "فعال کردن دسترسی", (dialog12, which) -> {
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:" + getPackageName()));
                                startActivity(intent);
                            });

                            ad.setButton(AlertDialog.BUTTON_NEGATIVE, "بازگشت", (dialog1, which) -> {

                            });

                            ad.show();
                            styleDialog(ad);
                            return;
                        }

                    }
                    Data.DownloadRing(Link, Name, options.get(position).ID);
                }
            });

            dialog.show();
        } catch (Exception r) {

        }
    }


    /**
     * Empties the rows and attaches a fresh adapter over the empty list before leaving. It also
     * shows the image container again and tears down the player through PlayerCheck.Destroy.
     */
    @Override
    public void onBackPressed() {
        aac.clear();
        adapter = new AdapterR(PagerViewImage.this, aac);
        if (recyclerView != null) recyclerView.setAdapter(adapter);
        if (imageContainer != null) imageContainer.setVisibility(View.VISIBLE);
        PlayerCheck.Destroy();
        refreshMusicNotificationState();
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The toolbar's up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        // Items are matched by title, because onCreateOptionsMenu adds them by title with no IDs.
        // The titles must match those strings exactly, and any other title finishes the page.
        switch (item.getTitle().toString())
        {
            case "Help":
            {
                // Opens another instance of this activity as a help page. ShowRN makes it download
                // directly, and the "0" image keeps the hero container hidden.
                Intent intent = new Intent(this, PagerViewImage.class);
                intent.putExtra("Fun", "HelpShow");
                intent.putExtra("Data", Help);
                intent.putExtra("Title", "راهنما");
                intent.putExtra("Action", "ShowRN");
                intent.putExtra("Image", "0");
                intent.putExtra("w", 0);
                intent.putExtra("h", 0);
                startActivity(intent);
                break;
            }
            case "Update":
            {
                // At least three seconds must have passed since LastUpdate. For example, a tap two
                // seconds after a refresh only shows the recently-updated snackbar.
                if(DateTimeCAL.CompareSecound(DateTimeCAL.getNowDateTime(),LastUpdate)>=3) {
                    LastUpdate=DateTimeCAL.getNowDateTime();
                    Data.DownloadString(Fun,Fun.indexOf("NoOffline", 0) < 0, Code);
                    ShowUpdate=true;
                }else {
                    Snackbar NetSnack=Snackbar.make(getWindow().getDecorView().getRootView(),"به تازگی بروز شده است !",Snackbar.LENGTH_SHORT)
                            .setAction("Action", null);
                    NetSnack.getView().setBackgroundColor(Color.parseColor(Sync.Theme.split("~")[0]));
                    TextView snackText = NetSnack.getView().findViewById(R.id.snackbar_text);
                    if (snackText != null) {
                        Typeface myFont = appFont();
                        snackText.setTypeface(myFont);
                    }
                    ViewCompat.setLayoutDirection(NetSnack.getView(), ViewCompat.LAYOUT_DIRECTION_RTL);
                    NetSnack.show();
                }
                break;
            }
            case "Share":
            {
                GenrateLinkShare();
                break;
            }
            case "Favorite":
            {
                // Sends "FAV" with a trailing "`0", and un favorite below sends "`1". On music or
                // play pages whose last data contains the playing path, it flips "f=1" and "f=0"
                // in that path and in the matching Sync.ListMusic links, then reloads. Otherwise
                // it only flips State and the menu locally.
                Data.DownloadString("FAV",false,Fun+"`"+Code+"`0");
                if (Fun.indexOf("Music", 0) >= 0 || Fun.indexOf("Play", 0) >= 0) {
                    if (LastData.indexOf(Sync.PATHPLAYMEDIA,0)>=0) {

                        // Links are matched against the path before it is rewritten, so the same
                        // entries are found that were playing.
                        for (int i = 0; i < Sync.ListMusic.size(); i++) {
                             if (Sync.ListMusic.get(i).Link.equals(Sync.PATHPLAYMEDIA)) {
                                if (Sync.PATHPLAYMEDIA.indexOf("f=1",0)>=0)
                                    Sync.ListMusic.get(i).Link  = Sync.ListMusic.get(i).Link.replace("f=1","f=0");
                                else
                                    Sync.ListMusic.get(i).Link  = Sync.ListMusic.get(i).Link.replace("f=0","f=1");

                            }
                        }
                        if (Sync.PATHPLAYMEDIA.indexOf("f=1",0)>=0 )
                            Sync.PATHPLAYMEDIA=Sync.PATHPLAYMEDIA.replace("f=1","f=0");
                        else
                            Sync.PATHPLAYMEDIA=Sync.PATHPLAYMEDIA.replace("f=0","f=1");
                        Update(true,false);
                    }else {
                        // State 0 shows the un favorite item in place of Favorite.
                        State = 0;
                        invalidateOptionsMenu();
                    }
                }else {
                    State=0;
                    invalidateOptionsMenu();
                }
                refreshMusicNotificationState();
                break;
            }
            case "un favorite":
            {
                Data.DownloadString("FAV",false,Fun+"`"+Code+"`1");
                if (Fun.indexOf("Music", 0) >= 0 || Fun.indexOf("Play", 0) >= 0) {
                    if (LastData.indexOf(Sync.PATHPLAYMEDIA,0)>=0) {
                        for (int i = 0; i < Sync.ListMusic.size(); i++) {
                            if (Sync.ListMusic.get(i).Link.equals(Sync.PATHPLAYMEDIA)) {
                                if (Sync.PATHPLAYMEDIA.indexOf("f=1",0)>=0)
                                    Sync.ListMusic.get(i).Link  = Sync.ListMusic.get(i).Link.replace("f=1","f=0");
                                else
                                    Sync.ListMusic.get(i).Link  = Sync.ListMusic.get(i).Link.replace("f=0","f=1");
                            }
                        }
                        if (Sync.PATHPLAYMEDIA.indexOf("f=1",0)>=0 )
                            Sync.PATHPLAYMEDIA=Sync.PATHPLAYMEDIA.replace("f=1","f=0");
                        else
                            Sync.PATHPLAYMEDIA=Sync.PATHPLAYMEDIA.replace("f=0","f=1");
                        Update(true,false);
                    }else {
                        // State 1 shows the Favorite item again.
                        State = 1;
                        invalidateOptionsMenu();
                    }
                }else {
                    State=1;
                    invalidateOptionsMenu();
                }
                refreshMusicNotificationState();
                break;
            }
            default:finish();
        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * Pages with "ShowNazar" in Fun get no items. Items are added only into an empty menu, in the
     * fixed order Help, Favorite, un favorite, an optional Update and Share. The getItem(0),
     * getItem(1) and getItem(2) visibility calls depend on that order.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if(Fun.indexOf("ShowNazar",0)>=0)
            return true;
        if(menu.size()==0) {
            menu.add("Help").setIcon(R.drawable.helpmenu).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            menu.add("Favorite").setIcon(R.drawable.bookmark).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            menu.add("un favorite").setIcon(R.drawable.unbookmark).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            if(Fun.indexOf("UpdateFull",0)>=0)
            {
                menu.add("Update").setIcon(R.drawable.refresh).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            }
            menu.add("Share").setIcon(R.drawable.share).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        if(Help.equals(""))
            menu.getItem(0).setVisible(false);
        if(State==1) {
            menu.getItem(1).setVisible(true);
            menu.getItem(2).setVisible(false);
        }else if(State==0) {
            menu.getItem(1).setVisible(false);
            menu.getItem(2).setVisible(true);
        }else
        {
            menu.getItem(1).setVisible(false);
            menu.getItem(2).setVisible(false);
        }

        MEN = menu;
        return true;
    }

    /**
     * Builds a non-cancellable install prompt whose title and message depend on a keyword found in
     * Who. For the first keyword, the positive button opens a store listing and falls back to a
     * web page if no store app handles it. For the others it sends a "ToolsDownload" request with
     * Who. If Who matches no keyword, the dialog has no title or message.
     */
    public void MessageDownload(String Who) {
        try {

            AlertDialog ad = new AlertDialog.Builder(this).create();
            ad.setCancelable(false);
            if(Who.indexOf("VLC",0)>=0) {
                ad.setTitle("VLC");
                ad.setMessage("برای پخش آنلاین با نرم افزار VLC باید ابتدا نرم افزار VLC را نصب نمایید برای نصب این پخش کننده حرفه ای از دکمه زیر کمک بگیرید" + "\n" + "\n");
            }else if(Who.indexOf("MX",0)>=0) {
                ad.setTitle("MX Player");
                ad.setMessage("برای پخش آنلاین به نرم افزار MX Player نیاز دارید برای دانلود این نرم افزار از دکمه زیر برای دانلود کمک بگیرید پس از دانلود نرم افزار پخش آنلاین MX Player را نصب نمایید" + "\n" + "\n");
            }else if(Who.indexOf("ADM",0)>=0) {
                ad.setTitle("ADM");
                ad.setMessage("برای دانلود با سرعت بالا و همچنین امکان ادامه دانلود در صورت اختلال اینترنت به نرم افزار ADM نیاز دارید این برنامه فیلم و سریال ها را با سرعت بالا و بدون مشکل دانلود میکند برای دانلود از دکمه زیر کمک بگیرید" + "\n" + "\n");
            }else if(Who.indexOf("BSPlayer",0)>=0) {
                ad.setTitle("BSPlayer");
                ad.setMessage("برای پخش فیلم به همراه فایل زیرنویس احتیاج به نرم افزار پخش کننده BSPlayer دارید برای نصب این نرم افزار از دکمه زیر کمک بگیرید" + "\n" + "\n");
            }
            ad.setOnShowListener(arg0 -> {
                Button yesButton1 = ad.getButton(AlertDialog.BUTTON_POSITIVE);
                if (yesButton1 != null) {
                    yesButton1.setTextSize(17);
                    yesButton1.setBackgroundResource(R.drawable.ripelogin4);
                    yesButton1.setTextColor(Color.parseColor("#FFFFFF"));
                    Typeface myFont = appFont();
                    yesButton1.setTypeface(myFont);
                }
                Button noButton = ad.getButton(AlertDialog.BUTTON_NEGATIVE);
                if (noButton != null) {
                    noButton.setTextSize(17);
                    noButton.setTextColor(Color.parseColor("#E1163C"));
                    Typeface myFont = appFont();
                    noButton.setTypeface(myFont);
                }
            });
            ad.setButton(AlertDialog.BUTTON_POSITIVE, "دانلود میکنم", (dialog12, which) -> {

                if(Who.indexOf("VLC",0)>=0) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=org.videolan.vlc")));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=org.videolan.vlc")));
                    }
                }else
                    Data.DownloadString("ToolsDownload",false,Who);

            });

            ad.setButton(AlertDialog.BUTTON_NEGATIVE, "بستن", (dialog1, which) -> {

            });

            ad.show();
            styleDialog(ad);
        } catch (Exception r) {

        }
    }

    /**
     * A Result of "0" shows a no-devices dialog and clears LinkSend. Otherwise Result holds
     * "!!"-separated entries of the form "id~image~name", and empty pieces are skipped. For
     * example, "d1~tv~Box!!d2~tv~TV Online" gives two devices.
     */
    public void GetListDevice(String Result)
    {
        if (Result.equals("0")) {

            AlertDialog ad = new AlertDialog.Builder(this).create();
            ad.setCancelable(false);
            ad.setTitle("دیوایسی یافت نشد");
            ad.setMessage(  "هیچ دیوایس آنلاینی یافت نشد\nاین سرویس برای ارسال پخش یا دانلود بر روی تلوزیون هوشمند یا اندروید باکس و یا تبلت شماست" +
                    "\nشما به راحتی از طریق این سرویس با انتخاب یکی از دستگاه های متصل به اکانت خود پخش آنلاین یا دانلود را به صورت اتوماتیک بر روی تلوزیون یا دیوایس دیگر خود انجام میدهید" +
                    "\nدر صورتی که دیوایس های متصل به اکانت خود را نمیتوانید مشاهده کنید ابتدا نسخه جدید زیب اینفو را بر روی دیوایس های خود نصب نمایید سپس از آنلاین بودن دیوایس و اتصال به این اکانت خود اطمینان حاصل نمایید");

            LinkSend="";
            ad.setButton(AlertDialog.BUTTON_POSITIVE, "بستن", (dialog, which) -> {

            });

            ad.show();
            styleDialog(ad);

            return;
        }
        List<ListAD.SelectItemID> options = new ArrayList<>();
        String[] list = Result.split("!!");
        for (String l : list) {
            if (!l.equals("")) {
                String[] m = l.split("~");
                ListAD.SelectItemID deviceOption=new ListAD.SelectItemID();
                deviceOption.ID=m[0];
                deviceOption.Image=m[1];
                deviceOption.Name=m[2];
                options.add(deviceOption);
            }
        }

        final LayoutInflater factory = (LayoutInflater) getSystemService(
                LAYOUT_INFLATER_SERVICE);
        final View textEntryView = factory.inflate(in.prirero.messenger.R.layout.selectmessage, null);

        ListView listView = textEntryView.findViewById(in.prirero.messenger.R.id.selectMessage);

        if(Sync.Night)listView.setBackgroundColor(Color.parseColor("#404040"));

        listView.setAdapter(new ShowItemSelectAlertID(this, R.layout.rowyoutext2, options));

        final AlertDialog dialog = new AlertDialog.Builder(this).setView(textEntryView).setTitle("یکی از دیوایس های خود را انتخاب کنید")
                .create();

        // Cancelling either picker drops the pending link, so a later device list does not resend
        // it.
        dialog.setOnCancelListener(dialogInterface -> LinkSend = "");

        listView.setOnItemClickListener((parent, view, position, id) -> {

                    String Device = options.get(position).ID;
                    dialog.dismiss();
                    List<ListAD.SelectItem> deviceActions = new ArrayList<>();
                    ListAD.SelectItem playAction=new ListAD.SelectItem();
                    playAction.ID=1;
                    playAction.Name="پخش آنلاین بر روی دیوایس";
                    playAction.Image="playerplay";
                    deviceActions.add(playAction);
                    // Devices whose name contains "TV Online" get only the play action. Others
                    // also get download.
                    if (options.get(position).Name.indexOf("TV Online",0)==-1) {
                        ListAD.SelectItem downloadAction=new ListAD.SelectItem();
                        downloadAction.ID=0;
                        downloadAction.Name="دانلود بر روی دیوایس";
                        downloadAction.Image="downloadicon";
                        deviceActions.add(downloadAction);
                    }

                    final LayoutInflater factory1 = (LayoutInflater) getSystemService(
                            LAYOUT_INFLATER_SERVICE);
                    final View textEntryView1 = factory1.inflate(in.prirero.messenger.R.layout.selectmessage, null);

                    ListView listView1 = textEntryView1.findViewById(in.prirero.messenger.R.id.selectMessage);
                    if(Sync.Night)listView1.setBackgroundColor(Color.parseColor("#404040"));
                    listView1.setAdapter(new ShowItemSelectAlert(this, R.layout.rowyoutext2, deviceActions));
                    final AlertDialog dialog1 = new AlertDialog.Builder(this).setView(textEntryView1).setTitle("دیوایس "+ options.get(position).Name + " انتخاب شد")
                            .create();


                    dialog1.setOnCancelListener(dialogInterface -> LinkSend = "");

                    listView1.setOnItemClickListener((parent1, view1, position1, id1) -> {
                        dialog1.dismiss();
                        // For other devices, a monitor message goes first and Controll opens for
                        // that device. The play or download command follows.
                        if (options.get(position).Name.indexOf("TV Online",0)==-1) {
                            Sync.Send("MyDeviceControll~" + Device + "~Monitor!@" + Sync.RUNMD5 + "!@");
                            Intent intent = new Intent(PagerViewImage.this, Controll.class);
                            intent.putExtra("device", Device);
                            startActivity(intent);
                        }
                        // The message is "MyDevicePlay~device~actionID~link~Fun~Code~title~image".
                        // The action ID comes from deviceActions, so play is 1 and download is 0
                        // whatever their order. LinkSend is cleared afterwards.
                        Sync.Send("MyDevicePlay~" + Device + "~" + deviceActions.get(position1).ID + "~" + LinkSend + "~"+Fun+"~"+Code+"~"+TitleSend+"~"+ImageMain);
                        LinkSend = "";
                    });
                    dialog1.show();
                    styleDialog(dialog1);

        });
        dialog.show();
        styleDialog(dialog);
    }
    /**
     * Lists followed users (type '1', highest ID first), reading id from column 1, name from
     * column 3 and image from column 2, and skips one fixed user id. Picking a user asks for
     * confirmation and then sends "OtherDevicePlay" with the pending link. With no rows, it asks
     * the server for the follower list and shows a snackbar; the user has to choose the option
     * again once the list arrives.
     */
    public void ListUser2()
    {
        userGroups.clear();
        Cursor c = null;
        try {
                c= DataBase.RunQueryWithResult(Sync.RUNIDUSER, "Select * from TFriend where type='1' order by ID desc");
                if (c != null && c.getCount()!=0) {
                    c.moveToFirst();
                    for (int i = 0; i < c.getCount(); i++) {
                        ListAD.ListUserGroup followed = new ListAD.ListUserGroup();
                        followed.iduser = c.getString(1);
                        // The skipped row still advances the cursor, so the count-based loop stays
                        // aligned with the rows.
                        if(followed.iduser.equals("1015182")) {
                            c.moveToNext();
                        }else {
                            followed.Name =c.getString(3);
                            followed.Image=c.getString(2);
                            userGroups.add(followed);
                            c.moveToNext();
                        }
                    }
                    View v = getLayoutInflater().inflate(in.prirero.messenger.R.layout.selectmessage, null);
                    ListView listView = v.findViewById(in.prirero.messenger.R.id.selectMessage);
                    listView.setAdapter(new ShowListGroup(getApplicationContext(), R.layout.rowyoutext2,
                            userGroups));


                    if(Sync.Night)listView.setBackgroundColor(Color.parseColor("#404040"));
                    final AlertDialog.Builder builder = new AlertDialog.Builder(this)
                            .setTitle("سوال")
                            .setCancelable(false)
                            .setNegativeButton(android.R.string.no, (dialog, which) -> {

                            })
                            .setIcon(R.drawable.informaion);
                    final AlertDialog dialog=new AlertDialog.Builder(this).setView(v)
                                    .show();

                    listView.setOnItemClickListener((parent, view, position, id) -> {
                                dialog.dismiss();
                                // The builder is shared across clicks. Each click sets a new
                                // positive button and message, so the confirmation always refers
                                // to the latest pick.
                                builder.setPositiveButton(android.R.string.yes, (dialog1, which) -> {
                                    Sync.Send("OtherDevicePlay~" + userGroups.get(position).iduser + "~1~" + LinkSend + "~"+Fun+"~"+Code+"~"+TitleSend+"~"+ImageMain);
                                    LinkSend="";
                                });

                                builder.setMessage("آیا میخواید به صورت زنده برای کاربر  "+userGroups.get(position).Name+" پخش کنید ؟");
                                AlertDialog alertDialog=builder.show();
                                styleDialog(alertDialog);
                            });
                } else {
                    Sync.Send("Follower~"+Data.TokenFriend());
                    Snackbar NetSnack=Snackbar.make(AC.getWindow().getDecorView().getRootView(),"در حال دریافت لیست Following",Snackbar.LENGTH_LONG)
                            .setAction("Action", null);
                    TextView snackText = NetSnack.getView().findViewById(R.id.snackbar_text);
                    if (snackText != null) {
                        Typeface myFont = appFont();
                        snackText.setTypeface(myFont);
                    }
                    ViewCompat.setLayoutDirection(NetSnack.getView(), ViewCompat.LAYOUT_DIRECTION_RTL);
                    NetSnack.show();
                }
        } catch (Exception dd) {
        } finally {
            closeCursor(c);
        }

    }
    /**
     * Stores the upload context and opens the file explorer. checkWriteExternalPermission returns
     * true, so the explorer branch is the one taken. FileManagerSEL makes the next onResume
     * consume FileExplorer.Result.
     */
    public void SelectFileUpload(String Fun,String Data,boolean FileManager1)
    {
        funUpload=Fun;
        DataUpload=Data;
        Last=FileManager1;
        if(!checkWriteExternalPermission()) REQPermtion.ShowMessage(PagerViewImage.this,1,19);
        else {
            FileManagerSEL = true;
            Intent i = new Intent(PagerViewImage.this, FileExplorer.class);
            i.putExtra("EnableAnySelect", false);
            startActivity(i);
        }

    }
    /**
     * Handles only the crop screen (request 101) with RESULT_OK. It sets FileSelect to the cropped
     * file's path, or to an empty string when the crop result is missing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 101:

                    CropImage.ActivityResult result = CropImage.getActivityResult(data);
                    if (resultCode == RESULT_OK && result != null) {
                        FileSelect=result.getUri().getPath();

                    } else
                        FileSelect="";

                    break;

            }
        }
    }
    /**
     * Returns true without checking anything, so SelectFileUpload goes straight to the file
     * explorer.
     */
    private static boolean checkWriteExternalPermission()
    {
        return true;
    }

}
