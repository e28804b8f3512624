// Stands for the Xiaomi push SDK's message (com.xiaomi.mipush.sdk.MiPushMessage), with the SDK's method names.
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
    public String getContent() {
        return content;
    }

    /** The alias the message was sent to, or null. */
    public String getAlias() {
        return alias;
    }

    /** The topic the message was sent to, or null. */
    public String getTopic() {
        return topic;
    }

    @Override
    public String toString() {
        return "MiPushMessage{id=" + messageId + ", alias=" + alias + ", topic=" + topic + ", content=" + content + "}";
    }
}
