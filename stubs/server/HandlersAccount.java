// Stands in for the app's server: handlers of the functions that the Account jobs call.
package server;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import server.StandInServer.Account;

/** Handlers added by the Account jobs; registered by StandInServer. */
public final class HandlersAccount {

    private HandlersAccount() {
    }

    /** What the Account jobs keep per account (profile, coins, ticket, SMS, shares, settings). */
    static final class State {
        /** ProfileComplete's fifteen fields, as setProfile sends them. */
        String[] profile;
        /** spHide position stored by NoOnlineProfile. */
        String hideOnline = "0";
        int coins;
        /** subject`text`device`f1..f5 of the open support ticket, or null. */
        String[] ticket;
        String ticketCode;
        final List<String> sms = new CopyOnWriteArrayList<>();
        /** code → title`text of shared files. */
        final Map<String, String> shares = new ConcurrentHashMap<>();
        /** code → id of the file uploaded for that share. */
        final Map<String, String> shareFiles = new ConcurrentHashMap<>();
        String chatSetting = "";
        String notificationSetting = "";
    }

    static final Map<StandInServer, Map<String, State>> STATES = new ConcurrentHashMap<>();

    /** Coins needed to hide the online status (NoOnlineProfile with a position other than 0). */
    static final int HIDE_ONLINE_COST = 50;

    static State state(StandInServer s, Account a) {
        return STATES.computeIfAbsent(s, k -> new ConcurrentHashMap<>()).computeIfAbsent(a.uid, k -> new State());
    }

    static void register(StandInServer s) {
        s.api("getProfile", HandlersAccount::getProfile);
        s.api("setProfile", HandlersAccount::setProfile);
        s.api("NoOnlineProfile", HandlersAccount::noOnline);
        s.api("getSupport", HandlersAccount::getSupport);
        s.api("SendSupport", HandlersAccount::sendSupport);
        s.api("TypeSMSSend", (sv, a, fun, data, conn) -> {
            String gate = StandInServer.subscriptionGate(a, "-200");
            return gate != null ? gate : "عمومی~1`اطلاع رسانی~2`تبریک~3";
        });
        s.api("SMSSendUser", HandlersAccount::sendSms);
        s.api("UploadSender", (sv, a, fun, data, conn) -> {
            String[] f = (data + "`").split("`", -1);
            if (f[0].trim().length() < 5) return "-100";
            String code = String.valueOf(sv.nextFile.getAndIncrement() + 5000);
            state(sv, a).shares.put(code, f[0] + "`" + f[1]);
            return code;
        });

        s.api("GetBlockShow", HandlersAccount::blockPage);
        s.api("GetListUserShow", HandlersAccount::sessionsPage);

        s.api("InfoAccountMainUpdateNoSearch", HandlersAccount::accountInfo);
        s.api("TamdidMainNoSearchUpdate", HandlersAccount::renewalList);
        s.api("TamdidMainBazaarNoSearch", HandlersAccount::renewalList);

        // the answer is the name saved ("OK" would stop in Sync as a bare acknowledgement)
        s.cmd("ChangeName", (sv, a, cmd, args, conn) -> {
            String name = args.length > 0 ? args[0].trim() : "";
            if (name.length() < 3 || name.length() > 25) return "-100";
            a.name = name;
            return name;
        });
        // the answer is the value saved, as the app sent it
        s.cmd("SettingChat", (sv, a, cmd, args, conn) -> state(sv, a).chatSetting = String.join("~", args));
        s.cmd("SettingNotfic", (sv, a, cmd, args, conn) -> state(sv, a).notificationSetting = args.length > 0 ? args[0] : "");
        s.cmd("LogOutApp", (sv, a, cmd, args, conn) -> {
            SocketPart.Conn c = conn.getAttachment();
            if (c != null && c.secret != null) {
                a.secrets.remove(c.secret);
                sv.accountsBySecret.remove(c.secret);
            }
            sv.push(a.uid, "LogOut", "36085");
            return null;
        });
    }

    // region profile

    /** "0" with no profile yet, else the fifteen fields and the hide position (field 15). */
    static String getProfile(StandInServer s, Account a, String fun, String data, org.java_websocket.WebSocket conn) {
        State st = state(s, a);
        if (st.profile == null) return "0";
        return String.join("`", st.profile) + "`" + st.hideOnline;
    }

    /** year`month`day`gender`education`job`about`favourite`c1..c5`city`instagram: "1" when saved. */
    static String setProfile(StandInServer s, Account a, String fun, String data, org.java_websocket.WebSocket conn) {
        String[] f = data.split("`", -1);
        if (f.length < 15) return "اطلاعات ناقص است";
        try {
            int y = Integer.parseInt(f[0].trim()), m = Integer.parseInt(f[1].trim()), d = Integer.parseInt(f[2].trim());
            if (y < 1300 || y > 1410 || m < 1 || m > 12 || d < 1 || d > 31) return "تاریخ تولد نامعتبر است";
        } catch (NumberFormatException e) {
            return "تاریخ تولد نامعتبر است";
        }
        String[] p = new String[15];
        for (int i = 0; i < 15; i++) p[i] = f[i].isEmpty() ? " " : f[i];
        state(s, a).profile = p;
        return "1";
    }

    /** Position 0 shows the online status for free; any other costs coins the account must have. */
    static String noOnline(StandInServer s, Account a, String fun, String data, org.java_websocket.WebSocket conn) {
        State st = state(s, a);
        String pos = data.trim();
        if (pos.equals("0")) {
            st.hideOnline = "0";
            return "وضعیت آنلاین شما نمایش داده میشود";
        }
        if (st.coins < HIDE_ONLINE_COST)
            return "سکه کافی ندارید: برای مخفی کردن وضعیت آنلاین " + HIDE_ONLINE_COST + " سکه لازم است";
        st.coins -= HIDE_ONLINE_COST;
        st.hideOnline = pos;
        return "وضعیت آنلاین شما مخفی شد";
    }

    // endregion

    // region support

    /** "2`role`subject`text`f1..f5" for an open ticket, else "1`role". */
    static String getSupport(StandInServer s, Account a, String fun, String data, org.java_websocket.WebSocket conn) {
        String role = "درخواست خود را با جزئیات بنویسید";
        String[] t = state(s, a).ticket;
        if (t == null) return "1`" + role;
        return "2`" + role + "`" + t[0] + "`" + t[1] + "`" + blank(t[3]) + "`" + blank(t[4]) + "`" + blank(t[5]) + "`" + blank(t[6]) + "`" + blank(t[7]);
    }

    /** "remove`" closes the ticket; else subject`text`device`f1..f5` opens or edits it and answers its tracking code. */
    static String sendSupport(StandInServer s, Account a, String fun, String data, org.java_websocket.WebSocket conn) {
        State st = state(s, a);
        if (data.startsWith("remove`")) {
            st.ticket = null;
            st.ticketCode = null;
            return "درخواست شما حذف شد";
        }
        String[] f = data.split("`", -1);
        if (f.length < 8 || f[0].equals("0") || f[1].trim().length() < 10) return "-100";
        st.ticket = new String[]{f[0], f[1], f[2], f[3], f[4], f[5], f[6], f[7]};
        if (st.ticketCode == null) st.ticketCode = s.randomDigits(6);
        return st.ticketCode;
    }

    private static String blank(String v) {
        return v == null || v.isEmpty() ? "0" : v;
    }

    // endregion

    // region Setting's pages

    /** GetBlockShow (Setting's black list): everyone the account blocked, in chats, the social tab, stories and the rooms. */
    static String blockPage(StandInServer s, Account a, String fun, String data, org.java_websocket.WebSocket conn) {
        Map<String, String> where = new java.util.LinkedHashMap<>();
        for (Map.Entry<String, HandlersChat.View> e : HandlersChat.state(s).views.getOrDefault(a.uid, Map.of()).entrySet()) {
            HandlersChat.Conv c = HandlersChat.conv(s, e.getKey());
            if (c == null || !e.getValue().blocked) continue;
            for (String m : c.members) if (!m.equals(a.uid)) where.merge(m, "پیام رسان", (x, y) -> x + "، " + y);
        }
        for (String uid : HandlersSocial.state(s).blocks.getOrDefault(a.uid, java.util.Set.of())) where.merge(uid, "شبکه اجتماعی", (x, y) -> x + "، " + y);
        for (String uid : HandlersStory.state(s).blocks.getOrDefault(a.uid, java.util.Set.of())) where.merge(uid, "استوری", (x, y) -> x + "، " + y);
        for (String r : HandlersRooms.blocksOf(s, a)) where.merge(r.split("~")[1], "اتاق گفتگو", (x, y) -> x + "، " + y);
        List<String> rows = new java.util.ArrayList<>();
        rows.add("601~لیست سیاه~0~0~0~0~0~0~0~0~0");
        if (where.isEmpty()) rows.add(Handlers.row("b0", "لیست سیاه شما خالی است", "", "#757575", "", "0", "0", "0"));
        for (Map.Entry<String, String> e : where.entrySet()) {
            Account o = s.find(e.getKey());
            if (o == null) continue;
            rows.add(Handlers.row("b" + o.uid, o.name, e.getValue(), "#C62828", o.image.isEmpty() ? s.httpUrl() + "/Logo.gif" : o.image, "0", "0", "0"));
        }
        return String.join("!#", rows);
    }

    /** GetListUserShow (Setting's active sessions): one row per login of the account, with the device its message socket names. */
    static String sessionsPage(StandInServer s, Account a, String fun, String data, org.java_websocket.WebSocket conn) {
        String mine = conn == null ? null : ((SocketPart.Conn) conn.getAttachment()).secret;
        Map<String, String> devices = new java.util.HashMap<>();
        for (org.java_websocket.WebSocket w : s.messageSockets(a.uid)) {
            SocketPart.Conn c = w.getAttachment();
            if (w.isOpen() && c.secret != null && c.device != null) devices.put(c.secret, c.device);
        }
        List<String> rows = new java.util.ArrayList<>();
        rows.add("601~سیشن های فعال: " + a.secrets.size() + "~0~0~0~0~0~0~0~0~0");
        int n = 0;
        for (String secret : a.secrets) {
            n++;
            String title = secret.equals(mine) ? "این دستگاه"
                    : devices.containsKey(secret) ? devices.get(secret) + " (آنلاین)" : "دستگاه " + n + " (آفلاین)";
            rows.add(Handlers.row("u" + n, title, devices.getOrDefault(secret, ""), secret.equals(mine) ? "#2E7D32" : "#1565C0", "", "0", "0", "0"));
        }
        return String.join("!#", rows);
    }

    // endregion

    // region SMS and shares

    /** code`text: sent for an account with a subscription; the answer is shown as it is. */
    static String sendSms(StandInServer s, Account a, String fun, String data, org.java_websocket.WebSocket conn) {
        String gate = StandInServer.subscriptionGate(a, "-200");
        if (gate != null) return "امکان ارسال پیامک برای شما مقدور نیست";
        String[] f = data.split("`", 2);
        if (f.length < 2 || f[1].trim().length() < 10) return "پیامک شما کوتاه است";
        state(s, a).sms.add(data);
        return "پیامک شما ارسال شد";
    }

    /** The file of a share arrives by Zeeb/Upload.ashx under the code UploadSender answered. */
    static void shareUploaded(StandInServer s, StandInServer.Upload u, String code) {
        Account a = s.find(u.uid);
        if (a == null || u.fileId == null) return;
        State st = state(s, a);
        if (st.shares.containsKey(code)) st.shareFiles.put(code, u.fileId);
    }

    // endregion

    // region subscription

    /** The account's coins and subscription; "-300" (no subscription) for an account without one. */
    static String accountInfo(StandInServer s, Account a, String fun, String data, org.java_websocket.WebSocket conn) {
        if (isNextPage(data)) return "-200";
        String gate = StandInServer.subscriptionGate(a, "-300");
        if (gate != null) return gate;
        return String.join("!#",
                "500~1~0~0~0~0~0~0~0~0~0",
                Handlers.row("coins", "سکه: " + state(s, a).coins, a.number, "#00838F", s.httpUrl() + "/Image/coin.png", "Message", "0", "سکه های شما"),
                Handlers.row("sub", "اشتراک فعال است", "", "#2E7D32", s.httpUrl() + "/Image/sub.png", "UpdatePage", "0", "0"),
                "501~0~0~0~0~0~0~0~0~0~0");
    }

    /** Renewal plans: each row's TamdidBazaar action buys its product through the store's billing. */
    static String renewalList(StandInServer s, Account a, String fun, String data, org.java_websocket.WebSocket conn) {
        if (isNextPage(data)) return "-200";
        String img = s.httpUrl() + "/Image/";
        return String.join("!#",
                "500~1~0~0~0~0~0~0~0~0~0",
                Handlers.row("m1", "اشتراک یک ماهه", "", "#1565C0", img + "m1.png", "TamdidBazaar", "0", "sub_1month"),
                Handlers.row("m3", "اشتراک سه ماهه", "", "#6A1B9A", img + "m3.png", "TamdidBazaar", "0", "sub_3month"),
                "501~0~0~0~0~0~0~0~0~0~0");
    }

    /** A list request after its first page ("`<last id>" other than the first page's 999999999). */
    private static boolean isNextPage(String data) {
        int i = data.lastIndexOf('`');
        return i >= 0 && !data.substring(i + 1).equals("999999999") && !data.substring(i + 1).isEmpty();
    }

    // endregion

    // region for tests

    /** The profile fields saved by setProfile, or null. */
    public static String[] profile(StandInServer s, Account a) { return state(s, a).profile; }

    public static String[] ticket(StandInServer s, Account a) { return state(s, a).ticket; }

    public static String ticketCode(StandInServer s, Account a) { return state(s, a).ticketCode; }

    public static List<String> sms(StandInServer s, Account a) { return state(s, a).sms; }

    public static Map<String, String> shares(StandInServer s, Account a) { return state(s, a).shares; }

    /** Id of the file uploaded for a share, or null. */
    public static String shareFile(StandInServer s, Account a, String code) { return state(s, a).shareFiles.get(code); }

    public static String hideOnline(StandInServer s, Account a) { return state(s, a).hideOnline; }

    // endregion
}
