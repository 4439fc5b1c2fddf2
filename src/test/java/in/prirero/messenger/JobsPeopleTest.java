package in.prirero.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.ImageView;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import in.prirero.messenger.ui.home.HomeFragment;
import server.HandlersChat;
import server.HandlersPeople;
import server.StandInServer.Account;

/** Groups, following and QR, contacts, calls. */
@RunWith(RobolectricTestRunner.class)
public class JobsPeopleTest extends AppHarness {

    /** The main screen of a logged-in account on a phone, showing the given tab. */
    private MainFirst tab(int pos) {
        phone(app);
        MainFirst main = mainWithSocket();
        main.tabs.getTabAt(pos).select();
        idle(300);
        return main;
    }

    /** Index of the first row of the list whose toString-able field (as read by the getter) holds the text, or -1. */
    private static int row(ListView lv, java.util.function.Function<Object, String> field, String text) {
        ListAdapter ad = lv == null ? null : lv.getAdapter();
        if (ad == null) return -1;
        for (int i = 0; i < ad.getCount(); i++) {
            String v = field.apply(ad.getItem(i));
            if (v != null && v.contains(text)) return i;
        }
        return -1;
    }

    private static void click(ListView lv, int i) {
        lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
    }

    @Test
    public void groupsTabListsMyGroupsFindsAnotherAndJoinsItWithItsPassword() {
        Account me = loggedIn("09120000001", "Sara");
        Account reza = server.registerAccount("09120000002", "Reza");
        HandlersPeople.createGroup(server, me, "Book club", "", "");
        HandlersPeople.Group chess = HandlersPeople.createGroup(server, reza, "Chess lovers", "weekly games", "secret");
        MainFirst main = tab(4);
        waitFor("groups tab", () -> main.findViewById(R.id.listGroup) != null);
        ListView lv = main.findViewById(R.id.listGroup);
        waitFor("my groups", () -> row(lv, g -> ((ListAD.ListGroup) g).Name, "Book club") >= 0);
        assertEquals(-1, row(lv, g -> ((ListAD.ListGroup) g).Name, "Chess"));

        search(main, "Chess");
        waitFor("search result", () -> row(lv, g -> ((ListAD.ListGroup) g).Name, "Chess lovers") >= 0);
        click(lv, row(lv, g -> ((ListAD.ListGroup) g).Name, "Chess lovers"));
        Activity invitation = follow(main);
        assertEquals(CommanderGroup.class, invitation.getClass());
        TextView name = invitation.findViewById(R.id.txtNameG);
        waitFor("invitation", () -> name.getText().toString().equals("Chess lovers"));

        EditText pass = invitation.findViewById(R.id.Ramz);
        Button join = invitation.findViewById(R.id.btnJoin);
        pass.setText("wrong");
        join.performClick();
        waitFor("refusal", () -> ShadowToast.showedToast("رمز ورود اشتباه است"));
        assertFalse(chess.members.containsKey(me.uid));
        assertFalse(invitation.isFinishing());

        idle(1300);
        pass.setText("secret");
        join.performClick();
        waitFor("joined", invitation::isFinishing);
        assertTrue(chess.members.containsKey(me.uid));
        search(main, "");
        waitFor("listed", () -> row(lv, g -> ((ListAD.ListGroup) g).Name, "Chess lovers") >= 0);
    }

    @Test
    public void myGroupsAreListedOnceWhenTheAppComesBackOffline() {
        Account me = loggedIn("09120000001", "Sara");
        HandlersPeople.createGroup(server, me, "Book club", "", "");
        MainFirst main = tab(4);
        waitFor("groups tab", () -> main.findViewById(R.id.listGroup) != null);
        ListView lv = main.findViewById(R.id.listGroup);
        waitFor("my group", () -> row(lv, g -> ((ListAD.ListGroup) g).Name, "Book club") >= 0);

        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        server.dropSockets(me.uid);
        waitFor("offline", () -> !Sync.Connect);
        controller(main).pause().resume();
        idle(300);
        assertEquals(1, lv.getAdapter().getCount());
    }

    // region a group's settings

    /** Clicks the entry with this text in the list of the latest dialog (menus and member lists). */
    private static void pick(String text) {
        ListView lv = ShadowDialog.getLatestDialog().findViewById(R.id.selectMessage);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            Object it = lv.getAdapter().getItem(i);
            String name = it instanceof ListAD.SelectItem ? ((ListAD.SelectItem) it).Name
                    : it instanceof ListAD.ListUserGroup ? ((ListAD.ListUserGroup) it).Name : null;
            if (text.equals(name)) {
                click(lv, i);
                idle(100);
                return;
            }
        }
        throw new AssertionError("no entry " + text);
    }

    private static void press(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle(100);
    }

    private org.robolectric.android.controller.ActivityController<?> controller(Activity a) {
        for (org.robolectric.android.controller.ActivityController<?> c : started) if (c.get() == a) return c;
        throw new AssertionError("not started here");
    }

    /** The group's chat, opened from the Messenger tab, and its settings from the chat's menu. */
    private SettingGroup settings(MainFirst main, String group) {
        main.tabs.getTabAt(1).select();
        idle(300);
        waitFor("the group's chat listed", () -> HomeFragment.AC != null && HomeFragment.AC.LiMain.stream().anyMatch(m -> m.Name.equals(group)));
        HomeFragment h = HomeFragment.AC;
        int r = 0;
        while (!h.LiMain.get(r).Name.equals(group)) r++;
        h.Lv.performItemClick(null, r, r);
        Message chat = (Message) follow(main);
        shadowOf(chat).clickMenuItem(Message.MENU_SETTING);
        return (SettingGroup) follow(chat);
    }

    @Test
    public void groupSettingsRenameSetThePhotoManageMembersAndAdminsPrivacyAndLinkThenDeleteIt() throws Exception {
        // as a fresh process has it: the Messenger tab then loads whom I follow, whom "add member" offers
        MainFirst.CheckBlock = false;
        Account me = loggedIn("09120000001", "Sara");
        Account reza = server.registerAccount("09120000002", "Reza");
        Account ali = server.registerAccount("09120000003", "Ali");
        HandlersPeople.follow(server, me, ali);
        HandlersPeople.Group g = HandlersPeople.createGroup(server, me, "Book club", "novels", "");
        HandlersPeople.addMember(server, g, reza.uid, 0);
        MainFirst main = tab(1);
        SettingGroup set = settings(main, "Book club");
        waitFor("the manager's controls", () -> set.findViewById(R.id.RemGroup).getVisibility() == View.VISIBLE);
        assertEquals("novels", ((EditText) set.findViewById(R.id.txtCommandGrop)).getText().toString());
        assertEquals(View.GONE, set.findViewById(R.id.ExistGroup).getVisibility());

        // members and admins: Reza becomes admin 2, then a member again, then leaves the group; Ali is added
        set.findViewById(R.id.ListGroup).performClick();
        waitFor("the members", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.selectMessage) != null);
        pick("Reza");
        pick("ادمین 2");
        waitFor("Reza admin", () -> g.members.get(reza.uid) == 2);
        waitFor("the members again", () -> ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.selectMessage)).getAdapter().getCount() == 2);
        pick("Reza");
        pick("حذف از ادمین");
        waitFor("Reza no admin", () -> g.members.get(reza.uid) == 0);
        waitFor("the members again", () -> ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.selectMessage)).getAdapter().getCount() == 2);
        pick("Reza");
        pick("حذف عضویت");
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor("Reza removed", () -> !g.members.containsKey(reza.uid));
        assertFalse(HandlersChat.conv(server, g.md5).members.contains(reza.uid));
        ShadowDialog.getLatestDialog().dismiss();
        set.findViewById(R.id.AddUser).performClick();
        pick("Ali");
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor("Ali added", () -> g.members.containsKey(ali.uid) && HandlersChat.conv(server, g.md5).members.contains(ali.uid));
        ShadowDialog.getLatestDialog().dismiss();

        // private with a password, and a new invite link (copied)
        set.findViewById(R.id.Private).performClick();
        waitFor("the privacy dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.rprivate) != null);
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.rprivate).performClick();
        ((EditText) d.findViewById(R.id.txtPassGroup)).setText("1234");
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor("private", () -> g.type == 0 && g.password.equals("1234"));
        String old = g.link;
        set.findViewById(R.id.ChnageLinkGroup).performClick();
        waitFor("a new link", () -> !g.link.equals(old));
        android.content.ClipboardManager clip = (android.content.ClipboardManager) app.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        waitFor("the link copied", () -> clip.getPrimaryClip() != null && clip.getPrimaryClip().getItemAt(0).getText().toString().endsWith("ID=" + g.link));

        // the photo: picked, cropped, uploaded
        set.findViewById(R.id.chanangeImageGroup).performClick();
        FileExplorer fe = (FileExplorer) follow(set);
        java.io.File f = new java.io.File(app.getExternalFilesDir(null), "club.jpg");
        try (java.io.FileOutputStream o = new java.io.FileOutputStream(f)) {
            android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 80, o);
        }
        fe.PlayAndSendFile(f.getPath());
        press(DialogInterface.BUTTON_POSITIVE);
        controller(set).pause().resume();
        idle(100);
        android.content.Intent cropAsk = shadowOf(set).getNextStartedActivityForResult().intent;
        Activity crop = start(com.theartofdev.edmodo.cropper.CropImageActivity.class, cropAsk);
        android.view.ViewGroup bar = (android.view.ViewGroup) ((android.view.ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0);
        ((android.view.ViewGroup) bar.getChildAt(1)).getChildAt(1).performClick();
        shadowOf(set).receiveResult(cropAsk, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        waitFor("the photo on the server", () -> !g.image.isEmpty());

        // renamed when leaving the screen; the chat list shows the new name
        ((EditText) set.findViewById(R.id.txtNameGroup)).setText("Reading club");
        set.onBackPressed();
        controller(set).pause().stop().destroy();
        waitFor("renamed", () -> g.name.equals("Reading club") && g.description.equals("novels"));
        SettingGroup again = settings(main, "Reading club");
        waitFor("the manager's controls", () -> again.findViewById(R.id.RemGroup).getVisibility() == View.VISIBLE);

        // deleting asks for "ok"
        again.findViewById(R.id.RemGroup).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.txtremg)).setText("OK");
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor("deleted", () -> HandlersPeople.group(server, g.id) == null && again.isFinishing());
        waitFor("its chat gone", () -> HomeFragment.AC.LiMain.stream().noneMatch(m -> m.Name.equals("Reading club")));
        assertTrue(HandlersChat.conv(server, g.md5).members.isEmpty());
    }

    @Test
    public void aMemberSeesNoManagersControlsAndLeavesTheGroup() {
        Account me = loggedIn("09120000001", "Sara");
        Account reza = server.registerAccount("09120000002", "Reza");
        HandlersPeople.Group g = HandlersPeople.createGroup(server, reza, "Chess lovers", "weekly games", "");
        HandlersPeople.addMember(server, g, me.uid, 0);
        MainFirst main = tab(1);
        SettingGroup set = settings(main, "Chess lovers");
        waitFor("the description", () -> ((EditText) set.findViewById(R.id.txtCommandGrop)).getText().toString().equals("weekly games"));
        for (int id : new int[]{R.id.RemGroup, R.id.Private, R.id.AddUser, R.id.LinkGroup, R.id.ChnageLinkGroup, R.id.chanangeImageGroup})
            assertEquals(View.GONE, set.findViewById(id).getVisibility());
        assertFalse(set.findViewById(R.id.txtNameGroup).isEnabled());

        set.findViewById(R.id.ExistGroup).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(set.isFinishing());
        waitFor("left", () -> !g.members.containsKey(me.uid));
        waitFor("its chat gone", () -> HomeFragment.AC.LiMain.stream().noneMatch(m -> m.Name.equals("Chess lovers")));
        assertEquals("Chess lovers", g.name);
    }

    @Test
    public void aGroupWithNoDescriptionAndAnEmptyPasswordOpensItsSettingsAndPrivacy() {
        Account me = loggedIn("09120000001", "Sara");
        HandlersPeople.Group g = HandlersPeople.createGroup(server, me, "Book club", "", "");
        g.type = 0; // private, saved with an empty password
        SettingGroup set = settings(tab(1), "Book club");
        waitFor("the manager's controls", () -> set.findViewById(R.id.RemGroup).getVisibility() == View.VISIBLE);
        assertEquals("", ((EditText) set.findViewById(R.id.txtCommandGrop)).getText().toString());

        set.findViewById(R.id.Private).performClick();
        waitFor("the privacy dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.rprivate) != null);
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(((android.widget.RadioButton) d.findViewById(R.id.rprivate)).isChecked());
        assertEquals(View.VISIBLE, d.findViewById(R.id.txtPassGroup).getVisibility());
    }

    // endregion

    @Test
    public void followingTabListsWhomIFollowFindsAUserAndUnfollows() {
        Account me = loggedIn("09120000001", "Sara");
        Account reza = server.registerAccount("09120000002", "Reza");
        server.registerAccount("09120000003", "Ali Karimi");
        HandlersPeople.follow(server, me, reza);
        MainFirst main = tab(5);
        waitFor("following tab", () -> main.findViewById(R.id.listFriend) != null);
        ListView lv = main.findViewById(R.id.listFriend);
        waitFor("followed users", () -> row(lv, f -> ((ListAD.ListFriend) f).Name, "Reza") >= 0);

        search(main, "Ali");
        waitFor("search result", () -> row(lv, f -> ((ListAD.ListFriend) f).Name, "Ali Karimi") >= 0);
        assertEquals("-1", ((ListAD.ListFriend) lv.getAdapter().getItem(row(lv, f -> ((ListAD.ListFriend) f).Name, "Ali Karimi"))).Type);
        search(main, "");

        int r = row(lv, f -> ((ListAD.ListFriend) f).Name, "Reza");
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, r, r);
        ListView menu = ShadowDialog.getLatestDialog().findViewById(R.id.selectMessage);
        click(menu, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("unfollowed", () -> row(lv, f -> ((ListAD.ListFriend) f).Name, "Reza") < 0);
        assertFalse(HandlersPeople.follows(server, me, reza));
    }

    @Test
    public void followingNobodyASearchStillListsTheUserFound() {
        loggedIn("09120000011", "Mina");
        server.registerAccount("09120000012", "Ali Karimi");
        MainFirst main = tab(5);
        waitFor("following tab", () -> main.findViewById(R.id.listFriend) != null);
        ListView lv = main.findViewById(R.id.listFriend);
        search(main, "Ali");
        waitFor("search result", () -> row(lv, f -> ((ListAD.ListFriend) f).Name, "Ali Karimi") >= 0);
    }

    @Test
    public void linkFriendShowsMyCodeAndScanningAFriendsCodeFollowsThem() {
        Account me = loggedIn("09120000001", "Sara");
        Account reza = server.registerAccount("09120000002", "Reza");
        MainFirst main = start(MainFirst.class, null);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // the menu's row names the screen by its action (OpenClass)
        tapRow(main, "لینک و QR دوستی من");
        android.content.Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(LinkFriend.class.getName(), app.getPackageManager().resolveActivity(open, 0).activityInfo.name);
        LinkFriend link = start(LinkFriend.class, open);
        assertTrue(((TextView) link.findViewById(R.id.txtLinkF)).getText().toString().endsWith("/F/" + me.uid));
        waitFor("my QR", () -> ((ImageView) link.findViewById(R.id.imageView3)).getDrawable() != null);

        link.findViewById(R.id.btnScanerFriend).performClick();
        QR qr = (QR) follow(link);
        qr.handleResult(new Result("https://messenger.example/F/" + reza.uid, null, null, BarcodeFormat.QR_CODE));
        waitFor("followed", qr::isFinishing);
        assertTrue(HandlersPeople.follows(server, me, reza));
        assertTrue(ShadowToast.showedToast("Reza به Following ها اضافه شد"));
    }

    @Test
    public void scanningAWebLoginCodeLogsInTheWebVersionAndAnotherCodeIsRefused() {
        Account me = loggedIn("09120000001", "Sara");
        MainFirst main = start(MainFirst.class, null);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        String code = HandlersPeople.webLoginCode(server);
        // the menu's row with the web login scanner (QRCodeScaner, type 1)
        tapRow(main, "ورود به نسخه وب");
        QR qr = (QR) follow(main);

        qr.handleResult(new Result("hello", null, null, BarcodeFormat.QR_CODE));
        waitFor("refused", () -> ShadowToast.showedToast("کد نامعتبر است"));
        assertFalse(qr.isFinishing());
        assertEquals(null, HandlersPeople.webLogin(server, "hello"));

        qr.handleResult(new Result(code, null, null, BarcodeFormat.QR_CODE));
        waitFor("logged in", qr::isFinishing);
        assertEquals(me, HandlersPeople.webLogin(server, code));
        assertTrue(ShadowToast.showedToast("ورود انجام شد"));
    }

    /** The phone's contacts, as the contacts provider gives them (name, number). */
    public static class PhoneContacts extends ContentProvider {
        static final List<String[]> ROWS = new ArrayList<>();

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(projection);
            for (String[] r : ROWS) {
                Object[] v = new Object[projection.length];
                for (int i = 0; i < projection.length; i++)
                    v[i] = projection[i].equals(ContactsContract.CommonDataKinds.Phone.NUMBER) ? r[1] : r[0];
                c.addRow(v);
            }
            return c;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void contactsTabListsThePhonesContacts() {
        loggedIn("09120000001", "Sara");
        PhoneContacts.ROWS.clear();
        PhoneContacts.ROWS.add(new String[]{"Maryam", "0912 345-6789"});
        PhoneContacts.ROWS.add(new String[]{"Babak", "(021) 555 1234"});
        Robolectric.buildContentProvider(PhoneContacts.class).create(ContactsContract.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        MainFirst main = tab(3);
        waitFor("contacts tab", () -> main.findViewById(R.id.listContact) != null);
        ListView lv = main.findViewById(R.id.listContact);
        waitFor("contacts", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
        ListAD.ListContact first = (ListAD.ListContact) lv.getAdapter().getItem(0);
        assertEquals("Babak", first.NameSave);
        assertEquals("0215551234", first.Number);
        assertEquals("09123456789", ((ListAD.ListContact) lv.getAdapter().getItem(1)).Number);

        search(main, "Mar");
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals("Maryam", ((ListAD.ListContact) lv.getAdapter().getItem(0)).NameSave);
        search(main, "");
        assertEquals(2, lv.getAdapter().getCount());
    }

    private static String today(int hour) {
        Calendar c = Calendar.getInstance();
        return (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.DAY_OF_MONTH) + "/" + c.get(Calendar.YEAR) + " " + hour + ":05 PM";
    }

    @Test
    public void callsTabListsTheLogAndCallingBackRingsTheOtherAccountUnlessALineIsBusy() {
        Account me = loggedIn("09120000001", "Sara");
        Account reza = server.registerAccount("09120000002", "Reza");
        HandlersPeople.addCall(server, me, reza, "1/2/2025 9:15 AM", 0);
        HandlersPeople.addCall(server, reza, me, today(8), 125);
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MainFirst main = tab(2);
        waitFor("calls tab", () -> main.findViewById(R.id.listMain) != null);
        ListView lv = main.findViewById(R.id.listMain);
        waitFor("call log", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
        ListAD.ListCall last = (ListAD.ListCall) lv.getAdapter().getItem(0);
        assertEquals("Reza", last.Name);
        assertEquals("2:5 s", last.CountConversion);
        assertEquals("امروز ساعت : 8:05 PM", last.DateTime);
        assertEquals("عدم پاسخ", ((ListAD.ListCall) lv.getAdapter().getItem(1)).CountConversion);

        click(lv, 0);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.selectMessage), 1);
        CALL2 call = (CALL2) follow(main);
        assertTrue(CALL2.BUSY);
        waitFor("ringing", () -> HandlersPeople.callLog(server, reza).size() == 3 && !CALL2.IDCALL.equals("0"));
        assertEquals(me.uid, HandlersPeople.callLog(server, reza).get(0).caller);

        click(lv, 0);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.selectMessage), 1);
        assertTrue(ShadowToast.showedToast("خط شما اشغال است"));
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        idle(1000);
        assertEquals(3, HandlersPeople.callLog(server, reza).size());
        waitFor("ringing screen", () -> call.txtState.getText().toString().equals("در حال زنگ خوردن ..."));
    }

    @Test
    public void deletingACallTakesItOutOfMyLogOnly() {
        Account me = loggedIn("09120000001", "Sara");
        Account reza = server.registerAccount("09120000002", "Reza");
        HandlersPeople.Call old = HandlersPeople.addCall(server, me, reza, "1/2/2025 9:15 AM", 0);
        HandlersPeople.addCall(server, reza, me, today(8), 125);
        MainFirst main = tab(2);
        waitFor("calls tab", () -> main.findViewById(R.id.listMain) != null);
        ListView lv = main.findViewById(R.id.listMain);
        waitFor("call log", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
        int r = row(lv, c -> ((ListAD.ListCall) c).ID, String.valueOf(old.id));

        click(lv, r);
        pick("حذف");
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor("deleted", () -> lv.getAdapter().getCount() == 1);
        assertEquals(-1, row(lv, c -> ((ListAD.ListCall) c).ID, String.valueOf(old.id)));
        assertEquals(1, HandlersPeople.callLog(server, me).size());
        assertEquals(2, HandlersPeople.callLog(server, reza).size());
        assertEquals(0, DataBase.RunQueryWithResult(me.uid, "select * from TCALL where ID='" + old.id + "'").getCount());
    }

}
