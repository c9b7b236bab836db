package com.calnevan.restaurant.order;

import androidx.recyclerview.widget.DiffUtil;

import com.calnevan.restaurant.model.Order;

// Orders are never treated as equal, so every submitted list rebinds all items.
public final class OrderItemDiffCallback extends DiffUtil.ItemCallback<Order> {

    @Override
    public boolean areItemsTheSame(Order order, Order order2) {
        // False here makes DiffUtil treat every row as removed and reinserted, never as moved or
        // changed.
        return false;
    }

    @Override
    public boolean areContentsTheSame(Order order, Order order2) {
        return false;
    }
}
