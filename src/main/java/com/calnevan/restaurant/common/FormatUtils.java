package com.calnevan.restaurant.common;

import java.text.DecimalFormat;

public final class FormatUtils {
    /**
     * 格式化为欧元符号（1.2€）
     */
    public static final String formatEuro(double $this$formatEuro) {
    // Keeps up to two decimals and drops trailing zeros: 1.2 gives "1.2€" and 3.0 gives "3€".
    return new DecimalFormat("#.##€").format($this$formatEuro);
}

    public static final String formatNumber(double $this$formatNumber) {
    return new DecimalFormat("#.##").format($this$formatNumber);
}

    public static final long minutesToMillis(int $this$minutesToMillis) {
    // Multiplied in int, then widened to long. 5 gives 300000.
    return $this$minutesToMillis * 60 * 1000;
}

}
