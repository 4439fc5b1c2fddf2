/*
 * Runs the account settings screen. onCreate binds each button to one of four things: a dialog, a
 * web page opened in RR, another screen, or a message sent through Sync.Send. Several of these
 * read or write keys in the local settings store through DataBase. When Sync.Online is false,
 * actions that need the server first show a dialog whose second button calls Process.BackOnline
 * and then performs the action. Profile images take three steps: a click sets FileManagerSEL and
 * opens FileExplorer, onResume reads the static FileExplorer.Result and starts a square crop, and
 * onActivityResult uploads the crop or a picked gallery background.
 */
package in.prirero.messenger;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;

import com.amulyakhare.textdrawable.TextDrawable;
import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;
import com.theartofdev.edmodo.cropper.CropImage;

import in.prirero.messenger.ui.Profile.ProfileComplete;
import in.prirero.messenger.ui.home.HomeFragment;
import in.prirero.messenger.ui.main.Home;
import in.prirero.messenger.ui.main.HomeList;
import in.prirero.messenger.ui.result.AdapterALL;
import in.prirero.messenger.ui.result.PagerViewImage;

import java.io.File;

/**
 * Publishes its live instance through the static AC from onCreate until finish. Every dialog it
 * builds is styled the same way after show(): the shared font, plus a dark background and white
 * message text when Sync.Night is set.
 */
public class Setting extends AppCompatActivity {

    /**
     * Holds the user's display name. UpdateImageNAME fills it, and acceptNameButton validates and
     * sends it.
     */
    EditText EName;

    /**
     * Starts with its layout visibility and is shown by nameWatcher on any edit. It is hidden
     * again only after a name is sent while online.
     */
    ImageButton acceptNameButton;
    ImageView ImageMe;
    Button changeImageUser, Password, Password2;
    /**
     * Counts taps on the hset1 header. It returns to 0 on the tap that pushes it past 10.
     */
    int countdebug = 0;
    /**
     * Set to the stored user name each time UpdateImageNAME fills the name field.
     */
    String NAME = "";
    /**
     * Shows acceptNameButton from every callback, so any edit, including deleting characters,
     * reveals the accept button.
     */
    TextWatcher nameWatcher;
    /**
     * Set just before FileExplorer is started and cleared by the next onResume. Only a resume that
     * follows a FileExplorer launch therefore inspects FileExplorer.Result.
     */
    boolean FileManagerSEL = false;
    /**
     * Holds the running Setting instance. It is assigned in onCreate and nulled in finish, so it
     * reads null once finish has been called.
     */
    public static Setting AC = null;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after the framework's own teardown and hands this instance to MainFirst.RemRam.
        MainFirst.RemRam(this);
    }

    @Override
    public void finish() {
        // Cleared before super.finish() so AC is already null when finish returns, earlier than
        // onDestroy.
        AC = null;
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Replaces the process-wide default handler with one tagged "Setting". From then on it
        // applies to every thread that has no handler of its own, not only to this screen.
        Thread.setDefaultUncaughtExceptionHandler(new TaggedExceptionHandler("Setting"));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        AC = Setting.this;
        // Must follow setContentView, because setTheme looks up the toolbar and its label in the
        // inflated layout.
        setTheme("تنظیمات کاورا");
        // Night mode paints the root container black. The individual dialogs get their own dark
        // backgrounds further down.
        if (Sync.Night) findViewById(R.id.BackSetting).setBackgroundColor(Color.BLACK);
        nameWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                acceptNameButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                acceptNameButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                acceptNameButton.setVisibility(View.VISIBLE);
            }
        };

        // The BHoma face is shared by every button and label set up below. The headers use font2
        // instead.
        Typeface myfont = Typeface.createFromAsset(getApplicationContext().getAssets(), "Fonts/BHoma.ttf");
        TextView HMESSAGE = findViewById(R.id.hset1);
        HMESSAGE.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hidden tap counter: on the eleventh tap countdebug reaches 11, passes the check,
                // is reset, and the server URLs are shown through Data.ShowMessage.
                countdebug++;
                if (countdebug > 10) {
                    countdebug = 0;
                    ToastC.ToastShow("فعال شد");
                    Data.ShowMessage(Data.URLSERVER + "<br/>" + Data.PathServer + "<br/>" + Data.MAIN + "<br/>" + Data.CHAT + "<br/>" + Data.CALL + "<br/>" + Data.GameURL + "<br/>");
                    // Resets the ShowMessage flag right after the call, so a later message is not
                    // affected by this one.
                    Data.ShowMessage = false;
                }
            }
        });
        TextView HMESSAGE2 = findViewById(R.id.hset2);
        TextView HMESSAGE3 = findViewById(R.id.hset3);
        Typeface myfont2 = Typeface.createFromAsset(getApplicationContext().getAssets(), "Fonts/font2.ttf");
        HMESSAGE.setTypeface(myfont2);
        HMESSAGE2.setTypeface(myfont2);
        HMESSAGE3.setTypeface(myfont2);
        Button ViewProfile = findViewById(R.id.ViewProfile);
        ViewProfile.setTypeface(myfont);
        // Puts the initial focus on this button rather than on the name EditText below it.
        ViewProfile.requestFocus();
        ViewProfile.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Opens the shared PagerViewImage viewer. "Fun" selects the page, "Data" carries
                // the user id, and the remaining extras use the same fixed values as the other
                // PagerViewImage launches in this class. FLAG_ACTIVITY_NEW_TASK is set as in those
                // other launches.
                Intent in = new Intent(Setting.this, PagerViewImage.class);
                in.putExtra("Fun", "ProfileShow");
                in.putExtra("Data", Sync.RUNIDUSER);
                in.putExtra("Title", "مشاهده پروفایل من");
                in.putExtra("Action", "ShowRN");
                in.putExtra("Image", "0");
                in.putExtra("w", 0);
                in.putExtra("h", 0);
                in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(in);
            }
        });
        ImageMe = findViewById(R.id.imageUser);
        ImageMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // checkWriteExternalPermission returns true unconditionally, so this click always
                // opens FileExplorer. The REQPermtion branch is not reached.
                if (!checkWriteExternalPermission()) {
                    REQPermtion.ShowMessage(Setting.this, 1, 19);
                } else {
                    // Raised before launching, so the onResume that follows FileExplorer's return
                    // knows to read FileExplorer.Result.
                    FileManagerSEL = true;
                    Intent intento = new Intent(Setting.this, FileExplorer.class);
                    intento.putExtra("EnableAnySelect", false);
                    startActivity(intento);
                }
            }
        });
        EName = findViewById(R.id.txtNameUser);
        acceptNameButton = findViewById(R.id.acceptName);


        TextView TLNN = findViewById(R.id.ChanageName);
        TLNN.setTypeface(myfont);
        acceptNameButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The lower- and upper-case forms differ only if the text has cased letters. For
                // example, "Ali" gives "ali" and "ALI", which differ, so it is rejected. Letters
                // without case, such as Persian ones, give equal forms and pass this check.
                if (!EName.getText().toString().toLowerCase().equals(EName.getText().toString().toUpperCase())) {
                    ToastC.ToastShow(getApplicationContext(), "نام کاربری باید فارسی باشد");
                } else if (EName.getText().toString().trim().length() < 3) {
                    ToastC.ToastShow(getApplicationContext(), "نام کاربری شما باید بیش از 3 کارکتر باشد");
                } else if (EName.getText().toString().trim().length() > 25) {
                    ToastC.ToastShow(getApplicationContext(), "نام کاربری شما بیش از 25 کارکتر میباشد");
                } else {
                    // When offline, the name is sent only if the user picks the dialog's second
                    // button. That button first calls BackOnline with the stored id and hash, then
                    // sends. On this path the accept button stays visible.
                    if (!Sync.Online) {
                        AlertDialog CHANGENAME = new AlertDialog.Builder(Setting.this).
                                setTitle("آفلاین").
                                setCancelable(true).
                                setMessage(" اکانت شما آفلاین است برای تغییر نام نیاز به آنلاین شدن اکانت است").
                                setPositiveButton("بازگشت", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                    }
                                }).
                                setNegativeButton("آنلاین شم !", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        Process.BackOnline(Sync.RUNIDUSER, Sync.RUNMD5);
                                        // The message is "ChangeName~" followed by the trimmed
                                        // text. For example, " Sara " is sent as
                                        // "ChangeName~Sara".
                                        Sync.Send("ChangeName~" + EName.getText().toString().trim());
                                    }
                                }).
                                setIcon(R.drawable.informaion).
                                show();

                        // The dialog's title, message and three button views exist only after
                        // show(), so the styling must come after it. button3 is the neutral slot,
                        // present in the layout even without a neutral button.
                        TextView txtOnline = CHANGENAME.findViewById(android.R.id.message);
                        TextView txtOnline0 = CHANGENAME.findViewById(R.id.alertTitle);
                        Button btnOnline1 = CHANGENAME.findViewById(android.R.id.button1);
                        Button btnOnline2 = CHANGENAME.findViewById(android.R.id.button2);
                        Button btnOnline3 = CHANGENAME.findViewById(android.R.id.button3);
                        Typeface myfont = Typeface.createFromAsset(txtOnline.getContext().getAssets(), "Fonts/BHoma.ttf");
                        txtOnline.setTypeface(myfont);
                        txtOnline0.setTypeface(myfont);
                        btnOnline1.setTypeface(myfont);
                        btnOnline2.setTypeface(myfont);
                        btnOnline3.setTypeface(myfont);
                        if (Sync.Night) {
                            CHANGENAME.getWindow().setBackgroundDrawableResource(R.color.blackmin);
                            txtOnline.setTextColor(Color.WHITE);
                        }
                    } else {
                        // When online, the name is sent at once and the accept button is hidden
                        // until the next edit shows it again.
                        Sync.Send("ChangeName~" + EName.getText().toString().trim());
                        acceptNameButton.setVisibility(View.GONE);
                    }

                }
            }
        });
        // Must run after EName, ImageMe and nameWatcher are all assigned, because it writes the
        // image, sets the text and re-attaches the watcher.
        UpdateImageNAME();
        changeImageUser = findViewById(R.id.changeImageUser);
        changeImageUser.setTypeface(myfont);
        changeImageUser.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkWriteExternalPermission()) {
                    REQPermtion.ShowMessage(Setting.this, 1, 19);
                } else {
                    FileManagerSEL = true;
                    Intent intento = new Intent(Setting.this, FileExplorer.class);
                    intento.putExtra("EnableAnySelect", false);
                    startActivity(intento);
                }
            }
        });
        Password = findViewById(R.id.PasswordSet);
        Password.setTypeface(myfont);
        Password.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sends "getPass~". Nothing on this screen reacts here; any reply arrives
                // through Sync.
                Sync.Send("getPass~");
            }
        });
        Button SettingNET = findViewById(R.id.SettingNET);
        SettingNET.setTypeface(myfont);
        SettingNET.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(Setting.this, SizeNET.class);
                startActivity(in);
            }
        });
        Password2 = findViewById(R.id.PasswordSet2);
        Password2.setTypeface(myfont);
        Password2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(Setting.this, verif.class);
                startActivity(in);
            }
        });
        Button profilecom = findViewById(R.id.profilecom);
        profilecom.setTypeface(myfont);
        profilecom.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(Setting.this, ProfileComplete.class);
                startActivity(in);
            }
        });
        // remImage is a field because getCatch and remCatch later rewrite its label with the cache
        // size.
        remImage = findViewById(R.id.remImage);
        remImage.setTypeface(myfont);
        remImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                remCatch();
            }
        });
        Tick = findViewById(R.id.Tick);
        Tick.setTypeface(myfont);
        // In limited mode the tick request entry is hidden. The same Sync.limit check also hides
        // SettingTV, RamzApp and the vibration checkbox in ChatSetting.
        if (Sync.limit) Tick.setVisibility(View.GONE);
        Tick.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(Setting.this, HomeList.class);
                in.putExtra("Fun", "TickMainNoSearch");
                in.putExtra("Data", "");
                in.putExtra("Title", "درخواست تیک");
                in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(in);
            }
        });
        Button BlackList = findViewById(R.id.BlackList);
        BlackList.setTypeface(myfont);
        BlackList.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empties the local TBLOCKP table and asks for a fresh "GetListBlock" download
                // before opening the viewer, so the viewer is not fed stale rows.
                DataBase.RunQuery(Sync.RUNIDUSER, "delete from TBLOCKP");
                Data.DownloadString("GetListBlock", false, "0");
                Intent in = new Intent(Setting.this, PagerViewImage.class);
                in.putExtra("Fun", "GetBlockShow");
                in.putExtra("Data", "");
                in.putExtra("Title", "Black List");
                in.putExtra("Action", "ShowRN");
                in.putExtra("Image", "0");
                in.putExtra("w", 0);
                in.putExtra("h", 0);
                in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(in);
            }
        });
        SeasionActive = findViewById(R.id.SeasionActive);
        SeasionActive.setTypeface(myfont);
        SeasionActive.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent in = new Intent(Setting.this, PagerViewImage.class);
                in.putExtra("Fun", "GetListUserShow");
                in.putExtra("Data", "");
                in.putExtra("Title", "سیشن های فعال");
                in.putExtra("Action", "ShowRN");
                in.putExtra("Image", "0");
                in.putExtra("w", 0);
                in.putExtra("h", 0);
                in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(in);
            }
        });


        Button SettingTV = findViewById(R.id.SettingTV);
        SettingTV.setTypeface(myfont);
        if (Sync.limit) SettingTV.setVisibility(View.GONE);
        SettingTV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Chooses the question from the current TV2 value. Only "1" counts as TV mode;
                // null or any other value is treated as normal mode, and the question offers to
                // switch to TV.
                String TV = DataBase.TSettingReturn("TV2");
                String question;
                if (TV != null && TV.equals("1"))
                    question = "در صورت تایید این پیام نحوه چیدمان صفحه اصلی به حالت پیشفرض نمایش در حالت گوشی موبایل خواهد رفت آیا ادامه میدهید ؟";
                else
                    question = "در صورت تایید این پیام نحوه چیدمان صفحه اصلی برنامه متناسب شده برای تلویزیون و قابلیت های مانند چت غیرفعال خواهد شد آیا میخواهید ادامه دهید ؟";
                AlertDialog CHANGENAME = new AlertDialog.Builder(Setting.this).
                        setTitle("سوال").
                        setCancelable(true).
                        setMessage(question).
                        setPositiveButton("تغییر", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Re-reads TV2 at confirm time and toggles it: "1" becomes "0",
                                // while "0", another value or a missing key becomes "1".
                                String TV = DataBase.TSettingReturn("TV2");
                                if (TV != null) {
                                    if (TV.equals("1")) {
                                        DataBase.UpdateTSetting("TV2", "0");
                                        ToastC.ToastShow(Sync.C, "مود نمایش نرمال");
                                    } else {
                                        DataBase.UpdateTSetting("TV2", "1");
                                        ToastC.ToastShow(Sync.C, "مود نمایش تلویزیون");
                                    }
                                } else {
                                    DataBase.UpdateTSetting("TV2", "1");
                                    ToastC.ToastShow(Sync.C, "مود نمایش تلویزیون");
                                }
                                try {
                                    // Each step after the store update dereferences MainFirst.AC
                                    // or Home.AC. If either is null, the exception is swallowed:
                                    // later steps and finish() are skipped, and only the stored
                                    // TV2 value has changed.
                                    MainFirst.AC.istv = -1;
                                    Data.RUNMDSocket = "11";
                                    Home.AC.Update(false);
                                    Data.DownloadString("Menuapp", true, Home.IDDevice());
                                    MainFirst.AC.ACTIVE = true;
                                    MainFirst.AC.ISHOME = true;
                                    MainFirst.AC.setTheme();
                                    MainFirst.AC.setTitles("Kavora");
                                    // Closes settings only after MainFirst has been reconfigured
                                    // for the new mode.
                                    finish();
                                } catch (Exception ex) {
                                }
                            }
                        }).
                        setNegativeButton("انصراف", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        }).
                        setIcon(R.drawable.informaion).
                        show();

                TextView txtOnline = CHANGENAME.findViewById(android.R.id.message);
                TextView txtOnline0 = CHANGENAME.findViewById(R.id.alertTitle);
                Button btnOnline1 = CHANGENAME.findViewById(android.R.id.button1);
                Button btnOnline2 = CHANGENAME.findViewById(android.R.id.button2);
                Button btnOnline3 = CHANGENAME.findViewById(android.R.id.button3);
                Typeface myfont = Typeface.createFromAsset(txtOnline.getContext().getAssets(), "Fonts/BHoma.ttf");
                txtOnline.setTypeface(myfont);
                txtOnline0.setTypeface(myfont);
                btnOnline1.setTypeface(myfont);
                btnOnline2.setTypeface(myfont);
                btnOnline3.setTypeface(myfont);
                if (Sync.Night) {
                    CHANGENAME.getWindow().setBackgroundDrawableResource(R.color.blackmin);
                    txtOnline.setTextColor(Color.WHITE);
                }

            }
        });

        Button ChangeNumber = findViewById(R.id.ChangeNumber);
        ChangeNumber.setTypeface(myfont);

        ChangeNumber.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The static mode value must be set before startActivity, because it is read from
                // the class rather than passed in the intent.
                NumberLogin.Types = 3;
                Intent in = new Intent(Setting.this, NumberLogin.class);
                startActivity(in);
            }
        });

        Button changeBack = findViewById(R.id.changeBack);
        changeBack.setTypeface(myfont);
        changeBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Launched through Sync.C with FLAG_ACTIVITY_NEW_TASK, which a context used
                // outside an activity stack needs. The page URL carries the current Process.KEY()
                // value as its x parameter.
                Intent in = new Intent(Sync.C, RR.class);
                in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                in.putExtra("URL", Data.URLSERVER + "/Setting/BackGround.aspx?x=" + Process.KEY());
                Sync.C.startActivity(in);
            }
        });

        SettingNotfic = findViewById(R.id.SettingNotfic);
        SettingNotfic.setTypeface(myfont);
        SettingNotfic.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CreateChangeNoftfic();
            }
        });

        SettingSticker = findViewById(R.id.SettingSticker);
        SettingSticker.setTypeface(myfont);
        SettingSticker.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sticker manager needs the account online. When offline, the dialog's second
                // button calls BackOnline and then opens the same page that the online branch
                // opens directly.
                if (!Sync.Online) {
                    AlertDialog CHANGENUMBER = new AlertDialog.Builder(Setting.this).
                            setTitle("آفلاین").
                            setCancelable(true).
                            setMessage(" اکانت شما آفلاین است برای مدیریت استیکر نیاز به آنلاین شدن اکانت است").
                            setPositiveButton("بازگشت", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            }).
                            setNegativeButton("آنلاین شم !", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Process.BackOnline(Sync.RUNIDUSER, Sync.RUNMD5);
                                    Intent in = new Intent(Sync.C, RR.class);
                                    in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    // The URL adds y=MANAGE to the key parameter, so the page
                                    // opens in its management mode. The online branch below builds
                                    // the identical URL.
                                    in.putExtra("URL", Data.URLSERVER + "/Sticker.aspx?x=" + Process.KEY() + "&y=MANAGE");
                                    Sync.C.startActivity(in);
                                }
                            }).
                            setIcon(R.drawable.informaion).
                            show();

                    TextView txtOnline = CHANGENUMBER.findViewById(android.R.id.message);
                    TextView txtOnline0 = CHANGENUMBER.findViewById(R.id.alertTitle);
                    Button btnOnline1 = CHANGENUMBER.findViewById(android.R.id.button1);
                    Button btnOnline2 = CHANGENUMBER.findViewById(android.R.id.button2);
                    Button btnOnline3 = CHANGENUMBER.findViewById(android.R.id.button3);
                    Typeface myfont = Typeface.createFromAsset(txtOnline.getContext().getAssets(), "Fonts/BHoma.ttf");
                    txtOnline.setTypeface(myfont);
                    txtOnline0.setTypeface(myfont);
                    btnOnline1.setTypeface(myfont);
                    btnOnline2.setTypeface(myfont);
                    btnOnline3.setTypeface(myfont);
                    if (Sync.Night) {
                        CHANGENUMBER.getWindow().setBackgroundDrawableResource(R.color.blackmin);
                        txtOnline.setTextColor(Color.WHITE);
                    }
                } else {
                    Intent in = new Intent(Sync.C, RR.class);
                    in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    in.putExtra("URL", Data.URLSERVER + "/Sticker.aspx?x=" + Process.KEY() + "&y=MANAGE");
                    Sync.C.startActivity(in);
                }
            }
        });


        Button SenMoneyCOIN = findViewById(R.id.SendCoin);
        SenMoneyCOIN.setTypeface(myfont);
        SenMoneyCOIN.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(Setting.this, HomeList.class);
                // Opens HomeList on the coin and points account page. The "NoSearch" suffix in
                // "Fun" follows the same pattern as the tick request entry above.
                in.putExtra("Fun", "InfoAccountMainUpdateNoSearch");
                in.putExtra("Data", "");
                in.putExtra("Title", "مدیریت اکانت سکه و امتیاز");
                in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(in);
            }
        });

        SettingChat = findViewById(R.id.SettingChat);
        SettingChat.setTypeface(myfont);
        SettingChat.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatSetting();
            }
        });
        changeBackME = findViewById(R.id.changeBackME);
        changeBackME.setTypeface(myfont);
        changeBackME.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Raised before the system gallery opens. The chosen image returns through
                // onActivityResult under request code 30.
                MyApp.SELECTFILE = true;
                Intent intentto = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intentto.setType("image/*");
                startActivityForResult(intentto, 30);
            }
        });
        RamzApp = findViewById(R.id.RamzApp);
        RamzApp.setTypeface(myfont);
        if(Sync.limit)RamzApp.setVisibility(View.GONE);
        RamzApp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks that the pattern flow was started from here, so onResume reacts to
                // Pattern.Result only in that case.
                CheckPattern = true;
                // A stored PAT value means a pattern exists. Pattern is then opened in type 5 with
                // that stored value to check the user before any change; without one, PatternStart
                // is opened straight away.
                String TSET = DataBase.TSettingReturn("PAT");
                if (TSET != null) {
                    Pattern.Type = 5;
                    Pattern.Md5 = TSET;
                    Intent in = new Intent(Setting.this, Pattern.class);
                    startActivity(in);
                } else {
                    Intent in = new Intent(Setting.this, PatternStart.class);
                    startActivity(in);
                }
            }
        });
        LogOut = findViewById(R.id.LogOut);
        LogOut.setTypeface(myfont);
        LogOut.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logging out needs the account online. When offline, the dialog's second button
                // calls BackOnline and then shows the same confirmation that the online branch
                // shows.
                if (!Sync.Online) {
                    AlertDialog CHANGENUMBER = new AlertDialog.Builder(Setting.this).
                            setTitle("آفلاین").
                            setCancelable(true).
                            setMessage(" اکانت شما آفلاین است برای خروج از اکانت نیاز است شما آنلاین شوید").
                            setPositiveButton("بازگشت", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            }).
                            setNegativeButton("آنلاین شم !", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Process.BackOnline(Sync.RUNIDUSER, Sync.RUNMD5);
                                    Logout();
                                }
                            }).
                            setIcon(R.drawable.informaion).
                            show();

                    TextView txtOnline = CHANGENUMBER.findViewById(android.R.id.message);
                    TextView txtOnline0 = CHANGENUMBER.findViewById(R.id.alertTitle);
                    Button btnOnline1 = CHANGENUMBER.findViewById(android.R.id.button1);
                    Button btnOnline2 = CHANGENUMBER.findViewById(android.R.id.button2);
                    Button btnOnline3 = CHANGENUMBER.findViewById(android.R.id.button3);
                    Typeface myfont = Typeface.createFromAsset(txtOnline.getContext().getAssets(), "Fonts/BHoma.ttf");
                    txtOnline.setTypeface(myfont);
                    txtOnline0.setTypeface(myfont);
                    btnOnline1.setTypeface(myfont);
                    btnOnline2.setTypeface(myfont);
                    btnOnline3.setTypeface(myfont);
                    if (Sync.Night) {
                        CHANGENUMBER.getWindow().setBackgroundDrawableResource(R.color.blackmin);
                        txtOnline.setTextColor(Color.WHITE);
                    }
                } else {
                    Logout();
                }
            }
        });

        // onCreate already runs on the UI thread, so runOnUiThread runs getCatch immediately. The
        // cache directories are therefore walked on the main thread before onCreate returns.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getCatch();
            }
        });
    }

    /**
     * Shows a confirmation dialog. On confirm, Sync.Connect picks the path: connected sends
     * "LogOutApp" to the server; not connected wipes this account's local tables and credentials,
     * then either restarts the app or switches to another stored account.
     */
    void Logout() {
        AlertDialog indiaInfo = new AlertDialog.Builder(Setting.this).
                setTitle("اطلاعات").
                setCancelable(true).
                setMessage("در صورت Logout از  کاورا از اکانت راونا خود خارج میشوید و پایگاه داده داخلی شما پاک خواهد شد اما پیام های پیامرسان شما به صورت امن به صورت ابری ذخیره خواهد بود").
                setPositiveButton("خروج از اکانت", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The local wipe runs only when Sync.Connect is false. When it is true,
                        // the whole logout is left to the server's handling of "LogOutApp".
                        if (!Sync.Connect) {
                            //DELETE TABLE
                            DataBase.RunQuery(Sync.RUNIDUSER, "delete from [TREQ]");
                            DataBase.RunQuery(Sync.RUNIDUSER, "delete from [TGroup]");
                            DataBase.RunQuery(Sync.RUNIDUSER, "delete from [TMessages]");
                            DataBase.RunQuery(Sync.RUNIDUSER, "delete from [TSticker]");
                            DataBase.RunQuery(Sync.RUNIDUSER, "delete from [Tupload]");
                            DataBase.RunQuery(Sync.RUNIDUSER, "delete from [TProfile]");
                            DataBase.RunQuery(Sync.RUNIDUSER, "delete from [TSettingApp]");
                            DataBase.RunQuery(Sync.RUNIDUSER, "delete from [TFriend]");
                            DataBase.RunQuery(Sync.RUNIDUSER, "DELETE FROM TOfflineMode");
                            DataBase.RunQueryMain("delete from TUser where ID='" + Sync.RUNIDUSER + "'");

                            //CLS VAR
                            if (Sync.RUNIDUSER.equals(Sync.RUNIDUSER)) {
                                // Credentials are cleared only after the deletes above, which
                                // still need Sync.RUNIDUSER to pick the database and the TUser
                                // row.
                                Sync.RUNIDUSER = "";
                                Sync.RUNMD5 = "";
                                Sync.Key = "";
                                // Removes the SeasionC row from TSettingApp if one exists. The
                                // cursor is closed on both outcomes.
                                Cursor sessionRow = DataBase.RunQueryWithResultMain("Select * from TSettingApp where ID='SeasionC'");
                                if (sessionRow.getCount() != 0)
                                    DataBase.RunQueryMain("delete from TSettingApp where ID='SeasionC'");
                                sessionRow.close();

                                Cursor res = DataBase.RunQueryWithResultMain("select * from TUser");
                                // With no accounts left, both sockets are closed with code 1000,
                                // the normal WebSocket closure. Each close sits in its own try, so
                                // a null or failed socket does not stop the restart.
                                if (res.getCount() == 0) {
                                    res.close();
                                    // Load Login
                                    //stop Socket & Setting ID
                                    try {
                                        Sync.webSocketMessage.close(1000, "");
                                    } catch (Exception ex) {
                                    }
                                    try {
                                        Data.webSocketMain.close(1000, "");
                                    } catch (Exception ex) {
                                    }
                                    Data.DayCheck2 = false;
                                    Data.ISConect = false;
                                    Data.webSocketMain = null;
                                    finish();
                                    // makeRestartActivityTask starts the launcher activity as a
                                    // fresh task. exit(0) then ends the process, so no static
                                    // state from the old account survives.
                                    Intent intent = Intent.makeRestartActivityTask(getPackageManager()
                                            .getLaunchIntentForPackage(getPackageName()).getComponent());
                                    startActivity(intent);
                                    Runtime.getRuntime().exit(0);
                                    return;
                                }
                                //Load Active Account
                                try {
                                    // Switches to the first remaining TUser row, passing column 1
                                    // decoded through Sync.DeCode and column 0 as stored. A
                                    // failure is ignored, and the toast and backup still run.
                                    res.moveToFirst();
                                    MainFirst.AC.CHANGEAccount(Sync.DeCode(res.getString(1)), res.getString(0));
                                } catch (Exception ex) {
                                }
                                res.close();
                                ToastC.ToastShow(Sync.C.getApplicationContext(), "از لاگین خارج شدید");
                                Process.BackUPCodeZeebLand(Sync.C);
                                // When HomeFragment.AC is set, the app is restarted the same way
                                // as above. MainFirst.AC is nulled first so nothing refers to the
                                // old instance.
                                if (HomeFragment.AC != null) {
                                    finish();
                                    MainFirst.AC = null;
                                    Intent intent = Intent.makeRestartActivityTask(getPackageManager()
                                            .getLaunchIntentForPackage(getPackageName()).getComponent());
                                    startActivity(intent);
                                    Runtime.getRuntime().exit(0);
                                }
                            }
                        } else {
                            Sync.Send("LogOutApp");
                        }
                        // Reached on the server path and on the local path whenever no restart
                        // ended the process. In both cases settings closes after confirming.
                        finish();

                    }
                }).
                setNegativeButton("انصراف", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                }).
                setIcon(R.drawable.informaion).
                show();

        TextView txtOnline = indiaInfo.findViewById(android.R.id.message);
        TextView txtOnline0 = indiaInfo.findViewById(R.id.alertTitle);
        Button btnOnline1 = indiaInfo.findViewById(android.R.id.button1);
        Button btnOnline2 = indiaInfo.findViewById(android.R.id.button2);
        Button btnOnline3 = indiaInfo.findViewById(android.R.id.button3);
        Typeface myfont = Typeface.createFromAsset(txtOnline.getContext().getAssets(), "Fonts/BHoma.ttf");
        txtOnline.setTypeface(myfont);
        txtOnline0.setTypeface(myfont);
        btnOnline1.setTypeface(myfont);
        btnOnline2.setTypeface(myfont);
        btnOnline3.setTypeface(myfont);
        if (Sync.Night) {
            indiaInfo.getWindow().setBackgroundDrawableResource(R.color.blackmin);
            txtOnline.setTextColor(Color.WHITE);
        }

    }


    /**
     * These buttons are fields because their listeners or later methods reach them; the rest stay
     * local to onCreate.
     */
    Button SeasionActive, Tick, remImage;
    Button LogOut, RamzApp, SettingChat, SettingNotfic, SettingSticker, changeBackME;

    /**
     * Removes the app's internal cache directory with everything in it. Any exception, including a
     * null file list, is printed and swallowed.
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes depth-first, because File.delete removes a directory only when it is empty. It
     * returns false at the first child that fails, leaving the remaining siblings in place. A null
     * or missing path returns false.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    /**
     * Sums the internal and external cache directories and writes the size into the remImage
     * label. If either directory is null or cannot be listed, the exception leaves the label
     * unchanged.
     */
    public void getCatch() {
        try {
            long cacheSize = 0;
            cacheSize += getDirSize(Setting.this.getCacheDir());
            cacheSize += getDirSize(Setting.this.getExternalCacheDir());
            // 1048576 is 1024 × 1024, so sizeMb is in MiB. For example, 2621440 bytes gives 2.5.
            double sizeMb = (cacheSize / (double) 1048576);
            // plain notation, so small sizes are not cut out of an exponent form
            String sizeText = java.math.BigDecimal.valueOf(sizeMb).toPlainString();
            // Keeps at most four characters of the plain number. For example, 13107200 bytes gives
            // 12.5 and shows "12.5". A result of 123.45 shows "123.", and 0.001 shows "0.00".
            sizeText = sizeText.substring(0, Math.min(4, sizeText.length()));
            remImage.setText("حذف حافظه پنهان تصاویر (" + sizeText + " MB)");
        } catch (Exception e) {
        }

    }

    /**
     * Adds file lengths recursively through subdirectories. listFiles returns null for a path that
     * is not a readable directory, and iterating that null throws to the caller.
     */
    public long getDirSize(File dir) {
        long size = 0;
        for (File file : dir.listFiles()) {
            if (file != null && file.isDirectory()) {
                size += getDirSize(file);
            } else if (file != null && file.isFile()) {
                size += file.length();
            }
        }
        return size;
    }

    /**
     * Asks before clearing. The deletion runs on a new thread so the directory walk does not block
     * the UI, and only context.getCacheDir() is removed here, while getCatch sums it with the
     * external cache directory.
     */
    void remCatch() {
        AlertDialog indiaInfo = new AlertDialog.Builder(Setting.this).
                setTitle("اطلاعات").
                setCancelable(true).
                setMessage("ایا شما میخواهید حافظه پنهان را پاک نمایید ?\nحافظه پنهان شامل تصاویر ارسالی و دریافتی ، کلیپ ها ،استیکر ها ؛ تصاویر کاربران و ... میباشد").
                setPositiveButton("حذف حافظه پنهان", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        new Thread() {
                            public void run() {
                                deleteCache(getApplicationContext());
                                // The toast and the label change touch views, so they are posted
                                // back to the UI thread after deleteCache returns. The label is
                                // set to 0 without measuring the directories again.
                                Setting.this.runOnUiThread(new Runnable() {
                                    public void run() {
                                        Toast.makeText(getApplicationContext(), "با موفقیت انجام شد", Toast.LENGTH_LONG).show();
                                        remImage.setText("حذف حافظه پنهان تصاویر (0 MB)");
                                    }
                                });
                            }
                        }.start();

                    }
                }).
                setNegativeButton("انصراف", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                }).
                setIcon(R.drawable.informaion).
                show();

        TextView txtOnline = indiaInfo.findViewById(android.R.id.message);
        TextView txtOnline0 = indiaInfo.findViewById(R.id.alertTitle);
        Button btnOnline1 = indiaInfo.findViewById(android.R.id.button1);
        Button btnOnline2 = indiaInfo.findViewById(android.R.id.button2);
        Button btnOnline3 = indiaInfo.findViewById(android.R.id.button3);
        Typeface myfont = Typeface.createFromAsset(txtOnline.getContext().getAssets(), "Fonts/BHoma.ttf");
        txtOnline.setTypeface(myfont);
        txtOnline0.setTypeface(myfont);
        btnOnline1.setTypeface(myfont);
        btnOnline2.setTypeface(myfont);
        btnOnline3.setTypeface(myfont);
        if (Sync.Night) {
            indiaInfo.getWindow().setBackgroundDrawableResource(R.color.blackmin);
            txtOnline.setTextColor(Color.WHITE);
        }

    }

    /**
     * Set by the RamzApp click and consumed in onResume once Pattern reports success.
     */
    boolean CheckPattern = false;

    @Override
    protected void onResume() {
        // FileManagerSEL is cleared before FileExplorer.Result is inspected, so the same pick is
        // handled by only one resume.
        if (FileManagerSEL) {
            FileManagerSEL = false;
            // An empty result means nothing was chosen, and nothing happens.
            if (!FileExplorer.Result.equals("")) {
                // The check is a case-sensitive substring search anywhere in the path. For
                // example, "/sdcard/a.jpg" passes, while "/sdcard/A.JPG" is rejected with a toast.
                if (FileExplorer.Result.indexOf(".png", 0) < 0 &&
                        FileExplorer.Result.indexOf(".jpg", 0) < 0 &&
                        FileExplorer.Result.indexOf(".jpeg", 0) < 0) {
                    ToastC.ToastShow(getApplication(), "فقط فرمت های عکس قابل ارسال است");
                } else {
                    // Starts the cropper on the chosen file with a fixed 1:1 aspect. The result
                    // comes back under request code 22 and is uploaded as the profile image.
                    startActivityForResult(
                            CropImage.activity(Uri.fromFile(new File(FileExplorer.Result)))
                                    .setActivityMenuIconColor(Color.parseColor("#CF540E"))
                                    .setCropMenuCropButtonIcon(R.drawable.success2)
                                    .setAspectRatio(1, 1)
                                    .getIntent(this), 22);
                }
            }
        }
        // Pattern.Result is reset to 0 as soon as it is read, so a later resume does not open
        // PatternStart again.
        if (Pattern.Result == 1 && CheckPattern) {
            CheckPattern = false;
            Pattern.Result = 0;
            Intent in = new Intent(Setting.this, PatternStart.class);
            startActivity(in);
        }
        // super.onResume runs after the checks above, so any activity they start is already
        // queued.
        super.onResume();
    }

    /**
     * Sync.Theme holds two "~"-separated colours: index 0 for the toolbar and index 1 for the
     * status and navigation bars. For example, "#112233~#445566" colours the toolbar #112233. A
     * malformed value throws and is swallowed, leaving the defaults.
     */
    public void setTheme(String Title) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                getWindow().setNavigationBarColor(Color.parseColor(Sync.Theme.split("~")[1]));
        } catch (Exception ex) {
        }
        try {
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            toolbar.setBackgroundColor(Color.parseColor(Sync.Theme.split("~")[0]));
            // The built-in title is blanked so that only the custom toolbarMessage label shows the
            // Title text.
            setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            Typeface myfont = Typeface.createFromAsset(getAssets(), "Fonts/BHoma.ttf");
            TextView label = toolbar.findViewById(R.id.toolbarMessage);
            label.setText(Title);
            label.setTypeface(myfont);
            Window window = this.getWindow();
            // Clearing translucent status and enabling system bar backgrounds are both needed for
            // setStatusBarColor on the next lines to take effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                window.setStatusBarColor(Color.parseColor(Sync.Theme.split("~")[1]));
        } catch (Exception ex) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled, and code 12 is excluded. Codes 30 (gallery
        // background) and 22 (crop) upload to the same endpoint and differ in the Fun parameter:
        // BACALLME or CI.
        if (resultCode == Activity.RESULT_OK && requestCode != CAMERA_REQUEST_CODE) {
            if (requestCode == 30) {
                // Converts the picked content URI to a file path, because Sync.UploadURL is given
                // a path rather than a URI.
                String path = getImageFilePath(data.getData());
                Sync.UploadURL(Data.URLSERVER + "/Setting/Upload.ashx?K=" + Process.KEY() + "&Fun=BACALLME", path);
                Snackbar snackbar = Snackbar
                        .make(getWindow().getDecorView().getRootView(), "در حال تغییر عکس پس زمینه ...", Snackbar.LENGTH_LONG)
                        .setAction("Action", null);

                View sbView = snackbar.getView();
                TextView textView = sbView.findViewById(R.id.snackbar_text);
                Typeface myfont = Typeface.createFromAsset(getAssets(), "Fonts/BHoma.ttf");
                textView.setTypeface(myfont);
                // The snackbar is switched to right-to-left so its text lines up with the rest of
                // the screen.
                ViewCompat.setLayoutDirection(sbView, ViewCompat.LAYOUT_DIRECTION_RTL);
                snackbar.show();
            } else if (requestCode == 22) {
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                // The crop result URI points at a local file, so its getPath is already a usable
                // path for the upload.
                String Uri = result.getUri().getPath();
                Sync.UploadURL(Data.URLSERVER + "/Setting/Upload.ashx?K=" + Process.KEY() + "&Fun=CI", Uri);
                Snackbar snackbar = Snackbar
                        .make(getWindow().getDecorView().getRootView(), "در حال ارسال عکس پروفایل ...", Snackbar.LENGTH_LONG)
                        .setAction("Action", null);

                View sbView = snackbar.getView();
                TextView textView = sbView.findViewById(R.id.snackbar_text);
                Typeface myfont = Typeface.createFromAsset(getAssets(), "Fonts/BHoma.ttf");
                textView.setTypeface(myfont);
                ViewCompat.setLayoutDirection(sbView, ViewCompat.LAYOUT_DIRECTION_RTL);
                snackbar.show();
            }
        }

    }

    /**
     * Tries a direct MediaStore lookup by the id found after the last ':' in the URI path. For
     * example, ".../image:42" queries _ID = 42. It falls back to getPath on any exception.
     */
    public String getImageFilePath(Uri uri) {
        try {
            File imageFile = new File(uri.getPath());
            // Get real mImagePath
            String[] split = imageFile.getPath().split(":");// split the mImagePath.
            String image_id = split[split.length - 1];
            Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    null, MediaStore.Images.Media._ID + " = ? ", new String[]{image_id}, null);
            if (cursor != null) {
                try {
                    cursor.moveToFirst();
                    String mImagePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    // Only the DATA column of the first row is read. A cursor with no rows makes
                    // getString throw, which sends control to getPath.
                    return mImagePath;
                } finally {
                    cursor.close();
                }
            } else {
                cursor.close();
                return getPath(getApplicationContext(), uri);
            }
        } catch (Exception e) {
            return getPath(getApplicationContext(), uri);
        }
    }

    /**
     * Resolves a URI to a file-system path. Document URIs are remapped to a MediaStore collection
     * plus an id filter, content URIs are queried for DATA, and file URIs return their path.
     * Anything else, or a failed query, returns null.
     */
    public String getPath(Context context, Uri uri) {
        String selection = null;
        String[] selectionArgs = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context.getApplicationContext(), uri)) {
            // Split at colon: media type first, id second
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            String type = split[0];
            if ("image".equals(type)) {
                uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            } else if ("video".equals(type)) {
                uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            } else if ("audio".equals(type)) {
                uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            }
            // where id is equal to
            selection = MediaStore.Images.Media._ID + "=?";
            selectionArgs = new String[]{split[split.length - 1]};
        }
        // After the remapping above, uri may already be a MediaStore collection, which is also a
        // content URI, so it is handled by this branch.
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {
                    MediaStore.Images.Media.DATA
            };
            try {
                Cursor cursor = context.getContentResolver()
                        .query(uri, projection, selection, selectionArgs, null);
                try {
                    // getColumnIndexOrThrow and a null cursor both throw. They are caught below
                    // and lead to the null return.
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    if (cursor.moveToFirst()) {
                        return cursor.getString(column_index);
                    }
                } finally {
                    if (cursor != null) cursor.close();
                }
            } catch (Exception e) {
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    /**
     * Excluded in onActivityResult. No request in this class uses this code.
     */
    private static final int CAMERA_REQUEST_CODE = 12;

    /**
     * Always true, so both image-pick buttons skip the permission request and go straight to
     * FileExplorer.
     */
    private static boolean checkWriteExternalPermission() {
        return true;
    }

    /**
     * Builds the chat options dialog from the stored "SettingChat" value. The positive button
     * sends a new twelve-field value to the server, and the vibration choice is saved locally,
     * separate from the other fields.
     */
    void ChatSetting() {
        LayoutInflater inflater = getLayoutInflater();
        View myView = inflater.inflate(R.layout.chatsetting, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(Setting.this);
        dialogBuilder.setView(myView);
        Typeface myfont;
        CheckBox chTyping = myView.findViewById(R.id.chTyping);
        CheckBox chSoundChat = myView.findViewById(R.id.chSoundChat);
        CheckBox chonline = myView.findViewById(R.id.chonline);
        CheckBox AddGroup = myView.findViewById(R.id.AddGroup);
        CheckBox EnableCall = myView.findViewById(R.id.EnableCall);
        CheckBox EnableVibreeChat = myView.findViewById(R.id.EnableVibreeChat);
        CheckBox EnableDisableView = myView.findViewById(R.id.EnableDisableView);
        if (Sync.limit) EnableVibreeChat.setVisibility(View.GONE);
        // The vibration setting is stored by presence: no VibreChat row means vibration is on, and
        // a row means it is off.
        Cursor vibre = DataBase.RunQueryWithResultMain("Select * from TSettingApp where ID='VibreChat'");
        if (vibre.getCount() == 0) {
            EnableVibreeChat.setChecked(true);
        } else {
            EnableVibreeChat.setChecked(false);
        }
        vibre.close();
        myfont = Typeface.createFromAsset(chTyping.getContext().getAssets(), "Fonts/BHoma.ttf");
        chTyping.setTypeface(myfont);
        chSoundChat.setTypeface(myfont);
        chonline.setTypeface(myfont);
        EnableVibreeChat.setTypeface(myfont);
        AddGroup.setTypeface(myfont);
        EnableCall.setTypeface(myfont);
        EnableDisableView.setTypeface(myfont);
        TextView txtTN = myView.findViewById(R.id.txtTN);
        txtTN.setTypeface(myfont);
        if (Sync.Night) {
            chTyping.setBackgroundColor(Color.parseColor("#3F3F3F"));
            chTyping.setTextColor(Color.WHITE);
            txtTN.setTextColor(Color.parseColor("#FF90AC"));
            chSoundChat.setBackgroundColor(Color.parseColor("#3F3F3F"));
            chSoundChat.setTextColor(Color.WHITE);
            chonline.setBackgroundColor(Color.parseColor("#3F3F3F"));
            chonline.setTextColor(Color.WHITE);
            chTyping.setBackgroundColor(Color.parseColor("#3F3F3F"));
            chTyping.setTextColor(Color.WHITE);
            AddGroup.setBackgroundColor(Color.parseColor("#3F3F3F"));
            AddGroup.setTextColor(Color.WHITE);
            EnableCall.setBackgroundColor(Color.parseColor("#3F3F3F"));
            EnableCall.setTextColor(Color.WHITE);
            EnableDisableView.setBackgroundColor(Color.parseColor("#3F3F3F"));
            EnableDisableView.setTextColor(Color.WHITE);
        }
        // With no stored value, all six flags default to "1". A stored value with fewer than six
        // fields makes the indexing below throw.
        String defaultVal = "1~1~1~1~1~1";
        String code = DataBase.TSettingReturn("SettingChat");
        if (code != null) defaultVal = code;
        String[] listVal = defaultVal.split("~");
        if (listVal[0].equals("1")) chTyping.setChecked(true);
        else
            chTyping.setChecked(false);
        if (listVal[1].equals("1")) chSoundChat.setChecked(true);
        else
            chSoundChat.setChecked(false);
        // Field 2 is inverted relative to its checkbox: "1" leaves chonline unchecked and "0"
        // checks it. The positive button applies the same inversion when it writes the value back.
        if (listVal[2].equals("1")) chonline.setChecked(false);
        else
            chonline.setChecked(true);
        if (listVal[3].equals("1")) AddGroup.setChecked(true);
        else
            AddGroup.setChecked(false);
        if (listVal[4].equals("1")) EnableCall.setChecked(true);
        else
            EnableCall.setChecked(false);
        if (listVal[5].equals("1")) EnableDisableView.setChecked(true);
        else
            EnableDisableView.setChecked(false);


        // Buttons are created with null listeners and wired in onShow. Handlers attached through
        // getButton replace the default, so clicks no longer dismiss the dialog by themselves.
        // Help opens a page while the dialog stays open.
        dialogBuilder.setNeutralButton("راهنما", null);
        dialogBuilder.setPositiveButton("تایید", null);
        dialogBuilder.setNegativeButton("انصراف", null);
        AlertDialog DS = dialogBuilder.create();

        // getButton returns the buttons only once the dialog is shown, so the listeners must be
        // attached in OnShowListener.
        DS.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                Button b = DS.getButton(AlertDialog.BUTTON_NEGATIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DS.dismiss();
                    }
                });
                b = DS.getButton(AlertDialog.BUTTON_NEUTRAL);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent in = new Intent(Setting.this, PagerViewImage.class);
                        in.putExtra("Fun", "HelpShow");
                        in.putExtra("Data", "72");
                        in.putExtra("Title", "راهنما");
                        in.putExtra("Action", "ShowRN");
                        in.putExtra("Image", "0");
                        in.putExtra("w", 0);
                        in.putExtra("h", 0);
                        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(in);
                    }
                });


                b = DS.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Builds six fields in checkbox order, each "1~" or "0~", with chonline
                        // inverted. For example, all boxes checked except chonline gives six "1~"
                        // entries here.
                        String chatFlags = "";
                        if (chTyping.isChecked()) chatFlags += "1~";
                        else
                            chatFlags += "0~";
                        if (chSoundChat.isChecked()) chatFlags += "1~";
                        else
                            chatFlags += "0~";
                        if (chonline.isChecked()) chatFlags += "0~";
                        else
                            chatFlags += "1~";
                        if (AddGroup.isChecked()) chatFlags += "1~";
                        else
                            chatFlags += "0~";
                        if (EnableCall.isChecked()) chatFlags += "1~";
                        else
                            chatFlags += "0~";
                        if (EnableDisableView.isChecked()) chatFlags += "1~";
                        else
                            chatFlags += "0~";
                        // Six fixed "1~" fields are appended, so the message always carries twelve
                        // fields and ends with a trailing "~".
                        chatFlags += "1~";
                        chatFlags += "1~";
                        chatFlags += "1~";
                        chatFlags += "1~";
                        chatFlags += "1~";
                        chatFlags += "1~";
                        Sync.Send("SettingChat~" + chatFlags);
                        // Unchecked inserts a VibreChat row and checked deletes it, matching how
                        // the value is read when the dialog opens.
                        if (!EnableVibreeChat.isChecked())
                            DataBase.RunQueryMain("insert into TSettingApp values('VibreChat','0')");
                        else
                            DataBase.RunQueryMain("delete from TSettingApp where ID='VibreChat'");
                        ToastC.ToastShow(Sync.C, "تنظیمات اعمال شد");
                        DS.dismiss();
                    }
                });


            }
        });
        DS.show();
        // show() must come first so the dialog's title and button views exist when they are looked
        // up for styling.
        TextView txtOnline = DS.findViewById(android.R.id.message);
        TextView txtOnline0 = DS.findViewById(R.id.alertTitle);
        Button btnOnline1 = DS.findViewById(android.R.id.button1);
        Button btnOnline2 = DS.findViewById(android.R.id.button2);
        Button btnOnline3 = DS.findViewById(android.R.id.button3);
        Typeface myfont2 = Typeface.createFromAsset(txtOnline.getContext().getAssets(), "Fonts/BHoma.ttf");
        txtOnline.setTypeface(myfont2);
        txtOnline0.setTypeface(myfont2);
        btnOnline1.setTypeface(myfont2);
        btnOnline2.setTypeface(myfont2);
        btnOnline3.setTypeface(myfont2);
        if (Sync.Night) {
            DS.getWindow().setBackgroundDrawableResource(R.color.blackmin);
            txtOnline.setTextColor(Color.WHITE);
        }

    }

    /**
     * Shows a three-way notification choice. The stored "Notfic" value is 1 for active, 2 for
     * silent and 3 for disabled, and a missing key counts as 1.
     */
    void CreateChangeNoftfic() {
        LayoutInflater inflater = getLayoutInflater();
        View myView = inflater.inflate(R.layout.notificsetting, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(Setting.this);
        dialogBuilder.setView(myView);
        Typeface myfont;
        RadioButton Active = myView.findViewById(R.id.radioActive);
        RadioButton NoSound = myView.findViewById(R.id.radioNoSound);
        RadioButton Disable = myView.findViewById(R.id.radioDisable);
        myfont = Typeface.createFromAsset(Active.getContext().getAssets(), "Fonts/BHoma.ttf");
        Active.setTypeface(myfont);
        NoSound.setTypeface(myfont);
        Disable.setTypeface(myfont);
        TextView txtTN = myView.findViewById(R.id.txtTN);
        txtTN.setTypeface(myfont);
        TextView txtr = myView.findViewById(R.id.txtr);
        txtr.setTypeface(myfont);
        if (Sync.Night) {
            txtTN.setTextColor(Color.parseColor("#FF90AC"));
            txtr.setTextColor(Color.parseColor("#FF90AC"));
            Active.setBackgroundColor(Color.parseColor("#3F3F3F"));
            Active.setTextColor(Color.WHITE);
            NoSound.setBackgroundColor(Color.parseColor("#3F3F3F"));
            NoSound.setTextColor(Color.WHITE);
            Disable.setBackgroundColor(Color.parseColor("#3F3F3F"));
            Disable.setTextColor(Color.WHITE);
        }
        String TSET = DataBase.TSettingReturn("Notfic");
        if (TSET == null) TSET = "1";
        // A stored value other than "1", "2" or "3" leaves all three radio buttons unchecked.
        switch (TSET) {
            case "1":
                Active.setChecked(true);
                break;
            case "2":
                NoSound.setChecked(true);
                break;
            case "3":
                Disable.setChecked(true);
                break;
        }
        dialogBuilder.setPositiveButton("تایید", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {


                // If no radio button is checked, item stays empty and "SettingNotfic~" is sent
                // with no value. The choice is sent to the server only; the local "Notfic" key is
                // not written here.
                String item = "";
                if (Active.isChecked()) {
                    item = "1";
                    ToastC.ToastShow(getApplicationContext(), "نوتیفکیشن فعال");
                } else if (NoSound.isChecked()) {
                    ToastC.ToastShow(getApplicationContext(), "صدای تمام نوتیفکیشن ها غیرفعال شد");
                    item = "2";
                } else if (Disable.isChecked()) {
                    ToastC.ToastShow(getApplicationContext(), "نوتیفیکیشن به طور کامل غیرفعال شد");
                    item = "3";
                }
                Sync.Send("SettingNotfic~" + item);
            }
        });
        dialogBuilder.setNegativeButton("انصراف", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // Unlike ChatSetting, the builder's own listeners are used here, so both buttons dismiss
        // the dialog after their handlers run.
        AlertDialog DS = dialogBuilder.show();
        TextView txtOnline = DS.findViewById(android.R.id.message);
        TextView txtOnline0 = DS.findViewById(R.id.alertTitle);
        Button btnOnline1 = DS.findViewById(android.R.id.button1);
        Button btnOnline2 = DS.findViewById(android.R.id.button2);
        Button btnOnline3 = DS.findViewById(android.R.id.button3);
        Typeface myfont2 = Typeface.createFromAsset(txtOnline.getContext().getAssets(), "Fonts/BHoma.ttf");
        txtOnline.setTypeface(myfont2);
        txtOnline0.setTypeface(myfont2);
        btnOnline1.setTypeface(myfont2);
        btnOnline2.setTypeface(myfont2);
        btnOnline3.setTypeface(myfont2);
        if (Sync.Night) {
            DS.getWindow().setBackgroundDrawableResource(R.color.blackmin);
            txtOnline.setTextColor(Color.WHITE);
        }

    }

    /**
     * Loads this user's row and fills the avatar and the name field. If there is no row it does
     * nothing, and any failure inside is swallowed.
     */
    void UpdateImageNAME() {
        DataBase.itemUser USERME = DataBase.TUserReturn(Sync.RUNIDUSER);
        if (USERME != null) {
            try {
                Typeface myfont = Typeface.createFromAsset(getApplicationContext().getAssets(), "Fonts/BHoma.ttf");
                try {
                    // Builds a rounded-rectangle placeholder from DataBase.NAME3 of the name and a
                    // colour from GetColor.ColorSet. AdapterALL.SETImage is given this placeholder
                    // and the stored image reference.
                    TextDrawable r = TextDrawable.builder().beginConfig().useFont(myfont).fontSize(55).withBorder(4).bold().endConfig().
                            buildRoundRect(
                                    DataBase.NAME3(USERME.Name), GetColor.ColorSet(USERME.Name), 50);
                    AdapterALL.SETImage(this, ImageMe, USERME.Image, r, 50);
                } catch (Exception ex) {
                    // If building the placeholder or setting the image throws, the loading image
                    // is shown instead.
                    Glide.with(this).load(AdapterALL.LoadingLoad(this)).into(ImageMe);
                }
                // The watcher is detached while the stored name is written, so this programmatic
                // setText does not reveal acceptNameButton.
                EName.removeTextChangedListener(nameWatcher);
                EName.setText(USERME.Name);
                EName.setTypeface(myfont);
                EName.addTextChangedListener(nameWatcher);
                NAME = USERME.Name;
            } catch (Exception ex) {
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds one untitled-id "Help" item with an icon, shown in the bar when there is room.
        android.view.MenuItem add = menu.add("Help");
        add.setIcon(R.drawable.helpmenu).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow acts like Back.
            case android.R.id.home:
                onBackPressed();
                return true;
            // Every other item, here only the Help entry, opens help page "70". Control then falls
            // through to the super call's return value.
            default:
                Intent in = new Intent(this, PagerViewImage.class);
                in.putExtra("Fun", "HelpShow");
                in.putExtra("Data", "70");
                in.putExtra("Title", "راهنما");
                in.putExtra("Action", "ShowRN");
                in.putExtra("Image", "0");
                in.putExtra("w", 0);
                in.putExtra("h", 0);
                in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(in);
        }
        return super.onOptionsItemSelected(item);
    }
}
