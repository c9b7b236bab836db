/*
 * Provides the single shared CrashConfig used by install. It names "java_exception.txt" as the
 * crash file, which reportCrash writes into the log dir or the cache dir.
 */
package com.calnevan.restaurant.common.crash;

public final class DefaultCrashConfig implements CrashConfig {

    public static final Companion Companion = new Companion();

    private static final DefaultCrashConfig instance = new DefaultCrashConfig();

    private DefaultCrashConfig() {
    }

    public static final DefaultCrashConfig getDefault() {
        return instance;
    }

    @Override
    public String getFileName() {
        return "java_exception.txt";
    }

    public static final class Companion {
        private Companion() {}

        public final DefaultCrashConfig getInstance() {
            return DefaultCrashConfig.getDefault();
        }
    }
}
