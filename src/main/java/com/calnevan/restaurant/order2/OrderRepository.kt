/*
 * Static helpers over AppSession.default. The reads fetch orders directly, while updateOrder first
 * loads the order through getOrder, which rejects an order of another restaurant, and then turns
 * the chosen action into one repository write. Times are epoch milliseconds, with now taken once
 * per update. A postponement is measured from getDelayTime, which follows the order's postponement
 * history.
 */
package com.calnevan.restaurant.order2

import com.calnevan.restaurant.common.FormatUtils
import com.calnevan.restaurant.common.api.AppSession
import com.calnevan.restaurant.model.Order
import io.reactivex.Observable

/**
 * The app's order API: status changes and the order and status queries of one restaurant,
 * carried out on the repository's Firestore.
 */
class OrderRepository {

    /**
     * Each value selects one repository call in updateOrder; only PREPARING and POSTPONED_PREPARED
     * read minutes.
     */
    enum class UpdateOrderAction { POSTPONED_PREPARED, PREPARING, PENDING, PREPARED }

    companion object {

        /** The restaurant's orders in the given comma-separated statuses, newest first. */
        fun getOrdersByStatuses(restaurantId: String, statuses: String): Observable<List<Order>> =
            AppSession.default.getOrders(restaurantId, statuses.split(","), 0L)

        /** The order, which must belong to the restaurant. */
        fun getOrder(restaurantId: String, orderId: String): Observable<Order> =
            AppSession.default.getOrder(orderId).map { order ->
                if (order.restaurantId != restaurantId) throw IllegalStateException("order $orderId is not of $restaurantId")
                // Reached only when the restaurant ids match; the throw above surfaces as an error
                // on the stream, so updateOrder never writes to another restaurant's order.
                order
            }.toObservable()

        /**
         * PREPARING starts preparing now and, given minutes, expects the meal that many minutes
         * later; PENDING accepts a pre-order for its required time; PREPARED marks the meal ready
         * now; POSTPONED_PREPARED postpones the pick-up time by the minutes.
         */
        fun updateOrder(restaurantId: String, orderId: String, action: UpdateOrderAction, minutes: Long): Observable<Unit> =
            getOrder(restaurantId, orderId).flatMap { order ->
                val now = System.currentTimeMillis()
                val session = AppSession.default
                // A when expression: each branch yields the repository's result, and toObservable
                // converts it so that flatMap can chain it.
                when (action) {
                    // A positive minutes sets the expected ready time to now plus
                    // minutesToMillis(minutes); 0 or less passes null.
                    UpdateOrderAction.PREPARING -> session.updateOrderStatus(order, Order.OrderStatus.Preparing,
                        if (minutes > 0) now + FormatUtils.minutesToMillis(minutes.toInt()) else null, now)
                    UpdateOrderAction.PENDING -> session.acceptPreOrderSaveTime(order, now)
                    UpdateOrderAction.PREPARED -> session.orderPreparedFinish(order.id, now)
                    // The minutes are added to the latest postponement rather than to now, so two
                    // 10-minute postponements of a 12:00 pick-up give 12:10 and then 12:20.
                    UpdateOrderAction.POSTPONED_PREPARED -> session.postponeOrder(order,
                        getDelayTime(order) + FormatUtils.minutesToMillis(minutes.toInt()))
                }.toObservable()
            }

        /** The minutes chosen on the order, else the restaurant's preparing time. */
        fun getPreparingMinutes(order: Order): Long {
            // A positive value chosen on the order wins; for example 20 gives 20, while 0 falls
            // through to the restaurant's setting.
            val chosen = order.pendingExpectedPreparedMinutes
            if (chosen > 0) return chosen.toLong()
            // With no restaurant loaded, the result is 0.
            return (AppSession.default.restaurant?.timeForPreparing ?: 0).toLong()
        }

        /** The pick-up time that a postponement starts from: the last one, else the pick-up time. */
        fun getDelayTime(order: Order): Long =
            order.updatedExpectedPreparedTime.lastOrNull { it.postponedToTime != null }?.postponedToTime
                ?: getPickUpTime(order)

        /**
         * The pick-up time stored on the order, in epoch milliseconds; getDelayTime falls back to
         * it when there has been no postponement yet.
         */
        fun getPickUpTime(order: Order): Long = order.pickUpTime
    }
}
