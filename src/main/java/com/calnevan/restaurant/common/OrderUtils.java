/*
 * Order-related helpers: a finite-number check, numeric option lists, an app download folder, and
 * formatting and validation of order numbers.
 */
package com.calnevan.restaurant.common;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import kotlin.text.Regex;

import java.io.File;

public final class OrderUtils {

    public static final OrderUtils INSTANCE = new OrderUtils();

    private OrderUtils() {
    }

    public final boolean isFiniteNumber(double value) {
        return !Double.isInfinite(value) && !Double.isNaN(value);
    }

    /**
     * The count includes both ends when the range divides evenly: (0, 10, 5) gives "0", "5", "10",
     * while (0, 9, 5) gives "0", "5".
     */
    public final String[] buildRange(int start, int end, int step) {
        int count = (end - start) / step + 1;
        String[] result = new String[count];
        for (int i = 0; i < count; i++) {
            result[i] = String.valueOf(start + i * step);
        }
        return result;
    }

    public final File getDownloadDir(Context context) {
        File dir = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "SAMPLEAPP");
        if (!dir.exists()) {
            // The result of mkdirs is ignored, and the directory is returned either way.
            dir.mkdirs();
        }
        return dir;
    }

    public final String formatOrderNumber(String orderText) {
        if (!TextUtils.isEmpty(orderText)) {
            // Keeps everything from index 10 on, so "ABCDEFGHIJ123" becomes "#123". Non-empty
            // input shorter than 10 characters throws.
            String tailValue = orderText.substring(10, orderText.length());
            return "#" + tailValue;
        }
        return orderText;
    }

    public final boolean isValidOrderNumber(String orderNumber) {
        // The whole string must match, for example "1234-5678-9012" or "1234-5678-9012A".
        return new Regex("\\d{4}-\\d{4}-\\d{4}[a-zA-Z]?$").matches(orderNumber);
    }
}
