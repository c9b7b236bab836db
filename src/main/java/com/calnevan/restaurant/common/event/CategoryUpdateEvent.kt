package com.calnevan.restaurant.common.event

/** A dish category was added, changed or deleted. */
class CategoryUpdateEvent
