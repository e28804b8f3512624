package com.zendafen.shapp.module.devmanage;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendafen.shapp.R;
import com.zendafen.shapp.module.main.fragment.HomeFragment;
import com.zendafen.shapp.util.AppUtil;
import com.zendafen.shapp.util.ErrorMessageUtil;
import com.zendafen.shapp.base.BaseActivity;
import com.zendafen.shapp.customview.CustomTitleBar;
import com.tormetix.ResultCallback;
import com.tormetix.image.ImageCache;
import com.tormetix.rnadk.AdkBridge;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Detail screen for a single camera: name, serial number, version and preview image. The name
 * row opens the rename screen; unbind is offered when the camera is opened from a management list
 * rather than the home page.
 */
public class IPCDetailActivity extends BaseActivity implements View.OnClickListener {
    private CustomTitleBar titleBar;

    /**
     * Record passed in the "data" extra; null when missing or unparsable, and then onResume does
     * nothing.
     */
    private JSONObject devData;
    private String fromPage;

    /**
     * Static so ModifyIPCNameActivity can read and rename the last fetched detail; it stays set
     * after this screen finishes and is replaced on each successful fetch.
     */
    public static JSONObject deviceDetail;

    private ImageView backButton;
    private ImageView previewImage;
    private LinearLayout nameLayout;
    private TextView nameText;
    private TextView snText;
    private TextView versionText;
    private TextView unbindButton;

    /**
     * Request code for the confirm-delete screen; onActivityResult only reacts to this code.
     */
    private final int REQUEST_CODE = 4098;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ipc_detail);

        titleBar = (CustomTitleBar) findViewById(R.id.activity_ipc_detail_title);
        backButton = titleBar.getTitleBarLeft();
        backButton.setOnClickListener(this);

        previewImage = (ImageView) findViewById(R.id.ipc_detail_url_img);

        nameLayout = (LinearLayout) findViewById(R.id.ipc_detail_name_lyt);
        nameLayout.setOnClickListener(this);
        nameText = (TextView) findViewById(R.id.ipc_detail_name);
        snText = (TextView) findViewById(R.id.ipc_detail_sn);
        versionText = (TextView) findViewById(R.id.ipc_detail_version);

        unbindButton = (TextView) findViewById(R.id.ipc_detail_unbind);
        unbindButton.setOnClickListener(this);

        // A detail left from another camera must not show here before this one's fetch.
        deviceDetail = null;
        // Compared with "HomeFragment" to decide whether unbind is offered.
        fromPage = getIntent().getStringExtra("sFrom");
        String strJson = getIntent().getStringExtra("data");
        if (strJson != null) {
            try {
                // The device record is nested under "data"; without it the screen shows nothing.
                devData = new JSONObject(strJson).optJSONObject("data");
            } catch (JSONException e) {
                // A parse failure leaves devData null.
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取设备详情
     */
    private void fetchDevDetail() {
        if (devData == null) {
            return;
        }
        try {
            JSONObject root = new JSONObject();
            root.put("method", "device.GetDetailInfo");
            JSONObject params = new JSONObject();
            params.put("sn", devData.optString("sn"));
            params.put("serve", devData.optString("serve"));
            root.put("params", params);

            // The caller waits for readItem's reply, here inside onResume.
            JSONObject jsonObject = new JSONObject(AdkBridge.readItem(root.toString()));
            // Code 0 is success. On failure deviceDetail keeps any detail from an earlier resume,
            // so the screen shows that.
            if (jsonObject.optInt("code") == 0) {
                deviceDetail = jsonObject.optJSONObject("data");
            } else {
                // The error text for the code fills the placeholder in the failure string.
                String errStr = String.format(getString(R.string.get_dev_detail_failed), ErrorMessageUtil.getErrorString(this, jsonObject.optInt("code")));
                AppUtil.showToast(this, errStr, Toast.LENGTH_LONG);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A reply that is not valid JSON gets the generic data-processing message.
            String errStr = String.format(getString(R.string.get_dev_detail_failed), getString(R.string.abnormal_data_processing));
            AppUtil.showToast(this, errStr, Toast.LENGTH_LONG);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1000 means the camera was removed: both lists reload and this screen closes.
        if (requestCode == REQUEST_CODE && resultCode == 1000) {
            HomeFragment.devListDirty = true;
            DevManageActivity.needReload = true;
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (devData == null) {
            return;
        }

        // Coming from the home page the unbind row is hidden; otherwise admins delete the camera
        // and other users remove it from their account.
        if (TextUtils.equals(fromPage, "HomeFragment")) {
            unbindButton.setVisibility(View.GONE);
        } else {
            unbindButton.setVisibility(View.VISIBLE);
            // The admin flag comes from the passed record, not the fetched detail.
            unbindButton.setText(getString(devData.optBoolean("admin") ? R.string.delete : R.string.remove));
        }

        // Only admins rename the camera.
        nameLayout.setEnabled(devData.optBoolean("admin"));

        // Fetched again on every resume, so a rename shows on return.
        fetchDevDetail();

        // Runs after the fetch, so it shows this resume's detail, the previous one, or nothing.
        bindDevInfo();
    }

    /**
     * 绑定显示数据
     */
    private void bindDevInfo() {
        // Nothing is shown until a fetch has succeeded.
        if (deviceDetail == null) {
            return;
        }

        // optString gives "" for a missing key, so such a field shows blank.
        nameText.setText(deviceDetail.optString("name"));
        snText.setText(deviceDetail.optString("sn"));
        versionText.setText(deviceDetail.optString("version"));

        // 显示预览图
        if (!TextUtils.isEmpty(deviceDetail.optString("previewUrl"))) {
            try {
                // A cached drawable comes back at once; otherwise the callback delivers it later
                // with what == 0.
                Drawable d = ImageCache.loadDrawable(this, deviceDetail.optString("previewUrl"), new ResultCallback() {
                    @Override
                    public void onResult(int what, Object result) {
                        // Only what 0 with a result sets the image; anything else leaves the
                        // current one.
                        if (what == 0 && result != null) {
                            previewImage.setImageDrawable((Drawable) result);
                        }
                    }
                });
                if (d != null) {
                    previewImage.setImageDrawable(d);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            finish();
        } else if (v == nameLayout) {
            // Both actions need a fetched detail; taps before a successful fetch do nothing.
            if (deviceDetail != null) {
                startActivity(new Intent(this, ModifyIPCNameActivity.class));
            }
        } else if (v == unbindButton) {
            if (deviceDetail != null) {
                Intent intent = new Intent(this, ConfirmDeleteActivity.class);
                // Sends the fetched detail, not the record from the intent.
                intent.putExtra("data", deviceDetail.toString());
                // Tells the confirm screen which page started it; 2 is this screen's value.
                intent.putExtra("iPageFrom", 2);
                startActivityForResult(intent, REQUEST_CODE);
            }
        }
    }
}
