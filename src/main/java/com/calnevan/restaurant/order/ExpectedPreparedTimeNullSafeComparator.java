/*
 * Orders ascend by expected prepared time, with a null time read as 0 first, so compareValues
 * never sees a null.
 */
package com.calnevan.restaurant.order;

import com.calnevan.restaurant.model.Order;

import kotlin.comparisons.ComparisonsKt;

import java.util.Comparator;

public final class ExpectedPreparedTimeNullSafeComparator<T> implements Comparator<T> {
    @Override
    public final int compare(T t, T t2) {
        Long expectedPreparedTime = ((Order) t).getExpectedPreparedTime();
        long otherTime = 0;
        // Example: the first order has no time and the second has 900, which gives 0 against 900,
        // a negative result, so the order without a time comes first.
        long longValue = expectedPreparedTime == null ? 0L : expectedPreparedTime.longValue();
        Long expectedPreparedTime2 = ((Order) t2).getExpectedPreparedTime();
        if (expectedPreparedTime2 != null) {
            otherTime = expectedPreparedTime2.longValue();
        }
        return ComparisonsKt.compareValues(Long.valueOf(longValue), Long.valueOf(otherTime));
    }
}
