/*
 * Event posted on EventBus and read by XPushController. type names the backend (1, 4, 16 or 32)
 * and msgType the kind (10000 message, 10001 token). Only the token field matching type is read.
 */
package com.tormetix.event;

public class PushMessageEvent {
    private int type;
    private int msgType;
    private String message;
    /**
     * Token fields start null; the producer sets only the one matching type, through its setter,
     * after construction.
     */
    private String mqToken;
    private String hwToken;
    private String xmRegId;
    private String jgRegId;

    public PushMessageEvent(int type, int msgType, String message) {
        this.type = type;
        this.msgType = msgType;
        this.message = message;
    }

    public int getType() {
        return type;
    }

    public int getMsgType() {
        return msgType;
    }

    public String getMessage() {
        return message;
    }

    public String getMqToken() {
        return mqToken;
    }

    public void setMqToken(String token) {
        this.mqToken = token;
    }

    public String getHwToken() {
        return hwToken;
    }

    public void setHwToken(String token) {
        this.hwToken = token;
    }

    public String getXmRegId() {
        return xmRegId;
    }

    public void setXmRegId(String token) {
        this.xmRegId = token;
    }

    public String getJgRegId() {
        return jgRegId;
    }

    public void setJgRegId(String token) {
        this.jgRegId = token;
    }

    @Override
    public String toString() {
        // Includes the token fields, so logging the event, as XPushController does, writes them to
        // the log.
        return "PushMessageEvent{" +
                "type=" + type +
                ", msgType=" + msgType +
                ", message='" + message + '\'' +
                ", mqtoken='" + mqToken + '\'' +
                ", hwtoken='" + hwToken + '\'' +
                ", xmregId='" + xmRegId + '\'' +
                ", jgregId='" + jgRegId + '\'' +
                '}';
    }
}
