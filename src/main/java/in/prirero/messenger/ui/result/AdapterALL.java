package in.prirero.messenger.ui.result;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.smarteist.autoimageslider.SliderView;
import com.vanniktech.emoji.EmojiManager;
import com.vanniktech.emoji.google.GoogleEmojiProvider;
import in.prirero.messenger.ListAD;
import in.prirero.messenger.ListVakmanMusic;
import in.prirero.messenger.MainFirst;
import in.prirero.messenger.ui.main.AdapterScroll;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Adapter over the menu list it is given; it keeps that same list object, so Clear and Remove
 * change the caller's list.
 */
public class AdapterALL extends ArrayAdapter<ListAD.MenuResult> {
    public static String MENU = "";
    public static LinearLayout TS70;
    public static View Perminssion;
    public static boolean FirstPER = false;
    public List<ListAD.MenuResult> countries;
    boolean IsOffline;
    ImageView LBack1Image;
    ImageView LBack2Image;
    Context c;
    Runnable runnable;
    private final LayoutInflater inflater;
    boolean ISLISTVIEW = false;
    double width = 400;
    Typeface tf = null;
    public Handler handler = null;
    private int mDoubleClickInterval = 400;
    private static long LAST_CLICK_TIME = 0;

    public AdapterALL(Context context, int textViewResourceId, List<ListAD.MenuResult> countries, boolean isoffLine, ImageView bG1, ImageView bG2, boolean Listview) {
        super(context, textViewResourceId, countries);
        new ArrayList<>();
        this.countries = countries;
        this.c = context;
        inflater = LayoutInflater.from(context);
        this.IsOffline = isoffLine;
        LBack1Image = bG1;
        LBack2Image = bG2;
        // MENU is static, so each new adapter resets it for every user.
        MENU = "";
        ISLISTVIEW = Listview;
        tf = Typeface.createFromAsset(this.c.getAssets(), "Fonts/BHoma.ttf");

        try {
            EmojiManager.install(new GoogleEmojiProvider());
        } catch (Exception ex) {
        }
        Inshilaze();

        // Screen width in dp
        try {
            // Screen width in dp, e.g. 1080 px at density 2.75 gives about 392.7; it stays 400 if
            // this throws.
            Display d = MainFirst.AC.getWindowManager().getDefaultDisplay();
            DisplayMetrics dm = new DisplayMetrics();
            d.getMetrics(dm);
            float scale = MainFirst.AC.getResources().getDisplayMetrics().density;
            width = dm.widthPixels / scale;
        } catch (Exception ex) {
        }

    }

    /**
     * Builds a fresh AdapterScroll for every Type 2 item; an exception stops the loop and leaves
     * later items without one.
     */
    void Inshilaze() {


        try {

            for (int i = 0; i < countries.size(); i++) {

                if (countries.get(i).Type == 2) {
                    countries.get(i).adapterscroll = new AdapterScroll(c, countries.get(i).Lim, countries.get(i).Color);
                }
            }

        } catch (Exception ex) {
        }


    }


    @Override
    public int getCount() {
        return countries.size();
    }

    @Override
    public ListAD.MenuResult getItem(int position) {
        return countries.get(position);
    }

    public void Clear() {

        try {
            // A Type 2 item with no AdapterScroll throws here, which skips the remaining releases.
            for (int i = 0; i < countries.size(); i++) {

                if (countries.get(i).Type == 2) {
                    countries.get(i).adapterscroll.mAnimals.clear();
                    countries.get(i).adapterscroll.mInflater = null;
                    countries.get(i).adapterscroll.mClickListener = null;
                    countries.get(i).adapterscroll.C = null;
                }
            }
        } catch (Exception ex) {
        }

        // Outside the try, so the list is always emptied.
        countries.clear();
    }

    /**
     * Does not call notifyDataSetChanged; the caller must.
     */
    public void setList(List<ListAD.MenuResult> countries) {
        try {
            this.countries = countries;
            Inshilaze();
        } catch (Exception ex) {
        }
    }

    /**
     * Throws for an index outside the list.
     */
    public void Remove(int Possition) {

        countries.remove(Possition);

    }


    /**
     * Drawn once per class load and may be negative.
     */
    public static int KEYS = new Random().nextInt();


    public static List<String> HideShow = new ArrayList<String>();

    public static Boolean EndAdd = false;


    public SliderView sliderView = null;

    List<String> K320 = new ArrayList<String>();
    List<String> K192 = new ArrayList<String>();
    List<String> K128 = new ArrayList<String>();
    List<String> K64 = new ArrayList<String>();
    public static ListVakmanMusic adapter22 = null;
    public static boolean ShowPer = true;

    /**
     * Uses system density and truncates, e.g. 10 dp at 2.75 gives 27 px.
     */
    public static int dpToPx(double dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }


}
