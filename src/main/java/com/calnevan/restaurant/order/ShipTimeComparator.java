/*
 * Sorts orders by ship time, latest first, falling back to deliveryAt when the ship time is null.
 */
package com.calnevan.restaurant.order;

import com.calnevan.restaurant.model.Order;

import kotlin.comparisons.ComparisonsKt;

import java.util.Comparator;

public final class ShipTimeComparator<T> implements Comparator<T> {
    @Override
    public final int compare(T t, T t2) {
        Order order = (Order) t2;
        Long shipTime = order.getShipTime();
        // The second order's value goes into compareValues first, which reverses the order: t at
        // 100 and t2 falling back to 200 give 200 against 100, so t sorts after t2.
        long longValue = shipTime == null ? order.getDeliveryAt() : shipTime.longValue();
        Order order2 = (Order) t;
        Long shipTime2 = order2.getShipTime();
        return ComparisonsKt.compareValues(Long.valueOf(longValue), Long.valueOf(shipTime2 == null ? order2.getDeliveryAt() : shipTime2.longValue()));
    }
}
