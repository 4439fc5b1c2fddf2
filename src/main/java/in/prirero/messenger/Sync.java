/*
 * Keeps one AES-encrypted OkHttp WebSocket to the message server alive from a sticky service, and
 * runs the app's background chores around it: request queuing, periodic link checks, calendar and
 * alarm notices, uploads and server-pushed popups. Send and Send2 store tracked requests in the
 * account's TREQ table and send them on the single-thread executor. HAND handles each frame that
 * onMessage has decrypted, deletes the answered TREQ row and passes the rest to
 * Process.RecviveMessage. Connection state sits in static fields shared by the main thread, the
 * executor and OkHttp threads. A connect runs createwebSocketMessage, WebSocketManagerMessage,
 * then startMessage, and RunFF restarts stalled links every 70 seconds.
 */
package in.prirero.messenger;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.UiModeManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Html;
import android.util.Base64;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.LifecycleService;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.material.snackbar.Snackbar;
import com.google.common.util.concurrent.ListenableFuture;

import in.prirero.messenger.ui.CAL.Notification;
import in.prirero.messenger.ui.CAL.NotificationAlarm;
import in.prirero.messenger.ui.CAL.ProcessCal;
import in.prirero.messenger.ui.compress.CompressIMAGE;
import in.prirero.messenger.ui.compress.VideoCompress;
import in.prirero.messenger.ui.game.Game;
import in.prirero.messenger.ui.main.Home;
import in.prirero.messenger.ui.result.PagerViewImage;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public class Sync extends LifecycleService
{
    //region DECLARATION
    public static Context C;
    /** Per-process random number sent as "c" in the socket URLs. */
    public static int randomSeed = new Random().nextInt(1000000);
    /**
     * The running service instance, set in onCreate and cleared as the last step of onDestroy; it
     * is passed to Notification.Notification for the calendar notice.
     */
    public static Service CD;

    /**
     * How long to wait after onOpen for the first frame before scheduleHandshakeTimeout cancels
     * the socket and reconnects. OPEN runs its own check 5700 ms after it fires, and both checks
     * read ReciveMessage.
     */
    private static final long SOCKET_HANDSHAKE_TIMEOUT_MS = 7000L;


    /**
     * One worker thread for socket sends, TREQ bookkeeping and HAND, so queued requests leave in
     * call order and incoming frames are handled one at a time, in sequence with the TREQ updates
     * made by Send and Send2.
     */
    static ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Main-thread handler for the delayed login send, the 5700 ms answer check in OPEN and the
     * handshake timeout.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    static Runnable runnable;

    /**
     * Holds the one pending reconnect posted by reconnectWebSocketMessage; stopReconnectRunnable
     * removes it, so a new schedule or a cleanup replaces the retry instead of adding a second
     * one.
     */
    private static final Handler reconnectHandler = new Handler(Looper.getMainLooper());
    private static Runnable reconnectRunnable = null;
    private static boolean loadInitialized = false;


    /**
     * Handler of the 70-second RunFF loop; Checking9 drops its queued callbacks before creating a
     * new one, so only one tick chain is posted through this field.
     */
    static Handler handler;

    /**
     * Built by WebSocketManagerMessage and consumed by startMessage, which returns without
     * connecting while either this or webSocketListenerMessage is null; the two calls must run in
     * that order for each attempt.
     */
    static Request requestMessage;

    private static WebSocketListener webSocketListenerMessage;

    public static  int IranConnection=-1;

    /**
     * Current account id: prefixes every request Send builds, names the database whose TREQ table
     * Send uses, and is taken from the LoginSuccess answer while it is still empty.
     */
    public static String RUNIDUSER="";
    /**
     * HAND matches TUser.MD5 against Sync.Code(RUNMD5), so TUser keeps this value base64-encoded;
     * it is also passed to Process.BackOnline from the offline dialog.
     */
    public static  String RUNMD5 = "";
    /**
     * When false, the socket logs in with the key of the first account lacking a TOFFLINE row,
     * pings and list requests go out under IDON, and Send keeps tracked requests in TREQ without
     * sending them.
     */
    public static Boolean Online = true;
    public static String LastVideoPlay = "", MessageForward = "", IDUSERFORWARD = "", TZang = "";
    public static boolean HIDEMUSIC = false, Forward = false, limit = false, Night = false;
    public static String URLBackImage = "", URLBackImageGIF = "";
    public static ExoPlayer playerMEDIA = null, mediaPlayer = null;

    public static int LastStateMEDIA = 0;

    public static String PATHPLAYMEDIA = "", PATHPLAYMEDIACatch = "";
    public static String NameMEDIA = "", NameSaveMEDIA = "";
    public static boolean PauseMusic = false;
    public static String ImageMEDIA = "";
    public static boolean EnableDownload = true, EnableDragMusic = true, EnableEshtrak = true;
    /**
     * Playback lists; cleanupStaticResources empties all three and releases both players.
     */
    public static List<ListAD.LSMusic> ListMusic = new ArrayList<>(), ListMusicRESERV = new ArrayList<>(), ListMusicRadio = new ArrayList<>();
    public static ImageView LastPlaye = null;
    public static TextView LastTextPlaye = null;
    public static int[] Wave = null;
    /**
     * Holds off the periodic CheckC ping in RunFF until more than 60 seconds have passed since
     * LASTCHECKC; it is cleared once that happens and not set again in this class.
     */
    static Boolean FirstStart = true;
    /**
     * Stamp of the last RESTARTCONNECTION or YOURPDATE answer. Stall restarts in RunFF and Send
     * and the HandleErrorEX notice wait until it is more than 8 seconds old, giving a new attempt
     * time to answer.
     */
    static String LastCheck = "", RestartService = DateTimeCAL.getNowDateTime();
    static NetworkChangeReceiver myReceiver = null;
    /**
     * LASTRUN limits RunFF to one full check per 10 seconds and is also stamped by HAND on every
     * answer. LASTRING is the time of the last loop tick; empty means Checking9 has not started a
     * loop since cleanup.
     */
    public static String LASTRUN = DateTimeCAL.getNowDateTime(), LAST = DateTimeCAL.getNowDateTime(), LASTRING = "";
    /**
     * LASTCHECKC is the time of the last CheckC ping or forced restart in RunFF. TimeSendConnect
     * is stamped when a ping is queued and cleared by any answer, so a value more than 10 seconds
     * old means the ping went unanswered.
     */
    public static String LASTCHECKC = DateTimeCAL.getNowDateTime(), LASTCHECKNOTFIC = DateTimeCAL.getNowDateTime(), TimeSendConnect = "";
    /**
     * Time of the last CheckALRAMF pass, which runs at most once every 3 minutes.
     */
    static String LASTALARM = "";
    /**
     * Connection phase for the title: -1 down, 0 connecting with a network present, 1 socket open,
     * 2 first answer received, 3 logged in; each change is followed by MainFirst.AC.setTitles
     * where that is set.
     */
    public static int STATE = -1;
    static String LastRestart = DateTimeCAL.getNowDateTime();
    /**
     * Token of the latest request sent; cleared when an answer whose first field is not event
     * arrives.
     */
    public static String LastSend = "", NewVersion = "";

    /**
     * True from each onOpen until the first answer; HAND then applies the theme and runs the
     * post-connect list sync once per connection.
     */
    static boolean MainLoad = true;
    /**
     * Stamped when a send goes out and cleared by any answer. If it is more than 8 seconds old
     * when Send or RunFF next runs, the link counts as stalled: a send at 10:00:00 with no reply
     * makes a send at 10:00:09 force a restart, provided the last restart was also over 8 seconds
     * ago.
     */
    static String DateLastSend = "";

    // requests containing one of these are stored in TREQ until answered
    public static String[] SAVE = new String[]{"SendMessage", "readedMessage", "readedMessageGroup", "RemoveOneMessageME", "ListMessageAfter", "ListMessage", "LastRead","AddGif","setPin","ScreanShot2", "getNameAndImage2", "getImage3" , "RemoveFriend" , "RemoveChanel" ,"ListMessageAfterTO","CleanMessage","ChangeName","SettingChat","SettingNotfic"};


    public static boolean RUNCHECK = false;

    /**
     * Random non-negative number sent as the cd query parameter of every socket URL; it stays
     * fixed for the life of the process.
     */
    public static int r = Math.abs(new Random().nextInt(9999999));


    /**
     * Guards the InConnect test-and-set in createwebSocketMessage, the socket assignment in
     * startMessage and the comparison in isCurrentSocket, since OkHttp callbacks run on their own
     * threads.
     */
    private static final Object SOCKET_LOCK = new Object();
    /**
     * Each connect attempt takes the next id from this counter and stores it in
     * activeSocketAttemptId. Callbacks and timers capture their attempt's id and return when it no
     * longer matches: if attempt 3 is replaced by attempt 4, a late onFailure from attempt 3 sees
     * 4 and leaves the new socket alone.
     */
    private static final AtomicLong SOCKET_ATTEMPT_COUNTER = new AtomicLong(0);
    /**
     * Volatile because it is written by whichever thread starts an attempt and read on OkHttp
     * callback threads.
     */
    private static volatile long activeSocketAttemptId = 0;
    /**
     * The pending handshake check; cancelHandshakeTimeout removes it on the first frame, on
     * disconnect and before a new one is scheduled.
     */
    private static Runnable handshakeTimeoutRunnable = null;

    /**
     * Tilde-separated colour lists; Messagesnack takes the first Theme colour as the snackbar
     * background.
     */
    public static String NameAppm="NovaChat PRO",Theme="#075E54~#03352F~#FFFFFF~#08AD97~#A8C709~#338F00~#338F00~#338F00~#338F00",ThemeNight="#414141~#000000~#FFFFFF~#D081FF~#BDB5FF~#338F00~#F03048~#F03048~#F03048";

    //endregion

    //region  SOCKET PROPERTY
    public static boolean Connect = false;
    /**
     * True while an attempt is underway, and createwebSocketMessage will not start another
     * meanwhile. It is cleared when the open is confirmed or a frame arrives, by failure and close
     * handling, by every early return in createwebSocketMessage, and by RESTARTCONNECTION(true).
     */
    static boolean InConnect = false;
    /**
     * Account used while Online is false: the first TUser row, ordered by Run descending, with no
     * TOFFLINE entry.
     */
    public static String IDON = "";
    /**
     * Time of the last frame received, reset to now at the start of each attempt.
     */
    static String LastReciveData = "";
    public static okhttp3.WebSocket webSocketMessage = null;
    /**
     * Failure and close handling reconnect only while this is true; each onOpen sets it again.
     */
    public static boolean RECONNECTMESSAGE = true;
    /**
     * Cleared in onOpen and set by the first frame; both the handshake timeout and OPEN's 5700 ms
     * check restart the link if it is still false.
     */
    static boolean ReciveMessage = false;
    /**
     * Reconnect delay in milliseconds. onOpen resets it to 1000 and each scheduled reconnect first
     * adds 1000 while it is below 60000, so retries wait 2, 3, 4 seconds and so on up to 60.
     */
    static long delay = 1000;
    /**
     * True between scheduling a reconnect and its runnable running; a second
     * reconnectWebSocketMessage call in that window does nothing.
     */
    static boolean RECONNECTENABLE = false;
    /**
     * Set when a failure message carries the block marker; from then on createwebSocketMessage
     * returns at once and failure and close callbacks stop reconnecting. Nothing in this class
     * clears it.
     */
    public static boolean BLOCKBYSERVIER = false;


    //endregion

    //region MAIN HANDLOR

    static Handler HandleErrorEX = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(android.os.Message inputMessage)
        {

            // Marks the link down; the reconnect notice and title reset appear only when the last
            // restart was more than 8 seconds ago, so an attempt that is still connecting does not
            // flash the error.
            Connect = false;
            try
            {
                if (!Connect)
                {
                    STATE = -1;

                    if (
                            (DateTimeCAL.CompareSecound(DateTimeCAL.getNowDateTime(), RestartService)) > 8)
                    {
                        try
                        {
                            Messagesnack("اتصال برقرار نمیباشد در حال اتصال مجدد ...");
                        }
                        catch (Exception ignored)
                        {
                        }

                        if (MainFirst.AC != null)
                            MainFirst.AC.setTitles("");
                    }

                }
            }
            catch (Exception ex)
            {
            }
        }
    };
    static String LastShow = "";

    static String LASTTEXT = "";

    /**
     * Posted by myCHECK once an answer has arrived: reloads Home when it asked for a reload, then
     * shows the connected notice. LastShow is emptied on both sides of the call so the 30-second
     * throttle in Messagesnack blocks neither this notice nor the next one.
     */
    static Handler SNAK = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(android.os.Message inputMessage)
        {

            try
            {
                // ReloadAgain asks for a single Update(true) once the link is back; it is cleared
                // before the update runs.
                if(Home.AC!=null && Home.ReloadAgain) {
                    Home.ReloadAgain=false;
                    Home.AC.Update(true);
                }
                LastShow="";
                 Messagesnack("اتصال برقرار شد");
                LastShow="";
            }
            catch (Exception ex)
            {
            }
        }
    };

    // sends the session login after the socket has opened, restarts if no answer arrives
    static Handler OPEN = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(android.os.Message inputMessage)
        {

            try
            {
                 // The login goes out 700 ms after OPEN fires, through the executor so the
                 // database read and the send keep their place among other sends. The session is
                 // the stored SeasionC value, or the literal text NULL when none is stored.
                 mainHandler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        executor.execute(() ->
                        {
                            Cursor CR = DataBase.RunQueryWithResultMain("Select * from TSettingApp where ID='SeasionC'");
                            String Session;
                            if (CR.getCount() != 0)
                            {
                                CR.moveToFirst();
                                Session = CR.getString(1);
                            }
                            else
                                Session = "NULL";
                            CR.close();

                            // Login fields are joined by tildes: key, device model with token, a
                            // fixed field, source, market, TV flag with app id and limit flag,
                            // session, then Login and SES; the whole line is encrypted before
                            // sending.
                            String str = Process.KEY() + "~" + android.os.Build.MODEL + "-" + Process.GetTocken(C) + "~30.9~" + Data.Source + "~" + Data.Market + "~" + (Data.ISTV?"ISTV":"0") + "-[appid-" + Data.ApplicationID + "-" + (limit?"1":"0") + "-]~" + Session + "~Login~SES~";
                            str = encrypt(str);

                            safeSendMessage(str);
                        });

                    }
                }, 700);

                    // 5700 ms after OPEN fires, five seconds after the login send, a link that has
                    // delivered no frame since onOpen gets a forced restart.
                    mainHandler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (!ReciveMessage) {


                                RESTARTCONNECTION(true);


                            }
                        }
                    }, 5700);


            }
            catch (Exception ex)
            {
            }
        }
    };

    /**
     * Posted by onFailure after a reconnect has been scheduled: keeps the link marked down, shows
     * the reconnect notice, which Messagesnack drops if it repeats the last text, and resets the
     * title when MainFirst.AC is set.
     */
    static Handler HandleError = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(android.os.Message inputMessage)
        {

            try
            {
                String CM = (String) inputMessage.obj;

                markSocketDisconnected(true);
                try
                {
                    Messagesnack("اتصال برقرار نمیباشد در حال اتصال مجدد ...");
                }
                catch (Exception ignored)
                {
                }

                if (MainFirst.AC != null)
                {
                    STATE = -1;
                    MainFirst.AC.setTitles("");
                }


            }
            catch (Exception ex)
            {
            }
        }
    };

    /**
     * Last decrypted frame text. createwebSocketMessage resets it to null, so myCHECK can tell
     * whether anything arrived on the current connection.
     */
    public static String LASTRECIVE = null;

    /**
     * Receives the decrypted body of a LARGETEXT download and passes it to HAND, so a large answer
     * is handled exactly like a socket frame.
     */
    static Handler myHandlerSetImage = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(android.os.Message inputMessage)
        {

            HAND((String) inputMessage.obj);
        }
    };

    static Handler myHandlerUpload = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(android.os.Message inputMessage)
        {
            try
            {
                // Message text is id~percent~account~type label~status label, built by the
                // compress and upload progress callbacks in Upload.
                String[] splitdata = ((String) inputMessage.obj).split("~");

                String MD5 = splitdata[0];
                Integer progress = Integer.parseInt(splitdata[1]);
                String IDUSER = splitdata[2];
                String TYPESEND = splitdata[3];
                String Yektand = splitdata[4];

                // The first progress message while TypeSendUpload is empty sends a 0% typing
                // notice to the peer at once.
                if (TypeSendUpload.equals(""))
                {
                    TypeSendUpload = DateTimeCAL.getNowDateTime();
                    Sync.Send("Typing~" + IDUSER + "~" + Yektand + " " + TYPESEND + " " + "0%");
                }
                if (Message.MAC == null)
                    return;
                int ID = 0;
                boolean FIND = false;

                // Searched from the end because upload rows are appended last; the update stops
                // when the row is no longer in the list.
                for (int i = Message.MAC.Listm.size() - 1; i >= 0; i--)
                {
                    if (Message.MAC.Listm.get(i).IDMD5.equals(MD5))
                    {
                        ID = i;
                        FIND = true;
                        break;
                    }
                }
                if (!FIND)
                    return;

                // A repeated percentage is ignored, so the list is not refreshed for progress
                // calls that changed nothing.
                if (progress == Message.MAC.Listm.get(ID).Progress)
                    return;


                // Clamped because the percentage is derived from a byte count and a file length
                // that need not describe the same bytes, so it can pass 100.
                if (progress > 100)
                    progress = 100;


                Message.MAC.Listm.get(ID).Progress = progress;


                // The peer's typing notice is refreshed about once every two seconds: with the
                // last notice at 12:00:00, progress at 12:00:01 is only stored and shown, while
                // progress at 12:00:02 also goes out.
                if (DateTimeCAL.CompareSecound(DateTimeCAL.getNowDateTime(), TypeSendUpload) > 1)
                {
                    TypeSendUpload = DateTimeCAL.getNowDateTime();


                    Sync.Send("Typing~" + IDUSER + "~" + Yektand + " " + TYPESEND + " " + Message.MAC.Listm.get(ID).Progress + "%");

                }
                // At 100% a blank typing notice clears the indicator on the peer's side.
                if (progress == 100)
                    Sync.Send("Typing~" + IDUSER + "~" + " ");

                if (Message.MAC != null)
                {
                    // Transcript mode is turned off before the adapter refresh so redrawing
                    // progress does not scroll the list to the bottom.
                    Message.MAC.Lv.setTranscriptMode(android.widget.AbsListView.TRANSCRIPT_MODE_DISABLED);
                    Message.MAC.Ar.setList(Message.MAC.Listm);
                    Message.MAC.Ar.notifyDataSetChanged();

                }

                // Also sets the progress bar of the visible row directly; updateView does nothing
                // when the row is off screen.
                updateView(ID, Math.round(Message.MAC.Listm.get(ID).Progress));
            }
            catch (Exception ex)
            {
            }

        }
    };

    /**
     * Time of the last upload typing notice; empty until the first progress message in the process
     * and not reset when an upload ends.
     */
    static String TypeSendUpload = "";

    /**
     * Id of the last server notice shown, kept in the notf file under the app files directory and
     * sent as the Last parameter of the next poll.
     */
    static int LastCode = 0;
    /**
     * LastChecks is the time of the last notice poll; setting it empty makes the next
     * FunectionLoad poll again at once. Day is the third dash-separated field of the date-time
     * when the day last changed, starting at 0.
     */
    public static String LastChecks = "", Day = "0";


    /**
     * Hands a poll result from downloadstringShow's thread to createNotification on the main
     * thread.
     */
    private static final Handler toastHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(android.os.Message inputMessage)
        {
            try
            {
                String NT = (String) inputMessage.obj;
                createNotification(C, NT);

            }
            catch (Exception ex)
            {
            }
        }
    };

    /**
     * Shows the NOTIFIC answer fetched by FunectionNotificLarge as a popup on the main thread.
     */
    static Handler MYNOTIFIC = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(android.os.Message inputMessage)
        {
            try
            {
                String NT = (String) inputMessage.obj;
                showPopup(NT, true);

            }
            catch (Exception ex)
            {
            }
        }
    };
    /**
     * WebView inside the popup currently shown by showPopup; destroyWebView tears it down and
     * nulls it, and each new popup replaces the reference.
     */
    static WebView wv = null;

    /**
     * Key used by the current attempt: Process.KEY() online, or the decoded key of the IDON
     * account offline; an empty key ends the attempt before any socket is created.
     */
    static String Key = "";

    /**
     * Two seconds after a YOURPDATE answer or the first answer of a connection, shows the
     * connected notice through SNAK if a frame is on record, and clears LastRestart if not.
     */
    static Handler myCHECK = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(android.os.Message inputMessage)
        {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    if (LASTRECIVE == null)
                    {
                        LastRestart = "";
                    }
                    else
                    {
                        android.os.Message SNAKMESSAGE = SNAK.obtainMessage(0, "");
                        SNAK.sendMessage(SNAKMESSAGE);
                    }
                }
            }, 2000);
        }
    };


    //endregion

    private static Typeface bhomaTypeface = null;

    /**
     * Loads the asset font once and caches it; returns null while C is unset or the asset fails to
     * load, and callers then skip setting the font.
     */
    private static Typeface getBhomaTypeface() {
        try {
            if (bhomaTypeface == null && Sync.C != null) {
                bhomaTypeface = Typeface.createFromAsset(Sync.C.getAssets(), "Fonts/BHoma.ttf");
            }
        } catch (Exception ex) {}
        return bhomaTypeface;
    }

    /**
     * Cancels a queued reconnect and forgets it.
     */
    private static void stopReconnectRunnable() {
        try {
            if (reconnectRunnable != null) {reconnectHandler.removeCallbacks(reconnectRunnable);
                reconnectRunnable = null;
            }
        } catch (Exception ex) {}
    }

    /**
     * Stops and releases a player, swallowing errors from one that is already released.
     */
    private static void releasePlayer(ExoPlayer exo) {
        if (exo != null) {
            try
            {
                exo.stop();
                exo.release();
            }
            catch (Exception ex) {}
        }
    }

    /**
     * Resets connection, timer and playback state so a later LOAD starts from scratch. onDestroy
     * passes true and also unregisters both receivers; onTaskRemoved passes false and leaves them
     * registered.
     */
    private static void cleanupStaticResources(Context context, boolean unregisterReceivers) {
        try {
            if (Sync.handler != null) {Sync.handler.removeCallbacksAndMessages(null);}
        } catch (Exception ex) {}
        runnable = null;
        Sync.handler = null;
        LASTRING = "";

        stopReconnectRunnable();

        try {
            OPEN.removeCallbacksAndMessages(null);
            HandleError.removeCallbacksAndMessages(null);
            HandleErrorEX.removeCallbacksAndMessages(null);
            myHandlerSetImage.removeCallbacksAndMessages(null);
            SNAK.removeCallbacksAndMessages(null);
        } catch (Exception ex) {}

        // The socket is cancelled and the reference nulled; with webSocketMessage null,
        // isCurrentSocket is false for the old socket, so any late callback from it returns
        // without touching state.
        try {
            if (webSocketMessage != null) {
                webSocketMessage.cancel();
            }
        } catch (Exception ex) {}
        webSocketMessage = null;
        requestMessage = null;
        webSocketListenerMessage = null;

        // Clearing InConnect and RECONNECTENABLE lets the next createwebSocketMessage start at
        // once instead of waiting for an attempt or retry that no longer exists.
        Connect = false;
        InConnect = false;
        RECONNECTENABLE = false;
        TimeSendConnect = "";

        releasePlayer(playerMEDIA);
        playerMEDIA = null;
        releasePlayer(mediaPlayer);
        mediaPlayer = null;

        LastPlaye = null;
        LastTextPlaye = null;
        Wave = null;

        try {
            Sync.ListMusic.clear();
            Sync.ListMusicRESERV.clear();
            Sync.ListMusicRadio.clear();
        } catch (Exception ex) {}

        // Receivers were registered on the application context in LOAD, so they are unregistered
        // from the same context.
        if (unregisterReceivers && context != null) {
            Context appCtx = context.getApplicationContext();
            try {
                if (myReceiver != null) {
                    appCtx.unregisterReceiver(myReceiver);
                }
            } catch (Exception ex) {}
            myReceiver = null;
            try {
                if (dateChangeReceiver != null) {
                    appCtx.unregisterReceiver(dateChangeReceiver);
                }
            } catch (Exception ex) {}
            dateChangeReceiver = null;
            loadInitialized = false;
        }
    }

    /**
     * Stores the context and instance for the static code, then starts everything through LOAD
     * only when a login key exists; with no key the service stays idle.
     */
    @Override
    public void onCreate()
    {
        super.onCreate();
        C = getApplicationContext();
        Sync.CD = this;
        try {
            java.lang.Thread.setDefaultUncaughtExceptionHandler(new TaggedExceptionHandler("Sync"));
        } catch (Exception ex) {}
        try {
            Data.ProcessURL();
            if (!Process.KEY().equals("")) {
                LOAD(C);
                GetNotificationCalender();
            }
        } catch (Exception ex) {}
    }

    /**
     * Can run more than once: receivers and the periodic worker are only registered or enqueued
     * when absent, and createwebSocketMessage returns while an attempt is in progress. A null
     * context falls back to C.
     */
    public static void LOAD(Context context)
    {
        final Context confirmedContext;
        if (context != null) {
            confirmedContext = context.getApplicationContext();
        } else {
            confirmedContext = Sync.C;
        }
        try {
            FunectionLoad(confirmedContext);
        } catch (Exception ex) {}
        try {
            NotificationManager notificationManager = (NotificationManager) confirmedContext.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(101);
        } catch (Exception ex) {}
        try {
            // Registered once; the null check keeps repeated LOAD calls from adding duplicate
            // receivers.
            if (myReceiver == null)
            {
                IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                {
                    myReceiver = new NetworkChangeReceiver();
                    confirmedContext.registerReceiver(myReceiver, filter, Context.RECEIVER_EXPORTED);
                }
                else
                {
                    myReceiver = new NetworkChangeReceiver();
                    confirmedContext.registerReceiver(myReceiver, filter);
                }
            }
        } catch (Exception ex) {}
        Sync.createwebSocketMessage(Data.PathServer);
        try {
            // Periodic WORKER every 15 minutes under tag 1000, enqueued only when no work with
            // that tag is running or queued, so each LOAD call does not stack another one.
            if (!isWorkScheduled("1000")) {
                PeriodicWorkRequest workRequest = new PeriodicWorkRequest.Builder(WORKER.class, 15, TimeUnit.MINUTES).addTag("1000").build();
                WorkManager.getInstance(C).enqueue(workRequest);
            }
        } catch (Exception ex) {}
        try {
            // Starts the 70-second RunFF loop, then sets the daily wake-up alarm to MyReceiver
            // under request code 100.
            Checking9();
            Sync.ALARMMAnagerOLD(100);
        } catch (Exception ex) {}
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_DATE_CHANGED);
            // The date-change receiver is created once and kept in dateChangeReceiver so
            // cleanupStaticResources can unregister it.
            if (dateChangeReceiver == null) {
                dateChangeReceiver = new MyReceiver();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    confirmedContext.registerReceiver(dateChangeReceiver, intentFilter, Context.RECEIVER_EXPORTED);
                }
                else {
                    confirmedContext.registerReceiver(dateChangeReceiver, intentFilter);
                }
            }
        } catch (Exception ex) {}
        loadInitialized = true;
        Util.scheduleJob(confirmedContext);
    }

    /**
     * Blocks until WorkManager answers, then reports whether any work with the tag is running or
     * enqueued. If the query fails the list stays null, the loop throws, and the method returns
     * false, which lets the caller enqueue.
     */
    private static boolean isWorkScheduled(String tag) {
        try {
            ListenableFuture<List<WorkInfo>> statuses = WorkManager.getInstance(C).getWorkInfosByTag(tag);
            boolean running = false;
            List<WorkInfo> workInfoList = null;
            try {
                workInfoList = statuses.get();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
            for (WorkInfo workInfo : workInfoList) {
                WorkInfo.State state = workInfo.getState();
                running = state == WorkInfo.State.RUNNING | state == WorkInfo.State.ENQUEUED;
                if (running) break;
            }
            return running;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Starts or restarts the 70-second RunFF loop. A call less than 60 seconds after the last tick
     * returns and keeps the live loop: with a tick at 0 s, a call at 30 s does nothing, while a
     * call at 65 s drops the queued tick and starts a loop whose first tick comes at 135 s.
     */
    public static void Checking9()
    {
        if (LASTRING.equals(""))
            LASTRING = DateTimeCAL.getNowDateTime();
        else if (DateTimeCAL.CompareSecound(DateTimeCAL.getNowDateTime(), LASTRING) < 60) {


            return;
        }

        try
        {
            if (Sync.handler != null)
                Sync.handler.removeCallbacksAndMessages(null);
        }
        catch (Exception er)
        {
        }


        Sync.handler = new Handler(Looper.getMainLooper());
        Sync.runnable = new Runnable()
        {
            @Override
            public void run()
            {
                LASTRING = DateTimeCAL.getNowDateTime();
                // The next tick is queued before RunFF runs, so it is already posted whatever
                // RunFF does.
                handler.postDelayed(runnable, 70000);

                RunFF();
            }
        };


        handler.postDelayed(runnable, 70000);

    }


    /**
     * Link watchdog run on each tick: refreshes notices, restarts the socket when it is down or
     * stalled, and sends a CheckC ping whenever more than 30 seconds have passed while it is up.
     */
    public static void RunFF()
    {

        // Called on every tick; FunectionLoad keeps its own 3-minute guard.
        FunectionLoad(C);


        // HAND also stamps LASTRUN on every answer, so while answers keep arriving within 10
        // seconds of a tick, that tick skips the checks below.
        if (DateTimeCAL.CompareSecound(DateTimeCAL.getNowDateTime(), LASTRUN) < 10) {


            return;
        }

        LASTRUN = DateTimeCAL.getNowDateTime();

        // A send unanswered for more than 8 seconds, with the last restart also over 8 seconds
        // ago, gets a non-forced restart, which yields to an attempt already in progress.
        if (!DateLastSend.equals(""))
        {
            if (DateTimeCAL.CompareSecound(DateTimeCAL.getNowDateTime(), DateLastSend) > 8 && DateTimeCAL.CompareSecound(DateTimeCAL.getNowDateTime(), RestartService) > 8)
            {
                RESTARTCONNECTION(false);


            }
        }


        // No connection: force a new attempt even if one is marked in progress, and restart the
        // ping clock.
        if (!Connect)
        {
           RESTARTCONNECTION(true);
            LASTCHECKC = DateTimeCAL.getNowDateTime();
        }
        else
        {
            // A CheckC ping unanswered after more than 10 seconds means the socket is dead even
            // though Connect is set, so it is marked down and rebuilt.
            if (!TimeSendConnect.equals(""))
            {
                if (DateTimeCAL.CompareSecound(DateTimeCAL.getNowDateTime(), TimeSendConnect) > 10)
                {
                    TimeSendConnect = "";
                    markSocketDisconnected(true);
                   RESTARTCONNECTION(true);
                   LASTCHECKC = DateTimeCAL.getNowDateTime();
                }
            }
            // For the first 60 seconds after LASTCHECKC no ping is sent, giving the first
            // connection time to settle.
            if (FirstStart && DateTimeCAL.CompareSecound(DateTimeCAL.getNowDateTime(), LASTCHECKC) > 60)
            {
                FirstStart = false;
                LASTCHECKC = DateTimeCAL.getNowDateTime();
            }
            else if (FirstStart)
                return;


            // With LASTCHECKC at 12:00:00 a tick at 12:00:35 sends CheckC and stamps DateLastSend
            // too, so a silent server also triggers the stall restart on a later tick.
            if (DateTimeCAL.CompareSecound(DateTimeCAL.getNowDateTime(), LASTCHECKC) > 30)
            {
                LASTCHECKC = DateTimeCAL.getNowDateTime();
                DateLastSend = DateTimeCAL.getNowDateTime();


                try
                {
                    if (Connect)
                    {
                        // Stamped before the ping is queued, so an answer that comes at once
                        // clears it. While offline the ping is sent as the first account with no
                        // TOFFLINE row. If there is none, no ping goes out, but TimeSendConnect is
                        // still stamped.
                        TimeSendConnect = DateTimeCAL.getNowDateTime();
                        if (!Online)
                        {
                            IDON = "";
                            Cursor userRows = DataBase.RunQueryWithResultMain("Select * from TUser order by Run desc");
                            userRows.moveToFirst();

                            for (int i = 0; i < userRows.getCount(); i++)
                            {
                                Cursor offlineRow = DataBase.RunQueryWithResultMain("select * from TOFFLINE where ID='" + userRows.getString(0) + "'");

                                if (offlineRow.getCount() == 0) {
                                    IDON = userRows.getString(0);
                                    offlineRow.close();
                                    break;
                                }
                                offlineRow.close();
                                userRows.moveToNext();

                            }

                            userRows.close();
                            if (!IDON.equals(""))
                            {
                                executor.execute(() ->
                                {
                                    safeSendMessage(encrypt("event`" + IDON + "`CheckC" ));

                                });
                            }

                        }
                        else
                        {
                            executor.execute(() ->
                            {
                                safeSendMessage(  encrypt("event`" + RUNIDUSER + "`CheckC"));

                            });

                        }



                    }

                }
                catch (Exception ex)
                {
                }


            }

        }
    }

    //region notfic Calender
    public static void GetNotificationCalender()
    {
        try
        {

            // A stored Ekhraj setting turns off all calendar and notice work; createNotification
            // checks it as well.
            Cursor CR = DataBase.RunQueryWithResultMain("select * from TSettingApp where ID='Ekhraj'");
            if (CR.getCount() != 0)
            {

                CR.close();
                return;
            }
            CR.close();

            CheckALRAMF();

            // Only without a NOTCalender row is the 03:00 alarm worker scheduled and today's
            // calendar notice shown.
            CR = DataBase.RunQueryWithResultMain("Select * from TSettingApp where ID='NOTCalender'");
            if (CR.getCount() == 0)
            {
                // Schedules WORKERALARM at 03:00 under tag 3; startat11 does nothing when that
                // work is already queued.
                Sync.startat11(3, 0, 0);

                Calendar cal = Calendar.getInstance();
                int day = cal.get(Calendar.DAY_OF_MONTH);
                // app need calender month start from 1, so increase by 1 to make January=1
                int month = cal.get(Calendar.MONTH) + 1;
                int year = cal.get(Calendar.YEAR);


                final String str = year + "-" + month + "-" + day;

                // A device year below the value in the code stops here, before the table is
                // changed or a download is requested.
                if (year < 2026)
                    return;

                // delete the entries of the previous day
                DataBase.RunQueryMain("delete from TCALENDER where Year='" + year + "' and Mounth='" + month + "' and Day='" + (day - 1) + "'");

                // No rows for today: request them from the server and show nothing now. Rows
                // present: show today's first row, and also request a download when the table
                // holds fewer than 50 rows.
                CR = DataBase.RunQueryWithResultMain("select * from TCALENDER where Year='" + year + "' and Mounth='" + month + "' and Day='" + day + "'");
                if (CR.getCount() == 0) {
                    CR.close();
                    Data.DownloadString("GetDateNotific", false, str);
                }
                else
                {
                    Cursor CA = DataBase.RunQueryWithResultMain("select * from TCALENDER");
                    if (CA.getCount() < 50)
                        Data.DownloadString("GetDateNotific", false, str);
                    CA.close();

                    final Cursor NOT = CR;
                    CR.moveToFirst();
                    // Column 7 holds an image URL; when longer than 6 characters it is loaded with
                    // Glide and the cursor is closed in the callback, so it must stay open until
                    // then. Otherwise the notice is posted at once without an image.
                    if(NOT.getString(7).length()>6) {
                        Glide.with(Sync.C).asBitmap()
                                .load(NOT.getString(7))
                                .into(new CustomTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(@NonNull Bitmap resouce, @Nullable Transition<? super Bitmap> transition) {

                                        try {

                                            Notification.Notification(C, NOT.getString(0), NOT.getString(4), NOT.getString(5), NOT.getString(6), resouce, CD);
                                        } catch (Exception X) {
                                            X.getMessage();
                                        }
                                        NOT.close();
                                    }


                                    @Override
                                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                        super.onLoadFailed(errorDrawable);
                                        try {
                                            Notification.Notification(C, NOT.getString(0), NOT.getString(4), NOT.getString(5), NOT.getString(6), null, Sync.CD);
                                            NOT.close();

                                        } catch (Exception X) {


                                        }

                                    }

                                    @Override
                                    public void onLoadCleared(@Nullable Drawable placeholder) {

                                    }
                                });
                    }
                    else {
                        Notification.Notification(C, NOT.getString(0), NOT.getString(4), NOT.getString(5), NOT.getString(6), null, CD);
                        NOT.close();

                    }

                }


            }
        }
        catch (Exception X)
        {

        }

    }


    //endregion

    //region CALL NOTFIC
    static void CheckALRAMF()
    {
        // At most one pass every 3 minutes; the stamp is set before the work starts.
        if (!LASTALARM.equals(""))
        {
            if (DateTimeCAL.CompareMinuts(DateTimeCAL.getNowDateTime(), LASTALARM) < 3)
                return;
        }


        LASTALARM = DateTimeCAL.getNowDateTime();


        // Each account's alarms are checked separately; an error in one account is swallowed and
        // the loop moves on to the next.
        Cursor CR = DataBase.RunQueryWithResultMain("Select * from TUser");
        if (CR.getCount() == 0) {
            CR.close();
            return;
        }
        CR.moveToFirst();

        for (int i = 0; i < CR.getCount(); i++)
        {
            try
            {
                CheckALRAM(CR.getString(0), CR.getString(1));
            }
            catch (Exception er)
            {
            }

            CR.moveToNext();
        }
        CR.close();

    }

    /**
     * Walks one account's TAlarm1 rows and chooses by the seconds ProcessCal reports for the
     * alarm's date: between 20 and 600 a level-2 advance notice plus a WORKERALARM at the alarm
     * time; between -86400 and 20 the level-1 notice replaces it and the account's alarm list is
     * refreshed; from 600 up to a day a worker one hour early. A value of 300 gives the level-2
     * notice.
     */
    static void CheckALRAM(String ID, String MD5)
    {


        Cursor CR = DataBase.RunQueryWithResult(ID, "Select * from TAlarm1");
        if (CR.getCount() == 0 )
        {
            CR.close();
            return;
        }
        CR.moveToFirst();

        for (int i = 0; i < CR.getCount(); i++) {
            // Rows at level -2 or 1 are skipped, so once the level-1 notice has been shown the row
            // is not notified again; a level-2 row can still move on to level 1.
            int State = Integer.parseInt(CR.getString(10));
            if (State == -2 || State == 1)
            {
                CR.moveToNext();
                continue;
            }
            int Intnow = Integer.parseInt(CR.getString(0));
            int year = Integer.parseInt(CR.getString(1));
            int mounth = Integer.parseInt(CR.getString(2));
            int day = Integer.parseInt(CR.getString(3));
            int hour = Integer.parseInt(CR.getString(4));
            int min = Integer.parseInt(CR.getString(5));
            String Text = CR.getString(6);
            String Title = CR.getString(7);

            float Secound = ProcessCal.MinesDateReturnSecount(year, mounth, day, hour, min);

            if ( Secound > 20  &&  Secound < 600)
            {
                // Level 2 is stored with the notice, so later passes inside the same window do not
                // repeat it.
                if (State != 2)
                {
                    NotificationAlarm GG = new NotificationAlarm(ID, C, CR.getString(0), CR.getString(0) + "200", "#006700", Text, Title, 2);

                    DataBase.RunQuery(ID, "update TAlarm1 set Level='2' where ID='" + CR.getString(0) + "'");

                   // The worker tag is the row id, so repeated passes do not queue a second worker
                   // for the same alarm.
                   startat12(Intnow,hour,min);

                }
            }
            else if (Secound < 20 && Secound > -86400 )
            {
                if (State != 1)
                {
                    // Notification ids are the row id with digits appended. Row 57 uses 571 here
                    // and 57200 for the level-2 notice. Appending digits multiplies the id, so
                    // large ids make parseInt throw, and that account's
                    // remaining rows are skipped.
                    NotificationManagerCompat.from(C).cancel(Integer.parseInt(CR.getString(0) + "200"));
                    NotificationAlarm GG = new NotificationAlarm(ID, C, CR.getString(0), CR.getString(0) + "1", "#810000", Text, Title, 1);
                    DataBase.RunQuery(ID, "update TAlarm1 set Level='1' where ID='" + CR.getString(0) + "'");

                    // TUser keeps the key base64-encoded, hence DeCode before the AlarmList
                    // request.
                    Data.DownloadStringUser(ID, DeCode(MD5), "AlarmList", "", true);
                }
            }
            else
            {
                // More than 10 minutes but less than a day away: a worker one hour before the
                // alarm. With the alarm at 00:15 and the clock at 20:00, the hour wraps from -1 to
                // 23 and the worker runs at 23:15 the same evening.
                if (Secound >= 600 && Secound < 86400)
                     {
                        int NewHour=hour-1;
                        if(NewHour==-1)
                            NewHour=23;
                        startat12(Intnow,NewHour,min);
                    }

                }


                CR.moveToNext();
            }


        CR.close();
    }

    /**
     * Queues a one-time WORKERALARM for the next hour:min, tagged with ID, unless work with that
     * tag is running or queued. At 14:00 a request for 03:00 finds today's 03:00 past, adds a day
     * and waits about 13 hours.
     */
    public static void startat11(int ID,int hour,int min)
    {
        try
        {

            if(!isWorkScheduled(ID+""))
            {


                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, min);
                calendar.set(Calendar.SECOND, 0);

                Long alarmStartTime = calendar.getTimeInMillis();
                Long now = System.currentTimeMillis();


                // must be in future
                if (alarmStartTime < now)
                    alarmStartTime = alarmStartTime + 1 * 24 * 60 * 60 * 1000L;

                OneTimeWorkRequest saveRequest =   new OneTimeWorkRequest.Builder(WORKERALARM.class)
                        .setInitialDelay(alarmStartTime - now, TimeUnit.MILLISECONDS).addTag(ID+"").build();

                WorkManager.getInstance(Sync.C).
                        enqueue(saveRequest);
            }



        }
        catch (Exception ignored)
        {

        }
    }
    /**
     * Daily repeating wake-up alarm to MyReceiver, first firing now. The argument is only the
     * PendingIntent request code; calls with the same code get the same PendingIntent, so the new
     * alarm replaces the earlier one instead of adding another.
     */
    public static void ALARMMAnagerOLD(int second) {


        AlarmManager alarmManager = (AlarmManager) C.getSystemService(Context.ALARM_SERVICE);
        Calendar calendar = Calendar.getInstance();
        Intent i = new Intent(C, MyReceiver.class);
        PendingIntent pi = PendingIntent.getBroadcast(C, second, i,PendingIntent.FLAG_IMMUTABLE);


        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis() , 86400000, pi);



    }

    /**
     * Same scheduling as startat11; CheckALRAM uses it with the alarm row id as the tag.
     */
    public static void startat12(int ID,int hour,int min)
    {
        try
        {

            if(!isWorkScheduled(ID+""))
            {


                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, min);
                calendar.set(Calendar.SECOND, 0);

                Long alarmStartTime = calendar.getTimeInMillis();
                Long now = System.currentTimeMillis();


                // must be in future
                if (alarmStartTime < now)
                    alarmStartTime = alarmStartTime + 1 * 24 * 60 * 60 * 1000L;

                OneTimeWorkRequest saveRequest =   new OneTimeWorkRequest.Builder(WORKERALARM.class)
                        .setInitialDelay(alarmStartTime - now, TimeUnit.MILLISECONDS).addTag(ID+"").build();

                WorkManager.getInstance(Sync.C).
                        enqueue(saveRequest);
            }



        }
        catch (Exception ignored)
        {

        }
    }

    //endregion


    //region RESTART CONNECTION
    static void RESTARTCONNECTION(boolean Force) {

        // A non-forced restart yields to an attempt in progress; a forced one clears InConnect so
        // createwebSocketMessage proceeds even if an earlier attempt never finished.
        if (InConnect && !Force)
            return;

        InConnect=false;


        LastRestart = DateTimeCAL.getNowDateTime();

        // Restamping RestartService holds off stall restarts and the HandleErrorEX notice for the
        // next 8 seconds.
        RestartService=DateTimeCAL.getNowDateTime();


        try{ if (MainFirst.AC != null)
                MainFirst.AC.setTitles("");
        }
        catch (Exception EX) {}


        // startMessage inside this call cancels the old socket, and the new attempt id turns all
        // of its callbacks stale.
        createwebSocketMessage(Data.PathServer);



    }
    //endregion

    @Override
    public IBinder onBind(Intent intent){super.onBind(intent);return null;}

    /**
     * Swiping the task away resets state but keeps receivers, asks MyReceiver to start the
     * service, and sets a one-second alarm that starts this service again under request code 1001.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent)
    {

        cleanupStaticResources(getApplicationContext(), false);
        super.onTaskRemoved(rootIntent);

        try
        {
            Intent ServiceInvoker = new Intent();
            ServiceInvoker.setAction("STARTSERVICE");
            ServiceInvoker.setClass(this, MyReceiver.class);
            sendBroadcast(ServiceInvoker);
        }
        catch (Exception ex)
        {

        }

        PendingIntent restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), 1001, new Intent(getApplicationContext(), Sync.class), PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmService = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        alarmService.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,SystemClock.elapsedRealtime() + 1000,restartServicePendingIntent);
    }

    /**
     * Same restart path as onTaskRemoved, but receivers are unregistered and the alarm uses a
     * random request code, which gives a distinct PendingIntent each time.
     */
    @Override
    public void onDestroy()
    {
        cleanupStaticResources(getApplicationContext(), true);
        super.onDestroy();
        try
        {
            Intent ServiceInvoker = new Intent();
            ServiceInvoker.setAction("STARTSERVICE");
            ServiceInvoker.setClass(this, MyReceiver.class);
            sendBroadcast(ServiceInvoker);
        }
        catch (Exception ex)
        {

        }
        Random r = new Random();
        PendingIntent restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), r.nextInt(), new Intent(getApplicationContext(), Sync.class), PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmService = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        alarmService.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,SystemClock.elapsedRealtime() + 1000,restartServicePendingIntent);
        // Cleared last, after the restart broadcast and alarm are set up.
        Sync.CD = null;
    }

    /**
     * START_STICKY asks the system to recreate the service after it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        super.onStartCommand(intent, flags, startId);
        return START_STICKY;
    }

    @Override
    public void onStart(Intent intent, int startId)
    {
        super.onStart(intent, startId);
    }

    //region SEND MESSAEG SOCKET
    public static boolean Send(String Msg) {
        try {

            // While offline with a chat screen open, SendMessage and ListMessageAfter requests
            // show a dialog offering BackOnline; the request is still queued below.
            if(!Online && Message.MAC!=null) {

                if(      Msg.indexOf("SendMessage",0)>=0  || Msg.indexOf("ListMessageAfter",0)>=0  )
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Message.MAC)
                            .setTitle("آفلاین")
                            .setCancelable(true)
                            .setMessage(" اکانت شما آفلاین است درخواست های شما پس از آنلاین شدن اجرا خواهد شد\nدر صورتی که میخواهید اکانت خود را آنلاین نمایید از دکمه زیر کمک بگیرید")


                            .setPositiveButton("بازگشت", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {}})
                            .setNegativeButton("آنلاین شم !", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {Process.BackOnline(RUNIDUSER,RUNMD5);} })
                            .setIcon(R.drawable.informaion);


                    // Get the alert dialog component like button, textview etc
                    AlertDialog dialog = builder.show();

                    // Get the alert dialog text view
                    TextView tv_msg = dialog.findViewById(android.R.id.message);
                    TextView txt = dialog.findViewById(R.id.alertTitle);
                    Button btn1 = dialog.findViewById(android.R.id.button1);
                    Button btn2 = dialog.findViewById(android.R.id.button2);
                    Button btn3 = dialog.findViewById(android.R.id.button3);


                    Typeface tf = getBhomaTypeface();
                    if (tf != null) {
                        tv_msg.setTypeface(tf);
                        txt.setTypeface(tf);
                        btn1.setTypeface(tf);
                        btn2.setTypeface(tf);
                        btn3.setTypeface(tf);
                    }
                    // change the alert dialg background color
                    if(Sync.Night)
                    {
                        dialog.getWindow().setBackgroundDrawableResource(R.color.blackmin);
                        tv_msg.setTextColor(Color.WHITE);
                    }
                }

            }
        }
        catch (Exception ignored)
        {

        }

        // The rest runs on the executor and Send returns true at once, whatever becomes of the
        // request.
        executor.execute(() ->
        {

            // Random token from 0 to 999998; it names the TREQ row and prefixes the frame, and
            // HAND deletes the row whose id equals an answer's first field.
            String token = "" +new Random().nextInt(999999);

        try
        {
            // an empty request resends the pending requests of TREQ
            if(Msg.equals("")) {
                Cursor CR=DataBase.RunQueryWithResult(RUNIDUSER, "Select * from TREQ");
                if (CR.getCount() != 0) {
                    CR.moveToFirst();
                    for (int i = 0; i < CR.getCount(); i++)
                    {
                        try
                        {
                            // A row qualifies when its DATE is empty or more than 6 seconds old;
                            // DATE is restamped first so flushes within the next 6 seconds skip
                            // it. A row stamped at 10:00:00 is skipped by a flush at 10:00:05 and
                            // resent by one at 10:00:07. While offline the row is restamped but
                            // not sent.
                            double dd = DateTimeCAL.CompareSecound(DateTimeCAL.getNowDateTime(), CR.getString(2));
                            if (CR.getString(2).equals("") || (dd > 6))
                            {
                                try
                                {
                                    token=CR.getString(0);
                                    String DD=CR.getString(1);
                                    DataBase.RunQuery(RUNIDUSER, "Update TREQ set DATE='" + DateTimeCAL.getNowDateTime() + "' where ID='" + token + "'");
                                    if(Online) {
                                        safeSendMessage(encrypt(token + "`" + RUNIDUSER + "`" + DD));
                                    }
                                }
                                catch (Exception ER){    DataBase.RunQuery(RUNIDUSER, "Update TREQ set DATE='' where ID='" + token + "'");}
                            }
                        }
                        catch (Exception ignored)
                        {
                        }

                        CR.moveToNext();
                    }
                    CR.close();
                }
                return;
            }

            // Tracked request: an identical text already in TREQ keeps its token and is restamped,
            // so repeating a request sends it again under the same token without adding a second
            // row.
            for(int i=0;i<SAVE.length;i++)
            {
                if(Msg.indexOf(SAVE[i],0)>=0)
                {
                    Cursor CR = DataBase.RunQueryWithResult(RUNIDUSER, "select * from TREQ where VAL=" + sqlText(Msg));
                    if (CR.getCount() == 0)
                        DataBase.RunQuery(RUNIDUSER, "Insert into TREQ values(" + sqlText(token) + "," + sqlText(Msg) + ",'')");
                    else {
                        CR.moveToFirst();
                        token = CR.getString(0);
                        DataBase.RunQuery(RUNIDUSER, "Update TREQ set DATE='" + DateTimeCAL.getNowDateTime() + "' where ID='" + token + "'");
                    }
                    CR.close();
                    break;
                }
            }


            LastSend = token;




            // The first send after an answer only stamps DateLastSend; a later send finding it
            // more than 8 seconds old, with the last restart also over 8 seconds ago, forces a
            // restart before sending.
            if(DateLastSend.equals(""))
                DateLastSend=DateTimeCAL.getNowDateTime();
            else
            {
                if (DateTimeCAL.CompareSecound(DateTimeCAL.getNowDateTime(), DateLastSend) > 8 && DateTimeCAL.CompareSecound(DateTimeCAL.getNowDateTime(), RestartService) > 8)
                {
                    RESTARTCONNECTION(true);
                }
            }


            // Disconnected: DATE is cleared so the next flush resends the row at once; an
            // untracked request has no row, so nothing keeps it. Offline, nothing is sent and the
            // tracked row waits in TREQ.
            if (Online)
            {
                if(Connect) {
                    safeSendMessage(encrypt(token + "`" + RUNIDUSER + "`" + Msg));
                }else
                    DataBase.RunQuery(RUNIDUSER, "Update TREQ set DATE='' where ID='" + token + "'");
            }



        }
        catch (Exception er)
        {
            // Any failure clears DATE so the row counts as unsent on the next flush.
            DataBase.RunQuery(RUNIDUSER, "Update TREQ set DATE='' where ID='" + token + "'");


        }

        });


        return true;
    }
    /**
     * Send for a named account instead of RUNIDUSER, using that account's TREQ table. It sends
     * only when the account has no TOFFLINE row or the text contains Offline, and it shows no
     * offline dialog.
     */
    public static boolean Send2(String ID,String Message)
    {

        executor.execute(() ->
        {
            try
            {
                boolean CanSend=false;
                Cursor CRFF = DataBase.RunQueryWithResultMain("select * from TOFFLINE where ID=" + sqlText(ID));
                if ((CRFF.getCount() == 0))
                    CanSend=true;
                CRFF.close();


                // A text containing Offline is sent even for an account that has a TOFFLINE row.
                if(Message.indexOf("Offline",0)>=0)
                    CanSend=true;



                String token = "" +new Random().nextInt(999999);
                if (Message.equals(""))
                {
                    Cursor CR = DataBase.RunQueryWithResult(ID, "Select * from TREQ");
                    if (CR.getCount() != 0) {
                        CR.moveToFirst();
                        for (int i = 0; i < CR.getCount(); i++)
                        {
                            try
                            {
                                double dd = DateTimeCAL.CompareSecound(DateTimeCAL.getNowDateTime(), CR.getString(2));
                                if (CR.getString(2).equals("") || (dd > 6))
                                {
                                    try
                                    {
                                        token=CR.getString(0);
                                        String DD=CR.getString(1);
                                        DataBase.RunQuery(ID, "Update TREQ set DATE='" + DateTimeCAL.getNowDateTime() + "' where ID='" + token + "'");




                                        if(Online)
                                        {
                                            // Unlike Send's flush, this one also checks Connect
                                            // and clears DATE when disconnected.
                                            if(Connect) {
                                                safeSendMessage(encrypt(token + "`" + ID + "`" + DD));
                                            }
                                            else
                                                DataBase.RunQuery(ID, "Update TREQ set DATE='' where ID='" + token + "'");
                                                }




                                    }
                                    catch (Exception ER){    DataBase.RunQuery(ID, "Update TREQ set DATE='' where ID='" + token + "'");}
                                }
                            }
                            catch (Exception ignored)
                            {
                            }

                            CR.moveToNext();
                        }
                        CR.close();
                    }
                    return;
                }


                for(int i=0;i<SAVE.length;i++)
                {
                    if(Message.indexOf(SAVE[i],0)>=0)
                    {
                        Cursor CR = DataBase.RunQueryWithResult(ID, "select * from TREQ where VAL=" + sqlText(Message));
                        if (CR.getCount() == 0)
                            DataBase.RunQuery(ID, "Insert into TREQ values(" + sqlText(token) + "," + sqlText(Message) + ",'')");
                        else {
                            CR.moveToFirst();
                            token = CR.getString(0);
                            DataBase.RunQuery(ID, "Update TREQ set DATE='" + DateTimeCAL.getNowDateTime() + "' where ID='" + token + "'");
                        }
                        CR.close();
                        break;
                    }
                }


                LastSend = token;
                // DateLastSend is restamped on every call here, without Send's 8-second stall
                // test.
                DateLastSend=DateTimeCAL.getNowDateTime();


                // When sending is not allowed the tracked row stays in TREQ with an empty DATE.
                if(CanSend)
                     safeSendMessage(encrypt(token + "`" + ID + "`" + Message));

            }
            catch (Exception er)
            {
            }
        });


        return true;
    }



    //endregion

    //region CODE & ENCRIPT & DESCRIPT

    private static String sqlText(String value)
    {
        // Quotes and escapes a value as an SQL string literal; a null value becomes the quoted
        // text null.
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Base64 of the UTF-8 bytes with line breaks removed; on failure the input comes back
     * unchanged.
     */
    public static String Code(String text)
    {

        try
        {
            return Base64.encodeToString(text.getBytes("UTF-8"), Base64.DEFAULT).replace("\n", "");

        }
        catch (Exception ex) {}
        return text;

    }

    /**
     * Same encoding for raw bytes, returning an empty string on failure.
     */
    public static String Code2(byte[] b)
    {

        try
        {
            return Base64.encodeToString(b, Base64.DEFAULT).replace("\n", "");

        }
        catch (Exception ex) {}
        return "";

    }


    /**
     * Inverse of Code: decodes base64 and reads the bytes as UTF-8; if decoding throws, the input
     * comes back unchanged.
     */
    public static String DeCode (String text)
    {
        byte[] data = new byte[0];
        try
        {
            data = Base64.decode(text, Base64.DEFAULT);
            text = new String(data, "UTF-8");
        }
        catch (Exception ex)
        {
            return text;

        }
        return  text;
    }

    //endregion

    //region ENCRYPT

    public static byte[] sha256(String base) {
        try {
            // Hashes the UTF-8 bytes; checked exceptions are rethrown unchecked, so callers get 32
            // bytes or a RuntimeException.
            return MessageDigest.getInstance("SHA-256").digest(base.getBytes("UTF-8"));
        } catch(Exception ex){
            throw new RuntimeException(ex);
        }
    }

    String KEY="YOUR_KEY",IV="YOUR_IV";

    /**
     * Output is base64 without line breaks of a fresh 16-byte random IV followed by the AES-CBC
     * ciphertext under the key from NumberLogin.v(). Padding rounds up to whole 16-byte blocks: a
     * 10-byte text gives 16 bytes of ciphertext, 32 bytes in all, 44 base64 characters. The fresh
     * IV makes equal texts encrypt differently; null gives null.
     */
    public static String encrypt(String value) {
        if (value == null) return null;

        try {
            // تولید IV تصادفی 16 بایتی
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            SecretKeySpec keySpec = new SecretKeySpec(NumberLogin.v(), "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(iv);

            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
            byte[] encrypted = cipher.doFinal(value.getBytes("UTF-8"));

            // ترکیب IV + ciphertext
            byte[] combined = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, combined, 0, iv.length);
            System.arraycopy(encrypted, 0, combined, iv.length, encrypted.length);

            return Base64.encodeToString(combined, Base64.NO_WRAP);

        } catch(Exception ex) {
            return "ErrorEncript~"+value;
        }
    }

    /**
     * Reverses encrypt: the first 16 decoded bytes are the IV, the rest the ciphertext. Any
     * failure, such as input shorter than 16 bytes or a wrong key or padding, returns the text
     * RES, which HAND then handles like any frame.
     */
    public static String decrypt(String encryptedBase64) {
        if (encryptedBase64 == null) return null;

        try {
            byte[] combined = Base64.decode(encryptedBase64, Base64.NO_WRAP);

            byte[] iv = new byte[16];
            byte[] encrypted = new byte[combined.length - 16];

            // IV (16) + داده
            System.arraycopy(combined, 0, iv, 0, 16);
            System.arraycopy(combined, 16, encrypted, 0, encrypted.length);


            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            SecretKeySpec keySpec = new SecretKeySpec(NumberLogin.v(), "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);



            byte[] decrypted = cipher.doFinal(encrypted);
            return new String(decrypted, "UTF-8");
        } catch(Exception ex) {
            return "RES";
        }
    }

    //endregion

    //region DOWNLOAD & UPLOAD FILE DATA
    private static void DownloadString(String url)
    {
        // Fetches the text at high priority; the body is decrypted on a new thread and handed to
        // HAND through myHandlerSetImage. Errors are ignored, so a failed download leaves that
        // answer unprocessed.
        AndroidNetworking.get(url )
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(new StringRequestListener()
                {
                    @Override
                    public void onResponse(final String response)
                    {


                        new Thread()
                        {
                            public void run()
                            {

                                android.os.Message NT = myHandlerSetImage.obtainMessage(0, decrypt(String.valueOf(response)));
                                myHandlerSetImage.sendMessage(NT);


                            }

                        }.start();

                    }

                    @Override
                    public void onError(ANError anError) {



                    }

                });
    }

    private static boolean canUseSocket() {
        return webSocketMessage != null && Connect;
    }

    /**
     * Reference comparison under SOCKET_LOCK; a null socket, or a null current socket after
     * cleanup, compares false.
     */
    private static boolean isCurrentSocket(@Nullable WebSocket socket) {
        synchronized (SOCKET_LOCK) { return socket != null && socket == webSocketMessage; }
    }

    private static void cancelHandshakeTimeout() {
        try {
            if (handshakeTimeoutRunnable != null) {
                mainHandler.removeCallbacks(handshakeTimeoutRunnable);
                handshakeTimeoutRunnable = null;
            }
        } catch (Exception ex) {}
    }

    /**
     * cancel drops the connection at once without a close handshake; the reference is left for the
     * caller to replace.
     */
    private static void closeCurrentSocketQuietly() {
        try {
            if (webSocketMessage != null) {
                webSocketMessage.cancel();
            }
        } catch (Exception ex) {}
    }

    /**
     * Clears the connected flags and any pending handshake check. createwebSocketMessage passes
     * false because it has just set InConnect itself; every other caller passes true.
     */
    private static void markSocketDisconnected(boolean resetConnecting) {
        cancelHandshakeTimeout();
        Connect = false;
        TimeSendConnect = "";
        if (resetConnecting) {
            InConnect = false;
        }
    }

    // reconnects when no message arrives in time after the socket opened
    private static void scheduleHandshakeTimeout(@Nullable WebSocket currentSocket, long attemptId) {
        cancelHandshakeTimeout();
        handshakeTimeoutRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // The captured id and socket keep a timer from an earlier attempt from tearing
                    // down a newer socket.
                    if (activeSocketAttemptId != attemptId) return;
                    if (!isCurrentSocket(currentSocket)) return;
                    if (!ReciveMessage) {
                        markSocketDisconnected(true);
                        closeCurrentSocketQuietly();
                        reconnectWebSocketMessage();
                    }
                } catch (Exception ex) {}
            }
        };
        mainHandler.postDelayed(handshakeTimeoutRunnable, SOCKET_HANDSHAKE_TIMEOUT_MS);
    }

    /**
     * Returns false without side effects when there is no socket or Connect is false, leaving
     * queueing to the caller. When OkHttp refuses the message or throws, the link is marked down
     * and a reconnect is scheduled.
     */
    private static boolean safeSendMessage(String message) {
        if (message == null) return false;
        try {
            if (webSocketMessage == null || !Connect) return false;
            boolean sent = webSocketMessage.send(message);
            if (!sent) {
                markSocketDisconnected(true);
                reconnectWebSocketMessage();
            }
            return sent;
        } catch (Exception er) {
            markSocketDisconnected(true);
            reconnectWebSocketMessage();
        }
        return false;
    }

    private static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    public static void createwebSocketMessage(String Path) {
        // Returns at once after the server has blocked the user.
        if (BLOCKBYSERVIER) return;

        // Test-and-set under the lock, so two threads cannot both start an attempt; every early
        // return below clears InConnect again.
        synchronized (SOCKET_LOCK) {
            if (InConnect) return;
            InConnect = true;
        }

        try {
            markSocketDisconnected(false);


            Key = Process.KEY();
            // Offline, the key of the first account with no TOFFLINE row is used, and IDON is set
            // to that account.
            if (!Online) {
                Key = "";
                Cursor userRows = DataBase.RunQueryWithResultMain("Select * from TUser order by Run desc");
                if (userRows.getCount() == 0) {
                    userRows.close();
                    InConnect = false;
                    return;
                }
                userRows.moveToFirst();
                for (int i = 0; i < userRows.getCount(); i++) {
                    Cursor offlineRow = DataBase.RunQueryWithResultMain("select * from TOFFLINE where ID='" + userRows.getString(0) + "'");
                    if (offlineRow.getCount() == 0) {
                        Key = DeCode(userRows.getString(1));
                        IDON = userRows.getString(0);
                        offlineRow.close();
                        break;
                    }
                    offlineRow.close();
                    userRows.moveToNext();
                }
                userRows.close();
            }

            // No key, no attempt; the next RunFF tick tries again because Connect is false.
            if (Key.equals("")) {
                InConnect = false;
                return;
            }

            try {
                if (isNetworkAvailable(C)) {
                    STATE = 0;
                    if (MainFirst.AC != null) {
                        MainFirst.AC.setTitles("");
                    }
                }
            } catch (Exception ignored) {}

            // Each attempt starts with no pending send, no last frame and a fresh receive stamp.
            DateLastSend = "";
            LASTRECIVE = null;
            LastReciveData = DateTimeCAL.getNowDateTime();
            Data.ProcessURL();

            // The new id is stored before the listener is built, so its callbacks capture the id
            // that startMessage then reasserts.
            long attemptId = SOCKET_ATTEMPT_COUNTER.incrementAndGet();
            activeSocketAttemptId = attemptId;
            WebSocketManagerMessage(Path + "/?cd=" + r, attemptId);
            startMessage(attemptId);
        } catch (Exception ex) {
            InConnect = false;
        }
    }

    /**
     * Builds the request and a listener whose callbacks all capture attemptId; nothing connects
     * until startMessage.
     */
    public static void WebSocketManagerMessage(String LINK, long attemptId)
    {
        Request restRequest = new Request.Builder().url(LINK).build();
        requestMessage = restRequest;



        webSocketListenerMessage = new okhttp3.WebSocketListener() {
            @Override
            public void onOpen(final okhttp3.WebSocket webSocket, Response response) {
                // An open from a superseded attempt is cancelled right away.
                if (activeSocketAttemptId != attemptId || !isCurrentSocket(webSocket)) {
                    try { webSocket.cancel(); } catch (Exception ex) {}
                    return;
                }
                // RECONNECTMESSAGE is set again and ReciveMessage cleared so the handshake timeout
                // and OPEN's check wait for a frame from this socket.
                RECONNECTMESSAGE = true;
                ReciveMessage = false;
                scheduleHandshakeTimeout(webSocket, attemptId);

                // The open is confirmed one second later, and only if the attempt is still current
                // and a login key exists; otherwise nothing is marked here, and only a frame or a
                // forced restart changes InConnect.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
                {
                    @Override
                    public void run() {
                        if (activeSocketAttemptId != attemptId || !isCurrentSocket(webSocket)) return;
                        if (Process.KEY().toString().equals("")) return;

                        MainLoad = true;
                        Connect = true;
                        InConnect = false;
                        RECONNECTENABLE = false;
                        delay = 1000;

                        android.os.Message OPENMESSAGE = OPEN.obtainMessage(0, "");
                        OPEN.sendMessage(OPENMESSAGE);

                        try {
                            if (STATE != 1) {
                                STATE = 1;
                                if (MainFirst.AC != null) {
                                    MainFirst.AC.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            MainFirst.AC.setTitles("");
                                        }
                                    });
                                }
                            }
                        } catch (Exception ex) {}
                        IranConnection = -1;
                    }
                }, 1000);

            }

            @Override
            public void onMessage(okhttp3.WebSocket webSocket, final String textMessage)
            {
                // Any frame of the current attempt proves the link, even one arriving inside
                // onOpen's one-second delay.
                if (activeSocketAttemptId != attemptId || !isCurrentSocket(webSocket)) return;
                InConnect = false;
                Connect = true;
                ReciveMessage = true;
                cancelHandshakeTimeout();
                LastReciveData = DateTimeCAL.getNowDateTime();
                // Decryption runs on the OkHttp thread; HAND moves the rest of the work to the
                // executor.
                Sync.HAND(decrypt(textMessage));
            }

            @Override
            public void onFailure(okhttp3.WebSocket webSocket, Throwable throwable, Response response)
            {
                // Marks the link down and schedules a reconnect, then checks the error for the DNS
                // and block cases before posting the notice.
                if (activeSocketAttemptId != attemptId || !isCurrentSocket(webSocket)) return;
                markSocketDisconnected(true);
                if (RECONNECTMESSAGE && !BLOCKBYSERVIER)
                {
                    reconnectWebSocketMessage();
                    try {
                        String message = String.valueOf(throwable);
                        String message2 = "";
                        if (throwable != null) {
                            message2 = String.valueOf(throwable.getMessage());
                        }
                        // When the network is up but the host cannot be resolved, Data.IPConnect
                        // takes over and the error snackbar is not posted.
                        boolean nets = Data.isNetworkAvailable(C);
                        if (nets && (
                                message.toLowerCase().indexOf("unable to resolve host", 0) >= 0)) {
                            Data.DayCheck2 = true;
                            InConnect = false;
                            markSocketDisconnected(true);
                            Data.IPConnect();
                            return;
                        }
                        // "360" in the failure message means the server blocked this user
                        if (message2.indexOf("360", 0) >= 0) {
                            BLOCKBYSERVIER = true;
                            InConnect = false;
                            Connect = false;
                            try {
                                // Normal closure code 1000; the socket is not rebuilt because
                                // createwebSocketMessage now refuses to run.
                                webSocketMessage.close(1000, "");
                            } catch (Exception ex) {}
                            try {
                                // The block page opens through RR only while the app is active, no
                                // Game screen is set and RR.AC is unset.
                                if (MyApp.ActiveApp && Game.ACTIV == null) {
                                    if (RR.AC != null) {
                                        return;
                                    }
                                    Intent INITIS = new Intent(MainFirst.AC, RR.class);
                                    INITIS.putExtra("URL", "https://portal.example/block.aspx?iduser=" + RUNIDUSER + "&md=" + RUNMD5 + "&Type=1");
                                    MainFirst.AC.startActivity(INITIS);
                                }
                            } catch (Exception ex) {}
                            return;
                        }
                        // This error waits one second on the OkHttp thread before the notice is
                        // posted.
                        if (message2.indexOf("Invalid status code.", 0) >= 0) {
                            SystemClock.sleep(1000);
                        }
                    } catch (Exception EX) {
                        // An exception while inspecting the error skips the notice; the reconnect
                        // is already scheduled.
                        return;
                    }
                    android.os.Message OPENMESSAGE = HandleError.obtainMessage(0, "");
                    HandleError.sendMessage(OPENMESSAGE);
                }
            }

            @Override
            public void onClosing(okhttp3.WebSocket webSocket, int code, String reason) {
                super.onClosing(webSocket, code, reason);
                // onClosing only marks the link down; reconnecting waits for onClosed.
                if (activeSocketAttemptId != attemptId || !isCurrentSocket(webSocket)) return;
                markSocketDisconnected(true);
            }

            @Override
            public void onClosed(okhttp3.WebSocket webSocket, int code, String reason) {
                super.onClosed(webSocket, code, reason);
                if (activeSocketAttemptId != attemptId || !isCurrentSocket(webSocket)) return;
                markSocketDisconnected(true);
                if (RECONNECTMESSAGE && !BLOCKBYSERVIER) {
                    reconnectWebSocketMessage();
                }
            }
        };

    }

    public static void startMessage(long attemptId)
    {
        try {
            // The old socket is cancelled before the new one is created.
            closeCurrentSocketQuietly();
        } catch (Exception ex) {}
        if (requestMessage == null || webSocketListenerMessage == null) return;
        activeSocketAttemptId = attemptId;
        // newWebSocket returns at once and connects in the background. The listener callbacks run
        // on OkHttp threads, not the main thread, and can come before newWebSocket returns: the
        // assignment holds SOCKET_LOCK, so their isCurrentSocket waits for it.
        synchronized (SOCKET_LOCK) { webSocketMessage = Data.client.newWebSocket(requestMessage, webSocketListenerMessage); }
    }

    // reconnects with a delay growing by one second up to one minute
    private static void reconnectWebSocketMessage() {
        // Needs C for the network check; before onCreate it does nothing.
        if (C == null) return;
        // One scheduled reconnect at a time.
        if (RECONNECTENABLE) return;
        if (isNetworkAvailable(C)) {
            RECONNECTENABLE = true;
            markSocketDisconnected(true);
            try {
                closeCurrentSocketQuietly();
            } catch (Exception ex) {}
            // The delay grows before posting: after an open resets it to 1000 ms, the first retry
            // waits 2000 ms, the second 3000, and from the fifty-ninth on 60000.
            if (delay < 60000) delay += 1000;
            Data.IPConnectBack();
            stopReconnectRunnable();
            reconnectRunnable = new Runnable() {
                @Override
                public void run() {
                    // RECONNECTENABLE is cleared when the retry fires; if a frame has marked the
                    // link up by then, no new attempt is made.
                    RECONNECTENABLE = false;
                    if (!Connect) {
                        createwebSocketMessage(Data.PathServer);
                    }
                }
            };
            reconnectHandler.postDelayed(reconnectRunnable, delay);
        } else {
            markSocketDisconnected(true);
        }
    }



    //endregion

    //region CHECK TV

    public static  boolean ISTV()
    {
        if(Data.ISTV) return true;
        boolean RET=true;

        try
        {
            // A stored TV2 answer in the account database is returned first, so hardware detection
            // runs only when none is stored.
            Cursor CR = DataBase.RunQueryWithResult(RUNIDUSER, "select * from TSettingApp where ID='TV2'");
            if (CR.getCount() != 0) {
                CR.moveToFirst();

                boolean TV = CR.getString(1).equals("1");
                CR.close();
                return TV;
            } else {
                CR.close();
                // The device counts as a TV unless its UI mode is not television, it has neither
                // the television nor the leanback feature, and it has a touchscreen, telephony and
                // at least one camera.
                UiModeManager uiModeManager = (UiModeManager) C.getSystemService(UI_MODE_SERVICE);
                if (uiModeManager.getCurrentModeType() != Configuration.UI_MODE_TYPE_TELEVISION) {
                    PackageManager packageManager = C.getPackageManager();
                    if (!packageManager.hasSystemFeature(PackageManager.FEATURE_TELEVISION)) {
                        if (!packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK)) {

                            if (packageManager.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN) && packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY) && Camera.getNumberOfCameras() != 0) {
                                RET = false;
                            }

                        }
                    }
                }

                // The result is stored as TV2 1 or 0 for later calls.
                if (RET)
                {

                    CR = DataBase.RunQueryWithResult(RUNIDUSER, "select * from TSettingApp where ID='TV2'");
                    if (CR.getCount() == 0)
                        DataBase.RunQuery(RUNIDUSER, "insert into TSettingApp values('TV2','1')");
                    else
                        DataBase.RunQuery(RUNIDUSER, "update TSettingApp set VAL='1' where ID='TV2'");
                    CR.close();

                } else {

                    CR = DataBase.RunQueryWithResult(RUNIDUSER, "select * from TSettingApp where ID='TV2'");
                    if (CR.getCount() == 0)
                        DataBase.RunQuery(RUNIDUSER, "insert into TSettingApp values('TV2','0')");
                    else
                        DataBase.RunQuery(RUNIDUSER, "update TSettingApp set VAL='0' where ID='TV2'");
                    CR.close();
                }
            }




        }catch (Exception EX){return false;}
        return RET;
    }

    //endregion

    //region GET HEIGHT
    static int getStatusBarHeight() {
        // Platform status bar height in pixels, or 0 when the resource is not found.
        int result = 0;
        int resourceId = C.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = C.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    //endregion

    //region WINDOW SNACKBAR

    static void Messagesnack(String Text)
    {
        try
        {
            // The same text twice in a row is dropped, so a repeated reconnect notice shows once
            // until a different text comes.
            if (LASTTEXT.equals(Text))
                return;

            LASTTEXT = Text;


             // Shown only while Message.Run is set and at most once per 30 seconds; LASTTEXT is
             // updated before these checks, so a text skipped here still counts as the last one.
             if(Message.Run) {
                 if (LastShow.equals(""))
                     LastShow = DateTimeCAL.getNowDateTime();
                 else {
                     if (DateTimeCAL.CompareSecound(DateTimeCAL.getNowDateTime(), LastShow) < 30)
                         return;
                     LastShow = DateTimeCAL.getNowDateTime();
                 }


                 if (Message.MAC != null) {
                     Snackbar snak = Snackbar.make(Message.MAC.getWindow().getDecorView().getRootView(), Text, Snackbar.LENGTH_LONG)
                             .setAction("Action", null);
                     TextView txt = snak.getView().findViewById(R.id.snackbar_text);
                     Typeface tf = getBhomaTypeface();
                     if (tf != null) txt.setTypeface(tf);

                     ViewCompat.setLayoutDirection(snak.getView(), ViewCompat.LAYOUT_DIRECTION_RTL);
                     View view = snak.getView();

                     // Background is the first colour of Theme.
                     view.setBackgroundColor(Color.parseColor(Theme.split("~")[0]));

                     FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
                     params.gravity = Gravity.TOP;

                     final TypedArray styledAttributes = C.getTheme().obtainStyledAttributes(
                             new int[]{android.R.attr.actionBarSize});
                     int mActionBarSize = (int) styledAttributes.getDimension(0, 0);
                     styledAttributes.recycle();

                     int StatusHeight = getStatusBarHeight();


                     // Pinned to the top, below the action bar and status bar.
                     params.topMargin = mActionBarSize + StatusHeight;

                     view.setLayoutParams(params);

                     snak.show();
                 }
             }
        }
        catch (Exception ex)
        {


        }

    }

    //endregion

    //region PROCESS HAND ANSWER
    static void HAND(final String Text)
    {
        // Frames are handled on the executor, in arrival order and in sequence with sends.
        executor.execute(() ->
        {

            try {


            LASTRECIVE = Text;


            // The server asked for a new login: the login is resent with session NULL and nothing
            // else in the frame is handled.
            boolean Relogin = Text.indexOf("LoginAgain", 0) >= 0;

            if (Relogin) {

                safeSendMessage(encrypt(Process.KEY() + "~" + android.os.Build.MODEL + "-" + Process.GetTocken(C) + "~30.9~" + Data.Source + "~" + Data.Market + "~" + (Data.ISTV ? "ISTV" : "0") + "-[appid-" + Data.ApplicationID + "-" + (!limit?"0":"1") +  "-]~NULL~Login~SES~"));


                return;
            }

            String[] splitdata = Text.split("~");


            // While MainLoad is set, the frame also applies the theme.
            if (MainLoad) {
                try {
                    if (MainFirst.AC != null)
                        MainFirst.AC.setTheme();
                } catch (Exception er) {
                }
            }


            // Any answer proves the link works, so the stall timer and the CheckC stamp are
            // cleared and the socket is marked connected.
            DateLastSend = "";
            TimeSendConnect = "";
            LASTRUN = DateTimeCAL.getNowDateTime();
            Connect = true;


            // YOURPDATE sets STATE 3. When the second field is 1, every account without a TOFFLINE
            // row asks for its list from the highest LastIDMessage it holds, then pending requests
            // are flushed; the frame is not passed on.
            if (splitdata[0].equals("YOURPDATE")) {
                RestartService=DateTimeCAL.getNowDateTime();
                if (MainFirst.AC != null) {
                    Send("AlCo");
                }
                android.os.Message myCHECKMESSAGE = myCHECK.obtainMessage(0, "");
                myCHECK.sendMessage(myCHECKMESSAGE);


                MainLoad = false;
                STATE = 3;
                if (MainFirst.AC != null)
                    MainFirst.AC.setTitles("");

                if (splitdata[1].equals("1")) {
                    Cursor userRows = DataBase.RunQueryWithResultMain("select * from TUser");
                    userRows.moveToFirst();

                    for (int i = 0; i < userRows.getCount(); i++)
                    {
                        String IDUSER = userRows.getString(0);
                        Cursor offlineRow = DataBase.RunQueryWithResultMain("select * from TOFFLINE where ID='" + IDUSER + "'");
                        if (offlineRow.getCount() != 0) {
                            offlineRow.close();
                            userRows.moveToNext();
                            continue;
                        }
                        offlineRow.close();

                        Cursor profileRows = DataBase.RunQueryWithResult(IDUSER, "Select * from TProfile order by LastIDMessage desc");
                        int LastID = 0;
                        if (profileRows.getCount() != 0) {
                            profileRows.moveToFirst();
                            LastID = profileRows.getInt(8);
                        }
                        profileRows.close();

                        // Column 8 of the top profile row is the last message id: with 5230 stored
                        // the request is ListMain~999999999~5230; an account with no profile sends
                        // 0.
                        Send2(IDUSER, "ListMain~" + 999999999 + "~" + LastID);

                        userRows.moveToNext();
                    }
                    userRows.close();
                    // Send with an empty text flushes RUNIDUSER's pending TREQ rows.
                    Send("");


                }
                return;

            }

            // A first field other than event is the token of a request this client sent, so its
            // TREQ row is deleted.
            if (!splitdata[0].toLowerCase().equals("event")) {
                DataBase.RunQuery(RUNIDUSER, "Delete from TREQ where ID=" + sqlText(splitdata[0]));
                LastSend = "";
            }


            try {
                // A third field of . or OK only acknowledges the request and nothing further
                // happens; frames with fewer fields fall through.
                if (splitdata[2].equals("."))
                    return;
                if (splitdata[2].equals("OK"))
                    return;
            } catch (Exception Ere) {
            }


            // First login with no account yet: the id is what follows the first double backtick,
            // and the TUser row holding the encoded RUNMD5 receives it.
            if (RUNIDUSER.equals("") && Text.indexOf("LoginSuccess", 0) >= 0) {
                STATE = 3;
                if (MainFirst.AC != null)
                    MainFirst.AC.setTitles("");
                RUNIDUSER = Text.split("``")[1];
                DataBase.RunQueryMain("Update TUser set ID=" + sqlText(RUNIDUSER) + " where MD5=" + sqlText(Sync.Code(RUNMD5)));
            }


            try {
                // A LARGETEXT third field is a URL; the body is fetched, decrypted and fed back
                // into HAND, and this frame goes no further.
                if (splitdata[2].indexOf("[LARGETEXT]", 0) >= 0) {
                    final String path = splitdata[2].replace("[LARGETEXT]", "");

                    DownloadString(path);


                    return;
                }

            } catch (Exception ignored) {

            }
            // First answer after an open other than YOURPDATE: the title shows phase 2, then 3 two
            // seconds later, and the post-connect requests go out.
            if (MainLoad) {

                MainLoad = false;
                STATE = 2;
                if (MainFirst.AC != null) {

                    MainFirst.AC.setTitles("");
                    try {
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    STATE = 3;
                                    MainFirst.AC.setTitles("");
                                } catch (Exception ex) {
                                }
                            }
                        }, 2000);
                    } catch (Exception ER) {
                    }


                }

                Send("AlCo");

                Cursor profileRows = DataBase.RunQueryWithResult(RUNIDUSER, "Select * from TProfile order by LastIDMessage desc");
                int LastID = 0;
                if (profileRows.getCount() != 0) {
                    profileRows.moveToFirst();
                    LastID = profileRows.getInt(8);
                }
                profileRows.close();
                Cursor patternRow = DataBase.RunQueryWithResult(RUNIDUSER, "select * from TSettingApp where ID='CHPAT'");
                // Without a stored CHPAT setting, the pattern is requested first, and the list
                // request goes out under RUNIDUSER online and IDON offline.
                if (patternRow.getCount() == 0) {

                    Send("getPattern~");
                    safeSendMessage(encrypt("event`" + (Online ? RUNIDUSER : IDON) + "`ListMain~" + 999999999 + "~" + LastID));
                } else {


                    android.os.Message myCHECKMESSAGE = myCHECK.obtainMessage(0, "");
                    myCHECK.sendMessage(myCHECKMESSAGE);


                    if (Online)
                        safeSendMessage(encrypt("event`" + RUNIDUSER + "`ListMain~" + 999999999 + "~" + LastID));
                    else
                        safeSendMessage(encrypt("event`" + IDON + "`ListMain~" + 999999999 + "~" + LastID));

                    Send("");
                }
                patternRow.close();


            }
            // Passes the second field and the text after the first two fields: event~12~ABC~x
            // gives 12 and ABC~x. A frame with a single field ends in the catch.
            Process.RecviveMessage(splitdata[1], Text.replace(splitdata[0] + "~" + splitdata[1] + "~", ""));
            }catch (Exception er){}
        });
    }
    //endregion

    //region Process Upload
    static void UploadURL(final String URL, String path)
    {
        // Images are compressed first; if that fails the given path is kept.
        if (path.toLowerCase().indexOf(".jpg", 0) >= 0 || path.toLowerCase().indexOf(".png", 0) >= 0 || path.toLowerCase().indexOf(".jpeg", 0) >= 0)
        {
            try
            {
                path = CompressIMAGE.Image(path);
            }
            catch (Exception ignored)
            {
            }
        }
        final String PATHWW = path;

        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    final File file;

                    // Files outside a cache path are copied to the cache first; after the request
                    // ends, any file under the app's cache is deleted.
                    if (PATHWW.indexOf("/cache", 0) == -1)
                        file = Data.copyFileToCache(C, new File(PATHWW));
                    else
                        file = new File(PATHWW);


                    File F = new File(PATHWW);
                    String Name = F.getName();


                    AndroidNetworking.upload(URL)
                            .doNotCacheResponse()
                            .addMultipartFile("image", file, Name)
                            .setTag(PATHWW)
                            .setPriority(Priority.HIGH)
                            .build()
                            .setUploadProgressListener(new UploadProgressListener()
                            {

                                @Override
                                public void onProgress(long bytesUploaded, long totalBytes)
                                {

                                }
                            })
                            .getAsString(new StringRequestListener() {
                                @Override
                                public void onResponse(String response)
                                {
                                    try {
                                        if (file.getPath().indexOf("in.prirero.messenger/cache", 0) >= 0)
                                            file.delete();
                                    } catch (Exception ignored) {
                                    }
                                    // A non-empty server reply is shown as a toast.
                                    if (!response.equals(""))
                                        ToastC.ToastShow(C, response);
                                    // a new profile photo comes back in the menu answer (MainFirst.MENU)
                                    if (URL.contains("Fun=CI")) Data.DownloadString("Menuapp", true, Home.IDDevice());

                                }

                                @Override
                                public void onError(ANError anError) {


                                    try {


                                        if (file.getPath().indexOf("in.prirero.messenger/cache", 0) >= 0)
                                            file.delete();

                                    } catch (Exception ignored) {
                                    }

                                    ToastC.ToastShow(C, "خطا در آپلود مجدد امتحان کنید");


                                }

                            });
                }
                catch (Exception ex)
                {

                }

            }
        }).start();

    }
    /**
     * Videos take two passes. The first adds a placeholder row and a TUpload record, then
     * compresses. The compress callback calls this method again with Compressed true and the first
     * pass's id in firstPassId. The second pass skips the placeholder and the record, relabels the row
     * and uploads.
     */
    static void Upload(final String path, final String MD5, final String MessageUpload, final int RowCount, final String ID, final String IDUSER, final boolean Compressed, final String firstPassId)
    {
        try
        {
            // Files under 1800 bytes return at once with nothing shown or sent.
            final File file = new File(path);
            if (file.length() < 1800)
                return;
            AlertDialog.Builder builder = new AlertDialog.Builder(C);
            builder.setTitle("اطلاع");
            builder.setCancelable(false);
            builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.setIcon(android.R.drawable.ic_dialog_alert);

            // Row id from the MD5 of the time and three random ints; it names the list row, the
            // TUpload record, the progress messages and the server's MdGEN.
            final String placeholderId = Process.md5(Calendar.getInstance().getTime() + "" +new Random().nextInt()+new Random().nextInt()+new Random().nextInt());


            final ListAD.ListMessage MMM = new ListAD.ListMessage();
            MMM.IDMD5 = placeholderId;
            MMM.PathMulti = path;
            MMM.ME = "ME";
            MMM.Read = -1;
            MMM.Progress =1;


            if(path.indexOf(".mp4",0)>=0)
                MMM.DateTime="در حال فشرده سازی";
            else
                MMM.DateTime="در حال ارسال";
            // ID must be numeric: otherwise parseInt throws and the outer catch ends the upload
            // before anything is shown.
            MMM.ReplayID=Integer.parseInt(ID);


            MMM.Message=MessageUpload;


            int Width=400,Hight=400;
            String UploadPath=path,AppName="";

            // Audio gets type 8, with height 220 for .3gp recordings; the width is set to the
            // duration MediaPlayer reports.
            if (path.indexOf(".3gp", 0) >= 0 || path.indexOf(".mp3", 0) >= 0)
            {
                Width=400;
                Hight=400;

                MMM.Type=8;
                MMM.PathMulti=path;



                if (path.indexOf(".3gp", 0) >= 0)
                {
                    Hight=220;
                    MMM.Hight=220;
                }

                try
                {

                    MediaPlayer mp = new MediaPlayer();

                    try {

                        mp.setDataSource(C, Uri.parse(path));//file path of the audio file
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    try {

                        mp.prepare();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // for audio the width carries the duration
                    Width=mp.getDuration();
                    mp.release();
                    MMM.Width=Width;

                }
                catch (Exception ex)
                {
                }


            }
            else if (path.indexOf(".jpg", 0) >= 0 || path.indexOf(".jpeg", 0) >= 0 || path.indexOf(".gif", 0) >= 0 || path.indexOf(".png", 0) >= 0)
            {
                // Images other than GIF are compressed, and the compressed file is measured and
                // uploaded.
                String Pathex = path;


                if (path.indexOf(".gif", 0) == -1)
                {
                    try
                    {
                        Pathex = CompressIMAGE.Image(path);
                    }
                    catch (Exception ignored)
                    {
                        Pathex=path;
                    }
                }


                // Only bounds are decoded, so the size is read without loading pixels.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;



                MMM.Type=1;
                try
                {
                    BitmapFactory.decodeFile(Pathex, options);
                    Width=options.outWidth;
                    Hight=options.outHeight;

                    MMM.Width=Width;
                    MMM.Hight=Hight;

                }
                catch (Exception ER){}




                UploadPath=Pathex;


            }
            else if (path.indexOf(".mp4", 0) >= 0)
            {
                // Video dimensions come from the file's metadata; if reading them fails the height
                // is left at 400.
                try
                {
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(path);

                    try
                    {
                        Width = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                        Hight = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                    }
                    catch (Exception ex)
                    {
                        Hight=400;
                    }
                    retriever.release();
                }
                catch (Exception er)
                {

                }


                MMM.Type=9;
                MMM.PathMulti="file:///"+path;
                MMM.Width=Width;
                MMM.Hight=Hight;



            }
            else if (path.indexOf(".apk", 0) >= 0)
            {
                // APK: the app label is read from the archive and shown as the row's option text
                // under type 98.
                final PackageManager pm = C.getPackageManager();
                PackageInfo pi = pm.getPackageArchiveInfo(path, 0);
                pi.applicationInfo.sourceDir = path;
                pi.applicationInfo.publicSourceDir = path;
                final CharSequence label = pi.applicationInfo.loadLabel(pm);
                AppName = (String) label;


                try
                {
                    MMM.Type=98;
                    MMM.OptionText=AppName;
                    MMM.PathMulti="file:///"+path;
                }catch (Exception ex){}


            }


            final String finalInfo = AppName;
            final  int finalWidth = Width;
            final int finalHeight = Hight;
            final String FinalPath = UploadPath;


            // Only the shown copy changes: [ONEONCE] removed and line breaks turned into <br/>;
            // the stored record and the server get MessageUpload as given.
            String ShowMessage=MessageUpload.replace("[ONEONCE]","");
            ShowMessage = ShowMessage.replace("\n", "<br/>");

            MMM.Message=ShowMessage;


            // The placeholder row and TUpload record are added on the first pass only, and not for
            // .3gp recordings.
            if (FinalPath.indexOf(".3gp", 0) == -1 && !Compressed)
            {
                if (Message.MAC != null)
                {
                    if (!Message.MAC.ENDEXIST)
                    {
                        Message.MAC.Listm.add(MMM);
                        Message.MAC.Ar.setList(Message.MAC.Listm);
                        Message.MAC.Ar.notifyDataSetChanged();
                        Message.MAC.Lv.setSelection(Message.MAC.Listm.size() - 1 + RowCount);
                    }
                    else
                        Message.MAC.ADDEDUPLOAD = false;

                    // Near the bottom the list follows the new row; otherwise the unread counter
                    // and the jump button appear.
                    if (Message.MAC.Listm.size() <= Message.MAC.LastPosition + 3 && !Message.MAC.ENDEXIST)
                    {
                        Message.MAC.Lv.setTranscriptMode(android.widget.AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                        Message.MAC.Lv.setSelection(Message.MAC.Listm.size() - 1);
                    }
                    else
                    {
                        Message.MAC.FirstLoadCount = false;
                        Message.MAC.CountNoRead++;
                        Message.MAC.txtBackMessage.setText("" + Message.MAC.CountNoRead);
                        Message.MAC.RELEndMessage.setVisibility(View.VISIBLE);
                        Message.MAC.txtBackMessage.setVisibility(View.VISIBLE);
                        Message.MAC.fab.bringToFront();
                    }
                }
                // TUpload stores id, MD5, path, size, time, text and reply id.
                DataBase.RunQuery(RUNIDUSER, "Insert into TUpload VALUES(" + sqlText(placeholderId) + "," + sqlText(MD5) + "," + sqlText(FinalPath) + ",'" + Width + "','" + Hight + "'," + sqlText(String.valueOf(Calendar.getInstance().getTime())) + "," + sqlText(MessageUpload) + "," + sqlText(ID) + ")");
            }


            // Percent per byte of this file: a 2,000,000-byte file gives 0.00005, so 500,000 bytes
            // uploaded shows 25%.
            final float xx = (float) (100.0 / (double) file.length());


            String TYPESEND = "";
            // Type label for the typing notice, chosen by extension in this order.
            if (FinalPath.indexOf(".mp4", 0) >= 0)
                TYPESEND = "ویدئو";
            else if (FinalPath.indexOf(".mp3", 0) >= 0)
                TYPESEND = "موزیک";
            else if (FinalPath.indexOf(".3gp", 0) >= 0)
                TYPESEND = "صدا";
            else if (FinalPath.indexOf(".png", 0) >= 0 || FinalPath.indexOf(".jpg", 0) >= 0 || FinalPath.indexOf(".jpeg", 0) >= 0)
                TYPESEND = "عکس";
            else if (FinalPath.indexOf(".gif", 0) >= 0)
                TYPESEND = "گیف";
            else
                TYPESEND = "فایل";

            final String finalXX = TYPESEND;
            Send("Typing~" + IDUSER + "~در حال ارسال " + TYPESEND + " 0%");



            // videos are compressed first, then this method runs again with Compressed set
            if (!Compressed && FinalPath.indexOf(".mp4", 0) >= 0) {

                try
                {
                    // Random Compress- file in the app cache; it is deleted after a successful
                    // upload by the check on that prefix.
                    final String Pathx="/data/data/in.prirero.messenger/cache/Compress-"+(new Random().nextInt())+".mp4";


                    VideoCompress.compressVideoLow(file.getPath(), Pathx, new VideoCompress.CompressListener()
                    {
                        @Override
                        public void onStart()
                        {
                        }

                        @Override
                        public void onSuccess()
                        {


                            final File Pathxxx = new File(Pathx);
                            // A compressed file under 1800 bytes counts as failed and the
                            // uncompressed file is uploaded; both cases re-enter Upload with
                            // Compressed true and the first pass's id.
                            if (Pathxxx.length() < 1800)
                                Upload(FinalPath,MD5,MessageUpload,RowCount,ID,IDUSER,true,placeholderId);
                            else
                                Upload(Pathx,MD5,MessageUpload,RowCount,ID,IDUSER,true,placeholderId);
                        }

                        @Override
                        public void onFail()
                        {
                            // On failure only a toast is shown; the row stays with its compressing
                            // label.
                            ToastC.ToastShow("خطا در فشرده سازی امکان ارسال ویدئو امکان پذیر نیست");
                        }

                        @Override
                        public void onProgress(float percent)
                        {
                            // Compression progress goes through the same handler and id as upload
                            // progress, so the same row's bar shows it.
                            android.os.Message PERMESSAGE = myHandlerUpload.obtainMessage(0, String.valueOf((placeholderId + "~" + (int) percent + "~" + IDUSER + "~" + finalXX + "~" + "در حال فشرده سازی")));
                            myHandlerUpload.sendMessage(PERMESSAGE);
                        }
                    });

                    return;

                }catch (Exception er){}

            }

            String GenMd = placeholderId;
            // Second pass: the row and the server id reuse the first pass's id, and the row's
            // label changes to sending.
            if(Compressed)
            {
                GenMd = firstPassId;
                MMM.IDMD5=firstPassId;
                for(int i=0;i<Message.MAC.Listm.size();i++)
                {
                    if(Message.MAC.Listm.get(i).IDMD5.equals(firstPassId))
                    {
                        Message.MAC.Listm.get(i).DateTime="در حال ارسال";
                        break;
                    }
                }
                Message.MAC.Ar.notifyDataSetChanged();
            }
            final String finalMd = GenMd;

            Runnable r = new Runnable() {
                @Override
                public void run()
                {
                    try {
                         final File file;

                        if (FinalPath.indexOf("/cache", 0) == -1)
                            file = Data.copyFileToCache(C, new File(FinalPath));
                        else
                            file = new File(FinalPath);

                        File F = new File(FinalPath);
                        String Name = F.getName();

                        // The URL carries the login key, MD5 and file name; the multipart body
                        // repeats the key and adds the text, reply id, app label, compression
                        // flag, row id and size.
                        String URL = Data.URLSERVER + "/Upload.ashx?K=" + Process.KEY() +"&MD5="+MD5 + "&name=" + Name;

                        AndroidNetworking.upload(URL)
                                .doNotCacheResponse()
                                .addMultipartFile("image", file, Name)
                                .addMultipartParameter("key", Process.KEY()+"~"+MD5)
                                .addMultipartParameter("Message", MessageUpload)
                                .addMultipartParameter("replay", ID)
                                .addMultipartParameter("info", finalInfo)
                                .addMultipartParameter("Compress", (Compressed?"2":"0"))
                                .addMultipartParameter("MdGEN", finalMd)
                                .addMultipartParameter("size", finalWidth + "-" + finalHeight)
                                .setTag(finalMd)
                                .setPriority(Priority.HIGH)
                                .build()
                                .setUploadProgressListener(new UploadProgressListener() {

                                    @Override
                                    public void onProgress(long bytesUploaded, long totalBytes) {
                                        // Progress arrives on an upload thread, so it goes to
                                        // myHandlerUpload for the main thread.
                                        float PER = (xx * bytesUploaded);
                                        android.os.Message PERMESSAGE = myHandlerUpload.obtainMessage(0, String.valueOf((finalMd + "~" + Math.round(PER) + "~" + IDUSER + "~" + finalXX + "~" + "در حال ارسال")));
                                        myHandlerUpload.sendMessage(PERMESSAGE);
                                    }
                                })
                                .getAsString(new StringRequestListener() {
                                    @Override
                                    public void onResponse(String response)
                                    {


                                        try {


                                            if (file.getPath().indexOf("in.prirero.messenger/cache", 0) >= 0)
                                                file.delete();

                                        } catch (Exception ignored) {
                                        }


                                        try {
                                            if (Message.MAC != null) {
                                                // Decrements the unread counter raised when the row
                                                // was added out of view, stopping at zero.
                                                if (Message.MAC.CountNoRead != 0)
                                                    Message.MAC.CountNoRead = Message.MAC.CountNoRead - 1;
                                            }
                                        } catch (Exception er) {
                                        }

                                        if (!response.equals(""))
                                        {

                                            try {
                                                if (Message.MAC != null) {
                                                    Snackbar snak = Snackbar.make(Message.MAC.getWindow().getDecorView().getRootView(), response, Snackbar.LENGTH_LONG)
                                                            .setAction("Action", null);
                                                    TextView txt = snak.getView().findViewById(R.id.snackbar_text);
                                                    Typeface tf = Typeface.createFromAsset(C.getAssets(), "Fonts/BHoma.ttf");
                                                    txt.setTypeface(tf);

                                                    ViewCompat.setLayoutDirection(snak.getView(), ViewCompat.LAYOUT_DIRECTION_RTL);
                                                    snak.show();
                                                } else {
                                                    ToastC.ToastShow(C, response);

                                                }
                                            } catch (Exception ignored) {
                                            }


                                        }

                                        try {
                                            // Recordings whose path holds ZeebInfo are deleted
                                            // once sent.
                                            if (FinalPath.indexOf(".3gp", 0) >= 0 && FinalPath.indexOf("ZeebInfo", 0) >= 0)
                                                new File(FinalPath).delete();
                                        } catch (Exception ignored) {
                                        }

                                        try {
                                            // The temporary compressed video is deleted once sent.
                                            if (FinalPath.indexOf("in.prirero.messenger/cache/Compress-", 0) >= 0)
                                                new File(FinalPath).delete();
                                        } catch (Exception ignored) {
                                        }

                                        try {
                                            MediaPlayer mp = MediaPlayer.create(C, R.raw.sound_out);
                                            mp.setOnCompletionListener(player -> player.release());
                                            mp.start();
                                        } catch (Exception EX) {
                                        }



                                    }

                                    @Override
                                    public void onError(ANError anError) {


                                        try {


                                            if (file.getPath().indexOf("in.prirero.messenger/cache", 0) >= 0)
                                                file.delete();

                                        } catch (Exception ignored) {
                                        }

                                        try {
                                            Snackbar snak = Snackbar.make(Message.MAC.getWindow().getDecorView().getRootView(), "مجدد آپلود کنید خطا در آپلود", Snackbar.LENGTH_LONG)
                                                    .setAction("Action", null);
                                            TextView txt = snak.getView().findViewById(R.id.snackbar_text);
                                            Typeface tf = Typeface.createFromAsset(C.getAssets(), "Fonts/BHoma.ttf");
                                            txt.setTypeface(tf);
                                            ViewCompat.setLayoutDirection(snak.getView(), ViewCompat.LAYOUT_DIRECTION_RTL);
                                            snak.show();
                                        } catch (Exception ignored) {
                                        }


                                    }

                                });

                    }
                    catch (Exception er)
                    {

                    }

                }
            };
            Thread t = new Thread(r);
            t.start();



        }
        catch (Exception ex)
        {

        }
    }

    /**
     * List children exist only for visible rows, so the child index is the row position minus the
     * first visible position: row 40 with row 35 first visible is child 5; a row out of view gives
     * null and is skipped.
     */
    private static void updateView(int index,int progress){
        if (Message.MAC == null) return;
        View v = Message.MAC.Lv.getChildAt(index -
                Message.MAC.Lv.getFirstVisiblePosition());

        if(v == null) return;

        ProgressBar pb = v.findViewById(R.id.progressUpload);
        pb.setProgress(progress);
    }


    //endregion


    //region CHECK FIRST & UPLOAD NOTFIC

    public static void FunectionLoad(Context cd)
    {

        try
        {
            String nowDate = DateTimeCAL.getNowDateTime();

            // On a day change, refreshes the calendar notice and cancels the notification whose id
            // is the previous Day value; the first call, with Day 0, cancels id 0.
            if (!Day.equals(nowDate.split("-")[2]))
            {
                GetNotificationCalender();

                try
                {
                    NotificationManagerCompat.from(C).cancel(Integer.parseInt(Day));
                }
                catch (Exception ex)
                {

                }

                Day = nowDate.split("-")[2];

            }

            // The rest runs at most once every 3 minutes.
            if (!LastChecks.equals(""))
            {
                if (DateTimeCAL.CompareMinuts(nowDate, LastChecks) <= 3)
                    return;
            }
            GetNotificationCalender();
            LastChecks = DateTimeCAL.getNowDateTime();
            String toDir = cd.getFilesDir().getAbsolutePath();


            try
            {
                // Last notice id from the notf file; 0 when the file cannot be read or is not a
                // number.
                LastCode = Integer.parseInt(DB.Read(toDir + "/notf"));
            } catch (Exception er) {
                LastCode = 0;
            }

            // -1 means the type is not known yet: one lookup through Data.GETTYPE, and if that
            // still gives -1 the poll waits for the next 3-minute window.
            if(Data.GETTYPE==-1)
            {
                if(Data.GETTYPE( "","")==-1)
                    return;
            }
            try
            {

                // For the first 3 minutes after install the poll is put off and LastChecks
                // cleared, so the next tick tries again; after that the FirstInstall row is
                // deleted.
                Cursor CRFF = DataBase.RunQueryWithResultMain("Select * from TSettingApp where ID='FirstInstall'");
                if (CRFF.getCount() != 0) {
                    CRFF.moveToFirst();
                    double Minute = DateTimeCAL.CompareMinuts(DateTimeCAL.getNowDateTime(), CRFF.getString(1));

                    if (Minute > 3) {
                        DataBase.RunQueryMain("delete from TSettingApp where ID='FirstInstall'");
                    }
                    else {
                        LastChecks="";
                        return;
                    }
                }
            }
            catch (Exception er) {
                LastChecks="";

            }


            // Only type 0 polls the notice server.
            if(Data.GETTYPE==0)
                downloadstringShow("https://notify.example/T.asmx/AppNotfic2?User="+RUNIDUSER+"&Ver="+Data.Source+"&Last=" + LastCode);
        }
        catch(Exception er)
        {
        }
    }
    /**
     * Reads the whole body on a new thread with a 5-second connect timeout, joining lines without
     * separators, extracts the payload with DataReturn and hands it to createNotification through
     * toastHandler.
     */
    public static void downloadstringShow(final String path)
    {
        new Thread(new Runnable()
        {
            public void run()
            {
                try {
                    URL textUrl = new URL(path);
                    HttpURLConnection conn = (HttpURLConnection) textUrl.openConnection();
                    conn.setConnectTimeout(5000);
                    String AllData = "", line;
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    while ((line = reader.readLine()) != null) {
                        AllData += line;
                    }
                    reader.close();


                    final String NT = DataReturn(AllData);

                    android.os.Message NTMessage = toastHandler.obtainMessage(167, NT);
                    toastHandler.sendMessage(NTMessage);

                } catch (Exception e) {
                    // A failed poll clears LastChecks so the next tick polls again instead of
                    // waiting 3 minutes.
                    LastChecks = "";
                }
            }
        }).start();

    }

    // returns the text between the first "\">" and the last "</"
    public static String DataReturn(String Data)
    {
        String TT = "";
        try {
            // For <string xmlns="x">5~Title~img~#FF0000</string> the result is
            // 5~Title~img~#FF0000. When substring throws, as with no "</" in the text, the empty
            // string is returned.
            int start = Data.indexOf("\">") + 2;
            int end = Data.lastIndexOf("</");
            TT += Data.substring(start, end);
        } catch (Exception ex) {}
        return TT;
    }

    //endregion


    //region CREAT NOTFIC DROID
    public static void createNotification(Context cd,String Messages)
    {
        try
        {
            // 0 means no notice.
            if (Messages.equals("0"))
                return;
            // Filter answers replace the six server addresses: fields 1 to 6 split by ~@ are
            // stored as url1 to url6 and copied into Data.URLSERVER, PathServer, MAIN, CHAT, CALL
            // and GameURL. A text with fewer than seven fields throws before anything is stored.
            if (Messages.indexOf("Filter", 0) >= 0)
            {
                String[] DataS = Messages.split("~@");
                String[] Urls = (DataS[1] + "~@" + DataS[2] + "~@" + DataS[3] + "~@" + DataS[4] + "~@" + DataS[5] + "~@" + DataS[6]).split("~@");
                if (Urls.length >= 3) {
                    Cursor CR = DataBase.RunQueryWithResultMain("select * from TSettingApp where ID='url1'");
                    if (CR.getCount() == 0)
                        DataBase.RunQueryMain("Insert into TSettingApp values('url1'," + sqlText(Urls[0]) + ")");
                    else
                        DataBase.RunQueryMain("update TSettingApp set VAL=" + sqlText(Urls[0]) + " where ID='url1'");
                    Data.URLSERVER = Urls[0];

                    CR = DataBase.RunQueryWithResultMain("select * from TSettingApp where ID='url2'");
                    if (CR.getCount() == 0)
                        DataBase.RunQueryMain("Insert into TSettingApp values('url2'," + sqlText(Urls[1]) + ")");
                    else
                        DataBase.RunQueryMain("update TSettingApp set VAL=" + sqlText(Urls[1]) + " where ID='url2'");
                    Data.PathServer = Urls[1];


                    CR = DataBase.RunQueryWithResultMain("select * from TSettingApp where ID='url3'");
                    if (CR.getCount() == 0)
                        DataBase.RunQueryMain("Insert into TSettingApp values('url3'," + sqlText(Urls[2]) + ")");
                    else
                        DataBase.RunQueryMain("update TSettingApp set VAL=" + sqlText(Urls[2]) + " where ID='url3'");
                    Data.MAIN = Urls[2];

                    CR = DataBase.RunQueryWithResultMain("select * from TSettingApp where ID='url4'");
                    if (CR.getCount() == 0)
                        DataBase.RunQueryMain("Insert into TSettingApp values('url4'," + sqlText(Urls[3]) + ")");
                    else
                        DataBase.RunQueryMain("update TSettingApp set VAL=" + sqlText(Urls[3]) + " where ID='url4'");
                    Data.CHAT = Urls[3];

                    CR = DataBase.RunQueryWithResultMain("select * from TSettingApp where ID='url5'");
                    if (CR.getCount() == 0)
                        DataBase.RunQueryMain("Insert into TSettingApp values('url5'," + sqlText(Urls[4]) + ")");
                    else
                        DataBase.RunQueryMain("update TSettingApp set VAL=" + sqlText(Urls[4]) + " where ID='url5'");
                    Data.CALL = Urls[4];


                    CR = DataBase.RunQueryWithResultMain("select * from TSettingApp where ID='url6'");
                    if (CR.getCount() == 0)
                        DataBase.RunQueryMain("Insert into TSettingApp values('url6'," + sqlText(Urls[5]) + ")");
                    else
                        DataBase.RunQueryMain("update TSettingApp set VAL=" + sqlText(Urls[5]) + " where ID='url6'");
                    Data.GameURL = Urls[5];

                }

                return;
            }

            // SET-n stores n as the last notice id without showing anything, so the next poll
            // sends Last=n.
            if (Messages.indexOf("SET-", 0) >= 0) {
                String toDir = cd.getFilesDir().getAbsolutePath();
                String SD = Messages.replace("SET-", "");
                LastCode = Integer.parseInt(SD);
                DB.Write(toDir + "/notf", "" + LastCode);

                return;
            }
            // Notice format is id~title~image URL~colour field.
            String[] splitdata = Messages.split("~");



            int ID = Integer.parseInt(splitdata[0]);
            String Title = splitdata[1];
            String Url = splitdata[2];
            String Color = splitdata[3];


            // A stored Ekhraj setting suppresses the notice.
            if(DataBase.RunQueryWithResultMain("select * from TSettingApp where ID='Ekhraj'").getCount()!=0)
                return;


            Notfic( cd, Title, Url, Color, ID);




        }
        catch (Exception ex)
        {

        }
    }

    /**
     * Titles containing LOW build a small custom notice with title and text drawn as bitmaps;
     * other titles load an image from URL and go to Notfic2. In the LOW case URL is the body text
     * and color holds backtick-separated settings.
     */
    public static void Notfic(final Context cd,final String title,final String URL,final String color,final int ID)
    {
        String title2 = title;
        try {

            final String Titles = title;


            if(title.indexOf("LOW",0)>=0)
            {
                // LOW settings: [0] removal delay in ms or 0 to keep, [1] line colour, [2] title
                // colour, [3] text colour, [4] 0 to open MainFirst or else the Fun extra for
                // PagerViewImage, [5] its Data extra. With 5000`#00695C`#FFFFFF`#EEEEEE`0`x the
                // notice is removed after five seconds and opens MainFirst.
                String data[]=color.split("`");
                title2=title.replace("LOW","");

                Intent openIntent=null;
                if(data[4].equals("0")) {

                     openIntent = new Intent(cd, MainFirst.class);
                    openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
                else{

                     openIntent = new Intent(cd, PagerViewImage.class);
                    openIntent.putExtra("Fun",data[4]);
                    openIntent.putExtra("Data",data[5]);


                    openIntent.putExtra("Title","راهنما");
                    openIntent.putExtra("Action","ShowRN");
                    openIntent.putExtra("Image","0");
                    openIntent.putExtra("w",0);
                    openIntent.putExtra("h",0);
                    openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }

                // Notification id, channel and request code are all 994, so a new LOW notice
                // replaces the last one.
                PendingIntent contentIntent = PendingIntent.getActivity(cd, 994, openIntent, PendingIntent.FLAG_IMMUTABLE);
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(cd,994+"");
                mBuilder.setOngoing(false);
                mBuilder.setAutoCancel(true);
                mBuilder.setSilent(true);




                mBuilder.setSmallIcon(R.drawable.ic_launcher);

                mBuilder.setContentIntent(contentIntent);

                RemoteViews smallView;

                smallView = new RemoteViews(cd.getPackageName(), R.layout.notification_alarm);
                smallView.setImageViewResource(R.id.imagenumber, R.drawable.bellcal);
                Bitmap titleBitmap = NotificationAlarm.getFontBitmap(cd, title2, Color.parseColor(data[2]), 20, "BHoma");

                Bitmap textBitmap = NotificationAlarm.getFontBitmap(cd, URL, Color.parseColor(data[3]), 15, "BHoma");
                smallView.setImageViewBitmap(R.id.txttitle1, titleBitmap);
                smallView.setImageViewBitmap(R.id.txttitle2, textBitmap);
                smallView.setInt(R.id.LineC, "setBackgroundColor", Color.parseColor(data[1]));

                mBuilder.setCustomContentView(smallView);

                mBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
                final NotificationManager notificationManager = (NotificationManager) cd.getSystemService(Context.NOTIFICATION_SERVICE);


                // data[0] is the time in milliseconds after which the notification is removed
                if (!data[0].equals("0"))
                {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            notificationManager.cancel(994);
                        }
                    }, Integer.parseInt(data[0]));
                }





                try {
                    // The channel is created and the notice posted inside the Android 8.0 branch.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                        final String CHANNEL_ID = "994";
                        int importance = NotificationManager.IMPORTANCE_DEFAULT;

                        NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "نوتیفیکیشن بروز رسانی نوا چت",importance);
                        mBuilder.setPriority(0);
                        notificationChannel.enableLights(true);
                        notificationChannel.enableVibration(true);

                        // The channel is silent; the sound comes from the ringtone played
                        // separately on the alarm stream.
                        notificationChannel.setSound(null, null);
                        notificationChannel.setShowBadge(false);
                        notificationChannel.setLightColor(Color.RED);

                        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_ALARM)
                                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                                .build();

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            notificationChannel.setAllowBubbles(true);
                        }

                        notificationChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
                        notificationChannel.setDescription(title2);
                        notificationChannel.setLockscreenVisibility(android.app.Notification.VISIBILITY_PUBLIC);

                        mBuilder.setChannelId(CHANNEL_ID);
                        notificationManager.createNotificationChannel(notificationChannel);
                        notificationManager.notify(994, mBuilder.build());


                        Uri myUri = Uri.parse("android.resource://" + cd.getApplicationContext().getPackageName() + "/2131886084");
                        Ringtone mRingtone = RingtoneManager.getRingtone(cd, myUri);

                            mRingtone.setStreamType(AudioManager.STREAM_ALARM);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            mRingtone.setVolume(100);
                        }


                        mRingtone.play();




                    }
                    // The notice id is written to notf so the next poll sends it as Last.
                    String toDir = cd.getFilesDir().getAbsolutePath();
                    DB.Write(toDir + "/notf", "" + ID);
                } catch (Exception er) {

                    LastChecks="";
                }

                return;

            }

            // Image notices: Notfic2 with the loaded bitmap, or without one when loading fails;
            // either way the NOTIFIC popup check follows.
            Glide.with(cd)
                    .asBitmap()
                    .load(URL)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull final Bitmap resouce, @Nullable Transition<? super Bitmap> transition) {
                            try {

                                Notfic2(cd, Titles,color, resouce, ID);
                                FunectionNotificLarge();
                            } catch (Exception X) {


                            }
                        }


                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            try {
                                super.onLoadFailed(errorDrawable);
                                Notfic2(cd, Titles,color, null, ID);
                                FunectionNotificLarge();
                            } catch (Exception X) {


                            }
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });

        } catch (Exception X) {

            // A failure before Glide starts still posts the plain notice and runs the popup check.
            LastChecks="";
            Notfic2(cd, title2, color, null, ID);
            FunectionNotificLarge();
        }


    }

    /**
     * Posts the image notice under fixed id 1000, replacing the previous one. The random action
     * makes each content intent differ, so FLAG_UPDATE_CURRENT creates a fresh PendingIntent
     * instead of reusing an older one.
     */
    public static void Notfic2( Context context, String Title, String TitleColor, Bitmap Image, int ID)
    {
        try
        {
            Intent mainIntent = new Intent(context, MainFirst.class);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mainIntent.setAction(new Random().nextInt() + "4");
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notficlayout);
            if (Image != null)
                remoteViews.setImageViewBitmap(R.id.image, Image);
            Typeface tf = Typeface.createFromAsset(context.getAssets(), "Fonts/BHoma.ttf");

            try
            {
                final Bitmap heart = getFontBitmap(context, Title, Color.parseColor(TitleColor), 20);
                if (heart != null)
                    remoteViews.setImageViewBitmap(R.id.title, heart);
            }
            catch (Exception ex)
            {
                // A colour that fails to parse is retried with #ff removed from the text.
                try
                {
                    final Bitmap heart = getFontBitmap(context, Title, Color.parseColor(TitleColor.replace("#ff","#")), 20);
                    if (heart != null)
                        remoteViews.setImageViewBitmap(R.id.title, heart);
                }
                catch (Exception ExS)
                {
                }
            }

            PendingIntent pi = PendingIntent.getActivity(context, 1000, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "1000");
            builder.setSmallIcon(R.drawable.notfice);

            builder.setContent(remoteViews);
            builder.setCustomBigContentView(remoteViews);
            builder.setCustomContentView(remoteViews);
            builder.setCustomHeadsUpContentView(remoteViews);
            builder.setColor(Color.parseColor("#04A400"));
            builder.setContentIntent(pi);


            builder.setColorized(true);

            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
            NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);


            try
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                {

                    // Channel 105 at high importance, renamed to the notice title each time.
                    final String CHANNEL_ID = "105";


                    NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "نوتیفیکیشن نوا چت", NotificationManager.IMPORTANCE_HIGH);
                    notificationChannel.setName(Title);
                    notificationChannel.enableVibration(false);

                    builder.setChannelId(CHANNEL_ID);
                    mNotifyMgr.createNotificationChannel(notificationChannel);



                    Intent restartServiceIntent = new Intent(context, Sync.class);
                    PendingIntent restartServicePendingIntent2 = PendingIntent.getService(context, 1001, restartServiceIntent, PendingIntent.FLAG_IMMUTABLE);
                }
            }
            catch (Exception ignored)
            {
            }

            mNotifyMgr.notify(1000, builder.build());

        }
        catch (Exception ex)
        {

            LastChecks="";
        }
        // The id is written to notf even when posting failed.
        String toDir = context.getFilesDir().getAbsolutePath();
        DB.Write(toDir + "/notf", "" + ID);
    }

    // draws the text with the app font into a bitmap
    public static Bitmap getFontBitmap(Context context, String text, int color, float fontSizeSP)
    {
        try {
            // Bitmap sized to the text: padding is a ninth of the pixel size, height is that size
            // divided by 0.75, baseline at the size. For 20 converted at density 2: 40 px, padding
            // 4, height 53, width the text width plus 8. Any error returns null.
            int fontSizePX = convertDiptoPix(context, fontSizeSP);
            int pading = (fontSizePX / 9);
            Paint paint = new Paint();
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), "Fonts/1.ttf");
            paint.setAntiAlias(true);
            paint.setTypeface(typeface);
            paint.setColor(color);
            paint.setTextSize(fontSizePX);
            int widthMLS = (int) (paint.measureText(text) + pading*2);
            float baseline = fontSizePX;
            double a = fontSizePX / 0.75;
            int heightMLS = (int) (a);
            Bitmap image = Bitmap.createBitmap(widthMLS, heightMLS, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(image);
            canvas.drawText(text, pading, baseline, paint);
            return image;
        } catch (Exception ex) {
        }
        return null;
    }

    public static int convertDiptoPix(Context context, float dip) {

        // Truncates: 15 dp at density 2.625 is 39.375, returned as 39.
        int value = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
        return value;
    }

    /**
     * Date-change receiver registered in LOAD, kept here so cleanupStaticResources can unregister
     * it.
     */
    private static MyReceiver dateChangeReceiver = null;

    /**
     * Refreshes Home, then, unless on TV, fetches the NOTIFIC page for RUNIDUSER and shows its
     * payload as a popup.
     */
    public static void FunectionNotificLarge()
    {
        try {
            Home.AC.Update(false);
        }
        catch (Exception ER){}

        if(Data.ISTV)
            return;
        new Thread(new Runnable() {
            public void run() {
                try {

                    URL textUrl = new URL(Data.URLSERVER.replace("www.","") + "/V18/CenterData.asmx/NOTIFIC?Seryal=" + RUNIDUSER);
                    HttpURLConnection conn = (HttpURLConnection) textUrl.openConnection();
                    conn.setConnectTimeout(5000);


                    String AllData = "", line;
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    while ((line = reader.readLine()) != null) {
                        AllData += line;
                    }
                    reader.close();


                    final String NT = DataReturn(AllData);




                    android.os.Message NTMESSAGe = MYNOTIFIC.obtainMessage(4534394, NT);
                    MYNOTIFIC.sendMessage(NTMESSAGe);
                } catch (Exception e) {
                } catch (Throwable e) {

                    // A Throwable that is not an Exception posts an empty popup text after half a
                    // second.
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException ignored) {
                    }


                    android.os.Message NTMESSAGe = MYNOTIFIC.obtainMessage(4534394, "");
                    MYNOTIFIC.sendMessage(NTMESSAGe);
                }
            }
        }).start();

    }
    //endregion

    //region SHOW POP UP
    public static void destroyWebView()
    {
        // Tears down the popup WebView and nulls wv; once wv is null the first call throws and is
        // caught, so repeat calls do nothing.
        try
        {
            wv.removeAllViews();

            wv.clearHistory();
            wv.clearCache(true);
            wv.loadUrl("about:blank");
            wv.onPause();
            wv.removeAllViews();
            wv.destroyDrawingCache();
            wv.resumeTimers();
            wv.destroy();


            wv = null;
        } catch (Exception er) {
        }
    }
    /**
     * Text is the button label and the HTML body separated by a tilde. FirstOnActive asks for an
     * overlay window; if setup or show fails, the popup is tried once more as a system alert
     * window.
     */
    public static void showPopup(final String Text,final boolean FirstOnActive) {
        try {
            final AlertDialog alertDialog = new AlertDialog.Builder(
                    new ContextThemeWrapper(C, R.style.myDialog)).create();



            alertDialog.setCancelable(false);

            // A dialog keeps one show listener, so this one is replaced by the listener set below,
            // and only that one styles the buttons.
            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    Typeface buttonFont = Typeface.createFromAsset(C.getAssets(),
                            "Fonts/BHoma.ttf");
                    Button btnPositive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    btnPositive.setTextSize(15);

                    btnPositive.setBackgroundColor(Color.parseColor("#006335"));
                    btnPositive.setTextColor(Color.WHITE);
                    btnPositive.setTypeface(buttonFont);

                    Button btnNegative = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                    btnNegative.setTextSize(15);
                    btnNegative.setBackgroundColor(Color.parseColor("#7C1700"));
                    btnNegative.setTextColor(Color.WHITE);
                    btnNegative.setTypeface(buttonFont);

                }
            });



            LayoutInflater inflater = alertDialog.getLayoutInflater();
            View convertView = inflater.inflate(R.layout.abb, null);

            wv = convertView.findViewById(R.id.webView22);
            wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

            wv.getSettings().setSupportZoom(false);
            wv.getSettings().setBuiltInZoomControls(false);
            wv.getSettings().setAllowFileAccess(true);
            wv.getSettings().setSupportMultipleWindows(true);



            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {


                    final Button positive = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);


                    positive.setTextSize(17);

                    positive.setBackgroundResource(R.drawable.ripelogin4);
                    positive.setTextColor(Color.parseColor("#FFFFFF"));


                    final Button negative = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);


                    negative.setTextSize(14);
                    negative.setTextColor(Color.parseColor("#F0383D"));



                }


            });



            // The positive button opens MainFirst and tears down the WebView.
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                    Text.split("~")[0],
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent nextPage;


                            nextPage = new Intent(C, MainFirst.class);
                            nextPage.setAction(Intent.ACTION_VIEW);
                            nextPage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            C.startActivity(nextPage);

                            destroyWebView();

                        }
                    });

            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
                    "بستن",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            destroyWebView();
                        }
                    });






            // System alert window type, replaced by the overlay type when FirstOnActive is set.
            alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            try
            {

                wv.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {

                        alertDialog.hide();
                        alertDialog.dismiss();


                        Intent nextPage;


                        nextPage = new Intent(C, MainFirst.class);
                        nextPage.setAction(Intent.ACTION_VIEW);
                        nextPage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        C.startActivity(nextPage);


                        destroyWebView();
                    }
                });

                alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface arg0) {
                        destroyWebView();
                    }
                });



            wv.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {



                }


            });


                // Any touch on the content closes the popup and opens MainFirst; returning true
                // consumes the event.
                wv.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {


                        alertDialog.hide();
                        alertDialog.dismiss();




                        Intent nextPage;


                        nextPage = new Intent(C, MainFirst.class);

                        nextPage.setAction(Intent.ACTION_VIEW);
                        nextPage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        C.startActivity(nextPage);

                        destroyWebView();

                        return true;
                    }
                });




                // Html.fromHtml then toString turns the text into its displayed form, decoding
                // entities and dropping tags, before it is loaded as HTML; font/ paths become
                // Fonts/ and one fixed host is swapped for another.
                String Data = Html.fromHtml(Text.split("~")[1].replace("font/", "Fonts/").replace("http://203.0.113.10", "https://media.example")).toString();
                wv.loadDataWithBaseURL("", Data, "text/html", "UTF-8", "");





                alertDialog.setView(convertView);


                if(FirstOnActive)
                    alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);

                alertDialog.show();


            }
            catch (Exception er)
            {
                // Tried once more without the overlay; that call passes false, so it does not
                // retry again.
                if(FirstOnActive)
                    showPopup(Text,false);
            }

        }
        catch (Exception EX){}


    }
    //endregion

    static int mixHash(int v) {
        // Three xorshift steps and a multiply in wrapping int arithmetic; the result can be any
        // int, negatives included, and 0 maps to 0.
        int r = v;
        r ^= r << 13;    // xorshift mixing
        r ^= r >>> 17;
        r ^= r << 5;
        r *= 0x9E3779B9; // golden-ratio constant
        return r;
    }

}
