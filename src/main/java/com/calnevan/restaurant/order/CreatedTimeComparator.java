/*
 * Sorts orders by created time, earliest first; compareValues puts a null time before any value,
 * and a non-Order item throws ClassCastException.
 */
package com.calnevan.restaurant.order;

import com.calnevan.restaurant.model.Order;

import kotlin.comparisons.ComparisonsKt;

import java.util.Comparator;

public final class CreatedTimeComparator<T> implements Comparator<T> {
    @Override
    public final int compare(T t, T t2) {
        return ComparisonsKt.compareValues(((Order) t).getCreatedTime(), ((Order) t2).getCreatedTime());
    }
}
