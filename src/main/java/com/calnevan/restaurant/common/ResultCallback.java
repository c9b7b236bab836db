/*
 * Callback that receives an action name together with its string result.
 */
package com.calnevan.restaurant.common;

public interface ResultCallback {
    void onResult(String action, String result);
}
