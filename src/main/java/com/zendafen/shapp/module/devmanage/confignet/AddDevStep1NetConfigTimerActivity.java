/*
 * Runs the waiting and binding step for a new camera: it starts Wi-Fi configuration through
 * LCOpenSDK_ConfigWifi (skipped in wired mode), polls the device's online state through AdkBridge,
 * and once the device reports online it sends a bind request and polls that to completion. Each
 * AdkBridge call may return an "at" handle; the online query and the bind both poll for their
 * async result with handler message 13001 every 250 ms, and pendingBindAt is checked before
 * pendingCheckAt. A separate one-second Timer drives a 60-second countdown on screen, apart from
 * the real 60-second timeoutTask. Successful binds and most bind failures end the flow through
 * finishFlow, which also closes the earlier screens tracked by ActivityStack.
 */
package com.zendafen.shapp.module.devmanage.confignet;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendafen.shapp.R;
import com.zendafen.shapp.activity.ActivityStack;
import com.zendafen.shapp.base.BaseActivity;
import com.zendafen.shapp.customview.CustomRightTvTitleBar;
import com.zendafen.shapp.customview.tickcircleprogress.TickArcProgress;
import com.zendafen.shapp.module.devmanage.DevManageActivity;
import com.zendafen.shapp.module.devmanage.InputSNAddActivity;
import com.zendafen.shapp.module.main.fragment.HomeFragment;
import com.zendafen.shapp.module.zxing.activity.MipcaActivityCapture;
import com.zendafen.shapp.util.AppUtil;
import com.zendafen.shapp.util.ErrorMessageUtil;
import com.lechange.opensdk.configwifi.LCOpenSDK_ConfigWifi;
import com.tormetix.rnadk.AdkBridge;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects the serial number in extra SN and optionally an auth code in RC; outside wired mode,
 * startConfig also reads SSID and WiFiPwd from the same intent.
 */
public class AddDevStep1NetConfigTimerActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = AddDevStep1NetConfigTimerActivity.class.getSimpleName();

    private CustomRightTvTitleBar titleBar;
    private ImageView backButton;
    private TextView rightButton;

    private LinearLayout configLayout;
    private TickArcProgress progressView;
    private ImageView animationImage;
    private TextView progressText;

    private ImageView tipsImage;
    private TextView resetWifiText;
    private String serialNumber;
    private String rcCode;

    /**
     * Created in the instance initializer below, so it exists before onCreate starts the Timer
     * that posts to it. Each message carries the remaining seconds in Message.what.
     */
    Handler countdownHandler;

    // 倒计时循环器
    private Timer timer;

    /**
     * MSG_CHECK_ONLINE leads to queryIpcState and MSG_ONLINE leads to bindDevice;
     * MSG_CHECK_TIMEOUT is only logged.
     */
    private final int MSG_CHECK_ONLINE = 16;
    private final int MSG_ONLINE = 17;
    private final int MSG_CHECK_TIMEOUT = 18;
    private final int MSG_UNUSED = 19;

    private Handler handler;
    /**
     * Cleared once the device is seen online, so a late pairing message (what 1000) no longer
     * restarts the online query.
     */
    private boolean waitingForPair = true;
    /**
     * query: SDK configuration is still running while the device is polled; wifipair: the SDK
     * reported pairing and configuration was stopped; wired: configuration never started.
     * onCheckOnlineResult uses this to decide whether to stop the SDK.
     */
    private enum NetConfigMode{
        query,wifipair,wired;
    }
    private NetConfigMode mode = NetConfigMode.query;
    /**
     * Shared budget for re-polling after an offline answer or code 13007. Each retry waits 2 s and
     * decrements the count when it fires, so at most 25 retries follow the first query.
     */
    private int retryCount = 25;

    private AnimationDrawable animationDrawable;
    /**
     * Length of the on-screen countdown only; the actual Wi-Fi timeout is the separate 60000 ms
     * timeoutTask.
     */
    private int totalSeconds = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lyt_activity_add_dev_net_config_timer);
        serialNumber = getIntent().getStringExtra("SN");
        rcCode = getIntent().getStringExtra("RC");
        Log.d(TAG,"RC =="+rcCode);
        ActivityStack.getInstance().addActivity(this);

        titleBar = (CustomRightTvTitleBar) findViewById(R.id.activity_add_dev_net_config_timer_title);
        backButton = titleBar.getTitleBarLeft();
        backButton.setOnClickListener(this);
        rightButton = titleBar.getTitleBarRight();

        configLayout = (LinearLayout) findViewById(R.id.add_dev_config_lyt);

        tipsImage = (ImageView) findViewById(R.id.add_dev_net_config_timer_tips_img2);
        // In mode 0 there is no other way to add the device, so the switch button is hidden. Any
        // other mode offers switching to wired adding.
        if(MipcaActivityCapture.linkMode == 0)
        {
            tipsImage.setImageResource(R.drawable.adddevice_icon_tc1);
            rightButton.setVisibility(View.GONE);
        }else{
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setText(getString(R.string.wired_add));
            rightButton.setOnClickListener(this);
            tipsImage.setImageResource(R.drawable.adddevice_step1_commondevice);
        }

        animationImage = (ImageView) findViewById(R.id.add_dev_net_config_timer_animation_img);
        progressView = (TickArcProgress) findViewById(R.id.add_dev_net_config_timer_progress);
        progressText = (TextView) findViewById(R.id.add_dev_net_config_timer_progress_text);

        resetWifiText = (TextView) findViewById(R.id.add_dev_net_config_timer_reset_wifi);
        resetWifiText.setOnClickListener(this);

        // The no-argument constructor binds to the looper of the thread running onCreate, the main
        // thread. SDK reports, polling ticks and UI updates therefore run one at a time here.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Log.d(TAG, "msg.what" + msg.what);
                switch (msg.what) {
                    case 1000: // wifi pairing result posted by LCOpenSDK_ConfigWifi
                        // Ignore a pairing report that arrives after the device was already found
                        // online.
                        if(!waitingForPair)return;
                        Log.d(TAG, "无线配对...");
                        mode = NetConfigMode.wifipair;
                        showToast("配对成功");
                        // stopConfig also cancels timeoutTask. The pending 10 s checkOnlineTask is
                        // dropped because the query starts right away.
                        stopConfig();
                        handler.removeCallbacks(checkOnlineTask);
                        queryIpcState();
                        break;
                    case MSG_ONLINE:
                        Log.d(TAG,"successOnline");
                        bindDevice();
                        break;
                    case MSG_CHECK_ONLINE:
                        queryIpcState();
                        break;
                    case MSG_CHECK_TIMEOUT:
                        Log.d(TAG, "checkIsOnlineTimeOut");
                        break;
                    // Polling tick for whichever AdkBridge async call is pending. A pending bind
                    // is served before a pending online check.
                    case 13001:
                        if(pendingBindAt != 0){
                            onBindResult(pendingBindAt);
                        }else if(pendingCheckAt != 0){
                            onCheckOnlineResult(pendingCheckAt);
                        }
                        break;
                }
            }
        };

        // 设置开关计时器
        timer = new Timer();
        // Runs on the Timer's background thread, so it only posts the remaining count to
        // countdownHandler. Starting from 60, the first tick after 1 s sends 59 and the sixtieth
        // tick sends 0.
        timer.schedule(new TimerTask() {
            int count = totalSeconds;
            @Override
            public void run() {
                Message m = new Message();
                m.what = --count;
                countdownHandler.sendMessage(m);
            }
        }, 1000, 1000);

        // Wired mode skips Wi-Fi pairing. Note that startConfig also arms timeoutTask and
        // checkOnlineTask, so in wired mode only the online check is started here.
        if(MipcaActivityCapture.linkMode==2){
            mode = NetConfigMode.wired;
            handler.post(checkOnlineTask);
        }else{
            startConfig();
        }
    }

    {
        // 使用Message类中的what属性传递数据
        countdownHandler = new Handler() {
            // Example: what 45 shows "45" and sets progress to 60 - 45 = 15. At 0 or below, the
            // animation stops, progress is held at 60 and the Timer is cancelled, so no further
            // ticks are sent.
            public void handleMessage(android.os.Message msg) {
                int counts = msg.what;
                if (counts > 0) {
                    progressText.setText("" + counts);
                    progressView.setProgress(totalSeconds - counts);
                } else {
                    animationDrawable = (AnimationDrawable) (animationImage.getDrawable());
                    if (animationDrawable != null) {
                        animationDrawable.stop();
                    }
                    progressText.setText("0");
                    progressView.setProgress(totalSeconds);
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                }
            }
        };
    }

    /**
     * Reads the JSON result for handle at and picks the next step: poll again, retry later, give
     * up, or move on to binding. Every branch except the 13001 re-poll clears the check state
     * first.
     */
    private void onCheckOnlineResult(int at){
        String jStr = AdkBridge.getAsyncResult(at);
        JSONObject jResult = null;
        try{
            JSONObject json = new JSONObject(jStr);
            jResult = json;
            if(jResult!=null){
                if(jResult.optInt("code")!=0){
                    // Treated as not ready yet: the handle is kept and polled again in 250 ms.
                    if(jResult.optInt("code")==13001){
                        handler.sendEmptyMessageDelayed(13001,250);
                        return;
                    }
                    // Code 13007 is retried within the shared retryCount budget instead of ending
                    // the check.
                    if(jResult.optInt("code")==13007){
                        AppUtil.showToast(this, String.format(getString(R.string.check_online_failed), ErrorMessageUtil.getErrorString(this,jResult.optInt("code"))),Toast.LENGTH_LONG);
                        resetCheckState();
                        if(retryCount>0) {
                            Log.d(TAG,"code:-1000..... try again checkOnline");
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    retryCount--;
                                    handler.obtainMessage(MSG_CHECK_ONLINE).sendToTarget();
                                }
                            },2000);
                        }
                        return;
                    }
                    // Any other error code stops the SDK. No further query is scheduled.
                    resetCheckState();
                    LCOpenSDK_ConfigWifi.configWifiStop();
                    AppUtil.showToast(this, String.format(getString(R.string.check_online_failed), ErrorMessageUtil.getErrorString(this,jResult.optInt("code"))),Toast.LENGTH_LONG);
                    return;
                }
                resetCheckState();
                if(jResult.optJSONObject("data")!=null) {
                    if(jResult.optJSONObject("data").optString("onLine").equals("1")) {
                        // In query mode the SDK is still running and is stopped here. In wifipair
                        // mode stopConfig already ran, and in wired mode the SDK never started.
                        switch (mode){
                            case query:
                                Log.d(TAG,"轮询....");
                                LCOpenSDK_ConfigWifi.configWifiStop();
                                break;
                            case wired:
                                Log.d(TAG,"有线配对....");
                                break;
                        }
                        waitingForPair = false;
                        handler.obtainMessage(MSG_ONLINE).sendToTarget();
                    }else if(jResult.optJSONObject("data").optString("onLine").equals("0")){
                        if(retryCount>0){
                            Log.d(TAG,"offline..... try again checkOnline");
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    retryCount--;
                                    handler.obtainMessage(MSG_CHECK_ONLINE).sendToTarget();
                                }
                            },2000);
                            // In query mode the SDK keeps running between polls so the camera can
                            // still join the network. In the other modes it is stopped.
                            if(mode != NetConfigMode.query) {
                                LCOpenSDK_ConfigWifi.configWifiStop();
                            }
                        }else{
                            Log.d(TAG,"offline..... try again max");
                            LCOpenSDK_ConfigWifi.configWifiStop();
                            showToast(getString(R.string.dev_offline));
                            finish();
                        }
                    }
                }else{
                    // A success code without a data object is reported and ends checking.
                    AppUtil.showToast(this,String.format(getString(R.string.check_online_failed),getString(R.string.data_is_empty)),Toast.LENGTH_LONG);
                    resetCheckState();
                }
            }else{
                AppUtil.showToast(this,String.format(getString(R.string.check_online_failed), ErrorMessageUtil.getErrorString(this,jResult.optInt("code"))),Toast.LENGTH_LONG);
                resetCheckState();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            resetCheckState();
            AppUtil.showToast(this,String.format(getString(R.string.check_online_failed),getString(R.string.abnormal_data_processing)),Toast.LENGTH_LONG);
        }
    }

    /**
     * Handles the async bind result for handle at. Success opens AddDevCompleteActivity; code
     * 13027, or -1 with data code DV1005, opens AddDevInputRCActivity; other failures show a
     * toast. Every path except the 13001 re-poll ends in finishFlow, in some cases through
     * onBindFailed.
     */
    private void onBindResult(int at){
        String jStr = AdkBridge.getAsyncResult(at);
        JSONObject jResult = null;
        try{
            JSONObject json = new JSONObject(jStr);
            jResult = json;
            if(jResult!=null){
                if(jResult.optInt("code")==0){
                    dismissLoadingDialog();
                    pendingBindAt = 0;
                    handler.removeMessages(13001);
                    // Marks the home device list and the device management screen to reload, so
                    // the new camera appears.
                    HomeFragment.devListDirty = true;
                    DevManageActivity.needReload = true;
                    AppUtil.showToast(this, getString(R.string.add_success), Toast.LENGTH_SHORT);
                    Intent intent = new Intent(this, AddDevCompleteActivity.class);
                    intent.putExtra("SN", serialNumber);
                    startActivity(intent);
                }else {
                    if (jResult.optInt("code") == 13001){
                        handler.sendEmptyMessageDelayed(13001, 250);
                        return;
                    }
                    // 需要 RC 才进行绑定
                    if(jResult.optInt("code")==13027){
                        AppUtil.showToast(this, String.format(getString(R.string.bind_dev_failed), ErrorMessageUtil.getErrorString(this, jResult.optInt("code"))), Toast.LENGTH_LONG);
                        Intent intent = new Intent(this, AddDevInputRCActivity.class);
                        intent.putExtra("SN", serialNumber);
                        startActivity(intent);
                    }else{
                        if(jResult.optInt("code")!=-1) {
                            AppUtil.showToast(this, String.format(getString(R.string.bind_dev_failed), ErrorMessageUtil.getErrorString(this, jResult.optInt("code"))), Toast.LENGTH_LONG);
                            onBindFailed();
                            return;
                        }else if (jResult.optInt("code") == -1) {
                            // onBindFailed runs before the data code is inspected, so the flow is
                            // already closing when the RC screen is started below.
                            onBindFailed();
                            if (jResult.optJSONObject("data") == null) {
                                AppUtil.showToast(this, String.format(getString(R.string.bind_dev_failed), ErrorMessageUtil.getErrorString(this, jResult.optInt("code"))), Toast.LENGTH_LONG);
                                return;
                            } else if (jResult.optJSONObject("data").optString("code").equals("DV1005")) {
                                Intent intent = new Intent(this, AddDevInputRCActivity.class);
                                intent.putExtra("SN", serialNumber);
                                startActivity(intent);
                            }else {
                                AppUtil.showToast(this, String.format(getString(R.string.bind_dev_failed), ErrorMessageUtil.getErrorStringByName(this, jResult.optJSONObject("data").optString("code"))), Toast.LENGTH_LONG);
                                return;
                            }
                        }
                    }
                }
                // Reached after success, after 13027, and after the DV1005 redirect.
                finishFlow();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            AppUtil.showToast(this, String.format(getString(R.string.bind_dev_failed), getString(R.string.abnormal_data_processing)), Toast.LENGTH_LONG);
            onBindFailed();
        }
    }

    // 启动toast
    private void showToast(String text) {
        AppUtil.showToast(getApplicationContext(), text, Toast.LENGTH_SHORT);
    }

    /**
     * Sets two deadlines before starting the SDK. timeoutTask closes the screen at 60 s unless
     * stopConfig removes it, and checkOnlineTask starts polling at 10 s even if no pairing message
     * arrives. The SDK reports pairing to handler.
     */
    private void startConfig() {
        animationDrawable = (AnimationDrawable) animationImage.getDrawable();
        if (animationDrawable != null) {
            animationDrawable.start();
        }
        String SSID = getIntent().getStringExtra("SSID");
        String password = getIntent().getStringExtra("WiFiPwd");
        // The SDK gets the serial in upper case; the bind request uses serialNumber as received.
        String serial = getIntent().getStringExtra("SN").toUpperCase();
        // Null when the phone is not connected to this SSID; passed to the SDK unchanged.
        String capabilities = getWifiCapabilities(SSID);
        handler.postDelayed(timeoutTask,60000);
        handler.postDelayed(checkOnlineTask,10000);
        Log.d(TAG,"LCOpenSDK_ConfigWifi.configWifiStart("+serial+","+SSID+","+"***"+","+capabilities+")");
        LCOpenSDK_ConfigWifi.configWifiStart(serial, SSID, password, capabilities, handler);
    }

    /**
     * Removing timeoutTask here stops the 60 s deadline from closing the screen after pairing has
     * been reported.
     */
    private void stopConfig(){
        handler.removeCallbacks(timeoutTask);
        LCOpenSDK_ConfigWifi.configWifiStop();
    }

    private int pendingCheckAt;
    /**
     * Sends device.IpcState for serialNumber through AdkBridge.readItem. Code 0 with a non-zero
     * "at" handle starts 250 ms polling through message 13001. Code 0 with "at" equal to 0
     * schedules nothing more, and a non-zero code only shows a toast.
     */
    private void queryIpcState() {
        try {
            JSONObject jStr = new JSONObject();
            jStr.put("method", "device.IpcState");
            JSONObject param = new JSONObject();
            param.put("sn", serialNumber);
            jStr.put("params", param);
            String json = AdkBridge.readItem(jStr.toString());
            JSONObject jReq = new JSONObject(json);
            JSONObject jResult = jReq;
            if (jResult != null) {
                if (jResult.optInt("code") == 0) {
                    pendingCheckAt = jReq.optInt("at");
                    if (pendingCheckAt != 0){
                        handler.sendEmptyMessageDelayed(13001, 250);
                    }
                    return;
                } else {
                    AppUtil.showToast(this, String.format(getString(R.string.check_online_failed), ErrorMessageUtil.getErrorString(this, jResult.optInt("code"))), Toast.LENGTH_LONG);
                    return;
                }
            }
            AppUtil.showToast(this, String.format(getString(R.string.check_online_failed), ""), Toast.LENGTH_LONG);
        } catch (JSONException e) {
            e.printStackTrace();
            AppUtil.showToast(this, String.format(getString(R.string.check_online_failed), getString(R.string.abnormal_data_processing)), Toast.LENGTH_LONG);
        }
    }

    /**
     * Removes every queued 13001 message, including one queued for a bind, because both polls use
     * the same what value.
     */
    private void resetCheckState(){
        pendingCheckAt = 0;
        handler.removeMessages(13001);
    }

    /**
     * Posted only by startConfig, so wired mode has no overall timeout.
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            showToast("网络配置失败");
            stopConfig();
            finish();
        }
    };

    /**
     * Posted 10 s after startConfig, or immediately in wired mode. It is removed when pairing is
     * reported, so the check does not start twice.
     */
    private Runnable checkOnlineTask = new Runnable() {
        @Override
        public void run() {
            handler.obtainMessage(MSG_CHECK_ONLINE).sendToTarget();
        }
    };

    /**
     * Non-zero while a bind result is outstanding; the 13001 handler checks it first.
     */
    private int pendingBindAt;

    /**
     * Builds a device.Bind request with cata IPC, an empty type and, when an RC was passed in,
     * authKey. A non-zero "at" handle switches to async polling with a loading dialog. An "at" of
     * 0 counts as done at once and finishes the flow without the completion screen. Error codes
     * only show a toast and leave the screen open.
     */
    private void bindDevice() {
        // Without a serial nothing is sent. The loading dialog is dismissed and the screen stays
        // as it is.
        if (TextUtils.isEmpty(serialNumber)) {
            dismissLoadingDialog();
            return;
        }

        try {
            JSONObject req = new JSONObject();
            req.put("method", "device.Bind");
            JSONObject params = new JSONObject();
            params.put("sn", serialNumber);
            params.put("cata", "IPC");
            params.put("type", "");
            if(!TextUtils.isEmpty(rcCode)){
                params.put("authKey",rcCode);
            }
            req.put("params", params);
            String jStr = AdkBridge.addItem(req.toString());
            JSONObject json = new JSONObject(jStr);
            JSONObject result = json;
            if (result == null) {
                AppUtil.showToast(this, String.format(getString(R.string.bind_dev_failed), ""), Toast.LENGTH_LONG);
                return;
            }
            if (result.optInt("code") == 0) {
                if(result.optInt("at")!=0){
                    pendingBindAt = result.optInt("at");
                    showLoadingDialog();
                    handler.sendEmptyMessageDelayed(13001, 250);
                }else {
                    HomeFragment.devListDirty = true;
                    DevManageActivity.needReload = true;
                    AppUtil.showToast(this, getString(R.string.add_success), Toast.LENGTH_SHORT);
                    finishFlow();
                }
            } else {
                // For code -1, the reason is looked up by the data code name when data is present,
                // otherwise by the numeric code.
                if (result.optInt("code") == -1) {
                    String str;
                    if (result.optJSONObject("data") != null) {
                        str = String.format(getString(R.string.bind_dev_failed), ErrorMessageUtil.getErrorStringByName(this, result.optJSONObject("data").optString("code")));
                    } else {
                        str = String.format(getString(R.string.bind_dev_failed), ErrorMessageUtil.getErrorString(this, result.optInt("code")));
                    }
                    AppUtil.showToast(this, str, Toast.LENGTH_LONG);
                } else {
                    AppUtil.showToast(this, String.format(getString(R.string.bind_dev_failed), ErrorMessageUtil.getErrorString(this, result.optInt("code"))), Toast.LENGTH_LONG);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            AppUtil.showToast(this, String.format(getString(R.string.bind_dev_failed), getString(R.string.abnormal_data_processing)), Toast.LENGTH_LONG);
        }
    }

    /**
     * Clears bind polling state and closes the whole add flow.
     */
    private void onBindFailed(){
        pendingBindAt = 0;
        dismissLoadingDialog();
        handler.removeMessages(13001);
        finishFlow();
    }

    /**
     * Closes any open instance of these four classes through ActivityStack, then this activity.
     */
    private void finishFlow(){
        ActivityStack.getInstance().finishActivityByClass(MipcaActivityCapture.class);
        ActivityStack.getInstance().finishActivityByClass(InputSNAddActivity.class);
        ActivityStack.getInstance().finishActivityByClass(AddDevStep1NetConfigActivity.class);
        ActivityStack.getInstance().finishActivityByClass(AddDevStep1TipsActivity.class);
        finish();
    }

    @Override
    public void onClick(View view) {
        if (view == backButton) {// 返回
            finish();
        } else if (view == rightButton) {
            // Toggles the shared static linkMode: 1 becomes 2 (wired) and the tips screen opens;
            // any other value becomes 1 and the Wi-Fi entry screen opens. The new screen reads SN
            // and RC, so both are forwarded.
            if(MipcaActivityCapture.linkMode==1){
                MipcaActivityCapture.linkMode = 2;
                Intent intent = new Intent(this, AddDevStep1TipsActivity.class);
                intent.putExtra("SN", serialNumber);
                intent.putExtra("RC", rcCode);
                startActivity(intent);
            }else{
                MipcaActivityCapture.linkMode = 1;
                Intent intent = new Intent(this, AddDevStep1NetConfigActivity.class);
                intent.putExtra("SN", serialNumber);
                intent.putExtra("RC", rcCode);
                startActivity(intent);
            }
            finish();
            // stopConfig also cancels timeoutTask, so the timeout cannot fire after leaving this
            // screen.
            stopConfig();
        }else if (view == resetWifiText) {
            // Goes back to the Wi-Fi entry screen to enter the network details again, keeping the
            // current linkMode.
            Intent intent = new Intent(this, AddDevStep1NetConfigActivity.class);
            intent.putExtra("SN", serialNumber);
            intent.putExtra("RC", rcCode);
            startActivity(intent);
            finish();
            stopConfig();
        }
    }

    /**
     * Returns the scan-result capabilities string for SSID, but only when the phone is connected
     * to that same SSID; otherwise it returns null. Quotes are stripped because WifiInfo.getSSID
     * wraps UTF-8 names in double quotes. The first matching scan result is used.
     */
    private String getWifiCapabilities(String SSID) {
        String capabilities = null;
        ScanResult exsitScanResult = null;

        WifiManager wifiManager = (WifiManager) this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if ((wifiInfo != null) && (wifiInfo.getSSID() != null) && (wifiInfo.getSSID().replaceAll("\"", "").equals(SSID))) {
                List<ScanResult> results = wifiManager.getScanResults();
                if (results != null) {
                    for (ScanResult result : results) {
                        if (result.SSID.replaceAll("\"", "").equals(SSID)) {
                            exsitScanResult = result;
                            break;
                        }
                    }
                }
            }
        }

        if (exsitScanResult != null) {
            capabilities = exsitScanResult.capabilities;
        }

        return capabilities;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued countdown ticks and all pending polls, retries and timeouts, so none of
        // them runs after destruction.
        countdownHandler.removeCallbacksAndMessages(null);
        handler.removeCallbacksAndMessages(null);
        LCOpenSDK_ConfigWifi.configWifiStop();
        ActivityStack.getInstance().finishActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }
}
