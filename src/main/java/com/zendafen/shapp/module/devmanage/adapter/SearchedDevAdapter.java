/*
 * Backs a ListView of devices found by a search, showing each one's "sn" and "ip" and marking
 * those already added. The added set comes from a "device.GetList" request with serve "all" sent
 * through AdkBridge.sendBrowseRequest, and it is reloaded in the constructor and in every
 * setDevices call. A found device counts as added when its "sn" equals that of any added device;
 * getView then shows the added flag and isEnabled disables the row.
 */
package com.zendafen.shapp.module.devmanage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendafen.shapp.R;
import com.tormetix.rnadk.AdkBridge;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchedDevAdapter extends BaseAdapter {

    private Context                 context;
    private List<JSONObject>        devices;
    private List<JSONObject>        addedDevices;

    public SearchedDevAdapter(Context context,List<JSONObject> devices) {
        this.context    = context;
        this.devices    = devices;
        this.addedDevices = loadAddedDevices();
    }

    /**
     * Sends the request on the caller's thread and parses the string it returns. A nonzero "code"
     * gives an empty list and null entries in "data" are skipped; on a JSONException the error is
     * printed and the entries collected so far are returned.
     */
    private List<JSONObject> loadAddedDevices() {
        List<JSONObject> addedDevices   = new ArrayList<>();
        JSONObject obj                  = new JSONObject();
        try {
            obj.put("method","device.GetList");
            JSONObject params = new JSONObject();
            params.put("serve","all");
            obj.put("params",params);
            String jstr     = AdkBridge.sendBrowseRequest(obj.toString());
            JSONObject rspObj = new JSONObject(jstr);
            if ( rspObj.optInt("code") == 0 ) {
                // "data" absent with code 0 makes devArr null, which gives an empty list.
                JSONArray devArr = rspObj.optJSONArray("data");
                JSONObject dev;
                for ( int i = 0; devArr != null && i < devArr.length(); i++ ) {
                    dev = devArr.optJSONObject(i);
                    if ( dev == null ) {
                        continue;
                    }
                    addedDevices.add(dev);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return addedDevices;
    }

    /**
     * Replaces the list and refreshes the added set with a new request; the list view redraws only
     * after notifyDataSetChanged is called.
     */
    public void setDevices(List<JSONObject> devices) {
        this.devices        = devices;
        this.addedDevices   = loadAddedDevices();
    }


    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final SearchedDevViewHolder viewHolder;
        if ( view == null ) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so the layout_ attributes on the layout's root are not
            // applied. The holder is stored as the view's tag so a recycled view skips the
            // lookups.
            view                    = inflater.inflate(R.layout.lyt_list_searched_dev_single,null);
            viewHolder              = new SearchedDevViewHolder();
            viewHolder.snText       = view.findViewById(R.id.searched_dev_sn);
            viewHolder.ipText       = view.findViewById(R.id.searched_dev_ip);
            viewHolder.addedFlagText = view.findViewById(R.id.searched_dev_added_flag);
            view.setTag(viewHolder);
        } else {
            viewHolder              = (SearchedDevViewHolder) view.getTag();
        }

        // A null device leaves the recycled view's previous text and flag in place.
        JSONObject dev              = devices.get(position);
        if ( dev != null ) {
            viewHolder.snText.setText(dev.optString("sn"));
            viewHolder.ipText.setText(dev.optString("ip"));

            boolean hasAdded    = false;
            if ( addedDevices != null ) {
                for ( int i = 0; i < addedDevices.size(); i++ ) {
                    JSONObject addedDev = addedDevices.get(i);
                    // Matching uses optString, so a device missing "sn" matches any added device
                    // that also lacks it, because both sides are empty strings.
                    if ( addedDev.optString("sn").equals(dev.optString("sn")) ) {
                        hasAdded = true;
                        break;
                    }
                }
            }

            if ( hasAdded ) {
                viewHolder.addedFlagText.setText(context.getString(R.string.have_been_added));
                viewHolder.addedFlagText.setVisibility(View.VISIBLE);
                return view;
            }


            viewHolder.addedFlagText.setVisibility(View.GONE);
        }

        return view;
    }





    @Override
    public boolean isEnabled(int position) {

        // When either list or the device is null, the row uses BaseAdapter's default and stays
        // enabled.
        if ( addedDevices == null || devices == null || devices.get(position) == null ) {
            return super.isEnabled(position);
        }

        // Uses the same sn match as getView, so the rows that show the added flag are the ones
        // disabled; the two loops must be kept in step.
        boolean hasAdded    = false;
        for ( int i = 0; i < addedDevices.size(); i++ ) {
            JSONObject addedDev = addedDevices.get(i);
            if ( addedDev.optString("sn").equals(devices.get(position).optString("sn")) ) {
                hasAdded = true;
                break;
            }
        }
        return !hasAdded;
    }

    static class SearchedDevViewHolder {
        TextView snText;
        TextView ipText;
        TextView addedFlagText;
    }
}
