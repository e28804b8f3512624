/*
 * Feeds a grid of services made of two lists: fixed ServiceItem entries first, then JSON entries
 * after them. A grid position below the fixed list's size maps straight into it; higher positions
 * map into the JSON list after subtracting that size. Fixed entries take their icon from a
 * resource id, while JSON entries load theirs by URL through ImageCache. A fallback icon stands in
 * while a load is pending or after it fails.
 */
package com.zendafen.shapp.module.main.homedev;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.core.SkinManager;
import com.zendafen.shapp.R;
import com.zendafen.shapp.module.main.fragment.ServiceFragment;
import com.tormetix.ResultCallback;
import com.tormetix.image.ImageCache;

import java.util.ArrayList;

import org.json.JSONObject;

public class ServiceGridAdapter extends BaseAdapter {

	/**
	 * Cached in the row view's tag so recycled rows skip the findViewById lookups.
	 */
	static class ServiceViewHolder {
		ImageView icon;
		TextView nameText;
	}

	private Context context;
	private ArrayList<ServiceFragment.ServiceItem> menuItems;
	/**
	 * May be null, in which case the grid shows only the fixed items.
	 */
	private ArrayList<JSONObject> jsonItems;

	/**
	 * 
	 * @param mContext
	 *            上下文
	 * @param menuItems
	 *            固定的服务项
	 * @param jsonItems
	 *            JSON格式的服务项
	 */
	public ServiceGridAdapter(Context mContext, ArrayList<ServiceFragment.ServiceItem> menuItems, ArrayList<JSONObject> jsonItems) {
		this.context = mContext;
		this.menuItems = menuItems;
		this.jsonItems = jsonItems;
	}

	/**
	 * Swaps both lists without notifying the grid; the caller must trigger a refresh.
	 */
	public void setItems(ArrayList<ServiceFragment.ServiceItem> menuItems, ArrayList<JSONObject> jsonItems) {
		this.menuItems = menuItems;
		this.jsonItems = jsonItems;
	}

	// 子项从零开始呢
	@Override
	public Object getItem(int position) {
		// Same as position < menuItems.size(). With 3 fixed and 2 JSON items, position 4 gives
		// jsonItems.get(4 - 3), the second JSON item.
		if (position <= menuItems.size() - 1) {
			return menuItems.get(position);
		}
		if (jsonItems == null) {
			return null;
		}
		return jsonItems.get(position - menuItems.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getCount() {
		// menuItems must be non-null; a null jsonItems counts as zero entries, e.g. 3 fixed and
		// null gives 3.
		return jsonItems != null ? menuItems.size() + jsonItems.size() : menuItems.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ServiceViewHolder holder = null;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.lyt_grid_service_single, null);

			holder = new ServiceViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.service_img);
			holder.nameText = (TextView) convertView.findViewById(R.id.service_name);
			if (SkinManager.getInstance().hasSkin()) {
				SkinManager.getInstance().setTextColor(holder.nameText, R.color.service_grid_name);
			}
			convertView.setTag(holder);
		} else {
			holder = (ServiceViewHolder) convertView.getTag();
		}
		// Clears any URL left from this recycled view's earlier service, so a callback still
		// pending for it fails the tag check below.
		holder.icon.setTag(null);

		if (position <= menuItems.size() - 1) {
			ServiceFragment.ServiceItem item = menuItems.get(position);
			// A null entry returns the row unchanged, still showing its earlier content.
			if (item == null) {
				return convertView;
			}
			// With a skin, the icon comes from SkinManager for the same resource id, and the name
			// color is set again.
			if (SkinManager.getInstance().hasSkin()) {
				holder.icon.setImageDrawable(SkinManager.getInstance().getDrawable(item.getIconId()));
				SkinManager.getInstance().setTextColor(holder.nameText, R.color.service_grid_name);
			} else {
				holder.icon.setImageResource(item.getIconId());
			}
			holder.nameText.setText(item.getTitle());
		} else {
			if (jsonItems == null) {
				return convertView;
			}
			JSONObject item = jsonItems.get(position - menuItems.size());
			if (item == null) {
				return convertView;
			}
			// optString gives "" when the name is missing, so the label is blanked rather than
			// left stale.
			holder.nameText.setText(item.optString("sServiceName"));
			try {
				// The callback may arrive after this view has been recycled for another position,
				// so it only writes if the icon still belongs to the same service icon URL.
				final ServiceViewHolder capturedHolder = holder;
				final String iconUrl = item.optString("sServiceIcon");
				holder.icon.setTag(iconUrl);
				Drawable d = ImageCache.loadDrawable(this.context, iconUrl, new ResultCallback() {

					@Override
					public void onResult(int code, Object data) {
						if (!iconUrl.equals(capturedHolder.icon.getTag())) {
							return;
						}
						// Only code 0 with data counts as a loaded image; any other result shows
						// the fallback icon.
						if (code == 0 && data != null) {
							capturedHolder.icon.setImageDrawable((Drawable) data);
						} else {
							if(SkinManager.getInstance().hasSkin()) {
								SkinManager.getInstance().setImageSrc(capturedHolder.icon, R.drawable.service_tech_help);
							} else {
								capturedHolder.icon.setImageResource(R.drawable.service_tech_help);
							}
						}
					}

				});
				// A non-null return is shown at once; otherwise the fallback icon is shown until
				// the callback replaces it.
				if (d != null) {
					holder.icon.setImageDrawable(d);
				} else {
					if (SkinManager.getInstance().hasSkin()) {
						SkinManager.getInstance().setImageSrc(holder.icon, R.drawable.service_tech_help);
					} else {
						holder.icon.setImageResource(R.drawable.service_tech_help);
					}
				}
			} catch (Exception e) {
				// The name is already set before the try, so on an exception the row still shows
				// it, with whatever icon it held.
				e.printStackTrace();
			}
		}
		return convertView;
	}
}
