// Stand-in for the Huawei HMS base library, written for this app: reports whether HMS Core is
// present. The stand-in device has no HMS Core (SERVICE_MISSING) unless a test sets a status with
// setHuaweiMobileServicesAvailable. A set status holds for the Application that asks first after
// it was set; a query from a different Application (a new test) goes back to SERVICE_MISSING.
package com.huawei.hms.api;

import android.content.Context;

public class HuaweiMobileServicesUtil {

    private static final Object LOCK = new Object();
    private static int status = ConnectionResult.SERVICE_MISSING;
    private static Context boundApplication;

    private HuaweiMobileServicesUtil() {
    }

    public static int isHuaweiMobileServicesAvailable(Context context) {
        Context application = context == null ? null : context.getApplicationContext();
        if (application == null) {
            application = context;
        }
        // No installed package is checked; the library inspects the device's HMS Core app, while
        // this only returns the stored status.
        synchronized (LOCK) {
            if (boundApplication == null) {
                boundApplication = application;
            } else if (boundApplication != application) {
                boundApplication = application;
                status = ConnectionResult.SERVICE_MISSING;
            }
            return status;
        }
    }

    /** Stand-in only: sets the status later isHuaweiMobileServicesAvailable calls return. */
    public static void setHuaweiMobileServicesAvailable(int connectionResult) {
        synchronized (LOCK) {
            status = connectionResult;
            boundApplication = null;
        }
    }
}
