/*
 * Handles ACTION_SEND shares by storing the shared content in Sync.Forward and
 * Sync.MessageForward, then opening MainFirst. Text is stored with a "$$" prefix and a file path
 * with a "~~" prefix. A stream whose resolved path has none of the listed media extensions instead
 * opens MainFirst, shows a snackbar on MainFirst.AC and returns. Before MainFirst opens in the
 * normal path, any running Message.MAC activity is finished. For any other action the activity
 * neither stores anything nor finishes.
 */
package in.prirero.messenger;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;

import com.google.android.material.snackbar.Snackbar;

public class Shair extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Thread.setDefaultUncaughtExceptionHandler(new TaggedExceptionHandler("Share"));
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String action = intent.getAction();
        Toast.makeText(getApplicationContext(), "1", Toast.LENGTH_SHORT).show();
        if (action != null && action.equals(Intent.ACTION_SEND)) {
            try {
                // With no EXTRA_TEXT the value is null and equals throws; the catch skips text
                // handling, so file-only shares still go on.
                String TXTForWard = intent.getStringExtra(Intent.EXTRA_TEXT);
                if (!TXTForWard.equals("")) {
                    Sync.Forward = true;
                    Sync.MessageForward = "$$" + TXTForWard;
                }
            } catch (Exception ex) {

            }

            try {
                    // Runs after the text step, so a share carrying both text and a supported file
                    // leaves the "~~" file path in MessageForward.
                    Uri streamUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);

                    if (streamUri != null) {
                        String filePath = getRealPathFromURI(this, streamUri);
                        if (filePath == null) {
                            filePath = "";
                        }
                        // Each extension is matched anywhere in the lowercased path, so
                        // "/x/Photo.JPG" passes through ".jpg". An unresolvable URI becomes "",
                        // which matches nothing and takes the unsupported branch.
                        int jpgAt = filePath.toLowerCase().indexOf(".jpg", 0);
                        int jpegAt = filePath.toLowerCase().indexOf(".jpeg", 0);
                        int pngAt = filePath.toLowerCase().indexOf(".png", 0);
                        int mp4At = filePath.toLowerCase().indexOf(".mp4", 0);
                        int mp3At = filePath.toLowerCase().indexOf(".mp3", 0);
                        int gifAt = filePath.toLowerCase().indexOf(".gif", 0);
                        if (jpgAt >= 0 || jpegAt >= 0 || pngAt >= 0 || mp4At >= 0 || mp3At >= 0 || gifAt >= 0) {
                            Sync.Forward = true;
                            Sync.MessageForward = "~~" + filePath;
                        } else {
                            //FILE  NOT SUPPORTED
                            Intent intent2 = new Intent(Shair.this, MainFirst.class);
                            startActivity(intent2);
                            // The snackbar is attached to MainFirst.AC's root view rather than
                            // this activity, which is about to finish. Its text view gets the
                            // BHoma asset font and right-to-left layout.
                            Snackbar snackbar = Snackbar.make(MainFirst.AC.getWindow().getDecorView().getRootView(), "\u0641\u0627\u06cc\u0644 \u067e\u06cc\u0634\u062a\u06cc\u0628\u0627\u0646\u06cc \u0646\u0645\u06cc\u0634\u0648\u062f", Snackbar.LENGTH_LONG)
                                    .setAction("Action", null);
                            View snackbarView = snackbar.getView();
                            TextView textView = snackbarView.findViewById(R.id.snackbar_text);
                            textView.setTypeface(Typeface.createFromAsset(this.getAssets(), "Fonts/BHoma.ttf"));
                            ViewCompat.setLayoutDirection(snackbarView, ViewCompat.LAYOUT_DIRECTION_RTL);
                            snackbar.show();
                            finish();
                            return;
                        }
                    }

            } catch (Exception ex) {

            }
            try {
                // Finishes any open Message.MAC instance so the MainFirst opened below is not
                // stacked over it.
                if (Message.MAC != null) {
                    Message.MAC.finish();
                }
            } catch (Exception ex) {

            }

            Intent intent2 = new Intent(Shair.this, MainFirst.class);
            startActivity(intent2);
            finish();
        }
    }


    /**
     * Queries the MediaStore DATA column for a file path. If the query fails or the column is
     * missing, it falls back to uri.getPath(), which for content URIs may not be a real file path.
     * The finally block closes the cursor on both outcomes.
     */
    public String getRealPathFromURI(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(uri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return (cursor.getString(column_index));
        } catch (Exception ex) {
            return uri.getPath();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

}
