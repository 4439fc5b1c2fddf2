/*
 * Shows a list of invitation posts fetched through Data.DownloadString and lets the user open one
 * or delete all of them. onCreate requests "SocialListMainInvate" and publishes the instance in
 * the static AC. SocialListMain then parses a result encoded with backticks and tildes through
 * GenrateRow into Li, which AdapterList renders in the ListView. Tapping a row goes through
 * SelectItem, which marks the post viewed and opens MainQR. The Remove menu item asks for
 * confirmation before requesting "RemoveInvateAll", and that dialog is built on AC, which finish
 * clears.
 */
package in.prirero.messenger.ui.social;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;

import com.google.android.material.snackbar.Snackbar;

import in.prirero.messenger.Data;
import in.prirero.messenger.DataBase;
import in.prirero.messenger.ListAD;
import in.prirero.messenger.MainFirst;
import in.prirero.messenger.PlayerCheck;
import in.prirero.messenger.R;
import in.prirero.messenger.Sync;
import in.prirero.messenger.ToastC;
import in.prirero.messenger.TaggedExceptionHandler;
import in.prirero.messenger.ui.socialResult.MainQR;
import in.prirero.messenger.ui.story.StoryLoader;

import java.util.ArrayList;
import java.util.List;

public class Invate extends AppCompatActivity {
    /**
     * Static handle to the running instance, set in onCreate and set back to null in finish, so it
     * is null whenever this screen is not active.
     */
    public static Invate AC;
    /**
     * Accumulated rows; SocialListMain only appends to this list, so each further result adds to
     * the rows already shown.
     */
    public List<ListAD.SocialData> Li = new ArrayList<>();
    /**
     * Stays null until the first successful SocialListMain result builds it; later results reuse
     * it through setList.
     */
    public AdapterList Ar = null;
    public ListView Lv = null;
    ProgressBar loadingBar;

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        // Replaces the process-wide default handler, so from here on uncaught exceptions on any
        // thread are reported under the tag "Invate".
        Thread.setDefaultUncaughtExceptionHandler(new TaggedExceptionHandler("Invate"));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invate);
        Lv = findViewById(R.id.listMain);
        loadingBar = findViewById(R.id.progressMain);

        setTheme("دعوت نامه ها");

        // AC is assigned before the request is issued, so the instance is already registered when
        // the download is started.
        AC = this;
        Data.DownloadString("SocialListMainInvate", false, "");
        Lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                SelectItem(position);
            }
        });
    }

    @Override
    public void finish() {

        AC = null;
        super.finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The only custom item; onOptionsItemSelected treats every item other than home as this
        // one.
        menu.add("Remove").setIcon(R.drawable.delete).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MainFirst.RemRam(this);
    }

    /**
     * Items is either an error code or rows separated by backticks, with fields separated by
     * tildes. "-100" shows a right-to-left snackbar and keeps the screen open, while "-200" shows
     * a toast and closes the activity.
     */
    public void SocialListMain(String Items) {
        if (Items.equals("-100")) {
            Snackbar snackbar = Snackbar.make(getWindow().getDecorView().getRootView(), "اتصال به سرور برقرار نشد", Snackbar.LENGTH_LONG)
                    .setAction("Action", null);
            View snackbarView = snackbar.getView();
            // Sync.Theme holds colours separated by tildes; index 0 colours the toolbar and
            // snackbar, and index 1 colours the system bars in setTheme.
            snackbarView.setBackgroundColor(Color.parseColor(Sync.Theme.split("~")[0]));
            TextView tv = snackbarView.findViewById(R.id.snackbar_text);
            tv.setTypeface(Typeface.createFromAsset(this.getAssets(), "Fonts/BHoma.ttf"));
            ViewCompat.setLayoutDirection(snackbarView, ViewCompat.LAYOUT_DIRECTION_RTL);
            snackbar.show();
            return;
        }
        if (Items.equals("-200")) {
            ToastC.ToastShow(getApplicationContext(), "دعوت نامه ای وجود ندارد");
            this.finish();
            return;
        }
        String[] rows;
        String[] cols;
        rows = Items.split("`");
        for (String s : rows) {
            cols = s.split("~");
            ListAD.SocialData sd;
            // A row that throws, or that GenrateRow rejects as malformed or as a private post
            // between strangers, is skipped silently, so one bad row does not drop the others.
            try {

                sd = Invate.GenrateRow(cols);
                if (sd != null)
                    Li.add(sd);

            } catch (Exception e) {

            }

        }
        // The first result sets up the divider, hides the progress bar and attaches the adapter;
        // later results only refresh the existing adapter.
        if (Ar == null) {
            Ar = new AdapterList(Invate.this, R.layout.rowmainsocial, Li, false, 1, false, false);
            ColorDrawable sage = new ColorDrawable(Color.parseColor("#cce6ff"));
            Lv.setDivider(sage);
            Lv.setDividerHeight(5);
            loadingBar.setVisibility(View.GONE);
            Lv.setAdapter(Ar);
        } else {

            Ar.setList(Li);
            Ar.notifyDataSetChanged();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            AlertDialog alertDialog;
            // Built on AC rather than this; the two refer to the same instance while the activity
            // is alive.
            alertDialog = new AlertDialog.Builder(Invate.AC)
                    .setTitle("حذف")
                    .setCancelable(true)
                    .setIcon(R.drawable.delete)
                    .setMessage("آیا میخواهید تمام دعوت نامه ها را حذف کنید ؟")
                    .setNegativeButton("بازگشت", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {

                        }
                    })
                    .setPositiveButton("حذف", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {

                            Data.DownloadString("RemoveInvateAll", false, "");

                        }
                    })
                    .setIcon(R.drawable.informaion).show();

            // Dialog views exist only after show() has run, so fonts and night colours are applied
            // afterwards.
            TextView textView = alertDialog.findViewById(android.R.id.message);
            TextView alertTitle = alertDialog.findViewById(R.id.alertTitle);
            Button button1 = alertDialog.findViewById(android.R.id.button1);
            Button button2 = alertDialog.findViewById(android.R.id.button2);
            Button button3 = alertDialog.findViewById(android.R.id.button3);
            Typeface bhoma = Typeface.createFromAsset(textView.getContext().getAssets(), "Fonts/BHoma.ttf");
            textView.setTypeface(bhoma);
            alertTitle.setTypeface(bhoma);
            button1.setTypeface(bhoma);
            button2.setTypeface(bhoma);
            button3.setTypeface(bhoma);
            if (Sync.Night) {
                alertDialog.getWindow().setBackgroundDrawableResource(R.color.blackmin);
                textView.setTextColor(Color.WHITE);
            }
        }

        // Returns false even after the dialog has been shown.
        return false;
    }

    @Override
    public void onBackPressed() {

        PlayerCheck.Destroy();
        super.onBackPressed();
    }

    /**
     * Maps one split row of 32 fields (indices 0 to 31) into a SocialData, or returns null. A
     * missing index or an unparsable number throws inside the outer try and yields null, so
     * callers only receive rows that parsed completely.
     */
    public static ListAD.SocialData GenrateRow(String[] cols) {
        try {
            ListAD.SocialData sd = new ListAD.SocialData();
            sd.IDPost = cols[0];
            sd.Radif = cols[1];
            sd.IDUser1 = cols[2];
            sd.Name1 = cols[3];
            sd.City1 = cols[4];
            sd.ImageUser1 = cols[5];
            // A "#STORY-N" suffix marks a story. For example, "a.jpg#STORY-5" with RetCode 3 gives
            // Story1 = 1 because 3 < 5, and ImageUser1 becomes "a.jpg"; a RetCode of 0 also gives
            // 1.
            if (sd.ImageUser1.indexOf("#STORY", 0) >= 0) {
                int b = StoryLoader.RetCode(sd.IDUser1);
                if (b == 0)
                    sd.Story1 = 1;
                else if (b < Integer.parseInt(sd.ImageUser1.split("#STORY-")[1])) {
                    sd.Story1 = 1;
                } else
                    sd.Story1 = 0;
                sd.ImageUser1 = sd.ImageUser1.split("#STORY")[0];
            }
            sd.DegreeImageURL1 = GetDegree(cols[6]);
            sd.Arm1 = Integer.parseInt(cols[7]);

            sd.IDUser2 = cols[8];
            sd.Name2 = cols[9];
            sd.City2 = cols[10];
            sd.ImageUser2 = cols[11];
            if (sd.ImageUser2.indexOf("#STORY", 0) >= 0) {
                int b = StoryLoader.RetCode(sd.IDUser2);
                if (b == 0)
                    sd.Story2 = 1;
                else if (b < Integer.parseInt(sd.ImageUser2.split("#STORY-")[1])) {
                    sd.Story2 = 1;
                } else
                    sd.Story2 = 0;
                sd.ImageUser2 = sd.ImageUser2.split("#STORY")[0];
            }
            sd.DegreeImageURL2 = GetDegree(cols[12]);
            sd.Arm2 = Integer.parseInt(cols[13]);

            // The regex [?] matches a literal question mark, so "pic.jpg?2048" gives ImagePost
            // "pic.jpg" and SizeMedia 2048. Without a size part, only SizeMedia stays unset,
            // because the inner catch keeps the row.
            String[] split1 = cols[14].split("[?]");
            try {

                sd.ImagePost = split1[0];
                sd.SizeMedia = Integer.parseInt(split1[1]);

            } catch (Exception ex) {
            }
            sd.Command = cols[15];
            try {
                // Looks up the style whose ID equals cols[16]. If nothing matches, or the lookup
                // throws, the font falls back to BHoma at size 15.
                for (int i = 0; i < MainQ.CFont.size(); i++) {
                    if (MainQ.CFont.get(i).ID.equals(cols[16])) {
                        sd.Size = MainQ.CFont.get(i).Size;
                        sd.Color = MainQ.CFont.get(i).Color;
                        sd.Font = MainQ.CFont.get(i).TP;
                        break;
                    }
                }
                if (sd.Font == null) {
                    sd.Font = Typeface.createFromAsset(Sync.C.getAssets(), "Fonts/BHoma.ttf");
                    sd.Size = 15;
                }
            } catch (Exception ignored) {

                sd.Font = Typeface.createFromAsset(Sync.C.getAssets(), "Fonts/BHoma.ttf");
                sd.Size = 15;
            }
            // Only the exact text "True" sets TOP; any other value, including "true", leaves it
            // false.
            if (cols[17].equals("True"))
                sd.TOP = true;
            else sd.TOP = false;
            sd.CountLike = Integer.parseInt(cols[18]);
            sd.CountCommand = Integer.parseInt(cols[19]);
            sd.CountView = Integer.parseInt(cols[20]);
            sd.DateTimeCreate = cols[21];
            sd.DateTimeUpdate = cols[22];
            sd.TAG = cols[23];
            sd.TypeMedia = cols[24];
            sd.Hight = Integer.parseInt(cols[25]);
            sd.EnableEdit = cols[26];
            sd.HidePost = cols[27];
            sd.BackPost = cols[28];

            sd.NameFile = cols[29];
            // Only "1" marks the post private.
            if (cols[30].equals("1"))
                sd.Private = true;
            else sd.Private = false;
            //مارک تکمیلی برای پست خصوصی

            if (sd.Private) {

                // A private post is kept if the current user is one of its two participants, or if
                // TFriend has a type '1' row whose IDSeter is either participant. Single quotes
                // are doubled so the ids stay inside the SQL string literals.
                if (!Sync.RUNIDUSER.equals(sd.IDUser1) && !Sync.RUNIDUSER.equals(sd.IDUser2) ) {

                    Cursor friendRows = DataBase.RunQueryWithResult(Sync.RUNIDUSER, "Select * from TFriend where type='1'  and ( IDSeter='"+sd.IDUser1.replace("'", "''")+"' or IDSeter='"+sd.IDUser2.replace("'", "''")+"' )");

                    int found = friendRows.getCount();
                    friendRows.close();
                    if (found == 0) {
                        return null;
                    }

                }

            }

            // View is parsed last, so a filtered private post never reaches this line; SelectItem
            // treats 0 as unread.
            sd.View = Integer.parseInt(cols[31]);
            return sd;
        } catch (Exception e) {
        }
        return null;


    }

    /**
     * Buckets the number in steps of 365. For example, 800 is at least 730 but below 1095, so it
     * gives "c3". Negative values give "c1", values from 3650 to below 8999999 give "c11", and
     * larger values give an empty string. Non-numeric input throws, and GenrateRow turns that into
     * a dropped row.
     */
    static String GetDegree(String US) {
        int x = Integer.parseInt(US);
        if (x < 365)
            return "c1";
        else if (x < 730)
            return "c2";
        else if (x < 1095)
            return "c3";
        else if (x < 1460)
            return "c4";
        else if (x < 1825)
            return "c5";
        else if (x < 2190)
            return "c6";
        else if (x < 2555)
            return "c7";
        else if (x < 2920)
            return "c8";
        else if (x < 3285)
            return "c9";
        else if (x < 3650)
            return "c10";
        else if (x < 8999999)
            return "c11";
        else return "";
    }

    @Override
    protected void onResume() {
        // Runs PlayerCheck.Checkplayer with this activity each time the screen returns to the
        // foreground.
        PlayerCheck.Checkplayer(this);
        super.onResume();
    }

    /**
     * The two try blocks swallow errors independently, so a malformed Sync.Theme leaves default
     * colours instead of crashing. The action bar title is blanked, and the text is shown in the
     * toolbarMessage view instead.
     */
    public void setTheme(String title) {

        try {

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {

                getWindow().setNavigationBarColor(Color.parseColor(Sync.Theme.split("~")[1]));

            }

        }catch (Exception ex){}

        try {


            Toolbar toolbar = findViewById(R.id.toolbar);

            setSupportActionBar(toolbar);
            toolbar.setBackgroundColor(Color.parseColor(Sync.Theme.split("~")[0]));
            setTitle("");

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            Typeface bhoma = Typeface.createFromAsset(getAssets(), "Fonts/BHoma.ttf");
            TextView myTitleBar = toolbar.findViewById(R.id.toolbarMessage);
            myTitleBar.setText(title);
            myTitleBar.setTextSize(12);
            myTitleBar.setTypeface(bhoma);


            Window window = getWindow();
            // Clearing the translucent flag and enabling system-bar background drawing is what
            // lets setStatusBarColor take effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // finally change the color
                window.setStatusBarColor(Color.parseColor(Sync.Theme.split("~")[1]));
            }


        }catch (Exception ex){}

    }

    /**
     * Only opening an unread post sends "ReadViewPost". The flag is then set locally and the list
     * redrawn, so the row already shows as read before MainQR opens with the post id under "IDQ".
     */
    void SelectItem(int pos) {
        ListAD.SocialData sd;
        sd = Li.get(pos);
        if (sd.View == 0) {
            Data.DownloadString("ReadViewPost", false, sd.IDPost);
        }
        sd.View = 1;
        Ar.setList(Li);
        Ar.notifyDataSetChanged();
        Intent intent = new Intent(Invate.this, MainQR.class);
        intent.putExtra("IDQ", sd.IDPost);
        startActivity(intent);
    }
}
