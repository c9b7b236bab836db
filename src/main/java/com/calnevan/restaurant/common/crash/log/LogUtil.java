/*
 * The state is two static fields with no locking. Until init runs, getLogDir returns null and
 * getConfig returns a default config naming log.txt with a count of 1.
 */
package com.calnevan.restaurant.common.crash.log;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The crash log's settings: the folder and file name that LogWriter appends to, set once by
 * init, plus logcat output and stack-trace text.
 */
public final class LogUtil {

    public static final class LogConfig {
        public String fileName = "log.txt";
        public int count = 1;
    }

    private static String logDir;

    private static LogConfig config = new LogConfig();

    private LogUtil() {
    }

    /**
     * Replaces both settings as given; a null logConfig is stored, and getConfig then returns
     * null.
     */
    public static void init(String dir, LogConfig logConfig) {
        logDir = dir;
        config = logConfig;
    }

    public static LogConfig getConfig() {
        return config;
    }

    static String getLogDir() {
        return logDir;
    }

    public static void log(String tag, String message) {
        // String.valueOf turns a null message into the text null instead of passing null on.
        Log.e(tag, String.valueOf(message));
    }

    public static String getStackTrace(Throwable throwable) {
        StringWriter writer = new StringWriter();
        // The whole trace, including causes, is captured in memory rather than printed to stderr.
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
