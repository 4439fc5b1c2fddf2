// Stands in for the app's server: handlers of the functions that the Rooms jobs call, and the chat-room socket.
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
                if (data.equals(c.room)) c.room = null;
                conn.send(StandInServer.encrypt("off@#!0"));
                break;
            case "getcon":
                conn.send(StandInServer.encrypt("getcon@#!" + inRoom(sp, data).size()));
                break;
            case "getfirst": {
                Room r = st.rooms.get(data);
                if (r == null || r.rows.isEmpty()) {
                    conn.send(StandInServer.encrypt("getfirst@#!0"));
                    break;
                }
                List<String> rows = r.rows.subList(Math.max(0, r.rows.size() - 50), r.rows.size());
                conn.send(StandInServer.encrypt("getfirst@#!" + String.join("``", rows)));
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

    /** Adds a message to the room and sends it to everyone in it: ID~sender~days~Tick~name~city~image~text~colour~replyId. */
    static void post(StandInServer s, StandInServer.Account a, String room, String text, String color, String reply) {
        State st = state(s);
        Room r = st.rooms.get(room);
        if (r == null) return;
        String replyId = reply == null || reply.isEmpty() ? "0" : reply;
        String row = st.nextRow.getAndIncrement() + "~" + a.uid + "~0~0~" + clean(a.name) + "~ ~"
                + (a.image.isEmpty() ? s.httpUrl() + "/Logo.gif" : a.image) + "~" + clean(text) + "~"
                + (color == null || color.isEmpty() ? "#000000" : clean(color)) + "~" + replyId;
        r.rows.add(row);
        if (st.sockets == null) return;
        for (WebSocket w : st.sockets.getConnections()) {
            SocketPart.Conn o = w.getAttachment();
            if (o != null && "chat".equals(o.kind) && room.equals(o.room) && w.isOpen())
                w.send(StandInServer.encrypt("send@#!" + row));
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
}
