/*
 * Keeps pending phone verification requests in a static map keyed by phone number, each stamped
 * with the time it was stored. wrapCallback stores a request and wraps the caller's callbacks in
 * SessionCallbacks. resumeSession reattaches new callbacks to a stored request less than two
 * minutes old, and clearAll empties the map.
 */
package app.crypto.tink;

import android.app.Activity;

import androidx.collection.ArrayMap;

import com.google.firebase.auth.m0;

import java.util.Map;
import java.util.concurrent.Executor;

public final class PhoneAuthCache {

    /**
     * Storing again under the same phone number replaces the earlier entry and its timestamp.
     */
    static final Map<String, PendingSession> pendingSessions=new ArrayMap<>();


    private static void storeSession(String phoneNumber, AuthApiRequest request) {
       pendingSessions.put(phoneNumber, new PendingSession(request, com.google.android.gms.common.util.i_2.d().a()));
    }


    static void removeSession(String phoneNumber) {
        pendingSessions.remove(phoneNumber);
    }


    public static void clearAll() {
        pendingSessions.clear();
    }

    public static m0.b_2 wrapCallback(String phoneNumber, m0.b_2 callbacks, AuthApiRequest request) {
        storeSession(phoneNumber, request);
        return new SessionCallbacks(callbacks, phoneNumber);
    }

    public static boolean resumeSession(String phoneNumber, m0.b_2 callbacks, Activity activity, Executor executor) {
        if (pendingSessions.containsKey(phoneNumber)) {
            PendingSession session = pendingSessions.get(phoneNumber);
            // A stored session is only resumed within two minutes
            if (com.google.android.gms.common.util.i_2.d().a() - session.timestamp < 120000L) {
                AuthApiRequest request = session.request;
                // A null request still returns true: entries written by the miss paths below have
                // no request, so a repeat call within the window counts as resumed without
                // attaching any callbacks.
                if (request != null) {
                    request.withVerificationCallbacks(callbacks, activity, executor, phoneNumber);
                }

                return true;
            } else {
                // Expired and absent entries are overwritten with a placeholder that has no
                // request and is stamped now, which starts a fresh two-minute window.
                storeSession(phoneNumber, null);
                return false;
            }
        } else {
            storeSession(phoneNumber, null);
            return false;
        }
    }
}
