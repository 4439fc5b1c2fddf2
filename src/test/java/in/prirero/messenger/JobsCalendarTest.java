package in.prirero.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import in.prirero.messenger.ui.CAL.Calender;
import in.prirero.messenger.ui.CAL.ConvertDate;
import in.prirero.messenger.ui.CAL.RLocation;
import in.prirero.messenger.ui.CAL.ReminderAdd;
import in.prirero.messenger.ui.CAL.ReminderDetails;
import in.prirero.messenger.ui.CAL.ReminderView;
import server.HandlersCalendar;
import server.StandInServer;

/** Calendar, reminders, date conversion. */
@RunWith(RobolectricTestRunner.class)
public class JobsCalendarTest extends AppHarness {

    private StandInServer.Account me;

    private MainFirst home() {
        me = loggedIn("09120000017", "Sara");
        return start(MainFirst.class, null);
    }

    /** The calendar, from the home page's row. */
    private Calender calendar(MainFirst main) {
        tapRow(main, "تقویم");
        return (Calender) follow(main);
    }

    /** The calendar's options menu item titled so, chosen as its toolbar's menu dispatches it. */
    private static void choose(Calender cal, String title) {
        idle(100);
        android.view.Menu menu = ((androidx.appcompat.widget.Toolbar) cal.findViewById(R.id.toolbar)).getMenu();
        for (int i = 0; i < menu.size(); i++)
            if (title.contentEquals(menu.getItem(i).getTitle())) {
                ((androidx.appcompat.view.menu.MenuBuilder) menu).performItemAction(menu.getItem(i), 0);
                idle(100);
                return;
            }
        throw new AssertionError("no menu item " + title);
    }

    /**
     * The month grid's laid-out cell of this day on the page the pager shows, or null: the month's
     * own days start at the grid's first "1" (the cells before it are the last month's).
     */
    private static android.view.View dayCell(Calender cal, int day) {
        for (int p = 0; p < cal.VP.getChildCount(); p++) {
            android.view.View page = cal.VP.getChildAt(p);
            if (page.getWidth() == 0 || page.getLeft() != cal.VP.getScrollX()) continue;
            android.widget.GridView grid = page.findViewById(R.id.myGrid2);
            if (grid == null) return null;
            boolean month = false;
            for (int i = 0; i < grid.getChildCount(); i++) {
                android.view.View cell = grid.getChildAt(i);
                String t = ((android.widget.TextView) cell.findViewById(R.id.T)).getText().toString();
                if (t.equals("1")) month = true;
                if (month && t.equals(String.valueOf(day))) return cell;
            }
        }
        return null;
    }

    private static ListAD.CalenderEE2 events(Calender cal, int y, int m) {
        for (ListAD.CalenderEE2 e : cal.ListEvent2) if (e.Y == y && e.M == m) return e;
        return null;
    }

    /** A date's month with the server's days, events and holidays, prayer times, paging, notification on/off. */
    @Test
    public void calendarGoesToADateAndShowsItsMonthEventsAndPrayerTimes() {
        MainFirst main = home();
        DataBase.RunQuery(Sync.RUNIDUSER, "insert into TSettingApp values('LocOG','35.6892~51.389')");
        Calender cal = calendar(main);
        // the row opens this month; paged back to Farvardin 1404
        assertEquals(3000, cal.VP.getCurrentItem());
        cal.VP.setCurrentItem(3000 + (cal.DateNowYears * 12 + cal.DateNowMounth - (1404 * 12 + 1)));
        // the month's page asks the server for its days and events, and shows them once they come
        waitFor("Farvardin 1404 from the server", () -> events(cal, 1404, 1) != null);
        ListAD.CalenderEE2 far = events(cal, 1404, 1);
        assertEquals("عید نوروز", far.Event.get(0).Event);
        assertEquals("1", far.Event.get(0).Day);
        assertTrue(far.Event.get(0).Holiday);
        // prayer times for the saved location (adhan)
        waitFor("prayer times", () -> cal.og1.getText().toString().matches("\\d\\d:\\d\\d"));
        waitFor("place name", () -> cal.txtDetail.getText().toString().equals("تهران، ایران"));
        // paging to the next month asks for that month
        int page = cal.VP.getCurrentItem();
        cal.VP.setCurrentItem(page - 1);
        waitFor("Ordibehesht 1404", () -> events(cal, 1404, 2) != null);
        // notification off (asks first), then on again
        cal.onOptionsItemSelected(menuItem(cal, 4));
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((androidx.appcompat.app.AlertDialog) d).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals(1, DataBase.RunQueryWithResultMain("select * from TSettingApp where ID='NOTCalender'").getCount());
        cal.onOptionsItemSelected(menuItem(cal, 4));
        assertEquals(0, DataBase.RunQueryWithResultMain("select * from TSettingApp where ID='NOTCalender'").getCount());
    }

    private static int rows(String sql) {
        android.database.Cursor c = DataBase.RunQueryWithResult(Sync.RUNIDUSER, sql);
        int n = c.getCount();
        c.close();
        return n;
    }

    /**
     * A reminder for now is added, fires its notification, is opened and dismissed, edited and deleted.
     * Native graphics measures text as a device does: in the legacy mode the weekday header cell
     * (which GridView sizes every row by) comes out half as tall as a day cell, so the grid lays
     * out only its first three weeks and a later day has no cell to press.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void reminderIsAddedNotifiedDismissedEditedAndDeleted() throws Exception {
        MainFirst main = home();
        android.app.NotificationManager nm = app.getSystemService(android.app.NotificationManager.class);
        org.robolectric.Shadows.shadowOf(nm).setNotificationPolicyAccessGranted(true);
        String[] today = in.prirero.messenger.ui.CAL.ProcessCal.GetDate().split("-");
        java.util.Calendar now = java.util.Calendar.getInstance();
        // a long press on today's cell of the calendar's month (the server's days, the header's month and year)
        Calender cal = calendar(main);
        waitFor("this month from the server", () -> events(cal, Integer.parseInt(today[0]), Integer.parseInt(today[1])) != null);
        waitFor("the header's year", () -> today[0].contentEquals(cal.detYEARS.getText()));
        waitFor("today's cell", () -> dayCell(cal, Integer.parseInt(today[2])) != null);
        dayCell(cal, Integer.parseInt(today[2])).performLongClick();
        ReminderAdd add = (ReminderAdd) follow(cal);
        assertEquals(today[2], ((com.robinhood.ticker.TickerView) add.findViewById(R.id.dayon)).getText());
        ((android.widget.EditText) add.findViewById(R.id.NameAlarm)).setText("Meeting");
        ((android.widget.Spinner) add.findViewById(R.id.HSAlarm)).setSelection(now.get(java.util.Calendar.HOUR_OF_DAY));
        ((android.widget.Spinner) add.findViewById(R.id.MSAlarm)).setSelection(now.get(java.util.Calendar.MINUTE));
        // the alarm check runs at most every 3 minutes: the last one was 3 minutes ago
        Sync.LASTALARM = DateTimeCAL.AddMinuts(DateTimeCAL.getNowDateTime(), -3);
        add.findViewById(R.id.AddAlarm).performClick();
        assertTrue(add.isFinishing());
        waitFor("the reminder row", () -> rows("select * from TAlarm1") == 1);
        java.util.Map<String, String> onServer = HandlersCalendar.alarms(server, me);
        assertEquals(1, onServer.size());
        String id = onServer.keySet().iterator().next();
        // stored with the Gregorian date
        assertTrue(onServer.get(id).startsWith(now.get(java.util.Calendar.YEAR) + "-" + (now.get(java.util.Calendar.MONTH) + 1) + "-" + now.get(java.util.Calendar.DAY_OF_MONTH) + "`"));
        // its time has come: the notification is up and opens the reminder
        waitFor("the notification", () -> org.robolectric.Shadows.shadowOf(nm).getNotification(Integer.parseInt(id + "1")) != null);
        android.app.Notification n = org.robolectric.Shadows.shadowOf(nm).getNotification(Integer.parseInt(id + "1"));
        android.content.Intent open = org.robolectric.Shadows.shadowOf(n.contentIntent).getSavedIntent();
        ReminderDetails details = start(ReminderDetails.class, open);
        assertEquals("Meeting", ((android.widget.TextView) details.findViewById(R.id.NameAlarm)).getText().toString());
        details.findViewById(R.id.alramdis).performClick();
        assertEquals(1, rows("select * from TAlarm1 where Level='-2'"));
        // the list: edit the reminder
        choose(cal, "یادآورها");
        ReminderView list = (ReminderView) follow(cal);
        android.widget.ListView lv = list.findViewById(R.id.listAdd);
        assertEquals(1, lv.getAdapter().getCount());
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.b2).performClick();
        ReminderAdd edit = (ReminderAdd) follow(list);
        assertEquals("Meeting", ((android.widget.EditText) edit.findViewById(R.id.NameAlarm)).getText().toString());
        ((android.widget.EditText) edit.findViewById(R.id.NameAlarm)).setText("Meeting two");
        edit.findViewById(R.id.AddAlarm).performClick();
        waitFor("the edited row", () -> rows("select * from TAlarm1 where Title='Meeting two'") == 1);
        assertTrue(onServer.get(id).contains("`Meeting two`"));
        // delete it
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.b1).performClick();
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the reminder gone on the server", onServer::isEmpty);
        assertEquals(0, rows("select * from TAlarm1"));
    }

    private void pause(Activity a) {
        for (org.robolectric.android.controller.ActivityController<?> c : started) if (c.get() == a) c.pause();
    }

    private void resume(Activity a) {
        for (org.robolectric.android.controller.ActivityController<?> c : started) if (c.get() == a) c.resume();
        idle(200);
    }

    /** A Gregorian date (29 February of a leap year) converted and gone to on the calendar; the prayer-time location saved from the map, and only from the map's own page. */
    @Test
    public void dateIsConvertedAndGoneToAndTheLocationIsSaved() {
        MainFirst main = home();
        Calender cal = calendar(main);
        cal.onOptionsItemSelected(menuItem(cal, 3));
        pause(cal);
        ConvertDate conv = (ConvertDate) follow(cal);
        ((android.widget.Spinner) conv.findViewById(R.id.spinnerConvert)).setSelection(1);
        idle(100);
        ((android.widget.EditText) conv.findViewById(R.id.ConvertYears)).setText("2028");
        ((android.widget.Spinner) conv.findViewById(R.id.spinnerMounth)).setSelection(1);
        idle(100);
        ((android.widget.Spinner) conv.findViewById(R.id.spinnerDay)).setSelection(28);
        idle(100);
        conv.findViewById(R.id.Convert).performClick();
        waitFor("the conversion", () -> conv.findViewById(R.id.Goto).getVisibility() == android.view.View.VISIBLE);
        String result = ((android.widget.TextView) conv.findViewById(R.id.ResultDate)).getText().toString();
        assertTrue(result, result.contains("10 اسفند 1406") && result.contains("4 شوال 1449"));
        conv.findViewById(R.id.Goto).performClick();
        assertTrue(conv.isFinishing());
        resume(cal);
        assertEquals(3000 + (cal.DateNowYears * 12 + cal.DateNowMounth - (1406 * 12 + 12)), cal.VP.getCurrentItem());
        // the location for the prayer times, picked on the map page
        cal.findViewById(R.id.LinLoc).performClick();
        pause(cal);
        RLocation map = (RLocation) follow(cal);
        android.webkit.WebView web = map.findViewById(R.id.webView1);
        String mapPage = web.getUrl();
        // the same command link from another site's page is not obeyed
        web.loadUrl("https://elsewhere.example/page.html");
        org.robolectric.Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://elsewhere.example/?EMT=Location~1.5,1.5~12");
        assertTrue(!map.isFinishing());
        web.loadUrl(mapPage);
        org.robolectric.Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.httpUrl() + "/Location/index.html?EMT=Location~32.6546,51.668~12");
        assertTrue(map.isFinishing());
        resume(cal);
        assertEquals(32.6546, cal.lat, 1e-9);
        waitFor("the place's name", () -> cal.txtDetail.getText().toString().equals("اصفهان، ایران"));
    }

    /** ConvertDate refuses a year out of its range without asking; a day the month lacks comes back as -300 and is told. */
    @Test
    public void convertingRefusesOutOfRangeYearsAndDaysAMonthLacks() {
        MainFirst main = home();
        Calender cal = calendar(main);
        cal.onOptionsItemSelected(menuItem(cal, 3));
        ConvertDate conv = (ConvertDate) follow(cal);
        android.widget.EditText year = conv.findViewById(R.id.ConvertYears);
        year.setText("1299");
        conv.findViewById(R.id.Convert).performClick();
        assertEquals("خارج از محدوده تبدیل", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // 30 Esfand of 1404, not a leap year
        year.setText("1404");
        ((android.widget.Spinner) conv.findViewById(R.id.spinnerMounth)).setSelection(11);
        idle(100);
        ((android.widget.Spinner) conv.findViewById(R.id.spinnerDay)).setSelection(29);
        conv.findViewById(R.id.Convert).performClick();
        waitFor("the refusal", () -> "متاسفانه امکان تبدیل تاریخ مورد نظر نیست".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertEquals(android.view.View.GONE, conv.findViewById(R.id.Goto).getVisibility());
    }

    /** Going to a date with the year field cleared leaves the calendar on its month. */
    @Test
    public void goingToADateWithoutAYearStaysOnTheMonth() {
        MainFirst main = home();
        Calender cal = calendar(main);
        cal.findViewById(R.id.GOTO).performClick();
        androidx.appcompat.app.AlertDialog d = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) d.findViewById(R.id.go1)).setText("");
        d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals(3000, cal.VP.getCurrentItem());
    }

    /** The options menu as the activity builds it. */
    private static android.view.MenuItem menuItem(Activity a, int order) {
        android.view.Menu menu = new androidx.appcompat.view.menu.MenuBuilder(a);
        a.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) if (menu.getItem(i).getOrder() == order) return menu.getItem(i);
        throw new AssertionError("no menu item " + order);
    }
}
