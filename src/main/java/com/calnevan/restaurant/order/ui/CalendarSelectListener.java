package com.calnevan.restaurant.order.ui;

import android.content.Context;
import android.widget.Toast;

import com.calnevan.restaurant.R;
import com.calnevan.restaurant.common.StringResources;
import com.calnevan.restaurant.log.Logger;
import com.haibin.calendarview.CalendarView;
import com.haibin.calendarview.b_2;

import java.util.Date;

/**
 * Validates each calendar pick before the popup stores it as its selection.
 */
public final class CalendarSelectListener implements CalendarView.j_2 {
    final Context context;
    final SelectDatePopupwindow popup;

    CalendarSelectListener(Context context, SelectDatePopupwindow popup) {
        this.context = context;
        this.popup = popup;
    }

    @Override
    public void b(b_2 calendar, boolean clicked) {
        long time = calendar.r();
        // A future pick shows a toast and leaves the earlier selection in place, so OK still uses
        // the previous date.
        if (time > new Date().getTime()) {
            Toast.makeText(this.context, StringResources.getString(R.string.selectTimeFuture), 0).show();
            return;
        }
        // Stored only after the check passes. onOkClick reads this selection.
        this.popup.setSelectedCalendar(calendar);
        int day = calendar.h();
        int month = calendar.k();
        int year = calendar.t();

        new Logger().logWithTag(this.popup.getTag(), "year1 :" + year);
        new Logger().logWithTag(this.popup.getTag(), "month1 :" + month);
        new Logger().logWithTag(this.popup.getTag(), "day1 :" + day);
        new Logger().logWithTag(this.popup.getTag(), "time :" + time);
    }

    @Override
    public void a(b_2 calendar) {
    }
}
