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

/** The Sync service, receivers, workers and the server's own answers. */
@RunWith(RobolectricTestRunner.class)
public class JobsBackgroundTest extends AppHarness {

    /** Waits without running the main looper (so nothing the app posted there runs meanwhile). */
    private static void waitOff(String what, java.util.function.BooleanSupplier c) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!c.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(50);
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

    /** The tracker (report.ashx, on the host the code names, which the harness routes to the stand-in) answers a Message~ notice: the app shows it. */
    @Test
    public void trackerNoticeIsShown() {
        loggedIn("09120000205", "یاس");
        server.notice = "سرور تا ساعت ۲ در حال بروزرسانی است";
        Data.ShowMessage = false;
        start(MainFirst.class, null);
        start(ActivityLogin.class, null);
        waitFor("the notice", () -> {
            android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            if (d == null || !d.isShowing()) return false;
            android.view.View v = JobsAccountTest.textViewContaining(d.getWindow().getDecorView(), "در حال بروزرسانی");
            return v != null;
        });
    }

    /**
     * A server notice (the notices poll, AppNotfic2 on the host the code names) reaches a device that the server typed 0
     * and that is past its first minutes: a notification under the notice's title, and the device keeps its id for the next poll.
     */
    @Test
    public void serverNoticeIsPolledAndNotified() {
        running("09120000207", "نگار");
        // a device the server typed 0 (its device report's answer), installed more than three minutes ago
        DataBase.RunQueryMain("delete from TSettingApp where ID in ('TYPEZEEBINFO30.9','FirstInstall')");
        DataBase.RunQueryMain("insert into TSettingApp values('TYPEZEEBINFO30.9','0')");
        Data.GETTYPE = 0;
        int id = server.addNotice("نسخه تازه برنامه آمد", "#1565C0");
        Sync.LastChecks = "";
        Sync.FunectionLoad(app);
        android.app.NotificationManager nm = app.getSystemService(android.app.NotificationManager.class);
        waitFor("the notice", () -> nm.getNotificationChannel("105") != null && "نسخه تازه برنامه آمد".contentEquals(nm.getNotificationChannel("105").getName()));
        assertEquals(String.valueOf(id), DB.Read(app.getFilesDir().getAbsolutePath() + "/notf").trim());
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
        tapRow(main, "بازی آنلاین");
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull(d);
        assertTrue(d.isShowing());
        assertNotNull(JobsAccountTest.textViewContaining(d.getWindow().getDecorView(), "راه اندازی مجدد"));
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; )
            assertTrue(!i.getComponent().getClassName().endsWith(".Connect"));
    }

    /** Memory has been high for longer than the wait: coming back to the main screen asks to restart (RESTART's dialog). */
    @Test
    public void highMemoryAsksToRestartOnTheMainScreen() {
        loggedIn("09120000209", "نیما");
        start(MainFirst.class, null);
        RESTART.DATE = DateTimeCAL.AddMinuts(DateTimeCAL.getNowDateTime(), -(RESTART.MIN + 1));
        started.get(0).pause().stop().restart().resume();
        idle(100);
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull(d);
        assertTrue(d.isShowing());
        assertNotNull(JobsAccountTest.textViewContaining(d.getWindow().getDecorView(), "راه اندازی مجدد"));
    }

    /** An account logged in on this device, its main screen open and the Sync service it starts logged in on the message socket. */
    private StandInServer.Account running(String number, String name) {
        StandInServer.Account a = loggedIn(number, name);
        start(MainFirst.class, null);
        syncService();
        return a;
    }

    /** Moves the connection clock's stamps two minutes back, as if that much time had passed. */
    private static void twoMinutesPass() {
        Sync.LASTRUN = DateTimeCAL.AddMinuts(Sync.LASTRUN, -2);
        Sync.LASTCHECKC = DateTimeCAL.AddMinuts(Sync.LASTCHECKC, -2);
        Sync.RestartService = DateTimeCAL.AddMinuts(Sync.RestartService, -2);
        if (!Sync.TimeSendConnect.equals("")) Sync.TimeSendConnect = DateTimeCAL.AddMinuts(Sync.TimeSendConnect, -2);
    }

    /** The intents the app asked to start as services since the last look. */
    private java.util.List<String> startedServices() {
        java.util.List<String> asked = new java.util.ArrayList<>();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; )
            if (i.getComponent() != null) asked.add(i.getComponent().getClassName());
        return asked;
    }

    /** The stand-in drops the message socket: Sync opens a new one by itself and logs in again. */
    @Test
    public void syncLogsInAgainAfterTheServerDropsTheSocket() {
        StandInServer.Account a = running("09120000211", "کاوه");
        okhttp3.WebSocket first = Sync.webSocketMessage;
        server.dropSockets(a.uid);
        waitLong("a new message socket to log in", () -> Sync.webSocketMessage != first && Sync.Connect && Sync.STATE == 3);
    }

    /** Offline, a command waits in TREQ and no reconnect is tried; the connectivity change (NetworkChangeReceiver) reconnects and the command goes. */
    @Test
    public void offlineCommandWaitsInTreqUntilTheNetworkIsBack() {
        StandInServer.Account a = running("09120000212", "نگار");
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo up = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        server.dropSockets(a.uid);
        waitFor("the socket to drop", () -> !Sync.Connect);
        Sync.Send("ChangeName~نگار نو");
        waitFor("the command in TREQ", () -> treq(a.uid) == 1);
        idle(4000);
        assertTrue(!Sync.Connect);
        assertEquals("نگار", a.name);
        shadowOf(cm).setActiveNetworkInfo(up);
        app.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        waitLong("the command to reach the server", () -> "نگار نو".equals(a.name) && treq(a.uid) == 0);
        assertTrue(Sync.Connect);
    }

    /**
     * Runs the 70-second loop's ticks, two minutes on before each, until one sends CheckC, and waits for its answer.
     * The first tick after a start only counts, and a tick within 10 s of an answer (a late one of the login's) sends none.
     */
    private static void heartbeatAnswered() {
        for (int tick = 0; ; tick++) {
            if (tick == 4) throw new AssertionError("no tick sent CheckC");
            boolean counting = Sync.FirstStart;
            Sync.LASTRECIVE = null;
            twoMinutesPass();
            String stamp = Sync.LASTCHECKC;
            idle(70000);
            if (!counting && !Sync.LASTCHECKC.equals(stamp)) break;
        }
        waitFor("the CheckC answer", () -> Sync.LASTRECIVE != null && Sync.LASTRECIVE.contains("CheckC"));
    }

    /** The 70-second heartbeat sends CheckC; its answer counts, so the next tick keeps the socket and pings again. */
    @Test
    public void heartbeatIsAnsweredAndKeepsTheSocket() {
        running("09120000213", "آرش");
        okhttp3.WebSocket socket = Sync.webSocketMessage;
        for (int ping = 0; ping < 2; ping++) {
            heartbeatAnswered();
            assertTrue(Sync.webSocketMessage == socket && Sync.Connect);
        }
    }

    /** The app is swiped away: Sync's onTaskRemoved has MyReceiver load it again, and its 70-second loop runs on (its heartbeat is answered). */
    @Test
    public void syncLoadedAgainAfterTheTaskIsRemovedRunsItsLoop() {
        running("09120000219", "پویا");
        okhttp3.WebSocket first = Sync.webSocketMessage;
        sync.get().onTaskRemoved(new Intent(app, MainFirst.class));
        waitLong("a new message socket to log in", () -> Sync.webSocketMessage != first && Sync.Connect && !Sync.MainLoad);
        heartbeatAnswered();
    }

    /** The server logs the account out (LogOut 36085 on the message socket): its row goes and, with no account left, the app starts over. */
    @Test
    public void serverLogOutRemovesTheAccount() {
        StandInServer.Account a = running("09120000214", "سارا");
        MainFirst main = MainFirst.AC;
        while (shadowOf(app).getNextStartedActivity() != null) ;
        server.push(a.uid, "LogOut", "36085");
        waitFor("the account row to go", () -> DataBase.RunQueryWithResultMain("select * from TUser").getCount() == 0);
        assertTrue(main.isFinishing());
        Intent again = shadowOf(app).getNextStartedActivity();
        assertNotNull(again);
        assertEquals(MainFirst.class.getName(), again.getComponent().getClassName());
    }

    /** The server asks for a restart (ERRORS RESTARTAPP): the app sets an alarm that opens MainFirst and ends its process. */
    @Test
    public void restartAnswerRestartsTheApp() {
        loggedIn("09120000215", "رضا");
        MainFirst main = start(MainFirst.class, null);
        shadowOf(main).clickMenuItem(R.id.menuItemSettingMainFirst);
        Setting setting = (Setting) follow(main);
        SecurityManager before = System.getSecurityManager();
        AtomicInteger exit = new AtomicInteger(-1);
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(java.security.Permission p) { }
            @Override public void checkPermission(java.security.Permission p, Object context) { }
            @Override public void checkExit(int status) {
                exit.set(status);
                throw new SecurityException("exit " + status);
            }
        });
        try {
            waitFor("the Main/API socket", () -> Data.ISConect);
            server.restartApp = true;
            setting.findViewById(R.id.profilecom).performClick();
            follow(setting);
            waitFor("the process to end", () -> exit.get() == 0);
        } finally {
            System.setSecurityManager(before);
        }
        android.app.AlarmManager am = (android.app.AlarmManager) app.getSystemService(android.content.Context.ALARM_SERVICE);
        assertTrue(shadowOf(am).getScheduledAlarms().stream().anyMatch(al -> al.operation != null
                && MainFirst.class.getName().equals(shadowOf(al.operation).getSavedIntent().getComponent().getClassName())));
    }

    /** The system stops Sync: its onDestroy tells MyReceiver, which starts it again; where the system refuses that start (the app in the background), MyReceiver still loads Sync. */
    @Test
    public void myReceiverStartsSyncAgain() {
        running("09120000216", "مینا");
        startedServices();
        sync.destroy();
        idle(200);
        assertTrue(startedServices().contains(Sync.class.getName()));
        waitLong("the message socket again", () -> Sync.Connect && !Sync.InConnect);
        okhttp3.WebSocket before = Sync.webSocketMessage;
        new MyReceiver().onReceive(new android.content.ContextWrapper(app) {
            @Override public android.content.ComponentName startService(Intent service) {
                throw new IllegalStateException("Not allowed to start service: app is in background");
            }
        }, new Intent("STARTSERVICE"));
        waitLong("a new message socket", () -> Sync.webSocketMessage != before && Sync.Connect);
    }

    /** Sync schedules MyJobService (Util.scheduleJob, every 15 minutes); when the system runs the job it starts Sync. */
    @Test
    public void scheduledJobStartsSync() {
        running("09120000217", "بهار");
        android.app.job.JobScheduler js = (android.app.job.JobScheduler) app.getSystemService(android.content.Context.JOB_SCHEDULER_SERVICE);
        android.app.job.JobInfo job = js.getPendingJob(Util.JOB_ID);
        assertNotNull(job);
        assertEquals(MyJobService.class.getName(), job.getService().getClassName());
        assertEquals(15 * 60 * 1000L, job.getIntervalMillis());
        startedServices();
        MyJobService service = Robolectric.buildService(MyJobService.class).create().get();
        assertTrue(service.onStartJob(null));
        java.util.List<String> asked = new java.util.ArrayList<>();
        waitFor("the job to start Sync", () -> {
            asked.addAll(startedServices());
            return asked.contains(Sync.class.getName());
        });
    }

    /** WorkManager (on a synchronous executor) runs what Sync enqueues: the periodic WORKER at once, the daily WORKERALARM (tag 3, for 03:00) once its delay is met; each starts Sync. */
    @Test
    public void workersRunFromWorkManager() throws Exception {
        androidx.work.Configuration cfg = new androidx.work.Configuration.Builder().setExecutor(Runnable::run).setTaskExecutor(Runnable::run).build();
        androidx.work.impl.WorkManagerImpl wm = new androidx.work.impl.WorkManagerImpl(app, cfg, new androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor(cfg.getTaskExecutor()), true);
        androidx.work.impl.WorkManagerImpl.setDelegate(wm);
        try {
            running("09120000218", "نیما");
            java.util.List<androidx.work.WorkInfo> periodic = wm.getWorkInfosByTag("1000").get();
            assertEquals(1, periodic.size());
            assertEquals(1, wm.getWorkDatabase().workSpecDao().getWorkSpec(periodic.get(0).getId().toString()).getPeriodCount());
            assertTrue(startedServices().contains(Sync.class.getName()));

            java.util.List<androidx.work.WorkInfo> daily = wm.getWorkInfosByTag("3").get();
            assertEquals(1, daily.size());
            assertEquals(androidx.work.WorkInfo.State.ENQUEUED, daily.get(0).getState());
            String id = daily.get(0).getId().toString();
            androidx.work.impl.model.WorkSpec spec = wm.getWorkDatabase().workSpecDao().getWorkSpec(id);
            assertTrue(spec.initialDelay > 0 && spec.initialDelay <= 24 * 3600 * 1000L);
            // 03:00 has come: the delay counted from its enqueue time is over
            wm.getWorkDatabase().workSpecDao().setLastEnqueuedTime(id, spec.lastEnqueueTime - spec.initialDelay - 1);
            androidx.work.impl.Schedulers.schedule(cfg, wm.getWorkDatabase(), wm.getSchedulers());
            idle(100);
            assertEquals(androidx.work.WorkInfo.State.SUCCEEDED, wm.getWorkInfoById(daily.get(0).getId()).get().getState());
            assertTrue(startedServices().contains(Sync.class.getName()));
        } finally {
            androidx.work.impl.WorkManagerImpl.setDelegate(null);
        }
    }
}
