package in.prirero.messenger.ui.story;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.otaliastudios.cameraview.CameraView;
import com.theartofdev.edmodo.cropper.CropImage;
import in.prirero.messenger.Data;
import in.prirero.messenger.DataBase;
import in.prirero.messenger.FileExplorer;
import in.prirero.messenger.INFOAPP;
import in.prirero.messenger.R;
import in.prirero.messenger.Sync;
import in.prirero.messenger.ToastC;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Story extends AppCompatActivity implements RecycleViewSticker.ItemClickListener {
    ImageView  backforcamera;
    RelativeLayout layBack;
    Typeface tf = null;

    boolean FileManagerSEL = false;
    public  int TYPE = 0;
    public  String DATA = "";
    public  String IMAGE = "";
    public String FileSelect = "";
    boolean CROP = false;
    boolean First = true;
    CameraView camera = null;
    boolean ISMAP = false;
    @Override
    protected void onResume() {
        super.onResume();
        // The map result is consumed first. RLocation.Result is reset so the same location is not
        // sent twice.
        if (ISMAP)
        {
            ISMAP  =false;
            if(RLocation.Result)
            {
                RLocation.Result =false;
                String CENTER = DataBase.TSettingReturn("LocStory");
                String ZOOM =  DataBase.TSettingReturn("ZoomMapStory");
                // LocStory must contain at least one '~'. Its first two parts and the zoom are
                // rejoined with '`', so "a~b" with zoom "12" sends "a`b`12". This is outside the
                // try.
                Data.DownloadString("GetNameLocationStory",false,CENTER.split("~")[0] + "`" + CENTER.split("~")[1] + '`' + ZOOM);

            }
        }
        // TYPE, DATA and IMAGE are public, so they can be set from outside before this activity
        // resumes. Each branch clears them and returns, so the same object is not added again on a
        // later resume, and the file and camera flow below is skipped.
        if (TYPE == 1)
        {
            AutoGenrateBack();
            try {
                // A failure while building the share button is ignored, so the image below is
                // still added.
                Button btnShare = ButtonAC("share",DATA);
                // setY works in pixels. The button moves 150 down and the image 350 up from where
                // ButtonAC and CreateImage put them.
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
            AutoGenrateBack();
          // For TYPE 3, DATA must hold at least three '~' parts. The first two go to ButtonAC, and
          // a third part of "0" means no image. This is outside the try, so fewer parts throw out
          // of onResume.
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
            // CROP means this resume follows the crop screen. onActivityResult handles its output,
            // so only the flag is cleared and the camera is not reopened.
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
                    // The name is lowercased before splitting, so "Photo.JPG" gives the extension
                    // "jpg".
                    String[] filename = file.toLowerCase().split("[.]");
                   String E =  file.toLowerCase().split("[.]")[filename.length - 1].toLowerCase();
                    // The extension is matched with indexOf against this text, not compared word
                    // by word. A name with no dot yields the whole lowercased name as the
                    // extension.
                    if (("jpg png jpeg").indexOf(E,0) >=0)
                    {
                        FileSelect = file;
                        Intent header = CropImage.activity(Uri.fromFile(new File(FileSelect)))
                                .setActivityMenuIconColor(Color.parseColor("#CF540E"))
                                .setCropMenuCropButtonIcon(R.drawable.success2).getIntent(this);
                        startActivityForResult(header,101);
                        // Set after launching the crop screen so the resume on return takes the
                        // CROP branch above.
                        CROP =true;
                        ((ImageView)findViewById(R.id.btnGernateAgain)).setVisibility(View.VISIBLE);
                    }
                    else if (("mp4").indexOf(E,0) >=0)
                    {
                        // Existing story objects are removed before the video is placed.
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
                        // The camera is released and nulled, so later code sees no live camera.
                        // backforcamera is shown in its place.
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

                        // An unsupported file falls back to the camera, but only if the camera
                        // permission is already granted.
                        ToastC.ToastShow(this,"فایل پشتیبانی نمیشود");
                        if (checkCamera())
                        {
                            CAMERA(false);
                        }
                    }
                }else
                {
                    // An empty FileExplorer result means nothing was picked. btnSelectsym only
                    // turns visible once an image or video is in place, so GONE here means there
                    // is still no content and the camera is restarted.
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
                First = false;
                CAMERA(false);
            }
            else if ((checkCamera()))
            {
                CAMERA(false);
            }

        }catch (Exception e)
        {

        }


    }
    /**
     * This checks this app's own CAMERA grant. It says nothing about whether the camera is free.
     */
    private boolean checkCamera() {
        return (checkCallingOrSelfPermission(android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 22: microphone
        if (requestCode == 22)
        {
            // An empty grantResults, as when the request is interrupted, is treated like a denial
            // and shows the dialog.
            if ((grantResults.length > 0)
                    && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {

            } else {

                AlertDialog bb =  new AlertDialog.Builder(this).setTitle("اطلاعات")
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
                // The dialog views are looked up after show(), because AlertDialog builds its
                // content view then. button2 and button3 come from the same layout even though
                // only a positive button is set. While tf is null, setTypeface falls back to the
                // default face.
                TextView messageText = (TextView) bb.findViewById(android.R.id.message);
                TextView t = bb.findViewById(R.id.alertTitle);
                final Button b = (Button)bb.findViewById(android.R.id.button1);
                final Button c = (Button)bb.findViewById(android.R.id.button2);
                final Button d = (Button)bb.findViewById(android.R.id.button3);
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
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 10);
            } else {
                AlertDialog bb = new AlertDialog.Builder(this).setTitle("اطلاعات")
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
                TextView messageText = (TextView) bb.findViewById(android.R.id.message);
                 TextView t = bb.findViewById(R.id.alertTitle);
                 final Button b = (Button)bb.findViewById(android.R.id.button1);
                 final Button c = (Button)bb.findViewById(android.R.id.button2);
                final Button d = (Button)bb.findViewById(android.R.id.button3);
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
                AlertDialog bb = new AlertDialog.Builder(this).setTitle("اطلاعات")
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
                TextView messageText = (TextView) bb.findViewById(android.R.id.message);
                 TextView t = bb.findViewById(R.id.alertTitle);
                final Button b = (Button)bb.findViewById(android.R.id.button1);
                final Button c = (Button)bb.findViewById(android.R.id.button2);
                final Button d = (Button)bb.findViewById(android.R.id.button3);
                messageText.setTypeface(tf);
                t.setTypeface(tf);
                b.setTypeface(tf);
                c.setTypeface(tf);
                d.setTypeface(tf);
                // Only the storage and in-app camera dialogs get the night-mode background and
                // white message text.
                if (Sync.Night)
                {
                    bb.getWindow().setBackgroundDrawableResource(R.color.blackmin);
                    messageText.setTextColor(Color.WHITE);
                }
            }
        }
        // 99: in-app camera view
        else if (requestCode == 99)
        {
            if ((grantResults.length > 0)
                    && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {

                // On grant, the in-app camera is started 700 ms later on the main thread. The
                // layout is cleared and the regenerate button hidden first.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        layBack.removeAllViews();
                        ((ImageView)findViewById(R.id.btnGernateAgain)).setVisibility(View.GONE);
                        CAMERA(true);
                    }
                }, 700);


            } else {
                AlertDialog bb = new AlertDialog.Builder(this).setTitle("اطلاعات")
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
                TextView messageText = (TextView) bb.findViewById(android.R.id.message);
                 TextView t = bb.findViewById(R.id.alertTitle);
                final Button b = (Button)bb.findViewById(android.R.id.button1);
                final Button c = (Button)bb.findViewById(android.R.id.button2);
                final Button d = (Button)bb.findViewById(android.R.id.button3);
                messageText.setTypeface(tf);
                t.setTypeface(tf);
                b.setTypeface(tf);
                c.setTypeface(tf);
                d.setTypeface(tf);
                if (Sync.Night)
                {
                    bb.getWindow().setBackgroundDrawableResource(R.color.blackmin);
                    messageText.setTextColor(Color.WHITE);
                }
            }


        }
    }

    /**
     * This makes a new file in the public Pictures directory. The name is "JPEG_" plus the
     * default-locale timestamp, an underscore, random digits from createTempFile, and ".jpg". It
     * throws IOException if the file cannot be created there.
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // 101 is the crop request started from onResume when a jpg or png file is picked.
        if ((resultCode == RESULT_OK) && (requestCode == 101)) {

            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                // The path of the cropped output is used, not the originally picked file.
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
                    // Same teardown as in onResume when a video is picked. The live camera is
                    // closed, and the add-image control is swapped for its second variant.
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

                    // FileSelect is replaced with the cropped file's path, so it no longer names
                    // the original pick.
                    FileSelect = mImageUri;
                } catch (Exception e) {


                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                FileSelect = "";
            }
        }

    }
}
