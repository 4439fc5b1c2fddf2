/*
 * Fragment that shows one page of stickers in a GridView, set up from a "msg" argument of the form
 * position~~packId. Page 0 lists up to 60 favourites from TFAVSTICKER, newest first; every other
 * page expands a single TSticker row into numbered image URLs. Tapping a sticker sends usage to
 * Sync and a GIFSTICK or GIFSTICKGuest message to Syncer, closes the sticker panel, moves the
 * sticker to the top of the favourites and updates the pack's Sort. setMenuVisibility and
 * onCreateView share menuShown and position, so whichever runs second with both set reports the
 * page to Game.ACTIV.onItemClick.
 */
package in.prirero.messenger.ui.game;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.GridView;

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
    boolean menuShown=false;
    /**
     * Stays -1 until onCreateView parses the page number from the arguments.
     */
    int position=-1;
    GridView stickerGrid=null;
    ArrayList<ListAD.ListSubStiker> stickerList=new ArrayList<>();
    public FRAGShowSticker() {
    }

    /**
     * If the view was already built when the page becomes visible, the page is reported here;
     * otherwise onCreateView reports it once it has parsed the position.
     */
    public void setMenuVisibility(boolean state) {
        menuShown=state;
        if (menuShown && position!=-1)
        {
            Game.ACTIV.onItemClick(null,position);
        }
        super.setMenuVisibility(state);
    }
    private static String sqlText(Object value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }
    /**
     * Same fade and 10 ms vibration as in the GIF adapter, but here the animation is inside the
     * try, so an exception before it runs skips it too.
     */
    public static void buttonEffect(final View button) {
        try {
            final AlphaAnimation alpha = new AlphaAnimation(1F, 0.1F);
            alpha.setDuration(500);
            button.startAnimation(alpha);
            Vibrator vibrator = (Vibrator) Game.ACTIV.getSystemService(Context.VIBRATOR_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(10, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(10);
            }
        }catch (Exception ex)
        {

        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.senddata,
                        container, false);
        try {
            stickerGrid=view.findViewById(R.id.myGrid2);
            // The position parameter here shadows the field: it is the tapped cell, not the page.
            stickerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Sync receives the sticker's ID string and its image URL.
                    Sync.Send("STICKERUSED~"+stickerList.get(position).ID+"~"+stickerList.get(position).ImageURL);
                    try {
                        if (!Game.ViewGame) {
                            Syncer.Send("GIFSTICK~" + Game.TypeGame + "~" + Game.Seasion + "~STICKER-" + stickerList.get(position).ID);
                        } else {
                            Syncer.Send("GIFSTICKGuest~" + Game.TypeGame + "~" + Game.Seasion + "~STICKER-" + stickerList.get(position).ID);
                        }
                    }catch (Exception ex)
                    {

                    }
                    try {
                        Game.ACTIV.DStartShowGif= DateTimeCAL.getNowDateTime();
                        Game.ACTIV.mDynamicLayoutsContainer.setVisibility(View.GONE);
                        Game.ACTIV.mDynamicLayoutsContainer.removeView(Game.ACTIV.secondLayout);
                        Game.ACTIV.ShowSticker=false;
                    }catch (Exception ex)
                    {

                    }
                    try {
                        // Deleting before inserting keeps a single favourite row per ID with a
                        // fresh date, so page 0, ordered by Date descending, shows the sticker
                        // first.
                        DataBase.RunQuery(Sync.RUNIDUSER,"delete from TFAVSTICKER where Data="+sqlText(stickerList.get(position).ID));
                        DataBase.RunQuery(Sync.RUNIDUSER,"insert into TFAVSTICKER values("+sqlText(stickerList.get(position).ID)+","+sqlText(stickerList.get(position).ImageURL)+","+sqlText(DateTimeCAL.getNowDateTime())+")");
                        String NDT= DateTimeCAL.getNowDateTime().replace("-","");
                        // Sort is keyed by IDTable, the pack row's ID, which only stickers built
                        // from a pack row set.
                        DataBase.RunQuery(Sync.RUNIDUSER,"Update TSticker set Sort="+sqlText(NDT)+" where ID="+sqlText(stickerList.get(position).IDTable));
                        buttonEffect(view);
                    }catch (Exception ex)
                    {

                    }
                }
            });
            // For "3~~12" the position is 3 and FL is "12". The limit of -1 keeps a trailing empty
            // part, so "0~~" still has an element at index 1.
            position = Integer.parseInt(getArguments().getString("msg").split("~~")[0]);
                String FL = getArguments().getString("msg").split("~~", -1)[1];
                if (menuShown)
                {
                    Game.ACTIV.onItemClick(null,position);
                }
                if (position == 0) {
                    // A favourite row keeps the ID in column 0 and the URL in column 1; IDTable is
                    // not set for these entries.
                    Cursor favouriteRows = DataBase.RunQueryWithResult(Sync.RUNIDUSER, "select * from TFAVSTICKER order by Date desc LIMIT 60");
                    favouriteRows.moveToFirst();
                    stickerList.clear();
                    for (int i = 0; i < favouriteRows.getCount(); i++) {
                        ListAD.ListSubStiker list = new ListAD.ListSubStiker();
                        list = new ListAD.ListSubStiker();
                        list.ImageURL = favouriteRows.getString(1);
                        list.ID = favouriteRows.getString(0);
                        stickerList.add(list);
                        favouriteRows.moveToNext();
                    }
                    favouriteRows.close();
                } else {
                    Cursor RR = DataBase.RunQueryWithResult(Sync.RUNIDUSER, "Select * from TSticker where ID=" + sqlText(FL));
                    try {
                    RR.moveToFirst();
                    // With no matching pack row, the view is returned without an adapter, so the
                    // grid stays empty; the finally still closes the cursor.
                    if (RR.getCount() == 0) {
                        return view;
                    }
                    stickerList.clear();
                    // Column 1 is a count and column 2 the file extension. The loop runs from 1 to
                    // count: count 5 with "png" gives 1.png to 5.png.
                    for (int i = 1; i <= Integer.parseInt(RR.getString(1)); i++) {
                        ListAD.ListSubStiker list = new ListAD.ListSubStiker();
                        list = new ListAD.ListSubStiker();
                        list.ImageURL = Data.URLSERVER + "/Sticker/" + RR.getString(0) + "/" + i + "." + RR.getString(2);
                        // The ID packs the pack ID, index, extension and count: pack 7 with 2 png
                        // files gives "[src=@7-1-png-2-.stick@]" for the first sticker.
                        list.ID = "[src=@" + RR.getString(0) + "-" + i + "-" + RR.getString(2) + "-" + RR.getString(1) + "-.stick@]";
                        list.IDTable=RR.getString(0);
                        stickerList.add(list);
                    }
                    } finally {
                        RR.close();
                    }
                }
                // A new adapter is built on every onCreateView, over the list filled just above.
                StickerGridAdapter adapter = new StickerGridAdapter(getActivity(), stickerList);
                stickerGrid.setAdapter(adapter);
        }catch (Exception ex)
        {

        }
        return view;
    }
    /**
     * The message goes into the fragment's arguments, which onCreateView reads, so it is available
     * again when the fragment is recreated.
     */
    public static FRAGShowSticker newInstance(String msg)
    {
        FRAGShowSticker fragment = new FRAGShowSticker();
        Bundle args = new Bundle();
        args.putString("msg", msg);
        fragment.setArguments(args);
        return fragment;
    }
}
