/*
 * Shows one image or video in a window protected by FLAG_SECURE for a limited time, then closes
 * and marks the message as viewed. onCreate reads the path from the intent. A path containing
 * ".mp4" plays in the VideoView while MyAsync polls the playback position into the progress bar.
 * Any other path loads into the ImageView through Glide, and a successful load starts
 * StartProgres, which ticks the bar to 110 and then finishes. The Exit flag is set by video
 * completion and by onDestroy, and the polling loop reads it as its stop signal. onDestroy appends
 * "[VIEW]" to the stored message row selected by ID.
 */
package in.prirero.messenger;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.VideoView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;

import in.prirero.messenger.ui.result.AdapterALL;

public class SecureShow extends AppCompatActivity {
    ProgressBar progress;
    /**
     * Counts 50 ms ticks of the image timer; at 110 ticks the screen closes, so an image stays up
     * for about 110 × 50 = 5500 ms.
     */
    int progressTicks = 0;
    ImageView imageSec;
    VideoView videoView;
    int ID = 0;
    /**
     * Written on the main thread and read by MyAsync's loop on its worker thread; true makes that
     * loop return.
     */
    boolean Exit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Thread.setDefaultUncaughtExceptionHandler(new TaggedExceptionHandler("SecureShow"));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secure_show);
        Intent intent = getIntent();
        ID = intent.getIntExtra("ID", 0);
        String Path = intent.getStringExtra("Path");
        // Paths with the VIDEO-com.gif suffix become .mp4 so the check below sends them to the
        // video branch. This line is outside the try, so a missing Path extra throws here.
        Path = Path.replace("VIDEO-com.gif", ".mp4");
        try {
            // FLAG_SECURE keeps the window content out of screenshots and off non-secure displays.
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
            progress = findViewById(R.id.progress);
            // 110 matches the tick limit in StartProgres; the video branch resets the max to 100
            // because MyAsync publishes percentages.
            progress.setMax(110);
            progress.setProgress(0);
            imageSec = findViewById(R.id.imageSec);
            videoView = findViewById(R.id.videoSecr);
            // ".mp4" may appear anywhere in the path, not only at the end.
            int CHK = Path.indexOf(".mp4", 0);
            if (CHK >= 0) {
                progress.setProgress(0);
                progress.setMax(100);
                videoView.setVisibility(View.VISIBLE);
                videoView.setVideoPath(Path);
                imageSec.setVisibility(View.GONE);
                // Exit is set before finish so the polling loop in MyAsync stops instead of
                // reading a released VideoView.
                videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        Exit = true;
                        finish();
                    }
                });
                SecureShow.MyAsync myAsync = new SecureShow.MyAsync();
                myAsync.execute();
                videoView.setVisibility(View.VISIBLE);

            } else {
                videoView.setVisibility(View.GONE);
                // A failed load closes the screen at once; a successful load starts the timed
                // close. The fixed signature keeps one cache entry per path.
                Glide.with(SecureShow.this)
                        .load(Path)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .signature(new ObjectKey("1"))
                        .error(AdapterALL.Loading())
                        .placeholder(AdapterALL.Loading())
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                try {
                                    finish();
                                } catch (Exception ex) {

                                }
                                // Returning false leaves the error drawable or the loaded image to
                                // Glide.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                try {
                                    StartProgres();
                                } catch (Exception ex) {

                                }
                                return false;
                            }
                        }).into(imageSec);
            }
        } catch (Exception ex) {

        }


    }

    @Override
    protected void onDestroy() {
        Cursor messageCursor;
        Exit = true;
        try {
            // Column index 3 of the matched row is taken as the message text that receives the
            // "[VIEW]" suffix.
            messageCursor = DataBase.RunQueryWithResult(Sync.RUNIDUSER, "Select * from TMessages where ID='" + ID + "'");
            if (messageCursor.getCount() != 0) {
                messageCursor.moveToFirst();
                // Quotes in the stored message are doubled so the SQL literal stays intact
                DataBase.RunQuery(Sync.RUNIDUSER, "Update TMessages set Message='" + messageCursor.getString(3).replace("'", "''") + "[VIEW]' where ID='" + ID + "'");
            }
        } catch (Exception ex) {

        }
        super.onDestroy();
        MainFirst.RemRam(this);
    }

    /**
     * Re-posts itself every 50 ms instead of looping, so the UI stays responsive. new Handler()
     * binds to the calling thread's looper, so this must start on the main thread, as it does from
     * Glide's callback.
     */
    void StartProgres() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                progressTicks++;
                progress.setProgress(progressTicks);
                if (progressTicks >= 110) {
                    finish();
                } else {
                    StartProgres();
                }
            }
        }, 50);
    }

    private class MyAsync extends AsyncTask<Void, Integer, Void> {
        int duration = 0;
        int current = 0;

        @Override
        protected Void doInBackground(Void... voids) {
            // start() comes before the prepared listener is set, so duration stays 0 until
            // onPrepared runs.
            videoView.start();
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    duration = videoView.getDuration();
                }
            });
            try {
                // Polls with no pause. Each pass turns the position into a percentage: 3000 ms of
                // a 12000 ms clip gives 3000 × 100 / 12000 = 25. While duration is still 0 the
                // division throws ArithmeticException, and the inner catch absorbs it so polling
                // goes on.
                while (true) {
                    if (Exit == true) {
                        return null;
                    }
                    current = videoView.getCurrentPosition();
                    try {
                        publishProgress((current * 100) / duration);
                        // Stops once the bar reaches 100, so the loop ends near the end of the
                        // clip even if Exit is never set.
                        if (progress.getProgress() >= 100) {
                            return null;
                        }
                    } catch (Exception ex) {

                    }
                    if (progress.getProgress() > 100) {
                        return null;
                    }
                }
            } catch (Exception ex) {

            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            System.out.println(values[0]);
            // onProgressUpdate runs on the main thread, so the ProgressBar is touched only there.
            progress.setProgress(values[0]);
        }
    }
}
