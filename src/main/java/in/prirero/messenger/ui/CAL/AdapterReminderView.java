/*
 * Binds reminder records to list rows and styles each row as active or inactive according to its
 * CountTimer. getView reuses or inflates a row, fills its text from the record and picks colours
 * from Sync.Night. It then wires the actions: a row tap opens ReminderDetails, b1 confirms and
 * deletes the reminder both remotely and in the TAlarm1 table, b2 opens ReminderAdd for editing,
 * and b3 moves the calendar to the reminder's date. Both typefaces are loaded once in the
 * constructor and shared by every row.
 */
package in.prirero.messenger.ui.CAL;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.amulyakhare.textdrawable.TextDrawable;
import com.robinhood.ticker.TickerUtils;
import com.robinhood.ticker.TickerView;

import in.prirero.messenger.DataBase;
import in.prirero.messenger.GetColor;
import in.prirero.messenger.ListAD;
import in.prirero.messenger.R;
import in.prirero.messenger.Sync;

import java.util.ArrayList;
import java.util.List;

public class AdapterReminderView extends BaseAdapter {
    Context context;
    /**
     * The constructor replaces this empty list with the caller's list reference, so the adapter
     * reads the caller's list directly rather than a copy.
     */
    List<ListAD.ListReminder> list= new ArrayList<>();
    Typeface font=null,font2=null;
    public AdapterReminderView(Context context, List<ListAD.ListReminder> list) {
        this.context = context;
        this.list = list;
        // Fonts are loaded here once rather than per row: font is used for every text field, and
        // font2 only for the numbered badge.
        font = Typeface.createFromAsset(context.getAssets(),"Fonts/BHoma.ttf");
        font2 = Typeface.createFromAsset(context.getAssets(),"Fonts/acem.ttf");
    }

    @Override
    public final int getCount() {
        return list.size();
    }

    @Override
    public final ListAD.ListReminder getItem(int position) {
        return list.get(position);
    }
    @Override
    public final long getItemId(int position) {
        // Every row reports id 0, so row ids carry no meaning for this adapter.
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // Rows are recycled, so every colour, text and filter set below must be set again in each
        // branch, or a row would keep the style of the reminder it last showed.
        if (view == null) {
            view = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.row_reminder_view, parent, false);
        }
        final ListAD.ListReminder Data =getItem(position);
        TextView det2= view.findViewById(R.id.det2);
        det2.setTypeface(font);
        TickerView dayon= view.findViewById(R.id.dayon);
        // The ticker needs the digit character list before its text is set, so it can animate
        // between digit values.
        dayon.setCharacterLists(TickerUtils.provideNumberList());
        dayon.setTypeface(font);

        TextView det1=view.findViewById(R.id.det1);
        det1.setTypeface(font);
        final TickerView detYEARS= view.findViewById(R.id.detYEARS);
        detYEARS.setTypeface(font);
        detYEARS.setCharacterLists(TickerUtils.provideNumberList());

        TextView TxtREPeat= view.findViewById(R.id.TxtREPeat);
        TxtREPeat.setTypeface(font);

        // Repeat code 0 clears the label so a recycled row drops any old text, and codes 1 to 4
        // set a fixed label. Any other value matches no case and leaves the previous text in
        // place.
        switch (Data.Repeat){
            case 0:
                TxtREPeat.setText("");
                break;
            case 1:
                TxtREPeat.setText("یادآوری هر هفته");
                break;
            case 2:
                TxtREPeat.setText("یادآوری هر ماه");
                break;
            case 3:
                TxtREPeat.setText("یادآوری هر سال");
                break;
            case 4:
                TxtREPeat.setText("یادآوری هر روز");
                break;
        }

        det2.setText(Data.s1);
        dayon.setText(Data.s2);
        det1.setText(Data.s3);
        detYEARS.setText(Data.s4);

        TextView TextTitle= view.findViewById(R.id.TextTitle);
        TextView TextCom= view.findViewById(R.id.TextCom);
        TextView TH= view.findViewById(R.id.TH);
        TextView TimeCC= view.findViewById(R.id.TimeCC);
        TimeCC.setTypeface(font);
        ImageButton b1=view.findViewById(R.id.b1),b2=view.findViewById(R.id.b2),b3=view.findViewById(R.id.b3);
        ImageView NumberIM =view.findViewById(R.id.NumberIM);
        // Only a positive CountTimer counts as active; zero or negative takes the disabled branch
        // below.
        if(Data.CountTimer>0) {
            TimeCC.setText(Data.StringCounter);
            if (Sync.Night){
                det2.setTextColor(Color.WHITE);
                dayon.setTextColor(Color.WHITE);
                det1.setTextColor(Color.WHITE);
                detYEARS.setTextColor(Color.WHITE);
                TextTitle.setTextColor(Color.WHITE);
                TextCom.setTextColor(Color.WHITE);
                TH.setTextColor(Color.WHITE);
                TimeCC.setTextColor(Color.parseColor("#E4E400"));
            }else {
                det2.setTextColor(Color.parseColor("#56423E"));
                dayon.setTextColor(Color.parseColor("#56423E"));
                det1.setTextColor(Color.parseColor("#56423E"));
                detYEARS.setTextColor(Color.parseColor("#56423E"));
                TextTitle.setTextColor(Color.parseColor("#414141"));
                TextCom.setTextColor(Color.parseColor("#686868"));
                TH.setTextColor(Color.parseColor("#56423E"));
                TimeCC.setTextColor(Color.parseColor("#999900"));
            }

                // Clearing the filters undoes the greyscale a recycled row may have received in
                // the disabled branch.
                b1.setColorFilter(null);
                b2.setColorFilter(null);
                b3.setColorFilter(null);
            // The badge shows the 1-based row number, and GetColor.ColorSet picks its colour from
            // that same text. For example, position 0 shows "1" with the colour for "1".
            TextDrawable drawable1 = TextDrawable.builder()
                    .beginConfig()
                    .useFont(font2)
                    .fontSize(55) /* size in px */
                    .withBorder(4) /* border width */
                    .bold()
                    .endConfig()
                    .buildRoundRect("" + (position+1),GetColor.ColorSet(""+(position+1)), 4);
            NumberIM.setImageDrawable(drawable1);
        }else {
            //DISABLE
            det2.setTextColor(Color.parseColor("#686868"));
            dayon.setTextColor(Color.parseColor("#686868"));
            det1.setTextColor(Color.parseColor("#686868"));
            detYEARS.setTextColor(Color.parseColor("#686868"));
            TextTitle.setTextColor(Color.parseColor("#686868"));
            TextCom.setTextColor(Color.parseColor("#686868"));
            TH.setTextColor(Color.parseColor("#686868"));
            // The range is exclusive at both ends. For example, CountTimer -10 shows the green due
            // message, while 0 or -600 shows the dark red ended message.
            if(Data.CountTimer<0 && Data.CountTimer>-500) {
                TimeCC.setText("سر رسید یادآور");
                TimeCC.setTextColor(Color.parseColor("#009900"));
            }else {
                TimeCC.setTextColor(Color.parseColor("#680000"));
                TimeCC.setText("یادآور به پایان رسیده");
            }

            // Setting saturation to 0 renders the three action buttons in greyscale, marking them
            // as disabled.
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            b1.setColorFilter(filter);
            b2.setColorFilter(filter);
            b3.setColorFilter(filter);
            TextDrawable drawable1 = TextDrawable.builder()
                    .beginConfig()
                    .useFont(font2)
                    .fontSize(55) /* size in px */
                    .withBorder(4) /* border width */
                    .bold()
                    .endConfig()
                    .buildRoundRect("" + (position+1),Color.parseColor("#686868"), 4);
            NumberIM.setImageDrawable(drawable1);

        }
        // The hour and minute each pass through ProcessCal.GETTimeZeroAdd and are joined with a
        // colon.
        String timeText = ProcessCal.GETTimeZeroAdd(Data.H)+":"+ProcessCal.GETTimeZeroAdd(Data.Min);
        TH.setText(timeText);
        TextTitle.setText(Data.title);
        TextCom.setText(Data.command);


        TH.setTypeface(font);
        TextTitle.setTypeface(font);
        TextCom.setTypeface(font);

        LinearLayout SELREMV= view.findViewById(R.id.SELREMV);
        SELREMV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Data is captured as a final local variable, so each listener acts on the record
                // bound at this call; rebinding a recycled row replaces the listeners.
                Intent intent = new Intent(context, ReminderDetails.class);
                intent.putExtra("ID", Data.id);
                context.startActivity(intent);
            }
        });
        b1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog.Builder alertbox = new AlertDialog.Builder(context)
                        .setTitle("سوال")
                        .setMessage("\n" +"آیا شما میخواهید یادآور انتخابی را حذف نمایید ؟");
                alertbox.setPositiveButton("حذف", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        // The server request via DownloadStringUser with "AlarmDel" and the id is
                        // sent first, and the local TAlarm1 row is deleted right after, both in
                        // the confirm handler.
                        in.prirero.messenger.Data.DownloadStringUser(Sync.RUNIDUSER,Sync.RUNMD5,"AlarmDel",Data.id,true);
                        DataBase.RunQuery(Sync.RUNIDUSER,"delete from TAlarm1 where ID='"+Data.id+"'");
                    }
                });
                alertbox.setNegativeButton("انصراف", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {

                    }
                });
                alertbox.setIcon(R.drawable.informaion);
                // The dialog's message, title and button views are looked up only after show(),
                // since the dialog builds its content when shown.
                AlertDialog ALBOX=alertbox.show();
                TextView textView = ALBOX.findViewById(android.R.id.message);
                TextView alertTitle = ALBOX.findViewById(R.id.alertTitle);
                Button button1 = ALBOX.findViewById(android.R.id.button1);
                Button button2 = ALBOX.findViewById(android.R.id.button2);
                Button button3 = ALBOX.findViewById(android.R.id.button3);
                Typeface font = Typeface.createFromAsset(textView.getContext().getAssets(),"Fonts/BHoma.ttf");
                textView.setTypeface(font);
                alertTitle.setTypeface(font);
                button1.setTypeface(font);
                button2.setTypeface(font);
                button3.setTypeface(font);
            }
        });
        b2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ReminderAdd.class);
                intent.putExtra("ID", Data.id);
                context.startActivity(intent);
            }
        });
        b3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Gregorian Y/M/D is converted by ProcessCal into a dash-separated Persian
                // date, and its three parts are parsed as year, month and day.
                String persianDate = ProcessCal.GetDateMiladiToPersion(Data.Y, Data.M, Data.D);
                String[] YMD = persianDate.split("-");
                // When the calendar activity instance exists, its selection fields are set and
                // ReminderView is finished to return to it. Otherwise a new Calender is started
                // with the Gregorian date as "Y-M-D" in SelDate.
                if (Calender.AC!=null){
                    Calender.AC.YSelect=Integer.parseInt(YMD[0]);
                    Calender.AC.MSelect=Integer.parseInt(YMD[1]);
                    Calender.AC.DateDaySelect=Integer.parseInt(YMD[2]);
                    ReminderView.AC.finish();
                }else {
                    Intent intent = new Intent(context, Calender.class);
                    intent.putExtra("SelDate",Data.Y+"-"+Data.M+"-" +Data.D);
                    context.startActivity(intent);
                }
            }
        });
        return view;
    }

}
