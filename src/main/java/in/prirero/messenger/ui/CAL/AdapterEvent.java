/*
 * Binds a list of calendar event records to rows of the event_calnder layout and draws every row
 * with one font loaded in the constructor. getView picks one of three row styles from the record's
 * Day string. A Day of "0" gives a centered multi-line note. A Day of "-1" gives a single
 * scrolling line that opens a copyable dialog when tapped. Any other value gives a normal day row
 * with its day and date fields shown. Holiday, night mode and the day currently selected in the
 * Calender activity then adjust the colors and the row background, in that order.
 */
package in.prirero.messenger.ui.CAL;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import in.prirero.messenger.ListAD;
import in.prirero.messenger.R;
import in.prirero.messenger.Sync;
import in.prirero.messenger.ToastC;

import java.util.ArrayList;
import java.util.List;

public  class AdapterEvent extends BaseAdapter{
    /**
     * This initial list is replaced in the constructor, so the adapter holds the caller's own list
     * object rather than a copy.
     */
    List<ListAD.ListEvents> list = new ArrayList<ListAD.ListEvents>();
    Context context;
    Typeface font=null;
    public AdapterEvent(Context context, List<ListAD.ListEvents> list) {
        this.context = context;
        this.list = list;
        // The font is created once per adapter and shared by every row that getView binds.
        font= Typeface.createFromAsset(context.getAssets(), "Fonts/BHoma.ttf");
    }

    @Override
    public final int getCount() {
        return list.size();
    }

    @Override
    public final ListAD.ListEvents getItem(int position) {
        return list.get(position);
    }

    @Override
    public final long getItemId(int arg0) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public final View getView(final int position,  View view, ViewGroup parent) {
        // A view is inflated only when none is recycled, so every property that one branch below
        // changes must be set again by the others.
        if(view == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            view = inflater.inflate(R.layout.event_calnder, parent, false);
        }

        final ListAD.ListEvents Data = getItem(position);

        TextView Day = view.findViewById(R.id.Day);
        TextView Event = view.findViewById(R.id.Event);
        TextView DayEvent = view.findViewById(R.id.DayEvent);
        final LinearLayout backP = view.findViewById(R.id.backP);


            Day.setTypeface(font);
            Event.setTypeface(font);
            DayEvent.setTypeface(font) ;

        Day.setText(Data.DayText);
        Event.setText(Data.Event);
        DayEvent.setText(Data.DatEvent);

        if(Data.Holiday){
            Day.setTextColor(Color.parseColor("#E60600"));
            Event.setTextColor(Color.parseColor("#E60600"));
            DayEvent.setTextColor(Color.parseColor("#E60600"));
        }else{
            Day.setTextColor(Color.parseColor("#1A0F00"));
            Event.setTextColor(Color.parseColor("#1A0F00"));
            DayEvent.setTextColor(Color.parseColor("#1A0F00"));
        }
        // A recycled view may still carry the marquee, click listener and focus settings of a "-1"
        // row, so these are reset before the branch is chosen.
        Event.setOnClickListener(null);
        Event.setClickable(false);
        Event.setFocusable(false);
        Event.setEllipsize(null);
        // Data.Day must not be null, because equals is called on it here.
        if(Data.Day.equals("0")){
            Day.setVisibility(View.GONE);
            DayEvent.setVisibility(View.GONE);
            backP.setBackgroundColor(Color.parseColor("#00000000"));
            Event.setGravity(Gravity.CENTER);
            Event.setTextSize(16);
            Event.setSingleLine(false);
            // This green replaces the holiday or normal color set just above.
            Event.setTextColor(Color.parseColor("#00802A"));
        }
        else if(Data.Day.equals("-1")){
            Day.setVisibility(View.GONE);
            DayEvent.setVisibility(View.GONE);
            backP.setBackgroundColor(Color.parseColor("#00000000"));
            Event.setGravity(Gravity.CENTER);
            Event.setTextSize(14);
            Event.setSingleLine();
            Event.setFocusableInTouchMode(true);
            // A marquee only scrolls while its view is focused or selected, which is why focus is
            // requested here.
            Event.requestFocus();
            Event.setEllipsize(TextUtils.TruncateAt.MARQUEE );
            Event.setTextColor(Color.parseColor("#00802A"));
            Event.setOnClickListener(new View.OnClickListener() {
                @Override
                   public void onClick(View view) {
                    // This font comes from Sync.C's assets and is loaded again on each tap; it is
                    // not the adapter's font field.
                    Typeface faceBold = Typeface.createFromAsset(Sync.C.getAssets(), "Fonts/BHoma.ttf");
                    // The dialog is built on Calender.AC, so that activity must be set when the
                    // row is tapped.
                    AlertDialog dialog = new AlertDialog.Builder(Calender.AC)
                            .setTitle("نمایش پیام")
                            .setCancelable(true)
                            .setMessage(Data.Event)
                            .setPositiveButton("کپی", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    ClipboardManager clipboard = (ClipboardManager) Calender.AC.getSystemService(Context.CLIPBOARD_SERVICE);
                                    ClipData clip = ClipData.newPlainText("label", Data.Event);
                                    clipboard.setPrimaryClip (clip);
                                    ToastC.ToastShow(Calender.AC,"کپی شد !");

                                }
                            })
                            .setNegativeButton("باشه", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) { }
                            })
                            .setIcon(R.drawable.informaion)
                            .show();
                    // The dialog's views are looked up after show(), because its content views do
                    // not exist before it is shown.
                    TextView messageText = dialog.findViewById(android.R.id.message);
                    TextView dialogTitle = dialog.findViewById(R.id.alertTitle);
                    Button b1 = dialog.findViewById(android.R.id.button1);
                    Button b2 = dialog.findViewById(android.R.id.button2);
                    Button b3 = dialog.findViewById(android.R.id.button3);
                    messageText.setTypeface(faceBold);
                    dialogTitle.setTypeface(faceBold);
                    b1.setTypeface(faceBold);
                    b2.setTypeface(faceBold);
                    b3.setTypeface(faceBold);
                    if(Sync.Night) {
                        dialog.getWindow().setBackgroundDrawableResource(R.color.blackmin);
                        messageText.setTextColor(Color.WHITE);
                    }
                }
            });
        }else{
            // This restores the single-line setting, size, gravity and visibility that a recycled
            // "0" or "-1" row may have changed.
            Event.setSingleLine(false);
            Event.setTextSize(14);
            Event.setGravity(Gravity.RIGHT);
            Day.setVisibility(View.VISIBLE);
            DayEvent.setVisibility(View.VISIBLE);
        }

        // This runs after the branch, so in night mode every non-holiday row ends up white,
        // including the "0" and "-1" rows whose green is replaced.
        if(Sync.Night){
            if(!Data.Holiday) {
                Day.setTextColor(Color.WHITE);
                Event.setTextColor(Color.WHITE);
                DayEvent.setTextColor(Color.WHITE) ;
            }
        }


        try {
            // Highlights the row whose Day matches the selected day; for example, a DateDaySelect
            // of 12 becomes "12" and matches a Day of "12". If this throws, for instance when
            // Calender.AC is null, the background keeps whatever was set earlier.
            if(Data.Day.equals(""+Calender.AC.DateDaySelect)){
                if(Sync.Night)  backP.setBackgroundColor(Color.parseColor("#99707070"));
                else backP.setBackgroundColor(Color.parseColor("#99BEBEBE"));
            }
            else{
                backP.setBackgroundColor(Color.parseColor("#00000000"));
            }
        }catch (Exception ex){

        }


        return view;
    }
}
