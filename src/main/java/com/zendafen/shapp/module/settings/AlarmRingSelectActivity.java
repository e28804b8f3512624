/*
 * Lists the device's ringtones for the alarm and plays the tapped one as a preview. It saves the
 * tapped entry's list index, title and URI under user-prefixed keys. The adapter receives the
 * saved index so it can mark the current choice. A preview that is still playing is stopped before
 * the next one starts and when the activity stops.
 */
package com.zendafen.shapp.module.settings;

import android.media.Ringtone;
import android.media.RingtoneManager;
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
import com.zendafen.shapp.module.settings.adapter.RingtoneAdapter;

public class AlarmRingSelectActivity extends BaseActivity implements View.OnClickListener {

	private CustomTitleBar titleBar;
	private ImageView backButton;
	ListView ringListView;
	private RingtoneAdapter ringtoneAdapter;
	private Ringtone ringtone;
	
	private String userName;
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Tapping the entry already saved does nothing, not even a replay. The default -1
			// matches no row, so the first tap on a fresh account always goes ahead.
			if (PreferenceUtil.getInt(userName+"_alarmRingIndex",-1)==position) return;
			RingtoneAdapter.RingtoneViewHolder ViewHolder = new RingtoneAdapter.RingtoneViewHolder(parent);
			ViewHolder.selectFlag.setClickable(false);
			// Clearing the map before adding keeps a single checked row in the adapter.
			ringtoneAdapter.checkedPositions.clear();
			ringtoneAdapter.checkedPositions.put(position, true);
			ringtoneAdapter.notifyDataSetChanged();

			String url = null;
			try {
				if (ringtone != null && ringtone.isPlaying()) {
					ringtone.stop();
				}
				// A new manager is built on each tap, and the list position is used directly as
				// its row. The adapter's order must therefore match the TYPE_RINGTONE list that
				// RingtoneManager returns.
				RingtoneManager ringtoneManager = new RingtoneManager(AlarmRingSelectActivity.this);
				ringtoneManager.setType(RingtoneManager.TYPE_RINGTONE);
				// Loads the ringtone list that getRingtone and getRingtoneUri index by position.
				ringtoneManager.getCursor();
				ringtone = ringtoneManager.getRingtone(position);
				url = ringtoneManager.getRingtoneUri(position).toString();
				ringtone.play();
			} catch (Exception ex) {
                ex.printStackTrace();
            }
			// These writes happen even when the preview failed. In that case url stays null, so
			// the saved URI can be null while the index and name are set.
			PreferenceUtil.putInt(userName+"_alarmRingIndex", position);
			PreferenceUtil.putString(userName+"_alarmRingName", ringtoneAdapter.getTitle(position));
			PreferenceUtil.putString(userName+"_alarmRingUri", url);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lyt_activity_alarm_ring_select);
		titleBar = (CustomTitleBar) findViewById(R.id.activity_alarm_ring_select_title);
		backButton = titleBar.getTitleBarLeft();
		backButton.setOnClickListener(this);
		
		ringListView = (ListView) findViewById(R.id.alarm_ring_list);
		if(SkinManager.getInstance().hasSkin())
		{
			ringListView.setDivider(SkinManager.getInstance().getDrawable(R.drawable.divider_common));
			ringListView.setDividerHeight(AppUtil.dpToPx(this, 0.5f));
		}

        PreferenceUtil.init(this);
		userName= PreferenceUtil.getString("UserName", "");
		ringtoneAdapter = new RingtoneAdapter(this, PreferenceUtil.getInt(userName+"_alarmRingIndex",-1));
		ringListView.setAdapter(ringtoneAdapter);
		ringListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        ringListView.setOnItemClickListener(itemClickListener);
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			finish();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if (ringtone!=null && ringtone.isPlaying()) {
			ringtone.stop();
		}
	}
}
