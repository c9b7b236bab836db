package com.calnevan.restaurant.common.api

/** Body of a feedback request to the app's backend: the message and extra key/value details. */
data class FeedbackBody(val message: String, val extra: Map<String, String>)
