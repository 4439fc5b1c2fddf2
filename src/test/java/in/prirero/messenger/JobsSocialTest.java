package in.prirero.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import in.prirero.messenger.ui.main.HomeList;
import in.prirero.messenger.ui.social.Invate;
import in.prirero.messenger.ui.social.MainQ;
import in.prirero.messenger.ui.social.Report;
import in.prirero.messenger.ui.socialResult.MainQR;
import in.prirero.messenger.ui.socialSend.socialsend;
import in.prirero.messenger.ui.story.Story;
import in.prirero.messenger.ui.story.StoryView;
import server.HandlersMedia;
import server.HandlersStory;
import server.HandlersPeople;
import server.HandlersSocial;
import server.StandInServer;

/** The social feed, posts, comments, reports and stories. */
@RunWith(RobolectricTestRunner.class)
public class JobsSocialTest extends AppHarness {

    /** Opens the Social tab from the main screen and waits until the feed shows n posts. */
    private MainQ openSocial(MainFirst main, int n) {
        main.tabs.getTabAt(6).select();
        idle(300);
        if (n == 0) waitFor("the empty feed", () -> "لیست خالی است".equals(ShadowToast.getTextOfLatestToast()));
        else waitFor("the feed", () -> MainQ.AC != null && MainQ.AC.Li.size() == n);
        return MainQ.AC;
    }

    private static String ids(MainQ q) {
        StringBuilder sb = new StringBuilder();
        for (ListAD.SocialData d : q.Li) sb.append(d.IDPost).append(",");
        return sb.toString();
    }

    @Test
    public void feedByTagWithStoryBarAndSearch() {
        StandInServer.Account reza = server.registerAccount("09120000002", "Reza");
        HandlersSocial.Post sport = HandlersSocial.addPost(server, reza, "بازی دیشب عالی بود", "Sport", false);
        HandlersSocial.Post edu = HandlersSocial.addPost(server, reza, "درس امروز درباره جبر", "Edu", false);
        loggedIn("09120000001", "Sara");
        MainFirst main = start(MainFirst.class, null);

        MainQ q = openSocial(main, 2);
        assertEquals(edu.id + "," + sport.id + ",", ids(q));
        // the tags and the story bar came with it
        waitFor("tags", () -> q.recyclerView.getAdapter() != null && q.recyclerView.getAdapter().getItemCount() == 4);

        tapTag(q.recyclerView, "ورزشی");
        waitFor("the Sport tag", () -> q.Li.size() == 1);
        assertEquals(sport.id, q.Li.get(0).IDPost);
        tapTag(q.recyclerView, "همه");
        waitFor("all posts again", () -> q.Li.size() == 2);

        search(main, "جبر");
        waitFor("the search", () -> q.Li.size() == 1 && q.Li.get(0).IDPost.equals(edu.id));
        search(main, "");
        waitFor("all posts after the search", () -> q.Li.size() == 2);
    }

    /** Taps the tag with this title in a tag bar (the feed's or the new post's), scrolled to it as on a screen. */
    private static void tapTag(androidx.recyclerview.widget.RecyclerView bar, String title) {
        for (int p = 0; p < bar.getAdapter().getItemCount(); p++) {
            bar.scrollToPosition(p);
            bar.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                    android.view.View.MeasureSpec.makeMeasureSpec(200, android.view.View.MeasureSpec.EXACTLY));
            bar.layout(0, 0, 1080, 200);
            TextView t = bar.findViewHolderForAdapterPosition(p).itemView.findViewById(R.id.tagShow);
            if (title.contentEquals(t.getText())) {
                t.performClick();
                idle(100);
                return;
            }
        }
        throw new AssertionError("no tag " + title);
    }

    /** The feed's row at this place, laid out as on a screen. */
    private static android.view.View postRow(MainQ q, int position) {
        q.Lv.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
        q.Lv.layout(0, 0, 1080, 1920);
        return q.Lv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the menu button of the feed's first post and picks the item with this ID. */
    private static void pickMenu(MainQ q, int id) {
        postRow(q, 0).findViewById(R.id.Menu).performClick();
        idle(100);
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("the post menu", d);
        ListView lv = d.findViewById(R.id.selectMessage);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (((ListAD.SelectItem) lv.getAdapter().getItem(i)).ID == id) {
                lv.performItemClick(null, i, i);
                idle(100);
                return;
            }
        }
        throw new AssertionError("no menu item " + id);
    }

    private static void find(android.view.View v, int id, List<android.view.View> out) {
        if (v.getId() == id) out.add(v);
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) find(((android.view.ViewGroup) v).getChildAt(i), id, out);
    }

    private static Object call(Object target, String name) {
        try {
            Method m = target.getClass().getDeclaredMethod(name);
            m.setAccessible(true);
            return m.invoke(target);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void removingMyPostAsksFirstThenTheServerDropsIt() {
        StandInServer.Account sara = loggedIn("09120000001", "Sara");
        HandlersSocial.Post mine = HandlersSocial.addPost(server, sara, "پست من برای حذف شدن", "Edu", false);
        MainFirst main = start(MainFirst.class, null);
        MainQ q = openSocial(main, 1);

        pickMenu(q, 7);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the answer", () -> "پست حذف شد".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!HandlersSocial.state(server).posts.containsKey(mine.id));
    }

    @Test
    public void aPostSharedAsAStoryIsPublishedWithItsButton() {
        StandInServer.Account reza = server.registerAccount("09120000002", "Reza");
        HandlersSocial.Post his = HandlersSocial.addPost(server, reza, "این پست را در استوری ببینید", "Edu", false);
        loggedIn("09120000001", "Sara");
        MainFirst main = start(MainFirst.class, null);
        MainQ q = openSocial(main, 1);

        pickMenu(q, 200);
        Story st = (Story) follow(main);
        waitFor("the account check", () -> st.State == 1);
        List<android.view.View> buttons = new ArrayList<>();
        find(st.getWindow().getDecorView(), android.view.View.NO_ID, buttons);
        assertTrue(buttons.stream().anyMatch(b -> String.valueOf(b.getTag()).startsWith("ShowQR-0-" + his.id + "-")));
        st.findViewById(R.id.btnSendStory).performClick();
        waitFor("the story to be sent", () -> "استوری شما با موفقیت ارسال شد".equals(ShadowToast.getTextOfLatestToast()));
        String value = HandlersStory.state(server).stories.values().iterator().next().value;
        assertTrue(value, value.contains("ShowQR-0-" + his.id));
    }

    @Test
    public void writingAPostNeedsASubscriptionThenItAppearsInMyPosts() {
        loggedIn("09120000001", "Sara");
        MainFirst main = start(MainFirst.class, null);
        MainQ q = openSocial(main, 0);

        q.Send.performClick();
        socialsend send = (socialsend) follow(main);
        waitFor("the refusal", send::isFinishing);
        assertEquals("ابتدا اشتراک اکانت خود را تمدید کنید", ShadowToast.getTextOfLatestToast());
        assertEquals(HomeList.class.getName(), shadowOf(send).getNextStartedActivity().getComponent().getClassName());

        server.setSubscription("09120000001", true);
        q.Send.performClick();
        socialsend send2 = (socialsend) follow(main);
        RecyclerViewWait.items(send2.findViewById(R.id.rvTAG), 2);
        tapTag(send2.findViewById(R.id.rvTAG), "ورزشی");
        ((EditText) send2.findViewById(R.id.txtSend)).setText("یک پست تازه درباره ورزش");
        send2.findViewById(R.id.SendData).performClick();
        waitFor("the post to be sent", send2::isFinishing);
        HandlersSocial.Post p = HandlersSocial.state(server).posts.values().iterator().next();
        assertEquals("Sport", p.tag);
        assertEquals("يك پست تازه درباره ورزش", p.text);
        // back on the feed, my posts show it, and so do all posts
        started.get(0).pause().resume();
        waitFor("my post in the feed", () -> q.Li.size() == 1 && q.Li.get(0).IDPost.equals(p.id));
        tapTag(q.recyclerView, "همه");
        waitFor("my post among all posts", () -> q.Li.size() == 1 && q.Li.get(0).IDPost.equals(p.id));
    }

    /** Waits for a RecyclerView's adapter to hold n items. */
    static class RecyclerViewWait {
        static void items(androidx.recyclerview.widget.RecyclerView rv, int n) {
            waitFor("list of " + n, () -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == n);
        }
    }

    @Test
    public void aNewUsersPrivatePostIsStoredAndShownUnderTheTagItsChipNames() {
        loggedIn("09120000001", "Sara");
        server.setSubscription("09120000001", true);
        MainFirst main = start(MainFirst.class, null);
        MainQ q = openSocial(main, 0);
        q.Send.performClick();
        socialsend send = (socialsend) follow(main);
        RecyclerViewWait.items(send.findViewById(R.id.rvTAG), 2);
        idle(200);
        // the chip shows the tag's name and sends it with its command
        withText(send.findViewById(R.id.rvTAG), "ورزشی").performClick();
        ((CheckBox) send.findViewById(R.id.selPrivate)).setChecked(true);
        ((EditText) send.findViewById(R.id.txtSend)).setText("یک پست خصوصی درباره ورزش");
        // a font that the home page brought, once the app has put it on the device
        waitFor("a font on the device", () -> DataBase.RunQueryWithResultMain("select * from TFont2 where Downloaded='1'").getCount() > 0);
        send.findViewById(R.id.btnfont).performClick();
        android.widget.ListView fonts = ShadowDialog.getLatestDialog().findViewById(R.id.selectMessage);
        String font = ((ListAD.SelectItem) fonts.getAdapter().getItem(1)).Font;
        fonts.performItemClick(null, 1, 1);
        send.findViewById(R.id.SendData).performClick();
        waitFor("the post to be sent", send::isFinishing);
        HandlersSocial.Post p = HandlersSocial.state(server).posts.values().stream().filter(x -> x.tag.equals("Sport")).findFirst().get();
        assertTrue(p.priv);
        assertEquals(font, p.font);
        // the feed opened empty: its tag shows the post
        tapTag(q.recyclerView, "ورزشی");
        waitFor("the post under its tag", () -> q.Li.size() == 1 && q.Li.get(0).IDPost.equals(p.id));
    }

    @Test
    public void aPostTheServerRefusesCanBeSentAgainFromTheSameScreen() {
        loggedIn("09120000001", "Sara");
        server.setSubscription("09120000001", true);
        MainFirst main = start(MainFirst.class, null);
        MainQ q = openSocial(main, 0);
        q.Send.performClick();
        socialsend send = (socialsend) follow(main);
        RecyclerViewWait.items(send.findViewById(R.id.rvTAG), 2);
        tapTag(send.findViewById(R.id.rvTAG), "ورزشی");
        ((EditText) send.findViewById(R.id.txtSend)).setText("یک پست تازه درباره ورزش");
        // the subscription ends while the post is being written
        server.setSubscription("09120000001", false);
        send.findViewById(R.id.SendData).performClick();
        waitFor("the refusal", () -> "ابتدا اشتراک اکانت خود را تمدید کنید".equals(ShadowToast.getTextOfLatestToast()));
        android.view.View button = send.findViewById(R.id.SendData);
        assertTrue(!send.isFinishing() && button.getVisibility() == android.view.View.VISIBLE && button.isEnabled());
        assertTrue(send.findViewById(R.id.txtSend).isEnabled());
        // renewed, the same post goes out from the same screen
        server.setSubscription("09120000001", true);
        button.performClick();
        waitFor("the post to be sent", send::isFinishing);
        assertEquals("يك پست تازه درباره ورزش", HandlersSocial.state(server).posts.values().iterator().next().text);
    }

    @Test
    public void aPostRowFollowsItsWriterAndGivesItsAudiosTypeInItsAddress() throws Exception {
        StandInServer.Account reza = server.registerAccount("09120000002", "Reza");
        HandlersSocial.Post his = HandlersSocial.addPost(server, reza, "این آهنگ را گوش کنید", "Edu", false);
        // Reza's device uploads the post's song as socialsend does (Zeeb/Upload.ashx, Fun QPost)
        okhttp3.RequestBody song = new okhttp3.MultipartBody.Builder().setType(okhttp3.MultipartBody.FORM)
                .addFormDataPart("image", "song.wav", okhttp3.RequestBody.create(HandlersMedia.wav(8000, 1), okhttp3.MediaType.get("audio/wav"))).build();
        new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().post(song)
                .url(server.httpUrl() + "/Zeeb/Upload.ashx?x=" + server.newSecret(reza) + "~QPost~" + his.id + "~wav~song.wav").build()).execute().close();
        StandInServer.Account sara = loggedIn("09120000001", "Sara");
        MainFirst main = phoneWithSocket();
        MainQ q = openSocial(main, 1);
        assertTrue(q.Li.get(0).ImagePost, q.Li.get(0).ImagePost.endsWith(".wav"));

        postRow(q, 0).findViewById(R.id.FollowerBotton).performClick();
        waitFor("Reza followed on the server", () -> HandlersPeople.follows(server, sara, reza));
    }

    @Test
    public void reportOnAPostIsStoredWithItsReasons() {
        StandInServer.Account reza = server.registerAccount("09120000002", "Reza");
        HandlersSocial.Post his = HandlersSocial.addPost(server, reza, "پستی که گزارش میشود", "Edu", false);
        loggedIn("09120000001", "Sara");
        server.setSubscription("09120000001", true);
        MainFirst main = start(MainFirst.class, null);
        MainQ q = openSocial(main, 1);

        pickMenu(q, 9);
        Report r = (Report) follow(main);
        // an account with a subscription reports as a verified senior account
        waitFor("the senior mark", () -> ((TextView) r.findViewById(R.id.dataReport)).getText().toString().contains("تایید اکانت ارشدیت"));
        ((CheckBox) r.findViewById(R.id.checkBox1)).setChecked(true);
        r.findViewById(R.id.btnSend).performClick();
        waitFor("the tracking code", () -> HandlersSocial.state(server).reports.size() == 1
                && ((TextView) r.findViewById(R.id.CodePaygiri)).getText().toString().equals(HandlersSocial.state(server).reports.get(0).code));
        HandlersSocial.ReportItem item = HandlersSocial.state(server).reports.get(0);
        assertEquals("Social", item.type);
        assertEquals(his.id, item.id);
        assertEquals(item.code, ((TextView) r.findViewById(R.id.CodePaygiri)).getText().toString());
    }

    /** The story bar of the Social tab, laid out, once it holds n users. */
    private static androidx.recyclerview.widget.RecyclerView storyBar(MainQ q, int n) {
        androidx.recyclerview.widget.RecyclerView bar = q.getView().findViewById(R.id.rvStory);
        RecyclerViewWait.items(bar, n);
        bar.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(300, android.view.View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 1080, 300);
        return bar;
    }

    /** Taps the avatar of the bar's row at this place. */
    private static void tapStory(androidx.recyclerview.widget.RecyclerView bar, int position) {
        bar.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tagShowStory).performClick();
        idle(100);
    }

    /** Picks the row at this place of the list dialog shown last. */
    private static void pickRow(int position) {
        ListView lv = ShadowDialog.getLatestDialog().findViewById(R.id.selectMessage);
        lv.performItemClick(null, position, position);
        idle(100);
    }

    @Test
    public void aStoryFromTheBarWithAColourBackgroundAndAQuizIsPublishedAndARefusedAccountIsTold() {
        StandInServer.Account sara = loggedIn("09120000001", "Sara");
        MainFirst main = start(MainFirst.class, null);
        MainQ q = openSocial(main, 0);
        // with no story of mine the bar's first row is "your story": tapping it makes one
        tapStory(storyBar(q, 1), 0);
        Story st = (Story) follow(main);
        waitFor("the account check", () -> st.State == 1);

        // a colour background from three colours of the colour picker (COL)
        st.findViewById(R.id.btnAddObject).performClick();
        pickRow(3);
        Dialog palette = ShadowDialog.getLatestDialog();
        for (int b : new int[]{R.id.btnC1, R.id.btnC2, R.id.btnC3}) {
            palette.findViewById(b).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle(50);
        }
        palette.findViewById(R.id.UpDown).performClick();
        palette.findViewById(R.id.createpalete).performClick();
        // a quiz of two options whose answer is the second
        st.findViewById(R.id.btnAddObject).performClick();
        pickRow(2);
        List<android.view.View> quiz = new ArrayList<>();
        find(st.getWindow().getDecorView(), R.id.txtUpQuizestory, quiz);
        android.view.View card = (android.view.View) quiz.get(0).getParent();
        while (!"QUIZE".equals(card.getTag())) card = (android.view.View) card.getParent();
        ((EditText) card.findViewById(R.id.txtUpQuizestory)).setText("پایتخت ایران");
        ((EditText) card.findViewById(R.id.quizeOptionstory1)).setText("شیراز");
        ((EditText) card.findViewById(R.id.quizeOptionstory2)).setText("تهران");
        card.findViewById(R.id.SB).performClick();

        st.findViewById(R.id.btnSendStory).performClick();
        waitFor("the story to be sent", () -> "استوری شما با موفقیت ارسال شد".equals(ShadowToast.getTextOfLatestToast()));
        HandlersStory.StoryItem item = HandlersStory.state(server).stories.values().iterator().next();
        assertEquals(sara.uid, item.uid);
        assertTrue(item.value, item.value.contains(",tag=gradient-TOP_BOTTOM-#4488CC-#4488CC-#4488CC~Radius-10-10-10-10-10-10-10-10-10~,"));
        assertTrue(item.value, item.value.contains("[T=QUIZE^پایتخت ایران^شیراز^تهران^0^0^B,"));

        HandlersStory.state(server).refused.add(sara.uid);
        Story st2 = start(Story.class, new Intent(app, Story.class));
        waitFor("the refusal", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString().contains("استوری"));
        assertEquals(-1, st2.State);
    }

    /** The background of a story being made stays when the writer comes back to the screen with the camera now allowed. */
    @Test
    public void aStoryBeingMadeKeepsItsBackgroundWhenTheScreenComesBackWithTheCameraAllowed() {
        loggedIn("09120000001", "Sara");
        MainFirst main = start(MainFirst.class, null);
        MainQ q = openSocial(main, 0);
        tapStory(storyBar(q, 1), 0);
        Story st = (Story) follow(main);
        waitFor("the account check", () -> st.State == 1);
        android.widget.RelativeLayout layBack = (android.widget.RelativeLayout) JobsAccountTest.field(st, "layBack");
        android.view.View background = layBack.getChildAt(0);

        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        for (org.robolectric.android.controller.ActivityController<?> c : started)
            if (c.get() == st) c.pause().resume();
        idle(100);
        assertEquals(1, layBack.getChildCount());
        assertTrue(background == layBack.getChildAt(0));
    }

    @Test
    public void aCommentIsWrittenAndLikedInThePostsComments() {
        StandInServer.Account reza = server.registerAccount("09120000002", "Reza");
        HandlersSocial.Post his = HandlersSocial.addPost(server, reza, "نظر شما درباره این کتاب چیست", "Edu", false);
        loggedIn("09120000001", "Sara");
        MainFirst main = start(MainFirst.class, null);
        MainQ q = openSocial(main, 1);

        postRow(q, 0).findViewById(R.id.LinerMain).performClick();
        MainQR qr = (MainQR) follow(main);
        waitFor("the post", () -> qr.LineHeaerPost != null);
        qr.txtText.setText("به نظرم عالی است");
        qr.findViewById(R.id.btnSendQR).performClick();
        waitFor("my comment", () -> qr.Li.size() == 1);
        assertEquals("به نظرم عالي است", qr.Li.get(0).Command);

        qr.Ar.getView(0, null, null).findViewById(R.id.imageLike).performClick();
        waitFor("the like", () -> qr.Li.get(0).Liked && qr.Li.get(0).CountLike.equals("1"));
        qr.Ar.getView(0, null, null).findViewById(R.id.imageLike).performClick();
        waitFor("the like taken back", () -> !qr.Li.get(0).Liked && qr.Li.get(0).CountLike.equals("0"));
        assertEquals(1, his.comments.size());
    }

    @Test
    public void aLongPressOnMyGifInTheCommentsAsksToRemoveItAndSendsNothing() {
        StandInServer.Account reza = server.registerAccount("09120000002", "Reza");
        HandlersSocial.Post his = HandlersSocial.addPost(server, reza, "نظر شما درباره این کتاب چیست", "Edu", false);
        loggedIn("09120000001", "Sara");
        MainFirst main = phoneWithSocket();
        MainQ q = openSocial(main, 1);
        postRow(q, 0).findViewById(R.id.LinerMain).performClick();
        MainQR qr = (MainQR) follow(main);
        waitFor("the post", () -> qr.LineHeaerPost != null);
        // the GIF panel asks for my GIFs the first time, and shows them the next
        qr.findViewById(R.id.btnStickerQR).performClick();
        qr.findViewById(R.id.gifselect).performClick();
        waitFor("my GIFs on the device", () -> {
            android.database.Cursor c = DataBase.RunQueryWithResult(Sync.RUNIDUSER, "select * from TGifN");
            try { return c.getCount() == 2; } finally { c.close(); }
        });
        qr.findViewById(R.id.gifselect).performClick();
        androidx.recyclerview.widget.RecyclerView gifs = qr.findViewById(R.id.userPhotos_recycler);
        RecyclerViewWait.items(gifs, 2);
        gifs.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.EXACTLY));
        gifs.layout(0, 0, 1080, 800);
        android.view.View gif = gifs.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.UserProfile_photoThumb);

        // press and hold, then lift the finger
        gif.dispatchTouchEvent(JobsChatTest.touch(android.view.MotionEvent.ACTION_DOWN, 5, 5));
        idle(1000);
        gif.dispatchTouchEvent(JobsChatTest.touch(android.view.MotionEvent.ACTION_UP, 5, 5));
        idle(200);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("آیا میخواهید گیف مورد نظر را حذف کنید ؟", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        // a text sent next is the post's only comment
        qr.txtText.setText("به نظرم عالی است");
        qr.findViewById(R.id.btnSendQR).performClick();
        waitFor("my comment", () -> qr.Li.stream().anyMatch(r -> r.Command.equals("به نظرم عالي است")));
        assertEquals(1, his.comments.size());
    }

    @Test
    public void watchingAStoryCountsTheViewerAndALikeReachesTheServer() {
        StandInServer.Account reza = server.registerAccount("09120000002", "Reza");
        HandlersStory.StoryItem story = HandlersStory.addStory(server, reza, "[WS=1080,HS=1920,][T=QUESTION^سوال روز,WH=500-300,tag=QUESTION,XS=1.0,YS=1.0,X=10.0,Y=10.0,R=0.0,]");
        StandInServer.Account sara = loggedIn("09120000001", "Sara");
        MainFirst main = start(MainFirst.class, null);
        tapStory(storyBar(openSocial(main, 0), 2), 1);
        StoryView sv = (StoryView) follow(main);
        waitFor("the story", () -> story.viewers.contains(sara.uid));
        idle(500);
        // the pager holds the story's page and a closing filler page: tap the like of each
        List<android.view.View> likes = new ArrayList<>();
        find(sv.getWindow().getDecorView(), R.id.likestory, likes);
        assertTrue(!likes.isEmpty());
        for (android.view.View like : likes) like.performClick();
        waitFor("the like", () -> story.likes.contains(sara.uid));
    }

    @Test
    public void myStorysInformationListsWhoViewedAndLikedIt() {
        StandInServer.Account sara = loggedIn("09120000001", "Sara");
        StandInServer.Account reza = server.registerAccount("09120000002", "Reza");
        HandlersStory.StoryItem mine = HandlersStory.addStory(server, sara, "[WS=1080,HS=1920,][T=QUESTION^سوال روز,WH=500-300,tag=QUESTION,XS=1.0,YS=1.0,X=10.0,Y=10.0,R=0.0,]");
        mine.viewers.add(reza.uid);
        mine.likes.add(reza.uid);
        MainFirst main = start(MainFirst.class, null);
        // my story is the bar's first row
        tapStory(storyBar(openSocial(main, 0), 1), 0);
        StoryView sv = (StoryView) follow(main);
        waitFor("my story", () -> page(sv, sv.SELECTED) != null && mine.id.equals(page(sv, sv.SELECTED).IDStory));
        page(sv, sv.SELECTED).getView().findViewById(R.id.viewCountStroy).performClick();
        in.prirero.messenger.ui.result.PagerViewImage info = (in.prirero.messenger.ui.result.PagerViewImage) follow(sv);
        waitFor("Reza among the viewers, with his like", () -> info.aac.stream().anyMatch(v -> withText(v, "Reza ❤") != null));
        // my own viewing is no view
        assertEquals("بازدید: 1 پسند: 1", info.Title);
        assertTrue(info.aac.stream().noneMatch(v -> withText(v, "Sara") != null));
    }

    @Test
    public void myInvitationShowsOnTheTabAndOpensWithThePost() {
        StandInServer.Account reza = server.registerAccount("09120000002", "Reza");
        HandlersSocial.Post his = HandlersSocial.addPost(server, reza, "دعوت به گفتگو درباره فیلم", "Edu", false);
        StandInServer.Account sara = loggedIn("09120000001", "Sara");
        HandlersSocial.state(server).invites.computeIfAbsent(sara.uid, k -> new java.util.concurrent.CopyOnWriteArraySet<>()).add(his.id);
        MainFirst main = start(MainFirst.class, null);
        MainQ q = openSocial(main, 1);
        TextView count = q.getView().findViewById(R.id.txtInvate);
        waitFor("the invitation count", () -> count.getText().toString().equals("1"));

        q.getView().findViewById(R.id.btnInvate).performClick();
        Invate inv = (Invate) follow(main);
        waitFor("the invitation", () -> inv.Li.size() == 1);
        assertEquals(his.id, inv.Li.get(0).IDPost);

        // with none left the screen says so and closes
        HandlersSocial.state(server).invites.clear();
        Invate none = start(Invate.class, null);
        waitFor("no invitations", none::isFinishing);
        assertEquals("دعوت نامه ای وجود ندارد", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void commentsOfARemovedPostSayItIsGoneAndClose() {
        StandInServer.Account reza = server.registerAccount("09120000002", "Reza");
        HandlersSocial.Post his = HandlersSocial.addPost(server, reza, "پستی که پاک شده است", "Edu", false);
        loggedIn("09120000001", "Sara");
        MainFirst main = start(MainFirst.class, null);
        MainQ q = openSocial(main, 1);
        HandlersSocial.state(server).posts.remove(his.id);
        postRow(q, 0).findViewById(R.id.LinerMain).performClick();
        MainQR qr = (MainQR) follow(main);
        waitFor("the screen to close", qr::isFinishing);
        assertEquals("پست در دسترس نیست", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aStoryThatWasDeletedClosesTheViewerWithAMessage() {
        StandInServer.Account sara = loggedIn("09120000001", "Sara");
        HandlersStory.StoryItem story = HandlersStory.addStory(server, sara, "[WS=1080,HS=1920,][T=QUESTION^سوال,WH=500-300,tag=QUESTION,XS=1.0,YS=1.0,X=10.0,Y=10.0,R=0.0,]");
        MainFirst main = start(MainFirst.class, null);
        MainQ q = openSocial(main, 0);
        // my posts: the bar offers a new story, then my story, which another device of mine deletes
        tapTag(q.recyclerView, "پست های من");
        androidx.recyclerview.widget.RecyclerView bar = storyBar(q, 2);
        HandlersStory.state(server).stories.remove(story.id);
        tapStory(bar, 1);
        StoryView sv = (StoryView) follow(main);
        waitFor("the viewer to close", sv::isFinishing);
        assertEquals("استوری یافت نشد", ShadowToast.getTextOfLatestToast());
    }

    private static Object cubeTransformer(androidx.viewpager.widget.ViewPager pager) {
        try {
            java.lang.reflect.Field f = androidx.viewpager.widget.ViewPager.class.getDeclaredField("mPageTransformer");
            f.setAccessible(true);
            return f.get(pager);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The viewer's page of the user at this place of its pager, or null while it isn't made yet. */
    private static in.prirero.messenger.ui.story.FRAGShowMulti page(StoryView sv, int user) {
        for (androidx.fragment.app.Fragment f : sv.getSupportFragmentManager().getFragments())
            if (f instanceof in.prirero.messenger.ui.story.FRAGShowMulti && ((in.prirero.messenger.ui.story.FRAGShowMulti) f).usernumer == user)
                return (in.prirero.messenger.ui.story.FRAGShowMulti) f;
        return null;
    }

    @Test
    public void theBarOpensTheCubePagerASwipeGoesToTheNextUserWhoseStoryGetsAReplyAndAQuizAnswer() {
        String quiz = "[WS=1080,HS=1920,][T=QUIZE^رنگ آسمان^سبز^آبی^0^0^B,WH=600-400,tag=QUIZE,XS=1.0,YS=1.0,X=10.0,Y=10.0,R=0.0,]";
        StandInServer.Account reza = server.registerAccount("09120000002", "Reza");
        StandInServer.Account ali = server.registerAccount("09120000003", "Ali");
        HandlersStory.StoryItem rezaStory = HandlersStory.addStory(server, reza, quiz);
        HandlersStory.StoryItem aliStory = HandlersStory.addStory(server, ali, quiz);
        loggedIn("09120000001", "Sara");
        MainFirst main = start(MainFirst.class, null);
        MainQ q = openSocial(main, 0);

        // the bar: "your story", then the two users with stories; tapping the first opens the viewer on it
        androidx.recyclerview.widget.RecyclerView bar = storyBar(q, 3);
        String first = in.prirero.messenger.ui.social.Story.mItems.get(1).IDUSER;
        HandlersStory.StoryItem next = first.equals(reza.uid) ? aliStory : rezaStory;
        tapStory(bar, 1);
        StoryView sv = (StoryView) follow(main);
        // the first story's answer builds the pager
        waitFor("the first user's story", () -> first.equals(sv.Users.get(sv.SELECTED).IDUSER) && !sv.Users.get(sv.SELECTED).DATA.isEmpty());
        assertTrue(cubeTransformer(sv.pager) instanceof com.ToxicBakery.viewpager.transforms.CubeOutTransformer);

        // a swipe moves the cube to the next user of the bar and plays his story
        sv.pager.setCurrentItem(sv.SELECTED - 1);
        waitFor("the next user's page", () -> sv.Users.get(sv.SELECTED).IDUSER.equals(next.uid) && page(sv, sv.SELECTED) != null);
        in.prirero.messenger.ui.story.FRAGShowMulti p = page(sv, sv.SELECTED);
        waitFor("his story on the page", () -> next.id.equals(p.IDStory));

        ((EditText) p.getView().findViewById(R.id.EditSend)).setText("چه سوال خوبی");
        p.getView().findViewById(R.id.SendCom).performClick();
        waitFor("the reply", () -> next.replies.size() == 1);
        List<android.view.View> answers = new ArrayList<>();
        waitFor("the quiz on the page", () -> { answers.clear(); find(p.getView(), R.id.SB, answers); return !answers.isEmpty(); });
        answers.get(0).performClick();
        waitFor("the answer", () -> next.replies.size() == 2);
        assertTrue(next.replies.toString(), next.replies.contains(Sync.RUNIDUSER + "~R~چه سوال خوبی"));
        assertTrue(next.replies.toString(), next.replies.contains(Sync.RUNIDUSER + "~Q~آبی"));
        // both reach the story's owner as his event alerts
        List<String> alerts = HandlersMedia.alerts(server, next.uid);
        assertTrue(alerts.toString(), alerts.contains("Sara~پاسخ استوری: چه سوال خوبی") && alerts.contains("Sara~پاسخ مسابقه: آبی"));
    }

    /** A view's bounds in its window. */
    private static android.graphics.Rect inWindow(android.view.View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        return new android.graphics.Rect(at[0], at[1], at[0] + v.getWidth(), at[1] + v.getHeight());
    }

    @Test
    public void aQuizPlacedWhereTheStoryScreenPutsItReadsBelowTheNameAndTakesATapOnAnAnswer() {
        // as the story screen writes a new quiz on this screen: its size, and its card at the top
        String quiz = "[WS=320,HS=470,][T=QUIZE^رنگ آسمان^سبز^آبی^0^0^B,WH=300-230,tag=QUIZE,XS=1.0,YS=1.0,X=10.0,Y=20.0,R=0.0,]";
        StandInServer.Account reza = server.registerAccount("09120000002", "Reza");
        HandlersStory.StoryItem story = HandlersStory.addStory(server, reza, quiz);
        loggedIn("09120000001", "Sara");
        MainFirst main = start(MainFirst.class, null);
        tapStory(storyBar(openSocial(main, 0), 2), 1);
        StoryView sv = (StoryView) follow(main);
        List<android.view.View> answers = new ArrayList<>();
        waitFor("the quiz on the page", () -> { answers.clear(); find(sv.getWindow().getDecorView(), R.id.SB, answers); return !answers.isEmpty(); });
        idle(100);
        answers.clear();
        find(sv.getWindow().getDecorView(), R.id.SB, answers);
        android.view.View page = answers.get(0);
        while (page.findViewById(R.id.TimeUser) == null) page = (android.view.View) page.getParent();
        assertTrue(inWindow(page.findViewById(R.id.txtUpQuizestory)).top >= inWindow(page.findViewById(R.id.TimeUser)).bottom);

        // a finger on the answer "آبی"
        android.graphics.Rect b = inWindow(page.findViewById(R.id.SB));
        long t = android.os.SystemClock.uptimeMillis();
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP})
            sv.getWindow().getDecorView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, action, b.exactCenterX(), b.exactCenterY(), 0));
        waitFor("the answer", () -> story.replies.contains(Sync.RUNIDUSER + "~Q~آبی"));
    }
}
