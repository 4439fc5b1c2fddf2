/*
 * Shows a paged list of posts for one user and opens a post when its row is tapped. onCreate takes
 * a title and user id from the "DATA" extra and sends the first request through
 * Data.DownloadString. Each response string goes to SocialListMain, which turns its rows into
 * posts with GenrateRow and appends them to Li. The first batch creates the adapter and a scroll
 * listener, and that listener asks for the next page near the end of the list. GenrateRow keeps
 * Lastid set to the last row read, and that value is sent as the paging cursor. The requestPending
 * flag and a Lastid of "-1" stop requests that would repeat or go past the end.
 */
package in.prirero.messenger.ui.social;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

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

public class ShowAllPost extends AppCompatActivity {

    /**
     * Static reference to the running instance. onCreate sets it and finish clears it.
     */
    public static ShowAllPost AC = null;
    ProgressBar loadingBar;
    String iduser = "";
     /**
      * Every parsed post from every page builds up here. The adapter is given this same list.
      */
     public List<ListAD.SocialData> Li = new ArrayList<>();
    public AdapterList Ar = null;
    public ListView Lv = null;
    /**
     * Id of the most recently parsed row, used as the cursor for the next page. "-1" means paging
     * has ended. A "-200" response sets it back to "-1".
     */
    String Lastid="-1";
    boolean requestPending=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets the default handler for uncaught exceptions on every thread, tagged with this
        // screen's name.
        Thread.setDefaultUncaughtExceptionHandler(new TaggedExceptionHandler("ShowAllPost"));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invate);
        Lv = findViewById(R.id.listMain);
        loadingBar = findViewById(R.id.progressMain);

        findViewById(R.id.MusicControll).setVisibility(View.VISIBLE);
        String extra = getIntent().getStringExtra("DATA");
        // The extra must be present and hold "!!!". A null extra throws here, and text without the
        // separator throws when parts[1] is read, so onCreate stops either way.
        String parts[] = extra.split("!!!");
        // This calls the class's own setTheme(String), which sets the toolbar title text and the
        // bar colors, not an Android theme resource.
        setTheme(parts[0]);
        AC=this;
        iduser=parts[1];

        // The request body is "QYou", the user id and a fixed id joined by backticks. The scroll
        // listener later sends the same layout with Lastid in the last slot.
        Data.DownloadString("SocialListMain2", false,"QYou`"+iduser+"`"+"999999999");


        Lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                SelectItem(i);
            }
        });


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        MainFirst.RemRam(this);
    }

    @Override
    public void finish() {
        // AC becomes null as soon as finishing starts. This includes the finish that
        // SocialListMain calls when there are no posts.
        AC=null;
        super.finish();
    }

    /**
     * Handles one response. "-100" shows a snackbar and keeps the current list. "-200" ends
     * paging. Anything else holds rows separated by backticks, each with fields separated by
     * tildes. requestPending is cleared first so that scrolling can request again after any response.
     */
    public void SocialListMain(String response) {
        requestPending = false;

        if (response.equals("-100")) {
            // The snackbar takes the first "~" field of Sync.Theme as its background, uses the
            // bundled font and is laid out right to left.
            Snackbar myGreatSnackbar1 = Snackbar.make(this.getWindow().getDecorView().getRootView(), "اتصال به سرور برقرار نشد", Snackbar.LENGTH_LONG);
            Snackbar myGreatSnackbar = myGreatSnackbar1.setAction("Action", null);
            View sbView = myGreatSnackbar.getView();
            sbView.setBackgroundColor(Color.parseColor(Sync.Theme.split("~")[0]));
            TextView textView = sbView.findViewById(R.id.snackbar_text);
            textView.setTypeface(Typeface.createFromAsset(this.getAssets(), "Fonts/BHoma.ttf"));
            ViewCompat.setLayoutDirection(sbView, ViewCompat.LAYOUT_DIRECTION_RTL);
            myGreatSnackbar.show();
            return;
        }
        if (response.equals("-200")) {

            // A "-200" with nothing loaded shows a toast and closes the screen. Otherwise the
            // posts already shown stay, and only paging stops.
            if (Li.size() == 0) {
                ToastC.ToastShow(Sync.C, "پستی وجود ندارد");
                finish();
            }
            Lastid="-1";
            return;
        }
        String arr[] = response.split("`");
        // MainQ.CFont is filled from table TFont2 only while it is empty, so the table is read at
        // most once while the cache holds entries. Column 0 is the font id, 5 the size and 6 the
        // color. GenrateRow looks up size and color there by font id.
        if (MainQ.CFont.size() == 0) {
            Cursor cursor = DataBase.RunQueryWithResultMain("select * from TFont2");
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                ListAD.CatchFont SA = new ListAD.CatchFont();
                SA.ID = cursor.getString(0);
                SA.Size = cursor.getInt(5);
                SA.Color = cursor.getString(6);
                SA.TP = Typeface.createFromFile("/data/data/in.prirero.messenger/" + SA.ID + ".ttf");
                MainQ.CFont.add(SA);
                cursor.moveToNext();
            }
            cursor.close();
        }

        for (String row : arr) {

            // Any exception from GenrateRow drops only that row, and the loop goes on. A null
            // result, which is a hidden private post, is not added either.
            String[] cols = row.split("~");
            try {
                ListAD.SocialData parsedPost = GenrateRow(cols);
                if(parsedPost!=null)
                    Li.add(parsedPost);
            } catch (Exception ignored) {
            }
        }
        // Only the first batch sets up the adapter, divider and scroll listener and hides the
        // progress bar. So paging can start only after the first response, and later batches just
        // refresh the adapter.
        if (Ar == null) {
            Ar = new AdapterList(Sync.C, R.layout.rowmainsocial, Li, false, 2, false,false);
            ColorDrawable dividerDrawable = new ColorDrawable(Color.parseColor("#cce6ff"));


            this.Lv.setDivider(dividerDrawable);
            this.Lv.setDividerHeight(5);
            loadingBar.setVisibility(View.GONE);
            this.Lv.setAdapter(Ar);


            this.Lv.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView absListView, int i) {


                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {


                    if (requestPending)
                        return;
                    // Loads more when the last visible row is within five rows of the end.
                    // Example: 40 rows, first visible 28, 8 visible gives 28+8+5=41>=40 and a
                    // request is sent. With first visible 26 the sum is 39 and nothing is sent.
                    if (firstVisibleItem + visibleItemCount + 5 >= totalItemCount) {


                        if (Lastid.equals("-1")) {
                            return;
                        }
                        // requestPending is set before the request so that repeated onScroll calls send no
                        // duplicate request until the next response clears it.
                        requestPending = true;
                        Data.DownloadString("SocialListMain2", false,"QYou`"+iduser+"`"+Lastid);
                    }

                }
            });
        } else {
            Ar.setList(Li);
            Ar.notifyDataSetChanged();
        }
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow behaves like the back button.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Reads 31 tilde-separated fields by fixed index into a SocialData. A missing index or a
     * non-numeric integer field throws to the caller, which drops the row. Returns null for a
     * private post the current user may not see.
     */
    public ListAD.SocialData GenrateRow(String[] rowFields) {
        ListAD.SocialData DT = new ListAD.SocialData();
        // Lastid is set before any other parsing. So a row that later throws, or is hidden as
        // private, still moves the paging cursor forward.
        Lastid= DT.IDPost = rowFields[0];
        DT.Radif = rowFields[1];
        DT.IDUser1 = rowFields[2];
        DT.Name1 = rowFields[3];
        DT.City1 = rowFields[4];
        DT.ImageUser1 = rowFields[5];
        // The avatar field may end in "#STORY-n". Story1 is 1 when StoryLoader.RetCode gives 0 or
        // a value below n, otherwise 0, and the suffix is removed. Example: "a.jpg#STORY-7" with
        // RetCode 5 gives Story1=1 and ImageUser1 "a.jpg". With RetCode 7 it gives Story1=0.
        if (DT.ImageUser1.indexOf("#STORY", 0) >= 0) {
            int s = StoryLoader.RetCode(DT.IDUser1);
            if (s == 0) {
                DT.Story1 = 1;
            } else if (s < Integer.parseInt(DT.ImageUser1.split("#STORY-")[1]))
                DT.Story1 = 1;
            else
                DT.Story1 = 0;
            DT.ImageUser1 = DT.ImageUser1.split("#STORY")[0];
        }
        DT.DegreeImageURL1 = GetDegree(rowFields[6]);
        DT.Arm1 = Integer.parseInt(rowFields[7]);
        DT.IDUser2 = rowFields[8];
        DT.Name2 = rowFields[9];
        DT.City2 = rowFields[10];
        DT.ImageUser2 = rowFields[11];
        // Same story suffix handling for the second user's avatar.
        if (DT.ImageUser2.indexOf("#STORY", 0) >= 0) {
            int s = StoryLoader.RetCode(DT.IDUser2);
            if (s == 0) {
                DT.Story2 = 1;
            } else if (s < Integer.parseInt(DT.ImageUser2.split("#STORY-")[1]))
                DT.Story2 = 1;
            else
                DT.Story2 = 0;
            DT.ImageUser2 = DT.ImageUser2.split("#STORY")[0];
        }
        DT.DegreeImageURL2 = GetDegree(rowFields[12]);
        DT.Arm2 = Integer.parseInt(rowFields[13]);
        // The media field is "name?size", split on a literal question mark; the brackets stop it
        // being read as a regex quantifier. "p.jpg?2048" gives "p.jpg" and 2048. With a plain
        // "p.jpg", ImagePost is set, the missing size throws inside the try, and SizeMedia keeps
        // its default.
        String arrmedia[] = rowFields[14].split("[?]");
        try {
            DT.ImagePost = arrmedia[0];
            DT.SizeMedia = Integer.parseInt(arrmedia[1]);
        } catch (Exception ignored) {

        }

        DT.Command = rowFields[15];

        try {
            // If the font file fails to load, the bundled font is used with size 15. On success,
            // size and color come from the first CFont entry with the same id, and stay unset if
            // no entry matches.
            DT.Font = Typeface.createFromFile("/data/data/in.prirero.messenger/" + rowFields[16] + ".ttf");
            {
                for (int i = 0; i < MainQ.CFont.size(); i++) {
                    if (MainQ.CFont.get(i).ID.equals(rowFields[16])) {
                        DT.Size = MainQ.CFont.get(i).Size;
                        DT.Color = MainQ.CFont.get(i).Color;
                        break;
                    }
                }
            }
        } catch (Exception ignored) {
            DT.Font = Typeface.createFromAsset(Sync.C.getAssets(), "Fonts/BHoma.ttf");
            DT.Size = 15;
        }


        // Only the exact text "True" sets TOP, and only "1" marks the post private.
        DT.TOP = rowFields[17].equals("True");
        DT.CountLike = Integer.parseInt(rowFields[18]);
        DT.CountCommand = Integer.parseInt(rowFields[19]);
        DT.CountView = Integer.parseInt(rowFields[20]);
        DT.DateTimeCreate = rowFields[21];
        DT.DateTimeUpdate = rowFields[22];
        DT.TAG = rowFields[23];
        DT.TypeMedia = rowFields[24];
        DT.Hight = Integer.parseInt(rowFields[25]);
        DT.EnableEdit = rowFields[26];
        DT.HidePost = rowFields[27];
        DT.BackPost = rowFields[28];
        DT.NameFile = rowFields[29];
        DT.Private= rowFields[30].equals("1")?true:false;
        // private posts are only shown to their owners and to friends of either user
        if(DT.Private && !Sync.RUNIDUSER.equals(DT.IDUser1) && !Sync.RUNIDUSER.equals(DT.IDUser2) )
        {
            // Counts TFriend rows of type '1' whose IDSeter is either poster. The cursor is closed
            // before the decision so it is released on both paths.
            Cursor friendRows=DataBase.RunQueryWithResult(Sync.RUNIDUSER,"Select * from TFriend where type='1' and (IDSeter="+sqlLiteral(DT.IDUser1)+" or IDSeter="+sqlLiteral(DT.IDUser2)+")");
            boolean noFriend = friendRows.getCount() == 0;
            friendRows.close();
            if(noFriend)
                return null;
        }
        return DT;

    }

    /**
     * Quotes a value as an SQL string literal by doubling inner single quotes. Example: O'Neil
     * becomes 'O''Neil'. null becomes the bare keyword NULL.
     */
    private static String sqlLiteral(String value) {
        if (value == null)
            return "NULL";
        return "'" + value.replace("'", "''") + "'";
    }

    @Override
    protected void onResume() {
        PlayerCheck.Checkplayer(this);
        super.onResume();
    }

    public void setTheme(String s) {
        // Each try block is separate, so a failure coloring the navigation bar does not skip the
        // toolbar setup. Sync.Theme field 0 colors the toolbar, and field 1 colors the navigation
        // and status bars. Any failure is ignored.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setNavigationBarColor(Color.parseColor(Sync.Theme.split("~")[1]));
            }
        } catch (Exception ignored) {
        }

        try {
            final Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            toolbar.setBackgroundColor(Color.parseColor(Sync.Theme.split("~")[0]));
            setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            Typeface tf = Typeface.createFromAsset(this.getAssets(), "Fonts/" + "BHoma.ttf");

            TextView textView = toolbar.findViewById(R.id.toolbarMessage);
            textView.setText(s);
            textView.setTextSize(12);
            textView.setTypeface(tf);
            Window window = this.getWindow();
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(Color.parseColor(Sync.Theme.split("~")[1]));
            }

        } catch (Exception ignored) {
        }
    } static String GetDegree(String dt) {

        // Buckets of about 365 map to c1 through c10, then c11 below 8999999, otherwise "". For
        // example, 800 gives c3. The c5 bucket is 1460 to 1824. A non-numeric input throws.
        int s = Integer.parseInt(dt);
        if (s < 365) {
            return "c1";
        } else if (s < 730) {
            return "c2";
        } else if (s < 1095) {
            return "c3";
        } else if (s < 1460) {
            return "c4";
        } else if (s < 1825) {
            return "c5";
        } else if (s < 2190) {
            return "c6";
        } else if (s < 2555) {
            return "c7";
        } else if (s < 2920) {
            return "c8";
        } else if (s < 3285) {
            return "c9";
        } else if (s < 3650) {
            return "c10";
        } else if (s < 8999999) {
            return "c11";
        }

        // Reached only for values of 8999999 or more. Negative values fall into c1.
        return "";
    }
    /**
     * The first tap on an unviewed post sends ReadViewPost with its id. View is then set to 1, so
     * later taps do not send it again, and the adapter refreshes to show the change. Then MainQR
     * opens with the post id as "IDQ".
     */
    void SelectItem(int Position) {


        ListAD.SocialData selected = Li.get(Position);

        if (selected.View == 0)
            Data.DownloadString("ReadViewPost", false, selected.IDPost);
        selected.View = 1;
        Ar.setList(Li);
        Ar.notifyDataSetChanged();


        Intent in = new Intent(ShowAllPost.this, MainQR.class);

        in.putExtra("IDQ", selected.IDPost);
        startActivity(in);
    }
}
