/*
 * Lets the user write a new text post or edit an existing one, with an optional font, a tag, a
 * private flag and an attached image, audio or video file. onCreate reads the Intent extras. In
 * edit mode it parses the prior text and hides the tag row; otherwise it asks
 * Data.DownloadString("getTagSocialSend") for tags. setTag, SelectTag, ReciveCode and Progress are
 * public entry points that take reply strings, the chosen tag or progress values from other code,
 * reaching this screen through the static AC. SendData builds a backtick-separated payload.
 * ReciveCode then either finishes or uploads FileSelect, which is filled from FileExplorer.Result
 * in onResume or from crop results in onActivityResult.
 */
package in.prirero.messenger.ui.socialSend;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.theartofdev.edmodo.cropper.CropImage;
import com.vanniktech.emoji.EmojiEditText;
import com.vanniktech.emoji.EmojiManager;
import com.vanniktech.emoji.EmojiPopup;
import com.vanniktech.emoji.google.GoogleEmojiProvider;

import in.prirero.messenger.Data;
import in.prirero.messenger.DataBase;
import in.prirero.messenger.FileExplorer;
import in.prirero.messenger.ListAD;
import in.prirero.messenger.MainFirst;
import in.prirero.messenger.R;
import in.prirero.messenger.REQPermtion;
import in.prirero.messenger.ShowItemSelectAlert;
import in.prirero.messenger.Sync;
import in.prirero.messenger.ToastC;
import in.prirero.messenger.TaggedExceptionHandler;
import in.prirero.messenger.ui.main.HomeList;
import in.prirero.messenger.ui.result.PagerViewImage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class socialsend extends AppCompatActivity {
    /**
     * Request name taken from the "Fun" extra and passed unchanged to Data.DownloadString when the
     * post is sent.
     */
    String Fun ="";
    /**
     * Post id, set only in edit mode; when non-empty, SendData puts it in front of the payload
     * followed by a backtick.
     */
    String ID="";
    /**
     * Static handle to the running screen, assigned near the end of onCreate and set back to null
     * in finish(), so other code can reach it only while it is open.
     */
    public static socialsend AC;
    EmojiEditText TextData;
    EmojiPopup emojiPopup;
    /**
     * Set just before FileExplorer is started, so onResume reads FileExplorer.Result once after
     * returning from it and not on every resume.
     */
    boolean FileManagerSEL=false;
    RecyclerView recyclerView;
    CheckBox selPrivate;
    TAG adapter;
    /**
     * Command of the chosen tag, set through SelectTag; an empty value makes SendData refuse to
     * send while the tag row is visible.
     */
    String Tag="";
    Button BSend;
    /**
     * Either empty, meaning the default font, or "®" followed by a font code; it is appended
     * verbatim to the post text and stored in the "FontSelect" setting.
     */
    String FontSelect="";
    ProgressBar PS;
    ImageView ImageSelect;
    /**
     * Path of the attachment; empty means text only. It decides the payload's trailing `0 or `1
     * and whether ReciveCode uploads a file.
     */
    String FileSelect="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Installed first, so a crash anywhere in the setup below is handled by the tagged
        // handler.
        Thread.setDefaultUncaughtExceptionHandler(new TaggedExceptionHandler("SocialSend"));


        try {
            // Runs before setContentView because the layout holds an EmojiEditText; any exception
            // here is ignored so the screen still opens.
            EmojiManager.install(new GoogleEmojiProvider());
        } catch (Exception ex) {
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_socialsend);
        Typeface myTypeface = Typeface.createFromAsset(getAssets(),"Fonts/BHoma.ttf");
        TextData=findViewById(R.id.txtSend);
        TextData.setTypeface(myTypeface);
        recyclerView = findViewById(R.id.rvTAG);
        ImageSelect= findViewById(R.id.imageslect);
        TextView tagLabel=findViewById(R.id.labfirst);
        selPrivate=findViewById(R.id.selPrivate);
        selPrivate.setTypeface(myTypeface);
        // Only recolors the checkbox label, green when checked and grey otherwise; SendData reads
        // the checked state itself.
        selPrivate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selPrivate.isChecked())
                {
                    selPrivate.setTextColor(Color.parseColor("#07A857"));
                }
                else
                {
                    selPrivate.setTextColor(Color.parseColor("#858585"));

                }
            }
        });

        PS=findViewById(R.id.progressBar4);
        PS.setVisibility(View.GONE);
        Intent it= getIntent();
        Fun=it.getStringExtra("Fun");
        // The Intent must carry a "Type" extra, since equals is called on it directly; "Edit"
        // selects edit mode and any other value starts a new post.
        if(it.getStringExtra("Type").equals("Edit"))
        {
            //ویرایش
            selPrivate.setVisibility(View.GONE);
            String textExtra= it.getStringExtra("Text");
            // The "Text" extra has the form flag~body, where flag "1" shows the attachment picker.
            // For example "1~hello®F3" shows the picker and leaves "hello®F3" as the body.
            String[] textParts=textExtra.split("~");
            if(textParts[0].equals("1"))
            {
                ImageSelect.setVisibility(View.VISIBLE);
            }
            else
            {
                ImageSelect.setVisibility(View.GONE);
            }
            String s= textParts[1];
            String []fontParts;
            Cursor editFontCursor;
            // A "®" marks a font suffix. For "hello®F3" the split gives "F3", the text box gets
            // "hello" and FontSelect becomes "®F3".
            if(s.indexOf("®")>=0)
            {
                fontParts=s.split("®");
                s=s.replace("®"+fontParts[1],"");
                TextData.setText(s);
                FontSelect="®"+fontParts[1];
                try {
                    // Looks up the font row by its code; as used here, column 5 holds the text
                    // size and column 6 the color. The font file is read from the app's data
                    // folder as code plus ".ttf". Any failure, such as a missing row or file,
                    // resets FontSelect to empty.
                    editFontCursor = DataBase.RunQueryWithResultMain("select * from TFont2 where Code="+DatabaseUtils.sqlEscapeString(fontParts[1]));
                    editFontCursor.moveToFirst();
                    Typeface tf;
                    tf= Typeface.createFromFile("/data/data/in.prirero.messenger/"+fontParts[1]+".ttf");
                    TextData.setTypeface(tf);
                    TextData.setTextSize(Integer.parseInt(editFontCursor.getString(5)));
                    // In night mode the stored color is skipped; the night colors are set further
                    // down.
                    if(!Sync.Night) {
                        TextData.setTextColor(Color.parseColor(editFontCursor.getString(6)));
                    }
                    editFontCursor.close();
                }
                catch(Exception ex)
                {
                    FontSelect="";
                }
            }
            else
            {
                TextData.setText(s);
                FontSelect="";

            }
            // Hiding the tag list makes SendData leave out the tag part and makes ReciveCode
            // report an edit instead of a new post.
            ID=it.getStringExtra("ID");
            recyclerView.setVisibility(View.GONE);
            tagLabel.setVisibility(View.GONE);
        }
        else
        {
            // New post only: asks for the tag list with an empty argument; the tag row stays empty
            // until setTag builds its adapter.
            Data.DownloadString("getTagSocialSend",false,"");
        }

        // Theme and title are applied after the edit/new branch; AC is set only after that.
        setTheme(it.getStringExtra("Title"));
        AC=this;

        tagLabel.setTypeface(myTypeface);
        ImageSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!checkWriteExternalPermission()) {
                    REQPermtion.ShowMessage(socialsend.this,1,19);

                }
                else
                {
                    // Marks that onResume should read FileExplorer.Result once this screen comes
                    // back to the front.
                    FileManagerSEL=true;
                    Intent explorerIntent=new Intent(socialsend.this,FileExplorer.class);
                    explorerIntent.putExtra("EnableAnySelect",false);
                    startActivity(explorerIntent);
                }
            }
        });
            LinearLayout mainView = findViewById(R.id.mvs);
            ImageButton emoji =findViewById(R.id.btnemoji);
            emoji.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    emojiPopup.toggle();
                }
            });
            ImageButton font =findViewById(R.id.btnfont);
            font.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FontSelect();
                }
            });
            BSend =findViewById(R.id.SendData);
        BSend.setTypeface(myTypeface);
            BSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SendData();
                }
            });
        if(Sync.Night) {
            TextData.setTextColor(Color.WHITE);
            TextData.setBackgroundColor(Color.parseColor("#1E1E1E"));
            TextData.setHintTextColor(Color.parseColor("#BEBEBE"));
            mainView.setBackgroundColor(Color.BLACK);
            tagLabel.setTextColor(Color.WHITE);
            LinearLayout contentLayout=findViewById(R.id.mvs);
            contentLayout.setBackgroundColor(Color.BLACK);
            // The popup is built from the root layout and bound to the text box. It is created in
            // this same onCreate, before the emoji button can be tapped.
            emojiPopup = EmojiPopup.Builder.fromRootView(mainView).setBackgroundColor(Color.BLACK).setIconColor(Color.WHITE).setDividerColor(Color.RED).build(TextData);
        }
        else {
            emojiPopup = EmojiPopup.Builder.fromRootView(mainView).build(TextData);
        }
        String savedFont;
        // Runs after the edit-mode parsing, so a non-null stored font replaces any font parsed
        // from the edited post.
        savedFont= DataBase.TSettingReturn("FontSelect");
        if(savedFont!=null) {
            Typeface Bhoma;
            FontSelect=savedFont;
            try {
                // The "®" marker is removed to get the bare font code, which names both the .ttf
                // file and the TFont2 row.
                Bhoma = Typeface.createFromFile("/data/data/in.prirero.messenger/"+FontSelect.replace("®","")+".ttf");
                TextData.setTypeface(Bhoma);
                Cursor savedFontCursor= DataBase.RunQueryWithResultMain("select * from TFont2 where Code="+DatabaseUtils.sqlEscapeString(FontSelect.replace("®","")));
                try {
                    savedFontCursor.moveToFirst();
                    if(!Sync.Night) {
                        TextData.setTextColor(Color.parseColor(savedFontCursor.getString(6)));
                    }
                    TextData.setTextSize(Integer.parseInt(savedFontCursor.getString(5)));
                } finally {
                    savedFontCursor.close();
                }
            }
            catch(Exception ex)
            {
                // Falls back to the bundled font, but FontSelect keeps the stored value, so that
                // suffix is still sent with the post.
                Bhoma= Typeface.createFromAsset(TextData.getContext().getAssets(),"Fonts/BHoma.ttf");
                TextData.setTypeface(Bhoma);
            }
        }

    }

    /**
     * Handles the tag-list reply. "-100", "-200" and "-300" each show a message and close the
     * screen; "-300" first opens the HomeList renewal screen. Any other reply without "``" is
     * shown as a toast before finishing.
     */
    public void setTag(String Res)
    {
        try{
            if(Res.equals("-100"))
            {
                ToastC.ToastShow(getApplicationContext(),"اتصال به اینترنت برقرار نشد");
                finish();
            }
            else if(Res.equals("-200"))
            {
                ToastC.ToastShow(getApplicationContext(),"موقتا امکان ارسال پست توسط شما نیست");
                finish();
            }
            else if(Res.equals("-300"))
            {

                Intent it=new Intent(socialsend.this,HomeList.class);
                it.putExtra("Fun","TamdidMainNoSearchUpdate");
                it.putExtra("Data","");
                it.putExtra("Title","تمدید اشتراک");
                startActivity(it);
                ToastC.ToastShow(getApplicationContext(),"ابتدا اشتراک اکانت خود را تمدید کنید");
                finish();

            }
            else
            {
                if(Res.indexOf("``",0)> -1){
                    // Entries are separated by "``" and each is label~command. For example
                    // "News~n1``Sport~s2" gives two inactive items. A single entry has no "``" and
                    // so takes the error branch.
                    String []res= Res.split("``");
                    ArrayList<ListAD.ListTagSocial> Td=new ArrayList<ListAD.ListTagSocial>();
                    for(String r:res){
                        String []sp=r.split("~");
                        ListAD.ListTagSocial lx=new ListAD.ListTagSocial();
                        lx.Active=false;
                        lx.Show=sp[0];
                        lx.Command=sp[1];
                        Td.add(lx);
                    }
                    // Horizontal list with reverseLayout true, so the first tag is placed at the
                    // end edge of the row.
                    LinearLayoutManager HorLinearLayout = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, true);
                    recyclerView.setLayoutManager(HorLinearLayout);
                    adapter=new TAG(getApplicationContext(),Td);
                    recyclerView.setAdapter(adapter);
                }
                else {
                    ToastC.ToastShow(getApplicationContext(), Res);
                    finish();
                }
            }
        }
        catch(Exception ex)
        {

        }

    }
    /**
     * Public so other code can report the chosen tag command; SendData reads it later.
     */
    public void SelectTag(String Tag)
    {
        this.Tag=Tag;
    }
    void SendData()
    {
        // Normalizes the text before sending. Persian yeh and keheh are replaced with their Arabic
        // forms. Apostrophes, commas and the ~ and ` characters that the payload uses as
        // separators are removed, then the text is trimmed.
        String s= TextData.getText().toString();
        s= s.replace("ی","ي");
        s= s.replace("ک","ك");
        s=s.replace("'","");
        s=s.replace("~","");
        s=s.replace("`","");
        s=s.replace(",","");
        s=s.trim();
        String Tags="";
        // Checked after cleanup, so "  hi~~  " counts as 2 characters and is rejected.
        if(s.length()<10)
        {
            ToastC.ToastShow(getApplicationContext(),"پست شما کوتاه است !");
        }
        else {
            // The tag part is added only for new posts, where the tag list is visible.
            if(recyclerView.getVisibility()==View.VISIBLE) {
                if(Tag.equals(""))
                    {
                    ToastC.ToastShow(getApplicationContext(), "تگ انتخاب نشده");
                    return;
                }
                // Tag part is `tag` followed by the private flag; for tag "n1" with private
                // checked it becomes "`n1`1".
                Tags="`"+Tag+"`";
                if(selPrivate.isChecked())
                {
                    Tags=Tags+"1";
                }
                else
                {
                    Tags=Tags+"0";
                }
            }
            // The send button is hidden and all inputs are disabled until ReciveCode re-enables
            // them after a failed reply.
            BSend.setVisibility(View.GONE);

            String idPrefix="";
            if(!ID.equals(""))
            {
                idPrefix=ID+"`";
            }

            ImageSelect.setEnabled(false);
            TextData.setEnabled(false);
            BSend.setEnabled(false);
            // Payload is [id`]text[font][tags]`0 or `1, with the last digit telling whether a file
            // follows. For a new post "hello world" with font "®F3", tag "n1", private checked and
            // no file, it is "hello world®F3`n1`1`0". Editing post 42 with an image gives
            // "42`hello world®F3`1".
            if(FileSelect.equals(""))
            {
                Data.DownloadString(Fun,false, idPrefix + s+FontSelect+Tags+"`0");
            }
            else {
                Data.DownloadString(Fun, false, idPrefix + s+FontSelect+Tags+"`1");
            }
        }
    }

    @Override
    protected void onResume() {
        // The flag is cleared first, so later resumes do not act on the same FileExplorer.Result
        // again.
        if(FileManagerSEL) {
            FileManagerSEL=false;
            if (!FileExplorer.Result.equals("")) {
                String lower = FileExplorer.Result.toLowerCase();
                // The extension is matched anywhere in the lowercased path. Video and audio are
                // taken as they are, images go through a crop-shape dialog, and anything else only
                // shows a format toast.
                if (lower.indexOf(".mp3", 0) > -1 || lower.indexOf(".png", 0) > -1 || lower.indexOf(".jpg", 0) > -1 || lower.indexOf(".jpeg", 0) > -1 || lower.indexOf(".mp4", 0) > -1) {


                    if (FileExplorer.Result.toLowerCase().indexOf("mp4", 0) >=0) {
                        FileSelect=FileExplorer.Result;
                        ImageSelect.setImageResource(R.drawable.videoplay);
                    } else {
                        if (FileExplorer.Result.toLowerCase().indexOf("mp3", 0) >= 0) {
                            //mp3
                            FileSelect = FileExplorer.Result;
                            try {
                                // Uses the audio file's embedded cover art when there is one,
                                // otherwise a music icon; any read error also falls back to the
                                // icon.
                                Bitmap art = getAlbumImage(FileSelect);
                                if (art != null) {
                                    Glide.with(getApplicationContext()).load(art).into(ImageSelect);
                                } else {
                                    ImageSelect.setImageResource(R.drawable.musicselect);
                                }
                            } catch (Exception ex) {
                                ImageSelect.setImageResource(R.drawable.musicselect);
                            }
                        } else {
                            // Two crop shapes are offered: ID 0 crops square (16:16) and ID 1
                            // crops 16:9. Both use request code 22, so onActivityResult stores the
                            // cropped file in FileSelect.
                            View dialogView = getLayoutInflater().inflate(R.layout.selectmessage, null);
                            List<ListAD.SelectItem> options=new ArrayList<ListAD.SelectItem>();
                            ListAD.SelectItem squareOption=new ListAD.SelectItem();
                            ListAD.SelectItem wideOption=new ListAD.SelectItem();

                                squareOption.ID=0;
                                squareOption.Image="c11";
                                squareOption.Name="برش مربعی";
                                options.add(squareOption);
                                wideOption.ID=1;
                                wideOption.Image="c169";
                                wideOption.Name="برش مستطیلی";
                                options.add(wideOption);
                            ListView optionList=dialogView.findViewById(R.id.selectMessage);

                            optionList.setAdapter(new ShowItemSelectAlert(this, R.layout.rowyoutext2, options));
                            if (Sync.Night)
                            {
                                optionList.setBackgroundColor(Color.parseColor("#404040"));
                            }

                            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                            dialogBuilder.setView(dialogView);
                            final AlertDialog pickerDialog = dialogBuilder.create();

                            optionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    pickerDialog.hide();
                                    pickerDialog.dismiss();

                                    // Switches on the item's ID rather than its list position.
                                    switch (options.get(position).ID) {
                                        case 0:

                                            Intent cropIntent=CropImage.activity(Uri.fromFile(new File(FileExplorer.Result)))
                                                    .setActivityMenuIconColor(Color.parseColor("#CF540E"))
                                                    .setCropMenuCropButtonIcon(R.drawable.success2)
                                                    .setAspectRatio(16, 16)
                                                    .setAllowCounterRotation(true)
                                                    .setFixAspectRatio(true)
                                                    .setAutoZoomEnabled(true)
                                                    .getIntent(socialsend.this);
                                            socialsend.this.startActivityForResult(cropIntent, 22);
                                            break;
                                        case 1:
                                            Intent wideCropIntent=CropImage.activity(Uri.fromFile(new File(FileExplorer.Result)))
                                                    .setActivityMenuIconColor(Color.parseColor("#CF540E"))
                                                    .setCropMenuCropButtonIcon(R.drawable.success2)
                                                    .setAspectRatio(16, 9)
                                                    .setAllowCounterRotation(true)
                                                    .setFixAspectRatio(true)
                                                    .setAutoZoomEnabled(true)
                                                    .getIntent(socialsend.this);
                                            startActivityForResult(wideCropIntent, 22);
                                            break;
                                    }

                                }
                            });
                            pickerDialog.show();
                        }
                    }
                } else {
                    ToastC.ToastShow(getApplication(), "فقط فرمت های عکس قابل ارسال است");
                }
            }
        }
        super.onResume();
    }
    /**
     * Returns null when the file has no embedded picture; setDataSource throws for an unreadable
     * path, which the caller catches.
     */
    private Bitmap getAlbumImage(String path) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        mmr.setDataSource(path);
        byte[] rawArt;
        Bitmap art = null;

        rawArt = mmr.getEmbeddedPicture();
        if (null != rawArt) art = BitmapFactory.decodeByteArray(rawArt, 0, rawArt.length);

        return art;
    }
    /**
     * A reply shorter than 10 characters counts as success. With no attachment the screen shows a
     * sent or edited message and closes. With an attachment, the reply and FileSelect are passed
     * to Data.SendMessageAndFile under "QPost" and the progress bar is shown. A longer reply is
     * shown as an error and the inputs are re-enabled.
     */
    public void ReciveCode(String s){
        if(s.length()<10) {
            if(FileSelect.equals("")) {
                if(recyclerView.getVisibility()==View.VISIBLE) {
                    ToastC.ToastShow(getApplicationContext(), " با موفقیت ارسال شد");
                }
                else
                {
                    ToastC.ToastShow(getApplicationContext(), " با موفقیت ویرایش شد");
                }

                finish();
            }
            else
            {
                PS.setVisibility(View.VISIBLE);
                Data.SendMessageAndFile("QPost",s,FileSelect,false);
            }
        }
        else
        {
            ToastC.ToastShow(getApplicationContext(), s);
            BSend.setVisibility(View.VISIBLE);
            BSend.setEnabled(true);
            TextData.setEnabled(true);
            ImageSelect.setEnabled(true);
        }
    }
    /**
     * Sets the upload progress bar shown by ReciveCode; any exception is ignored.
     */
    public void Progress(int a)
    {
        try {
            PS.setProgress(a);
        }
        catch(Exception ex){}
    }
    /**
     * Builds the font picker. The default entry comes first, with an empty Font and size 15,
     * followed by each downloaded TFont2 row in Sort order. Columns 0, 1, 5 and 6 give the code,
     * name, size and color.
     */
    void FontSelect(){
        try {
            View dialogView = getLayoutInflater().inflate(R.layout.selectmessage, null);
            List<ListAD.SelectItem> options=new ArrayList<ListAD.SelectItem>();
            ListAD.SelectItem defaultOption=new ListAD.SelectItem();
            Cursor fontRows= DataBase.RunQueryWithResultMain("Select * from TFont2 where Downloaded='1' order by Sort");
            try {
            defaultOption.Image="";
            defaultOption.Name="فونت پیشفرض";
            defaultOption.Font="";
            defaultOption.size=15;
            options.add(defaultOption);
            fontRows.moveToNext();
            ListAD.SelectItem fontOption;
            // moveToFirst resets the cursor after the earlier moveToNext, so the loop starts from
            // the first row and reads getCount rows.
            fontRows.moveToFirst();
            for (int i = 0; i < fontRows.getCount(); i++) {
                fontOption=new ListAD.SelectItem();
                fontOption.Image="";
                fontOption.Name=fontRows.getString(1);
                fontOption.Font=fontRows.getString(0);
                fontOption.size=Integer.parseInt(fontRows.getString(5));
                fontOption.Color=fontRows.getString(6);
                options.add(fontOption);
                fontRows.moveToNext();
            }
            } finally {
                fontRows.close();
            }
            ListView optionList=dialogView.findViewById(R.id.selectMessage);
            optionList.setAdapter(new FontList(getApplicationContext(), R.layout.rowyoutext2, options));
            if (Sync.Night)
            {
                optionList.setBackgroundColor(Color.parseColor("#404040"));
            }

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setView(dialogView);
            final AlertDialog pickerDialog = dialogBuilder.create();

            optionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    pickerDialog.hide();
                    pickerDialog.dismiss();
                    // An empty Font means the default entry and clears FontSelect; otherwise the
                    // code gets the "®" marker. The choice is stored at once, so onCreate restores
                    // it the next time.
                    if(options.get(position).Font.equals(""))
                    {
                        FontSelect="";
                    }
                    else
                    {
                        FontSelect="®"+options.get(position).Font;
                    }

                    DataBase.UpdateTSetting("FontSelect",FontSelect);

                    try {
                        Typeface Bhoma;
                        // For the default entry the path ends in "/.ttf"; when loading throws, the
                        // catch switches to the bundled font and leaves size and color as they
                        // were.
                        Bhoma= Typeface.createFromFile("/data/data/in.prirero.messenger/"+options.get(position).Font+".ttf");
                        TextData.setTypeface(Bhoma);
                        TextData.setTextSize(options.get(position).size);
                        if(Sync.Night)
                        {
                            TextData.setTextColor(Color.WHITE);
                        }
                        else
                        {
                            TextData.setTextColor(Color.parseColor(options.get(position).Color));
                        }
                    }
                    catch(Exception ex)
                    {
                        Typeface Bhoma;
                        Bhoma= Typeface.createFromAsset(TextData.getContext().getAssets(),"Fonts/BHoma.ttf");
                        TextData.setTypeface(Bhoma);
                    }



                }
            });
            pickerDialog.show();
        }
        catch(Exception ex)
        {
            // Any failure while building the picker is shown as a toast with the exception
            // message.
            ToastC.ToastShow(getApplicationContext(),ex.getMessage());
        }
    }
    /**
     * Takes a String, so it overloads Activity.setTheme(int) and does not override it. Sync.Theme
     * is read as toolbarColor~barColor: part 0 colors the toolbar, part 1 the navigation and
     * status bars. Parse errors are ignored.
     */
    public void setTheme(String Title){
        try{
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setNavigationBarColor(Color.parseColor(Sync.Theme.split("~")[1]));
            }
        } catch (Exception ex) { }

        try {
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            toolbar.setBackgroundColor(Color.parseColor(Sync.Theme.split("~")[0]));
            setTitle("");
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);


            Typeface myTypeface = Typeface.createFromAsset(getAssets(), "Fonts/BHoma.ttf");
            TextView titleView = toolbar.findViewById(R.id.toolbarMessage);
            titleView.setText(Title);
            titleView.setTextSize(12);
            titleView.setTypeface(myTypeface);

            Window window = getWindow();
            // Clearing the translucent flag and adding the bar-background flag lets
            // setStatusBarColor take effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(Color.parseColor(Sync.Theme.split("~")[1]));
            }
        }
        catch(Exception ex){}
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled; a cancelled pick or crop leaves FileSelect
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            // Request 12 takes a picked item: an mp4 path is kept as it is, and anything else goes
            // to a free-ratio crop that returns as request 22.
            if (requestCode == 12) {
                final Uri pickedUri = data.getData();
                String img = getImageFilePath(pickedUri);
                if (img.toLowerCase().indexOf("mp4", 0) >= 0) {
                    FileSelect=img;
                    ImageSelect.setImageResource(R.drawable.videoplay);
                } else {
                    Intent cropIntent = CropImage.activity(pickedUri)
                            .setActivityMenuIconColor(Color.parseColor("#CF540E"))
                            .setCropMenuCropButtonIcon(R.drawable.success2)
                            .getIntent(this);
                    startActivityForResult(cropIntent, 22);
                }
            } else if (requestCode == 22) {
                // Request 22 is a crop result from here or from onResume; the cropped file's path
                // becomes the attachment and is shown in the preview.
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                Uri resultUri = result.getUri();
                FileSelect = resultUri.getPath();
                Glide.with(getApplicationContext()).load(new File(FileSelect)).into(ImageSelect);
            }
        }
    }
    @Override
    public void onBackPressed() {
        // Back asks for confirmation in a dialog that cannot be cancelled. The positive button
        // finishes the screen and the neutral button only closes the dialog.
        final AlertDialog alertDialog = new AlertDialog.Builder(this)
                .create();
        alertDialog.setCancelable(false);
        String s="آیا میخواهید از این بخش خارج شوید ؟\n\n";


        alertDialog.setMessage(s);
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                Typeface myTypeface = Typeface.createFromAsset(getBaseContext().getAssets(), "Fonts/BHoma.ttf");
                Button b = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                b.setTextSize(13);
                b.setBackgroundResource(R.drawable.ripelogin1);
                b.setTextColor(Color.parseColor("#FFFFFF"));
                b.setTypeface(myTypeface);
                b = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
                b.setTextSize(13);
                b.setTextColor(Color.parseColor("#14CB79"));
                b.setTypeface(myTypeface);
            }
        });
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "خروج", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();

            }
        });
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "بازگشت", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.show();
        // These views are looked up after show(), because the dialog builds its layout only when
        // it is first shown.
        TextView msgTxt = alertDialog.findViewById(android.R.id.message);
        TextView msgtitle = alertDialog.findViewById(R.id.alertTitle);
        Button b1=alertDialog.findViewById(android.R.id.button1);
        Button b2=alertDialog.findViewById(android.R.id.button2);
        Button b3=alertDialog.findViewById(android.R.id.button3);

        Typeface myTypeface = Typeface.createFromAsset(msgTxt.getContext().getAssets(), "Fonts/BHoma.ttf");
        msgTxt.setTypeface(myTypeface);
        msgtitle.setTypeface(myTypeface);
        b1.setTypeface(myTypeface);
        b2.setTypeface(myTypeface);
        b3.setTypeface(myTypeface);
        if (Sync.Night) {
            alertDialog.getWindow().setBackgroundDrawableResource(R.color.blackmin);
            msgTxt.setTextColor(Color.WHITE);
        }
    }
    /**
     * Takes the last ':'-separated part of the URI path as a media id. For example
     * "/document/image:1234" gives "1234", which is looked up in the images collection for its
     * DATA path. Any exception falls back to getPath.
     */
    public String getImageFilePath(Uri uri) {
        String path="";
        try {
            File f = new File(uri.getPath());
            String id = f.getPath().split(":")[f.getPath().split(":").length - 1];
            Cursor cursor = null;
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media._ID + " = ? ", new String[]{id}, null);
            if (cursor != null) {
                cursor.moveToFirst();
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                cursor.close();
            } else {
                cursor.close();
                path=getPath(getApplicationContext(), uri);
            }
        }
        catch (Exception ex){
            path=getPath(getApplicationContext(), uri);
        }
        return path;
    }
    /**
     * For document URIs the type prefix selects the MediaStore collection and the id after the
     * last ':' filters by _id. For example "video:77" queries the video collection with _id=77.
     * Content URIs return the DATA column of the first row, file URIs return their path, and all
     * other cases return null.
     */
    public String getPath(Context context, Uri uri) {
        // check here to KITKAT or new version
        boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        String selection = null;
        String[] selectionArgs = null;
        // DocumentProvider
        if (isKitKat && DocumentsContract.isDocumentUri(context.getApplicationContext(), uri)) {
            final String docId = DocumentsContract.getDocumentId(uri);
            final String[] split = docId.split(":");
            final String type = split[0];
            if ("image".equals(type)) {
                uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            } else if ("video".equals(type)) {
                uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            } else if ("audio".equals(type)) {
                uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            }
            selection = "_id=?";
            selectionArgs = new String[]{
                    split[split.length - 1]
            };
        }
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
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menusocialsend, menu);
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Menu items are told apart by their order, not their id: order 1 opens the help pager,
        // order 2 sends the post, and any other order shows the exit dialog.
        switch(menuItem.getOrder()) {
            case 1:
                Intent intent = new Intent(socialsend.this, PagerViewImage.class);
                intent.putExtra("Fun","HelpShow");
                intent.putExtra("Data","32");
                intent.putExtra("Title","راهنما");
                intent.putExtra("Action","ShowRN");
                intent.putExtra("Image","0");
                intent.putExtra("w", 0);
                intent.putExtra("h", 0);
                startActivity(intent);
                break;
            case 2:
                SendData();
                break;
            default:
                onBackPressed();
                break;

        }

        return super.onOptionsItemSelected(menuItem);
    }
    @Override
    public void finish() {
        // Clears the static handle before the screen finishes, on every path that calls finish().
        AC=null;
        super.finish();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after the framework's onDestroy and hands this instance to MainFirst.RemRam.
        MainFirst.RemRam(this);
    }
    private static boolean checkWriteExternalPermission() {
        return true;
    }
}
