/*
 * Starts and stops live video in an RTVView. It asks AdkBridge for stream details, then passes
 * them to the view's renderer through TaskHelper tasks. Every start variant goes through one
 * routine that sends a device.GetVideoInfo request. The reply carries either connection data at
 * once or an async id "at". For an async id, the id is stored as the view's int tag, and a
 * main-looper Handler polls AdkBridge.getAsyncResult with it until the code is no longer 13001. A
 * positive int tag marks a pending request; starting again or stopping clears it and removes its
 * queued polls.
 */
package com.tormetix.rnadk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.zendafen.ui.rtv.RTVParam;
import com.zendafen.ui.rtv.RTVView;
import com.tormetix.task.TaskHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoHelper {

    /**
     * Each message carries the view in obj and the request id in what. It is acted on only while
     * what still equals the view's current tag, so polls for a cancelled or replaced request are
     * logged and dropped.
     */
    private static Handler messageHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.obj != null && msg.obj instanceof RTVView) {
                RTVView rtvView = (RTVView) msg.obj;
                int tag = rtvView.getIntTag();
                if (msg.what == tag) {
                    try {
                        String result = AdkBridge.getAsyncResult(msg.what);
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.optInt("code");
                        // The tag is left set on this branch so the re-posted message still
                        // matches; any other code ends the request below.
                        if (code == 13001) {
                            // not ready yet, poll again
                            messageHandler.sendMessageDelayed(messageHandler.obtainMessage(msg.what, rtvView), 250);
                            return true;
                        }

                        if (code == 0) {
                            startRender(rtvView, jsonObject.getJSONObject("data"));
                        } else {
                            rtvView.setPlayState(RTVView.PlayState.PLAY_FAILED);
                            rtvView.setPlayFailedCode(code);
                        }
                        // Clearing the tag marks the request done, so any later message with this
                        // id is ignored.
                        rtvView.setIntTag(0);
                        return true;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        rtvView.setPlayState(RTVView.PlayState.PLAY_FAILED);
                        return true;
                    }
                } else {
                    Log.w("ADKVideoHelper", "startVideo(): ignored process of intTag = " + tag + ", at = " + msg.what);
                }
            } else {
                Log.w("ADKVideoHelper", "startVideo(): invalid msg.what = " + msg.what + ", msg.obj = " + msg.obj);
            }
            return true;
        }
    });

    public static int startVideoBySn(RTVView rtvView, String gwSn, int ipcId) {
        return startVideoInternal(rtvView, gwSn, ipcId, "", 0, -1, -1, -1);
    }

    private static int startVideoInternal(final RTVView rtvView, final String gwSn, final int ipcId, final String ip, final int port,
                                          final int ipcChannel, final int alarmSrcId, final int devSrcId) {
        // Returns -1 for no view, -2 for bad arguments and -3 for an unparseable reply. Otherwise
        // it returns the bridge's code, where 0 means rendering was started or scheduled.
        if (rtvView == null) {
            Log.e("ADKVideoHelper", "startVideo(): null rtvView");
            return -1;
        } else if (TextUtils.isEmpty(gwSn) || (ipcId < 0 && TextUtils.isEmpty(ip) && alarmSrcId < 0 && devSrcId < 0)) {
            Log.e("ADKVideoHelper", "startVideo(): invalid gwSn, ipcId or ip");
            return -2;
        }

        final int intTag = rtvView.getIntTag();
        // Any earlier pending request on this view is cancelled first, so its polls cannot start
        // rendering over the new one.
        if (intTag > 0) {
            rtvView.setPlayState(RTVView.PlayState.PLAY_STOP);
            messageHandler.removeMessages(intTag);
            rtvView.setIntTag(0);
        }

        // Unused selectors are still sent, as -1, an empty ip or port 0, and the device side picks
        // the one that applies.
        String funcParams = "{\"method\":\"device.GetVideoInfo\", \"params\":{\"sn\":\""
                + gwSn + "\", \"did\":" + ipcId
                + ", \"ip\":\"" + ip
                + "\", \"port\":" + port
                + ", \"chan\":" + ipcChannel
                + ", \"alarmSrcDid\":" + alarmSrcId
                + ", \"devSrcDid\":" + devSrcId
                + "}}";
        String result = AdkBridge.readItem(funcParams);

        try {
            JSONObject resObj = new JSONObject(result);
            // optInt gives 0 when "code" is absent, and that counts as success here.
            int code = resObj.optInt("code");

            if (code == 0) {
                rtvView.setPlayState(RTVView.PlayState.PLAY_INIT);
                int at = resObj.optInt("at", 0);
                // For example, at = 42 sets the view's tag to 42 and posts the first poll with
                // what = 42 after 500 ms. Later polls repeat every 250 ms.
                if (at > 0) { // wait
                    rtvView.setIntTag(at);
                    messageHandler.sendMessageDelayed(messageHandler.obtainMessage(at, rtvView), 500);
                } else { // do start render
                    JSONObject data = resObj.getJSONObject("data");
                    startRender(rtvView, data);
                }
            }
            // A non-zero code is returned without changing the view's play state.
            return code;
        } catch (JSONException e) {
            e.printStackTrace();
            return -3;
        }
    }

    /**
     * ip_n is sent in the sn field, so it must be non-empty; ip_c fills the ip field.
     */
    public static int startVideoByIp(RTVView rtvView, String ip_n, String ip_c, int port, int ipcChannel) {
        return startVideoInternal(rtvView, ip_n, -1, ip_c, port, ipcChannel, -1, -1);
    }

    public static int startAlarmVideo(RTVView rtvView, String gwSn, int alarmSrcId) {
        return startVideoInternal(rtvView, gwSn, -1, "", 0, -1, alarmSrcId, -1);
    }

    public static int startDevSrcVideo(RTVView rtvView, String gwSn, int devSrcId) {
        return startVideoInternal(rtvView, gwSn, -1, "", 0, -1, -1, devSrcId);
    }

    /**
     * The RTVParam is built inside the queued task, not on the caller's thread. Fields missing
     * from data become "" or 0 through optString/optInt.
     */
    private static void startRender(final RTVView rtvView, final JSONObject data) {
        TaskHelper.addTask(new TaskHelper.Task("real") {
            @Override
            public void run() {
                String ip = data.optString("ip");
                int port = data.optInt("port");
                String user = data.optString("name");
                String pass = data.optString("pass");
                int channel = data.optInt("chan");

                RTVParam rtvParam = new RTVParam(ip, port, channel, user, pass);
                rtvView.startRender0(rtvParam);
            }
        });
    }

    public static void stopVideo(RTVView rtvView) {
        stopVideo(rtvView, false);
    }

    public static void stopVideo(final RTVView rtvView, boolean isClose) {
        if (rtvView == null) {
            Log.e("ADKVideoHelper", "stopVideo(): null rtvView");
            return;
        }

        // Same cancellation as in startVideoInternal, so a poll that finishes later cannot begin
        // rendering after the stop.
        int intTag = rtvView.getIntTag();
        if (intTag > 0) {
            rtvView.setPlayState(RTVView.PlayState.PLAY_STOP);
            messageHandler.removeMessages(intTag);
            rtvView.setIntTag(0);
        }

        // The renderer is stopped through a TaskHelper task labelled "real", like startRender, not
        // directly on this thread.
        TaskHelper.addTask(new TaskHelper.Task("real") {
            @Override
            public void run() {
                rtvView.stopRender0(false);
            }
        });
    }

    public static int answerCall(RTVView rtvView, String gwSn, int ipcId) {
        // startTalk() runs first and must return 1. Only then, and only for a positive ipcId, is
        // the Answer command written; otherwise -1 is returned.
        if (rtvView != null && rtvView.startTalk() == 1 && ipcId > 0) { // start talk-back instantly
            String funcParams = "{\"method\":\"device.Control\",\"params\":{\"sn\":\""
                    + gwSn + "\",\"did\":" + ipcId + ",\"act\":\"call\",\"params\":{\"call\":\"Answer\"}}}";
            AdkBridge.writeItem(funcParams);
            return 0;
        }
        return -1;
    }

    public static int hangUpCall(RTVView rtvView, String gwSn, int ipcId) {
        // Mirrors answerCall: stopTalk() must return 1 and ipcId must be positive before the
        // Hangup command is written.
        if (rtvView != null && rtvView.stopTalk() == 1 && ipcId > 0) {
            String funcParams = "{\"method\":\"device.Control\",\"params\":{\"sn\":\""
                    + gwSn + "\",\"did\":" + ipcId + ",\"act\":\"call\",\"params\":{\"call\":\"Hangup\"}}}";
            AdkBridge.writeItem(funcParams);
            return 0;
        }
        return -1;
    }
}
