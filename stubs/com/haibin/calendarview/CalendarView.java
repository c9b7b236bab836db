// Stand-in for the haibin CalendarView library, written for this app: a single month grid
// (weekday header plus 6 rows of 7 day cells, Sunday first) built from TextViews. A tap selects
// a day, scrollToPre/scrollToNext change the shown month, scrollToCalendar jumps to and selects
// a date; listeners are told about selections and month changes.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.util.GregorianCalendar;

public class CalendarView extends LinearLayout {

    public interface OnCalendarSelectListener {

        /**
         * No date range is configured in this stub, so this is never called; the library calls it
         * when a chosen date falls outside its configured range.
         */
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    public interface OnMonthChangeListener {

        void onMonthChange(int year, int month);
    }

    private static final int ACCENT = 0xFFFC5B3F;
    private static final int TEXT = 0xFF201F21;

    private final TextView[] cells = new TextView[6 * 7];
    private final Calendar today;
    private int shownYear;
    private int shownMonth;
    private Calendar selected;
    private OnCalendarSelectListener selectListener;
    private OnMonthChangeListener monthListener;

    public CalendarView(Context context) {
        this(context, null);
    }

    /**
     * Custom XML attributes are not read here, so colours and layout stay fixed to ACCENT, TEXT
     * and plain TextViews, whereas the library takes theme colours and month view classes from its
     * attributes.
     */
    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        java.util.Calendar now = java.util.Calendar.getInstance();
        today = Calendar.of(now.get(java.util.Calendar.YEAR),
                now.get(java.util.Calendar.MONTH) + 1, now.get(java.util.Calendar.DAY_OF_MONTH));
        shownYear = today.getYear();
        shownMonth = today.getMonth();
        selected = today;
        buildGrid(context);
        render();
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        selectListener = listener;
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        monthListener = listener;
    }

    /** Today's year. */
    public int getCurYear() {
        return today.getYear();
    }

    /** Today's month, 1-based. */
    public int getCurMonth() {
        return today.getMonth();
    }

    public void scrollToPre() {
        showMonth(shownYear, shownMonth - 1);
    }

    public void scrollToNext() {
        showMonth(shownYear, shownMonth + 1);
    }

    /** Shows the month of the given date and selects it; month is 1-based. */
    public void scrollToCalendar(int year, int month, int day) {
        GregorianCalendar date = new GregorianCalendar(year, month - 1, day);
        Calendar calendar = Calendar.of(date.get(java.util.Calendar.YEAR),
                date.get(java.util.Calendar.MONTH) + 1, date.get(java.util.Calendar.DAY_OF_MONTH));
        selected = calendar;
        showMonth(calendar.getYear(), calendar.getMonth());
        render();
        if (selectListener != null) {
            selectListener.onCalendarSelect(calendar, false);
        }
    }

    private void showMonth(int year, int month) {
        int index = year * 12 + (month - 1);
        int newYear = Math.floorDiv(index, 12);
        int newMonth = Math.floorMod(index, 12) + 1;
        if (newYear == shownYear && newMonth == shownMonth) {
            return;
        }
        shownYear = newYear;
        shownMonth = newMonth;
        render();
        if (monthListener != null) {
            monthListener.onMonthChange(shownYear, shownMonth);
        }
    }

    private void buildGrid(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        String[] names = DateFormatSymbols.getInstance().getShortWeekdays();
        LinearLayout header = new LinearLayout(context);
        for (int i = 0; i < 7; i++) {
            TextView label = new TextView(context);
            label.setGravity(Gravity.CENTER);
            label.setText(names[java.util.Calendar.SUNDAY + i]);
            label.setTextColor(0xFF888888);
            header.addView(label, new LayoutParams(0, (int) (32 * density), 1f));
        }
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        for (int row = 0; row < 6; row++) {
            LinearLayout line = new LinearLayout(context);
            for (int col = 0; col < 7; col++) {
                TextView cell = new TextView(context);
                cell.setGravity(Gravity.CENTER);
                cell.setOnClickListener(this::onCellClick);
                cells[row * 7 + col] = cell;
                line.addView(cell, new LayoutParams(0, (int) (44 * density), 1f));
            }
            addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    private void onCellClick(View view) {
        Object tag = view.getTag();
        if (!(tag instanceof Integer)) {
            return;
        }
        Calendar calendar = Calendar.of(shownYear, shownMonth, (Integer) tag);
        selected = calendar;
        render();
        if (selectListener != null) {
            selectListener.onCalendarSelect(calendar, true);
        }
    }

    private void render() {
        GregorianCalendar first = new GregorianCalendar(shownYear, shownMonth - 1, 1);
        // The first column is always Sunday here; the library lets its week_start_with attribute
        // choose the first weekday.
        int lead = first.get(java.util.Calendar.DAY_OF_WEEK) - java.util.Calendar.SUNDAY;
        int days = first.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
        for (int i = 0; i < cells.length; i++) {
            TextView cell = cells[i];
            int day = i - lead + 1;
            // Cells before the 1st and after the last day stay blank and cannot be tapped; the
            // library by default fills them with the neighbouring months' days.
            if (day < 1 || day > days) {
                cell.setTag(null);
                cell.setText("");
                cell.setBackground(null);
                cell.setClickable(false);
                continue;
            }
            Calendar calendar = Calendar.of(shownYear, shownMonth, day);
            cell.setTag(day);
            cell.setText(String.valueOf(day));
            cell.setClickable(true);
            cell.setTypeface(null, calendar.equals(today) ? Typeface.BOLD : Typeface.NORMAL);
            if (calendar.equals(selected)) {
                GradientDrawable circle = new GradientDrawable();
                circle.setShape(GradientDrawable.OVAL);
                circle.setColor(ACCENT);
                cell.setBackground(circle);
                cell.setTextColor(0xFFFFFFFF);
            } else {
                cell.setBackground(null);
                cell.setTextColor(calendar.equals(today) ? ACCENT : TEXT);
            }
        }
    }
}
