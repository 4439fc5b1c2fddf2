// Stands in for the app's server: handlers of the story functions (making and watching stories), registered by HandlersSocial.
package server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicInteger;

import server.StandInServer.Account;

/**
 * Stories: StoryAdd stores the story text the app builds ("[WS=…,HS=…,][T=…,…]…", with [URLREPLACE] /
 * [URLSIZE] standing for the uploaded file), StoryView answers "uid@name@image@start@story##story…"
 * with "[ID=…,VIEW=…,Create=…,]" before each story, as ui.story.StoryView / FRAGShowMulti read them.
 * A like, a reply or a quiz answer by another account becomes an event alert of the story's owner (HandlersMedia).
 */
public final class HandlersStory {

    private HandlersStory() {
    }

    /** One story. */
    public static class StoryItem {
        public String id;
        public String uid;
        public String value;
        public int hours;
        public long created;
        public String folder = "";
        public final Set<String> viewers = new CopyOnWriteArraySet<>();
        public final Set<String> likes = new CopyOnWriteArraySet<>();
        /** Replies and quiz answers: uid~kind~text. */
        public final List<String> replies = new CopyOnWriteArrayList<>();
    }

    /** The story state of one server. */
    public static class State {
        public final Map<String, StoryItem> stories = new ConcurrentHashMap<>();
        /** Accounts the server refuses stories to (StoryEnableUser answers a message). */
        public final Set<String> refused = new CopyOnWriteArraySet<>();
        /** Highlight folders: uid → folder id → name. */
        public final Map<String, Map<String, String>> folders = new ConcurrentHashMap<>();
        /** Story blocks: uid → uids whose stories it does not see. */
        public final Map<String, Set<String>> blocks = new ConcurrentHashMap<>();
        final AtomicInteger nextStory = new AtomicInteger(300);
    }

    private static final Map<StandInServer, State> STATES = Collections.synchronizedMap(new WeakHashMap<>());

    public static State state(StandInServer s) {
        synchronized (STATES) {
            return STATES.computeIfAbsent(s, k -> new State());
        }
    }

    static void register(StandInServer s) {
        s.api("StoryEnableUser", (sv, a, fun, data, conn) ->
                a.expelled || state(sv).refused.contains(a.uid) ? "امکان ارسال استوری برای اکانت شما وجود ندارد" : "1");
        s.api("StoryAdd", HandlersStory::add);
        s.api("StoryView", (sv, a, fun, data, conn) -> view(sv, a, data.trim()));
        s.api("StoryViewC", (sv, a, fun, data, conn) -> {
            StoryItem st = state(sv).stories.get(data.trim());
            if (st == null || !live(st)) return "MESSAGEاستوری یافت نشد";
            return view(sv, a, st.uid);
        });
        s.api("StoryPlasView", (sv, a, fun, data, conn) -> {
            StoryItem st = state(sv).stories.get(data.trim());
            if (st != null && !st.uid.equals(a.uid)) st.viewers.add(a.uid);
            return "";
        });
        s.api("StoryLiked", (sv, a, fun, data, conn) -> {
            String[] d = data.split("`");
            StoryItem st = state(sv).stories.get(d[0]);
            if (st == null) return "استوری یافت نشد";
            if (d.length > 1 && d[1].equals("1")) {
                if (st.likes.add(a.uid) && !st.uid.equals(a.uid)) HandlersMedia.addAlert(sv, st.uid, a.name, "استوری شما را پسندید");
            } else st.likes.remove(a.uid);
            return "";
        });
        s.api("StoryReplayBot", (sv, a, fun, data, conn) -> reply(sv, a, data, "R"));
        s.api("QuizeStory", (sv, a, fun, data, conn) -> reply(sv, a, data, "Q"));
        s.api("StoryResponse", (sv, a, fun, data, conn) -> {
            String[] d = data.split("`", 3);
            return reply(sv, a, d[0] + "`" + (d.length > 2 ? d[2] : ""), "A");
        });
        s.api("RemoveStory", (sv, a, fun, data, conn) -> {
            StoryItem st = state(sv).stories.get(data.trim());
            if (st == null || !st.uid.equals(a.uid)) return "استوری یافت نشد";
            state(sv).stories.remove(st.id);
            return "استوری حذف شد";
        });
        s.api("StoryGetFolder", (sv, a, fun, data, conn) -> {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> e : state(sv).folders.getOrDefault(a.uid, Collections.emptyMap()).entrySet()) {
                if (sb.length() > 0) sb.append("`");
                sb.append(e.getKey()).append("~").append(e.getValue()).append("~").append(sv.httpUrl()).append("/Image/folder.png");
            }
            return sb.toString();
        });
        s.api("StorySetFolder", (sv, a, fun, data, conn) -> {
            String[] d = data.split("`");
            if (d[0].equals("0") && d.length > 1 && !d[1].trim().isEmpty()) {
                // the add-folder page's form (0`name): a folder with no story yet
                Map<String, String> f = state(sv).folders.computeIfAbsent(a.uid, k -> new ConcurrentHashMap<>());
                if (f.containsValue(d[1].trim())) return "این پوشه وجود دارد";
                f.put(String.valueOf(f.size() + 1), d[1].trim());
                return "پوشه " + d[1].trim() + " ساخته شد";
            }
            StoryItem st = state(sv).stories.get(d[0]);
            if (st == null || !st.uid.equals(a.uid) || d.length < 2) return "استوری یافت نشد";
            Map<String, String> f = state(sv).folders.computeIfAbsent(a.uid, k -> new ConcurrentHashMap<>());
            String folder = d[1];
            if (!f.containsKey(folder)) {
                String name = folder;
                folder = String.valueOf(f.size() + 1);
                f.put(folder, name);
            }
            st.folder = folder;
            return "به هایلایت اضافه شد";
        });
        s.api("StoryRemoveFolder", (sv, a, fun, data, conn) -> {
            Map<String, String> f = state(sv).folders.get(a.uid);
            if (f == null || f.remove(data.trim()) == null) return "پوشه یافت نشد";
            for (StoryItem st : state(sv).stories.values())
                if (st.uid.equals(a.uid) && st.folder.equals(data.trim())) st.folder = "";
            return "پوشه حذف شد";
        });
        s.api("BlockStory", (sv, a, fun, data, conn) -> {
            String uid = data.split("`")[0].trim();
            if (uid.equals(a.uid) || sv.find(uid) == null) return "کاربر یافت نشد";
            state(sv).blocks.computeIfAbsent(a.uid, k -> new CopyOnWriteArraySet<>()).add(uid);
            return "استوری های کاربر مسدود شد";
        });
        s.api("GetAllViewUpdateOFFShow", HandlersStory::viewersPage);
        s.api("StoryAddFolderShow", HandlersStory::addFolderPage);
        // the story's location (lat`lng`zoom, picked on the map): the nearest known place's name
        s.api("GetNameLocationStory", (sv, a, fun, data, conn) -> {
            String[] d = data.split("`");
            return d.length < 2 ? "-100" : HandlersCalendar.placeName(d[0].trim() + "-" + d[1].trim());
        });
        s.api("getStorySocial", (sv, a, fun, data, conn) -> bar(sv, a, 0));
        s.api("getStorySocialNEXT", (sv, a, fun, data, conn) -> {
            int last;
            try {
                last = Integer.parseInt(data.split("`")[0].trim());
            } catch (NumberFormatException e) {
                last = 0;
            }
            return bar(sv, a, last);
        });
        // the bar of my posts: my row (a new story), then each of my stories (story id~name~image), which opens focused on it
        s.api("getStorySocialME", (sv, a, fun, data, conn) -> {
            String row = "~" + HandlersSocial.clean(a.name) + "~" + (a.image.isEmpty() ? sv.httpUrl() + "/Logo.gif" : a.image);
            StringBuilder sb = new StringBuilder(a.uid + row);
            for (StoryItem st : of(sv, a.uid)) sb.append("`").append(st.id).append(row);
            return sb.toString();
        });
    }

    static boolean live(StoryItem st) {
        return !st.folder.isEmpty() || System.currentTimeMillis() - st.created < st.hours * 3600_000L;
    }

    static List<StoryItem> of(StandInServer s, String uid) {
        List<StoryItem> l = new ArrayList<>();
        for (StoryItem st : state(s).stories.values()) if (st.uid.equals(uid) && live(st)) l.add(st);
        l.sort((x, y) -> Integer.parseInt(x.id) - Integer.parseInt(y.id));
        return l;
    }

    /** Number of live stories of a user. */
    static int storyCount(StandInServer s, String uid) {
        return of(s, uid).size();
    }

    /** Id of the newest live story of a user, or 0. */
    static int lastStory(StandInServer s, String uid) {
        List<StoryItem> l = of(s, uid);
        return l.isEmpty() ? 0 : Integer.parseInt(l.get(l.size() - 1).id);
    }

    /** StoryAdd: Data = story text`%^hours; answers the story id (the upload, if any, follows with it). */
    static String add(StandInServer s, Account a, String fun, String data, org.java_websocket.WebSocket conn) {
        if (a.expelled || state(s).refused.contains(a.uid)) return "امکان ارسال استوری برای اکانت شما وجود ندارد";
        int cut = data.lastIndexOf("`%^");
        if (cut < 0) return "-100";
        StoryItem st = new StoryItem();
        st.id = String.valueOf(state(s).nextStory.getAndIncrement());
        st.uid = a.uid;
        st.value = data.substring(0, cut);
        try {
            st.hours = Integer.parseInt(data.substring(cut + 3).trim());
        } catch (NumberFormatException e) {
            st.hours = 24;
        }
        if (st.hours <= 0) st.hours = 24;
        st.created = System.currentTimeMillis();
        state(s).stories.put(st.id, st);
        return st.id;
    }

    /** Adds a story as an account made it (the text StoryAdd carries), for tests that need stories by others. */
    public static StoryItem addStory(StandInServer s, Account a, String value) {
        String id = add(s, a, "StoryAdd", value + "`%^24", null);
        return state(s).stories.get(id);
    }

    /** StoryView: uid@name@image@start@stories. The viewer is counted for each story. */
    static String view(StandInServer s, Account viewer, String uid) {
        Account o = s.find(uid);
        if (o == null) return uid + "@@@0@";
        Set<String> bl = state(s).blocks.get(viewer.uid);
        List<StoryItem> l = bl != null && bl.contains(uid) ? new ArrayList<>() : of(s, uid);
        StringBuilder sb = new StringBuilder();
        for (StoryItem st : l) {
            if (!st.uid.equals(viewer.uid)) st.viewers.add(viewer.uid);
            if (sb.length() > 0) sb.append("##");
            String value = st.value;
            StandInServer.Upload up = HandlersSocial.upload(s, "StoryAdd", st.id);
            if (up != null) {
                value = value.replace("[URLREPLACE]", s.httpUrl() + "/Files/" + up.fileId + "." + HandlersSocial.ext(up))
                        .replace("[URLSIZE]", String.valueOf(s.file(up.fileId).length));
            }
            sb.append("[ID=").append(st.id).append(",Create=").append(HandlersSocial.now());
            if (st.uid.equals(viewer.uid)) sb.append(",VIEW=").append(st.viewers.size());
            if (!st.folder.isEmpty())
                sb.append(",Folder=").append(state(s).folders.getOrDefault(uid, Collections.emptyMap()).getOrDefault(st.folder, ""));
            sb.append(",]").append(value.replace("@", "ATS"));
        }
        return uid + "@" + HandlersSocial.clean(o.name).replace("@", "") + "@"
                + (o.image.isEmpty() ? s.httpUrl() + "/Logo.gif" : o.image) + "@0@" + sb;
    }

    /** GetAllViewUpdateOFFShow (a story's information, for its owner): who viewed it (❤: and liked it), the replies. */
    static String viewersPage(StandInServer s, Account a, String fun, String data, org.java_websocket.WebSocket conn) {
        StoryItem st = state(s).stories.get(data.trim());
        if (st == null || !st.uid.equals(a.uid)) return "ERRORS MESSAGEاستوری یافت نشد";
        List<String> rows = new ArrayList<>();
        rows.add("601~بازدید: " + st.viewers.size() + " پسند: " + st.likes.size() + "~0~0~0~0~0~0~0~0~0");
        for (String uid : st.viewers) {
            Account o = s.find(uid);
            if (o != null)
                rows.add(Handlers.row("v" + uid, o.name + (st.likes.contains(uid) ? " ❤" : ""), "", "#1565C0",
                        o.image.isEmpty() ? s.httpUrl() + "/Logo.gif" : o.image, "0", "0", "0"));
        }
        for (int i = 0; i < st.replies.size(); i++) {
            String[] r = st.replies.get(i).split("~", 3);
            Account o = s.find(r[0]);
            rows.add(Handlers.row("r" + i, (o == null ? "" : o.name + ": ") + r[2], "", "#2E7D32", "", "0", "0", "0"));
        }
        return String.join("!#", rows);
    }

    /** StoryAddFolderShow: the account's highlight folders and a row that names a new one (StorySetFolder 0`name). */
    static String addFolderPage(StandInServer s, Account a, String fun, String data, org.java_websocket.WebSocket conn) {
        List<String> rows = new ArrayList<>();
        rows.add("601~ساخت پوشه استوری~0~0~0~0~0~0~0~0~0");
        for (Map.Entry<String, String> e : state(s).folders.getOrDefault(a.uid, Collections.emptyMap()).entrySet())
            rows.add(Handlers.row("f" + e.getKey(), e.getValue(), "", "#6A1B9A", s.httpUrl() + "/Image/folder.png", "0", "0", "0"));
        rows.add(Handlers.row("new", "پوشه تازه", "نام پوشه را بنویسید", "#2E7D32", s.httpUrl() + "/Image/add.png", "InputText", "StorySetFolder", "0`@!@نام پوشه"));
        return String.join("!#", rows);
    }

    static String reply(StandInServer s, Account a, String data, String kind) {
        String[] d = data.split("`", 2);
        StoryItem st = state(s).stories.get(d[0]);
        if (st == null) return "استوری یافت نشد";
        String text = d.length > 1 ? d[1] : "";
        if (text.trim().isEmpty()) return "پیام خالی است";
        st.replies.add(a.uid + "~" + kind + "~" + text.replace("~", " "));
        if (!st.uid.equals(a.uid))
            HandlersMedia.addAlert(s, st.uid, a.name, ("Q".equals(kind) ? "پاسخ مسابقه: " : "پاسخ استوری: ") + text);
        return "ارسال شد";
    }

    /** Story bar rows: uid~name~image#STORY-code~id for users with live stories newer than last, or -100. */
    static String bar(StandInServer s, Account viewer, int last) {
        Set<String> bl = state(s).blocks.getOrDefault(viewer.uid, Collections.emptySet());
        List<String[]> rows = new ArrayList<>();
        for (Account o : s.accounts()) {
            int code = lastStory(s, o.uid);
            if (code == 0 || code <= last || bl.contains(o.uid)) continue;
            rows.add(new String[]{o.uid, HandlersSocial.clean(o.name),
                    (o.image.isEmpty() ? s.httpUrl() + "/Logo.gif" : o.image) + "#STORY-" + code, String.valueOf(code)});
        }
        if (last == 0 && lastStory(s, viewer.uid) == 0)
            rows.add(0, new String[]{viewer.uid, HandlersSocial.clean(viewer.name),
                    (viewer.image.isEmpty() ? s.httpUrl() + "/Logo.gif" : viewer.image) + "#STORY-0", "0"});
        if (rows.isEmpty()) return "-100";
        StringBuilder sb = new StringBuilder();
        for (String[] r : rows) {
            if (sb.length() > 0) sb.append("`");
            sb.append(String.join("~", r));
        }
        return sb.toString();
    }
}
