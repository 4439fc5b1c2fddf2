package in.prirero.messenger.ui.story;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.VideoResult;
import com.otaliastudios.cameraview.controls.Audio;
import com.otaliastudios.cameraview.controls.Engine;
import com.otaliastudios.cameraview.controls.Facing;
import com.otaliastudios.cameraview.controls.Mode;
import com.otaliastudios.cameraview.controls.PictureFormat;
import com.otaliastudios.cameraview.controls.Preview;
import com.otaliastudios.cameraview.gesture.Gesture;
import com.otaliastudios.cameraview.gesture.GestureAction;
import in.prirero.messenger.R;
import in.prirero.messenger.Sync;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Story extends AppCompatActivity implements RecycleViewSticker.ItemClickListener {

    private static final int ZOOM = 2;
    boolean startVideoRec = false;
    CameraView camera = null;
    boolean AddCameraEvent = false;
    boolean ISBOMRANG = false;
    public ProgressDialog PRLOADFIRST = null;
    AlertDialog dialogButton = null;
    ImageView backforcamera;
    public ImageButton btnSendStory;
    public ImageView takepic;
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
            // The listener reads the camera field at click time, not now. It works even though the
            // field is only assigned a few lines below, provided the click comes after that
            // assignment.
            CameraChenge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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
            // Snapshots are capped at 500 by 800 pixels. Frame processing is capped at the screen
            // size read just above.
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
                // TypeSelect 1 picks picture mode and 2 picks video mode. Any other value, or an
                // exception here, leaves the camera in whatever mode it already had.
                if (TAG.TypeSelect == 1) {
                    camera.setMode(Mode.PICTURE);
                } else if (TAG.TypeSelect == 2) {
                    camera.setMode(Mode.VIDEO);
                }
            } catch (Exception e) {
            }
            // The listener is added only once, however often StartCamera runs. Each extra
            // registration would make every capture be handled again, writing the file and
            // rebuilding the editor more than once.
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
                        byte[] arr = result.getData();
                        Bitmap bitmap = BitmapFactory.decodeByteArray(arr, 0, arr.length);
                        // In this mode the frame goes only to CreateBomrang. The camera stays open
                        // and the capture controls stay visible.
                        if (ISBOMRANG) {
                            CreateBomrang(bitmap);
                        } else {
                            // Any previous story image is removed first. The stream below also
                            // opens with append false, so no bytes from an older, larger file
                            // survive.
                            File file2 = new File("/data/data/in.prirero.messenger/Story.png");
                            if (file2.exists()) {
                                file2.delete();
                            }
                            // The try-with-resources block closes the stream before CreateImage
                            // runs, so the PNG is complete when it is read. The quality value 100
                            // has no effect on lossless PNG. A write failure is only logged, and
                            // CreateImage still runs.
                            try (FileOutputStream out = new FileOutputStream("/data/data/in.prirero.messenger/Story.png", false)) {
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            CreateImage("/data/data/in.prirero.messenger/Story.png", true, "0");
                            findViewById(R.id.rvTAG).setVisibility(View.GONE);
                            findViewById(R.id.rvTAG2).setVisibility(View.GONE);
                            // Closing errors are swallowed so the switch to editing controls below
                            // always happens.
                            try {
                                camera.close();
                                camera.setVisibility(View.GONE);
                            } catch (Exception e) {
                            }
                            // From here on the screen changes from capture controls to editing
                            // controls. The video branch below repeats the same sequence and must
                            // be kept in step with it.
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
                        String path = result.getFile().getPath();
                        CreateVideo(path, false);
                        // The recording flag and the record icon are reset so the next tap on
                        // takepic begins a new recording.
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
            // The camera is opened only after every option and the listener are set. Any exception
            // in this method is swallowed, which can leave the controls partly switched.
            camera.open();
        } catch (Exception e) {
        }

    }

    @Override
    protected void onPause() {
        // The camera is only assigned inside StartCamera, so it is null if the camera screen was
        // never opened.
        if (camera != null) {
            camera.close();
        }
        super.onPause();
    }

    /**
     * Copies src to dst byte for byte and overwrites dst. The nested finally blocks close the
     * input even when opening the output fails.
     */
    public static void copy(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at end of stream, which ends the loop.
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

    public void SendUplod() {
        PRLOADFIRST = new ProgressDialog(this);
        PRLOADFIRST.setMessage("در حال آپلود");
        PRLOADFIRST.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        if (Sync.Night) {
            PRLOADFIRST.getWindow().setBackgroundDrawableResource(R.color.blackmin);
        }
        PRLOADFIRST.setCancelable(false);
        // This message replaces the one set above.
        PRLOADFIRST.setMessage("\n" + "در حال ارسال استوری ...");
        PRLOADFIRST.setButton(DialogInterface.BUTTON_NEGATIVE, "اجرا در پس زمینه",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Dismisses the dialog and closes this screen.
                        PRLOADFIRST.dismiss();
                        finish();
                    }
                });
        PRLOADFIRST.show();
        // The dialog's message and button views exist only after show(), so the font is applied
        // here rather than before.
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

    private void animateActionBarInOrOut(boolean showOut) {
        // Setting the status bar colour needs API 21. The translucent flag must be cleared and
        // system-bar background drawing enabled, otherwise the colour is not shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.black));
        }
    }

    Typeface tf = null;
    void CreateButton() {
        LayoutInflater linf;
        linf = getLayoutInflater();
        final View inflator = linf.inflate(R.layout.storybutton, null);
        final Button btngame = inflator.findViewById(R.id.btnstory1);
        // The tags let the shared click handler tell which button was pressed.
        btngame.setTag("game");
        // When Sync.limit is set, the game, tamdid, coin, post and raye buttons are hidden. The
        // remaining buttons stay available.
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
        // The field is cleared only on cancel, not on every dismiss, so a non-null value does not
        // prove the dialog is still showing.
        dialogButton.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialogButton = null;
            }
        });
        dialogButton.show();
    }

}
