/*
 * Turns an action name plus function, data, title, image and size arguments into app behaviour:
 * starting a screen with extras, showing a dialog, playing audio, or sending a request. slector
 * first handles an optional dash suffix by showing a picker or confirmation dialog, whose choice
 * calls slector again with the bare action; otherwise one switch maps the action name to its
 * handling. Every path relies on the static ActivityRun holding a live Activity, and many share
 * static state in Sync, PagerViewImage.AC, MainFirst.AC and similar holders. GenrateRow parses a
 * delimited menu text into MenuResult rows, counting unread sub-items against a local TCountcheck
 * table and recording each list's newest id in LASTUPDATE.
 */
package in.prirero.messenger.ui.main;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.ObjectKey;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.material.snackbar.Snackbar;

import in.prirero.messenger.CommanderGroup;
import in.prirero.messenger.Controll;
import in.prirero.messenger.DataBase;
import in.prirero.messenger.GifStore;
import in.prirero.messenger.ListAD;
import in.prirero.messenger.MainFirst;
import in.prirero.messenger.Message;
import in.prirero.messenger.NumberLogin;
import in.prirero.messenger.PlayerCheck;
import in.prirero.messenger.QR;
import in.prirero.messenger.R;
import in.prirero.messenger.REQPermtion;
import in.prirero.messenger.RESTART;
import in.prirero.messenger.RR;
import in.prirero.messenger.Setting;
import in.prirero.messenger.ShowListAction;
import in.prirero.messenger.Sync;
import in.prirero.messenger.ToastC;
import in.prirero.messenger.VideoPlay;
import in.prirero.messenger.bil;
import in.prirero.messenger.ui.CAL.Calender;
import in.prirero.messenger.ui.CAL.ReminderAdd;
import in.prirero.messenger.ui.CAL.ReminderView;
import in.prirero.messenger.ui.chat.chat;
import in.prirero.messenger.ui.download.Downloader;
import in.prirero.messenger.ui.download.FRAGShowDownload;
import in.prirero.messenger.ui.game.Connect;
import in.prirero.messenger.ui.game.Game;
import in.prirero.messenger.ui.result.GalleryActivity;
import in.prirero.messenger.ui.result.PagerViewImage;
import in.prirero.messenger.ui.social.Report;
import in.prirero.messenger.ui.social.ShowAllPost;
import in.prirero.messenger.ui.socialResult.MainQR;
import in.prirero.messenger.ui.story.RLocation;
import in.prirero.messenger.ui.story.Story;
import in.prirero.messenger.ui.story.StoryView;
import in.prirero.messenger.ui.support.SupportSend;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static members, so callers never create an instance; all shared state lives in the
 * two static fields below and in the static fields of other classes.
 */
public class Redirect {
    /**
     * Context for every Intent, dialog, inflater and permission check here; it must be set to the
     * activity currently on screen before slector, Message, checkRecord or checkCamera is called.
     */
    public static Activity ActivityRun;

    /**
     * One LastDataUpdate per FunAndData key, added or updated by GenrateRow when GenrateLiMMM is
     * true; an existing key has its LastID overwritten rather than getting a second entry.
     */
    public static List<ListAD.LastDataUpdate> LASTUPDATE = new ArrayList<>();

    /**
     * Returns false only when an exception escapes, RESTART.RESTARTGAME refuses a game action, or
     * RequestServer2 finds an empty field; handled and unknown actions both return true.
     * TextSelectItem is the action name, Funection and Data are its arguments, and URLImage,
     * imageView, width and height are used only by the image, media and gif cases.
     */
    public static boolean slector(String TextSelectItem, final String Funection, final String Data, final String Title, final String URLImage, final ImageView imageView, final int width, final int height) {
        try {
            // action and link are working copies: action loses its dash suffix below and link may
            // be replaced by a decoded form in OpenLink, while Data keeps the raw value.
            String action = TextSelectItem;
            String link = Data;
            // "action-SELECT-..." and "action-Message-..." first ask the user before running the action
            if (action.indexOf("-", 0) >= 0) {
                // The suffix form is name-Kind-arg-arg..., so "Chat-SELECT-abc" splits into name
                // "Chat", kind "SELECT" and argument "abc". A kind other than SELECT or Message
                // leaves action as the bare name and falls through to the main switch; a string
                // like "Chat-" splits to one element, so reading actionParts[1] throws and the
                // outer catch returns false.
                final String[] actionParts = action.split("-");
                final String finalAction = actionParts[0];
                action = finalAction;
                switch (actionParts[1]) {
                    case "SELECT":
                        // For SELECT, Data lists entries separated by backticks, each as
                        // id!!image!!name!!Semat; the list is built first so the dialog can show
                        // all choices at once.
                        List<ListAD.ListUserGroup> list = new ArrayList<>();
                        try {
                            for (String userEntry : Data.split("`")) {
                                try {
                                    // An entry with fewer than four fields throws on the index and
                                    // is dropped by the empty catch, so one bad entry never stops
                                    // the rest.
                                    String[] GRESULT = userEntry.split("!!");
                                    ListAD.ListUserGroup newsR = new ListAD.ListUserGroup();
                                    newsR.id = GRESULT[0];
                                    newsR.Image = GRESULT[1];
                                    newsR.Name = GRESULT[2];
                                    newsR.Semat = GRESULT[3];
                                    list.add(newsR);
                                } catch (Exception ignored) {
                                }
                            }
                            // Inflated with a null parent because the view is handed to the dialog
                            // builder, which attaches it.
                            View view = ActivityRun.getLayoutInflater().inflate(R.layout.selectmessage, null);
                            ListView ListUser = view.findViewById(R.id.selectMessage);
                            // The adapter uses Sync.C as its context while the dialog uses
                            // ActivityRun, so both must be set.
                            ListUser.setAdapter(new ShowListAction(Sync.C, R.layout.rowyoutext2, list));
                            android.app.AlertDialog.Builder alertadd = new android.app.AlertDialog.Builder(ActivityRun);
                            alertadd.setView(view);
                            // The shown dialog is kept so the click listener can close it before
                            // the chosen action runs.
                            final android.app.AlertDialog ListUserAlert = alertadd.show();

                            // Night mode only darkens the list background; the rows keep whatever
                            // styling ShowListAction gives them.
                            if (Sync.Night) {
                                ListUser.setBackgroundColor(Color.parseColor("#404040"));
                            }
                            ListUser.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // Closed first so the follow-up action, which may open another
                                    // dialog or screen, is not covered by this picker.
                                    ListUserAlert.hide();
                                    ListUserAlert.dismiss();
                                    // Runs the bare action with the SELECT argument joined to the
                                    // picked id by a backtick: for "Chat-SELECT-abc" and picked id
                                    // "42" the call is slector("Chat", ..., "abc`42", ...).
                                    // finalAction holds no dash, so the second call goes straight
                                    // to the main switch.
                                    slector(finalAction, Funection, actionParts[2] + "`" + list.get(position).id, Title, URLImage, imageView, width, height);

                                }
                            });
                        } catch (Exception ignored) {
                        }
                        // Returns at once; the real action runs only when a row is tapped, and
                        // dismissing the dialog runs nothing.
                        return true;
                    // For Message the parts are [2] title, [3] text, [4] confirm label with an
                    // optional colour word, and [5] cancel label or "0" for none; for example
                    // "Del-Message-Sure-Remove it?-YesRED-No".
                    case "Message":
                        AlertDialog alertDialog2 = new AlertDialog.Builder(ActivityRun).create();
                        alertDialog2.setCancelable(true);
                        alertDialog2.setTitle(actionParts[2]);
                        alertDialog2.setMessage(actionParts[3]);
                        alertDialog2.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialog) {
                                // Styling is done in the show listener because getButton only
                                // returns the buttons once the dialog has been shown.
                                Typeface typeface = Typeface.createFromAsset(ActivityRun.getAssets(), "Fonts/BHoma.ttf");

                                Button btn1 = alertDialog2.getButton(AlertDialog.BUTTON_POSITIVE);
                                btn1.setTextSize(13);
                                // The colour word is tested in the order BLUE, RED, PINK, so a
                                // label containing several uses the first of these; a label with
                                // none gets the fourth background.
                                if (actionParts[4].indexOf("BLUE", 0) >= 0)
                                    btn1.setBackgroundResource(R.drawable.ripelogin2);
                                else if (actionParts[4].indexOf("RED", 0) >= 0)
                                    btn1.setBackgroundResource(R.drawable.ripelogin1);
                                else if (actionParts[4].indexOf("PINK", 0) >= 0)
                                    btn1.setBackgroundResource(R.drawable.ripelogin3);
                                else
                                    btn1.setBackgroundResource(R.drawable.ripelogin4);
                                btn1.setTextColor(Color.parseColor("#FFFFFF"));
                                btn1.setTypeface(typeface);

                                Button btn3 = alertDialog2.getButton(AlertDialog.BUTTON_NEUTRAL);
                                btn3.setTextSize(13);
                                btn3.setTextColor(Color.parseColor("#E1163C"));
                                btn3.setTypeface(typeface);
                            }
                        });
                        // The visible label has all three colour words removed, so "YesRED" reads
                        // "Yes"; confirming reruns slector with the bare action and the untouched
                        // Data.
                        alertDialog2.setButton(AlertDialog.BUTTON_POSITIVE, actionParts[4].replace("RED", "").replace("BLUE", "").replace("PINK", ""), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                slector(finalAction, Funection, Data, Title, URLImage, imageView, width, height);
                            }
                        });
                        // A cancel label of "0" leaves out the neutral button; when present it
                        // only closes the dialog.
                        if (!actionParts[5].equals("0"))
                            alertDialog2.setButton(AlertDialog.BUTTON_NEUTRAL, actionParts[5], new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    //NOT CALL ANY THING
                                }
                            });
                        // Fonts are set again after show on the message, title and all three
                        // buttons, found by their framework ids.
                        alertDialog2.show();
                        TextView txtView5 = alertDialog2.findViewById(android.R.id.message);
                        TextView txtView0 = alertDialog2.findViewById(R.id.alertTitle);
                        Button btn6 = alertDialog2.findViewById(android.R.id.button1);
                        Button btn7 = alertDialog2.findViewById(android.R.id.button2);
                        Button btn8 = alertDialog2.findViewById(android.R.id.button3);
                        Typeface typeface = Typeface.createFromAsset(txtView5.getContext().getAssets(), "Fonts/BHoma.ttf");
                        txtView5.setTypeface(typeface);
                        txtView0.setTypeface(typeface);
                        btn6.setTypeface(typeface);
                        btn7.setTypeface(typeface);
                        btn8.setTypeface(typeface);
                        // In night mode the window background is darkened and the message text
                        // made white; other colours stay as set above.
                        if (Sync.Night) {
                            alertDialog2.getWindow().setBackgroundDrawableResource(R.color.blackmin);
                            txtView5.setTextColor(Color.WHITE);
                        }

                        // The confirmation dialog is the whole result of this call; the action
                        // itself waits for the confirm button.
                        return true;

                }

            }

            // Main dispatch on the bare action name; each case either returns itself or would fall
            // to the final return true.
            switch (action) {
                // Reuses an open PagerViewImage instead of starting a new one; nothing happens
                // when none is open.
                case ("UpdatePage"):
                    if (PagerViewImage.AC != null) {
                        try {
                            // A running media player is stopped, released and cleared first, and
                            // the pager is emptied and shows its loading state, so the old page's
                            // media does not play under the new one.
                            if (Sync.playerMEDIA != null) {
                                Sync.playerMEDIA.stop();
                                Sync.playerMEDIA.release();
                                Sync.playerMEDIA = null;
                                ArrayList<android.view.View> mItems = new ArrayList<android.view.View>();
                                PagerViewImage.AC.adapter.setItems(mItems);
                                PagerViewImage.AC.adapter.notifyDataSetChanged();
                                PagerViewImage.AC.ploadd.setVisibility(View.VISIBLE);
                                PagerViewImage.AC.setTheme("در حال بارگذاری ...");
                            }

                        } catch (Exception ignored) {
                        }


                        // Fun and Code are assigned before Update is called, so the refreshed page
                        // is built from the new function and data.
                        PagerViewImage.AC.Fun = Funection;
                        PagerViewImage.AC.Code = Data;
                        PagerViewImage.AC.Update(true, false);

                    }
                    return true;
                case ("Reminder"):
                    Intent iireminder = new Intent(ActivityRun, ReminderView.class);
                    ActivityRun.startActivity(iireminder);
                    return true;
                // Data holds three parts separated by "#@" (first text, second text, edit time);
                // with fewer parts the index throws and the call returns false.
                case ("ReminderAdd"):
                    Intent iiAdd = new Intent(ActivityRun, ReminderAdd.class);
                    iiAdd.putExtra("TEXT1", Data.split("#@")[0]);
                    iiAdd.putExtra("TEXT2", Data.split("#@")[1]);
                    iiAdd.putExtra("EditTime", Data.split("#@")[2]);
                    ActivityRun.startActivity(iiAdd);
                    return true;

                // Data is passed as SelDate for the calendar screen to use.
                case ("Calender"):
                    Intent iical = new Intent(ActivityRun, Calender.class);
                    iical.putExtra("SelDate", Data);

                    ActivityRun.startActivity(iical);
                    return true;
                // Shows a one-line input dialog; Data is either a request prefix or
                // prefix@!@initial text, the part after the separator being filled in as the
                // starting value.
                case ("InputText"): {
                    final Typeface typeface2 = Typeface.createFromAsset(ActivityRun.getAssets(), "Fonts/BHoma.ttf");
                    View myView = LayoutInflater.from(ActivityRun).inflate(R.layout.q, null);
                    android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(ActivityRun);
                    alert.setView(myView);
                    final TextView T = myView.findViewById(R.id.txttxt);
                    T.setTypeface(typeface2);
                    try {
                        // Only the second part after "@!@" is shown; a Data without the separator
                        // leaves the field empty.
                        if (Data.indexOf("@!@", 0) >= 0) {
                            T.setText(Data.split("@!@")[1]);
                        }
                    } catch (Exception ignored) {
                    }
                    // Any Funection containing "Number" switches the field to a numeric keyboard;
                    // the function name is still sent unchanged.
                    if (Funection.indexOf("Number", 0) >= 0)
                        T.setInputType(InputType.TYPE_CLASS_NUMBER);
                    alert.setPositiveButton("ارسال", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String enteredText = T.getText().toString();
                            // Empty input sends nothing, and since a dialog button closes the
                            // dialog, the user must reopen it to try again.
                            if (enteredText.compareTo("") == 0) return;
                            try {
                                // The typed text is appended to the part before "@!@", with
                                // backticks and tildes removed since those characters act as field
                                // separators elsewhere in this code. For Data "id=7&v=@!@hi" and
                                // input "a`b" the request data is "id=7&v=ab"; without the
                                // separator split returns the whole Data as [0].
                                in.prirero.messenger.Data.DownloadString(Funection, false, Data.split("@!@")[0] + enteredText.replace("`", "").replace("~", ""));
                            } catch (Exception ignored) {
                                in.prirero.messenger.Data.DownloadString(Funection, false, Data + enteredText.replace("`", "").replace("~", ""));
                            }
                        }
                    });

                    // A TextView is used as the custom title so the bundled font, size, colour and
                    // padding can be applied.
                    TextView Ttitle = new TextView(ActivityRun);
                    Ttitle.setTypeface(typeface2);
                    Ttitle.setText(Title);
                    Ttitle.setTextSize(16);
                    Ttitle.setTextColor(Color.parseColor("#660000"));
                    Ttitle.setPadding(0, 15, 15, 0);
                    // Night mode swaps the input and title colours before show; the window colour
                    // can only be set after show, further down.
                    if (Sync.Night) {
                        T.setTextColor(Color.WHITE);
                        T.setBackgroundColor(Color.parseColor("#404040"));
                        Ttitle.setTextColor(Color.WHITE);
                    }
                    alert.setCustomTitle(Ttitle);
                    alert.setIcon(R.drawable.informaion);
                    // show returns the dialog whose framework views are looked up next; any of
                    // them may be missing, which is why each styling step below has its own try.
                    android.app.AlertDialog alt = alert.show();
                    TextView txtView = alt.findViewById(android.R.id.message);
                    TextView txtTitle = alt.findViewById(android.R.id.title);
                    Button btn1 = alt.findViewById(android.R.id.button1);
                    Button btn2 = alt.findViewById(android.R.id.button2);
                    Button btn3 = alt.findViewById(android.R.id.button3);
                    if (Sync.Night) {
                        alt.getWindow().setBackgroundDrawableResource(R.color.blackmin);
                        txtView.setTextColor(Color.WHITE);
                    }
                    // A null view makes only this step throw; the following buttons are still
                    // styled.
                    try {
                        txtView.setTypeface(typeface2);
                    } catch (Exception ignored4) {
                    }
                    try {
                        txtTitle.setTypeface(typeface2);
                    } catch (Exception ignored3) {
                    }
                    try {
                        btn1.setTypeface(typeface2);
                        btn1.setTextColor(Color.WHITE);
                        btn1.setBackgroundColor(Color.parseColor("#006C00"));
                    } catch (Exception ignored1) {
                    }
                    try {
                        btn2.setTypeface(typeface2);
                    } catch (Exception ignored2) {
                    }
                    try {
                        btn3.setTypeface(typeface2);
                    } catch (Exception ignored) {
                    }
                    return true;
                }


                // Funection must be a decimal integer string for SelectType; otherwise parseInt
                // throws and the call returns false without opening the screen.
                case ("Support"):
                    Intent iSupport = new Intent(ActivityRun, SupportSend.class);
                    iSupport.putExtra("SelectType", Integer.parseInt(Funection));
                    iSupport.putExtra("Data", Data);
                    ActivityRun.startActivity(iSupport);
                    return true;

                // A value that does not contain "http" is first passed through Sync.DeCode; the
                // original Data is left as it was.
                case ("OpenLink"):
                    if (link.indexOf("http", 0) == -1)
                        link = Sync.DeCode(Data);
                    try {
                        Intent o;
                        // Store-details links are sent with ACTION_EDIT, all other links with
                        // ACTION_VIEW.
                        if (link.indexOf("bazaar://details", 0) >= 0) {
                            o = new Intent(Intent.ACTION_EDIT, Uri.parse(link));
                        } else {
                            o = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                        }
                        // NEW_TASK lets the intent start from whichever activity is available;
                        // MainFirst.AC is preferred and ActivityRun is the fallback.
                        o.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (MainFirst.AC != null)
                            MainFirst.AC.startActivity(o);
                        else if (ActivityRun != null)
                            ActivityRun.startActivity(o);
                    } catch (Exception ignored) {
                    }
                    return true;
                // Funection is used as the dial URI, so the dialer opens with the number filled in
                // but no call is placed.
                case ("OpenLink2"):
                    Intent iDial = new Intent(Intent.ACTION_DIAL);
                    iDial.setData(Uri.parse(Funection));
                    ActivityRun.startActivity(iDial);
                    return true;
                // Starts RR with Data under the key "URL".
                case ("OpenURL"):
                    Intent i = new Intent(ActivityRun, RR.class);
                    i.putExtra("URL", Data);
                    ActivityRun.startActivity(i);
                    return true;
                // Copies Data as plain text with a fixed clip label and confirms with a toast.
                case ("CopyText"):
                    ClipboardManager clipboard = (ClipboardManager) ActivityRun.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("label", Data);
                    clipboard.setPrimaryClip(clip);
                    ToastC.ToastShow(ActivityRun, "کپی شد !");
                    return true;
                // The report screen gets a readable text made of Title, a fixed label and Data,
                // plus the raw Data as ID and Funection as Type.
                case ("Report"):
                    Intent intentreportmain = new Intent(Sync.C, Report.class);
                    intentreportmain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intentreportmain.putExtra("data", Title + " کد فایل : " + Data);
                    intentreportmain.putExtra("Type", Funection);
                    intentreportmain.putExtra("ID", Data);
                    intentreportmain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intentreportmain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ActivityRun.startActivity(intentreportmain);
                    return true;
                // Swaps the main screen's fragment rather than starting an activity, so
                // MainFirst.AC must be non-null.
                case ("MainShow"):
                    Home fr = new Home();
                    fr.Fun = Funection;
                    fr.data = Data;
                    MainFirst.AC.SetFragment(fr, false);
                    return true;
                case ("GameConnection"):

                    // RESTART.RESTARTGAME gets the full call and may refuse; a refusal is passed
                    // back to the caller as false and no screen opens.
                    if (!RESTART.RESTARTGAME(ActivityRun, action, Funection, Data, Title)) {

                        return false;
                    }

                    Intent intentaaaze = new Intent(ActivityRun, Connect.class);
                    intentaaaze.putExtra("Seasion", Data);
                    intentaaaze.putExtra("TYPES", Funection);
                    ActivityRun.startActivity(intentaaaze);
                    return true;
                // Same as GameConnection but also passes Title as the Link extra and adds
                // NEW_TASK.
                case ("GameConnectionQ"):

                    if (!RESTART.RESTARTGAME(ActivityRun, action, Funection, Data, Title)) {

                        return false;
                    }

                    Intent intentaz = new Intent(ActivityRun, Connect.class);
                    intentaz.putExtra("Seasion", Data);
                    intentaz.putExtra("TYPES", Funection);
                    intentaz.putExtra("Link", Title);
                    intentaz.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ActivityRun.startActivity(intentaz);
                    return true;
                // The game screen reads its settings from static fields of Game, so they are set
                // before startActivity rather than sent as extras.
                case ("GameView"):
                    Intent intentnya = new Intent(ActivityRun, Game.class);
                    Game.ViewGame = true;
                    Game.Seasion = Data;
                    Game.TypeGame = Funection;
                    intentnya.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ActivityRun.startActivity(intentnya);
                    return true;
                // Funection is the story id and Data the item to focus on.
                case ("StoryView"):
                    Intent storyViewIntent = new Intent(ActivityRun, StoryView.class);
                    storyViewIntent.putExtra("ID", Funection);
                    storyViewIntent.putExtra("FOCUSE", Data);
                    ActivityRun.startActivity(storyViewIntent);
                    return true;
                case ("StoryAdd"):
                    Intent storyAddIntent = new Intent(ActivityRun, Story.class);
                    ActivityRun.startActivity(storyAddIntent);
                    return true;
                // TYPE 3 tells the story screen that DATA carries content to start from.
                case ("StoryAdd2"):
                    Intent storyDataIntent = new Intent(ActivityRun, Story.class);
                    storyDataIntent.putExtra("TYPE", 3);
                    storyDataIntent.putExtra("DATA", Data);
                    ActivityRun.startActivity(storyDataIntent);
                    return true;
                // A fixed list screen with its own function name, empty data and a fixed title,
                // ignoring all arguments.
                case ("200"):
                    Intent iRenew = new Intent(ActivityRun, HomeList.class);
                    iRenew.putExtra("Fun", "TamdidMainNoSearchUpdate");
                    iRenew.putExtra("Data", "");
                    iRenew.putExtra("Title", "تمدید اشتراک");
                    ActivityRun.startActivity(iRenew);
                    return true;
                // Opens a generic list driven by the given function, data and title.
                case ("List"):
                    Intent intent3 = new Intent(ActivityRun, HomeList.class);
                    intent3.putExtra("Fun", Funection);
                    intent3.putExtra("Data", Data);
                    intent3.putExtra("Title", Title);
                    intent3.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ActivityRun.startActivity(intent3);
                    return true;
                // A Funection longer than three characters is treated as a code to jump to and
                // sent with type "goto"; shorter values send only IDQ.
                case ("ShowQR"):
                    Intent intentqr = new Intent(ActivityRun, MainQR.class);
                    intentqr.putExtra("IDQ", Data);
                    if (Funection.length() > 3) {
                        intentqr.putExtra("type", "goto");
                        intentqr.putExtra("code", Funection);
                    }
                    ActivityRun.startActivity(intentqr);
                    return true;
                // Both names open the same pager; the action name is passed on so the pager can
                // tell them apart.
                case ("ShowRI"):
                case ("ShowRILarge"):
                    Intent intentshow = new Intent(ActivityRun, PagerViewImage.class);
                    intentshow.putExtra("Fun", Funection);
                    intentshow.putExtra("Data", Data);
                    intentshow.putExtra("Title", Title);
                    intentshow.putExtra("Action", action);
                    intentshow.putExtra("Image", URLImage);
                    intentshow.putExtra("w", width);
                    intentshow.putExtra("h", height);
                    intentshow.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intentshow.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Uses a shared-element transition from imageView under the name "imageOpen";
                    // if building or starting it throws, for example with no usable view, the
                    // screen opens without the animation.
                    try {
                        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(ActivityRun, imageView, "imageOpen");
                        ActivityRun.startActivity(intentshow, options.toBundle());
                    } catch (Exception Ee) {
                        ActivityRun.startActivity(intentshow);
                    }
                    return true;
                // Like ShowRI but with the image set to "0" and no shared-element transition.
                case ("ShowRN"):
                    Intent intentshowrn = new Intent(ActivityRun, PagerViewImage.class);
                    intentshowrn.putExtra("Fun", Funection);
                    intentshowrn.putExtra("Data", Data);
                    intentshowrn.putExtra("Title", Title);
                    intentshowrn.putExtra("Action", action);
                    intentshowrn.putExtra("Image", "0");
                    intentshowrn.putExtra("w", width);
                    intentshowrn.putExtra("h", height);
                    intentshowrn.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ActivityRun.startActivity(intentshowrn);
                    return true;
                // Toggles a hidden section inside R.id.backall: the view tagged Data is the
                // section and the view tagged Data+"MY" is its anchor row. Nothing happens on a
                // screen without backall.
                case ("ShowLAY"):
                    LinearLayout llStore = ((LinearLayout) ActivityRun.findViewById(R.id.backall));
                    if (llStore != null) {
                        View C2 = llStore.findViewWithTag(Data + "MY");
                        // When no section view is found the list is scrolled down by the anchor's
                        // height plus 60 pixels.
                        if (llStore.findViewWithTag(Data) == null) {
                            RecyclerView your_scrollview = ActivityRun.findViewById(R.id.rvAnimals);
                            your_scrollview.scrollBy(0, C2.getHeight() + 60);
                        }
                        final View finalC = llStore.findViewWithTag(Data);
                        if (finalC != null) {
                            // Showing fades the section from 0.2 to full opacity over 1000 ms;
                            // fillAfter keeps the end state once the animation stops.
                            if (finalC.getVisibility() == View.GONE) {
                                finalC.setVisibility(View.VISIBLE);
                                finalC.setAlpha(1f);
                                AlphaAnimation anim = new AlphaAnimation(0.2f, 1f);
                                anim.setDuration(1000);
                                anim.setFillAfter(true);
                                finalC.startAnimation(anim);
                                final RecyclerView your_scrollview = ActivityRun.findViewById(R.id.rvAnimals);
                                final View finalC2 = C2;
                                // Posting waits until the newly visible section has been laid out,
                                // so the anchor's window position read inside reflects the new
                                // layout.
                                your_scrollview.post(new Runnable() {
                                    public void run() {
                                        int[] location = new int[2];
                                        finalC2.getLocationInWindow(location);
                                        int x = location[0];
                                        int y = location[1];
                                        // The list scrolls by the section height plus 50 only when
                                        // the anchor sits far enough down; with anchor y 900 and
                                        // height 400, 900-400-150 is 350, so it scrolls 450
                                        // pixels.
                                        if (y - finalC.getHeight() - 100 - 50 > 0)
                                            your_scrollview.smoothScrollBy(0, finalC.getHeight() + 50);


                                    }
                                });

                            } else {
                                // Hiding sets alpha to 0 as well as GONE, so the next show starts
                                // from a known state before the fade.
                                finalC.setAlpha(0);
                                finalC.setVisibility(View.GONE);
                            }

                        }
                    }
                    return true;
                case ("ImageView"):
                    Intent galleryIntent = new Intent(ActivityRun, GalleryActivity.class);
                    galleryIntent.putExtra("Fun", Funection);
                    galleryIntent.putExtra("Data", Data);
                    galleryIntent.putExtra("Title", Title);
                    ActivityRun.startActivity(galleryIntent);
                    return true;
                // The view intent is first bound to one app package; when that app is not
                // installed, ActivityNotFoundException leads to a plain ACTION_VIEW of the same
                // URI.
                case ("Instagram"):
                    Uri uri = Uri.parse(Data);
                    Intent instagramIntent = new Intent(Intent.ACTION_VIEW, uri);
                    instagramIntent.setPackage("com.instagram.android");
                    try {
                        ActivityRun.startActivity(instagramIntent);
                    } catch (ActivityNotFoundException ignored) {
                        ActivityRun.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(Data)));
                    }
                    return true;
                // Only sends the request string; no screen or dialog is opened here.
                case ("PasswordSet"):
                    Sync.Send("getPass~");
                    return true;
                case ("QRCodeScaner"):
                    // The scanner's type and help text are stored in static fields of QR before
                    // the permission check.
                    QR.Type = Funection;
                    QR.Help = Data;
                    try {
                        // Without the CAMERA permission REQPermtion shows its message with the
                        // codes 9 and 23 instead of opening the scanner, and the call still
                        // reports true.
                        if (!checkCamera()) {
                            REQPermtion.ShowMessage(ActivityRun, 9,23);
                            return true;
                        }
                        Intent iCaScaner = new Intent(ActivityRun, QR.class);
                        ActivityRun.startActivity(iCaScaner);
                    } catch (Exception ignored) {
                    }
                    return true;
                case ("alert"):
                    ToastC.ToastShow(ActivityRun, Data);
                    return true;
                // Starting a call passes several checks in order, each ending the call with true
                // and some message: being online, having a connection, overlay permission,
                // microphone permission, the line not being busy, and the callee not being an
                // account on this device.
                case ("Call"):

                    if (!Sync.Online) {
                        // The offline dialog uses Message.MAC as its context, so that activity
                        // must exist; its second button calls Process.BackOnline with the stored
                        // user id and hash.
                        AlertDialog alertDialog = new AlertDialog.Builder(Message.MAC)
                                .setTitle("آفلاین")
                                .setCancelable(true)
                                .setMessage(" اکانت شما آفلاین است در هنگام آفلاین بودن امکان ایجاد تماس وجود ندارد")
                                .setPositiveButton("بازگشت", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .setNegativeButton("آنلاین شم !", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        in.prirero.messenger.Process.BackOnline(Sync.RUNIDUSER, Sync.RUNMD5);
                                    }
                                })
                                .setIcon(R.drawable.informaion)
                                .show();


                        TextView txtView = alertDialog.findViewById(android.R.id.message);
                        TextView txtTitle = alertDialog.findViewById(R.id.alertTitle);
                        Button btn1 = alertDialog.findViewById(android.R.id.button1);
                        Button btn2 = alertDialog.findViewById(android.R.id.button2);
                        Button btn3 = alertDialog.findViewById(android.R.id.button3);
                        Typeface typefaceAlert = Typeface.createFromAsset(txtView.getContext().getAssets(), "Fonts/BHoma.ttf");
                        txtView.setTypeface(typefaceAlert);
                        txtTitle.setTypeface(typefaceAlert);
                        btn1.setTypeface(typefaceAlert);
                        btn2.setTypeface(typefaceAlert);
                        btn3.setTypeface(typefaceAlert);
                        if (Sync.Night) {
                            alertDialog.getWindow().setBackgroundDrawableResource(R.color.blackmin);
                            txtView.setTextColor(Color.WHITE);
                        }
                        return true;
                    }


                    if (!Sync.Connect) {
                        Snackbar snackbar = Snackbar
                                .make(Message.MAC.getWindow().getDecorView().getRootView(), "اتصال برقرار نیست", Snackbar.LENGTH_LONG)
                                .setAction("Action", null);
                        // The snackbar colour is the first tilde-separated field of Sync.Theme,
                        // which must be a colour string Color.parseColor accepts.
                        snackbar.getView().setBackgroundColor(Color.parseColor(Sync.Theme.split("~")[0]));
                        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                        textView.setTypeface(Typeface.createFromAsset(ActivityRun.getAssets(), "Fonts/BHoma.ttf"));
                        // Right-to-left layout keeps the snackbar matching the right-to-left text.
                        ViewCompat.setLayoutDirection(snackbar.getView(), ViewCompat.LAYOUT_DIRECTION_RTL);
                        snackbar.show();

                        return true;
                    }
                    // Overlay permission exists only from API 23 on; older versions skip this
                    // check.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!Settings.canDrawOverlays(ActivityRun)) {

                            //If the draw over permission is not available open the settings screen
                            //to grant the permission.
                            ToastC.ToastShow(Sync.C, "برای نمایش صفحه تماس باید دسترسی مدیریت نمایش به صورت ادمین را فعال کنید");
                            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                    Uri.parse("package:" + ActivityRun.getPackageName()));
                            // Request code 700 identifies the result for ActivityRun's
                            // onActivityResult once the user returns from settings.
                            ActivityRun.startActivityForResult(intent, 700);
                            return true;
                        }
                    }
                    // RECORD_AUDIO is required for a call; when missing, REQPermtion shows its
                    // message with codes 5 and 22.
                    if (!checkRecord()) {
                        REQPermtion.ShowMessage(ActivityRun, 5,22);
                        return true;
                    }
                    if (in.prirero.messenger.CALL2.BUSY) {
                        ToastC.ToastShow(Sync.C, "خط شما اشغال است");
                        return true;
                    }
                    // Data holds id!name!image; all three parts are read below, so fewer parts
                    // throw and the call returns false.
                    String[] UserCall = Data.split("!");
                    // Single quotes in the id are doubled so it stays inside the SQL string
                    // literal.
                    Cursor userCursor = DataBase.RunQueryWithResultMain("select * from TUser where ID='" + UserCall[0].replace("'", "''") + "'");
                    // A matching row in the local TUser table means the callee is signed in on
                    // this same device, so no call is made.
                    boolean sameDevice = userCursor.getCount() != 0;
                    userCursor.close();
                    if (sameDevice) {
                        ToastC.ToastShow(Sync.C, "این اکانت بر روی همین دستگاه فعال است !");
                        return true;
                    }
                    // The call id is reset to "0" before the ring is sent, so the call screen
                    // starts without an id left from an earlier call.
                    in.prirero.messenger.CALL2.IDCALL = "0";
                    Sync.Send("Ring~" + UserCall[0]);

                    // HOST true marks this side as the caller; UserID carries a ready-to-show
                    // label followed by the id.
                    Intent intentCall = new Intent(ActivityRun, in.prirero.messenger.CALL2.class);
                    intentCall.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    intentCall.putExtra("HOST", true);
                    intentCall.putExtra("USER", UserCall[0]);
                    intentCall.putExtra("Name", UserCall[1]);
                    intentCall.putExtra("Image", UserCall[2]);
                    intentCall.putExtra("UserID", "کد کاربری : " + UserCall[0]);
                    ActivityRun.startActivity(intentCall);
                    return true;
                // Funection is the title and Data the address to play.
                case ("OpenVideo"):
                    Intent iddd = new Intent(ActivityRun, VideoPlay.class);
                    iddd.putExtra("title", Funection);
                    iddd.putExtra("urlplay", Data);
                    iddd.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ActivityRun.startActivity(iddd);
                    return true;
                // Data is the room id; Funection holds image@name@enable, and a missing part stops
                // the later extras without stopping the chat screen from opening.
                case ("Chat"):
                    Intent iChat = new Intent(ActivityRun, chat.class);
                    iChat.putExtra("IDRome", Data);
                    try {

                        iChat.putExtra("ImageRome", Funection.split("@")[0]);
                        iChat.putExtra("NameRome", Funection.split("@")[1]);
                        iChat.putExtra("EnableChat", Funection.split("@")[2]);
                    } catch (Exception ignored) {
                    }
                    ActivityRun.startActivity(iChat);
                    return true;
                case ("Controll"):
                    Intent iControll = new Intent(ActivityRun, Controll.class);
                    iControll.putExtra("device", "");
                    iControll.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    iControll.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ActivityRun.startActivity(iControll);
                    return true;
                // Data is used as the intent action string, so it must name an action some
                // installed activity declares.
                case ("OpenClass"):
                    Intent iClass = new Intent(Data);
                    iClass.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ActivityRun.startActivity(iClass);
                    return true;
                case ("Setting"):
                    Intent intent2 = new Intent(ActivityRun, Setting.class);
                    ActivityRun.startActivity(intent2);
                    return true;
                // The download screen is started first and then the file is queued with its name
                // taken from the last path segment, e.g. ".../x/a.mp3" gives "a.mp3"; split drops
                // trailing empty strings, so ".../dir/" gives "dir".
                case ("Download"):
                    Intent intentd = new Intent(ActivityRun, Downloader.class);
                    ActivityRun.startActivity(intentd);
                    String[] nameFiel = Data.split("/");
                    FRAGShowDownload.RequestDownload(Title,Data, nameFiel[nameFiel.length - 1]);
                    return true;
                case ("ShowPost"):
                    Intent iPost = new Intent(ActivityRun, ShowAllPost.class);
                    iPost.putExtra("DATA", Data);
                    ActivityRun.startActivity(iPost);
                    return true;
                case ("GroupOpen"):
                    Intent iGroup = new Intent(ActivityRun, CommanderGroup.class);
                    iGroup.putExtra("ID", Data);
                    ActivityRun.startActivity(iGroup);
                    return true;
                // Every "%KEY" in Data is replaced with Process.KEY() before the page is shown in
                // the web dialog.
                case ("MessageURL"):
                    Message(Data.replace("%KEY", in.prirero.messenger.Process.KEY()));
                    return true;
                // The login screen reads its mode from the static NumberLogin.Types, so 3 is set
                // before it starts.
                case ("ChanageNumber"):
                    NumberLogin.Types = 3;
                    Intent numberLoginIntent = new Intent(ActivityRun, NumberLogin.class);
                    numberLoginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    numberLoginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ActivityRun.startActivity(numberLoginIntent);
                    return true;

                // Passes Data unchanged to bil.StartPay.
                case ("TamdidBazaar"):
                    bil.StartPay(Data);
                    return true;
                // Follow changes are written to the local TFriend table before the request so the
                // local list matches at once; every RequestServer call then sends Funection and
                // Data, whatever the function.
                case ("RequestServer"):

                    if (Funection.equals("FollowAdd")) {
                        DataBase.RunQuery(Sync.RUNIDUSER, "insert into TFriend VALUES('-1','" + String.valueOf(Data).replace("'", "''") + "',' ',' ',' ','1')");
                    } else if (Funection.equals("FollowRemove")) {
                        DataBase.RunQuery(Sync.RUNIDUSER, "delete from TFriend where IDSeter='" + String.valueOf(Data).replace("'", "''") + "'");
                    }
                    in.prirero.messenger.Data.DownloadString(Funection, false, Data);
                    return true;
                case ("RequestServer2"):
                    String SEND = "";
                    // Walks the pager's input rows and builds tag=value` pairs from each EditText,
                    // ignoring other row views; with tags a and b holding "x" and "30" the suffix
                    // is "a=x`b=30`".
                    for (int cz = 0; cz < PagerViewImage.AC.rowViews.size(); cz++) {
                        View RR = PagerViewImage.AC.rowViews.get(cz);
                        if (RR instanceof EditText) {
                            if (((EditText) RR).getText().toString().equals("")) {
                                ToastC.ToastShow("خالی است ! جای خالی را پر کنید");
                                // The first empty field aborts the whole request with a toast, so
                                // a partial form is never sent.
                                return false;
                            }
                            // Characters ~ ` = [ , ] and # are removed from each value so user
                            // text cannot break the pair format.
                            SEND = SEND + ((EditText) RR).getTag() + "=" + ((EditText) RR).getText().toString().replace("~", "").replace("`", "").replace("=", "").replace("[", "").replace(",", "").replace("]", "").replace("#", "") + "`";
                        }
                    }
                    in.prirero.messenger.Data.DownloadString(Funection, false, Data + SEND);

                    return true;
                // Swaps the image address between its "EN." and "DS." forms and loads the result
                // into imageView before sending the request; replace changes every occurrence, not
                // only the first.
                case ("RequestServerIm"):
                    if (URLImage.indexOf("EN.", 0) >= 0)
                        Glide.with(ActivityRun)
                                .load(URLImage.replace("EN.", "DS."))
                                .diskCacheStrategy(DiskCacheStrategy.ALL).signature(new ObjectKey("1"))
                                .into(imageView);
                    else
                        Glide.with(ActivityRun)
                                .load(URLImage.replace("DS.", "EN."))
                                .diskCacheStrategy(DiskCacheStrategy.ALL).signature(new ObjectKey("1"))
                                .into(imageView);
                    in.prirero.messenger.Data.DownloadString(Funection, false, Data);
                    return true;
                // Data holds x`y`z, sent as three extras together with r set to "1"; fewer parts
                // throw and the call returns false.
                case ("Location"):
                    String[] la = Data.split("`");

                    Intent iLocation = new Intent(ActivityRun, RLocation.class);
                    iLocation.putExtra("x", la[0]);
                    iLocation.putExtra("y", la[1]);
                    iLocation.putExtra("z", la[2]);
                    iLocation.putExtra("r", "1");

                    ActivityRun.startActivity(iLocation);
                    return true;
                // Only one player exists at a time: the old one is stopped and released before a
                // new one is built, so two streams never play together.
                case ("PlayMusic"):
                    if (Sync.mediaPlayer != null) {
                        Sync.mediaPlayer.stop();
                        Sync.mediaPlayer.release();
                        Sync.mediaPlayer = null;
                    }

                    DefaultTrackSelector trackSelector = new DefaultTrackSelector(ActivityRun);

                    Sync.mediaPlayer = new ExoPlayer.Builder(ActivityRun).setTrackSelector(trackSelector).build();
                    // -1 matches no player state, so the first buffering or ready event always
                    // counts as a change.
                    Sync.LastStateMEDIA = -1;
                    Sync.PATHPLAYMEDIA = Funection;
                    try {

                        // The save name is the last path segment of the part of Data before "#@!";
                        // if that fails, the old save name and title are kept.
                        String[] g = Data.split("#@!")[0].split("/");
                        Sync.NameSaveMEDIA = g[g.length - 1];
                        Sync.NameMEDIA = Title;
                    } catch (Exception ignored) {
                    }

                    Sync.ImageMEDIA = URLImage;
                    Sync.PauseMusic = false;
                    MediaItem mediaItem = new MediaItem.Builder().setUri(Funection).build();

                    Sync.mediaPlayer.setMediaItem(mediaItem);
                    // Addresses without "radio" fetch waveform data, after clearing Sync.Wave;
                    // radio addresses replace the play list with the radio list instead.
                    if (Funection.indexOf("radio") == -1) {
                        Sync.Wave = null;
                        in.prirero.messenger.Data.DownloadStringOfflineAccespt("GetWav", Funection);
                    } else {
                        Sync.ListMusic.clear();
                        Sync.ListMusic.addAll(Sync.ListMusicRadio);
                    }
                    Player.Listener listener = new Player.Listener() {
                        @Override
                        public void onPlaybackStateChanged(int playbackState) {
                            // When LastStateMEDIA holds 100, the next state change is only
                            // recorded and the player views refreshed, without starting playback.
                            if (Sync.LastStateMEDIA == 100) {
                                Sync.LastStateMEDIA = playbackState;
                                try {
                                    PlayerCheck.Checkplayer(PagerViewImage.AC);
                                    PlayerCheck.Checkplayer(MainFirst.AC);
                                } catch (Exception Nu) {
                                }
                                return;
                            }
                            if (playbackState == Player.STATE_BUFFERING || playbackState == Player.STATE_READY) {
                                // The same state twice in a row is ignored, but a change such as
                                // buffering to ready sets the state and tries to play again.
                                if (Sync.LastStateMEDIA == playbackState) return;
                                Sync.LastStateMEDIA = playbackState;
                                // Playback starts only when audio focus is granted; the player
                                // views are refreshed either way.
                                if (PlayerCheck.requestAudioFocus())
                                    Sync.mediaPlayer.play();
                                try {
                                    PlayerCheck.Checkplayer(MainFirst.AC);
                                    if (PagerViewImage.AC != null)
                                        PlayerCheck.Checkplayer(PagerViewImage.AC);
                                } catch (Exception Nu) {
                                }
                            }
                        }
                    };
                    // The listener is added before prepare so the first state changes that prepare
                    // causes are seen.
                    Sync.mediaPlayer.addListener(listener);

                    Sync.mediaPlayer.prepare();

                    return true;
                case ("Store"):
                    Intent iid = new Intent(ActivityRun, GifStore.class);
                    iid.putExtra("Fun", Funection);
                    iid.putExtra("Data", Data);
                    iid.putExtra("Title", Title);
                    ActivityRun.startActivity(iid);
                    return true;
                // Sends the image address and its size joined by tildes; nothing is shown here.
                case ("AddGifStore"):
                    Sync.Send("AddGif~" + URLImage + "~" + width + "~" + height);
                    return true;
                // The favourite request is sent first as Funection`Data`1; marking the open pager
                // and the toast follow, and are skipped without an open pager while the request is
                // already sent.
                case ("FavAdd"):
                    in.prirero.messenger.Data.DownloadString("FAV", false, Funection + "`" + Data + "`1");
                    try {
                        PagerViewImage.AC.State = 1;
                        PagerViewImage.AC.invalidateOptionsMenu();
                        ToastC.ToastShow(Sync.C, "نشان شد");
                    } catch (Exception ignored) {
                    }
                    return true;
                // Like FavAdd, but then opens the saved-audio list; without an open pager the list
                // is not opened.
                case ("FavAddAudio"):
                    in.prirero.messenger.Data.DownloadString("FAV", false, Funection + "`" + Data + "`1");
                    try {
                        PagerViewImage.AC.State = 1;
                        PagerViewImage.AC.invalidateOptionsMenu();
                        Intent audioListIntent = new Intent(ActivityRun, HomeList.class);
                        audioListIntent.putExtra("Fun", "AudioList");
                        audioListIntent.putExtra("Data", "Fav2");
                        audioListIntent.putExtra("Title", "کتابخانه صوتی شما");
                        audioListIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ActivityRun.startActivity(audioListIntent);
                    } catch (Exception ignored) {
                    }
                    return true;
                // Upload and Upload2 differ only in the boolean passed to SelectFileUpload.
                case ("Upload"):
                    PagerViewImage.AC.SelectFileUpload(Funection, Data, false);
                    return true;
                case ("Upload2"):
                    PagerViewImage.AC.SelectFileUpload(Funection, Data, true);
                    return true;
                // Shows Data in a dialog; for Copy the confirm button copies Data and a second
                // button just closes, for Message there is only a confirm button.
                case ("Copy"):
                case ("Message"):
                    String st = "باشه";
                    if (action.equals("Copy"))
                        st = "کپی";

                    AlertDialog alertDialog3 = new AlertDialog.Builder(ActivityRun).create();
                    alertDialog3.setCancelable(true);
                    alertDialog3.setMessage(Data);
                    // action was reassigned above, so an effectively final copy is needed for use
                    // inside the click listener.
                    String finalAction1 = action;
                    alertDialog3.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            Typeface typeface = Typeface.createFromAsset(ActivityRun.getAssets(), "Fonts/BHoma.ttf");
                            Button btn1 = alertDialog3.getButton(AlertDialog.BUTTON_POSITIVE);
                            btn1.setTextSize(13);
                            btn1.setBackgroundColor(Color.parseColor("#155400"));
                            btn1.setTextColor(Color.parseColor("#FFFFFF"));
                            btn1.setTypeface(typeface);
                            Button btn3 = alertDialog3.getButton(AlertDialog.BUTTON_NEUTRAL);
                            btn3.setTextSize(13);
                            btn3.setTextColor(Color.parseColor("#E1163C"));
                            btn3.setTypeface(typeface);
                        }
                    });

                    alertDialog3.setButton(AlertDialog.BUTTON_POSITIVE, st, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (finalAction1.equals("Copy")) {
                                ClipboardManager clipboard = (ClipboardManager) ActivityRun.getSystemService(Context.CLIPBOARD_SERVICE);
                                ClipData clip = ClipData.newPlainText("label", Data);
                                clipboard.setPrimaryClip(clip);
                                ToastC.ToastShow(ActivityRun, "کپی شد !");
                            }
                        }
                    });
                    if (action.equals("Copy"))
                        alertDialog3.setButton(AlertDialog.BUTTON_NEUTRAL, "بازگشت", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                //NOT CALL ANY THING
                            }
                        });

                    alertDialog3.show();
                    final TextView txtView5 = alertDialog3.findViewById(android.R.id.message);
                    final TextView txtView0 = alertDialog3.findViewById(R.id.alertTitle);
                    final Button btn6 = alertDialog3.findViewById(android.R.id.button1);
                    final Button btn7 = alertDialog3.findViewById(android.R.id.button2);
                    final Button btn8 = alertDialog3.findViewById(android.R.id.button3);
                    final Typeface typeface4 = Typeface.createFromAsset(txtView5.getContext().getAssets(), "Fonts/BHoma.ttf");
                    txtView5.setTypeface(typeface4);
                    txtView0.setTypeface(typeface4);
                    btn6.setTypeface(typeface4);
                    btn7.setTypeface(typeface4);
                    btn8.setTypeface(typeface4);
                    if (Sync.Night) {
                        alertDialog3.getWindow().setBackgroundDrawableResource(R.color.blackmin);
                        txtView5.setTextColor(Color.WHITE);
                    }

                    return true;


            }

        } catch (Exception errorstop) {

            return false;
        }
        // Names that match no case arrive here and also report true.
        return true;
    }

    /**
     * Shows a web page in a dialog whose title follows the loaded page's title; the only button
     * closes it.
     */
    static void Message(String URL) {

        android.app.AlertDialog.Builder msgBox = new android.app.AlertDialog.Builder(ActivityRun);
        final WebView wv = new WebView(ActivityRun);
        final TextView titleView = new TextView(ActivityRun);


        wv.getSettings().setSaveFormData(true);

        wv.getSettings().setDomStorageEnabled(true);
        // JavaScript and DOM storage are enabled so scripted pages work inside the dialog.
        wv.getSettings().setJavaScriptEnabled(true);
        wv.loadUrl(URL);
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            public void onPageFinished(WebView view, String url) {
                try {
                    // The title is read after each page finishes loading, so it follows navigation
                    // inside the dialog.
                    titleView.setText(wv.getTitle());
                } catch (Exception Nu) {
                }
            }

        });
        msgBox.setView(wv);
        msgBox.setCustomTitle(titleView);
        msgBox.setNegativeButton("بسته", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

        });
        msgBox.show();
    }


    /**
     * BACKS holds rows separated by "!#", with fields separated by "~"; parsed rows are appended
     * to listMenuReam, which is changed in place and returned. GenrateLiMMM turns on unread
     * counting and LASTUPDATE tracking.
     */
    public static List<ListAD.MenuResult> GenrateRow(String BACKS, List<ListAD.MenuResult> listMenuReam, boolean GenrateLiMMM) {
        // Each row has its own try, so a malformed row is skipped and later rows are still parsed.
        for (String rowText : BACKS.split("!#")) {
            try {
                ListAD.MenuResult GEN = new ListAD.MenuResult();
                String[] GRESULT = rowText.split("~");
                GEN.Type = Integer.parseInt(GRESULT[0]);
                // Types above 4 copy fields 1 to 10 unchanged into obj1 to obj10 and skip sub-item
                // parsing, so those rows need at least eleven fields.
                if (GEN.Type > 4) {
                    GEN.obj1 = GRESULT[1];
                    GEN.obj2 = GRESULT[2];
                    GEN.obj3 = GRESULT[3];
                    GEN.obj4 = GRESULT[4];
                    GEN.obj5 = GRESULT[5];
                    GEN.obj6 = GRESULT[6];
                    GEN.obj7 = GRESULT[7];
                    GEN.obj8 = GRESULT[8];
                    GEN.obj9 = GRESULT[9];
                    GEN.obj10 = GRESULT[10];
                    listMenuReam.add(GEN);
                    continue;
                }


                List<ListAD.MenuResult> LIM = new ArrayList<>();

                // Rows of type 4 or lower must contain "@@"; the text after it holds sub-items, or
                // "0" for none. Without "@@" the index throws and the row is dropped.
                String limp = rowText.split("@@")[1];
                if (!limp.equals("0")) {
                    // Sub-items are separated by "!!!", each with nine tilde fields: title,
                    // colour, image, action, function, data, width, height, round.
                    String[] xh = limp.split("!!!");
                    int countSend = 0;
                    ListAD.LastDataUpdate lastUpdate = new ListAD.LastDataUpdate();
                    int LastIdREAD = 0;
                    int Caunt = 0;
                    if (GenrateLiMMM) {
                        try {
                            // The TCountcheck key is the row's function joined to its data, the
                            // same key stored in LASTUPDATE.
                            lastUpdate.FunAndData = GRESULT[7] + GRESULT[8];
                            Cursor Q = DataBase.RunQueryWithResult(Sync.RUNIDUSER, "select * from TCountcheck where ID='" + (GRESULT[7] + GRESULT[8]).replace("'", "''") + "'");
                            // A stored row gives the last read item id as an integer; a
                            // non-numeric value makes parseInt throw and leaves LastIdREAD at 0.
                            if (Q.getCount() != 0) {
                                Q.moveToFirst();
                                String lastRead = Q.getString(1);
                                Q.close();
                                LastIdREAD = Integer.parseInt(lastRead);
                            } else {
                                Q.close();
                                // On first sight of a list other than "main", the first sub-item's
                                // id is stored as read, so nothing counts as unread; the "main"
                                // list starts at 0 so its items count.
                                if (!GRESULT[8].equals("main")) {
                                    DataBase.RunQuery(Sync.RUNIDUSER, "insert into TCountCheck values('" + (GRESULT[7] + GRESULT[8]).replace("'", "''") + "','" + xh[0].split("~")[5].replace("'", "''") + "')");
                                    LastIdREAD = Integer.parseInt(xh[0].split("~")[5]);
                                } else {
                                    DataBase.RunQuery(Sync.RUNIDUSER, "insert into TCountCheck values('" + (GRESULT[7] + GRESULT[8]).replace("'", "''") + "','0')");
                                    LastIdREAD = 0;
                                }
                            }
                        } catch (Exception ignored) {
                        }
                    }

                    try {

                        for (String js : xh) {

                            String[] KV = js.split("~");
                            // LastID takes the first sub-item's id only when it still equals "0",
                            // so it ends up holding the newest item's id.
                            if (lastUpdate.LastID.equals("0")) {
                                lastUpdate.LastID = KV[5];
                            }

                            ListAD.MenuResult LL = new ListAD.MenuResult();
                            LL.Title = KV[0];
                            LL.Color = KV[1];
                            LL.URLImage = KV[2];
                            LL.Action = KV[3];
                            LL.Funection = KV[4];
                            LL.Data = KV[5];
                            // Sizes come in dp and are converted to pixels here; the round value
                            // is kept as given.
                            LL.Width = dpToPx(Integer.parseInt(KV[6]));
                            LL.Hight = dpToPx(Integer.parseInt(KV[7]));
                            LL.Round = Integer.parseInt(KV[8]);
                            LIM.add(LL);
                            // Counting stops at the item whose id equals the last read id, with
                            // 999999999 as the stop marker. With ids 50, 49, 48 and last read 49
                            // the count is 1; when the last read id is absent, every item counts.
                            if (LL.Data.equals("" + LastIdREAD))
                                LastIdREAD = 999999999;
                            if (LastIdREAD != 999999999)
                                Caunt++;
                        }


                        if (GenrateLiMMM) {
                            // Updates the LASTUPDATE entry with the same key if there is one;
                            // countSend marks that a match was found so no second entry is added.
                            for (ListAD.LastDataUpdate LDS : LASTUPDATE) {
                                if (LDS.FunAndData.equals(lastUpdate.FunAndData)) {
                                    LDS.LastID = lastUpdate.LastID;
                                    countSend = 1;
                                    break;
                                }
                            }
                            if (countSend == 0)
                                LASTUPDATE.add(lastUpdate);
                            // The unread count is written both to the row added just before this
                            // one and to this row's obj9; obj8 "0" marks a counted row.
                            listMenuReam.get(listMenuReam.size() - 1).obj9 = Caunt + "";
                            GEN.obj9 = Caunt + "";
                            GEN.obj8 = "0";
                        } else {
                            // Without counting, obj9 is "0" and obj8 "1".
                            GEN.obj9 = "0";
                            GEN.obj8 = "1";
                        }
                    } catch (Exception ignored) {
                    }

                }

                // The row's own fields are copied after the sub-items, so a failure in sub-item
                // parsing still leaves a titled row with an empty or partial Lim.
                GEN.ID = GRESULT[1];
                GEN.Title = GRESULT[2];
                GEN.Details = GRESULT[3];
                GEN.Color = GRESULT[4];
                GEN.URLImage = GRESULT[5];
                GEN.Action = GRESULT[6];
                GEN.Funection = GRESULT[7];
                GEN.Data = GRESULT[8];
                GEN.Width = dpToPx(Integer.parseInt(GRESULT[9]));
                GEN.Hight = dpToPx(Integer.parseInt(GRESULT[10]));
                GEN.Lim = LIM;

                listMenuReam.add(GEN);
            } catch (Exception e) {
                e.getMessage();
            }
        }
        return listMenuReam;
    }


    /**
     * Uses system display metrics, so no context is needed; the cast truncates, e.g. 10 dp at
     * density 2.75 gives 27 px.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }


    /**
     * Checks RECORD_AUDIO for the calling or own process through ActivityRun; used by Call before
     * starting a call.
     */
    private static boolean checkRecord() {
        int result = ActivityRun.checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Checks CAMERA the same way; used by QRCodeScaner before opening the scanner.
     */
    private static boolean checkCamera() {
        int result = ActivityRun.checkCallingOrSelfPermission(Manifest.permission.CAMERA);
        return result == PackageManager.PERMISSION_GRANTED;
    }

}
