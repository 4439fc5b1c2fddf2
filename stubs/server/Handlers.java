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

    /** Home page (MainLoad): a vertical card (500 … 501) of rows built from the account. */
    static String homeRows(StandInServer s, Account a) {
        String img = s.httpUrl() + "/Image/";
        return String.join("!#",
                "500~1~0~0~0~0~0~0~0~0~0",
                row("1", a.name, a.number, "#1565C0", a.image.isEmpty() ? s.httpUrl() + "/Logo.gif" : a.image, "Setting", "0", "0"),
                row("2", "پیام رسان", "", "#2E7D32", img + "chat.png", "Chat", "0", "0"),
                row("3", "تقویم", "", "#6A1B9A", img + "calendar.png", "Calender", "0", "0"),
                a.subscription
                        ? row("4", "اشتراک فعال است", "", "#00838F", img + "sub.png", "UpdatePage", "0", "0")
                        : row("4", "تمدید اشتراک", "", "#C62828", img + "sub.png", "List", "TamdidMainNoSearchUpdate", "0"),
                row("5", "پشتیبانی", "", "#EF6C00", img + "support.png", "Support", "0", "0"),
                "501~0~0~0~0~0~0~0~0~0~0");
    }

    /** Menu (Menuapp → MainFirst.MENU): rows in the same format: profile, subscription, settings, support. */
    static String menuRows(StandInServer s, Account a) {
        String img = s.httpUrl() + "/Image/";
        return String.join("!#",
                row(a.uid, a.name, a.number, "#1565C0", a.image.isEmpty() ? s.httpUrl() + "/Logo.gif" : a.image, "Setting", "0", "0"),
                a.subscription
                        ? row("sub", "اشتراک فعال است", "", "#00838F", img + "sub.png", "UpdatePage", "0", "0")
                        : row("sub", "تمدید اشتراک", "", "#C62828", img + "sub.png", "List", "TamdidMainNoSearchUpdate", "0"),
                row("setting", "تنظیمات", "", "#455A64", img + "setting.png", "Setting", "0", "0"),
                row("support", "پشتیبانی", "", "#EF6C00", img + "support.png", "Support", "0", "0"));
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
