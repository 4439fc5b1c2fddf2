/*
 * Fragment that fetches the home feed and renders it as rows in a RecyclerView. Update builds a
 * device descriptor string in data and sends it with the request name in Fun to
 * Data.DownloadString, and it arms a 6-second retry check. LoadData takes a response string,
 * parses it with Redirect.GenrateRow into rall and, on the UI thread, turns each row into a view
 * through AdapterALL. Marker rows open and close card containers or schedule a timed reload, and
 * the resulting views go to AdapterR. The static AC holds the current instance from onCreateView
 * or onResume until that instance is destroyed.
 */
package in.prirero.messenger.ui.main;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.snackbar.Snackbar;
import com.vanniktech.emoji.EmojiManager;
import com.vanniktech.emoji.google.GoogleEmojiProvider;

import in.prirero.messenger.CreateTheme;
import in.prirero.messenger.Data;
import in.prirero.messenger.DataBase;
import in.prirero.messenger.ListAD;
import in.prirero.messenger.MainFirst;
import in.prirero.messenger.MyApp;
import in.prirero.messenger.R;
import in.prirero.messenger.ShowListMain;
import in.prirero.messenger.Sync;
import in.prirero.messenger.ui.ManagmentFRAG;
import in.prirero.messenger.ui.result.AdapterALL;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Home extends Fragment {
    /**
     * Update clears this flag. A LoadData pass with MainFirst false sets it once it gets past the
     * row-count check. The CheckLoad timer keeps retrying while it stays false.
     */
    public static boolean ShowSuccess = false;
    /**
     * Set by showServerError; this class only writes it.
     */
    public static boolean ReloadAgain = false;
    /**
     * Cleared on destroy only while it still points at this instance, so a newer Home is not
     * unset.
     */
    public static Home AC=null;
    public RelativeLayout RL;
    public ListView Lv = null;
    public final List<ListAD.ListMain> LiMain = new ArrayList<>();
    public ShowListMain Ar = null;
    public boolean Active=false;
    /**
     * Lets the fade-in run only on the first successful build of this instance.
     */
    public boolean ANIMATION=true;
    /**
     * Request name for Data.DownloadString. Any name containing "List" gets "`999999999" appended
     * to the payload.
     */
    public String Fun="MainLoad";
    /**
     * Device descriptor sent with each request, rebuilt by Update before every download.
     */
    public String data="";
    private RecyclerView recyclerView;
    private AdapterR adapter;
    private AdapterALL allAdapter;
    /**
     * Parsed rows of the latest response. Indexes match allAdapter positions, because allAdapter
     * is built over this same list.
     */
    private final List<ListAD.MenuResult> rall=new ArrayList<>();
    /**
     * Top-level views handed to AdapterR: one per row outside a card, plus one per closed card.
     */
    private final List<View> rowViews=new ArrayList<>();
    private ProgressBar Load;
    private ProgressBar LoadLine;

    private ImageView backPagerImage1;
    private ImageView backPagerImage2;
    /**
     * The single pending timed reload from a type-599 row; it is replaced whenever a new one is
     * scheduled.
     */
    private Runnable reloadRunnable;
    /**
     * Main-thread handler shared by the retry check and the timed reload, so
     * removeCallbacksAndMessages(null) cancels both.
     */
    private final Handler reloadHandler = new Handler(Looper.getMainLooper());
    private boolean StopActivity = false;
    boolean Loading = false;

    /**
     * Reads ANDROID_ID through Sync.C's content resolver. The string concatenation turns a null
     * result into "null", and any exception yields "01".
     */
    public static String IDDevice(){
        String k;
        try {
            k= ""+ Settings.Secure.getString(Sync.C.getContentResolver(),Settings.Secure.ANDROID_ID);
        } catch (Exception ignored) {
            k= "01";
        }
        return k;
    }

    /**
     * Returns column 1 of the TSettingApp row with ID 'ThemeLast'. It returns "0" when the cursor
     * is null or empty and "01" on any exception. The cursor is closed in finally on every path.
     */
    String LastTheme() {
        String k="0";
        Cursor AllRows1 = null;
        try {
            AllRows1 = DataBase.RunQueryWithResultMain("Select * from TSettingApp where ID='ThemeLast'" );
            if(AllRows1 ==null || AllRows1.getCount()==0){
                k= "0";
            }else{
                AllRows1.moveToFirst();
                k=AllRows1.getString(1);
            }

        } catch (Exception e) {
            k="01";
        } finally {
            try{
                if (AllRows1!=null)
                    AllRows1.close();
            }catch (Exception e){
            }
        }
        return k;
    }
    /**
     * Avoids repeating the maker: manufacturer "Google" with model "Google Pixel" gives "Google
     * Pixel", while "samsung" with "SM-G991B" gives "Samsung SM-G991B". The prefix check ignores
     * case.
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model != null && manufacturer != null && model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Upper-cases only the first character and leaves the rest unchanged. Null or empty input
     * gives "".
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }
    @Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container,
                                          Bundle savedInstanceState) {
        android.view.View root = inflater.inflate(R.layout.fragment_main, container, false);
        // Resets the lists and old list references so a recreated view starts with no rows from an
        // earlier one.
        Ar = null;
        Lv = null;
        LiMain.clear();
        rowViews.clear();
        rall.clear();

        backPagerImage1 = root.findViewById(R.id.gifBackPager1);
        backPagerImage2 = root.findViewById(R.id.gifBackPager2);
        // With Sync.limit set, the bare layout is returned. Progress bars and the RecyclerView
        // stay unbound, AC is not set and NightCheck is skipped, so later LoadData calls stop at
        // the null recyclerView check.
        if(Sync.limit)
            return root;

        try {
            // Other fragments are deactivated before this one marks itself active and takes AC.
            ManagmentFRAG.DeActiveAll();

            AC=this;
            Active=true;
            Redirect.ActivityRun=getActivity();

            try {
                // A failure in emoji setup is swallowed here so the rest of the view binding still
                // runs.
                EmojiManager.install(new GoogleEmojiProvider());
            } catch (Exception ignored) {

            }
            Load= root.findViewById(R.id.progressMain);
            LoadLine=root.findViewById(R.id.prgressline);
            recyclerView = root.findViewById(R.id.rvAnimals);
            RL= root.findViewById(R.id.bacmmain);
            RelativeLayout RL1= root.findViewById(R.id.bacmmain1);
            if (Load != null) {
                Load.setVisibility(android.view.View.VISIBLE);
            }
            if(LoadLine!=null){
                LoadLine.setVisibility(android.view.View.GONE);
            }



            if (RL1 != null)
                RL1.setBackgroundColor(Color.parseColor(Sync.Theme.split("~")[0]));
            // Descriptor layout is name^release-sdk^tv^id^theme, e.g. "Samsung
            // SM-G991B^13-33^0^<id>^0", where tv is "1" only when Sync.ISTV() is true.
            data=getDeviceName()+"^"+android.os.Build.VERSION.RELEASE+"-"+android.os.Build.VERSION.SDK_INT+"^"+(Sync.ISTV()?"1":"0")+"^"+IDDevice()+"^"+
                    LastTheme();

        } catch (Exception ignored) {

        }
        // Runs even if the setup above threw, because that block swallows its exceptions.
        NightCheck();
        return root;
    }

    /**
     * In night mode the main background is forced to black, whatever color the layout set.
     */
    public void NightCheck() {
        if(Sync.Night){
            if(RL!=null){
                RL.setBackgroundColor(Color.rgb(0,0,0));
            }
        }
    }

    /**
     * findViewWithTag searches each row's whole subtree, so a tagged view nested inside a card is
     * hidden too. The list is then resubmitted so the RecyclerView rebinds.
     */
    public void RemoveCount(String id){
        for (int i = 0; i < rowViews.size(); i++) {
            TextView tvName = rowViews.get(i).findViewWithTag(id);
            if (tvName!=null) {
                tvName.setVisibility(android.view.View.GONE);
            }
        }
        if(adapter!=null){
            adapter.setItems(rowViews);
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Shows the thin progress line and rebuilds data. It resets ShowSuccess and arms the retry
     * check before the request is sent. The load flag goes to DownloadString unchanged, and
     * MyApp.mBackPressedcc is stamped with the current time.
     */
    public void Update(Boolean load){
        if(LoadLine!=null){
            LoadLine.setVisibility(android.view.View.VISIBLE);
        }
        data=getDeviceName()+"^"+android.os.Build.VERSION.RELEASE+"-"+android.os.Build.VERSION.SDK_INT+"^"+(Sync.ISTV()?"1":"0")+"^"+IDDevice()+"^"+
                LastTheme();
        ShowSuccess=false;
        CheckLoad();
        MyApp.mBackPressedcc = System.currentTimeMillis();
        try {
            // For example, Fun "MainLoad" sends data as is, while a name containing "List" gets
            // the suffix.
            if ((Fun).indexOf("List", 0) == -1) {
                Data.DownloadString(Fun,  load,data);
            } else {
                Data.DownloadString(Fun,  load,data+"`999999999");
            }
        } catch (Exception ignored) {

        }
    }
    /**
     * After 6000 ms, if no load has succeeded and Data.ISConect is true, it calls Update(true),
     * which arms another check, and it also requests "Menuapp" with the device ID. Retries
     * therefore repeat every 6 s until a load succeeds, the connection flag is false, or the
     * handler is cleared. When Sync.limit is set, nothing is scheduled.
     */
    void CheckLoad(){
        if (!Sync.limit) {
            reloadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!ShowSuccess) {

                            if (Data.ISConect) {
                                Update(true);
                                Data.DownloadString("Menuapp", false, IDDevice());
                            }
                        }
                    } catch (Exception ignored) {
                    }

                }
            }, 6000);
        }
    }


    @Override
    public void onResume()
    {
        // Each resume reclaims the active state and AC, after ManagmentFRAG deactivates the other
        // fragments.
        Redirect.ActivityRun=getActivity();
        ManagmentFRAG.DeActiveAll();
        AC=this;
        Active=true;
        super.onResume();
    }

    /**
     * Cancels the pending retry and the timed reload so neither fires after the views are dropped.
     * It stops and releases the shared Sync.playerMEDIA. Nulling adapter makes the next LoadData
     * create a fresh AdapterR, and a null recyclerView makes LoadData return early.
     */
    @Override
    public void onDestroyView()
    {
        StopActivity=true;
        try {
            reloadHandler.removeCallbacksAndMessages(null);
        } catch (Exception ignored) {
        }

        try {
            if (Sync.playerMEDIA != null) {
                Sync.playerMEDIA.stop();
                Sync.playerMEDIA.release();
                Sync.playerMEDIA = null;
            }
        } catch (Exception ignored) {
        }
        if (AC == this) {
            AC = null;
        }

        rowViews.clear();
        recyclerView = null;
        RL = null;
        backPagerImage1 = null;
        backPagerImage2 = null;
        Load = null;
        LoadLine = null;
        adapter = null;
        allAdapter = null;
        super.onDestroyView();
    }

    /**
     * Repeats the same cancellation and release steps. The null checks make the second pass a
     * no-op for the player and for AC.
     */
    @Override
    public void onDestroy()
    {
        StopActivity=true;
        try {
            reloadHandler.removeCallbacksAndMessages(null);
        } catch (Exception ignored) {
        }
        try {
            if (Sync.playerMEDIA != null) {
                Sync.playerMEDIA.stop();
                Sync.playerMEDIA.release();
                Sync.playerMEDIA = null;
            }
        } catch (Exception ignored) {
        }

        if (AC == this) {
            AC = null;
        }
        rowViews.clear();
        super.onDestroy();
    }

    /**
     * Checks run in order: fragment attached, the "-100" error code, too-short data, then a bound
     * RecyclerView. The parse and view build are posted to the UI thread.
     */
    public void LoadData(String data,boolean MainFirst) {

        if (!isAdded()) return;

        // حالت خطای زیرساخت
        if ("-100".equals(data)) {
            // Handled before the length check, which would otherwise drop the 4-character code
            // silently.
            showServerError();
            return;
        }

        // Null or fewer than 10 characters hides both loaders and keeps the rows already shown.
        if (data == null || data.length() < 10) {
            if (LoadLine != null) {
                LoadLine.setVisibility(android.view.View.GONE);
            }
            if (Load != null) {
                Load.setVisibility(android.view.View.GONE);
            }
            return;
        }

        if (!MainFirst) {
            // A non-MainFirst response clears the 'Ekhraj' row, which showServerError checks
            // before finishing MainFirst.AC.
            DataBase.RunQueryMain("delete from TSettingApp where ID='Ekhraj'");
        }

        if (recyclerView == null) {
            if (LoadLine != null) LoadLine.setVisibility(android.view.View.GONE);
            if (Load != null) Load.setVisibility(android.view.View.GONE);
            return;
        }

        recyclerView.post(() -> {
            try {
                AdapterALL.KEYS = new Random().nextInt();
                rall.clear();
                // Parses into a new empty list with flag true, then copies the result into rall.
                rall.addAll(Redirect.GenrateRow(data, new ArrayList<>(), true));

                // Fewer than 3 rows counts as nothing to show. Loaders are hidden, old rows stay
                // and ShowSuccess is not set, so the retry check fires again.
                if (rall.size() < 3) {
                    if (Load != null) Load.setVisibility(android.view.View.GONE);
                    if (LoadLine != null) LoadLine.setVisibility(android.view.View.GONE);
                    return;
                }

                rowViews.clear();
                // Must be created before buildViews, which asks it for the view at each rall
                // index.
                allAdapter = new AdapterALL(requireContext(), R.layout.t1, rall, MainFirst, backPagerImage1, backPagerImage2, false);
                buildViews(MainFirst);
                // The layout manager and AdapterR are created only once. Later loads just swap the
                // items.
                if (adapter == null) {
                    recyclerView.setLayoutManager(new LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false));
                    adapter = new AdapterR(requireContext(), rowViews);
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.setItems(rowViews);
                    adapter.notifyDataSetChanged();
                }
                animateMain();

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs even when the build above threw, so the loaders never stay visible. Only a
            // non-MainFirst pass marks success.
            if (Load != null) Load.setVisibility(android.view.View.GONE);
            if (!MainFirst) {
                if (LoadLine != null) LoadLine.setVisibility(android.view.View.GONE);
                ShowSuccess = true;
            }else {
                if (LoadLine != null) LoadLine.setVisibility(android.view.View.GONE);
            }
        });
    }

    /**
     * Walks rall in order, keeping the currently open card in containerLayout. Rows between a 500
     * and a 501 go into that card, and all other rows go straight to rowViews. For example, types
     * [500, 7, 8, 501, 9] give two top-level views: the card holding two children, then the view
     * for 9.
     */
    private void buildViews(boolean mainFirst) {
        LinearLayout containerLayout = null;
        boolean scroll = true;

        for (int i = 0; i < rall.size(); i++) {
            ListAD.MenuResult item = rall.get(i);

            switch (item.Type) {

                case 500:// Card Create
                    containerLayout = createContainer(item);
                    // obj1 "0" means a horizontal card that finalizeContainer wraps in a scroll
                    // view.
                    scroll = item.obj1.equals("0"); // مستطیلی افقی؟
                    break;


                case 501: // Card Close
                    finalizeContainer(containerLayout, scroll);
                    containerLayout = null; // آماده برای بخش بعدی
                    break;


                case 599://Reload
                    scheduleReload(item.obj1);
                    break;

                // Types 599 and 600 produce no view.
                case 600://Cash

                    if (!mainFirst) {
                        data = item.obj1;
                    }
                    break;

                default:
                    // Passes a null convertView so each row gets a new view. A null view is
                    // skipped.
                    android.view.View childView = allAdapter.getView(i, null, null);
                    if (childView != null) {
                        if (containerLayout == null) {
                            rowViews.add(childView);
                        } else {
                            containerLayout.addView(childView);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Converts seconds to milliseconds, e.g. "30" gives 30000. A non-numeric value schedules
     * nothing and leaves any earlier reload pending. While MyApp.ActiveApp is false, the runnable
     * re-posts itself with the same delay instead of reloading. Update(false) may bring back
     * another 599 row that replaces it.
     */
    private void scheduleReload(String timeSec) {
        if (!isAdded()) return;
        int delay;
        try {
            delay = Integer.parseInt(timeSec) * 1000;
        } catch (Exception e) {
            return;
        }

        if (reloadRunnable != null) {
            reloadHandler.removeCallbacks(reloadRunnable);
        }

        reloadRunnable = new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) return;
                if (MyApp.ActiveApp) {
                    Update(false);
                } else {
                    reloadHandler.postDelayed(this, delay);
                }
            }
        };

        reloadHandler.postDelayed(reloadRunnable, delay);
    }

    /**
     * Glide loads the image as a bitmap with full disk caching. Data.blur runs on a new thread,
     * and the result is set as the card background on the UI thread. isAdded is checked again
     * after the blur, because the fragment can detach while it runs.
     */
    private void loadBlurBackground(LinearLayout containerLayout, String url, float blurRadius, int roundCorner) {
        if (!isAdded()) return;
        Glide.with(requireContext())
                .asBitmap()
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {
                        new Thread(() -> {
                            try {
                                Bitmap blurred = Data.blur(requireContext(), resource, blurRadius);
                                if (!isAdded()) return;
                                requireActivity().runOnUiThread(() -> {
                                    try {
                                        containerLayout.setBackground(new BitmapDrawable(getResources(), blurred));
                                    } catch (Exception ignored) {

                                    }
                                });
                            } catch (Exception ignored) {
                            }
                        }).start();
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }
                });
    }
    /**
     * The first call fades RL from 0 to 1 over 600 ms. Later calls only make sure RL is fully
     * opaque.
     */
    private void animateMain(){
        if (RL == null) return;
        if (!ANIMATION) {
            RL.setAlpha(1f);
            return;
        }
        ANIMATION = false;
        RL.setAlpha(0f);
        RL.animate().alpha(1f).setDuration(600).start();
    }
    /**
     * When the 'Ekhraj' row exists, it finishes MainFirst.AC. It then sets ReloadAgain and shows a
     * long Snackbar with the theme's first color, the BHoma font and right-to-left layout.
     * Snackbar failures are caught, so the loaders are still hidden afterwards.
     */
    private void showServerError() {
        if (!isAdded() || getActivity() == null) return;

        Cursor check = null;
        try {
            check = DataBase.RunQueryWithResultMain("select * from TSettingApp where ID='Ekhraj'");
            if (check != null && check.getCount() != 0) {
                MainFirst.AC.finish();
            }
        } catch (Exception ignored) {

        } finally {
            if (check != null) {
                try {
                    check.close();
                } catch (Exception ignored) {
                }
            }
        }

        ReloadAgain = true;

        try {
            Snackbar snackbar = Snackbar.make(
                    requireActivity().getWindow().getDecorView().getRootView(),
                    "اتصال به سرور برقرار نشد",
                    Snackbar.LENGTH_LONG
            );

            android.view.View snackbarView = snackbar.getView();
            snackbarView.setBackgroundColor(Color.parseColor(Sync.Theme.split("~")[0]));

            TextView tv = snackbarView.findViewById(R.id.snackbar_text);
            if (tv != null) {
                Typeface font = Typeface.createFromAsset(requireContext().getAssets(), "Fonts/BHoma.ttf");
                tv.setTypeface(font);
            }

            ViewCompat.setLayoutDirection(snackbarView, ViewCompat.LAYOUT_DIRECTION_RTL);
            snackbar.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (Load != null) {
            Load.setVisibility(android.view.View.GONE);
        }
        if (LoadLine != null) {
            LoadLine.setVisibility(android.view.View.GONE);
        }
    }

    /**
     * Fields are read as: obj1 orientation, obj5/obj6 left/right margins in dp, obj9 tag
     * (containing "H" hides the card), obj8 themed background ("n" appended at night), obj2 solid
     * color with a 5-pixel stroke of the same color and corner radius obj7, and obj3 an image URL
     * blurred by obj4. Later backgrounds replace earlier ones, and the blurred image arrives last.
     * A non-numeric obj5, obj6 or obj7 throws, which aborts the whole build in LoadData. A null
     * return makes the card's rows go straight to rowViews.
     */
    private LinearLayout createContainer(ListAD.MenuResult item) {
        if (!isAdded()) return null;
        LinearLayout containerLayout = new LinearLayout(requireContext());

        if (!item.obj1.equals("0")) {
            containerLayout.setOrientation(LinearLayout.VERTICAL);
        } else {
            containerLayout.setOrientation(LinearLayout.HORIZONTAL);
            containerLayout.setGravity(Gravity.CENTER);
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT
        );
        params.setMargins(AdapterALL.dpToPx(Integer.parseInt(item.obj5)), 0,
                AdapterALL.dpToPx(Integer.parseInt(item.obj6)), 0);
        containerLayout.setLayoutParams(params);

        if (!item.obj9.equals("0")) {
            if (item.obj9.contains("H")) containerLayout.setVisibility(android.view.View.GONE);
            containerLayout.setTag(item.obj9);
        }

        if (!item.obj8.equals("0")) {
            if (Sync.Night) {
                containerLayout.setBackground(CreateTheme.customView(item.obj8 + "n"));
            } else {
                containerLayout.setBackground(CreateTheme.customView(item.obj8));
            }
        }

        if (!item.obj2.equals("0")) {
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(Color.parseColor(item.obj2));
            gradientDrawable.setStroke(5, Color.parseColor(item.obj2));
            gradientDrawable.setCornerRadius(Integer.parseInt(item.obj7));
            containerLayout.setBackground(gradientDrawable);
        }

        if (!item.obj3.equals("0")) {
            float blur = 0;
            try {
                // An unparsable blur radius falls back to 0.
                blur = Float.parseFloat(item.obj4);
            } catch (Exception ignored) {

            }
            loadBlurBackground(containerLayout, item.obj3, blur, Integer.parseInt(item.obj7));
        }

        return containerLayout;
    }

    /**
     * A horizontal card is put in a HorizontalScrollView without a scrollbar, inside a centered
     * full-width row, so it can scroll sideways. A vertical card is added as is, and a null card
     * is ignored.
     */
    private void finalizeContainer(LinearLayout containerLayout, boolean scroll) {
        if (containerLayout == null || !isAdded()) return;
        if (scroll) {
            LinearLayout obj2 = new LinearLayout(requireContext());
            obj2.setGravity(Gravity.CENTER);
            obj2.setLayoutParams(new LinearLayout.LayoutParams(
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
            HorizontalScrollView scrollTener = new HorizontalScrollView(requireContext());
            scrollTener.setHorizontalScrollBarEnabled(false);
            scrollTener.addView(containerLayout);
            obj2.addView(scrollTener);
            rowViews.add(obj2);
        } else {
            rowViews.add(containerLayout);
        }
    }

}
