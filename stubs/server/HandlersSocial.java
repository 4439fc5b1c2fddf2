// Stands in for the app's server: handlers of the functions that the Social jobs call.
package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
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
 * Handlers added by the Social jobs; registered by StandInServer. State per server: posts with their
 * comments and likes, tags, invitations, per-viewer blocks, reports, stories with viewers, likes,
 * replies, quiz answers and highlights. Formats are the ones the app parses (ui.social.MainQ.GenrateRow,
 * ui.socialResult.MainQR, ui.story.*).
 */
public final class HandlersSocial {

    private HandlersSocial() {
    }

    /** One post. */
    public static class Post {
        public String id;
        public int radif;
        public String uid1;
        public String uid2 = "0";
        public String text;
        public String font = "0";
        public String tag;
        public boolean priv;
        public boolean hidden;
        public long topUntil;
        public boolean coloured;
        public String created;
        public String updated;
        public final Set<String> views = new CopyOnWriteArraySet<>();
        public final List<Comment> comments = new CopyOnWriteArrayList<>();
        /** Whether a picture is to follow (PostSend's last field). */
        public boolean withFile;
    }

    /** One comment on a post. */
    public static class Comment {
        public String id;
        public String uid;
        public String text;
        public String font = "0";
        /** "0" or the URL of the sticker / GIF / uploaded file. */
        public String media = "0";
        public String type = "0";
        public int w, h, size;
        public final Set<String> likes = new CopyOnWriteArraySet<>();
        public String created;
    }

    /** One report (ReportRaw). */
    public static class ReportItem {
        public String uid;
        public String type;
        public String id;
        public String message;
        public String code;
    }

    /** The Social state of one server. */
    public static class State {
        public final Map<String, Post> posts = new ConcurrentHashMap<>();
        /** Tags as the app shows them: show name and command. */
        public final List<String[]> tags = new CopyOnWriteArrayList<>();
        /** Invitations: uid → post ids, with the read ones. */
        public final Map<String, Set<String>> invites = new ConcurrentHashMap<>();
        public final Map<String, Set<String>> invitesRead = new ConcurrentHashMap<>();
        /** Blocks made from the social tab: uid → blocked uids. */
        public final Map<String, Set<String>> blocks = new ConcurrentHashMap<>();
        public final List<ReportItem> reports = new CopyOnWriteArrayList<>();
        final AtomicInteger nextPost = new AtomicInteger(100);
        final AtomicInteger nextRadif = new AtomicInteger(1);
        final AtomicInteger nextComment = new AtomicInteger(5000);
        final AtomicInteger nextReport = new AtomicInteger(70000);

        State() {
            tags.add(new String[]{"همه", "All"});
            tags.add(new String[]{"پست های من", "MYPOST`10"});
            tags.add(new String[]{"آموزشی", "Edu"});
            tags.add(new String[]{"ورزشی", "Sport"});
        }
    }

    private static final Map<StandInServer, State> STATES = Collections.synchronizedMap(new WeakHashMap<>());

    /** The Social state of a server (created on first use). */
    public static State state(StandInServer s) {
        synchronized (STATES) {
            return STATES.computeIfAbsent(s, k -> new State());
        }
    }

    static final int PAGE = 10;

    static void register(StandInServer s) {
        state(s);
        HandlersStory.register(s);
        s.api("getTagSocial", (sv, a, fun, data, conn) -> tags(sv) + "@@@" + unreadInvites(sv, a));
        s.api("getTagSocialSend", (sv, a, fun, data, conn) -> {
            String gate = StandInServer.subscriptionGate(a, "-300");
            if (gate != null) return gate;
            StringBuilder sb = new StringBuilder();
            for (String[] t : state(sv).tags) {
                if (t[1].equals("All") || t[1].startsWith("MYPOST")) continue;
                if (sb.length() > 0) sb.append("``");
                sb.append(t[0]).append("~").append(t[1]);
            }
            return sb.toString();
        });
        s.api("SocialListMain", HandlersSocial::list);
        s.api("SocialListMain2", HandlersSocial::list);
        s.api("SocialListMainInvate", HandlersSocial::invitations);
        s.api("ReadViewPost", (sv, a, fun, data, conn) -> {
            Post p = state(sv).posts.get(data.trim());
            if (p == null) return "-100";
            p.views.add(a.uid);
            state(sv).invitesRead.computeIfAbsent(a.uid, k -> new CopyOnWriteArraySet<>()).add(p.id);
            return "";
        });
        s.api("RemoveInvateAll", (sv, a, fun, data, conn) -> {
            state(sv).invites.remove(a.uid);
            state(sv).invitesRead.remove(a.uid);
            return "دعوت نامه ها حذف شدند";
        });
        s.api("RemoveSocialAll", (sv, a, fun, data, conn) -> {
            int n = 0;
            for (String id : data.split("[,`~]")) {
                Post p = state(sv).posts.get(id.trim());
                if (p != null && p.uid1.equals(a.uid)) {
                    state(sv).posts.remove(p.id);
                    n++;
                }
            }
            return n + " پست حذف شد";
        });
        s.api("PostSend", HandlersSocial::postSend);
        s.api("EditPostSet", HandlersSocial::postSend);
        s.api("EditPostGet", (sv, a, fun, data, conn) -> {
            Post p = state(sv).posts.get(data.trim());
            if (p == null || !p.uid1.equals(a.uid)) return "0";
            return (p.withFile ? "1" : "0") + "~" + p.text + (p.font.equals("0") ? "" : "®" + p.font);
        });
        s.api("HidePost", (sv, a, fun, data, conn) -> ownPost(sv, a, data, p -> {
            p.hidden = true;
            return "پست مخفی شد";
        }));
        s.api("UpdatePost", (sv, a, fun, data, conn) -> ownPost(sv, a, data, p -> {
            p.hidden = false;
            p.radif = state(sv).nextRadif.getAndIncrement();
            p.updated = now();
            return "پست بروزرسانی شد";
        }));
        s.api("TopPost", (sv, a, fun, data, conn) -> ownPost(sv, a, data, p -> {
            p.topUntil = System.currentTimeMillis() + 5 * 3600 * 1000L;
            return "پست به مدت 5 ساعت ثابت شد";
        }));
        s.api("ColorPost", (sv, a, fun, data, conn) -> ownPost(sv, a, data, p -> {
            p.coloured = true;
            return "پست برجسته شد";
        }));
        s.api("RemovePost", (sv, a, fun, data, conn) -> ownPost(sv, a, data, p -> {
            state(sv).posts.remove(p.id);
            return "پست حذف شد";
        }));
        s.api("InvFriend", (sv, a, fun, data, conn) -> ownPost(sv, a, data, p -> {
            int n = 0;
            for (Account o : sv.accounts()) {
                if (o.uid.equals(a.uid)) continue;
                state(sv).invites.computeIfAbsent(o.uid, k -> new CopyOnWriteArraySet<>()).add(p.id);
                n++;
            }
            return "دعوت نامه برای " + n + " نفر ارسال شد";
        }));
        s.api("JoinPost", (sv, a, fun, data, conn) -> {
            String[] d = data.split("`");
            return ownPost(sv, a, d[0], p -> {
                Account o = d.length > 1 ? sv.find(d[1]) : null;
                if (o == null || o.uid.equals(a.uid)) return "کاربر یافت نشد";
                p.uid2 = o.uid;
                return "پست مشترک شد";
            });
        });
        s.api("BlockSocialQ", (sv, a, fun, data, conn) -> {
            Post p = state(sv).posts.get(data.split("`")[0].trim());
            if (p == null) return "پست یافت نشد";
            if (p.uid1.equals(a.uid)) return "امکان مسدود کردن خودتان نیست";
            state(sv).blocks.computeIfAbsent(a.uid, k -> new CopyOnWriteArraySet<>()).add(p.uid1);
            return "کاربر مسدود شد";
        });
        s.api("getDataPost", (sv, a, fun, data, conn) -> {
            Post p = state(sv).posts.get(data.trim());
            if (p == null) return "پست یافت نشد";
            return "کد پست : " + p.id + "\nتاریخ : " + p.created + "\nبازدید : " + p.views.size() + "\nنظرات : " + p.comments.size();
        });

        // comments (MainQR)
        s.api("getPostDataFirst", HandlersSocial::postData);
        s.api("getPostData", HandlersSocial::postData);
        s.api("getPostDataUpdate", HandlersSocial::postData);
        s.api("getPostDataNewCom", HandlersSocial::postData);
        s.api("ReciveQR", HandlersSocial::comment);
        s.api("likeCommand", (sv, a, fun, data, conn) -> like(sv, a, data, true));
        s.api("DislikeCommand", (sv, a, fun, data, conn) -> like(sv, a, data, false));

        // reports
        // "1": the reporter is a verified senior account (one with a subscription); the report screen then offers to block
        s.api("StateUserForReport", (sv, a, fun, data, conn) -> a.subscription ? "1" : "0");
        s.api("ReportRaw", (sv, a, fun, data, conn) -> {
            String[] d = data.split("`", 3);
            if (d.length < 3) return "-100";
            ReportItem r = new ReportItem();
            r.uid = a.uid;
            r.type = d[0];
            r.id = d[1];
            r.message = d[2];
            r.code = String.valueOf(state(sv).nextReport.getAndIncrement());
            state(sv).reports.add(r);
            return r.code;
        });
    }

    // region posts

    interface PostAction {
        String run(Post p);
    }

    static String ownPost(StandInServer s, Account a, String id, PostAction act) {
        Post p = state(s).posts.get(id.trim());
        if (p == null) return "پست یافت نشد";
        if (!p.uid1.equals(a.uid) && !p.uid2.equals(a.uid)) return "این پست متعلق به شما نیست";
        return act.run(p);
    }

    static String tags(StandInServer s) {
        StringBuilder sb = new StringBuilder();
        for (String[] t : state(s).tags) {
            if (sb.length() > 0) sb.append("``");
            sb.append(t[0]).append("~").append(t[1]);
        }
        return sb.toString();
    }

    static int unreadInvites(StandInServer s, Account a) {
        Set<String> all = state(s).invites.get(a.uid);
        if (all == null) return 0;
        Set<String> read = state(s).invitesRead.getOrDefault(a.uid, Collections.emptySet());
        int n = 0;
        for (String id : all) if (!read.contains(id) && state(s).posts.containsKey(id)) n++;
        return n;
    }

    /** PostSend / EditPostSet: [ID`]text[®font][`shown tag`tag`private]`fileFlag (the tag list sends "shown`tag"); answers the post id. */
    static String postSend(StandInServer s, Account a, String fun, String data, org.java_websocket.WebSocket conn) {
        String[] d = data.split("`", -1);
        State st = state(s);
        if (fun.equals("EditPostSet")) {
            if (d.length < 3) return "-100";
            Post p = st.posts.get(d[0]);
            if (p == null || !p.uid1.equals(a.uid)) return "این پست متعلق به شما نیست";
            setText(p, d[1]);
            p.updated = now();
            if (d[d.length - 1].equals("1")) p.withFile = true;
            return p.id;
        }
        if (StandInServer.subscriptionGate(a, "-300") != null) return "ابتدا اشتراک اکانت خود را تمدید کنید";
        if (d.length < 5) return "-100";
        Post p = new Post();
        p.id = String.valueOf(st.nextPost.getAndIncrement());
        p.radif = st.nextRadif.getAndIncrement();
        p.uid1 = a.uid;
        setText(p, d[0]);
        p.tag = d[d.length - 3];
        p.priv = d[d.length - 2].equals("1");
        p.withFile = d[d.length - 1].equals("1");
        p.created = p.updated = now();
        st.posts.put(p.id, p);
        return p.id;
    }

    static void setText(Post p, String t) {
        int f = t.indexOf('®');
        if (f >= 0) {
            p.font = t.substring(f + 1);
            p.text = t.substring(0, f);
        } else {
            p.font = "0";
            p.text = t;
        }
    }

    /** Adds a post as an account wrote it (for tests that need posts by others). */
    public static Post addPost(StandInServer s, Account a, String text, String tag, boolean priv) {
        State st = state(s);
        Post p = new Post();
        p.id = String.valueOf(st.nextPost.getAndIncrement());
        p.radif = st.nextRadif.getAndIncrement();
        p.uid1 = a.uid;
        p.text = text;
        p.tag = tag;
        p.priv = priv;
        p.created = p.updated = now();
        st.posts.put(p.id, p);
        return p;
    }

    static boolean visible(StandInServer s, Account viewer, Post p) {
        boolean own = p.uid1.equals(viewer.uid) || p.uid2.equals(viewer.uid);
        if (p.hidden && !own) return false;
        Set<String> bl = state(s).blocks.get(viewer.uid);
        return bl == null || (!bl.contains(p.uid1) && !bl.contains(p.uid2));
    }

    /** SocialListMain (PartShow`LastItem) / SocialListMain2 (QYou`uid`LastItem): a page of posts, or -200. */
    static String list(StandInServer s, Account a, String fun, String data, org.java_websocket.WebSocket conn) {
        String[] d = data.split("`", -1);
        int last;
        try {
            last = Integer.parseInt(d[d.length - 1].trim());
        } catch (NumberFormatException e) {
            return "-100";
        }
        String mode = d[0];
        List<Post> all = new ArrayList<>();
        for (Post p : state(s).posts.values()) {
            if (p.radif >= last || !visible(s, a, p)) continue;
            boolean ok;
            switch (mode) {
                case "All": ok = true; break;
                case "MYPOST": ok = p.uid1.equals(a.uid) || p.uid2.equals(a.uid); break;
                case "Search": ok = d.length > 2 && norm(p.text).contains(norm(d[1])); break;
                case "QYou": ok = d.length > 2 && (p.uid1.equals(d[1]) || p.uid2.equals(d[1])); break;
                default: ok = mode.equals(p.tag); break;
            }
            if (ok) all.add(p);
        }
        if (all.isEmpty()) return "-200";
        all.sort((x, y) -> y.radif - x.radif);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < all.size() && i < PAGE; i++) {
            if (i > 0) sb.append("`");
            sb.append(row(s, a, all.get(i)));
        }
        return sb.toString();
    }

    static String norm(String t) {
        return t.replace("ی", "ي").replace("ک", "ك").toLowerCase();
    }

    /** SocialListMainInvate: posts I was invited to (the post's fields and the opened flag), or -200. */
    static String invitations(StandInServer s, Account a, String fun, String data, org.java_websocket.WebSocket conn) {
        Set<String> ids = state(s).invites.get(a.uid);
        StringBuilder sb = new StringBuilder();
        if (ids != null) {
            for (String id : ids) {
                Post p = state(s).posts.get(id);
                if (p == null || !visible(s, a, p)) continue;
                if (sb.length() > 0) sb.append("`");
                // Invate reads one more field: 1 when the invitation was opened
                sb.append(row(s, a, p)).append("~").append(state(s).invitesRead.getOrDefault(a.uid, Collections.emptySet()).contains(id) ? "1" : "0");
            }
        }
        return sb.length() == 0 ? "-200" : sb.toString();
    }

    /** The picture uploaded for a post (Zeeb/Upload.ashx with Fun QPost and Data = post id), or null. */
    static StandInServer.Upload upload(StandInServer s, String fun, String data) {
        StandInServer.Upload found = null;
        for (StandInServer.Upload u : s.uploads()) {
            if (!"/Zeeb/Upload.ashx".equals(u.path) || u.fileId == null) continue;
            String[] x = (u.params.getOrDefault("x", "") + "~~~~~").split("~", -1);
            if (x[1].equals(fun) && x[2].equals(data)) found = u;
        }
        return found;
    }

    static String ext(StandInServer.Upload u) {
        String[] x = (u.params.getOrDefault("x", "") + "~~~~~").split("~", -1);
        String e = x[3].replace(".", "").toLowerCase();
        if (e.isEmpty() && u.fileName != null && u.fileName.contains("."))
            e = u.fileName.substring(u.fileName.lastIndexOf('.') + 1).toLowerCase();
        return e.isEmpty() ? "jpg" : e;
    }

    static String image(StandInServer s, Account o) {
        String img = o == null || o.image.isEmpty() ? s.httpUrl() + "/Logo.gif" : o.image;
        int n = HandlersStory.storyCount(s, o == null ? "" : o.uid);
        return n > 0 ? img + "#STORY-" + HandlersStory.lastStory(s, o.uid) : img;
    }

    /** A post in the 31 fields of MainQ.GenrateRow. */
    static String row(StandInServer s, Account viewer, Post p) {
        Account u1 = s.find(p.uid1);
        Account u2 = p.uid2.equals("0") ? null : s.find(p.uid2);
        String media = "0", type = "0", name = "0";
        StandInServer.Upload up = upload(s, "QPost", p.id);
        if (up != null) {
            type = ext(up);
            // the app reads the media's type from its address (a post's audio plays, its download is named by it)
            media = s.httpUrl() + "/Files/" + up.fileId + "." + type + "?" + s.file(up.fileId).length;
            name = up.fileName == null ? "0" : clean(up.fileName);
        }
        boolean own = p.uid1.equals(viewer.uid) || p.uid2.equals(viewer.uid);
        return String.join("~",
                p.id, String.valueOf(p.radif),
                p.uid1, clean(u1 == null ? "" : u1.name), "-", image(s, u1), "10", "0",
                p.uid2, clean(u2 == null ? "0" : u2.name), "-", u2 == null ? "0" : image(s, u2), "10", "0",
                media, clean(p.text), p.font,
                p.topUntil > System.currentTimeMillis() ? "True" : "False",
                "0", String.valueOf(p.comments.size()), String.valueOf(p.views.size()),
                p.created, p.updated, p.tag, type, "0",
                own ? "1" : "0", p.hidden ? "1" : "0", p.coloured ? "1" : "0", name,
                p.priv ? "1" : "0");
    }

    static String clean(String v) {
        return v == null ? "" : v.replace("~", " ").replace("`", " ");
    }

    static String now() {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date());
    }

    // endregion

    // region comments

    /** getPostDataFirst / getPostData / getPostDataUpdate / getPostDataNewCom: Data = postId`commentId. */
    static String postData(StandInServer s, Account a, String fun, String data, org.java_websocket.WebSocket conn) {
        String[] d = data.split("`");
        Post p = state(s).posts.get(d[0].trim());
        if (p == null || !visible(s, a, p)) return "-200";
        int ref;
        try {
            ref = d.length > 1 ? Integer.parseInt(d[1].trim()) : 0;
        } catch (NumberFormatException e) {
            ref = 0;
        }
        List<Comment> cs = new ArrayList<>(p.comments);
        Collections.reverse(cs); // newest first
        StringBuilder sb = new StringBuilder();
        if (fun.equals("getPostDataFirst")) {
            p.views.add(a.uid);
            sb.append(row(s, a, p));
        }
        int n = 0;
        for (Comment c : cs) {
            int id = Integer.parseInt(c.id);
            if (fun.equals("getPostData") && id >= ref) continue;
            if (fun.equals("getPostDataNewCom") && id <= ref) continue;
            Set<String> bl = state(s).blocks.get(a.uid);
            if (bl != null && bl.contains(c.uid)) continue;
            if (sb.length() > 0) sb.append("`");
            sb.append(commentRow(s, a, c));
            if (++n >= 20 && fun.equals("getPostData")) break;
        }
        return sb.length() == 0 ? "-200" : sb.toString();
    }

    /** A comment in the fields MainQR.GenrateRowR reads. */
    static String commentRow(StandInServer s, Account viewer, Comment c) {
        Account u = s.find(c.uid);
        String media = c.media;
        String type = c.type;
        if (c.media.equals("FILE")) {
            StandInServer.Upload up = upload(s, "QR", c.id);
            if (up == null) {
                media = "0";
                type = "0";
            } else {
                type = ext(up);
                media = s.httpUrl() + "/Files/" + up.fileId + "." + type + "?" + s.file(up.fileId).length;
            }
        } else if (!media.equals("0")) {
            media = media + "?" + c.size;
        }
        return String.join("~", c.id, c.uid, clean(u == null ? "" : u.name), "-", image(s, u), "10", "0",
                media, type, String.valueOf(c.h), String.valueOf(c.w), "0", clean(c.text), c.font,
                String.valueOf(c.likes.size()), c.likes.contains(viewer.uid) ? "1" : "0", c.created);
    }

    /** ReciveQR: postId`[FILE|STICKER-id]-!!body[®font] or postId`GIF-url@w@h@size@!!body[®font]; answers the comment id. */
    static String comment(StandInServer s, Account a, String fun, String data, org.java_websocket.WebSocket conn) {
        int b = data.indexOf('`');
        int m = b < 0 ? -1 : data.indexOf(data.startsWith("GIF-", b + 1) ? "@!!" : "-!!", b);
        if (b < 0 || m < b) return "-100";
        Post p = state(s).posts.get(data.substring(0, b));
        if (p == null) return "پست یافت نشد";
        String kind = data.substring(b + 1, m);
        String body = data.substring(m + 3);
        Comment c = new Comment();
        c.id = String.valueOf(state(s).nextComment.getAndIncrement());
        c.uid = a.uid;
        c.created = now();
        int f = body.indexOf('®');
        if (f >= 0) {
            c.font = body.substring(f + 1);
            body = body.substring(0, f);
        }
        c.text = body.replace("~", " ").replace("`", " ");
        if (kind.equals("FILE")) {
            c.media = "FILE";
        } else if (kind.startsWith("STICKER-")) {
            c.media = s.httpUrl() + "/Sticker/" + kind.substring(8) + ".png";
            c.type = "png";
            c.w = c.h = 128;
        } else if (kind.startsWith("GIF-")) {
            String[] g = kind.substring(4).split("@");
            c.media = g[0];
            c.type = "gif";
            try {
                c.w = Integer.parseInt(g[1]);
                c.h = Integer.parseInt(g[2]);
                c.size = Integer.parseInt(g[3]);
            } catch (RuntimeException ignored) {
            }
        } else if (c.text.trim().isEmpty()) {
            return "نظر شما خالی است";
        }
        p.comments.add(c);
        return c.id;
    }

    static String like(StandInServer s, Account a, String id, boolean on) {
        for (Post p : state(s).posts.values()) {
            for (Comment c : p.comments) {
                if (!c.id.equals(id.trim())) continue;
                if (on) c.likes.add(a.uid);
                else c.likes.remove(a.uid);
                return c.id + "~" + c.likes.size();
            }
        }
        return "نظر یافت نشد";
    }

    // endregion
}
