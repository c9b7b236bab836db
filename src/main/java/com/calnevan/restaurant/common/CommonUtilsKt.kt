/*
 * Collects app-wide helpers: reading the app's version name, reflecting the first generic argument
 * of a class's direct superclass, launching activities, throttling clicks through one shared
 * timestamp, and converting dp to pixels.
 */
@file:JvmName("CommonUtilsKt")

package com.calnevan.restaurant.common

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import com.calnevan.restaurant.base.FyslApplication
import java.lang.reflect.ParameterizedType

/**
 * Obtain version information
 */
fun getAppVersionName(context: Context?): String {
    // A null context and any failed lookup both yield an empty string.
    if (context == null) return ""
    try {
        val packageManager = context.packageManager
        val packageInfo = packageManager.getPackageInfo(
            context.packageName, 0
        )
        return packageInfo.versionName
    } catch (e: PackageManager.NameNotFoundException) {
        e.printStackTrace()
    } catch (e: Exception) {
    }
    return ""
}


fun <VM> resolveSuperTypeArgument(obj: Any): VM {
    val type = obj.javaClass.genericSuperclass
    // Precondition: the direct superclass must be parameterized, otherwise this cast throws.
    val param = (type as ParameterizedType).actualTypeArguments[0]
    return param as VM
}

/**
 * Start the page jump
 */
fun Activity.startActivityNoExtras(clazz: Class<*>) {
    val intent = Intent()
    intent.setClass(this, clazz)
    startActivity(intent)
}

/**
 * Start the page jump
 */
fun Activity.startActivityWithBundle(bundle: Bundle, clazz: Class<*>) {
    val inten = Intent()
    inten.putExtras(bundle)
    inten.setClass(this, clazz)
    startActivity(inten)
}

private val throttleIntervalMillis = 5000 // 5秒的毫秒数
/**
 * One timestamp shared by every caller of isClickThrottled in the process.
 */
private var lastThrottleTime: Long = 0

fun isClickThrottled(): Boolean {
    val currentTime = System.currentTimeMillis()
    val passed = currentTime - lastThrottleTime >= throttleIntervalMillis
    // The timestamp is updated even when the check fails, so calls at t, t+3000 and t+6000 give
    // true (after a long idle), false, false.
    lastThrottleTime = currentTime
    return passed
}

// dp 转像素
fun dpToPx(dp: Float): Int {
    val displayMetrics = FyslApplication.Companion.instance.resources.displayMetrics
    // Adding 0.5 rounds to the nearest pixel: 10 dp at density 2.625 gives 26.75, truncated to 26.
    return (dp * displayMetrics.density + 0.5f).toInt() // 转换为像素
}

fun View.dpToPxForView(dp: Int): Int {
    val displayMetrics = resources.displayMetrics
    return (dp * displayMetrics.density + 0.5f).toInt()
}
