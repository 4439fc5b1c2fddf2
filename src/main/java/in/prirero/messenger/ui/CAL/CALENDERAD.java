/*
 * Renders the cells of a month grid from ListAD.Calender entries. Title entries draw a small
 * weekday header and return early. Day entries show the main day number and two secondary day
 * names in colours taken from the entry, with a highlight when the day matches today's date held
 * by Calender.AC. A tap records the selection on Calender.AC and pages its ViewPager for days
 * outside the shown month; a long press opens ReminderAdd prefilled for that day. Every cell reads
 * fonts, today's date, the pager and ppSTICKER through the static Calender.AC, so that activity
 * must be set before the grid is drawn.
 */
package in.prirero.messenger.ui.CAL;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.prirero.messenger.ListAD;
import in.prirero.messenger.R;
import in.prirero.messenger.Sync;

import java.util.ArrayList;
import java.util.List;

public class CALENDERAD extends BaseAdapter {
    Context context;
    List<ListAD.Calender> list= new ArrayList<>();

    public CALENDERAD(Context context, List<ListAD.Calender> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public final int getCount() {
        return list.size();
    }

    @Override
    public final Object getItem(int position) {
        // getItem returns null and never exposes entries; the binding reads list directly.
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final ListAD.Calender d = list.get(position);
        // Any exception thrown while binding is caught, and the view is returned in whatever state
        // it reached.
        try {
            if (view == null) {
                view = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.rowcalender, parent, false);
            }

            final LinearLayout LT = view.findViewById(R.id.LT);
            final TextView T = view.findViewById(R.id.T);
            final TextView TM = view.findViewById(R.id.TM);
            final TextView TG = view.findViewById(R.id.TG);
            T.setTypeface(Calender.AC.font);
            TG.setTypeface(Calender.AC.font);
            TM.setTypeface(Calender.AC.font2);
            ImageView bellcal = view.findViewById(R.id.bellcal);
            if (d.Alarm){
                bellcal.setVisibility(View.VISIBLE);
            }else {
                bellcal.setVisibility(View.GONE);
            }
            // Title cells clear both listeners because a recycled view may carry the handlers of a
            // day cell, and they return before new handlers are attached.
            if (d.Title) {
                T.setTextColor(Color.parseColor("#8C8C8C"));
                T.setTextSize(11);
                T.setText(d.NameWeek + "");
                TM.setVisibility(View.GONE);
                TG.setVisibility(View.GONE);
                LT.setBackgroundColor(Color.TRANSPARENT);
                LT.setOnClickListener(null);
                LT.setOnLongClickListener(null);
                return view;
            } else {

                // DayMain 0 marks an empty grid slot, so it shows no number.
                if (d.DayMain != 0) {
                    T.setText(d.DayMain + "");
                } else {
                    T.setText("");
                }
                T.setTextSize(20);
                T.setTextColor(Color.parseColor(d.ColorMain));
                TM.setTextColor(Color.parseColor(d.ColorMiladi));
                TG.setTextColor(Color.parseColor(d.ColorGhamar));
                TM.setVisibility(View.VISIBLE);
                TG.setVisibility(View.VISIBLE);

                TM.setText(d.NameDayMiladi);
                TG.setText(d.NameDayGhamar);

                // The today highlight needs Enable plus a match on day, month and year, so an
                // adjacent-month cell with the same numbers is not highlighted.
                if (d.Enable && d.MountMain == Calender.AC.DateNowMounth && d.YearsMain==Calender.AC.DateNowYears && d.DayMain == Calender.AC.DateNowDay) {
                    if (Sync.Night) {
                        LT.setBackgroundColor(Color.parseColor("#990B4F00"));
                    } else {
                        LT.setBackgroundColor(Color.parseColor("#9982FF81"));

                    }
                } else {
                    if (Sync.Night) {
                        // In night mode any background other than fully transparent "#00000000"
                        // becomes the fixed dark grey, while a transparent background is kept as
                        // it is.
                        if (!d.ColorBackground.equals("#00000000")) {
                            LT.setBackgroundColor(Color.parseColor("#994E4E4E"));
                        } else {
                            LT.setBackgroundColor(Color.parseColor(d.ColorBackground));
                        }
                    } else {
                        LT.setBackgroundColor(Color.parseColor(d.ColorBackground));
                    }
                }
            }
            LT.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Long press works only on enabled cells with a non-zero Positon. TXT1 is
                    // "weekday-day-month text-year" and TXT2 is "year-month-day@" followed by
                    // TXT1. ALARMADD is set before the activity starts. Returning false leaves the
                    // long press unconsumed.
                    if (d.Positon!=0 && d.Enable){
                        try {
                            String TXT1 = d.NameWeek + "-" + d.DayMain + "-" + Calender.AC.det1.getText() + "-" + Calender.AC.detYEARS.getText();
                            String TXT2 = Calender.AC.detYEARS.getText() + "-" + d.MountMain + "-" + d.DayMain +"@"+TXT1;
                            Intent main = new Intent(Calender.AC, ReminderAdd.class);
                            main.putExtra("TEXT1", TXT1);
                            main.putExtra("TEXT2", TXT2);
                            Calender.AC.ALARMADD=true;
                            Calender.AC.startActivity(main);
                        }catch (Exception e){

                        }
                    }
                    return false;
                }
            });
            LT.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (d.Positon!=0) {
                        try {
                            Calender.AC.DateDaySelect = d.DayMain;
                            Calender.AC.DateNameDaySelect = d.NameWeek;
                            if (!d.Enable) {
                                // For a day outside the shown month, cells in the first eight grid
                                // positions move the pager to Positon + 1 and later cells to
                                // Positon - 1. For example, position 3 with Positon 5 moves to
                                // page 6.
                                if (position < 8) {
                                    Calender.AC.VP.setCurrentItem(d.Positon + 1);
                                } else {
                                    Calender.AC.VP.setCurrentItem(d.Positon - 1);
                                }
                            }
                            // Refreshing ppSTICKER redraws the cells so the new DateDaySelect is
                            // reflected.
                            Calender.AC.ppSTICKER.notifyDataSetChanged();
                        }catch (Exception e){
                        }
                    }
                }
            });
            //--LINE DAY
            if (Sync.Night && !d.Haliday) {
                // This runs after the entry colours are applied, so in night mode it overrides
                // them for non-holiday cells: white when enabled, grey otherwise. Holiday cells
                // keep their entry colours, and title cells never reach this point.
                if(d.Enable){
                    T.setTextColor(Color.WHITE);
                    TM.setTextColor(Color.WHITE);
                    TG.setTextColor(Color.WHITE);
                }else {
                    T.setTextColor(Color.parseColor("#8A8A8A"));
                    TM.setTextColor(Color.parseColor("#8A8A8A"));
                    TG.setTextColor(Color.parseColor("#8A8A8A"));
                }
            }
        }catch (Exception e){

        }
        return view;
    }
}
