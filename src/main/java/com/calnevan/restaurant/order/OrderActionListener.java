/*
 * Callbacks for actions on a single order row. Most pass the Order, some with a position, while
 * onCallCustomer receives only a phone number string and no Order.
 */
package com.calnevan.restaurant.order;

import com.calnevan.restaurant.model.Order;

/**
 * Events for order rows; onPrint and onItemClick also receive the row's
 * OrderListAdapter.OrderViewHolder.
 */
public interface OrderActionListener {
    void onChooseCustomTime(Order order);

    void onPrint(OrderListAdapter.OrderViewHolder orderViewHolder, Order order, int position);

    void onShowDetails(Order order, int position);

    void onItemClick(OrderListAdapter.OrderViewHolder orderViewHolder, Order order);

    void onItemAction(Order order, int position);

    void onMealReady(Order order, int position);

    void onCallCustomer(String phoneNumber);

    void onPostpone(Order order, int position);
}
