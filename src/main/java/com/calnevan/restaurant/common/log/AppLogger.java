/*
 * Wraps android.util.Log in one shared instance. log sends to a fixed tag through logIfEnabled,
 * which writes a debug line only when the static enabled flag is set. logSilently only checks that
 * both arguments are non-null and writes nothing.
 */
package com.calnevan.restaurant.common.log;

import android.text.TextUtils;
import android.util.Log;

import kotlin.jvm.internal.Intrinsics;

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

    public final void logIfEnabled(String tag, String log) {
        // TextUtils.isEmpty is true for both null and "", so a null message is skipped before
        // checkNotNull could throw.
        if (enabled && !TextUtils.isEmpty(log)) {
            Intrinsics.checkNotNull(log);
            Log.d(tag, log);
        }
    }

    public final void logSilently(String tag, String log) {
        Intrinsics.checkNotNullParameter(tag, "tag");
        Intrinsics.checkNotNullParameter(log, "log");
    }
}
