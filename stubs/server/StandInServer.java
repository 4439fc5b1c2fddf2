// Stands in for the app's server (its HTTP host and its WebSocket hosts) on 127.0.0.1, for runs and tests.
package server;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The stand-in server: state in memory, an HTTP part (HttpPart) and a WebSocket part (SocketPart) for the
 * Main/API, message, chat-room, call and game sockets. Fun handlers (Main/API socket) and Cmd handlers
 * (message socket) live in Handlers; add one with api("Fun", ...) / cmd("Cmd", ...).
 */
public class StandInServer {

    /** One account as the server keeps it. */
    public static class Account {
        public final String uid;
        public final String number;
        public String name;
        public String image = "";
        /** Account secrets handed out at login / restore (the app's RUNMD5); every device has its own. */
        public final Set<String> secrets = new CopyOnWriteArraySet<>();
        /** Device reports from Messenger/Token.ashx (the posted "data" field). */
        public final List<String> devices = new CopyOnWriteArrayList<>();
        public volatile boolean subscription = false;
        public volatile boolean expelled = false;
        /** A blocked account's Main/API socket is refused with status 311. */
        public volatile boolean blocked = false;
        public String backupCode = null;

        Account(String uid, String number, String name) {
            this.uid = uid;
            this.number = number;
            this.name = name;
        }
    }

    /** One uploaded multipart request (Zeeb/Upload.ashx, Upload.ashx, Setting/Upload.ashx), kept for handlers and tests. */
    public static class Upload {
        public String path;
        public String uid;
        public Map<String, String> params;
        public Map<String, String> fields = new java.util.HashMap<>();
        /** Id of the stored file part: file(fileId), or GET /Files/<id>. */
        public String fileId;
        public String fileName;
    }

    /** A login in progress: the code sent to the number and the secret that becomes valid once it is checked. */
    static class PendingLogin {
        String code;
        String secret;
        int tries;
    }

    /** Calls a Main/API-socket handler: Fun, request Data, the account, the socket. Returns the answer Data. */
    public interface Api {
        String handle(StandInServer s, Account a, String fun, String data, org.java_websocket.WebSocket conn);
    }

    /** Calls a message-socket handler: the account and the "~" fields after Cmd. Returns the payload, or null for no answer. */
    public interface Cmd {
        String handle(StandInServer s, Account a, String cmd, String[] args, org.java_websocket.WebSocket conn);
    }

    final Map<String, Account> accountsByUid = new ConcurrentHashMap<>();
    final Map<String, Account> accountsByNumber = new ConcurrentHashMap<>();
    final Map<String, Account> accountsBySecret = new ConcurrentHashMap<>();
    final Map<String, PendingLogin> pending = new ConcurrentHashMap<>();
    final Map<String, String> lastCodes = new ConcurrentHashMap<>();
    final Map<String, Set<Account>> backupCodes = new ConcurrentHashMap<>();
    final Map<String, String> captchas = new ConcurrentHashMap<>();
    final Map<String, Account> qrLinks = new ConcurrentHashMap<>();
    /** Uploaded files by id, served again at /Files/<id>. */
    final Map<String, byte[]> files = new ConcurrentHashMap<>();
    final Map<String, Api> apis = new ConcurrentHashMap<>();
    final Map<String, Cmd> cmds = new ConcurrentHashMap<>();
    final AtomicInteger nextUid = new AtomicInteger(1000);
    final AtomicInteger nextFile = new AtomicInteger(1);
    final SecureRandom random = new SecureRandom();
    volatile boolean available = true;

    private HttpPart http;
    private SocketPart sockets;

    public StandInServer() {
        Handlers.register(this);
        HandlersStart.register(this);
        HandlersLogin.register(this);
        HandlersChat.register(this);
        HandlersPeople.register(this);
        HandlersSocial.register(this);
        HandlersRooms.register(this);
        HandlersCalendar.register(this);
        HandlersMedia.register(this);
        HandlersAccount.register(this);
        HandlersPlayer.register(this);
        HandlersRows.register(this);
    }

    // region lifecycle and URLs

    /** Binds the HTTP server and the WebSocket server on 127.0.0.1, each on a free port. */
    public synchronized StandInServer start() throws Exception {
        if (http != null) return this;
        http = new HttpPart(this);
        http.start();
        sockets = new SocketPart(this, new InetSocketAddress("127.0.0.1", 0));
        sockets.begin();
        log("started: " + httpUrl() + " and ws://127.0.0.1:" + sockets.boundPort());
        return this;
    }

    public synchronized void stop() {
        try {
            if (sockets != null) sockets.stop(1000);
        } catch (Exception ignored) {
        }
        if (http != null) http.stop();
        sockets = null;
        http = null;
    }

    public int httpPort() { return http.port(); }
    public int socketPort() { return sockets.boundPort(); }

    /** url1: the HTTP base (Data.URLSERVER), with no trailing slash. */
    public String httpUrl() { return "http://127.0.0.1:" + httpPort(); }
    /** url2: the message socket (Data.PathServer); the app appends "/?cd=…". */
    public String messageUrl() { return "ws://127.0.0.1:" + socketPort() + "/websession"; }
    /** url3: the Main/API socket (Data.MAIN); the app appends "?c=…&k=…". */
    public String mainUrl() { return "ws://127.0.0.1:" + socketPort() + "/Api/"; }
    /** url4: the chat-room socket (Data.CHAT). */
    public String chatUrl() { return "ws://127.0.0.1:" + socketPort() + "/CHAT/"; }
    /** url5: the call socket (Data.CALL). */
    public String callUrl() { return "ws://127.0.0.1:" + socketPort() + "/Call/"; }
    /** url6: the game host (Data.GameURL); the app appends "Game/?y=…". */
    public String gameUrl() { return "ws://127.0.0.1:" + socketPort() + "/"; }

    public String[] urls() {
        return new String[]{httpUrl(), messageUrl(), mainUrl(), chatUrl(), callUrl(), gameUrl()};
    }

    /**
     * Writes rows url1…url6 of TSettingApp in the app's Main.db (the file DataBase.PathSQLUSERS names),
     * the one setting through which the app finds its server. Creates the app's main tables first if the
     * file is new. The context is not needed for the path; it is taken so callers pass the app's context.
     */
    public void pointApp(android.content.Context context) {
        pointApp(urls());
    }

    static void pointApp(String[] urls) {
        String path = in.prirero.messenger.DataBase.PathSQLUSERS.replace("[IDUSER]", "Main");
        File parent = new File(path).getParentFile();
        if (parent != null) parent.mkdirs();
        in.prirero.messenger.DataBase.CreateTablesMain();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.CREATE_IF_NECESSARY);
        try {
            for (int i = 0; i < 6; i++) {
                db.execSQL("delete from TSettingApp where ID=?", new Object[]{"url" + (i + 1)});
                db.execSQL("insert into TSettingApp values(?,?)", new Object[]{"url" + (i + 1), urls[i]});
            }
        } finally {
            db.close();
        }
    }

    /** A notice the tracker shows instead of the server list (its Message~ answer), or null. */
    public volatile String notice;

    /** The server wants the app restarted (after an update): its next Main/API request (not one for the offline cache) is answered ERRORS RESTARTAPP. */
    public volatile boolean restartApp;

    /** Server notices that the notices poll (AppNotfic2) hands out, oldest first: id~title~image~colour. */
    public final List<String> notices = new CopyOnWriteArrayList<>();

    /** Adds a server notice (its picture is the server's logo); returns its id. */
    public int addNotice(String title, String colour) {
        synchronized (notices) {
            int id = notices.size() + 1;
            notices.add(id + "~" + title.replace("~", " ") + "~" + httpUrl() + "/Logo.gif~" + colour);
            return id;
        }
    }

    /** AppNotfic2 (User, Ver, Last): the first notice after the one the device showed last, or "0", in the XML string the poll reads. */
    String noticeAnswer(String last) {
        int after;
        try {
            after = Integer.parseInt(last == null ? "0" : last.trim());
        } catch (NumberFormatException e) {
            after = 0;
        }
        String answer = after >= 0 && after < notices.size() ? notices.get(after) : "0";
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><string xmlns=\"http://tempuri.org/\">" + answer + "</string>";
    }

    /** The hosts the code names itself, not through its URL setting: the tracker (report.ashx) and the notices poll (AppNotfic2). */
    static final Set<String> NAMED_HOSTS = Set.of("tracker.example", "notify.example");

    /**
     * Sends the app's requests to the hosts its code names (NAMED_HOSTS) here instead: OkHttp's (the tracker, through
     * AndroidNetworking) and HttpURLConnection's (the notices poll, https). The run and the tests call this after start().
     */
    public void routeNamedHosts(android.content.Context context) {
        int port = httpPort();
        System.setProperty("standin.http", "127.0.0.1:" + port);
        com.androidnetworking.AndroidNetworking.initialize(context, new okhttp3.OkHttpClient.Builder().addInterceptor(chain -> {
            okhttp3.Request r = chain.request();
            if (NAMED_HOSTS.contains(r.url().host()))
                r = r.newBuilder().url(r.url().newBuilder().scheme("http").host("127.0.0.1").port(port).build()).build();
            return chain.proceed(r);
        }).build());
        try {
            java.net.URL.setURLStreamHandlerFactory(new NamedHostHandlers());
        } catch (Error alreadySet) {
            // set by an earlier server in this JVM: it reads the current server from the property
        }
    }

    /** https: URLs of NAMED_HOSTS open http://&lt;standin.http&gt; with the same path and query; other https: URLs as the JDK opens them. */
    static final class NamedHostHandlers implements java.net.URLStreamHandlerFactory {
        private final java.net.URL https;

        NamedHostHandlers() {
            try {
                https = new java.net.URL("https://localhost/");
            } catch (java.net.MalformedURLException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public java.net.URLStreamHandler createURLStreamHandler(String protocol) {
            if (!protocol.equals("https")) return null;
            return new java.net.URLStreamHandler() {
                @Override
                protected java.net.URLConnection openConnection(java.net.URL u) throws java.io.IOException {
                    if (NAMED_HOSTS.contains(u.getHost()))
                        return new java.net.URL("http://" + System.getProperty("standin.http") + u.getFile()).openConnection();
                    return new java.net.URL(https, u.toExternalForm()).openConnection();
                }
            };
        }
    }

    /** The tracker's answer (report.ashx): Base64 of url1~@url2~@…~@url6, so the app keeps pointing here. */
    String trackerAnswer() {
        if (notice != null) return Base64.getEncoder().encodeToString(("Message~" + notice).getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(String.join("~@", urls()).getBytes(StandardCharsets.UTF_8));
    }

    // endregion

    // region API for tests and handlers

    /** The last login code issued for a number (printed to the log in place of an SMS), or null. */
    public String lastCode(String number) { return lastCodes.get(number); }

    /** Sets the subscription flag of the account with this number or uid (false unless a test sets it). */
    public void setSubscription(String numberOrUid, boolean on) {
        Account a = find(numberOrUid);
        if (a != null) a.subscription = on;
    }

    /** Marks the account with this number or uid as expelled (login answers -2). */
    public void setExpelled(String numberOrUid, boolean on) {
        Account a = find(numberOrUid);
        if (a != null) a.expelled = on;
    }

    /** false makes the login answer -4 (system unavailable). */
    public void setAvailable(boolean on) { available = on; }

    /** Creates (or returns) the account of a number; a login by number or user code finds only such accounts. */
    public Account registerAccount(String number, String name) {
        synchronized (accountsByNumber) {
            Account a = accountsByNumber.get(number);
            if (a != null) return a;
            a = new Account(String.valueOf(nextUid.getAndIncrement()), number, name);
            accountsByNumber.put(number, a);
            accountsByUid.put(a.uid, a);
            return a;
        }
    }

    /** Gives an account a fresh secret (what the app stores as TUser.MD5, Base64'd). */
    public String newSecret(Account a) {
        String s = randomHex(32);
        a.secrets.add(s);
        accountsBySecret.put(s, a);
        return s;
    }

    /** The account with this number or uid, or null. */
    public Account find(String numberOrUid) {
        if (numberOrUid == null) return null;
        Account a = accountsByNumber.get(numberOrUid);
        return a != null ? a : accountsByUid.get(numberOrUid);
    }

    public Account bySecret(String secret) {
        return secret == null ? null : accountsBySecret.get(secret);
    }

    public List<Account> accounts() { return new ArrayList<>(accountsByUid.values()); }

    /** Adds or replaces the handler of a Main/API-socket Fun. */
    public void api(String fun, Api h) { apis.put(fun, h); }

    /** Adds or replaces the handler of a message-socket Cmd. */
    public void cmd(String cmd, Cmd h) { cmds.put(cmd, h); }

    /** Pushes "event~Cmd~payload" to every open message socket of the account. */
    public void push(String uid, String cmd, String payload) {
        if (sockets != null) sockets.push(uid, cmd, payload);
    }

    /** The account's open message sockets (one per device logged in). */
    Set<org.java_websocket.WebSocket> messageSockets(String uid) { return sockets == null ? Set.of() : sockets.userSockets.getOrDefault(uid, Set.of()); }

    /** Closes the account's open message sockets, as a dropped connection does. */
    public void dropSockets(String uid) { if (sockets != null) for (org.java_websocket.WebSocket w : sockets.userSockets.getOrDefault(uid, java.util.Set.of())) w.closeConnection(1006, "dropped"); }

    /** Adds an account to an open message socket (LoginUser / LoginUserNEW), so its pushes reach it. */
    public void bindSocket(org.java_websocket.WebSocket conn, Account a) {
        if (sockets != null) sockets.bind(conn, a);
    }

    /** null when the account has a subscription, else the answer the app reads as "no subscription" (the given code, e.g. "-300" or "ERRORS -200"). */
    public static String subscriptionGate(Account a, String answer) {
        return a.subscription ? null : answer;
    }

    /** Uploads received so far (path, uid, query, text fields, stored file id). */
    public List<Upload> uploads() { return http.uploads; }

    /** An uploaded file, by the id in its /Files/<id> URL. */
    public byte[] file(String id) { return files.get(id); }

    // endregion

    // region shared helpers

    /** Same as Sync.encrypt: AES/CBC/PKCS5Padding, random 16-byte IV before the ciphertext, Base64 without wrapping. */
    public static String encrypt(String value) {
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(in.prirero.messenger.NumberLogin.v(), "AES"), new IvParameterSpec(iv));
            byte[] enc = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            byte[] all = new byte[16 + enc.length];
            System.arraycopy(iv, 0, all, 0, 16);
            System.arraycopy(enc, 0, all, 16, enc.length);
            return Base64.getEncoder().encodeToString(all);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Same as Sync.decrypt: "RES" when the text does not decrypt. */
    public static String decrypt(String text) {
        try {
            byte[] all = Base64.getMimeDecoder().decode(text);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(in.prirero.messenger.NumberLogin.v(), "AES"), new IvParameterSpec(all, 0, 16));
            return new String(cipher.doFinal(all, 16, all.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "RES";
        }
    }

    /** Lower-case hex MD5 of the UTF-8 bytes. */
    public static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    String randomHex(int len) {
        StringBuilder sb = new StringBuilder();
        while (sb.length() < len) sb.append(Integer.toHexString(random.nextInt(16)));
        return sb.toString();
    }

    String randomDigits(int len) {
        StringBuilder sb = new StringBuilder();
        sb.append(1 + random.nextInt(9));
        while (sb.length() < len) sb.append(random.nextInt(10));
        return sb.toString();
    }

    String storeFile(byte[] data) {
        String id = nextFile.getAndIncrement() + "";
        files.put(id, data);
        return id;
    }

    static void log(String s) {
        System.out.println("[stand-in server] " + s);
    }

    // endregion

    /** Runs the server alone and prints its six URLs (rows url1…url6); stops on Ctrl-C. */
    public static void main(String[] args) throws Exception {
        StandInServer s = new StandInServer().start();
        String[] u = s.urls();
        for (int i = 0; i < u.length; i++) System.out.println("url" + (i + 1) + "=" + u[i]);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        Thread.currentThread().join();
    }
}
