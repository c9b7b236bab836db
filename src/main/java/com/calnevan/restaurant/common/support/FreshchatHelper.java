/*
 * Wraps the Freshchat SDK for restaurant support. It configures the SDK, copies the signed-in
 * restaurant into the Freshchat user, and records support events. It opens conversations and FAQs
 * filtered to the merch_france tag and reads the unread count for that tag. It also routes
 * incoming push messages. A single eagerly created instance holds one ChatListener, which
 * handleNotification calls before passing a Freshchat push to the SDK. The support entry points
 * read the restaurant from AppSession and do nothing when there is none.
 */
package com.calnevan.restaurant.common.support;

import android.content.Context;

import com.freshchat.consumer.sdk.ConversationOptions;
import com.freshchat.consumer.sdk.FaqOptions;
import com.freshchat.consumer.sdk.Freshchat;
import com.freshchat.consumer.sdk.FreshchatCallbackStatus;
import com.freshchat.consumer.sdk.FreshchatConfig;
import com.freshchat.consumer.sdk.FreshchatUser;
import com.calnevan.restaurant.common.api.AppSession;
import com.calnevan.restaurant.model.Order;
import com.calnevan.restaurant.model.Restaurant;
import com.calnevan.restaurant.model.RestaurantAddress;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class FreshchatHelper {

    public static final Companion Companion = new Companion(null);

    private static final FreshchatHelper INSTANCE = new FreshchatHelper();

    /**
     * One listener slot: setListener replaces it, and null turns the callback off.
     */
    private ChatListener listener;

    public static final FreshchatHelper getInstance() {
        return INSTANCE;
    }

    /**
     * The SDK status is dropped; only the count reaches the callback.
     */
    private static final void invokeCallback(Function1<? super Integer, Unit> callback, FreshchatCallbackStatus status, int count) {
        Intrinsics.checkNotNullParameter(callback, "$callback");
        callback.invoke(Integer.valueOf(count));
    }

    public final void trackOrderSupport(Order order, Context context) {
        Intrinsics.checkNotNullParameter(order, "order");
        Intrinsics.checkNotNullParameter(context, "context");
        // Without a session restaurant nothing is tracked and no conversation is opened.
        Restaurant restaurant = AppSession.INSTANCE.getDefault().getRestaurant();
        if (restaurant == null) {
            return;
        }
        RestaurantAddress address = order.getAddress();
        RestaurantAddress phoneAddress = order.getAddress();
        // Order fields can be null, for example when the order has no address, so the event map
        // can carry null values.
        Freshchat.trackEvent(context, "Order Support", MapsKt.mapOf(TuplesKt.to("orderAddress", address == null ? null : address.getDescription()), TuplesKt.to("orderNumber", order.getOrderNumber()), TuplesKt.to("phoneNumber", phoneAddress != null ? phoneAddress.getPhoneNumber() : null), TuplesKt.to("status", order.getStatus()), TuplesKt.to("restaurantId", restaurant.getId()), TuplesKt.to("restaurantPhoneNumber", restaurant.getPhoneNumber())));
        showConversations(context);
    }

    /** Opens the support conversations of the "merch_france" tag. */
    public final void showConversations(Context context) {
        Freshchat.showConversations(context, new ConversationOptions().filterByTags(CollectionsKt.listOf("merch_france"), ""));
    }

    public final boolean handleNotification(Context context, RemoteMessage message) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(message, "message");
        // Returns false for other pushes so the caller can handle them itself.
        if (!Freshchat.isFreshchatNotification(message)) {
            return false;
        }
        ChatListener chatListener = this.listener;
        if (chatListener != null) {
            // The listener hears of the message before the SDK processes it.
            chatListener.onMessageReceived();
        }
        Freshchat.handleFcmMessage(context, message);
        return true;
    }

    public final void setPushToken(String token, Context context) {
        Intrinsics.checkNotNullParameter(token, "token");
        Intrinsics.checkNotNullParameter(context, "context");
        Freshchat.getInstance(context).setPushRegistrationToken(token);
    }

    public final void setListener(ChatListener chatListener) {
        this.listener = chatListener;
    }

    public final void init(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        FreshchatConfig config = new FreshchatConfig("YOUR_FRESHCHAT_APP_ID", "YOUR_FRESHCHAT_APP_KEY");
        // Points the SDK at the EU Freshchat host.
        config.setDomain("msdk.eu.freshchat.com");
        config.setCameraCaptureEnabled(true);
        config.setGallerySelectionEnabled(true);
        config.setResponseExpectationEnabled(true);
        Freshchat.getInstance(context).init(config);
    }

    public final void showFaqs(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        Restaurant restaurant = AppSession.INSTANCE.getDefault().getRestaurant();
        if (restaurant == null) {
            return;
        }
        // Records the same Order Support event name as trackOrderSupport, but with only the
        // restaurant fields.
        Freshchat.trackEvent(context, "Order Support", MapsKt.mapOf(TuplesKt.to("restaurantId", restaurant.getId()), TuplesKt.to("restaurantPhoneNumber", restaurant.getPhoneNumber())));
        List<String> tags = CollectionsKt.listOf("merch_france");
        // The FAQ list and its contact-us entry are both limited to the merch_france tag.
        Freshchat.showFAQs(context, new FaqOptions().showContactUsOnFaqScreens(true).filterByTags(tags, "", FaqOptions.FilterType.CATEGORY).filterContactUsByTags(CollectionsKt.listOf("merch_france"), ""));
    }

    public final void getUnreadCount(Context context, final Function1<? super Integer, Unit> callback) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(callback, "callback");
        Freshchat.getInstance(context).getUnreadCountAsync((status, count) -> invokeCallback(callback, status, count), CollectionsKt.listOf("merch_france"));
    }

    public final void updateUser(Restaurant restaurant, Context context) {
        try {
            Intrinsics.checkNotNullParameter(context, "context");
            // A non-null restaurant fills the Freshchat user; null clears it with resetUser
            // instead.
            if (restaurant != null) {
                FreshchatUser user = Freshchat.getInstance(context).getUser();
                Intrinsics.checkNotNullExpressionValue(user, "getInstance(context).user");
                user.setFirstName(restaurant.getName());
                // The last name is a single space, not empty.
                user.setLastName(" ");
                FirebaseUser firebaseUser = AppSession.INSTANCE.getDefault().getFirebaseUser();
                user.setEmail(firebaseUser == null ? null : firebaseUser.getEmail());
                // The phone country code is always +33, whatever the restaurant's number.
                user.setPhone("+33", restaurant.getPhoneNumber());
                Freshchat.getInstance(context).setUser(user);
                return;
            }
            Freshchat.resetUser(context);
        } catch (Throwable throwable) {
            // Any throwable leaves unchanged, including checked ones that the method does not
            // declare.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public interface ChatListener {
        void onMessageReceived();
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Returns the same eagerly created instance as the static getInstance.
         */
        public final FreshchatHelper getInstance() {
            return FreshchatHelper.getInstance();
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
