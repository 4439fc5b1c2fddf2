/*
 * Static helpers that convert dates through DateTime's persianToGregorian and gregorianToPersian
 * calls, compute Calendar day-of-week values, shift clock times by a number of minutes, and map
 * month numbers to fixed display strings. No state is shared. Each method builds its own DateTime
 * or Calendar, so the methods can be called in any order. The Persian-input methods read the
 * converted fields back from DateTime and pass them to a GregorianCalendar, subtracting 1 from the
 * month because Calendar months are zero-based.
 */
package in.prirero.messenger.ui.CAL;

import android.os.Build;

import in.prirero.messenger.DateTime;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.chrono.HijrahDate;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class ProcessCal {

    /**
     * Converts the time to minutes since midnight, subtracts, and splits the result back into
     * hours and minutes without padding: for 10:15 minus 70, 615-70=545 gives "9:5".
     */
    public static String MinesMinute(int Time_Hour, int Time_Minute, int SpinerStart) {
        int TimeREsult = (Time_Hour * 60) + Time_Minute;
        TimeREsult=TimeREsult - SpinerStart;
        return (TimeREsult / 60) + ":" + TimeREsult % 60;
    }


    /**
     * Returns the signed number of whole seconds from now until the given local date and time,
     * with month 1-based. The result is positive for the future. Both calendars start from the
     * same Date, so the current milliseconds carry into the target, and the difference reflects
     * only the fields that were set.
     */
    public static long MinesDateReturnSecount(int year, int month, int day, int hour, int min) {
        Date date = new Date();
        Calendar calendar01 = Calendar.getInstance();
        calendar01.setTime(date);
        calendar01.set(Calendar.HOUR_OF_DAY, hour);
        calendar01.set(Calendar.MINUTE, min);
        calendar01.set(Calendar.SECOND, 0);
        calendar01.set(Calendar.YEAR, year);
        calendar01.set(Calendar.MONTH, month -1);
        calendar01.set(Calendar.DAY_OF_MONTH, day);
        Date startDate =calendar01.getTime();
        Calendar nowCal = Calendar.getInstance();
        nowCal.setTime(date);
        Date endDate = nowCal.getTime();
        long startTime = startDate.getTime();
        long  endTime = endDate.getTime();
        long diffTime = startTime - endTime;
        return diffTime / 1000;
    }

    /**
     * Adds minutes to a clock time and zero-pads both parts. Any sum reaching hour 24 or more is
     * clamped to "24:00". For example 08:05 plus 70 is 555 minutes, giving "09:15", while 23:50
     * plus 15 is 1445 minutes, giving "24:00".
     */
    public static String PlasMinute(int Time_Hour, int Time_Minute, int MinuteAdd) {
        String TimeSet="";
        int TimeREsult = (Time_Hour * 60) + Time_Minute;
        TimeREsult=TimeREsult + MinuteAdd;
        int hourAdd=TimeREsult / 60;
        if (hourAdd>=24){
            TimeSet= "24:00";
        }else
        {
            TimeSet=GETTimeZeroAdd(hourAdd)+":"+GETTimeZeroAdd(TimeREsult % 60);
        }
        return TimeSet;
    }

    /**
     * Only values below 10 get a leading zero, so 7 becomes "07" while 12 stays "12".
     */
    public static String GETTimeZeroAdd(int hourOrMinute){
        String st="";
        if (hourOrMinute<10){
            st="0"+hourOrMinute;
        }else {
            st=hourOrMinute+ "";
        }
        return st;
    }

    /**
     * Builds "year/monthName/day~monthNumber" for the converted Gregorian date. The month name
     * comes from the "MMMM" pattern in the default locale, and the trailing number is the 1-based
     * month.
     */
    public static String StartDate(int mYear,int mMonth,int mDay){
      DateTime dateTime = new DateTime();
        dateTime.persianToGregorian(mYear, mMonth, mDay);
        Calendar startDate = new GregorianCalendar(dateTime.getYear(),dateTime.getMonth()-1,dateTime.getDay(),0,0,0);
        String year = startDate.get(Calendar.YEAR)+"";
        SimpleDateFormat simpleDateformat = new SimpleDateFormat("MMMM");
        String month = simpleDateformat.format(startDate.getTime());
        String day = startDate.get(Calendar.DAY_OF_MONTH)+"";
        String rs=year+"/"+month+"/"+day+"~"+(startDate.get(Calendar.MONTH)+1);
        return rs;
    }

    /**
     * Weekday of day 1 of the given month, in Calendar's numbering where 1 is Sunday and 7 is
     * Saturday.
     */
    public static int StartMountW(int mYear,int mMonth){
        DateTime dateTime = new DateTime();
        dateTime.persianToGregorian(mYear, mMonth, 1);
        Calendar startDate = new GregorianCalendar(dateTime.getYear(),dateTime.getMonth()-1,dateTime.getDay(),0,0,0);
        int dd=startDate.get(Calendar.DAY_OF_WEEK);
        return dd;
    }
    /**
     * Returns the converted Gregorian year and month as "year-month", with no zero padding.
     */
    public static String GETGariGori(int year,int month,int day) {
        DateTime dateTime = new DateTime();
        dateTime.persianToGregorian(year, month, day);
        return dateTime.getYear()+"-"+dateTime.getMonth();
    }

    /**
     * Same conversion as StartMountW, but for any day, returning Calendar's 1 (Sunday) to 7
     * (Saturday) value.
     */
    public static int  NameDay(int year,int month,int day) {
        DateTime dateTime = new DateTime();
        dateTime.persianToGregorian(year, month, day);
        Calendar startDate = new GregorianCalendar(dateTime.getYear(),dateTime.getMonth()-1,dateTime.getDay(),0,0,0);
        int WeekName = startDate.get(Calendar.DAY_OF_WEEK);
        return WeekName;
    }

    /**
     * Takes a Gregorian date with month 1-based and no conversion. The current time of day stays
     * in the calendar but does not change the weekday.
     */
    public static int  NameDayMiladi(int year,int month,int day) {
        Date date = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month-1);
        cal.set(Calendar.DAY_OF_MONTH, day);
        int WeekName = cal.get(Calendar.DAY_OF_WEEK);
        return WeekName;
    }

    public static String GetDate(){
        DateTime dateTime = new DateTime();
        Calendar now = Calendar.getInstance();
        int day = now.get(Calendar.DAY_OF_MONTH);
        int month = now.get(Calendar.MONTH) + 1; //Note: zero based!
        dateTime.gregorianToPersian(now.get(Calendar.YEAR),month,day);
        return dateTime.getYear()+"-"+dateTime.getMonth()+"-"+dateTime.getDay();
    }

    /**
     * Month is passed 1-based, unlike Calendar.MONTH, so callers must not subtract 1.
     */
    public static String GetDateMiladiToPersion(int Year,int Month,int Day){
        DateTime dateTime = new DateTime();
        dateTime.gregorianToPersian(Year,Month,Day);
        return dateTime.getYear()+"-"+dateTime.getMonth()+"-"+dateTime.getDay();
    }


    /**
     * Walks candidate years 0, 4, 8 and so on up to the given year. Whenever a candidate passes
     * the current table entry, it moves to the next entry and shifts the candidate by one, so
     * later candidates keep a four-year step from the new offset. It returns true only when the
     * year equals a candidate. For year 8: 4 is not above 4, but 8 is, so iq becomes 9 and 8 is
     * missed, giving false, while year 9 gives true. A negative year skips the loop and returns
     * false.
     */
    public static boolean kabiseShamsi(int year){
        int[] kabiseShamsiInt= {4,37,66,99,132,165,198,231,264,297,326,359,392,425,458,491,524,553,586,619,656,685,718,751,784,817,850,883,916,949,978,1011,1044,1077,1110,1143,1176,1209,1238,1275,1308,1343,1370,1401,1436,1473,1502};
        int i=0;
        for(int iq=0;iq<=year;iq=iq+4){
            if(iq>kabiseShamsiInt[i])
            {
                i++;
                iq=iq+1;
            }
            if(year==iq)
            {
                return true;
            }
        }
        return false;
    }


    /**
     * Returns a fixed string for 1 to 12 and an empty string for any other value.
     */
    public static String  GetM(int g) {
        String r = "";
        switch (g) {
            case 1:
                r="فروردین";
                break;
            case 2:
                r="اردیبهشت";
                break;
            case 3:
                r="خرداد";
                break;
            case 4:
                r="تیر";
                break;
            case 5:
                r="مرداد";
                break;
            case 6:
                r="شهریور";
                break;
            case 7:
                r="مهر";
                break;
            case 8:
                r="آبان";
                break;
            case 9:
                r="آذر";
                break;
            case 10:
                r="دی";
                break;
            case 11:
                r="بهمن";
                break;
            case 12:
                r="اسفند";
                break;
        }
        return r;
    }
    /**
     * Covers the same 1 to 12 range with different fixed strings, and falls back to an empty
     * string for any other value.
     */
    public static String  GetM2(int g) {
        String r = "";
        switch (g) {
            case 1:
                r="\u0641\u0640\u0640\u0631\u0648\u0631\u062f\u06cc\u0646";
                break;
            case 2:
                r="\u0627\u0631\u062f\u06cc\u0640\u0628\u0647\u0634\u062a";
                break;
            case 3:
                r="\u062e\u0640\u0640\u0640\u0640\u0631\u062f\u0627\u062f";
                break;
            case 4:
                r="\u062a\u06cc"+"\u0640\u0640\u0640\u0640\u0640\u0640\u0631";
                break;
            case 5:
                r="\u0645\u0640\u0640\u0640\u0640\u0631"+"\u062f\u0627\u062f";
                break;
            case 6:
                r="\u0634\u0640\u0640\u0640\u0647\u0631\u06cc\u0648\u0631";
                break;
            case 7:
                r="\u0645\u0640\u0640\u0640\u0640\u0640\u0640\u0647\u0631";
                break;
            case 8:
                r="\u0622\u0628\u0640\u0640\u0640\u0640\u0640\u0627\u0646";
                break;
            case 9:
                r="    آذر";
                break;
            case 10:
                r="    دی";
                break;
            case 11:
                r="\u0628\u0640\u0640\u0640\u0640\u0640\u0647\u0645\u0646";
                break;
            case 12:
                r="\u0627\u0633\u0641\u0640\u0640\u0640\u0640\u0646\u062f";
                break;

        }
        return r;
    }
    /**
     * Converts a Gregorian day, month and year to a HijrahDate formatted as "dd/MM/yyyy". It
     * returns an empty string below API 26 (Android O) and when parsing or conversion throws.
     */
    public static String Hejri(int year,int month,int day) {
        String result = "";

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");

                // The "dd" and "MM" fields need two digits when parsing, so 5 becomes "05" before
                // the string is built.
                String day_special=day+"";
                if(day<10)
                {
                    day_special="0"+day;
                }
                String month_special=month+"";
                if(month<10)
                {
                    month_special="0"+month;
                }


                // The string is assembled as day/month/year so that it matches the formatter's
                // pattern. The same formatter then prints the Hijrah fields.
                HijrahDate specificDate = HijrahDate.from(LocalDate.parse(day_special + "/" + month_special + "/" + year, formatter));
                result = specificDate.format(formatter) + "";
            }

        }catch (Exception ie){
            result="";
        }
        return result;
    }


}
