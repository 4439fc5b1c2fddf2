// Stands in for the app's server: the festival page, whose rows are of the kinds the app's AdapterALL draws (texts
// that count down or refresh, a survey, an app, a sound, a user to follow), its survey's votes, and the home page's
// row that opens it and the home page's permission panel.
package server;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import server.StandInServer.Account;

/**
 * Row Types as the app's AdapterALL.renderViewByType draws them: -1 a user to follow, 0 a text, 1 a picture over its
 * title, 7 an app, 8 the permission panel, 60 a sound, 70 a survey (the others: HandlersStart).
 * Home page: a row that opens the festival page (FestivalShow), then the permission panel (8).
 * FestivalShow: its title (601); a text (0) that counts down the seconds to the festival's end ([TIMERn]), whose tags
 * (#news, #sport,) open the catalogue's list of that tag (List ItemList tag); the survey (70); a text (0) that
 * refreshes itself every 3 s with the survey's votes ([Update3000-FestivalVotes-survey id]); the app's picture (1) and
 * the app (7: colour, text size, installed version's label, package, version, its file#@!name, its Arm64 build's
 * file#@!name (the mode link), its data file#@!name); a sound (60: title, WAV file, "0" = plays once); the festival's
 * host to follow (-1).
 * SanjeshAdd / SanjeshRem: Data = option-survey id; sets / takes back the account's vote and answers what the app shows.
 * SanjeshGetUpdate: Data = survey id; the survey's row as the account sees it: id, question, options and their counts
 * joined by "|", the account's option (-1 none). FestivalVotes: Data = survey id; the survey's votes as text.
 */
public final class HandlersRows {

    /** The app the page offers and the version the server has of it. */
    public static final String APP_PACKAGE = "org.standin.notes";
    public static final String APP_VERSION = "2.0";

    /** The festival's survey: its options and each account's vote (an option's index). */
    public static final class Survey {
        public final String id = "1";
        public final String question = "بهترین بخش جشنواره؟";
        public final String[] options = {"موسیقی", "فیلم", "کتاب"};
        public final Map<String, Integer> votes = new ConcurrentHashMap<>();
    }

    static final class State {
        final Survey survey = new Survey();
        /** The festival's end (ms). */
        final long end = System.currentTimeMillis() + 2L * 24 * 3600 * 1000;
        /** The page's files by name: stored file ids. */
        final Map<String, String> files = new ConcurrentHashMap<>();
    }

    private static final Map<StandInServer, State> STATES = Collections.synchronizedMap(new WeakHashMap<>());

    private HandlersRows() {
    }

    static State state(StandInServer s) {
        synchronized (STATES) {
            return STATES.computeIfAbsent(s, k -> new State());
        }
    }

    static void register(StandInServer s) {
        s.api("FestivalShow", (sv, a, fun, data, conn) -> page(sv, a));
        s.api("SanjeshAdd", (sv, a, fun, data, conn) -> vote(sv, a, data, true));
        s.api("SanjeshRem", (sv, a, fun, data, conn) -> vote(sv, a, data, false));
        s.api("SanjeshGetUpdate", (sv, a, fun, data, conn) -> survey(sv).id.equals(data.trim()) ? surveyRow(sv, a) : "0");
        s.api("FestivalVotes", (sv, a, fun, data, conn) -> votes(sv));
    }

    // region for tests

    public static Survey survey(StandInServer s) {
        return state(s).survey;
    }

    /** The festival's host, whom the page offers to follow. */
    public static Account host(StandInServer s) {
        return s.registerAccount("09000000100", "میزبان جشنواره");
    }

    /** The address of one of the page's files (festival.wav, notes.apk, notes-arm64.apk, notes-data.zip). */
    public static String file(StandInServer s, String name) {
        String id = state(s).files.computeIfAbsent(name, n -> s.storeFile(n.endsWith(".wav") ? HandlersMedia.wav(8000, 1) : n.getBytes()));
        return s.httpUrl() + "/Files/" + id + "/" + name;
    }

    // endregion

    static List<String> homeRows(StandInServer s) {
        return List.of(Handlers.row("festival", "جشنواره", "", "#AD1457", s.httpUrl() + "/Image/festival.png", "ShowRN", "FestivalShow", "0"),
                "8~0~0~0~0~0~0~0~0~0~0");
    }

    static String page(StandInServer s, Account a) {
        Survey survey = survey(s);
        Account host = host(s);
        String img = s.httpUrl() + "/Image/";
        long left = Math.max(0, (state(s).end - System.currentTimeMillis()) / 1000);
        return String.join("!#",
                "601~جشنواره~0~0~0~0~0~0~0~0~0",
                "0~end~تا پایان جشنواره [TIMER" + left + "]~#news, #sport,~#AD1457~~List~ItemList~~100~100~@@0",
                surveyRow(s, a),
                "0~votes~" + votes(s) + "[Update3000-FestivalVotes-" + survey.id + "]~~#212121~~0~0~0~100~100~@@0",
                Handlers.row("app", "یادداشت ها", "برنامه یادداشت", "#1565C0", img + "notes.png", "", "0", "0"),
                "7~#1565C0~12~نسخه نصب شده: ~" + APP_PACKAGE + "~" + APP_VERSION + "~" + file(s, "notes.apk") + "#@!یادداشت ها~"
                        + file(s, "notes-arm64.apk") + "#@!یادداشت ها Arm64~" + file(s, "notes-data.zip") + "#@!دیتای یادداشت ها~0~0",
                "60~صدای جشنواره~" + file(s, "festival.wav") + "~0~0~0~0~0~0~0~0",
                "-1~" + host.uid + "~" + host.name + "~برگزار کننده جشنواره~#212121~" + img + "host.png~0~0~0~50~50~@@0");
    }

    static String surveyRow(StandInServer s, Account a) {
        Survey survey = survey(s);
        int[] counts = new int[survey.options.length];
        for (int v : survey.votes.values()) counts[v]++;
        StringBuilder c = new StringBuilder();
        for (int n : counts) c.append(c.length() == 0 ? "" : "|").append(n);
        Integer mine = survey.votes.get(a.uid);
        return "70~" + survey.id + "~" + survey.question + "~" + String.join("|", survey.options) + "~" + c + "~" + (mine == null ? -1 : mine) + "~0~0~0~0~0";
    }

    static String vote(StandInServer s, Account a, String data, boolean add) {
        Survey survey = survey(s);
        String[] p = data.split("-");
        int option;
        try {
            option = Integer.parseInt(p[0].trim());
        } catch (NumberFormatException e) {
            return "0";
        }
        if (p.length < 2 || !p[1].trim().equals(survey.id) || option < 0 || option >= survey.options.length) return "0";
        if (add) survey.votes.put(a.uid, option);
        else survey.votes.remove(a.uid, option);
        return add ? "رای شما ثبت شد" : "رای شما پس گرفته شد";
    }

    static String votes(StandInServer s) {
        return "آرای نظرسنجی: " + survey(s).votes.size();
    }
}
