package in.prirero.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

import server.HandlersAccount;
import server.StandInServer;

/** Job 39: the Sync service, receivers, workers and the server's own answers. */
@RunWith(RobolectricTestRunner.class)
public class JobsBackgroundTest extends AppHarness {

    private org.robolectric.android.controller.ServiceController<Sync> sync;

    /** A new process: the statics the last test's app left behind start as a fresh process has them. */
    @org.junit.Before
    public void freshProcess() {
        Data.isManualClose = false;
        Sync.BLOCKBYSERVIER = false;
        Sync.RECONNECTMESSAGE = true;
        Data.ShowMessage = false;
        // the last test's sockets went with its server
        try { if (Data.webSocketMain != null) Data.webSocketMain.cancel(); } catch (RuntimeException ignored) { }
        Data.webSocketMain = null;
        Data.ISConect = false;
        try { if (Sync.webSocketMessage != null) Sync.webSocketMessage.cancel(); } catch (RuntimeException ignored) { }
        Sync.webSocketMessage = null;
        Sync.Connect = false;
        Sync.InConnect = false;
        Sync.STATE = -1;
    }

    /** Runs the Sync service the app asked for last, as Android would, and waits for its message socket to log in. */
    private Sync syncService() {
        Intent ask = null;
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; )
            if (i.getComponent() != null && i.getComponent().getClassName().equals(Sync.class.getName())) ask = i;
        assertNotNull("Sync was not started", ask);
        sync = Robolectric.buildService(Sync.class, ask).create().startCommand(0, 1);
        Sync service = sync.get();
        waitLong("the message socket to log in", () -> Sync.Connect && Sync.STATE == 3);
        return service;
    }

    /** Waits without running the main looper (so nothing the app posted there runs meanwhile). */
    private static void waitOff(String what, java.util.function.BooleanSupplier c) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!c.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(50);
        }
    }

    /** waitFor for the slow steps: up to three of its rounds. */
    private static void waitLong(String what, java.util.function.BooleanSupplier c) {
        for (int i = 0; ; i++) {
            try {
                waitFor(what, c);
                return;
            } catch (AssertionError e) {
                if (i == 2) throw e;
            }
        }
    }

    private static int treq(String uid) {
        Cursor c = DataBase.RunQueryWithResult(uid, "select * from TREQ");
        int n = c.getCount();
        c.close();
        return n;
    }


    /** The server expels the account (ERRORS NOTUSE): the app keeps the expelled state and closes its screens. */
    @Test
    public void expelledAccountIsMarkedAndClosed() {
        StandInServer.Account a = loggedIn("09120000202", "پرستو");
        MainFirst main = start(MainFirst.class, null);
        shadowOf(main).clickMenuItem(R.id.menuItemSettingMainFirst);
        Setting setting = (Setting) follow(main);
        server.setExpelled(a.uid, true);
        setting.findViewById(R.id.profilecom).performClick();
        follow(setting);
        waitFor("the expelled state", () -> DataBase.RunQueryWithResultMain("select * from TSettingApp where ID='Ekhraj'").getCount() == 1);
        Cursor c = DataBase.RunQueryWithResultMain("select VAL from TSettingApp where ID='Ekhraj'");
        c.moveToFirst();
        assertEquals(a.uid, c.getString(0));
        assertTrue(main.isFinishing());
    }

    /** The tracker (report.ashx, its fixed host mapped to the stand-in) answers a Message~ notice: the app shows it. */
    @Test
    public void trackerNoticeIsShown() {
        loggedIn("09120000205", "یاس");
        server.notice = "سرور تا ساعت ۲ در حال بروزرسانی است";
        okhttp3.HttpUrl here = okhttp3.HttpUrl.get(server.httpUrl());
        com.androidnetworking.AndroidNetworking.initialize(app, new okhttp3.OkHttpClient.Builder().addInterceptor(chain -> {
            okhttp3.Request r = chain.request();
            if (r.url().host().equals("tracker.example"))
                r = r.newBuilder().url(r.url().newBuilder().host(here.host()).port(here.port()).build()).build();
            return chain.proceed(r);
        }).build());
        try {
            Data.ShowMessage = false;
            start(MainFirst.class, null);
            start(ActivityLogin.class, null);
            waitFor("the notice", () -> {
                android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
                if (d == null || !d.isShowing()) return false;
                android.view.View v = JobsAccountTest.textViewContaining(d.getWindow().getDecorView(), "در حال بروزرسانی");
                return v != null;
            });
        } finally {
            com.androidnetworking.AndroidNetworking.initialize(app, new okhttp3.OkHttpClient());
        }
    }

    /** A blocked account's Main/API socket is refused with 311: the app opens the block page (RR). */
    @Test
    public void blockedAccountSeesTheBlockPage() {
        StandInServer.Account a = loggedIn("09120000206", "بردیا");
        a.blocked = true;
        MainFirst main = start(MainFirst.class, null);
        java.util.List<Intent> asked = new java.util.ArrayList<>();
        waitFor("the block page", () -> {
            for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) asked.add(i);
            return asked.stream().anyMatch(i -> i.getComponent() != null && i.getComponent().getClassName().equals(RR.class.getName()));
        });
        Intent rr = asked.stream().filter(i -> i.getComponent().getClassName().equals(RR.class.getName())).findFirst().get();
        assertTrue(rr.getStringExtra("URL"), rr.getStringExtra("URL").contains("iduser=" + a.uid));
        assertTrue(!Data.ISConect);
    }

    /** Memory has been high for longer than the game wait: opening a game asks to restart first (RESTART's dialog) and does not open it. */
    @Test
    public void highMemoryAsksToRestartBeforeAGame() {
        loggedIn("09120000208", "مهسا");
        MainFirst main = start(MainFirst.class, null);
        RESTART.Show = false;
        RESTART.DATEGame = DateTimeCAL.AddMinuts(DateTimeCAL.getNowDateTime(), -(RESTART.MINGame + 1));
        assertTrue(!in.prirero.messenger.ui.main.Redirect.slector("GameConnection", "1", "12", "بازی", "", null, 0, 0));
        idle(100);
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull(d);
        assertTrue(d.isShowing());
        assertNotNull(JobsAccountTest.textViewContaining(d.getWindow().getDecorView(), "راه اندازی مجدد"));
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; )
            assertTrue(!i.getComponent().getClassName().endsWith(".Connect"));
    }
}
