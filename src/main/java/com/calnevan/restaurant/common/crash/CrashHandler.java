/*
 * Installs a process-wide handler for uncaught throwables that builds a report of the device
 * model, SDK, release and stack trace. It writes the report to the log file set up by install and
 * to the crash file named by a CrashConfig, then hands the throwable to the previous default
 * handler. install must run first: it sets up LogUtil, captures the old default handler and then
 * registers the new one. The cache directory is resolved once, at construction, and is used only
 * when external storage is not mounted.
 */
package com.calnevan.restaurant.common.crash;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.calnevan.restaurant.common.crash.log.LogUtil;
import com.calnevan.restaurant.common.crash.log.LogWriter;

import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;

/**
 * Process-wide handler that writes each uncaught throwable to log files, then passes it to the
 * handler that was the default before it, if any.
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static Thread.UncaughtExceptionHandler userHandler;

    public static final Companion Companion = new Companion();

    private final Thread.UncaughtExceptionHandler defaultHandler;

    private final CrashConfig config;

    private String cacheDirPath;

    /**
     * mUserHandler is the previous default handler and is stored as the forwarding target. With a
     * null context the cache path stays null. With a context whose getCacheDir returns null, the
     * path is rebuilt by resolveCacheDir.
     */
    public CrashHandler(Thread.UncaughtExceptionHandler mUserHandler, Context context, CrashConfig mConfig) {
        defaultHandler = mUserHandler;
        config = mConfig;

        File cacheDir = null;
        if (context != null) {
            cacheDir = context.getCacheDir();
        }
        if (cacheDir == null && context != null) {
            cacheDirPath = resolveCacheDir(context);
        } else {
            cacheDirPath = cacheDir == null ? null : cacheDir.getAbsolutePath();
        }
    }

    public static final void setUserHandler(Thread.UncaughtExceptionHandler handler) {
        userHandler = handler;
    }

    /** True while the app is driven by the monkey test tool. */
    public static boolean isMonkeyMonitor() {
        return ActivityManager.isUserAMonkey();
    }

    private String defaultCachePath(Context context) {
        StringBuilder sb = new StringBuilder();
        sb.append("/data/data/");
        sb.append(context.getPackageName());
        sb.append("/cache");
        return sb.toString();
    }

    /**
     * Puts "/cache" next to the files directory, so a files dir of /data/user/0/app/files gives
     * /data/user/0/app/cache. If there is no files dir or its parent is empty, it falls back to
     * "/data/data/<package>/cache".
     */
    private String resolveCacheDir(Context context) {
        String defaultCachePath = defaultCachePath(context);
        File filesDir = context.getFilesDir();
        if (filesDir != null) {
            String parent = filesDir.getParent();
            if (parent != null && parent.length() > 0) {
                defaultCachePath = Intrinsics.stringPlus(parent, "/cache");
            }
        }
        return defaultCachePath;
    }

    /**
     * Both branches log the report and append it to the LogUtil config file in the log dir. They
     * differ only in where the CrashConfig file goes: the log dir when external storage is
     * mounted, otherwise cachedDir. Write errors are only logged, so forwarding in
     * uncaughtException still runs.
     */
    private void reportCrash(String crashReport, String cachedDir) {
        String crashFileName = this.config.getFileName();
        if (CrashHandler.Companion.isExternalStorageMounted()) {
            try {
                LogUtil.log("DefaultUEH", crashReport);
                LogWriter.writeToFile(LogWriter.getLogDir(), LogUtil.getConfig().fileName, crashReport, true, System.currentTimeMillis());
                LogWriter.writeToFile(LogWriter.getLogDir(), crashFileName, crashReport, true, System.currentTimeMillis());
            } catch (Exception e) {
                Log.e("DefaultUEH", e.toString());
            }
        } else {
            try {
                LogUtil.log("DefaultUEH", crashReport);
                LogWriter.writeToFile(LogWriter.getLogDir(), LogUtil.getConfig().fileName, crashReport, true, System.currentTimeMillis());
                LogWriter.writeToFile(cachedDir, crashFileName, crashReport, true, System.currentTimeMillis());
            } catch (Exception e2) {
                Log.e("DefaultUEH", e2.toString());
            }
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // A null throwable returns early, so the previous handler is not called either.
        if (throwable == null) {
            return;
        }

        final StringBuilder buffer = new StringBuilder();
        buffer.append("\n            PHONE MODEL:");
        buffer.append(Build.MODEL);

        buffer.append(",SDK VERSION:");
        buffer.append(Build.VERSION.SDK);

        buffer.append(",SYSTEM VERSION:");
        buffer.append(Build.VERSION.RELEASE);

        buffer.append(",\n            ");

        buffer.append(LogUtil.getStackTrace(throwable));

        buffer.append("\n            ");

        // trimIndent drops the blank first and last lines and removes the smallest indent shared
        // by the non-blank lines, which strips the padding that follows each newline.
        String crashMessage = StringsKt.trimIndent(buffer.toString());

        reportCrash(crashMessage, cacheDirPath);

        // An exception thrown by the previous handler is printed here and not rethrown from this
        // handler.
        try {
            // Each handler hands on to its own predecessor, so a chain of installs ends.
            Thread.UncaughtExceptionHandler handler = defaultHandler;
            if (handler != null) {
                handler.uncaughtException(thread, throwable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final class Companion {
        private Companion() {}

        public final boolean isExternalStorageMounted() {
            // Compares the storage state with "mounted" and ignores case.
            return StringsKt.equals(Environment.getExternalStorageState(), "mounted", true);
        }

        private final String getCrashDir(Application application) {
            // Reports go to a CRASH folder inside the app's external Downloads files dir. The
            // folder is created on first use.
            File file = new File(application.getBaseContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "CRASH");
            if (!file.exists()) {
                file.mkdirs();
            }
            return file.getAbsolutePath();
        }

        private final void setupLogger(Application application) {
            LogUtil.LogConfig logConfig = new LogUtil.LogConfig();
            logConfig.fileName = "deep_log.txt";
            logConfig.count = 5;
            // Sets up LogUtil with "deep_log.txt" in the crash dir. reportCrash later reads this
            // config back through LogUtil.getConfig().
            LogUtil.init(getCrashDir(application), logConfig);
        }

        public final void install(Application application, Thread.UncaughtExceptionHandler handler) {
            setUserHandler(handler);
            setupLogger(application);
            // Reads the current default before replacing it, so the new handler forwards to it and
            // earlier handlers still run.
            Thread.UncaughtExceptionHandler ueh = Thread.getDefaultUncaughtExceptionHandler();
            Context baseContext = application.getBaseContext();
            CrashConfig config = DefaultCrashConfig.Companion.getInstance();
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(ueh, baseContext, config));
        }

        public final void setUserHandler(Thread.UncaughtExceptionHandler handler) {
            CrashHandler.setUserHandler(handler);
        }
    }
}
