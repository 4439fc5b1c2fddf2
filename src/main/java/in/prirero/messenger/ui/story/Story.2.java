package in.prirero.messenger.ui.story;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import in.prirero.messenger.CreateTheme;
import in.prirero.messenger.Data;
import in.prirero.messenger.DataBase;
import in.prirero.messenger.GifStore;
import in.prirero.messenger.ListAD;
import in.prirero.messenger.Message;
import in.prirero.messenger.R;
import in.prirero.messenger.RR;
import in.prirero.messenger.Sync;
import in.prirero.messenger.ToastC;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Editor screen that places draggable, pinch-zoomable text, tag buttons, stickers and one video
 * over a background, with a delete target that removes a view dropped on it.
 */
public class Story extends AppCompatActivity   implements RecycleViewSticker.ItemClickListener
{
    TextView LOG;
    RelativeLayout lay,layBack;

    Typeface tf=null;
    private float xCoOrdinate, yCoOrdinate;
    float[] lastEvent = null;
    float d = 0;
    float newRot = 0;
    // 0 = none, 1 = drag, 2 = zoom/rotate
    private int mode = 0;
    private PointF start = new PointF();
    private PointF mid = new PointF();
    float oldDist = 1f;
    ImageView Delete,gifselect;
    private boolean REMOVE=false;
    private boolean isOutSide;
    private boolean isZoomAndRotate;
    ImageView stickerselect;



    RecycleViewSticker adapter;
    View secondLayout;
    boolean FirstSTICKER = true;
    ArrayList<ListAD.ListSubStiker> Substick = new ArrayList<>();
    ArrayList<ListAD.ListMainStiker> stick = new ArrayList<>();

    RecyclerView recyclerView;

    ViewPager VP = null;


    public adapterSticker ppSTICKER = null;

    int LASTPS = 1;
    Button GifStickerAdd;

    boolean Gif = false;

    List<ListAD.CatchFont> LF = new ArrayList<>();



    /**
     * Builds a tag button. Its view tag is TypeText + "-" + Ltext with every '@' removed, while
     * the shown text turns "ATS" into '@'.
     */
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
        params2.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        btnTag.setLayoutParams(params2);
        btnTag.setTag(Tag);
        lay.addView(btnTag);

        // Type 4 routes a short tap on this button to ChangeTextButton.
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
     * Only one video is kept at a time. The player is held in the shared Sync.playerMEDIA and is
     * replaced on every call.
     */
    public void CreateVideo(final String URL,final boolean Sound)
    {
        final View dialoglayout = getLayoutInflater().inflate(R.layout.storyvideo, null);
        final ImageView sound = (ImageView) dialoglayout.findViewById(R.id.Sound);
        // The view tag is URL + "?2" when Sound is set, with the toggle hidden. Otherwise it is
        // URL + "?1", and the toggle flips the suffix between "?1" and "?0".
        if(Sound)
        {
            dialoglayout.setTag(URL + "?2");
            sound.setVisibility(View.GONE);
        }
        else
        dialoglayout.setTag(URL+"?1");
        Sync.playerMEDIA = new ExoPlayer.Builder(this).build();
        Sync.playerMEDIA.setVolume(0);
        Sync.playerMEDIA.setRepeatMode(ExoPlayer.REPEAT_MODE_ONE);
        PlayerView playerView = (PlayerView) dialoglayout.findViewById(R.id.Video);
        sound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialoglayout.getTag().toString().indexOf("?1", 0) >= 0) {
                    Sync.playerMEDIA.setVolume(0);
                    dialoglayout.setTag(URL+"?0");
                    sound.setImageResource(R.drawable.storyspeakoff);
                    ToastC.ToastShow("صدای ویدئو غیرفعال");
                } else {
                    Sync.playerMEDIA.setVolume(0);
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

        // Resumes playback whenever the player reports READY or BUFFERING, so the looping clip
        // keeps playing after stalls.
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
        params2.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        dialoglayout.setLayoutParams(params2);
        // keep only the gradient background views
        for(int i=0;i<layBack.getChildCount();i++)
        {
            View vv= layBack.getChildAt(i);
            if(vv.getTag().toString().indexOf("gradient",0)==-1)
                layBack.removeView(vv);

        }

        layBack.addView(dialoglayout);
        // Type 5 tells viewTransformation to release the shared player when this view is dropped
        // on the delete icon.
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
     * Copies an edited EditText into a movable label on lay.
     */
    public TextView CreateText(EditText T){
        // mutate() on a new drawable from the constant state gives the label its own background,
        // so later changes to one do not alter the other.
        Drawable d= T.getBackground().getConstantState().newDrawable().mutate();
        final TextView btnTag = new TextView(this);
        btnTag.setText(T.getText());
        btnTag.setBackground(d);

        btnTag.setTextColor(T.getTextColors());
        btnTag.setGravity(T.getGravity());
        // The R.id.rvTAG tag is an index into LF. It is copied so TextPanel can reopen the label
        // with the same font.
        btnTag.setTypeface(LF.get((Integer) T.getTag(R.id.rvTAG)).TP);
        btnTag.setTag(R.id.rvTAG,(Integer) T.getTag(R.id.rvTAG));
        // getTextSize() returns pixels, so the size is set in COMPLEX_UNIT_PX to avoid scaling it
        // twice.
        btnTag.setTextSize(TypedValue.COMPLEX_UNIT_PX,T.getTextSize());
        btnTag.setTag(T.getTag());
        btnTag.setPadding(convertDpToPixel(10),convertDpToPixel(10),
                convertDpToPixel(10),convertDpToPixel(10));
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params2.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        btnTag.setLayoutParams(params2);
        lay.addView(btnTag);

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
     * Shared touch handler for all placed views. Type selects the tap action: 1 image, 2 text, 4
     * tag button, 5 video.
     */
    private void viewTransformation(View view, MotionEvent event,int Type) {


        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                LOG.setText("Action DOWN");
                Vibrate(10);
                // The DOWN time is kept so the release can tell a tap (under 50 ms) from a drag.
                mBackPressed = System.currentTimeMillis();
                // Offset between the view's position and the raw finger position, so the view does
                // not jump under the finger while dragged.
                xCoOrdinate = view.getX() - event.getRawX();
                yCoOrdinate = view.getY() - event.getRawY();
                start.set(event.getX(), event.getY());
                isOutSide = false;
                mode = 1;
                lastEvent = null;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                LOG.setText("Pointer DOWN");
                oldDist = spacing(event);
                // Zoom only starts when the fingers are more than 10 px apart. This keeps a tiny
                // spacing from producing a huge scale ratio.
                if (oldDist > 10f) {
                    midPoint(mid, event);
                    mode = 2;
                }

                lastEvent = new float[4];
                lastEvent[0] = event.getX(0);
                lastEvent[1] = event.getX(1);
                lastEvent[2] = event.getY(0);
                lastEvent[3] = event.getY(1);
                // Angle of the two fingers at the start of the gesture. Moves rotate by the change
                // from this angle.
                d = rotation(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isOutSide) {
                    if (mode == 1) {
                        Delete.setVisibility(View.VISIBLE);
                        isZoomAndRotate = false;
                        view.animate().x(event.getRawX() + xCoOrdinate).y(event.getRawY() + yCoOrdinate).setDuration(0).start();
                        // dragging over the delete icon marks the view for removal
                        if(Delete.getX()<=event.getRawX() && Delete.getX()+Delete.getWidth()>=event.getRawX())
                            if(Delete.getY()<=event.getRawY() && Delete.getY()+Delete.getHeight()>=event.getRawY())
                            {
                                 // The REMOVE latch makes the buzz and dimming run once on
                                 // entering the delete area, not on every move.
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
                                REMOVE=false;
                                view.setAlpha(1);

                                try {
                                    if (view instanceof ImageView) {

                                        // Image tags are '?'-separated with the opacity in the
                                        // third field. Any other tag fails to parse and leaves
                                        // alpha at 1.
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

                    // Zoom and rotate run only while exactly two pointers are down. getX(1) needs
                    // a second pointer.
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
                            view.setRotation((float) (view.getRotation() + (newRot - d)));
                        }
                    }
                }
                break;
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
                // Both the final release and lifting one of two fingers reach this point, so a
                // drop on the delete icon is handled either way.
                if(REMOVE)
                {
                    REMOVE=false;

                    try {
                        Vibrate(5);
                        // The delayed buzz is skipped when Message.MAC is null.
                        Handler hs=new Handler();
                        hs.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(Message.MAC==null)
                                    return;
                                Vibrate(40);

                            }
                        },200);
                        // A view can live in lay (text, buttons) or in layBack (video), so it is
                        // removed from both.
                        lay.removeView(view);
                        layBack.removeView(view);
                        if(Type==5) {
                            // The player is released and cleared so that nothing else uses it
                            // after its view is gone.
                            Sync.playerMEDIA.stop();
                            Sync.playerMEDIA.release();
                            Sync.playerMEDIA = null;
                        }

                    } catch (Exception ex) {

                    }
                }

                // a short tap opens the editor for the view's type
                if (Type==2 && (mBackPressed + 50 > System.currentTimeMillis())) {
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
     * Angle in degrees, from -180 to 180, of the line from pointer 1 to pointer 0. Example:
     * pointer 0 at (0,10) and pointer 1 at (0,0) give 90.
     */
    private float rotation(MotionEvent event) {
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    /**
     * Distance between the first two pointers, cut down to a whole number. Example: offsets 3 and
     * 4 give 5.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (int) Math.sqrt(x * x + y * y);
    }

    /**
     * Midpoint of the first two pointers. Example: (0,0) and (10,20) give (5,10).
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }
    private long mBackPressed;
    /**
     * Vibrates for D ms unless TSettingApp holds a 'GameVibr' row. Any failure is ignored.
     */
    public void Vibrate(int D)
    {
        try {
            Cursor C= DataBase.RunQueryWithResultMain("Select * from TSettingApp where ID='GameVibr'");
            if(C.getCount()==0) {
                Vibrator vibs = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                // VibrationEffect exists only from API 26. Older devices use the plain duration
                // call.
                if (Build.VERSION.SDK_INT >= 26) {
                    vibs.vibrate(VibrationEffect.createOneShot(D, VibrationEffect.DEFAULT_AMPLITUDE));
                } else {
                    vibs.vibrate(D);
                }
            }
        }catch (Exception ex){

        }
    }




    /**
     * Switches the picker to stickers. It stores GIFM = '0', greys the GIF icon, shows the pager
     * and category strip, and hides the photo list.
     */
    void StickerSelect()
    {
        Gif=false;
        GifStickerAdd.setText("استیکر جدید");
        Cursor  CCCC = DataBase.RunQueryWithResult(Sync.RUNIDUSER, "select * from TSettingApp where ID='GIFM'");
        // Updates the GIFM row if it exists and inserts it otherwise, so it stays a single row.
        if (CCCC.getCount() == 0)
            DataBase.RunQuery(Sync.RUNIDUSER, "Insert into TSettingApp values('GIFM','0')");
        else
            DataBase.RunQuery(Sync.RUNIDUSER, "update TSettingApp  set VAL='0' where ID='GIFM'");
        CCCC.close();
        gifselect.setImageResource(R.drawable.gif);
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        gifselect.setColorFilter(filter);
        stickerselect.setColorFilter(null);
        ViewPager v= (ViewPager)secondLayout. findViewById(R.id.viewPager2);
        v.setVisibility(View.VISIBLE);
        RecyclerView r= (RecyclerView)secondLayout.findViewById(R.id.userPhotos_recycler);
        r.setVisibility(View.GONE);
        r= (RecyclerView)secondLayout.findViewById(R.id.rvAnimals);
        r.setVisibility(View.VISIBLE);

    }

    /**
     * Loads sticker packs from TSticker into the shared adapterSticker.CDS cursor and builds the
     * category strip and pager.
     */
    public void RUNStiker() {
        try {
            FirstSTICKER = true;
            adapterSticker.CDS = DataBase.RunQueryWithResult(Sync.RUNIDUSER, "Select * from TSticker order by Sort DESC");
            adapterSticker.CDS.moveToFirst();
            // With no packs stored locally, it asks the server for them and clears CDS so nothing
            // reads the empty cursor.
            if (adapterSticker.CDS.getCount() == 0) {

                Sync.Send("getSticker");
                ToastC.ToastShow(this, "در حال دریافت استیکرها");
                adapterSticker.CDS = null;

                return;
            }
            Substick.clear();
            stick.clear();


            Calendar.getInstance().get(Calendar.DAY_OF_WEEK);


                // Position 0 is always the favourites entry with an empty ID. Packs start at
                // position 1.
                ListAD.ListMainStiker LMU = new ListAD.ListMainStiker();

                    LMU.ImageURL = Data.URLSERVER + "/Sticker/" + "favs.png";
                    LMU.Active = true;
                    LMU.ID = "";

                stick.add(LMU);



            for (int i = 0; i < adapterSticker.CDS.getCount(); i++)
            {

                LMU = new ListAD.ListMainStiker();

                    // Column 0 is the pack ID and column 2 is the file extension of its top image.
                    LMU.ImageURL = Data.URLSERVER + "/Sticker/" + adapterSticker.CDS.getString(0) + "/top." + adapterSticker.CDS.getString(2);
                    LMU.ID = adapterSticker.CDS.getString(0);

                    LMU.Active = false;

                stick.add(LMU);
                adapterSticker.CDS.moveToNext();
            }
            recyclerView = (RecyclerView) secondLayout.findViewById(R.id.rvAnimals);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(layoutManager);
            adapter = new RecycleViewSticker(this, stick);
            recyclerView.setAdapter(adapter);
            adapter.setClickListener(this);

            VP = (ViewPager) secondLayout.findViewById(R.id.viewPager2);

            if (ppSTICKER != null)
                ppSTICKER.notifyDataSetChanged();
            try {
                ppSTICKER = new adapterSticker(getSupportFragmentManager());
            } catch (Exception ex) {


            }

            VP.setOffscreenPageLimit(1);
            VP.setAdapter(ppSTICKER);


            Cursor CCCK = DataBase.RunQueryWithResult(Sync.RUNIDUSER, "select * from TFAVSTICKER");
            // With no favourites saved, the first pack opens. onItemClick ignores a position equal
            // to LASTPS (initially 1), so the pager is also moved here directly.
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
     * Selects a category tab. Repeating the current position does nothing.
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

            // On the first selection after RUNStiker the adapter is reattached. Later selections
            // only refresh it.
            if (FirstSTICKER == true)
            {
                FirstSTICKER = false;
                recyclerView.setAdapter(adapter);

            } else {

                adapter.setmAnimals(stick);
                adapter.notifyDataSetChanged();
            }

            // A null view means a call from code, so only the strip scrolls. A tap also moves the
            // pager to the same page.
            if (view != null)
                VP.setCurrentItem(position);
            else
                recyclerView.scrollToPosition(position);
            LASTPS = position;
        }catch (Exception ex){

        }
    }


    /**
     * Wires the add button and the GIF and sticker mode icons in the picker.
     */
    void InstallGifAndSticker(){
        GifStickerAdd = (Button) secondLayout.findViewById(R.id.NewGifStiker);
        GifStickerAdd.setTypeface(tf);
        if (Sync.Night)
            GifStickerAdd.setTextColor(Color.WHITE);
        else
            GifStickerAdd.setTextColor(Color.BLACK);
        GifStickerAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // In GIF mode it opens the GIF store. Otherwise it opens the sticker page, passing
                // the key and the limit flag as 1 or 0.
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










}
