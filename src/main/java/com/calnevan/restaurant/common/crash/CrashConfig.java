/*
 * Supplies the file name that crash reports are appended to.
 */
package com.calnevan.restaurant.common.crash;

public interface CrashConfig {
    String getFileName();
}
