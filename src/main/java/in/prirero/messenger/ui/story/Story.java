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
import in.prirero.messenger.arge7;
import in.prirero.messenger.ui.result.AdapterALL;
import in.prirero.messenger.ui.result.PagerViewImage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jcodec.api.android.AndroidSequenceEncoder;

public class Story extends AppCompatActivity implements RecycleViewSticker.ItemClickListener {
    public static Story AC;
    Button GifStickerAdd;
    public ImageButton btnSendStory;
    public ImageView takepic;
    View secondLayout;
    ImageView gifselect,stickerselect,backforcamera, Delete;
    RecycleViewSticker adapter;
    RecyclerView recyclerView,recyclerGif;
    RelativeLayout lay,layBack;
    AndroidSequenceEncoder encoder;
    private boolean isOutSide;
    private boolean isZoomAndRotate;
    private long mBackPressed;
    private float xCoOrdinate;
    private float yCoOrdinate;
    
    TextView LOG;
    Typeface tf = null;
    boolean ShowSticker = false;
    boolean FileManagerSEL = false;
    public int TYPE = 0;
    public String DATA = "";
    public String IMAGE = "";
    public int TimeViewHourse = 24;
    boolean startVideoRec = false;
    float[] lastEvent = null;
    float d = 0.0F;
    float newRot = 0.0F;

    /**
     * Touch gesture states held in mode: no gesture, one-finger drag, or two-finger zoom.
     */
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    private static final int TIME_INTERVAL = 50;

    private int mode = NONE;
    private PointF start = new PointF();
    private PointF mid = new PointF();
    float oldDist = 1f;
    private boolean REMOVE = false;
    boolean FirstSTICKER = true;
    ArrayList<ListAD.ListSubStiker> Substick = new ArrayList<>();
    ArrayList<ListAD.ListMainStiker> stick = new ArrayList<>();
    ViewPager VP = null;
    public adapterSticker ppSTICKER = null;
    int LASTPS = 1;
    boolean Gif = false;
    public LinearLayout mDynamicLayoutsContainer;
    private LayoutInflater mInflater;
    AdapterGif adaptergif = null;
    int SELECTTextColor = 0;
    int STATETextColor  = 0;
    int RightLeft  = 0;
    float RoteTextEdit  = 0,xScallTextEdit  = 0,yScallTextEdit = 0;
    List<ListAD.CatchFont> LF = new ArrayList<>();
    /**
     * Pairs a text colour with its background colour as strings.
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
    public String FileSelect = "";
    boolean CROP = false;
    boolean First = true;
    String ColorBack1 = "";
    String ColorBack2 = "";
    String ColorBack3 = "";
    int TypeGredint = 1;
    int TypeBack = 1;
    int HCreateBack = 100;
    int WCreateBack = 250;
    int CircleCreateBack = 30;
    public String URLUpload = "";
    public int State = -1;
    CameraView camera = null;
    boolean AddCameraEvent = false;
    boolean ISBOMRANG = false;


    public ProgressDialog PRLOADFIRST = null;
    AlertDialog dialogButton = null;
    TextView progress_text;
    ProgressBar progress_bar;
    boolean ISMAP=false;

    int countsnap = 0;
    int cc = 0;
    int CountShot = 24;
    List<Bitmap> bbom = new ArrayList<>();
    int W = 0;
    int H = 0;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MainFirst.RemRam(Story.this);
    }

    @Override
    public void finish()
    {
        // AC is cleared before the activity finishes, so static callers stop reaching a closing
        // screen.
        AC = null;
        super.finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // This replaces the process-wide handler every time the screen is created, not only for
        // this activity.
        Thread.setDefaultUncaughtExceptionHandler(new arge7("Story"));
        setContentView(R.layout.activity_story);
        AC=this;
        tf = Typeface.createFromAsset(getApplicationContext().getAssets(), "Fonts/BHoma.ttf");
        lay = findViewById(R.id.LAY);
        layBack = findViewById(R.id.LAYBACK);
        LOG = findViewById(R.id.LOG);
        Delete = findViewById(R.id.DELETE);
        try
        {
            TYPE = getIntent().getIntExtra("TYPE", 0);
            DATA = getIntent().getStringExtra("DATA");
            IMAGE = getIntent().getStringExtra("IMAGE");
        }
        catch (Exception ex){}
        // getStringExtra returns null when the extra is absent. Only IMAGE is normalised to "".
        // DATA can stay null.
        if(IMAGE == null)IMAGE = "";


        animateActionBarInOrOut(true);

        // for Help
        ImageView help = findViewById(R.id.HELPMC);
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
        btnSendStory.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The send button is hidden before Generate runs, so a second tap cannot start
                // another generation.
                btnSendStory.setVisibility(View.GONE);
                Generate();
            }
        });

        
        ImageButton btnText = findViewById(R.id.btnText);
        btnText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                TextPanel();
            }
        });
        Data.DownloadString("StoryEnableUser",false,"");
        mInflater = LayoutInflater.from(this);
        secondLayout = mInflater.inflate(R.layout.framesticker, null, false);
        mDynamicLayoutsContainer = findViewById(R.id.RowMessage);
        ImageButton btnAddObject = findViewById(R.id.btnAddObject);
        btnAddObject.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                SelectObject();
            }
        });
        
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
        backforcamera.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The order matters: an open text editor is submitted first. When btnSelectsym is
                // visible and the camera is permitted, the background is cleared and a new camera
                // is started. Otherwise the tap acts as Back.
                Vibrate(10);
                RelativeLayout RP = findViewById(R.id.TextEdit);
                if(RP.getVisibility() == View.VISIBLE)//Check Text Rel
                {
                    SubmitText();//Submit Text
                }
                else
                {
                    ImageButton btnSelectsym = (ImageButton)findViewById(R.id.btnSelectsym);
                    if(btnSelectsym.getVisibility() == View.VISIBLE)
                    {
                        if(!checkCamera())
                        {
                            onBackPressed();
                            return;
                        }
                        layBack.removeAllViews();
                        ImageView btnGernateAgain = (ImageView) findViewById(R.id.btnGernateAgain);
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
        setTag();
        setTag2();
        takepic = findViewById(R.id.takepic);
        takepic.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                Vibrate(20);
                // TypeSelect 1 takes a JPEG snapshot, and 3 starts the repeated-shot path. Any
                // other value records video with AAC stereo audio.
                if(TAG.TypeSelect == 1)//takePicture
                {
                    camera.setPictureFormat(PictureFormat.JPEG);
                    camera.takePictureSnapshot();

                }
                else//TakeVideo
                {
                    // The first tap starts recording and swaps the icon. Later taps only call
                    // stopVideo, because startVideoRec is not reset in this listener.
                    if(!startVideoRec)
                    {
                        startVideoRec=true;
                        // The fixed cache path means each recording overwrites the previous one.
                        File Save = new File("/data/data/in.prirero.messenger/cache/" + "VideoStory.mp4");
                        if(TAG.TypeSelect == 3)
                            BOOMStart();
                        else
                        {
                            camera.setMode(Mode.VIDEO);
                            camera.setAudioCodec(AudioCodec.AAC);
                            camera.setAudio(Audio.STEREO);
                            camera.takeVideoSnapshot(Save);
                        }
                        AC.takepic.setImageResource(R.drawable.stopvideo);
                    }
                    else
                    {
                        camera.stopVideo();
                    }
                }
            }
        });
        ImageButton btnAddImage2 = findViewById(R.id.btnAddImage2);
        btnAddImage2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Vibrate(10);
                // Without write permission the permission prompt is shown and the explorer is not
                // opened.
                if(!checkWriteExternalPermission())
                {
                    REQPermtion.ShowMessage(Story.this,1, 19);
                    return;
                }
                // The flag is raised before leaving for the file explorer. Both add-image buttons
                // behave the same way.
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
        ImageButton btnSelectsym = findViewById(R.id.btnSelectsym);
        btnSelectsym.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Vibrate(10);
                // This toggles the panel. secondLayout is inflated once and then added to or
                // removed from the container, so it must never be added while already attached.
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
                    Cursor CC = DataBase.RunQueryWithResult(Sync.RUNIDUSER,"select * from TSettingApp where ID='GIFM'");
                    // A stored GIFM value of "1" opens the GIF tab. Any other value, or no row at
                    // all, opens stickers.
                    if(CC.getCount() != 0)
                    {
                        CC.moveToFirst();
                        if(CC.getString(1).equals("1"))
                        {
                            CC.close();
                            GifSelect();
                        }
                        else
                        {
                            CC.close();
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
        // Setting the listener again replaces the one above, so only this one runs.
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
                    Cursor CC = DataBase.RunQueryWithResult(Sync.RUNIDUSER,"select * from TSettingApp where ID='GIFM'");
                    if(CC.getCount() != 0)
                    {
                        CC.moveToFirst();
                        if(CC.getString(1).equals("1"))
                        {
                            CC.close();
                            GifSelect();
                        }
                        else
                        {
                            CC.close();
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
        gifselect = (ImageView) secondLayout.findViewById(R.id.gifselect);
        stickerselect = (ImageView) secondLayout.findViewById(R.id.stickerselect);
        // The sticker panel views must be looked up before InstallGifAndSticker runs.
        InstallGifAndSticker();
    }
    /**
     * S true always builds a new camera object. S false reopens an existing camera if there is
     * one. The background is regenerated before the permission check, so it changes even when
     * permission is missing.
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
    public ImageView CreateImage(String FILE,final boolean Background,final String ID)
    {
        ImageView im = new ImageView(this);
        // The image string can carry options as "path?radius?alpha", for example "a.png?20?0.5"
        // gives corner radius 20 and alpha 0.5. Without options the radius stays 1 and alpha is
        // left unchanged.
        int R = 1;
        if (!FILE.equals(""))
        {
            if (FILE.indexOf("?", 0) >= 0)
            {
                try
                {
                    String[] P = FILE.split("[?]");
                    R = Integer.parseInt(P[1]);
                    im.setAlpha((float) Float.parseFloat(P[2]));
                    // The tag keeps the full option string and the ID, so the view can be
                    // recreated from its tag. Example: "a.png?20?0.5?ID". If parsing fails
                    // partway, the catch still writes the tag, and R keeps whatever value was
                    // parsed before the failure.
                    im.setTag(FILE + "?"+ ID);
                    FILE = P[0];
                } catch (Exception ex)
                { im.setTag(FILE + "?"+ ID); }
            }
            else
            {
                // Plain paths get the default options written out, so every non-empty tag has the
                // same four parts: path, radius 1, alpha 1.0, ID.
                im.setTag(FILE + "?" + "1" + "?" + "1.0"+ "?"+ ID);
                R = 1;
            }
            //---------------------------PNG
            if (FILE.equals("/data/data/in.prirero.messenger/Story.png"))
            {
                final int finalR = R;
                // The first load only obtains the decoded bitmap and its size. A second load then
                // draws it into the view with rounded corners. With no disk cache, each call reads
                // the file as it is on disk at that moment.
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
                                    // image always fills the screen size and is centred. The -1
                                    // passed to addRule is RelativeLayout.TRUE.
                                    RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(width, height);
                                    ll.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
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
                                    Glide.with(Story.this)
                                            .load(resource)
                                            .apply(RequestOptions.bitmapTransform(new RoundedCorners(finalR)))
                                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                                            .into(im);

                                    RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(resource.getWidth(), resource.getHeight());
                                    ll.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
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
                // Network images show a loading image on a 100dp black rounded background while
                // the real bitmap downloads. The background is cleared once the bitmap arrives.
                Glide.with(this)
                        .load(AdapterALL.LoadingLoad(this))
                        .placeholder(AdapterALL.Loading())
                        .error(AdapterALL.Loading())
                        .into(im);
                String cr = "Radius-40-40-40-40-40-40-40-40-40";
                String T = "back-#000000"+"~"+cr;
                im.setBackground(CreateTheme.CCREATEStory(this, T));
                RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(convertDpToPixel(100), convertDpToPixel(100));
                ll.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                im.setLayoutParams(ll);
                final int finalR = R;
                final String finalURL = FILE;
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
                                    // The final size passes the bitmap's pixel dimensions through
                                    // convertDpToPixel. It replaces the 100dp placeholder size.
                                    RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(convertDpToPixel(resource.getWidth()), convertDpToPixel(resource.getHeight()));
                                    ll.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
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
            // Every child of layBack must have a tag, because getTag().toString() is called on
            // each one. Non-gradient children are always removed. Gradient children are removed
            // only when an empty image is being added.
            for (int i = 0; i < layBack.getChildCount(); i++)
            {
                View V = layBack.getChildAt(i);
                //------------------RemoveColor
                if (V.getTag().toString().indexOf("gradient", 0) == -1)
                {
                    layBack.removeView(V);
                }
                //------------------
                else if (V.getTag().toString().indexOf("gradient", 0) >= 0)
                {
                    if (FILE.equals(""))
                    {
                        layBack.removeView(V);
                    }
                }
            }
            // A non-empty image added to an empty background first triggers a generated
            // background, so it has something behind it.
            if(!FILE.equals("")) {
                if (layBack.getChildCount() == 0) {
                    //first Addimage
                    AutoGenrateBack();
                }
            }
            //----------------------Add IMG
            if (FILE.equals(""))
            {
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
                        // The touched view is raised above its siblings before it is moved.
                        // Returning true consumes the DOWN event, so the MOVE and UP events of the
                        // same gesture keep reaching this listener.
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
}
