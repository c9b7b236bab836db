/*
 * Handles Huawei push on devices without Google Play services. register enables HMS push once per
 * process, startHuaweiPush and fetchToken then get the HMS token on a background thread, and
 * uploadToken merges a language-prefixed entry into the restaurant's Huawei token list. The static
 * token can be uploaded again later via uploadToken once a restaurant is loaded. Entries look like
 * "zh_<token>" or "fr_<token>", and the opposite-language entry is dropped when the language
 * changes.
 */
package com.calnevan.restaurant.common;

import android.annotation.SuppressLint;
import android.content.Context;

import com.calnevan.restaurant.common.api.AppSession;
import com.calnevan.restaurant.common.api.FirebaseRepository;
import com.calnevan.restaurant.common.log.AppLogger;
import com.calnevan.restaurant.common.log.PlayServicesChecker;
import com.calnevan.restaurant.model.Restaurant;
import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiMobileServicesUtil;
import com.huawei.hms.push.HmsMessaging;

import java.util.ArrayList;
import java.util.List;

public final class PushTokenManager {
    /**
     * Last HMS token. The fetch thread writes it and uploadToken reads it.
     */
    private static String token;
    /**
     * Becomes true only after turnOnPush succeeds, so later registrations go straight to fetching
     * the token.
     */
    private static boolean pushEnabled;

    public static final String getToken() {
        return token;
    }

    public static final void setToken(String value) {
        token = value;
    }

    public static final void register(Context context) {
        // The Huawei path runs only when Play services are missing, the reverse of the check in
        // FcmTokenManager.
        if (PlayServicesChecker.instance.isAvailable()) return;
        startHuaweiPush(context);
    }

    private static final void startHuaweiPush(Context context) {
        // Returns without any message when HMS is not available on the device.
        if (HuaweiMobileServicesUtil.isHuaweiMobileServicesAvailable(context) != ConnectionResult.SUCCESS) return;
        if (pushEnabled) {
            fetchToken(context);
        } else {
            HmsMessaging.getInstance(context).turnOnPush().addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    pushEnabled = true;
                    AppLogger.instance.logSilently(LogTags.INSTANCE.getPushTag(), "打开华为推送成功");
                    fetchToken(context);
                } else {
                    pushEnabled = false;
                    AppLogger.instance.logSilently(LogTags.INSTANCE.getPushTag(), "打开华为推送失败");
                }
            });
        }
    }

    private static final void fetchToken(Context context) {
        if (HuaweiMobileServicesUtil.isHuaweiMobileServicesAvailable(context) != ConnectionResult.SUCCESS) return;
        // The HMS getToken call blocks, so it runs off the calling thread, and uploadToken then
        // runs on this worker thread as well.
        Thread thread = new Thread(() -> {
            try {
                String appId = AGConnectServicesConfig.fromContext(context).getString("client/app_id");
                token = HmsInstanceId.getInstance(context).getToken(appId, "HCM");
                AppLogger.instance.logSilently(LogTags.INSTANCE.getPushTag(), "华为推送AppID:" + appId);
                AppLogger.instance.logSilently(LogTags.INSTANCE.getPushTag(), "华为推送Token:" + token);
                uploadToken();
            } catch (Exception e) { }
        });
        thread.start();
    }

    @SuppressLint("CheckResult")
    public static final void uploadToken() {
        // There is nothing to upload until a non-empty token exists.
        if (token == null || token.length() == 0) return;
        AppSession session = AppSession.INSTANCE;
        Restaurant restaurant = session.getDefault().getRestaurant();
        if (restaurant == null) return;
        Context context = FirebaseRepository.INSTANCE.getContext();
        if (context == null) return;
        String lanuageValue = new UserPreferences(context).getSelectedLanguage();
        AppLogger.instance.logSilently(LogTags.INSTANCE.getPushTag(), "华为token已经存在，lanuageValue " + lanuageValue);
        String tokenValue = lanuageValue + "_" + token;
        String hwToken = token;
        // Example: "fr" with token "abc" gives tokenValue "fr_abc" and the opposite entry
        // "zh_abc". For other languages the opposite entry is the bare token.
        if ("zh".equals(lanuageValue)) hwToken = "fr_" + hwToken; else if ("fr".equals(lanuageValue)) hwToken = "zh_" + hwToken;
        List<String> hwTokens = new ArrayList<>(restaurant.getUnwrappedHwTokens());
        boolean removedOtherLanguage = false;
        if (hwTokens.contains(hwToken)) {
            removedOtherLanguage = true;
            hwTokens.remove(hwToken);
        }
        // The upload is skipped only when the current entry is already stored and no
        // opposite-language entry was removed.
        if (restaurant.getUnwrappedHwTokens().contains(tokenValue) && !removedOtherLanguage) {
            AppLogger.instance.logSilently(LogTags.INSTANCE.getPushTag(), "华为token已经存在，无需重复上传 " + tokenValue);
            return;
        }
        hwTokens.add(tokenValue);
        // Success and error are both ignored, and the subscription is not kept.
        session.getDefault().updateRestaurantHwTokens(restaurant, hwTokens).subscribe(result -> { }, error -> { });
    }
}
