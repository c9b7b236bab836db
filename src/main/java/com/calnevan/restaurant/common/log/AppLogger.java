package com.calnevan.restaurant.common.log;

import android.text.TextUtils;
import android.util.Log;

import i.x.d.i_2;

/**
 * 日志系统
 */
public final class AppLogger {
    private static boolean enabled;
    private static final String TAG = "BaseMvvmZLJ";
    public static final AppLogger instance = new AppLogger();

    private AppLogger() {

    }

    public final void log(String log) {
        logIfEnabled(TAG, log);
    }

    /**
     * Writes only when enabled is set and the message is non-empty. Nothing in this class sets
     * enabled, so it stays false.
     */
    public final void logIfEnabled(String tag, String log) {
        if (enabled && !TextUtils.isEmpty(log)) {
            i_2.c(log);
            Log.d(tag, log);
        }
    }

    /**
     * Only checks that its arguments are non-null. It never writes the message.
     */
    public final void logSilently(String tag, String log) {
        i_2.e(tag, "tag");
        i_2.e(log, "log");
    }
}
