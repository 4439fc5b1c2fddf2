/*
 * Shows one page of stickers in a grid. Page 0 lists up to 60 favourites from TFAVSTICKER, newest
 * first; any other page expands one TSticker row into numbered image entries. newInstance packs
 * "position~~packId" into the arguments, and onCreateView parses it, fills stickerList and binds
 * it to the grid. Tapping a sticker sends a STICKERUSED message, places the image through
 * Story.AC, closes the sticker panel and stamps the sticker's favourite row with the current time,
 * so it rises to the top of page 0.
 */
package in.prirero.messenger.ui.story;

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

public class FRAGShowSticker extends Fragment  {
    /**
     * Set by setMenuVisibility. onCreateView reads it so that a page made visible before its view
     * existed still reports its position.
     */
    boolean menuShown=false;
    @Override
    public void setMenuVisibility(final boolean visible) {
        // menuShown and position cover either order of events. Whichever of this call and onCreateView
        // comes second reports the tab to Story.AC.
        menuShown=visible;
        if(visible&&position!=-1) {
            Story.AC.onItemClick(null,position);
        }
        super.setMenuVisibility(visible);
    }
    /**
     * Fades the view from full to 10% opacity over 500 ms and vibrates for 10 ms, using
     * VibrationEffect on Android O and later. Any exception is swallowed, so the feedback can
     * never break the tap handling.
     */
    public static void buttonEffect(View button) {
        try {
            AlphaAnimation mAnimation = new AlphaAnimation(1, 0.1f); // Change alpha
            // from fully
            // visible to invisible
            mAnimation.setDuration(500); // duration - half a second
            button.startAnimation(mAnimation);

            Vibrator vibrator = (Vibrator) Story.AC
                    .getSystemService(Context.VIBRATOR_SERVICE);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                vibrator.vibrate(
                        VibrationEffect.createOneShot(10, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(10);
            }

        } catch (Exception e) {

        }
    }

    public FRAGShowSticker() {

    }
    /**
     * Stays -1 until onCreateView parses the arguments, which stops setMenuVisibility from
     * reporting an unknown page.
     */
    int position=-1;
    GridView stickerGrid = null;
    /**
     * The click handler indexes this list with the grid position, so it must hold the same items
     * in the same order as the adapter.
     */
    ArrayList<ListAD.ListSubStiker> stickerList = new ArrayList<>();
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.senddata, container, false);



        try {

            stickerGrid = v.findViewById(R.id.myGrid2);
            stickerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(final AdapterView<?> parent, final View view, final int position2, final long id) {
                    Sync.Send("STICKERUSED~" + stickerList.get(position2).ID+"~"+stickerList.get(position2).ImageURL);
                    String ArrayImages[] = stickerList.get(position2).ID.split("-");
                    Story.AC.CreateImage(stickerList.get(position2).ImageURL, false, "0");
                    Story.AC.mDynamicLayoutsContainer.setVisibility(View.GONE);
                    Story.AC.mDynamicLayoutsContainer.removeView(Story.AC.secondLayout);
                    Story.AC.ShowSticker = false;
                    try {
                        // Deleting before inserting keeps a single favourite row per sticker ID,
                        // so reusing a sticker only refreshes its date.
                        DataBase.RunQuery(Sync.RUNIDUSER,"delete from TFAVSTICKER where Data="+ DatabaseUtils.sqlEscapeString(stickerList.get(position2).ID));
                        DataBase.RunQuery(Sync.RUNIDUSER,"insert into TFAVSTICKER values(" + DatabaseUtils.sqlEscapeString(stickerList.get(position2).ID) + "," + DatabaseUtils.sqlEscapeString(stickerList.get(position2).ImageURL) + ","+ DatabaseUtils.sqlEscapeString(DateTimeCAL.getNowDateTime()) +")");
                        // The pack's Sort value is the current date-time with every dash removed.
                        String sortValue=DateTimeCAL.getNowDateTime();
                        sortValue=sortValue.replace("-","");
                        DataBase.RunQuery(Sync.RUNIDUSER,"Update TSticker set Sort=" + DatabaseUtils.sqlEscapeString(sortValue) + " where ID="+ DatabaseUtils.sqlEscapeString(stickerList.get(position2).IDTable));
                        buttonEffect(view);
                    } catch (Exception e) {

                    }

                }
            });
            // The message must have the form "position~~packId". A missing or non-numeric part
            // throws, and the catch below returns a grid with no adapter.
            String params[]=getArguments().getString("msg").split("~~");
            position=Integer.parseInt(params[0]);
            String packId=params[1];
            if(menuShown){
                Story.AC.onItemClick(null,position);
            }
            // Page 0 is the favourites page, and packId is not used there.
            if(position==0){
                // Column 0 is read as the sticker ID and column 1 as the image URL, matching the
                // insert order in the click handler.
                Cursor cursor =DataBase.RunQueryWithResult(Sync.RUNIDUSER,"select * from TFAVSTICKER order by Date desc LIMIT 60");
                cursor.moveToFirst();
                stickerList.clear();
                for(int i=0;i<cursor.getCount();i++){
                    ListAD.ListSubStiker item=new ListAD.ListSubStiker();
                    item = new ListAD.ListSubStiker();
                    item.ImageURL=cursor.getString(1);
                    item.ID=cursor.getString(0);
                    stickerList.add(item);
                    cursor.moveToNext();
                }
                cursor.close();
            }else{
                Cursor cursor =DataBase.RunQueryWithResult(Sync.RUNIDUSER,"Select * from TSticker where ID="+DatabaseUtils.sqlEscapeString(packId));
                cursor.moveToFirst();
                // An unknown pack ID returns the inflated view without an adapter.
                if(cursor.getCount()==0){
                    cursor.close();
                    return  v;
                }
                stickerList.clear();
                // Column 1 is read as a count and numbering starts at 1. A value of "5" builds
                // entries 1 to 5.
                for(int i=1;i<=Integer.parseInt(cursor.getString(1));i++){
                    ListAD.ListSubStiker item=new ListAD.ListSubStiker();
                    item = new ListAD.ListSubStiker();
                    // Column 0 is the pack ID and column 2 the file extension. For pack "p" with
                    // count "5" and extension "png", entry 2 gets the URL ending
                    // "/Sticker/p/2.png" and the ID "[src=@p-2-png-5-.stick@]".
                    item.ImageURL =Data.URLSERVER + "/Sticker/" + cursor.getString(0) + "/" + i + "." + cursor.getString(2);
                    item.ID = "[src=@" + cursor.getString(0) + "-" + i + "-" + cursor.getString(2) + "-" + cursor.getString(1) + "-.stick@]";
                    item.IDTable=cursor.getString(0);
                    stickerList.add(item);
                }
                cursor.close();
            }
            // Created only after stickerList is filled. The click handler reads the same list.
            final StickerGridAdapter gridAdapter = new StickerGridAdapter(getActivity(), stickerList);
            stickerGrid.setAdapter(gridAdapter);

        }catch (Exception e){


        }

        return v;
    }

    /**
     * Stores msg under "msg", the only argument onCreateView reads, so callers must build it as
     * "position~~packId".
     */
    public static FRAGShowSticker newInstance(String msg) {
        FRAGShowSticker instance = new FRAGShowSticker();
        Bundle args = new Bundle();
        args.putString("msg", msg);
        instance.setArguments(args);
        return instance;
    }
}
