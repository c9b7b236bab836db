package com.calnevan.restaurant.common.event

/**
 * The dishes of tab changed: 1007 asks for a reload at category value, 1011 reports the chosen
 * category value.
 */
class DishCountChangedEvent(val type: Int, val tab: Int = 0, val value: Int = 0)
