/*
 * Converts between epoch milliseconds, Date objects and strings, by default with the pattern
 * yyyy-MM-dd HH:mm:ss. Several helpers shift times by the default zone's raw offset, which leaves
 * out daylight saving; getOffset is the exception. Static helpers build a new SimpleDateFormat on
 * every call. The instance method getTimePoint turns a timestamp into a short label and keeps its
 * last formatter and label in instance fields, which each call overwrites.
 */
package com.landalia.utils;

import com.valtatro.R;
import com.landalia.global.MyApp;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {

    private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final int TIME_HOURSES = 24;
    private static final int TIME_NUMBERS = 60;
    private static final int TIME_MILLISECONDS  = 1000;
    /**
     * These are milliseconds; a day is 86,400,000, which still fits in an int.
     */
    private int hour = 60*60*1000;
    private int day = hour*24;
    private Long time = System.currentTimeMillis();
    private Long times = Long.valueOf("28800");
    private DateFormat df;


    public static TimeZone getTimeZone() {
        return TimeZone.getDefault();
    }

    public static String getOffset() {
        // Uses the full offset, daylight saving included, in seconds. For example, UTC+8 gives
        // "28800".
        return String.valueOf(getTimeZone().getOffset(System.currentTimeMillis()) / TIME_MILLISECONDS);
    }

    public static Date parseDate(String date) {
        return parseDate(date, FORMAT);
    }

    public static Date parseDate(String date, String format) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        Date d = null;
        try {
            // On a parse failure the stack trace is logged and null is returned, so callers must
            // check for null.
            d = simpleDateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return d;
    }

    public static String formatDate(Date date) {
        return formatDate(date, FORMAT);
    }

    public static String formatDate(Date date, String format) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        return simpleDateFormat.format(date);
    }

    public static String formatUnixTime(long unixTime) {
        return formatUnixTime(unixTime, FORMAT);
    }

    public static String formatUnixTime(long unixTime, String format) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        return simpleDateFormat.format(unixTime);
    }

    public static String formatGMTUnixTime(long unixTime) {
        return formatGMTUnixTime(unixTime, FORMAT);
    }

    public static String formatGMTUnixTime(long unixTime, String format) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        // Moves the instant forward by the raw offset and then formats it in the default zone.
        return simpleDateFormat.format(unixTime + getTimeZone().getRawOffset());
    }

    public static Date getDate(long unixTime) {
        return new Date(unixTime);
    }

    public static Date getGMTDate(long unixTime) {
        return new Date(unixTime + getTimeZone().getRawOffset());
    }

    public static long getGMTUnixTime(long unixTime) {
        // Inverse of getCurrentTimeZoneUnixTime: it subtracts the raw offset that the other one
        // adds.
        return unixTime - getTimeZone().getRawOffset();
    }

    public static long getCurrentTimeZoneUnixTime(long unixTime) {
        return getTimeZone().getRawOffset() + unixTime;
    }

    public static long getGMTUnixTimeByCalendar() {
        return Calendar.getInstance().getTimeInMillis() - getTimeZone().getRawOffset();
    }

    public static long getUnixTimeByCalendar() {
        return Calendar.getInstance().getTimeInMillis();
    }

    public static Date changeTimeZone(Date date, TimeZone source, TimeZone target) {
        if (date == null) {
            return null;
        }

        // Example: source UTC+8 and target UTC give x = 8 h, so the result is 8 hours earlier. A
        // null date returns null before any offset is read.
        int x = source.getRawOffset() - target.getRawOffset();
        return new Date(date.getTime() - x);
    }

    /**
     * The input is in seconds. Example: 3725 gives h = 1, minute "2" and s = 5, so "01小时02分05秒".
     * Zero parts are dropped, and 0 gives an empty string.
     */
    public static String formatTime(long time) {
        String hour = "";
        String minute = "";
        String second = "";
        long h = time / TIME_NUMBERS / TIME_NUMBERS;
        if (time - (h * TIME_NUMBERS * TIME_NUMBERS) > 0) {
            minute = ((time - (h * TIME_NUMBERS * TIME_NUMBERS)) / TIME_NUMBERS) + "";
        } else {
            minute = "0";
        }
        long s = time >= TIME_NUMBERS ? time % TIME_NUMBERS : time;
        if (h != 0) {
            hour = h < 10 ? "0" + h : h + "";
            hour += "小时";
        }
        if (!"0".equals(minute)) {
            minute = Long.parseLong(minute) < 10 ? "0" + minute : minute;
            minute += "分";
        } else {
            minute = "";
        }
        if (s != 0) {
            second = s < 10 ? "0" + s : s + "";
            second += "秒";
        }
        return hour + minute + second;
    }


    /**
     * 把毫秒时间转化成距今的相对时间描述
     */
    public static String getDiffTime(long mills) {
        // Kept for differences of 21 days or more, since no branch below sets a label for them.
        String curTimeString = "很久很久以前";
        long diff = new Date().getTime() - mills;
        // The absolute value makes future times get the same labels as past ones.
        diff = Math.abs(diff);
        int minutes = (int) (((diff / (1000)) / 60));
        if (diff < 60000) {
            curTimeString = "刚刚";
        } else if (minutes < 60) {
            // Example: 20 minutes is not under 15 but is under 30, so it gives "半小时前".
            curTimeString = minutes < 15 ? "一刻钟前" : minutes < 30 ? "半小时前" : "1小时前";

        } else {
            int hours = minutes / 60;
            if (hours < 24) {
                curTimeString = hours + "小时前";

            } else {
                // Days 1–6 give "N天前"; days 7–20 give one or two weeks.
                int days = hours / 24;
                if (days <= 6) {
                    curTimeString = days + "天前";

                } else {
                    int weeks = days / 7;
                    if (weeks < 3) {
                        curTimeString = weeks + "周前";

                    }
                }
            }
        }
        return curTimeString;

    }

    /**
     * Local midnight at the start of today, in milliseconds.
     */
    public static Long getTimesmorning() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    /**
     * Future times and times since midnight give HH:mm. The previous day gives the "Yesterday"
     * resource, and the six days before midnight give a weekday name. Anything older gives the
     * year if it differs from the current one, otherwise MM-dd.
     */
    public String getTimePoint(Long clock) {
        time = System.currentTimeMillis();
        if (clock <= time) {
            Date dat = new Date(clock);
            if(clock<getTimesmorning()){
                if (clock >= getTimesmorning() - day) {
                    pointText = MyApp.app.getResources().getString(R.string.Yesterday);
                    return pointText;
                }else if (clock >= getTimesmorning() - day*6) {
                    return getWeekOfDate(dat);
                } else {
                    Calendar currentCal = Calendar.getInstance();
                    int year = currentCal.get(Calendar.YEAR);
                    int month = currentCal.get(Calendar.MONTH) + 1;
                    int date = currentCal.get(Calendar.DATE);
                    int hour = currentCal.get(Calendar.HOUR_OF_DAY);
                    int minute = currentCal.get(Calendar.MINUTE);
                    String strTime = Utils.ConvertTimeByLong(clock);
                    // Reads the year as the text before the first "-" in Utils.ConvertTimeByLong's
                    // result.
                    int time = Integer.parseInt(strTime.substring(0, strTime.indexOf("-")));
                    if (time != year) {
                        df = new SimpleDateFormat("yyyy");
                        pointText = df.format(dat);
                    } else {
                        df = new SimpleDateFormat("MM-dd");
                        pointText = df.format(dat);
                    }
                    return pointText;
                }
            }else{
                df = new SimpleDateFormat("HH:mm");
                pointText = df.format(clock);
                return pointText;
            }
        }else{
            df = new SimpleDateFormat("HH:mm");
            pointText = df.format(clock);
            return pointText;
        }
    }

    /**
     * Holds the last label returned and is replaced on each call.
     */
    private String pointText = "1970-01-01";

    public static String getWeekOfDate(Date dt) {
        String[] weekDays = {MyApp.app.getResources().getString(R.string.week7),
                MyApp.app.getResources().getString(R.string.week1),
                MyApp.app.getResources().getString(R.string.week2),
                MyApp.app.getResources().getString(R.string.week3),
                MyApp.app.getResources().getString(R.string.week4),
                MyApp.app.getResources().getString(R.string.week5),
                MyApp.app.getResources().getString(R.string.week6)};

        Calendar cal = Calendar.getInstance();
        cal.setTime(dt);

        // DAY_OF_WEEK is 1 for Sunday, so Sunday maps to week7 at index 0. Wednesday (4) maps to
        // index 3, week3.
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (w < 0)
            w = 0;

        return weekDays[w];
    }
    public static String getTodayDate(){
        Date d = new Date(System.currentTimeMillis());
        // Today's date in the default zone.
        return new SimpleDateFormat("yyyy-MM-dd").format(d);
    }


}
