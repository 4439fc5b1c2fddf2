/*
 * Handles an incoming link and finishes once it has launched a screen, except where it must wait
 * for the user. onCreate starts the Sync service and loads the colour pair in Sync.Theme once. It
 * then runs OPENER, which tests the decoded link against a fixed series of patterns and starts the
 * matching screen with extras taken from the link. The static OpenProfile and OpenUI helpers build
 * their intent on the first non-null of MainFirst.AC, Message.MAC and Game.ACTIV, falling back to
 * Sync.C.
 */
package in.prirero.messenger;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import in.prirero.messenger.ui.game.Game;
import in.prirero.messenger.ui.result.PagerViewImage;
import in.prirero.messenger.ui.socialResult.MainQR;

import java.net.URLDecoder;

public class opener extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Replaces the process-wide default uncaught-exception handler, so it applies to every
        // thread, not just this activity.
        Thread.setDefaultUncaughtExceptionHandler(new TaggedExceptionHandler("Opener"));
        // The Sync service is started first, before anything below reads or sends through Sync.
        startService(new Intent(getApplicationContext(), Sync.class));
        Process.KEY();
        // The theme is read only when Sync.Theme is still empty; night mode takes Sync.ThemeNight
        // and skips the database.
        if (Sync.Theme.equals("")){
            if (!Sync.Night) {
                // Column 1 of the 'Theme' row holds the "primary~dark" colour string; with no row
                // the built-in pair is used.
                Cursor cur = DataBase.RunQueryWithResultMain("Select * from TSettingApp where ID='Theme'");
                if (cur.getCount() == 0)
                    Sync.Theme = "#075E54~#03352F";
                else {
                    cur.moveToFirst();
                    Sync.Theme = cur.getString(1);
                }
                cur.close();
            }else
                Sync.Theme = Sync.ThemeNight;
        }
        // OPENER runs before super.onCreate and ends with finish() on every path but the command
        // dialog.
        OPENER();
        super.onCreate(savedInstanceState);
    }

    /**
     * Branches are tried in order and the first substring match wins, so a link containing both
     * "share" and "comment" takes the share branch. Any exception in a branch is swallowed by the
     * outer catch and the activity just finishes.
     */
    void OPENER() {
        try {
            Intent in = getIntent();
            String LNK = in.getDataString();
            LNK = URLDecoder.decode(LNK);
            if (LNK !=null )
            if (LNK.indexOf("=P-", 0) >= 0) {
                //Open profile
                OpenProfile(LNK.split("=P-")[1]);
            } else if (LNK.indexOf("=UI-", 0) >= 0) {
                //Open User Interface
                OpenUI(LNK.split("=UI-")[1].split("&")[0], LNK.split("=UI-")[1].split("&")[1]);
            } else if (LNK.indexOf("market://", 0) >= 0 || LNK.indexOf("https://play.google.com", 0) >= 0) {
                //Show the app page for a store link
                String PackageName = LNK.replace("market://details?id=", "").replace("https://play.google.com/store/apps/details?id=", "");
                PackageName = PackageName.split("&")[0];

                Intent intent = new Intent(this, PagerViewImage.class);
                intent.putExtra("Fun", "AppShow");
                intent.putExtra("Data", PackageName);
                intent.putExtra("Title", "");
                intent.putExtra("Action", "");
                intent.putExtra("Image", "0");
                intent.putExtra("w", 0);
                intent.putExtra("h", 0);
                startActivity(intent);
            } else if (LNK.indexOf("share", 0) >= 0) {
                // The segments after "share/" are Fun, Data, Title, Image ("--" turned back into
                // "/"), Action, w and h. E.g. ".../share/F/7/T/x--y.png/A/100/200" gives Image
                // "x/y.png", w 100, h 200. Fewer than seven segments or a non-numeric size throws
                // and the activity finishes.
                String[] S = (LNK.split("share/")[1]).split("/");
                Intent intent = new Intent(this, PagerViewImage.class);
                intent.putExtra("Fun", S[0]);
                intent.putExtra("Data", S[1]);
                intent.putExtra("Title", S[2]);
                intent.putExtra("Image", S[3].replace("--", "/"));
                intent.putExtra("Action", S[4]);
                intent.putExtra("w", Integer.parseInt(S[5]));
                intent.putExtra("h", Integer.parseInt(S[6]));
                startActivity(intent);
            } else if (LNK.indexOf("comment", 0) >= 0) {
                //For Social QR code
                Intent intent = new Intent(this, MainQR.class);
                // The link is read as comment/ID/Code; a Code of "0" gives type "AtoZ", anything
                // else "goto".
                String ID = LNK.split("comment/")[1].split("/")[0];
                String Code = LNK.split("comment/")[1].split("/")[1];
                intent.putExtra("IDQ", ID);
                if (Code.equals("0"))
                    intent.putExtra("type", "AtoZ");
                else
                    intent.putExtra("type", "goto");
                intent.putExtra("code", Code);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else if (LNK.indexOf("social", 0) >= 0) {
                //For Social QR code
                Intent intent = new Intent(this, MainQR.class);
                // Everything after "social/", including any further slashes, becomes IDQ.
                intent.putExtra("IDQ", LNK.split("social/")[1]);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else {
                //Open an activity named in the link, or run a command
                LNK = LNK.split("aspx")[1].replace("?", "");
                // The %KEY placeholder is filled from Process.KEY() only when the remainder
                // contains one of the four listed host prefixes, compared case-insensitively.
                if (LNK.toLowerCase().indexOf("https://new.messenger.example", 0) >= 0
                        || LNK.toLowerCase().indexOf("https://messenger.example", 0) >= 0
                        || LNK.toLowerCase().indexOf("https://web.messenger.example", 0) >= 0
                        || LNK.toLowerCase().indexOf("https://app.messenger.example", 0) >= 0)
                    LNK = LNK.replace("%KEY", Process.KEY());

                // The text after the first "@@@" is shown in a dialog and passed to Sync.Send only
                // on OK. Cancel, back and OK each finish the activity, and the return skips the
                // finish() at the end so the dialog stays up.
                if (LNK.indexOf("RUNCOMAND", 0) >= 0) {
                    final String COM = LNK.split("@@@")[1];
                    new AlertDialog.Builder(this)
                            .setMessage(COM)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface d, int w) {
                                    Sync.Send(COM);
                                    finish();
                                }
                            })
                            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface d, int w) {
                                    finish();
                                }
                            })
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface d) {
                                    finish();
                                }
                            })
                            .show();
                    return;
                } else {
                    // datas[1] up to "&" names an activity in this package. Up to four extras take
                    // their key from after "&" in datas[1], [3], [5], [7] and their value from
                    // before "&" in datas[2], [4], [6], [8]. E.g. "x=Chat&id=42" gives class
                    // in.prirero.messenger.Chat with extra id=42.
                    String[] datas = LNK.split("=");
                    if (datas.length > 1) {
                        Intent MessagesMain = new Intent();
                        MessagesMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        MessagesMain.setClassName(this, "in.prirero.messenger." + datas[1].split("&")[0]);
                        // A piece without "&" stops adding further extras, but the activity is
                        // still started with those already set.
                        try {
                            if (datas.length >= 3)
                                MessagesMain.putExtra(datas[1].split("&")[1], datas[2].split("&")[0]);
                            if (datas.length >= 5)
                                MessagesMain.putExtra(datas[3].split("&")[1], datas[4].split("&")[0]);
                            if (datas.length >= 7)
                                MessagesMain.putExtra(datas[5].split("&")[1], datas[6].split("&")[0]);
                            if (datas.length >= 9)
                                MessagesMain.putExtra(datas[7].split("&")[1], datas[8].split("&")[0]);
                        } catch (Exception e) {
                        }
                        // An activity name that cannot be resolved throws here and is swallowed by
                        // the outer catch.
                        startActivity(MessagesMain);
                    }
                }
            }
        } catch (Exception e) {
        }
        finish();
    }

    /**
     * Static, so other screens can call it without this activity. Only the Sync.C fallback adds
     * FLAG_ACTIVITY_NEW_TASK, and all exceptions are swallowed.
     */
    public static void OpenProfile(String Data) {
        try {
            Intent intent;
            if (MainFirst.AC != null) {
                intent = new Intent(MainFirst.AC, PagerViewImage.class);
            } else if (Message.MAC != null) {
                intent = new Intent(Message.MAC, PagerViewImage.class);
            } else if (Game.ACTIV != null)
                intent = new Intent(Game.ACTIV, PagerViewImage.class);
            else
                intent = new Intent(Sync.C, PagerViewImage.class);

            intent.putExtra("Fun", "ProfileShow");
            intent.putExtra("Data", Data);
            intent.putExtra("Title", "نمایش پروفایل");
            intent.putExtra("Action", "ShowRN");
            intent.putExtra("Image", "0");
            intent.putExtra("w", 0);
            intent.putExtra("h", 0);
            if (MainFirst.AC != null) {
                MainFirst.AC.startActivity(intent);
            } else if (Message.MAC != null) {
                Message.MAC.startActivity(intent);
            } else if (Game.ACTIV != null) {
                Game.ACTIV.startActivity(intent);
            } else {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Sync.C.startActivity(intent);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Has no try/catch, so failures reach the caller; from OPENER they end in its outer catch.
     * NEW_TASK is always set. The launch step does not check Game.ACTIV, so when only that is
     * non-null the intent is built on it but started through Sync.C.
     */
    public static void OpenUI(String Fun, String Data) {
        Intent intent;
        if (MainFirst.AC != null) {
            intent = new Intent(MainFirst.AC, PagerViewImage.class);
        } else if (Message.MAC != null) {
            intent = new Intent(Message.MAC, PagerViewImage.class);
        } else if (Game.ACTIV != null)
            intent = new Intent(Game.ACTIV, PagerViewImage.class);
        else
            intent = new Intent(Sync.C, PagerViewImage.class);

        intent.putExtra("Fun", Fun);
        intent.putExtra("Data", Data);
        intent.putExtra("Title", "نمایش اطلاعات");
        intent.putExtra("Action", "ShowRN");
        intent.putExtra("Image", "0");
        intent.putExtra("w", 0);
        intent.putExtra("h", 0);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (MainFirst.AC != null)
            MainFirst.AC.startActivity(intent);
        else if (Message.MAC != null)
            Message.MAC.startActivity(intent);
        else
            Sync.C.startActivity(intent);
    }
}
