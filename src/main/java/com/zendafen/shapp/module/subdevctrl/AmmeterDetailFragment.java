/*
 * Shows an electricity meter's live and billing-period readings and polls the gateway once a
 * second while the screen is resumed. onActivityCreated reads the gateway and sub-device JSON from
 * the host activity. fetchDetailState sends a "device.GetDetailState" request through
 * AdkBridge.readItem and keeps the returned "data" object in detailState. updateValues copies
 * detailState into the views. refreshHandler repeats the fetch every second and calls updateValues
 * only when the raw response text differs from the previous one. onPause and onStop cancel the
 * loop.
 */
package com.zendafen.shapp.module.subdevctrl;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

import com.zendafen.shapp.R;
import com.zalsabex.core.SkinManager;
import com.tormetix.rnadk.AdkBridge;

public class AmmeterDetailFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "AmmeterDetailFragment";

    private View rootView;
    private ImageView closeImage;
    private TextView deviceName, currTime, prevTime, currPower;
    private TextView currItemTotal, currItemSharp, currItemPeak, currItemValley, currItemAverage, prevItemTotal;
    private TextView currShowsTotal, currShowsSharp, currShowsPeak, currShowsValley, currShowsAverage;
    private TextView prevShowsTotal, prevShowsSharp, prevShowsPeak, prevShowsValley, prevShowsAverage;
    private TextView currPowerLabel, currItemTotalLabel, prevItemTotalLabel, currShowsTotalLabel, prevShowsTotalLabel;
    private LinearLayout voltageLabelLayout, voltageDetailLayout;
    private TextView voltageA, voltageB, voltageC;

    private JSONObject gatewayData;
    private JSONObject subDevice;
    private String gatewaySn;

    /**
     * Holds the "data" object from the last response whose code was 0; a failed or unparseable
     * response leaves the previous value in place.
     */
    private JSONObject detailState;
    /**
     * Raw response text from the previous fetch, compared with the next response to decide whether
     * the views need a redraw.
     */
    private String lastStateJson = null;
    private boolean stateChanged = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates through the SkinManager inflater rather than the supplied one, so skinned
        // resources apply to this layout.
        rootView = SkinManager.getInstance().getLayoutInflater().inflate(R.layout.lyt_fragment_ctrl_comm_ammeter, container, false);
        RelativeLayout imageLayout = (RelativeLayout)rootView.findViewById(R.id.dev_img_lyt);
        imageLayout.setVisibility(View.GONE);

        deviceName = (TextView)rootView.findViewById(R.id.dev_fragment_devname);
        closeImage = (ImageView)rootView.findViewById(R.id.close_imageview);
        currTime = (TextView)rootView.findViewById(R.id.curr_time);
        prevTime = (TextView)rootView.findViewById(R.id.prev_time);
        currPower = (TextView)rootView.findViewById(R.id.curr_power);
        currItemTotal = (TextView)rootView.findViewById(R.id.curritem_total);
        currItemSharp = (TextView)rootView.findViewById(R.id.curritem_sharp);
        currItemPeak = (TextView)rootView.findViewById(R.id.curritem_peak);
        currItemValley = (TextView)rootView.findViewById(R.id.curritem_valley);
        currItemAverage = (TextView)rootView.findViewById(R.id.curritem_average);
        prevItemTotal = (TextView)rootView.findViewById(R.id.previtem_total);
        currShowsTotal = (TextView)rootView.findViewById(R.id.curr_shows_total);
        currShowsSharp = (TextView)rootView.findViewById(R.id.curr_shows_sharp);
        currShowsPeak = (TextView)rootView.findViewById(R.id.curr_shows_peak);
        currShowsValley = (TextView)rootView.findViewById(R.id.curr_shows_valley);
        currShowsAverage = (TextView)rootView.findViewById(R.id.curr_shows_average);
        prevShowsTotal = (TextView)rootView.findViewById(R.id.prev_shows_total);
        prevShowsSharp = (TextView)rootView.findViewById(R.id.prev_shows_sharp);
        prevShowsPeak = (TextView)rootView.findViewById(R.id.prev_shows_peak);
        prevShowsValley = (TextView)rootView.findViewById(R.id.prev_shows_valley);
        prevShowsAverage = (TextView)rootView.findViewById(R.id.prev_shows_average);
        currPowerLabel = (TextView)rootView.findViewById(R.id.curr_power_label);
        currItemTotalLabel = (TextView)rootView.findViewById(R.id.curritem_total_label);
        prevItemTotalLabel = (TextView)rootView.findViewById(R.id.previtem_total_label);
        currShowsTotalLabel = (TextView)rootView.findViewById(R.id.curr_shows_total_label);
        prevShowsTotalLabel = (TextView)rootView.findViewById(R.id.prev_shows_total_label);

        voltageLabelLayout = (LinearLayout) rootView.findViewById(R.id.voltage_label_lyt);
        voltageDetailLayout = (LinearLayout) rootView.findViewById(R.id.voltage_detail_lyt);

        voltageA = (TextView)rootView.findViewById(R.id.voltage_a);
        voltageB = (TextView)rootView.findViewById(R.id.voltage_b);
        voltageC = (TextView)rootView.findViewById(R.id.voltage_c);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        closeImage.setOnClickListener(this);

        // The host activity must implement DeviceDataProvider, otherwise this cast throws
        // ClassCastException; without "subDev", both fetchDetailState and the name label are
        // skipped.
        gatewayData = ((DeviceDataProvider) getActivity()).getDeviceData();
        if (gatewayData != null) {
            subDevice = gatewayData.optJSONObject("subDev");
            gatewaySn = gatewayData.optString("gwSN");
        }
        if (subDevice != null) {
            deviceName.setText(subDevice.optString("name"));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.close_imageview: {
                getActivity().finish();
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches and draws at once, whatever stateChanged says, so the screen is filled before
        // the first timer tick.
        fetchDetailState();
        updateValues();
        // Clears any pending tick first so that repeated resumes never start a second polling
        // chain.
        refreshHandler.removeMessages(1000);
        refreshHandler.sendEmptyMessageDelayed(1000, 1000);
    }

    @Override
    public void onPause() {
        super.onPause();
        refreshHandler.removeMessages(1000);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops every pending message, including any tick queued after onPause.
        refreshHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Returns the difference of two numeric strings rounded half-up to two decimals, e.g. "120.5"
     * minus "100.25" gives "20.25" and "20.10" comes back as "20.1" because doubleValue drops
     * trailing zeros; an empty or non-numeric input, such as a missing JSON field, returns "__".
     */
    private String subtractToString(String minuend, String subtrahend) {
        try {
            BigDecimal bd = new BigDecimal(Double.parseDouble(minuend) - Double.parseDouble(subtrahend));
            bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
            return "" + bd.doubleValue();
        } catch(NumberFormatException e) {
            e.printStackTrace();
            return "__";
        }
    }

    /**
     * Each section is filled only when its JSON object is present, so a missing section leaves the
     * views with whatever they showed before.
     */
    private void updateValues() {
        if (detailState == null) {
            return;
        }

        // "time" is in seconds and is multiplied by 1000 for DateFormat, which expects
        // milliseconds; zero or a missing value leaves the time label unchanged.
        if(detailState.optLong("time") > 0){
            String recordTime = "" + DateFormat.format(getActivity().getString(R.string.read_metro_time_format), detailState.optLong("time") * 1000);
            currTime.setText(recordTime);
        }

        JSONObject obj = detailState.optJSONObject("InstantPower");
        if (obj != null) {
            currPower.setText(String.format(getActivity().getString(R.string.power_value), obj.optString("PowerActive")));
            voltageA.setText(String.format(getActivity().getString(R.string.voltage_A_value), obj.optString("VoltagePhaseA")));
            voltageB.setText(String.format(getActivity().getString(R.string.voltage_B_value), obj.optString("VoltagePhaseB")));
            voltageC.setText(String.format(getActivity().getString(R.string.voltage_C_value), obj.optString("VoltagePhaseC")));
        }

        // The five readings from PositiveEnergys go to the currShows views; the Average view shows
        // PAEShoulder and the Valley view shows PAEOffPeak.
        JSONObject currObj = detailState.optJSONObject("PositiveEnergys");
        if (currObj != null) {
            currShowsTotal.setText(String.format(getActivity().getString(R.string.PAE_value), currObj.optString("PAE")));
            currShowsSharp.setText(String.format(getActivity().getString(R.string.sharp_PAE_value), currObj.optString("PAESharp")));
            currShowsPeak.setText(String.format(getActivity().getString(R.string.peak_PAE_value), currObj.optString("PAEPeak")));
            currShowsAverage.setText(String.format(getActivity().getString(R.string.shoulder_PAE_value), currObj.optString("PAEShoulder")));
            currShowsValley.setText(String.format(getActivity().getString(R.string.off_PAE_value), currObj.optString("PAEOffPeak")));
        }

        JSONObject prevObj = detailState.optJSONObject("LastPositiveEnergys");
        if (prevObj != null) {
            prevShowsTotal.setText(String.format(getActivity().getString(R.string.PAE_value), prevObj.optString("PAE")));
            prevShowsSharp.setText(String.format(getActivity().getString(R.string.sharp_PAE_value), prevObj.optString("PAESharp")));
            prevShowsPeak.setText(String.format(getActivity().getString(R.string.peak_PAE_value), prevObj.optString("PAEPeak")));
            prevShowsAverage.setText(String.format(getActivity().getString(R.string.shoulder_PAE_value), prevObj.optString("PAEShoulder")));
            prevShowsValley.setText(String.format(getActivity().getString(R.string.off_PAE_value), prevObj.optString("PAEOffPeak")));
        }

        // The currItem row is the per-field difference between the current and last-period
        // readings, so it is drawn only when both objects exist.
        if (currObj != null && prevObj != null) {
            currItemTotal.setText(String.format(getActivity().getString(R.string.PAE_value),
                    subtractToString(currObj.optString("PAE"), prevObj.optString("PAE"))));
            currItemSharp.setText(String.format(getActivity().getString(R.string.sharp_PAE_value),
                    subtractToString(currObj.optString("PAESharp"), prevObj.optString("PAESharp"))));
            currItemPeak.setText(String.format(getActivity().getString(R.string.peak_PAE_value),
                    subtractToString(currObj.optString("PAEPeak"), prevObj.optString("PAEPeak"))));
            currItemAverage.setText(String.format(getActivity().getString(R.string.shoulder_PAE_value),
                    subtractToString(currObj.optString("PAEShoulder"), prevObj.optString("PAEShoulder"))));
            currItemValley.setText(String.format(getActivity().getString(R.string.off_PAE_value),
                    subtractToString(currObj.optString("PAEOffPeak"), prevObj.optString("PAEOffPeak"))));
        }
    }

    /**
     * Skips the request until onActivityCreated has found both the gateway data and the
     * sub-device.
     */
    private void fetchDetailState() {
        if (gatewayData == null || subDevice == null) {
            return;
        }
        try {
            JSONObject writeObj = new JSONObject();
            writeObj.put("method", "device.GetDetailState");
            JSONObject paramsObj = new JSONObject();
            paramsObj.put("sn", gatewayData.optString("gwSN"));
            paramsObj.put("did", subDevice.optInt("did"));
            paramsObj.put("cata", subDevice.optString("cata"));

            writeObj.put("params", paramsObj);
            // Request body is {"method":"device.GetDetailState","params":{"sn","did","cata"}}, and
            // the result is the response JSON as a string.
            String readContentStr = AdkBridge.readItem(writeObj.toString());

            // The first response always counts as a change because lastStateJson starts as null;
            // after that, only text that differs from the last response sets the flag.
            if (TextUtils.isEmpty(lastStateJson) || !TextUtils.equals(lastStateJson, readContentStr)) {
                stateChanged = true;
                lastStateJson = readContentStr;
            } else {
                stateChanged = false;
            }

            // Parsing runs even when nothing changed, so detailState is refreshed either way; a
            // response that is not valid JSON ends up in the catch block.
            JSONObject readObj = new JSONObject(readContentStr);

            if (readObj == null) {
                return;
            }
            int code = readObj.optInt("code");
            if (code == 0) {
                // Any non-zero code keeps the earlier detailState.
                detailState = readObj.optJSONObject("data");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Polls the meter state every second and redraws only when the response changed
    private Handler refreshHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Message code 1000 is the only one handled; each tick fetches, redraws if changed,
            // and then queues the next tick one second later.
            if (msg.what == 1000) {
                Log.d(TAG, "定时刷新电表数据");
                fetchDetailState();
                if (stateChanged) {
                    updateValues();
                }
                refreshHandler.sendEmptyMessageDelayed(1000, 1000);
            }
            // Returning false also hands the message on to the Handler's own handleMessage.
            return false;
        }
    });
}
