/*
 * Backs a song list with a list of JSON objects, showing each object's "Name" string in one text
 * row from lyt_list_song_single. Rows are inflated through SkinManager's inflater and reuse a
 * cached TextView held in a ViewHolder tag. setItems replaces the list reference without
 * notifying, so the caller must call notifyDataSetChanged.
 */
package com.zendafen.shapp.module.subdevctrl.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalsabex.core.SkinManager;
import com.zendafen.shapp.R;

import java.util.List;

import org.json.JSONObject;

/**
 * 歌曲列表适配器<br>
 */
public class SongAdapter extends BaseAdapter {

	private Context context;
	
	private List<JSONObject> items;
	
	public SongAdapter(Context context, List<JSONObject> items) {
		super();
		this.context = context;
		this.items = items;
	}
	
	/**
	 * Returns null only for a null or empty list; any other position is passed unchecked to
	 * List.get.
	 */
	public JSONObject getItemAt(int position)
	{
		if(items!=null && items.size() > 0)
		{
			return items.get(position);
		}else
		{
			return null;
		}
	}
	
	public void setItems(List<JSONObject> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		if(items != null)
			return items.size();
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(convertView == null){
			convertView = SkinManager.getInstance().getLayoutInflater().inflate(
					R.layout.lyt_list_song_single, null);
			viewHolder = new ViewHolder();
			viewHolder.nameView = (TextView)convertView.findViewById(R.id.song_name);
			// The skin colour is set only when a row is created, since recycled rows keep it.
			if (SkinManager.getInstance().hasSkin()) {
				SkinManager.getInstance().setTextColor(viewHolder.nameView, R.color.list_song_name_color);
			}
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		JSONObject item = items.get(position);
		if(item != null)
		{
			// A missing "Name" key gives "" from optString, so that row is blank.
			viewHolder.nameView.setText(item.optString("Name"));
		}
		return convertView;
	}
	
	static class ViewHolder {
		TextView nameView;
	}
}
