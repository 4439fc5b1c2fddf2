/*
 * Shows the user's groups from the local TGroup table, filters them by name or ID as the user
 * types, asks the server for more groups and merges its search results. onCreateView and onResume
 * call ListGroup, which reads the table into LiGR and creates the adapter Ar once or refreshes it.
 * Search rebuilds the SQL filter in where and may send a delayed server search, whose reply comes
 * into SearchGlobal. Scrolling near the end of an unfiltered list sends a next-page request, once
 * per scroll position, tracked in the shared static Updated list.
 */
package in.prirero.messenger.ui.slideshow;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.ObjectKey;
import com.google.android.material.snackbar.Snackbar;

import in.prirero.messenger.CommanderGroup;
import in.prirero.messenger.DataBase;
import in.prirero.messenger.DateTimeCAL;
import in.prirero.messenger.ListAD;
import in.prirero.messenger.MainFirst;
import in.prirero.messenger.R;
import in.prirero.messenger.ShowListMainGroup;
import in.prirero.messenger.Sync;
import in.prirero.messenger.ToastC;
import in.prirero.messenger.ui.ManagmentFRAG;

import java.util.ArrayList;
import java.util.List;

public class SlideshowFragment extends Fragment {

    private SlideshowViewModel slideshowViewModel;
    /**
     * Set to this instance in onCreateView and onResume, so static code can reach the fragment.
     */
    public static SlideshowFragment AC;
    /**
     * Holds each lastInScreen value for which a next-page request was already sent; onCreateView
     * clears it so a new view can page again.
     */
    public static List<Integer> Updated = new ArrayList<>();
    public boolean Active = false;
    ListView Lv = null;
    ShowListMainGroup Ar = null;
    ProgressBar Load;
    ConstraintLayout CL;
    /**
     * The same list object is handed to the adapter, so a clicked position indexes straight into
     * it.
     */
    List<ListAD.ListGroup> LiGR = new ArrayList<>();
    /**
     * Search holds the newest keyword, and LastSearch the last keyword sent to the server. An
     * empty where means no filter, which also allows paging and the reload in onResume.
     */
    String Search = "";
    String LastSearch = "";
    String where = "";

    /**
     * Runs before the optional image load, so this color shows whenever no background image is
     * set.
     */
    void NightCheck() {
        if (Sync.Night)
            CL.setBackgroundColor(Color.BLACK);
        else
            CL.setBackgroundColor(Color.WHITE);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_slideshow, container, false);
        Load = root.findViewById(R.id.progressMain);
        Load.setVisibility(View.VISIBLE);
        CL = root.findViewById(R.id.backgroup);
        NightCheck();
        if (!Sync.URLBackImage.equals("")) {
            // The fixed ObjectKey signature is combined with the URL in Glide's cache key, so any
            // later load of the same URL is served from the cached copy.
            Glide.with(root).load(Sync.URLBackImage).diskCacheStrategy(DiskCacheStrategy.ALL).signature(new ObjectKey("1")).into(new CustomTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    try {
                        CL.setBackground(resource);
                    } catch (Exception ignored) {
                    }
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {

                }
            });
        }
        // Other fragments are marked inactive before this one marks itself active.
        ManagmentFRAG.DeActiveAll();
        AC = this;
        Active = true;
        try {
            MainFirst.AC.DisableShow();
        } catch (Exception ignored) {
        }
        Lv = root.findViewById(R.id.listGroup);
        Lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                DataBase.UpdateTSetting("LASTV", DateTimeCAL.getNowDateTime());
                // While Sync.Forward is set, a tap does not open the group. It shows a
                // right-to-left snackbar saying forwarded messages cannot go to groups and should
                // be sent from the message list or the Following list.
                if (Sync.Forward) {
                    Snackbar snack = Snackbar.make(view, "امکان ارسال پیام فوروارد به گروه ها نیست برای ارسال از طریق لیست پیام ها یا لیست Following اقدام نمایید", Snackbar.LENGTH_LONG).setAction("Action", null);
                    View sbView = snack.getView();
                    TextView textView = sbView.findViewById(R.id.snackbar_text);
                    textView.setTypeface(Typeface.createFromAsset(Sync.C.getAssets(), "Fonts/BHoma.ttf"));
                    ViewCompat.setLayoutDirection(sbView, ViewCompat.LAYOUT_DIRECTION_RTL);
                    snack.show();
                } else {
                    // The position i indexes LiGR, which is the adapter's list, so the ID matches
                    // the row that was tapped.
                    Intent intent = new Intent(getContext(), CommanderGroup.class);
                    intent.putExtra("ID", LiGR.get(i).ID);
                    startActivity(intent);
                }
            }
        });
        // With Ar set to null, ListGroup builds a new adapter for this new ListView instead of
        // updating one bound to an old view.
        Updated.clear();
        Ar = null;
        ListGroup(true, true, false);
        return root;
    }


    @Override
    public void onResume() {
        // Reloading only when there is no filter keeps search results on screen when the user
        // comes back to the fragment.
        if (where.equals(""))
            ListGroup(true, true, false);
        ManagmentFRAG.TitleShow("گروه ها");
        ManagmentFRAG.DeActiveAll();
        AC = this;
        Active = true;
        super.onResume();
    }


    /**
     * For example, the keyword O'Ne gives where Name like '%O''Ne%' or ID='O''Ne'. A keystroke
     * whose keyword is at least 3 characters schedules a check in 800 ms. That check sends only if
     * no newer keystroke has changed Search and the keyword differs from LastSearch. In every case
     * the local list is reloaded with the new filter.
     */
    public void Search(final String keyword) {
        Search = keyword;
        if (keyword.equals("")) {
            where = "";
        } else {
            // single quotes are doubled so the keyword stays inside the SQL literal
            String escaped = keyword.replace("'", "''");
            where = "where Name like '%" + escaped + "%' or ID='" + escaped + "'";
            if (!Sync.Forward) {
                if (keyword.length() >= 3) {
                    // ask the server only once typing has paused for a moment
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (keyword.equals(LastSearch))
                                return;
                            else if (keyword.equals(Search)) {
                                Load.setVisibility(View.VISIBLE);
                                LastSearch = keyword;
                                Sync.Send("SearchGroup~999999999~" + keyword);
                            }
                        }
                    }, 800);
                } else {
                    Load.setVisibility(View.GONE);
                }
            }
        }
        ListGroup(false, true, false);
    }

    /**
     * A reply of only one element means nothing was found. Otherwise Command[1] must equal the
     * current Search, so replies to older keywords are dropped. Each later element is split on ~
     * as ID, Name, Comand, Manager, Image, Type. For example, 42~Team~x~m~img~1 adds ID 42, Name
     * Team and Type 1. Malformed entries are skipped, and results are appended after the local
     * matches.
     */
    public void SearchGlobal(String[] Command) {
        if (Command.length == 1) {
            ToastC.ToastShow(getContext(), "موردی یافت نشد");
            Load.setVisibility(View.GONE);
            return;
        }
        if (Command[1].equals(Search)) {
            for (int i = 2; i < Command.length; i++) {
                try {
                    String[] data = Command[i].split("~");
                    ListAD.ListGroup g = new ListAD.ListGroup();
                    g.Image = (data[2]);
                    g.Name = (data[1]);
                    g.Comand = (data[2]);
                    g.Manager = data[3];
                    g.Image = (data[4]);
                    g.Type = Integer.parseInt(data[5]);
                    g.ID = data[0];
                    LiGR.add(g);
                } catch (Exception ignored) {
                }
            }
            // Ar is still null only when the last local load found nothing. Calling ListGroup
            // without clearing keeps the appended results and creates the adapter.
            if (Ar == null) {
                ListGroup(false, false, false);
            } else {
                Ar.setList(LiGR);
                Ar.notifyDataSetChanged();
            }
        }
        Load.setVisibility(View.GONE);
    }

    /**
     * The http flag also sends a first-page request, and ListClear decides whether rows from the
     * table replace the list or are added to it.
     */
    public void ListGroup(boolean http, boolean ListClear, boolean Addto) {
        if (ListClear)
            LiGR.clear();
        if (http)
            Sync.Send("listGroup~999999999");
        // Columns are read by position: 0 ID, 1 Name, 2 Comand, 3 Manager, 4 Image, 5 Type. A row
        // that fails to read is skipped, but the cursor still moves on.
        Cursor Cu = DataBase.RunQueryWithResult(Sync.RUNIDUSER, "Select * from TGroup " + where + " order by ID desc");
        Cu.moveToFirst();
        for (int i = 0; i < Cu.getCount(); i++) {
            try {
                ListAD.ListGroup g = new ListAD.ListGroup();
                g.Image = (Cu.getString(2));
                g.Name = (Cu.getString(1));
                g.Comand = (Cu.getString(2));
                g.Manager = Cu.getString(3);
                g.Image = (Cu.getString(4));
                g.Type = Cu.getInt(5);
                g.ID = Cu.getString(0);
                LiGR.add(g);
            } catch (Exception ignored) {
            }
            Cu.moveToNext();
        }
        Cu.close();
        // With no rows and no adapter, the method returns before hiding the spinner, so it stays
        // up until a later load or a server reply.
        if (LiGR.size() == 0 && Ar == null)
            return;
        if (Ar == null) {
            Ar = new ShowListMainGroup(Sync.C, R.layout.rowmain, LiGR);
            Lv.setDividerHeight(3);
            Lv.setAdapter(Ar);
            Lv.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView absListView, int i) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // For example, with 20 items, the first visible at 12 and 8 visible,
                    // lastInScreen is 20. Since 20 + 5 >= 20, it sends listGroup with the ID of
                    // item 19, the last one shown. A filtered list never pages, and neither does
                    // one whose lastInScreen is under 5.
                    int lastInScreen = firstVisibleItem + visibleItemCount;
                    if (!where.equals(""))
                        return;
                    if (totalItemCount == 0 || visibleItemCount == 0)
                        return;
                    else if (lastInScreen < 5)
                        return;
                    else if (lastInScreen + 5 >= totalItemCount) {
                        // request the next page once per scroll position, starting after the last shown group
                        try {
                            for (int i = 0; i < Updated.size(); i++) {
                                if (Updated.get(i) == lastInScreen) {
                                    return;
                                }
                            }
                            Updated.add(lastInScreen);
                            Sync.Send("listGroup~" + LiGR.get(lastInScreen - 1).ID);
                        } catch (Exception er) {
                        }
                    }
                }
            });
        } else {
            Ar.setList(LiGR);
            Ar.notifyDataSetChanged();
        }
        Load.setVisibility(View.GONE);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
