/*
 * Fetches the Firebase Cloud Messaging token once Google Play services are available, then merges
 * a language-prefixed form of it into the current restaurant's FCM token list and sends the
 * updated list to the backend. The bare token also goes to Freshchat. The static task field does
 * two jobs: it stops a second fetch, and it is where uploadFcmToken reads the token.
 * uploadFcmToken returns early until that task has succeeded, so it can safely be called again
 * later. Entries look like "zh_<token>" or "fr_<token>", and the opposite-language entry for the
 * same token is dropped, so a language switch replaces the entry instead of adding another.
 */
package com.calnevan.restaurant.common;

import android.content.Context;

import com.calnevan.restaurant.common.api.AppSession;
import com.calnevan.restaurant.common.api.FirebaseRepository;
import com.calnevan.restaurant.common.log.AppLogger;
import com.calnevan.restaurant.common.log.PlayServicesChecker;
import com.calnevan.restaurant.common.support.FreshchatHelper;
import com.calnevan.restaurant.model.Restaurant;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import kotlin.Unit;

import java.util.ArrayList;
import java.util.List;

/**
 * FCM counterpart of the Huawei flow. It stores "<language>_<token>" in fcmTokens and registers
 * the bare token with Freshchat.
 */
public final class FcmTokenManager {

    /**
     * Request that is pending or finished. Once it is set, requestFcmToken stops starting new
     * requests, and only setFcmTokenTask can replace it.
     */
    private static Task<String> fcmTokenTask;

    public static final void requestFcmToken() {

        if (!PlayServicesChecker.instance.isAvailable()) return;
        // A failed task also stays stored, so later calls do not retry the fetch unless
        // setFcmTokenTask resets the field first.
        if (fcmTokenTask != null) return;

        fcmTokenTask = FirebaseMessaging.getInstance().getToken();
        AppLogger.instance.logSilently(LogTags.INSTANCE.getFcmTag(), "开始尝试获取FCM Token");

        if (fcmTokenTask != null) {
            fcmTokenTask.addOnCompleteListener(FcmTokenManager::onFcmTokenComplete);
        }
    }

    /**
     * On failure it only logs. On success it hands off to uploadFcmToken, which reads the token
     * from the stored field rather than from this parameter.
     */
    private static final void onFcmTokenComplete(Task<String> it) {
        if (!it.isSuccessful()) {
            AppLogger.instance.logSilently(LogTags.INSTANCE.getFcmTag(), "获取FCM Token失败");
            return;
        }

        uploadFcmToken();
    }

    public static final void setFcmTokenTask(Task<String> task) {
        fcmTokenTask = task;
    }

    public static final void uploadFcmToken() {
            
        AppSession session = AppSession.INSTANCE;
        Restaurant restaurant = session.getDefault().getRestaurant();
        if (restaurant == null) return;
        // May be called before the token arrives, for example when the restaurant loads. It
        // returns early until the task has succeeded.
        if (fcmTokenTask == null) return;
        if (!fcmTokenTask.isSuccessful()) return;
        Context context = FirebaseRepository.INSTANCE.getContext();
        if (context == null) return;
        // Example: language "zh" and token "abc" give nowValue "zh_abc" and otherLanguageToken
        // "fr_abc".
        String nowValue = new UserPreferences(context).getSelectedLanguage() +"_"+fcmTokenTask.getResult();
       
        String value = fcmTokenTask.getResult();
        String languageValue =new UserPreferences(context).getSelectedLanguage();

        String otherLanguageToken;
        if ("zh".equals(languageValue)){
            otherLanguageToken = "fr_"+value;
        }else if ("fr".equals(languageValue)){
            otherLanguageToken = "zh_"+value;
        }else{
            // For any other language the bare token counts as the other entry, so an unprefixed
            // copy already in the list is removed.
            otherLanguageToken = value;
        }
        // 获取现有列表的可修改副本
        List<String> tokenList = new ArrayList<>(restaurant.getUnwrappedFCMTokens());
        boolean removedOtherLanguage = false;
        // Both checks look at the restaurant's original list, not the mutable copy, so removing
        // the entry does not affect the next check.
        if (restaurant.getUnwrappedFCMTokens().contains(otherLanguageToken)){
            removedOtherLanguage = true;
            tokenList.remove(otherLanguageToken);
        }
        AppLogger.instance.logSilently(LogTags.INSTANCE.getFcmTag(), "FCM token已经存在 000 " +nowValue);
        if (restaurant.getUnwrappedFCMTokens().contains(nowValue)){
            // The same language entry is already stored and nothing was swapped out, so nothing is
            // uploaded and Freshchat is not called either.
            if (!removedOtherLanguage){ // token没有切换, 列表中已经存在
                AppLogger.instance.logSilently(LogTags.INSTANCE.getFcmTag(),  "FCM token已经存在，无需重复上传 "+nowValue);
                return;
            }else{ // token切换了语言
                AppLogger.instance.logSilently(LogTags.INSTANCE.getFcmTag(), "FCM token已存在其他，需更新token列表 "+removedOtherLanguage);
            }
        }
        // Stops a second copy when the entry was already present but an opposite-language entry
        // still had to be removed.
        if (!tokenList.contains(nowValue)) tokenList.add(nowValue);
        AppLogger.instance.logSilently(LogTags.INSTANCE.getFcmTag(), "开始更新FCM Token 到 服务器 ");
        Context context2 = session.getDefault().getContext();
        if (context2 != null) {
            // Freshchat receives the raw token without the language prefix.
            FreshchatHelper.Companion.getInstance().setPushToken(value, context2);
        }
        
        // The subscription is not kept, and both callbacks only write a log line.
        session.getDefault().updateRestaurantFcmTokens(restaurant, tokenList).subscribe(
            result -> onFcmUploadSuccess(result),
            error -> onFcmUploadError(error)
        );
    }

    private static final void onFcmUploadSuccess(Unit result) {
        AppLogger.instance.logSilently(LogTags.INSTANCE.getFcmTag(), "FCM token已经存在，success");
    }

    private static final void onFcmUploadError(Throwable error) {
        AppLogger.instance.logSilently(LogTags.INSTANCE.getFcmTag(), "FCM token已经存在，faile ");
    }
}
