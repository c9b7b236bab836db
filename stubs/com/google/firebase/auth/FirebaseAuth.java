// Stand-in for the Firebase Android SDK (firebase-auth), written for this app: not the real
// library. Email and password sign-in against the accounts listed under "auth" in the seed data;
// the signed-in user is kept in memory. FirebaseApp.initializeApp signs out and reloads the
// accounts.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.internal.StandInState;

import java.util.List;
import java.util.Map;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    static {
        StandInState.addResetHook(INSTANCE::reset);
    }

    private List<Object> accounts;

    private FirebaseUser currentUser;

    private FirebaseAuth() {
        accounts = StandInState.seedList("auth");
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    /**
     * Empty arguments throw IllegalArgumentException at once. An unknown email or a wrong password
     * gives a failed task and leaves the current user unchanged.
     */
    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        if (email == null || email.isEmpty() || password == null || password.isEmpty()) {
            throw new IllegalArgumentException("Given String is empty or null");
        }
        synchronized (this) {
            for (Object item : accounts) {
                if (!(item instanceof Map)) {
                    continue;
                }
                Map<?, ?> account = (Map<?, ?>) item;
                if (!email.equalsIgnoreCase(String.valueOf(account.get("email")))) {
                    continue;
                }
                if (!password.equals(account.get("password"))) {
                    // A plain Exception, where the SDK fails with
                    // FirebaseAuthInvalidCredentialsException; the unknown-email failure below is
                    // likewise not a FirebaseAuthInvalidUserException.
                    return Tasks.forException(new Exception(
                            "The password is invalid or the user does not have a password."));
                }
                final FirebaseUser user = new FirebaseUser(this, (String) account.get("uid"),
                        (String) account.get("email"), (String) account.get("phoneNumber"));
                currentUser = user;
                AuthResult result = () -> user;
                // The task is already complete when returned, whereas the SDK's completes only
                // after a network call.
                return Tasks.forResult(result);
            }
        }
        return Tasks.forException(new Exception(
                "There is no user record corresponding to this identifier. The user may have been deleted."));
    }

    private synchronized void reset() {
        currentUser = null;
        accounts = StandInState.seedList("auth");
    }
}
