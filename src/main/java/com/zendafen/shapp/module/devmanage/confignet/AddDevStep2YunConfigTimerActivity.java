/*
 * Drives the last step of adding a camera-type device. It asks the backend through AdkBridge
 * whether the device with the passed SN is online, re-asking until it is, and then binds it.
 * Meanwhile a once-per-second countdown fills a progress arc and closes the screen when it reaches
 * zero. Both backend calls answer with an async handle "at", which is kept in pendingAt or bindAt.
 * checkHandler re-reads that handle's result every 250 ms through message 13001 until the code is
 * no longer 13001. Handler work runs on the main thread; the timer thread only posts countdown
 * messages.
 */
package com.zendafen.shapp.module.devmanage.confignet;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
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

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class AddDevStep2YunConfigTimerActivity extends BaseActivity implements View.OnClickListener {

    private static final String logTag = "AddDevStep2YunConfigTimerActivity";
    private CustomRightTvTitleBar titleBar;
    private ImageView backIcon;
    private TextView rightText;
    private ImageView tipsImage;
    private TextView tipsText;
    private ImageView animationImage;
    private TickArcProgress tickProgress;
    private TextView progressText;

    /**
     * Countdown length in seconds and also the progress arc's maximum, so with the default the arc
     * runs from 0 to 50.
     */
    private int countdownSeconds = 50;

    /** 是否在等在查询在线状态 */
    private boolean waitingOnline = true;
    /**
     * Device serial and RC code from the launching intent; the RC is sent as authKey on bind only
     * when non-empty, and both are passed on if the user switches mode.
     */
    private String sn;
    private String rcCode;
    private Timer timer;

    /**
     * Decides whether the LCOpenSDK_ConfigWifi config is stopped when an answer arrives; starts as
     * query and becomes wired when linkMode is 2 in onCreate.
     */
    private ConfigMode configMode = ConfigMode.query;

    /**
     * Message ids for checkHandler; 13001 is used as an id too and matches the backend code that
     * means an async result is not ready yet.
     */
    private final int msgCheckOnline = 16;
    private final int msgOnlineSuccess = 17;
    private final int msgCheckTimeout = 18;
    private final int msgReserved = 19;
    /**
     * Re-queries left after an offline or 13007 answer; each waits 2000 ms, so 25 retries add at
     * least 50 s, the same as the default countdown.
     */
    private int retryCount = 25;
    /**
     * Async handle of a pending device.Bind call; while non-zero, the 13001 poll reads the bind
     * result instead of the online result.
     */
    private int bindAt;
    private Handler checkHandler;

    private AnimationDrawable animationDrawable;

    /**
     * Async handle of a pending device.IpcState query; cleared by resetOnlineCheck once an answer
     * is final.
     */
    private int pendingAt = 0;

    /**
     * Gets the seconds left as msg.what from the timer thread; the arc shows elapsed seconds, e.g.
     * 49 left gives progress 1 of 50.
     */
    Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            int nSecond = msg.what;

            if(nSecond > 0) {
                progressText.setText(nSecond + "");
                tickProgress.setProgress(countdownSeconds - nSecond);
            } else { // 时间到

                // Reaching zero is a timeout: the arc is filled, the animation stopped, the timer
                // cancelled so no more ticks are sent, and the screen closes with a failure toast.
                progressText.setText("0");
                tickProgress.setProgress(countdownSeconds);
                //动画关闭
                animationDrawable = (AnimationDrawable) animationImage.getDrawable();
                if (animationDrawable != null) {
                    animationDrawable.stop();
                }
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }


                AppUtil.showToast(AddDevStep2YunConfigTimerActivity.this,
                        String.format(getString(R.string.bind_dev_failed), getString(R.string.nt_connect_timeout)),
                        Toast.LENGTH_SHORT);

                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this screen in the shared ActivityStack; onDestroy removes it again.
        ActivityStack.getInstance().addActivity(this);
        setContentView(R.layout.lyt_activity_add_dev_yun_config_timer);

        // Either extra may be absent; an empty SN makes bindDevice return without binding.
        sn = getIntent().getStringExtra("SN");
        rcCode = getIntent().getStringExtra("RC");

        titleBar = (CustomRightTvTitleBar) findViewById(R.id.activity_add_dev_yun_config_timer_title);
        backIcon = titleBar.getTitleBarLeft();
        backIcon.setOnClickListener(this);

        rightText = titleBar.getTitleBarRight();

        tipsImage = (ImageView) findViewById(R.id.add_dev_yun_config_timer_tips_img1);
        tipsText = (TextView) findViewById(R.id.add_dev_yun_config_timer_tips);
        animationImage = (ImageView) findViewById(R.id.add_dev_yun_config_timer_animation_img);
        tickProgress = (TickArcProgress) findViewById(R.id.add_dev_yun_config_timer_tickprogress);
        progressText = (TextView) findViewById(R.id.add_dev_yun_config_timer_progress_text);

        // The static linkMode picks the tip image and texts; in modes 1 and 2 the right title text
        // is shown and lets the user switch to the other mode in onClick.
        if ( MipcaActivityCapture.linkMode == 2 ) {
            countdownSeconds = 50;
            rightText.setVisibility(View.VISIBLE);
            rightText.setText(getString(R.string.wifi_add));
            rightText.setOnClickListener(this);
            tipsImage.setImageResource(R.drawable.adddevice_step1_commondevice);
            tipsText.setText(getString(R.string.connecting_to_network));
        } else if ( MipcaActivityCapture.linkMode == 1 ){
            rightText.setVisibility(View.VISIBLE);
            rightText.setText(getString(R.string.wired_add));
            rightText.setOnClickListener(this);
            tipsImage.setImageResource(R.drawable.adddevice_step1_commondevice);
            tipsText.setText(getString(R.string.connecting_lc_platform));
        } else {
            tipsImage.setImageResource(R.drawable.adddevice_icon_tc1);
            rightText.setVisibility(View.GONE);
            tipsText.setText(getString(R.string.net_connect_success_and_final_configuration));
        }

        // Only mode 2 uses wired handling; every other mode keeps query.
        if ( MipcaActivityCapture.linkMode == 2 ) {
            configMode = ConfigMode.wired;
        }

        // The arc starts empty with the full count shown; the first tick comes one second later.
        progressText.setText(countdownSeconds + "");
        tickProgress.setMax(countdownSeconds);
        tickProgress.setProgress(0);

        // Runs on the main looper and serializes online re-checks, the switch to binding and the
        // 250 ms async-result polls.
        checkHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                Log.d(logTag, "msg.what" + msg.what);
                switch (msg.what) {
                    case msgCheckOnline:

                        queryIpcState();

                        break;
                    // The countdown is cancelled before binding so the timeout branch cannot
                    // finish the screen during a slow bind.
                    case msgOnlineSuccess:
                        Log.d(logTag, "successOnline");
                        if (timer != null){
                            timer.cancel();
                            timer = null;
                        }
                        bindDevice();
                        break;
                    case msgCheckTimeout:
                        Log.d(logTag, "checkIsOnlineTimeOut");
                        break;
                    // One message id polls both calls; bindAt is checked first, and pendingAt is
                    // already 0 by then because handleOnlineResponse resets it before posting
                    // msgOnlineSuccess.
                    case 13001:
                        // poll the pending async result
                        if(bindAt != 0){
                            handleBindResponse(bindAt);
                            break;

                        }
                        if(pendingAt != 0){
                            handleOnlineResponse(pendingAt);
                        }
                        break;
                }
            }
        };


        // The first online query runs synchronously here, before the timer starts.
        queryIpcState();
        timer = new Timer();
        // Delay and period are both 1000 ms; the task's own counter reaches 0 on the 50th tick
        // with the default length.
        timer.schedule(new TimerTask() {

            // counts down once per second from countdownSeconds
            int localCountdownSeconds = countdownSeconds;

            @Override
            public void run() {

                Message msg = new Message();
                // Pre-decrement, so the first message carries 49, not 50.
                msg.what = --localCountdownSeconds;
                countdownHandler.sendMessage(msg);
            }

        }, 1000, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.getInstance().finishActivity(this);
        // Cancelling the timer and clearing both handlers stops ticks, queued 13001 polls and
        // delayed retry runnables after the screen is gone.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        countdownHandler.removeCallbacksAndMessages(null);

        checkHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Reads the IpcState result for handle at. Code 0 is a final answer. Code 13001 means not
     * ready, so it polls again in 250 ms, and 13007 retries the whole query. Any other code stops
     * the Wi-Fi config and shows a toast without closing the screen.
     */
    private void handleOnlineResponse(int at){
        String result = AdkBridge.getAsyncResult(at);
        try {
            JSONObject jsons = new JSONObject(result);
            if (jsons != null) {
                if (jsons.optInt("code") == 0) {

                    // A final answer ends this poll cycle first, so a queued 13001 message cannot
                    // read the handle again.
                    resetOnlineCheck();

                    JSONObject data = jsons.optJSONObject("data");
                    if(data != null) {
                        // onLine is compared as a string; a value other than "1" or "0" leads to
                        // no further action after the reset.
                        if(data.optString("onLine").equals("1")) {
                            switch (configMode) {
                                case wired:
                                    Log.d(logTag, "有线配对....");
                                    break;
                                case query:
                                    Log.d(logTag, "轮询....");
                                    LCOpenSDK_ConfigWifi.configWifiStop();
                                    break;
                                case wifipair:
                                    break;
                            }
                            // Binding is started through msgOnlineSuccess, so the countdown timer
                            // is cancelled on the handler before bindDevice runs.
                            waitingOnline = false;
                            checkHandler.obtainMessage(msgOnlineSuccess).sendToTarget();

                            return;
                        }else if(data.optString("onLine").equals("0")){
                            // Offline with retries left: query again after 2000 ms. retryCount
                            // drops inside the runnable, so a start of 25 allows 25 re-queries
                            // before the else branch runs.
                            if (retryCount > 0) {

                                Log.d(logTag, "offline..... try again checkOnline");
                                checkHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        retryCount--;
                                        checkHandler.obtainMessage(msgCheckOnline).sendToTarget();

                                    }
                                }, 2000);
                                // In query mode the Wi-Fi config keeps running while retries
                                // remain. It is stopped in the terminal branches.
                                if (configMode != ConfigMode.query) {
                                    LCOpenSDK_ConfigWifi.configWifiStop();
                                }

                            } else {
                                // Retries used up: stop the config and close the screen with an
                                // offline toast.
                                Log.d(logTag, "offline..... try again max");
                                LCOpenSDK_ConfigWifi.configWifiStop();
                                showToast(getString(R.string.dev_offline));

                                finish();
                            }

                            return;
                        }



                    }else{

                        // A code-0 answer without data is shown as a failure but leaves the screen
                        // open and ends polling.
                        AppUtil.showToast(AddDevStep2YunConfigTimerActivity.this,
                                String.format(getString(R.string.check_online_failed), getString(R.string.data_is_empty)),
                                Toast.LENGTH_LONG);
                        resetOnlineCheck();
                    }
                } else {

                    // The result is still pending; pendingAt stays set and is read again in 250
                    // ms.
                    if (jsons.optInt("code") == 13001) {
                        checkHandler.sendEmptyMessageDelayed(13001, 250);
                        return;
                    } else if (jsons.optInt("code") == 13007) {
                        // 13007 shows the error and still retries the query while retryCount is
                        // above zero; with none left, polling simply ends.
                        AppUtil.showToast(AddDevStep2YunConfigTimerActivity.this,
                                String.format(getString(R.string.check_online_failed),
                                        ErrorMessageUtil.getErrorString(AddDevStep2YunConfigTimerActivity.this, jsons.optInt("code"))),
                                Toast.LENGTH_LONG);
                        resetOnlineCheck();
                        if (retryCount > 0) {
                            Log.d(logTag, "code:-1000..... try again checkOnline");

                            checkHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    retryCount--;
                                    checkHandler.obtainMessage(msgCheckOnline).sendToTarget();

                                }
                            }, 2000);
                        }
                        return;
                    }

                    // Any other code ends polling and stops the Wi-Fi config; the countdown keeps
                    // running until it times out.
                    resetOnlineCheck();
                    LCOpenSDK_ConfigWifi.configWifiStop();
                    AppUtil.showToast(AddDevStep2YunConfigTimerActivity.this,
                            String.format(getString(R.string.check_online_failed),
                                    ErrorMessageUtil.getErrorString(AddDevStep2YunConfigTimerActivity.this, jsons.optInt("code"))),
                            Toast.LENGTH_LONG);
                    return;
                }
            } else {

                AppUtil.showToast(AddDevStep2YunConfigTimerActivity.this,
                        String.format(getString(R.string.check_online_failed),
                                ErrorMessageUtil.getErrorString(AddDevStep2YunConfigTimerActivity.this, jsons.optInt("code"))),
                        Toast.LENGTH_LONG);
                resetOnlineCheck();

            }
        } catch (JSONException e) {
            e.printStackTrace();

            // An unparsable result ends polling of this handle and is reported as a data error.
            resetOnlineCheck();
            AppUtil.showToast(AddDevStep2YunConfigTimerActivity.this,
                    String.format(getString(R.string.check_online_failed),
                                getString(R.string.abnormal_data_processing)),
                                Toast.LENGTH_LONG);

        }
    }

    private void showToast(String toast) {
        AppUtil.showToast(getApplicationContext(), toast, Toast.LENGTH_SHORT);
    }


    /**
     * Reads the device.Bind result for handle at. Success opens the completion screen and closes
     * the add flow, and 13001 polls again in 250 ms. Code 13027, or -1 with data code DV1005,
     * sends the user to enter the RC code. Every other failure shows a toast and closes the flow
     * through resetBindState.
     */
    private void handleBindResponse(int at){
        String result = AdkBridge.getAsyncResult(at);
        try {
            JSONObject jsons = new JSONObject(result);
            if (jsons != null) {
                if (jsons.optInt("code") == 0) {
                    dismissLoadingDialog();
                    bindAt = 0;
                    // Stops further polls of this handle before screens change.
                    checkHandler.removeMessages(13001);
                    HomeFragment.devListDirty = true;
                    DevManageActivity.needReload = true;
                    AppUtil.showToast(AddDevStep2YunConfigTimerActivity.this,
                            getString(R.string.add_success), Toast.LENGTH_SHORT);

                    Intent intent = new Intent(this, AddDevCompleteActivity.class);
                    intent.putExtra("SN", sn);
                    startActivity(intent);

                    // The completion screen is started first; then the earlier add-device screens
                    // and this one are closed.
                    finishConfigFlow();
                } else {
                    if (jsons.optInt("code") == 13001) {
                        checkHandler.sendEmptyMessageDelayed(13001, 250);
                        return;
                    } else if (jsons.optInt("code") == 13027) {
                        // resetBindState already closes the flow, including this screen; the RC
                        // input screen is then started with the SN.
                        resetBindState();

                        Intent intent = new Intent(this, AddDevInputRCActivity.class);
                        intent.putExtra("SN", sn);
                        startActivity(intent);

                        finish();

                        AppUtil.showToast(AddDevStep2YunConfigTimerActivity.this,
                                String.format(getString(R.string.bind_dev_failed),
                                        ErrorMessageUtil.getErrorString(AddDevStep2YunConfigTimerActivity.this, jsons.optInt("code"))),
                                        Toast.LENGTH_LONG);
                        return;
                    } else if (jsons.optInt("code") == -1) {
                        resetBindState();

                        JSONObject data = jsons.optJSONObject("data");
                        if(data != null) {
                            // TextUtils.equals tolerates a missing code; only DV1005 leads to RC
                            // input, and any other data code is shown by name.
                            if (TextUtils.equals("DV1005", data.optString("code"))) {
                                Intent intent = new Intent(this, AddDevInputRCActivity.class);
                                intent.putExtra("SN", sn);
                                startActivity(intent);

                                finish();
                                return;
                            } else {
                                AppUtil.showToast(AddDevStep2YunConfigTimerActivity.this,
                                        String.format(getString(R.string.bind_dev_failed),
                                                ErrorMessageUtil.getErrorStringByName(AddDevStep2YunConfigTimerActivity.this, data.optString("code"))),
                                        Toast.LENGTH_LONG);
                            }
                        } else {
                            AppUtil.showToast(AddDevStep2YunConfigTimerActivity.this,
                                    String.format(getString(R.string.bind_dev_failed),
                                            ErrorMessageUtil.getErrorString(AddDevStep2YunConfigTimerActivity.this, jsons.optInt("code"))),
                                    Toast.LENGTH_LONG);
                        }

                        return;
                    }

                    // Any code other than 0, 13001, 13027 or -1 is shown by number and closes the
                    // flow.
                    AppUtil.showToast(AddDevStep2YunConfigTimerActivity.this,
                            String.format(getString(R.string.bind_dev_failed),
                                    ErrorMessageUtil.getErrorString(AddDevStep2YunConfigTimerActivity.this, jsons.optInt("code"))),
                                    Toast.LENGTH_LONG);
                    resetBindState();
                    return;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            AppUtil.showToast(AddDevStep2YunConfigTimerActivity.this,
                    String.format(getString(R.string.bind_dev_failed),
                            getString(R.string.abnormal_data_processing)),
                            Toast.LENGTH_LONG);

            // A parse error is reported and closes the flow like any other bind failure.
            resetBindState();
        }
    }
    /**
     * Sends device.IpcState for the SN through AdkBridge.readItem, which answers at once with a
     * code and an async handle. Code 0 with a non-zero at stores the handle in pendingAt and
     * starts the 250 ms poll. Code 0 with an at of 0 schedules nothing. Any other code or a parse
     * error shows a toast and schedules no retry.
     */
    private void queryIpcState(){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("method", "device.IpcState");
            JSONObject para = new JSONObject();
            para.put("sn", sn);
            jsonObject.put("params", para);

            String result = AdkBridge.readItem(jsonObject.toString());

            JSONObject json = new JSONObject(result);
            if (json != null) {
                if (json.optInt("code") == 0) {
                    pendingAt = json.optInt("at");
                    if(pendingAt != 0){
                        checkHandler.sendEmptyMessageDelayed(13001, 250);
                    }
                }else{
                    AppUtil.showToast(AddDevStep2YunConfigTimerActivity.this,
                            String.format(getString(R.string.check_online_failed),
                                    ErrorMessageUtil.getErrorString(AddDevStep2YunConfigTimerActivity.this, json.optInt("code"))),
                                    Toast.LENGTH_LONG);
                }
            }else{
                AppUtil.showToast(AddDevStep2YunConfigTimerActivity.this,
                        String.format(getString(R.string.check_online_failed),
                                ""),
                        Toast.LENGTH_LONG);
            }


        } catch (JSONException e) {
            e.printStackTrace();

            AppUtil.showToast(AddDevStep2YunConfigTimerActivity.this,
                    String.format(getString(R.string.check_online_failed),
                            getString(R.string.abnormal_data_processing)),
                            Toast.LENGTH_LONG);
        }
    }

    /**
     * Clearing pendingAt and queued 13001 messages means handleOnlineResponse is not called again
     * for the old handle.
     */
    private void resetOnlineCheck() {
        pendingAt = 0;
        checkHandler.removeMessages(13001);
    }

    /**
     * Sends device.Bind with the SN, cata IPC, an empty type, and authKey when an RC code exists.
     * A non-zero at starts the bind poll behind a loading dialog. Code 0 with an at of 0 is an
     * immediate success that closes the flow without opening the completion screen. A failure code
     * shows a toast and closes no screen, with the countdown already cancelled.
     */
    private void bindDevice(){
        // Without an SN nothing is sent; only the dialog is dismissed.
        if(TextUtils.isEmpty(sn)){
            dismissLoadingDialog();
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("method", "device.Bind");
            JSONObject para = new JSONObject();
            para.put("sn", sn);
            para.put("cata", "IPC");
            para.put("type", "");
            if (!TextUtils.isEmpty(rcCode)) {
                para.put("authKey", rcCode);
            }
            jsonObject.put("params", para);

            String result = AdkBridge.addItem(jsonObject.toString());

            JSONObject json = new JSONObject(result);
            if (json != null) {
                if (json.optInt("code") == 0) {
                    if (json.optInt("at") != 0) {
                        bindAt = json.optInt("at");
                        showLoadingDialog();
                        checkHandler.sendEmptyMessageDelayed(13001, 250);
                        return;
                    }
                    HomeFragment.devListDirty = true;
                    DevManageActivity.needReload = true;
                    AppUtil.showToast(AddDevStep2YunConfigTimerActivity.this,
                            getString(R.string.add_success), Toast.LENGTH_SHORT);

                    finishConfigFlow();
                } else {
                    // A -1 answer carries a string error code in data, mapped by name; without
                    // data the numeric code is used.
                    if (json.optInt("code") == -1) {

                        JSONObject data = json.optJSONObject("data");
                        if(data != null) {

                            AppUtil.showToast(AddDevStep2YunConfigTimerActivity.this,
                                    String.format(getString(R.string.bind_dev_failed),
                                            ErrorMessageUtil.getErrorStringByName(AddDevStep2YunConfigTimerActivity.this, data.optString("code"))),
                                            Toast.LENGTH_LONG);

                        } else {

                            AppUtil.showToast(AddDevStep2YunConfigTimerActivity.this,
                                    String.format(getString(R.string.bind_dev_failed),
                                            ErrorMessageUtil.getErrorString(AddDevStep2YunConfigTimerActivity.this, json.optInt("code"))),
                                            Toast.LENGTH_LONG);
                        }

                        return;
                    }
                    AppUtil.showToast(AddDevStep2YunConfigTimerActivity.this,
                            String.format(getString(R.string.bind_dev_failed),
                                    ErrorMessageUtil.getErrorString(AddDevStep2YunConfigTimerActivity.this, json.optInt("code"))),
                                    Toast.LENGTH_LONG);

                    return;
                }
            } else {

                AppUtil.showToast(AddDevStep2YunConfigTimerActivity.this,
                        String.format(getString(R.string.bind_dev_failed), ""),
                        Toast.LENGTH_LONG);


            }

        } catch (JSONException e) {
            e.printStackTrace();

            AppUtil.showToast(AddDevStep2YunConfigTimerActivity.this,
                    String.format(getString(R.string.bind_dev_failed),
                            getString(R.string.abnormal_data_processing)),
                            Toast.LENGTH_LONG);
        }
    }

    /**
     * Clears the bind handle and its queued polls, then closes the whole add flow, so each bind
     * failure that calls it leaves this screen.
     */
    private void resetBindState(){
        bindAt = 0;
        dismissLoadingDialog();
        checkHandler.removeMessages(13001);
        finishConfigFlow();
    }

    /**
     * Closes the scan, SN input and both step-1 screens through ActivityStack, then this activity.
     */
    private void finishConfigFlow() {
        ActivityStack.getInstance().finishActivityByClass(MipcaActivityCapture.class);
        ActivityStack.getInstance().finishActivityByClass(InputSNAddActivity.class);
        ActivityStack.getInstance().finishActivityByClass(AddDevStep1NetConfigActivity.class);
        ActivityStack.getInstance().finishActivityByClass(AddDevStep1TipsActivity.class);
        finish();
    }


    @Override
    public void onClick(View v) {
        if (v == backIcon) {
            finish();

        } else if (v == rightText){

            Intent intent;
            // Switches link mode: 1 becomes 2 and restarts at the tips screen, and any other value
            // becomes 1 and restarts at the network config screen. SN and RC are carried over, and
            // closing this screen stops its timer in onDestroy.
            if(MipcaActivityCapture.linkMode == 1) {
                MipcaActivityCapture.linkMode = 2;
                intent = new Intent(this, AddDevStep1TipsActivity.class);
            }else {
                MipcaActivityCapture.linkMode = 1;
                intent = new Intent(this, AddDevStep1NetConfigActivity.class);
            }

            intent.putExtra("SN", sn);
            intent.putExtra("RC", rcCode);
            startActivity(intent);

            finish();

        }
    }

    /**
     * How an answer is handled: query stops the Wi-Fi config once online and when retries run out,
     * and keeps it running between retries. The other modes stop it on each offline answer, wired
     * only logs when online, and wifipair does nothing then.
     */
    private enum ConfigMode {
        query, wifipair, wired
    }
}
