package in.prirero.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.app.Dialog;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.smarteist.autoimageslider.SliderView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import in.prirero.messenger.ui.main.AdapterR;
import in.prirero.messenger.ui.main.AdapterScroll;
import in.prirero.messenger.ui.main.Home;
import in.prirero.messenger.ui.main.HomeList;
import in.prirero.messenger.ui.download.Downloader;
import in.prirero.messenger.ui.result.AdapterALL;
import in.prirero.messenger.ui.result.PagerViewImage;
import server.HandlersPeople;
import server.HandlersRows;
import server.HandlersStart;
import server.StandInServer;

/** The home page, acting on server rows, the account dialog, links and shares. */
@RunWith(RobolectricTestRunner.class)
public class JobsStartTest extends AppHarness {

    // region helpers

    /** The row views the home tab shows (its RecyclerView's AdapterR). */
    static List<View> homeRows() {
        if (Home.AC == null || Home.AC.getView() == null) return new ArrayList<>();
        RecyclerView rv = Home.AC.getView().findViewById(R.id.rvAnimals);
        return rv == null || rv.getAdapter() == null ? new ArrayList<>() : ((AdapterR) rv.getAdapter()).mItems;
    }

    static List<View> listRows(HomeList page) {
        RecyclerView rv = page.findViewById(R.id.listHomeList);
        return ((AdapterR) rv.getAdapter()).mItems;
    }

    /** The row views a content page (PagerViewImage) shows, none before its first answer. */
    static List<View> pageRows(PagerViewImage page) {
        return page.adapter == null ? new ArrayList<>() : page.adapter.mItems;
    }

    /** The first TextView under the views that shows exactly this text, or null. */
    static TextView text(List<View> roots, String text) {
        for (View v : roots) {
            TextView t = text(v, text);
            if (t != null) return t;
        }
        return null;
    }

    static TextView text(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = text(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    static <T extends View> List<T> all(List<View> roots, Class<T> type) {
        List<T> out = new ArrayList<>();
        for (View v : roots) all(v, type, out);
        return out;
    }

    static <T extends View> void all(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v)) out.add(type.cast(v));
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) all(((ViewGroup) v).getChildAt(i), type, out);
    }

    /** Taps the server row whose title shows this text (the click sits on the row around its title). */
    static void tapRow(List<View> rows, String title) {
        TextView t = text(rows, title);
        assertNotNull("row " + title, t);
        ((View) t.getParent()).performClick();
    }

    MainFirst home(String number, String name) {
        loggedIn(number, name);
        MainFirst main = start(MainFirst.class, null);
        waitFor("the home rows", () -> text(homeRows(), name) != null);
        return main;
    }

    static String last(List<String> l) {
        return l.isEmpty() ? null : l.get(l.size() - 1);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    // endregion

    // region the home page

    @Test
    public void homeShowsTheRowsOfMainLoadWithSliderAndScrollRow() {
        HandlersStart.addItem(server, "Rain in Tabriz", "news", "Rain all week.");
        HandlersStart.addItem(server, "Derby tonight", "sport", "Kick-off at eight.");
        HandlersStart.addItem(server, "New bridge", "news", "Opened today.");
        home("09120000001", "Sara");

        List<View> rows = homeRows();
        assertNotNull(text(rows, "تقویم"));
        assertNotNull(text(rows, "همه مطالب"));
        // the newest items as a slider (adapterSlider) and as a horizontal row (AdapterScroll), newest first
        List<SliderView> sliders = all(rows, SliderView.class);
        assertEquals(1, sliders.size());
        ViewPager pager = all(new ArrayList<>(sliders), ViewPager.class).get(0);
        assertEquals(3, pager.getAdapter().getCount());
        AdapterScroll scroll = null;
        for (RecyclerView r : all(rows, RecyclerView.class))
            if (r.getAdapter() instanceof AdapterScroll) scroll = (AdapterScroll) r.getAdapter();
        assertNotNull(scroll);
        assertEquals("New bridge", scroll.mItems.get(0).Title);
        assertEquals("Rain in Tabriz", scroll.mItems.get(2).Title);
        // the page came with the server's theme and its fonts, both kept for the next start
        waitFor("the fonts", () -> DataBase.RunQueryWithResultMain("select * from TFont2").getCount() == 2);
        assertEquals(1, DataBase.RunQueryWithResultMain("select * from TSettingApp where ID='Theme2'").getCount());
    }

    @Test
    public void searchingAListShowsTheServersTagsAndATagListsItsItems() {
        HandlersStart.addItem(server, "Rain in Tabriz", "news", "");
        HandlersStart.addItem(server, "Derby tonight", "sport", "");
        HandlersStart.addItem(server, "New bridge", "news", "");
        MainFirst main = home("09120000001", "Sara");
        tapRow(homeRows(), "همه مطالب");
        HomeList list = (HomeList) follow(main);
        waitFor("the list", () -> listRows(list).size() == 3);

        // the search field asks the server for its tags; adapterSearchTag lists them with their counts
        EditText search = list.findViewById(R.id.searchHomeList);
        ListView tags = list.findViewById(R.id.tagsHomeList);
        search.requestFocus();
        waitFor("the tags", () -> tags.getAdapter().getCount() == 2);
        View sport = tags.getAdapter().getView(1, null, tags);
        assertEquals("sport", ((TextView) sport.findViewById(R.id.txt)).getText().toString());
        assertEquals("1", ((TextView) sport.findViewById(R.id.count)).getText().toString());
        assertEquals(View.GONE, sport.findViewById(R.id.removeSearchHis).getVisibility());
        tags.performItemClick(sport, 1, 1);
        waitFor("the sport items", () -> listRows(list).size() == 1);
        assertNotNull(text(listRows(list), "Derby tonight"));
        assertEquals("0^sport`999999999", last(HandlersStart.listRequests(server)));

        // the search is remembered first, removable; removing it leaves the server's tags
        search.clearFocus();
        search.requestFocus();
        waitFor("history and tags", () -> tags.getAdapter().getCount() == 3);
        View remembered = tags.getAdapter().getView(0, null, tags);
        assertEquals("sport", ((TextView) remembered.findViewById(R.id.txt)).getText().toString());
        remembered.findViewById(R.id.removeSearchHis).performClick();
        assertEquals(2, tags.getAdapter().getCount());
        assertFalse(((ListAD.SearchTag) tags.getAdapter().getItem(0)).EnableRemove);
    }


    // endregion

    // region acting on a row

    @Test
    public void aPageOfAnItemTheServerNoLongerHasClosesWithAMessage() {
        loggedIn("09120000001", "Sara");
        MainFirst main = start(MainFirst.class, null);
        Intent i = new Intent(main, PagerViewImage.class);
        i.putExtra("Fun", "ItemShow");
        i.putExtra("Data", "77");
        i.putExtra("Title", "x");
        i.putExtra("Action", "ShowRN");
        i.putExtra("Image", "0");
        PagerViewImage page = start(PagerViewImage.class, i);
        waitFor("the page to close", page::isFinishing);
        assertEquals("خطا در سرور بعد مجدد بررسی نمایید", toast());
    }

    @Test
    public void aMenuRowIsNewUntilOpenedAndOpensWhatItNames() {
        HandlersStart.addItem(server, "Item 1", "news", "");
        MainFirst main = home("09120000001", "Sara");
        waitFor("the menu", () -> main.ListMenu.size() > 3);
        ListAD.MenuFirst content = null;
        for (ListAD.MenuFirst m : main.ListMenu) if ("ItemList".equals(m.Fun)) content = m;
        assertNotNull(content);
        assertEquals("جدید", content.Count);

        main.MenuClick(content);
        assertEquals(HomeList.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1", DataBase.TMenuReturn("ItemList"));

        // the next menu keeps it seen until the catalogue changes
        main.ListMenu.clear();
        Data.DownloadString("Menuapp", false, Home.IDDevice());
        waitFor("the menu again", () -> main.ListMenu.size() > 3);
        for (ListAD.MenuFirst m : main.ListMenu) if ("ItemList".equals(m.Fun)) assertEquals("0", m.Count);
    }


    /** The menu's form row sends what is typed, its copy row copies my user code, its alert row tells my coins. */
    @Test
    public void theMenusFormCopyAndAlertRowsAct() {
        StandInServer.Account a = loggedIn("09120000001", "Sara");
        MainFirst main = start(MainFirst.class, null);
        tapRow(main, "نظر شما");
        android.app.AlertDialog form = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((android.widget.EditText) form.findViewById(R.id.txttxt)).setText("صفحه ها عالی است");
        form.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the form on the server", () -> HandlersStart.opinions(server).size() == 1);
        assertEquals(a.uid + "`صفحه ها عالی است", HandlersStart.opinions(server).get(0));
        waitFor("its answer", () -> "نظر شما ثبت شد".equals(toast()));

        tapRow(main, "کد کاربری من");
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        android.content.ClipboardManager clip = app.getSystemService(android.content.ClipboardManager.class);
        assertEquals(a.uid, clip.getPrimaryClip().getItemAt(0).getText().toString());

        tapRow(main, "سکه های من");
        assertEquals("شما 0 سکه دارید", toast());
    }

    @Test
    public void aListRowOpensAPagedListThatAsksForTheNextPageAtItsEnd() {
        for (int i = 1; i <= 13; i++) HandlersStart.addItem(server, "Item " + i, "news", "");
        MainFirst main = home("09120000001", "Sara");
        tapRow(homeRows(), "همه مطالب");
        HomeList list = (HomeList) follow(main);
        assertSame(list, HomeList.mypage.get(HomeList.mypage.size() - 1).AC);
        waitFor("the first page", () -> listRows(list).size() == 10);
        assertNotNull(text(listRows(list), "Item 13"));
        List<String> asked = HandlersStart.listRequests(server);
        assertEquals("0`999999999", last(asked));

        // scrolled to the end: the page after the last row's ID
        RecyclerView rv = list.findViewById(R.id.listHomeList);
        rv.scrollBy(0, 100000);
        waitFor("the next page", () -> listRows(list).size() == 13);
        assertEquals("0`4", last(asked));
        assertNotNull(text(listRows(list), "Item 1"));

        // at the end again: the server answers -200, which ends the list
        rv.scrollBy(0, 100000);
        waitFor("the end", () -> "0`1".equals(last(asked)));
        idle(300);
        int n = asked.size();
        rv.scrollBy(0, -500);
        rv.scrollBy(0, 100000);
        idle(500);
        assertEquals(n, asked.size());
        assertEquals(13, listRows(list).size());
        assertEquals(View.GONE, list.findViewById(R.id.emptyHomeList).getVisibility());
    }

    // endregion

    // region accounts

    @Test
    public void theAccountDialogSwitchesTakesOfflineAndAdds() {
        StandInServer.Account sara = loggedIn("09120000001", "Sara");
        StandInServer.Account omid = loggedIn("09120000002", "Omid");
        MainFirst main = start(MainFirst.class, null);
        waitFor("Omid's home", () -> text(homeRows(), "Omid") != null);

        main.findViewById(R.id.imageUserMainFirst).performClick();
        ListView lv = main.AL.findViewById(R.id.selectMessage);
        assertEquals(4, main.AS.getCount());
        assertEquals(omid.uid, main.AS.getItem(0).iduser);
        main.AS.getView(1, null, lv).performClick();
        assertEquals(sara.uid, Sync.RUNIDUSER);
        assertEquals(sara.uid, MainFirst.ActiveID());
        waitFor("Sara's home", () -> text(homeRows(), "Sara") != null);

        // Omid goes offline: the server is told the device's whole offline list
        syncService();
        main.ShowAccounts();
        CheckBox omidBox = main.AS.getView(1, null, lv).findViewById(R.id.txtCommand);
        assertEquals(omid.uid, main.AS.getItem(1).iduser);
        omidBox.performClick();
        assertTrue(MainFirst.IsOffline(omid.uid));
        waitFor("Omid offline on the server", () -> HandlersStart.isOffline(server, omid.uid));
        assertFalse(HandlersStart.isOffline(server, sara.uid));
        // and back online: sent under Omid's id, which Sara's message socket does not carry
        main.ShowAccounts();
        main.AS.getView(1, null, lv).findViewById(R.id.txtCommand).performClick();
        assertFalse(MainFirst.IsOffline(omid.uid));
        waitFor("Omid online on the server", () -> !HandlersStart.isOffline(server, omid.uid));

        // "add account" opens the login
        main.ShowAccounts();
        main.AS.getView(2, null, lv).performClick();
        assertEquals(ActivityLogin.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tooManyOnlineTogglesAreRefusedForHalfAnHour() {
        StandInServer.Account sara = loggedIn("09120000001", "Sara");
        loggedIn("09120000002", "Omid");
        MainFirst main = start(MainFirst.class, null);
        ShowListAccount.count = 20;
        main.ShowAccounts();
        ListView lv = main.AL.findViewById(R.id.selectMessage);
        CheckBox box = main.AS.getView(1, null, lv).findViewById(R.id.txtCommand);
        box.performClick();
        assertTrue("the tap is undone", box.isChecked());
        assertFalse(MainFirst.IsOffline(sara.uid));
        assertEquals(0, ShowListAccount.count);

        main.ShowAccounts();
        box = main.AS.getView(1, null, lv).findViewById(R.id.txtCommand);
        box.performClick();
        assertTrue(box.isChecked());
        assertTrue(toast(), toast().contains("30 دقیقه دیگر"));
        assertFalse(MainFirst.IsOffline(sara.uid));
        ShowListAccount.count = 0;
    }

    // endregion

    // region links and shares

    @Test
    public void aViewLinkOpensTheProfileOrPageItNames() {
        StandInServer.Account reza = server.registerAccount("09120000009", "Reza");
        int item = HandlersStart.addItem(server, "Derby tonight", "sport", "Kick-off at eight.");
        MainFirst main = home("09120000001", "Sara");

        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://messenger.example/Profile.aspx?ID=P-" + reza.uid))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        assertEquals(opener.class.getName(), app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        view.setClassName(app, opener.class.getName());
        assertTrue(start(opener.class, view).isFinishing());
        PagerViewImage profile = (PagerViewImage) follow(main);
        assertEquals("ProfileShow", profile.getIntent().getStringExtra("Fun"));
        waitFor("Reza's profile", () -> text(pageRows(profile), "Reza") != null);

        // a shared page: Fun/Data/Title/Image/Action/w/h in the path, "--" standing for "/" in the image
        Intent share = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.messenger.example/share/ItemShow/" + item
                + "/Derby/http:----127.0.0.1--i.png/ShowRN/300/200"));
        assertEquals(opener.class.getName(), app.getPackageManager().resolveActivity(share, 0).activityInfo.name);
        share.setClassName(app, opener.class.getName());
        opener o = start(opener.class, share);
        Intent next = shadowOf(o).getNextStartedActivity();
        assertEquals("http://127.0.0.1/i.png", next.getStringExtra("Image"));
        assertEquals(200, next.getIntExtra("h", 0));
        PagerViewImage page = (PagerViewImage) start(PagerViewImage.class, next);
        waitFor("the item's page", () -> text(pageRows(page), "Kick-off at eight.") != null);
    }


    @Test
    public void sharedTextGoesToTheChatTheUserPicks() {
        StandInServer.Account reza = server.registerAccount("09120000009", "Reza");
        loggedIn("09120000001", "Sara");
        DataBase.CreateTables(Sync.RUNIDUSER = MainFirst.ActiveID());
        DataBase.execUser(Sync.RUNIDUSER, "insert into TProfile values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                new Object[]{"1", "md5reza", reza.uid, "1", "Reza", "hi", "", 0, 5, "12/16/2026 10:00 AM", 0, "0", "0", ""});

        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Hello there");
        assertEquals(Shair.class.getName(), app.getPackageManager().resolveActivity(send, 0).activityInfo.name);
        send.setClassName(app, Shair.class.getName());
        Shair share = start(Shair.class, send);
        assertTrue(share.isFinishing());
        MainFirst main = (MainFirst) follow(share);
        assertTrue(Sync.Forward);

        main.tabs.getTabAt(1).select();
        idle(500);
        waitFor("the conversations", () -> in.prirero.messenger.ui.home.HomeFragment.AC != null
                && in.prirero.messenger.ui.home.HomeFragment.AC.Lv != null
                && in.prirero.messenger.ui.home.HomeFragment.AC.Lv.getAdapter() != null
                && in.prirero.messenger.ui.home.HomeFragment.AC.Lv.getAdapter().getCount() == 1);
        ListView lv = in.prirero.messenger.ui.home.HomeFragment.AC.Lv;
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        androidx.appcompat.app.AlertDialog ask = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView m = d.findViewById(android.R.id.message);
            if (m != null && m.getText().toString().contains("ارسال پیام")) ask = (androidx.appcompat.app.AlertDialog) d;
        }
        assertNotNull("the question", ask);
        ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle(200);
        Message chat = (Message) follow(main);
        assertEquals("md5reza", chat.getIntent().getStringExtra("MD5"));
        assertFalse(Sync.Forward);
        assertEquals("Hello there", chat.Listm.get(chat.Listm.size() - 1).Message);
    }

    // endregion

    // region the row kinds AdapterALL draws (the festival page, the home page's permission panel)

    /** Opens the festival page from its home row, as a user does. */
    PagerViewImage festival(MainFirst main) {
        tapRow(main, "جشنواره");
        PagerViewImage page = (PagerViewImage) follow(main);
        waitFor("the festival page", () -> text(pageRows(page), "Follow") != null);
        return page;
    }

    @Test
    public void aSurveyVoteChangesItsCountsAndTheRefreshingTextFollows() {
        loggedIn("09120000001", "Sara");
        PagerViewImage page = festival(start(MainFirst.class, null));
        tapRow(pageRows(page), "فیلم (0)");
        waitFor("my vote counted", () -> text(pageRows(page), "فیلم (1)") != null);
        assertEquals("رای شما ثبت شد", toast());
        // the text row asks the server again every 3 s ([Update3000-FestivalVotes-1])
        waitFor("the votes text", () -> text(pageRows(page), "آرای نظرسنجی: 1") != null);
        // my own option again takes the vote back
        tapRow(pageRows(page), "فیلم (1)");
        waitFor("my vote taken back", () -> text(pageRows(page), "فیلم (0)") != null);
        assertTrue(HandlersRows.survey(server).votes.isEmpty());
    }

    @Test
    public void aTextRowCountsDownAndItsTagOpensTheTagsList() {
        HandlersStart.addItem(server, "Rain in Tabriz", "news", "");
        HandlersStart.addItem(server, "Derby tonight", "sport", "");
        loggedIn("09120000001", "Sara");
        PagerViewImage page = festival(start(MainFirst.class, null));
        TextView tags = text(pageRows(page), "#news, #sport,");
        TextView countdown = (TextView) ((ViewGroup) tags.getParent()).getChildAt(0);
        String before = countdown.getText().toString();
        assertTrue(before, before.startsWith("تا پایان جشنواره 1 روز، 23 ساعت"));
        idle(2000);
        assertNotEquals(before, countdown.getText().toString());

        ((Spanned) tags.getText()).getSpans(0, tags.length(), ClickableSpan.class)[0].onClick(tags);
        HomeList list = (HomeList) follow(page);
        assertEquals("news", list.getIntent().getStringExtra("Data"));
        waitFor("the news", () -> text(listRows(list), "Rain in Tabriz") != null);
        assertNull(text(listRows(list), "Derby tonight"));
    }

    @Test
    public void theAppRowOffersInstallForAMissingAppAndRunAndUninstallForAnInstalledOne() {
        loggedIn("09120000001", "Sara");
        MainFirst main = start(MainFirst.class, null);
        PagerViewImage page = festival(main);
        assertEquals(View.GONE, text(pageRows(page), "اجرا").getVisibility());
        text(pageRows(page), "نصب").performClick();
        ListView menu = ShadowDialog.getLatestDialog().findViewById(R.id.selectMessage);
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        assertEquals(Downloader.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // its mode button (an Arm64 build) and data button offer their files to download as it does
        for (String b : new String[] {"پردازنده Arm64", "دیتا"}) {
            assertEquals(View.VISIBLE, text(pageRows(page), b).getVisibility());
            text(pageRows(page), b).performClick();
            menu = ShadowDialog.getLatestDialog().findViewById(R.id.selectMessage);
            menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
            assertEquals(Downloader.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        }
        android.database.Cursor asked = DataBase.RunQueryWithResultMain("select URL from TDownload");
        List<String> urls = new ArrayList<>();
        while (asked.moveToNext()) urls.add(asked.getString(0));
        asked.close();
        assertTrue(urls.toString(), urls.containsAll(List.of(HandlersRows.file(server, "notes-arm64.apk"), HandlersRows.file(server, "notes-data.zip"))));

        // installed on the device, the page offers to run or uninstall it
        PackageInfo info = new PackageInfo();
        info.packageName = HandlersRows.APP_PACKAGE;
        info.versionName = HandlersRows.APP_VERSION;
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.installPackage(info);
        ComponentName launcher = new ComponentName(HandlersRows.APP_PACKAGE, HandlersRows.APP_PACKAGE + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addActivityIfNotPresent(launcher);
        pm.addIntentFilterForActivity(launcher, filter);
        PagerViewImage again = festival(main);
        assertEquals(View.GONE, text(pageRows(again), "نصب").getVisibility());
        text(pageRows(again), "اجرا").performClick();
        assertEquals(launcher, shadowOf(again).getNextStartedActivity().getComponent());
        text(pageRows(again), "حذف نصب").performClick();
        Intent uninstall = shadowOf(again).getNextStartedActivity();
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.getAction());
        assertEquals("package:" + HandlersRows.APP_PACKAGE, uninstall.getDataString());
    }

    @Test
    public void theSoundRowPlaysItsSoundAndStopsIt() {
        File kept = new File("/data/data/in.prirero.messenger/festival.wav");
        kept.delete();
        loggedIn("09120000001", "Sara");
        PagerViewImage page = festival(start(MainFirst.class, null));
        text(pageRows(page), "پخش").performClick();
        assertEquals(HandlersRows.file(server, "festival.wav"), Sync.playerMEDIA.getCurrentMediaItem().localConfiguration.uri.toString());
        assertTrue(Sync.playerMEDIA.getPlayWhenReady());
        waitFor("the sound kept", () -> kept.length() > 5000);
        text(pageRows(page), "توقف").performClick();
        assertNull(Sync.playerMEDIA);
        assertNotNull(text(pageRows(page), "پخش"));
    }

    @Test
    public void theFollowButtonSendsTheRequest() {
        StandInServer.Account me = loggedIn("09120000001", "Sara");
        PagerViewImage page = festival(phoneWithSocket());
        text(pageRows(page), "Follow").performClick();
        waitFor("the follow on the server", () -> HandlersPeople.follows(server, me, HandlersRows.host(server)));
        assertNotNull(text(pageRows(page), "Requested..."));
    }

    @Test
    public void thePermissionPanelAsksForWhatIsMissingAndMarksWhatIsGranted() {
        // as a fresh process has them
        AdapterALL.ShowPer = true;
        AdapterALL.FirstPER = false;
        MainFirst main = home("09120000001", "Sara");
        waitFor("the panel", () -> text(homeRows(), "دسترسی ها") != null);
        View panel = (View) text(homeRows(), "دسترسی ها").getParent();
        Button battery = panel.findViewById(R.id.btnsetting2);
        Button overlay = panel.findViewById(R.id.btnsetting4);
        battery.performClick();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, shadowOf(main).getNextStartedActivity().getAction());
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        overlay.performClick();
        Intent ask = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.getAction());
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(main).receiveResult(ask, Activity.RESULT_OK, null);
        idle(100);
        assertFalse(battery.isEnabled());
        assertFalse(overlay.isEnabled());
        assertEquals("فعال", overlay.getText().toString());
        assertEquals(View.VISIBLE, panel.getVisibility());
    }

    // endregion
}
