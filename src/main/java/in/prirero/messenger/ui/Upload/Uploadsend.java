/*
 * Lets the user pick a video, image or music file, add a title and text, and send them in two
 * steps. SelectFile starts a picker with request 12. onActivityResult then stores the chosen path
 * in FileSelect, or for images first passes the file through the cropper with request 22. SendData
 * checks the title and posts the title and text through Data.DownloadString. ReciveCode then
 * starts the file upload under the code it is given, Progress moves the bar, and Complete closes
 * the activity. The static AC holds the running instance from onCreate until its onDestroy.
 */
package in.prirero.messenger.ui.Upload;

import android.content.Context;
import android.content.Intent;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.theartofdev.edmodo.cropper.CropImage;
import com.vanniktech.emoji.EmojiEditText;
import com.vanniktech.emoji.EmojiManager;
import com.vanniktech.emoji.EmojiPopup;
import com.vanniktech.emoji.google.GoogleEmojiProvider;

import in.prirero.messenger.Data;
import in.prirero.messenger.ListAD;
import in.prirero.messenger.MainFirst;
import in.prirero.messenger.MyApp;
import in.prirero.messenger.R;
import in.prirero.messenger.ShowItemSelectAlert;
import in.prirero.messenger.Sync;
import in.prirero.messenger.ToastC;
import in.prirero.messenger.TaggedExceptionHandler;
import in.prirero.messenger.ui.result.PagerViewImage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Uploadsend extends AppCompatActivity {
    public static  Uploadsend  AC;
    EmojiPopup emojiPopup;
    @Override
    protected void onDestroy() {
        super.onDestroy();
        MainFirst.RemRam(this);
        // AC is cleared only while it still points to this instance, so a newer instance that has
        // already replaced it keeps its place.
        if (AC == this) AC = null;

    }
    String Fun="",ID="";
    String FontSelect="";
    /**
     * Holds the local path of the chosen file; it stays "" until a pick or crop succeeds, and
     * ReciveCode passes it on unchanged.
     */
    String FileSelect="";
    EmojiEditText TextData;
    EmojiEditText TextTitle;
    Button BSend;
    ImageView ImageSelect;
    ProgressBar PS;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Replaces the process-wide default handler each time this activity is created, before any
        // other setup can throw.
        Thread.setDefaultUncaughtExceptionHandler(new TaggedExceptionHandler("UploadSend"));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload);
        Typeface tf=Typeface.createFromAsset(this.getAssets(),"Fonts/BHoma.ttf");
        TextData = findViewById(R.id.txtSend);
        TextTitle = findViewById(R.id.title);
        TextData.setTypeface(tf);
        TextTitle.setTypeface(tf);

        ImageSelect= findViewById(R.id.imageslect);
        TextView T=findViewById(R.id.labfirst);
        try {
            // A failure to install the emoji provider is ignored.
            EmojiManager.install(new GoogleEmojiProvider());}catch (Exception e){}


        PS= findViewById(R.id.progressBar4);
        PS.setVisibility(View.GONE);
        LinearLayout mvs = findViewById(R.id.mvs);
        if (Sync.Night)
        {
            // Night mode recolors the screen and builds a dark emoji popup; if a step throws, its
            // message is shown as a toast instead of stopping onCreate.
            try {
                mvs.setBackgroundColor(Color.BLACK);

                TextTitle.setTextColor(Color.WHITE);
                TextTitle.setBackgroundColor(Color.parseColor("#3F3F3F"));
                TextTitle.setHintTextColor(Color.parseColor("#9A9A9A"));
                TextData.setTextColor(Color.WHITE);
                TextData.setBackgroundColor(Color.parseColor("#3F3F3F"));
                TextData.setHintTextColor(Color.parseColor("#9A9A9A"));


                // The popup is bound to TextData only, so TextTitle gets no emoji keyboard.
                emojiPopup= EmojiPopup.Builder.fromRootView(mvs).setBackgroundColor(Color.parseColor("#1E1E1E")).setIconColor(Color.WHITE).setDividerColor(Color.RED).build(TextData);

            }
            catch (Exception e)
            {

                Toast.makeText(getApplicationContext(),e.getMessage(),
                        Toast.LENGTH_SHORT).show();

            }


        }
        else
        {
            emojiPopup=EmojiPopup.Builder.fromRootView(mvs).build(TextData);
        }

        setTheme("آشتراک گذاری فایل");
        // AC is assigned only after the views and the theme are set up.
        Uploadsend.AC=Uploadsend.this;
        T.setTypeface(tf);
        ImageSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelectFile();
            }
        });

         final ImageButton emojiButton = findViewById(R.id.btnemoji);

            emojiButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    emojiPopup.toggle();
                }
            });



        BSend=findViewById(R.id.SendData);
        BSend.setTypeface(tf);
        BSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SendData();
            }
        });

    }
    void SendData()
    {
        // Both fields are cleaned the same way: Persian yeh and keheh become their Arabic forms,
        // apostrophes are dropped and the ends are trimmed. For example, "it's x" becomes "its x",
        // which has five characters and so passes the check.
        String Copy=TextTitle.getText().toString().replace("ی", "ي").replace("ک", "ك").replace("'", "").trim();
        String Send= TextData.getText().toString().replace("ی", "ي").replace("ک", "ك").replace("'", "").trim();

        // The length check uses the cleaned title, so leading and trailing spaces do not count.
        if (Copy.length()<5)
        {
            ToastC.ToastShow(getApplicationContext(),"تیتر شما کوتاه است !");
        }
        else {
            // Hiding the button stops a second post while this one is running.
            BSend.setVisibility(View.GONE);
            // The title and text are joined into one string with a backtick; for example, "Hello"
            // and "body" give "Hello`body".
            Data.DownloadString("UploadSender", false, Copy+ "`" + Send );
        }
    }
    public void ReciveCode(String Code)
    {
            // The progress bar stays hidden from onCreate until the upload starts here.
            PS.setVisibility(View.VISIBLE);
            // Uploads FileSelect under the given code, passing it even when it is still "" because
            // no file was chosen.
            Data.SendMessageAndFile("UploadSender",Code,FileSelect,false);
    }
    public void Progress(int X)
    {
        try {
            // Failures from setProgress are ignored.
            PS.setProgress(X);
        }catch (Exception c){}
    }
    public  void Complete()
    {
        // Closes the activity, after which onDestroy clears AC.
        finish();
    }
    /**
     * The navigation bar color is set in its own try, so a failure there does not stop the toolbar
     * setup. The toolbar uses field 0 of Sync.Theme, and both system bars use field 1.
     */
    public void setTheme(String title) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = this.getWindow();
                window.setNavigationBarColor(Color.parseColor(Sync.Theme.split("~")[1]));

            }
        }
        catch (Exception e)
        {

        }
        try {

            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            toolbar.setBackgroundColor(Color.parseColor(Sync.Theme.split("~")[0]));
            // The built-in title is cleared because the text is shown in the toolbar's own
            // toolbarMessage view.
            setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            Typeface tf = Typeface.createFromAsset(getAssets(), "Fonts/BHoma.ttf");
            TextView tt = toolbar.findViewById(R.id.toolbarMessage);
            tt.setText(title);
            tt.setTextSize(12);
            tt.setTypeface(tf);
            // Change status bar color
            Window window = this.getWindow();

            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(Color.parseColor(Sync.Theme.split("~")[1]));

            }
        } catch (Exception ignored) {
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker or crop returns another result code and is ignored.
        if (resultCode==RESULT_OK) {
            try {

                // Request 12 is a picker result and 22 is a crop result. The MIME type picks audio
                // or video; without one, "mp3" and "mp4" are matched anywhere in the lowercased path.
                // Everything else goes to the cropper, and its output becomes FileSelect.
                if (requestCode == 12) {
                    Uri contentURI = data.getData();
                    // Every picker in SelectFile returns with request 12, so the file type has to
                    // be worked out here from the MIME type or the resolved path.
                    String path = getImageFilePath(contentURI);
                    String lower = path.toLowerCase();
                    String mime = getContentResolver().getType(contentURI);
                    if (mime != null ? mime.startsWith("audio/") : lower.indexOf("mp3",0)>=0)
                    {
                        FileSelect=path;
                        ImageSelect.setImageResource(R.drawable.musicselect);
                    }
                    else {
                        if (mime != null ? mime.startsWith("video/") : lower.indexOf("mp4",0)>=0)
                        {
                            FileSelect=path;
                            ImageSelect.setImageResource(R.drawable.videoplay);
                        }
                        else {
                            startActivityForResult(CropImage.activity(contentURI)
                                    .setActivityMenuIconColor(Color.parseColor("#CF540E"))
                                    .setCropMenuCropButtonIcon(R.drawable.success2)
                                    .getIntent(this), 22);
                        }
                    }
                }
                else if (requestCode == 22) {
                    CropImage.ActivityResult result = CropImage.getActivityResult(data);
                    // The cropper returns a file URI, so its path is stored directly and then
                    // previewed with Glide.
                    FileSelect=result.getUri().getPath();
                    Glide.with(getApplicationContext()).load(new File(FileSelect)).into(ImageSelect);
                }

            } catch (Exception e) {
                // Any failure while handling the result is shown as a toast with its message.
                ToastC.ToastShow(getApplicationContext(),e.getMessage());
            }
        }
    }

    public String getImageFilePath(Uri uri) {
        String path = "";
        try {
            File file = new File(uri.getPath());
            // The ID is the text after the last colon of the URI path; for example,
            // "/document/image:57" gives "57", which is looked up as an _ID in MediaStore.Images.
            String[] filePath = file.getPath().split(":");
            String image_id = filePath[filePath.length - 1];
            Cursor CURSOR = getContentResolver()
                    .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                            MediaStore.Images.Media._ID + " = ? ",
                            new String[]{image_id}, null);
            if (CURSOR != null) {
                try {
                    // If no row matches, moveToFirst fails and getString throws, so the catch
                    // below falls back to getPath.
                    CURSOR.moveToFirst();
                    path = CURSOR.getString(CURSOR
                            .getColumnIndex(MediaStore.Images.Media.DATA));
                } finally {
                    CURSOR.close();
                }
            }
            else {
                CURSOR.close();
                path = getPath(getApplicationContext(), uri);
            }
        }
        catch (Exception e)
        {
            // Any failure in the MediaStore lookup falls back to getPath.
            path = getPath(getApplicationContext(), uri);
        }

        return path;
    }
    public String getPath(Context context, Uri uri) {
        String selection = null;
        String[] selectionArgs = null;
        // Document URIs (KitKat and later) are resolved through the matching MediaStore table
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context.getApplicationContext(), uri)) {
            final String id = DocumentsContract.getDocumentId(uri);
            // The document ID's prefix picks the table, and the part after the colon becomes the
            // _id selection. For example, "video:42" queries MediaStore.Video for _id 42, while
            // other prefixes keep the document URI itself.
            String type = id.split(":")[0];
            if ("image".equals(type)) {
                uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            } else if ("video".equals(type)) {
                uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            } else if ("audio".equals(type)) {
                uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            }
            if (id.indexOf(':') >= 0) {
                selection = "_id=?";
                selectionArgs = new String[] {
                        id.split(":")[1]
                };
            }
        }
        // Content URIs are queried for the DATA column; a failed query or an empty result gives
        // null, as does any scheme other than content or file.
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {
                    MediaStore.Images.Media.DATA
            };
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver()
                        .query(uri, projection, selection, selectionArgs, null);
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                if (cursor.moveToFirst()) {
                    return cursor.getString(column_index);
                }
            } catch (Exception e) {
            } finally {
                if (cursor != null) cursor.close();
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            // A file URI already holds the path, so no query is needed.
            return uri.getPath();
        }
        return null;
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menusocialsend, menu);
        return super.onCreateOptionsMenu(menu);

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items are told apart by their order value, not their ID: 1 opens the help pager, 2 sends
        // just like the Send button, and any other order runs onBackPressed.
        switch (item.getOrder()) {

            case 1:
                Intent intent=new Intent(this,PagerViewImage.class);
                intent.putExtra("Fun","HelpShow");
                intent.putExtra("Data","83");
                intent.putExtra("Title","راهنما");
                intent.putExtra("Action","ShowRN");
                intent.putExtra("Image","0");
                intent.putExtra("w",0);
                intent.putExtra("h",0);
                startActivity(intent);
                break;

            case 2:
                SendData();
                break;
            default:
                this.onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }
    public void SelectFile()
    {   try {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View pickNameView = inflater.inflate(R.layout.selectmessage, null);
        // Each entry's ID, not its position, picks the picker below, so the list order can change
        // without changing the mapping.
        final List<ListAD.SelectItem >Select=new ArrayList<ListAD.SelectItem >();

        ListAD.SelectItem o= new ListAD.SelectItem();
        o.ID=0;
        o.Image="mfilm";
        o.Name="ویدئو";
        Select.add(o);
        ListAD.SelectItem imageItem= new ListAD.SelectItem();
        imageItem.ID=1;
        imageItem.Image="gallerymin";
        imageItem.Name="عکس";
        Select.add(imageItem);
        ListAD.SelectItem musicItem= new ListAD.SelectItem();
        musicItem.ID=2;
        musicItem.Image="musicselect";
        musicItem.Name="موزیک";
        Select.add(musicItem);


        ListView L = pickNameView.findViewById(R.id.selectMessage);
        if (Sync.Night)
        {
            L.setBackgroundColor(Color.parseColor("#404040"));
        }
        L.setAdapter(new ShowItemSelectAlert(this, R.layout.rowyoutext2, Select));
        androidx.appcompat.app.AlertDialog.Builder pickDialog = new androidx.appcompat.app.AlertDialog.Builder(this);
        pickDialog.setView(pickNameView);
        final androidx.appcompat.app.AlertDialog dialog;
        dialog = pickDialog.create();
        L.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                // The dialog is closed before the picker starts.
                dialog.hide();
                dialog.dismiss();
                switch (Select.get(position).ID) {

                    case 0:
                        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        // setType clears the data URI given in the constructor, so this becomes a
                        // plain pick by the video MIME type.
                        i.setType("video/*");
                        startActivityForResult(i, 12);
                        break;
                    case 1:
                        Intent pickPhoto = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        pickPhoto.setType("image/*");
                        pickPhoto.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
                        // setType has already cleared the Images URI, and the action is then
                        // replaced with ACTION_GET_CONTENT and wrapped in a chooser.
                        pickPhoto.setAction(Intent.ACTION_GET_CONTENT);
                        startActivityForResult(Intent.createChooser(pickPhoto, "انتخاب"), 12);
                        break;
                    case 2:
                        // MyApp.SELECTFILE is set only for the music picker.
                        MyApp.SELECTFILE=true;
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
                        // All three pickers share request code 12, so onActivityResult tells them
                        // apart by MIME type or path.
                        startActivityForResult(intent, 12);
                        break;

                }

            }
        });
        // If building the dialog fails, the exception is ignored and no dialog appears.
        dialog.show();
    }
    catch (Exception ignored)
    {

    }
    }


}
