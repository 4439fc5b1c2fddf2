/*
 * Shows one group's settings screen. onCreate loads the group row from the local TProfile table,
 * hides the management buttons and sends getInfoGroup; getInfoGroup then reveals buttons according
 * to the access code in the string it is given. Every action is a ~-joined command string handed
 * to Sync.Send, and public methods named like those commands (getInfoGroup, getPrivateGroup,
 * getStateGroup, ListUser) parse ~-separated strings and open dialogs. The static AC exposes the
 * live instance between onCreate and finish. ListUser and ListUser2 share listedUsers, RestartList
 * reloads members after changes, and edits to the name or description are sent from onDestroy.
 */
package in.prirero.messenger;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;

import com.amulyakhare.textdrawable.TextDrawable;
import com.google.android.material.snackbar.Snackbar;
import com.theartofdev.edmodo.cropper.CropImage;

import in.prirero.messenger.ui.result.AdapterALL;
import in.prirero.messenger.ui.social.Report;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Buttons start hidden and access is derived once per getInfoGroup call; TypeAccess stays 0 until
 * then, so onDestroy and MessageClick treat the user as a plain member until that string arrives.
 */
public class SettingGroup extends AppCompatActivity {
    /**
     * MD5 extra from the launching intent, used as the TProfile lookup key for the group row.
     */
    String Md5 = "";
    /**
     * Group id read from column 2 of that row and appended to every command; stays "0" if the
     * lookup throws before assignment.
     */
    String IDGroup = "0";
    EditText txtNameGroup, txtCommandGrop;
    Button chanangeImageGroup, Private, DeleteMessage, DeleteMessage2;
    /**
     * Set just before FileExplorer starts so that onResume reads FileExplorer.Result once on
     * return; onResume clears it so later resumes ignore the old result.
     */
    boolean FileManagerSEL = false;
    Button LinkGroup,AddUser,ListGroup;
    /**
     * 0 until getInfoGroup runs, then 1 for the code "1" and 2 for the code "2"; MessageClick and
     * onDestroy branch on it.
     */
    int TypeAccess=0;
    /**
     * Name and description as first loaded; onDestroy compares the edit fields against them to
     * decide whether to send SetNameDesGroup.
     */
    String BackUpName,BackUpDIS;
    /**
     * The member list dialog most recently shown by ListUser or ListUser2; RestartList hides it
     * before requesting a fresh list.
     */
    AlertDialog ListUserAlert;
    Button ExistGroup,ActiveGroup,ChnageLinkGroup,RemGroup;
    /**
     * Assigned in onCreate and cleared in finish; ListUser2 takes the Snackbar root view from it.
     */
    public static    SettingGroup AC;
    /**
     * Loads the group picture at URL into imageSettingGroup, with a rounded text drawable as
     * placeholder built from DataBase.NAME3 and GetColor.ColorSet applied to the current name
     * text. It reads txtNameGroup, so it must run after that field is found and filled, as
     * onCreate does. Any exception is swallowed and the view keeps its previous image.
     */
    public void Setimage(String URL)
    {

      ImageView  imageView = findViewById(R.id.imageSettingGroup);
        Typeface tf = Typeface.createFromAsset(txtNameGroup.getContext().getAssets(), "Fonts/BHoma.ttf");
        try {

            AdapterALL.SETImage(this,imageView, URL,
                    TextDrawable.builder()
                            .beginConfig()
                            .useFont(tf)
                            .fontSize(55) /* size in px */
                            .withBorder(4)
                            .bold()
                            .endConfig()
                            .buildRoundRect(DataBase.NAME3(txtNameGroup.getText().toString()),  GetColor.ColorSet(txtNameGroup.getText().toString()), 50), 50);
        }
        catch (Exception e)
        {
        }

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Installs a TaggedExceptionHandler tagged with this class name as the default handler for
        // every thread in the process, before any other setup.
        Thread.setDefaultUncaughtExceptionHandler(new TaggedExceptionHandler("SettingGroup"));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_group);
        Intent intent = getIntent();

        // All setup runs inside one try; an exception at any step, such as an empty TProfile
        // result, silently stops the remaining wiring and leaves later fields null.
        try {
            Md5 = intent.getStringExtra("MD5");
              // AC is published before the lookup, so outside code can reach this screen even if
              // setup later throws.
              AC = this;
            // Looks up the group row by the escaped MD5; columns 2, 4 and 6 supply the id, the
            // name and the image URL.
            Cursor res = DataBase.RunQueryWithResult(Sync.RUNIDUSER, "select * from TProfile where MD5=" + DatabaseUtils.sqlEscapeString(Md5));
            res.moveToFirst();
            IDGroup = res.getString(2);
            // Sets the toolbar title to the Persian text for group information and applies the
            // theme colors.
            setTheme("اطلاعات گروه");
            txtNameGroup = findViewById(R.id.txtNameGroup);
            // The BHoma asset font is loaded once here for the page; each dialog loads it again
            // for its own views.
            Typeface tf = Typeface.createFromAsset(txtNameGroup.getContext().getAssets(), "Fonts/BHoma.ttf");

            txtNameGroup.setTypeface(tf);
            // Name and description stay read-only until getInfoGroup grants access level 1.
            txtNameGroup.setEnabled(false);
            txtNameGroup.setText(res.getString(4));
            BackUpName=res.getString(4);
            // Called after the name is set because the placeholder initials and color are derived
            // from that text.
            Setimage(res.getString(6));
            res.close();

            txtCommandGrop = findViewById(R.id.txtCommandGrop);
            txtCommandGrop.setTypeface(tf);
            txtCommandGrop.setEnabled(false);
            // Night mode darkens the page and inputs; the same Sync.Night check is repeated for
            // each dialog below.
            if (Sync.Night) {
                LinearLayout background = findViewById(R.id.BackSetG);
                background.setBackgroundColor(Color.BLACK);
                txtCommandGrop.setTextColor(Color.WHITE);
                txtNameGroup.setTextColor(Color.WHITE);
                txtCommandGrop.setBackgroundColor(Color.parseColor("#404040"));
                txtNameGroup.setBackgroundColor(Color.parseColor("#404040"));
            }
            chanangeImageGroup = findViewById(R.id.chanangeImageGroup);
            chanangeImageGroup.setTypeface(tf);
            // This and the other management buttons start as GONE; getInfoGroup makes them visible
            // per access level.
            chanangeImageGroup.setVisibility(View.GONE);
            chanangeImageGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FileManagerSEL = true;
                    Intent explorer = new Intent(SettingGroup.this, FileExplorer.class);
                    explorer.putExtra("EnableAnySelect", false);
                    // EnableAnySelect false is passed to FileExplorer; the picked path comes back
                    // through FileExplorer.Result, read in onResume.
                    startActivity(explorer);
                }
            });
            Private = findViewById(R.id.Private);
            Private.setTypeface(tf);
            Private.setVisibility(View.GONE);
            Private.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disabled until getPrivateGroup runs and re-enables it, so repeated taps
                    // cannot send the request again meanwhile.
                    Private.setEnabled(false);
                    Sync.Send("getPrivateGroup~" + IDGroup);
                }
            });


            AddUser = findViewById(R.id.AddUser);
            AddUser.setTypeface(tf);
            AddUser.setVisibility(View.GONE);
            AddUser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disabled here and re-enabled by ListUser2 only when friend rows exist.
                    AddUser.setEnabled(false);
                    ListUser2();
                }
            });

            // Report is never hidden, so every member can use it; it passes the group name text
            // and id to the Report screen.
            Button Reportgroup = findViewById(R.id.Reportgroup);
            Reportgroup.setTypeface(tf);
            Reportgroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent newpage = new Intent(SettingGroup.this, Report.class);
                    newpage.putExtra("data", "گزارش تخلف گروه : " + txtNameGroup.getText());
                    newpage.putExtra("Type", "ReportGroup");
                    newpage.putExtra("ID", "" + IDGroup);
                    startActivity(newpage);

                }
            });

            ListGroup = findViewById(R.id.ListGroup);
            ListGroup.setTypeface(tf);
            ListGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Re-enabled when ListUser runs.
                    ListGroup.setEnabled(false);
                    Sync.Send("getListGroup~" + IDGroup);
                }
            });

            LinkGroup = findViewById(R.id.LinkGroup);
            LinkGroup.setTypeface(tf);
            LinkGroup.setVisibility(View.GONE);
            LinkGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Sends getLinkGroup with the id; the button is visible for both access
                    // levels.
                    Sync.Send("getLinkGroup~" + IDGroup);
                }
            });


            // Confirmation for clearing messages; its text says cleared messages are hidden only
            // from new or offline members while online members keep them. Yes sends CleanMessage
            // with the MD5 of Message.MAC, not this screen's Md5 or IDGroup.
            final AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setTitle("سوال")
                    .setCancelable(false)
                    .setMessage("با این دستور میتوانید تمام پیام گروه را پاک کنید ، پیام های پاک شده فقط برای کاربران عضو جدید یا اعضای آفلاین قابل مشاهده نخواهد بود\nلازم به ذکر است پیام ها برای کاربران عضو شده آنلاین پاک نخواهد شد")

                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                           Sync.Send("CleanMessage~" + Message.MAC.MD5);

                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .setIcon(R.drawable.informaion);

            DeleteMessage = findViewById(R.id.DeleteMessage);
            DeleteMessage.setTypeface(tf);
            DeleteMessage.setVisibility(View.GONE);
            DeleteMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Fonts and night colors are applied after show(), since the dialog's views
                    // exist only once it is shown; the same pattern repeats for every dialog here.
                    AlertDialog alert=    builder.show();
                    TextView messageView = alert.findViewById(android.R.id.message);
                    TextView title = alert.findViewById(R.id.alertTitle);
                    Button Btn0 = alert.findViewById(android.R.id.button1);
                    Button Btn1 = alert.findViewById(android.R.id.button2);
                    Button Btn2 = alert.findViewById(android.R.id.button3);

                    Typeface tf = Typeface.createFromAsset(messageView.getContext().getAssets(), "Fonts/BHoma.ttf");
                    messageView.setTypeface(tf);
                    title.setTypeface(tf);
                    Btn0.setTypeface(tf);
                    Btn1.setTypeface(tf);
                    Btn2.setTypeface(tf);
                    if (Sync.Night) {
                        alert.getWindow()
                                .setBackgroundDrawableResource(R.color.blackmin);
                        messageView.setTextColor(Color.WHITE);
                    }

                }
            });
            // Second, stronger clear: its text says all messages are removed, even for the admin,
            // and asks to continue; yes sends RemoveMessageGroup with the group id.
            final AlertDialog.Builder builder2 = new AlertDialog.Builder(this)
                    .setTitle("سوال")
                    .setCancelable(false)
                    .setMessage("این حذف برای پاک سازی کامل پیام های گروه میباشد در صورت تایید این پیام تمام پیام ها حتی برای ادمین نیز پاک خواهد شد\nآیا ادامه میدهید ؟")

                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Sync.Send("RemoveMessageGroup~" + IDGroup);
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .setIcon(R.drawable.informaion);
            DeleteMessage2 = findViewById(R.id.DeleteMessage2);
            DeleteMessage2.setTypeface(tf);
            DeleteMessage2.setVisibility(View.GONE);
            DeleteMessage2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog alert=    builder2.show();
                    TextView messageView = alert.findViewById(android.R.id.message);
                    TextView title = alert.findViewById(R.id.alertTitle);
                    Button Btn0 = alert.findViewById(android.R.id.button1);
                    Button Btn1 = alert.findViewById(android.R.id.button2);
                    Button Btn2 = alert.findViewById(android.R.id.button3);

                    Typeface tf = Typeface.createFromAsset(messageView.getContext().getAssets(), "Fonts/BHoma.ttf");
                    messageView.setTypeface(tf);
                    title.setTypeface(tf);
                    Btn0.setTypeface(tf);
                    Btn1.setTypeface(tf);
                    Btn2.setTypeface(tf);
                    if (Sync.Night) {
                        alert.getWindow()
                                .setBackgroundDrawableResource(R.color.blackmin);
                        messageView.setTextColor(Color.WHITE);
                    }
                }
            });
            ActiveGroup = findViewById(R.id.ActiveGroup);
            ActiveGroup.setTypeface(tf);
            ActiveGroup.setVisibility(View.GONE);
            ActiveGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends GetStateGroup; the chooser itself is built by getStateGroup from a
                    // number.
                    Sync.Send("GetStateGroup~" + IDGroup);
                }
            });
            ChnageLinkGroup =findViewById(R.id.ChnageLinkGroup);
            ChnageLinkGroup.setTypeface(tf);
            ChnageLinkGroup.setVisibility(View.GONE);
            ChnageLinkGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends newLinkGroup with the id; no confirmation is asked.
                    Sync.Send("newLinkGroup~"+IDGroup);
                }
            });

            RemGroup =findViewById(R.id.RemGroup);
            RemGroup.setTypeface(tf);
            RemGroup.setVisibility(View.GONE);
            RemGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens a dialog that requires typing OK before RemoveGroup is sent.
                    RemGroup();
                }
            });
            // Leave-group confirmation; yes sends RemoveMEGroup and closes this screen through
            // finish, which also clears AC.
            final AlertDialog.Builder exitBuilder= new AlertDialog.Builder(this)
                    .setTitle("سوال")
                    .setCancelable(false)
                    .setMessage("آیا میخواهید از گروه خارج شوید ؟")

                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Sync.Send("RemoveMEGroup~"+IDGroup);
                            finish();

                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).setIcon(R.drawable.informaion);
            // ExistGroup stays visible for plain members; getInfoGroup hides it for both higher
            // access levels.
            ExistGroup = findViewById(R.id.ExistGroup);
            ExistGroup.setTypeface(tf);
            ExistGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog alert=           exitBuilder.show();
                    TextView messageView = alert.findViewById(android.R.id.message);
                    TextView title = alert.findViewById(R.id.alertTitle);
                    Button Btn0 = alert.findViewById(android.R.id.button1);
                    Button Btn1 = alert.findViewById(android.R.id.button2);
                    Button Btn2 = alert.findViewById(android.R.id.button3);

                    Typeface tf = Typeface.createFromAsset(messageView.getContext().getAssets(), "Fonts/BHoma.ttf");
                    messageView.setTypeface(tf);
                    title.setTypeface(tf);
                    Btn0.setTypeface(tf);
                    Btn1.setTypeface(tf);
                    Btn2.setTypeface(tf);
                    if (Sync.Night) {
                        alert.getWindow()
                                .setBackgroundDrawableResource(R.color.blackmin);
                        messageView.setTextColor(Color.WHITE);
                    }

                }
            });
            // Last step of setup; the button layout is completed later by getInfoGroup.
            Sync.Send("getInfoGroup~"+IDGroup);
        }
        catch (Exception e) {    }
    }

    @Override
    protected void onResume() {

        // Only a return from the FileExplorer started by chanangeImageGroup is handled; the flag
        // is reset first so the same result is not handled twice.
        if (FileManagerSEL) {
            FileManagerSEL = false;

            // An empty result means nothing was picked.
            if (!FileExplorer.Result.equals("")) {
                // The extension test matches .jpg, .png or .jpeg anywhere in the lowercased path,
                // not only at its end; for example /sd/Pic.JPG passes after lowercasing.
                if (FileExplorer.Result.toLowerCase().indexOf(".jpg", 0) >= 0 ||
                        FileExplorer.Result.toLowerCase().indexOf(".png", 0) >= 0 ||
                        FileExplorer.Result.toLowerCase().indexOf(".jpeg", 0) >= 0
                        ) {
                    // The chosen file goes to the cropper with request code 22, the code
                    // onActivityResult uploads on.
                    Intent cropIntent = CropImage.activity(Uri.fromFile(new File(FileExplorer.Result)))
                            .setActivityMenuIconColor(Color.parseColor("#CF540E"))
                            .setCropMenuCropButtonIcon(R.drawable.success2)
                            .getIntent(SettingGroup.this);
                    startActivityForResult(cropIntent, 22);
                } else {
                    // The toast says only image formats are allowed.
                    ToastC.ToastShow(getApplication(), "فقط فرمت عکس امکان پذیر است");
                }


            }
        }
        super.onResume();
    }
    /**
     * Expects at least two ~-separated fields, the access code and the description. For "1~Hello",
     * TypeAccess becomes 1, the description is set, both fields become editable and every
     * management button shows. For "2~Hello", TypeAccess becomes 2 with link, add, first clear and
     * new-link buttons while ExistGroup hides. Any other code only sets the description. Without a
     * ~, parts[1] throws.
     */
    void getInfoGroup(String data)
    {
      // The -1 limit keeps empty fields, so "1~" yields an empty description instead of a
      // one-element array.
      String [] parts=  data.split("~", -1);
        txtCommandGrop.setText(parts[1]);
        // Stored as the baseline onDestroy compares against.
        BackUpDIS=parts[1];
        if(parts[0].equals("1"))
        {
            ExistGroup.setVisibility(View.GONE);
            TypeAccess=1;
            LinkGroup.setVisibility(View.VISIBLE);

            ChnageLinkGroup.setVisibility(View.VISIBLE);
            Private.setVisibility(View.VISIBLE);
            chanangeImageGroup.setVisibility(View.VISIBLE);
            RemGroup.setVisibility(View.VISIBLE);
            txtCommandGrop.setEnabled(true);
            txtNameGroup.setEnabled(true);
            AddUser.setVisibility(View.VISIBLE);
            DeleteMessage.setVisibility(View.VISIBLE);
            DeleteMessage2.setVisibility(View.VISIBLE);
            ActiveGroup.setVisibility(View.VISIBLE);

        }
        else if(parts[0].equals("2"))
        {
            // Level 2 gets no private toggle, image change, group removal, second clear or state
            // change, and the name and description stay read-only.
            TypeAccess=2;
            LinkGroup.setVisibility(View.VISIBLE);
            AddUser.setVisibility(View.VISIBLE);
            DeleteMessage.setVisibility(View.VISIBLE);

            ChnageLinkGroup.setVisibility(View.VISIBLE);
            ExistGroup.setVisibility(View.GONE);
        }


    }
    /**
     * Builds the public/private dialog from data after re-enabling Private: any string containing
     * Public checks the public radio and hides the password; otherwise the second ~ field is shown
     * as the password, so "Private~abc" fills abc.
     */
    void getPrivateGroup(String data)
    {
        Private.setEnabled(true);
        Typeface tf = Typeface.createFromAsset(txtNameGroup.getContext().getAssets(), "Fonts/BHoma.ttf");
        View dialogView = getLayoutInflater().inflate(R.layout.privatepublicgroup, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        final EditText txtPassGroup = dialogView.findViewById(R.id.txtPassGroup);
        txtPassGroup.setTypeface(tf);
        final TextView labPass = dialogView.findViewById(R.id.labPassGroup);
        labPass.setTypeface(tf);
        final RadioButton publicRadio = dialogView.findViewById(R.id.rpublic);
        publicRadio.setTypeface(tf);
        final RadioButton privateRadio = dialogView.findViewById(R.id.rprivate);
        privateRadio.setTypeface(tf);
        if (Sync.Night) {
           publicRadio.setTextColor(Color.WHITE);
            privateRadio.setTextColor(Color.WHITE);
            labPass.setTextColor(Color.WHITE);
            txtPassGroup.setTextColor(Color.WHITE);
        }
        // A substring test, so Public anywhere in data selects the public mode.
        if (data.indexOf("Public", 0) >= 0) {
             publicRadio.setChecked(true);
              labPass.setVisibility(View.GONE);
             txtPassGroup.setVisibility(View.GONE);
        } else {
              privateRadio.setChecked(true);
            // Needs a ~ in data; the -1 limit turns "Private~" into an empty password rather than
            // an index error.
            txtPassGroup.setText(data.split("~", -1)[1]);
              labPass.setVisibility(View.VISIBLE);
            txtPassGroup.setVisibility(View.VISIBLE);
        }
        // The click and checked-change listeners all run the same visibility rule keyed on the
        // public radio, so the password row follows whichever radio ends up checked.
        privateRadio. setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (publicRadio.isChecked())
                {   labPass.setVisibility(View.GONE);
                    txtPassGroup.setVisibility(View.GONE);
                }
                else {
                    labPass.setVisibility(View.VISIBLE);
                    txtPassGroup.setVisibility(View.VISIBLE);
                }
            }
        });
        publicRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (publicRadio.isChecked())
                {
                    labPass.setVisibility(View.GONE);
                    txtPassGroup.setVisibility(View.GONE);}
                else {
                    labPass.setVisibility(View.VISIBLE);
                    txtPassGroup.setVisibility(View.VISIBLE);}
            }
        });
        privateRadio. setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (publicRadio.isChecked())
                {
                    labPass.setVisibility(View.GONE);
                    txtPassGroup.setVisibility(View.GONE);
                }
                else {
                    labPass.setVisibility(View.VISIBLE);
                    txtPassGroup.setVisibility(View.VISIBLE);
                }
            }
        });
        // OK sends setPrivateGroup with Public and an empty trailing field, or Private followed by
        // the typed password.
        builder.setPositiveButton("تایید", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (publicRadio.isChecked()) {
                    Sync.Send("setPrivateGroup~" + IDGroup + "~Public~");
                } else {
                    Sync.Send("setPrivateGroup~" + IDGroup + "~Private~" + txtPassGroup.getText());
                }
            }
        });
        builder.setNegativeButton("انصراف", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        AlertDialog alert = builder.show();
        TextView messageView = alert.findViewById(android.R.id.message);
        TextView title = alert.findViewById(R.id.alertTitle);
        Button Btn0 = alert.findViewById(android.R.id.button1);
        Button Btn1 = alert.findViewById(android.R.id.button2);
        Button Btn2 = alert.findViewById(android.R.id.button3);

         messageView.setTypeface(tf);
         title.setTypeface(tf);
         Btn0.setTypeface(tf);
         Btn1.setTypeface(tf);
         Btn2.setTypeface(tf);
        if (Sync.Night) {
            alert.getWindow()
                    .setBackgroundDrawableResource(R.color.blackmin);
            messageView.setTextColor(Color.WHITE);
        }

    }
    /**
     * Shows the delete-group dialog; RemoveGroup is sent only when the text box holds ok in any
     * letter case, such as OK, Ok or ok. Otherwise a toast asks for the word OK; the dialog closes
     * in both cases.
     */
    void RemGroup()
    {
        Typeface tf = Typeface.createFromAsset(txtNameGroup.getContext().getAssets(), "Fonts/BHoma.ttf");
        View dialogView = getLayoutInflater().inflate(R.layout.deletefroup, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        final  EditText txtok = dialogView.findViewById(R.id.txtremg);
        txtok.setTypeface(tf);
        TextView show = dialogView.findViewById(R.id.txtshowokremg);
        show.setTypeface(tf);

        builder.setPositiveButton("حذف گروه", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (txtok.getText().toString().toLowerCase().equals("ok")) {

                    Sync.Send("RemoveGroup~"+IDGroup);
                } else {
                    ToastC.ToastShow(getApplicationContext(), "کلمه OK را در کادر باید وارد کنید");
                }
            }
        });
        builder.setNegativeButton("انصراف", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        AlertDialog alert = builder.show();
        TextView messageView = alert.findViewById(android.R.id.message);
        TextView title = alert.findViewById(R.id.alertTitle);
        Button Btn0 = alert.findViewById(android.R.id.button1);
        Button Btn1 = alert.findViewById(android.R.id.button2);
        Button Btn2 = alert.findViewById(android.R.id.button3);

        messageView.setTypeface(tf);
        title.setTypeface(tf);
        Btn0.setTypeface(tf);
        Btn1.setTypeface(tf);
        Btn2.setTypeface(tf);
        if (Sync.Night) {
            alert.getWindow()
                    .setBackgroundDrawableResource(R.color.blackmin);
            messageView.setTextColor(Color.WHITE);
        }

    }

    /**
     * For access level 1 only, sends SetNameDesGroup with both current texts when either differs
     * from its baseline; changing only the description still sends both fields. MainFirst.RemRam
     * receives this instance after the superclass teardown.
     */
    @Override
    protected void onDestroy() {
        if(TypeAccess==1)
        {
            if(!BackUpDIS.equals(txtCommandGrop.getText().toString()) ||
                    !BackUpName.equals(txtNameGroup.getText().toString())

                    )

            {

                Sync.Send("SetNameDesGroup~"+IDGroup+"~"+txtNameGroup.getText()+
                "~"+txtCommandGrop.getText());
            }
        }
        super.onDestroy();
        MainFirst.RemRam(SettingGroup.this);
    }

    @Override
    public void finish() {
        // Clears the static handle before finishing so outside code stops reaching this screen;
        // the leave dialog finishes through here.
        AC=null;
        super.finish();
    }

    /**
     * Code 12 passes the returned Uri to the cropper, which reports back with code 22; code 22
     * uploads the cropped file. Other codes and non-OK results are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK)
        {
            if (requestCode == 12)
            {
                Uri uri = data.getData();
                getPath(getApplicationContext(), uri);
                Intent cropIntent = CropImage.activity(uri)
                        .setActivityMenuIconColor(Color.parseColor("#CF540E"))
                        .setCropMenuCropButtonIcon(R.drawable.success2)
                        .getIntent(SettingGroup.this);
                startActivityForResult(cropIntent, 22);
            }
            else if (requestCode == 22)
            {
                // getActivityResult reads the crop outcome from data; its Uri path is the local
                // cropped file.
                CropImage.ActivityResult result =  CropImage.getActivityResult(data);
                String path =  result.getUri().getPath() ;
                // Uploads to Setting/Upload.ashx under Data.URLSERVER, with K from Process.KEY(),
                // Fun=CG and the group id as query parameters, plus the local crop path.
                Sync.UploadURL(Data.URLSERVER+"/Setting/Upload.ashx?K="+ Process.KEY() + "&Fun=CG&ID="+IDGroup,path);

            }
        }


    }
    /**
     * Shared by ListUser and ListUser2: each clears and refills it, and the open dialog's adapter
     * and click handler index into it by position.
     */
    List<ListAD.ListUserGroup> listedUsers = new ArrayList<ListAD.ListUserGroup>();
                 /**
                  * Parses a ``-separated list whose first entry is skipped; each later entry is
                  * id~name~role~image. For "h``7~A~member~p.png``9~B", user 7 is added while "9~B"
                  * throws on fields[2] and is dropped. The members then appear in a dialog whose
                  * item clicks open MessageClick; any outer failure is swallowed.
                  */
                 public    void ListUser(String Data) {

    try

    {  ListGroup.setEnabled(true);
        listedUsers.clear();
        String[] Users = Data.split("``");
        for (int i = 1; i < Users.length; i++) {

            try {
                // Split without a limit drops trailing empty fields, so "7~A~~" has two fields and
                // is skipped too.
                String fields[] = Users[i].split("~");
                ListAD.ListUserGroup member = new ListAD.ListUserGroup();
                member.iduser = fields[0];
                member.Name = fields[1];
                member.Semat = fields[2];
                member.Image = fields[3];
                listedUsers.add(member);
            }


            catch (Exception e)
            {

            }}
        View dialogView = getLayoutInflater().inflate(R.layout.selectmessage, null);
        ListView listView = dialogView.findViewById(R.id.selectMessage);
        ShowListGroup adapter = new ShowListGroup(getApplicationContext(), R.layout.rowyoutext2, listedUsers);
        listView.setAdapter(adapter);
        if (Sync.Night) {
            listView.setBackgroundColor(Color.parseColor("#404040"));
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,
                                    android.view.View view, int position, long id) {
                // Passes the parsed member so MessageClick can read its role text and id.
                MessageClick(listedUsers.get(position));
            }});
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);

        // Kept so RestartList can hide this dialog.
        ListUserAlert=  builder.show();}

    catch (Exception e)
    {

    }}


    /**
     * Treats the last :-separated part of the Uri path as a MediaStore image id, for example 42
     * from /document/image:42, and returns that row's DATA column; when the cursor is null or any
     * step throws, it returns getPath for the same Uri instead.
     */
    public String getImageFilePath(Uri uri)
    {

        try
        {
            File file = new File(uri.getPath());
            String[] filePath = file.getPath().split(":");
            String image_id = filePath[filePath.length - 1];

            Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media._ID + " = ? ", new String[]{image_id}, null);
            if (cursor != null)
            {
                try {
                    cursor.moveToFirst();
                    int imageColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    String imagePath = cursor.getString(imageColumnIndex);
                    return imagePath;
                } finally {
                    cursor.close();
                }
            }
            cursor.close();
            return getPath(getApplicationContext(), uri);}

        catch (Exception e)
        {
            return getPath(getApplicationContext(), uri);
        }
    }


    /**
     * Resolves a Uri to a file path. A document id such as image:42 switches the query to the
     * images collection with _id=42; video and audio map likewise, and other types keep the
     * document Uri with that selection. Content Uris return the first row's _data; file Uris
     * return their path; any other scheme, no row or an exception gives null.
     */
    public String getPath(Context context, Uri uri) {

        boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

        String selection = null;
        String[] selectionArgs = null;
        // Document URIs are resolved to their MediaStore collection and queried by id
        if (isKitKat && DocumentsContract.isDocumentUri(context.getApplicationContext(), uri))
        {    String documentId = DocumentsContract.getDocumentId(uri);         String[] split = documentId.split(":");
            String type = split[0];
            if ("image".equals(type)) {
                uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            } else if ("video".equals(type)) {
                uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            } else if ("audio".equals(type)) {
                uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            }
            selection = "_id=?";
            // The last :-part is the id, so a document id without a colon is used whole.
            selectionArgs = new String[] {split[split.length - 1]};         }
        if ("content".equalsIgnoreCase(uri.getScheme()))
        {Cursor cursor = null;
        try {
            String[] projection = { "_data" };
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            // Throws when the provider lacks _data; the catch then leads to a null result and the
            // finally closes the cursor.
            int column_index = cursor.getColumnIndexOrThrow("_data");
            if (cursor.moveToFirst())
                return cursor.getString(column_index);} catch (Exception e) {} finally { if (cursor != null) cursor.close(); }

        }
        else if ("file".equalsIgnoreCase(uri.getScheme()))
        {
            return uri.getPath();
        }
        return null;
    }
    /**
     * Builds the action menu for one member from TypeAccess and the role text. Everyone gets
     * profile (1) and follow (2). Level 1 adds admin levels 11 to 14 for roles without the admin
     * word, or remove-admin (4) for admins who are not the creator. Remove-membership (3) needs
     * level 1 or 2, a non-creator role, and either a non-admin role or level 1. For example, level
     * 2 viewing an admin gets only 1 and 2.
     */
    public void  MessageClick(ListAD.ListUserGroup user)
    {

        View dialogView = getLayoutInflater().inflate(R.layout.selectmessage, null);
        List<ListAD.SelectItem> selectItems = new ArrayList<ListAD.SelectItem>();
        ListAD.SelectItem profileItem = new ListAD.SelectItem();
        profileItem.ID = 1;
        profileItem.Image = "profilegroup";
        profileItem.Name = "مشاهده پروفایل";
        selectItems.add(profileItem);
        ListAD.SelectItem followItem = new ListAD.SelectItem();
        followItem.ID =2;
        followItem.Image = "laugh";
        followItem.Name = "Follow";
        selectItems.add(followItem);
        if(TypeAccess==1)
        {
            // ادمین is the admin word and سازنده the creator word; both checks are plain substring
            // tests on Semat.
            if(user.Semat.indexOf("ادمین",0)==-1) {
                ListAD.SelectItem item = new ListAD.SelectItem();
                item.ID = 11;
                item.Image = "admin";
                item.Name = "ادمین 1";
                selectItems.add(item);

                item = new ListAD.SelectItem();
                item.ID = 12;
                item.Image = "admin";
                item.Name = "ادمین 2";
                selectItems.add(item);

                item = new ListAD.SelectItem();
                item.ID = 13;
                item.Image = "admin";
                item.Name = "ادمین 3";
                selectItems.add(item);
                item = new ListAD.SelectItem();
                item.ID = 14;
                item.Image = "admin";
                item.Name = "ادمین 4";
                selectItems.add(item);
            }
            if(user.Semat.indexOf("ادمین",0)>=0)
            {
                if(user.Semat.indexOf("سازنده",0)==-1) {
                    ListAD.SelectItem item = new ListAD.SelectItem();
                    item.ID = 4;
                    item.Image = "eraser";
                    item.Name = "حذف از ادمین";
                    selectItems.add(item);
                }
            }
        }
        // Plain members, TypeAccess 0, never get the remove option.
        if(TypeAccess==1 || TypeAccess==2)
        {
            if(user.Semat.indexOf("سازنده",0)==-1) {
                if(user.Semat.indexOf("ادمین",0)==-1 || TypeAccess==1) {
                    ListAD.SelectItem item = new ListAD.SelectItem();
                    item.ID = 3;
                    item.Image = "button";
                    item.Name = "حذف عضویت";
                    selectItems.add(item);
                }
            }


        }
        // Yes sends RemoveUserGroup with the member id and reloads the list through RestartList.
        final AlertDialog.Builder builderDeleteUser = new AlertDialog.Builder(this)
                .setTitle("سوال")
                .setCancelable(false)
                .setMessage("آیا میخواهید کاربر مورد نظر را حذف کنید ؟")

                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Sync.Send("RemoveUserGroup~"+IDGroup+"~"+user.iduser);
                        RestartList();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setIcon(R.drawable.informaion);
        ListView listView = dialogView.findViewById(R.id.selectMessage);
        if (Sync.Night) {
            listView.setBackgroundColor(Color.parseColor("#404040"));
        }
        ShowItemSelectAlert adapter = new ShowItemSelectAlert(getApplicationContext(), R.layout.rowyoutext2, selectItems);
        listView.setAdapter(adapter);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        final AlertDialog.Builder builderDeleteMessage = new AlertDialog.Builder(this)
                .setTitle("سوال")
                .setMessage("آیا مطمان به حذف این پیام هستید ؟")
                .setPositiveButton("حذف", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .setNegativeButton("انصراف", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                }).setIcon(R.drawable.informaion);

        // Created rather than shown at once so the item listener can close it before acting.
        final AlertDialog menuDialog = builder.create();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,
                                    android.view.View view, int position, long id) {
                menuDialog.hide();
                menuDialog.dismiss();
                // Switches on the item ID, not the position, because each member gets a different
                // subset of actions.
                switch (selectItems.get(position).ID) {

                    case 1:
                    {
                    opener.OpenProfile(user.iduser);
                    }
                    break;
                    case 2: {
                        // Sends REQFriend with the member id.
                        Sync.Send("REQFriend~" + user.iduser);

                     }

                    break;
                    case 3:{
                        AlertDialog alert=    builderDeleteUser.show();
                        TextView messageView = alert.findViewById(android.R.id.message);
                        TextView title = alert.findViewById(R.id.alertTitle);
                        Button Btn0 = alert.findViewById(android.R.id.button1);
                        Button Btn1 = alert.findViewById(android.R.id.button2);
                        Button Btn2 = alert.findViewById(android.R.id.button3);

                        Typeface tf = Typeface.createFromAsset(messageView.getContext().getAssets(), "Fonts/BHoma.ttf");
                        messageView.setTypeface(tf);
                        title.setTypeface(tf);
                        Btn0.setTypeface(tf);
                        Btn1.setTypeface(tf);
                        Btn2.setTypeface(tf);
                        if (Sync.Night) {
                            alert.getWindow()
                                    .setBackgroundDrawableResource(R.color.blackmin);
                            messageView.setTextColor(Color.WHITE);
                        }

                    }
                    break;
                    case 11:
                    {
                        // The trailing number is the chosen admin level, 1 to 4; the list reloads
                        // so the new role text shows.
                        Sync.Send("SetAdmin~"+IDGroup+"~"+user.iduser+"~1");
                        RestartList();


                    }break;
                    case 12:
                    {
                        Sync.Send("SetAdmin~"+IDGroup+"~"+user.iduser+"~2");
                        RestartList();

                    }break;
                    case 13:
                    {

                        Sync.Send("SetAdmin~"+IDGroup+"~"+user.iduser+"~3");
                        RestartList();
                    }break;
                    case 14:
                    {
                        Sync.Send("SetAdmin~"+IDGroup+"~"+user.iduser+"~4");
                        RestartList();
                    }break;
                    case 4:
                    {
                        Sync.Send("RemoveAdmin~"+IDGroup+"~"+user.iduser);
                        RestartList();
                    }
                    break;
                }
                menuDialog.hide();
                menuDialog.dismiss();
            }
        });
        menuDialog.show();




    }
/**
 * Hides the current list dialog and requests the member list again for ListUser to rebuild;
 * ListUserAlert must have been shown at least once before.
 */
public void  RestartList()
{
    ListUserAlert.hide();
    Sync.Send("getListGroup~" + IDGroup);
}
    /**
     * Applies Sync.Theme, a ~-separated pair where part 0 colors the toolbar and part 1 the
     * navigation and status bars, e.g. "#112233~#445566", and shows data as the toolbar title. The
     * two tries are separate so a bad navigation color still lets the toolbar be set up.
     */
    public void setTheme(String data) {
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setNavigationBarColor(Color.parseColor(Sync.Theme.split("~")[1]));
            }
        } catch (Exception e) {

        }
        try {

            Toolbar toolBar = findViewById(R.id.toolbar);
            setSupportActionBar(toolBar);
            toolBar.setBackgroundColor(Color.parseColor(Sync.Theme.split("~")[0]));
            this.setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            Typeface tf = Typeface.createFromAsset(getAssets(), "Fonts/BHoma.ttf");
            TextView toolbarMessage = toolBar.findViewById(R.id.toolbarMessage);
            toolbarMessage.setText(data);
            toolbarMessage.setTypeface(tf);
            Window w = getWindow();
            // The translucent flag is cleared and the bar-background flag added so that
            // setStatusBarColor takes effect.
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                w.setStatusBarColor(Color.parseColor(Sync.Theme.split("~")[1]));
            }

        } catch (Exception e) {

        }
    }
/**
 * Shows the group state chooser with the radio matching num checked: -8, -1, 0 and 12 each map to
 * one radio, and any other num leaves all unchecked. OK sends ChangeStateGroup with the checked
 * radio's number and sends nothing when none is checked.
 */
public void  getStateGroup(final int num)
{
    View dialogView = getLayoutInflater().inflate(R.layout.stategroupsetting, null);

    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setView(dialogView);
    final TextView txtTN = dialogView.findViewById(R.id.txtTN);
    final RadioButton noSetting = dialogView.findViewById(R.id.radionoSetting);
    final RadioButton nosendmessage = dialogView.findViewById(R.id.radionosendmessage);
    final RadioButton nosendJadmin = dialogView.findViewById(R.id.radionosendJadmin);
    final RadioButton radio128 = dialogView.findViewById(R.id.radio128);
    if (Sync.Night) {
        noSetting.setTextColor(Color.WHITE);
        nosendmessage.setTextColor(Color.WHITE);
        nosendJadmin.setTextColor(Color.WHITE);
        radio128.setTextColor(Color.WHITE);
        txtTN.setTextColor(Color.WHITE);
    }
    Typeface tf = Typeface.createFromAsset(noSetting.getContext().getAssets(), "Fonts/BHoma.ttf");
    noSetting.setTypeface(tf);
    nosendmessage.setTypeface(tf);
    nosendJadmin.setTypeface(tf);
    radio128.setTypeface(tf);
    txtTN.setTypeface(tf);
    // Checking a radio here sends nothing; only the positive button does.
    switch (num) {
        case -8: {
            noSetting.setChecked(true);
        }
        break;
        case -1: {
            nosendmessage.setChecked(true);
        }
        break;
        case 0: {
            nosendJadmin.setChecked(true);
        }
        break;
        case 12: {
            radio128.setChecked(true);
        }
        break;

    }
    builder.setPositiveButton("تایید", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {


            if (noSetting.isChecked()) {
                Sync.Send("ChangeStateGroup~" + IDGroup + "~-8");
            } else if (nosendmessage.isChecked()) {
                Sync.Send("ChangeStateGroup~" + IDGroup + "~-1");
            } else if (nosendJadmin.isChecked()) {
                Sync.Send("ChangeStateGroup~" + IDGroup + "~0");
            }
            else if (radio128.isChecked()) {
                Sync.Send("ChangeStateGroup~" + IDGroup + "~12");
            }

        }
    });
    builder.setNegativeButton("انصراف", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {

        }
    });

    AlertDialog alert = builder.show();
    TextView messageView = alert.findViewById(android.R.id.message);
    TextView title = alert.findViewById(R.id.alertTitle);
    Button Btn0 = alert.findViewById(android.R.id.button1);
    Button Btn1 = alert.findViewById(android.R.id.button2);
    Button Btn2 = alert.findViewById(android.R.id.button3);

    Typeface tf2 = Typeface.createFromAsset(messageView.getContext().getAssets(), "Fonts/BHoma.ttf");
    messageView.setTypeface(tf2);
    title.setTypeface(tf2);
    Btn0.setTypeface(tf2);
    Btn1.setTypeface(tf2);
    Btn2.setTypeface(tf2);
    if (Sync.Night) {
        alert.getWindow()
                .setBackgroundDrawableResource(R.color.blackmin);
        messageView.setTextColor(Color.WHITE);
    }


}

/**
 * Builds the add-member list from local TFriend rows with type '1', newest ID first, using columns
 * 1, 3 and 2 as id, name and image. With no rows it sends Follower with Data.TokenFriend(), shows
 * an RTL snackbar saying the Following list is being fetched, and returns with AddUser still
 * disabled from the click.
 */
public void  ListUser2()
{

    ListGroup.setEnabled(true);
    listedUsers.clear();
    Cursor res = DataBase.RunQueryWithResult(Sync.RUNIDUSER, "Select * from TFriend where type='1' order by ID desc");
    // The cursor is closed before the early return.
    if (res.getCount() == 0) {
        Sync.Send("Follower~" + Data.TokenFriend());
        Snackbar snackbar = Snackbar.make(SettingGroup.AC.getWindow().getDecorView().getRootView(), "در حال دریافت لیست Following", Snackbar.LENGTH_LONG)
                .setAction("Action", null);
        View sbView = snackbar.getView();
        // The snackbar text view is found through the Material library id to set the font, and the
        // layout direction is set to RTL for the Persian text.
        TextView textView = sbView.findViewById(com.google.android.material.R.id.snackbar_text);
        Typeface tf = Typeface.createFromAsset(getAssets(), "Fonts/BHoma.ttf");
        textView.setTypeface(tf);
        ViewCompat.setLayoutDirection(snackbar.getView(), ViewCompat.LAYOUT_DIRECTION_RTL);
        snackbar.show();

        res.close();
        return;
    }
    // Re-enabled only on this path, after rows were found.
    AddUser.setEnabled(true);
    res.moveToFirst();
    // Walks count rows by index after moveToFirst, advancing with moveToNext each turn.
    for(int i=0;i<res.getCount();i++)
    {
        ListAD.ListUserGroup member = new ListAD.ListUserGroup();
        member.iduser = res.getString(1);
        member.Name = res.getString(3);
        member.Image = res.getString(2);

        listedUsers.add(member);
        res.moveToNext();
    }
    res.close();
    View dialogView = getLayoutInflater().inflate(R.layout.selectmessage, null);
    final ListView listView = dialogView.findViewById(R.id.selectMessage);
    ShowListGroup adapter = new ShowListGroup(getApplicationContext(), R.layout.rowyoutext2, listedUsers);
    listView.setAdapter(adapter);
    if (Sync.Night) {
        listView.setBackgroundColor(Color.parseColor("#404040"));
    }

    // One builder is reused for every tap; its yes button and message are replaced per tap.
    AlertDialog.Builder builderAdd = new AlertDialog.Builder(this)
            .setTitle("سوال")
            .setCancelable(false)
            .setMessage("آیا میخواهید کاربر مورد نظر را اضافه کنید کنید ؟")
            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            })
            .setIcon(R.drawable.informaion);
     listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent,
                                android.view.View view, final int position, long id) {
            // Re-set on every tap so yes captures the tapped position; AddToGroup carries the
            // group id and member id.
            builderAdd.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                       Sync.Send("AddToGroup~"+IDGroup+"~"+listedUsers.get(position).iduser);
                }
            });
            // The message names the tapped user.
            builderAdd.setMessage("آیا میخواهید کاربر "+listedUsers.get(position).Name+" اضافه کنید ؟");
            AlertDialog alert=    builderAdd.show();
            TextView messageView = alert.findViewById(android.R.id.message);
            TextView title = alert.findViewById(R.id.alertTitle);
            Button Btn0 = alert.findViewById(android.R.id.button1);
            Button Btn1 = alert.findViewById(android.R.id.button2);
            Button Btn2 = alert.findViewById(android.R.id.button3);

            Typeface tf = Typeface.createFromAsset(messageView.getContext().getAssets(), "Fonts/BHoma.ttf");
            messageView.setTypeface(tf);
            title.setTypeface(tf);
            Btn0.setTypeface(tf);
            Btn1.setTypeface(tf);
            Btn2.setTypeface(tf);
            if (Sync.Night) {
                alert.getWindow()
                        .setBackgroundDrawableResource(R.color.blackmin);
                messageView.setTextColor(Color.WHITE);
            }
        }
    });

    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setView(dialogView);

    // Stored so RestartList can hide it.
    ListUserAlert =    builder.show();

}

    /**
     * The toolbar's up arrow, enabled in setTheme, behaves like back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }


}
