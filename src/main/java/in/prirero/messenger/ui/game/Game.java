package in.prirero.messenger.ui.game;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import in.prirero.messenger.Data;
import in.prirero.messenger.DataBase;
import in.prirero.messenger.DateTimeCAL;
import in.prirero.messenger.ListAD;
import in.prirero.messenger.R;
import in.prirero.messenger.Sync;
import in.prirero.messenger.ToastC;

import okhttp3.Request;
import okhttp3.Response;

/**
 * The game screen. It plays (ViewGame false) or watches (ViewGame true) the session Seasion of
 * game TypeGame over the game socket of Syncer. The board is a web page: its address comes as
 * URLGame, every other server message is handed to the page's ReciveData(text), and the page
 * sends to the server through Android.Send(text). Stickers and GIFs sent by the players are shown
 * over the board.
 */
public class Game extends AppCompatActivity implements RecycleViewSticker.ItemClickListener {
    public static Game ACTIV = null;
    public static String Seasion = "";
    public static String TypeGame = "";
    /**
     * True while only watching the session (GameView link), false while playing.
     */
    public static boolean ViewGame = false;
    /**
     * Set when the match started while the connect screen was closed.
     */
    public static boolean PlayStart = false;

    /**
     * Time the last sticker or GIF was sent; a new one can be sent 5 seconds later.
     */
    public String DStartShowGif = "";
    public LinearLayout mDynamicLayoutsContainer;
    public View secondLayout;
    public boolean ShowSticker = false;
    /**
     * Text added to the ping label while a VPN is on, else empty.
     */
    public String VPN = "";
    /**
     * Battery level in percent, sent with the ping.
     */
    public String BATT = "";
    public TextView ping;
    /**
     * While true, each ping is also reported to the server (pinguser / GETALLPing).
     */
    public boolean EnableShowPing = false;

    WebView WebGame;
    TextView TLog;
    ImageView ImageGif;
    ProgressBar PR;
    ImageButton BSticker;
    ImageView gifselect, stickerselect;
    RecyclerView recyclerView, recyclerGif;
    ViewPager VP = null;
    RecycleViewSticker adapter;
    AdapterGif adaptergif = null;
    public adapterSticker ppSTICKER = null;
    List<ListAD.ListMainStiker> stick = new ArrayList<>();
    final Handler handler = new Handler(Looper.getMainLooper());

    static MediaPlayer MusicGame = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ACTIV = this;
        try {
            setContentView(R.layout.activity_game);
            WebGame = findViewById(R.id.webGame);
            TLog = findViewById(R.id.txtLogGame);
            ping = findViewById(R.id.txtPingGame);
            ImageGif = findViewById(R.id.imageGifGame);
            PR = findViewById(R.id.progressGame);
            BSticker = findViewById(R.id.btnStickerGame);
            mDynamicLayoutsContainer = findViewById(R.id.RowStickerGame);
            mDynamicLayoutsContainer.setVisibility(View.GONE);
            TLog.setVisibility(View.GONE);
            ImageGif.setVisibility(View.GONE);
            if (Sync.Night) {
                findViewById(R.id.gameRoot).setBackgroundColor(Color.BLACK);
                ping.setTextColor(Color.WHITE);
            }

            WebSettings ws = WebGame.getSettings();
            ws.setJavaScriptEnabled(true);
            ws.setDomStorageEnabled(true);
            ws.setMediaPlaybackRequiresUserGesture(false);
            WebGame.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    PR.setVisibility(View.GONE);
                }
            });
            WebGame.addJavascriptInterface(new Board(), "Android");

            LayoutInflater mInflater = LayoutInflater.from(this);
            secondLayout = mInflater.inflate(R.layout.framesticker, null, false);
            if (Sync.Night) secondLayout.setBackgroundColor(Color.parseColor("#1E1E1E"));
            gifselect = secondLayout.findViewById(R.id.gifselect);
            stickerselect = secondLayout.findViewById(R.id.stickerselect);
            try {
                Button add = secondLayout.findViewById(R.id.NewGifStiker);
                add.setVisibility(View.GONE);
            } catch (Exception ignored) {
            }
            gifselect.setOnClickListener(v -> GifSelect());
            stickerselect.setOnClickListener(v -> StickerSelect());
            BSticker.setOnClickListener(v -> StickerButton());
        } catch (Exception ignored) {
        }

        CheckBatteryAndVPN();
        try {
            ping.setText(Html.fromHtml("ping: -" + VPN));
        } catch (Exception ignored) {
        }

        boolean started = PlayStart;
        PlayStart = false;
        if (!ViewGame) SETLogAccept(started ? "بازی شروع شد" : "در حال بارگذاری بازی ...");

        // A watcher (or a player whose socket was closed) opens the socket; "Connected" then asks
        // for the session (Process). A player coming from the connect screen is already connected.
        if (Syncer.webSocketGame == null) {
            Syncer.RECONNECT = true;
            Syncer.createWebSocketClient();
        } else if (ViewGame) {
            Syncer.Send("ViewGame~" + Seasion);
        } else {
            Resume();
        }
    }

    /**
     * Asks the server for the state of the session being played; its answer brings the board
     * address (URLGame). Called when the game opens and after the socket reconnects.
     */
    public void Resume() {
        Syncer.Send("GetInfoConnect~" + Seasion);
    }

    /**
     * Loads the board page.
     */
    public void ReciveURL(String url) {
        try {
            PR.setVisibility(View.VISIBLE);
            WebGame.loadUrl(url);
        } catch (Exception ignored) {
        }
    }

    /**
     * A server message that Process does not handle itself. Stickers and GIFs of the players are
     * shown here, everything else goes to the board page.
     */
    public void ReciveData(String input) {
        try {
            if (input.startsWith("GIFSTICK")) {
                String[] P = input.split("~");
                ShowGifSticker(P[P.length - 1]);
                return;
            }
            WebGame.evaluateJavascript("ReciveData(" + JSONObject.quote(input) + ")", null);
        } catch (Exception ignored) {
        }
    }

    /**
     * Shows a sticker ("STICKER-[src=@set-n-ext-count-.stick@]") or a GIF ("url@w@h@size") over
     * the board for 4 seconds.
     */
    void ShowGifSticker(String payload) {
        try {
            String url;
            if (payload.startsWith("STICKER-")) {
                String[] S = payload.replace("STICKER-", "").replace("[src=@", "").replace("-.stick@]", "").split("-");
                url = Data.URLSERVER + "/Sticker/" + S[0] + "/" + S[1] + "." + S[2];
                Glide.with(this).load(url).into(ImageGif);
            } else {
                url = payload.split("@")[0];
                Glide.with(this).asGif().load(url).into(ImageGif);
            }
            ImageGif.setVisibility(View.VISIBLE);
            handler.removeCallbacks(HideGif);
            handler.postDelayed(HideGif, 4000);
        } catch (Exception ignored) {
        }
    }

    final Runnable HideGif = new Runnable() {
        @Override
        public void run() {
            try {
                ImageGif.setVisibility(View.GONE);
                ImageGif.setImageDrawable(null);
            } catch (Exception ignored) {
            }
        }
    };

    final Runnable HideLog = new Runnable() {
        @Override
        public void run() {
            try {
                TLog.setVisibility(View.GONE);
            } catch (Exception ignored) {
            }
        }
    };

    void SETLog(String s, String color) {
        try {
            TLog.setText(s);
            TLog.setTextColor(Color.parseColor(color));
            TLog.setVisibility(View.VISIBLE);
            handler.removeCallbacks(HideLog);
            handler.postDelayed(HideLog, 3000);
        } catch (Exception ignored) {
        }
    }

    public void SETLogError(String s) {
        SETLog(s, "#A82512");
    }

    public void SETLogAccept(String s) {
        SETLog(s, "#0F8A3C");
    }

    void CheckBatteryAndVPN() {
        try {
            Intent b = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (b != null) {
                int level = b.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = b.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                if (level >= 0 && scale > 0) BATT = String.valueOf(level * 100 / scale);
            }
        } catch (Exception ignored) {
        }
        try {
            VPN = "";
            ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            Network n = cm.getActiveNetwork();
            NetworkCapabilities nc = n == null ? null : cm.getNetworkCapabilities(n);
            if (nc != null && nc.hasTransport(NetworkCapabilities.TRANSPORT_VPN))
                VPN = " <font color='#96103B'>VPN</font>";
        } catch (Exception ignored) {
        }
    }

    /**
     * Downloads a game sound (an mp3 link of LoadDataGame) into the cache once; with Play it is
     * played when ready.
     */
    public static void DownloadMusic(String Link, boolean Play) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File dir = new File(Sync.C.getCacheDir(), "Game");
                    if (!dir.exists()) dir.mkdirs();
                    String name = Link.substring(Link.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
                    File f = new File(dir, name);
                    if (!f.exists() || f.length() == 0) {
                        File tmp = new File(dir, name + ".part");
                        Request rq = new Request.Builder().url(Link).build();
                        try (Response rs = Data.client.newCall(rq).execute()) {
                            if (!rs.isSuccessful() || rs.body() == null) return;
                            try (InputStream in = rs.body().byteStream(); FileOutputStream out = new FileOutputStream(tmp)) {
                                byte[] buf = new byte[8192];
                                int r;
                                while ((r = in.read(buf)) != -1) out.write(buf, 0, r);
                            }
                        }
                        if (!tmp.renameTo(f)) return;
                    }
                    if (Play) {
                        new Handler(Looper.getMainLooper()).post(() -> PlayMusic(f));
                    }
                } catch (Exception ignored) {
                }
            }
        }).start();
    }

    static void PlayMusic(File f) {
        try {
            if (ACTIV == null) return;
            StopMusic();
            MusicGame = new MediaPlayer();
            MusicGame.setDataSource(f.getAbsolutePath());
            MusicGame.setOnCompletionListener(mp -> StopMusic());
            MusicGame.prepare();
            MusicGame.start();
        } catch (Exception ignored) {
        }
    }

    static void StopMusic() {
        try {
            if (MusicGame != null) {
                MusicGame.release();
                MusicGame = null;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * What the board page can call (window.Android).
     */
    class Board {
        @JavascriptInterface
        public void Send(String msg) {
            Syncer.Send(msg);
        }

        @JavascriptInterface
        public void PlayMusic(String link) {
            DownloadMusic(link, true);
        }

        @JavascriptInterface
        public void Exit() {
            handler.post(() -> ExitGame());
        }
    }

    void StickerButton() {
        if (ShowSticker) {
            CloseSticker();
            return;
        }
        // One sticker or GIF each 5 seconds.
        if (!DStartShowGif.equals("") && DateTimeCAL.CompareSecound(DateTimeCAL.getNowDateTime(), DStartShowGif) < 5) {
            ToastC.ToastShow(Game.this, "لطفا چند لحظه صبر کنید");
            return;
        }
        ShowSticker = true;
        mDynamicLayoutsContainer.setVisibility(View.VISIBLE);
        mDynamicLayoutsContainer.addView(secondLayout);
        RUNStiker();
        String GIS = DataBase.TSettingReturn("GIFM");
        if (GIS != null && GIS.equals("1")) GifSelect();
        else StickerSelect();
    }

    void CloseSticker() {
        mDynamicLayoutsContainer.setVisibility(View.GONE);
        try {
            mDynamicLayoutsContainer.removeView(secondLayout);
        } catch (Exception ignored) {
        }
        ShowSticker = false;
    }

    void GifSelect() {
        DataBase.UpdateTSetting("GIFM", "1");
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        stickerselect.setColorFilter(new ColorMatrixColorFilter(matrix));
        gifselect.setColorFilter(null);
        secondLayout.findViewById(R.id.viewPager2).setVisibility(View.GONE);
        secondLayout.findViewById(R.id.rvAnimals).setVisibility(View.GONE);
        recyclerGif = secondLayout.findViewById(R.id.userPhotos_recycler);
        recyclerGif.setVisibility(View.VISIBLE);
        FlexboxLayoutManager fbl = new FlexboxLayoutManager(getApplicationContext());
        fbl.setFlexWrap(FlexWrap.WRAP);
        fbl.setFlexDirection(FlexDirection.ROW);
        fbl.setAlignItems(AlignItems.STRETCH);
        recyclerGif.setLayoutManager(fbl);
        SetGif();
    }

    void StickerSelect() {
        DataBase.UpdateTSetting("GIFM", "0");
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        gifselect.setColorFilter(new ColorMatrixColorFilter(matrix));
        stickerselect.setColorFilter(null);
        secondLayout.findViewById(R.id.viewPager2).setVisibility(View.VISIBLE);
        secondLayout.findViewById(R.id.userPhotos_recycler).setVisibility(View.GONE);
        secondLayout.findViewById(R.id.rvAnimals).setVisibility(View.VISIBLE);
    }

    /**
     * GIFs of TGifN, most recently used first (columns 0 ID, 1 image, 2 w, 3 h, 5 size, 6
     * accept). An empty table asks the server for the list.
     */
    public void SetGif() {
        if (recyclerGif == null) return;
        List<ListAD.GIF> gifItems = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = DataBase.RunQueryWithResult(Sync.RUNIDUSER, "select * from TGifN order by Sort desc");
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                for (int I = 0; I < cursor.getCount(); I++) {
                    ListAD.GIF G = new ListAD.GIF();
                    G.ID = cursor.getString(0);
                    G.Image = cursor.getString(1);
                    G.w = cursor.getInt(2);
                    G.h = cursor.getInt(3);
                    G.SIZE = cursor.getString(5);
                    G.Accept = cursor.getInt(6);
                    gifItems.add(G);
                    cursor.moveToNext();
                }
            } else {
                Sync.Send("ListGif");
                ToastC.ToastShow(Game.this, "در حال دریافت گیف ها");
            }
        } catch (Exception ignored) {
        } finally {
            try {
                if (cursor != null) cursor.close();
            } catch (Exception ignored) {
            }
        }
        if (adaptergif == null) {
            adaptergif = new AdapterGif(gifItems, this);
            recyclerGif.setAdapter(adaptergif);
        } else {
            adaptergif.RefList(gifItems);
            adaptergif.notifyDataSetChanged();
        }
    }

    boolean FirstSTICKER = true;
    int LASTPS = 1;

    /**
     * Tab of the sticker strip chosen by a tap (view set: the pager follows) or by the pager
     * (view null: the strip scrolls).
     */
    @Override
    public void onItemClick(View view, int position) {
        if (position == LASTPS) return;
        try {
            stick.get(LASTPS).Active = false;
            stick.get(position).Active = true;
        } catch (Exception ignored) {
        }
        try {
            if (FirstSTICKER) {
                FirstSTICKER = false;
                recyclerView.setAdapter(adapter);
            } else {
                adapter.setItems(stick);
                adapter.notifyDataSetChanged();
            }
            if (view != null) VP.setCurrentItem(position);
            else recyclerView.scrollToPosition(position);
        } catch (Exception ignored) {
        }
        LASTPS = position;
    }

    /**
     * Builds the sticker strip and pages from TSticker (tab 0 = favourites). An empty table asks
     * the server for the stickers.
     */
    public void RUNStiker() {
        try {
            FirstSTICKER = true;
            adapterSticker.CDS = DataBase.RunQueryWithResult(Sync.RUNIDUSER, "Select * from TSticker order by Sort DESC");
            if (adapterSticker.CDS != null && adapterSticker.CDS.getCount() != 0) {
                adapterSticker.CDS.moveToFirst();
                stick.clear();
                ListAD.ListMainStiker r = new ListAD.ListMainStiker();
                r.ImageURL = Data.URLSERVER + "/Sticker/" + "favs.png";
                r.Active = true;
                r.ID = "";
                stick.add(r);
                for (int I = 0; I < adapterSticker.CDS.getCount(); I++) {
                    ListAD.ListMainStiker s = new ListAD.ListMainStiker();
                    s.ImageURL = Data.URLSERVER + "/Sticker/" + adapterSticker.CDS.getString(0) + "/top." + adapterSticker.CDS.getString(2);
                    s.ID = adapterSticker.CDS.getString(0);
                    s.Active = false;
                    stick.add(s);
                    adapterSticker.CDS.moveToNext();
                }
                recyclerView = secondLayout.findViewById(R.id.rvAnimals);
                recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
                adapter = new RecycleViewSticker(this, stick);
                recyclerView.setAdapter(adapter);
                adapter.setClickListener(this);
                VP = secondLayout.findViewById(R.id.viewPager2);
                ppSTICKER = new adapterSticker(getSupportFragmentManager());
                VP.setOffscreenPageLimit(1);
                VP.setAdapter(ppSTICKER);
                Cursor fav = DataBase.RunQueryWithResult(Sync.RUNIDUSER, "select * from TFAVSTICKER");
                try {
                    if (fav == null || fav.getCount() == 0) {
                        LASTPS = 0;
                        onItemClick(null, 1);
                        VP.setCurrentItem(1);
                    } else {
                        LASTPS = 1;
                        onItemClick(null, 0);
                    }
                } finally {
                    if (fav != null) fav.close();
                }
            } else {
                Sync.Send("getSticker");
                ToastC.ToastShow(Game.this, "در حال دریافت استیکرها");
                adapterSticker.CDS = null;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Leaves the game: the socket is closed and the screen finishes.
     */
    void ExitGame() {
        Syncer.DisConnect(0);
        finish();
    }

    @Override
    public void onBackPressed() {
        if (ShowSticker) {
            CloseSticker();
            return;
        }
        if (ViewGame) {
            ExitGame();
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("سوال")
                .setCancelable(true)
                .setMessage("آیا میخواهید از بازی خارج شوید ؟")
                .setPositiveButton("خروج", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int w) {
                        ExitGame();
                    }
                })
                .setNegativeButton("لغو", null)
                .setIcon(R.drawable.informaion)
                .show();
        try {
            if (Sync.Night && dialog.getWindow() != null)
                dialog.getWindow().setBackgroundDrawableResource(R.color.blackmin);
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ACTIV = this;
        EnableShowPing = true;
        CheckBatteryAndVPN();
    }

    @Override
    protected void onPause() {
        EnableShowPing = false;
        super.onPause();
    }

    @Override
    public void finish() {
        if (ACTIV == this) ACTIV = null;
        super.finish();
    }

    @Override
    protected void onDestroy() {
        if (ACTIV == this) ACTIV = null;
        handler.removeCallbacksAndMessages(null);
        StopMusic();
        try {
            if (WebGame != null) {
                WebGame.removeJavascriptInterface("Android");
                WebGame.destroy();
            }
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }
}
