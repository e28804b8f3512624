/*
 * Lists three font sizes as single-choice rows. Each row is backed by a map that holds a scale
 * string under "fontScale" and a localized label under "fontScale_desc". The constructor builds
 * these rows through loadFontScales. getView marks the row that matches the saved "fontScale"
 * preference until setSelectedIndex supplies a position; after that, only that position is marked.
 * Each newly inflated row draws its label at a size that grows with its position, which previews
 * the scale.
 */
package com.zendafen.shapp.module.settings.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendafen.shapp.R;
import com.zendafen.shapp.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 字体大小选项适配器
 */
public class FontScaleAdapter extends BaseAdapter{

	private Context context;
	public List<Map<String, String>> items;
	/**
	 * A value of -1 means nothing has been picked on screen yet, so getView falls back to the
	 * saved preference.
	 */
	private int selectedIndex = -1;
	private Resources resources = null;

	public Map<String, String> getEntry(int pos) {
		return items.get(pos);
	}
	
	/**
	 * 加载字体大小选项
	 */
	public void loadFontScales(){
		items = new ArrayList<Map<String, String>>();
		Map<String, String> map;
		
        map = new HashMap<String, String>();
        map.put("fontScale", "0.85f");
        map.put("fontScale_desc", context.getString(R.string.font_small));
        items.add(map);
        
        map = new HashMap<String, String>();
        map.put("fontScale", "1.0f");
        map.put("fontScale_desc", context.getString(R.string.font_normal));
        items.add(map);
        
        map = new HashMap<String, String>();
        map.put("fontScale", "1.2f");
        map.put("fontScale_desc", context.getString(R.string.font_large));
        items.add(map);
	}
	
	/**
	 * 设置默认选中项
	 */
	public void setSelectedIndex(int index){
		// Only rows drawn afterwards pick up the change, so the list must be redrawn, for example
		// through notifyDataSetChanged, before the flag moves.
		selectedIndex = index;
	}
	
	public FontScaleAdapter(Context context) {
		this.context = context;
		loadFontScales();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int pos) {
		return getEntry(pos);
	}

	@Override
	public long getItemId(int pos) {
		return 0;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		FontViewHolder holder = new FontViewHolder();
		if(convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.lyt_list_ring_single, null);
			holder.container = (RelativeLayout)convertView.findViewById(R.id.selectadapter);
			holder.label = (TextView) convertView.findViewById(R.id.ring_tv);
			// Positions 0, 1 and 2 get 12, 14 and 18 dip. The size is applied only when the row
			// view is inflated, not when a view is reused.
			if(pos == 0){
				holder.label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			}else if(pos == 1){
				holder.label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			}else if(pos == 2){
				holder.label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			}

			
			holder.selectFlag = (ImageView)convertView.findViewById(R.id.ring_select_flag);
			convertView.setTag(holder);

		}else {
			holder = (FontViewHolder) convertView.getTag();
		}
		
		if(selectedIndex == -1){
			// Matching is an exact string comparison. A saved "1.2f" checks the third row, and a
			// missing value counts as "1.0f" and checks the second. A saved value outside the
			// three choices, such as "1.20f", checks none.
			String config = PreferenceUtil.getString("fontScale", "1.0f");
			holder.selectFlag.setVisibility(items.get(pos).get("fontScale").equals(config) ? View.VISIBLE: View.GONE);
		}else{
			holder.selectFlag.setVisibility(selectedIndex == pos ? View.VISIBLE: View.GONE);
		}
		
		holder.label.setText(items.get(pos).get("fontScale_desc"));
		return convertView;
	}
	
	/**
	 * 列表项视图
	 */
	static class FontViewHolder{
		RelativeLayout container;
		TextView label;
		public ImageView selectFlag;
	}
}
