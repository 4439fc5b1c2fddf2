/*
 * Shows a content page that is built from a server reply. onCreate reads the intent extras, loads
 * the night mode and theme, starts the header image and asks Data for the page through Update.
 * Reciver parses each reply on a worker thread and, on the UI thread, turns the rows into views
 * for a RecyclerView through AdapterALL and AdapterR. Clicks on rows come back through
 * MessageClick and InstallRingtone, which open choice dialogs for playback, download, ringtone
 * install or sending to another device. The static AC, Sync's shared settings and the fields
 * LinkSend and TitleSend carry state between these steps. onDestroy and the lifecycle methods drop
 * posted callbacks, Glide targets and the shared player.
 */
package in.prirero.messenger.ui.result;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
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
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.ObjectKey;
import com.google.android.material.snackbar.Snackbar;
import com.vanniktech.emoji.EmojiManager;
import com.vanniktech.emoji.google.GoogleEmojiProvider;

import in.prirero.messenger.CreateTheme;
import in.prirero.messenger.Data;
import in.prirero.messenger.DataBase;
import in.prirero.messenger.FileExplorer;
import in.prirero.messenger.ListAD;
import in.prirero.messenger.ListAD.MenuResult;
import in.prirero.messenger.ListAD.SelectItem;
import in.prirero.messenger.ListAD.SelectItemID;
import in.prirero.messenger.MainFirst;
import in.prirero.messenger.MyApp;
import in.prirero.messenger.PlayerCheck;
import in.prirero.messenger.Process;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class PagerViewImageEVENT extends AppCompatActivity {


    /**
     * Bound to the main looper, so every runnable posted here runs on the UI thread. This includes
     * the timed refresh that Reciver schedules and the delayed reassignment of AC in onResume.
     * removeUiCallbacks empties it in one call.
     */
    private final Handler uiHandler = new Handler(HandlerHelper.mainLooper());
    /**
     * Holds the Glide targets passed through trackTarget so that clearTrackedTargets can cancel
     * them in onDestroy. The list is synchronized, but iteration still needs the explicit lock
     * taken in clearTrackedTargets.
     */
    private final List<CustomTarget<?>> activeTargets = Collections.synchronizedList(new ArrayList<CustomTarget<?>>());

    /**
     * Loaded lazily by appFont and nulled in onDestroy, so the asset is read at most once per
     * activity instance.
     */
    private Typeface cachedAppFont;

    /**
     * Lets finally blocks close cursors that may be null or already closed without throwing.
     */
    private static void closeCursor(Cursor cursor) {
        try {
            if (cursor != null && !cursor.isClosed()) cursor.close();
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns the cached asset font. If loading the asset throws, it returns the system default
     * typeface, so callers always get a usable Typeface. A failed load is not cached, so the next
     * call tries the asset again.
     */
    private Typeface appFont() {
        try {
            if (cachedAppFont == null) {
                cachedAppFont = Typeface.createFromAsset(getAssets(), "Fonts/BHoma.ttf");
            }
            return cachedAppFont;
        } catch (Exception ignored) {
            return Typeface.DEFAULT;
        }
    }

    public AdapterR adapter;
    boolean FileManagerSEL;
    String funUpload = "";
    String DataUpload = "";
    String FileSelect = "";
    public Menu MEN;
    String Action;
    String ImageMain;
    int w, h;
    public String Fun = "";
    public String Code = "";
    boolean First = true;
    public boolean Active = true;
    /**
     * Not read anywhere in this activity.
     */
    int noRemove = 1000;
    public AdapterALL ax = null;
    List<ListAD.MenuResult> li = null;
    List<View> aac = new ArrayList<>();
    /**
     * Points to the most recent live instance. onCreate and onResume set it, and finish,
     * onBackPressed and onDestroy clear it. Reciver posts its UI work through AC, and MessageClick
     * and InstallRingtone read AC.Fun and AC.Code.
     */
    public static PagerViewImageEVENT AC;
    ImageView image1;
    public ProgressBar ploadd;
    /**
     * Favorite state from the server's type 100 row: 1 or 0 chooses which bookmark item
     * onCreateOptionsMenu shows, and the initial -1 hides both.
     */
    public int State = -1;
    /**
     * Holds the link being sent to another device between the option dialog in MessageClick and
     * the final Sync.Send in GetListDevice or ListUser2. It is reset to "" after sending or when
     * those dialogs are cancelled.
     */
    public String LinkSend = "";
    String TitleSend = "";
    public String Title;
    RecyclerView recyclerView;
    List<ListAD.ListUserGroup> followedUsers = new ArrayList<>();
    public ImageView im1;
    public ImageView im2;
    Runnable runnable;
    LinearLayout ball;
    LinearLayout line;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_film);


        // Runs before any view is styled, because setTheme and NightCheck below read Sync.Theme
        // and Sync.Night, which this call sets.
        CheckNight();

        try {
            EmojiManager.install(new GoogleEmojiProvider());
        } catch (Exception ignored) {
        }
        AC = this;
        Intent intent = getIntent();
        im1 = findViewById(R.id.gifBackPager1);
        im2 = findViewById(R.id.gifBackPager2);
        ball = findViewById(R.id.backall);

        // The activity closes at once when this check on Process fails, before any extras are read
        // or any network request is made.
        if (!Process.PATTERN("1", 1)) {
            finish();
            return;
        }
        try {
            Process.KEY();
        } catch (Exception ignored) {
        }

        // Fun and Code identify the page in every Data request and every reply check in Reciver.
        // Data, Title, Image and Action come straight from the starting intent and may be null if
        // the extra is absent.
        Fun = intent.getStringExtra("Fun");
        Code = intent.getStringExtra("Data");
        Title = intent.getStringExtra("Title");
        ImageMain = intent.getStringExtra("Image");
        Action = intent.getStringExtra("Action");
        recyclerView = findViewById(R.id.rvAnimals);
        w = intent.getIntExtra("w", 0);
        h = intent.getIntExtra("h", 0);

        // For this Fun value the activity clears notification id 6000, resets Sync.TZang and stops
        // MainQ from refreshing on resume. onResume and onDestroy repeat the same clean-up.
        if ("AlertShowNazar".equals(Fun)) {
            NotificationManagerCompat.from(this).cancel(6000);
            Sync.TZang = "-2";
            if (MainQ.AC != null) {
                MainQ.AC.EnableRefreshResume = false;
            }
        }
        line = findViewById(R.id.linimage);
        ploadd = findViewById(R.id.progressMain);
        image1 = findViewById(R.id.image1);
        // In ShowRI mode the header image is stretched to w and h plus 40 dp on each side. For
        // example, at density 2 with w = 300 the width becomes 300 + 80 = 380 px. Both branches
        // then load ImageMain with the same cache settings.
        if ("ShowRI".equals(Action)) {
            image1.setScaleType(ImageView.ScaleType.FIT_XY);

            ViewGroup.LayoutParams layoutParams = image1.getLayoutParams();
            layoutParams.width = w + dpToPx(40);
            layoutParams.height = h + dpToPx(40);

            // The constant ObjectKey("1") becomes part of the cache key, so a URL that keeps the
            // same address but changes content is served from the disk cache.
            Glide.with(this).load(ImageMain).diskCacheStrategy(DiskCacheStrategy.ALL)
                    .signature(new ObjectKey("1")).into(image1);
        } else {
            Glide.with(this).load(ImageMain).diskCacheStrategy(DiskCacheStrategy.ALL)
                    .signature(new ObjectKey("1")).into(image1);
        }

        Redirect.ActivityRun = this;
        setTheme(Title);
        NightCheck();
        ploadd.setVisibility(View.VISIBLE);
        // The first request asks for the existing copy and allows the cached result. onResume
        // skips its own reload on the first pass, using First, so the page is not requested twice
        // at start.
        Update(true, true);

        // The background is loaded through trackTarget, so a load still pending when the activity
        // is destroyed is cancelled by clearTrackedTargets instead of touching the nulled ball
        // view. Failures while setting the background are ignored.
        if (!Sync.URLBackImage.equals("")) {
            Glide.with(this).load(Sync.URLBackImage).diskCacheStrategy(DiskCacheStrategy.ALL)
                    .signature(new ObjectKey("1")).into(trackTarget(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, Transition<? super Drawable> transition) {
                            try {
                                ball.setBackground(resource);
                            } catch (Exception ignored) {
                            }

                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    }));
        }
        if (!Sync.URLBackImageGIF.equals("")) {
            // The same view as im1, so an animated background set here also shows in the view that
            // is passed on to AdapterALL.
            ImageView image2 = findViewById(R.id.gifBackPager1);

            Glide.with(this).load(Sync.URLBackImageGIF).diskCacheStrategy(DiskCacheStrategy.ALL)
                    .signature(new ObjectKey("1")).into(image2);
        }
    }

    /**
     * Reads the night bit of the current configuration. Any exception falls back to day mode.
     */
    boolean isDarkThemeOn() {
        try {
            if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
                return true;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    // Loads the night mode and theme settings from the local database.
    void CheckNight() {
        Cursor night = null;
        Cursor theme = null;
        try {
            Process.KEY();
            night = DataBase.RunQueryWithResultMain("Select * from TSettingApp where ID='NIGHT'");
            if (night != null && night.getCount() != 0) {
                night.moveToFirst();
                if ("0".equals(night.getString(1))) {
                    Sync.Night = isDarkThemeOn();
                } else if ("1".equals(night.getString(1))) {
                    int hours = new Date().getHours();
                    if (hours >= 21 || hours <= 8) {
                        Sync.Night = true;
                    } else {
                        Sync.Night = false;
                    }
                } else if ("2".equals(night.getString(1))) {
                    Sync.Night = true;
                } else if ("3".equals(night.getString(1))) {
                    Sync.Night = false;
                }
            } else {
                Sync.Night = false;
            }
            // At night the night palette replaces any saved theme. By day the saved Theme row is
            // used, or the default pair when no row exists. Every theme string is "primary~dark",
            // and later code splits it on "~".
            if (Sync.Night) {
                Sync.Theme = Sync.ThemeNight;
            } else {
                theme = DataBase.RunQueryWithResultMain("Select * from TSettingApp where ID='Theme'");
                if (theme != null && theme.getCount() != 0) {
                    theme.moveToFirst();
                    Sync.Theme = theme.getString(1);
                } else {
                    Sync.Theme = "#075E54~#03352F";
                }
            }
        } catch (Exception ignored) {
        } finally {
            closeCursor(night);
            closeCursor(theme);
        }
    }

    /**
     * Colors the navigation bar with the dark half of Sync.Theme, for example "#03352F" from the
     * default. A malformed theme string is caught and ignored. In night mode the root layout also
     * becomes black.
     */
    void NightCheck() {
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setNavigationBarColor(Color.parseColor(Sync.Theme.split("~")[1]));
            }
        } catch (Exception ignored) {
        }

        if (Sync.Night) {
            ball.setBackgroundColor(Color.BLACK);
        }
    }

    /**
     * The condition groups as (Fun contains "OfflineUpdate") || !exist. Either case sends the
     * offline-accept request and stops there. Otherwise the page is downloaded. If an offline copy
     * already exists and Action is not ShowRN, the download is delayed by 500 ms on uiHandler, and
     * that delayed call is dropped if removeUiCallbacks runs first.
     */
    public void Update(boolean exist, boolean load) {
        if (!Data.ISConect) {
            Data.StartConnect();
        }
        PlayerCheck.Checkplayer(this);
        if (Fun != null && Fun.indexOf("OfflineUpdate", 0) >= 0 || !exist) {
            Data.DownloadStringOfflineAccespt(Fun, Code);
            return;
        }
        if (!"ShowRN".equals(Action)) {
            if (Data.ExistOflline(Fun, Code)) {
                uiHandler.postDelayed(() -> {
                    Data.DownloadString(Fun, load, Code);
                }, 500);

            } else {
                Data.DownloadString(Fun, load, Code);
            }
        } else {
            Data.DownloadString(Fun, load, Code);
        }
    }

    void GenrateLinkShare() {
        // Packs the page identity into one payload joined by "@@@". For example, Fun "A", Code
        // "5", Title "T", ImageMain "u", Action "ShowRI", w 300 and h 200 give
        // "A@@@5@@@T@@@u@@@ShowRI@@@300@@@200".
        Data.DownloadString("ShareLink", false, Fun + "@@@" + Code + "@@@" + Title + "@@@" + ImageMain + "@@@" + Action + "@@@" + w + "@@@" + h);
    }

    /**
     * Builds a plain-text send intent with Title as subject and opens the system chooser.
     */
    public void ReciveShare(String shareText) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, Title);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        // shareText is used as both the shared text and the chooser title.
        startActivity(Intent.createChooser(sharingIntent, shareText));
    }

    @Override
    protected void onResume() {
        Active = true;
        // FileManagerSEL is set only by SelectFileUpload. So this block runs only on the first
        // resume after the file explorer opened from here, and it resets the flag so later resumes
        // skip it.
        if (FileManagerSEL) {
            FileManagerSEL = false;
            if (!(FileExplorer.Result.equals(""))) {
                String lastSelect = FileExplorer.Result;

                // Takes the text after the last dot in lower case. For example, "/sd/Clip.MP4"
                // gives "mp4". The upload starts only if funUpload contains that text as a
                // substring. A name with no dot yields the whole lower-cased path as the
                // extension.
                String[] eds = (lastSelect.toLowerCase()).split("[.]");
                String ed = (lastSelect.toLowerCase().split("[.]"))[eds.length - 1].toLowerCase();
                if (funUpload.indexOf(ed, 0) >= 0) {
                    FileSelect = lastSelect;
                    ToastC.ToastShow(Sync.C,
                            "در حال آپلود ...");
                    Data.SendMessageAndFile(funUpload, DataUpload, FileSelect, false);
                } else {
                    ToastC.ToastShow(this, "فایل پشتیبانی نمیشود");
                }
            }
        }
        PlayerCheck.Checkplayer(this);
        // Reloads only on later resumes. In AlertShowNazar mode the page is refreshed without the
        // cached copy. Fun containing "UpdateFull" downloads again, and cached data is allowed
        // unless Fun also contains "NoOffline". Fun containing "Exit" closes the activity.
        if (!First) {

            if ("AlertShowNazar".equals(Fun)) {
                NotificationManagerCompat.from(this).cancel(6000);
                Sync.TZang = "-2";
                Update(true, false);
            }
            ploadd.setVisibility(View.GONE);
            if (Fun.indexOf("UpdateFull", 0) >= 0) {
                Data.DownloadString(Fun, (!(Fun.indexOf("NoOffline", 0) >= 0)), Code);
            }
            if (Fun.indexOf("Exit", 0) >= 0) {
                finish();
            }
        } else {
            First = false;
        }
        Redirect.ActivityRun = this;
        // AC is assigned now and again after 500 ms. The delayed write restores it if another
        // instance changed it during the transition, unless onPause or onStop removes the callback
        // first.
        uiHandler.postDelayed(() -> AC = PagerViewImageEVENT.this, 500);
        AC = PagerViewImageEVENT.this;
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Posted callbacks are removed before the fields are nulled, so the refresh runnable
        // cannot call Update on a torn-down activity. Then pending Glide loads, the shared player
        // and ax's own handler are stopped before the views and lists are released.
        try {
            removeUiCallbacks();
            clearTrackedTargets();
            if ("AlertShowNazar".equals(Fun)) {
                NotificationManagerCompat.from(this).cancel(6000);
                Sync.TZang = "-2";
                if (MainFirst.AC != null) {
                    MainFirst.AC.TZang();
                }
            }
            stopInlineVideoSafely();

            if (ax != null && ax.handler != null) {
                ax.handler.removeCallbacksAndMessages(null);
            }
            if (recyclerView != null) {
                try {
                    recyclerView.setAdapter(null);
                } catch (Exception ignored) {
                }
                try {
                    recyclerView.clearOnScrollListeners();
                } catch (Exception ignored) {
                }
            }
            if (li != null) li.clear();
            if (followedUsers != null) followedUsers.clear();
            if (aac != null) aac.clear();

            if (ball != null) {
                try {
                    ball.removeAllViews();
                } catch (Exception ignored) {
                }
                try {
                    ball.destroyDrawingCache();
                } catch (Exception ignored) {
                }
            }

            // Clears references that the AdapterALL instance holds before the adapter itself is
            // cleared and dropped.
            if (ax != null) {
                ax.tf = null;
                ax.c = null;
                ax.K320 = null;
                ax.K192 = null;
                ax.K128 = null;
                ax.K64 = null;

            }
            if (ax != null) {
                ax.clear();
            }
            LinkSend = null;
            TitleSend = null;
            Fun = null;
            Title = null;
            Action = null;
            Code = null;
            ImageMain = null;
            runnable = null;
            adapter = null;
            ax = null;

            image1 = null;
            im1 = null;
            im2 = null;
            ball = null;
            line = null;
            ploadd = null;
            recyclerView = null;
            AC = null;
            cachedAppFont = null;
        } catch (Exception ignored) {
        }
        // super.onDestroy must run before MainFirst.RemRam is handed this instance, and the whole
        // clean-up above is wrapped so a failure there cannot skip either call.
        super.onDestroy();
        MainFirst.RemRam(PagerViewImageEVENT.this);
    }

    /**
     * Clears AC whenever the activity finishes itself, so other code does not use a finishing
     * instance through the static field.
     */
    @Override
    public void finish() {
        AC = null;
        super.finish();
    }


    @Override
    protected void onStop() {
        // Stops the timed refresh and the shared player whenever the activity leaves the screen. A
        // page that auto-refreshes therefore does not keep reloading in the background.
        removeUiCallbacks();
        stopInlineVideoSafely();
        super.onStop();
    }

    @Override
    protected void onPause() {
        Active = false;
        removeUiCallbacks();
        // A Fun containing "Exist" makes the page close as soon as it is paused.
        if (Fun.indexOf("Exist", 0) >= 0) {
            finish();
        }
        super.onPause();
    }

    /**
     * Handles one server reply. The progress bar is hidden first, and a null Fun means the
     * activity was already torn down. Unless the current adapter is in EndAdd mode, replies whose
     * Fun or Code differ from this page's are ignored. Exit, Error and -100 are control replies.
     * Any other data is parsed into rows.
     */
    public void Reciver(String Fun3, String Code3, String data, final boolean silent) {
        if (ploadd != null) {
            ploadd.setVisibility(View.GONE);
        }

        if (Fun == null) {
            return;
        }
        if (ax == null || !ax.EndAdd) {
            if (Fun.equals(Fun3) == false) {
                return;
            }

            if (Code.equals(Code3) == false) {
                return;
            }
        }

        if ("Exit".equals(data)) {
            finish();
            return;
        }
        // A silent Error is dropped quietly. Otherwise the user sees a toast and the page closes.
        if ("Error".equals(data)) {
            if (!silent) {
                ToastC.ToastShow(getApplicationContext(), "خطا در سرور بعد مجدد بررسی نمایید");
                finish();
            }
            return;
        }
        // A -100 reply only shows a right-to-left snackbar tinted with the theme's primary color.
        // The current rows stay on screen.
        if ("-100".equals(data)) {
            Snackbar sb = Snackbar.make(getWindow().getDecorView().getRootView(), "اتصال به سرور برقرار نشد", Snackbar.LENGTH_LONG)
                    .setAction("Action", null);
            sb.getView().setBackgroundColor(Color.parseColor(Sync.Theme.split("~")[0]));
            TextView textView = sb.getView().findViewById(com.google.android.material.R.id.snackbar_text);
            if (textView != null) {
                textView.setTypeface(appFont());
            }
            ViewCompat.setLayoutDirection(sb.getView(), ViewCompat.LAYOUT_DIRECTION_RTL);

            sb.show();
            return;
        }

        // Row parsing runs off the UI thread. The views are then built inside AC.runOnUiThread,
        // because AdapterALL, the views and the RecyclerView must be touched on the main thread.
        // Exceptions on either side are swallowed, and the old content stays.
        new Thread(() -> {
            List<MenuResult> tli;

            try {
                tli = new ArrayList<>();
                tli = Redirect.GenrateRow(data, tli, false);


                final List<MenuResult> rows = tli;
                AC.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            PagerViewImageEVENT.this.li = rows;
                            // The shared player is stopped and the old adapter's handler drained
                            // before a new AdapterALL replaces ax. Otherwise callbacks from the
                            // previous rows could keep running.
                            stopInlineVideoSafely();
                            if (ax != null && ax.handler != null) {
                                ax.handler.removeCallbacksAndMessages(null);
                            }
                            ax = new AdapterALL(PagerViewImageEVENT.this, R.layout.t1, li, silent, im1, im2, false);
                            // A new adapter that is not in EndAdd mode rebuilds the list, so aac
                            // is cleared. In EndAdd mode the new rows are appended to aac, the
                            // flag is reset, and Fun becomes "". The next reply is then accepted
                            // only through the EndAdd check of a later adapter.
                            if (ax.EndAdd == false) {
                                aac.clear();
                            } else {
                                ax.EndAdd = false;
                                Fun = "";
                            }
                            int start = 0;
                            // A first row of Type 100 carries the favorite state in obj1. It is
                            // consumed here and not rendered, so the loop starts at index 1. The
                            // menu is refreshed only for non-silent replies.
                            if (li.get(0).Type == 100) {
                                if ("1".equals(li.get(0).obj1)) {
                                    State = 1;
                                    if (!silent) {
                                        invalidateOptionsMenu();
                                    }

                                } else if ("0".equals(li.get(0).obj1)) {
                                    State = 0;
                                    if (!silent) {
                                        invalidateOptionsMenu();
                                    }

                                }
                                start = 1;
                            }
                            LinearLayout pagerhead = null;

                            // Walks the rows in order. Types 599, 600 and 601 are commands and
                            // produce no view. Type 500 opens a container and 501 closes it. Every
                            // other row becomes a view from ax.getView, added either to aac or to
                            // the open container.
                            for (int d3 = start; d3 < li.size(); d3++) {
                                // Type 599 schedules an automatic reload after obj1 seconds, for
                                // example "30" gives 30000 ms. Any earlier scheduled reload is
                                // cancelled first. While MyApp.ActiveApp is false, the runnable
                                // reposts itself with the same delay instead of reloading.
                                if (li.get(d3).Type == 599) {
                                    if (!silent) {
                                        removeUiCallbacks();
                                        final int finalD = d3;
                                        runnable = new Runnable() {
                                            public void run() {
                                                if (MyApp.ActiveApp) {
                                                    stopInlineVideoSafely();
                                                    Update(true, true);
                                                } else {

                                                    uiHandler.postDelayed(runnable, ((Integer.parseInt(li.get(finalD).obj1) * 1000L)));
                                                }
                                            }
                                        };
                                        uiHandler.postDelayed(runnable, (Integer.parseInt(li.get(d3).obj1)) * 1000L);
                                    }
                                } else if (li.get(d3).Type == 600) {
                                    if (!silent) {
                                        Code = li.get(d3).obj1;
                                    }
                                } else if (li.get(d3).Type == 601) {
                                    if (!silent) {
                                        setTheme(li.get(d3).obj1);
                                        Title = li.get(d3).obj1;
                                    }
                                } else if (li.get(d3).Type == 500) {
                                    // Opens a container. A second 500 before a 501 replaces the
                                    // open one, so the rows already placed in the earlier
                                    // container are not shown.
                                    pagerhead = createPagerContainer(li.get(d3));
                                } else if (li.get(d3).Type == 501) {
                                    // Closes the container by wrapping it in a horizontal scroll
                                    // view that jumps to its right end 10 ms after posting. A 501
                                    // without an open container is ignored.
                                    if (pagerhead != null) {
                                        LinearLayout cl = new LinearLayout(getApplicationContext());
                                        cl.setGravity(Gravity.CENTER);
                                        cl.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                        final HorizontalScrollView horizontalScrollView = new HorizontalScrollView(getApplicationContext());
                                        horizontalScrollView.postDelayed(() -> horizontalScrollView.fullScroll(View.FOCUS_RIGHT), 10);

                                        horizontalScrollView.addView(pagerhead);
                                        cl.addView(horizontalScrollView);

                                        aac.add(cl);
                                        pagerhead = null;
                                    }
                                } else {
                                    View rowView = ax.getView(d3, null, null);
                                    if (pagerhead == null) {
                                        aac.add(rowView);
                                    } else {
                                        pagerhead.addView(rowView);
                                    }
                                }
                            }
                            // The first reply creates the layout manager and AdapterR over aac.
                            // Later replies reuse the adapter and hand it the same list again
                            // before a full refresh.
                            if (adapter == null) {
                                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(PagerViewImageEVENT.this, LinearLayoutManager.VERTICAL, false);
                                recyclerView.setLayoutManager(linearLayoutManager);
                                adapter = new AdapterR(PagerViewImageEVENT.this, aac);
                                recyclerView.setAdapter(adapter);
                            } else {
                                adapter.setItems(aac);
                                adapter.notifyDataSetChanged();
                            }

                        } catch (
                                Exception ex) {
                        }
                    }
                });
            } catch (Exception ex) {

            }
        }).

                start();
        // Runs right after the worker thread starts, not after the rows are built.
        if (ploadd != null) {
            ploadd.setVisibility(View.GONE);
        }
        ;
    }

    /**
     * Builds a container from a type 500 row. obj1 "0" makes it horizontal and centered, any other
     * value vertical. obj5 and obj6 give the left and right margins in dp. Later background steps
     * override earlier ones: the obj8 drawable, then the obj2 color, then the blurred obj3 image
     * once it loads.
     */
    private LinearLayout createPagerContainer(final MenuResult result) {
        final LinearLayout pagerhead = new LinearLayout(getApplicationContext());
        if (!("0".equals(result.obj1))) {
            pagerhead.setOrientation(LinearLayout.VERTICAL);
        } else {
            pagerhead.setOrientation(LinearLayout.HORIZONTAL);
            pagerhead.setGravity(Gravity.CENTER);
        }
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        ll.setMargins(dpToPx(Integer.parseInt(result.obj5)), 0, dpToPx(Integer.parseInt(result.obj6)), 0);
        pagerhead.setLayoutParams(ll);
        // obj8 names a background style for CreateTheme, with "n" appended in night mode so each
        // style can have a night variant.
        if (!"0".equals(result.obj8)) {
            if (Sync.Night) {
                pagerhead.setBackground(CreateTheme.customView(result.obj8 + "n"));
            } else {
                pagerhead.setBackground(CreateTheme.customView(result.obj8));
            }
        }
        // A non-"0" obj9 is kept as the view tag, and if it contains "H" the container starts
        // hidden.
        if (!("0".equals(result.obj9))) {
            if (result.obj9.indexOf("H", 0) >= 0) {
                pagerhead.setVisibility(View.GONE);
            }
            pagerhead.setTag(result.obj9);
        }

        // obj2 is used both as fill and as a 5 px stroke of the same color, with obj7 as the
        // corner radius in pixels.
        if (!("0".equals(result.obj2))) {
            final int bgColor2 = Color.parseColor(result.obj2);
            final int strokeColor2 = Color.parseColor(result.obj2);
            GradientDrawable gradientDrawable2 = new GradientDrawable();
            gradientDrawable2.setColor(bgColor2);
            gradientDrawable2.setCornerRadius(Integer.parseInt(result.obj7));
            gradientDrawable2.setStroke(5, strokeColor2);
            pagerhead.setBackground(gradientDrawable2);
        }

        // obj3 is loaded as a bitmap through a tracked target and blurred with the radius from
        // obj4. The loaded image replaces any earlier background when it arrives, and a failure
        // leaves the earlier one in place.
        if (!("0".equals(result.obj3))) {
            Glide.with(this).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL)
                    .signature(new ObjectKey("1")).load(result.obj3).into(trackTarget(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                            try {
                                Bitmap blurred = Data.blur(PagerViewImageEVENT.this, bitmap, Float.parseFloat(result.obj4));
                                pagerhead.setBackground(new BitmapDrawable(getResources(), blurred));
                            } catch (Exception ignored) {
                            }

                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    }));
        }

        return pagerhead;
    }

    /**
     * Returns a new 200 by 200 ARGB bitmap filled with one parsed color.
     */
    public Bitmap paintColor(String color) {
        int ww = 200;
        int hh = 200;
        Bitmap dstBitmap = Bitmap.createBitmap(ww, hh, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dstBitmap);

        canvas.drawColor(Color.parseColor(color));
        return dstBitmap;
    }

    /**
     * Uses the system display density. For example, 40 dp at density 2.75 gives 110 px, and the
     * cast drops the fraction.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Installs the layout toolbar as the action bar with an up arrow, shows Title in the custom
     * toolbar text view, and colors the toolbar with the first half of Sync.Theme and the status
     * bar with the second. Failures such as a malformed theme are ignored, and the window is left
     * partly styled.
     */
    public void setTheme(String Title) {
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setNavigationBarColor(Color.parseColor(Sync.Theme.split("~")[1]));
            }
        } catch (Exception ignored) {
        }

        try {
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            toolbar.setBackgroundColor(Color.parseColor(Sync.Theme.split("~")[0]));
            setTitle("");
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
            TextView topicTiltle = toolbar.findViewById(R.id.toolbarMessage);
            topicTiltle.setText(Title);
            topicTiltle.setTextSize(12);
            topicTiltle.setTypeface(appFont());
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(Color.parseColor(Sync.Theme.split("~")[1]));
            }
        } catch (Exception ignored) {
        }


    }

    /**
     * Checks the camera permission for the calling process or for this app.
     */
    private boolean checkRecord() {
        int writeR = checkCallingOrSelfPermission(Manifest.permission.CAMERA);
        return writeR == PackageManager.PERMISSION_GRANTED;

    }

    /**
     * dda is "url#@!title". A url of fewer than 6 characters containing "-500" opens the QR
     * activity with QR.Type set to the title part, after the camera check. A short url containing
     * "-200" sends the user to the subscription screen. Other urls are counted with RateAdd and
     * then offered as choices.
     */
    public void MessageClick(String dda, int PlayID) {
        String Url = dda.split("#@!")[0];
        if (Url.indexOf("-500", 0) >= 0 && (Url.length() < 6)) {
            QR.Type = dda.split("#@!")[1];
            try {
                if (!checkRecord()) {
                    REQPermtion.ShowMessage(this, 4, 23);
                    return;
                }
                startActivity(new Intent(this, QR.class));
            } catch (Exception ex) {
            }
            return;
        } else if (Url.indexOf("-200", 0) >= 0 && (Url.length() < 6)) {
            ToastC.ToastShow(getApplicationContext(), "اکانت شما فاقد اشتراک است");
            // The subscription screen is started from MainFirst.AC with a new-task flag, so it
            // relies on MainFirst.AC being set.
            Intent inq = new Intent(MainFirst.AC, HomeList.class);
            inq.putExtra("Fun", "TamdidMainNoSearchUpdate");
            inq.putExtra("Data", "");
            inq.putExtra("Title", "تمدید اشتراک");
            inq.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MainFirst.AC.startActivity(inq);
            return;
        } else {
            final String Url2 = Url;
            String Title = dda.split("#@!")[1];
            try {
                Data.DownloadString("RateAdd", false, AC.Fun + "`" + AC.Code);
            } catch (Exception ex) {
            }

            try {
                LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View dialogView = li.inflate(R.layout.selectmessage, null);
                // Subtitle links skip the dialog and go straight to the downloader. The file name
                // is the last path segment, cut to 60 characters plus ".srt" when longer. For
                // example, a 70-character name becomes 64 characters.
                if ((Url2.toLowerCase()).indexOf(".srt", 0) >= 0) {
                    Intent i = new Intent(PagerViewImageEVENT.this, Downloader.class);
                    startActivity(i);
                    String tit = Url2.split("/")[(Url2.split("/").length) - 1];
                    if (tit.length() > 60) {
                        tit = ((tit.substring(0, 60)) + ".srt");
                    }
                    FRAGShowDownload.RequestDownload(Title, Url2, tit);
                    return;
                }
                final AlertDialog Show;
                // List order is not ID order, and some entries depend on PlayID and Sync.limit.
                // The click handler therefore switches on options.get(position).ID, not on position.
                final List<SelectItem> options = new ArrayList<>();
                SelectItem option;
                // With PlayID 1 and Sync.limit false, the dialog lists IDs -1, 0, 20, 1, 2, 3, 4,
                // 5, 21 in that order. With PlayID 0 and limit true, it lists only 0, 20, 21.
                if (PlayID == 1) {
                    option = new SelectItem();
                    option.ID = -1;
                    option.Image = "playzeebinfo";
                    option.Name = "پخش آنلاین با زیب اینفو";
                    options.add(option);
                }
                SelectItem downloadItem = new SelectItem();
                downloadItem.ID = 0;
                downloadItem.Image = "downloadicon";
                downloadItem.Name = "دانلود با دانلودر زیب اینفو";
                options.add(downloadItem);
                option = new SelectItem();
                option.ID = 20;
                option.Image = "tv";
                option.Name = "ارسال پخش برای دیوایس دیگر";
                options.add(option);
                if (!Sync.limit) {
                    SelectItem admItem = new SelectItem();
                    admItem.ID = 1;
                    admItem.Image = "adm";
                    admItem.Name = "دانلود با نرم افزار ADM";
                    options.add(admItem);
                }
                if (PlayID == 1) {
                    SelectItem mxItem = new SelectItem();
                    mxItem.ID = 2;
                    mxItem.Image = "mfilm";
                    mxItem.Name = "پخش آنلاین با نرم افزار MX Player";
                    options.add(mxItem);

                    SelectItem vlcItem = new SelectItem();
                    vlcItem.ID = 3;
                    vlcItem.Image = "vlc";
                    vlcItem.Name = "پخش آنلاین با نرم افزار VLC";
                    options.add(vlcItem);
                }
                if (!Sync.limit) {
                    SelectItem browserItem = new SelectItem();
                    browserItem.ID = 4;
                    browserItem.Image = "chrome";
                    browserItem.Name = "باز کردن لینک در مرورگر";
                    options.add(browserItem);

                    SelectItem copyItem = new SelectItem();
                    copyItem.ID = 5;
                    copyItem.Image = "copy";
                    copyItem.Name = "کپی لینک دانلود";
                    options.add(copyItem);
                }
                SelectItem followingItem = new SelectItem();
                followingItem.ID = 21;
                followingItem.Image = "people";
                followingItem.Name = "ارسال پخش Following زیب اینفو";
                options.add(followingItem);

                ListView dialog = dialogView.findViewById(R.id.selectMessage);

                if (Sync.Night) {
                    dialog.setBackgroundColor(Color.parseColor("#404040"));
                }

                dialog.setAdapter(new ShowItemSelectAlert(this, R.layout.rowyoutext2, options));
                Show = new AlertDialog.Builder(this).setView(dialogView).create();
                dialog.setOnItemClickListener((parent, view, position, id) -> {
                    Show.dismiss();
                    Intent intent;
                    String[] strArray;
                    switch (options.get(position).ID) {
                        case -1:
                            intent = new Intent(PagerViewImageEVENT.this, VideoPlay.class);
                            intent.putExtra("urlplay", Url2);
                            intent.putExtra("title", Title);
                            startActivity(intent);
                            break;
                        case 0:
                            Intent i = new Intent(PagerViewImageEVENT.this, Downloader.class);
                            startActivity(i);
                            strArray = Url2.split("/");
                            FRAGShowDownload.RequestDownload(Title, Url2, strArray[strArray.length - 1]);
                            break;
                        case 1:
                            // Each external option first checks that one of the listed packages is
                            // installed. If none is, MessageDownload explains how to get the app,
                            // and the link is not opened.
                            if (!isPackageExisted("com.dv.adm.pro") && !isPackageExisted("com.dv.adm")
                                    && !isPackageExisted("com.dv.adm.old") && !isPackageExisted("com.dv.adm.pay")) {
                                MessageDownload("ADM");
                                return;
                            }
                            tryOpenAdm(Url2);
                            break;
                        case 2:
                            if (!isPackageExisted("com.mxtech.videoplayer.pro")
                                    && !isPackageExisted("com.mxtech.videoplayer.ad")) {
                                MessageDownload("MX");
                                return;
                            }
                            tryOpenMx(Url2);
                            break;
                        case 3:
                            if (!isPackageExisted("org.videolan.vlc")) {
                                MessageDownload("VLC");
                                return;
                            }
                            intent = new Intent(Intent.ACTION_VIEW);
                            intent.setPackage("org.videolan.vlc");
                            intent.setDataAndType(Uri.parse(Url2), "video/h264");
                            startActivity(intent);
                            break;
                        // Tries one named browser package first. If that package is missing, the
                        // ActivityNotFoundException path clears the package and lets any handler
                        // open the url.
                        case 4:
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Url2));
                            browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            browserIntent.setPackage("com.android.chrome");
                            try {
                                startActivity(browserIntent);
                            } catch (ActivityNotFoundException ex) {
                                browserIntent.setPackage(null);
                                startActivity(browserIntent);
                            }
                            break;
                        case 5:
                            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText("label", Url2);
                            cm.setPrimaryClip(clip);
                            ToastC.ToastShow(getApplicationContext(), "کپی شد !");

                            break;
                        case 20:

                            // Sending to a device needs the account online. Offline users get a
                            // dialog whose negative button asks Process to restore the connection.
                            // Online, the link and title are kept in fields and the device list is
                            // requested. GetListDevice later reads LinkSend when it sends.
                            if (!Sync.Online) {
                                AlertDialog offlineDialog = new AlertDialog.Builder(AC).setTitle("آفلاین").setCancelable(true)
                                        .setMessage(" اکانت شما آفلاین است در هنگام آفلاین بودن امکان ارسال کامنت امکان پذیر نمیباشد").setPositiveButton("بازگشت", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        })
                                        .setNegativeButton("آنلاین شم !", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                Process.BackOnline(Sync.RUNIDUSER,Sync.RUNMD5);
                                            }
                                        })
                                        .setIcon(R.drawable.informaion).show();
                                styleDialog(offlineDialog);
                            } else {
                                LinkSend = dda;
                                TitleSend = Title;
                                Data.DownloadString("GetListDevice", false, "");
                            }

                            break;
                        // Keeps the link for ListUser2, which sends it to a chosen followed user.
                        case 21:
                            LinkSend = dda;
                            TitleSend = Title;
                            ListUser2();
                            break;
                    }
                });
                Show.show();
            } catch (Exception ex) {
            }
        }
    }

    // Tries each ADM package in turn until one opens the link.
    private void tryOpenAdm(String url) {
        try {
            Intent intentAdmPro = new Intent(Intent.ACTION_VIEW);
            intentAdmPro.setPackage("com.dv.adm.pro");
            intentAdmPro.setDataAndType(Uri.parse(url), "*/*");
            startActivity(intentAdmPro);
        } catch (Exception ex) {
            try {
                Intent intentAdm = new Intent(Intent.ACTION_VIEW);
                intentAdm.setPackage("com.dv.adm");
                intentAdm.setDataAndType(Uri.parse(url), "*/*");
                startActivity(intentAdm);
            } catch (Exception ex1) {
                try {
                    Intent intentAdmOld = new Intent(Intent.ACTION_VIEW);
                    intentAdmOld.setPackage("com.dv.adm.old");
                    intentAdmOld.setDataAndType(Uri.parse(url), "*/*");
                    startActivity(intentAdmOld);
                } catch (Exception ex2) {
                    try {
                        Intent intentAdmPay = new Intent(Intent.ACTION_VIEW);
                        intentAdmPay.setPackage("com.dv.adm.pay");
                        intentAdmPay.setDataAndType(Uri.parse(url), "*/*");
                        startActivity(intentAdmPay);
                    } catch (Exception ex3) {
                    }
                }
            }
        }
    }

    // Tries MX Player Pro first, then the free version.
    private void tryOpenMx(String url) {
        try {
            Intent intentMXPro = new Intent(Intent.ACTION_VIEW);
            intentMXPro.setPackage("com.mxtech.videoplayer.pro");
            intentMXPro.setDataAndType(Uri.parse(url), "video/h264");
            startActivity(intentMXPro);
        } catch (Exception ex) {
            try {
                Intent intentMXAD = new Intent(Intent.ACTION_VIEW);
                intentMXAD.setPackage("com.mxtech.videoplayer.ad");
                intentMXAD.setDataAndType(Uri.parse(url), "video/h264");
                startActivity(intentMXAD);
            } catch (Exception ex1) {
            }
        }
    }

    /**
     * Unlike MessageClick, any url containing "-200" is treated as the no-subscription reply,
     * whatever its length. Otherwise the click is counted with RateAdd and a four-option dialog is
     * shown.
     */
    public void InstallRingtone(String url, String title) {


        if (url.indexOf("-200", 0) >= 0) {
            ToastC.ToastShow(getApplicationContext(), "اکانت شما فاقد اشتراک است");
            Intent inq = new Intent(MainFirst.AC, HomeList.class);
            inq.putExtra("Fun", "TamdidMainNoSearchUpdate");
            inq.putExtra("Data", "");
            inq.putExtra("Title", "تمدید اشتراک");
            inq.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MainFirst.AC.startActivity(inq);
            return;
        }
        try {
            Data.DownloadString("RateAdd", false, AC.Fun + "`" + AC.Code);
        } catch (Exception ex) {
        }

        try {
            LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View dialogView = li.inflate(R.layout.selectmessage, null);

            final AlertDialog Show;
            final List<SelectItem> options = new ArrayList<>();
            SelectItem downloadItem = new SelectItem();
            downloadItem.ID = 0;
            downloadItem.Image = "downloadicon";
            downloadItem.Name = "دانلود";
            options.add(downloadItem);

            SelectItem ringtoneItem = new SelectItem();
            ringtoneItem.ID = 1;
            ringtoneItem.Image = "r1";
            ringtoneItem.Name = "نصب برای زنگ تلفن";
            options.add(ringtoneItem);

            SelectItem smsItem = new SelectItem();
            smsItem.ID = 2;
            smsItem.Image = "r2";
            smsItem.Name = "نصب برای پیامک";
            options.add(smsItem);

            SelectItem alarmItem = new SelectItem();
            alarmItem.ID = 3;
            alarmItem.Image = "r3";
            alarmItem.Name = "نصب برای آلارم";
            options.add(alarmItem);

            ListView dialog = dialogView.findViewById(R.id.selectMessage);

            if (Sync.Night) {
                dialog.setBackgroundColor(Color.parseColor("#404040"));
            }

            dialog.setAdapter(new ShowItemSelectAlert(this, R.layout.rowyoutext2, options));
            Show = new AlertDialog.Builder(this).setView(dialogView).create();
            dialog.setOnItemClickListener((parent, view, position, id) -> {
                Show.dismiss();
                if (options.get(position).ID == 0) {
                    Intent i = new Intent(PagerViewImageEVENT.this, Downloader.class);
                    startActivity(i);
                    // Download saves under the title with spaces turned into underscores plus
                    // "-Ring.mp3". For example, "My Song" becomes "My_Song-Ring.mp3".
                    FRAGShowDownload.RequestDownload(title, url, title.replace(" ", "_") + "-Ring.mp3");

                } else {
                    // Options 1 to 3 pass their ID to Data.DownloadRing, and only when the app may
                    // write system settings. Without that, the request is dropped, and the user
                    // must choose again after granting access.
                    if (!checkSystemWritePermission()) {
                        return;
                    }
                    Data.DownloadRing(url, title, options.get(position).ID);
                }
            });
            Show.show();
        } catch (Exception ex) {
        }
    }

    /**
     * Always true below API 23. From API 23 it returns Settings.System.canWrite, and when that is
     * false it shows a non-cancelable dialog whose positive button opens the system page for this
     * app.
     */
    private boolean checkSystemWritePermission() {
        boolean retVal = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            retVal = Settings.System.canWrite(this);
            if (!retVal) {
                final AlertDialog dialog = new AlertDialog.Builder(this).create();
                dialog.setCancelable(false);
                dialog.setMessage("برای نصب اتوماتیک رینگتون دسترسی تنظیمات را برای زیب اینفو فعال کنید\n\n");

                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        Typeface tfBHomaMMVideo = appFont();
                        Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                        if (positive != null) {
                            positive.setTextSize(13);
                            positive.setBackgroundResource(R.drawable.ripelogin4);
                            positive.setTextColor(Color.parseColor("#FFFFFF"));
                            positive.setTypeface(tfBHomaMMVideo);
                        }
                        Button negative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                        if (negative != null) {
                            negative.setTextSize(13);
                            negative.setTextColor(Color.parseColor("#E1163C"));
                            negative.setTypeface(tfBHomaMMVideo);
                        }

                    }
                });
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, "فعال کردن دسترسی", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openAndroidPermissionsMenu();
                    }
                });
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "بازگشت", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                dialog.show();
                styleDialog(dialog);
            }
        }
        return retVal;
    }

    /**
     * Opens the write-settings screen for this package through a "package:" uri.
     */
    private void openAndroidPermissionsMenu() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
        intent.setData(Uri.parse("package:" + this.getPackageName()));
        startActivity(intent);
    }


    /**
     * A package counts as present only when getPackageInfo returns info. NameNotFoundException and
     * a null result both give false.
     */
    public boolean isPackageExisted(String targetPackage) {
        PackageManager pm = getPackageManager();
        try {
            if (pm.getPackageInfo(targetPackage, PackageManager.GET_META_DATA) == null) {
                return false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Drops pending refreshes and the player before leaving. If no MainFirst instance is
        // recorded, it marks the app active and starts MainFirst, so going back lands on the main
        // screen instead of closing the task.
        removeUiCallbacks();

        PlayerCheck.Destroy();
        AC = null;
        if (MainFirst.AC == null) {
            MyApp.ActiveApp = true;
            Intent inq = new Intent(PagerViewImageEVENT.this, MainFirst.class);
            startActivity(inq);
        }
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed(); // This code works for default Back Button
            return true;
        }
        // Matches the titles given in onCreateOptionsMenu, so those strings must stay identical.
        // "un favorite" sends flag 1 and sets State 1, "Favorite" sends 0 and sets State 0. Any
        // other item, including ones added by other code, finishes the activity.
        switch (item.getTitle().toString()) {
            case "un favorite":
                Data.DownloadString("FAV", false, Fun + "`" + Code + "`1");
                State = 1;
                invalidateOptionsMenu();
                break;
            case "Favorite":
                Data.DownloadString("FAV", false, Fun + "`" + Code + "`0");
                State = 0;
                invalidateOptionsMenu();
                break;
            case "Share":
                GenrateLinkShare();
                break;
            default:
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Pages whose Fun contains "ShowNazar" get no items.
        if ((Fun.indexOf("ShowNazar", 0) >= 0)) {
            return true;
        }
        // Items are added once. Their positions matter: index 0 is Favorite and index 1 is un
        // favorite. State 1 shows Favorite, State 0 shows un favorite, and -1 hides both. Share
        // stays visible.
        if (menu.size() == 0) {
            menu.add("Favorite").setIcon(R.drawable.bookmark).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            menu.add("un favorite").setIcon(R.drawable.unbookmark).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            menu.add("Share").setIcon(R.drawable.share).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        if (State == 1) {
            menu.getItem(0).setVisible(true);
            menu.getItem(1).setVisible(false);
        } else if (State == 0) {
            menu.getItem(0).setVisible(false);
            menu.getItem(1).setVisible(true);
        } else {
            menu.getItem(0).setVisible(false);
            menu.getItem(1).setVisible(false);
        }


        MEN = menu;
        return true;
    }

    /**
     * v is matched by substring against the app names, which sets the title and message. The
     * positive button opens the store entry for one player, falling back to the web store page
     * when no market handler exists. For every other v it asks the server through ToolsDownload.
     */
    public void MessageDownload(final String v) {
        try {
            final AlertDialog Show = new AlertDialog.Builder(this).create();
            Show.setCancelable(false);

            if (v.indexOf("VLC", 0) >= 0) {
                Show.setTitle("VLC");
                Show.setMessage("برای پخش آنلاین با نرم افزار VLC باید ابتدا نرم افزار VLC را نصب نمایید برای نصب این پخش کننده حرفه ای از دکمه زیر کمک بگیرید\n\n");
            } else if (v.indexOf("MX", 0) >= 0) {
                Show.setTitle("MX Player");
                Show.setMessage("برای پخش آنلاین به نرم افزار MX Player نیاز دارید برای دانلود این نرم افزار از دکمه زیر برای دانلود کمک بگیرید پس از دانلود نرم افزار پخش آنلاین MX Player را نصب نمایید\n\n");
            } else if (v.indexOf("ADM", 0) >= 0) {
                Show.setTitle("ADM");
                Show.setMessage("برای دانلود با سرعت بالا و همچنین امکان ادامه دانلود در صورت اختلال اینترنت به نرم افزار ADM نیاز دارید این برنامه فیلم و سریال ها را با سرعت بالا و بدون مشکل دانلود میکند برای دانلود از دکمه زیر کمک بگیرید\n\n");
            } else if (v.indexOf("BSPlayer", 0) >= 0) {
                Show.setTitle("BSPlayer");
                Show.setMessage("برای پخش فیلم به همراه فایل زیرنویس احتیاج به نرم افزار پخش کننده BSPlayer دارید برای نصب این نرم افزار از دکمه زیر کمک بگیرید\n\n");
            }
            Show.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {

                    Button positive = Show.getButton(DialogInterface.BUTTON_POSITIVE);
                    if (positive != null) {
                        positive.setTextSize(17);
                        positive.setBackgroundResource(R.drawable.ripelogin4);
                        positive.setTextColor(Color.parseColor("#FFFFFF"));
                        positive.setTypeface(appFont());
                    }
                    Button negative = Show.getButton(DialogInterface.BUTTON_NEGATIVE);
                    if (negative != null) {
                        negative.setTextSize(17);
                        negative.setTextColor(Color.parseColor("#E1163C"));
                        negative.setTypeface(appFont());
                    }

                }
            });

            Show.setButton(DialogInterface.BUTTON_POSITIVE, "دانلود میکنم", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (v.indexOf("VLC", 0) >= 0) {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=org.videolan.vlc")));
                        } catch (android.content.ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=org.videolan.vlc")));
                        }

                    } else {
                        Data.DownloadString("ToolsDownload", false, v);
                    }
                }
            });
            Show.setButton(DialogInterface.BUTTON_NEGATIVE, "بستن", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            Show.show();
            styleDialog(Show);
        } catch (Exception ex) {
        }
    }

    /**
     * Result "0" means no online device, and the pending link is cleared. Otherwise Result is
     * "id~image~name" entries joined by "!!", for example "7~tv~Room!!9~tab~Desk" gives two
     * devices. Empty segments are skipped.
     */
    public void GetListDevice(String Result) {
        if (Result.equals("0")) {
            final AlertDialog Show = new AlertDialog.Builder(this).create();
            Show.setCancelable(false);
            Show.setTitle("دیوایسی یافت نشد");
            Show.setMessage("هیچ دیوایس آنلاینی یافت نشد\nاین سرویس برای ارسال پخش یا دانلود بر روی تلوزیون هوشمند یا اندروید باکس و یا تبلت شماست\nشما به راحتی از طریق این سرویس با انتخاب یکی از دستگاه های متصل به اکانت خود پخش آنلاین یا دانلود را به صورت اتوماتیک بر روی تلوزیون یا دیوایس دیگر خود انجام میدهید\nدر صورتی که دیوایس های متصل به اکانت خود را نمیتوانید مشاهده کنید ابتدا نسخه جدید زیب اینفو را بر روی دیوایس های خود نصب نمایید سپس از آنلاین بودن دیوایس و اتصال به این اکانت خود اطمینان حاصل نمایید");
            LinkSend = "";
            Show.setButton(DialogInterface.BUTTON_POSITIVE, "بستن", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            Show.show();
            styleDialog(Show);
            return;
        }
        final List<SelectItemID> options = new ArrayList<>();
        for (String oo : Result.split("!!")) {
            if (!oo.equals("")) {

                String[] items = oo.split("~");
                SelectItemID sl = new SelectItemID();
                sl.ID = items[0];
                sl.Image = items[1];
                sl.Name = items[2];
                options.add(sl);
            }
        }

        LayoutInflater li = (LayoutInflater)
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogView = li.inflate(R.layout.selectmessage, null);
        ListView dialog = dialogView.findViewById(R.id.selectMessage);

        if (Sync.Night) {
            dialog.setBackgroundColor(Color.parseColor("#404040"));
        }

        dialog.setAdapter(new ShowItemSelectAlertID(this, R.layout.rowyoutext2, options));
        final AlertDialog Show = new AlertDialog.Builder(this).setView(dialogView).setTitle("یکی از دیوایس های خود را انتخاب کنید").create();
        // Cancelling either device dialog clears LinkSend, so a stale link is not reused by a
        // later send.
        Show.setOnCancelListener(dialogInterface -> LinkSend = "");
        dialog.setOnItemClickListener((parent, view, position, id) -> {
            final String DeviceID = options.get(position).ID;
            Show.dismiss();
            // After a device is picked, a second dialog offers play (ID 1) or download (ID 0). The
            // chosen ID goes into a "~"-joined MyDevicePlay message together with the device ID,
            // LinkSend, Fun, Code, TitleSend and ImageMain. The link is then cleared.
            final List<SelectItem> actions = new ArrayList<>();
            SelectItem action = new SelectItem();
            action.ID = 1;
            action.Name = "پخش آنلاین بر روی دیوایس";
            action.Image = "playerplay";
            actions.add(action);
            action = new SelectItem();
            action.ID = 0;
            action.Name = "دانلود بر روی دیوایس";
            action.Image = "downloadicon";
            actions.add(action);

            LayoutInflater inflater = (LayoutInflater)
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View actionDialogView = inflater.inflate(R.layout.selectmessage, null);
            ListView actionList = actionDialogView.findViewById(R.id.selectMessage);

            if (Sync.Night) {
                actionList.setBackgroundColor(Color.parseColor("#404040"));
            }

            actionList.setAdapter(new ShowItemSelectAlert(this, R.layout.rowyoutext2, actions));
            final AlertDialog actionDialog = new AlertDialog.Builder(this).setView(actionDialogView).setTitle("دیوایس " + options.get(position).Name + " انتخاب شد").create();
            actionDialog.setOnCancelListener(dialogInterface -> LinkSend = "");
            actionList.setOnItemClickListener((parent1, view1, position1, id1) -> {
                actionDialog.dismiss();
                Sync.Send("MyDevicePlay~" + DeviceID + "~" + actions.get(position1).ID + "~" + LinkSend + "~" + Fun + "~" + Code + "~" + TitleSend + "~" + ImageMain);
                LinkSend = "";
            });
            actionDialog.show();
            styleDialog(actionDialog);
        });
        Show.show();
        styleDialog(Show);
    }

    /**
     * Reads followed users (type '1'), newest ID first, from the local table. If there are none,
     * it asks the server for the list and shows a snackbar, so the user has to try again once the
     * list has arrived.
     */
    public void ListUser2() {
        followedUsers.clear();
        Cursor cursor = null;
        try {
            cursor = DataBase.RunQueryWithResult(Sync.RUNIDUSER, "Select * from TFriend where type='1' order by ID desc");
            if (cursor == null || cursor.getCount() == 0) {
                Sync.Send("Follower~" + Data.TokenFriend());
                Snackbar sb = Snackbar.make(AC.getWindow().getDecorView().getRootView(), "در حال دریافت لیست Following", Snackbar.LENGTH_LONG)
                        .setAction("Action", null);
                TextView textView = sb.getView().findViewById(com.google.android.material.R.id.snackbar_text);
                if (textView != null) {
                    textView.setTypeface(appFont());
                }
                ViewCompat.setLayoutDirection(sb.getView(), ViewCompat.LAYOUT_DIRECTION_RTL);
                sb.show();
            } else {
            cursor.moveToFirst();
            // Rows whose iduser equals the fixed value are skipped. The cursor still moves forward
            // before continue, otherwise the loop would read the same row again.
            for (int y1 = 0; y1 < cursor.getCount(); y1++) {
                ListAD.ListUserGroup followed = new ListAD.ListUserGroup();
                followed.iduser = cursor.getString(1);
                if (followed.iduser.equals("1015182")) {
                    cursor.moveToNext();
                    continue;
                }
                followed.Name = cursor.getString(3);
                followed.Image = cursor.getString(2);
                followedUsers.add(followed);
                cursor.moveToNext();
            }
            LayoutInflater li = getLayoutInflater();
            final View dialogView = li.inflate(R.layout.selectmessage, null);
            ListView dialog = dialogView.findViewById(R.id.selectMessage);
            // ShowListGroup receives followedUsers, which is filled from the cursor, so the cursor can be
            // closed in finally.
            dialog.setAdapter(new ShowListGroup(getApplicationContext(), R.layout.rowyoutext2, followedUsers));

            if (Sync.Night) {
                dialog.setBackgroundColor(Color.parseColor("#404040"));
            }

            // One confirmation builder is shared. Each list click rebinds its positive button and
            // message to the clicked position before showing it, so the send uses the user that
            // was tapped. The play action is always 1.
            final AlertDialog.Builder Sure = new
                    AlertDialog.Builder(this).setTitle("سوال").setCancelable(false).setNegativeButton(android.R.string.no, new
                    DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).setIcon(R.drawable.informaion);

            final AlertDialog Show = new AlertDialog.Builder(this).setView(dialogView).show();
            dialog.setOnItemClickListener((parent, view, position, id) -> {
                Show.dismiss();
                Sure.setPositiveButton(android.R.string.yes, new
                        DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Sync.Send("OtherDevicePlay~" + followedUsers.get(position).iduser + "~" + 1 + "~" + LinkSend + "~" + Fun + "~" + Code + "~" + TitleSend + "~" + ImageMain);
                                LinkSend = "";
                            }
                        });
                Sure.setMessage("آیا میخواید به صورت زنده برای کاربر  " + followedUsers.get(position).Name + " پخش کنید ؟");
                AlertDialog Showd = Sure.show();
                styleDialog(Showd);
            });
            }
        } catch (Exception e) {
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Stores the upload target and marks FileManagerSEL before opening the file explorer. onResume
     * then reads FileExplorer.Result when the explorer returns. Without storage access a
     * permission message is shown, and nothing is opened.
     */
    public void SelectFileUpload(String Fun, String Data) {
        funUpload = Fun;
        DataUpload = Data;
        if (!checkWriteExternalPermission()) {
            REQPermtion.ShowMessage(this, 1, 19);
            return;
        }
        FileManagerSEL = true;
        Intent inq = new Intent(this, FileExplorer.class);
        inq.putExtra("EnableAnySelect", false);
        startActivity(inq);
    }

    /**
     * When Data.ISTagret30 is set on API 30 and above, only all-files access counts. Otherwise
     * both the read and the write storage permissions must be granted to Sync.C.
     */
    private static boolean checkWriteExternalPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Data.ISTagret30) {
            return Environment.isExternalStorageManager();
        } else {
            String permission1 = Manifest.permission.READ_EXTERNAL_STORAGE;
            int res1 = ContextCompat.checkSelfPermission(Sync.C, permission1);
            String permission2 = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
            int res2 = ContextCompat.checkSelfPermission(Sync.C, permission2);
            return (res1 == PackageManager.PERMISSION_GRANTED) && (res2 == PackageManager.PERMISSION_GRANTED);
        }
    }

    /**
     * Removes every runnable and message on uiHandler at once, including the type 599 refresh and
     * the delayed reset of AC.
     */
    private void removeUiCallbacks() {
        try {
            uiHandler.removeCallbacksAndMessages(null);
        } catch (Exception ignored) {
        }
    }

    /**
     * Registers a target for clearTrackedTargets and returns it unchanged, so it can wrap the
     * argument of into() inline.
     */
    private <T> CustomTarget<T> trackTarget(CustomTarget<T> target) {
        try {
            activeTargets.add(target);
        } catch (Exception ignored) {
        }
        return target;
    }

    private void clearTrackedTargets() {
        try {
            // Iterating a synchronized list needs the list's own lock, otherwise an add from
            // another thread during the loop could throw. Each clear is guarded separately so that
            // one failure does not stop the rest.
            synchronized (activeTargets) {
                for (CustomTarget<?> target : activeTargets) {
                    try {
                        Glide.with(this).clear(target);
                    } catch (Exception ignored) {
                    }
                }
                activeTargets.clear();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Applies the app font to whichever standard dialog views exist and darkens the window at
     * night. Callers in this file invoke it after show(), when the dialog's content views have
     * been created, and views that are absent are skipped.
     */
    private void styleDialog(AlertDialog dialog) {
        try {
            if (dialog == null) return;

            TextView messageView = dialog.findViewById(android.R.id.message);
            TextView titleView = dialog.findViewById(R.id.alertTitle);
            Button positive = dialog.findViewById(android.R.id.button1);
            Button negative = dialog.findViewById(android.R.id.button2);
            Button neutral = dialog.findViewById(android.R.id.button3);
            Typeface appFont = appFont();

            if (messageView != null) messageView.setTypeface(appFont);
            if (titleView != null) titleView.setTypeface(appFont);
            if (positive != null) positive.setTypeface(appFont);
            if (negative != null) negative.setTypeface(appFont);
            if (neutral != null) neutral.setTypeface(appFont);

            if (Sync.Night && dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawableResource(R.color.blackmin);
                if (messageView != null) messageView.setTextColor(Color.WHITE);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Stops and releases the shared player, each step guarded, then nulls it so repeated calls
     * from Reciver, onStop and onDestroy do nothing.
     */
    private void stopInlineVideoSafely() {
        try {
            if (Sync.playerMEDIA != null) {
                try {
                    Sync.playerMEDIA.stop();
                } catch (Exception ignored) {
                }
                try {
                    Sync.playerMEDIA.release();
                } catch (Exception ignored) {
                }
                Sync.playerMEDIA = null;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Supplies the main looper for uiHandler's field initializer, which ties every posted callback
     * to the UI thread.
     */
    private static final class HandlerHelper {
        private static Looper mainLooper() {
            return android.os.Looper.getMainLooper();
        }
    }
}
