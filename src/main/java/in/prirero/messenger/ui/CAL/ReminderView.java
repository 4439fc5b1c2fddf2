/*
 * Lists the user's saved reminders with a live countdown for each. onCreate applies the theme
 * colours and then calls Update. Update reads every TAlarm1 row and gets each reminder's remaining
 * time from ProcessCal. It places upcoming reminders first, soonest first, and passed ones after
 * them, most recently passed first. The first Update also creates the adapter and starts a Handler
 * loop that calls Time once per second. Time counts each timer down, reformats its text and
 * redraws the list. The static AC refers to the open instance from onCreate until finish.
 */
package in.prirero.messenger.ui.CAL;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import in.prirero.messenger.Data;
import in.prirero.messenger.DataBase;
import in.prirero.messenger.DateTimeCAL;
import in.prirero.messenger.ListAD;
import in.prirero.messenger.MainFirst;
import in.prirero.messenger.R;
import in.prirero.messenger.Sync;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ReminderView extends AppCompatActivity {
    /**
     * Assigned in onCreate and reset to null in finish.
     */
    public static ReminderView AC = null;
    ListView LV = null;
    AdapterReminderView Ad = null;
    Handler handler = null;
    Runnable runnable = null;
    /**
     * Backing list shared with the adapter; Update clears and refills this same list, so the
     * adapter stays attached to it across refreshes.
     */
    List<ListAD.ListReminder> Alarm = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminder_view);
        setTheme("لیست یادآورها");
        AC = this;
        LV = findViewById(R.id.listAdd);
        NightCheck();
        // Must run after LV is looked up, because the first Update sets the adapter on LV.
        Update();
        Data.DownloadString("AlarmList", false, "");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending tick so Time no longer runs against the adapter once the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        MainFirst.RemRam(this);
    }

    @Override
    public void finish() {
        AC = null;
        super.finish();
    }

    void NightCheck() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Sync.Theme holds "~"-separated colours: index 1 colours the system bars and
                // index 0 the toolbar; a malformed value is swallowed and the default colour
                // stays.
                getWindow().setNavigationBarColor(Color.parseColor(Sync.Theme.split("~")[1]));
            }
        } catch (Exception ignored) {
        }

        if (Sync.Night) {
            ((LinearLayout) findViewById(R.id.Detailsid)).setBackgroundColor(Color.BLACK);
        }
    }

    /**
     * Overload taking a title string, separate from the framework's resource-id setTheme; an
     * exception at any step skips all remaining toolbar and status-bar styling.
     */
    public void setTheme(String NAME) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setNavigationBarColor(Color.parseColor(Sync.Theme.split("~")[1]));
            }
        } catch (Exception ignored) {
        }

        try {
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            toolbar.setBackgroundColor(Color.parseColor(Sync.Theme.split("~")[0]));
            // The default title is blanked because the name is shown in the toolbar's own TextView
            // with the custom font instead.
            setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            Typeface tf = Typeface.createFromAsset(getAssets(), "Fonts/BHoma.ttf");
            TextView toolbarTextView = toolbar.findViewById(R.id.toolbarMessage);
            toolbarTextView.setText(NAME);
            toolbarTextView.setTypeface(tf);
            ((TextView) findViewById(R.id.HelpA)).setTypeface(tf);
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(Color.parseColor(Sync.Theme.split("~")[1]));
            }
        } catch (Exception ignored) {
        }
    }


    /**
     * One tick: each CountTimer drops by one and is reformatted, so passed reminders keep growing
     * more negative; the adapter refresh is posted to the UI thread.
     */
    void Time() {
        for (int i = 0; i != Alarm.size(); i++) {
            Alarm.get(i).CountTimer -= 1;
            Alarm.get(i).StringCounter = DateTimeCAL.ConvertSecoundToDay(Alarm.get(i).CountTimer);
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Ad.notifyDataSetChanged();
            }
        });
    }

    public void Update() {
        // The ID ordering is discarded by the sorts below. Columns used: 0 id, 1 to 5 year, month,
        // day, hour, minute, 6 title, 7 command, 8 dash-separated field, 11 repeat.
        Cursor CR = DataBase.RunQueryWithResult(Sync.RUNIDUSER, "select * from TAlarm1 order by ID desc");
        List<ListAD.ListReminder> passedReminders = new ArrayList<>();
        Alarm.clear();
        CR.moveToFirst();
        // With an empty table the loop never runs and Alarm stays empty.
        for (int i = 0; i != CR.getCount(); i++) {
            ListAD.ListReminder reminderRow = new ListAD.ListReminder();
            reminderRow.id = CR.getString(0);
            reminderRow.Y = Integer.parseInt(CR.getString(1));
            reminderRow.M = Integer.parseInt(CR.getString(2));
            reminderRow.D = Integer.parseInt(CR.getString(3));
            reminderRow.H = Integer.parseInt(CR.getString(4));
            reminderRow.Min = Integer.parseInt(CR.getString(5));
            reminderRow.Repeat = Integer.parseInt(CR.getString(11));
            // Column 8 needs at least four dash-separated parts; for example "a-b-c-d" fills s1 to
            // s4.
            String[] S = CR.getString(8).split("-");
            reminderRow.s1 = S[0];
            reminderRow.s2 = S[1];
            reminderRow.s3 = S[2];
            reminderRow.s4 = S[3];
            // Time remaining until the reminder; a negative result means it has already passed.
            reminderRow.CountTimer = ProcessCal.MinesDateReturnSecount(reminderRow.Y, reminderRow.M, reminderRow.D, reminderRow.H, reminderRow.Min);
            reminderRow.title = CR.getString(6);
            reminderRow.command = CR.getString(7);
            // A stored command of "0" is shown as no command.
            if (reminderRow.command.equals("0")) {
                reminderRow.command = "";
            }
            // Exactly zero still counts as upcoming.
            if (reminderRow.CountTimer < 0) {
                passedReminders.add(reminderRow);
            } else {
                Alarm.add(reminderRow);
            }
            CR.moveToNext();
        }
        CR.close();
        //مرتب کردن
        Collections.sort(Alarm, new Comparator<ListAD.ListReminder>() {
            @Override
            public int compare(ListAD.ListReminder g1, ListAD.ListReminder g2) {
                if (g1.CountTimer > g2.CountTimer) return 1;
                if (g1.CountTimer < g2.CountTimer) return -1;
                return 0;
            }
        });

        // Descending on the negative counts: -5000, -10, -300 becomes -10, -300, -5000, so the
        // most recently passed comes first.
        Collections.sort(passedReminders, new Comparator<ListAD.ListReminder>() {
            @Override
            public int compare(ListAD.ListReminder g1, ListAD.ListReminder g2) {
                if (g1.CountTimer < g2.CountTimer) return 1;
                if (g1.CountTimer > g2.CountTimer) return -1;
                return 0;
            }
        });
        // Passed reminders always follow all upcoming ones.
        Alarm.addAll(passedReminders);
        //پایان مرتب کردن

        if (Ad == null) {

            // Runs only on the first Update: it attaches the adapter, ticks once immediately and
            // starts the repeating timer; later calls only refresh.
            Ad = new AdapterReminderView(this, Alarm);
            LV.setAdapter(Ad);
            Time();
            handler = new android.os.Handler();
            // Calls Time and schedules itself again, so ticking continues until onDestroy removes
            // the callbacks.
            runnable = new Runnable() {
                public void run() {
                    Time();
                    handler.postAtTime(runnable, System.currentTimeMillis() + 1000);
                    handler.postDelayed(runnable, 1000);
                }
            };
            handler.postAtTime(runnable, System.currentTimeMillis() + 1000);
            handler.postDelayed(runnable, 1000);
        } else {
            // Alarm was refilled in place, so notifying the existing adapter is enough.
            Ad.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_reminder, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The menu item with order 99 opens the help dialog; any other item, including the up
        // arrow, leaves the screen.
        if (item.getOrder() == 99) {
            final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setCancelable(false);
            final Typeface font = Typeface.createFromAsset(getAssets(), "Fonts/BHoma.ttf");
            alertDialog.setMessage("با استفاده از این سرویس میتوانید تمام یادآورهای خود را اعم از سررسید قصدها ، تولدها ، کارهای هفتگی و ... از بخش تقویم به این بخش اضافه کنید تا بر اساس اولویت برای شما نمایش داده و در زمان موعد به شما اطلاع رسانی شود برای گذاشتن یادآور کافی است در تقویم نمونه بر روی روز مورد نظر کلیک بلند نمایید تا وارد صفحه یادآور شوید");

            // Buttons are styled in onShow because the dialog creates its button views only when
            // it is shown.
            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    Button btnPositive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    btnPositive.setTextSize(13);
                    btnPositive.setBackgroundColor(Color.parseColor("#155400"));
                    btnPositive.setTextColor(Color.parseColor("#FFFFFF"));
                    btnPositive.setTypeface(font);
                    Button btnNeutral = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                    btnNeutral.setTextSize(13);
                    btnNeutral.setTextColor(Color.parseColor("#E1163C"));
                    btnNeutral.setTypeface(font);
                }
            });

            // Empty listener: clicking only dismisses the dialog.
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "باشه", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            // The message, title and button views exist only after show, so the lookups must
            // follow it.
            alertDialog.show();
            TextView messageView = alertDialog.findViewById(android.R.id.message);
            TextView ct = alertDialog.findViewById(R.id.alertTitle);
            Button btn1 = alertDialog.findViewById(android.R.id.button1);
            Button btn2 = alertDialog.findViewById(android.R.id.button2);
            Button btn3 = alertDialog.findViewById(android.R.id.button3);

            messageView.setTypeface(font);
            ct.setTypeface(font);
            btn1.setTypeface(font);
            btn2.setTypeface(font);
            btn3.setTypeface(font);

            // Night mode switches the dialog to a dark background with white message text.
            if (Sync.Night) {
                alertDialog.getWindow().setBackgroundDrawableResource(R.color.blackmin);
                messageView.setTextColor(Color.WHITE);
            }
        } else {
            // When MainFirst.DES is set, MainFirst is started with CLEAR_TOP before finishing;
            // otherwise finishing just returns to the previous screen.
            if (MainFirst.DES) {
                Intent Int = new Intent(this, MainFirst.class);
                Int.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(Int);
                finish();
            } else {
                finish();
            }
        }
        return true;
    }
}
