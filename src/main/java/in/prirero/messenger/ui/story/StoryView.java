/*
 * Runs a full-screen pager of story pages, one page per user ID. onCreate splits the "ID" extra on
 * "~", reverses the list, mirrors the start index to match, and requests the first pages through
 * Data.DownloadString. Replies arrive as "DATASTORY" broadcasts and go to Show, which fills the
 * matching ListAD.Storis entry. The first reply builds the pager through Update; later replies
 * reload only that user's fragment. Each page change stops the old fragment's video, reloads the
 * new one and prefetches nearby users. Receivers are registered in onResume and removed in onPause
 * or onDestroy, and onDestroy releases the player, executor and pager.
 */
package in.prirero.messenger.ui.story;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Camera;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ToxicBakery.viewpager.transforms.CubeOutTransformer;
import com.google.android.exoplayer2.ExoPlayer;

import in.prirero.messenger.CustomViewPager;
import in.prirero.messenger.Data;
import in.prirero.messenger.ListAD;
import in.prirero.messenger.MainFirst;
import in.prirero.messenger.R;
import in.prirero.messenger.ToastC;
import in.prirero.messenger.TaggedExceptionHandler;
import in.prirero.messenger.ui.download.FRAGShowDownload;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StoryView extends AppCompatActivity {
    FragmentManager FRAG;
    MyPagerAdapter c;
    public CustomViewPager pager;
    public ProgressBar P;
    public Typeface tf = null;

    public String REQUESTFoucuse = "";

    public ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Replaced in onCreate by the "ID" intent extra, which is a "~"-separated list of user IDs.
     */
    String lsuser = "2146490";
    /**
     * Story entries in reversed intent order, one per pager page. When only one ID is given, a
     * sentinel entry with IDUSER "0" is added, and selecting that page finishes the activity.
     */
    public List<ListAD.Storis> Users = new ArrayList();
    public String URLVIDEO = "";
    public int TIME_INTERVAL = 100;
    public int Time = 1000 * 5;
    public int CountLoad = 0;
    public ExoPlayer PLAYER = null;
    public int TimeVideo = 0;
    public boolean ONShot = false;
    public boolean Run = false;
    public boolean SELECTFolderStory = false;

    boolean Close = false;

    /**
     * Index of the page currently treated as shown. Fragments are matched against it by usernumer
     * or by POS.
     */
    public int SELECTED = 0;
    /**
     * Initial page index, mirrored in onCreate to account for the list reversal.
     */
    int START = 0;
    boolean First = true;
    /**
     * Becomes true on the first data reply, which builds the pager; later replies only reload
     * fragments.
     */
    boolean Show = false;
    int savedPage = 0;
    private boolean receiversRegistered = false;
    private boolean pagerInitialized = false;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean destroyed = false;
    /**
     * Static handle to the live activity. It is set in onCreate and onResume and cleared in
     * onDestroy.
     */
    public static StoryView AC;

    public static boolean VolOn = false;


    /**
     * Creates the adapter on the first call and afterwards only notifies it. Because
     * getItemPosition returns POSITION_NONE, each notify rebuilds every page. The page listener is
     * attached once, guarded by pagerInitialized. The method then jumps to START and always
     * returns 0.
     */
    public int Update(boolean first) {
        if (pager == null) return 0;

        if (c == null) {
            c = new MyPagerAdapter(getSupportFragmentManager());
            pager.setAdapter(c);
        } else {
            c.notifyDataSetChanged();
        }

        if (!pagerInitialized) {
            pagerInitialized = true;
            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Posting through the executor and back onto the main handler defers the work
                    // until after the pager's callback returns. If onPause clears the handler
                    // first, the selection is dropped, and once onDestroy has shut the executor
                    // down, execute throws and the catch ignores it.
                    try {
                        executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // Casting every fragment inside a try skips fragments
                                            // that are not FRAGShowMulti. This first pass stops
                                            // video checks on the page that is being left, which
                                            // is why it must run before SELECTED changes.
                                            List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
                                            for (int ii = 0; ii < fragmentList.size(); ii++) {
                                                try {
                                                    FRAGShowMulti D = (FRAGShowMulti) fragmentList.get(ii);
                                                    if (D.usernumer == SELECTED) {
                                                        D.Link = "";
                                                        D.ThreadRunVideoCheck = false;
                                                        break;
                                                    }
                                                } catch (Exception ex) {
                                                }
                                            }
                                            SELECTED = position;

                                            // The sentinel page has IDUSER "0", so landing on it
                                            // closes the viewer.
                                            if (Users.get(position).IDUSER.equals("0")) {
                                                finish();
                                                return;
                                            }

                                            for (int ii = 0; ii < fragmentList.size(); ii++) {
                                                try {
                                                    FRAGShowMulti D = (FRAGShowMulti) fragmentList.get(ii);
                                                    if (D.usernumer == position) {
                                                        D.RELOAD2();
                                                        break;
                                                    }
                                                } catch (Exception ex) {
                                                }
                                            }

                                            // Prefetches three pages behind and one ahead.
                                            // Out-of-range indexes and entries already requested
                                            // are skipped; for example, at position 0 only index 1
                                            // can be requested.
                                            tryRequestStory(position - 1);
                                            tryRequestStory(position - 2);
                                            tryRequestStory(position + 1);
                                            tryRequestStory(position - 3);

                                        } catch (Exception ex) {
                                        }
                                    }
                                });
                            }
                        });

                    } catch (Exception e) {
                    }
                }

                @Override
                public void onPageScrollStateChanged(int i) {
                }
            });
        }


        pager.setCurrentItem(START);
        SELECTED = START;

        pager.setClipToPadding(false);
        pager.setPadding(0, 0, 0, 0);
        pager.setPageTransformer(true, new CubeOutTransformer());
        return 0;
    }

    /**
     * Sets Request before downloading, so each entry is requested at most once. Any exception is
     * swallowed.
     */
    private void tryRequestStory(int idx) {
        try {
            if (idx >= 0 && idx < Users.size() && !Users.get(idx).Request) {
                Users.get(idx).Request = true;
                Data.DownloadString("StoryView", false, Users.get(idx).IDUSER);
            }
        } catch (Exception e) {
        }
    }

    final int paddingPx = 0;

    final float MAX_SCALE = 1.0f;
    private final float MIN_SCALE = 0.85f, MIN_ALPHA = 1.5f;

    /**
     * Rotates each page about its top centre by 30 degrees per page of offset. Position -0.5 gives
     * 15 degrees and 0.5 gives -15 degrees, and the translation from getOffsetX offsets the edge
     * shift caused by the 3D turn.
     */
    ViewPager.PageTransformer transformer2 = new ViewPager.PageTransformer() {
        @Override
        public void transformPage(@NonNull View page, float position) {
            float rotation = (position < 0 ? 30f : -30f) * Math.abs(position);
            page.setTranslationX(getOffsetX(rotation, page.getWidth(), page.getHeight()));
            page.setPivotX(page.getWidth() * 0.5f);
            page.setPivotY(0);
            page.setRotationY(rotation);
        }
    };

    private final Matrix MATRIX_OFFSET = new Matrix();

    private final Camera CAMERA_OFFSET = new Camera();

    private final float[] TEMP_FLOAT_OFFSET = new float[2];

    /**
     * Builds the camera's Y rotation about the page centre by translating before and after it,
     * then maps the corner (width, height). The gap between width and the mapped x, signed like
     * the rotation, is the shift to apply. The rotation uses the absolute angle, so the sign is
     * applied only at the end. The matrix, camera and array are fields shared across calls.
     */
    private float getOffsetX(float rotation, int width, int height) {
        MATRIX_OFFSET.reset();
        CAMERA_OFFSET.save();
        CAMERA_OFFSET.rotateY(Math.abs(rotation));
        CAMERA_OFFSET.getMatrix(MATRIX_OFFSET);
        CAMERA_OFFSET.restore();

        MATRIX_OFFSET.preTranslate(-width * 0.5f, -height * 0.5f);
        MATRIX_OFFSET.postTranslate(width * 0.5f, height * 0.5f);

        TEMP_FLOAT_OFFSET[0] = width;
        TEMP_FLOAT_OFFSET[1] = height;
        MATRIX_OFFSET.mapPoints(TEMP_FLOAT_OFFSET);

        return (width - TEMP_FLOAT_OFFSET[0]) * (rotation > 0f ? 1f : -1f);
    }

    ViewPager.PageTransformer transformer3 = new ViewPager.PageTransformer() {
        @Override
        public void transformPage(@NonNull View page, float position) {
            int pageWidth = page.getWidth();
            int pageHeight = page.getHeight();
            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                page.setAlpha(0);
            } else if (position <= 1) { // [-1,1]
                // Scale falls with distance but never below MIN_SCALE. Position 0.1 gives 0.9, and
                // position 0.5 gives 0.5, which is clamped to 0.85.
                float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
                float vertMargin = pageHeight * (1 - scaleFactor) / 2;
                float horzMargin = pageWidth * (1 - scaleFactor) / 2;
                // Shifts a shrunken page back toward the centre. With a 1080x1920 page at scale
                // 0.9, horzMargin is 54 and vertMargin is 96, so a left page moves by 54 - 48 = 6
                // px.
                if (position < 0) {
                    page.setTranslationX(horzMargin - vertMargin / 2);
                } else {
                    page.setTranslationX(-horzMargin + vertMargin / 2);
                }
                page.setScaleX(scaleFactor);
                page.setScaleY(scaleFactor);
                page.setAlpha(MIN_ALPHA + (((scaleFactor - MIN_SCALE) / (1 - MIN_SCALE)) * (1 - MIN_ALPHA)));
            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                page.setAlpha(0);
            }
        }
    };

    ViewPager.PageTransformer transformer = new ViewPager.PageTransformer() {
        @Override
        public void transformPage(@NonNull View page, float position) {
            float absPosition = Math.abs(position);
            // Scale runs linearly from 1.0 at the centre to 0.85 at one page away and stays there
            // beyond. Position 0.4 gives 1 - 0.15 * 0.4 = 0.94 and alpha 0.8.
            float scale = absPosition <= 1 ? MAX_SCALE - ((MAX_SCALE - MIN_SCALE) * absPosition) : MIN_SCALE;
            page.setScaleX(scale);
            page.setScaleY(scale);
            page.setAlpha(0.5f + ((1 - absPosition) * 0.5f));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the process-wide default handler for uncaught exceptions.
        Thread.setDefaultUncaughtExceptionHandler(new TaggedExceptionHandler("StoryView"));
        setContentView(R.layout.activity_story_view);
        AC = this;
        destroyed = false;
        try {
            // If the font asset fails to load, tf stays null.
            tf = Typeface.createFromAsset(getAssets(), "Fonts/BHoma.ttf");
        } catch (Exception ex) {
        }

        Run = true;

        // Shows a notice when FRAGShowDownload reports running downloads.
        if (FRAGShowDownload.countDown != 0) {
            ToastC.ToastShow("در هنگام مشاهده استوری برای افزایش سرعت تمام دانلود منیجر اپ نمونه متوقف میشود ");
        }


        try {
            P = findViewById(R.id.progressStory);

            try {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } catch (Exception ex) {
            }

            animateActionBarInOrOut(true);

            try {
                lsuser = getIntent().getStringExtra("ID");
            } catch (Exception ex) {
            }

            try {
                START = getIntent().getIntExtra("START", 0);
            } catch (Exception ex) {
            }

            try {
                REQUESTFoucuse = getIntent().getStringExtra("FOCUSE");
                if (REQUESTFoucuse == null) REQUESTFoucuse = "";
            } catch (Exception ex) {
                REQUESTFoucuse = "";
            }

            setTheme();
            pager = findViewById(R.id.viewPager);

            // NumberUser keeps each entry's original position in the intent list, before the
            // reversal.
            String[] userIds = lsuser.split("~");
            for (int i = 0; i < userIds.length; i++) {
                ListAD.Storis Item = new ListAD.Storis();
                Item.IDUSER = userIds[i];
                Item.DATA = "";
                Item.NumberUser = i;
                Users.add(Item);
            }
            // A lone user gets the sentinel appended, with paging disabled and one offscreen page.
            // Several users keep four pages alive on each side.
            if (Users.size() == 1) {
                ListAD.Storis Item = new ListAD.Storis();
                Item.IDUSER = "0";
                Users.add(Item);
                pager.setPagingEnabled(false);
                ONShot = true;
                pager.setOffscreenPageLimit(1);
            } else {
                pager.setOffscreenPageLimit(4);
            }

            // Mirrors START so the same user stays selected after reversal. With 5 IDs and START
            // 1, START becomes 5 - 1 - 1 = 3. With one ID and the sentinel, the sentinel ends at
            // index 0 and START 0 maps to index 1, the user.
            Collections.reverse(Users);
            if (START < 0) START = 0;
            if (START >= Users.size()) START = Users.size() - 1;
            START = Users.size() - START - 1;
            if (START < 0) START = 0;
            if (START >= Users.size()) START = Users.size() - 1;

            // Without a "FOCUSE" extra, the selected user's stories are requested. Otherwise a
            // "StoryViewC" request is sent with the focus value. Either way the entry is marked as
            // requested, so tryRequestStory never resends it.
            if (REQUESTFoucuse.equals("")) {
                Data.DownloadString("StoryView", true, Users.get(START).IDUSER);
            } else {
                Data.DownloadString("StoryViewC", true, REQUESTFoucuse);
            }
            Users.get(START).Request = true;

            // Neighbour prefetch happens here only when START is at least 1. The previous index is
            // always requested, and the next one unless it is out of range or the sentinel.
            if (Users.size() >= 2) {
                try {
                    if (START >= 1) {
                        Data.DownloadString("StoryView", false, Users.get(START - 1).IDUSER);
                        Users.get(START - 1).Request = true;

                        if (!(START + 1 >= Users.size() || Users.get(START + 1).IDUSER.equals("0"))) {
                            Data.DownloadString("StoryView", false, Users.get(START + 1).IDUSER);
                            Users.get(START + 1).Request = true;
                        }
                    }
                } catch (Exception ex) {
                }
            }

            VideoDownload.RemoveFileStory();

        } catch (Exception ex) {
        }

        try {
            // FLAG_SECURE blocks screenshots and keeps the window content off non-secure displays.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        } catch (Exception ex) {
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys also refresh the current page's audio. The event still goes to super, so the
        // system volume changes too.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            setVOL();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Matches on POS rather than usernumer and calls RunAudio on the first match.
     * Non-FRAGShowMulti fragments fail the cast and are skipped.
     */
    public void setVOL() {
        try {
            List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
            for (int ii = 0; ii < fragmentList.size(); ii++) {
                try {
                    FRAGShowMulti D = (FRAGShowMulti) fragmentList.get(ii);
                    if (D.POS == SELECTED) {
                        D.RunAudio();
                        break;
                    }
                } catch (Exception ex) {
                }
            }
        } catch (Exception ex) {}
    }



    LinearLayout progressLoadVideo;

    public String[] xx;

    /**
     * Ignores its argument. On API 21 and above it lets the window draw the status bar background
     * and paints it black.
     */
    private void animateActionBarInOrOut(boolean animateInDown) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.black));
        }
    }

    /**
     * Expects "id@name@image@start@data"; missing trailing fields become "". For example, "7@name"
     * sets Name to "name" and clears Image, Start and DATA for entry "7". A null message is
     * ignored.
     */
    public void Show(String message, boolean isOFF) {
        if (message == null) return;

        try {

            // A short online reply containing "MESSAGE" during a focus request is treated as an
            // error text. It is shown without the marker and the viewer closes.
            if (message.length() < 50 && !isOFF && message.indexOf("MESSAGE", 0) >= 0 && !REQUESTFoucuse.equals("")) {
                ToastC.ToastShow(this, message.replace("MESSAGE", ""));
                finish();
                return;
            }


            String[] userFields = message.split("@");
            // Starts at Users.size(), so an ID with no matching entry refers to no page index.
            int idi = Users.size();
            for (int ii = 0; ii < Users.size(); ii++) {
                if (Users.get(ii).IDUSER.equals(userFields[0])) {

                    // Offline data may replace offline data, and online data replaces anything,
                    // but offline data never replaces online data.
                    if (Users.get(ii).isOFF == false && isOFF) {
                        // cached data must not overwrite data already loaded online
                        return;
                    } else {
                        Users.get(ii).Name = userFields.length <= 1 ? "" : userFields[1];
                        Users.get(ii).Image = userFields.length <= 2 ? "" : userFields[2];
                        Users.get(ii).Start = userFields.length <= 3 ? "" : userFields[3];
                        Users.get(ii).DATA = userFields.length <= 4 ? "" : userFields[4];

                        Users.get(ii).isOFF = isOFF;

                        idi = ii;
                        break;
                    }
                }
            }


            // Only online data hides the loading spinner.
            if (!isOFF) {
                if (P != null) P.setVisibility(View.GONE);
            }

            // The first reply builds the pager. Later replies reload just the fragment showing
            // that user: RELOAD2 if it is the current page, RELOAD otherwise.
            if (!Show) {
                Show = true;
                Update(true);
            } else {
                List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
                for (int ii = 0; ii < fragmentList.size(); ii++) {
                    try {
                        FRAGShowMulti D = (FRAGShowMulti) fragmentList.get(ii);
                        if (D.usernumer == idi) {
                            // A pending REMOVEID becomes the entry's Start and makes this page
                            // current. It is reset to -1 so it is applied only once.
                            if (D.REMOVEID != -1) {
                                SELECTED = idi;
                                Users.get(idi).Start = "" + D.REMOVEID;
                                D.REMOVEID = -1;
                            }

                            if (D.usernumer == SELECTED) {
                                D.RELOAD2();
                            } else {
                                D.RELOAD();
                            }
                            break;
                        }
                    } catch (Exception ex) {
                    }
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Creates a FRAGShowMulti for each page from its index. getCount includes the sentinel entry.
     */
    private class MyPagerAdapter extends FragmentStatePagerAdapter {


        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
            FRAG = fm;
        }

        @Override
        public Fragment getItem(int pos) {
            try {
                return FRAGShowMulti.newInstance("" + pos);
            }catch (Exception ex){}
            // The fallback plain Fragment fails every FRAGShowMulti cast, so the loops in this
            // class skip it.
            return new Fragment();
        }

        @Override
        public int getCount() {
            return Users.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes notifyDataSetChanged recreate every page, not only the
            // changed one.
            return POSITION_NONE;
        }

    }

    /**
     * Paints the navigation and status bars black and enables the up arrow when an action bar
     * exists. Each part's failures are swallowed separately.
     */
    public void setTheme() {
        try {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setNavigationBarColor(Color.BLACK);
            }
        } catch (Exception e) {}
        try {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);

            }
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(Color.BLACK);
            }
        }catch(Exception e){}
    }

    @Override
    public void onBackPressed() {
        // The current page gets the first chance at the back press. If BACKPress returns true, the
        // press is consumed and the activity stays open.
        try {
            List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
            for (int ii = 0; ii < fragmentList.size(); ii++) {
                try {
                    FRAGShowMulti D = (FRAGShowMulti) fragmentList.get(ii);
                    if (D.POS == SELECTED) {
                        if (D.BACKPress()) return;
                        break;
                    }
                } catch (Exception ex) {}
            }
        } catch (Exception ex) {}


        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        // Dropping queued page-selection work first stops it from running against the fields
        // cleared below.
        mainHandler.removeCallbacksAndMessages(null);
        try {
            if (receiversRegistered) {
                unregisterReceiver(receiver);
                unregisterReceiver(receiverData);
                receiversRegistered = false;
            }
        } catch (Exception ex) {
        }
        // With Close false, session state is torn down. Run is cleared, the entries are emptied,
        // the current page's video check is stopped, downloads are paused, and the player and
        // executor are released.
        if (!Close) {
            Run = false;

            try {
                Users.clear();
            } catch (Exception ex) {
            }

            ONShot = false;
            try {
                List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
                for (int ii = 0; ii < fragmentList.size(); ii++) {
                    try {
                        FRAGShowMulti D = (FRAGShowMulti) fragmentList.get(ii);
                        if (D.usernumer == SELECTED) {
                            D.Link = "";
                            D.ThreadRunVideoCheck = false;
                            break;
                        }
                    } catch (Exception ex) {
                    }
                }
                VideoDownload.PauseAll();
                SELECTED = 0;
            } catch (Exception ex) {
            }

            try {
                if (PLAYER != null) {
                    PLAYER.release();
                    PLAYER = null;
                }
            } catch (Exception ex) {
            }
            try {
                if (executor != null) {
                    executor.shutdownNow();
                }
            } catch (Exception ex) {
            }
        }

        // Removes the listeners and adapter so the pager no longer calls back into this activity
        // before the references are cleared.
        try {
            if (pager != null) {
                try {
                    pager.clearOnPageChangeListeners();
                } catch (Exception ex) {
                }
                pager.setAdapter(null);
            }
        } catch (Exception ex) {
        }

        URLVIDEO = "";
        xx = null;
        progressLoadVideo = null;
        P = null;
        c = null;
        FRAG = null;
        pager = null;
        // Clearing the static handle lets callers see there is no live viewer.
        AC = null;

        super.onDestroy();
        MainFirst.RemRam(this);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onPause() {
        // Keeps the last applied selection. A selection posted but not yet run is discarded by the
        // next line.
        savedPage = SELECTED;
        mainHandler.removeCallbacksAndMessages(null);
        super.onPause();

        try {
            // Broadcasts sent while paused are not delivered, and any data they carry is lost.
            if (receiversRegistered) {
                unregisterReceiver(receiver);
                unregisterReceiver(receiverData);
                receiversRegistered = false;
            }
        } catch (Exception ex) {
        }
    }

    @Override
    protected void onResume() {
        AC = this;

        try {
            // On every resume after the first, the selection saved in onPause is restored; the
            // first resume only clears First.
            if (First == false) {
                SELECTED = savedPage;
                List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
                for (int ii = 0; ii < fragmentList.size(); ii++) {
                    try {
                        FRAGShowMulti D = (FRAGShowMulti) fragmentList.get(ii);
                        if (D.usernumer == SELECTED) {
                            break;
                        }
                    } catch (Exception ex) {
                    }
                }
            } else {
                First = false;
            }

        } catch (Exception ex) {
        }

        super.onResume();


        try {
            // "LIST_FOLDER" feeds listFolder and "DATASTORY" feeds Show. The flag prevents
            // registering twice.
            if (!receiversRegistered) {
                // ContextCompat registers the receivers as not exported on every API level, so
                // broadcasts from other apps are not delivered.
                ContextCompat.registerReceiver(this, receiver, new IntentFilter("LIST_FOLDER"), ContextCompat.RECEIVER_NOT_EXPORTED);
                ContextCompat.registerReceiver(this, receiverData, new IntentFilter("DATASTORY"), ContextCompat.RECEIVER_NOT_EXPORTED);
                receiversRegistered = true;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Passes the message to the current page's StoryGetFolder. It checks instanceof instead of
     * catching failed casts and stops at the first match.
     */
    public void listFolder(String message) {
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        for (int ii = 0; ii < fragmentList.size(); ii++) {
            if(!(fragmentList.get(ii) instanceof  FRAGShowMulti)) continue;
            FRAGShowMulti D = (FRAGShowMulti) fragmentList.get(ii);
            if (D.usernumer == SELECTED) {
                D.StoryGetFolder(message);
                break;
            }
        }
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            String msg = intent.getStringExtra("data");
            listFolder(msg);
        }
    };

    private final BroadcastReceiver receiverData = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            String msg = intent.getStringExtra("data");
            // A missing "isoff" extra counts as online data, which Show lets replace cached
            // entries.
            boolean isOff = intent.getBooleanExtra("isoff", false);
            Show(msg, isOff);
        }
    };
}
