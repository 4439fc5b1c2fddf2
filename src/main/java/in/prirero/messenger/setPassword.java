/*
 * Screen for setting or changing the account password, with fields for the old password, the new
 * one and a confirmation. Every edit in any field reruns PasswordCheck. That method shows or hides
 * fields, writes an HTML strength report into txt1 and enables the button only when all rules pass
 * and the confirmation matches. The button sends "setPass~old~new" through Sync.Send. An intent
 * extra "First" equal to "1" hides the old-password field for a first-time setup, and colours come
 * from the "primary~dark" pair in Sync.Theme.
 */
package in.prirero.messenger;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import in.prirero.messenger.ui.result.PagerViewImage;

public class setPassword extends AppCompatActivity {

    EditText oldPass,pass1,pass2;
    TextView txt1,txt2;
    Button btnChanage;
    /**
     * Set to the most recently created instance in onCreate.
     */
    public static setPassword C;
    /**
     * When true, an empty old password does not hide the new-password fields.
     */
    boolean FirstPass=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Thread.setDefaultUncaughtExceptionHandler(new TaggedExceptionHandler("Password"));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_password);
        C=this;
        // Calls this class's own setTheme(String), which sets the toolbar title and colours, not
        // Activity.setTheme(int).
        setTheme("تنظیم رمز عبور");

        Typeface font = Typeface.createFromAsset(getAssets(), "Fonts/BHoma.ttf");
        oldPass=findViewById(R.id.oldPass);
        pass1=findViewById(R.id.pass1);
        pass2=findViewById(R.id.pass2);

        oldPass.setTypeface(font);
        pass1.setTypeface(font);
        pass2.setTypeface(font);

        // All three watchers rerun the whole check, so the state is always recomputed from every
        // field, not only the one edited.
        oldPass.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                PasswordCheck();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });

        pass1.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                PasswordCheck();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });

        pass2.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                PasswordCheck();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });


        txt1=findViewById(R.id.txt1);
        txt2=findViewById(R.id.txt2);

        txt1.setTypeface(font);
        txt2.setTypeface(font);

        TextView txtinfooo=findViewById(R.id.txtinfooo);
        txtinfooo.setTypeface(font);

        btnChanage=findViewById(R.id.btn);
        btnChanage.setTypeface(font);
        btnChanage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the raw field text; PasswordCheck controls when this button is enabled. On
                // the first-time path the old field is hidden, so its text is normally empty.
                Sync.Send("setPass~" + oldPass.getText() + "~" + pass1.getText());
            }
        });

        //first time===========================================
        try {
            // getStringExtra returns null when the extra is absent, so equals throws and the catch
            // leaves the normal change mode.
            String Mode=getIntent().getStringExtra("First");
            if(Mode.equals("1")){
                FirstPass=true;
                oldPass.setVisibility(View.GONE);
                pass1.setVisibility(View.VISIBLE);
                pass1.setEnabled(true);
                pass2.setVisibility(View.VISIBLE);
            }
        }catch (Exception e){}

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home goes back; any other item, i.e. the single Help entry, opens help page "26" and
        // returns the superclass result.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                Intent mainIntent = new Intent(this, PagerViewImage.class);
                mainIntent.putExtra("Fun", "HelpShow");
                mainIntent.putExtra("Data", "26");
                mainIntent.putExtra("Title", "راهنما");
                mainIntent.putExtra("Action", "ShowRN");
                mainIntent.putExtra("Image", "0");
                mainIntent.putExtra("w", 0);
                mainIntent.putExtra("h", 0);
                startActivity(mainIntent);
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add("Help").setIcon(R.drawable.helpmenu).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Index 1 of the theme pair colours the navigation and status bars and index 0 the toolbar.
     * Each try block keeps a bad theme string or a missing view from crashing, though the second
     * block stops at the first failure.
     */
    public void setTheme(String t) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                getWindow().setNavigationBarColor(Color.parseColor(Sync.Theme.split("~")[1]));
        } catch (Exception ex) { }
        try {
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            toolbar.setBackgroundColor(Color.parseColor(Sync.Theme.split("~")[0]));
            //to hide titlebar use this line
            setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            //custom title wanted
            Typeface font =Typeface.createFromAsset(getAssets(), "Fonts/BHoma.ttf");
            TextView toolbarTextView = toolbar.findViewById(R.id.toolbarMessage);
            toolbarTextView.setText(t);
            toolbarTextView.setTypeface(font);
            final Window window = getWindow();
            // Clearing translucent status and adding system-bar drawing is what lets
            // setStatusBarColor take effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                window.setStatusBarColor(Color.parseColor(Sync.Theme.split("~")[1]));
        } catch (Exception ex) {
        }
    }

    void PasswordCheck(){
        String pass=oldPass.getText().toString();
        // In change mode an empty old password hides both new fields and skips all further checks.
        if(pass.equals("")  && FirstPass==false) {
            pass1.setVisibility(View.GONE);
            pass2.setVisibility(View.GONE);
            return;
        }
        if(pass1.getVisibility()==View.GONE) {
            pass1.setVisibility(View.VISIBLE);
            pass1.setEnabled(true);
            pass2.setVisibility(View.VISIBLE);
        }
        pass=pass1.getText().toString();
        // An empty new password hides the report and greys out the button.
        if(pass.equals("")) {
            txt1.setVisibility(View.GONE);
            btnChanage.setEnabled(false);
            btnChanage.setBackgroundColor(Color.parseColor("#686868"));
            return;
        }else txt1.setVisibility(View.VISIBLE);


        String info="";
        String Q;

        boolean isRepeat=false;
        if(pass.equals(oldPass.getText().toString())){
            isRepeat=true;
            info+="<font color='red'>	• رمز جدید با رمز قدیم برابر است</font><br>";
        }


        boolean isfarsi=false;
        // Any character in the Arabic-script block U+0600–U+06FF marks the keyboard as set to that
        // script and blocks acceptance.
        Pattern code=Pattern.compile("[\u0600-\u06ff]");
        Matcher m=code.matcher(pass);
        if (m.find()) {
            isfarsi=true;
            info+="<font color='red'>	• کیبرد بر روی زبان فارسی است</font><br>";
        }

        Q="";
        boolean yeksou=false;
        code=Pattern.compile("[0-9]");
        for(int i=0;i<pass.length();i++) {
            Q = pass.charAt(i) + "";
            m=code.matcher(Q);
            if (m.matches()) {
                yeksou=true;
                info+="<font color='#00762B'>	• استفاده از اعداد</font><br>";
                break;
            }
        }
        if(yeksou==false){
            info+="<font color='red'>	• از اعداد نیز برای رمز خود استفاده کنید</font><br>";
        }



        boolean hasMixedCase=false;
        // Mixed case means the text differs from both its lower- and upper-case forms. "abc123"
        // equals its lower-case form and fails, while "Abc123" passes.
        if(pass.equals(pass.toLowerCase()) || pass.equals(pass.toUpperCase()))
            info += "<font color='red'>	• از حروف کوچک و بزرگ استفاده کنید</font><br>";
        else {
            hasMixedCase=true;
            info += "<font color='#00762B'>	• استفاده از حروف کوچک و بزرگ</font><br>";
        }

        boolean isLongEnough=false;
        // Length 6 or more passes; 5 fails.
        if(pass.length()<6)
            info +="<font color='red'>	• رمز شما باید بیش از 6 کارکتر باشد</font><br>";
        else {
            isLongEnough = true;
            info +="<font color='#00762B'>	• بیش از 6 حرف</font>\n";
        }


        // One point each for an ASCII capital, an ASCII lower-case letter, a digit and one of the
        // listed symbols, so at most 4. One more is added when the score exceeds 2 and the length
        // exceeds 8, so at most 5. E.g. "Abcdef12" scores 3 with no bonus at length 8, while
        // "Abcdef123!" scores 4 + 1 = 5.
        int score=0;
        Pattern code1=Pattern.compile("[A-Z]");
        Pattern code2=Pattern.compile("[a-z]");
        Pattern code3=Pattern.compile("[0-9]");
        Pattern code4=Pattern.compile("[$@$!%*#?&]");
        String Type="";
        for(int i=0;i<pass.length();i++) {
            Q = pass.charAt(i) + "";
            m=code1.matcher(Q);
            if (m.matches()) {
                score+=1;
                break;
            }
        }

        for(int i=0;i<pass.length();i++) {
            Q = pass.charAt(i) + "";
            m= code2.matcher(Q);
            if (m.matches()) {
                score+=1;
                break;
            }
        }

        for(int i=0;i<pass.length();i++) {
            Q = pass.charAt(i) + "";
            m=code3.matcher(Q);
            if (m.matches()) {
                score+=1;
                break;
            }
        }

        for(int i=0;i<pass.length();i++) {
            Q = pass.charAt(i) + "";
            m=code4.matcher(Q);
            if (m.matches()) {
                score+=1;
                break;
            }
        }
        //extra score
        if(score>2 && pass.length()>8)
            score+=1;


        String TypeColor="";
        // Score bands are 0–1 weak, 2 good, 3–4 strong and 5 very strong, each with its own
        // colour.
        if(score==0 || score==1) {
            Type = "رمز ضعیف";
            TypeColor="#B31700";
        }
        else if(score==2) {
            Type = "رمز خوب";
            TypeColor="#A2AD00";
        }
        else if(score==3 || score==4) {
            Type = "رمز قوی";
            TypeColor="#008F34";
        }
        else if(score==5) {
            Type = "رمز بسیار قوی";
            TypeColor="#005D22";
        }
        else
            Type="";

        // The coloured label is placed above the rule list and both are rendered together in txt1.
        Type="<font color='"+TypeColor+"'><b>"+Type+"</b></font><br>";
        txt1.setText(Html.fromHtml(Type+info),TextView.BufferType.SPANNABLE);

        // Acceptance needs no Arabic-script characters, a password different from the old one, a
        // digit, length at least 6, mixed case and a score of at least 2. Even then the button
        // stays disabled until the confirmation matches.
        if(isfarsi==false && isRepeat==false && yeksou==true && isLongEnough==true && hasMixedCase==true && score>=2) {
            pass2.setEnabled(true);
            btnChanage.setEnabled(false);
            btnChanage.setBackgroundColor(Color.parseColor("#686868"));

            pass = pass2.getText().toString();
            // An empty confirmation leaves the button disabled and txt2 as it was.
            if (pass.equals("")) return;
            if (!pass1.getText().toString().equals(pass)) {
                txt2.setText(Html.fromHtml("<font color='red'>	• رمز ها با هم برابر نیستند</font>"), TextView.BufferType.SPANNABLE);
                txt2.setVisibility(View.VISIBLE);
            }else {
                // A matching confirmation hides both reports and turns the button on, coloured
                // blue.
                txt1.setVisibility(View.GONE);
                txt2.setVisibility(View.GONE);

                btnChanage.setEnabled(true);
                btnChanage.setBackgroundColor(Color.parseColor("#004CB8"));

            }
        }else {
            // A failing password disables the confirmation field and clears txt2's text, but
            // leaves txt2's visibility as it was.
            pass2.setEnabled(false);
            btnChanage.setEnabled(false);
            txt2.setText("");

            btnChanage.setEnabled(false);
            btnChanage.setBackgroundColor(Color.parseColor("#686868"));

        }
    }
}
