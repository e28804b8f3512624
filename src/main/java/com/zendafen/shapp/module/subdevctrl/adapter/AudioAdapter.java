/*
 * Backs an audio list with a list of JSON objects, showing each object's "friendName" and
 * highlighting the one whose "name" equals selectedName. getView inflates rows through
 * SkinManager's inflater and reuses them via a ViewHolder tag. The text colour comes from
 * SkinManager when it reports a skin, or else from the app's colour resources through context. The
 * list is fixed at construction. setSelectedName does not notify the list, so a redraw needs
 * notifyDataSetChanged.
 */
package com.zendafen.shapp.module.subdevctrl.adapter;

import android.content.Context;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalsabex.core.SkinManager;
import com.zendafen.shapp.R;

import java.util.List;

import org.json.JSONObject;

/**
 * 音频列表适配器<br>
 */
public class AudioAdapter extends BaseAdapter {

	/**
	 * Used only to resolve colour resources when no skin is active.
	 */
	private Context context;
	
	private List<JSONObject> items;
	
	/**
	 * Compared with each item's "name" key, not the displayed "friendName"; null highlights
	 * nothing.
	 */
	private String selectedName = null;
	
	public AudioAdapter(Context context, List<JSONObject> items) {
		super();
		this.context = context;
		this.items = items;
	}
	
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
	
	/**
	 * Changing this does not repaint rows already on screen until the adapter is notified.
	 */
	public void setSelectedName(String selectedName) {
		this.selectedName = selectedName;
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
					R.layout.lyt_list_audio_single, null);
			viewHolder = new ViewHolder();
			viewHolder.nameView = (TextView)convertView.findViewById(R.id.audio_name);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		JSONObject item = items.get(position);
		if(item != null)
		{
			// The visible label comes from "friendName" while selection is matched on "name", so
			// two items with the same label can differ in highlight.
			viewHolder.nameView.setText(item.optString("friendName"));
			if (SkinManager.getInstance().hasSkin()) {
				// The colour is set on every bind, not once per created row, because a recycled
				// view may still carry the highlight from another position. Example: selectedName
				// "a" and item name "a" gives list_sel_audio_name_color. A missing "name" reads as
				// "", which never equals a null selectedName.
				if (TextUtils.equals(item.optString("name"), selectedName)) {
					SkinManager.getInstance().setTextColor(viewHolder.nameView, R.color.list_sel_audio_name_color);
				} else {
					SkinManager.getInstance().setTextColor(viewHolder.nameView, R.color.list_audio_name_color);
				}
			} else {
				// Same choice as the skinned branch, but resolving the colour directly from
				// resources.
				if (TextUtils.equals(item.optString("name"), selectedName)) {
					viewHolder.nameView.setTextColor(ActivityCompat.getColor(context, R.color.list_sel_audio_name_color));
				} else {
					viewHolder.nameView.setTextColor(ActivityCompat.getColor(context, R.color.list_audio_name_color));
				}
			}
		}
		return convertView;
	}
	
	static class ViewHolder {
		TextView nameView;
	}
}
