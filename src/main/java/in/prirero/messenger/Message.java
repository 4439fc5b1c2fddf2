package in.prirero.messenger;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The chat screen of one conversation (user, group, channel or bot), opened with the
 * conversation's TProfile MD5 in the "MD5" extra ("SEARCH" opens the search bar with a text,
 * "FAST" opens without sending the seen report). Rows come from TMessages (IDUser = the
 * profile's idGroup) and are shown by ShowListMessage; messages go out through Sync.Send
 * ("SendMessage~MD5~text~replyId~forwardFrom~") and media through Sync.Upload.
 * The messenger socket's handler writes incoming rows to TMessages and then calls LoadNew() (new
 * rows) or Reload() (changed rows) on MAC.
 */
public class Message extends AppCompatActivity {

    /**
     * The open chat, or null.
     */
    public static Message MAC = null;
    /**
     * True while the chat screen is in the foreground.
     */
    public static boolean Run = false;
    /**
     * Text searched in the chat; ShowListMessage colours its first occurrence. "" when no search.
     */
    public static String SEARCHTITLE = "";

    public static int dp(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    // conversation (TProfile row)
    public String MD5 = "";
    public String IDUser = "";
    public String Types = "1";
    public String Image = "";
    public String NameUser = "";

    // list
    public List<ListAD.ListMessage> Listm = new ArrayList<>();
    public ListView Lv = null;
    public ShowListMessage Ar = null;
    /**
     * Handlers posted by rows and by this screen; onDestroy cancels them all.
     */
    public List<Handler> HAND = new ArrayList<>();
    /**
     * Set when a row's state changed outside the adapter; the timer refreshes the list.
     */
    public boolean UpdateList = false;
    /**
     * True while older rows are being read.
     */
    public boolean Load = false;
    /**
     * True when the newest rows are not in Listm (never the case here: the list always reaches
     * the end of the conversation).
     */
    public boolean ENDEXIST = false;
    public boolean ADDEDUPLOAD = true;
    public boolean FirstLoadCount = false;
    /**
     * True while a row's action menu is open, so a second long press does not open another.
     */
    public boolean REPLAYS = false;
    /**
     * Last visible position of the list.
     */
    public int LastPosition = 0;
    /**
     * New rows below the visible part, shown on the jump-to-end button.
     */
    public int CountNoRead = 0;

    // jump to end
    public RelativeLayout RELEndMessage = null;
    public TextView txtBackMessage = null;
    public FloatingActionButton fab = null;

    // reply
    public LinearLayout LinReplay = null;
    public String IDMessageReplay = "0";
    public String TextMessageReplay = "";
    TextView txtReplay = null;

    // input
    EditText txtMessage = null;
    ImageButton btnSend = null, btnVoice = null, btnAttach = null, btnSticker = null, btnGif = null;
    LinearLayout panelSticker = null, panelGif = null, stickerSets = null;
    GridView gridSticker = null;
    RecyclerView recyclerGif = null;
    fetchPhoto_Adapter gifAdapter = null;
    ArrayList<ListAD.ListSubStiker> stickerList = new ArrayList<>();

    // search
    LinearLayout LinSearch = null;
    EditText txtSearch = null;
    List<Integer> SearchIDs = new ArrayList<>();
    int SearchIndex = 0;

    boolean FAST = false;
    boolean FileSelecting = false;
    MediaRecorder recorder = null;
    String VoicePath = "";
    long LastTyping = 0;
    int FirstID = 0;
    int LastID = 0;
    boolean NoMoreOld = false;
    /**
     * Older rows are read only after the user has scrolled, not while the list first lays out.
     */
    boolean UserScroll = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        MAC = this;
        SEARCHTITLE = "";

        Intent intent = getIntent();
        MD5 = intent.getStringExtra("MD5") == null ? "" : intent.getStringExtra("MD5");
        FAST = intent.getBooleanExtra("FAST", false);

        int noRead = 0;
        Cursor c = DataBase.queryUser(Sync.RUNIDUSER, "select * from TProfile where MD5=?", new String[]{MD5});
        try {
            if (c != null && c.moveToFirst()) {
                IDUser = str(c, 2);
                Types = str(c, 3);
                NameUser = str(c, 4);
                Image = str(c, 6);
                try {
                    noRead = c.getInt(7);
                } catch (Exception ignored) {
                }
            }
        } finally {
            if (c != null) c.close();
        }
        if (getSupportActionBar() != null) getSupportActionBar().setTitle(NameUser);

        Lv = findViewById(R.id.listMessage);
        RELEndMessage = findViewById(R.id.RELEndMessage);
        txtBackMessage = findViewById(R.id.txtBackMessage);
        fab = findViewById(R.id.fabEndMessage);
        LinReplay = findViewById(R.id.LinReplay);
        txtReplay = findViewById(R.id.txtReplay);
        txtMessage = findViewById(R.id.txtMessage);
        btnSend = findViewById(R.id.btnSend);
        btnVoice = findViewById(R.id.btnVoice);
        btnAttach = findViewById(R.id.btnAttach);
        btnSticker = findViewById(R.id.btnSticker);
        btnGif = findViewById(R.id.btnGif);
        panelSticker = findViewById(R.id.panelSticker);
        panelGif = findViewById(R.id.panelGif);
        stickerSets = findViewById(R.id.stickerSets);
        gridSticker = findViewById(R.id.gridSticker);
        recyclerGif = findViewById(R.id.recyclerGif);
        LinSearch = findViewById(R.id.LinSearch);
        txtSearch = findViewById(R.id.txtSearch);

        if (Sync.Night) {
            findViewById(R.id.RootMessage).setBackgroundColor(Color.BLACK);
            txtMessage.setTextColor(Color.WHITE);
            txtSearch.setTextColor(Color.WHITE);
        }

        String col = "#075E54";
        try {
            col = Sync.Theme.split("~")[0];
        } catch (Exception ignored) {
        }
        Ar = new ShowListMessage(this, R.layout.rowyoutext2, Listm, col, true);
        Lv.setAdapter(Ar);
        LoadFirst();

        // unread rows of this conversation when it was opened
        if (noRead > 0 && noRead < Listm.size()) {
            FirstLoadCount = true;
            CountNoRead = noRead;
            txtBackMessage.setText("" + CountNoRead);
            txtBackMessage.setVisibility(View.VISIBLE);
            RELEndMessage.setVisibility(View.VISIBLE);
            Lv.setSelection(Listm.size() - noRead);
        } else {
            RELEndMessage.setVisibility(View.GONE);
            txtBackMessage.setVisibility(View.GONE);
            Lv.setSelection(Listm.size() - 1);
        }

        Lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState != SCROLL_STATE_IDLE) UserScroll = true;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                LastPosition = firstVisibleItem + visibleItemCount - 1;
                if (totalItemCount > 0 && LastPosition >= totalItemCount - 1) {
                    CountNoRead = 0;
                    FirstLoadCount = false;
                    txtBackMessage.setVisibility(View.GONE);
                    RELEndMessage.setVisibility(View.GONE);
                } else if (totalItemCount > 0 && LastPosition < totalItemCount - 3) {
                    RELEndMessage.setVisibility(View.VISIBLE);
                }
                if (UserScroll && firstVisibleItem == 0 && totalItemCount > 0 && !Load && !NoMoreOld)
                    LoadOlder();
            }
        });
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoToEnd();
            }
        });

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendText();
            }
        });
        txtMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                boolean empty = s.toString().trim().equals("");
                btnSend.setVisibility(empty ? View.GONE : View.VISIBLE);
                btnVoice.setVisibility(empty ? View.VISIBLE : View.GONE);
                // typing report at most every 4 s
                if (!empty && System.currentTimeMillis() - LastTyping > 4000) {
                    LastTyping = System.currentTimeMillis();
                    Sync.Send("Typing~" + IDUser + "~در حال نوشتن ...");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        btnSend.setVisibility(View.GONE);
        btnVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Voice();
            }
        });
        btnAttach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileSelecting = true;
                Intent intent = new Intent(Message.this, FileExplorer.class);
                intent.putExtra("EnableAnySelect", true);
                startActivity(intent);
            }
        });
        btnSticker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean show = panelSticker.getVisibility() != View.VISIBLE;
                ClosePanels();
                if (show) ShowStickers();
            }
        });
        btnGif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean show = panelGif.getVisibility() != View.VISIBLE;
                ClosePanels();
                if (show) ShowGifs();
            }
        });
        findViewById(R.id.btnGifStore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Sync.Send("ListGif");
                Intent gif = new Intent(Message.this, GifStore.class);
                gif.putExtra("Fun", "GifStore");
                gif.putExtra("Data", Data.Source);
                gif.putExtra("Title", "گیف استور");
                startActivity(gif);
            }
        });
        gridSticker.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SendSticker(position);
            }
        });
        findViewById(R.id.btnCloseReplay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClearReplay();
            }
        });

        // search bar
        findViewById(R.id.btnSearchGo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Search(txtSearch.getText().toString());
            }
        });
        findViewById(R.id.btnSearchUp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchStep(1);
            }
        });
        findViewById(R.id.btnSearchDown).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchStep(-1);
            }
        });
        findViewById(R.id.btnSearchClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CloseSearch();
            }
        });
        String search = intent.getStringExtra("SEARCH");
        if (search != null && !search.equals("")) {
            LinSearch.setVisibility(View.VISIBLE);
            txtSearch.setText(search);
            Search(search);
        }

        // refreshes the list when a row asked for it (playback, waveforms)
        final Handler timer = new Handler(Looper.getMainLooper());
        HAND.add(timer);
        timer.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (UpdateList) {
                    UpdateList = false;
                    Ar.notifyDataSetChangedSafe();
                }
                timer.postDelayed(this, 500);
            }
        }, 500);

        // newer rows than the last one the device had before the other side's unread ones (a row
        // pushed while the chat was closed may stand after some that were never fetched)
        int after = 0;
        for (ListAD.ListMessage m : ReadRows("select * from TMessages where IDUser=? and (ME='ME' or Readed='1') order by ID desc limit 1", new String[]{IDUser}))
            after = m.ID;
        Sync.Send("ListMessageAfter~" + MD5 + "~" + after);
        SendForward();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MAC = this;
        Run = true;
        if (FileSelecting) {
            FileSelecting = false;
            if (!FileExplorer.Result.equals("")) {
                String paths = FileExplorer.Result;
                FileExplorer.Result = "";
                SelectFiles(paths);
            }
        }
        if (panelGif.getVisibility() == View.VISIBLE) LoadGifs();
        Seen();
    }

    @Override
    protected void onPause() {
        Run = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        for (Handler h : HAND) {
            try {
                h.removeCallbacksAndMessages(null);
            } catch (Exception ignored) {
            }
        }
        HAND.clear();
        for (com.google.android.exoplayer2.ExoPlayer player : Ar.videoPlayers)
            player.release();
        StopRecorder(false);
        if (MAC == this) MAC = null;
        Run = false;
        SEARCHTITLE = "";
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (panelSticker.getVisibility() == View.VISIBLE || panelGif.getVisibility() == View.VISIBLE) {
            ClosePanels();
            return;
        }
        if (LinSearch.getVisibility() == View.VISIBLE) {
            CloseSearch();
            return;
        }
        super.onBackPressed();
    }

    //region menu
    static final int MENU_SEARCH = 1, MENU_MEDIA = 2, MENU_SETTING = 3, MENU_PROFILE = 4;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, MENU_SEARCH, 0, "جستجو");
        menu.add(0, MENU_MEDIA, 1, "رسانه ها");
        if (Types.equals("2") || Types.equals("3"))
            menu.add(0, MENU_SETTING, 2, "تنظیمات گروه");
        else if (Types.equals("1"))
            menu.add(0, MENU_PROFILE, 2, "پروفایل");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_SEARCH:
                LinSearch.setVisibility(View.VISIBLE);
                txtSearch.requestFocus();
                return true;
            case MENU_MEDIA: {
                Intent i = new Intent(this, MessageDATA.class);
                i.putExtra("iduser", IDUser);
                i.putExtra("image", Image);
                i.putExtra("name", NameUser);
                startActivity(i);
                return true;
            }
            case MENU_SETTING: {
                Intent i = new Intent(this, SettingGroup.class);
                i.putExtra("MD5", MD5);
                startActivity(i);
                return true;
            }
            case MENU_PROFILE:
                opener.OpenProfile(IDUser);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    //endregion

    //region loading rows
    static final String LIKE = "[src=@LIKE@";

    /**
     * The newest 60 rows of the conversation.
     */
    void LoadFirst() {
        Listm.clear();
        List<ListAD.ListMessage> rows = ReadRows("select * from (select * from TMessages where IDUser=? and Message not like '[src=@LIKE@%' order by ID desc limit 60) order by ID",
                new String[]{IDUser});
        Listm.addAll(rows);
        if (rows.size() < 60) NoMoreOld = true;
        UpdateBounds();
        ApplyReactions();
        Ar.setList(Listm);
    }

    /**
     * The 60 rows before the first one shown, keeping the visible row in place.
     */
    void LoadOlder() {
        if (Listm.size() == 0) return;
        Load = true;
        try {
            List<ListAD.ListMessage> rows = ReadRows("select * from (select * from TMessages where IDUser=? and ID<? and Message not like '[src=@LIKE@%' order by ID desc limit 60) order by ID",
                    new String[]{IDUser, "" + FirstID});
            if (rows.size() < 60) NoMoreOld = true;
            if (rows.size() == 0) return;
            Listm.addAll(0, rows);
            UpdateBounds();
            ApplyReactions();
            Ar.setList(Listm);
            Lv.setSelection(rows.size());
        } finally {
            Load = false;
        }
    }

    /**
     * Rows written to TMessages after the last one shown. Called by the messenger socket's
     * handler when a message of this conversation arrives (any thread).
     */
    public void LoadNew() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean atEnd = Listm.size() <= LastPosition + 3;
                    List<ListAD.ListMessage> rows = ReadRows("select * from TMessages where IDUser=? and ID>? and Message not like '[src=@LIKE@%' order by ID",
                            new String[]{IDUser, "" + LastID});
                    int incoming = 0;
                    for (ListAD.ListMessage m : rows) {
                        if (m.ME.equals("ME")) RemovePending(m);
                        else incoming++;
                        Listm.add(m);
                    }
                    UpdateBounds();
                    ApplyReactions();
                    Ar.setList(Listm);
                    if (rows.size() == 0) return;
                    if (atEnd || incoming == 0) {
                        Lv.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                        Lv.setSelection(Listm.size() - 1);
                    } else {
                        Lv.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
                        FirstLoadCount = false;
                        CountNoRead += incoming;
                        txtBackMessage.setText("" + CountNoRead);
                        RELEndMessage.setVisibility(View.VISIBLE);
                        txtBackMessage.setVisibility(View.VISIBLE);
                        fab.bringToFront();
                    }
                    if (incoming > 0) {
                        if (getSupportActionBar() != null) getSupportActionBar().setSubtitle(null);
                        if (Run) Seen();
                    }
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * Reads again every row shown (read marks, edits, deletions, reactions). Called by the
     * messenger socket's handler (any thread).
     */
    public void Reload() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<ListAD.ListMessage> pending = new ArrayList<>();
                    for (ListAD.ListMessage m : Listm) if (m.ID == 0) pending.add(m);
                    List<ListAD.ListMessage> rows = ReadRows("select * from TMessages where IDUser=? and ID>=? and Message not like '[src=@LIKE@%' order by ID",
                            new String[]{IDUser, "" + (NoMoreOld ? 0 : FirstID)});
                    Listm.clear();
                    Listm.addAll(rows);
                    Listm.addAll(pending);
                    UpdateBounds();
                    ApplyReactions();
                    Ar.setList(Listm);
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * Shows "typing" (or any short state) of the other side under the title; "" clears it.
     */
    public void Typing(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getSupportActionBar() != null)
                    getSupportActionBar().setSubtitle(text == null || text.equals("") ? null : text);
            }
        });
    }

    void UpdateBounds() {
        FirstID = 0;
        LastID = 0;
        for (ListAD.ListMessage m : Listm) {
            if (m.ID == 0) continue;
            if (FirstID == 0 || m.ID < FirstID) FirstID = m.ID;
            if (m.ID > LastID) LastID = m.ID;
        }
    }

    /**
     * Drops the "sending" copy of a message once the server's stored copy has arrived: the first
     * text copy with the same text, or the first upload row for media.
     */
    void RemovePending(ListAD.ListMessage m) {
        for (int i = 0; i < Listm.size(); i++) {
            ListAD.ListMessage p = Listm.get(i);
            if (p.ID != 0 || !p.ME.equals("ME")) continue;
            boolean media = !m.PathMulti.equals("");
            if ((media && p.Progress != 0) || (!media && p.Progress == 0 && p.Message.equals(m.Message))) {
                Listm.remove(i);
                return;
            }
        }
    }

    List<ListAD.ListMessage> ReadRows(String sql, String[] args) {
        List<ListAD.ListMessage> rows = new ArrayList<>();
        Cursor c = DataBase.queryUser(Sync.RUNIDUSER, sql, args);
        if (c == null) return rows;
        try {
            if (c.moveToFirst()) {
                do {
                    try {
                        rows.add(RowToMessage(c));
                    } catch (Exception ignored) {
                    }
                } while (c.moveToNext());
            }
        } finally {
            c.close();
        }
        // reply previews
        for (ListAD.ListMessage m : rows) {
            if (m.ReplayID > 0 && m.Forward.equals("0")) m.ReplayMessage = PreviewOf(m.ReplayID, rows);
        }
        return rows;
    }

    static String str(Cursor c, int i) {
        try {
            String s = c.getString(i);
            return s == null ? "" : s;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * TMessages columns: 0 ID, 1 ME, 2 MessageForward, 3 Message, 4 Readed, 5 Replayid, 6 DateIN,
     * 7 IDUser, 8 Setting, 9 Edit.
     */
    ListAD.ListMessage RowToMessage(Cursor c) {
        ListAD.ListMessage m = new ListAD.ListMessage();
        m.ID = c.getInt(0);
        m.ME = str(c, 1);
        try {
            m.Read = Integer.parseInt(str(c, 4).trim());
        } catch (Exception ignored) {
        }
        try {
            m.ReplayID = Integer.parseInt(str(c, 5).trim());
        } catch (Exception ignored) {
        }
        try {
            m.Edit = c.getInt(9) != 0;
        } catch (Exception ignored) {
        }
        SetDate(m, str(c, 6));

        // forwarded from: "id" or "id~name~image"
        String fwd = str(c, 2);
        if (!fwd.equals("") && !fwd.equals("0")) {
            String[] f = fwd.split("~");
            m.Forward = f[0];
            m.ReplayMessage = "از طرف " + (f.length > 1 ? f[1] : f[0]);
            if (f.length > 2) m.ImageSetting = f[2];
        }

        // sender of a group row: "id~name~image~online"
        String set = str(c, 8);
        if (!m.ME.equals("ME") && !Types.equals("1") && set.length() > 1 && !set.equals("0")) {
            String[] s = set.split("~");
            m.Setting = true;
            m.IDSetting = s[0];
            if (s.length > 1) m.OptionText = s[1];
            if (s.length > 2 && m.Forward.equals("0")) m.ImageSetting = s[2];
            if (s.length > 3) {
                try {
                    m.Online = Integer.parseInt(s[3].trim());
                } catch (Exception ignored) {
                }
            }
        }

        String raw = str(c, 3);
        if (raw.contains("[ONEONCE]")) m.SECURE = raw.contains("[VIEW]") ? -1 : 1;
        raw = raw.replace("[ONEONCE]", "").replace("[VIEW]", "");
        ParseBody(m, raw);
        return m;
    }

    /**
     * Text rows keep the text. Media rows are "[src=@URL@@W-H-SIZE@]caption" (URL may end in
     * "?SIZE"; music captions are "!!title!!file"); stickers are "[src=@set-n-ext-count-.stick@]".
     */
    void ParseBody(ListAD.ListMessage m, String raw) {
        if (!raw.startsWith("[src=@")) {
            m.Type = 0;
            m.Message = raw;
            return;
        }
        int end = raw.indexOf("@]");
        int skip = 2;
        if (end < 0) {
            end = raw.indexOf("]");
            skip = 1;
        }
        if (end < 0) {
            m.Message = raw;
            return;
        }
        String inner = raw.substring(6, end);
        String caption = raw.substring(end + skip);
        String[] parts = inner.split("@");
        String url = parts[0];
        String dims = "";
        for (int i = 1; i < parts.length; i++) if (!parts[i].equals("")) dims = parts[i];
        String lower = url.toLowerCase();

        if (lower.endsWith(".stick")) {
            // set-n-ext-count-.stick
            String[] s = url.split("-");
            m.Type = 3;
            m.PathMulti = Data.URLSERVER + "/Sticker/" + s[0] + "/" + s[1] + "." + s[2];
            m.Message = "";
            return;
        }

        int q = url.indexOf("?");
        if (q >= 0) {
            try {
                m.SizeMedia = Integer.parseInt(url.substring(q + 1).trim());
                url = url.substring(0, q);
            } catch (Exception ignored) {
            }
        }
        int w = 0, h = 0;
        if (!dims.equals("")) {
            String[] d = dims.split("-");
            try {
                w = Integer.parseInt(d[0].trim());
                h = Integer.parseInt(d[1].trim());
                if (d.length > 2) m.SizeMedia = Integer.parseInt(d[2].trim());
            } catch (Exception ignored) {
            }
        }
        m.PathMulti = url;
        m.Message = caption.replace("\n", "<br/>");
        lower = url.toLowerCase();

        if (lower.contains(".3gp") || lower.contains(".mp3")) {
            m.Type = 8;
            m.Width = w;
            m.Hight = lower.contains(".3gp") ? 220 : h;
            String[] t = caption.split("!!");
            if (t.length > 1) m.Message = t[1];
        } else if (lower.contains(".mp4") || (lower.contains(".gif") && lower.contains("video"))) {
            m.Type = 9;
            m.Width = w == 0 ? 400 : w;
            m.Hight = h == 0 ? 400 : h;
        } else if (lower.contains(".jpg") || lower.contains(".jpeg") || lower.contains(".png") || lower.contains(".gif")) {
            m.Type = 1;
            m.Width = w == 0 ? 400 : w;
            m.Hight = h == 0 ? 400 : h;
        } else if (lower.contains(".apk")) {
            m.Type = 98;
            String[] t = caption.split("!!");
            m.OptionText = t.length > 1 ? t[1] : caption;
            m.Message = "";
        } else {
            // any other file is shown as a link
            m.Type = 0;
            m.Message = (caption.equals("") ? "" : caption + "<br/>") + url;
            m.PathMulti = "";
        }
    }

    /**
     * DateIN is "M/d/yyyy h:mm:ss AM"; the row shows "h:mm AM" and the day header the solar date.
     */
    static void SetDate(ListAD.ListMessage m, String raw) {
        try {
            String[] parts = raw.split(" ");
            String[] date = parts[0].split("/");
            String[] time = parts[1].split(":");
            m.DateTime = time[0] + ":" + time[1] + (parts.length > 2 ? " " + parts[2] : "");
            DateTime DT = new DateTime();
            DT.gregorianToPersian(Integer.parseInt(date[2]), Integer.parseInt(date[0]), Integer.parseInt(date[1]));
            m.DayMouth = DT.getYear() + "/" + DT.getMonth() + "/" + DT.getDay();
        } catch (Exception e) {
            m.DateTime = raw;
            m.DayMouth = "";
        }
    }

    /**
     * Short text for a reply bar: the text of a text row or the kind of media.
     */
    static String Preview(ListAD.ListMessage m) {
        switch (m.Type) {
            case 1:
                return "عکس";
            case 3:
                return "استیکر";
            case 8:
                return m.PathMulti.contains(".3gp") ? "صدا" : "موزیک";
            case 9:
            case 12:
                return "ویدئو";
            case 98:
                return "فایل";
        }
        String t = m.Message.replace("<br/>", " ");
        return t.length() > 60 ? t.substring(0, 60) + "..." : t;
    }

    String PreviewOf(int id, List<ListAD.ListMessage> extra) {
        for (ListAD.ListMessage m : extra) if (m.ID == id) return Preview(m);
        for (ListAD.ListMessage m : Listm) if (m.ID == id) return Preview(m);
        Cursor c = DataBase.queryUser(Sync.RUNIDUSER, "select * from TMessages where ID=? and IDUser=?", new String[]{"" + id, IDUser});
        try {
            if (c != null && c.moveToFirst()) {
                ListAD.ListMessage m = new ListAD.ListMessage();
                ParseBody(m, str(c, 3).replace("[ONEONCE]", "").replace("[VIEW]", ""));
                return Preview(m);
            }
        } catch (Exception ignored) {
        } finally {
            if (c != null) c.close();
        }
        return "...";
    }

    /**
     * Reaction rows "[src=@LIKE@<id>@<emoji>]" are not shown; each one sets its sender's reaction
     * on the target row, which gets "@LIKE@emoji-user-user@emoji-user" for the adapter.
     */
    void ApplyReactions() {
        Map<Integer, LinkedHashMap<String, String>> byTarget = new HashMap<>();
        Cursor c = DataBase.queryUser(Sync.RUNIDUSER, "select * from TMessages where IDUser=? and Message like '[src=@LIKE@%' order by ID",
                new String[]{IDUser});
        try {
            if (c != null && c.moveToFirst()) {
                do {
                    try {
                        String raw = str(c, 3);
                        String body = raw.substring(LIKE.length(), raw.lastIndexOf("]"));
                        int at = body.indexOf("@");
                        int target = Integer.parseInt(body.substring(0, at));
                        String emoji = body.substring(at + 1).trim();
                        String user;
                        if (str(c, 1).equals("ME")) user = Sync.RUNIDUSER;
                        else {
                            String set = str(c, 8);
                            user = (set.length() > 1 && !set.equals("0")) ? set.split("~")[0] : IDUser;
                        }
                        LinkedHashMap<String, String> users = byTarget.get(target);
                        if (users == null) {
                            users = new LinkedHashMap<>();
                            byTarget.put(target, users);
                        }
                        // the same emoji again takes the reaction back
                        if (emoji.equals(users.get(user))) users.remove(user);
                        else {
                            users.remove(user);
                            users.put(user, emoji);
                        }
                    } catch (Exception ignored) {
                    }
                } while (c.moveToNext());
            }
        } finally {
            if (c != null) c.close();
        }
        for (ListAD.ListMessage m : Listm) {
            LinkedHashMap<String, String> users = byTarget.get(m.ID);
            if (users == null || users.size() == 0) {
                m.Reation = "⋯";
                continue;
            }
            LinkedHashMap<String, StringBuilder> byEmoji = new LinkedHashMap<>();
            for (Map.Entry<String, String> e : users.entrySet()) {
                StringBuilder sb = byEmoji.get(e.getValue());
                if (sb == null) {
                    sb = new StringBuilder(e.getValue());
                    byEmoji.put(e.getValue(), sb);
                }
                sb.append("-").append(e.getKey());
            }
            StringBuilder r = new StringBuilder("@LIKE@");
            for (StringBuilder sb : byEmoji.values()) r.append(sb).append("@");
            m.Reation = r.toString();
        }
    }
    //endregion

    //region moving in the list
    /**
     * Scrolls to the row with this message id, reading older rows when it is not loaded yet;
     * mark highlights it for a moment.
     */
    public void GoToRow(int ID, boolean mark) {
        int index = IndexOf(ID);
        if (index < 0 && FirstID != 0 && ID < FirstID) {
            Load = true;
            try {
                List<ListAD.ListMessage> rows = ReadRows("select * from TMessages where IDUser=? and ID>=? and ID<? and Message not like '[src=@LIKE@%' order by ID",
                        new String[]{IDUser, "" + ID, "" + FirstID});
                Listm.addAll(0, rows);
                UpdateBounds();
                ApplyReactions();
                Ar.setList(Listm);
            } finally {
                Load = false;
            }
            index = IndexOf(ID);
        }
        if (index < 0) {
            ToastC.ToastShow(this, "پیام پیدا نشد");
            return;
        }
        Lv.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
        Lv.setSelection(index + Lv.getHeaderViewsCount());
        if (mark) {
            final ListAD.ListMessage row = Listm.get(index);
            row.Active = true;
            Ar.notifyDataSetChangedSafe();
            Handler h = new Handler(Looper.getMainLooper());
            HAND.add(h);
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    row.Active = false;
                    Ar.notifyDataSetChangedSafe();
                }
            }, 1500);
        }
    }

    int IndexOf(int ID) {
        for (int i = 0; i < Listm.size(); i++) if (Listm.get(i).ID == ID) return i;
        return -1;
    }

    void GoToEnd() {
        CountNoRead = 0;
        FirstLoadCount = false;
        txtBackMessage.setVisibility(View.GONE);
        RELEndMessage.setVisibility(View.GONE);
        Lv.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        Lv.setSelection(Listm.size() - 1);
    }
    //endregion

    //region row actions
    /**
     * A tap on a row closes the input panels and the keyboard.
     */
    public void MessageClick(ListAD.ListMessage Data, int position) {
        ClosePanels();
        HideKeyboard();
    }

    /**
     * The row's menu: reply, copy, forward, react, who reacted, delete (own rows).
     */
    public void LongClickItem(final ListAD.ListMessage Data) {
        if (Data == null || Data.ID == 0 || REPLAYS) return;
        REPLAYS = true;
        final List<String> names = new ArrayList<>();
        final List<Integer> acts = new ArrayList<>();
        names.add("پاسخ");
        acts.add(0);
        if (Data.Type == 0) {
            names.add("کپی");
            acts.add(1);
        }
        names.add("ارسال به دیگران");
        acts.add(2);
        names.add("واکنش");
        acts.add(3);
        if (!Types.equals("1") && !Data.Reation.equals("⋯")) {
            names.add("واکنش ها");
            acts.add(4);
        }
        if (Data.ME.equals("ME")) {
            names.add("حذف");
            acts.add(5);
        }
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (acts.get(which)) {
                            case 0:
                                SetReplay(Data);
                                break;
                            case 1: {
                                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                cm.setPrimaryClip(ClipData.newPlainText("message", Data.Message.replace("<br/>", "\n")));
                                ToastC.ToastShow(Message.this, "کپی شد");
                                break;
                            }
                            case 2:
                                Sync.Forward = true;
                                Sync.MessageForward = "" + Data.ID;
                                startActivity(new Intent(Message.this, MainFirst.class));
                                finish();
                                break;
                            case 3:
                                Ar.showReation(getLayoutInflater(), Lv, Data.ID);
                                break;
                            case 4:
                                in.prirero.messenger.Data.DownloadString("GetUserMessenger", false, MD5 + "~" + Data.ID);
                                break;
                            case 5:
                                DeleteMessage(Data);
                                break;
                        }
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        REPLAYS = false;
                    }
                })
                .create();
        dialog.show();
    }

    void SetReplay(ListAD.ListMessage Data) {
        IDMessageReplay = "" + Data.ID;
        TextMessageReplay = Preview(Data);
        txtReplay.setText(TextMessageReplay);
        LinReplay.setVisibility(View.VISIBLE);
        txtMessage.requestFocus();
    }

    void ClearReplay() {
        LinReplay.setVisibility(View.GONE);
        IDMessageReplay = "0";
        TextMessageReplay = "";
    }

    void DeleteMessage(final ListAD.ListMessage Data) {
        new AlertDialog.Builder(this)
                .setTitle("سوال")
                .setMessage("آیا میخواهید این پیام را حذف کنید ؟")
                .setPositiveButton("حذف", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Sync.Send("RemoveOneMessageME~" + MD5 + "~" + Data.ID);
                        DataBase.execUser(Sync.RUNIDUSER, "delete from TMessages where ID=? and IDUser=?", new Object[]{Data.ID, IDUser});
                        int i = IndexOf(Data.ID);
                        if (i >= 0) Listm.remove(i);
                        Ar.setList(Listm);
                    }
                })
                .setNegativeButton("انصراف", null)
                .show();
    }
    //endregion

    //region sending
    void SendText() {
        String text = txtMessage.getText().toString().trim();
        if (text.equals("")) return;
        // "~" separates the command's fields, so it cannot be sent inside the text
        String body = text.replace("~", "-").replace("\n", "<br/>");
        Sync.Send("SendMessage~" + MD5 + "~" + body + "~" + IDMessageReplay + "~0~");
        AddPending(body);
        txtMessage.setText("");
        SoundSendMessage();
        ClearReplay();
    }

    /**
     * Shows a sent text as "sending" until the server's copy arrives through LoadNew.
     */
    void AddPending(String body) {
        ListAD.ListMessage m = new ListAD.ListMessage();
        m.ME = "ME";
        m.Read = -1;
        m.Message = body;
        m.DateTime = "در حال ارسال";
        m.IDMD5 = "P" + new Random().nextInt(Integer.MAX_VALUE);
        try {
            m.ReplayID = Integer.parseInt(IDMessageReplay);
        } catch (Exception ignored) {
        }
        if (m.ReplayID > 0) m.ReplayMessage = TextMessageReplay;
        Listm.add(m);
        Ar.setList(Listm);
        Lv.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        Lv.setSelection(Listm.size() - 1);
    }

    public void SoundSendMessage() {
        try {
            MediaPlayer mp = MediaPlayer.create(this, R.raw.sound_out);
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            mp.start();
        } catch (Exception ignored) {
        }
    }

    /**
     * A chat picked for a forward (Sync.Forward): "$$text" sends the text, "~~path" uploads the
     * file, a number forwards that stored message.
     */
    void SendForward() {
        if (!Sync.Forward) return;
        String f = Sync.MessageForward;
        Sync.Forward = false;
        Sync.MessageForward = "";
        try {
            if (f.startsWith("$$")) {
                String body = f.substring(2).replace("~", "-").replace("\n", "<br/>");
                Sync.Send("SendMessage~" + MD5 + "~" + body + "~0~0~");
                AddPending(body);
            } else if (f.startsWith("~~")) {
                Upload(f.substring(2), "");
            } else if (!f.equals("")) {
                Cursor c = DataBase.queryUser(Sync.RUNIDUSER, "select * from TMessages where ID=?", new String[]{f});
                try {
                    if (c != null && c.moveToFirst()) {
                        String from = str(c, 2);
                        if (from.equals("") || from.equals("0")) {
                            if (str(c, 1).equals("ME")) from = Sync.RUNIDUSER;
                            else {
                                String set = str(c, 8);
                                from = (set.length() > 1 && !set.equals("0")) ? set.split("~")[0] : str(c, 7);
                            }
                        } else from = from.split("~")[0];
                        Sync.Send("SendMessage~" + MD5 + "~" + str(c, 3) + "~0~" + from + "~");
                    }
                } finally {
                    if (c != null) c.close();
                }
            }
            SoundSendMessage();
        } catch (Exception ignored) {
        }
    }

    /**
     * Paths from the file explorer ("~" separated). A single image or video may be sent to be
     * seen only once.
     */
    void SelectFiles(String paths) {
        final String[] list = paths.split("~");
        final String caption = txtMessage.getText().toString().trim().replace("~", "-");
        String low = list.length == 1 ? list[0].toLowerCase() : "";
        if (list.length == 1 && (low.endsWith(".jpg") || low.endsWith(".jpeg") || low.endsWith(".png") || low.endsWith(".mp4"))) {
            new AlertDialog.Builder(this)
                    .setItems(new String[]{"ارسال", "ارسال برای یک بار مشاهده"}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Upload(list[0], (which == 1 ? "[ONEONCE]" : "") + caption);
                            txtMessage.setText("");
                        }
                    })
                    .show();
            return;
        }
        for (String p : list) if (!p.equals("")) Upload(p, caption);
        txtMessage.setText("");
    }

    void Upload(String path, String caption) {
        Sync.Upload(path, MD5, caption, Lv.getHeaderViewsCount(), IDMessageReplay, IDUser, false, "");
        ClearReplay();
    }

    static final int REQ_AUDIO = 31;

    /**
     * First tap starts recording a voice message, the second sends it.
     */
    void Voice() {
        if (recorder != null) {
            StopRecorder(true);
            return;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, REQ_AUDIO);
            return;
        }
        try {
            VoicePath = new File(getCacheDir(), "ZeebInfoVoice" + System.currentTimeMillis() + ".3gp").getPath();
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(VoicePath);
            recorder.prepare();
            recorder.start();
            btnVoice.setColorFilter(Color.RED);
            Sync.Send("Typing~" + IDUser + "~در حال ضبط صدا ...");
        } catch (Exception e) {
            recorder = null;
            btnVoice.clearColorFilter();
            ToastC.ToastShow(this, "امکان ضبط صدا نیست");
        }
    }

    void StopRecorder(boolean send) {
        if (recorder == null) return;
        try {
            recorder.stop();
        } catch (Exception ignored) {
            send = false;
        }
        try {
            recorder.release();
        } catch (Exception ignored) {
        }
        recorder = null;
        try {
            btnVoice.clearColorFilter();
        } catch (Exception ignored) {
        }
        if (send) Upload(VoicePath, "");
        else new File(VoicePath).delete();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQ_AUDIO && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            Voice();
    }

    /**
     * Clears the unread count of the conversation and reports the last row as seen (not when
     * opened with "FAST").
     */
    void Seen() {
        DataBase.execUser(Sync.RUNIDUSER, "update TProfile set CountNoRead=0 where MD5=?", new Object[]{MD5});
        if (FAST || LastID == 0) return;
        Sync.Send((Types.equals("1") ? "readedMessage~" : "readedMessageGroup~") + MD5 + "~" + LastID);
    }
    //endregion

    //region stickers and gifs
    void ClosePanels() {
        panelSticker.setVisibility(View.GONE);
        panelGif.setVisibility(View.GONE);
    }

    void HideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(txtMessage.getWindowToken(), 0);
        } catch (Exception ignored) {
        }
    }

    /**
     * Tabs: favourites (0), then each pack of TSticker(ID, Count, Type, Sort).
     */
    void ShowStickers() {
        HideKeyboard();
        panelSticker.setVisibility(View.VISIBLE);
        stickerSets.removeAllViews();
        AddStickerTab(Data.URLSERVER + "/Sticker/favs.png", "");
        Cursor c = DataBase.queryUser(Sync.RUNIDUSER, "select * from TSticker order by Sort desc", null);
        int count = 0;
        try {
            if (c != null && c.moveToFirst()) {
                do {
                    AddStickerTab(Data.URLSERVER + "/Sticker/" + str(c, 0) + "/top." + str(c, 2), str(c, 0));
                    count++;
                } while (c.moveToNext());
            }
        } finally {
            if (c != null) c.close();
        }
        if (count == 0) {
            Sync.Send("getSticker");
            ToastC.ToastShow(this, "در حال دریافت استیکرها");
        }
        LoadStickers("");
    }

    void AddStickerTab(String icon, final String pack) {
        ImageView iv = new ImageView(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(44), dp(44));
        lp.setMargins(dp(4), dp(2), dp(4), dp(2));
        iv.setLayoutParams(lp);
        Glide.with(this).load(icon).into(iv);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadStickers(pack);
            }
        });
        stickerSets.addView(iv);
    }

    /**
     * "" loads the 60 last used stickers, otherwise the pack's stickers.
     */
    void LoadStickers(String pack) {
        stickerList.clear();
        if (pack.equals("")) {
            Cursor c = DataBase.queryUser(Sync.RUNIDUSER, "select * from TFAVSTICKER order by Date desc LIMIT 60", null);
            try {
                if (c != null && c.moveToFirst()) {
                    do {
                        ListAD.ListSubStiker s = new ListAD.ListSubStiker();
                        s.ID = str(c, 0);
                        s.ImageURL = str(c, 1);
                        stickerList.add(s);
                    } while (c.moveToNext());
                }
            } finally {
                if (c != null) c.close();
            }
        } else {
            Cursor c = DataBase.queryUser(Sync.RUNIDUSER, "select * from TSticker where ID=?", new String[]{pack});
            try {
                if (c != null && c.moveToFirst()) {
                    int n = Integer.parseInt(str(c, 1));
                    for (int i = 1; i <= n; i++) {
                        ListAD.ListSubStiker s = new ListAD.ListSubStiker();
                        s.ImageURL = Data.URLSERVER + "/Sticker/" + str(c, 0) + "/" + i + "." + str(c, 2);
                        s.ID = "[src=@" + str(c, 0) + "-" + i + "-" + str(c, 2) + "-" + str(c, 1) + "-.stick@]";
                        s.IDTable = str(c, 0);
                        stickerList.add(s);
                    }
                }
            } catch (Exception ignored) {
            } finally {
                if (c != null) c.close();
            }
        }
        gridSticker.setAdapter(new StickerGridAdapter(this, stickerList));
    }

    void SendSticker(int position) {
        try {
            ListAD.ListSubStiker s = stickerList.get(position);
            Sync.Send("STICKERUSED~" + s.ID + "~" + s.ImageURL);
            Sync.Send("SendMessage~" + MD5 + "~" + s.ID + "~" + IDMessageReplay + "~0~");
            DataBase.execUser(Sync.RUNIDUSER, "delete from TFAVSTICKER where Data=?", new Object[]{s.ID});
            DataBase.execUser(Sync.RUNIDUSER, "insert into TFAVSTICKER values(?,?,?)", new Object[]{s.ID, s.ImageURL, DateTimeCAL.getNowDateTime()});
            DataBase.execUser(Sync.RUNIDUSER, "update TSticker set Sort=? where ID=?", new Object[]{DateTimeCAL.getNowDateTime().replace("-", ""), s.IDTable});
            SoundSendMessage();
            ClearReplay();
            ClosePanels();
        } catch (Exception ignored) {
        }
    }

    void ShowGifs() {
        HideKeyboard();
        panelGif.setVisibility(View.VISIBLE);
        if (recyclerGif.getLayoutManager() == null) {
            FlexboxLayoutManager lm = new FlexboxLayoutManager(this);
            lm.setFlexWrap(FlexWrap.WRAP);
            lm.setFlexDirection(FlexDirection.ROW);
            lm.setAlignItems(AlignItems.STRETCH);
            recyclerGif.setLayoutManager(lm);
        }
        LoadGifs();
    }

    /**
     * The user's GIFs from TGifN(ID, Link, W, H, Sort, Size, Accept), last used first.
     */
    void LoadGifs() {
        List<ListAD.GIF> gifs = new ArrayList<>();
        Cursor c = DataBase.queryUser(Sync.RUNIDUSER, "select * from TGifN order by Sort desc", null);
        try {
            if (c != null && c.moveToFirst()) {
                do {
                    ListAD.GIF g = new ListAD.GIF();
                    g.ID = str(c, 0);
                    g.Image = str(c, 1);
                    g.w = c.getInt(2);
                    g.h = c.getInt(3);
                    g.SIZE = str(c, 5);
                    g.Accept = c.getInt(6);
                    gifs.add(g);
                } while (c.moveToNext());
            }
        } catch (Exception ignored) {
        } finally {
            if (c != null) c.close();
        }
        if (gifs.size() == 0) Sync.Send("ListGif");
        if (gifAdapter == null) {
            gifAdapter = new fetchPhoto_Adapter(gifs, this);
            recyclerGif.setAdapter(gifAdapter);
        } else {
            gifAdapter.RefList(gifs);
            gifAdapter.notifyDataSetChanged();
        }
    }
    //endregion

    //region search
    void Search(String text) {
        SEARCHTITLE = text.trim();
        SearchIDs.clear();
        SearchIndex = 0;
        if (SEARCHTITLE.equals("")) {
            Ar.notifyDataSetChangedSafe();
            return;
        }
        Cursor c = DataBase.queryUser(Sync.RUNIDUSER, "select ID from TMessages where IDUser=? and Message like ? and Message not like '[src=@LIKE@%' order by ID desc",
                new String[]{IDUser, "%" + SEARCHTITLE + "%"});
        try {
            if (c != null && c.moveToFirst()) {
                do {
                    SearchIDs.add(c.getInt(0));
                } while (c.moveToNext());
            }
        } finally {
            if (c != null) c.close();
        }
        Ar.notifyDataSetChangedSafe();
        if (SearchIDs.size() == 0) {
            ToastC.ToastShow(this, "موردی پیدا نشد");
            return;
        }
        GoToRow(SearchIDs.get(0), true);
    }

    /**
     * 1 goes to the older match, -1 to the newer one.
     */
    void SearchStep(int step) {
        if (SearchIDs.size() == 0) return;
        int next = SearchIndex + step;
        if (next < 0 || next >= SearchIDs.size()) return;
        SearchIndex = next;
        GoToRow(SearchIDs.get(SearchIndex), true);
    }

    void CloseSearch() {
        SEARCHTITLE = "";
        SearchIDs.clear();
        txtSearch.setText("");
        LinSearch.setVisibility(View.GONE);
        HideKeyboard();
        Ar.notifyDataSetChangedSafe();
    }
    //endregion
}
