package in.prirero.messenger;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The call screen. Started with extras HOST (true on the caller's side, whose Ring was already
 * sent), USER, Name, Image and UserID. It shows the call and its state; BUSY holds while it is up,
 * IDCALL is the id of the call ("0" for an outgoing call that has no id yet). The call's audio is
 * a device and is not part of this source.
 */
public class CALL2 extends AppCompatActivity {
    public static boolean BUSY = false;
    public static String IDCALL = "0";
    /** The call screen that is up, or null. */
    public static CALL2 AC;

    TextView txtName, txtUserID, txtState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BUSY = true;
        AC = this;
        Typeface T = Typeface.createFromAsset(getAssets(), "Fonts/BHoma.ttf");
        LinearLayout L = new LinearLayout(this);
        L.setOrientation(LinearLayout.VERTICAL);
        L.setGravity(Gravity.CENTER);
        L.setBackgroundColor(Color.BLACK);
        txtName = new TextView(this);
        txtUserID = new TextView(this);
        txtState = new TextView(this);
        for (TextView t : new TextView[]{txtName, txtUserID, txtState}) {
            t.setTypeface(T);
            t.setTextColor(Color.WHITE);
            t.setGravity(Gravity.CENTER);
            L.addView(t);
        }
        txtName.setTextSize(24);
        txtName.setText(getIntent().getStringExtra("Name"));
        txtUserID.setText(getIntent().getStringExtra("UserID"));
        txtState.setText(getIntent().getBooleanExtra("HOST", false) ? "در حال برقراری تماس ..." : "تماس ورودی");
        Button End = new Button(this);
        End.setTypeface(T);
        End.setText("قطع تماس");
        End.setOnClickListener(v -> finish());
        L.addView(End);
        setContentView(L);
        // the answer to Ring may have come before this screen
        if (getIntent().getBooleanExtra("HOST", false) && !IDCALL.equals("0"))
            Ringing(IDCALL);
    }

    /** The server's answer to Ring: the call's id, or "0" when the user is not there. */
    public void Ringing(String id) {
        if (id.equals("0")) {
            ToastC.ToastShow(this, "کاربر یافت نشد");
            finish();
            return;
        }
        txtState.setText("در حال زنگ خوردن ...");
    }

    @Override
    protected void onDestroy() {
        BUSY = false;
        IDCALL = "0";
        if (AC == this) AC = null;
        super.onDestroy();
    }
}
