/*
 * Runs the story editor: layBack holds the background (a gradient, photo or video) and lay holds
 * the foreground (texts, action buttons, question and quiz cards, images). onResume chooses
 * between opening the camera, placing intent content and using a picked file; captures return
 * through StartCamera's listener, and boomerang frames pass through ProcessBoom and CreateBomrang
 * to a worker-thread encoder. viewTransformation moves, scales, rotates, deletes or reopens each
 * placed view, and the view's tag carries the data Generate reads. Generate walks layBack, then
 * lay, in child order and sends key=value records plus the story's lifetime. Shared state sits in
 * fields and statics such as Story.AC and Sync.playerMEDIA.
 */
package in.prirero.messenger.ui.story;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.ObjectKey;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.controls.Audio;
import com.otaliastudios.cameraview.controls.AudioCodec;
import com.otaliastudios.cameraview.controls.Mode;
import com.otaliastudios.cameraview.controls.PictureFormat;

import in.prirero.messenger.CreateTheme;
import in.prirero.messenger.Data;
import in.prirero.messenger.DataBase;
import in.prirero.messenger.FileExplorer;
import in.prirero.messenger.ListAD;
import in.prirero.messenger.MainFirst;
import in.prirero.messenger.R;
import in.prirero.messenger.REQPermtion;
import in.prirero.messenger.Sync;
import in.prirero.messenger.TaggedExceptionHandler;
import in.prirero.messenger.ui.chat.COL;
import in.prirero.messenger.ui.result.AdapterALL;
import in.prirero.messenger.ui.result.PagerViewImage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jcodec.api.android.AndroidSequenceEncoder;
import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Build;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.TypedValue;
import android.widget.EditText;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import in.prirero.messenger.GifStore;
import in.prirero.messenger.Message;
import in.prirero.messenger.RR;
import in.prirero.messenger.ToastC;
import java.util.Calendar;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.SeekBar;
import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import com.theartofdev.edmodo.cropper.CropImage;
import in.prirero.messenger.INFOAPP;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import android.annotation.SuppressLint;
import android.provider.DocumentsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ViewGroup;
import com.amulyakhare.textdrawable.TextDrawable;
import in.prirero.messenger.GetColor;
import android.widget.AdapterView;
import android.widget.ListView;
import in.prirero.messenger.ShowItemSelectAlert;
import java.util.Random;
import android.graphics.BitmapFactory;
import android.view.Window;
import android.view.WindowManager;
import androidx.core.content.ContextCompat;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.VideoResult;
import com.otaliastudios.cameraview.controls.Engine;
import com.otaliastudios.cameraview.controls.Facing;
import com.otaliastudios.cameraview.controls.Preview;
import com.otaliastudios.cameraview.gesture.Gesture;
import com.otaliastudios.cameraview.gesture.GestureAction;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import in.prirero.messenger.ShowListGroup;
import java.io.FileNotFoundException;
import org.jcodec.common.io.FileChannelWrapper;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.Rational;

/**
 * Implements RecycleViewSticker.ItemClickListener so that taps on the horizontal strip of sticker
 * packs arrive at onItemClick. RUNStiker registers this activity as the strip adapter's listener
 * after building it.
 */
public class Story extends AppCompatActivity implements RecycleViewSticker.ItemClickListener {
    /**
     * Static handle to the live editor, set in onCreate and cleared in finish. The takepic handler
     * and the boomerang encoder thread reach the activity through it, and the thread posts
     * progress with AC.runOnUiThread, so code that reads it after finish sees null.
     */
    public static Story AC;
    Button GifStickerAdd;
    /**
     * Hidden as soon as a send starts. Every early return in Generate that stops a send makes it
     * visible again, so the user can retry.
     */
    public ImageButton btnSendStory;
    public ImageView takepic;
    /**
     * The sticker and GIF panel, inflated once without a parent in onCreate. The symbol button and
     * onBackPressed add it to mDynamicLayoutsContainer and remove it again, while gifselect,
     * stickerselect and the pagers inside it are looked up from this view.
     */
    View secondLayout;
    ImageView gifselect,stickerselect,backforcamera, Delete;
    RecycleViewSticker adapter;
    RecyclerView recyclerView,recyclerGif;
    /**
     * lay holds the foreground objects (texts, link buttons, question and quiz cards, images,
     * colour cards) and layBack holds the background (gradient, photo or video). Generate
     * serialises layBack first with S=b and lay second with S=l, each in child order.
     */
    RelativeLayout lay,layBack;
    /**
     * Created by BOOMStart on the app cache file BOM.mp4 at 25 frames per second, then fed and
     * finished by the worker thread that ProcessBoom starts.
     */
    AndroidSequenceEncoder encoder;
    /**
     * Set on finger-up or ACTION_OUTSIDE. While it is true, ACTION_MOVE events are ignored until
     * the next ACTION_DOWN clears it.
     */
    private boolean isOutSide;
    private boolean isZoomAndRotate;
    /**
     * Time of the last ACTION_DOWN in milliseconds. A release within 50 ms of it counts as a tap
     * and opens the editor for the touched view.
     */
    private long mBackPressed;
    /**
     * Offset from the finger's raw screen position to the view's position at ACTION_DOWN. Every
     * move adds it back, so the view keeps the same spot under the finger instead of jumping its
     * corner to the finger.
     */
    private float xCoOrdinate;
    private float yCoOrdinate;
    
    TextView LOG;
    Typeface tf = null;
    boolean ShowSticker = false;
    boolean FileManagerSEL = false;
    /**
     * Values from the launching intent. onResume acts on them once: TYPE 1, 2 or 3 creates a
     * share, post or custom button and may add an image. It then resets them to 0 and empty.
     */
    public int TYPE = 0;
    public String DATA = "";
    public String IMAGE = "";
    /**
     * Lifetime of the story in hours, one of 1, 6, 12, 24, 48 or 72 as chosen in SelectTime.
     * Generate appends it after the "`%^" separator.
     */
    public int TimeViewHourse = 24;
    /**
     * True while a video or boomerang capture is running, so the second tap on takepic stops it.
     * onVideoTaken and the end of ProcessBoom set it back to false.
     */
    boolean startVideoRec = false;
    /**
     * Pinch state. lastEvent holds the two pointer positions when the second finger touches down,
     * d is the angle between them at that moment, and newRot is the current angle. The view's
     * rotation grows by newRot minus d.
     */
    float[] lastEvent = null;
    float d = 0.0F;
    float newRot = 0.0F;

    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    private static final int TIME_INTERVAL = 50;

    /**
     * Gesture mode of the current touch: 0 idle, 1 drag, 2 pinch. These match NONE, DRAG and ZOOM,
     * though viewTransformation writes the literal numbers.
     */
    private int mode = NONE;
    /**
     * start records the first touch point and mid the midpoint of two fingers. oldDist is the
     * finger distance at the second touch-down and is the base of the pinch scale ratio.
     */
    private PointF start = new PointF();
    private PointF mid = new PointF();
    float oldDist = 1f;
    /**
     * True while a dragged view is over the delete icon. On release the view is removed from both
     * layers and the flag is cleared.
     */
    private boolean REMOVE = false;
    /**
     * Makes the first onItemClick after RUNStiker reattach the adapter to the strip. Later clicks
     * only refresh its items.
     */
    boolean FirstSTICKER = true;
    /**
     * stick holds one entry per sticker pack shown in the strip, with favourites at index 0.
     * Substick is cleared together with it in RUNStiker.
     */
    ArrayList<ListAD.ListSubStiker> Substick = new ArrayList<>();
    ArrayList<ListAD.ListMainStiker> stick = new ArrayList<>();
    ViewPager VP = null;
    public adapterSticker ppSTICKER = null;
    /**
     * Strip position selected last. It starts at 1 and onItemClick ignores a repeated position,
     * which is why RUNStiker sets the pager page itself when it selects pack 1.
     */
    int LASTPS = 1;
    /**
     * True while the GIF tab is shown. The panel's add button then opens the GIF store; otherwise
     * it opens the sticker store.
     */
    boolean Gif = false;
    public LinearLayout mDynamicLayoutsContainer;
    private LayoutInflater mInflater;
    AdapterGif adaptergif = null;
    /**
     * SELECTTextColor indexes LColor for the text being edited. STATETextColor picks the style: 0
     * is coloured text on a bubble of the contrast colour, 1 swaps the two colours, 2 is coloured
     * text with no bubble. RightLeft is the alignment step: 0 centre, 1 left, 2 right.
     */
    int SELECTTextColor = 0;
    int STATETextColor  = 0;
    int RightLeft  = 0;
    /**
     * Rotation and scale of a text that was tapped for editing. TextPanel(TextView) saves them and
     * SubmitText puts them back on the replacement text.
     */
    float RoteTextEdit  = 0,xScallTextEdit  = 0,yScallTextEdit = 0;
    /**
     * Fonts loaded once by FontText. Text views and the edit field store an index into this list
     * under the R.id.rvTAG key, and Generate sends the ID found at that index.
     */
    List<ListAD.CatchFont> LF = new ArrayList<>();
    /**
     * A swatch colour and its contrast colour as "#RRGGBB" strings. ButtonColor fills LColor with
     * these pairs, and the style state decides which colour is used for the text and which for the
     * bubble.
     */
    class co
    {
        public String Color;
        public String BackColor;
        public co(String Color,String BackColor)
        {
            this.Color = Color;
            this.BackColor = BackColor;
        }
    }
    List<co> LColor = new ArrayList<>();
    /**
     * Path of the last picked or cropped file. It is set to empty after a crop error.
     */
    public String FileSelect = "";
    /**
     * Set when the crop screen is launched. The onResume that follows its return then skips the
     * file and camera handling and leaves the result to onActivityResult.
     */
    boolean CROP = false;
    /**
     * Makes the very first onResume open the camera.
     */
    boolean First = true;
    /**
     * The three gradient colours as "#RRGGBB". Empty means not yet chosen, which CreateColorBack
     * rejects; AutoGenrateBack fills all three with random colours.
     */
    String ColorBack1 = "";
    String ColorBack2 = "";
    String ColorBack3 = "";
    /**
     * Gradient direction: 1 is TOP_BOTTOM, 2 is LEFT_RIGHT, 3 is ZARB. TypeBack is 1 for a
     * full-screen background and 2 for a framed card in the foreground layer.
     */
    int TypeGredint = 1;
    int TypeBack = 1;
    /**
     * Card height, width and corner radius in dp. They are remembered between openings of the
     * colour dialog and used in card mode.
     */
    int HCreateBack = 100;
    int WCreateBack = 250;
    int CircleCreateBack = 30;
    /**
     * Local path of the photo or video background that Generate finds. When it is non-empty,
     * Generate opens the upload progress dialog before sending.
     */
    public String URLUpload = "";
    /**
     * Story permission state. It stays -1 until EnableUser parses a numeric reply, and while it is
     * -1 Generate refuses to send and asks again.
     */
    public int State = -1;
    /**
     * The CameraView once StartCamera has set it up. It is set back to null after a picked video
     * or a crop replaces the camera.
     */
    CameraView camera = null;
    /**
     * findViewById returns the same CameraView on every StartCamera call, so this flag keeps its
     * capture listener from being registered more than once.
     */
    boolean AddCameraEvent = false;
    /**
     * Routes the next onPictureTaken either to boomerang frame collection or to the single-photo
     * path.
     */
    boolean ISBOMRANG = false;


    /**
     * Upload progress dialog made by SendUplod. The boomerang encoder uses its own local dialog of
     * the same name.
     */
    public ProgressDialog PRLOADFIRST = null;
    /**
     * Holds whichever is open, the button-kind chooser or the image settings dialog. It is set to
     * null when that dialog is cancelled or a choice closes it.
     */
    AlertDialog dialogButton = null;
    TextView progress_text;
    ProgressBar progress_bar;
    /**
     * Set when the location picker is launched. The next onResume clears it and reads
     * RLocation.Result.
     */
    boolean ISMAP=false;

    /**
     * countsnap counts stored boomerang frames and cc counts encoded frames for the progress
     * dialog. CountShot is the limit: capture stops once countsnap exceeds 24, so 25 frames are
     * kept. Each stored frame raises the progress by 4, reaching 100 at 25 frames.
     */
    int countsnap = 0;
    int cc = 0;
    int CountShot = 24;
    /**
     * Frames waiting to be encoded. The encoder thread recycles them and clears the list once the
     * file is finished.
     */
    List<Bitmap> bbom = new ArrayList<>();
    /**
     * Even frame size for the encoder. 0 means not yet decided; -1 means the first frame was
     * already even, so frames are stored unscaled.
     */
    int W = 0;
    int H = 0;

    /**
     * Stops and releases the shared player before the activity goes away, so the story video
     * neither keeps playing nor keeps its decoder after the screen is gone.
     */
    @Override
    protected void onDestroy() {
        releaseVideo();
        super.onDestroy();
        MainFirst.RemRam(Story.this);
    }

    /** Stops and releases the shared story player, if there is one, and clears it. */
    private void releaseVideo() {
        // Sync.playerMEDIA is static and shared. Nulling it tells the next CreateVideo, and the
        // delete path for a video, that nothing is left to release.
        if (Sync.playerMEDIA != null) {
            Sync.playerMEDIA.stop();
            Sync.playerMEDIA.release();
            Sync.playerMEDIA = null;
        }
    }

    /**
     * Clearing the static handle on finish stops callers that reach the editor through Story.AC
     * from working on a closing activity.
     */
    @Override
    public void finish()
    {
        AC = null;
        super.finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Sets a tagged handler as the default for uncaught exceptions on all threads of the
        // process. This includes the boomerang encoder thread that this screen starts.
        Thread.setDefaultUncaughtExceptionHandler(new TaggedExceptionHandler("Story"));
        setContentView(R.layout.activity_story);
        // Must be set before any handler runs, because the takepic listener and the encoder thread
        // call through AC.
        AC=this;
        // Font used for most labels, buttons and dialogs created in this activity.
        tf = Typeface.createFromAsset(getApplicationContext().getAssets(), "Fonts/BHoma.ttf");
        lay = findViewById(R.id.LAY);
        layBack = findViewById(R.id.LAYBACK);
        LOG = findViewById(R.id.LOG);
        Delete = findViewById(R.id.DELETE);
        // getStringExtra returns null for a missing extra, so IMAGE is reset to empty below;
        // onResume compares it with equals.
        try
        {
            TYPE = getIntent().getIntExtra("TYPE", 0);
            DATA = getIntent().getStringExtra("DATA");
            IMAGE = getIntent().getStringExtra("IMAGE");
        }
        catch (Exception ex){}
        if(IMAGE == null)IMAGE = "";


        animateActionBarInOrOut(true);

        // for Help
        ImageView help = findViewById(R.id.HELPMC);
        // Opens the help pages in PagerViewImage with a fixed set of extras.
        help.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent Next = new Intent(Story.this, PagerViewImage.class);
                Next.putExtra("Fun", "HelpShow");
                Next.putExtra("Data", "84");
                Next.putExtra("Title", "راهنما");
                Next.putExtra("Action", "ShowRN");
                Next.putExtra("Image", "0");
                Next.putExtra("w", 0);
                Next.putExtra("h", 0);
                startActivity(Next);
            }
        });
        // Opens the lifetime picker, which changes TimeViewHourse and this icon.
        ImageView TimeStory = findViewById(R.id.TimeStory);
        TimeStory.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                SelectTime();
            }
        });
        btnSendStory = findViewById(R.id.btnSendStory);
        // The button is hidden before Generate runs, so a second tap cannot start a second send.
        btnSendStory.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                btnSendStory.setVisibility(View.GONE);
                Generate();
            }
        });

        
        // Opens the text panel empty; SubmitText later turns the typed text into a movable view.
        ImageButton btnText = findViewById(R.id.btnText);
        btnText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                TextPanel();
            }
        });
        // Asks for the story permission state up front, so State is normally known before the user
        // presses send. Generate repeats this request while State is still -1.
        Data.DownloadString("StoryEnableUser",false,"");
        mInflater = LayoutInflater.from(this);
        // Inflated without a parent so it can be attached to mDynamicLayoutsContainer later, and
        // only when the panel is opened.
        secondLayout = mInflater.inflate(R.layout.framesticker, null, false);
        mDynamicLayoutsContainer = findViewById(R.id.RowMessage);
        // Opens the menu of objects to add: user tag, question, quiz, colour background or action
        // button.
        ImageButton btnAddObject = findViewById(R.id.btnAddObject);
        btnAddObject.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                SelectObject();
            }
        });
        
        // Leaves the camera for a random gradient background in edit mode.
        ImageView btnAutoBackground = findViewById(R.id.btnAutoBackground);
        btnAutoBackground.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AutoGenrateBack();
            }
        });

        backforcamera = findViewById(R.id.backforcamera);
        // The back control has three roles. When the text panel is open, it submits the text. In
        // edit mode, recognised by the symbol button being visible, it returns to the camera, or
        // leaves the screen if the camera permission is missing. Otherwise it acts as the back
        // key.
        backforcamera.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Vibrate(10);
                RelativeLayout RP = findViewById(R.id.TextEdit);
                if(RP.getVisibility() == View.VISIBLE)//Check Text Rel
                {
                    SubmitText();//Submit Text
                }
                else
                {
                    ImageButton btnSelectsym = findViewById(R.id.btnSelectsym);
                    if(btnSelectsym.getVisibility() == View.VISIBLE)
                    {
                        if(!checkCamera())
                        {
                            onBackPressed();
                            return;
                        }
                        // Background views are cleared before the camera opens again. CAMERA(true)
                        // then adds a fresh random gradient and rebuilds the camera.
                        layBack.removeAllViews();
                        ImageView btnGernateAgain = findViewById(R.id.btnGernateAgain);
                        btnGernateAgain.setVisibility(View.GONE);
                        CAMERA(true);//Start Camera
                    }
                    else
                    {
                        onBackPressed();
                    }
                }
            }
        });
        // Fills the capture-mode strip and the filter strip before the take-picture handler below
        // is attached.
        setTag();
        setTag2();
        takepic = findViewById(R.id.takepic);
        // What takepic does depends on TAG.TypeSelect: 1 takes a photo snapshot, 3 starts a
        // boomerang, and any other value records a video. The picture or video arrives later in
        // the camera listener set up in StartCamera.
        takepic.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                Vibrate(20);
                if(TAG.TypeSelect == 1)//takePicture
                {
                    // Clearing the flag sends the snapshot to the single-photo path in
                    // onPictureTaken instead of to boomerang collection.
                    ISBOMRANG = false;
                    camera.setPictureFormat(PictureFormat.JPEG);
                    camera.takePictureSnapshot();

                }
                else//TakeVideo
                {
                    if(!startVideoRec)
                    {
                        startVideoRec=true;
                        // Every plain recording goes to the same file in the app cache and
                        // replaces the previous one.
                        File Save = new File("/data/data/in.prirero.messenger/cache/" + "VideoStory.mp4");
                        if(TAG.TypeSelect == 3)
                            BOOMStart();
                        else
                        {
                            // StartCamera turns audio off, so video mode, AAC and stereo audio are
                            // set just before each recording.
                            camera.setMode(Mode.VIDEO);
                            camera.setAudioCodec(AudioCodec.AAC);
                            camera.setAudio(Audio.STEREO);
                            camera.takeVideoSnapshot(Save);
                        }
                        // Shows the stop icon. onVideoTaken and the end of ProcessBoom set the
                        // record icon back.
                        AC.takepic.setImageResource(R.drawable.stopvideo);
                    }
                    else
                    {
                        camera.stopVideo();
                    }
                }
            }
        });
        // Both add-image buttons open the same file explorer. StartCamera shows btnAddImage in
        // camera mode, and edit mode shows btnAddImage2. FileManagerSEL tells the next onResume to
        // read FileExplorer.Result.
        ImageButton btnAddImage2 = findViewById(R.id.btnAddImage2);
        btnAddImage2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Vibrate(10);
                if(!checkWriteExternalPermission())
                {
                    REQPermtion.ShowMessage(Story.this,1, 19);
                    return;
                }
                FileManagerSEL = true;
                Intent S = new Intent(Story.this, FileExplorer.class);
                S.putExtra("EnableAnySelect", false);
                startActivity(S);
            }
        });
        ImageButton btnAddImage = findViewById(R.id.btnAddImage);
        btnAddImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Vibrate(10);
                if(!checkWriteExternalPermission())
                {
                    REQPermtion.ShowMessage(Story.this,1, 19);
                    return;
                }
                FileManagerSEL = true;
                Intent S = new Intent(Story.this, FileExplorer.class);
                S.putExtra("EnableAnySelect", false);
                startActivity(S);
            }
        });
        // Toggles the sticker panel. On opening it reloads the pack list, then opens the tab saved
        // under the GIFM setting, where column 1 is "1" for GIFs. With no saved row the sticker
        // tab opens.
        ImageButton btnSelectsym = findViewById(R.id.btnSelectsym);
        btnSelectsym.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Vibrate(10);
                if(ShowSticker)
                {
                    mDynamicLayoutsContainer.setVisibility(View.GONE);
                    mDynamicLayoutsContainer.removeView(secondLayout);
                    ShowSticker = false;
                }
                else
                {
                    ShowSticker = true;
                    mDynamicLayoutsContainer.setVisibility(View.VISIBLE);
                    mDynamicLayoutsContainer.addView(secondLayout);

                    RUNStiker();
                    //----------------------- Check GIF
                    Cursor gifSetting = DataBase.RunQueryWithResult(Sync.RUNIDUSER,"select * from TSettingApp where ID='GIFM'");
                    if(gifSetting.getCount() != 0)
                    {
                        gifSetting.moveToFirst();
                        if(gifSetting.getString(1).equals("1"))
                        {
                            gifSetting.close();
                            GifSelect();
                        }
                        else
                        {
                            gifSetting.close();
                            StickerSelect();
                        }
                    }
                    else
                    {
                        StickerSelect();
                    }
                }
            }
        });
        btnSelectsym = findViewById(R.id.btnSelectsym);
        btnSelectsym.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Vibrate(10);
                if(ShowSticker)
                {
                    mDynamicLayoutsContainer.setVisibility(View.GONE);
                    mDynamicLayoutsContainer.removeView(secondLayout);
                    ShowSticker = false;
                }
                else
                {
                    ShowSticker = true;
                    mDynamicLayoutsContainer.setVisibility(View.VISIBLE);
                    mDynamicLayoutsContainer.addView(secondLayout);

                    RUNStiker();
                    //----------------------- Check GIF
                    Cursor gifSetting = DataBase.RunQueryWithResult(Sync.RUNIDUSER,"select * from TSettingApp where ID='GIFM'");
                    if(gifSetting.getCount() != 0)
                    {
                        gifSetting.moveToFirst();
                        if(gifSetting.getString(1).equals("1"))
                        {
                            gifSetting.close();
                            GifSelect();
                        }
                        else
                        {
                            gifSetting.close();
                            StickerSelect();
                        }
                    }
                    else
                    {
                        StickerSelect();
                    }
                }
            }
        });
        // These views must be found before InstallGifAndSticker, which attaches their click
        // listeners.
        gifselect = secondLayout.findViewById(R.id.gifselect);
        stickerselect = secondLayout.findViewById(R.id.stickerselect);
        InstallGifAndSticker();
    }
    /**
     * First lays down a random gradient through AutoGenrateBack, which also closes any open camera
     * and shows the edit tools. Without camera permission it asks with request code 99 and stops
     * there. With S false an existing CameraView is reopened as it was; otherwise StartCamera
     * configures it again and switches the toolbar back to camera mode.
     */
    private void CAMERA(boolean S)
    {
        AutoGenrateBack();//Generate background
        if(!checkCamera())//Check Permission
        {
            REQPermtion.ShowMessage(Story.this,3,99);
            return;
        }
        if(camera != null)
        {
            if(!S)
            camera.open();//Open Default
            else
            StartCamera();//Create new Object Camera
        }
        else
        {
            StartCamera();//Create new Camera Object
        }
    }
    /**
     * Builds an ImageView for FILE and puts it in lay, or in layBack when Background is true. FILE
     * may carry "?radius?alpha" after the path. The tag becomes FILE plus "?" plus ID, which gives
     * the four-part layout that Generate and ChangeImageSetting split on "?". An empty FILE gives
     * a bare view with an empty tag, and callers fill it with a gradient background and spec.
     */
    public ImageView CreateImage(String FILE,final boolean Background,final String ID)
    {
        ImageView im = new ImageView(this);
        int R = 1;
        if (!FILE.equals(""))
        {
            // Example: "a.png?20?0.5" with ID "0" gives corner radius 20, alpha 0.5 and tag
            // "a.png?20?0.5?0", and loads "a.png". If parsing fails, the radius stays 1 and FILE
            // keeps its suffix.
            if (FILE.indexOf("?", 0) >= 0)
            {
                try
                {
                    String[] P = FILE.split("[?]");
                    R = Integer.parseInt(P[1]);
                    im.setAlpha(Float.parseFloat(P[2]));
                    im.setTag(FILE + "?"+ ID);
                    FILE = P[0];
                } catch (Exception ex)
                { im.setTag(FILE + "?"+ ID); }
            }
            else
            {
                // A plain path gets the default radius 1 and alpha 1.0 in its tag: "a.png" with ID
                // "0" becomes "a.png?1?1.0?0".
                im.setTag(FILE + "?" + "1" + "?" + "1.0"+ "?"+ ID);
                R = 1;
            }
            //---------------------------PNG
            if (FILE.equals("/data/data/in.prirero.messenger/Story.png"))
            {
                // onPictureTaken saves each photo to this exact path, so captured photos take this
                // branch. It is checked before the general local-file branch, and the view is
                // sized to the display.
                final int finalR = R;
                // The first load only obtains the decoded bitmap and its size. A second load then
                // draws it into the view with rounded corners. With no disk or memory cache, each
                // call reads the file as it is on disk at that moment.
                Glide
                        .with(this)
                        .asBitmap()
                        .load(FILE)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {

                                try
                                {
                                    Glide.with(Story.this)
                                            .load(resource)
                                            .apply(RequestOptions.bitmapTransform(new RoundedCorners(finalR)))
                                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                                            .into(im);

                                    DisplayMetrics displayMetrics = new DisplayMetrics();
                                    Story.AC.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                                    int width = displayMetrics.widthPixels;
                                    int height = displayMetrics.heightPixels;
                                    // Width and height come from the display metrics, so this
                                    // image always fills the screen size and is centred.
                                    RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(width, height);
                                    ll.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                                    im.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                    im.setLayoutParams(ll);
                                } catch (Exception e) {}
                            }

                            @Override
                            public void onLoadCleared(Drawable placeholder) {

                            }
                        });
            }
            //---------------------------Phone
            else if (FILE.indexOf("/data/", 0) >= 0)
            {
                // Any other path containing "/data/", such as a cropped image, is loaded as a
                // local file. The view takes the bitmap's pixel size and is centred.
                final int finalR = R;
                Glide
                        .with(this)
                        .asBitmap()
                        .load(FILE)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                try
                                {
                                    // The bitmap already decoded is passed to a second request, so
                                    // the rounded-corner transform with radius finalR can be
                                    // applied to it.
                                    Glide.with(Story.this)
                                            .load(resource)
                                            .apply(RequestOptions.bitmapTransform(new RoundedCorners(finalR)))
                                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                                            .into(im);

                                    RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(resource.getWidth(), resource.getHeight());
                                    ll.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                                    im.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                    im.setLayoutParams(ll);
                                } catch (Exception e) {}
                            }

                            @Override
                            public void onLoadCleared(Drawable placeholder) {

                            }
                        });
            }
            //---------------------------NET
            else
            {
                // For a network address, a loading animation on a rounded black 100 dp square
                // shows first, and the real image replaces it when it arrives.
                Glide.with(this)
                        .load(AdapterALL.LoadingLoad(this))
                        .placeholder(AdapterALL.Loading())
                        .error(AdapterALL.Loading())
                        .into(im);
                String cr = "Radius-40-40-40-40-40-40-40-40-40";
                String T = "back-#000000"+"~"+cr;
                im.setBackground(CreateTheme.CCREATEStory(this, T));
                RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(convertDpToPixel(100), convertDpToPixel(100));
                ll.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                im.setLayoutParams(ll);
                final int finalR = R;
                final String finalURL = FILE;
                // Disk caching under a fixed signature lets this request, the second request below
                // and ChangeImageSetting reuse the same downloaded file.
                Glide.with(this)
                        .asBitmap()
                        .load(FILE)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .signature(new ObjectKey("1"))
                        .into(new CustomTarget<Bitmap>() {

                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition)
                            {
                                try {
                                    Glide.with(Story.this)
                                            .load(finalURL)
                                            .apply(RequestOptions.bitmapTransform(new RoundedCorners(finalR)))
                                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                                            .signature(new ObjectKey("1"))
                                            .into(im);

                                    im.setBackground(null);//Remove Background ^^^
                                    // The final size uses the bitmap's pixel dimensions. It
                                    // replaces the 100dp placeholder size.
                                    RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(resource.getWidth(), resource.getHeight());
                                    ll.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                                    im.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                    im.setLayoutParams(ll);
                                }
                                catch (Exception e) {}
                            }
                            @Override
                            public void onLoadCleared(Drawable placeholder) {

                            }
                        });
            }
        }
        else
        {
            //---------------------------
            im.setTag(FILE);
            //---------------------------
        }
        im.setAdjustViewBounds(true);
        if (!Background)
        {
            lay.addView(im);
        }
        else
        {
            for (int i = 0; i < layBack.getChildCount(); i++)
            {
                // The loop walks by index and steps i back after each removal, because removing a
                // child shifts the later ones down. Non-gradient children are always removed, so
                // one photo or video background is kept at a time. Gradient children are removed
                // only when the new view has an empty FILE, which means a new gradient is coming.
                View V = layBack.getChildAt(i);
                //------------------RemoveColor
                if (V.getTag().toString().indexOf("gradient", 0) == -1)
                {
                    layBack.removeView(V);
                    i--;
                }
                //------------------
                else if (V.getTag().toString().indexOf("gradient", 0) >= 0)
                {
                    if (FILE.equals(""))
                    {
                        layBack.removeView(V);
                        i--;
                    }
                }
            }
            // A photo background added to an empty layer first gets a random gradient through
            // AutoGenrateBack. The photo is added after it, so it sits on top.
            if(!FILE.equals("")) {
                if (layBack.getChildCount() == 0) {
                    //first Addimage
                    AutoGenrateBack();
                }
            }
            //----------------------Add IMG
            if (FILE.equals(""))
            {
                // Gradients go in at index 0, so any photo or video added later is drawn above
                // them.
                layBack.addView(im, 0);
            }
            else
            {
                layBack.addView(im);
            }
        }
        // Enable touch for foreground images and non-empty backgrounds
        if (Background)
        {
            if (!FILE.equals(""))
            {
                im.setOnTouchListener(new View.OnTouchListener()
                {
                    @Override
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        ImageView view = (ImageView) v;
                        view.bringToFront();
                        viewTransformation(view, event, 1);
                        return true;
                    }
                });
            }
        }
        else
        {
            im.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    ImageView view = (ImageView) v;
                    view.bringToFront();
                    viewTransformation(view, event, 1);
                    return true;
                }
            });
        }
        return im;
    }



    public Button CreateButton(String Ltext,String TypeText,String TextColor){

        Button btnTag = new Button(this);
        String Tag =TypeText+"-"+ Ltext.replace("@","");
        btnTag.setText( Ltext.replace("ATS","@"));
        btnTag.setTypeface(tf);
        btnTag.setTextColor( Color.parseColor(TextColor));

        btnTag.setBackground(null);
        btnTag.setBackground(CreateTheme.CCREATEStory(this,"back-#FFFFFF~Radius-40-40-40-40-40-40-40-40-40"));

        btnTag.setTextSize(17);

            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params2.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        btnTag.setLayoutParams(params2);
        btnTag.setTag(Tag);
        lay.addView(btnTag);

        // Type 4 in viewTransformation makes a quick tap open the text editing dialog for this
        // button.
        btnTag.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Button view = (Button) v;
                view.bringToFront();
                viewTransformation(view, event,4);
                return true;
            }
        });


        return btnTag;
    }

    /**
     * Makes the video background from the storyvideo layout and puts it in layBack, replacing any
     * photo or video. The tag is URL plus a sound flag: "?2" for a boomerang (Sound true, no
     * speaker icon) and "?1" otherwise. The speaker switches it between "?1" and "?0", and
     * Generate sends the part after "?" with the video record.
     */
    public void CreateVideo(final String URL,final boolean Sound)
    {
        final View dialoglayout = getLayoutInflater().inflate(R.layout.storyvideo, null);
        final ImageView sound = dialoglayout.findViewById(R.id.Sound);
        if(Sound)
        {
            dialoglayout.setTag(URL + "?2");
            sound.setVisibility(View.GONE);
        }
        else
        dialoglayout.setTag(URL+"?1");
        // Only one story player exists, held in Sync.playerMEDIA, so any earlier one is released
        // before the new one is built. The new player starts muted and loops its single item.
        releaseVideo();
        Sync.playerMEDIA = new ExoPlayer.Builder(this).build();
        Sync.playerMEDIA.setVolume(0);
        Sync.playerMEDIA.setRepeatMode(ExoPlayer.REPEAT_MODE_ONE);
        PlayerView playerView = dialoglayout.findViewById(R.id.Video);
        sound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag doubles as the sound state. When it holds "?1" a tap mutes the player
                // and writes "?0"; otherwise the tap unmutes it and writes "?1".
                if (dialoglayout.getTag().toString().indexOf("?1", 0) >= 0) {
                    Sync.playerMEDIA.setVolume(0);
                    dialoglayout.setTag(URL+"?0");
                    sound.setImageResource(R.drawable.storyspeakoff);
                    ToastC.ToastShow("صدای ویدئو غیرفعال");
                } else {
                    Sync.playerMEDIA.setVolume(1);
                    dialoglayout.setTag(URL+"?1");
                    sound.setImageResource(R.drawable.storyspeakon);
                    ToastC.ToastShow("صدای ویدئو فعال");
                }

            }
        });
        playerView.setPlayer(Sync.playerMEDIA);
        MediaItem mediaItem =new MediaItem.Builder().setUri(URL).build();

        Sync.playerMEDIA.setMediaItem( mediaItem );
        Sync.playerMEDIA.setPlayWhenReady(true);

        // Calls play whenever the player reports ready or buffering, so playback resumes after
        // stalls.
        Sync.playerMEDIA.addListener(new Player.Listener() {


                @Override
                public void onPlaybackStateChanged(int playbackState) {
                    Player.Listener.super.onPlaybackStateChanged(playbackState);
                    try {
                        if (playbackState == Player.STATE_READY || playbackState == Player.STATE_BUFFERING) {
                            Sync.playerMEDIA.play();
                        }
                    } catch (Exception ex) {

                    }
                }
            }
        );

        Sync.playerMEDIA.prepare();
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params2.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        dialoglayout.setLayoutParams(params2);
        // keep only the gradient background views
        for(int i=0;i<layBack.getChildCount();i++)
        {
            View childView= layBack.getChildAt(i);
            if(childView.getTag().toString().indexOf("gradient",0)==-1)
            {
                layBack.removeView(childView);
                i--;
            }

        }

        layBack.addView(dialoglayout);
        // Touches on the PlayerView move the whole inflated layout. Type 5 makes a delete by
        // dragging also release the shared player.
        playerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                
                dialoglayout.bringToFront();
                viewTransformation(dialoglayout, event,5);
                return true;
            }
        });
    }
    /**
     * Turns the text panel's EditText into a movable TextView in lay. The field's background
     * drawable is copied through its constant state and mutated, so the new view gets its own
     * instance. Font index, style tag ("0" or a back-… spec), colours, gravity and pixel text size
     * carry over, and Generate reads all of them.
     */
    public TextView CreateText(EditText T){
        Drawable d= T.getBackground().getConstantState().newDrawable().mutate();
        final TextView btnTag = new TextView(this);
        btnTag.setText(T.getText());
        btnTag.setBackground(d);

        btnTag.setTextColor(T.getTextColors());
        btnTag.setGravity(T.getGravity());
        btnTag.setTypeface(LF.get((Integer) T.getTag(R.id.rvTAG)).TP);
        btnTag.setTag(R.id.rvTAG,(Integer) T.getTag(R.id.rvTAG));
        btnTag.setTextSize(TypedValue.COMPLEX_UNIT_PX,T.getTextSize());
        btnTag.setTag(T.getTag());
        btnTag.setPadding(convertDpToPixel(10),convertDpToPixel(10),
                convertDpToPixel(10),convertDpToPixel(10));
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params2.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        btnTag.setLayoutParams(params2);
        lay.addView(btnTag);

        // Type 2 makes a quick tap reopen the text panel with this text.
        btnTag.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                TextView view = (TextView) v;
                view.bringToFront();
                viewTransformation(view, event,2);
                return true;
            }
        });
        return btnTag;
    }



    /**
     * Shared touch handler for every movable object. Type says what the view is: 1 image, 2 text,
     * 3 question or quiz card, 4 button, 5 video. One finger drags the view, two fingers scale and
     * rotate it, and dropping it over the delete icon removes it. A release within 50 ms of
     * touch-down opens the editor for texts, buttons and images. All gesture state sits in fields,
     * so only one gesture is tracked at a time.
     */
    private void viewTransformation(View view, MotionEvent event,int Type) {


        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                LOG.setText("Action DOWN");
                Vibrate(10);
                mBackPressed = System.currentTimeMillis();
                // The saved offset is the view position minus the raw finger position; each move
                // places the view at the finger position plus this offset.
                xCoOrdinate = view.getX() - event.getRawX();
                yCoOrdinate = view.getY() - event.getRawY();
                start.set(event.getX(), event.getY());
                isOutSide = false;
                mode = 1;
                lastEvent = null;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                LOG.setText("Pointer DOWN");
                // A second finger switches to pinch mode only when the fingers are more than 10 px
                // apart. The start positions and angle are stored for rotation.
                oldDist = spacing(event);
                if (oldDist > 10f) {
                    midPoint(mid, event);
                    mode = 2;
                }

                lastEvent = new float[4];
                lastEvent[0] = event.getX(0);
                lastEvent[1] = event.getX(1);
                lastEvent[2] = event.getY(0);
                lastEvent[3] = event.getY(1);
                d = rotation(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isOutSide) {
                    if (mode == 1) {
                        Delete.setVisibility(View.VISIBLE);
                        isZoomAndRotate = false;
                        // A duration of 0 makes the move take effect at once.
                        view.animate().x(event.getRawX() + xCoOrdinate).y(event.getRawY() + yCoOrdinate).setDuration(0).start();
                        // dragging over the delete icon marks the view for removal
                        if(Delete.getX()<=event.getRawX() && Delete.getX()+Delete.getWidth()>=event.getRawX())
                            if(Delete.getY()<=event.getRawY() && Delete.getY()+Delete.getHeight()>=event.getRawY())
                            {
                                 // The alpha drop to 0.5 and the vibration happen only on entering
                                 // the icon, not on every move inside it.
                                 if(REMOVE==false) {
                                     REMOVE=true;
                                     for (int i=0;i<40;i++)
                                     {
                                         Vibrate(1);
                                     }
                                     view.setAlpha(0.5f);
                                     LOG.setText("REMOVE");

                                 }
                            }
                            else
                            {
                                // Leaving the icon restores opacity. Images go back to the alpha
                                // stored in the third "?" field of their tag, and other views go
                                // back to 1. A gradient tag has no such field, so the parse throws
                                // and the view stays at 1.
                                REMOVE=false;
                                view.setAlpha(1);

                                try {
                                    if (view instanceof ImageView) {

                                        String[] Sval = view.getTag().toString().split("[?]");
                                        float ff = Float.parseFloat(Sval[2]);
                                        view.setAlpha(ff);
                                    }
                                } catch (Exception ex) {


                                }
                            }
                        else
                        {
                            REMOVE=false;
                            view.setAlpha(1);

                            try {
                                if (view instanceof ImageView) {

                                    String[] Sval = view.getTag().toString().split("[?]");
                                    float ff = Float.parseFloat(Sval[2]);
                                    view.setAlpha(ff);
                                }
                            } catch (Exception ex) {


                            }
                        }
                    }

                    // Scale is the current scale times newDist/oldDist, where oldDist was taken at
                    // the second finger's touch-down. For example, fingers moving from 100 px to
                    // 150 px apart on a view at scale 1 give 1.5. X and Y are scaled alike.
                    if (mode == 2 && event.getPointerCount() == 2) {
                        LOG.setText("ZOME");
                        float newDist = spacing(event);
                        if (newDist > 10f) {
                            float scale = (newDist / oldDist) * view.getScaleX();
                            view.setScaleX(scale);
                            view.setScaleY(scale);
                        }
                        if (lastEvent != null) {
                            newRot = rotation(event);
                            view.setRotation(view.getRotation() + (newRot - d));
                        }
                    }
                }
                break;
            // ACTION_UP and ACTION_OUTSIDE fall through into the ACTION_POINTER_UP handling. So
            // any finger lifting ends the gesture, checks for deletion and checks for a tap.
            case MotionEvent.ACTION_UP:
                isZoomAndRotate = false;
                if (mode == 1) {
                    LOG.setText("DRAG 2");
                    event.getX();
                    event.getY();
                }
                // falls through
            case MotionEvent.ACTION_OUTSIDE:
                LOG.setText("OUT");
                isOutSide = true;
                mode = 0;
                lastEvent = null;
                // falls through
            case MotionEvent.ACTION_POINTER_UP:
                 LOG.setText("Point Up");
                 Vibrate(5);
                // Deleting removes the view from both layers; removeView does nothing on a layer
                // that does not hold the view. A video also frees the shared player.
                if(REMOVE)
                {
                    REMOVE=false;

                    try {
                        Vibrate(5);
                        Handler hs=new Handler();
                        hs.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The 40 ms vibration 200 ms later runs only while Message.MAC is
                                // non-null.
                                if(Message.MAC==null)
                                    return;
                                Vibrate(40);

                            }
                        },200);
                        lay.removeView(view);
                        layBack.removeView(view);
                        if(Type==5) {
                            releaseVideo();
                        }

                    } catch (Exception ex) {

                    }
                }

                // a short tap opens the editor for the view's type
                if (Type==2 && (mBackPressed + 50 > System.currentTimeMillis())) {
                    // The text is reopened in the panel and its old view removed; SubmitText later
                    // adds the edited version as a new view.
                    TextView v = (TextView) view;
                    TextPanel(v);
                    lay.removeView(view);
                }else
                    if (Type==4 && (mBackPressed + 50 > System.currentTimeMillis()))
                    {
                        ChangeTextButton(view);
                    }else
                        if(Type==1 && (mBackPressed + 50 > System.currentTimeMillis()))
                            {
                                ChangeImageSetting(view);
                            }
                Delete.setVisibility(View.GONE);
                mode = 0;
                lastEvent = null;
                break;
        }
    }
    /**
     * Angle in degrees, via atan2, of the line from the second pointer to the first. For example,
     * pointers at (100,100) and (0,0) give 45.
     */
    private float rotation(MotionEvent event) {
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    /**
     * Distance between the first two pointers, cut to a whole number of pixels. For example,
     * pointers 30 px apart in x and 40 px apart in y give 50.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (int) Math.sqrt(x * x + y * y);
    }

    /**
     * Writes the midpoint of the first two pointers into point; for example, (0,0) and (100,40)
     * give (50,20).
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }
    /**
     * Vibrates for D milliseconds unless the main settings table has a 'GameVibr' row. The row's
     * value is not read, so its presence alone turns vibration off. API 26 and later use a
     * one-shot effect at default amplitude. Any failure is ignored.
     */
    public void Vibrate(int D)
    {
        try {
            Cursor C= DataBase.RunQueryWithResultMain("Select * from TSettingApp where ID='GameVibr'");
            int count = C.getCount();
            C.close();
            if(count==0) {
                Vibrator vibs = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibs.vibrate(VibrationEffect.createOneShot(D, VibrationEffect.DEFAULT_AMPLITUDE));
                } else {
                    vibs.vibrate(D);
                }
            }
        }catch (Exception ex){

        }
    }




    /**
     * Switches the panel to stickers and saves '0' under GIFM, so the next opening starts here.
     * The GIF icon is greyed out, the pack strip and pager are shown, and the GIF grid is hidden.
     */
    void StickerSelect()
    {
        Gif=false;
        GifStickerAdd.setText("استیکر جدید");
        Cursor  CCCC = DataBase.RunQueryWithResult(Sync.RUNIDUSER, "select * from TSettingApp where ID='GIFM'");
        // The GIFM row is inserted the first time and updated after that.
        if (CCCC.getCount() == 0)
            DataBase.RunQuery(Sync.RUNIDUSER, "Insert into TSettingApp values('GIFM','0')");
        else
            DataBase.RunQuery(Sync.RUNIDUSER, "update TSettingApp  set VAL='0' where ID='GIFM'");
        CCCC.close();
        gifselect.setImageResource(R.drawable.gif);
        // A saturation of 0 turns the icon grey to mark the tab that is not active.
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        gifselect.setColorFilter(filter);
        stickerselect.setColorFilter(null);
        ViewPager v= (ViewPager)secondLayout. findViewById(R.id.viewPager2);
        v.setVisibility(View.VISIBLE);
        RecyclerView r= secondLayout.findViewById(R.id.userPhotos_recycler);
        r.setVisibility(View.GONE);
        r= secondLayout.findViewById(R.id.rvAnimals);
        r.setVisibility(View.VISIBLE);

    }

    /**
     * Rebuilds the sticker panel from TSticker, newest Sort first. The cursor goes into the static
     * adapterSticker.CDS for the pager adapter. With no rows it asks the server for stickers,
     * shows a notice and sets CDS to null. Otherwise the strip gets a favourites entry at index 0
     * and one entry per pack, and a new pager adapter is attached.
     */
    public void RUNStiker() {
        try {
            FirstSTICKER = true;
            adapterSticker.CDS = DataBase.RunQueryWithResult(Sync.RUNIDUSER, "Select * from TSticker order by Sort DESC");
            adapterSticker.CDS.moveToFirst();
            if (adapterSticker.CDS.getCount() == 0) {

                Sync.Send("getSticker");
                ToastC.ToastShow(this, "در حال دریافت استیکرها");
                adapterSticker.CDS = null;

                return;
            }
            Substick.clear();
            stick.clear();


            Calendar.getInstance().get(Calendar.DAY_OF_WEEK);


                ListAD.ListMainStiker packEntry = new ListAD.ListMainStiker();

                    packEntry.ImageURL = Data.URLSERVER + "/Sticker/" + "favs.png";
                    packEntry.Active = true;
                    packEntry.ID = "";

                stick.add(packEntry);



            for (int i = 0; i < adapterSticker.CDS.getCount(); i++)
            {

                packEntry = new ListAD.ListMainStiker();

                    // The pack image URL is built from column 0, the pack id, and column 2, the
                    // image file extension.
                    packEntry.ImageURL = Data.URLSERVER + "/Sticker/" + adapterSticker.CDS.getString(0) + "/top." + adapterSticker.CDS.getString(2);
                    packEntry.ID = adapterSticker.CDS.getString(0);

                    packEntry.Active = false;

                stick.add(packEntry);
                adapterSticker.CDS.moveToNext();
            }
            recyclerView = secondLayout.findViewById(R.id.rvAnimals);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(layoutManager);
            adapter = new RecycleViewSticker(this, stick);
            recyclerView.setAdapter(adapter);
            adapter.setClickListener(this);

            VP = secondLayout.findViewById(R.id.viewPager2);

            // The old pager adapter is refreshed, then replaced by a new one built on the fresh
            // CDS.
            if (ppSTICKER != null)
                ppSTICKER.notifyDataSetChanged();
            try {
                ppSTICKER = new adapterSticker(getSupportFragmentManager());
            } catch (Exception ex) {


            }

            // Keeps one page on each side of the current one alive.
            VP.setOffscreenPageLimit(1);
            VP.setAdapter(ppSTICKER);


            // With no favourite stickers, pack 1 opens instead of favourites. Because LASTPS
            // starts at 1, that onItemClick call returns at once, so the pager page is set here
            // directly.
            Cursor CCCK = DataBase.RunQueryWithResult(Sync.RUNIDUSER, "select * from TFAVSTICKER");
            if (CCCK.getCount() == 0) {
                onItemClick(null, 1);
                VP.setCurrentItem(1);
            } else {
                onItemClick(null, 0);
            }
            CCCK.close();

        } catch (Exception ex) {

        }
    }

    /**
     * Moves the Active mark from the last position to the new one. view is null when code calls
     * this method, and the strip then scrolls to the position; a real tap passes the view and
     * pages the pager instead. Repeating the current position does nothing.
     */
    @Override
    public void onItemClick(View view, int position) {
        try {
        if (position == LASTPS) {
            return;
        }


        try {
            stick.get(LASTPS).Active=false;
            stick.get(position).Active=true;
        } catch (Exception ex) {
        }

            // The first call after RUNStiker sets the strip's adapter again; later calls only
            // replace its items and refresh.
            if (FirstSTICKER == true)
            {
                FirstSTICKER = false;
                recyclerView.setAdapter(adapter);

            } else {

                adapter.setItems(stick);
                adapter.notifyDataSetChanged();
            }

            if (view != null)
                VP.setCurrentItem(position);
            else
                recyclerView.scrollToPosition(position);
            LASTPS = position;
        }catch (Exception ex){

        }
    }


    /**
     * Hooks up the panel's add button and tab icons. The add button's text colour follows night
     * mode.
     */
    void InstallGifAndSticker(){
        GifStickerAdd = secondLayout.findViewById(R.id.NewGifStiker);
        GifStickerAdd.setTypeface(tf);
        if (Sync.Night)
            GifStickerAdd.setTextColor(Color.WHITE);
        else
            GifStickerAdd.setTextColor(Color.BLACK);
        GifStickerAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Each store is opened right after sending the matching refresh request, the GIF
                // list or the sticker list, so the data is already requested when the user comes
                // back.
                if (Gif) {
                    Sync.Send("ListGif");
                    Intent intent = new Intent(Story.this, GifStore.class);
                    intent.putExtra("Fun", "GifStore");
                    intent.putExtra("Data", Data.Source);
                    intent.putExtra("Title", "گیف استور");
                    startActivity(intent);
                } else {

                    Sync.Send("getSticker");
                    Intent intent = new Intent(Story.this, RR.class);
                    // The sticker store URL carries the key from Process.KEY() and l=1 or l=0 from
                    // Sync.limit.
                    intent.putExtra("URL", Data.URLSERVER + "/Sticker.aspx?x=" + in.prirero.messenger.Process.KEY() + "&l=" + (Sync.limit ? "1" : "0"));
                   startActivity(intent);

                }

            }
        });

        gifselect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GifSelect();
            }
        });

        stickerselect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StickerSelect();
            }
        });

    }

    /**
     * Switches the panel to GIFs and saves '1' under GIFM. The pager and pack strip are hidden,
     * the GIF recycler is shown with a wrapping row flexbox layout, and SetGif fills it.
     */
    void GifSelect() {
        Gif = true;
        GifStickerAdd.setText("گیف جدید");
        Cursor C = DataBase.RunQueryWithResult(Sync.RUNIDUSER, "select * from TSettingApp where ID='GIFM'");
        if (C.getCount() == 0) {
            DataBase.RunQuery(Sync.RUNIDUSER, "Insert into TSettingApp values('GIFM','1')");
        } else {
            DataBase.RunQuery(Sync.RUNIDUSER, "update TSettingApp  set VAL='1' where ID='GIFM'");
        }
        C.close();
        stickerselect.setImageResource(R.drawable.stmenu);
        // grey out the sticker tab
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        stickerselect.setColorFilter(filter);
        gifselect.setColorFilter(null);
        ViewPager pager = secondLayout.findViewById(R.id.viewPager2);
        pager.setVisibility(View.GONE);
        RecyclerView stickers = secondLayout.findViewById(R.id.rvAnimals);
        stickers.setVisibility(View.GONE);
        recyclerGif = secondLayout.findViewById(R.id.userPhotos_recycler);
        recyclerGif.setVisibility(View.VISIBLE);
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(getApplicationContext());
        layoutManager.setFlexWrap(FlexWrap.WRAP);
        layoutManager.setFlexDirection(FlexDirection.ROW);
        layoutManager.setAlignItems(AlignItems.STRETCH);
        recyclerGif.setLayoutManager(layoutManager);
        SetGif();
    }

    /**
     * Fills the GIF grid from TGifN, newest Sort first, using columns 0 ID, 1 image, 2 width, 3
     * height, 5 size and 6 accept flag. It returns at once if the GIF tab has never been opened,
     * because recyclerGif is then null. With no rows it asks the server for the list; otherwise it
     * calls Process.AcceptGif. An existing adapter is reused with the new list.
     */
    public void SetGif() {
        try {
            if (recyclerGif == null) return;
            List<ListAD.GIF> gifs = new ArrayList<>();
            Cursor C = DataBase.RunQueryWithResult(Sync.RUNIDUSER, "select * from TGifN order by Sort desc");
            C.moveToFirst();
            if (C.getCount() == 0) {
                Sync.Send("ListGif");
                ToastC.ToastShow(this, "در حال دریافت گیف ها");
            } else {
                in.prirero.messenger.Process.AcceptGif(Sync.RUNIDUSER, false);
            }
            for (int cout = 0; cout < C.getCount(); cout++) {
                ListAD.GIF G = new ListAD.GIF();
                G.SIZE = C.getString(5);
                G.ID = C.getString(0);
                G.Image = C.getString(1);
                G.w = C.getInt(2);
                G.h = C.getInt(3);
                G.Accept = C.getInt(6);
                gifs.add(G);
                C.moveToNext();
            }
            C.close();
            if (adaptergif == null) {
                adaptergif = new AdapterGif(gifs, getApplicationContext());
                recyclerGif.setAdapter(adaptergif);
            } else {
                adaptergif.RefList(gifs);
                adaptergif.notifyDataSetChanged();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reopens the panel for an existing text. The plain TextPanel resets it first, then the text,
     * background, colours, gravity, font index, style tag and size are copied in. The rotation and
     * scale are saved so SubmitText can put them back on the new view.
     */
    void TextPanel(final TextView S) {
        RoteTextEdit = S.getRotation();
        xScallTextEdit = S.getScaleX();
        yScallTextEdit = S.getScaleY();
        TextPanel();
        final EditText edittext = findViewById(R.id.edittext);

        edittext.setText(S.getText());
        edittext.setBackground(S.getBackground());
        edittext.setTextColor(S.getTextColors());
        edittext.setGravity(S.getGravity());

        LinearLayout barL = findViewById(R.id.GRAVITYTEXTEDIT);
        barL.setGravity(S.getGravity());
        edittext.setTypeface(LF.get((Integer) S.getTag(R.id.rvTAG)).TP);
        edittext.setTag(R.id.rvTAG, ((Integer) S.getTag(R.id.rvTAG)));
        edittext.setSelection(edittext.getText().length());
        edittext.setTag(S.getTag());
        // The seek bar holds dp while the TextView size is in pixels, so the size is converted;
        // for example, 45 px at 480 dpi gives 15. The exact pixel size is then set on the field.
        SeekBar S2 = findViewById(R.id.seekSizeText);
        S2.setProgress((int) convertPixelsToDp(S.getTextSize()));
        edittext.setTextSize(TypedValue.COMPLEX_UNIT_PX, S.getTextSize());
    }

    /**
     * Hides the panel and keyboard, then turns the field into a TextView through CreateText. Empty
     * text adds nothing. When re-editing, the old view was already removed, so clearing the text
     * deletes it.
     */
    void SubmitText() {
        final RelativeLayout r = findViewById(R.id.TextEdit);
        hideKeyboard(AC);
        EditText e = findViewById(R.id.edittext);
        r.setVisibility(View.GONE);
        if (e.getText().toString().equals("")) return;
        TextView show = CreateText(e);
        // The saved transform is applied only when the saved rotation is non-zero. It is then
        // reset, so the next new text starts unrotated.
        if (RoteTextEdit != 0) {
            show.setRotation(RoteTextEdit);
            show.setScaleX(xScallTextEdit);
            show.setScaleY(yScallTextEdit);
            RoteTextEdit = 0;
            xScallTextEdit = 0;
            yScallTextEdit = 0;
        }
    }

    /**
     * Opens the text panel in its default state. Swatches are rebuilt, fonts are loaded on first
     * use, the size is 15, the text is white (the contrast colour of the first swatch), there is
     * no bubble, the tag is "0" and the style is 2. The listeners are set again on each opening
     * and replace the earlier ones.
     */
    void TextPanel() {
        ButtonColor();
        FontText();

        final SeekBar S = findViewById(R.id.seekSizeText);
        final RelativeLayout r = findViewById(R.id.TextEdit);
        final EditText e = findViewById(R.id.edittext);
        e.setText("");
        e.setTextSize(15);
        S.setProgress(15);
        e.setTextColor(Color.parseColor(LColor.get(0).BackColor));
        e.setBackgroundResource(R.color.NOCOLOR);
        e.setTag("0");
        STATETextColor = 2;
        e.requestFocus();
        InputMethodManager inputMethodManager =
                (InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(e, InputMethodManager.SHOW_IMPLICIT);
        r.setVisibility(View.VISIBLE);
        // long press pastes the clipboard text
        r.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Appends the text of the first clipboard item and moves the cursor to the end. An
                // empty clipboard throws, and the throw is ignored.
                try {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    ClipData clip = clipboard.getPrimaryClip();
                    ClipData.Item item = clip.getItemAt(0);
                    String text = String.valueOf(item.getText());
                    e.setText(e.getText().toString() + text);
                    e.setSelection(e.getText().length());
                } catch (Exception t) {
                }
                return true;
            }
        });
        // A tap on the panel outside the field submits the text, the same as the submit button.
        r.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Vibrate(10);
                SubmitText();
            }
        });
        Button SubmitText = findViewById(R.id.SubmitText);
        SubmitText.setTypeface(tf);
        SubmitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Vibrate(10);
                SubmitText();
            }
        });

        ImageView RightLeft = findViewById(R.id.RightLeftText);
        // cycles alignment: center -> left -> right -> center
        RightLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText edittext = findViewById(R.id.edittext);
                ImageView RightLeft = findViewById(R.id.RightLeftText);
                // Story.this.RightLeft names the field, because the local ImageView called
                // RightLeft hides it.
                if (Story.this.RightLeft == 0) {
                    Story.this.RightLeft = 1;
                    LinearLayout barL = findViewById(R.id.GRAVITYTEXTEDIT);
                    barL.setGravity(Gravity.LEFT);
                    edittext.setGravity(Gravity.LEFT);
                    RightLeft.setImageResource(R.drawable.lefttext);
                } else if (Story.this.RightLeft == 1) {
                    Story.this.RightLeft = 2;
                    edittext.setGravity(Gravity.RIGHT);
                    RightLeft.setImageResource(R.drawable.righttext);
                    LinearLayout barL = findViewById(R.id.GRAVITYTEXTEDIT);
                    barL.setGravity(Gravity.RIGHT);
                } else if (Story.this.RightLeft == 2) {
                    Story.this.RightLeft = 0;
                    edittext.setGravity(Gravity.CENTER);
                    RightLeft.setImageResource(R.drawable.centertxt);
                    LinearLayout barL = findViewById(R.id.GRAVITYTEXTEDIT);
                    barL.setGravity(Gravity.CENTER);
                }
            }
        });

        // Progress is passed to setTextSize(int), which reads it as scaled pixels, so the seek bar
        // value is the text size in sp.
        S.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                EditText edittext = findViewById(R.id.edittext);
                edittext.setTextSize(S.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Loads the fonts from TFont2 once; the early return keeps the list and the font buttons from
     * being built twice. Each row gives ID (column 0), name (1), size (5) and colour (6), and the
     * typeface comes from the file named after the ID plus ".ttf" in the app data folder. Rows
     * whose file fails to load are skipped, so the list index that texts store counts only fonts
     * that loaded.
     */
    void FontText() {
        if (LF.size() != 0) return;
        Cursor C = DataBase.RunQueryWithResultMain("select * from TFont2");
        C.moveToFirst();
        for (int cout = 0; cout < C.getCount(); cout++) {
            try {
                ListAD.CatchFont fontEntry = new ListAD.CatchFont();
                fontEntry.ID = C.getString(0);
                fontEntry.Name = C.getString(1);
                fontEntry.Size = C.getInt(5);
                fontEntry.Color = C.getString(6);
                fontEntry.TP = Typeface.createFromFile("/data/data/in.prirero.messenger/" + fontEntry.ID + ".ttf");
                LF.add(fontEntry);
            } catch (Exception T) {
            }
            C.moveToNext();
        }
        C.close();
        LinearLayout back = findViewById(R.id.FontText);
        for (int C2 = 0; C2 < LF.size(); C2++) {
            // The first loaded font is applied to the field by default, and index 0 is stored with
            // it.
            if (C2 == 0) {
                final EditText edittext = findViewById(R.id.edittext);
                edittext.setTypeface(LF.get(C2).TP);
                edittext.setTag(R.id.rvTAG, C2);
            }
            final int i2 = C2;
            Button Bt = new Button(this);
            Bt.setText(LF.get(C2).Name);
            Bt.setTypeface(LF.get(C2).TP);
            Bt.setBackground(null);
            Bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EditText edittext = findViewById(R.id.edittext);
                    edittext.setTypeface(LF.get(i2).TP);
                    edittext.setTag(R.id.rvTAG, i2);
                }
            });
            back.addView(Bt);
        }
    }

    /**
     * Fills LColor with 15 colour pairs and shows each as a 40 dp circle in its swatch colour. A
     * tap stores the swatch index and restyles the field for the current style. For example,
     * swatch 3 ("#EA0000" with "#FFFFFF") in style 0 gives red text on a white rounded bubble and
     * the tag "back-#FFFFFF~Radius-40-…"; in style 2 it gives red text, no bubble and tag "0".
     * CreateText copies that tag and Generate sends it.
     */
    void ButtonColor() {
        LColor.clear();
        LColor.add(new co("#000000", "#FFFFFF"));
        LColor.add(new co("#FFFFFF", "#000000"));
        LColor.add(new co("#C70074", "#FFFFFF"));
        LColor.add(new co("#EA0000", "#FFFFFF"));
        LColor.add(new co("#EA5E00", "#FFFFFF"));
        LColor.add(new co("#EA8D00", "#FFFFFF"));
        LColor.add(new co("#EABC00", "#FFFFFF"));
        LColor.add(new co("#E9EA00", "#FFFFFF"));
        LColor.add(new co("#9AD300", "#FFFFFF"));
        LColor.add(new co("#00BC06", "#FFFFFF"));
        LColor.add(new co("#008BBC", "#FFFFFF"));
        LColor.add(new co("#004BBC", "#FFFFFF"));
        LColor.add(new co("#2200BC", "#FFFFFF"));
        LColor.add(new co("#8200BC", "#FFFFFF"));
        LColor.add(new co("#C80070", "#FFFFFF"));
        LinearLayout Back = findViewById(R.id.ImageAddColor);
        Back.removeAllViews();
        for (int cou = 0; cou < LColor.size(); cou++) {
            ImageView imageView = new ImageView(this);
            imageView.setPadding(convertDpToPixel(2), convertDpToPixel(2), convertDpToPixel(2), convertDpToPixel(2));
            Drawable myDrawable = new ColorDrawable(Color.parseColor(LColor.get(cou).Color));
            Glide.with(this)
                    .load(myDrawable).circleCrop().into(imageView);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(convertDpToPixel(40), convertDpToPixel(40)));
            final int x = cou;
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EditText edittext = findViewById(R.id.edittext);
                    SELECTTextColor = x;
                    if (STATETextColor == 0) {
                        edittext.setTextColor(Color.parseColor(LColor.get(SELECTTextColor).Color));
                        String backgroundSpec = "back-" + LColor.get(SELECTTextColor).BackColor + "~Radius-40-40-40-40-40-40-40-40-40";
                        edittext.setBackground(CreateTheme.CCREATEStory(Story.this, backgroundSpec));
                        edittext.setTag(backgroundSpec);
                    } else if (STATETextColor == 1) {
                        edittext.setTextColor(Color.parseColor(LColor.get(SELECTTextColor).BackColor));
                        String backgroundSpec = "back-" + LColor.get(SELECTTextColor).Color + "~Radius-40-40-40-40-40-40-40-40-40";
                        edittext.setBackground(CreateTheme.CCREATEStory(Story.this, backgroundSpec));
                        edittext.setTag(backgroundSpec);
                    } else if (STATETextColor == 2) {
                        edittext.setTextColor(Color.parseColor(LColor.get(SELECTTextColor).Color));
                        edittext.setBackgroundResource(R.color.NOCOLOR);
                        edittext.setTag("0");
                    }
                }
            });
            Back.addView(imageView);
        }
        ImageView ChangeStateText = findViewById(R.id.ChangeStateText);
        // Cycles the style 0, 1, 2 and back to 0, and restyles the field with the current swatch
        // at once.
        ChangeStateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText edittext = findViewById(R.id.edittext);
                if (STATETextColor == 0) STATETextColor = 1;
                else if (STATETextColor == 1) STATETextColor = 2;
                else if (STATETextColor == 2) STATETextColor = 0;
                if (STATETextColor == 0) {
                    edittext.setTextColor(Color.parseColor(LColor.get(SELECTTextColor).Color));
                    String backgroundSpec = "back-" + LColor.get(SELECTTextColor).BackColor + "~Radius-40-40-40-40-40-40-40-40-40";
                    edittext.setBackground(CreateTheme.CCREATEStory(Story.this, backgroundSpec));
                    edittext.setTag(backgroundSpec);
                } else if (STATETextColor == 1) {
                    edittext.setTextColor(Color.parseColor(LColor.get(SELECTTextColor).BackColor));
                    String backgroundSpec = "back-" + LColor.get(SELECTTextColor).Color + "~Radius-40-40-40-40-40-40-40-40-40";
                    edittext.setBackground(CreateTheme.CCREATEStory(Story.this, backgroundSpec));
                    edittext.setTag(backgroundSpec);
                } else if (STATETextColor == 2) {
                    edittext.setTextColor(Color.parseColor(LColor.get(SELECTTextColor).Color));
                    edittext.setBackgroundResource(R.color.NOCOLOR);
                    edittext.setTag("0");
                }
            }
        });
    }

    /**
     * Multiplies by the display density and adds 0.5 before truncating, which rounds to the
     * nearest pixel. For example, 10 dp at density 2.75 is 27.5 + 0.5, giving 28 px.
     */
    public int convertDpToPixel(float dp) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float px = dp * metrics.density + 0.5f;
        return (int) px;
    }

    /**
     * Forces the keyboard on only when the input method is not already accepting text. Failures
     * are ignored.
     */
    public void showKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (!imm.isAcceptingText()) {
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        } catch (Exception k) {
        }
    }

    /**
     * Divides by densityDpi/160. For example, 320 px at 480 dpi is 320 / 3, about 106.7 dp.
     */
    public float convertPixelsToDp(float px){
        float dp = px / (getResources().getDisplayMetrics().densityDpi / 160f);
        return dp;
    }

    /**
     * Hides the keyboard using the focused view's window token. With no focused view a new
     * detached View is used, and its token is null.
     */
    public static void hideKeyboard(Activity activity) {
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            View view = activity.getCurrentFocus();
            if (view == null) {
                view = new View(activity);
            }
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception u) {
        }
    }

    /**
     * Back first submits an open text panel, then closes an open sticker panel. Only when neither
     * is open does it ask before leaving. The dialog cannot be cancelled; its positive button
     * finishes the activity and its neutral button just closes it.
     */
    @Override
    public void onBackPressed() {
        final RelativeLayout r = findViewById(R.id.TextEdit);
        if (r.getVisibility() == View.VISIBLE) {
            SubmitText();
            return;
        }
        if (ShowSticker) {
            mDynamicLayoutsContainer.setVisibility(View.GONE);
            mDynamicLayoutsContainer.removeView(secondLayout);
            ShowSticker = false;
            return;
        }
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setCancelable(false);
        alertDialog.setMessage("آیا میخواهید از این بخش خارج شوید ؟\n\n");
        // Button styling runs in the show listener because the dialog's buttons exist only once it
        // is shown.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Typeface Bhoma = Typeface.createFromAsset(getBaseContext().getAssets(), "Fonts/BHoma.ttf");
                Button btnPositive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                btnPositive.setTextSize(13);
                btnPositive.setBackgroundResource(R.drawable.ripelogin1);
                btnPositive.setTextColor(Color.parseColor("#FFFFFF"));
                btnPositive.setTypeface(Bhoma);
                Button btnNegative = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                btnNegative.setTextSize(13);
                btnNegative.setTextColor(Color.parseColor("#14CB79"));
                btnNegative.setTypeface(Bhoma);
            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "خروج", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Story.this.finish();
            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "بازگشت", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.show();
        // The message, title and button views are looked up after show for the same reason.
        TextView messageText = alertDialog.findViewById(android.R.id.message);
        TextView titleText = alertDialog.findViewById(R.id.alertTitle);
        Button b = alertDialog.findViewById(android.R.id.button1);
        Button b2 = alertDialog.findViewById(android.R.id.button2);
        Button b3 = alertDialog.findViewById(android.R.id.button3);
        Typeface tp = Typeface.createFromAsset(messageText.getContext().getAssets(), "Fonts/BHoma.ttf");
        messageText.setTypeface(tp);
        titleText.setTypeface(tp);
        b.setTypeface(tp);
        b2.setTypeface(tp);
        b3.setTypeface(tp);
        if (Sync.Night) {
            alertDialog.getWindow().setBackgroundDrawableResource(R.color.blackmin);
            messageText.setTextColor(Color.WHITE);
        }
    }
    /**
     * Runs on every return to the screen. It first applies a location picked in RLocation, then
     * places any intent content (TYPE 1 to 3, once). Otherwise it handles a returning crop, a
     * picked file, the first start, or reopening the camera that onPause closed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (ISMAP)
        {
            ISMAP  =false;
            if(RLocation.Result)
            {
                RLocation.Result =false;
                // The centre is stored as "lat~lng" under LocStory and the zoom under
                // ZoomMapStory. They are sent joined by backquotes as "lat`lng`zoom".
                String CENTER = DataBase.TSettingReturn("LocStory");
                String ZOOM =  DataBase.TSettingReturn("ZoomMapStory");
                Data.DownloadString("GetNameLocationStory",false,CENTER.split("~")[0] + "`" + CENTER.split("~")[1] + '`' + ZOOM);

            }
        }
        if (TYPE == 1)
        {
            // TYPE 1 gives a random background, a share button from DATA moved 150 px down, and,
            // when IMAGE is set, that image moved 350 px up, so the two are not stacked at the
            // centre.
            AutoGenrateBack();
            try {
                Button btnShare = ButtonAC("share",DATA);
                btnShare.setY(btnShare.getY() + 150);
            }catch (Exception ez){}
            if (!IMAGE.equals(""))
            {
                ImageView i = CreateImage(IMAGE,false,"0");
                i.setY(i.getY() - 350);
            }
            IMAGE = "";
            TYPE = 0;
            DATA = "";
            return;
        }
        else if (TYPE == 2)
        {
            AutoGenrateBack();
            ButtonAC("post",DATA);
            IMAGE = "";
            TYPE = 0;
            DATA = "";
            return;
        }
        else if (TYPE == 3)
        {
            // TYPE 3: DATA holds "kind~input~flag". kind and input go to ButtonAC, and a flag
            // other than "0" also adds IMAGE; flag "0" gives only the button.
            AutoGenrateBack();
          Button btn= ButtonAC(DATA.split("~")[0],DATA.split("~")[1]);
            btn.setY(btn.getY() + 150);
            if (!DATA.split("~")[2].equals("0"))
            {
                ImageView i = CreateImage(IMAGE,false,"0");
                i.setY(i.getY() - 350);
            }

            IMAGE = "";
            TYPE = 0;
            DATA = "";
            return;
        }
        try {
            // When the crop screen returns, onActivityResult has already done the work, so only
            // the flag is cleared here.
            if (CROP)
            {
                CROP = false;
            }
            else if (FileManagerSEL)
            {
                FileManagerSEL = false;
                if (!FileExplorer.Result.equals(""))
                {
                    String file = FileExplorer.Result;
                    // The extension is the text after the last dot, lowercased, and is accepted
                    // when it occurs inside "jpg png jpeg"; for example, "photo.JPG" gives "jpg".
                    // Images go to the crop screen with request code 101, while mp4 files become
                    // the video background at once.
                    String[] filename = file.toLowerCase().split("[.]");
                   String E =  file.toLowerCase().split("[.]")[filename.length - 1].toLowerCase();
                    if (("jpg png jpeg").indexOf(E,0) >=0)
                    {
                        FileSelect = file;
                        Intent header = CropImage.activity(Uri.fromFile(new File(FileSelect)))
                                .setActivityMenuIconColor(Color.parseColor("#CF540E"))
                                .setCropMenuCropButtonIcon(R.drawable.success2).getIntent(this);
                        startActivityForResult(header,101);
                        CROP =true;
                        ((ImageView)findViewById(R.id.btnGernateAgain)).setVisibility(View.VISIBLE);
                    }
                    else if (("mp4").indexOf(E,0) >=0)
                    {
                        // A video replaces everything in the background layer, switches the
                        // toolbar to edit mode and closes the camera. camera is set to null so the
                        // next onResume does not reopen it.
                        layBack.removeAllViews();
                        ((ImageView)findViewById(R.id.btnGernateAgain)).setVisibility(View.GONE);
                        FileSelect = file;
                        CreateVideo( file,false);

                        ((RecyclerView) findViewById(R.id.rvTAG)).setVisibility(View.GONE);
                        ((RecyclerView) findViewById(R.id.rvTAG2)).setVisibility(View.GONE);
                        ((ImageView) findViewById(R.id.btnAddObject)).setVisibility(View.VISIBLE);
                        ((ImageView) findViewById(R.id.btnText)).setVisibility(View.VISIBLE);
                        ((ImageView) findViewById(R.id.btnSelectsym)).setVisibility(View.VISIBLE);
                        ((ImageButton) findViewById(R.id.btnSendStory)).setVisibility(View.VISIBLE);
                        ((ImageView) findViewById(R.id.TimeStory)).setVisibility(View.VISIBLE);
                        ((ImageView) findViewById(R.id.btnAutoBackground)).setVisibility(View.GONE);
                        if(camera!=null)
                        {
                            camera.close();
                            camera.setVisibility(View.GONE);
                            ((ImageButton)findViewById(R.id.btnAddCamera)).setVisibility(View.GONE);
                            ((ImageView)findViewById(R.id.takepic)).setVisibility(View.GONE);
                            ((ImageView) findViewById(R.id.btnAddImage)).setVisibility(View.GONE);
                            ((ImageView) findViewById(R.id.btnAddImage2)).setVisibility(View.VISIBLE);
                            backforcamera.setVisibility(View.VISIBLE);
                            backforcamera.setImageResource(R.drawable.backdate);
                            camera = null;


                        }
                    }else
                    {

                        // Unsupported file: a notice is shown, then the camera reopens when
                        // permission allows.
                        ToastC.ToastShow(this,"فایل پشتیبانی نمیشود");
                        if (checkCamera())
                        {
                            CAMERA(false);
                        }
                    }
                }else
                {
                    // Nothing was picked. In camera mode, recognised by the symbol button being
                    // hidden, the camera is reopened.
                    if (((ImageButton)findViewById(R.id.btnSelectsym)).getVisibility() == View.GONE)
                    {
                        if(checkCamera())
                        {
                            CAMERA(false);
                        }
                    }

                }
            }
            else if(First)
            {
                // The first resume after onCreate opens the camera.
                First = false;
                CAMERA(false);
            }
            else if ((checkCamera()) && ((ImageButton)findViewById(R.id.btnSelectsym)).getVisibility() == View.GONE)
            {
                // Any other return in camera mode reopens the camera that onPause closed.
                CAMERA(false);
            }

        }catch (Exception e)
        {

        }


    }
    /**
     * True when the camera permission is granted to this app or to its caller.
     */
    private boolean checkCamera() {
        return (checkCallingOrSelfPermission(android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Each request code has its own denial dialog that can open the app's settings page: 22 for
     * the microphone, 23 for capture through the system camera, 19 for storage and 99 for the
     * camera view used here. Only 23 and 99 act on a grant.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 22: microphone
        if (requestCode == 22)
        {
            if ((grantResults.length > 0)
                    && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {

            } else {

                AlertDialog permissionDialog =  new AlertDialog.Builder(this).setTitle("اطلاعات")
                        .setCancelable(true)
                        .setMessage("مجوز دسترسی به ضبط صدا را تایید کنید\n" +
                                "در صورتی که درخواست مجوز برای شما نمایش داده نمیشود با کمک دکمه زیر به بخش دسترسی ها Permission رفته سپس  Permission ضبط صدا یا دسترسی به میکروفون را فعال نمایید")
                        .setPositiveButton("صفحه تنظیمات را باز کن !", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                INFOAPP.showInstalledAppDetails(Story.this, "in.prirero.messenger");
                            }
                        })

                        .setIcon(R.drawable.informaion)
                        .show();
                TextView messageText = permissionDialog.findViewById(android.R.id.message);
                TextView t = permissionDialog.findViewById(R.id.alertTitle);
                final Button b = permissionDialog.findViewById(android.R.id.button1);
                final Button c = permissionDialog.findViewById(android.R.id.button2);
                final Button d = permissionDialog.findViewById(android.R.id.button3);
                messageText.setTypeface(tf);
                t.setTypeface(tf);
                b.setTypeface(tf);
                c.setTypeface(tf);
                d.setTypeface(tf);
            }

        }
        // 23: camera for image capture
        else if (requestCode == 23)
        {
            if ((grantResults.length > 0)
                    && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                // With camera permission granted, the system image capture starts with request
                // code 10.
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 10);
            } else {
                AlertDialog permissionDialog = new AlertDialog.Builder(this).setTitle("اطلاعات")
                        .setCancelable(true)
                        .setMessage("مجوز دسترسی به دوربین را تایید کنید\n" +
                                "در صورتی که درخواست مجوز برای شما نمایش داده نمیشود با کمک دکمه زیر به بخش دسترسی ها Permission رفته سپس  Permission گزینه دسترسی به دوربین را فعال نمایید")
                        .setPositiveButton("صفحه تنظیمات را باز کن !", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                INFOAPP.showInstalledAppDetails(Story.this, "in.prirero.messenger");
                            }
                        })

                        .setIcon(R.drawable.informaion)
                        .show();
                TextView messageText = permissionDialog.findViewById(android.R.id.message);
                 TextView t = permissionDialog.findViewById(R.id.alertTitle);
                 final Button b = permissionDialog.findViewById(android.R.id.button1);
                 final Button c = permissionDialog.findViewById(android.R.id.button2);
                final Button d = permissionDialog.findViewById(android.R.id.button3);
                messageText.setTypeface(tf);
                t.setTypeface(tf);
                b.setTypeface(tf);
                c.setTypeface(tf);
                d.setTypeface(tf);
            }
        }
        // 19: file storage
        else if (requestCode == 19)
        {
            if ((grantResults.length > 0)
                    && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            } else {
                AlertDialog permissionDialog = new AlertDialog.Builder(this).setTitle("اطلاعات")
                        .setCancelable(true)
                        .setMessage("مجوز دسترسی به ذخیره فایل را تایید کنید\n" +
                                "در صورتی که درخواست مجوز برای شما نمایش داده نمیشود با کمک دکمه زیر به بخش دسترسی ها Permission رفته سپس  Permission مجوز دسترسی به فایل و فولدر را فعال نمایید")
                        .setPositiveButton("صفحه تنظیمات را باز کن !", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                INFOAPP.showInstalledAppDetails(Story.this, "in.prirero.messenger");
                            }
                        })

                        .setIcon(R.drawable.informaion)
                        .show();
                TextView messageText = permissionDialog.findViewById(android.R.id.message);
                 TextView t = permissionDialog.findViewById(R.id.alertTitle);
                final Button b = permissionDialog.findViewById(android.R.id.button1);
                final Button c = permissionDialog.findViewById(android.R.id.button2);
                final Button d = permissionDialog.findViewById(android.R.id.button3);
                messageText.setTypeface(tf);
                t.setTypeface(tf);
                b.setTypeface(tf);
                c.setTypeface(tf);
                d.setTypeface(tf);
                if (Sync.Night)
                {
                    permissionDialog.getWindow().setBackgroundDrawableResource(R.color.blackmin);
                    messageText.setTextColor(Color.WHITE);
                }
            }
        }
        // 99: in-app camera view
        else if (requestCode == 99)
        {
            if ((grantResults.length > 0)
                    && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {

                // After a grant for the camera view, waits 700 ms, then clears the background
                // layer and rebuilds the camera with CAMERA(true).
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        layBack.removeAllViews();
                        ((ImageView)findViewById(R.id.btnGernateAgain)).setVisibility(View.GONE);
                        CAMERA(true);
                    }
                }, 700);


            } else {
                AlertDialog permissionDialog = new AlertDialog.Builder(this).setTitle("اطلاعات")
                        .setCancelable(true)
                        .setMessage("مجوز دسترسی به دوربین Camera را تایید کنید\n" +
                                "در صورتی که درخواست مجوز برای شما نمایش داده نمیشود با کمک دکمه زیر به بخش دسترسی ها Permission رفته سپس  Permission مجوز دسترسی به دوربین Camera را فعال نمایید")
                        .setPositiveButton("صفحه تنظیمات را باز کن !", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                INFOAPP.showInstalledAppDetails(Story.this, "in.prirero.messenger");
                            }
                        })

                        .setIcon(R.drawable.informaion)
                        .show();
                TextView messageText = permissionDialog.findViewById(android.R.id.message);
                 TextView t = permissionDialog.findViewById(R.id.alertTitle);
                final Button b = permissionDialog.findViewById(android.R.id.button1);
                final Button c = permissionDialog.findViewById(android.R.id.button2);
                final Button d = permissionDialog.findViewById(android.R.id.button3);
                messageText.setTypeface(tf);
                t.setTypeface(tf);
                b.setTypeface(tf);
                c.setTypeface(tf);
                d.setTypeface(tf);
                if (Sync.Night)
                {
                    permissionDialog.getWindow().setBackgroundDrawableResource(R.color.blackmin);
                    messageText.setTextColor(Color.WHITE);
                }
            }


        }
    }

    /**
     * Creates an empty file in the public Pictures folder. Its name is "JPEG_", a yyyyMMdd_HHmmss
     * time stamp, "_", digits added by createTempFile, and ".jpg".
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        return image;
    }

    /**
     * Handles the crop result, request code 101. The cropped file becomes the photo background,
     * the toolbar switches to edit mode, and a running camera is closed and dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        if ((resultCode == RESULT_OK) && (requestCode == 101)) {

            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                // The cropped image's path is read from the result URI and passed to CreateImage
                // with Background true, where a path containing "/data/" is loaded as a local
                // file.
                String mImageUri = result.getUri().getPath();
                CreateImage(mImageUri, true, "0");
                try {
                    ((RecyclerView) findViewById(R.id.rvTAG)).setVisibility(View.GONE);
                    ((RecyclerView) findViewById(R.id.rvTAG2)).setVisibility(View.GONE);
                    ((ImageView) findViewById(R.id.btnAddObject)).setVisibility(View.VISIBLE);
                    ((ImageView) findViewById(R.id.btnText)).setVisibility(View.VISIBLE);
                    ((ImageView) findViewById(R.id.btnSelectsym)).setVisibility(View.VISIBLE);
                    ((ImageButton) findViewById(R.id.btnSendStory)).setVisibility(View.VISIBLE);
                    ((ImageView) findViewById(R.id.TimeStory)).setVisibility(View.VISIBLE);
                    ((ImageView) findViewById(R.id.btnAutoBackground)).setVisibility(View.GONE);
                    if(camera!=null)
                    {
                        camera.close();
                        camera.setVisibility(View.GONE);
                        ((ImageButton)findViewById(R.id.btnAddCamera)).setVisibility(View.GONE);
                        ((ImageView)findViewById(R.id.takepic)).setVisibility(View.GONE);
                        ((ImageView) findViewById(R.id.btnAddImage)).setVisibility(View.GONE);
                        ((ImageView) findViewById(R.id.btnAddImage2)).setVisibility(View.VISIBLE);
                        backforcamera.setVisibility(View.VISIBLE);
                        backforcamera.setImageResource(R.drawable.backdate);
                        camera = null;


                    }

                    FileSelect = mImageUri;
                } catch (Exception e) {


                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                FileSelect = "";
            }
        }

    }
  /**
   * Treats the text after the last ":" in the URI path as a media id and looks up its file path in
   * the MediaStore images table. For example, "/document/image:42" queries id "42". Failures fall
   * back to getPath.
   */
  public   String getImageFilePath(Uri uri) {
        try {
            File file = new File(uri.getPath());
            String filePath = file.getPath();
            String[] split = filePath.split(":");
            String fileName = split[split.length - 1];

            Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    null, MediaStore.Images.Media._ID + " = ? ", new String[]{fileName}, null);

            if (cursor != null) {
                cursor.moveToFirst();
                @SuppressLint("Range") String imagePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                cursor.close();
                return imagePath;
            } else {
                cursor.close();
                return getPath(getApplicationContext(), uri);
            }
        } catch (Exception e) {
            return getPath(getApplicationContext(), uri);
        }
    }


   /**
    * Resolves a URI to a file path. A document URI whose id is "image:42", "video:42" or
    * "audio:42" becomes a query on that media table for _id 42. Content URIs are then queried for
    * their "_data" column, and file URIs give their path. Anything else, or any query failure,
    * gives null.
    */
   public String getPath(Context context, Uri uri) {
        final boolean needToCheckUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        String selection = null;
        String[] selectionArgs = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && needToCheckUri && DocumentsContract.isDocumentUri(context.getApplicationContext(), uri)) {
            // document id has the form "type:id"; query the matching media table by id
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
            selectionArgs = new String[]{split[split.length - 1]};
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection2 = {"_data"};
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, projection2, selection, selectionArgs, null);
                int column_index = cursor.getColumnIndexOrThrow("_data");
                if (cursor.moveToFirst()) {
                    return cursor.getString(column_index);
                }
                return null;
            } catch (Exception e2) {
                return null;
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        } else {
            return null;
        }
    }
    /**
     * Adds a question card, tagged "QUESTION", to lay. It is a white rounded box with the user's
     * picture from TUser (column 3), a drawable built from the name shown on error, a question
     * field and a grey answer field. Generate sends only the question text.
     */
    void AddQuestion(){


        final View dialoglayout = getLayoutInflater().inflate(R.layout.questionstory, null);
        dialoglayout.setTag("QUESTION");
     LinearLayout LinQ=dialoglayout.findViewById(R.id.linQ);
        LinQ.setBackground(CreateTheme.CCREATEStory(Story.this,"back-#FFFFFF~Radius-40-40-40-40-40-40-40-40-40"));

   ImageView stickerImageView =dialoglayout.findViewById(R.id.ImageUSER);
        try {

            // Column 2 of the TUser row gives both the drawable's text and its colour. If the row
            // cannot be read, a loading image is shown instead.
            Cursor cursor= DataBase.RunQueryWithResultMain("Select * from TUser where ID='"+Sync.RUNIDUSER+"'");
            cursor.moveToFirst();
            TextDrawable drawable = TextDrawable.builder()

                    .beginConfig()
                    .useFont(tf)
                    .fontSize(55)
                    .withBorder(4)
                    .bold()
                    .endConfig()
                    .buildRoundRect(DataBase.NAME3(cursor.getString(2)), GetColor.ColorSet(cursor.getString(2)), 50);
            Glide.with(Story.this).
                    load(cursor.getString(3))
                    .error(drawable).
                    placeholder(drawable).
                    circleCrop().
                    into(stickerImageView);
            cursor.close();
        }
        catch (Exception yy)
        {

            Glide.with(Story.this)
                    .load(AdapterALL.LoadingLoad(Story.this))
                    .into(stickerImageView);


        }



        final EditText questionText =  dialoglayout.findViewById(R.id.txt1Qstory);
        final   EditText answerText =  dialoglayout.findViewById(R.id.txt2Qstory);

        answerText.setBackground(CreateTheme.CCREATEStory(Story.this,"back-#E5E5E5~Radius-30-30-30-30-30-30-30-30-30"));

        questionText.setTypeface(tf);
        answerText.setTypeface(tf);

        // The card is 370 dp wide and centred.
        RelativeLayout.LayoutParams layoutParamsQ = new RelativeLayout.LayoutParams(convertDpToPixel(370), ViewGroup.LayoutParams.WRAP_CONTENT);

        layoutParamsQ.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
        dialoglayout.setLayoutParams(layoutParamsQ);

        lay.addView(dialoglayout);
        dialoglayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                hideKeyboard(Story.this);
                questionText.clearFocus();
                answerText.clearFocus();
                view.bringToFront();
                viewTransformation(view,event,3);
                return true;
            }
        });

        // The answer field and the picture pass their touches to the card, so they drag it with
        // Type 3 and never take focus; only the question field can be typed into. Each touch also
        // hides the keyboard.
        answerText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                hideKeyboard(Story.this);
                questionText.clearFocus();
                answerText.clearFocus();
                dialoglayout.bringToFront();
                viewTransformation(dialoglayout,event,3);
                return true;
            }
        });

        stickerImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                hideKeyboard(Story.this);
                questionText.clearFocus();
                answerText.clearFocus();

                dialoglayout.bringToFront();
                viewTransformation(dialoglayout,event,3);
                return true;
            }
        });




    }

    /**
     * Adds a quiz card, tagged "QUIZE", to lay. It has a question, two answer fields to start with
     * and up to four, and one selector per answer. The selector tagged "ACTIVE" marks the correct
     * answer, which Generate sends as a letter from A to D.
     */
    void AddQuize(){


        View dialoglayout = getLayoutInflater().inflate(R.layout.quizstroy, null);
        dialoglayout.setTag("QUIZE");

        final LinearLayout layquize=dialoglayout.findViewById(R.id.LayQuize);
        final LinearLayout layquize2=dialoglayout.findViewById(R.id.LayQuize2);

        layquize.setBackground(CreateTheme.CCREATEStory(Story.this ,"back-#FFFFFF~Radius-40-40-40-40-40-40-40-40-40"));
        layquize2.setBackground(CreateTheme.CCREATEStory(Story.this,"back-#000000~Radius-40-40-40-40-0-0-0-0-0"));
        final EditText dtxt  = dialoglayout.findViewById(R.id.txtUpQuizestory);
        final EditText d1 =dialoglayout.findViewById(R.id.quizeOptionstory1);
        final EditText d2 = dialoglayout.findViewById(R.id.quizeOptionstory2);
        final EditText d3 = dialoglayout.findViewById(R.id.quizeOptionstory3);
        final EditText d4 = dialoglayout.findViewById(R.id.quizeOptionstory4);
        final Button  ADDQuize = dialoglayout.findViewById(R.id.ADDQuize);
        ADDQuize.setVisibility(View.GONE);
        dtxt.setTypeface(tf);
        d1.setTypeface(tf);
        d2.setTypeface(tf);
        d3.setTypeface(tf);
        d4.setTypeface(tf);
        ADDQuize.setTypeface(tf);

        // Answers three and four and their selectors start hidden; the add button reveals them one
        // at a time.
        d3.setVisibility(View.GONE);
        d4.setVisibility(View.GONE);

        d1.setBackground(CreateTheme.CCREATEStory(Story.this,"back-#FFFFFF~Radius-60-60-60-60-60-60-60-60-60~Stroke-1-#001F1F-0-0"));
        d2.setBackground(CreateTheme.CCREATEStory(Story.this,"back-#FFFFFF~Radius-60-60-60-60-60-60-60-60-60~Stroke-1-#001F1F-0-0"));
        d3.setBackground(CreateTheme.CCREATEStory(Story.this,"back-#FFFFFF~Radius-60-60-60-60-60-60-60-60-60~Stroke-1-#001F1F-0-0"));
        d4.setBackground(CreateTheme.CCREATEStory(Story.this,"back-#FFFFFF~Radius-60-60-60-60-60-60-60-60-60~Stroke-1-#001F1F-0-0"));
        ADDQuize.setBackground(CreateTheme.CCREATEStory(Story.this,"back-#FFFFFF~Radius-60-60-60-60-60-60-60-60-60~Stroke-1-#001F1F-0-0"));

        final Button  b1 = dialoglayout.findViewById(R.id.SA);
        final Button  b2 = dialoglayout.findViewById(R.id.SB);
        final Button  b3 = dialoglayout.findViewById(R.id.SC);
        b3.setVisibility(View.GONE);
        final Button  b4 = dialoglayout.findViewById(R.id.SD);
        b4.setVisibility(View.GONE);

       b1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
Vibrate(10);
b1.setTag("ACTIVE");
b2.setTag("");
b3.setTag("");
b4.setTag("");

b1.setTextColor(Color.WHITE);
b1.setBackgroundResource(R.drawable.circle_shape_quize2);
b2.setTextColor(Color.BLACK);
b2.setBackgroundResource(R.drawable.circle_shape_quize1);
b3.setTextColor(Color.BLACK);
b3.setBackgroundResource(R.drawable.circle_shape_quize1);
b4.setTextColor(Color.BLACK);
b4.setBackgroundResource(R.drawable.circle_shape_quize1);
            }
        });

        // Called after b1's listener is set, so answer A is selected by default. The click sets
        // the tags of all four selectors.
        b1.callOnClick();

        b2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Vibrate(10);
                b1.setTag("");
                b2.setTag("ACTIVE");
                b3.setTag("");
                b4.setTag("");

                b1.setTextColor(Color.BLACK);
                b1.setBackgroundResource(R.drawable.circle_shape_quize1);
                b2.setTextColor(Color.WHITE);
                b2.setBackgroundResource(R.drawable.circle_shape_quize2);
                b3.setTextColor(Color.BLACK);
                b3.setBackgroundResource(R.drawable.circle_shape_quize1);
                b4.setTextColor(Color.BLACK);
                b4.setBackgroundResource(R.drawable.circle_shape_quize1);
            }
        });

        b3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Vibrate(10);
                b1.setTag("");
                b2.setTag("");
                b3.setTag("ACTIVE");
                b4.setTag("");

                b1.setTextColor(Color.BLACK);
                b1.setBackgroundResource(R.drawable.circle_shape_quize1);
                b2.setTextColor(Color.BLACK);
                b2.setBackgroundResource(R.drawable.circle_shape_quize1);
                b3.setTextColor(Color.WHITE);
                b3.setBackgroundResource(R.drawable.circle_shape_quize2);
                b4.setTextColor(Color.BLACK);
                b4.setBackgroundResource(R.drawable.circle_shape_quize1);
            }
        });

        b4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Vibrate(10);
                b1.setTag("");
                b2.setTag("");
                b3.setTag("");
                b4.setTag("ACTIVE");

                b1.setTextColor(Color.BLACK);
                b1.setBackgroundResource(R.drawable.circle_shape_quize1);
                b2.setTextColor(Color.BLACK);
                b2.setBackgroundResource(R.drawable.circle_shape_quize1);
                b3.setTextColor(Color.BLACK);
                b3.setBackgroundResource(R.drawable.circle_shape_quize1);
                b4.setTextColor(Color.WHITE);
                b4.setBackgroundResource(R.drawable.circle_shape_quize2);
            }
        });


        // The add button appears once the first two answers have text; the watcher on the third
        // answer also requires it to be filled. The fourth field has no watcher, so once it is
        // shown the button stays hidden.
        d1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if(d1.getText().length()>=1 && d2.getText().length()>=1){
                    ADDQuize.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        d2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if(d1.getText().length()>=1 && d2.getText().length()>=1){
                    ADDQuize.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        d3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {


            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if(d1.getText().length()>=1 && d2.getText().length()>=1 && d3.getText().length()>=1){
                    ADDQuize.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        ADDQuize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
// when the button click already 3 question go to D4 if not go to D3
                Vibrate(10);


                // Because the button hides itself first, it shows again only when a text watcher
                // sees the newly revealed answer filled in.
                ADDQuize.setVisibility(View.GONE);
                if(d1.getText().length()>=1 && d2.getText().length()>=1 && d3.getText().length()>=1){
                    d4.setVisibility(View.VISIBLE);
                    d4.setSelectAllOnFocus(true); d4.requestFocus();  d4.selectAll(); b4.setVisibility(View.VISIBLE); }
                else {
                    if(d1.getText().length()>=1 && d2.getText().length()>=1){
                        d3.setVisibility(View.VISIBLE);
                        d3.setSelectAllOnFocus(true);   d3.requestFocus();  d3.selectAll();
                        b3.setVisibility(View.VISIBLE);}
                }

            }
        });


        // The card is 300 dp wide, centred horizontally and 20 dp from the top.
        RelativeLayout.LayoutParams layoutParamsQ = new RelativeLayout.LayoutParams(convertDpToPixel(300), ViewGroup.LayoutParams.WRAP_CONTENT);

        layoutParamsQ.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
        layoutParamsQ.setMargins(0, convertDpToPixel(20),0,7);
        dialoglayout.setLayoutParams(layoutParamsQ);

        lay.addView(dialoglayout);
        // Touching the card drops focus from all its fields and hides the keyboard before dragging
        // it with Type 3.
        dialoglayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {

                hideKeyboard(Story.this);
                dtxt.clearFocus();
                d1.clearFocus();
                d2.clearFocus();
                d3.clearFocus();
                d4.clearFocus();

                view.bringToFront();
                viewTransformation(view,event,3);
                return true;
            }
        });



    }
    /**
     * Opens the palette dialog for a three-colour gradient. The result is either a full-screen
     * background (TypeBack 1) or a framed card of a given width, height and corner radius
     * (TypeBack 2). Picked colours and choices stay in fields, so the dialog reopens with them.
     */
    void CreateColorBack()
    {
        Vibrate(10);

            LayoutInflater li = getLayoutInflater();
            View promptsView = li.inflate(R.layout.paletbackcolor, null);
            TextView title=(TextView)promptsView. findViewById(R.id.txt1);
            title.setTypeface(tf);
        Button btnC1 =(Button) promptsView. findViewById(R.id.btnC1);
        Button btnC2 =(Button) promptsView. findViewById(R.id.btnC2);
            Button btnC3 =(Button) promptsView. findViewById(R.id.btnC3);
        btnC1.setTypeface(tf);
        btnC2.setTypeface(tf);
        btnC3.setTypeface(tf);
            if(!ColorBack1.equals("")) btnC1.setBackgroundColor(Color.parseColor(ColorBack1));
            if(!ColorBack2.equals("")) btnC2.setBackgroundColor(Color.parseColor(ColorBack2));
        if(!ColorBack3.equals("")) btnC3.setBackgroundColor(Color.parseColor(ColorBack3));
        final Button UpDown =(Button) promptsView. findViewById(R.id.UpDown);
            final Button RightLeft =(Button) promptsView. findViewById(R.id.RightLeft);
            final Button Zarb  =(Button) promptsView. findViewById(R.id.ZARB);
        final Button ForBack  =(Button) promptsView. findViewById(R.id.ForBack);
            final Button ForCard  =(Button) promptsView. findViewById(R.id.FroCard);
            final LinearLayout ConfigIM  =(LinearLayout) promptsView. findViewById(R.id.ConfigIM);
        ConfigIM.setVisibility(View.GONE);
        TextView txt2 =(TextView) promptsView. findViewById(R.id.txt2);
        TextView txt3 =(TextView) promptsView. findViewById(R.id.txt3);
        final EditText H   =(EditText) promptsView. findViewById(R.id.H);
        final EditText W  =(EditText) promptsView. findViewById(R.id.W);
            final EditText CIRCLE  =(EditText) promptsView. findViewById(R.id.CIRCLE);
            txt2.setTypeface(tf);
        txt3.setTypeface(tf);
            H.setTypeface(tf);
            W.setTypeface(tf);
            CIRCLE.setTypeface(tf);
            final Button CreatePalet =(Button) promptsView. findViewById(R.id.createpalete);


            UpDown.setTypeface(tf);
            RightLeft.setTypeface(tf);
            Zarb.setTypeface(tf);
            ForBack.setTypeface(tf);
            ForCard.setTypeface(tf);
            CreatePalet.setTypeface(tf);
            btnC1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The picker starts at 0xFF4488CC. The chosen colour keeps only its red, green
                    // and blue bits, as "#RRGGBB"; for example, 0xFF4488CC becomes "#4488CC".
                    COL colorPicker = new COL(Story.this, 0xFF4488CC, new COL.OnColorSelectedListener() {
                        @Override
                        public void colorSelected(Integer color) {
                            ColorBack1 = String.format("#%06X", 0xFFFFFF & color);
                            btnC1.setBackgroundColor(color);
                        }
                    });


                    colorPicker.setTitle("");

                    colorPicker.show();

                }
            });

            btnC2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    COL colorPicker = new COL(Story.this, 0xFF4488CC, new COL.OnColorSelectedListener() {
                        @Override
                        public void colorSelected(Integer color) {
                            ColorBack2 = String.format("#%06X", 0xFFFFFF & color);
                            btnC2.setBackgroundColor(color);
                        }
                    });


                    colorPicker.setTitle("");

                    colorPicker.show();

                }
            });
            btnC3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    COL colorPicker = new COL(Story.this, 0xFF4488CC, new COL.OnColorSelectedListener() {
                        @Override
                        public void colorSelected(Integer color) {
                            ColorBack3 = String.format("#%06X", 0xFFFFFF & color);
                            btnC3.setBackgroundColor(color);
                        }
                    });


                    colorPicker.setTitle("");

                    colorPicker.show();

                }
            });
            UpDown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    Zarb.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    UpDown.setBackgroundColor(Color.parseColor("#E5E5E5"));
                    RightLeft.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    TypeGredint=1;
                }
            });
            RightLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    Zarb.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    UpDown.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    RightLeft.setBackgroundColor(Color.parseColor("#E5E5E5"));
                    TypeGredint=2;

                }
            });
            Zarb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    Zarb.setBackgroundColor(Color.parseColor("#E5E5E5"));
                    UpDown.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    RightLeft.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    TypeGredint=3;
                }
            });

            // Replaying the click for the stored direction highlights it when the dialog opens.
            // The back/card choice below is restored the same way.
            if(TypeGredint==1)UpDown.callOnClick();
            else  if(TypeGredint==2)RightLeft.callOnClick();
            else  if(TypeGredint==3)Zarb.callOnClick();

            ForBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    ForBack.setBackgroundColor(Color.parseColor("#E5E5E5"));
                    ForCard.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    ConfigIM.setVisibility(View.GONE);
                    CreatePalet.setText("ساخت پس زمینه");
                    TypeBack=1;

                }
            });
            ForCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    ForCard.setBackgroundColor(Color.parseColor("#E5E5E5"));
                    ForBack.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    ConfigIM.setVisibility(View.VISIBLE);
                    CreatePalet.setText("ساخت کادر");
                    TypeBack=2;

                }
            });
            if(TypeBack==1)ForBack.callOnClick();
            else  if(TypeBack==2)ForCard.callOnClick();
            W.setText(WCreateBack+"");
            H.setText(HCreateBack+"");
            CIRCLE.setText(CircleCreateBack+"");
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setView(promptsView);


            final AlertDialog dialog = builder.create();
            CreatePalet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {


                    // All three colours are required. Each missing colour gets its own notice, and
                    // the dialog stays open.
                    if(ColorBack1.equals(""))
                    {
                        ToastC.ToastShow(Sync.C,"رنگ اول را انتخاب کنید");
                        return;
                    }
                    if(ColorBack2.equals(""))
                    {
                        ToastC.ToastShow(Sync.C,"رنگ دوم را انتخاب کنید");
                        return;
                    }
                    if(ColorBack3.equals(""))
                    {
                        ToastC.ToastShow(Sync.C,"رنگ سوم را انتخاب کنید");
                        return;
                    }
                    dialog.hide();dialog.dismiss();
                    String grad= "";
                    if(TypeGredint==1)grad="TOP_BOTTOM";
                    if(TypeGredint==2)grad="LEFT_RIGHT";
                    if(TypeGredint==3)grad="ZARB";
                    // In background mode the earlier gradients are removed first. CreateImage with
                    // an empty file and Background true then clears the rest of layBack too, so
                    // the new gradient also replaces a photo or video background.
                    if(TypeBack==1)
                    {
                        // remove every gradient view created before
                        for (int i = 0; i < layBack.getChildCount(); i++) {
                            final View child = layBack.getChildAt(i);
                            if(child.getTag().toString().indexOf("gradient",0)>=0)
                            {
                                layBack.removeView(child);
                                i--;
                            }
                        }
                    }
                    else if(TypeBack==5)
                    {
                        ImageView  btnGernateAgain =  findViewById(R.id.btnGernateAgain);
                        btnGernateAgain.setVisibility(View.VISIBLE);
                        AutoGenrateBack();
                    }

                    // The size fields are read as whole numbers and remembered for the next
                    // opening.
                    WCreateBack =Integer.parseInt(W.getText().toString());
                    HCreateBack =Integer.parseInt(H.getText().toString());
                    CircleCreateBack =Integer.parseInt(CIRCLE.getText().toString());
                    // A card (TypeBack 2) goes into lay as a movable image; a background goes into
                    // layBack at index 0.
                    ImageView imgBack = CreateImage("",TypeBack==1,"0");
                    String Data ="";
                    // For TOP_BOTTOM with "#111111", "#222222" and "#333333", the spec is
                    // "gradient-TOP_BOTTOM-#111111-#222222-#333333~Radius-10-10-10-10-10-10-10-10-10~".
                    // A card uses CircleCreateBack for all nine radius values.
                    if(TypeBack==1)
                        Data ="gradient-"+grad+"-"+ColorBack1+"-"+ColorBack2+"-"+ColorBack3+"~"+"Radius-10-10-10-10-10-10-10-10-10~";
                    else
                        Data ="gradient-"+grad+"-"+ColorBack1+"-"+ColorBack2+"-"+ColorBack3+"~"+"Radius-"+CircleCreateBack+"-"+CircleCreateBack+"-"+CircleCreateBack+"-"+CircleCreateBack+"-"+CircleCreateBack+"-"+CircleCreateBack+"-"+CircleCreateBack+"-"+CircleCreateBack+"-"+CircleCreateBack+"~";
                    imgBack.setBackground(CreateTheme.CCREATEStory(Story.this,Data));
                    // A background takes the display's pixel size; a card takes its dp width and
                    // height converted to pixels.
                    if(TypeBack==1)
                    {
                        DisplayMetrics metrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(metrics);
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(metrics.widthPixels,metrics.heightPixels);
                        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        params.setMargins(0, 0, 0, 0);
                        imgBack.setLayoutParams(params);
                    }
                    else
                    {
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                convertDpToPixel(WCreateBack),
                                convertDpToPixel(HCreateBack)
                        );
                        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        imgBack.setLayoutParams(params);

                    }
                    // Storing the spec as the tag marks the view as "gradient", which later
                    // CreateImage calls and Generate look for.
                    imgBack.setTag(Data);

                }
            });
            dialog.show();


    }
    /**
     * Lists the five things that can be added. The dialog closes and the chosen ID runs ListUser,
     * AddQuestion, AddQuize, CreateColorBack or CreateButton.
     */
    void SelectObject()
    {
        ArrayList<ListAD.SelectItem> li =new ArrayList<>();
        ListAD.SelectItem s;
        s=new ListAD.SelectItem();
        s.ID =0;
        s.Image="tag";
        s.Name ="تگ کردن Followring";
        li.add(s);


        s=new ListAD.SelectItem();
        s.ID =1;
        s.Image="question";
        s.Name ="پرسش سوال";
        li.add(s);

        s=new ListAD.SelectItem();
        s.ID =2;
        s.Image="quiz";
        s.Name ="مسابقه";
        li.add(s);


        s=new ListAD.SelectItem();
        s.ID =3;
        s.Image="colorpalet";
        s.Name ="ساخت پس زمینه رنگی";
        li.add(s);

        s=new ListAD.SelectItem();
        s.ID =4;
        s.Image="linkstory";
        s.Name ="لینک های کاربردی";
        li.add(s);

        LayoutInflater li1 = getLayoutInflater();
        View promptsView = li1.inflate(R.layout.selectmessage, null);
        final ListView SelectMessage = promptsView.findViewById(R.id.selectMessage);
        ShowItemSelectAlert adapter = new ShowItemSelectAlert(Story.this, R.layout.rowyoutext2,li);
        SelectMessage.setAdapter(adapter);
        if(Sync.Night)SelectMessage.setBackgroundColor(Color.parseColor("#404040"));
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(promptsView);


        final AlertDialog dialog = builder.create();
        SelectMessage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                dialog.hide();dialog.dismiss();
                int Id =li.get(i).ID;
                switch (Id) {
                    case 0:
                        ListUser();
                        break;

                    case 1:

                        AddQuestion();
                        break;
                    case 2:

                        AddQuize();
                        break;
                    case 3:


                        CreateColorBack();
                        break;
                    case 4:
                        CreateButton();

                        break;



                    default:
                        break;
                }

            }
        });
        dialog.show();

    }

    /**
     * Offers lifetimes of 1, 6, 12, 24, 48 and 72 hours. Each item's ID is its number of hours,
     * and the current choice carries a check mark. A pick sets TimeViewHourse and the matching
     * icon.
     */
    void SelectTime()
    {
        LayoutInflater li1 = getLayoutInflater();
        View promptsView = li1.inflate(R.layout.selectmessage, null);
        ArrayList<ListAD.SelectItem> li =new ArrayList<>();
        ListAD.SelectItem s;
        s=new ListAD.SelectItem();
        s.ID =1;
        s.Image="story1";
        if(TimeViewHourse==1) s.Name ="1 ساعت ✅";
        else s.Name ="1 ساعت";
        li.add(s);

        s=new ListAD.SelectItem();
        s.ID =6;
        s.Image="story6";
        if(TimeViewHourse==6) s.Name ="6 ساعت ✅";
        else s.Name ="6 ساعت";
        li.add(s);

        s=new ListAD.SelectItem();
        s.ID =12;
        s.Image="story12";
        if(TimeViewHourse==12) s.Name ="12 ساعت ✅";
        else s.Name ="12 ساعت";
        li.add(s);

        s=new ListAD.SelectItem();
        s.ID =24;
        s.Image="story24";
        if(TimeViewHourse==24) s.Name ="24 ساعت ✅";
        else s.Name ="24 ساعت";
        li.add(s);

        s=new ListAD.SelectItem();
        s.ID =48;
        s.Image="story48";
        if(TimeViewHourse==48) s.Name ="48 ساعت ✅";
        else s.Name ="48 ساعت";
        li.add(s);

        s=new ListAD.SelectItem();
        s.ID =72;
        s.Image="story72";
        if(TimeViewHourse==72) s.Name ="72 ساعت ✅";
        else s.Name ="72 ساعت";
        li.add(s);

        final ListView SelectMessage = promptsView.findViewById(R.id.selectMessage);
        ShowItemSelectAlert adapter = new ShowItemSelectAlert(Story.this, R.layout.rowyoutext2,li);
        SelectMessage.setAdapter(adapter);
        if(Sync.Night)SelectMessage.setBackgroundColor(Color.parseColor("#404040"));
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(promptsView);


        final AlertDialog dialog = builder.create();
        SelectMessage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                dialog.hide();dialog.dismiss();
                TimeViewHourse =li.get(i).ID;
                ImageView TimeStory = findViewById(R.id.TimeStory);
                if(TimeViewHourse==1) TimeStory.setImageResource(R.drawable.story1);
                else if(TimeViewHourse==6) TimeStory.setImageResource(R.drawable.story6);
                else if(TimeViewHourse==12) TimeStory.setImageResource(R.drawable.story12);
                else if(TimeViewHourse==24) TimeStory.setImageResource(R.drawable.story24);
                else if(TimeViewHourse==48) TimeStory.setImageResource(R.drawable.story48);
                else if(TimeViewHourse==72) TimeStory.setImageResource(R.drawable.story72);
            }
        });
        dialog.show();

    }
    /**
     * Takes the reply to the story permission request. "-100" is ignored. A reply of three or more
     * characters is treated as an error text and shown in a dialog whose button closes the screen.
     * Anything shorter is parsed into State: "5" gives 5, while "-1" keeps sending blocked.
     */
    public void EnableUser(String user)
    {
        if(user.equals("-100"))
        {
            return;
        }
        if(user.length()>=3)
        {
            DialogInterface.OnClickListener dialogClickListenerC = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            };


            AlertDialog.Builder builder = new AlertDialog.Builder(Story.this);
            builder.setTitle("خطا")
                    .setCancelable(true)
                    .setMessage(user)
                    .setPositiveButton("متوجه شدم",dialogClickListenerC)
                    .setIcon(R.drawable.informaion);
            // Made non-cancellable after show, so only the button closes it, and that also
            // finishes the screen.
            AlertDialog d = builder.show();
            d.setCancelable(false);
            TextView textView = d.findViewById(android.R.id.message);
            TextView titleText = d.findViewById(R.id.alertTitle);
            Button btnok=d. findViewById(android.R.id.button1);
            Button btncancle= d.findViewById(android.R.id.button2);
            Button btnno= d.findViewById(android.R.id.button3);
            Typeface font = Typeface.createFromAsset(textView.getContext().getAssets(), "Fonts/BHoma.ttf");
            textView.setTypeface(font);
            titleText.setTypeface(font);
            btnok.setTypeface(font);
            btncancle.setTypeface(font);
            btnno.setTypeface(font);
            if(Sync.Night)
            {
                d.getWindow().setBackgroundDrawableResource(R.color.blackmin);

                textView.setTextColor(Color.WHITE);
            }
            return;
        }
        State =Integer.parseInt(user);

    }

    // Serializes the background and overlay views into the story payload and sends it.
    void Generate() {
        // When offline, a dialog offers to go back online, which calls Process.BackOnline and then
        // Generate again. The send button is shown again meanwhile.
        if (!Sync.Online) {
            AlertDialog dialog = new AlertDialog.Builder(Story.this)
                    .setTitle("آفلاین")
                    .setCancelable(true)
                    .setMessage(" اکانت شما آفلاین است در هنگام آفلاین بودن امکان ایجاد استوری وجود ندارد")
                    .setPositiveButton("بازگشت", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .setNegativeButton("آنلاین شم !", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            in.prirero.messenger.Process.BackOnline(Sync.RUNIDUSER, Sync.RUNMD5);
                            Generate();
                        }
                    })
                    .setIcon(R.drawable.informaion)
                    .show();

            TextView textView = dialog.findViewById(android.R.id.message);
            TextView alertTitle = dialog.findViewById(R.id.alertTitle);
            Button button1 = dialog.findViewById(android.R.id.button1);
            Button button2 = dialog.findViewById(android.R.id.button2);
            Button button3 = dialog.findViewById(android.R.id.button3);

            Typeface face = Typeface.createFromAsset(textView.getContext().getAssets(),
                    "Fonts/BHoma.ttf");
            textView.setTypeface(face);
            alertTitle.setTypeface(face);
            button1.setTypeface(face);
            button2.setTypeface(face);
            button3.setTypeface(face);

            if (Sync.Night) {
                dialog.getWindow().setBackgroundDrawableResource(R.color.blackmin);
                textView.setTextColor(Color.WHITE);
            }
            btnSendStory.setVisibility(View.VISIBLE);
        } else {
            // State -1 means the permission reply has not arrived yet, so the request is sent
            // again and the user is told to retry.
            if (State == -1) {
                Data.DownloadString("StoryEnableUser", false, "");
                btnSendStory.setVisibility(View.VISIBLE);
                ToastC.ToastShow("مجدد امتحان کنید");
                return;
            }
            URLUpload = "";
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int WIDTHSCREEN = dm.widthPixels;
            int HEIGHTSCREEN = dm.heightPixels;
            // The payload starts with the screen size in pixels, for example "[WS=1080,HS=2340,]",
            // so positions in the records can be read relative to it. Each record is "[...,]" with
            // comma-separated key=value pairs.
            String VALUE = "[WS=" + WIDTHSCREEN + ",HS=" + HEIGHTSCREEN + ",]";
            // Background records use S=b. A tag containing ".mp4" gives a video record carrying
            // the sound flag from the tag. Any other image is either a photo, whose path goes to
            // URLUpload rather than into the record, or a gradient, whose spec is sent as the tag.
            for (int ij = 0; ij < layBack.getChildCount(); ij++) {
                View v = layBack.getChildAt(ij);
                if (v.getTag().toString().indexOf(".mp4", 0) >= 0) {
                    String[] VA = v.getTag().toString().split("[?]");
                    URLUpload = VA[0];
                    // WH is the view's laid-out pixel size; XS, YS, X, Y and R are its scale,
                    // position and rotation after dragging and pinching.
                    VALUE += "[FSize=[URLSIZE],T=video^[URLREPLACE]^" + VA[1] + ",S=b," +
                            "WH=" + v.getWidth() + "-" + v.getHeight() +
                            ",XS=" + v.getScaleX() + "," +
                            "YS=" + v.getScaleY() +
                            ",X=" + v.getX() + ",Y=" + v.getY() + ",R=" + v.getRotation() + ",]";

                } else if (v instanceof ImageView) {
                    if (v.getTag().toString().indexOf("gradient", 0) == -1) {
                        String[] VA = v.getTag().toString().split("[?]");
                        URLUpload = VA[0];
                        VALUE += "[T=i,S=b," +
                                "WH=" + v.getWidth() + "-" + v.getHeight() +
                                ",Round=" + VA[1] +
                                ",tag=[URLREPLACE]" +
                                ",XS=" + v.getScaleX() +
                                ",YS=" + v.getScaleY() +
                                ",X=" + v.getX() + ",Y=" + v.getY() + ",R=" + v.getRotation() + ",Alpha=" + VA[2] + ",]";
                    } else {
                        VALUE += "[T=i,S=b," +
                                "WH=" + v.getWidth() + "-" + v.getHeight() +
                                ",tag=" + v.getTag() +
                                ",XS=" + v.getScaleX() +
                                ",YS=" + v.getScaleY() +
                                ",X=" + v.getX() + ",Y=" + v.getY() + ",R=" + v.getRotation() + ",]";

                    }
                }
            }
            // Foreground records use S=l and follow child order, which is drawing order because
            // bringToFront moves a touched view to the end. Button is checked before TextView
            // because a Button is also a TextView.
            for (int i = 0; i < lay.getChildCount(); i++) {
                View v = lay.getChildAt(i);
                if (v instanceof Button) {
                    String Tag = String.valueOf(v.getTag());
                    float SX = v.getScaleX();
                    float SY = v.getScaleY();
                    float X = v.getX();
                    float Y = v.getY();
                    float R = v.getRotation();
                    Button txt = ((Button) v);
                    // Color is the packed ARGB text colour as an int, and Size is the text size in
                    // pixels.
                    VALUE += "[T=b,S=l," +
                            "tag=" + Tag +
                            ",XS=" + SX +
                            ",YS=" + SY +
                            ",X=" + X + ",Y=" + Y + ",R=" + R +
                            ",Text=" + NoAccept(txt.getText().toString()) +
                            ",Color=" + txt.getCurrentTextColor() +
                            ",Grav=" + txt.getGravity() +
                            ",Size=" + txt.getTextSize() +
                            ",]";
                } else if (v instanceof ImageView) {
                    if (v.getTag().toString().indexOf("gradient", 0) >= 0) {
                        VALUE += "[T=i,S=l,WH=" + v.getWidth() + "-" + v.getHeight() +
                                ",tag=" + v.getTag().toString() +
                                ",XS=" + v.getScaleX() + "," +
                                "YS=" + v.getScaleY() +
                                ",X=" + v.getX() + ",Y=" + v.getY() + ",R=" + v.getRotation() + ",]";

                    } else {
                        // Foreground images send radius, alpha and, as FSize, the fourth tag field
                        // (the ID given to CreateImage). Their path is sent as it is.
                        String[] VA = v.getTag().toString().split("[?]");
                        VALUE += "[T=i,S=l," +
                                "WH=" + v.getWidth() + "-" + v.getHeight() +
                                ",Round=" + VA[1] +
                                ",FSize=" + VA[3] +
                                ",tag=" + VA[0] +
                                ",XS=" + v.getScaleX() +
                                ",YS=" + v.getScaleY() +
                                ",X=" + v.getX() + ",Y=" + v.getY() + ",R=" + v.getRotation() + ",Alpha=" + VA[2] + ",]";

                    }
                } else if (v instanceof TextView) {
                    // The font ID is looked up from the index stored under R.id.rvTAG.
                    String font = LF.get((int) v.getTag(R.id.rvTAG)).ID;
                    int W = v.getWidth();
                    int W1 = v.getHeight();
                    String Tag = String.valueOf(v.getTag());
                    float SX = v.getScaleX();
                    float SY = v.getScaleY();
                    float X = v.getX();
                    float Y = v.getY();
                    float R = v.getRotation();
                    TextView txt = ((TextView) v);
                    VALUE += "[T=t,S=l," +
                            "WH=" + W + "-" + W1 +
                            ",tag=" + Tag +
                            ",XS=" + SX +
                            ",YS=" + SY +
                            ",X=" + X + ",Y=" + Y + ",R=" + R +
                            ",Text=" + NoAccept(txt.getText().toString()) +
                            ",Color=" + txt.getCurrentTextColor() +
                            ",Grav=" + txt.getGravity() +
                            ",Size=" + txt.getTextSize() +
                            ",Font=" + font +
                            ",]";
                } else {
                    // The remaining views are the question and quiz cards, recognised by their
                    // tags.
                    if (v.getTag().equals("QUESTION")) {
                        EditText txtSms = v.findViewById(R.id.txt1Qstory);
                        VALUE += "[T=QUESTION^" + NoAccept(txtSms.getText().toString()) +
                                ",WH=" + v.getWidth() + "-" + v.getHeight() +
                                ",tag=" + v.getTag() +
                                ",XS=" + v.getScaleX() + "," +
                                "YS=" + v.getScaleY() +
                                ",X=" + v.getX() + ",Y=" + v.getY() + ",R=" + v.getRotation() + ",]";
                    } else if (v.getTag().equals("QUIZE")) {
                        EditText txt1 = v.findViewById(R.id.txtUpQuizestory);
                        EditText opt1 = v.findViewById(R.id.quizeOptionstory1);
                        EditText opt2 = v.findViewById(R.id.quizeOptionstory2);
                        EditText opt3 = v.findViewById(R.id.quizeOptionstory3);
                        EditText opt4 = v.findViewById(R.id.quizeOptionstory4);
                        Button btnA = v.findViewById(R.id.SA);
                        Button btnB = v.findViewById(R.id.SB);
                        Button btnC = v.findViewById(R.id.SC);
                        Button btnD = v.findViewById(R.id.SD);

                        // The selector tagged "ACTIVE" gives the letter; if none is tagged, the
                        // letter is A.
                        String Active = btnA.getTag().toString().equals("ACTIVE") ? "A" : btnB.getTag().toString().equals("ACTIVE") ? "B" : btnC.getTag().toString().equals("ACTIVE") ? "C" : btnD.getTag().toString().equals("ACTIVE") ? "D" : "A";
                        // The quiz needs a question of at least 2 characters and text in every
                        // visible answer. A failure shows a notice, shows the send button again
                        // and stops without sending. Hidden third and fourth answers are sent as
                        // "0".
                        if (txt1.getText().toString().length() < 2) {
                            btnSendStory.setVisibility(View.VISIBLE);
                            ToastC.ToastShow(Sync.C, "سوال مسابقه را تکمیل کنید");
                            return;
                        }
                        if (opt1.getVisibility() == View.VISIBLE) {

                            if (opt1.length() < 1) {
                                btnSendStory.setVisibility(View.VISIBLE);
                                ToastC.ToastShow(Sync.C, "پاسخ های مسابقه را تکمیل کنید");
                                return;
                            }
                        }
                        String O1 = NoAccept(opt1.getText().toString());
                        if (opt2.getVisibility() == View.VISIBLE) {

                            if (opt2.length() < 1) {
                                btnSendStory.setVisibility(View.VISIBLE);
                                ToastC.ToastShow(Sync.C, "پاسخ های مسابقه را تکمیل کنید");
                                return;
                            }
                        }
                        String O2 = NoAccept(opt2.getText().toString());
                        if (opt3.getVisibility() == View.VISIBLE) {

                            if (opt3.length() < 1) {
                                btnSendStory.setVisibility(View.VISIBLE);
                                ToastC.ToastShow(Sync.C, "پاسخ های مسابقه را تکمیل کنید");
                                return;
                            }
                        }
                        String O3 = opt3.getVisibility() == View.VISIBLE ? NoAccept(opt3.getText().toString()) : "0";
                        if (opt4.getVisibility() == View.VISIBLE) {

                            if (opt4.length() < 1) {
                                btnSendStory.setVisibility(View.VISIBLE);
                                ToastC.ToastShow(Sync.C, "پاسخ های مسابقه را تکمیل کنید");
                                return;
                            }
                        }
                        String O4 = opt4.getVisibility() == View.VISIBLE ? NoAccept(opt4.getText().toString()) : "0";
                        // The question, four answers and letter are joined by "^" inside the T
                        // value, so NoAccept has already removed the characters that would end the
                        // pair early.
                        VALUE += "[T=QUIZE^" + NoAccept(txt1.getText().toString()) + "^" + O1 + "^" + O2 + "^" + O3 + "^" + O4 + "^" + Active +
                                ",WH=" + v.getWidth() + "-" + v.getHeight() +
                                ",tag=" + v.getTag() +
                                ",XS=" + v.getScaleX() + "," +
                                "YS=" + v.getScaleY() +
                                ",X=" + v.getX() + ",Y=" + v.getY() + ",R=" + v.getRotation() + ",]";

                    }
                }
            }
            // The header alone is shorter than 25 characters ("[WS=1080,HS=2340,]" has 18), so
            // this catches a story with no views.
            if (VALUE.length() < 25) {
                btnSendStory.setVisibility(View.VISIBLE);
                ToastC.ToastShow("یک استوری بسازید !");
                return;
            }
            // With a photo or video background the progress dialog opens before the request. The
            // lifetime follows "`%^", for example "...`%^24".
            if (!URLUpload.equals("")) SendUplod();
            Data.DownloadString("StoryAdd", false, VALUE + "`%^" + TimeViewHourse);
        }
    }

    // Strips characters that would break the payload format.
    public String NoAccept(String TEXT) {
        // Turns "@" into "ATS" and removes "[", ",", "=", "'" and "~", the characters used as
        // separators in the payload. For example, "a,b=c@d" becomes "abcATSd".
        return TEXT.replace("@", "ATS").replace("[", "").replace("[",
                "").replace(",", "").replace("=", "").replace("'", "").replace("~", "");
    }

    /**
     * Switches to edit mode and lays down a new random gradient background. The camera is closed
     * and hidden, the camera controls are hidden and the editing tools shown, and the regenerate
     * button is set to call this method again.
     */
    void AutoGenrateBack() {
        ImageButton btnAddCamera = findViewById(R.id.btnAddCamera);
        btnAddCamera.setVisibility(View.GONE);
        ImageView takepic = findViewById(R.id.takepic);
        takepic.setVisibility(View.GONE);
        ImageView btnAddObject = findViewById(R.id.btnAddObject);
        btnAddObject.setVisibility(View.VISIBLE);
        ImageView btnText = findViewById(R.id.btnText);
        btnText.setVisibility(View.VISIBLE);
        ImageView btnSelectsym = findViewById(R.id.btnSelectsym);
        btnSelectsym.setVisibility(View.VISIBLE);
        Vibrate(10);

        ImageView btnGernateAgain = findViewById(R.id.btnGernateAgain);
        btnGernateAgain.setVisibility(View.VISIBLE);
        btnGernateAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoGenrateBack();
            }
        });

        ImageButton btnSendStory = findViewById(R.id.btnSendStory);
        btnSendStory.setVisibility(View.VISIBLE);

        ImageView timer = findViewById(R.id.TimeStory);
        timer.setVisibility(View.VISIBLE);

        ImageView btnAddImage = findViewById(R.id.btnAddImage);
        btnAddImage.setVisibility(View.GONE);
        ImageView btnAddImage2 = findViewById(R.id.btnAddImage2);
        btnAddImage2.setVisibility(View.VISIBLE);

        ImageView btnAutoBackground = findViewById(R.id.btnAutoBackground);
        btnAutoBackground.setVisibility(View.GONE);

        backforcamera.setVisibility(View.VISIBLE);
        backforcamera.setImageResource(R.drawable.backdate);

        if (camera != null) {
            camera.close();
            camera.setVisibility(View.GONE);
        }
        RecyclerView RvSticker = findViewById(R.id.rvTAG);
        RvSticker.setVisibility(View.GONE);
        RecyclerView RvFont = findViewById(R.id.rvTAG2);
        RvFont.setVisibility(View.GONE);
        Random rand = new Random();
        // Each colour is three random bytes written as "#RRGGBB"; for example, red 255, green 0
        // and blue 16 give "#FF0010".
        ColorBack1 = String.format("#%06X", 0xFFFFFF & Color.argb(255, rand.nextInt(256), rand.nextInt(256), rand.nextInt(256)));
        ColorBack2 = String.format("#%06X", 0xFFFFFF & Color.argb(255, rand.nextInt(256), rand.nextInt(256), rand.nextInt(256)));
        ColorBack3 = String.format("#%06X", 0xFFFFFF & Color.argb(255, rand.nextInt(256), rand.nextInt(256), rand.nextInt(256)));
        String Type = "";
        // CreateImage with an empty file and Background true clears layBack and adds this view at
        // index 0, so the new gradient replaces the whole background, photo or video included.
        ImageView img = CreateImage("", true, "0");
        // nextInt(4) gives 0 to 3, and both 0 and 1 map to TOP_BOTTOM. That direction therefore
        // comes up half the time, and LEFT_RIGHT and ZARB a quarter of the time each.
        TypeGredint = rand.nextInt(4);
        if (TypeGredint == 1 || TypeGredint == 0) {
            TypeGredint = 1;
            Type = "TOP_BOTTOM";
        } else if (TypeGredint == 2) Type = "LEFT_RIGHT";
        else if (TypeGredint == 3) Type = "ZARB";
        String TAG = "gradient-" + Type + "-" +
                ColorBack1 + "-" + ColorBack2 + "-" + ColorBack3 + "~" +
                "Radius-10-10-10-10-10-10-10-10-10~";
        img.setBackground(CreateTheme.CCREATEStory(this, TAG));
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        params.setMargins(0, 0, 0, 0);
        img.setLayoutParams(params);
        // The gradient spec as tag marks the view as a gradient, which later CreateImage calls
        // keep and Generate sends.
        img.setTag(TAG);
    }
    /**
     * Switches the toolbar to camera mode and sets up the CameraView: GL preview, no audio, JPEG
     * pictures, snapshots of at most 500 by 800, video bit rate 1,000,000, pinch to zoom, the
     * Camera1 engine and the back lens. The capture listener is registered once, and the camera is
     * opened last. Any failure leaves the screen as it is.
     */
    void StartCamera() {
        try {
            findViewById(R.id.btnAddObject).setVisibility(View.GONE);
            findViewById(R.id.btnText).setVisibility(View.GONE);
            findViewById(R.id.btnSelectsym).setVisibility(View.GONE);
            findViewById(R.id.btnGernateAgain).setVisibility(View.GONE);
            findViewById(R.id.btnSendStory).setVisibility(View.GONE);
            findViewById(R.id.TimeStory).setVisibility(View.GONE);
            this.backforcamera.setVisibility(View.VISIBLE);
            this.backforcamera.setImageResource(R.drawable.cclose);
            findViewById(R.id.takepic).setVisibility(View.VISIBLE);
            findViewById(R.id.btnAddImage).setVisibility(View.VISIBLE);
            findViewById(R.id.btnAddImage2).setVisibility(View.GONE);
            findViewById(R.id.btnAddCamera).setVisibility(View.VISIBLE);
            findViewById(R.id.btnAutoBackground).setVisibility(View.VISIBLE);
            final ImageButton CameraChenge = findViewById(R.id.btnAddCamera);
            CameraChenge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Switches between the front and back lens.
                    if (camera.getFacing() == Facing.BACK) {
                        camera.setFacing(Facing.FRONT);
                    } else {
                        camera.setFacing(Facing.BACK);
                    }
                }
            });
            camera = findViewById(R.id.camera);
            camera.setVisibility(View.VISIBLE);
            camera.setPreview(Preview.GL_SURFACE);
            camera.setAudio(Audio.OFF);
            camera.setPreviewFrameRate(0);
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int height = metrics.heightPixels;
            int width = metrics.widthPixels;
            camera.setVideoBitRate(0);
            camera.setPictureFormat(PictureFormat.JPEG);
            camera.setFrameProcessingMaxWidth(width);
            camera.setFrameProcessingMaxHeight(height);
            // Photos and boomerang frames are both snapshots, so this limit also bounds the size
            // of each frame bitmap kept for the boomerang.
            camera.setSnapshotMaxWidth(500);
            camera.setSnapshotMaxHeight(800);
            camera.setVideoBitRate(1000000);
            camera.mapGesture(Gesture.PINCH, GestureAction.ZOOM);
            camera.setEngine(Engine.CAMERA1);
            camera.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            camera.setFacing(Facing.BACK);
            findViewById(R.id.rvTAG).setVisibility(View.VISIBLE);
            findViewById(R.id.rvTAG2).setVisibility(View.VISIBLE);
            try {
                // TypeSelect 1 uses picture mode and 2 uses video mode. Other values, such as the
                // boomerang, leave the mode unchanged, and boomerang frames are picture snapshots.
                if (TAG.TypeSelect == 1) {
                    camera.setMode(Mode.PICTURE);
                } else if (TAG.TypeSelect == 2) {
                    camera.setMode(Mode.VIDEO);
                }
            } catch (Exception e) {
            }
            // Registered only on the first setup, because the listener stays attached to the same
            // view across later StartCamera calls.
            if (!AddCameraEvent) {
                AddCameraEvent = true;
                camera.addCameraListener(new CameraListener() {
                    @Override
                    public void onVideoRecordingStart() {
                        super.onVideoRecordingStart();
                    }

                    @Override
                    public void onVideoRecordingEnd() {
                        super.onVideoRecordingEnd();
                    }

                    @Override
                    public void onPictureTaken(PictureResult result) {
                        // The snapshot's JPEG bytes are decoded into a bitmap. In boomerang mode
                        // that bitmap becomes a frame.
                        byte[] arr = result.getData();
                        Bitmap bitmap = BitmapFactory.decodeByteArray(arr, 0, arr.length);
                        if (ISBOMRANG) {
                            CreateBomrang(bitmap);
                        } else {
                            // A photo is saved as PNG to the fixed Story.png, replacing the last
                            // one, and added as a background through CreateImage, which recognises
                            // that exact path. The screen then switches to edit mode.
                            File file2 = new File("/data/data/in.prirero.messenger/Story.png");
                            if (file2.exists()) {
                                file2.delete();
                            }
                            // try-with-resources closes the stream even when writing fails. The
                            // quality value is ignored for PNG, which is lossless.
                            try (FileOutputStream out = new FileOutputStream("/data/data/in.prirero.messenger/Story.png", false)) {
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            CreateImage("/data/data/in.prirero.messenger/Story.png", true, "0");
                            findViewById(R.id.rvTAG).setVisibility(View.GONE);
                            findViewById(R.id.rvTAG2).setVisibility(View.GONE);
                            try {
                                camera.close();
                                camera.setVisibility(View.GONE);
                            } catch (Exception e) {
                            }
                            CameraChenge.setVisibility(View.GONE);
                            findViewById(R.id.takepic).setVisibility(View.GONE);
                            findViewById(R.id.btnAddObject).setVisibility(View.VISIBLE);
                            findViewById(R.id.btnText).setVisibility(View.VISIBLE);
                            findViewById(R.id.btnSelectsym).setVisibility(View.VISIBLE);
                            findViewById(R.id.btnSendStory).setVisibility(View.VISIBLE);
                            findViewById(R.id.TimeStory).setVisibility(View.VISIBLE);
                            findViewById(R.id.btnAddImage).setVisibility(View.GONE);
                            findViewById(R.id.btnGernateAgain).setVisibility(View.VISIBLE);
                            findViewById(R.id.btnAddImage2).setVisibility(View.VISIBLE);

                            findViewById(R.id.btnAutoBackground).setVisibility(View.GONE);
                            backforcamera.setVisibility(View.VISIBLE);
                            backforcamera.setImageResource(R.drawable.backdate);
                        }
                    }

                    @Override
                    public void onVideoTaken(VideoResult result) {
                        super.onVideoTaken(result);
                        // The recorded file becomes the video background with sound flag "?1", and
                        // the screen switches to edit mode.
                        String path = result.getFile().getPath();
                        CreateVideo(path, false);
                        startVideoRec = false;
                        findViewById(R.id.rvTAG).setVisibility(View.GONE);
                        findViewById(R.id.rvTAG2).setVisibility(View.GONE);
                        takepic.setImageResource(R.drawable.recvideo);
                        try {
                            camera.close();
                            camera.setVisibility(View.GONE);
                        } catch (Exception e) {
                        }
                        CameraChenge.setVisibility(View.GONE);
                        findViewById(R.id.takepic).setVisibility(View.GONE);
                        findViewById(R.id.btnAddObject).setVisibility(View.VISIBLE);
                        findViewById(R.id.btnText).setVisibility(View.VISIBLE);
                        findViewById(R.id.btnSelectsym).setVisibility(View.VISIBLE);
                        findViewById(R.id.btnSendStory).setVisibility(View.VISIBLE);
                        findViewById(R.id.TimeStory).setVisibility(View.VISIBLE);
                        findViewById(R.id.btnAddImage).setVisibility(View.GONE);
                        findViewById(R.id.btnGernateAgain).setVisibility(View.VISIBLE);
                        findViewById(R.id.btnAddImage2).setVisibility(View.VISIBLE);
                        findViewById(R.id.btnAutoBackground).setVisibility(View.GONE);
                        backforcamera.setVisibility(View.VISIBLE);
                        backforcamera.setImageResource(R.drawable.backdate);

                    }
                });
            }
            camera.open();
        } catch (Exception e) {
        }

    }

    /**
     * Closing the camera frees it while the screen is hidden; onResume reopens it in camera mode.
     */
    @Override
    protected void onPause() {
        if (camera != null) {
            camera.close();
        }
        super.onPause();
    }

    /**
     * Copies src to dst through a 1 KB buffer until read returns no more bytes. The nested finally
     * blocks close dst and then src, and src is still closed when dst cannot be opened.
     */
    public static void copy(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Shows a non-cancellable progress dialog, kept in PRLOADFIRST, while a story with media is
     * sent. Its single button dismisses the dialog and finishes the activity.
     */
    public void SendUplod() {
        PRLOADFIRST = new ProgressDialog(this);
        PRLOADFIRST.setMessage("در حال آپلود");
        PRLOADFIRST.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        if (Sync.Night) {
            PRLOADFIRST.getWindow().setBackgroundDrawableResource(R.color.blackmin);
        }
        PRLOADFIRST.setCancelable(false);
        PRLOADFIRST.setMessage("\n" + "در حال ارسال استوری ...");
        PRLOADFIRST.setButton(DialogInterface.BUTTON_NEGATIVE, "اجرا در پس زمینه",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        PRLOADFIRST.dismiss();
                        finish();
                    }
                });
        PRLOADFIRST.show();
        TextView msg = PRLOADFIRST.findViewById(android.R.id.message);
        Button btn1 = PRLOADFIRST.findViewById(android.R.id.button1);
        Button btn2 = PRLOADFIRST.findViewById(android.R.id.button2);
        Button btn3 = PRLOADFIRST.findViewById(android.R.id.button3);
        Typeface font = Typeface.createFromAsset(msg.getContext().getAssets(), "Fonts/BHoma.ttf");
        msg.setTypeface(font);
        btn1.setTypeface(font);
        btn2.setTypeface(font);
        btn3.setTypeface(font);
        if (Sync.Night) {
            PRLOADFIRST.getWindow().setBackgroundDrawableResource(R.color.blackmin);
            msg.setTextColor(Color.WHITE);
        }
    }

    /**
     * On Android 5.0 and later, lets the window draw the system bar background and paints the
     * status bar black.
     */
    private void animateActionBarInOrOut(boolean showOut) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.black));
        }
    }
    /**
     * Opens a chooser of action-button kinds; each button's tag names its kind for ClickButton.
     * With Sync.limit set, game, tamdid, coin, post and raye are hidden. Cancelling clears
     * dialogButton.
     */
    void CreateButton() {
        LayoutInflater linf;
        linf = getLayoutInflater();
        final View inflator = linf.inflate(R.layout.storybutton, null);
        final Button btngame = inflator.findViewById(R.id.btnstory1);
        btngame.setTag("game");
        if (Sync.limit) {
            btngame.setVisibility(View.GONE);
        }
        final Button btngp = inflator.findViewById(R.id.btnstory11);
        btngp.setTag("group");
        final Button btnloc = inflator.findViewById(R.id.btnstory12);
        btnloc.setTag("location");
        final Button btnlink = inflator.findViewById(R.id.btnstory2);
        btnlink.setTag("link");
        final Button btnshare = inflator.findViewById(R.id.btnstory3);
        btnshare.setTag("share");
        final Button btntamdid = inflator.findViewById(R.id.btnstory4);
        btntamdid.setTag("tamdid");
        if (Sync.limit) {
            btntamdid.setVisibility(View.GONE);
        }
        final Button btncoins = inflator.findViewById(R.id.btnstory5);
        btncoins.setTag("coin");
        if (Sync.limit) {
            btncoins.setVisibility(View.GONE);
        }
        final Button btnprof = inflator.findViewById(R.id.btnstory6);
        btnprof.setTag("profile");
        final Button btnfollw = inflator.findViewById(R.id.btnstory7);
        btnfollw.setTag("follow");
        final Button btnpost = inflator.findViewById(R.id.btnstory8);
        btnpost.setTag("post");
        if (Sync.limit) {
            btnpost.setVisibility(View.GONE);
        }
        final Button btnraye = inflator.findViewById(R.id.btnstory9);
        btnraye.setTag("raye");
        if (Sync.limit) {
            btnraye.setVisibility(View.GONE);
        }
        btngame.setTypeface(tf);
        btngp.setTypeface(tf);
        btnloc.setTypeface(tf);
        btnlink.setTypeface(tf);
        btnshare.setTypeface(tf);
        btntamdid.setTypeface(tf);
        btncoins.setTypeface(tf);
        btnprof.setTypeface(tf);
        btnfollw.setTypeface(tf);
        btnpost.setTypeface(tf);
        btnraye.setTypeface(tf);
        btngame.setOnClickListener(ClickButton());
        btngp.setOnClickListener(ClickButton());
        btnloc.setOnClickListener(ClickButton());
        btnlink.setOnClickListener(ClickButton());
        btnshare.setOnClickListener(ClickButton());
        btntamdid.setOnClickListener(ClickButton());
        btncoins.setOnClickListener(ClickButton());
        btnprof.setOnClickListener(ClickButton());
        btnfollw.setOnClickListener(ClickButton());
        btnpost.setOnClickListener(ClickButton());
        btnraye.setOnClickListener(ClickButton());
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(inflator);
        dialogButton = dialogBuilder.create();
        dialogButton.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialogButton = null;
            }
        });
        dialogButton.show();
    }

    /**
     * Returns a new listener that closes the chooser and acts on the tapped kind. follow, tamdid,
     * profile and coin need no input and go straight to ButtonAC. location opens the RLocation
     * picker and sets ISMAP so onResume uses the result. The other kinds show an input dialog
     * whose confirm button passes the trimmed text to ButtonAC.
     */
    View.OnClickListener ClickButton() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Story.this.dialogButton.hide();
                Story.this.dialogButton.dismiss();
                Story.this.dialogButton = null;
                android.app.AlertDialog dialog = null;
                String xx = ((Button) view).getTag().toString();
                Typeface typeface = Typeface.createFromAsset(Story.this.getAssets(), "Fonts/BHoma.ttf");
                View inputView = LayoutInflater.from(Story.this).inflate(in.prirero.messenger.R.layout.q, null);
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(Story.this);
                builder.setView(inputView);
                TextView T = inputView.findViewById(in.prirero.messenger.R.id.txttxt);
                T.setTypeface(typeface);
                builder.setPositiveButton("\u0627\u0636\u0627\u0641\u0647 \u06a9\u0646",
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int which) {
                        Story.this.ButtonAC(xx, T.getText().toString().trim());
                    }
                });
                TextView titleView = new TextView(Story.this);
                titleView.setTypeface(typeface);
                titleView.setTextSize(16.0F);
                titleView.setTextColor(Color.parseColor("#660000"));
                titleView.setPadding(0, 15, 15, 0);
                if (Sync.Night) {
                    T.setTextColor(Color.WHITE);
                    T.setBackgroundColor(Color.parseColor("#404040"));
                    titleView.setTextColor(Color.WHITE);
                }
                builder.setCustomTitle(titleView);
                builder.setIcon(in.prirero.messenger.R.drawable.informaion);
                // Buttons without input are added at once; the others ask for a link or text first
                switch (xx) {
                    case "follow":
                    case "tamdid":
                    case "profile":
                    case "coin":
                        Story.this.ButtonAC(xx, "");
                        break;
                    case "game":
                        // The title text is set after show. The styling below applies only to
                        // kinds that opened a dialog.
                        dialog = builder.show();
                        titleView.setText("\u0644\u06cc\u0646\u06a9 \u0628\u0627\u0632\u06cc \u0631\u0627 \u0648\u0627\u0631\u062f \u06a9\u0646\u06cc\u062f");
                        titleView.setHint("<-------.------>");
                        break;
                    case "link":
                        dialog = builder.show();
                        titleView.setText("\u0644\u06cc\u0646\u06a9 \u062e\u0648\u062f \u0631\u0627 \u0648\u0627\u0631\u062f \u06a9\u0646\u06cc\u062f");
                        titleView.setHint("https://....");
                        break;
                    case "post":
                        dialog = builder.show();
                        titleView.setText("\u0644\u06cc\u0646\u06a9 \u067e\u0633\u062a \u0631\u0627 \u0648\u0627\u0631\u062f \u06a9\u0646\u06cc\u062f");
                        titleView.setHint("https://messenger.example/post/");
                        break;
                    case "raye":
                        dialog = builder.show();
                        titleView.setText("\u0644\u06cc\u0646\u06a9 \u0631\u0627\u06cc \u06af\u06cc\u0631\u06cc \u0631\u0627 \u0648\u0627\u0631\u062f \u06a9\u0646\u06cc\u062f");
                        titleView.setHint("<L.------>");
                        break;
                    case "group":
                        dialog = builder.show();
                        titleView.setText("\u0644\u06cc\u0646\u06a9 \u06af\u0631\u0648\u0647 \u0631\u0627 \u0648\u0627\u0631\u062f \u06a9\u0646\u06cc\u062f");
                        titleView.setHint("https://....");
                        break;
                    case "share":
                        dialog = builder.show();
                        titleView.setText("\u0645\u062a\u0646 Share \u06a9\u067e\u06cc \u0634\u062f\u0647 \u0631\u0627 \u0648\u0627\u0631\u062f \u06a9\u0646\u06cc\u062f");
                        titleView.setHint("...\n...\n...");
                        break;
                    case "location": {
                        Story.this.ISMAP = true;
                        Intent intent = new Intent(Story.this, RLocation.class);
                        intent.putExtra("x", "35.717890");
                        intent.putExtra("y", "51.386044");
                        intent.putExtra("z", "6");
                        intent.putExtra("r", "0");
                        Story.this.startActivity(intent);
                        break;
                    }
                    default:
                        break;
                }
                if (dialog != null) {
                    TextView messageView = dialog.findViewById(android.R.id.message);
                    TextView dialogTitleView = dialog.findViewById(android.R.id.title);
                    Button positiveButton = dialog.findViewById(android.R.id.button1);
                    Button negativeButton = dialog.findViewById(android.R.id.button2);
                    Button neutralButton = dialog.findViewById(android.R.id.button3);
                    if (Sync.Night) {
                        dialog.getWindow().setBackgroundDrawableResource(in.prirero.messenger.R.color.blackmin);
                        messageView.setTextColor(Color.WHITE);
                    }
                    try {
                        messageView.setTypeface(typeface);
                    } catch (Exception e) {}
                    try {
                        dialogTitleView.setTypeface(typeface);
                    } catch (Exception e) {}
                    try {
                        positiveButton.setTypeface(typeface);
                        positiveButton.setTextColor(Color.WHITE);
                        positiveButton.setBackgroundColor(Color.parseColor("#006C00"));
                    } catch (Exception e) {}
                    try {
                        negativeButton.setTypeface(typeface);
                    } catch (Exception e) {}
                    try {
                        neutralButton.setTypeface(typeface);
                    } catch (Exception e) {}
                }
            }
        };
    }

    /**
     * Checks input for kind and creates the matching button in lay, or shows a notice and returns
     * null. Any parsing failure is caught and also gives null. Kinds without input build their tag
     * from Sync.RUNIDUSER.
     */
    Button ButtonAC(String kind, String input) {
        try {
            switch (kind) {
                case "group": {
                    if (input.indexOf("http", 0) == -1) {
                        ToastC.ToastShow(Sync.C,
                                "\u0644\u06cc\u0646\u06a9 \u06af\u0631\u0648\u0647 \u0648\u0627\u0631\u062f \u06a9\u0646\u06cc\u062f");
                        return null;
                    }
                    // A group link must contain "http". Its last path segment goes into the tag:
                    // ".../x/abc" gives "GroupOpen-0-abc".
                    String[] ss = input.split("/");
                    return CreateButton("\ud83d\udd17 \u0639\u0636\u0648 \u06af\u0631\u0648\u0647 \u0634\u0648",
                            "GroupOpen-0-" + ss[ss.length - 1], "#1A75FF");
                }
                case "game":
                    if (input.indexOf("<", 0) == -1) {
                        ToastC.ToastShow(Sync.C,
                                "\u0644\u06cc\u0646\u06a9 \u0628\u0627\u0632\u06cc \u0631\u0627 \u0648\u0627\u0631\u062f \u06a9\u0646\u06cc\u062f");
                        return null;
                    }
                    // A game link looks like "<ID-Title>". For example, "<G12-Chess>" gives a
                    // label built from "Chess" and the tag "RequestServer-LinkClick-G12". raye
                    // below reads its "<L.…-Title>" input the same way.
                    return CreateButton("\ud83c\udfae " + input.split("-")[1].split(">")[0],
                            "RequestServer-LinkClick-" + input.split("<")[1].split("-")[0], "#1A75FF");
                case "link":
                    if (input.indexOf("http", 0) == -1) {
                        ToastC.ToastShow(Sync.C,
                                "\u0644\u06cc\u0646\u06a9 \u0627\u06cc\u0646\u062a\u0631\u0646\u062a\u06cc \u0648\u0627\u0631\u062f \u06a9\u0646\u06cc\u062f");
                        return null;
                    }
                    // The label is the host part, the text between "://" and the next "/". The tag
                    // carries Sync.Code of the trimmed link with "=" turned into "!", which keeps
                    // "=" out of the key=value records Generate builds.
                    return CreateButton("\ud83d\udd17 " + input.split("://")[1].split("/")[0],
                            "OpenLink-0-" + Sync.Code(input.trim()).replace("=", "!"), "#1A75FF");
                case "share": {
                    // First line is the title, second line the share link
                    String[] ss = input.split("\n");
                    // With a single line the index throws, and null comes back with no notice. The
                    // second line must hold the fixed share address, and the rest of that line
                    // becomes the tag. The label is the first line with a fixed phrase removed.
                    if (ss[1].indexOf("https://messenger.example/share/", 0) == -1) {
                        ToastC.ToastShow(Sync.C,
                                "\u0645\u062a\u0646 Share \u0628\u0647 \u062f\u0631\u0633\u062a\u06cc \u0648\u0627\u0631\u062f \u06a9\u0646\u06cc\u062f");
                        return null;
                    }
                    return CreateButton("\ud83d\udd17 " + ss[0]
                            .replace("\u062f\u0631 \u0645\u0633\u0646\u062c\u0631 \u0628\u0628\u06cc\u0646",
                            ""), "RequestServer-LinkClick-" + ss[1].replace("https://messenger.example/share/", "").trim(),
                            "#1A75FF");
                }
                case "tamdid":
                    return CreateButton("\u0627\u0634\u062a\u0631\u0627\u06a9 \u0647\u062f\u06cc\u0647 \ud83c\udf81",
                            "List-TamdidMainNoSearchUpdate-" + Sync.RUNIDUSER, "#CD7C00");
                case "coin":
                    return CreateButton("\u0633\u06a9\u0647 \u0647\u062f\u06cc\u0647 \ud83e\ude99",
                            "InputText-TrainCoinNumber-" + Sync.RUNIDUSER + "`", "#CD7C00");
                case "profile":
                    return CreateButton("\u067e\u0631\u0648\u0641\u0627\u06cc\u0644 \u0645\u0646\u0648 \u0628\u0628\u06cc\u0646 \ud83d\udc41",
                            "ShowRN-ProfileShow-" + Sync.RUNIDUSER, "#00A404");
                case "follow":
                    return CreateButton("\u0641\u0627\u0644\u0648 \u06a9\u0646 \u2764",
                            "RequestServer-FollowAdd-" + Sync.RUNIDUSER, "#1D00A4");
                case "post":
                    // A post link must hold the fixed post address; the part after it goes into
                    // the "ShowQR-0-" tag.
                    if (input.indexOf("https://messenger.example/post/", 0) == -1) {
                        ToastC.ToastShow(Sync.C,
                                "\u0644\u06cc\u0646\u06a9 \u067e\u0633\u062a \u0648\u0627\u0631\u062f \u06a9\u0646\u06cc\u062f");
                        return null;
                    }
                    return CreateButton("\u0627\u06cc\u0646 \u067e\u0633\u062a \u0631\u0648 \u0628\u0628\u06cc\u0646 \ud83d\udc41",
                            "ShowQR-0-" + input.replace("https://messenger.example/post/", ""), "#00A404");
                case "raye":
                    if (input.indexOf("<L.", 0) == -1) {
                        ToastC.ToastShow(Sync.C,
                                "\u0644\u06cc\u0646\u06a9 \u0631\u0627\u06cc \u06af\u06cc\u0631\u06cc \u0631\u0627 \u0648\u0627\u0631\u062f \u06a9\u0646\u06cc\u062f");
                        return null;
                    }
                    return CreateButton("\ud83d\uddf3 " + input.split("-")[1].split(">")[0],
                            "RequestServer-LinkClick-" + input.split("<")[1].split("-")[0], "#1A75FF");
                default:
                    break;
            }
        } catch (Exception e) {}
        return null;
    }

    /**
     * Lets the user edit a button's text in a dialog. The tag is kept, so Generate sends the new
     * text with the old action. Link buttons (tag containing "OpenLink") and profile buttons made
     * for a followed user (tag containing both "ATS" and "ProfileShow") return before the dialog
     * opens.
     */
    void ChangeTextButton(View target) {
        if (target.getTag().toString().indexOf("OpenLink", 0) >= 0) {
            return;
        }
        if (target.getTag().toString().indexOf("ATS", 0) >= 0 && target.getTag().toString().indexOf("ProfileShow", 0) >= 0) {
            return;
        }
        Typeface typeface = Typeface.createFromAsset(getAssets(), "Fonts/BHoma.ttf");
        View inputView = LayoutInflater.from(this).inflate(in.prirero.messenger.R.layout.q, null);
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setView(inputView);
        TextView T = inputView.findViewById(in.prirero.messenger.R.id.txttxt);
        T.setTypeface(typeface);
        T.setText(((Button) target).getText().toString());
        TextView titleView = new TextView(this);
        titleView.setTypeface(typeface);
        titleView.setTextSize(16.0F);
        titleView.setTextColor(Color.parseColor("#660000"));
        titleView.setPadding(0, 15, 15, 0);
        titleView.setText("\u0645\u062a\u0646 \u0631\u0627 \u0627\u0635\u0644\u0627\u062d \u06a9\u0646\u06cc\u062f");
        builder.setPositiveButton("\u0627\u0635\u0644\u0627\u062d \u0645\u062a\u0646",
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                ((Button) target).setText(T.getText().toString());
            }
        });
        titleView.setTypeface(typeface);
        titleView.setTextSize(16.0F);
        titleView.setTextColor(Color.parseColor("#660000"));
        titleView.setPadding(0, 15, 15, 0);
        if (Sync.Night) {
            T.setTextColor(Color.WHITE);
            T.setBackgroundColor(Color.parseColor("#404040"));
            titleView.setTextColor(Color.WHITE);
        }
        builder.setCustomTitle(titleView);
        builder.setIcon(in.prirero.messenger.R.drawable.informaion);
        android.app.AlertDialog dialog = builder.show();
        TextView messageView = dialog.findViewById(android.R.id.message);
        TextView dialogTitleView = dialog.findViewById(android.R.id.title);
        Button positiveButton = dialog.findViewById(android.R.id.button1);
        Button negativeButton = dialog.findViewById(android.R.id.button2);
        Button neutralButton = dialog.findViewById(android.R.id.button3);
        if (Sync.Night) {
            dialog.getWindow().setBackgroundDrawableResource(in.prirero.messenger.R.color.blackmin);
            messageView.setTextColor(Color.WHITE);
        }
        try {
            messageView.setTypeface(typeface);
        } catch (Exception e) {}
        try {
            dialogTitleView.setTypeface(typeface);
        } catch (Exception e) {}
        try {
            positiveButton.setTypeface(typeface);
            positiveButton.setTextColor(Color.WHITE);
            positiveButton.setBackgroundColor(Color.parseColor("#006C00"));
        } catch (Exception e) {}
        try {
            negativeButton.setTypeface(typeface);
        } catch (Exception e) {}
        try {
            neutralButton.setTypeface(typeface);
        } catch (Exception e) {}
    }

    /**
     * Opens the corner radius and alpha editor for an image. A tag without the four "?" parts,
     * such as a gradient card's spec, throws in the parse, and no dialog opens.
     */
    void ChangeImageSetting(View target) {
        try {
            View settingsView = getLayoutInflater().inflate(in.prirero.messenger.R.layout.storyimageedit, null);
            // Tag format: url?cornerRadius?alpha?extra
            String[] gg = target.getTag().toString().split("[?]");
            SeekBar t1 = settingsView.findViewById(in.prirero.messenger.R.id.txt1);
            SeekBar t2 = settingsView.findViewById(in.prirero.messenger.R.id.txt2);
            TextView radiusLabel = settingsView.findViewById(in.prirero.messenger.R.id.lab1);
            TextView alphaLabel = settingsView.findViewById(in.prirero.messenger.R.id.lab2);
            Button acceptButton = settingsView.findViewById(in.prirero.messenger.R.id.AcceptChangeImage);
            radiusLabel.setTypeface(tf);
            alphaLabel.setTypeface(tf);
            acceptButton.setTypeface(tf);
            // setProgress is called before and after setMax because the default maximum is 100. A
            // stored radius of 250 is first clipped to 100, then set to 250 once the maximum is
            // 3000. setMin exists only on API 26 and later, so the accept handler checks the
            // limits again.
            t1.setProgress(Integer.parseInt(gg[1]));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                t1.setMin(1);
            }
            t1.setMax(3000);
            t1.setProgress(Integer.parseInt(gg[1]));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                t2.setMin(20);
            }
            t2.setMax(100);
            // Alpha is shown as a percent: "0.5" times 100 is 50.0, and the part before the dot
            // gives 50.
            t2.setProgress(Integer.parseInt(("" + Float.parseFloat(gg[2]) * 100.0F).split("[.]")[0]));
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(settingsView);
            dialogButton = builder.create();
            acceptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int progress;
                    try {
                        int alphaProgress = t2.getProgress();
                        if (alphaProgress < 20 || alphaProgress > 100) {
                            ToastC.ToastShow("\u0634\u0641\u0627\u0641\u06cc\u062a \u0628\u0627\u06cc\u062f \u0628\u06cc\u0646 20 \u062a\u0627 100 \u0628\u0627\u0634\u0647");
                            return;
                        }
                        if (t1.getProgress() < 1) {
                            ToastC.ToastShow("\u062d\u0627\u0634\u06cc\u0647 \u0628\u0627\u06cc\u062f \u0628\u0627\u0644\u0627\u062a\u0631 \u0627\u0632 \u0639\u062f\u062f 1 \u0628\u0627\u0634\u0647");
                            return;
                        }
                        progress = t2.getProgress();
                    } catch (Exception ex) {
                        ToastC.ToastShow(ex.getMessage());
                        return;
                    }
                    // The new values are applied and written back in the same tag layout; radius
                    // 40 with 75 gives alpha 0.75 and tag "path?40?0.75?0". The image is reloaded
                    // with the same cache settings and signature used for network images.
                    double alpha = progress / 100.0;
                    try {
                        target.setAlpha((float) alpha);
                        Glide.with(Story.this).load(gg[0])
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .signature(new ObjectKey("1"))
                                .placeholder(AdapterALL.Loading())
                                .apply(RequestOptions.bitmapTransform(new RoundedCorners(t1.getProgress())))
                                .into((ImageView) target);
                        target.setTag(gg[0] + "?" + t1.getProgress() + "?" + alpha + "?" + gg[3]);
                        Story.this.dialogButton.hide();
                        Story.this.dialogButton.dismiss();
                    } catch (Exception ex) {
                        ToastC.ToastShow(ex.getMessage());
                    }
                }
            });
            dialogButton.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface di) {
                    Story.this.dialogButton = null;
                }
            });
            dialogButton.show();
        } catch (Exception e) {}
    }

    /**
     * Lists followed users from TFriend (type '1', highest ID first; columns 1 id, 3 name, 2
     * picture) and skips one fixed id. With none stored it requests the list and shows a notice.
     * Picking a user adds, through CreateButton, a profile button labelled "@" plus the name.
     */
    public void ListUser() {
        try {
            List<ListAD.ListUserGroup> FriendList = new ArrayList<ListAD.ListUserGroup>();
            Cursor CG = DataBase.RunQueryWithResult(Sync.RUNIDUSER, "Select * from TFriend where type='1' order by ID desc");
            if (CG.getCount() == 0) {
                CG.close();
                Sync.Send("Follower~" + Data.TokenFriend());
                ToastC.ToastShow(Sync.C, "در حال دریافت لیست Following");
                return;
            } else {
                CG.moveToFirst();
                for (int j = 0; j < CG.getCount(); j++) {
                    ListAD.ListUserGroup data = new ListAD.ListUserGroup();
                    data.iduser = CG.getString(1);
                    data.Name = CG.getString(3);
                    data.Image = CG.getString(2);
                    if (data.iduser.equals("1015182")) {
                    } else
                        FriendList.add(data);
                    CG.moveToNext();
                }
            }
            CG.close();
            View viewe = getLayoutInflater().inflate(R.layout.selectmessage, null);
            ListView lv1 = viewe.findViewById(R.id.selectMessage);
            lv1.setAdapter(new ShowListGroup(Sync.C, R.layout.rowyoutext2, FriendList));
            if (Sync.Night) {
                lv1.setBackgroundColor(Color.parseColor("#404040"));
            }
            AlertDialog.Builder build = new AlertDialog.Builder(this);

            AlertDialog.Builder bd = new AlertDialog.Builder(this)

                    .setNegativeButton("انصراف", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    }).setIcon(R.drawable.informaion);
            build.setView(viewe);
            AlertDialog ac = build.show();

            lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position,
                                        long id) {
                    // The list dialog closes before the button is created, so only one user is
                    // tagged per opening.
                    ac.hide();
                    ac.dismiss();
                    CreateButton("ATS" + FriendList.get(position).Name, "ShowRN-ProfileShow-" + FriendList.get(position).iduser, "#0061E4");
                }
            });
        } catch (Exception ex) {
            ToastC.ToastShow(Sync.C, ex.getMessage());
        }
    }
    /**
     * Fills the rvTAG strip with the three capture modes (photo, video, boomerang), using commands
     * pic, film and boom, with the first one active. The takepic handler and StartCamera compare
     * TAG.TypeSelect with 1, 2 and 3. The horizontal layout is reversed.
     */
    public void setTag() {
        try {
            ArrayList<ListAD.ListTagSocial> TagList = new ArrayList<>();
            ListAD.ListTagSocial newTag = new ListAD.ListTagSocial();
            newTag.Active = true;
            newTag.Show = "عکس";
            newTag.Command = "pic";
            TagList.add(newTag);

            ListAD.ListTagSocial newTag2 = new ListAD.ListTagSocial();
            newTag2.Active = false;
            newTag2.Show = "فیلم";
            newTag2.Command = "film";
            TagList.add(newTag2);

            ListAD.ListTagSocial newTag3 = new ListAD.ListTagSocial();
            newTag3.Active = false;
            newTag3.Show = "بومرنگ";
            newTag3.Command = "boom";
            TagList.add(newTag3);

            final LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, true);
            androidx.recyclerview.widget.RecyclerView r1 = (androidx.recyclerview.widget.RecyclerView) findViewById(R.id.rvTAG);
            r1.setLayoutManager(layoutManager);
            TAG sublist = new TAG(this, TagList);
            r1.setAdapter(sublist);
        } catch (Exception ex) {

        }
    }
    /**
     * Fills the rvTAG2 strip with the filter choices and hands them to TAG2. Each has a command
     * string from "0" to "20", with "10" not used, and the first ("0") is active.
     */
    public void setTag2() {
        try {
            ArrayList<ListAD.ListTagSocial> TagList = new ArrayList<>();
            ListAD.ListTagSocial newTag;
            newTag = new ListAD.ListTagSocial();
            newTag.Active = true;
            newTag.Show = "بدون فیلتر";
            newTag.Command = "0";
            TagList.add(newTag);

            newTag = new ListAD.ListTagSocial();
            newTag.Active = false;
            newTag.Show = "فیلتر سیاه سفید";
            newTag.Command = "1";
            TagList.add(newTag);

            newTag = new ListAD.ListTagSocial();
            newTag.Active = false;
            newTag.Show = "فیلتر روشن";
            newTag.Command = "2";
            TagList.add(newTag);

            newTag = new ListAD.ListTagSocial();
            newTag.Active = false;
            newTag.Show = "فیتر کم نور";
            newTag.Command = "3";
            TagList.add(newTag);

            newTag = new ListAD.ListTagSocial();
            newTag.Active = false;
            newTag.Show = "فیلتر گرم";
            newTag.Command = "4";
            TagList.add(newTag);

            newTag = new ListAD.ListTagSocial();
            newTag.Active = false;
            newTag.Show = "فیلتر سیاه سفید 2";
            newTag.Command = "5";
            TagList.add(newTag);

            newTag = new ListAD.ListTagSocial();
            newTag.Active = false;
            newTag.Show = "فیلتر اشعه X";
            newTag.Command = "6";
            TagList.add(newTag);

            newTag = new ListAD.ListTagSocial();
            newTag.Active = false;
            newTag.Show = "فیلتر مستند";
            newTag.Command = "7";
            TagList.add(newTag);

            newTag = new ListAD.ListTagSocial();
            newTag.Active = false;
            newTag.Show = "فیلتر فیلم";
            newTag.Command = "8";
            TagList.add(newTag);

            newTag = new ListAD.ListTagSocial();
            newTag.Active = false;
            newTag.Show = "فیلتر دات";
            newTag.Command = "9";
            TagList.add(newTag);

            newTag = new ListAD.ListTagSocial();
            newTag.Active = false;
            newTag.Show = "فیلتر قرمز";
            newTag.Command = "11";
            TagList.add(newTag);

            newTag = new ListAD.ListTagSocial();
            newTag.Active = false;
            newTag.Show = "فیلتر آبی";
            newTag.Command = "12";
            TagList.add(newTag);

            newTag = new ListAD.ListTagSocial();
            newTag.Active = false;
            newTag.Show = "فیلتر قدیمی";
            newTag.Command = "13";
            TagList.add(newTag);

            newTag = new ListAD.ListTagSocial();
            newTag.Active = false;
            newTag.Show = "فیلتر کارتونی";
            newTag.Command = "14";
            TagList.add(newTag);

            newTag = new ListAD.ListTagSocial();
            newTag.Active = false;
            newTag.Show = "فیلتر شب";
            newTag.Command = "15";
            TagList.add(newTag);

            newTag = new ListAD.ListTagSocial();
            newTag.Active = false;
            newTag.Show = "فیلتر قدیمی";
            newTag.Command = "16";
            TagList.add(newTag);

            newTag = new ListAD.ListTagSocial();
            newTag.Active = false;
            newTag.Show = "فیلتر شفافیت";
            newTag.Command = "17";
            TagList.add(newTag);

            newTag = new ListAD.ListTagSocial();
            newTag.Active = false;
            newTag.Show = "فیلتر زرد";
            newTag.Command = "18";
            TagList.add(newTag);

            newTag = new ListAD.ListTagSocial();
            newTag.Active = false;
            newTag.Show = "فیلتر قدیمی";
            newTag.Command = "19";
            TagList.add(newTag);


            newTag = new ListAD.ListTagSocial();
            newTag.Active = false;
            newTag.Show = "فیلتر سینما";
            newTag.Command = "20";
            TagList.add(newTag);

            final LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, true);
            androidx.recyclerview.widget.RecyclerView r1 = (androidx.recyclerview.widget.RecyclerView) findViewById(R.id.rvTAG2);
            r1.setLayoutManager(layoutManager);
            TAG2 sublist = new TAG2(this, TagList);
            r1.setAdapter(sublist);
        } catch (Exception mess) {

        }
    }
    /**
     * Starts a boomerang. It resets the frame count, shows the progress bar and text, deletes the
     * old BOM.mp4 in the app cache, opens that file for writing and creates a 25 frames-per-second
     * encoder on it. If the file or encoder cannot be made, it shows a notice and capturing does
     * not start. ProcessBoom then starts the snapshot loop.
     */
    public void BOOMStart() {
        ISBOMRANG=true;
        countsnap=0;
        progress_bar=findViewById(R.id.progress_bar);
        progress_text=findViewById(R.id.progress_text);
        progress_bar.setVisibility(View.VISIBLE);
        progress_text.setVisibility(View.VISIBLE);
        try
        {
            File yourFile = new File("/data/data/in.prirero.messenger/cache/BOM.mp4");
            if(yourFile.exists())
                yourFile.delete();
        }
        catch (Exception mess)
        {

        }
        try {
            FileChannelWrapper out = null;
            try {
                out = NIOUtils.writableFileChannel("/data/data/in.prirero.messenger/cache/BOM.mp4");
            } catch (FileNotFoundException e) {
                ToastC.ToastShow("امکان ساخت بومرنگ وجود ندارد");
                return;
            }
            encoder=null;
            try {
                encoder = new AndroidSequenceEncoder(out, Rational.R(25,1));
            } catch (IOException e) {
                ToastC.ToastShow("امکان ساخت بومرنگ وجود ندارد");
                return;
            }
        } catch (Exception mess) {
            // any other setup failure still goes on to capturing
        }
        ProcessBoom();
    }
    /**
     * Runs the capture loop. Until more than CountShot frames are stored it takes a snapshot 40 ms
     * later and schedules itself again, and the frames arrive in CreateBomrang. It then switches
     * to edit mode, encodes the frames on a worker thread under a progress dialog, and puts the
     * finished file in as the video background.
     */
    void ProcessBoom()
    {
        if(countsnap>CountShot)
        {
            this.takepic.setImageResource(R.drawable.recvideo);
            progress_bar.setVisibility(View.GONE);
            progress_text.setVisibility(View.GONE);
            RecyclerView r1 = findViewById(R.id.rvTAG);
            r1.setVisibility(View.GONE);
            RecyclerView r2 = findViewById(R.id.rvTAG2);
            r2.setVisibility(View.GONE);
            try {
                camera.close();
                camera.setVisibility(View.GONE);
            } catch (Exception mess) {
            }
            ImageButton btnAddCamera = findViewById(R.id.btnAddCamera);
            btnAddCamera.setVisibility(View.GONE);
            ImageView vi1 = findViewById(R.id.takepic);
            vi1.setVisibility(View.GONE);
            vi1 = findViewById(R.id.btnAddObject);
            vi1.setVisibility(View.VISIBLE);
            vi1 = findViewById(R.id.btnText);
            vi1.setVisibility(View.VISIBLE);
            vi1 = findViewById(R.id.btnSelectsym);
            vi1.setVisibility(View.VISIBLE);
            ImageButton btnSendStory1 = findViewById(R.id.btnSendStory);
            btnSendStory1.setVisibility(View.VISIBLE);
            ImageView TimeStory = findViewById(R.id.TimeStory);
            TimeStory.setVisibility(View.VISIBLE);
            vi1 = findViewById(R.id.btnAddImage);
            vi1.setVisibility(View.GONE);
            vi1 = findViewById(R.id.btnGernateAgain);
            vi1.setVisibility(View.VISIBLE);
            vi1 = findViewById(R.id.btnAddImage2);
            vi1.setVisibility(View.VISIBLE);
            vi1 = findViewById(R.id.btnAutoBackground);
            vi1.setVisibility(View.GONE);
            backforcamera.setVisibility(View.VISIBLE);
            backforcamera.setImageResource(R.drawable.backdate);
            startVideoRec=false;
            ProgressDialog PRLOADFIRST = new ProgressDialog(this);
            PRLOADFIRST.setMessage("در حال ساخت بومرنگ");
            PRLOADFIRST.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // With 25 frames the four passes encode 100 frames, so the maximum is 100, and the
            // clip at 25 frames per second lasts 4 seconds.
            PRLOADFIRST.setMax(countsnap*4);
            cc=0;
            // encodes the frames forward, backward, forward, backward to make the boomerang loop
            new Thread(new Runnable() {
                // The four passes run on this worker thread so the UI stays responsive while the
                // encoder writes the file.
                public void run() {
                    int i=0;
                    for(i=0;i<bbom.size();i++)
                    {
                        try {
                            encoder.encodeImage(bbom.get(i));
                            // The counter and the dialog are touched only on the UI thread; the
                            // worker posts each step there.
                            AC.runOnUiThread(new Runnable() {
                                public void run() {
                                    cc++;
                                    PRLOADFIRST.setProgress(cc);
                                }
                            });
                        } catch (Exception e1) {
                        }
                    }
                    for(i=bbom.size()-1;i>=0;i--)
                    {
                        try {
                            encoder.encodeImage(bbom.get(i));
                            AC.runOnUiThread(new Runnable() {
                                public void run() {
                                    cc++;
                                    PRLOADFIRST.setProgress(cc);
                                }
                            });
                        } catch (Exception e1) {
                        }
                    }
                    for(i=0;i<bbom.size();i++)
                    {
                        try {
                            encoder.encodeImage(bbom.get(i));
                            AC.runOnUiThread(new Runnable() {
                                public void run() {
                                    cc++;
                                    PRLOADFIRST.setProgress(cc);
                                }
                            });
                        } catch (Exception e1) {
                        }
                    }
                    for(i=bbom.size()-1;i>=0;i--)
                    {
                        try {
                            encoder.encodeImage(bbom.get(i));
                            AC.runOnUiThread(new Runnable() {
                                public void run() {
                                    cc++;
                                    PRLOADFIRST.setProgress(cc);
                                }
                            });
                        } catch (Exception e1) {
                        }
                    }
                    // After the file is finished, the frames are recycled and the list cleared.
                    // The video is then added 700 ms later on the UI thread with the boomerang
                    // sound flag, and the dialog is closed.
                    try {
                        encoder.finish();
                    }
                    catch (Exception ef)
                    {

                    }
                    for(i=bbom.size()-1;i>=0;i--)
                    {
                        bbom.get(i).recycle();
                    }
                    bbom.clear();
                    AC.runOnUiThread(new Runnable() {
                        public void run() {
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    CreateVideo("/data/data/in.prirero.messenger/cache/BOM.mp4",true);
                                    PRLOADFIRST.hide();
                                    PRLOADFIRST.dismiss();
                                }
                            }, 700);}
                    });
                }
            }).start();
            PRLOADFIRST.setCancelable(false);
            PRLOADFIRST.show();
            TextView txt2 = PRLOADFIRST.findViewById(android.R.id.message);
            Button b1 = PRLOADFIRST.findViewById(android.R.id.button1);
            Button b2 = PRLOADFIRST.findViewById(android.R.id.button2);
            Button b3 = PRLOADFIRST.findViewById(android.R.id.button3);
            Typeface typeface = Typeface.createFromAsset(txt2.getContext().getAssets(), "Fonts/BHoma.ttf");
            txt2.setTypeface(typeface);
            b1.setTypeface(typeface);
            b2.setTypeface(typeface);
            b3.setTypeface(typeface);
            if(Sync.Night)
            {
                PRLOADFIRST.getWindow().setBackgroundDrawableResource(R.color.blackmin);
                txt2.setTextColor(Color.WHITE);
            }
            return;
        }
        else
        {
            // Each step takes one snapshot. The check at the top ends the loop once CreateBomrang
            // has counted enough frames, and any later snapshots are dropped there.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    camera.takePictureSnapshot();
                    ProcessBoom();
                }
            }, 40);
        }
    }
    /**
     * Stores one boomerang frame at an even size. The first frame decides the size: 481 by 800
     * gives W 482 and H 800, and every frame is then scaled to that size, while 480 by 800 leaves
     * frames unscaled. Frames after the limit are ignored. It always returns true.
     */
    public boolean CreateBomrang(Bitmap s)
    {
        if(countsnap>CountShot)
            return true;
        // the encoder needs even frame sizes; W == -1 marks frames that are already even
        if (this.W != 0 && this.H != 0) {
            if (this.W == -1) {
                bbom.add(s);
            } else
                bbom.add(Bitmap.createScaledBitmap(s, W, H, true));
        } else {
            if (s.getHeight() % 2 == 0 && s.getWidth() % 2 == 0) {
                this.W = -1;
                this.H = -1;
                bbom.add(s);
            } else {
                this.W = s.getWidth();
                if (this.W % 2 != 0) {
                    this.W = this.W + 1;
                }
                this.H = s.getHeight();
                if (this.H % 2 != 0) {
                    this.H = this.H + 1;
                }
                bbom.add(Bitmap.createScaledBitmap(s, W, H, true));
            }
        }
        countsnap++;
        // Each frame adds 4 to the progress shown, so 25 frames read 100.
        progress_bar.setProgress(this.countsnap*4);
        progress_text.setText(""+(this.countsnap*4));
        return true;
    }


    /**
     * Returns true in every case.
     */
    private static boolean checkWriteExternalPermission()
    {
        return true;
    }
}
