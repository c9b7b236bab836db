// Stand-in for the Huawei HMS push token library (aaid), written for this app: hands out a push
// token. The token is random, made on first request and kept in this install's shared preferences.
// It fails with an ApiException when HuaweiMobileServicesUtil does not report SUCCESS.
package com.huawei.hms.aaid;

import android.content.Context;
import android.content.SharedPreferences;

import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiMobileServicesUtil;
import com.huawei.hms.common.ApiException;

import java.security.SecureRandom;

public class HmsInstanceId {

    private static final String PREFS = "com.huawei.hms.aaid.standin";
    private static final String KEY_TOKEN = "token";
    private static final Object LOCK = new Object();

    private final Context context;

    private HmsInstanceId(Context context) {
        this.context = context;
    }

    public static HmsInstanceId getInstance(Context context) {
        Context application = context.getApplicationContext();
        return new HmsInstanceId(application != null ? application : context);
    }

    /** Returns this install's push token, creating it on first use. */
    public String getToken(String appId, String scope) throws ApiException {
        // appId and scope are ignored and no server is contacted; the token is made locally,
        // whereas the real getToken fetches one from the HMS push server and must run off the main
        // thread.
        int status = HuaweiMobileServicesUtil.isHuaweiMobileServicesAvailable(context);
        if (status != ConnectionResult.SUCCESS) {
            throw new ApiException(status, "HMS Core is not available");
        }
        synchronized (LOCK) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String token = prefs.getString(KEY_TOKEN, null);
            if (token == null) {
                token = newToken();
                prefs.edit().putString(KEY_TOKEN, token).commit();
            }
            return token;
        }
    }

    private static String newToken() {
        byte[] bytes = new byte[32];
        new SecureRandom().nextBytes(bytes);
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            builder.append(String.format("%02x", b & 0xff));
        }
        return builder.toString();
    }
}
