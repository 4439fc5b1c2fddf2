/*
 * Shows a web page in a WebView and turns page navigation into native actions. When the URL field
 * is empty, onCreate builds a location map URL from the server address, the coordinates on
 * Calender.AC and a stored zoom, then calls setTheme and WebViewStart. WebViewStart installs a
 * client whose shouldOverrideUrlLoading parses "EMT=" commands, split by "~", from pages that the
 * story RLocation's isOwnPage accepts. Commands store a chosen location, show dialogs through the
 * inner Android helper, start downloads or launch other activities. Scanner and file-picker
 * results come back through onActivityResult using the shared URLMESSAGE, Barcode and
 * upload-callback fields.
 */
package in.prirero.messenger.ui.CAL;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import in.prirero.messenger.Data;
import in.prirero.messenger.DataBase;
import in.prirero.messenger.MainFirst;
import in.prirero.messenger.PlayerCheck;
import in.prirero.messenger.R;
import in.prirero.messenger.Sync;
import in.prirero.messenger.ToastC;
import in.prirero.messenger.TaggedExceptionHandler;
import in.prirero.messenger.ui.download.Downloader;
import in.prirero.messenger.ui.download.FRAGShowDownload;
import in.prirero.messenger.ui.main.HomeList;
import in.prirero.messenger.ui.social.Report;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Single-WebView activity; the key handling, the progress bar and the command parser all share the
 * fields below across callbacks.
 */
public class RLocation extends AppCompatActivity {
    /**
     * An empty URL makes onCreate build the location map URL; the Restart command copies URL and
     * Title into the new intent's extras.
     */
    String URL, Title;
    /**
     * When Bank is true, the back key asks for confirmation and WebViewStart keeps the default
     * background. Barcode marks that the next onActivityResult belongs to the scanner started by
     * the BARCODE command.
     */
    Boolean Bank, Barcode;
    ProgressBar loadProgress;
    WebView webView;
    Android ac;
    /**
     * URLMESSAGE has two uses: the page that Message() shows in a popup, and the prefix that a
     * barcode scan result is appended to. Both users clear it afterwards.
     */
    String Back, URLMESSAGE;

    /**
     * Defaults: zoom 6 is used when no ZoomMap setting is stored, and SHOWLOAD true means the
     * progress bar is shown on the next page start.
     */
    public RLocation() {
        URL = "";
        Title = "";
        Bank = false;
        Back = "0";
        zoom = 6;
        SHOWLOAD=true;
        URLMESSAGE = "";
        Barcode=false;
    }


    /**
     * Opens URLMESSAGE in a small WebView inside a dialog. The dialog title starts as a loading
     * text and is replaced by the page title once loading finishes.
     */
    void Message() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        final WebView wv = new WebView(this);
        // One-element holder, because the anonymous client can only capture effectively final
        // locals; it is filled after show() returns the dialog.
        final AlertDialog[] shownDialog = new AlertDialog[1];
        alert.setTitle("در حال بارگذاری ...");
        wv.getSettings().setSaveFormData(true);
        wv.getSettings().setDomStorageEnabled(true);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.loadUrl(URLMESSAGE);
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link in this view and returning true keeps every link inside the
                // popup's WebView instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Any failure while reading or setting the title is ignored, so the dialog keeps
                // its previous title.
                try {
                    shownDialog[0].setTitle(wv.getTitle());
                } catch (Exception e) {
                }
            }
        });
        alert.setView(wv);
        alert.setNegativeButton("بسته", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        // The views looked up below exist only once the dialog is shown, so show() must come
        // before the findViewById calls.
        AlertDialog dialogAndroid = alert.show();
        shownDialog[0] = dialogAndroid;
        TextView textView = dialogAndroid.findViewById(android.R.id.message);
        TextView alertTitle = dialogAndroid.findViewById(R.id.alertTitle);
        Button b1 = dialogAndroid.findViewById(android.R.id.button1);
        Button b2 = dialogAndroid.findViewById(android.R.id.button2);
        Button b3 = dialogAndroid.findViewById(android.R.id.button3);
        // The same asset font is applied to the message, the title and all three button slots,
        // matching the other dialogs in this class.
        Typeface tyf = Typeface.createFromAsset(textView.getContext().getAssets(), "Fonts/BHoma.ttf");
        textView.setTypeface(tyf);
        alertTitle.setTypeface(tyf);
        b1.setTypeface(tyf);
        b2.setTypeface(tyf);
        b3.setTypeface(tyf);
        // In night mode the dialog gets the dark background resource and white message text.
        if (Sync.Night) {
            dialogAndroid.getWindow().setBackgroundDrawableResource(
                    R.color.blackmin);
            textView.setTextColor(Color.WHITE);
        }
        // Cleared so that a later BARCODE or Learn command does not reuse a stale value.
        URLMESSAGE = "";
    }

    /**
     * Configures the main WebView, loads Url with its placeholders filled in, and installs the
     * chrome client (file uploads) and the view client (errors, command URLs, progress bar,
     * title). loadProgress must already be set, which onCreate does before calling this.
     */
    void WebViewStart(String Url) {
        webView = findViewById(R.id.webView1);
        loadProgress.setVisibility(View.VISIBLE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSaveFormData(true);
        // For a bank page whose URL lacks "Sharj" the background stays at its default; every other
        // page gets a transparent background. Night mode below overrides both with black.
        if (Bank == true && Url.indexOf("Sharj", 0) < 0) {
        } else {
            webView.setBackgroundColor(Color.TRANSPARENT);
        }
        // Placeholder substitution: "%KEY" becomes Process.KEY(), "%NIGHT" becomes "1" or "0" from
        // Sync.Night, and "%LIM" becomes "1" or "0" from Sync.limit. For example,
        // ".../p?n=%NIGHT&l=%LIM" with night on and limit off loads ".../p?n=1&l=0".
        webView.loadUrl(Url.replace("%KEY", in.prirero.messenger.Process.KEY()).replace("%NIGHT", Sync.Night ? "1" : "0").replace("%LIM", Sync.limit ? "1" : "0"));

        webView.getSettings().setDomStorageEnabled(true);
        webView.setClickable(true);
        if (Sync.Night)
            webView.setBackgroundColor(Color.BLACK);

        // Upload path: each chooser keeps the page's callback in a field and starts a picker with
        // FILECHOOSER_RESULTCODE; onActivityResult then passes the picked Uri(s) back and clears
        // the field. A new request replaces any callback still pending.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Callback form used by current WebView versions; it receives an array of Uris.
                mFilePathCallback = filePathCallback;
                Intent i = fileChooserParams.createIntent();
                startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
                return true;
            }

            // These openFileChooser overloads carry no @Override; older WebView implementations
            // look them up by name and pass a single-Uri callback.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                RLocation.this.startActivityForResult(
                        Intent.createChooser(i, "File Chooser"),
                        FILECHOOSER_RESULTCODE);
            }

            public void openFileChooser(ValueCallback uploadMsg,
                                        String acceptType) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                // This overload accepts any MIME type; the other two legacy overloads limit the
                // picker to images.
                i.setType("*/*");
                RLocation.this.startActivityForResult(
                        Intent.createChooser(i, "File Browser"),
                        FILECHOOSER_RESULTCODE);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                        String acceptType, String capture) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                RLocation.this.startActivityForResult(
                        Intent.createChooser(i, "File Chooser"),
                        FILECHOOSER_RESULTCODE);

            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                ToastC.ToastShow(getApplicationContext(), "خطا در بارگذاری");

                ErrorPage = true;
                webView.loadUrl("file:///android_asset/helpapn.html");
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        // Main client: handles load errors, intercepts payment, profile, tel:, command and restart
        // URLs, and drives the progress bar and toolbar title.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                ToastC.ToastShow(getApplicationContext(), "اینترنت نداری ....");
                // ErrorPage makes any later key press finish the activity (see onKeyDown); the
                // bundled help page replaces the failed page.
                ErrorPage = true;
                webView.loadUrl("file:///android_asset/helpapn.html");
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Payment link: everything after the first "x=" is passed as Data to HomeList. For
                // example, ".../web/payment?x=AB12" sends "AB12". Sync.limit chooses the Fun
                // value, and only the non-limit branch adds FLAG_ACTIVITY_NEW_TASK. Returning true
                // keeps the WebView on its current page.
                if (url.toLowerCase().indexOf("web/payment?x=", 0) >= 0) {
                    if (!Sync.limit) {
                        Intent i1 = new Intent(MainFirst.AC, HomeList.class);
                        i1.putExtra("Fun", "TamdidMainNoSearchUpdate");
                        i1.putExtra("Data", url.split("x=")[1]);
                        i1.putExtra("Title", "اشتراک هدیه");
                        i1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        MainFirst.AC.startActivity(i1);
                    } else {
                        Intent i1 = new Intent(MainFirst.AC, HomeList.class);
                        i1.putExtra("Fun", "TamdidMainBazaarNoSearch");
                        i1.putExtra("Data", url.split("x=")[1]);
                        i1.putExtra("Title", "اشتراک هدیه");
                        MainFirst.AC.startActivity(i1);
                    }
                    return true;
                }
                // Profile pages reveal the report button. The reported ID is the text between the
                // first "=" and the next "&"; for example, "profile?u=42&t=1" gives "42". This
                // branch does not return, so the URL still goes through the checks below.
                if (url.toLowerCase().indexOf("profile", 0) >= 0) {
                    Button BReportError = findViewById(R.id.reporterr);
                    BReportError.setVisibility(View.VISIBLE);
                    Typeface tyf = Typeface.createFromAsset(BReportError.getContext().getAssets(), "Fonts/BHoma.ttf");
                    BReportError.setTypeface(tyf);
                    final String finalUrl = url;
                    BReportError.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(MainFirst.AC, Report.class);
                            String ID = finalUrl.split("=")[1].split("&")[0];
                            i.putExtra("data", "گزارش تخلف کاربر با کد کاربری :" + ID);
                            i.putExtra("Type", "reportProfile");
                            i.putExtra("ID", ID);
                            MainFirst.AC.startActivity(i);
                        }
                    });

                }
                // A "#" is appended when the URL has none, so "tel:123" becomes "tel:123#". The
                // dialer opens only when the URL starts with "tel:"; a URL that merely contains
                // "tel:" falls through to the later checks.
                if (url.indexOf("tel:", 0) >= 0) {
                    if (url.indexOf("#", 0) == -1)
                        url += "#";
                    if (url.startsWith("tel:")) {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                        RLocation.this.startActivity(intent);
                        return true;
                    }
                }
                // Command URLs are honoured only when the page currently shown passes isOwnPage.
                // Branches are chosen by substring, so order matters: "MessageOUT" and
                // "MessageURL" are tested before "Message", which would otherwise match all three.
                if (url.indexOf("EMT") >= 0 && in.prirero.messenger.ui.story.RLocation.isOwnPage(view.getUrl())) {

                    try {
                        // Decoding first turns encoded separators such as "%7E" back into "~"
                        // before the split below; the placeholders are then filled in the same way
                        // as in WebViewStart.
                        url = URLDecoder.decode(url, "utf-8");
                        url = url.replace("%KEY", in.prirero.messenger.Process.KEY()).replace("%NIGHT", Sync.Night ? "1" : "0").replace("%LIM", Sync.limit ? "1" : "0");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // Parts after the first "EMT=", split on "~"; for example, "...?EMT=Toast~Hi"
                    // gives ["Toast", "Hi"]. Each command needs as many parts as the indexes it
                    // reads.
                    String[] IncBrod = url.split("EMT=")[1].split("~");
                    // Location expects "lat,lng" and a zoom value. For example,
                    // "Location~35.7,51.4~12" stores LocOG as "35.7~51.4" and ZoomMap as "12.0",
                    // because the parsed double is turned back into a string. The NCO row is
                    // deleted first, and then the activity finishes.
                    if (IncBrod[0].indexOf("Location") >= 0) {
                        DataBase.RunQuery(Sync.RUNIDUSER, "delete from TSettingApp where ID='NCO'");
                        DataBase.UpdateTSetting("LocOG", IncBrod[1].split(",")[0] + "~" + IncBrod[1].split(",")[1]);
                        DataBase.RunQueryWithResult(Sync.RUNIDUSER, "Select * from TSettingApp where ID='LocOG'");
                        DataBase.UpdateTSetting("ZoomMap", "" + Double.parseDouble(IncBrod[2]));
                        finish();
                    } else if (IncBrod[0].indexOf("MessageOUT") >= 0) {
                        Context context;
                        context = getApplicationContext();
                        Android BR = new Android(context);
                        BR.MessageOut(IncBrod[1], IncBrod[2]);

                    } else if (IncBrod[0].indexOf("Toast") >= 0) {
                        Context context;
                        context = getApplicationContext();
                        Android BR = new Android(context);
                        BR.Toast(IncBrod[1]);

                    } else if (IncBrod[0].indexOf("MessageURL") >= 0) {
                        Context context;
                        context = getApplicationContext();
                        Android BR = new Android(context);
                        BR.MessageURL(IncBrod[1], IncBrod[2], IncBrod[3]);

                    } else if (IncBrod[0].indexOf("Message") >= 0) {
                        Context context;
                        context = getApplicationContext();
                        Android BR = new Android(context);
                        BR.Message(IncBrod[1], IncBrod[2]);

                    } else if (IncBrod[0].indexOf("dlnew") >= 0) {
                        String[] StepFile = IncBrod[2].split("/");
                        Intent i1 = new Intent(RLocation.this, Downloader.class);
                        RLocation.this.startActivity(i1);
                        FRAGShowDownload.RequestDownload(IncBrod[1], IncBrod[1], StepFile[StepFile.length - 1]);
                    } else if (IncBrod[0].indexOf("Download") >= 0) {
                        String[] StepFile = IncBrod[1].split("/");
                        Intent i1 = new Intent(RLocation.this, Downloader.class);
                        RLocation.this.startActivity(i1);
                        FRAGShowDownload.RequestDownload("دانلود مدیا از بخش اخبار", IncBrod[1], StepFile[StepFile.length - 1]);
                    } else if (IncBrod[0].indexOf("Open") >= 0) {
                        Context context;
                        context = getApplicationContext();
                        Android BR = new Android(context);
                        BR.Open(IncBrod[1], IncBrod[2]);

                    } else if (IncBrod[0].indexOf("Learn") >= 0) {
                        URLMESSAGE = IncBrod[1];
                        Message();

                    } else if (IncBrod[0].indexOf("Instagram") >= 0) {
                        Uri uri = Uri.parse(IncBrod[1]);
                        Intent instagramIntent = new Intent(Intent.ACTION_VIEW, uri);

                        instagramIntent.setPackage("com.instagram.android");

                        try {
                            startActivity(instagramIntent);
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(IncBrod[1])));
                        }


                    } else if (IncBrod[0].indexOf("USSD") >= 0) {
                        Uri uri = Uri.parse(IncBrod[1] + "%23");
                        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                        startActivity(intent);

                    } else if (IncBrod[0].indexOf("Share") >= 0) {

                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.setType("text/*");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, IncBrod[1]);
                        RLocation.this.startActivity(Intent.createChooser(sendIntent, "اشتراک گذاری"));


                    } else if (IncBrod[0].indexOf("Restart") >= 0) {
                        Intent i1 = new Intent(RLocation.this, RLocation.class);
                        i1.putExtra("TITLE", Title);
                        i1.putExtra("URL", URL);
                        RLocation.this.finish();
                        RLocation.this.startActivity(i1);

                    } else if (IncBrod[0].indexOf("CALL") >= 0) {
                        final Uri uri = Uri.parse(IncBrod[1]);
                        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                        startActivity(intent);

                    } else if (IncBrod[0].indexOf("Share") >= 0) {

                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("application/*");
                        share.setType("text/*");

                        String dir = getPackageCodePath();
                        File F = new File(dir);
                        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(F));
                        share.putExtra(Intent.EXTRA_TEXT, IncBrod[1]);
                        RLocation.this.startActivity(Intent.createChooser(share, "اشتراک گذاری"));

                    } else if (IncBrod[0].indexOf("PRO") >= 0) {
                        Intent targetIntent = new Intent();
                        String Activity = "in.prirero.messenger." + IncBrod[1];
                        targetIntent.setClassName(RLocation.this, Activity);
                        if (IncBrod.length >= 4) {
                            targetIntent.putExtra(IncBrod[2], IncBrod[3].replace("%KEY", in.prirero.messenger.Process.KEY()).replace("%NIGHT", Sync.Night ? "1" : "0").replace("%LIM", Sync.limit ? "1" : "0"));
                        }
                        if (IncBrod.length >= 6) {
                            targetIntent.putExtra(IncBrod[4], IncBrod[5].replace("%KEY", in.prirero.messenger.Process.KEY()).replace("%NIGHT", Sync.Night ? "1" : "0").replace("%LIM", Sync.limit ? "1" : "0"));
                        }
                        if (IncBrod.length >= 8) {
                            targetIntent.putExtra(IncBrod[6], IncBrod[7].replace("%KEY", in.prirero.messenger.Process.KEY()).replace("%NIGHT", Sync.Night ? "1" : "0").replace("%LIM", Sync.limit ? "1" : "0"));
                        }
                        if (IncBrod.length >= 10) {
                            targetIntent.putExtra(IncBrod[8], IncBrod[9].replace("%KEY", in.prirero.messenger.Process.KEY()).replace("%NIGHT", Sync.Night ? "1" : "0"));
                        }
                        RLocation.this.startActivity(targetIntent);
                    } else if (IncBrod[0].indexOf("BARCODE") >= 0) {
                        Barcode=true;
                        URLMESSAGE = IncBrod[1];
                        try {
                            Intent intent = new Intent("com.google.zxing.client.android.SCAN");
                            intent.setPackage("com.google.zxing.client.android");
                            RLocation.this.startActivityForResult(intent, 0);

                        } catch (Exception e) {
                            ToastC.ToastShow(getApplicationContext(), "برنامه بارکد اسکنر رو ندارید\nگزینه سوم دانلود را انتخاب نمایید");
                        }

                    } else if (IncBrod[0].indexOf("COPY") >= 0) {

                        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("label", IncBrod[1]);
                        clipboard.setPrimaryClip(clip);
                        ToastC.ToastShow(getApplicationContext(), "کپی شد !");


                    } else if (IncBrod[0].indexOf("CLOSE") >= 0)
                        finish();
                    // Every command branch, including those that finish the activity, reaches this
                    // point, which stops the WebView's current load.
                    webView.stopLoading();
                    return false;
                }
                // Any URL containing "restartapp" reopens MainFirst and closes this screen. Other
                // URLs are loaded into this WebView directly.
                if (url.toLowerCase().indexOf("restartapp") >= 0) {
                    Intent i1 = new Intent(RLocation.this, MainFirst.class);
                    RLocation.this.startActivity(i1);
                    finish();
                    return true;
                } else {
                    webView.loadUrl(url);
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView view, final String url, Bitmap favicon) {
                try {
                    if (url.toLowerCase().indexOf("profile", 0) >= 0) {
                        Button BReportError = findViewById(R.id.reporterr);
                        BReportError.setVisibility(View.VISIBLE);
                        Typeface tyf = Typeface.createFromAsset(BReportError.getContext().getAssets(), "Fonts/BHoma.ttf");
                        BReportError.setTypeface(tyf);
                        BReportError.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent i = new Intent(MainFirst.AC, Report.class);
                                // Uses the final url parameter of this page start, so each
                                // listener reports the profile whose load set it.
                                String ID = url.split("=")[1].split("&")[0];
                                i.putExtra("data", "گزارش تخلف کاربر با کد کاربری :" + ID);
                                i.putExtra("Type", "reportProfile");
                                i.putExtra("ID", ID);
                                MainFirst.AC.startActivity(i);
                            }
                        });
                    } else {
                        if (url.indexOf("EMT") == -1) {
                            loadProgress.setVisibility(View.GONE);
                            if(SHOWLOAD)loadProgress.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {

                }
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                ((ImageView) findViewById(R.id.LocV)).setVisibility(View.VISIBLE);
                if (url.indexOf("shaparak", 0) >= 0)
                    webView.setBackgroundColor(Color.WHITE);

                try {
                    setTheme(webView.getTitle());
                } catch (Exception e) {
                }
                try {
                    if(!SHOWLOAD) {
                        SHOWLOAD = true;
                        return;
                    }
                    loadProgress.setVisibility(View.GONE);
                } catch (Exception e) {

                }
            }
        });
    }


    /**
     * Pending upload callbacks. At most one of each is kept, and each is set to null once a result
     * has been delivered.
     */
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mFilePathCallback;
    private final static int FILECHOOSER_RESULTCODE = 1;

    /**
     * The scanner uses request code 0 and the file pickers use FILECHOOSER_RESULTCODE (1), so both
     * results share this method. For example, a URLMESSAGE of ".../scan?c=" with result "123"
     * loads ".../scan?c=123". URLMESSAGE is cleared even when the scan is cancelled.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        if (Barcode == true) {
            Barcode=false;
            String contents = null;
            String format = null;
            if (requestCode == 0) {
                if (resultCode == RESULT_OK) {
                    contents = intent.getStringExtra("SCAN_RESULT");
                    webView.loadUrl(URLMESSAGE+contents);
                    format = intent.getStringExtra("SCAN_RESULT_FORMAT");
                }
            }
            URLMESSAGE = "";
        }
        if (requestCode == FILECHOOSER_RESULTCODE) {
            // The array callback takes priority. parseResult yields null for a cancelled or empty
            // result, and clearing the field stops a later result from being delivered twice.
            if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
                mFilePathCallback = null;
                return;
            }
            if (null == mUploadMessage)
                return;
            // The single-Uri callback receives null when the picker was cancelled or returned no
            // intent.
            Uri result = intent == null || resultCode != RESULT_OK ? null
                    : intent.getData();

            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;

        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Non-static inner class, so its methods act on the enclosing activity: the dialogs are built
     * on RLocation.this, and finish() closes this screen.
     */
    public class Android {
        Context mContext;

        Android(Context c) {
            mContext = c;
        }

        public void Toast(String text) {
            ToastC.ToastShow(getApplicationContext(), text);
        }

        /**
         * Sets the URL field on this instance and starts a new RLocation; the started instance has
         * its own fields.
         */
        public void NewAc(String URLN) {
            URL = URLN;
            Intent i = new Intent(RLocation.this, RLocation.class);
            RLocation.this.startActivity(i);
        }

        /**
         * Steps back through the WebView history for as long as canGoBack() reports more entries.
         */
        public void Reset() {
            while (webView.canGoBack()) {
                webView.goBack();
            }
        }

        public void Open(String PackagesName, String Data) {
            if (Data.toLowerCase().indexOf("http") >= 0) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Data));
                browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    MainFirst.AC.startActivity(browserIntent);
                } catch (ActivityNotFoundException anfe) {
                    browserIntent.setPackage(null);
                    MainFirst.AC.startActivity(browserIntent);
                }
            }
            if (Data.toLowerCase().indexOf("close") >= 0) {
                finish();
            }
        }

        /**
         * Information dialog; its button only dismisses the dialog.
         */
        public void Message(String Title, String Body) {
            AlertDialog.Builder alertDialogBuilderr = new AlertDialog.Builder(RLocation.this);
            alertDialogBuilderr.setTitle(Title);
            alertDialogBuilderr.setMessage(Body);
            alertDialogBuilderr.setPositiveButton("باشه", null);
            AlertDialog dialogAndroidr = alertDialogBuilderr.show();
            TextView textView = dialogAndroidr.findViewById(android.R.id.message);
            TextView alertTitle = dialogAndroidr.findViewById(R.id.alertTitle);
            Button b1 = dialogAndroidr.findViewById(android.R.id.button1);
            Button b2 = dialogAndroidr.findViewById(android.R.id.button2);
            Button b3 = dialogAndroidr.findViewById(android.R.id.button3);
            Typeface tyf = Typeface.createFromAsset(textView.getContext().getAssets(), "Fonts/BHoma.ttf");
            textView.setTypeface(tyf);
            alertTitle.setTypeface(tyf);
            b1.setTypeface(tyf);
            b2.setTypeface(tyf);
            b3.setTypeface(tyf);
            if (Sync.Night) {
                dialogAndroidr.getWindow().setBackgroundDrawableResource(
                        R.color.blackmin);
                textView.setTextColor(Color.WHITE);
            }
            ((TextView) dialogAndroidr.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
        }

        /**
         * Cannot be dismissed with back or an outside tap; its only button finishes this activity.
         */
        public void MessageOut(String Title, String Body) {
            AlertDialog.Builder alertDialogBuilderr = new AlertDialog.Builder(RLocation.this);
            alertDialogBuilderr.setTitle(Title);
            alertDialogBuilderr.setMessage(Body);
            alertDialogBuilderr.setCancelable(false);
            alertDialogBuilderr.setPositiveButton("باشه", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            AlertDialog dialogAndroidr = alertDialogBuilderr.show();
            TextView textView = dialogAndroidr.findViewById(android.R.id.message);
            TextView alertTitle = dialogAndroidr.findViewById(R.id.alertTitle);
            Button b1 = dialogAndroidr.findViewById(android.R.id.button1);
            Button b2 = dialogAndroidr.findViewById(android.R.id.button2);
            Button b3 = dialogAndroidr.findViewById(android.R.id.button3);
            Typeface tyf = Typeface.createFromAsset(textView.getContext().getAssets(), "Fonts/BHoma.ttf");
            textView.setTypeface(tyf);
            alertTitle.setTypeface(tyf);
            b1.setTypeface(tyf);
            b2.setTypeface(tyf);
            b3.setTypeface(tyf);
            if (Sync.Night) {
                dialogAndroidr.getWindow().setBackgroundDrawableResource(
                        R.color.blackmin);
                textView.setTextColor(Color.WHITE);
            }
            ((TextView) dialogAndroidr.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);


        }

        /**
         * Like MessageOut, but the dialog can be cancelled, and only the button finishes the
         * activity.
         */
        public void Message2(String Title, String Body) {
            AlertDialog.Builder alertDialogBuilderr = new AlertDialog.Builder(RLocation.this);
            alertDialogBuilderr.setTitle(Title);
            alertDialogBuilderr.setMessage(Body);
            alertDialogBuilderr.setPositiveButton("باشه", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            AlertDialog dialogAndroidr = alertDialogBuilderr.show();
            TextView textView = dialogAndroidr.findViewById(android.R.id.message);
            TextView alertTitle = dialogAndroidr.findViewById(R.id.alertTitle);
            Button b1 = dialogAndroidr.findViewById(android.R.id.button1);
            Button b2 = dialogAndroidr.findViewById(android.R.id.button2);
            Button b3 = dialogAndroidr.findViewById(android.R.id.button3);
            Typeface tyf = Typeface.createFromAsset(textView.getContext().getAssets(), "Fonts/BHoma.ttf");
            textView.setTypeface(tyf);
            alertTitle.setTypeface(tyf);
            b1.setTypeface(tyf);
            b2.setTypeface(tyf);
            b3.setTypeface(tyf);
            if (Sync.Night) {
                dialogAndroidr.getWindow().setBackgroundDrawableResource(
                        R.color.blackmin);
                textView.setTextColor(Color.WHITE);
            }
            ((TextView) dialogAndroidr.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
        }

        /**
         * The URL parameter hides the activity's URL field; confirming loads the parameter in the
         * main WebView, and the negative button only closes the dialog.
         */
        public void MessageURL(String Title, String Body, final String URL) {
            AlertDialog.Builder alertDialogBuilderr = new AlertDialog.Builder(RLocation.this);
            alertDialogBuilderr.setTitle(Title);
            alertDialogBuilderr.setMessage(Body);
            alertDialogBuilderr.setPositiveButton("تایید", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    webView.loadUrl(URL);
                }
            }).setNegativeButton("خیر", null);
            AlertDialog dialogAndroidr = alertDialogBuilderr.show();
            TextView textView = dialogAndroidr.findViewById(android.R.id.message);
            TextView alertTitle = dialogAndroidr.findViewById(R.id.alertTitle);
            Button b1 = dialogAndroidr.findViewById(android.R.id.button1);
            Button b2 = dialogAndroidr.findViewById(android.R.id.button2);
            Button b3 = dialogAndroidr.findViewById(android.R.id.button3);
            Typeface tyf = Typeface.createFromAsset(textView.getContext().getAssets(), "Fonts/BHoma.ttf");
            textView.setTypeface(tyf);
            alertTitle.setTypeface(tyf);
            b1.setTypeface(tyf);
            b2.setTypeface(tyf);
            b3.setTypeface(tyf);
            if (Sync.Night) {
                dialogAndroidr.getWindow().setBackgroundDrawableResource(
                        R.color.blackmin);
                textView.setTextColor(Color.WHITE);
            }
            ((TextView) dialogAndroidr.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
        }

        /**
         * Reloads the current page by loading the WebView's own current URL again.
         */
        public void MessageWEB(String Web) {
            webView.loadUrl(webView.getUrl());
        }
    }

    /**
     * Empties and releases the main WebView, then sets the field to null. Any exception, for
     * example when webView is already null, is swallowed so that onDestroy can continue.
     */
    public void destroyWebView() {
        try {
            webView.removeAllViews();
            webView.clearHistory();
            webView.clearCache(true);
            webView.loadUrl("about:blank");
            webView.onPause();
            webView.removeAllViews();
            webView.destroyDrawingCache();
            webView.resumeTimers();
            webView.destroy();
            webView = null;
        } catch (Exception ignored) {

        }
    }

    /**
     * The WebView is released before super.onDestroy(), and then this activity is passed to
     * MainFirst.RemRam.
     */
    @Override
    protected void onDestroy() {
        destroyWebView();
        super.onDestroy();
        MainFirst.RemRam(this);
    }

    /**
     * The exception handler is installed before anything else. With an empty URL, the stored
     * ZoomMap (default 6) and Calender.AC's lat/lon build the map URL; a stored "12.0" gives
     * "&zoom=12.0", and with nothing stored the URL ends in "&zoom=6.0" because zoom is a double.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Thread.setDefaultUncaughtExceptionHandler(new TaggedExceptionHandler("Rlocation"));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.b_location);
        loadProgress = findViewById(R.id.progressMain);
        if (URL.compareTo("") == 0) {
            Intent i = getIntent();
            Bundle b = i.getExtras();
            String USEKEY = DataBase.TSettingReturn("ZoomMap");
            if (USEKEY != null)
                zoom = Double.parseDouble(USEKEY);
            URL = Data.URLSERVER
                    + "/Location/index.html?lat=" + Calender.AC.lat + "&lng=" + Calender.AC.lon + "&zoom=" + zoom;
            Title = "موقعیت مکانی";
            loadProgress.setVisibility(View.VISIBLE);
        }
        if (URL.compareTo("") != 0) {
        }
        // Sets a loading title until onPageFinished replaces it with the page title.
        setTheme("در حال بارگذاری ...");
        WebViewStart(URL);
    }

    public static String Location = "";
    /**
     * Set by onReceivedError; once true, any key press in onKeyDown finishes the activity.
     */
    Boolean ErrorPage = false;
    double zoom;
    /**
     * False after back navigation, which keeps the progress bar hidden for one page cycle;
     * onPageFinished sets it back to true.
     */
    boolean SHOWLOAD;

    /**
     * Back-key order: an error page finishes the activity; payment pages ask for confirmation;
     * result and "roman" pages, or an empty history, leave the screen; otherwise the WebView goes
     * back one page.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (ErrorPage) {
                finish();
                return true;
            }
            // A null current URL is treated as an empty string, so the substring checks below stay
            // valid.
            String url = webView.getUrl() == null ? "" : webView.getUrl().toLowerCase();
            // Payment guard. URLs containing "zeebinfo" or "zibinfo" fall back to the default back
            // handling; any other bank or "shaparak" page asks before finishing. Choosing "no"
            // keeps the page, and the key is consumed either way.
            if (Bank == true || url.indexOf("shaparak") >= 0) {
                if (url.indexOf("zeebinfo") >= 0 || url.indexOf("zibinfo") >= 0) {
                    return super.onKeyDown(keyCode, event);
                } else {
                    AlertDialog.Builder alertDialogBuilderr = new AlertDialog.Builder(this);
                    alertDialogBuilderr.setTitle("اخطار");
                    alertDialogBuilderr.setMessage("پرداخت تکمیل نشده است آیا شما قصد خروج دارید ؟");
                    alertDialogBuilderr.setCancelable(false);
                    alertDialogBuilderr.setPositiveButton("بله", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SHOWLOAD=false;
                            finish();
                        }
                    }).setNegativeButton("خیر", null);
                    AlertDialog dialogAndroidr = alertDialogBuilderr.show();
                    TextView textView = dialogAndroidr.findViewById(android.R.id.message);
                    Button b1 = dialogAndroidr.findViewById(android.R.id.button1);
                    Button b2 = dialogAndroidr.findViewById(android.R.id.button2);
                    Button b3 = dialogAndroidr.findViewById(android.R.id.button3);
                    Typeface tyf = Typeface.createFromAsset(textView.getContext().getAssets(), "Fonts/BHoma.ttf");
                    textView.setTypeface(tyf);
                    b1.setTypeface(tyf);
                    b2.setTypeface(tyf);
                    b3.setTypeface(tyf);
                    if (Sync.Night) {
                        dialogAndroidr.getWindow().setBackgroundDrawableResource(
                                R.color.blackmin);
                        textView.setTextColor(Color.WHITE);
                    }
                    ((TextView) dialogAndroidr.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
                    return true;
                }
            }
            // With no history, SHOWLOAD is cleared and default back handling runs. A result or
            // "roman" page that still has history finishes the activity instead of going back; for
            // example, ".../result.aspx" finishes even after several pages.
            if (url.indexOf("result.aspx", 0) >= 0 || url.indexOf("roman", 0) >= 0 || !webView.canGoBack()) {
                if (!webView.canGoBack()) {
                    SHOWLOAD=false;
                    return super.onKeyDown(keyCode, event);
                }
                SHOWLOAD=false;
                finish();
            } else {
                SHOWLOAD=false;
                webView.goBack();
            }
            return true;
        } else {
            // Other keys are only consumed when an error page is shown; otherwise false lets
            // normal handling continue.
            if (ErrorPage) {
                finish();
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onResume() {
        PlayerCheck.Checkplayer(this);
        super.onResume();
    }

    /**
     * Overloads the platform setTheme(int) with a String title. Sync.Theme holds
     * "toolbarColor~barColor"; for example, "#112233~#445566" gives a #112233 toolbar and #445566
     * status and navigation bars. The separate try blocks let the toolbar be set up even when the
     * navigation-bar step fails.
     */
    public void setTheme(String Title) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                this.getWindow().setNavigationBarColor(Color.parseColor(Sync.Theme.split("~")[1]));
            }

        } catch (Exception E) {
        }
        try {
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            toolbar.setBackgroundColor(Color.parseColor(Sync.Theme.split("~")[0]));
            // The built-in title is blanked because the custom toolbarMessage TextView shows the
            // title in the asset font.
            setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            Typeface tyf = Typeface.createFromAsset(this.getAssets(), "Fonts/BHoma.ttf");
            TextView toolbarTextView = toolbar.findViewById(R.id.toolbarMessage);
            toolbarTextView.setText(Title);
            toolbarTextView.setTypeface(tyf);
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                window.setStatusBarColor(Color.parseColor(Sync.Theme.split("~")[1]));
            }
        } catch (Exception E) {
        }
    }

    /**
     * The toolbar's up arrow (android.R.id.home) is routed to onBackPressed; all other items go to
     * the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            default:
                return super.onOptionsItemSelected(item);
            case android.R.id.home:
                onBackPressed();
                return true;
        }

    }
}
