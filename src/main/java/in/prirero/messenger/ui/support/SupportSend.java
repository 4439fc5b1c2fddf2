/*
 * Runs a support-request screen: the user picks a subject, writes a message, attaches up to five
 * image or video files and sends it all to the server through the Data helper. onCreate builds the
 * views and asks for the current request with a "getSupport" call; getSupport then parses the
 * backtick-separated reply and can preload an existing request for editing. The five SelectP
 * fields are the shared attachment slots; each holds "", a local path still to upload, or a value
 * containing "http" that counts as already uploaded. Sending goes through SendData and Start, then
 * STATEFIILE. STATEFIILE uploads one pending slot at a time, ReciverUpload stores each result and
 * calls it again, and once no slot is pending the whole record goes out as "SendSupport". The
 * static AC field holds the live instance from onCreate until finish.
 */
package in.prirero.messenger.ui.support;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.theartofdev.edmodo.cropper.CropImage;
import com.vanniktech.emoji.EmojiEditText;
import com.vanniktech.emoji.EmojiManager;
import com.vanniktech.emoji.EmojiPopup;
import com.vanniktech.emoji.google.GoogleEmojiProvider;

import in.prirero.messenger.Data;
import in.prirero.messenger.FileExplorer;
import in.prirero.messenger.MainFirst;
import in.prirero.messenger.R;
import in.prirero.messenger.REQPermtion;
import in.prirero.messenger.Sync;
import in.prirero.messenger.ToastC;
import in.prirero.messenger.TaggedExceptionHandler;
import in.prirero.messenger.ui.result.PagerViewImage;

import java.io.File;
import java.util.ArrayList;

public class SupportSend extends AppCompatActivity {

    EmojiEditText TextData;
    ProgressBar progressBar;
    LinearLayout PanelSend;
    Button BSend;
    Button Bremove;
    TextView txtInfo;
    /**
     * Holds the "Data" intent extra, or "" when it is missing. It becomes the toolbar title and,
     * when non-empty, the first line of the device information sent with the request.
     */
    String DataAdd = "";
    /**
     * Assigned in onCreate and cleared in finish, so it only refers to an activity that has not
     * yet finished.
     */
    public static SupportSend AC = null;
    TextView txtRole;
    Spinner dropStatus;
    EmojiPopup emojiPopup;
    /**
     * Subject index taken from the "SelectType" extra, or -1 when absent. getSupport uses it to
     * preselect the spinner only when the reply code is neither "0" nor "2".
     */
    int Select = -1;
    /**
     * Created and shown at the end of onCreate, then dismissed in getSupport once the server
     * answers.
     */
    ProgressDialog progressDialog = null;


    /**
     * Add buttons for the five attachment slots. Only the first is visible at start, and each
     * later one appears once the slot before it is filled.
     */
    Button fileButton1;
    Button fileButton2;
    Button fileButton3;
    Button fileButton4;
    Button fileButton5;

    /**
     * Remove buttons for the same slots. Each stays hidden until its slot holds a file.
     */
    Button removeFileButton1;
    Button removeFileButton2;
    Button removeFileButton3;
    Button removeFileButton4;
    Button removeFileButton5;

    /**
     * Spinner position of the chosen subject. Position 0 is the prompt entry, which SendData
     * rejects. The value is sent as the first field of the request.
     */
    int TypeSelect = 0;


    @Override
    protected void onDestroy() {
        super.onDestroy();
        MainFirst.RemRam(SupportSend.this);
    }

    @Override
    public void finish() {
        // Clearing the static reference before the base finish means a later lookup of AC no
        // longer reaches an activity that is closing.
        AC = null;
        super.finish();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The handler is installed before any other setup, so a crash during view inflation is
        // reported under the "SupportSend" tag. The default handler applies to every thread in the
        // process, not just this activity.
        Thread.setDefaultUncaughtExceptionHandler(new TaggedExceptionHandler("SupportSend"));

        // The emoji provider has to be installed before setContentView inflates the EmojiEditText.
        // A failure here, for example a second install, is swallowed.
        try {
            EmojiManager.install(new GoogleEmojiProvider());
        } catch (Exception ex) {
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);
        Typeface fontbyekan = Typeface.createFromAsset(getAssets(), "Fonts/BHoma.ttf");
        Intent intent = getIntent();
        Select = intent.getIntExtra("SelectType", -1);
        try {
            // getStringExtra gives null when the extra is absent. The null check below turns that
            // into "" so the later equals calls on DataAdd cannot throw.
            DataAdd = intent.getStringExtra("Data");
        } catch (Exception ex) {
        }
        if (DataAdd == null) {
            DataAdd = "";
            // setTheme runs after setContentView because it looks up the toolbar inside the
            // inflated layout.
            setTheme("درخواست پشتیبانی");
        } else {
            setTheme(DataAdd);

        }
        TextData = findViewById(R.id.txtSend);
        TextData.setTypeface(fontbyekan);
        progressBar = findViewById(R.id.progressBar4);
        // The progress bar stays hidden until Start begins the send.
        progressBar.setVisibility(View.GONE);
        txtInfo = findViewById(R.id.txtInfo);
        AC = this;
        txtRole = findViewById(R.id.txtRole);
        txtRole.setTypeface(fontbyekan);
        PanelSend = findViewById(R.id.panelsend);
        fileButton1 = findViewById(R.id.shot1);
        fileButton2 = findViewById(R.id.shot2);
        fileButton3 = findViewById(R.id.shot3);
        fileButton4 = findViewById(R.id.shot4);
        fileButton5 = findViewById(R.id.shot5);
        removeFileButton1 = findViewById(R.id.rshot1);
        removeFileButton2 = findViewById(R.id.rshot2);
        removeFileButton3 = findViewById(R.id.rshot3);
        removeFileButton4 = findViewById(R.id.rshot4);
        removeFileButton5 = findViewById(R.id.rshot5);

        fileButton1.setTypeface(fontbyekan);
        fileButton2.setTypeface(fontbyekan);
        fileButton3.setTypeface(fontbyekan);
        fileButton4.setTypeface(fontbyekan);
        fileButton5.setTypeface(fontbyekan);

        // Slots fill in order, so only the first add button is visible until a file is attached.
        fileButton2.setVisibility(View.GONE);
        fileButton3.setVisibility(View.GONE);
        fileButton4.setVisibility(View.GONE);
        fileButton5.setVisibility(View.GONE);

        removeFileButton1.setVisibility(View.GONE);
        removeFileButton2.setVisibility(View.GONE);
        removeFileButton3.setVisibility(View.GONE);
        removeFileButton4.setVisibility(View.GONE);
        removeFileButton5.setVisibility(View.GONE);

        removeFileButton1.setTypeface(fontbyekan);
        removeFileButton2.setTypeface(fontbyekan);
        removeFileButton3.setTypeface(fontbyekan);
        removeFileButton4.setTypeface(fontbyekan);
        removeFileButton5.setTypeface(fontbyekan);
        Bremove = findViewById(R.id.removeRequest);
        Bremove.setVisibility(View.VISIBLE);
        // The request-removal button stays hidden unless getSupport finds an existing request
        // (reply code "2").
        Bremove.setVisibility(View.GONE);
        Bremove.setTypeface(fontbyekan);

        // Asks for confirmation and then sends "remove`" through the same "SendSupport" call used
        // for submissions. The dialog cannot be cancelled, so the user must press one of its two
        // buttons.
        Bremove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog alertDialog = new AlertDialog.Builder(SupportSend.this).create();
                alertDialog.setCancelable(false);
                alertDialog.setMessage("آیا میخواهید درخواست خود را حذف نمایید ؟\n\n");
                // getButton only returns the dialog buttons once the dialog is shown, which is why
                // the styling is done in the show listener.
                alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(final DialogInterface dialog) {
                        Typeface fontbyekan = Typeface.createFromAsset(SupportSend.this.getBaseContext().getAssets(), "Fonts/BHoma.ttf");
                        Button buttonA = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                        buttonA.setTextSize(13);
                        buttonA.setBackgroundColor(Color.parseColor("#660000"));
                        buttonA.setTextColor(Color.parseColor("#FFFFFF"));
                        buttonA.setTypeface(fontbyekan);

                        Button buttonB = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                        buttonB.setTextSize(13);
                        buttonB.setBackgroundColor(Color.parseColor("#005200"));
                        buttonB.setTextColor(Color.parseColor("#E1163C"));
                        buttonB.setTypeface(fontbyekan);
                    }
                });
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "حذف", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Data.DownloadString("SendSupport", false, "remove`");
                        ToastC.ToastShow(getApplicationContext(), "درخواست حذف شما ارسال شد ...");
                        // The Handler is created on the UI thread and posts back to it. The
                        // activity closes 3000 ms later, leaving the toast time to be seen.
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                SupportSend.this.finish();
                            }
                        }, 3000);

                    }
                });
                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "بازگشت", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                // The message, title and button views exist only after show(), so the font is
                // applied after that call.
                alertDialog.show();
                TextView messageText = alertDialog.findViewById(android.R.id.message);
                TextView textViewTitle = alertDialog.findViewById(R.id.alertTitle);
                Button buttonPR = alertDialog.findViewById(android.R.id.button1);
                Button buttonPU = alertDialog.findViewById(android.R.id.button2);
                Button buttonNE = alertDialog.findViewById(android.R.id.button3);
                Typeface fontbyekanalert = Typeface.createFromAsset(messageText.getContext().getAssets(), "Fonts/BHoma.ttf");
                messageText.setTypeface(fontbyekanalert);
                textViewTitle.setTypeface(fontbyekanalert);
                buttonPR.setTypeface(fontbyekanalert);
                buttonPU.setTypeface(fontbyekanalert);
                buttonNE.setTypeface(fontbyekanalert);
            }
        });


        // Every add button calls SelectFile, and onResume places the picked file in the first
        // empty slot, not necessarily the one whose button was pressed.
        fileButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectFile();
            }
        });

        fileButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectFile();
            }
        });

        fileButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectFile();
            }
        });
        fileButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectFile();
            }
        });
        fileButton5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectFile();
            }
        });

        // Add button 2 is hidden only when slots 2 to 5 are all empty. For example, with slots 1
        // and 3 filled, clearing slot 1 keeps button 2 visible so slot 2 can still be filled.
        removeFileButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeFileButton1.setVisibility(View.GONE);
                fileButton1.setText("اضافه کردن فایل");
                SelectP1 = "";
                if (SelectP2.equals(""))
                    if (SelectP3.equals(""))
                        if (SelectP4.equals(""))
                            if (SelectP5.equals(""))
                                fileButton2.setVisibility(View.GONE);
            }
        });

        // Hides add button 3 only when slots 3, 4 and 5 are empty, so the visible add buttons
        // still run up to the last filled slot plus one.
        removeFileButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeFileButton2.setVisibility(View.GONE);
                fileButton2.setText("اضافه کردن فایل");
                SelectP2 = "";
                if (SelectP3.equals(""))
                    if (SelectP4.equals(""))
                        if (SelectP5.equals(""))
                            fileButton3.setVisibility(View.GONE);
            }
        });


        // When slots 4 and 5 are empty, this hides add button 4, then button 3 if slot 2 is empty,
        // then button 2 if slots 1 and 2 are empty. For example, with only slot 3 filled, clearing
        // it hides buttons 4, 3 and 2 and leaves button 1.
        removeFileButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeFileButton3.setVisibility(View.GONE);
                fileButton3.setText("اضافه کردن فایل");
                SelectP3 = "";
                if (SelectP4.equals(""))
                    if (SelectP5.equals("")) {
                        fileButton4.setVisibility(View.GONE);
                        if (SelectP2.equals(""))
                            fileButton3.setVisibility(View.GONE);

                        if (SelectP1.equals("") && SelectP2.equals(""))
                            fileButton2.setVisibility(View.GONE);
                    }
            }
        });

        // Does nothing more while slot 5 is filled. Otherwise it hides button 5 and then each
        // earlier add button whose preceding slots up to slot 3 are all empty.
        removeFileButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fileButton4.setText("اضافه کردن فایل");
                removeFileButton4.setVisibility(View.GONE);
                SelectP4 = "";
                if (SelectP5.equals("")) {
                    fileButton5.setVisibility(View.GONE);
                    if (SelectP3.equals(""))
                        fileButton4.setVisibility(View.GONE);
                    if (SelectP2.equals("") && SelectP3.equals(""))
                        fileButton3.setVisibility(View.GONE);
                    if (SelectP1.equals("") && SelectP2.equals("") && SelectP3.equals(""))
                        fileButton2.setVisibility(View.GONE);

                }
            }
        });

        // Clearing the last slot walks backwards from slot 4 to slot 1. It hides each add button
        // whose predecessor slot and every later slot are empty.
        removeFileButton5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fileButton5.setText("اضافه کردن فایل");
                removeFileButton5.setVisibility(View.GONE);
                SelectP5 = "";
                if (SelectP4.equals(""))
                    fileButton5.setVisibility(View.GONE);
                if (SelectP3.equals("") && SelectP4.equals(""))
                    fileButton4.setVisibility(View.GONE);
                if (SelectP2.equals("") && SelectP3.equals("") && SelectP4.equals(""))
                    fileButton3.setVisibility(View.GONE);
                if (SelectP1.equals("") && SelectP2.equals("") && SelectP3.equals("") && SelectP4.equals(""))
                    fileButton2.setVisibility(View.GONE);

            }
        });


        // Nine entries, positions 0 to 8. Entry 0 is the prompt, and the position becomes
        // TypeSelect. getSupport also feeds a position back in through setSelection.
        final ArrayList<StatusBean> CustomListViewValuesArr = new ArrayList<StatusBean>();
        CustomListViewValuesArr.add(new StatusBean("موضوع درخواست خود را ارسال کنید", ""));
        CustomListViewValuesArr.add(new StatusBean("درخواست فیلم و سریال", ""));
        CustomListViewValuesArr.add(new StatusBean("درخواست موضوع مطالب جدید", ""));
        CustomListViewValuesArr.add(new StatusBean("گزارش مشکل بارگذاری لینکها", ""));
        CustomListViewValuesArr.add(new StatusBean("پیگیری تراکنش مالی", ""));
        CustomListViewValuesArr.add(new StatusBean("مشکل اکانت و بازیابی", ""));
        CustomListViewValuesArr.add(new StatusBean("گزارش تخلف کاربران", ""));
        CustomListViewValuesArr.add(new StatusBean("انتقاد و پیشنهاد", ""));
        CustomListViewValuesArr.add(new StatusBean("گزارش باگ و مشکل برنامه", ""));

        // Any exception while building the adapter or listener is ignored.
        try {
            dropStatus = findViewById(R.id.spinner);
            Resources res = getResources();
            AdapterSpan adapteDropR = new AdapterSpan(this, R.layout.itemspan, CustomListViewValuesArr, res);
            dropStatus.setAdapter(adapteDropR);
            dropStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1,
                                           int arg2, long arg3) {
                    // The spinner position is stored directly as the subject code.
                    TypeSelect = arg2;
                }

                public void onNothingSelected(AdapterView<?> arg0) {
                    // With nothing selected the subject falls back to the prompt position, which
                    // SendData refuses.
                    TypeSelect = 0;
                }

            });
        } catch (Exception ex) {
        }

        txtInfo.setTypeface(fontbyekan);

        // The popup is attached to the root layout and types into TextData. In night mode it is
        // built again with dark colours, otherwise with the default colours.
        final LinearLayout rootView = findViewById(R.id.mvs);
        emojiPopup = EmojiPopup.Builder.fromRootView(rootView).build(TextData);

        // The night flag comes from Sync.Night and changes the background and the colours of the
        // attachment buttons.
        if (Sync.Night) {
            ((LinearLayout) findViewById(R.id.mvs)).setBackgroundColor(Color.BLACK);
            TextData.setBackgroundColor(Color.WHITE);
            fileButton1.setTextColor(Color.parseColor("#68C6FF"));
            fileButton2.setTextColor(Color.parseColor("#68C6FF"));
            fileButton3.setTextColor(Color.parseColor("#68C6FF"));
            fileButton4.setTextColor(Color.parseColor("#68C6FF"));
            fileButton5.setTextColor(Color.parseColor("#68C6FF"));
            removeFileButton1.setTextColor(Color.parseColor("#FF6890"));
            removeFileButton2.setTextColor(Color.parseColor("#FF6890"));
            removeFileButton3.setTextColor(Color.parseColor("#FF6890"));
            removeFileButton4.setTextColor(Color.parseColor("#FF6890"));
            removeFileButton5.setTextColor(Color.parseColor("#FF6890"));

            emojiPopup = EmojiPopup.Builder.fromRootView(rootView)
                    .setBackgroundColor(Color.parseColor("#1E1E1E"))
                    .setIconColor(Color.WHITE)
                    .setDividerColor(Color.RED)
                    .build(TextData);
        } else {
            emojiPopup = EmojiPopup.Builder.fromRootView(rootView).build(TextData);
        }

        ImageButton imageButton = findViewById(R.id.btnemoji);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emojiPopup.toggle(); // Toggles visibility of the Popup.
            }
        });

        BSend = findViewById(R.id.SendData);
        BSend.setTypeface(fontbyekan);
        BSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendData();
            }
        });
        // Cancelling the connection dialog, for example with back, closes the activity instead of
        // leaving an empty form.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("در حال اتصال به سرور ...");
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                SupportSend.this.finish();
            }
        });
        progressDialog.show();
        // Its reply is parsed by getSupport.
        Data.DownloadString("getSupport", false, "");

    }

    String FontSelect = "";
    /**
     * Path of the most recently chosen file, set by onResume from the picker or by
     * onActivityResult from the cropper.
     */
    String FileSelect = "";
    /**
     * The five attachment slots. "" means empty, a value without "http" is a local file still to
     * upload, and a value containing "http" counts as uploaded.
     */
    String SelectP1 = "";
    String SelectP2 = "";
    String SelectP3 = "";
    String SelectP4 = "";
    String SelectP5 = "";

    /**
     * Parses the backtick-separated reply of "getSupport". "-100" gives a connection toast and
     * closes the screen. Code "0" shows field 1 as a toast and closes. Code "2" loads an existing
     * request: field 1 is the role text, field 2 the subject index, field 3 the message and fields
     * 4 to 8 the attachment values. Any other code preselects Select or shows field 1. Any
     * exception, such as too few fields, stops parsing silently.
     */
    public void getSupport(String str) {
        try {
            // Both calls close the connection dialog opened in onCreate.
            progressDialog.hide();
            progressDialog.dismiss();
            if (str.equals("-100")) {
                ToastC.ToastShow(getApplicationContext(), "ارتباط به اینترنت برقرار نیست");
                SupportSend.this.finish();
            }
            String[] Datax = str.split("`");
            if (Datax[0].equals("0")) {
                ToastC.ToastShow(getApplicationContext(), Datax[1]);
                SupportSend.this.finish();
            } else if (Datax[0].equals("2")) {
                txtRole.setText(Datax[1]);
                Bremove.setVisibility(View.VISIBLE);
                BSend.setText("ویرایش درخواست پشتیبانی");
                // A non-numeric subject field throws NumberFormatException, which ends the parse
                // at the outer catch.
                dropStatus.setSelection(Integer.parseInt(Datax[2]));
                TextData.setText(Datax[3]);
                // Values of three characters or fewer count as no attachment. For example, for
                // "2`R`3`text`up/a/x.jpg`0`0`0`0", slot 1 becomes "up/a/x.jpg" labelled "x.jpg",
                // add button 2 is shown, and slots 2 to 5 stay empty.
                if (Datax[4].length() > 3) {
                    String[] Files = Datax[4].split("/");
                    // The label is the part after the last slash.
                    String NamesFild = Files[Files.length - 1];
                    SelectP1 = Datax[4];
                    fileButton1.setVisibility(View.VISIBLE);
                    removeFileButton1.setVisibility(View.VISIBLE);
                    fileButton1.setText(NamesFild);
                    fileButton2.setVisibility(View.VISIBLE);
                }

                if (Datax[5].length() > 3) {
                    String[] Files = Datax[5].split("/");
                    String NamesFild = Files[Files.length - 1];
                    SelectP2 = Datax[5];
                    fileButton2.setVisibility(View.VISIBLE);
                    removeFileButton2.setVisibility(View.VISIBLE);
                    fileButton2.setText(NamesFild);
                    fileButton3.setVisibility(View.VISIBLE);
                }

                if (Datax[6].length() > 3) {
                    String[] Files = Datax[6].split("/");
                    String NamesFild = Files[Files.length - 1];
                    SelectP3 = Datax[6];
                    fileButton3.setVisibility(View.VISIBLE);
                    removeFileButton3.setVisibility(View.VISIBLE);
                    fileButton3.setText(NamesFild);
                    fileButton4.setVisibility(View.VISIBLE);
                }

                if (Datax[7].length() > 3) {
                    String[] Files = Datax[7].split("/");
                    String NamesFild = Files[Files.length - 1];
                    SelectP4 = Datax[7];
                    fileButton4.setVisibility(View.VISIBLE);
                    removeFileButton4.setVisibility(View.VISIBLE);
                    fileButton4.setText(NamesFild);
                    fileButton5.setVisibility(View.VISIBLE);
                }

                if (Datax[8].length() > 3) {
                    String[] Files = Datax[8].split("/");
                    String NamesFild = Files[Files.length - 1];
                    SelectP5 = Datax[8];
                    fileButton5.setVisibility(View.VISIBLE);
                    removeFileButton5.setVisibility(View.VISIBLE);
                    fileButton5.setText(NamesFild);
                }
            } else {
                // An explicit subject from the intent takes precedence, and the role text is shown
                // only when none was passed.
                if (Select != -1) {
                    dropStatus.setSelection(Select);

                } else
                    txtRole.setText(Datax[1]);
            }
        } catch (Exception ex) {
        }
    }




    /**
     * Checks the input and then asks for confirmation. A subject other than the prompt is
     * required. The text is trimmed after Persian yeh and keheh are replaced with their Arabic
     * forms and apostrophes are removed, and it must then be at least 10 characters. For example,
     * "  hi there " becomes "hi there", which has 8 characters and is rejected.
     */
    void SendData() {
        if (TypeSelect == 0) {
            ToastC.ToastShow(getApplicationContext(), "موضوع خود را انتخاب نکرده اید");
            return;
        }
        String TextSend = TextData.getText().toString();
        TextSend = TextSend.replace("ی", "ي").replace("ک", "ك").replace("'", "").trim();
        if (TextSend.length() < 10) {
            ToastC.ToastShow(getApplicationContext(), "درخواست شما کوتاه است");
            return;
        }


        final AlertDialog alertDialog = new AlertDialog.Builder(SupportSend.this).create();
        alertDialog.setCancelable(false);
        alertDialog.setMessage("آیا میخواهید درخواست خود را ارسال کنید ؟\n\n");
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {
                Typeface fontbyekan = Typeface.createFromAsset(SupportSend.this.getBaseContext().getAssets(), "Fonts/BHoma.ttf");
                Button buttonA = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                buttonA.setTextSize(13);
                buttonA.setBackgroundResource(R.drawable.ripelogin4);
                buttonA.setTextColor(Color.parseColor("#FFFFFF"));
                buttonA.setTypeface(fontbyekan);

                Button buttonB = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                buttonB.setTextSize(13);
                buttonB.setTextColor(Color.parseColor("#E1163C"));
                buttonB.setTypeface(fontbyekan);
            }
        });
        // Hides the send button so the request cannot be started twice, then starts the upload
        // chain.
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "تایید", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                txtInfo.setText("ارسال درخواست پشتیبانی ...");
                BSend.setVisibility(View.GONE);
                Start();
            }
        });
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "بازگشت", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.show();
        TextView messageText = alertDialog.findViewById(android.R.id.message);
        TextView textViewTitle = alertDialog.findViewById(R.id.alertTitle);
        Button buttonPR = alertDialog.findViewById(android.R.id.button1);
        Button buttonPU = alertDialog.findViewById(android.R.id.button2);
        Button buttonNE = alertDialog.findViewById(android.R.id.button3);
        Typeface fontbyekanalert = Typeface.createFromAsset(messageText.getContext().getAssets(), "Fonts/BHoma.ttf");
        messageText.setTypeface(fontbyekanalert);
        textViewTitle.setTypeface(fontbyekanalert);
        buttonPR.setTypeface(fontbyekanalert);
        buttonPU.setTypeface(fontbyekanalert);
        buttonNE.setTypeface(fontbyekanalert);
        // Night styling is applied after show, when the dialog window and message view exist.
        if (Sync.Night) {
            alertDialog.getWindow().setBackgroundDrawableResource(R.color.blackmin);
            messageText.setTextColor(Color.WHITE);
        }

    }

    public void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        // The flag value 0 hides the keyboard with no extra conditions.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Locks the form and shows the progress bar, then STATEFIILE either starts the first upload
     * or, with no pending files, sends the request straight away.
     */
    public void Start() {
        Bremove.setVisibility(View.GONE);
        hideKeyboard(SupportSend.this);
        PanelSend.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        STATEFIILE();
        BSend.setVisibility(View.GONE);
    }


    /**
     * Stores the server value for slot Code ("1" to "5") in place of its local path. Any other
     * code changes no slot. STATEFIILE then moves on to the next pending slot, but only if the
     * stored value contains "http".
     */
    public void ReciverUpload(String Code, String IDs) {
        if (Code.equals("1"))
            SelectP1 = IDs;
        else if (Code.equals("2"))
            SelectP2 = IDs;
        else if (Code.equals("3"))
            SelectP3 = IDs;
        else if (Code.equals("4"))
            SelectP4 = IDs;
        else if (Code.equals("5"))
            SelectP5 = IDs;
        STATEFIILE();
    }

    /**
     * Restores the input panel and send button so the user can try again.
     */
    public void ErrorUpload() {
        PanelSend.setVisibility(View.VISIBLE);
        BSend.setVisibility(View.VISIBLE);
    }

    /**
     * "-100" means the send failed, so the form is restored. Any other value is a tracking code:
     * the form's scroll view is replaced by the panel that shows the code, and its button closes
     * the activity.
     */
    public void ReciveCode(String Code) {
        if (Code.equals("-100")) {
            ToastC.ToastShow(getApplicationContext(), "اتصال به سرور برقرار نشد");
            BSend.setVisibility(View.VISIBLE);
            PanelSend.setVisibility(View.VISIBLE);
        } else {
            ScrollView scrollView = findViewById(R.id.Sending);
            scrollView.setVisibility(View.GONE);
            LinearLayout layoutSend = findViewById(R.id.PanelPaygiri);
            layoutSend.setVisibility(View.VISIBLE);
            TextView TextCode = findViewById(R.id.CodePaygiri);
            TextCode.setText(Code);
            Typeface fontbyekan = Typeface.createFromAsset(getAssets(), "Fonts/BHoma.ttf");
            TextCode.setTypeface(fontbyekan);

            if (Sync.Night) {
                TextCode.setTextColor(Color.WHITE);
            }

            Button btnFinish = findViewById(R.id.finish);
            btnFinish.setTypeface(fontbyekan);
            btnFinish.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    SupportSend.this.finish();
                }
            });

        }
    }

    /**
     * Scans slots 1 to 5 in order. The first slot that is non-empty and has no "http" anywhere in
     * it is uploaded with its number as the code, and the method returns false to wait for
     * ReciverUpload. Only when no slot is pending does it build and send the full record and
     * return true.
     */
    boolean STATEFIILE() {
        if (SelectP1.indexOf("http", 0) == -1 && !SelectP1.equals("")) {
            txtInfo.setText("در حال ارسال فایل 1");
            Data.SendMessageAndFile("Support", "1", SelectP1, false);
            return false;
        }

        if (SelectP2.indexOf("http", 0) == -1 && !SelectP2.equals("")) {
            txtInfo.setText("در حال ارسال فایل 2");
            Data.SendMessageAndFile("Support", "2", SelectP2, false);
            return false;
        }

        if (SelectP3.indexOf("http", 0) == -1 && !SelectP3.equals("")) {
            txtInfo.setText("در حال ارسال فایل 3");
            Data.SendMessageAndFile("Support", "3", SelectP3, false);
            return false;
        }

        if (SelectP4.indexOf("http", 0) == -1 && !SelectP4.equals("")) {
            txtInfo.setText("در حال ارسال فایل 4");
            Data.SendMessageAndFile("Support", "4", SelectP4, false);
            return false;
        }

        if (SelectP5.indexOf("http", 0) == -1 && !SelectP5.equals("")) {
            txtInfo.setText("در حال ارسال فایل 5");
            Data.SendMessageAndFile("Support", "5", SelectP5, false);
            return false;
        }

        String TextSend = TextData.getText().toString();
        // Backticks are removed because they separate the fields of the request record.
        TextSend = TextSend.replace("ی", "ي").replace("ک", "ك").replace("'", "").replace("`", "").trim();
        String DataInfo = "";
        // Device model, Android release and SDK level are appended, after DataAdd when that is
        // non-empty.
        if (!DataAdd.equals(""))
            DataInfo = DataAdd + "\nmodel:" + android.os.Build.MODEL + "\nAndroid:" + android.os.Build.VERSION.RELEASE + "\nSDK:" + android.os.Build.VERSION.SDK_INT;
        else
            DataInfo = "model:" + android.os.Build.MODEL + "\nAndroid:" + android.os.Build.VERSION.RELEASE + "\nSDK:" + android.os.Build.VERSION.SDK_INT;
        // Field order is subject, text, device info, then slots 1 to 5, each ending in a backtick.
        // For example, subject 4 with only slot 1 uploaded gives "4`text`info`<slot1>" followed by
        // five backticks.
        String SD = TypeSelect + "`" + TextSend + "`" + DataInfo + "`" + SelectP1 + "`" + SelectP2 + "`" + SelectP3 + "`" + SelectP4 + "`" + SelectP5 + "`";

        Data.DownloadString("SendSupport", false, SD);
        return true;

    }

    public void Progress(int Code) {
        try {
            // Any exception from the bar, for example after the views are gone, is ignored.
            progressBar.setProgress(Code);
        } catch (Exception e) {
        }
    }

    public void Complete() {
        SupportSend.this.finish();
    }


    /**
     * Back asks before leaving. The dialog cannot be cancelled, the positive button finishes, and
     * the neutral button only closes the dialog.
     */
    @Override
    public void onBackPressed() {

        final AlertDialog alertDialog = new AlertDialog.Builder(SupportSend.this).create();
        alertDialog.setCancelable(false);
        alertDialog.setMessage("آیا میخواهید از این بخش خارج شوید ؟\n\n");
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {
                Typeface fontbyekan = Typeface.createFromAsset(SupportSend.this.getBaseContext().getAssets(), "Fonts/BHoma.ttf");

                Button buttonB = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                buttonB.setTextSize(13);
                buttonB.setBackgroundResource(R.drawable.ripelogin1);
                buttonB.setTextColor(Color.parseColor("#FFFFFF"));
                buttonB.setTypeface(fontbyekan);

                // The neutral button is styled here because the dialog defines no negative button.
                Button buttonC = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                buttonC.setTextSize(13);
                buttonC.setTextColor(Color.parseColor("#14CB79"));
                buttonC.setTypeface(fontbyekan);
            }
        });
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "خروج",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        SupportSend.this.finish();
                    }
                });

        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "بازگشت", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alertDialog.show();
        TextView messageText = alertDialog.findViewById(android.R.id.message);
        TextView textViewTitle = alertDialog.findViewById(R.id.alertTitle);
        Button buttonPR = alertDialog.findViewById(android.R.id.button1);
        Button buttonPU = alertDialog.findViewById(android.R.id.button2);
        Button buttonNE = alertDialog.findViewById(android.R.id.button3);
        Typeface fontbyekanalert = Typeface.createFromAsset(messageText.getContext().getAssets(), "Fonts/BHoma.ttf");
        messageText.setTypeface(fontbyekanalert);
        textViewTitle.setTypeface(fontbyekanalert);
        buttonPR.setTypeface(fontbyekanalert);
        buttonPU.setTypeface(fontbyekanalert);
        buttonNE.setTypeface(fontbyekanalert);
        if (Sync.Night) {
            alertDialog.getWindow().setBackgroundDrawableResource(R.color.blackmin);
            messageText.setTextColor(Color.WHITE);
        }
    }

    /**
     * Sync.Theme is split on "~": part 0 colours the toolbar and part 1 colours the navigation and
     * status bars. For example, "#112233~#445566" gives a toolbar of #112233. Each block has its
     * own try, so a bad colour in one does not stop the other.
     */
    public void setTheme(String NameToolbal) {

        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                Window window = this.getWindow();
                window.setNavigationBarColor(Color.parseColor(Sync.Theme.split("~")[1]));
            }
        } catch (Exception ex) {
        }
        try {
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            toolbar.setBackgroundColor(Color.parseColor(Sync.Theme.split("~")[0]));
            setTitle("");
            // The up arrow shown here is handled in onOptionsItemSelected, which routes it to the
            // exit confirmation.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            Typeface fontbyekan = Typeface.createFromAsset(getAssets(), "Fonts/BHoma.ttf");
            TextView txtToolbar = toolbar.findViewById(R.id.toolbarMessage);
            txtToolbar.setText(NameToolbal);
            txtToolbar.setTextSize(12);

            txtToolbar.setTypeface(fontbyekan);
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(Color.parseColor(Sync.Theme.split("~")[1]));
            }
        } catch (Exception ex) {
        }
    }


    /**
     * Only RESULT_OK with request code 22, the image cropper, stores anything, and it puts the
     * cropped file path in FileSelect. Code 12 and every other code are ignored. A failure to read
     * the crop result is shown as a toast with the exception message.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode != 12) {
                if (requestCode == 22) {
                    Uri resultUri = null;
                    try {
                        resultUri = CropImage.getActivityResult(data).getUri();
                        FileSelect = resultUri.getPath();
                    } catch (Exception ex) {
                        ToastC.ToastShow(getApplicationContext(), ex.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Takes the text after the last colon of the URI path as a media id. For example,
     * "/document/image:42" gives "42". It then asks MediaStore Images for that row's DATA column,
     * and on an exception it falls back to getPath.
     */
    public String getImageFilePath(Uri uri) {
        try {
            File file = new File(uri.getPath());
            String[] filePath = file.getPath().split(":");
            String image_id = filePath[filePath.length - 1];
            Cursor cursor = getContentResolver().query(
                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    null, MediaStore.Images.Media._ID + " = ? ",
                    new String[]{image_id}, null);
            if (cursor != null) {
                try {
                    cursor.moveToFirst();
                    String imagePath = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Images.Media.DATA));
                    return imagePath;
                } finally {
                    cursor.close();
                }
            } else {
                cursor.close();
                return getPath(getApplicationContext(), uri);
            }
        } catch (Exception ex) {
            return getPath(getApplicationContext(), uri);
        }
    }

    /**
     * Resolves a URI to a file path. On KitKat and later a document URI with id "type:n" is
     * redirected to the image, video or audio collection with selection _id = n; for example,
     * "video:17" queries Video with argument "17". A content URI returns the DATA column of the
     * first row, a file URI returns its path, and anything else, a query error or no rows gives
     * null.
     */
    @SuppressLint("NewApi")
    public String getPath(final Context context, Uri uri) {
        final boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        String selection = null;
        String[] selectionArgs = null;

        if (isKitKat && DocumentsContract.isDocumentUri(context.getApplicationContext(), uri)) {
            final String docId = DocumentsContract.getDocumentId(uri);
            final String[] split = docId.split(":");
            final String type = split[0];

            Uri contentUri;
            if ("image".equals(type)) {
                contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            } else if ("video".equals(type)) {
                contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            } else if ("audio".equals(type)) {
                contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            } else {
                contentUri = uri;
            }

            selection = "_id=?";
            selectionArgs = new String[]{
                    split[split.length - 1]
            };
            uri = contentUri;
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {
                    MediaStore.Images.Media.DATA
            };
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver()
                        .query(uri, projection, selection, selectionArgs, null);
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                if (cursor.moveToFirst()) {
                    return cursor.getString(column_index);
                }
            } catch (Exception e) {
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }

        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The only added item, "Help", is shown in the action bar when there is room.
        menu.add("Help")
                .setIcon(R.drawable.helpmenu)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow goes through the same exit confirmation as the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            // Any other item, which here can only be Help, opens PagerViewImage with the help
            // extras.
            Intent intent = new Intent(this, PagerViewImage.class);
            intent.putExtra("Fun", "HelpShow");
            intent.putExtra("Data", "52");
            intent.putExtra("Title", "راهنما");
            intent.putExtra("Action", "ShowRN");
            intent.putExtra("Image", "0");
            intent.putExtra("w", 0);
            intent.putExtra("h", 0);
            startActivity(intent);
        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * Set just before the file picker opens, so onResume handles FileExplorer.Result only when
     * returning from that picker.
     */
    boolean FileManagerSEL = false;

    /**
     * Opens FileExplorer with EnableAnySelect set to false. The choice comes back through the
     * static FileExplorer.Result, which onResume reads.
     */
    public void SelectFile() {
        if (!checkWriteExternalPermission()) {
            REQPermtion.ShowMessage(SupportSend.this, 1, 19);
            return;
        }
        FileManagerSEL = true;
        Intent intent = new Intent(this, FileExplorer.class);
        intent.putExtra("EnableAnySelect", false);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared first so that later resumes, such as returning from the help screen,
        // do not handle the same result again.
        if (FileManagerSEL) {
            FileManagerSEL = false;
            if (!FileExplorer.Result.equals("")) {
                String NameFile = FileExplorer.Result;
                // Acceptance tests the ending of the lowercased path, so only files with an
                // mp4, jpg, png or jpeg extension pass.
                String lower = NameFile.toLowerCase();
                if (lower.endsWith(".mp4")) {
                    FileSelect = NameFile;
                } else if (lower.endsWith(".jpg") || lower.endsWith(".png") || lower.endsWith(".jpeg")) {
                    FileSelect = NameFile;
                } else {
                    ToastC.ToastShow(SupportSend.this, "فایل پشتیبانی نمیشود");
                    return;
                }

                // Name is the last path segment, and Ext is what follows its last dot. The
                // extension check above guarantees a dot, so the "tmp" default is not reached
                // here.
                String[] Files = FileSelect.split("/");
                String Name = Files[Files.length - 1];
                String Ext = "tmp";
                int indexReverse = Name.lastIndexOf('.');
                if (indexReverse >= 0) {
                    Ext = Name.substring(indexReverse + 1);
                }

                // The file goes into the first empty slot and is renamed on disk in its own folder
                // to reportN.ext. For example, "/sd/DCIM/a.JPG" becomes "/sd/DCIM/report1.JPG". If
                // the rename fails the slot keeps the original path, while the label still shows
                // the new name. With all five slots full, the file is ignored.
                if (SelectP1.equals("")) {
                    File from = new File(FileSelect);
                    File to = new File(FileSelect.replace(Name, "report1." + Ext));
                    boolean renamed = from.renameTo(to);
                    fileButton1.setText("report1." + Ext);
                    SelectP1 = renamed ? to.getPath() : from.getPath();
                    removeFileButton1.setVisibility(View.VISIBLE);
                    fileButton2.setVisibility(View.VISIBLE);
                } else if (SelectP2.equals("")) {
                    File from = new File(FileSelect);
                    File to = new File(FileSelect.replace(Name, "report2." + Ext));
                    boolean renamed = from.renameTo(to);
                    fileButton2.setText("report2." + Ext);
                    SelectP2 = renamed ? to.getPath() : from.getPath();
                    removeFileButton2.setVisibility(View.VISIBLE);
                    fileButton3.setVisibility(View.VISIBLE);
                } else if (SelectP3.equals("")) {
                    File from = new File(FileSelect);
                    File to = new File(FileSelect.replace(Name, "report3." + Ext));
                    boolean renamed = from.renameTo(to);
                    fileButton3.setText("report3." + Ext);
                    SelectP3 = renamed ? to.getPath() : from.getPath();
                    removeFileButton3.setVisibility(View.VISIBLE);
                    fileButton4.setVisibility(View.VISIBLE);
                } else if (SelectP4.equals("")) {
                    File from = new File(FileSelect);
                    File to = new File(FileSelect.replace(Name, "report4." + Ext));
                    boolean renamed = from.renameTo(to);
                    fileButton4.setText("report4." + Ext);
                    SelectP4 = renamed ? to.getPath() : from.getPath();
                    removeFileButton4.setVisibility(View.VISIBLE);
                    fileButton5.setVisibility(View.VISIBLE);
                } else if (SelectP5.equals("")) {
                    File from = new File(FileSelect);
                    File to = new File(FileSelect.replace(Name, "report5." + Ext));
                    boolean renamed = from.renameTo(to);
                    fileButton5.setText("report5." + Ext);
                    SelectP5 = renamed ? to.getPath() : from.getPath();
                    removeFileButton5.setVisibility(View.VISIBLE);
                }
            } else
                ToastC.ToastShow(SupportSend.this, "فقط فرمت عکس امکان پذیر است");
        }
    }

    /**
     * Returns true on every call, so SelectFile always goes straight to the file picker.
     */
    private static boolean checkWriteExternalPermission() {
        return true;
    }


}
