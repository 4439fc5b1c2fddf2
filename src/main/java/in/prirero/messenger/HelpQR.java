/*
 * Shows a help screen for QR scanning whose text, image and colors depend on the static QR.Type
 * value, with a button that opens the QR scanner activity once camera permission is held. Without
 * the permission the button calls REQPermtion.ShowMessage with request code 23, and
 * onRequestPermissionsResult handles that same code by starting the scanner on grant or showing a
 * dialog that links to the app's settings page on denial. setTheme colors the toolbar and system
 * bars from the "~"-separated Sync.Theme string and puts the screen title in a custom toolbar
 * TextView.
 */
package in.prirero.messenger;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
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

public class HelpQR extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_q_r2);
        TextView text= findViewById(R.id.textViewQR);
        final Typeface myTypeface = Typeface.createFromAsset(text.getContext().getAssets(), "Fonts/BHoma.ttf");
        text.setTypeface(myTypeface);
        // Only the exact string "1" selects the first variant; every other value of QR.Type takes
        // the else branch, which also swaps the image to R.drawable.qr2.
        if(QR.Type.equals("1")){
            text.setText("ورود به نسخه تلویزیون\nبرای ورود دکمه اسکنر را زده سپس دوربین خود را به سمت کد QR نمایش داده شده در تلوزیون بگیرید\n\nانتقال به گوشی جدید\n\nپس از نصب برنامه در گوشی جدید، در هنگام ورود گزینه ورود با QR کد را انتخاب نمایید سپس کد نمایش داده شده در گوشی جدید را از طریق دکمه زیر اسکن کنید\n\nورود به نسخه وب\n\nابتدا وارد سایت web.example بشید سپس با استفاده از اسکنر گوشی بارکد QR را اسکن کنید تا وارد نسخه وب شوید");
            LinearLayout li= findViewById(R.id.linerQR);
            li.setBackgroundColor(Color.parseColor("#E7EFFA"));
            // setTheme must run after setContentView, because it looks up the toolbar in this
            // layout.
            setTheme("اسکنر ورود به نسخه وب");
        }else{
            text.setText("برای درخواست دوستی به کاربر مورد نظر خود بدون سرچ کردن نام و اطلاعات کاربری متیوانید با اسکن کد QR پروفایل کاربر مورد نظر به لیست فالور های خود اضافه کنید");
            setTheme("اسکنر پروفایل اد لیست");
            ImageView im= findViewById(R.id.imageQR);
            im.setImageResource(R.drawable.qr2);
            LinearLayout li= findViewById(R.id.linerQR);
            li.setBackgroundColor(Color.parseColor("#FBB445"));
        }

        final Button b= findViewById(R.id.buttonQR);
        b.setTypeface(myTypeface);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception from the permission check or the launch is swallowed, so a failing
                // click does nothing.
                try{
                    if(!checkRecord()){
                        // The 23 here must match the case in onRequestPermissionsResult, or a
                        // grant made from this prompt would not open the scanner.
                        REQPermtion.ShowMessage(HelpQR.this,4,23);
                    }else{
                        //ورود به صفحه دوربین
                        Intent i= new Intent(HelpQR.this, QR.class);
                        startActivity(i);
                    }
                }catch (Exception ignored){

                }
            }
        });
    }


    /**
     * For an activity calling about itself this reports whether the app holds CAMERA; any result
     * other than PERMISSION_GRANTED counts as not held.
     */
    private boolean checkRecord() {
        int result = checkCallingOrSelfPermission(Manifest.permission.CAMERA);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 23 is handled; any other code falls through and does nothing.
        switch (requestCode) {
            case 23: {
                // An empty grantResults array, as when the request is interrupted, is treated the
                // same as a denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //مجوز داده شده تا کمره را باز کنیم برو داخلش
                    Intent i = new Intent(HelpQR.this, QR.class);
                    startActivity(i);
                } else {
                    AlertDialog alertDialog = new AlertDialog.Builder(HelpQR.this).setTitle("اطلاعات")
                            .setCancelable(true)
                            .setMessage("مجوز دسترسی به دوربین را تایید کنید\nدر صورتی که درخواست مجوز برای شما نمایش داده نمیشود با کمک دکمه زیر به بخش دسترسی ها Permission رفته سپس  Permission گزینه دسترسی به دوربین را فعال نمایید")
                            .setPositiveButton("صفحه تنظیمات را باز کن !",
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            //برو داخل صفحه تنظیمات برنامه و مجوز هارو بهش بده
                                            INFOAPP.showInstalledAppDetails(HelpQR.this, "in.prirero.messenger");
                                        }
                                    }).setIcon(R.drawable.informaion).show();
                    //***************Setting
                    TextView textView = alertDialog.findViewById(android.R.id.message);
                    TextView title = alertDialog.findViewById(R.id.alertTitle);
                    Button but1 = (Button) alertDialog
                            .findViewById(android.R.id.button1);
                    Button but2 = (Button) alertDialog
                            .findViewById(android.R.id.button2);
                    Button but3 = (Button) alertDialog
                            .findViewById(android.R.id.button3);
                    final Typeface myTypeface = Typeface.createFromAsset(textView.getContext().getAssets(), "Fonts/BHoma.ttf");

                    textView.setTypeface(myTypeface);
                    title.setTypeface(myTypeface);
                    but1.setTypeface(myTypeface);
                    but2.setTypeface(myTypeface);
                    but3.setTypeface(myTypeface);
                    // In night mode the dialog gets a dark background and white message text; the
                    // title and buttons keep their colors.
                    if (Sync.Night == true) {
                        alertDialog.getWindow().
                                setBackgroundDrawableResource(R.color.blackmin);
                        textView.setTextColor(Color.WHITE);
                    }
                    //&&&&&&&&&&End Setting
                }
                return;
            }
        }
    }


    /**
     * Sync.Theme is split on "~": for example "#3F51B5~#303F9F" colors the toolbar with "#3F51B5"
     * and both system bars with "#303F9F". Two separate try blocks mean a failure in the
     * navigation-bar step does not skip the toolbar setup.
     */
    public void setTheme(String title){
        try{
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
            {
                Window window = HelpQR.this.getWindow();
                window.setNavigationBarColor(Color.parseColor(Sync.Theme.split("~")[1]));
            }
        }catch (Exception ignored){}
        try{
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            toolbar.setBackgroundColor(Color.parseColor(Sync.Theme.split("~")[0]));
            // The default title is blanked because the text is shown in the custom toolbarMessage
            // view instead.
            setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            final Typeface myTypeface = Typeface.createFromAsset(getAssets(), "Fonts/BHoma.ttf");
            TextView mytitle = toolbar.findViewById(R.id.toolbarMessage);
            mytitle.setText(title);
            mytitle.setTypeface(myTypeface);
            Window window = getWindow();
            // Clearing translucent status and adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed
            // for setStatusBarColor below to take effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
            {
                // finally change the color
                window.setStatusBarColor(Color.parseColor(Sync.Theme.split("~")[1]));
            }
        }catch (Exception ignored){}
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The toolbar's up arrow behaves exactly like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
