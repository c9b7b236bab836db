/*
 * Compares two orders by required prepared time in ascending order, treating a null time as
 * smaller than any real time.
 */
package com.calnevan.restaurant.order;

import com.calnevan.restaurant.model.Order;

import kotlin.comparisons.ComparisonsKt;

import java.util.Comparator;

public final class RequiredPreparedTimeFallbackComparator<T> implements Comparator<T> {
    @Override
    public final int compare(T t, T t2) {
        return ComparisonsKt.compareValues(((Order) t).getRequiredPreparedTime(), ((Order) t2).getRequiredPreparedTime());
    }
}
