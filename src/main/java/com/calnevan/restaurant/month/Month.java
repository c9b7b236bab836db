/*
 * MonthLookup turns a month number into its full name using the JDK's DateFormatSymbols. It uses
 * French when the app language is French and Chinese otherwise. FORMATTER is the only instance,
 * since the constructor is private.
 */
package com.calnevan.restaurant.month;

import com.calnevan.restaurant.common.LanguageHelper;

import java.text.DateFormatSymbols;
import java.util.Locale;

/**
 * Month names in the app's language (French or Chinese).
 */
public final class Month {

    public static final MonthLookup FORMATTER = new MonthLookup();

    private Month() {
    }

    public static final class MonthLookup {

        private MonthLookup() {
        }

        /** The name of a 1-based month; "" for a number outside 1..12, such as 0. */
        public String labelForNumber(int month) {
            if (month < 1 || month > 12) {
                return "";
            }
            Locale locale = LanguageHelper.INSTANCE.isFrench() ? Locale.FRENCH : Locale.CHINESE;
            // getMonths is 0-based, so month 3 reads index 2, which in French is mars.
            return new DateFormatSymbols(locale).getMonths()[month - 1];
        }
    }
}
