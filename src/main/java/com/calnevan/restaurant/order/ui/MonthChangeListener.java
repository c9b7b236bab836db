/*
 * Keeps the popup's month heading in step as the calendar changes month, writing the month label,
 * two spaces, then the year.
 */
package com.calnevan.restaurant.order.ui;

import android.widget.TextView;

import com.calnevan.restaurant.month.Month;
import com.haibin.calendarview.CalendarView;

import kotlin.jvm.internal.Ref;

public final class MonthChangeListener implements CalendarView.OnMonthChangeListener {
    final Ref.ObjectRef<TextView> dateTextRef;

    MonthChangeListener(Ref.ObjectRef<TextView> dateTextRef) {
        this.dateTextRef = dateTextRef;
    }

    @Override
    public void onMonthChange(int year, int month) {
        TextView textView = dateTextRef.element;
        // The heading view is looked up from the layout and may be missing, in which case the ref
        // holds null and no update is made.
        if (textView != null) {
            textView.setText(Month.FORMATTER.labelForNumber(month) + "  " + year);
        }
    }
}
