package com.zennora.reader.util;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class StringUtils {

    /**
     * The server's "yyyy-MM-dd HH:mm:ss" time stamps, such as a book's last update.
     */
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    /**
     * Only whitespace counts as blank too.
     */
    public static boolean isBlank(String text) {
        return text == null || text.trim().length() == 0;
    }

    public static String nullToEmpty(String text) {
        return text == null ? "" : text;
    }

    public static String normalize(String text) {
        return text == null ? "" : text.trim();
    }

    /**
     * Keeps the first length characters.
     */
    public static String truncate(String text, int length) {
        if (text == null || length < 0 || text.length() <= length) {
            return text;
        }
        return text.substring(0, length);
    }

    /**
     * Every start index of target in text, overlapping matches excluded.
     */
    public static List<Integer> getAllIndexes(String text, String target) {
        List<Integer> indexes = new ArrayList<>();
        if (isEmpty(text) || isEmpty(target)) {
            return indexes;
        }
        int index = text.indexOf(target);
        while (index >= 0) {
            indexes.add(index);
            index = text.indexOf(target, index + target.length());
        }
        return indexes;
    }

    /**
     * Server texts carry "\n" escaped as a literal backslash-n; null reads as "".
     */
    public static String formatText(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("\\n", "\n");
    }

    /**
     * Drops the html tags and entities of a description.
     */
    public static String trimHtml(String html) {
        if (isEmpty(html)) {
            return "";
        }
        return Html.fromHtml(html).toString().trim();
    }

    /**
     * A comment or feedback text must hold at least one character that is not whitespace.
     */
    public static boolean checkContent(Context context, String content) {
        if (isBlank(content)) {
            ToastUtil.showText(context, "内容不能为空", false);
            return false;
        }
        return true;
    }

    /**
     * 9999 and below as they are, then in units of ten thousand with one decimal: 12345 -> "1.2万".
     */
    public static String formatCount(int count) {
        if (count < 10000) {
            return String.valueOf(Math.max(count, 0));
        }
        return String.format(Locale.CHINA, "%.1f万", count / 10000f);
    }

    public static long parseTime(String time, String pattern) {
        if (isEmpty(time)) {
            return 0;
        }
        try {
            Date date = new SimpleDateFormat(pattern, Locale.CHINA).parse(time);
            return date == null ? 0 : date.getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * A server time stamp as the age shown beside a book: "刚刚" under a minute, minutes, hours,
     * days up to a month, else the date.
     */
    public static String formatUpdateTime(String time) {
        long millis = parseTime(time, "yyyy-MM-dd HH:mm:ss");
        if (millis <= 0) {
            return nullToEmpty(time);
        }
        return formatAge(millis, "yyyy-MM-dd");
    }

    /**
     * A time in milliseconds as an age, for the reading history.
     */
    public static String formatShowTime(long time) {
        return formatAge(time, "yyyy-MM-dd");
    }

    public static String formatTime(long time) {
        return formatAge(time, "yyyy-MM-dd HH:mm");
    }

    private static String formatAge(long millis, String datePattern) {
        long diff = System.currentTimeMillis() - millis;
        if (diff < MINUTE) {
            return "刚刚";
        } else if (diff < HOUR) {
            return diff / MINUTE + "分钟前";
        } else if (diff < DAY) {
            return diff / HOUR + "小时前";
        } else if (diff < 30 * DAY) {
            return diff / DAY + "天前";
        }
        return new SimpleDateFormat(datePattern, Locale.CHINA).format(new Date(millis));
    }

    /**
     * Now on the server's clock, in the server's format.
     */
    public static String getCurrentTime() {
        synchronized (timeFormat) {
            return timeFormat.format(new Date(ServerTimeManager.getInstance().getServerTime()));
        }
    }

    /**
     * Whitespace, including the full-width space and the no-break space of pasted text.
     */
    public static boolean isBlankChar(char c) {
        return Character.isWhitespace(c) || c == '\u3000' || c == '\u00A0';
    }

    /**
     * A chapter name for a one-line label: whitespace runs (line breaks included) become one space
     * and the ends are trimmed; null reads as "".
     */
    public static String formatChapterName(String name) {
        if (name == null) {
            return "";
        }
        return name.replaceAll("\\s+", " ").trim();
    }
}
