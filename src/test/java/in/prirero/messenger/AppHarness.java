package in.prirero.messenger;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.StandInServer;

/**
 * Test harness: Robolectric is the host. The app's databases go to the app's data folder (where
 * Android keeps /data/data/in.prirero.messenger), the stand-in server runs on 127.0.0.1 and the app
 * is pointed at it through its own URL setting (TSettingApp url1..url6).
 */
public abstract class AppHarness {
    protected Application app;
    protected StandInServer server;
    protected final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the app's crash handler (TaggedExceptionHandler) hands an uncaught exception of any thread to the handler it
        // found installed, else ends the process: here that would end the whole test JVM
        if (Thread.getDefaultUncaughtExceptionHandler() == null)
            Thread.setDefaultUncaughtExceptionHandler((t, e) -> { System.out.println("uncaught in " + t.getName()); e.printStackTrace(System.out); });
        // statics live on between tests in one sandbox, while the looper's pending work and the
        // last test's server are gone: start them as a fresh process has them
        Data.isManualClose = false;
        Sync.BLOCKBYSERVIER = false;
        Sync.RECONNECTMESSAGE = true;
        Data.ShowMessage = false;
        try { if (Data.webSocketMain != null) Data.webSocketMain.cancel(); } catch (RuntimeException ignored) { }
        Data.webSocketMain = null;
        Data.ISConect = false;
        try { if (Sync.webSocketMessage != null) Sync.webSocketMessage.cancel(); } catch (RuntimeException ignored) { }
        Sync.webSocketMessage = null;
        try { if (Data.webSocketChat != null) Data.webSocketChat.cancel(); } catch (RuntimeException ignored) { }
        Data.webSocketChat = null;
        Sync.Connect = false;
        Sync.InConnect = false;
        Sync.STATE = -1;
        // the Main/API requests the last test's app queued unsent carry its account's md5: flushed to
        // this test's server they are answered "ERRORS LogOut", which deletes this test's account row;
        // a socket failure queues them on the app's executor, so they are cleared there, after it
        Data.executor.submit(Data.SAV::clear).get();
        // and a reconnect it had pending, the application context and the receiver its Sync kept
        Data.LASTConnect = "0";
        Sync.RECONNECTENABLE = false;
        Sync.delay = 1000;
        Sync.DateLastSend = "";
        Sync.C = null;
        Sync.myReceiver = null;
        // the build's TV switch (a phone() of the last test turned it off) and the memory prompts' timers
        Data.ISTV = true;
        RESTART.DATE = "";
        RESTART.DATEGame = "";
        RESTART.MIN = 20;
        RESTART.Show = false;
        // Sync's 70 s loop (Checking9 posts none within 60 s of LASTRING), its first heartbeat's
        // wait, and the captcha flag of a captcha dialog the last test left showing
        Sync.LASTRING = "";
        Sync.FirstStart = true;
        Data.ShowCaPTCHA = false;
        java.lang.reflect.Field reconnecting = Data.class.getDeclaredField("reconnectingMain");
        reconnecting.setAccessible(true);
        reconnecting.set(null, false);
        // drop the handles of the last test's files
        DataBase.CloseDataBase();
        DataBase.DBMain = null;
        DataBase.DBUser = null;
        DataBase.PathSQLUSERS = app.getApplicationInfo().dataDir + "/[IDUSER].db";
        dataFolder(app);
        server = new StandInServer().start();
        server.pointApp(app);
        server.routeNamedHosts(app);
        Data.ProcessURL();
    }

    @After
    public void stopServer() {
        if (sync != null) {
            try { sync.destroy(); } catch (RuntimeException ignored) { }
            sync = null;
        }
        for (ActivityController<?> c : started) {
            try { c.pause().stop().destroy(); } catch (RuntimeException ignored) { }
        }
        server.stop();
    }

    /** An account that has logged in on this device: the server's account and its TUser row, as the login writes it. */
    protected StandInServer.Account loggedIn(String number, String name) {
        return loggedIn(server, number, name);
    }

    static StandInServer.Account loggedIn(StandInServer server, String number, String name) {
        StandInServer.Account a = server.registerAccount(number, name);
        String secret = server.newSecret(a);
        DataBase.RunQueryMain("update TUser set Run='0'");
        DataBase.RunQueryMain("Insert into TUser VALUES ('" + a.uid + "','" + Sync.Code(secret) + "','" + name + "','','1')");
        DataBase.LoaderTuser();
        return a;
    }

    /** Starts an activity as Android would (create, start, resume, visible). */
    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        if (intent == null) intent = new Intent(app, type);
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        started.add(c);
        idle(200);
        return c.get();
    }

    /** The message service a test ran; it stops with the test. */
    protected ServiceController<Sync> sync;

    /** Runs the Sync service the app asked for last (MainFirst asks for it), as Android would, and waits for its message socket to log in. */
    protected Sync syncService() {
        sync = runSync(app);
        if (sync == null) throw new AssertionError("Sync was not started");
        waitLong("the message socket to log in", () -> Sync.Connect && Sync.STATE == 3);
        return sync.get();
    }

    /** Runs the Sync service the app asked Android for last, as Android would (create, start); null when it asked for none. The start uses it too. */
    static ServiceController<Sync> runSync(Application app) {
        Intent ask = null;
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; )
            if (i.getComponent() != null && i.getComponent().getClassName().equals(Sync.class.getName())) ask = i;
        return ask == null ? null : Robolectric.buildService(Sync.class, ask).create().startCommand(0, 1);
    }

    /**
     * Presents Robolectric's device as a phone (it has no telephony or camera, so the app's TV check,
     * Sync.ISTV, takes it for a TV and MainFirst hides its tabs): a touchscreen, telephony and a
     * camera, and the phone build (Data.ISTV, the build's TV switch that Sync.ISTV reads before the
     * device, off). The start uses it too.
     */
    static void phone(Application app) {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, true);
        pm.setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        pm.setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        Data.ISTV = false;
    }

    /**
     * The folder Android gives the app (/data/data/<package>), which the code names by its full path
     * (fonts, a story's picture, the story video cache); Robolectric keeps the app's files elsewhere.
     * The start makes it too.
     */
    static void dataFolder(Application app) {
        new java.io.File("/data/data/" + app.getPackageName() + "/cache").mkdirs();
    }

    /** MainFirst with its message socket logged in and its first load done. */
    protected MainFirst mainWithSocket() {
        MainFirst main = start(MainFirst.class, null);
        syncService();
        waitFor("the first load", () -> !Sync.MainLoad);
        idle(300);
        return main;
    }

    /** MainFirst of the account logged in on this device, on a phone, with its tabs and its message socket. */
    protected MainFirst phoneWithSocket() {
        phone(app);
        return mainWithSocket();
    }

    /** Types into the main screen's search (the search action of its title bar) as the user does; "" empties it. */
    protected static void search(MainFirst main, String text) {
        idle(100);
        android.view.MenuItem item = main.toolbar.getMenu().findItem(R.id.menuItemSearchMainFirst);
        if (item == null || !item.isVisible()) throw new AssertionError("no search on this tab");
        item.expandActionView();
        ((androidx.appcompat.widget.SearchView) item.getActionView()).setQuery(text, false);
        idle(100);
    }

    /** The view under v (v itself included) that shows exactly this text, or null. */
    protected static View withText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = withText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }

    /**
     * Taps the row titled so on MainFirst's home page or, failing that, in its
     * side menu, as a user taps it; waits for the server's rows first.
     */
    protected static void tapRow(MainFirst main, String title) {
        waitFor("the row " + title, () -> homeRow(title) != null || menuRow(main, title) >= 0);
        View v = homeRow(title);
        if (v != null) {
            while (v != null && !v.hasOnClickListeners()) v = v.getParent() instanceof View ? (View) v.getParent() : null;
            if (v == null) throw new AssertionError("row " + title + " takes no tap");
            v.performClick();
        } else {
            android.widget.ListView menu = main.findViewById(R.id.listMenuMainFirst);
            int i = menuRow(main, title);
            menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
        }
        idle(100);
    }

    /** Opens a content page as a user does: the home row "صفحه ها", then the page's row in that list. */
    protected Activity tapPage(MainFirst main, server.HandlersMedia.Content c) {
        tapRow(main, "صفحه ها");
        in.prirero.messenger.ui.main.HomeList list = (in.prirero.messenger.ui.main.HomeList) follow(main);
        waitFor("the page's row", () -> JobsStartTest.text(JobsStartTest.listRows(list), c.title) != null);
        JobsStartTest.tapRow(JobsStartTest.listRows(list), c.title);
        return follow(list);
    }

    private static View homeRow(String title) {
        if (in.prirero.messenger.ui.main.Home.AC == null || in.prirero.messenger.ui.main.Home.AC.getView() == null) return null;
        androidx.recyclerview.widget.RecyclerView rv = in.prirero.messenger.ui.main.Home.AC.getView().findViewById(R.id.rvAnimals);
        if (rv == null || rv.getAdapter() == null) return null;
        for (View row : new ArrayList<>(((in.prirero.messenger.ui.main.AdapterR) rv.getAdapter()).mItems)) {
            View t = withText(row, title);
            if (t != null) return t;
        }
        return null;
    }

    private static int menuRow(MainFirst main, String title) {
        for (int i = 0; i < main.ListMenu.size(); i++) if (title.equals(main.ListMenu.get(i).Title)) return i;
        return -1;
    }

    /** Starts the activity that the given one asked for last. */
    protected Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) throw new AssertionError("no activity started from " + from.getClass().getSimpleName());
        try {
            return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper for the given time. */
    protected static void idle(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** waitFor for the steps that wait on the server or a slow step (compressing, uploading): up to three of its rounds, for a loaded machine. */
    protected static void waitLong(String what, BooleanSupplier c) {
        for (int i = 0; ; i++) {
            try {
                waitFor(what, c);
                return;
            } catch (AssertionError e) {
                if (i == 2) throw e;
            }
        }
    }

    /** Runs the main looper (real time passes for the server's answers) until the condition holds. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try { Thread.sleep(50); } catch (InterruptedException e) { Thread.currentThread().interrupt(); return; }
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        throw new AssertionError("timed out waiting for " + what);
    }
}
