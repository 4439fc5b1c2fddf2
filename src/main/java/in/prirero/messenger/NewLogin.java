/*
 * Shows a screen that requests a backup code for all accounts and lets the user copy it. onCreate
 * loads the layout, applies a bundled font and the theme, publishes the instance in the static AC,
 * and starts the request through Process.BackUPCodeZeebLand. The copy button stays hidden until
 * ReciveCode puts the code into the field and reveals it. The toolbar offers Up navigation and a
 * help item that opens PagerViewImage with fixed extras.
 */
package in.prirero.messenger;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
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

import in.prirero.messenger.ui.result.PagerViewImage;

public class NewLogin extends AppCompatActivity {

    /**
     * Static handle to the live instance, so code outside the activity can call ReciveCode. It is
     * set in onCreate and cleared in finish, so it is null when no screen is open.
     */
    public static NewLogin AC;
    Button copyButton;
    EditText codeEdit;
    TextView codeLabel;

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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_login);

        codeLabel = findViewById(R.id.txt1land);
        codeEdit = findViewById(R.id.edit1land);

        // AC is assigned before Process.BackUPCodeZeebLand runs, so the instance is already
        // published when that call starts.
        AC = this;

        Typeface myFont = Typeface.createFromAsset(getBaseContext().getAssets(),
                "Fonts/BHoma.ttf");

        codeLabel.setTypeface(myFont);
        codeEdit.setTypeface(myFont);

        codeEdit.setHint("در حال دریافت کد زیب لند ...");

        setTheme("دریافت کد پشتیبان تمام اکانت ها");

        Process.BackUPCodeZeebLand(this);

        copyButton = findViewById(R.id.btngenland);
        copyButton.setTypeface(myFont);
        // Hidden until ReciveCode supplies a code, so the field can't be copied while it shows
        // only the hint.
        copyButton.setVisibility(View.GONE);

        copyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                ClipboardManager clipboard =
                        (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

                // Copies the field's current text, including any edits the user made after the
                // code arrived.
                ClipData clip = ClipData.newPlainText("label", codeEdit.getText());
                clipboard.setPrimaryClip(clip);

                ToastC.ToastShow(AC, "کپی شد !");
            }
        });
    }

    /**
     * Fills the field and makes the copy button visible. It touches views directly, so it must run
     * on the UI thread.
     */
    public void ReciveCode(String Code) {
        codeEdit.setText(Code);
        copyButton.setVisibility(View.VISIBLE);
    }

    /**
     * Sync.Theme is read as '~'-separated colours: part 0 tints the toolbar, and part 1 the
     * navigation and status bars. Each block swallows its exceptions, so a missing or malformed
     * theme leaves the default colours, and a failure partway through the second block skips the
     * rest of the toolbar setup.
     */
    public void setTheme(String title) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                getWindow().setNavigationBarColor(Color.parseColor(Sync.Theme.split("~")[1]));
        } catch (Exception ignored) {}

        try {
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            toolbar.setBackgroundColor(Color.parseColor(Sync.Theme.split("~")[0]));

            this.setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            Typeface myFont = Typeface.createFromAsset(getAssets(), "Fonts/BHoma.ttf");
            TextView myTextView = toolbar.findViewById(R.id.toolbarMessage);

            myTextView.setText(title);
            myTextView.setTypeface(myFont);

            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                window.setStatusBarColor(Color.parseColor(Sync.Theme.split("~")[1]));
        } catch (Exception ignored) {}
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // This is the only item added, and it is always shown as an icon. onOptionsItemSelected
        // treats any non-home item as this one.
        menu.add("Help").setIcon(R.drawable.helpmenu).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            // The extras choose what PagerViewImage shows. The width and height are passed as 0.
            Intent k = new Intent(NewLogin.this, PagerViewImage.class);
            k.putExtra("Fun", "HelpShow");
            k.putExtra("Data", "25");
            k.putExtra("Title", "راهنما");
            k.putExtra("Action", "ShowRN");
            k.putExtra("Image", "0");

            k.putExtra("w", 0);
            k.putExtra("h", 0);
            startActivity(k);
        }
        return super.onOptionsItemSelected(item);
    }
}
