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

import in.prirero.messenger.ui.gallery.GalleryFragment;
import in.prirero.messenger.ui.slideshow.SlideshowFragment;
import server.HandlersPeople;
import server.StandInServer.Account;

/** Jobs 13-16: groups, following and QR, contacts, calls. */
@RunWith(RobolectricTestRunner.class)
public class JobsPeopleTest extends AppHarness {

    /** The main screen of a logged-in account, showing the given tab. */
    private MainFirst tab(int pos) {
        MainFirst main = start(MainFirst.class, null);
        // the message service, as Android starts it for MainFirst's startService; the last test's
        // socket went with its server, so an earlier service makes a fresh attempt, as a network change starts one
        boolean fresh = Sync.CD == null;
        waitFor("the last socket to close", () -> true);
        try { Thread.sleep(500); } catch (InterruptedException e) { throw new AssertionError(e); }
        if (fresh) Robolectric.buildService(Sync.class).create();
        for (int attempt = 0; attempt == 0 || !(Sync.Connect && !Sync.MainLoad); attempt++) {
            if (attempt == 5) throw new AssertionError("no message socket: connect=" + Sync.Connect + " mainload=" + Sync.MainLoad + " state=" + Sync.STATE + " path=" + Data.PathServer + " server=" + server.messageUrl());
            if (attempt > 0 || !fresh) {
                Sync.InConnect = false;
                Data.ProcessURL();
                Sync.LOAD(app);
            }
            long end = System.currentTimeMillis() + 6000;
            while (System.currentTimeMillis() < end && !(Sync.Connect && !Sync.MainLoad)) {
                try { Thread.sleep(50); } catch (InterruptedException e) { throw new AssertionError(e); }
                idle(50);
            }
        }
        idle(300);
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

        SlideshowFragment.AC.Search("Chess");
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
        SlideshowFragment.AC.Search("");
        waitFor("listed", () -> row(lv, g -> ((ListAD.ListGroup) g).Name, "Chess lovers") >= 0);
    }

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

        GalleryFragment.AC.Search("Ali");
        waitFor("search result", () -> row(lv, f -> ((ListAD.ListFriend) f).Name, "Ali Karimi") >= 0);
        assertEquals("-1", ((ListAD.ListFriend) lv.getAdapter().getItem(row(lv, f -> ((ListAD.ListFriend) f).Name, "Ali Karimi"))).Type);
        GalleryFragment.AC.Search("");

        int r = row(lv, f -> ((ListAD.ListFriend) f).Name, "Reza");
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, r, r);
        ListView menu = ShadowDialog.getLatestDialog().findViewById(R.id.selectMessage);
        click(menu, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("unfollowed", () -> row(lv, f -> ((ListAD.ListFriend) f).Name, "Reza") < 0);
        assertFalse(HandlersPeople.follows(server, me, reza));
    }

    @Test
    public void linkFriendShowsMyCodeAndScanningAFriendsCodeFollowsThem() {
        Account me = loggedIn("09120000001", "Sara");
        Account reza = server.registerAccount("09120000002", "Reza");
        start(MainFirst.class, null);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        LinkFriend link = start(LinkFriend.class, null);
        assertTrue(((TextView) link.findViewById(R.id.txtLinkF)).getText().toString().endsWith("/F/" + me.uid));
        waitFor("my QR", () -> ((ImageView) link.findViewById(R.id.imageView3)).getDrawable() != null);

        link.findViewById(R.id.btnScanerFriend).performClick();
        QR qr = (QR) follow(link);
        qr.handleResult(new Result("https://messenger.example/F/" + reza.uid, null, null, BarcodeFormat.QR_CODE));
        waitFor("followed", qr::isFinishing);
        assertTrue(HandlersPeople.follows(server, me, reza));
        assertTrue(ShadowToast.showedToast("Reza به Following ها اضافه شد"));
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

}
