// Stand-in for the Firebase Android SDK (firebase-auth), written for this app: not the real
// library. A signed-in account from the seed data. Its ID token is a JWT-shaped string built
// from the user and the sign-in session and signed with a per-session random key; it is reused
// until it expires (one hour) unless a refresh is forced.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class FirebaseUser {

    private static final long TOKEN_LIFETIME_SECONDS = 3600;

    private final FirebaseAuth auth;
    private final String uid;
    private final String email;
    private final String phoneNumber;
    private final long authTimeSeconds;
    private final byte[] sessionKey = new byte[32];

    private String cachedToken;
    private long cachedTokenExpiry;

    FirebaseUser(FirebaseAuth auth, String uid, String email, String phoneNumber) {
        this.auth = auth;
        this.uid = uid;
        this.email = email;
        this.phoneNumber = phoneNumber;
        this.authTimeSeconds = System.currentTimeMillis() / 1000;
        new SecureRandom().nextBytes(sessionKey);
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * Fails once this user has been signed out. forceRefresh false reuses the current token while
     * it is still valid.
     */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        if (auth.getCurrentUser() != this) {
            return Tasks.forException(new IllegalStateException("This user is no longer signed in."));
        }
        synchronized (this) {
            long now = System.currentTimeMillis() / 1000;
            if (forceRefresh || cachedToken == null || now >= cachedTokenExpiry) {
                cachedToken = buildToken(now);
                cachedTokenExpiry = now + TOKEN_LIFETIME_SECONDS;
            }
            // The task is already complete when it is returned. In the real SDK a refresh goes
            // over the network and the task completes later.
            return Tasks.forResult(new GetTokenResult(cachedToken));
        }
    }

    /**
     * The token is signed with HS256 using a key that exists only in this process, so no server
     * can verify it. Real Firebase ID tokens are RS256-signed by Google and also carry iss, aud
     * and firebase claims.
     */
    private String buildToken(long issuedAt) {
        try {
            JSONObject header = new JSONObject();
            header.put("alg", "HS256");
            header.put("typ", "JWT");
            JSONObject payload = new JSONObject();
            payload.put("sub", uid);
            payload.put("user_id", uid);
            if (email != null) {
                payload.put("email", email);
            }
            if (phoneNumber != null) {
                payload.put("phone_number", phoneNumber);
            }
            payload.put("auth_time", authTimeSeconds);
            payload.put("iat", issuedAt);
            payload.put("exp", issuedAt + TOKEN_LIFETIME_SECONDS);
            String unsigned = encode(header.toString().getBytes(StandardCharsets.UTF_8)) + "."
                    + encode(payload.toString().getBytes(StandardCharsets.UTF_8));
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(sessionKey, "HmacSHA256"));
            return unsigned + "." + encode(mac.doFinal(unsigned.getBytes(StandardCharsets.UTF_8)));
        } catch (JSONException | GeneralSecurityException e) {
            throw new IllegalStateException("Could not build an ID token", e);
        }
    }

    private static String encode(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }
}
