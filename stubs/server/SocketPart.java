// Stands in for the app's server: its WebSocket hosts (Main/API socket, message socket, chat-room, call and game sockets).
package server;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import server.StandInServer.Account;

/** All sockets on one port, told apart by the path the app opens: /Api/, /websession, /CHAT/, /Call/, /Game/. */
class SocketPart extends WebSocketServer {

    /** What the server knows about one open socket. */
    static class Conn {
        String kind;
        String secret;
        Account account;
        final Set<Account> accounts = new CopyOnWriteArraySet<>();
        String room;
        /** The room whose history (getfirst) this chat-room socket has been answered: its live rows come from then on. */
        String live;
        String session;
        /** The device model a message socket logged in with (its login frame's "MODEL-token" field, before the token). */
        String device;
    }

    final StandInServer s;
    private final CountDownLatch started = new CountDownLatch(1);
    private volatile int port;
    /** Open message sockets per uid, for pushes. */
    final Map<String, Set<WebSocket>> userSockets = new ConcurrentHashMap<>();

    SocketPart(StandInServer s, InetSocketAddress address) {
        super(address);
        this.s = s;
        setReuseAddr(true);
    }

    void begin() throws InterruptedException {
        start();
        if (!started.await(10, TimeUnit.SECONDS)) throw new IllegalStateException("WebSocket server did not start");
        port = getPort();
    }

    int boundPort() {
        return port;
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    /** A blocked account's Main/API socket is refused with HTTP status 311 (what the app reads as a server block). */
    @Override
    public org.java_websocket.handshake.ServerHandshakeBuilder onWebsocketHandshakeReceivedAsServer(WebSocket conn, org.java_websocket.drafts.Draft draft, ClientHandshake hs) throws org.java_websocket.exceptions.InvalidDataException {
        String res = hs.getResourceDescriptor();
        Map<String, String> q = HttpPart.params(res.contains("?") ? res.substring(res.indexOf('?') + 1) : "");
        String plain = res.startsWith("/Api") && q.get("k") != null ? StandInServer.decrypt(q.get("k")) : "RES";
        Account a = plain.equals("RES") ? null : s.bySecret(plain.split("!")[0]);
        if (a != null && a.blocked) {
            try {
                ((org.java_websocket.WebSocketImpl) conn).getChannel().write(java.nio.ByteBuffer.wrap("HTTP/1.1 311 Blocked\r\nContent-Length: 0\r\n\r\n".getBytes(java.nio.charset.StandardCharsets.US_ASCII)));
            } catch (java.io.IOException ignored) {
            }
            throw new org.java_websocket.exceptions.InvalidDataException(org.java_websocket.framing.CloseFrame.POLICY_VALIDATION, "311");
        }
        return super.onWebsocketHandshakeReceivedAsServer(conn, draft, hs);
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake hs) {
        String res = hs.getResourceDescriptor();
        String path = res.contains("?") ? res.substring(0, res.indexOf('?')) : res;
        Map<String, String> q = HttpPart.params(res.contains("?") ? res.substring(res.indexOf('?') + 1) : "");
        Conn c = new Conn();
        if (path.startsWith("/Api")) c.kind = "api";
        else if (path.startsWith("/websession")) c.kind = "msg";
        else if (path.startsWith("/CHAT")) c.kind = "chat";
        else if (path.startsWith("/Game")) c.kind = "game";
        else c.kind = "call";
        if (c.kind.equals("call")) c.session = res;
        String key = q.get("k") != null ? q.get("k") : q.get("x");
        if (key != null) {
            String plain = StandInServer.decrypt(key);
            if (!plain.equals("RES")) {
                c.secret = plain.split("!")[0];
                c.account = s.bySecret(c.secret);
            }
        }
        conn.setAttachment(c);
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        Conn c = conn.getAttachment();
        if (c == null) return;
        for (Account a : c.accounts) {
            Set<WebSocket> set = userSockets.get(a.uid);
            if (set != null) set.remove(conn);
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        StandInServer.log("socket error: " + ex);
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        Conn c = conn.getAttachment();
        String plain = StandInServer.decrypt(text);
        if (c == null || plain.equals("RES")) {
            StandInServer.log("frame that does not decrypt, ignored");
            return;
        }
        try {
            switch (c.kind) {
                case "api": api(conn, c, plain); break;
                case "msg": message(conn, c, plain); break;
                case "chat": chat(conn, c, plain); break;
                case "game": game(conn, c, plain); break;
                default: relay(conn, c, text);
            }
        } catch (Exception e) {
            StandInServer.log("error on " + c.kind + " frame: " + e);
        }
    }

    // region Main/API socket

    /** Request Fun ø Data ø md5(Fun+RUNMD5+md5(Data)) ø Offline ø FUNRE ø iduser ø MD5 ø md5(Data); answer iduser ø Fun ø Data ø 0 ø answer ø Offline ø FUNRE. */
    private void api(WebSocket conn, Conn c, String plain) {
        String[] f = plain.split("ø", -1);
        if (f.length < 8) return;
        String fun = f[0], data = f[1], sign = f[2], offline = f[3], funre = f[4], md5 = f[6];
        Account a = s.bySecret(md5);
        String answer;
        if (a == null) {
            answer = "ERRORS LogOut";
        } else if (a.expelled) {
            answer = "ERRORS NOTUSE";
        } else if (s.restartApp && !offline.equals("true")) {
            s.restartApp = false;
            answer = "ERRORS RESTARTAPP";
        } else if (!signed(sign, fun, data, c.secret) && !signed(sign, fun, data, md5)) {
            answer = "-100";
        } else if (!s.apis.containsKey(fun)) {
            answer = "-100";
        } else {
            answer = s.apis.get(fun).handle(s, a, fun, data, conn);
        }
        if (answer == null) return;
        String id = a != null ? a.uid : f[5];
        conn.send(StandInServer.encrypt(id + "ø" + fun + "ø" + data + "ø0ø" + answer.replace("ø", "") + "ø" + offline + "ø" + funre));
    }

    private static boolean signed(String sign, String fun, String data, String secret) {
        if (secret == null) return false;
        return trim0(sign).equals(trim0(StandInServer.md5(fun + secret + StandInServer.md5(data))));
    }

    /** Compares digests whatever their case and leading zeros. */
    private static String trim0(String hex) {
        return hex.toLowerCase().replaceFirst("^0+", "");
    }

    // endregion

    // region message socket

    /** Login frame KEY~MODEL-token~30.9~…~session~Login~SES~; requests token`iduser`Cmd~a~b; answers token~Cmd~payload. */
    private void message(WebSocket conn, Conn c, String plain) {
        if (plain.contains("~Login~SES~") && !plain.contains("`")) {
            Account a = s.bySecret(plain.split("~")[0]);
            if (a == null) {
                conn.send(StandInServer.encrypt("event~LogOut~36085"));
                return;
            }
            c.secret = plain.split("~")[0];
            c.account = a;
            c.device = plain.split("~")[1].substring(0, Math.max(0, plain.split("~")[1].lastIndexOf('-')));
            bind(conn, a);
            conn.send(StandInServer.encrypt("event~LoginSuccess~``" + a.uid + "``"));
            conn.send(StandInServer.encrypt("YOURPDATE~1"));
            return;
        }
        String[] f = plain.split("`", 3);
        if (f.length < 3) return;
        String token = f[0];
        Account a = c.account;
        for (Account x : c.accounts) if (x.uid.equals(f[1])) a = x;
        String[] parts = f[2].split("~", -1);
        String cmd = parts[0];
        if (a == null) {
            conn.send(StandInServer.encrypt(token + "~LoginAgain~"));
            return;
        }
        String[] args = new String[parts.length - 1];
        System.arraycopy(parts, 1, args, 0, args.length);
        StandInServer.Cmd h = s.cmds.get(cmd);
        String payload = h == null ? "-100" : h.handle(s, a, cmd, args, conn);
        if (payload != null) conn.send(StandInServer.encrypt(token + "~" + cmd + "~" + payload));
    }

    /** Adds an account to a message socket, so its pushes reach that socket. */
    void bind(WebSocket conn, Account a) {
        Conn c = conn.getAttachment();
        c.accounts.add(a);
        userSockets.computeIfAbsent(a.uid, k -> new CopyOnWriteArraySet<>()).add(conn);
    }

    void push(String uid, String cmd, String payload) {
        Set<WebSocket> set = userSockets.get(uid);
        if (set == null) return;
        for (WebSocket w : set) {
            if (w.isOpen()) w.send(StandInServer.encrypt("event~" + cmd + "~" + payload));
        }
    }

    // endregion

    // region chat-room socket

    /** Frames Fun`Data; answers Fun@#!Data (HandlersRooms). */
    private void chat(WebSocket conn, Conn c, String plain) {
        HandlersRooms.chat(this, conn, c, plain);
    }

    // endregion

    // region game and call sockets

    /** Frames cmd~args; answers cmd~args (HandlersRooms). */
    private void game(WebSocket conn, Conn c, String plain) {
        HandlersRooms.game(this, conn, c, plain);
    }

    /** Sends a frame to the other sockets of the same kind and session (a call socket's session is its path's query). */
    private void relay(WebSocket conn, Conn c, String frame) {
        for (WebSocket w : getConnections()) {
            if (w == conn || !w.isOpen()) continue;
            Conn o = w.getAttachment();
            if (o != null && c.kind.equals(o.kind) && o.session != null && o.session.equals(c.session)) w.send(frame);
        }
    }

    // endregion
}
