/*
 * Lets the user pick violation reasons, add optional text and an optional image, and send a report
 * on a chat or item identified by the "Type" and "ID" intent extras. onCreate builds the form and
 * asks Data for the user's state. The running instance is kept in the static AC so outside callers
 * can reach StateUser, Progress, ReciverUpload and StateRequest. Without an image, Send issues a
 * single "ReportRaw" request. With an image, the file goes out through Data.SendMessageAndFile
 * first, and ReciverUpload later sends the same report text with the string it is given appended.
 * StateRequest then swaps the form for a panel showing the returned code.
 */
package in.prirero.messenger.ui.social;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import in.prirero.messenger.Data;
import in.prirero.messenger.FileExplorer;
import in.prirero.messenger.MainFirst;
import in.prirero.messenger.R;
import in.prirero.messenger.REQPermtion;
import in.prirero.messenger.Sync;
import in.prirero.messenger.ToastC;
import in.prirero.messenger.TaggedExceptionHandler;

public class
Report extends AppCompatActivity {

    TextView dataReport, txtInfo, labSend;
    ProgressBar progressBar;
    EditText txtSend;
    CheckBox blockReasonCheck, CBlock;
    Button shot1;


    /**
     * Shared static handle to the live screen. It is null when no instance is showing, so callers
     * must check it before use.
     */
    public static Report AC;
    /**
     * Reporttxt is a field, not a local, so ReciverUpload can reuse the reason text built by the
     * Send handler after the upload finishes.
     */
    String Type = "", ID = "", Reporttxt = "";
    /**
     * Set just before FileExplorer is launched, so only the onResume that follows that launch
     * reads FileExplorer.Result.
     */
    boolean FileManagerSEL = false;
    /**
     * Empty means no image was chosen. That decides which branch the Send handler takes.
     */
    String FileSelect = "";

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The check keeps a newer instance's handle intact when an older instance is destroyed
        // after it.
        if (AC == this) {
            AC = null;
        }
        MainFirst.RemRam(this);
    }

    @Override
    public void finish() {
        // Cleared unconditionally, unlike onDestroy, because finish is only called on the visible
        // instance.
        AC = null;
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // This replaces the process-wide default handler, not one scoped to this screen.
        Thread.setDefaultUncaughtExceptionHandler(new TaggedExceptionHandler("Report"));

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        // Static handle to the running instance; finish() and onDestroy clear it.
        AC = this;
        Intent ell = getIntent();
        // getExtras() must be non-null, and "Type" must be present, because Type.equals is called
        // on it later.
        Type = ell.getExtras().getString("Type");
        ID = ell.getExtras().getString("ID");
        String dataa = ell.getExtras().getString("data");
        // Requests the user's state for this report type. StateUser reacts to the value "1".
        Data.DownloadString("StateUserForReport", false, Type);
        setTheme("گزارش تخلف");

        final Typeface font = Typeface.createFromAsset(getAssets(), "Fonts/BHoma.ttf");

        dataReport = findViewById(R.id.dataReport);
        dataReport.setTypeface(font);
        dataReport.setText(dataa);

        txtInfo = findViewById(R.id.txtInfo22);
        txtInfo.setTypeface(font);
        progressBar = findViewById(R.id.progressBar333);

        labSend = findViewById(R.id.labSend);
        labSend.setTypeface(font);
        txtSend = findViewById(R.id.txtSend);
        txtSend.setTypeface(font);
        final Button btnSend = findViewById(R.id.btnSend);
        btnSend.setTypeface(font);
        final Button btnCancell = findViewById(R.id.btnCancell);
        btnCancell.setTypeface(font);
        final CheckBox reasonCheck1 = findViewById(R.id.checkBox1);
        reasonCheck1.setTypeface(font);
        final CheckBox reasonCheck2 = findViewById(R.id.checkBox2);
        reasonCheck2.setTypeface(font);
        final CheckBox reasonCheck3 = findViewById(R.id.checkBox3);
        reasonCheck3.setTypeface(font);
        blockReasonCheck = findViewById(R.id.checkBox4);
        blockReasonCheck.setTypeface(font);
        final CheckBox reasonCheck5 = findViewById(R.id.checkBox5);
        reasonCheck5.setTypeface(font);
        CBlock = findViewById(R.id.BlockUser);
        shot1 = findViewById(R.id.shot1);
        shot1.setTypeface(font);

        shot1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectFile();
            }
        });


        if (Sync.Night == true) {
            LinearLayout back = findViewById(R.id.backrep);
            back.setBackgroundColor(Color.BLACK);

            txtSend.setTextColor(Color.WHITE);
            txtSend.setBackgroundColor(Color.parseColor("#1E1E1E"));
            txtSend.setHintTextColor(Color.parseColor("#BEBEBE"));

            reasonCheck1.setBackgroundColor(Color.parseColor("#404040"));
            reasonCheck2.setBackgroundColor(Color.parseColor("#404040"));
            reasonCheck3.setBackgroundColor(Color.parseColor("#404040"));
            blockReasonCheck.setBackgroundColor(Color.parseColor("#404040"));
            reasonCheck5.setBackgroundColor(Color.parseColor("#404040"));
            CBlock.setBackgroundColor(Color.parseColor("#404040"));

            reasonCheck1.setTextColor(Color.WHITE);
            reasonCheck2.setTextColor(Color.WHITE);
            reasonCheck3.setTextColor(Color.WHITE);
            blockReasonCheck.setTextColor(Color.WHITE);
            reasonCheck5.setTextColor(Color.WHITE);
            CBlock.setTextColor(Color.WHITE);
        }


        CBlock.setTypeface(font);
        btnCancell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // For chats, only blockReasonCheck stays among the reason boxes.
        if (Type.equals("Chat")) {
            reasonCheck1.setVisibility(View.GONE);
            reasonCheck2.setVisibility(View.GONE);
            reasonCheck3.setVisibility(View.GONE);
            reasonCheck5.setVisibility(View.GONE);
        }
        // Send ReportUser


        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reasons are joined with " - " after each one, except reasonCheck5, which is
                // added bare. Checking boxes 1 and 5 gives "<text1> - <text5>".
                if (reasonCheck1.isChecked()) {
                    Reporttxt += reasonCheck1.getText() + " - ";
                }
                if (reasonCheck2.isChecked()) {
                    Reporttxt += reasonCheck2.getText() + " - ";
                }
                if (reasonCheck3.isChecked()) {
                    Reporttxt += reasonCheck3.getText() + " - ";
                }
                if (blockReasonCheck.isChecked()) {
                    Reporttxt += blockReasonCheck.getText() + " - ";
                }
                if (reasonCheck5.isChecked()) {
                    Reporttxt += reasonCheck5.getText();
                }
                // An empty string here means no box was checked, so nothing is sent.
                if (Reporttxt.equals("")) {
                    ToastC.ToastShow(getApplicationContext(), "موارد تخلف را انتخاب کنید");
                } else {
                    // Disabling the button right away stops a second tap from sending again.
                    btnSend.setEnabled(false);
                    btnSend.setText("در حال ارسال ...");
                    btnSend.setBackgroundColor(Color.parseColor("#A4A4A4"));

                    if (FileSelect.equals("")) {
                        // Backticks are removed because "`" separates Type, ID, message and the
                        // Block flag in the request. Tildes are removed as well. For example,
                        // a`b~c becomes abc.
                        String message = Reporttxt + "\n" + txtSend.getText().toString().replace("~", "").replace("`", "").trim();
                        if (CBlock.isChecked()) {
                            message += "`Block";
                        }
                        // The payload is "Type`ID`reasons\ntext", plus "`Block" when CBlock is
                        // checked.
                        Data.DownloadString("ReportRaw", false, Type + "`" + ID + "`" + message);
                    } else {
                        txtInfo.setText("در حال ارسال شات");
                        // Only the upload starts here. The report text goes out later, from
                        // ReciverUpload.
                        Data.SendMessageAndFile("Report", "1", FileSelect, false);
                        btnSend.setVisibility(View.GONE);
                        btnCancell.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                        txtInfo.setVisibility(View.VISIBLE);

                        reasonCheck1.setVisibility(View.GONE);
                        reasonCheck2.setVisibility(View.GONE);
                        reasonCheck3.setVisibility(View.GONE);
                        reasonCheck5.setVisibility(View.GONE);

                        labSend.setVisibility(View.GONE);
                        txtSend.setVisibility(View.GONE);
                        shot1.setVisibility(View.GONE);
                    }
                }

            }
        });
    }

    /**
     * Exceptions are swallowed, so a call before the views exist does nothing.
     */
    public void Progress(int p) {
        try {
            progressBar.setProgress(p);
        } catch (Exception ignored) {
        }
    }

    /**
     * Matches the no-file message in the Send handler, but adds a labelled line holding str before
     * the optional Block flag.
     */
    public void ReciverUpload(String str) {
        String message = Reporttxt + "\n" + txtSend.getText().toString().replace("~", "").replace("`", "").trim() + "\nشات تخلف : " + str;
        if (CBlock.isChecked()) {
            message += "`Block";
        }
        Data.DownloadString("ReportRaw", false, Type + "`" + ID + "`" + message);
    }

    public void SelectFile() {

        // This check always returns true, so the file explorer is always launched.
        if (!checkWriteExternalPermission()) {
            REQPermtion.ShowMessage(this, 1, 19);
        } else {
            FileManagerSEL = true;
            Intent sel = new Intent(this, FileExplorer.class);
            // Passes false for "EnableAnySelect" to the explorer. The image-extension check is
            // still repeated in onResume.
            sel.putExtra("EnableAnySelect", false);
            startActivity(sel);
        }
    }

    private static boolean checkWriteExternalPermission() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();


        // The flag is cleared first, so later resumes, such as returning from the background, do
        // not reprocess the result.
        if (FileManagerSEL) {
            FileManagerSEL = false;

            // An empty Result means the explorer returned no selection.
            if (!FileExplorer.Result.equals("")) {
                String path = FileExplorer.Result;
                // This is an extension check on the lower-cased path. "/sdcard/x.PNG" passes;
                // a path with "jpg" only in a folder name does not.
                if (path.toLowerCase().endsWith(".jpg")) {
                    ;
                } else if (path.toLowerCase().endsWith(".png")) {
                    ;
                } else if (path.toLowerCase().endsWith(".jpeg")) {
                    ;
                } else {
                    ToastC.ToastShow(Report.this, "فایل پشتیبانی نمیشود");
                    // The early return leaves FileSelect as it was, so an earlier valid image
                    // stays selected.
                    return;
                }
                FileSelect = path;
                // The button shows the file name. For example, "/sdcard/DCIM/a.jpg" gives "a.jpg".
                String[] explo = path.split("/");
                String last = (explo[(explo.length - 1)]);
                shot1.setText(last);
            } else {
                ToastC.ToastShow(Report.this, "فقط فرمت عکس امکان پذیر است");
            }
        }
    }

    /**
     * Only "1" changes anything. It reveals the block checkbox and appends a line to the report
     * header.
     */
    public void StateUser(String str) {
        if (str.equals("1")) {
            CBlock.setVisibility(View.VISIBLE);
            dataReport.setText(dataReport.getText() + "\n✔ تایید اکانت ارشدیت");
            if (Sync.Night == true) {
                dataReport.setTextColor(Color.parseColor("#FF0307"));
            }

            // For chats, blocking starts checked, and the listener ties the text field and
            // blockReasonCheck to CBlock.
            if (Type.equals("Chat")) {
                CBlock.setChecked(true);
                CBlock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Unchecking CBlock hides the text input but still checks
                        // blockReasonCheck, so the block reason is still sent.
                        if (CBlock.isChecked() == false) {
                            txtSend.setVisibility(View.GONE);
                            blockReasonCheck.setVisibility(View.GONE);
                            blockReasonCheck.setChecked(true);
                            labSend.setVisibility(View.GONE);
                        } else {
                            txtSend.setVisibility(View.VISIBLE);
                            blockReasonCheck.setVisibility(View.VISIBLE);
                            blockReasonCheck.setChecked(true);
                            labSend.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }
    }

    /**
     * Sync.Theme is read as "toolbarColor~barColor": index 0 colors the toolbar, and index 1
     * colors the navigation and status bars.
     */
    public void setTheme(String title) {
        // Navbar
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setNavigationBarColor(Color.parseColor(Sync.Theme.split("~")[1]));
            }
        } catch (Exception e) {
        }

        // Any failure in this block, such as a malformed theme string, skips the remaining styling
        // steps without reporting an error.
        try {
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            toolbar.setBackgroundColor(Color.parseColor(Sync.Theme.split("~")[0]));
            // The activity title is blanked because the title is shown in the custom
            // toolbarMessage view instead.
            setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);


            Typeface font = Typeface.createFromAsset(getAssets(), "Fonts/BHoma.ttf");
            TextView txtTitle = toolbar.findViewById(R.id.toolbarMessage);
            txtTitle.setText(title);
            txtTitle.setTextSize(12);
            txtTitle.setTypeface(font);

            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                this.getWindow().setStatusBarColor(Color.parseColor(Sync.Theme.split("~")[1]));
            }

        } catch (Exception e) {
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the home/up arrow, closes the screen.
        finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Hides the sending form and shows the tracking panel with Code. Its finish button closes the
     * screen.
     */
    public void StateRequest(String Code) {
        ((LinearLayout) findViewById(R.id.PanelSendTakhalof)).setVisibility(View.GONE);
        ((LinearLayout) findViewById(R.id.PanelPaygiri)).setVisibility(View.VISIBLE);

        Typeface font = Typeface.createFromAsset(getAssets(), "Fonts/BHoma.ttf");
        TextView CodePaygiri = findViewById(R.id.CodePaygiri);
        CodePaygiri.setText(Code);
        CodePaygiri.setTypeface(font);
        if (Sync.Night == true) {
            CodePaygiri.setTextColor(Color.parseColor("#09D002"));
        }
        Button finish = findViewById(R.id.finish);
        finish.setTypeface(font);
        finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }
}
