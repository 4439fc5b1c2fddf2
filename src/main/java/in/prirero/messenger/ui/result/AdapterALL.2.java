package in.prirero.messenger.ui.result;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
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
import in.prirero.messenger.ListAD;
import in.prirero.messenger.MainFirst;
import in.prirero.messenger.R;
import in.prirero.messenger.Sync;
import in.prirero.messenger.ui.main.Redirect;

import java.io.File;
import java.util.Random;

public class AdapterALL extends ArrayAdapter<ListAD.MenuResult> {
      Typeface tf ;

       /**
        * Chosen at random once per class load. Timer and update tags store it, so a scheduled tick
        * only continues while the view's tag still holds this value.
        */
       public static int KEYS=new Random().nextInt() ;
    Context c ;


    static void PlaySound(Context context, String linkSong, boolean music) {
        try {
            // An http link also starts a cache download, but playback below still streams from
            // linkSong itself.
            if (linkSong.indexOf("http",0) >=0) DownloadMusic(linkSong, music);

            DefaultTrackSelector trackSelector = new DefaultTrackSelector(context, new AdaptiveTrackSelection.Factory());

            // A new player is built and stored in Sync.playerMEDIA on every call. Any exception
            // during setup leaves playback silent.
            Sync.playerMEDIA = new ExoPlayer.Builder(context)
                    .setTrackSelector(trackSelector)
                    .build();

            MediaItem mediaItem = MediaItem.fromUri(linkSong);
            Sync.playerMEDIA.addMediaItem(mediaItem);
            Sync.playerMEDIA.prepare();
            Sync.playerMEDIA.play();
            // Music loops. Other sounds play once.
            if (music)
                Sync.playerMEDIA.setRepeatMode(Player.REPEAT_MODE_ALL);
        } catch (Exception e) {
        }
    }


    /**
     * Saves the file under its last URL path segment in the app data directory. A cached file over
     * 5000 bytes is treated as complete and its path is returned. Otherwise a background download
     * starts and the method returns null.
     */
    public static String DownloadMusic(final String Link, final boolean music) {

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
                                // Removes a partial file on failure, so a later call does not
                                // mistake it for a cached copy.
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
     * Returns the installed versionName, or the sentinel "-1" when the package is not found or the
     * lookup fails.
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

    public View ButtonInstall(View row, ListAD.MenuResult D){
        TextView txtVerUser = row.findViewById(R.id.VerUser);
        txtVerUser.setVisibility(View.GONE);
        if (Sync.Night)
            txtVerUser.setTextColor(Color.WHITE);
        else
            txtVerUser.setTextColor(Color.parseColor(D.obj1));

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
        String V = isPackageExisted(D.obj4);
        // Not installed shows Install. Otherwise Uninstall is shown, and the version check picks
        // Run when the installed version is equal or newer, and Update with the installed version
        // text when it is older.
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
        // Values of five characters or fewer hide the mode button. The first keyword that matches
        // sets the label, so earlier checks win, for example "pro" over "mod".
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
        if (D.obj8.length() > 5) {
            btnData.setVisibility(View.VISIBLE);
        }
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
                    // Sent on every install click. Any failure, including a null
                    // PagerViewImage.AC, is swallowed.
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
                Intent sendIntent = c.getPackageManager().getLaunchIntentForPackage(D.obj4);
                // Packages with no launcher entry return null and are ignored.
                if (sendIntent != null) c.startActivity(sendIntent);
            }
        });

        return row ;
    }

    public static void buttonEffect(View button) {
        AlphaAnimation buttonClick = new AlphaAnimation(1.0f, 0.1f);
        button.startAnimation(buttonClick);
    }

    /**
     * Scales from the centre while fading in. Each part repeats once in reverse, and fillAfter
     * keeps the state at the end.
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

    private Animation prepareAnimation(Animation anim) {
        anim.setRepeatCount(1);
        anim.setRepeatMode(Animation.REVERSE);
        return anim;
    }

    /**
     * Compares dotted versions segment by segment, reading each segment's digits as a number (48
     * is '0'), and returns 1, -1 or 0. Example: "1.10" against "1.9" gives 10 > 9, so 1. A missing
     * segment counts as 0, so "1.0" equals "1".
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
            vnum1 = vnum2 = 0;
            i++;
            j++;
        }
        return 0;
    }

    public void showKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) PagerViewImage.AC.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Forces the soft keyboard only when no view is already accepting text.
            if (imm.isAcceptingText()) {

            } else
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        } catch (Exception e) {
        }
    }

    public Handler handler;

    /**
     * One countdown tick. The view's id holds the seconds left, and each call lowers it by one
     * before drawing. Ticking stops at zero, when the activity is finishing, or when the view's
     * tag no longer carries this process's KEYS.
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
            // The first tick replaces the "[TIMER]" placeholder. Later ticks find the previous
            // rendered value through tg.TimerText and swap in the new one, so TimerText must be
            // updated after every redraw.
            title1.setText(Html.fromHtml(Title.replace("[TIMER]",ret).replace(""+tg.TimerText,ret).replace("\n","<br>")));
            tg.TimerText=ret;
            MainFirst.AC.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Posting from the UI thread ties the one-second reschedule to the main
                    // looper. Each tick schedules only the next one.
                    handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            if (((Activity) title1.getContext()).isFinishing())
                                return;
                            try {
                                ListAD.TAGTET f= (ListAD.TAGTET) title1.getTag();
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
     * Makes each "#id," run clickable. A span covers the '#' up to the character before the next
     * comma, and a click passes the id without '#' to Redirect.slector, appended to Data.
     */
    private static SpannableStringBuilder addClickablePart( String str, final String Action , final String Fun, final String Data) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(str);
        int idx1 = str.indexOf("#");

        while (idx1 != -1) {

            int idx2 = str.indexOf(",", idx1) + 1;
            final String clickString = str.substring(idx1, idx2 - 1);
            ssb.setSpan(new ClickableSpan() {

                @Override
                public void onClick(View widget) {
                    String id=clickString.replace("#", "").trim();

                       Redirect.slector(Action, Fun, Data + id, id,"",null,0,0);

                }
            }, idx1, idx2 - 1, 0);
            // The search resumes after the comma, so each tag is handled once.
            idx1 = str.indexOf("#", idx2);
        }

        return ssb;
    }
    /**
     * Handles two inline tokens. "[UpdateN-a-b]" is removed and split on '-', so "[Update5-x-y]"
     * yields N=5, a="x", b="y". "[TIMERn.x]" is turned into "[TIMER]", and n becomes the countdown
     * seconds.
     */
    public void CheckUpdateText(TextView txtmsg,String Message){

        int Intext=Message.indexOf("[Update",0);
        if(Intext>=0) {
            int E=Message.indexOf("]",Intext);
            String FindT=Message.substring(Intext,E+1);
            String[] Upd=FindT.replace("[Update","").replace("]","").split("-");
            Message=Message.replace(FindT,"").replace("\n","<br>");
            txtmsg.setText(Html.fromHtml(Message));

            ListAD.TAGTET tg=new ListAD.TAGTET();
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
            // Splits on a literal dot. For "3600.5" the id becomes 3600, and because SETTIME
            // decrements first, the first shown value is 3599 seconds.
            String[] tt=Timer.split("[.]");
            txtmsg.setId(Integer.parseInt(tt[0]));
            // Also stores KEYS under a separate key, alongside the TAGTET tag set below.
            txtmsg.setTag(R.string.bottom_sheet_behavior,KEYS);
            ListAD.TAGTET tg=new ListAD.TAGTET();
            tg.ID=KEYS;
            tg.TimerText="[TIMER]";
            txtmsg.setTag(tg);
            SETTIME(txtmsg);
        }
    }


}
