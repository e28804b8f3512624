/*
 * Lets the user choose how long the alarm rings, from the seconds options held by
 * AlarmTimeAdapter. The choice is saved under the user-prefixed _alarmRingTime key as soon as a
 * row is tapped.
 */
package com.zendafen.shapp.module.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.zalsabex.core.SkinManager;
import com.zendafen.shapp.R;
import com.zendafen.shapp.util.PreferenceUtil;
import com.zendafen.shapp.util.AppUtil;
import com.zendafen.shapp.base.BaseActivity;
import com.zendafen.shapp.customview.CustomTitleBar;
import com.zendafen.shapp.module.settings.adapter.AlarmTimeAdapter;

public class AlarmRingTimeSelectActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
    ListView ringTimeListView;
    private CustomTitleBar titleBar;
    private ImageView backButton;
    private AlarmTimeAdapter alarmTimeAdapter;
    private String userName="";
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lyt_activity_alarm_ring_time_select);
		titleBar = (CustomTitleBar) findViewById(R.id.activity_alarm_ring_time_select_title);
		backButton = titleBar.getTitleBarLeft();
		backButton.setOnClickListener(this);
        
        PreferenceUtil.init(this);
		userName= PreferenceUtil.getString("UserName", "");
		ringTimeListView = (ListView) findViewById(R.id.alarm_ring_time_list);
		// The skin's divider replaces the default only when a skin is loaded, and 0.5 dp is
		// converted to pixels for its height.
		if(SkinManager.getInstance().hasSkin())
		{
			ringTimeListView.setDivider(SkinManager.getInstance().getDrawable(R.drawable.divider_common));
			ringTimeListView.setDividerHeight(AppUtil.dpToPx(this, 0.5f));
		}
		// This is the stored seconds value, default 30, not a row number, because onItemClick
		// saves timeOptions entries. The adapter therefore receives a value such as 30.
		int position = PreferenceUtil.getInt(userName+"_alarmRingTime", 30);
		alarmTimeAdapter = new AlarmTimeAdapter(this,position);
		ringTimeListView.setAdapter(alarmTimeAdapter);
		ringTimeListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		ringTimeListView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v == backButton) finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AlarmTimeAdapter.AlarmViewHolder viewHolder = new AlarmTimeAdapter.AlarmViewHolder(parent);
        viewHolder.selectFlag.setClickable(false);
        // Clears the old mark so only the tapped row is checked.
        alarmTimeAdapter.checkedPositions.clear();
        alarmTimeAdapter.checkedPositions.put(position, true);
        alarmTimeAdapter.notifyDataSetChanged();
		// Saves the option's value, not its row: tapping row 2 saves timeOptions[2], which
		// AlarmNoticeSettingActivity then shows as seconds.
		PreferenceUtil.putInt(userName+"_alarmRingTime", alarmTimeAdapter.timeOptions[position]);
    }
}
