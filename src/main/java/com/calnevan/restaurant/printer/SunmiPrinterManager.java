/*
 * A single instance tracks printer availability in printerState. initPrinterService checks that
 * the service can be resolved, binds to it with the application context and sets CONNECTING; the
 * ServiceConnection callbacks then move the state on. releasePrinterService unbinds only after a
 * successful bind and resets the state to UNKNOWN, so a later init binds again.
 */
package com.calnevan.restaurant.printer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the printer service built into Sunmi devices and keeps the state of that binding. On a
 * device without the service the state is NO_PRINTER.
 */
public final class SunmiPrinterManager {

    public static final int NO_PRINTER = 0;
    public static final int CONNECTING = 1;
    public static final int PRINTER_FOUND = 2;
    /** Before the first binding, and after a release. */
    public static final int UNKNOWN = -1;

    private static final String SERVICE_PACKAGE = "woyou.aidlservice.jiuiv5";
    private static final String SERVICE_ACTION = "woyou.aidlservice.jiuiv5.IWoyouService";

    private static final SunmiPrinterManager instance = new SunmiPrinterManager();

    /**
     * Public and written by the binding callbacks, which run on the main thread;
     * PrinterInitializer reads it directly.
     */
    public int printerState = UNKNOWN;

    private Context boundContext;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // A null binder counts as no printer.
            printerState = service != null ? PRINTER_FOUND : NO_PRINTER;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // A lost connection goes back to CONNECTING, not NO_PRINTER: the binding stays
            // registered, and if the system reconnects it, onServiceConnected runs again.
            printerState = CONNECTING;
        }
    };

    private SunmiPrinterManager() {
    }

    public static SunmiPrinterManager getInstance() {
        return instance;
    }

    public void initPrinterService(Context context) {
        // The application context outlives any screen, so the binding is not tied to the caller;
        // unbindService must be called on this same context.
        Context appContext = context.getApplicationContext();
        Intent intent = new Intent(SERVICE_ACTION).setPackage(SERVICE_PACKAGE);
        // When no installed package answers the intent, binding is skipped and the state becomes
        // NO_PRINTER at once.
        if (appContext.getPackageManager().resolveService(intent, 0) == null) {
            printerState = NO_PRINTER;
            return;
        }
        // Set before bindService, because the connected callback can only arrive later and will
        // overwrite it.
        printerState = CONNECTING;
        if (appContext.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            // Stored only when the bind succeeds, so releasePrinterService never unbinds a
            // connection that was never bound.
            boundContext = appContext;
        } else {
            printerState = NO_PRINTER;
        }
    }

    public void releasePrinterService() {
        if (boundContext != null) {
            boundContext.unbindService(connection);
            boundContext = null;
        }
        printerState = UNKNOWN;
    }
}
