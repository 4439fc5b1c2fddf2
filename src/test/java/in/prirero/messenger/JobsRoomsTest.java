package in.prirero.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.URI;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import in.prirero.messenger.ui.chat.chat;
import in.prirero.messenger.ui.main.Redirect;
import server.HandlersRooms;
import server.StandInServer;

/** Jobs 24-25: public chat rooms and games. */
@RunWith(RobolectricTestRunner.class)
public class JobsRoomsTest extends AppHarness {

    /** Another account's device in the room: a plain socket client of the chat-room host. */
    static class Peer extends WebSocketClient {
        final List<String> got = new CopyOnWriteArrayList<>();

        Peer(String url) throws Exception {
            super(new URI(url));
        }

        @Override public void onOpen(ServerHandshake h) { }
        @Override public void onMessage(String m) { got.add(StandInServer.decrypt(m)); }
        @Override public void onClose(int code, String reason, boolean remote) { }
        @Override public void onError(Exception e) { }

        void say(String frame) { send(StandInServer.encrypt(frame)); }

        boolean heard(String part) {
            for (String m : got) if (m.contains(part)) return true;
            return false;
        }
    }

    private Peer peer(StandInServer.Account a, String room) throws Exception {
        Peer p = new Peer(server.chatUrl() + "?c=1&k=" + URLEncoder.encode(StandInServer.encrypt(server.newSecret(a)), "UTF-8"));
        assertTrue(p.connectBlocking());
        p.say("On`" + room);
        return p;
    }

    private Activity open(Activity from, String action, String fun, String data) {
        Redirect.ActivityRun = from;
        assertTrue(Redirect.slector(action, fun, data, "", "", null, 0, 0));
        return follow(from);
    }

    private static android.widget.Button button(int which) {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d instanceof androidx.appcompat.app.AlertDialog) return ((androidx.appcompat.app.AlertDialog) d).getButton(which);
        return ((android.app.AlertDialog) d).getButton(which);
    }

    private static String sent(chat room, int i) {
        return ((ListAD.Chat) room.Lv.getAdapter().getItem(i)).Command;
    }

    /** Job 24: a room from the home row, another account's message, captcha, colour, reply. */
    @Test
    public void roomMessagesPassBetweenAccountsAfterTheCaptcha() throws Exception {
        StandInServer.Account me = loggedIn("09120000024", "Sara");
        StandInServer.Account other = server.registerAccount("09120000025", "Reza");
        HandlersRooms.verified(server, other);
        Peer reza = peer(other, "1");
        MainFirst main = start(MainFirst.class, null);
        chat room = (chat) open(main, "Chat", "0@اتاق عمومی@1", "1");
        // the app enters the room: the other account's message shows
        waitFor("both in the room", () -> HandlersRooms.online(server, "1") == 2);
        reza.say("send`1`سلام`#000000`0`");
        waitFor("Reza's message", () -> room.Lv.getAdapter() != null && room.Lv.getAdapter().getCount() == 1);
        assertEquals("سلام", sent(room, 0));
        String rezaId = ((ListAD.Chat) room.Lv.getAdapter().getItem(0)).ID;
        // colour, then a reply to Reza's message
        room.findViewById(R.id.Attach).performClick();
        button(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        room.Lv.performItemClick(null, 0, 0);
        ((EditText) room.findViewById(R.id.txtMessageSend)).setText("درود");
        room.findViewById(R.id.ButtonSend).performClick();
        // a first message in the rooms asks the captcha; the right answer lets it through
        waitFor("the captcha", () -> Data.ShowCaPTCHA);
        waitFor("the captcha image", () -> HandlersRooms.captchaShown(server, me) != null);
        Dialog cap = ShadowDialog.getLatestDialog();
        ((EditText) cap.findViewById(R.id.CAPTEXT)).setText(HandlersRooms.captchaShown(server, me));
        button(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("Reza gets the reply", () -> reza.heard("~درود~#ff4488cc~" + rezaId));
        waitFor("the app shows it", () -> room.Lv.getAdapter().getCount() == 2);
        assertEquals("درود", sent(room, 1));
        // switch to another room from the list of rooms
        room.onOptionsItemSelected(menu(room, "Rooms"));
        waitFor("the list of rooms", () -> ShadowDialog.getLatestDialog().findViewById(R.id.selectMessage) != null
                && ((android.widget.ListView) ShadowDialog.getLatestDialog().findViewById(R.id.selectMessage)).getAdapter().getCount() == 3);
        pick("اتاق جوانان");
        waitFor("in the other room", () -> HandlersRooms.online(server, "2") == 1 && HandlersRooms.online(server, "1") == 1);
        assertEquals("2", chat.IDRome);
        reza.close();
    }

    /** The option of the chat screen's menu with this title, as the framework hands it over. */
    private static android.view.MenuItem menu(Activity a, String title) {
        android.view.Menu m = new androidx.appcompat.view.menu.MenuBuilder(a);
        a.onCreateOptionsMenu(m);
        for (int i = 0; i < m.size(); i++) if (title.contentEquals(m.getItem(i).getTitle())) return m.getItem(i);
        throw new AssertionError("no menu item " + title);
    }

    private static void pick(String name) {
        android.widget.ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.selectMessage);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            String n = item instanceof ListAD.ListUserGroup ? ((ListAD.ListUserGroup) item).Name : ((ListAD.SelectItem) item).Name;
            if (name.equals(n)) {
                list.performItemClick(null, i, i);
                idle(100);
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** A wrong captcha answer keeps the message back and asks again; blocking a user from the online list hides their messages. */
    @Test
    public void wrongCaptchaKeepsTheMessageAndABlockedUserIsHidden() throws Exception {
        StandInServer.Account me = loggedIn("09120000026", "Sara");
        StandInServer.Account other = server.registerAccount("09120000027", "Reza");
        HandlersRooms.verified(server, other);
        Peer reza = peer(other, "1");
        MainFirst main = start(MainFirst.class, null);
        chat room = (chat) open(main, "Chat", "0@اتاق عمومی@1", "1");
        waitFor("both in the room", () -> HandlersRooms.online(server, "1") == 2);
        ((EditText) room.findViewById(R.id.txtMessageSend)).setText("سلام");
        room.findViewById(R.id.ButtonSend).performClick();
        waitFor("the captcha image", () -> Data.ShowCaPTCHA && HandlersRooms.captchaShown(server, me) != null);
        Dialog cap = ShadowDialog.getLatestDialog();
        ((EditText) cap.findViewById(R.id.CAPTEXT)).setText("00000" .equals(HandlersRooms.captchaShown(server, me)) ? "11111" : "00000");
        button(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the captcha again", () -> ShadowDialog.getLatestDialog() != cap && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("کد وارد شده اشتباه است", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(!reza.heard("~سلام~"));
        // block Reza from the list of who is online
        room.onOptionsItemSelected(menu(room, "Online"));
        waitFor("the online list", () -> ShadowDialog.getLatestDialog().findViewById(R.id.selectMessage) != null
                && ((android.widget.ListView) ShadowDialog.getLatestDialog().findViewById(R.id.selectMessage)).getAdapter().getCount() == 2);
        pick("Reza");
        pick("بلاک کاربر");
        button(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        waitFor("the block stored", () -> room.BLOCK.contains(other.uid));
        assertEquals(1, HandlersRooms.blocksOf(server, me).size());
        reza.say("send`1`پیام`#000000`0`");
        reza.say("getcon`1");
        waitFor("Reza's message sent", () -> reza.heard("~پیام~"));
        idle(500);
        assertEquals(0, room.Lv.getAdapter() == null ? 0 : room.Lv.getAdapter().getCount());
        reza.close();
    }
}
