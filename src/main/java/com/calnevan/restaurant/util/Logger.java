/*
 * Writes debug-level lines to Logcat; both methods are instance methods, so a Logger object is
 * needed.
 */
package com.calnevan.restaurant.util;

import android.util.Log;

/**
 * Debug logger; without a tag the messages go under "Logger".
 */
public final class Logger {

    private static final String TAG = "Logger";

    public void log(String message) {
        log(TAG, message);
    }

    public void log(String tag, String message) {
        // A null message is logged as "null".
        Log.d(tag, String.valueOf(message));
    }
}
