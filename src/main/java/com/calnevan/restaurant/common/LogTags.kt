/*
 * Fixed strings passed as the tag argument to Android log calls.
 */
package com.calnevan.restaurant.common

/**
 * Log tags shared by the push, token and sound code.
 */
object LogTags {
    val tag = "Restaurant"
    val fcmTag = "FCM"
    val pushTag = "HMS"
    val errorTag = "Error"
}
