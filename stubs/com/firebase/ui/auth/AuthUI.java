// Stand-in for FirebaseUI Auth, written for this app: not the real library. Builds the Intent
// that starts the stand-in sign-in activity (KickoffActivity), which signs in with email and
// password through FirebaseAuth and returns an IdpResponse.
package com.firebase.ui.auth;

import android.content.Context;
import android.content.Intent;

import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.List;

public final class AuthUI {

    static final String EXTRA_PROVIDERS = "extra_providers";

    static final String EMAIL_PROVIDER = "password";

    private static final AuthUI INSTANCE = new AuthUI();

    private AuthUI() {
    }

    public static AuthUI getInstance() {
        return INSTANCE;
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    /** A sign-in method offered by the flow. */
    public static final class IdpConfig {

        private final String providerId;

        private IdpConfig(String providerId) {
            this.providerId = providerId;
        }

        /** Email and password sign-in. */
        public static final class EmailBuilder {

            public IdpConfig build() {
                return new IdpConfig(EMAIL_PROVIDER);
            }
        }
    }

    public final class SignInIntentBuilder {

        private final List<IdpConfig> providers = new ArrayList<>();

        private SignInIntentBuilder() {
        }

        /** Without this call the flow offers email sign-in. */
        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> idpConfigs) {
            providers.clear();
            // Duplicate configs are all kept in this stub, unlike FirebaseUI, whose builder throws
            // IllegalArgumentException when the same provider is set twice.
            providers.addAll(idpConfigs);
            return this;
        }

        public Intent build() {
            Context context = FirebaseApp.getInstance().getApplicationContext();
            ArrayList<String> providerIds = new ArrayList<>();
            for (IdpConfig config : providers) {
                providerIds.add(config.providerId);
            }
            if (providerIds.isEmpty()) {
                providerIds.add(EMAIL_PROVIDER);
            }
            return new Intent(context, KickoffActivity.class).putStringArrayListExtra(EXTRA_PROVIDERS, providerIds);
        }
    }
}
