// Stand-in for the Firebase Android SDK (firebase-perf), written for this app: not the real
// library. Measures the time between start() and stop() and logs it; a trace runs once, and
// calls out of order are logged and ignored, as the real SDK does.
package com.google.firebase.perf.metrics;

import android.os.SystemClock;
import android.util.Log;

public class Trace {

    private static final String TAG = "FirebasePerformance";

    private final String name;
    private long startMillis = -1;
    private long stopMillis = -1;

    public Trace(String name) {
        this.name = name;
    }

    public synchronized void start() {
        if (startMillis >= 0) {
            Log.w(TAG, "Trace '" + name + "' has already started, should not start again!");
            return;
        }
        startMillis = SystemClock.elapsedRealtime();
    }

    public synchronized void stop() {
        if (startMillis < 0) {
            Log.w(TAG, "Trace '" + name + "' has not been started so unable to stop!");
            return;
        }
        if (stopMillis >= 0) {
            Log.w(TAG, "Trace '" + name + "' has already stopped, should not stop again!");
            return;
        }
        stopMillis = SystemClock.elapsedRealtime();
        // The duration is only written to the log; the real SDK also sends each trace to the
        // Firebase backend.
        Log.d(TAG, "Trace '" + name + "' took " + (stopMillis - startMillis) + " ms");
    }
}
