/*
 * Shows a fixed list of alarm durations, in seconds, as single-choice rows and marks the row that
 * matches the duration passed in. The constructor stores selectedTime and calls loadLabels, which
 * builds the row texts and fills checkedPositions. getView then reads both of these to set each
 * row's text and check flag. A row shows as checked only while checkedPositions holds an entry for
 * its position.
 */
package com.zendafen.shapp.module.settings.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsabex.core.SkinManager;
import com.zendafen.shapp.R;
import com.zendafen.shapp.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 提醒铃声时长选项适配器
 */
@SuppressLint({"NewApi", "UseSparseArrays"})
public class AlarmTimeAdapter extends BaseAdapter{

	Context context;
	public List<String> labels; //标题
	public AlarmViewHolder holder;
	public int selectedTime ;
	// Keys are row positions. Any entry, whatever its value, makes getView show the check flag,
	// and a missing key hides it.
	public Map<Integer, Boolean> checkedPositions = new HashMap<>();

	public boolean checkable = true;
	// Row order follows this array, so row i stands for timeOptions[i] seconds.
	public int[] timeOptions = {15, 30, 60, 300};
	private String keyPrefix = "";
	
	/**
	 * 获取列表项数据
	 */
	public String getLabel(int pos) {
		return labels.get(pos);
	}
	
	/**
	 * 加载时长选项列表，并勾选当前保存的时长
	 */
	public void loadLabels(){
		// selectedTime is the saved time (30 when nothing is saved); a value not in timeOptions leaves
		// no row checked.
		int currentValue = selectedTime;
		// A new label list replaces the old one, but checkedPositions is not cleared here, so
		// entries already in it stay.
		labels = new ArrayList<String>();
        for (int i=0;i<timeOptions.length; i++){
			// A selectedTime of 60 matches index 2, so only the third row is checked. A value of
			// 45 matches nothing, so no row is checked.
			if(currentValue == timeOptions[i])checkedPositions.put(i, true);
			labels.add(String.format(context.getString(R.string.second_value), timeOptions[i]));
        }             
	}
	
	public AlarmTimeAdapter(Context context, int selectedTime) {
		this.context = context;
		this.selectedTime = selectedTime;
		loadLabels();

		PreferenceUtil.init(context);
	}

	@Override
	public int getCount() {
		return labels.size();
	}

	@Override
	public Object getItem(int pos) {
		return getLabel(pos);
	}

	@Override
	public long getItemId(int pos) {
		return 0;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		if(convertView == null) {
			SkinManager.getInstance().getLayoutInflater();
			convertView = LayoutInflater.from(context).inflate(R.layout.lyt_list_ring_single, null);
			holder = new AlarmViewHolder(convertView);
			convertView.setTag(holder);

			
		}else {
			holder = (AlarmViewHolder) convertView.getTag();
		}
		// Visibility is set both ways on every call, so a recycled row never keeps the previous
		// row's check state.
		holder.selectFlag.setVisibility(checkedPositions.get(pos) == null ? View.GONE : View.VISIBLE);
		holder.label.setText(labels.get(pos));
		
		return convertView;
	}

	public static class AlarmViewHolder{
		RelativeLayout container;
		TextView label;
		public ImageView selectFlag;

		public AlarmViewHolder(View v){
			container = (RelativeLayout) v.findViewById(R.id.selectadapter);
			label = (TextView) v.findViewById(R.id.ring_tv);
			selectFlag = (ImageView) v.findViewById(R.id.ring_select_flag);
		}
	}


}
