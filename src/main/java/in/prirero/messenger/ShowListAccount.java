/*
 * Draws account rows from R.layout.rowmainaccount: name, unread-count badge, avatar, and the
 * Commend label. When EnableOnlineOff is true and the entry is a real account, the label is a
 * checkbox that toggles the account online or offline. Otherwise it is a plain TextView. Tapping a
 * row switches to that account or opens a login screen. A toggle saves the new label in Theme,
 * sets CHECK on the entry and CHECKING on the adapter, and redraws through MainFirst.AC.AS. After
 * 4000 ms it clears CHECKING and redraws again. On that redraw getView clears CHECK, re-reads the
 * unread count and restores the saved label. The static count, together with the DISChangeAccount
 * row in TSettingApp, limits how often accounts can be toggled.
 */
package in.prirero.messenger;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;

import java.util.ArrayList;
import java.util.List;

import in.prirero.messenger.ui.result.AdapterALL;

public class ShowListAccount extends ArrayAdapter<ListAD.ListAccount> {
    private List<ListAD.ListAccount> items = new ArrayList<ListAD.ListAccount>();
Context c;
/**
 * When false, every row shows the plain label and gets no row click listener.
 */
boolean EnableOnlineOff;
/**
 * True during the 4000 ms after a toggle. While it is set, getView disables the checkbox in every
 * row it draws.
 */
boolean CHECKING=false;
/**
 * Static, so it is shared by all instances. It counts successful toggles since the limit was last
 * hit.
 */
public static int count=0;
    public ShowListAccount(Context context, int textViewResourceId,
                            List<ListAD.ListAccount> objects,boolean OnlineON) {
        super(context, textViewResourceId, objects);
        this.items = objects;
        this.c=context;
        EnableOnlineOff=OnlineON;
    }


    public int getCount() {
        return this.items.size();
    }

    public ListAD.ListAccount getItem(int index) {
        return this.items.get(index);
    }

    public void Clear() {
        items.clear();
    }

    public void setList(List<ListAD.ListAccount> newList) {
        this.items=newList;
    }
    public void Remove(int index) {
        items.remove(index);
    }

    public void SetImage(int index,String img) {
        items.get(index).Image=img;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        try {
            if (row == null) {
                LayoutInflater inflater = (LayoutInflater) this.getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.rowmainaccount, parent, false);
            }
            final ListAD.ListAccount data = getItem(position);
            final TextView txtName = row.findViewById(R.id.txtName);
            final TextView txtcount = row.findViewById(R.id.txtCount);
            // The badge and the date are hidden first. The badge is shown again below only for a
            // non-"0" count.
            txtcount.setVisibility(View.GONE);
            final CheckBox txtcommand = row.findViewById(R.id.txtCommand);
            final TextView txtcommand2 = row.findViewById(R.id.txtCommand2);
            final TextView txtDateTime = row.findViewById(R.id.dateTime);
            txtDateTime.setVisibility(View.GONE);
            final ImageView itemImageView = row.findViewById(R.id.imageUser);
            // The typeface is loaded from assets on every getView call and shared by the name, the
            // label and the letter tile.
            Typeface tf = Typeface.createFromAsset(txtName.getContext().getAssets(), "Fonts/BHoma.ttf");
            txtName.setTypeface(tf);
            try {
                if (Sync.Night) {
                    txtName.setTextColor(Color.WHITE);
                    txtDateTime.setTextColor(Color.WHITE);

                }
                {
                    try {
                        // A null Count throws here, and the catch hides the badge just as a "0"
                        // does.
                        if (!data.Count.equals("0")) {
                            txtcount.setVisibility(View.VISIBLE);
                            txtcount.setText(data.Count);
                        } else {
                            txtcount.setVisibility(View.GONE);
                            txtcount.setText("");
                        }
                    } catch (Exception e) {

                        txtcount.setVisibility(View.GONE);
                        txtcount.setText("");
                    }
                    // iduser "0" and "-1" are the rows that open ActivityLogin and NewLogin on
                    // click. They never get the checkbox, and neither does any row when
                    // EnableOnlineOff is false.
                    if (data.iduser.equals("0") || data.iduser.equals("-1") || EnableOnlineOff==false) {
                        {
                            txtcommand2.setTypeface(tf);
                            txtcommand2.setText(data.Commend);
                            txtcommand.setVisibility(View.GONE);
                            txtcommand2.setVisibility(View.VISIBLE);

                        }
                    } else {
                        txtcommand2.setText(data.Commend);
                        txtcommand.setVisibility(View.VISIBLE);
                        txtcommand2.setVisibility(View.GONE);
                        txtcommand.setEnabled(true);
                        txtcommand.setTypeface(tf);
                        txtcommand.setText(data.Commend);
                        // CheckBox flips its checked state before this listener runs. So
                        // isChecked() here already shows the new state, and each blocked case
                        // below flips it back by hand.
                        txtcommand.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                    // Limit trace: taps made while count is 0 to 19 succeed and
                                    // each adds 1. The tap that finds count at 20 is reverted,
                                    // stores the current time under DISChangeAccount (inserting
                                    // the row if it is missing, otherwise updating it), and resets
                                    // count to 0.
                                    if (count >= 20) {
                                        if (!txtcommand.isChecked()) {
                                            txtcommand.setChecked(true);
                                        } else {
                                            txtcommand.setChecked(false);
                                        }
                                        ToastC.ToastShow(Sync.C, "بیش از حد مجاز\nامکان تغییر وضعیت هر 30 دقیقه");
                                        Cursor cur = DataBase.RunQueryWithResultMain("select * from TSettingApp where ID='DISChangeAccount'");
                                        if (cur.getCount() == 0) {
                                            DataBase.RunQueryMain("Insert into TSettingApp values('DISChangeAccount','" + DateTimeCAL.getNowDateTime() + "')");
                                        } else {
                                            DataBase.RunQueryMain("update TSettingApp set VAL='" + DateTimeCAL.getNowDateTime() + "' where ID='DISChangeAccount'");

                                        }
                                        cur.close();
										count=0;
                                    } else {

                                        // Any tap under the limit is still checked against the
                                        // stored time. For example, a stored time 10.6 minutes old
                                        // gives CountMinus 10.6, the cast truncates it to 10, and
                                        // the message reports 20 minutes left.
                                        Cursor cur = DataBase.RunQueryWithResultMain("select * from TSettingApp where ID='DISChangeAccount'");
                                        if (cur.getCount() != 0) {
                                            cur.moveToFirst();
                                            double CountMinus = DateTimeCAL.CompareMinuts(DateTimeCAL.getNowDateTime(), cur.getString(1));
                                            if (CountMinus < 30) {
                                                if (!txtcommand.isChecked()) {
                                                    txtcommand.setChecked(true);
                                                } else {
                                                    txtcommand.setChecked(false);
                                                }
                                                ToastC.ToastShow(Sync.C, "بیش از حد مجاز\nفعال شدن مجدد " + (30 - (int) CountMinus) + " دقیقه دیگر");
                                                cur.close();
                                                return;
                                            }}
                                        cur.close();

                                        // The box was just unchecked, so this path takes the
                                        // account offline.
                                        if (txtcommand.isChecked() == false) {

                                            {
                                                // The connection is checked only when going offline.
                                                // The box is set back to checked and count is left
                                                // unchanged.
                                                if (Sync.Connect == false) {

                                                    txtcommand.setChecked(true);

                                                    ToastC.ToastShow(Sync.C, "اتصال برقرار نیست !");
                                                    return;
                                                }
                                                String OFFLINE = "";
                                                // Joins the MD5 of every entry already offline, each
                                                // followed by "@", then appends this entry's MD5.
                                                // For example, offline "a1" and current "c3" send
                                                // "Offline~a1@c3".
                                                for (int i = 0; i < items.size(); i++) {
                                                    if (!items.get(i).Online) {
                                                        OFFLINE = OFFLINE + items.get(i).MD5 + "@";
                                                    }
                                                }
                                                Sync.Send2(data.iduser, "Offline~" + OFFLINE + data.MD5);
                                                DataBase.RunQueryMain("insert into TOFFLINE values('" + data.iduser + "')");
                                                data.Online = false;
                                                txtcommand.setTextColor(Color.parseColor("#910010"));
                                                txtcommand.setText(txtcommand.getText().toString().replace("Online", "Offline"));

                                                // Taking the running account offline also clears
                                                // Sync.Online and sets Data.RUNMDSocket to "1".
                                                if (Sync.RUNIDUSER.equals(data.iduser)) {
                                                    Sync.Online = false;
                                                    in.prirero.messenger.Data.RUNMDSocket = "1";
                                                }
                                                MainFirst.AC.setTitles("");
                                                count++;
                                            }
                                        } else {
                                            // Going online needs no connection check, and
                                            // Process.BackOnline is handed the id and MD5.
                                            txtcommand.setTextColor(Color.parseColor("#1E8100"));
                                            txtcommand.setText(txtcommand.getText().toString().replace("Offline", "Online"));
                                            data.Online = true;
                                            Process.BackOnline(data.iduser, data.MD5);
                                            count++;
                                        }
                                        // Theme keeps the label after the Online/Offline swap. The
                                        // post-delay redraw copies it back into Commend.
                                        txtcommand.setEnabled(false);
                                        data.Theme = txtcommand.getText().toString();

                                        txtcommand.setText("Checking ....");
                                        txtcommand.setTextColor(Color.parseColor("#BF9E0E"));
                                        data.CHECK = true;
                                        CHECKING = true;
                                        try {
                                            MainFirst.AC.AS.notifyDataSetChanged();
                                        } catch (Exception ignored) {

                                        }
                                        // A Handler created here uses the looper of the click's
                                        // thread, so the delayed Runnable runs on that same
                                        // thread.
                                        Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                CHECKING = false;
                                                try {
                                                    MainFirst.AC.AS.notifyDataSetChanged();
                                                } catch (Exception ignored) {

                                                }
                                            }
                                        }, 4000);
                                    }
                            }
                        });


                    }
                    // Placeholder rows "-1" and "0" open their login screens. Other rows switch
                    // account unless they are the running account. The dialog MainFirst.AC.AL is
                    // hidden and dismissed in every case.
                    if (EnableOnlineOff == true) {
                        final View finalRow = row;
                        row.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (!data.iduser.equals(Sync.RUNIDUSER)) {
                                    buttonEffect(finalRow);
                                    if (data.iduser.equals("-1")) {
                                        Intent go = new Intent(MainFirst.AC, NewLogin.class);
                                        MainFirst.AC.startActivity(go);
                                    } else if (data.iduser.equals("0")) {
                                        Intent go = new Intent(MainFirst.AC, ActivityLogin.class);
                                        MainFirst.AC.startActivity(go);
                                    } else {
                                        if (MainFirst.AC != null) {
                                            MainFirst.AC.ClearZang();
                                        }
                                        MainFirst.AC.CHANGEAccount(data.MD5, data.iduser);
                                        ToastC.ToastShow(Sync.C, "تغییر اکانت به " + data.Name);
                                    }
                                }
                                MainFirst.AC.AL.hide();
                                MainFirst.AC.AL.dismiss();

                            }
                        });
                    }
                }
                txtName.setText(data.Name);
                try {
                    // The letter tile is built from DataBase.NAME3 and GetColor.ColorSet of Name
                    // and passed to AdapterALL.SETImage together with data.Image.
                    TextDrawable drawable = TextDrawable.builder()
                            .beginConfig()
                            .useFont(tf)
                            .fontSize(55)
                            .withBorder(4)
                            .bold()
                            .endConfig()
                            .buildRoundRect(DataBase.NAME3(data.Name), GetColor.ColorSet(data.Name), 50);
                    AdapterALL.SETImage(c, itemImageView, data.Image, drawable, 50);
                } catch (Exception e0) {

                }
            } catch (Exception e) {
                // Any exception in the block above leaves the name showing a fixed Persian
                // placeholder text.
                txtName.setText("در حال بارگذاری ...");
            }
            // While CHECKING is set, the else branch is skipped, so CHECK stays true and the
            // "Checking ...." label below is drawn again on every redraw.
            if (CHECKING == true) {
                txtcommand.setEnabled(false);
            } else if (data.CHECK == true) {
                data.CHECK = false;
                data.Count = DataBase.getCountNoReadDataBASE(data.iduser);
                data.Commend = data.Theme;
                txtcommand.setText(data.Commend);
                if (!data.Count.equals("0")) {
                    txtcount.setVisibility(View.VISIBLE);
                    txtcount.setText(data.Count);
                } else {
                    txtcount.setVisibility(View.GONE);
                    txtcount.setText("");
                }
            }
            // The checked state and colour are reapplied from Online on every draw, because a
            // recycled row may carry another entry's state.
            if (data.Online == true) {
                txtcommand.setChecked(true);
                txtcommand.setTextColor(Color.parseColor("#1E8100"));
            } else {
                txtcommand.setChecked(false);
                txtcommand.setTextColor(Color.parseColor("#910010"));
            }
            if (data.CHECK) {
                txtcommand.setEnabled(false);
                // The label shown before "Checking ...." is kept as the view's tag.
                txtcommand.setTag(txtcommand.getText().toString());
                txtcommand.setText("Checking ....");
                txtcommand.setTextColor(Color.parseColor("#BF9E0E"));
            }
            return row;
        } catch (Exception e) {

        }
        return row;
    }

    /**
     * Fades the view from full to 0.1 alpha over 500 ms, then vibrates for 10 ms. It uses
     * VibrationEffect on API 26 and above and the older vibrate(long) below that.
     */
    public static void buttonEffect(View button) {
        AlphaAnimation anim = new AlphaAnimation(1.0f, 0.1f);
        anim.setDuration(500);

        button.startAnimation(anim);

        Vibrator v = (Vibrator) MainFirst.AC.getSystemService(Context.VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            v.vibrate(VibrationEffect.createOneShot(10, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            v.vibrate(10);
        }
    }
}
