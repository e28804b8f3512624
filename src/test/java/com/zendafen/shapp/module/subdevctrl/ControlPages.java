package com.zendafen.shapp.module.subdevctrl;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.zendafen.shapp.AppRunner;
import com.zendafen.shapp.module.gwsubdev.list.GwDeviceAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Test helper: signs in through the app, then opens a bus gateway sub-device's control page in
 * ActivityDeviceFragementWrapper with the intent GwDeviceAdapter builds for that device's row.
 */
final class ControlPages {
    static final String GW_SN = "BG2020000001";

    private ControlPages() {
    }

    static Activity open(int did) throws JSONException {
        // Resets and signs in on every call, so each page opens in a fresh session.
        AppRunner.reset();
        AppRunner app = new AppRunner();
        app.signIn("demo", "demo1234");
        JSONArray channels = AppRunner.cloud("device.GetSubList", new JSONObject().put("sn", GW_SN).put("serve", "gw"))
                .getJSONObject("data").getJSONArray("channels");
        JSONObject subDev = null;
        // No break, so the last channel with that did wins. If none matches, subDev stays null and
        // org.json's put drops the "subDev" key.
        for (int i = 0; i < channels.length(); i++) {
            if (channels.getJSONObject(i).getInt("did") == did) subDev = channels.getJSONObject(i);
        }
        // The page opens believing the gateway is online.
        JSONObject item = new JSONObject().put("gwSN", GW_SN).put("subDev", subDev).put("gwOnline", true);
        Intent intent = new Intent(app.current(), ActivityDeviceFragementWrapper.class);
        intent.putExtra("data", item.toString());
        // The fragment is chosen by the same method the device list uses for that row.
        intent.putExtra("fragmentClassName", GwDeviceAdapter.getFragmentClass(subDev).getName());
        return app.open(intent);
    }

    /** The text the page's view id shows. */
    static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** The sub-device's state as the cloud now holds it. */
    static JSONObject state(int did) throws JSONException {
        return AppRunner.state(GW_SN, did);
    }
}
