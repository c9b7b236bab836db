// Stand-in for FirebaseUI Auth, written for this app: not the real library. The sign-in screen:
// with no user interface, it signs in the first account of the seed data through
// FirebaseAuth.signInWithEmailAndPassword and finishes with RESULT_OK and the IdpResponse, or
// with RESULT_CANCELED and an IdpResponse holding the error. The app manifest must declare it.
package com.firebase.ui.auth;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.internal.StandInState;

import java.util.List;
import java.util.Map;

public class KickoffActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        List<String> providers = getIntent().getStringArrayListExtra(AuthUI.EXTRA_PROVIDERS);
        if (providers != null && !providers.contains(AuthUI.EMAIL_PROVIDER)) {
            finishWithError(ErrorCodes.PROVIDER_ERROR, "No supported sign-in provider was configured.");
            return;
        }
        List<Object> accounts = StandInState.seedList("auth");
        if (accounts.isEmpty() || !(accounts.get(0) instanceof Map)) {
            finishWithError(ErrorCodes.PROVIDER_ERROR, "There is no account to sign in with.");
            return;
        }
        Map<?, ?> account = (Map<?, ?>) accounts.get(0);
        final String email = String.valueOf(account.get("email"));
        String password = String.valueOf(account.get("password"));
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, password).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                setResult(RESULT_OK, new IdpResponse(AuthUI.EMAIL_PROVIDER, email, null).toIntent());
                finish();
            } else {
                Exception e = task.getException();
                finishWithError(ErrorCodes.PROVIDER_ERROR, e == null ? "Sign-in failed" : e.getMessage());
            }
        });
    }

    private void finishWithError(int code, String message) {
        setResult(RESULT_CANCELED, new IdpResponse(null, null, new FirebaseUiException(code, message)).toIntent());
        finish();
    }
}
