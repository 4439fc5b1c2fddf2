/*
 * Shows the conversation list from the local TProfile table in a ListView, with a horizontal
 * RecyclerView of filter tabs above it whose badges are summed CountNoRead values. ListMain picks
 * a query from the static PartShow and the name filter held in where, fills LiMain with rows and
 * hands that list to the shared adapter Ar; on the all tab it runs twice, first for pinned rows
 * and then for the rest. Search sets where at once and, after a 1200 ms debounce, SearchMessage
 * appends conversations whose message text matches. A long press opens the action dialog built by
 * MessageClick, whose choices send commands through Sync.Send, edit local tables or enter a
 * multi-select mode that the floating button turns into repeated RemoveMessage calls. The static
 * AC points at the live instance and is cleared again in onDestroyView and onDestroy.
 */
package in.prirero.messenger.ui.home;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import in.prirero.messenger.Data;
import in.prirero.messenger.DataBase;
import in.prirero.messenger.DateTime;
import in.prirero.messenger.DateTimeCAL;
import in.prirero.messenger.ListAD;
import in.prirero.messenger.MainFirst;
import in.prirero.messenger.Message;
import in.prirero.messenger.R;
import in.prirero.messenger.ShowItemSelectAlert;
import in.prirero.messenger.ShowListMain;
import in.prirero.messenger.Sync;
import in.prirero.messenger.ToastC;
import in.prirero.messenger.ui.ManagmentFRAG;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Mixes per-view state with static fields (AC, ModeRemoveAll, Updated, PartShow) that outlive any
 * one view, so the selected tab and the multi-select flag carry over when the fragment's view is
 * rebuilt.
 */
public class HomeFragment extends Fragment {

    private HomeViewModel homeViewModel;
    /**
     * Set to this in onCreateView and onResume. It is cleared on teardown only while it still
     * points at this instance, so a newer instance is not unset by an older one being destroyed.
     */
    public static HomeFragment AC;
    RelativeLayout removeAll;
    public ListView Lv = null;
    /**
     * Backing rows for the list. The same list object is passed to the adapter through setList,
     * and every position used by the click handlers, MessageClick and RemoveMessage is an index
     * into it.
     */
    public List<ListAD.ListMain> LiMain = new ArrayList<ListAD.ListMain>();
    public ShowListMain Ar = null;
    /**
     * While true, a tap toggles a row's select flag instead of opening the conversation, a long
     * press does nothing, and RemoveMessage sends 0 instead of 1 as the last field of its
     * CleanMessage command.
     */
    static public boolean ModeRemoveAll = false;
    public boolean Active = false;
    ImageView imagenotfound;
    TextView textnotfound;
    ProgressBar Load;
    /**
     * Cleared on view creation, on tab change and on teardown; nothing in this class adds to it.
     */
    public static List<Integer> Updated = new ArrayList<Integer>();
    private Runnable searchRunnable;
    private Typeface typeface;
    /**
     * Bound to the main looper, so the debounced search runnable always runs on the UI thread.
     * Removing its callbacks cancels a search that is still waiting.
     */
    private final Handler searchHandler = new Handler(Looper.getMainLooper());
    /**
     * Null means the tab strip has not been wired to this view yet; SETTAG uses that to choose
     * between creating the TAG adapter and refreshing the existing one.
     */
    public LinearLayoutManager horizontalLayoutManager = null;
    TAG adapter = null;
    public RecyclerView recyclerView;
    /**
     * Selected tab, matching the Command values set in SETTAG: 1 for all rows, 2 for TypeGroup 1
     * with idGroup below 999900000, 3 for rows with unread messages, 4 for TypeGroup 2, 5 for
     * TypeGroup 6 and 6 for idGroup above 999900000. Because it is static, it survives the view
     * being recreated.
     */
    static public int PartShow = 1;
    /**
     * Text of the last message search that ran. The debounced runnable skips a repeat of the same
     * text, and ListMain resets it to empty so the next search runs again.
     */
    String LastSearch = "";
    /**
     * Current search text, empty when no filter is active. onResume reads it to choose between
     * reloading from the database and redrawing the search results already in LiMain.
     */
    public String Search = "";
    /**
     * Inflates the layout, resets the list state, wires the list and the tab strip, runs a
     * one-time block-list request, fills the list and then hooks up the batch-delete button. Most
     * of the setup sits in a single try with an empty catch, so a failure partway leaves the later
     * views unwired, yet root is still returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_home, container, false);
        // Drops the adapter and rows of any earlier view so that ListMain builds a fresh
        // ShowListMain bound to the new ListView, together with its click listener.
        Ar = null;
        Lv = null;
        LiMain.clear();
        try {
            ManagmentFRAG.DeActiveAll();
            AC = this;
            Active = true;
            removeAll = root.findViewById(R.id.LineRemove);
            ModeRemoveAll = false;
            imagenotfound = root.findViewById(R.id.imagenotfound);
            textnotfound = root.findViewById(R.id.textnotfound);
            textnotfound.setVisibility(View.GONE);
            imagenotfound.setVisibility(View.GONE);
            // The font is loaded once per instance. If no activity is attached yet, typeface stays
            // null and the texts keep the default font.
            if (typeface == null && getActivity() != null) {
                typeface = Typeface.createFromAsset(getActivity().getAssets(), "Fonts/BHoma.ttf");
            }
            if (typeface != null) {
                textnotfound.setTypeface(typeface);
            }

            Lv = root.findViewById(R.id.listMain);
            // Fast scrolling tuning
            Lv.setFriction(ViewConfiguration.getScrollFriction() * 3f);
            Lv.setScrollingCacheEnabled(false);
            // A fully transparent cache hint makes the ListView draw its real background while
            // scrolling instead of a solid fill color.
            Lv.setCacheColorHint(Color.parseColor("#00000000"));
            recyclerView =
                    (RecyclerView) root.findViewById(R.id.rvTAG);
            // Sync.Theme is split on "~" and its first field must parse as a color. Otherwise
            // parseColor throws and the outer catch skips all the setup below, including the
            // long-press listener and the first list load.
            recyclerView.setBackgroundColor(Color.parseColor(Sync.Theme.split("~")[0]));
            // Runs only after recyclerView has been found, because SETTAG attaches its layout
            // manager and adapter to it.
            SETTAG();
        Lv.setDrawingCacheEnabled(true);
            // Long press opens the action dialog for that row, except in multi-select mode.
            Lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                public boolean onItemLongClick(AdapterView<?> a, View v, int i, long id) {
                    if (!ModeRemoveAll) {
                        MessageClick(i);
                    }
                    // Returning true marks the long press as handled, so the ListView does not
                    // also deliver an item click when the finger lifts.
                    return true;
                }
            });
            Load = root.findViewById(R.id.progressMain);


            // Stays visible until ListMain or SearchMessage hides it once rows are shown or the
            // empty state is chosen.
            Load.setVisibility(View.VISIBLE);
            AC = this;
            try {
                // Wrapped in its own try so that a failure in this call does not skip the rest of
                // the setup.
                MainFirst.AC.DisableShow();
            } catch (Exception x) {
            }
            Updated.clear();
            // Runs once while MainFirst.CheckBlock stays true. It reads the highest ID in TBLOCKP
            // (ordered by ID descending, first row, column 0), or uses "0" when the table is
            // empty, passes it to the GetListBlock request and sends a Follower command.
            if (!MainFirst.CheckBlock) {
                String LastID = "0";

                Cursor cursorBlock = DataBase.RunQueryWithResult(Sync.RUNIDUSER, "Select * from TBLOCKP order by ID desc");
                if (cursorBlock.getCount() != 0) {
                    cursorBlock.moveToFirst();
                    LastID = cursorBlock.getString(0);
                }
                cursorBlock.close();
                Data.DownloadString("GetListBlock", false, LastID);
                Sync.Send("Follower~" + Data.TokenFriend());
                MainFirst.CheckBlock = true;
            }

            // On the all tab, the first pass (Rifris true) clears LiMain and loads only pinned
            // rows, and the second appends the unpinned ones. On any other tab the second pass
            // clears and rebuilds the same filtered list, because ListMain always clears when
            // PartShow is not 1.
            ListMain(true, true, false);
            ListMain(false, false, false);
        } catch (Exception x) {
        }
        // Outside the try, so the background color is set even when setup above failed, as long as
        // the view exists.
        NightCheck(root);

        // The button only acts in multi-select mode; outside that mode a tap does nothing.
        FloatingActionButton btn = root.findViewById(R.id.btnremoveall);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ModeRemoveAll) {
                    AlertDialog.Builder ADelete = new AlertDialog.Builder(getActivity()).setTitle("سوال").setMessage("\nآیا شما میخواهید موارد انتخابی را حذف نمایید ؟");
                    ADelete.setPositiveButton("حذف", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            int NumRemove = 0;
                            // RemoveMessage never removes rows from LiMain, so indexes stay valid
                            // while this loop runs and each selected row is handled once. For
                            // example, with rows 0 and 2 selected, RemoveMessage runs for 0 and
                            // then for 2, and NumRemove ends at 2.
                            for (int ss = 0; ss < LiMain.size(); ss++) {
                                if (LiMain.get(ss).select) {
                                    RemoveMessage(ss);
                                    NumRemove++;
                                }
                            }
                            ToastC.ToastShow(getActivity(), NumRemove + " درخواست پاکسازی انجام شد");
                            // Leaves multi-select mode and clears every selection after the batch
                            // is done.
                            RESTSElectMESSAGE();
                        }
                    });
                    ADelete.setNegativeButton("انصراف", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    ADelete.setIcon(R.drawable.informaion);
                    AlertDialog AA = ADelete.show();
                    TextView messageText = AA.findViewById(android.R.id.message);
                    TextView alertTitle = AA.findViewById(R.id.alertTitle);
                    Button button1 = AA.findViewById(android.R.id.button1);
                    Button button2 = AA.findViewById(android.R.id.button2);
                    Button button3 = AA.findViewById(android.R.id.button3);
                    // Loads the font again from the asset through the dialog's context rather than
                    // using the cached typeface field.
                    Typeface BHOMA = Typeface.createFromAsset(messageText.getContext().getAssets(), "Fonts/BHoma.ttf");
                    messageText.setTypeface(BHOMA);
                    alertTitle.setTypeface(BHOMA);
                    button1.setTypeface(BHOMA);
                    button2.setTypeface(BHOMA);
                    button3.setTypeface(BHOMA);
                    // Night mode gives the dialog a dark window background and white message text
                    // so the text stays readable.
                    if (Sync.Night) {
                        AA.getWindow().setBackgroundDrawableResource(R.color.blackmin);
                        messageText.setTextColor(Color.WHITE);
                    }
                }
            }
        });

        return root;
    }

    /**
     * Rebuilds the six tab entries in display order 1, 2, 3, 6, 4, 5, marks the one equal to
     * PartShow as active and gives each the summed CountNoRead of the TProfile rows its ListMain
     * query would show. The strip uses a horizontal LinearLayoutManager with reverseLayout set, so
     * entry 0 is laid out at the end edge. Any exception leaves the strip as it was.
     */
    public void SETTAG() {
        if (!Active) {
            return;
        }
            try {
                ArrayList<ListAD.ListTagMessage> arrayList = new ArrayList<>();

                ListAD.ListTagMessage tab = new ListAD.ListTagMessage();
                if (PartShow == 1) {
                    tab.Active = true;
                } else {
                    tab.Active = false;
                }
                tab.Show = "همه";
                tab.Command = 1;
                // An aggregate SUM always returns exactly one row, so moveToFirst lands on it. Its
                // value is NULL when no row has unread messages, and in that case Count keeps the
                // default given by ListTagMessage.
                Cursor Count = DataBase.RunQueryWithResult(Sync.RUNIDUSER, "Select SUM(CountNoRead) from TProfile where CountNoRead<>'0'");
                Count.moveToFirst();
                if (Count.getString(0) != null) {
                    tab.Count = Integer.parseInt(Count.getString(0));
                }
                arrayList.add(tab);

                tab = new ListAD.ListTagMessage();
                if (PartShow == 2) {
                    tab.Active = true;
                } else {
                    tab.Active = false;
                }
                tab.Show = "پیام های شخصی";
                tab.Command = 2;
                Count.close();
                // Same filter as ListMain uses for PartShow 2, so the badge counts what that tab
                // lists.
                Count = DataBase.RunQueryWithResult(Sync.RUNIDUSER, "Select SUM(CountNoRead) from TProfile where CountNoRead<>'0' and TypeGroup='1' and idGroup<'999900000'");
                Count.moveToFirst();
                if (Count.getString(0) != null) {
                    tab.Count = Integer.parseInt(Count.getString(0));
                }
                arrayList.add(tab);

                tab = new ListAD.ListTagMessage();
                if (PartShow == 3) {
                    tab.Active = true;
                } else {
                    tab.Active = false;
                }
                tab.Show = "خوانده نشده";
                tab.Command = 3;
                Count.close();
                // Same sum as the first tab, because the PartShow 3 list shows every row with a
                // nonzero CountNoRead.
                Count = DataBase.RunQueryWithResult(Sync.RUNIDUSER, "Select SUM(CountNoRead) from TProfile where CountNoRead<>'0'");
                Count.moveToFirst();
                if (Count.getString(0) != null) {
                    tab.Count = Integer.parseInt(Count.getString(0));
                }
                arrayList.add(tab);

                tab = new ListAD.ListTagMessage();
                if (PartShow == 6) {
                    tab.Active = true;
                } else {
                    tab.Active = false;
                }
                tab.Show = "ناشناس";
                tab.Command = 6;
                Count.close();
                // Matches the PartShow 6 list filter of idGroup above 999900000.
                Count = DataBase.RunQueryWithResult(Sync.RUNIDUSER, "Select SUM(CountNoRead) from TProfile where CountNoRead<>'0' and  idGroup>'999900000' ");
                Count.moveToFirst();
                if (Count.getString(0) != null) {
                    tab.Count = Integer.parseInt(Count.getString(0));
                }
                arrayList.add(tab);


                tab = new ListAD.ListTagMessage();
                if (PartShow == 4) {
                    tab.Active = true;
                } else {
                    tab.Active = false;
                }
                tab.Show = "گروه ها";
                tab.Command = 4;
                Count.close();
                // Matches the PartShow 4 list filter of TypeGroup 2.
                Count = DataBase.RunQueryWithResult(Sync.RUNIDUSER, "Select SUM(CountNoRead) from TProfile where CountNoRead<>'0' and  TypeGroup='2'");
                Count.moveToFirst();
                if (Count.getString(0) != null) {
                    tab.Count = Integer.parseInt(Count.getString(0));
                }
                arrayList.add(tab);

                tab = new ListAD.ListTagMessage();
                if (PartShow == 5) {
                    tab.Active = true;
                } else {
                    tab.Active = false;
                }
                tab.Show = "ربات ها";
                tab.Command = 5;
                Count.close();
                // Matches the PartShow 5 list filter of TypeGroup 6.
                Count = DataBase.RunQueryWithResult(Sync.RUNIDUSER, "Select SUM(CountNoRead) from TProfile where CountNoRead<>'0' and  TypeGroup='6'");
                Count.moveToFirst();
                if (Count.getString(0) != null) {
                    tab.Count = Integer.parseInt(Count.getString(0));
                }
                arrayList.add(tab);

                Count.close();
                // The first call wires a new layout manager and TAG adapter. Later calls only swap
                // in the new entries and redraw, which keeps the scroll position of the strip.
                if (horizontalLayoutManager == null) {
                    horizontalLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, true);
                    recyclerView.setLayoutManager(horizontalLayoutManager);
                    adapter = new TAG(getActivity(), arrayList);
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.SET(arrayList);
                    adapter.notifyDataSetChanged();
                }
            } catch (Exception x) {
            }

    }

    /**
     * Paints the root background black or white by Sync.Night. It is called once per created view,
     * so a change of Sync.Night shows only after the view is rebuilt.
     */
    void NightCheck(View view) {
        RelativeLayout backmain = view.findViewById(R.id.backmain);
        if (Sync.Night) {
            backmain.setBackgroundColor(Color.BLACK);
        } else {
            backmain.setBackgroundColor(Color.WHITE);
        }
    }

    /**
     * Leaves multi-select mode, then either reloads from the database when no search text is set
     * or redraws the search results already in LiMain, so coming back from a conversation keeps an
     * active search. It then re-registers AC and Active and refreshes the tab badges.
     */
    @Override
    public void onResume() {
        try {
            ModeRemoveAll = false;
            ManagmentFRAG.TitleShow("پیام رسان");
            if (Search.equals("")) {
                ListMain(true, true, false);
                ListMain(false, false, false);
            } else {
                // If Ar is null here, the exception is caught and only the redraw is skipped; the
                // steps after the try still run.
                Ar.setList(LiMain);
                Ar.notifyDataSetChanged();
            }
        } catch (Exception Ex) {
        }
        ManagmentFRAG.DeActiveAll();
        AC = this;
        Active = true;
        SETTAG();
        super.onResume();
    }

    /**
     * Redraws the current LiMain now and again 8 seconds later without reading the database. Each
     * call cancels the pending redraw first, so a burst of calls produces one delayed redraw 8 s
     * after the last call.
     */
    public void RefrshingType(String Type) {
        if (Ar != null) {
            Ar.setList(LiMain);
            Ar.notifyDataSetChanged();
        }
        // Passing null removes every pending callback on refreshHandler, which only this method
        // and onDestroyView use.
        refreshHandler.removeCallbacksAndMessages(null);
        refreshHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (Ar != null) {
                        Ar.setList(LiMain);
                        Ar.notifyDataSetChanged();
                    }
                } catch (Exception Ex) {
                }
            }
        }, 8000);
    }

    /**
     * Empty text clears the name filter, restores the two-pass list and shows the tab strip again.
     * Other text lists profiles whose Name contains it at once, hides the tabs and schedules a
     * message-text search 1200 ms later; each new call cancels the one still waiting. For example,
     * typing "a" and then "ab" within 1200 ms runs SearchMessage only for "ab".
     */
    public void Search(String Xs) {
        try {
            Search = Xs;
            if (Xs.equals("")) {
                where = "";
                ListMain(true, true, false);
                ListMain(false, false, false);
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                where = "where Name like '%" + Xs.replace("'", "''") + "%'";
                // loading true clears the rows. Rifris false together with a non-empty where makes
                // ListMain run the name query and keep pinned rows instead of skipping them.
                ListMain(true, false, false);
                recyclerView.setVisibility(View.GONE);
                searchHandler.removeCallbacksAndMessages(null);
                searchRunnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Xs is captured when scheduled. A repeat of the search that already
                            // ran is skipped, and a runnable whose text no longer equals the
                            // current Search is dropped.
                            if (Xs.equals(LastSearch)) return;
                            if (Xs.equals(Search)) {
                                if (Load != null) Load.setVisibility(View.VISIBLE);
                                LastSearch = Xs;
                                if (getActivity() != null) {
                                    // The handler already runs on the main thread, and
                                    // runOnUiThread then runs the action at once rather than
                                    // queuing it.
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            SearchMessage(Xs);
                                        }
                                    });
                                }
                            }
                        } catch (Exception Ex) {
                        }
                    }
                };
                searchHandler.postDelayed(searchRunnable, 1200);
            }
        } catch (Exception x) {
        }
    }

    /**
     * Scans TMessages for message text containing the query, newest ID first, and keeps only the
     * first match per conversation id from column 7. For each such id it looks up the TProfile row
     * and appends an entry to LiMain after the name matches that Search already loaded. A
     * conversation that matches both by name and by message text therefore appears in both parts.
     */
    public void SearchMessage(String Search) {
        Cursor curMessage = DataBase.RunQueryWithResult(Sync.RUNIDUSER, "select * from TMessages where Message like '%" + String.valueOf(Search).replace("'", "''") + "%' order by ID desc");
        if (curMessage.getCount() != 0) {
            curMessage.moveToFirst();
        }
        List<String> ListID = new ArrayList<>();
        List<String> ListMessage = new ArrayList<>();
        String InListID = "";
        for (int i = 0; i < curMessage.getCount(); i++) {
            // Rows arrive ordered by ID descending, so the message kept for each conversation is
            // its newest match.
            if (!ListID.contains(curMessage.getString(7))) {
                InListID += curMessage.getString(7) + "~";
                ListID.add(curMessage.getString(7));
                ListMessage.add(curMessage.getString(3));
            }
            curMessage.moveToNext();
        }
        curMessage.close();

        Calendar cal = Calendar.getInstance();
        for (int i = 0; i < ListID.size(); i++) {
            Cursor cursor = DataBase.RunQueryWithResult(Sync.RUNIDUSER, "select * from TProfile where idGroup='" + ListID.get(i) + "'");
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                ListAD.ListMain row = new ListAD.ListMain();

                // The snippet starts at the first occurrence of the field this.Search, not of the
                // parameter, and gets a "... " prefix. Example: message "hello there world" with
                // search "there" gives IF 6 and Comand "... there world", 15 characters, so it is
                // not cut.
                int IF = ListMessage.get(i).indexOf(this.Search, 0);
                if (IF >= 0) {
                    row.Comand = "... " + ListMessage.get(i).substring(IF);
                }
                // Longer snippets keep their first 25 characters plus "...". With the 4-character
                // prefix, that leaves at most 21 characters of the message itself.
                if (row.Comand.length() > 25) {
                    row.Comand = row.Comand.substring(0, 25) + "...";
                }
                row.Search = Search;
                // Only the entry for the first id in ListID is flagged, and only when its profile
                // exists.
                if (i == 0) {
                    row.ShowMess = true;
                }
                row.Image = cursor.getString(6);
                row.LastID = cursor.getInt(8);
                row.MD5 = cursor.getString(1);
                row.Name = cursor.getString(4);
                row.NoRead = cursor.getInt(7);
                row.TypeG = Integer.parseInt(cursor.getString(3));
                row.IDSeter = cursor.getString(2);
                if (cursor.getString(12).equals("1") || cursor.getString(12).equals("5")) {
                    row.Pin = true;
                } else {
                    row.Pin = false;
                }

                try {
                    // Column 9 is expected as month/day/year, a space, hour:minute, a space and a
                    // suffix. Today's rows show hour:minute plus the suffix; older rows show the
                    // month/day returned by DateTime.gregorianToPersian. Any parse failure leaves
                    // DateTime unset, but the row is still added.
                    String[] DateTime = cursor.getString(9).split(" ");
                    String[] Date = DateTime[0].split("/");
                    String[] Time = DateTime[1].split(":");
                    Integer Year = Integer.parseInt(Date[2]);
                    Integer Month = Integer.parseInt(Date[0]);
                    Integer Day = Integer.parseInt(Date[1]);
                    if (cal.get(Calendar.YEAR) == Year && (cal.get(Calendar.MONTH) + 1) == Month && cal.get(Calendar.DAY_OF_MONTH) == Day) {
                        row.DateTime = Time[0] + ":" + Time[1] + " " + DateTime[2];
                    } else {
                        DateTime dobj = new DateTime();
                        dobj.gregorianToPersian(Year, Month, Day);
                        row.DateTime = dobj.getMonth() + "/" + dobj.getDay();
                    }
                } catch (Exception x) {
                }
                LiMain.add(row);
                cursor.moveToNext();
            }
            cursor.close();
        }
        // Shows the combined list and hides the loading and empty-state views even when no message
        // matched. This needs Ar to exist already, which it does once an earlier ListMain call
        // found rows.
        Ar.setList(LiMain);
        Ar.notifyDataSetChanged();
        Load.setVisibility(View.GONE);
        textnotfound.setVisibility(View.GONE);
        imagenotfound.setVisibility(View.GONE);
        Lv.setVisibility(View.VISIBLE);
    }

    /**
     * Reloads LiMain from TProfile. loading clears LiMain and md5List first, and they are always
     * cleared off the all tab. On the all tab without a name filter, Rifris true selects only rows
     * with Pin 1 or 5, ordered by Pin descending so that '5' comes before '1'. The pass with
     * Rifris false skips those pinned rows, so the two calls (true, true) and then (false, false)
     * give pinned rows first without duplicates. Returns at once when the view is not active.
     */
    public void ListMain(boolean loading, boolean Rifris, boolean ForForward) {
        if (!Active) {
            return;
        }
        try {
            if (loading || PartShow != 1) {
                md5List = "";
                LiMain.clear();
            }
            // Resetting LastSearch lets the same message search run again after the list has been
            // rebuilt.
            LastSearch = "";
            Cursor cur = null;
            // A non-empty name filter overrides the selected tab: the name query runs whatever
            // PartShow holds.
            if (PartShow == 1 || !where.equals("")) {
                if (Rifris) {
                    cur = DataBase.RunQueryWithResult(Sync.RUNIDUSER, "Select * from TProfile where  Pin='1' or Pin='5' order by Pin desc");
                } else {
                    cur = DataBase.RunQueryWithResult(Sync.RUNIDUSER, "Select * from TProfile " + where + " order by LastIDMessage desc");
                }
            } else if (PartShow == 2) {
                cur = DataBase.RunQueryWithResult(Sync.RUNIDUSER, "Select * from TProfile  where TypeGroup='1' and idGroup<'999900000'  order by LastIDMessage desc");
            } else if (PartShow == 3) {
                cur = DataBase.RunQueryWithResult(Sync.RUNIDUSER, "Select * from TProfile  where CountNoRead<>'0' order by LastIDMessage desc");
            } else if (PartShow == 4) {
                cur = DataBase.RunQueryWithResult(Sync.RUNIDUSER, "Select * from TProfile  where TypeGroup='2' order by LastIDMessage desc");
            } else if (PartShow == 5) {
                cur = DataBase.RunQueryWithResult(Sync.RUNIDUSER, "Select * from TProfile  where TypeGroup='6' order by LastIDMessage desc");
            } else if (PartShow == 6) {
                cur = DataBase.RunQueryWithResult(Sync.RUNIDUSER, "Select * from TProfile  where idGroup>'999900000' order by LastIDMessage desc");
            }

            // A null cursor only occurs when PartShow is outside 1 to 6 and there is no name
            // filter; the empty state is shown and the list is left unchanged.
            if (cur == null) {
                textnotfound.setVisibility(View.VISIBLE);
                imagenotfound.setVisibility(View.VISIBLE);
                return;
            }


            if (cur.getCount() != 0) {
                cur.moveToFirst();
                textnotfound.setVisibility(View.GONE);
                imagenotfound.setVisibility(View.GONE);
                if (Lv != null) {
                    Lv.setVisibility(View.VISIBLE);
                }
                Calendar cal = Calendar.getInstance();
                for (int i = 0; i < cur.getCount(); i++) {
                    ListAD.ListMain row = new ListAD.ListMain();

                    row.IDSeter = cur.getString(2);
                    // Column 12 holding '1' or '5' marks the row as pinned, the same two values
                    // the Rifris query selects.
                    if (cur.getString(12).equals("1") || cur.getString(12).equals("5")) {
                        row.Pin = true;
                    } else {
                        row.Pin = false;
                    }
                    if (PartShow == 1) {
                        if (!Rifris) {
                            // The unpinned pass drops rows already added by the pinned pass.
                            // During a name search every matching row is kept, pinned or not.
                            if (row.Pin && where.equals("")) {
                                cur.moveToNext();
                                continue;
                            }
                        }

                        // md5List holds the comma-joined MD5 values added since the last clear. If
                        // a second TProfile row with the same MD5 turns up, that row (matched by
                        // ID, MD5 and Command) is deleted from the database and the loop stops, so
                        // later rows are not added in this pass. Example: two rows share MD5 X;
                        // the first is listed and the second is deleted.
                        if (md5List.indexOf(cur.getString(1), 0) >= 0) {
                            DataBase.RunQuery(Sync.RUNIDUSER, "delete from TProfile where ID='" + String.valueOf(cur.getString(0)).replace("'", "''") + "' and MD5='" + String.valueOf(cur.getString(1)).replace("'", "''") + "' and Command='" + String.valueOf(cur.getString(5)).replace("'", "''") + "'");
                            break;
                        }
                    } else {
                        // Off the all tab, rows with IDSeter 2169362 are never listed.
                        if (row.IDSeter.equals("2169362")) {
                            cur.moveToNext();
                            continue;
                        }
                    }

                    // The preview text comes from column 5 after passing through
                    // Process.REPLACEINGMESSAGE.
                    row.Comand = in.prirero.messenger.Process.REPLACEINGMESSAGE(cur.getString(5));
                    row.Image = cur.getString(6);
                    row.LastID = cur.getInt(8);
                    row.MD5 = cur.getString(1);
                    md5List += row.MD5 + ",";
                    row.Name = cur.getString(4);
                    row.NoRead = cur.getInt(7);
                    row.TypeG = Integer.parseInt(cur.getString(3));
                    try {
                        String[] DateTime = cur.getString(9).split(" ");
                        String[] Date = DateTime[0].split("/");
                        String[] Time = DateTime[1].split(":");
                        Integer Year = Integer.parseInt(Date[2]);
                        Integer Month = Integer.parseInt(Date[0]);
                        Integer Day = Integer.parseInt(Date[1]);
                        if (cal.get(Calendar.YEAR) == Year && (cal.get(Calendar.MONTH) + 1) == Month && cal.get(Calendar.DAY_OF_MONTH) == Day) {
                            row.DateTime = Time[0] + ":" + Time[1] + " " + DateTime[2];
                        } else {
                            DateTime dobj = new DateTime();
                            dobj.gregorianToPersian(Year, Month, Day);
                            row.DateTime = dobj.getMonth() + "/" + dobj.getDay();
                        }
                    } catch (Exception x) {
                    }
                    LiMain.add(row);
                    cur.moveToNext();
                }
                cur.close();
                // With no rows and no adapter yet, it returns before creating the adapter and
                // leaves the loading and empty-state views as they are.
                if (LiMain.size() == 0 && Ar == null) {
                    return;
                }

                // The adapter and the listeners below are created only when Ar is null. Later
                // calls just swap the list, and SelectTAG nulls Ar to force this branch again,
                // which sets the listeners once more on the same ListView.
                if (Ar == null) {
                    Ar = new ShowListMain(Sync.C, R.layout.rowmain, LiMain);

                    ColorDrawable divcolor = new ColorDrawable(Color.parseColor("#cce6ff"));
                    Lv.setDividerHeight(3);
                    Lv.setAdapter(Ar);
                    Lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> a, View v, int i, long id) {

                            // Every tap, in any mode, stores the current date-time under the LASTV
                            // setting.
                            DataBase.UpdateTSetting("LASTV", DateTimeCAL.getNowDateTime());

                            // In multi-select mode a tap toggles the row: a short 10 ms vibration
                            // on deselect and 30 ms on select. When the last selection is cleared,
                            // the mode ends through RESTSElectMESSAGE.
                            if (ModeRemoveAll) {
                                if (LiMain.get(i).select) {
                                    LiMain.get(i).select = false;
                                    Vibrate(10);
                                } else {
                                    LiMain.get(i).select = true;
                                    Vibrate(30);
                                }
                                boolean EndS = true;
                                for (int ss = 0; ss < LiMain.size(); ss++) {
                                    if (LiMain.get(ss).select) {
                                        EndS = false;
                                        break;
                                    }
                                }
                                if (EndS) {
                                    RESTSElectMESSAGE();
                                }

                                Ar.setList(LiMain);
                                Ar.notifyDataSetChanged();
                                return;
                            }

                            // When Sync.Forward is set, a tap picks a target. TypeG 6 and 3 are
                            // refused with a snackbar, IDSeter 2169362 opens directly, and any
                            // other row asks for confirmation first. Both ways of opening finish
                            // the hosting activity after starting Message.
                            if (Sync.Forward) {
                                if (LiMain.get(i).TypeG == 6 || LiMain.get(i).TypeG == 3) {
                                    Snackbar snackbar = Snackbar.make(MainFirst.AC.getWindow().getDecorView().getRootView(), "امکان ارسال پیام به این اکانت نیست", Snackbar.LENGTH_LONG).setAction("Action", null);
                                    View sbView = snackbar.getView();
                                    TextView textView = sbView.findViewById(in.prirero.messenger.R.id.snackbar_text);
                                    if (typeface != null) {
                                        textView.setTypeface(typeface);
                                    }
                                    ViewCompat.setLayoutDirection(snackbar.getView(), ViewCompat.LAYOUT_DIRECTION_RTL);
                                    snackbar.show();
                                } else {
                                    if (!LiMain.get(i).IDSeter.equals("2169362")) {
                                        AlertDialog.Builder adb = new AlertDialog.Builder(HomeFragment.this.getContext()).setTitle("سوال").setCancelable(false).setMessage("آیا از ارسال پیام به این کاربر اطمینان دارید ?").setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                try {
                                                    Intent intent = new Intent(HomeFragment.this.getActivity(), Message.class);
                                                    // CLEAR_TOP with SINGLE_TOP reuses an existing
                                                    // Message activity in the task, which receives the
                                                    // intent through onNewIntent, and removes anything
                                                    // stacked above it, instead of creating a second
                                                    // copy.
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                                    intent.putExtra("MD5", LiMain.get(i).MD5);
                                                    HomeFragment.this.getActivity().startActivity(intent);
                                                    HomeFragment.this.getActivity().finish();
                                                } catch (Exception xc) {
                                                }
                                            }
                                        }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        }).setIcon(R.drawable.informaion);
                                        AlertDialog AA = adb.show();
                                        TextView messageText = AA.findViewById(android.R.id.message);
                                        TextView alertTitle = AA.findViewById(R.id.alertTitle);
                                        Button button1 = AA.findViewById(android.R.id.button1);
                                        Button button2 = AA.findViewById(android.R.id.button2);
                                        Button button3 = AA.findViewById(android.R.id.button3);
                                        if (typeface != null) {
                                            messageText.setTypeface(typeface);
                                            alertTitle.setTypeface(typeface);
                                            button1.setTypeface(typeface);
                                            button2.setTypeface(typeface);
                                            button3.setTypeface(typeface);
                                        }
                                        if (Sync.Night) {
                                            AA.getWindow().setBackgroundDrawableResource(R.color.blackmin);
                                            messageText.setTextColor(Color.WHITE);
                                        }
                                    } else {
                                        Intent intent = new Intent(HomeFragment.this.getActivity(), Message.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        intent.putExtra("MD5", LiMain.get(i).MD5);
                                        startActivity(intent);
                                        HomeFragment.this.getActivity().finish();
                                    }
                                }
                            } else {
                                // Rows built by SearchMessage carry their search text. Opening one
                                // hides the keyboard, passes the text as the SEARCH extra and sets
                                // NoRead to 0 on every row with the same IDSeter, including the
                                // row for the same conversation from the name search. Plain rows
                                // open with the MD5 extra only.
                                try {
                                    if (LiMain.get(i).Search.equals("")) {
                                        Intent intent = new Intent(getActivity(), Message.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        intent.putExtra("MD5", LiMain.get(i).MD5);
                                        startActivity(intent);

                                    } else {
                                        hideKeyboard(getActivity());
                                        Intent intent = new Intent(getActivity(), Message.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        intent.putExtra("MD5", LiMain.get(i).MD5);
                                        intent.putExtra("SEARCH", LiMain.get(i).Search);
                                        LiMain.get(i).NoRead = 0;
                                        for (int ss = 0; ss < LiMain.size(); ss++) {
                                            if (LiMain.get(ss).IDSeter.equals(LiMain.get(i).IDSeter)) {
                                                LiMain.get(ss).NoRead = 0;
                                            }
                                        }
                                        startActivity(intent);
                                    }
                                } catch (Exception x) {
                                }
                            }
                        }
                    });
                    Lv.setOnScrollListener(new AbsListView.OnScrollListener() {
                        public void onScrollStateChanged(AbsListView view, int scrollState) {

                        }

                        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        }
                    });

                } else {
                    // Reuses the existing adapter; only the rows change, so the listeners set
                    // above stay attached.
                    Ar.setList(LiMain);
                    Ar.notifyDataSetChanged();
                }

                Load.setVisibility(View.GONE);
            } else {
                // An empty result hides the list and shows the not-found image and text instead.
                cur.close();
                textnotfound.setVisibility(View.VISIBLE);
                imagenotfound.setVisibility(View.VISIBLE);
                Lv.setVisibility(View.GONE);
                Load.setVisibility(View.GONE);
            }
        } catch (Exception x) {
        }
    }

    /**
     * Leaves multi-select mode: clears every select flag, hides the batch bar, redraws through
     * AC.Ar, vibrates for 50 ms and calls MainFirst.AC.setTitles with Sync.NameAppm. It has no
     * try, so Ar, removeAll and AC must be set, or the exception reaches the caller.
     */
    public void RESTSElectMESSAGE() {
        ModeRemoveAll = false;
        for (int ss = 0; ss < LiMain.size(); ss++) {
            LiMain.get(ss).select = false;
        }
        Ar.setList(LiMain);
        removeAll.setVisibility(View.GONE);
        AC.Ar.notifyDataSetChanged();
        Vibrate(50);
        MainFirst.AC.setTitles(Sync.NameAppm);
        MainFirst.AC.DisableShow();
    }

    /**
     * Name filter appended after "from TProfile" in ListMain, so it must be either empty or a
     * complete clause starting with "where". Search is the only method that sets it.
     */
    String where = "";
    /**
     * Comma-joined MD5 values of the rows added since the last clear. ListMain uses it to spot
     * duplicate profile rows.
     */
    String md5List = "";
    /**
     * Hides the soft keyboard for whichever view in the activity has focus. The activity must not
     * be null.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Builds the long-press dialog for row Position: that row drawn as a header above a list of
     * SelectItem actions, whose ID chooses the switch case below. Rows with IDSeter 2169362 get
     * only action 3. Others get 2, 1 and 10 unless TypeG is 6, then 5 or 4 depending on whether
     * the row is pinned, then 3. Every row ends with action 100, which enters multi-select mode.
     */
    public void MessageClick(final int Position) {

        View view = getLayoutInflater().inflate(R.layout.selectmessage, null);

        List<ListAD.SelectItem> Li = new ArrayList<ListAD.SelectItem>();
        ListAD.SelectItem si;


        if (LiMain.get(Position).IDSeter.equals("2169362")) {
            si = new ListAD.SelectItem();
            si.ID = 3;
            si.Image = "rem2";
            si.Name = "حذف تمام پیام ها";
            Li.add(si);
        } else {

            if (LiMain.get(Position).TypeG != 6) {
                si = new ListAD.SelectItem();
                si.ID = 2;
                si.Image = "noview";
                si.Name = "باز کردن بدون seen";
                Li.add(si);

                si = new ListAD.SelectItem();
                si.ID = 1;
                si.Image = "block";
                if (LiMain.get(Position).TypeG == 1) {
                    si.Name = "unfollow";
                } else if (LiMain.get(Position).TypeG == 2) {
                    si.Name = "خروج از گروه";
                } else if (LiMain.get(Position).TypeG == 3) {
                    si.Name = "خروج از کانال";
                }
                Li.add(si);


                si = new ListAD.SelectItem();
                si.ID = 10;
                si.Image = "block";
                if (LiMain.get(Position).TypeG == 1) {
                    si.Name = "بلاک کامل صندوق";
                }
                Li.add(si);

            }
            if (LiMain.get(Position).Pin) {
                si = new ListAD.SelectItem();
                si.ID = 5;
                si.Image = "pinmain";
                si.Name = "حذف پین";
                Li.add(si);
            } else {
                si = new ListAD.SelectItem();
                si.ID = 4;
                si.Image = "pinmain";
                si.Name = "پین اول لیست";
                Li.add(si);
            }
            si = new ListAD.SelectItem();
            si.ID = 3;
            si.Image = "rem2";
            si.Name = "حذف تمام پیام ها";
            Li.add(si);
        }

        si = new ListAD.SelectItem();
        si.ID = 100;
        si.Image = "deleteall";
        si.Name = "حذف چند انتخاب با هم";
        Li.add(si);
        ListView Exit = view.findViewById(R.id.selectMessage);
        if (Sync.Night) {
            Exit.setBackgroundColor(Color.parseColor("#404040"));
        }
        // A separate adapter over LiMain is used only to render the tapped row once as the header
        // view.
        ShowListMain SLI = new ShowListMain(getActivity(), R.layout.rowyoutext2, LiMain);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            View item = SLI.getView(Position, null, null);
            LinearLayout LinerMain = item.findViewById(R.id.LinerMain);
            Exit.addHeaderView(item);
            Exit.setAdapter(new ShowItemSelectAlert(getActivity(), R.layout.rowyoutext2, Li));
        } else {
            Exit.setAdapter(new ShowItemSelectAlert(getActivity(), R.layout.rowyoutext2, Li));
        }


        // Only the dialog built from this builder is shown from here. ADelete and ADelete2 are
        // prepared now and shown only by cases 1 and 3.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);

        // On confirm, TypeG 1 sends RemoveFriend and any other type sends RemoveChanel, both
        // carrying the row's MD5 and IDSeter. Case 1 replaces the message text by TypeG before
        // showing it.
        AlertDialog.Builder ADelete = new AlertDialog.Builder(getActivity()).setTitle("سوال").setMessage("آیا میخواهید unFollow کنید ؟");
        ADelete.setPositiveButton("حذف", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (LiMain.get(Position).TypeG == 1) {
                    Sync.Send("RemoveFriend~" + LiMain.get(Position).MD5 + "~" + LiMain.get(Position).IDSeter);
                } else {
                    Sync.Send("RemoveChanel~" + LiMain.get(Position).MD5 + "~" + LiMain.get(Position).IDSeter);
                }
            }
        });
        ADelete.setNegativeButton("انصراف", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        ADelete.setIcon(R.drawable.informaion);

        AlertDialog.Builder adbDELETE = new AlertDialog.Builder(getActivity()).setView(view);

        // On confirm, RemoveMessage runs for this row, which clears the local messages and
        // notifies the server.
        AlertDialog.Builder ADelete2 = new AlertDialog.Builder(getActivity()).setTitle("سوال").setMessage("\nاین حذف فقط پیام ها را از گوشی شما پاک میکندآیا مطمان به حذف این کل پیام ها هستید ؟");
        ADelete2.setPositiveButton("حذف", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                RemoveMessage(Position);
            }
        });
        ADelete2.setNegativeButton("انصراف", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        ADelete2.setIcon(R.drawable.informaion);
        AlertDialog.Builder adbValashDELETE = new AlertDialog.Builder(getActivity()).setView(view);


        final AlertDialog dialog = builder.create();
        Exit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> AdapterView, View view, int i, long l) {
                                            // With the header in place, position 0 is the tapped
                                            // row itself and is ignored, and action i sits at Li
                                            // index i - 1.
                                            if (i == 0) {
                                                return;
                                            }

                                            // Closes the action dialog before any confirmation
                                            // dialog or activity is opened.
                                            dialog.hide();
                                            dialog.dismiss();


                                            switch (Li.get(i - 1).ID) {
                                                // After confirmation, sends BLOCK with the row's MD5
                                                // and IDSeter and starts the BlockMessenger request
                                                // with the IDSeter.
                                                case 10://BLOCK
                                                    AlertDialog.Builder ABlock = new AlertDialog.Builder(getActivity()).setTitle("سوال").setMessage("آیا بلاک را تایید میکنید ؟");
                                                    ABlock.setPositiveButton("حذف", new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            Sync.Send("BLOCK~" + LiMain.get(Position).MD5 + "~" + LiMain.get(Position).IDSeter);
                                                            Data.DownloadString("BlockMessenger", false, LiMain.get(Position).IDSeter);
                                                        }
                                                    });
                                                    ABlock.setNegativeButton("انصراف", new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {

                                                        }
                                                    });
                                                    ABlock.setIcon(R.drawable.informaion);
                                                    AlertDialog blockDialog = ABlock.show();
                                                    TextView messageText = blockDialog.findViewById(android.R.id.message);
                                                    TextView alertTitle = blockDialog.findViewById(R.id.alertTitle);
                                                    Button button1 = blockDialog.findViewById(android.R.id.button1);
                                                    Button button2 = blockDialog.findViewById(android.R.id.button2);
                                                    Button button3 = blockDialog.findViewById(android.R.id.button3);
                                                    if (typeface != null) {
                                                        messageText.setTypeface(typeface);
                                                        alertTitle.setTypeface(typeface);
                                                        button1.setTypeface(typeface);
                                                        button2.setTypeface(typeface);
                                                        button3.setTypeface(typeface);
                                                    }
                                                    if (Sync.Night) {
                                                        blockDialog.getWindow().setBackgroundDrawableResource(R.color.blackmin);
                                                        messageText.setTextColor(Color.WHITE);
                                                    }
                                                    break;
                                                case 1://DELELTELINE
                                                    if (LiMain.get(Position).TypeG == 1) {
                                                        ADelete.setMessage("آیا میخواهید unFollow کنید ؟");
                                                    } else if (LiMain.get(Position).TypeG == 2) {
                                                        ADelete.setMessage("آیا خروج از گروه را تایید میکنید ؟");
                                                    } else if (LiMain.get(Position).TypeG == 3) {
                                                        ADelete.setMessage("آیا خروج از کانال را تایید میکنید ؟");
                                                    }
                                                    AlertDialog AA = ADelete.show();
                                                    messageText = AA.findViewById(android.R.id.message);
                                                    alertTitle = AA.findViewById(R.id.alertTitle);
                                                    button1 = AA.findViewById(android.R.id.button1);
                                                    button2 = AA.findViewById(android.R.id.button2);
                                                    button3 = AA.findViewById(android.R.id.button3);
                                                    if (typeface != null) {
                                                        messageText.setTypeface(typeface);
                                                        alertTitle.setTypeface(typeface);
                                                        button1.setTypeface(typeface);
                                                        button2.setTypeface(typeface);
                                                        button3.setTypeface(typeface);
                                                    }
                                                    if (Sync.Night) {
                                                        AA.getWindow().setBackgroundDrawableResource(R.color.blackmin);
                                                        messageText.setTextColor(Color.WHITE);
                                                    }
                                                    break;
                                                case 3://DELETEALL
                                                    AA = ADelete2.show();
                                                    messageText = AA.findViewById(android.R.id.message);
                                                    alertTitle = AA.findViewById(R.id.alertTitle);
                                                    button1 = AA.findViewById(android.R.id.button1);
                                                    button2 = AA.findViewById(android.R.id.button2);
                                                    button3 = AA.findViewById(android.R.id.button3);
                                                    if (typeface != null) {
                                                        messageText.setTypeface(typeface);
                                                        alertTitle.setTypeface(typeface);
                                                        button1.setTypeface(typeface);
                                                        button2.setTypeface(typeface);
                                                        button3.setTypeface(typeface);
                                                    }
                                                    if (Sync.Night) {
                                                        AA.getWindow().setBackgroundDrawableResource(R.color.blackmin);
                                                        messageText.setTextColor(Color.WHITE);
                                                    }
                                                    break;
                                                // Opens the conversation like a normal tap but with
                                                // the FAST extra set to true.
                                                case 2://NOVIEW
                                                    Intent intent1 = new Intent(getActivity(), Message.class);
                                                    intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                                    intent1.putExtra("FAST", true);
                                                    intent1.putExtra("MD5", LiMain.get(Position).MD5);
                                                    startActivity(intent1);
                                                    break;
                                                // The pin limit counts only rows with Pin '1', so
                                                // rows with Pin '5' do not count against it.
                                                // Example: with four rows pinned, a fifth is
                                                // allowed; with five, the snackbar refuses.
                                                case 4:
                                                    Cursor ISPIN = DataBase.RunQueryWithResult(Sync.RUNIDUSER, "Select * from TProfile where Pin='1'");
                                                    if (ISPIN.getCount() >= 5) {
                                                        Snackbar snackbar = Snackbar.make(MainFirst.AC.getWindow().getDecorView().getRootView(), "بیش از 5 پین امکان پذیر نیست", Snackbar.LENGTH_LONG).setAction("Action", null);
                                                        View sbView = snackbar.getView();
                                                        TextView ISt = sbView.findViewById(in.prirero.messenger.R.id.snackbar_text);
                                                        ISt.setTypeface(Typeface.createFromAsset(Sync.C.getAssets(), "Fonts/BHoma.ttf"));
                                                        ViewCompat.setLayoutDirection(snackbar.getView(), ViewCompat.LAYOUT_DIRECTION_RTL);
                                                        snackbar.show();
                                                    } else {
                                                        Sync.Send("PinMain~" + LiMain.get(Position).MD5);
                                                        DataBase.RunQuery(Sync.RUNIDUSER, "Update TProfile set Pin='1' where MD5='" + LiMain.get(Position).MD5 + "'");
                                                        // Pinning or unpinning changes where the row sits,
                                                        // so the list is rebuilt, with both passes when no name filter is set.
                                                        ListMain(true, where.equals(""), false);
                                                        if (where.equals("")) ListMain(false,false,false);
                                                    }
                                                    ISPIN.close();
                                                    break;
                                                case 5:
                                                    Sync.Send("PinMainDel~" + LiMain.get(Position).MD5);
                                                    DataBase.RunQuery(Sync.RUNIDUSER, "Update TProfile set Pin='0' where MD5='" + LiMain.get(Position).MD5 + "'");
                                                    ListMain(true, where.equals(""), false);
                                                    if (where.equals("")) ListMain(false,false,false);
                                                    break;
                                                // Enters multi-select mode with the long-pressed row
                                                // already selected, shows the batch bar and changes
                                                // the title through MainFirst.AC.setTitles.
                                                case 100:
                                                    ModeRemoveAll = true;
                                                    LiMain.get(Position).select = true;
                                                    Ar.setList(LiMain);
                                                    MainFirst.AC.setTitles("حذف دسته جمعی");
                                                    removeAll.setVisibility(View.VISIBLE);
                                                    Vibrate(100);
                                                    Ar.notifyDataSetChanged();
                                                    break;
                                            }
                                        }
                                    }
        );

        // Shown last, after the item listener is set, so no tap can arrive before the actions are
        // wired.
        dialog.show();

    }

    /**
     * The argument is a duration in milliseconds, as both vibrate calls take it. From API 26 it
     * uses a one-shot VibrationEffect at default amplitude; older versions use the plain duration
     * call. getActivity() must be non-null.
     */
    public void Vibrate(int Second) {
        Vibrator v = (Vibrator) getActivity().getSystemService(Activity.VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            v.vibrate(VibrationEffect.createOneShot(Second, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            v.vibrate(Second);
        }
    }

    /**
     * Clears one conversation's local data and notifies the server. It deletes the TMessages rows
     * for its IDSeter (and all of TFAV for ID 2169362), sends CleanMessage, and deletes its TGO
     * row by MD5. It then either sends RemoveInList (TypeG 1 or 6 and not 2169362) or sets NoRead
     * to 0 and redraws. The row itself stays in LiMain.
     */
    public void RemoveMessage(int Position) {

        try {
            if (LiMain.get(Position).IDSeter.equals("2169362")) {
                DataBase.RunQuery(Sync.RUNIDUSER, "delete from TFAV");
            }
            String Whereis = LiMain.get(Position).IDSeter;
            DataBase.RunQuery(Sync.RUNIDUSER, "delete from TMessages  where IDUser='" + Whereis + "'");
            // The last field is 0 during a multi-select batch and 1 for a single delete from the
            // action dialog.
            Sync.Send("CleanMessage~" + LiMain.get(Position).MD5 + "~" + (ModeRemoveAll ? "0" : "1"));
            DataBase.RunQuery(Sync.RUNIDUSER, "Delete from TGO where ID='" + LiMain.get(Position).MD5 + "'");
            if (!LiMain.get(Position).IDSeter.equals("2169362") && (LiMain.get(Position).TypeG == 1 || LiMain.get(Position).TypeG == 6)) {
                Sync.Send("RemoveInList~" + LiMain.get(Position).MD5 + "~" + LiMain.get(Position).IDSeter);
            } else {
                LiMain.get(Position).NoRead = 0;
                Ar.notifyDataSetChanged();
            }

            // Records the row's LastID in TEndMessage for this IDSeter, updating the existing row
            // or inserting a new one.
            Cursor cursor = DataBase.RunQueryWithResult(Sync.RUNIDUSER, "Select * from TEndMessage where IDUser='" + LiMain.get(Position).IDSeter + "'");
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                DataBase.RunQuery(Sync.RUNIDUSER, "Update TEndMessage set IDMessage='" + LiMain.get(Position).LastID + "' where IDUser='" + LiMain.get(Position).IDSeter + "'");
                cursor.close();
            } else {
                DataBase.RunQuery(Sync.RUNIDUSER, "Insert into TEndMessage VALUES ('" + LiMain.get(Position).IDSeter + "','" + LiMain.get(Position).LastID + "')");
                cursor.close();
            }
        } catch (Exception x) {
        }
    }

    /**
     * Cancels both handlers so no delayed redraw or search touches a destroyed view, detaches
     * listeners and adapters, empties the shared lists and nulls every view reference. Active
     * false makes ListMain and SETTAG return at once if something calls them later.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        try {
            refreshHandler.removeCallbacksAndMessages(null);
        } catch (Exception ignored) {
        }
        try {
            searchHandler.removeCallbacksAndMessages(null);
        } catch (Exception ignored) {
        }

        try {
            if (Lv != null) {
                Lv.setOnItemClickListener(null);
                Lv.setOnItemLongClickListener(null);
                Lv.setOnScrollListener(null);
                Lv.setAdapter(null);
            }
        } catch (Exception ignored) {
        }

        try {
            if (recyclerView != null) {
                recyclerView.setAdapter(null);
                recyclerView.setLayoutManager(null);
            }
        } catch (Exception ignored) {
        }

        try {
            LiMain.clear();
            Updated.clear();
        } catch (Exception ignored) {
        }

        Ar = null;
        adapter = null;
        horizontalLayoutManager = null;
        Lv = null;
        recyclerView = null;
        Load = null;
        removeAll = null;
        imagenotfound = null;
        textnotfound = null;
        Active = false;
        // Clears the static reference only if it still points here, so a newer instance that has
        // already set AC keeps it.
        if (AC == this) {
            AC = null;
        }
    }

    /**
     * Marks the fragment inactive and releases AC if it still points here; a view that was never
     * created still gets cleared this way.
     */
    @Override
    public void onDestroy() {
        Active = false;
        if (AC == this) {
            AC = null;
        }
        super.onDestroy();
    }

    /**
     * Switches tab: stores ID in PartShow and drops Ar so that ListMain builds a fresh adapter and
     * attaches its listeners again. Only the all tab (1) gets the second pass for unpinned rows,
     * because every other tab is fully loaded by the first call.
     */
    public void SelectTAG(int ID) {
        try {
            MainFirst.AC.DisableShow();
        } catch (Exception x) {
        }
        Updated.clear();

        PartShow = ID;
        Ar = null;
        ListMain(true, true, false);
        if (PartShow == 1) ListMain(false, false, false);
        return;
    }
    /**
     * Main-looper handler used only by RefrshingType for its delayed redraw; onDestroyView clears
     * it.
     */
    private final Handler refreshHandler = new Handler(Looper.getMainLooper());



}
