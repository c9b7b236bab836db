/*
 * Two aliases, so code using FoodOption or FoodOptionGroup works with the model types directly.
 */
package com.calnevan.restaurant.entity

/** The option groups screens' names for the menu's own option types. */
typealias FoodOption = com.calnevan.restaurant.model.ItemOption

typealias FoodOptionGroup = com.calnevan.restaurant.model.OptionGroup
