package in.prirero.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import in.prirero.messenger.ui.Profile.ProfileComplete;
import in.prirero.messenger.ui.Upload.Uploadsend;
import in.prirero.messenger.ui.main.HomeList;
import in.prirero.messenger.ui.sms.SMSSender;
import in.prirero.messenger.ui.support.SupportSend;
import server.HandlersAccount;
import server.HandlersChat;
import server.StandInServer;

/** Settings, profile, support, SMS and upload, subscription. */
@RunWith(RobolectricTestRunner.class)
public class JobsAccountTest extends AppHarness {

    // region helpers

    private MainFirst main(StandInServer.Account a) {
        return start(MainFirst.class, null);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static void waitToast(String part) {
        waitLong("a toast with " + part, () -> toast() != null && toast().contains(part));
    }

    /** Presses a button of the dialog shown last (BUTTON_POSITIVE, …). */
    private static void press(int which) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", d);
        Button b = d instanceof androidx.appcompat.app.AlertDialog
                ? ((androidx.appcompat.app.AlertDialog) d).getButton(which)
                : ((android.app.AlertDialog) d).getButton(which);
        b.performClick();
        idle(100);
    }

    static Object field(Object o, String name) {
        try {
            java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private void resume(Activity a) {
        for (org.robolectric.android.controller.ActivityController<?> c : started)
            if (c.get() == a) { c.pause().resume(); idle(100); return; }
        throw new AssertionError("not started here");
    }

    static android.view.View textView(android.view.View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                android.view.View r = textView(g.getChildAt(i), text);
                if (r != null) return r;
            }
        }
        return null;
    }

    static android.view.View textViewContaining(android.view.View v, String part) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(part)) return v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                android.view.View r = textViewContaining(g.getChildAt(i), part);
                if (r != null) return r;
            }
        }
        return null;
    }

    private File picture(String name) throws Exception {
        File f = new File(app.getExternalFilesDir(null), name);
        f.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(f)) {
            android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 80, o);
        }
        return f;
    }

    // endregion

    /** Setting changes the name (ChangeName~), the photo (FileExplorer, crop, Setting/Upload.ashx) and logs out to the other account. */
    @Test
    public void settingChangesNameAndPhotoAndLogsOut() throws Exception {
        StandInServer.Account other = loggedIn("09120000107", "بهار");
        StandInServer.Account a = loggedIn("09120000108", "سارا");
        MainFirst main = main(a);
        syncService();
        shadowOf(main).clickMenuItem(R.id.menuItemSettingMainFirst);
        Setting setting = (Setting) follow(main);

        ((EditText) setting.findViewById(R.id.txtNameUser)).setText("سارا احمدی");
        setting.findViewById(R.id.acceptName).performClick();
        waitLong("the new name on the server", () -> "سارا احمدی".equals(a.name));
        waitLong("the new name in the title bar", () -> "سارا احمدی".equals(main.nameUser));
        main.ShowAccounts();
        assertEquals("سارا احمدی", main.AS.getItem(0).Name);
        main.AL.dismiss();

        setting.findViewById(R.id.changeImageUser).performClick();
        FileExplorer fe = (FileExplorer) follow(setting);
        fe.PlayAndSendFile(picture("me.jpg").getPath());
        press(DialogInterface.BUTTON_POSITIVE);
        resume(setting);
        Intent cropAsk = shadowOf(setting).getNextStartedActivityForResult().intent;
        Activity crop = start(com.theartofdev.edmodo.cropper.CropImageActivity.class, cropAsk);
        android.view.ViewGroup bar = (android.view.ViewGroup) ((android.view.ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0);
        ((android.view.ViewGroup) bar.getChildAt(1)).getChildAt(1).performClick();
        shadowOf(setting).receiveResult(cropAsk, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        waitLong("the photo on the server", () -> !a.image.isEmpty());
        waitLong("the new photo in the title bar", () -> a.image.equals(main.ImageUser));
        StandInServer.Upload up = server.uploads().stream().filter(u -> u.path.equals("/Setting/Upload.ashx")).findFirst().get();
        assertEquals("CI", up.params.get("Fun"));
        assertTrue(server.file(up.fileId).length > 0);

        setting.findViewById(R.id.LogOut).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        waitLong("the account row to go", () -> DataBase.RunQueryWithResultMain("select * from TUser where ID='" + a.uid + "'").getCount() == 0);
        waitLong("the other account to run", () -> other.uid.equals(Sync.RUNIDUSER));
        assertTrue(a.secrets.isEmpty());
    }

    /** The chat settings and the notification mode that the server saved open again as chosen. */
    @Test
    public void chatAndNotificationSettingsReopenAsSaved() {
        StandInServer.Account a = loggedIn("09120000109", "سارا");
        MainFirst main = main(a);
        syncService();
        shadowOf(main).clickMenuItem(R.id.menuItemSettingMainFirst);
        Setting setting = (Setting) follow(main);

        setting.SettingChat.performClick();
        idle(100);
        ShadowDialog.getLatestDialog().findViewById(R.id.chSoundChat).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        waitLong("the server's answer", () -> DataBase.TSettingReturn("SettingChat") != null);
        setting.SettingChat.performClick();
        assertTrue(!((android.widget.CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.chSoundChat)).isChecked());
        assertTrue(((android.widget.CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.chTyping)).isChecked());
        press(DialogInterface.BUTTON_NEGATIVE);

        setting.SettingNotfic.performClick();
        idle(100);
        Dialog mode = ShadowDialog.getLatestDialog();
        mode.findViewById(R.id.radioNoSound).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        waitLong("the server's answer", () -> DataBase.TSettingReturn("Notfic") != null);
        setting.SettingNotfic.performClick();
        assertTrue(((android.widget.RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.radioNoSound)).isChecked());
    }

    /** A ticket with a subject, text and a picture is sent (upload, then SendSupport), shown again and removed. */
    @Test
    public void supportTicketWithAttachmentIsSentShownAndRemoved() throws Exception {
        StandInServer.Account a = loggedIn("09120000102", "مریم");
        MainFirst main = main(a);
        SupportSend sup = openSupport(main);
        assertEquals("درخواست پشتیبانی", ((TextView) sup.findViewById(R.id.toolbarMessage)).getText().toString());
        ((EditText) sup.findViewById(R.id.txtSend)).setText("برنامه هنگام ارسال عکس بسته میشود");
        attach(sup, R.id.shot1, picture("shot.jpg"));
        assertEquals("report1.jpg", ((Button) sup.findViewById(R.id.shot1)).getText().toString());

        sup.findViewById(R.id.SendData).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        waitLong("the picture's upload", () -> server.uploads().stream().anyMatch(u -> u.path.equals("/Zeeb/Upload.ashx")));
        waitLong("the tracking code", () -> ((TextView) sup.findViewById(R.id.CodePaygiri)).getText().length() > 0);
        String[] t = HandlersAccount.ticket(server, a);
        assertEquals("2", t[0]);
        assertTrue(t[3], t[3].startsWith(server.httpUrl() + "/Files/"));
        assertEquals(((TextView) sup.findViewById(R.id.CodePaygiri)).getText().toString(), HandlersAccount.ticketCode(server, a));

        tapRow(main, "پشتیبانی");
        SupportSend again = (SupportSend) follow(main);
        waitLong("the open ticket", () -> again.findViewById(R.id.removeRequest).getVisibility() == android.view.View.VISIBLE);
        assertEquals(t[3], field(again, "SelectP1"));
        again.findViewById(R.id.removeRequest).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        waitLong("the ticket to go", () -> HandlersAccount.ticket(server, a) == null);
    }

    /** A file whose folder only is named like a video is refused; with slots 1 and 3 removed, slot 2's picture keeps its buttons and is sent; a backtick in the text moves no field. */
    @Test
    public void supportAttachmentsKeepTheirButtonsAndABacktickMovesNoField() throws Exception {
        StandInServer.Account a = loggedIn("09120000106", "سینا");
        SupportSend sup = openSupport(main(a));

        File notes = new File(app.getExternalFilesDir(null), "mp4/notes.txt");
        notes.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(notes)) { o.write("notes".getBytes()); }
        attach(sup, R.id.shot1, notes);
        assertEquals("فایل پشتیبانی نمیشود", toast());
        assertEquals("", field(sup, "SelectP1"));
        attach(sup, R.id.shot1, picture("a.jpg"));
        attach(sup, R.id.shot2, picture("b.jpg"));
        attach(sup, R.id.shot3, picture("c.jpg"));
        sup.findViewById(R.id.rshot1).performClick();
        sup.findViewById(R.id.rshot3).performClick();
        assertEquals(android.view.View.VISIBLE, sup.findViewById(R.id.shot2).getVisibility());
        assertEquals("report2.jpg", ((Button) sup.findViewById(R.id.shot2)).getText().toString());

        ((EditText) sup.findViewById(R.id.txtSend)).setText("برنامه `هنگام ارسال` عکس بسته میشود");
        sup.findViewById(R.id.SendData).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        waitLong("the tracking code", () -> ((TextView) sup.findViewById(R.id.CodePaygiri)).getText().length() > 0);
        String[] t = HandlersAccount.ticket(server, a);
        assertEquals("برنامه هنگام ارسال عكس بسته ميشود", t[1]);
        assertTrue(t[2], t[2].contains("\nmodel:"));
        assertEquals("", t[3]);
        assertTrue(t[4], t[4].startsWith(server.httpUrl() + "/Files/"));
    }

    /** Opens the support screen from the menu's row, waits for its subjects and picks the third. */
    private SupportSend openSupport(MainFirst main) {
        tapRow(main, "پشتیبانی");
        SupportSend sup = (SupportSend) follow(main);
        waitLong("getSupport", () -> !((android.app.Dialog) field(sup, "progressDialog")).isShowing());
        ((Spinner) sup.findViewById(R.id.spinner)).setSelection(2);
        idle(100);
        return sup;
    }

    /** Picks a file for the support screen through its add button and FileExplorer, which closes. */
    private void attach(SupportSend sup, int button, File f) {
        sup.findViewById(button).performClick();
        FileExplorer fe = (FileExplorer) follow(sup);
        fe.PlayAndSendFile(f.getPath());
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(fe.isFinishing());
        resume(sup);
    }

    /** The menu's SMS row links to SMSSender (opener); with a subscription the SMS goes out through the server. */
    @Test
    public void smsIsSentFromTheScreenALinkOpens() {
        StandInServer.Account a = loggedIn("09120000103", "رضا");
        server.setSubscription(a.uid, true);
        MainFirst main = main(a);
        tapRow(main, "ارسال پیامک");
        opener o = start(opener.class, shadowOf(main).getNextStartedActivity());
        SMSSender sms = (SMSSender) follow(o);
        waitLong("the SMS topics", () -> ((Spinner) sms.findViewById(R.id.spinner)).getCount() == 4);
        ((Spinner) sms.findViewById(R.id.spinner)).setSelection(2);
        idle(100);
        ((EditText) sms.findViewById(R.id.txtSend)).setText("جلسه فردا ساعت ده برگزار میشود");
        sms.findViewById(R.id.SendData).performClick();
        assertTrue(sms.isFinishing());
        waitLong("the SMS on the server", () -> HandlersAccount.sms(server, a).size() == 1);
        assertEquals("2`جلسه فردا ساعت ده برگزار ميشود", HandlersAccount.sms(server, a).get(0));
        waitToast("پیامک شما ارسال شد");
    }

    /** Without a subscription TypeSMSSend answers -200, and SMSSender closes with its message. */
    @Test
    public void smsScreenClosesWithItsMessageWithoutASubscription() {
        StandInServer.Account a = loggedIn("09120000104", "نرگس");
        main(a);
        opener o = start(opener.class, new Intent(Intent.ACTION_VIEW, Uri.parse("https://messenger.example/open.aspx?x=ui.sms.SMSSender")));
        SMSSender sms = (SMSSender) follow(o);
        waitLong("the screen to close", sms::isFinishing);
        assertEquals("امکان ارسال پیامک برای شما مقدور نیست", toast());
        assertTrue(HandlersAccount.sms(server, a).isEmpty());
    }

    /** The menu's upload row links (OpenLink, then opener) to Uploadsend; a file is shared with a title (UploadSender, then its upload). */
    @Test
    public void aFileIsSharedWithATitleFromTheScreenALinkOpens() throws Exception {
        StandInServer.Account a = loggedIn("09120000105", "امید");
        MainFirst main = main(a);
        tapRow(main, "اشتراک گذاری فایل");
        opener o = start(opener.class, shadowOf(main).getNextStartedActivity());
        Uploadsend up = (Uploadsend) follow(o);

        byte[] song = new byte[3000];
        new java.util.Random(5).nextBytes(song);
        File f = new File(app.getExternalFilesDir(null), "song.mp3");
        try (FileOutputStream out = new FileOutputStream(f)) { out.write(song); }
        up.findViewById(R.id.imageslect).performClick();
        ((android.widget.ListView) ShadowDialog.getLatestDialog().findViewById(R.id.selectMessage)).performItemClick(null, 2, 2);
        idle(100);
        Intent pick = shadowOf(up).getNextStartedActivityForResult().intent;
        shadowOf(up).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));

        ((EditText) up.findViewById(R.id.title)).setText("آهنگ");
        up.findViewById(R.id.SendData).performClick();
        assertEquals("تیتر شما کوتاه است !", toast());
        ((EditText) up.findViewById(R.id.title)).setText("آهنگ تازه");
        ((EditText) up.findViewById(R.id.txtSend)).setText("برای دوستان");
        up.findViewById(R.id.SendData).performClick();
        waitLong("the shared file on the server", () -> HandlersAccount.shares(server, a).size() == 1
                && HandlersAccount.shareFile(server, a, HandlersAccount.shares(server, a).keySet().iterator().next()) != null);
        waitFor("the screen to close", up::isFinishing);
        String code = HandlersAccount.shares(server, a).keySet().iterator().next();
        assertEquals("آهنگ تازه`براي دوستان", HandlersAccount.shares(server, a).get(code));
        org.junit.Assert.assertArrayEquals(song, server.file(HandlersAccount.shareFile(server, a, code)));
    }

    /** Without a subscription the account page (-300) opens the renew list; buying a plan goes to the store's billing, which does not pay. */
    @Test
    public void withoutASubscriptionTheAccountPageOpensTheRenewListWhosePaymentDoesNotGoThrough() {
        StandInServer.Account a = loggedIn("09120000106", "کاوه");
        MainFirst main = main(a);
        shadowOf(main).clickMenuItem(R.id.menuItemSettingMainFirst);
        Setting setting = (Setting) follow(main);
        setting.findViewById(R.id.SendCoin).performClick();
        HomeList account = (HomeList) follow(setting);
        waitLong("the renew list", () -> shadowOf(account).peekNextStartedActivity() != null);
        HomeList renew = (HomeList) follow(account);
        assertEquals("TamdidMainNoSearchUpdate", renew.Fun);
        waitLong("the plans", () -> JobsStartTest.text(JobsStartTest.listRows(renew), "اشتراک یک ماهه") != null);

        JobsStartTest.tapRow(JobsStartTest.listRows(renew), "اشتراک یک ماهه");
        waitToast("پرداخت انجام نشد");
    }




    /** A server page's row that shows this text, or null. */
    private static android.view.View pageRow(in.prirero.messenger.ui.result.PagerViewImage page, String text) {
        for (android.view.View v : page.aac) if (withText(v, text) != null) return v;
        return null;
    }

    /** Setting's black list shows whom the account blocked, its sessions page this device and the other login. */
    @Test
    public void settingsBlackListAndSessionsShowWhatTheServerKeeps() {
        StandInServer.Account a = loggedIn("09120000109", "سارا");
        StandInServer.Account omid = server.registerAccount("09120000110", "امید");
        StandInServer.Account reza = server.registerAccount("09120000111", "رضا");
        HandlersChat.view(server, a.uid, HandlersChat.direct(server, a, omid)).blocked = true;
        server.newSecret(a);
        MainFirst main = main(a);
        shadowOf(main).clickMenuItem(R.id.menuItemSettingMainFirst);
        Setting setting = (Setting) follow(main);

        setting.findViewById(R.id.BlackList).performClick();
        in.prirero.messenger.ui.result.PagerViewImage black = (in.prirero.messenger.ui.result.PagerViewImage) follow(setting);
        waitLong("the black list", () -> pageRow(black, "امید") != null);
        assertNull(pageRow(black, "رضا"));

        setting.findViewById(R.id.SeasionActive).performClick();
        in.prirero.messenger.ui.result.PagerViewImage sessions = (in.prirero.messenger.ui.result.PagerViewImage) follow(setting);
        waitLong("the sessions", () -> pageRow(sessions, "این دستگاه") != null);
        assertNotNull(pageRow(sessions, "دستگاه 2 (آفلاین)"));
    }

    /** The profile is loaded, saved and read back; hiding the online status without coins is refused. */
    @Test
    public void profileIsSavedAndHidingOnlineWithoutCoinsIsRefused() {
        StandInServer.Account a = loggedIn("09120000101", "سارا");
        MainFirst main = main(a);
        shadowOf(main).clickMenuItem(R.id.menuItemSettingMainFirst);
        Setting setting = (Setting) follow(main);
        setting.findViewById(R.id.profilecom).performClick();
        ProfileComplete p = (ProfileComplete) follow(setting);
        waitLong("getProfile", () -> !(Boolean) field(p, "First"));

        ((EditText) p.findViewById(R.id.txtyear)).setText("1370");
        ((EditText) p.findViewById(R.id.txtmounth)).setText("6");
        ((EditText) p.findViewById(R.id.txtday)).setText("15");
        ((EditText) p.findViewById(R.id.txtJob)).setText("معلم");
        ((Spinner) p.findViewById(R.id.sp10)).setSelection(1);
        idle(100);
        ((Spinner) p.findViewById(R.id.sp11)).setSelection(1);
        idle(100);
        p.findViewById(R.id.btn).performClick();
        waitLong("the profile on the server", () -> HandlersAccount.profile(server, a) != null);
        waitFor("the screen to close", p::isFinishing);
        String[] saved = HandlersAccount.profile(server, a);
        assertEquals("1370", saved[0]);
        assertEquals("معلم", saved[5]);

        setting.findViewById(R.id.profilecom).performClick();
        ProfileComplete again = (ProfileComplete) follow(setting);
        waitLong("the saved profile", () -> "معلم".equals(((EditText) again.findViewById(R.id.txtJob)).getText().toString()));

        ((Spinner) again.findViewById(R.id.sphide)).setSelection(1);
        idle(100);
        again.findViewById(R.id.btn2).performClick();
        waitToast("سکه کافی ندارید");
        assertEquals("0", HandlersAccount.hideOnline(server, a));
    }
}
