/*
 * Binds a device using the SN passed in as the "SN" extra and a code the user types, which is sent
 * as "authKey". bindDevice sends a "device.Bind" request through AdkBridge.addItem. A reply with
 * code 0 and a nonzero "at" stores that value in bindAt and starts polling: the handler calls
 * handleBindResult every 250 ms, which asks AdkBridge.getAsyncResult for that value. Polling
 * continues while the result code is 13001. It stops on success, which opens
 * AddDevCompleteActivity with the SN and closes the flow, or on any other code, which shows a
 * toast and calls resetBind. bindAt links the request, the handler and the result check, and
 * onDestroy drops queued messages so polling ends with the screen.
 */
package com.zendafen.shapp.module.devmanage.confignet;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zendafen.shapp.R;
import com.zendafen.shapp.base.BaseActivity;
import com.zendafen.shapp.activity.ActivityStack;
import com.zendafen.shapp.util.ActivityTracker;
import com.zendafen.shapp.util.AppUtil;
import com.zendafen.shapp.util.ErrorMessageUtil;
import com.zendafen.shapp.customview.ClearEditText;
import com.zendafen.shapp.customview.CustomRightTvTitleBar;
import com.zendafen.shapp.module.devmanage.DevManageActivity;
import com.zendafen.shapp.module.devmanage.InputSNAddActivity;
import com.zendafen.shapp.module.main.fragment.HomeFragment;
import com.zendafen.shapp.module.zxing.activity.MipcaActivityCapture;
import com.tormetix.rnadk.AdkBridge;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于手动添加设备
 */
public class AddDevInputRCActivity extends BaseActivity implements View.OnClickListener {
    private final static String TAG = "AddDevInputRCActivity";

    // 标题栏
    private CustomRightTvTitleBar titleBar;
    //返回按钮
    private ImageView leftButton;
    private ClearEditText rcEdit;
    // 绑定事件的标志值
    private int bindAt = 0;

    //连接
    private TextView okText;

    //设备ＳＮ
    private String sn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lyt_activity_add_dev_input_rc);
        ActivityTracker.addActivity(this);

        sn = this.getIntent().getStringExtra("SN");

        //添加到Activity栈中管理
        ActivityStack.getInstance().addActivity(this);

        //view init
        titleBar    = (CustomRightTvTitleBar)   findViewById(R.id.activity_add_dev_input_rc_title);
        leftButton  = titleBar.getTitleBarLeft();
        leftButton.setOnClickListener(this);

        rcEdit = (ClearEditText) findViewById(R.id.add_dev_input_rc_rc);
        okText = (TextView) findViewById(R.id.add_dev_input_rc_ok);
        okText.setOnClickListener(this);

        rcEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                rcEdit.beforeTextChanged(charSequence, i, i1, i2);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                rcEdit.onTextChanged(charSequence, i, i1, i2);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The OK text is enabled only while the field holds text; onClick checks the text
                // again before binding.
                if (rcEdit.getText().length() > 0) {
                    okText.setEnabled(true);
                } else {
                    okText.setEnabled(false);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityTracker.removeActivity(this);
        // Removing all callbacks and messages stops any queued poll, so handleBindResult does not
        // run after the screen is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    //SN / RC绑定设备
    private void bindDevice() {
        // Without an SN nothing is sent, and a loading dialog, if one is showing, is dismissed.
        if (TextUtils.isEmpty(sn)) {
            dismissLoadingDialog();
            return;
        }

        try {
            JSONObject postObj = new JSONObject();
            postObj.put("method", "device.Bind");

            JSONObject params = new JSONObject();
            params.put("sn", sn);
            params.put("cata", "IPC");
            params.put("type", "");
            params.put("authKey", rcEdit.getText().toString());

            postObj.put("params", params);
            // addItem is called on the UI thread from the click handler.
            String retStr = AdkBridge.addItem(postObj.toString());
            JSONObject retObj = new JSONObject(retStr);

            if (retObj != null) {
                if (retObj.optInt("code") == 0) {
                    // Example: the reply {"code":0,"at":7} stores 7, shows the loading dialog and
                    // schedules the first poll 250 ms later. Code 0 with "at" 0 starts nothing and
                    // shows nothing.
                    if (retObj.optInt("at") != 0) {
                        bindAt = retObj.optInt("at");
                        showLoadingDialog();

                        handler.sendEmptyMessageDelayed(13001, 250);
                    }
                } else if (retObj.optInt("code") == -1) {
                    String err = "";
                    // For code -1, the message comes from the string "code" inside "data", looked
                    // up by name. Without "data" it comes from the numeric code -1.
                    if (retObj.optJSONObject("data") != null) {
                        err = String.format(getString(R.string.bind_dev_failed), ErrorMessageUtil.getErrorStringByName(this, retObj.optJSONObject("data").optString("code")));
                    } else {
                        err = String.format(getString(R.string.bind_dev_failed), ErrorMessageUtil.getErrorString(this, retObj.optInt("code")));
                    }
                    // Failures in the first request only show a toast. The screen stays open and
                    // the user can press OK again.
                    AppUtil.showToast(this, err, Toast.LENGTH_LONG);
                } else if (retObj.optInt("code") == 0) {
                } else {
                    String err = String.format(getString(R.string.bind_dev_failed), ErrorMessageUtil.getErrorString(this, retObj.optInt("code")));
                    AppUtil.showToast(this, err, Toast.LENGTH_LONG);
                }
            } else {
                String err = String.format(getString(R.string.bind_dev_failed), "");
                AppUtil.showToast(this, err, Toast.LENGTH_LONG);
            }
        } catch (JSONException e) {
            // A reply that is not JSON gives a generic processing message, and no polling starts.
            e.printStackTrace();
            String err = String.format(getString(R.string.bind_dev_failed), getString(R.string.abnormal_data_processing));
            AppUtil.showToast(this, err, Toast.LENGTH_LONG);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == leftButton) {
            ActivityStack.getInstance().finishActivityByClass(MipcaActivityCapture.class);
            ActivityTracker.removeActivity(this);
            finish();
        } else if (view == okText) {
            if (!TextUtils.isEmpty(rcEdit.getText().toString())) {
                bindDevice();
            }
        }
    }

    /**
     * 绑定结果回调处理
     */
    private void handleBindResult(int at) {
        // Runs on the main thread for each poll message. at is the value that bindDevice stored.
        String retStr = AdkBridge.getAsyncResult(at);

        try {
            JSONObject retObj = new JSONObject(retStr);
            if (retObj != null) {
                if (retObj.optInt("code") == 0) {
                    dismissLoadingDialog();
                    bindAt = 0;
                    // Drops any queued poll so no further result check runs after success.
                    handler.removeMessages(13001);

                    // 通知主页列表更新列表<设备>
                    HomeFragment.devListDirty = true;
                    // These static flags tell the home list and the device manager to reload when
                    // they are next shown.
                    DevManageActivity.needReload = true;

                    AppUtil.showToast(this, getString(R.string.add_success), Toast.LENGTH_SHORT);
                    //跳转到绑定成功页面
                    Intent intent = new Intent(this, AddDevCompleteActivity.class);
                    // The SN is passed on so that AddDevCompleteActivity can show it and use it
                    // for renaming.
                    intent.putExtra("SN", sn);
                    startActivity(intent);
                    //关闭所有链接页面
                    finishBindFlow();
                } else if (retObj.optInt("code") == 13001) {
                    // Each 13001 reply schedules one more poll 250 ms later. Polling ends only on
                    // a different code, on an exception, or when the screen is destroyed.
                    handler.sendEmptyMessageDelayed(13001, 250);
                } else if (retObj.optInt("code") == -1) {
                    String err = "";
                    if (retObj.optJSONObject("data") != null) {
                        err = String.format(getString(R.string.bind_dev_failed), ErrorMessageUtil.getErrorStringByName(this, retObj.optJSONObject("data").optString("code")));
                    } else {
                        err = String.format(getString(R.string.bind_dev_failed), ErrorMessageUtil.getErrorString(this, retObj.optInt("code")));
                    }
                    AppUtil.showToast(this, err, Toast.LENGTH_LONG);
                    // Any failure during polling ends the whole flow, so the user starts adding
                    // the device again.
                    this.resetBind();
                } else {
                    String err = String.format(getString(R.string.bind_dev_failed), ErrorMessageUtil.getErrorString(this, retObj.optInt("code")));
                    AppUtil.showToast(this, err, Toast.LENGTH_LONG);
                    this.resetBind();
                }
            }
        } catch (JSONException e) {
            // An unparsable poll reply ends polling the same way as a failure code.
            e.printStackTrace();
            String err = String.format(getString(R.string.bind_dev_failed), getString(R.string.abnormal_data_processing));
            AppUtil.showToast(this, err, Toast.LENGTH_LONG);
            this.resetBind();
        }
    }

    /**
     * 绑定设备流程异常
     */
    private void resetBind() {
        // Clears bindAt, the dialog and queued polls before the screens close, so no poll runs
        // with a stale value.
        bindAt = 0;
        dismissLoadingDialog();
        handler.removeMessages(13001);
        finishBindFlow();
    }

    /**
     * 跳转回绑定设备主页
     */
    private void finishBindFlow() {
        // Closes the scanner, SN input, Wi-Fi and tips screens by class, then this screen.
        ActivityStack.getInstance().finishActivityByClass(MipcaActivityCapture.class);
        ActivityStack.getInstance().finishActivityByClass(InputSNAddActivity.class);
        ActivityStack.getInstance().finishActivityByClass(AddDevStep1NetConfigActivity.class);
        ActivityStack.getInstance().finishActivityByClass(AddDevStep1TipsActivity.class);

        this.finish();
    }

    //===================================================================================================================//
    //===<异步操作消息回调处理>
    //===================================================================================================================//
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // 13001 serves both as this message's id and as the result code that triggers another
            // poll.
            if (msg.what == 13001) {
                handleBindResult(bindAt);
            }
            // Returning false lets Handler also call its own handleMessage, which does nothing for
            // a plain Handler.
            return false;
        }
    });

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes only the scanner screen and this one. A queued poll is cleared when
        // onDestroy runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ActivityStack.getInstance().finishActivityByClass(MipcaActivityCapture.class);
            ActivityTracker.removeActivity(this);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
