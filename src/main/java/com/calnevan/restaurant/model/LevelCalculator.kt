/*
 * Negative reputation counts as 0, giving level 1; for example 250 gives 250 / 100 + 1 = 3.
 */
package com.calnevan.restaurant.model

/** A reviewer's level from their reputation: level 1 below 100 points, one more per 100 points. */
object LevelCalculator {
    fun getLevel(reputation: Int): Int = reputation.coerceAtLeast(0) / 100 + 1
}
