/*
 * Runs a screen for sending a text message under a chosen topic. onCreate shows a progress dialog
 * and requests "TypeSMSSend" through Data.DownloadString. setTypes dismisses that dialog and
 * either closes the screen on a status reply or fills the topic spinner from a backtick and tilde
 * list. The spinner listener stores the chosen code in TypeSelect, which SendData checks along
 * with the cleaned text before it sends "code`text" as "SMSSendUser" and finishes. Other helpers
 * theme the toolbar, confirm leaving, open an image or video picker and turn a content Uri into a
 * file path.
 */
package in.prirero.messenger.ui.sms;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.vanniktech.emoji.EmojiEditText;
import com.vanniktech.emoji.EmojiManager;
import com.vanniktech.emoji.EmojiPopup;
import com.vanniktech.emoji.google.GoogleEmojiProvider;

import in.prirero.messenger.Data;
import in.prirero.messenger.ListAD;
import in.prirero.messenger.MainFirst;
import in.prirero.messenger.R;
import in.prirero.messenger.ShowItemSelectAlert;
import in.prirero.messenger.Sync;
import in.prirero.messenger.ToastC;
import in.prirero.messenger.TaggedExceptionHandler;
import in.prirero.messenger.ui.support.StatusBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Fields are shared across the callbacks: onCreate builds the views and dialogs, setTypes fills
 * the topic list, and the listeners and SendData read the results.
 */
public class SMSSender extends AppCompatActivity {
    /**
     * Shown in onCreate until setTypes hides and dismisses it; cancelling it closes the activity.
     */
    ProgressDialog pd = null;
    /**
     * Assigned in onCreate after the layout and emoji popup exist, so each new instance overwrites
     * it and other classes can reach the latest one without holding a reference.
     */
    public static SMSSender AC;
    Spinner dropStatus;
    /**
     * Index 0 is always the placeholder with code "0", so spinner positions map directly onto this
     * list in onItemSelected.
     */
    ArrayList<StatusBean> STATUS_LIST = new ArrayList<StatusBean>();
    EmojiEditText TextData;
    LinearLayout PanelSend;
    Button BSend;
    /**
     * "0" means no topic is chosen; SendData refuses to send while it holds that value.
     */
    String TypeSelect = "0";
    /**
     * Built over TextData in onCreate and toggled by the emoji button.
     */
    EmojiPopup emojiPopup;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MainFirst.RemRam(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This is a process-wide default handler, set before anything else so failures during
        // setup also reach TaggedExceptionHandler. Each creation of this activity replaces it.
        Thread.setDefaultUncaughtExceptionHandler(new TaggedExceptionHandler("SMSSender"));
        // Any failure while installing the provider is ignored so the screen still opens; it runs
        // before setContentView inflates the EmojiEditText in the layout.
        try {
            EmojiManager.install(new GoogleEmojiProvider());
        } catch (Exception e) {
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms);
        // Loaded once here and applied to both the input field and the send button.
        Typeface font = Typeface.createFromAsset(getAssets(), "Fonts/BHoma.ttf");
        TextData = findViewById(R.id.txtSend);
        TextData.setTypeface(font);
        // The popup attaches to this root view, and night mode recolors the same view.
        LinearLayout mvs = findViewById(R.id.mvs);
        // In night mode the input, the root view and the emoji popup get dark colors; otherwise
        // the popup keeps its defaults.
        if (Sync.Night) {
            TextData.setBackgroundColor(Color.parseColor("#1E1E1E"));
            ((LinearLayout) findViewById(R.id.mvs)).setBackgroundColor(Color.BLACK);
            emojiPopup = EmojiPopup.Builder.fromRootView(mvs).setBackgroundColor(Color.parseColor("#1E1E1E"))
                    .setIconColor(Color.WHITE).setDividerColor(Color.RED).build(TextData);
            TextData.setHintTextColor(Color.parseColor("#BEBEBE"));
            TextData.setTextColor(Color.WHITE);
        } else {
            emojiPopup = EmojiPopup.Builder.fromRootView(mvs).build(TextData);
        }
        // Has to run after setContentView because it looks up the toolbar in the inflated layout.
        setTheme("ارسال پیامک");
        AC = this;
        PanelSend = findViewById(R.id.panelsend);
        ImageButton btnemoji = findViewById(R.id.btnemoji);
        btnemoji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emojiPopup.toggle();
            }
        });
        BSend = findViewById(R.id.SendData);
        BSend.setTypeface(font);
        BSend.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SendData();
            }
        });
        // While the topic list loads, cancelling this dialog finishes the activity, since the
        // screen cannot send without topics.
        pd = new ProgressDialog(this);
        pd.setMessage("در حال اتصال به سرور ...");

        pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                SMSSender.this.finish();
            }
        });
        pd.show();
        // setTypes dismisses pd and parses the reply, so the screen stays blocked behind the
        // dialog until that method runs.
        Data.DownloadString("TypeSMSSend", false, "");

    }

    public void setTypes(String Types) {
        // "-100" and "-200" are status replies rather than topic lists. Both close the screen
        // after the progress dialog is dismissed.
        pd.hide();
        pd.dismiss();
        if (Types.equals("-100")) {
            ToastC.ToastShow(getApplicationContext(), "عدم اتصال به اینرتنت");
            finish();
            return;
        } else if (Types.equals("-200")) {
            ToastC.ToastShow(getApplicationContext(), "امکان ارسال پیامک برای شما مقدور نیست");
            finish();
            return;
        }

        // Input is entries separated by backticks, each "name~code". For example "A~1`B~2" gives
        // the placeholder, A with code 1, and B with code 2. An entry without "~" is skipped.
        String[] AllType = Types.split("`");
        // STATUS_LIST is never cleared, so a second call would append another placeholder and the
        // topics again after the first set.
        STATUS_LIST.add(new StatusBean("موضوع پیامک را انتخاب نمایید", "0"));
        for (int i = 0; i < AllType.length; i++) {
            // Fields after the second are ignored, so "A~1~x" still yields name A with code 1.
            String[] ItemType = AllType[i].split("~");
            if (ItemType.length < 2) {
                continue;
            }
            STATUS_LIST.add(new StatusBean(ItemType[0], ItemType[1]));
        }
        // Any exception during spinner setup is swallowed, leaving TypeSelect at "0" so SendData
        // keeps refusing to send.
        try {
            dropStatus = findViewById(R.id.spinner);
            Resources res = getResources();
            AdapterSpan adapter = new AdapterSpan(SMSSender.this, R.layout.itemspan, STATUS_LIST, res);
            if (Sync.Night) {

               dropStatus.setBackgroundColor(Color.BLACK);
            }
            dropStatus.setAdapter(adapter);
            // Android reports the initial selection at position 0 once laid out, which sets
            // TypeSelect to the placeholder code "0".
            dropStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    TypeSelect = STATUS_LIST.get(position).getStatusCode();
                }

                public void onNothingSelected(AdapterView<?> parentView) {
                    TypeSelect = "0";
                }

            });
        } catch (Exception e) {
        }
    }

    /**
     * The topic is checked before the text, and nothing is sent unless both checks pass.
     */
    void SendData() {
        String Types = TypeSelect;
        if (Types.equals("0")) {
            ToastC.ToastShow(getApplicationContext(), "موضوع پیامک را انتخاب نکرده اید");
            return;
        }
        // Persian yeh and keheh become their Arabic forms and apostrophes are removed before
        // trimming, so the length check counts the cleaned text; "  abc'''''  " counts as 3.
        String SendText = TextData.getText().toString().replace("ی", "ي").replace("ک", "ك").replace("'", "").trim();
        // Nine characters are rejected and ten pass.
        if (SendText.length() < 10) {
            ToastC.ToastShow(getApplicationContext(), "پیامک شما کوتاه است");
            return;
        }
        // The payload is the topic code, a backtick, then the text; code 2 with "hello world"
        // gives "2`hello world".
        Data.DownloadString("SMSSendUser", false, Types + "`" + SendText);
        // The activity closes right after the request is started, without waiting here for any
        // reply.
        finish();
    }

    /**
     * When nothing has focus, a new unattached View stands in so there is still a view to take a
     * window token from.
     */
    public void hideKeyboard(Activity activity) {
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Replaces the default back action with a confirmation. The dialog is not cancelable, so only
     * its buttons close it, and the neutral button closes it without leaving.
     */
    @Override
    public void onBackPressed() {
        final AlertDialog alertDialog;
        alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setCancelable(false);
        alertDialog.setMessage("آیا میخواهید از این بخش خارج شوید ؟\n\n");
        // Buttons are styled in the show listener because getButton only returns them once the
        // dialog has been created and shown.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogI) {
                Context c = getBaseContext();
                AssetManager as = c.getAssets();
                Typeface font = Typeface.createFromAsset(as, "Fonts/BHoma.ttf");
                Button b = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setTextSize(13);
                b.setBackgroundResource(R.drawable.ripelogin1);
                b.setTextColor(Color.parseColor("#FFFFFF"));
                b.setTypeface(font);
                Button neutralButton = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                neutralButton.setTextSize(13);
                neutralButton.setTextColor(Color.parseColor("#14CB79"));
                neutralButton.setTypeface(font);
            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "خروج", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "بازگشت", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // The findViewById lookups that follow depend on the dialog being shown first, since its
        // views exist only after that.
        alertDialog.show();
        TextView tv = alertDialog.findViewById(android.R.id.message);
        TextView al = alertDialog.findViewById(R.id.alertTitle);
        Button b1 = alertDialog.findViewById(android.R.id.button1);
        Button b2 = alertDialog.findViewById(android.R.id.button2);
        Button b3 = alertDialog.findViewById(android.R.id.button3);
        Typeface font = Typeface.createFromAsset(tv.getContext().getAssets(), "Fonts/BHoma.ttf");
        tv.setTypeface(font);
        al.setTypeface(font);
        b1.setTypeface(font);
        b2.setTypeface(font);
        b3.setTypeface(font);
        // Night mode darkens the dialog window and whitens the message so it stays readable.
        if (Sync.Night) {
            alertDialog.getWindow().setBackgroundDrawableResource(R.color.blackmin);
            tv.setTextColor(Color.WHITE);
        }
    }

    /**
     * Sync.Theme holds two colors split on "~": index 0 colors the toolbar and index 1 colors the
     * navigation and status bars, so "#123456~#000000" gives a blue toolbar and black bars. The
     * two try blocks fail on their own, so a bad navigation color does not stop the toolbar setup.
     * Any failure just leaves the defaults in place.
     */
    public void setTheme(String Title) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setNavigationBarColor(Color.parseColor(Sync.Theme.split("~")[1]));
            }
        } catch (Exception e) {

        }
        try {
            Toolbar toolbar = this.findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            toolbar.setBackgroundColor(Color.parseColor(Sync.Theme.split("~")[0]));
            // The built-in title is blanked so that only the custom toolbarMessage view shows the
            // title text.
            this.setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            Typeface font = Typeface.createFromAsset(this.getAssets(), "Fonts/BHoma.ttf");
            TextView tv = toolbar.findViewById(R.id.toolbarMessage);
            tv.setText(Title);
            tv.setTextSize(12);
            tv.setTypeface(font);
            Window window = this.getWindow();
            // setStatusBarColor only takes effect with translucency cleared and system bar
            // backgrounds drawn, so these flags come before it.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(Color.parseColor(Sync.Theme.split("~")[1]));
            }
        } catch (Exception e) {

        }
    }

    /**
     * Takes the last ":"-separated piece of the Uri path as an image id, so a path ending in
     * "image:42" gives "42". It then reads the DATA column of that row in the images table. If the
     * query cannot give a path or throws, it falls back to getPath.
     */
    public String getImageFilePath(Uri uri) {
        try {
            File tf = new File(uri.getPath());
            String path = tf.getPath();
            String[] newAr = path.split(":");
            String fid = newAr[newAr.length - 1];
            String[] FILE = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media._ID + " = ? ", new String[]{fid}, null);
            if (cursor != null) {
                try {
                    cursor.moveToFirst();
                    // The query used a null projection, so all columns, DATA included, are
                    // available here.
                    int columnIndex = cursor.getColumnIndex(FILE[0]);
                    String imagePath = cursor.getString(columnIndex);
                    return imagePath;
                } finally {
                    cursor.close();
                }
            }
            cursor.close();
            return getPath(getApplicationContext(), uri);
        } catch (Exception e) {
            return getPath(getApplicationContext(), uri);
        }
    }

    /**
     * Returns a file path for a Uri, or null if there is no row, the query fails or the scheme is
     * neither content nor file.
     */
    @SuppressLint("NewApi")
    public String getPath(Context context, Uri uri) {

        // The lint suppression above covers the DocumentsContract calls, which this SDK check
        // guards.
        final boolean needToCheckUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        String selection = null;
        String[] selectionArgs = null;
        // Document Uris (Android 4.4 and later) are resolved to the matching media table.
        if (needToCheckUri && DocumentsContract.isDocumentUri(context.getApplicationContext(), uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            String[] split = docId.split(":");
            String type = split[0];

            if ("image".equals(type)) {
                uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            } else if ("video".equals(type)) {
                uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            } else if ("audio".equals(type)) {
                uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            }

            // For docId "video:17" the video table is queried with _id = 17. A type other than
            // image, video or audio keeps the original Uri but still gets this selection.
            selectionArgs = new String[]{split[split.length - 1]};
            selection = "_id=?";
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
                // Throws when DATA is missing; the catch swallows it and the method returns null.
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                if (cursor.moveToFirst()) {
                    return cursor.getString(column_index);
                }
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Items are told apart by order rather than id: order 1 sends, and every other order opens the
     * exit confirmation.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getOrder() != 1) {
            onBackPressed();
        } else {
            SendData();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a two-entry chooser with image as ID 1 and video as ID 0. A tap dismisses it and
     * opens a picker with request code 12. Any exception while building it is swallowed, so
     * nothing appears.
     */
    public void SelectFile() {
        try {
            LayoutInflater inflater = (LayoutInflater)
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layoutV = inflater.inflate(R.layout.selectmessage, null);
            final ListView comments = layoutV.findViewById(R.id.selectMessage);
            final List<ListAD.SelectItem> items = new ArrayList<ListAD.SelectItem>();
            new ListAD.SelectItem();
            ListAD.SelectItem imageItem = new ListAD.SelectItem();
            imageItem.ID = 1;
            imageItem.Image = "gallerymin";
            imageItem.Name = "عکس";
            items.add(imageItem);
            ListAD.SelectItem videoItem = new ListAD.SelectItem();
            videoItem.ID = 0;
            videoItem.Image = "mfilm";
            videoItem.Name = "ویدئو";
            items.add(videoItem);
            ShowItemSelectAlert fa = new ShowItemSelectAlert(SMSSender.this, R.layout.rowyoutext2, items);
            comments.setAdapter(fa);
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(layoutV);
            final AlertDialog dialog = builder.create();
            comments.setOnItemClickListener(new ListView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> listView, View view, int position, long rowId) {
                    dialog.hide();
                    dialog.dismiss();
                    // The switch uses the item's ID, not its list position.
                    switch (items.get(position).ID) {
                        case 0: {
                            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            // setType clears the data Uri set in the constructor, so this becomes
                            // a plain pick for any video type.
                            intent.setType("video/*");
                            startActivityForResult(intent, 12);
                            break;
                        }

                        case 1: {

                            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            intent.setType("image/*");
                            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
                            intent.setAction(Intent.ACTION_GET_CONTENT);
                            startActivityForResult(Intent.createChooser(intent, "انتخاب"), 12);

                            break;
                        }
                        case 2: {
                            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(intent, 12);
                            break;
                        }
                    }
                }
            });
            dialog.show();
        } catch (Exception e) {
        }
    }
}
