/*
 * Hosts one fragment in a dimmed, translucent window placed near the top of the screen. onCreate
 * parses the "data" intent extra into deviceData and its "subDev" object. It then creates the
 * fragment whose class name arrives in the "fragmentClassName" extra, sizes the window by
 * sub-device type, and adds the fragment to R.id.container. Hosted fragments read the parsed
 * object back through getDeviceData, as AirConditionerFragment does in onActivityCreated.
 */
package com.zendafen.shapp.module.subdevctrl;

import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;

import com.zendafen.shapp.R;
import com.zendafen.shapp.base.BaseFragmentActivity;
import com.zendafen.shapp.util.AppUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityDeviceFragementWrapper extends BaseFragmentActivity implements DeviceDataProvider {
    private static final String LOG_TAG = ActivityDeviceFragementWrapper.class.getSimpleName();

    public static boolean isRunning = false;

    private android.support.v4.app.FragmentManager fragmentManager;
    private android.support.v4.app.Fragment contentFragment;

    private JSONObject subDevice;
    private JSONObject deviceData;

    @Override
    public JSONObject getDeviceData() {
        // Returns null when the "data" extra was absent or was not valid JSON.
        return deviceData;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.getWindow().setFormat(PixelFormat.TRANSLUCENT);
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        // The 0.2 dim amount only takes effect because FLAG_DIM_BEHIND is added below.
        lp.dimAmount = 0.2f;
        this.getWindow().setAttributes(lp);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        fragmentManager = this.getSupportFragmentManager();
        String json = this.getIntent().getStringExtra("data");
        try {
            // A parse failure leaves deviceData and subDevice null, but a fragment is still
            // created and shown.
            deviceData = json != null ? new JSONObject(json) : null;
            if(deviceData != null) {
                this.subDevice = deviceData.optJSONObject("subDev");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        contentFragment = null;
        // The fragment to host is passed in by its class name
        try {
            // The named class needs a public no-argument constructor. A missing extras bundle or a
            // missing class-name key surfaces as the NullPointerException caught below.
            contentFragment = (android.support.v4.app.Fragment) Class.forName(this.getIntent().getExtras().get("fragmentClassName").toString()).newInstance();
        } catch (NullPointerException e) {
            Log.w(LOG_TAG, "NullPointerException", e);
        } catch (ClassNotFoundException | InstantiationException e) {
            Log.w(LOG_TAG, "ClassNotFoundException", e);
        } catch (IllegalAccessException e) {
            Log.w(LOG_TAG, "IllegalAccessException", e);
        }
        // Without a fragment the activity stays open with no content view set.
        if (contentFragment == null) {
            return;
        }
        setContentView(R.layout.lyt_activity_device_fragment_wrapper);
        WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();

        // Door locks get a taller window anchored near the top
        if(subDevice != null && "CommDoorLock".equals(subDevice.optString("type"))) {
            layoutParams.gravity = Gravity.TOP;
            layoutParams.width = AppUtil.getScreenWidth(getBaseContext());
            // Example on a 1920 px screen with a 60 px status bar, if dpToPx turns 50 dp into 150
            // px and 46 dp into 138 px: height = 1920 - 60 - 150 = 1710 px, with the top edge
            // placed 138 px down.
            layoutParams.height = AppUtil.getScreenHeight(getBaseContext())-AppUtil.getStatusBarHeight(this)-AppUtil.dpToPx(this,50.0f);
            layoutParams.y = AppUtil.dpToPx(this,46.0f);
        } else {
            layoutParams.gravity = Gravity.TOP;
            layoutParams.width = AppUtil.getScreenWidth(this);
            // With the same screen and dpToPx giving 132 px for 44 dp and 192 px for 64 dp, y =
            // 132 + (1920 - 60 - 192) / 2 = 132 + 834 = 966 px. Height is left as the layout
            // defines it.
            layoutParams.y = AppUtil.dpToPx(this,44.0f) + (AppUtil.getScreenHeight(this) - AppUtil.getStatusBarHeight(this) - AppUtil.dpToPx(this,64.0f)) / 2;
        }
        getWindow().getDecorView().setPadding(0,0,0,0);
        this.getWindow().setAttributes(layoutParams);
        // commitAllowingStateLoss lets the add go through even after state has been saved, though
        // the add is then not kept in the saved state.
        this.fragmentManager.beginTransaction().add(R.id.container, contentFragment).commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isRunning = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
