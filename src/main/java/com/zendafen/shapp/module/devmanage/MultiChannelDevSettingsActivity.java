/*
 * Shows the name, SN and type of the device from MultiChannelDevDetailActivity's static detail and
 * opens the rename screen from the name row. The menu items are enabled in onCreate only when that
 * detail marks the user as admin, and stay at their layout default when no detail is set. The
 * values are rebound on every onResume, so a rename made on the rename screen appears when this
 * screen returns.
 */
package com.zendafen.shapp.module.devmanage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zendafen.shapp.R;
import com.zendafen.shapp.base.BaseActivity;
import com.zendafen.shapp.customview.CommonMenuItem;
import com.zendafen.shapp.customview.CustomTitleBar;

public class MultiChannelDevSettingsActivity extends BaseActivity implements View.OnClickListener {
    private final static String TAG = "MultiChannelDevSettingsActivity";

    private CustomTitleBar titleBar;

    private ImageView backButton;

    private CommonMenuItem nameItem;
    private CommonMenuItem modeItem;
    private CommonMenuItem snItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lyt_activity_dev_multi_channel_settings);

        titleBar = (CustomTitleBar) findViewById(R.id.activity_multi_channel_dev_settings_title);
        backButton = titleBar.getTitleBarLeft();
        backButton.setOnClickListener(this);

        nameItem = (CommonMenuItem) findViewById(R.id.multi_channel_dev_settings_set_name);
        nameItem.setOnClickListener(this);

        modeItem = (CommonMenuItem) findViewById(R.id.multi_channel_dev_settings_mode);

        snItem = (CommonMenuItem) findViewById(R.id.multi_channel_dev_settings_sn);

        getIntent().getStringExtra("data");

        // Enable states are set once at creation from the admin flag. They are not refreshed on
        // resume.
        if (MultiChannelDevDetailActivity.detail != null) {
            nameItem.setItemEnable(MultiChannelDevDetailActivity.detail.optBoolean("admin"));
            modeItem.setItemEnable(MultiChannelDevDetailActivity.detail.optBoolean("admin"));
            snItem.setItemEnable(MultiChannelDevDetailActivity.detail.optBoolean("admin"));
        }
    }

    private void bindSettings() {
        // No values are bound while the detail screen has not fetched a detail.
        if (MultiChannelDevDetailActivity.detail == null) {
            return;
        }

        nameItem.setValueText(MultiChannelDevDetailActivity.detail.optString("name"));
        snItem.setValueText(MultiChannelDevDetailActivity.detail.optString("sn"));
        modeItem.setValueText(MultiChannelDevDetailActivity.detail.optString("type"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        bindSettings();
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            finish();
        } else if (v == nameItem) {
            // Only the origin marker is passed. The rename screen gets no device data in the
            // intent.
            Intent i = new Intent(this, ModifyMultiChannelDevNameActivity.class);
            i.putExtra("sFrom", "MultiChannelDevSettingsActivity");
            startActivity(i);
        }
    }
}
