/*
 * Lists language choices as single-choice rows: an automatic option labelled from resources, then
 * English, then Simplified Chinese. Each row is a map with a code under "lang" and a display text
 * under "desc". getView marks the row whose "desc" equals the saved "language-desc" preference
 * until setSelectedIndex supplies a position; after that, only that position is marked. Matching
 * uses the display text, not the code.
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

import com.zendafen.shapp.R;
import com.zendafen.shapp.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 语言选项适配器
 */
@SuppressLint({"NewApi", "UseSparseArrays"})
public class LanguageAdapter extends BaseAdapter{

	Context context;
	public LanguageViewHolder holder;
	public List<Map<String, String>> items;
	// A value of -1 keeps the preference-based check, and any other value overrides it.
	private int selectedIndex = -1;

	public Map<String, String> getEntry(int pos) {
		return items.get(pos);
	}
	
	/**
	 * 加载语言列表
	 */
	public void loadLanguages(){
		items = new ArrayList<Map<String, String>>();
		Map<String, String> map;
		
        map = new HashMap<String, String>();
        map.put("lang", "auto");
        map.put("desc", context.getResources().getString(R.string.default_language));
        items.add(map);

		map = new HashMap<String, String>();
		map.put("lang", "en");
		map.put("desc", "English");
		items.add(map);

		map = new HashMap<String, String>();
		map.put("lang", "zh");
		map.put("desc", "中文简体");
		items.add(map);
	}
	
	/**
	 * 设置默认选中项
	 */
	public void setSelectedIndex(int index){
		// The list must be redrawn, for example through notifyDataSetChanged, before the new mark
		// appears.
		selectedIndex = index;
	}
	
	public LanguageAdapter(Context context) {
		this.context = context;
		loadLanguages();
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
		if(convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.lyt_list_ring_single, null);
			holder = new LanguageViewHolder(convertView);
			convertView.setTag(holder);
		}else {
			holder = (LanguageViewHolder) convertView.getTag();
		}
		
		if(selectedIndex == -1){
			// With nothing saved, the default is the automatic row's own label, so that row is
			// checked.
			String config = PreferenceUtil.getString("language-desc", context.getString(R.string.default_language));
			// A saved automatic label in either of these two fixed spellings is replaced with the
			// default_language string as loaded now. This way it still equals the automatic row's
			// "desc", even when that resource reads differently from the saved text.
			if(config.equals("Auto") || config.equals("跟随系统")){
				config =  context.getString(R.string.default_language);
			}
			// For example, a saved "English" checks the second row, while a saved text that
			// matches no row's "desc" checks none.
			holder.selectFlag.setVisibility(items.get(pos).get("desc").equals(config) ? View.VISIBLE: View.GONE);
		}else{
			holder.selectFlag.setVisibility(selectedIndex == pos ? View.VISIBLE: View.GONE);
		}

		holder.label.setText(items.get(pos).get("desc"));
		
		return convertView;
	}

	/**
	 * 列表项视图
	 */
	public static class LanguageViewHolder{
		RelativeLayout container;
		TextView label;
		public ImageView selectFlag;

		public LanguageViewHolder(View v){
			container = (RelativeLayout) v.findViewById(R.id.selectadapter);
			label = (TextView) v.findViewById(R.id.ring_tv);
			selectFlag = (ImageView) v.findViewById(R.id.ring_select_flag);
		}
	}
}
