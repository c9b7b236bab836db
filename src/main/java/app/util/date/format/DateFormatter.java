/*
 * Turns epoch milliseconds into yyyy-MM-dd day keys and finds the millisecond bounds of a calendar
 * day, all in the device's default time zone. formatDay does all the formatting, and dayAfter
 * shifts the current time by whole days before passing it on. startOfDay and endOfDay both use
 * dayStart, which cuts a Calendar back to midnight and then moves it by whole days.
 */
package app.util.date.format;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Day keys ("yyyy-MM-dd" in the device's time zone) and day bounds in milliseconds.
 */
public final class DateFormatter {

    private DateFormatter() {
    }

    /** The day of the given time, or "" when there is none. */
    public static String formatDay(Long millis) {
        if (millis == null) {
            return "";
        }
        // A new formatter is built per call, so no SimpleDateFormat is shared between threads;
        // Locale.US keeps the digits ASCII whatever the device language.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(millis));
    }

    /** The day n days after today; 0 is today. */
    public static String dayAfter(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return formatDay(calendar.getTimeInMillis());
    }

    /** The first millisecond of the date's day. */
    public static long startOfDay(Date date) {
        return dayStart(date, 0).getTimeInMillis();
    }

    /** The last millisecond of the date's day. */
    public static long endOfDay(Date date) {
        // One millisecond before the next midnight, so a day of 23 or 25 hours still ends on its
        // real last millisecond; for example, a next midnight at 86400000 gives 86399999.
        return dayStart(date, 1).getTimeInMillis() - 1;
    }

    private static Calendar dayStart(Date date, int daysLater) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Days are added after truncating, so the result stays on a calendar midnight rather than
        // being exactly 24 hours later.
        calendar.add(Calendar.DAY_OF_MONTH, daysLater);
        return calendar;
    }
}
