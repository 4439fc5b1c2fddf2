/*
 * Shows a server-hosted map page in a WebView, so the user can view a location or pick one and can
 * optionally center the map on the device's GPS fix. onCreate builds the page URL from the launch
 * extras x, y, z and r, and WebViewStart loads it and installs the WebView clients. The page
 * drives the activity by navigating to URLs that contain an EMT= command, which
 * shouldOverrideUrlLoading splits on '~' and dispatches; a picked location is saved to settings,
 * the static Result flag is set and the activity finishes. GPS lookup runs through CheckLoc, which
 * needs a location permission and an enabled GPS provider; enableLoc, onRequestPermissionsResult
 * (code 99) and onActivityResult (code 20) lead back into it. Fields such as URL, URLMESSAGE,
 * SHOWLOAD, Barcode and the two file-chooser callbacks carry state between these asynchronous
 * callbacks.
 */
package in.prirero.messenger.ui.story;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import in.prirero.messenger.Data;
import in.prirero.messenger.DataBase;
import in.prirero.messenger.INFOAPP;
import in.prirero.messenger.MainFirst;
import in.prirero.messenger.PlayerCheck;
import in.prirero.messenger.R;
import in.prirero.messenger.REQPermtion;
import in.prirero.messenger.Sync;
import in.prirero.messenger.ToastC;
import in.prirero.messenger.TaggedExceptionHandler;
import in.prirero.messenger.ui.download.Downloader;
import in.prirero.messenger.ui.download.FRAGShowDownload;
import in.prirero.messenger.ui.main.HomeList;
import in.prirero.messenger.ui.result.AdapterALL;
import in.prirero.messenger.ui.social.Report;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Activity built around one WebView field, VL, and one ProgressBar field, PS. Both are looked up
 * again on each WebViewStart call. All callbacks run on the main thread, so the plain non-volatile
 * fields below are read and written without locking.
 */
public class RLocation extends AppCompatActivity {


    /**
     * Progress bar over the page. onPageStarted shows it and onPageFinished hides it, except when
     * SHOWLOAD suppresses it for a single load.
     */
    ProgressBar PS;
    /**
     * Becomes true once a load error has swapped in the bundled help page. After that, onKeyDown
     * finishes the activity on any key instead of navigating.
     */
    Boolean ErrorPage = false;
    /**
     * URL stays empty until onCreate fills it from the extras, and each GPS fix replaces it.
     * onCreate only builds a URL while this field is still empty.
     */
    String URL = "", Title = "";
    WebView VL;
    Android ac;
    /**
     * When true, WebViewStart keeps the default background unless the URL contains "Sharj". It
     * also makes the back key ask for confirmation, as it does on pages whose URL contains
     * "shaparak".
     */
    Boolean Bank = false;
    String Back = "0";
    double zoom = 6;
    /**
     * Both are kept as fields so CheckLoc can unregister the previous listener before registering
     * a new one, and so onDestroy can stop updates.
     */
    LocationManager mLocationManager;
    LocationListener mLocationListener;
    /**
     * Passes a URL from an EMT command to its follow-up step. For Learn, Message() loads it into a
     * dialog WebView. For BARCODE, onActivityResult uses it as the prefix for the scan result.
     * Both paths reset it to empty after use.
     */
    String URLMESSAGE = "";
    /**
     * Setting it false hides the progress bar for exactly one page load. onPageStarted then leaves
     * PS hidden, and onPageFinished sets the flag back to true without touching PS. onKeyDown
     * clears it before back navigation or finishing.
     */
    boolean SHOWLOAD = true;
    /**
     * Marks that a BARCODE command started the scanner, so onActivityResult treats request code 0
     * as a scan result. It is cleared on the first result of any request code that reaches that
     * check.
     */
    Boolean Barcode = false;

    /**
     * Static, so it outlives this instance. It is set true only by the Location command, just
     * before finish(), after the chosen point and zoom have been stored.
     */
    static boolean Result;
    public static String Location = "";

    /**
     * Tears the WebView down in steps. It removes children, clears history and cache, and loads
     * about:blank so the page stops running. Then it pauses the view, destroys it and drops the
     * reference. Any exception is swallowed, which includes a null VL, so onDestroy always
     * continues. resumeTimers is process-wide: it affects every WebView in the app, not only this
     * one.
     */
    public void destroyWebView() {
        try {

            VL.removeAllViews();
            VL.clearHistory();
            VL.clearCache(true);
            VL.loadUrl("about:blank");
            VL.onPause();
            VL.removeAllViews();
            VL.destroyDrawingCache();
            VL.resumeTimers();
            VL.destroy();
            VL = null;

        } catch (Exception ex) {

        }
    }

    /**
     * GPS updates are removed first because the listener calls WebViewStart and findViewById on
     * this activity; a late fix after teardown would reach a destroyed view. The WebView is
     * destroyed before super.onDestroy, and MainFirst.RemRam(this) runs last.
     */
    @Override
    protected void onDestroy() {
        if (mLocationManager != null && mLocationListener != null) {
            mLocationManager.removeUpdates(mLocationListener);
        }

        destroyWebView();
        super.onDestroy();
        MainFirst.RemRam(this);


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Replaces the process-wide default uncaught-exception handler for every thread, tagged
        // with this screen's name, before any other setup can throw.
        Thread.setDefaultUncaughtExceptionHandler(new TaggedExceptionHandler("Rlocation2"));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.b_locationstory);

        PS = findViewById(R.id.progressMain);
        ImageButton imgLoc = findViewById(R.id.findloc);

        // The locate button first requires both location permissions. Without them,
        // REQPermtion.ShowMessage is called with request code 99, which onRequestPermissionsResult
        // matches. With them, CheckLoc(false) may also open the GPS-enable prompt.
        imgLoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkLocation()) {
                    REQPermtion.ShowMessage(RLocation.this, 10, 99);
                    return;
                }
                CheckLoc(false);
            }
        });

        // The extras are read only while URL is still empty. Extras must be present, and "r" must
        // be non-null because equals is called on it directly.
        if (URL.compareTo("") == 0) {
            Bundle extras = getIntent().getExtras();

            String latitude = extras.getString("x");

            String longitude = extras.getString("y");

            String zoom = extras.getString("z");

            String New = extras.getString("r");

            // r = "1" opens the view-only index2.html and hides the progress bar, the location
            // marker icon and the locate button. No GPS lookup is started. Any other value opens
            // index.html and tries a silent GPS start.
            if (New.equals("1")) {
                // Example: x = "35.7", y = "51.4", z = "12" gives Data.URLSERVER +
                // "/Location/index2.html?lat=35.7&lng=51.4&zoom=12". The values are concatenated
                // as given, without URL encoding.
                URL = Data.URLSERVER + "/Location/index2.html?lat=" + latitude + "&lng=" + longitude + "&zoom=" + zoom;
                PS.setVisibility(View.GONE);
                ImageView locationIcon=findViewById(R.id.LocV);
                locationIcon.setVisibility(View.GONE);
                imgLoc.setVisibility(View.GONE);
            } else {
                URL = Data.URLSERVER + "/Location/index.html?lat=" + latitude + "&lng=" + longitude + "&zoom=" + zoom;
                PS.setVisibility(View.VISIBLE);
                ImageView locationIcon=findViewById(R.id.LocV);
                locationIcon.setVisibility(View.VISIBLE);
                // Silent mode: with permission and GPS on, updates start at once. Otherwise
                // CheckLoc returns false without prompting the user. The first fix later reloads
                // the page centered on the device.
                CheckLoc(true);
            }

            Title = "موقعیت مکانی";

        }
        // Sets the toolbar colors and shows a loading title. onPageFinished later replaces the
        // title with the page's own title.
        setTheme("در حال بارگذاری ...");
        WebViewStart(URL);


    }

    public static boolean isOwnPage(String pageUrl) {
        if (pageUrl == null) {
            return false;
        }
        return pageUrl.startsWith(Data.URLSERVER + "/") || pageUrl.startsWith("file:///android_asset/");
    }

    /**
     * checkCallingOrSelfPermission returns 0, which is PackageManager.PERMISSION_GRANTED, when the
     * permission is held. This check needs both fine and coarse location. CheckLoc itself goes
     * ahead when either one is granted.
     */
    private boolean checkLocation() {
        int fine = checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
        int coarse = checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
        return (fine == 0 && coarse == 0);
    }

    /**
     * Returns false when neither location permission is held, or when the GPS provider is off; in
     * the second case, unless silent, it asks the user to enable location through enableLoc.
     * Returns true after registering GPS updates with at least 15000 ms and 500 m between fixes.
     * The listener is registered from the main thread, so fixes arrive on the main Looper, where
     * touching views is allowed.
     */
    boolean CheckLoc(final boolean silent) {

        mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        if (CheckGpsStatus()) {
            // Unregisters the earlier listener first so that repeated taps on the locate button
            // never stack several listeners that would each reload the page.
            if (mLocationListener != null) {
                mLocationManager.removeUpdates(mLocationListener);
            }
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 15000, 500, mLocationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    try {
                        // Each fix reloads the whole map at zoom 14. Example: lat 35.7 and lng
                        // 51.4 give ".../Location/index.html?lat=35.7&lng=51.4&zoom=14". Failures
                        // here are swallowed so that one bad fix does not stop later updates.
                        URL = Data.URLSERVER + "/Location/index.html?lat=" + location.getLatitude() + "&lng=" + location.getLongitude() + "&zoom=14";
                        WebViewStart(URL);
                        // Replaces the loading animation on the locate button with the address
                        // icon once a fix has arrived.
                        ImageButton imgLoc = findViewById(R.id.findloc);
                        Glide
                                .with(RLocation.this)
                                .load(( R.drawable.address))
                                .into(imgLoc);

                    } catch (Exception ex) {
                    }

                }

            });
            // Until the first fix, the locate button shows the loading image from
            // AdapterALL.LoadingLoad, and a toast tells the user that positioning is in progress.
            ImageButton imgLoc = findViewById(R.id.findloc);
            imgLoc.setVisibility(View.VISIBLE);
            Glide
                    .with(this)
                    .load(AdapterALL.LoadingLoad(this))
                    .into(imgLoc);
            ToastC.ToastShow("در حال موقعیت یابی\nلطفا صبر کنید ...");

        } else {
            if (!silent) {
                enableLoc();
            }
            return false;
        }
        return true;
    }

    /**
     * Checks only the GPS provider. A device with network location but GPS off counts as disabled,
     * and CheckLoc then returns false.
     */
    public boolean CheckGpsStatus() {
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        boolean GpsStatus = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        return GpsStatus;
    }

    /**
     * Offers to open the system location-source settings screen. The negative button only cancels
     * the dialog. Nothing here re-checks GPS when the user comes back.
     */
    public void showSettingsAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        alertDialog.setTitle("جی پی اس خاموش است");

        alertDialog.setMessage("آیا میخواهید روشن کنید?");

        alertDialog.setPositiveButton("فعال", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        });

        alertDialog.setNegativeButton("نه", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        alertDialog.show();
    }

    /**
     * Builds a high-accuracy request (30 s interval, 5 s fastest) only to ask Play services
     * whether the device settings can satisfy it. No location updates are requested here.
     * setAlwaysShow(true) asks for the resolution dialog to be shown.
     */
    private void enableLoc() {

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(30 * 1000);
        locationRequest.setFastestInterval(5 * 1000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);

        LocationServices.getSettingsClient(RLocation.this)
                .checkLocationSettings(builder.build())
                .addOnCompleteListener(task -> {
                    // getResult throws ApiException when the settings are not satisfied. Success
                    // does nothing more, and CheckLoc is not called again from here.
                    try {
                        final LocationSettingsResponse response = task
                                .getResult(ApiException.class);
                    } catch (ApiException ex) {
                        switch (ex.getStatusCode()) {
                            // Only RESOLUTION_REQUIRED is handled: the system enable-location
                            // dialog opens with request code 20, and on RESULT_OK onActivityResult
                            // calls CheckLoc(false) again. Other status codes, a failed send and a
                            // failed cast all end silently.
                            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                try {
                                    final ResolvableApiException resolvableApiException =
                                            (ResolvableApiException) ex;
                                    resolvableApiException
                                            .startResolutionForResult(RLocation.this, 20);
                                } catch (IntentSender.SendIntentException e) {
                                } catch (ClassCastException e) {
                                }

                                break;

                        }
                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 99 is the value the locate button passes to REQPermtion.ShowMessage. Only the first
        // entry of grantResults is checked, and an empty array counts as denied.
        if (requestCode == 99) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                CheckLoc(false);
            } else {
                // On denial, a dialog offers to open this app's details screen through
                // INFOAPP.showInstalledAppDetails, where the user can grant location access by
                // hand.
                AlertDialog alert = new AlertDialog.Builder(this)

                        .setTitle("اطلاعات").setCancelable(true)
                        .setMessage("مجوز دسترسی به ذخیره فایل را تایید کنید\n" + "در صورتی که درخواست مجوز برای شما نمایش داده نمیشود با کمک دکمه زیر به بخش دسترسی ها Permission رفته سپس  Permission مجوز دسترسی به موقیت مکانی را فعال نمایید").setPositiveButton("صفحه تنظیمات را باز کن !", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                INFOAPP.showInstalledAppDetails(RLocation.this, "in.prirero.messenger");
                            }
                        })
                        .setIcon(R.drawable.informaion).show();
                // The dialog's views exist only after show(), so they are looked up and given the
                // bundled font afterwards. Night mode also darkens the window and makes the
                // message text white.
                Typeface MyFont1 = Typeface.createFromAsset(getApplicationContext().getAssets(), "Fonts/BHoma.ttf");

                TextView textView = alert.findViewById(android.R.id.message);
                TextView alertTextView = alert.findViewById(R.id.alertTitle);
                Button button1 = alert.findViewById(android.R.id.button1);
                Button button2 = alert.findViewById(android.R.id.button2);
                Button button3 = alert.findViewById(android.R.id.button3);
                textView.setTypeface(MyFont1);
                alertTextView.setTypeface(MyFont1);
                button1.setTypeface(MyFont1);
                button2.setTypeface(MyFont1);
                button3.setTypeface(MyFont1);
                if (Sync.Night) {
                    alert.getWindow().setBackgroundDrawableResource(R.color.blackmin);
                    textView.setTextColor(Color.WHITE);
                }
            }
        }
    }

    /**
     * Shows the page at URLMESSAGE inside a dialog with its own WebView, which has JavaScript and
     * DOM storage enabled. Links stay inside that WebView. After each page finishes loading, the
     * dialog title is set to the page's title.
     */
    void Message() {
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);

        final WebView wv = new WebView(this);
        // One-element array used as a mutable holder, because the anonymous client must capture a
        // final variable while the dialog only exists after show(). If a page finishes before that
        // assignment, the resulting exception is swallowed and the title stays as set on the
        // builder.
        final AlertDialog[] shownDialog = new AlertDialog[1];
        alert.setTitle("در حال بارگذاری ...");
        wv.getSettings().setSaveFormData(true);
        wv.getSettings().setDomStorageEnabled(true);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.loadUrl(URLMESSAGE);
        wv.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                try {
                    shownDialog[0].setTitle(wv.getTitle());

                } catch (Exception ex) {

                }
            }

        });


        alert.setView(wv);
        alert.setNegativeButton("بسته", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = alert.show();
        shownDialog[0] = alertDialog;
        TextView textView = alertDialog.findViewById(android.R.id.message);
        TextView alertTextView = alertDialog.findViewById(R.id.alertTitle);
        Button button1 = alertDialog.findViewById(android.R.id.button1);
        Button button2 = alertDialog.findViewById(android.R.id.button2);
        Button button3 = alertDialog.findViewById(android.R.id.button3);
        Typeface MyFont1 = Typeface.createFromAsset(textView.getContext().getAssets(), "Fonts/BHoma.ttf");
        textView.setTypeface(MyFont1);
        alertTextView.setTypeface(MyFont1);
        button1.setTypeface(MyFont1);
        button2.setTypeface(MyFont1);
        button3.setTypeface(MyFont1);

        if (Sync.Night) {
            alertDialog.getWindow().setBackgroundDrawableResource(R.color.blackmin);
            textView.setTextColor(Color.WHITE);
        }
        // Cleared only after loadUrl has already used it, so the next Learn command must supply
        // its own URL.
        URLMESSAGE = "";
    }

    /**
     * Each call looks up the WebView again, reapplies its settings and installs fresh chrome and
     * view clients; the GPS listener relies on this on every fix. Before loading, the placeholders
     * are filled in: %KEY with Process.KEY(), and %NIGHT and %LIM with "1" or "0" from Sync.Night
     * and Sync.limit. Example: in night mode, "...&n=%NIGHT" becomes "...&n=1".
     */
    void WebViewStart(String uRL) {
        VL = findViewById(R.id.webView1);

        PS.setVisibility(View.VISIBLE);

        VL.getSettings().setJavaScriptEnabled(true);
        VL.getSettings().setSaveFormData(true);
        // The background is transparent unless Bank is set and the URL lacks "Sharj". Night mode
        // then overrides it with black. onPageFinished later turns it white on URLs containing
        // "shaparak".
        if (!Bank || uRL.indexOf("Sharj", 0) >= 0) {
            VL.setBackgroundColor(Color.TRANSPARENT);
        }
        uRL = uRL.replace("%KEY", in.prirero.messenger.Process.KEY());
        uRL = uRL.replace("%NIGHT", Sync.Night ? "1" : "0");
        uRL = uRL.replace("%LIM", !Sync.limit ? "0" : "1");
        VL.loadUrl(uRL);
        VL.getSettings().setDomStorageEnabled(true);
        VL.setClickable(true);
        if (Sync.Night) {
            VL.setBackgroundColor(Color.BLACK);

        }
        VL.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // The callback is stored until onActivityResult answers it. The WebView waits for
                // exactly one onReceiveValue call, null included, before it offers another
                // chooser.
                mFilePathCallback = filePathCallback;
                Intent i = fileChooserParams.createIntent();
                startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
                return true;
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
            }

            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                startActivityForResult(
                        Intent.createChooser(i, "File Browser"),
                        FILECHOOSER_RESULTCODE);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
            }
        });
        VL.setWebViewClient(new WebViewClient() {
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                ToastC.ToastShow(getApplicationContext(), "خطا در بارگذاری");
                ErrorPage =true;
                VL.loadUrl("file:///android_asset/helpapn.html");
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });

        // Page-event handler for the main WebView: it handles errors, routes navigations and EMT
        // commands, and drives the progress bar and toolbar title.
        VL.setWebViewClient(new WebViewClient() {


            // The int-code form of onReceivedError reports errors on the main page load. It shows
            // a toast, sets ErrorPage and loads the bundled help page, so from then on onKeyDown
            // finishes the activity on any key.
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                ToastC.ToastShow(getApplicationContext(), "اینترنت نداری ....");
                ErrorPage =true;
                VL.loadUrl("file:///android_asset/helpapn.html");
                super.onReceivedError(view, errorCode, description, failingUrl);
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Payment links are matched case-insensitively. The text after the first "x=" is
                // passed to HomeList through MainFirst.AC, with a different Fun value depending on
                // Sync.limit. Example: ".../web/payment?x=abc" passes Data "abc"; a later "x="
                // would cut the value short at that point.
                if (url.toLowerCase().indexOf("web/payment?x=", 0) >= 0) {

                    if (!Sync.limit) {
                        Intent ac = new Intent(MainFirst.AC, HomeList.class);
                        ac.putExtra("Fun", "TamdidMainNoSearchUpdate");
                        ac.putExtra("Data", url.split("x=")[1]);
                        ac.putExtra("Title", "اشتراک هدیه");
                        MainFirst.AC.startActivity(ac);
                    } else {
                        Intent ac = new Intent(MainFirst.AC, HomeList.class);
                        ac.putExtra("Fun", "TamdidMainBazaarNoSearch");
                        ac.putExtra("Data", url.split("x=")[1]);
                        ac.putExtra("Title", "اشتراک هدیه");
                        MainFirst.AC.startActivity(ac);
                    }
                    return true;
                }
                // Profile pages show the report button. The user id is the text between the first
                // "=" and the next "&". Example: ".../profile?id=42&t=1" gives "42". A URL with no
                // "=" throws only when the button is tapped.
                if (url.toLowerCase().indexOf("profile", 0) >= 0) {
                    final Button Report = findViewById(R.id.reporterr);
                    Report.setVisibility(View.VISIBLE);
                    Typeface MyFont = Typeface.createFromAsset(Report.getContext().getAssets(), "Fonts/BHoma.ttf");
                    Report.setTypeface(MyFont);
                    final String finalUrl = url;
                    Report.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent reportIntent = new Intent(MainFirst.AC, Report.class);
                            String userId = finalUrl.split("=")[1].split("&")[0];
                            reportIntent.putExtra("data", "گزارش تخلف کاربر با کد کاربری :" + userId);
                            reportIntent.putExtra("Type", "reportProfile");
                            reportIntent.putExtra("ID", userId);
                            MainFirst.AC.startActivity(reportIntent);
                        }
                    });


                }
                // A "#" is appended when missing, e.g. "tel:123" becomes "tel:123#". Only URLs
                // that start with "tel:" open the dialer; ACTION_DIAL fills in the number without
                // calling it. Other URLs that merely contain "tel:" fall through to the later
                // checks.
                if (url.indexOf("tel:") >= 0) {
                    if (url.indexOf("#", 0) == -1) {
                        url = url + "#";
                    }
                    if (url.startsWith("tel:")) {
                        Uri number = Uri.parse(url);
                        Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                        startActivity(callIntent);
                        return true;
                    }
                }
                // Commands run only when the page currently loaded, not the target URL, is an own
                // page. The URL is percent-decoded and its placeholders filled in, then the text
                // after the first "EMT=" is split on "~". Example: "...?EMT=Location~35.7,51.4~14"
                // gives ["Location", "35.7,51.4", "14"]. A name with too few parts throws
                // ArrayIndexOutOfBoundsException.
                if (url.indexOf("EMT") >= 0 && isOwnPage(view.getUrl())) {
                    try {
                        url = URLDecoder.decode(url, "utf-8");
                        url = url.replace("%KEY", in.prirero.messenger.Process.KEY());
                        url = url.replace("%NIGHT", Sync.Night ? "1" : "0");
                        url = url.replace("%LIM", Sync.limit ? "1" : "0");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    String[] commandParts = url.split("EMT=")[1].split("~");

                    // Branches test with indexOf, so the first name contained in part 0 wins. That
                    // is why MessageOUT and MessageURL are checked before Message, which both of
                    // them contain. Location deletes the NCO setting and stores "lat~lng" plus the
                    // zoom as a double string: "35.7,51.4" and "14" give LocStory "35.7~51.4" and
                    // ZoomMapStory "14.0". A non-numeric zoom throws before Result is set.
                    if (commandParts[0].indexOf("Location") >= 0) {
                        DataBase.DeleteTSetting("NCO");
                        DataBase.UpdateTSetting("LocStory", commandParts[1].split(",")[0] + "~" + commandParts[1].split(",")[1]);
                        DataBase.UpdateTSetting("ZoomMapStory", "" + (Double.parseDouble(commandParts[2])));
                        Result = true;
                        finish();
                    } else if (commandParts[0].indexOf("MessageOUT") >= 0) {
                        Context ctx = getApplicationContext();
                        Android Ca = new Android(ctx);
                        Ca.MessageOut(commandParts[1], commandParts[2]);
                    } else if (commandParts[0].indexOf("Toast") >= 0) {
                        Context ctx = getApplicationContext();
                        Android Ca = new Android(ctx);
                        Ca.Toast(commandParts[1]);
                    } else if (commandParts[0].indexOf("MessageURL") >= 0) {
                        Context ctx = getApplicationContext();
                        Android Ca = new Android(ctx);
                        Ca.MessageURL(commandParts[1], commandParts[2], commandParts[3]);
                    } else if (commandParts[0].indexOf("Message") >= 0) {
                        Context ctx = getApplicationContext();
                        Android Ca = new Android(ctx);
                        Ca.Message(commandParts[1], commandParts[2]);
                    } else if (commandParts[0].indexOf("dlnew") >= 0) {
                        String[] pathParts = commandParts[2].split("/");


                        Intent downloaderIntent = new Intent(RLocation.this, Downloader.class);

                        startActivity(downloaderIntent);
                        FRAGShowDownload.RequestDownload(commandParts[1], commandParts[1], pathParts[pathParts.length - 1]);
                    } else if (commandParts[0].indexOf("Download") >= 0) {
                        String[] pathParts = commandParts[1].split("/");


                        Intent downloaderIntent = new Intent(RLocation.this, Downloader.class);

                        startActivity(downloaderIntent);
                        FRAGShowDownload.RequestDownload("دانلود مدیا از بخش اخبار", commandParts[1], pathParts[pathParts.length - 1]);
                    } else if (commandParts[0].indexOf("Open") >= 0) {
                        Context ctx = getApplicationContext();
                        Android Ca = new Android(ctx);
                        Ca.Open(commandParts[1], commandParts[2]);
                    } else if (commandParts[0].indexOf("Learn") >= 0) {
                        URLMESSAGE = commandParts[1];
                        Message();
                    } else if (commandParts[0].indexOf("Instagram") >= 0) {


                        // Tries to open the URL in one specific app package first. If that app is
                        // missing, it falls back to any app that can view the URL.
                        Uri uri = Uri.parse(commandParts[1]);

                        Intent instagramIntent = new Intent(Intent.ACTION_VIEW, uri);

                        instagramIntent.setPackage("com.instagram.android");

                        try {
                            startActivity(instagramIntent);
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(commandParts[1])));
                        }
                    } else if (commandParts[0].indexOf("USSD") >= 0) {
                        {
                            // "%23" is the percent-encoded '#' that ends the code. ACTION_CALL
                            // dials at once and needs the CALL_PHONE permission; without it,
                            // startActivity throws SecurityException.
                            Uri number = Uri.parse(commandParts[1] + "%23");
                            Intent callIntent = new Intent(Intent.ACTION_CALL, number);
                            startActivity(callIntent);
                        }


                    } else if (commandParts[0].indexOf("Share") >= 0) {
                        // Shares part 1 as plain text through the system chooser.
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/*");


                        shareIntent.putExtra(Intent.EXTRA_TEXT, commandParts[1]);

                        startActivity(Intent.createChooser(shareIntent, "اشتراک گذاری"));
                    } else if (commandParts[0].indexOf("Restart") >= 0) {
                        finish();
                    } else if (commandParts[0].indexOf("CALL") >= 0) {


                        // Part 1 must already be a full URI such as "tel:123", because it is
                        // parsed as given and called with ACTION_CALL.
                        Uri number = Uri.parse(commandParts[1]);
                        Intent callIntent = new Intent(Intent.ACTION_CALL, number);
                        startActivity(callIntent);
                    } else if (commandParts[0].indexOf("Share") >= 0) {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("application/*");
                        shareIntent.setType("text/*");
                        String Url = getPackageCodePath();


                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(Url)));

                        shareIntent.putExtra(Intent.EXTRA_TEXT, commandParts[1]);

                        startActivity(Intent.createChooser(shareIntent, "اشتراک گذاری"));
                    } else if (commandParts[0].indexOf("PRO") >= 0) {
                        // Starts the class "in.prirero.messenger." + part 1. Name/value pairs from
                        // parts 2 through 9 become extras, up to four of them, and their values
                        // get placeholder substitution; the fourth pair skips %LIM. Example: in
                        // night mode, "PRO~Foo~mode~%NIGHT" starts in.prirero.messenger.Foo with
                        // the extra mode = "1".
                        Intent intent = new Intent();
                        intent.setClassName(RLocation.this, "in.prirero.messenger." + commandParts[1]);
                        if (commandParts.length >= 4) {
                            intent.putExtra(commandParts[2], commandParts[3].replace(
                                    "%KEY", in.prirero.messenger.Process.KEY()).replace("%NIGHT", Sync.Night ? "1" : "0").replace("%LIM", Sync.limit ? "1" : "0"));
                        }
                        if (commandParts.length >= 6) {
                            intent.putExtra(commandParts[4], commandParts[5].replace(
                                    "%KEY", in.prirero.messenger.Process.KEY()).replace("%NIGHT", Sync.Night ? "1" : "0").replace("%LIM", Sync.limit ? "1" : "0"));
                        }
                        if (commandParts.length >= 8) {
                            intent.putExtra(commandParts[6], commandParts[7].replace(
                                    "%KEY", in.prirero.messenger.Process.KEY()).replace("%NIGHT", Sync.Night ? "1" : "0").replace("%LIM", Sync.limit ? "1" : "0"));
                        }
                        if (commandParts.length >= 10) {
                            intent.putExtra(commandParts[8], commandParts[9].replace(
                                    "%KEY", in.prirero.messenger.Process.KEY()).replace("%NIGHT", Sync.Night ? "1" : "0"));
                        }

                        startActivity(intent);

                    } else if (commandParts[0].indexOf("BARCODE") >= 0) {
                        // The flag and the URL prefix are set before launching the external
                        // scanner's SCAN action with request code 0, so onActivityResult can
                        // append the scanned text. If no scanner app is installed, the launch
                        // throws and the user sees a toast.
                        Barcode = true;
                        URLMESSAGE = commandParts[1];
                        try {
                            Intent intent = new Intent("com.google.zxing.client.android.SCAN");

                            intent.setPackage("com.google.zxing.client.android");
                            startActivityForResult(intent, 0);
                        } catch (Exception e) {

                            ToastC.ToastShow(getApplicationContext(), "برنامه بارکد اسکنر رو ندارید\nگزینه سوم دانلود را انتخاب نمایید");
                        }
                    } else if (commandParts[0].indexOf("COPY") >= 0) {
                        // Puts part 1 on the clipboard as plain text and confirms with a toast.
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("label", commandParts[1]);
                        clipboard.setPrimaryClip(clip);
                        ToastC.ToastShow(getApplicationContext(), "کپی شد !");
                    } else if (commandParts[0].indexOf("CLOSE") >= 0) {
                        finish();
                    }
                    // Every EMT URL ends here, whether or not a name matched. The current load is
                    // stopped, and onPageStarted leaves the progress bar alone for URLs that
                    // contain "EMT".
                    VL.stopLoading();
                    return false;
                }
                // A case-insensitive "restartapp" anywhere in the URL relaunches MainFirst and
                // closes this screen.
                if (url.toLowerCase().indexOf("restartapp") >= 0) {
                    Intent restartIntent = new Intent(RLocation.this, MainFirst.class);
                    startActivity(restartIntent);
                    finish();


                    return true;
                } else {
                    // Every other URL, including profile pages and URLs that merely contain
                    // "tel:", stays inside VL instead of opening in an external browser.
                    VL.loadUrl(url);

                    return false;
                }

            }

            @Override
            public void onPageStarted(WebView view, final String url, Bitmap favicon) {
                try {
                    // Same report-button setup as in shouldOverrideUrlLoading, but the user id
                    // comes from the started URL. The intent is built from Sync.C with
                    // FLAG_ACTIVITY_NEW_TASK and then launched through MainFirst.AC.
                    if (url.toLowerCase().indexOf("profile", 0) >= 0) {
                        final Button Report = findViewById(R.id.reporterr);
                        Report.setVisibility(View.VISIBLE);
                        Typeface MyFont = Typeface.createFromAsset(Report.getContext().getAssets(), "Fonts/BHoma.ttf");
                        Report.setTypeface(MyFont);
                        Report.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent reportIntent = new Intent(Sync.C, Report.class);
                                reportIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                String userId = url.split("=")[1].split("&")[0];
                                reportIntent.putExtra("data", "گزارش تخلف کاربر با کد کاربری :" + userId);
                                reportIntent.putExtra("Type", "reportProfile");
                                reportIntent.putExtra("ID", userId);
                                MainFirst.AC.startActivity(reportIntent);
                            }
                        });
                    } else if (url.indexOf("EMT") == -1) {
                        PS.setVisibility(View.GONE);
                        if (SHOWLOAD){
                            PS.setVisibility(View.VISIBLE);}
                    }
                } catch (Exception ex) {
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Pages whose URL contains "shaparak" get a white background, replacing the
                // transparent or black one set in WebViewStart.
                if (url.indexOf("shaparak", 0) >= 0) {
                    VL.setBackgroundColor(Color.WHITE);
                }
                try {

                    // Each finished page puts its own title into the toolbar.
                    setTheme(VL.getTitle());
                } catch (Exception ex) {
                }

                try {
                    // A suppressed load leaves PS hidden, as onPageStarted left it, and re-arms
                    // SHOWLOAD for the next page.
                    if (!SHOWLOAD){SHOWLOAD=true;return;}
                    PS.setVisibility(View.GONE);
                } catch (Exception ex) {
                }

            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (ErrorPage) {
                finish();
                return true;
            }
            // getUrl() can be null before the first page commits. It is treated as an empty
            // string, and the check is case-insensitive.
            String currentUrl = VL.getUrl() == null ? "" : VL.getUrl().toLowerCase();
            if (Bank || currentUrl.indexOf("shaparak") >= 0) {


                if (currentUrl.indexOf("zeebinfo") < 0 && currentUrl.indexOf("zibinfo") < 0) {


                    // The confirmation cannot be cancelled with back or an outside tap. Yes
                    // suppresses the progress bar and finishes; No just closes the dialog.
                    AlertDialog.Builder alert = new AlertDialog.Builder(this);
                    alert.setTitle("اخطار");
                    alert.setMessage("پرداخت تکمیل نشده است آیا شما قصد خروج دارید ؟");
                    alert.setCancelable(false);
                    alert.setPositiveButton("بله", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            SHOWLOAD = false;
                            finish();
                        }
                    }).setNegativeButton("خیر", null);


                    AlertDialog alertDialog0 = alert.show();

                    TextView textView0 = alertDialog0.findViewById(android.R.id.message);
                    Button buttonbar1 = alertDialog0.findViewById(android.R.id.button1);
                    Button buttonbar2 = alertDialog0.findViewById(android.R.id.button2);
                    Button buttonbar3 = alertDialog0.findViewById(android.R.id.button3);
                    Typeface myFont = Typeface.createFromAsset(textView0.getContext().getAssets(), "Fonts/BHoma.ttf");
                    textView0.setTypeface(myFont);
                    buttonbar1.setTypeface(myFont);
                    buttonbar2.setTypeface(myFont);
                    buttonbar3.setTypeface(myFont);

                    if (Sync.Night) {
                        alertDialog0.getWindow().setBackgroundDrawableResource(R.color.blackmin);

                        textView0.setTextColor(Color.WHITE);
                    }
                    // Centers the message text in the confirmation dialog.
                    TextView textView = alertDialog0.findViewById(android.R.id.message);
                    textView.setGravity(Gravity.CENTER);

                } else {
                    return super.onKeyDown(keyCode, event);
                }
                return true;
            } else {
                // History navigation runs without the progress bar for one load, because SHOWLOAD
                // is cleared before goBack.
                if (currentUrl.indexOf("result.aspx", 0) < 0 && currentUrl.indexOf("roman", 0) < 0 && VL.canGoBack()) {
                    SHOWLOAD = false;
                    VL.goBack();
                } else if (!VL.canGoBack()) {
                    SHOWLOAD = false;
                    return super.onKeyDown(keyCode, event);
                } else {
                    SHOWLOAD = false;
                    finish();
                }

                return true;

            }
        }

        // Non-back keys are handled only after a load error, when any key finishes the screen;
        // otherwise returning false passes them on.
        if (ErrorPage) {
            finish();
            return true;
        }
        return false;
    }

    @Override
    protected void onResume() {
        // PlayerCheck.Checkplayer runs before super.onResume on every resume.
        PlayerCheck.Checkplayer(this);
        super.onResume();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Request codes: 20 for the location-settings dialog, 0 for the barcode scanner, 1 for the
        // file chooser, and 99 for the separate permission flow. Code 20 returns early and retries
        // CheckLoc only on RESULT_OK, so a declined prompt leaves the map as it is.
        if (requestCode == 20) {
            if (resultCode == RESULT_OK) {
                CheckLoc(false);
            }
            return;
        }
        if (Barcode) {
            Barcode = false;
            if (requestCode == 0) {
                if (resultCode == RESULT_OK) {
                    String contents = data.getStringExtra("SCAN_RESULT");
                    VL.loadUrl(URLMESSAGE + contents);
                    String format = data.getStringExtra("SCAN_RESULT_FORMAT");
                }
            }
            URLMESSAGE = "";
        }
        // The newer array callback takes priority and receives parseResult's array, or null on
        // cancel. Otherwise the legacy single-Uri callback receives the picked Uri, or null. Each
        // callback is nulled after use so the next chooser can store its own.
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
                mFilePathCallback = null;
                return;
            }
            if (null == mUploadMessage)
                return;
            Uri result = null;
            if (data != null && resultCode == RESULT_OK) {
                result = data.getData();
            }
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mFilePathCallback;
    /**
     * Must stay different from the scanner's request code 0 and the settings request code 20 so
     * onActivityResult can route results correctly.
     */
    private final static int FILECHOOSER_RESULTCODE = 1;

    /**
     * Takes a String, so it is a separate method from Activity.setTheme(int). Sync.Theme must look
     * like "toolbarColor~barColor". Example: "#112233~#000000" gives a #112233 toolbar and black
     * status and navigation bars. The two try blocks are separate, so a bad navigation color does
     * not stop the toolbar from being styled. Any parse error leaves the current colors in place.
     */
    public void setTheme(String Title) {

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setNavigationBarColor(Color.parseColor(Sync.Theme.split("~")[1]));
            }
        } catch (Exception ex) {
        }
        try {
            Toolbar mToolbar = findViewById(R.id.toolbar);
            // Runs after every page load and installs the toolbar as the action bar again each
            // time. setTitle("") clears the default title so only the custom TextView shows the
            // text.
            setSupportActionBar(mToolbar);
            mToolbar.setBackgroundColor(Color.parseColor(Sync.Theme.split("~")[0]));
            setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            Typeface MyFont = Typeface.createFromAsset(getAssets(), "Fonts/BHoma.ttf");
            TextView titleView = mToolbar.findViewById(R.id.toolbarMessage);
            titleView.setText( Title );
            titleView.setTypeface(MyFont);

            Window window = RLocation.this.getWindow();
            // The status bar color set below takes effect only when translucent status is off and
            // the window draws the system-bar backgrounds.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(Color.parseColor(Sync.Theme.split("~")[1]));
            }
        } catch (Exception ex) {
        }
    }

    /**
     * The toolbar's up arrow is routed to onBackPressed; other menu items go to the default
     * handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Non-static inner class, so its methods act directly on the enclosing activity (VL, finish,
     * dialogs). The EMT dispatch creates a new instance for each command. The stored context is
     * kept, but every method uses the activity or its application context instead.
     */
    public class Android {

        Context mContext;

        Android(Context c) {
            this.mContext = c;
        }

        /**
         * Uses the application context of the outer activity, not mContext.
         */
        public void Toast(String text) {
            ToastC.ToastShow(getApplicationContext(), text);
        }


        /**
         * Stores url in this instance's URL field, then starts a new RLocation with a plain intent
         * that carries no extras.
         */
        public void NewAc(String url) {
            URL = url;
            Intent ac = new Intent(RLocation.this, RLocation.class);
            startActivity(ac);
        }

        /**
         * Steps back through VL's history, one entry per goBack, for as long as canGoBack reports
         * history.
         */
        public void Reset() {
            while (VL.canGoBack()) {
                VL.goBack();
            }
        }

        /**
         * "http" is matched case-insensitively anywhere in the URL, so https also opens
         * externally, in a new task through MainFirst.AC. On ActivityNotFoundException the launch
         * is retried with the package cleared. The "close" test runs independently.
         */
        public void Open(String Title, String URL) {
            if (URL.toLowerCase().indexOf("http") >= 0) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    MainFirst.AC.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    intent.setPackage(null);
                    MainFirst.AC.startActivity(intent);
                }

            }
            if (URL.toLowerCase().indexOf("close") >= 0) {
                finish();
            }

        }

        /**
         * Plain cancelable dialog with a single OK button that only closes it. The title and
         * message get the bundled font, the message is centered, and night mode applies dark
         * colors.
         */
        public void Message(String Title, String Message) {
            AlertDialog.Builder alert = new AlertDialog.Builder(
                    RLocation.this);

            alert.setTitle(Title);
            alert.setMessage(Message);

            alert.setPositiveButton("باشه", null);

            AlertDialog alertDialog = alert.show();
            TextView textView = alertDialog.findViewById(android.R.id.message);
            TextView alertTextView = alertDialog.findViewById(R.id.alertTitle);
            Button button1 = alertDialog.findViewById(android.R.id.button1);
            Button button2 = alertDialog.findViewById(android.R.id.button2);
            Button button3 = alertDialog.findViewById(android.R.id.button3);
            Typeface MyFont1 = Typeface.createFromAsset(textView.getContext().getAssets(), "Fonts/BHoma.ttf");
            textView.setTypeface(MyFont1);
            alertTextView.setTypeface(MyFont1);
            button1.setTypeface(MyFont1);
            button2.setTypeface(MyFont1);
            button3.setTypeface(MyFont1);

            if (Sync.Night) {
                alertDialog.getWindow().setBackgroundDrawableResource(R.color.blackmin);
                textView.setTextColor(Color.WHITE);
            }
            TextView textView2 = alertDialog.findViewById(android.R.id.message);
            textView2.setGravity(Gravity.CENTER);

        }

        /**
         * Cannot be cancelled with back or an outside tap, so the user must press OK, which
         * finishes this screen.
         */
        public void MessageOut(String Title, String Message) {
            AlertDialog.Builder alert = new AlertDialog.Builder(
                    RLocation.this);

            alert.setTitle(Title);
            alert.setMessage(Message);

            alert.setCancelable(false);

            alert.setPositiveButton("باشه", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {

                    finish();


                }
            });

            AlertDialog alertDialog = alert.show();
            TextView textView = alertDialog.findViewById(android.R.id.message);
            TextView alertTextView = alertDialog.findViewById(R.id.alertTitle);
            Button button1 = alertDialog.findViewById(android.R.id.button1);
            Button button2 = alertDialog.findViewById(android.R.id.button2);
            Button button3 = alertDialog.findViewById(android.R.id.button3);
            Typeface MyFont1 = Typeface.createFromAsset(textView.getContext().getAssets(), "Fonts/BHoma.ttf");
            textView.setTypeface(MyFont1);
            alertTextView.setTypeface(MyFont1);
            button1.setTypeface(MyFont1);
            button2.setTypeface(MyFont1);
            button3.setTypeface(MyFont1);

            if (Sync.Night) {
                alertDialog.getWindow().setBackgroundDrawableResource(R.color.blackmin);
                textView.setTextColor(Color.WHITE);
            }
            TextView textView2 = alertDialog.findViewById(android.R.id.message);
            textView2.setGravity(Gravity.CENTER);

        }

        /**
         * Same as MessageOut except cancelable: closing it with back or an outside tap keeps the
         * screen open, and only OK finishes it.
         */
        public void Message2(String Title, String Message) {
            AlertDialog.Builder alert = new AlertDialog.Builder(
                    RLocation.this);

            alert.setTitle(Title);
            alert.setMessage(Message);

            alert.setPositiveButton("باشه", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    finish();


                }
            });

            AlertDialog alertDialog = alert.show();
            TextView textView = alertDialog.findViewById(android.R.id.message);
            TextView alertTextView = alertDialog.findViewById(R.id.alertTitle);
            Button button1 = alertDialog.findViewById(android.R.id.button1);
            Button button2 = alertDialog.findViewById(android.R.id.button2);
            Button button3 = alertDialog.findViewById(android.R.id.button3);
            Typeface MyFont1 = Typeface.createFromAsset(textView.getContext().getAssets(), "Fonts/BHoma.ttf");
            textView.setTypeface(MyFont1);
            alertTextView.setTypeface(MyFont1);
            button1.setTypeface(MyFont1);
            button2.setTypeface(MyFont1);
            button3.setTypeface(MyFont1);

            if (Sync.Night) {
                alertDialog.getWindow().setBackgroundDrawableResource(R.color.blackmin);
                textView.setTextColor(Color.WHITE);
            }
            TextView textView2 = alertDialog.findViewById(android.R.id.message);
            textView2.setGravity(Gravity.CENTER);

        }

        /**
         * The URL parameter hides the outer URL field. Confirming loads it into VL; No only closes
         * the dialog.
         */
        public void MessageURL(String Title, String Message, final String URL) {
            AlertDialog.Builder alert = new AlertDialog.Builder(
                    RLocation.this);

            alert.setTitle(Title);
            alert.setMessage(Message);

            alert.setPositiveButton("تایید", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                    VL.loadUrl(URL);

                }
            }).setNegativeButton("خیر", null);

            AlertDialog alertDialog = alert.show();
            TextView textView = alertDialog.findViewById(android.R.id.message);
            TextView alertTextView = alertDialog.findViewById(R.id.alertTitle);
            Button button1 = alertDialog.findViewById(android.R.id.button1);
            Button button2 = alertDialog.findViewById(android.R.id.button2);
            Button button3 = alertDialog.findViewById(android.R.id.button3);
            Typeface MyFont1 = Typeface.createFromAsset(textView.getContext().getAssets(), "Fonts/BHoma.ttf");
            textView.setTypeface(MyFont1);
            alertTextView.setTypeface(MyFont1);
            button1.setTypeface(MyFont1);
            button2.setTypeface(MyFont1);
            button3.setTypeface(MyFont1);

            if (Sync.Night) {
                alertDialog.getWindow().setBackgroundDrawableResource(R.color.blackmin);
                textView.setTextColor(Color.WHITE);
            }
            TextView textView2 = alertDialog.findViewById(android.R.id.message);
            textView2.setGravity(Gravity.CENTER);

        }


        /**
         * Reloads whatever page VL currently shows by loading its own URL again.
         */
        public void MessageWEB(final String Data) {
            VL.loadUrl(VL.getUrl());

        }

    }
}
