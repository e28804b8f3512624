/*
 * Lets the user choose one of three video-recording options for alarm events. The choice is saved
 * as 0, 1 or 2 under the user-prefixed _relativeVideo key, which AlarmNoticeSettingActivity reads
 * back on resume. The stored value is loaded once in onCreate. Each item click writes the new
 * value at once and moves the single visible checkmark, so there is no separate save step.
 */
package com.zendafen.shapp.module.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendafen.shapp.R;
import com.zendafen.shapp.util.PreferenceUtil;
import com.zendafen.shapp.base.BaseActivity;
import com.zendafen.shapp.customview.CommonMenuItem;
import com.zendafen.shapp.customview.CustomTitleBar;

public class AlarmRelativeVideoSetActivity extends BaseActivity implements View.OnClickListener {
    private CustomTitleBar titleBar;
    private ImageView backButton;
    private TextView titleText;
    private CommonMenuItem relateAllItem;
    private CommonMenuItem relateInWifiItem;
    private CommonMenuItem noRelateItem;
    private ImageView relateAllIcon;
    private ImageView relateInWifiIcon;
    private ImageView noRelateIcon;
    private int currentRelativeVideo;
    private String userName;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lyt_activity_alarm_relative_video_set);

        titleBar = (CustomTitleBar) findViewById(R.id.activity_alarm_video_set_title);
        backButton = titleBar.getTitleBarLeft();
        backButton.setOnClickListener(this);

        titleText = titleBar.getTitleBarTitle();
        titleText.setText(getString(R.string.relative_video));
        
        relateAllItem = (CommonMenuItem) findViewById(R.id.item_relate_all);
        relateInWifiItem = (CommonMenuItem) findViewById(R.id.item_relate_in_wifi);
        noRelateItem = (CommonMenuItem) findViewById(R.id.item_no_relate);
        relateAllIcon = relateAllItem.getRightIcon();
        relateInWifiIcon = relateInWifiItem.getRightIcon();
        noRelateIcon = noRelateItem.getRightIcon();
        relateAllItem.setOnClickListener(this);
        relateInWifiItem.setOnClickListener(this);
        noRelateItem.setOnClickListener(this);
        
        // The user name is read once, so every later write goes to the account that was logged in
        // when the screen opened.
        userName = PreferenceUtil.getString("UserName", "");
        currentRelativeVideo = PreferenceUtil.getInt(userName+"_relativeVideo", 1);
        updateSelection(currentRelativeVideo);
    }

    /**
     * Maps the value to exactly one visible checkmark: 0 selects no recording, 2 selects all, and
     * anything else falls to the Wi-Fi row. For example, a stored 7 shows the Wi-Fi checkmark and
     * sets currentRelativeVideo to 1, while the preference keeps its value until an item is
     * clicked.
     */
    private void updateSelection(int relativeVideoValue) {
        if(relativeVideoValue ==0) {
            currentRelativeVideo = 0;
            relateAllIcon.setVisibility(View.GONE);
            relateInWifiIcon.setVisibility(View.GONE);
            noRelateIcon.setVisibility(View.VISIBLE);
        } else if (relativeVideoValue !=2){
            currentRelativeVideo = 1;
            relateAllIcon.setVisibility(View.GONE);
            relateInWifiIcon.setVisibility(View.VISIBLE);
            noRelateIcon.setVisibility(View.GONE);
        } else {
            currentRelativeVideo = 2;
            relateAllIcon.setVisibility(View.VISIBLE);
            relateInWifiIcon.setVisibility(View.GONE);
            noRelateIcon.setVisibility(View.GONE);
        }
    }
    
    @Override
    public void onClick(View v) {
        if (v == backButton) {
            finish();
        } else if (v == relateAllItem) {
            // The preference is written before the checkmark moves, so leaving with back keeps the
            // choice because it is already saved.
            PreferenceUtil.putInt(userName+"_relativeVideo", 2);
            updateSelection(2);
        } else if (v == relateInWifiItem) {
            PreferenceUtil.putInt(userName+"_relativeVideo", 1);
            updateSelection(1);
        } else if (v == noRelateItem) {
            PreferenceUtil.putInt(userName+"_relativeVideo", 0);
            updateSelection(0);
        }
    }
    
    @Override
    protected void onStart() {
        super.onStart();
    }
}
