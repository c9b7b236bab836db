// Stand-in for the Firebase Android SDK (firebase-messaging), written for this app: not the real
// library. Hands out a random registration token that is kept until deleteToken(); the next
// getToken() then makes a new one. FirebaseApp.initializeApp drops the token.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.internal.StandInState;

import java.security.SecureRandom;

public class FirebaseMessaging {

    private static final String TOKEN_CHARS =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";

    private static final SecureRandom RANDOM = new SecureRandom();

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    static {
        StandInState.addResetHook(INSTANCE::deleteTokenNow);
    }

    private String token;

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public synchronized Task<String> getToken() {
        if (token == null) {
            // The token is made locally and the returned task is already complete, whereas the
            // real SDK gets the token from the FCM servers and completes the task later.
            token = randomString(22) + ":" + randomString(140);
        }
        return Tasks.forResult(token);
    }

    public Task<Void> deleteToken() {
        deleteTokenNow();
        return Tasks.forResult(null);
    }

    private synchronized void deleteTokenNow() {
        token = null;
    }

    private static String randomString(int length) {
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            builder.append(TOKEN_CHARS.charAt(RANDOM.nextInt(TOKEN_CHARS.length())));
        }
        return builder.toString();
    }
}
