/*
 * Application object that prepares shared state and turns push messages into screens and
 * notifications. attachBaseContext initialises PreferenceUtil and wraps the context for the chosen
 * locale. onCreate stores the static appContext, sets up SkinManager and records the screen size.
 * Each message from onMessage goes to handlePushMessage, which parses it as JSON and branches on
 * ums.msgdo: Alarm opens or feeds RTAlarmActivity, Calling opens CallUnlockActivity or
 * CallTransferActivity, Notice posts a notification, and Info is only logged. lastCallSn and
 * lastCallDevId remember the call that opened CallTransferActivity, so a later hang-up for that
 * same call can close it.
 */
package com.zendafen.shapp.base;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.zalsabex.core.SkinManager;
import com.zalsabex.core.attr.SkinViewCallback;
import com.zendafen.shapp.R;
import com.zendafen.shapp.customview.CustomTitleBar;
import com.zendafen.shapp.module.info.MsgDetailActivity;
import com.zendafen.shapp.module.main.MainActivity;
import com.zendafen.shapp.module.wakeable.CallTransferActivity;
import com.zendafen.shapp.module.wakeable.CallUnlockActivity;
import com.zendafen.shapp.module.wakeable.RTAlarmActivity;
import com.zendafen.shapp.util.AppUtil;
import com.zendafen.shapp.util.LocaleUtil;
import com.zendafen.shapp.util.PreferenceUtil;
import com.tormetix.nadklib.RNApp;

import org.json.JSONObject;

public class UIApplication extends RNApp {
    private static String TAG = "UIApplication";
    /**
     * Assigned in onCreate and read statically elsewhere, including by Theme's constants, so it is
     * null until the application has been created.
     */
    public static Context appContext = null;


    /**
     * screenHeight includes the status bar height. Both values are set once, in onCreate.
     */
    public static int screenWidth;
    public static int screenHeight;
    private String skinName;

    /**
     * Serial and device id of the call that last opened CallTransferActivity. A Hangup carrying
     * the same pair closes that screen.
     */
    private String lastCallSn = null;
    private int lastCallDevId = -1;

    /**
     * Always uses notification id 1, so each new notice replaces the previous one. With request
     * code 0, FLAG_UPDATE_CURRENT puts the new intent's extras into an existing PendingIntent for
     * an equal intent, so the notification opens the latest message.
     */
    private void showNotification(String title, String content, Intent intent) {
        NotificationManager nm = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);

        PendingIntent pi = PendingIntent.getActivity(appContext, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext);
        Notification notification = builder.setSmallIcon(R.drawable.info_notice)
                .setContentTitle(title).setContentText(content).setContentIntent(pi).build();
        // Sound, vibration and lights use the system defaults, and FLAG_AUTO_CANCEL removes the
        // notice once it is tapped.
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.defaults |= Notification.DEFAULT_LIGHTS;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        nm.notify(1, notification);
    }

    /**
     * Any parse error or runtime exception is caught and printed, so a bad message is dropped
     * without crashing the app.
     */
    private void handlePushMessage(String content) {
        // Used as a prefix for per-user preference keys, such as the user name followed by
        // "_alarmNotice".
        String userName = PreferenceUtil.getString("UserName", "");
        try {
            if (MainActivity.instance != null) {
                // Runs before parsing, so MainActivity is refreshed even when the content is not
                // valid JSON.
                MainActivity.instance.onEvent(null);
            }
            JSONObject data = new JSONObject(content);
            String title = data.optString("title");
            String description = data.optString("description");
            // optJSONObject returns null when ums is missing or is not an object; such messages
            // cause nothing beyond the refresh above.
            JSONObject umsObject = data.optJSONObject("ums");
            if (umsObject != null) {
                String msgDo = umsObject.optString("msgdo");
                String msgId = umsObject.optString("msgid");
                String method = umsObject.optString("method");
                JSONObject params = umsObject.optJSONObject("params");
                if (TextUtils.equals(msgDo, "Alarm")) {
                    if (params != null) {
                        String sn = params.optString("sn");
                        long time = params.optLong("time");
                        // A missing state becomes -1, which takes the full-screen alarm path below
                        // rather than the toast.
                        int state = params.optInt("state", -1);
                        // Per-user switch that defaults to on. When it is off, the alarm is
                        // dropped with no toast and no screen.
                        if (!PreferenceUtil.getBoolean(userName + "_alarmNotice", true)) {
                            return;
                        }
                        // State 0 is shown only as a long toast of the description.
                        if (state == 0) {
                            AppUtil.showToast(appContext, description, Toast.LENGTH_LONG);
                        } else {
                            long timeStamp = System.currentTimeMillis()/1000;
                            // time is in seconds, like timeStamp. For example, a message sent at
                            // 1000 and handled at 1301 gives 301 > 300, so it is dropped; alarms
                            // older than five minutes never open a screen.
                            if (timeStamp - time > 300) {
                                return;
                            }
                            // A new RTAlarmActivity starts unless one is in front and registered
                            // as currentWakeable. In that case the alarm is added to the open
                            // screen instead of restarting it.
                            if (!RTAlarmActivity.isInForeground(RTAlarmActivity.class)
                                    || RTAlarmActivity.currentWakeable == null) {
                                Intent i = new Intent(appContext, RTAlarmActivity.class);
                                i.putExtra("data", data.toString());
                                i.putExtra("SN", sn);
                                i.putExtra("sAlarmId", msgId);
                                // NEW_TASK is required to start an activity from the application
                                // context. CLEAR_TOP brings an existing instance to the top of its
                                // task.
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                appContext.startActivity(i);
                            } else {
                                ((RTAlarmActivity) RTAlarmActivity.currentWakeable).addAlarm(data);
                            }
                        }
                    }
                } else if (TextUtils.equals(msgDo, "Calling")) {
                    // Same five-minute age check as for alarms, applied before the method is
                    // examined.
                    long time = params.optLong("time");
                    long timeStamp = System.currentTimeMillis()/1000;
                    if (timeStamp - time > 300) {
                        return;
                    }
                    if (method.equals("fdMsg.Bell_Ring")) {
                        if(params == null) {
                            return;
                        }
                        String sn = params.optString("sn");
                        int devId = params.optInt("id");
                        String state = params.optString("state");
                        String type = params.optString("type");
                        // While CallUnlockActivity.instance is set, further bell rings are
                        // ignored, so only one unlock screen opens.
                        if(CallUnlockActivity.instance != null) {
                            return;
                        }
                        Intent i = new Intent(appContext, CallUnlockActivity.class);
                        i.putExtra("data", data.toString());
                        i.putExtra("SN", sn);
                        i.putExtra("devId", devId);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        appContext.startActivity(i);
                    } else if (TextUtils.equals(method, "fdMsg.Vt_Ring")) {
                        if(params == null) {
                            return;
                        }
                        String sn = params.optString("sn");
                        int devId = params.optInt("id");
                        String state = params.optString("state");
                        // When the transfer screen is in front, another Invite is ignored. A
                        // Hangup closes the screen only if it is for the call that opened it. An
                        // Answer closes it unless its call is already connected.
                        if(CallTransferActivity.isInForeground(CallTransferActivity.class)){
                            if (TextUtils.equals(state, "Invite")) {
                                return;
                            } else if (TextUtils.equals(state, "Hangup")) {
                                if (TextUtils.equals(lastCallSn, sn) && lastCallDevId == devId) {
                                    CallTransferActivity.instance.finish();
                                    return;
                                }
                            } else if (TextUtils.equals(state, "Answer")) {
                                if (CallTransferActivity.instance != null && CallTransferActivity.instance.isConnected()) {
                                    return;
                                }
                                CallTransferActivity.instance.finish();
                                return;
                            }
                        }
                        // A Hangup or Answer that reaches this point needs no action; only an
                        // Invite or another state goes on to open a screen.
                        if (TextUtils.equals(state, "Hangup")) {
                            return;
                        } else if (TextUtils.equals(state, "Answer")) {
                            return;
                        }
                        // An existing instance that is not in front also prevents a second one
                        // from opening.
                        if(CallTransferActivity.instance != null) {
                            return;
                        }
                        Intent i = new Intent(appContext, CallTransferActivity.class);
                        i.putExtra("data", data.toString());
                        i.putExtra("SN", sn);
                        i.putExtra("devId", devId);
                        // Recorded only when a screen is actually started, so a later Hangup is
                        // matched against this call.
                        lastCallSn = sn;
                        lastCallDevId = devId;
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        appContext.startActivity(i);
                    }
                } else if (TextUtils.equals(msgDo, "Notice")) {
                    // Notice only posts a notification; tapping it opens MsgDetailActivity. The
                    // main notice view was already refreshed at the top.
                    Intent i = new Intent(appContext, MsgDetailActivity.class);
                    i.putExtra("data", msgId);
                    i.putExtra("msgTitle", title);
                    // optLong gives 0 when time is missing.
                    i.putExtra("msgTime", params.optLong("time"));
                    i.putExtra("msgContent", description);
                    showNotification(title, description, i);
                } else if (TextUtils.equals(msgDo, "Info")) {
                    // Authorization requests are only logged; nothing is opened or shown.
                    if (method.equals("uaMsg.Auth_Request")) {
                        Log.d(TAG, "申请授权消息 -- " + content);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMessage(String content) {
        super.onMessage(content);
        Log.e(TAG, "content == " + content);
        handlePushMessage(content);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Initialised with the raw base context before the locale wrap, so PreferenceUtil is ready
        // for the skinName read in onCreate and for the activities.
        PreferenceUtil.init(base);
        super.attachBaseContext(LocaleUtil.getInstance().wrapContext(base));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.appContext = this;
        SkinManager.getInstance().init(this);
        skinName = PreferenceUtil.getString("skinName", null);
        // A stored non-empty skin name means a skin is in use, so the title bar's right image is
        // registered to follow the skin attribute. Otherwise every skin setting is reset.
        if (!TextUtils.isEmpty(skinName)) {
            SkinManager.getInstance().registerAttrListener(R.attr.right_image_drawable,
                    new SkinViewCallback<CustomTitleBar>() {
                        @Override
                        public void apply(int attrValueRefId, CustomTitleBar skinView, Drawable attrValueRefDrawable) {
                            // Replaces the title bar's right-hand image with the skin's drawable
                            // whenever the attribute is applied.
                            skinView.getTitleBarRight().setImageDrawable(attrValueRefDrawable);
                        }
                    });
        } else {
            SkinManager.getInstance().resetAll();
        }

        int width = AppUtil.getScreenWidth(appContext);
        int height = AppUtil.getScreenHeight(appContext);
        // Adds the status bar to the reported height; for example, 1920 plus 72 gives a
        // screenHeight of 1992.
        height += AppUtil.getStatusBarHeight(appContext);
        screenWidth = width;
        screenHeight = height;
    }
}
