package com.calnevan.restaurant.common.event

/**
 * A request from the menu screens to the dish list of the tab fragmentTag (-1: none): 1001 batch
 * mode, 1002 sort mode, 1003 put the picked dishes back on sale, 1004 take them off sale, 1005
 * cancel, 1006 save, 1008 cancel from the search screen, 1009 forget the last request. position
 * is the chosen category.
 */
class DishCountEvent(val type: Int, val fragmentTag: Int = -1, var position: Int = 0)
