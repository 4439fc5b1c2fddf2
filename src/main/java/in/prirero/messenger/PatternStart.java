/*
 * Turns user actions into "~"-separated commands sent through Sync.Send, and keeps the screen's
 * buttons in step with the stored "PAT" setting. onCreate reads that setting from DataBase once to
 * choose the starting button state. The change button hands control to the Pattern activity
 * through static fields on Pattern. onResume reads Pattern.Result back when the user returns and
 * switches the buttons. The lock-time dialog reads "TPAT" only to preselect a choice, and sends
 * the chosen value without storing it here.
 */
package in.prirero.messenger;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import in.prirero.messenger.ui.result.PagerViewImage;

/**
 * Screen for setting, changing or removing the entry pattern and picking its lock time. The
 * button labels and the remove button's visibility follow whether a pattern is stored.
 */
public class PatternStart extends AppCompatActivity
{
    /**
     * Its label is set to the "set" text when no pattern is stored or after a remove, and to the
     * "change" text by onResume; otherwise the layout's own label stays.
     */
    Button ChangePattern;
    /**
     * Hidden by onCreate when nothing is stored and by its own click; only onResume makes it
     * visible again.
     */
    Button RemovePattern;
    /**
     * Holds the stored "PAT" setting, null when none is stored. It is read again when remove
     * switches the buttons, so a pattern set from this screen is the one removed.
     */
    String Md5=null;
    /**
     * Static reference to the most recently created instance, assigned in onCreate and not cleared
     * in this class.
     */
    public static PatternStart AC;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Sets the default handler for uncaught exceptions on every thread, not only this screen,
        // and does so before any view work.
        Thread.setDefaultUncaughtExceptionHandler(new TaggedExceptionHandler("PatternStart"));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pattern_start);
        PatternStart.AC = this;
        // Must run after setContentView, because it looks up R.id.toolbar in the inflated layout;
        // called earlier, the lookup fails and the surrounding try hides the failure.
        setTheme("تنظیم رمز ورود به زیب پلاس");
        Typeface t = Typeface.createFromAsset(getApplicationContext().getAssets(), "Fonts/BHoma.ttf");
        // In night mode only the root layout background is darkened; the buttons keep their layout
        // colours.
        if(Sync.Night)
        {
            LinearLayout layout=findViewById(R.id.backpatt);
            layout.setBackgroundColor(Color.BLACK);
        }
        RemovePattern=findViewById(R.id.RemovePattern);
        RemovePattern.setTypeface(t);
        // The UI switches to the no-pattern state before the request is sent, without waiting for
        // any reply, and the local "PAT" setting is not changed here. If nothing is stored, Java
        // string concatenation sends the text null after the separator.
        RemovePattern.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RemovePattern.setVisibility(View.GONE);
                ChangePattern.setText("تنظیم رمز");
                Md5=DataBase.TSettingReturn("PAT");
                Sync.Send("RemPattern~"+Md5);
            }
        });

        Button TimePattern=findViewById(R.id.TimePattern);
        TimePattern.setTypeface(t);
        TimePattern.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreateListTime();
            }
        });

        ChangePattern=findViewById(R.id.ChangePattern);
        ChangePattern.setTypeface(t);
        ChangePattern.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode for Pattern travels as a static field set before launch, not as an
                // Intent extra, so it must be assigned before startActivity.
                Pattern.Type=1;
                final Intent intent = new Intent(PatternStart.this, Pattern.class);
                startActivity(intent);
            }
        });

        // A null result means no pattern is stored; any non-null value is kept in Md5 and leaves
        // the layout's default button state.
        String Local=DataBase.TSettingReturn("PAT");
        if(Local==null)
        {
            RemovePattern.setVisibility(View.GONE);
            ChangePattern.setText("تنظیم رمز");
        }
        else
            Md5=Local;
    }

    /**
     * Builds the lock-time dialog from the timelockpattern layout with nine fixed choices,
     * preselects the stored value, and on confirm sends "SetTimePattern~" plus the chosen value.
     * Cancelling sends nothing.
     */
    void CreateListTime()
    {
        LayoutInflater layoutInflaterAndroid = getLayoutInflater();
        // A null parent is passed because the AlertDialog supplies the container for the inflated
        // view.
        @SuppressLint("InflateParams") View mView = layoutInflaterAndroid.inflate(R.layout.timelockpattern, null);
        AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(PatternStart.this);
        alertDialogBuilderUserInput.setView(mView);

        final RadioButton r5=mView.findViewById(R.id.radio5);
        final RadioButton r30=mView.findViewById(R.id.radio30);
        final RadioButton r60=mView.findViewById(R.id.radio60);
        final RadioButton r120=mView.findViewById(R.id.radio120);
        final RadioButton r180=mView.findViewById(R.id.radio180);
        final RadioButton r300=mView.findViewById(R.id.radio300);
        final RadioButton r600=mView.findViewById(R.id.radio600);
        final RadioButton r1200=mView.findViewById(R.id.radio1200);
        final RadioButton r3600=mView.findViewById(R.id.radio3600);

        Typeface t = Typeface.createFromAsset(getApplicationContext().getAssets(), "Fonts/BHoma.ttf");
        r5.setTypeface(t);
        r30.setTypeface(t);
        r60.setTypeface(t);
        r120.setTypeface(t);
        r180.setTypeface(t);
        r300.setTypeface(t);
        r600.setTypeface(t);
        r1200.setTypeface(t);
        r3600.setTypeface(t);

        String Local=DataBase.TSettingReturn("TPAT");
        // With no stored value the dialog preselects "60".
        if(Local==null)
            Local="60";
        // A stored value that matches none of the nine cases leaves every button unchecked by this
        // code.
        switch (Local)
        {
            case "5":
                r5.setChecked(true);
                break;
            case "30":
                r30.setChecked(true);
                break;
            case "60":
                r60.setChecked(true);
                break;
            case "120":
                r120.setChecked(true);
                break;
            case "180":
                r180.setChecked(true);
                break;
            case "300":
                r300.setChecked(true);
                break;
            case "600":
                r600.setChecked(true);
                break;
            case "1200":
                r1200.setChecked(true);
                break;
            case "3600":
                r3600.setChecked(true);
                break;
        }
        if(Sync.Night)
        {
            r5.setTextColor(Color.WHITE);
            r30.setTextColor(Color.WHITE);
            r60.setTextColor(Color.WHITE);
            r120.setTextColor(Color.WHITE);
            r180.setTextColor(Color.WHITE);
            r300.setTextColor(Color.WHITE);
            r600.setTextColor(Color.WHITE);
            r1200.setTextColor(Color.WHITE);
            r3600.setTextColor(Color.WHITE);
        }

        alertDialogBuilderUserInput
                .setPositiveButton("تایید", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogBox, int id) {

                        // The chain takes the first checked button in listed order; for example,
                        // with r300 checked it sends "SetTimePattern~300". If none is checked it
                        // sends "SetTimePattern~" with nothing after the separator.
                        Sync.Send("SetTimePattern~"+(r5.isChecked() ? "5" : r30.isChecked() ? "30" : r60.isChecked() ? "60" : r120.isChecked() ? "120" : r180.isChecked() ? "180" : r300.isChecked() ? "300" : r600.isChecked() ? "600" : r1200.isChecked() ? "1200" : r3600.isChecked() ? "3600" : ""));
                    }
                })

                .setNegativeButton("انصراف",
                        new DialogInterface.OnClickListener() {
                            // The cancel button has an empty handler, so it only closes the
                            // dialog.
                            public void onClick(DialogInterface dialogBox, int id) {
                            }
                        });

        // The view lookups below run after show() because the dialog's standard views exist only
        // once it has been created.
        final AlertDialog alertDialog = alertDialogBuilderUserInput.show();

        TextView txt=alertDialog.findViewById(android.R.id.message);
        TextView txt2=alertDialog.findViewById(R.id.alertTitle);
        // button3 is the neutral slot, which this dialog never sets; it is looked up only to apply
        // the font.
        Button btn1=alertDialog.findViewById(android.R.id.button1);
        Button btn2=alertDialog.findViewById(android.R.id.button2);
        Button btn3=alertDialog.findViewById(android.R.id.button3);
        Typeface dialogFont = Typeface.createFromAsset(txt.getContext().getAssets(), "Fonts/BHoma.ttf");
        txt.setTypeface(dialogFont);
        txt2.setTypeface(dialogFont);
        btn1.setTypeface(dialogFont);
        btn2.setTypeface(dialogFont);
        btn3.setTypeface(dialogFont);
        if(Sync.Night)
        {
            // In night mode only the dialog background and the message text are recoloured; the
            // radio buttons were already whitened above.
            alertDialog.getWindow().setBackgroundDrawableResource(R.color.blackmin);
            txt.setTextColor(Color.WHITE);
        }
    }

    /**
     * Reveals the recovery label, a read-only field and a copy button, all showing the given text;
     * the copy button puts that text on the clipboard as a plain-text clip with an empty label and
     * shows a confirmation toast.
     */
    public void SetLink(final String Text)
    {

        Typeface t = Typeface.createFromAsset(getApplicationContext().getAssets(), "Fonts/BHoma.ttf");
        TextView lab=findViewById(R.id.recoverylab);
        EditText text=findViewById(R.id.recoveryText);
        Button menu=findViewById(R.id.CopyForget);
        menu.setVisibility(View.VISIBLE);
        menu.setTypeface(t);
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = android.content.ClipData.newPlainText("", Text);
                clipboard.setPrimaryClip(clip);
                ToastC.ToastShow(getApplicationContext(), "لینک حذف رمز کپی شد");
            }
        });
        lab.setVisibility(View.VISIBLE);
        text.setVisibility(View.VISIBLE);
        lab.setTypeface(t);
        text.setTypeface(t);
        // Disabling the field blocks editing but still shows the text, so copying goes through the
        // button.
        text.setEnabled(false);
        text.setText(Text);
    }

    /**
     * Overloads Activity.setTheme(int) with a String parameter and does not change the activity
     * theme. Sync.Theme is split on "~": part 0 colours the toolbar and part 1 colours the status
     * and navigation bars. For example, "#112233~#445566" gives a #112233 toolbar and #445566
     * bars. Each try swallows its errors, so a missing or malformed theme leaves the default
     * colours, and a failure partway keeps the steps already applied.
     */
    public void setTheme(String Title) {
        try {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setNavigationBarColor(Color.parseColor(Sync.Theme.split("~")[1]));
            }}
        catch (Exception ignored) {
        }
        try {
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            toolbar.setBackgroundColor(Color.parseColor(Sync.Theme.split("~")[0]));
            // Clears the built-in title so that only the custom toolbarMessage view shows text.
            setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            final Typeface t = Typeface.createFromAsset(getAssets(), "Fonts/BHoma.ttf");
            final TextView toolbarTitle=toolbar.findViewById(R.id.toolbarMessage);
            toolbarTitle.setText(Title);
            toolbarTitle.setTypeface(t);
            Window window = this.getWindow();
            // Clearing the translucent flag and adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed
            // for setStatusBarColor to take effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                window.setStatusBarColor(Color.parseColor(Sync.Theme.split("~")[1]));
        }
        catch (Exception ignored)
        {

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The item is added without an ID, so it gets Menu.NONE; onOptionsItemSelected therefore
        // treats every non-home item as this help item.
        MenuItem menuItem = menu.add("Help");
        menuItem.setIcon(R.drawable.helpmenu).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Home acts as back and returns true. Any other item opens PagerViewImage with help extras,
     * then returns the superclass result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        final Intent intent2 = new Intent(this, PagerViewImage.class);
        intent2.putExtra("Fun","HelpShow");
        intent2.putExtra("Data","28");
        intent2.putExtra("Title", "راهنما");
        intent2.putExtra("Action", "ShowRN");
        intent2.putExtra("Image", "0");
        intent2.putExtra("w", 0);
        intent2.putExtra("h", 0);
        startActivity(intent2);
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // A result of 2 is treated as a pattern having been set. It is reset to 0 so the switch
        // happens once per result, and the check runs on the first resume too.
        if(Pattern.Result == 2)
        {
            Pattern.Result=0;
            RemovePattern.setVisibility(View.VISIBLE);
            ChangePattern.setText("تغییر رمز");
        }
        super.onResume();
    }
}
