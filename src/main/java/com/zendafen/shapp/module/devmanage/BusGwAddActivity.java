/*
 * Collects a serial number, a name and an optional IP for a bus gateway and submits them as a
 * "device.Bind" request through AdkBridge. Launch data arrives as a JSON string in the "data"
 * extra. When it parses, the fields are prefilled and the add button is clicked at once, so
 * binding starts without user input. A submission checks the fields, writes them back into the
 * same JSON object and passes it to bindDevice. A reply carrying a pending request id hands off to
 * a Handler that calls checkBindResult every 250 ms until a final code arrives.
 */
package com.zendafen.shapp.module.devmanage;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendafen.shapp.R;
import com.zendafen.shapp.util.ActivityTracker;
import com.zendafen.shapp.util.AppUtil;
import com.zendafen.shapp.util.ErrorMessageUtil;
import com.zendafen.shapp.base.BaseActivity;
import com.zendafen.shapp.customview.ClearEditText;
import com.zendafen.shapp.customview.CustomTitleBar;
import com.zendafen.shapp.module.main.fragment.HomeFragment;
import com.tormetix.rnadk.AdkBridge;

import org.json.JSONException;
import org.json.JSONObject;

public class BusGwAddActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "BusGwAddActivity";

    private CustomTitleBar titleBar;
    private ImageView backButton;
    private TextView titleText;
    private ClearEditText snEditText;
    private ClearEditText nameEditText;
    private ClearEditText ipEditText;
    private TextView showMoreToggle;
    private View ipSpace;
    private LinearLayout ipLayout;
    private TextView addButton;

    /**
     * Launch parameters parsed from the "data" extra. This stays null when the extra is missing or
     * is not valid JSON, and then the add button does nothing. The same object is updated in place
     * with the edited fields and sent as the bind params.
     */
    private JSONObject paramsObj;
    /**
     * Request id taken from the bind reply's "at" field and read by every poll. It is overwritten
     * by each bind that returns a nonzero "at".
     */
    private int pendingAt;

    /**
     * Fetches the async result for reqId and sorts it by "code": 0 is success, 13001 schedules
     * another poll, and anything else is a failure that names the error. Every final branch,
     * including unparsable JSON, dismisses the loading dialog and removes queued poll messages, so
     * no further check runs.
     */
    private void checkBindResult(int reqId) {
        String deleteData = AdkBridge.getAsyncResult(reqId);
        try {
            JSONObject jsonData = new JSONObject(deleteData);
            if (jsonData != null) {
                if (jsonData.optInt("code") == 0) {
                    dismissLoadingDialog();
                    handler.removeMessages(13001);
                    // Static flags that tell the home device list and the device management screen
                    // to reload so the new gateway appears.
                    HomeFragment.devListDirty = true;
                    DevManageActivity.needReload = true;
                    AppUtil.showToast(BusGwAddActivity.this
                            , getString(R.string.add_success), Toast.LENGTH_SHORT);
                    finish();
                } else if (jsonData.optInt("code") == 13001) {
                    // Still pending, poll again
                    handler.sendEmptyMessageDelayed(13001,
                            250L);
                } else {
                    dismissLoadingDialog();
                    handler.removeMessages(13001);
                    AppUtil.showToast(BusGwAddActivity.this, String.format(getString(R.string.bind_dev_failed)
                            , ErrorMessageUtil.getErrorString(BusGwAddActivity.this, jsonData.optInt("code"))), Toast.LENGTH_LONG);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A result that is not valid JSON is treated as a final failure rather than as
            // pending.
            dismissLoadingDialog();
            handler.removeMessages(13001);
            AppUtil.showToast(this, String.format(getString(R.string.bind_dev_failed)
                    , getString(R.string.abnormal_data_processing)), Toast.LENGTH_LONG);
        }
    }

    /**
     * Wraps the parameters as a "device.Bind" call. A nonzero "at" with code 0 means the result
     * must be polled. Code 0 with "at" of 0 counts as bound and closes the screen. Any other code
     * shows a failure toast built from the error code.
     */
    private void bindDevice(JSONObject param) {
        try {
            JSONObject bindObj = new JSONObject();
            bindObj.put("method", "device.Bind");
            bindObj.put("params", param);

            String result = AdkBridge.addItem(bindObj.toString());
            JSONObject reqObj = new JSONObject(result);
            if (reqObj != null) {
                // For a reply of {"code":0,"at":7}, 7 is kept in pendingAt, the loading dialog
                // opens and the first poll runs 250 ms later. A reply of {"code":0} without "at"
                // reads "at" as 0 and takes the immediate success path below.
                if (reqObj.optInt("code") == 0
                        && reqObj.optInt("at") != 0) {
                    pendingAt = reqObj.optInt("at");
                    // The dialog stays up until checkBindResult reaches a final code.
                    showLoadingDialog();
                    handler.sendEmptyMessageDelayed(13001, 250L);
                    return;
                } if (reqObj.optInt("code") == 0) {
                    HomeFragment.devListDirty = true;
                    DevManageActivity.needReload = true;
                    AppUtil.showToast(BusGwAddActivity.this, getString(R.string.add_success), Toast.LENGTH_SHORT);
                    finish();
                    return;
                } else {
                    // result is reused to hold the toast text shown after the branches.
                    result = String.format(getString(R.string.bind_dev_failed)
                            , ErrorMessageUtil.getErrorString(BusGwAddActivity.this, reqObj.optInt("code")));
                }
            } else {
                result = String.format(getString(R.string.bind_dev_failed), "");
            }
            AppUtil.showToast(BusGwAddActivity.this, result, Toast.LENGTH_LONG);
        } catch (JSONException e) {
            e.printStackTrace();
            AppUtil.showToast(this, String.format(getString(R.string.bind_dev_failed)
                    , getString(R.string.abnormal_data_processing)), Toast.LENGTH_LONG);
        }
    }

    /**
     * The text is trimmed, so whitespace alone counts as empty. The method shows its own toast, so
     * callers only need to return on false.
     */
    private boolean isSnValid() {
        String sn = snEditText.getText().toString().trim();
        if (sn.length() <= 0) {
            AppUtil.showToast(BusGwAddActivity.this, getString(R.string.sn_cannot_be_empty), Toast.LENGTH_LONG);
            return false;
        }
        return true;
    }

    /**
     * Same rule as isSnValid, applied to the name field with its own message.
     */
    private boolean isNameValid() {
        String name = nameEditText.getText().toString().trim();
        if (name.length() <= 0) {
            AppUtil.showToast(BusGwAddActivity.this, getString(R.string.name_cannot_be_empty), Toast.LENGTH_LONG);
            return false;
        }
        return true;
    }

    // Polls the result of the pending bind request
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 13001:
                    // pendingAt is read when the message runs, so each poll uses the id from the
                    // latest bind that returned one.
                    checkBindResult(pendingAt);
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityTracker.removeActivity(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lyt_activity_add_gw_bus);

        // On MIUI the activity is registered with ActivityTracker. It is removed again on destroy,
        // on the back button and on the Back key.
        if (TextUtils.equals(AppUtil.getRomType(), "sys_miui")) {
            ActivityTracker.addActivity(this);
        }

        titleBar = findViewById(R.id.activity_add_gw_bus_title);
        backButton = titleBar.getTitleBarLeft();
        backButton.setOnClickListener(this);

        titleText = titleBar.getTitleBarTitle();

        snEditText = findViewById(R.id.add_gw_bus_sn);
        nameEditText = findViewById(R.id.add_gw_bus_name);
        ipEditText = findViewById(R.id.add_gw_bus_ip);
        addButton = findViewById(R.id.btn_add_gw_bus);
        addButton.setOnClickListener(this);

        ipLayout = findViewById(R.id.add_gw_bus_ip_lyt);
        showMoreToggle = findViewById(R.id.is_show_flag_add);
        showMoreToggle.setOnClickListener(this);
        ipSpace = findViewById(R.id.add_gw_bus_ip_space);

        // Moving focus to the title means neither edit field holds focus when the screen opens.
        titleText.requestFocus();

        String data = getIntent().getStringExtra("data");
        try {
            if (data != null) {
                paramsObj = new JSONObject(data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (paramsObj != null) {
            snEditText.setText(paramsObj.optString("sn"));
            String sn = snEditText.getText().toString().trim();
            // The default name is "AE" plus the last four characters of the serial. For example,
            // sn "GW12345678" gives "AE5678", sn "12" gives "AE12", and an empty sn gives "AE".
            if (sn.length() >= 4) {
                nameEditText.setText("AE" + sn.substring(sn.length() - 4, sn.length()));
            } else {
                nameEditText.setText("AE" + sn);
            }
            // The IP field is filled only when the launch data has a non-empty "ip"; otherwise it
            // stays as laid out.
            if (!TextUtils.isEmpty(paramsObj.optString("ip"))) {
                ipEditText.setText(paramsObj.optString("ip"));
            }
            // performClick runs onClick synchronously inside onCreate, so the bind request goes
            // out while the screen is opening, using the prefilled values.
            addButton.performClick();
            Log.d(TAG, "paramsObj == " + paramsObj.toString());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            if (TextUtils.equals(AppUtil.getRomType(), "sys_miui")) {
                ActivityTracker.removeActivity(this);
            }
            finish();
        } else if (v == showMoreToggle) {
            // Toggles the IP row and its spacer together, swapping the label and arrow. isShown is
            // also false while a parent is hidden, and in that case this branch makes the row
            // visible.
            if (ipLayout.isShown()) {
                ipLayout.setVisibility(View.GONE);
                ipSpace.setVisibility(View.GONE);
                showMoreToggle.setText(getString(R.string.more));
                AppUtil.setRightDrawable((getResources().getDrawable(R.drawable.common_icon_unfoldarrow)), (View) showMoreToggle);
            } else {
                ipLayout.setVisibility(View.VISIBLE);
                ipSpace.setVisibility(View.VISIBLE);
                showMoreToggle.setText(getString(R.string.hide));
                AppUtil.setRightDrawable((getResources().getDrawable(R.drawable.common_icon_foldarrow)), (View) showMoreToggle);
            }
        } else if (v == addButton) {
            // Without launch parameters there is no object to send, so clicks are ignored.
            if (paramsObj == null) {
                return;
            }
            if (!isSnValid()) {
                return;
            } if (!isNameValid()) {
                return;
            }
            String sn = snEditText.getText().toString().trim();
            String name = nameEditText.getText().toString().trim();
            String ip = ipEditText.getText().toString().trim();
            try {
                // These puts replace any launch values under the same keys. The ip is sent even
                // when it is an empty string.
                paramsObj.put("sn", sn);
                paramsObj.put("name", name);
                paramsObj.put("ip", ip);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.d(TAG, "add----paramsObj == " + paramsObj.toString());
            bindDevice(paramsObj);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (TextUtils.equals(AppUtil.getRomType(), "sys_miui")) {
                ActivityTracker.removeActivity(this);
            }
            finish();
            // For Back, super.onKeyDown is skipped and the activity finishes directly. Other keys
            // fall through to the default handling.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
