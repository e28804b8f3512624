/*
 * Lets the user set how emergency alarm notices behave: a master switch, ring and vibration
 * switches, and links to the ringtone, ring-duration and video-recording pickers. Every value
 * lives in PreferenceUtil under a key prefixed with the current user name, so each account keeps
 * its own settings. onResume reloads everything, which also refreshes the texts after returning
 * from a picker. Each switch keeps its on/off state in its view tag. onClick reads that tag to
 * choose the direction, then writes the preference and updates the tag and the image.
 */
package com.zendafen.shapp.module.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendafen.shapp.R;
import com.zendafen.shapp.util.PreferenceUtil;
import com.zendafen.shapp.base.BaseActivity;
import com.zendafen.shapp.customview.CommonMenuItem;
import com.zendafen.shapp.customview.CustomTitleBar;

public class AlarmNoticeSettingActivity extends BaseActivity implements View.OnClickListener {

    private String tag = AlarmNoticeSettingActivity.class.getSimpleName();

    private CustomTitleBar titleBar;
    private ImageView backButton;
    private ImageView noticeSwitch;
    private ImageView ringSwitch;
    private ImageView vibratorSwitch;
    private TextView ringVibratorTips;
    private CommonMenuItem noticeSwitchItem;
    private CommonMenuItem ringSwitchItem;
    private CommonMenuItem vibratorSwitchItem;
    private CommonMenuItem alarmRingItem;
    private CommonMenuItem ringTimeItem;
    private CommonMenuItem relativeVideoItem;
    /**
     * Stays empty until onResume reads the stored user name. The click handlers build their keys
     * from it, and onResume runs before the screen can take clicks.
     */
    private String userName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requested before super.onCreate and setContentView, because window features must be set
        // before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lyt_activity_alarm_notice_settings);

        titleBar = (CustomTitleBar) findViewById(R.id.activity_alarm_notice_settings_title);
        backButton = titleBar.getTitleBarLeft();
        backButton.setOnClickListener(this);

        noticeSwitchItem = (CommonMenuItem) findViewById(R.id.menu_alarm_notice_switch);
        noticeSwitch = noticeSwitchItem.getRightIcon();
        noticeSwitch.setOnClickListener(this);

        ringSwitchItem = (CommonMenuItem) findViewById(R.id.menu_alarm_ring_switch);
        ringSwitch = ringSwitchItem.getRightIcon();
        ringSwitch.setOnClickListener(this);

        vibratorSwitchItem = (CommonMenuItem) findViewById(R.id.menu_alarm_vibrator_switch);
        vibratorSwitch = vibratorSwitchItem.getRightIcon();
        vibratorSwitch.setOnClickListener(this);

        alarmRingItem = (CommonMenuItem) findViewById(R.id.menu_set_alarm_ring);
        alarmRingItem.setOnClickListener(this);

        ringTimeItem = (CommonMenuItem) findViewById(R.id.menu_set_ring_time);
        ringTimeItem.setOnClickListener(this);

        relativeVideoItem = (CommonMenuItem) findViewById(R.id.menu_alarm_relative_video);
        relativeVideoItem.setOnClickListener(this);

        ringVibratorTips = (TextView) findViewById(R.id.alarm_ring_vibrator_tips);
        // Called here in onCreate, ahead of the reads in onResume and the writes in onClick.
        PreferenceUtil.init(this);
    }

    /**
     * Turns the master switch off: saves false, marks the tag so the next click enables it again,
     * and hides the ring and vibration rows together with their tip.
     */
    private void disableAlarmNotice(String str) {
        PreferenceUtil.putBoolean(userName+"_alarmNotice", false);
        noticeSwitch.setTag("disable");
        noticeSwitch.setImageResource(R.drawable.switch_off);
        setAlarmOptionsVisible(false);
    }

    private void enableAlarmNotice(String str) {
        PreferenceUtil.putBoolean(userName+"_alarmNotice", true);
        noticeSwitch.setTag("enable");
        noticeSwitch.setImageResource(R.drawable.switch_on);
        setAlarmOptionsVisible(true);
    }

    /**
     * Only the ring and vibration switches and their tip follow the master switch. The ringtone,
     * duration and video rows stay visible in either state.
     */
    private void setAlarmOptionsVisible(boolean visible) {
        ringSwitchItem.setVisibility(visible ? View.VISIBLE : View.GONE);
        vibratorSwitchItem.setVisibility(visible ? View.VISIBLE : View.GONE);
        ringVibratorTips.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            finish();
        } else if (v == noticeSwitch) {
            // The tag set in onResume decides the direction. toString would throw if no tag had
            // been set, so the tags must be assigned before any click arrives.
            if (v.getTag().toString().equals("enable")) {
                disableAlarmNotice("Alarm");
            } else {
                enableAlarmNotice("Alarm");
            }
        } else if (v == ringSwitch) {
            // Same tag-driven flip as the master switch, but only the ring preference changes and
            // no rows are shown or hidden.
            if (v.getTag().toString().equals("enable")) {
                PreferenceUtil.putBoolean(userName +"_alarmRing", false);
                ringSwitch.setTag("disable");
                ringSwitch.setImageResource(R.drawable.switch_off);
            } else {
                PreferenceUtil.putBoolean(userName +"_alarmRing", true);
                ringSwitch.setTag("enable");
                ringSwitch.setImageResource(R.drawable.switch_on);
            }
        } else if (v == vibratorSwitch) {
            if (v.getTag().toString().equals("enable")) {
                PreferenceUtil.putBoolean(userName +"_alarmVibrator", false);
                vibratorSwitch.setTag("disable");
                vibratorSwitch.setImageResource(R.drawable.switch_off);
            } else {
                PreferenceUtil.putBoolean(userName +"_alarmVibrator", true);
                vibratorSwitch.setTag("enable");
                vibratorSwitch.setImageResource(R.drawable.switch_on);
            }
        } else if (v == alarmRingItem) {
            // The picker saves its own choice, and the new name appears here when onResume runs on
            // return.
            Intent intent = new Intent(AlarmNoticeSettingActivity.this, AlarmRingSelectActivity.class);
            startActivity(intent);
        } else if (v == ringTimeItem) {
            Intent intent = new Intent(AlarmNoticeSettingActivity.this, AlarmRingTimeSelectActivity.class);
            startActivity(intent);
        } else if(v == relativeVideoItem) {
            Intent intent = new Intent(AlarmNoticeSettingActivity.this, AlarmRelativeVideoSetActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        
        // Read on every resume, so a change of logged-in user is picked up and every key below
        // uses the current name.
        userName = PreferenceUtil.getString("UserName", "");
        //APP端紧急通知接收总开关 默认开启
        boolean isNoticeEnable = PreferenceUtil.getBoolean(userName+"_alarmNotice",true);
        // Tag and image are set together, so the picture and the state onClick reads stay in step.
        noticeSwitch.setTag(isNoticeEnable? "enable" : "disable");
        noticeSwitch.setImageResource(isNoticeEnable? R.drawable.switch_on : R.drawable.switch_off);
        setAlarmOptionsVisible(isNoticeEnable);
        
        //APP端紧急通知响铃设置
        if(PreferenceUtil.getBoolean(userName+"_alarmRing",true)) {
            ringSwitch.setImageResource(R.drawable.switch_on);
            ringSwitch.setTag("enable");
        } else {
            ringSwitch.setImageResource(R.drawable.switch_off);
            ringSwitch.setTag("disable");
        }
        //APP端紧急通知震动设置
        if(PreferenceUtil.getBoolean(userName+"_alarmVibrator",true)) {
            vibratorSwitch.setImageResource(R.drawable.switch_on);
            vibratorSwitch.setTag("enable");
        } else {
            vibratorSwitch.setImageResource(R.drawable.switch_off);
            vibratorSwitch.setTag("disable");
        }
        //初始化APP端紧急通知铃声设置   
        String defaultRing = getString(R.string.default_val);
        // Falls back to the default_val string when this user has not chosen a ringtone.
        alarmRingItem.setValueText(PreferenceUtil.getString(userName+"_alarmRingName",defaultRing));
        //APP端紧急通知铃响时间设置
        int alarmRingTime = PreferenceUtil.getInt(userName+"_alarmRingTime", 30);
        // The stored number of seconds, for example 30, is passed as the format argument of
        // second_value.
        ringTimeItem.setValueText(String.format(getString(R.string.second_value), alarmRingTime));
        //APP端紧急通知视频事件录像选项设置
        int relativeVideoValue = PreferenceUtil.getInt(userName+"_relativeVideo", 1);
        if(relativeVideoValue ==0) {
            relativeVideoItem.setValueText(getString(R.string.item_no_relate));
        } else if (relativeVideoValue !=2){
            relativeVideoItem.setValueText(getString(R.string.item_relate_in_wifi));
        } else {
            relativeVideoItem.setValueText(getString(R.string.item_all_relate));
        }
        
        super.onResume();
    }
    
    @Override
    protected void onStart() {
        super.onStart();
    }
}
