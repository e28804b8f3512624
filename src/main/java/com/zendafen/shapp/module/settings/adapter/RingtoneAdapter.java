/*
 * Lists the titles of the device's incoming-call ringtones as single-choice rows and marks the row
 * at the position given to the constructor. loadRingtones queries RingtoneManager once and copies
 * each title from its cursor into titles. getView then reads titles and checkedPositions to draw
 * each row. The selected position is an index into the cursor's row order.
 */
package com.zendafen.shapp.module.settings.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendafen.shapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 铃声选择列表适配器
 */
@SuppressLint({"NewApi", "UseSparseArrays"})
public class RingtoneAdapter extends BaseAdapter{

	Context context;
	public List<String> titles; //铃声
	public RingtoneViewHolder holder;
	public int selectedPosition ;
	// Keys are row positions, and only the constructor adds one. Any entry shows the flag, and a
	// missing key hides it.
	public Map<Integer, Boolean> checkedPositions = new HashMap<>();
	public RingtoneManager ringtoneManager;
	// The cursor stays open after loading. Its rows follow the same order as titles, so list
	// position i is cursor row i.
	public Cursor cursor;
	
	/**
	 * 返回铃声列表标题
	 */
	public String getTitle(int pos) {
		return titles.get(pos);
	}
	
	/**
	 * 默认初始化加载铃声列表
	 */
	public void loadRingtones(){
		titles = new ArrayList<String>();
        ringtoneManager = new RingtoneManager(context);
        ringtoneManager.setType(RingtoneManager.TYPE_RINGTONE); //只列出来电铃声
        cursor = ringtoneManager.getCursor(); //返回铃声游标
        // An empty cursor skips the loop, which leaves titles empty and getCount at zero.
        if(cursor.moveToFirst()){ //游标第一行上
            do{
                titles.add(cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX));
            }while(cursor.moveToNext()); //游标移到下一行
        }                     
	}
	
	public RingtoneAdapter(Context context, int selectedPosition) {
		this.context = context;
		this.selectedPosition = selectedPosition;
		// The position is marked before the titles exist, so a position beyond the loaded count is
		// stored but never shown.
		checkedPositions.put(selectedPosition, true);
		loadRingtones();
	}

	@Override
	public int getCount() {
		return titles.size();
	}

	@Override
	public Object getItem(int pos) {
		return getTitle(pos);
	}

	@Override
	public long getItemId(int pos) {
		return 0;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		if(convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.lyt_list_ring_single, null);
			holder = new RingtoneViewHolder(convertView);
			convertView.setTag(holder);
		}else {
			holder = (RingtoneViewHolder) convertView.getTag();
		}
		// Visibility is set both ways on every call, so a recycled row does not carry over another
		// row's flag.
		holder.selectFlag.setVisibility(checkedPositions.get(pos) == null ? View.GONE : View.VISIBLE);
		holder.title.setText(titles.get(pos));
		
		return convertView;
	}

	public static class RingtoneViewHolder{
		RelativeLayout container;
		TextView title;
		public ImageView selectFlag;

		public RingtoneViewHolder(View v){
			container = (RelativeLayout) v.findViewById(R.id.selectadapter);
			title = (TextView) v.findViewById(R.id.ring_tv);
			selectFlag = (ImageView) v.findViewById(R.id.ring_select_flag);
		}
	}
}
