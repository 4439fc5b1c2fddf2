/*
 * Shows the user's following list, read from the local TFriend table, in a ListView, and merges in
 * user search results that arrive from the server. onCreateView wires the list, registers this
 * instance in the static AC and asks the server for follower data, while onResume reloads the list
 * whenever no search is active. Search sets the SQL filter in `where` that ListFriend applies, and
 * it may schedule a delayed server search whose reply goes to SearchGlobal. LiFri is the one list
 * shared by the adapter and by every click handler, which index it by row position. ListFriend
 * creates the adapter and its listeners once, and later calls only swap in the refreshed list.
 */
package in.prirero.messenger.ui.gallery;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.snackbar.Snackbar;

import in.prirero.messenger.Data;
import in.prirero.messenger.DataBase;
import in.prirero.messenger.DateTimeCAL;
import in.prirero.messenger.ListAD;
import in.prirero.messenger.MainFirst;
import in.prirero.messenger.R;
import in.prirero.messenger.ShowItemSelectAlert;
import in.prirero.messenger.ShowListFriend;
import in.prirero.messenger.Sync;
import in.prirero.messenger.ToastC;
import in.prirero.messenger.opener;
import in.prirero.messenger.ui.ManagmentFRAG;
import in.prirero.messenger.ui.main.HomeList;

import java.util.ArrayList;
import java.util.List;

public class GalleryFragment extends Fragment {
    /**
     * Set true in onCreateView and onResume and false in onDestroy.
     */
    public boolean Active = false;
    /**
     * Set to this instance in both onCreateView and onResume, so it holds the instance that last
     * became active.
     */
    public static GalleryFragment AC;
    private GalleryViewModel galleryViewModel;
    ProgressBar Load;

    ListView friendListView = null;
    /**
     * Static record of scroll positions, each a multiple of 10, that the scroll listener has
     * already seen; onCreateView clears it.
     */
    public static List<Integer> Updated=new ArrayList<Integer>();
    ShowListFriend friendAdapter=null;
    /**
     * Rows shown by the adapter: ListFriend clears and refills it from the database, and
     * SearchGlobal appends server results with Type "-1" at its end.
     */
    public List<ListAD.ListFriend> LiFri=new ArrayList<ListAD.ListFriend>();

    /**
     * Bound to the main looper, so the delayed search runnable runs on the UI thread and may touch
     * views.
     */
    private final Handler searchHandler = new Handler(Looper.getMainLooper());
    private Runnable searchRunnable;
    /**
     * Latest text passed to Search; a delayed server request or a server reply is acted on only if
     * its text still equals this.
     */
    public String Search="";
    /**
     * Text most recently sent to the server, so the same search is not sent twice.
     */
    String LastSearch="";
    /**
     * SQL suffix that ListFriend appends to its query; empty means no filter, which also turns on
     * the reload in onResume and the scroll tracking.
     */
    String where="";
    /**
     * True only while SearchGlobal calls ListFriend, so that the adapter is created even when the
     * table gives no rows.
     */
    private boolean globalReply=false;
    ConstraintLayout rootLayout;
    private CustomTarget<Drawable> backgroundTarget;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_gallery, container, false);
        friendListView=root.findViewById(R.id.listFriend);
        // A long press opens the MessageClick menu for that row; returning true consumes the
        // event.
        friendListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> av, View v,int pos,long id){
                MessageClick(pos);
                return true;
            }
        });
        // Clears markers left by an earlier view so scroll tracking starts again.
        Updated.clear();
        // Doubling the friction makes flings slow down and stop sooner.
        friendListView.setFriction(ViewConfiguration.getScrollFriction() * 2);

        // Any exception from DisableShow is ignored, so view creation goes on.
        try {
            MainFirst.AC.DisableShow();
        }catch (Exception e){}

        // Other fragments are marked inactive before this one marks itself active.
        ManagmentFRAG.DeActiveAll();
        AC=this;
        Active = true;
        Load=root.findViewById(R.id.progressMain);
        // The spinner stays visible until ListFriend or SearchGlobal hides it.
        Load.setVisibility(View.VISIBLE);

        rootLayout=root.findViewById(R.id.messagemeain);
        // A solid day or night colour is set first; a configured background image replaces it once
        // Glide has loaded it.
        NightCheck();

        // The background image is requested only when a URL is configured.
        if (!Sync.URLBackImage.equals("")){
            backgroundTarget = new CustomTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource,  Transition<? super Drawable> transition) {
                    try {
                        if (rootLayout!=null)
                            rootLayout.setBackground(resource);
                    }catch (Exception e){}
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                }
            };

            // Glide.with(root) ties the request to the view's lifecycle.
            Glide.with(root)
                    .load(Sync.URLBackImage)
                    .into(backgroundTarget);
        }

        // Sends "Follower~" followed by the friend token to the server.
        Sync.Send("Follower~"+Data.TokenFriend());
        return root;
    }
    void NightCheck(){
        // Black for night mode, white otherwise.
        if (Sync.Night){
            rootLayout.setBackgroundColor(Color.BLACK);
        }else {
            rootLayout.setBackgroundColor(Color.WHITE);
        }
    }
    /**
     * Reloads the list with the current filter.
     */
    public void UpdateListMain(){

        ListFriend(true,false,false);
    }
    @Override
    public void onResume() {
        ManagmentFRAG.DeActiveAll();
        Active=true;
        AC=this;
        ManagmentFRAG.TitleShow("Following");
        // While a search filter is active the list is not rebuilt, so search results, including
        // server rows, survive a resume.
        if (where.equals("")) {
            ListFriend(true, false, false);
        }
        super.onResume();
    }
    /**
     * Builds the filter and may schedule a server search. For "ali" the filter is `where Name like
     * '%ali%' or IDSeter='ali'`, with both values quoted by sqlEscapeString. An empty text clears
     * the filter and LastSearch, so the same text can later be sent again. The local list is
     * refreshed at once in every case.
     */
    public void Search(String Xs){

        Search=Xs;
        if (Xs.equals("")){
            where="";
            LastSearch="";
        }else {
            // Quote the search text as SQL string literals
            where="where Name like "+DatabaseUtils.sqlEscapeString("%"+Xs+"%")+" or IDSeter="+DatabaseUtils.sqlEscapeString(Xs);
            // The server is searched only outside forward mode and only for texts of three or more
            // characters.
            if (!Sync.Forward){
                if (Xs.length()>=3){
                    // Each new keystroke cancels the pending request, so only text left unchanged
                    // for 3000 ms reaches the server.
                    if (searchRunnable != null) {
                   searchHandler.removeCallbacks(searchRunnable);
                         }

                searchRunnable = new Runnable() {
                       @Override
                        public void run() {
                      if (!isAdded() || getActivity() == null) return; // Make sure fragment is still in activity
                        // Skips text that was already sent.
                        if (Xs.equals(LastSearch))return;
                       // Sends only if this text is still the current search, since each runnable
                       // captures the Xs of its own call.
                       if (Xs.equals(Search)) {
                      if (Load != null) {
                         Load.setVisibility(View.VISIBLE);
                            }
                               LastSearch = Xs;
                             Sync.Send("SearchUser~" + Xs);
                           }
                         }
                        };

                        searchHandler.postDelayed(searchRunnable, 3000);
                    }else {
                        // Short texts never reach the server, so no reply will hide the spinner;
                        // it is hidden here.
                        Load.setVisibility(View.GONE);
                    }
            }
        }

        // The local filter is applied right away, whether or not a server search was scheduled.
        ListFriend(true,true,false);
    }
    /**
     * Handles a server search reply. Index 1 echoes the search text, and each entry from index 2
     * on is "ID~IDSeter~Image~Name~ON". A one-element array means nothing was found: a fixed toast
     * is shown and the spinner hidden. A reply for text other than the current Search changes only
     * the spinner.
     */
    public void SearchGlobal(String[] Users){
        if (Users.length==1){

            ToastC.ToastShow(getContext(),"\u0645\u0648\u0631\u062f\u06cc \u06cc\u0627\u0641\u062a \u0646\u0634\u062f");
            Load.setVisibility(View.GONE);
            return;
        }
        if (Users[1].equals(Search)) {
            // With no adapter yet, ListFriend runs with globalReply set, so the adapter exists
            // even if the table has no matching rows; the flag is reset right after.
            if (friendAdapter==null) {
                globalReply=true;
                ListFriend(true,false,false);
                globalReply=false;
            }
            // Drops the previous reply's rows from the end of the list, stopping at the first
            // local row; server rows are only ever appended, so they sit after all local rows.
            for (int i = LiFri.size() - 1; i >= 0; i--) {
                if (LiFri.get(i).Type.equals("-1"))
                    LiFri.remove(i);
                else
                    break;
            }
            // Records whose IDSeter is already in the list are skipped. For example, the entry
            // "5~u5~img~Ali~1" adds a row with ID 5, IDSeter u5, Image img, Name Ali, ON 1 and
            // Type "-1".
            for (int i = 2; i < Users.length; i++) {
                String[] Field = Users[i].split("~");
                boolean Foundc = true;
                for (int f = 0; f < LiFri.size(); f++) {
                    if (LiFri.get(f).IDSeter.equals(Field[1])) {
                        Foundc = false;
                        break;
                    }
                }
                if (Foundc) {
                    ListAD.ListFriend p = new ListAD.ListFriend();
                    // Only the record at index 2 is flagged; if it was skipped as a duplicate, no
                    // added row carries the flag.
                    if (i == 2)
                        p.ShowGlobal = true;
                    p.ON = Field[4];
                    p.Image = Field[2];
                    p.Name = Field[3];
                    p.ID = Field[0];
                    p.IDSeter = Field[1];
                    p.Type = "-1";
                    p.SearchGlobal = true;
                    LiFri.add(p);
                }
            }

            friendAdapter.setList(LiFri);
            friendAdapter.notifyDataSetChanged();
        }
        Load.setVisibility(View.GONE);
    }
    /**
     * Rebuilds LiFri from TFriend with the current filter, newest ID first. Columns are read by
     * position (0 ID, 1 IDSeter, 2 Image, 3 Name, 4 ON, 5 Type), so the code depends on the
     * table's column order. The first call that yields rows, or that comes from a search reply,
     * creates the adapter and listeners; later calls reuse them.
     */
    public void ListFriend(boolean Online,boolean MoveDown,boolean all){


        LiFri.clear();

        Cursor C = DataBase.RunQueryWithResult(Sync.RUNIDUSER,  "Select * from TFriend "+where+" order by ID desc");


        // Starts at the first row; the loop runs getCount times, so an empty cursor adds nothing.
        C.moveToFirst();

        for (int i = 0; i < C.getCount(); ++i) {
            ListAD.ListFriend p = new ListAD.ListFriend();

            p.ON=C.getString(4);
            p.Image = C.getString(2);
            p.Name = C.getString(3);
            p.ID=C.getString(0);
            p.IDSeter=C.getString(1);
            p.Type=C.getString(5);
            LiFri.add(p);
            C.moveToNext();

        }

        C.close();
        // Outside a server search reply, with no rows and no adapter yet, nothing is shown and the
        // spinner is left as it is.
        if (LiFri.size()==0 && friendAdapter==null && !globalReply)
            return;

        // First display: the adapter shares LiFri, so later changes to the list appear after
        // notifyDataSetChanged.
        if (friendAdapter==null) {


            friendAdapter = new ShowListFriend(Sync.C, R.layout.rowmain, LiFri);
            friendListView.setDividerHeight(3);


            friendListView.setAdapter(friendAdapter);

            // The row's Type picks the action: "-1" opens the profile, "2" asks to accept or
            // refuse a follow request, "3" shows a notice, and any other type connects to the
            // friend, after confirmation in forward mode.
            friendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                public void onItemClick(AdapterView<?> arg0, View v, final int position, long arg3) {

                    // The last-visit time is stored before any branch, so every tap updates it.
                    DataBase.UpdateTSetting("LASTV",DateTimeCAL.getNowDateTime());

                    if (LiFri.get(position).Type.equals("-1")) {
                        opener.OpenProfile(LiFri.get(position).IDSeter);
                        return;
                    }
                    if (LiFri.get(position).Type.equals("2")) {


                        AlertDialog alert = new AlertDialog.Builder(getContext())
                                .setTitle("\u0633\u0648\u0627\u0644")
                                .setCancelable(false)
                                .setMessage("\u0622\u06cc\u0627 \u0645\u06cc\u062e\u0648\u0627\u0647\u06cc\u062f \u06a9\u0627\u0631\u0628\u0631 " + LiFri.get(position).Name + " \u0628\u0647 \u062c\u0645\u0639 Following \u0647\u0627 \u0627\u0636\u0627\u0641\u0647 \u06a9\u0646\u06cc\u062f \u061f")
                                .setPositiveButton("\u062a\u0627\u06cc\u06cc\u062f Follow", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Accepting sends flag 1, marks the row type '1' in the
                                        // database and reloads the list.
                                        Sync.Send("AcceptFriend~" + LiFri.get(position).IDSeter + "~1~");
                                        DataBase.RunQuery(Sync.RUNIDUSER, "update Tfriend set type='1' where ID=" + DatabaseUtils.sqlEscapeString(String.valueOf(LiFri.get(position).ID)));
                                        ListFriend(false,true,false);
                                    }
                                })
                                .setNegativeButton("unFollow", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Refusing sends flag 0 and deletes the row from the
                                        // database before reloading.
                                        Sync.Send("AcceptFriend~" + LiFri.get(position).IDSeter + "~0~");
                                        DataBase.RunQuery(Sync.RUNIDUSER, "delete from Tfriend where ID=" + DatabaseUtils.sqlEscapeString(String.valueOf(LiFri.get(position).ID)));
                                        //Remove From List
                                        ListFriend(false,true,false);
                                    }
                                })
                                .setNeutralButton("\u062f\u0631 \u0627\u0646\u062a\u0638\u0627\u0631", new DialogInterface.OnClickListener() {
                                    // Does nothing, so the row stays Type "2".
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .setIcon(R.drawable.informaion)
                                .show();


                        // The dialog's views exist only after show(), so the font and night
                        // colours are applied once it is on screen.
                        TextView messageText = alert.findViewById(android.R.id.message);
                        TextView titletext = alert.findViewById(R.id.alertTitle);
                        Button button = alert.findViewById(android.R.id.button1);
                        Button button2 = alert.findViewById(android.R.id.button2);
                        Button button3 = alert.findViewById(android.R.id.button3);
                        Typeface font1 = Typeface.createFromAsset(messageText.getContext().getAssets(), "Fonts/BHoma.ttf");
                        messageText.setTypeface(font1);
                        titletext.setTypeface(font1);
                        button.setTypeface(font1);
                        button2.setTypeface(font1);
                        button3.setTypeface(font1);
                        if (Sync.Night){
                            alert.getWindow().setBackgroundDrawableResource(R.color.blackmin);
                            messageText.setTextColor(Color.WHITE);
                        }
                        return;
                    }

                    if (LiFri.get(position).Type.equals("3")) {
                        Snackbar snackbar = Snackbar
                                .make(MainFirst.AC.getWindow().getDecorView().getRootView(), "\u062f\u0631\u062e\u0648\u0627\u0633\u062a Follow \u0628\u0647 \u06a9\u0627\u0631\u0628\u0631 \u0645\u0648\u0631\u062f \u0646\u0638\u0631 \u0627\u0631\u0633\u0627\u0644 \u0634\u062f\u0647 \u0627\u0633\u062a", Snackbar.LENGTH_LONG)
                                .setAction("Action", null);
                        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                        Typeface font = Typeface.createFromAsset(Sync.C.getAssets(), "Fonts/BHoma.ttf");
                        textView.setTypeface(font);
                        ViewCompat.setLayoutDirection(snackbar.getView(), ViewCompat.LAYOUT_DIRECTION_RTL);
                        snackbar.show();
                        return;
                    }
                    // In forward mode the user confirms first; "yes" sends ConnectFriend and
                    // closes the host activity.
                    if (Sync.Forward) {
                        AlertDialog alert = new AlertDialog.Builder(getContext())
                                .setTitle("\u0633\u0648\u0627\u0644")
                                .setCancelable(false)
                                .setMessage("\u0622\u06cc\u0627 \u0627\u0632 \u0627\u0631\u0633\u0627\u0644 \u067e\u06cc\u0627\u0645 \u0628\u0647 \u0627\u06cc\u0646 \u06a9\u0627\u0631\u0628\u0631 \u0627\u0637\u0645\u06cc\u0646\u0627\u0646 \u062f\u0627\u0631\u06cc\u062f ?")
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        Sync.Send("ConnectFriend~" + LiFri.get(position).IDSeter);
                                        try {
                                            getActivity().finish();
                                        }catch (Exception e){}
                                    }
                                })
                                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();


                        TextView messageText = alert.findViewById(android.R.id.message);
                        TextView titletext = alert.findViewById(R.id.alertTitle);
                        Button button = alert.findViewById(android.R.id.button1);
                        Button button2 = alert.findViewById(android.R.id.button2);
                        Button button3 = alert.findViewById(android.R.id.button3);
                        Typeface font = Typeface.createFromAsset(messageText.getContext().getAssets(), "Fonts/BHoma.ttf");
                        messageText.setTypeface(font);
                        titletext.setTypeface(font);
                        button.setTypeface(font);
                        button2.setTypeface(font);
                        button3.setTypeface(font);
                        if (Sync.Night){
                            alert.getWindow().setBackgroundDrawableResource(R.color.blackmin);
                            messageText.setTextColor(Color.WHITE);
                        }



                    } else {

                        // Outside forward mode the connect request is sent at once.
                        Sync.Send("ConnectFriend~" + LiFri.get(position).IDSeter);
                    }
                }


            });

            // Only runs while no filter is set. It adds the first and visible counts; for example
            // 5 + 5 = 10 is a multiple of 10 and is stored in Updated once. Values below 5 are
            // ignored, and a position already stored returns early.
            friendListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                public void onScrollStateChanged(AbsListView view, int scrollState) {


                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                    if (!where.equals(""))
                        return;

                    if (totalItemCount == 0 || visibleItemCount == 0)
                        return;

                    final int currentFirstVisibleItem = firstVisibleItem + visibleItemCount;
                    if (currentFirstVisibleItem < 5) {
                        return;
                    }

                    try {
                        if (currentFirstVisibleItem % 10 == 0) {
                            for (int i = 0; i < Updated.size(); ++i) {
                                if (Updated.get(i) == currentFirstVisibleItem)
                                    return;
                            }
                            Updated.add(currentFirstVisibleItem);
                        }
                    } catch (Exception e) {
                    }

                }
            });
        }else {
            // Reuses the existing adapter with the rebuilt list.
            friendAdapter.setList(LiFri);
            friendAdapter.notifyDataSetChanged();
        }

        // The list has been rebuilt, so the spinner is hidden.
        Load.setVisibility(View.GONE);

        C.close();





    }
    /**
     * Builds the long-press menu: a header showing the pressed row, then item ID 1
     * (block/unfollow) and item ID 2 (gift subscription). Because the header takes position 0, a
     * tapped position p maps to items[p-1]; tapping position 2 gives ID 2.
     */
    public void MessageClick(final int Position){
        LayoutInflater factory = getLayoutInflater();
        final View v = factory.inflate(R.layout.selectmessage, null);

        List<ListAD.SelectItem> items=new ArrayList<>();
        ListAD.SelectItem p=new ListAD.SelectItem();
        p.ID=1;
        p.Image="block";
        p.Name="(\u0628\u0644\u0627\u06a9) unFollow";
        items.add(p);

        p=new ListAD.SelectItem();
        p.ID=2;
        p.Image="gift";
        p.Name="\u0627\u0634\u062a\u0631\u0627\u06a9 \u0647\u062f\u06cc\u0647";
        items.add(p);


        ListView listselect = v.findViewById(R.id.selectMessage);
        if (Sync.Night)
            listselect.setBackgroundColor(Color.parseColor("#404040"));
        // This adapter is used only to build the view of the pressed row for the header.
        ShowListFriend adapter = new ShowListFriend(getActivity(),R.layout.rowyoutext2, LiFri);

        // The header is added only on API 17 and above; older versions show the items alone.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            View itemView=adapter.getView(Position,null,null);
            LinearLayout linerMain= itemView.findViewById(R.id.LinerMain);
            listselect.addHeaderView(itemView);
            ShowItemSelectAlert selectadapter  = new ShowItemSelectAlert(getActivity(),R.layout.rowyoutext2,items);
            listselect.setAdapter(selectadapter);
        }else {
            ShowItemSelectAlert adapter3  = new ShowItemSelectAlert(getActivity(),R.layout.rowyoutext2,items);
            listselect.setAdapter(adapter3);
        }

        AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
        builderSingle.setView(v);
        // Confirmation dialog for option 1, built now and shown only when that option is chosen.
        AlertDialog.Builder ADelete= new AlertDialog.Builder(getActivity())
                .setTitle("\u0633\u0648\u0627\u0644")
                .setMessage("\u0622\u06cc\u0627 unFollow \u0631\u0627 \u062a\u0627\u06cc\u06cc\u062f \u0645\u06cc\u06a9\u0646\u06cc\u062f \u061f");
        ADelete.setPositiveButton("unFollow", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // Sends RemoveFriend with the row's IDSeter in both fields; the local table is not
                // changed here.
                Sync.Send("RemoveFriend~"+LiFri.get(Position).IDSeter+"~"+LiFri.get(Position).IDSeter);


            }});
        ADelete.setNegativeButton("\u0627\u0646\u0635\u0631\u0627\u0641", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }});
        AlertDialog dialog = builderSingle.create();
        // Taps on the header at position 0 are ignored; any other tap closes the menu before
        // acting.
        listselect.setOnItemClickListener((parent, view, position, id) -> {
            if (position==0)
                return;
            dialog.hide();
            dialog.dismiss();
            int SelectID=items.get(position-1).ID;
            switch (SelectID){
                case 1:
                    AlertDialog alert=  ADelete.show();

                    // Restyled after ADelete.show() because the dialog's views exist only once it
                    // is shown.
                    TextView messageText = alert.findViewById(android.R.id.message);
                    TextView titletext = alert.findViewById(R.id.alertTitle);
                    Button button = alert.findViewById(android.R.id.button1);
                    Button button2 = alert.findViewById(android.R.id.button2);
                    Button button3 = alert.findViewById(android.R.id.button3);
                    Typeface font = Typeface.createFromAsset(messageText.getContext().getAssets(), "Fonts/BHoma.ttf");
                    messageText.setTypeface(font);
                    titletext.setTypeface(font);
                    button.setTypeface(font);
                    button2.setTypeface(font);
                    button3.setTypeface(font);
                    if (Sync.Night){
                        alert.getWindow().setBackgroundDrawableResource(R.color.blackmin);
                        messageText.setTextColor(Color.WHITE);
                    }
                    break;
                case 2:
                    // Sync.limit chooses which Fun value HomeList receives; both branches pass the
                    // row's IDSeter and a title that ends with its name.
                    if (!Sync.limit) {
                        Intent rrr = new Intent(getActivity(), HomeList.class);
                        rrr.putExtra("Fun", "TamdidMainNoSearchUpdate");
                        rrr.putExtra("Data", LiFri.get(Position).IDSeter);
                        rrr.putExtra("Title", "\u0627\u0634\u062a\u0631\u0627\u06a9 \u0647\u062f\u06cc\u0647 \u0628\u0631\u0627\u06cc \u06a9\u0627\u0631\u0628\u0631 : " + LiFri.get(Position).Name);
                        getActivity().startActivity(rrr);
                    }else {

                        Intent rrr = new Intent(getActivity(), HomeList.class);
                        rrr.putExtra("Fun", "TamdidMainBazaarNoSearch");
                        rrr.putExtra("Data", LiFri.get(Position).IDSeter);
                        rrr.putExtra("Title", "\u0627\u0634\u062a\u0631\u0627\u06a9 \u0647\u062f\u06cc\u0647 \u0628\u0631\u0627\u06cc \u06a9\u0627\u0631\u0628\u0631 : " + LiFri.get(Position).Name);
                        getActivity().startActivity(rrr);
                    }

                    break;
            }//end case




        });
        dialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Marks the fragment inactive; AC keeps its reference.
        Active=false;
    }
}
