// Stands in for the app's server: handlers of the functions that the Calendar jobs call.
package server;

import java.time.LocalDate;
import java.time.chrono.HijrahDate;
import java.time.temporal.ChronoField;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/** Handlers added by the Calendar jobs; registered by StandInServer. */
public final class HandlersCalendar {

    private HandlersCalendar() {
    }

    /** Per server: each account's reminders, id → the record's fields after the id (Y-M-D`H`Min`Title`Command`TitleDate`Type`TF). */
    private static final Map<StandInServer, Map<String, Map<String, String>>> ALARMS = new WeakHashMap<>();
    private static final AtomicInteger NEXT = new AtomicInteger(1);

    static final String DEFAULT_OGHAT = "0~0~1~-65~0~328";
    static final String[] SOLAR = {"فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور", "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"};
    static final String[] GREG = {"ژانویه", "فوریه", "مارس", "آوریل", "مه", "ژوئن", "ژوئیه", "اوت", "سپتامبر", "اکتبر", "نوامبر", "دسامبر"};
    static final String[] LUNAR = {"محرم", "صفر", "ربیع الاول", "ربیع الثانی", "جمادی الاول", "جمادی الثانی", "رجب", "شعبان", "رمضان", "شوال", "ذیقعده", "ذیحجه"};
    /** Fixed solar occasions: month, day, holiday, text. */
    static final Object[][] EVENTS = {
            {1, 1, true, "عید نوروز"}, {1, 2, true, "عید نوروز"}, {1, 3, true, "عید نوروز"}, {1, 4, true, "عید نوروز"},
            {1, 12, true, "روز جمهوری اسلامی"}, {1, 13, true, "روز طبیعت"}, {2, 1, false, "روز بزرگداشت سعدی"},
            {3, 14, true, "رحلت امام خمینی"}, {3, 15, true, "قیام ۱۵ خرداد"}, {4, 1, false, "آغاز تابستان"},
            {5, 8, false, "روز بزرگداشت سهروردی"}, {6, 1, false, "روز پزشک"}, {7, 1, false, "آغاز پاییز"},
            {8, 13, false, "روز دانش آموز"}, {9, 30, false, "شب یلدا"}, {10, 1, false, "آغاز زمستان"},
            {11, 22, true, "پیروزی انقلاب اسلامی"}, {12, 29, true, "روز ملی شدن صنعت نفت"}};
    /** Places the stand-in knows by coordinates. */
    static final Object[][] PLACES = {
            {"تهران، ایران", 35.6892, 51.3890}, {"مشهد، ایران", 36.2605, 59.6168}, {"اصفهان، ایران", 32.6546, 51.6680},
            {"شیراز، ایران", 29.5918, 52.5837}, {"تبریز، ایران", 38.0962, 46.2738}, {"اهواز، ایران", 31.3183, 48.6706}};

    static void register(StandInServer s) {
        s.api("AlarmAdd", (sv, a, fun, data, conn) -> {
            String id = String.valueOf(NEXT.getAndIncrement());
            alarms(sv, a).put(id, gregorian(data));
            return id + "`" + alarms(sv, a).get(id);
        });
        s.api("AlarmEdit", (sv, a, fun, data, conn) -> {
            int cut = data.lastIndexOf('`');
            String id = data.substring(cut + 1);
            Map<String, String> m = alarms(sv, a);
            if (!m.containsKey(id)) return "0";
            m.put(id, gregorian(data.substring(0, cut)));
            return id + "`" + m.get(id);
        });
        s.api("AlarmList", (sv, a, fun, data, conn) -> {
            Map<String, String> m = alarms(sv, a);
            if (m.isEmpty()) return "0";
            List<String> rows = new ArrayList<>();
            m.forEach((id, row) -> rows.add(id + "`" + row));
            return String.join("~", rows);
        });
        s.api("AlarmDel", (sv, a, fun, data, conn) -> {
            alarms(sv, a).remove(data);
            return data;
        });
        s.api("SettingOghat", (sv, a, fun, data, conn) -> DEFAULT_OGHAT);
        s.api("GetNameLocation", (sv, a, fun, data, conn) -> placeName(data));
        s.api("GetDateTime", (sv, a, fun, data, conn) -> month(data));
        s.api("ConvertDate", (sv, a, fun, data, conn) -> convert(data));
    }

    /** A reminder's date comes as the calendar page's solar Y-M-D, or as the stored Gregorian one on an edit: the record keeps it Gregorian. */
    static String gregorian(String record) {
        String[] f = record.split("`", 2);
        String[] d = f[0].split("-");
        int y = Integer.parseInt(d[0]);
        if (y >= 1700) return record;
        LocalDate g = toGregorian(y, Integer.parseInt(d[1]), Integer.parseInt(d[2]));
        return g.getYear() + "-" + g.getMonthValue() + "-" + g.getDayOfMonth() + "`" + f[1];
    }

    /** The reminders the server holds for an account (id → record). */
    public static Map<String, String> alarms(StandInServer s, StandInServer.Account a) {
        synchronized (ALARMS) {
            return ALARMS.computeIfAbsent(s, k -> new ConcurrentHashMap<>()).computeIfAbsent(a.uid, k -> new java.util.TreeMap<>());
        }
    }

    /** "lat-lon" → the nearest known place, or "-100". */
    static String placeName(String data) {
        try {
            String[] p = data.split("-");
            double lat = Double.parseDouble(p[0]), lon = Double.parseDouble(p[1]);
            Object[] best = null;
            double bd = Double.MAX_VALUE;
            for (Object[] pl : PLACES) {
                double d = Math.hypot(lat - (double) pl[1], lon - (double) pl[2]);
                if (d < bd) { bd = d; best = pl; }
            }
            return bd < 3 ? (String) best[0] : "-100";
        } catch (RuntimeException e) {
            return "-100";
        }
    }

    /** "Y-M" (solar) → Y@M@gregorian years@lunar years@gregorian months@lunar months@day records@events. */
    static String month(String data) {
        try {
            int y = Integer.parseInt(data.split("-")[0]), m = Integer.parseInt(data.split("-")[1]);
            if (m < 1 || m > 12) return "-100";
            LocalDate first = toGregorian(y, m, 1);
            int length = m <= 6 ? 31 : m <= 11 ? 30 : (isLeap(y) ? 30 : 29);
            LocalDate last = first.plusDays(length - 1);
            int blanks = first.getDayOfWeek().getValue() % 7 + 1; // Sunday=1 … Saturday=7, as Calendar.DAY_OF_WEEK
            blanks = blanks == 7 ? 0 : blanks;
            List<String> days = new ArrayList<>();
            for (int i = blanks; i > 0; i--) days.add(day(first.minusDays(i), false));
            for (int i = 0; i < length; i++) days.add(day(first.plusDays(i), true));
            List<String> events = new ArrayList<>();
            for (Object[] e : EVENTS) {
                if ((int) e[0] != m || (int) e[1] > length) continue;
                String[] f = new String[16];
                java.util.Arrays.fill(f, "0");
                f[0] = (String) e[3];
                f[8] = String.valueOf(e[1]);
                f[14] = String.valueOf(e[2]);
                events.add(String.join("~", f));
            }
            HijrahDate h1 = HijrahDate.from(first), h2 = HijrahDate.from(last);
            return y + "@" + m + "@" + years(first.getYear(), last.getYear()) + "@"
                    + years(h1.get(ChronoField.YEAR), h2.get(ChronoField.YEAR)) + "@"
                    + names(GREG, first.getMonthValue(), last.getMonthValue()) + "@"
                    + names(LUNAR, h1.get(ChronoField.MONTH_OF_YEAR), h2.get(ChronoField.MONTH_OF_YEAR)) + "@"
                    + String.join("`", days) + "@" + String.join("`", events);
        } catch (RuntimeException e) {
            return "-100";
        }
    }

    private static String day(LocalDate g, boolean inMonth) {
        int[] j = toSolar(g);
        boolean holiday = g.getDayOfWeek() == java.time.DayOfWeek.FRIDAY;
        for (Object[] e : EVENTS) if ((int) e[0] == j[1] && (int) e[1] == j[2] && (boolean) e[2]) holiday = true;
        return j[2] + "~" + g.getDayOfMonth() + "~" + HijrahDate.from(g).get(ChronoField.DAY_OF_MONTH) + "~" + inMonth + "~" + (inMonth && holiday);
    }

    private static String years(int a, int b) { return a == b ? String.valueOf(a) : a + "-" + b; }

    private static String names(String[] n, int a, int b) { return a == b ? n[a - 1] : n[a - 1] + "-" + n[b - 1]; }

    /** mode`Y`M`D (0 solar, 1 gregorian, 2 lunar) → html~solarY~solarM~solarD, or -300. */
    static String convert(String data) {
        try {
            String[] p = data.split("`");
            int mode = Integer.parseInt(p[0]), y = Integer.parseInt(p[1]), m = Integer.parseInt(p[2]), d = Integer.parseInt(p[3]);
            LocalDate g;
            if (mode == 0) {
                int length = m <= 6 ? 31 : m <= 11 ? 30 : (isLeap(y) ? 30 : 29);
                if (d > length) return "-300";
                g = toGregorian(y, m, d);
            } else if (mode == 1) {
                g = LocalDate.of(y, m, d);
            } else {
                g = LocalDate.from(HijrahDate.of(y, m, d));
            }
            int[] j = toSolar(g);
            HijrahDate h = HijrahDate.from(g);
            String html = "شمسی: " + j[2] + " " + SOLAR[j[1] - 1] + " " + j[0]
                    + "<br>میلادی: " + g.getDayOfMonth() + " " + GREG[g.getMonthValue() - 1] + " " + g.getYear()
                    + "<br>قمری: " + h.get(ChronoField.DAY_OF_MONTH) + " " + LUNAR[h.get(ChronoField.MONTH_OF_YEAR) - 1] + " " + h.get(ChronoField.YEAR);
            return html + "~" + j[0] + "~" + j[1] + "~" + j[2];
        } catch (RuntimeException e) {
            return "-300";
        }
    }

    // region solar (Jalali) calendar arithmetic

    private static final int[] BREAKS = {-61, 9, 38, 199, 426, 686, 756, 818, 1111, 1181, 1210, 1635, 2060, 2097, 2192, 2262, 2324, 2394, 2456, 3178};

    /** {leap (0 = leap year), gregorian year, day in March of 1 Farvardin}. */
    private static int[] jalCal(int jy) {
        int gy = jy + 621, leapJ = -14, jp = BREAKS[0], jump = 0;
        for (int i = 1; i < BREAKS.length; i++) {
            int jm = BREAKS[i];
            jump = jm - jp;
            if (jy < jm) break;
            leapJ += jump / 33 * 8 + (jump % 33) / 4;
            jp = jm;
        }
        int n = jy - jp;
        leapJ += n / 33 * 8 + ((n % 33) + 3) / 4;
        if (jump % 33 == 4 && jump - n == 4) leapJ++;
        int leapG = gy / 4 - (gy / 100 + 1) * 3 / 4 - 150;
        int march = 20 + leapJ - leapG;
        if (jump - n < 6) n = n - jump + (jump + 4) / 33 * 33;
        int leap = ((n + 1) % 33 - 1) % 4;
        if (leap == -1) leap = 4;
        return new int[]{leap, gy, march};
    }

    static boolean isLeap(int jy) { return jalCal(jy)[0] == 0; }

    static LocalDate toGregorian(int jy, int jm, int jd) {
        int[] r = jalCal(jy);
        return LocalDate.of(r[1], 3, r[2]).plusDays((jm - 1) * 31 - jm / 7 * (jm - 7) + jd - 1);
    }

    static int[] toSolar(LocalDate g) {
        int gy = g.getYear(), jy = gy - 621;
        int[] r = jalCal(jy);
        long k = g.toEpochDay() - LocalDate.of(gy, 3, r[2]).toEpochDay();
        if (k >= 0) {
            if (k <= 185) return new int[]{jy, 1 + (int) (k / 31), (int) (k % 31) + 1};
            k -= 186;
        } else {
            jy--;
            k += 179;
            if (jalCal(jy)[0] == 0) k++;
        }
        return new int[]{jy, 7 + (int) (k / 30), (int) (k % 30) + 1};
    }

    // endregion
}
