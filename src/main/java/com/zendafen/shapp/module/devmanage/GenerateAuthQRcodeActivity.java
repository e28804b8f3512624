/*
 * Shows a temporary authorization QR code for the device passed in the intent. The code string
 * embeds the device sn, an authorization code, and the device ip and port. If the intent carries
 * an authCode, it is drawn at once; otherwise an auth key is requested through AdkBridge using a
 * cached or typed admin password, polled via message 13001 until ready, then drawn. A Handler
 * re-requests the key every two minutes (message 0) and ticks a mm:ss countdown once a second
 * (message 1). The countdown restarts whenever a new code is drawn.
 */
package com.zendafen.shapp.module.devmanage;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalsabex.core.SkinManager;
import com.zendafen.shapp.R;
import com.zendafen.shapp.base.BaseActivity;
import com.zendafen.shapp.customview.ClearEditText;
import com.zendafen.shapp.customview.ConfirmDialog;
import com.zendafen.shapp.customview.CustomTitleBar;
import com.zendafen.shapp.util.ActivityTracker;
import com.zendafen.shapp.util.AppUtil;
import com.zendafen.shapp.util.ErrorMessageUtil;
import com.zendafen.shapp.module.zxing.encoding.QrCodeEncoder;
import com.google.zxing.WriterException;
import com.tormetix.rnadk.AdkBridge;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: GenerateAuthQRcodeActivity
 * @Description: 生成临时授权二维码的类
 */
public class GenerateAuthQRcodeActivity extends BaseActivity implements View.OnClickListener {

    private CustomTitleBar titleBar;

    private ImageView backButton;

    private TextView titleText;

    private TextView labelText;

    private ImageView qrImage;

    private TextView timerText;

    /**
     * 倒计时显示的秒数
     */
    private int countdownSeconds = 2 * 60 - 1;

    /**
     * Password used for the pending request. It is written to the per-device cache only after a
     * successful key fetch.
     */
    private String adminPassword;

    /**
     * The "at" token returned by device.GetAuthKey and passed to getAsyncResult while polling.
     */
    private int timestamp = 0;

    /**
     * Optional code from the intent extras. When it is non-empty, the first QR code is drawn
     * without a request.
     */
    private String authCode;

    /**
     * Device JSON parsed from the "data" extra. It supplies sn, ip and port, and stays null if the
     * extra is empty or fails to parse.
     */
    private JSONObject device;

    private ConfirmDialog confirmDialog;

    private String deviceSn;

    private static String TAG = "GenerateAuthQRcodeActivity";

    /**
     * Message 0 re-requests the key and reschedules itself every two minutes. Message 1 is the
     * countdown tick. Message 13001 is the asynchronous result poll. All are cleared in onDestroy.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {
                // 2分钟更新一次权限码
                requestWithSavedPassword();
                // Removing before re-posting keeps a single pending refresh, even if message 0 was
                // also posted from elsewhere.
                handler.removeMessages(0);
                handler.sendEmptyMessageDelayed(0, 2 * 60 * 1000);
            } else if (msg.what == 1) {
                // 刷新倒计时
                if (countdownSeconds > 0) {
                    // Formats the remaining seconds as mm:ss with zero padding. Example: 119 gives
                    // min 1 and sec 59, shown as "01:59". At 0 the else branch shows "00:00" and
                    // stops ticking.
                    int min = countdownSeconds / 60;
                    int sec = countdownSeconds % 60;
                    timerText.setText((min < 10 ? ("0" + min) : (min + "")) + ":" + (sec < 10 ? ("0" + sec) : (sec + "")));
                    countdownSeconds--;
                    handler.sendEmptyMessageDelayed(1, 1000);
                } else {
                    handler.removeMessages(1);
                    timerText.setText("00:00");
                }
            } else if (msg.what == 13001) {
                // 去查询异步调用的结果
                loadAuthKey(timestamp);
            }
            return false;
        }
    });

    /**
     * Reads the asynchronous GetAuthKey result. Code 0 with data draws the code and caches the
     * password. Code 13001 re-polls after 250 ms. Code 13024 reopens the password dialog. Other
     * codes only toast. Every path except re-polling dismisses the loading dialog.
     */
    private void loadAuthKey(int at) {
        String s = AdkBridge.getAsyncResult(at);
        try {
            JSONObject jsonObject = new JSONObject(s);
            if (jsonObject != null) {
                if (jsonObject.optInt("code") == 0) {
                    if (jsonObject.optJSONObject("data") != null) {
                        String authKey = jsonObject.optJSONObject("data")
                                .optString("authKey");
                        // Uses the same template as onCreate, with the freshly returned authKey in
                        // place of the intent's authCode.
                        String str = String.format("www.smarthome.example?p={'SN':'%s','AuthCode':'%s','IP':'%s','port':%d}",
                                deviceSn, authKey, device.optString("ip"), device.optInt("port"));
                        Log.d(TAG, "auth qrcode content ready");
                        showQrCode(str);
                        AppUtil.cacheAdminPassword(deviceSn, adminPassword);
                    }
                    stopCountdown();
                } else if (jsonObject.optInt("code") == 13001) {
                    if (handler != null)
                        handler.sendEmptyMessageDelayed(13001, 250);
                } else if (jsonObject.optInt("code") == 13024) {
                    // Code 13024 is handled the same way as in requestAuthKey: the password prompt
                    // is shown again alongside the error toast.
                    showPasswordDialog();
                    stopCountdown();
                    AppUtil.showToast(this, String.format(getString(R.string.get_authkey_failed)
                            ,ErrorMessageUtil.getErrorString(this, jsonObject.optInt("code"))), Toast.LENGTH_LONG);
                } else {
                    stopCountdown();
                    AppUtil.showToast(this, String.format(getString(R.string.get_authkey_failed)
                            ,ErrorMessageUtil.getErrorString(this, jsonObject.optInt("code"))), Toast.LENGTH_LONG);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            stopCountdown();
        }
    }

    /**
     * An empty or null string shows a toast and leaves the previous image and countdown as they
     * were. On success, it resets the countdown to 2:00 and restarts the tick. An encoding failure
     * is only logged.
     */
    private void showQrCode(String s) {
        if (s == null || s.equals("")) {
            AppUtil.showToast(this, getString(R.string.null_auth_qrcode), Toast.LENGTH_SHORT);
            return;
        }
        try {
            //生成二维码
            Bitmap bmp = QrCodeEncoder.encode(s,
                    AppUtil.dpToPx(GenerateAuthQRcodeActivity.this, 300));
            qrImage.setImageBitmap(bmp);
            // Drops any pending tick, so redrawing mid-countdown does not run two tick chains at
            // once.
            handler.removeMessages(1);
            timerText.setText("02:00");
            countdownSeconds = 2 * 60 - 1;
            handler.sendEmptyMessageDelayed(1, 1000);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    /**
     * @Title: requestAuthKey
     * @Description: 请求二维码图片的链接
     */
    private void requestAuthKey(String password) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("method", "device.GetAuthKey");
            JSONObject params = new JSONObject();
            params.put("sn", device.optString("sn"));
            params.put("adminPass", password);
            jsonObject.put("params", params);

            String s = AdkBridge.readItem(jsonObject.toString());
            JSONObject jsonObject1 = new JSONObject(s);
            if (jsonObject1 != null) {
                if (jsonObject1.optInt("code") == 0) {
                    if (jsonObject1.optInt("at") != 0) {
                        timestamp = jsonObject1.optInt("at");
                        showLoadingDialog();
                        // The loading dialog can be cancelled by the user, but cancelling does not
                        // stop a queued 13001 poll.
                        setLoadingCancelable(true);
                        //去查询异步调用的结果
                        loadAuthKey(timestamp);
                    }
                } else if (jsonObject1.optInt("code") == 13024) {
                    AppUtil.showToast(this, String.format(getString(R.string.get_authkey_failed)
                            ,ErrorMessageUtil.getErrorString(this, jsonObject1.optInt("code"))), Toast.LENGTH_LONG);
                    showPasswordDialog();
                } else if (jsonObject1.optInt("code") != 0) {
                    AppUtil.showToast(this, String.format(getString(R.string.get_authkey_failed)
                            ,ErrorMessageUtil.getErrorString(this, jsonObject1.optInt("code")))
                            , Toast.LENGTH_LONG);
                }
            } else {
                AppUtil.showToast(this, String.format(getString(R.string.get_authkey_failed)
                        ,getString(R.string.data_is_empty)), Toast.LENGTH_LONG);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Uses the cached password for this device when one exists. Otherwise it asks the user. This
     * runs on start without an intent authCode and on every two-minute refresh.
     */
    private void requestWithSavedPassword() {
        adminPassword = AppUtil.getAdminPassword(deviceSn);
        if (TextUtils.isEmpty(adminPassword)) {
            showPasswordDialog();
        } else {
            requestAuthKey(adminPassword);
        }
    }

    private void showPasswordDialog() {
        // Returns early if a dialog is already open, so a repeated failure or refresh while the
        // user is typing does not stack dialogs.
        if (confirmDialog != null && confirmDialog.isShowing()) {
            return;
        }
        confirmDialog = new ConfirmDialog(GenerateAuthQRcodeActivity.this);
        confirmDialog.setCanceledOnTouchOutside(false);

        LayoutInflater inflater = SkinManager.getInstance().getLayoutInflater();
        View view = inflater.inflate(R.layout.lyt_dialog_confirm_with_edit,
                null);

        confirmDialog.setContentView(view);

        view = confirmDialog.getContentView();

        TextView title = (TextView) view.findViewById(R.id.dialog_edit_title);
        title.setText(String.format(getString(R.string.admin_pwd)));

        TextView content = (TextView) view.findViewById(R.id.dialog_edit_content);
        content.setText(getString(R.string.input_admin_pwd));
        final ClearEditText editText = (ClearEditText) view.findViewById(R.id.dialog_edit_edittext);
        // Input is restricted to masked digits.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        editText.setHint(getString(R.string.admin_pwd));
        TextView positive = (TextView) view.findViewById(R.id.dialog_edit_positive);
        TextView negative = (TextView) view.findViewById(R.id.dialog_edit_negative);

        // The activity is registered with ActivityTracker while the dialog is open. Each of the
        // three close paths (confirm, cancel, back key) removes it again.
        ActivityTracker.addActivity(GenerateAuthQRcodeActivity.this);
        confirmDialog.setPositiveButton(positive,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        String pwd = editText.getText().toString();
                        // An empty entry keeps the dialog open and only shows a hint toast.
                        if (!TextUtils.isEmpty(pwd)) {
                            confirmDialog.dismiss();
                            ActivityTracker.removeActivity(GenerateAuthQRcodeActivity.this);
                            // The typed password is kept in the field and used immediately. It
                            // reaches the cache only if loadAuthKey succeeds.
                            adminPassword = pwd;
                            requestAuthKey(adminPassword);
                        } else {
                            AppUtil.showToast(GenerateAuthQRcodeActivity.this, getString(R.string.input_admin_pwd), Toast.LENGTH_LONG);
                        }
                    }
                });

        confirmDialog.setNegativeButton(negative,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        confirmDialog.dismiss();
                        ActivityTracker.removeActivity(GenerateAuthQRcodeActivity.this);
                    }
                });

        confirmDialog
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialogInterface, int keyCode,
                                         KeyEvent keyEvent) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            dialogInterface.dismiss();
                            ActivityTracker.removeActivity(GenerateAuthQRcodeActivity.this);
                        }
                        // Returning false leaves the back key unconsumed after the dialog is
                        // dismissed.
                        return false;
                    }
                });
        confirmDialog.show();
    }

    /**
     * Despite its name, this leaves the countdown running. It dismisses the loading dialog and
     * drops any queued result poll.
     */
    private void stopCountdown() {
        dismissLoadingDialog();
        handler.removeMessages(13001);
    }

    @Override
    public void onClick(View view) {
        if (view == backButton) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lyt_activity_generate_auth_qrcode);

        titleBar = (CustomTitleBar) findViewById(R.id.activity_generate_auth_qrcode_title);

        backButton = titleBar.getTitleBarLeft();
        backButton.setOnClickListener(this);

        titleText = titleBar.getTitleBarTitle();
        titleText.setText(getString(R.string.temp_auth_qrcode));

        labelText = (TextView) findViewById(R.id.generate_auth_qrcode_label);

        qrImage = (ImageView) findViewById(R.id.auth_qrcode_img);
        timerText = (TextView) findViewById(R.id.generate_auth_qrcode_text_timer);

        // The "data" extra is a JSON string. authCode is read from the extras bundle directly.
        String deviceString = getIntent().getStringExtra("data");
        authCode = getIntent().getExtras().getString("authCode");
        if (!TextUtils.isEmpty(deviceString)) {
            try {
                device = new JSONObject(deviceString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (device != null) {
            // deviceSn stays null when the device could not be parsed, and it is also the key for
            // the password cache.
            deviceSn = device.optString("sn");
        }

        // 如果已有授权码，则直接生成二维码，否则去获取授权码
        if (authCode != null && !authCode.equals("") && device != null) {
            String str = String.format("www.smarthome.example?p={'SN':'%s','AuthCode':'%s','IP':'%s','port':%d}",
                    deviceSn, authCode, device.optString("ip"), device.optInt("port"));
            Log.d(TAG, "auth qrcode content ready");
            showQrCode(str);

            handler.removeMessages(0);
            // 2分钟更新一次权限码
            handler.sendEmptyMessageDelayed(0, 2 * 60 * 1000);
        } else {
            requestWithSavedPassword();

            handler.removeMessages(0);
            // 2分钟更新一次权限码
            handler.sendEmptyMessageDelayed(0, 2 * 60 * 1000);
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the refresh, tick and poll messages, so no callback touches views after the
        // activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
