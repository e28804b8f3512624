// Stands for the Xiaomi push SDK's message (com.xiaomi.mipush.sdk.MiPushMessage), named as the app calls it.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {
    private final String messageId;
    private final String content;
    private final String alias;
    private final String topic;

    MiPushMessage(String messageId, String content, String alias, String topic) {
        this.messageId = messageId;
        this.content = content;
        this.alias = alias;
        this.topic = topic;
    }

    /** The payload. */
    public String c() {
        return content;
    }

    /** The alias the message was sent to, or null. */
    public String d() {
        return alias;
    }

    /** The topic the message was sent to, or null. */
    public String e() {
        return topic;
    }

    @Override
    public String toString() {
        return "MiPushMessage{id=" + messageId + ", alias=" + alias + ", topic=" + topic + ", content=" + content + "}";
    }
}
