/*
 * An immutable message: the constructor fixes the order, the action code and the row, and the
 * getters only read them. Every subscriber of one event therefore sees the same values; the code
 * is passed through without any range check.
 */
package com.calnevan.restaurant.common.event;

import com.calnevan.restaurant.model.Order;

/**
 * An action on an order asked for from the order screen: 0 accept, 1 print, 2 call the
 * customer, 3 choose a custom preparing time, 4 meal ready. position is the order's row.
 */
public final class OrderActionEvent {

    private final Order order;
    private final int type;
    private final int position;

    public OrderActionEvent(Order order, int type, int position) {
        this.order = order;
        this.type = type;
        this.position = position;
    }

    public Order getOrder() {
        return order;
    }

    public int getType() {
        return type;
    }

    public int getPosition() {
        return position;
    }
}
