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
import in.prirero.messenger.ui.game.Connect;
import in.prirero.messenger.ui.game.Game;
import in.prirero.messenger.ui.game.Syncer;
import server.HandlersPeople;
import server.HandlersRooms;
import server.StandInServer;

/** Public chat rooms and games. */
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
        p.say("getfirst`" + room);
        return p;
    }

    /** Another account's device on the game host: a plain socket client of it. */
    private Peer gamePeer(StandInServer.Account a) throws Exception {
        Peer p = new Peer(server.gameUrl() + "Game/?y=1&x=" + URLEncoder.encode(StandInServer.encrypt(server.newSecret(a)), "UTF-8"));
        assertTrue(p.connectBlocking());
        return p;
    }

    /** The session a peer's device was given (Seasion~id). */
    private static String session(Peer p) {
        waitFor("a session", () -> p.heard("Seasion~"));
        for (String m : p.got) if (m.startsWith("Seasion~")) return m.substring(8);
        throw new AssertionError();
    }

    /** The board page of the game screen: what it was loaded with, what it was handed, and its calls to the app (window.Android). */
    private static android.webkit.WebView board(Game g) {
        return g.findViewById(R.id.webGame);
    }

    private static void boardSends(Game g, String frame) throws Exception {
        Object android = org.robolectric.Shadows.shadowOf(board(g)).getJavascriptInterface("Android");
        java.lang.reflect.Method m = android.getClass().getMethod("Send", String.class);
        m.setAccessible(true);
        m.invoke(android, frame);
    }

    private static String boardGot(Game g) {
        String js = org.robolectric.Shadows.shadowOf(board(g)).getLastEvaluatedJavascript();
        return js == null ? "" : js;
    }

    @org.junit.After
    public void leaveGame() {
        Syncer.DisConnect(0);
        Connect.AC = null;
        Game.ACTIV = null;
        Game.ViewGame = false;
    }

    private static android.widget.Button button(int which) {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d instanceof androidx.appcompat.app.AlertDialog) return ((androidx.appcompat.app.AlertDialog) d).getButton(which);
        return ((android.app.AlertDialog) d).getButton(which);
    }

    /** From the start, enters the room of the home row, where Reza is, and waits until both are in. */
    private chat enterTheRoomWithReza() {
        MainFirst main = start(MainFirst.class, null);
        tapRow(main, "اتاق گفتگو");
        chat room = (chat) follow(main);
        waitFor("both in the room", () -> HandlersRooms.online(server, "1") == 2);
        return room;
    }

    private static String sent(chat room, int i) {
        return ((ListAD.Chat) room.Lv.getAdapter().getItem(i)).Command;
    }

    /** A room from the home row, another account's message, captcha, colour, reply. */
    @Test
    public void roomMessagesPassBetweenAccountsAfterTheCaptcha() throws Exception {
        StandInServer.Account me = loggedIn("09120000024", "Sara");
        StandInServer.Account other = server.registerAccount("09120000025", "Reza");
        HandlersRooms.verified(server, other);
        Peer reza = peer(other, "1");
        MainFirst main = start(MainFirst.class, null);
        // a slow link: the app's room frames go out 300 ms apart, and Reza writes while I enter ("On" in, getfirst not yet)
        java.util.concurrent.ExecutorService link = Data.executor, slow = new java.util.concurrent.ThreadPoolExecutor(1, 1, 0, java.util.concurrent.TimeUnit.SECONDS, new java.util.concurrent.LinkedBlockingQueue<>()) {
            @Override protected void beforeExecute(Thread t, Runnable r) { java.util.concurrent.locks.LockSupport.parkNanos(300_000_000L); }
        };
        Data.executor = slow;
        tapRow(main, "اتاق گفتگو");
        chat room = (chat) follow(main);
        try {
            waitFor("me in the room", () -> HandlersRooms.online(server, "1") == 2);
            reza.say("send`1`سلام`#000000`0`");
            // the bar counts both once the room's history is in (getcon follows getfirst): Reza's message shows once
            waitFor("both in the room", () -> "2".contentEquals(((android.widget.TextView) room.findViewById(R.id.toolbaronoff)).getText()));
        } finally {
            Data.executor = link;
            slow.shutdown();
        }
        assertEquals(1, room.Lv.getAdapter().getCount());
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

    /** The place of the lobby's row that starts so, or -1. */
    private static int rowOf(android.widget.ListView list, String start) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
            if (((String) list.getAdapter().getItem(i)).startsWith(start)) return i;
        return -1;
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
        chat room = enterTheRoomWithReza();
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

    /** A room message with a game link and a later ">" shows all of its text. */
    @Test
    public void aRoomMessageKeepsItsTextAfterALinkAndAGreaterThanSign() throws Exception {
        loggedIn("09120000028", "Sara");
        StandInServer.Account other = server.registerAccount("09120000029", "Reza");
        HandlersRooms.verified(server, other);
        Peer reza = peer(other, "1");
        chat room = enterTheRoomWithReza();
        reza.say("send`1`<42-Chess> come > now`#000000`0`");
        waitFor("Reza's message", () -> room.Lv.getAdapter() != null && room.Lv.getAdapter().getCount() == 1);
        android.widget.TextView text = room.Lv.getAdapter().getView(0, null, room.Lv).findViewById(R.id.TextData);
        assertEquals("Chess  come > now", text.getText().toString());
        reza.close();
    }

    /** With no favourite stickers, the sticker panel opens on the first pack, marks that pack's tab and lists all its stickers. */
    @Test
    public void theStickerPanelWithoutFavouritesMarksTheFirstPack() throws Exception {
        loggedIn("09120000028", "Sara");
        MainFirst main = mainWithSocket();
        tapRow(main, "اتاق گفتگو");
        chat room = (chat) follow(main);
        android.view.View open = room.findViewById(R.id.btnSelectsym);
        // the first opening fetches the packs; closing and opening again shows them
        open.performClick();
        waitFor("the packs", () -> DataBase.RunQueryWithResult(Sync.RUNIDUSER, "select * from TSticker").getCount() > 1);
        open.performClick();
        open.performClick();
        idle(100);
        in.prirero.messenger.ui.chat.RecycleViewSticker tabs = (in.prirero.messenger.ui.chat.RecycleViewSticker)
                ((androidx.recyclerview.widget.RecyclerView) room.findViewById(R.id.rvAnimals)).getAdapter();
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) room.findViewById(R.id.viewPager2)).getCurrentItem());
        assertTrue(tabs.getItem(1).Active);
        assertTrue(!tabs.getItem(0).Active);
        // that pack's page lists all nine of its stickers
        androidx.viewpager.widget.ViewPager pager = room.findViewById(R.id.viewPager2);
        androidx.fragment.app.Fragment firstPack = (androidx.fragment.app.Fragment) pager.getAdapter().instantiateItem(pager, 1);
        assertEquals(9, ((android.widget.GridView) firstPack.getView().findViewById(R.id.myGrid2)).getAdapter().getCount());
    }

    // region games

    /** Opens the game row of this title from the main screen and makes a private game of it, of which I am the admin. */
    private Connect privateGame(String row) {
        MainFirst main = phoneWithSocket();
        tapRow(main, row);
        Connect c = (Connect) follow(main);
        pick("بازی لوکس تا 5000 سکه");
        waitFor("the session", () -> !"0".equals(c.Seation));
        return c;
    }

    /** Invites this friend of mine to the game from those I follow (the first tap fetches them). */
    private void invite(Connect c, StandInServer.Account me, StandInServer.Account friend) {
        c.findViewById(R.id.friendaddgame).performClick();
        waitFor("the friends", () -> DataBase.RunQueryWithResult(me.uid, "select * from TFriend where type='1'").getCount() == 1);
        c.findViewById(R.id.friendaddgame).performClick();
        pick(friend.name);
        button(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the invitation", () -> HandlersRooms.invitations(server, friend).size() == 1);
    }

    /** A private game from the home row, a stake, a friend invited who joins from his device, the match and moves both ways. */
    @Test
    public void aPrivateGameWithAStakeIsPlayedWithAnInvitedFriend() throws Exception {
        StandInServer.Account me = loggedIn("09120000031", "Sara");
        StandInServer.Account reza = server.registerAccount("09120000032", "Reza");
        HandlersPeople.follow(server, me, reza);
        // the kinds of game: a private one, of which I am the admin
        Connect c = privateGame("بازی آنلاین");
        String id = c.Seation;
        // the stake
        ((EditText) c.findViewById(R.id.CountCoinGame)).setText("500");
        c.findViewById(R.id.AcceptCoinGame).performClick();
        waitFor("the stake", () -> "500 سکه".contentEquals(((android.widget.TextView) c.findViewById(R.id.countCoin)).getText()));
        assertEquals(500, HandlersRooms.session(server, id).coin);
        // invite Reza from those I follow
        invite(c, me, reza);
        HandlersRooms.Invitation inv = HandlersRooms.invitations(server, reza).get(0);
        assertEquals(me.uid, inv.from);
        assertEquals(id + "#@!1-2", inv.fields[1]);
        // Reza's device opens it on the game socket and accepts: the match starts on both
        String[] link = inv.fields[1].split("#@!");
        Peer r = gamePeer(reza);
        r.say("LoadDataGame~" + link[1].replace("-", "~"));
        r.say("GetInfoConnect~" + link[0]);
        waitFor("Reza asked", () -> r.heard("MessageShowReq~"));
        r.say("Connect~" + link[1].replace("-", "~") + "~" + link[0] + "~0~0");
        waitFor("the match", c::isFinishing);
        waitFor("the match on Reza's side", () -> r.heard("SuccessMatch~" + id));
        Game g = (Game) follow(c);
        waitFor("the board", () -> org.robolectric.Shadows.shadowOf(board(g)).getLastLoadedUrl() != null);
        assertEquals(HandlersRooms.boardUrl(server, id) + "&u=" + me.uid, org.robolectric.Shadows.shadowOf(board(g)).getLastLoadedUrl());
        // moves pass between the two boards
        boardSends(g, "Move~e2e4");
        waitFor("Reza gets the move", () -> r.heard("Move~e2e4"));
        r.say("Move~e7e5");
        waitFor("my board gets his", () -> boardGot(g).contains("Move~e7e5"));
        r.close();
    }

    /** Another account watches a running match from a GameView link: the board and the players' moves reach it. */
    @Test
    public void anotherAccountWatchesTheMatch() throws Exception {
        loggedIn("09120000033", "Sara");
        Peer reza = gamePeer(server.registerAccount("09120000034", "Reza"));
        Peer ali = gamePeer(server.registerAccount("09120000035", "Ali"));
        reza.say("Connect~1~2~0~0~0");
        String id = session(reza);
        ali.say("Connect~1~2~0~0~0");
        waitFor("their match", () -> ali.heard("SuccessMatch~" + id));
        MainFirst main = start(MainFirst.class, null);
        tapRow(main, "تماشای بازی");
        Game g = (Game) follow(main);
        waitFor("the board", () -> org.robolectric.Shadows.shadowOf(board(g)).getLastLoadedUrl() != null);
        assertEquals(HandlersRooms.boardUrl(server, id) + "&v=1", org.robolectric.Shadows.shadowOf(board(g)).getLastLoadedUrl());
        reza.say("Move~e2e4");
        waitFor("the move on my board", () -> boardGot(g).contains("Move~e2e4"));
        assertTrue(ali.heard("Move~e2e4"));
        reza.close();
        ali.close();
    }

    /** The owner of a private three-player game from its home row kicks the friend who joined from his device. */
    @Test
    public void theOwnerKicksAJoinedFriendFromTheLobby() throws Exception {
        StandInServer.Account me = loggedIn("09120000036", "Sara");
        StandInServer.Account reza = server.registerAccount("09120000037", "Reza");
        HandlersPeople.follow(server, me, reza);
        Connect c = privateGame("بازی آنلاین سه نفره");
        String id = c.Seation;
        invite(c, me, reza);
        Peer r = gamePeer(reza);
        r.say("Connect~1~3~" + id + "~0~0");
        // the lobby lists him: tapping his row asks, and the answer kicks him
        android.widget.ListView list = c.findViewById(R.id.listUSERGame);
        waitFor("Reza listed", () -> rowOf(list, reza.uid + "!") >= 0);
        int row = rowOf(list, reza.uid + "!");
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        button(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("Reza kicked", () -> r.heard("KICK~" + id));
        waitFor("the lobby without him", () -> rowOf(list, reza.uid + "!") < 0 && rowOf(list, me.uid + "!") >= 0);
        r.close();
    }

    // endregion
}
