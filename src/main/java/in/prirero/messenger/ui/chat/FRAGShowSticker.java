/*
 * Fragment that shows one grid of stickers, either the favourites or a single pack, chosen by its
 * "msg" argument of the form "position~~ID". onCreateView parses that argument, fills stickerList
 * from the local database and binds it to the grid. A tap sends the sticker to the current chat
 * room, moves it to the top of the favourites and clears any pending reply. Visibility changes and
 * view creation both pass this page's position to chat.AC.onItemClick, whichever happens last.
 */
package in.prirero.messenger.ui.chat;

import android.database.Cursor;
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
import in.prirero.messenger.MainFirst;
import in.prirero.messenger.R;
import in.prirero.messenger.Sync;
import in.prirero.messenger.ToastC;
import in.prirero.messenger.StickerGridAdapter;

import java.util.ArrayList;

public class FRAGShowSticker extends Fragment  {

    /**
     * menuShown keeps the last value given to setMenuVisibility, and position stays -1 until
     * onCreateView parses the arguments, so a visibility change that arrives before the view
     * exists is replayed there.
     */
    boolean menuShown=false;
    int position=-1;
    @Override
    public void setMenuVisibility(final boolean visible) {
        menuShown=visible;

        if(visible && position !=-1)
        {
            chat.AC.onItemClick(null,position);
        }
        super.setMenuVisibility(visible);
    }


    GridView stickerGrid=null;
    ArrayList<ListAD.ListSubStiker> stickerList=new ArrayList<>();
    /**
     * Fades the view from full opacity to 0.1 over 500 ms and vibrates for 10 ms, using
     * VibrationEffect on API 26 and later and the older long overload below that; the vibrator is
     * taken from MainFirst.AC.
     */
    public static void buttonEffect(View button){
        AlphaAnimation alpha= new AlphaAnimation(1F, (float) 0.1);
        alpha.setDuration(500);
        button.startAnimation(alpha);
        Vibrator v = (Vibrator)MainFirst.AC.getSystemService(MainFirst.AC.VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            v.vibrate(VibrationEffect.createOneShot(10, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            v.vibrate(10);
        }

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View MND = inflater.inflate(R.layout.senddata, container, false);
        try
        {

            stickerGrid=MND.findViewById(R.id.myGrid2);
            stickerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                @Override
                public void onItemClick(final AdapterView<?> a, final View v,final int position, long id) {
                    try {

                        buttonEffect(v);// effect and vib

                        // Reports the use as "~"-separated fields: the sticker token and its image
                        // URL.
                        Sync.Send("STICKERUSED~"+stickerList.get(position).ID+"~"+stickerList.get(position).ImageURL);
                        // The chat message joins room ID, "STICKER-" plus the token, a colour and
                        // the reply ID with backticks.
                        Data.DownloadStringChat("send", chat.IDRome+"`STICKER-"+stickerList.get(position).ID+"`#000000`"+chat.AC.IDREPLAY);


                        // put it in FAV STick & Update
                        DataBase.RunQuery(Sync.RUNIDUSER,"delete from TFAVSTICKER where Data='"+stickerList.get(position).ID.replace("'","''")+"'");
                        // Together with the delete above, this leaves one favourites row per
                        // token, stamped with the current time so the newest-first favourites
                        // query lists it first.
                        DataBase.RunQuery(Sync.RUNIDUSER,"insert into TFAVSTICKER values('"+stickerList.get(position).ID.replace("'","''")+"','"+stickerList.get(position).ImageURL.replace("'","''")+"','"+DateTimeCAL.getNowDateTime()+"')");
                        // The sticker's pack gets the current time with dashes removed as its Sort
                        // value.
                        String DATE=DateTimeCAL.getNowDateTime().replace("-","");
                        DataBase.RunQuery(Sync.RUNIDUSER,"Update TSticker set Sort='"+DATE+"' where ID='"+String.valueOf(stickerList.get(position).IDTable).replace("'","''")+"'");

                        // Resetting the reply ID to "0" and hiding the reply bar keeps the next
                        // message from being a reply.
                        chat.AC.IDREPLAY="0";
                        chat.AC.LRepay.setVisibility(android.view.View.GONE);

                    } catch (Exception ex) {
                        ToastC.ToastShow(getActivity(),ex.getMessage());
                    }
                }
            });




            //Load Sticker here
            // get POSITION FROM HERE!!

            position=Integer.parseInt(getArguments().getString("msg").split("~~")[0]);
            // For "3~~abc" the position is 3 and the pack ID is "abc"; an argument without "~~"
            // throws, the outer catch shows a toast, and the view is returned with no adapter.
            String ID=getArguments().getString("msg").split("~~")[1];


            // Visibility already arrived before position was known, so it is forwarded now.
            if(menuShown)
            {

                chat.AC.onItemClick(null,position);
            }





            // Position 0 is the favourites page.
            if(position==0)
            {// load favourite stickers
                // At most 60 favourites, newest first; column 0 holds the sticker token and column
                // 1 its image URL.
                Cursor C=DataBase.RunQueryWithResult(Sync.RUNIDUSER, "select * from TFAVSTICKER order by Date desc LIMIT 60");
                C.moveToFirst();

                stickerList.clear();
                for (int i = 0; i< C.getCount(); i++) {
                    ListAD.ListSubStiker SS=new ListAD.ListSubStiker();
                    SS.ImageURL=C.getString(1);
                    SS.ID=C.getString(0);
                    stickerList.add(SS);
                    C.moveToNext();
                }
                C.close();
            }
            else
            {

                Cursor Cur=DataBase.RunQueryWithResult(Sync.RUNIDUSER, "Select * from TSticker where ID='"+ID.replace("'","''")+"'");
                Cur.moveToFirst();
                // An unknown pack returns the view with no adapter, leaving the grid empty.
                if (Cur.getCount()==0) { Cur.close(); return MND; }
                stickerList.clear();

                // Column 1 holds the pack's image count and column 2 the file extension; a count
                // of 3 gives images 1, 2 and 3 under URLSERVER/Sticker/<pack ID>/.
                for (int i = 1; i <= Integer.parseInt(Cur.getString(1)); i++) {
                    ListAD.ListSubStiker SS=new ListAD.ListSubStiker();
                    SS.ImageURL=Data.URLSERVER+"/Sticker/"+Cur.getString(0)+"/"+i+"."+Cur.getString(2);
                    // The token packs pack ID, index, extension and count; it is what gets sent
                    // and stored in favourites.
                    SS.ID="[src=@"+Cur.getString(0)+"-"+i+"-"+Cur.getString(2)+"-"+Cur.getString(1)+"-.stick@]";
                    SS.IDTable=Cur.getString(0);
                    stickerList.add(SS);
                }
                Cur.close();





            }

            StickerGridAdapter GA=new StickerGridAdapter(getActivity(), stickerList);
            stickerGrid.setAdapter(GA);



        } catch (Exception ex) {
            ToastC.ToastShow(getActivity(),ex.getMessage());
        }
        return MND;
    }
    /**
     * Stores text as "msg", which onCreateView expects as "position~~ID".
     */
    public static FRAGShowSticker newInstance(String text) {

        FRAGShowSticker f = new FRAGShowSticker();
        Bundle b = new Bundle();
        b.putString("msg", text);

        f.setArguments(b);

        return f;
    }

}
