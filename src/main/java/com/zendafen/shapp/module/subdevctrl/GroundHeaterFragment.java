/*
 * Controls a floor-heating sub-device through on/off buttons and a set temperature with plus and
 * minus buttons. fetchDetailState reads the state with device.GetDetailState into deviceState.
 * refreshControlButtons then shows the temperature, enables plus and minus against the allowed
 * range and highlights on or off. Clicks go through onClick to sendControl, which writes
 * device.Control through AdkBridge.writeItem and, on success, re-reads and redraws at once.
 * onResume also fetches and arms a one-second poll that redraws only when the reply text changed;
 * onPause and onStop cancel it.
 */
package com.zendafen.shapp.module.subdevctrl;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendafen.shapp.R;
import com.zendafen.shapp.util.AppUtil;
import com.zendafen.shapp.util.ErrorMessageUtil;
import com.zalsabex.core.SkinManager;
import com.tormetix.rnadk.AdkBridge;

import org.json.JSONException;
import org.json.JSONObject;

public class GroundHeaterFragment
        extends Fragment
        implements View.OnClickListener {
    private static final String LOG_TAG = "GroundHeaterFragment";
    private FrameLayout groundheaterLayout;
    private Button offButton;
    private Button onButton;
    private EditText tempEdit;
    private ImageView tempMinusView;
    private ImageView tempPlusView;
    private FrameLayout titleLayout;
    private RelativeLayout deviceImageLayout;
    private ImageView deviceImage;
    private TextView deviceNameView;
    /**
     * The "data" object of the last detail-state reply whose code read as 0; it holds "temp" and
     * "on".
     */
    private JSONObject deviceState;
    private JSONObject gateway;
    private ImageView closeButton;
    private JSONObject subDevice;
    /**
     * Raw text of the last detail-state reply; used only to decide whether the poll should redraw.
     */
    private String lastResponse = null;
    private boolean stateChanged = false;
    // Polls the device state once a second; the UI is only redrawn when the response changed.
    private Handler refreshHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1000) {
                Log.d(LOG_TAG, "定时刷新子设备状态");
                fetchDetailState();
                if (stateChanged) {
                    refreshControlButtons();
                }
                refreshHandler.sendEmptyMessageDelayed(1000, 1000L);
            }
            return false;
        }
    });

    /**
     * Action names used are "open", "close" and "tempe". actionData may be null, in which case
     * org.json drops the inner "params" key rather than storing null.
     */
    private void sendControl(String action, JSONObject actionData) {
        if (gateway == null) {
            return;
        }
        if (subDevice == null) {
            return;
        }
        try {
            JSONObject params = new JSONObject();
            params.put("method", "device.Control");
            JSONObject data = new JSONObject();
            data.put("sn", gateway.optString("gwSN"));
            data.put("did", subDevice.optInt("did"));
            data.put("cata", subDevice.optString("cata"));
            data.put("act", action);
            data.put("params", actionData);
            params.put("params", data);
            String response = AdkBridge.writeItem(params.toString());
            // An empty or "{}" reply is ignored without a toast or a refresh.
            if (TextUtils.isEmpty(response)) {
                return;
            }
            if (TextUtils.equals(response, "{}")) {
                return;
            }
            JSONObject respObj = new JSONObject(response);
            if (respObj != null) {
                // A reply without "code" reads as 0 and is handled as success.
                int code = respObj.optInt("code");
                if (code == 0) {
                    // Re-reading here redraws at once and also updates lastResponse, so the next
                    // poll tick finds no change if the device state stayed the same.
                    fetchDetailState();
                    refreshControlButtons();
                } else {
                    // Code 12022 shows only its error text; every other nonzero code wraps the
                    // text in the control_failed format.
                    if (code == 12022) {
                        AppUtil.showToast(getActivity(),
                                ErrorMessageUtil.getErrorString(getActivity(), code),
                                Toast.LENGTH_SHORT);
                    } else {
                        AppUtil.showToast(getActivity(),
                                String.format(getString(R.string.control_failed),
                                        ErrorMessageUtil.getErrorString(getActivity(), code)),
                                Toast.LENGTH_SHORT);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void bindClickListeners() {
        closeButton.setOnClickListener(this);
        tempMinusView.setOnClickListener(this);
        tempPlusView.setOnClickListener(this);
        onButton.setOnClickListener(this);
        offButton.setOnClickListener(this);
    }

    /**
     * A missing "temp" reads as 0 and shows "0℃". The "_click" drawable marks whichever of on or
     * off is active.
     */
    private void refreshControlButtons() {
        if (deviceState == null) {
            return;
        }
        // The ℃ suffix written here is stripped again in onClick before parsing.
        tempEdit.setText(deviceState.optInt("temp") + "\u2103");
        updateTempButtons(deviceState.optInt("temp"));
        if (deviceState.optBoolean("on")) {
            if (SkinManager.getInstance().hasSkin()) {
                SkinManager.getInstance().setViewBackground(onButton, R.drawable.subdev_ctrl_btn_left_click);
                SkinManager.getInstance().setViewBackground(offButton, R.drawable.subdev_ctrl_btn_right);
            } else {
                onButton.setBackgroundResource(R.drawable.subdev_ctrl_btn_left_click);
                offButton.setBackgroundResource(R.drawable.subdev_ctrl_btn_right);
            }
        } else {
            if (SkinManager.getInstance().hasSkin()) {
                SkinManager.getInstance().setViewBackground(onButton, R.drawable.subdev_ctrl_btn_left);
                SkinManager.getInstance().setViewBackground(offButton, R.drawable.subdev_ctrl_btn_right_click);
            } else {
                onButton.setBackgroundResource(R.drawable.subdev_ctrl_btn_left);
                offButton.setBackgroundResource(R.drawable.subdev_ctrl_btn_right_click);
            }
        }
    }

    private void fetchDetailState() {
        if (gateway == null) {
            return;
        }
        if (subDevice == null) {
            return;
        }
        try {
            JSONObject params = new JSONObject();
            params.put("method", "device.GetDetailState");
            JSONObject data = new JSONObject();
            data.put("sn", gateway.optString("gwSN"));
            data.put("did", subDevice.optInt("did"));
            data.put("cata", subDevice.optString("cata"));
            params.put("params", data);
            String response = AdkBridge.readItem(params.toString());
            // Unlike the early return used elsewhere, an identical reply is still parsed below;
            // stateChanged only decides whether the poll redraws.
            if (TextUtils.isEmpty(lastResponse) || !TextUtils.equals(lastResponse, response)) {
                stateChanged = true;
                lastResponse = response;
            } else {
                stateChanged = false;
            }
            JSONObject respObj = new JSONObject(response);
            if (respObj != null) {
                int code = respObj.optInt("code");
                if (code == 0) {
                    // If "data" is absent, deviceState becomes null and refreshControlButtons
                    // draws nothing.
                    deviceState = respObj.optJSONObject("data");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View localView = SkinManager.getInstance().getLayoutInflater().inflate(R.layout.lyt_fragment_ctrl_comm_groundheater, container, false);
        groundheaterLayout = ((FrameLayout) localView.findViewById(R.id.dev_fragment_groundheater_lyt));
        titleLayout = ((FrameLayout) localView.findViewById(R.id.dev_fragment_title_lyt));
        deviceImageLayout = (RelativeLayout) localView.findViewById(R.id.dev_img_lyt);
        deviceImageLayout.setVisibility(View.VISIBLE);
        deviceImage = (ImageView) localView.findViewById(R.id.imageViewDevice);
        deviceNameView = (TextView) localView.findViewById(R.id.dev_fragment_devname);
        closeButton = (ImageView) localView.findViewById(R.id.close_imageview);
        tempMinusView = (ImageView) localView.findViewById(R.id.comm_groundheater_temp_minus);
        tempPlusView = (ImageView) localView.findViewById(R.id.comm_groundheater_temp_plus);
        tempEdit = (EditText) localView.findViewById(R.id.comm_groundheater_set_temp);
        onButton = (Button) localView.findViewById(R.id.comm_groundheater_btn_on);
        offButton = (Button) localView.findViewById(R.id.comm_groundheater_btn_off);
        if (SkinManager.getInstance().hasSkin()) {
            SkinManager.getInstance().setImageSrc(deviceImage, R.drawable.commgroundheater_large);
        } else {
            deviceImage.setImageResource(R.drawable.commgroundheater_large);
        }
        return localView;
    }

    /**
     * Takes the limits from the sub-device's "range" array as [min, max], or 5–35 when that array
     * is absent or has fewer than two entries. At or above max, plus is disabled and shows its
     * pressed image; at or below min, minus is. For example, 35 with the default range disables
     * plus and leaves minus enabled.
     */
    public void updateTempButtons(int temperaturee) {
        int maxTemperature;
        int minTemperature;
        if ((this.subDevice != null) && (this.subDevice.optJSONArray("range") != null) && (this.subDevice.optJSONArray("range").length() >= 2)) {
            minTemperature = this.subDevice.optJSONArray("range").optInt(0);
            maxTemperature = this.subDevice.optJSONArray("range").optInt(1);
        } else {
            minTemperature = 5;
            maxTemperature = 35;
        }
        if (temperaturee >= maxTemperature) {
            this.tempPlusView.setEnabled(false);
            if (SkinManager.getInstance().hasSkin()) {
                SkinManager.getInstance().setImageSrc(tempPlusView, R.drawable.btn_plus_click);
            } else {
                this.tempPlusView.setImageResource(R.drawable.btn_plus_click);
            }
        } else {
            this.tempPlusView.setEnabled(true);
            if (SkinManager.getInstance().hasSkin()) {
                SkinManager.getInstance().setImageSrc(tempPlusView, R.drawable.btn_plus);
            } else {
                this.tempPlusView.setImageResource(R.drawable.btn_plus);
            }
        }
        if (temperaturee <= minTemperature) {
            this.tempMinusView.setEnabled(false);
            if (SkinManager.getInstance().hasSkin()) {
                SkinManager.getInstance().setImageSrc(tempMinusView, R.drawable.btn_minus_click);
            } else {
                this.tempMinusView.setImageResource(R.drawable.btn_minus_click);
            }
        } else {
            this.tempMinusView.setEnabled(true);
            if (SkinManager.getInstance().hasSkin()) {
                SkinManager.getInstance().setImageSrc(tempMinusView, R.drawable.btn_minus);
            } else {
                this.tempMinusView.setImageResource(R.drawable.btn_minus);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Listeners are bound before the device data is read; the activity must implement
        // DeviceDataProvider.
        bindClickListeners();
        gateway = ((DeviceDataProvider) getActivity()).getDeviceData();
        if (gateway != null) {
            subDevice = gateway.optJSONObject("subDev");
        }
        if (subDevice != null) {
            deviceNameView.setText(subDevice.optString("name"));
        }
    }

    @Override
    public void onStart() {
        // Device data is read only in onActivityCreated for this fragment.
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {

                case R.id.comm_groundheater_btn_off:
                    sendControl("close", null);
                    return;
                case R.id.comm_groundheater_btn_on:
                    sendControl("open", null);
                    return;
                case R.id.comm_groundheater_temp_minus: {
                    // Parses the shown text without ℃ and steps by one: "22℃" sends {"tempe":21}.
                    // There is no range check here; clicks stop at the limits only because
                    // updateTempButtons disables the button.
                    int temperature = Integer.parseInt(tempEdit.getText().toString().replace(
                            "\u2103", "")) - 1;
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("tempe", temperature);
                    sendControl("tempe", jsonObject);
                    return;
                }
                case R.id.comm_groundheater_temp_plus: {
                    int temperature = Integer.parseInt(tempEdit.getText().toString().replace(
                            "\u2103", "")) + 1;
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("tempe", temperature);
                    sendControl("tempe", jsonObject);
                    return;
                }
                case R.id.close_imageview:
                    getActivity().finish();
                    return;
            }
            return;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        fetchDetailState();
        // Redraws unconditionally on resume, whether or not the reply changed.
        refreshControlButtons();
        // Removing first keeps a single pending poll tick.
        refreshHandler.removeMessages(1000);
        refreshHandler.sendEmptyMessageDelayed(1000, 1000L);
    }

    @Override
    public void onPause() {
        super.onPause();
        refreshHandler.removeMessages(1000);
    }

    @Override
    public void onStop() {
        super.onStop();
        refreshHandler.removeCallbacksAndMessages(null);
    }
}
