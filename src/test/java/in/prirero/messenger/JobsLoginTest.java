package in.prirero.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.andrognito.patternlockview.PatternLockView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import server.HandlersLogin;
import server.StandInServer;

/** Login, backup code, app lock, password and two-step verification. */
@RunWith(RobolectricTestRunner.class)
public class JobsLoginTest extends AppHarness {

    /** Statics live on between tests in one sandbox (a device report in flight, the device id, the app context, the last test's unanswered request): start each test as a fresh process would. */
    @org.junit.Before
    public void noReportInFlight() {
        IP.Load = false;
        IP.LoadAgain = false;
        IP.GET = false;
        Sync.C = app;
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "5f2d0c8e1a7b3c49");
        IP.ID = "";
        Pattern.AC = null;
    }

    /** MainFirst with no account → ActivityLogin → (2 s) NumberLogin. */
    private NumberLogin openNumberLogin() {
        MainFirst main = start(MainFirst.class, null);
        Activity login = follow(main);
        assertEquals(ActivityLogin.class, login.getClass());
        idle(2100);
        Activity number = follow(login);
        assertEquals(NumberLogin.class, number.getClass());
        destroyFinished();
        return (NumberLogin) number;
    }

    /** Logs this number in on the login screen with the code the server sent it, until the device report ends the screen. */
    private NumberLogin logInWithItsCode(String number) {
        NumberLogin nl = openNumberLogin();
        nl.numberInput.setText(number);
        nl.btnSend.performClick();
        waitFor("code sent", () -> nl.TOKEN.length() > 29);
        nl.codeInput.setText(server.lastCode(number));
        nl.btnLogin.performClick();
        waitFor("device report", () -> nl.isFinishing());
        return nl;
    }

    /** Android destroys a screen that finished in onCreate without resuming it; the controller resumed it, so destroy it here. */
    private void destroyFinished() {
        for (org.robolectric.android.controller.ActivityController<?> c : new java.util.ArrayList<>(started)) {
            if (c.get().isFinishing()) {
                c.pause().stop().destroy();
                started.remove(c);
            }
        }
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast() == null ? "" : ShadowToast.getTextOfLatestToast().toString();
    }

    private static String userIds() {
        StringBuilder sb = new StringBuilder();
        Cursor c = DataBase.RunQueryWithResultMain("select ID from TUser");
        while (c.moveToNext()) sb.append(c.getString(0)).append(',');
        c.close();
        return sb.toString();
    }

    @Test
    public void aNumberLogsInWithTheCodeItGets() {
        StandInServer.Account a = server.registerAccount("09121112233", "Reza");
        NumberLogin nl = logInWithItsCode("09121112233");
        assertEquals(a.uid + ",", userIds());
        assertEquals(a.uid, Sync.RUNIDUSER);
        assertTrue(a.secrets.contains(Sync.RUNMD5));
        assertEquals(1, a.devices.size());
        Intent next = shadowOf(nl).getNextStartedActivity();
        assertEquals(MainFirst.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aLoginListsTheAccountByItsNameWithItsPhotoInTheTitleBar() {
        StandInServer.Account a = server.registerAccount("09121112255", "Reza");
        a.image = server.httpUrl() + "/Image/reza.png";
        NumberLogin nl = logInWithItsCode("09121112255");
        MainFirst main = (MainFirst) follow(nl);
        waitFor("the photo in the title bar", () -> a.image.equals(main.ImageUser));
        main.imageUserView.performClick();
        ListView list = main.AL.findViewById(R.id.selectMessage);
        assertNotNull(withText(list.getAdapter().getView(0, null, list), "Reza"));
    }

    @Test
    public void anUnknownNumberAndAWrongCodeGetTheirMessages() {
        StandInServer.Account a = server.registerAccount("09121112244", "Mina");
        NumberLogin nl = openNumberLogin();
        nl.numberInput.setText("09129998877");
        nl.btnSend.performClick();
        waitFor("unknown number", () -> toast().equals("این شماره وجود ندارد"));
        server.setExpelled("09121112244", true);
        nl.numberInput.setText("09121112244");
        nl.btnSend.performClick();
        waitFor("expelled", () -> toast().equals("اکانت مورد نظر اخراج است"));
        server.setExpelled("09121112244", false);
        nl.btnSend.performClick();
        waitFor("code sent", () -> nl.TOKEN.length() > 29);
        String right = server.lastCode("09121112244");
        nl.codeInput.setText(right.equals("11111") ? "22222" : "11111");
        nl.btnLogin.performClick();
        waitFor("wrong code", () -> toast().equals("کد وارد شده اشتباه است"));
        assertEquals("", userIds());
        assertFalse(nl.isFinishing());
        assertTrue(a.secrets.isEmpty());
    }

    @Test
    public void theBackupCodeRestoresTheAccountsOnAFreshInstall() {
        StandInServer.Account a = loggedIn("09121110001", "Ali");
        StandInServer.Account b = loggedIn("09121110002", "Bita");
        MainFirst main = start(MainFirst.class, null);
        main.imageUserView.performClick();
        ListView list = main.AL.findViewById(R.id.selectMessage);
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        NewLogin backup = (NewLogin) follow(main);
        waitFor("backup code", () -> backup.codeEdit.getText().length() > 0);
        String code = backup.codeEdit.getText().toString();
        assertEquals(code, a.backupCode);
        assertEquals(code, b.backupCode);

        // a fresh install: no account on the device
        for (org.robolectric.android.controller.ActivityController<?> c : started) c.pause().stop().destroy();
        started.clear();
        DataBase.RunQueryMain("delete from TUser");
        Sync.RUNMD5 = "";
        Sync.RUNIDUSER = "";
        NumberLogin nl = openNumberLogin();
        nl.backupView.performClick();
        androidx.appcompat.app.AlertDialog d = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        editIn(d.getWindow().getDecorView()).setText(code);
        d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("accounts restored", () -> userIds().split(",").length == 2);
        assertTrue(userIds().contains(a.uid + ",") && userIds().contains(b.uid + ","));
        assertEquals("2 اکانت به دستگاه شما متصل شد", toast());
        assertEquals(MainFirst.class.getName(), shadowOf(nl).getNextStartedActivity().getComponent().getClassName());
    }

    private static EditText editIn(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = editIn(((ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        return null;
    }

    /** An account with its main screen and message socket, as after a login. */
    /** The main screen of an account whose pattern on the server is 0125, once the app has loaded it; its security state on the server. */
    private HandlersLogin.Security withPattern0125() {
        StandInServer.Account[] acc = new StandInServer.Account[1];
        mainWithSocket(acc, Process.md5("0125"));
        HandlersLogin.Security sec = HandlersLogin.of(server, acc[0]);
        waitFor("pattern loaded", () -> sec.patternMd5.equals(DataBase.TSettingReturn("PAT")));
        return sec;
    }

    private MainFirst mainWithSocket(StandInServer.Account[] out, String patternMd5) {
        out[0] = loggedIn("09125550001", "Nima");
        HandlersLogin.of(server, out[0]).patternMd5 = patternMd5;
        MainFirst main = start(MainFirst.class, null);
        syncService();
        return main;
    }

    /** Draws a pattern through the given cells (0..8, row by row) with touch events. */
    static void draw(PatternLockView v, int... cells) {
        if (v.getWidth() == 0) v.layout(0, 0, 300, 300);
        float w = v.getWidth() / 3f, h = v.getHeight() / 3f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            float x = (cells[i] % 3 + 0.5f) * w, y = (cells[i] / 3 + 0.5f) * h;
            v.onTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            if (i == cells.length - 1) v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        }
    }

    /** Picks the option-menu item with this order, as a tap on it does. */
    private static void menu(Activity act, int menuRes, int order) {
        RoboMenu m = new RoboMenu(act);
        act.getMenuInflater().inflate(menuRes, m);
        for (int i = 0; i < m.size(); i++)
            if (m.getItem(i).getOrder() == order) act.onOptionsItemSelected(m.getItem(i));
    }

    /** Starts the next activity asked for (from any context) of this class, waiting for a server's answer that asks for it. */
    private Activity next(Class<?> type) {
        Intent[] found = new Intent[1];
        waitFor(type.getSimpleName() + " started", () -> {
            Intent i;
            while ((i = shadowOf(app).getNextStartedActivity()) != null)
                if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                    found[0] = i;
                    return true;
                }
            return false;
        });
        return start(type.asSubclass(Activity.class), found[0]);
    }

    /** Leaves the app: every screen that is still started is stopped (finished ones are destroyed). */
    private void leave() {
        destroyFinished();
        for (org.robolectric.android.controller.ActivityController<?> c : started)
            if (((androidx.lifecycle.LifecycleOwner) c.get()).getLifecycle().getCurrentState().isAtLeast(androidx.lifecycle.Lifecycle.State.STARTED))
                c.pause().stop();
        idle(1000);
    }

    /** Leaves the app and comes back: the foreground hook (MyApp) runs the lock check Process.PATTERN("", 1); the lock screen it asks for is started. */
    private Pattern comeBack() {
        leave();
        if (Pattern.AC != null) return Pattern.AC;
        assertFalse(Process.PATTERN("", 1));
        return (Pattern) next(Pattern.class);
    }

    /** A time stamp of the app's form (DateTimeCAL) that many seconds ago. */
    private static String ago(int seconds) {
        return new java.text.SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", java.util.Locale.US).format(new java.util.Date(System.currentTimeMillis() - seconds * 1000L));
    }

    @Test
    public void theAppLockRecordsAsksRefusesAndLocks() {
        StandInServer.Account[] acc = new StandInServer.Account[1];
        MainFirst main = mainWithSocket(acc, null);
        HandlersLogin.Security sec = HandlersLogin.of(server, acc[0]);
        Setting setting = start(Setting.class, null);
        setting.RamzApp.performClick();
        PatternStart ps = (PatternStart) next(PatternStart.class);
        ps.ChangePattern.performClick();
        Pattern set = (Pattern) next(Pattern.class);
        draw(set.patternLockView, 0, 1, 2, 5);
        menu(set, R.menu.main_pattern_accept, 12);
        waitFor("pattern stored", () -> sec.patternMd5 != null && sec.patternMd5.equals(DataBase.TSettingReturn("PAT")));
        assertEquals(Process.md5("0125"), sec.patternMd5);

        // leaving and coming back within the lock time: no lock; after it: Pattern type 0
        leave();
        assertTrue(Process.PATTERN("", 1));
        assertNull(Pattern.AC);
        DataBase.UpdateTSetting("LASTV", ago(61 * 60));
        Pattern lock = comeBack();
        assertEquals(0, Pattern.Type);

        // wrong patterns are refused; the sixth wrong one locks input for 60 s
        for (int i = 0; i < 5; i++) draw(lock.patternLockView, 0, 3, 6, 7);
        assertTrue(lock.patternLockView.isEnabled());
        assertFalse(lock.isFinishing());
        draw(lock.patternLockView, 0, 3, 6, 7);
        assertFalse(lock.patternLockView.isEnabled());
        assertNotNull(DataBase.TSettingReturn("WORINGLOCK"));
        draw(lock.patternLockView, 0, 1, 2, 5);
        assertFalse(lock.isFinishing());
        DataBase.UpdateTSetting("WORINGLOCK", ago(61 * 60));
        idle(65000);
        assertTrue(lock.patternLockView.isEnabled());
        draw(lock.patternLockView, 0, 1, 2, 5);
        idle(400);
        assertTrue(lock.isFinishing());
        // the lock goes and leaves the main screen that was up: no second one
        while (shadowOf(app).getNextStartedActivity() != null) { }
        destroyFinished();
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; )
            assertFalse(i.getComponent().getClassName().equals(MainFirst.class.getName()));
    }

    @Test
    public void aRemovalTheServerRefusesKeepsThePattern() throws Exception {
        HandlersLogin.Security sec = withPattern0125();
        PatternStart ps = start(PatternStart.class, null);

        // changed on another device meanwhile: the server refuses the removal
        sec.patternMd5 = Process.md5("3678");
        ps.RemovePattern.performClick();
        waitFor("the refusal", () -> Sync.LASTRECIVE != null && Sync.LASTRECIVE.contains("~RemPattern~0"));
        Sync.executor.submit(() -> { }).get(); // the answer has been handled (one at a time, in order)
        assertEquals(Process.md5("0125"), DataBase.TSettingReturn("PAT"));

        // with the pattern the server has, it is removed on both
        DataBase.UpdateTSetting("PAT", sec.patternMd5);
        PatternStart again = start(PatternStart.class, null);
        again.RemovePattern.performClick();
        waitFor("pattern removed", () -> DataBase.TSettingReturn("PAT") == null);
        assertNull(sec.patternMd5);
    }

    /** The app lock's settings as a user reaches them with no pattern yet: the side menu's settings row, then the lock button. */
    private PatternStart lockSettings(MainFirst main) {
        tapRow(main, "تنظیمات");
        ((Setting) follow(main)).RamzApp.performClick();
        return (PatternStart) next(PatternStart.class);
    }

    @Test
    public void theLockTimeIsPickedOnTheLockSettingsAndKept() {
        StandInServer.Account[] acc = new StandInServer.Account[1];
        PatternStart ps = lockSettings(mainWithSocket(acc, null));
        ps.findViewById(R.id.TimePattern).performClick();
        androidx.appcompat.app.AlertDialog d = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        d.findViewById(R.id.radio300).performClick();
        d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the lock time kept", () -> "300".equals(DataBase.TSettingReturn("TPAT")));
        assertEquals("300", HandlersLogin.of(server, acc[0]).patternTime);
    }

    @Test
    public void aPatternSetOnTheLockSettingsIsRemovedOnTheSameVisit() {
        StandInServer.Account[] acc = new StandInServer.Account[1];
        PatternStart ps = lockSettings(mainWithSocket(acc, null));
        HandlersLogin.Security sec = HandlersLogin.of(server, acc[0]);
        org.robolectric.android.controller.ActivityController<?> screen = started.get(started.size() - 1);
        ps.ChangePattern.performClick();
        screen.pause();
        Pattern set = (Pattern) next(Pattern.class);
        draw(set.patternLockView, 0, 1, 2, 5);
        menu(set, R.menu.main_pattern_accept, 12);
        waitFor("pattern stored", () -> sec.patternMd5 != null && sec.patternMd5.equals(DataBase.TSettingReturn("PAT")));
        screen.resume();
        assertEquals(View.VISIBLE, ps.RemovePattern.getVisibility());
        ps.RemovePattern.performClick();
        waitFor("pattern removed", () -> DataBase.TSettingReturn("PAT") == null);
        assertNull(sec.patternMd5);
    }

    @Test
    public void aForgottenPatternIsResetWithTheCodeTheServerIssued() {
        HandlersLogin.Security sec = withPattern0125();
        DataBase.UpdateTSetting("LASTV", ago(61 * 60));
        Pattern lock = comeBack();

        // the reset is offered 20 minutes after it is first asked for
        menu(lock, R.menu.main_pattern, 10);
        assertEquals("20 دقیقه دیگر امکان حذف پترن برای شما فعال خواهد شد", toast());
        DataBase.UpdateTSetting("REMPATT", ago(21 * 60));
        menu(lock, R.menu.main_pattern, 10);
        NumberLoginForPattern reset = (NumberLoginForPattern) next(NumberLoginForPattern.class);
        waitFor("reset code", () -> sec.resetCode != null && sec.resetCode.equals(reset.CODE));

        reset.codeInput.setText(sec.resetCode.equals("11111") ? "22222" : "11111");
        reset.btnLogin2.performClick();
        assertEquals("رمز اشتباه است", toast());
        assertEquals(Process.md5("0125"), DataBase.TSettingReturn("PAT"));
        reset.codeInput.setText(sec.resetCode);
        reset.btnLogin2.performClick();
        assertEquals("حذف پترن با موفقیت انجام شد", toast());
        assertTrue(reset.isFinishing());
        waitFor("pattern removed on the server", () -> sec.patternMd5 == null);
        assertNull(DataBase.TSettingReturn("PAT"));
        next(MainFirst.class);
        assertTrue(Process.PATTERN("", 1));
    }

    @Test
    public void aPatternResetCodeCountsDownAndExpiresAfterThreeMinutes() {
        HandlersLogin.Security sec = withPattern0125();
        DataBase.UpdateTSetting("LASTV", ago(61 * 60));
        DataBase.UpdateTSetting("REMPATT", ago(21 * 60));
        menu(comeBack(), R.menu.main_pattern, 10);
        NumberLoginForPattern reset = (NumberLoginForPattern) next(NumberLoginForPattern.class);
        waitFor("reset code", () -> sec.resetCode != null && sec.resetCode.equals(reset.CODE));
        idle(2000);
        assertTrue(reset.labTime.getText().toString().contains("178"));
        idle(180000);
        assertEquals(View.GONE, reset.codeInput.getVisibility());
        assertEquals(View.GONE, reset.btnLogin2.getVisibility());
    }

    @Test
    public void aPasswordIsSetAndThenChangedWithTheOldOne() {
        StandInServer.Account[] acc = new StandInServer.Account[1];
        mainWithSocket(acc, null);
        HandlersLogin.Security sec = HandlersLogin.of(server, acc[0]);
        Setting setting = start(Setting.class, null);
        setting.Password.performClick();
        setPassword first = (setPassword) next(setPassword.class);
        assertEquals(View.GONE, first.oldPass.getVisibility());
        first.pass1.setText("Sahar1402");
        first.pass2.setText("Sahar1402");
        assertTrue(first.btnChanage.isEnabled());
        first.btnChanage.performClick();
        waitFor("saved", first::isFinishing);
        assertEquals("Sahar1402", sec.password);

        setting.Password.performClick();
        setPassword change = (setPassword) next(setPassword.class);
        assertEquals(View.VISIBLE, change.oldPass.getVisibility());
        change.oldPass.setText("Sahar1403");
        change.pass1.setText("Tir99Mehr");
        change.pass2.setText("Tir99Mehr");
        change.btnChanage.performClick();
        waitFor("refused", () -> toast().equals("رمز فعلی اشتباه است"));
        assertFalse(change.isFinishing());
        assertEquals("Sahar1402", sec.password);
        change.oldPass.setText("Sahar1402");
        change.btnChanage.performClick();
        waitFor("changed", change::isFinishing);
        assertEquals("Tir99Mehr", sec.password);
    }

    /** The strength rules: a new password is taken only if it differs from the old one, has no Persian letters, has digits, both cases and 6+ characters, and is typed twice alike. */
    @Test
    public void thePasswordRulesGateTheSaveButton() {
        setPassword s = start(setPassword.class, null);
        s.pass1.setText("Tir99Mehr!");
        assertEquals(View.GONE, s.pass1.getVisibility());
        s.oldPass.setText("Sahar1402");
        assertEquals(View.VISIBLE, s.pass1.getVisibility());

        String[][] refused = {
                {"Sahar1402", "رمز جدید با رمز قدیم برابر است"},
                {"Sahar۱۴۰۲", "کیبرد بر روی زبان فارسی است"},
                {"SaharMehr", "از اعداد نیز برای رمز خود استفاده کنید"},
                {"sahar1402", "از حروف کوچک و بزرگ استفاده کنید"},
                {"Sah14", "رمز شما باید بیش از 6 کارکتر باشد"}};
        for (String[] r : refused) {
            s.pass1.setText(r[0]);
            assertTrue(r[0], s.txt1.getText().toString().contains(r[1]));
            assertFalse(r[0], s.pass2.isEnabled());
            assertFalse(r[0], s.btnChanage.isEnabled());
        }
        s.pass1.setText("sahar1402");
        assertTrue(s.txt1.getText().toString().startsWith("رمز خوب"));
        s.pass1.setText("Tir99Meh");
        assertTrue(s.txt1.getText().toString().startsWith("رمز قوی"));
        s.pass1.setText("Tir99Mehr!");
        assertTrue(s.txt1.getText().toString().startsWith("رمز بسیار قوی"));
        assertTrue(s.pass2.isEnabled());
        assertFalse(s.btnChanage.isEnabled());

        s.pass2.setText("Tir99Mehr");
        assertEquals(View.VISIBLE, s.txt2.getVisibility());
        assertTrue(s.txt2.getText().toString().contains("رمز ها با هم برابر نیستند"));
        assertFalse(s.btnChanage.isEnabled());
        s.pass2.setText("Tir99Mehr!");
        assertEquals(View.GONE, s.txt1.getVisibility());
        assertEquals(View.GONE, s.txt2.getVisibility());
        assertTrue(s.btnChanage.isEnabled());
    }

    /** Zero counts as a digit, and the save button goes off again when the new password stops matching or is cleared. */
    @Test
    public void aPasswordWithOnlyZerosAsDigitsIsTakenWhileBothEntriesMatch() {
        setPassword s = start(setPassword.class, null);
        s.oldPass.setText("Sahar1402");
        s.pass1.setText("Tir00Mehr");
        s.pass2.setText("Tir00Mehr");
        assertTrue(s.btnChanage.isEnabled());
        s.pass2.setText("Tir00Meh");
        assertFalse(s.btnChanage.isEnabled());
        s.pass2.setText("Tir00Mehr");
        s.pass1.setText("");
        assertFalse(s.btnChanage.isEnabled());
    }

    @Test
    public void twoStepVerificationIsTurnedOnAndOffWithItsPassword() {
        StandInServer.Account[] acc = new StandInServer.Account[1];
        MainFirst main = mainWithSocket(acc, null);
        HandlersLogin.Security sec = HandlersLogin.of(server, acc[0]);
        Setting setting = start(Setting.class, null);
        setting.Password2.performClick();
        verif v = (verif) next(verif.class);
        waitFor("state", () -> v.Panel2Verify.getVisibility() == View.VISIBLE);
        assertFalse(v.checkBox.isChecked());
        v.checkBox.performClick();
        v.txtpassverif.setText("123");
        v.btnSave2Verfy.performClick();
        assertEquals("رمز شما باید بیش از 4 رقم باشد", toast());
        v.txtpassverif.setText("4821");
        v.btnSave2Verfy.performClick();
        waitFor("turned on", v::isFinishing);
        assertEquals("4821", sec.verifyPassword);

        verif v2 = start(verif.class, null);
        waitFor("state on", () -> v2.checkBox.isChecked());
        assertEquals("ADMI", v2.txtpassverif.getText().toString());
        v2.checkBox.performClick();
        started.get(started.size() - 1).pause().stop().destroy();
        waitFor("turned off", () -> sec.verifyPassword == null);
    }
}
