/*
 * Shows a settings screen where six seek bars set the automatic download limit for images, GIFs
 * and videos, separately for Wi-Fi and for mobile data. On creation it reads each limit from the
 * TSettingApp table as a "type-size" string and falls back to built-in defaults when a row is
 * missing. It then positions each bar and its label from that pair. Only after all bars are
 * positioned are the change listeners attached, so loading never writes back, while every later
 * change, including the reset button, is saved at once by an insert or an update of the same row.
 * setTheme styles the toolbar and system bars from the shared Sync.Theme string, and the toolbar's
 * up arrow leaves through onBackPressed.
 */
package in.prirero.messenger;

import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class SizeNET extends AppCompatActivity
{

    /**
     * State loaded in onCreate for each media kind and network. The TYPE field holds the stored
     * mode, where 1 means download every file and any other value falls through to the size
     * checks. The matching MAXSizeAuto field holds the byte limit. The -1 and 0 start values are
     * always overwritten in onCreate before they are read, and the seek bar listeners never update
     * these fields because they work on locals.
     */
    int TYPEGifWIFI=-1;
    int TYPEGifMAXSizeAutoWIFI=0;
    int TYPEGifMOB=-1;
    int TYPEGifMAXSizeAutoMOB=0;
    int TYPEImageWIFI=-1;
    int TYPEImageMAXSizeAutoWIFI=0;
    int TYPEImageMOB=-1;
    int TYPEImageMAXSizeAutoMOB=0;
    int TYPEVideoWIFI=-1;
    int TYPEVideoMAXSizeAutoWIFI=0;
    int TYPEVideoMOB=-1;
    int TYPEVideoMAXSizeAutoMOB=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setTheme and before the lookups below, since all of them
        // find views by id inside it.
        setContentView(R.layout.activity_size_net);
        // This calls the String overload defined in this class, not the framework's resource-id
        // setTheme. The argument becomes the toolbar caption, reading "sample app settings".
        setTheme("تنظیمات اپ نمونه");
        final SeekBar imageWifiBar = findViewById(R.id.seekBar1);
        final SeekBar gifWifiBar = findViewById(R.id.seekBar2);
        final SeekBar videoWifiBar = findViewById(R.id.seekBar3);
        final SeekBar imageMobBar = findViewById(R.id.seekBar12);
        final SeekBar gifMobBar = findViewById(R.id.seekBar22);
        final SeekBar videoMobBar = findViewById(R.id.seekBar23);

        final TextView HELPEXPLAIN=findViewById(R.id.TXTHELP);
        final TextView title1 = findViewById(R.id.title1);
        final TextView title2 = findViewById(R.id.title2);
        final TextView title3 = findViewById(R.id.title3);
        final TextView txt1 = findViewById(R.id.txt1);
        final TextView txt2 = findViewById(R.id.txt2);
        final TextView txt3 = findViewById(R.id.txt3);
        final TextView title12 = findViewById(R.id.title12);
        final TextView title22 = findViewById(R.id.title22);
        final TextView title23 = findViewById(R.id.title23);
        final TextView txt12 = findViewById(R.id.txt12);
        final TextView txt22 = findViewById(R.id.txt22);
        final TextView txt23 = findViewById(R.id.txt23);
        final TextView header1 = findViewById(R.id.header1);
        final TextView header2 = findViewById(R.id.header2);

        // The bar maxima define the scale. Each step is one MB, so the image and GIF bars span 0
        // to 10 MB and the video bars 0 to 20 MB. The top step means "download all files" rather
        // than a size.
        imageWifiBar.setMax(10);
        gifWifiBar.setMax(10);
        videoWifiBar.setMax(20);

        imageMobBar.setMax(10);
        gifMobBar.setMax(10);
        videoMobBar.setMax(20);

        // One typeface from the app assets is shared by every header, title, label and the reset
        // button.
        final Typeface typeface = Typeface.createFromAsset(this.getAssets(), "Fonts/BHoma.ttf");
        header1.setTypeface(typeface);
        header2.setTypeface(typeface);
        title1.setTypeface(typeface);
        title2.setTypeface(typeface);
        title3.setTypeface(typeface);

        title12.setTypeface(typeface);
        title22.setTypeface(typeface);
        title23.setTypeface(typeface);

        HELPEXPLAIN.setTypeface(typeface);

        txt1.setTypeface(typeface);
        txt2.setTypeface(typeface);
        txt3.setTypeface(typeface);

        txt12.setTypeface(typeface);
        txt22.setTypeface(typeface);
        txt23.setTypeface(typeface);

        final Button defaultB = findViewById(R.id.defaultset);
        defaultB.setTypeface(typeface);

        // The reset button restores preset steps. The listeners are attached further down, so they
        // are already in place whenever this is clicked. Each setProgress that changes a bar
        // therefore fires its onProgressChanged, which saves the value and relabels the bar. A bar
        // already at its preset fires nothing and writes nothing.
        defaultB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Presets: image Wi-Fi 2 MB, GIF 1 MB on both networks, image mobile 1 MB, and
                // video 10 MB on both networks. Step 10 is only the midpoint of a 20-step video
                // bar, so video stays a size limit rather than "all files".
                imageWifiBar.setProgress(2);
                gifWifiBar.setProgress(1);
                videoWifiBar.setProgress(10);
                gifMobBar.setProgress(1);
                imageMobBar.setProgress(1);
                videoMobBar.setProgress(10);
            }
        });

        // These shared flags are reset to -1 every time this screen is created, before any stored
        // setting is read.
        ImageDownload.TYPEImage=-1;//-1 No download + 0 auto download - 1 all file instantly
        ImageDownload.TYPEGif=-1;//-1 No download + 0 auto download - 1 all file instantly
        ImageDownload.TYPEVideo=-1;//-1 No download + 0 auto download - 1 all file instantly


        // Each setting is one TSettingApp row keyed by ID whose value column holds "type-size",
        // for example "0-2097152". When the row is missing, the GIF Wi-Fi default is type 0 with a
        // 1 MB limit.
        Cursor gifWifiRow= DataBase.RunQueryWithResultMain("Select * from TSettingApp where ID='TYPEGifWIFI'");
        if(gifWifiRow.getCount()==0)
        {
            TYPEGifWIFI=0;
            TYPEGifMAXSizeAutoWIFI=1048576;
        }
        else
        {
            gifWifiRow.moveToFirst();
            // getString(1) reads the value column. The split expects two integers joined by "-". A
            // malformed value makes parseInt or the array index throw, and the exception ends
            // onCreate.
            String currentString = gifWifiRow.getString(1);
            String[] separated = currentString.split("-");
            TYPEGifWIFI=Integer.parseInt(separated[0]);
            TYPEGifMAXSizeAutoWIFI=Integer.parseInt(separated[1]);
        }
        // Each cursor is closed right after its row is read, before the next query opens another.
        gifWifiRow.close();
        Cursor imageWifiRow=DataBase.RunQueryWithResultMain("Select * from TSettingApp where ID='TYPEImageWIFI'");
        if(imageWifiRow.getCount()==0) {
            // The image Wi-Fi default is 2 MB (2097152 bytes), twice the GIF and mobile-image
            // defaults.
            TYPEImageWIFI=0;
            TYPEImageMAXSizeAutoWIFI=2097152;
        }
        else
        {
            imageWifiRow.moveToFirst();
            String currentString = imageWifiRow.getString(1);
            String[] separated = currentString.split("-");
            TYPEImageWIFI=Integer.parseInt(separated[0]);
            TYPEImageMAXSizeAutoWIFI=Integer.parseInt(separated[1]);
        }
        imageWifiRow.close();
        Cursor videoWifiRow=DataBase.RunQueryWithResultMain("Select * from TSettingApp where ID='TYPEVideoWIFI'");
        if(videoWifiRow.getCount()==0) {
            // Video defaults to 10 MB (10485760 bytes) on both networks, the middle of its 20-step
            // bar.
            TYPEVideoWIFI=0;
            TYPEVideoMAXSizeAutoWIFI=10485760;
        }
        else
        {
            videoWifiRow.moveToFirst();
            String currentString = videoWifiRow.getString(1);
            String[] separated = currentString.split("-");
            TYPEVideoWIFI=Integer.parseInt(separated[0]);
            TYPEVideoMAXSizeAutoWIFI=Integer.parseInt(separated[1]);
        }
        videoWifiRow.close();


        // The mobile rows follow the same read-or-default pattern under the MOB keys.
        Cursor gifMobileRow=DataBase.RunQueryWithResultMain("Select * from TSettingApp where ID='TYPEGifMOB'");
        if(gifMobileRow.getCount()==0) {
            TYPEGifMOB=0;
            TYPEGifMAXSizeAutoMOB=1048576;
        }
        else
        {
            gifMobileRow.moveToFirst();
            String currentString = gifMobileRow.getString(1);
            String[] separated = currentString.split("-");
            TYPEGifMOB=Integer.parseInt(separated[0]);
            TYPEGifMAXSizeAutoMOB=Integer.parseInt(separated[1]);
        }
        gifMobileRow.close();
        Cursor imageMobileRow=DataBase.RunQueryWithResultMain("Select * from TSettingApp where ID='TYPEImageMOB'");
        if(imageMobileRow.getCount()==0) {
            TYPEImageMOB=0;
            TYPEImageMAXSizeAutoMOB=1048576;
        }
        else
        {
            imageMobileRow.moveToFirst();
            String currentString = imageMobileRow.getString(1);
            String[] separated = currentString.split("-");
            TYPEImageMOB=Integer.parseInt(separated[0]);
            TYPEImageMAXSizeAutoMOB=Integer.parseInt(separated[1]);
        }
        imageMobileRow.close();
        Cursor videoMobileRow=DataBase.RunQueryWithResultMain("Select * from TSettingApp where ID='TYPEVideoMOB'");
        if(videoMobileRow.getCount()==0) {
            TYPEVideoMOB=0;
            TYPEVideoMAXSizeAutoMOB=10485760;
        }
        else
        {
            videoMobileRow.moveToFirst();
            String currentString = videoMobileRow.getString(1);
            String[] separated = currentString.split("-");
            TYPEVideoMOB=Integer.parseInt(separated[0]);
            TYPEVideoMAXSizeAutoMOB=Integer.parseInt(separated[1]);
        }
        videoMobileRow.close();



        //TEXT WIFI IMAGE
        if(TYPEImageWIFI==1)
        {
            // Three cases, checked in order. Type 1 shows "download all files" in red with the bar
            // at its max. Otherwise a stored size of exactly 10 bytes selects "receive on my
            // request". Any other size is shown in whole MB.
            txt1.setText("دانلود خودکار تمام فایل ها");
            txt1.setTextColor(Color.RED);
            imageWifiBar.setProgress(10);
        }
        else if(TYPEImageMAXSizeAutoWIFI==10)
        {
            // The value 10 here is not 10 MB but the 10-byte sentinel the listener stores at step
            // 0, so this branch maps it back to bar step 0.
            txt1.setText("دریافت با درخواست من");
            txt1.setTextColor(Color.parseColor("#006732"));
            imageWifiBar.setProgress(0);
        }
        else
        {
            // Bytes become MB by integer division. For example, the default 2097152 / 1024 / 1024
            // = 2, so the bar sits at step 2 and the label says 2 MB in "#003F67", because 2 is
            // not above 3.
            int sizeof=TYPEImageMAXSizeAutoWIFI/1024/1024;
            imageWifiBar.setProgress(sizeof);
            txt1.setText("دانلود خودکار تا حجم "+sizeof+" MB");
            // Above 3 MB the label takes "#B48600"; up to 3 MB it stays "#003F67".
            if(imageWifiBar.getProgress()>3)
            {
                txt1.setTextColor(Color.parseColor("#B48600"));
            }
            else
            {
                txt1.setTextColor(Color.parseColor("#003F67"));
            }
        }



    //TEXT WIFI GIF
        if(TYPEGifWIFI==1)
        {
            // GIF over Wi-Fi uses the same three-way mapping as the image label, with the same
            // 10-byte sentinel and the same 3 MB color threshold.
            txt2.setText("دانلود خودکار تمام فایل ها");
            txt2.setTextColor(Color.RED);
            gifWifiBar.setProgress(10);
        }
        else if(TYPEGifMAXSizeAutoWIFI==10)
        {
            txt2.setText("دریافت با درخواست من");
            gifWifiBar.setProgress(0);
            txt2.setTextColor(Color.parseColor("#006732"));
        }
        else
        {
            // The default GIF limit of 1048576 bytes gives 1048576 / 1024 / 1024 = 1, so step 1.
            int sizeof=TYPEGifMAXSizeAutoWIFI/1024/1024;
            gifWifiBar.setProgress(sizeof);
            txt2.setText("دانلود خودکار تا حجم "+sizeof+" MB");
            if(gifWifiBar.getProgress()>3)
            {
                txt2.setTextColor(Color.parseColor("#B48600"));
            }
            else
            {
                txt2.setTextColor(Color.parseColor("#003F67"));
            }
        }

     //TEXT WIFI VIDEO
        if(TYPEVideoWIFI==1)
        {
            // Video uses 20 both as its "all files" bar position and as its "on request" byte
            // sentinel. This matches the bar max and the value its listener writes at step 0.
            txt3.setText("دانلود خودکار تمام فایل ها");
            txt3.setTextColor(Color.RED);
            videoWifiBar.setProgress(20);
        }
        else if(TYPEVideoMAXSizeAutoWIFI==20)
        {
            txt3.setText("دریافت با درخواست من");
            videoWifiBar.setProgress(0);
            txt3.setTextColor(Color.parseColor("#006732"));
        }
        else
        {
            // The 10485760-byte video default gives step 10 and a "10 MB" label.
            int sizeof=TYPEVideoMAXSizeAutoWIFI/1024/1024;
            videoWifiBar.setProgress(sizeof);
            txt3.setText("دانلود خودکار تا حجم "+sizeof+" MB");
            // For video the color switches above 10 MB instead of above 3, so the default of 10
            // keeps "#003F67".
            if(videoWifiBar.getProgress()>10)
            {
                txt3.setTextColor(Color.parseColor("#B48600"));
            }
            else
            {
                txt3.setTextColor(Color.parseColor("#003F67"));
            }
        }

        //TEXT MOB IMAGE
        if(TYPEImageMOB==1)
        {
            // The mobile labels repeat the Wi-Fi mapping with their own fields and text views.
            txt12.setText("دانلود خودکار تمام فایل ها");
            txt12.setTextColor(Color.RED);
            imageMobBar.setProgress(10);
        }
        else if(TYPEImageMAXSizeAutoMOB==10)
        {
            txt12.setText("دریافت با درخواست من");
            txt12.setTextColor(Color.parseColor("#006732"));
            imageMobBar.setProgress(0);
        }
        else
        {
            // The mobile-image default of 1048576 bytes gives step 1 and a "1 MB" label.
            int sizeof=TYPEImageMAXSizeAutoMOB/1024/1024;
            imageMobBar.setProgress(sizeof);
            txt12.setText("دانلود خودکار تا حجم "+sizeof+" MB");
            if(imageMobBar.getProgress()>3)
            {
                txt12.setTextColor(Color.parseColor("#B48600"));
            }
            else
            {
                txt12.setTextColor(Color.parseColor("#003F67"));
            }
        }



        //TEXT MOB GIF
        if(TYPEGifMOB==1)
        {
            // GIF over mobile data: same sentinel of 10 and the same threshold of 3 as the other
            // GIF and image bars.
            txt22.setText("دانلود خودکار تمام فایل ها");
            txt22.setTextColor(Color.RED);
            gifMobBar.setProgress(10);
        }
        else if(TYPEGifMAXSizeAutoMOB==10)
        {
            txt22.setText("دریافت با درخواست من");
            gifMobBar.setProgress(0);
            txt22.setTextColor(Color.parseColor("#006732"));
        }
        else
        {
            int sizeof=TYPEGifMAXSizeAutoMOB/1024/1024;
            gifMobBar.setProgress(sizeof);
            txt22.setText("دانلود خودکار تا حجم "+sizeof+" MB");
            if(gifMobBar.getProgress()>3)
            {
                txt22.setTextColor(Color.parseColor("#B48600"));
            }
            else
            {
                txt22.setTextColor(Color.parseColor("#003F67"));
            }
        }


        //TEXT MOB VIDEO
        if(TYPEVideoMOB==1)
        {
            // Video over mobile data uses 20 for both the max step and the sentinel, and 10 MB for
            // the color threshold.
            txt23.setText("دانلود خودکار تمام فایل ها");
            txt23.setTextColor(Color.RED);
            videoMobBar.setProgress(20);
        }
        else if(TYPEVideoMAXSizeAutoMOB==20)
        {
            txt23.setText("دریافت با درخواست من");
            videoMobBar.setProgress(0);
            txt23.setTextColor(Color.parseColor("#006732"));
        }
        else
        {
            int sizeof=TYPEVideoMAXSizeAutoMOB/1024/1024;
            videoMobBar.setProgress(sizeof);
            txt23.setText("دانلود خودکار تا حجم "+sizeof+" MB");
            if(videoMobBar.getProgress()>10)
            {
                txt23.setTextColor(Color.parseColor("#B48600"));
            }
            else
            {
                txt23.setTextColor(Color.parseColor("#003F67"));
            }
        }




        // The listener is attached only after every bar has been positioned, so the setProgress
        // calls above persist nothing. It ignores fromUser, which means programmatic changes such
        // as the reset button are saved exactly like drags. It also writes to the table on every
        // step crossed during a drag.
        imageWifiBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int newType;
                int newSize;
                // Reaching the max step selects type 1 ("download all files"); every lower step is
                // type 0, a size limit.
                if(imageWifiBar.getProgress()==10)
                {
                    newType=1;
                }
                else
                {
                    newType=0;
                }
                // Each step is 1 MB. Step 4 gives 4194304 bytes, stored as "0-4194304", and
                // onCreate turns that back into step 4 in "#B48600". The top step 10 gives
                // "1-10485760". The largest product, 20 steps on a video bar, is 20971520, far
                // inside int range.
                int imageWifiBytes=imageWifiBar.getProgress()*1048576;
                // Step 0 would store 0, so it is replaced by the sentinel 10, which the loader in
                // onCreate reads back as "receive on my request" at bar 0.
                if(imageWifiBytes==0)
                {
                    imageWifiBytes=10;
                }
                newSize=imageWifiBytes;
                // This select only checks whether the row exists. The first save inserts it and
                // later saves update it, so each key keeps a single row.
                Cursor imageWifiRow=DataBase.RunQueryWithResultMain("Select * from TSettingApp where ID='TYPEImageWIFI'");
                if(imageWifiRow.getCount()==0)
                {
                    DataBase.RunQueryMain("Insert into TSettingApp values('TYPEImageWIFI','"+newType+"-"+newSize+"')");
                }
                else
                {
                    DataBase.RunQueryMain("update TSettingApp set VAL='"+newType+"-"+newSize+"' where ID='TYPEImageWIFI'");
                }
                imageWifiRow.close();

                // The label logic mirrors onCreate, but it reads the bar step directly instead of
                // converting bytes back to MB.
                if(newType==0)
                {
                    if(imageWifiBar.getProgress()==0)
                    {
                        txt1.setText("دریافت با درخواست من");
                        txt1.setTextColor(Color.parseColor("#006732"));
                    }
                    else
                    {
                        txt1.setText("دانلود خودکار تا حجم "+imageWifiBar.getProgress()+" MB");
                        if(imageWifiBar.getProgress()>3)
                        {
                            txt1.setTextColor(Color.parseColor("#B48600"));
                        }
                        else
                        {
                            txt1.setTextColor(Color.parseColor("#003F67"));
                        }
                    }
                }
                else
                {
                    txt1.setText("دانلود خودکار تمام فایل ها");
                    txt1.setTextColor(Color.RED);
                }
            }

            // The tracking callbacks are required by the interface; saving happens only in
            // onProgressChanged.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });



        // GIF over Wi-Fi runs the same save-and-relabel cycle as the image bar, under the
        // TYPEGifWIFI key, with the top step at 10 and the sentinel at 10.
        gifWifiBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int newType;
                int newSize;
                if(gifWifiBar.getProgress()==10)
                {
                    newType=1;
                }
                else
                {
                    newType=0;
                }
                // Step 3, for example, stores "0-3145728"; the label shows 3 MB in "#003F67"
                // because 3 is not above 3.
                int gifWifiBytes=gifWifiBar.getProgress()*1048576;
                if(gifWifiBytes==0)
                {
                    gifWifiBytes=10;
                }
                newSize=gifWifiBytes;
                Cursor gifWifiRow=DataBase.RunQueryWithResultMain("Select * from TSettingApp where ID='TYPEGifWIFI'");
                if(gifWifiRow.getCount()==0)
                {
                    DataBase.RunQueryMain("Insert into TSettingApp values('TYPEGifWIFI','"+newType+"-"+newSize+"')");
                }
                else
                {
                    DataBase.RunQueryMain("update TSettingApp set VAL='"+newType+"-"+newSize+"' where ID='TYPEGifWIFI'");
                }
                gifWifiRow.close();

                if(newType==0)
                {
                    if(gifWifiBar.getProgress()==0)
                    {
                        txt2.setText("دریافت با درخواست من");
                        txt2.setTextColor(Color.parseColor("#006732"));
                    }
                    else
                    {
                        txt2.setText("دانلود خودکار تا حجم "+gifWifiBar.getProgress()+" MB");
                        if(gifWifiBar.getProgress()>3)
                        {
                            txt2.setTextColor(Color.parseColor("#B48600"));
                        }
                        else
                        {
                            txt2.setTextColor(Color.parseColor("#003F67"));
                        }
                    }
                }
                else
                {
                    txt2.setText("دانلود خودکار تمام فایل ها");
                    txt2.setTextColor(Color.RED);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        // Video over Wi-Fi differs from the image and GIF bars in three ways: the top step is 20,
        // the step-0 sentinel is 20 bytes, and the color threshold is 10 MB.
        videoWifiBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int newType;
                int newSize;
                if(videoWifiBar.getProgress()==20)
                {
                    newType=1;
                }
                else
                {
                    newType=0;
                }
                int videoWifiBytes=videoWifiBar.getProgress()*1048576;
                if(videoWifiBytes==0)
                {
                    // The sentinel here is 20, not 10, because the video loader in onCreate tests
                    // for 20 to choose "receive on my request".
                    videoWifiBytes=20;
                }
                newSize=videoWifiBytes;
                Cursor videoWifiRow=DataBase.RunQueryWithResultMain("Select * from TSettingApp where ID='TYPEVideoWIFI'");
                if(videoWifiRow.getCount()==0)
                {
                    DataBase.RunQueryMain("Insert into TSettingApp values('TYPEVideoWIFI','"+newType+"-"+newSize+"')");
                }
                else
                {
                    DataBase.RunQueryMain("update TSettingApp set VAL='"+newType+"-"+newSize+"' where ID='TYPEVideoWIFI'");
                }
                videoWifiRow.close();

                if(newType==0)
                {
                    if(videoWifiBar.getProgress()==0)
                    {
                        txt3.setText("دریافت با درخواست من");
                        txt3.setTextColor(Color.parseColor("#006732"));
                    }
                    else
                    {
                        txt3.setText("دانلود خودکار تا حجم "+videoWifiBar.getProgress()+" MB");
                        if(videoWifiBar.getProgress()>10)
                        {
                            txt3.setTextColor(Color.parseColor("#B48600"));
                        }
                        else
                        {
                            txt3.setTextColor(Color.parseColor("#003F67"));
                        }
                    }
                }
                else
                {
                    txt3.setText("دانلود خودکار تمام فایل ها");
                    txt3.setTextColor(Color.RED);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        // Image over mobile data follows the image Wi-Fi cycle, but writes the TYPEImageMOB row
        // and relabels txt12.
        imageMobBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int newType;
                int newSize;
                if(imageMobBar.getProgress()==10)
                {
                    newType=1;
                }
                else
                {
                    newType=0;
                }
                int imageMobBytes=imageMobBar.getProgress()*1048576;
                if(imageMobBytes==0)
                {
                    imageMobBytes=10;
                }
                newSize=imageMobBytes;
                Cursor imageMobileRow=DataBase.RunQueryWithResultMain("Select * from TSettingApp where ID='TYPEImageMOB'");
                if(imageMobileRow.getCount()==0)
                {
                    DataBase.RunQueryMain("Insert into TSettingApp values('TYPEImageMOB','"+newType+"-"+newSize+"')");
                }
                else
                {
                    DataBase.RunQueryMain("update TSettingApp set VAL='"+newType+"-"+newSize+"' where ID='TYPEImageMOB'");
                }
                imageMobileRow.close();

                if(newType==0)
                {
                    if(imageMobBar.getProgress()==0)
                    {
                        txt12.setText("دریافت با درخواست من");
                        txt12.setTextColor(Color.parseColor("#006732"));
                    }
                    else
                    {
                        txt12.setText("دانلود خودکار تا حجم "+imageMobBar.getProgress()+" MB");
                        if(imageMobBar.getProgress()>3)
                        {
                            txt12.setTextColor(Color.parseColor("#B48600"));
                        }
                        else
                        {
                            txt12.setTextColor(Color.parseColor("#003F67"));
                        }
                    }
                }
                else
                {
                    txt12.setText("دانلود خودکار تمام فایل ها");
                    txt12.setTextColor(Color.RED);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });



        // GIF over mobile data follows the GIF Wi-Fi cycle, but writes the TYPEGifMOB row and
        // relabels txt22.
        gifMobBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int newType;
                int newSize;
                if(gifMobBar.getProgress()==10)
                {
                    newType=1;
                }
                else
                {
                    newType=0;
                }
                int gifMobBytes=gifMobBar.getProgress()*1048576;
                if(gifMobBytes==0)
                {
                    gifMobBytes=10;
                }
                newSize=gifMobBytes;
                Cursor gifMobileRow=DataBase.RunQueryWithResultMain("Select * from TSettingApp where ID='TYPEGifMOB'");
                if(gifMobileRow.getCount()==0)
                {
                    DataBase.RunQueryMain("Insert into TSettingApp values('TYPEGifMOB','"+newType+"-"+newSize+"')");
                }
                else
                {
                    DataBase.RunQueryMain("update TSettingApp set VAL='"+newType+"-"+newSize+"' where ID='TYPEGifMOB'");
                }
                gifMobileRow.close();

                if(newType==0)
                {
                    if(gifMobBar.getProgress()==0)
                    {
                        txt22.setText("دریافت با درخواست من");
                        txt22.setTextColor(Color.parseColor("#006732"));
                    }
                    else
                    {
                        txt22.setText("دانلود خودکار تا حجم "+gifMobBar.getProgress()+" MB");
                        if(gifMobBar.getProgress()>3)
                        {
                            txt22.setTextColor(Color.parseColor("#B48600"));
                        }
                        else
                        {
                            txt22.setTextColor(Color.parseColor("#003F67"));
                        }
                    }
                }
                else
                {
                    txt22.setText("دانلود خودکار تمام فایل ها");
                    txt22.setTextColor(Color.RED);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        // Video over mobile data follows the video Wi-Fi cycle, with 20 as both the top step and
        // the sentinel, writing the TYPEVideoMOB row.
        videoMobBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int newType;
                int newSize;
                if(videoMobBar.getProgress()==20)
                {
                    newType=1;
                }
                else
                {
                    newType=0;
                }
                int videoMobBytes=videoMobBar.getProgress()*1048576;
                if(videoMobBytes==0)
                {
                    // Storing 20 keeps this bar consistent with the loader's test for
                    // TYPEVideoMAXSizeAutoMOB == 20.
                    videoMobBytes=20;
                }
                newSize=videoMobBytes;
                Cursor videoMobileRow=DataBase.RunQueryWithResultMain("Select * from TSettingApp where ID='TYPEVideoMOB'");
                if(videoMobileRow.getCount()==0)
                {
                    DataBase.RunQueryMain("Insert into TSettingApp values('TYPEVideoMOB','"+newType+"-"+newSize+"')");
                }
                else
                {
                    DataBase.RunQueryMain("update TSettingApp set VAL='"+newType+"-"+newSize+"' where ID='TYPEVideoMOB'");
                }
                videoMobileRow.close();

                if(newType==0)
                {
                    if(videoMobBar.getProgress()==0)
                    {
                        txt23.setText("دریافت با درخواست من");
                        txt23.setTextColor(Color.parseColor("#006732"));
                    }
                    else
                    {
                        txt23.setText("دانلود خودکار تا حجم "+videoMobBar.getProgress()+" MB");
                        if(videoMobBar.getProgress()>10)
                        {
                            txt23.setTextColor(Color.parseColor("#B48600"));
                        }
                        else
                        {
                            txt23.setTextColor(Color.parseColor("#003F67"));
                        }
                    }
                }
                else
                {
                    txt23.setText("دانلود خودکار تمام فایل ها");
                    txt23.setTextColor(Color.RED);
                }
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
     * Styles the window from Sync.Theme, split on "~": index 0 colors the toolbar, and index 1
     * colors the navigation and status bars. It then installs the toolbar as the action bar, with
     * an up arrow and the given caption.
     */
    public void setTheme(String title)
    {
        // Each try block swallows every exception, so a missing or malformed theme string leaves
        // the default colors. In the second block, a failure skips every step after it, including
        // the caption and the status bar color.
        try {
            // Navigation and status bar colors can be set only from API 21 (Lollipop) on.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
            {
                getWindow().setNavigationBarColor(Color.parseColor(Sync.Theme.split("~")[1]));
            }
        } catch (Exception ignored) {
        }
        try {
            Toolbar toolbar1 = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar1);
            toolbar1.setBackgroundColor(Color.parseColor(Sync.Theme.split("~")[0]));
            // The framework title is blanked so that only the custom toolbarMessage view shows a
            // caption.
            setTitle("");
            // getSupportActionBar is called only after setSupportActionBar has installed the
            // toolbar above.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            // The toolbar caption uses the same asset font as the rest of the screen.
            Typeface typeface = Typeface.createFromAsset(getAssets(),  "Fonts/BHoma.ttf");
            TextView toolbarMessage=toolbar1.findViewById(R.id.toolbarMessage);
            toolbarMessage.setText(title);
            toolbarMessage.setTypeface(typeface);

            Window window = getWindow();
            // Clearing the translucent-status flag and enabling system bar backgrounds lets the
            // window draw the status bar color set below.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
            {
                window.setStatusBarColor(Color.parseColor(Sync.Theme.split("~")[1]));
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home id is the up arrow enabled in setTheme, and it leaves the screen through
        // onBackPressed; every other item goes to the superclass.
        switch(item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }
}
