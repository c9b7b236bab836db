/*
 * Wraps one mutable name string, so equality and hashing compare only that name.
 */
package com.calnevan.restaurant.model

data class MenuSecondName(var name: String)
