package in.prirero.messenger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import in.prirero.messenger.ui.download.Downloader;
import in.prirero.messenger.ui.download.FRAGShowDownload;
import in.prirero.messenger.ui.main.HomeList;
import in.prirero.messenger.ui.result.GalleryActivity;
import in.prirero.messenger.ui.result.PagerViewImage;
import in.prirero.messenger.ui.result.PagerViewImageEVENT;
import server.HandlersMedia;
import server.StandInServer;

/** Content pages and downloads against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class JobsMediaTest extends AppHarness {

    @Before
    public void freshDownloads() throws Exception {
        // the download list lives in statics; a new test starts with none running
        FRAGShowDownload.taskList.clear();
        FRAGShowDownload.countDown = 0;
        PagerViewImage.mypage.clear();
        Pattern.AC = null;
        // the storage has room (Robolectric reports none by default)
        ShadowStatFs.registerStats(Process.PathSave(app), 100_000, 100_000, 100_000);
        ShadowStatFs.registerStats("/", 100_000, 100_000, 100_000);
    }

    private static View rowTitled(PagerViewImage page, String title) {
        for (View v : page.aac) if (withText(v, title) != null) return v;
        throw new AssertionError("no row " + title);
    }

    /** Taps the page's title-bar item of this title, as the toolbar shows it for the page's state. */
    private static void tapMenu(Activity a, String title) {
        idle(100);
        androidx.appcompat.view.menu.MenuBuilder menu = (androidx.appcompat.view.menu.MenuBuilder) ((androidx.appcompat.widget.Toolbar) a.findViewById(R.id.toolbar)).getMenu();
        for (MenuItem item : menu.getVisibleItems())
            if (title.contentEquals(item.getTitle())) {
                menu.performItemAction(item, 0);
                return;
            }
        throw new AssertionError("no menu item " + title);
    }

    private static String downloadState(String id) {
        Cursor c = DataBase.RunQueryWithResultMain("select State from TDownload where ID=?".replace("?", "'" + id + "'"));
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    /** The home page's row of the content pages opens their list; the page's row there (ShowRN) opens it. */
    private PagerViewImage openPage(HandlersMedia.Content c) {
        MainFirst main = start(MainFirst.class, null);
        PagerViewImage page = (PagerViewImage) tapPage(main, c);
        waitFor("the page's rows", () -> page.aac.size() >= 3);
        return page;
    }

    @Test
    public void aContentPageShowsWhatTheServerReturnedAndItsFavouriteShareRateAndDownloadAct() throws Exception {
        StandInServer.Account me = loggedIn("09120000401", "Taha");
        byte[] apk = "an app's file".getBytes();
        HandlersMedia.Content c = HandlersMedia.addContent(server, "Notes app", false, "notes.apk", apk);

        PagerViewImage page = openPage(c);
        assertEquals("Notes app", page.Title);
        rowTitled(page, "دانلود");

        // not a favourite yet: the page offers "Favorite"; choosing it reaches the server
        assertEquals(1, page.State);
        tapMenu(page, "Favorite");
        waitFor("the favourite on the server", () -> c.favouriteOf.contains(me.uid));
        assertEquals(0, page.State);
        tapMenu(page, "un favorite");
        waitFor("the favourite removed", () -> !c.favouriteOf.contains(me.uid));

        // share asks the server for a link and offers it
        tapMenu(page, "Share");
        waitFor("the share link", () -> !HandlersMedia.shares(server).isEmpty());
        waitFor("the share menu", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        // the app row's install button: the page is rated on the server, then the file downloaded with the app's downloader
        withText(rowTitled(page, "نصب"), "نصب").performClick();
        waitFor("the rating", () -> c.rates.get() > 0);
        ListView options = ShadowDialog.getLatestDialog().findViewById(R.id.selectMessage);
        options.performItemClick(null, 0, 0); // "download with the app's downloader" (an install link has no play options)
        idle(100);
        Activity d = follow(page);
        assertEquals(Downloader.class, d.getClass());
        waitFor("the download finished", () -> "100".equals(downloadState("notes.apk")));
        Cursor saved = DataBase.RunQueryWithResultMain("select PathSave from TDownload where ID='notes.apk'");
        assertTrue(saved.moveToFirst());
        assertArrayEquals(apk, Files.readAllBytes(new File(saved.getString(0)).toPath()));
        saved.close();
    }

    @Test
    public void aPageWhoseContentIsGoneSaysSoInItsDialog() {
        loggedIn("09120000404", "Nima");
        HandlersMedia.Content gone = HandlersMedia.addContent(server, "Gone", false, "gone.wav", new byte[10]);
        MainFirst main = start(MainFirst.class, null);
        tapRow(main, "صفحه ها");
        HomeList list = (HomeList) follow(main);
        waitFor("the page's row", () -> JobsStartTest.text(JobsStartTest.listRows(list), gone.title) != null);
        HandlersMedia.removeContent(server, gone);
        JobsStartTest.tapRow(JobsStartTest.listRows(list), gone.title);
        follow(list);
        waitFor("the server's message", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), " محتوا یافت نشد") != null);
    }

    @Test
    public void aPremiumPageWithoutSubscriptionAndARenewLinkBothOpenTheRenewList() {
        loggedIn("09120000402", "Taha");
        HandlersMedia.Content premium = HandlersMedia.addContent(server, "Premium film", true, "film.mp4", new byte[100]);
        HandlersMedia.Content free = HandlersMedia.addContent(server, "Free song", false, "free.wav", HandlersMedia.wav(8000, 1));

        MainFirst main = start(MainFirst.class, null);
        tapPage(main, premium);
        waitFor("the renew list", () -> {
            Intent i = shadowOf(main).peekNextStartedActivity();
            return i != null && i.getComponent().getClassName().equals(HomeList.class.getName());
        });
        assertEquals("TamdidMainNoSearchUpdate", shadowOf(main).getNextStartedActivity().getStringExtra("Fun"));

        // a link the account may not open (-200) on an open page
        PagerViewImage page = openPage(free);
        page.MessageClick("-200#@!x", 1);
        Intent renew = shadowOf(main).getNextStartedActivity();
        assertEquals(HomeList.class.getName(), renew.getComponent().getClassName());
        assertEquals("TamdidMainNoSearchUpdate", renew.getStringExtra("Fun"));
        assertEquals(0, free.rates.get());
    }

    /** Taps the row of the download tab shown now, then the option at this place of its menu. */
    private static void downloadRowOption(int row, int option) {
        FRAGShowDownload.ACc.MessageClick(row);
        ListView options = ShadowDialog.getLatestDialog().findViewById(R.id.selectMessage);
        options.performItemClick(null, option, option);
        idle(100);
    }

    private static String rowIdOfRunningTab(int row) {
        ListView l = FRAGShowDownload.ACc.getView().findViewById(R.id.ListViewDownload);
        return ((in.prirero.messenger.ListAD.Download) l.getAdapter().getItem(row)).ID;
    }

    private static long tempLength(File saved) {
        return new File(saved.getPath() + ".temp").length();
    }

    @Test
    public void aDownloadIsPausedResumedWithARangeRetriedAfterAnErrorAndDeleted() throws Exception {
        loggedIn("09120000403", "Taha");
        byte[] film = HandlersMedia.wav(16000, 8); // 256 KB
        HandlersMedia.Content c = HandlersMedia.addContent(server, "Long talk", false, "talk.wav", film);
        HandlersMedia.setRate(server, 16 * 1024);
        PagerViewImage page = openPage(c);

        // the page's download row queues it and opens the downloader; in a locale that writes decimals
        // with a comma, the running row estimates its time left all the same
        java.util.Locale locale = java.util.Locale.getDefault();
        java.util.Locale.setDefault(java.util.Locale.GERMANY);
        rowTitled(page, "دانلود").performClick();
        Downloader d = (Downloader) follow(page);
        waitFor("bytes arriving", () -> new File(Process.PathSave(app) + "/ZeebInfo+/other/talk.wav.temp").length() > 16_000);
        assertEquals("1", downloadState("talk.wav"));
        File saved = new File(Process.PathSave(app) + "/ZeebInfo+/other/talk.wav");
        idle(100);
        assertEquals("talk.wav", FRAGShowDownload.ACc.getView() != null ? rowIdOfRunningTab(0) : null);
        ListView running = FRAGShowDownload.ACc.getView().findViewById(R.id.ListViewDownload);
        waitFor("the time left", () -> ((in.prirero.messenger.ListAD.Download) running.getAdapter().getItem(0)).TimeLeft.endsWith("ثانیه"));
        java.util.Locale.setDefault(locale);

        // pause from the row's menu: the partial file stays
        downloadRowOption(0, 0);
        waitFor("paused", () -> "-1".equals(downloadState("talk.wav")));
        long partial = tempLength(saved);
        assertTrue(partial > 0 && partial < film.length);

        // resume from the row's menu: the server is asked for the rest only
        HandlersMedia.setRate(server, 0);
        downloadRowOption(0, 0);
        waitFor("finished", () -> "100".equals(downloadState("talk.wav")));
        List<String> ranges = HandlersMedia.ranges(server);
        assertEquals("", ranges.get(0));
        assertTrue(ranges.toString(), ranges.get(ranges.size() - 1).matches("bytes=[1-9][0-9]*-"));
        assertArrayEquals(film, Files.readAllBytes(saved.toPath()));

        // the file host fails once: the download retries by itself and completes
        HandlersMedia.Content c2 = HandlersMedia.addContent(server, "Short talk", false, "short.wav", HandlersMedia.wav(8000, 1));
        HandlersMedia.failNext(server, 1);
        FRAGShowDownload.RequestDownload(c2.title, HandlersMedia.fileUrl(server, c2), "short.wav");
        waitFor("the retried download finished", () -> "100".equals(downloadState("short.wav")));
        assertEquals(2, HandlersMedia.ranges(server).size() - ranges.size());

        // the finished tab lists both; removing a row from the list keeps the file
        d.mTabHost.setCurrentTab(1);
        idle(100);
        FRAGShowDownload.ACc.rebuildList();
        assertEquals(2, ((ListView) FRAGShowDownload.ACc.getView().findViewById(R.id.ListViewDownload)).getAdapter().getCount());
        downloadRowOption(0, 1);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        Cursor left = DataBase.RunQueryWithResultMain("select ID from TDownload");
        assertEquals(1, left.getCount());
        left.close();
        assertTrue(saved.exists());
    }

    @Test
    public void aSecondTapOnARunningDownloadLeavesItsPlaceForTheNextOnes() throws Exception {
        loggedIn("09120000405", "Taha");
        HandlersMedia.Content a = HandlersMedia.addContent(server, "Talk A", false, "a.wav", HandlersMedia.wav(16000, 16));
        HandlersMedia.Content b = HandlersMedia.addContent(server, "Talk B", false, "b.wav", HandlersMedia.wav(16000, 16));
        HandlersMedia.Content c = HandlersMedia.addContent(server, "Talk C", false, "c.wav", HandlersMedia.wav(16000, 16));
        HandlersMedia.setRate(server, 16 * 1024);
        PagerViewImage page = openPage(a);
        rowTitled(page, "دانلود").performClick();
        follow(page);
        waitFor("a running", () -> "1".equals(downloadState("a.wav")));
        // tapped again while it runs: one download runs, so the next two start too
        rowTitled(page, "دانلود").performClick();
        FRAGShowDownload.RequestDownload(b.title, HandlersMedia.fileUrl(server, b), "b.wav");
        FRAGShowDownload.RequestDownload(c.title, HandlersMedia.fileUrl(server, c), "c.wav");
        waitFor("b and c running", () -> "1".equals(downloadState("b.wav")) && "1".equals(downloadState("c.wav")));
        HandlersMedia.setRate(server, 0);
        waitFor("all finished", () -> "100".equals(downloadState("a.wav")) && "100".equals(downloadState("b.wav")) && "100".equals(downloadState("c.wav")));
    }

    @Test
    public void aGalleryRowSwipesItsImagesOnlyThreeWithoutSubscriptionAndBookmarks() {
        StandInServer.Account me = loggedIn("09120000404", "Taha");
        HandlersMedia.Gallery g = HandlersMedia.addGallery(server, "trip", 5);
        MainFirst main = start(MainFirst.class, null);
        // the home page's gallery row (ImageView) opens the gallery at the page its Fun names, the first
        tapRow(main, "trip");
        GalleryActivity gal = (GalleryActivity) follow(main);
        ImageButton bookmark = gal.findViewById(R.id.bookmark);
        waitFor("the gallery's state", () -> bookmark.getVisibility() == View.VISIBLE);
        androidx.viewpager.widget.ViewPager pager = gal.findViewById(R.id.viewPager);
        assertEquals(0, pager.getCurrentItem());
        TextView count = gal.findViewById(R.id.countgallery);
        assertEquals("1 / 5", count.getText().toString());

        pager.setCurrentItem(2);
        idle(100);
        assertEquals("3 / 5", count.getText().toString());
        // past the third image an account without a subscription is sent to renew and kept on the third
        pager.setCurrentItem(3);
        idle(100);
        assertEquals(2, pager.getCurrentItem());
        assertEquals("3 / 5", count.getText().toString());
        Intent renew = shadowOf(gal).getNextStartedActivity();
        assertEquals(HomeList.class.getName(), renew.getComponent().getClassName());
        assertEquals("TamdidMainNoSearchUpdate", renew.getStringExtra("Fun"));

        bookmark.performClick();
        waitFor("the bookmark on the server", () -> g.bookmarkOf.contains(me.uid));
        bookmark.performClick();
        waitFor("the bookmark removed", () -> !g.bookmarkOf.contains(me.uid));
    }

    @SuppressWarnings("unchecked")
    private static List<View> rows(PagerViewImageEVENT page) {
        try {
            java.lang.reflect.Field f = PagerViewImageEVENT.class.getDeclaredField("aac");
            f.setAccessible(true);
            return (List<View>) f.get(page);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void theEventAlertsOpenOnlyAfterTheAppLockIsPassed() {
        StandInServer.Account me = loggedIn("09120000405", "Taha");
        HandlersMedia.addAlert(server, me.uid, "Sara", "استوری شما را پسندید");
        start(MainFirst.class, null);
        // the account has an app lock and has not unlocked lately
        DataBase.UpdateTSetting("PAT", Process.md5("0125"));
        DataBase.UpdateTSetting("LASTV", "2000-01-01-00-00-00");
        shadowOf(app).clearNextStartedActivities();

        Intent in = new Intent(app, PagerViewImageEVENT.class);
        in.putExtra("Fun", "AlertShowNazar");
        in.putExtra("Data", "");
        in.putExtra("Title", "رخدادها");
        in.putExtra("Action", "ShowRN");
        in.putExtra("Image", "0");
        PagerViewImageEVENT locked = start(PagerViewImageEVENT.class, in);
        assertTrue(locked.isFinishing());
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(Pattern.class.getName(), ask.getComponent().getClassName());
        Pattern lock = start(Pattern.class, ask);
        JobsLoginTest.draw(lock.patternLockView, 0, 1, 2, 5);
        idle(400);
        assertTrue(lock.isFinishing());
        started.get(started.size() - 1).pause().stop().destroy();

        // the lock screen, closing, opens the event alerts
        PagerViewImageEVENT page = (PagerViewImageEVENT) follow(lock);
        assertTrue(!page.isFinishing());
        waitFor("the alerts", () -> {
            for (View v : rows(page)) if (withText(v, "Sara") != null) return true;
            return false;
        });
        assertEquals("-2", Sync.TZang);
    }
}
