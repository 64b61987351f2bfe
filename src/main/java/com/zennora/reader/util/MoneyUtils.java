package com.zennora.reader.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Prices come in fen (1/100 yuan); 100 points are worth one yuan. Amounts are shown with at most
 * two decimals and no trailing zeros: 1200 fen -> "12", 1250 -> "12.5".
 */
public class MoneyUtils {

    private static final int POINTS_PER_YUAN = 100;

    public static double fenToYuan(long fen) {
        return BigDecimal.valueOf(fen).divide(BigDecimal.valueOf(100)).doubleValue();
    }

    public static double pointsToAmount(int points) {
        return BigDecimal.valueOf(points).divide(BigDecimal.valueOf(POINTS_PER_YUAN)).doubleValue();
    }

    public static String format(double amount) {
        return new DecimalFormat("0.##").format(amount);
    }

    /**
     * A fen amount (a whole number of fen) in yuan: 20000 -> "200".
     */
    public static String format(int fen) {
        return formatAmount(fen);
    }

    /**
     * A fen amount in yuan.
     */
    public static String formatAmount(long fen) {
        return format(fenToYuan(fen));
    }

    /**
     * Exact decimal difference, so 0.3 - 0.1 is 0.2.
     */
    public static double subtract(double first, double second) {
        return BigDecimal.valueOf(first).subtract(BigDecimal.valueOf(second)).doubleValue();
    }

    /**
     * A server time in seconds in the given pattern.
     */
    public static String formatDate(String pattern, long seconds) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(seconds * 1000L));
    }

    /**
     * Below 10000 the number itself; from 10000 on in units of ten thousand with one decimal and
     * the unit "万". unitLength receives the length of the unit suffix (0 or 1).
     */
    public static String formatWithUnit(int value, AtomicInteger unitLength) {
        if (value < 10000) {
            unitLength.set(0);
            return String.valueOf(value);
        }
        unitLength.set(1);
        return new DecimalFormat("0.#").format(value / 10000.0) + "万";
    }
}
