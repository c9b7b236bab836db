// Stand-in for the Firebase Android SDK (firebase-messaging), written for this app: not the real
// library. A received push message, read from the extras Bundle it arrives in: reserved keys
// ("from", "google.*", "gcm.*", "message_type", "collapse_key") describe the message, the other
// string extras are its data, and "gcm.n.*" keys (e.g. "gcm.n.title", "gcm.n.body",
// "gcm.n.sound") make up the notification part.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Unlike the SDK's RemoteMessage, this one is not Parcelable, and its Notification reads only the
 * title, body and sound. Icon, color, click action, channel, image and localized text are not
 * read.
 */
public class RemoteMessage {

    private final Bundle bundle;
    private Map<String, String> data;
    private Notification notification;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle == null ? new Bundle() : new Bundle(bundle);
    }

    @SuppressWarnings("deprecation")
    public synchronized Map<String, String> getData() {
        if (data == null) {
            Map<String, String> map = new HashMap<>();
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value instanceof String && !isReserved(key)) {
                    map.put(key, (String) value);
                }
            }
            data = Collections.unmodifiableMap(map);
        }
        return data;
    }

    public String getFrom() {
        return bundle.getString("from");
    }

    public String getTo() {
        return bundle.getString("google.to");
    }

    public String getMessageId() {
        String id = bundle.getString("google.message_id");
        return id != null ? id : bundle.getString("message_id");
    }

    public String getMessageType() {
        return bundle.getString("message_type");
    }

    public byte[] getRawData() {
        return bundle.getByteArray("rawData");
    }

    /** Null when the message has no notification part. */
    public synchronized Notification getNotification() {
        // Any gcm.n. or gcm.notification. key gives a Notification here. The SDK builds one only
        // when the message is flagged as a notification, which means gcm.n.e is set to 1.
        if (notification == null) {
            for (String key : bundle.keySet()) {
                if (key.startsWith("gcm.n.") || key.startsWith("gcm.notification.")) {
                    notification = new Notification(bundle);
                    break;
                }
            }
        }
        return notification;
    }

    private static boolean isReserved(String key) {
        return key.startsWith("google.") || key.startsWith("gcm.") || key.equals("from")
                || key.equals("message_type") || key.equals("collapse_key");
    }

    public static class Notification {
        private final String title;
        private final String body;
        private final String sound;

        Notification(Bundle bundle) {
            title = read(bundle, "title");
            body = read(bundle, "body");
            String sound2 = read(bundle, "sound2");
            sound = sound2 != null ? sound2 : read(bundle, "sound");
        }

        private static String read(Bundle bundle, String name) {
            String value = bundle.getString("gcm.n." + name);
            return value != null ? value : bundle.getString("gcm.notification." + name);
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        public String getSound() {
            return sound;
        }
    }

    /** Builds a message for the given recipient (kept as getTo()). */
    public static class Builder {
        private final Bundle bundle = new Bundle();
        private final Map<String, String> data = new HashMap<>();

        public Builder(String to) {
            if (to == null || to.isEmpty()) {
                throw new IllegalArgumentException("Invalid to: " + to);
            }
            bundle.putString("google.to", to);
        }

        public Builder addData(String key, String value) {
            data.put(key, value);
            return this;
        }

        public Builder setData(Map<String, String> data) {
            this.data.clear();
            this.data.putAll(data);
            return this;
        }

        public Builder setMessageId(String messageId) {
            bundle.putString("google.message_id", messageId);
            return this;
        }

        public Builder setMessageType(String messageType) {
            bundle.putString("message_type", messageType);
            return this;
        }

        public RemoteMessage build() {
            Bundle extras = new Bundle();
            for (Map.Entry<String, String> entry : data.entrySet()) {
                extras.putString(entry.getKey(), entry.getValue());
            }
            extras.putAll(bundle);
            return new RemoteMessage(extras);
        }
    }
}
