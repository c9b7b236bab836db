/*
 * Full-screen popup with a month calendar for choosing a past or current day and passing it to a
 * callback. The constructor builds the view and wires the click and calendar listeners.
 * CalendarSelectListener stores each accepted tap in selectedCalendar. OK reads that selection,
 * falls back to today if none is stored, passes time, year, month, day and a month label to
 * selectTimeCallback, then closes. dismiss clears the stored selection, so a reopened popup starts
 * with none.
 */
package com.calnevan.restaurant.order.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calnevan.restaurant.R;
import com.calnevan.restaurant.common.StringResources;
import com.calnevan.restaurant.util.Logger;
import com.calnevan.restaurant.month.Month;
import com.haibin.calendarview.CalendarView;

import kotlin.Unit;
import kotlin.jvm.functions.Function5;
import kotlin.jvm.internal.Ref;

import java.util.Calendar;
import app.util.date.format.DateFormatter;
import java.util.Date;

public final class SelectDatePopupwindow extends PopupWindow {
    /**
     * Set to null by dismiss; the click handlers capture initView's context parameter, so they do
     * not depend on this field.
     */
    private Context context;
    private View contentView;
    private CalendarView calendarView;
    /**
     * Last day accepted by CalendarSelectListener; it is null until a tap and again after dismiss,
     * and the OK handler treats null as today.
     */
    private com.haibin.calendarview.Calendar selectedCalendar;
    /**
     * Starts as the no-op default, so OK can call it before a listener is set;
     * setOnSelectTimeListener may replace it with null, and the OK handler checks for that.
     */
    private Function5<? super Long, ? super Integer, ? super Integer, ? super Integer, ? super String, Unit> selectTimeCallback = DefaultSelectTimeCallback.INSTANCE;
    /**
     * Log tag that CalendarSelectListener reads through getTag.
     */
    private String tag = "SelectDatePopupwindow";


    private void initView(Context context) {
        View inflateView = LayoutInflater.from(context).inflate(R.layout.popupwindow_select_date_layout, null);
        this.contentView = inflateView;
        setContentView(inflateView);
        // Fills the screen; showAtAnchor may later shrink the height on newer platform versions.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setFocusable(true);
        View contentView = getContentView();
        if (contentView != null) {
            // The back, cancel and OK views are each optional; if an id is missing, that action is
            // simply left unwired.
            RelativeLayout relativeLayout = (RelativeLayout) contentView.findViewById(R.id.timeBack);
            if (relativeLayout != null) {
                relativeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        SelectDatePopupwindow.onBackClick(SelectDatePopupwindow.this, view);
                    }
                });
            }
        }
        View contentView2 = getContentView();
        if (contentView2 != null) {
            TextView textView = (TextView) contentView2.findViewById(R.id.timeCancel);
            if (textView != null) {
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        SelectDatePopupwindow.onCancelClick(SelectDatePopupwindow.this, view);
                    }
                });
            }
        }
        View contentView3 = getContentView();
        if (contentView3 != null) {
            TextView textView2 = (TextView) contentView3.findViewById(R.id.timeOk);
            if (textView2 != null) {
                textView2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View it) {
                        // Passes initView's context parameter, which dismiss never clears, unlike
                        // the context field.
                        SelectDatePopupwindow.onOkClick(SelectDatePopupwindow.this, context, it);
                    }
                });
            }
        }
        View contentView4 = getContentView();
        LinearLayout linearLayout = contentView4 == null ? null : (LinearLayout) contentView4.findViewById(R.id.sign_left_img);
        View contentView5 = getContentView();
        LinearLayout linearLayout2 = contentView5 == null ? null : (LinearLayout) contentView5.findViewById(R.id.sign_right_img);
        // This holder lets MonthChangeListener reach the heading view found below; a null element
        // means the layout has no heading.
        Ref.ObjectRef<TextView> dateTextRef = new Ref.ObjectRef<>();
        View contentView6 = getContentView();
        dateTextRef.element = contentView6 == null ? null : (TextView) contentView6.findViewById(R.id.current_date_all);
        View contentView7 = getContentView();
        this.calendarView = contentView7 == null ? null : (CalendarView) contentView7.findViewById(R.id.calendarView);
        if (linearLayout != null) {
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    SelectDatePopupwindow.onPreviousMonthClick(SelectDatePopupwindow.this, view);
                }
            });
        }
        if (linearLayout2 != null) {
            linearLayout2.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    SelectDatePopupwindow.onNextMonthClick(SelectDatePopupwindow.this, view);
                }
            });
        }
        CalendarView calendarView = this.calendarView;
        if (calendarView != null) {
            // Month changes rewrite the heading, and day taps go to CalendarSelectListener, which
            // stores them into this popup.
            calendarView.setOnMonthChangeListener(new MonthChangeListener(dateTextRef));
            calendarView.setOnCalendarSelectListener(new CalendarSelectListener(context, this));
        }
        // Sets the initial heading from the calendar's current month and year, in the same label,
        // two spaces, year form that MonthChangeListener writes later.
        TextView dateText = dateTextRef.element;
        if (dateText != null) {
            StringBuilder sb = new StringBuilder();
            Month.MonthLookup monthLookup = Month.FORMATTER;
            CalendarView calendarView2 = this.calendarView;
            sb.append(monthLookup.labelForNumber(calendarView2 == null ? 0 : calendarView2.getCurMonth()));
            sb.append("  ");
            CalendarView calendarView3 = this.calendarView;
            Integer year = null;
            if (calendarView3 != null) {
                year = Integer.valueOf(calendarView3.getCurYear());
            }
            sb.append(year);
            dateText.setText(sb.toString());
        }
    }

    /**
     * Back closes without calling the callback, the same as cancel.
     */
    private static final void onBackClick(SelectDatePopupwindow selectDatePopupwindow, View view) {
        selectDatePopupwindow.dismiss();
    }

    private static final void onCancelClick(SelectDatePopupwindow selectDatePopupwindow, View view) {
        selectDatePopupwindow.dismiss();
    }

    private static final void onOkClick(SelectDatePopupwindow selectDatePopupwindow, Context context, View view) {
        // Reads the stored day; if nothing is stored, every part is 0, for example day 0 and time
        // 0.
        com.haibin.calendarview.Calendar selected = selectDatePopupwindow.selectedCalendar;
        int day = selected == null ? 0 : selected.getDay();
        com.haibin.calendarview.Calendar selected2 = selectDatePopupwindow.selectedCalendar;
        int month = selected2 == null ? 0 : selected2.getMonth();
        com.haibin.calendarview.Calendar selected3 = selectDatePopupwindow.selectedCalendar;
        int year = selected3 == null ? 0 : selected3.getYear();
        com.haibin.calendarview.Calendar selected4 = selectDatePopupwindow.selectedCalendar;
        long time = selected4 == null ? 0L : selected4.getTimeInMillis();
        // A time after DateFormatter.endOfDay(new Date()) shows a toast and keeps the popup open for another
        // pick.
        if (time > DateFormatter.endOfDay(new Date())) {
            Toast.makeText(context, StringResources.getString(R.string.selectTimeFuture), Toast.LENGTH_SHORT).show();
            return;
        }
        // Nothing selected: fall back to today
        if (day == 0) {
            // This runs after the future check, which time 0 always passes, so an empty selection
            // reaches here and is replaced by the current moment.
            Calendar calendar = Calendar.getInstance();
            day = calendar.get(Calendar.DAY_OF_MONTH);
            // Java Calendar months are 0-based, so adding 1 gives the 1-based month a selected day
            // reports; for example, March reads 2 and becomes 3.
            month = calendar.get(Calendar.MONTH) + 1;
            year = calendar.get(Calendar.YEAR);
            time = calendar.getTimeInMillis();
        }
        new Logger().log("monthmonth:" + day + ' ' + month + ' ' + year + "，，，" + new com.haibin.calendarview.Calendar().getDay());
        // A null callback, which setOnSelectTimeListener allows, skips notification, but the popup
        // still closes.
        Function5<? super Long, ? super Integer, ? super Integer, ? super Integer, ? super String, Unit> callback = selectDatePopupwindow.selectTimeCallback;
        if (callback != null) {
            // The month label comes from the 1-based month, the same lookup the heading uses.
            callback.invoke(Long.valueOf(time), Integer.valueOf(year), Integer.valueOf(month), Integer.valueOf(day), Month.FORMATTER.labelForNumber(month));
        }
        selectDatePopupwindow.dismiss();
    }

    private static final void onPreviousMonthClick(SelectDatePopupwindow selectDatePopupwindow, View view) {
        CalendarView calendarView = selectDatePopupwindow.calendarView;
        if (calendarView != null) {
            // Does nothing if the layout has no calendar view, the same as the next-month button.
            calendarView.scrollToPre();
        }
    }

    private static final void onNextMonthClick(SelectDatePopupwindow selectDatePopupwindow, View view) {
        CalendarView calendarView = selectDatePopupwindow.calendarView;
        if (calendarView != null) {
            calendarView.scrollToNext();
        }
    }

    public final String getTag() {
        return this.tag;
    }

    @Override
    public void dismiss() {
        // Runs the normal close first, then drops the selection and references. Only this class's
        // fields are cleared; the PopupWindow still holds the view set in initView, so the popup
        // can be shown again, but OK will then fall back to today until a new day is tapped.
        super.dismiss();
        if (this.selectedCalendar != null) {
            this.selectedCalendar = null;
        }
        if (this.context != null) {
            this.context = null;
        }
        if (this.contentView != null) {
            this.contentView = null;
        }
    }

    public final void setSelectedDate(long timeMillis) {
        // Only scrolls the calendar to the day and does not itself store a selection. The 0-based
        // Java month gets 1 added, so March's 2 becomes 3.
        Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(timeMillis);
        int year = instance.get(Calendar.YEAR);
        int month = instance.get(Calendar.MONTH);
        int day = instance.get(Calendar.DAY_OF_MONTH);
        CalendarView calendarView = this.calendarView;
        if (calendarView != null) {
            calendarView.scrollToCalendar(year, month + 1, day);
        }
    }

    /**
     * Called by CalendarSelectListener once a tap passes its future check; passing null clears the
     * selection.
     */
    public final void setSelectedCalendar(com.haibin.calendarview.Calendar calendar) {
        this.selectedCalendar = calendar;
    }

    public final void setOnSelectTimeListener(Function5<? super Long, ? super Integer, ? super Integer, ? super Integer, ? super String, Unit> selectTime) {
        this.selectTimeCallback = selectTime;
    }


    public final void showAtAnchor(View view, int xOffset, int yOffset) {
        // On API 24 and later, the height becomes screen height plus 100 minus the anchor's
        // visible bottom, for example 1920 + 100 - 300 = 1720, before dropping below the anchor;
        // older versions keep MATCH_PARENT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect rect = new Rect();
            view.getGlobalVisibleRect(rect);
            setHeight((view.getResources().getDisplayMetrics().heightPixels + 100) - rect.bottom);
            showAsDropDown(view, xOffset, yOffset);
            return;
        }
        showAsDropDown(view, xOffset, yOffset);
    }


    public SelectDatePopupwindow(Context context) {
        super(context);
        // initView runs before the context field is assigned, so it must use its own parameter
        // rather than the field.
        initView(context);
        this.context = context;
    }
}
