/*
 * Shows and controls an air conditioner sub-device through JSON requests passed to AdkBridge.
 * onCreateView inflates the views. onActivityCreated binds the listeners and reads gateway and
 * sub-device JSON from the host activity. onStart queries the device's detail state and paints it
 * into the temperature text, the radio groups and the power buttons. User actions become key
 * strings such as Mode:Cold or Temperature:25, which sendControlCommand sends as a device.Control
 * request; only a success code updates the temperature text or the power buttons. The temperature
 * field carries the value between onClick, which parses and steps it, and sendControlCommand,
 * which shows it once the device accepts it.
 */
package com.zendafen.shapp.module.subdevctrl;

import android.os.Bundle;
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

import com.zalsabex.core.SkinManager;
import com.zendafen.shapp.R;
import com.zendafen.shapp.util.AppUtil;
import com.zendafen.shapp.util.ErrorMessageUtil;
import com.tormetix.rnadk.AdkBridge;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 空调
 */
public class AirConditionerFragment2 extends android.support.v4.app.Fragment implements
        View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	private static final String TAG = "AirConditionerFragment2";
    /** json网关信息 */
    private JSONObject gatewayInfo;
    /** json子设备信息 */
    private JSONObject subDevInfo;
    /** json设备状态 */
    private JSONObject deviceState;
    /** 温度 */
    private int temperature;
    /** 根布局 */
    private FrameLayout airconditionerLayout;
    /** 标题栏 */
    private FrameLayout titleLayout;
    /** 背景图 */
    private RelativeLayout imageLayout;
    /** 设备图片 */
    private ImageView deviceImage;
    /** 设备名称 */
    private TextView deviceNameText;
    /** 关闭 */
    private ImageView closeButton;
    /** 设定温度标签 */
    private TextView temperatureText;
    /** 设定温度减 */
    private ImageView temperatureMinusView;
    /** 设定温度加 */
    private ImageView temperaturePlusView;
    /** 当前温度 */
    private EditText currTemperatureEdit;
    /** 模式控制组 */
    private RadioGroup modeGroup;
    /** 模式 制冷 */
    private RadioButton modeColdButton;
    /** 模式 加热 */
    private RadioButton modeHotButton;
    /** 模式 除湿 */
    private RadioButton modeDehumidifyButton;
    /** 模式 自动 */
    private RadioButton modeAutoButton;
    /** 模式 送风 */
    private RadioButton modeWindButton;
    /** 风速控制组 */
    private RadioGroup windSpeedGroup;
    /** 风速 自动 */
    private RadioButton speedAutoButton;
    /** 风速 低 */
    private RadioButton speedLowButton;
    /** 风速 中 */
    private RadioButton speedMediumButton;
    /** 风速 高 */
    private RadioButton speedHighButton;
    /** 开 */
    private Button powerOnButton;
    /** 关 */
    private Button powerOffButton;

    /**
     * Inflates with SkinManager's inflater instead of the inflater argument. Only close, power on
     * and power off get click listeners here, so the mode and wind radio groups send nothing until
     * bindListeners runs. bindListeners later sets the same fragment again as the power buttons'
     * listener.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View contentView = SkinManager.getInstance().getLayoutInflater()
        		.inflate(R.layout.lyt_fragment_ctrl_airconditioner, container, false);

        airconditionerLayout = (FrameLayout) contentView
                .findViewById(R.id.dev_fragment_airconditioner_lyt);
        titleLayout = (FrameLayout) contentView.findViewById(R.id.dev_fragment_title_lyt);
        imageLayout = (RelativeLayout) contentView.findViewById(R.id.dev_img_lyt);
        imageLayout.setVisibility(View.GONE);
        deviceImage = (ImageView) contentView.findViewById(R.id.imageViewDevice);
        deviceNameText = (TextView) contentView.findViewById(R.id.dev_fragment_devname);
        closeButton = (ImageView) contentView.findViewById(R.id.close_imageview);
        temperatureText = (TextView) contentView.findViewById(R.id.air_temperature);
        temperatureMinusView = (ImageView) contentView.findViewById(R.id.temperature_minus);
        temperaturePlusView = (ImageView) contentView.findViewById(R.id.temperature_plus);
        currTemperatureEdit = (EditText) contentView.findViewById(R.id.curr_temperature);
        modeGroup = (RadioGroup) contentView.findViewById(R.id.radioGroup_mode);
        modeColdButton = (RadioButton) contentView.findViewById(R.id.mode_cold);
        modeHotButton = (RadioButton) contentView.findViewById(R.id.mode_hot);
        modeDehumidifyButton = (RadioButton) contentView.findViewById(R.id.mode_dehumidify);
        modeAutoButton = (RadioButton) contentView.findViewById(R.id.mode_auto);
        modeWindButton = (RadioButton) contentView.findViewById(R.id.mode_wind);
        windSpeedGroup = (RadioGroup) contentView.findViewById(R.id.radioGroup_windspeed);
        speedAutoButton = (RadioButton) contentView.findViewById(R.id.speed_auto);
        speedLowButton = (RadioButton) contentView.findViewById(R.id.speed_low);
        speedMediumButton = (RadioButton) contentView.findViewById(R.id.speed_medium);
        speedHighButton = (RadioButton) contentView.findViewById(R.id.speed_high);
        closeButton.setOnClickListener(this);
        powerOnButton = (Button) contentView.findViewById(R.id.airconditioner_btn_on);
        powerOnButton.setOnClickListener(this);
        powerOffButton = (Button) contentView.findViewById(R.id.airconditioner_btn_off);
        powerOffButton.setOnClickListener(this);
        return contentView;
    }
    
    /**
     * Keeps stepping inside 15 to 32 by disabling the button that would step past a limit; a
     * disabled view fires no click, so onClick cannot build the step. Each button shows its click
     * drawable when disabled and its normal drawable when enabled, set through SkinManager when a
     * skin is active. Example: 32 disables plus and enables minus, 15 does the reverse, and 20
     * enables both. A device value outside the range, such as 10, still disables only the button
     * pointing further out.
     */
    public void updateTemperatureButtons(int temperature) {
       if (temperature >= 32) {
            temperaturePlusView.setEnabled(false);

            if (!SkinManager.getInstance().hasSkin()) {
               temperaturePlusView.setImageResource(R.drawable.btn_plus_click);
            } else {
                SkinManager.getInstance().setImageSrc(temperaturePlusView,
                        R.drawable.btn_plus_click);
            }
        } else {
            temperaturePlusView.setEnabled(true);

            if (!SkinManager.getInstance().hasSkin()) {
                temperaturePlusView.setImageResource(R.drawable.btn_plus);
            } else {
                SkinManager.getInstance().setImageSrc(temperaturePlusView,
                        R.drawable.btn_plus);
            }
        }

       if (temperature <= 15) {
            temperatureMinusView.setEnabled(false);

           if (!SkinManager.getInstance().hasSkin()) {
              temperatureMinusView.setImageResource(R.drawable.btn_minus_click);
            } else {
                SkinManager.getInstance().setImageSrc(temperatureMinusView,
                        R.drawable.btn_minus_click);
            }
        } else {
            temperatureMinusView.setEnabled(true);

            if (!SkinManager.getInstance().hasSkin()) {
                temperatureMinusView.setImageResource(R.drawable.btn_minus);
            } else {
                SkinManager.getInstance().setImageSrc(temperatureMinusView,
                        R.drawable.btn_minus);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Listeners are bound only after the views exist, because onCreateView() inflates them before this
        // callback.
        bindListeners();
        // The host must be an ActivityDeviceFragementWrapper; any other host fails this cast.
        ActivityDeviceFragementWrapper activity = (ActivityDeviceFragementWrapper) getActivity();
        // When getDeviceData gives null, gatewayInfo and subDevInfo stay null, and the null checks
        // in queryDetailState, sendControlCommand and onCheckedChanged turn every device request
        // into a no-op.
        gatewayInfo = activity.getDeviceData();

        if (null != gatewayInfo) {
            subDevInfo = gatewayInfo
                    .optJSONObject("subDev");
        }

        // Without a subDev object the name text is left unchanged.
        if (null != subDevInfo) {
            deviceNameText.setText(subDevInfo
                    .optString("name"));
        }

    }
    
    /**
     * Fetches the full device state into deviceState and shows it. deviceState changes only on
     * code 0; on any other code it keeps its previous value and the view is left as it was.
     */
    private void queryDetailState() {
        // Both objects are set in onActivityCreated; without them the request cannot name the
        // device.
        if(null == gatewayInfo) return;
        if(null == subDevInfo) return;
        try{
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("method","device.GetDetailState");

            JSONObject paramJsonObject = new JSONObject();
            // sn, did and cata identify the device. optString and optInt fill in defaults for
            // absent keys, so the request is still sent.
            paramJsonObject.put("sn", gatewayInfo.optString("gwSN"));
            paramJsonObject.put("did", subDevInfo.optInt("did"));
            paramJsonObject.put("cata", subDevInfo.optString("cata"));

            jsonObject.put("params",paramJsonObject);

            // A reply that is not a JSON object makes the constructor throw JSONException, which
            // is only printed, so the view keeps its old state.
            String result = AdkBridge.readItem(jsonObject.toString());
            JSONObject resultJson = new JSONObject(result);

            if(resultJson != null){
                int code = resultJson.optInt("code");
                if(code == 0){
                    // optJSONObject gives null when data is absent or not an object; refreshView
                    // then returns without changing anything.
                    deviceState = resultJson.optJSONObject("data");
                    refreshView();
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Shows deviceState. The radio groups' listeners are detached while the radios are checked, so
     * showing the state sends no command back to the device.
     */
    private void refreshView() {
        if (null == deviceState) return;
        modeGroup.setOnCheckedChangeListener(null);
        windSpeedGroup.setOnCheckedChangeListener(null);
        // The ℃ suffix is the exact format onClick strips before parsing. A missing temp reads as
        // 0, which shows 0℃ and disables minus.
        currTemperatureEdit.setText(deviceState.optInt("temp") + "℃");
        updateTemperatureButtons(deviceState.optInt("temp"));
        String mode = deviceState.optString("mode");
        // Wet selects the dehumidify radio. A mode that matches no branch, including an absent
        // one, leaves the current check in place.
        if (mode.equals("Cold")) {
            modeGroup.check(R.id.mode_cold);
        } else if (mode.equals("Hot")) {
            modeGroup.check(R.id.mode_hot);
        } else if (mode.equals("Wet")) {
            modeGroup.check(R.id.mode_dehumidify);
        } else if (mode.equals("Auto")) {
            modeGroup.check(R.id.mode_auto);
        } else if (mode.equals("Wind")) {
            modeGroup.check(R.id.mode_wind);
        }
        String wind = deviceState.optString("wind");
        // Middle selects the medium radio. Unmatched values keep the current check, as with mode.
        if (wind.equals("Auto")) {
            windSpeedGroup.check(R.id.speed_auto);
        } else if (wind.equals("Low")) {
            windSpeedGroup.check(R.id.speed_low);
        } else if (wind.equals("Middle")) {
            windSpeedGroup.check(R.id.speed_medium);
        } else if (wind.equals("High")) {
            windSpeedGroup.check(R.id.speed_high);
        }
        // A missing on key reads as false, which highlights the off button. The active side gets
        // the click drawable: on=true gives left_click and right, and on=false gives left and
        // right_click.
        boolean on = deviceState.optBoolean("on");
        int onBackground = on ? R.drawable.subdev_ctrl_btn_left_click : R.drawable.subdev_ctrl_btn_left;
        int offBackground = on ? R.drawable.subdev_ctrl_btn_right : R.drawable.subdev_ctrl_btn_right_click;
        if (!SkinManager.getInstance().hasSkin()) {
            powerOnButton.setBackgroundResource(onBackground);
            powerOffButton.setBackgroundResource(offBackground);
        } else {
            SkinManager.getInstance().setViewBackground((View) powerOnButton, onBackground);
            SkinManager.getInstance().setViewBackground((View) powerOffButton, offBackground);
        }
        // Re-attaches the radio listeners that were removed above, so later user choices send
        // commands again.
        bindListeners();
    }

    /**
     * Sends one key as a device.Control request with act rctrl, with the key nested as params.key
     * inside the device params. On code 0 it updates only what the radios do not already show,
     * namely the temperature text and the power highlight; a Mode or WindMode key needs no update
     * because the user's check already shows it. Code 12022 shows its error text alone. Any other
     * code shows the error text inside the control_failed format.
     */
    private void sendControlCommand(String key) {
        if(null == gatewayInfo) return;
        if(null == subDevInfo) return;
        try{
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("method","device.Control");

            JSONObject paramJsonObject = new JSONObject();
            paramJsonObject.put("sn", gatewayInfo.optString("gwSN"));
            paramJsonObject.put("did", subDevInfo.optInt("did"));
            paramJsonObject.put("cata", subDevInfo.optString("cata"));
            paramJsonObject.put("act", "rctrl");

            JSONObject keyJson = new JSONObject();
            keyJson.put("key",key);

            paramJsonObject.put("params", keyJson);
            jsonObject.put("params",paramJsonObject);

            // A reply that is not JSON throws JSONException here; it is only printed, and no toast
            // is shown.
            String result = AdkBridge.writeItem(jsonObject.toString());
            JSONObject resultJson = new JSONObject(result);

            if(resultJson != null){
                int code = resultJson.optInt("code");
                if(code == 0){
                	// The shown value comes from the temperature field, so onClick must set that
                	// field before calling here. Example: temperature 25 shows 25℃ and leaves both
                	// buttons enabled.
                	if(key.contains("Temperature:")) {
                		currTemperatureEdit.setText(temperature + "℃");
                		updateTemperatureButtons(temperature);
                		
                	} else if(key.contains("Power:On")) {
                		if (!SkinManager.getInstance().hasSkin()) {
                			powerOnButton.setBackgroundResource(R.drawable.subdev_ctrl_btn_left_click);
                			powerOffButton.setBackgroundResource(R.drawable.subdev_ctrl_btn_right);
                		} else {
                			SkinManager.getInstance().setViewBackground((View) powerOnButton, R.drawable.subdev_ctrl_btn_left_click);
                			SkinManager.getInstance().setViewBackground((View) powerOffButton, R.drawable.subdev_ctrl_btn_right);
                		}
                		
                	} else if(key.contains("Power:Off")) {
                		if (!SkinManager.getInstance().hasSkin()) {
                			powerOnButton.setBackgroundResource(R.drawable.subdev_ctrl_btn_left);
                			powerOffButton.setBackgroundResource(R.drawable.subdev_ctrl_btn_right_click);
	                    } else {
	                    	SkinManager.getInstance().setViewBackground((View) powerOnButton, R.drawable.subdev_ctrl_btn_left);
	                    	SkinManager.getInstance().setViewBackground((View) powerOffButton, R.drawable.subdev_ctrl_btn_right_click);
	                    }
                	}
                }else if(code == 12022){
                    AppUtil.showToast(getActivity(), ErrorMessageUtil.getErrorString(getActivity(), code), Toast.LENGTH_SHORT);
                }else{
                    AppUtil.showToast(getActivity(),String.format(getString(R.string.control_failed),
                            ErrorMessageUtil.getErrorString(getActivity(), code)), Toast.LENGTH_SHORT);
                }
            }

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Minus and plus get their listeners only here, so they stay inert until onActivityCreated() runs.
     */
    private void bindListeners() {
    	temperatureMinusView.setOnClickListener(this);
    	temperaturePlusView.setOnClickListener(this);
        // Restores the radio listeners that refreshView detaches while it checks radios from the
        // device state.
        modeGroup.setOnCheckedChangeListener(this);
        windSpeedGroup.setOnCheckedChangeListener(this);
        powerOnButton.setOnClickListener(this);
        powerOffButton.setOnClickListener(this);
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
    @Override
    public void onStart() {
        super.onStart();
        // On the first start this runs after onActivityCreated, so the device JSON is already
        // loaded. It runs again each time the fragment starts, which re-reads the device state.
        queryDetailState();
    }

	/**
	 * Turns a radio choice into a Mode or WindMode key and sends it. RadioGroup.check also calls
	 * this listener, which is why refreshView detaches it before checking radios. Any id not
	 * listed, including -1 from a cleared group, returns without sending.
	 */
	@Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (null == gatewayInfo) {
            return;
        }

        if (null == subDevInfo) {
            return;
        }

        String key = "";
        if (modeGroup == group) {
	        switch (checkedId) {
	            case R.id.mode_cold:
	                key = "Mode:Cold";
	                break;
	            case R.id.mode_hot:
	                key = "Mode:Hot";
	                break;
	            case R.id.mode_wind:
	                key = "Mode:Wind";
	                break;
	            // The dehumidify radio sends Wet, the same string refreshView maps back to this
	            // radio.
	            case R.id.mode_dehumidify:
	                key = "Mode:Wet";
	                break;
	            case R.id.mode_auto:
	                key = "Mode:Auto";
	                break;
	             default:
	                return;
	        }
	        sendControlCommand(key);

        } else if (windSpeedGroup == group) {
        	 switch (checkedId) {
             case R.id.speed_auto:
                 key = "WindMode:Auto";
                 break;
             case R.id.speed_low:
                 key = "WindMode:Low";
                 break;
             // The medium radio sends Middle, matching the state value refreshView reads.
             case R.id.speed_medium:
                 key = "WindMode:Middle";
                 break;
             case R.id.speed_high:
                 key = "WindMode:High";
                 break;
             default:
                 return;
        	 }
        	 sendControlCommand(key);
        }
    	
    }

    /**
     * Minus and plus read the current value back from the text, step it by one into the
     * temperature field and send it. Example: 26℃ parses to 26, and minus makes 25 and sends
     * Temperature:25. The text must hold a whole number followed by ℃, as refreshView and
     * sendControlCommand write it, or parseInt throws NumberFormatException.
     */
    @Override
    public void onClick(View v) {
        String key = "";
        switch (v.getId()) {
            case R.id.close_imageview:
                getActivity().finish();
                break;
            case R.id.temperature_minus:
            	temperature = Integer.parseInt(currTemperatureEdit.getText().
            			toString().replace("℃", ""));
            	// The pre-decrement stores the new value in the field before the key is built. If
            	// the device rejects it, the text keeps the old value, and the next click parses
            	// from that text again.
            	key = "Temperature:" + --temperature;
                sendControlCommand(key);
                break;
            case R.id.temperature_plus:
            	temperature = Integer.parseInt(currTemperatureEdit.getText().
            			toString().replace("℃", ""));
            	key = "Temperature:" + ++temperature;
                sendControlCommand(key);
            	break;
            case R.id.airconditioner_btn_on:
            	key = "Power:On";
                sendControlCommand(key);
            	break;
            case R.id.airconditioner_btn_off:
            	if (null == gatewayInfo) {
                    return;
                }

                if (null == subDevInfo) {
                    return;
                }
            	key = "Power:Off";
                sendControlCommand(key);
            	
            default:
                return;
        }

    }
}
