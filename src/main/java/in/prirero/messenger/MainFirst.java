package in.prirero.messenger;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import in.prirero.messenger.ui.ManagmentFRAG;
import in.prirero.messenger.ui.MenuFirst.adapter;
import in.prirero.messenger.ui.call.HomeFragmentCall;
import in.prirero.messenger.ui.contact.HomeFragmentContact;
import in.prirero.messenger.ui.gallery.GalleryFragment;
import in.prirero.messenger.ui.home.HomeFragment;
import in.prirero.messenger.ui.main.Home;
import in.prirero.messenger.ui.main.Redirect;
import in.prirero.messenger.ui.result.AdapterALL;
import in.prirero.messenger.ui.result.PagerViewImage;
import in.prirero.messenger.ui.slideshow.SlideshowFragment;
import in.prirero.messenger.ui.social.MainQ;

/**
 * The launcher and main screen. Without an account (no active TUser row) it opens the login and
 * closes. Otherwise it shows the tabs (home portal, messenger, calls, contacts, groups, following,
 * social), the server-built side menu (Menuapp), the account photo and name, the bell badge and
 * the connection state in the title and a search for the tab on screen, and starts the Sync
 * service; on resume it runs the memory prompt (RESTART). AC points at the live instance; it is
 * cleared in onDestroy only while it still points at this one.
 */
public class MainFirst extends AppCompatActivity {

    public static MainFirst AC = null;
    /** Set once a screen has fetched the block list in this process; cleared on account change. */
    public static boolean CheckBlock = false;
    /** True while no main screen exists, so screens opened on their own return to a new one. */
    public static boolean DES = true;

    /** Bell badge in the title bar; its text is Sync.TZang. MainLoad themes it. */
    public TextView TZ;
    public String ImageUser = "";
    public String nameUser = "";
    /** The account list adapter and its dialog, while the dialog is up. */
    public ShowListAccount AS;
    public AlertDialog AL;
    /** -1 = not worked out yet, 1 = TV layout (home page only), 0 = normal. */
    public int istv = -1;
    /** Set when the home page must be rebuilt by the next setTheme. */
    public boolean ACTIVE = false;
    /** True while the home tab shows the root home page, false for a page put there by SetFragment. */
    public boolean ISHOME = true;
    /** Last VPN state that was reported ("1" on, "0" off); empty to report the next state again. */
    public String LastShowVPN = "";

    static final String[] TABS = new String[]{"خانه", "پیام رسان", "تماس ها", "مخاطبین", "گروه ها", "Following", "شبکه اجتماعی"};

    DrawerLayout drawer;
    Toolbar toolbar;
    TabLayout tabs;
    TextView titleView;
    ImageView imageUserView;
    ImageView imageUserMenu;
    TextView nameUserMenu;
    ListView menuList;
    adapter menuAdapter;
    final List<ListAD.MenuFirst> ListMenu = new ArrayList<>();
    final List<ListAD.ListAccount> ListAccount = new ArrayList<>();
    /** A title a screen asked for (e.g. bulk delete); while set it replaces the connection state. */
    String TitleCustom = "";
    int TabNow = -1;
    boolean SilentTab = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Thread.setDefaultUncaughtExceptionHandler(new TaggedExceptionHandler("MainFirst"));
        } catch (Exception ignored) {
        }
        if (Sync.C == null)
            Sync.C = getApplicationContext();

        DataBase.CreateTablesMain();
        Data.ProcessURL();

        // An expelled install closes at every start.
        Cursor ek = DataBase.RunQueryWithResultMain("select * from TSettingApp where ID='Ekhraj'");
        boolean expelled = ek != null && ek.getCount() != 0;
        if (ek != null) ek.close();
        if (expelled) {
            finish();
            return;
        }

        String key = Process.KEY();
        if (key.equals("")) {
            // Accounts left without an active one: the first becomes active.
            Cursor c = DataBase.RunQueryWithResultMain("select * from TUser");
            if (c != null) {
                if (c.moveToFirst()) {
                    DataBase.UpdateTUserRun("0");
                    DataBase.UpdateTUser(c.getString(1), "1");
                }
                c.close();
            }
            key = Process.KEY();
        }
        if (key.equals("")) {
            startActivity(new Intent(this, ActivityLogin.class));
            finish();
            return;
        }

        AC = this;
        DES = false;
        Sync.RUNMD5 = key;
        Sync.RUNIDUSER = ActiveID();
        DataBase.CreateTables(Sync.RUNIDUSER);
        DataBase.LoaderTuser();
        DataBase.LoaderSetting();
        Sync.Online = !IsOffline(Sync.RUNIDUSER);
        DataBase.CheckNight(this);

        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main_first);

        drawer = findViewById(R.id.drawerMainFirst);
        toolbar = findViewById(R.id.toolbarMainFirst);
        tabs = findViewById(R.id.tabsMainFirst);
        titleView = findViewById(R.id.titleMainFirst);
        imageUserView = findViewById(R.id.imageUserMainFirst);
        imageUserMenu = findViewById(R.id.imageUserMenuMainFirst);
        nameUserMenu = findViewById(R.id.nameUserMenuMainFirst);
        menuList = findViewById(R.id.listMenuMainFirst);
        TZ = findViewById(R.id.tzMainFirst);

        try {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        } catch (Exception ignored) {
        }

        menuAdapter = new adapter(this, R.layout.rowmenufirst, ListMenu);
        menuList.setAdapter(menuAdapter);
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MenuClick(ListMenu.get(position));
            }
        });

        imageUserView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowAccounts();
            }
        });
        imageUserMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowAccounts();
            }
        });
        TZ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent alertsIntent = new Intent(MainFirst.this, PagerViewImage.class);
                alertsIntent.putExtra("Fun", "AlertShowNazar");
                alertsIntent.putExtra("Data", "");
                alertsIntent.putExtra("Title", "اعلان ها");
                alertsIntent.putExtra("Action", "ShowRN");
                alertsIntent.putExtra("Image", "0");
                alertsIntent.putExtra("w", 0);
                alertsIntent.putExtra("h", 0);
                startActivity(alertsIntent);
            }
        });

        for (String t : TABS)
            tabs.addTab(tabs.newTab().setText(t));
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (!SilentTab)
                    SetTab(tab.getPosition(), false);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0 && !ISHOME)
                    SetTab(0, true);
            }
        });

        Redirect.ActivityRun = this;
        LoadAccount();
        setTheme();
        setTitles("");

        // The message service: its onCreate connects when an account exists. If it already runs
        // (it came up before the first login), it is told to connect now.
        try {
            if (Sync.CD != null && !Sync.Connect)
                Sync.LOAD(getApplicationContext());
            startService(new Intent(this, Sync.class));
        } catch (Exception ignored) {
        }
        Data.StartConnect();

        SetTab(0, true);
        Data.DownloadString("Menuapp", true, Home.IDDevice());
    }

    /** ID of the TUser row whose Run is "1"; "" when there is none. */
    static String ActiveID() {
        Cursor c = null;
        try {
            c = DataBase.RunQueryWithResultMain("select * from TUser where Run='1'");
            if (c != null && c.moveToFirst())
                return c.getString(0);
        } catch (Exception ignored) {
        } finally {
            if (c != null) c.close();
        }
        return "";
    }

    /** Whether the account has a TOFFLINE row (compared here so no value goes into the SQL). */
    static boolean IsOffline(String id) {
        return HasID("TOFFLINE", id);
    }

    /** Whether a row of this Main.db table has this ID in its first column (compared here so no value goes into the SQL). */
    static boolean HasID(String table, String id) {
        Cursor c = null;
        try {
            c = DataBase.RunQueryWithResultMain("select * from " + table);
            if (c != null && c.moveToFirst()) {
                do {
                    if (id.equals(c.getString(0)))
                        return true;
                } while (c.moveToNext());
            }
        } catch (Exception ignored) {
        } finally {
            if (c != null) c.close();
        }
        return false;
    }

    /**
     * Shows tab pos. force rebuilds the fragment even when that tab already shows. The home tab
     * is asked to load once its view exists.
     */
    void SetTab(int pos, boolean force) {
        if (!force && pos == TabNow)
            return;
        Fragment fr;
        switch (pos) {
            case 1:
                fr = new HomeFragment();
                break;
            case 2:
                fr = new HomeFragmentCall();
                break;
            case 3:
                fr = new HomeFragmentContact();
                break;
            case 4:
                fr = new SlideshowFragment();
                break;
            case 5:
                fr = new GalleryFragment();
                break;
            case 6:
                fr = new MainQ();
                break;
            default:
                pos = 0;
                fr = new Home();
                break;
        }
        TabNow = pos;
        if (pos == 0) {
            ISHOME = true;
            ManagmentFRAG.Title = "";
        } else {
            ManagmentFRAG.Title = TABS[pos];
        }
        ShowFragment(fr);
        SelectTabSilent(pos);
        TitleCustom = "";
        setTitles("");
        invalidateOptionsMenu();
    }

    void SelectTabSilent(int pos) {
        try {
            TabLayout.Tab t = tabs.getTabAt(pos);
            if (t != null && !t.isSelected()) {
                SilentTab = true;
                t.select();
                SilentTab = false;
            }
        } catch (Exception ignored) {
            SilentTab = false;
        }
    }

    void ShowFragment(final Fragment fr) {
        try {
            getSupportFragmentManager().beginTransaction().replace(R.id.frameMainFirst, fr).commitAllowingStateLoss();
        } catch (Exception ignored) {
            return;
        }
        if (fr instanceof Home) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (Home.AC == fr)
                            Home.AC.Update(true);
                    } catch (Exception ignored) {
                    }
                }
            });
        }
    }

    /**
     * Puts a page into the home tab. Home true marks it as the root home page; a page shown with
     * false is left for the root page by Back.
     */
    public void SetFragment(Fragment fr, boolean Home) {
        TabNow = 0;
        ISHOME = Home;
        ManagmentFRAG.Title = "";
        ShowFragment(fr);
        SelectTabSilent(0);
        setTitles("");
        invalidateOptionsMenu();
    }

    /**
     * Title line. A non-empty text other than the app name is kept as a custom title (shown until
     * DisableShow); the app name or "" shows the state: offline, waiting for network, connecting,
     * updating, then the title of the tab showing (the app name on the home tab).
     */
    public void setTitles(final String t) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setTitles(t);
                }
            });
            return;
        }
        try {
            if (t != null && !t.equals("")) {
                if (t.equals(Sync.NameAppm))
                    TitleCustom = "";
                else
                    TitleCustom = t;
            }
            String show;
            if (!TitleCustom.equals("")) {
                show = TitleCustom;
            } else if (!Sync.Online) {
                show = "آفلاین";
            } else {
                switch (Sync.STATE) {
                    case -1:
                        show = "در انتظار شبکه ...";
                        break;
                    case 0:
                    case 1:
                        show = "در حال اتصال ...";
                        break;
                    case 2:
                        show = "در حال بروزرسانی ...";
                        break;
                    default:
                        show = ManagmentFRAG.Title.equals("") ? Sync.NameAppm : ManagmentFRAG.Title;
                        break;
                }
            }
            if (titleView != null)
                titleView.setText(show);
        } catch (Exception ignored) {
        }
    }

    /** Drops a custom title (e.g. the bulk-delete one) and shows the state again. */
    public void DisableShow() {
        TitleCustom = "";
        setTitles("");
    }

    /**
     * Colours from Sync.Theme ("bar~statusbar~…", night colours when Sync.Night), the TV layout
     * (home tab only), and the home page rebuild that ACTIVE asks for.
     */
    public void setTheme() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setTheme();
                }
            });
            return;
        }
        try {
            DataBase.CheckNight(this);
            String[] T = Sync.Theme.split("~");
            int bar = Color.parseColor(T[0]);
            int status = Color.parseColor(T.length > 1 ? T[1] : T[0]);
            toolbar.setBackgroundColor(bar);
            tabs.setBackgroundColor(bar);
            findViewById(R.id.headerMenuMainFirst).setBackgroundColor(bar);
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(status);
            window.setNavigationBarColor(status);
            LinearLayout back = findViewById(R.id.backMainFirst);
            LinearLayout menu = findViewById(R.id.menuMainFirst);
            if (Sync.Night) {
                back.setBackgroundColor(Color.BLACK);
                menu.setBackgroundColor(Color.parseColor("#202020"));
                menuList.setBackgroundColor(Color.parseColor("#202020"));
            } else {
                back.setBackgroundColor(Color.WHITE);
                menu.setBackgroundColor(Color.WHITE);
                menuList.setBackgroundColor(Color.WHITE);
            }
        } catch (Exception ignored) {
        }

        try {
            if (istv == -1) {
                String tv = DataBase.TSettingReturn("TV2");
                istv = (Sync.ISTV() || "1".equals(tv)) ? 1 : 0;
            }
            tabs.setVisibility(istv == 1 ? View.GONE : View.VISIBLE);
            if (ACTIVE) {
                ACTIVE = false;
                if (ISHOME || istv == 1)
                    SetTab(0, true);
            } else if (istv == 1 && TabNow != 0) {
                SetTab(0, true);
            }
        } catch (Exception ignored) {
        }
        try {
            if (menuAdapter != null)
                menuAdapter.notifyDataSetChanged();
        } catch (Exception ignored) {
        }
    }

    /** Name and photo of the running account from its TUser row. */
    void LoadAccount() {
        Cursor c = null;
        try {
            nameUser = "";
            ImageUser = "";
            c = DataBase.RunQueryWithResultMain("select * from TUser");
            if (c != null && c.moveToFirst()) {
                do {
                    if (Sync.RUNIDUSER.equals(c.getString(0))) {
                        nameUser = c.getString(2) == null ? "" : c.getString(2);
                        ImageUser = c.getString(3) == null ? "" : c.getString(3);
                        break;
                    }
                } while (c.moveToNext());
            }
        } catch (Exception ignored) {
        } finally {
            if (c != null) c.close();
        }
        try {
            nameUserMenu.setText(nameUser.equals("") ? Sync.NameAppm : nameUser);
            RequestOptions ro = RequestOptions.circleCropTransform();
            if (ImageUser.equals("")) {
                imageUserView.setImageResource(R.drawable.avatar);
                imageUserMenu.setImageResource(R.drawable.avatar);
            } else {
                Glide.with(this).load(ImageUser).diskCacheStrategy(DiskCacheStrategy.ALL).apply(ro).placeholder(R.drawable.avatar).error(R.drawable.avatar).into(imageUserView);
                Glide.with(this).load(ImageUser).diskCacheStrategy(DiskCacheStrategy.ALL).apply(ro).placeholder(R.drawable.avatar).error(R.drawable.avatar).into(imageUserMenu);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Makes another account the running one: its TUser row becomes Run 1, its tables and settings
     * are loaded, and the screen is rebuilt for it. The main socket notices the new key on its next
     * request and reconnects.
     */
    public void CHANGEAccount(String md5, String ID) {
        Sync.RUNMD5 = md5;
        Sync.RUNIDUSER = ID;
        DataBase.UpdateTUserRun("0");
        DataBase.UpdateTUser(Sync.Code(md5), "1");
        Sync.Online = !IsOffline(ID);
        CheckBlock = false;
        try {
            DataBase.CreateTables(ID);
            DataBase.LoadTMenu = false;
            DataBase.LoaderSetting();
        } catch (Exception ignored) {
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AfterChange();
                }
            });
        } else
            AfterChange();
    }

    void AfterChange() {
        try {
            ListMenu.clear();
            menuAdapter.notifyDataSetChanged();
        } catch (Exception ignored) {
        }
        LoadAccount();
        TitleCustom = "";
        setTitles("");
        SetTab(TabNow < 0 ? 0 : TabNow, true);
        Data.DownloadString("Menuapp", true, Home.IDDevice());
    }

    /** The account dialog: every account with its online switch, then "add account" and "backup code". */
    public void ShowAccounts() {
        ListAccount.clear();
        Cursor c = DataBase.RunQueryWithResultMain("Select * from TUser order by Run desc");
        try {
            if (c != null && c.moveToFirst()) {
                do {
                    ListAD.ListAccount m = new ListAD.ListAccount();
                    m.iduser = c.getString(0);
                    m.MD5 = Sync.DeCode(c.getString(1));
                    m.Name = c.getString(2);
                    m.Image = c.getString(3) == null ? "" : c.getString(3);
                    m.Online = !IsOffline(m.iduser);
                    if (m.Online)
                        m.Commend = m.iduser.equals(Sync.RUNIDUSER) ? "Online & Active" : "Online";
                    else
                        m.Commend = m.iduser.equals(Sync.RUNIDUSER) ? "Offline And Active" : "Offline";
                    m.Count = DataBase.getCountNoReadDataBASE(m.iduser);
                    if (m.Name == null || m.Name.equals("")) {
                        m.Name = "در حال بارگذاری";
                    }
                    ListAccount.add(m);
                } while (c.moveToNext());
            }
        } catch (Exception ignored) {
        } finally {
            if (c != null) c.close();
        }
        ListAD.ListAccount add = new ListAD.ListAccount();
        add.iduser = "0";
        add.Name = "اضافه کردن اکانت جدید";
        add.Image = Data.URLSERVER + "/Image/addaccount.png";
        add.Commend = "";
        ListAccount.add(add);
        ListAD.ListAccount backup = new ListAD.ListAccount();
        backup.iduser = "-1";
        backup.Name = "کد پشتیبان اکانت ها";
        backup.Image = "";
        backup.Commend = "";
        ListAccount.add(backup);

        try {
            View view = getLayoutInflater().inflate(R.layout.selectmessage, null);
            ListView list = view.findViewById(R.id.selectMessage);
            AS = new ShowListAccount(this, R.layout.rowyoutext2, ListAccount, true);
            list.setAdapter(AS);
            if (Sync.Night)
                list.setBackgroundColor(Color.parseColor("#404040"));
            AlertDialog.Builder b = new AlertDialog.Builder(this);
            b.setView(view);
            AL = b.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * The side menu from the server's Menuapp answer: records split by "`", fields by "~":
     * Type~Title~Icon~Action~Fun~Data~Count~dayUpdate (Type 1 = row with icon and count, other =
     * large title; Action "payam" = the messenger tab with its unread count, any other Action goes
     * to Redirect.slector). A dayUpdate other than the one stored for that Fun (MenuCount) marks
     * the row as new until it is opened. The first Type 1 row that opens Setting is the account's
     * own: its title and icon are the account's name and photo, kept in TUser for the title bar
     * and the account list.
     */
    public void MENU(final String Data, final boolean Offline) {
        if (Data == null || Data.length() < 3 || Data.equals("-100"))
            return;
        final List<ListAD.MenuFirst> rows = new ArrayList<>();
        for (String rec : Data.split("`")) {
            if (rec.trim().equals(""))
                continue;
            try {
                String[] F = rec.split("~", -1);
                ListAD.MenuFirst m = new ListAD.MenuFirst();
                m.Type = Integer.parseInt(F[0].trim());
                m.Title = F.length > 1 ? F[1] : "";
                m.Icon = F.length > 2 ? F[2] : "";
                m.Acttion = F.length > 3 ? F[3] : "";
                m.Fun = F.length > 4 ? F[4] : "";
                m.Data = F.length > 5 ? F[5] : "";
                m.Count = F.length > 6 && !F[6].equals("") ? F[6] : "0";
                m.dayUpdate = F.length > 7 && !F[7].equals("") ? F[7] : "0";
                if (!m.dayUpdate.equals("0") && !m.Fun.equals("")) {
                    String day = DataBase.TMenuReturn(m.Fun);
                    if (day == null) {
                        DataBase.execUser(Sync.RUNIDUSER, "Insert into MenuCount values(?,?)", new Object[]{m.Fun, "0"});
                        DataBase.LoadTMenu = false;
                        day = "0";
                    }
                    if (!day.equals(m.dayUpdate) && m.Count.equals("0"))
                        m.Count = "جدید";
                }
                rows.add(m);
            } catch (Exception ignored) {
            }
        }
        if (rows.size() == 0)
            return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ListMenu.clear();
                ListMenu.addAll(rows);
                menuAdapter.notifyDataSetChanged();
                for (ListAD.MenuFirst m : rows)
                    if (m.Type == 1 && m.Acttion.equals("Setting")) {
                        DataBase.UpdateTUser(Sync.RUNIDUSER, m.Title, m.Icon);
                        LoadAccount();
                        if (Setting.AC != null) Setting.AC.UpdateImageNAME();
                        break;
                    }
            }
        });
    }

    void MenuClick(ListAD.MenuFirst p) {
        try {
            drawer.closeDrawer(GravityCompat.START);
        } catch (Exception ignored) {
        }
        if (p.Type != 1)
            return;
        if (!p.dayUpdate.equals("0") && !p.Fun.equals("")) {
            DataBase.UpdateTMenu(p.Fun, p.dayUpdate);
            if (p.Count.equals("جدید"))
                p.Count = "0";
            menuAdapter.notifyDataSetChanged();
        }
        if (p.Acttion.equals("payam")) {
            SetTab(1, false);
            return;
        }
        Redirect.ActivityRun = this;
        Redirect.slector(p.Acttion, p.Fun, p.Data, p.Title, p.Icon, null, 0, 0);
    }

    /** The server's InfoAPP text (HTML) in a dialog. */
    public void InfoApp(final String Data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    new AlertDialog.Builder(MainFirst.this)
                            .setTitle(Sync.NameAppm + " 30.9")
                            .setMessage(Html.fromHtml(Data.replace("\n", "<br/>")))
                            .setPositiveButton("باشه", null)
                            .show();
                } catch (Exception ignored) {
                }
            }
        });
    }

    /** Shows the bell badge with Sync.TZang; "", "0" and "-2" (seen) hide it. */
    public void TZang() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String bellCount = Sync.TZang;
                    if (bellCount == null || bellCount.equals("") || bellCount.equals("0") || bellCount.equals("-2")) {
                        TZ.setVisibility(View.GONE);
                    } else {
                        TZ.setText(bellCount);
                        TZ.setVisibility(View.VISIBLE);
                    }
                } catch (Exception ignored) {
                }
            }
        });
    }

    /** Empties the bell badge (on account change). */
    public void ClearZang() {
        Sync.TZang = "";
        TZang();
    }

    /** Total PSS of the process in MB; 0 when it cannot be read. */
    public double GETMEMORY() {
        try {
            Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
            Debug.getMemoryInfo(memoryInfo);
            String pss = memoryInfo.getMemoryStat("summary.total-pss");
            return Integer.parseInt(pss) / 1024.0;
        } catch (Exception ignored) {
        }
        return 0;
    }

    /** Called as a screen goes: trims Glide's memory cache. */
    public static void RemRam(Activity activity) {
        try {
            if (activity != null)
                MemoryCleaner.clearGlideMemory(activity.getApplicationContext());
        } catch (Exception ignored) {
        }
    }

    /** Tells the user once per change when the active network runs through a VPN. */
    public void CheckVPN() {
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkCapabilities nc = cm.getNetworkCapabilities(cm.getActiveNetwork());
            String now = (nc != null && nc.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) ? "1" : "0";
            if (now.equals(LastShowVPN))
                return;
            LastShowVPN = now;
            if (now.equals("1"))
                ToastC.ToastShow(this, "اتصال شما از طریق VPN است");
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 700) {
            // Back from the overlay-permission screen (AdapterALL's permission panel).
            try {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this))
                    ToastC.ToastShow(this, "فعال شد");
                if (AdapterALL.Perminssion != null)
                    AdapterALL.PERMISION(AdapterALL.Perminssion, true);
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main_first, menu);
        // The search shows on the tabs that have one (not the home tab); what is typed goes to the
        // tab on screen as it is typed, and closing the search gives it "" (the whole list again).
        MenuItem search = menu.findItem(R.id.menuItemSearchMainFirst);
        search.setVisible(TabNow != 0);
        ((SearchView) search.getActionView()).setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }

            @Override
            public boolean onQueryTextChange(String text) {
                Search(text);
                return true;
            }
        });
        return true;
    }

    /** Hands the search text to the Search of the tab on screen, once its view exists. */
    void Search(String text) {
        Fragment fr = getSupportFragmentManager().findFragmentById(R.id.frameMainFirst);
        if (fr == null || fr.getView() == null)
            return;
        try {
            if (fr instanceof HomeFragment)
                ((HomeFragment) fr).Search(text);
            else if (fr instanceof HomeFragmentCall)
                ((HomeFragmentCall) fr).Search(text);
            else if (fr instanceof HomeFragmentContact)
                ((HomeFragmentContact) fr).Search(text);
            else if (fr instanceof SlideshowFragment)
                ((SlideshowFragment) fr).Search(text);
            else if (fr instanceof GalleryFragment)
                ((GalleryFragment) fr).Search(text);
            else if (fr instanceof MainQ)
                ((MainQ) fr).Search(text);
        } catch (Exception ignored) {
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menuItemMenuMainFirst) {
            drawer.openDrawer(GravityCompat.START);
            return true;
        } else if (id == R.id.menuItemAccountMainFirst) {
            ShowAccounts();
            return true;
        } else if (id == R.id.menuItemSettingMainFirst) {
            startActivity(new Intent(this, Setting.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        try {
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
                return;
            }
            if (TabNow != 0 || !ISHOME) {
                SetTab(0, true);
                return;
            }
        } catch (Exception ignored) {
        }
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (AC == null || AC == this) {
            AC = this;
            DES = false;
        }
        Redirect.ActivityRun = this;
        LoadAccount();
        setTitles("");
        TZang();
        CheckVPN();
        try {
            menuAdapter.notifyDataSetChanged();
        } catch (Exception ignored) {
        }
        // The memory prompt (it reads this screen's GETMEMORY).
        if (AC == this)
            RESTART.RESTART(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (AC == this) {
            AC = null;
            DES = true;
        }
        try {
            if (AL != null)
                AL.dismiss();
        } catch (Exception ignored) {
        }
    }
}
