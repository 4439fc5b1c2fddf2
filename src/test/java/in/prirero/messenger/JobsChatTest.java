package in.prirero.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import in.prirero.messenger.ui.home.HomeFragment;
import in.prirero.messenger.ui.home.TAG;
import server.HandlersChat;
import server.HandlersPeople;
import server.StandInServer.Account;

/** Conversations, chatting, a chat's media. */
@RunWith(RobolectricTestRunner.class)
public class JobsChatTest extends AppHarness {

    // region helpers

    /** The Messenger tab, as the user picks it. */
    HomeFragment messenger(MainFirst main) {
        main.tabs.getTabAt(1).select();
        idle(200);
        waitFor("the Messenger tab", () -> HomeFragment.AC != null && HomeFragment.AC.Active);
        return HomeFragment.AC;
    }

    static List<String> names(HomeFragment h) {
        List<String> l = new ArrayList<>();
        for (ListAD.ListMain m : h.LiMain) l.add(m.Name);
        return l;
    }

    static int row(HomeFragment h, String name) {
        for (int i = 0; i < h.LiMain.size(); i++) if (h.LiMain.get(i).Name.equals(name)) return i;
        throw new AssertionError(name + " not listed: " + names(h));
    }

    /** Long-presses a conversation and picks the menu entry with this text (row 0 of the menu is the conversation). */
    static void menu(HomeFragment h, String name, String entry) {
        h.MessageClick(row(h, name));
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        ListView lv = d.findViewById(R.id.selectMessage);
        for (int i = 1; i < lv.getAdapter().getCount(); i++) {
            ListAD.SelectItem it = (ListAD.SelectItem) lv.getAdapter().getItem(i);
            if (entry.equals(it.Name)) {
                lv.performItemClick(null, i, i);
                idle(100);
                return;
            }
        }
        throw new AssertionError("no menu entry " + entry);
    }

    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
    }

    /** Taps a filter chip (positions: all, users, unread, bots, groups, channels). */
    static void chip(HomeFragment h, int position) {
        RecyclerView rv = h.getView().findViewById(R.id.rvTAG);
        TAG adapter = (TAG) rv.getAdapter();
        RecyclerView.ViewHolder vh = adapter.createViewHolder(rv, adapter.getItemViewType(position));
        adapter.bindViewHolder((TAG.ViewHolder) vh, position);
        vh.itemView.findViewById(R.id.tagShow).performClick();
        idle(100);
    }

    // endregion

    // region the conversation list

    @Test
    public void theConversationListFillsFiltersAndEachActionReachesTheServer() {
        Account sara = loggedIn("09120000001", "Sara");
        Account omid = server.registerAccount("09120000002", "Omid");
        Account reza = server.registerAccount("09120000003", "Reza");
        String withOmid = HandlersChat.direct(server, sara, omid);
        String withReza = HandlersChat.direct(server, sara, reza);
        String team = HandlersChat.group(server, "2", "Team", reza, sara);
        HandlersChat.send(server, omid, withOmid, "salam Sara", "0", "0");
        HandlersChat.send(server, reza, team, "hello team", "0", "0");
        HandlersChat.send(server, sara, withReza, "hi Reza", "0", "0");

        MainFirst main = phoneWithSocket();
        HomeFragment h = messenger(main);
        waitFor("three conversations", () -> h.LiMain.size() == 3);
        assertEquals("newest first", "Reza", h.LiMain.get(0).Name);
        assertEquals(1, h.LiMain.get(row(h, "Omid")).NoRead);
        assertEquals("salam Sara", h.LiMain.get(row(h, "Omid")).Comand);

        // filter chips: groups, unread, all
        chip(h, 4);
        assertEquals(List.of("Team"), names(h));
        chip(h, 2);
        assertEquals(2, h.LiMain.size());
        assertFalse(names(h).contains("Reza"));
        chip(h, 0);
        assertEquals(3, h.LiMain.size());

        // search by name
        search(main, "Omi");
        assertEquals(List.of("Omid"), names(h));
        search(main, "");
        assertEquals(3, h.LiMain.size());

        // pin moves a conversation to the top; unpin puts it back
        menu(h, "Omid", "پین اول لیست");
        assertEquals("Omid", h.LiMain.get(0).Name);
        assertTrue(h.LiMain.get(0).Pin);
        waitFor("the pin on the server", () -> "1".equals(HandlersChat.view(server, sara.uid, withOmid).pin));
        menu(h, "Omid", "حذف پین");
        assertEquals("Reza", h.LiMain.get(0).Name);
        waitFor("the unpin on the server", () -> "0".equals(HandlersChat.view(server, sara.uid, withOmid).pin));

        // unfollow from the list reaches the server, though the list sends the chat's MD5 first
        HandlersPeople.follow(server, sara, omid);
        menu(h, "Omid", "unfollow");
        confirm();
        waitFor("Omid unfollowed", () -> !HandlersPeople.follows(server, sara, omid));

        // deleting all of a user's messages clears them here and on the server, and takes the chat out of the list
        menu(h, "Omid", "حذف تمام پیام ها");
        confirm();
        waitFor("Omid's chat gone", () -> !names(h).contains("Omid"));
        assertTrue(HandlersChat.view(server, sara.uid, withOmid).clearedUpTo > 0);
        assertFalse(HandlersChat.view(server, sara.uid, withOmid).listed);

        // leaving a group
        menu(h, "Team", "خروج از گروه");
        confirm();
        waitFor("the group gone", () -> !names(h).contains("Team"));
        assertFalse(HandlersChat.conv(server, team).members.contains(sara.uid));

        // blocking: the chat goes and the user's messages no longer come
        menu(h, "Reza", "بلاک کامل صندوق");
        confirm();
        waitFor("Reza's chat gone", () -> h.LiMain.isEmpty());
        assertTrue(HandlersChat.view(server, sara.uid, withReza).blocked);
        HandlersChat.send(server, reza, withReza, "are you there?", "0", "0");
        assertEquals(0, HandlersChat.view(server, sara.uid, withReza).unread);

        // a new message from Omid brings his chat back, without the cleared messages
        HandlersChat.send(server, omid, withOmid, "again", "0", "0");
        waitFor("Omid back", () -> names(h).contains("Omid"));
        assertEquals("again", h.LiMain.get(0).Comand);
    }


    @Test
    public void theListRefusesASixthPinAndAForwardToAChannel() {
        Account sara = loggedIn("09120000001", "Sara");
        List<String> chats = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            Account o = server.registerAccount("0912000001" + i, "User" + i);
            chats.add(HandlersChat.direct(server, sara, o));
            HandlersChat.send(server, o, chats.get(i), "hi " + i, "0", "0");
        }
        Account boss = server.registerAccount("09120000020", "Boss");
        HandlersChat.send(server, boss, HandlersChat.group(server, "3", "News", boss, sara), "today", "0", "0");

        MainFirst main = phoneWithSocket();
        HomeFragment h = messenger(main);
        waitFor("seven chats", () -> h.LiMain.size() == 7);
        for (int i = 0; i < 5; i++) menu(h, "User" + i, "پین اول لیست");
        waitFor("five pins on the server", () -> "1".equals(HandlersChat.view(server, sara.uid, chats.get(4)).pin));

        // a sixth pin is refused here and never reaches the server
        menu(h, "User5", "پین اول لیست");
        assertFalse(h.LiMain.get(row(h, "User5")).Pin);
        menu(h, "User0", "حذف پین");
        waitFor("the unpin on the server", () -> "0".equals(HandlersChat.view(server, sara.uid, chats.get(0)).pin));
        assertEquals("0", HandlersChat.view(server, sara.uid, chats.get(5)).pin);

        // nothing can be forwarded to a channel
        Sync.Forward = true;
        Sync.MessageForward = "$$hello";
        h.Lv.performItemClick(null, row(h, "News"), 0);
        assertNull(org.robolectric.Shadows.shadowOf(main).getNextStartedActivity());
        assertTrue(Sync.Forward);
        Sync.Forward = false;
        Sync.MessageForward = "";
    }

    @Test
    public void aChatPinnedDuringASearchStaysListedAfterIt() {
        Account sara = loggedIn("09120000001", "Sara");
        Account omid = server.registerAccount("09120000002", "Omid");
        Account reza = server.registerAccount("09120000003", "Reza");
        HandlersChat.send(server, omid, HandlersChat.direct(server, sara, omid), "salam Sara", "0", "0");
        HandlersChat.send(server, reza, HandlersChat.direct(server, sara, reza), "hi", "0", "0");

        MainFirst main = phoneWithSocket();
        HomeFragment h = messenger(main);
        waitFor("two conversations", () -> h.LiMain.size() == 2);
        search(main, "Omi");
        menu(h, "Omid", "پین اول لیست");
        assertEquals(List.of("Omid"), names(h));
        search(main, "");
        assertEquals(List.of("Omid", "Reza"), names(h));
    }
    // endregion

    // region chatting

    /** The rows of the open chat, as the adapter shows them. */
    static List<ListAD.ListMessage> rows(Message chat) {
        List<ListAD.ListMessage> l = new ArrayList<>();
        for (int i = 0; i < chat.Ar.getCount(); i++) l.add(chat.Ar.getItem(i));
        return l;
    }

    /** From the start, taps Omid's chat, the only one on the messenger tab, and returns the chat screen. */
    private Message openOmidsChat() {
        MainFirst main = phoneWithSocket();
        HomeFragment h = messenger(main);
        waitFor("Omid's chat", () -> h.LiMain.size() == 1);
        h.Lv.performItemClick(null, 0, 0);
        return (Message) follow(main);
    }

    static ListAD.ListMessage last(Message chat) {
        List<ListAD.ListMessage> l = rows(chat);
        return l.get(l.size() - 1);
    }

    @Test
    public void twoAccountsTalkThroughTheServer() {
        Account sara = loggedIn("09120000001", "Sara");
        Account omid = server.registerAccount("09120000002", "Omid");
        String chat = HandlersChat.direct(server, sara, omid);
        HandlersChat.Msg first = HandlersChat.send(server, omid, chat, "salam Sara", "0", "0");

        MainFirst main = phoneWithSocket();
        HomeFragment h = messenger(main);
        waitFor("Omid's chat with one unread", () -> h.LiMain.size() == 1 && h.LiMain.get(0).NoRead == 1);

        // opening it shows the message and reports it seen
        h.Lv.performItemClick(null, 0, 0);
        Message m = (Message) follow(main);
        assertEquals("Omid", m.NameUser);
        waitFor("the chat's rows", () -> rows(m).size() > 0);
        assertEquals("salam Sara", last(m).Message);
        waitFor("seen on the server", () -> first.read && HandlersChat.view(server, sara.uid, chat).unread == 0);

        // Sara answers as a reply: Omid's side of the server holds it, Sara's chat shows the stored row
        m.SetReplay(last(m));
        m.txtMessage.setText("salam Omid");
        m.btnSend.performClick();
        HandlersChat.Conv c = HandlersChat.conv(server, chat);
        waitFor("the text on the server", () -> c.messages.size() == 2);
        assertEquals("salam Omid", c.messages.get(1).body);
        assertEquals(String.valueOf(first.id), c.messages.get(1).reply);
        waitFor("the stored copy", () -> last(m).ID == c.messages.get(1).id);
        assertEquals("ME", last(m).ME);
        assertEquals(first.id, last(m).ReplayID);
        assertEquals(0, last(m).Read);
        HandlersChat.read(server, omid, chat);
        waitFor("read by Omid", () -> last(m).Read == 1);

        // Omid writes while the chat is open: it shows at once, and is read at once
        HandlersChat.Msg second = HandlersChat.send(server, omid, chat, "chetori?", "0", "0");
        waitFor("Omid's text", () -> last(m).ID == second.id);
        waitFor("read at once", () -> second.read);

        // a sticker from the first pack, which lists all nine of its stickers
        m.btnSticker.performClick();
        waitFor("the sticker packs", () -> m.stickerSets.getChildCount() == 3);
        m.stickerSets.getChildAt(1).performClick();
        assertEquals(9, m.gridSticker.getAdapter().getCount());
        m.gridSticker.performItemClick(null, 0, 0);
        waitFor("the sticker", () -> last(m).Type == 3);
        assertEquals("[src=@1-1-png-9-.stick@]", c.messages.get(c.messages.size() - 1).body);

        // a GIF from Sara's GIFs
        m.btnGif.performClick();
        waitFor("the GIFs", () -> m.gifAdapter != null && m.gifAdapter.getItemCount() == 2);
        RecyclerView.ViewHolder gif = m.gifAdapter.createViewHolder(m.recyclerGif, 0);
        m.gifAdapter.bindViewHolder((fetchPhoto_Adapter.ViewHolder) gif, 0);
        gif.itemView.findViewById(R.id.UserProfile_photoThumb).performClick();
        waitFor("the GIF", () -> c.messages.get(c.messages.size() - 1).body.contains("/Sticker/gif/"));
        waitFor("the GIF shown", () -> last(m).Type == 1 && last(m).PathMulti.endsWith(".gif"));

        // the GIF store's first page; a GIF tapped there joins Sara's GIFs
        m.findViewById(R.id.btnGifStore).performClick();
        GifStore store = (GifStore) follow(m);
        waitFor("the store's GIFs", () -> store.adapter != null && store.adapter.getItemCount() == 6);
        RecyclerView.ViewHolder offer = store.adapter.createViewHolder(store.recyclerGif, 0);
        store.adapter.bindViewHolder((fetchPhotoStore_Adapter.ViewHolder) offer, 0);
        offer.itemView.findViewById(R.id.UserProfile_photoThumb).performClick();
        waitFor("the new GIF among Sara's", () -> m.gifAdapter.getItemCount() == 3);

        // Omid reacts to Sara's text
        HandlersChat.send(server, omid, chat, "[src=@LIKE@" + c.messages.get(1).id + "@❤]", "0", "0");
        waitFor("the reaction", () -> rows(m).get(1).Reation.equals("@LIKE@❤-" + omid.uid + "@"));

        // a conversation not open counts its unread messages in the list
        m.finish();
        Account reza = server.registerAccount("09120000003", "Reza");
        String other = HandlersChat.direct(server, sara, reza);
        HandlersChat.send(server, reza, other, "one", "0", "0");
        HandlersChat.send(server, reza, other, "two", "0", "0");
        waitFor("Reza's chat with two unread", () -> h.LiMain.size() == 2 && h.LiMain.get(0).NoRead == 2);
        assertEquals("two", h.LiMain.get(0).Comand);
    }


    @Test
    public void aChatShowsAMessageSentWhileOfflineBeforeOnePushedSince() {
        Account me = loggedIn("09120000001", "Sara");
        Account kian = server.registerAccount("09120000002", "Kian");
        String chat = HandlersChat.direct(server, me, kian);
        HandlersChat.send(server, kian, chat, "while you were away", "0", "0");

        MainFirst main = phoneWithSocket();
        HomeFragment h = messenger(main);
        waitFor("Kian's chat with one unread", () -> h.LiMain.size() == 1 && h.LiMain.get(0).NoRead == 1);
        HandlersChat.send(server, kian, chat, "and now", "0", "0");
        waitFor("the pushed message stored", () -> DataBase.queryUser(Sync.RUNIDUSER, "select * from TMessages", null).getCount() == 1);
        waitFor("two unread", () -> h.LiMain.get(0).NoRead == 2);

        h.Lv.performItemClick(null, 0, 0);
        Message m = (Message) follow(main);
        waitFor("both of Kian's messages", () -> rows(m).size() == 2);
        assertEquals("while you were away", rows(m).get(0).Message);
        assertEquals("and now", rows(m).get(1).Message);
    }

    @Test
    public void aViewOncePictureOpensOnceAndIsThenMarkedViewed() {
        Account sara = loggedIn("09120000001", "Sara");
        Account omid = server.registerAccount("09120000002", "Omid");
        String chat = HandlersChat.direct(server, sara, omid);
        HandlersChat.Msg once = HandlersChat.send(server, omid, chat,
                "[ONEONCE][src=@" + server.httpUrl() + "/Sticker/s/b.jpg@@400-300-1000@]", "0", "0");

        Message m = openOmidsChat();
        assertEquals(1, last(m).SECURE);

        View row = m.Ar.getView(0, null, m.Lv);
        row.findViewById(R.id.imageText).performClick();
        SecureShow show = (SecureShow) follow(m);
        assertEquals(once.id, show.ID);
        // a second tap does not open it again
        row.findViewById(R.id.imageText).performClick();
        assertNull(org.robolectric.Shadows.shadowOf(m).getNextStartedActivity());

        started.get(started.size() - 1).pause().stop().destroy();
        started.remove(started.size() - 1);
        m.LoadFirst();
        assertEquals("marked viewed", -1, last(m).SECURE);
    }

    @Test
    public void aVideoShownInAPictureRowsRecycledViewDoesNotOpenThePicture() {
        Account sara = loggedIn("09120000001", "Sara");
        Account omid = server.registerAccount("09120000002", "Omid");
        String chat = HandlersChat.direct(server, sara, omid);
        HandlersChat.send(server, omid, chat, "[src=@" + server.httpUrl() + "/Image/p.jpg@@400-300-1000@]", "0", "0");
        HandlersChat.send(server, omid, chat, "[src=@" + server.httpUrl() + "/Files/v.mp4@@400-300-1000@]", "0", "0");

        Message m = openOmidsChat();
        waitFor("both rows", () -> rows(m).size() == 2);
        View row = m.Ar.getView(1, m.Ar.getView(0, null, m.Lv), m.Lv);
        row.findViewById(R.id.imageText).performClick();
        assertNull(org.robolectric.Shadows.shadowOf(m).getNextStartedActivity());
    }

    @Test
    public void aMessageIsForwardedToAnotherChat() {
        Account sara = loggedIn("09120000001", "Sara");
        Account omid = server.registerAccount("09120000002", "Omid");
        Account reza = server.registerAccount("09120000003", "Reza");
        String withOmid = HandlersChat.direct(server, sara, omid);
        String withReza = HandlersChat.direct(server, sara, reza);
        HandlersChat.send(server, sara, withReza, "hi Reza", "0", "0");
        HandlersChat.send(server, omid, withOmid, "news for Reza", "0", "0");

        MainFirst main = phoneWithSocket();
        HomeFragment h = messenger(main);
        waitFor("two chats", () -> h.LiMain.size() == 2);
        h.Lv.performItemClick(null, row(h, "Omid"), 0);
        Message m = (Message) follow(main);
        waitFor("the chat's rows", () -> rows(m).size() > 0);
        m.LongClickItem(last(m));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        assertTrue(Sync.Forward);

        // the main screen opens to pick the chat; Reza's is picked and confirmed
        MainFirst pick = (MainFirst) follow(m);
        HomeFragment h2 = messenger(pick);
        waitFor("the chats to pick from", () -> h2.LiMain.size() == 2);
        h2.Lv.performItemClick(null, row(h2, "Reza"), 0);
        confirm();
        Message toReza = (Message) follow(pick);
        assertEquals("Reza", toReza.NameUser);
        HandlersChat.Conv c = HandlersChat.conv(server, withReza);
        waitFor("the forward on the server", () -> c.messages.size() == 2);
        assertEquals("news for Reza", c.messages.get(1).body);
        assertEquals(omid.uid, c.messages.get(1).forward);
        waitFor("the forward shown", () -> last(toReza).Forward.equals(omid.uid));
        assertFalse(Sync.Forward);
    }
    // endregion

    // region a chat's media

    @Test
    public void aPictureUploadsAndTheMediaTabsListTheChatsMedia() throws Exception {
        Account sara = loggedIn("09120000001", "Sara");
        Account omid = server.registerAccount("09120000002", "Omid");
        String chat = HandlersChat.direct(server, sara, omid);
        String url = server.httpUrl() + "/Files/";
        HandlersChat.send(server, omid, chat, "[src=@" + url + "a.jpg@@400-300-1000@]", "0", "0");
        HandlersChat.send(server, omid, chat, "[src=@" + url + "v.3gp@@0-0-1000@]", "0", "0");
        HandlersChat.send(server, omid, chat, "[src=@" + url + "s.mp3@@0-0-1000@]!!song!!s.mp3", "0", "0");

        Message m = openOmidsChat();
        waitFor("Omid's media", () -> rows(m).size() == 3);

        // a picture sent from the chat goes up through Upload.ashx and comes back as a picture row
        java.io.File pic = new java.io.File(app.getFilesDir(), "me.jpg");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(pic)) {
            int[] px = new int[200 * 150];
            java.util.Random r = new java.util.Random(1);
            for (int i = 0; i < px.length; i++) px[i] = 0xff000000 | r.nextInt(0xffffff);
            android.graphics.Bitmap.createBitmap(px, 200, 150, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        assertTrue("big enough to be sent", pic.length() >= 1800);
        m.Upload(pic.getAbsolutePath(), "");
        waitFor("the uploaded picture", () -> last(m).ID > 3 && last(m).Type == 1);
        assertTrue(last(m).PathMulti.startsWith(url));
        assertEquals(chat, server.uploads().get(server.uploads().size() - 1).params.get("MD5"));

        // the media tabs: pictures, music, voice
        org.robolectric.Shadows.shadowOf(m).clickMenuItem(Message.MENU_MEDIA);
        MessageDATA data = (MessageDATA) follow(m);
        idle(300);
        FRAGShowMessageDATA[] pages = new FRAGShowMessageDATA[3];
        for (androidx.fragment.app.Fragment f : data.getSupportFragmentManager().getFragments())
            if (f instanceof FRAGShowMessageDATA) pages[((FRAGShowMessageDATA) f).position] = (FRAGShowMessageDATA) f;
        assertEquals(2, pages[0].mediaGrid.getAdapter().getCount());
        assertEquals(1, pages[1].LV.getAdapter().getCount());
        assertEquals(1, pages[2].LV.getAdapter().getCount());

        // the newest picture opens in the gallery; a swipe goes to the other
        pages[0].mediaGrid.performItemClick(null, 0, 0);
        GallerySHOW g = (GallerySHOW) follow(data);
        TextView count = g.findViewById(R.id.countgallery);
        assertEquals("2 / 2", count.getText().toString());
        ((androidx.viewpager.widget.ViewPager) g.findViewById(R.id.viewPager)).setCurrentItem(0, true);
        idle(300);
        assertEquals("1 / 2", count.getText().toString());

        // a picture picked to be seen once reaches Omid's side with the view-once mark first
        m.SelectFiles(pic.getAbsolutePath());
        ListView choice = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        choice.performItemClick(null, 1, 1);
        HandlersChat.Conv c = HandlersChat.conv(server, chat);
        waitFor("the view-once picture", () -> c.messages.size() == 5);
        assertTrue(c.messages.get(4).body, c.messages.get(4).body.startsWith("[ONEONCE][src=@"));
    }

    @Test
    public void aPictureTappedInAChatOpensZoomableAndAPinchZoomsIt() {
        Account sara = loggedIn("09120000001", "Sara");
        Account omid = server.registerAccount("09120000002", "Omid");
        String chat = HandlersChat.direct(server, sara, omid);
        HandlersChat.send(server, omid, chat, "[src=@" + server.httpUrl() + "/Image/p.jpg@@400-300-1000@]", "0", "0");

        Message m = openOmidsChat();
        waitFor("the picture", () -> rows(m).size() == 1);
        m.Ar.getView(0, null, m.Lv).findViewById(R.id.imageText).performClick();
        GallerySHOW g = (GallerySHOW) follow(m);
        ZoomableImageView z = g.findViewById(R.id.WebLarge);
        waitFor("the picture in the gallery", () -> z.getDrawable() != null && z.getWidth() > 0);
        float fit = scale(z);

        // two fingers 200 px apart move to 300 px apart
        z.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 200));
        z.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200, 300, 200));
        z.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 75, 200, 325, 200));
        z.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 200, 350, 200));
        z.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 200, 350, 200));
        z.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 50, 200));
        assertEquals(fit * 300 / 250, scale(z), fit * 0.01);
    }

    static float scale(android.widget.ImageView v) {
        float[] m = new float[9];
        v.getImageMatrix().getValues(m);
        return m[android.graphics.Matrix.MSCALE_X];
    }

    /** A touch event with one finger per x,y pair. */
    static MotionEvent touch(int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            pp[i] = new MotionEvent.PointerProperties();
            pp[i].id = i;
            pp[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            pc[i] = new MotionEvent.PointerCoords();
            pc[i].x = xy[2 * i];
            pc[i].y = xy[2 * i + 1];
            pc[i].pressure = 1;
            pc[i].size = 1;
        }
        long t = android.os.SystemClock.uptimeMillis();
        return MotionEvent.obtain(t, t, action, n, pp, pc, 0, 0, 1, 1, 0, 0, android.view.InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    // endregion
}
