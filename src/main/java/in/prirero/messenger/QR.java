/*
 * Scans a barcode with ZXingScannerView and sends the decoded text to the server's Setting/QR
 * endpoint, together with Type and Process.KEY(). onResume registers this activity as the result
 * handler, picks the formats and starts the camera; onPause stops it. handleResult stops the
 * camera and issues an asynchronous GET. The reply then either finishes the activity on success or
 * restarts the camera to allow another scan. Type and Help are static, so values set from outside
 * persist between launches.
 */
package in.prirero.messenger;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import in.prirero.messenger.ui.result.PagerViewImage;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class QR extends Activity implements ZXingScannerView.ResultHandler {
    private ZXingScannerView mScannerView;
    /**
     * Sent as the Type query parameter and also chooses the help page; it defaults to "1".
     */
    public static String Type = "1";
    /**
     * Help page value used only when Type is neither "1" nor "2".
     */
    public static String Help = "0";

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        // Any failure while setting up the layout or the help button is swallowed.
        try {

            setContentView(R.layout.scaner);
            mScannerView = findViewById(R.id.scaner);
            TextView text = findViewById(R.id.textscan);
            Typeface t = Typeface.createFromAsset(QR.this.getAssets(), "Fonts/BHoma.ttf");
            text.setTypeface(t);
            ImageButton button = findViewById(R.id.helpqr);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Intent intent2 = new Intent(QR.this, PagerViewImage.class);
                    intent2.putExtra("Fun","HelpShow");
                    // "1" opens help page "74", "2" opens "75", and any other Type falls back to
                    // Help.
                    if(Type.equals("1"))
                        intent2.putExtra("Data","74");
                    else if(Type.equals("2"))
                        intent2.putExtra("Data","75");
                    else
                        intent2.putExtra("Data",Help);
                    intent2.putExtra("Title", "راهنما");
                    intent2.putExtra("Action", "ShowRN");
                    intent2.putExtra("Image", "0");
                    intent2.putExtra("w", 0);
                    intent2.putExtra("h", 0);
                    startActivity(intent2);
                }
            });

        } catch (Exception ignored) {
        }
    }

    /**
     * The handler and the six accepted formats are set again on every resume, before the camera
     * starts.
     */
    @Override
    public void onResume() {
        super.onResume();
        mScannerView.setResultHandler(this);
        List<BarcodeFormat> formats = new ArrayList<>();
        formats.add(BarcodeFormat.QR_CODE);
        formats.add(BarcodeFormat.CODE_39);
        formats.add(BarcodeFormat.CODE_93);
        formats.add(BarcodeFormat.EAN_8);
        formats.add(BarcodeFormat.EAN_13);
        formats.add(BarcodeFormat.CODE_128);
        mScannerView.setFormats(formats);
        mScannerView.startCamera();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping on pause releases the camera while the screen is hidden.
        mScannerView.stopCamera();
    }

    @Override
    public void handleResult(Result rawResult) {
        mScannerView.stopCamera();
        String JsonCount = "";
        // The empty initial value is always overwritten by the decoded text.
        JsonCount = rawResult.getText();

        // For example, a scan of "a b&c" is encoded as "a+b%26c". An encoding failure is caught by
        // the outer catch, and no request is made.
        try {
            // The reply is expected to look like "…SUCCESS…~message", and the part after the first
            // "~" is shown. The scanned text is URL-encoded and appended to the query.
            AndroidNetworking.get(Data.URLSERVER + "/Setting/QR.ashx?Type="+Type+"&K=" + Process.KEY() + "&S=" + URLEncoder.encode(JsonCount, "UTF-8"))
                    .addHeaders("token", "")
                    .setTag("qr")
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsString(new StringRequestListener() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // A reply containing "SUCCESS" anywhere finishes the screen. A
                                // reply without "~" makes split(...)[1] throw, so no toast appears
                                // and the catch restarts the camera.
                                if (response.indexOf("SUCCESS", 0) >= 0) {
                                    ToastC.ToastShow(getApplicationContext(), "" + response.split("~")[1]);
                                    finish();
                                } else {
                                    ToastC.ToastShow(getApplicationContext(), "" + response.split("~")[1]);
                                    mScannerView.startCamera();
                                }
                            } catch (Exception ignored) {
                                mScannerView.startCamera();
                            }
                        }

                        @Override
                        public void onError(ANError error) {
                            // On a network error a fixed toast is shown and scanning restarts.
                            ToastC.ToastShow(getApplicationContext(), "خطا در اتصال");
                            mScannerView.startCamera();
                        }
                    });
        } catch (Exception ignored) {
        }
        // The reply arrives later through the listener, so this line runs before any response and
        // re-registers the handler right away.
        mScannerView.resumeCameraPreview(QR.this);
    }
}
