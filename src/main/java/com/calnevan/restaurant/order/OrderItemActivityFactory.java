/*
 * Stateless Kotlin Function0 singleton that builds a new OrderItemActivity on every invoke;
 * callers share INSTANCE.
 */
package com.calnevan.restaurant.order;

import com.calnevan.restaurant.order.ui.OrderItemActivity;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class OrderItemActivityFactory extends Lambda<OrderItemActivity> implements Function0<OrderItemActivity> {
    public static final OrderItemActivityFactory INSTANCE = new OrderItemActivityFactory();

    OrderItemActivityFactory() {
        // Arity 0 matches Function0, whose invoke takes no arguments.
        super(0);
    }

    @Override
    public final OrderItemActivity invoke() {
        return new OrderItemActivity();
    }
}
