/*
 * Builds one month page of a paged calendar: a grid of day cells and a list of that month's
 * events, chosen by a page position in which 3000 is the current month. onCreateView turns the
 * position into a year and month, fills the event list either from the parsed lists in
 * AC.ListEvent2 or by parsing the raw entries in AC.ListEvent, and then builds the grid. For the
 * grid it reuses cells cached in AC.CatchCal for that position, or builds them from the month's
 * day data and caches them when that data exists; otherwise it asks Data to fetch the month.
 * UpdateState runs when a page is made visible: it recomputes the month for the pager's current
 * item, recolors the selected day in the cached cells, and refreshes the shared header views,
 * background image and prayer times. All pages share state through the static AC (selected day and
 * month, event lists and caches), so a day picked on one page drives how every page is rebuilt.
 */
package in.prirero.messenger.ui.CAL;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.batoulapps.adhan.CalculationMethod;
import com.batoulapps.adhan.CalculationParameters;
import com.batoulapps.adhan.Coordinates;
import com.batoulapps.adhan.Madhab;
import com.batoulapps.adhan.PrayerTimes;
import com.batoulapps.adhan.data.DateComponents;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.signature.ObjectKey;

import in.prirero.messenger.Data;
import in.prirero.messenger.ListAD;
import in.prirero.messenger.ListAD.CalenderEE;
import in.prirero.messenger.ListAD.CalenderEE2;
import in.prirero.messenger.ListAD.CatchCalender;
import in.prirero.messenger.ListAD.ListEvents;
import in.prirero.messenger.MainFirst;
import in.prirero.messenger.R;
import in.prirero.messenger.Sync;
import in.prirero.messenger.ToastC;

import java.util.ArrayList;
import java.util.List;

import static in.prirero.messenger.ui.CAL.Calender.AC;

/**
 * Each instance shows one page; its position comes only from the "msg" argument, so it must be
 * created through newInstance or given that argument, or onCreateView returns an empty layout.
 */
public class FRAGShowSticker extends Fragment{

    /**
     * Holds the last visibility passed to setMenuVisibility.
     */
    boolean STATE=false;
    /**
     * Day-cell grid; it is looked up again from the layout each time an adapter is set, in both
     * the cached and the freshly built path.
     */
    GridView GR=null;
    /**
     * Six "~"-separated integers read by UpdateState: fajr, sunrise, dhuhr, isha and maghrib
     * adjustments for the adhan library, in that order, then a minute count added to the isha time
     * for og6. The default shifts dhuhr by +1 and isha by -65, and shows og6 as 328 minutes after
     * the adjusted isha.
     */
    public static String SettingAzan="0~0~1~-65~0~328";
    /**
     * Cells for this page: seven header cells, then one cell per grid slot; cleared and refilled
     * on every fresh build, since the field outlives a recreated view.
     */
    ArrayList<ListAD.Calender> Substick=new ArrayList<ListAD.Calender>();

    /**
     * The visible flag is stored before the refresh; UpdateState itself reads the pager's current
     * item rather than this fragment, so it refreshes whichever page is current.
     */
    @Override
    public void setMenuVisibility(boolean menuVisible) {

        STATE=menuVisible;
        if(menuVisible)
        {
            UpdateState();
        }

        super.setMenuVisibility(menuVisible);
    }

    /**
     * Gives tap feedback: the view fades from full to 10% opacity over 500 ms while the device
     * vibrates for 10 ms. It is static and uses MainFirst.AC for the vibrator, so it works without
     * a fragment instance.
     */
    public static void buttonEffect(View button){
        AlphaAnimation anim = new AlphaAnimation(1.0f, 0.10f);
        anim.setDuration(500);
        button.startAnimation(anim);
        Vibrator v = (Vibrator) MainFirst.AC.getSystemService(Context.VIBRATOR_SERVICE);
        // VibrationEffect exists only from API 26; older devices fall back to the plain
        // millisecond vibrate call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            v.vibrate(VibrationEffect.createOneShot(10,VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            v.vibrate(10);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The layout is inflated first, so the method always has a view to return even when
        // building the page fails below.
        View ROOT = inflater.inflate(R.layout.sendcalender, container, false);

        // Any exception, such as a missing argument, a non-numeric position or a short data entry,
        // ends the build silently, and the view is returned with whatever adapters were set by
        // then.
        try
        {
            Bundle extras = getArguments();
            // The position arrives as a string argument and must parse as an int, or the whole
            // page is left empty.
            int Pos = Integer.parseInt(extras.getString("msg"));
            int M=0;
            int Y=0;

            // Position 3000 is the current month; lower positions move forward in time and higher
            // ones move back.
            if(Pos == 3000)
            {
                M = AC.DateNowMounth;
                Y = AC.DateNowYears;
            }
            else if(Pos < 3000)
            {
                // Forward offset, e.g. current month 10 at position 2996 gives M = 14, which the
                // block below turns into month 2 of the next year.
                M = AC.DateNowMounth +(3000-Pos);
                Y = AC.DateNowYears;
                // Overflow is folded into years. For M = 24: Y grows by 2 and M becomes 0, which
                // is corrected to month 12 with Y reduced by one, i.e. month 12 of the next year.
                if (M > 12)
                {
                    Y += M / 12;
                    M = M % 12;
                    if(M == 0)
                    {
                        M = 12;
                        Y--;
                    }
                }
            }
            else
            {
                // Backward offset, e.g. current month 2 at position 3005 gives M = -3.
                M = AC.DateNowMounth -(Pos-3000);
                Y = AC.DateNowYears;
                if (M <= 0)
                {
                    // Underflow is folded back: for M = -3, (12 - M) = 15, so Y drops by 15 / 12 =
                    // 1 and M becomes 12 - 15 % 12 = 9. For M = 0, Y drops by 1 and M becomes 12.
                    Y -= (12 - M) / 12;
                    M = 12 - (12 - M) % 12;
                    if(M == 0)
                    {
                        M = 12;
                    }
                }
            }

            // Parsed event lists are cached per year and month in AC.ListEvent2; the first match
            // is used, so a month parsed earlier skips the string parsing below.
            CalenderEE2 EV2=null;

            for(int i=0 ; i < AC.ListEvent2.size() ; i++)
            {
                if(AC.ListEvent2.get(i).Y == Y && AC.ListEvent2.get(i).M == M)
                {
                    EV2 = AC.ListEvent2.get(i);
                    break;
                }
            }

            // The click listener is attached before any adapter, so it applies whichever event
            // source fills the list.
            ListView list = ROOT.findViewById(R.id.Events);

            list.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

                public void onItemClick(android.widget.AdapterView<?> parent, android.view.View view, final int position, long id) {

                    // Rows carry their day as text; a positive day selects that day, and any other
                    // value opens the event text in a dialog.
                    int Day=Integer.parseInt(((ListEvents) parent.getItemAtPosition(position)).Day);

                    if(Day > 0)
                    {
                        try
                        {
                            // The new selection is stored in the shared AC and ppSTICKER is told
                            // its data changed, so the pager rebuilds its pages with the highlight
                            // on the new day; failures here are ignored.
                            AC.DateDaySelect=Day;
                            AC.ppSTICKER.notifyDataSetChanged();

                        }catch(Exception e){}

                    }else
                    {
                        // The font is loaded from assets each time the dialog opens and applied
                        // after show(), because the dialog's text and button views only exist once
                        // it is shown.
                        Typeface ttfSelected = Typeface.createFromAsset(Sync.C.getAssets(), "Fonts/BHoma.ttf");
                        // The copy button re-reads the clicked row's Event text and puts it on the
                        // clipboard as plain text; the other button only closes the dialog.
                        AlertDialog alertDialog = new AlertDialog.Builder(AC).setTitle("نمایش پیام").setCancelable(true)
                                .setMessage(((ListEvents) parent.getItemAtPosition(position)).Event)
                                .setPositiveButton("کپی" , new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                        ClipboardManager clipboard = (ClipboardManager) AC.getSystemService(Context.CLIPBOARD_SERVICE);
                                        android.content.ClipData clip = android.content.ClipData.newPlainText("label", ((ListEvents) parent.getItemAtPosition(position)).Event );
                                        clipboard.setPrimaryClip(clip);
                                        ToastC.ToastShow(AC, "کپی شد !");
                                    }
                                })
                                .setNegativeButton("باشه" , new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .setIcon(R.drawable.informaion).show();

                        // The message, the title and all three standard button ids are looked up
                        // so every text in the dialog gets the same font.
                        TextView textView = alertDialog.findViewById(android.R.id.message);
                        TextView textView2 = alertDialog.findViewById(R.id.alertTitle);
                        Button btnOK = alertDialog.findViewById(android.R.id.button1);
                        Button btnOK2 = alertDialog.findViewById(android.R.id.button2);
                        Button btnOK3 = alertDialog.findViewById(android.R.id.button3);

                        textView.setTypeface(ttfSelected);
                        textView2.setTypeface(ttfSelected);
                        btnOK.setTypeface(ttfSelected);
                        btnOK2.setTypeface(ttfSelected);
                        btnOK3.setTypeface(ttfSelected);

                        // Night mode swaps the dialog's window background and turns the message
                        // white.
                        if(Sync.Night)
                        {
                            alertDialog.getWindow().setBackgroundDrawableResource(R.color.blackmin);
                            textView.setTextColor(Color.WHITE);

                        }

                    }
                }

            });

            // The raw month entry found here is also reused by the grid build below, which avoids
            // a second search.
            CalenderEE CEE=null;
            if(EV2 == null)
            {
                // AC.ListEvent is searched from its end, so when a month appears more than once
                // the last-added entry wins.
                for(int i=AC.ListEvent.size()-1 ; i >= 0 ; i--)
                {
                    if(AC.ListEvent.get(i).Y == Y && AC.ListEvent.get(i).M == M)
                    {
                        CEE = AC.ListEvent.get(i);
                        break;
                    }
                }

                if(CEE != null)
                {
                    // Events are separated by "`" and their fields by "~". Field 0 is the text,
                    // field 8 is the day, field 14 marks a holiday with "true", field 15 is a year
                    // shown in brackets, and field 1 decides whether that year is shown.
                    String[] parts = CEE.Event.split("`");
                    List<ListEvents> Events=new ArrayList<ListEvents>();
                    int MNew= M;
                    String NAMEMounth=ProcessCal.GetM(MNew);

                    for(int j = 0 ; j < parts.length ; j++)
                    {
                        String[] info=parts[j].split("~");

                        String year="";
                        // Field 1 equal to "0" means no year suffix; any other value appends "
                        // [field 15]", so every entry needs at least 16 fields or parsing stops.
                        if(!(info[1].equals("0")))
                            year =" [" + info[15] + "]";

                        ListEvents E=new ListEvents();
                        // The row label pairs the day number with the month name from
                        // ProcessCal.GetM, for the page's month.
                        E.DayText=info[8] + " " + NAMEMounth;
                        E.Event=info[0];
                        E.DatEvent=year;
                        E.Day=info[8];
                        if(info[14].equals("true"))
                            E.Holiday=true;

                        Events.add(E);
                    }
                    // The parsed list is stored in AC.ListEvent2 under the entry's year and month,
                    // so every later build of this month takes the cached branch above.
                    CalenderEE2 E=new CalenderEE2();
                    E.M=CEE.M;
                    E.Y=CEE.Y;
                    E.Event=Events;

                    AC.ListEvent2.add(E);

                    // When no raw entry exists for the month, the list gets no adapter and stays
                    // empty.
                    AdapterEvent adapter = new AdapterEvent(AC, Events);
                    list.setAdapter(adapter);
                }

            }
            else
            {
                AdapterEvent adapter = new AdapterEvent(AC, EV2.Event);
                list.setAdapter(adapter);
            }


            // A page built earlier from complete data is cached by position in AC.CatchCal; the
            // first match is reused instead of rebuilding the cells.
            for(int i=0 ; i < AC.CatchCal.size(); i++)
            {
                if(AC.CatchCal.get(i).Postion == Pos)
                {
                    ArrayList<ListAD.Calender> G=AC.CatchCal.get(i).Substick;

                    GR = ROOT.findViewById(R.id.myGrid2);

                    for(int j=0;j < G.size();j++)
                    {
                        if(G.get(j).Enable && G.get(j).DayMain == AC.DateDaySelect)
                        {
                            // Only enabled cells whose day equals the selected day get the
                            // semi-transparent grey highlight, and every other cell is reset to
                            // transparent, so a selection moved from another page leaves one
                            // highlight.
                            G.get(j).ColorBackground="#99BDBDBD";

                            // The shared header (weekday, lunar text, day colors) is updated only
                            // when this page's month is the selected month. Holidays turn it red;
                            // otherwise it is grey in night mode and dark brown by day.
                            if(G.get(j).Haliday == true && M == AC.DateMounthSelect)
                            {
                                AC.DateNameDaySelect=G.get(j).NameWeek;
                                AC.txtGamari.setText(G.get(j).NameDayGhamar +" "+ G.get(j).NameMountGhamari);
                                AC.det2.setTextColor(Color.parseColor("#DC2026"));
                                AC.DayOn.setTextColor(Color.parseColor("#DC2026"));
                            }
                            else if(M == AC.DateMounthSelect)
                            {
                                AC.DateNameDaySelect=G.get(j).NameWeek;
                                AC.txtGamari.setText(G.get(j).NameDayGhamar +" "+ G.get(j).NameMountGhamari);

                                if(Sync.Night)
                                {
                                    AC.DayOn.setTextColor(Color.parseColor("#BEBEBE"));
                                    AC.det2.setTextColor(Color.parseColor("#BEBEBE"));
                                }
                                else
                                {
                                    AC.DayOn.setTextColor(Color.parseColor("#56423E"));
                                    AC.det2.setTextColor(Color.parseColor("#56423E"));
                                }

                            }

                        }else
                            G.get(j).ColorBackground="#00000000";
                    }

                    // A new adapter is built over the cached cell list itself, so recoloring done
                    // later in UpdateState shows up when the grid redraws.
                    CALENDERAD adapter = new CALENDERAD(getActivity(), G);
                    GR.setAdapter(adapter);

                    // cached page: nothing more to build
                    return ROOT;
                }
            }


            // CEE can still be null here when the cached event list was used, since the first
            // search was skipped; the search is repeated so the grid can use the month's day data.
            if(CEE == null)
            {
                for(int i=AC.ListEvent.size()-1 ; i >= 0 ; i--)
                {
                    if(AC.ListEvent.get(i).Y == Y && AC.ListEvent.get(i).M == M)
                    {
                        CEE = AC.ListEvent.get(i);
                        break;
                    }
                }
            }

            String[] parts = null;
            // StatusName is the number of blank leading slots before day 1 in the week grid.
            int StatusName=ProcessCal.StartMountW(Y,M);
            // Month length: months 1–6 have 31 days and 7–11 have 30. Month 12 has 30 when
            // ProcessCal.kabiseShamsi(Y) is true and 29 otherwise; e.g. M = 3 gives 31 and M = 8
            // gives 30.
            int Day=30;

            if(M <= 6)
                Day=31;

            if(M == 12 && ProcessCal.kabiseShamsi(Y))
                Day=30;
            else if(M == 12 && !ProcessCal.kabiseShamsi(Y))
                Day=29;

            // The list is a field that survives view recreation, so it is emptied before new cells
            // are added.
            Substick.clear();

            boolean Complate=false;

            // Complate marks that the month's day data exists; each "`"-separated part of CEE.Day
            // then becomes one grid cell, blanks included.
            if(CEE != null)
            {
                parts = CEE.Day.split("`");
                Complate=true;
            }

            // An offset of 7 would leave a full empty first row, so it is treated as 0.
            if(StatusName == 7)
                StatusName=0;

            boolean DeactiveOnAllHoliday=false;

            // Alarm matching below runs only when AC.Alarm has entries; with an empty list no cell
            // is marked.
            if(AC.Alarm.size() == 0)
                DeactiveOnAllHoliday=false;
            else
                DeactiveOnAllHoliday=true;

            // Seven title cells head the grid, one per column, with the weekday names written out
            // directly.
            for(int i = 1 ; i <= 7 ; i++)
            {
                ListAD.Calender C=new ListAD.Calender();
                switch(i)
                {
                    case 1:
                        C.NameWeek="شنبه";
                        break;
                    case 2:
                        C.NameWeek="یک شنبه";
                        break;
                    case 3:
                        C.NameWeek="دوشنبه";
                        break;
                    case 4:
                        C.NameWeek="سه شنبه";
                        break;
                    case 5:
                        C.NameWeek="چهارشنبه";
                        break;
                    case 6:
                        C.NameWeek="پنج شنبه";
                        break;
                    case 7:
                        C.NameWeek="جمعه";
                        break;

                }
                C.Title=true;
                Substick.add(C);
            }

            // Day number for placeholder cells only; the data-driven path takes its day from field
            // 0.
            int dayOfMonth=0;
            // highest lunar day seen so far
            int YM=0;
            // previous Gregorian day
            int YDM=0;
            // still in the first Gregorian / lunar month of the page
            boolean FirstMiladi=true;
            boolean FirstGhamari=true;

            // && binds tighter than ||, so the loop runs to Day + StatusName slots, or further
            // while data parts remain when Complate is true. The data branch also breaks once i
            // passes parts.length, so with data the cell count is exactly parts.length.
            for(int i = 1 ; i <= Day + StatusName || Complate && i <= parts.length ; i++)
            {
                ListAD.Calender C=new ListAD.Calender();

                // The column is chosen by position, with slot 1 in the first column and slot 8
                // starting the second row. Slots past 42 get no weekday name.
                switch(i)
                {
                    case 1:
                    case 8:
                    case 15:
                    case 22:
                    case 29:
                    case 36:
                        C.NameWeek="\u0634\u0646\u0640\u0640\u0640\u0640\u0640\u0628\u0647";
                        break;
                    case 2:
                    case 9:
                    case 16:
                    case 23:
                    case 30:
                    case 37:
                        C.NameWeek="\u06cc\u06a9 \u0634\u0646\u0640\u0640\u0628\u0647";
                        break;
                    case 3:
                    case 10:
                    case 17:
                    case 24:
                    case 31:
                    case 38:
                        C.NameWeek="\u062f\u0648\u0634\u0646\u0640\u0640\u0640\u0628\u0647";
                        break;
                    case 4:
                    case 11:
                    case 18:
                    case 25:
                    case 32:
                    case 39:
                        C.NameWeek="\u0633\u0640\u0640\u0647 \u0634\u0646\u0628\u0647";
                        break;
                    case 5:
                    case 12:
                    case 19:
                    case 26:
                    case 33:
                    case 40:
                        C.NameWeek="\u0686\u0647\u0627\u0631\u0634\u0646\u0640\u0628\u0647";
                        break;
                    case 6:
                    case 13:
                    case 20:
                    case 27:
                    case 34:
                    case 41:
                        C.NameWeek="\u067e\u0646\u062c \u0634\u0646\u0640\u0628\u0647";
                        break;
                    case 7:
                    case 14:
                    case 21:
                    case 28:
                    case 35:
                    case 42:
                        C.NameWeek="\u062c\u0645\u0640\u0640\u0640\u0640\u0640\u0639\u0647";
                        break;
                }

                if(Complate == true)
                {
                    // Ends the grid when the data has fewer parts than the computed month length
                    // plus offset.
                    if(i > parts.length)
                        break;

                    // Each part holds "~"-separated fields: 0 the main day, 1 the Gregorian day, 2
                    // the lunar day, 3 "false" for slots outside the month, and 4 "true" for a
                    // holiday.
                    String[] info=parts[i-1].split("~");
                    C.Alarm=false;

                    C.DayMain=Integer.parseInt(info[0]);
                    C.NameDayMiladi=info[1];
                    C.MountMain=M;
                    C.YearsMain=Y;

                    C.NameDayGhamar=info[2];

                    // Fields 1 and 2 must be numeric because they are parsed for the
                    // month-rollover tracking below.
                    int NEWYDM=Integer.parseInt(info[1]);
                    int NEWYMM=Integer.parseInt(info[2]);

                    // A Gregorian day that does not exceed the previous one means the second
                    // Gregorian month has begun. E.g. 29, 30, 1: at 1 FirstMiladi turns false and
                    // NEWYDM keeps 30, so YDM holds the highest day seen and later small days stay
                    // in the second month.
                    if(NEWYDM <= YDM)
                    {
                        NEWYDM=YDM;
                        FirstMiladi=false;
                    }

                    // YM keeps the highest lunar day so far; the first lunar day that does not
                    // exceed it switches the rest of the page to the second lunar month name, and
                    // FirstGhamari is never set back to true.
                    if(NEWYMM > YM)
                    {
                        YM=NEWYMM;
                    }
                    else
                    {
                        FirstGhamari=false;
                    }

                    C.NameMountMiladi=CEE.NameMiladi;
                    C.NameMountGhamari=CEE.NameGhamari;

                    // A month name such as "A-B" covers two months on one page: cells before the
                    // rollover get "A" and cells after it get "B". Names without "-" are used
                    // whole.
                    if(CEE.NameMiladi.indexOf("-", 0) >= 0)
                    {
                        if(FirstMiladi)
                        {
                            C.NameMountMiladi= CEE.NameMiladi.split("-")[0];
                        }
                        else
                        {
                            C.NameMountMiladi= CEE.NameMiladi.split("-")[1];
                        }

                    }

                    if(CEE.NameGhamari.indexOf("-", 0) >= 0)
                    {
                        if(FirstGhamari)
                        {
                            C.NameMountGhamari= CEE.NameGhamari.split("-")[0];
                        }
                        else
                        {
                            C.NameMountGhamari= CEE.NameGhamari.split("-")[1];
                        }
                    }


                    // The page position is stored on each cell.
                    C.Positon=Pos;

                    // The seventh column is always treated as a holiday, whatever field 4 says.
                    if(i == 7 || i == 14 || i == 21 || i == 28 || i == 35 || i == 42)
                    {
                        // Slots outside the month are disabled, so they can never take the
                        // selection highlight or an alarm mark; in the holiday column they are
                        // shown in light red.
                        if(info[3].equals("false"))
                        {
                            C.ColorGhamar="#FF6666";
                            C.ColorMiladi="#FF6666";
                            C.ColorMain="#FF6666";
                            C.Haliday=true;
                            C.Enable=false;

                            if((AC.DateDaySelect +"").equals(info[0]))
                            {

                            }

                        }
                        else
                        {
                            C.ColorGhamar="#DC2026";
                            C.ColorMiladi="#DC2026";
                            C.ColorMain="#DC2026";
                            C.Haliday=true;

                            // The highlight and header update need both the same day number and
                            // the selected month, so the same day on a neighbouring page stays
                            // unmarked.
                            if((AC.DateDaySelect +"").equals(info[0]) && M == AC.DateMounthSelect)
                            {
                                C.ColorBackground="#BDBDBD";
                                AC.DateNameDaySelect=C.NameWeek;
                                AC.txtGamari.setText(C.NameDayGhamar + " " + C.NameMountGhamari);
                                AC.det2.setTextColor(Color.parseColor("#DC2026"));
                                AC.DayOn.setTextColor(Color.parseColor("#DC2026"));
                            }

                        }
                    }
                    else
                    {
                        // Outside-month slots in the other columns are grey and disabled; in-month
                        // holidays from field 4 are red, and ordinary days are dark brown.
                        if(info[3].equals("false"))
                        {
                            C.ColorGhamar="#A4A4A4";
                            C.ColorMiladi="#A4A4A4";
                            C.ColorMain="#A4A4A4";
                            C.Enable=false;

                        }else if(info[4].equals("true"))
                        {
                            C.ColorGhamar="#DC2026";
                            C.ColorMiladi="#DC2026";
                            C.ColorMain="#DC2026";
                            C.Haliday=true;

                            if((AC.DateDaySelect +"").equals(info[0]) && M == AC.DateMounthSelect)
                            {
                                C.ColorBackground="#BDBDBD";
                                AC.DateNameDaySelect=C.NameWeek;
                                AC.txtGamari.setText(C.NameDayGhamar + " " + C.NameMountGhamari);
                                AC.det2.setTextColor(Color.parseColor("#DC2026"));
                                AC.DayOn.setTextColor(Color.parseColor("#DC2026"));
                            }

                        }
                        else
                        {
                            C.ColorGhamar="#56423E";
                            C.ColorMiladi="#56423E";
                            C.ColorMain="#56423E";
                            if((AC.DateDaySelect +"").equals(info[0]) && M == AC.DateMounthSelect)
                            {
                                C.ColorBackground="#BDBDBD";
                                AC.txtGamari.setText(C.NameDayGhamar + " " + C.NameMountGhamari);
                                AC.DateNameDaySelect=C.NameWeek;

                                // Ordinary days set the header to white in night mode and dark
                                // brown otherwise, unlike the cached path, which uses light grey
                                // for night.
                                if(Sync.Night)
                                {
                                    AC.det2.setTextColor(Color.parseColor("#ffffff"));
                                    AC.DayOn.setTextColor(Color.parseColor("#ffffff"));
                                }
                                else
                                {
                                    AC.det2.setTextColor(Color.parseColor("#56423E"));
                                    AC.DayOn.setTextColor(Color.parseColor("#56423E"));
                                }

                            }
                        }

                    }

                    // Alarm marks go only on enabled cells, and only when AC.Alarm is non-empty.
                    if(C.Enable)
                    {
                        if(DeactiveOnAllHoliday)
                        {
                            // ProcessCal.GETGariGori must return text starting with "year-month";
                            // the first two "-" fields are parsed as ints.
                            String gregorianYearMonth=ProcessCal.GETGariGori(Y , M , C.DayMain);
                            int Y2=Integer.parseInt(gregorianYearMonth.split("-")[0]);
                            int M2=Integer.parseInt(gregorianYearMonth.split("-")[1]);

                            for(int w = 0 ; w < AC.Alarm.size() ; w++)
                            {
                                // The alarm day is compared as text with the cell's Gregorian day
                                // field, so 5 matches "5" but not "05".
                                if(AC.Alarm.get(w).Y == Y2 && AC.Alarm.get(w).M == M2 &&
                                        (""+ AC.Alarm.get(w).D).equals(C.NameDayMiladi))
                                {
                                    C.Alarm=true;
                                    break;
                                }
                            }
                        }
                    }

                    Substick.add(C);
                    // The adjusted value is stored, so YDM never drops after the rollover.
                    YDM=NEWYDM;

                }
                else
                {
                    // Without day data, every slot is a placeholder; slots up to StatusName stay
                    // blank with no day number.
                    C.ColorMain="#56423E";
                    C.ColorMiladi="#56423E";
                    C.ColorGhamar="#56423E";
                    Substick.add(C);

                    // E.g. StatusName = 3: slots 1–3 are blank, slot 4 becomes day 1, and the loop
                    // ends at slot Day + 3.
                    if(i > StatusName)
                    {
                        dayOfMonth=i - StatusName;
                        C.DayMain=dayOfMonth;
                        C.MountMain=M;
                        C.YearsMain=Y;

                        // Placeholders are highlighted by day number alone, without checking the
                        // selected month.
                        if(AC.DateDaySelect == dayOfMonth)
                        {
                            C.ColorBackground="#C9B5B4";
                        }

                        if(i == 7 || i == 14 || i == 21 || i == 28 || i == 35 || i == 42)
                        {
                            C.ColorGhamar="#DC2026";
                            C.ColorMiladi="#DC2026";
                            C.ColorMain="#DC2026";
                            C.Haliday=true;
                        }

                        C.Positon=Pos;

                    }
                }
            }

            // The freshly built cells are shown whether or not the month's data was complete.
            GR = ROOT.findViewById(R.id.myGrid2);
            CALENDERAD adapter = new CALENDERAD(getActivity(), Substick);

            GR.setAdapter(adapter);

            // Only pages built from real data are cached; placeholder pages are rebuilt on every
            // creation so they can pick up the data once it arrives.
            if(Complate == true)
            {
                CatchCalender CCalender=new CatchCalender();
                CCalender.Postion=Pos;
                // The cache entry receives the same cell objects, so later recoloring through the
                // cache changes these cells too.
                CCalender.Substick.addAll(Substick);

                AC.CatchCal.add(CCalender);


            }
            else
            {
                // The key is year and month joined by "-", with no zero padding, so month 7 gives
                // "...-7".
                String yearMonth=Y +"-"+ M;
                Data.DownloadStringIFOfflineReturn("GetDateTime" , yearMonth);

            }

        }catch(Exception e){

        }

        return ROOT;

    }


    /**
     * Static, so it works without a fragment instance; it uses only the shared AC state and the
     * pager's current item.
     */
    public static void UpdateState()
    {
        try
        {
            // The pager position is read on the calling thread. The rest is posted to the UI
            // thread, so it runs after the caller, such as the pager's page switch, returns.
            final int Pos=AC.VP.getCurrentItem();

            new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
                public void run() {

                    try{

                        int M = 0;
                        int Y = 0;

                        // The same position-to-month mapping as in onCreateView; the two copies
                        // must be changed together or the header and the grid will disagree.
                        if (Pos == 3000)
                        {
                            M = AC.DateNowMounth;
                            Y = AC.DateNowYears;
                        } else if (Pos < 3000) {
                            M = AC.DateNowMounth + (3000 - Pos);
                            Y = AC.DateNowYears;
                            if (M > 12) {
                                Y += M / 12;
                                M = M % 12;
                                if (M == 0) {
                                    M = 12;
                                    Y--;
                                }
                            }
                        } else {
                            M = AC.DateNowMounth - (Pos - 3000);
                            Y = AC.DateNowYears;
                            if (M <= 0) {
                                Y -= (12 - M) / 12;
                                M = 12 - (12 - M) % 12;
                                if (M == 0) {
                                    M = 12;
                                }
                            }
                        }

                        // The selected month is set here before any page compares against it, so
                        // pages rebuilt afterwards highlight only in this month.
                        AC.DateMounthSelect = M;

                        // HV records whether a cached cell held the selected day.
                        boolean HV = false;


                        for (int i = 0; i < AC.CatchCal.size(); i++) {
                            if (AC.CatchCal.get(i).Postion == Pos)
                            {

                                final ArrayList<ListAD.Calender> cc = AC.CatchCal.get(i).Substick;

                                for (int u = 0; u < cc.size(); u++)
                                {
                                    // The cached cells get an opaque grey highlight, and every
                                    // other cell goes transparent.
                                    if (cc.get(u).Enable && cc.get(u).DayMain == AC.DateDaySelect)
                                    {

                                        cc.get(u).ColorBackground = "#BDBDBD";

                                        HV = true;

                                        if (cc.get(u).Haliday == true && M == AC.DateMounthSelect) {

                                            final int aa = u;
                                            AC.runOnUiThread(new Runnable() {
                                                public void run() {
                                                    AC.DateNameDaySelect = cc.get(aa).NameWeek;
                                                    AC.txtGamari.setText(cc.get(aa).NameDayGhamar + " " + cc.get(aa).NameMountGhamari);
                                                    AC.det2.setTextColor(Color.parseColor("#DC2026"));
                                                    AC.DayOn.setTextColor(Color.parseColor("#DC2026"));

                                                }
                                            });

                                        }
                                        else if ( M == AC.DateMounthSelect) {
                                            final int aa = u;
                                            AC.runOnUiThread(new Runnable() {
                                                public void run() {
                                                    try {

                                                        AC.DateNameDaySelect = cc.get(aa).NameWeek;
                                                        AC.txtGamari.setText(cc.get(aa).NameDayGhamar + " " + cc.get(aa).NameMountGhamari);

                                                        if (Sync.Night)
                                                        {
                                                            AC.det2.setTextColor(Color.parseColor("#ffffff"));
                                                            AC.DayOn.setTextColor(Color.parseColor("#ffffff"));
                                                        } else
                                                        {
                                                            AC.det2.setTextColor(Color.parseColor("#56423E"));
                                                            AC.DayOn.setTextColor(Color.parseColor("#56423E"));
                                                        }

                                                    } catch (Exception ee) {
                                                    }

                                                }
                                            });
                                        }

                                    } else
                                    {
                                        cc.get(u).ColorBackground = "#00000000";
                                    }
                                }
                            }

                        }

                        // When a page other than the current month is shown, AC.UpdatePages is
                        // set, and no cached cell holds the selection, the pager is rebuilt once
                        // and this pass ends. The header, background and prayer times are then
                        // skipped until the next call.
                        if(Pos != 3000 && AC.UpdatePages && !HV)
                        {
                            AC.UpdatePages=false;
                            AC.runOnUiThread(new Runnable() {
                                public void run() {
                                    AC.ppSTICKER.notifyDataSetChanged();
                                }
                            });
                            return;
                        }





                        // CEE2 becomes the newest raw entry for the month, which supplies the
                        // Gregorian and lunar month names for the header.
                        CalenderEE CEE2=null;
                        String backgroundUrl="";
                        // The ListEvent3 read in this loop uses the ListEvent index and may go out
                        // of range, which is swallowed. The loop below overrides backgroundUrl with the
                        // newest ListEvent3 match, so backgroundUrl ends as that match or "".
                        for (int i = AC.ListEvent.size() - 1; i >= 0; i--) {

                            try
                            {
                                if (AC.ListEvent3.get(i).Y == Y && AC.ListEvent3.get(i).M == M)
                                {
                                    backgroundUrl = AC.ListEvent3.get(i).BackGround;
                                }
                            } catch (Exception e){   }

                            if (AC.ListEvent.get(i).Y == Y && AC.ListEvent.get(i).M == M)
                            {
                                CEE2 = AC.ListEvent.get(i);
                                break;
                            }
                        }

                        // The last matching ListEvent3 entry sets the background; when none
                        // matches it stays "".
                        for (int i = AC.ListEvent3.size() - 1; i >= 0; i--)
                        {
                            if (AC.ListEvent3.get(i).Y == Y && AC.ListEvent3.get(i).M == M)
                            {
                                backgroundUrl = AC.ListEvent3.get(i).BackGround;
                                break;
                            }
                        }


                        // The header month name comes from ProcessCal.GetM2, not GetM, which the
                        // event rows use.
                        final String monthName=ProcessCal.GetM2(M);
                        // Values are copied into final locals so the UI runnable can read them.
                        final String finalBackgroundUrl=backgroundUrl;
                        final int finalMonth=M;
                        final int finalYear=Y;
                        final CalenderEE CEEX=CEE2;

                        AC.runOnUiThread(new Runnable() {
                            public void run() {

                                try {

                                    String X="";
                                    if(AC == null)
                                    {
                                        return;
                                    }

                                    // The signature is a fixed "1", so cached images are keyed by
                                    // URL only; changing that value discards every cached
                                    // background.
                                    Glide.with(AC)
                                            .load(finalBackgroundUrl)
                                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                                            .signature(new ObjectKey("1"))
                                            .transition(DrawableTransitionOptions.withCrossFade(1200))
                                            .into(AC.BackCalender);


                                    // Each header field is set and faded in over 1000 ms, after a
                                    // 100 ms delay, when its current text does not equal the new
                                    // value.
                                    if (!AC.det2.getText().equals(AC.DateNameDaySelect))
                                    {
                                        AC.det2.setText(AC.DateNameDaySelect);
                                        AlphaAnimation animation1 = new AlphaAnimation(0.1f, 1.0f);
                                        animation1.setDuration(1000);
                                        animation1.setStartOffset(100);
                                        animation1.setFillAfter(true);
                                        AC.det2.startAnimation(animation1);
                                    }

                                    try
                                    {
                                        if (!AC.det1.getText().equals(monthName)) {
                                            AC.det1.setText(monthName);
                                            AlphaAnimation animation1 = new AlphaAnimation(0.1f, 1.0f);
                                            animation1.setDuration(1000);
                                            animation1.setStartOffset(100);
                                            animation1.setFillAfter(true);
                                            AC.det1.startAnimation(animation1);
                                        }

                                        if (!AC.detYEARS.getText().equals("" + finalYear)) {
                                            AC.detYEARS.setText("" + finalYear);
                                            AlphaAnimation animation1 = new AlphaAnimation(0.1f, 1.0f);
                                            animation1.setDuration(1000);
                                            animation1.setStartOffset(100);
                                            animation1.setFillAfter(true);
                                            AC.detYEARS.startAnimation(animation1);
                                        }

                                        // ProcessCal.StartDate returns "~"-separated fields. Field
                                        // 0 is a "/"-separated date shown in txtGar, and field 1
                                        // is a month number; with a raw entry, the Gregorian and
                                        // lunar month names and years are added.
                                        if (CEEX != null) {
                                            X = ProcessCal.StartDate(finalYear, finalMonth, AC.DateDaySelect);
                                            AC.txtGar.setText(X.split("~")[0] +"\n"+ CEEX.NameMiladi +" "+ CEEX.YMiladi);
                                            AC.txtGamari2.setText(CEEX.NameGhamari +" "+ CEEX.YGhamari);
                                        } else {

                                            X = ProcessCal.StartDate(finalYear, finalMonth, AC.DateDaySelect);
                                            AC.txtGar.setText(X.split("~")[0]);
                                            AC.det1.setText(monthName);
                                        }

                                        // The day number is rewritten from AC.DateDaySelect on
                                        // each refresh.
                                        if (!AC.DayOn.equals(AC.DateDaySelect)) {
                                            AC.DayOn.setText("" + AC.DateDaySelect);
                                        }

                                        // The header's weekday, day and month are joined with
                                        // spaces and passed to AC.setTheme.
                                        AC.setTheme(AC.det2.getText() + " " + AC.DateDaySelect + " " + AC.det1.getText());


                                    } catch (Exception ee) {
                                    }

                                        // This step is outside the inner try; if StartDate failed,
                                        // X is still "", parsing throws and the outer catch skips
                                        // the prayer times.
                                        AC.DateMounthSelectMiladi = Integer.parseInt(X.split("~")[1]);

                                        double latitude = AC.lat;
                                        double longitude = AC.lon;

                                        Coordinates coordinates = new Coordinates(latitude, longitude);
                                        // The date parts are the first and third "/" fields of
                                        // StartDate's field 0 and the month in its field 1, passed
                                        // as year, month and day.
                                        DateComponents DTA = new DateComponents(Integer.parseInt(X.split("~")[0].split("/")[0]), Integer.parseInt(X.split("~")[1]),  Integer.parseInt(X.split("~")[0].split("/")[2]));
                                        // The times use the Kuwait method and the Shafi madhab,
                                        // with minute adjustments from SettingAzan.
                                        CalculationParameters params = CalculationMethod.KUWAIT.getParameters();

                                        params.madhab = Madhab.SHAFI;
                                        // SettingAzan needs at least six integer fields; a shorter
                                        // or non-numeric value leaves the previous times shown.
                                        String[] list=SettingAzan.split("~");

                                        params.adjustments.fajr = Integer.parseInt(list[0]);
                                        params.adjustments.sunrise = Integer.parseInt(list[1]);
                                        params.adjustments.dhuhr = Integer.parseInt(list[2]);
                                        params.adjustments.isha = Integer.parseInt(list[3]);
                                        params.adjustments.maghrib = Integer.parseInt(list[4]);

                                        PrayerTimes prayerTimes = new PrayerTimes(coordinates, DTA, params);

                                        // Each time is printed as hours and minutes via
                                        // ProcessCal.GETTimeZeroAdd, read with Date.getHours and
                                        // getMinutes in the device's default time zone.
                                        AC.og1.setText(ProcessCal.GETTimeZeroAdd(prayerTimes.fajr.getHours()) +":"+ ProcessCal.GETTimeZeroAdd(prayerTimes.fajr.getMinutes()));
                                        AC.og2.setText(ProcessCal.GETTimeZeroAdd(prayerTimes.sunrise.getHours()) +":"+ProcessCal.GETTimeZeroAdd(prayerTimes.sunrise.getMinutes()));
                                        // Dhuhr goes through ProcessCal.MinesMinute with 1 rather
                                        // than the plain formatting used for the others.
                                        AC.og3.setText(ProcessCal.MinesMinute(prayerTimes.dhuhr.getHours(), prayerTimes.dhuhr.getMinutes(), 1));
                                        AC.og4.setText(ProcessCal.GETTimeZeroAdd(prayerTimes.maghrib.getHours()) +":"+ProcessCal.GETTimeZeroAdd(prayerTimes.maghrib.getMinutes()));
                                        AC.og5.setText(ProcessCal.GETTimeZeroAdd(prayerTimes.isha.getHours()) +":"+ProcessCal.GETTimeZeroAdd(prayerTimes.isha.getMinutes()));
                                        // og6 is the adjusted isha time passed to
                                        // ProcessCal.PlasMinute with the sixth SettingAzan field,
                                        // 328 by default.
                                        AC.og6.setText(ProcessCal.PlasMinute(prayerTimes.isha.getHours(), prayerTimes.isha.getMinutes(), Integer.parseInt(list[5])));
                                    }

                                    catch (Exception ee) {
                                        }


                            }
                        });

                    }catch(Exception e)
                    {


                    }
                }
            });

        }catch(Exception e){}

    }

    // Creates the fragment with its page position as the "msg" argument
    public static FRAGShowSticker newInstance(String inputText) {
        // The position string is stored as the "msg" argument, which onCreateView parses as an
        // int.
        FRAGShowSticker fragmentFirst = new FRAGShowSticker();
        Bundle args = new Bundle();
        args.putString("msg", inputText);
        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }
}
