/*
 * Shows one reminder row from the given user's TAlarm1 table with a live countdown to its due
 * time, lets the user disable it, and on up-navigation may switch the active account before
 * reopening the reminder list. onCreate reads the "ID" and "IDUser" extras, runs NightCheck so the
 * shared Sync.Night and Sync.Theme are current, styles the views, then loads the row, stores the
 * seconds left in Counter and starts a Handler loop that calls Time about once per second. Static
 * state in Sync (Night, Theme, RUNIDUSER, RUNMD5) is both read and written here. onDestroy removes
 * the Handler's callbacks so the self-reposting loop ends with the activity.
 */
package in.prirero.messenger.ui.CAL;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.robinhood.ticker.TickerUtils;
import com.robinhood.ticker.TickerView;

import in.prirero.messenger.Data;
import in.prirero.messenger.DataBase;
import in.prirero.messenger.DateTimeCAL;
import in.prirero.messenger.MainFirst;
import in.prirero.messenger.Process;
import in.prirero.messenger.R;
import in.prirero.messenger.Sync;
import in.prirero.messenger.ToastC;
import in.prirero.messenger.ui.call.HomeFragmentCall;
import in.prirero.messenger.ui.gallery.GalleryFragment;
import in.prirero.messenger.ui.home.HomeFragment;
import in.prirero.messenger.ui.main.Home;
import in.prirero.messenger.ui.social.MainQ;

import java.util.Date;

public class ReminderDetails extends AppCompatActivity {
    
    /**
     * Countdown text, rewritten and recoloured by Time on each tick.
     */
    TextView Timer;
    /**
     * Reminder ID from the "ID" extra; "0" means no reminder to show, and onCreate then finishes
     * the activity.
     */
    String Edit = "0";
    /**
     * Seconds from now until the reminder's due moment; Time decrements it each tick, so it goes
     * negative once the reminder is past due.
     */
    long Counter = 0;
    Runnable runnable = null;
    Handler handler = null;
    /**
     * User whose database the reminder queries run against; defaults to the running user
     * Sync.RUNIDUSER when the extra is absent.
     */
    String iduser = "";

    @Override
    protected void onDestroy() {
        // The handler stays null when no reminder row was found; removing all its callbacks stops
        // the runnable that otherwise reposts itself forever and keeps touching views.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        super.onDestroy();
        MainFirst.RemRam(this);
    }
    

    /**
     * CheckNight must run first because it sets Sync.Theme, whose second "~" field colours the
     * navigation bar; a malformed theme string is ignored here.
     */
    void NightCheck()
    {
        try {
            CheckNight();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = ReminderDetails.this.getWindow();
                window.setNavigationBarColor(Color.parseColor(Sync.Theme.split("~")[1]));
            }
        }catch (Exception ex)
        {}
        if(Sync.Night)
        {
            LinearLayout Detailsid = findViewById(R.id.Detailsid);
            Detailsid.setBackgroundColor(Color.BLACK);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminder_details);
        // Placeholder toolbar title; once the row loads, setTheme is called again with the
        // reminder's name.
        setTheme("مشاهده یادآور");

        Intent in1 = getIntent();
        Bundle b1 = in1.getExtras();
        Edit = b1.getString("ID", "0");
        iduser = b1.getString("IDUser", Sync.RUNIDUSER);

        NightCheck();
        
        Typeface m_Font = Typeface.createFromAsset(getAssets(), "Fonts/BHoma.ttf");
        Timer = findViewById(R.id.Timer);
        Timer.setTypeface(m_Font);

        TextView NameAlaram = findViewById(R.id.NameAlarm);
        NameAlaram.setTypeface(m_Font);
        TextView AlarmCommand = findViewById(R.id.AlarmCommand);
        AlarmCommand.setTypeface(m_Font);
        
        Button alarmd = findViewById(R.id.alramdis);
        alarmd.setTypeface(m_Font);
        
        // Setting Level to '-2' disables the reminder in the database only; the on-screen
        // countdown keeps running.
        alarmd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataBase.RunQuery(iduser,  "update TAlarm1 set Level='-2' where ID=" + DatabaseUtils.sqlEscapeString(Edit));
                ToastC.ToastShow(ReminderDetails.this, "غیرفعال شد");
            }
        });
        

        TextView TH = findViewById(R.id.TH);
        TH.setTypeface(m_Font);

        TextView det2 = findViewById(R.id.det2);
        det2.setTypeface(m_Font);
        TickerView dayon = findViewById(R.id.dayon);
        // Giving the TickerView a digit character list lets it animate changes between numbers.
        dayon.setCharacterLists(TickerUtils.provideNumberList());
        dayon.setTypeface(m_Font);
        TextView det1 = findViewById(R.id.det1);
        det1.setTypeface(m_Font);
        TickerView detYEARS = findViewById(R.id.detYEARS);
        detYEARS.setTypeface(m_Font);
        detYEARS.setCharacterLists(TickerUtils.provideNumberList());
        
        if(Sync.Night) {
            det2.setTextColor(Color.WHITE);
            dayon.setTextColor(Color.WHITE);
            det1.setTextColor(Color.WHITE);
            detYEARS.setTextColor(Color.WHITE);
            TH.setTextColor(Color.WHITE);
            NameAlaram.setTextColor(Color.WHITE);
            AlarmCommand.setTextColor(Color.WHITE);
        }
        
        if (!Edit.equals("0")) {

            Cursor cursor = DataBase.RunQueryWithResult(iduser,
                    "select * from TAlarm1 where ID=" + DatabaseUtils.sqlEscapeString(Edit));
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                // Column 8 holds four fields joined by '-', such as "a-12-b-1402", which split
                // into four parts for det2, dayon, det1 and detYEARS; a value with fewer than four
                // parts throws here.
                String[] Text = cursor.getString(8).split("-");
                det2.setText(Text[0]);
                dayon.setText(Text[1]);
                det1.setText(Text[2]);
                detYEARS.setText(Text[3]);
                // Columns 1 to 5 hold the due year, month, day, hour and minute as strings, which
                // ProcessCal turns into the second count stored in Counter.
                int YEAR = Integer.parseInt(cursor.getString(1));
                int MONTH = Integer.parseInt(cursor.getString(2));
                int DAY = Integer.parseInt(cursor.getString(3));
                int HOURE = Integer.parseInt(cursor.getString(4));
                int MINUT = Integer.parseInt(cursor.getString(5));
                Counter = ProcessCal.MinesDateReturnSecount(YEAR, MONTH, DAY,
                        HOURE, MINUT);
                TH.setText(ProcessCal.GETTimeZeroAdd(HOURE) + ":"
                        + ProcessCal.GETTimeZeroAdd(MINUT));
                setTheme(cursor.getString(6));
                NameAlaram.setText(cursor.getString(6));

                // A stored "0" in column 7 means no command text, so the label is cleared.
                if (!cursor.getString(7).equals("0"))
                    AlarmCommand.setText(cursor.getString(7));
                else
                    AlarmCommand.setText("");

                // The first tick comes one second after setup and each run reschedules itself one
                // second later by uptime, so the Timer text stays blank during that first second.
                handler = new Handler();
                runnable = new Runnable() {
                    public void run() {
                        Time();
                        handler.postAtTime(
                                runnable,
                                SystemClock.uptimeMillis() + 1000);
                    }
                };

                handler.postAtTime(runnable, SystemClock.uptimeMillis() + 1000);

            }
            cursor.close();

        } else {
            finish();
        }
    }

    // Counts down one second and colours the timer by the time left
    public void Time() {
        // Colour bands by Counter: 4000 is green, 100 amber, 10 red, -100 (due within the last 300
        // seconds) green again, -400 blue. Exact values 3600, 20 and 0 match no branch, so the
        // previous colour stays.
        Counter--;
        if (Counter > 3600) {
            Timer.setTextColor(Color.parseColor("#008000"));
        } else if (Counter < 3600 && Counter > 20) {
            Timer.setTextColor(Color.parseColor("#A06000"));
        } else if (Counter < 20 && Counter > 0) {
            Timer.setTextColor(Color.parseColor("#A00000"));
        } else if (Counter < 0 && Counter > -300) {
            Timer.setTextColor(Color.parseColor("#018000"));
        } else if (Counter < 0) {
            Timer.setTextColor(Color.parseColor("#003680"));
        }
        // A positive Counter shows the remaining time formatted by DateTimeCAL. Values from -1 to
        // -299 show the due message, and 0 or anything at or below -300 shows the ended message.
        if (Counter > 0)
            Timer.setText(DateTimeCAL.ConvertSecoundToDay(Counter));
        else if (Counter < 0 && Counter > -300)
            Timer.setText("سر رسید یادآور");
        else
            Timer.setText("یادآور به پایان رسیده است");
    }

    /**
     * Sync.Theme is a "toolbar~bar" colour pair: the first part colours the toolbar, the second
     * the status and navigation bars. The title goes into the custom toolbarMessage view while the
     * activity's own title is blanked. Any failure is swallowed and leaves the current styling.
     */
    public void setTheme(String title) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = ReminderDetails.this.getWindow();
                window.setNavigationBarColor(Color.parseColor(Sync.Theme.split("~")[1]));
            }
        } catch (Exception ex) {
        }
        try {

            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            toolbar.setBackgroundColor(Color.parseColor(Sync.Theme.split("~")[0]));
            ReminderDetails.this.setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            Typeface m_Font = Typeface.createFromAsset(getAssets(), "Fonts/BHoma.ttf");
            TextView toolbarMessage = toolbar.findViewById(R.id.toolbarMessage);
            toolbarMessage.setText(title);
            toolbarMessage.setTypeface(m_Font);
            Window window = ReminderDetails.this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(Color.parseColor(Sync.Theme.split("~")[1]));
            }
        } catch (Exception ex) {
        }
    }
    
    /**
     * Every menu item is handled the same way and reported as consumed. With no open ReminderView
     * instance, the list is reopened with clear-top and new-task flags, after switching accounts
     * first when the reminder belongs to a user other than the running one.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(ReminderView.AC==null)
        {
            if (!iduser.equals(Sync.RUNIDUSER)){
                // TUser is read from the main database: column 0 is the user ID, column 1 the
                // encoded key passed through Sync.DeCode, and column 2 the name shown in the
                // toast.
                Cursor cursor = DataBase.RunQueryWithResultMain("select * from TUser where ID=" + DatabaseUtils.sqlEscapeString(iduser));
                cursor.moveToFirst();
                if (cursor.getCount() != 0) {
                    // The switch toast appears only when some user was already running.
                    if(!Sync.RUNIDUSER.equals(""))
                        ToastC.ToastShow(ReminderDetails.this, "تغییر اکانت به " + cursor.getString(2));
                    CHANGEAccount(Sync.DeCode(cursor.getString(1)), cursor.getString(0));
                    cursor.close();
                } else {
                    cursor.close();
                    // When the user row is missing the activity finishes, but the ReminderView
                    // start below still runs.
                    finish();
                }
            }
                Intent j = new Intent(ReminderDetails.this, ReminderView.class);
                j.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(j);
                finish();

        }
        else
            finish();
        return true;
    }
    
    /**
     * Makes the given user the running account in Sync and in TUser, then refreshes each open
     * screen through its static AC reference. Each refresh has its own try block, so a screen that
     * is not open or fails does not stop the remaining ones. Sync fields are assigned before any
     * refresh runs.
     */
    public void CHANGEAccount(String MD5, String ID) {
        Sync.RUNMD5 = MD5;
        Sync.RUNIDUSER = ID;
        DataBase.UpdateTUserRun("0");
        DataBase.UpdateTUser(Sync.Code(MD5), "1");
        Data.DownloadString("Menuapp", true, Home.IDDevice());

        try {
            // Clearing Lv before the two ListMain calls makes the home list rebuild from scratch.
            HomeFragment.AC.Lv = null;
            HomeFragment.AC.ListMain(true, true, false);
            HomeFragment.AC.ListMain(false, false, false);

        } catch (Exception ex) {
        }

        try {
            GalleryFragment.AC.LiFri.clear();
            if (GalleryFragment.AC.Active) {
                GalleryFragment.AC.UpdateListMain();
            }
        } catch (Exception ex) {

        }

        try {

            HomeFragmentCall.AC.UpdateListMain();

        } catch (Exception ex) {
        }

        try {

            MainQ.AC.UpdateMain();

        } catch (Exception ex) {
        }

        try {
            Home.AC.Update(false);

        } catch (Exception ex) {

        }

        try {

            MainFirst.AC.setTheme();

        } catch (Exception ex) {

        }
        // When Process.PATTERN returns false this activity closes.
        if (!Process.PATTERN("", 0))
            finish();
    
    }
    
    /**
     * Compares the class name against every running service reported by ActivityManager;
     * Integer.MAX_VALUE asks for no limit on the list.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
    

    /**
     * The NIGHT setting picks the mode: "0" follows the system dark theme, "1" goes by local hour
     * (hours 9 to 20 are day, so 22 or 8 give night), "2" forces night and "3" forces day. Any
     * other value leaves Sync.Night unchanged, and a missing row means day. Sync.Theme then comes
     * from ThemeNight, the stored Theme row, or the default pair. Any exception resets Theme to
     * the default pair but keeps whatever Night was set.
     */
    void CheckNight() {
        try {
            Process.KEY();
            Cursor cursor = DataBase.RunQueryWithResultMain("Select * from TSettingApp where ID='NIGHT'");
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                if (cursor.getString(1).equals("0")) {
                    if (isDarkThemeOn())
                        Sync.Night = true;
                    else
                        Sync.Night = false;
                } else if (cursor.getString(1).equals("1")) {
                    Date d = new Date();
                    int hourOfDay = d.getHours();
                    if (hourOfDay < 21 && hourOfDay > 8) {
                        Sync.Night = false;
                    } else
                        Sync.Night = true;
                } else if (cursor.getString(1).equals("2")) {
                    Sync.Night = true;
                } else if (cursor.getString(1).equals("3")) {
                    Sync.Night = false;
                }
            } else {
                Sync.Night = false;
            }
            cursor.close();

            if (Sync.Night) {
                Sync.Theme = Sync.ThemeNight;
            } else {
                Cursor cursor1 = DataBase.RunQueryWithResultMain("Select * from TSettingApp where ID='Theme'");
                if (cursor1.getCount() == 0) {
                    Sync.Theme = "#075E54~#03352F";
                } else {
                    cursor1.moveToFirst();
                    Sync.Theme = cursor1.getString(1);
                }
                cursor1.close();
            }
        } catch (Exception ex) {
            Sync.Theme = "#075E54~#03352F";
        }
    }
    
    boolean isDarkThemeOn() {
        try {
            // Masking uiMode isolates the night bits; any value other than UI_MODE_NIGHT_YES, or
            // an exception, counts as not dark.
            int currentNightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
            if (currentNightMode == Configuration.UI_MODE_NIGHT_YES) {
                return true;
            }

        } catch (Exception ex) {
        }
        return false;
    }
}
