/*
 * Shows one page of a sticker picker. newInstance packs "page~~setId" into the "msg" argument, and
 * onCreateView splits it, fills stickerList and hands the list to StickerGridAdapter. Page 0 lists
 * up to 60 recently used stickers from TFAVSTICKER, and other pages build every sticker of one set
 * from its TSticker row. menuShown and position together make MainQR.AC.onItemClick run for this
 * page from whichever of setMenuVisibility or onCreateView comes second. Tapping a sticker while
 * online posts it into the current conversation and records it as recently used in both tables.
 */
package in.prirero.messenger.ui.socialResult;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.DatabaseUtils;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import in.prirero.messenger.Data;
import in.prirero.messenger.DataBase;
import in.prirero.messenger.DateTimeCAL;
import in.prirero.messenger.ListAD;
import in.prirero.messenger.R;
import in.prirero.messenger.Sync;
import in.prirero.messenger.StickerGridAdapter;

import java.util.ArrayList;

public class FRAGShowSticker extends Fragment {



    /**
     * Last visibility passed to setMenuVisibility, read by onCreateView in case the page became
     * visible before its view was built.
     */
    boolean menuShown = false;
    /**
     * Page index parsed from the arguments; it stays -1 until onCreateView runs, which keeps
     * setMenuVisibility from notifying too early.
     */
    int position = -1;
    GridView stickerGrid = null;
    ArrayList<ListAD.ListSubStiker> stickerList = new ArrayList<ListAD.ListSubStiker>();
    /**
     * Text is expected as "pageIndex~~stickerSetId", for example "3~~17"; page index 0 selects the
     * favorites page.
     */
    public static FRAGShowSticker newInstance(String text) {

        FRAGShowSticker f = new FRAGShowSticker();
        Bundle b = new Bundle();
        b.putString("msg", text);
        f.setArguments(b);

        return f;
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        menuShown = menuVisible;
        // Notifies only when the page is shown and its index is already known; otherwise
        // onCreateView does it once the index is parsed.
        if (menuVisible && position != -1) {
            MainQR.AC.onItemClick(null, position);
        }
        super.setMenuVisibility(menuVisible);
    }

    /**
     * Same fade and 10 ms vibration as the GIF adapter, but the animation also sits inside the
     * try, so a failure anywhere is silently ignored.
     */
    public static void buttonEffect(View button) {
        try {
            final AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.1F);
            buttonClick.setDuration(500);
            button.startAnimation(buttonClick);
            Vibrator vibrator = (Vibrator) MainQR.AC.getSystemService(Context.VIBRATOR_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(10, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(10);
            }
        } catch (Exception ex) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(
                R.layout.senddata, container, false);
        try {

            stickerGrid = view.findViewById(R.id.myGrid2);

            stickerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                // This position is the grid index into stickerList, and it shadows the page position
                // field.
                public void onItemClick(AdapterView<?> parent, View view,
                                        final int position, long id) {



                    // Offline taps show the go-online dialog and send nothing.
                    if (Sync.Online == false) {
                        AlertDialog dialog = new AlertDialog.Builder(MainQR.AC)
                                .setTitle("آفلاین")
                                .setCancelable(true)
                                .setMessage(" اکانت شما آفلاین است در هنگام آفلاین بودن امکان ارسال کامنت امکان پذیر نمیباشد")
                                .setPositiveButton("بازگشت", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                })
                                .setNegativeButton("آنلاین شم !", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        in.prirero.messenger.Process.BackOnline(Sync.RUNIDUSER, Sync.RUNMD5);
                                    }
                                }).setIcon(R.drawable.informaion)
                                .show();
                        TextView textView = dialog.findViewById(android.R.id.message);
                        TextView alertTitle = dialog.findViewById(R.id.alertTitle);
                        Button button1 = dialog.findViewById(android.R.id.button1);
                        Button button2 = dialog.findViewById(android.R.id.button2);
                        Button button3 = dialog.findViewById(android.R.id.button3);
                        Typeface face = Typeface.createFromAsset(textView.getContext().getAssets(), "Fonts/BHoma.ttf");
                        textView.setTypeface(face);
                        alertTitle.setTypeface(face);
                        button1.setTypeface(face);
                        button2.setTypeface(face);
                        button3.setTypeface(face);
                        if (Sync.Night == true) {
                            dialog.getWindow().setBackgroundDrawableResource(R.color.blackmin);
                            textView.setTextColor((Color.WHITE));
                        }

                        return;
                    }
                    try {
                        MainQR.AC.SendGifSticker = true;
                    } catch (Exception ex) {
                    }
                    MainQR.AC.ClickTextBox();
                    String BodyText = MainQR.AC.txtText.getText().toString();
                    for (int x = 0; x < MainQR.AC.UserAdd.size(); x++) {
                        BodyText = BodyText.replace(MainQR.AC.UserAdd.get(x).Name, MainQR.AC.UserAdd.get(x).iduser);
                    }


                    // Reports the sticker's ID and URL as used before the message itself is
                    // posted.
                    Sync.Send("STICKERUSED~" + stickerList.get(position).ID + "~" + stickerList.get(position).ImageURL);
                    BodyText = BodyText.replace("ی", "ي").replace("ک", "ك").replace("'", "");

                    // Payload is CodeQ, a backtick, "STICKER-", the sticker ID, "-!!", the caption
                    // and FontSelect.
                    Data.DownloadString("ReciveQR", false, MainQR.AC.CodeQ + "`STICKER-" + stickerList.get(position).ID + "-!!" + BodyText + MainQR.AC.FontSelect);
                    MainQR.AC.txtText.setText("");
                    try {
                        // Delete then insert keeps one TFAVSTICKER row per sticker ID with a fresh
                        // date, so the sticker moves to the top of the favorites page. The
                        // inserted columns are, in order, ID, URL and date.
                        DataBase.RunQuery(Sync.RUNIDUSER, "delete from TFAVSTICKER where Data=" + DatabaseUtils.sqlEscapeString(String.valueOf(stickerList.get(position).ID)));
                        DataBase.RunQuery(Sync.RUNIDUSER, "insert into TFAVSTICKER values(" + DatabaseUtils.sqlEscapeString(String.valueOf(stickerList.get(position).ID)) + "," + DatabaseUtils.sqlEscapeString(String.valueOf(stickerList.get(position).ImageURL)) + "," + DatabaseUtils.sqlEscapeString(DateTimeCAL.getNowDateTime()) + ")");
                        String today = DateTimeCAL.getNowDateTime().replace("-", "");
                        // Stamps the set's row in TSticker with today's dashless date-time as its
                        // Sort value, looked up by IDTable.
                        DataBase.RunQuery(Sync.RUNIDUSER, "Update TSticker set Sort=" + DatabaseUtils.sqlEscapeString(today) + " where ID=" + DatabaseUtils.sqlEscapeString(String.valueOf(stickerList.get(position).IDTable)));
                      // Here view is the tapped grid cell, so the cell fades and the phone
                      // vibrates.
                      buttonEffect(view);
                    } catch (Exception ex) {
                    }
                }
            });


            // A missing "~~" part or a non-numeric index throws, and the outer catch then returns
            // the view with no adapter.
            position = Integer.parseInt(getArguments().getString("msg").split("~~")[0]);
            String stickerSetId = getArguments().getString("msg").split("~~")[1];

            // Covers the case where the page was made visible before its view existed.
            if (menuShown == true) {
                MainQR.AC.onItemClick(null, position);
            }
            if(position==0){
                // Column 0 holds the sticker ID and column 1 its URL; rows come newest first,
                // capped at 60.
                Cursor rows = DataBase.RunQueryWithResult(Sync.RUNIDUSER, "select * from TFAVSTICKER order by Date desc LIMIT 60");
                rows.moveToFirst();
                stickerList.clear();
                for (int i = 0; i < rows.getCount(); i++) {
                    ListAD.ListSubStiker stickerItem = new ListAD.ListSubStiker();
                    stickerItem.ImageURL = rows.getString(1);
                    stickerItem.ID = rows.getString(0);
                    stickerList.add(stickerItem);
                    rows.moveToNext();
                }
                rows.close();
            }else {
                Cursor rows = DataBase.RunQueryWithResult(Sync.RUNIDUSER, "Select * from TSticker where ID=" + DatabaseUtils.sqlEscapeString(stickerSetId));
                rows.moveToFirst();
                // An unknown set id leaves the grid empty and returns early.
                if (rows.getCount() == 0) {
                    rows.close();
                    return view;
                }

                stickerList.clear();
                // Starts at 1 and stops at column 1's value, so a count of 5 builds stickers 1
                // to 5.
                for (int i = 1; i <= Integer.parseInt(rows.getString(1)); i++) {
                    ListAD.ListSubStiker stickerItem = new ListAD.ListSubStiker();
                    // Row columns are 0 set id, 1 sticker count and 2 file extension. With "17",
                    // "3" and "png", sticker 2 gets URL URLSERVER + "/Sticker/17/2.png" and ID
                    // "[src=@17-2-png-3-.stick@]".
                    stickerItem.ImageURL = Data.URLSERVER + "/Sticker/" + rows.getString(0) + "/" + i + "." + rows.getString(2);
                    stickerItem.ID = "[src=@" + rows.getString(0) + "-" + i + "-" + rows.getString(2) + "-" + rows.getString(1) + "-.stick@]";
                    stickerItem.IDTable = rows.getString(0);
                    stickerList.add(stickerItem);
                }
                rows.close();
            }
            // The adapter is attached only after stickerList is fully built on either path.
            StickerGridAdapter imageAdapter = new StickerGridAdapter(getActivity(), stickerList);
            stickerGrid.setAdapter(imageAdapter);


        } catch (Exception ex) {
        }

        return view;
    }


}
