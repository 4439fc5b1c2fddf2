package in.prirero.messenger;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

public class ActivityLogin extends AppCompatActivity {
    boolean Start = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler("Login"));
        setContentView(R.layout.activity_login);
        Data.StateCheckServer("", "");
        ImageView image = findViewById(R.id.image);
        try {
            // Any load error is swallowed. Both the placeholder and the error image are
            // ic_launcher, so the logo view never stays empty.
            Glide.with(getApplicationContext()).
                    load(Data.URLSERVER + "/Logo.gif?x=1").
                    placeholder(R.drawable.ic_launcher).
                    error(R.drawable.ic_launcher).
                    into(image);
        } catch (Exception ignored) {
        }

        // After 2000 ms this opens NumberLogin and finishes the login screen. The Start flag makes
        // the runnable act only once if it runs again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Start)
                    return;
                Start = true;
                Intent intent = new Intent(ActivityLogin.this, NumberLogin.class);
                startActivity(intent);
                finish();
                NumberLogin.Types = 0;

            }
        }, 2000);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
