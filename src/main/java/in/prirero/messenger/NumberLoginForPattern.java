/*
 * Runs the screen that removes a stored login pattern once the user enters a code from the server.
 * onCreate sets up the views and theme, then calls Data.DownloadString with the RemovePattern key.
 * RemovePattern takes a reply string: -10 and -100 are errors, and any other integer becomes CODE
 * and starts a 180-second countdown. The button compares the typed text with CODE; on a match it
 * sends RemPattern, deletes the TPAT and PAT settings and returns to MainFirst. DownloadString
 * routes HTTP replies through two Handlers to Reciver and Reciver2, which handle login result
 * codes and add an account to TUser.
 */
package in.prirero.messenger;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;

public class NumberLoginForPattern extends AppCompatActivity {

    Button btnLogin2;
    TextView labTime;
    EditText codeInput;

    /**
     * Seconds left on the countdown. RunTime decrements it once per second and hides the input
     * when it reaches 0.
     */
    int CountTime = 180;

    /**
     * Wrong attempts so far. The button handler checks it with a post-increment.
     */
    int countError = 0;

    /**
     * Expected code, set by RemovePattern from the server reply.
     */
    String CODE = "";

    /**
     * Both Handlers are created on the thread that constructs the activity, so network callbacks
     * posted to them run Reciver and Reciver2 there, where touching views is allowed.
     */
    Handler myHandlerSetImage = new Handler() {
        public void handleMessage(Message msg) {
            String res = (String) msg.obj;
            Reciver(res);
        }
    };
    Handler myHandlerSetImage2 = new Handler() {
        public void handleMessage(Message msg) {
            String res = (String) msg.obj;
            Reciver2(res);
        }
    };


    /**
     * Passed through Sync.Code before it is stored in TUser, and sent with LoginUser and
     * CHANGEAccount.
     */
    String MD5 = "";

    static NumberLoginForPattern AC = null;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MainFirst.RemRam(this);
    }

    @Override
    public void finish() {
        AC = null;
        super.finish();
    }

    protected void onCreate(Bundle savedInstanceState) {
        // Installs a process-wide handler for uncaught exceptions, tagged with this screen's name.
        // It replaces any earlier default handler.
        Thread.setDefaultUncaughtExceptionHandler(new TaggedExceptionHandler("NumberLogin2"));
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_remove_pattern);

        Data.ProcessURL();

        Typeface myFont = Typeface.createFromAsset(getApplicationContext().getAssets(), "Fonts/BHoma.ttf");

        AC = this;

        codeInput = findViewById(R.id.datatext2);
        TextView txtview = findViewById(R.id.lablogin);

        labTime = findViewById(R.id.labTime);

        txtview.setTypeface(myFont);
        labTime.setTypeface(myFont);
        codeInput.setTypeface(myFont);

        btnLogin2 = findViewById(R.id.btnLogin2);
        btnLogin2.setTypeface(myFont);

        ImageView imgView = findViewById(R.id.imageView2);

        btnLogin2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exact string match against CODE, so leading or trailing spaces make the code
                // fail.
                if (codeInput.getText().toString().equals(CODE)) {
                    Sync.Send("RemPattern~" + CODE);

                    DataBase.DeleteTSetting("TPAT");
                    DataBase.DeleteTSetting("PAT");

                    ToastC.ToastShow(getApplicationContext(), "حذف پترن با موفقیت انجام شد");

                    Intent in = new Intent(NumberLoginForPattern.this, MainFirst.class);

                    NumberLoginForPattern.this.startActivity(in);
                    NumberLoginForPattern.this.finish();

                } else {
                    ToastC.ToastShow(getApplicationContext(), "رمز اشتباه است");
                    // The post-increment compares the old count. Wrong tries one to four see 0 to
                    // 3, so the fifth wrong entry (old value 4) closes the screen.
                    if (countError++ > 3) finish();
                }
            }
        });


        setTheme("حذف رمز لاگین");

        imgView.setImageResource(R.drawable.pattern);

        Data.DownloadString("RemovePattern",false,"");

    }

    /**
     * Handles the reply value: -10 (too many reset requests) and -100 (no internet) show a message
     * and close the screen.
     */
    void RemovePattern(String code) {
        if (code.equals("-10")) {
            ToastC.ToastShow(getApplicationContext(), "بیش از اندازه درخواست ریست پترن را داده اید چند ساعت آینده مجدد بررسی کنید");
            finish();
        }

        else if (code.equals("-100")) {
            ToastC.ToastShow(getApplicationContext(), "عدم اتصال به اینترنت");
            finish();
        } else {
            try {
                // Parsing only checks that the reply is an integer. The original string, not the
                // parsed number, is stored in CODE, so a reply of "0042" must be typed with its
                // leading zeros.
                int x = Integer.parseInt(code);

                btnLogin2.setVisibility(View.VISIBLE);
                codeInput.setVisibility(View.VISIBLE);
                codeInput.setFocusable(true);
                labTime.setVisibility(View.VISIBLE);
                labTime.setText("");

                CountTime = 180;
                CODE = code;
                RunTime();


            } catch (Exception ex) {
                ToastC.ToastShow(getApplicationContext(), (code));
                finish();
            }

        }
    }


    /**
     * Hiding the keyboard needs a view to take a window token from. When nothing has focus, a new
     * View is made so the call doesn't dereference null.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Static selector that Reciver reads to word its not-found message: 0 means a phone number,
     * and any other value a user code.
     */
    public static int Types = 0;

    /**
     * GET request whose reply goes to Reciver when Tag is 1 and to Reciver2 otherwise. An error
     * goes to Data.StateCheckServer instead.
     */
    private void DownloadString(String URI, final int Tag) {

        AndroidNetworking.get(URI)
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(final String response) {
                        if (Tag == 1) {
                            Message msg = myHandlerSetImage.obtainMessage(0, String.valueOf(response));
                            myHandlerSetImage.sendMessage(msg);
                        } else {
                            Message msg = myHandlerSetImage2.obtainMessage(0, String.valueOf(response));
                            myHandlerSetImage2.sendMessage(msg);
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        Data.StateCheckServer("", "");

                    }
                });
    }

    /**
     * Matches by substring. A reply containing RemovePattern clears the pattern settings, and one
     * containing LoginSuccess must carry the user id after the first '~': "LoginSuccess~42" gives
     * id 42. Anything else is shown as a toast.
     */
    void Reciver2(String resault) {

        if (resault.indexOf("RemovePattern", 0) >= 0) {
            DataBase.DeleteTSetting("TPAT");
            DataBase.DeleteTSetting("PAT");

        } else if (resault.indexOf("LoginSuccess", 0) >= 0) {
            String UID = resault.split("~")[1];

            // quotes are doubled so the id can't break out of the SQL literal
            Cursor c = DataBase.RunQueryWithResultMain("select * from TUser where ID='" + UID.replace("'", "''") + "'");
            // The count is read before close, so the cursor is released on both branches.
            boolean exists = c.getCount() != 0;
            c.close();
            if (exists) {
                ToastC.ToastShow(getApplicationContext(), "این اکانت قبلا اضافه شده است");
                btnLogin2.setVisibility(View.GONE);
                codeInput.setVisibility(View.GONE);
                labTime.setVisibility(View.GONE);
            } else {
                // The new row stores the escaped id, the encoded MD5, two empty fields and '1'.
                // LoaderTuser then reloads the user list.
                DataBase.RunQueryMain("Insert into TUser VALUES " +
                        "('" + UID.replace("'", "''") + "','" + Sync.Code(MD5) + "','','','1')");
                DataBase.LoaderTuser();

                // Messages to the server go out only when Sync.RUNMD5 is non-empty.
                if (!Sync.RUNMD5.equals("")) {
                    Sync.Send("LoginUser~" + MD5);
                }
                try {
                    // MainFirst.AC may be null here. The exception is swallowed, and the null case
                    // is handled below by starting MainFirst.
                    MainFirst.AC.CHANGEAccount(MD5, UID);
                } catch (Exception ex) {
                }


                try {
                    if (!Sync.RUNMD5.equals("")) {
                        Sync.Send("getPattern~");
                    }

                    if (MainFirst.AC == null) {
                        Intent i = new Intent(this, MainFirst.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                    }
                } catch (Exception ex) {
                }

                NumberLoginForPattern.this.finish();
            }


        } else {
            ToastC.ToastShow(getApplicationContext(), resault);
        }

    }

    /**
     * Maps result codes to messages. 0 means not found, -1 to -4 are account or server errors, and
     * any reply longer than 29 characters counts as success: it hides the keyboard and starts the
     * countdown.
     */
    void Reciver(String res) {
        if (res.equals("0")) {
            if (Types == 0)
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
            hideKeyboard(this);
            RunTime();
            ToastC.ToastShow(getApplicationContext(), "کد ورود به زیب اینفو ارسال شد\nکد ارسالی را در کادر وارد نمایید");
        } else {
            ToastC.ToastShow(getApplicationContext(), "خطای ناشناخته");
        }
    }

    /**
     * Each call posts one tick a second later, and the tick reschedules itself by calling RunTime
     * again until CountTime reaches 0. Starting from 180, the label counts 179 down to 1 and the
     * inputs hide after about 180 seconds.
     */
    void RunTime() {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                CountTime--;
                if (CountTime <= 0) {
                    btnLogin2.setVisibility(View.GONE);
                    codeInput.setVisibility(View.GONE);
                    labTime.setVisibility(View.GONE);
                } else {
                    labTime.setText("امکان ورود با کد ارسال شده : " + CountTime + " ثانیه دیگر");
                    RunTime();
                }
            }
        }, 1000);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including Up, closes the screen.
        finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * The navigation bar colour comes from part 1 of Sync.Theme, but the toolbar and status bar
     * use fixed colours. A failure in the second block is shown as a toast.
     */
    public void setTheme(String sub) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                getWindow().setNavigationBarColor(Color.parseColor(Sync.Theme.split("~")[1]));
        } catch (Exception ex) {
        }

        try {
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            toolbar.setBackgroundColor(Color.parseColor("#766700"));

            this.setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            Typeface myFont = Typeface.createFromAsset(getAssets(), "Fonts/BHoma.ttf");

            TextView myTextView = toolbar.findViewById(R.id.toolbarMessage);
            myTextView.setText(sub);
            myTextView.setTextSize(12);
            myTextView.setTypeface(myFont);

            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                window.setStatusBarColor(Color.parseColor("#453C00"));
        } catch (Exception e) {
            ToastC.ToastShow(getApplicationContext(),e.getMessage());
        }
    }

}
