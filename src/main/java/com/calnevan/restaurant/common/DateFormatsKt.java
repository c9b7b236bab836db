/*
 * Formats epoch-millisecond times as strings with Android's DateFormat. The patterns are read from
 * string resources once, when the class is first loaded.
 */
package com.calnevan.restaurant.common;

import android.text.format.DateFormat;

import com.calnevan.restaurant.R;

import java.util.Date;

public final class DateFormatsKt {

  /**
   * The patterns are static finals, so a locale or resource change later in the same process is
   * not picked up.
   */
  private static final String longDateFormat = StringResources.getString(R.string.dateLongFormat);

  private static final String shortDateFormat = StringResources.getString(R.string.dateShortFormat);

  private static final String monthDateFormat;

  static {
    StringResources.getString(R.string.dateShortFormatEu);
    monthDateFormat = StringResources.getString(R.string.monthDateFormat);
  }

  public static final String formatLongDate(long millis) {
    return DateFormat.format(longDateFormat, millis).toString();
  }

  public static final String formatLongDate(Date date) {
    // The Date must not be null; its millisecond value goes through the long overload.
    return formatLongDate(date.getTime());
  }

  public static final String formatMonthDate(long millis) {
    return DateFormat.format(monthDateFormat, millis).toString();
  }

  public static final String formatShortDate(long millis) {
    return DateFormat.format(shortDateFormat, millis).toString();
  }

  public static final String formatTime(long millis) {
    // Uses a fixed 24-hour pattern instead of a resource: 9:07 in the morning prints as 09:07, and
    // 2:05 in the afternoon as 14:05.
    return DateFormat.format("HH:mm", millis).toString();
  }
}
