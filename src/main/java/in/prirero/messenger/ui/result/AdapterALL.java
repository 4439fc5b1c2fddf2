/*
 * Turns a list of ListAD.MenuResult records into row views, building each row by the record's
 * Type: HTML text with countdowns, live refresh and clickable tags, follow buttons backed by the
 * local TFriend table, app install and run panels, a permission checklist, sound playback through
 * ExoPlayer, surveys, horizontal lists, sliders and image tiles. The constructor keeps the list,
 * loads the font, builds a scroll adapter for each Type 2 record and measures the screen width in
 * dp, which the survey bars use. getView sends every position through renderViewByType, which
 * builds a fresh view on each call. Timer and refresh loops re-post themselves on a Handler and
 * stop once the activity is finishing or the view's TAGTET tag no longer carries KEYS. Much of the
 * state is static or lives in Sync, such as the current media player, the permission panel and the
 * last survey row.
 */
package in.prirero.messenger.ui.result;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.SystemClock;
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
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import in.prirero.messenger.CreateTheme;
import in.prirero.messenger.Data;
import in.prirero.messenger.DateTimeCAL;
import in.prirero.messenger.R;
import in.prirero.messenger.Sync;
import in.prirero.messenger.ui.main.Redirect;
import java.io.File;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;
import androidx.core.view.ViewCompat;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import in.prirero.messenger.DataBase;
import in.prirero.messenger.MyApp;
import in.prirero.messenger.ShimmerDrawable;
import in.prirero.messenger.opener;
import in.prirero.messenger.ui.social.MainQ;
import in.prirero.messenger.ui.story.StoryLoader;
import in.prirero.messenger.ui.story.StoryView;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.ViewGroup;
import androidx.core.app.NotificationManagerCompat;
import in.prirero.messenger.AutoStartHelper;
import in.prirero.messenger.INFOAPP;
import in.prirero.messenger.PlayerCheck;
import in.prirero.messenger.REQPermtion;
import in.prirero.messenger.ToastC;
import java.util.Arrays;

/**
 * Keeps no view cache: convertView is ignored and each call rebuilds its row from the record, so
 * per-row state lives on the records (such as adapterscroll) or in static fields.
 */
public class AdapterALL extends ArrayAdapter<ListAD.MenuResult> {
    /**
     * Static, so it is shared by every adapter and reset to empty whenever one is built.
     */
    public static String MENU = "";
    /**
     * Points only at the most recently built survey row; building a second Type 70 row replaces
     * it.
     */
    public static LinearLayout TS70;
    /**
     * The panel built by the last Type 8 row; the delayed re-check runnables in PERMISION and
     * addShortcut read it and do nothing while it is null.
     */
    public static View Perminssion;
    /**
     * Becomes true the first time PERMISION finds an item still pending; from then on, a later
     * call that finds nothing pending leaves the panel visible instead of hiding it.
     */
    public static boolean FirstPER = false;
    /**
     * getCount and getItem read this field rather than the list handed to the superclass, so
     * setList changes what the adapter reports; it is the caller's own list object, so Clear and
     * Remove change it for the caller too.
     */
    public List<ListAD.MenuResult> items;
    boolean IsOffline;
    ImageView LBack1Image;
    ImageView LBack2Image;
    /**
     * Context used for inflating, creating views, loading fonts and querying packages.
     */
    Context c;
    Runnable runnable;
    private final LayoutInflater inflater;
    boolean ISLISTVIEW = false;
    /**
     * Screen width in dp, measured in the constructor; it stays 400 if the measurement fails, and
     * surveyRow scales its bars from it.
     */
    double width = 400;
    Typeface tf = null;
    /**
     * Reassigned by each FunUpdate call and each SETTIME tick, so it only ever refers to the
     * newest handler.
     */
    public Handler handler = null;
    /**
     * Milliseconds within which a second tap on a framed image counts as a double tap.
     */
    private int mDoubleClickInterval = 400;
    /**
     * Static, so the time of the last single tap is shared by every image row in every adapter. A
     * tap that counts as the second of a pair does not update it, so a third tap still within 400
     * ms of the first also plays the heart.
     */
    private static long LAST_CLICK_TIME = 0;

    public AdapterALL(Context context, int textViewResourceId, List<ListAD.MenuResult> items, boolean isoffLine, ImageView bG1, ImageView bG2, boolean Listview) {
        // The superclass gets the same list, but counting and item lookup are overridden to use
        // items.
        super(context, textViewResourceId, items);
        new ArrayList<>();
        this.items = items;
        this.c = context;
        inflater = LayoutInflater.from(context);
        this.IsOffline = isoffLine;
        LBack1Image = bG1;
        LBack2Image = bG2;
        MENU = "";
        ISLISTVIEW = Listview;
        // Loaded outside any try: the font asset must exist, or Typeface.createFromAsset throws
        // and the adapter is not built.
        tf = Typeface.createFromAsset(this.c.getAssets(), "Fonts/BHoma.ttf");

        // A failing emoji install is swallowed so the adapter still builds.
        try {
            EmojiManager.install(new GoogleEmojiProvider());
        } catch (Exception ex) {
        }
        // Must come after items and c are set, since it reads both to build the Type 2 scroll
        // adapters.
        Inshilaze();

        // Screen width in dp
        try {
            // Width in dp is pixels over density: a 1080 px wide screen at density 2.75 gives
            // about 392.7. If MainFirst.AC is null or the lookup throws, width keeps its default.
            Display d = MainFirst.AC.getWindowManager().getDefaultDisplay();
            DisplayMetrics dm = new DisplayMetrics();
            d.getMetrics(dm);
            float scale = MainFirst.AC.getResources().getDisplayMetrics().density;
            width = dm.widthPixels / scale;
        } catch (Exception ex) {
        }

    }

    /**
     * Gives each Type 2 record a new AdapterScroll over its Lim list and Color; renderViewByType
     * shows a horizontal list only for records that have one. An exception ends the loop, leaving
     * later records without an adapter.
     */
    void Inshilaze() {


        try {

            for (int i = 0; i < items.size(); i++) {

                if (items.get(i).Type == 2) {
                    items.get(i).adapterscroll = new AdapterScroll(c, items.get(i).Lim, items.get(i).Color);
                }
            }

        } catch (Exception ex) {
        }


    }


    @Override
    public int getCount() {
        // Reads items directly, so a list swapped in by setList is counted without touching the
        // superclass.
        return items.size();
    }

    @Override
    public ListAD.MenuResult getItem(int position) {
        // Out-of-range positions throw here; getView catches that and returns a blank view.
        return items.get(position);
    }

    /**
     * Drops the item list, context, inflater and listener of every Type 2 scroll adapter before
     * emptying the list. A Type 2 record with no adapter throws inside the try and stops the
     * release loop, but the list is still cleared. No change notification is sent, so the caller
     * must refresh the list view.
     */
    public void Clear() {

        try {
            for (int i = 0; i < items.size(); i++) {

                if (items.get(i).Type == 2) {
                    items.get(i).adapterscroll.mItems.clear();
                    items.get(i).adapterscroll.mInflater = null;
                    items.get(i).adapterscroll.mClickListener = null;
                    items.get(i).adapterscroll.C = null;
                }
            }
        } catch (Exception ex) {
        }

        items.clear();
    }

    /**
     * Replaces the list and builds fresh scroll adapters for its Type 2 records; like Clear, it
     * sends no change notification.
     */
    public void setList(List<ListAD.MenuResult> items) {
        try {
            this.items = items;
            Inshilaze();
        } catch (Exception ex) {
        }
    }

    public void Remove(int Possition) {

        // Throws on an index outside the list, and the view is not told of the change.
        items.remove(Possition);

    }


    /**
     * Chosen once per class load. CheckUpdateText stamps it into each timer or refresh tag, and
     * the loops stop when a tag's ID differs, so assigning a new value ends every running loop.
     */
    public static int KEYS = new Random().nextInt();


    public static List<String> HideShow = new ArrayList<String>();

    public static Boolean EndAdd = false;


    /**
     * The slider built by the latest Type 3 row; each new slider replaces the reference.
     */
    public SliderView sliderView = null;

    List<String> K320 = new ArrayList<String>();
    List<String> K192 = new ArrayList<String>();
    List<String> K128 = new ArrayList<String>();
    List<String> K64 = new ArrayList<String>();
    public static ListVakmanMusic adapter22 = null;
    /**
     * Once PERMISION sets it false, every later call hides the panel at once without checking
     * again.
     */
    public static boolean ShowPer = true;

    /**
     * Uses the system display density and truncates: 5 dp at density 2.75 is 13.75, returned as
     * 13.
     */
    public static int dpToPx(double dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }




    /**
     * Builds a new ExoPlayer into Sync.playerMEDIA without releasing the one already there, so
     * callers stop and release the old player first, as soundRow does through
     * stopInlineVideoSafely.
     */
    static void PlaySound(Context context, String linkSong, boolean music) {
        try {
            // For web links a copy is also cached in the background; playback still streams from
            // linkSong, and the returned path is not used.
            if (linkSong.indexOf("http",0) >=0) DownloadMusic(linkSong, music);

            DefaultTrackSelector trackSelector = new DefaultTrackSelector(context, new AdaptiveTrackSelection.Factory());

            Sync.playerMEDIA = new ExoPlayer.Builder(context)
                    .setTrackSelector(trackSelector)
                    .build();

            MediaItem mediaItem = MediaItem.fromUri(linkSong);
            Sync.playerMEDIA.addMediaItem(mediaItem);
            Sync.playerMEDIA.prepare();
            Sync.playerMEDIA.play();
            // Music loops over its single item; other sounds play once.
            if (music)
                Sync.playerMEDIA.setRepeatMode(Player.REPEAT_MODE_ALL);
        } catch (Exception e) {
        }
    }


    /**
     * Caches a file in the app's data directory, named by the link's last path segment: a link
     * ending in /song.mp3 is stored as song.mp3. The path comes back only when that file is
     * already there and larger than 5000 bytes; otherwise an asynchronous download starts and null
     * is returned, even once the download finishes. A failed download deletes the partial file so
     * the next call tries again.
     */
    public static String DownloadMusic(final String Link, final boolean music) {

        // Computed before the try, so a null link throws out of the method.
        final String[] v = Link.split("/");
        try {

            File f = new File("/data/data/in.prirero.messenger/" + v[v.length - 1]);
            if (f.exists())
                if (f.length() > 5000) return "/data/data/in.prirero.messenger/" + v[v.length - 1];
            AndroidNetworking.download(Link, "/data/data/in.prirero.messenger/", v[v.length - 1])
                    .setPriority(Priority.HIGH)
                    .build()
                    .setDownloadProgressListener(new DownloadProgressListener() {
                        @Override
                        public void onProgress(long bytesDownloaded, long totalBytes) {


                        }
                    })
                    .startDownload(new DownloadListener() {
                        @Override
                        public void onDownloadComplete() {

                        }

                        @Override
                        public void onError(ANError error) {
                            try {
                                new File("/data/data/in.prirero.messenger/" + v[v.length - 1]).delete();
                            } catch (Exception e) {
                            }
                        }
                    });

        } catch (Exception e) {

        }


        return null;
    }

    /**
     * Returns the installed versionName, or "-1" when the package is not installed or the lookup
     * fails, so callers test against "-1".
     */
    public String isPackageExisted(String targetPackage) {
        try {
            PackageManager pm = c.getPackageManager();
            PackageInfo info = pm.getPackageInfo(targetPackage, PackageManager.GET_META_DATA);

            return info.versionName;
        } catch (Exception e) {
            return "-1";
        }
    }

    /**
     * Fills the app part of layout t1 for one record: every button starts hidden and only those
     * fitting the installed state are shown. When the app is not installed, install is shown. When
     * it is installed, uninstall is shown, plus run when the installed version equals or is newer
     * than obj5; otherwise update is shown, with obj3 followed by the installed version. Example:
     * installed 1.2 against 1.10 compares 2 with 10, gives -1, and shows update.
     */
    public View ButtonInstall(View row, ListAD.MenuResult D){
        TextView txtVerUser = row.findViewById(R.id.VerUser);
        txtVerUser.setVisibility(View.GONE);
        if (Sync.Night)
            txtVerUser.setTextColor(Color.WHITE);
        else
            txtVerUser.setTextColor(Color.parseColor(D.obj1));

        // obj2 must be a whole number; a parse failure is not caught here and ends in getView's
        // fallback.
        txtVerUser.setTextSize(Integer.parseInt(D.obj2));

        final Button btnUninstall = row.findViewById(R.id.btnuninstall);
        btnUninstall.setTypeface(this.tf);
        btnUninstall.setVisibility(View.GONE);
        final Button btnRun = row.findViewById(R.id.btnRun);
        btnRun.setTypeface(this.tf);
        btnRun.setVisibility(View.GONE);
        final Button btnIns = row.findViewById(R.id.btninstall);
        btnIns.setTypeface(this.tf);
        btnIns.setVisibility(View.GONE);
        final Button btnMode = row.findViewById(R.id.btnmode);
        btnMode.setTypeface(this.tf);
        btnMode.setVisibility(View.GONE);
        final Button btnData = row.findViewById(R.id.btndata);
        btnData.setTypeface(this.tf);
        btnData.setVisibility(View.GONE);
        final Button btnUpdate = row.findViewById(R.id.btnUpdate);
        btnUpdate.setTypeface(this.tf);
        btnUpdate.setVisibility(View.GONE);
        if (Sync.Night) {
            btnUninstall.setBackground(CreateTheme.customView("a36n"));
            btnIns.setBackground(CreateTheme.customView("a37n"));
            btnUpdate.setBackground(CreateTheme.customView("a38n"));
            btnMode.setBackground(CreateTheme.customView("a39n"));
            btnRun.setBackground(CreateTheme.customView("a40n"));
        } else {
            btnUninstall.setBackground(CreateTheme.customView("a36"));
            btnIns.setBackground(CreateTheme.customView("a37"));
            btnUpdate.setBackground(CreateTheme.customView("a38"));
            btnMode.setBackground(CreateTheme.customView("a39"));
            btnRun.setBackground(CreateTheme.customView("a40"));
        }
        txtVerUser.setTypeface(this.tf);
        // V is "-1" for an absent package, which picks the install branch.
        String V = isPackageExisted(D.obj4);
        if (V.equals("-1")) {
            btnIns.setVisibility(View.VISIBLE);
        } else {
            btnUninstall.setVisibility(View.VISIBLE);
            int Check = versionCompare(V, D.obj5);
            if (Check==0) {
                btnRun.setVisibility(View.VISIBLE);
            } else if (Check==1) {
                btnRun.setVisibility(View.VISIBLE);
            } else {
                btnUpdate.setVisibility(View.VISIBLE);
                txtVerUser.setText(D.obj3 + V);
                txtVerUser.setVisibility(View.VISIBLE);
            }
        }
        // Mode is shown only for an obj7 longer than five characters. The first keyword found in
        // this order sets the label, so a link holding both arm64 and pro is labelled arm64, and a
        // link with none of them keeps the layout's text.
        if (D.obj7.length() > 5) {
            btnMode.setVisibility(View.VISIBLE);
            if (D.obj7.toLowerCase().indexOf("arm64", 0) >= 0) {
                btnMode.setText("پردازنده Arm64");
            } else if (D.obj7.toLowerCase().indexOf("armeabi", 0) >= 0) {
                btnMode.setText("پردازنده Armeabi");
            } else if (D.obj7.toLowerCase().indexOf("full", 0) >= 0) {
                btnMode.setText("نسخه فول");
            } else if (D.obj7.toLowerCase().indexOf("pro", 0) >= 0) {
                btnMode.setText("نسخه PRO");
            } else if (D.obj7.toLowerCase().indexOf("beta", 0) >= 0) {
                btnMode.setText("نسخه بتا");
            } else if (D.obj7.toLowerCase().indexOf("plugin", 0) >= 0) {
                btnMode.setText("پلاگین");
            } else if (D.obj7.toLowerCase().indexOf("tool", 0) >= 0) {
                btnMode.setText("ابزار کمکی");
            } else if (D.obj7.toLowerCase().indexOf("x86", 0) >= 0) {
                btnMode.setText("پردازنده X86");
            } else if (D.obj7.toLowerCase().indexOf("mod", 0) >= 0) {
                btnMode.setText("نسخه کرک شده");
            }

        }
        // The data button depends only on obj8's length, like the mode button.
        if (D.obj8.length() > 5) {
            btnData.setVisibility(View.VISIBLE);
        }
        // Data, install, update and mode pass their link to PagerViewImage.AC.MessageClick when
        // that page exists; only install, update and mode also send a RateAdd report, and a
        // failure there, as when the page is null, is swallowed.
        applyFocusEffect(btnData);
        btnData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonEffect(btnData);
                if (PagerViewImage.AC != null) PagerViewImage.AC.MessageClick(D.obj8, 2);
            }
        });
        applyFocusEffect(btnUninstall);
        btnUninstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // No press effect here; the system uninstall screen opens for package obj4.
                Uri packageURI = Uri.parse("package:" + D.obj4);
                Intent unInstallIntent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, packageURI);
                c.startActivity(unInstallIntent);
            }
        });
        applyFocusEffect(btnIns);
        btnIns.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonEffect(btnIns);
                if (PagerViewImage.AC != null) PagerViewImage.AC.MessageClick(D.obj6, 2);
                try {
                    Data.DownloadString("RateAdd", false, PagerViewImage.AC.Fun + "`" + PagerViewImage.AC.Code);
                } catch (Exception e) {
                }
            }
        });
        applyFocusEffect(btnMode);
        btnMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonEffect(btnMode);
                if (PagerViewImage.AC != null) PagerViewImage.AC.MessageClick(D.obj7, 2);
                try {
                    Data.DownloadString("RateAdd", false, PagerViewImage.AC.Fun + "`" + PagerViewImage.AC.Code);
                } catch (Exception e) {
                }

            }
        });
        applyFocusEffect(btnUpdate);
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonEffect(btnUpdate);
                if (PagerViewImage.AC != null) PagerViewImage.AC.MessageClick(D.obj6, 2);
                try {
                    Data.DownloadString("RateAdd", false, PagerViewImage.AC.Fun + "`" + PagerViewImage.AC.Code);
                } catch (Exception e) {
                }

            }
        });
        applyFocusEffect(btnRun);
        btnRun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonEffect(btnRun);
                // getLaunchIntentForPackage gives null for a package with no launchable activity,
                // and then the tap does nothing.
                Intent sendIntent = c.getPackageManager().getLaunchIntentForPackage(D.obj4);
                if (sendIntent != null) c.startActivity(sendIntent);
            }
        });

        return row ;
    }

    /**
     * Fades the view from full opacity to 0.1; no fill is set, so the view returns to full opacity
     * when the animation ends.
     */
    public static void buttonEffect(View button) {
        AlphaAnimation buttonClick = new AlphaAnimation(1.0f, 0.1f);
        button.startAnimation(buttonClick);
    }

    /**
     * Grows the heart from its centre while fading it in; the set's 500 ms duration is pushed down
     * to both parts, and fillAfter keeps the last frame instead of snapping back.
     */
    public void animateHeart(ImageView img) {
        ScaleAnimation scale = new ScaleAnimation(0, 1, 0, 1,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        prepareAnimation(scale);
        AlphaAnimation alpha = new AlphaAnimation(0, 5);
        prepareAnimation(alpha);
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(alpha);
        set.addAnimation(scale);
        set.setDuration(500);
        set.setFillAfter(true);
        img.startAnimation(set);
    }

    /**
     * Makes an animation play forward and then once more in reverse.
     */
    private Animation prepareAnimation(Animation anim) {
        anim.setRepeatCount(1);
        anim.setRepeatMode(Animation.REVERSE);
        return anim;
    }

    /**
     * Compares dotted version strings part by part as integers, returning 1, -1 or 0. Missing
     * parts count as zero, so "1.0" equals "1"; "2.10.1" against "2.9" reads 2 and 2, then 10 and
     * 9, and returns 1. Each character is taken as its code minus 48, so only digits give
     * meaningful parts.
     */
    static int versionCompare(String str1, String str2) {
        int vnum1 = 0, vnum2 = 0;

        for (int i = 0, j = 0; (i < str1.length()
                || j < str2.length()); ) {
            while (i < str1.length()
                    && str1.charAt(i) != '.') {
                vnum1 = vnum1 * 10 + (str1.charAt(i) - 48);
                i++;
            }

            while (j < str2.length()
                    && str2.charAt(j) != '.') {
                vnum2 = vnum2 * 10 + (str2.charAt(j) - 48);
                j++;
            }

            if (vnum1 > vnum2)
                return 1;
            if (vnum2 > vnum1)
                return -1;
            // Both counters reset and step past the dot so the next part starts fresh; stepping
            // past the end is harmless because the loop tests the lengths.
            vnum1 = vnum2 = 0;
            i++;
            j++;
        }
        return 0;
    }

    /**
     * Forces the soft keyboard open only when no editor is taking input; toggleSoftInput flips the
     * state, so calling it while input is active would hide the keyboard.
     */
    public void showKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) PagerViewImage.AC.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isAcceptingText()) {

            } else
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        } catch (Exception e) {
        }
    }

    /**
     * Counts down once per second, using the view's id as the seconds left: CheckUpdateText sets
     * id 90 for [TIMER90], and the first call shows 89. Because the id is overwritten, the view
     * cannot be found by its layout id while counting. Counting stops when the id reaches zero,
     * when the activity is finishing, or when the tag's ID is no longer KEYS; the text keeps the
     * last value shown, one second.
     */
    public void SETTIME(final TextView title1){
        try {
            int Timer=title1.getId();
            Timer--;
            title1.setId(Timer);
            if(Timer<=0) return;
            if (((Activity) title1.getContext()).isFinishing())
                return;
            String ret=DateTimeCAL.ConvertSecoundToDay(Timer);
            String Title=title1.getText().toString();

            ListAD.TAGTET tg= (ListAD.TAGTET) title1.getTag();
            // The first tick replaces the [TIMER] placeholder; later ticks replace the previous
            // value remembered in the tag's TimerText, which is why that field is updated right
            // after.
            title1.setText(Html.fromHtml(Title.replace("[TIMER]",ret).replace(""+tg.TimerText,ret).replace("\n","<br>")));
            tg.TimerText=ret;
            // The next tick is posted from the UI thread after 1000 ms and is checked again for a
            // finishing activity and a matching tag before recursing.
            MainFirst.AC.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            if (((Activity) title1.getContext()).isFinishing())
                                return;
                            try {
                                ListAD.TAGTET f= (ListAD.TAGTET) title1.getTag();
                                // A tag that is missing or not a TAGTET throws, and that also ends
                                // the countdown.
                                if(f.ID!=KEYS)return;
                            }catch (Exception e){return;}

                            SETTIME(title1);
                        }
                    }, 1000);

                    }
            });
        }catch (Exception w){}


    }

    /**
     * Makes each "#tag" clickable, from the # up to the next comma. For "#news, #sport" the first
     * span covers 0 to 5 ("#news"), the search resumes after the comma, and the second span covers
     * 7 to 13 ("#sport"). A tap strips every # and trims, then calls Redirect.slector with Data
     * followed by the bare tag, here "news".
     */
    private static SpannableStringBuilder addClickablePart( String str, final String Action , final String Fun, final String Data) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(str);
        int idx1 = str.indexOf("#");

        while (idx1 != -1) {

            int idx2 = str.indexOf(",", idx1) + 1;
            // A last tag with no comma after it runs to the end of the text.
            if (idx2 == 0) idx2 = str.length() + 1;
            final String clickString = str.substring(idx1, idx2 - 1);
            ssb.setSpan(new ClickableSpan() {

                @Override
                public void onClick(View widget) {
                    String id=clickString.replace("#", "").trim();

                       Redirect.slector(Action, Fun, Data + id, id,"",null,0,0);

                }
            }, idx1, idx2 - 1, 0);
            // Searching resumes after the comma, so a second # before that comma belongs to the
            // same span, and its tag id is the two words run together.
            idx1 = str.indexOf("#", idx2);
        }

        return ssb;
    }
    /**
     * Handles two markers in a message. [UpdateN-Fun-Data] is cut out and starts FunUpdate every N
     * ms; "[Update5000-News-12]" gives a 5000 ms refresh calling News with 12. [TIMERn] becomes a
     * [TIMER] placeholder and starts SETTIME from n seconds. Each marker needs a closing ] after
     * it, or substring throws.
     */
    public void CheckUpdateText(TextView txtmsg,String Message){

        int Intext=Message.indexOf("[Update",0);
        if(Intext>=0) {
            int E=Message.indexOf("]",Intext);
            String FindT=Message.substring(Intext,E+1);
            // Split on '-', so only three dash-free parts work: a Data of "a-b" arrives as "a".
            String[] Upd=FindT.replace("[Update","").replace("]","").split("-");
            Message=Message.replace(FindT,"").replace("\n","<br>");
            txtmsg.setText(Html.fromHtml(Message));

            ListAD.TAGTET tg=new ListAD.TAGTET();
            // The refresh loop checks this KEYS stamp before every run.
            tg.ID=KEYS;
            tg.TimerText="";
            txtmsg.setTag(tg);

            FunUpdate(txtmsg, Integer.parseInt(Upd[0]),Upd[1],Upd[2]);
        }

        int InText1=Message.indexOf("[TIMER",0);
        if(InText1>=0){

            int E=Message.indexOf("]",InText1);
            String FindT=Message.substring(InText1,E+1);
            String Timer=FindT.replace("[TIMER","").replace("]","");
            Message=Message.replace(FindT,"[TIMER]").replace("\n","<br>");
            txtmsg.setText(Html.fromHtml(Message));
            // Only the part before a dot is used: [TIMER90.5] counts from 90.
            String[] tt=Timer.split("[.]");
            // The view's id carries the remaining seconds for SETTIME.
            txtmsg.setId(Integer.parseInt(tt[0]));
            txtmsg.setTag(R.string.bottom_sheet_behavior,KEYS);
            ListAD.TAGTET tg=new ListAD.TAGTET();
            tg.ID=KEYS;
            tg.TimerText="[TIMER]";
            // Replaces any Update tag set above but keeps KEYS as its ID, so a refresh loop on the
            // same view keeps running.
            txtmsg.setTag(tg);
            SETTIME(txtmsg);
        }
    }

    /**
     * Re-posts itself every TimeSec milliseconds, since the value goes straight to postDelayed.
     * Each run first ends the loop if the activity is finishing or the tag's ID is not KEYS. Any
     * exception, such as a tag of another type, also ends it, because the re-post sits inside the
     * try.
     */
    public void FunUpdate(final TextView t, final int TimeSec, final String Fun, final String data) {
        // Each call makes a new Handler on the calling thread's looper, so the first call must
        // come from a looper thread such as the UI thread.
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                try {

                    if ((((Activity) t.getContext())).isFinishing()) {
                        return;
                    }
                    ListAD.TAGTET mTag = (ListAD.TAGTET) t.getTag();
                    if (mTag.ID != KEYS) return;

                    // While the app is inactive, or the view is off screen (a row not shown yet, or
                    // one a rebuild replaced), the download is skipped, but the loop still re-arms,
                    // so refreshing resumes once the app is active and the row shown again.
                    if (MyApp.ActiveApp && ViewCompat.isAttachedToWindow(t))
                        Data.DownloadStringSetTextView(Fun, data, t);

                    FunUpdate(t, TimeSec, Fun, data);
                } catch (Exception ignored) {

                }


            }
        }, TimeSec);
    }


    /**
     * Loads src into v with Glide and returns the user id found in a user-image link, or "0" for
     * any other link. For user images it also draws a story ring and sets a tap that opens stories
     * or the profile; other links get no click handler here.
     */
    public static String SETImage(Context c, final ImageView v, String src, Drawable front, int Round) {

        String finalIDUser = "0";
        try {
            if (src.indexOf("/ImageUser/", 0) < 0) finalIDUser = "0";
            else {
                // Padding is 10% of the layout width in px: 150 gives 15. A MATCH_PARENT or
                // WRAP_CONTENT width is negative and gives 0.
                int width = v.getLayoutParams().width;
                // user avatars are always drawn as circles
                Round = 50;
                double d = (double) width;
                final int finalPadding = (int) ((d / 100.0D) * 10.0D);
                int type;

                AppCompatResources.getDrawable(c, R.drawable.avatar);
                String[] arr = src.split("/");

                // The id is the last path segment up to its first underscore:
                // .../ImageUser/123_a.jpg#STORY-4 gives 123.
                finalIDUser = (arr[arr.length - 1]).split("_")[0];
                final String ID = finalIDUser;

                if (src.indexOf("#STORY", 0) >= 0) {

                    // A RetCode of 0 gives the animated ring (type 1). Otherwise, for an unblocked
                    // user, a RetCode at least equal to the number after #STORY- gives the static
                    // ring (type 0), and a smaller one gives the animated ring. Blocked users get
                    // no ring (type -1). For 123_a.jpg#STORY-4, RetCode 5 gives type 0 and RetCode
                    // 3 gives type 1.
                    int ret = StoryLoader.RetCode(ID);

                    if (ret != 0) {
                        // The block list is loaded lazily when empty, and the ID is matched as a
                        // whole list entry.
                        if (MainQ.BLOCK.equals("")) MainQ.BLOCKLoad();
                        if (!MainQ.InList(MainQ.BLOCK, ID)) {
                            if (ret >= Integer.parseInt((src.split("#STORY-"))[1]))
                                type = 0;
                            else type = 1;
                        }
                        else
                            type = -1;
                    }
                    else type = 1;

                    // The #STORY suffix is stripped so Glide loads the bare image link.
                    src = (src.split("#STORY"))[0];


                    if (type == 1) {
                        v.setPadding(finalPadding, finalPadding, finalPadding, finalPadding);
                        // storyd is started as an AnimationDrawable, so that resource must be one,
                        // or the cast throws and the rest of the user branch, including the click
                        // handler, is skipped.
                        v.setBackgroundResource(R.drawable.storyd);
                        AnimationDrawable drawable = (AnimationDrawable) v.getBackground();
                        drawable.start();
                    } else if (type == 0) {
                        v.setPadding(finalPadding, finalPadding, finalPadding, finalPadding);
                        v.setBackgroundResource(R.drawable.storyd100);
                    } else {
                        v.setPadding(0, 0, 0, 0);
                        v.setBackground(null);
                    }
                } else {
                    type = -1;
                    v.setPadding(0, 0, 0, 0);
                    v.setBackground(null);
                }

                final Context finalContext = c;
                final int finalType = type;
                try {
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v1) {
                            try {
                                // Any tap on a ringed avatar switches it to the static ring before
                                // opening StoryView with the id.
                                if (finalType == 1 || finalType == 0) {
                                    v.setPadding(finalPadding, finalPadding, finalPadding, finalPadding);
                                    v.setBackgroundResource(R.drawable.storyd100);
                                    Intent i = new Intent(finalContext, StoryView.class);
                                    i.putExtra("ID", ID + "");
                                    finalContext.startActivity(i);
                                } else opener.OpenProfile(ID);
                            } catch (Exception ignored) {

                            }
                        }
                    });
                } catch (Exception ignored) {

                }

            }
        } catch (Exception ignored) {

        }
        try {
            // Round picks the shape: 0 gives a plain image with the shimmer placeholder, 50 a
            // circle crop with the spinner, and any other value rounded corners of Round px. The
            // fixed ObjectKey signature keeps the cache key constant, so a new image behind an
            // unchanged link keeps showing the cached copy.
            if (Round == 0) {
                Glide.with(c)
                        .load(src)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .signature(new ObjectKey("1"))
                        .placeholder(Loading())
                        .into(v);
            } else if (Round == 50) {

                Glide.with(c)
                        .load(src)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .signature(new ObjectKey("1"))
                        .placeholder(LoadingLoad(c))
                        .circleCrop()
                        .into(v);

            } else {
                Glide.with(c)
                        .load(src)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .signature(new ObjectKey("1"))
                        .placeholder(Loading())
                        .apply(RequestOptions.bitmapTransform(new RoundedCorners(Round)))
                        .into(v);

            }
        } catch (Exception ignored) {

        }

        return finalIDUser;
    }


    /**
     * Placeholder for plain and rounded-corner loads in SETImage.
     */
    public static Drawable Loading() {

        return ShimmerDrawable.create();
    }


    /**
     * A spinner for circle-cropped avatars, tinted white in night mode and black otherwise, and
     * started at once so it turns while Glide waits. API 29 and up take the blend-mode filter,
     * older versions the PorterDuff one.
     */
    public static CircularProgressDrawable LoadingLoad(Context c) {
        CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable(c);

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                circularProgressDrawable.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(Sync.Night ? Color.WHITE : Color.BLACK, BlendModeCompat.SRC_ATOP));
            else
                circularProgressDrawable.setColorFilter(Sync.Night ? Color.WHITE : Color.BLACK, PorterDuff.Mode.SRC_ATOP);

        } catch (Exception ignored) {

        }

        circularProgressDrawable.setStrokeWidth(5f);
        circularProgressDrawable.setCenterRadius(30f);
        circularProgressDrawable.start();
        return circularProgressDrawable;
    }

    /**
     * Builds the follow button's tap handler from the TFriend row for id, whose sixth column holds
     * the state. With no row, it sends REQFriend, inserts a row with state '1' and shows
     * Requested..., so the next tap finds state '1' and offers to unfollow. State '3' offers to
     * cancel; state '2' offers accept, refuse or wait; any other state offers unfollow. Each
     * choice sends its message through Sync.Send, edits the table and relabels the button.
     */
    View.OnClickListener ClickButtonFollow(String id, TextView followButton) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buttonEffect(view);

                // quotes doubled so the id stays inside its SQL literal
                String sqlId = String.valueOf(id).replace("'", "''");

                // The escaped id goes into the SQL; messages sent through Sync.Send use the raw
                // id.
                Cursor cl = DataBase.RunQueryWithResult(Sync.RUNIDUSER, "select * from TFriend where IDSeter='" + sqlId + "'");
                AlertDialog dialog;
                if (cl.getCount() != 0) {
                    cl.moveToFirst();

                    if (cl.getString(5).equals("3")) {
                        // own pending request: offer to cancel it
                        dialog = new AlertDialog.Builder(getContext())
                                .setTitle("سوال").setCancelable(false)
                                .setMessage("آیا میخواهید درخواست را لغو کنید")
                                .setNegativeButton("لغو درخواست", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Sync.Send("AcceptFriend~" + id + "~0~");

                                        DataBase.RunQuery(Sync.RUNIDUSER, "delete from TFriend where IDSeter='" + sqlId + "'");

                                        followButton.setBackground(CreateTheme.CCREATEStory(null, "back-#0056CB~Radius-80-80-80-80-80-80-80-80-80"));
                                        followButton.setText("Follow");
                                        followButton.setTextColor(Color.parseColor("#ffffff"));

                                    }
                                })
                                .setIcon(R.drawable.informaion).show();


                    } else if (cl.getString(5).equals("2")) {
                        // incoming follow request: accept, refuse or leave pending
                        dialog = new AlertDialog.Builder(getContext())
                                .setTitle("سوال").setCancelable(false)
                                .setMessage("آیا میخواهید درخواست Follow را تایید کنید ؟")
                                .setPositiveButton("Accept Follow",

                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {

                                                // Only the incoming-request row is deleted, then the
                                                // table is read again: if any other row for the id
                                                // remains, the button shows following, otherwise
                                                // Follow.
                                                DataBase.RunQuery(Sync.RUNIDUSER, "delete from TFriend where IDSeter='" + sqlId + "' and Type='2'");

                                                Sync.Send("AcceptFriend~" + id + "~1~");


                                                Cursor friendRows = DataBase.RunQueryWithResult(Sync.RUNIDUSER, "select * from TFriend where IDSeter='" + sqlId + "'");
                                                boolean hasRow = friendRows.getCount() != 0;
                                                closeCursorSafely(friendRows);

                                                if (hasRow) {
                                                    followButton.setBackground(CreateTheme.CCREATEStory(null, "back-#ffffff~Radius-80-80-80-80-80-80-80-80-80"));
                                                    followButton.setText("following");
                                                    followButton.setTextColor(Color.parseColor("#0056CB"));

                                                } else {
                                                    followButton.setBackground(CreateTheme.CCREATEStory(null, "back-#0056CB~Radius-80-80-80-80-80-80-80-80-80"));
                                                    followButton.setText("Follow");
                                                    followButton.setTextColor(Color.parseColor("#ffffff"));

                                                }

                                            }
                                        }).setNegativeButton("unFollow", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Sync.Send("AcceptFriend~" + id + "~0~");

                                        DataBase.RunQuery(Sync.RUNIDUSER, "delete from TFriend where IDSeter='" + sqlId + "'");

                                        followButton.setBackground(CreateTheme.CCREATEStory(null, "back-#0056CB~Radius-80-80-80-80-80-80-80-80-80"));
                                        followButton.setText("Follow");
                                        followButton.setTextColor(Color.parseColor("#ffffff"));
                                    }
                                }).setNeutralButton("در انتظار", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .setIcon(R.drawable.informaion).show();


                    } else {
                        // already following: offer to unfollow
                        dialog = new AlertDialog.Builder(getContext())
                                .setTitle("سوال").setCancelable(false)
                                .setMessage("آیا میخواهید Unfollow کنید ؟")
                                .setPositiveButton("Unfollow",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                Sync.Send("RemoveFriend~" + id + "~1~");

                                                DataBase.RunQuery(Sync.RUNIDUSER, "delete from TFriend where IDSeter='" + sqlId + "'");

                                                followButton.setBackground(CreateTheme.CCREATEStory(null, "back-#0056CB~Radius-80-80-80-80-80-80-80-80-80"));
                                                followButton.setText("Follow");
                                                followButton.setTextColor(Color.parseColor("#ffffff"));

                                            }
                                        }).setNegativeButton("لغو", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .setIcon(R.drawable.informaion).show();


                    }

                } else {

                    Sync.Send("REQFriend~" + id);
                    DataBase.RunQuery(Sync.RUNIDUSER, "insert into TFriend VALUES('-1','" + sqlId + "',' ',' ',' ','1')");
                    followButton.setBackground(CreateTheme.CCREATEStory(null, "back-#ffffff~Radius-80-80-80-80-80-80-80-80-80"));
                    followButton.setText("Requested...");
                    followButton.setTextColor(Color.parseColor("#0056CB"));
                    // Closed before the early return; the dialog branches close it below, once
                    // their dialog is shown.
                    closeCursorSafely(cl);
                    return;
                }
                closeCursorSafely(cl);

                // These lookups find views only because show() has already displayed the dialog.
                TextView textView = dialog.findViewById(android.R.id.message);
                TextView textView1 = dialog.findViewById(R.id.alertTitle);

                Button btn1 = dialog.findViewById(android.R.id.button1);
                Button btn2 = dialog.findViewById(android.R.id.button2);
                Button btn3 = dialog.findViewById(android.R.id.button3);


                Typeface font = Typeface.createFromAsset(textView.getContext().getAssets(), "Fonts/BHoma.ttf");
                textView.setTypeface(font);
                textView1.setTypeface(font);

                btn1.setTypeface(font);
                btn2.setTypeface(font);
                btn3.setTypeface(font);

                if (Sync.Night) {
                    dialog.getWindow().setBackgroundDrawableResource(R.color.blackmin);
                    textView.setTextColor(Color.WHITE);
                }
            }
        };
    }


    /**
     * Full display width in pixels from the system resources, not from the activity window.
     */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }


    /**
     * Turns pixels into dp by dividing by densityDpi over 160: at 320 dpi, 100 px gives 50.
     */
    public static float convertPixelsToDp(Context context, float dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return dp / ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }


// Builds the permission panel; it stays visible and re-checks itself while any permission is still missing.
public static View PERMISION(View GI, boolean CHECKALL) {
    try {
        if (!ShowPer) {
            GI.setVisibility(View.GONE);
            return GI;
        }

        ImageView imgp1 = GI.findViewById(R.id.imagesetting1);
        ImageView imgp2 = GI.findViewById(R.id.imagesetting2);
        ImageView imgp3 = GI.findViewById(R.id.imagesetting3);
        ImageView imgp4 = GI.findViewById(R.id.imagesetting4);
        ImageView imgp5 = GI.findViewById(R.id.imagesetting5);

        // Sync.C must be set before this runs; its assets supply the font.
        final Typeface iranSans = Typeface.createFromAsset(Sync.C.getAssets(), "Fonts/BHoma.ttf");

        Button btn1 = GI.findViewById(R.id.btnsetting1);
        btn1.setTypeface(iranSans);
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system details screen for this app's own package.
                INFOAPP.showInstalledAppDetails(MainFirst.AC, "in.prirero.messenger");
            }
        });

        Button btn2 = GI.findViewById(R.id.btnsetting2);
        btn2.setTypeface(iranSans);
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Where AutoStartHelper reports a background setting, a message is shown instead;
                // otherwise the system battery-optimisation exemption request opens for this
                // package.
                if (AutoStartHelper.ExistBackgroudn(Sync.C)) {
                    REQPermtion.ShowMessage(MainFirst.AC, 31, 0);
                } else {
                    String packageName = Sync.C.getPackageName();
                    PowerManager pm = (PowerManager) Sync.C.getSystemService(Context.POWER_SERVICE);
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                    intent.setData(Uri.parse("package:" + packageName));
                    MainFirst.AC.startActivity(intent);
                    ToastC.ToastShow("گزینه Allow یا اجازه را انتخاب کنید");
                }
            }
        });

        Button btn3 = GI.findViewById(R.id.btnsetting3);
        btn3.setTypeface(iranSans);
        // Becomes true when any checked item is still pending; it decides whether the panel stays
        // and whether a re-check is scheduled.
        boolean NextPer = false;

        try {
            // The autostart item appears only where AutoStartHelper reports it, and it is judged
            // done only by the TSettingApp row 'AutoStart', which btn3's tap inserts.
            if (AutoStartHelper.ExistBackgroudn(Sync.C)) {
                Cursor cur = DataBase.RunQueryWithResultMain("select * from TSettingApp where ID='AutoStart'");
                boolean noRow = cur.getCount() < 1;
                closeCursorSafely(cur);
                if (noRow) {
                    NextPer = true;
                } else {
                    imgp3.setImageResource(R.drawable.pers);
                }
            } else {
                LinearLayout ldf = GI.findViewById(R.id.setting3);
                View line = GI.findViewById(R.id.linesetting3);
                ldf.setVisibility(View.GONE);
                line.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // A failure here resets NextPer to false.
            NextPer = false;
        }

        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row is written once, on the first tap, before the autostart screen opens;
                // that tap alone is what marks the item done.
                Cursor cur = DataBase.RunQueryWithResultMain("select * from TSettingApp where ID='AutoStart'");
                boolean noRow = cur.getCount() == 0;
                closeCursorSafely(cur);
                if (noRow) {
                    DataBase.RunQueryMain("insert into TSettingApp values('AutoStart','1')");
                }

                ToastC.ToastShow("ZeebInfo Pro فعال کنید");
                AutoStartHelper.getInstance().getAutoStartPermission(MainFirst.AC);
            }
        });

        Button btn4 = GI.findViewById(R.id.btnsetting4);
        btn4.setTypeface(iranSans);
        btn4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + Sync.C.getPackageName()));
                // Request code 700 returns the result to MainFirst.AC's onActivityResult.
                MainFirst.AC.startActivityForResult(intent, 700);
            }
        });

        Button btn5 = GI.findViewById(R.id.btnsetting5);
        btn5.setTypeface(iranSans);
        btn5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addShortcut();
            }
        });

        TextView tp1 = GI.findViewById(R.id.titlehelp1);
        tp1.setTypeface(iranSans);
        TextView tp2 = GI.findViewById(R.id.titlehelp2);
        tp2.setTypeface(iranSans);

        TextView p1 = GI.findViewById(R.id.titlesetting1);
        TextView p2 = GI.findViewById(R.id.titlesetting2);
        TextView p3 = GI.findViewById(R.id.titlesetting3);
        TextView p4 = GI.findViewById(R.id.titlesetting4);
        TextView p5 = GI.findViewById(R.id.titlesetting5);

        TextView dp1 = GI.findViewById(R.id.dissetting1);
        TextView dp2 = GI.findViewById(R.id.dissetting2);
        TextView dp3 = GI.findViewById(R.id.dissetting3);
        TextView dp4 = GI.findViewById(R.id.dissetting4);
        TextView dp5 = GI.findViewById(R.id.dissetting5);

        if (Sync.Night) {
            CreateTheme.Themes t1 = CreateTheme.getTheme("b46n");
            p1.setTextColor(t1.color); p1.setTextSize(t1.Size); p1.setTypeface(t1.font);
            p2.setTextColor(t1.color); p2.setTextSize(t1.Size); p2.setTypeface(t1.font);
            p3.setTextColor(t1.color); p3.setTextSize(t1.Size); p3.setTypeface(t1.font);
            p4.setTextColor(t1.color); p4.setTextSize(t1.Size); p4.setTypeface(t1.font);
            p5.setTextColor(t1.color); p5.setTextSize(t1.Size); p5.setTypeface(t1.font);

            CreateTheme.Themes t2 = CreateTheme.getTheme("b47n");
            dp1.setTextColor(t2.color); dp1.setTextSize(t2.Size); dp1.setTypeface(t2.font);
            dp2.setTextColor(t2.color); dp2.setTextSize(t2.Size); dp2.setTypeface(t2.font);
            dp3.setTextColor(t2.color); dp3.setTextSize(t2.Size); dp3.setTypeface(t2.font);
            dp4.setTextColor(t2.color); dp4.setTextSize(t2.Size); dp4.setTypeface(t2.font);
            dp5.setTextColor(t2.color); dp5.setTextSize(t2.Size); dp5.setTypeface(t2.font);
        } else {
            CreateTheme.Themes t1 = CreateTheme.getTheme("b46");
            p1.setTextColor(t1.color); p1.setTextSize(t1.Size); p1.setTypeface(t1.font);
            p2.setTextColor(t1.color); p2.setTextSize(t1.Size); p2.setTypeface(t1.font);
            p3.setTextColor(t1.color); p3.setTextSize(t1.Size); p3.setTypeface(t1.font);
            p4.setTextColor(t1.color); p4.setTextSize(t1.Size); p4.setTypeface(t1.font);
            p5.setTextColor(t1.color); p5.setTextSize(t1.Size); p5.setTypeface(t1.font);

            CreateTheme.Themes t2 = CreateTheme.getTheme("b47");
            dp1.setTextColor(t2.color); dp1.setTextSize(t2.Size); dp1.setTypeface(t2.font);
            dp2.setTextColor(t2.color); dp2.setTextSize(t2.Size); dp2.setTypeface(t2.font);
            dp3.setTextColor(t2.color); dp3.setTextSize(t2.Size); dp3.setTypeface(t2.font);
            dp4.setTextColor(t2.color); dp4.setTextSize(t2.Size); dp4.setTypeface(t2.font);
            dp5.setTextColor(t2.color); dp5.setTextSize(t2.Size); dp5.setTypeface(t2.font);
        }

        try {
            String pkg = Sync.C.getPackageName();

            // Notifications are checked only on API 29 and up; on older versions the item is
            // neither marked done nor counted as pending.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (NotificationManagerCompat.from(Sync.C).areNotificationsEnabled()) {
                    btn1.setEnabled(false);
                    btn1.setText("فعال");
                    btn1.setBackgroundResource(R.drawable.ripelogin44);
                    imgp1.setImageResource(R.drawable.pers);
                } else NextPer = true;
            }

            try {
                // Battery optimisation is checked only on API 26 and up, in its own try so its
                // failure is ignored separately.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    PowerManager pm = (PowerManager) Sync.C.getSystemService(Context.POWER_SERVICE);
                    if (pm.isIgnoringBatteryOptimizations(pkg)) {
                        btn2.setEnabled(false);
                        btn2.setText("فعال");
                        btn2.setBackgroundResource(R.drawable.ripelogin44);
                        imgp2.setImageResource(R.drawable.pers);
                    } else NextPer = true;
                }
            } catch (Exception ignored) {}
        } catch (Exception ignored) {}

        // A pinned shortcut with id EXIST2, the one addShortcut creates, ticks item 5; a missing
        // shortcut never sets NextPer, so it alone does not keep the panel open.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ShortcutManager s = Sync.C.getSystemService(ShortcutManager.class);
                List<ShortcutInfo> pinnedShortcuts = s.getPinnedShortcuts();
                if (pinnedShortcuts != null) {
                    for (int i = 0; i < pinnedShortcuts.size(); i++) {
                        if (pinnedShortcuts.get(i).getId().toString().equals(("EXIST2"))) {
                            imgp5.setImageResource(R.drawable.pers);
                            break;
                        }
                    }
                }
            }
        } catch (Exception ignored) {}

        try {
            // Below API 23 overlay drawing needs no grant and counts as done.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(MainFirst.AC)) {
                btn4.setEnabled(false);
                btn4.setBackgroundResource(R.drawable.ripelogin44);
                btn4.setText("فعال");
                imgp4.setImageResource(R.drawable.pers);
            } else NextPer = true;
        } catch (Exception ignored) {}

        // When nothing is pending, the panel hides unless it has already been shown pending
        // (FirstPER), and ShowPer turns false, so the next call hides it anyway. A panel that
        // first appears complete is therefore hidden at once.
        if (!NextPer) {
            if (!FirstPER) GI.setVisibility(View.GONE);
            ShowPer = false;
            return GI;
        }

        FirstPER = true;
        // Only the first build (CHECKALL false) schedules a re-check of Perminssion about 2 s
        // later; the re-check itself passes true and schedules nothing further.
        if (!CHECKALL) {
            final Handler handler = new Handler();
            Runnable runnableCode = new Runnable() {
                @Override
                public void run() {
                    try {
                        if (AdapterALL.Perminssion != null) AdapterALL.PERMISION(AdapterALL.Perminssion, true);
                    } catch (Exception e) {
                    }
                }
            };
            handler.postAtTime(runnableCode, SystemClock.uptimeMillis() + 2000L);
            handler.postDelayed(runnableCode, 2000L);
        }

        return GI;
    } catch (Exception e) {
        return GI;
    }
}

@Override
public View getView(final int position, View convertView, ViewGroup parent) {
    ListAD.MenuResult item;
    try {
        // getItem throws on a bad position; any failure at this stage returns the recycled view or
        // a blank one.
        item = getItem(position);
    } catch (Exception e) {
        return (convertView == null) ? new View(c) : convertView;
    }
    if (item == null) {
        return (convertView == null) ? new View(c) : convertView;
    }

    try {
        // Both branches end in renderViewByType, which switches on Type again.
        switch (item.Type) {
            case -1:
            case 0:
            case 1:
            case 2:
            case 7:
            case 60:
                return renderHotType(position, convertView, parent);

            default:
                return renderStandardType(position, convertView, parent);
        }
    } catch (Throwable ignored) {
        // اگر یک رندر خطا داد، حداقل اصلا کل آداپتر نخوابه
        try {
            // The retry renders the same record the same way, so a failure that repeats falls to
            // the recycled view or a blank View.
            return renderStandardType(position, convertView, parent);
        } catch (Throwable ex) {
            return (convertView == null) ? new View(c) : convertView;
        }
    }
}

private View renderHotType(final int position, View convertView, ViewGroup parent) {
    return renderViewByType(position, convertView, parent);
}

private View renderStandardType(final int position, View convertView, ViewGroup parent) {
    return renderViewByType(position, convertView, parent);
}

/**
 * Builds one row by its Type (the stand-in's rows name the same numbers):
 * -1 a user to follow: its picture (URLImage), Title and Details, and a follow button for its ID
 * (ClickButtonFollow) that starts from the TFriend row;
 * 0 a text: Title through CheckUpdateText ([UpdateN-Fun-Data] refreshes it, [TIMERn] counts down), then
 * Details, whose "#tag," runs open Redirect.slector with Action, Funection and Data followed by the tag;
 * 2 a horizontal list of its Lim items (its AdapterScroll); 3 a slider of them (adapterSlider);
 * 7 an app: t1's app part (ButtonInstall: obj1 colour, obj2 text size, obj3 the installed version's label,
 * obj4 package, obj5 version, obj6 install link, obj7 mode link, obj8 data link);
 * 8 t1's permission panel (PERMISION), kept in Perminssion;
 * 60 a sound: obj1 its title, obj2 its link, obj3 "1" for music that loops; its button plays or stops it;
 * 70 a survey, kept in TS70 for the SanjeshGetUpdate answer: obj1 its id, obj2 the question, obj3 the options
 * and obj4 their counts joined by "|", obj5 the option I chose (-1 none); a tap on an option sends
 * SanjeshAdd "option-id", on mine SanjeshRem.
 * Any other row shows its image (URLImage, Width x Hight px, Round as in SETImage) over its Title in its
 * Color; a tap runs its Action through Redirect.slector, and an image with no Action takes a double tap
 * (animateHeart).
 */
private View renderViewByType(final int position, View convertView, ViewGroup parent) {
    // The record is read again here; convertView and parent are not used, so every call inflates
    // or builds a new view.
    final ListAD.MenuResult item = getItem(position);
    switch (item.Type) {
        case -1:
            return followRow(item);
        case 0:
            return textRow(item);
        case 7:
            // Layout t1 holds both the app part and the permission panel; Types 7 and 8 each hide
            // the part they do not use.
            View app = inflater.inflate(R.layout.t1, null);
            app.findViewById(R.id.permissionpanel).setVisibility(View.GONE);
            return ButtonInstall(app, item);
        case 8:
            View panel = inflater.inflate(R.layout.t1, null);
            panel.findViewById(R.id.approw).setVisibility(View.GONE);
            // Kept static so the delayed re-checks can rebuild this same panel.
            Perminssion = panel.findViewById(R.id.permissionpanel);
            PERMISION(Perminssion, false);
            return panel;
        case 60:
            return soundRow(item);
        case 70:
            return surveyRow(item);
    }
    // A Type 2 record without a scroll adapter, or a Type 3 record with no items, falls through to
    // the generic image-and-title row.
    if (item.Type == 2 && item.adapterscroll != null) {
        androidx.recyclerview.widget.RecyclerView list = new androidx.recyclerview.widget.RecyclerView(c);
        list.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(c, androidx.recyclerview.widget.LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(item.adapterscroll);
        return list;
    }
    if (item.Type == 3 && item.Lim != null && item.Lim.size() > 0) {
        sliderView = new SliderView(c);
        // The slider fills the parent's width and is item.Hight px tall.
        sliderView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, item.Hight));
        sliderView.setSliderAdapter(new in.prirero.messenger.ui.main.adapterSlider(c, item.Lim));
        return sliderView;
    }
    LinearLayout row = new LinearLayout(c);
    row.setOrientation(LinearLayout.VERTICAL);
    row.setGravity(android.view.Gravity.CENTER);
    row.setPadding(dpToPx(5), dpToPx(5), dpToPx(5), dpToPx(5));
    ImageView image = null;
    if (item.URLImage != null && item.URLImage.length() > 0) {
        image = new ImageView(c);
        // GenrateRow has made Width and Hight pixels already
        if (item.Action != null && item.Action.length() > 0) {
            row.addView(image, new LinearLayout.LayoutParams(item.Width, item.Hight));
        } else {
            // An image with no Action sits in a frame with a hidden heart on top, which a double
            // tap reveals and animates.
            android.widget.FrameLayout frame = new android.widget.FrameLayout(c);
            row.addView(frame, new LinearLayout.LayoutParams(item.Width, item.Hight));
            frame.addView(image, new android.widget.FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            final ImageView heart = new ImageView(c);
            heart.setImageResource(R.drawable.like);
            heart.setAlpha(0f);
            frame.addView(heart, new android.widget.FrameLayout.LayoutParams(dpToPx(40), dpToPx(40), android.view.Gravity.CENTER));
            image.setOnClickListener(v -> {
                long clickTime = System.currentTimeMillis();
                if (clickTime - LAST_CLICK_TIME <= mDoubleClickInterval) {
                    heart.setAlpha(1f);
                    animateHeart(heart);
                } else LAST_CLICK_TIME = clickTime;
            });
        }
        // Round follows SETImage's rules, and user-image links become circles with a story ring
        // whatever Round says.
        SETImage(c, image, item.URLImage, Loading(), item.Round);
    }
    if (item.Title != null && item.Title.length() > 0) {
        TextView title = new TextView(c);
        title.setTypeface(tf);
        title.setGravity(android.view.Gravity.CENTER);
        try {
            // A bad or missing Color leaves the default text colour.
            title.setTextColor(Color.parseColor(item.Color));
        } catch (Exception ignored) {
        }
        title.setText(item.Title);
        row.addView(title);
    }
    if (item.Action != null && item.Action.length() > 0) {
        final ImageView clicked = image;
        // The whole row is the tap target; the image view and its size go to Redirect.slector
        // along with the record.
        row.setOnClickListener(v -> Redirect.slector(item.Action, item.Funection, item.Data, item.Title, item.URLImage, clicked, item.Width, item.Hight));
    }
    return row;
}

/**
 * Shared text view for the built rows: the adapter font, fixed padding, and the given colour when
 * it parses.
 */
private TextView rowText(String text, String color) {
    TextView t = new TextView(c);
    t.setTypeface(tf);
    t.setPadding(dpToPx(10), dpToPx(4), dpToPx(10), dpToPx(4));
    try {
        t.setTextColor(Color.parseColor(color));
    } catch (Exception ignored) {
    }
    t.setText(text);
    return t;
}

/**
 * Title is first shown as HTML with line breaks, then CheckUpdateText may reset it after cutting
 * out Update or TIMER markers. Details gets a second view only when it holds a #, and needs
 * LinkMovementMethod so its ClickableSpans receive taps.
 */
private View textRow(final ListAD.MenuResult item) {
    LinearLayout row = new LinearLayout(c);
    row.setOrientation(LinearLayout.VERTICAL);
    TextView text = rowText("", item.Color);
    text.setText(Html.fromHtml(item.Title.replace("\n", "<br>")));
    row.addView(text);
    // Gets the raw Title, not the rendered text, so the markers can still be found.
    CheckUpdateText(text, item.Title);
    if (item.Details.indexOf("#", 0) >= 0) {
        TextView tags = rowText("", item.Color);
        tags.setText(addClickablePart(item.Details, item.Action, item.Funection, item.Data));
        tags.setMovementMethod(android.text.method.LinkMovementMethod.getInstance());
        row.addView(tags);
    }
    return row;
}

/**
 * An avatar, the Title over the Details, and a follow button whose label comes from the TFriend
 * row for the record's ID.
 */
private View followRow(final ListAD.MenuResult item) {
    LinearLayout row = new LinearLayout(c);
    row.setOrientation(LinearLayout.HORIZONTAL);
    row.setGravity(android.view.Gravity.CENTER_VERTICAL);
    row.setPadding(dpToPx(10), dpToPx(5), dpToPx(10), dpToPx(5));
    ImageView image = new ImageView(c);
    row.addView(image, new LinearLayout.LayoutParams(dpToPx(50), dpToPx(50)));
    SETImage(c, image, item.URLImage, Loading(), 50);
    LinearLayout texts = new LinearLayout(c);
    texts.setOrientation(LinearLayout.VERTICAL);
    texts.addView(rowText(item.Title, item.Color));
    texts.addView(rowText(item.Details, "#757575"));
    // Weight 1 on zero width lets the text block take the space between avatar and button.
    row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    String state = "";
    Cursor cur = null;
    try {
        // The ID is bound as a parameter, and the cursor is closed in finally even when the query
        // fails; a failure leaves the state empty, which shows Follow.
        cur = DataBase.queryUser(Sync.RUNIDUSER, "select type from TFriend where IDSeter=?", new String[]{item.ID});
        if (cur.moveToFirst()) state = cur.getString(0);
    } catch (Exception ignored) {
    } finally {
        closeCursorSafely(cur);
    }
    // labelled as ClickButtonFollow leaves it: no row (or only their request, "2") Follow, my request "3"
    // Requested..., any other following
    TextView follow = rowText("", "#0056CB");
    follow.setPadding(dpToPx(15), dpToPx(5), dpToPx(15), dpToPx(5));
    if (state.equals("") || state.equals("2")) {
        follow.setBackground(CreateTheme.CCREATEStory(null, "back-#0056CB~Radius-80-80-80-80-80-80-80-80-80"));
        follow.setText("Follow");
        follow.setTextColor(Color.parseColor("#ffffff"));
    } else {
        follow.setBackground(CreateTheme.CCREATEStory(null, "back-#ffffff~Radius-80-80-80-80-80-80-80-80-80"));
        follow.setText(state.equals("3") ? "Requested..." : "following");
    }
    follow.setOnClickListener(ClickButtonFollow(item.ID, follow));
    row.addView(follow);
    return row;
}

/**
 * A play button and obj1 as its title; a tap either stops the current sound or starts obj2.
 */
private View soundRow(final ListAD.MenuResult item) {
    LinearLayout row = new LinearLayout(c);
    row.setOrientation(LinearLayout.HORIZONTAL);
    row.setGravity(android.view.Gravity.CENTER_VERTICAL);
    row.setPadding(dpToPx(10), dpToPx(5), dpToPx(10), dpToPx(5));
    final Button play = new Button(c);
    play.setTypeface(tf);
    play.setText("پخش");
    row.addView(play);
    row.addView(rowText(item.obj1, "#212121"), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    play.setOnClickListener(v -> {
        buttonEffect(play);
        // the tag names the sound this button started; a second tap stops it
        boolean playing = Sync.playerMEDIA != null && play.getTag() != null;
        // Runs on every tap, so starting one row stops whatever any row was playing. Another row's
        // button keeps its stop label and tag; on its next tap it sees a live player, so it stops
        // that player and resets itself instead of starting.
        stopInlineVideoSafely();
        if (playing) {
            play.setTag(null);
            play.setText("پخش");
            return;
        }
        // The separate music player is paused first so the two do not play together.
        pauseMusicIfNeeded();
        PlaySound(c, item.obj2, item.obj3.equals("1"));
        // The tag marks this button as the one that started the current sound.
        play.setTag(item.obj2);
        play.setText("توقف");
    });
    return row;
}

/**
 * Builds the question, then one line per option with its label, its count and a bar sized by its
 * share of all votes.
 */
private View surveyRow(final ListAD.MenuResult item) {
    // no padding of its own: the SanjeshGetUpdate answer puts the new row inside this one
    LinearLayout row = new LinearLayout(c);
    row.setOrientation(LinearLayout.VERTICAL);
    row.addView(rowText(item.obj2, "#212121"));
    // Split with a character class because | alone is a regex alternation; obj4 must hold a whole
    // number for every option, or parsing or indexing throws.
    String[] options = item.obj3.split("[|]");
    String[] counts = item.obj4.split("[|]");
    int total = 0;
    for (String n : counts) total += Integer.parseInt(n);
    for (int i = 0; i < options.length; i++) {
        // An obj5 of -1 matches no index, so no option is marked as mine.
        final boolean mine = String.valueOf(i).equals(item.obj5);
        final String vote = i + "-" + item.obj1;
        LinearLayout line = new LinearLayout(c);
        line.setOrientation(LinearLayout.VERTICAL);
        line.addView(rowText(options[i] + " (" + counts[i] + ")", mine ? "#2E7D32" : "#212121"));
        View bar = new View(c);
        bar.setBackgroundColor(Color.parseColor(mine ? "#2E7D32" : "#90A4AE"));
        // Bar width in dp is (width - 20) times this count over the total, with the total floored
        // at 1 so no votes gives empty bars: width 392 and counts 3|1 give 279 and 93 dp.
        LinearLayout.LayoutParams size = new LinearLayout.LayoutParams(dpToPx((width - 20) * Integer.parseInt(counts[i]) / Math.max(total, 1)), dpToPx(6));
        size.setMargins(dpToPx(10), 0, dpToPx(10), dpToPx(4));
        line.addView(bar, size);
        line.setOnClickListener(v -> {
            buttonEffect(v);
            // A tap on my option removes my vote and a tap on any other adds one, sending
            // "index-id" such as 1-42.
            Data.DownloadString(mine ? "SanjeshRem" : "SanjeshAdd", false, vote);
        });
        row.addView(line);
    }
    TS70 = row;
    return row;
}

/**
 * Stop and release are tried separately so release still runs when stop throws; the reference is
 * cleared, and LastStateMEDIA is reset to -1 even when there was no player.
 */
private void stopInlineVideoSafely() {
try {
if (Sync.playerMEDIA != null) {
try { Sync.playerMEDIA.stop(); } catch (Exception ignored) {}
try { Sync.playerMEDIA.release(); } catch (Exception ignored) {}
Sync.playerMEDIA = null;
}

} catch (Exception ignored) {
}
Sync.LastStateMEDIA = -1;
}

/**
 * Pauses Sync.mediaPlayer through PlayerCheck only while it is playing, ignoring any failure.
 */
private void pauseMusicIfNeeded() {
try {
if (Sync.mediaPlayer != null && Sync.mediaPlayer.isPlaying()) {
PlayerCheck.PausePlay(PlayerCheck.ImagePlay);
}
} catch (Exception ignored) {
}
}

private Cursor runUserCursor(String sql) {
try {
return DataBase.RunQueryWithResult(Sync.RUNIDUSER, sql);
} catch (Exception e) {
return null;
}
}

/**
 * Accepts null and an already closed cursor, and swallows errors from close.
 */
private static void closeCursorSafely(Cursor cursor) {
if (cursor == null) return;
try {
if (!cursor.isClosed()) cursor.close();
} catch (Exception ignored) {
}
}

/**
 * Publishes the shortcut with id EXIST2, which PERMISION looks for, as the only dynamic shortcut
 * and asks the launcher to pin it, then re-checks the permission panel about 5 s later so the
 * shortcut item can show as done. setDynamicShortcuts replaces every dynamic shortcut the app had.
 */
public static void addShortcut(){
    try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            ShortcutManager s = MainFirst.AC.getSystemService(ShortcutManager.class);
            List<ShortcutInfo> pinnedShortcuts = s.getPinnedShortcuts();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                Intent intent = new Intent(MainFirst.AC, MainFirst.class);
                // The shortcut opens MainFirst with ACTION_CREATE_SHORTCUT.
                intent.setAction(Intent.ACTION_CREATE_SHORTCUT);

                ShortcutInfo pin = new ShortcutInfo.Builder(MainFirst.AC, "EXIST2").setShortLabel("Zeebinfo")
                        .setLongLabel("Zeebinfo+").setIcon(Icon.createWithResource(MainFirst.AC, R.drawable.ic_launcher))
                        .setIntent(intent).build();

                ShortcutManager shortcutManager = s;
                shortcutManager.setDynamicShortcuts(Arrays.asList(pin));
                shortcutManager.requestPinShortcut(pin, null);


                final Handler handler = new Handler();
                Runnable runnableCode = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (Perminssion != null) AdapterALL.PERMISION(Perminssion, true);
                        } catch (Exception e) {

                        }

                    }
                };
                handler.postAtTime(runnableCode, SystemClock.uptimeMillis() + 5000);
                handler.postDelayed(runnableCode, 5000);

            }
        }
    } catch (Exception ignored){}



}

/**
 * Only on TV: the view becomes focusable, even in touch mode, grows to 108% over 120 ms while
 * focused, and returns to full size when it loses focus. Elsewhere the view is left untouched. On
 * TV it replaces any focus listener the view already had.
 */
public void applyFocusEffect(final View view) {
if (view == null) return;


if (Sync.ISTV()) {
view.setFocusable(true);
view.setFocusableInTouchMode(true);


view.setOnFocusChangeListener((v, hasFocus) ->
v.animate()
.scaleX(hasFocus ? 1.08f : 1f)
.scaleY(hasFocus ? 1.08f : 1f)
.setDuration(120)
.start()
);
}
}
}
