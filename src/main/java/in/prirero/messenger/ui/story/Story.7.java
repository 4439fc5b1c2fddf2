package in.prirero.messenger.ui.story;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.otaliastudios.cameraview.CameraView;

import in.prirero.messenger.CreateTheme;
import in.prirero.messenger.Data;
import in.prirero.messenger.ListAD;
import in.prirero.messenger.R;
import in.prirero.messenger.Sync;
import in.prirero.messenger.ToastC;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Story editor screen. Generate turns the background layer (layBack) and the overlay layer (lay)
 * into one bracketed text payload and sends it as a StoryAdd request.
 */
public class Story extends AppCompatActivity implements RecycleViewSticker.ItemClickListener {

    /**
     * Appended after the "`%^" marker at the end of every StoryAdd payload.
     */
    public int TimeViewHourse = 24;
    public ImageButton btnSendStory;
    /**
     * Indexed by the integer each text overlay stores under the R.id.rvTAG tag, so that index must
     * be within this list's range.
     */
    List<ListAD.CatchFont> LF = new ArrayList<>();
    CameraView camera = null;
    String ColorBack1 = "";
    String ColorBack2 = "";
    String ColorBack3 = "";
    int TypeGredint = 1;
    public String URLUpload = "";
    /**
     * While this is -1, Generate only asks for StoryEnableUser and returns without building
     * anything.
     */
    public int State = -1;
    RelativeLayout lay;
    RelativeLayout layBack;
    ImageView backforcamera;
    public ImageView takepic;

    // Serializes the background and overlay views into the story payload and sends it.
    void Generate() {
        // Retrying from the dialog calls BackOnline and then Generate again, which checks
        // Sync.Online again, so a still-offline account gets the same dialog.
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

            // AlertDialog builds its views only when shown, so these lookups must come after
            // show().
            TextView textView = (TextView) dialog.findViewById(android.R.id.message);
            TextView alertTitle = (TextView) dialog.findViewById(R.id.alertTitle);
            Button button1 = (Button) dialog.findViewById(android.R.id.button1);
            Button button2 = (Button) dialog.findViewById(android.R.id.button2);
            Button button3 = (Button) dialog.findViewById(android.R.id.button3);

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
            // Every exit that does not send makes the send button visible again, so the user can
            // retry.
            btnSendStory.setVisibility(View.VISIBLE);
        } else {
            if (State == -1) {
                Data.DownloadString("StoryEnableUser", false, "");
                btnSendStory.setVisibility(View.VISIBLE);
                ToastC.ToastShow("مجدد امتحان کنید");
                return;
            }
            // Only one background file is uploaded per story. Each matching background child
            // overwrites this, so the last one wins.
            URLUpload = "";
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int WIDTHSCREEN = dm.widthPixels;
            int HEIGHTSCREEN = dm.heightPixels;
            // Header only, e.g. 1080x2340 gives "[WS=1080,HS=2340,]", which is 18 characters. Each
            // element after it is "[key=value,...,]".
            String VALUE = "[WS=" + WIDTHSCREEN + ",HS=" + HEIGHTSCREEN + ",]";
            // Every background child must carry a tag, because getTag().toString() is called
            // without a null check. Children that are neither a .mp4 nor an ImageView add nothing.
            for (int ij = 0; ij < layBack.getChildCount(); ij++) {
                View v = layBack.getChildAt(ij);
                // A media tag has the form "path?a?b...". VA[0] is the local file to upload, and
                // the later parts are copied into the element.
                if (v.getTag().toString().indexOf(".mp4", 0) >= 0) {
                    String[] VA = v.getTag().toString().split("[?]");
                    URLUpload = VA[0];
                    // [URLSIZE] and [URLREPLACE] are written literally. The real path goes only
                    // into URLUpload.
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
                        // A generated gradient has nothing to upload. Its whole tag, colours and
                        // radii included, is sent as is.
                        VALUE += "[T=i,S=b," +
                                "WH=" + v.getWidth() + "-" + v.getHeight() +
                                ",tag=" + v.getTag() +
                                ",XS=" + v.getScaleX() +
                                ",YS=" + v.getScaleY() +
                                ",X=" + v.getX() + ",Y=" + v.getY() + ",R=" + v.getRotation() + ",]";

                    }
                }
            }
            for (int i = 0; i < lay.getChildCount(); i++) {
                View v = lay.getChildAt(i);
                // Button and EditText both extend TextView, so Button must be tested before
                // TextView or buttons would be written as "T=t".
                if (v instanceof Button) {
                    String Tag = String.valueOf(v.getTag());
                    float SX = v.getScaleX();
                    float SY = v.getScaleY();
                    float X = v.getX();
                    float Y = v.getY();
                    float R = v.getRotation();
                    Button txt = ((Button) v);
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
                        // An overlay image tag needs at least four "?" parts: path, Round, Alpha
                        // and FSize. The path is sent directly and is not set as URLUpload.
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
                    // The R.id.rvTAG tag must be an Integer, or this cast fails.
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
                    // Other views are containers recognised only by their tag. A tag other than
                    // QUESTION or QUIZE adds nothing.
                    if (v.getTag().equals("QUESTION")) {
                        EditText txtSms = (EditText) v.findViewById(R.id.txt1Qstory);
                        VALUE += "[T=QUESTION^" + NoAccept(txtSms.getText().toString()) +
                                ",WH=" + v.getWidth() + "-" + v.getHeight() +
                                ",tag=" + v.getTag() +
                                ",XS=" + v.getScaleX() + "," +
                                "YS=" + v.getScaleY() +
                                ",X=" + v.getX() + ",Y=" + v.getY() + ",R=" + v.getRotation() + ",]";
                    } else if (v.getTag().equals("QUIZE")) {
                        EditText txt1 = (EditText) v.findViewById(R.id.txtUpQuizestory);
                        EditText opt1 = (EditText) v.findViewById(R.id.quizeOptionstory1);
                        EditText opt2 = (EditText) v.findViewById(R.id.quizeOptionstory2);
                        EditText opt3 = (EditText) v.findViewById(R.id.quizeOptionstory3);
                        EditText opt4 = (EditText) v.findViewById(R.id.quizeOptionstory4);
                        Button btnA = (Button) v.findViewById(R.id.SA);
                        Button btnB = (Button) v.findViewById(R.id.SB);
                        Button btnC = (Button) v.findViewById(R.id.SC);
                        Button btnD = (Button) v.findViewById(R.id.SD);

                        // The answer is the first of A to D whose button tag is "ACTIVE". If none
                        // is marked, it falls back to "A".
                        String Active = btnA.getTag().toString().equals("ACTIVE") ? "A" : btnB.getTag().toString().equals("ACTIVE") ? "B" : btnC.getTag().toString().equals("ACTIVE") ? "C" : btnD.getTag().toString().equals("ACTIVE") ? "D" : "A";
                        // The question needs at least 2 characters, and each visible option needs
                        // at least 1.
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
                        // Options 1 and 2 are always sent, even when hidden. Hidden options 3 and
                        // 4 are sent as "0".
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
                        // The quiz fields are joined with "^" inside the T value, in this order:
                        // question, four options, answer.
                        VALUE += "[T=QUIZE^" + NoAccept(txt1.getText().toString()) + "^" + O1 + "^" + O2 + "^" + O3 + "^" + O4 + "^" + Active +
                                ",WH=" + v.getWidth() + "-" + v.getHeight() +
                                ",tag=" + v.getTag() +
                                ",XS=" + v.getScaleX() + "," +
                                "YS=" + v.getScaleY() +
                                ",X=" + v.getX() + ",Y=" + v.getY() + ",R=" + v.getRotation() + ",]";

                    }
                }
            }
            // With no elements, only the header remains, which is at most 20 characters for
            // 5-digit sizes. Any single element pushes the length past 25.
            if (VALUE.length() < 25) {
                btnSendStory.setVisibility(View.VISIBLE);
                ToastC.ToastShow("یک استوری بسازید !");
                return;
            }
            // The upload is started before the StoryAdd request is sent.
            if (!URLUpload.equals("")) SendUplod();
            Data.DownloadString("StoryAdd", false, VALUE + "`%^" + TimeViewHourse);
        }
    }

    // Strips characters that would break the payload format.
    public String NoAccept(String TEXT) {
        // For example, "a,b=c@d" becomes "abcATSd". "@" is swapped for "ATS" rather than removed,
        // and commas, "=", "'", "~" and "[" are removed.
        return TEXT.replace("@", "ATS").replace("[", "").replace("[",
                "").replace(",", "").replace("=", "").replace("'", "").replace("~", "");
    }

    /**
     * Swaps the screen from camera mode to editing over a random three-colour gradient background.
     * Can be called again from btnGernateAgain to get new colours.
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

        // This local lookup hides the btnSendStory field, which this method does not assign.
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

        // The camera is only closed and hidden if it was created, so it can be null here.
        if (camera != null) {
            camera.close();
            camera.setVisibility(View.GONE);
        }
        RecyclerView RvSticker = findViewById(R.id.rvTAG);
        RvSticker.setVisibility(View.GONE);
        RecyclerView RvFont = findViewById(R.id.rvTAG2);
        RvFont.setVisibility(View.GONE);
        Random rand = new Random();
        // The mask drops the alpha byte so exactly six hex digits remain, e.g. r=255, g=0, b=16
        // gives "#FF0010".
        ColorBack1 = String.format("#%06X", 0xFFFFFF & Color.argb(255, rand.nextInt(256), rand.nextInt(256), rand.nextInt(256)));
        ColorBack2 = String.format("#%06X", 0xFFFFFF & Color.argb(255, rand.nextInt(256), rand.nextInt(256), rand.nextInt(256)));
        ColorBack3 = String.format("#%06X", 0xFFFFFF & Color.argb(255, rand.nextInt(256), rand.nextInt(256), rand.nextInt(256)));
        String Type = "";
        ImageView img = CreateImage("", true, "0");
        // Values 0 and 1 both become TOP_BOTTOM, so it is picked half the time, while LEFT_RIGHT
        // and ZARB are each picked a quarter of the time.
        TypeGredint = rand.nextInt(4);
        if (TypeGredint == 1 || TypeGredint == 0) {
            TypeGredint = 1;
            Type = "TOP_BOTTOM";
        } else if (TypeGredint == 2) Type = "LEFT_RIGHT";
        else if (TypeGredint == 3) Type = "ZARB";
        // Must contain "gradient" so that Generate writes this image with its tag and does not
        // treat it as a file to upload.
        String TAG = "gradient-" + Type + "-" +
                ColorBack1 + "-" + ColorBack2 + "-" + ColorBack3 + "~" +
                "Radius-10-10-10-10-10-10-10-10-10~";
        img.setBackground(CreateTheme.CCREATEStory(this, TAG));
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        params.setMargins(0, 0, 0, 0);
        img.setLayoutParams(params);
        // The same tag that built the background is stored on the view, and Generate later sends
        // that tag.
        img.setTag(TAG);
    }
}
