// Stands in for the app's server: handlers of the functions that the Start jobs call.
package server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import server.StandInServer.Account;

/**
 * Handlers added by the Start jobs (home page, server rows, accounts, links); registered by StandInServer.
 * State per server: a content catalogue (the items the home page, ItemList and ItemShow show) and
 * the accounts that a device has taken offline (Offline~) and what the menu's form (Opinion) sent.
 */
public final class HandlersStart {

    /** One item of the server's content catalogue. */
    public static final class Item {
        public final int id;
        public final String title;
        public final String tag;
        public final String image;
        public final String text;

        Item(int id, String title, String tag, String image, String text) {
            this.id = id;
            this.title = title;
            this.tag = tag;
            this.image = image;
            this.text = text;
        }
    }

    /** A list page holds this many rows; the next page starts after the ID of its last row. */
    static final int PAGE = 10;

    static final Map<StandInServer, List<Item>> catalogues = Collections.synchronizedMap(new WeakHashMap<>());
    /** Accounts taken offline, each with the device that named it (the secret its message socket logged in with). */
    static final Map<StandInServer, Map<String, String>> offline = Collections.synchronizedMap(new WeakHashMap<>());
    /** The Data of every ItemList request, in order. */
    static final Map<StandInServer, List<String>> listRequests = Collections.synchronizedMap(new WeakHashMap<>());
    /** What the menu's form (Opinion) received, uid`text, in order. */
    static final Map<StandInServer, List<String>> opinions = Collections.synchronizedMap(new WeakHashMap<>());

    private HandlersStart() {
    }

    static void register(StandInServer s) {
        catalogues.put(s, new CopyOnWriteArrayList<>());
        offline.put(s, new java.util.concurrent.ConcurrentHashMap<>());
        listRequests.put(s, new CopyOnWriteArrayList<>());
        opinions.put(s, new CopyOnWriteArrayList<>());
        s.api("ItemList", HandlersStart::contentList);
        s.api("ItemShow", HandlersStart::contentShow);
        s.api("ProfileShow", HandlersStart::profileShow);
        s.api("TagSearchList", HandlersStart::tagSearchList);
        s.cmd("Offline", HandlersStart::offline);
        s.api("Opinion", (sv, a, fun, data, conn) -> {
            if (data.trim().isEmpty()) return "متن خالی است";
            opinions.get(sv).add(a.uid + "`" + data.trim());
            return "نظر شما ثبت شد";
        });
    }

    // region API for tests

    /** Adds an item to the catalogue (newest last); returns its id. */
    public static int addItem(StandInServer s, String title, String tag, String text) {
        List<Item> l = catalogues.get(s);
        synchronized (l) {
            int id = l.size() + 1;
            l.add(new Item(id, clean(title), clean(tag), s.httpUrl() + "/Image/item" + id + ".png", clean(text)));
            return id;
        }
    }

    /** Whether a device has taken this account offline (its last Offline~ list named it). */
    public static boolean isOffline(StandInServer s, String uid) {
        return offline.get(s).containsKey(uid);
    }

    /** The Data of the ItemList requests the server has answered, in order. */
    public static List<String> listRequests(StandInServer s) {
        return listRequests.get(s);
    }

    /** What the menu's form (Opinion) sent, uid`text, in order. */
    public static List<String> opinions(StandInServer s) {
        return opinions.get(s);
    }

    // endregion

    // region rows

    /** A row the app's Redirect.GenrateRow reads: Type~ID~Title~Details~Color~Image~Action~Fun~Data~W~H~@@0. */
    static String row(String type, String id, String title, String details, String image, String action, String fun, String data) {
        return type + "~" + id + "~" + clean(title) + "~" + clean(details) + "~#1565C0~" + image + "~" + action + "~" + fun + "~" + data + "~100~100~@@0";
    }

    /** A row with items (Type 2 scroll, Type 3 slider): the row's fields, then @@ and items Title~Color~Image~Action~Fun~Data~W~H~Round joined by !!!. */
    static String rowWithItems(String type, String id, String title, List<Item> items) {
        StringBuilder sb = new StringBuilder(type + "~" + id + "~" + clean(title) + "~0~#1565C0~~0~ItemList~" + id + "~100~100~@@");
        for (int i = 0; i < items.size(); i++) {
            Item it = items.get(i);
            if (i > 0) sb.append("!!!");
            sb.append(it.title).append("~#1565C0~").append(it.image).append("~ShowRN~ItemShow~").append(it.id).append("~100~100~10");
        }
        return sb.toString();
    }

    /** Home rows from the catalogue: the newest items as a slider and as a scroll row, and a row that opens the whole list. */
    static List<String> homeRows(StandInServer s) {
        List<String> rows = new ArrayList<>();
        List<Item> newest = new ArrayList<>(catalogues.get(s));
        if (newest.isEmpty()) return rows;
        Collections.reverse(newest);
        if (newest.size() > PAGE) newest = newest.subList(0, PAGE);
        rows.add(rowWithItems("3", "slider", "تازه ها", newest.subList(0, Math.min(3, newest.size()))));
        rows.add(rowWithItems("2", "new", "تازه ها", newest));
        rows.add(row("1", "list", "همه مطالب", "", s.httpUrl() + "/Image/list.png", "List", "ItemList", "0"));
        return rows;
    }

    static String clean(String v) {
        return v == null ? "" : v.replace("~", " ").replace("!#", " ").replace("`", " ").replace("@@", " ").replace("!!!", " ").replace("^", " ").replace("ø", " ");
    }

    // endregion

    // region handlers

    /**
     * ItemList: Data = tag ("0" = all) [^query] `last ID. Answers the next rows after the last ID (newest first),
     * "0" when the first page is empty, "-200" when no rows follow.
     */
    static String contentList(StandInServer s, Account a, String fun, String data, org.java_websocket.WebSocket conn) {
        listRequests.get(s).add(data);
        String[] f = data.split("`", -1);
        int last;
        try {
            last = Integer.parseInt(f.length > 1 ? f[f.length - 1].trim() : "999999999");
        } catch (NumberFormatException e) {
            return "-100";
        }
        String code = f[0];
        String query = "";
        if (code.contains("^")) {
            query = code.substring(code.indexOf('^') + 1).trim();
            code = code.substring(0, code.indexOf('^'));
        }
        List<String> rows = new ArrayList<>();
        List<Item> all = new ArrayList<>(catalogues.get(s));
        for (int i = all.size() - 1; i >= 0 && rows.size() < PAGE; i--) {
            Item it = all.get(i);
            if (it.id >= last) continue;
            if (!code.equals("0") && !code.isEmpty() && !code.equals(it.tag)) continue;
            if (!query.isEmpty() && !it.title.contains(query) && !it.tag.equals(query)) continue;
            rows.add(row("1", String.valueOf(it.id), it.title, it.tag, it.image, "ShowRN", "ItemShow", String.valueOf(it.id)));
        }
        if (rows.isEmpty()) return last == 999999999 ? "0" : "-200";
        return String.join("!#", rows);
    }

    /** ItemShow: Data = item id. The item's page (title, image, text), or "Error" when there is no such item. */
    static String contentShow(StandInServer s, Account a, String fun, String data, org.java_websocket.WebSocket conn) {
        for (Item it : catalogues.get(s)) {
            if (String.valueOf(it.id).equals(data.trim())) {
                return String.join("!#",
                        "601~" + it.title + "~0~0~0~0~0~0~0~0~0",
                        row("1", String.valueOf(it.id), it.title, it.tag, it.image, "", "0", "0"),
                        row("1", it.id + "t", it.text, "", "", "", "0", "0"),
                        row("1", "tag", "#" + it.tag, "", "", "List", "ItemList", it.tag));
            }
        }
        return "Error";
    }

    /** ProfileShow: Data = uid. The account's public page (name, photo, user code), or "Error" for no such account. */
    static String profileShow(StandInServer s, Account a, String fun, String data, org.java_websocket.WebSocket conn) {
        Account o = s.accountsByUid.get(data.trim());
        if (o == null || o.expelled) return "Error";
        String image = o.image.isEmpty() ? s.httpUrl() + "/Logo.gif" : o.image;
        return String.join("!#",
                "601~" + clean(o.name) + "~0~0~0~0~0~0~0~0~0",
                row("1", o.uid, o.name, "", image, "", "0", "0"),
                row("1", o.uid + "c", "کد کاربری : " + o.uid, "", "", "CopyText", "0", o.uid));
    }

    /** TagSearchList: Data = the list's Fun. The catalogue's tags with their item counts, "Text~Count" joined by "`"; "0" for other lists. */
    static String tagSearchList(StandInServer s, Account a, String fun, String data, org.java_websocket.WebSocket conn) {
        if (!data.trim().equals("ItemList")) return "0";
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (Item it : catalogues.get(s)) counts.merge(it.tag, 1, Integer::sum);
        if (counts.isEmpty()) return "0";
        List<String> out = new ArrayList<>();
        for (Map.Entry<String, Integer> e : counts.entrySet()) out.add(e.getKey() + "~" + e.getValue());
        return String.join("`", out);
    }

    /**
     * Offline~secret@secret@…: the device's whole list of offline accounts. The accounts named go offline;
     * the sender, the other accounts of this socket and the accounts this device took offline before that
     * are not named come back online (the device's second account sends under its own id, which this
     * socket need not know).
     */
    static String offline(StandInServer s, Account a, String cmd, String[] args, org.java_websocket.WebSocket conn) {
        Map<String, String> set = offline.get(s);
        Set<String> named = new java.util.HashSet<>();
        for (String secret : (args.length > 0 ? args[0] : "").split("@")) {
            Account o = s.bySecret(secret.trim());
            if (o != null) named.add(o.uid);
        }
        List<Account> mine = new ArrayList<>();
        mine.add(a);
        SocketPart.Conn c = conn.getAttachment();
        if (c != null) mine.addAll(c.accounts);
        String device = c == null || c.secret == null ? "" : c.secret;
        for (Account o : mine) if (!named.contains(o.uid)) set.remove(o.uid);
        set.entrySet().removeIf(e -> e.getValue().equals(device) && !named.contains(e.getKey()));
        for (String uid : named) set.put(uid, device);
        return "OK";
    }

    // endregion
}
