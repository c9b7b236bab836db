/*
 * Day-tap listener for SelectDatePopupwindow: each accepted tap is stored in the popup, whose OK
 * handler reads it later, and the tap's parts are logged under the popup's tag.
 */
package com.calnevan.restaurant.order.ui;

import android.content.Context;
import android.widget.Toast;

import com.calnevan.restaurant.R;
import com.calnevan.restaurant.common.StringResources;
import com.calnevan.restaurant.util.Logger;
import com.haibin.calendarview.CalendarView;
import com.haibin.calendarview.Calendar;

import java.util.Date;

public final class CalendarSelectListener implements CalendarView.OnCalendarSelectListener {
    final Context context;
    final SelectDatePopupwindow popup;

    CalendarSelectListener(Context context, SelectDatePopupwindow popup) {
        this.context = context;
        this.popup = popup;
    }

    @Override
    public void onCalendarSelect(Calendar calendar, boolean clicked) {
        long time = calendar.getTimeInMillis();
        // A day whose millis pass the current instant is refused with a toast and is not stored,
        // so the popup keeps its earlier selection; the OK handler instead checks against the end
        // of today.
        if (time > new Date().getTime()) {
            Toast.makeText(this.context, StringResources.getString(R.string.selectTimeFuture), Toast.LENGTH_SHORT).show();
            return;
        }
        this.popup.setSelectedCalendar(calendar);
        int day = calendar.getDay();
        int month = calendar.getMonth();
        int year = calendar.getYear();

        new Logger().log(this.popup.getTag(), "year1 :" + year);
        new Logger().log(this.popup.getTag(), "month1 :" + month);
        new Logger().log(this.popup.getTag(), "day1 :" + day);
        new Logger().log(this.popup.getTag(), "time :" + time);
    }

    @Override
    public void onCalendarOutOfRange(Calendar calendar) {
    }
}
