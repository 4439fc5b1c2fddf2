/*
 * Activity for the account's two-step password setting. onCreate styles the screen and asks the
 * server for the current state through Data.DownloadString. GetVeify applies the '~'-separated
 * reply, records the state code in StatFirst and shows or hides the password field and Save
 * button. The checkbox then toggles them, and Save sends the new password. SetVeify handles the
 * reply to a save. Leaving the screen with the box unchecked after a state of 1 or 2 sends a
 * request to switch the setting off.
 */
package in.prirero.messenger;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Layout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import in.prirero.messenger.ui.result.PagerViewImage;

public class verif extends AppCompatActivity {
    CheckBox checkBox=null;
    EditText txtpassverif=null;
    TextView Message=null;
ProgressBar progressBar=null;
LinearLayout Panel2Verify;
    Button btnSave2Verfy;
    /**
     * Holds the state code parsed by GetVeify; it stays 0 until GetVeify runs and is read by
     * onDestroy.
     */
    int StatFirst;
    /**
     * Static reference to the running instance, set in onCreate and cleared in finish.
     */
    public static verif AC = null;
    //-----------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatFirst = 0;
        setContentView(R.layout.activity_verif);
        setTheme("تنظیم رمز 2 مرحله ای");
        AC = this;
        // The state is requested with an empty argument; the progress bar stays visible until
        // GetVeify receives a state of 0, 1 or 2.
        Data.DownloadString("getState2Verify", false, "");


         checkBox = findViewById(R.id.checkBox);
        final TextView txtHelp = findViewById(R.id.Helptxt);
        Message = findViewById(R.id.MessageText);

          txtpassverif=findViewById(R.id.txtpassverif);
          btnSave2Verfy = findViewById(R.id.btnSave2Verfy);
        progressBar= findViewById(R.id.progressBar5);
        Panel2Verify=findViewById(R.id.Panel2Verify);

        Typeface faceBold = Typeface.createFromAsset(getAssets(), "Fonts/BHoma.ttf");
        checkBox.setTypeface(faceBold);
        txtpassverif.setTypeface(faceBold);
        btnSave2Verfy.setTypeface(faceBold);
        txtHelp.setTypeface(faceBold);
        Message.setTypeface(faceBold);
        // Inter-word justification exists only from API 26, so older devices keep their default
        // alignment.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            txtHelp.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
            Message.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
        }

        // The checkbox only changes visibility; nothing is sent until Save is pressed or the
        // activity is destroyed.
        checkBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (checkBox.isChecked()) {
                    btnSave2Verfy.setVisibility(View.VISIBLE);
                    txtpassverif.setVisibility(View.VISIBLE);
                } else {
                    btnSave2Verfy.setVisibility(View.GONE);
                    txtpassverif.setVisibility(View.GONE);
                }
            }
        });
        // "ADMI" is the placeholder shown while a password is already set
        txtpassverif.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if((txtpassverif.getText()+"").equals("ADMI"))
                    txtpassverif.setText("");
            }
        });
        txtpassverif.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                if((txtpassverif.getText()+"").equals("ADMI"))
                    txtpassverif.setText("");
            }
        });

        btnSave2Verfy.setBackground(CreateTheme.customView("a26"));
        btnSave2Verfy.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Lengths below 4 are rejected, so "123" stops here while "1234" passes.
                if(txtpassverif.getText().length()<4)  {
                    ToastC.ToastShow(Sync.C,"رمز شما باید بیش از 4 رقم باشد");
                    return;
                }
                if((txtpassverif.getText()+"").equals("ADMI")){
                    ToastC.ToastShow(Sync.C,"رمز جدید را وارد کنید");
                    return;
                }
                // The payload wraps the password in backticks after a leading 1; for example,
                // "abcd" is sent as "1`abcd`".
                Data.DownloadString("set2Verify", false, "1`"+txtpassverif.getText().toString()+"`");
            }
        });
    }

    @Override
    protected void onDestroy() {
        // turn two-step verification off if it was on and the user unchecked it
        if((StatFirst==1 || StatFirst==2) && !checkBox.isChecked())
        {
            Data.DownloadString("set2Verify", false, "0`0");
        }
        super.onDestroy();
        MainFirst.RemRam(verif.this);
    }

    //-----------------------------------------------------------------------------
    @Override
    public void finish() {
        // The static reference is cleared before the activity finishes.
        AC = null;
        super.finish();
    }
    //-------------------------------------------------------------------------------
    @Override
    public boolean onCreateOptionsMenu (Menu menu)
    {
        MenuItem m = menu.add ("Help");
        m.setIcon (R.drawable.helpmenu);
        m.setShowAsAction (MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return super.onCreateOptionsMenu(menu);
    }
    //-----------------------------------------------------------------------------------------
    public boolean onOptionsItemSelected(MenuItem item) {

        // Any item other than Up, including the Help item added in onCreateOptionsMenu, opens the
        // help pager with these extras.
        if (item.getItemId() != android.R.id.home) {
            Intent intent=new Intent(verif.this, PagerViewImage.class);
            intent.putExtra("Fun", "HelpShow");
            intent.putExtra("Data", "27");
            intent.putExtra("Title", "راهنما");
            intent.putExtra("Action", "ShowRN");
            intent.putExtra("Image", "0");
            intent.putExtra("w", 0);
            intent.putExtra("h", 0);
            startActivity(intent);
            return super.onOptionsItemSelected(item);
        }
        // Up behaves like the back button.
        onBackPressed();

        return true;
    }

    /**
     * A String overload, separate from Activity.setTheme(int). Sync.Theme is split on "~": part 0
     * colors the toolbar, and part 1 colors the navigation and status bars. Each try block
     * swallows its failures, so a malformed theme string leaves the default colors.
     */
    public void setTheme(String Name){
        try{
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
                Window window = this.getWindow();
                window.setNavigationBarColor(Color.parseColor(Sync.Theme.split("~")[1]));
            }
        }catch (Exception ex){}

        try{

        // The layout must contain R.id.toolbar; otherwise the exception is swallowed and the title
        // text is never set.
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setBackgroundColor(Color.parseColor(Sync.Theme.split("~")[0]));
        this.setTitle("");
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowHomeEnabled(true);

        Typeface faceBold = Typeface.createFromAsset(this.getAssets(), "Fonts/BHoma.ttf");
        TextView tv = toolbar.findViewById(R.id.toolbarMessage);
        tv.setText(Name);
        tv.setTypeface(faceBold);
        //------for change color of status bar
        Window w = getWindow();
        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
        w.setStatusBarColor(Color.parseColor(Sync.Theme.split("~")[1]));}

        }catch (Exception ex){}
    }

    /**
     * The reply is "code~message": the message is always shown as a toast, and a code of "1"
     * closes the screen.
     */
    public void SetVeify(String msg)   {
        String[] vr = msg.split("~");
        ToastC.ToastShow(Sync.C,vr[1]);
        if(vr[0].equals("1")){
            finish();
        }
    }
    public void GetVeify(String msg)   {
        String[] vr = msg.split("~");
        // parseInt runs before the checks, so a non-numeric code throws. Codes other than 0, 1 and
        // 2 are stored but change no views.
        StatFirst=Integer.parseInt(vr[0]);
        if(vr[0].equals("0")){
            checkBox.setChecked(false);
            progressBar.setVisibility(View.GONE);
            btnSave2Verfy.setVisibility(View.GONE);
            txtpassverif.setVisibility(View.GONE);
            Panel2Verify.setVisibility(View.VISIBLE);
        }
        else if(vr[0].equals("1")){
            checkBox.setChecked(true);
            progressBar.setVisibility(View.GONE);
            btnSave2Verfy.setVisibility(View.VISIBLE);
            txtpassverif.setVisibility(View.VISIBLE);
            Panel2Verify.setVisibility(View.VISIBLE);
            txtpassverif.setText("ADMI");
        }
       else if(vr[0].equals("2")){
            checkBox.setChecked(true);
            progressBar.setVisibility(View.GONE);
            // Only state 2 shows server text, taken from vr[1], so its reply must have a second
            // part.
            Message.setText(vr[1]);
            btnSave2Verfy.setVisibility(View.VISIBLE);
            txtpassverif.setVisibility(View.VISIBLE);
            Panel2Verify.setVisibility(View.VISIBLE);
            txtpassverif.setText("ADMI");
        }
    }

}
