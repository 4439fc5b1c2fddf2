/*
 * Shows the current user's follow code as a colored QR image and as a share link, and lets the
 * user copy that link or open the QR scanner. onCreate builds the screen from static Sync state
 * (user id, night flag, theme string) and wires three click handlers, two of which share one
 * clipboard action. Opening the scanner needs the camera permission: checkRecord tests it, and
 * when it is missing the flow resumes in onRequestPermissionsResult under request code 23, which
 * either opens QR or shows a dialog leading to the app settings. setTheme colors the toolbar and
 * system bars from a two-part theme string.
 */
package in.prirero.messenger;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import net.glxn.qrgen.android.QRCode;
import net.glxn.qrgen.core.image.ImageType;

public class LinkFriend extends AppCompatActivity {

    /**
     * Holds the share link built in onCreate; the copy handler reads this field at click time
     * rather than the text view.
     */
    String Link="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registered first, so it is already the default handler for any uncaught exception thrown
        // during the rest of setup.
        Thread.setDefaultUncaughtExceptionHandler(new TaggedExceptionHandler("LinkFriend"));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_link_friend);
        // Loaded once here and reused for the info text, the link view and both buttons.
        Typeface Bhoma = Typeface.createFromAsset(this.getAssets(), "Fonts/BHoma.ttf");
        TextView infoText=findViewById(R.id.txtinfoLinkShair);
        infoText.setTypeface(Bhoma);
        infoText.setText("برای متصل شدن به دوست خود ؛ کافی است دوست شما کد بالا را اسکن نماید \n" +
                " یـــا \n" +
                " لینک زیر را برای او ارسال نمایید");
        final TextView txtLinkF=findViewById(R.id.txtLinkF);
        // The user's name is appended to the toolbar title only when MainFirst.AC is set;
        // otherwise the shorter title is used.
        if (MainFirst.AC !=null)
            setTheme(" فالو فوری با "+MainFirst.AC.nameUser);
        else
            setTheme(" فالو فوری ");

        if (Sync.Night){
            infoText.setTextColor(Color.WHITE);
            ((LinearLayout) findViewById(R.id.backshf)).setBackgroundColor(Color.BLACK);
        }
        ImageView mImageView = findViewById(R.id.imageView3);

        // The QR encodes only Sync.RUNIDUSER at 600 by 600 pixels; both colors are fixed literals,
        // so parseColor cannot throw here.
        Bitmap myBitmap = QRCode.from(Sync.RUNIDUSER).to(ImageType.GIF).withSize(600, 600).withColor(Color.parseColor("#EDC513"),Color.parseColor("#BF130E")).bitmap();
        // Glide rounds the bitmap's corners with a 13-pixel radius before placing it in the image
        // view.
        Glide.with(this).asBitmap().load(myBitmap).apply(RequestOptions.bitmapTransform(new RoundedCorners(13))).into(mImageView);

        // Assigning Link inline keeps the field and the shown text identical: the fixed prefix
        // followed by the same id the QR encodes.
        txtLinkF.setText(Link="https://messenger.example/F/"+Sync.RUNIDUSER);
        txtLinkF.setEnabled(false);
        txtLinkF.setTypeface(Bhoma);
        if (Sync.Night){
            txtLinkF.setTextColor(Color.WHITE);
            txtLinkF.setBackgroundColor(Color.parseColor("#202020"));
        }
        final Button btnshirlink=findViewById(R.id.btnshirlink);
        btnshirlink.setTypeface(Bhoma);
        btnshirlink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clipboard service comes from Sync.C rather than this activity; the clip
                // label is fixed and only the link text is copied.
                ClipboardManager clipboard = (ClipboardManager) Sync.C.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("label", Link);
                clipboard.setPrimaryClip(clip);

                ToastC.ToastShow(Sync.C,"کپی شد !");
            }
        });
        txtLinkF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the link text runs the copy button's handler, so both copy the same Link
                // value.
                btnshirlink.callOnClick();
            }
        });
        Button btnScanerFriend=findViewById(R.id.btnScanerFriend);
        btnScanerFriend.setTypeface(Bhoma);
        btnScanerFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Set before the permission check, so it is already in place whether QR opens here
                // or later from onRequestPermissionsResult.
                QR.Type="2";
                try {
                    // Without camera permission the message helper gets request code 23, the same
                    // code handled in onRequestPermissionsResult, and the scanner is not started
                    // now.
                    if (!checkRecord()) {
                        REQPermtion.ShowMessage(LinkFriend.this, 4, 23);
                        return;
                    }
                    Intent i = new Intent(LinkFriend.this, QR.class);
                    startActivity(i);
                }catch (Exception e){}
            }
        });

    }
    private boolean checkRecord() {
        // Returns true only when the camera permission is PERMISSION_GRANTED; any other result
        // counts as missing.
        int output = checkCallingOrSelfPermission(Manifest.permission.CAMERA);
        return output == PackageManager.PERMISSION_GRANTED;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 23 is handled; results for any other code are ignored after the
        // superclass call.
        switch (requestCode) {
            case 23:
                // An empty result array, which Android delivers when the request is cancelled, is
                // treated the same as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Intent i = new Intent(LinkFriend.this, QR.class);
                    startActivity(i);
                } else {

                    // Explains how to grant camera access by hand; the positive button opens this
                    // package's app details screen through INFOAPP.
                    AlertDialog dialog=new AlertDialog.Builder(LinkFriend.this).setTitle("اطلاعات").setCancelable(true).setMessage("مجوز دسترسی به دوربین را تایید کنید\n" +
                            "در صورتی که درخواست مجوز برای شما نمایش داده نمیشود با کمک دکمه زیر به بخش دسترسی ها " +
                            "Permission رفته سپس  Permission گزینه دسترسی به دوربین را فعال نمایید").setPositiveButton("صفحه تنظیمات را باز کن !", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            INFOAPP.showInstalledAppDetails(LinkFriend.this,"in.prirero.messenger");
                        }
                    }).setIcon(R.drawable.informaion).show();

                    // Looked up after show() because AlertDialog only creates its content views
                    // once it is shown.
                    TextView messageText = dialog.findViewById(android.R.id.message);
                    TextView Title = dialog.findViewById(R.id.alertTitle);
                    Button btnP = dialog.findViewById(android.R.id.button1);
                    Button btnN = dialog.findViewById(android.R.id.button2);
                    Button btnNu = dialog.findViewById(android.R.id.button3);
                    Typeface Bhoma = Typeface.createFromAsset(messageText.getContext().getAssets(), "Fonts/BHoma.ttf");
                    messageText.setTypeface(Bhoma);
                    Title.setTypeface(Bhoma);
                    btnP.setTypeface(Bhoma);
                    btnN.setTypeface(Bhoma);
                    btnNu.setTypeface(Bhoma);
                    // In night mode the dialog background and message color are switched to match
                    // the dark screen.
                    if (Sync.Night){
                        dialog.getWindow().setBackgroundDrawableResource(R.color.blackmin);
                        messageText.setTextColor(Color.WHITE);
                    }
                }
                break;

        }
    }
    /**
     * Sync.Theme is split on '~': part 0 colors the toolbar, part 1 the navigation and status
     * bars. Each block has its own try, so a bad navigation color does not stop toolbar setup,
     * while an exception inside the second block skips every step after it.
     */
    public void setTheme(String Title){
        try {

            // setNavigationBarColor exists only from API 21, hence the version check.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {

                getWindow().setNavigationBarColor(Color.parseColor(Sync.Theme.split("~")[1]));
            }
        }catch (Exception ex){

        }
        try {
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            toolbar.setBackgroundColor(Color.parseColor(Sync.Theme.split("~")[0]));
            // The built-in title is cleared because the text is shown in the toolbar's own
            // TextView instead.
            setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            Typeface t = Typeface.createFromAsset(getAssets(), "Fonts/BHoma.ttf");
            TextView txt_Titile_Toolbar = toolbar.findViewById(R.id.toolbarMessage);
            txt_Titile_Toolbar.setText(Title);
            txt_Titile_Toolbar.setTypeface(t);
            Window window = this.getWindow();
            // Clearing the translucent flag and adding the bar-background flag lets the status bar
            // color set below take effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(Color.parseColor(Sync.Theme.split("~")[1]));
            }
        }catch (Exception ex){
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow enabled in setTheme arrives as android.R.id.home and behaves like the
            // back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
