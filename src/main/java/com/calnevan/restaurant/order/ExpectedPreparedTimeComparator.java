/*
 * Sorts orders by expected prepared time, earliest first, reading a missing time as 0 before
 * comparing.
 */
package com.calnevan.restaurant.order;

import com.calnevan.restaurant.model.Order;

import kotlin.comparisons.ComparisonsKt;

import java.util.Comparator;

public final class ExpectedPreparedTimeComparator<T> implements Comparator<T> {
    @Override
    public final int compare(T t, T t2) {
        Long expectedPreparedTime = ((Order) t).getExpectedPreparedTime();
        long otherTime = 0;
        // A null time becomes 0, so it ties with an explicit 0 and sorts ahead of any positive
        // time; for example, null against 1500 gives a negative result.
        long longValue = expectedPreparedTime == null ? 0L : expectedPreparedTime.longValue();
        Long expectedPreparedTime2 = ((Order) t2).getExpectedPreparedTime();
        if (expectedPreparedTime2 != null) {
            otherTime = expectedPreparedTime2.longValue();
        }
        return ComparisonsKt.compareValues(Long.valueOf(longValue), Long.valueOf(otherTime));
    }
}
