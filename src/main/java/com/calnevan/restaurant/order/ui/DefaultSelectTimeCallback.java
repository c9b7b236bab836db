/*
 * No-op select-time callback that SelectDatePopupwindow holds until a caller sets its own
 * listener.
 */
package com.calnevan.restaurant.order.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function5;
import kotlin.jvm.internal.Lambda;

final class DefaultSelectTimeCallback extends Lambda<Unit> implements Function5<Long, Integer, Integer, Integer, String, Unit> {
    public static final DefaultSelectTimeCallback INSTANCE = new DefaultSelectTimeCallback();

    DefaultSelectTimeCallback() {
        // Arity 5 matches Function5's five arguments.
        super(5);
    }

    @Override
    public Unit invoke(Long time, Integer year, Integer month, Integer day, String monthString) {
        // Unboxes each argument for the primitive overload, so a null boxed argument would throw
        // NullPointerException here.
        invoke(time.longValue(), year.intValue(), month.intValue(), day.intValue(), monthString);
        return Unit.INSTANCE;
    }

    // Default callback: ignores the selected date.
    public final void invoke(long time, int year, int month, int day, String monthString) {
    }
}
