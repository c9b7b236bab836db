/*
 * Sorts orders by done time, latest first, because the two orders reach compareValues swapped; a
 * null done time therefore sorts last.
 */
package com.calnevan.restaurant.order;

import com.calnevan.restaurant.model.Order;

import kotlin.comparisons.ComparisonsKt;

import java.util.Comparator;

public final class DoneTimeDescComparator<T> implements Comparator<T> {
    @Override
    public final int compare(T t, T t2) {
        return ComparisonsKt.compareValues(((Order) t2).getDoneTime(), ((Order) t).getDoneTime());
    }
}
