package in.prirero.messenger;

/**
 * Converts between the Persian (solar Hijri, Jalali) and Gregorian calendars. Each conversion
 * stores its result, read back with getYear, getMonth (1-based) and getDay. The arithmetic counts
 * days from a fixed epoch and uses the 33-year cycle of Persian leap years (eight leap years per
 * cycle).
 */
public class DateTime {
    private int year, month, day;

    private static final int[] G_DAYS_BEFORE_MONTH = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    /**
     * Gregorian year, month (1-12), day to Persian; e.g. 2024-03-20 gives 1403/1/1.
     */
    public void gregorianToPersian(int gy, int gm, int gd) {
        // Leap days up to the given date count the current year's 29 February only after February.
        int gy2 = (gm > 2) ? (gy + 1) : gy;
        long days = 355666L + (365L * gy) + ((gy2 + 3) / 4) - ((gy2 + 99) / 100) + ((gy2 + 399) / 400)
                + gd + G_DAYS_BEFORE_MONTH[gm - 1];
        long jy = -1595 + (33 * (days / 12053));
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        // The first six months have 31 days, the next five 30, and the last 29 or 30.
        if (days < 186) {
            month = 1 + (int) (days / 31);
            day = 1 + (int) (days % 31);
        } else {
            month = 7 + (int) ((days - 186) / 30);
            day = 1 + (int) ((days - 186) % 30);
        }
        year = (int) jy;
    }

    /**
     * Persian year, month (1-12), day to Gregorian; e.g. 1403/1/1 gives 2024-03-20.
     */
    public void persianToGregorian(int jy, int jm, int jd) {
        jy += 1595;
        long days = -355668L + (365L * jy) + ((jy / 33) * 8) + (((jy % 33) + 3) / 4) + jd
                + ((jm < 7) ? (jm - 1) * 31 : ((jm - 7) * 30) + 186);
        long gy = 400 * (days / 146097);
        days %= 146097;
        if (days > 36524) {
            days--;
            gy += 100 * (days / 36524);
            days %= 36524;
            if (days >= 365) days++;
        }
        gy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            gy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        int gd = (int) days + 1;
        boolean leap = (gy % 4 == 0 && gy % 100 != 0) || (gy % 400 == 0);
        int[] monthDays = {0, 31, leap ? 29 : 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        int gm;
        for (gm = 0; gm < 13 && gd > monthDays[gm]; gm++) gd -= monthDays[gm];
        year = (int) gy;
        month = gm;
        day = gd;
    }
}
