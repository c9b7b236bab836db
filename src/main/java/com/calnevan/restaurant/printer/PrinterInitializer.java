/*
 * init starts binding only while the shared manager's state is UNKNOWN. Repeated calls therefore
 * do nothing while the state is CONNECTING, PRINTER_FOUND or NO_PRINTER, and binding happens again
 * only after a release.
 */
package com.calnevan.restaurant.printer;

import android.app.Activity;

/**
 * Makes sure the printer service binding has been started before a screen uses the printer.
 */
public final class PrinterInitializer {

    private PrinterInitializer() {
    }

    public static void init(Activity activity) {
        SunmiPrinterManager manager = SunmiPrinterManager.getInstance();
        if (manager.printerState == SunmiPrinterManager.UNKNOWN) {
            manager.initPrinterService(activity);
        }
    }
}
