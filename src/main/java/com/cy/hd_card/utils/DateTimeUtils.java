/*
 * Formats and parses dates with SimpleDateFormat and Calendar, using the device's default time
 * zone and locale. Timestamps are milliseconds since the epoch, given as strings or longs; only
 * getTimeStamp(String) returns seconds. isTrueTIme and getTimeLong take "HH:mm" clock times and
 * put today's date from getCurrentTime in front before parsing. SimpleDateFormat parse failures
 * are printed and yield 0, null or false, while getWeek falls back to the current weekday.
 */
package com.cy.hd_card.utils;

import android.text.format.Time;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTimeUtils {
    public final static String DATE_FORMAT_YYYY_MM_DD = "yyyy-MM-dd";
    public final static String DATE_FORMAT_YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss";
    public final static String DATE_FORMAT_YYYY_MM_DD_HH_MM_SS_SSS = "yyyy-MM-dd HH:mm:ss.SSS";
    public final static String DATE_FORMAT_MM_DD = "MM-dd";
    public final static String DATE_FORMAT_HH_MM = "HH:mm";

    public static void main(String[] args) {
        String time1 = getTime("1481268922000");
        System.out.println(time1);
    }

    public static Date afterDate(Date fromDate, int toDay) {
        Calendar nowCal = Calendar.getInstance();
        nowCal.setTime(fromDate);
        // Calendar.add carries into month and year, so adding one day to the last day of a month
        // gives the first of the next; negative counts move backwards.
        nowCal.add(Calendar.DAY_OF_MONTH, toDay);

        return nowCal.getTime();
    }

    public static Date afterDateByWeek(Date fromDate, int toWeek) {
        Calendar nowCal = Calendar.getInstance();
        nowCal.setTime(fromDate);
        // Each week unit adds seven days, with the same carrying as afterDate.
        nowCal.add(Calendar.WEEK_OF_YEAR, toWeek);

        return nowCal.getTime();
    }

    public static Date afterDateByMonth(Date fromDate, int toMonth) {
        Calendar nowCal = Calendar.getInstance();
        nowCal.setTime(fromDate);
        // Adding months clamps the day of month, so the 31st plus one month lands on the last day
        // of a shorter month.
        nowCal.add(Calendar.MONTH, toMonth);

        return nowCal.getTime();
    }

    public static long getTimeStampL(String date) {

        // Expects slash-separated "yyyy/MM/dd"; the result is local midnight of that day in
        // milliseconds, or 0 if parsing fails.
        SimpleDateFormat dff = new SimpleDateFormat("yyyy/MM/dd");
        try {
            Date d2 = dff.parse(date);
            return d2.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static String getCurrentTime() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
        Date curDate = new Date(System.currentTimeMillis());
        return formatter.format(curDate);
    }

    public static String getTimeStamp(String date) {
        SimpleDateFormat dff = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        String timeStamp = null;
        try {
            Date d2 = dff.parse(date);
            // Keeps the first ten digits of the millisecond value, which for a thirteen-digit
            // value is the whole-second count; null is returned on a parse failure.
            timeStamp = String.valueOf(d2.getTime()).substring(0, 10);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timeStamp;
    }

    public static boolean isTrueTIme(String fromTime, String toTime) {
        String currentTime = getCurrentTime();
        // "08:30" becomes today's "yyyy/MM/dd 08:30:00", so both times share today's date and only
        // clock order matters; true only when toTime is strictly later, so equal times give false.
        fromTime = currentTime + " " + fromTime + ":00";
        toTime = currentTime + " " + toTime + ":00";

        SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        try {
            Date begin = df.parse(fromTime);
            Date end = df.parse(toTime);
            long between = (end.getTime() - begin.getTime());// 得到两者的毫秒数
            if (between > 0) {
                Log.v("hi", "起始时间小于结束时间");
                return true;
            } else {
                Log.v("hi", "起始时间大于结束时间");
                return false;
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static long getTimeLong(String fromTime) {
        String currentTime = getCurrentTime();
        // Gives the epoch milliseconds of that clock time today, e.g. "00:00" yields today's local
        // midnight.
        fromTime = currentTime + " " + fromTime + ":00";
        SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        try {
            Date begin = df.parse(fromTime);
            System.out.println(fromTime + "--" + begin.getTime());
            return begin.getTime();

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    private void TimeCompare() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        try {
            Date fromTime = df.parse("2015-01-25 09:12:09");
            Date toTime = df.parse("2015-01-29 09:12:11");
            long between = (toTime.getTime() - fromTime.getTime());// 得到两者的毫秒数
            long day = between / (24 * 60 * 60 * 1000);
            if (day >= 2) {
                Log.v("hi", "大于两天");
            } else {
                Log.v("hi", "小于两天");
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public static String getMilliToDate(String time) {
        // Long.valueOf throws NumberFormatException on non-numeric text, and the methods taking a
        // string time do not catch it.
        Date date = new Date(Long.valueOf(time));
        SimpleDateFormat sf = new SimpleDateFormat(DATE_FORMAT_YYYY_MM_DD_HH_MM_SS);
        return sf.format(date);
    }

    public static String getMilliToDate(Long time) {
        Date date = new Date(time);
        SimpleDateFormat sf = new SimpleDateFormat(DATE_FORMAT_YYYY_MM_DD_HH_MM_SS);
        return sf.format(date);
    }
    public static String getDate(String time){
        Date date = new Date(Long.valueOf(time));
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        return sf.format(date);
    }

    /**
     * @param commod 1 代表年月日 其他代表时分秒
     */
    public static String getDateorTime(String mss,int commod){
        // commod 1 yields compact "yyyyMMdd"; any other value yields "HHmmss" of the same instant.
        if (commod == 1){//年月日
            Date date = new Date(Long.valueOf(mss));
            SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");
            return sf.format(date);
        }else {
            Date date = new Date(Long.valueOf(mss));
            SimpleDateFormat sf = new SimpleDateFormat("HHmmss");
            return sf.format(date);
        }
    }
    public static String getDay(String time){
        Date date = new Date(Long.valueOf(time));
        SimpleDateFormat sf = new SimpleDateFormat("MM-dd");
        return sf.format(date);
    }

    public static String getTime(String time){
        Date date = new Date(Long.valueOf(time));
        SimpleDateFormat sf = new SimpleDateFormat("HH:mm:ss");
        return sf.format(date);
    }

    /**
     * 通过一个日期字符串返回对应的星期
     *
     * @param startDate  (格式 2012-08-07)
     */
    public static String getWeek(String startDate) {
        String weekFlag = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        try {
            // If parsing fails, the Calendar keeps the current time, so today's weekday is
            // returned; all seven DAY_OF_WEEK values are covered below.
            cal.setTime(sdf.parse(startDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        switch (cal.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.MONDAY:
                weekFlag = "周一";
                break;
            case Calendar.TUESDAY:
                weekFlag = "周二";
                break;
            case Calendar.WEDNESDAY:
                weekFlag = "周三";
                break;
            case Calendar.THURSDAY:
                weekFlag = "周四";
                break;
            case Calendar.FRIDAY:
                weekFlag = "周五";
                break;
            case Calendar.SATURDAY:
                weekFlag = "周六";
                break;

            case Calendar.SUNDAY:
                weekFlag = "周日";
                break;
        }
        return weekFlag;
    }


    public static String getNowTime(){
        Time time = new Time();
        time.setToNow();

        // Time.month 从0开始计数
        String day = (time.month + 1)+"月"+time.monthDay+"日";
        // Fields are not zero-padded, so 9:05:03 reads "9时5分3秒".
        String clock = time.hour+"时"+time.minute+"分"+time.second+"秒";
    return day+clock;

}
    /**
     * 生成时间戳
     */
    public static long getTimeStamp() {
        // Returns milliseconds, the same value as System.currentTimeMillis(), unlike
        // getTimeStamp(String), which returns seconds.
        Calendar cal = Calendar.getInstance();
        return cal.getTimeInMillis();
    }
}
