/*
 * Answers whether the device is online from the ConnectivityManager's active network, for any
 * Context.
 */
package com.calnevan.restaurant.util

import android.content.Context
import android.net.ConnectivityManager

/** Device state looked up through a Context. */
object ContextHelper {

    /** Whether the device has a connected network. */
    @Suppress("DEPRECATION")
    fun isNetworkAvailable(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        return manager?.activeNetworkInfo?.isConnected == true
    }
}
