// Stand-in for the Firebase Android SDK (firebase-common), written for this app: not the real
// library. Holds the application context; initializeApp also resets every stand-in to the seed
// data, because under Robolectric each test starts a new Application in the same process.
package com.google.firebase;

import android.content.Context;

import com.google.firebase.internal.StandInState;

public class FirebaseApp {

    private static final Object LOCK = new Object();

    private static FirebaseApp defaultApp;

    private volatile Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /**
     * Throws IllegalStateException until initializeApp has run. The same object is returned for the
     * whole process.
     */
    public static FirebaseApp getInstance() {
        synchronized (LOCK) {
            if (defaultApp == null) {
                throw new IllegalStateException("Default FirebaseApp is not initialized in this process. "
                        + "Make sure to call FirebaseApp.initializeApp(Context) first.");
            }
            return defaultApp;
        }
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    /**
     * Keeps the default app's identity, takes the new context, and resets auth, Firestore, Storage
     * and Messaging back to the seed data.
     */
    public static FirebaseApp initializeApp(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        FirebaseApp app;
        synchronized (LOCK) {
            if (defaultApp == null) {
                defaultApp = new FirebaseApp(appContext);
            } else {
                defaultApp.applicationContext = appContext;
            }
            app = defaultApp;
        }
        StandInState.resetAll();
        return app;
    }
}
