// Stand-in for the Freshchat SDK, written for this app: a local chat service. One instance lives
// per Application (a new Application, as in a new test, starts fresh). It keeps the config, the
// user and the push token, counts unread agent messages that arrive by FCM, and opens plain
// stand-in screens for conversations and FAQs. Opening conversations marks every message read.
// Unread count changes are announced with a local broadcast, FRESHCHAT_UNREAD_MESSAGE_COUNT_CHANGED.
package com.freshchat.consumer.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.freshchat.consumer.sdk.activity.ConversationListActivity;
import com.freshchat.consumer.sdk.activity.FAQCategoryListActivity;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Freshchat {

    /** Local broadcast action sent whenever the unread message count changes. */
    public static final String FRESHCHAT_UNREAD_MESSAGE_COUNT_CHANGED =
            "com.freshchat.consumer.sdk.FRESHCHAT_UNREAD_MESSAGE_COUNT_CHANGED";

    private static final String TAG = "Freshchat";
    private static final Object LOCK = new Object();
    private static Freshchat instance;

    private final Context application;
    private FreshchatConfig config;
    private FreshchatUser user = new FreshchatUser();
    private String pushToken;
    private int unreadCount;

    private Freshchat(Context application) {
        this.application = application;
    }

    /** The instance for this context's Application, made fresh when the Application changes. */
    public static Freshchat getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (app == null) {
            app = context;
        }
        synchronized (LOCK) {
            if (instance == null || instance.application != app) {
                instance = new Freshchat(app);
            }
            return instance;
        }
    }

    public void init(FreshchatConfig config) {
        synchronized (this) {
            this.config = config;
        }
    }

    /** A copy of the current user; pass it to setUser to save changes. */
    public FreshchatUser getUser() {
        synchronized (this) {
            return user.copy();
        }
    }

    public Freshchat setUser(FreshchatUser user) {
        synchronized (this) {
            this.user = user == null ? new FreshchatUser() : user.copy();
        }
        return this;
    }

    public void setPushRegistrationToken(String token) {
        synchronized (this) {
            this.pushToken = token;
        }
    }

    /** Clears the user and their messages; the config and push token stay. */
    public static void resetUser(Context context) {
        Freshchat freshchat = getInstance(context);
        synchronized (freshchat) {
            freshchat.user = new FreshchatUser();
            freshchat.unreadCount = 0;
        }
        freshchat.announceUnreadCount();
    }

    public static void trackEvent(Context context, String eventName, Map<String, ?> properties) {
        // Only logs the event, while the SDK sends it to Freshchat; nothing here is stored.
        getInstance(context);
        Log.d(TAG, "trackEvent " + eventName + " " + properties);
    }

    /** True when the message data names Freshchat as its source (e.g. "source" = "freshchat"). */
    public static boolean isFreshchatNotification(RemoteMessage message) {
        if (message == null) {
            return false;
        }
        Map<String, String> data = message.getData();
        if (data == null) {
            return false;
        }
        String source = data.get("source");
        return source != null && source.trim().toLowerCase(Locale.ROOT).startsWith("freshchat");
    }

    /** Takes in a Freshchat push message: one more unread message. Other messages are ignored. */
    public static void handleFcmMessage(Context context, RemoteMessage message) {
        if (!isFreshchatNotification(message)) {
            return;
        }
        Freshchat freshchat = getInstance(context);
        synchronized (freshchat) {
            // Only the count changes: unlike the SDK, no notification is shown and the message
            // itself is not kept.
            freshchat.unreadCount++;
        }
        freshchat.announceUnreadCount();
    }

    public static void showConversations(Context context) {
        showConversations(context, new ConversationOptions());
    }

    /** Opens the stand-in conversation screen and marks all messages read. */
    public static void showConversations(Context context, ConversationOptions options) {
        Freshchat freshchat = getInstance(context);
        Intent intent = new Intent(context, ConversationListActivity.class);
        if (options != null) {
            intent.putStringArrayListExtra(ConversationListActivity.EXTRA_TAGS,
                    new ArrayList<>(options.getTags()));
            intent.putExtra(ConversationListActivity.EXTRA_TITLE, options.getFilteredViewTitle());
        }
        start(context, intent);
        freshchat.markAllRead();
    }

    /** Opens the stand-in FAQ screen. */
    public static void showFAQs(Context context, FaqOptions options) {
        getInstance(context);
        Intent intent = new Intent(context, FAQCategoryListActivity.class);
        if (options != null) {
            intent.putStringArrayListExtra(FAQCategoryListActivity.EXTRA_TAGS,
                    new ArrayList<>(options.getTags()));
            intent.putExtra(FAQCategoryListActivity.EXTRA_TITLE, options.getFilteredViewTitle());
            intent.putExtra(FAQCategoryListActivity.EXTRA_FILTER_TYPE, options.getFilteredType().name());
            intent.putExtra(FAQCategoryListActivity.EXTRA_SHOW_CONTACT_US,
                    options.isShowContactUsOnFaqScreens());
        }
        start(context, intent);
    }

    public void getUnreadCountAsync(UnreadCountCallback callback) {
        getUnreadCountAsync(callback, null);
    }

    /** Calls back on the main thread with STATUS_SUCCESS and the unread count (all tags). */
    public void getUnreadCountAsync(final UnreadCountCallback callback, List<String> tags) {
        if (callback == null) {
            return;
        }
        final int count;
        synchronized (this) {
            // The tags argument is never read, so the count covers every message, whereas the SDK
            // counts only conversations with the given tags.
            count = unreadCount;
        }
        new Handler(Looper.getMainLooper()).post(
                () -> callback.onResult(FreshchatCallbackStatus.STATUS_SUCCESS, count));
    }

    void markAllRead() {
        boolean changed;
        synchronized (this) {
            changed = unreadCount != 0;
            unreadCount = 0;
        }
        if (changed) {
            announceUnreadCount();
        }
    }

    private void announceUnreadCount() {
        LocalBroadcastManager.getInstance(application)
                .sendBroadcast(new Intent(FRESHCHAT_UNREAD_MESSAGE_COUNT_CHANGED));
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
