/*
 * Manages one OkHttp WebSocket to the game server through static state shared with Process, Game
 * and Connect. createWebSocketClient builds the URL, opens the socket on a single-thread executor
 * and starts a ping thread. Incoming text is decrypted and posted to the main thread for
 * Process.PROS. A failure shows a status, then cancels and reopens the socket after a second. The
 * ping thread rebuilds the whole client when a ping gets no reply within its 4-second period, and
 * DisConnect clears Run and RECONNECT.
 */
package in.prirero.messenger.ui.game;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;

import in.prirero.messenger.Data;
import in.prirero.messenger.DateTimeCAL;
import in.prirero.messenger.Sync;
import in.prirero.messenger.ToastC;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public class Syncer {
    public static String IDUSERSTART = "";
    public static String MD5START = "";

    /**
     * Connection setup and most sends run on this one background thread, so they keep submission
     * order and stay off the main thread.
     */
    static ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Guards createWebSocketClient against overlapping attempts. Connecting or receiving sets it,
     * while errors, watchdog restarts and DisConnect clear it.
     */
    public static boolean InConnect = false;
    /**
     * Socket failures trigger error handling and a reopen only while this is true. DisConnect
     * clears it and onOpen sets it again.
     */
    public static boolean RECONNECT = true;

    public static void DisConnect(int Code) {
        try {
            Run = false;
            RECONNECT = false;
            if (webSocketGame != null) {
                try {
                    // The cancel notice is sent first so it is queued ahead of the close frame.
                    webSocketGame.send(Sync.encrypt("CancellConnect"));
                } catch (Exception ex) {
                }
                webSocketGame.close(1000, "Cancel");
            }
        } catch (Exception e) {
        }
        // With the socket null, Send, PingSend and reconnectWebSocketChat do nothing until a new
        // client is created.
        webSocketGame = null;
        InConnect = false;
    }

    private static WebSocketListener webSocketListenerGame;
    static Request requestGame;

    /**
     * Only builds the request and listener; startGame must run afterwards to actually open the
     * socket.
     */
    public static void WebSocketManagerGame(String url) {
        requestGame = new Request.Builder().url(url).build();
        webSocketListenerGame = new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                RECONNECT = true;
                Handler handler = new Handler(Looper.getMainLooper());
                // The delayed task runs the Connected command on the main thread and resets the
                // Reconnect counter shown in the status text.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Message msg = myHandlerSetImage.obtainMessage(0, "Connected");
                        myHandlerSetImage.sendMessage(msg);
                        Reconnect = 0;
                    }
                }, 300);

            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                InConnect = true;
                Message msg = myHandlerSetImage.obtainMessage(0, String.valueOf(Sync.decrypt(text)));
                myHandlerSetImage.sendMessage(msg);
                // Clearing this lets the next error log and the next connecting text appear again.
                SendDisconnect = false;
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                if (RECONNECT) {
                    String txt = "WebSocket failure";
                    if (t != null) {
                        if (t.getMessage() != null) {
                            txt = t.getMessage();
                        }
                    }
                    Message msg = HandleError.obtainMessage(0, txt);
                    HandleError.sendMessage(msg);
                    reconnectWebSocketChat();
                }
            }


            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                super.onClosed(webSocket, code, reason);
            }
        };


    }

    public static void startGame() {
        if (requestGame != null && webSocketListenerGame != null) {
            webSocketGame = Data.client.newWebSocket(requestGame, webSocketListenerGame);
        }
    }

    static Handler myHandlerSetImage = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message inputMessage) {
            try {
                String Pay = (String) inputMessage.obj;
                Process.PROS(Pay);
            } catch (Exception e) {
            }
        }
    };
    static boolean SendDisconnect = false;
    static Handler HandleError = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message inputMessage) {
            try {
                InConnect = false;
                String EXERROR = (String) inputMessage.obj;
                if (EXERROR == null) {
                    EXERROR = "";
                }
                // The plain disconnect status appears only before any watchdog restart; after one,
                // the status keeps its "Reconnect n" count.
                if (Reconnect == 0) {
                    SETPING("<font color='#A82512'>disconnect</font>");
                }
                // A failure message containing "received: 360" shows a block status and closes the
                // socket, and this branch queues no new client.
                if (EXERROR.indexOf("received: 360", 0) >= 0) {
                    SETPING("<font color='#A82512'>block</font>");
                    try {
                        if (webSocketGame != null) {
                            webSocketGame.close(1000, "");
                        }
                    } catch (Exception e) {
                    }
                } else {
                    if (EXERROR.indexOf("Invalid status code.", 0) >= 0) {
                        try {
                            if (webSocketGame != null) {
                                webSocketGame.close(1000, "");
                            }
                        } catch (Exception e) {
                        }
                        // Waits one second without blocking the main thread, then, unless DisConnect
                        // ran meanwhile, clears InConnect so createWebSocketClient is not skipped.
                        postDelayed(() -> {
                            if (!RECONNECT) return;
                            InConnect = false;
                            createWebSocketClient();
                        }, 1000);
                    }
                    // With neither screen open there is nobody to inform, so the status messages
                    // are skipped.
                    if (Game.ACTIV == null && Connect.AC == null) {
                        return;
                    }
                    // The game screen logs the error only while SendDisconnect is false, meaning
                    // after a message arrived and before the next createWebSocketClient, and never
                    // in spectator mode.
                    if (Game.ACTIV != null && !SendDisconnect && !Game.ViewGame) {
                        Game.ACTIV.SETLogError("اتصال ناپایدار به شبکه");
                    }
                    if (Connect.AC != null) {
                        Connect.AC.NameGame("اتصال ناپایدار به شبکه");
                    }
                }
            } catch (Exception ex) {

            }
        }
    };
    public static WebSocket webSocketGame = null;

    public static void createWebSocketClient() {
        executor.execute(() -> {
            // The check runs on the executor, so of several queued calls only the first proceeds
            // while InConnect stays set.
            if (InConnect) {
                return;
            }
            InConnect = true;
            try {
                IDUSERSTART = Sync.RUNIDUSER;
                MD5START = Sync.RUNMD5;
                if (webSocketGame != null) {
                    try {
                        webSocketGame.close(1000, "");
                    } catch (Exception ex) {
                    }
                    webSocketGame = null;
                }
                try {
                    // The encrypted value is URL-encoded because it goes into the query string as
                    // x, beside Sync.r as y.
                    String s = URLEncoder.encode(Sync.encrypt(Sync.RUNMD5), "UTF-8");
                    URI uri = null;
                    if (Connect.AC != null) {
                        // A session containing "TestBoard" selects a fixed local test server
                        // instead of Data.GameURL.
                        if (Connect.AC.Seation.indexOf("TestBoard", 0) >= 0) {
                            uri = new URI("ws://192.168.1.72:2021/Game/?y=" + Sync.r + "&x=" + s);
                            ToastC.ToastShow(Sync.C, "Server Local TEST");
                        } else {
                            uri = new URI(Data.GameURL + "Game/?y=" + Sync.r + "&x=" + s);
                        }
                    } else {
                        uri = new URI(Data.GameURL + "Game/?y=" + Sync.r + "&x=" + s);
                    }
                    WebSocketManagerGame(uri.toString());
                    startGame();
                } catch (URISyntaxException ex) {
                    InConnect = false;
                    return;
                }
                // PingCreate returns at once while a ping thread is running, so repeated connects
                // start no extra threads.
                PingCreate();
            } catch (Exception ex) {
                InConnect = false;
            }

        });
        // Runs on the caller's thread right after queuing. The connecting text then shows once,
        // until a received message clears SendDisconnect.
        if (!SendDisconnect) {
            SendDisconnect = true;
            if (Connect.AC != null) {
                Connect.AC.SetText("در حال برقراری ارتباط ...");
            }
        }
    }

    public static void Send(String msg) {
        executor.execute(() -> {
            try {
                if (webSocketGame != null) {
                    webSocketGame.send(Sync.encrypt(msg));
                }
            } catch (Exception e) {
            }
        });

    }

    /**
     * It does nothing once DisConnect has nulled the socket. After one second it opens a new
     * socket only if the cancelled socket is still the current one.
     */
    private static void reconnectWebSocketChat() {
        if (webSocketGame == null) {
            return;
        }
        final WebSocket failed = webSocketGame;
        try {
            // cancel drops the socket at once, without a close handshake.
            webSocketGame.cancel();
        } catch (Exception e) {
        }
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (webSocketGame != null && webSocketGame == failed) {
                if (requestGame != null && webSocketListenerGame != null) {
                    webSocketGame = Data.client.newWebSocket(requestGame, webSocketListenerGame);
                }
            }
        }, 1000); // 1 ثانیه صبر کن
    }

    /**
     * Runs on the main thread when the watchdog sees no ping reply. It closes the socket, clears
     * InConnect so the rebuild is not skipped, and counts the attempt for the status text.
     */
    static Handler HandelCheck = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message inputMessage) {
            try {
                if (webSocketGame != null) {
                    webSocketGame.close(1000, "");
                }
            } catch (Exception ex) {
            }
            InConnect = false;
            createWebSocketClient();
            Reconnect++;
            SETPING("Reconnect " + Reconnect);
        }
    };
    static int Reconnect = 0;
    //PING
    static boolean Run = false;

    /**
     * The thread wakes every 4 seconds. If LastRecive is still empty from the previous ping, no
     * reply came in time and HandelCheck rebuilds the connection; otherwise the next ping is sent.
     * For example, a ping at 0 s with no reply causes a restart at the 4 s check.
     */
    public static void PingCreate() {
        if (Run) {
            return;
        }
        Run = true;
        TAG = DateTimeCAL.getNowDateTime();
        LastRecive = DateTimeCAL.getNowDateTime();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each thread keeps the TAG from its start, so a thread whose TAG no longer
                // matches exits its loop.
                String Tag = TAG;
                while (Run) {
                    try {
                        Thread.sleep(4000);
                    } catch (InterruptedException e1) {
                    }
                    if (Tag.equals(TAG)) {
                        if (LastRecive.equals("")) {
                            try {
                                Run = false;
                                Message msg = HandelCheck.obtainMessage(0, "");
                                HandelCheck.sendMessage(msg);
                                break;
                            } catch (Exception ex) {
                            }
                        }
                        PingSend();
                    } else {
                        break;
                    }
                }
            }
        }).start();
    }

    static String TAG = "";
    static String LastRecive = "";
    static long startTime = 0;

    public static void PingSend() {
        executor.execute(() -> {
            try {
                if (webSocketGame == null) {
                    return;
                }
                startTime = System.nanoTime();
                LastRecive = "";
                webSocketGame.send(Sync.encrypt("ping"));
            } catch (Exception e) {
            }
        });

    }

    public static String PingRecive() {
        LastRecive = DateTimeCAL.getNowDateTime();
        long stopTime = System.nanoTime();
        // Nanoseconds divided by 1,000,000 give milliseconds, so 85,000,000 ns is 85 ms. The text
        // colour changes at the 100 ms and 150 ms thresholds.
        int ping = (int) ((stopTime - startTime) / (1000 * 1000));
        if (ping < 100) {
            return "ping: <font color='#0E8937'>" + ping + " ms</font>";
        }
        if (ping < 150) {
            return "ping: <font color='#9AA311'>" + ping + " ms</font>";
        }
        return "ping: <font color='#96103B'>" + ping + " ms</font>";
    }

    public static void SETPING(String ping) {
        try {
            // An empty argument marks a ping reply, so the latency text is computed and LastRecive
            // is refreshed.
            if (ping.equals("")) {
                ping = PingRecive();
            }
            if (Connect.AC != null) {
                String VPN = "";
                if (Game.ACTIV != null) {
                    VPN = Game.ACTIV.VPN;
                }
                Connect.AC.Ping.setText(Html.fromHtml(ping + VPN));
            }
            if (Game.ACTIV != null) {
                Game.ACTIV.ping.setText(Html.fromHtml(ping + Game.ACTIV.VPN));
                // With EnableShowPing, the game screen also reports its ping, battery and
                // spectator flag for the session and asks for everyone's ping. These two sends go
                // straight from the calling thread, not through the executor.
                if (Game.ACTIV.EnableShowPing) {
                    if (webSocketGame != null) {
                        webSocketGame.send(Sync.encrypt("pinguser~" + Game.Seasion + "~" + ping + Game.ACTIV.VPN + "~" + Game.ACTIV.BATT + "~" + (Game.ViewGame ? "1" : 0)));
                        webSocketGame.send(Sync.encrypt("GETALLPing~" + Game.Seasion));
                    }
                }
            }
        } catch (Exception ex) {
        }


    }

}
