package com.calnevan.restaurant.order;

import com.calnevan.restaurant.model.Order;

/**
 * Events for order rows; onBindItem and onItemClick also receive the row's
 * OrderAdapter.OrderViewHolder.
 */
public interface OrderActionListener {
    void onOrderSelected(Order order);

    void onBindItem(OrderAdapter.OrderViewHolder orderViewHolder, Order order, int position);

    void onItemStatusChanged(Order order, int position);

    void onItemClick(OrderAdapter.OrderViewHolder orderViewHolder, Order order);

    void onItemAction(Order order, int position);

    void onItemLongClick(Order order, int position);

    void onStatusFilter(String str);

    void onItemRefresh(Order order, int position);
}
