/*
 * Queries Google Play services availability and caches the outcome in two static flags. checked
 * makes later calls return before querying again, and available is what isAvailable reports.
 * SUCCESS records available. SERVICE_MISSING and four statuses the user can resolve record
 * unavailable; the four also call makeGooglePlayServicesAvailable when the APK version is above 0.
 * Any other status returns with checked still false, so the next call queries again. Every message
 * goes through AppLogger.logSilently, which writes nothing.
 */
package com.calnevan.restaurant.common.log;

import android.app.Activity;

import com.calnevan.restaurant.common.LogTags;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import kotlin.jvm.internal.Intrinsics;

/**
 * GooglePlayService 检查器
 */
public final class PlayServicesChecker {
    public static final PlayServicesChecker instance = new PlayServicesChecker();
    /**
     * Static, so one result is shared by the whole process whatever activity is passed in later
     * calls.
     */
    private static boolean checked = false;
    private static boolean available = false;

    private PlayServicesChecker() {
    }

    public final void checkAvailability(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        AppLogger appLogger = AppLogger.instance;
        LogTags logTags = LogTags.INSTANCE;
        appLogger.logSilently(logTags.getTag(), "开始获取GooglePlayService可用状态");
        // The start message is sent even on calls that return early here.
        if (checked) {
            return;
        }
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        int status = availability.isGooglePlayServicesAvailable(activity);
        int version = availability.getApkVersion(activity);
        appLogger.logSilently(logTags.getTag(), "GooglePlayService服务- other:" + status + ",version:" + version);
        if (status == ConnectionResult.SUCCESS) {
            available = true;
            checked = true;
            appLogger.logSilently(logTags.getTag(), "GooglePlayService服务-可用");
            return;
        }
        if (status != ConnectionResult.SERVICE_MISSING) {
            // Status codes for which the user can be prompted to install or update the service
            if (status == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED || status == ConnectionResult.SERVICE_DISABLED || status == ConnectionResult.SERVICE_INVALID || status == ConnectionResult.SERVICE_UPDATING) {
                // A version above 0 triggers makeGooglePlayServicesAvailable. Otherwise only a log line is written.
                // Both paths record unavailable.
                if (version > 0) {
                    available = false;
                    checked = true;
                    // The Task returned by makeGooglePlayServicesAvailable is not awaited, so
                    // available stays false even if the user then installs or updates the service.
                    availability.makeGooglePlayServicesAvailable(activity);
                    return;
                } else {
                    appLogger.logSilently(logTags.getTag(), Intrinsics.stringPlus("GooglePlayService服务-不可用 版本不存在 MISSING：", Integer.valueOf(status)));
                    available = false;
                    checked = true;
                    return;
                }
            }
            return;
        }
        // Reached only for SERVICE_MISSING, since every other non-success status returned above.
        available = false;
        checked = true;
        appLogger.logSilently(logTags.getTag(), Intrinsics.stringPlus("GooglePlayService服务-不可用 MISSING：", Integer.valueOf(status)));
    }

    public final boolean isAvailable() {
        return available;
    }
}
