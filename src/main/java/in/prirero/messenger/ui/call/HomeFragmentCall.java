/*
 * Shows the newest calls stored in the local TCALL table in a ListView. Each row gets duration
 * text and date text built from the raw columns, and each call can open an action dialog to call,
 * message, view the profile, delete the call history or unfollow. ListMain reads the database into
 * LiCall and creates or refreshes the adapter Ar. Scrolling to each new multiple of ten rows sends
 * one paging request through Sync.Send, recorded in the static Updated list. onCreateView must set
 * Lv and Load before ListMain runs. The static AC points at the live instance and is cleared in
 * onDestroyView and onDestroy only while it still points here.
 */
package in.prirero.messenger.ui.call;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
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

import in.prirero.messenger.CALL2;
import in.prirero.messenger.DataBase;
import in.prirero.messenger.DateTime;
import in.prirero.messenger.DateTimeCAL;
import in.prirero.messenger.ListAD;
import in.prirero.messenger.MainFirst;
import in.prirero.messenger.Message;
import in.prirero.messenger.Process;
import in.prirero.messenger.R;
import in.prirero.messenger.REQPermtion;
import in.prirero.messenger.ShowItemSelectAlert;
import in.prirero.messenger.ShowListCall;
import in.prirero.messenger.Sync;
import in.prirero.messenger.ToastC;
import in.prirero.messenger.opener;
import in.prirero.messenger.ui.ManagmentFRAG;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HomeFragmentCall extends Fragment {
    /**
     * Root layout whose background is set by NightCheck and may then be replaced by the Glide
     * image; it is nulled in onDestroyView so that late callbacks find null and skip.
     */
    ConstraintLayout CL;

    /**
     * Static pointer to the current instance, set in onCreateView and onResume and cleared only
     * when it still refers to this object, so a newer instance is never wiped.
     */
    public static HomeFragmentCall AC = null;
    public ListView Lv = null;
    public ProgressBar Load;

    /**
     * Backing list shared by the adapter Ar, the click handlers and the action dialog; every
     * position passed to MessageClick or used in a listener is an index into this list.
     */
    public List<ListAD.ListCall> LiCall = new ArrayList<>();
    public ShowListCall Ar = null;
    public boolean Active = false;

    /**
     * Bound to the main looper so that the delayed repaint in RefrshingType runs on the UI thread.
     */
    private final Handler refreshTypeHandler = new Handler(Looper.getMainLooper());
    private Runnable refreshTypeRunnable;
    private Typeface typeface;
    private CustomTarget<Drawable> backgroundTarget;

    /**
     * Static record of the lastInScreen values that have already sent a paging request, so each
     * threshold is requested once; it is cleared in onCreateView and onDestroyView.
     */
    public static List<Integer> Updated = new ArrayList<>();
    List<String> ListTrainRemove = new ArrayList<>();
    String LastSearch = "";
    public String Search = "";
    /**
     * SQL WHERE clause appended to the ListMain query; empty means no filter, and only then does
     * scrolling request more pages.
     */
    String where = "";

    private HomeViewModelcall homeViewModel;

    /**
     * Picks a plain black or white background from Sync.Night and does nothing before the view
     * exists or after it is destroyed.
     */
    void NightCheck() {
        if (CL == null) return;
        if (Sync.Night)
            CL.setBackgroundColor(Color.BLACK);
        else
            CL.setBackgroundColor(Color.WHITE);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Adapter, list view, rows and paging record are reset before the views are looked up, so
        // that ListMain builds a new adapter for this ListView instead of updating one bound to an
        // old view.
        View root = inflater.inflate(R.layout.fragment_call, container, false);
        this.Ar = null;
        this.Lv = null;
        this.LiCall.clear();
        Updated.clear();

        CL = root.findViewById(R.id.callfrag);
        NightCheck();

        // Loaded once per view and applied to the dialog texts and snackbar text in MessageClick.
        typeface = Typeface.createFromAsset(requireContext().getAssets(), "Fonts/BHoma.ttf");

        // The image is loaded only when a background URL is set; the target is kept in a field so
        // onDestroyView can clear the pending load.
        if (!Sync.URLBackImage.equals("")) {
            backgroundTarget = new CustomTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    try {
                        // CL can already be null if the view was destroyed before the image
                        // arrived.
                        if (CL != null) CL.setBackground(resource);
                    } catch (Exception ignored) {
                    }
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                }
            };
            Glide.with(root)
                    .load(Sync.URLBackImage)
                    .into(backgroundTarget);
        }

        // An exception from this call, including one from a null MainFirst.AC, is swallowed.
        try {
            MainFirst.AC.DisableShow();
        } catch (Exception ignored) {
        }

        // A failure anywhere in this block silently skips the rest of the setup, and the root view
        // is still returned.
        try {
            ManagmentFRAG.DeActiveAll();
            AC = this;
            this.Active = true;

            this.Lv = root.findViewById(R.id.listMain);
            this.Lv.setDrawingCacheEnabled(true);

            // A long press opens the same action dialog that a tap opens when forward mode is off.
            this.Lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView,
                                               View view,
                                               int i,
                                               long l) {


                    MessageClick(i);

                    return true;
                }
            });

            this.Load = root.findViewById(R.id.progressMain);

            this.Load.setVisibility(View.VISIBLE);

            AC = this;


            // Needs Lv and Load from above: the adapter and its click and scroll listeners are
            // only attached the first time ListMain finds rows.
            ListMain(true);


        } catch (Exception ignored) {

        }

        return root;
    }

    /**
     * Each resume asks the server for the call list with the fixed value shown. Without a search
     * the list is reloaded from the database; with a search the current filtered rows are only
     * repainted.
     */
    @Override
    public void onResume() {

        AC = this;
        ManagmentFRAG.TitleShow("تماس ها");
        Sync.Send("ListCall~999999999");
        if (Search.equals(""))
            this.ListMain(true);
        else if (Ar != null) {

                    Ar.setList(this.LiCall);
                    Ar.notifyDataSetChanged();

            }
        ManagmentFRAG.DeActiveAll();
        AC = this;
        Active = true;

        super.onResume();
    }


    /**
     * Only sends the request, and LiCall is not touched here.
     */
    public void UpdateListMain() {


        Sync.Send("ListCall~999999999");

    }

    /**
     * Repaints now and again 8 seconds later from the same LiCall.
     */
    public void RefrshingType(String s) {
        if (Ar != null) {
                    Ar.setList(this.LiCall);
                    Ar.notifyDataSetChanged();

        }

        // Replace any pending delayed repaint with a new one.
        if (refreshTypeRunnable != null) {
            refreshTypeHandler.removeCallbacks(refreshTypeRunnable);
        }
        // The runnable checks isAdded because it can fire after the fragment is detached;
        // onDestroyView also removes all callbacks from the handler.
        refreshTypeRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (!isAdded() || getActivity() == null) return;
                    if (Ar != null) {
                        Ar.setList(LiCall);
                        Ar.notifyDataSetChanged();
                    }
                } catch (Exception ignored) {
                }
            }
        };
        // Because each call first removes the pending runnable, a burst of calls gives a single
        // delayed repaint 8 seconds after the last one.
        refreshTypeHandler.postDelayed(refreshTypeRunnable, 8000);
    }

    /**
     * Stores the term and rebuilds the filter with single quotes doubled, so "ali" gives where
     * Name like '%ali%' and O'Neil becomes 'O''Neil'. An empty term removes the filter, and both
     * paths reload from scratch.
     */
    public void Search(String sr) {

        Search = sr;
        if (sr.equals("")) {
            where = "";
            ListMain(true);
        } else {
            where = "where Name like '%" + sr.replace("'", "''") + "%'";
            ListMain(true);

        }
    }

    /**
     * With addName true the list is rebuilt; with false the new rows are appended after the
     * existing ones. At most the 50 highest IDs that match where are read, and columns are used by
     * index: 0 ID, 1 the ME marker, 2 user ID, 3 name, 4 image, 5 date text, 6 TypeG, 7 duration
     * in seconds.
     */
    public void ListMain(boolean addName) {

        if (addName)
            this.LiCall.clear();

        this.LastSearch = "";
        Cursor cur = DataBase.RunQueryWithResult(Sync.RUNIDUSER, "Select * from TCALL " + this.where + " order by ID desc limit 50");
        // On an empty cursor the loop below does not run, so moveToFirst is skipped.
        if (cur.getCount() != 0)
            cur.moveToFirst();
        DateTime d;
        String DT = "";
        Calendar RCal = Calendar.getInstance();
        for (int i1 = 0; i1 < cur.getCount(); i1++) {
            // A row whose reads throw is dropped without adding, while moveToNext below still
            // advances, so one bad row does not stop the loop.
            try {


                ListAD.ListCall P = new ListAD.ListCall();

                P.Image = cur.getString(4);
                // ME is set only when column 1 is exactly "ME"; otherwise the field keeps its
                // default.
                if (cur.getString(1).equals("ME"))
                    P.ME = true;


                P.ID = cur.getString(0);
                P.IDUser = cur.getString(2);
                try {
                    Integer seconds;
                    seconds = Integer.parseInt(cur.getString(7));


                    // seconds is the call duration. 125 gives MM=2, SS=5 and "2:5 s", since
                    // seconds are not zero-padded. 45 gives "45 s", 0 becomes the no-answer text,
                    // and a non-numeric value leaves the text empty.
                    double Minute = (double) seconds / (double) 60;


                    String RR;


                    // True exactly when seconds is 60 or more, so 60 gives "1:0 s" and 59 gives
                    // "59 s".
                    if (Minute >= 1) {

                        Integer MM;
                        MM = seconds / 60;

                        Integer SS;
                        SS = seconds - (MM * 60);
                        RR = MM + ":" + SS + " s";


                    } else
                        RR = seconds + " s";

                    // Only a duration of exactly 0 produces "0 s" and so the no-answer text.
                    if (RR.equals("0 s")) {
                        RR = "عدم پاسخ";
                        P.CountConversion = RR;
                    } else
                        P.CountConversion = RR;
                } catch (Exception ignored) {

                    P.CountConversion = "";

                }

                P.Name = cur.getString(3);
                P.TypeG = cur.getString(6);
                // A date that cannot be parsed leaves P.DateTime unset, and the row is still
                // added.
                try {
                    // Stored as "month/day/year hour:minute suffix".
                    String[] FullZ = cur.getString(5).split(" ");


                    // The fields go by position. Date[0] is the month,
                    // Date[1] the day and Date[2] the year.
                    // The comparison and the gregorianToPersian call below depend on that order.
                    String[] Date = FullZ[0].split("/");
                    String[] Time = FullZ[1].split(":");
                    Integer year = Integer.parseInt(Date[2]);
                    Integer month = Integer.parseInt(Date[0]);
                    Integer day = Integer.parseInt(Date[1]);


                    // RCal is taken once before the loop, so every row is compared with the same
                    // current date.
                    int Cyear = RCal.get(Calendar.YEAR);
                    int Cmonth = RCal.get(Calendar.MONTH) + 1;
                    int Cday = RCal.get(Calendar.DAY_OF_MONTH);


                    // A row dated today shows hour:minute plus the third field, so "3/14/2024
                    // 10:05 AM" shows 10:05 AM. Other days show the Persian month/day from
                    // gregorianToPersian with no year and no suffix.
                    if ((Cyear == year) && (((Cmonth) == month)) && (Cday == day)) {

                        DT = "امروز ساعت : " + Time[0] + ":" + Time[1] + " " + FullZ[2];
                        P.DateTime = DT;
                    } else {
                        d = new DateTime();
                        d.gregorianToPersian(year, month, day);
                        DT = "تاریخ : " + d.getMonth() + "/" + d.getDay() + ": ساعت " + Time[0] + ":" + Time[1];
                        P.DateTime = DT;
                    }
                } catch (Exception ignored) {
                }

                LiCall.add(P);


            } catch (Exception ignored) {
            }

            cur.moveToNext();
        }
        cur.close();


        // With no rows and no adapter yet, only the loader is hidden, so no listeners are attached
        // until a later call finds rows.
        if (LiCall.size() == 0 && this.Ar == null) {

            if (this.Load != null)
                this.Load.setVisibility(View.GONE);


            return;
        }
        // An existing adapter gets the same list object again and is repainted.
        if (this.Ar != null) {


                    Ar.setList(this.LiCall);
                    this.Ar.notifyDataSetChanged();


        } else {

            this.Ar = new ShowListCall(Sync.C, R.layout.rowmain, this.LiCall);
            new ColorDrawable(Color.parseColor("#cce6ff"));
            this.Lv.setDividerHeight(3);

            this.Lv.setAdapter(this.Ar);
            // Each tap saves the LASTV time. In forward mode it sends ConnectFriend for the row's
            // user; otherwise it opens the action dialog.
            this.Lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                    DataBase.UpdateTSetting("LASTV", DateTimeCAL.getNowDateTime());
                    if (Sync.Forward)
                        Sync.Send("ConnectFriend~" + LiCall.get(position).IDUser);

                    else {
                        try {

                            MessageClick(position);


                        } catch (Exception e) {

                        }
                    }

                }
            });

            this.Lv.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView arg0, int arg1) {

                }

                // lastInScreen is one past the last visible row: with first 40 and 10 visible it
                // is 50, 50 % 10 is 0 and 50 is not yet in Updated, so it is recorded and a
                // request for rows after the last loaded ID is sent. Returning to 50 later sends
                // nothing.
                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, final int visibleItemCount, int totalItemCount) {


                    try {

                        if (!where.equals(""))
                            return;

                        if (totalItemCount == 0 || visibleItemCount == 0)
                            return;

                        int lastInScreen = firstVisibleItem + visibleItemCount;
                        if (lastInScreen < 5)
                            return;


                        // Request the next page once per multiple of ten visible rows.
                        try {
                            if (lastInScreen % 10 == 0) {
                                for (int kk = 0; kk < Updated.size(); kk++) {
                                    if (Updated.get(kk) == lastInScreen) {


                                        return;
                                    }


                                }
                                Updated.add(lastInScreen);
                                // Rows are ordered by ID descending, so the last entry is the
                                // oldest loaded call and its ID marks where the next page starts;
                                // an empty list throws here and the exception is swallowed.
                                Sync.Send("ListCall~" + LiCall.get(LiCall.size() - 1).ID);
                            }
                        } catch (Exception ignored) {
                        }
                    } catch (Exception e) {
                    }
                }


            });

        }
        // Reached after the adapter is created or refreshed, never on the early return above.
        if (this.Load != null)
            this.Load.setVisibility(View.GONE);


    }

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
     * Builds the action menu for LiCall[Position]. The items are added in the order 1, 2, 3, 5, 4,
     * so the click switch works on the item ID, not its position. Both confirm dialogs are
     * prepared before the menu is shown.
     */
    public void MessageClick(final int Position) {


        View dialogView = getLayoutInflater().inflate(R.layout.selectmessage, null);
        final List<ListAD.SelectItem> Li = new ArrayList<ListAD.SelectItem>();
        ListAD.SelectItem selectItem = new ListAD.SelectItem();
        ListAD.SelectItem S = new ListAD.SelectItem();
        S.ID = 1;
        S.Image = "call";
        S.Name = "تماس";
        Li.add(S);
        S = new ListAD.SelectItem();
        S.ID = 2;
        S.Image = "invatemain";
        S.Name = "ارسال پیام";
        Li.add(S);
        S = new ListAD.SelectItem();
        S.ID = 3;
        S.Image = "laugh";
        S.Name = "مشاهده پروفایل";
        Li.add(S);


        S = new ListAD.SelectItem();
        S.ID = 5;
        S.Image = "rem2";
        S.Name = "حذف";
        Li.add(S);

        S = new ListAD.SelectItem();
        S.ID = 4;
        S.Image = "block";
        S.Name = "unFollow";
        Li.add(S);

        final ListView selectMessage = dialogView.findViewById(R.id.selectMessage);

        if (Sync.Night)
            selectMessage.setBackgroundColor(Color.parseColor("#404040"));
         final ShowListCall showList;
        // A second adapter over the same LiCall, used only to render the row at Position as the
        // menu header.
        showList = new ShowListCall(getActivity(), R.layout.rowyoutext2, LiCall);


        // The header row is added only on API 17 and above; below that, the menu holds just the
        // actions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            View Row = showList.getView(Position, null, null);
            LinearLayout L = Row.findViewById(R.id.LinerMain);


            selectMessage.addHeaderView(Row);
            selectMessage.setAdapter(new ShowItemSelectAlert(getActivity(), R.layout.rowyoutext2, Li));


        } else {

            selectMessage.setAdapter(new ShowItemSelectAlert(getActivity(), R.layout.rowyoutext2, Li));

        }

        final AlertDialog.Builder alert = new AlertDialog.Builder(getActivity())

                .setView(dialogView);

        final AlertDialog fDialog;
        final AlertDialog.Builder ADelete = new AlertDialog.Builder(getActivity())
                .setTitle("سوال")
                .setMessage("آیا میخواهید unFollow کنید ؟");
        // Confirming unfollow sends RemoveFriend with the row's user ID.
        ADelete.setPositiveButton("حذف", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {


                Sync.Send("RemoveFriend~" + LiCall.get(Position).IDUser + "~" + LiCall.get(Position).IDUser);


            }
        });
        ADelete.setNegativeButton("انصراف", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        ADelete.setIcon(R.drawable.informaion);


        final AlertDialog.Builder ADeleteCALU = new AlertDialog.Builder(getActivity())
                .setView(dialogView);
        final AlertDialog.Builder ADeleteCALL = new AlertDialog.Builder(getActivity())
                .setTitle("سوال")
                .setMessage("آیا میخواهید تاریخچه تماس را پاک کنید ؟");
        // Confirming sends ClearCall with the call's row ID; this method does not change the local
        // list, which ClearCall(String) updates.
        ADeleteCALL.setPositiveButton("حذف", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                try {


                    Sync.Send("ClearCall~" + LiCall.get(Position).ID);
                } catch (Exception e) {

                }

            }
        });
        ADeleteCALL.setNegativeButton("انصراف", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        ADeleteCALL.setIcon(R.drawable.informaion);

        // Created before the listener is attached, so the listener can close the menu.
        fDialog = alert.create();


        selectMessage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Position 0 is the header row showing the call itself.
                if (position == 0)
                    return;
                // The menu is closed first, so any confirm dialog or activity that follows
                // replaces it.
                fDialog.hide();
                fDialog.dismiss();

                switch (Li.get(position - 1).ID) {
                    case 5:
                        // The typeface is set after show() because the dialog views exist only
                        // then; each lookup is null-checked since an id such as button3 or
                        // alertTitle may be absent.
                        AlertDialog child5 = ADeleteCALL.show();
                        TextView messageText5 = child5.findViewById(android.R.id.message);
                        TextView T5 = child5.findViewById(R.id.alertTitle);
                        Button btn5 = child5.findViewById(android.R.id.button1);
                        Button btn15 = child5.findViewById(android.R.id.button2);
                        Button btn25 = child5.findViewById(android.R.id.button3);
                        if (messageText5 != null)
                            messageText5.setTypeface(typeface);
                        if (T5 != null)

                            T5.setTypeface(typeface);
                        if (btn5 != null)
                            btn5.setTypeface(typeface);
                        if (btn15 != null)

                            btn15.setTypeface(typeface);
                        if (btn25 != null)

                            btn25.setTypeface(typeface);


                        break;
                    case 4:
                        ADelete.setMessage("آیا میخواهید unFollow کنید ؟");

                        AlertDialog child1 = ADelete.show();
                        TextView messageText1 = child1.findViewById(android.R.id.message);
                        TextView T1 = child1.findViewById(R.id.alertTitle);
                        Button btn1 = child1.findViewById(android.R.id.button1);
                        Button btn11 = child1.findViewById(android.R.id.button2);
                        Button btn21 = child1.findViewById(android.R.id.button3);
                        if (messageText1 != null)
                            messageText1.setTypeface(typeface);
                        if (T1 != null)

                            T1.setTypeface(typeface);
                        if (btn1 != null)
                            btn1.setTypeface(typeface);
                        if (btn11 != null)

                            btn11.setTypeface(typeface);
                        if (btn21 != null)

                            btn21.setTypeface(typeface);

                        break;
                    case 3:
                        opener.OpenProfile(LiCall.get(Position).IDUser);
                        break;
                    case 2:
                        Sync.Send("ConnectFriend~" + LiCall.get(Position).IDUser);

                        break;


                    // Calling passes these checks in order: online, connected, overlay permission
                    // on API 23+, RECORD_AUDIO, line not busy, and callee not an account on this
                    // device. The first check that fails shows its message and stops.
                    case 1:
                        if (!Sync.Online) {
                            AlertDialog a1 = new AlertDialog.Builder(getActivity())
                                    .setTitle("آفلاین")
                                    .setCancelable(true)
                                    .setMessage(" اکانت شما آفلاین است در هنگام آفلاین بودن امکان ایجاد تماس وجود ندارد")
                                    .setPositiveButton("بازگشت",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {

                                                }
                                            })
                                    .setNegativeButton("آنلاین شم !",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    Process.BackOnline(Sync.RUNIDUSER, Sync.RUNMD5);

                                                }
                                            })
                                    .setIcon(R.drawable.informaion)


                                    .show();
                            TextView messageText = a1.findViewById(android.R.id.message);
                            TextView T = a1.findViewById(R.id.alertTitle);
                            Button btn = a1.findViewById(android.R.id.button1);
                            Button btnNegative = a1.findViewById(android.R.id.button2);
                            Button btn2 = a1.findViewById(android.R.id.button3);
                            if (messageText != null)
                                messageText.setTypeface(typeface);
                            if (T != null)

                                T.setTypeface(typeface);
                            if (btn != null)
                                btn.setTypeface(typeface);
                            if (btnNegative != null)

                                btnNegative.setTypeface(typeface);
                            if (btn2 != null)

                                btn2.setTypeface(typeface);

                            if (Sync.Night) {
                                a1.getWindow().setBackgroundDrawableResource(R.color.blackmin);
                                if (messageText != null)
                                    messageText.setTextColor(Color.WHITE);
                            }

                            return;

                        } else if (!Sync.Connect) {
                            // The snackbar is anchored to Message.MAC's window, takes its color
                            // from the first ~ field of Sync.Theme and is laid out right-to-left.
                            Snackbar snackbar = Snackbar.make(Message.MAC.getWindow().getDecorView().getRootView(), "اتصال برقرار نیست", Snackbar.LENGTH_LONG)
                                    .setAction("Action", null);


                            snackbar.getView().setBackgroundColor(Color.parseColor(Sync.Theme.split("~")[0]));
                            View sbView = snackbar.getView();
                            TextView textView = sbView.findViewById(R.id.snackbar_text);
                            if (textView != null)
                                textView.setTypeface(typeface);
                            ViewCompat.setLayoutDirection(snackbar.getView(), ViewCompat.LAYOUT_DIRECTION_RTL);
                            snackbar.show();
                            return;
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (Settings.canDrawOverlays(getActivity()) != true) {

                                ToastC.ToastShow(getActivity(), "برای نمایش صفحه تماس باید دسترسی مدیریت نمایش به صورت ادمین را فعال کنید");
                                Intent intent1 = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                        Uri.parse("package:" + getActivity().getPackageName()));
                                // Returns after opening settings, so the user has to start the
                                // call again once access is granted.
                                startActivityForResult(intent1, 700);
                                return;
                            }
                        }

                        if (!checkRecord()) {



                            REQPermtion.ShowMessage(getActivity(), 5, 22);

                            return;
                        }
                        if (CALL2.BUSY) {

                            ToastC.ToastShow(getActivity(), "خط شما اشغال است");
                            return;
                        }
                        // The user ID is quoted with single quotes doubled; a match in TUser means
                        // the callee is signed in on this device.
                        Cursor S = DataBase.RunQueryWithResultMain("select * from TUser where ID='" + LiCall.get(Position).IDUser.replace("'", "''") + "'");

                        if (S.getCount() != 0) {
                            ToastC.ToastShow(getActivity(), "این اکانت بر روی همین دستگاه فعال است !");

                            S.close();
                            return;

                        }
                        S.close();
                        // IDCALL is reset before Ring is sent and CALL2 is started as the host
                        // with the callee's ID, name and image.
                        CALL2.IDCALL = "0";
                        Sync.Send("Ring~" + LiCall.get(Position).IDUser);
                        Intent Ring = new Intent(getActivity(), CALL2.class);
                        Ring.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        Ring.putExtra("HOST", true);
                        Ring.putExtra("USER", LiCall.get(Position).IDUser);
                        Ring.putExtra("Name", LiCall.get(Position).Name);
                        Ring.putExtra("Image", LiCall.get(Position).Image);
                        Ring.putExtra("UserID", "کد کاربری : " + LiCall.get(Position).IDUser);
                        startActivity(Ring);

                        break;


                }
            }
        });
        fDialog.show();


    }


    /**
     * Removes only the first entry whose ID equals P, so a duplicate stays. When nothing matches,
     * the list is unchanged but is still repainted.
     */
    public void ClearCall(String P) {

        for (int i = 0; i < LiCall.size(); i++) {
            if (LiCall.get(i).ID.equals(P)) {
                LiCall.remove(i);
                break;
            }
        }
        if (Ar != null) {
                    Ar.setList(this.LiCall);
                    Ar.notifyDataSetChanged();
        }
    }



    /**
     * Checks RECORD_AUDIO for this process or its caller; only a granted result returns true.
     */
    private boolean checkRecord() {
        int res = getActivity().checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO);
        return res == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Cancels the pending repaint, clears the Glide load, detaches the listeners and adapter, and
     * empties LiCall and the static Updated list. View fields are nulled so later callbacks take
     * their null branches, and AC is cleared only while it still points here.
     */
    @Override
    public void onDestroyView() {
        try {
            refreshTypeHandler.removeCallbacksAndMessages(null);
        } catch (Exception ignored) {
        }

        try {
            if (backgroundTarget != null) {
                Glide.with(this).clear(backgroundTarget);
                backgroundTarget = null;
            }
        } catch (Exception ignored) {
        }

        try {
            if (Lv != null) {
                Lv.setOnItemClickListener(null);
                Lv.setOnItemLongClickListener(null);
                Lv.setOnScrollListener(null);
                Lv.setAdapter(null);
                Lv.setDrawingCacheEnabled(false);
            }
        } catch (Exception ignored) {
        }

        LiCall.clear();
        Updated.clear();

        Ar = null;
        Lv = null;
        Load = null;
        CL = null;
        Active = false;
        if (AC == this) AC = null;
        super.onDestroyView();
    }

    /**
     * Repeats the reset for a fragment destroyed without onDestroyView running, such as one whose
     * view was never created.
     */
    @Override
    public void onDestroy() {
        Active = false;
        if (AC == this) AC = null;
        super.onDestroy();
    }
}
