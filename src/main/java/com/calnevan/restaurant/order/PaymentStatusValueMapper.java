/*
 * Stateless Function1 singleton that maps an order status to its getValue text; a null status
 * throws NullPointerException.
 */
package com.calnevan.restaurant.order;

import com.calnevan.restaurant.model.Order;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class PaymentStatusValueMapper extends Lambda<CharSequence> implements Function1<Order.OrderStatus, CharSequence> {
    public static final PaymentStatusValueMapper INSTANCE = new PaymentStatusValueMapper();

    PaymentStatusValueMapper() {
        // Arity 1 matches Function1's single argument.
        super(1);
    }

    @Override
    public final CharSequence invoke(Order.OrderStatus orderStatus) {
        return orderStatus.getValue();
    }
}
