package in.prirero.messenger.ui.story;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.otaliastudios.cameraview.CameraView;
import in.prirero.messenger.Data;
import in.prirero.messenger.DataBase;
import in.prirero.messenger.ListAD;
import in.prirero.messenger.R;
import in.prirero.messenger.ShowListGroup;
import in.prirero.messenger.Sync;
import in.prirero.messenger.ToastC;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jcodec.api.android.AndroidSequenceEncoder;
import org.jcodec.common.io.FileChannelWrapper;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.Rational;

public class Story extends AppCompatActivity implements in.prirero.messenger.ui.story.RecycleViewSticker.ItemClickListener {
    boolean startVideoRec=false;
    private PointF start = new PointF();
    CameraView camera=null;
    ImageView backforcamera;


    boolean ISBOMRANG=false;
    public ProgressDialog PRLOADFIRST = null;
    public ImageView takepic;
    public ImageButton btnSendStory;
    public static Story AC;

    /**
     * Shows the followed users in a dialog. Picking a user closes the dialog and adds a profile
     * button for that user.
     */
    public void ListUser() {
        try {
            List<ListAD.ListUserGroup> FriendList = new ArrayList<ListAD.ListUserGroup>();
            Cursor CG = DataBase.RunQueryWithResult(Sync.RUNIDUSER, "Select * from TFriend where type='1' order by ID desc");
            // If no followed users are stored yet, the list is requested from the server and the
            // method returns without a dialog. It has to be called again once the data has
            // arrived.
            if (CG.getCount() == 0) {
                Sync.Send("Follower~" + Data.TokenFriend());
                ToastC.ToastShow(Sync.C, "در حال دریافت لیست Following");
                return;
            } else {
                CG.moveToFirst();
                for (int j = 0; j < CG.getCount(); j++) {
                    ListAD.ListUserGroup data = new ListAD.ListUserGroup();
                    // Cursor columns 1, 3 and 2 are read as user id, name and image, so the column
                    // order of TFriend matters here.
                    data.iduser = CG.getString(1);
                    data.Name = CG.getString(3);
                    data.Image = CG.getString(2);
                    // This one user id is always left out of the list.
                    if (data.iduser.equals("1015182")) {
                    } else
                        FriendList.add(data);
                    CG.moveToNext();
                }
            }
            View viewe = getLayoutInflater().inflate(R.layout.selectmessage, null);
            ListView lv1 = (ListView) viewe.findViewById(R.id.selectMessage);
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
                    ac.hide();
                    ac.dismiss();
                    // The position indexes FriendList directly, so the adapter must keep the list
                    // order unchanged.
                    CreateButton("ATS" + FriendList.get(position).Name, "ShowRN-ProfileShow-" + FriendList.get(position).iduser, "#0061E4");
                }
            });
        } catch (Exception ex) {
            // Any failure is shown to the user as a toast with the exception message.
            ToastC.ToastShow(Sync.C, ex.getMessage());
        }
    }
    /**
     * Fills rvTAG with the three capture modes. Only the first one starts out active.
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

            // With reverseLayout set to true, the items are laid out from the end edge.
            final LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, true);
            androidx.recyclerview.widget.RecyclerView r1 = (androidx.recyclerview.widget.RecyclerView) findViewById(R.id.rvTAG);
            r1.setLayoutManager(layoutManager);
            TAG sublist = new TAG(this, TagList);
            r1.setAdapter(sublist);
        } catch (Exception ex) {

        }
    }
    /**
     * Fills rvTAG2 with the filter choices. Command holds the filter number as a string, and only
     * the first entry (0) starts out active.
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

            // The numbers jump from 9 to 11, so Command is not the same as the list position after
            // this entry.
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

            // This label is also used for 13 and 19, so only Command tells these three entries
            // apart.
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
    AndroidSequenceEncoder encoder;
    /**
     * Starts a boomerang run: it resets the frame count, shows progress, makes a fresh output file
     * and encoder, then begins capture.
     */
    public void BOOMStart() {
        ISBOMRANG=true;
        countsnap=0;
        progress_bar=(ProgressBar)findViewById(R.id.progress_bar);
        progress_text=(TextView)findViewById(R.id.progress_text);
        progress_bar.setVisibility(View.VISIBLE);
        progress_text.setVisibility(View.VISIBLE);
        try
        {
            // Any previous output is deleted before a new writable channel is opened on the same
            // path.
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
            // encoder is cleared before creation so it does not keep the encoder from an earlier
            // run.
            encoder=null;
            try {
                // The encoder writes 25 frames per second into the channel above.
                encoder = new AndroidSequenceEncoder(out, Rational.R(25,1));
            } catch (IOException e) {
                // If the output or the encoder cannot be created, the run stops before any frame
                // is captured.
                ToastC.ToastShow("امکان ساخت بومرنگ وجود ندارد");
                return;
            }
        } catch (Exception mess) {
            // any other setup failure still goes on to capturing
        }
        ProcessBoom();
    }
    List<Bitmap> bbom=new ArrayList<>();
    int countsnap=0;int cc=0;
    int CountShot=24;ProgressBar progress_bar;TextView progress_text;
    /**
     * Captures frames by calling itself every 40 ms, which matches the encoder's 25 frames per
     * second. The frame count only rises when a snapshot result reaches CreateBomrang. Until then
     * more snapshots keep being requested, and the extras are dropped there.
     */
    void ProcessBoom()
    {
        if(countsnap>CountShot)
        {
            this.takepic.setImageResource(R.drawable.recvideo);
            progress_bar.setVisibility(View.GONE);
            progress_text.setVisibility(View.GONE);
            RecyclerView r1 = (RecyclerView)findViewById(R.id.rvTAG);
            r1.setVisibility(View.GONE);
            RecyclerView r2 = (RecyclerView)findViewById(R.id.rvTAG2);
            r2.setVisibility(View.GONE);
            try {
                camera.close();
                camera.setVisibility(View.GONE);
            } catch (Exception mess) {
            }
            ImageButton btnAddCamera = (ImageButton)findViewById(R.id.btnAddCamera);
            btnAddCamera.setVisibility(View.GONE);
            ImageView vi1 = (ImageView)findViewById(R.id.takepic);
            vi1.setVisibility(View.GONE);
            vi1 = (ImageView)findViewById(R.id.btnAddObject);
            vi1.setVisibility(View.VISIBLE);
            vi1 = (ImageView)findViewById(R.id.btnText);
            vi1.setVisibility(View.VISIBLE);
            vi1 = (ImageView)findViewById(R.id.btnSelectsym);
            vi1.setVisibility(View.VISIBLE);
            ImageButton btnSendStory1 = (ImageButton)findViewById(R.id.btnSendStory);
            btnSendStory1.setVisibility(View.VISIBLE);
            ImageView TimeStory = (ImageView)findViewById(R.id.TimeStory);
            TimeStory.setVisibility(View.VISIBLE);
            vi1 = (ImageView)findViewById(R.id.btnAddImage);
            vi1.setVisibility(View.GONE);
            vi1 = (ImageView)findViewById(R.id.btnGernateAgain);
            vi1.setVisibility(View.VISIBLE);
            vi1 = (ImageView)findViewById(R.id.btnAddImage2);
            vi1.setVisibility(View.VISIBLE);
            vi1 = (ImageView)findViewById(R.id.btnAutoBackground);
            vi1.setVisibility(View.GONE);
            backforcamera.setVisibility(View.VISIBLE);
            backforcamera.setImageResource(R.drawable.backdate);
            startVideoRec=false;
            ProgressDialog PRLOADFIRST = new ProgressDialog(this);
            PRLOADFIRST.setMessage("در حال ساخت بومرنگ");
            PRLOADFIRST.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Every frame is encoded four times, so 25 frames give a maximum of 100. This is also
            // 4 seconds of video at 25 fps.
            PRLOADFIRST.setMax(countsnap*4);
            cc=0;
            // encodes the frames forward, backward, forward, backward to make the boomerang loop
            new Thread(new Runnable() {
                // Encoding runs off the main thread. Only the progress updates and the final
                // hand-off are posted back to the UI thread, and this relies on AC referring to
                // the running activity.
                public void run() {
                    int i=0;
                    for(i=0;i<bbom.size();i++)
                    {
                        // A frame that fails to encode is skipped, and the loop goes on to the
                        // next one.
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
                    // finish() must come after all four passes. The file is only complete once it
                    // has run.
                    try {
                        encoder.finish();
                    }
                    catch (Exception ef)
                    {

                    }
                    // The bitmaps are recycled only now, because all four passes reuse the same
                    // bitmaps.
                    for(i=bbom.size()-1;i>=0;i--)
                    {
                        bbom.get(i).recycle();
                    }
                    bbom.clear();
                    AC.runOnUiThread(new Runnable() {
                        public void run() {
                            Handler handler = new Handler();
                            // CreateVideo runs on the main thread 700 ms after encoding ends, and
                            // the dialog closes after it is called.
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
            // The worker thread is already running here. Its progress posts queue behind this UI
            // task, so they only run after show().
            PRLOADFIRST.setCancelable(false);
            PRLOADFIRST.show();
            // These dialog views can only be looked up after show() has built the dialog.
            TextView txt2 = (TextView) PRLOADFIRST.findViewById(android.R.id.message);
            Button b1 = (Button) PRLOADFIRST.findViewById(android.R.id.button1);
            Button b2 = (Button) PRLOADFIRST.findViewById(android.R.id.button2);
            Button b3 = (Button) PRLOADFIRST.findViewById(android.R.id.button3);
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
            // Capture stops here. The camera controls are hidden and the editing controls are
            // shown.
            return;
        }
        else
        {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    camera.takePictureSnapshot();
                    ProcessBoom();
                }
            }, 40);
        }
    }
    int W=0;
    int H=0;
    /**
     * Adds one captured frame to the boomerang buffer and always returns true. Frames that arrive
     * once countsnap exceeds CountShot are dropped, so the buffer holds at most 25 frames
     * (countsnap 0 to 24).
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
                // Each odd side is rounded up by one, for example 721x1279 becomes 722x1280, and
                // that frame and every later one are scaled to it.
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
        // Each frame adds 4 to the bar, so the 25 frames reach 100.
        progress_bar.setProgress(this.countsnap*4);
        progress_text.setText(""+(this.countsnap*4));
        return true;
    }


    private static boolean checkWriteExternalPermission()
    {
        return true;
    }

    /**
     * Holds a text colour and a background colour as strings. Both start out as null.
     */
    class co {
        public String Color = null;
        public String BackColor = null;

        public co(String Color, String BackColor) {
            this.Color = Color;
            this.BackColor = BackColor;
        }
    }
}
