// Stands in for the app's server: handlers of the functions that the Chat jobs call.
package server;

import org.java_websocket.WebSocket;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicInteger;

import server.StandInServer.Account;

/**
 * Handlers added by the Chat jobs; registered by StandInServer.
 * Conversations (user to user "1", group "2", channel "3") with their members and messages; each
 * member has its own view of a conversation (unread count, pin, cleared part, in the list or not,
 * blocked). Pushes on the message socket:
 * ListMain = rows of TProfile (ID~MD5~idGroup~TypeGroup~Name~Command~Imageurl~CountNoRead~
 * LastIDMessage~DateEdit~PinOnTheMessageid~Silent~Pin~BackGround), "`" between rows;
 * ListMessage (also the answer of ListMessageAfter, ListMessage and SendMessage) = "MD5``row``row",
 * a row being the TMessages columns ID@^@ME@^@MessageForward@^@Message@^@Readed@^@Replayid@^@
 * DateIN@^@IDUser@^@Setting@^@Edit as the receiving account sees them.
 */
public final class HandlersChat {

    private HandlersChat() {
    }

    public static final class Conv {
        public final String md5;
        public final String type;
        public final String id;
        public String name = "";
        public String image = "";
        public final Set<String> members = new CopyOnWriteArraySet<>();
        public final List<Msg> messages = new CopyOnWriteArrayList<>();

        Conv(String md5, String type, String id) {
            this.md5 = md5;
            this.type = type;
            this.id = id;
        }
    }

    public static final class Msg {
        public int id;
        public String from;
        public String body;
        public String reply = "0";
        public String forward = "0";
        public String date;
        public volatile boolean read;
        public final Set<String> hiddenFor = new CopyOnWriteArraySet<>();
    }

    /** One member's view of a conversation. */
    public static final class View {
        public volatile int unread;
        public volatile String pin = "0";
        public volatile int clearedUpTo;
        public volatile boolean listed = true;
        public volatile boolean blocked;
    }

    static final class State {
        final AtomicInteger nextMsg = new AtomicInteger(1);
        final AtomicInteger nextConv = new AtomicInteger(1);
        final AtomicInteger nextGroup = new AtomicInteger(500001);
        final Map<String, Conv> convs = new ConcurrentHashMap<>();
        final Map<String, Map<String, View>> views = new ConcurrentHashMap<>();
        /** Each account's GIFs (ListGif): id → link, w, h, last use (the app's Sort), size; a new account starts with the store's first two. */
        final Map<String, Map<String, String[]>> gifs = new ConcurrentHashMap<>();
        /** Each account's sticker packs' last use (STICKERUSED): pack → time, the Sort getSticker answers. */
        final Map<String, Map<String, String>> stickerUse = new ConcurrentHashMap<>();
    }

    /** The GIF store's GIFs (GifStore pages), ids 1…STORE_GIFS, served as /Sticker/gif/&lt;id&gt;.gif. */
    static final int STORE_GIFS = 12;
    /** The sticker packs: id, stickers, file type. */
    static final String[][] PACKS = {{"1", "9", "png"}, {"2", "9", "png"}};

    private static final Map<StandInServer, State> STATES = new WeakHashMap<>();

    static synchronized State state(StandInServer s) {
        return STATES.computeIfAbsent(s, k -> new State());
    }

    static void register(StandInServer s) {
        s.cmd("ListMain", HandlersChat::listMain);
        s.cmd("ListMessage", HandlersChat::listMessage);
        s.cmd("ListMessageAfter", HandlersChat::listMessage);
        s.cmd("ListMessageAfterTO", HandlersChat::listMessage);
        s.cmd("SendMessage", HandlersChat::sendMessage);
        s.cmd("readedMessage", HandlersChat::readed);
        s.cmd("readedMessageGroup", HandlersChat::readed);
        s.cmd("PinMain", (x, a, c, args, conn) -> { view(x, a.uid, arg(args, 0)).pin = "1"; return "."; });
        s.cmd("PinMainDel", (x, a, c, args, conn) -> { view(x, a.uid, arg(args, 0)).pin = "0"; return "."; });
        s.cmd("CleanMessage", HandlersChat::clean);
        s.cmd("RemoveInList", (x, a, c, args, conn) -> { view(x, a.uid, arg(args, 0)).listed = false; return arg(args, 0); });
        s.cmd("RemoveChanel", HandlersChat::leave);
        s.cmd("BLOCK", HandlersChat::block);
        s.cmd("RemoveOneMessageME", HandlersChat::removeOne);
        s.cmd("Typing", HandlersChat::typing);
        s.cmd("getSticker", HandlersChat::stickers);
        s.cmd("STICKERUSED", HandlersChat::stickerUsed);
        s.cmd("ListGif", (x, a, c, args, conn) -> gifList(x, a));
        s.cmd("GifUSED", (x, a, c, args, conn) -> {
            String[] g = gifs(x, a).get(arg(args, 0));
            if (g != null) g[3] = stamp();
            return ".";
        });
        s.cmd("AddGif", HandlersChat::addGif);
        s.api("GifStore", HandlersChat::gifStore);
    }

    // region for tests: state a test starts from, and what it checks

    /** The conversation between two accounts (made on first use), in both lists. */
    public static String direct(StandInServer s, Account a, Account b) {
        String md5 = StandInServer.md5("P" + Math.min(Integer.parseInt(a.uid), Integer.parseInt(b.uid))
                + "-" + Math.max(Integer.parseInt(a.uid), Integer.parseInt(b.uid)));
        State st = state(s);
        synchronized (st) {
            if (!st.convs.containsKey(md5)) {
                Conv c = new Conv(md5, "1", String.valueOf(st.nextConv.getAndIncrement()));
                c.members.add(a.uid);
                c.members.add(b.uid);
                st.convs.put(md5, c);
            }
        }
        return md5;
    }

    /** A group ("2") or channel ("3") with these members, the first its manager. */
    public static String group(StandInServer s, String type, String name, Account... members) {
        State st = state(s);
        Conv c = new Conv(StandInServer.md5("G" + st.nextConv.get() + name), type, String.valueOf(st.nextGroup.getAndIncrement()));
        st.nextConv.incrementAndGet();
        c.name = name;
        for (Account m : members) c.members.add(m.uid);
        st.convs.put(c.md5, c);
        return c.md5;
    }

    public static Conv conv(StandInServer s, String md5) {
        return state(s).convs.get(md5);
    }

    public static View view(StandInServer s, String uid, String md5) {
        return state(s).views.computeIfAbsent(uid, k -> new ConcurrentHashMap<>()).computeIfAbsent(md5, k -> new View());
    }

    /**
     * A message from an account to a conversation: stored, then pushed to every member's open
     * sockets (the list row to all, the message row to the others). Returns the message, or null
     * when the sender may not write there.
     */
    public static Msg send(StandInServer s, Account from, String md5, String body, String reply, String forward) {
        Conv c = conv(s, md5);
        if (c == null || !c.members.contains(from.uid) || view(s, from.uid, md5).blocked) return null;
        if (c.type.equals("3") && !c.members.iterator().next().equals(from.uid)) return null;
        Msg m = new Msg();
        m.from = from.uid;
        m.body = body.replace("`", "'");
        m.reply = reply == null || reply.isEmpty() ? "0" : reply;
        m.forward = forward == null || forward.isEmpty() ? "0" : forward;
        m.date = new SimpleDateFormat("M/d/yyyy h:mm:ss a", Locale.US).format(new Date());
        synchronized (c) {
            m.id = state(s).nextMsg.getAndIncrement();
            c.messages.add(m);
        }
        for (String uid : c.members) {
            View v = view(s, uid, md5);
            if (!uid.equals(from.uid)) {
                if (v.blocked) continue;
                v.unread++;
            }
            v.listed = true;
            s.push(uid, "ListMain", profileRow(s, c, uid));
            if (!uid.equals(from.uid)) s.push(uid, "ListMessage", md5 + "``" + messageRow(s, c, m, uid));
        }
        return m;
    }

    /** The account reads the conversation to its end, as its readedMessage does. */
    public static void read(StandInServer s, Account a, String md5) {
        readed(s, a, "readedMessage", new String[]{md5, String.valueOf(lastId(conv(s, md5)))}, null);
    }

    // endregion

    /** ListMain~999999999~lastId: the account's conversations with a message after lastId (all for 0). */
    static String listMain(StandInServer s, Account a, String cmd, String[] args, WebSocket conn) {
        int after = num(arg(args, 1));
        StringBuilder sb = new StringBuilder();
        for (Conv c : state(s).convs.values()) {
            if (!c.members.contains(a.uid) || !view(s, a.uid, c.md5).listed) continue;
            if (after > 0 && lastId(c) <= after) continue;
            if (sb.length() > 0) sb.append("`");
            sb.append(profileRow(s, c, a.uid));
        }
        return sb.length() == 0 ? "0" : sb.toString();
    }

    /** ListMessageAfter~MD5~lastId: the rows after lastId that the account may see. */
    static String listMessage(StandInServer s, Account a, String cmd, String[] args, WebSocket conn) {
        Conv c = conv(s, arg(args, 0));
        if (c == null || !c.members.contains(a.uid)) return "-100";
        int after = num(arg(args, 1));
        StringBuilder sb = new StringBuilder(c.md5);
        View v = view(s, a.uid, c.md5);
        for (Msg m : c.messages) {
            if (m.id <= after || m.id <= v.clearedUpTo || m.hiddenFor.contains(a.uid)) continue;
            if (v.blocked && !m.from.equals(a.uid)) continue;
            sb.append("``").append(messageRow(s, c, m, a.uid));
        }
        return sb.toString();
    }

    /** SendMessage~MD5~text~replyId~forwardFrom~: answers the stored row. */
    static String sendMessage(StandInServer s, Account a, String cmd, String[] args, WebSocket conn) {
        Conv c = conv(s, arg(args, 0));
        Msg m = c == null ? null : send(s, a, c.md5, arg(args, 1), arg(args, 2), arg(args, 3));
        if (m == null) return "-100";
        return c.md5 + "``" + messageRow(s, c, m, a.uid);
    }

    /** readedMessage~MD5~lastId: clears the unread count; the senders learn that their rows were read. */
    static String readed(StandInServer s, Account a, String cmd, String[] args, WebSocket conn) {
        Conv c = conv(s, arg(args, 0));
        if (c == null) return "-100";
        int upTo = num(arg(args, 1));
        view(s, a.uid, c.md5).unread = 0;
        Set<String> senders = new CopyOnWriteArraySet<>();
        for (Msg m : c.messages) {
            if (m.id <= upTo && !m.from.equals(a.uid) && !m.read) {
                m.read = true;
                senders.add(m.from);
            }
        }
        for (String uid : senders) s.push(uid, "readedMessage", c.md5 + "~" + upTo);
        return ".";
    }

    /** CleanMessage~MD5~flag: the account's copy is emptied up to the last message. */
    static String clean(StandInServer s, Account a, String cmd, String[] args, WebSocket conn) {
        Conv c = conv(s, arg(args, 0));
        if (c == null) return "-100";
        View v = view(s, a.uid, c.md5);
        v.clearedUpTo = lastId(c);
        v.unread = 0;
        return ".";
    }

    /** RemoveChanel~MD5~id: leaves a group or channel; answers the MD5. */
    static String leave(StandInServer s, Account a, String cmd, String[] args, WebSocket conn) {
        Conv c = conv(s, arg(args, 0));
        if (c == null || !c.members.remove(a.uid)) return "-100";
        view(s, a.uid, c.md5).listed = false;
        return c.md5;
    }

    /** BLOCK~MD5~id: the other side's messages no longer reach the account; answers the MD5. */
    static String block(StandInServer s, Account a, String cmd, String[] args, WebSocket conn) {
        Conv c = conv(s, arg(args, 0));
        if (c == null || !c.members.contains(a.uid)) return "-100";
        View v = view(s, a.uid, c.md5);
        v.blocked = true;
        v.listed = false;
        return c.md5;
    }

    /** RemoveOneMessageME~MD5~id: hides one row from the account. */
    static String removeOne(StandInServer s, Account a, String cmd, String[] args, WebSocket conn) {
        Conv c = conv(s, arg(args, 0));
        if (c == null) return "-100";
        for (Msg m : c.messages) if (String.valueOf(m.id).equals(arg(args, 1))) m.hiddenFor.add(a.uid);
        return ".";
    }

    /** Typing~uid~text: the other account sees "uid~text". */
    static String typing(StandInServer s, Account a, String cmd, String[] args, WebSocket conn) {
        s.push(arg(args, 0), "Typing", a.uid + "~" + arg(args, 1));
        return null;
    }

    /** A chat file (Upload.ashx?K&MD5&name): stored under its name's extension and sent as a media message. */
    static void uploaded(StandInServer s, StandInServer.Upload u) {
        Account a = s.find(u.uid);
        String md5 = u.params.get("MD5");
        if (a == null || md5 == null || u.fileId == null) return;
        String name = u.fileName == null ? "file" : u.fileName;
        String id = u.fileId + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : "");
        s.files.put(id, s.file(u.fileId));
        String size = u.fields.getOrDefault("size", "0-0");
        String message = u.fields.getOrDefault("Message", "");
        // a view-once file comes with [ONEONCE] before its caption; the row carries it first
        String body = (message.contains("[ONEONCE]") ? "[ONEONCE]" : "") + "[src=@" + s.httpUrl() + "/Files/" + id + "@@" + size + "-"
                + s.file(u.fileId).length + "@]" + message.replace("[ONEONCE]", "").replace("~", "-");
        Msg m = send(s, a, md5, body, u.fields.get("replay"), "0");
        if (m != null) s.push(a.uid, "ListMessage", md5 + "``" + messageRow(s, conv(s, md5), m, a.uid));
    }

    // region stickers and GIFs

    static String stamp() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
    }

    /** getSticker: the packs as ID~Count~Type~Sort, Sort being when the account last sent one of the pack ("0": never). */
    static String stickers(StandInServer s, Account a, String cmd, String[] args, WebSocket conn) {
        Map<String, String> used = state(s).stickerUse.getOrDefault(a.uid, Map.of());
        List<String> rows = new ArrayList<>();
        for (String[] p : PACKS) rows.add(p[0] + "~" + p[1] + "~" + p[2] + "~" + used.getOrDefault(p[0], "0"));
        return String.join("`", rows);
    }

    /** STICKERUSED~[src=@pack-n-type-count-.stick@]~url: the pack's last use. */
    static String stickerUsed(StandInServer s, Account a, String cmd, String[] args, WebSocket conn) {
        String id = arg(args, 0).replace("[src=@", "");
        if (id.contains("-"))
            state(s).stickerUse.computeIfAbsent(a.uid, k -> new ConcurrentHashMap<>()).put(id.substring(0, id.indexOf('-')), stamp());
        return ".";
    }

    static Map<String, String[]> gifs(StandInServer s, Account a) {
        return state(s).gifs.computeIfAbsent(a.uid, k -> {
            Map<String, String[]> m = java.util.Collections.synchronizedMap(new java.util.LinkedHashMap<>());
            for (int i = 1; i <= 2; i++) m.put(String.valueOf(i), new String[]{storeGif(s, i), "200", "100", "0", "5000"});
            return m;
        });
    }

    static String storeGif(StandInServer s, int id) {
        return s.httpUrl() + "/Sticker/gif/" + id + ".gif";
    }

    /** ListGif: the account's GIFs as ID~Link~W~H~Sort~Size~Accept. */
    static String gifList(StandInServer s, Account a) {
        List<String> rows = new ArrayList<>();
        synchronized (gifs(s, a)) {
            for (Map.Entry<String, String[]> e : gifs(s, a).entrySet())
                rows.add(e.getKey() + "~" + String.join("~", e.getValue()) + "~1");
        }
        return String.join("`", rows);
    }

    /** AddGif~link~w~h (a GIF store row): the GIF joins the account's GIFs, newest use first; the new list is pushed (ListGif). */
    static String addGif(StandInServer s, Account a, String cmd, String[] args, WebSocket conn) {
        String link = arg(args, 0);
        if (link.isEmpty()) return "-100";
        String id = null;
        for (int i = 1; i <= STORE_GIFS; i++) if (storeGif(s, i).equals(link)) id = String.valueOf(i);
        Map<String, String[]> mine = gifs(s, a);
        synchronized (mine) {
            for (Map.Entry<String, String[]> e : mine.entrySet()) if (e.getValue()[0].equals(link)) id = e.getKey();
            if (id == null) id = "a" + (mine.size() + 1);
            mine.put(id, new String[]{link, String.valueOf(num(arg(args, 1))), String.valueOf(num(arg(args, 2))), stamp(), "5000"});
        }
        s.push(a.uid, "ListGif", gifList(s, a));
        return ".";
    }

    /** GifStore: Data = source`last id; the next store GIFs below it, as id~link~w~h~AddGifStore~0~0~size, or -200. */
    static String gifStore(StandInServer s, Account a, String fun, String data, WebSocket conn) {
        int last = num(data.substring(data.lastIndexOf('`') + 1));
        List<String> rows = new ArrayList<>();
        for (int i = Math.min(last - 1, STORE_GIFS); i >= 1 && rows.size() < 6; i--)
            rows.add(i + "~" + storeGif(s, i) + "~200~100~AddGifStore~0~0~5000");
        return rows.isEmpty() ? "-200" : String.join("`", rows);
    }

    // endregion

    // region rows

    static String profileRow(StandInServer s, Conv c, String uid) {
        View v = view(s, uid, c.md5);
        String name = c.name, image = c.image, idGroup = c.id;
        if (c.type.equals("1")) {
            for (String m : c.members) {
                if (m.equals(uid)) continue;
                Account o = s.find(m);
                idGroup = m;
                if (o != null) {
                    name = o.name;
                    image = o.image;
                }
            }
        }
        Msg last = null;
        for (Msg m : c.messages) if (m.id > v.clearedUpTo && !m.hiddenFor.contains(uid)) last = m;
        String command = last == null ? "" : last.body;
        String date = last == null ? "" : last.date;
        return String.join("~", c.id, c.md5, idGroup, c.type, clean(name), clean(command), clean(image),
                String.valueOf(v.unread), String.valueOf(lastId(c)), date, "0", "0", v.pin, "");
    }

    static String messageRow(StandInServer s, Conv c, Msg m, String uid) {
        boolean me = m.from.equals(uid);
        String idUser = c.id;
        if (c.type.equals("1")) for (String x : c.members) if (!x.equals(uid)) idUser = x;
        String setting = "0";
        if (!me && !c.type.equals("1")) {
            Account f = s.find(m.from);
            setting = m.from + "~" + (f == null ? "" : f.name) + "~" + (f == null ? "" : f.image) + "~0";
        }
        String forward = m.forward;
        if (!forward.equals("0")) {
            Account f = s.find(forward);
            if (f != null) forward = f.uid + "~" + f.name + "~" + f.image;
        }
        return String.join("@^@", String.valueOf(m.id), me ? "ME" : "YOU", forward, m.body, m.read ? "1" : "0",
                m.reply, m.date, idUser, setting, "0");
    }

    static int lastId(Conv c) {
        int id = 0;
        for (Msg m : c.messages) id = Math.max(id, m.id);
        return id;
    }

    private static String clean(String v) {
        return v == null ? "" : v.replace("~", "-").replace("`", "'");
    }

    private static String arg(String[] args, int i) {
        return args.length > i ? args[i] : "";
    }

    private static int num(String v) {
        try {
            return Integer.parseInt(v.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    // endregion
}
