/*
 * Turns epoch-millisecond timestamps into display strings, and turns one day-first date string
 * back into millis. The fixed-pattern SimpleDateFormat instances are shared static fields, so
 * every method that uses them is synchronized on the class. The Android system formats are fetched
 * from DateFormat with the CoreApp context on each call. The display methods choose their wording
 * by testing isToday, isYesterday and isThisWeek in that order; each test compares formatted day
 * strings, so day boundaries follow the default time zone. The three duration formatters work on
 * elapsed millis and use no formatter at all.
 */
package fentario.mchatcore.util;

import android.annotation.SuppressLint;
import android.text.format.DateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;

@SuppressLint("SimpleDateFormat")
public class TimeUtil {

    /**
     * Used by toYMD, parseYMD and getMessageEmailDisplayTime, and through toYMD by isSameDay,
     * isToday and isYesterday. SimpleDateFormat keeps mutable state, so each use goes through a
     * synchronized static method.
     */
    private static final SimpleDateFormat dmyFormat = new SimpleDateFormat("dd/MM/yyyy");
    private static final SimpleDateFormat ymdFormat      = new SimpleDateFormat("yyyyMMdd");
    /**
     * Fixed to English, so the weekday names from toWEEKDAY do not follow the device locale.
     */
    private static final SimpleDateFormat weekdayFormat  = new SimpleDateFormat("EEEE", Locale.ENGLISH);
    /**
     * hh with a gives 12-hour hours plus an AM/PM marker, and MMM gives the short month name in
     * the default locale.
     */
    private static final SimpleDateFormat longFormat  = new SimpleDateFormat("yyyy-MMM-dd hh:mm a");
    private static final SimpleDateFormat hmsFormat      = new SimpleDateFormat("H:mm:ss");
    private static final SimpleDateFormat hmFormat       = new SimpleDateFormat("H:mm");
    /**
     * Holds only the seconds field; toS then strips its leading zero.
     */
    private static final SimpleDateFormat sFormat        = new SimpleDateFormat("ss");
    private static final SimpleDateFormat mdyFormat      = new SimpleDateFormat("MM/dd/yyyy");
    // six days back, so "this week" covers today plus the six previous days
    private static final long WEEK_MILLIS = 6 * 24 * 60 * 60 * 1000L;

    public static synchronized String toHMS(long time) {
        Date date = new Date(time);
        return hmsFormat.format(date);
    }

    public static final synchronized String toLongHMS(long time) {
        Date date = new Date(time);
        return longFormat.format(date);
    }

    /**
     * Builds a new formatter on each call, so unlike its neighbours it needs no synchronization;
     * the output uses dashes, e.g. 9-05-07.
     */
    public static String toSlashHMS(long time) {
        Date date = new Date(time);
        return new SimpleDateFormat("H-mm-ss").format(date);
    }

    public static synchronized String toHM(long time) {
        Date date = new Date(time);
        return hmFormat.format(date);
    }

    public static synchronized String toMDY(long time) {
        Date date = new Date(time);
        return mdyFormat.format(date);
    }


    /**
     * Gives the seconds-of-minute without padding: 07 becomes 7, and 00 becomes 0 because only the
     * first character is removed.
     */
    public static synchronized String toS(long millis) {
        Date date = new Date(millis);
        String s = sFormat.format(date);
        if (s.startsWith("0")) {
            s = s.substring(1);
        }
        return s;
    }

    /**
     * Splits the duration into hours, minutes and seconds by successive division, and hours are
     * not capped at 24. Each part is padded to two digits, and the hour part appears only when it
     * is non-zero, e.g. 3725000 ms gives 01:02:05 and 65000 ms gives 01:05.
     */
    public static String getIntervalFormatTime(long duration) {
        long remain = duration;

        long hour = remain / 3600000;
        remain = remain - hour * 60 * 60 * 1000;

        long min = remain / 60000;
        remain = remain - min * 60 * 1000;

        long sec = remain / 1000;
        if (sec >= 60) {
            sec = sec % 60;
            min = min + sec / 60;
        }
        if (min >= 60) {
            min = min % 60;
            hour = hour + min / 60;
        }

        String hourStr, minStr, secStr;
        hourStr = hour < 10 ? "0" + String.valueOf(hour) : String.valueOf(hour);
        minStr = min < 10 ? "0" + String.valueOf(min) : String.valueOf(min);
        secStr = sec < 10 ? "0" + String.valueOf(sec) : String.valueOf(sec);
        String text = "";
        if (hour > 0) {
            text = hourStr + ":" + minStr + ":" + secStr;
        } else {
            if (min > 0) {
                text = minStr + ":" + secStr;
            } else {
                text = minStr + ":" + secStr;
            }
        }
        return text;
    }

    /**
     * Follows the device's 12/24-hour preference through the system time format for the app
     * context.
     */
    public static String toSystemFormatTime(long time) {
        Date date = new Date(time);
        return DateFormat.getTimeFormat(CoreApp.getInst()).format(date);
    }

    /**
     * Despite the name, this formats as dd/MM/yyyy. isSameDay, isToday and isYesterday compare
     * these strings, so equal strings mean the same calendar day in the default time zone.
     */
    public static synchronized String toYMD(long time) {
        Date date = new Date(time);
        return dmyFormat.format(date);
    }

    /**
     * Inverse of toYMD: it expects dd/MM/yyyy and returns the millis of local midnight on that
     * day. On unparsable text it prints the trace and returns 0, which is the same value as the
     * epoch itself.
     */
    public static synchronized long parseYMD(String date) {
        Date d;
        try {
            d = dmyFormat.parse(date);
            return d.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static String toShortDate(long time) {
        Date date = new Date(time);

        return DateFormat.getDateFormat(CoreApp.getInst()).format(date);
    }
    public static String toLongDate(long time) {
        Date date = new Date(time);
        return DateFormat.getLongDateFormat(CoreApp.getInst()).format(date);
    }
    public static String toMediumDate(long time) {
        Date date = new Date(time);
        return DateFormat.getMediumDateFormat(CoreApp.getInst()).format(date);
    }

    public static synchronized String toWEEKDAY(long time) {
        Date date = new Date(time);
        return weekdayFormat.format(date);
    }

    /**
     * Today shows only the time and yesterday shows a label plus the time. Any other day,
     * including a future one, shows the long date plus the time.
     */
    public static String getMessageDisplayTime(long time) {
        String result = "";
        if (isToday(time)) {
            result = toSystemFormatTime(time);
        } else if (isYesterday(time)) {
            result = TSLProxy.trans("Yesterday") + " "  + toSystemFormatTime(time);
        }else{
            result = toLongDate(time) + " "+ toSystemFormatTime(time);
        }
        return result;
    }

    public static String getMessageDisplayDate(long time) {
        String result = "";
        if (isToday(time)) {
            result = TSLProxy.trans("Today");
        } else if (isYesterday(time)) {
            result = TSLProxy.trans("Yesterday");
        }else{
            result = toLongDate(time);
        }
        return result;
    }

    /**
     * Outside today and yesterday, Configs.IsRTL decides whether the date or the time comes first.
     */
    public static String getUserStatusDisplayTime(long time) {
        String result = "";
        if (isToday(time)) {
            result = String.format(TSLProxy.trans("at %s"), "" + toSystemFormatTime(time));
        } else if (isYesterday(time)) {
            result = TSLProxy.trans("Yesterday") + " " + String.format(TSLProxy.trans("at %s"), "" + toSystemFormatTime(time));
        }else{
            if(Configs.IsRTL()){
                result = toShortDate(time) + " " + toSystemFormatTime(time);
            }else{
                result = toSystemFormatTime(time) + " " + toShortDate(time);
            }

        }
        return result;
    }

    /**
     * The label loses detail as the time gets older: the time for today, a label for yesterday,
     * the weekday name within isThisWeek's range, and the short date beyond that.
     */
    public static String getSessionDisplayTime(long time) {
        String result = "";
        if (isToday(time)) {
            result = toSystemFormatTime(time);
        } else if (isYesterday(time)) {
            result = TSLProxy.trans("Yesterday");
        }else if (isThisWeek(time)) {
            result = toWEEKDAY(time);
        }else{
            result = toShortDate(time);
        }
        return result;
    }

    public static String getActivitiesDisplayTime(long time) {
        String result = "";
        if (isToday(time)) {
            result = toSystemFormatTime(time);
        } else if (isYesterday(time)) {
            result = TSLProxy.trans("Yesterday") + " "+toSystemFormatTime(time);
        }else if (isThisWeek(time)) {
            result = toWEEKDAY(time) + " "+ toSystemFormatTime(time);
        }
        else{
            result = toShortDate(time) + " "+ toSystemFormatTime(time);
        }
        return result;
    }

    /**
     * A time earlier than local_time is first raised to local_time, so the shown moment is never
     * before it. When the two fall on the same day the first branch wins, so the isToday branch
     * runs only when time is today and local_time is on another day. The translated patterns must
     * keep one %s for each argument supplied.
     */
    public static String getMessageStatusDisplayTime(String prefix,long time,long local_time) {
        if(time < local_time ){
            time = local_time;
        }
        String result = "";
        if(isSameDay(time,local_time)){
            result = String.format(TSLProxy.trans("%s at %s"),prefix, toSystemFormatTime(time));
        }else if (isToday(time)) {
            result = String.format(TSLProxy.trans("%s at %s"),prefix, toSystemFormatTime(time));
        } else if (isYesterday(time)) {
            result = String.format(TSLProxy.trans("%s yesterday at %s"),prefix, toSystemFormatTime(time));
        }else if (isThisWeek(time)) {
            result = String.format(TSLProxy.trans("%s %s %s"),prefix, toWEEKDAY(time), toSystemFormatTime(time));
        }else{
            result = String.format(TSLProxy.trans("%s %s %s"),prefix, toShortDate(time), toSystemFormatTime(time));
        }
        return result;
    }

    /**
     * Here only a zero time is replaced by local_time. Same-day, today and yesterday all give just
     * the time; a weekday or short date is added only for older moments.
     */
    public static String getMessageStatusDisplayTime(long time,long local_time) {
        if(time == 0 ){
            time = local_time;
        }
        String result = "";
        if(isSameDay(time,local_time)){
            result = toSystemFormatTime(time);
        }else if (isToday(time)) {
            result =  toSystemFormatTime(time);
        } else if (isYesterday(time)) {
            result =  toSystemFormatTime(time);
        }else if (isThisWeek(time)) {
            result = String.format(TSLProxy.trans("%s %s"), toWEEKDAY(time), toSystemFormatTime(time));
        }else{
            result = String.format(TSLProxy.trans("%s %s"), toShortDate(time), toSystemFormatTime(time));
        }
        return result;
    }

    /**
     * Puts the day-first date from dmyFormat in front of the system-formatted time.
     */
    public static synchronized String getMessageEmailDisplayTime(long time) {
        Date date = new Date(time);
        return dmyFormat.format(date) + " " +toSystemFormatTime(time);
    }

    public static boolean isSameDay(long time1, long time2) {
        String date1 = toYMD(time1);
        String date2 = toYMD(time2);
        return date1.equals(date2);
    }

    private static boolean isToday(long time) {
        String todayYMD = toYMD(System.currentTimeMillis());
        String targetDayYMD = toYMD(time);
        return todayYMD.equals(targetDayYMD);
    }

    private static boolean isYesterday(long time) {
        // Subtracts exactly 24 hours from now and then compares day strings. Across a
        // daylight-saving shift, the result is whichever calendar day that instant falls in.
        String YesterdayYMD = toYMD(System.currentTimeMillis() - 24 * 60 * 60 * 1000L);
        String targetDayYMD = toYMD(time);
        return YesterdayYMD.equals(targetDayYMD);
    }

    /**
     * yyyyMMdd strings sort in date order, so this is a day comparison against six days ago. Any
     * time on or after that day passes, including future ones; e.g. if today is the 10th, times
     * from the 4th onward pass.
     */
    private static synchronized boolean isThisWeek(long time) {
        String todayYmd = ymdFormat.format(new Date(time));
        String weekAgoYmd = ymdFormat.format(new Date(System.currentTimeMillis() - WEEK_MILLIS));
        return todayYmd.compareTo(weekAgoYmd) >= 0;
    }

    @SuppressLint("SimpleDateFormat")
    public static String getInterval(long last_active_time) {
        String interval_time = "";

        // 0 means there is no recorded activity, so an empty string is returned.
        if(last_active_time==0){
            return interval_time;
        }

        long interval = System.currentTimeMillis() - last_active_time;
        //miliseconds to hour
        long hour = interval / (1000 * 60 * 60);
        // An interval of 24 hours or more falls back to an absolute yyyy-MM-dd date.
        if (hour >= 24) {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
            Date date = new Date(last_active_time);
            String last_active_tip = f.format(date);

            interval_time = String.format(TSLProxy.trans("Last active %s"),last_active_tip);
        } else if (hour < 24 && hour > 0) {
            interval_time = String.format(TSLProxy.trans("Last active %s hours ago"), String.format("%d", (int) hour));
        } else {
            //miliseconds to min
            long min = interval / (1000 * 60);
            // Less than a minute, and any last_active_time in the future (a negative interval), is
            // reported as 1 minute.
            if (min < 60 && min > 0) {
                interval_time = String.format(TSLProxy.trans("Last active %s minutes ago"), String.format("%d", (int) min));
            } else {
                interval_time = String.format(TSLProxy.trans("Last active %s minutes ago"), String.format("%d", 1));
            }
        }

        return interval_time;
    }

    /**
     * Formats elapsed millis as [h:]mm:ss. The sub-second remainder is dropped, and hours are
     * unpadded and left out when zero; e.g. 3725000 ms gives 1:02:05 and 65000 ms gives 01:05.
     */
    public static String getFormatTimeWithHMS(long millisecond) {
        long tmpTime = millisecond / 1000;
        long t = 0;
        String ms = "";
        String s = "";
        String hm = "";
        t = tmpTime % 60;
        if (t < 10) {
            ms = "0" + t;
        } else {
            ms = t + "";
        }
        s = ":" + ms;
        t = tmpTime / 60;
        t = t % 60;
        if (t < 10) {
            ms = "0" + t;
        } else {
            ms = t + "";
        }

        hm = ms + s;

        t = tmpTime / 60 / 60;
        hm = (t == 0 ? "" : t + ":") + hm;
        return hm;
    }

    /**
     * Minutes are taken modulo 60 and no hour is shown, so 3725000 ms gives 2:05.
     */
    public static String getFormatTimeWithMS(long millisecond) {
        long tmpTime = millisecond / 1000;
        long t = 0;
        String ms = "";
        String s = "";
        String hm = "";
        t = tmpTime % 60;
        if (t < 10) {
            ms = "0" + t;
        } else {
            ms = t + "";
        }
        s = ":" + ms;
        t = tmpTime / 60;
        t = t % 60;

        // minutes are not zero-padded
        hm = t + s;

        return hm;
    }
}
