/*
 * Keeps a process-wide device list and a selected device in static fields, and shows the list as
 * drop-down spinner rows with the selected one in its own color. loadDevices fetches the list with
 * a device.GetList request through AdkBridge, whose response comes back directly as a string. The
 * constructor, getSelectedDevice and selectDeviceBySn can each refetch and replace the static
 * list. Selection is matched by the "sn" field, and when nothing is selected the first loaded
 * device is taken. Colors go through SkinManager when a skin is active, otherwise through plain
 * resources.
 */
package com.zendafen.shapp.module.mediaplay.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalsabex.core.SkinManager;
import com.zendafen.shapp.R;
import com.zendafen.shapp.base.UIApplication;
import com.zendafen.shapp.util.ErrorMessageUtil;
import com.tormetix.rnadk.AdkBridge;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceAdapter extends BaseAdapter {
    private static String TAG = "DeviceAdapter";

    /**
     * Shared by every instance and by the static methods. Each refetch replaces this reference, so
     * a list a caller read earlier may not be the one rows are drawn from.
     */
    public static ArrayList<JSONObject> devices = new ArrayList<>();
    /**
     * Holds an object taken from a loaded list, so after a refetch it may not be an element of the
     * current list. getView compares by the "sn" field, so such an object still highlights the
     * matching row.
     */
    private static JSONObject selectedDevice = null;

    public class DeviceViewHolder {
        TextView nameView;
    }

    Context context;
    LayoutInflater inflater;

    public DeviceAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);

        devices = loadDevices();
        // An existing selection survives new adapter instances. Only an empty selection is set to
        // the first device, and an empty list leaves it null.
        if (selectedDevice == null && devices.size() > 0) selectedDevice = devices.get(0);
    }

    public static JSONObject getSelectedDevice() {
        if (selectedDevice == null) {
            devices = loadDevices();
            if (devices != null && devices.size() > 0) selectedDevice = devices.get(0);
        }

        return selectedDevice;
    }

    public static void selectDeviceBySn(String sn) {
        if (TextUtils.isEmpty(sn)) return;
        // Returns without refetching when the serial is empty or is already selected. If no loaded
        // device carries the serial, the previous selection is kept.
        if (selectedDevice != null && TextUtils.equals(selectedDevice.optString("sn"), sn)) return;
        devices = loadDevices();

        if (devices != null && devices.size() > 0) {
            if (!TextUtils.isEmpty(sn)) {
                for (int i = 0, size = devices.size(); i < size; i++) {
                    if (sn.equals(devices.get(i).optString("sn"))) {
                        selectedDevice = devices.get(i);
                        break;
                    }
                }
            }
        }
    }


    /**
     * Passing null clears the selection, so the next getSelectedDevice call refetches and takes
     * the first device.
     */
    public static void setSelectedDevice(JSONObject selectedDevice) {
        if (DeviceAdapter.selectedDevice != selectedDevice) {
            DeviceAdapter.selectedDevice = selectedDevice;
        }
    }

    /**
     * 获取设备列表（包括IPC和网关）
     */
    private static ArrayList<JSONObject> loadDevices() {
        ArrayList<JSONObject> items = new ArrayList<>();
        JSONObject request = new JSONObject();
        try {
            request.put("method", "device.GetList");
            JSONObject params = new JSONObject();
            params.put("serve", "all");
            request.put("params", params);

            String response = AdkBridge.sendBrowseRequest(request.toString());

            JSONObject result = new JSONObject(response);
            int resultCode = result.optInt("code");
            if (resultCode != 0) {
                Log.e(TAG, "获取设备列表异常，" + ErrorMessageUtil.getErrorString(UIApplication.appContext, resultCode));
                return items;
            }
            JSONArray data = result.optJSONArray("data");
            // A successful response with no "data" array yields an empty list.
            if (data == null) return items;
            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.optJSONObject(i);
                if (item != null) {
                    // An entry is kept when its "cata" is "IPC" or its "type" is "GW_Bus"; every
                    // other entry in the response is dropped.
                    if (TextUtils.equals(item.optString("cata"), "IPC") || TextUtils.equals(item.optString("type"), "GW_Bus")) {
                        items.add(item);
                    }
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "JSON 解析异常 ");
            e.printStackTrace();
        }

        return items;
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    public JSONObject getDevice(int position) {
        return devices.get(position);
    }

    @Override
    public Object getItem(int i) {
        return getDevice(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        DeviceViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.lyt_drop_spinner_item, null);
            holder = new DeviceViewHolder();
            holder.nameView = (TextView) view.findViewById(R.id.spinner_item_name);
            if (SkinManager.getInstance().hasSkin()) {
                SkinManager.getInstance().setTextColor(holder.nameView, R.color.drop_spinner_color_nor);
            }
            view.setTag(holder);
        } else {
            holder = (DeviceViewHolder) view.getTag();
        }

        // When nothing is selected, this call refetches and replaces the static list while rows
        // are being drawn.
        JSONObject selectedDevice = DeviceAdapter.getSelectedDevice();

        JSONObject device = devices.get(i);
        holder.nameView.setText(device.optString("name"));
        if (selectedDevice != null && selectedDevice.optString("sn").equals(device.optString("sn"))) {
            if (SkinManager.getInstance().hasSkin()) {
                SkinManager.getInstance().setTextColor(holder.nameView, R.color.drop_spinner_color_sel);
            } else {
                holder.nameView.setTextColor(context.getResources().getColor(R.color.drop_spinner_color_sel));
            }
        } else {
            if (SkinManager.getInstance().hasSkin()) {
                SkinManager.getInstance().setTextColor(holder.nameView, R.color.drop_spinner_color_nor);
            } else {
                holder.nameView.setTextColor(context.getResources().getColor(R.color.drop_spinner_color_nor));
            }
        }

        return view;
    }
}
