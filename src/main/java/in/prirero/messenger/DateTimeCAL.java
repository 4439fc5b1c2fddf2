/*
 * Converts between dash-separated timestamp strings and second counts. A timestamp is made by
 * formatting the current time and mapping Persian digits to ASCII. It can be shifted through a
 * Calendar, or subtracted from another timestamp field by field. A second count can be rendered as
 * a Persian-labelled breakdown. Every parser here needs at least six numeric fields split on "-",
 * in year-month-day-hour-minute-second order.
 */
package in.prirero.messenger;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateTimeCAL {
    /**
     * Maps each of the ten Persian digit characters to its ASCII digit, so Integer.parseInt can
     * read text formatted under a Persian default locale; other characters pass through unchanged.
     */
    public static String NumberIran(String A){
        return A.replace("۱","1").replace("۲","2").replace("۳","3").replace("۴","4").replace("۵","5")
                .replace("۶","6").replace("۷","7").replace("۸","8").replace("۹","9").replace("۰","0");
    }
    /**
     * Peels off 365-day years, 30-day months, days, hours and minutes in turn, each step
     * subtracting what it counted; for example 90061 leaves 3661 after one day, 61 after one hour
     * and 1 after one minute.
     */
    public static String ConvertSecoundToDay(long Seconds){
        int YEAR=0,MOUNTH=0,DAY=0,HOUR=0,MINUTES=0;
        int amount=0;
        if (Seconds>=(365*24*60*60)){
            amount=(int) (Seconds/(365*24*60*60));
            YEAR=amount;
            Seconds=Seconds -(amount*365*24*60*60);
        }
        if (Seconds>=(2592000)){
            amount=(int) (Seconds/(2592000));
            MOUNTH=amount;
            Seconds=Seconds -(amount*2592000);
        }

        if (Seconds>=86400){
            amount=(int) (Seconds/86400);
            DAY=amount;
            Seconds=Seconds -(amount*86400);
        }

        if (Seconds>=3600){
            amount=(int) (Seconds/3600);
            HOUR=amount;
            Seconds=Seconds -(amount*3600);
        }

        if (Seconds>=60){
            amount=(int) (Seconds/60);
            MINUTES=amount;
            Seconds=Seconds -(amount*60);
        }
        // Zero units are left out, but the remaining seconds are appended whenever non-negative,
        // even when 0; a negative input yields an empty string.
        String Result="";
        if (YEAR>0) Result=YEAR+" سال، ";
        if (MOUNTH>0) Result=Result+MOUNTH+" ماه، ";
        if (DAY>0) Result=Result+DAY+" روز، ";
        if (HOUR>0) Result=Result+HOUR+" ساعت، ";
        if (MINUTES>0) Result=Result+MINUTES+" دقیقه، ";
        if (Seconds>=0) Result=Result+Seconds+" ثانیه";
        return Result;
    }
    public static String getNowDateTime(){
        String Time =new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault()).format(new Date());
        Time=NumberIran(Time);
        return Time;
    }
    public static String AddHours(String Time,long hour){
        return AddMinuts(Time,(hour*60));
    }
    public static String AddDay(String Time,long DAY){
        return AddMinuts(Time,(DAY*60*24));
    }
    /**
     * Builds a Calendar from the six fields, with the month converted to Calendar's 0-based form,
     * adds the minutes as milliseconds and formats the result; Calendar carries the roll-over
     * across days, months and years.
     */
    public static String AddMinuts(String Time,long Minuts){
        String[] Part = Time.split("-");
        Calendar  cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_MONTH,Integer.parseInt( Part[2]));//Day
        cal.set(Calendar.MONTH,Integer.parseInt( Part[1])-1);//mounth
        cal.set(Calendar.YEAR,Integer.parseInt( Part[0]));//year
        cal.set(Calendar.HOUR_OF_DAY,Integer.parseInt( Part[3]));//hour
        cal.set(Calendar.MINUTE,Integer.parseInt( Part[4]));//minute
        cal.set(Calendar.SECOND,Integer.parseInt( Part[5]));//second
        long Secound = cal.getTimeInMillis();
        Secound=Secound+(Minuts*60000);
        Date resultdate = new Date(Secound);
        Time =new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault()).format(resultdate);
        return  Time;
    }
    public static long CompareMinuts(String Current,String Last){
        long SecondDiff= CompareSecound(Current,Last);
        // SecondDiff/60 is long division, so the fraction is cut toward zero before Math.round
        // sees it: 119 seconds gives 1 and -119 gives -1.
        return Math.round(SecondDiff/60);
    }
    public static long CompareSecound(String Current,String Last){
        int YEAR1=0,YEAR2=0,MOUNTH1=0,MOUNTH2=0,DAY1=0,DAY2=0,HOUR1=0,HOUR2=0,MINUTES1=0,MINUTES2=0,Seconds1=0,Seconds2=0;
        try {
            String[] Part1 = Current.split("-");
            String[] Part2 = Last.split("-");
            YEAR1=Integer.parseInt(Part1[0]); YEAR2=Integer.parseInt(Part2[0]);
            MOUNTH1=Integer.parseInt(Part1[1]); MOUNTH2=Integer.parseInt( Part2[1]);
            DAY1=Integer.parseInt(Part1[2]); DAY2=Integer.parseInt(Part2[2]);
            HOUR1=Integer.parseInt(Part1[3]); HOUR2=Integer.parseInt( Part2[3]);
            MINUTES1=Integer.parseInt(Part1[4]); MINUTES2=Integer.parseInt( Part2[4]);
            Seconds1=Integer.parseInt(Part1[5]); Seconds2=Integer.parseInt(Part2[5]);
            long sec=0;
            int difference=0;
            // a year counts as 12 months of 30 days
            difference=(YEAR1-YEAR2);
            sec= sec+(difference*360*24*60*60);
            difference=(MOUNTH1-MOUNTH2);
            sec= sec+(difference*30*24*60*60);
            difference=(DAY1-DAY2);
            sec= sec+(difference*24*60*60);
            difference=(HOUR1-HOUR2);
            sec= sec+(difference*60*60);
            difference=(MINUTES1-MINUTES2);
            sec= sec+(difference*60);
            difference=(Seconds1-Seconds2);
            sec= sec+difference;
            return sec;
        }catch (Exception e){
            return 99999999;
        }
    }
}
