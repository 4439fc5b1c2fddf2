// Stands in for the app's server: the handlers of the Main/API-socket functions (Fun) and message-socket commands (Cmd).
package server;

import java.util.LinkedHashSet;
import java.util.Set;

import server.StandInServer.Account;

/**
 * One handler per Fun / Cmd. To add one: s.api("Fun", (s, a, fun, data, conn) -> answer) or
 * s.cmd("Cmd", (s, a, cmd, args, conn) -> payload). A Fun or Cmd with no handler is answered "-100".
 */
final class Handlers {

    private Handlers() {
    }

    static void register(StandInServer s) {
        s.api("MainLoad", (sv, a, fun, data, conn) -> homeRows(sv, a));
        s.api("Menuapp", (sv, a, fun, data, conn) -> menuRows(sv, a));
        s.api("GetZeebLand", Handlers::getBackupCode);
        s.api("SetZeebLand", Handlers::setBackupCode);
        s.api("CAPCheck", (sv, a, fun, data, conn) -> {
            String code = sv.captchas.remove(a.uid);
            return code != null && code.equals(data.trim()) ? "ERRORS -602" : "ERRORS -601";
        });

        s.cmd("AlCo", (sv, a, cmd, args, conn) -> "OK");
        s.cmd("CheckC", (sv, a, cmd, args, conn) -> "OK");
        s.cmd("LoginUser", Handlers::loginUsers);
        s.cmd("LoginUserNEW", Handlers::loginUsers);
    }

    // region home and menu

    /** A row of the kind Redirect.GenrateRow reads: Type~ID~Title~Details~Color~Image~Action~Fun~Data~W~H~@@0. */
    static String row(String id, String title, String details, String color, String image, String action, String fun, String data) {
        return "1~" + id + "~" + clean(title) + "~" + clean(details) + "~" + color + "~" + image + "~" + action + "~" + fun + "~" + data + "~100~100~@@0";
    }

    /** Home page (MainLoad): a vertical card (500 … 501) of rows built from the account, then the catalogue's rows (HandlersStart). */
    static String homeRows(StandInServer s, Account a) {
        String img = s.httpUrl() + "/Image/";
        java.util.List<String> rows = new java.util.ArrayList<>(java.util.Arrays.asList(
                "500~1~0~0~0~0~0~0~0~0~0",
                row("1", a.name, a.number, "#1565C0", a.image.isEmpty() ? s.httpUrl() + "/Logo.gif" : a.image, "Setting", "0", "0"),
                row("2", "اتاق گفتگو", "", "#2E7D32", img + "chat.png", "Chat", "0", "1"),
                row("3", "تقویم", "", "#6A1B9A", img + "calendar.png", "Calender", "0", "0"),
                a.subscription
                        ? row("4", "اشتراک فعال است", "", "#00838F", img + "sub.png", "alert", "0", "اشتراک شما فعال است")
                        : row("4", "تمدید اشتراک", "", "#C62828", img + "sub.png", "List", "TamdidMainNoSearchUpdate", "0"),
                row("5", "پشتیبانی", "", "#EF6C00", img + "support.png", "Support", "0", "0"),
                "501~0~0~0~0~0~0~0~0~0~0"));
        rows.addAll(HandlersStart.homeRows(s));
        return String.join("!#", rows);
    }

    /**
     * Menu (Menuapp → MainFirst.MENU): records joined by "`", fields Type~Title~Icon~Action~Fun~Data~Count~dayUpdate
     * (Type 1 = a row with icon, other = a large title). The content list's dayUpdate is the catalogue's size, so a
     * change marks it new until it is opened.
     */
    static String menuRows(StandInServer s, Account a) {
        String img = s.httpUrl() + "/Image/";
        return String.join("`",
                menu("0", "منو", "", "", "", "", "0"),
                menu("1", a.name, a.image.isEmpty() ? s.httpUrl() + "/Logo.gif" : a.image, "Setting", "", "", "0"),
                menu("1", "پیام ها", img + "chat.png", "payam", "", "", "0"),
                menu("1", "همه مطالب", img + "list.png", "List", "ItemList", "0", String.valueOf(HandlersStart.catalogues.get(s).size())),
                menu("1", "تقویم", img + "calendar.png", "Calender", "", "", "0"),
                a.subscription
                        ? menu("1", "اشتراک فعال است", img + "sub.png", "alert", "", "اشتراک شما فعال است", "0")
                        : menu("1", "تمدید اشتراک", img + "sub.png", "List", "TamdidMainNoSearchUpdate", "", "0"),
                menu("1", "پشتیبانی", img + "support.png", "Support", "0", "", "0"),
                menu("1", "تنظیمات", img + "setting.png", "Setting", "", "", "0"));
    }

    private static String menu(String type, String title, String icon, String action, String fun, String data, String dayUpdate) {
        return type + "~" + clean(title) + "~" + icon + "~" + action + "~" + fun + "~" + clean(data) + "~0~" + dayUpdate;
    }

    private static String clean(String v) {
        return v == null ? "" : v.replace("~", " ").replace("!#", " ").replace("`", " ").replace("@@", " ");
    }

    // endregion

    // region backup code

    /** GetZeebLand: a code that restores this account and the accounts whose secrets Data lists (any of ~ ! @ ` , between them). */
    static String getBackupCode(StandInServer s, Account a, String fun, String data, org.java_websocket.WebSocket conn) {
        Set<Account> set = new LinkedHashSet<>();
        set.add(a);
        for (String secret : data.split("[~!@`,]")) {
            Account o = s.bySecret(secret.trim());
            if (o != null) set.add(o);
        }
        String code = s.randomHex(16).toUpperCase();
        s.backupCodes.put(code, set);
        for (Account o : set) o.backupCode = code;
        return code;
    }

    /** SetZeebLand: Data = a backup code; answers !uid@secret!uid@secret… with a fresh secret per account, or a short message. */
    static String setBackupCode(StandInServer s, Account a, String fun, String data, org.java_websocket.WebSocket conn) {
        Set<Account> set = s.backupCodes.get(data.trim().toUpperCase());
        if (set == null) return "کد نامعتبر است";
        StringBuilder sb = new StringBuilder();
        for (Account o : set) {
            if (o.expelled) continue;
            sb.append("!").append(o.uid).append("@").append(s.newSecret(o));
        }
        return sb.length() == 0 ? "اکانتی یافت نشد" : sb.toString();
    }

    // endregion

    // region message socket

    /** LoginUser~md5 / LoginUserNEW~md5~md5~~: more accounts on this message socket. */
    static String loginUsers(StandInServer s, Account a, String cmd, String[] args, org.java_websocket.WebSocket conn) {
        for (String secret : args) {
            Account o = s.bySecret(secret);
            if (o != null) s.bindSocket(conn, o);
        }
        return "OK";
    }

    // endregion
}
