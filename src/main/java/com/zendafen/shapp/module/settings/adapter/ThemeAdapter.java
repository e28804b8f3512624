/*
 * Lays out theme items, each with a preview image, a name, a checked mark and an apply button. The
 * caller supplies the list and can replace it with setThemes. getView reads each ThemeItem's image
 * resource id, name and selected flag. For themes that are not selected, the apply button is
 * enabled, tagged with its ThemeItem, and its clicks are routed to the context.
 */
package com.zendafen.shapp.module.settings.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendafen.shapp.R;
import com.zendafen.shapp.theme.ThemeItem;
import com.zendafen.shapp.util.AppUtil;

import java.util.List;

public class ThemeAdapter extends BaseAdapter {
	private Drawable checkedDrawable = null;
	private Drawable uncheckedDrawable = null;
	private Context context;

	private List<ThemeItem> themes;
	
	public ThemeAdapter(Context context, List<ThemeItem> themes) {
		this.context = context;
		this.themes = themes;
	}

	public ThemeItem getTheme(int pos) {
		return themes.get(pos);
	}

	/**
	 * Only the reference is replaced; rows change once the list is redrawn.
	 */
	public void setThemes(List<ThemeItem> themes) {
		this.themes = themes;
	}

	@Override
	public int getCount() {
		return themes.size();
	}

	@Override
	public Object getItem(int pos) {
		return getTheme(pos);
	}

	@Override
	public long getItemId(int pos) {
		// Ids here are the row positions.
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		ThemeViewHolder holder;

		if (convertView == null) {
			LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate(R.layout.lyt_list_theme_single, null);
			holder = new ThemeViewHolder();
			holder.preview = (ImageView) convertView.findViewById(R.id.theme_image);
			holder.name = (TextView) convertView.findViewById(R.id.theme_name);
			holder.checkedImage = (ImageView) convertView.findViewById(R.id.theme_checked_image);
			holder.applyButton = (Button) convertView.findViewById(R.id.btn_set_theme);

			// 三列预览图，高宽比 28:19
			int screenWidth = AppUtil.getScreenWidth(context);
			// For example, a 1080 px screen where 20 dp converts to 60 px gives (1080 - 60) / 3 =
			// 340 px per column. The height is then 340 * 28 / 19 = 501 px after integer division;
			// multiplying before dividing avoids truncating 28 / 19 to 1.
			int maxThemeImageWidth = (screenWidth - AppUtil.dpToPx(context, 20.0F)) / 3;
			ViewGroup.LayoutParams layoutParams = holder.preview.getLayoutParams();
			layoutParams.height = maxThemeImageWidth * 28 / 19;
			holder.preview.setLayoutParams(layoutParams);
			
			convertView.setTag(holder);
		} else {
			holder = (ThemeViewHolder) convertView.getTag();
		}

		ThemeItem item = themes.get(pos);
		if (item != null) {
			// An id of 0 is not a valid resource id, so the preview is left as it is.
			if(item.getId() != 0) holder.preview.setImageResource(item.getId());
			holder.name.setText(item.getName());
			// Both branches set the mark's visibility, the button's background and its enabled
			// state, so a recycled row shows only this item's state.
			if (item.isSelected()){
				holder.checkedImage.setVisibility(View.VISIBLE);
				holder.applyButton.setBackgroundResource(R.drawable.btn_theme_checked);
				// A selected theme's button is disabled and gets no new tags or listener.
				holder.applyButton.setEnabled(false);
			}else {
				holder.checkedImage.setVisibility(View.GONE);
				holder.applyButton.setEnabled(true);
				// The two tags let the click handler recognise this button and find which theme to
				// apply.
				holder.applyButton.setTag(R.string.view_tag, "setThemeBtn");
				holder.applyButton.setTag(R.string.view_data_tag, item);
				// The context must implement View.OnClickListener; otherwise this cast throws
				// ClassCastException.
				holder.applyButton.setOnClickListener((View.OnClickListener) context);
				holder.applyButton.setBackgroundResource(R.drawable.btn_theme_normal);
			}
		}

		return convertView;
	}
	
	static class ThemeViewHolder {
		ImageView preview;
		ImageView checkedImage;
		TextView name;
		Button applyButton;
	}
}
