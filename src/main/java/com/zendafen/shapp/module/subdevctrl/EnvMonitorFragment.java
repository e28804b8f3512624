/*
 * Shows one sub-device's environment sensor readings as rows. There is a row each for temperature,
 * humidity, PM2.5, VOC, CH4, CO, CO2, HCHO, light and occupancy, and each row shows a value, a
 * rating text and a rating color. The gateway serial and sub-device JSON come from the hosting
 * activity, read as a DeviceDataProvider in onActivityCreated and onStart. fetchDetailState sends
 * a device.GetDetailState query through AdkBridge, compares the raw reply with the previous one
 * and keeps its data object. updateEnvironmentItems then parses each present field and passes it
 * to a per-quantity show method, which picks a rating string and a level for applyLevelColor.
 * onResume fetches once and arms a one-second poll; onPause and onStop cancel it.
 */
package com.zendafen.shapp.module.subdevctrl;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendafen.shapp.R;
import com.zendafen.shapp.module.subdevctrl.customview.EMItemLayout;
import com.zalsabex.core.SkinManager;
import com.tormetix.rnadk.AdkBridge;

import org.json.JSONException;
import org.json.JSONObject;

public class EnvMonitorFragment
        extends Fragment
        implements View.OnClickListener {
    private static final String LOG_TAG = "EnvMonitorFragment";
    private JSONObject gateway;
    /**
     * Serial of the gateway the sub-device hangs off; while empty, no query is sent.
     */
    private String gatewaySn;
    private ImageView closeButton;
    /**
     * The "data" object of the last reply with code 0; null until such a reply arrives.
     */
    private JSONObject envData;
    private EMItemLayout ch4Item;
    private EMItemLayout coItem;
    private EMItemLayout co2Item;
    private EMItemLayout hchoItem;
    private EMItemLayout humItem;
    private EMItemLayout lumItem;
    private EMItemLayout occItem;
    private EMItemLayout pm25Item;
    private EMItemLayout tempItem;
    private EMItemLayout vocItem;
    private TextView deviceNameView;
    private ImageView deviceImage;
    /**
     * The "subDev" object from the activity's device data; supplies "did", "cata" and "name".
     */
    private JSONObject subDevice;
    /**
     * Raw text of the last detail-state reply. An empty value counts as no previous reply, so the
     * next reply is always treated as a change.
     */
    private String lastResponse = null;
    /**
     * Set by fetchDetailState: true only when the latest reply differed from lastResponse. Callers
     * read it to decide whether to redraw.
     */
    private boolean stateChanged = false;
    // Polls the sensor data once a second; the items are only redrawn when the response changed.
    private Handler refreshHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // 1000 is the only message code used for the poll tick; onResume and onPause remove
            // the same code.
            if (msg.what == 1000) {
                Log.d(LOG_TAG, "定时刷新环境监测数据");
                fetchDetailState();
                if (stateChanged) {
                    updateEnvironmentItems();
                }
                // Re-arms itself after every tick, so polling goes on until a lifecycle method
                // removes the pending message.
                refreshHandler.sendEmptyMessageDelayed(1000, 1000L);
            }
            // Returning false lets the Handler also run its own handleMessage, which does nothing
            // by default.
            return false;
        }
    });

    /**
     * A value at or below zero gets the fresh text and level 0. A positive value gets level 1, and
     * the code text is not set here, so it keeps what it showed before.
     */
    private void showCh4(EMItemLayout item, double value) {
        // The value text is the double's Java string form, so 0.5 shows as "0.5 %" and a whole 3
        // shows as "3.0 %".
        item.setValueText(value + " %");
        int level;
        if (value <= 0.0) {
            level = 0;
            item.setCodeText(getString(R.string.code_fresh));
        } else {
            level = 1;
        }
        applyLevelColor(item, level);
    }

    private void showCo(EMItemLayout item, double value) {
        item.setValueText(value + " ppm");
        int level;
        if (value <= 0.0) {
            level = 0;
            item.setCodeText(getString(R.string.code_fresh));
        } else {
            level = 1;
        }
        applyLevelColor(item, level);
    }

    /**
     * Bands: up to and including 1000 is fresh (0), above 1000 and below 2000 is comfortable (1),
     * and 2000 and up is contaminated (2). For example, 1500 gives comfortable with the fair
     * color.
     */
    private void showCo2(EMItemLayout item, double value) {
        item.setValueText(value + " ppm");
        int level;
        int code;
        if (value <= 1000.0) {
            code = R.string.code_fresh;
            level = 0;
        } else if (value < 2000.0) {
            code = R.string.code_comfortable;
            level = 1;
        } else {
            code = R.string.code_contaminated;
            level = 2;
        }

        item.setCodeText(getString(code));
        applyLevelColor(item, level);
    }

    /**
     * Same three bands with edges 0.1 and 0.3: 0.1 itself is fresh, 0.25 is comfortable and 0.3 is
     * contaminated.
     */
    private void showHcho(EMItemLayout item, double value) {
        item.setValueText(value + " ppm");
        int level;
        int code;
        if (value <= 0.1) {
            code = R.string.code_fresh;
            level = 0;
        } else if (value < 0.3) {
            code = R.string.code_comfortable;
            level = 1;
        } else {
            code = R.string.code_contaminated;
            level = 2;
        }
        item.setCodeText(getString(code));
        applyLevelColor(item, level);
    }

    /**
     * Below 10 is dry, above 90 is wet, 45 to 90 inclusive is comfortable, and 10 to below 45 is
     * normal; for example, 30 gives normal. Every branch uses level 1, so the color is always the
     * fair one.
     */
    private void showHumidity(EMItemLayout item, double humidity) {
        item.setValueText(humidity + " %");
        int code;
        int level;
        if (humidity < 10.0) {
            code = R.string.code_dry;
            level = 1;
        } else if (humidity <= 90.0) {
            if (humidity >= 45.0 && humidity <= 90.0) {
                code = R.string.code_comfortable;
                level = 1;
            } else {
                code = R.string.code_normal;
                level = 1;
            }
        } else {
            code = R.string.code_wet;
            level = 1;
        }
        item.setCodeText(getString(code));
        applyLevelColor(item, level);
    }

    /**
     * Below 10 is dark (2), 20 to 50 inclusive is comfortable (0), the rest of 10–60 is normal
     * (1), and above 60 is too bright (2). For example, 15 gives normal with the fair color.
     */
    private void showLux(EMItemLayout item, double value) {
        item.setValueText(value + " lux");
        int code;
        int level;
        if (value < 10.0) {
            code = R.string.code_dark;
            level = 2;
        } else if (value <= 60.0) {
            if (value >= 20.0 && value <= 50.0) {
                code = R.string.code_comfortable;
                level = 0;
            } else {
                code = R.string.code_normal;
                level = 1;
            }
        } else {
            code = R.string.code_too_bright;
            level = 2;
        }
        item.setCodeText(getString(code));
        applyLevelColor(item, level);
    }

    /**
     * Shows the bare number without a unit and a fixed "(--)" rating; the color is always set with
     * level 1.
     */
    private void showOccupancy(EMItemLayout item, double value) {
        item.setValueText("" + value);
        int level;
        if (value < 0) {
            level = -1;
        } else if (value == 0) {
            level = 0;
        } else {
            level = 1;
        }
        item.setCodeText("(--)");
        applyLevelColor(item, 1);
    }

    /**
     * Below 35 is fresh, 35 to below 75 is comfortable, and 75 and up is contaminated; the unit is
     * micrograms per cubic metre.
     */
    private void showPm25(EMItemLayout item, double value) {
        item.setValueText(value + " ug/m\u00b3");
        int level;
        int code;
        if (value < 35.0) {
            code = R.string.code_fresh;
            level = 0;
        } else if (value < 75.0) {
            code = R.string.code_comfortable;
            level = 1;
        } else {
            code = R.string.code_contaminated;
            level = 2;
        }
        item.setCodeText(getString(code));
        applyLevelColor(item, level);
    }

    /**
     * Below 18 is cold, 20 to 25 inclusive is comfortable, the rest below 27 is normal, and 27 and
     * up is hot. For example, 26 gives normal; the color is always level 1.
     */
    private void showTemperature(EMItemLayout item, double value) {
        item.setValueText(value + " \u2103");
        int code;
        if (value < 18.0) {
            code = R.string.code_cold;
        } else if (value < 27.0) {
            if (value >= 20.0 && value <= 25.0) {
                code = R.string.code_comfortable;
            } else {
                code = R.string.code_normal;
            }
        } else {
            code = R.string.code_hot;
        }
        item.setCodeText(getString(code));
        applyLevelColor(item, 1);
    }

    /**
     * Below 0.3 is fresh, 0.3 to below 0.6 is comfortable, and 0.6 and up is contaminated.
     */
    private void showVoc(EMItemLayout item, double value) {
        item.setValueText(value + " ppb");
        int level;
        int code;
        if (value < 0.3) {
            code = R.string.code_fresh;
            level = 0;
        } else if (value < 0.6) {
            code = R.string.code_comfortable;
            level = 1;
        } else {
            code = R.string.code_contaminated;
            level = 2;
        }
        item.setCodeText(getString(code));
        applyLevelColor(item, level);
    }

    /**
     * Each key is read with optString, so both numeric and string JSON values work. A missing key
     * yields an empty string, and that row keeps its previous content.
     */
    private void updateEnvironmentItems() {
        if (envData == null) {
            return;
        }
        try {
            if (!TextUtils.isEmpty(envData.optString("temp"))) {
                showTemperature(tempItem, Double.parseDouble(envData.optString("temp")));
            }
            if (!TextUtils.isEmpty(envData.optString("hum"))) {
                showHumidity(humItem, Double.parseDouble(envData.optString("hum")));
            }
            if (!TextUtils.isEmpty(envData.optString("pm25"))) {
                showPm25(pm25Item, Double.parseDouble(envData.optString("pm25")));
            }
            if (!TextUtils.isEmpty(envData.optString("voc"))) {
                showVoc(vocItem, Double.parseDouble(envData.optString("voc")));
            }
            if (!TextUtils.isEmpty(envData.optString("ch4"))) {
                showCh4(ch4Item, Double.parseDouble(envData.optString("ch4")));
            }
            if (!TextUtils.isEmpty(envData.optString("co"))) {
                showCo(coItem, Double.parseDouble(envData.optString("co")));
            }
            if (!TextUtils.isEmpty(envData.optString("co2"))) {
                showCo2(co2Item, Double.parseDouble(envData.optString("co2")));
            }
            if (!TextUtils.isEmpty(envData.optString("hcho"))) {
                showHcho(hchoItem, Double.parseDouble(envData.optString("hcho")));
            }
            if (!TextUtils.isEmpty(envData.optString("lum"))) {
                showLux(lumItem, Double.parseDouble(envData.optString("lum")));
            }
            if (!TextUtils.isEmpty(envData.optString("occ"))) {
                showOccupancy(occItem, Double.parseDouble(envData.optString("occ")));
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds {"method":"device.GetDetailState","params":{"sn","did","cata"}} as a string and hands
     * it to AdkBridge.readItem, whose string result is the reply.
     */
    private void fetchDetailState() {
        // With no gateway serial, nothing is sent and stateChanged keeps its previous value.
        if (TextUtils.isEmpty(gatewaySn)) {
            return;
        }
        try {
            JSONObject params = new JSONObject();
            params.put("method", "device.GetDetailState");
            JSONObject data = new JSONObject();
            data.put("sn", gatewaySn);
            // Needs subDevice to be non-null whenever gatewaySn is non-empty; both are read from
            // the same gateway object.
            data.put("did", subDevice.optInt("did"));
            data.put("cata", subDevice.optString("cata"));
            params.put("params", data);
            String response = AdkBridge.readItem(params.toString());
            // Compares raw text, so any textual difference counts as a change. An identical reply
            // returns early without parsing, and envData stays as it was.
            if (TextUtils.isEmpty(lastResponse) || !TextUtils.equals(response, lastResponse)) {
                stateChanged = true;
                lastResponse = response;
            } else {
                stateChanged = false;
                return;
            }
            JSONObject respObj = new JSONObject(response);
            // Only code 0 replaces envData; a missing code reads as -1. lastResponse already holds
            // the new text either way.
            if ((respObj != null) && (respObj.optInt("code", -1) == 0)) {
                envData = respObj.optJSONObject("data");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Level 0 is good, 1 is fair, 2 is bad; any other level leaves the color unchanged.
    private void applyLevelColor(EMItemLayout item, int level) {
        int colorId;
        if (level == 0) {
            colorId = R.color.em_air_excellent;
            switchCodeTextStyle(item, colorId);
        } else if (level == 1) {
            colorId = R.color.em_air_ok;
            switchCodeTextStyle(item, colorId);
        } else if (level == 2) {
            colorId = R.color.em_air_bad;
            switchCodeTextStyle(item, colorId);
        }
    }

    /**
     * With an active skin, the color is applied through SkinManager by resource id; otherwise it
     * is resolved from the activity's resources.
     */
    private void switchCodeTextStyle(EMItemLayout item, int resid) {
        if (SkinManager.getInstance().hasSkin()) {
            SkinManager.getInstance().setTextColor(item.getCodeTextView(), resid);
        } else {
            item.getCodeTextView().setTextColor(ActivityCompat.getColor(getActivity(), resid));
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View localView = SkinManager.getInstance().getLayoutInflater().inflate(R.layout.lyt_fragment_ctrl_em, viewGroup, false);
        deviceImage = (ImageView) localView.findViewById(R.id.imageViewDevice);
        // The device picture is hidden on this screen.
        deviceImage.setVisibility(View.GONE);
        deviceNameView = ((TextView) localView.findViewById(R.id.dev_fragment_devname));
        closeButton = ((ImageView) localView.findViewById(R.id.close_imageview));

        tempItem = (EMItemLayout) localView.findViewById(R.id.em_item_temp);
        humItem = (EMItemLayout) localView.findViewById(R.id.em_item_hum);
        pm25Item = (EMItemLayout) localView.findViewById(R.id.em_item_pm25);
        vocItem = (EMItemLayout) localView.findViewById(R.id.em_item_voc);
        ch4Item = (EMItemLayout) localView.findViewById(R.id.em_item_ch4);
        coItem = (EMItemLayout) localView.findViewById(R.id.em_item_co);
        co2Item = (EMItemLayout) localView.findViewById(R.id.em_item_co2);
        hchoItem = (EMItemLayout) localView.findViewById(R.id.em_item_hcho);
        lumItem = (EMItemLayout) localView.findViewById(R.id.em_item_lum);
        occItem = (EMItemLayout) localView.findViewById(R.id.em_item_occ);

        return localView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        closeButton.setOnClickListener(this);
        // The hosting activity must implement DeviceDataProvider, or this cast throws.
        gateway = ((DeviceDataProvider) getActivity()).getDeviceData();
        if (gateway != null) {
            subDevice = gateway.optJSONObject("subDev");
            gatewaySn = gateway.optString("gwSN");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Device data is read again on every start; the device name is set only here.
        gateway = ((DeviceDataProvider) getActivity()).getDeviceData();
        if (gateway != null) {
            subDevice = gateway.optJSONObject("subDev");
            gatewaySn = gateway.optString("gwSN");
        }
        if (subDevice != null) {
            deviceNameView.setText(subDevice.optString("name"));
        }
    }

    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            // Closing finishes the whole hosting activity, not just this fragment.
            getActivity().finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches at once on resume so the rows fill without waiting a second.
        fetchDetailState();
        if (stateChanged) {
            updateEnvironmentItems();
        }
        // Removing before sending leaves a single pending tick even if onResume runs twice.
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
        // Drops every pending message and callback, whatever its code.
        refreshHandler.removeCallbacksAndMessages(null);
    }
}
