/*
 * Decides when to offer a full restart of the app, judged by MainFirst.AC.GETMEMORY(), and
 * performs it by relaunching the launcher activity and ending the process. RESTART handles the
 * general case. RESTARTGAME handles the game case, and its restart carries Action, Fun, Data and
 * Title extras. DATE with MIN, and DATEGame with MINGame, act as cooldown clocks, and FILM and
 * GAME restart them with shorter limits. The static Show flag is shared by both prompts, so only
 * one can be open.
 */
package in.prirero.messenger;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import in.prirero.messenger.ui.download.FRAGShowDownload;
import in.prirero.messenger.ui.game.Game;
import in.prirero.messenger.ui.game.Syncer;
import in.prirero.messenger.ui.home.HomeFragment;
import in.prirero.messenger.ui.social.MainQ;
import in.prirero.messenger.ui.socialResult.MainQR;

public class RESTART {
    public static boolean MESSANGER = false;
    public static boolean SOCIAL = false;
    /**
     * Minute limit checked against DATE before RESTART may prompt: 20 at start, 5 after FILM, 15
     * after "not now" and 7 after the dialog is cancelled.
     */
    public static int MIN = 20;
    /**
     * Minute limit checked against DATEGame before RESTARTGAME may prompt: 10 at start and 4 after
     * GAME; answers to the game prompt do not change it.
     */
    public static int MINGame = 10;
    /**
     * Empty means no clock has started yet, which lets the time check pass at once.
     */
    public static String DATE = "";
    public static String DATEGame = "";

    /**
     * Restarts the general clock from now with a 5-minute limit.
     */
    public static void FILM()
    {
        DATE = DateTimeCAL.getNowDateTime();
        MIN = 5;
    }
    /**
     * Restarts the game clock from now with a 4-minute limit.
     */
    public static void GAME()
    {
        DATEGame= DateTimeCAL.getNowDateTime();
        MINGame = 4;
    }
    /**
     * Does nothing when MainFirst.AC is null or when memory is non-zero and below 700. Above 900
     * it restarts without asking. Otherwise, meaning 700 to 900 or a reading of 0, it may prompt.
     */
    public static void RESTART(Context context) {
        if(MainFirst.AC==null)
            return;

        double mem=MainFirst.AC.GETMEMORY();
        if (mem >= 700 || mem==0) {
            // A first reading of 0 starts both clocks now, so the prompt waits a full MIN from
            // this call instead of appearing at once.
            if (mem==0 && DATE.equals(""))
            {
                DATE = DateTimeCAL.getNowDateTime();
                DATEGame = DateTimeCAL.getNowDateTime();
            }
            if (mem > 900) {
                triggerRebirth(context);
            }
            else {
                // Each nested check below must hold: no game open, MainQR.AC, MainQ.AC and
                // HomeFragment.AC null, no download within 400 by CompareSecound, Syncer not
                // connecting, no music playing or paused, and no prompt showing. If any fails, the
                // method returns with the clocks unchanged, so the next call checks again.
                if (DATE.equals("") || DateTimeCAL.CompareMinuts(DateTimeCAL.getNowDateTime(),DATE) >= MIN) {
                    if (Game.ACTIV==null && MainQR.AC == null && MainQ.AC==null)
                        if (FRAGShowDownload.LastDateTimeDownload.equals("") || DateTimeCAL.CompareSecound(DateTimeCAL.getNowDateTime(),FRAGShowDownload.LastDateTimeDownload) >= 400)
                            if(!Syncer.InConnect)
                            if(HomeFragment.AC==null)
                            if(Sync.mediaPlayer==null || (!Sync.mediaPlayer.isPlaying() && !Sync.PauseMusic))
                            if(!Show)
                            {
                                // Set before the dialog is built, so a call during its display
                                // cannot open a second one.
                                Show=true;
                                AlertDialog prompts = new AlertDialog.Builder(context)
                                        .setTitle("ZeebInfo+ BOOSTING")
                                        .setCancelable(true)
                                        .setMessage("برای افزایش سرعت زیب اینفو نیاز به راه اندازی مجدد است")
                                        .setPositiveButton("راه اندازی مجدد", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                triggerRebirth(context);
                                            }
                                        })
                                        .setNegativeButton("فعلا نه !", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                // "Not now" restarts the clock with a 15-minute
                                                // limit and allows future prompts.
                                                DATE = DateTimeCAL.getNowDateTime();
                                                MIN = 15;
                                                Show = false;
                                            }
                                        })
                                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                            @Override
                                            public void onCancel(DialogInterface dialog) {
                                                // Cancelling with back or an outside tap waits a
                                                // shorter 7 minutes.
                                                DATE = DateTimeCAL.getNowDateTime();
                                                MIN = 7;
                                                Show = false;
                                            }
                                        })
                                        .setIcon(R.drawable.fast)
                                        .show();

                                TextView txt=prompts.findViewById(android.R.id.message);
                                TextView txt2=prompts.findViewById(R.id.alertTitle);
                                Button btn1=prompts.findViewById(android.R.id.button1);
                                Button btn2=prompts.findViewById(android.R.id.button2);
                                Button btn3=prompts.findViewById(android.R.id.button3);
                                // The font comes from the dialog's own context.
                                Typeface t = Typeface.createFromAsset(txt.getContext().getAssets(), "Fonts/BHoma.ttf");
                                txt.setTypeface(t);
                                txt2.setTypeface(t);
                                btn1.setTypeface(t);
                                btn2.setTypeface(t);
                                btn3.setTypeface(t);
                                if(Sync.Night)
                                {
                                    prompts.getWindow().setBackgroundDrawableResource(R.color.blackmin);
                                    txt.setTextColor(Color.WHITE);
                                }
                            }
                }
            }
        }
    }
    /**
     * Returns false only when it shows the game prompt; every other path, including no
     * MainFirst.AC, low memory, a running cooldown or a blocking activity, returns true.
     */
    public static boolean RESTARTGAME(Context context,String Action,String Fun,String Data,String Title) {
        if(MainFirst.AC==null)
            return true;
        try {
            // Calls MainFirst.RemRam first and ignores its errors; MainFirst.AC is checked again
            // after this call before GETMEMORY is used.
            MainFirst.RemRam(MainFirst.AC);
        }
        catch (Exception ignored)
        {

        }
        if(MainFirst.AC==null)
            return true;

        double mem=MainFirst.AC.GETMEMORY();
        // The threshold here is 540, and unlike RESTART there is no forced restart at any level.
        if (mem >= 540 || mem==0) {
            if (mem==0 && DATEGame.equals(""))
            {
                // A reading of 0 with no game clock starts both clocks, so the next prompt waits
                // MINGame minutes.
                DATE = DateTimeCAL.getNowDateTime();
                DATEGame = DateTimeCAL.getNowDateTime();
            }
                if (DATEGame.equals("") || (DateTimeCAL.CompareMinuts(DateTimeCAL.getNowDateTime(),DATEGame) >= MINGame))
                {
                    // Each guard returns true without touching the clocks. Unlike RESTART, only a
                    // playing player blocks, not a paused one, and HomeFragment and MainQ are not
                    // checked.
                    if(Game.ACTIV!=null)
                        return true;
                    if(Sync.mediaPlayer!=null && Sync.mediaPlayer.isPlaying())
                        return true;
                    if (!FRAGShowDownload.LastDateTimeDownload.equals("") && DateTimeCAL.CompareSecound(DateTimeCAL.getNowDateTime(),FRAGShowDownload.LastDateTimeDownload) < 400)
                        return true;
                    if (Syncer.InConnect)
                        return true;
                    if(Show)
                        return true;
                    Show=true;
                    AlertDialog prompts = new AlertDialog.Builder(context)
                            .setTitle("GAME BOOSTER")
                            .setCancelable(true)
                            .setMessage("برای افزایش سرعت بازی نیاز به راه اندازی مجدد است\nمجدد به صورت خودکار وارد خواهید شد")
                            .setPositiveButton("افزایش سرعت", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    // Restarts with the caller's values attached, so the
                                    // relaunched activity can receive them as extras.
                                    triggerRebirth(context,Action,Fun,Data,Title);
                                }
                            })
                            .setNegativeButton("فعلا نه !", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Only Show is cleared here and DATEGame is kept, so the next
                                    // call can prompt again straight away if memory is still high.
                                    Show = false;
                                }
                            })
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    Show = false;
                                }
                            })
                            .setIcon(R.drawable.fast)
                            .show();

                    TextView txt = prompts.findViewById(android.R.id.message);
                    TextView txt2 = prompts.findViewById(R.id.alertTitle);
                    Button btn1 = prompts.findViewById(android.R.id.button1);
                    Button btn2 = prompts.findViewById(android.R.id.button2);
                    Button btn3 = prompts.findViewById(android.R.id.button3);
                    Typeface t = Typeface.createFromAsset(txt.getContext().getAssets(), "Fonts/BHoma.ttf");
                    txt.setTypeface(t);
                    txt2.setTypeface(t);
                    btn1.setTypeface(t);
                    btn2.setTypeface(t);
                    btn3.setTypeface(t);
                    if(Sync.Night)
                    {
                        prompts.getWindow().setBackgroundDrawableResource(R.color.blackmin);
                        txt.setTextColor(Color.WHITE);
                    }
                    return false;
                }

        }
        return true;
    }

    /**
     * Posts to the main looper, so it can be called from any thread and runs after the current
     * main-thread work. It starts the launcher activity as the root of a cleared task, then kills
     * this process.
     */
    public static void triggerRebirth(Context context) {
        Handler h=new Handler(Looper.getMainLooper());
        h.post(()->
        {
            Intent intent = Intent.makeRestartActivityTask(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).getComponent());
            context.startActivity(intent);
            android.os.Process.killProcess(android.os.Process.myPid());
        });

    }
    /**
     * Runs at once on the calling thread. The Action value is stored under the extra key "AC", and
     * the process ends through Runtime.exit(0) instead of killProcess.
     */
    public static void triggerRebirth(Context context, String Action,String Fun,String Data,String Title) {
        Intent intent = Intent.makeRestartActivityTask(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).getComponent());
        intent.putExtra("AC", Action);
        intent.putExtra("Fun", Fun);
        intent.putExtra("Data", Data);
        intent.putExtra("Title", Title);
        context.startActivity(intent);
        Runtime.getRuntime().exit(0);
    }


    /**
     * Shared by both prompts. It is cleared by "not now" and by cancel, and left true once restart
     * is chosen because the process then ends.
     */
    public static boolean Show=false;
}
