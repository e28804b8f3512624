/*
 * Carries the connection settings for one real-time video channel (host, port, channel,
 * credentials, plus connection mode and subtype that start at 1) and moves them between components
 * as a Parcel or as the JSON object handed to the playback SDK. Parcel writing and reading follow
 * the same five-field order. connMode and subtype are not parceled, so a copy rebuilt from a
 * Parcel carries their defaults of 1.
 */
package com.zendafen.ui.rtv;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频参数
 */
public final class RTVParam implements Parcelable {

    private String host;
    private int port;
    private int channel;
    private String username;
    private String password;

    private int connMode = 1;
    private int subtype = 1;

    public RTVParam() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so a change to one must be
     * mirrored in the other.
     */
    public RTVParam(Parcel in) {
        host = in.readString();
        port = in.readInt();
        channel = in.readInt();
        username = in.readString();
        password = in.readString();
    }

    public RTVParam(String host, int port, int channel, String username, String password) {
        this.host = host;
        this.port = port;
        this.channel = channel;
        this.username = username;
        this.password = password;
    }

    /**
     * Builds a parameter set for a local device, filling in a fixed default username and password.
     */
    public static RTVParam genLocal(String ip, int port, int channel) {
        return new RTVParam(ip, port, channel, "admin", "admin");
    }

    public static final Creator<RTVParam> CREATOR = new Creator<RTVParam>() {
        public RTVParam readParam(Parcel in) {
            return new RTVParam(in);
        }

        public RTVParam[] newParamArray(int size) {
            return new RTVParam[size];
        }

        @Override
        public RTVParam createFromParcel(Parcel in) {
            return readParam(in);
        }

        @Override
        public RTVParam[] newArray(int size) {
            return newParamArray(size);
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public boolean equals(final Object obj) {
        // 比较host port channel三个成员
        if (obj != null && obj instanceof RTVParam) {
            RTVParam param = (RTVParam) obj;
            // Two parameters count as equal when host, port and channel match; credentials, mode
            // and subtype are ignored.
            if (param.host.equals(host) && param.port == port && param.channel == channel) {
                return true;
            }
        }
        return false;
    }

    /**
     * 连接信息
     */
    public String genConnInfo() {
        // Joins the three identity fields with dots: host "cam", port 8000 and channel 2 give
        // "cam.8000.2". Locale.US keeps the digits ASCII.
        return String.format(Locale.US, "%s.%d.%d", host, port, channel);
    }

    /**
     * Keys are the conn_* names the SDK reads. If a put fails, the stack trace is printed and the
     * partly filled object is still returned.
     */
    public JSONObject toJSONObject() {
        JSONObject ret = null;
        try {
            ret = new JSONObject();
            ret.put("conn_mode", connMode);
            ret.put("conn_ip", host);
            ret.put("conn_port", port);
            ret.put("conn_username", username);
            ret.put("conn_password", password);
            ret.put("conn_channel", channel);
            ret.put("conn_subtype", subtype);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public void updateHost(final String host) {
        this.host = host;
    }

    public void updateUser(final String user) {
        this.username = user;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(host);
        dest.writeInt(port);
        dest.writeInt(channel);
        dest.writeString(username);
        dest.writeString(password);
    }

}
