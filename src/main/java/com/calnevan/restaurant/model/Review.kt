/*
 * Models a customer's review of an order, with ratings, text, images, vote counts and optional
 * replies. Display values are derived on read: the owner name comes from the order map's address
 * entry, and a level label from the reputation score.
 */
package com.calnevan.restaurant.model

import com.calnevan.restaurant.R
import com.calnevan.restaurant.common.StringResources

class Review : Identifiable {
    override lateinit var id: String
    lateinit var order: Map<String, Any>
    var restaurantRating = 0
    lateinit var restaurantReview: String
    var restaurantReply: ReviewReply? = null
    var deliveryRating = 0
    var isAnonymous = false
    var createdTime: Long = 0
    var editedTime: Long = 0
    lateinit var images: List<String>
    var likesCount = 0
    var dislikesCount = 0
    var ourReply: ReviewReply? = null
    var reputation = 0

    class ReviewReply {
        var editedTime: Long = 0
        lateinit var text: String
        val json: Map<String, Any>
            get() {
                return mapOf("editedTime" to editedTime, "text" to text)
            }

        fun isEmpty(): Boolean {
            return text.isEmpty()
        }
    }

    val owner: String
        get() {
            // Either cast throws if the address entry is missing or not a map, or if its name is
            // not a string.
            val address = order["address"] as Map<*, *>
            return address["name"] as String
        }

    val levelDescription: String
        get() {
            val level = LevelCalculator.getLevel(reputation)
            return StringResources.getStringWithArg(R.string.reputationLevel, level.toString())
        }
}
