/*
 * Runs one chat room screen: it shows the room's messages in a ListView, composes text with a
 * chosen color and an optional reply target, and offers emoji, sticker and gif panels, file
 * attachments, a room chooser and per-user action menus. Requests go out through
 * Data.DownloadStringChat as a verb plus a payload, and the public methods DataChat, ListRome,
 * ListUserOnline, ListUser, LinkREQ and getcon take text responses that use "``", "`" and "~" as
 * separators. All of them share Li, the message list that the adapter Ar reads, and the static
 * IDRome, which names the joined room or holds "-1" when none is joined. The static AC points at
 * the live instance and is cleared in finish(), and every delayed Runnable returns early once it
 * is null. Each Handler is also kept in HAND so onDestroy can cancel every pending callback.
 */
package in.prirero.messenger.ui.chat;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.ObjectKey;
import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.theartofdev.edmodo.cropper.CropImage;
import com.vanniktech.emoji.EmojiEditText;
import com.vanniktech.emoji.EmojiManager;
import com.vanniktech.emoji.EmojiPopup;
import com.vanniktech.emoji.google.GoogleEmojiProvider;

import in.prirero.messenger.Data;
import in.prirero.messenger.DataBase;
import in.prirero.messenger.DateTimeCAL;
import in.prirero.messenger.GifStore;
import in.prirero.messenger.INFOAPP;
import in.prirero.messenger.ListAD;
import in.prirero.messenger.MainFirst;
import in.prirero.messenger.MyApp;
import in.prirero.messenger.R;
import in.prirero.messenger.RESTART;
import in.prirero.messenger.RR;
import in.prirero.messenger.ShowItemSelectAlert;
import in.prirero.messenger.ShowListGroup;
import in.prirero.messenger.Sync;
import in.prirero.messenger.ToastC;
import in.prirero.messenger.TaggedExceptionHandler;
import in.prirero.messenger.opener;
import in.prirero.messenger.ui.main.Redirect;
import in.prirero.messenger.ui.result.AdapterALL;
import in.prirero.messenger.ui.result.PagerViewImage;
import in.prirero.messenger.ui.social.Report;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The activity implements RecycleViewSticker.ItemClickListener, so taps on the sticker tab strip
 * built in RUNStiker arrive in onItemClick below.
 */
public class chat  extends AppCompatActivity implements RecycleViewSticker.ItemClickListener{


    /**
     * Holds the running instance. onCreate sets it, the delayed task in onResume sets it back only
     * while it is still non-null, and finish() clears it. Each delayed Runnable in this class
     * checks it first and does nothing after the screen has finished.
     */
    public static chat AC = null;
    /**
     * Static, so it outlives a single instance. "-1" means no room. onResume and onStop send "On"
     * or "Off" only when it is set, the room chooser's cancel handler closes the screen when it is
     * "-1", and onDestroy resets it.
     */
    public static String IDRome = "-1";
    FloatingActionButton FL;
    public ProgressBar PRogress2 ;

    RecycleViewSticker adapter;

    /**
     * Comma-separated list of blocked sender IDs that DataChat uses to drop messages. An empty
     * string means not loaded yet, and "-" means loaded with nothing blocked.
     */
    public String BLOCK = "";
    /**
     * True while the gif tab of the sticker panel is active. GifSelect and StickerSelect set it,
     * and the add button in InstallGifAndSticker branches on it.
     */
    boolean Gif = false;

    /**
     * The sticker and gif panel. It is added to and removed from mDynamicLayoutsContainer as
     * ShowSticker changes, and it is never in the container twice.
     */
    View secondLayout;
    View AttachLayout;
    Button GifStickerAdd ;
    ImageView gifselect ;
    ImageView stickerselect;

    RecyclerView recyclerGif;
    AdapterGif adaptergif = null;

    /**
     * The reply bar and its label. The bar is visible while IDREPLAY names a message.
     */
    LinearLayout LRepay;
    TextView TReplay;

    @Override
    protected void onResume() {
        // Rejoins only when the screen went through onStop, onDestroy or ListRome, which set
        // EndActivty, and a room is selected. The first resume after onCreate finds EndActivty
        // false, so the history that onCreate requests is not loaded twice.
        if (EndActivty && !IDRome.equals("-1")){
            if (Ic!=null) Ic.setVisibility(View.VISIBLE);
            Data.DownloadStringChat("On",IDRome);
            STARTCHECK();
        }
        // A fresh Handler on each resume is recorded in HAND so that onDestroy can clear its
        // pending task together with the others.
        handler = new Handler(Looper.getMainLooper());
        HAND.add(handler);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Restores AC half a second after resuming, but only while it is non-null, so a
                // screen whose finish() has already run stays marked as gone.
                if(AC == null)
                    return;
                AC = chat.this;
            }
        }, 500);


        super.onResume();
    }

    /**
     * The chat list adapter, created on the first message batch in DataChat and reused afterwards
     * through setList and notifyDataSetChanged.
     */
    AdapterList Ar=null;
    public ListView Lv = null;
    private LinearLayout mDynamicLayoutsContainer;
    private LayoutInflater mInflater;
    TextView Tonline;

    /**
     * Vibration on replies is on by default. It turns off when a 'VibreChat' row exists in
     * TSettingApp: the row's presence matters, not its content.
     */
    boolean EnableVibre = true;
    /**
     * Every Handler this class creates is added here, so onDestroy can remove all pending blink,
     * reply-timeout and highlight callbacks in one loop.
     */
    List<Handler> HAND = new ArrayList<>();
    Runnable runnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Replaces the process-wide default uncaught exception handler each time this screen is
        // created.
        Thread.setDefaultUncaughtExceptionHandler(new TaggedExceptionHandler("Chat"));
        try {
            // Any exception from installing the emoji provider is swallowed so the screen still
            // opens without it.
            EmojiManager.install(new GoogleEmojiProvider());
        }catch (Exception ignored){}

        RESTART.SOCIAL=true;

        // The whole setup runs in one try. An exception shows its message as a toast and leaves
        // the views that come after the failing step unbound.
        try {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.activity_chat);
            Redirect.ActivityRun = this;

            Typeface BHoma = Typeface.createFromAsset(getAssets(), "Fonts/BHoma.ttf");

            LRepay = findViewById(R.id.replayLine);
            TReplay = findViewById(R.id.Replay);
            TReplay.setTypeface(BHoma);

            LinearLayout LSSend1 = findViewById(R.id.PanelSend2);

            ImageView closeRe = findViewById(R.id.closeReplay);
            // Closing the reply bar sets IDREPLAY back to "0", the value the send payload uses for
            // a message that replies to nothing.
            closeRe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LRepay.setVisibility(View.GONE);
                    IDREPLAY=  "0";
                }
            });


            Intent intent = getIntent();
            String EnableChat = null;

            // The extras are read inside a try. If the activity starts without extras, the read
            // throws, IDRome keeps its previous static value, NAME stays "" and EnableChat stays
            // null, so the send panel is hidden further down.
            try {

                IDRome = intent.getExtras().getString("IDRome");
                String Image = intent.getExtras().getString("ImageRome");
                NAME = intent.getExtras().getString("NameRome");

                // Calls this class's String overload of setTheme, which styles the bars and writes
                // the room name into the toolbar. It does not change the Android theme resource.
                setTheme(NAME);

                ImageView BImage = findViewById(R.id.ImageUserMessage);

                // The constant signature makes Glide reuse any cached image stored for the same
                // URL instead of fetching it again.
                Glide.with(getApplicationContext())
                        .load(Image)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .signature(new ObjectKey("1"))
                        .circleCrop()
                        .into(BImage);

                EnableChat = intent.getExtras().getString("EnableChat");
            }
            catch (Exception ignored){

            }


            // "1" shows the send panel and any other non-null value hides it. The same rule runs
            // again further down, where a null value also hides the panel.
            if (EnableChat != null){
                LSSend1 = findViewById(R.id.PanelSend2);
                if (EnableChat.equals("1")){LSSend1.setVisibility(View.VISIBLE);}
                else {LSSend1.setVisibility(View.GONE);}
            }

            // With no room name from the intent the toolbar is styled with an empty title. This is
            // the lobby mode that onBackPressed checks through NAME.
            if (NAME.equals("")){
                setTheme("");
            }
            Cursor REsult=null;
            try{
                REsult = DataBase.RunQueryWithResultMain("Select * from TSettingApp where ID='VibreChat'");
                if (REsult!=null && REsult.getCount()!=0) EnableVibre = false;
            }finally {
                if (REsult!=null){
                    try{
                        REsult.close();
                    }
                    catch (Exception ignored){}
                }
            }
            // Applies the saved chat wallpaper before the list is filled.
            BackgroundChange();

            // The block-list sync runs only while MainFirst.CheckBlock is false. After it the flag
            // is set, so later instances of this screen skip the sync.
            if (!MainFirst.CheckBlock) {

                Cursor RBlock=null;
                String IDB = "0";
                try {
                    // IDB becomes the first column of the TBLOCKP row with the highest ID, or
                    // stays "0" when the table is empty, and is sent along with GetListBlock.
                    RBlock =
                            DataBase.RunQueryWithResult(Sync.RUNIDUSER,"Select * from TBLOCKP order by ID desc");
                    if (RBlock!=null && RBlock.getCount()!=0){

                        RBlock.moveToFirst();
                        IDB =  RBlock.getString(0);

                    }
                } finally
                {
                    if (RBlock!=null){
                        try {
                            RBlock.close();
                        } catch (Exception ignored) {}
                    }
                }

                Data.DownloadString("GetListBlock", false, IDB);

                Sync.Send("Follower~" + Data.TokenFriend());

                MainFirst.CheckBlock = true;
            }

            Lv = findViewById(R.id.listMain);

            // The online indicator. It starts with the online image and is pulsed by the Runnable
            // below.
            Ic = findViewById(R.id.OnorOFF);
            Ic.setImageResource(R.drawable.online);

            handler = new Handler(Looper.getMainLooper());
            HAND.add(handler);
            // Pulses the indicator. When Ch is true it fades Ic out over 2000 ms and posts itself
            // again after 2000 ms; when false it fades back in and posts itself after 3200 ms. It
            // stops once AC is null, and after an exception it keeps posting itself on the 3200 ms
            // interval.
            runnable = new Runnable() {
                @Override
                public void run() {
                    if(AC == null)
                        return;
                    try {
                        if (Ch) {

                            Ic.animate().alpha(0.0f).setDuration(2000);
                            Ch = false;

                            handler.postAtTime(this, System.currentTimeMillis() + 2000);
                            handler.postDelayed(this, 2000);
                        }
                        else {
                            Ch = true;
                            Ic.animate().alpha(1.0f).setDuration(2000);

                            handler.postAtTime(this, System.currentTimeMillis() + 3200);
                            handler.postDelayed(this, 3200);
                        }

                    }
                    catch (Exception ignored)
                    {
                        handler.postAtTime(this, System.currentTimeMillis() + 3200);
                        handler.postDelayed(this, 3200);
                    }

                }
            };


            handler.postAtTime(runnable, System.currentTimeMillis()+ 180);
            handler.postDelayed(runnable, 180);

            // Marks the screen as active. onStop, onDestroy and ListRome set this back to true,
            // and onResume then rejoins.
            EndActivty = false;


            AC = this;
            Tonline = findViewById(R.id.toolbaronoff);
            Tonline.setTypeface(BHoma);


            PRogress2 = findViewById(R.id.PRLoad);

            LSSend1 = findViewById(R.id.PanelSend2);

            // The field LSSend keeps the send panel so that ListRome and the chooser's handlers
            // can show or hide it later.
            LSSend = LSSend1;

            if (EnableChat != null){

                if (EnableChat.equals("1")){LSSend1.setVisibility(View.VISIBLE);}
                else {LSSend1.setVisibility(View.GONE);}
            }
            else {
                // Without an EnableChat extra the send panel stays hidden until a room is chosen
                // in ListRome, which sets it from that room's EnableChat field.
                LSSend1.setVisibility(View.GONE);
            }

            mInflater = LayoutInflater.from(this);

            txtText = findViewById(R.id.txtMessageSend);

            mDynamicLayoutsContainer = findViewById(R.id.RowMessage);
            BSend = findViewById(R.id.ButtonSend);

            secondLayout = mInflater.inflate(R.layout.framesticker, null, false);
            AttachLayout = mInflater.inflate(R.layout.sendattack, null, false);

            // The container stays hidden until the sticker panel or an attachment view is put into
            // it.
            mDynamicLayoutsContainer.setVisibility(View.GONE);


            LinearLayout  emojiSource =  findViewById(R.id.RowMessage);

            // Both branches root the emoji popup at the same R.id.RowMessage container. The night
            // branch only adds dark colors to the popup, the panels and the input.
            if(Sync.Night){
                ImageView BackLayer = findViewById(R.id.imagebacklayer);
                BackLayer.setVisibility(View.VISIBLE);
                secondLayout.setBackgroundColor(Color.parseColor("#1E1E1E"));
                AttachLayout.setBackgroundColor(Color.parseColor("#1E1E1E"));
                txtText.setHintTextColor(Color.parseColor("#BEBEBE"));
                txtText.setTextColor(Color.WHITE);
                LinearLayout BTBSELECTSYM = findViewById(R.id.linearLayout);
                BTBSELECTSYM.setBackgroundColor(Color.parseColor("#1E1E1E"));
                mDynamicLayoutsContainer.setBackgroundColor(Color.BLACK);
                emojiPopup = EmojiPopup.Builder.fromRootView(mDynamicLayoutsContainer).setBackgroundColor(Color.parseColor("#1E1E1E"))
                        .setIconColor(Color.WHITE)
                        .setDividerColor(Color.RED)
                   .build(txtText);
            }

            else {
                emojiPopup = EmojiPopup.Builder.fromRootView(emojiSource ).build(txtText);
            }

            // A tap picks the message as the reply target. IDREPLAY takes its ID, the bar shows
            // the text cut to 30 characters, and sticker or gif messages get fixed labels instead.
            Lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,long ID) {
                    try {
                        ListAD.Chat tapped = getChatOrNull(position);
                        if (tapped == null) return;

                        String Ch;
                        if (tapped.Command == null) Ch = "";
                        else Ch = tapped.Command;

                        final String FIDREPLAY = tapped.ID;
                        IDREPLAY = FIDREPLAY;
                        try {

                            // A 45-character message shows its first 30 characters followed by "
                            // ...". Text of 30 characters or fewer is shown whole.
                            if (Ch.length() > 30) {
                                TReplay.setText("پاسخ: " + Ch.substring(0, 30) + " ...");
                            }
                            else {
                                TReplay.setText("پاسخ: " + Ch);
                            }
                        }
                        catch (Exception ignored){}

                        LRepay.setVisibility(View.VISIBLE);

                        String l = "";
                        // Sticker is lowercased before the checks, and a null Sticker becomes "",
                        // so plain text messages keep the text label.
                        if (tapped.Sticker != null) l = tapped.Sticker.toLowerCase();

                        if (l.indexOf("sticker",0)>=0){
                            TReplay.setText("پاسخ استیکر ...");
                        }
                        else
                        if (l.indexOf("gif",0)>=0){
                            TReplay.setText("پاسخ گیف ...");
                        }

                        // The keyboard is raised only when the sticker panel is closed, so a tap
                        // does not pull the keyboard over an open panel.
                        if (!ShowSticker) {

                            showKeyboard();
                            txtText.requestFocus();

                        }


                        // After 30 seconds the reply bar clears itself, but only if IDREPLAY still
                        // holds this message's ID. Example: tap message A, then message B within
                        // 30 s. A's timer finds IDREPLAY equal to B and leaves the bar alone, and
                        // B's own timer clears it later.
                        handler = new Handler(Looper.getMainLooper());
                        HAND.add(handler);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(AC == null)
                                    return;
                                if (IDREPLAY.equals(FIDREPLAY)){
                                    LRepay.setVisibility(View.GONE);
                                    IDREPLAY = "0";
                                }
                            }
                        }, 30000);


                    }
                    catch (Exception ignored){}

                }
            });

            // A long press on a valid row opens the profile, block and report menu in
            // MessageClick(int). Returning false means the long press is not reported as consumed.
            Lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> arg0, View v, int position, long id) {

                    if (isValidChatIndex(position)) {
                        MessageClick(position);
                    }

                    return false;
                }
            });

            Typeface katibehFONT = Typeface.createFromAsset(getAssets(), "Fonts/katibeh.ttf");
            TextView TDate =  findViewById(R.id.txtDate);
            try {
                TDate.setBackgroundResource(R.drawable.datechat);
            }
            catch (Exception ignored){}
            TDate.setTypeface(katibehFONT);
            // DateTimeCAL supplies a string of at least four '-'-separated parts. Each part goes
            // on its own line, and the first loses every "20" in either digit set, so "2024" shows
            // as "24". Fewer than four parts throws, and the outer catch shows a toast.
            String DateNow =  DateTimeCAL.getNowDateTime();

            String[] D = DateNow.split("-");
            TDate.setText(D[0].replace("۲۰","").replace("20","").replace("20","") + "\n" + D[1]+"\n" + D[2] + "\n" + D[3]);

            // The keyboard's Done and Send actions are swallowed by returning true without
            // sending. A message leaves only through the send button.
            txtText.setOnEditorActionListener(new TextView.OnEditorActionListener()

            {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE
                            ||  actionId == EditorInfo.IME_ACTION_SEND)

                    {

                        return true;
                    }
                    return false;
                }
            });


            // This button opens a color picker. The chosen color tints the input and is stored in
            // COLORSELECT as "#" plus the ARGB hex, for example 0xFF4488CC gives "#ff4488cc",
            // which goes out with each later message.
            ImageButton ATTACH = findViewById(R.id.Attach);
            ATTACH.setOnClickListener(new View.OnClickListener(

            ) {
                @Override
                public void onClick(View v) {
                    COL colorPickerDialog = new COL(chat.this, 0xFF4488CC,
                            new COL.OnColorSelectedListener() {

                                @Override
                                public void colorSelected(Integer color) {
                                    txtText.setTextColor(color);
                                    COLORSELECT = "#" +  Integer.toHexString(color);

                                }
                            });


                    colorPickerDialog.setTitle("رنگ خود را انتخاب نمایید");

                    colorPickerDialog.show();
                    // The dialog buttons exist only after show(), so the font is applied
                    // afterwards. Any failure here, such as a missing button, is ignored.
                    try{
                        Button B1 = colorPickerDialog.findViewById(android.R.id.button1);
                        Button B2 = colorPickerDialog.findViewById(android.R.id.button2);
                        Button B3 = colorPickerDialog.findViewById(android.R.id.button3);

                        Typeface BHOMADIALOG = Typeface.createFromAsset(B1.getContext().getAssets(), "Fonts/BHoma.ttf");

                        B1.setTypeface(BHOMADIALOG);
                        B2.setTypeface(BHOMADIALOG);
                        B3.setTypeface(BHOMADIALOG);

                        if (Sync.Night){
                            colorPickerDialog.getWindow().setBackgroundDrawableResource(R.color.blackmin);
                        }

                    }
                    catch (Exception e1){

                    }
                }
            });


            ImageButton emojiButton = findViewById(R.id.emojiButton);
            emojiButton.setOnClickListener(new View.OnClickListener(

            ) {
                @Override
                public void onClick(View v) {
                    // The sticker panel is closed before the emoji popup toggles, so the two never
                    // share the bottom area.
                    if (ShowSticker){
                        mDynamicLayoutsContainer.setVisibility(View.GONE);
                        try {
                            mDynamicLayoutsContainer.removeView(secondLayout);
                        }
                        catch (Exception ignored)
                        {

                        }
                        ShowSticker = false;
                     }
                    emojiPopup.toggle();
                }
            });


            // The panels are inflated a second time here. The gif and sticker tab views and
            // InstallGifAndSticker bind to these new instances, and these are the ones later added
            // to the container, so any code that looks up panel views must run after this point.
            secondLayout =mInflater.inflate(R.layout.framesticker, null, false);
            AttachLayout =mInflater.inflate(R.layout.sendattack, null, false);
            if (Sync.Night){
                secondLayout.setBackgroundColor(Color.parseColor("#1E1E1E"));
                AttachLayout.setBackgroundColor(Color.parseColor("#1E1E1E"));
            }

            gifselect = secondLayout.findViewById(R.id.gifselect);
            stickerselect = secondLayout.findViewById(R.id.stickerselect);

            InstallGifAndSticker();

            ImageButton btnSelectSym = findViewById(R.id.btnSelectsym);
            btnSelectSym.setOnClickListener(new View.OnClickListener(

            ) {
                @Override
                public void onClick(View v) {


                    // Opening the sticker panel dismisses the emoji popup first. Closing it gives
                    // the keyboard back to the text field.
                    emojiPopup.dismiss();
                    if (ShowSticker){

                        mDynamicLayoutsContainer.setVisibility(View.GONE);
                        try {
                            mDynamicLayoutsContainer.removeView(secondLayout);
                        }
                        catch (Exception ignored)
                        {

                        }
                        ShowSticker = false;

                        InputMethodManager InMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        InMethodManager.showSoftInput(txtText, 0);

                    }
                    else {

                        // On opening, the keyboard is hidden, the panel is added, RUNStiker
                        // rebuilds the sticker tabs, and the last used tab comes back from the
                        // "GIFM" setting: "1" opens gifs, while any other value or a missing one
                        // opens stickers.
                        hideKeyboard(chat.this);

                        ShowSticker = true;

                        mDynamicLayoutsContainer.setVisibility(View.VISIBLE);

                        mDynamicLayoutsContainer.addView(secondLayout);
                        RUNStiker();

                        String GIS = DataBase.TSettingReturn("GIFM");

                        if (GIS!=null)
                        {
                            if (GIS.equals("1")){
                                GifSelect();
                            }
                            else {
                                StickerSelect();
                            }

                        }
                        else {
                            StickerSelect();
                        }

                    }
                }
            });


                // Removes ~ ` ' [ and ] as they are typed. The payloads this class builds and
                // parses use backtick and ~ as field separators, so stripping them keeps each
                // message one field. The setText call fires this watcher again once, and that
                // second pass finds nothing left to strip.
                txtText.addTextChangedListener(new TextWatcher() {
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                        try {
                            String cm = txtText.getText() + "";
                            if (cm.indexOf("~",0)>=0 || cm.indexOf("`",0)>=0 || cm.indexOf("'",0)>=0 || cm.indexOf("]",0)>=0 || cm.indexOf("[",0)>=0 ) {
                                ToastC.ToastShow(getApplicationContext(), "امکان استفاده از کارکترهای []~`' نیست");
                                txtText.setText(cm.replace("`","").replace("~","").replace("'","").replace("[","").replace("]",""));
                            }
                        }
                        catch (Exception ignored)
                        {

                        }

                    }

                    public void afterTextChanged(Editable s) {
                    }

                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }
                });



            // Both gaining and losing focus run ClickTextBox, which closes the sticker panel and
            // turns list auto-scroll back on.
            txtText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    ClickTextBox();
                }
            });




            txtText. setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClickTextBox();
                    }
                }
            );

            txtText.setTypeface(BHoma);

            BSend.setOnClickListener(new View.OnClickListener()

            {
                @Override
                public void onClick(View view) {


                    String TEXT =  txtText.getText().toString();

                    // Before sending, the Persian forms of yeh and kaf are replaced with the
                    // Arabic forms and apostrophes are removed. Text that is empty after trimming
                    // is not sent.
                    String TEXTT = TEXT.replace("ی","ي");
                    TEXT = TEXTT.replace("ک","ك");
                    TEXT = TEXT.replace("'","");
                    TEXT = TEXT.trim();

                    if (TEXT.length() == 0) return;


                    LinearLayout LineSend =  findViewById(R.id.replayLine);
                    LineSend.setVisibility(View.GONE);

                    PRogress2.setVisibility(View.VISIBLE);

                    // The payload is room, text, color and reply ID, each followed by a backtick.
                    // Room "12", text "hi", default color and no reply give "12`hi`#000000`0`".
                    // The progress bar stays up until DataChat hides it on the next response.
                    Data.DownloadStringChat("send",IDRome + "`" + TEXT + "`" + COLORSELECT + "`" + IDREPLAY + "`" );

                    // The reply target is used once. Clearing it here makes the next message a
                    // plain one unless another row is tapped.
                    IDREPLAY = "0";

                    txtText.setText("");
                }
            });

            FL = findViewById(R.id.btnBackMessage);
            FLTEXT = findViewById(R.id.txtBackMessage);
            RELEndMessage = findViewById(R.id.RELEndMessage);
            RELEndMessage.setVisibility(View.GONE);
            // The jump-to-latest button hides the unread badge, resets NoREAD and turns
            // auto-scroll back on. It then scrolls by the list height times the item count, a
            // distance past the end, and falls back to selecting the last row if the scroll
            // throws.
            FL.setOnClickListener(new View.OnClickListener(

            ) {
                @Override
                public void onClick(View view) {


                    RELEndMessage.setVisibility(View.GONE);
                    Lv.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);

                    NoREAD = 0;
                    try {
                        Lv.smoothScrollBy(Lv.getHeight() * Lv.getCount(), 1000);

                    }catch (Exception e){
                        Lv.setSelection(Li.size()-1);
                    }

                }
            });

            // Ends setup by requesting the room list, the same request the Rooms menu item sends.
            Data.DownloadStringChat("getroom","");

        }
        catch (Exception e) {
            ToastC.ToastShow(this,e.getMessage());
        }
    }

    RecyclerView recyclerView;

   /**
    * The user ID that BLOCK was built for. It is static, so a change of Sync.RUNIDUSER is detected
    * across instances.
    */
   public static String STARTUSERBLOCK = "";

    /**
     * Rebuilds BLOCK when it is empty or was built for another user. TBLOCKP rows of TYPE 5 or 6
     * supply column 1, each followed by a comma. Rows 7 and 9 give "7,9,", and DataChat finds
     * sender 9 by searching ",7,9," for ",9,". With no rows, BLOCK becomes "-".
     */
    public void BLOCKLoad(){
        if (BLOCK.equals("") || !Sync.RUNIDUSER.equals(STARTUSERBLOCK)){
            STARTUSERBLOCK = Sync.RUNIDUSER;
            BLOCK = "";

            Cursor RBlock = null;
            try {
                RBlock =
                        DataBase.RunQueryWithResult(Sync.RUNIDUSER,"Select * from TBLOCKP where TYPE='5' or TYPE='6'");

                if (RBlock!=null && RBlock.getCount()!=0){

                    RBlock.moveToFirst();
                    for (int I = 0; I < RBlock.getCount(); I++)
                    {
                        BLOCK += RBlock.getString(1) + ",";
                        RBlock.moveToNext();
                    }
                }
                else
                {
                    BLOCK = "-";


                }

            } finally
            {
                if (RBlock!=null)
                {
                    try {

                        RBlock.close();

                    } catch (Exception ignored)
                    {

                    }

                }
            }



        }


        // Li is emptied in every case so that the next DataChat batch is parsed again with the
        // current block list and counts as a first load.
        Li.clear();


    }

    /**
     * Binds the panel's add button and the two tab icons. The add button asks for a refreshed gif
     * or sticker list through Sync.Send and then opens the gif store or the sticker page,
     * depending on Gif.
     */
    void InstallGifAndSticker(){

        GifStickerAdd = secondLayout.findViewById(R.id.NewGifStiker);
        Typeface BHoma = Typeface.createFromAsset(getAssets(), "Fonts/BHoma.ttf");
        GifStickerAdd.setTypeface(BHoma);

        if (Sync.Night){
            GifStickerAdd.setTextColor(Color.WHITE);
        }
        else {
            GifStickerAdd.setTextColor(Color.BLACK);
        }
        GifStickerAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Gif){
                    Sync.Send("ListGif");

                    Intent  gif1 = new Intent(chat.this, GifStore.class);
                    gif1.putExtra("Fun","GifStore");
                    gif1.putExtra("Data", Data.Source);
                    gif1.putExtra("Title","گیف استور");
                    startActivity(gif1);
                }
                else {
                    Sync.Send("getSticker");

                    Intent  re2 = new Intent(chat.this, RR.class);
                    // The sticker page URL carries the key from Process.KEY() and l=1 or l=0 from
                    // Sync.limit.
                    re2.putExtra("URL", Data.URLSERVER +"/Sticker.aspx?x=" + in.prirero.messenger.Process.KEY()+"&l=" + (Sync.limit ? "1" : "0"));
                    startActivity(re2);
                }


            }
        });

        gifselect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GifSelect();
            }
        });
        stickerselect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StickerSelect();
            }
        });

    }

    /**
     * Switches the panel to gifs and saves "GIFM"="1" so the next opening restores this tab. The
     * sticker icon is desaturated to show it is inactive, the sticker pager and tab strip are
     * hidden, and the gif grid is shown with a wrapping row Flexbox layout before SetGif fills it.
     */
    void  GifSelect()  {

        Gif = true;
        GifStickerAdd.setText("گیف جدید");
        DataBase.UpdateTSetting("GIFM","1");

        stickerselect.setImageResource(R.drawable.stmenu);
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);

        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        stickerselect.setColorFilter(filter);

        gifselect.setColorFilter(null);

        ViewPager PP =  secondLayout.findViewById(R.id.viewPager2);
        PP.setVisibility(View.GONE);
        RecyclerView RR =  secondLayout.findViewById(R.id.rvAnimals);
        RR.setVisibility(View.GONE);
        recyclerGif =  secondLayout.findViewById(R.id.userPhotos_recycler);

        recyclerGif.setVisibility(View.VISIBLE);

        FlexboxLayoutManager fblManager = new FlexboxLayoutManager(getApplicationContext());
        fblManager.setFlexWrap(FlexWrap.WRAP);
        fblManager.setFlexDirection(FlexDirection.ROW);
        fblManager.setAlignItems(AlignItems.STRETCH);

        recyclerGif.setLayoutManager(fblManager);
        SetGif();

    }

    /**
     * The mirror of GifSelect. It saves "GIFM"="0", greys the gif icon, and shows the sticker
     * pager and tab strip in place of the gif grid.
     */
    void StickerSelect(){

        Gif = false;
        GifStickerAdd.setText("استیکر جدید");
        DataBase.UpdateTSetting("GIFM","0");
        gifselect.setImageResource(R.drawable.gif);

        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);

        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        gifselect.setColorFilter(filter);

        stickerselect.setColorFilter(null);

        ViewPager PP =  secondLayout.findViewById(R.id.viewPager2);
        PP.setVisibility(View.VISIBLE);

        RecyclerView RL = secondLayout.findViewById(R.id.userPhotos_recycler);
        RL.setVisibility(View.GONE);

        RecyclerView RR =  secondLayout.findViewById(R.id.rvAnimals);
        RR.setVisibility(View.VISIBLE);



    }

    /**
     * Fills the gif grid from TGifN, newest Sort first. Column 0 is the ID, 1 the image, 2 and 3
     * the width and height, 5 the size and 6 the accept flag. Returns at once when the gif tab has
     * never been opened and recyclerGif is still null.
     */
    public void SetGif(){

        if (recyclerGif == null) return;

        List<ListAD.GIF> gifItems = new ArrayList<>();

        Cursor REsult = null;
        try {

            REsult =  DataBase.RunQueryWithResult(Sync.RUNIDUSER,"select * from TGifN order by Sort desc");
            if (REsult!=null && REsult.getCount()!=0){
                REsult.moveToFirst();


                // Process.AcceptGif runs only when the table has rows, before they are read into
                // items.
                in.prirero.messenger.Process.AcceptGif(Sync.RUNIDUSER,false);

                for (int I = 0; I < REsult.getCount(); I++)
                {
                    ListAD.GIF Mes  = new ListAD.GIF();

                    Mes.SIZE = REsult.getString(5);
                    Mes.Accept = REsult.getInt(6);
                    Mes.ID = REsult.getString(0);
                    Mes.Image = REsult.getString(1);
                    Mes.w  = REsult.getInt(2);
                    Mes.h  = REsult.getInt(3);

                    gifItems.add(Mes);
                    REsult.moveToNext();

                }
            }
            else {
                // An empty table asks for the gif list and shows a notice. The adapter still
                // receives the empty list below.
                Sync.Send("ListGif");
                ToastC.ToastShow(chat.this,"در حال دریافت گیف ها");
            }
        }
        finally {
            if (REsult!=null){
                try {

                    REsult.close();

                } catch (Exception ignored)
                {

                }

            }
        }

         // The adapter is created once and then refreshed in place, so later SetGif calls keep the
         // RecyclerView's adapter instance.
         if (adaptergif==null) {
            adaptergif = new AdapterGif(gifItems,getApplicationContext());
            recyclerGif.setAdapter(adaptergif);
        }
        else {
             adaptergif.RefList(gifItems);
            adaptergif.notifyDataSetChanged();
        }




    }
    boolean RUN = false;
    int onlinecheck = 0;

     /**
      * Resets the screen for a fresh load of the current room. Clearing Li makes DataChat treat
      * the next batch as the first one, so it marks those messages read and jumps to the end. It
      * then sends SETROOM with the room ID, getfirst and getcon in that order.
      */
     void STARTCHECK() {

        Check = false;

        LastItem = "0";

        Li.clear();

        First = true;
        EndActivty = false;


        PRogress2.setVisibility(View.VISIBLE);

        Data.DownloadStringChat("","SETROOM!" + IDRome);
        Data.DownloadStringChat("getfirst",IDRome);

        Data.DownloadStringChat("getcon",IDRome);

    }
   /**
    * "0" means the next message replies to nothing. Otherwise it holds the ID of the tapped
    * message.
    */
   String IDREPLAY = "0";

    /**
     * Runs when the input is touched or changes focus. It closes the sticker panel, hides the
     * unread badge and turns auto-scroll on so new messages follow the bottom.
     */
    void ClickTextBox()
    {
        mDynamicLayoutsContainer.setVisibility(View.GONE);

        try {
            mDynamicLayoutsContainer.removeView(secondLayout);
        }
        catch (Exception ignored){}
        ShowSticker = false;

        RELEndMessage.setVisibility(View.GONE);
        Lv.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);


    }



    /**
     * Static so any activity can use it. Any exception, such as a missing input service, is
     * ignored.
     */
    public static void hideKeyboard(Activity activity) {
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            //Find the currently focused view, so we can grab the correct window token from it.
            View view = activity.getCurrentFocus();
            //If no view currently has focus, create a new one, just so we can grab a window token from it
            if (view == null) {
                view = new View(activity);
            }
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception ignored) {}
    }

    /**
     * Guards every position that comes from list taps against a Li that was trimmed or cleared
     * since the row was drawn.
     */
    private boolean isValidChatIndex(int index) {
        return index >= 0 && index < Li.size();
    }

    private ListAD.Chat getChatOrNull(int index) {
        if (!isValidChatIndex(index)) return null;
        return Li.get(index);
    }

    /**
     * A linear search by message ID that returns -1 for a null ID or no match. The delayed
     * highlight reset uses it because trimming in DataChat can shift indexes while the task waits.
     */
    private int findChatIndexById(String idChat) {
        if (idChat == null) return -1;
        for (int i = 0; i < Li.size(); i++) {
            ListAD.Chat chat = Li.get(i);
            if (chat != null && idChat.equals(chat.ID)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Does nothing before the first batch has created Ar, and swallows adapter exceptions.
     */
    private void notifyChatAdapterSafely() {
        try {
            if (Ar != null) {
                Ar.notifyDataSetChanged();
            }
        } catch (Exception ignored) {}
    }

    LinearLayout LineAttach;

    /**
     * The three items have no IDs. onOptionsItemSelected matches them by these exact title
     * strings, so a renamed title falls into its default branch, which closes the screen.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add("Help").setIcon(R.drawable.helpmenu).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add("Online").setIcon(R.drawable.listuser).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add("Rooms").setIcon(R.drawable.listroom).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }
    public boolean onOptionsItemSelected(MenuItem item){


        switch (item.getItemId()) {

            // The toolbar's up arrow goes through onBackPressed, so it follows the same
            // panel-closing and room-leaving steps as the back key.
            case android.R.id.home:

                onBackPressed();
                return true;
        }

        switch (item.getTitle().toString()){


            case  "Online":

                // Asks for the room's online users. ListUserOnline builds the dialog from a
                // response in that format.
                Data.DownloadStringChat("ListUserOnline",IDRome);

                break;
            case  "Rooms":

                Data.DownloadStringChat("getroom","");

                break;

            case  "Help":


                // Opens the help pager with fixed extras. Width and height 0 and Image "0" go to
                // PagerViewImage as given.
                Intent intent = new Intent(this, PagerViewImage.class);

                intent.putExtra("Fun", "HelpShow");
                intent.putExtra("Data","37");
                intent.putExtra("Title","راهنما");
                intent.putExtra("Action","ShowRN");
                intent.putExtra("Image","0");
                intent.putExtra("w",0);
                intent.putExtra("h",0);
                startActivity(intent);
                break;


            // Any item whose title is not matched closes the screen.
            default:

                finish();
                break;

        }

        return super.onOptionsItemSelected(item);

    }
     /**
      * The pulse phase of the online indicator. True means the next pass fades it out.
      */
     boolean Ch = true;

     ImageView Ic;


     /**
      * Clears AC before finishing so that pending delayed tasks see null and stop.
      */
     public void finish() {

         AC = null;

         super.finish();
     }

    @Override
    protected void onDestroy() {

        // Teardown order: chat reconnect is disabled, the encrypted "Off`" plus room ID goes over
        // the chat socket, the socket is closed with code 1000 and dropped, the room resets to
        // "-1", every handler's callbacks are removed, and MainFirst.RemRam releases this
        // activity.
        super.onDestroy();

        try {

            Data.RECONECTENABLECHAT = false;

            if (Data.webSocketChat != null) {
                Data.webSocketChat.send(Sync.encrypt("Off`" + IDRome));
                Data.webSocketChat.close(1000,"Cancel");
                Data.webSocketChat=null;
            }
        }
         catch (Exception ignored){

         }

        IDRome="-1";

        EndActivty = true;
         // Clearing all handlers in HAND stops the pulse loop and every pending reply-timeout and
         // highlight task.
         if(handler != null) handler.removeCallbacksAndMessages(null);
         for (int I = 0; I < HAND.size(); I++)
         {
             try{
                 if (HAND.get(I) !=null)HAND.get(I).removeCallbacksAndMessages(null);
             }
             catch (Exception ignored)
             {

             }


         }

         handler = null;

         MainFirst.RemRam(this);

    }

     /**
      * The unread badge: RELEndMessage is the container and FLTEXT shows "+N". The scroll
      * listener, the jump button and ClickTextBox hide it.
      */
     TextView FLTEXT;
     RelativeLayout RELEndMessage;
     /**
      * The most recent dialog shown by ListUser, ListUserOnline or ListRome. The room chooser's
      * handlers dismiss whichever dialog is stored here when they run.
      */
     AlertDialog ListUserAlert;

    /**
     * The ID of the final record in the latest batch, its first "~" field. STARTCHECK resets it to
     * "0".
     */
    String LastItem = "0";

     /**
      * DataChat clears this after it parses a batch or fails to split one, and STARTCHECK clears
      * it too. The "-100", "0" and "OK" returns leave it as it was.
      */
     public boolean   Check = false;

    boolean Loading = true;
     /**
      * Parses one chat response. "-100" counts a failed connection, while "0" and "OK" only hide
      * the progress bar. Any other text is records split by "``", each with ten "~" fields: ID,
      * sender, degree number, tick, name, city, image, text, color and reply ID. Auto-scroll is
      * turned off first so that appended rows do not move the list, and the scroll decision is
      * made at the end.
      */
     public  void  DataChat(String response){
        String[] U;
        try {



            Lv.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
            if (response.equals("-100")) {

                // Counts consecutive failures, since any other response resets the count. After
                // four "-100" responses in a row the count reaches 4, which is above 3, so a
                // snackbar appears and counting starts again from 0.
                countError++;

                if (countError > 3) {

                    countError=0;
                    Snackbar SR = Snackbar.make(getWindow().getDecorView().getRootView(), "اتصال به سرور برقرار نشد", Snackbar.LENGTH_LONG).setAction("Action", null);
                    // The snackbar uses the first "~" part of Sync.Theme, the same color setTheme
                    // gives the toolbar.
                    SR.getView().setBackgroundColor(Color.parseColor(Sync.Theme.split("~")[0]));

                    TextView textView = SR.getView().findViewById(R.id.snackbar_text);
                    Typeface typeface = Typeface.createFromAsset(getAssets(), "Fonts/BHoma.ttf");
                    textView.setTypeface(typeface);
                    ViewCompat.setLayoutDirection(SR.getView(), ViewCompat.LAYOUT_DIRECTION_RTL);
                    SR.show();
                }
                PRogress2.setVisibility(View.GONE);
                return;
            }
            else{
                countError = 0;
            }
            if (response.equals("0")) {

                PRogress2.setVisibility(View.GONE);

                return;

            }

            if (response.equals("OK")) {

                PRogress2.setVisibility(View.GONE);

                return;

            }
            U = response.split("``");
        } catch (Exception e) {
            Check = false;
            return;
        }

        try{
            // Keeps memory bounded. Above 150 rows, clearing the subList view removes the oldest
            // rows from Li in place and leaves the newest 100. With 160 rows, the first 60 go.
            // This happens before SIZE is taken, so the unread arithmetic below uses the trimmed
            // size.
            if (Li.size() > 150) {
                List<ListAD.Chat> Cmm2 = Li;
                Cmm2.subList(0,Li.size() - 100).clear();
            }
        }
        catch (Exception ignored){}

        try {
            LastItem = U[U.length - 1].split("~")[0];
            int SIZE = Li.size();
            // A batch counts as first when Li is empty, which is the case after STARTCHECK,
            // BLOCKLoad or ListRome cleared it. Its messages are marked read and the list jumps to
            // the end.
            boolean RunFirst = Li.size() == 0;


            for (int I = 0; I < U.length; I++) {


                String[] fields = U[I].split("~");

                // a message that fails to parse is skipped
                try {
                    ListAD.Chat Mes = new ListAD.Chat();

                    Mes.ID = fields[0];
                    if (RunFirst) Mes.Read = true;
                    Mes.IDuser = fields[1];

                    // Messages from any sender whose ID is one of the entries in the BLOCK string
                    // are never added. BLOCK holds "-" when nothing is blocked.
                    if (("," + BLOCK).indexOf("," + Mes.IDuser + ",",0)<0) {
                        Mes.Degree = GetDegree(fields[2]);
                        Mes.Tick = fields[3];
                        Mes.nameuser = fields[4];
                        Mes.city = fields[5];
                        Mes.image = fields[6];
                        Mes.Command = fields[7];
                        Mes.Color = fields[8];
                        Mes.replay = fields[9];


                        // Looks up the replied-to message in Li, which already holds earlier rows
                        // of this same batch because each row is appended as it is parsed, and
                        // builds a "name: text" preview.
                        if (!Mes.replay.equals("0")) {
                            for (ListAD.Chat original : Li) {

                                if(original.ID.equals(Mes.replay))
                                {
                                    Mes.txtreplay  = original.nameuser + ": " + original.Command;

                                    // Vibrates for 80 ms when someone replies to the current
                                    // user's message and vibration is enabled. Ar is still null
                                    // during the first load, so replies in the initial history
                                    // never vibrate.
                                    if(original.IDuser.equals(Sync.RUNIDUSER) && EnableVibre && Ar!=null){

                                        Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);

                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                            v.vibrate(VibrationEffect.createOneShot(80, VibrationEffect.DEFAULT_AMPLITUDE));
                                        } else {
                                            v.vibrate(80);
                                        }

                                    }

                                    // Previews longer than 30 characters keep only the first 30
                                    // characters of the text plus "...". A 4-character name and
                                    // 40-character text give 46, so the text is cut. When the text
                                    // itself is under 30 characters, substring throws and the full
                                    // preview stays.
                                    if (Mes.txtreplay.length()>30){
                                        try {
                                            Mes.txtreplay  = original.nameuser + ": " + original.Command.substring(0,30) +"..."  ;
                                        } catch (Exception ignored) {
                                        }
                                    }

                                    break;
                                }
                            }

                            // When no earlier message matched and the preview is still empty, the
                            // reply ID falls back to "0", so the row is drawn as a plain message.
                            if (Mes.txtreplay.equals("")){
                                Mes.replay = "0";
                            }

                        }


                        // Messages starting with "GIF-" are gifs. After the prefix, "@"-separated
                        // field 0 is the gif address and field 3 the size, so "GIF-x.gif@a@b@300"
                        // gives Sticker "x.gif" and SizeSTICKER 300. The text is cleared so no
                        // caption is drawn.
                        int a = Mes.Command.indexOf("GIF-");

                        if (a == 0) {
                            String GifT =   Mes.Command.split("GIF-")[1].split("@") [0];


                            Mes.Sticker =  GifT ;
                            Mes.SizeSTICKER = Integer.parseInt(Mes.Command.split("GIF-")[1].split("@")[3]);

                            Mes.Command = "";

                        } else {
                            // Messages starting with "STICKER-" carry "pack-name-ext" after the
                            // first "@". "STICKER-s@5-12-png" becomes URLSERVER +
                            // "/Sticker/5/12.png".
                            a = Mes.Command.indexOf("STICKER-");
                            if (a == 0) {
                                String[] TX = Mes.Command.split("@")[1].split("-");

                                Mes.Sticker = Data.URLSERVER + "/Sticker/" + TX[0] + "/" + TX[1] + "." + TX[2];


                                Mes.Command = "";


                            }
                        }


                        Li.add(Mes);
                    }
                } catch (Exception ignored) {
                }
            }

            // On the first batch the adapter is bound to Li itself, so later changes to Li show
            // after notifyDataSetChanged.
            if (Ar == null) {

                Ar = new AdapterList(this, R.layout.rowmainsocial, Li,true);
                Lv.setDividerHeight(0);
                Lv .setAdapter(Ar);



                Lv.setOnScrollListener(new AbsListView.OnScrollListener() {

                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {

                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                        try {
                            // ITEM is the index just past the last visible row. With row 40 first
                            // and 10 rows visible, ITEM is 50, and with 52 messages 50+3 ≥ 52, so
                            // the badge hides because the user is near the end.
                            ITEM = firstVisibleItem + visibleItemCount;
                            if (ITEM + 3 >= Li.size()) {
                                RELEndMessage.setVisibility(View.GONE);
                            }
                        } catch (Exception er) {

                        }

                    }
                });

            } else {

                Ar.setList(Li);
                Ar.notifyDataSetChanged();

            }


            // The first batch jumps to the end. After that, SIZE ≥ ITEM+1 means the user was not
            // viewing the last old row, so new rows only add to the badge. With SIZE 80 and ITEM
            // 60, five new rows show "+5". With ITEM 80 the test fails and the list scrolls down
            // instead.
            if (RunFirst == true) {

                Lv.setSelection(Li.size() - 1);

            } else {
                if (SIZE >= ITEM + 1) {

                    NoREAD += (Li.size() - SIZE);

                    RELEndMessage.setVisibility(View.VISIBLE);
                    FLTEXT.setText("+" + NoREAD);

                } else {

                    NoREAD = 0;
                    RELEndMessage.setVisibility(View.GONE);
                    Lv.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);

                    try {
                        Lv.smoothScrollBy(Lv.getHeight() * Lv.getCount(), 1000);

                    } catch (Exception e) {
                        Lv.setSelection(Li.size() - 1);
                    }
                }

            }

            PRogress2.setVisibility(View.GONE);

            Loading = false;



        } catch (Exception e) {
            Check = false;
        }

        Check = false;
    }
     /**
      * The selected files as lowercased paths. Several gallery picks are joined with a trailing
      * "~" each, and the value is empty when nothing is attached.
      */
     String PathSend = "";
    /**
     * Maps the number in TICK to a grade string in steps of 365: below 365 is "c1", 730 to 1094 is
     * "c3", 3650 up to 8999998 is "c11". Values of 8999999 and
     * above return "". A negative value gives "c1". Text that is not a number throws
     * NumberFormatException, and DataChat then drops the message.
     */
    String GetDegree(String TICK)
    {

        String Degree = "";

        int i = Integer.parseInt(TICK);
        if (i < 365) {
            Degree = "c1";
        } else if (i < 730) {
            Degree = "c2";
        } else if (i < 1095) {
            Degree = "c3";
        } else if (i < 1460) {
            Degree = "c4";
        } else if (i < 1825) {
            Degree = "c5";
        } else if (i < 2190) {
            Degree = "c6";
        }

        else if (i < 2555) {
            Degree = "c7";
        }
        else if (i < 2920) {
            Degree = "c8";
        }
        else if (i < 3285) {
            Degree = "c9";
        }
        else if (i < 3650) {
            Degree = "c10";
        }
        else if (i < 8999999) {
            Degree = "c11";
        }
        return Degree;
         }


    /**
     * Colors the navigation and status bars with the second "~" part of Sync.Theme and the toolbar
     * with the first. It then puts Title in the custom R.id.toolbarMessage view at 12sp and clears
     * the activity title so only that view shows. It runs again each time a room is joined.
     */
    public void setTheme(String Title) {

        try{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setNavigationBarColor(Color.parseColor(Sync.Theme.split("~") [1]));
            }
        }
        catch (Exception ignored){}

        try {
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            toolbar.setBackgroundColor(Color.parseColor(Sync.Theme.split("~")[0]));
            setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            Typeface BHoma = Typeface.createFromAsset(getAssets(), "Fonts/BHoma.ttf");
            TextView BTitle =  toolbar.findViewById(R.id.toolbarMessage);
            BTitle.setText(Title);
            BTitle.setTextSize(12);
            BTitle.setTypeface(BHoma);
            Window window = getWindow();

            // The status bar color set below only takes effect when the translucent flag is
            // cleared and the window draws the system bar backgrounds.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                window.setStatusBarColor(Color.parseColor(Sync.Theme.split("~") [1]));
            }

        }
        catch (Exception e){
            ToastC.ToastShow(getApplicationContext(),e.getMessage());

        }



    }

     LinearLayout LSSend;




    /**
     * stick holds the sticker tab strip. Index 0 is always the favorites tab, followed by one tab
     * per TSticker row.
     */
    ArrayList<ListAD.ListSubStiker> Substick = new ArrayList<>();
    ArrayList<ListAD.ListMainStiker> stick = new ArrayList<>();

    /**
     * The message list that Ar displays. It is passed to the adapter by reference, so every change
     * here must be followed by a notify on the main thread.
     */
    List<ListAD.Chat> Li =  new ArrayList<>();

    private MediaRecorder recorder = null;
    private int[] output_formats = { MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.OutputFormat.THREE_GPP };

    /**
     * Stops, resets and releases the recorder and drops the reference, so calling it again does
     * nothing. Errors from stopping a recorder in the wrong state are ignored.
     */
    private void stopRecording() {
        try {
            if (recorder != null) {
                recorder.stop();
                recorder.reset();
                recorder.release();

                recorder = null;
            }
        } catch (Exception ignored) {

        }
    }

    private MediaRecorder.OnInfoListener infoListener = new MediaRecorder.OnInfoListener() {

        @Override
        public void onInfo(MediaRecorder mr, int what, int extra) {

        }
    };

    private MediaRecorder.OnErrorListener errorListener = new MediaRecorder.OnErrorListener() {

        @Override
        public void onError(MediaRecorder mr, int what, int extra) {
        }
    };

    /**
     * True exactly while secondLayout sits in mDynamicLayoutsContainer. Every path that removes
     * the panel sets it back to false.
     */
    boolean ShowSticker = false;
     ImageButton BSend;

    String NAME = "";
     int NoREAD = 0;

    boolean First = true;
    EmojiEditText txtText;
    int ITEM = 0;
    /**
     * RUNStiker sets this to true. The next tab change then attaches the adapter to the strip
     * again instead of only notifying it.
     */
    boolean FirstSTICKER = true;
     ViewPager VP = null ;

    public adapterSticker ppSTICKER=null;

    @Override
    public void onItemClick(View view, int position) {

        // Tapping the tab that is already active does nothing. RUNStiker resets LASTPS to 0, so
        // onItemClick(null, 1) moves the highlight, and it calls VP.setCurrentItem(1) itself
        // because a null view leaves the pager alone.
        if (position == LASTPS) {
            return;
        }


        try {
            // Swaps the Active flags so only the chosen tab is highlighted. The try covers
            // positions beyond the end of stick.
            stick.get(LASTPS).Active = false;
            stick.get(position).Active = true;

        } catch (Exception ignored) {

        }

        if (FirstSTICKER) {
            FirstSTICKER = false;
            recyclerView.setAdapter(adapter);
        } else {

            adapter.setItems(stick);
            adapter.notifyDataSetChanged();

        }

        // A real tap passes a view and moves the pager to the tab. A call with a null view only
        // scrolls the strip to it.
        if (view != null) {

            VP.setCurrentItem(position);

        } else {

            recyclerView.scrollToPosition(position);

        }
        LASTPS = position;
    }

    /**
     * Starts at 1. RUNStiker resets it to 0 whenever it rebuilds the tabs, matching the favorites
     * tab it creates as active.
     */
    int LASTPS = 1;

    /**
     * Rebuilds the sticker tabs from TSticker in descending Sort order. Each pack tab's icon is
     * URLSERVER + "/Sticker/" + column 0 + "/top." + column 2. The cursor is kept in the static
     * adapterSticker.CDS and not closed here.
     */
    public void RUNStiker() {

        try {

            FirstSTICKER = true;
         
           
            adapterSticker.CDS = DataBase.RunQueryWithResult(Sync.RUNIDUSER,"Select * from TSticker order by Sort DESC");

            if (adapterSticker.CDS != null && adapterSticker.CDS.getCount()  != 0) {

                adapterSticker.CDS.moveToFirst();

                Substick.clear();
                stick.clear();


                Calendar.getInstance().get(Calendar.DAY_OF_WEEK);


                // The favorites tab is created active, and LASTPS is set to 0 to match it.
                ListAD.ListMainStiker r = new ListAD.ListMainStiker();
                r.ImageURL = Data.URLSERVER + "/Sticker/" + "favs.png";
                r.Active = true;
                LASTPS = 0;
                r.ID = "";
                stick.add(r);

                for (int I = 0; I < adapterSticker.CDS.getCount(); I++) {

                    ListAD.ListMainStiker s = new ListAD.ListMainStiker();
                    s.ImageURL = Data.URLSERVER + "/Sticker/" + adapterSticker.CDS.getString(0) + "/top." + adapterSticker.CDS.getString(2);
                    s.ID = adapterSticker.CDS.getString(0);
                    s.Active = false;
                    stick.add(s);
                    adapterSticker.CDS.moveToNext();
                }


                recyclerView = secondLayout.findViewById(R.id.rvAnimals);
                LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
                recyclerView.setLayoutManager(layoutManager);

                // A fresh strip adapter and pager adapter are built on every rebuild, and the
                // strip's taps are routed back to this activity.
                adapter = new RecycleViewSticker(this, stick);
                recyclerView.setAdapter(adapter);
                adapter.setClickListener(this);


                VP = secondLayout.findViewById(R.id.viewPager2);
                if (ppSTICKER != null) ppSTICKER.notifyDataSetChanged();


                try {
                    ppSTICKER = new adapterSticker(getSupportFragmentManager());
                } catch (Exception ignored) {
                }


                VP.setOffscreenPageLimit(1);


                VP.setAdapter(ppSTICKER);

                // With saved favorites, onItemClick(null, 0) returns at once because LASTPS is
                // already 0, so the favorites tab stays as built. Without favorites, the first
                // pack, tab 1, is selected and the pager moves there too.
                Cursor favSticker = null;
                try {

                    favSticker = DataBase.RunQueryWithResult(Sync.RUNIDUSER, "select * from TFAVSTICKER");
                    if (favSticker == null || favSticker.getCount() == 0) {

                        onItemClick(null, 1);
                        VP.setCurrentItem(1);

                    } else {
                        onItemClick(null, 0);
                    }

                } finally {

                    if (favSticker != null) {

                        favSticker.close();

                    }


                }
            } else {
                // No packs stored: the list is requested, a notice is shown, and CDS is set to
                // null.
                Sync.Send("getSticker");
                ToastC.ToastShow(chat.this, "در حال دریافت استیکرها");
                adapterSticker.CDS = null;
            }
        } catch (Exception Ex) {

        }
    }

    /**
     * Counts back presses in lobby mode. ListRome resets it to 0 each time a room list arrives.
     */
    int countBack = 0;
    boolean GoToLast = false;
    boolean ShowListRome = false;
    boolean EndActivty = false;
    Handler handler = null;

    /**
     * Back closes layers in order: the sticker panel, then the emoji popup. A screen opened for a
     * named room then closes normally. In lobby mode, while the room list is not showing, the
     * first press leaves the room by sending "Off", resetting IDRome and requesting the list. The
     * screen closes only if a second press comes before ListRome resets the count. Back with the
     * room list showing closes the screen.
     */
    @Override
    public void onBackPressed() {
        if (ShowSticker){

            mDynamicLayoutsContainer.setVisibility(View.GONE);

            try {
                mDynamicLayoutsContainer.removeView(secondLayout);
            }
            catch (Exception ignored)
            {

            }
            ShowSticker = false;


        }
        else {
            try {
                if (emojiPopup.isShowing()) {

                    emojiPopup.dismiss();

                    return;
                }
            }
            catch (Exception ignored)
            {

            }

            if (!NAME.equals("")) {
                super.onBackPressed();

            } else {

                if (ShowListRome == false) {

                    countBack++;
                    if(countBack>=2){

                        super.onBackPressed();

                    }
                    else {

                        Data.DownloadStringChat("Off", IDRome);
                        IDRome = "-1";
                        Data.DownloadStringChat("getroom", "");

                    }

                } else {

                    super.onBackPressed();

                }


            }




        }




    }

    /**
     * Handles three permission requests. Codes 19, 22 and 23 each show their own dialog when
     * denied, with a button that opens the app's settings page. A granted 23 starts the camera
     * with request 10. A result of 0 means granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 19) {
            if (grantResults.length <= 0 || grantResults[0] != 0) {
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setTitle("\u0627\u0637\u0644\u0627\u0639\u0627\u062a")
                        .setCancelable(true)
                        .setMessage("\u0645\u062c\u0648\u0632 \u062f\u0633\u062a\u0631\u0633\u06cc \u0628\u0647 \u0630\u062e\u06cc\u0631\u0647 \u0641\u0627\u06cc\u0644 \u0631\u0627 \u062a\u0627\u06cc\u06cc\u062f \u06a9\u0646\u06cc\u062f\n\u062f\u0631 \u0635\u0648\u0631\u062a\u06cc \u06a9\u0647 \u062f\u0631\u062e\u0648\u0627\u0633\u062a \u0645\u062c\u0648\u0632 \u0628\u0631\u0627\u06cc \u0634\u0645\u0627 \u0646\u0645\u0627\u06cc\u0634 \u062f\u0627\u062f\u0647 \u0646\u0645\u06cc\u0634\u0648\u062f \u0628\u0627 \u06a9\u0645\u06a9 \u062f\u06a9\u0645\u0647 \u0632\u06cc\u0631 \u0628\u0647 \u0628\u062e\u0634 \u062f\u0633\u062a\u0631\u0633\u06cc \u0647\u0627 Permission \u0631\u0641\u062a\u0647 \u0633\u067e\u0633  Permission \u0645\u062c\u0648\u0632 \u062f\u0633\u062a\u0631\u0633\u06cc \u0628\u0647 \u0641\u0627\u06cc\u0644 \u0648 \u0641\u0648\u0644\u062f\u0631 \u0631\u0627 \u0641\u0639\u0627\u0644 \u0646\u0645\u0627\u06cc\u06cc\u062f")
                        .setPositiveButton("\u0635\u0641\u062d\u0647 \u062a\u0646\u0638\u06cc\u0645\u0627\u062a \u0631\u0627 \u0628\u0627\u0632 \u06a9\u0646 !", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                INFOAPP.showInstalledAppDetails(chat.this, "in.prirero.messenger");
                            }
                        })
                        .setIcon(R.drawable.informaion)
                        .show();
                // The dialog's text views and buttons exist only after show(), so the font is
                // applied afterwards. The same restyling follows every dialog in this class.
                TextView MESSAGE = dialog.findViewById(android.R.id.message);
                TextView ALERTTITLE = dialog.findViewById(R.id.alertTitle);
                Button B1 = dialog.findViewById(android.R.id.button1);
                Button B2 = dialog.findViewById(android.R.id.button2);
                Button B3 = dialog.findViewById(android.R.id.button3);
                Typeface BHoma = Typeface.createFromAsset(MESSAGE.getContext().getAssets(), "Fonts/BHoma.ttf");
                MESSAGE.setTypeface(BHoma);
                ALERTTITLE.setTypeface(BHoma);
                B1.setTypeface(BHoma);
                B2.setTypeface(BHoma);
                B3.setTypeface(BHoma);
            }
        }
        else if (requestCode == 22) {
            if (grantResults.length <= 0 || grantResults[0] != 0) {
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setTitle("\u0627\u0637\u0644\u0627\u0639\u0627\u062a")
                        .setCancelable(true)
                        .setMessage("\u0645\u062c\u0648\u0632 \u062f\u0633\u062a\u0631\u0633\u06cc \u0628\u0647 \u0636\u0628\u0637 \u0635\u062f\u0627 \u0631\u0627 \u062a\u0627\u06cc\u06cc\u062f \u06a9\u0646\u06cc\u062f\n\u062f\u0631 \u0635\u0648\u0631\u062a\u06cc \u06a9\u0647 \u062f\u0631\u062e\u0648\u0627\u0633\u062a \u0645\u062c\u0648\u0632 \u0628\u0631\u0627\u06cc \u0634\u0645\u0627 \u0646\u0645\u0627\u06cc\u0634 \u062f\u0627\u062f\u0647 \u0646\u0645\u06cc\u0634\u0648\u062f \u0628\u0627 \u06a9\u0645\u06a9 \u062f\u06a9\u0645\u0647 \u0632\u06cc\u0631 \u0628\u0647 \u0628\u062e\u0634 \u062f\u0633\u062a\u0631\u0633\u06cc \u0647\u0627 Permission \u0631\u0641\u062a\u0647 \u0633\u067e\u0633  Permission \u0636\u0628\u0637 \u0635\u062f\u0627 \u06cc\u0627 \u062f\u0633\u062a\u0631\u0633\u06cc \u0628\u0647 \u0645\u06cc\u06a9\u0631\u0648\u0641\u0648\u0646 \u0631\u0627 \u0641\u0639\u0627\u0644 \u0646\u0645\u0627\u06cc\u06cc\u062f")
                        .setPositiveButton("\u0635\u0641\u062d\u0647 \u062a\u0646\u0638\u06cc\u0645\u0627\u062a \u0631\u0627 \u0628\u0627\u0632 \u06a9\u0646 !", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                INFOAPP.showInstalledAppDetails(chat.this, "in.prirero.messenger");
                            }
                        })
                        .setIcon(R.drawable.informaion)
                        .show();
                TextView MESSAGE = dialog.findViewById(android.R.id.message);
                TextView ALERTTITLE = dialog.findViewById(R.id.alertTitle);
                Button B1 = dialog.findViewById(android.R.id.button1);
                Button B2 = dialog.findViewById(android.R.id.button2);
                Button B3 = dialog.findViewById(android.R.id.button3);
                Typeface BHoma = Typeface.createFromAsset(MESSAGE.getContext().getAssets(), "Fonts/BHoma.ttf");
                MESSAGE.setTypeface(BHoma);
                ALERTTITLE.setTypeface(BHoma);
                B1.setTypeface(BHoma);
                B2.setTypeface(BHoma);
                B3.setTypeface(BHoma);
            }
        }
        else if (requestCode == 23) {
            if (grantResults.length > 0 && grantResults[0] == 0) {
                startActivityForResult(new Intent("android.media.action.IMAGE_CAPTURE"), 10);
            }
            else {
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setTitle("\u0627\u0637\u0644\u0627\u0639\u0627\u062a")
                        .setCancelable(true)
                        .setMessage("\u0645\u062c\u0648\u0632 \u062f\u0633\u062a\u0631\u0633\u06cc \u0628\u0647 \u062f\u0648\u0631\u0628\u06cc\u0646 \u0631\u0627 \u062a\u0627\u06cc\u06cc\u062f \u06a9\u0646\u06cc\u062f\n\u062f\u0631 \u0635\u0648\u0631\u062a\u06cc \u06a9\u0647 \u062f\u0631\u062e\u0648\u0627\u0633\u062a \u0645\u062c\u0648\u0632 \u0628\u0631\u0627\u06cc \u0634\u0645\u0627 \u0646\u0645\u0627\u06cc\u0634 \u062f\u0627\u062f\u0647 \u0646\u0645\u06cc\u0634\u0648\u062f \u0628\u0627 \u06a9\u0645\u06a9 \u062f\u06a9\u0645\u0647 \u0632\u06cc\u0631 \u0628\u0647 \u0628\u062e\u0634 \u062f\u0633\u062a\u0631\u0633\u06cc \u0647\u0627 Permission \u0631\u0641\u062a\u0647 \u0633\u067e\u0633  Permission \u06af\u0632\u06cc\u0646\u0647 \u062f\u0633\u062a\u0631\u0633\u06cc \u0628\u0647 \u062f\u0648\u0631\u0628\u06cc\u0646 \u0631\u0627 \u0641\u0639\u0627\u0644 \u0646\u0645\u0627\u06cc\u06cc\u062f")
                        .setPositiveButton("\u0635\u0641\u062d\u0647 \u062a\u0646\u0638\u06cc\u0645\u0627\u062a \u0631\u0627 \u0628\u0627\u0632 \u06a9\u0646 !", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                INFOAPP.showInstalledAppDetails(chat.this, "in.prirero.messenger");
                            }
                        })
                        .setIcon(R.drawable.informaion)
                        .show();
                TextView MESSAGE = dialog.findViewById(android.R.id.message);
                TextView ALERTTITLE = dialog.findViewById(R.id.alertTitle);
                Button B1 = dialog.findViewById(android.R.id.button1);
                Button B2 = dialog.findViewById(android.R.id.button2);
                Button B3 = dialog.findViewById(android.R.id.button3);
                Typeface BHoma = Typeface.createFromAsset(MESSAGE.getContext().getAssets(), "Fonts/BHoma.ttf");
                MESSAGE.setTypeface(BHoma);
                ALERTTITLE.setTypeface(BHoma);
                B1.setTypeface(BHoma);
                B2.setTypeface(BHoma);
                B3.setTypeface(BHoma);
            }
        }
    }

    /**
     * Handles a successful pick or capture. Request 10 is the camera, 101 the crop result, and any
     * other code a gallery pick. It fills PathSend, may start a crop and return, and otherwise
     * shows a preview, the file count and the attachment bar.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {

            PathSend = "";

            boolean needCrop;
            int fileCount;
            Uri uri;

            if (requestCode == 10) {
                // photo taken with the camera
                Bitmap photo = (Bitmap) data.getExtras().get("data");
                String path = null;
                try {
                    path = createImageFile().getPath().toString();
                } catch (IOException ignored) {
                }
                if (path == null) return;
                try (FileOutputStream out = new FileOutputStream(path)) {
                    photo.compress(Bitmap.CompressFormat.PNG, 100, out);
                } catch (IOException ignored) {
                }
                PathSend = path.toLowerCase();
                needCrop = false;
                fileCount = 1;
                uri = null;
            }
            else if (requestCode != 101) {
                // A multi-select keeps only items whose path contains one of the supported
                // extensions, appending each with "~". Crop is requested, but it starts only when
                // exactly one item matched.
                if (data.getClipData() != null) {
                    ClipData clipData = data.getClipData();
                    fileCount = 0;
                    uri = null;
                    for (int I = 0; I < clipData.getItemCount(); I++) {
                        String imageFilePath = getImageFilePath(clipData.getItemAt(I).getUri());
                        if (imageFilePath != null) {
                            String lower = imageFilePath.toLowerCase();
                            if (lower.indexOf(".gif", 0) >= 0
                                    || lower.indexOf(".mp3", 0) >= 0
                                    || lower.indexOf(".jpg", 0) >= 0
                                    || lower.indexOf(".jpeg", 0) >= 0
                                    || lower.indexOf(".png", 0) >= 0
                                    || lower.indexOf(".mp4", 0) >= 0) {
                                PathSend = PathSend + imageFilePath + "~";
                                fileCount++;
                                uri = clipData.getItemAt(I).getUri();
                            }
                        }
                    }
                    needCrop = true;
                }
                else {
                    uri = data.getData();
                    String imageFilePath = getImageFilePath(uri);
                    // A single pick with no resolvable path, or none of the six extensions, shows
                    // a notice listing the formats and attaches nothing.
                    if (imageFilePath == null
                            || imageFilePath.toLowerCase().indexOf(".gif", 0) < 0
                            && imageFilePath.toLowerCase().indexOf(".mp3", 0) < 0
                            && imageFilePath.toLowerCase().indexOf(".jpg", 0) < 0
                            && imageFilePath.toLowerCase().indexOf(".jpeg", 0) < 0
                            && imageFilePath.toLowerCase().indexOf(".png", 0) < 0
                            && imageFilePath.toLowerCase().indexOf(".mp4", 0) < 0) {
                        Snackbar SR = Snackbar.make(getWindow().getDecorView().getRootView(), "\n jpg png jpeg mp4 mp3 gif\u0641\u0631\u0645\u062a \u0647\u0627\u06cc \u0632\u06cc\u0631 \u067e\u0634\u062a\u06cc\u0628\u0627\u0646\u06cc \u0645\u06cc\u0634\u0648\u062f", Snackbar.LENGTH_LONG).setAction("Action", null);
                        TextView textView = SR.getView().findViewById(R.id.snackbar_text);
                        textView.setTypeface(Typeface.createFromAsset(getAssets(), "Fonts/BHoma.ttf"));
                        ViewCompat.setLayoutDirection(SR.getView(), ViewCompat.LAYOUT_DIRECTION_RTL);
                        SR.show();
                        return;
                    }
                    PathSend = imageFilePath.toLowerCase();
                    needCrop = true;
                    fileCount = 1;
                }
            }
            else {
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                if (resultCode != RESULT_OK) {
                    if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                        return;
                    }
                    needCrop = true;
                    fileCount = 0;
                }
                else {
                    // The cropped file's path replaces the selection, and needCrop is false, so
                    // this result goes straight to the preview.
                    PathSend = result.getUri().getPath().toLowerCase();
                    needCrop = false;
                    fileCount = 1;
                }
                uri = null;
            }

            ImageView preview = findViewById(R.id.ImageSender);

            // The preview is chosen from the extensions in PathSend: images get a thumbnail, mp4
            // or gif a play icon, mp3 a music icon, and anything else a file icon.
            if (PathSend.indexOf(".jpg", 0) < 0 && PathSend.indexOf(".jpeg", 0) < 0 && PathSend.indexOf(".png", 0) < 0) {
                if (PathSend.indexOf(".mp4", 0) < 0 && PathSend.indexOf(".gif", 0) < 0) {
                    if (PathSend.indexOf(".mp3", 0) >= 0) {
                        preview.setImageResource(R.drawable.musicselect);
                    }
                    else {
                        preview.setImageResource(R.drawable.filesel);
                    }
                }
                else {
                    preview.setImageResource(R.drawable.videoplay);
                }
            }
            else {
                // One gallery image goes through the cropper first with request 101. This method
                // runs again with the crop result and then builds the preview.
                if (needCrop && fileCount == 1) {
                    startActivityForResult(CropImage.activity(uri)
                            .setActivityMenuIconColor(Color.parseColor("#CF540E"))
                            .setCropMenuCropButtonIcon(R.drawable.success2)
                            .getIntent(this), 101);
                    return;
                }

                // Only the first path is previewed. For "/a/b.png~/a/c.jpg~" the thumbnail shows
                // /a/b.png while the count says 2.
                Glide.with(this)
                        .load(new File(PathSend.split("~")[0]))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .signature(new ObjectKey("1"))
                        .placeholder(AdapterALL.Loading())
                        .into(preview);
            }

            TextView countSelect = findViewById(R.id.CountSelectFile);
            countSelect.setText(fileCount + " \u0641\u0627\u06cc\u0644 \u0628\u0631\u0627\u06cc \u0627\u0631\u0633\u0627\u0644 \u0627\u0646\u062a\u062e\u0627\u0628 \u0634\u062f\u0647");
            countSelect.setTypeface(Typeface.createFromAsset(getAssets(), "Fonts/BHoma.ttf"));

            mDynamicLayoutsContainer.setVisibility(View.GONE);
            try {
                mDynamicLayoutsContainer.removeView(AttachLayout);
            }
            catch (Exception ignored){}

            txtText.requestFocus();
            showKeyboard();

            LineAttach = findViewById(R.id.AttachLine);
            LineAttach.setVisibility(View.VISIBLE);

            txtText.setText(txtText.getText());
            txtText.setFocusable(true);

            ImageView closeAttach = findViewById(R.id.closeAttach);
            // Closing the attachment bar empties PathSend, which drops the selection.
            closeAttach.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LineAttach.setVisibility(View.GONE);
                    PathSend = "";
                    txtText.setText(txtText.getText());
                }
            });
        }
    }

    /**
     * Only access "1" or "2" may pick a new image, which opens the gallery with request 30. Any
     * other value only shows a snackbar.
     */
    public void AccessUser(String access) {
        if (!access.equals("1") && !access.equals("2")) {
            Snackbar SR = Snackbar.make(getWindow().getDecorView().getRootView(), "\u0641\u0642\u0637 \u0627\u062f\u0645\u06cc\u0646 \u0647\u0627\u06cc \u06af\u0631\u0648\u0647 \u0627\u0645\u06a9\u0627\u0646 \u062a\u063a\u06cc\u06cc\u0631 \u067e\u0633 \u0632\u0645\u06cc\u0646\u0647 \u0631\u0627 \u062f\u0627\u0631\u0627 \u0647\u0633\u062a\u0646\u062f", Snackbar.LENGTH_LONG).setAction("Action", null);
            TextView textView = SR.getView().findViewById(R.id.snackbar_text);
            textView.setTypeface(Typeface.createFromAsset(getAssets(), "Fonts/BHoma.ttf"));
            ViewCompat.setLayoutDirection(SR.getView(), ViewCompat.LAYOUT_DIRECTION_RTL);
            SR.show();
        }
        else {
            MyApp.SELECTFILE = true;
            Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            pick.setType("image/*");
            startActivityForResult(pick, 30);
        }
    }

    /**
     * Toggles the keyboard only when the input method is not already taking text, because toggling
     * an open keyboard would close it.
     */
    public void showKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (!imm.isAcceptingText()) {
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        } catch (Exception ignored) {}
    }

    /**
     * Treats the last ":"-separated part of the URI path as a MediaStore image _id and reads its
     * _data column, so "/document/image:42" looks up id "42". A null cursor or any exception, such
     * as an empty cursor, falls back to getPath. The finally block closes the cursor after the
     * value is read.
     */
    public String getImageFilePath(Uri uri) {
        Cursor cursor = null;
        try {
            String[] parts = new File(uri.getPath()).getPath().split(":");
            String imageId = parts[parts.length - 1];
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, "_id = ? ", new String[]{imageId}, null);
            if (cursor != null) {
                cursor.moveToFirst();
                return cursor.getString(cursor.getColumnIndex("_data"));
            }
            return getPath(getApplicationContext(), uri);
        } catch (Exception e) {
            return getPath(getApplicationContext(), uri);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ignored) {}
            }
        }
    }

    /**
     * Document URIs of type image, video or audio are redirected to the matching MediaStore
     * collection and filtered by "_id=?". Content URIs are then queried for _data, file URIs
     * return their path, and any other scheme or failed query gives null.
     */
    public String getPath(Context context, Uri uri) {
        boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        String selection = null;
        String[] selectionArgs = null;

        if (isKitKat && DocumentsContract.isDocumentUri(context.getApplicationContext(), uri)) {
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            String type = split[0];
            if ("image".equals(type)) {
                uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            } else if ("video".equals(type)) {
                uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            } else if ("audio".equals(type)) {
                uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            }
            selectionArgs = new String[]{split[split.length - 1]};
            selection = "_id=?";
        }

        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {"_data"};
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
                int columnIndex = cursor.getColumnIndexOrThrow("_data");
                if (cursor.moveToFirst()) {
                    return cursor.getString(columnIndex);
                }
            } catch (Exception ignored) {
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception ignored) {}
                }
            }
            return null;
        }

        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }

        return null;
    }

    /**
     * Creates a uniquely named file JPEG_<yyyyMMdd_HHmmss>_<random>.jpg in the public Pictures
     * directory. The camera path stores PNG bytes in it.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        return File.createTempFile("JPEG_" + timeStamp + "_", ".jpg", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
    }

    /**
     * Rebuilds li from a "``"-separated response, skipping record 0. Each record gives ID, name,
     * role text (Semat) and image, split by "~". Tapping a user opens MessageClick for that user,
     * and any malformed record stops the whole dialog.
     */
    public void ListUser(String response) {
        try {
            li.clear();
            String[] U = response.split("``");
            for (int I = 1; I < U.length; I++) {
                String[] fields = U[I].split("~");
                ListAD.ListUserGroup CM = new ListAD.ListUserGroup();
                CM.iduser = fields[0];
                CM.Name = fields[1];
                CM.Semat = fields[2];
                CM.Image = fields[3];
                li.add(CM);
            }

            View dialogLayout = getLayoutInflater().inflate(R.layout.selectmessage, null);
            ListView messageselect = dialogLayout.findViewById(R.id.selectMessage);
            messageselect.setAdapter(new ShowListGroup(this, R.layout.rowyoutext2, li));

            if (Sync.Night) {
                messageselect.setBackgroundColor(Color.parseColor("#404040"));
            }

            messageselect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        MessageClick(li.get(position));
                    } catch (Exception ignored) {}
                }
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(dialogLayout);
            ListUserAlert = builder.show();
        } catch (Exception ignored) {}
    }

    /**
     * Builds the action menu for a listed user. Profile (ID 1) is always shown, Follow (2) only
     * when TFriend has no row for the user, Block (8) unless Semat names DataCenter, Controller or
     * Supervisor, and Report (7) unless it names DataCenter. Actions are dispatched by item ID, so
     * missing items do not shift the rest.
     */
    public void MessageClick(ListAD.ListUserGroup user) {
        LayoutInflater inflater = getLayoutInflater();
        Cursor friend = null;
        View dialogLayout = inflater.inflate(R.layout.selectmessage, null);
        List<ListAD.SelectItem> items = new ArrayList<>();

        ListAD.SelectItem profile = new ListAD.SelectItem();
        profile.ID = 1;
        profile.Image = "profilegroup";
        profile.Name = "\u0645\u0634\u0627\u0647\u062f\u0647 \u067e\u0631\u0648\u0641\u0627\u06cc\u0644";
        items.add(profile);

        try {
            // Apostrophes in the user ID are doubled, the SQL quoting rule, before the ID is
            // placed in the query text.
            friend = DataBase.RunQueryWithResult(Sync.RUNIDUSER, "Select * from TFriend where IDSeter='" + String.valueOf(user.iduser).replace("'", "''") + "'");
            if (friend == null || friend.getCount() == 0) {
                ListAD.SelectItem follow = new ListAD.SelectItem();
                follow.ID = 2;
                follow.Image = "laugh";
                follow.Name = "Follow";
                items.add(follow);
            }
        } finally {
            if (friend != null) {
                try {
                    friend.close();
                } catch (Exception ignored) {}
            }
        }

        if (user.Semat.indexOf("DataCenter", 0) == -1 && user.Semat.indexOf("Controller", 0) == -1 && user.Semat.indexOf("Supervisor", 0) == -1) {
            ListAD.SelectItem block = new ListAD.SelectItem();
            block.ID = 8;
            block.Image = "blockmessage";
            block.Name = "\u0628\u0644\u0627\u06a9 \u06a9\u0627\u0631\u0628\u0631";
            items.add(block);
        }

        if (user.Semat.indexOf("DataCenter", 0) == -1) {
            ListAD.SelectItem report = new ListAD.SelectItem();
            report.ID = 7;
            report.Image = "report";
            report.Name = "\u06af\u0632\u0627\u0631\u0634 \u062a\u062e\u0644\u0641";
            items.add(report);
        }

        ListView messageselect = dialogLayout.findViewById(R.id.selectMessage);
        if (Sync.Night) {
            messageselect.setBackgroundColor(Color.parseColor("#404040"));
        }
        messageselect.setAdapter(new ShowItemSelectAlert(this, R.layout.rowyoutext2, items));

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogLayout);
        final AlertDialog dialog = builder.create();

        messageselect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    dialog.hide();
                    dialog.dismiss();

                    // The tapped position is checked against the item list before its ID is read.
                    if (position >= 0 && position < items.size()) {
                        int selected = items.get(position).ID;

                        if (selected == 1) {
                            opener.OpenProfile("" + user.iduser);
                        }
                        else if (selected == 2) {
                            Sync.Send("REQFriend~" + user.iduser);
                        }
                        else if (selected == 7) {
                            Intent report = new Intent(chat.this, Report.class);
                            report.putExtra("data", "\u06af\u0632\u0627\u0631\u0634 \u062a\u062e\u0644\u0641 \u06a9\u0627\u0631\u0628\u0631 : " + user.Name + " \u06a9\u062f \u06a9\u0627\u0631\u0628\u0631 : " + user.iduser);
                            report.putExtra("Type", "Chat");
                            report.putExtra("ID", user.iduser + "`" + IDRome);
                            startActivity(report);
                        }
                        else if (selected == 8) {
                            AlertDialog.Builder confirm = new AlertDialog.Builder(chat.this);
                            builder.create();
                            confirm.setMessage("\u0622\u06cc\u0627 \u0645\u06cc\u062e\u0648\u0627\u0647\u06cc\u062f \u06a9\u0627\u0631\u0628\u0631 \u0645\u0648\u0631\u062f \u0646\u0638\u0631 \u0631\u0627 \u062f\u0631 \u0628\u0644\u06a9 \u0644\u06cc\u0633\u062a \u062e\u0648\u062f \u0642\u0631\u0627\u0631 \u062f\u0647\u06cc\u062f \u061f\n\u062f\u0631 \u0635\u0648\u0631\u062a \u0628\u0644\u0627\u06a9 \u067e\u06cc\u0627\u0645 \u0647\u0627\u06cc \u0634\u0645\u0627 \u0628\u0631\u0627\u06cc \u06a9\u0627\u0631\u0628\u0631 \u0645\u0648\u0631\u062f \u0646\u0638\u0631 \u0648 \u0628\u0631\u0627\u06cc \u0634\u0645\u0627 \u0646\u0645\u0627\u06cc\u0634 \u062f\u0627\u062f\u0647 \u0646\u062e\u0648\u0627\u0647\u062f \u0634\u062f");
                            confirm.setTitle("\u067e\u0631\u0633\u0634");
                            confirm.setPositiveButton("\u0628\u0644\u0627\u06a9", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    // The block request carries the user ID followed by a
                                    // backtick.
                                    Data.DownloadString("BlockChat", false, user.iduser + "`");
                                }
                            });
                            confirm.setNegativeButton("\u0627\u0646\u0635\u0631\u0627\u0641", null);
                            AlertDialog confirmDialog = confirm.show();

                            TextView MESSAGE = confirmDialog.findViewById(android.R.id.message);
                            TextView ALERTTITLE = confirmDialog.findViewById(R.id.alertTitle);
                            Button B1 = confirmDialog.findViewById(android.R.id.button1);
                            Button B2 = confirmDialog.findViewById(android.R.id.button2);
                            Button B3 = confirmDialog.findViewById(android.R.id.button3);
                            Typeface BHoma = Typeface.createFromAsset(getAssets(), "Fonts/BHoma.ttf");
                            MESSAGE.setTypeface(BHoma);
                            ALERTTITLE.setTypeface(BHoma);
                            B1.setTypeface(BHoma);
                            B2.setTypeface(BHoma);
                            B3.setTypeface(BHoma);

                            if (Sync.Night) {
                                confirmDialog.getWindow().setBackgroundDrawableResource(R.color.blackmin);
                                MESSAGE.setTextColor(Color.WHITE);
                            }
                        }

                        dialog.hide();
                        dialog.dismiss();
                    }
                } catch (Exception ignored) {}
            }
        });

        dialog.show();
    }

    /**
     * Builds the menu for a long-pressed message. Profile (ID 6) is always shown. The sender's
     * city field is checked for role words: Block (8) is hidden for DataCenter, Controller or
     * Supervisor, and Report (7) for DataCenter or Controller.
     */
    public void MessageClick(int position) {
        try {
            ListAD.Chat selectedChat = getChatOrNull(position);
            if (selectedChat == null) return;

            View dialogLayout = getLayoutInflater().inflate(R.layout.selectmessage, null);
            List<ListAD.SelectItem> items = new ArrayList<>();
            new ListAD.SelectItem();

            ListAD.SelectItem profile = new ListAD.SelectItem();
            profile.ID = 6;
            profile.Image = "profilegroup";
            profile.Name = "\u0645\u0634\u0627\u0647\u062f\u0647 \u067e\u0631\u0648\u0641\u0627\u06cc\u0644";
            items.add(profile);

            String city;
            if (selectedChat.city == null) city = "";
            else city = selectedChat.city;

            if (city.indexOf("DataCenter", 0) == -1 && city.indexOf("Controller", 0) == -1 && city.indexOf("Supervisor", 0) == -1) {
                ListAD.SelectItem block = new ListAD.SelectItem();
                block.ID = 8;
                block.Image = "blockmessage";
                block.Name = "\u0628\u0644\u0627\u06a9 \u06a9\u0627\u0631\u0628\u0631";
                items.add(block);
            }

            if (city.indexOf("DataCenter", 0) == -1 && city.indexOf("Controller", 0) == -1) {
                ListAD.SelectItem report = new ListAD.SelectItem();
                report.ID = 7;
                report.Image = "report";
                report.Name = "\u06af\u0632\u0627\u0631\u0634 \u062a\u062e\u0644\u0641";
                items.add(report);
            }

            ListView messageselect = dialogLayout.findViewById(R.id.selectMessage);
            if (Sync.Night) {
                messageselect.setBackgroundColor(Color.parseColor("#404040"));
            }

            // the selected message is shown as the list header
            AdapterList headerAdapter = new AdapterList(this, R.layout.rowyoutext2, Li, false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // The pressed message is rendered as a list header by a second AdapterList over
                // Li. This puts the header at position 0, so the click handler ignores 0 and reads
                // items at position minus one.
                messageselect.addHeaderView(headerAdapter.getView(position, null, null));
                messageselect.setAdapter(new ShowItemSelectAlert(this, R.layout.rowyoutext2, items));
            }
            else {
                messageselect.setAdapter(new ShowItemSelectAlert(this, R.layout.rowyoutext2, items));
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(dialogLayout);
            final AlertDialog dialog = builder.create();

            messageselect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int itemPosition, long id) {
                    if (itemPosition == 0) return;

                    try {
                        dialog.hide();
                        dialog.dismiss();

                        int selected = items.get(itemPosition - 1).ID;

                        if (selected == 6) {
                            opener.OpenProfile(selectedChat.IDuser);
                        }
                        else if (selected == 7) {
                            Intent report = new Intent(chat.this, Report.class);
                            report.putExtra("data", "\u06af\u0632\u0627\u0631\u0634 \u062a\u062e\u0644\u0641 \u06a9\u0627\u0631\u0628\u0631 : " + selectedChat.nameuser + " \u06a9\u062f \u06a9\u0627\u0631\u0628\u0631\u06cc : " + selectedChat.IDuser);
                            report.putExtra("Type", "Chat");
                            report.putExtra("ID", selectedChat.IDuser + "`" + IDRome);
                            startActivity(report);
                        }
                        else if (selected == 8) {
                            AlertDialog.Builder confirm = new AlertDialog.Builder(chat.this);
                            builder.create();
                            confirm.setMessage("\u0622\u06cc\u0627 \u0645\u06cc\u062e\u0648\u0627\u0647\u06cc\u062f \u06a9\u0627\u0631\u0628\u0631 \u0645\u0648\u0631\u062f \u0646\u0638\u0631 \u0631\u0627 \u062f\u0631 \u0628\u0644\u06a9 \u0644\u06cc\u0633\u062a \u062e\u0648\u062f \u0642\u0631\u0627\u0631 \u062f\u0647\u06cc\u062f \u061f\n\u062f\u0631 \u0635\u0648\u0631\u062a \u0628\u0644\u0627\u06a9 \u067e\u06cc\u0627\u0645 \u0647\u0627\u06cc \u0634\u0645\u0627 \u0628\u0631\u0627\u06cc \u06a9\u0627\u0631\u0628\u0631 \u0645\u0648\u0631\u062f \u0646\u0638\u0631 \u0648 \u0628\u0631\u0627\u06cc \u0634\u0645\u0627 \u0646\u0645\u0627\u06cc\u0634 \u062f\u0627\u062f\u0647 \u0646\u062e\u0648\u0627\u0647\u062f \u0634\u062f");
                            confirm.setTitle("\u067e\u0631\u0633\u0634");
                            confirm.setPositiveButton("\u0628\u0644\u0627\u06a9", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    Data.DownloadString("BlockChat", false, selectedChat.IDuser + "`");
                                }
                            });
                            confirm.setNegativeButton("\u0627\u0646\u0635\u0631\u0627\u0641", null);
                            AlertDialog confirmDialog = confirm.show();

                            TextView MESSAGE = confirmDialog.findViewById(android.R.id.message);
                            TextView ALERTTITLE = confirmDialog.findViewById(R.id.alertTitle);
                            Button B1 = confirmDialog.findViewById(android.R.id.button1);
                            Button B2 = confirmDialog.findViewById(android.R.id.button2);
                            Button B3 = confirmDialog.findViewById(android.R.id.button3);
                            Typeface BHoma = Typeface.createFromAsset(getAssets(), "Fonts/BHoma.ttf");
                            MESSAGE.setTypeface(BHoma);
                            ALERTTITLE.setTypeface(BHoma);
                            B1.setTypeface(BHoma);
                            B2.setTypeface(BHoma);
                            B3.setTypeface(BHoma);

                            if (Sync.Night) {
                                confirmDialog.getWindow().setBackgroundDrawableResource(R.color.blackmin);
                                MESSAGE.setTextColor(Color.WHITE);
                            }
                        }
                    } catch (Exception ignored) {}
                }
            });

            dialog.show();
        } catch (Exception ignored) {}
    }

    /**
     * Expects "action~button~message~value". "Copy~OK~text~abc" shows "text" with an OK button
     * that copies "abc" to the clipboard, while action "Link" opens the value with ACTION_VIEW. A
     * request with fewer than three fields throws before any dialog appears.
     */
    public void LinkREQ(String request) {
        String[] v = request.split("~");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(v[2]);
        builder.setTitle("");
        builder.setPositiveButton(v[1], new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String action = v[0];
                if (action.equals("Copy")) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setPrimaryClip(ClipData.newPlainText("", v[3]));
                    ToastC.ToastShow(getApplicationContext(), "\u06a9\u067e\u06cc \u0634\u062f");
                }
                else if (action.equals("Link")) {
                    Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(v[3]));
                    startActivity(browser);
                }
            }
        });
        builder.setNegativeButton("\u0627\u0646\u0635\u0631\u0627\u0641", null);
        AlertDialog dialog = builder.show();

        TextView MESSAGE = dialog.findViewById(android.R.id.message);
        TextView ALERTTITLE = dialog.findViewById(R.id.alertTitle);
        Button B1 = dialog.findViewById(android.R.id.button1);
        Button B2 = dialog.findViewById(android.R.id.button2);
        Button B3 = dialog.findViewById(android.R.id.button3);
        Typeface BHoma = Typeface.createFromAsset(MESSAGE.getContext().getAssets(), "Fonts/BHoma.ttf");
        MESSAGE.setTypeface(BHoma);
        ALERTTITLE.setTypeface(BHoma);
        B1.setTypeface(BHoma);
        B2.setTypeface(BHoma);
        B3.setTypeface(BHoma);
    }

    /**
     * Finds the message by ID, marks it Active and selects the row above it, or row 0. Auto-scroll
     * is turned off first so the position holds. After 4 seconds the highlight is removed by
     * finding the ID again, since trimming may have moved or dropped the row. An unknown ID shows
     * a notice.
     */
    void GoToToRow(String messageId) {
        boolean found = false;
        try {
            for (int I = 0; I < Li.size(); I++) {
                if (!Li.get(I).ID.equals(messageId)) continue;

                Lv.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
                Li.get(I).Active = true;
                notifyChatAdapterSafely();
                Lv.setSelection(Math.max(0, I - 1));

                handler = new Handler(Looper.getMainLooper());
                HAND.add(handler);
                final String activeMessageId = Li.get(I).ID;
                // remove the highlight again after a few seconds
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (AC == null)
                            return;
                        int index = findChatIndexById(activeMessageId);
                        if (index == -1) return;
                        Li.get(index).Active = false;
                        notifyChatAdapterSafely();
                    }
                }, 4000);

                found = true;
                break;
            }

            if (!found) {
                ToastC.ToastShow(getApplicationContext(), "\u067e\u06cc\u0627\u0645 \u062d\u0630\u0641 \u0634\u062f\u0647");
            }
        } catch (Exception ignored) {}
    }

    /**
     * "0" and "-100" only show a notice. Otherwise the records are separated by a single backtick,
     * unlike DataChat's "``", and each gives ID, name, role text and image. Tapping a user opens
     * MessageClick for that user.
     */
    public void ListUserOnline(String response) {
        List<ListAD.ListUserGroup> listuser = new ArrayList<>();

        if (response.equals("0")) {
            ToastC.ToastShow(getApplicationContext(), "\u06a9\u0627\u0631\u0628\u0631\u06cc \u0622\u0646\u0644\u0627\u06cc\u0646 \u0646\u06cc\u0633\u062a");
            return;
        }
        if (response.equals("-100")) {
            ToastC.ToastShow(getApplicationContext(), "\u0639\u062f\u0645 \u0627\u062a\u0635\u0627\u0644 \u0628\u0647 \u0627\u06cc\u0646\u062a\u0631\u0646\u062a");
            return;
        }

        String[] U = response.split("`");
        for (int I = 0; I < U.length; I++) {
            String[] fields = U[I].split("~");
            ListAD.ListUserGroup CM = new ListAD.ListUserGroup();
            CM.iduser = fields[0];
            CM.Name = fields[1];
            CM.Semat = fields[2];
            CM.Image = fields[3];
            listuser.add(CM);
        }

        View dialogLayout = getLayoutInflater().inflate(R.layout.selectmessage, null);
        ListView messageselect = dialogLayout.findViewById(R.id.selectMessage);
        messageselect.setAdapter(new ShowListGroup(getApplicationContext(), R.layout.rowyoutext2, listuser));
        messageselect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    MessageClick(listuser.get(position));
                } catch (Exception ignored) {}
            }
        });

        if (Sync.Night) {
            messageselect.setBackgroundColor(Color.BLACK);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogLayout);
        ListUserAlert = builder.show();
    }

    String FontSelect = "";

    /**
     * Marks the screen inactive so onResume rejoins, and sends "Off" for the current room if one
     * is joined.
     */
    @Override
    protected void onStop() {

        EndActivty = true;

        if (!IDRome.equals("-1")){
            Data.DownloadStringChat("Off",IDRome);
        }


        super.onStop();
    }

    /**
     * Sent as the color field of every message, "#000000" until the color picker sets another
     * value.
     */
    String COLORSELECT = "#000000";

    /**
     * Handles the room list. "-100" closes the screen. Otherwise it resets the reply and the back
     * counter, and returns if the chooser is already open. It then marks the screen inactive,
     * hides the send panel, sends "Off" for the current room and clears the messages before
     * showing the list.
     */
    public void ListRome(String response)
    {

        if (response.equals("-100")) {
            finish();
            return;
        }

        countBack=0;
        LRepay.setVisibility(View.GONE);
        IDREPLAY = "0";

        if(ShowListRome==true) return;
        ShowListRome = true;

        EndActivty = true;

        LSSend.setVisibility(View.GONE);

        Data.DownloadStringChat("Off",IDRome);


        if(response.equals("-100"))
        {
            ShowListRome = false;
            ToastC.ToastShow(getApplicationContext(),"عدم اتصال به اینترنت" );
            finish();
            return;
        }


        // Rooms are separated by a single backtick. Each has six "~" fields: ID, name, role text,
        // image, a notice message ("0" for none) and EnableChat.
        String[] U = response.split("`");


        List<ListAD.ListUserGroup> listrome = new ArrayList<>();

        try{
            Li.clear();
            if (Ar!=null) Ar.notifyDataSetChanged();

        }
        catch (Exception ignored){}


        for (int I=0;I<U.length;I++)
        {

            String[] fields  = U[I].split("~");

            ListAD.ListUserGroup CM = new ListAD.ListUserGroup();


            CM.iduser = fields[0];
            CM.Name = fields[1];
            CM.Semat = fields[2];
            CM.Image = fields[3];
            CM.Message = fields[4];
            CM.EnableChat = fields[5];
            listrome.add(CM);

        }

        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.selectmessage, null);
        ListView messageselect = dialogLayout.findViewById(R.id.selectMessage);

        ShowListGroup sl = new ShowListGroup(getApplicationContext(),R.layout.rowyoutext2,listrome);
        messageselect.setAdapter(sl);

        if(Sync.Night){
            messageselect.setBackgroundColor(Color.BLACK);
        }


        // Only the first room list may auto-join. If the room from the intent is in the list, it
        // is joined straight away without showing the chooser. For example, a screen opened for
        // room "12" with "12" listed skips the dialog.
        if (STARTFirst) {

            STARTFirst = false;
            if (!IDRome.equals("-1")) {
                String NAmeT = "", ImageT = "";
                for (int I = 0; I < listrome.size(); I++) {

                    if (listrome.get(I).iduser.equals(IDRome)) {
                        NAmeT = listrome.get(I).Name;
                        ImageT = listrome.get(I).Image;
                        break;

                    }


                }

                if (!NAmeT.equals("")) {


                    ShowListRome = false;
                    Ic.setVisibility(View.VISIBLE);
                    Data.DownloadStringChat("On", IDRome);
                    STARTCHECK();


                    ImageView BImage = findViewById(R.id.ImageUserMessage);


                    Glide.with(getApplicationContext())
                            .load(ImageT)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .signature(new ObjectKey("1"))
                            .circleCrop()
                            .into(BImage);

                    LSSend.setVisibility(View.VISIBLE);
                    setTheme(NAmeT);

                    return;
                }
            }
        }
        messageselect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    try {
                        // A room whose Message field is not "0" shows that notice and is not
                        // joined, and the chooser stays open.
                        if (!listrome.get(position).Message.equals("0")) {


                            Typeface tf = Typeface.createFromAsset(getAssets(), "Fonts/BHoma.ttf");
                            final AlertDialog alertDialog = new AlertDialog.Builder(chat.this).create();

                            alertDialog.setCancelable(true);
                            alertDialog.setMessage(listrome.get(position).Message);


                            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                                @Override
                                public void onShow(DialogInterface arg0) {

                                    Button btn = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                                    btn.setTextSize(13);
                                    btn.setBackgroundResource(R.drawable.ripelogin4);
                                    btn.setTextColor(Color.parseColor("#FFFFFF"));
                                    btn.setTypeface(tf);

                                    Button btn2 = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                                    btn2.setTextSize(13);
                                    btn2.setTextColor(Color.parseColor("#E1163C"));
                                    btn2.setTypeface(tf);

                                }
                            });
                            // The positive button has no action of its own, so pressing it only
                            // closes the notice.
                            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "متوجه شدم", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });

                            alertDialog.show();
                            TextView MESSAGE = alertDialog.findViewById(android.R.id.message);
                            TextView ALERTTITLE = alertDialog.findViewById(R.id.alertTitle);
                            Button B1 = alertDialog.findViewById(android.R.id.button1);
                            Button B2 = alertDialog.findViewById(android.R.id.button2);
                            Button B3 = alertDialog.findViewById(android.R.id.button3);

                            MESSAGE.setTypeface(tf);
                            ALERTTITLE.setTypeface(tf);
                            B1.setTypeface(tf);
                            B2.setTypeface(tf);
                            B3.setTypeface(tf);

                            if (Sync.Night){
                                alertDialog.getWindow().setBackgroundDrawableResource(R.color.blackmin);
                                MESSAGE.setTextColor(Color.WHITE);
                            }


                            return;
                        }


                        // Joining a room: IDRome is set, "On" is sent, STARTCHECK reloads the
                        // history, the send panel follows the room's EnableChat, the title
                        // changes, the chooser closes, SETROOM is sent and the block list is
                        // refreshed.
                        ShowListRome = false;
                        IDRome = listrome.get(position).iduser;


                        Ic.setVisibility(View.VISIBLE);
                        Data.DownloadStringChat("On", IDRome);
                        STARTCHECK();


                        ImageView BImage = findViewById(R.id.ImageUserMessage);

                        Glide.with(getApplicationContext())
                                .load(listrome.get(position).Image)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .signature(new ObjectKey("1"))
                                .circleCrop()
                                .into(BImage);


                        if (listrome.get(position).EnableChat.equals("1")) {
                            LSSend.setVisibility(View.VISIBLE);
                        }
                        else {
                            LSSend.setVisibility(View.GONE);
                        }

                        setTheme(listrome.get(position).Name);

                        ListUserAlert.hide();
                        ListUserAlert.dismiss();

                        Data.DownloadStringChat("","SETROOM!" + IDRome );

                        BLOCKLoad();


                    } catch (Exception ex) {


                    }

                }
            });


            AlertDialog.Builder selctmessage = new AlertDialog.Builder(chat.this);
            selctmessage.setView(dialogLayout);
            try {
                ListUserAlert = selctmessage.show();


                // Runs when the chooser is cancelled without a choice. With no room joined the
                // screen closes. Otherwise the previous room is reloaded, "On" is sent again and
                // the send panel is shown.
                ListUserAlert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                        if (IDRome.equals("-1")) {

                            try {

                                ListUserAlert.hide();
                                ListUserAlert.dismiss();
                                finish();

                            } catch (Exception ignored) {

                            }
                        } else {

                            STARTCHECK();
                            Data.DownloadStringChat("On", IDRome);
                            LSSend.setVisibility(View.VISIBLE);
                            ListUserAlert.hide();
                            ListUserAlert.dismiss();
                        }
                    }

                });

            } catch (Exception e) {

            }

    }

    /**
     * Shows the room status text in the toolbar line.
     */
    public  void  getcon(String text)
    {
        Tonline.setText(text);
    }


    /**
     * Consecutive "-100" chat responses. DataChat shows a snackbar after four and starts again
     * from 0.
     */
    int countError = 0;
    EmojiPopup emojiPopup;


    /**
     * Reads the wallpaper setting from column 1 of the 'SettingBD' row. "0" selects the bundled
     * image and any other value is loaded through Glide as a bitmap source. Without the row the
     * layout's own background stays, and errors are ignored.
     */
    public void BackgroundChange(){
        ImageView back = findViewById(R.id.BACKMESSAGE);

        Cursor Result = null;

        try {

            Result =  DataBase.RunQueryWithResult(Sync.RUNIDUSER,"select * from TSettingApp where ID='SettingBD'");
            if (Result!=null && Result.getCount()!=0){
                Result.moveToFirst();

                String R1 = Result.getString(1);

                if (!R1.equals("0")){



                Glide
                        .with(getApplicationContext())
                        .asBitmap()
                        .load(R1)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .signature(new ObjectKey("1"))
                        .into(back);

                }
                else {
                    back.setImageResource(R.drawable.backchat1);
                }

            }
        }
        catch (Exception ignored)
        {

        }
        finally {
            if (Result!=null){
                try {

                    Result.close();

                } catch (Exception ignored)
                {

                }

            }
        }


    }


    /**
     * The member list used by ListUser, kept apart from Li so that showing members does not touch
     * the chat rows.
     */
    List<ListAD.ListUserGroup> li = new ArrayList<>();
    /**
     * Cleared by the first ListRome call, so only that first room list can auto-join the room
     * named by the intent.
     */
    boolean STARTFirst = true;

}
