/*
 * Process-wide setup. onCreate initializes Firebase, publishes this instance and its base context
 * through static fields read via Companion, then installs the crash handler and starts the printer
 * service. Companion's getters throw an uninitialized-property exception if they are read before
 * onCreate has stored these values. Code that runs earlier during process start therefore cannot
 * use them.
 */
package com.calnevan.restaurant.base;

import android.app.Application;
import android.content.Context;

import com.calnevan.restaurant.common.crash.CrashHandler;
import com.calnevan.restaurant.printer.SunmiPrinterManager;
import com.google.firebase.FirebaseApp;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class FyslApplication extends Application {
    /**
     * Written only through Companion.setInstance, which onCreate calls.
     */
    public static FyslApplication application;
    public static final FyslApplicationCompanion Companion = new FyslApplicationCompanion(null);
    public static Context context;

    public static final class FyslApplicationCompanion {
        private FyslApplicationCompanion() {
        }

        /**
         * Throws until onCreate has called setInstance.
         */
        public final FyslApplication getInstance() {
            FyslApplication fyslApplication = FyslApplication.application;
            if (fyslApplication != null) {
                return fyslApplication;
            }
            Intrinsics.throwUninitializedPropertyAccessException("application");
            throw null;
        }

        public final Context getAppContext() {
            Context context = FyslApplication.context;
            if (context != null) {
                return context;
            }
            Intrinsics.throwUninitializedPropertyAccessException("context");
            throw null;
        }

        public final void setInstance(FyslApplication fyslApplication) {
            Intrinsics.checkNotNullParameter(fyslApplication, "<set-?>");
            FyslApplication.application = fyslApplication;
        }

        public final void setAppContext(Context context) {
            Intrinsics.checkNotNullParameter(context, "<set-?>");
            FyslApplication.context = context;
        }

        public FyslApplicationCompanion(DefaultConstructorMarker marker) {
            this();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);
        FyslApplicationCompanion fyslApplicationCompanion = Companion;
        fyslApplicationCompanion.setInstance(this);
        Context baseContext = getBaseContext();
        Intrinsics.checkNotNullExpressionValue(baseContext, "this.baseContext");
        // The stored context is the base context, not getApplicationContext.
        fyslApplicationCompanion.setAppContext(baseContext);
        initCrashReporting();
    }

    private final void initCrashReporting() {
        // The default handler is read before install runs, so it is the previous handler that
        // gets passed in.
        Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        CrashHandler.Companion.install(this, defaultUncaughtExceptionHandler);
        // Starts the printer service once per process; activities later check its state through
        // the same printer manager instance.
        SunmiPrinterManager.getInstance().initPrinterService(this);
    }
}
