/*
 * Shows the details of one multi-channel device whose JSON arrives in the "data" extra, nested
 * under its own "data" key. onCreate wires the views, clears the shared static detail and parses
 * the extra. Each onResume first sets the unbind controls from the opening page and the admin
 * flag, then fetches details with a blocking device.GetDetailInfo request, and only then binds
 * them. The name row opens the settings screen, which reads the static detail. The unbind row
 * opens a delete confirmation for a result; a result of 1000 sets the home and device-management
 * reload flags and closes this screen.
 */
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

public class MultiChannelDevDetailActivity extends BaseActivity implements View.OnClickListener {
    private final static String TAG = "MultiChannelDevDetailActivity";

    private CustomTitleBar titleBar;

    private JSONObject devData;
    private String fromPage;
    private JSONObject intentData;

    /**
     * Static so MultiChannelDevSettingsActivity can read the last fetched detail; it stays set
     * after this screen finishes, is cleared when this screen opens and is replaced on each
     * successful fetch.
     */
    public static JSONObject detail;

    private ImageView backButton;

    private ImageView previewImage;

    private TextView nameText;

    private TextView versionLabel;
    private TextView versionText;

    private TextView channelNumLabel;
    private TextView channelNumText;

    private TextView unbindButton;

    private View unbindTopLine;
    private View unbindBottomLine;
    private View versionNewFlag;

    private LinearLayout nameLayout;
    private LinearLayout versionLayout;

    /**
     * Request code that ties the delete confirmation started from onClick to the check in
     * onActivityResult.
     */
    private final int REQUEST_CODE = 4097;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lyt_activity_dev_multi_channel_detail);

        titleBar = (CustomTitleBar) findViewById(R.id.activity_dev_multi_channel_detail_title);
        backButton = titleBar.getTitleBarLeft();
        backButton.setOnClickListener(this);

        previewImage = (ImageView) findViewById(R.id.dev_multi_channel_detail_url_img);

        nameLayout = (LinearLayout) findViewById(R.id.dev_multi_channel_detail_name_lyt);
        nameLayout.setOnClickListener(this);

        nameText = (TextView) findViewById(R.id.dev_multi_channel_detail_name);

        versionLayout = (LinearLayout) findViewById(R.id.dev_multi_channel_detail_version_lyt);

        versionLabel = (TextView) findViewById(R.id.dev_multi_channel_detail_version_label);

        versionText = (TextView) findViewById(R.id.dev_multi_channel_detail_version);
        versionNewFlag = findViewById(R.id.dev_multi_channel_detail_version_new_flag);

        channelNumLabel = (TextView) findViewById(R.id.dev_multi_channel_detail_channel_num_label);
        channelNumText = (TextView) findViewById(R.id.dev_multi_channel_detail_channel_num);
        unbindButton = (TextView) findViewById(R.id.dev_multi_channel_detail_unbind);
        unbindButton.setOnClickListener(this);

        unbindTopLine = (View) findViewById(R.id.dev_multi_channel_detail_unbind_top_line);
        unbindBottomLine = (View) findViewById(R.id.dev_multi_channel_detail_unbind_bottom_line);

        // Cleared before any fetch so neither this screen nor the settings screen shows a
        // previously viewed device while the new fetch has not yet succeeded.
        detail = null;
        Intent intent = getIntent();
        fromPage = intent.getStringExtra("sFrom");
        String strJson = getIntent().getStringExtra("data");
        if (strJson != null) {
            try {
                intentData = new JSONObject(strJson);
                if (intentData != null) {
                    // The device object sits under "data" inside the extra; the channel count is
                    // read from it once here and is not refreshed on resume.
                    devData = intentData.optJSONObject("data");
                    channelNumText.setText(devData.optInt("channelNum") + "");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取设备详情
     */
    private void fetchDevDetail() {
        // Without the device from the intent there is no sn or serve to ask about, so no request
        // is sent and detail stays null.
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

            String ret = "";
            // The reply string is returned directly and parsed on the next line, so the screen
            // waits for it during onResume.
            ret = AdkBridge.sendServiceRequest(root.toString());
            JSONObject jsonObject;
            jsonObject = new JSONObject(ret);
            if (jsonObject != null) {
                // Code 0 means success and replaces the shared detail; on any other code detail
                // keeps its previous value and the error text is built from the code.
                if (jsonObject.optInt("code") == 0) {
                    detail = jsonObject.optJSONObject("data");
                } else {
                    // Fills the "failed" template with a readable message for the returned error
                    // code.
                    String errStr = String.format(getString(R.string.get_dev_detail_failed), ErrorMessageUtil.getErrorString(this, jsonObject.optInt("code")));
                    AppUtil.showToast(this, errStr, Toast.LENGTH_LONG);
                }
            } else {
                String errStr = String.format(getString(R.string.get_dev_detail_failed), getString(R.string.data_is_empty));
                AppUtil.showToast(this, errStr, Toast.LENGTH_LONG);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            String errStr = String.format(getString(R.string.get_dev_detail_failed), getString(R.string.abnormal_data_processing));
            AppUtil.showToast(this, errStr, Toast.LENGTH_LONG);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE: {
                // Only result code 1000 from the confirmation screen counts as a completed delete;
                // any other result leaves this screen open.
                if (resultCode == 1000) {
                    // Both flags are set before finish, so they are already true when the earlier
                    // screens resume.
                    HomeFragment.devListDirty = true;
                    DevManageActivity.needReload = true;
                    finish();
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onResume runs setup in a fixed order: unbind controls, then fetch, then bind, so
        // bindDevInfo always sees the detail from this resume's request.
        if (devData == null) {
            return;
        }

        // When opened from HomeFragment the unbind row and its divider lines are always hidden.
        // Otherwise only a "GW-Wifi" device changes them, and only when admin is true; other types
        // keep the layout's default visibility.
        if (TextUtils.equals(fromPage, "HomeFragment")) {
            unbindButton.setVisibility(View.GONE);
            unbindTopLine.setVisibility(View.GONE);
            unbindBottomLine.setVisibility(View.GONE);
        } else {
            if (devData.optString("type").equals("GW-Wifi")) {
                unbindButton.setVisibility(devData.optBoolean("admin") ? View.VISIBLE : View.GONE);
                unbindTopLine.setVisibility(devData.optBoolean("admin") ? View.VISIBLE : View.GONE);
                unbindBottomLine.setVisibility(devData.optBoolean("admin") ? View.VISIBLE : View.GONE);
                unbindButton.setText(getString(devData.optBoolean("admin") ? R.string.delete : R.string.remove));
            }
        }

        // The version row and its label are enabled only for admin users.
        versionLayout.setEnabled(devData.optBoolean("admin"));
        versionLabel.setEnabled(devData.optBoolean("admin"));

        // 获取详情
        fetchDevDetail();

        // 绑定显示数据
        bindDevInfo();
    }

    /**
     * 绑定显示数据
     */
    private void bindDevInfo() {
        // Nothing is bound until a fetch has succeeded at least once since this screen opened.
        if (detail == null) {
            return;
        }

        nameText.setText(detail.optString("name"));

        String ver = detail.optString("version");
        if (!TextUtils.isEmpty(ver)){
            String[] vers = ver.split("_");
            if (vers.length > 0){
                ver = vers[vers.length - 1];
                vers = ver.split("\\.");
                if (vers.length == 6){
                    ver = vers[0] + "." + vers[1] + "." + vers[4] + "." + vers[5];
                }
            }
        }
        versionText.setText(ver);

        // 显示预览图
        if (!TextUtils.isEmpty(detail.optString("previewUrl"))) {
            try {
                // A drawable returned directly is shown at once. The callback shows a drawable
                // delivered later, but only when what is 0 and the result is not null. Both paths
                // set the same scale type.
                Drawable d = ImageCache.loadDrawable(this, detail.optString("previewUrl"), new ResultCallback() {
                    @Override
                    public void onResult(int what, Object result) {
                        if (what == 0) {
                            // 异步回调时显示获取到的图片
                            Drawable d = (Drawable) result;
                            if (d != null) {
                                previewImage.setImageDrawable(d);
                                previewImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            }
                        }
                    }
                });
                if (d != null) {
                    previewImage.setImageDrawable(d);
                    previewImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                }
            } catch (Exception e) {
                // Any failure while loading the preview is only logged, and the image view keeps
                // its current content.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The settings and delete screens are opened only after a detail has been fetched, and
        // each receives that detail as a JSON string. The delete screen also gets iPageFrom 3 and
        // REQUEST_CODE, so its result comes back to onActivityResult.
        if (v == backButton) {
            finish();
        } else if (v == nameLayout) {
            if (detail != null) {
                Intent intent = new Intent(this, MultiChannelDevSettingsActivity.class);
                intent.putExtra("data", detail.toString());
                startActivity(intent);
            }
        } else if (v == unbindButton) {
            if (detail != null) {
                Intent intent = new Intent(this, ConfirmDeleteActivity.class);
                intent.putExtra("data", detail.toString());
                intent.putExtra("iPageFrom", 3);
                startActivityForResult(intent, REQUEST_CODE);
            }
        }
    }
}
