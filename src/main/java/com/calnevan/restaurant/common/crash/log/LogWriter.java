/*
 * writeToFile creates the folder when needed, stamps the entry with a cached formatter, and opens,
 * writes and closes the file once per call. FORMATS lends out SimpleDateFormat instances; its
 * createFormat builds one for the requested pattern and locale and sets the given time zone on it.
 */
package com.calnevan.restaurant.common.crash.log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Appends time-stamped entries to the log files.
 */
public final class LogWriter {

    private static final FormatCache<SimpleDateFormat> FORMATS = new FormatCache<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat createFormat(String pattern, TimeZone timeZone, Locale locale) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, locale);
            format.setTimeZone(timeZone);
            return format;
        }
    };

    private LogWriter() {
    }

    /** The folder that LogUtil.init set. */
    public static String getLogDir() {
        return LogUtil.getLogDir();
    }

    /**
     * Writes "[time] text" as a line to dir/fileName, after what the file holds when append is
     * true. The folder is created when missing.
     */
    public static void writeToFile(String dir, String fileName, String text, boolean append, long time) throws IOException {
        File folder = new File(dir);
        if (!folder.exists()) {
            // mkdirs also creates any missing parent folders.
            folder.mkdirs();
        }
        SimpleDateFormat format = FORMATS.getFormat("yyyy-MM-dd HH:mm:ss.SSS", null, Locale.US);
        String stamp;
        // The cached SimpleDateFormat may be used by several writers at once, and it is not
        // thread-safe, so formatting happens while holding its lock.
        synchronized (format) {
            stamp = format.format(new Date(time));
        }
        // try-with-resources closes the writer even when write throws, and the IOException still
        // reaches the caller; with append false, any existing file content is replaced.
        try (Writer writer = new FileWriter(new File(folder, fileName), append)) {
            writer.write("[" + stamp + "] " + text + "\n");
        }
    }
}
