/*
 * Base for the app's screens. It applies the stored language when the context attaches, then
 * onCreate runs initSdk, inflates getLayoutId, and calls initData and onAfterCreate in that order.
 * A subclass that needs the printer calls setHandlerRequired(true) before the check in onCreate,
 * for example from initData, which runs just before it; onCreate then creates a Handler and starts
 * the printer connection. While the shared printer manager reports CONNECTING, connectPrinter
 * re-runs itself through the Handler every two seconds, and pending retries are dropped when the
 * window detaches. One lazily built progress dialog is shown and dismissed on demand.
 */
package com.calnevan.restaurant.base;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.calnevan.restaurant.common.ToastExtensionsKt;
import com.calnevan.restaurant.common.UserPreferences;
import com.calnevan.restaurant.util.Logger;
import com.calnevan.restaurant.printer.PrinterInitializer;
import com.calnevan.restaurant.printer.SunmiPrinterManager;
import com.calnevan.restaurant.weight.ProgressDialog;

import kotlin.jvm.internal.Intrinsics;

import java.util.Locale;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Called after setContentView, so views from the getLayoutId layout can already be looked up
     * here.
     */
    public abstract void initData(Bundle bundle);

    public abstract int getLayoutId();
    private ProgressDialog progressDialog;

    /**
     * Read once in onCreate, right after initData; setting it later neither creates the Handler
     * nor connects the printer.
     */
    private boolean handlerRequired;
    public Handler handler;

    @Override
    protected void attachBaseContext(Context context) {
        // Runs after super so the base context exists, because updateLocale reads both the
        // application and base contexts.
        super.attachBaseContext(context);
        String selectedLanguage = new UserPreferences(this).getSelectedLanguage();
        if (selectedLanguage != null) {
            updateLocale(selectedLanguage);
        }
    }

    public final Handler getHandler() {
        Handler handler = this.handler;
        if (handler != null) {
            return handler;
        }
        // Throws until setHandler has run, which onCreate does only when handlerRequired is true;
        // hasHandler tests this without throwing.
        Intrinsics.throwUninitializedPropertyAccessException("handler");
        throw null;
    }

    public void connectPrinter() {
        // The CONNECTING branch goes through getHandler, so it works only after a Handler has been
        // set.
        if (SunmiPrinterManager.getInstance().printerState == SunmiPrinterManager.NO_PRINTER) {
            new Logger().log("sunmi service no printer");
        } else if (SunmiPrinterManager.getInstance().printerState == SunmiPrinterManager.CONNECTING) {
            new Logger().log("sunmi service connecting");
            // still connecting: check again later
            getHandler().postDelayed(new Runnable() {
                @Override
                public final void run() {
                    BaseActivity.retryConnectPrinter(BaseActivity.this);
                }
            }, 2000L);
        } else if (SunmiPrinterManager.getInstance().printerState == SunmiPrinterManager.PRINTER_FOUND) {
            new Logger().log("sunmi service find");
        } else {
            // Any state other than the three checked above starts the printer service.
            SunmiPrinterManager.getInstance().initPrinterService(this);
        }
    }

    private static final void retryConnectPrinter(BaseActivity baseActivity) {
        Intrinsics.checkNotNullParameter(baseActivity, "this$0");
        baseActivity.connectPrinter();
    }

    public void reconnectPrinter() {
        // Releases the current service first, so the state check in connectPrinter runs against
        // whatever state the release leaves.
        SunmiPrinterManager.getInstance().releasePrinterService();
        connectPrinter();
    }

    public final boolean hasHandler() {
        return this.handler != null;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        initSdk();
        setContentView(getLayoutId());
        initData(bundle);
        if (this.handlerRequired) {
            // Handler() binds to the looper of the thread running onCreate, so queued printer
            // retries run on the main thread.
            setHandler(new Handler());
            reconnectPrinter();
        }
        onAfterCreate();
    }

    public void onAfterCreate() {
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.handlerRequired) {
            // Drops every pending callback, including a queued printer retry, so connectPrinter
            // does not run after the window is gone.
            getHandler().removeCallbacksAndMessages(null);
            if (hasHandler()) {
                getHandler().removeCallbacksAndMessages(null);
            }
        }
    }

    public final void setHandler(Handler handler) {
        Intrinsics.checkNotNullParameter(handler, "<set-?>");
        this.handler = handler;
    }

    public final void setHandlerRequired(boolean required) {
        this.handlerRequired = required;
    }

    public final void updateLocale(String language) {
        Intrinsics.checkNotNullParameter(language, "lang");
        // For example, "de" gives Locale("de"), which becomes the JVM default and is written into
        // both the application and base resource configurations.
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        Context applicationContext = getApplicationContext();
        applicationContext.getResources().updateConfiguration(configuration, applicationContext.getResources().getDisplayMetrics());
        getBaseContext().getResources().updateConfiguration(configuration, applicationContext.getResources().getDisplayMetrics());
    }

    public final void initSdk() {
        PrinterInitializer.init(this);
    }

    public final void showMessage(String message) {
        // TextUtils.isEmpty treats null and "" alike, so both fall back to the generic error
        // toast.
        if (TextUtils.isEmpty(message)) {
            ToastExtensionsKt.showErrorToast(this);
        } else {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    public final void showErrorMessage(String message) {
        if (TextUtils.isEmpty(message)) {
            ToastExtensionsKt.showErrorToast(this);
        } else {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    public final void showProgressDialog() {
        if (this.progressDialog == null && !isFinishing()) {
            // Built once and then reused; nothing is created or shown while the activity is
            // finishing.
            this.progressDialog = new ProgressDialog(this);
        }
        if (!isFinishing()) {
            Dialog dialog = this.progressDialog;
            if (dialog != null) {
                // Touches outside the dialog do not close it.
                dialog.setCanceledOnTouchOutside(false);
            }
            BaseDialog baseDialog = this.progressDialog;
            if (baseDialog != null) {
                // BaseDialog.show returns early when the dialog is already visible, so a second
                // call does nothing.
                baseDialog.show();
            }
        }
    }

    public final void dismissProgressDialog() {
        // The instance is kept after dismissal, so the next showProgressDialog reuses it.
        Dialog dialog = this.progressDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
