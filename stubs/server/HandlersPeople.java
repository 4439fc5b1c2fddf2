// Stands in for the app's server: handlers of the functions that the People jobs call.
package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import server.StandInServer.Account;

/**
 * Handlers added by the People jobs (groups, follows, calls); registered by StandInServer. The
 * state of each server lives in a State keyed by the server.
 */
public final class HandlersPeople {

    private HandlersPeople() {
    }

    /**
     * A group as the server keeps it. Type 1 is public (joined without a password), 0 private. Its
     * chat is a HandlersChat conversation (md5) with the same id and members.
     */
    public static class Group {
        public final String id;
        public final String md5;
        public String name;
        public String description = "";
        public String image = "";
        public String manager;
        public int type = 1;
        public String password = "";
        public String link;
        /** Members by uid, with their level (0 member, 1…4 admin levels SetAdmin gives, 9 the manager). */
        public final Map<String, Integer> members = new LinkedHashMap<>();

        Group(String id, String md5) {
            this.id = id;
            this.md5 = md5;
        }
    }

    /** One call as the server keeps it, in both accounts' logs. */
    public static class Call {
        public final int id;
        public final String caller;
        public final String callee;
        public final String date;
        public int seconds;

        Call(int id, String caller, String callee, String date) {
            this.id = id;
            this.caller = caller;
            this.callee = callee;
            this.date = date;
        }
    }

    static class State {
        final Map<String, Group> groups = new ConcurrentHashMap<>();
        /** Whom each uid follows: uid → (followed uid → TFriend type, "1" following). */
        final Map<String, Map<String, String>> follows = new ConcurrentHashMap<>();
        final List<Call> calls = new ArrayList<>();
        /** Call ids each uid removed from its own log. */
        final Map<String, List<Integer>> cleared = new ConcurrentHashMap<>();
        /** Web login codes shown and not yet scanned. */
        final java.util.Set<String> webCodes = ConcurrentHashMap.newKeySet();
        final AtomicInteger nextCall = new AtomicInteger(1);
        final AtomicInteger version = new AtomicInteger(1);
    }

    private static final Map<StandInServer, State> STATES = new ConcurrentHashMap<>();

    static State state(StandInServer s) {
        return STATES.computeIfAbsent(s, k -> new State());
    }

    static void register(StandInServer s) {
        s.cmd("listGroup", HandlersPeople::listGroup);
        s.cmd("SearchGroup", HandlersPeople::searchGroup);
        s.cmd("getProfileGroup", HandlersPeople::profileGroup);
        s.cmd("GetListGroupFirst", HandlersPeople::membersGroup);
        s.cmd("JoinGroup", HandlersPeople::joinGroup);
        s.cmd("getInfoGroup", HandlersPeople::infoGroup);
        s.cmd("getListGroup", HandlersPeople::listMembers);
        s.cmd("AddToGroup", HandlersPeople::addToGroup);
        s.cmd("RemoveUserGroup", HandlersPeople::removeUserGroup);
        s.cmd("SetAdmin", HandlersPeople::setAdmin);
        s.cmd("RemoveAdmin", HandlersPeople::removeAdmin);
        s.cmd("getPrivateGroup", HandlersPeople::getPrivateGroup);
        s.cmd("setPrivateGroup", HandlersPeople::setPrivateGroup);
        s.cmd("getLinkGroup", HandlersPeople::linkGroup);
        s.cmd("newLinkGroup", HandlersPeople::linkGroup);
        s.cmd("SetNameDesGroup", HandlersPeople::setNameDesGroup);
        s.cmd("RemoveGroup", HandlersPeople::removeGroup);
        s.cmd("RemoveMEGroup", HandlersPeople::removeGroup);
        s.cmd("Follower", HandlersPeople::follower);
        s.cmd("SearchUser", HandlersPeople::searchUser);
        s.cmd("RemoveFriend", HandlersPeople::removeFriend);
        // REQFriend~uid (follow from a post, a story, a room, a group): the account follows that user
        s.cmd("REQFriend", (sv, a, cmd, args, conn) -> {
            Account b = sv.find(arg(args, 0));
            if (b == null || b == a) return "-100";
            follow(sv, a, b);
            return ".";
        });
        s.cmd("ListCall", HandlersPeople::listCall);
        s.cmd("ClearCall", HandlersPeople::clearCall);
        s.cmd("Ring", HandlersPeople::ring);
    }

    // region for tests: state a test starts from, and what it checks

    /** Creates a group managed by the given account (a member at level 9), with its chat. An empty password makes it public. */
    public static Group createGroup(StandInServer s, Account manager, String name, String description, String password) {
        State st = state(s);
        String md5 = HandlersChat.group(s, "2", name, manager);
        Group g = new Group(HandlersChat.conv(s, md5).id, md5);
        g.name = name;
        g.description = description;
        g.manager = manager.uid;
        g.type = password == null || password.isEmpty() ? 1 : 0;
        g.password = password == null ? "" : password;
        g.link = s.randomHex(12);
        g.members.put(manager.uid, 9);
        st.groups.put(g.id, g);
        return g;
    }

    public static Group group(StandInServer s, String id) {
        return state(s).groups.get(id);
    }

    /** a follows b. */
    public static void follow(StandInServer s, Account a, Account b) {
        state(s).follows.computeIfAbsent(a.uid, k -> new LinkedHashMap<>()).put(b.uid, "1");
        state(s).version.incrementAndGet();
    }

    public static boolean follows(StandInServer s, Account a, Account b) {
        Map<String, String> m = state(s).follows.get(a.uid);
        return m != null && m.containsKey(b.uid);
    }

    /** A finished call from caller to callee that lasted the given seconds, at the given date ("M/d/yyyy h:mm a"). */
    public static Call addCall(StandInServer s, Account caller, Account callee, String date, int seconds) {
        State st = state(s);
        synchronized (st.calls) {
            Call c = new Call(st.nextCall.getAndIncrement(), caller.uid, callee.uid, date);
            c.seconds = seconds;
            st.calls.add(c);
            return c;
        }
    }

    /** The calls in an account's log, newest first. */
    public static List<Call> callLog(StandInServer s, Account a) {
        State st = state(s);
        List<Call> l = new ArrayList<>();
        List<Integer> cleared = st.cleared.getOrDefault(a.uid, new ArrayList<>());
        synchronized (st.calls) {
            for (int i = st.calls.size() - 1; i >= 0; i--) {
                Call c = st.calls.get(i);
                if ((c.caller.equals(a.uid) || c.callee.equals(a.uid)) && !cleared.contains(c.id)) l.add(c);
            }
        }
        return l;
    }

    // endregion

    // region groups

    /** A group as TGroup's row and SearchGroup's entry give it: ID~Name~Comand~Manager~Image~Type~count. */
    private static String groupRow(StandInServer s, Group g) {
        Account m = s.find(g.manager);
        return g.id + "~" + clean(g.name) + "~" + clean(g.description) + "~" + clean(m == null ? "" : m.name) + "~" + g.image
                + "~" + g.type + "~" + g.members.size();
    }

    /** listGroup~from: "from`row`row…", my groups with an id below from, highest first (20 a page). */
    static String listGroup(StandInServer s, Account a, String cmd, String[] args, org.java_websocket.WebSocket conn) {
        long from = parse(args.length > 0 ? args[0] : "", Long.MAX_VALUE);
        List<Group> mine = new ArrayList<>();
        for (Group g : state(s).groups.values())
            if (g.members.containsKey(a.uid) && Long.parseLong(g.id) < from) mine.add(g);
        mine.sort((x, y) -> Long.compare(Long.parseLong(y.id), Long.parseLong(x.id)));
        StringBuilder sb = new StringBuilder(args.length > 0 ? args[0] : "");
        for (int i = 0; i < mine.size() && i < 20; i++) sb.append("`").append(groupRow(s, mine.get(i)));
        return sb.toString();
    }

    /** SearchGroup~from~text: "x`text`row…" for groups whose name holds the text or whose id is it; "0" when none. */
    static String searchGroup(StandInServer s, Account a, String cmd, String[] args, org.java_websocket.WebSocket conn) {
        String text = args.length > 1 ? args[1] : "";
        StringBuilder sb = new StringBuilder();
        for (Group g : state(s).groups.values())
            if (!text.isEmpty() && (g.name.contains(text) || g.id.equals(text))) sb.append("`").append(groupRow(s, g));
        return sb.length() == 0 ? "0" : "x`" + text + sb;
    }

    /** getProfileGroup~id (or its link): "ID~image~name~manager~text~count", or "0" when there is no such group. */
    static String profileGroup(StandInServer s, Account a, String cmd, String[] args, org.java_websocket.WebSocket conn) {
        Group g = byIdOrLink(s, args.length > 0 ? args[0] : "");
        if (g == null) return "0";
        Account m = s.find(g.manager);
        return g.id + "~" + g.image + "~" + clean(g.name) + "~" + clean(m == null ? "" : m.name) + "~" + clean(g.description)
                + "~" + g.members.size();
    }

    /** GetListGroupFirst~id: "id`uid~name~image`…", the members. */
    static String membersGroup(StandInServer s, Account a, String cmd, String[] args, org.java_websocket.WebSocket conn) {
        Group g = byIdOrLink(s, args.length > 0 ? args[0] : "");
        if (g == null) return "0";
        StringBuilder sb = new StringBuilder(g.id);
        for (String uid : g.members.keySet()) {
            Account m = s.find(uid);
            if (m != null) sb.append("`").append(m.uid).append("~").append(clean(m.name)).append("~").append(avatar(s, m));
        }
        return sb.toString();
    }

    /** JoinGroup~id~password: "1~<group row>" once a member; "-1" for a wrong password, "0" when there is no such group. */
    static String joinGroup(StandInServer s, Account a, String cmd, String[] args, org.java_websocket.WebSocket conn) {
        Group g = byIdOrLink(s, args.length > 0 ? args[0] : "");
        if (g == null) return "0";
        String pass = args.length > 1 ? args[1] : "";
        if (!g.members.containsKey(a.uid)) {
            if (g.type != 1 && !g.password.equals(pass)) return "-1";
            addMember(s, g, a.uid, 0);
        }
        return "1~" + groupRow(s, g);
    }

    /** A member: in the group and its chat, whose row the member's conversation list gets. */
    public static void addMember(StandInServer s, Group g, String uid, int level) {
        g.members.put(uid, level);
        HandlersChat.conv(s, g.md5).members.add(uid);
        HandlersChat.view(s, uid, g.md5).listed = true;
        s.push(uid, "ListMain", HandlersChat.profileRow(s, HandlersChat.conv(s, g.md5), uid));
    }

    /** Access as getInfoGroup gives it: "1" the manager (everything), "2" an admin (link, members), "0" a member. */
    private static String access(Group g, String uid) {
        Integer level = g.members.get(uid);
        return level == null || level == 0 ? "0" : level == 9 ? "1" : "2";
    }

    /** getInfoGroup~id: "access~description", "0~" for one who is not a member. */
    static String infoGroup(StandInServer s, Account a, String cmd, String[] args, org.java_websocket.WebSocket conn) {
        Group g = group(s, arg(args, 0));
        if (g == null || !g.members.containsKey(a.uid)) return "0~";
        return access(g, a.uid) + "~" + clean(g.description);
    }

    /** getListGroup~id: "id``uid~name~role~image``…" (role: "ادمین سازنده" the manager, "ادمین n" an admin, "عضو"). */
    static String listMembers(StandInServer s, Account a, String cmd, String[] args, org.java_websocket.WebSocket conn) {
        Group g = group(s, arg(args, 0));
        if (g == null || !g.members.containsKey(a.uid)) return "0";
        StringBuilder sb = new StringBuilder(g.id);
        for (Map.Entry<String, Integer> e : g.members.entrySet()) {
            Account m = s.find(e.getKey());
            if (m == null) continue;
            String role = e.getValue() == 9 ? "ادمین سازنده" : e.getValue() > 0 ? "ادمین " + e.getValue() : "عضو";
            sb.append("``").append(m.uid).append("~").append(clean(m.name)).append("~").append(role).append("~").append(avatar(s, m));
        }
        return sb.toString();
    }

    /** AddToGroup~id~uid: a manager or admin adds an account; answers the text shown. */
    static String addToGroup(StandInServer s, Account a, String cmd, String[] args, org.java_websocket.WebSocket conn) {
        Group g = group(s, arg(args, 0));
        Account b = s.find(arg(args, 1));
        if (g == null || b == null || access(g, a.uid).equals("0")) return "دسترسی ندارید";
        if (g.members.containsKey(b.uid)) return clean(b.name) + " عضو گروه است";
        addMember(s, g, b.uid, 0);
        return clean(b.name) + " به گروه اضافه شد";
    }

    /** RemoveUserGroup~id~uid: the manager removes anyone but itself, an admin removes members; answers the text shown. */
    static String removeUserGroup(StandInServer s, Account a, String cmd, String[] args, org.java_websocket.WebSocket conn) {
        Group g = group(s, arg(args, 0));
        Integer level = g == null ? null : g.members.get(arg(args, 1));
        String access = g == null ? "0" : access(g, a.uid);
        if (level == null || level == 9 || access.equals("0") || (access.equals("2") && level > 0)) return "دسترسی ندارید";
        removeMember(s, g, arg(args, 1));
        s.push(arg(args, 1), "RemoveGroup", g.id + "~" + g.md5);
        return "کاربر از گروه حذف شد";
    }

    /** SetAdmin~id~uid~1..4: the manager makes a member an admin of that level; answers the text shown. */
    static String setAdmin(StandInServer s, Account a, String cmd, String[] args, org.java_websocket.WebSocket conn) {
        Group g = group(s, arg(args, 0));
        Integer level = g == null ? null : g.members.get(arg(args, 1));
        int to = (int) parse(arg(args, 2), 0);
        if (level == null || level == 9 || !access(g, a.uid).equals("1") || to < 1 || to > 4) return "دسترسی ندارید";
        g.members.put(arg(args, 1), to);
        return "ادمین شد";
    }

    /** RemoveAdmin~id~uid: the manager makes an admin a member again; answers the text shown. */
    static String removeAdmin(StandInServer s, Account a, String cmd, String[] args, org.java_websocket.WebSocket conn) {
        Group g = group(s, arg(args, 0));
        Integer level = g == null ? null : g.members.get(arg(args, 1));
        if (level == null || level == 9 || !access(g, a.uid).equals("1")) return "دسترسی ندارید";
        g.members.put(arg(args, 1), 0);
        return "از ادمینی حذف شد";
    }

    /** getPrivateGroup~id: "Public~" or "Private~password", for the manager. */
    static String getPrivateGroup(StandInServer s, Account a, String cmd, String[] args, org.java_websocket.WebSocket conn) {
        Group g = group(s, arg(args, 0));
        if (g == null || !access(g, a.uid).equals("1")) return null;
        return g.type == 1 ? "Public~" : "Private~" + g.password;
    }

    /** setPrivateGroup~id~Public~ or ~Private~password: the manager sets who may join; answers the text shown. */
    static String setPrivateGroup(StandInServer s, Account a, String cmd, String[] args, org.java_websocket.WebSocket conn) {
        Group g = group(s, arg(args, 0));
        if (g == null || !access(g, a.uid).equals("1")) return "دسترسی ندارید";
        boolean pub = arg(args, 1).equals("Public");
        g.type = pub ? 1 : 0;
        g.password = pub ? "" : arg(args, 2);
        return pub ? "گروه عمومی شد" : "گروه خصوصی شد";
    }

    /** getLinkGroup~id / newLinkGroup~id (a new one; the old no longer opens the group): the invite link, for the manager and admins. */
    static String linkGroup(StandInServer s, Account a, String cmd, String[] args, org.java_websocket.WebSocket conn) {
        Group g = group(s, arg(args, 0));
        if (g == null || access(g, a.uid).equals("0")) return "دسترسی ندارید";
        if (cmd.equals("newLinkGroup")) g.link = s.randomHex(12);
        return "https://messenger.example/G.aspx?x=CommanderGroup&ID=" + g.link;
    }

    /** SetNameDesGroup~id~name~description: the manager renames; every member's list gets the new row. */
    static String setNameDesGroup(StandInServer s, Account a, String cmd, String[] args, org.java_websocket.WebSocket conn) {
        Group g = group(s, arg(args, 0));
        if (g == null || !access(g, a.uid).equals("1") || arg(args, 1).trim().isEmpty()) return "دسترسی ندارید";
        g.name = arg(args, 1);
        g.description = arg(args, 2);
        HandlersChat.conv(s, g.md5).name = g.name;
        pushRows(s, g);
        return ".";
    }

    /** A group photo (Setting/Upload.ashx?Fun=CG&ID=id) from its manager: every member's list gets the new row. */
    static void groupImage(StandInServer s, Account a, String id, String url) {
        Group g = group(s, id);
        if (g == null || !access(g, a.uid).equals("1")) return;
        g.image = url;
        HandlersChat.conv(s, g.md5).image = url;
        pushRows(s, g);
    }

    /**
     * RemoveGroup~id (the manager deletes the group) / RemoveMEGroup~id (a member leaves it): answers
     * "id~md5"; on a delete the other members are pushed the same.
     */
    static String removeGroup(StandInServer s, Account a, String cmd, String[] args, org.java_websocket.WebSocket conn) {
        Group g = group(s, arg(args, 0));
        if (g == null || !g.members.containsKey(a.uid)) return "0";
        boolean delete = cmd.equals("RemoveGroup");
        if (delete != access(g, a.uid).equals("1")) return "0";
        if (delete) {
            state(s).groups.remove(g.id);
            for (String uid : new ArrayList<>(g.members.keySet())) {
                removeMember(s, g, uid);
                if (!uid.equals(a.uid)) s.push(uid, "RemoveGroup", g.id + "~" + g.md5);
            }
        } else {
            removeMember(s, g, a.uid);
        }
        return g.id + "~" + g.md5;
    }

    /** An account's picture, the server's logo for one without (the app's lists need a last field). */
    private static String avatar(StandInServer s, Account m) {
        return m.image.isEmpty() ? s.httpUrl() + "/Logo.gif" : m.image;
    }

    private static void removeMember(StandInServer s, Group g, String uid) {
        g.members.remove(uid);
        HandlersChat.conv(s, g.md5).members.remove(uid);
        HandlersChat.view(s, uid, g.md5).listed = false;
    }

    private static void pushRows(StandInServer s, Group g) {
        for (String uid : g.members.keySet()) s.push(uid, "ListMain", HandlersChat.profileRow(s, HandlersChat.conv(s, g.md5), uid));
    }

    private static String arg(String[] args, int i) {
        return args.length > i ? args[i] : "";
    }

    private static Group byIdOrLink(StandInServer s, String key) {
        Group g = state(s).groups.get(key);
        if (g != null) return g;
        for (Group x : state(s).groups.values()) if (key.equals(x.link)) return x;
        return null;
    }

    // endregion

    // region follows

    /** A followed account as a TFriend row: ID~IDSeter~Pic~Name~ON~type. */
    private static String friendRow(int id, Account b, String type) {
        return id + "~" + b.uid + "~" + b.image + "~" + clean(b.name) + "~0~" + type;
    }

    /** Follower~token: "token`row`row…" with the list's current token, or "." when the app's token is current. */
    static String follower(StandInServer s, Account a, String cmd, String[] args, org.java_websocket.WebSocket conn) {
        String token = a.uid + "-" + state(s).version.get();
        if (args.length > 0 && args[0].equals(token)) return ".";
        StringBuilder sb = new StringBuilder(token);
        int id = 1;
        for (Map.Entry<String, String> e : state(s).follows.getOrDefault(a.uid, new LinkedHashMap<>()).entrySet()) {
            Account b = s.find(e.getKey());
            if (b != null) sb.append("`").append(friendRow(id++, b, e.getValue()));
        }
        return sb.toString();
    }

    /** SearchUser~text: "x`text`ID~IDSeter~Image~Name~ON…" for other accounts whose name holds the text or whose id is it; "0" when none. */
    static String searchUser(StandInServer s, Account a, String cmd, String[] args, org.java_websocket.WebSocket conn) {
        String text = args.length > 0 ? args[0] : "";
        StringBuilder sb = new StringBuilder();
        for (Account b : s.accounts()) {
            if (b == a || text.isEmpty() || !(b.name.contains(text) || b.uid.equals(text))) continue;
            sb.append("`").append("0~").append(b.uid).append("~").append(b.image).append("~").append(clean(b.name)).append("~0");
        }
        return sb.length() == 0 ? "0" : "x`" + text + sb;
    }

    /** RemoveFriend~uid~… (the conversation list: RemoveFriend~chat MD5~uid): unfollows; answers the uid. */
    static String removeFriend(StandInServer s, Account a, String cmd, String[] args, org.java_websocket.WebSocket conn) {
        String uid = args.length > 0 ? args[0] : "";
        if (HandlersChat.conv(s, uid) != null) uid = args.length > 1 ? args[1] : "";
        Map<String, String> m = state(s).follows.get(a.uid);
        if (m != null && m.remove(uid) != null) state(s).version.incrementAndGet();
        return uid;
    }

    // endregion

    // region QR

    /** A code the web version shows for its login (what the test's "web page" shows); scanning it with Type 1 logs it in. */
    public static String webLoginCode(StandInServer s) {
        String code = "WEB-" + s.randomHex(16);
        state(s).webCodes.add(code);
        return code;
    }

    /** The account a web login code was scanned by, or null. */
    public static Account webLogin(StandInServer s, String code) {
        return s.qrLinks.get(code);
    }

    /**
     * Setting/QR.ashx: Type 2 with a friend's code (LinkFriend's QR: the uid, or its invite link
     * ending /F/uid) follows that account; Type 1 with a web version's code logs that web page in
     * as this account. Answers "SUCCESS~message" or "x~message".
     */
    static String qr(StandInServer s, Account a, String type, String scanned) {
        if (a == null) return "x~ابتدا وارد حساب خود شوید";
        String code = scanned == null ? "" : scanned.trim();
        if (type.equals("2")) {
            Account b = s.find(code.substring(code.lastIndexOf('/') + 1));
            if (b == null || !code.matches("(https?://[^ ]+/F/)?[0-9]+")) return "x~کد نامعتبر است";
            if (b == a) return "x~این کد متعلق به خود شماست";
            follow(s, a, b);
            return "SUCCESS~" + clean(b.name) + " به Following ها اضافه شد";
        }
        if (type.equals("1") && state(s).webCodes.remove(code)) {
            s.qrLinks.put(code, a);
            return "SUCCESS~ورود انجام شد";
        }
        return "x~کد نامعتبر است";
    }

    // endregion

    // region calls

    /** A call as a TCALL row: ID~ME~IDUser~Name~Image~Date~Type~Counter (ME when I called). */
    private static String callRow(StandInServer s, Account a, Call c) {
        boolean me = c.caller.equals(a.uid);
        Account o = s.find(me ? c.callee : c.caller);
        return c.id + "~" + (me ? "ME" : "OTHER") + "~" + (o == null ? "" : o.uid) + "~" + clean(o == null ? "" : o.name) + "~"
                + (o == null ? "" : o.image) + "~" + c.date + "~1~" + c.seconds;
    }

    /** ListCall~from: "from`row`row…", my log's calls with an id below from, newest first (50 a page). */
    static String listCall(StandInServer s, Account a, String cmd, String[] args, org.java_websocket.WebSocket conn) {
        long from = parse(args.length > 0 ? args[0] : "", Long.MAX_VALUE);
        StringBuilder sb = new StringBuilder(args.length > 0 ? args[0] : "");
        int n = 0;
        for (Call c : callLog(s, a)) {
            if (c.id >= from || n++ >= 50) continue;
            sb.append("`").append(callRow(s, a, c));
        }
        return sb.toString();
    }

    /** ClearCall~id: removes the call from my log; answers its id, or "0" when it is not in my log. */
    static String clearCall(StandInServer s, Account a, String cmd, String[] args, org.java_websocket.WebSocket conn) {
        String id = args.length > 0 ? args[0] : "";
        for (Call c : callLog(s, a)) {
            if (String.valueOf(c.id).equals(id)) {
                state(s).cleared.computeIfAbsent(a.uid, k -> new ArrayList<>()).add(c.id);
                return id;
            }
        }
        return "0";
    }

    /**
     * Ring~uid: a call to that account: it goes into both logs, the callee is pushed "Ring" with
     * "callid~caller uid~name~image", and the caller is answered the call id ("0" when there is no such account).
     */
    static String ring(StandInServer s, Account a, String cmd, String[] args, org.java_websocket.WebSocket conn) {
        Account b = s.find(args.length > 0 ? args[0] : "");
        if (b == null || b == a) return "0";
        String date = new SimpleDateFormat("M/d/yyyy h:mm a", Locale.US).format(new Date());
        Call c = addCall(s, a, b, date, 0);
        s.push(b.uid, "Ring", c.id + "~" + a.uid + "~" + clean(a.name) + "~" + a.image);
        return String.valueOf(c.id);
    }

    // endregion

    private static long parse(String v, long otherwise) {
        try {
            return Long.parseLong(v.trim());
        } catch (Exception e) {
            return otherwise;
        }
    }

    private static String clean(String v) {
        return v == null ? "" : v.replace("~", " ").replace("`", " ");
    }
}
