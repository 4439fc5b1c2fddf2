package in.prirero.messenger;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.net.URLEncoder;

import in.prirero.messenger.ui.main.Home;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Login with a phone number (Types 0) or a user code (Types 1), and change of the number of the
 * running account (Types 3). The first request asks the server to send a code; the answer is 0
 * (unknown number / user code), -1 (renew the subscription first), -2 (account expelled), -3
 * (cannot connect to the account), -4 (system unavailable), or, longer than 29 characters, the
 * code was sent: "token[~RequestCodeUSSD[~USSD]]", and the code may be entered for 180 s. The
 * second request carries the token and the code; "LoginSuccess~UID" stores the account (TUser,
 * with the token as its key MD5) and runs the device report (IP), which closes this screen and
 * opens MainFirst. A backup
 * code of all accounts (SetZeebLand) is accepted too.
 * Both requests are HTTP GETs to URLSERVER/Messenger/Login.ashx.
 */
public class NumberLogin extends AppCompatActivity {

    public static NumberLogin AC = null;
    /** 0 = login with phone number, 1 = login with user code, 3 = change number. Set before start. */
    public static int Types = 0;

    /** Progress of the device report after login; IP sets 101 when it is done. */
    public int COUNT = 0;
    /** The dialog shown while the device report runs. */
    public AlertDialog PRLOADFIRST;
    /** USSD codes from the server's answer: one to dial to confirm, one to dial to get the code. */
    public String USSD = "";
    public String RequestCodeUSSD = "";

    EditText numberInput, codeInput;
    Button btnSend, btnLogin, btnRequestUSSD, btnUSSD;
    TextView labTime, typeView, labelView, titleView, backupView;
    String TOKEN = "";
    String MD5 = "";
    int CountTime = 180;
    boolean Timer = false;
    final Handler handler = new Handler(Looper.getMainLooper());
    static OkHttpClient client = null;

    /**
     * Key of the AES frames of every socket (Sync.encrypt / Sync.decrypt). The stand-in server
     * holds the same key.
     */
    public static byte[] v() {
        return new byte[]{(byte) 0x59, (byte) 0x58, (byte) 0xb2, (byte) 0xb0, (byte) 0x03, (byte) 0x19, (byte) 0x83, (byte) 0x35,
                (byte) 0x1a, (byte) 0x6f, (byte) 0x60, (byte) 0x1b, (byte) 0xfe, (byte) 0xc5, (byte) 0xf2, (byte) 0xad};
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Thread.setDefaultUncaughtExceptionHandler(new TaggedExceptionHandler("NumberLogin"));
        } catch (Exception ignored) {
        }
        if (Sync.C == null)
            Sync.C = getApplicationContext();
        DataBase.CreateTablesMain();
        Data.ProcessURL();
        AC = this;

        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_number_login);

        titleView = findViewById(R.id.titleNumberLogin);
        labelView = findViewById(R.id.labelNumberLogin);
        numberInput = findViewById(R.id.numberInputNumberLogin);
        codeInput = findViewById(R.id.codeInputNumberLogin);
        btnSend = findViewById(R.id.btnSendNumberLogin);
        btnLogin = findViewById(R.id.btnLoginNumberLogin);
        btnRequestUSSD = findViewById(R.id.btnRequestUSSDNumberLogin);
        btnUSSD = findViewById(R.id.btnUSSDNumberLogin);
        labTime = findViewById(R.id.labTimeNumberLogin);
        typeView = findViewById(R.id.typeNumberLogin);
        backupView = findViewById(R.id.backupNumberLogin);

        try {
            Toolbar toolbar = findViewById(R.id.toolbarNumberLogin);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            if (Types == 3) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
            toolbar.setBackgroundColor(Color.parseColor(Sync.Theme.split("~")[0]));
            getWindow().setStatusBarColor(Color.parseColor(Sync.Theme.split("~")[1]));
        } catch (Exception ignored) {
        }

        if (Types == 3) {
            typeView.setVisibility(View.GONE);
            backupView.setVisibility(View.GONE);
        }
        ShowType();

        typeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Types = Types == 0 ? 1 : 0;
                ShowType();
            }
        });
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendNumber();
            }
        });
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendCode();
            }
        });
        btnRequestUSSD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dial(RequestCodeUSSD, 27);
            }
        });
        btnUSSD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dial(USSD, 28);
            }
        });
        backupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AskBackupCode();
            }
        });
    }

    void ShowType() {
        if (Types == 3) {
            titleView.setText("تغییر شماره");
            labelView.setText("شماره جدید را وارد نمایید");
            numberInput.setInputType(InputType.TYPE_CLASS_PHONE);
        } else if (Types == 1) {
            titleView.setText("ورود");
            labelView.setText("کد کاربری خود را وارد نمایید");
            numberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            typeView.setText("ورود با شماره موبایل");
        } else {
            titleView.setText("ورود");
            labelView.setText("شماره موبایل خود را وارد نمایید");
            numberInput.setInputType(InputType.TYPE_CLASS_PHONE);
            typeView.setText("ورود با کد کاربری");
        }
    }

    static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static String LoginURL() {
        return Data.URLSERVER + "/Messenger/Login.ashx";
    }

    /** First request: the server sends the code for this number / user code. */
    void SendNumber() {
        String number = numberInput.getText().toString().trim();
        if (number.length() < 3) {
            ToastC.ToastShow(getApplicationContext(), Types == 1 ? "کد کاربری را وارد نمایید" : "شماره را وارد نمایید");
            return;
        }
        if (Timer) {
            ToastC.ToastShow(getApplicationContext(), "کد ارسال شده را وارد نمایید");
            return;
        }
        String url = LoginURL() + "?Type=" + Types + "&Number=" + enc(number) + "&Device=" + enc(Home.IDDevice());
        if (Types == 3)
            url += "&Key=" + enc(Sync.RUNMD5);
        btnSend.setEnabled(false);
        DownloadString(url, 1);
    }

    /** Second request: the token of the first answer and the code the user got. */
    void SendCode() {
        String code = codeInput.getText().toString().trim();
        if (code.equals("")) {
            ToastC.ToastShow(getApplicationContext(), "کد ارسال شده را وارد نمایید");
            return;
        }
        btnLogin.setEnabled(false);
        DownloadString(LoginURL() + "?Type=" + Types + "&Token=" + enc(TOKEN) + "&Code=" + enc(code), 2);
    }

    /** HTTP GET; the answer goes to Reciver (Tag 1), Reciver2 (Tag 2) or ReciverBackup (Tag 3) on the main thread. */
    void DownloadString(String url, final int Tag) {
        try {
            if (client == null)
                client = new OkHttpClient();
            client.newCall(new Request.Builder().url(url).get().build()).enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Failed();
                            Data.StateCheckServer("", "");
                        }
                    });
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    final String body = response.body() == null ? "" : response.body().string().trim();
                    response.close();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isFinishing()) return;
                            if (Tag == 1) Reciver(body);
                            else if (Tag == 2) Reciver2(body);
                            else ReciverBackup(body);
                        }
                    });
                }
            });
        } catch (Exception e) {
            Failed();
        }
    }

    void Failed() {
        if (isFinishing()) return;
        btnSend.setEnabled(true);
        btnLogin.setEnabled(true);
        ToastC.ToastShow(getApplicationContext(), "عدم اتصال به اینترنت");
    }

    void Reciver(String res) {
        btnSend.setEnabled(true);
        if (res.equals("0")) {
            if (Types == 0 || Types == 3)
                ToastC.ToastShow(getApplicationContext(), "این شماره وجود ندارد");
            else
                ToastC.ToastShow(getApplicationContext(), "این کد کاربری وجود ندارد");
        } else if (res.equals("-1"))
            ToastC.ToastShow(getApplicationContext(), "ابتدا اشتراک اکانت مورد نظر را تمدید کنید");
        else if (res.equals("-2"))
            ToastC.ToastShow(getApplicationContext(), "اکانت مورد نظر اخراج است");
        else if (res.equals("-3"))
            ToastC.ToastShow(getApplicationContext(), "امکان اتصال به این اکانت امکان پذیر نمیباشد");
        else if (res.equals("-4"))
            ToastC.ToastShow(getApplicationContext(), "سیستم در دسترس نیست چند دقیقه بعد مجدد تست کنید");
        else if (res.length() > 29) {
            String[] P = res.split("~", -1);
            TOKEN = P[0];
            RequestCodeUSSD = P.length > 1 ? P[1] : "";
            USSD = P.length > 2 ? P[2] : "";
            hideKeyboard(this);
            codeInput.setVisibility(View.VISIBLE);
            codeInput.setText("");
            btnLogin.setVisibility(View.VISIBLE);
            btnLogin.setEnabled(true);
            labTime.setVisibility(View.VISIBLE);
            labTime.setText("");
            btnRequestUSSD.setVisibility(RequestCodeUSSD.equals("") ? View.GONE : View.VISIBLE);
            btnUSSD.setVisibility(USSD.equals("") ? View.GONE : View.VISIBLE);
            CountTime = 180;
            if (!Timer) {
                Timer = true;
                RunTime();
            }
            ToastC.ToastShow(getApplicationContext(), "کد ورود ارسال شد\nکد ارسالی را در کادر وارد نمایید");
        } else {
            ToastC.ToastShow(getApplicationContext(), "خطای ناشناخته");
        }
    }

    void Reciver2(String resault) {
        btnLogin.setEnabled(true);
        if (resault.indexOf("RemovePattern", 0) >= 0) {
            DataBase.DeleteTSetting("TPAT");
            DataBase.DeleteTSetting("PAT");
        } else if (resault.indexOf("LoginSuccess", 0) >= 0) {
            String[] P = resault.split("~");
            String UID = P[1];
            MD5 = TOKEN;
            StopTime();

            if (Types == 3) {
                ToastC.ToastShow(getApplicationContext(), "شماره با موفقیت تغییر کرد");
                finish();
                return;
            }

            if (Exists(UID)) {
                ToastC.ToastShow(getApplicationContext(), "این اکانت قبلا اضافه شده است");
                if (MainFirst.AC == null) {
                    Intent i = new Intent(this, MainFirst.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                }
                finish();
                return;
            }

            boolean running = !Sync.RUNMD5.equals("");
            if (MainFirst.AC == null)
                DataBase.UpdateTUserRun("0");
            DataBase.execMain("Insert into TUser VALUES (?,?,?,?,?)", new Object[]{UID, Sync.Code(MD5), "", "", MainFirst.AC == null ? "1" : "0"});
            DataBase.LoaderTuser();
            DataBase.CreateTables(UID);

            if (running)
                Sync.Send("LoginUser~" + MD5);
            if (MainFirst.AC != null) {
                try {
                    MainFirst.AC.CHANGEAccount(MD5, UID);
                } catch (Exception ignored) {
                }
            } else {
                Sync.RUNMD5 = MD5;
                Sync.RUNIDUSER = UID;
            }
            if (running)
                Sync.Send("getPattern~");

            // The device report (IP) closes this screen and opens MainFirst when it is done.
            ShowProgress();
            IP.GETTypeZeebinfo("LOGIN", "");
        } else {
            ToastC.ToastShow(getApplicationContext(), resault);
        }
    }

    /** Whether a TUser row has this ID. */
    static boolean Exists(String UID) {
        return MainFirst.HasID("TUser", UID);
    }

    void ShowProgress() {
        try {
            COUNT = 0;
            PRLOADFIRST = new AlertDialog.Builder(this)
                    .setMessage("در حال آماده سازی ...")
                    .setCancelable(false)
                    .show();
        } catch (Exception ignored) {
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (COUNT > 100 || isFinishing()) return;
                if (COUNT < 99) COUNT++;
                try {
                    PRLOADFIRST.setMessage("در حال آماده سازی ... " + COUNT + "%");
                } catch (Exception ignored) {
                }
                handler.postDelayed(this, 300);
            }
        }, 300);
    }

    /** Backup code of all accounts: through the main socket when an account runs, else over HTTP. */
    void AskBackupCode() {
        final EditText T = new EditText(this);
        T.setHint("کد پشتیبان");
        new AlertDialog.Builder(this)
                .setTitle("ورود با کد پشتیبان اکانت ها")
                .setView(T)
                .setPositiveButton("ارسال", (dialog, which) -> {
                    String code = T.getText().toString().trim();
                    if (code.equals("")) return;
                    if (!Sync.RUNMD5.equals(""))
                        Data.DownloadString("SetZeebLand", false, code);
                    else
                        DownloadString(LoginURL() + "?Type=SetZeebLand&Code=" + enc(code) + "&Device=" + enc(Home.IDDevice()), 3);
                })
                .setNegativeButton("انصراف", null)
                .show();
    }

    /**
     * The HTTP answer to a backup code is handed to the same SetZeebLand handling as a socket
     * answer (Data.Process), as a plain reply frame.
     */
    void ReciverBackup(String res) {
        String frame = Sync.RUNIDUSER + "ø" + "SetZeebLand" + "ø" + "" + "ø" + "0" + "ø" + res.replace("ø", "") + "ø" + "false" + "ø" + "1";
        Data.myHandlerSetImage.sendMessage(Data.myHandlerSetImage.obtainMessage(0, frame));
    }

    /** Dials a USSD code (CALL_PHONE); without the permission the REQPermtion dialog asks for it or copies the code. */
    void Dial(String code, int REQCode) {
        if (code == null || code.equals("")) return;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            REQPermtion.ShowMessage(this, 7, REQCode);
            return;
        }
        try {
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Uri.encode(code))));
        } catch (Exception e) {
            ToastC.ToastShow(getApplicationContext(), "شماره گیری ممکن نیست");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == 27) Dial(RequestCodeUSSD, 27);
            else if (requestCode == 28) Dial(USSD, 28);
        }
    }

    void RunTime() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!Timer || isFinishing()) return;
                CountTime--;
                if (CountTime <= 0) {
                    StopTime();
                    ToastC.ToastShow(getApplicationContext(), "زمان ورود کد تمام شد، مجدد درخواست کد دهید");
                } else {
                    labTime.setText("امکان ورود با کد ارسال شده : " + CountTime + " ثانیه دیگر");
                    RunTime();
                }
            }
        }, 1000);
    }

    void StopTime() {
        Timer = false;
        btnLogin.setVisibility(View.GONE);
        codeInput.setVisibility(View.GONE);
        labTime.setVisibility(View.GONE);
        btnRequestUSSD.setVisibility(View.GONE);
        btnUSSD.setVisibility(View.GONE);
    }

    public static void hideKeyboard(Activity activity) {
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            View view = activity.getCurrentFocus();
            if (view == null)
                view = new View(activity);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception ignored) {
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        AC = null;
        Timer = false;
        try {
            if (PRLOADFIRST != null) PRLOADFIRST.dismiss();
        } catch (Exception ignored) {
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (AC == this) AC = null;
        handler.removeCallbacksAndMessages(null);
        MainFirst.RemRam(this);
    }
}
