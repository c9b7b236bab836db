/*
 * A singleton whose handle starts OrderItemActivity and then posts the order as a sticky event.
 * Because the event is sticky, a subscriber that registers after the post still receives the last
 * order posted.
 */
package com.calnevan.restaurant.common.order

import android.content.Context
import android.content.Intent
import com.calnevan.restaurant.common.EventBusManager
import com.calnevan.restaurant.model.Order
import com.calnevan.restaurant.order.ui.OrderItemActivity

/**
 * Opens a tapped order in the order screen, where a finished order's foods are listed in full
 * (its list row shows only the count). The order is handed over as a sticky event, as a row's
 * details icon does.
 */
class OrderHandler private constructor() {

    fun handle(order: Order, context: Context) {
        context.startActivity(Intent(context, OrderItemActivity::class.java))
        EventBusManager.getDefault().postSticky(order)
    }

    companion object {
        private val instance = OrderHandler()

        fun getInstance(): OrderHandler = instance
    }
}
