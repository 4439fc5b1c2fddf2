/*
 * Lock-screen activity that either checks a drawn pattern or a biometric prompt against the stored
 * value Md5, or captures a new pattern, depending on the static Type. The outcome goes into the
 * static Result (1 unlocked, 2 new pattern sent, -1 pending), and onDestroy acts on it by routing
 * to the next screen or closing the app's other screens. Past five wrong attempts, a timestamp
 * saved in the settings table locks the view for a countdown that survives restarts. The menu also
 * offers delayed pattern removal and account switching.
 */
package in.prirero.messenger;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.patternlockview.listener.PatternLockViewListener;
import com.andrognito.patternlockview.utils.PatternLockUtils;

import in.prirero.messenger.ui.chat.chat;
import in.prirero.messenger.ui.main.HomeList;
import in.prirero.messenger.ui.result.PagerViewImage;
import in.prirero.messenger.ui.result.PagerViewImageEVENT;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class Pattern extends AppCompatActivity {
    PatternLockView patternLockView;
    /**
     * Read but never assigned in this class; the drawn pattern unlocks only when Process.md5 of
     * its string equals this value.
     */
    public static String Md5 = "";
    /**
     * Current instance, set in onCreate and set back to null as soon as finish runs.
     */
    public static  Pattern AC;
    /**
     * The "MD5" extra of the launching intent; after a successful Type 0 unlock, onDestroy picks
     * the next screen from "1", an empty value or any other value.
     */
    public String ReturnMESSAGE = "";
    /**
     * Last pattern drawn, as PatternLockUtils.patternToString renders it; menu order 12 sends it
     * when a new pattern is being set.
     */
    String Pattern_2 = "";
    public static Boolean Login = false;
    /**
     * Static, so it carries over between instances in the same process; it is reset on success, on
     * the sixth failure and by ACTIVE.
     */
    static int countError = 0; // Count of wrong pattern attempts
    /**
     * Seconds left in the on-screen lock countdown, decremented once per second by RunTime.
     */
    int TimeLock = 0;
    private BiometricPrompt biometricPrompt;
    private Executor executor;
    LinearLayout L;
    private BiometricPrompt.PromptInfo promptInfo;
    TextView T;

    List<ListAD.ListAccount> ListAccount = new ArrayList<ListAD.ListAccount>();

    /**
     * Mode read throughout: 0 and 5 verify the pattern, 1 records a new one, and only 0 triggers
     * the routing in onDestroy.
     */
    public static  int Type = 0;
    /**
     * Outcome flag: -1 while the screen is open, 1 after a successful unlock, 2 after a new
     * pattern is sent; onDestroy resets it to 0.
     */
    public static  int Result = 0;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Installed before anything else so that a crash anywhere in setup goes to CrashHandler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler("Pattern"));
        // Assigned before super.onCreate, so the static reference exists even while the layout is
        // still being built.
        AC= this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pattern);
        Typeface t = Typeface.createFromAsset(getApplicationContext().getAssets(), "Fonts/BHoma.ttf");
        //INIT Control Xml
        if(Sync.Night)
        {
            ((LinearLayout)findViewById(R.id.backpatt)).setBackgroundColor(Color.BLACK);
        }
        // Any exception during setup is swallowed by the outer catch, leaving the screen partly
        // initialised rather than crashing.
        try
        {
            L = findViewById(R.id.linpatt);
            T = findViewById(R.id.TitleShowData);
            T.setTypeface(t);
            T.setVisibility(View.GONE);
            //TYPE 1 is Set Pattern
            try
            {
                // getStringExtra gives null when the extra is absent; on a successful Type 0
                // unlock that null makes the equals call in onDestroy throw, and its catch block
                // opens MainFirst.
                ReturnMESSAGE = getIntent().getStringExtra("MD5");
            }
            catch(Exception ex)
            {
               //Not return sms Md5
            }
            // -1 marks that no outcome has been reached yet.
            Result = -1;
            ImageView f = findViewById(R.id.fingerprint);
            // Unlock modes show the biometric prompt straight away; if building it throws, the
            // fingerprint icon is hidden so only the pattern remains.
            if(Type==0 || Type==5) {
                setTheme("ورود به نوا پیام پلاس "+DataBase.TUserReturn(Sync.RUNIDUSER).Name);
                try {
                    executor = ContextCompat.getMainExecutor(this);
                    biometricPrompt = new BiometricPrompt(Pattern.this, executor, new BiometricPrompt.AuthenticationCallback() {
                        @Override
                        public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                            super.onAuthenticationError(errorCode, errString);
                        }

                        @Override
                        public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                            super.onAuthenticationSucceeded(result);
                            // A biometric success counts like a correct pattern: outcome 1, error
                            // count cleared and LASTV stamped with the current time.
                            Pattern.Result=1;
                            Pattern.countError=0;
                            DataBase.UpdateTSetting("LASTV", DateTimeCAL.getNowDateTime());
                            finish();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                }
                            }, 300);
                        }
                        @Override
                        public void onAuthenticationFailed() {
                            super.onAuthenticationFailed();
                            ToastC.ToastShow(Sync.C, "شناسایی انجام نشد !");
                        }
                    });

                    // Displays the "log in" prompt.

                    promptInfo = new BiometricPrompt.PromptInfo.Builder()
                            .setTitle("ورود به نوا پیام")
                            .setSubtitle("امکان ورود با اثر انگشت و تشخیص چهره")
                            .setNegativeButtonText("ورود با پترن نوا پیام")
                            .build();
                    // Shown at once on entry; tapping the fingerprint icon opens the prompt again
                    // after it has been dismissed.
                    biometricPrompt.authenticate(promptInfo);
                    f.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            biometricPrompt.authenticate(promptInfo);
                        }
                    });
                }
                catch (Exception e){
                        f.setVisibility(View.GONE);
                }
            }
            else
            {
                // Type 1 hides the fingerprint icon and gets its own title; any other value
                // besides 0 and 5 skips setTheme entirely.
                if(Type==1)
                {
                    setTheme("رمز جدید را وارد نمایید");
                    f.setVisibility(View.GONE);
                }
            }
            patternLockView = findViewById(R.id.patternView);
            // Sync.Theme holds '~'-separated colour strings: index 0 colours the panel and
            // toolbar, index 1 the system bars (see setTheme).
            L.setBackgroundColor(Color.parseColor(Sync.Theme.split("~")[0]));
            //Active Check Cant Try lock
            FunectionCheckLock();
            // FunectionCheckLock has already run by now, so if a lock stored earlier is still
            // counting down, the view is disabled and drawing is blocked until it ends.
            patternLockView.addPatternLockListener(new PatternLockViewListener() {
                @Override
                public void onStarted() {

                }

                @Override
                public void onProgress(List<PatternLockView.Dot> progressPattern) { }

                @Override
                public void onComplete(List<PatternLockView.Dot> pattern) {
                    Pattern_2 = PatternLockUtils.patternToString(patternLockView, pattern);
                    if(Type==0 || Type==5) {

                        // Patterns whose string form is shorter than three characters turn red
                        // without counting as a wrong attempt.
                        if(Pattern_2.length()>=3) {
                            if (Process.md5(Pattern_2).equals(Md5)) {
                                patternLockView.setViewMode(PatternLockView.PatternViewMode.CORRECT);
                                Result = 1;
                                countError = 0;
                                DataBase.UpdateTSetting("LASTV", DateTimeCAL.getNowDateTime());
                                // finish is delayed 300 ms so that the CORRECT state is visible
                                // before the screen closes.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        finish();
                                    }
                                }, 300);

                            }
                            else {
                                patternLockView.setViewMode(PatternLockView.PatternViewMode.WRONG);
                                countError++;
                                // The sixth consecutive wrong pattern (countError reaching 6)
                                // resets the counter, stores the current time as WORINGLOCK and
                                // calls FunectionCheckLock, which starts the 60-second lock.
                                if(countError>5)
                                {
                                    countError=0;
                                    DataBase.UpdateTSetting("WORINGLOCK", DateTimeCAL.getNowDateTime());
                                    FunectionCheckLock();
                                }
                            }
                        }
                        else
                        {
                            patternLockView.setViewMode(PatternLockView.PatternViewMode.WRONG);
                        }
                    }
                    else
                    {
                        // In set mode a too-short pattern only gets a warning; an accepted one
                        // waits in Pattern_2 until the menu item with order 12 is chosen.
                        if(Type==1) {
                            if(Pattern_2.length()<3)
                            {
                                ToastC.ToastShow(getApplicationContext(),"رمز شما باید بیش از 3 انتخاب باشد");
                                patternLockView.setViewMode(PatternLockView.PatternViewMode.WRONG);
                            }

                        }
                    }
                }

                @Override
                public void onCleared() {

                }
            });

        }
        catch (Exception ex)
        {

        }
    }

    /**
     * Reads the WORINGLOCK timestamp and then either unlocks or shows the countdown. Compare is 60
     * minus what DateTimeCAL.CompareSecound returns for now against that timestamp. If that call
     * returns 15, then 45 remains: the view is disabled and greyed and TimeLock(45) counts down.
     * Once it returns 60 or more, the setting is deleted and ACTIVE re-enables the view. With no
     * stored timestamp there is no lock.
     */
    void FunectionCheckLock()
    {
        try {
            String lockedAt=DataBase.TSettingReturn("WORINGLOCK");
            if(lockedAt!=null)
            {
                long Compare=DateTimeCAL.CompareSecound(DateTimeCAL.getNowDateTime(),lockedAt);
                Compare=60-Compare;
                if(Compare<1)
                {
                    DataBase.DeleteTSetting("WORINGLOCK");
                    ACTIVE();
                }
                else
                {
                    patternLockView.setEnabled(false);
                    T.setVisibility(View.VISIBLE);
                    L.setBackgroundColor(Color.parseColor("#686868"));
                    T.setBackgroundColor(Color.parseColor("#686868"));
                    TimeLock((int)Compare);
                }
            }
            else
            {
                ACTIVE();
            }
        }
        catch (Exception ex)
        {

        }
    }
    /**
     * Reverses the locked look: hides the countdown text, restores the theme colour, clears the
     * error count and re-enables drawing.
     */
    void ACTIVE()
    {
        T.setVisibility(View.GONE);
        countError=0;
        L.setBackgroundColor(Color.parseColor(Sync.Theme.split("~")[0]));
        patternLockView.setEnabled(true);
    }
    /**
     * Overloads Activity.setTheme with a String parameter, so it styles the window rather than
     * applying a theme resource. It installs the toolbar and colours it with Sync.Theme index 0,
     * puts Title in the custom toolbarMessage view with the BHoma font, and colours the status and
     * navigation bars with index 1. The two try blocks are separate, so a failure in the first
     * does not stop the second.
     */
    public  void setTheme(String Title)
    {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setNavigationBarColor(Color.parseColor(Sync.Theme.split("~")[1]));
            }
        }
        catch (Exception ex) { }
        try {
            //-1- set custom toolbar
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            //-2- set Color toolbar
            toolbar.setBackgroundColor(Color.parseColor(Sync.Theme.split("~")[0]));
            //-3- set title toolbar
            setTitle("");

            //-4
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);


            Typeface t = Typeface.createFromAsset(getAssets(), "Fonts/BHoma.ttf");
            TextView Title0 = toolbar.findViewById(R.id.toolbarMessage);
            Title0.setText(Title);
            Title0.setTypeface(t);

            //-5- set color status br and set all sdk version
            Window window = getWindow();
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(Color.parseColor(Sync.Theme.split("~")[1]));
            }
        }
        catch (Exception e)
        {

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Type 1 inflates main_pattern_accept and every other Type inflates main_pattern;
        // onOptionsItemSelected tells the items apart by their order values 10, 11 and 12.
        if(Type==1)
        {
            getMenuInflater().inflate(R.menu.main_pattern_accept, menu);
        }
        else {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.main_pattern, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item ) {

        // Take appropriate action for each action item click
        switch (item.getItemId()) {
            // The home (up) arrow behaves like Back.
            case android.R.id.home:
                onBackPressed();
                return true;

        }

        // Take appropriate action for each action item click
        switch (item.getOrder()) {
            // Order 10 works in two presses: the first stores REMPATT with the current time, and a
            // press at least 20 minutes later by DateTimeCAL.CompareMinuts deletes it and opens
            // NumberLoginForPattern. A press after 7 minutes instead shows 13 minutes remaining.
            case 10:
                //Request pattern removal after a 20 minute wait

                String removeRequestedAt=DataBase.TSettingReturn("REMPATT");
                if (removeRequestedAt!=null)
                {
                    int minutesSince=(int)DateTimeCAL.CompareMinuts(DateTimeCAL.getNowDateTime(),removeRequestedAt);
                    //Convert to Minuts
                    if(minutesSince>=20) {
                        DataBase.DeleteTSetting("REMPATT");
                       startActivity(new Intent(this, NumberLoginForPattern.class));
                    }
                    else
                    {
                        ToastC.ToastShow(Sync.C,(20-minutesSince)+" دقیقه دیگر امکان حذف پترن برای شما فعال خواهد شد");
                    }

                }
                else
                {
                    DataBase.UpdateTSetting("REMPATT", DateTimeCAL.getNowDateTime());
                    ToastC.ToastShow(Sync.C, "20 دقیقه دیگر امکان حذف پترن برای شما فعال خواهد شد");
                }
                break;
            case 11:

                // Order 11 opens the account picker dialog.
                ShowListAccount();
                break;
            case 12:
                // Order 12 accepts the new pattern only if its string is longer than 3 characters.
                // It then sends "SetPattern", the pattern and its Process.md5 value joined by '~'
                // through Sync.Send, sets Result to 2 and closes.
                if(Pattern_2.length()>3) {
                    Sync.Send("SetPattern~"+Pattern_2+"~"+Process.md5(Pattern_2));
                    Result=2;
                    finish();
                }
                else
                {
                    ToastC.ToastShow(getApplication(),"پترن کوتاه است");
                }

                break;
            default:
                break;

        }
        // Items handled above still reach the superclass, and its return value is returned.
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void finish()
    {
        // Cleared here rather than in onDestroy, so AC is null as soon as closing begins.
        AC=null;
        super.finish();
    }
    @Override
    protected void onDestroy() {
        try
        {
            // Routing happens only for Type 0; other types only reset state. After a success,
            // ReturnMESSAGE picks the next screen. "1" opens the events pager. An empty value
            // opens MainFirst, but only when none of the listed screens is open. Any other value
            // opens Message with ReturnMESSAGE as its MD5 extra, using CLEAR_TOP and SINGLE_TOP to
            // reuse an existing Message. Without success, CloseAll finishes the other screens.
            if(Type==0) {
                if (Result == 1) {
                    Login = true;

                    if(ReturnMESSAGE.equals("1"))
                    {
                        MyApp.ActiveApp =true;
                        Intent sms = new Intent(this, PagerViewImageEVENT.class);
                        sms.putExtra("Fun", "AlertShowNazar");
                        sms.putExtra("Data", "" );
                        sms.putExtra("Title", "رخدادهای نوا پیام" );
                        sms.putExtra("Action", "ShowRN" );
                        sms.putExtra("Image", "0" );
                        sms.putExtra("w", 0);
                        sms.putExtra("h", 0);
                        startActivity(sms);
                    }
                    else if(ReturnMESSAGE.equals("")) {
                        Result=0;
                        if(PagerViewImage.AC == null && PagerViewImageEVENT.AC == null && Message.MAC==null && HomeList.AC==null && MainFirst.AC==null)
                        {
                            MyApp.ActiveApp =true;
                            // A successful unlock that opens MainFirst or Message also deletes any
                            // pending REMPATT removal request.
                            DataBase.DeleteTSetting("REMPATT");
                            startActivity(new Intent(this, MainFirst.class));
                        }


                    }
                    else
                    {
                        Result=0;
                        MyApp.ActiveApp =true;
                        Intent sms = new Intent(this, Message.class);
                        sms.putExtra("MD5", ReturnMESSAGE); //send Data Return
                        sms.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                        DataBase.DeleteTSetting("REMPATT");
                        startActivity(sms);

                    }

                }
                else
                {
                    CloseAll();
                }

            }
        }
        catch (Exception e1)
        {
            // Any exception above falls back to opening MainFirst, whether or not the unlock
            // succeeded.
            MyApp.ActiveApp =true;
            DataBase.DeleteTSetting("REMPATT");
            startActivity(new Intent(this, MainFirst.class));
        }

        // Shared state is reset before super.onDestroy, so the next launch starts from Result 0
        // with no countdown.
        ReturnMESSAGE = "";
        TimeLock = 0;
        Result = 0;
        super.onDestroy();
        MainFirst.RemRam(this);
    }

    /**
     * Finishes each tracked screen whose static reference is non-null and skips those that are
     * null.
     */
    void CloseAll()
    {
        if(Message.MAC!=null) {
            Message.MAC.finish();
        }
        if(MainFirst.AC!=null) {
            MainFirst.AC.finish();
        }
        if(Setting.AC!=null) {
            Setting.AC.finish();
        }
        if(PagerViewImage.AC!=null) {
            PagerViewImage.AC.finish();
        }
        if(PagerViewImageEVENT.AC!=null) {
            PagerViewImageEVENT.AC.finish();
        }
        if(HomeList.AC!=null) {
            HomeList.AC.finish();
        }
        if(chat.AC!=null) {
            chat.AC.finish();
        }
    }
    /**
     * Stores one more than the requested seconds because RunTime decrements before displaying; the
     * first number shown, one second later, therefore equals Times.
     */
    void TimeLock(int Times)
    {
        TimeLock = Times+1;
        RunTime();
    }
    /**
     * Posts itself every 1000 ms on a new Handler to update the countdown text. When TimeLock
     * reaches 0 it hands back to FunectionCheckLock, which either unlocks or restarts the count if
     * the stored time still leaves seconds.
     */
    void RunTime()
    {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    TimeLock--;
                    T.setText("قفل شد تا "+TimeLock+" ثانیه دیگر ...");
                    if(TimeLock<=0)
                    {
                         FunectionCheckLock();
                    }
                    else
                    {
                        RunTime();
                    }
                } catch (Exception e) {

                }
            }
        }, 1000);
    }
    /**
     * Builds the account picker from TUser, sorted on the Run column in descending order, and
     * shows it in a dialog. Columns used are 0 id, 1 encoded MD5 passed through Sync.DeCode, 2
     * name and 3 image. An account counts as online when no TOFFLINE row has its id, and the one
     * equal to Sync.RUNIDUSER is labelled active. A sentinel entry is appended last for adding an
     * account.
     */
    void ShowListAccount()
    {
        ListAccount.clear();
        //Get all accounts
        Cursor userRows = DataBase.RunQueryWithResultMain("Select * from TUser order by Run desc");
        // moveToFirst plus a loop bounded by getCount with moveToNext visits each row once; an
        // empty table leaves only the sentinel entry.
        userRows.moveToFirst();
        for (int i = 0; i < userRows.getCount(); i++) {
            ListAD.ListAccount m=new ListAD.ListAccount();
            m.iduser = userRows.getString(0);
            m.Name = userRows.getString(2);
            m.Image = userRows.getString(3);

            Cursor isOnline = DataBase.RunQueryWithResultMain("select * from TOFFLINE where ID='"+m.iduser+"'");
            if(isOnline.getCount()==0)
            {
                m.Online = true;
                if(m.iduser.equals(Sync.RUNIDUSER))
                {
                    m.Commend = "Online & Active";
                }
                else
                {
                    m.Commend = "Online";
                }
            }
            else
            {
                m.Online = false;
                if(m.iduser.equals(Sync.RUNIDUSER))
                {
                    m.Commend = "Offline And Active";
                }
                else
                {
                    m.Commend = "Offline";
                }
            }
            isOnline.close();

            m.MD5 = Sync.DeCode(userRows.getString(1));
            m.Count=DataBase.getCountNoReadDataBASE(m.iduser);

            // Rows with no name get placeholder text, an empty image and an unread count of "0".
            if(m.Name==null)
            {
                m.Name = "در حال بارگذاری";
                m.Image = "";
                m.Commend = "در حال بارگذاری";
                m.Count="0";
            }
            ListAccount.add(m);
            userRows.moveToNext();
        }
        userRows.close();
        //Add new account entry
        ListAD.ListAccount m=new ListAD.ListAccount();
        // Id "0" is the marker the click handler checks in order to open ActivityLogin instead of
        // switching accounts.
        m.iduser = "0";
        m.Name = "اضافه کردن اکانت جدید";
        m.Image = Data.URLSERVER+"/Image/addaccount.png";
        m.MD5="";
        m.Commend="";
        ListAccount.add(m);

        View view = getLayoutInflater().inflate(R.layout.selectmessage, null);
        ListView selectMessage = view.findViewById(R.id.selectMessage);
        selectMessage.setAdapter(new ShowListAccount(getApplicationContext(), R.layout.rowyoutext2, ListAccount, false));
        if(Sync.Night)
        {
            selectMessage.setBackgroundColor(Color.parseColor("#404040"));
        }
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setView(view);
        final AlertDialog at=alert.show();
        selectMessage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //Click
                if(ListAccount.get(position).iduser.equals("0")) {
                    //Open add account
                    Intent intent = new Intent(Pattern.this, ActivityLogin.class);
                    Pattern.this.startActivity(intent);
                }
                else
                {
                    CHANGEAccount(ListAccount.get(position).MD5,ListAccount.get(position).iduser);
                }
                // The dialog is dismissed after either choice.
                at.dismiss();
            }

        });
    }

    /**
     * Switches the running account: sets Sync.RUNMD5 and RUNIDUSER, clears Login, calls
     * UpdateTUserRun("0") and then UpdateTUser with Sync.Code of md5 and "1", and sets Sync.Online
     * false when TOFFLINE has a row for ID.
     */
    public void CHANGEAccount(String md5,String ID)
    {
        //change account rootapp
        Sync.RUNMD5 = md5;
        Sync.RUNIDUSER = ID;
        Result =0;

        Login = false;
        //Set off user last
        DataBase.UpdateTUserRun("0");
        //Set on new user Active
        DataBase.UpdateTUser(Sync.Code(md5), "1");

        Cursor c=DataBase.RunQueryWithResultMain("select * from TOFFLINE where ID='"+ID+"'");
        if (c.getCount()!=0)
        {
            //We Off
            Sync.Online=false;
        }
        else
        {
            Sync.Online=true;
        }
        c.close();
        // Other screens are closed before the pattern check; when Process.PATTERN("",1) returns
        // false the method stops there and this screen stays open.
        CloseAll();
        if(!Process.PATTERN("",1))
        {
            return;
        }

        startActivity(new Intent(this, MainFirst.class));
        // Result is set to 1 before finish, so with Type 0 onDestroy takes the success branch
        // instead of CloseAll.
        Result = 1;
        finish();

    }

}
