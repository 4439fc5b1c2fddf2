/*
 * Shows a group's profile and join screen. The header is filled from the local TGroup row when one
 * exists; otherwise the profile is requested through Sync.Send and applied later by SetProfile.
 * Both paths then send GetListGroupFirst, and the member list is rendered by ListUser. The static
 * AC holds the running instance from onCreate until finish. The First flag decides whether a later
 * onResume closes the screen.
 */
package in.prirero.messenger;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.amulyakhare.textdrawable.TextDrawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import in.prirero.messenger.ui.result.AdapterALL;
import in.prirero.messenger.ui.social.Report;

import java.util.ArrayList;

public class CommanderGroup extends AppCompatActivity {
    TextView txtNameG,txtManager,txtManagers,txtCommand,txtshowRamz,txtCountGroup;
    ImageView ImageG;
    String IDGroup="0";
    int Types=0 ;
    /**
     * Set in onCreate and cleared in finish, so it is non-null only while this screen is open.
     */
    static CommanderGroup AC;
    @Override
    protected void onDestroy() {
        super.onDestroy();
        MainFirst.RemRam(this);
    }
    @Override
    public void finish() {
        AC=null;
        super.finish();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Replaces the process-wide default handler each time this screen is created, tagging
        // uncaught exceptions with "commandgroup".
        Thread.setDefaultUncaughtExceptionHandler(new TaggedExceptionHandler("commandgroup"));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commander_group);


        Typeface T= Typeface.createFromAsset(getAssets(),"Fonts/BHoma.ttf");
        // Group ID taken from the intent. If the extra is missing, String.valueOf in the query
        // below turns null into the text "null".
        IDGroup=getIntent().getStringExtra("ID");
        ImageG = findViewById(R.id.imageGroup);
        txtNameG= findViewById(R.id.txtNameG);
        txtNameG.setTypeface(T);
        txtManager=findViewById(R.id.txtManager);
        txtManager.setTypeface(T);
        txtManagers =findViewById(R.id.txtManagers);
        txtManagers.setTypeface(T);
        txtCommand=findViewById(R.id.txtCommand);
        txtCommand.setTypeface(T);
        txtshowRamz =findViewById(R.id.txtshowRamz);
        txtshowRamz.setTypeface(T);
        txtCountGroup=findViewById(R.id.txtCountGroup);
        txtCountGroup.setTypeface(T);
        final LinearLayout backLayout= findViewById(R.id.backcomg);
        if(Sync.Night) {
            backLayout.setBackgroundColor(Color.BLACK);
            txtManager.setTextColor(Color.WHITE);
            txtCommand.setTextColor(Color.WHITE);
            txtCountGroup.setTextColor(Color.parseColor("#A88BD8"));
            txtManagers.setTextColor(Color.parseColor("#E090A3"));
        }
        // The custom background is fetched only when a URL is configured. A failure while applying
        // it is ignored, so the plain or night colour stays.
        if(!Sync.URLBackImage.equals(""))
        {
            Glide.with(this).load(Sync.URLBackImage)
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {
                            try {
                                backLayout.setBackground(drawable);
                            }catch (Exception e){}
                        }
                        @Override
                        public void onLoadCleared(Drawable placeholder) {

                        }
                    });
        }
        final  EditText Ramz=findViewById(R.id.Ramz);
        Ramz.setTypeface(T);
        final Button Join=findViewById(R.id.btnJoin);
        Join.setTypeface(T);

        AC=this;
        // Single quotes are doubled before being put into the SQL literal, so an ID such as a'b is
        // queried as 'a''b'.
        Cursor C= DataBase.RunQueryWithResult(Sync.RUNIDUSER,"Select * from TGroup where ID='"+String.valueOf(IDGroup).replace("'","''")+"'");
        if(C.getCount()!=0)
        {
            C.moveToFirst();
            setTheme(C.getString(1));
            // The name is used for both the toolbar title and the header. In the replace chain
            // below, each pass turns a run of n newlines into ceil(n/2). For example, five
            // newlines become 3, then 2, then 1, so twelve passes reduce any run up to 4096 long
            // to one line break.
            txtNameG.setText(C.getString(1));
            // collapse runs of blank lines
            txtCommand.setText(C.getString(2)
                    .replace("\n\n","\n")
                    .replace("\n\n","\n")
                    .replace("\n\n","\n")
                    .replace("\n\n","\n")
                    .replace("\n\n","\n")
                    .replace("\n\n","\n")
                    .replace("\n\n","\n")
                    .replace("\n\n","\n")
                    .replace("\n\n","\n")
                    .replace("\n\n","\n")
                    .replace("\n\n","\n")
                    .replace("\n\n","\n"));
            txtManager.setText(C.getString(3));
            txtCountGroup.setText(C.getString(6));

            Typeface TF = Typeface.createFromAsset(getAssets(),"Fonts/BHoma.ttf");
            try {
                // Builds a rounded fallback tile from the group name. SETImage receives it along
                // with the image value from column 4. Any failure leaves ImageG unchanged.
                TextDrawable drawables = TextDrawable.builder().beginConfig().useFont(TF).fontSize(55).withBorder(4).bold().endConfig()
                        .buildRoundRect(DataBase.NAME3(C.getString(1)), GetColor.ColorSet(C.getString(1)), 50);
                AdapterALL.SETImage(CommanderGroup.this, ImageG, C.getString(4), drawables, 50);
            }catch (Exception e){}

            // Column 5 equal to 1 marks a group that needs no password, so the password label and
            // field are hidden. Types records which case applies.
            if(C.getInt(5)==1) {
                Types=1;
                txtshowRamz.setVisibility(View.GONE);
                Ramz.setVisibility(View.GONE);
            }
            else
            {
                Types=0;
                txtshowRamz.setVisibility(View.VISIBLE);
                Ramz.setVisibility(View.VISIBLE);
            }
            // The profile is already known locally, so only the member list is requested.
            Sync.Send("GetListGroupFirst~"+IDGroup);
        }
        else {
            // No local row exists, so a placeholder title is shown until SetProfile supplies the
            // real name. The request ID is also put into the Ramz field.
            setTheme("در حال بارگذاری ...");
            Sync.Send("getProfileGroup~"+IDGroup);
            Ramz.setText(IDGroup);
        }
        Join.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button stays disabled for 1200 ms after each tap, which limits repeated
                // JoinGroup messages. The message is the group ID and the field text, joined with
                // "~".
                Join.setEnabled(false);
                Sync.Send("JoinGroup~"+IDGroup+"~"+Ramz.getText().toString());
                Join.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Join.setEnabled(true);
                    }
                },1200);
            }
        });

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate( R.menu.groupmenu, menu);
        return super.onCreateOptionsMenu(menu);
    }
    /**
     * Skips ListData[0]. Every later entry must be "ID~IDTable~ImageURL", and an entry with fewer
     * than three parts throws. The exception is caught and its message is shown as a toast. The
     * count label is length minus one, so {"hdr","5~a~u"} shows 1.
     */
    public void ListUser(final String[] ListData)
    {
        try {
            final ArrayList<ListAD.ListSubStiker> Substick = new ArrayList<>();
            final ExpandableHeightGridView gridUser = findViewById(R.id.gridListUser);
            gridUser.setExpanded(true);
            for (int i=1;i<ListData.length;i++) {
                    String[] data = ListData[i].split("~");
                    new ListAD.ListSubStiker();
                    ListAD.ListSubStiker listSubStiker = new ListAD.ListSubStiker();
                    listSubStiker.ImageURL = data[2];
                    listSubStiker.IDTable  = data[1];
                    listSubStiker.ID = data[0];
                    Substick.add(listSubStiker);
            }
            txtCountGroup.setText((ListData.length-1)+" عضو");
            gridUser.setAdapter(new ListUserGroupFirst(this, Substick));
            gridUser.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Resetting First before opening a profile lets the next onResume keep this
                    // screen open instead of finishing it.
                    First=true;
                    opener.OpenProfile(Substick.get(i).ID);
                }
            });
        }catch (Exception e){ToastC.ToastShow(e.getMessage());}
    }
    /**
     * A reply of "0" shows a toast and closes the screen. Otherwise the fields are, in order: ID,
     * image URL, name, manager, description and member count. IDGroup is replaced by the returned
     * ID before the member list is requested.
     */
    public void SetProfile(String line)
    {
        if(line.equals("0")) {
            ToastC.ToastShow(getApplicationContext(), "لینک ورود تغییر کرده است");
            finish();
            return;
        }
        String[] Data=line.split("~");
        setTheme(Data[2]);
        txtNameG.setText(Data[2]);
        txtCommand.setText(Data[4]);
        txtManager.setText(Data[3]);
        txtCountGroup.setText(Data[5]);
        IDGroup=Data[0];
        // When the image fails to load, the bundled avatar is shown instead.
        Glide.with(this).asBitmap().load(Data[1])
                .error(R.drawable.avatar)
                .into(ImageG);
        Sync.Send("GetListGroupFirst~"+IDGroup);
    }
    /**
     * Starts true so the first onResume keeps the screen open.
     */
    boolean First=true;
    @Override
    protected void onResume() {
        // After the first resume, returning to this screen finishes it, unless something has set
        // First back to true just before leaving, as a member click does.
        if(!First)
        {
            finish();
        }
        First=false;
        super.onResume();
    }
    /**
     * Sync.Theme is read as "toolbarColor~barColor". Index 1 colours the navigation and status
     * bars, and index 0 colours the toolbar. Each block swallows its own errors, so a malformed
     * theme leaves the default colours without stopping the screen.
     */
    public void setTheme(String text) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                String NameColor = Sync.Theme.split("~")[1];
                Window window = getWindow();
                window.setNavigationBarColor(Color.parseColor(NameColor));
            }
        }catch (Exception e){}

        try {
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            String NameColor = Sync.Theme.split("~")[0];
            toolbar.setBackgroundColor(Color.parseColor(NameColor));
            // The default title is blanked because the text is shown in the toolbar's own
            // toolbarMessage view.
            setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            Typeface ty = Typeface.createFromAsset(getAssets(), "Fonts/BHoma.ttf");
            TextView toolbarTitle = toolbar.findViewById(R.id.toolbarMessage);
            toolbarTitle.setText(text);
            toolbarTitle.setTypeface(ty);

            Window window = getWindow();
            // The translucent status flag has to be cleared and system bar drawing enabled for
            // setStatusBarColor to have a visible effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                NameColor = Sync.Theme.split("~")[1];
                window.setStatusBarColor(Color.parseColor(NameColor));
            }
        }catch (Exception e){}
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case android.R.id.home:
                // The up arrow behaves like the back key.
                onBackPressed();
                return true;
            default:
                // Every menu item other than home opens the report screen with the group name, a
                // ReportGroup type and the current IDGroup. It is started from MainFirst.AC with
                // FLAG_ACTIVITY_NEW_TASK, and the method then falls through to the superclass
                // result.
                Intent intent=new Intent(Sync.C, Report.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("data","گزارش تخلف گروه : "+txtNameG.getText());
                intent.putExtra("Type","ReportGroup");
                intent.putExtra("ID", IDGroup+"");
                MainFirst.AC.startActivity(intent);
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
