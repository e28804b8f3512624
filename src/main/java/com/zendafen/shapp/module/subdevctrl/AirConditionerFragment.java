/*
 * Shows and controls one air-conditioner sub-device through AdkBridge. After onActivityCreated
 * pulls deviceData and its "subDev" object from the host DeviceDataProvider, onResume reads the
 * device state into status, draws it, and starts a one-second poll on pollHandler, which onPause
 * and onStop cancel. Mode and fan-speed radio buttons, the temperature arrows and the power
 * buttons all go through sendControl, which sends a "device.Control" request. A zero result code
 * redraws the controls from the cached status, and the next poll replaces that status once the
 * bridge's answer changes. refreshView detaches the listeners while it sets the controls, so its
 * own check() calls do not send commands back to the device.
 */
package com.zendafen.shapp.module.subdevctrl;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

public class AirConditionerFragment extends android.support.v4.app.Fragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private static final String LOG_TAG = "AirConditionerFragment";

    private JSONObject subDevice;
    private JSONObject deviceData;

    private Button powerOnButton;
    private Button powerOffButton;

    /**
     * Holds the "data" object from the latest successful device.GetDetailState reply. It stays
     * null until one succeeds, and refreshView does nothing while it is null.
     */
    private JSONObject status;

    /**
     * Raw text of the previous state reply; comparing whole strings lets the poll skip redraws
     * while the device reports the same thing.
     */
    private String lastResponse = null;
    /**
     * Recomputed on every queryDetailState call. It is true when lastResponse was empty or the new
     * reply differs from it.
     */
    private boolean stateChanged = false;

    private ImageView closeButton;
    private TextView actualTempText;
    private ImageView tempMinus;
    private ImageView tempPlus;
    private EditText tempEdit;
    private RadioGroup modeGroup;

    private RadioGroup windGroup;

    private RadioButton modeColdButton;
    private RadioButton modeHotButton;
    private RadioButton modeDehumidifyButton;
    private RadioButton modeAutoButton;
    private RadioButton modeWindButton;
    private RadioButton speedAutoButton;
    private RadioButton speedLowButton;
    private RadioButton speedMediumButton;
    private RadioButton speedHighButton;
    private FrameLayout airconLayout;
    private FrameLayout titleLayout;
    private RelativeLayout deviceImageLayout;
    private ImageView deviceImage;
    private TextView deviceNameText;

    // Polls the device state once per second; the view is only redrawn when the response changed
    private Handler pollHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    Log.d(LOG_TAG, "定时刷新空调状态");
                    // status is only replaced on a zero code, but stateChanged follows the raw
                    // text, so an error reply that differs still triggers one redraw of the old
                    // status.
                    queryDetailState();
                    if(stateChanged)
                        refreshView();
                    // Each run schedules the next one, so polling continues until message 1000 is
                    // removed. onResume removes it before scheduling, so only one chain runs at a
                    // time.
                    pollHandler.sendEmptyMessageDelayed(1000, 1000L);
                    break;

                default:
                    break;
            }
            return false;
        }
    });

    public AirConditionerFragment() {
    }

    /**
     * Builds {"method":"device.Control","params":{"sn": gwSN, "did", "cata", "act": action,
     * "params": params}} and sends it synchronously through AdkBridge.writeItem. A null params, as
     * for "open" and "close", leaves out the inner "params" key, because JSONObject.put removes a
     * mapping given null. Does nothing until deviceData and subDevice are loaded.
     */
    private void sendControl(String action, JSONObject params) {
        if (deviceData == null) {
            return;
        }
        if (subDevice == null) {
            return;
        }
        try {
            JSONObject request = new JSONObject();
            request.put("method", "device.Control");
            JSONObject paramsCtrl = new JSONObject();
            paramsCtrl.put("sn", deviceData.optString("gwSN"));
            paramsCtrl.put("did", subDevice.optInt("did"));
            paramsCtrl.put("cata", subDevice.optString("cata"));
            paramsCtrl.put("act", action);
            paramsCtrl.put("params", params);
            request.put("params", paramsCtrl);
            String ctrlStr = AdkBridge.writeItem(request.toString());
            JSONObject ctrlObj = new JSONObject(ctrlStr);
            if (ctrlObj == null) {
                return;
            }
            // A reply without "code" reads as 0 through optInt and is treated as success.
            int code = ctrlObj.optInt("code");
            if (code == 0) {
                // Redraws from the cached status, not from a fresh query, so until a poll brings a
                // changed reply the controls show the earlier state again.
                refreshView();
                return;
            }
            // Code 12022 shows its error text on its own; any other non-zero code is wrapped in
            // the control_failed format string.
            if(code == 12022) {
                AppUtil.showToast(this.getActivity(), ErrorMessageUtil.getErrorString(this.getActivity(), code), Toast.LENGTH_SHORT);
                return;
            }
            AppUtil.showToast(this.getActivity(), String.format(this.getString(R.string.control_failed), ErrorMessageUtil.getErrorString(this.getActivity(), code)), Toast.LENGTH_SHORT);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The power buttons also get their listeners in onCreateView. The close button is wired only
     * there, so it stays attached through unbindListeners.
     */
    private void bindListeners() {
        tempMinus.setOnClickListener(this);
        tempPlus.setOnClickListener(this);
        modeGroup.setOnCheckedChangeListener(this);
        windGroup.setOnCheckedChangeListener(this);
        powerOnButton.setOnClickListener(this);
        powerOffButton.setOnClickListener(this);
    }

    /**
     * Detaching is needed because RadioGroup.check fires OnCheckedChangeListener, which would
     * otherwise turn each redraw into a control command.
     */
    private void unbindListeners() {
        tempMinus.setOnClickListener(null);
        tempPlus.setOnClickListener(null);
        modeGroup.setOnCheckedChangeListener(null);
        windGroup.setOnCheckedChangeListener(null);
        powerOnButton.setOnClickListener(null);
        powerOffButton.setOnClickListener(null);
    }

    private void refreshView() {
        if (status == null) {
            return;
        }
        unbindListeners();
        actualTempText.setText("(" + status.optInt("actualTemp") + "℃)");
        // The mode strings "Cold", "Hot", "Wet" (dehumidify), "Auto" and "Wind" must match the
        // values onCheckedChanged sends. An unknown mode leaves the previous radio check in place.
        if (status.optString("mode").equals("Cold")) {
            modeGroup.check(R.id.mode_cold);
        } else if (status.optString("mode").equals("Hot")) {
            modeGroup.check(R.id.mode_hot);
        } else if (status.optString("mode").equals("Wet")) {
            modeGroup.check(R.id.mode_dehumidify);
        } else if (status.optString("mode").equals("Auto")) {
            modeGroup.check(R.id.mode_auto);
        } else if (status.optString("mode").equals("Wind")) {
            modeGroup.check(R.id.mode_wind);
        }
        // Fan-speed names, including "Middle" for the medium button, mirror those sent from
        // onCheckedChanged; an unknown value keeps the current check.
        if (status.optString("wind").equals("Auto")) {
            windGroup.check(R.id.speed_auto);
        } else if (status.optString("wind").equals("Low")) {
            windGroup.check(R.id.speed_low);
        } else if (status.optString("wind").equals("Middle")) {
            windGroup.check(R.id.speed_medium);
        } else if (status.optString("wind").equals("High")) {
            windGroup.check(R.id.speed_high);
        }
        // onClick strips this "℃" suffix before parsing, so the two must stay in step.
        tempEdit.setText(status.optInt("temp") + "℃");

        updateTempButtons(status.optInt("temp"));

        // The active side of the power pair gets the "_click" background. When a skin is loaded,
        // SkinManager applies the same drawables instead.
        if (status.optBoolean("on")) {
            if(!SkinManager.getInstance().hasSkin()) {
                powerOnButton.setBackgroundResource(R.drawable.subdev_ctrl_btn_left_click);
                powerOffButton.setBackgroundResource(R.drawable.subdev_ctrl_btn_right);
            } else {
                SkinManager.getInstance().setViewBackground(powerOnButton, R.drawable.subdev_ctrl_btn_left_click);
                SkinManager.getInstance().setViewBackground(powerOffButton, R.drawable.subdev_ctrl_btn_right);
            }
        } else {
            if(!SkinManager.getInstance().hasSkin()) {
                powerOnButton.setBackgroundResource(R.drawable.subdev_ctrl_btn_left);
                powerOffButton.setBackgroundResource(R.drawable.subdev_ctrl_btn_right_click);
            } else {
                SkinManager.getInstance().setViewBackground(powerOnButton, R.drawable.subdev_ctrl_btn_left);
                SkinManager.getInstance().setViewBackground(powerOffButton, R.drawable.subdev_ctrl_btn_right_click);
            }
        }
        bindListeners();
    }

    /**
     * Sends a synchronous "device.GetDetailState" request with the same sn, did and cata fields
     * that sendControl uses.
     */
    private void queryDetailState() {
        if (deviceData == null) {
            return;
        }
        if (subDevice == null) {
            return;
        }
        try {
            JSONObject requestObject = new JSONObject();
            requestObject.put("method", "device.GetDetailState");
            JSONObject paramsObject = new JSONObject();
            paramsObject.put("sn", deviceData.optString("gwSN"));
            paramsObject.put("did", subDevice.optInt("did"));
            paramsObject.put("cata", subDevice.optString("cata"));
            requestObject.put("params", paramsObject);
            String code = AdkBridge.readItem(requestObject.toString());
            // lastResponse is updated before the reply is parsed. An error or unparsable reply
            // therefore counts as a change once and is then suppressed while it repeats.
            if(!TextUtils.isEmpty(lastResponse) && TextUtils.equals(lastResponse, code)) {
                stateChanged = false;
            } else {
                stateChanged = true;
                lastResponse = code;
            }
            JSONObject codeObject = new JSONObject(code);
            if (codeObject == null) {
                return;
            }
            // A non-zero code keeps the previous status, so the view keeps showing the last good
            // state.
            if (codeObject.optInt("code") != 0) {
                return;
            }
            JSONObject data = codeObject.optJSONObject("data");
            status = data;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View inflaterView = SkinManager.getInstance().getLayoutInflater().inflate(R.layout.lyt_fragment_ctrl_airconditioner, viewGroup, false);
        airconLayout = (FrameLayout) inflaterView.findViewById(R.id.dev_fragment_airconditioner_lyt);
        titleLayout = (FrameLayout) inflaterView.findViewById(R.id.dev_fragment_title_lyt);
        deviceImageLayout = (RelativeLayout) inflaterView.findViewById(R.id.dev_img_lyt);
        deviceImageLayout.setVisibility(View.GONE);
        deviceImage = (ImageView) inflaterView.findViewById(R.id.imageViewDevice);
        deviceNameText = (TextView) inflaterView.findViewById(R.id.dev_fragment_devname);
        closeButton = (ImageView) inflaterView.findViewById(R.id.close_imageview);

        actualTempText = (TextView) inflaterView.findViewById(R.id.air_temperature);
        tempMinus = (ImageView) inflaterView.findViewById(R.id.temperature_minus);
        tempPlus = (ImageView) inflaterView.findViewById(R.id.temperature_plus);
        tempEdit = (EditText) inflaterView.findViewById(R.id.curr_temperature);
        modeGroup = (RadioGroup) inflaterView.findViewById(R.id.radioGroup_mode);
        modeColdButton = (RadioButton) inflaterView.findViewById(R.id.mode_cold);
        modeHotButton = (RadioButton) inflaterView.findViewById(R.id.mode_hot);
        modeDehumidifyButton = (RadioButton) inflaterView.findViewById(R.id.mode_dehumidify);
        modeAutoButton = (RadioButton) inflaterView.findViewById(R.id.mode_auto);
        modeWindButton = (RadioButton) inflaterView.findViewById(R.id.mode_wind);

        windGroup = (RadioGroup) inflaterView.findViewById(R.id.radioGroup_windspeed);
        speedAutoButton = (RadioButton) inflaterView.findViewById(R.id.speed_auto);
        speedLowButton = (RadioButton) inflaterView.findViewById(R.id.speed_low);
        speedMediumButton = (RadioButton) inflaterView.findViewById(R.id.speed_medium);
        speedHighButton = (RadioButton) inflaterView.findViewById(R.id.speed_high);

        // Close, power on and power off are wired before deviceData exists. Close only finishes
        // the activity, and the power handlers go through sendControl, which returns early without
        // device data.
        closeButton.setOnClickListener(this);
        powerOnButton = (Button) inflaterView.findViewById(R.id.airconditioner_btn_on);
        powerOnButton.setOnClickListener(this);
        powerOffButton = (Button) inflaterView.findViewById(R.id.airconditioner_btn_off);
        powerOffButton.setOnClickListener(this);
        return inflaterView;
    }

    /**
     * Bounds default to 15 and 32, or come from the first two entries of the sub-device's "range"
     * array when it has at least two. Example with range [16, 30] and a temperature of 30: plus is
     * disabled and shows the "_click" image, while minus stays enabled. The arrows, not onClick,
     * keep requests inside the range.
     */
    public void updateTempButtons(int currTempValue) {
        int minTempValue = 15;
        int maxTempValue = 32;

        if (subDevice != null) {
            if (subDevice.optJSONArray("range") != null && subDevice.optJSONArray("range").length() >= 2) {
                minTempValue = subDevice.optJSONArray("range").optInt(0);
                maxTempValue = subDevice.optJSONArray("range").optInt(1);
            }
        }
        if (currTempValue >= maxTempValue) {
            tempPlus.setEnabled(false);
            if(!SkinManager.getInstance().hasSkin()) {
                tempPlus.setImageResource(R.drawable.btn_plus_click);
            } else {
                SkinManager.getInstance().setImageSrc(tempPlus, R.drawable.btn_plus_click);
            }
        } else {
            tempPlus.setEnabled(true);
            if(!SkinManager.getInstance().hasSkin()) {
                tempPlus.setImageResource(R.drawable.btn_plus);
            } else {
                SkinManager.getInstance().setImageSrc(tempPlus, R.drawable.btn_plus);
            }
        }
        if (currTempValue <= minTempValue) {
            tempMinus.setEnabled(false);
            if(!SkinManager.getInstance().hasSkin()) {
                tempMinus.setImageResource(R.drawable.btn_minus_click);
            } else {
                SkinManager.getInstance().setImageSrc(tempMinus, R.drawable.btn_minus_click);
            }
        } else {
            tempMinus.setEnabled(true);
            if(!SkinManager.getInstance().hasSkin()) {
                tempMinus.setImageResource(R.drawable.btn_minus);
            } else {
                SkinManager.getInstance().setImageSrc(tempMinus, R.drawable.btn_minus);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindListeners();
        // Throws ClassCastException unless the host activity implements DeviceDataProvider.
        // bindListeners ran first, but every handler that contacts the device returns early while
        // deviceData is null.
        deviceData = ((DeviceDataProvider) this.getActivity()).getDeviceData();
        if(deviceData != null) {
            this.subDevice = deviceData.optJSONObject("subDev");
        }
        if (subDevice != null) {
            deviceNameText.setText(subDevice.optString("name"));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (deviceData == null) {
            return;
        }
        if (subDevice == null) {
            return;
        }
        if (modeGroup == group) {
            String currMode = null;
            // A checkedId of -1 (a cleared group) or any unlisted id leaves currMode null, so
            // nothing is sent.
            switch (checkedId) {
                case R.id.mode_cold:
                    currMode = "Cold";
                    break;
                case R.id.mode_hot:
                    currMode = "Hot";
                    break;
                case R.id.mode_dehumidify:
                    currMode = "Wet";
                    break;
                case R.id.mode_auto:
                    currMode = "Auto";
                    break;
                case R.id.mode_wind:
                    currMode = "Wind";
                    break;
            }
            if (currMode != null) {
                Log.d("currMode", "" + currMode);
                try {
                    JSONObject paramsCmd = new JSONObject();
                    paramsCmd.put("mode", currMode);
                    sendControl("mode", paramsCmd);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (windGroup == group) {
            String currSpeed = null;
            // Same pattern as the mode group; the sent "wind" value must match what refreshView
            // reads back.
            switch (checkedId) {
                case R.id.speed_auto:
                    currSpeed = "Auto";
                    break;
                case R.id.speed_low:
                    currSpeed = "Low";
                    break;
                case R.id.speed_medium:
                    currSpeed = "Middle";
                    break;
                case R.id.speed_high:
                    currSpeed = "High";
                    break;
            }
            if (currSpeed != null) {
                Log.d("currSpeed", "" + currSpeed);
                try {
                    JSONObject paramsCmd = new JSONObject();
                    paramsCmd.put("wind", currSpeed);
                    sendControl("wind", paramsCmd);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.close_imageview:
                    this.getActivity().finish();
                    break;
                case R.id.temperature_minus: {
                    // Nothing is sent if the field holds anything besides an integer and "℃".
                    // Example: "24℃" becomes 23.
                    int currTemp = Integer.parseInt(tempEdit.getText().toString().replace("℃", "")) - 1;
                    JSONObject param = new JSONObject();
                    param.put("tempe", currTemp);
                    sendControl("tempe", param);
                    break;
                }
                case R.id.temperature_plus: {
                    // Same parsing as the minus case, one step up: "24℃" becomes 25.
                    int currTemp = Integer.parseInt(tempEdit.getText().toString().replace("℃", "")) + 1;
                    JSONObject param = new JSONObject();
                    param.put("tempe", currTemp);
                    sendControl("tempe", param);
                    break;
                }
                case R.id.airconditioner_btn_on:
                    // Power commands carry no parameters; only the action name differs.
                    sendControl("open", null);
                    break;
                case R.id.airconditioner_btn_off:
                    sendControl("close", null);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Queries right away so the controls show the device state without waiting for the first
        // poll.
        queryDetailState();
        refreshView();
        // Clearing any pending poll first stops a repeated onResume from starting a second
        // one-second chain.
        pollHandler.removeMessages(1000);
        pollHandler.sendEmptyMessageDelayed(1000, 1000L);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops polling while the fragment is not in the foreground; onResume restarts it.
        pollHandler.removeMessages(1000);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clears every pending message and callback on this handler, including anything posted
        // after onPause.
        pollHandler.removeCallbacksAndMessages(null);
    }
}
