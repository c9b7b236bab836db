// Stand-in for the Huawei HMS Push Kit, written for this app: a push message as handed to
// HmsMessageService. The data payload is a JSON object string (getData) and a map (getDataOfMap).
// Tests build one with RemoteMessage.Builder; built messages carry no notification part.
package com.huawei.hms.push;

import org.json.JSONObject;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class RemoteMessage {

    private final String from;
    private final String to;
    private final String collapseKey;
    private final String messageId;
    private final String messageType;
    private final long sentTime;
    private final int ttl;
    private final String token;
    private final Map<String, String> data;
    private final Notification notification;

    private RemoteMessage(Builder builder) {
        this.from = null;
        this.to = builder.to;
        this.collapseKey = builder.collapseKey;
        this.messageId = builder.messageId;
        this.messageType = builder.messageType;
        this.sentTime = System.currentTimeMillis();
        this.ttl = builder.ttl;
        this.token = null;
        this.data = Collections.unmodifiableMap(new LinkedHashMap<>(builder.data));
        this.notification = null;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public String getCollapseKey() {
        return collapseKey;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getMessageType() {
        return messageType;
    }

    public long getSentTime() {
        return sentTime;
    }

    public int getTtl() {
        return ttl;
    }

    public String getToken() {
        return token;
    }

    /** The data payload as a JSON object string ("{}" when empty). */
    public String getData() {
        return new JSONObject(data).toString();
    }

    public Map<String, String> getDataOfMap() {
        return data;
    }

    /** The notification part, or null when the message has none. */
    public Notification getNotification() {
        return notification;
    }

    /**
     * Only title and body are kept; the Push Kit Notification also exposes icon, colour, sound,
     * click action and more.
     */
    public static class Notification {

        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }

    public static class Builder {

        private final String to;
        private final Map<String, String> data = new LinkedHashMap<>();
        private String collapseKey;
        private String messageId;
        private String messageType;
        private int ttl;

        public Builder(String to) {
            this.to = to;
        }

        public Builder addData(String key, String value) {
            if (key == null) {
                throw new IllegalArgumentException("add data failed, key is null.");
            }
            data.put(key, value);
            return this;
        }

        public Builder setData(Map<String, String> map) {
            data.clear();
            if (map != null) {
                data.putAll(map);
            }
            return this;
        }

        public Builder clearData() {
            data.clear();
            return this;
        }

        public Builder setCollapseKey(String collapseKey) {
            this.collapseKey = collapseKey;
            return this;
        }

        public Builder setMessageId(String messageId) {
            this.messageId = messageId;
            return this;
        }

        public Builder setMessageType(String messageType) {
            this.messageType = messageType;
            return this;
        }

        public Builder setTtl(int ttl) {
            this.ttl = ttl;
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(this);
        }
    }
}
