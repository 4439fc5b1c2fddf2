/*
 * Tracks whether the app is in the foreground by counting started activities in lifecycle
 * callbacks, and reacts when that state changes. A stop posts a 500 ms check that marks the app as
 * backgrounded only if no activity has started since. Entering the background stamps TIMEC and
 * starts a checker that runs every 10 seconds. Once TimeClose has passed and no playback,
 * download, Syncer connection or FileExplorer screen is active, the checker frees screen and Glide
 * memory through ExitAllActivity. Returning cancels both runnables, may relaunch the process when
 * PSS memory is high, and refreshes screens through REF.
 */
package in.prirero.messenger;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.bumptech.glide.Glide;

import in.prirero.messenger.ui.contact.HomeFragmentContact;
import in.prirero.messenger.ui.download.FRAGShowDownload;
import in.prirero.messenger.ui.game.Game;
import in.prirero.messenger.ui.game.Syncer;
import in.prirero.messenger.ui.home.HomeFragment;
import in.prirero.messenger.ui.main.Home;
import in.prirero.messenger.ui.social.MainQ;
import in.prirero.messenger.ui.socialResult.MainQR;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class MyApp extends MultiDexApplication {
    /**
     * Becomes true on the first start after a background period, and false through the delayed
     * background check or ExitAllActivity; the background checker keeps waiting while it is true.
     */
    public static boolean ActiveApp;
    /**
     * When this is true at foreground entry, the flag is reset to false instead of calling
     * Process.PATTERN; this class only ever clears it.
     */
    public static boolean SELECTFILE;

    /**
     * Window in milliseconds used by REF: 180000 ms is 3 minutes since mBackPressedcc before
     * Home.AC.Update may run.
     */
    public static final int TIME_INTERVALcc = 180000;

    /**
     * Holds the class-load time until other code changes it.
     */
    public static long mBackPressedcc = System.currentTimeMillis();
    /**
     * Timestamp string from DateTimeCAL.getNowDateTime, refreshed on background entry, foreground
     * return and each REF; the checker and the relaunch branch measure elapsed time from it.
     */
    public static String TIMEC = "";
    /**
     * Threshold for DateTimeCAL.CompareSecound(now, TIMEC), shared by the background checker and
     * the relaunch branch in onAppEnteredForeground.
     */
    static int TimeClose = 600;

    public static boolean isInForeground = false;

    /**
     * Set on background entry and read-and-cleared on the next foreground entry, so the memory
     * checks run once per return and never on first launch.
     */
    public static boolean wasInBackground = false;
    /**
     * Epoch milliseconds of the last background entry; 0 means none yet, so the time outside stays
     * 0.
     */
    public static long backgroundTime = 0;

    /**
     * Number of started activities that have not stopped yet; onActivityStopped clamps it at 0, so
     * an unmatched stop cannot drive it negative.
     */
    private int started = 0;
    /**
     * Main-looper handler that hosts both checkBackground and checkRunnable, so every timer runs
     * on the UI thread; ExitAllActivity empties its whole queue.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Pending 500 ms background check. The next start cancels it, so a rotation (stop, then start
     * within the delay) does not count as leaving the app.
     */
    private Runnable checkBackground;

    /* ===== ACTIVITY MONITOR (برای واقعی بودن بسته شدن) ===== */
    private static final Set<Activity> aliveActivities =
            Collections.synchronizedSet(new HashSet<>());

    /**
     * Installs secondary dex files as soon as the base context exists, before onCreate; any
     * failure is swallowed.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        try {
            MultiDex.install(this);
        } catch (Exception ignored) {}
    }

    @Override
    public void onCreate() {
        super.onCreate();

        registerActivityLifecycleCallbacks(
                new Application.ActivityLifecycleCallbacks() {

                    // The set holds each activity from creation until onActivityDestroyed removes
                    // it, and this is what getAliveActivityCount reports.
                    @Override
                    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                        // activity تازه ساخته شد (stack اضافه شد)
                        aliveActivities.add(activity);
                        logActivity("onActivityCreated", activity);
                    }

                    @Override
                    public void onActivityStarted(Activity activity) {
                        started++;

                        // Cancels a pending background check from a recent stop, so a quick
                        // stop-then-start never flips the state.
                        if (checkBackground != null) {
                            handler.removeCallbacks(checkBackground);
                            checkBackground = null;
                        }

                        // Only the move from inactive to active runs the foreground logic; further
                        // starts while active only raise the counter.
                        if (!ActiveApp && started > 0) {
                            ActiveApp = true;
                            isInForeground = true;
                            onAppEnteredForeground();
                        }

                        logActivity("onActivityStarted", activity);
                    }

                    @Override
                    public void onActivityResumed(Activity activity) {
                        // صرفاً باز شدن UI
                        logActivity("onActivityResumed", activity);
                    }

                    @Override
                    public void onActivityPaused(Activity activity) {
                        // ⚠️ این event فقط paused می‌دهد، نه یعنی بسته شده!
                        logActivity("onActivityPaused", activity);
                    }

                    @Override
                    public void onActivityStopped(Activity activity) {
                        // When switching screens, the new activity starts before the old one
                        // stops, so the count goes 1, 2, 1 and the delayed check finds it above 0.
                        started = Math.max(0, started - 1);

                        if (checkBackground != null) {
                            handler.removeCallbacks(checkBackground);
                        }



                        // Runs 500 ms later and moves to the background only if no activity is
                        // started and the app is still marked active.
                        checkBackground = new Runnable() {
                            @Override
                            public void run() {
                                if (ActiveApp && started == 0) {
                                    ActiveApp = false;
                                    isInForeground = false;
                                    onAppEnteredBackground();
                                }
                            }
                        };

                        handler.postDelayed(checkBackground, 500);

                        logActivity("onActivityStopped", activity);
                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

                    @Override
                    public void onActivityDestroyed(Activity activity) {
                        // ✅ این دقیقاً یعنی activity از stack حذف شد
                        aliveActivities.remove(activity);

                        // Runs MemoryCleaner.clearActivity for each activity being destroyed,
                        // after it has left the alive set.
                        MemoryCleaner.clearActivity(activity);
                        logActivity("onActivityDestroyed", activity);
                    }
                });
    }

    /* ===== FOREGROUND LOGIC ===== */

    private void onAppEnteredForeground() {


        // Cancels the background checker so ExitAllActivity cannot run after the user has
        // returned.
        stopChecker();

        boolean wasBackground = wasInBackground;
        wasInBackground = false;

        // Example: a backgroundTime of 95,000 ms ago gives 95 seconds; the value is only logged.
        long outsideSeconds = 0;
        if (backgroundTime > 0) {
            outsideSeconds = (System.currentTimeMillis() - backgroundTime) / 1000;
        }
        Pattern.Login=false;

        // Glide's memory cache is cleared on every foreground entry, not only after a background
        // period.
        try { Glide.get(this).clearMemory(); } catch (Exception ignored) {}
        if (wasBackground) {
            // Total PSS in MB from GETMEMORY; it is 0 when unavailable, which skips both memory
            // branches.
            double m =GETMEMORY();

            // Example: 420 MB with one alive activity calls restartAppSafely, which can still
            // decline. Otherwise, at 360 MB, a TimeClose-old TIMEC triggers a relaunch with no
            // activity checks.
            if(m>400 && getAliveActivityCount()<=1){
                restartAppSafely();
            }else
            if(DateTimeCAL.CompareSecound(DateTimeCAL.getNowDateTime(),TIMEC)>=TimeClose && m>350){
                // Starts a fresh task from the launcher intent, then kills this process so the app
                // restarts in a new one.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(() -> {
                    Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                    startActivity(Intent.makeRestartActivityTask(intent.getComponent()));
                    android.os.Process.killProcess(android.os.Process.myPid());
                });
            }
            // Refreshed only after the comparison above, so that check measured time from the
            // background-entry stamp.
            TIMEC=DateTimeCAL.getNowDateTime();

            Log.d("MyApp", "User returned to app");
            Log.d("MyApp", "Time outside app: " + outsideSeconds + " sec");

        }

        // SELECTFILE is consumed here, so it skips Process.PATTERN for one return only.
        if (!SELECTFILE) {
            Process.PATTERN("", 1);
        } else {
            SELECTFILE = false;
        }

        REF();
    }

    /**
     * Returns early, without restarting, while any listed screen, download, connection or music
     * state is active; any exception means no restart.
     */
    private void restartAppSafely() {
        try {
            // ❌ بازی فعال است
            if (Game.ACTIV != null) return;

            if (MainQR.AC != null) return;

            if (MainQ.AC != null) return;

            // ❌ دانلود فعال است (کمتر از 400 ثانیه پیش آخرین دانلود)
            if (!FRAGShowDownload.LastDateTimeDownload.equals("") && DateTimeCAL.CompareSecound(DateTimeCAL.getNowDateTime(),FRAGShowDownload.LastDateTimeDownload)<400) return;

            if (Syncer.InConnect) return;

            if (HomeFragment.AC != null) return;



            // ❌ موزیک پلیر در حال پخش یا پاز
            if (Sync.mediaPlayer != null &&
                    (Sync.mediaPlayer.isPlaying() || Sync.PauseMusic)) return;


            // ✅ در غیر این صورت: ریستارت امن
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> {

                Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());


                // makeRestartActivityTask clears the task and opens the launcher activity; killing
                // the process then ends the current one.
                startActivity(Intent.makeRestartActivityTask(intent.getComponent()));
                android.os.Process.killProcess(android.os.Process.myPid());
            });

        } catch (Exception ignored) {}
    }
    /* ===== BACKGROUND LOGIC ===== */

    private void onAppEnteredBackground() {
        Pattern.Login=false;

        // This stamp is the baseline the checker compares with TimeClose.
        TIMEC=DateTimeCAL.getNowDateTime();

        wasInBackground = true;
        backgroundTime = System.currentTimeMillis();

        Log.d("MyApp", "App entered background");

        startChecker();
    }
    /**
     * Repeating checker created by startChecker; stopChecker cancels it and sets it to null.
     */
    private Runnable checkRunnable;

    /**
     * First run 10 seconds after background entry. It then re-posts itself every 10 seconds until
     * it calls ExitAllActivity, or until stopChecker removes it.
     */
    private void startChecker() {
        stopChecker(); // اطمینان از عدم ساخت چند runnable

        checkRunnable = new Runnable() {
            @Override
            public void run() {
                try {


                    if (ActiveApp) {
                        // صبر و دوباره چک
                        handler.postDelayed(this, 10000L);
                        return;
                    }

                    // Keeps polling until CompareSecound(now, TIMEC) reaches TimeClose.
                    if (DateTimeCAL.CompareSecound(DateTimeCAL.getNowDateTime(),TIMEC)<TimeClose){
                        handler.postDelayed(this, 10000L);
                        return;
                    }
                    // Starts true; each check that finds ongoing work sets it false, and a check
                    // that throws leaves it unchanged.
                    boolean conditionsOK = true;

                    // ۱) آخرین چک مربوط به PlayerCheck (کمتر از ۳۰ ثانیه قبل => شرطی بقا) یا موزیک پاز شده
                    try {
                        // Since && binds tighter than ||, Sync.PauseMusic alone blocks the
                        // cleanup, whatever LastCheck holds.
                        if (!PlayerCheck.LastCheck.equals("") && DateTimeCAL.CompareSecound(DateTimeCAL.getNowDateTime(),PlayerCheck.LastCheck)<30 || Sync.PauseMusic) {
                            conditionsOK = false;
                        }
                    } catch (Exception e) {
                    }


                    // ۳) Music Player Active
                    try {
                        if (Sync.mediaPlayer != null && Sync.mediaPlayer.isPlaying()) {
                            conditionsOK = false;
                        }
                    } catch (Exception e) {}

                    // ۴) LastDateTimeDownload (کمتر از ۴۰۰ ثانیه)
                    try {
                        // An empty LastDateTimeDownload means no download is recorded, so the
                        // comparison is skipped.
                        if (!FRAGShowDownload.LastDateTimeDownload.equals("") &&DateTimeCAL.CompareSecound(DateTimeCAL.getNowDateTime(),FRAGShowDownload.LastDateTimeDownload)<400) {
                            conditionsOK = false;
                        }
                    } catch (Exception e) {}

                    // ۵) Syncer.InConnect
                    try {
                        if (Syncer.InConnect) {
                            conditionsOK = false;
                        }
                    } catch (Exception e) {}


                    // ۶) FileExplorer Instance not null
                    try {
                        if (FileExplorer.AC != null) {
                            conditionsOK = false;
                        }
                    } catch (Exception e) {}

                    // اگر تمام شروط مشکلی ندارند => یعنی وضعیت عادی: شرایط بقا FALSE (conditionsOK==true)
                    // => باید ExitAllActivity() فراخوانی شود و دیگر runnable تکرار نشود.
                    if (conditionsOK) {
                        // Returns without re-posting, so polling ends until the next background
                        // entry.
                        ExitAllActivity();
                        return; // توقف کامل: runnable تمام شد و دوباره ثبت نشد
                    } else {
                        // حداقل یکی از شرایط وجود دارند => صبر کنم و دوباره بعد از ۱۰ ثانیه چک کنم
                        handler.postDelayed(this, 10000L);
                    }

                } catch (Exception e) {
                    // در هر خطای متفرقه، رفتار محافظه‌کارانه: دوباره زمان‌بندی کنیم (تا سقوط نکنیم)
                    handler.postDelayed(this, 10000L);
                }
            }
        };

        // اولین اجرا بعد از ۱۰ ثانیه
        handler.postDelayed(checkRunnable, 10000L);
    }

    /**
     * Clears both runnables; setting them to null lets the next start create fresh ones.
     */
    private void stopChecker() {
        if (checkRunnable != null) {
            handler.removeCallbacks(checkRunnable);
            checkRunnable = null;
        }
        if (checkBackground != null) {
            handler.removeCallbacks(checkBackground);
            checkBackground = null;
        }
    }


    /* ===== REF ===== */

    public static void REF() {
        // Any failure in the refresh is swallowed, so callers are never interrupted.
        try {
            // With Sync.limit false, VPN and home updates run; with it true, only the "Menuapp"
            // string is downloaded.
            if (!Sync.limit) {
                if (MainFirst.AC != null) {
                    try { MainFirst.AC.CheckVPN(); } catch (Exception ignored) {}
                }

                if (Home.AC != null) {
                    try {
                        // Update runs only when more than 180000 ms have passed since
                        // mBackPressedcc and MainFirst.AC also exists.
                        if (mBackPressedcc + TIME_INTERVALcc < System.currentTimeMillis()) {
                            if (MainFirst.AC != null) { Home.AC.Update(false); }
                        }
                    } catch (Exception ignored) {}
                }
            } else {
                Data.DownloadString("Menuapp", true, Home.IDDevice());
            }

            TIMEC=DateTimeCAL.getNowDateTime();

            // The contact list reloads only on an active screen with an empty search, so a
            // filtered list is left alone.
            if (HomeFragmentContact.AC != null && HomeFragmentContact.AC.Active && HomeFragmentContact.AC.Search.equals("")) {
                HomeFragmentContact.getContactList(false);
                HomeFragmentContact.AC.ListContact();
            }
        } catch (Exception ignored) {}
    }


    // ✅ تابع: پاکسازی حافظه و غیرفعال‌کردن برنامه بدون خروج از برنامه
    public void ExitAllActivity() {
        // Stops the checker and removes every handler message, including a pending
        // checkBackground, before trimming memory.
        try {

            // 1) توقف چکر برای جلوگیری از فراخوانی دوباره و نشت
            stopChecker();


            // 2) پاکسازی Message Queue هندلر برنامه (هر پیام و runnable باقی‌مانده حذف شود)
            handler.removeCallbacksAndMessages(null);


            // 3) run GC-friendly cleanup روی activity جاری (اگر وجود داشت)
            if (MainFirst.AC != null) {
                MemoryCleaner.onHeavyScreenHidden(MainFirst.AC);
                MemoryCleaner.clearGlideMemory(MainFirst.AC);
                // TRIM_MEMORY_UI_HIDDEN is the ComponentCallbacks2 level Application inherits;
                // Glide drops memory it holds for hidden UI.
                Glide.get(this).trimMemory(TRIM_MEMORY_UI_HIDDEN);
                Glide.with(this).onLowMemory();

            }
            if (Home.AC != null) {
                MemoryCleaner.onHeavyScreenHidden(Home.AC);
            }




            // 6) علامت‌گذاری برنامه بعنوان non-active
            ActiveApp = false;
            // With both flags false, the next activity start runs the foreground logic again.
            isInForeground = false;


        } catch (Exception ignored) {}
    }


    /**
     * Java heap in use, (total minus free) divided by 1048576 with integer division; for example,
     * 52,428,800 bytes gives 50.
     */
    public static int getUsedMemoryMB() {
        Runtime runtime = Runtime.getRuntime();
        long used = runtime.totalMemory() - runtime.freeMemory();
        return (int) (used / (1024 * 1024));
    }

    /* ===== ACTIVITY MONITOR API (برای صفحات دیگر) ===== */

    /**
     * تعداد activity های واقعی زنده برنامه (stack فعلی)
     */
    public static int getAliveActivityCount() {
        return aliveActivities.size();
    }

    /**
     * گرفتن لیست activity های زنده (برای دیباگ)
     */
    public static String getAliveActivitiesReport() {
        StringBuilder sb = new StringBuilder();
        // A Collections.synchronizedSet must be locked by hand while it is iterated.
        synchronized (aliveActivities) {
            for (Activity a : aliveActivities) {
                if (a == null) continue;
                sb.append(a.getClass().getSimpleName())
                        .append(" | finishing=").append(a.isFinishing())
                        .append('\n');
            }
        }
        return sb.toString();
    }

    private static void logActivity(String event, Activity activity) {
        // Logging failures are swallowed so a lifecycle callback never throws.
        try {
            Log.d("MyApp",
                    event
                            + " -> " + activity.getClass().getSimpleName()
                            + " | alive=" + getAliveActivityCount()
                            + " | foreground=" + ActiveApp
                            + " | wasInBackground=" + wasInBackground
            );
        } catch (Exception ignored) {}
    }

    /**
     * Reads "summary.total-pss" in kB on API 23 and above. Below that it returns 0, and a parse
     * failure also gives 0. Example: "409600" gives 400.0 MB, which is not above the 400
     * threshold.
     */
    public double GETMEMORY(){
        try{

            Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
            Debug.getMemoryInfo(memoryInfo);

            String pss="";
            double pssKb=0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                pss=memoryInfo.getMemoryStat("summary.total-pss");
                pssKb=Integer.parseInt(pss);
            }
            return formatMB(pssKb);


        }catch (Exception  e){
        }
        return 0;
    }
    double formatMB(double value){
        return (value/1024);
    }
}
