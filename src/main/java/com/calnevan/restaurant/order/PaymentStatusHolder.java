/*
 * Holds the fixed list of status strings that count as unpaid: payment failed, pending and
 * canceled.
 */
package com.calnevan.restaurant.order;

import com.calnevan.restaurant.model.Order;

import kotlin.collections.CollectionsKt;

import java.util.List;

public final class PaymentStatusHolder {
    /**
     * Built once when the class loads, from each enum constant's getValue string.
     */
    private static final List<String> unpaidStatuses = CollectionsKt.listOf(Order.OrderStatus.PaymentFailed.getValue(), Order.OrderStatus.PaymentPending.getValue(), Order.OrderStatus.PaymentCanceled.getValue());

    public static final List<String> getUnpaidStatuses() {
        return unpaidStatuses;
    }
}
