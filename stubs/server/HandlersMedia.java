// Stands in for the app's server: handlers of the functions that the Media jobs call, and its media files.
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import server.StandInServer.Account;

/**
 * Handlers added by the Media jobs; registered by StandInServer.
 * Content pages (Fun "ContentShow", Data = content id) answer rows in the format Redirect.GenrateRow reads:
 * a 100 row (obj1 "1" = not a favourite yet, so the page offers "Favorite"; "0" = a favourite), a 601 row
 * (the title), the cover, then one row per action on the content: download, play music (titled with the
 * content's title, which the player shows), play video.
 * A premium content opened by an account with no subscription answers "ERRORS -200".
 * Media files are served at /Files/&lt;id&gt; with Range requests ("bytes=N-" → 206 + Content-Range); failNext makes the next requests fail with 503.
 * Image galleries (GalleryActivity): CheckFavG answers bookmarked`all pages open, FAV with the gallery's id sets the bookmark.
 * Event alerts (AlertShowNazar, shown by PagerViewImageEVENT): what others did to the account (HandlersStory adds likes and replies).
 */
public final class HandlersMedia {

    private HandlersMedia() {
    }

    /** One content page. */
    public static final class Content {
        public String id;
        public String title;
        public boolean premium;
        public String fileId;
        public String fileName;
        public final AtomicInteger rates = new AtomicInteger();
        public final Set<String> favouriteOf = ConcurrentHashMap.newKeySet();
    }

    /** Per server: contents by id, the Range headers received for files, the serving rate (bytes/s, 0 = full speed). */
    static final class State {
        final Map<String, Content> contents = new ConcurrentHashMap<>();
        final List<String> ranges = new CopyOnWriteArrayList<>();
        final List<String> shares = new CopyOnWriteArrayList<>();
        volatile int rate = 0;
        final AtomicInteger failures = new AtomicInteger();
        final Map<String, Gallery> galleries = new ConcurrentHashMap<>();
        /** Event alerts per account, oldest first. */
        final Map<String, List<String>> alerts = new ConcurrentHashMap<>();
    }

    /** An image gallery: GalleryActivity's Fun "id`base`name`ext`count`start" names its images base+name-i+ext. */
    public static final class Gallery {
        public String id;
        public String name;
        public int count;
        public final Set<String> bookmarkOf = ConcurrentHashMap.newKeySet();
    }

    private static final Map<StandInServer, State> STATES = Collections.synchronizedMap(new java.util.WeakHashMap<>());

    static State state(StandInServer s) {
        synchronized (STATES) {
            return STATES.computeIfAbsent(s, k -> new State());
        }
    }

    static void register(StandInServer s) {
        s.api("ContentList", HandlersMedia::contentList);
        s.api("ContentShow", HandlersMedia::contentPage);
        s.api("FAV", HandlersMedia::favourite);
        s.api("RateAdd", HandlersMedia::rate);
        s.api("ShareLink", HandlersMedia::shareLink);
        s.api("CheckFavG", HandlersMedia::galleryState);
        s.api("AlertShowNazar", HandlersMedia::alertPage);
    }

    // region state the tests set up and read

    /** Adds a content whose file is the given bytes under the given name; returns it. */
    public static Content addContent(StandInServer s, String title, boolean premium, String fileName, byte[] file) {
        Content c = new Content();
        c.id = String.valueOf(1000 + state(s).contents.size());
        c.title = title;
        c.premium = premium;
        c.fileName = fileName;
        c.fileId = s.storeFile(file);
        state(s).contents.put(c.id, c);
        return c;
    }

    /** Takes a content off the server (its page then answers that it is gone). */
    public static void removeContent(StandInServer s, Content c) {
        state(s).contents.remove(c.id);
    }

    /** Adds a gallery of count images; returns it. */
    public static Gallery addGallery(StandInServer s, String name, int count) {
        Gallery g = new Gallery();
        g.id = "g" + (1 + state(s).galleries.size());
        g.name = name;
        g.count = count;
        state(s).galleries.put(g.id, g);
        return g;
    }

    /** The Fun a row that opens the gallery carries (Redirect's "ImageView" action), starting at page start (1-based). */
    public static String galleryFun(StandInServer s, Gallery g, int start) {
        return g.id + "`" + s.httpUrl() + "/Image/`" + g.name + "`.png`" + g.count + "`" + start;
    }

    /** Adds an event alert for an account (something that happened to it: a like, a reply …). */
    public static void addAlert(StandInServer s, String uid, String who, String text) {
        state(s).alerts.computeIfAbsent(uid, k -> new CopyOnWriteArrayList<>()).add(clean(who) + "~" + clean(text));
    }

    /** The event alerts of an account, "who~text", oldest first. */
    public static List<String> alerts(StandInServer s, String uid) {
        return new ArrayList<>(state(s).alerts.getOrDefault(uid, Collections.emptyList()));
    }

    /** The contents, oldest first. */
    static List<Content> contents(StandInServer s) {
        List<Content> l = new ArrayList<>(state(s).contents.values());
        l.sort((x, y) -> Integer.compare(Integer.parseInt(x.id), Integer.parseInt(y.id)));
        return l;
    }

    /** The newest content that is a song the account may hear (the home page's PlayMusic row), or null. */
    static Content newestSong(StandInServer s, Account a) {
        Content song = null;
        for (Content c : contents(s)) {
            String n = c.fileName.toLowerCase();
            if ((n.endsWith(".wav") || n.endsWith(".mp3")) && (!c.premium || a.subscription)) song = c;
        }
        return song;
    }

    /** The gallery added last (the home page's gallery row), or null. */
    static Gallery newestGallery(StandInServer s) {
        Gallery last = null;
        for (Gallery g : state(s).galleries.values())
            if (last == null || Integer.parseInt(g.id.substring(1)) > Integer.parseInt(last.id.substring(1))) last = g;
        return last;
    }

    /** URL of a content's file: /Files/&lt;id&gt;/&lt;name&gt; (the app names the download after the last part). */
    public static String fileUrl(StandInServer s, Content c) {
        return s.httpUrl() + "/Files/" + c.fileId + "/" + c.fileName;
    }

    /** Range headers received for files, in order ("" for a request without one). */
    public static List<String> ranges(StandInServer s) {
        return new ArrayList<>(state(s).ranges);
    }

    /** Links handed out by ShareLink. */
    public static List<String> shares(StandInServer s) {
        return new ArrayList<>(state(s).shares);
    }

    /** Serves files at most this many bytes per second (0 = at full speed), as a slow network would. */
    public static void setRate(StandInServer s, int bytesPerSecond) {
        state(s).rate = bytesPerSecond;
    }

    /** The next n file requests fail with 503 (the file host is down for a moment). */
    public static void failNext(StandInServer s, int n) {
        state(s).failures.set(n);
    }

    /** A mono 16-bit PCM WAV of the given length: a 440 Hz tone. */
    public static byte[] wav(int sampleRate, double seconds) {
        int n = (int) (sampleRate * seconds);
        ByteArrayOutputStream o = new ByteArrayOutputStream(44 + n * 2);
        int dataLen = n * 2;
        o.writeBytes("RIFF".getBytes());
        le(o, 36 + dataLen, 4);
        o.writeBytes("WAVEfmt ".getBytes());
        le(o, 16, 4);
        le(o, 1, 2);
        le(o, 1, 2);
        le(o, sampleRate, 4);
        le(o, sampleRate * 2, 4);
        le(o, 2, 2);
        le(o, 16, 2);
        o.writeBytes("data".getBytes());
        le(o, dataLen, 4);
        for (int i = 0; i < n; i++) le(o, (int) (Math.sin(2 * Math.PI * 440 * i / sampleRate) * 8000), 2);
        return o.toByteArray();
    }

    private static void le(ByteArrayOutputStream o, int v, int bytes) {
        for (int i = 0; i < bytes; i++) o.write((v >> (8 * i)) & 0xff);
    }

    // endregion

    // region functions

    /**
     * ContentList (a List row of the home page opens it in HomeList): Data = 0`last id. The content pages after the
     * last id, newest first, each row opening its page (ShowRN ContentShow); "0" when there are none, "-200" when no rows follow.
     */
    static String contentList(StandInServer s, Account a, String fun, String data, org.java_websocket.WebSocket conn) {
        String[] f = data.split("`", -1);
        int last;
        try {
            last = Integer.parseInt(f[f.length - 1].trim());
        } catch (NumberFormatException e) {
            last = 999999999;
        }
        List<Content> l = contents(s);
        Collections.reverse(l);
        List<String> rows = new ArrayList<>();
        for (Content c : l) {
            if (Integer.parseInt(c.id) >= last || rows.size() == HandlersStart.PAGE) continue;
            rows.add(HandlersStart.row("1", c.id, c.title, c.fileName, s.httpUrl() + "/Image/" + c.id + ".png", "ShowRN", "ContentShow", c.id));
        }
        if (rows.isEmpty()) return last == 999999999 ? "0" : "-200";
        return String.join("!#", rows);
    }

    /** ContentShow: Data = content id. */
    static String contentPage(StandInServer s, Account a, String fun, String data, org.java_websocket.WebSocket conn) {
        Content c = state(s).contents.get(data.trim());
        if (c == null) return "ERRORS MESSAGEمحتوا یافت نشد";
        if (c.premium && !a.subscription) return "ERRORS -200";
        String url = fileUrl(s, c);
        String img = s.httpUrl() + "/Image/" + c.id + ".png";
        String lower = c.fileName.toLowerCase();
        List<String> rows = new ArrayList<>();
        rows.add("100~" + (c.favouriteOf.contains(a.uid) ? "0" : "1") + "~0~0~0~0~0~0~0~0~0");
        rows.add("601~" + clean(c.title) + "~0~0~0~0~0~0~0~0~0");
        rows.add(Handlers.row("t" + c.id, "", "", "#212121", img, "", "0", "0"));
        rows.add(Handlers.row("d" + c.id, "دانلود", c.fileName, "#1565C0", "", "Download", "0", url));
        if (lower.endsWith(".wav") || lower.endsWith(".mp3"))
            rows.add(Handlers.row("m" + c.id, c.title, "پخش", "#2E7D32", "", "PlayMusic", url, url + "#@!" + clean(c.title)));
        if (lower.endsWith(".mp4"))
            rows.add(Handlers.row("v" + c.id, "پخش آنلاین", c.title, "#2E7D32", "", "OpenVideo", clean(c.title), url));
        // an app's page offers it as an app row (7: colour, text size, installed version's label, package, version,
        // install link#@!name, mode and data links); its install button rates the page and offers the download
        if (lower.endsWith(".apk"))
            rows.add("7~#1565C0~12~نسخه نصب شده: ~org.standin.c" + c.id + "~1.0~" + url + "#@!" + clean(c.title) + "~0~0~0~0");
        return String.join("!#", rows);
    }

    /**
     * FAV: Data = Fun`Code`flag; flag 0 adds the content to the account's favourites, 1 removes it.
     * A gallery's bookmark comes as id`name`flag, where GalleryActivity sends 1 to add and 0 to remove.
     */
    static String favourite(StandInServer s, Account a, String fun, String data, org.java_websocket.WebSocket conn) {
        String[] p = data.split("`", -1);
        if (p.length < 3) return "-100";
        Gallery g = state(s).galleries.get(p[0]);
        if (g != null) {
            if ("1".equals(p[2])) g.bookmarkOf.add(a.uid);
            else g.bookmarkOf.remove(a.uid);
            return "1";
        }
        Content c = state(s).contents.get(p[1]);
        if (c == null) return "0";
        if ("0".equals(p[2])) c.favouriteOf.add(a.uid);
        else c.favouriteOf.remove(a.uid);
        return "1";
    }

    /** CheckFavG: Data = the gallery's Fun; answers bookmarked`all pages open (1 with a subscription, else 0). */
    static String galleryState(StandInServer s, Account a, String fun, String data, org.java_websocket.WebSocket conn) {
        Gallery g = state(s).galleries.get(data.split("`")[0]);
        if (g == null) return "0`0";
        return (g.bookmarkOf.contains(a.uid) ? "1" : "0") + "`" + (a.subscription ? "1" : "0");
    }

    /** AlertShowNazar: the account's event alerts as rows, newest first (a 601 title row first). */
    static String alertPage(StandInServer s, Account a, String fun, String data, org.java_websocket.WebSocket conn) {
        List<String> l = alerts(s, a.uid);
        List<String> rows = new ArrayList<>();
        rows.add("601~اعلان ها~0~0~0~0~0~0~0~0~0");
        if (l.isEmpty()) rows.add(Handlers.row("n0", "اعلانی وجود ندارد", "", "#757575", "", "0", "0", "0"));
        for (int i = l.size() - 1; i >= 0; i--) {
            String[] e = l.get(i).split("~", 2);
            rows.add(Handlers.row("n" + (i + 1), e[0], e[1], "#1565C0", s.httpUrl() + "/Logo.gif", "0", "0", "0"));
        }
        return String.join("!#", rows);
    }

    /** RateAdd: Data = Fun`Code; counts one rating hit for the content. */
    static String rate(StandInServer s, Account a, String fun, String data, org.java_websocket.WebSocket conn) {
        String[] p = data.split("`", -1);
        Content c = p.length > 1 ? state(s).contents.get(p[1]) : null;
        if (c == null) return "0";
        return String.valueOf(c.rates.incrementAndGet());
    }

    /** ShareLink: Data = Fun@@@Code@@@Title@@@Image@@@Action@@@w@@@h; answers a link that opens the page. */
    static String shareLink(StandInServer s, Account a, String fun, String data, org.java_websocket.WebSocket conn) {
        String[] p = data.split("@@@", -1);
        if (p.length < 2) return "-100";
        String link = s.httpUrl() + "/Link/" + StandInServer.md5(a.uid + "|" + p[0] + "|" + p[1]).substring(0, 10);
        state(s).shares.add(link);
        return link;
    }

    // endregion

    // region files

    /** /Files/&lt;id&gt;[.ext][/name]: the stored bytes; "Range: bytes=N-" answers 206 from N; 503 while failNext lasts. */
    static boolean serve(StandInServer s, HttpExchange ex, String rest) throws Exception {
        String id = rest.contains("/") ? rest.substring(0, rest.indexOf('/')) : rest;
        byte[] data = s.file(id);
        if (data == null && id.contains(".")) data = s.file(id.substring(0, id.indexOf('.')));
        if (data == null) return false;
        State st = state(s);
        String range = ex.getRequestHeaders().getFirst("Range");
        st.ranges.add(range == null ? "" : range);
        if (st.failures.getAndUpdate(n -> Math.max(0, n - 1)) > 0) {
            ex.sendResponseHeaders(503, -1);
            return true;
        }
        int from = 0;
        if (range != null && range.startsWith("bytes=")) {
            String start = range.substring(6).split("-")[0].trim();
            from = start.isEmpty() ? 0 : Integer.parseInt(start);
            if (from >= data.length) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                ex.sendResponseHeaders(416, -1);
                return true;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
        }
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.sendResponseHeaders(range != null && from >= 0 && range.startsWith("bytes=") ? 206 : 200, data.length - from);
        try (OutputStream o = ex.getResponseBody()) {
            int chunk = 8192;
            for (int i = from; i < data.length; i += chunk) {
                o.write(data, i, Math.min(chunk, data.length - i));
                o.flush();
                int rate = st.rate;
                if (rate > 0) Thread.sleep(Math.max(1, chunk * 1000L / rate));
            }
        } catch (java.io.IOException closedByClient) {
            // the app stopped reading (pause): nothing more to send
        }
        return true;
    }

    // endregion

    private static String clean(String v) {
        return v == null ? "" : v.replace("~", " ").replace("!#", " ").replace("`", " ").replace("@@", " ");
    }
}
