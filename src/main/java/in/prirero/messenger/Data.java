/*
 * Central static hub for the client's server traffic. It opens and keeps alive a main WebSocket
 * and a separate chat WebSocket on one shared OkHttp client, sends requests, and routes each
 * decoded reply to the screens that use it. Requests go through SENDEING on a single-thread
 * executor, which signs and encrypts each row, or parks it in the SAV queue while disconnected;
 * the queue is flushed once onOpen reaches ERRORMAIN with an empty type. Replies arrive on the
 * socket thread, are posted to myHandlerSetImage on the main looper, split on 'ø' and sent to
 * Process or TEXTVIEW, which switch on the function name. Connection state lives in shared static
 * flags (ISConect, isManualClose, reconnectingMain, LASTConnect) that StartConnect, the listener
 * callbacks and reconnectWebSocketMain read and set, with exponential back-off and a fallback host
 * when DNS fails; around this sit upload, font, captcha and date-check helpers.
 */
package in.prirero.messenger;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.androidnetworking.interfaces.StringRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;
import com.bumptech.glide.Glide;
import com.masoudss.lib.WaveformSeekBar;

import in.prirero.messenger.ui.CAL.Calender;
import in.prirero.messenger.ui.CAL.ConvertDate;
import in.prirero.messenger.ui.CAL.ReminderView;
import in.prirero.messenger.ui.Profile.ProfileComplete;
import in.prirero.messenger.ui.Upload.Uploadsend;
import in.prirero.messenger.ui.chat.chat;
import in.prirero.messenger.ui.compress.CompressIMAGE;
import in.prirero.messenger.ui.compress.VideoCompress;
import in.prirero.messenger.ui.download.Downloader;
import in.prirero.messenger.ui.download.FRAGShowDownload;
import in.prirero.messenger.ui.gallery.GalleryFragment;
import in.prirero.messenger.ui.game.Game;
import in.prirero.messenger.ui.home.HomeFragment;
import in.prirero.messenger.ui.main.Home;
import in.prirero.messenger.ui.main.HomeList;
import in.prirero.messenger.ui.main.Redirect;
import in.prirero.messenger.ui.result.GalleryActivity;
import in.prirero.messenger.ui.result.PagerViewImage;
import in.prirero.messenger.ui.result.PagerViewImageEVENT;
import in.prirero.messenger.ui.sms.SMSSender;
import in.prirero.messenger.ui.social.AdapterList;
import in.prirero.messenger.ui.social.Invate;
import in.prirero.messenger.ui.social.MainQ;
import in.prirero.messenger.ui.social.Report;
import in.prirero.messenger.ui.social.ShowAllPost;
import in.prirero.messenger.ui.socialResult.MainQR;
import in.prirero.messenger.ui.socialSend.socialsend;
import in.prirero.messenger.ui.story.Story;
import in.prirero.messenger.ui.story.StoryLoader;
import in.prirero.messenger.ui.story.StoryView;
import in.prirero.messenger.ui.support.SupportSend;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public class Data {
    /**
     * Default for the offline flag that StartConnect puts in the connect key; when false, the
     * user's TV2 setting decides instead. It also decides whether the wrong-date dialog gets a
     * back button.
     */
    public static boolean ISTV = true;
    /**
     * Sent as the second '!'-separated field of the encrypted connect key built in StartConnect.
     */
    public static String Market = "-1";
    /**
     * Sent as the sixth field of the connect key.
     */
    public static String Source = "Site";
    /**
     * Last field of the connect key; it is not assigned in this class, so it keeps the int default
     * unless another class sets it.
     */
    public static int ApplicationID;
    public static String NAME = "پیام رسان نمونه";

    /**
     * Chat onFailure reconnects only while this is true; onOpen sets it back to true on every
     * successful chat connection.
     */
    public static boolean RECONECTENABLECHAT = true;
    public static boolean ISTagret30;
    /**
     * Null until the first DownloadStringChat call creates it; reconnectWebSocketChat uses null to
     * mean no chat was ever started and then does not reconnect.
     */
    public static WebSocket webSocketChat;

    /**
     * Shared random source for the request tags in CheckImp; other call sites in this class create
     * their own Random.
     */
    public static Random Rand = new Random();
    /**
     * Cached connection type sent in the connect key; -1 means not read yet, and GETTYPE() only
     * stores a value when a saved row exists, so without one it is queried again on each
     * StartConnect.
     */
    public static int GETTYPE = -1;
    /**
     * Count of consecutive main-socket failures that pass the filters in onFailure; reset to 0 by
     * onOpen, onMessage and any tracker response, and a dialog is shown when it reaches exactly
     * 10.
     */
    public static int countError = 0;
    /**
     * True after onOpen or onMessage and also set from the result of the last send in SENDEING;
     * StartConnect does nothing while it is true, so every deliberate close clears it first.
     */
    public static boolean ISConect = false;

    /**
     * One client serves both sockets. A read timeout of 0 disables the read timeout so an idle
     * socket is not dropped, while the 30-second ping keeps the link alive and makes a dead one
     * surface through onFailure.
     */
    public static OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(0, TimeUnit.MILLISECONDS)
            .pingInterval(30, TimeUnit.SECONDS)
            .build();
    /**
     * The current main socket. Deliberate shutdowns close, cancel and null it; startMain and the
     * delayed retry in reconnectWebSocketMain are the places here that assign a new one.
     */
    public static WebSocket webSocketMain = null;

    /**
     * Used by reconnectWebSocketMain to schedule the delayed retry on the main thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * True while a retry is scheduled, so repeated failures do not stack several reconnect
     * attempts; volatile because it is read and written from socket callback threads and the main
     * thread.
     */
    private static volatile boolean reconnectingMain = false;
    /**
     * Retry delay in milliseconds, doubled after each retry and capped at 5000: 300, 600, 1200,
     * 2400, 4800, 5000, 5000. onOpen puts it back to 300.
     */
    private static long reconnectDelay = 300;
    static int i = 0;
    /**
     * Set when a reconnect is skipped because no network is connected; it is not cleared in this
     * class.
     */
    public static boolean NETWORKCHANAGERECONNECTMAIN = false;
    /**
     * Time of the last connect attempt or received message; StartConnect refuses to start again
     * within 3 seconds of it, which stops bursts of callers from opening several sockets.
     */
    static String LASTConnect = "0";

    /**
     * Requests waiting for a connection. Each append first removes the last entry when more than 7
     * are held, so the list never exceeds 8: at 8 entries the newest replaces the previous newest.
     */
    public static List<SAVES> SAV = new ArrayList<>();
    /**
     * LastFun, LastData and LastFUNRE hold the request SENDEING handled most recently; onMessage
     * clears them, so if they are still set when the socket fails, the error handler requeues that
     * request and replays a cached answer.
     */
    public static String LastFun = "";
    public static String LastData = "";
    public static String LastFUNRE = "";
    /**
     * The RUNMD5 value the main socket was opened with; SENDEING compares it with Sync.RUNMD5 to
     * detect an account switch. StartConnect sets it to "221" when building the socket throws.
     */
    public static String RUNMDSocket = "";
    /**
     * Set before each deliberate close so onFailure and reconnectWebSocketMain do not start a
     * retry; onOpen and onClosed clear it.
     */
    public static boolean isManualClose = false;
    /**
     * TextViews waiting for FUNRE "2" replies, in registration order.
     */
    public static List<SAVTEXT> SAVTEXT = new ArrayList<>();

    /**
     * Receives the main socket's failure text on the main thread from onFailure. With no 'Ekhraj'
     * row in TSettingApp, the text picks the action and the block ends in a return; with the row
     * present, control reaches the shutdown at the end, which closes the socket without any retry.
     */
    public static Handler myHandleERRRROR = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(android.os.Message msg) {
            // The text is "" when the Throwable had no message, so none of the keyword checks
            // below match and only the requeue and date check run.
            String TextData = (String) msg.obj;
            try {
                // The cursor is closed right after reading the count so it is not left open on
                // this frequently hit path.
                Cursor ekhrajCursor = DataBase.RunQueryWithResultMain("select * from TSettingApp where ID='Ekhraj'");
                int ekhrajCount = ekhrajCursor.getCount();
                ekhrajCursor.close();
                if (ekhrajCount == 0) {
                    // A failure containing "311" opens an RR activity with the user id, md5 and
                    // Type=2, but only while the app is in the foreground, no Game is open and
                    // RR.AC is null. The socket is then dropped with no retry; onFailure also
                    // skips reconnecting for this text.
                    if (TextData.indexOf("311", 0) >= 0) {
                        try {
                            if (MyApp.ActiveApp && Game.ACTIV == null) {
                                if (RR.AC != null) return;
                                Intent intent = new Intent(MainFirst.AC, RR.class);
                                intent.putExtra("URL", "https://web.service.example/block.aspx?iduser=" + Sync.RUNIDUSER + "&md=" + Sync.RUNMD5 + "&Type=2");
                                MainFirst.AC.startActivity(intent);
                            }
                        } catch (Exception ignored) {
                        }
                        // ISConect is cleared first so a later StartConnect is not blocked by the
                        // stale connected state.
                        Data.ISConect = false;
                        webSocketMain.close(1000, "Normal closure");
                        webSocketMain.cancel();
                        webSocketMain = null;
                        return;
                    }
                    // A failure containing "36085" removes the current account: its per-user
                    // tables are emptied, its TUser row is deleted, and the app either returns to
                    // the start screen when no account remains or switches to the first stored
                    // one.
                    if (TextData.indexOf("36085", 0) >= 0) {

                        try {
                            DataBase.RunQuery(Sync.RUNIDUSER, "delete from [TCAT]");
                            DataBase.RunQuery(Sync.RUNIDUSER, "delete from [TREQ]");
                            DataBase.RunQuery(Sync.RUNIDUSER, "delete from [TGroup]");
                            DataBase.RunQuery(Sync.RUNIDUSER, "delete from [TMessages]");
                            DataBase.RunQuery(Sync.RUNIDUSER, "delete from [TSticker]");
                            DataBase.RunQuery(Sync.RUNIDUSER, "delete from [Tupload]");
                            DataBase.RunQuery(Sync.RUNIDUSER, "delete from [TProfile]");
                            DataBase.RunQuery(Sync.RUNIDUSER, "delete from [TSettingApp]");
                            DataBase.RunQuery(Sync.RUNIDUSER, "delete from [TFriend]");
                        } catch (Exception ignored) {
                        }
                        // RUNIDUSER is still the old id here; it must be used for this delete
                        // before the block below clears it.
                        DataBase.RunQueryMain("delete from TUser where ID='" + Sync.RUNIDUSER + "'");
                        if (Sync.RUNIDUSER.equals(Sync.RUNIDUSER)) {
                            Sync.RUNIDUSER = "";
                            Sync.RUNMD5 = "";
                            // The accounts left in TUser decide the next step: none means a fresh
                            // start screen, otherwise the first row is activated.
                            Cursor row = DataBase.RunQueryWithResultMain("select * from TUser");
                            if (row.getCount() == 0) {
                                try {
                                    // With no account left the separate message socket is closed
                                    // too; failures there are ignored.
                                    Sync.webSocketMessage.close(1000, "");
                                } catch (Exception ignored) {
                                }
                                MainFirst.AC.finish();
                                Intent intent = new Intent(Sync.C, MainFirst.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                Sync.C.startActivity(intent);
                            } else {
                                try {
                                    row.moveToFirst();
                                    // Column 1 of TUser is stored encoded and decoded before being
                                    // handed to CHANGEAccount together with the id in column 0.
                                    String code = Sync.DeCode(row.getString(1));
                                    MainFirst.AC.CHANGEAccount(code, row.getString(0));
                                } catch (Exception ignored) {
                                }
                            }
                            // Runs in both branches, after the account choice, so the restarted
                            // connections use the new or emptied credentials.
                            Sync.RESTARTCONNECTION(true);

                            // When the home fragment exists, MainFirst is finished and started
                            // again as a new task so its screens are rebuilt for the new account.
                            if (HomeFragment.AC != null) {
                                MainFirst.AC.finish();
                                Intent intent = new Intent(Sync.C, MainFirst.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                Sync.C.startActivity(intent);
                            }
                        }
                        return;

                    }

                    // Any other failure: the request in flight when the socket died is still in
                    // LastFun, since onMessage clears it on any reply. The append goes through
                    // executor, where SENDEING also changes SAV, so queue edits stay on that
                    // single thread.
                    try {
                        if (!LastFun.equals("")) {
                            SAVES sv = new SAVES();
                            sv.Fun = LastFun;
                            sv.Data = LastData;
                            sv.FunRE = LastFUNRE;
                            sv.MD5 = Sync.RUNMD5;
                            sv.iduser = Sync.RUNIDUSER;
                            executor.execute(() -> {
                                // Same cap as in SENDEING: with 8 queued entries the last one is
                                // removed before adding, keeping at most 8.
                                if (SAV.size() > 7) SAV.remove(SAV.size() - 1);
                                SAV.add(sv);
                            });
                        }
                        // Replays the lost request locally as a reply row with offline "1" and
                        // payload "-100". Process then reads the row with the request data as its
                        // key; for FUNRE "8" it looks up TOfflineMode and shows the cached answer,
                        // and for FUNRE "2" TEXTVIEW ignores the "-100".
                        if (!LastFun.equals("")) {
                            String STRWEB = Sync.RUNIDUSER + "ø" + Data.LastFun + "ø" + Data.LastData + "ø1ø-100øfalseø" + LastFUNRE;
                            android.os.Message msg2 = myHandlerSetImage.obtainMessage(0, STRWEB);
                            myHandlerSetImage.sendMessage(msg2);
                            // Cleared so the next failure does not queue and replay the same
                            // request a second time.
                            LastFun = "";
                            LastData = "";
                            LastFUNRE = "";
                        }
                        // These two texts lead to a deliberate close and a new connection through
                        // ERRORMAIN: "system call" uses type "2", which also refreshes Home and
                        // the menu after 2 seconds; the other uses type "1", which only
                        // reconnects.
                        if (TextData.indexOf("Invalid status code.", 0) >= 0 || TextData.indexOf("system call", 0) >= 0) {
                            try {
                                // Waits one second on the main thread before the socket is closed.
                                SystemClock.sleep(1000);
                                Data.ISConect = false;
                                // Marks the close as deliberate so the onFailure it may cause does
                                // not schedule a second retry next to ERRORMAIN's StartConnect.
                                isManualClose = true;
                                webSocketMain.close(1000, "Normal closure");
                                webSocketMain.cancel();
                                webSocketMain = null;
                            } catch (Exception ignored) {

                            }
                            LastFun = "";
                            LastData = "";
                            LastFUNRE = "";
                            if (TextData.indexOf("system call", 0) >= 0) Data.ERRORMAIN("2");
                            else Data.ERRORMAIN("1");
                        }
                    } catch (Exception ignored) {
                    }

                    // After any other failure the device date is checked against the server's,
                    // because a wrong date is shown to the user as a reason the connection fails.
                    Data.CheckTime(Redirect.ActivityRun);
                    return;
                }
            } catch (Exception e) {
                try {
                    Data.ISConect = false;
                    isManualClose = true;
                    webSocketMain.close(1000, "Normal closure");
                    webSocketMain.cancel();
                    webSocketMain = null;
                } catch (Exception ignored) {
                }
                LastFun = "";
                LastData = "";
                LastFUNRE = "";
                if (TextData.indexOf("system call", 0) >= 0) Data.ERRORMAIN("2");
                else Data.ERRORMAIN("1");
                return;
            }

            // The account is marked as expelled ('Ekhraj'): close the app and the connection
            try {
                // Reached only when the 'Ekhraj' row exists, since every path through the
                // ekhrajCount == 0 block returns. isManualClose keeps onFailure from reconnecting
                // afterwards.
                MainFirst.AC.finish();
                ISConect = false;
                isManualClose = true;
                webSocketMain.close(1000, "Normal closure");
                webSocketMain.cancel();
                webSocketMain = null;
            } catch (Exception ignored) {

            }
        }
    };
    /**
     * onOpen posts an empty string here, and ERRORMAIN("") takes its last branch, DownloadString
     * with an empty function, which makes SENDEING flush the SAV queue now that the socket is
     * open.
     */
    public static Handler myHandleSTART = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(android.os.Message msg) {
            String TextData = (String) msg.obj;
            Data.ERRORMAIN(TextData);
        }
    };

    /**
     * Main-thread entry point for every reply row, whether from the socket, a cached offline
     * answer or a local replay. Fields are split on 'ø': 0 user id, 1 function, 2 request key, 3
     * "1" for offline, 4 payload, 5 isoff as "true"/"false", 6 FUNRE. FUNRE "2" goes to TEXTVIEW,
     * anything else to Process, and a row with fewer than 7 fields is dropped by the catch.
     */
    public static Handler myHandlerSetImage = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(android.os.Message msg) {
            try {
                String StrDATA = (String) msg.obj;
                try {
                    // "RES" forces a fresh connection. The text "RES" itself has no seventh field,
                    // so indexing it below throws into the catch and nothing is dispatched.
                    if (StrDATA.equals("RES")) {
                        // Clearing DayCheck2 keeps SSLCHECK from starting a second reconnect for
                        // the same event.
                        DayCheck2 = false;
                        Data.ISConect = false;
                        try {
                            Data.ISConect = false;
                            isManualClose = true;
                            webSocketMain.close(1000, "Normal closure");
                            webSocketMain.cancel();
                            webSocketMain = null;
                        } catch (Exception ignored) {

                        }

                        // The reference is nulled again in case close or cancel threw before the
                        // assignment inside the try.
                        webSocketMain = null;
                        Data.StartConnect();
                    }
                } catch (Exception ignored) {
                }
                String[] Data = StrDATA.split("[ø]");
                if (Data[6].equals("2")) {
                    TEXTVIEW(Data[1], Data[4]);
                } else
                    Process(Data[0], Data[2], Data[1], Data[3].equals("1"), Data[4], Boolean.parseBoolean(Data[5]), Data[6]);
            } catch (Exception ignored) {
            }
        }
    };
    /**
     * Time of the last UpdateRelTime refresh; Process only refreshes again once at least one
     * second has passed.
     */
    public static String RELTIMECHECK = DateTimeCAL.getNowDateTime();

    /**
     * DayCheck is set on an SSL failure; DayCheck2 is set on an SSL or DNS failure and is consumed
     * by SSLCHECK, the "RES" reply and IPConnect.
     */
    static boolean DayCheck = false;
    static boolean DayCheck2 = false;

    /**
     * When an SSL or DNS failure has been recorded, drops the socket reference and starts a new
     * connection, once per recorded failure since the flag is cleared first. StartConnect still
     * applies its own guards, including the 3-second gap.
     */
    static void SSLCHECK() {
        if (DayCheck2) {
            DayCheck2 = false;
            Data.ISConect = false;
            Data.webSocketMain = null;
            Data.StartConnect();
        }
    }

    /**
     * Posts a report with the user id and SDK level to the tracker unless a server message dialog
     * is already open. A reply of "0" is used as is; any other reply is decoded with Sync.DeCode
     * first. The reply can carry a message to show, clear the saved endpoints, or supply new
     * endpoints.
     */
    public static void StateCheckServer(String Fun, String SendData) {
        if (ShowMessage) return;
        try {
            AndroidNetworking.post("http://tracker.example/report.ashx?ASP=Tracker&user=" + Sync.RUNIDUSER + "&Ver=30.9&Android=" + Build.VERSION.SDK).setTag(new Random().nextInt()).setPriority(Priority.HIGH).build().getAsString(new StringRequestListener() {
                @Override
                public void onResponse(String response) {
                    // Any reply, even one that changes nothing, shows the tracker is reachable and
                    // resets the failure counter.
                    countError = 0;
                    try {
                        if (!response.equals("0")) {
                            response = Sync.DeCode(response);
                        }
                        if (response.indexOf("Message~", 0) >= 0) {
                            if (ShowMessage == false) {
                                // The flag is set before the dialog is built so a second report in
                                // flight cannot open another one; ShowMessage clears it on every
                                // exit.
                                ShowMessage = true;
                                ShowMessage(response.replace("Message~", ""));

                            }
                        } else {
                            // A short reply such as "0" (length 1) deletes the saved url1 to url6
                            // overrides. The in-memory endpoints stay as they are, because
                            // ProcessURL only assigns a value when a saved row exists.
                            if (response.length() < 4) {
                                DataBase.RunQueryMain("delete from TSettingApp where ID='url1'");
                                DataBase.RunQueryMain("delete from TSettingApp where ID='url2'");
                                DataBase.RunQueryMain("delete from TSettingApp where ID='url3'");
                                DataBase.RunQueryMain("delete from TSettingApp where ID='url4'");
                                DataBase.RunQueryMain("delete from TSettingApp where ID='url5'");
                                DataBase.RunQueryMain("delete from TSettingApp where ID='url6'");

                                return;
                            }
                            // With six or more "~@"-separated parts, they map in order to
                            // URLSERVER, PathServer, MAIN, CHAT, CALL and GameURL; the same url1
                            // to url6 keys are read back by ProcessURL. Fewer parts are ignored,
                            // and then Fun is not resent either.
                            String[] ALL = response.split("~@");
                            if (ALL.length >= 6) {
                                // Tracks whether any endpoint differs from the value in memory;
                                // only then are the connections rebuilt.
                                boolean Change = false;
                                // Each override is inserted when absent and updated otherwise, so
                                // there is one row per url key.
                                if (DataBase.RunQueryWithResultMain("select * from TSettingApp where ID='url1'").getCount() == 0) {
                                    DataBase.RunQueryMain("Insert into TSettingApp values('url1','" + ALL[0] + "')");
                                } else
                                    DataBase.RunQueryMain("update TSettingApp set VAL='" + ALL[0] + "' where ID='url1'");
                                if (!URLSERVER.equals(ALL[0])) {
                                    URLSERVER = ALL[0];
                                    Change = true;
                                }
                                if (DataBase.RunQueryWithResultMain("select * from TSettingApp where ID='url2'").getCount() == 0) {
                                    DataBase.RunQueryMain("Insert into TSettingApp values('url2','" + ALL[1] + "')");
                                } else
                                    DataBase.RunQueryMain("update TSettingApp set VAL='" + ALL[1] + "' where ID='url2'");
                                if (!PathServer.equals(ALL[1])) {
                                    PathServer = ALL[1];
                                    Change = true;
                                }
                                if (DataBase.RunQueryWithResultMain("select * from TSettingApp where ID='url3'").getCount() == 0) {
                                    DataBase.RunQueryMain("Insert into TSettingApp values('url3','" + ALL[2] + "')");
                                } else
                                    DataBase.RunQueryMain("update TSettingApp set VAL='" + ALL[2] + "' where ID='url3'");
                                if (!MAIN.equals(ALL[2])) {
                                    MAIN = ALL[2];
                                    Change = true;
                                }
                                if (DataBase.RunQueryWithResultMain("select * from TSettingApp where ID='url4'").getCount() == 0) {
                                    DataBase.RunQueryMain("Insert into TSettingApp values('url4','" + ALL[3] + "')");
                                } else
                                    DataBase.RunQueryMain("update TSettingApp set VAL='" + ALL[3] + "' where ID='url4'");
                                if (!CHAT.equals(ALL[3])) {
                                    CHAT = ALL[3];
                                    Change = true;
                                }
                                if (DataBase.RunQueryWithResultMain("select * from TSettingApp where ID='url5'").getCount() == 0) {
                                    DataBase.RunQueryMain("Insert into TSettingApp values('url5','" + ALL[4] + "')");
                                } else
                                    DataBase.RunQueryMain("update TSettingApp set VAL='" + ALL[4] + "' where ID='url5'");
                                if (!CALL.equals(ALL[4])) {
                                    CALL = ALL[4];
                                    Change = true;
                                }
                                if (DataBase.RunQueryWithResultMain("select * from TSettingApp where ID='url6'").getCount() == 0) {
                                    DataBase.RunQueryMain("Insert into TSettingApp values('url6','" + ALL[5] + "')");
                                } else
                                    DataBase.RunQueryMain("update TSettingApp set VAL='" + ALL[5] + "' where ID='url6'");
                                if (!GameURL.equals(ALL[5])) {
                                    GameURL = ALL[5];
                                    Change = true;
                                }
                                // A changed endpoint restarts the message connection and closes
                                // the main socket on purpose; StartConnect then calls ProcessURL,
                                // which reads back the rows just saved, and builds the URL from
                                // the new MAIN.
                                if (Change) {
                                    Sync.RESTARTCONNECTION(true);
                                    Data.ISConect = false;
                                    try {
                                        Data.ISConect = false;
                                        isManualClose = true;
                                        webSocketMain.close(1000, "Normal closure");
                                        webSocketMain.cancel();
                                        webSocketMain = null;
                                    } catch (Exception ignored) {

                                    }

                                    // Nulled again in case the close sequence threw before its own
                                    // assignment.
                                    webSocketMain = null;
                                    Data.StartConnect();
                                }

                                // The request that led to this check is resent only after the
                                // endpoints are refreshed, so it goes to the new server.
                                if (!Fun.equals("")) {
                                    DownloadString(Fun, false, SendData);
                                }
                            }
                        }
                    } catch (Exception ignored) {
                    }
                }

                // Tracker failures change nothing, and countError is not reset on this path.
                @Override
                public void onError(ANError anError) {
                }
            });


        } catch (Exception ignored) {
        }
    }

    /**
     * True only for a non-null activity that is not finishing and, on API 17 and above, not
     * destroyed; below API 17 isDestroyed does not exist, so only isFinishing is checked there.
     * Any exception counts as not alive.
     */
    private static boolean isActivityAlive(Activity activity) {
        try {
            if (activity == null) return false;
            if (activity.isFinishing()) return false;
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed();
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Runs the task at once when already on the main looper, so its effects happen before the
     * caller continues; from other threads it is posted. A null task is ignored.
     */
    private static void runOnMainThread(final Runnable r) {
        if (r == null) return;
        try {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                r.run();
                return;
            }
            new Handler(Looper.getMainLooper()).post(r);
        } catch (Exception ignored) {
        }
    }

    /**
     * Shows a non-cancelable server message over MainFirst.AC, with newlines turned into HTML line
     * breaks. The static ShowMessage flag marks the dialog as open: StateCheckServer sets it
     * before calling, and every exit here (dead activity, exception, button, dismiss) clears it,
     * otherwise the tracker report would stay silenced.
     */
    public static void ShowMessage(String plainText) {
        if (plainText == null) return;
        String a = plainText.replace("\n", "<br/>");
        Activity AC = null;
        try {
            AC = MainFirst.AC;
            // The activity is checked here and again inside the Runnable, since it can finish
            // between posting and running.
            if (!isActivityAlive(AC)) {
                ShowMessage = false;
                return;
            }
            final Activity finalAC = AC;
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!isActivityAlive(finalAC)) {
                            ShowMessage = false;
                            return;
                        }

                        AlertDialog.Builder builder = new AlertDialog.Builder(finalAC).setTitle("پیام").setCancelable(false);
                        // The message is set to "" so the dialog creates its message view; the
                        // real text is put in that view as HTML after show(). The negative button
                        // opens the support page through an ACTION_VIEW intent.
                        builder.setMessage("").setPositiveButton("متوجه شدم", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                ShowMessage = false;

                            }
                        }).setNegativeButton("پشتیبانی", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                try {
                                    Intent supportIntent = new Intent("android.intent.action.VIEW", Uri.parse("http://tracker.example/Support.aspx"));
                                    finalAC.startActivity(supportIntent);
                                } catch (Exception ignored) {
                                }
                            }
                        }).setIcon(R.drawable.informaion);
                        // Checked a third time right before create and show, because showing a
                        // dialog for a finished activity throws a window token error.
                        if (!isActivityAlive(finalAC)) {
                            ShowMessage = false;
                            return;
                        }

                        AlertDialog alert = builder.create();
                        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                ShowMessage = false;
                            }
                        });

                        alert.show();

                        // These views are only found after show(), so fonts and colours are
                        // applied at this point; the font is loaded only when the message view
                        // exists, and the other views are styled only in that case.
                        TextView textView = alert.findViewById(android.R.id.message);
                        TextView alertTitle = alert.findViewById(R.id.alertTitle);
                        Button btnPositive = alert.findViewById(android.R.id.button1);
                        Button btnNegetive = alert.findViewById(android.R.id.button2);
                        Button btnNeutral = alert.findViewById(android.R.id.button3);
                        Typeface Font = null;
                        if (textView != null) {

                            Font = Typeface.createFromAsset(textView.getContext().getAssets(), "Fonts/BHoma.ttf");

                            textView.setTypeface(Font);
                            textView.setText(Html.fromHtml(a));
                        }
                        if (Font != null) {
                            if (alertTitle != null) {
                                alertTitle.setTypeface(Font);
                            }
                            if (btnPositive != null) {
                                btnPositive.setTypeface(Font);
                            }
                            if (btnNegetive != null) {
                                btnNegetive.setTypeface(Font);
                            }
                            if (btnNeutral != null) {
                                btnNeutral.setTypeface(Font);
                            }
                        }

                        // In night mode the dialog gets the dark background and the message turns
                        // white.
                        if (Sync.Night) {
                            if (alert.getWindow() != null) {
                                alert.getWindow().setBackgroundDrawableResource(R.color.blackmin);
                                if (textView != null) {
                                    textView.setTextColor(Color.WHITE);
                                }
                            }
                        }
                    } catch (Exception e) {
                        ShowMessage = false;
                    }
                }
            });


        } catch (Exception e) {
            ShowMessage = false;
        }
    }

    /**
     * Static flag sharing its name with the ShowMessage methods; Java keeps fields and methods
     * apart, so both uses compile.
     */
    static boolean ShowMessage = false;

    /**
     * Built by WebSocketManagerChat and reused by startChat and every chat reconnect, so each
     * reconnect uses the token from the last WebSocketManagerChat call.
     */
    private static WebSocketListener webSocketListenerChat;

    static Request requestChat;

    /**
     * Builds the chat request and listener but does not connect; startChat must be called
     * afterwards, as DownloadStringChat does.
     */
    public static void WebSocketManagerChat(String url) {
        requestChat = new Request.Builder().url(url).build();

        webSocketListenerChat = new WebSocketListener() {
            @Override
            public void onOpen(final WebSocket webSocket, Response response) {
                // A successful open allows reconnects again for later failures.
                RECONECTENABLECHAT = true;
                // After 100 ms, if a room is set (chat.IDRome is not "-1"), asks for its content
                // and joins it; otherwise asks for the room list. Every message is encrypted with
                // Sync.encrypt.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!chat.IDRome.equals("-1")) {
                            webSocket.send(Sync.encrypt("getcon`" + chat.IDRome));
                            webSocket.send(Sync.encrypt("`SETROOM!" + chat.IDRome));
                        } else
                            webSocket.send(Sync.encrypt("getroom`"));
                    }
                }, 100);

            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                // Decryption runs on the socket thread; parsing and all UI work happen on the main
                // thread in myHandlerChat.
                android.os.Message msg = myHandlerChat.obtainMessage(0, String.valueOf(Sync.decrypt(text)));
                myHandlerChat.sendMessage(msg);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                // A failure starts a reconnect only while RECONECTENABLECHAT is true; there is no
                // back-off beyond the fixed wait in reconnectWebSocketChat.
                if (RECONECTENABLECHAT) reconnectWebSocketChat();
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                super.onClosed(webSocket, code, reason);

            }
        };
    }


    /**
     * Cancels any existing chat socket first so two sockets do not feed the same handler, then
     * opens a new one with the prepared request and listener.
     */
    public static void startChat() {
        try {
            if (webSocketChat != null)
                webSocketChat.cancel();
        } catch (Exception ignored) {
        }

        webSocketChat = Data.client.newWebSocket(requestChat, webSocketListenerChat);
    }

    /**
     * Cancels the current chat socket and schedules a new one with the same request and listener.
     * Because the null check follows the cancel, a chat that was never started is not opened here.
     */
    private static void reconnectWebSocketChat() {
        boolean isNetworkAvailable = isInternetAvailable(); // بررسی وضعیت شبکه
        if (webSocketChat != null)
            webSocketChat.cancel();

        if (webSocketChat == null)
            return;

        // تعیین زمان تاخیر بسته به وضعیت شبکه
        long delay = isNetworkAvailable ? 1000 : 5000; // 1 ثانیه برای شبکه موجود، 5 ثانیه برای شبکه قطع شده

        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            // Each attempt creates a fresh socket; a failure of this one calls back into this
            // method through onFailure.
            webSocketChat = Data.client.newWebSocket(requestChat, webSocketListenerChat);
        }, delay);
    }

    /**
     * A single worker thread, so SENDEING, the socket builds in StartConnect, asset font copies,
     * wave parsing and upload starts run one at a time in submission order; this ordering is what
     * lets SAV be changed without locks.
     */
    static ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * When no chat socket exists, this call only builds the token from Sync.randomSeed and the
     * encrypted, URL-encoded RUNMD5 and starts the chat; its own Fun and Data are not sent, and
     * the room requests from onOpen go out instead. Later calls send "Fun`Data" encrypted and
     * ignore send failures.
     */
    public static void DownloadStringChat(String Fun, String Data) {
        executor.execute(() -> {
            if (webSocketChat == null) {
                String encrypedToken = Sync.encrypt(Sync.RUNMD5);
                try {
                    // Encoding lets the encrypted token sit in the query string; if UTF-8 were
                    // unsupported the raw token would be used.
                    encrypedToken = URLEncoder.encode(encrypedToken, "UTF-8");
                } catch (UnsupportedEncodingException ignored) {
                }
                String Token = "?c=" + Sync.randomSeed + "&k=" + encrypedToken;
                WebSocketManagerChat(CHAT + Token);
                startChat();
            } else {
                try {
                    webSocketChat.send(Sync.encrypt(Fun + "`" + Data));
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * Parses chat replies of the form "command@#!payload". A payload containing "ERRORS" is
     * handled first: -600 shows the captcha, -601 a toast plus the captcha, LogOut removes the
     * account, -200 opens HomeList with TamdidMainNoSearchUpdate and closes the chat, anything
     * else toasts the text after the first '~'. Other replies go by command to getcon, the room
     * list, the online list or DataChat; "off" does nothing.
     */
    static Handler myHandlerChat = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(android.os.Message msg) {
            try {
                // chat.AC is used without a null check, so a reply arriving with no open chat
                // screen ends in the catch and is dropped.
                chat.AC.Check = false;
                String[] strings = ((String) msg.obj).split("@#!");
                if (strings[1].indexOf("ERRORS", 0) >= 0) {
                    if (strings[1].indexOf("-600", 0) >= 0) {
                        CATPCHA();
                        return;
                    }
                    if (strings[1].indexOf("-601", 0) >= 0) {
                        ToastC.ToastShow(Sync.C, "کد وارد شده اشتباه است");
                        CATPCHA();
                        return;
                    }
                    // "-602" shows its toast and does not return; it is neither LogOut nor -200,
                    // so it reaches the final else, which toasts the part after the first '~' and
                    // returns.
                    if (strings[1].indexOf("-602", 0) >= 0) {
                        ToastC.ToastShow(Sync.C, "تایید شد");
                    }
                    // Same account removal as for "36085" in the main error handler, except the
                    // TUser row is removed with DataBase.DeleteTUser and the message socket's
                    // reconnect is switched off before it is closed.
                    if (strings[1].indexOf("LogOut", 0) >= 0) {
                        try {
                            DataBase.RunQuery(Sync.RUNIDUSER, "delete from [TCAT]");
                            DataBase.RunQuery(Sync.RUNIDUSER, "delete from [TREQ]");
                            DataBase.RunQuery(Sync.RUNIDUSER, "delete from [TGroup]");
                            DataBase.RunQuery(Sync.RUNIDUSER, "delete from [TMessages]");
                            DataBase.RunQuery(Sync.RUNIDUSER, "delete from [TSticker]");
                            DataBase.RunQuery(Sync.RUNIDUSER, "delete from [Tupload]");
                            DataBase.RunQuery(Sync.RUNIDUSER, "delete from [TProfile]");
                            DataBase.RunQuery(Sync.RUNIDUSER, "delete from [TSettingApp]");
                            DataBase.RunQuery(Sync.RUNIDUSER, "delete from [TFriend]");

                        } catch (Exception ignored) {
                        }
                        DataBase.DeleteTUser(Sync.RUNIDUSER);

                        if (Sync.RUNIDUSER.equals(Sync.RUNIDUSER)) {
                            Sync.RUNIDUSER = "";
                            Sync.RUNMD5 = "";
                            Cursor row = DataBase.RunQueryWithResultMain("select * from TUser");
                            if (row.getCount() == 0) {
                                // Turning RECONNECTMESSAGE off first stops the message connection
                                // from being reopened after this close.
                                Sync.RECONNECTMESSAGE = false;
                                Sync.webSocketMessage.close(1000, "");
                                MainFirst.AC.finish();
                                Intent intent = new Intent(Sync.C, MainFirst.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                Sync.C.startActivity(intent);
                            } else {
                                try {
                                    row.moveToFirst();
                                    String code = Sync.DeCode(row.getString(1));
                                    MainFirst.AC.CHANGEAccount(code, row.getString(0));
                                } catch (Exception ignored) {
                                }
                            }


                            if (HomeFragment.AC != null) {
                                MainFirst.AC.finish();
                                Intent intent = new Intent(Sync.C, MainFirst.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                Sync.C.startActivity(intent);
                            }
                        }

                    } else if (strings[1].indexOf("-200", 0) >= 0) {
                        Intent intent = new Intent(MainFirst.AC, HomeList.class);
                        intent.putExtra("Fun", "TamdidMainNoSearchUpdate");
                        intent.putExtra("Data", "");
                        intent.putExtra("Title", "تمدید اشتراک");
                        MainFirst.AC.startActivity(intent);
                        chat.AC.finish();
                        return;
                    } else {
                        ToastC.ToastShow(MainFirst.AC, strings[1].split("~")[1]);
                        chat.AC.PRogress2.setVisibility(View.GONE);
                        return;
                    }


                }

                // Only non-error replies reach this dispatch; the ERRORS branches either returned
                // or fell through after the account handling.
                if (strings[0].equals("off")) {

                } else if (strings[0].equals("getcon")) {
                    chat.AC.getcon(strings[1]);
                } else if (strings[0].equals("getroom")) {
                    chat.AC.ListRome(strings[1]);
                } else if (strings[0].equals("ListUserOnline")) {
                    chat.AC.ListUserOnline(strings[1]);
                } else
                    chat.AC.DataChat(strings[1]);
            } catch (Exception ignored) {
            }
        }
    };

    /**
     * requestMain and webSocketListener are built by WebSocketManager; startMain and the delayed
     * retry reuse them, so a retry keeps the token from the last StartConnect.
     */
    static Request requestMain;
    private static WebSocketListener webSocketListener;

    /**
     * Milliseconds CheckTime waits before asking the server for the date; raised to 5000 after the
     * user taps the date-settings button.
     */
    static int Delay = 500;

    /**
     * One queued request with the user id and MD5 captured when it was queued, so a flush after an
     * account switch still sends it under the original account.
     */
    public static class SAVES {
        public String Fun = "";
        public String Data = "";
        public String iduser = "";
        public String MD5 = "";
        public String FunRE = "";

    }

    /**
     * Pairs a function name with the TextView that should show its reply;
     * DownloadStringSetTextView adds entries and TEXTVIEW takes them out.
     */
    public static class SAVTEXT {
        public String Fun = "";
        public TextView TS;

    }

    /**
     * HTTP base for uploads, the captcha image and CheckImp; replaced by the saved url1 value, by
     * the tracker reply, or by IPConnect's fallback host.
     */
    public static String URLSERVER = "https://www.backend.example";


    /**
     * Message-socket URL, saved as url2; IPConnect hands it to Sync.createwebSocketMessage.
     */
    static String PathServer = "wss://backend.example:443/websession";

    /**
     * Main-socket base, saved as url3; StartConnect appends the token query to it.
     */
    public static String MAIN = "wss://www.backend.example:443/Api/";
    /**
     * Chat-socket base, saved as url4; DownloadStringChat appends the token query.
     */
    public static String CHAT = "wss://s.service.example:443/CHAT/";
    /**
     * CALL and GameURL are saved as url5 and url6 and switched by IPConnect and IPConnectBack
     * along with the others.
     */
    public static String CALL = "wss://web.service.example:443/";
    public static String GameURL = "wss://s.service.example:443/";

    /**
     * Fills the TextView registered by DownloadStringSetTextView for Fun. The first entry with
     * that name is taken and removed, so two requests for the same Fun are answered in
     * registration order. Replies "0", replies containing "ERRORS" or "-100", and views whose
     * context is not a live Activity are skipped; "[UPDATEPAGE]" refreshes the topmost open page
     * instead of setting text.
     */
    static void TEXTVIEW(String Fun, String Data) {
        TextView TV = null;
        boolean Match = false;
        for (int i = 0; i < SAVTEXT.size(); i++) {
            if (SAVTEXT.get(i).Fun.equals(Fun)) {
                TV = SAVTEXT.get(i).TS;
                SAVTEXT.remove(i);
                break;
            }
        }
        // The entry is already removed, so a skipped reply still uses up the registration.
        if (TV == null) return;
        try {
            if (Data.equals("0")) return;
            if (Data.indexOf("ERRORS", 0) >= 0) return;
            if (Data.indexOf("-100", 0) >= 0) return;
            Activity activity = null;
            if (TV.getContext() instanceof Activity) {
                activity = (Activity) TV.getContext();
            } else return;
            if (!isActivityAlive(activity)) return;
            if (Data.equals("[UPDATEPAGE]")) {
                if (PagerViewImage.AC != null)
                    PagerViewImage.AC.Update(true, true);
                else if (HomeList.AC != null)
                    HomeList.AC.UpdateData(true);
                else if (Home.AC != null) Home.AC.Update(true);
                return;
            }
            // A "[Theme12-7]" tag yields Code "12-7" and Show ["12","7"]: "12" picks the
            // background and "7" the text style, with "n" appended to both in night mode. The tag
            // is removed from the text.
            int Theme = Data.indexOf("[Theme", 0);
            if (Theme >= 0) {
                int end = Data.indexOf("]", Theme);
                String Tag = Data.substring(Theme, end + 1);
                String Code = Tag.replace("[Theme", "").replace("]", "");
                String[] Show = Code.split("-");
                Data = Data.replace(Tag, "").replace("\n", "<br>");
                if (Sync.Night) {
                    TV.setBackground(CreateTheme.customView(Show[0] + "n"));
                    CreateTheme.Themes rr = CreateTheme.getTheme(Show[1] + "n");
                    TV.setTextColor(rr.color);
                    TV.setTextSize(rr.Size);
                    TV.setTypeface(rr.font);
                } else {
                    TV.setBackground(CreateTheme.customView(Show[0]));
                    CreateTheme.Themes rr = CreateTheme.getTheme(Show[1]);
                    TV.setTextColor(rr.color);
                    TV.setTextSize(rr.Size);
                    TV.setTypeface(rr.font);
                }

            }

            // A "[TIMER123.4]" tag becomes the placeholder "[TIMER]", and the part before the
            // first dot, 123, becomes the view id. AdapterALL.SETTIME then runs the timer with
            // KEYS taken from the view's tag, which must be a ListAD.TAGTET or the cast throws
            // into the catch.
            Theme = Data.indexOf("[TIMER", 0);
            if (Theme >= 0) {
                int end = Data.indexOf("]", Theme);
                String Tag = Data.substring(Theme, end + 1);
                String Code = Tag.replace("[TIMER", "").replace("]", "");
                Data = Data.replace(Tag, "[TIMER]").replace("\n", "<br>");
                Data = Data.replace("\n", "</Br>");

                TV.setText(Html.fromHtml(Data));
                TV.setId(Integer.parseInt(Code.split("[.]")[0]));
                in.prirero.messenger.ui.result.AdapterALL AA = new in.prirero.messenger.ui.result.AdapterALL(Sync.C, 0, null, false, null, null, false);
                in.prirero.messenger.ui.result.AdapterALL.KEYS = ((ListAD.TAGTET) TV.getTag()).ID;
                AA.SETTIME(TV);
                Match = true;
            }
            // Without a timer tag the text, after any theme tag is removed, is rendered as HTML.
            if (!Match) {
                Data = Data.replace("\n", "</Br>");
                TV.setText(Html.fromHtml(Data));
            }

        } catch (Exception ignored) {
        }
    }

    /**
     * Handles one reply row. MD5 carries the request key, that is the data the request was sent
     * with; Offline marks a cached answer; isoff asks for the payload to be saved in TOfflineMode
     * under Fun+MD5; FUNRE says which sender made the request. The steps run in order: FUNRE "8"
     * handling, then ERRORS replies, then caching, then dispatch by Fun. Most targets are used
     * without a null check, so a reply for a closed screen ends in the outer catch.
     */
    static void Process(String userId, String MD5, String Fun, boolean Offline, String Data, boolean isoff, String FUNRE) {
        try {
            // For FUNRE "8", "-100" means no live answer: the cached one for Fun+MD5 is replayed
            // with FUNRE "1", so it goes through normal dispatch, and nothing happens if nothing
            // is cached. A live answer is forced to isoff so it refreshes the cache.
            if (FUNRE.equals("8")) {
                if (Data.equals("-100")) {
                    Cursor row = DataBase.RunQueryWithResult(userId, "select * from TOfflineMode where Fun='" + (Fun + MD5).replace("'", "''") + "'");
                    if (row.getCount() != 0) {
                        row.moveToFirst();
                        // 'ø' is stripped from the key so it cannot shift the fields when the row
                        // is split again.
                        String STRWEB1 = userId + "ø" + Fun + "ø" + MD5.replace("ø", "") + "ø1ø" + row.getString(1) + "øfalseø1";
                        android.os.Message msg = myHandlerSetImage.obtainMessage(0, STRWEB1);
                        myHandlerSetImage.sendMessage(msg);
                    }
                    return;
                } else {
                    isoff = true;
                }
            }
            if (Data.indexOf("ERRORS", 0) >= 0) {
                // Error replies that come from the offline cache are dropped, so an old error is
                // not shown again.
                if (Offline) return;

                if (Data.indexOf("-600", 0) >= 0) {
                    CATPCHA();
                    return;
                }
                if (Data.indexOf("-601", 0) >= 0) {
                    ToastC.ToastShow(Sync.C, "کد وارد شده اشتباه است");
                    CATPCHA();
                    return;
                }
                if (Data.indexOf("-602", 0) >= 0) {
                    ToastC.ToastShow(Sync.C, "تایید شد");
                    // Confirmed: refresh the open pages instead of handling the response
                    try {
                        if (PagerViewImage.AC != null) PagerViewImage.AC.Update(true, true);
                        if (HomeList.AC != null) HomeList.AC.UpdateData(true);
                        if (Home.AC != null) Home.AC.Update(false);
                        if (MainQ.AC != null) MainQ.AC.UpdateList(false);
                        if (MainQR.AC != null) MainQR.AC.UpdateSend();
                    } catch (Exception ignored) {
                    }
                    return;
                }
                // From here on Data no longer contains "ERRORS", so the keyword tests below see
                // only the rest of the message.
                Data = Data.replace("ERRORS", "");
                // "[RUNQ-MainList-7]" sends DownloadString("MainList", false, "7") and removes the
                // tag. The function name and data must not contain '-' or ']', since both are
                // split on those characters.
                if (Data.indexOf("RUNQ-", 0) >= 0) {
                    String val = Data.split("RUNQ-")[1].split("]")[0];
                    String[] New = val.split("-");
                    DownloadString(New[0], false, New[1]);
                    Data = Data.replace("[RUNQ-" + New[0] + "-" + New[1] + "]", "");
                }
                // The open pager, event pager and list pages are refreshed before the remaining
                // text is shown as a toast.
                if (Data.indexOf("UpdatePAGE", 0) >= 0) {
                    Data = Data.replace("UpdatePAGE", "");
                    try {
                        if (PagerViewImage.AC != null)
                            PagerViewImage.AC.Update(true, true);
                    } catch (Exception ignored) {
                    }
                    try {
                        if (PagerViewImageEVENT.AC != null)
                            PagerViewImageEVENT.AC.Update(true, true);
                    } catch (Exception ignored) {
                    }
                    try {
                        if (HomeList.AC != null) HomeList.AC.UpdateData(true);
                    } catch (Exception ignored) {
                    }
                    ToastC.ToastShow(Sync.C, Data.replace("ERRORS UpdatePAGE", ""));
                    return;
                }
                // NOTUSE stores the 'Ekhraj' row, so the error handler and onClosed later treat
                // the account as expelled; the socket is closed on purpose and every open screen
                // known here is finished.
                if (Data.indexOf("NOTUSE", 0) >= 0) {
                    if (DataBase.RunQueryWithResultMain("select * from TSettingApp where ID='Ekhraj'").getCount() == 0) {
                        DataBase.RunQueryMain("Insert into TSettingApp values('Ekhraj','" + Sync.RUNIDUSER + "')");
                    }

                    try {
                        ISConect = false;
                        isManualClose = true;
                        webSocketMain.close(1000, "Normal closure");
                        webSocketMain.cancel();
                        webSocketMain = null;
                    } catch (Exception ignored) {

                    }
                    try {
                        if (chat.AC != null) chat.AC.finish();
                        if (Game.ACTIV != null) Game.ACTIV.finish();
                        if (Message.MAC != null) Message.MAC.finish();
                        if (MainFirst.AC != null) MainFirst.AC.finish();
                        Redirect.ActivityRun.finish();
                    } catch (Exception ignored) {
                    }

                    return;
                } else if (Data.indexOf("COPY", 0) >= 0 || Data.indexOf("MESSAGE", 0) >= 0) {
                    String Title = "باشه";
                    if (Data.indexOf("COPY", 0) >= 0) Title = "کپی";
                    final String finalData = Data.replace("ERRORS MESSAGE", "").replace("ERRORS COPY", "").replace("MESSAGE", "");
                    AlertDialog serverMessageDialog = new AlertDialog.Builder(Redirect.ActivityRun).create();
                    serverMessageDialog.setCancelable(true);
                    serverMessageDialog.setMessage(finalData);
                    final AlertDialog finalAlertDialog = serverMessageDialog;
                    // Buttons exist only once the dialog is showing, so their colours and font are
                    // set in the show listener.
                    serverMessageDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface arg0) {
                            final Typeface Font = Typeface.createFromAsset(MainFirst.AC.getAssets(), "Fonts/BHoma.ttf");


                            final Button btnCancel = finalAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                            btnCancel.setTextSize(13);
                            btnCancel.setBackgroundColor(Color.parseColor("#155400"));
                            btnCancel.setTextColor(Color.parseColor("#FFFFFF"));
                            btnCancel.setTypeface(Font);

                            final Button btnPositive = finalAlertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                            btnPositive.setTextSize(13);
                            btnPositive.setTextColor(Color.parseColor("#E1163C"));
                            btnPositive.setTypeface(Font);


                        }
                    });
                    // Keeps the tagged text so the click handler can still test for COPY, while
                    // finalData holds the tag-free text to copy.
                    String finalDataRecive = Data;
                    serverMessageDialog.setButton(AlertDialog.BUTTON_POSITIVE, Title, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (finalDataRecive.indexOf("COPY", 0) >= 0) {
                                ClipboardManager clipboard = (ClipboardManager) Sync.C.getSystemService(Context.CLIPBOARD_SERVICE);
                                ClipData clip = ClipData.newPlainText("label", finalData);
                                clipboard.setPrimaryClip(clip);


                                ToastC.ToastShow(Sync.C, "کپی شد !");
                            }
                        }
                    });
                    if (Data.indexOf("COPY", 0) >= 0) {
                        serverMessageDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "بازگشت", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                    }

                    serverMessageDialog.show();
                    TextView textView = serverMessageDialog.findViewById(android.R.id.message);
                    TextView alertTitle = serverMessageDialog.findViewById(R.id.alertTitle);
                    Button btnPositive = serverMessageDialog.findViewById(android.R.id.button1);
                    Button btnNegetive = serverMessageDialog.findViewById(android.R.id.button2);
                    Button btnNeutral = serverMessageDialog.findViewById(android.R.id.button3);
                    Typeface Font = Typeface.createFromAsset(textView.getContext().getAssets(), "Fonts/BHoma.ttf");
                    textView.setTypeface(Font);
                    alertTitle.setTypeface(Font);
                    btnPositive.setTypeface(Font);
                    btnNegetive.setTypeface(Font);
                    btnNeutral.setTypeface(Font);

                } else if (Data.indexOf("RESTARTAPP", 0) >= 0) {
                    Intent mStartActivity = new Intent(Sync.C, MainFirst.class);
                    mStartActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    int mPendingIntentId = 123456;
                    PendingIntent mPendingIntent = PendingIntent.getActivity(Sync.C, mPendingIntentId, mStartActivity, PendingIntent.FLAG_IMMUTABLE);
                    AlarmManager mgr = (AlarmManager) Sync.C.getSystemService(Context.ALARM_SERVICE);
                    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
                    System.exit(0);
                    return;
                } else if (Data.indexOf("LogOut", 0) >= 0) {
                    try {
                        DataBase.RunQuery(Sync.RUNIDUSER, "delete from [TCAT]");
                        DataBase.RunQuery(Sync.RUNIDUSER, "delete from [TREQ]");
                        DataBase.RunQuery(Sync.RUNIDUSER, "delete from [TGroup]");
                        DataBase.RunQuery(Sync.RUNIDUSER, "delete from [TMessages]");
                        DataBase.RunQuery(Sync.RUNIDUSER, "delete from [TSticker]");
                        DataBase.RunQuery(Sync.RUNIDUSER, "delete from [Tupload]");
                        DataBase.RunQuery(Sync.RUNIDUSER, "delete from [TProfile]");
                        DataBase.RunQuery(Sync.RUNIDUSER, "delete from [TSettingApp]");
                        DataBase.RunQuery(Sync.RUNIDUSER, "delete from [TFriend]");

                    } catch (Exception ignored) {
                    }
                    DataBase.RunQueryMain("delete from TUser where ID='" + Sync.RUNIDUSER + "'");
                    if (Sync.RUNIDUSER.equals(Sync.RUNIDUSER)) {
                        Sync.RUNIDUSER = "";
                        Sync.RUNMD5 = "";
                        Cursor row = DataBase.RunQueryWithResultMain("select * from TUser");
                        if (row.getCount() == 0) {
                            Sync.webSocketMessage.close(1000, "");
                            MainFirst.AC.finish();
                            Intent intent = new Intent(Sync.C, MainFirst.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            Sync.C.startActivity(intent);
                        } else {
                            try {
                                row.moveToFirst();
                                String code = Sync.DeCode(row.getString(1));
                                MainFirst.AC.CHANGEAccount(code, row.getString(0));
                            } catch (Exception ignored) {
                            }
                        }
                        Sync.RESTARTCONNECTION(true);

                        if (HomeFragment.AC != null) {
                            MainFirst.AC.finish();
                            Intent intent = new Intent(Sync.C, MainFirst.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            Sync.C.startActivity(intent);
                        }
                    }

                } else if (Data.indexOf("-200", 0) >= 0) {
                    Intent intent = new Intent(MainFirst.AC, HomeList.class);
                    intent.putExtra("Fun", "TamdidMainNoSearchUpdate");
                    intent.putExtra("Data", "");
                    intent.putExtra("Title", "تمدید اشتراک");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    MainFirst.AC.startActivity(intent);
                    return;

                } else {
                    // Any other error shows the text after the first '~'; a message without '~'
                    // throws into the outer catch and shows nothing.
                    ToastC.ToastShow(MainFirst.AC, Data.split("~")[1]);
                    return;
                }


            }
            // Saves the payload for offline use under Fun+MD5, doubling single quotes for the SQL
            // literal, with an insert when absent and an update otherwise. SENDEING's offline
            // lookup and ExistOflline build the same key from the function and the request data.
            if (isoff) {
                try {
                    if (DataBase.RunQueryWithResult(Sync.RUNIDUSER, "select * from TOfflineMode where Fun='" + (Fun + MD5).replace("'", "''") + "'").getCount() == 0) {
                        DataBase.RunQuery(Sync.RUNIDUSER, "Insert into TOfflineMode values('" + (Fun + MD5).replace("'", "''") + "','" + Data.replace("'", "''") + "')");
                    } else
                        DataBase.RunQuery(Sync.RUNIDUSER, "Update TOfflineMode set Data='" + Data.replace("'", "''") + "' where Fun='" + (Fun + MD5).replace("'", "''") + "'");
                } catch (Exception ignored) {
                }
            }
            // Final copy for the background runnables below, since Data itself is reassigned in
            // some branches.
            final String Recive = Data;
            switch (Fun) {
                case "UpdateRelTime":
                    // Synchronised on Sync.C and refreshed at most once per second; only the page
                    // whose Fun equals the request key is refreshed.
                    synchronized (Sync.C) {
                        if (DateTimeCAL.CompareSecound(DateTimeCAL.getNowDateTime(), RELTIMECHECK) >= 1) {
                            RELTIMECHECK = DateTimeCAL.getNowDateTime();
                            if (PagerViewImage.AC != null && PagerViewImage.AC.Fun.equals(MD5)) {
                                PagerViewImage.AC.UpdateReltime();
                            }
                            if (HomeList.AC != null && HomeList.AC.Fun.equals(MD5)) {
                                HomeList.AC.UpdateData(false);
                            }
                        }
                    }
                    break;

                case "ShareLink":
                    // PagerViewImage.AC is used without a null check, like most single-screen
                    // cases below; with no such screen the outer catch drops the reply.
                    PagerViewImage.AC.ReciveShare(Data);
                    break;
                case "ToolsDownload":
                    // "a~b~c" opens the Downloader screen and requests a download with c as the
                    // first argument, then a and b.
                    String[] parts = Data.split("~");
                    Intent downloaderIntent = new Intent(MainFirst.AC, Downloader.class);
                    MainFirst.AC.startActivity(downloaderIntent);
                    FRAGShowDownload.RequestDownload(parts[2], parts[0], parts[1]);
                    break;
                case "FAV":
                    if (PagerViewImage.AC != null) {
                        // Every open ProfileShow pager page and MainNeshanNoSearch list page is
                        // refreshed, newest first.
                        for (int i = PagerViewImage.mypage.size() - 1; i >= 0; i--) {
                            if (PagerViewImage.mypage.get(i).Fun.equals("ProfileShow")) {
                                PagerViewImage.mypage.get(i).AC.Update(true, false);
                            }
                        }
                    }

                    if (HomeList.AC != null) {
                        for (int i = HomeList.mypage.size() - 1; i >= 0; i--) {
                            if (HomeList.mypage.get(i).Fun.equals("MainNeshanNoSearch")) {
                                HomeList.mypage.get(i).AC.UpdateData(true);
                            }
                        }
                    }
                    break;
                case "CheckIP":
                    // A non-numeric payload throws into the outer catch, and the video player is
                    // then not told to recheck.
                    Sync.IranConnection = Integer.parseInt(Data);
                    if (VideoPlay.AC != null) VideoPlay.AC.CheckConnection();
                    break;
                case "GetWavMessage":
                    if (Data.equals("0")) break;
                    // Samples "12,40,7" become [12,40,7,1]: one extra 1 is appended. The message
                    // id is the part after the backtick in the request key, so "x`42" gives 42.
                    // Parsing runs on the executor, not the main thread.
                    Thread t1 = new Thread() {
                        public void run() {
                            try {
                                int[] Wave;
                                String[] samples = Recive.split(",");
                                Wave = new int[samples.length + 1];
                                Wave[samples.length] = 1;
                                for (int i = 0; i < samples.length; i++) {
                                    Wave[i] = Integer.parseInt(samples[i]);
                                }
                                // The wave goes to the open message list by id, and UpdateList
                                // asks that screen to redraw.
                                int id = Integer.parseInt(MD5.split("`")[1]);
                                Message.MAC.Ar.setWavById(id, Wave);
                                Message.MAC.UpdateList = true;
                                PlayerCheck.ReciveWave();
                            } catch (Exception ignored) {
                            }
                        }
                    };
                    executor.execute(t1);
                    break;
                case "GetWavQ":
                    if (Data.equals("0")) break;
                    // The key "post7%%1" splits into id "post7" and flag "1"; flag "1" with a post
                    // screen open sets the header wave, otherwise the first open one of Invate,
                    // ShowAllPost and MainQ is updated.
                    Thread t4 = new Thread() {
                        public void run() {
                            try {
                                String[] samples = Recive.split(",");
                                final int[] Wave = new int[samples.length + 1];
                                Wave[samples.length] = 1;
                                for (int i = 0; i < samples.length; i++) {
                                    Wave[i] = Integer.parseInt(samples[i]);
                                }
                                String key = MD5.split("`")[1];
                                String[] All = key.split("%%");
                                key = All[0];
                                if (All[1].equals("1") && MainQR.AC != null) {
                                    // The header's model is updated first and its seek bar then
                                    // redrawn on the UI thread.
                                    MainQR.AC.LineHeaerPost.items.get(0).wav = Wave;
                                    MainQR.AC.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                WaveformSeekBar waveBar = MainQR.AC.LastHeader.findViewById(R.id.waveformSeekBar1);
                                                waveBar.setSampleFrom(Wave);
                                            } catch (Exception ignored) {
                                            }
                                        }
                                    });
                                } else if (Invate.AC != null) {
                                    // Invate and ShowAllPost update every item with the id; MainQ
                                    // below stops at the first match.
                                    for (int i = 0; i < Invate.AC.Li.size(); i++) {
                                        if (Invate.AC.Li.get(i).IDPost.equals(key)) {
                                            Invate.AC.Li.get(i).wav = Wave;
                                        }
                                    }
                                    Invate.AC.Ar.setList(Invate.AC.Li);
                                    Invate.AC.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                if (Invate.AC != null) Invate.AC.Ar.notifyDataSetChanged();
                                            } catch (Exception ignored) {
                                            }
                                        }
                                    });
                                } else if (ShowAllPost.AC != null) {
                                    for (int i = 0; i < ShowAllPost.AC.Li.size(); i++) {
                                        if (ShowAllPost.AC.Li.get(i).IDPost.equals(key)) {
                                            ShowAllPost.AC.Li.get(i).wav = Wave;
                                        }
                                    }
                                    ShowAllPost.AC.Ar.setList(ShowAllPost.AC.Li);
                                    ShowAllPost.AC.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                if (ShowAllPost.AC != null) ShowAllPost.AC.Ar.notifyDataSetChanged();
                                            } catch (Exception ignored) {
                                            }
                                        }
                                    });
                                } else if (MainQ.AC != null) {
                                    for (int i = 0; i < MainQ.AC.Li.size(); i++) {
                                        if (MainQ.AC.Li.get(i).IDPost.equals(key)) {
                                            MainQ.AC.Li.get(i).wav = Wave;
                                            break;
                                        }
                                    }
                                    MainQ.AC.Ar.setItems(MainQ.AC.Li);
                                    // MainQ is refreshed through MainFirst's UI thread, and
                                    // PlayerCheck is told a wave arrived.
                                    MainFirst.AC.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                if (MainQ.AC != null)
                                                    MainQ.AC.Ar.notifyDataSetChanged();
                                                PlayerCheck.ReciveWave();
                                            } catch (Exception ignored) {
                                            }
                                        }
                                    });
                                }

                            } catch (Exception ignored) {
                            }
                        }
                    };
                    executor.execute(t4);
                    break;
                case "GetWavQR":
                    if (Data.equals("0")) break;
                    Thread t5 = new Thread() {
                        public void run() {
                            try {
                                // Only comment rows of an open post screen are updated; the first
                                // row whose IDQR equals the key gets the wave.
                                if (MainQR.AC != null) {
                                    String[] samples = Recive.split(",");
                                    int[] Wave = new int[samples.length + 1];
                                    Wave[samples.length] = 1;
                                    for (int i = 0; i < samples.length; i++) {
                                        Wave[i] = Integer.parseInt(samples[i]);
                                    }
                                    String key = MD5.split("`")[1];
                                    for (int i = 0; i < MainQR.AC.Ar.getItems().size(); i++) {
                                        if (MainQR.AC.Ar.getItems().get(i).IDQR.equals(key)) {
                                            MainQR.AC.Ar.getItems().get(i).wav = Wave;
                                            break;
                                        }
                                    }
                                    MainQR.AC.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                if (MainQR.AC != null)
                                                    MainQR.AC.Ar.notifyDataSetChanged();
                                                PlayerCheck.ReciveWave();
                                            } catch (Exception ignored) {
                                            }
                                        }
                                    });

                                }
                            } catch (Exception ignored) {
                            }
                        }
                    };
                    executor.execute(t5);
                    break;
                case "SleepAccount":
                    break;
                case "GetWav":
                    if (Data.equals("0")) break;
                    // The wave is stored in the shared Sync.Wave, and PlayerCheck is told on the
                    // UI thread.
                    Thread t2 = new Thread() {
                        public void run() {
                            try {
                                String[] samples = Recive.split(",");
                                Sync.Wave = new int[samples.length + 1];
                                Sync.Wave[samples.length] = 1;
                                for (int i = 0; i < samples.length; i++) {
                                    Sync.Wave[i] = Integer.parseInt(samples[i]);
                                }
                                MainFirst.AC.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        PlayerCheck.ReciveWave();
                                    }
                                });


                            } catch (Exception ignored) {
                            }
                        }
                    };
                    executor.execute(t2);
                    break;
                case "TypeSMSSend":
                    SMSSender.AC.setTypes(Data);
                    break;
                case "RemoveInvateAll":
                    ToastC.ToastShow(Data);
                    Invate.AC.finish();
                    break;
                case "setProfile":
                    ProfileComplete.AC.setProfile(Data);
                    break;
                case "getProfile":
                    ProfileComplete.AC.getProfile(Data);
                    break;
                case "getState2Verify":
                    if (verif.AC != null) {
                        verif.AC.GetVeify(Data);
                    }
                    break;
                case "StoryGetFolder":
                    Intent intent = new Intent("LIST_FOLDER");
                    intent.putExtra("data", Data);
                    Sync.C.sendBroadcast(intent);
                    break;
                case "set2Verify":
                    if (verif.AC != null) {
                        verif.AC.SetVeify(Data);
                    }
                    break;
                case "RemovePattern":
                    NumberLoginForPattern.AC.RemovePattern(Data);
                    break;
                // Replaces the whole calendar: the table is emptied, then each backtick-separated
                // event with 8 '~' fields is inserted with quotes doubled, and calendar
                // notifications are rebuilt.
                case "GetDateNotific": {
                    DataBase.RunQueryMain("delete from TCALENDER");
                    String[] events = Data.split("`");
                    for (int i = 0; i < events.length; i++) {
                        String[] SUB = events[i].split("~");
                        DataBase.RunQueryMain("Insert into TCALENDER values('" + SUB[0].replace("'", "''") + "','" + SUB[1].replace("'", "''") + "','" + SUB[2].replace("'", "''") + "','" + SUB[3].replace("'", "''") + "','" + SUB[4].replace("'", "''") + "','" + SUB[5].replace("'", "''") + "','" + SUB[6].replace("'", "''") + "','" + SUB[7].replace("'", "''") + "')");
                    }
                    Sync.GetNotificationCalender();
                }
                break;
                case "GetNameLocation":
                    // Only names longer than 4 characters are stored as NCO and shown.
                    if (Data.length() > 4) {
                        DataBase.RunQuery(Sync.RUNIDUSER, "insert into TSettingApp values('NCO','" + Data + "')");
                        Calender.AC.getLOCName();
                    }
                    break;

                case "GetNameLocationStory":
                    // "name~image" first creates the image, then a pinned button with the name
                    // tagged with the request key.
                    if (Data.length() > 4) {
                        if (Data.indexOf("~", 0) >= 0) {
                            Story.AC.CreateImage(Data.split("~")[1], false, "0");
                        }
                        Story.AC.CreateButton("\uD83D\uDCCC " + Data.split("~")[0], "Location-Story-" + MD5, "#008055");
                    }
                    break;
                case "RemoveStory":
                    // After a removal the user's own story list is requested again.
                    DownloadString("StoryView", false, Sync.RUNIDUSER);
                    ToastC.ToastShow(Data);
                    break;
                case "GetDateTime":
                    Calender.AC.DateEventRecive(Data);
                    break;
                case "SettingOghat":
                    in.prirero.messenger.ui.CAL.FRAGShowSticker.SettingAzan = Data;
                    in.prirero.messenger.ui.CAL.FRAGShowSticker.UpdateState();
                    break;
                case "GetZeebLand":
                    if (NewLogin.AC != null) NewLogin.AC.ReciveCode(Data);
                    break;
                case "SetZeebLand":
                    // A payload under 20 characters is a message to show. Otherwise accounts are
                    // separated by '!' as "id@code"; for "5@x!6@y" where both are new, Login
                    // becomes "x~y~" and then "LoginUserNEW~x~y~~".
                    if (Data.length() < 20) {
                        ToastC.ToastShow(Sync.C, Data);
                    } else {
                        String[] accounts = Data.split("!");
                        int accountCount = 0;
                        String Login = "";
                        for (int i = 0; i < accounts.length; i++) {
                            if (!accounts[i].equals("")) {

                                String[] MP = accounts[i].split("@");
                                // Only ids missing from TUser are inserted and logged in, but
                                // accountCount counts every non-empty entry, including accounts
                                // already stored.
                                if (DataBase.RunQueryWithResultMain("select * from TUser where ID='" + MP[0] + "'").getCount() == 0) {
                                    DataBase.RunQueryMain("Insert into TUser VALUES ('" + MP[0] + "','" + Sync.Code(MP[1]) + "','','','1')");
                                    Login += MP[1] + "~";
                                }
                                accountCount++;
                            }
                        }

                        try {
                            // The login line is sent only while Sync reports a connection;
                            // otherwise the accounts are stored but not announced.
                            if (Sync.Connect) {
                                Login = "LoginUserNEW~" + Login + "~";
                                Sync.Send(Login);
                            }
                        } catch (Exception ignored) {
                        }
                        ToastC.ToastShow(Sync.C, accountCount + " اکانت به دستگاه شما متصل شد");
                        // Without a main screen, one is opened from the number-login screen with
                        // CLEAR_TOP.
                        if (MainFirst.AC == null) {
                            Intent i = new Intent(NumberLogin.AC, MainFirst.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            NumberLogin.AC.startActivity(i);
                        }
                    }
                    break;
                case "GetListDevice":
                    try {
                        // The device list goes to the control screen and, when a link is waiting
                        // to be sent (LinkSend not empty), to the pager and the player as well.
                        if (Controll.AC != null) {
                            Controll.AC.ListDevice(Data);
                        }
                    } catch (Exception ignored) {
                    }

                    try {
                        if (!PagerViewImage.AC.LinkSend.equals(""))
                            PagerViewImage.AC.GetListDevice(Data);
                    } catch (Exception ignored) {
                    }


                    if (!PlayerCheck.LinkSend.equals(""))
                        PlayerCheck.GetListDevice(Data);
                    break;
                case "ConvertDate":
                    ConvertDate.AC.ReciveConvert(Data);
                    break;
                case "AlarmList":
                case "AlarmAdd":
                case "AlarmEdit":
                    if (Fun.equals("AlarmEdit")) {
                    }
                    if (Data.equals("0")) break;
                    // Alarms are '~'-separated with backtick fields: MN[0] id, MN[1] "Y-M-D", then
                    // MN[2] to MN[7] in columns 4 to 9, MN[8] in column 11, and column 10 starting
                    // at "-1". A payload of "0" means no alarms.
                    String[] ALL = Data.split("~");
                    for (int i = 0; i < ALL.length; i++) {
                        String[] MN = ALL[i].split("`");
                        Cursor R = DataBase.RunQueryWithResult(userId, "Select * from TAlarm1 where ID='" + MN[0] + "'");
                        if (R.getCount() == 0) {
                            DataBase.RunQuery(userId, "Insert into TAlarm1 values('" + MN[0] + "','" + MN[1].split("-")[0] + "','" + MN[1].split("-")[1] + "','" + MN[1].split("-")[2] + "','" + MN[2] + "','" + MN[3] + "','" + MN[4] + "','" + MN[5] + "','" + MN[6] + "','" + MN[7] + "','-1','" + MN[8] + "')");
                        } else {
                            boolean Check = false;
                            R.moveToFirst();
                            // The stored columns are compared one by one and the row is written
                            // only when at least one differs.
                            if (!R.getString(1).equals(MN[1].split("-")[0])) Check = true;
                            else if (!R.getString(2).equals(MN[1].split("-")[1])) Check = true;
                            else if (!R.getString(3).equals(MN[1].split("-")[2])) Check = true;
                            else if (!R.getString(4).equals(MN[2])) Check = true;
                            else if (!R.getString(5).equals(MN[3])) Check = true;
                            else if (!R.getString(6).equals(MN[4])) Check = true;
                            else if (!R.getString(7).equals(MN[5])) Check = true;
                            else if (!R.getString(8).equals(MN[6])) Check = true;
                            else if (!R.getString(9).equals(MN[7])) Check = true;
                            else if (!R.getString(11).equals(MN[8])) Check = true;
                            if (Check) {
                                DataBase.RunQuery(userId, "update TAlarm1 set Y='" + MN[1].split("-")[0] + "',M='" + MN[1].split("-")[1] + "',D='" + MN[1].split("-")[2] + "',H='" + MN[2] + "',Min='" + MN[3] + "',Title='" + MN[4] + "',Comand='" + MN[5] + "',TF='" + MN[8] + "',TitleDate='" + MN[6] + "',Level='-1' where ID='" + MN[0] + "'");
                            }
                        }
                    }
                    // Open reminder and calendar screens are refreshed, then notifications
                    // rebuilt.
                    try {
                        if (ReminderView.AC != null) {
                            ReminderView.AC.Update();
                        }
                    } catch (Exception ignored) {
                    }
                    if (Calender.AC != null) Calender.AC.UpdateAlarm(true);
                    Sync.GetNotificationCalender();
                    break;
                case "AlarmDel":
                    // Deletes the alarm whose id is the payload and refreshes the reminder and
                    // calendar screens.
                    DataBase.RunQuery(userId, "delete from TAlarm1 where ID='" + Data + "'");
                    try {
                        ReminderView.AC.Update();
                    } catch (Exception ignored) {
                    }
                    if (Calender.AC != null) Calender.AC.UpdateAlarm(true);
                    break;
                case "getFont":
                    FontReciver(Data);
                    break;
                case "LinkClick":
                    // Seven '~' fields go to Redirect.slector, the last two parsed as ints; an
                    // open HiperLink becomes Redirect.ActivityRun and is then released. A payload
                    // without '~' is shown as a toast.
                    if (Data.indexOf("~", 0) >= 0) {
                        String[] All = Data.split("~");
                        if (HiperLink.AC != null) {
                            Redirect.ActivityRun = HiperLink.AC;
                        }
                        HiperLink.AC = null;
                        Redirect.slector(All[0], All[1], All[2], All[3], All[4], null, Integer.parseInt(All[5]), Integer.parseInt(All[6]));
                    } else
                        ToastC.ToastShow(Sync.C, Data);
                    break;
                case "CheckFavG":
                    GalleryActivity.AC.FavCheckImage(Data);
                    break;
                case "getNameUser":
                    MainQR.AC.getNameUser(Data);
                    break;
                case "PostSend":
                case "EditPostSet":
                    socialsend.AC.ReciveCode(Data);
                    break;
                case "likeCommand":
                    MainQR.AC.ReturnLike(Data);
                    break;
                case "DislikeCommand":
                    MainQR.AC.ReturnDisLike(Data);
                    break;
                case "getDataPost":
                    AdapterList.ShowData(Data);
                    break;
                case "ListLikeCommand":
                    MainQR.AC.ListUserlike(MD5, Data);
                    break;
                case "RemoveCommandPost":
                    MainQR.AC.RemoveQuestion(MD5, Data);
                    break;
                case "BlockSocialComment":
                    MainQR.AC.RemoveQuestionAll(MD5, Data);
                    break;
                case "GetNotficPostAll":
                    // Each '~' entry longer than one character is stored as a followed post id.
                    String[] MNM = Data.split("~");
                    for (int i = 0; i < MNM.length; i++) {
                        if (MNM[i].length() > 1)
                            DataBase.RunQuery(Sync.RUNIDUSER, "insert into TNotficQ values('" + MNM[i] + "')");
                    }
                    break;
                case "PostNotfic":
                    // "0~text" removes the post id (the request key) from followed posts, any
                    // other first field adds it; the text after '~' is shown.
                    String[] replyParts = Data.split("~");
                    if (replyParts[0].equals("0"))
                        DataBase.RunQuery(Sync.RUNIDUSER, "delete from TNotficQ where ID='" + MD5 + "'");
                    else
                        DataBase.RunQuery(Sync.RUNIDUSER, "insert into TNotficQ values('" + MD5 + "')");
                    MainQR.AC.invalidateOptionsMenu();
                    MainQR.AC.PRogress2.setVisibility(View.GONE);
                    ToastC.ToastShow(Sync.C, replyParts[1]);
                    break;

                case "getAllUserQ":
                    MainQR.AC.getAllUserQ(Data);
                    break;
                case "GetListBlock":
                    // Entries are backtick-separated; "REMOVE" empties the block table. Any other
                    // entry is "a~b~c": a third field above 50 first deletes the row whose ID is
                    // that value, then a is inserted if absent.
                    if (Data.length() < 3) break;
                    String[] ALLBLOCKS = Data.split("`");
                    for (int jk = 0; jk < ALLBLOCKS.length; jk++) {
                        try {
                            if (ALLBLOCKS[jk].equals("REMOVE")) {
                                DataBase.RunQuery(Sync.RUNIDUSER, "delete from TBLOCKP");
                            } else {
                                String[] SS = ALLBLOCKS[jk].split("~");
                                if (Integer.parseInt(SS[2]) > 50)
                                    DataBase.RunQuery(Sync.RUNIDUSER, "delete from TBLOCKP where ID='" + SS[2] + "'");
                                if (DataBase.RunQueryWithResult(Sync.RUNIDUSER, "select * from TBLOCKP where ID='" + SS[0] + "'").getCount() == 0) {
                                    DataBase.RunQuery(Sync.RUNIDUSER, "Insert into TBLOCKP values('" + SS[0] + "','" + SS[1] + "','" + SS[2] + "')");
                                }
                            }
                        } catch (Exception ignored) {
                        }
                    }
                    // Clearing MainQ.BLOCK makes BLOCKLoad rebuild it from the table; the feed is
                    // reloaded after 2 seconds only when no post screen is open.
                    MainQ.BLOCK = "";
                    if (MainQ.AC != null) {
                        MainQ.BLOCKLoad();
                        if (MainQR.AC == null) {
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        MainQ.AC.Li.clear();
                                        MainQ.AC.Ar.setItems(MainQ.AC.Li);
                                        MainQ.AC.Ar.notifyDataSetChanged();
                                        MainQ.AC.UpdateMain();
                                    } catch (Exception ignored) {
                                    }
                                }
                            }, 2000);
                        }
                    }
                    if (chat.AC != null) {
                        chat.AC.BLOCK = "";
                        chat.AC.BLOCKLoad();
                    }
                    break;
                case "EditQR":
                    MainQR.AC.EditQr(MD5, Data);
                    break;
                case "getSupport":
                    SupportSend.AC.getSupport(Data);
                    break;
                case "SendSupport":
                    SupportSend.AC.ReciveCode(Data);
                    break;
                case "UploadSender":
                    Uploadsend.AC.ReciveCode(Data);
                    break;
                case "RemoveSocialAll":
                    if (MainQ.AC != null)
                        MainQ.AC.UpdateMain();

                    ToastC.ToastShow(Data);
                    break;
                case "StateUserForReport":
                    Report.AC.StateUser(Data);
                    break;
                case "ReportRaw":
                    Report.AC.StateRequest(Data);
                    break;

                case "RequestLinkQ":
                    MainQR.AC.LinkREQ(Data);
                    break;
                case "Menuapp":
                    MainFirst.AC.MENU(Data, Offline);
                    break;
                case "GetUserMessenger":
                    if (Message.MAC == null) return;
                    // Backtick-separated rows "id~name~image~message", with empty entries skipped;
                    // the result is shown as a list in a dialog over the message screen.
                    String[] Type = Data.split("`");
                    List<ListAD.ListUserGroup> users = new ArrayList<>();
                    for (int i = 0; i < Type.length; i++) {
                        if (Type[i].equals("")) continue;
                        String[] userFields = Type[i].split("~");
                        ListAD.ListUserGroup userRow = new ListAD.ListUserGroup();
                        userRow.iduser = userFields[0];
                        userRow.Name = userFields[1];
                        userRow.Message = userFields[3];
                        userRow.Image = userFields[2];
                        users.add(userRow);
                    }
                    LayoutInflater inflater = Message.MAC.getLayoutInflater();
                    View vv = inflater.inflate(R.layout.selectmessage, null);
                    ListView LV = vv.findViewById(R.id.selectMessage);
                    ShowListReaction sl = new ShowListReaction(Message.MAC.getApplicationContext(), R.layout.rowyoutext2, users);
                    LV.setAdapter(sl);
                    if (Sync.Night) {
                        LV.setBackgroundColor(Color.parseColor("#404040"));
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(Message.MAC);
                    builder.setView(vv);
                    builder.show();
                    break;
                case "StoryListFriend": {


                    // Entries are "id~count~online" and skip blocked users. An entry with count
                    // "0" only updates the friend's online flag; otherwise StoryLoader.RetCode
                    // decides: 0 or a value below count adds the id with flag 1, anything else
                    // with flag 0.
                    MainQ.BLOCKLoad();
                    String[] stories = Data.split("`");
                    for (int i = 0; i < stories.length; i++) {
                        String[] Sub = stories[i].split("~");
                        if (!MainQ.InList(MainQ.BLOCK, Sub[0])) {
                            DataBase.RunQuery(Sync.RUNIDUSER, "Update TFriend set [ON]='" + Sub[2] + "' where IDSeter='" + Sub[0] + "'");

                            if (!Sub[1].equals("0")) {
                                int RET = StoryLoader.RetCode(Sub[0]);
                                if (RET == 0) {
                                    ShowListFriend.STORYMakzan.add(new ShowListMain.AddST(Sub[0], 1));
                                } else if (RET < Integer.parseInt(Sub[1])) {
                                    ShowListFriend.STORYMakzan.add(new ShowListMain.AddST(Sub[0], 1));
                                } else {
                                    ShowListFriend.STORYMakzan.add(new ShowListMain.AddST(Sub[0], 0));
                                }
                            }
                        }
                    }
                    GalleryFragment.AC.ListFriend(false, true, false);
                }
                break;
                case "StoryMessage": {

                    // Same rule as StoryListFriend without the online update; the home list is
                    // redrawn afterwards.
                    MainQ.BLOCKLoad();
                    String[] stories = Data.split("`");
                    for (int i = 0; i < stories.length; i++) {
                        String[] Sub = stories[i].split("~");
                        if (!MainQ.InList(MainQ.BLOCK, Sub[0])) {
                            int RET = StoryLoader.RetCode(Sub[0]);
                            if (RET == 0) {
                                ShowListMain.STORYMakzan.add(new ShowListMain.AddST(Sub[0], 1));
                            } else if (RET < Integer.parseInt(Sub[1])) {
                                ShowListMain.STORYMakzan.add(new ShowListMain.AddST(Sub[0], 1));
                            } else {
                                ShowListMain.STORYMakzan.add(new ShowListMain.AddST(Sub[0], 0));
                            }
                        }
                    }
                    HomeFragment.AC.Ar.notifyDataSetChanged();
                }
                break;

                case "getPostData":
                    MainQR.AC.SocialListMain(Data, Offline, false, false, false);
                    break;
                case "StoryEnableUser":
                    Story.AC.EnableUser(Data);
                    break;
                case "getPostDataUpdate":
                    MainQR.AC.SocialListMain(Data, Offline, true, false, false);
                    break;
                case "getPostDataNewCom":
                    MainQR.AC.SocialListMain(Data, Offline, false, false, true);
                    break;
                case "getPostDataFirst":
                    MainQR.AC.SocialListMain(Data, Offline, false, true, false);
                    break;
                case "getStorySocial":
                    MainQ.AC.setStory(Data);
                    break;
                case "getStorySocialNEXT":
                    MainQ.AC.setStoryNEXT(Data);
                    break;
                case "StoryView":
                case "StoryViewC":
                    // Story data is passed by broadcast with the offline flag, so whichever
                    // receiver is registered for DATASTORY handles it.
                    intent = new Intent("DATASTORY");
                    intent.putExtra("data", Data);
                    intent.putExtra("isoff", Offline);
                    Sync.C.sendBroadcast(intent);
                    break;
                case "StoryAdd":
                    // When a story file is chosen, the reply becomes the data for the upload;
                    // otherwise the user's own stories are shown and the editor closes.
                    if (!Story.AC.URLUpload.equals(""))
                        SendMessageAndFile("StoryAdd", Data, Story.AC.URLUpload, false);
                    else {
                        Intent storyIntent = new Intent(Sync.C, StoryView.class);
                        storyIntent.putExtra("ID", Sync.RUNIDUSER);
                        storyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Sync.C.startActivity(storyIntent);
                        if (Story.AC != null) Story.AC.finish();
                        ToastC.ToastShow("استوری شما با موفقیت ارسال شد");
                    }
                    break;

                case "getStorySocialME":
                    MainQ.AC.setStoryME(Data);
                    break;
                case "SanjeshGetUpdate":
                    // The TS70 container is emptied and refilled with one row built from the
                    // reply, so the results update in place.
                    LinearLayout parent2 = (LinearLayout) in.prirero.messenger.ui.result.AdapterALL.TS70.getParent();

                    in.prirero.messenger.ui.result.AdapterALL.TS70.removeAllViews();
                    List<ListAD.MenuResult> list = new ArrayList<ListAD.MenuResult>();
                    list = Redirect.GenrateRow(Data, list, true);
                    in.prirero.messenger.ui.result.AdapterALL adult = new in.prirero.messenger.ui.result.AdapterALL(Redirect.ActivityRun, R.layout.t1, list, false, null, null, false);
                    in.prirero.messenger.ui.result.AdapterALL.TS70.addView(adult.getView(0, null, null));
                    break;
                case "SanjeshAdd":
                case "SanjeshRem":
                    // The request key "x-42" asks for an update of "42"; replies longer than 4
                    // characters are shown.
                    DownloadString("SanjeshGetUpdate", false, MD5.split("-")[1]);
                    if (Data.length() > 4) ToastC.ToastShow(Sync.C, Data);
                    break;
                case "BlockSocialQ":
                case "BlockMessenger":
                case "BlockChat":
                case "BlockStory":
                    // The highest block ID, read as the first row of the descending query, becomes
                    // the starting point for fetching newer blocks; the follower token is sent as
                    // well.
                    String LastCode = "0";
                    Cursor id = DataBase.RunQueryWithResult(Sync.RUNIDUSER, "Select * from TBLOCKP order by ID desc");
                    if (id.getCount() != 0) {
                        id.moveToFirst();
                        LastCode = id.getString(0);
                    }
                    DownloadString("GetListBlock", false, LastCode);
                    Sync.Send("Follower~" + TokenFriend());
                    ToastC.ToastShow(Sync.C, Data);
                    break;

                case "WEBURL":
                    // Sync.C is used as the context here, and starting an activity from outside an
                    // Activity needs FLAG_ACTIVITY_NEW_TASK, hence the flag on these intents.
                    Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Data));
                    viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Sync.C.startActivity(viewIntent);
                    break;
                case "ShairAPPZeebinfo":
                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    shareIntent.setType("text/*");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, Data);
                    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Sync.C.startActivity(shareIntent);
                    break;

                case "NextFilmShow":
                    VideoPlay.AC.SettingNext = Data;
                    VideoPlay.AC.SettingCheck();
                    break;
                case "InfoAPP":
                    MainFirst.AC.InfoApp(Data);
                    break;
                case "TagSearchList":
                    HomeList.AC.ReciveTaglist(Data);
                    break;
                case "EditPostGet":
                    // Sets the feed to the user's own posts and marks screens to refresh on
                    // resume, then opens the editor with the post id and its text.
                    if (Data.equals("0")) return;
                    try {
                        MainQ.AC.setTag(MainQ.AC.BackupSelectTag, 1);
                        MainQ.AC.PartShow = "MYPOST`10";
                        MainQ.AC.EnableRefreshResume = true;
                        if (MainQR.AC != null) {
                            MainQR.AC.UpdateList = true;
                        }
                    } catch (Exception ignored) {
                    }
                    Intent editIntent = new Intent(Sync.C, socialsend.class);
                    editIntent.putExtra("Type", "Edit");
                    editIntent.putExtra("Fun", "EditPostSet");
                    editIntent.putExtra("Title", "ویرایش پست");
                    editIntent.putExtra("ID", MD5);
                    editIntent.putExtra("Text", Data);
                    editIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Sync.C.startActivity(editIntent);
                    break;
                case "SearchCountFilm":
                case "CountAllFilm":
                    // "count~x" puts the count on the button and hands x to CheckSpil; the list
                    // screen and its button must exist.
                    if (HomeList.AC != null && HomeList.AC.btnN != null) {
                        HomeList.AC.btnN.setText(Data.split("~")[0]);
                        HomeList.AC.CheckSpil(Data.split("~")[1]);
                    }
                    break;
                case "SocialListMain":
                    MainQ.AC.SocialListMain(MD5, Data, Offline);
                    break;

                case "SocialListMain2":
                    ShowAllPost.AC.SocialListMain(Data);
                    break;
                case "SocialListMainInvate":
                    Invate.AC.SocialListMain(Data);
                    break;
                case "getTagSocialSend":
                    socialsend.AC.setTag(Data);
                    break;
                case "getTagSocial":
                    MainQ.AC.setTag(Data, -1);
                    break;
                case "MainLoad":
                    // With the "@TH@" marker, the parts are 0 ThemeLast, 1 Theme1, 2 Theme2, 3
                    // font list, 4 home data. The theme caches are cleared before fonts load so
                    // the new themes are applied; the status bar view is restyled for day or
                    // night.
                    if (Data.indexOf("@TH@", 0) >= 0) {
                        String[] themeParts = Data.split("@TH@");
                        if (DataBase.RunQueryWithResultMain("Select * from TSettingApp where ID='ThemeLast'").getCount() == 0) {
                            DataBase.RunQueryMain("insert into TSettingApp values('ThemeLast','" + themeParts[0] + "')");
                        } else
                            DataBase.RunQueryMain("update TSettingApp set VAL='" + themeParts[0] + "' where ID='ThemeLast'");
                        if (DataBase.RunQueryWithResultMain("Select * from TSettingApp where ID='Theme1'").getCount() == 0) {
                            DataBase.RunQueryMain("insert into TSettingApp values('Theme1','" + themeParts[1] + "')");
                        } else
                            DataBase.RunQueryMain("update TSettingApp set VAL='" + themeParts[1] + "' where ID='Theme1'");
                        CreateTheme.Theme1 = themeParts[1];
                        if (DataBase.RunQueryWithResultMain("Select * from TSettingApp where ID='Theme2'").getCount() == 0) {
                            DataBase.RunQueryMain("insert into TSettingApp values('Theme2','" + themeParts[2] + "')");
                        } else
                            DataBase.RunQueryMain("update TSettingApp set VAL='" + themeParts[2] + "' where ID='Theme2'");
                        CreateTheme.Theme2 = themeParts[2];
                        CreateTheme.LS.clear();
                        CreateTheme.LS2.clear();
                        FontReciver(themeParts[3]);
                        Home.AC.LoadData(themeParts[4], Offline);
                        if (Sync.Night) {
                            MainFirst.AC.TZ.setBackground(CreateTheme.customView("a34n"));
                            CreateTheme.Themes rr = CreateTheme.getTheme("b43n");
                            MainFirst.AC.TZ.setTextColor(rr.color);
                            MainFirst.AC.TZ.setTextSize(rr.Size);
                            MainFirst.AC.TZ.setTypeface(rr.font);
                        } else {
                            MainFirst.AC.TZ.setBackground(CreateTheme.customView("a34"));
                            CreateTheme.Themes rr = CreateTheme.getTheme("b43");
                            MainFirst.AC.TZ.setTextColor(rr.color);
                            MainFirst.AC.TZ.setTextSize(rr.Size);
                            MainFirst.AC.TZ.setTypeface(rr.font);
                        }

                    } else {
                        // Without the marker, fonts are reloaded from the database only and the
                        // whole payload is the home data.
                        FontReciver("");
                        Home.AC.LoadData(Data, Offline);
                    }


                    break;
                case "ReciveQR":
                    MainQR.AC.SendFileIDRecive(Data);
                    break;
                // Functions not named above are routed by substring, tested in this order: "Show"
                // to pager pages, "Main" or "List" to list pages, "Store", then "UploadF". A name
                // such as "MainShow" therefore goes to the pager; names matched by an explicit
                // case, like "MainLoad", never get here.
                default:

                    if (Fun.indexOf("Show", 0) >= 0) {
                        boolean Match = false;
                        try {

                            if (PagerViewImageEVENT.AC != null) {
                                PagerViewImageEVENT.AC.Reciver(Fun, MD5, Data, Offline);
                            }
                            // Pages are searched newest first; the first with the same Fun and
                            // Code handles the reply. A match whose page has no activity ends the
                            // search unhandled, so the reply falls to the topmost pager.
                            for (int i = PagerViewImage.mypage.size() - 1; i >= 0; i--) {
                                if (PagerViewImage.mypage.get(i).Fun.equals(Fun) && PagerViewImage.mypage.get(i).Code.equals(MD5)) {
                                    if (PagerViewImage.mypage.get(i).AC != null) {
                                        PagerViewImage.mypage.get(i).AC.Reciver(Fun, MD5, Data, Offline);
                                        Match = true;
                                    }
                                    break;
                                }
                            }
                        } catch (Exception ignored) {
                            // An exception while searching clears the page list, so the fallback
                            // below is used.
                            PagerViewImage.mypage.clear();
                        }
                        if (!Match)
                            if (PagerViewImage.AC != null)
                                PagerViewImage.AC.Reciver(Fun, MD5, Data, Offline);


                    } else if (Fun.indexOf("Main", 0) >= 0 || Fun.indexOf("List", 0) >= 0) {
                        boolean Match = false;
                        try {
                            // List pages match by Fun only, newest first, with the same fallback
                            // to the topmost list screen.
                            for (int i = HomeList.mypage.size() - 1; i >= 0; i--) {
                                if (HomeList.mypage.get(i).Fun.equals(Fun)) {
                                    if (HomeList.mypage.get(i).AC != null) {
                                        HomeList.mypage.get(i).AC.LoadData(Fun, MD5, Data, Offline, false);
                                        Match = true;
                                    }
                                    break;
                                }
                            }
                        } catch (Exception ignored) {
                            HomeList.mypage.clear();
                        }
                        if (!Match)
                            if (HomeList.AC != null)
                                HomeList.AC.LoadData(Fun, MD5, Data, Offline, false);


                    } else if (Fun.indexOf("Store", 0) >= 0) {
                        GifStore.AC.Reciver(Fun, MD5, Data, Offline);
                    } else if (Fun.indexOf("UploadF", 0) >= 0) {
                        // Redirect.ActivityRun must be a PagerViewImage here. A "finish-" prefix
                        // marks the final step: it is stripped, the upload or confirmation
                        // happens, and the page closes.
                        if (((PagerViewImage) Redirect.ActivityRun).Last) {
                            if (Data.indexOf("finish-", 0) >= 0) {
                                Data = Data.replace("finish-", "");
                                ToastC.ToastShow(Sync.C, "در حال آپلود ...");
                                SendMessageAndFile(((PagerViewImage) Redirect.ActivityRun).funUpload, ((PagerViewImage) Redirect.ActivityRun).DataUpload + Data, ((PagerViewImage) Redirect.ActivityRun).FileSelect, false);
                                ((PagerViewImage) Redirect.ActivityRun).finish();
                            } else {
                                ToastC.ToastShow(Sync.C, "در حال آپلود ...");
                                SendMessageAndFile(((PagerViewImage) Redirect.ActivityRun).funUpload, ((PagerViewImage) Redirect.ActivityRun).DataUpload + Data, ((PagerViewImage) Redirect.ActivityRun).FileSelect, false);
                            }

                        } else {
                            if (Data.indexOf("finish-", 0) >= 0) {
                                Data = Data.replace("finish-", "");
                                ToastC.ToastShow("ارسال شد");
                                ((PagerViewImage) Redirect.ActivityRun).finish();
                            } else ToastC.ToastShow(Recive);

                        }
                    } else if (!Data.equals("") && Data.indexOf("~", 0) == -1) {
                        ToastC.ToastShow(Sync.C, Data);
                    }
                    break;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Syncs the font list "code~name~address~sort~size~color", entries separated by "``". New
     * codes are inserted and downloaded; known codes are updated and downloaded again only while
     * their Downloaded column (3) is 0. Every TFont2 row is then loaded into MainQ.CFont.
     */
    public static void FontReciver(String Data) {
        boolean newDownload = false;
        String[] AllFont = Data.split("``");
        for (int ii = 0; ii < AllFont.length; ii++) {
            try {
                String tmp = AllFont[ii];
                String[] A = tmp.split("~");
                Cursor C = DataBase.RunQueryWithResultMain("Select * from TFont2 where Code='" + A[0] + "'");
                if (C.getCount() == 0) {
                    DataBase.RunQueryMain("Insert into TFont2 values('" + A[0] + "','" + A[1] + "','" + A[2] + "','0','" + A[3] + "','" + A[4] + "','" + A[5] + "')");
                    // Downloads started here add 1 to CountLoad, so CheckDownloadFont waits for
                    // them.
                    newDownload = true;
                    try {
                        DownloadFont(A[2], A[0], 1);
                    } catch (Exception ignored) {
                    }
                } else {
                    C.moveToFirst();
                    DataBase.RunQueryMain("Update TFont2 set Name='" + A[1] + "',Address='" + A[2] + "',Sort='" + A[3] + "',Size='" + A[4] + "',Color='" + A[5] + "' where Code='" + A[0] + "'");
                    if (C.getInt(3) == 0) {
                        try {
                            DownloadFont(A[2], A[0], 1);
                        } catch (Exception ignored) {
                        }
                        newDownload = true;
                    }
                }
            } catch (Exception ignored) {
            }
        }
        boolean NEWA = false;
        Cursor fontRows = DataBase.RunQueryWithResultMain("select * from TFont2");
        fontRows.moveToFirst();
        MainQ.CFont.clear();
        for (int i = 0; i < fontRows.getCount(); i++) {
            ListAD.CatchFont fontEntry = new ListAD.CatchFont();
            fontEntry.ID = fontRows.getString(0);
            fontEntry.Size = fontRows.getInt(5);
            fontEntry.Color = fontRows.getString(6);
            try {
                // Fonts are loaded from files named after their code; if loading fails the entry
                // is still added with TP left unset.
                Typeface Font = Typeface.createFromFile("/data/data/in.prirero.messenger/" + fontEntry.ID + ".ttf");
                fontEntry.TP = Font;
            } catch (Exception ignored) {
            }
            MainQ.CFont.add(fontEntry);
            // Rows still not downloaded are fetched here only when this batch started no download,
            // and with Enable 0, so they do not raise CountLoad.
            if (!newDownload) {
                if (fontRows.getInt(3) == 0) {
                    DownloadFont(fontRows.getString(2), fontRows.getString(0), 0);
                    NEWA = true;
                }
            }
            fontRows.moveToNext();
        }
        // The home screen is refreshed once the counted downloads finish.
        if (newDownload || NEWA)
            CheckDownloadFont();
    }

    /**
     * Checks every second whether CountDownload has caught up with CountLoad; when it has, the
     * themed text cache is cleared and Home is refreshed, otherwise it checks again.
     */
    public static void CheckDownloadFont() {
        try {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (CountDownload >= CountLoad) {

                            CreateTheme.LS2.clear();
                            Home.AC.Update(false);
                        } else
                            CheckDownloadFont();
                    } catch (Exception ignored) {
                    }
                }
            }, 1000);
        } catch (Exception ignored) {
        }


    }


    /**
     * Both counters add up across calls; DownloadFont adds Enable to CountLoad and each finished
     * attempt, success or failure, adds 1 to CountDownload.
     */
    static int CountDownload = 0;
    static int CountLoad = 0;

    /**
     * An existing file counts as finished at once. Otherwise a numeric file name of 27 or less is
     * copied from the assets on the executor, and any other name is downloaded; a non-numeric name
     * makes parseInt throw, so it also goes to the download.
     */
    static void DownloadFont(String Address, String Code, int Enable) {
        CountLoad += Enable;
        try {

            File fontFile = new File("/data/data/in.prirero.messenger/" + Code + ".ttf");
            if (fontFile.exists()) {
                CountDownload += 1;
                if (DataBase.RunQueryWithResultMain("Select * from TFont2 where Code='" + Code + "'").getCount() != 0)
                    DataBase.RunQueryMain("Update TFont2 set Downloaded='1' where Code='" + Code + "'");
                return;
            }
            // An address ending in "/12.ttf" gives CR "12.ttf" and Val 12, copied from
            // "Fonts/12.ttf".
            String[] AD = Address.split("/");
            String CR = AD[AD.length - 1];
            int Val = Integer.parseInt(CR.split("[.]")[0]);
            // Fonts up to number 27 ship with the app assets
            if (Val <= 27) {

                Thread t10 = new Thread() {
                    public void run() {
                        try {
                            copyAssets22("Fonts/" + Val + ".ttf", "/data/data/in.prirero.messenger/" + Code + ".ttf");
                            // The counter rises even when the copy failed, since copyAssets22
                            // swallows its IOException, so the polling still ends.
                            CountDownload += 1;
                            if (DataBase.RunQueryWithResultMain("Select * from TFont2 where Code='" + Code + "'").getCount() != 0)
                                DataBase.RunQueryMain("Update TFont2 set Downloaded='1' where Code='" + Code + "'");
                        } catch (Exception ignored) {
                        }
                    }
                };
                executor.execute(t10);
                return;
            }
        } catch (Exception ignored) {
        }

        String DirectoryName = "/data/data/in.prirero.messenger/";
        AndroidNetworking.download(Address, DirectoryName, Code + ".ttf").setTag(Code).setPriority(Priority.MEDIUM).build().setDownloadProgressListener(new DownloadProgressListener() {
            @Override
            public void onProgress(long bytesDownloaded, long totalBytes) {

            }
        }).startDownload(new DownloadListener() {
            @Override
            public void onDownloadComplete() {
                // Marks the font as downloaded only if its row still exists.
                if (DataBase.RunQueryWithResultMain("Select * from TFont2 where Code='" + Code + "'").getCount() != 0)
                    DataBase.RunQueryMain("Update TFont2 set Downloaded='1' where Code='" + Code + "'");

                CountDownload += 1;
            }

            @Override
            public void onError(ANError error) {
                // Failures count as finished so CheckDownloadFont does not wait forever.
                CountDownload += 1;
            }
        });
    }

    /**
     * Copies one asset to an absolute path; an IOException is swallowed, so callers cannot tell a
     * failed copy from a successful one.
     */
    private static void copyAssets22(String filename, String path) {
        AssetManager assetManager = Sync.C.getAssets();
        InputStream in = null;
        OutputStream out = null;
        try {
            in = assetManager.open(filename);

            File outFile = new File(path);
            out = new FileOutputStream(outFile);
            copyFile(in, out);
            in.close();
            out.flush();
            out.close();
        } catch (IOException ignored) {
        }
    }

    private static void copyFile(InputStream in, OutputStream out) throws IOException {
        // Copies in 1 KB chunks until read returns -1; the caller closes both streams.
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Downloads an mp3 named Name and sets it as the default ringtone for Code 1, notification
     * sound for Code 2, or alarm sound for any other code. Setting the default needs the
     * system-settings write permission; a failure shows a toast with the exception message.
     */
    public static void DownloadRing(String Address, String Name, int Code) {
        String Namef = Name + ".mp3";
        AndroidNetworking.download(Address, "/data/data/in.prirero.messenger/", Namef).setTag(Code).setPriority(Priority.MEDIUM).build().setDownloadProgressListener(new DownloadProgressListener() {
            @Override
            public void onProgress(long bytesDownloaded, long totalBytes) {

            }
        }).startDownload(new DownloadListener() {
            @Override
            public void onDownloadComplete() {
                try {
                    File file = new File("/data/data/in.prirero.messenger/", Namef);
                    if (Code == 1) {
                        RingtoneManager.setActualDefaultRingtoneUri(MainFirst.AC, RingtoneManager.TYPE_RINGTONE, Uri.fromFile(file));
                    } else if (Code == 2) {
                        RingtoneManager.setActualDefaultRingtoneUri(MainFirst.AC, RingtoneManager.TYPE_NOTIFICATION, Uri.fromFile(file));
                    } else {
                        RingtoneManager.setActualDefaultRingtoneUri(MainFirst.AC, RingtoneManager.TYPE_ALARM, Uri.fromFile(file));
                    }
                    ToastC.ToastShow(MainFirst.AC, "نصب رینگتون با موفقیت انجام شد");
                } catch (Exception e) {
                    try {
                        ToastC.ToastShow(MainFirst.AC, "نصب رینگتون با شکست مواجه شد" + e.getMessage());
                    } catch (Exception ignored) {
                    }
                }
            }

            @Override
            public void onError(ANError error) {

            }
        });
    }

    /**
     * Returns the stored FriendToken, or the literal "NULL" when the setting is missing.
     */
    public static String TokenFriend() {
        String x = DataBase.TSettingReturn("FriendToken");
        if (x != null) return x;
        else return "NULL";
    }

    /**
     * Sends for the current account with FUNRE "1". An empty Fun sends nothing new and only
     * flushes the SAV queue.
     */
    public static void DownloadString(String Fun, boolean Offline, String Data) {
        SENDEING(Sync.RUNIDUSER, Sync.RUNMD5, Fun, Offline, Data, "1");
    }

    /**
     * The TextView is registered before sending so the FUNRE "2" reply always finds it, however
     * fast it arrives.
     */
    public static void DownloadStringSetTextView(String Fun, String Data, TextView TS) {
        SAVTEXT SV = new SAVTEXT();
        SV.Fun = Fun;
        SV.TS = TS;
        SAVTEXT.add(SV);
        SENDEING(Sync.RUNIDUSER, Sync.RUNMD5, Fun, false, Data, "2");
    }


    /**
     * FUNRE "8": if the socket fails, the error handler's replay shows the cached answer, and a
     * live answer refreshes that cache.
     */
    public static void DownloadStringIFOfflineReturn(String Fun, String Data) {
        SENDEING(Sync.RUNIDUSER, Sync.RUNMD5, Fun, false, Data, "8");
    }


    /**
     * FUNRE "5" sends for the given account and skips SENDEING's account-switch check; the Offline
     * argument is not used and false is passed.
     */
    public static void DownloadStringUser(String iduser, String MD5, String Fun, String Data, boolean Offline) {
        SENDEING(iduser, MD5, Fun, false, Data, "5");
    }

    /**
     * "2" reconnects and after 2 seconds refreshes Home and the menu, the menu from cache if
     * present; "1" only reconnects; any other type, such as "" from onOpen, flushes the queued
     * requests.
     */
    public static void ERRORMAIN(String Type) {
        if (Type.equals("2")) {
            StartConnect();
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        Home.AC.Update(false);
                        DownloadString("Menuapp", true, Home.IDDevice());
                    } catch (Exception ignored) {
                    }
                }
            }, 2000);
        } else if (Type.equals("1")) {
            StartConnect();
        } else {
            DownloadString("", false, "");
        }
    }

    /**
     * Returns the type saved under a TSettingApp key and stores it in the GETTYPE field; without a
     * saved row it returns 1 and leaves the field at -1. IP.GETTypeZeebinfo(Fun, Data) is called
     * in both cases, and any exception returns -1.
     */
    public static int GETTYPE(String Fun, String Data) {
        try {
            Cursor C = DataBase.RunQueryWithResultMain("select * from TSettingApp where ID='TYPEZEEBINFO30.9'");
            if (C.getCount() == 0) {
                IP.GETTypeZeebinfo(Fun, Data);
                return 1;
            }
            C.moveToFirst();
            IP.GETTypeZeebinfo(Fun, Data);
            return GETTYPE = Integer.parseInt(C.getString(1));
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Opens the main socket unless there is no account, it is already connected, or the last
     * attempt was less than 3 seconds ago. With no network and an existing socket it waits; with
     * no socket it tries anyway. The build runs on the executor, so it queues behind pending
     * sends.
     */
    public static void StartConnect() {
        if (Sync.RUNMD5.equals("")) return;
        if (Data.ISConect) return;
        if (DateTimeCAL.CompareSecound(DateTimeCAL.getNowDateTime(), LASTConnect) < 3) return;
        LASTConnect = DateTimeCAL.getNowDateTime();
        if (!isNetworkAvailable(Sync.C)) {
            if (webSocketMain != null) {
                return;
            }
        }

        executor.execute(() -> {
            // Reads the type once; it is read again on each connect while no saved value exists.
            if (GETTYPE == -1) GETTYPE("", "");

            // ISTV forces offline mode "1"; otherwise the user's TV2 setting decides, defaulting
            // to "0".
            boolean Offline = ISTV;
            if (!Offline) {
                try {
                    Cursor C10 = DataBase.RunQueryWithResult(Sync.RUNIDUSER, "select * from TSettingApp where ID='TV2'");
                    if (C10.getCount() != 0) {
                        C10.moveToFirst();
                        String Val = C10.getString(1);
                        Offline = Val.equals("1");
                    }
                } catch (Exception ignored) {
                }
            }

            try {
                // Saved endpoint overrides are loaded before MAIN is used.
                ProcessURL();
                // The key joins with '!': RUNMD5, Market, a fixed version string, offline, night
                // mode, Source, online state, GETTYPE, device model and ApplicationID; it is
                // encrypted and then URL-encoded for the query.
                String key = Sync.encrypt(Sync.RUNMD5 + "!" + Market + "!30.9!" + (Offline ? "1" : "0") + "!" + (Sync.Night ? "1" : "0") + "!" + Source + "!" + (Sync.Online ? "1" : "0") + "!" + GETTYPE + "!" + Build.MODEL + "!" + ApplicationID);
                try {
                    key = URLEncoder.encode(key, "UTF-8");
                } catch (UnsupportedEncodingException ignored) {
                }
                String Token = "?c=" + Sync.randomSeed + "&k=" + key;
                // Records which account this socket belongs to, for SENDEING's switch check.
                Data.RUNMDSocket = Sync.RUNMD5;
                Data.WebSocketManager(MAIN + Token);
                startMain();
            } catch (Exception e) {
                Data.RUNMDSocket = "221";
            }
        });
    }

    /**
     * Loads saved endpoints: url1 URLSERVER, url2 PathServer, url3 MAIN, url4 CHAT, url5 CALL,
     * url6 GameURL. A missing row leaves the value in memory unchanged.
     */
    public static void ProcessURL() {
        try {
            Cursor urlServerRow = DataBase.RunQueryWithResultMain("select * from TSettingApp where ID='url1'");
            if (urlServerRow.getCount() != 0) {
                urlServerRow.moveToFirst();
                Data.URLSERVER = urlServerRow.getString(1);
            }
            Cursor pathServerRow = DataBase.RunQueryWithResultMain("select * from TSettingApp where ID='url2'");
            if (pathServerRow.getCount() != 0) {
                pathServerRow.moveToFirst();
                Data.PathServer = pathServerRow.getString(1);
            }
            Cursor mainUrlRow = DataBase.RunQueryWithResultMain("select * from TSettingApp where ID='url3'");
            if (mainUrlRow.getCount() != 0) {
                mainUrlRow.moveToFirst();
                Data.MAIN = mainUrlRow.getString(1);
            }
            Cursor chatUrlRow = DataBase.RunQueryWithResultMain("select * from TSettingApp where ID='url4'");
            if (chatUrlRow.getCount() != 0) {
                chatUrlRow.moveToFirst();
                Data.CHAT = chatUrlRow.getString(1);

            }
            Cursor callUrlRow = DataBase.RunQueryWithResultMain("select * from TSettingApp where ID='url5'");
            if (callUrlRow.getCount() != 0) {
                callUrlRow.moveToFirst();
                Data.CALL = callUrlRow.getString(1);

            }
            Cursor gameUrlRow = DataBase.RunQueryWithResultMain("select * from TSettingApp where ID='url6'");
            if (gameUrlRow.getCount() != 0) {
                gameUrlRow.moveToFirst();
                Data.GameURL = gameUrlRow.getString(1);

            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Cancels any existing main socket before opening a new one with the prepared request and
     * listener; if opening throws, a back-off retry is scheduled instead.
     */
    public static void startMain() {
        try {
            if (webSocketMain != null) {
                webSocketMain.cancel();
                webSocketMain = null;
            }
        } catch (Exception ignored) {
        }

        try {
            webSocketMain = client.newWebSocket(requestMain, webSocketListener);
        } catch (Exception ignored) {
            reconnectWebSocketMain();
        }
    }

    /**
     * Builds the request and the listener that every main socket shares; it must run before
     * startMain or reconnectWebSocketMain can connect.
     */
    public static void WebSocketManager(String S) {

        requestMain = new Request.Builder().url(S).build();
        webSocketListener = new WebSocketListener() {

            @Override
            public void onOpen(final WebSocket webSocket, Response response) {
                // A successful open resets the failure count, the manual-close flag, the
                // pending-retry flag and the back-off delay.
                Data.countError = 0;
                isManualClose = false;
                reconnectingMain = false;
                reconnectDelay = 300;
                ISConect = true;
                LASTConnect = DateTimeCAL.getNowDateTime();
                try {
                    // Handing off to myHandleSTART makes ERRORMAIN("") flush queued requests on
                    // the main thread.
                    android.os.Message msg = myHandleSTART.obtainMessage(0, "");
                    myHandleSTART.sendMessage(msg);
                } catch (Exception ignored) {
                }
            }


            @Override
            public void onMessage(WebSocket webSocket, String text) {
                // Any message proves the link works: counters reset and LastFun is cleared, so a
                // later failure does not requeue an already answered request.
                Data.countError = 0;
                Data.ISConect = true;
                Data.LastFun = "";
                Data.LastData = "";
                Data.LASTConnect = DateTimeCAL.getNowDateTime();
                try {
                    // Decrypted on the socket thread; dispatch runs on the main thread.
                    text = Sync.decrypt(text);
                    android.os.Message msg = myHandlerSetImage.obtainMessage(0, text);
                    myHandlerSetImage.sendMessage(msg);
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                // Deliberate closes also report here; they are ignored so no retry competes with
                // the caller's own StartConnect.
                if (isManualClose) return;

                ISConect = false;
                try {
                    String a = "";
                    if (t != null) {
                        if (t.getMessage() != null) {
                            a = t.getMessage();
                        }
                    }
                    // Only failures that look server-side are counted: the network is up, the host
                    // resolved, no VPN is active, and the text mentions none of "311", "Connection
                    // reset" or "Socket closed".
                    if (isNetworkAvailable(Sync.C))
                    {
                        if (a.toLowerCase().indexOf("unable to resolve host") < 0)
                        {
                            if (!Data.ISVPN(Sync.C))
                            {

                                if (a.indexOf("311", 0) < 0)
                                {
                                    if (a.indexOf("Connection reset", 0) < 0)
                                    {
                                        if (a.indexOf("Socket closed", 0) < 0) countError += 1;
                                    }
                                }
                            }
                        }

                    }
                    // Any SSL failure is recorded in TSettingApp and sets both day flags, so
                    // SSLCHECK or IPConnect can act on it.
                    if (a.toLowerCase().indexOf("ssl") >= 0) {
                        DataBase.RunQueryMain("Insert into TSettingApp values('SSL','1')");

                        DayCheck = true;
                        DayCheck2 = true;
                    }

                    // At exactly 10 the dialog is shown and the count moves to 11, so it appears
                    // once until a success resets the counter; in the background or during a game
                    // the count restarts at 0 instead.
                    if (countError == 10) {
                        if (MyApp.ActiveApp && Game.ACTIV == null) {
                            countError += 1;
                            ShowMessage("ارتباط شما با سرور برقرار نشد\n\n- بسته اینترنتی شما به پایان رسیده\n- شبکه اینترنت اپراتور شما با اختلال مواجه است\n- اتصال vpn یا پروکسی شما فعال است\n- فایروال گوشی امکان دسترسی به اینترنت را نمیدهد\n- ساعتی دیگر مجدد بررسی کنید");
                        } else
                            countError = 0;
                    }

                    // Every failure, counted or not, goes to myHandleERRRROR for requeuing and the
                    // keyword actions.
                    android.os.Message msg2 = myHandleERRRROR.obtainMessage(0, a);
                    myHandleERRRROR.sendMessage(msg2);
                    // A DNS failure switches to the fallback host through IPConnect instead of a
                    // normal retry.
                    if (a.toLowerCase().indexOf("unable to resolve host") >= 0) {
                        DayCheck2 = true;
                        IPConnect();
                        return;
                    }

                    // "311" failures are left to the error handler and get no retry.
                    if (a.indexOf("311", 0) < 0)
                        reconnectWebSocketMain();

                } catch (Exception ignored) {
                    reconnectWebSocketMain();
                }
            }

            // An 'Ekhraj' row ends the app's main screen and the socket with no reconnect; any
            // other close reconnects. isManualClose is cleared first, so this reconnect runs even
            // after a deliberate close.
            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                super.onClosed(webSocket, code, reason);
                isManualClose = false;
                Data.ISConect = false;

                try {
                    Cursor C1 = DataBase.RunQueryWithResultMain("select * from TSettingApp where ID='Ekhraj'");
                    if (C1 != null) {
                        if (C1.getCount() != 0) {
                            try {
                                if (MainFirst.AC != null) {
                                    MainFirst.AC.finish();
                                }
                                webSocket.close(1000, "");
                            } catch (Exception ignored) {

                            }
                            return;
                        }
                    }
                } catch (Exception ignored) {
                }
                reconnectWebSocketMain();

            }

        };
    }

    /**
     * Schedules one delayed reconnect with the current back-off delay. It is skipped after a
     * deliberate close or while a retry is pending; with no network it only records that a
     * reconnect is owed.
     */
    public static void reconnectWebSocketMain() {
        if (isManualClose) return;
        if (reconnectingMain) return;

        if (!isInternetAvailable()) {
            NETWORKCHANAGERECONNECTMAIN = true;
            ISConect = false;
            reconnectingMain = false;
            return;
        }

        reconnectingMain = true;
        ISConect = false;

        // The old socket is cancelled at once so its callbacks stop before the new one opens.
        try {
            if (webSocketMain != null) {
                webSocketMain.cancel();
                webSocketMain = null;
            }
        } catch (Exception ignored) {
        }

        // Marks the attempt so StartConnect stays out of the way for the next 3 seconds.
        LASTConnect = DateTimeCAL.getNowDateTime();

        mainHandler.postDelayed(() -> {
            try {
                // Cleared first so a failure of the new socket can schedule the next retry.
                reconnectingMain = false;
                if (isManualClose) return;
                if (!isInternetAvailable()) {
                    NETWORKCHANAGERECONNECTMAIN = true;
                    return;
                }

                // Returns from the fallback host to the normal hostnames before trying again.
                IPConnectBack();

                if (requestMain != null && webSocketListener != null) {
                    webSocketMain = client.newWebSocket(requestMain, webSocketListener);
                }

                // The next delay doubles up to 5000 ms; onOpen puts it back to 300.
                reconnectDelay = Math.min(reconnectDelay * 2, 5000);

            } catch (Exception e) {
                // An exception here immediately schedules another retry through the same guards.
                reconnectingMain = false;
                reconnectWebSocketMain();
            }
        }, reconnectDelay);
    }

    /**
     * Same active-network check as isNetworkAvailable, without its null and exception guards.
     */
    private static boolean isInternetAvailable() {
        ConnectivityManager cm =
                (ConnectivityManager) Sync.C.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }
    /**
     * True when a cached answer exists for the key made of the function plus the request data.
     */
    public static boolean ExistOflline(String Fun, String Data) {
        Cursor row = DataBase.RunQueryWithResult(Sync.RUNIDUSER, "select * from TOfflineMode where Fun='" + (Fun + Data).replace("'", "''") + "'");
        return !(row.getCount() == 0);
    }

    /**
     * FUNRE "3": when a cached answer exists it is shown and nothing is sent; otherwise the
     * request goes to the server.
     */
    public static void DownloadStringOfflineAccespt(String Fun, String Data) {
        SENDEING(Sync.RUNIDUSER, Sync.RUNMD5, Fun, true, Data, "3");
    }

    /**
     * Sends one request on the executor. The row is 'ø'-separated: function, data with 'ø'
     * removed, signature md5(Fun + RUNMD5 + md5(data)), offline flag, FUNRE, user id, MD5,
     * md5(data), then encrypted. When disconnected, or when a send returns false, the request is
     * queued in SAV and a connect is started; an empty Fun only flushes the queue.
     */
    public static void SENDEING(String iduser, String MD5, String Fun, boolean Offline, String Data, String FUNRE) {
        if (Data == null) Data = "";
        String finalData = Data;
        executor.execute(() -> {
            try {
                // Recorded so the error handler can requeue and replay this request if the socket
                // dies before a reply.
                LastFun = Fun;
                LastData = finalData;
                LastFUNRE = FUNRE;
                // An offline request first replays any cached answer; except for FUNRE "3" it is
                // still sent, so fresh data replaces the cached view.
                if (Offline) {
                    try {
                        Cursor row = DataBase.RunQueryWithResult(iduser, "select * from TOfflineMode where Fun='" + (Fun + finalData).replace("'", "''") + "'");
                        if (row.getCount() != 0) {
                            row.moveToFirst();

                            String STRWEB = iduser + "ø" + Fun + "ø" + finalData.replace("ø", "") + "ø1ø" + row.getString(1) + "øfalseø" + FUNRE;
                            android.os.Message msg = myHandlerSetImage.obtainMessage(0, STRWEB);
                            myHandlerSetImage.sendMessage(msg);
                            if (FUNRE.equals("3")) {
                                return;
                            }
                        }
                    } catch (Exception ignored) {
                    }
                }

                // The active account changed since the socket was opened: reload and reconnect
                if (!RUNMDSocket.equals("") && !FUNRE.equals("5")) {
                    // If Sync.RUNMD5 has moved away from the socket's account, menu, settings and
                    // stories are reloaded and the socket rebuilt; this request then meets a null
                    // socket below and is queued. FUNRE "5" requests are exempt since they carry
                    // their own account.
                    if (!Sync.RUNMD5.equals(RUNMDSocket) && webSocketMain != null) {
                        DataBase.LoaderTMenu();
                        DataBase.LoaderSetting();
                        DataBase.LoaderSetting();
                        StoryLoader.Loader();

                        LastFun = "";
                        LastData = "";
                        try {
                            isManualClose = true;
                            webSocketMain.close(1000, "Normal closure");
                            webSocketMain.cancel();
                            webSocketMain = null;
                        } catch (Exception ignored) {

                        }
                        ISConect = false;
                        StartConnect();

                    }
                }
                if (webSocketMain != null && ISConect) {
                    if (Fun.equals("")) {
                        // Entries missing a function, MD5 or user id are skipped. Each is sent as
                        // offline "true" with its own user and MD5, while the signature uses the
                        // current Sync.RUNMD5.
                        for (int i = 0; i < SAV.size(); i++) {
                            try {
                                if (SAV.get(i).Fun.equals("")) continue;
                                if (SAV.get(i).MD5.equals("")) continue;
                                if (SAV.get(i).iduser.equals("")) continue;
                                if (SAV.get(i).Data == null) SAV.get(i).Data = "";
                                String signature = Process.md5(SAV.get(i).Fun + Sync.RUNMD5 + Process.md5(SAV.get(i).Data));
                                boolean OK = false;
                                String Row = SAV.get(i).Fun + "ø" + SAV.get(i).Data.replace("ø", "") + "ø" + signature + "øtrueø" + SAV.get(i).FunRE + "ø" + SAV.get(i).iduser + "ø" + SAV.get(i).MD5 + "ø" + Process.md5(SAV.get(i).Data);
                                Row = Sync.encrypt(Row);
                                try {
                                    OK = webSocketMain.send(Row);
                                } catch (Exception ignored) {
                                }

                                // The first failed send returns before SAV.clear(), so the queue
                                // is kept for the next flush.
                                if (!OK) return;
                            } catch (Exception ignored) {
                            }
                        }
                        SAV.clear();
                    }

                    if (!Fun.equals("")) {
                        String signature = Process.md5(Fun + Sync.RUNMD5 + Process.md5(finalData));
                        String Row = Fun + "ø" + finalData.replace("ø", "") + "ø" + signature + "ø" + Offline + "ø" + FUNRE + "ø" + iduser + "ø" + MD5 + "ø" + Process.md5(finalData);
                        Row = Sync.encrypt(Row);
                        // OkHttp's send returns false when the socket is closing or closed or its
                        // outgoing buffer is full; that false also marks the socket as
                        // disconnected here.
                        ISConect = webSocketMain.send(Row);
                        if (!ISConect) {
                            SAVES sv = new SAVES();
                            sv.Fun = Fun;
                            sv.Data = finalData;
                            sv.FunRE = FUNRE;
                            sv.MD5 = MD5;
                            sv.iduser = iduser;
                            if (SAV.size() > 7) SAV.remove(SAV.size() - 1);
                            SAV.add(sv);
                            StartConnect();
                        }
                    }
                } else {
                    // Not connected: the request is queued; an empty Fun queues nothing but still
                    // starts a connect.
                    if (!Fun.equals("")) {
                        SAVES sv = new SAVES();
                        sv.Fun = Fun;
                        sv.Data = finalData;
                        sv.FunRE = FUNRE;
                        sv.MD5 = MD5;
                        sv.iduser = iduser;
                        if (SAV.size() > 7) SAV.remove(SAV.size() - 1);
                        SAV.add(sv);
                    }
                    StartConnect();
                }
                // One second later, a non-empty queue is flushed through a fresh SENDEING call.
                if (!ISConect) {
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        if (SAV.size() > 0) DownloadString("", false, "");
                    }, 1000);
                }
            } catch (Exception ignored) {
            }
        });
    }

    /**
     * Re-posts every stored TOffImport row to the server. Each reply deletes its row and, unless
     * it contains LogOut, is prefixed with the row's first column and handed to myHandlerSetImage,
     * so the combined text must have that handler's 'ø' fields.
     */
    public static void CheckImp() {
        Cursor C = DataBase.RunQueryWithResultMain("select * from TOffImport");
        if (C.getCount() != 0) {
            C.moveToFirst();
            for (int i = 0; i < C.getCount(); i++) {
                final String X1 = C.getString(0);
                final String X2 = C.getString(1);
                AndroidNetworking.post(URLSERVER + "/Zeeb/Data.ashx?Type=00&On=" + (Sync.Online ? "1" : "0") + "&F5=CH").setTag(Rand.nextInt()).setPriority(Priority.MEDIUM).addBodyParameter("data", X2).build().getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        DataBase.RunQueryMain("delete from TOffImport where URL='" + X2 + "'");
                        if (response.indexOf("LogOut", 0) >= 0) {
                            return;
                        }
                        try {
                            android.os.Message msg2 = myHandlerSetImage.obtainMessage(0, X1 + response);
                            myHandlerSetImage.sendMessage(msg2);
                        } catch (Exception ignored) {
                        }


                    }

                    @Override
                    public void onError(ANError anError) {

                    }
                });

                C.moveToNext();
            }
        }
    }

    /**
     * True while the captcha dialog is open, so a second request does not stack another one; each
     * exit path resets it.
     */
    public static boolean ShowCaPTCHA = false;

    /**
     * Shows the captcha dialog on Redirect.ActivityRun, or MainFirst.AC when that is null, and
     * makes the chosen activity the current one. Confirming sends the typed code as CAPCheck, and
     * the reply codes -601 and -602 lead back here or to a confirmation.
     */
    public static void CATPCHA() {
        try {
            Activity activity;
            if (Redirect.ActivityRun != null) activity = Redirect.ActivityRun;
            else activity = MainFirst.AC;
            if (!isActivityAlive(activity)) {
                ShowCaPTCHA = false;
                return;
            }
            if (ShowCaPTCHA) return;
            ShowCaPTCHA = true;
            Redirect.ActivityRun = activity;
            LayoutInflater inflater = activity.getLayoutInflater();
            Typeface Font = null;
            View vv = inflater.inflate(R.layout.robotcheck, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setView(vv);
            TextView TextC = vv.findViewById(R.id.TextC);
            ImageView robotImage = vv.findViewById(R.id.robotImage);
            EditText CAPTEXT = vv.findViewById(R.id.CAPTEXT);
            if (Sync.Night) {
                TextC.setTextColor(Color.WHITE);
                CAPTEXT.setTextColor(Color.WHITE);
            }
            Typeface FontText = Typeface.createFromAsset(activity.getAssets(), "Fonts/BHoma.ttf");
            TextC.setTypeface(FontText);
            CAPTEXT.setTypeface(FontText);
            // The random y parameter makes each request URL different, so Glide fetches a new
            // image instead of reusing its URL-keyed cache.
            Glide.with(activity).load(URLSERVER + "/Setting/CAP.ashx?x=" + Sync.RUNMD5 + "&y=" + new Random().nextInt()).placeholder(in.prirero.messenger.ui.result.AdapterALL.Loading()).into(robotImage);
            final Activity captchaActivity = activity;
            // Tapping the image loads a new captcha
            robotImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Glide.with(captchaActivity).load(URLSERVER + "/Setting/CAP.ashx?x=" + Sync.RUNMD5 + "&y=" + new Random().nextInt()).placeholder(in.prirero.messenger.ui.result.AdapterALL.Loading()).into(robotImage);
                }
            });
            builder.setCancelable(false);
            builder.setPositiveButton("تایید", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    ShowCaPTCHA = false;
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Hidden 400 ms later, after the dialog has closed.
                            hideKeyboard(Redirect.ActivityRun);
                        }
                    }, 400);
                    // Codes shorter than 4 characters are rejected locally without a request; the
                    // dialog still closes, as standard dialog buttons dismiss it.
                    if (CAPTEXT.getText().length() < 4) {
                        ToastC.ToastShow(Sync.C, "کد وارد شده اشتباه است");
                        return;
                    }
                    DownloadString("CAPCheck", false, "" + CAPTEXT.getText());
                }
            });
            builder.setNegativeButton("انصراف", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    ShowCaPTCHA = false;
                    try {
                        // Cancelling closes an open chat screen, since chat replies led here.
                        if (chat.AC != null) chat.AC.finish();
                    } catch (Exception ignored) {
                    }
                }
            });
            // Checked again right before show, because showing a dialog for a finished activity
            // throws.
            if (!isActivityAlive(activity)) {
                ShowCaPTCHA = false;
                return;
            }
            AlertDialog ad = builder.create();
            ad.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    ShowCaPTCHA = false;
                }
            });
            ad.show();
            TextView textView = ad.findViewById(android.R.id.message);
            TextView alertTitle = ad.findViewById(R.id.alertTitle);
            Button btnPositive = ad.findViewById(android.R.id.button1);
            Button btnNegetive = ad.findViewById(android.R.id.button2);
            Button btnNeutral = ad.findViewById(android.R.id.button3);
            if (textView != null) {
                Font = Typeface.createFromAsset(textView.getContext().getAssets(), "Fonts/BHoma.ttf");
                textView.setTypeface(Font);
            }
            if (Font != null) {
                if (alertTitle != null) alertTitle.setTypeface(Font);
                if (btnPositive != null) btnPositive.setTypeface(Font);
                if (btnNegetive != null) btnNegetive.setTypeface(Font);
                if (btnNeutral != null) btnNeutral.setTypeface(Font);
            }
            CAPTEXT.requestFocus();
            if (Sync.Night) {
                if (ad.getWindow() != null) {
                    ad.getWindow().setBackgroundDrawableResource(R.color.blackmin);
                }
                if (textView != null) {
                    textView.setTextColor(Color.WHITE);
                }
            }
        } catch (Exception e) {
            // On any failure the current activity falls back to MainFirst and the guard is
            // released.
            Redirect.ActivityRun = MainFirst.AC;
            ShowCaPTCHA = false;
        }
    }

    /**
     * Forces the soft keyboard on the current activity when it is alive.
     */
    public static void showKeyboard() {
        Activity activity = null;
        try {
            activity = Redirect.ActivityRun;
            if (!isActivityAlive(activity)) return;
            InputMethodManager mgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (mgr == null) return;
            mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        } catch (Exception e) {
        }
    }

    /**
     * Hides the keyboard using the focused view's window token; with nothing focused a temporary
     * View is created to supply one.
     */
    public static void hideKeyboard(Activity activity) {
        if (!isActivityAlive(activity)) return;
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm == null) return;
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Images (.jpg, .png, .jpeg) are compressed once and the call repeats with Compress true,
     * which prevents a loop. Videos (.mp4) are compressed to a cache file first. Everything else,
     * and any compression that throws, goes straight to UPLOAD.
     */
    public static void SendMessageAndFile(String Fun, String Data, String File, boolean Compress) {
        if ((File.toLowerCase().indexOf(".jpg", 0) >= 0 || File.toLowerCase().indexOf(".png", 0) >= 0
                || File.toLowerCase().indexOf(".jpeg", 0) >= 0) && !Compress) {
            try {
                SendMessageAndFile(Fun, Data, CompressIMAGE.Image(File), true);
                return;
            } catch (Exception ignored) {
            }
        } else if (File.toLowerCase().indexOf(".mp4", 0) >= 0 && !Compress) {
            try {

                String TMP = "/data/data/in.prirero.messenger/cache/Compress-" + new Random().nextInt() + ".mp4";
                VideoCompress.compressVideoLow(File, TMP, new VideoCompress.CompressListener() {
                    @Override
                    public void onStart() {
                    }


                    @Override
                    public void onSuccess() {
                        // A tiny output means compression failed; fall back to the original file
                        if (new File(TMP).length() < 1800) {
                            if (new File(File).length() > 60000000) {
                                ToastC.ToastShow(Sync.C, "متاسفانه فشرده سازی ویدئو با شکست مواجه شد\n" +
                                        "فایل شما بیش از 60 MB است امکان ارسال نیست");
                                return;
                            }
                            SendMessageAndFile(Fun, Data, File, true);
                        } else {
                            // The compressed file is subject to the same 60,000,000-byte limit.
                            if (new File(TMP).length() > 60000000) {
                                ToastC.ToastShow("فایل شما پس از فشرده سازی بیش از 60 MB میباشد امکان ارسال نیست");
                                return;
                            }
                            SendMessageAndFile(Fun, Data, TMP, true);
                        }
                    }

                    @Override
                    public void onFail() {
                        ToastC.ToastShow("خطا در فشرده سازی امکان ارسال ویدئو امکان پذیر نیست");
                    }

                    @Override
                    public void onProgress(float percent) {
                        // Compression progress is reported through the same Progress routing as
                        // uploads, so the screen sees one continuous progress display.
                        Progress(Fun, (int) percent, "در حال فشرده سازی ویدئو");
                    }
                });

                return;

            } catch (Exception ignored) {
            }
        }
        UPLOAD(File, Fun, Data);


    }

    /**
     * Uploads a file with the function, data, extension and file name in the query, reports
     * progress through Progress, and passes the server's reply to the Upload handler. Work starts
     * on the executor; the transfer itself runs asynchronously in the networking library.
     */
    static void UPLOAD(String File, String Fun, String Data) {
        String finalFile = File;
        String finalSendData = Data;
        String finalFun = Fun;

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = "";
                    File file;
                    long Size = 0;
                    try {
                        file = new File(finalFile);
                        // Dots become '~' so the last piece is the extension: "a.b.jpg" gives
                        // "jpg".
                        String[] AR = finalFile.replace(".", "~").split("~");
                        url = URLSERVER + "/Zeeb/Upload.ashx?x=" + Sync.RUNMD5 + "~" + finalFun + "~" + finalSendData + "~" + AR[AR.length - 1] + "~" + file.getName() + "&y=" + (new Random().nextInt());
                        Size = file.length();
                    } catch (Exception e) {
                        ToastC.ToastShow(e.getMessage());
                        return;
                    }
                    // Converts bytes to percent: for a 2000-byte file the factor is 0.05, so 1000
                    // bytes uploaded reports 50.
                    float percentPerByte = (float) (100.0 / Size);

                    // Files outside a cache directory are copied into the app cache first, under
                    // an ASCII-only name from copyFileToCache.
                    if (finalFile.indexOf("/cache", 0) == -1)
                        file = copyFileToCache(Sync.C, new File(finalFile));
                    String Name = new File(finalFile).getName();
                    final File sent = file;

                    AndroidNetworking.upload(url).addMultipartFile("image", file, Name).setTag(url).setPriority(Priority.MEDIUM).build().setUploadProgressListener(new UploadProgressListener() {
                        @Override
                        public void onProgress(long bytesUploaded, long totalBytes) {

                            int Mess = Math.round(percentPerByte * bytesUploaded);
                            Progress(finalFun, Mess, "در حال ارسال");
                        }
                    }).getAsString(new StringRequestListener() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // Only copies inside the app cache are deleted; the original file
                                // is kept.
                                if (sent.getPath().indexOf("in.prirero.messenger/cache", 0) >= 0)
                                    sent.delete();
                            } catch (Exception ignored) {
                            }
                            // Fields are joined with "@#!@#!" in the order function, reply, file,
                            // data, matching the split in the Upload handler.
                            android.os.Message msg = Upload.obtainMessage(0, finalFun + "@#!@#!" + response + "@#!@#!" + finalFile + "@#!@#!" + finalSendData + "@#!@#!");
                            Upload.sendMessage(msg);

                            if (finalFun.equals("StoryAdd")) {
                                Intent storyIntent = new Intent(Sync.C, StoryView.class);
                                storyIntent.putExtra("ID", Sync.RUNIDUSER);
                                storyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                Sync.C.startActivity(storyIntent);
                            }
                        }

                        // A failed upload shows a dialog on the first open screen of socialsend,
                        // Story, Setting or MainFirst. Retry calls UPLOAD with the original path,
                        // so a fresh cache copy is made.
                        @Override
                        public void onError(ANError anError) {
                            AppCompatActivity AC = null;
                            if (socialsend.AC != null) AC = socialsend.AC;
                            else if (Story.AC != null) AC = Story.AC;
                            else if (Setting.AC != null) AC = Setting.AC;
                            else AC = MainFirst.AC;
                            AlertDialog.Builder builder = new AlertDialog.Builder(AC).setTitle("خطا در آپلود").setCancelable(false);
                            builder.setMessage("ارسال فایل شما با شکست مواجه شد مجدد امتحان کنید ....").setPositiveButton("ارسال مجدد", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    UPLOAD(finalFile, finalFun, finalSendData);
                                }
                            }).setIcon(R.drawable.informaion);
                            builder.setNegativeButton("انصراف", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    // Cancelling deletes the cache copy and restores the screen
                                    // that started the upload.
                                    try {
                                        if (sent.getPath().indexOf("in.prirero.messenger/cache", 0) >= 0)
                                            sent.delete();
                                    } catch (Exception ignored) {
                                    }
                                    if (finalFun.equals("StoryAdd")) {
                                        try {
                                            if (Story.AC != null) {
                                                Story.AC.btnSendStory.setVisibility(View.VISIBLE);
                                                Story.AC.PRLOADFIRST.hide();
                                                Story.AC.PRLOADFIRST.dismiss();
                                            }
                                        } catch (Exception ignored) {
                                        }
                                    }


                                    try {
                                        if (finalFun.equals("QPost")) {
                                            MainQR.AC.finish();
                                        } else if (finalFun.equals("QR")) {
                                            MainQR.AC.PRogress2.setVisibility(View.GONE);
                                            MainQR.AC.ShowDegreeSend("ارسال کامنت");

                                            MainQR.AC.UpdateSend();
                                        } else if (finalFun.equals("Support")) {
                                            SupportSend.AC.ErrorUpload();
                                        }
                                    } catch (Exception ignored) {
                                    }
                                }
                            });
                            AlertDialog ad = builder.show();
                            TextView textView = ad.findViewById(android.R.id.message);
                            TextView alertTitle = ad.findViewById(R.id.alertTitle);
                            Button btnPositive = ad.findViewById(android.R.id.button1);
                            Button btnNegetive = ad.findViewById(android.R.id.button2);
                            Button btnNeutral = ad.findViewById(android.R.id.button3);
                            Typeface Font = Typeface.createFromAsset(textView.getContext().getAssets(), "Fonts/BHoma.ttf");
                            textView.setTypeface(Font);
                            textView.setTextColor(Color.RED);
                            alertTitle.setTypeface(Font);
                            btnPositive.setTypeface(Font);
                            btnNegetive.setTypeface(Font);
                            btnNeutral.setTypeface(Font);
                            if (Sync.Night) {
                                ad.getWindow().setBackgroundDrawableResource(R.color.blackmin);
                                textView.setTextColor(Color.WHITE);

                            }

                        }
                    });
                } catch (Exception e) {
                    ToastC.ToastShow(e.getMessage());
                }
            }
        });
        executor.execute(t);
    }

    /**
     * Copies a file into the app cache under an ASCII-only name: NFD splits accented letters, and
     * every non-ASCII character becomes '_', so "café.jpg" becomes "cafe_.jpg". A file with the
     * same cached name is overwritten.
     */
    public static File copyFileToCache(Context context, File file) throws IOException {
        String originalFileName = file.getName();
        String encodedFileName = Normalizer.normalize(originalFileName, Normalizer.Form.NFD)
                .replaceAll("[^\\p{ASCII}]", "_");
        File cachedFile = new File(context.getCacheDir(), encodedFileName);

        try (InputStream in = new FileInputStream(file);
             OutputStream out = new FileOutputStream(cachedFile)) {

            byte[] buffer = new byte[1024];
            int bytesRead;
            while ((bytesRead = in.read(buffer)) != -1) {
                out.write(buffer, 0, bytesRead);
            }
        }

        return cachedFile;
    }

    /**
     * Sends upload or compression progress to the screen that matches Fun; unknown functions, and
     * screens that are not open, are ignored.
     */
    static void Progress(String Fun, int Mess, String Message) {
        try {
            if (Fun.equals("QR")) {
                MainQR.AC.ShowDegreeSend(Message + " " + Mess + " %");
            } else if (Fun.equals("UploadSender")) {
                Uploadsend.AC.Progress(Mess);
            } else if (Fun.equals("Support")) {
                SupportSend.AC.Progress(Mess);
            } else if (Fun.equals("Report")) {
                Report.AC.Progress(Mess);
            } else if (Fun.equals("QPost")) {
                socialsend.AC.Progress(Mess);
            } else if (Fun.equals("StoryAdd")) {
                if (Story.AC != null) {
                    Story.AC.PRLOADFIRST.setMessage(Message);
                    // A drop in progress, such as compression reaching 100 and the upload then
                    // reporting 3, closes the progress dialog and calls SendUplod before the new
                    // value is shown.
                    if (Story.AC.PRLOADFIRST.getProgress() > Mess) {
                        Story.AC.PRLOADFIRST.hide();
                        Story.AC.PRLOADFIRST.dismiss();
                        Story.AC.SendUplod();
                        Story.AC.PRLOADFIRST.setMessage(Message);
                        Story.AC.PRLOADFIRST.setProgress(Mess);
                    } else Story.AC.PRLOADFIRST.setProgress(Mess);
                }
            }
        } catch (Exception ignored) {
        }

    }

    /**
     * Handles an upload reply "function@#!@#!reply@#!@#!file@#!@#!data@#!@#!". The -1 limit keeps
     * empty trailing fields, so the reply and data indexes exist even when empty. It routes by
     * function; Support, StoryAdd and Report return early, the others fall through to deleting a
     * 3gp file and showing the reply.
     */
    static Handler Upload = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(android.os.Message msg) {
            String STRMAIN = (String) msg.obj;
            String[] All = STRMAIN.split("@#!@#!", -1);
            String KEYS = All[0];
            String Recive = All[1];
            String FILE = All[2];
            String Data = All[3];
            ToastC.ToastShow(Recive);
            try {
                // Any function name containing '-' also refreshes the open pager page.
                if (KEYS.indexOf("-", 0) >= 0) {
                    ToastC.ToastShow(Sync.C, Recive);
                    PagerViewImage.AC.Update(true, true);
                }
            } catch (Exception ignored) {
            }
            try {
                if (KEYS.equals("UploadSender")) {
                    try {
                        Uploadsend.AC.finish();
                    } catch (Exception ignored) {
                    }
                } else if (KEYS.equals("QPost")) {
                    try {
                        socialsend.AC.finish();
                    } catch (Exception ignored) {
                    }
                } else if (KEYS.equals("BackGroundPost")) {
                    try {
                        MainQR.AC.Li.clear();
                        MainQR.AC.UpdateFrist();
                    } catch (Exception ignored) {
                    }
                } else if (KEYS.equals("Support")) {
                    SupportSend.AC.ReciverUpload(Data, Recive);
                    return;
                } else if (KEYS.equals("StoryAdd")) {
                    // Story success is detected by finding the marker word at index 1 or later;
                    // the progress dialog and the story editor then close.
                    if (Recive.indexOf("موفق", 0) >= 1) {
                        try {
                            Story.AC.PRLOADFIRST.hide();
                            Story.AC.PRLOADFIRST.dismiss();
                        } catch (Exception ignored) {
                        }
                        if (Story.AC != null) Story.AC.finish();
                    }
                    ToastC.ToastShow(Sync.C, Recive);
                    return;
                } else if (KEYS.equals("Report")) {
                    Report.AC.ReciverUpload(Recive);
                    return;
                } else if (KEYS.equals("QR")) {
                    if (MainQR.AC != null) {
                        MainQR.AC.PRogress2.setVisibility(View.GONE);
                        MainQR.AC.ShowDegreeSend("ارسال کامنت");
                        MainQR.AC.UpdateSend();
                    }
                } else if (KEYS.equals("Bomrang")) {
                    ToastC.ToastShow(Recive);
                }
                try {
                    if (FILE.indexOf("3gp", 0) >= 0) {
                        File FF = new File(FILE);
                        FF.delete();
                    }
                } catch (Exception ignored) {
                }


                if (!Recive.equals("")) ToastC.ToastShow(Sync.C, Recive);
            } catch (Exception ignored) {
            }

        }
    };

    /**
     * Returns a blurred copy of the bitmap, or null for null input. Below API 17 no blur is
     * applied and the plain copy is returned; any exception, such as a radius outside the
     * intrinsic's 0 to 25 range, returns the original image.
     */
    public static Bitmap blur(Context context, Bitmap image, float radius) {
        if (image == null) return null;
        try {
            Bitmap outputBitmap = Bitmap.createBitmap(image);
            RenderScript rs = RenderScript.create(context);
            Allocation tmpIn = Allocation.createFromBitmap(rs, image);
            Allocation tmpOut = Allocation.createFromBitmap(rs, outputBitmap);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
                theIntrinsic.setRadius(radius);
                theIntrinsic.setInput(tmpIn);
                theIntrinsic.forEach(tmpOut);
            }
            tmpOut.copyTo(outputBitmap);
            return outputBitmap;
        } catch (Exception e) {
            return image;
        }
    }

    /**
     * Returns the same fixed int on every call.
     */
    public static int magicMarker() {
        return 0xDEADBEEF;
    }

    /**
     * Combines the two values with XOR and passes the result to Sync.mixHash.
     */
    static int xorMixed(int a, int b) {
        return Sync.mixHash(a ^ b);
    }

    /**
     * Adds the two values, wrapping on int overflow, and passes the sum to Sync.mixHash.
     */
    static int sumMixed(int a, int b) {
        return Sync.mixHash(a + b);
    }

    /**
     * The date dialog, or a created but unshown placeholder while a check is running; non-null
     * makes CheckTime return at once, so only one check or dialog exists at a time.
     */
    static AlertDialog timeDialog = null;

    /**
     * True only when an active network reports itself connected; a missing service or any
     * exception counts as offline.
     */
    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) return false;
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            return activeNetwork != null && activeNetwork.isConnected();
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Reports whether the active network uses VPN transport. On API 21 and 22 the active network
     * is not looked up, so activeNetwork stays null; below 21 the result is false.
     */
    public static boolean ISVPN(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Network activeNetwork = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    activeNetwork = cm.getActiveNetwork();
                }
                NetworkCapabilities capabilities = cm.getNetworkCapabilities(activeNetwork);
                if (capabilities != null) {
                    return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
                }
                return false;
            }
        } catch (Exception ignored) {
            return false;
        }
        return false;
    }

    /**
     * After Delay ms, fetches the server's date for the device's date and shows the date dialog
     * when the year, month or day differ. Comparing parsed ints makes "05" equal "5". The
     * placeholder dialog is set first, so calls during the check return early; a match or a
     * request error releases it.
     */
    public static void CheckTime(final Activity c) {
        try {
            if (timeDialog != null) return;
            final Activity finalC = c;
            if (!isActivityAlive(finalC)) return;
            finalC.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (!isActivityAlive(finalC)) return;
                    timeDialog = new AlertDialog.Builder(c).create();
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                                String currentDate = df.format(new Date());

                                AndroidNetworking.get("http://app.service.example/Setting/DateTime.ashx?x=" + currentDate).setPriority(Priority.HIGH).build().getAsString(new StringRequestListener() {
                                    @Override
                                    public void onResponse(String response) {
                                        // A reply of "0" keeps the placeholder, so later checks
                                        // stay blocked until timeDialog is cleared elsewhere.
                                        if (response.equals("0")) return;
                                        String AW = response.split(" ")[0];
                                        String[] ALLT = AW.split("-");
                                        String[] ALLM = currentDate.split("-");

                                        SimpleDateFormat df = new SimpleDateFormat("HH:mm", Locale.getDefault());
                                        String currentTime = df.format(new Date());

                                        if (Integer.parseInt(ALLT[0]) != Integer.parseInt(ALLM[0]) ||
                                                Integer.parseInt(ALLT[1]) != Integer.parseInt(ALLM[1]) ||
                                                Integer.parseInt(ALLT[2]) != Integer.parseInt(ALLM[2])) {
                                            ShowMessage(c, response, currentDate, currentTime);
                                        } else timeDialog = null;

                                    }

                                    @Override
                                    public void onError(ANError anError) {
                                        timeDialog = null;
                                    }
                                });
                            } catch (Exception ignored) {
                            }

                        }
                    }, Delay);
                }
            });

        } catch (Exception ignored) {
        }
    }

    /**
     * Shows the wrong-date dialog with server and device dates. The settings button opens the
     * system date settings and polls every 500 ms until the device date matches, then dismisses
     * the dialog; it also raises Delay to 5000 for later checks.
     */
    static void ShowMessage(final Activity c, final String response, final String deviceDate, final String deviceTime) {
        try {

            if (!isActivityAlive(c)) return;

            AlertDialog.Builder builder = new AlertDialog.Builder(c).setTitle("تنظیم تاریخ و ساعت").setCancelable(true);
            builder.setMessage(" تاریخ و ساعت دستگاه شما دقیق نیست به همین دلیل امکان اتصال به سرورها امکان پذیر نمیباشد برای رفع مشکل از بخش تنظیمات دستگاه تنظیمات تاریخ و ساعت را در حالت خودکار قرار دهید\n\nتاریخ هم اکنون    : " + response.replace("-", "/") + "\nتاریخ دستگاه شما : " + deviceDate.replace("-", "/") + " " + deviceTime).setPositiveButton("تنظیم تاریخ و ساعت", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    try {
                        Delay = 5000;
                        String[] ALLT = response.split(" ")[0].split("-");
                        String[] ALLM = deviceDate.split("-");
                        final String[] finalALLT = ALLT;
                        SimpleDateFormat df = new SimpleDateFormat("HH:mm", Locale.getDefault());
                        String currentTime = df.format(new Date());
                        if (Integer.parseInt(ALLT[0]) != Integer.parseInt(ALLM[0]) ||
                                Integer.parseInt(ALLT[1]) != Integer.parseInt(ALLM[1]) ||
                                Integer.parseInt(ALLT[2]) != Integer.parseInt(ALLM[2])) {
                            // The dialog is shown again behind the settings screen so it is still
                            // there when the user comes back.
                            ShowMessage(c, response, deviceDate, currentTime);
                            c.startActivityForResult(new Intent(Settings.ACTION_DATE_SETTINGS), 110);
                            final Handler handler = new Handler(Looper.getMainLooper());
                            // Poll until the device date matches the server date
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                                    String currentDate = df.format(new Date());
                                    String[] ALLM = currentDate.split("-");
                                    if (Integer.parseInt(finalALLT[0]) != Integer.parseInt(ALLM[0]) ||
                                            Integer.parseInt(finalALLT[1]) != Integer.parseInt(ALLM[1]) ||
                                            Integer.parseInt(finalALLT[2]) != Integer.parseInt(ALLM[2])) {
                                        handler.postDelayed(this, 500);
                                    } else if (timeDialog != null) timeDialog.dismiss();


                                }
                            }, 500);

                        }
                    } catch (Exception e) {
                        ToastC.ToastShow("از بخش تنظیمات دستگاه تاریخ و ساعت را تنظیم نمایید");
                    }
                }
            }).setIcon(R.drawable.informaion);
            // Only with ISTV is there a back button; otherwise it closes by being cancelled or
            // after the date is fixed.
            if (ISTV) {
                builder.setNegativeButton("برگشت", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
            }
            timeDialog = builder.show();
            timeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Cleared only if it is still this dialog, so a newer dialog shown meanwhile
                    // keeps its guard.
                    if (timeDialog == dialog) timeDialog = null;
                }
            });

            TextView textView = timeDialog.findViewById(android.R.id.message);
            TextView alertTitle = timeDialog.findViewById(R.id.alertTitle);
            Button btnPositive = timeDialog.findViewById(android.R.id.button1);
            Button btnNegetive = timeDialog.findViewById(android.R.id.button2);
            Button btnNeutral = timeDialog.findViewById(android.R.id.button3);
            Typeface Font = Typeface.createFromAsset(textView.getContext().getAssets(), "Fonts/BHoma.ttf");
            textView.setTypeface(Font);
            // HTML puts the server date in green and the device date in red; replacing "/0" with
            // "/" removes leading zeros from the device month and day.
            textView.setText(Html.fromHtml(" تاریخ و ساعت دستگاه شما دقیق نیست به همین دلیل امکان اتصال به سرورها امکان پذیر نمیباشد برای رفع مشکل از بخش تنظیمات دستگاه تنظیمات تاریخ و ساعت را در حالت خودکار قرار دهید<br/><br/>تاریخ هم اکنون &nbsp;&nbsp;&nbsp;: <font color='#53C013'>" + response.replace("-", "/") + "</font><br/>تاریخ دستگاه شما : <font color='#DD3C16'>" + deviceDate.replace("-", "/").replace("/0", "/") + " " + deviceTime + "</font>"));
            alertTitle.setTypeface(Font);
            btnPositive.setTypeface(Font);
            btnNegetive.setTypeface(Font);
            btnNeutral.setTypeface(Font);
            if (Sync.Night) {
                timeDialog.getWindow().setBackgroundDrawableResource(R.color.blackmin);
                textView.setTextColor(Color.WHITE);
            }

        } catch (Exception ignored) {
        }
    }

    /**
     * If the client is on the fallback IP host, restores the default hostnames and then the saved
     * overrides through ProcessURL; otherwise nothing changes.
     */
    public static void IPConnectBack() {
        if (URLSERVER.indexOf("203.0.113.70", 0) >= 0) {

            URLSERVER = "https://www.backend.example";
            PathServer = "wss://backend.example:443/websession";
            MAIN = "wss://www.backend.example:443/Api/";
            CHAT = "wss://s.service.example:443/CHAT/";
            CALL = "wss://web.service.example:443/";
            GameURL = "wss://s.service.example:443/";

            ProcessURL();
        }
    }



    /**
     * Switches every endpoint to the fallback IP host after a DNS failure, unless offline or
     * already switched. When DayCheck2 is set, the main socket, if one exists, is closed on
     * purpose and rebuilt, and the message socket is created on the new PathServer.
     */
    public static void IPConnect() {
        if (!isNetworkAvailable(Sync.C)) return;
        if (URLSERVER.indexOf("203.0.113.70", 0) >= 0) return;
        URLSERVER = "http://203.0.113.70:9190";
        PathServer = "ws://203.0.113.70:9191/websession";
        MAIN = "ws://203.0.113.70:9191/Api/";
        CHAT = "ws://203.0.113.70:9191/CHAT/";
        CALL = "ws://203.0.113.70:9192/";
        GameURL = "ws://203.0.113.70:9193/";
        if (DayCheck2) {
            if (webSocketMain != null) {
                try {
                    ISConect = false;
                    isManualClose = true;
                    webSocketMain.close(1000, "Normal closure");
                    webSocketMain.cancel();
                    webSocketMain = null;
                } catch (Exception ignored) {

                }
                DayCheck2 = false;
                ISConect = false;
                webSocketMain = null;
                Data.StartConnect();
            }
            Sync.createwebSocketMessage(PathServer);
        }
    }

}
