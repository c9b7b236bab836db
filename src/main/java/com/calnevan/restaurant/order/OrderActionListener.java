package com.calnevan.restaurant.order;

import com.calnevan.restaurant.model.Order;

/**
 * Events for order rows; onBindItem and onItemClick also receive the row's
 * OrderListAdapter.OrderViewHolder.
 */
public interface OrderActionListener {
    void onOrderSelected(Order order);

    void onBindItem(OrderListAdapter.OrderViewHolder orderViewHolder, Order order, int position);

    void onItemStatusChanged(Order order, int position);

    void onItemClick(OrderListAdapter.OrderViewHolder orderViewHolder, Order order);

    void onItemAction(Order order, int position);

    void onItemLongClick(Order order, int position);

    void onStatusFilter(String str);

    void onItemRefresh(Order order, int position);
}
