/*
 * Binds a device to the account from a typed serial number and a device kind chosen in a radio
 * group. The confirm button stores the serial in `sn` and routes gateway kinds to `bindDevice` and
 * everything else to `bindIpcDevice`. A bind reply with a nonzero "at" id starts polling. The id
 * goes into `bindAt`, a loading dialog is shown, and `handler` calls `AdkBridge.getAsyncResult`
 * every 250 ms through message 13001 until `handleBindResult` sees a final code. Some final codes
 * open a link-mode panel, whose buttons start network setup screens with the same serial. On
 * success the static flags `HomeFragment.devListDirty` and `DevManageActivity.needReload` are set
 * before the screen closes.
 */
package com.zendafen.shapp.module.devmanage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zalsabex.core.SkinManager;
import com.zendafen.shapp.R;
import com.zendafen.shapp.activity.NetworkUtils;
import com.zendafen.shapp.base.BaseActivity;
import com.zendafen.shapp.customview.ClearEditText;
import com.zendafen.shapp.customview.ConfirmDialog;
import com.zendafen.shapp.customview.CustomTitleBar;
import com.zendafen.shapp.module.devmanage.confignet.AddDevCompleteActivity;
import com.zendafen.shapp.module.devmanage.confignet.AddDevInputRCActivity;
import com.zendafen.shapp.module.devmanage.confignet.AddDevStep1NetConfigActivity;
import com.zendafen.shapp.module.devmanage.confignet.AddDevStep1TipsActivity;
import com.zendafen.shapp.module.main.fragment.HomeFragment;
import com.zendafen.shapp.module.user.HttpsWebActivity;
import com.zendafen.shapp.module.zxing.camera.CameraController;
import com.zendafen.shapp.module.zxing.activity.MipcaActivityCapture;
import com.zendafen.shapp.util.ActivityTracker;
import com.zendafen.shapp.util.AppUtil;
import com.zendafen.shapp.util.ErrorMessageUtil;
import com.zendafen.shapp.util.PreferenceUtil;
import com.tormetix.rnadk.AdkBridge;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InputSNAddActivity extends BaseActivity implements
        View.OnClickListener {
    private static final String TAG = InputSNAddActivity.class.getSimpleName();

    private CustomTitleBar titleBar;
    private ImageView backButton;

    private RadioGroup deviceTypeGroup;
    private ClearEditText snEditText;
    private TextView confirmButton;

    private LinearLayout linkModeLayout;
    private TextView wifiLinkButton;
    private TextView wiredLinkButton;
    private TextView cancelLinkButton;
    /**
     * Set to "GW" or "IPC" by the confirm click. It keeps its last value when no radio case
     * matches, and `handleBindResult` reads it to decide whether a successful bind opens
     * `AddDevCompleteActivity`.
     */
    private String deviceType = "";

    // id of the pending asynchronous bind request, 0 when none is running
    private int bindAt;

    /**
     * Message 13001 is one poll tick. The `bindAt != 0` guard makes a tick that was still queued
     * after polling ended do nothing. Returning false lets the Handler's own `handleMessage` run
     * after this callback, as Android's Handler does.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 13001) {
                if (bindAt != 0) {
                    handleBindResult(bindAt);
                }
            } else if (msg.what == 19) {
                Log.d(TAG, "SuccessAddDevice");
                AppUtil.showToast(InputSNAddActivity.this, getString(R.string.add_success), Toast.LENGTH_SHORT);
                InputSNAddActivity.this.finish();
            }
            return false;
        }
    });

    /**
     * Reads the async result for id `at` and branches on its "code". 0 finishes the bind, 13001
     * queues another tick, and 1004 offers the video service dialog. 13026, or -1 whose data code
     * is "DV1007", opens the link-mode panel when Wi-Fi is up. 13027 moves to
     * `AddDevInputRCActivity`, and any other code shows a failure toast.
     */
    private void handleBindResult(int at) {
        JSONObject res;
        String s = AdkBridge.getAsyncResult(at);
        try {
            res = new JSONObject(s);
            if (res != null) {
                // Polling is stopped before finishing so that no queued tick reads a result after
                // the screen is gone.
                if (res.optInt("code") == 0) {
                    stopBindPolling();
                    HomeFragment.devListDirty = true;
                    DevManageActivity.needReload = true;
                    AppUtil.showToast(InputSNAddActivity.this, getString(R.string.add_success), Toast.LENGTH_SHORT);
                    // Only IPC binds continue to the completion screen. Gateway binds just show
                    // the toast and close.
                    if (TextUtils.equals(deviceType, "IPC")) {
                        Intent configNetActivity = new Intent(InputSNAddActivity.this, AddDevCompleteActivity.class);
                        configNetActivity.putExtra("SN", sn);
                        startActivity(configNetActivity);
                    }
                    InputSNAddActivity.this.finish();
                } else if (res.optInt("code") == 13001) {
                    // result not ready yet, poll again
                    handler.sendEmptyMessageDelayed(13001, 250);
                } else if (res.optInt("code") == 1004) {
                    // These three steps repeat `stopBindPolling` inline, so the dialog or panel
                    // that follows appears with no loading dialog and no pending tick.
                    bindAt = 0;
                    dismissLoadingDialog();
                    handler.removeMessages(13001);
                    showOpenVideoServeDialog();
                } else if (res.optInt("code") == 13026) {
                    bindAt = 0;
                    dismissLoadingDialog();
                    handler.removeMessages(13001);
                    // The panel opens only on Wi-Fi. A non-Wi-Fi connection and no connection at
                    // all both get the same "connect Wi-Fi first" toast.
                    if (NetworkUtils.isNetworkConnected(InputSNAddActivity.this)) {
                        if (NetworkUtils.isWifiConnected(InputSNAddActivity.this)) {
                            showLinkModeChooser();
                        } else {
                            String text = getString(R.string.first_connect_wifi);
                            AppUtil.showToast(InputSNAddActivity.this, text, Toast.LENGTH_LONG);
                        }
                    } else {
                        String text = getString(R.string.first_connect_wifi);
                        AppUtil.showToast(InputSNAddActivity.this, text, Toast.LENGTH_LONG);
                    }
                } else if (res.optInt("code") == 13027) {
                    stopBindPolling();
                    Intent intent = new Intent(InputSNAddActivity.this, AddDevInputRCActivity.class);
                    intent.putExtra("SN", sn);
                    startActivity(intent);
                    InputSNAddActivity.this.finish();
                } else {
                    // Code -1 carries its real reason in a "data" object, whose string "code" is
                    // looked up by name. Other codes are looked up by number and placed into the
                    // `bind_dev_failed` format.
                    if (res.optInt("code") != -1) {
                        stopBindPolling();
                        String text = String.format(getString(R.string.bind_dev_failed), ErrorMessageUtil
                                .getErrorString(InputSNAddActivity.this, res.optInt("code")));
                        AppUtil.showToast(InputSNAddActivity.this, text, Toast.LENGTH_LONG);
                    } else {
                        stopBindPolling();
                        // For example, `{"code":-1}` with no "data" falls back to the numeric
                        // lookup of -1.
                        if (res.optJSONObject("data") == null) {
                            String text = String.format(getString(R.string.bind_dev_failed), ErrorMessageUtil
                                    .getErrorString(InputSNAddActivity.this, res.optInt("code")));
                            AppUtil.showToast(InputSNAddActivity.this, text, Toast.LENGTH_LONG);
                        } else {
                            // A data code of "DV1007" is handled like code 13026 and leads to the
                            // link-mode panel instead of an error toast.
                            if (!res.optJSONObject("data").optString("code").equals("DV1007")) {
                                String text = String.format(getString(R.string.bind_dev_failed), ErrorMessageUtil
                                        .getErrorStringByName(InputSNAddActivity.this, res.optJSONObject("data").optString("code")));
                                AppUtil.showToast(InputSNAddActivity.this, text, Toast.LENGTH_LONG);
                            } else {
                                if (NetworkUtils.isNetworkConnected(InputSNAddActivity.this)) {
                                    if (NetworkUtils.isWifiConnected(InputSNAddActivity.this)) {
                                        showLinkModeChooser();
                                    } else {
                                        String text = getString(R.string.first_connect_wifi);
                                        AppUtil.showToast(InputSNAddActivity.this, text, Toast.LENGTH_LONG);
                                    }
                                } else {
                                    String text = getString(R.string.first_connect_wifi);
                                    AppUtil.showToast(InputSNAddActivity.this, text, Toast.LENGTH_LONG);
                                }
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A result that is not valid JSON ends polling and shows the generic processing-error
            // message.
            stopBindPolling();
            String text = String.format(getString(R.string.bind_dev_failed), getString(R.string.abnormal_data_processing));
            AppUtil.showToast(InputSNAddActivity.this, text, Toast.LENGTH_LONG);
        }
    }

    /**
     * Serial text captured on each confirm click. It is passed as the "SN" extra to the follow-up
     * screens and is the serial `bindIpcDevice` sends.
     */
    private String sn;

    /**
     * Binds a gateway. `typeName` goes into "cata" and `type` ("GW_Bus" or "GW_Wifi") into "type".
     * An empty serial gets a toast and nothing is sent. A detected conflict returns silently
     * because `checkDeviceConflict` already showed its own toast.
     */
    private void bindDevice(String typeName, String type, String SN, String ip) {
        if (TextUtils.isEmpty(SN)) {
            AppUtil.showToast(this, getString(R.string.sn_is_empty), Toast.LENGTH_LONG);
            return;
        }
        if (checkDeviceConflict(type, SN)) {
            return;
        }
        JSONObject obj;
        String text;
        // Bus gateways are not bound here. The serial, cata and type are handed to
        // `BusGwAddActivity` as a JSON string in the "data" extra, and this screen closes. A
        // JSONException while building that leaves the screen open with only a log entry.
        if (type.equals("GW_Bus")) {
            try {
                obj = new JSONObject();
                obj.put("sn", SN);
                obj.put("cata", typeName);
                obj.put("type", type);
                Intent intent = new Intent(InputSNAddActivity.this, BusGwAddActivity.class);
                intent.putExtra("data", obj.toString());
                startActivity(intent);
                InputSNAddActivity.this.finish();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                obj = new JSONObject();
                obj.put("method", "device.Bind");
                JSONObject params = new JSONObject();
                params.put("sn", SN);
                params.put("cata", typeName);
                params.put("type", type);
                if (TextUtils.isEmpty(ip)) {
                    params.put("ip", ip);
                }
                obj.put("params", params);
                // `addItem` answers synchronously with a JSON string. If that string does not
                // parse, the catch below shows the processing-error toast.
                String s = AdkBridge.addItem(obj.toString());
                JSONObject res = new JSONObject(s);
                if (res != null) {
                    // A nonzero code is shown as an error. Code 0 with a nonzero "at" starts
                    // polling. Code 0 with "at" 0 counts as bound and closes the screen.
                    if (res.optInt("code") != 0 || res.optInt("at") == 0) {
                        if (res.optInt("code") == 0) {
                            HomeFragment.devListDirty = true;
                            DevManageActivity.needReload = true;
                            AppUtil.showToast(InputSNAddActivity.this, getString(R.string.add_success), Toast.LENGTH_SHORT);
                            InputSNAddActivity.this.finish();
                            return;
                        }
                        // Reached only for a nonzero code, which is mapped to text by
                        // `ErrorMessageUtil` and inserted into the failure format.
                        text = String.format(getString(R.string.bind_dev_failed), ErrorMessageUtil
                                .getErrorString(InputSNAddActivity.this, res.optInt("code")));
                    } else {
                        // For example, a reply of `{"code":0,"at":57}` stores 57 and schedules the
                        // first poll 250 ms later. The loading dialog stays up until
                        // `handleBindResult` reaches a final code.
                        bindAt = res.optInt("at");
                        showLoadingDialog();
                        handler.sendEmptyMessageDelayed(13001, 250);
                        return;
                    }
                } else {
                    text = String.format(getString(R.string.bind_dev_failed), getString(R.string.data_is_empty));
                }
                AppUtil.showToast(InputSNAddActivity.this, text, Toast.LENGTH_LONG);
            } catch (JSONException e) {
                e.printStackTrace();
                text = String.format(getString(R.string.bind_dev_failed), getString(R.string.abnormal_data_processing));
                AppUtil.showToast(InputSNAddActivity.this, text, Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * Returns true when the serial already appears in the list from device.GetList (serve "all").
     * For a "GW_Wifi" type it also returns true when device.SeekUnbind answers 13005. Each hit
     * shows its own toast, and a JSON error in either request only logs, so that check counts as
     * no conflict.
     */
    private boolean checkDeviceConflict(String type, String SN) {
        boolean device_conflict = false;
        JSONObject obj;
        String s;
        JSONObject res;
        try {
            obj = new JSONObject();
            obj.put("method", "device.GetList");
            JSONObject params = new JSONObject();
            params.put("serve", "all");
            obj.put("params", params);
            s = AdkBridge.sendBrowseRequest(obj.toString());
            res = new JSONObject(s);
            if (res.optInt("code") == 0) {
                JSONArray ls = res.optJSONArray("data");
                if (ls != null && ls.length() > 0)
                    for (int i = 0; i < ls.length(); i++) {
                        JSONObject jo;
                        jo = ls.optJSONObject(i);
                        // Entries that are missing or have an empty "sn" are skipped. The
                        // comparison is case-insensitive, so a listed "ab12" conflicts with an
                        // input of "AB12".
                        if (jo == null || TextUtils.isEmpty(jo.optString("sn")))
                            continue;
                        if (TextUtils.equals(jo.optString("sn").toUpperCase(), SN.toUpperCase())) {
                            device_conflict = true;
                            AppUtil.showToast(InputSNAddActivity.this, getString(R.string.err_13025), Toast.LENGTH_LONG);
                            break;
                        }
                    }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // This check runs even when the list check already found a conflict, so two toasts can be
        // shown.
        if (TextUtils.equals(type, "GW_Wifi")) {
            try {
                obj = new JSONObject();
                obj.put("method", "device.SeekUnbind");
                JSONObject params = new JSONObject();
                params.put("cata", "GW");
                params.put("sn", SN);
                obj.put("params", params);
                s = AdkBridge.sendBrowseRequest(obj.toString());
                res = new JSONObject(s);
                if (res.optInt("code") == 13005) {
                    device_conflict = true;
                    AppUtil.showToast(InputSNAddActivity.this, getString(R.string.err_13005), Toast.LENGTH_LONG);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return device_conflict;
    }

    /**
     * Shows the Wi-Fi, wired and cancel choices and pauses the shared camera preview. Cancel
     * restarts the preview.
     */
    private void showLinkModeChooser() {
        linkModeLayout.setVisibility(View.VISIBLE);
        CameraController.getInstance().stopPreview();
    }

    /**
     * Binds the serial in `sn` as cata "IPC" with an empty type and handles the reply like
     * `bindDevice`. A -1 code with "data" is looked up by the data's string code. An empty serial
     * only dismisses the loading dialog and shows no toast.
     */
    private void bindIpcDevice() {
        if (TextUtils.isEmpty(sn)) {
            dismissLoadingDialog();
            return;
        }

        try {
            JSONObject obj = new JSONObject();
            obj.put("method", "device.Bind");
            JSONObject params = new JSONObject();
            params.put("sn", sn);
            params.put("cata", "IPC");
            params.put("type", "");
            obj.put("params", params);
            String s = AdkBridge.addItem(obj.toString());
            JSONObject res = new JSONObject(s);
            String text;
            if (res != null) {
                if (res.optInt("code") != 0) {
                    if (res.optInt("code") == -1) {
                        if (res.optJSONObject("data") != null) {
                            text = String.format(getString(R.string.bind_dev_failed), ErrorMessageUtil
                                    .getErrorStringByName(InputSNAddActivity.this, res.optJSONObject("data").optString("code")));
                        } else {
                            text = String.format(getString(R.string.bind_dev_failed), ErrorMessageUtil
                                    .getErrorString(InputSNAddActivity.this, res.optInt("code")));
                        }
                    } else {
                        text = String.format(getString(R.string.bind_dev_failed), ErrorMessageUtil
                                .getErrorString(InputSNAddActivity.this, res.optInt("code")));
                    }
                    AppUtil.showToast(InputSNAddActivity.this, text, Toast.LENGTH_LONG);
                } else {
                    // A nonzero "at" starts the same 250 ms polling as `bindDevice`. "at" of 0
                    // with code 0 counts as bound at once.
                    if (res.optInt("at") != 0) {
                        bindAt = res.optInt("at");
                        showLoadingDialog();
                        handler.sendEmptyMessageDelayed(13001, 250);
                    } else {
                        HomeFragment.devListDirty = true;
                        DevManageActivity.needReload = true;
                        AppUtil.showToast(InputSNAddActivity.this, getString(R.string.add_success), Toast.LENGTH_SHORT);
                        InputSNAddActivity.this.finish();
                    }
                }
            } else {
                text = String.format(getString(R.string.bind_dev_failed), getString(R.string.data_is_empty));
                AppUtil.showToast(InputSNAddActivity.this, text, Toast.LENGTH_LONG);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            String text = String.format(getString(R.string.bind_dev_failed), getString(R.string.abnormal_data_processing));
            AppUtil.showToast(InputSNAddActivity.this, text, Toast.LENGTH_LONG);
        }
    }

    /**
     * Ends polling on any final result. Zeroing `bindAt` also makes any tick that is already being
     * handled skip its poll.
     */
    private void stopBindPolling() {
        bindAt = 0;
        dismissLoadingDialog();
        handler.removeMessages(13001);
    }

    /**
     * Offers to open the video service page. The positive button fetches the "lcVideoService" URL
     * and shows a toast if it is empty. Otherwise it opens `HttpsWebActivity` with a query of
     * locale, saved user name and "c=a". For example, locale en_US and user name "name" give
     * "lang=en_US&u=name&c=a".
     */
    private void showOpenVideoServeDialog() {
        final ConfirmDialog dialog = new ConfirmDialog(InputSNAddActivity.this);
        View rootView = SkinManager.getInstance().getLayoutInflater().inflate(R.layout.lyt_dialog_confirm, null);
        dialog.setContentView(rootView);
        View dlgView = dialog.getContentView();

        TextView dialog_title = (TextView) dlgView.findViewById(R.id.dialog_confirm_title);
        TextView dialog_positive = (TextView) dlgView.findViewById(R.id.dialog_confirm_positive);
        TextView dialog_negative = (TextView) dlgView.findViewById(R.id.dialog_confirm_negative);

        dialog_title.setText(getString(R.string.whether_to_open_lc_video_serve));
        dialog_positive.setText(getString(R.string.open_lc_video));
        dialog_negative.setText(getString(R.string.cancel));

        dialog.setPositiveButton(dialog_positive, new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                String url = AppUtil.fetchServeUrl("lcVideoService");
                if (TextUtils.isEmpty(url)) {
                    AppUtil.showToast(InputSNAddActivity.this, getString(R.string.get_serve_url_is_empty), Toast.LENGTH_SHORT);
                    return;
                }
                Intent intent = new Intent(InputSNAddActivity.this, HttpsWebActivity.class);
                intent.putExtra("title", getString(R.string.open_lc_video_serve));
                intent.putExtra("url", url);
                intent.putExtra("params", "lang=" + getResources().getConfiguration().locale.toString() + "&u="
                        + PreferenceUtil.getString("UserName", null) + "&c=a");
                startActivity(intent);
            }
        });
        dialog.setNegativeButton(dialog_negative, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // On a ROM reported as "sys_miui" the screen is removed from `ActivityTracker` before
        // finishing, matching its registration in `onCreate`.
        if (v == backButton) {
            if (TextUtils.equals(AppUtil.getRomType(), "sys_miui")) {
                ActivityTracker.removeActivity(InputSNAddActivity.this);
            }
            InputSNAddActivity.this.finish();
        } else if (v == confirmButton) {
            String type = "";
            // IPC leaves `type` empty. If no case matches, `deviceType` keeps its earlier value.
            // Its initial empty value routes the click to `bindIpcDevice`.
            switch (deviceTypeGroup.getCheckedRadioButtonId()) {
                case R.id.rbtn_gw_bus:
                    deviceType = "GW";
                    type = "GW_Bus";
                    break;
                case R.id.rbtn_gw_wifi:
                    deviceType = "GW";
                    type = "GW_Wifi";
                    break;
                case R.id.rbtn_ipc:
                    deviceType = "IPC";
                    break;
            }
            sn = snEditText.getText().toString();
            // Only the two gateway choices use `bindDevice`, with "GW" as the cata.
            if (TextUtils.equals("GW", deviceType)) {
                bindDevice(deviceType, type, sn, "");
            } else {
                bindIpcDevice();
            }
        } else if (v == wifiLinkButton) {
            // Wi-Fi setup needs the phone on Wi-Fi. The wired path below has no such check. Each
            // path stores its mode (1 or 2) in the static `MipcaActivityCapture.linkMode` for the
            // setup screens to share.
            if (!NetworkUtils.isWifiConnected(InputSNAddActivity.this)) {
                String text = getString(R.string.no_wifi_cannot_add_dev);
                AppUtil.showToast(InputSNAddActivity.this, text, Toast.LENGTH_LONG);
                return;
            }
            MipcaActivityCapture.linkMode = 1;
            Intent configNetActivity = new Intent(InputSNAddActivity.this, AddDevStep1NetConfigActivity.class);
            configNetActivity.putExtra("SN", sn);
            startActivity(configNetActivity);
            // The panel is hidden, but this screen stays open beneath the setup screen.
            linkModeLayout.setVisibility(View.GONE);
        } else if (v == wiredLinkButton) {
            MipcaActivityCapture.linkMode = 2;
            Intent configNetActivity = new Intent(InputSNAddActivity.this, AddDevStep1TipsActivity.class);
            configNetActivity.putExtra("SN", sn);
            startActivity(configNetActivity);
            linkModeLayout.setVisibility(View.GONE);
        } else if (v == cancelLinkButton) {
            linkModeLayout.setVisibility(View.GONE);
            CameraController.getInstance().startPreview();
        }
    }

    /**
     * Registers with `ActivityTracker` only on "sys_miui", and the bus gateway choice is
     * preselected.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lyt_activity_input_sn);

        if (TextUtils.equals(AppUtil.getRomType(), "sys_miui")) {
            ActivityTracker.addActivity(InputSNAddActivity.this);
        }

        titleBar = (CustomTitleBar) findViewById(R.id.activity_input_title);
        backButton = titleBar.getTitleBarLeft();
        backButton.setOnClickListener(this);

        deviceTypeGroup = (RadioGroup) findViewById(R.id.rbtn_group_dev_type);
        deviceTypeGroup.check(R.id.rbtn_gw_bus);
        snEditText = (ClearEditText) findViewById(R.id.clear_edittext_sn);
        confirmButton = (TextView) findViewById(R.id.btn_edittext_sn_ok);
        confirmButton.setOnClickListener(this);

        linkModeLayout = (LinearLayout) findViewById(R.id.input_sn_chose_link_mode_lyt);
        wifiLinkButton = (TextView) findViewById(R.id.input_sn_chose_link_mode_wifi);
        wifiLinkButton.setOnClickListener(this);
        wiredLinkButton = (TextView) findViewById(R.id.input_sn_chose_link_mode_wired);
        wiredLinkButton.setOnClickListener(this);
        cancelLinkButton = (TextView) findViewById(R.id.input_sn_chose_link_mode_cancel);
        cancelLinkButton.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (TextUtils.equals(AppUtil.getRomType(), "sys_miui")) {
            ActivityTracker.removeActivity(InputSNAddActivity.this);
        }
        // Drops any queued poll ticks so that `getAsyncResult` is not called after the screen is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen directly and returns false instead of passing the key on.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (TextUtils.equals(AppUtil.getRomType(), "sys_miui")) {
                ActivityTracker.removeActivity(InputSNAddActivity.this);
            }
            InputSNAddActivity.this.finish();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * These three lifecycle overrides only call the superclass.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
