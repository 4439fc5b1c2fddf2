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
        s.api("MainLoad", (sv, a, fun, data, conn) -> homeRows(sv, a, data));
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

    /**
     * Home page (MainLoad): Data = device^release^tv^id^the theme the app has. Answers the theme, the fonts and the
     * rows (ThemeLast@TH@Theme1@TH@Theme2@TH@fonts@TH@rows, as Data.Process reads it), or the rows alone when the app
     * already has this theme. The rows: a vertical card (500 … 501) of rows built from the account and the server's
     * rooms, media pages, songs, films, galleries and games, then the catalogue's rows (HandlersStart), then the
     * festival page's row and the permission panel (HandlersRows).
     */
    static String homeRows(StandInServer s, Account a, String data) {
        String img = s.httpUrl() + "/Image/";
        HandlersRooms.Room room = HandlersRooms.firstRoom(s);
        java.util.List<String> rows = new java.util.ArrayList<>(java.util.Arrays.asList(
                "500~1~0~0~0~0~0~a9~0~0~0",
                row("1", a.name, a.number, "#1565C0", a.image.isEmpty() ? s.httpUrl() + "/Logo.gif" : a.image, "Setting", "0", "0"),
                row("2", "اتاق گفتگو", room.name, "#2E7D32", img + "chat.png", "Chat", img + "chat.png@" + room.name + "@" + room.enableChat, room.id),
                row("3", "تقویم", "", "#6A1B9A", img + "calendar.png", "Calender", "0", "0"),
                a.subscription
                        ? row("4", "اشتراک فعال است", "", "#00838F", img + "sub.png", "alert", "0", "اشتراک شما فعال است")
                        : row("4", "تمدید اشتراک", "", "#C62828", img + "sub.png", "List", "TamdidMainNoSearchUpdate", "0"),
                row("5", "پشتیبانی", "", "#EF6C00", img + "support.png", "Support", "0", "درخواست پشتیبانی")));
        HandlersMedia.Content song = HandlersMedia.newestSong(s, a);
        if (song != null) {
            String url = HandlersMedia.fileUrl(s, song);
            rows.add(row("6", song.title, "پخش آهنگ", "#2E7D32", img + song.id + ".png", "PlayMusic", url, url + "#@!" + clean(song.title)));
        }
        HandlersPlayer.Film film = HandlersPlayer.newestFilm(s);
        if (film != null) rows.add(row("7", film.title, "فیلم", "#283593", img + "film" + film.id + ".png", "ShowRN", "FilmShow", film.id));
        HandlersMedia.Gallery gallery = HandlersMedia.newestGallery(s);
        if (gallery != null)
            rows.add(row("8", gallery.name, "گالری تصاویر", "#00695C", img + gallery.name + "-1.png", "ImageView", HandlersMedia.galleryFun(s, gallery, 1), "0"));
        rows.add(row("9", "بازی آنلاین", "بازی 1 دو نفره", "#4E342E", img + "game1.png", "GameConnection", "1-2", "0"));
        rows.add(row("12", "بازی آنلاین سه نفره", "بازی 1 سه نفره", "#4E342E", img + "game1.png", "GameConnection", "1-3", "0"));
        HandlersRooms.GameSession match = HandlersRooms.runningMatch(s, a);
        if (match != null) rows.add(row("10", "تماشای بازی", "بازی " + match.game, "#4E342E", img + "game" + match.game + ".png", "GameView", String.valueOf(match.size), match.id));
        if (!HandlersMedia.contents(s).isEmpty()) rows.add(row("11", "صفحه ها", "", "#1565C0", img + "pages.png", "List", "ContentList", "0"));
        rows.add("501~0~0~0~0~0~0~0~0~0~0");
        rows.addAll(HandlersStart.homeRows(s));
        rows.addAll(HandlersRows.homeRows(s));
        String body = String.join("!#", rows);
        String[] asked = data.split("\\^", -1);
        if (asked[asked.length - 1].equals(THEME_ID)) return body;
        return String.join("@TH@", THEME_ID, THEME_VIEWS, THEME_TEXTS, fonts(s), body);
    }

    // region theme and fonts

    /** The server's theme (CreateTheme's Theme1 and Theme2) and its id, which MainLoad's Data names once the app has it. */
    static final String THEME_ID = "standin-1";
    static final String THEME_VIEWS = String.join(",",
            view("a9", "#FFFFFF", "#263238", 20), view("a23", "#F5F5F5", "#37474F", 20), view("a26", "#1565C0", "#0D47A1", 30),
            view("a34", "#C62828", "#B71C1C", 10), view("a36", "#C62828", "#B71C1C", 40), view("a37", "#2E7D32", "#1B5E20", 40),
            view("a38", "#1565C0", "#0D47A1", 40), view("a39", "#EF6C00", "#E65100", 40), view("a40", "#558B2F", "#33691E", 40),
            view("a50", "#FFFFFF", "#212121", 0));
    static final String THEME_TEXTS = String.join(",",
            text("b15", "#212121", "#FFFFFF", "1", 14), text("b16", "#1565C0", "#90CAF9", "0", 11),
            text("b43", "#FFFFFF", "#FFFFFF", "0", 10), text("b46", "#1565C0", "#DAF9DA", "1", 15),
            text("b47", "#757575", "#A4A4A4", "0", 10));

    /** A background and its night one ("n"): a gradient of one colour with rounded corners. */
    private static String view(String key, String day, String night, int radius) {
        String r = String.join("-", java.util.Collections.nCopies(9, String.valueOf(radius)));
        return key + "[gradient-TOP_BOTTOM-" + day + "-" + day + "-" + day + ",Shape-RECTANGLE,Radius-" + r + ",Stroke-0-" + day + "-0-0,Inset-0-0-0-0],"
                + key + "n[gradient-TOP_BOTTOM-" + night + "-" + night + "-" + night + ",Shape-RECTANGLE,Radius-" + r + ",Stroke-0-" + night + "-0-0,Inset-0-0-0-0]";
    }

    /** A text style and its night one: colour, font ("0" = the app's own, else a font's code), size. */
    private static String text(String key, String day, String night, String font, int size) {
        return key + "[" + day + "-" + font + "-" + size + "]," + key + "n[" + night + "-" + font + "-" + size + "]";
    }

    /** The fonts the app ships in its assets (Fonts/1.ttf, Fonts/3.ttf): Code~Name~Address~Sort~Size~Color joined by "``". */
    static String fonts(StandInServer s) {
        return String.join("``",
                "1~قلم یک~" + s.httpUrl() + "/Fonts/1.ttf~1~16~#212121",
                "3~قلم سه~" + s.httpUrl() + "/Fonts/3.ttf~2~16~#1565C0");
    }

    // endregion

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
                menu("1", "تقویم", img + "calendar.png", "Calender", "", "0", "0"),
                a.subscription
                        ? menu("1", "اشتراک فعال است", img + "sub.png", "alert", "", "اشتراک شما فعال است", "0")
                        : menu("1", "تمدید اشتراک", img + "sub.png", "List", "TamdidMainNoSearchUpdate", "", "0"),
                menu("1", "پشتیبانی", img + "support.png", "Support", "0", "درخواست پشتیبانی", "0"),
                menu("1", "لینک و QR دوستی من", img + "qr.png", "OpenClass", "", "in.prirero.messenger.LinkFriend", "0"),
                menu("1", "ورود به نسخه وب", img + "qr.png", "QRCodeScaner", "1", "0", "0"),
                menu("1", "ارسال پیامک", img + "sms.png", "OpenLink", "", "https://messenger.example/open.aspx?x=ui.sms.SMSSender", "0"),
                menu("1", "اشتراک گذاری فایل", img + "upload.png", "OpenLink", "", "https://messenger.example/open.aspx?x=ui.Upload.Uploadsend", "0"),
                menu("1", "نظر شما", img + "form.png", "InputText", "Opinion", "", "0"),
                menu("1", "کد کاربری من", img + "copy.png", "Copy", "", a.uid, "0"),
                menu("1", "سکه های من", img + "coin.png", "alert", "", "شما " + HandlersAccount.state(s, a).coins + " سکه دارید", "0"),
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
