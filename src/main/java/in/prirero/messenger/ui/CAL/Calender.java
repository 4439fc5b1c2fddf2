/*
 * Activity that shows a paged calendar, where page 3000 of the ViewPager is the current month and
 * each page step away from it moves one month: higher pages are earlier months and lower pages are
 * later months. onCreate reads today's date from ProcessCal, sets fonts, night mode and theme
 * colours from the TSettingApp table, then builds the pager adapter in RUNStiker, and may jump to
 * a date passed in the "SelDate" extra. Month event strings arrive through DateEventRecive and
 * fill ListEvent and ListEvent3, which the adapter's pages read back through the static AC
 * instance. Alarms (TAlarm1) and the prayer-time location (LocOG) are reloaded on resume, and
 * cached pages in CatchCal are dropped when alarms change. GO and GOTO translate between pager
 * positions and year/month pairs, so both depend on DateNowYears and DateNowMounth being set
 * first.
 */
package in.prirero.messenger.ui.CAL;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.robinhood.ticker.TickerUtils;
import com.robinhood.ticker.TickerView;

import in.prirero.messenger.Data;
import in.prirero.messenger.DataBase;
import in.prirero.messenger.DateTimeCAL;
import in.prirero.messenger.ListAD;
import in.prirero.messenger.MainFirst;
import in.prirero.messenger.R;
import in.prirero.messenger.SpinnerText;
import in.prirero.messenger.Sync;
import in.prirero.messenger.ToastC;
import in.prirero.messenger.ui.result.PagerViewImage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Calender extends AppCompatActivity implements RecycleViewSticker.ItemClickListener
{

    /**
     * Live instance of this activity, set in onCreate and cleared in finish; listeners and GOTO
     * read dates through it.
     */
    public  static Calender AC;
    /**
     * Sticker list adapter used by onItemClick; it is attached to recyclerView on the first click
     * only.
     */
    public RecycleViewSticker adapter =null;
    /**
     * Pager adapter for the month pages; it is recreated on every RUNStiker call, and
     * notifyDataSetChanged on it is how month pages are redrawn after data changes.
     */
    public adapterSticker ppSTICKER = null;

    public ViewPager VP=null;
    public ImageView BackCalender;
    public Typeface font=null;
    public Typeface font2=null;
    /**
     * Today's Persian date parts come from ProcessCal.GetDate in onCreate, and GO and GOTO use
     * them as the anchor for page 3000.
     */
    public   int DateNowDay=0;
    /**
     * Day highlighted in the month view; set from today, from the go-to dialog or from the SelDate
     * extra.
     */
    public   int DateDaySelect=0;
    public   String DateNameDaySelect="";
    /**
     * Compared by DateEventRecive against an incoming month to decide whether to redraw at once.
     */
    public  int DateMounthSelect=0;
    public int DateMounthSelectMiladi =0;
    public  int DateNowMounth=0;
    public int DateNowYears=0;
    public TextView det1 ;
    public TextView det2 ;
    public TextView og1 ;
    public TextView og2 ;
    public TextView og3 ;
    public TextView og4 ;
    public TextView og5 ;
    public TextView og6 ;
    public TextView txtGamari ;
    public TextView txtGamari2 ;
    public TextView txtGar ;
    public TextView txtDetail ;
    public TickerView DayOn;
    public TickerView detYEARS;
    /**
     * Pending navigation target as year and month; 0 in YSelect means no jump is pending, and GO
     * resets both after use.
     */
    int YSelect=0,MSelect=0;
    /**
     * Default coordinates that UpdateLocation compares against the stored LocOG value; a differing
     * stored value replaces them.
     */
    public double lat=35.71789;
    public double lon=51.386044;
    /**
     * When true, the next onResume only clears it and skips both the pending jump and the
     * alarm/location refresh.
     */
    boolean ALARMADD=false;
    public  static int First=0;
    /**
     * Cache of rendered calendar data keyed by pager position; it is recreated in onCreate and
     * trimmed near the current page by UpdateAlarm.
     */
    public static ArrayList<ListAD.CatchCalender> CatchCal;
    /**
     * Set when events arrive for a month other than DateMounthSelect, instead of redrawing at
     * once.
     */
    boolean UpdatePages =false;
    /**
     * One entry per year/month received; DateEventRecive replaces an entry with the same Y and M
     * rather than adding a second.
     */
    public List<ListAD.CalenderEE> ListEvent=new ArrayList<>();
    public List<ListAD.CalenderEE2> ListEvent2=new ArrayList<>();
    /**
     * Background values per year/month, filled by DateEventRecive only when the ninth '@' field is
     * present.
     */
    public List<ListAD.CalenderEE3> ListEvent3=new ArrayList<>();
    ArrayList<ListAD.ListSubStiker> Substick=new ArrayList<>();
    ArrayList<ListAD.ListMainStiker> stick=new ArrayList<>();
    /**
     * Alarm days loaded from TAlarm1 by UpdateAlarm; its previous size is what decides whether
     * alarms changed.
     */
    List<ListAD.AlarmCal> Alarm =new ArrayList<>();
    RecyclerView recyclerView;
    /**
     * True until the first sticker click, which attaches the adapter instead of refreshing it.
     */
    boolean FirstSTICKER=true;
    /**
     * Index of the sticker currently marked Active; clicks on this index are ignored.
     */
    int LASTPS=1;
    /**
     * On resume, a pending jump from the go-to dialog or SelDate is served first; otherwise alarms
     * and location are re-read and the pager is redrawn only if either changed.
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        if(ALARMADD)
        {
            ALARMADD=false;
        }
        else
        {

            // YSelect is still non-zero here only if GO has not run yet for the current selection,
            // because GO always resets it.
            if (YSelect!=0)
            {
                GO();
            }
            else
            {
                // Both calls run before the test, so the location is refreshed even when the
                // alarms already changed.
                boolean alarmsChanged=UpdateAlarm(false);
                boolean locationChanged=UpdateLocation();
                if (alarmsChanged || locationChanged)
                    ppSTICKER.notifyDataSetChanged();
            }
        }

    }
    /**
     * Turns YSelect/MSelect into a pager index by counting months: for example, with today at
     * 1402/5 and a target of 1401/11, ROW is 16823 and AELAN is 16829, so TOTAL = 3000 + 6 = 3006,
     * since earlier months sit at higher pages.
     */
    void GO()
    {
        int ROW=YSelect * 12 + MSelect;
        int AELAN=DateNowYears * 12 + DateNowMounth;
        int TOTAL=0;
        if (AELAN > ROW)
            TOTAL = 3000 + (AELAN - ROW);
        else
            TOTAL = 3000 - (ROW - AELAN);
        // Pages 0..6000 cover 3000 months, or 250 years, on each side of today; targets outside
        // that range only show a toast.
        if (TOTAL <=6000 && TOTAL >=0  )
        {
            if(VP.getCurrentItem()==TOTAL)
                VP.setCurrentItem(TOTAL);
            else
                VP.setCurrentItem(TOTAL);

            ppSTICKER.notifyDataSetChanged();
        }
        else
        {
            ToastC.ToastShow(this,"خارج از محدوده گاهشمار");
        }
        // Clearing the target prevents onResume from repeating the same jump.
        YSelect=0;
        MSelect=0;

    }


    /**
     * CheckNight must run first because it sets Sync.Night and Sync.Theme, which the colouring
     * below reads; night mode turns the background black and the date texts white.
     */
    void NightCheck()
    {
        CheckNight();
        try
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                // Sync.Theme holds "primary~dark" colours; index 1 is the dark one, used for the
                // system bars. A malformed value is caught and leaves the default bar colour.
                getWindow().setNavigationBarColor(Color.parseColor(Sync.Theme.split("~")[1]));
            }
        }
        catch (Exception ex)
        {

        }
        if(Sync.Night)
        {
            ((ImageView) findViewById(R.id.BackCalender2)).setColorFilter(Color.BLACK);
            ((LinearLayout) findViewById(R.id.backhomelist)).setBackgroundColor(Color.BLACK);
            DayOn.setTextColor(Color.WHITE);
            det1.setTextColor(Color.WHITE);
            detYEARS.setTextColor(Color.WHITE);
            det2.setTextColor(Color.WHITE);
            og1.setTextColor(Color.WHITE);
            og2.setTextColor(Color.WHITE);
            og3.setTextColor(Color.WHITE);
            og4.setTextColor(Color.WHITE);
            og5.setTextColor(Color.WHITE);
            og6.setTextColor(Color.WHITE);
        }
    }
    /**
     * Returns true only when the stored "lat~lon" in LocOG differs exactly from the current
     * lat/lon; in that case it adopts the new values and refreshes the place name.
     */
    public boolean UpdateLocation()
    {
        Cursor curr = DataBase.RunQueryWithResult(Sync.RUNIDUSER, "Select * from TSettingApp where ID='LocOG'");
        if (curr.getCount() != 0)
        {
            curr.moveToFirst();
            // The setting value in column 1 is split on '~' into latitude then longitude; a
            // non-numeric part throws out of this method.
            Double latt= Double.parseDouble(curr.getString(1).split("~")[0]);
            Double lonn= Double.parseDouble(curr.getString(1).split("~")[1]);
            curr.close();
            if (latt.doubleValue() == lat  && lonn.doubleValue() == lon )
            {
                return false ;
            }
            else
            {
                lat=latt;
                lon=lonn;
                getLOCName();
                return true;
            }

        }
        else
        {
            curr.close();
            // With no stored location, the detail text prompts the user to set prayer times, and
            // the method returns false.
            txtDetail.setText("برای تنظیم اوقات شرعی کلیک کنید");
        }
    return false;
    }

    /**
     * Shows the place name cached in the NCO setting if there is one; otherwise it shows a loading
     * text and requests the name for "lat-lon" through Data.DownloadString.
     */
    public void getLOCName()
    {
        Cursor curr = DataBase.RunQueryWithResult(Sync.RUNIDUSER, "Select * from TSettingApp where ID='NCO'");
        if (curr.getCount() == 0)
        {
            txtDetail.setText("در حال بارگذاری ...");
            Data.DownloadString("GetNameLocation", false, lat + "-" + lon);
        }
        else
        {
            curr.moveToFirst();
            txtDetail.setText(curr.getString(1));
        }
        curr.close();
    }
    /**
     * Event entries are cleared so a later instance starts without months from this one.
     */
    @Override
    protected void onDestroy() {
        ListEvent.clear();
        super.onDestroy();
        MainFirst.RemRam(this);

    }

    /**
     * AC is dropped here rather than in onDestroy, so the static handle stops pointing at a
     * closing activity.
     */
    @Override
    public void finish() {
        AC=null;
        super.finish();
    }

    /**
     * Parses one month's data as
     * "Y@M@YMiladi@YGhamari@NameMiladi@NameGhamari@Day@Event@Background"; "-100" and strings
     * shorter than 10 characters are ignored.
     */
    public void DateEventRecive(String Data)
    {
        try
        {
            if(Data.equals("-100") || Data.length()<10)
                return;
            // Fewer than eight fields makes an index access below throw, and the outer catch shows
            // the exception message as a toast.
            String [] S=Data.split("@");
            ListAD.CalenderEE monthEvent=new ListAD.CalenderEE();
            monthEvent.Y= Integer.parseInt( S[0] );
            monthEvent.M= Integer.parseInt( S[1] );
            try {
                // Searching from the end and stopping at the first match removes only the most
                // recent entry for this year and month before the new one is added.
                for (int i = ListEvent.size() - 1; i >= 0; i--) {
                    if (ListEvent.get(i).Y == monthEvent.Y && ListEvent.get(i).M == monthEvent.M) {
                        ListEvent.remove(i);
                        break;
                    }
                }
            }
            catch (Exception ex)
            {}

            monthEvent.YMiladi=S[2];
            monthEvent.YGhamari=S[3];
            monthEvent.NameMiladi=S[4];
            monthEvent.NameGhamari=S[5];
            monthEvent.Day=S[6];
            monthEvent.Event=S[7];
            ListEvent.add(monthEvent);
            // A missing ninth field throws here and is swallowed, so the event entry stays while
            // no background entry is added.
            try
            {
                ListAD.CalenderEE3 monthBackground=new ListAD.CalenderEE3();
                monthBackground.Y=monthEvent.Y;
                monthBackground.M=monthEvent.M;
                monthBackground.BackGround=S[8];
                ListEvent3.add(monthBackground);
            }
            catch (Exception e)
            {}
       // Only the month number is compared, so a match in another year also triggers an immediate
       // redraw.
       if(DateMounthSelect==monthEvent.M)
           ppSTICKER.notifyDataSetChanged();
       else
           UpdatePages=true;
        }
        catch (Exception ex)
        {
            ToastC.ToastShow(Sync.C,ex.getMessage());
        }
    }
    /**
     * Sets up the activity in an order that matters: AC and today's date come first because
     * listeners and GO depend on them, the views come before NightCheck colours them, and
     * RUNStiker must create VP and the adapter before GO can navigate.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calender);
        AC=this;
        First=0;
        Data.DownloadString("SettingOghat", false, "");
        // A fresh cache for each activity instance, because CatchCal is static and would otherwise
        // keep pages from a previous instance.
        CatchCal=new ArrayList<>();
        ((ImageView) findViewById(R.id.HELPMC)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                Intent helpIntent=new Intent(Calender.this, PagerViewImage.class);
                helpIntent.putExtra("Fun","HelpShow");
                helpIntent.putExtra("Data","42");
                helpIntent.putExtra("Title","راهنما");
                helpIntent.putExtra("Action","ShowRN");
                helpIntent.putExtra("Image","0");
                helpIntent.putExtra("w",0);
                helpIntent.putExtra("h",0);
                startActivity(helpIntent);
            }
        });
        // The date arrives as "Y-M-D" and is split into today's day, month and year fields.
        String todayDate=ProcessCal.GetDate();

        DateNowDay=DateDaySelect= Integer.parseInt(todayDate.split("-")[2]);
        DateNowMounth= Integer.parseInt(todayDate.split("-")[1]);
        DateNowYears= Integer.parseInt(todayDate.split("-")[0]);

        ProcessCal.StartMountW(DateNowYears,DateNowMounth);

        font=Typeface.createFromAsset(getAssets(), "Fonts/BHoma.ttf");
        font2=Typeface.createFromAsset(getAssets(), "Fonts/acem.ttf");

        BackCalender=findViewById(R.id.BackCalender);
        txtGamari=findViewById(R.id.txtGhamari);
        txtGamari2=findViewById(R.id.txtGhamari2);
        txtGar=findViewById(R.id.txtGar);
        det1 =findViewById(R.id.det1);
        det2 =findViewById(R.id.det2);
        txtDetail=findViewById(R.id.txtDetails);


        og1 =findViewById(R.id.og1);
        og2 =findViewById(R.id.og2);
        og3 =findViewById(R.id.og3);
        og4 =findViewById(R.id.og4);
        og5 =findViewById(R.id.og5);
        og6 =findViewById(R.id.og6);

        TextView og10 =findViewById(R.id.og10);
        TextView og20 =findViewById(R.id.og20);
        TextView og30 =findViewById(R.id.og30);
        TextView og40 =findViewById(R.id.og40);
        TextView og50 =findViewById(R.id.og50);
        TextView og60 =findViewById(R.id.og60);


        DayOn =findViewById(R.id.dayon);
        DayOn.setTypeface(font);
        DayOn.setCharacterLists(TickerUtils.provideNumberList());

        detYEARS =findViewById(R.id.detYEARS);

        detYEARS.setCharacterLists(TickerUtils.provideNumberList());
        og1.setTypeface(font);
        og2.setTypeface(font);
        og3.setTypeface(font);
        og4.setTypeface(font);
        og5.setTypeface(font);
        og6.setTypeface(font);
        og10.setTypeface(font);
        og20.setTypeface(font);
        og30.setTypeface(font);
        og40.setTypeface(font);
        og50.setTypeface(font);
        og60.setTypeface(font);
        detYEARS.setTypeface(font);
        txtGar.setTypeface(font2);
        txtGamari.setTypeface(font);
        txtGamari2.setTypeface(font);
        det1.setTypeface(font);
        det2.setTypeface(font);
        txtDetail.setTypeface(font);
        LinearLayout goToDateLayout= findViewById(R.id.GOTO);
        goToDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                GOTO();
            }
        }); //انتخاب تاریخ
        LinearLayout locationLayout= findViewById(R.id.LinLoc);
        locationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // موقعیت مکانی

                Intent io=new Intent(AC,RLocation.class);
                startActivity(io);
            }
        });

        NightCheck();
        setTheme("تقویم");
        RUNStiker();

        // A missing extras bundle throws inside the try, so selDate stays "0" and no jump is made.
        Intent intent = getIntent();
        String selDate="0";
        try {
            Bundle bundle=intent.getExtras();
            selDate=bundle.getString("SelDate","0");
        }
        catch (Exception xe){ }
        if(!selDate.equals("0"))
        {

            String[] selDateParts=selDate.split("-");
            // SelDate is a Gregorian "Y-M-D" converted to a Persian "Y-M-D"; its day becomes the
            // highlighted day and GO moves to its month.
            String[] resultMounth = ProcessCal.GetDateMiladiToPersion(Integer.parseInt(selDateParts[0]),Integer.parseInt(selDateParts[1]),Integer.parseInt(selDateParts[2])).split("-");

            YSelect= Integer.parseInt(resultMounth[0]);
            MSelect= Integer.parseInt(resultMounth[1]);
            DateDaySelect= Integer.parseInt(resultMounth[2]);

            GO();
        }
    }

    /**
     * Reloads all alarm days from TAlarm1 and returns true only if their number changed. An edit
     * that keeps the count the same is not seen as a change.
     */
    public boolean UpdateAlarm(boolean NEw)
    {
        boolean Done=false;
        int old=Alarm.size();
        Alarm.clear();
        Cursor curr = DataBase.RunQueryWithResult(Sync.RUNIDUSER, "select * from TAlarm1");
        // Columns 1, 2 and 3 of each row are parsed as year, month and day; a non-numeric value
        // throws out of the method.
        if (curr.getCount() != 0)
        {
            curr.moveToFirst();
            for (int i = 0; i < curr.getCount(); i++)
            {
                ListAD.AlarmCal alarmDay = new ListAD.AlarmCal();
                alarmDay.Y = Integer.parseInt(curr.getString(1));
                alarmDay.M = Integer.parseInt(curr.getString(2));
                alarmDay.D = Integer.parseInt(curr.getString(3));
                Alarm.add(alarmDay);
                curr.moveToNext();
            }
            if (old != Alarm.size())
                Done = true;
        }
        else if (old != 0)
            Done = true;
        curr.close();
        // When alarms changed or NEw is set, cached entries at the current page and the one and
        // two pages before it are removed, so those months are rebuilt with the new alarms.
        if(Done || NEw)
        {
            int LSS = 0;
            for(int i=0;i<CatchCal.size();i++)
            {
                // Example: with the pager on 3000, entries at positions 3000, 2999 and 2998 are
                // removed.
                if(CatchCal.get(i).Postion==VP.getCurrentItem() || CatchCal.get(i).Postion==VP.getCurrentItem()-1 || CatchCal.get(i).Postion==VP.getCurrentItem()-2)
                {
                    CatchCal.remove(i);
                    // stay on this index, the next entry has moved into it
                    i--;
                    LSS++;
                }
            }
            // Only an explicit NEw request with at least one removed entry redraws here; onResume
            // redraws on its own when the return value is true.
            if(NEw && LSS != 0)
                ppSTICKER.notifyDataSetChanged();
        }
        return Done;
    }

    /**
     * Rebuilds the pager from scratch: it empties the sticker lists, creates a new adapter on the
     * fragment manager and centres the pager on page 3000, which is the current month.
     */
    public void RUNStiker()
    {

        Substick.clear();
        stick.clear();
        VP=findViewById(R.id.viewPager2);
        if(ppSTICKER!=null)
        {
            ppSTICKER.notifyDataSetChanged();
        }
        try {
            // If construction fails, the exception is swallowed and the previous adapter, or null,
            // is what gets attached below.
            ppSTICKER=new adapterSticker(getSupportFragmentManager());
        }
        catch (Exception xe){ }


        // Only one page is kept on each side of the visible month.
        VP.setOffscreenPageLimit(1);
        VP.setAdapter(ppSTICKER);
        VP.setCurrentItem(3000);

    }

    private MediaRecorder.OnErrorListener errorListener = new MediaRecorder.OnErrorListener() {
        @Override
        public void onError(MediaRecorder mr, int what, int extra) {

        }
    };

    private MediaRecorder.OnInfoListener infoListener=new MediaRecorder.OnInfoListener() {
        @Override
        public void onInfo(MediaRecorder mr, int what, int extra) {

        }
    };
    /**
     * Moves the Active mark from the last sticker to the clicked one. A non-null view means a user
     * tap, which drives the pager; a null view means a call from code, which only scrolls the
     * list.
     */
    @Override
    public void onItemClick(View view, int position)
    {
        if(position==LASTPS)
            return;

        try
        {
            // An index outside stick throws here and is swallowed, leaving the marks unchanged
            // while the selection still moves.
            stick.get(LASTPS).Active = false;
            stick.get(position).Active = true;
        }
        catch (Exception e)
        {}

        // The first click attaches the adapter; later clicks hand it the updated list and redraw
        // it.
        if(FirstSTICKER)
        {
            FirstSTICKER=false;
            recyclerView.setAdapter(adapter);
        }
        else
        {
            adapter.setItems(stick);
            adapter.notifyDataSetChanged();
        }


        if (view != null)
        {
            VP.setCurrentItem(position);
        }
        else
        {
            recyclerView.scrollToPosition(position);
        }
        LASTPS = position;

    }

    /**
     * Applies Sync.Theme to the bars and toolbar and sets the toolbar title text in the Homa font.
     * Any failure, such as a missing toolbar or a malformed colour, is caught and leaves the
     * defaults in place.
     */
    public void setTheme(String TEXT)
    {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                getWindow().setNavigationBarColor(Color.parseColor(Sync.Theme.split("~")[1]));
            }
        }
        catch (Exception ex)
        {}
        try
        {
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            // Index 0 of the "primary~dark" theme string colours the toolbar, and index 1 colours
            // the status and navigation bars.
            toolbar.setBackgroundColor(Color.parseColor(Sync.Theme.split("~")[0]));
            setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            Typeface font = Typeface.createFromAsset(getAssets(), "Fonts/BHoma.ttf");
            TextView Textt = toolbar.findViewById(R.id.toolbarMessage);
            Textt.setText(TEXT);
            Textt.setTypeface(font);
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                window.setStatusBarColor(Color.parseColor(Sync.Theme.split("~")[1]));
            }
        }
        catch (Exception e)
        {

        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menucalender, menu);
        return true;
    }

    /**
     * Menu items are told apart by their order value from the menu resource, not by id; any other
     * order, including the up button, falls to the default branch that leaves the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getOrder()) {
            case 1: //نمایش ماه کنونی
                // Returning to page 3000 also resets the highlighted day to today.
                DateDaySelect=DateNowDay;
                VP.setCurrentItem(3000);
                ppSTICKER.notifyDataSetChanged();
                return false;
            case 2: //رفتن به یادآور
                Intent reminderViewIntent=new Intent(this,ReminderView.class);
                startActivity(reminderViewIntent);
                return false;
            case 3: //تبدیل تاریخ
                Intent convertIntent=new Intent(this,ConvertDate.class);
                startActivity(convertIntent);
                return false;
           case 4: //تنظیمات نوتیفیکییشن
                // The NOTCalender row marks the calendar notification as turned off. If the row
                // exists, it is deleted and the notification is rebuilt; if not, the user is asked
                // to confirm before turning it off.
                Cursor curr = DataBase.RunQueryWithResultMain("Select * from TSettingApp where ID='NOTCalender'");
                if (curr.getCount() != 0)
                {
                    curr.close();
                    DataBase.RunQueryMain("delete from TSettingApp where ID='NOTCalender'");
                    Sync.GetNotificationCalender();
                }
                else
                {
                    curr.close();
                    AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("سوال")
                            .setMessage("\nآیا شما میخواهید نمایش تقویم در نوتیفیکیشن خود را غیرفعال کنید ؟");
                    builder.setPositiveButton("بله", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            DataBase.RunQueryMain("Insert into TSettingApp values('NOTCalender','1')");
                            // The notification id is the day part of DateTimeCAL's "Y-M-D..."
                            // string; both that id and 99 are cancelled below.
                            int NOTID= Integer.parseInt(DateTimeCAL.getNowDateTime().split("-")[2]);
                            NotificationManager mNotifyMgr = (NotificationManager) Sync.C.getSystemService(Context.NOTIFICATION_SERVICE);

                            try
                            {

                                String packageName = Sync.C.getPackageName();
                                PowerManager pm = (PowerManager) Sync.C.getSystemService(Context.POWER_SERVICE);
                                // stopForeground is attempted only on Android N and later when the
                                // app is not exempt from battery optimizations; any failure, such
                                // as Sync.C not being a Service, is swallowed.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                                {
                                    if (!pm.isIgnoringBatteryOptimizations(packageName))
                                    {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                                        {
                                            ((Service)Sync.C).stopForeground(NOTID);
                                        }
                                    }
                                }
                                else
                                {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                                    {
                                        ((Service)Sync.C).stopForeground(NOTID);
                                    }
                                }
                            }
                            catch (Exception ex)
                            {
                            }

                            mNotifyMgr.cancel(NOTID);
                            mNotifyMgr.cancel(99);
                        }
                    });
                    builder.setNegativeButton("انصراف", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Do nothing.
                        }
                    });
                    builder.setIcon(R.drawable.informaion);
                    AlertDialog al=builder.show();

                    // The dialog views exist only after show(), so fonts are applied after the
                    // dialog is displayed.
                    TextView messageText = al.findViewById(android.R.id.message);
                    TextView titleText = al.findViewById(R.id.alertTitle);
                    Button b1= al.findViewById(android.R.id.button1);
                    Button b2= al.findViewById(android.R.id.button2);
                    Button b3= al.findViewById(android.R.id.button3);
                    Typeface font2 = Typeface.createFromAsset(messageText.getContext().getAssets(), "Fonts/BHoma.ttf");
                    messageText.setTypeface(font2);
                    titleText.setTypeface(font2);
                    b1.setTypeface(font2);
                    b2.setTypeface(font2);
                    b3.setTypeface(font2);
                }

                return false;

            default: //رفتن به این قسمت بستگی به برگشت دارد
                // When MainFirst.DES is set, MainFirst is started with CLEAR_TOP in a new task
                // before this screen closes; otherwise the screen just closes.
                if(MainFirst.DES)
                {
                    Intent I = new Intent(this, MainFirst.class);
                    I.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(I);
                    finish();
                }
                else
                    finish();
                return  true;
        }
    }

    /**
     * Works out which year and month the visible page shows and opens a dialog to pick a year,
     * month and day; on confirm it stores the target and calls GO.
     */
    void GOTO()
    {
        try
        {

            int curPostion=VP.getCurrentItem();
            int ShowMounth=0,ShowYear=0;
            // Pages below 3000 are later months and pages above 3000 are earlier months, mirroring
            // the formula in GO.
            if (curPostion == 3000)
            {
                ShowMounth = AC.DateNowMounth;
                ShowYear = AC.DateNowYears;
            }
            else if (curPostion < 3000)
            {

                // Example: today 1402/11 on page 2995 gives month 16, which wraps to month 4 of
                // 1403. For month 24, MM is 12 and the year rises by 2 and then drops by 1, giving
                // month 12 of the following year.
                ShowMounth = AC.DateNowMounth + (3000 - curPostion);
                ShowYear = AC.DateNowYears;
                if (ShowMounth > 12)
                {
                    int MM = ShowMounth % 12;
                    if (MM == 0)
                        MM = 12;
                    ShowYear += (ShowMounth / 12);
                    if (ShowMounth % 12 == 0)
                        ShowYear--;

                    ShowMounth = MM;
                }

            }

            else
            {
                // Example: today 1402/3 on page 3005 gives month -2; then jj = 14, MM = 10 and the
                // year drops by 1, giving 1401/10. Month 0 gives jj = 12, MM = 12 and the previous
                // year.
                ShowMounth = AC.DateNowMounth - (curPostion - 3000);
                ShowYear = AC.DateNowYears;
                if (ShowMounth <= 0)
                {
                    int jj = 12 - ShowMounth;
                    int MM = 12 - (jj % 12);
                    if (MM == 0)
                        MM = 12;
                    ShowYear -= (jj / 12);

                    ShowMounth = MM;
                }

            }


                        View goToDateView = getLayoutInflater().inflate(R.layout.row_go_to_date, null);
                           AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setView(goToDateView);


            final EditText go1 = goToDateView.findViewById(R.id.go1);
            final Spinner go2 = goToDateView.findViewById(R.id.go2);
            final Spinner go3 = goToDateView.findViewById(R.id.go3);
            TextView HelpGOTO = goToDateView.findViewById(R.id.HelpGOTO);
            go1.setTypeface(font);
            HelpGOTO.setTypeface(font);
            go1.setText(ShowYear + "");

            if(Sync.Night)
            {
                go1.setTextColor(Color.WHITE);
                HelpGOTO.setTextColor(Color.WHITE);
            }

            List<ListAD.SPinner> spinnerList = new ArrayList<>();
            spinnerList.add(new ListAD.SPinner("فروردین", "0"));
            spinnerList.add(new ListAD.SPinner("اردیبهشت", "0"));
            spinnerList.add(new ListAD.SPinner("خرداد", "0"));
            spinnerList.add(new ListAD.SPinner("تیر", "0"));
            spinnerList.add(new ListAD.SPinner("مرداد", "0"));
            spinnerList.add(new ListAD.SPinner("شهریور", "0"));
            spinnerList.add(new ListAD.SPinner("مهر", "0"));
            spinnerList.add(new ListAD.SPinner("آبان", "0"));
            spinnerList.add(new ListAD.SPinner("آذر", "0"));
            spinnerList.add(new ListAD.SPinner("دی", "0"));
            spinnerList.add(new ListAD.SPinner("بهمن", "0"));
            spinnerList.add(new ListAD.SPinner("اسفند", "0"));
            go2.setAdapter(new SpinnerText(this, spinnerList));
            // Spinner positions are zero-based, so month 1 is position 0.
            go2.setSelection(ShowMounth - 1);

            List<ListAD.SPinner> spinnerList2 = new ArrayList<>();
            for (int i = 1; i <= 31; i++)
            {
                spinnerList2.add(new ListAD.SPinner(i + "", i + ""));
            }
            go3.setAdapter(new SpinnerText(this, spinnerList2));
            // The day spinner always lists 1..31, whatever the length of the month.
            go3.setSelection(AC.DateDaySelect - 1);
            builder.setPositiveButton("تایید", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    try
                    {
                        // A year that is not a number closes the dialog without any navigation.
                        YSelect = Integer.parseInt(go1.getText() + "");
                    }
                    catch (NumberFormatException ex)
                    {
                        return;
                    }
                    MSelect = go2.getSelectedItemPosition() + 1;
                    DateDaySelect = go3.getSelectedItemPosition() + 1;

                    GO();

                }
            });
            builder.setNegativeButton("انصراف", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Do nothing.
                }
            });
            AlertDialog al = builder.show();
            TextView messageText = al.findViewById(android.R.id.message);
            TextView titleText = al.findViewById(R.id.alertTitle);
            Button b1 = al.findViewById(android.R.id.button1);
            Button b2 = al.findViewById(android.R.id.button2);
            Button b3 = al.findViewById(android.R.id.button3);
            Typeface font2 = Typeface.createFromAsset(messageText.getContext().getAssets(), "Fonts/BHoma.ttf");
            messageText.setTypeface(font2);
            titleText.setTypeface(font2);
            b1.setTypeface(font2);
            b2.setTypeface(font2);
            b3.setTypeface(font2);
            if(Sync.Night)
            {
                al.getWindow().setBackgroundDrawableResource(R.color.blackmin);
                messageText.setTextColor(Color.WHITE);
            }

        }
        catch (Exception xx)
        {

        }

    }


    /**
     * Sets Sync.Night from the NIGHT setting: "0" follows the system, "1" uses the hour, "2"
     * forces night, "3" forces day, and no row means day. It then picks the night theme, or the
     * stored Theme, or the default colours.
     */
    void  CheckNight()
    {
        try
        {
            in.prirero.messenger.Process.KEY();
            Cursor cursor = DataBase.RunQueryWithResultMain("Select * from TSettingApp where ID='NIGHT'");
            if (cursor.getCount() != 0)
            {
                cursor.moveToFirst();
                if (cursor.getString(1).equals("0"))
                {

                    boolean a=isDarkThemeOn();
                    Sync.Night=a;

                }
                else if (cursor.getString(1).equals("1"))
                {
                    // Under the hour rule, 9:00 through 20:59 counts as day and every other hour
                    // as night.
                    Date now = new Date();
                    int Hour = now.getHours();
                    if (Hour < 21 && Hour > 8)
                    {
                        Sync.Night = false;
                    }
                    else
                    {
                        Sync.Night = true;
                    }

                }
                else if (cursor.getString(1).equals("2"))
                {
                    Sync.Night = true;
                }
                else if (cursor.getString(1).equals("3"))
                {
                    Sync.Night = false;
                }
            }
            else
                Sync.Night = false;
            cursor.close();

            if (Sync.Night)
            {
                Sync.Theme = Sync.ThemeNight;
            }
            else
            {
                Cursor curr = DataBase.RunQueryWithResultMain("Select * from TSettingApp where ID='Theme'");
                if (curr.getCount() == 0)
                    Sync.Theme = "#075E54~#03352F";
                else
                {
                    curr.moveToFirst();
                    Sync.Theme = curr.getString(1);
                }
                curr.close();
            }

        }
        catch (Exception e)
        {
            // Any failure here falls back to the default theme string but keeps whatever
            // Sync.Night was already set to.
            Sync.Theme = "#075E54~#03352F";
        }
    }

    /**
     * Reports whether the system configuration's uiMode has its night bits set to yes; an
     * exception reports false.
     */
    boolean isDarkThemeOn() {
        boolean a = false;
        try {

            if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {

                a = true;

            }
        } catch (Exception ex) {
            a = false;

        }
        return a;
    }

}
