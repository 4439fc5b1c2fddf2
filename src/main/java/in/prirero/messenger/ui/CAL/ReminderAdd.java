/*
 * Shows a form for creating or editing a reminder, with hour and minute spinners, title and
 * command fields, and a repeat spinner. The form is prefilled from intent extras, or from the
 * TAlarm1 row in the local database when an ID is passed. On save it first requires notification
 * policy access on Android M and later. It then joins the part of T2 before "@", hour, minute,
 * title, command, the part after "@", Type and the repeat code with backquotes, passes the result
 * to Data.DownloadStringUser and closes. The database load at the end of onCreate can overwrite T2
 * and Type before any save reads them.
 */
package in.prirero.messenger.ui.CAL;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.robinhood.ticker.TickerUtils;
import com.robinhood.ticker.TickerView;

import in.prirero.messenger.Data;
import in.prirero.messenger.DataBase;
import in.prirero.messenger.ListAD;
import in.prirero.messenger.R;
import in.prirero.messenger.SpinnerText;
import in.prirero.messenger.Sync;
import in.prirero.messenger.ToastC;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ReminderAdd extends AppCompatActivity {
    /**
     * Hour spinner; its items are built in order 0 to 23, so the selected position is the hour
     * itself.
     */
    Spinner HSAlarm;
    /**
     * Minute spinner; position equals minute 0 to 59 for the same reason.
     */
    Spinner MSAlarm;
    /**
     * Reminder ID taken from the "ID" extra; "0" means a new reminder, and any other value
     * switches both the save request and the prefill to edit mode.
     */
    String Edit="0";
    /**
     * Dash-separated text whose first four pieces fill det2, dayon, det and detYEARS when not
     * editing.
     */
    String T1="";
    /**
     * Must contain "@" when saving, because the click handler reads both halves of split("@").
     */
    String T2="";
    /**
     * Sent as-is in the request; becomes "1" when the caller or the stored row fixed the time.
     */
    String Type="0";
    /**
     * Repeat options in display order; position maps to the stored code as 0→"0", 1→"4", 2→"1",
     * 3→"2", 4→"3". The edit branch near the end inverts this mapping, so both must change
     * together.
     */
    List<ListAD.SPinner> alarm;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminder_add);
        setTheme("تنظیم یادآور");
        Intent SupN=getIntent();
        // getExtras() returns null when the activity is started without extras, so callers must
        // always pass a bundle.
        Edit=SupN.getExtras().getString("ID", "0");
        T1=SupN.getExtras().getString("TEXT1","0");
        T2=SupN.getExtras().getString("TEXT2","0");

        final Typeface font = Typeface.createFromAsset(getAssets(), "Fonts/BHoma.ttf");
        // Captured for the click handler, which checks notification policy access before saving.
        final NotificationManager mNotificationManager=(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NightCheck();
        ((TextView)findViewById(R.id.txtREP)).setTypeface(font);
        final Spinner SPANREP=((Spinner)findViewById(R.id.SPANREP33));
        alarm=new ArrayList<>();
        ListAD.SPinner sp=new ListAD.SPinner();
        sp.Text="تکرار یادآور برای یک بار";
        sp.Value="0";
        alarm.add(sp);
        sp=new ListAD.SPinner();
        sp.Text="تکرار یادآور هر روز";
        sp.Value="4";
        alarm.add(sp);
        sp=new ListAD.SPinner();
        sp.Text="تکرار یادآور هر هفته";
        sp.Value="1";
        alarm.add(sp);
        sp=new ListAD.SPinner();
        sp.Text="تکرار یادآور هر ماه";
        sp.Value="2";
        alarm.add(sp);
        sp=new ListAD.SPinner();
        sp.Text="تکرار یادآور هر سال";
        sp.Value="3";
        alarm.add(sp);
        // Position 0, a one-time reminder, stays the default unless an edited row says otherwise.
        SpinnerText repeatAdapter=new SpinnerText(this,alarm);
        SPANREP.setAdapter(repeatAdapter);
        SPANREP.setSelection(0);
        HSAlarm=findViewById(R.id.HSAlarm);
        MSAlarm=findViewById(R.id.MSAlarm);
        final EditText NameAlarm=findViewById(R.id.NameAlarm);
        NameAlarm.setTypeface(font);
        final EditText AlarmCommand=findViewById(R.id.AlarmCommand);
        AlarmCommand.setTypeface(font);

        final Button addnew=findViewById(R.id.AddAlarm);
        addnew.setTypeface(font);
        final TextView txtM=findViewById(R.id.txtM);
        final TextView txtH=findViewById(R.id.txtH);
        txtM.setTypeface(font);
        txtH.setTypeface(font);



        Calendar calNow=Calendar.getInstance();
        List<ListAD.SPinner> minuteItems=new ArrayList<>();
        // Text, value and position are all equal, so getSelectedItemPosition() later yields the
        // minute directly.
        for(int i=0;i<60;i++){
            ListAD.SPinner spinner=new ListAD.SPinner();
            spinner.Text=i+"";
            spinner.Value=i+"";
            minuteItems.add(spinner);
        }
        SpinnerText minuteAdapter=new SpinnerText(this,minuteItems);
        MSAlarm.setAdapter(minuteAdapter);
        // Defaults to the current time, e.g. at 14:37 this selects position 37 and the hour
        // spinner below selects 14.
        MSAlarm.setSelection(calNow.get(Calendar.MINUTE));

        List<ListAD.SPinner> hourItems=new ArrayList<>();
        for(int i=0;i<24;i++){
            ListAD.SPinner spinner=new ListAD.SPinner();
            spinner.Text=i+"";
            spinner.Value=i+"";
            hourItems.add(spinner);
        }
        SpinnerText hourAdapter=new SpinnerText(this,hourItems);
        HSAlarm.setAdapter(hourAdapter);
        HSAlarm.setSelection(calNow.get(Calendar.HOUR_OF_DAY));

        // EditTime format: hour-minute-title-command, "-1"/"0" meaning not set
        String EDIT=SupN.getExtras().getString("EditTime", "0");
        if(!EDIT.equals("0")){
            // Example: "8-30-0-0" selects 8 and 30, locks both spinners, sets Type to "1" and
            // leaves title and command untouched.
            String[]SSK=EDIT.split("-");
            if(Integer.parseInt(SSK[0]) != -1){
                HSAlarm.setSelection(Integer.parseInt(SSK[0]));
                // Locking the spinner keeps the time the caller fixed; Type "1" records that the
                // time was fixed.
                HSAlarm.setEnabled(false);
                Type="1";
            }
            if(Integer.parseInt(SSK[1]) != -1){
                MSAlarm.setSelection(Integer.parseInt(SSK[1]));
                MSAlarm.setEnabled(false);
                Type="1";
            }
            if(!SSK[2].equals("0")){
                NameAlarm.setText(SSK[2]);
            }
            if(!SSK[3].equals("0")){
                AlarmCommand.setText(SSK[3]);
            }
        }

        addnew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On API 23 and later nothing is saved while access is missing; the dialog only
                // opens the system settings screen, so the user must tap save again after granting
                // it.
                if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.M && !mNotificationManager.isNotificationPolicyAccessGranted()){
                    final AlertDialog alertDialog=new AlertDialog.Builder(ReminderAdd.this).create();
                    alertDialog.setCancelable(false);
                    alertDialog.setMessage("لطفا دسترسی به آلارم نمونه را فعال نمایید تا به صورت دقیق آلارم برای شما یادآور شود");
                    // Styling is done in onShow because the dialog's buttons exist only once it is
                    // shown.
                    alertDialog.setOnShowListener( new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialogInterface) {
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
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "باشه",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                                    startActivity(intent);
                                }
                            });
                    // The lookups below must follow show(), since the dialog's views are created
                    // when it is shown.
                    alertDialog.show();
                    TextView messageText = alertDialog.findViewById(android.R.id.message);
                    TextView messageText2 = alertDialog.findViewById(R.id.alertTitle);
                    Button btnPositive = alertDialog.findViewById(android.R.id.button1);
                    Button btnNegative = alertDialog.findViewById(android.R.id.button2);
                    Button btnNeutral = alertDialog.findViewById(android.R.id.button3);
                    messageText.setTypeface(font);
                    messageText2.setTypeface(font);
                    btnPositive.setTypeface(font);
                    btnNegative.setTypeface(font);
                    btnNeutral.setTypeface(font);
                    // Night mode gives the dialog a dark background with white message text.
                    if(Sync.Night){
                        alertDialog.getWindow().setBackgroundDrawableResource(R.color.blackmin);
                        messageText.setTextColor(Color.WHITE);
                    }
                }else {
                    // A title is required; the toast reports through the shared context in Sync.C.
                    if (NameAlarm.getText().length() == 0) {
                        ToastC.ToastShow(Sync.C, "تیتر یادآور را وارد نمایید");
                    } else {
                        String command = AlarmCommand.getText().toString();
                        // An empty command is sent as "0", the same placeholder the edit prefill
                        // turns back into empty text.
                        if (command.length() == 0) {
                            command = "0";
                        }
                        // Example: T2 "A@B", hour 8, minute 30, title "Call", empty command, Type
                        // "0", repeat position 1 gives "A`8`30`Call`0`B`0`4".
                        String requestFields = T2.split("@")[0] + "`" + HSAlarm.getSelectedItemPosition() + "`" + MSAlarm.getSelectedItemPosition() + "`" + NameAlarm.getText() + "`" + command + "`" + T2.split("@")[1] + "`" + Type + "`" + alarm.get(SPANREP.getSelectedItemPosition()).Value;
                        // Edit "0" sends AlarmAdd; otherwise AlarmEdit is sent with the reminder
                        // ID appended as a ninth field.
                        if (Edit.equals("0")) {
                            Data.DownloadStringUser(Sync.RUNIDUSER, Sync.RUNMD5, "AlarmAdd", requestFields, true);
                        } else {
                            Data.DownloadStringUser(Sync.RUNIDUSER, Sync.RUNMD5, "AlarmEdit", requestFields + "`" + Edit, true);
                        }
                        // The activity closes right after the request call; this code does not
                        // wait for a result.
                        finish();
                    }
                }
            }
        });

        TextView det2=findViewById(R.id.det2);
        det2.setTypeface(font);

        TickerView dayon= findViewById(R.id.dayon);
        // The number character list lets the ticker animate between digit values when its text
        // changes.
        dayon.setCharacterLists(TickerUtils.provideNumberList());
        dayon.setTypeface(font);

        TextView det=findViewById(R.id.det1);
        det.setTypeface(font);

        TickerView detYEARS= findViewById(R.id.detYEARS);
        detYEARS.setTypeface(font);
        detYEARS.setCharacterLists(TickerUtils.provideNumberList());


        if(Sync.Night){
            AlarmCommand.setTextColor(Color.WHITE);
            AlarmCommand.setHintTextColor(Color.parseColor("#A9A9A9"));
            NameAlarm.setHintTextColor(Color.parseColor("#A9A9A9"));
            NameAlarm.setTextColor(Color.WHITE);
            txtM.setTextColor(Color.parseColor("#A9A9A9"));
            txtH.setTextColor(Color.parseColor("#A9A9A9"));
            det2.setTextColor(Color.WHITE);
            dayon.setTextColor(Color.WHITE);
            det.setTextColor(Color.WHITE);
            detYEARS.setTextColor(Color.WHITE);

        }

        if(!Edit.equals("0")){
            // Single quotes in the ID are doubled so it stays inside the SQL string literal.
            Cursor cur=DataBase.RunQueryWithResult(Sync.RUNIDUSER,"select * from TAlarm1 where ID='"+Edit.replace("'","''")+"'");
            if(cur.getCount()!=0){
                cur.moveToFirst();
                // Column 8 holds four dash-separated pieces, shown in the same views that T1 fills
                // for a new reminder.
                String[] SS=cur.getString(8).split("-");
                det2.setText(SS[0]);
                dayon.setText(SS[1]);
                det.setText(SS[2]);
                detYEARS.setText(SS[3]);
                NameAlarm.setText(cur.getString(6));
                if(!cur.getString(7).equals("0")){
                    AlarmCommand.setText(cur.getString(7));
                }else{
                    AlarmCommand.setText("");
                }
                // Inverse of the repeat list order, e.g. stored code "4" selects position 1
                // (daily).
                if(cur.getString(11).equals("0")){
                    SPANREP.setSelection(0);
                }else if(cur.getString(11).equals("4")){
                    SPANREP.setSelection(1);
                }else if(cur.getString(11).equals("1")){
                    SPANREP.setSelection(2);
                }else if(cur.getString(11).equals("2")){
                    SPANREP.setSelection(3);
                }else if(cur.getString(11).equals("3")){
                    SPANREP.setSelection(4);
                }
                // Stored minute and hour are used directly as positions, since spinner positions
                // equal their values.
                MSAlarm.setSelection(Integer.parseInt(cur.getString(5)));
                HSAlarm.setSelection(Integer.parseInt(cur.getString(4)));
                // Rebuilds T2 as columns 1-3 joined by "-", then "@" and column 8, so the save
                // handler finds both halves it needs.
                T2=cur.getString(1)+"-"+cur.getString(2)+"-"+cur.getString(3)+"@"+cur.getString(8);
                Type=cur.getString(9);
                // A stored Type of "1" locks both time spinners, as a fixed time from EditTime
                // does.
                if(cur.getString(9).equals("1")){
                    HSAlarm.setEnabled(false);
                    MSAlarm.setEnabled(false);
                }
            }
            // Closed whether or not a row was found.
            cur.close();

        }else{
            // T1 must have at least four dash-separated pieces here.
            String[] SS=T1.split("-");
            det2.setText(SS[0]);
            dayon.setText(SS[1]);
            det.setText(SS[2]);
            detYEARS.setText(SS[3]);

        }

    }

    /**
     * Sets the navigation bar color from the second "~" field of Sync.Theme; any exception is
     * swallowed, so a malformed theme leaves the default. In night mode the lineaddco layout gets
     * a black background.
     */
    void NightCheck(){
        try{
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setNavigationBarColor(android.graphics.Color.parseColor(Sync.Theme.split("~")[1]));
            }
        } catch(Exception e) {        }
        if(Sync.Night){
            LinearLayout item=findViewById(R.id.lineaddco);
            item.setBackgroundColor(Color.BLACK);
        }
    }

    /**
     * Overload taking a title String, distinct from the framework's setTheme(int). The first "~"
     * field of Sync.Theme colors the toolbar, the second colors the status and navigation bars,
     * and failures are ignored.
     */
    public void setTheme(String Title){
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setNavigationBarColor(android.graphics.Color.parseColor(Sync.Theme.split("~")[1]));
            }
        } catch (Exception ee) {
        }
        //setting theme for the toolbar and status bar
        try {
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            toolbar.setBackgroundColor(android.graphics.Color.parseColor(Sync.Theme.split("~")[0]));
            // The built-in title is blanked so only the custom toolbarMessage text shows.
            setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            Typeface font = Typeface.createFromAsset(getAssets(), "Fonts/BHoma.ttf");
            TextView body = toolbar.findViewById(R.id.toolbarMessage);
            body.setText(Title);
            body.setTypeface(font);
            Window window = this.getWindow();
            // Clearing the translucent flag and adding the system-bar-background flag are needed
            // for setStatusBarColor to take effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(Color.parseColor(Sync.Theme.split("~")[1]));
            }
        } catch (Exception ee) {
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the Up arrow enabled in setTheme, simply closes the screen.
        finish();
        return true;
    }
}
