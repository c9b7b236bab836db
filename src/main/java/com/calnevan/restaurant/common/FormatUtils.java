/*
 * Helpers that format a number with at most two decimals, with or without a euro sign, and convert
 * minutes to milliseconds.
 */
package com.calnevan.restaurant.common;

import java.text.DecimalFormat;

public final class FormatUtils {
    /**
     * 格式化为欧元符号（1.2€）
     */
    public static final String formatEuro(double value) {
    // For example, 2.0 gives "2€" and 1.456 gives "1.46€".
    return new DecimalFormat("#.##€").format(value);
}

    public static final String formatNumber(double value) {
    return new DecimalFormat("#.##").format(value);
}

    public static final long minutesToMillis(int minutes) {
    return minutes * 60 * 1000;
}

}
