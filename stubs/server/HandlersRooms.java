// Stands in for the app's server: handlers of the functions that the Rooms jobs call, the chat-room socket and the game host's socket.
package server;

import org.java_websocket.WebSocket;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicInteger;

/** Handlers added by the Rooms jobs; registered by StandInServer. */
public final class HandlersRooms {

    private HandlersRooms() {
    }

    /** A public room: its id, name, notice ("0" for none, else shown instead of entering) and its messages (rows as chat.DataChat reads them). */
    static final class Room {
        final String id, name, notice, enableChat;
        final List<String> rows = new CopyOnWriteArrayList<>();

        Room(String id, String name, String notice, String enableChat) {
            this.id = id;
            this.name = name;
            this.notice = notice;
            this.enableChat = enableChat;
        }
    }

    /** A message held until its sender answers the captcha. */
    static final class Held {
        final String room, text, color, reply;

        Held(String room, String text, String color, String reply) {
            this.room = room;
            this.text = text;
            this.color = color;
            this.reply = reply;
        }
    }

    static final class State {
        final Map<String, Room> rooms = java.util.Collections.synchronizedMap(new java.util.LinkedHashMap<>());
        final AtomicInteger nextRow = new AtomicInteger(1);
        final AtomicInteger nextBlock = new AtomicInteger(1);
        /** Accounts that have answered the rooms' captcha. */
        final Set<String> verified = new CopyOnWriteArraySet<>();
        final Map<String, Held> held = new ConcurrentHashMap<>();
        /** Chat blocks: records ID~blocked uid~type (TBLOCKP), per blocking account. */
        final Map<String, List<String>> blocks = new ConcurrentHashMap<>();

        /** The server's sockets, known from the first chat-room frame. */
        volatile SocketPart sockets;
    }

    private static final Map<StandInServer, State> STATES = new WeakHashMap<>();

    static State state(StandInServer s) {
        synchronized (STATES) {
            return STATES.computeIfAbsent(s, k -> new State());
        }
    }

    static void register(StandInServer s) {
        registerGames(s);
        State st = state(s);
        st.rooms.put("1", new Room("1", "اتاق عمومی", "0", "1"));
        st.rooms.put("2", new Room("2", "اتاق جوانان", "0", "1"));
        st.rooms.put("3", new Room("3", "اتاق اطلاع رسانی", "این اتاق فقط برای خواندن است", "0"));

        // a right captcha answer lets the sender's held room message through
        StandInServer.Api check = s.apis.get("CAPCheck");
        s.api("CAPCheck", (sv, a, fun, data, conn) -> {
            String answer = check.handle(sv, a, fun, data, conn);
            if (answer.contains("-602")) {
                State t = state(sv);
                t.verified.add(a.uid);
                Held h = t.held.remove(a.uid);
                if (h != null) post(sv, a, h.room, h.text, h.color, h.reply);
            }
            return answer;
        });
        s.api("BlockChat", (sv, a, fun, data, conn) -> {
            String uid = data.split("`")[0].trim();
            if (uid.equals(a.uid) || sv.find(uid) == null) return "کاربر یافت نشد";
            List<String> l = state(sv).blocks.computeIfAbsent(a.uid, k -> new CopyOnWriteArrayList<>());
            for (String r : l) if (r.split("~")[1].equals(uid)) return "کاربر قبلا بلاک شده است";
            l.add(state(sv).nextBlock.getAndIncrement() + "~" + uid + "~5");
            return "کاربر بلاک شد";
        });
        if (!s.apis.containsKey("GetListBlock")) {
            s.api("GetListBlock", (sv, a, fun, data, conn) -> {
                int after;
                try {
                    after = Integer.parseInt(data.trim());
                } catch (NumberFormatException e) {
                    after = 0;
                }
                List<String> out = new ArrayList<>();
                for (String r : state(sv).blocks.getOrDefault(a.uid, new ArrayList<>()))
                    if (Integer.parseInt(r.split("~")[0]) > after) out.add(r);
                return out.isEmpty() ? "0" : String.join("`", out);
            });
        }
    }

    /** An account's chat blocks (ID~uid~type). */
    public static List<String> blocksOf(StandInServer s, StandInServer.Account a) {
        return state(s).blocks.getOrDefault(a.uid, new ArrayList<>());
    }

    /** Marks an account as having answered the rooms' captcha before. */
    public static void verified(StandInServer s, StandInServer.Account a) {
        state(s).verified.add(a.uid);
    }

    /** How many accounts are in a room now. */
    public static int online(StandInServer s, String room) {
        SocketPart sp = state(s).sockets;
        return sp == null ? 0 : inRoom(sp, room).size();
    }

    /** What the captcha image shows to the account (the code the server expects), as a reader of the image sees it. */
    public static String captchaShown(StandInServer s, StandInServer.Account a) {
        return s.captchas.get(a.uid);
    }

    /** Chat-room socket frame Fun`Data; answers Fun@#!Data. */
    static void chat(SocketPart sp, WebSocket conn, SocketPart.Conn c, String plain) {
        StandInServer s = sp.s;
        State st = state(s);
        st.sockets = sp;
        String[] f = plain.split("`", 2);
        String fun = f[0], data = f.length > 1 ? f[1] : "";
        if (c.account == null) {
            conn.send(StandInServer.encrypt(fun + "@#!ERRORS LogOut"));
            return;
        }
        if (fun.isEmpty() && data.startsWith("SETROOM!")) {
            String room = data.substring(8);
            if (c.room == null) {
                // a socket not yet in a room names one: the room list follows, in which the app finds the room and enters it ("On")
                conn.send(StandInServer.encrypt("getroom@#!" + roomList(sp, st)));
            } else if (st.rooms.containsKey(room)) {
                c.room = room;
            }
            return;
        }
        switch (fun) {
            case "getroom":
                conn.send(StandInServer.encrypt("getroom@#!" + roomList(sp, st)));
                break;
            case "On":
                if (!st.rooms.containsKey(data)) {
                    conn.send(StandInServer.encrypt("On@#!ERRORS x~اتاق یافت نشد"));
                    break;
                }
                c.room = data;
                conn.send(StandInServer.encrypt("On@#!OK"));
                break;
            case "Off":
                if (data.equals(c.room)) c.room = c.live = null;
                conn.send(StandInServer.encrypt("off@#!0"));
                break;
            case "getcon":
                conn.send(StandInServer.encrypt("getcon@#!" + inRoom(sp, data).size()));
                break;
            case "getfirst": {
                Room r = st.rooms.get(data);
                if (r == null) {
                    conn.send(StandInServer.encrypt("getfirst@#!0"));
                    break;
                }
                // the history and the socket's live rows part under the room's lock, as post adds: a row comes in the one or the other
                synchronized (r) {
                    List<String> rows = r.rows.subList(Math.max(0, r.rows.size() - 50), r.rows.size());
                    conn.send(StandInServer.encrypt("getfirst@#!" + (rows.isEmpty() ? "0" : String.join("``", rows))));
                    c.live = data;
                }
                break;
            }
            case "ListUserOnline": {
                List<String> users = new ArrayList<>();
                for (SocketPart.Conn o : inRoom(sp, data))
                    users.add(o.account.uid + "~" + clean(o.account.name) + "~0~" + (o.account.image.isEmpty() ? s.httpUrl() + "/Logo.gif" : o.account.image));
                conn.send(StandInServer.encrypt("ListUserOnline@#!" + (users.isEmpty() ? "0" : String.join("`", users))));
                break;
            }
            case "send": {
                String[] m = (data + "````").split("`", -1);
                Room r = st.rooms.get(m[0]);
                if (r == null || !m[0].equals(c.room)) {
                    conn.send(StandInServer.encrypt("send@#!ERRORS x~ابتدا وارد اتاق شوید"));
                } else if (!r.enableChat.equals("1")) {
                    conn.send(StandInServer.encrypt("send@#!ERRORS x~ارسال پیام در این اتاق بسته است"));
                } else if (!st.verified.contains(c.account.uid)) {
                    // a first message in the rooms waits for the captcha
                    st.held.put(c.account.uid, new Held(m[0], m[1], m[2], m[3]));
                    conn.send(StandInServer.encrypt("send@#!ERRORS -600"));
                } else {
                    post(s, c.account, m[0], m[1], m[2], m[3]);
                }
                break;
            }
            default:
                conn.send(StandInServer.encrypt(fun + "@#!-100"));
        }
    }

    /** Adds a message to the room and sends it to everyone in it whose history of the room has been answered: ID~sender~days~Tick~name~city~image~text~colour~replyId. */
    static void post(StandInServer s, StandInServer.Account a, String room, String text, String color, String reply) {
        State st = state(s);
        Room r = st.rooms.get(room);
        if (r == null) return;
        String replyId = reply == null || reply.isEmpty() ? "0" : reply;
        String row = st.nextRow.getAndIncrement() + "~" + a.uid + "~0~0~" + clean(a.name) + "~ ~"
                + (a.image.isEmpty() ? s.httpUrl() + "/Logo.gif" : a.image) + "~" + clean(text) + "~"
                + (color == null || color.isEmpty() ? "#000000" : clean(color)) + "~" + replyId;
        synchronized (r) {
            r.rows.add(row);
            if (st.sockets == null) return;
            for (WebSocket w : st.sockets.getConnections()) {
                SocketPart.Conn o = w.getAttachment();
                if (o != null && "chat".equals(o.kind) && room.equals(o.room) && room.equals(o.live) && w.isOpen())
                    w.send(StandInServer.encrypt("send@#!" + row));
            }
        }
    }

    private static String roomList(SocketPart sp, State st) {
        List<String> l = new ArrayList<>();
        synchronized (st.rooms) {
            for (Room r : st.rooms.values())
                l.add(r.id + "~" + r.name + "~" + inRoom(sp, r.id).size() + " نفر آنلاین~" + sp.s.httpUrl() + "/Image/room" + r.id + ".png~" + r.notice + "~" + r.enableChat);
        }
        return String.join("`", l);
    }

    private static List<SocketPart.Conn> inRoom(SocketPart sp, String room) {
        List<SocketPart.Conn> l = new ArrayList<>();
        for (WebSocket w : sp.getConnections()) {
            SocketPart.Conn o = w.getAttachment();
            if (o != null && "chat".equals(o.kind) && room.equals(o.room) && o.account != null && w.isOpen()) l.add(o);
        }
        return l;
    }

    private static String clean(String v) {
        return v == null ? "" : v.replace("~", "").replace("`", "").replace("@#!", "");
    }

    // region game socket

    /** A game session: its players (the first is the admin of a private one), invitations, kicks, stake and watchers. */
    public static final class GameSession {
        public final String id, game;
        /** Players the match needs (the type of game, "ID-Type"). */
        public final int size;
        public final boolean priv, priv2;
        public final List<String> players = new CopyOnWriteArrayList<>();
        public final Set<String> invited = new CopyOnWriteArraySet<>();
        public final Set<String> kicked = new CopyOnWriteArraySet<>();
        public final Set<String> watchers = new CopyOnWriteArraySet<>();
        public volatile int coin = 100;
        public volatile boolean started;

        GameSession(String id, String game, int size, boolean priv, boolean priv2) {
            this.id = id;
            this.game = game;
            this.size = size;
            this.priv = priv;
            this.priv2 = priv2;
        }
    }

    /** A game invitation sent through the message socket (OtherDevicePlay): the inviter and the fields after the invited uid. */
    public static final class Invitation {
        public final String from;
        public final String[] fields;

        Invitation(String from, String[] fields) {
            this.from = from;
            this.fields = fields;
        }
    }

    static final class Games {
        final Map<String, GameSession> sessions = new ConcurrentHashMap<>();
        final Map<String, List<Invitation>> invitations = new ConcurrentHashMap<>();
    }

    private static final Map<StandInServer, Games> GAMES = new WeakHashMap<>();

    static Games games(StandInServer s) {
        synchronized (GAMES) {
            return GAMES.computeIfAbsent(s, k -> new Games());
        }
    }

    /** OtherDevicePlay~uid~mode~link~Fun~Code~title~image: kept for the account it names (its device gets it from there). */
    static void registerGames(StandInServer s) {
        s.cmd("OtherDevicePlay", (sv, a, cmd, args, conn) -> {
            if (args.length < 2 || sv.find(args[0]) == null) return "کاربر یافت نشد";
            String[] rest = new String[args.length - 1];
            System.arraycopy(args, 1, rest, 0, rest.length);
            games(sv).invitations.computeIfAbsent(args[0], k -> new CopyOnWriteArrayList<>()).add(new Invitation(a.uid, rest));
            return "OK";
        });
    }

    /** The first of the public rooms (the home page's room row). */
    static Room firstRoom(StandInServer s) {
        return state(s).rooms.values().iterator().next();
    }

    /** A match under way that the account does not play in (the home page's row to watch it), or null. */
    static GameSession runningMatch(StandInServer s, StandInServer.Account a) {
        for (GameSession gs : games(s).sessions.values()) if (gs.started && !gs.players.contains(a.uid)) return gs;
        return null;
    }

    /** The invitations that reached the account. */
    public static List<Invitation> invitations(StandInServer s, StandInServer.Account a) {
        return games(s).invitations.getOrDefault(a.uid, new ArrayList<>());
    }

    public static GameSession session(StandInServer s, String id) {
        return games(s).sessions.get(id);
    }

    /** The board page of the game host (not rebuilt) for a session. */
    public static String boardUrl(StandInServer s, String session) {
        return s.httpUrl() + "/Game/board.html?s=" + session;
    }

    /** Game socket frame cmd~args (ui.game.Syncer); answers cmd~args as ui.game.Process reads them. */
    static void game(SocketPart sp, WebSocket conn, SocketPart.Conn c, String plain) {
        StandInServer s = sp.s;
        String[] f = plain.split("~", -1);
        if (f[0].equals("ping")) {
            send(conn, "ping");
            return;
        }
        if (c.account == null) {
            send(conn, "ShowMessageEnd~خطا~ابتدا وارد حساب خود شوید");
            return;
        }
        Games g = games(s);
        String me = c.account.uid;
        GameSession gs = f.length > 1 ? g.sessions.get(f[f[0].equals("Connect") ? Math.min(3, f.length - 1) : 1]) : null;
        switch (f[0]) {
            case "LoadDataGame":
                send(conn, "LoadDataGame~" + s.httpUrl() + "/Image/game" + (f.length > 1 ? f[1] : "1") + ".png");
                break;
            case "Connect": {
                if (f.length < 6) break;
                if (f[3].equals("0")) gs = f[4].equals("1") ? null : waiting(g, f[1], f[2], me);
                if (f[3].equals("0") && gs == null) {
                    gs = new GameSession(s.randomHex(32), f[1], size(f[2]), f[4].equals("1"), f[5].equals("1"));
                    g.sessions.put(gs.id, gs);
                } else if (gs == null) {
                    send(conn, "ShowMessageEnd~خطا~بازی یافت نشد");
                    break;
                } else if (gs.kicked.contains(me)) {
                    send(conn, "KICK~" + gs.id);
                    break;
                } else if (!gs.players.contains(me) && (gs.started || (gs.priv && !gs.invited.contains(me)))) {
                    send(conn, "ShowMessageEnd~خطا~" + (gs.started ? "بازی شروع شده است" : "این بازی خصوصی است"));
                    break;
                }
                c.session = gs.id;
                send(conn, "Seasion~" + gs.id);
                send(conn, "NameGame~بازی " + gs.game);
                send(conn, "countCoin~" + gs.coin + " سکه");
                if (!gs.players.contains(me)) {
                    gs.players.add(me);
                    toSession(sp, gs, me, "ConnectAdd~" + me + "~" + clean(c.account.name));
                }
                players(sp, gs);
                if (!gs.started && gs.players.size() >= gs.size) {
                    gs.started = true;
                    toSession(sp, gs, null, "SuccessMatch~" + gs.id + "~" + gs.size);
                }
                break;
            }
            case "GetInfoConnect":
                if (gs == null) {
                    send(conn, "ShowMessageEnd~خطا~بازی یافت نشد");
                } else if (gs.kicked.contains(me)) {
                    send(conn, "KICK~" + gs.id);
                } else if (gs.players.contains(me)) {
                    c.session = gs.id;
                    send(conn, gs.started ? "URLGame~" + boardUrl(s, gs.id) + "&u=" + me : "Seasion~" + gs.id);
                    if (!gs.started) players(sp, gs);
                } else if (gs.started || (gs.priv && !gs.invited.contains(me))) {
                    send(conn, "ShowMessageEnd~خطا~" + (gs.started ? "بازی شروع شده است" : "این بازی خصوصی است"));
                } else {
                    send(conn, "NameGame~بازی " + gs.game);
                    send(conn, "countCoin~" + gs.coin + " سکه");
                    StandInServer.Account admin = s.find(gs.players.isEmpty() ? "" : gs.players.get(0));
                    send(conn, "MessageShowReq~دعوت به بازی~" + (admin == null ? "" : clean(admin.name) + " ") + "شما را به بازی با " + gs.coin + " سکه دعوت کرده است");
                }
                break;
            case "ViewGame":
                if (gs == null || !gs.started) {
                    send(conn, "Toast~بازی هنوز شروع نشده است");
                    break;
                }
                c.session = gs.id;
                gs.watchers.add(me);
                send(conn, "URLGame~" + boardUrl(s, gs.id) + "&v=1");
                break;
            case "CheckFriend": {
                StandInServer.Account friend = f.length > 2 ? s.find(f[2]) : null;
                if (gs == null || !gs.priv || gs.started || gs.players.isEmpty() || !gs.players.get(0).equals(me)) {
                    send(conn, "Toast~فقط سازنده بازی خصوصی می تواند دعوت کند");
                } else if (friend == null || gs.kicked.contains(friend.uid)) {
                    send(conn, "Toast~کاربر یافت نشد");
                } else {
                    gs.invited.add(friend.uid);
                    send(conn, "RequestFriend~" + friend.uid);
                    send(conn, "TextShow~دعوت برای " + clean(friend.name) + " ارسال شد");
                }
                break;
            }
            case "KICK": {
                String uid = f.length > 2 ? f[2] : "";
                if (gs == null || !gs.priv || gs.players.isEmpty() || !gs.players.get(0).equals(me) || uid.equals(me) || !gs.players.contains(uid)) {
                    send(conn, "Toast~امکان خارج کردن این کاربر نیست");
                    break;
                }
                toSession(sp, gs, null, "KICK~" + gs.id, uid);
                gs.players.remove(uid);
                gs.invited.remove(uid);
                gs.kicked.add(uid);
                players(sp, gs);
                break;
            }
            case "SetCoin": {
                int coin;
                try {
                    coin = Integer.parseInt(f.length > 2 ? f[2].trim() : "");
                } catch (NumberFormatException e) {
                    coin = -1;
                }
                if (gs == null || !gs.priv || gs.started || gs.players.isEmpty() || !gs.players.get(0).equals(me)) {
                    send(conn, "Toast~فقط سازنده بازی خصوصی سکه را تعیین می کند");
                } else if (coin < 1 || (!gs.priv2 && coin > 5000)) {
                    send(conn, "Toast~تعداد سکه مجاز نیست");
                    send(conn, "SetCoin~" + gs.coin);
                } else {
                    gs.coin = coin;
                    toSession(sp, gs, null, "SetCoin~" + coin);
                    toSession(sp, gs, null, "countCoin~" + coin + " سکه");
                }
                break;
            }
            case "CancellConnect":
                for (GameSession x : g.sessions.values()) {
                    if (!x.started && x.players.remove(me)) players(sp, x);
                    x.watchers.remove(me);
                }
                break;
            case "pinguser":
            case "GETALLPing":
                break;
            default: {
                // a frame of the board (a move, a sticker): to the others in the session, players and watchers
                GameSession own = c.session == null ? null : g.sessions.get(c.session);
                if (own != null && own.started && own.players.contains(me)) toSession(sp, own, me, plain);
            }
        }
    }

    private static int size(String type) {
        try {
            return Math.max(2, Integer.parseInt(type.trim()));
        } catch (NumberFormatException e) {
            return 2;
        }
    }

    /** A public session of this game and type that waits for players. */
    private static GameSession waiting(Games g, String game, String type, String me) {
        for (GameSession x : g.sessions.values())
            if (!x.priv && !x.started && x.game.equals(game) && x.size == size(type) && !x.players.contains(me) && !x.kicked.contains(me)) return x;
        return null;
    }

    /** The players list of the connect screen: uid!name!image entries joined by "@". */
    private static void players(SocketPart sp, GameSession gs) {
        List<String> l = new ArrayList<>();
        for (String uid : gs.players) {
            StandInServer.Account a = sp.s.find(uid);
            if (a != null) l.add(uid + "!" + clean(a.name).replace("!", "").replace("@", "") + "!" + (a.image.isEmpty() ? sp.s.httpUrl() + "/Logo.gif" : a.image));
        }
        toSession(sp, gs, null, "ClearLogConnect");
        toSession(sp, gs, null, "TextShow~" + String.join("@", l));
    }

    /** Sends a frame to the game sockets in the session (but the one of except), or only to the account only names. */
    private static void toSession(SocketPart sp, GameSession gs, String except, String frame, String... only) {
        for (WebSocket w : sp.getConnections()) {
            SocketPart.Conn o = w.getAttachment();
            if (o == null || !"game".equals(o.kind) || o.account == null || !w.isOpen() || !gs.id.equals(o.session)) continue;
            String uid = o.account.uid;
            if (uid.equals(except) || (only.length > 0 && !uid.equals(only[0]))) continue;
            if (gs.players.contains(uid) || gs.watchers.contains(uid)) send(w, frame);
        }
    }

    private static void send(WebSocket w, String frame) {
        w.send(StandInServer.encrypt(frame));
    }

    // endregion
}
