package com.zennora.reader.util;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    private static final String DAY_PATTERN = "yyyy-MM-dd";

    public static String format(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    public static String formatDate(long millis) {
        return format(millis, DAY_PATTERN);
    }

    public static String formatDateTime(long millis) {
        return format(millis, "yyyy-MM-dd HH:mm");
    }

    /**
     * Seconds left as "HH:mm:ss"; a negative value counts as zero.
     */
    public static String formatCountDown(long secondsLeft) {
        long seconds = Math.max(secondsLeft, 0);
        return String.format(Locale.CHINA, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    /**
     * The server's "yyyy-MM-dd HH:mm:ss" as milliseconds, 0 when it does not parse.
     */
    public static long parseTime(String time) {
        return StringUtils.parseTime(time, "yyyy-MM-dd HH:mm:ss");
    }

    public static boolean isSameDay(long first, long second) {
        return formatDate(first).equals(formatDate(second));
    }

    public static boolean isSameDay(String firstDate, String secondDate) {
        return !TextUtils.isEmpty(firstDate) && firstDate.equals(secondDate);
    }

    /**
     * Today as "yyyy-MM-dd", on the server's clock.
     */
    public static String getTodayDateString() {
        return formatDate(ServerTimeManager.getInstance().getServerTime());
    }

    /**
     * Today as the number yyyyMMdd, which grows from one day to the next.
     */
    public static long getTodayTag() {
        return Long.parseLong(format(ServerTimeManager.getInstance().getServerTime(), "yyyyMMdd"));
    }

    /**
     * Whether now lies between two server times "yyyy-MM-dd HH:mm:ss", both ends included. A time
     * that does not parse leaves that end open.
     */
    public static boolean isInTimeRange(String startTime, String endTime) {
        long now = ServerTimeManager.getInstance().getServerTime();
        long start = parseTime(startTime);
        long end = parseTime(endTime);
        return (start <= 0 || now >= start) && (end <= 0 || now <= end);
    }

    /**
     * True when the time falls on today, on the server's clock.
     */
    public static boolean isToday(long millis) {
        return isSameDay(millis, ServerTimeManager.getInstance().getServerTime());
    }
}
