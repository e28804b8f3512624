/*
 * Remote control for a curtain sub-device with open, close and stop buttons. onCreateView inflates
 * a skinned layout and sets the device image. onActivityCreated gets the gateway and sub-device
 * JSON from the host activity and shows the device name. Each button press calls sendControl,
 * which sends a "device.Control" request through AdkBridge.writeItem and reports the result code
 * in a toast.
 */
package com.zendafen.shapp.module.subdevctrl;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import com.zendafen.shapp.R;
import com.zendafen.shapp.util.AppUtil;
import com.zendafen.shapp.util.ErrorMessageUtil;
import com.zalsabex.core.SkinManager;
import com.tormetix.rnadk.AdkBridge;

public class CurtainControlFragment extends Fragment implements View.OnClickListener {
    private ImageView deviceImage;
    private TextView deviceName;
    private ImageView closeButton;
    private FrameLayout switchLayout;
    private FrameLayout titleLayout;
    private Button openButton;
    private Button offButton;
    private Button stopButton;

    private JSONObject subDevice;
    private JSONObject gatewayInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater inflater2 = SkinManager.getInstance().getLayoutInflater();
        View rootView = inflater2.inflate(R.layout.lyt_fragment_ctrl_commcurtainn, container, false);
        switchLayout = (FrameLayout)rootView.findViewById(R.id.dev_fragment_curtain_switch_lyt);
        titleLayout = (FrameLayout)rootView.findViewById(R.id.dev_fragment_title_lyt);

        deviceImage = (ImageView) rootView.findViewById(R.id.imageViewDevice);
        deviceName = (TextView) rootView.findViewById(R.id.dev_fragment_devname);
        closeButton = (ImageView) rootView.findViewById(R.id.close_imageview);
        openButton = (Button)rootView.findViewById(R.id.btn_curtain_on);
        openButton.setOnClickListener(this);

        offButton = (Button)rootView.findViewById(R.id.btn_curtain_off);
        offButton.setOnClickListener(this);

        stopButton = (Button)rootView.findViewById(R.id.btn_curtain_stop);
        stopButton.setOnClickListener(this);

        // Uses the skin's image when a skin is active and the bundled drawable otherwise.
        if (SkinManager.getInstance().hasSkin()) {
            SkinManager.getInstance().setImageSrc(deviceImage, R.drawable.commcurtain_large);
        } else {
            deviceImage.setImageResource(R.drawable.commcurtain_large);
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        closeButton.setOnClickListener(this);
        openButton.setOnClickListener(this);
        offButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);

        // The host activity must implement DeviceDataProvider; if "subDev" is absent, sendControl
        // returns without sending anything.
        gatewayInfo = ((DeviceDataProvider) getActivity()).getDeviceData();
        if (gatewayInfo != null) {
            subDevice = gatewayInfo.optJSONObject("subDev");
        }
        if (subDevice != null) {
            deviceName.setText(subDevice.optString("name"));
        }
    }

    @Override
    public void onClick(View v) {
        // Matches the clicked view by identity with the stored button fields, so only these four
        // views trigger actions.
        if (v == closeButton) {
            getActivity().finish();
        } else if (v == openButton) {
            sendControl("open", null);
        } else if (v == offButton) {
            sendControl("close", null);
        } else if (v == stopButton) {
            sendControl("stop", null); 
        }
    }

    /**
     * act is one of "open", "close" or "stop" as passed from onClick, and paramsOb is an optional
     * extra payload nested under the request's own "params".
     */
    private void sendControl(String act, JSONObject paramsOb) {
        if (gatewayInfo == null) {
            return;
        }
        if (subDevice == null) {
            return;
        }
        try {
            JSONObject writeObj = new JSONObject();
            writeObj.put("method", "device.Control");
            JSONObject paramsObj = new JSONObject();
            paramsObj.put("sn", gatewayInfo.optString("gwSN"));
            paramsObj.put("did", subDevice.optInt("did"));
            paramsObj.put("cata", subDevice.optString("cata"));
            paramsObj.put("act", act);
            // Every shown caller passes null, and org.json's put removes the key on null, so the
            // request carries no inner "params" entry.
            paramsObj.put("params", paramsOb);

            writeObj.put("params", paramsObj);

            // The request goes out through writeItem, while reads elsewhere use readItem; the
            // reply is a JSON string holding a "code" field.
            String readContentStr = AdkBridge.writeItem(writeObj.toString());
            JSONObject readObj = new JSONObject(readContentStr);

            if (readObj == null) {
                return;
            }
            int code = readObj.optInt("code");
            if (code == 0) {
                AppUtil.showToast(getActivity(), getString(R.string.control_success), Toast.LENGTH_SHORT);
            } else {
                // Code 12022 shows its error text on its own, while every other non-zero code is
                // wrapped in the control_failed message.
                if (code == 12022) {
                    AppUtil.showToast(getActivity(), ErrorMessageUtil.getErrorString(getActivity(), code), Toast.LENGTH_SHORT);
                } else {
                    AppUtil.showToast(getActivity(), String.format(getString(R.string.control_failed), ErrorMessageUtil.getErrorString(getActivity(), code)), Toast.LENGTH_SHORT);
                }
            }
        } catch (JSONException e) {
            // A reply that is not valid JSON is reported to the user as a failed control with a
            // data-processing error.
            e.printStackTrace();
            AppUtil.showToast(getActivity(), String.format(getString(R.string.control_failed), getActivity().getString(R.string.abnormal_data_processing)), Toast.LENGTH_SHORT);
        }
    }
}
