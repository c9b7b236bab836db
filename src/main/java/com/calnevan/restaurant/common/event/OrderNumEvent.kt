package com.calnevan.restaurant.common.event

/** The number of orders now listed in the orders tab tabIndex. */
class OrderNumEvent(val tabIndex: Int, val count: Int)
