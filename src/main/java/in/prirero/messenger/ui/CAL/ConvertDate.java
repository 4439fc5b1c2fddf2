/*
 * Lets the user pick one of three conversion modes (solar, Gregorian or lunar as the source
 * calendar), a year, a month and a day. It sends that choice as a backtick-separated string
 * through Data.DownloadString and shows the reply that arrives in ReciveConvert. Calender.AC
 * supplies the starting year, month and day, and it receives the converted date when Go is
 * pressed. Every change to mode, month or year clears the shown result and hides Go, which
 * reappears only when a reply carries date parts.
 */
package in.prirero.messenger.ui.CAL;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import in.prirero.messenger.Data;
import in.prirero.messenger.ListAD;
import in.prirero.messenger.MainFirst;
import in.prirero.messenger.R;
import in.prirero.messenger.SpinnerText;
import in.prirero.messenger.SpinnerText2;
import in.prirero.messenger.Sync;
import in.prirero.messenger.ToastC;

import java.util.ArrayList;
import java.util.List;

public class ConvertDate extends AppCompatActivity {

    /**
     * Set to the running instance in onCreate and set back to null in finish.
     */
    public static ConvertDate AC;
    Spinner          spinnerConvert,spinnerMonth,spinnerDay;
    EditText         yearInput;
    TextView         ResultDate;
    Button           BGo;
    /**
     * Converted date from the last reply that had date parts; the Go button copies it into
     * Calender.AC. Each value stays 0 until such a reply arrives.
     */
    int selectedYear=0,selectedMonth=0,selectedDay=0;
    @Override
    public void finish(){
        // Clearing AC before finishing stops the static field from holding a closed screen.
        AC=null;
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MainFirst.RemRam(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_convert_date);
        setTheme("تبدیل و سفر در تقویم");
        AC=this;
        spinnerConvert=findViewById(R.id.spinnerConvert);
        yearInput =findViewById(R.id.ConvertYears);
        // Starts from the year shown on the calendar screen; if Calender.AC is null the exception
        // is swallowed and the field stays empty.
        try{
            yearInput.setText(""+Calender.AC.detYEARS.getText());
        }catch (Exception e){

        }

        NightCheck();
        spinnerMonth=findViewById(R.id.spinnerMounth);
        spinnerDay=findViewById(R.id.spinnerDay);

        Button    b = findViewById(R.id.Convert);
        ResultDate=findViewById(R.id.ResultDate);
        TextView HEL0=findViewById(R.id.Hel0);
        TextView HEL1=findViewById(R.id.Hel1);
        TextView HEL2=findViewById(R.id.Hel2);

        BGo         =findViewById(R.id.Goto);
        // Go stays hidden until ReciveConvert gets a reply that carries a year, a month and a day.
        BGo.setVisibility(View.GONE);


        Typeface font = Typeface.createFromAsset(getAssets(), "Fonts/BHoma.ttf");

        yearInput.setTypeface(font);
        HEL0.setTypeface(font);
        HEL1.setTypeface(font);
        HEL2.setTypeface(font);
        ResultDate.setTypeface(font);

        // White text for night mode, to match the black background that NightCheck sets.
        if(Sync.Night) {
            HEL0.setTextColor(Color.WHITE);
            HEL1.setTextColor(Color.WHITE);
            HEL2.setTextColor(Color.WHITE);
            yearInput.setTextColor(Color.WHITE);
            ResultDate.setTextColor(Color.WHITE);
        }

        BGo.setTypeface(font);
        BGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the calendar screen is gone, the chosen date is dropped and this screen
                // simply closes.
                if (Calender.AC!=null) {
                    Calender.AC.YSelect=selectedYear;
                    Calender.AC.MSelect=selectedMonth;
                    Calender.AC.DateDaySelect=selectedDay;
                }
                finish();
            }
        });

        yearInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Clearing before the edit lands means a result or Go target from an older year
                // never stays on screen.
                ResultDate.setText("");
                BGo.setVisibility(View.GONE);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Each entry's position is the mode code: 0 is solar to Gregorian and lunar, 1 is
        // Gregorian to solar and lunar, 2 is lunar to solar and Gregorian. The other listeners
        // test this same position, and it is sent in the request.
        List<ListAD.SPinner> Spinner1=new ArrayList<ListAD.SPinner>();
        Spinner1.add(new ListAD.SPinner("تبدیل شمسی به <font color='#00802B'>میلادی و قمری</font>","0"));
        Spinner1.add(new ListAD.SPinner("تبدیل میلادی به <font color='#00802B'>شمسی و قمری</font>","0"));
        Spinner1.add(new ListAD.SPinner("تبدیل قمری به <font color='#00802B'>شمسی و میلادی</font>","0"));

        SpinnerText adptSel = new SpinnerText(this,Spinner1);
        spinnerConvert.setAdapter(adptSel);
        spinnerConvert.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                ResultDate.setText("");
                BGo.setVisibility(View.GONE);
                // Each mode loads its own month names and a day list. Only mode 0 preselects the
                // calendar screen's month and day; the other two start at the first entry.
                if (position ==0)
                {
                    List<String> listSel = new ArrayList<String>();
                    listSel.add("فروردین");
                    listSel.add("اردیبهشت");
                    listSel.add("خرداد");
                    listSel.add("تیر");
                    listSel.add("مرداد");
                    listSel.add("شهریور");
                    listSel.add("مهر");
                    listSel.add("آبان");
                    listSel.add("آذر");
                    listSel.add("دی");
                    listSel.add("بهمن");
                    listSel.add("اسفند");

                    SpinnerText2 adptSel = new SpinnerText2(ConvertDate.this,listSel);
                    spinnerMonth.setAdapter(adptSel);
                    try{
                        // DateMounthSelect is 1-based, so month 1 selects index 0; with no
                        // calendar screen, the catch falls back to the first month.
                        spinnerMonth.setSelection(Calender.AC.DateMounthSelect-1);
                    }catch (Exception e){
                        spinnerMonth.setSelection(0);
                    }
                    List<String> list2 = new ArrayList<String>();
                    // Starts with 31 days; the month listener trims the list for the chosen month.
                    for(int x=1;x<=31;x++)list2.add(""+x);

                    adptSel = new SpinnerText2(ConvertDate.this,list2);
                    spinnerDay.setAdapter(adptSel);
                    try {
                        spinnerDay.setSelection(Calender.AC.DateDaySelect-1);
                    }catch (Exception e){

                    }

                }else  if (position ==1)
                {

                    List<String> list = new ArrayList<String>();
                    list.add("January");
                    list.add("February");
                    list.add("March");
                    list.add("April");
                    list.add("May");
                    list.add("June");
                    list.add("July");
                    list.add("August");
                    list.add("September");
                    list.add("October");
                    list.add("November");
                    list.add("December");

                    SpinnerText2 adptSel = new SpinnerText2(ConvertDate.this,list);
                    spinnerMonth.setAdapter(adptSel);
                    spinnerMonth.setSelection(0);
                    List<String> list2 = new ArrayList<String>();
                    for(int x=1;x<=31;x++)list2.add(""+x);

                    adptSel = new SpinnerText2(ConvertDate.this,list2);
                    spinnerDay.setAdapter(adptSel);
                    spinnerDay.setSelection(0);

                }else  if (position ==2)
                {
                    List<String> listQ = new ArrayList<String>();
                    listQ.add("محرم");
                    listQ.add("صفر");
                    listQ.add("ربیع‌الاول");
                    listQ.add("ربیع‌الثانی");
                    listQ.add("جمادی‌الاول");
                    listQ.add("جمادی‌الثانی");
                    listQ.add("رجب");
                    listQ.add("شعبان");
                    listQ.add("رمضان");
                    listQ.add("شوال");
                    listQ.add("ذیقعده");
                    listQ.add("ذیحجه");
                    SpinnerText2 adptSel = new SpinnerText2(ConvertDate.this,listQ);
                    spinnerMonth.setAdapter(adptSel);
                    spinnerMonth.setSelection(0);

                    List<String> list2 = new ArrayList<String>();
                    // Every lunar month gets 30 days here.
                    for(int x=1;x<=30;x++)list2.add(""+x);

                    adptSel = new SpinnerText2(ConvertDate.this,list2);
                    spinnerDay.setAdapter(adptSel);
                    spinnerDay.setSelection(0);
                }

            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });

        spinnerMonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                ResultDate.setText("");
                BGo.setVisibility(View.GONE);
                // number of days to drop from 31 for the selected month
                int missingDays=0;
                // Mode 0: positions 0 to 5 keep 31 days and later months drop to 30. For example,
                // position 6 sets missingDays to 1 and gives days 1 to 30.
                if (spinnerConvert.getSelectedItemPosition()==0)
                {
                    missingDays=0;
                    if (position>5)missingDays=1;
                    List<String> list2 = new ArrayList<String>();
                    for(int x=1;x<=31-missingDays;x++)list2.add(""+x);
                    SpinnerText2 adptSel = new SpinnerText2(ConvertDate.this,list2);
                    spinnerDay.setAdapter(adptSel);
                    try {
                        // Rebuilding the day adapter loses the old selection, so the calendar
                        // screen's day is applied again; without Calender.AC, the catch picks day
                        // 1.
                        spinnerDay.setSelection(Calender.AC.DateDaySelect-1);
                    }catch (Exception e){
                        spinnerDay.setSelection(0);
                    }

                } else  if (spinnerConvert.getSelectedItemPosition()==1)
                {
                    // Mode 1 uses Gregorian month lengths with no leap-year check: February
                    // (position 1) gets 31-2 = 29 days, April, June, September and November get
                    // 30, and the rest get 31.
                    missingDays=1;
                    if (position==0 || position==2 || position==4|| position==6|| position==7|| position==9 || position==11)missingDays=0;
                    else if (position==3 || position==5 || position==8 || position==10)missingDays=1;
                    else if (position==1)missingDays=2;

                    List<String> list2 = new ArrayList<String>();
                    for(int x=1;x<=31-missingDays;x++)list2.add(""+x);
                    SpinnerText2 adptSel = new SpinnerText2(ConvertDate.this,list2);
                    spinnerDay.setAdapter(adptSel);
                    spinnerDay.setSelection(0);

                } else  if (spinnerConvert.getSelectedItemPosition()==2)
                {
                    // Mode 2 gives every lunar month 30 days.
                    missingDays=1;

                    List<String> list2 = new ArrayList<String>();
                    for(int x=1;x<=31-missingDays;x++)list2.add(""+x);
                    SpinnerText2 adptSel = new SpinnerText2(ConvertDate.this,list2);
                    spinnerDay.setAdapter(adptSel);
                    spinnerDay.setSelection(0);

                }

            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });


        b.setTypeface(font);

        b.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


                // An empty or non-numeric year makes parseInt throw; the catch below then asks the
                // user to enter the year.
                String Text=""+yearInput.getText();
                try {
                    int               Year = Integer.parseInt(Text);



                    // Each mode checks its own year range in the source calendar; a year outside
                    // it shows an out-of-range toast and sends nothing. For example, mode 1 with
                    // 2080 fails the 2071 bound.
                    if(spinnerConvert.getSelectedItemPosition()==0 ){
                        if (Year < 1300 || Year > 1450) {
                            ToastC.ToastShow(ConvertDate.this, "خارج از محدوده تبدیل");
                            return;
                        }

                    }else if(spinnerConvert.getSelectedItemPosition()==1 ){
                        if (Year < 1921 || Year > 2071) {
                            ToastC.ToastShow(ConvertDate.this, "خارج از محدوده تبدیل");
                            return;
                        }
                    }else if(spinnerConvert.getSelectedItemPosition()==2 ){
                        if (Year < 1339 || Year > 1494) {
                            ToastC.ToastShow(ConvertDate.this, "خارج از محدوده تبدیل");
                            return;
                        }
                    }
                    hideKeyboard(ConvertDate.this);
                    // The payload is mode`year`month`day with month and day made 1-based. For
                    // example, mode 0, year 1402, month position 6 and day position 14 give
                    // 0`1402`7`15.
                    Data.DownloadString("ConvertDate", false, ""+spinnerConvert.getSelectedItemPosition() + "`" + Year + "`" + (spinnerMonth.getSelectedItemPosition() + 1) + "`" + (spinnerDay.getSelectedItemPosition() + 1));

                }catch (Exception e){
                    // Any exception in the try block, including one thrown by the request call,
                    // ends in this same prompt.
                    ToastC.ToastShow(ConvertDate.this,"سال را وارد نمایید");
                }
            }
        });



    }
    /**
     * Any error from the input service is swallowed, so a failure only leaves the keyboard open.
     */
    public static void hideKeyboard(Activity activity) {
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            //Find the currently focused view, so we can grab the correct window token from it.
            View view = activity.getCurrentFocus();
            //If no view currently has focus, create a new one, just so we can grab a window token from it
            if (view == null) {
                view = new View(activity);
            }
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }catch (Exception e){

        }
    }
@Override
public boolean onOptionsItemSelected(MenuItem item) {
    // Every menu item closes the screen, including the up arrow that setTheme enables.
    finish();
    return true;
}

    /**
     * Reads Sync.Theme as two colours split on ~: index 0 tints the toolbar, and index 1 tints the
     * status and navigation bars. Each block is wrapped, so a bad colour or a missing view
     * silently skips the rest of that block.
     */
    public void setTheme(String TitleState){
        try {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){getWindow().setNavigationBarColor(Color.parseColor(Sync.Theme.split("~")[1]));}
        }catch (Exception e){ }
        try {

            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            toolbar.setBackgroundColor(Color.parseColor(Sync.Theme.split("~")[0]));
            // The activity title is blanked, and TitleState goes into the toolbar's own message
            // view instead.
            setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            Typeface font = Typeface.createFromAsset(getAssets() , "Fonts/BHoma.ttf" );
            TextView ticker = toolbar.findViewById(R.id.toolbarMessage);
            ticker.setText(TitleState);
            ticker.setTypeface(font);
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(Color.parseColor(Sync.Theme.split("~")[1]));
            }
        }catch (Exception e){ }
    }
    public void ReciveConvert(String text){
        // A reply of -300 only shows a toast; the result view and Go are left as they were.
        if (text.equals("-300")){
            ToastC.ToastShow(Sync.C,"متاسفانه امکان تبدیل تاریخ مورد نظر نیست");
            return;
        }
        // Other replies are split on ~: part 0 is HTML for the result view, and parts 1 to 3 are
        // the year, month and day that Go hands to the calendar. A reply with only the HTML part
        // leaves Go hidden.
        String []Main=text.split("~");
        ResultDate.setText(Html.fromHtml(Main[0]));
        if (Main.length>2){
            BGo.setVisibility(View.VISIBLE);
            selectedYear  =Integer.parseInt(Main[1]);
            selectedMonth =Integer.parseInt(Main[2]);
            selectedDay   =Integer.parseInt(Main[3]);

        }

    }
    /**
     * Applies the same navigation bar colour as setTheme, then paints the root layout black when
     * night mode is on.
     */
    void NightCheck(){
        try {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){getWindow().setNavigationBarColor(Color.parseColor(Sync.Theme.split("~")[1]));}
        }catch (Exception e){ }
        if(Sync.Night) {
            LinearLayout mainB=findViewById(R.id.tttt);
            mainB.setBackgroundColor(Color.BLACK);
        }
    }

}
