/*
 * Shows a list of JSON messages in a RecyclerView, each row a swipeable item with a right-side
 * menu and a checkbox used in edit mode. Per-position checked states live in one static
 * SparseBooleanArray: construction and setData reset it, setAllSelected and onClick write it,
 * onBindViewHolder reads it, and getSelectedStates hands it out. onBindViewHolder tags each row so
 * that onClick can tell what to do. Outside edit mode a row click passes its position to
 * swipeListener, and the right-menu button closes the row and calls itemClickListener. In edit
 * mode a row click toggles that row's checkbox and repaints its background.
 */
package com.zendafen.shapp.module.main.homedev;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalsabex.core.SkinManager;
import com.zendafen.shapp.R;
import com.zendafen.shapp.listener.OnItemClickListener;
import com.zendafen.shapp.customview.SwipeItemLayout;

import java.util.List;

import org.json.JSONObject;

public class InfoAdapter extends RecyclerView.Adapter implements View.OnClickListener {

	/**
	 * Receives row clicks outside edit mode, with the row position read from the view's data tag;
	 * while null, those clicks are dropped.
	 */
	private OnItemClickListener swipeListener = null;
	private Context context;
	/**
	 * Called from the right-menu button after the row has been closed; the clicked view carries
	 * the row position under view_data_tag.
	 */
	private View.OnClickListener itemClickListener;

	/**
	 * Static, so a single position-to-checked map is shared by every InfoAdapter instance; a
	 * position that was never put reads back as false.
	 */
	private static SparseBooleanArray selectedItems = new SparseBooleanArray();
	
	/**
	 * Read by onBindViewHolder to pick swipe and tag setup, and by onClick to pick its branch.
	 */
	private boolean editMode = false;

	private List<JSONObject> items;

	public InfoAdapter(Context context, List<JSONObject> items) {
		this.context = context;
		this.items = items;
		
		resetSelection();
	}

	/**
	 * Clears old keys first so positions from a longer previous list do not linger, then marks
	 * each index 0..size-1 unchecked; items must be non-null here.
	 */
	private void resetSelection() {
		selectedItems.clear();
		for (int i = 0; i < items.size(); i++) {
			selectedItems.put(i, false);
		}
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public int getItemViewType(int i) {
		// Every row uses the one layout inflated in onCreateViewHolder.
		return 0;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		// attachToRoot is false because RecyclerView attaches the row itself.
		View itemView = SkinManager.getInstance().getLayoutInflater().inflate(R.layout.lyt_list_info_base_single, viewGroup, false);
		InfoViewHolder holder = new InfoViewHolder(itemView);
		
		// Text colors are skinned once per holder here; backgrounds are set on each bind because
		// they depend on selection.
		if(SkinManager.getInstance().hasSkin()) {
			SkinManager.getInstance().setTextColor(holder.titleText, R.color.common_list_menu_text);
			SkinManager.getInstance().setTextColor(holder.contentText, R.color.common_list_menu_val);
			SkinManager.getInstance().setTextColor(holder.timeText, R.color.common_list_menu_val);
			SkinManager.getInstance().setViewBackground(holder.spaceLine, R.color.info_space_line_color);
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
		JSONObject item = items.get(i);
		// A null entry leaves the recycled row showing whatever it was last bound to.
		if (item != null) {
			final InfoViewHolder holder2 = (InfoViewHolder) holder;
			holder2.itemLayout.setOnClickListener(this);
			// In edit mode the row's tag is the holder itself so onClick can reach its checkbox;
			// swiping is turned off so the menu cannot be revealed.
			if(editMode) {
				holder2.swipeLayout.setSwipeEnable(false);
				holder2.itemLayout.setTag(R.string.view_tag, holder);
			} else {
				// The "content" marker is what onClick checks before forwarding a click to
				// swipeListener.
				holder2.itemLayout.setTag(R.string.view_tag, "content");
				holder2.swipeLayout.setSwipeEnable(true);

				holder2.rightMenu.setOnClickListener(this);
				holder2.rightMenu.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// Closes the swiped row before handing the click on, so it is not left
						// open after the menu action.
						holder2.swipeLayout.close();

						if(itemClickListener != null) {
							itemClickListener.onClick(v);
						}
					}
				});
				holder2.rightMenu.setTag(R.string.view_tag, "rightMenu");
				// The position stored here is how itemClickListener learns which row's menu was
				// pressed.
				holder2.rightMenu.setTag(R.string.view_data_tag, i);
			}
			// Set in both modes; onClick casts it to Integer as the row position in either branch.
			holder2.itemLayout.setTag(R.string.view_data_tag, i);
			
			holder2.titleText.setText(item.optString("title"));
			// Only "Alarm" and "Calling" get their own icons; any other type, including a missing
			// one (optString gives ""), falls through to info_notice, e.g. "Chat" gives
			// info_notice.
			if (TextUtils.equals(item.optString("type"), "Alarm")) {
				holder2.previewImage.setImageResource(R.drawable.info_alarm);
			} else if (TextUtils.equals(item.optString("type"), "Calling")) {
				holder2.previewImage.setImageResource(R.drawable.info_card);
			} else if (TextUtils.equals(item.optString("type"), "Notice")) {
				holder2.previewImage.setImageResource(R.drawable.info_notice);
			} else if (TextUtils.equals(item.optString("type"), "Info")) {
				holder2.previewImage.setImageResource(R.drawable.info_notice);
			} else if (TextUtils.equals(item.optString("type"), "Broad")) {
				holder2.previewImage.setImageResource(R.drawable.info_notice);
			}else if (TextUtils.equals(item.optString("type"), "Debug")) {
				holder2.previewImage.setImageResource(R.drawable.info_notice);
			} else if (TextUtils.equals(item.optString("type"), "Chat")) {
				holder2.previewImage.setImageResource(R.drawable.info_notice);
			} else {
				holder2.previewImage.setImageResource(R.drawable.info_notice);
			}

			// Checkbox and background are both driven by selectedItems on every bind, so a
			// recycled row does not keep another position's checked look.
			holder2.checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
			holder2.checkBox.setChecked(selectedItems.get(i));
			if (SkinManager.getInstance().hasSkin()) {
				if (selectedItems.get(i)) {
					SkinManager.getInstance().setViewBackground(holder2.itemView, R.drawable.item_message_selected_bg);
					SkinManager.getInstance().setViewBackground(holder2.detailLayout, R.drawable.item_message_selected_bg);
				} else {
					SkinManager.getInstance().setViewBackground(holder2.itemView, R.drawable.item_message_bg);
					SkinManager.getInstance().setViewBackground(holder2.detailLayout, R.drawable.item_message_bg);
				}
			} else {
				holder2.itemView.setBackgroundResource(selectedItems.get(i) ? R.drawable.item_message_selected_bg : R.drawable.item_message_bg);
				holder2.detailLayout.setBackgroundResource(selectedItems.get(i) ? R.drawable.item_message_selected_bg : R.drawable.item_message_bg);
			}
			
			// optInt returns 0 when "read" is absent or not a number, so the unread flag shows
			// unless read is exactly 1.
			holder2.unreadFlag.setVisibility(item.optInt("read") == 1 ? View.GONE : View.VISIBLE);
			holder2.contentText.setText(item.optString("description"));
			holder2.timeText.setText(item.optString("datetime"));
		}
	}

	public void setItemClickListener(View.OnClickListener listener) {
		itemClickListener = listener;
	}

	/**
	 * Looks up each child view once when the row is created; an id absent from
	 * lyt_list_info_base_single leaves its field null.
	 */
	public class InfoViewHolder extends RecyclerView.ViewHolder {
		private SwipeItemLayout swipeLayout;
		private TextView rightMenu;
		private LinearLayout itemLayout;
		private LinearLayout detailLayout;
		private CheckBox checkBox;
		private ImageView unreadFlag;
		private TextView titleText;
		private ImageView previewImage;
		private TextView contentText;
		private TextView timeText;
		private View spaceLine;

		public InfoViewHolder(View itemView) {
			super(itemView);
			swipeLayout = (SwipeItemLayout) itemView.findViewById(R.id.swipe_lyt);
			rightMenu = (TextView) itemView.findViewById(R.id.right_menu);
			itemLayout = (LinearLayout) itemView.findViewById(R.id.info_base_single_lyt);
			detailLayout = (LinearLayout) itemView.findViewById(R.id.info_base_single_detail_lyt);
			checkBox = (CheckBox) itemView.findViewById(R.id.info_base_single_checkbox);
			unreadFlag = (ImageView) itemView.findViewById(R.id.info_base_single_unread_flag);
			titleText = (TextView) itemView.findViewById(R.id.info_base_single_title);
			previewImage = (ImageView) itemView.findViewById(R.id.info_base_single_preview_img);
			contentText = (TextView) itemView.findViewById(R.id.info_base_single_content);
			timeText = (TextView) itemView.findViewById(R.id.info_base_single_time);
			spaceLine = itemView.findViewById(R.id.info_base_single_space_line);
		}	
	}
	
	public void setSwipeListener(OnItemClickListener l) {
		swipeListener = l;
	}
	
	/**
	 * Replaces the list and marks every new position unchecked; no notify call is made, so the
	 * caller has to refresh the RecyclerView.
	 */
	public void setData(List<JSONObject> items) {
		this.items = items;
		resetSelection();
	}
	
	/**
	 * Writes only the map for positions 0..size-1; rows on screen keep their old checkbox and
	 * background until bound again.
	 */
	public void setAllSelected(boolean selected) {
		for (int i = 0; i < items.size(); i++) {
			selectedItems.put(i, selected);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Only the flag changes; rows already on screen keep their tags, swipe setting and checkbox
	 * visibility until they are bound again.
	 */
	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}
	
	/**
	 * Returns the live shared map rather than a copy, so writes by the caller change what rows
	 * show on their next bind.
	 */
	public SparseBooleanArray getSelectedStates() {
		return selectedItems;
	}

	@Override
	public void onClick(View v) {
		// Outside edit mode only views tagged "content" reach swipeListener, with their Integer
		// position.
		if (!editMode) {
			if (v.getTag(R.string.view_tag).toString().equals("content")) {
				if (swipeListener != null) {
					swipeListener.onItemClick(v, (Integer) v.getTag(R.string.view_data_tag));
				}
			}
		} else {
			// Rows last bound outside edit mode carry a String tag, not a holder, and are ignored
			// here.
			if (!(v.getTag(R.string.view_tag) instanceof InfoViewHolder)) {
				return;
			}
			
			int position = (Integer) v.getTag(R.string.view_data_tag);
			
			InfoViewHolder holder = (InfoViewHolder) v.getTag(R.string.view_tag);

			// The checkbox is toggled first, and its new state is then stored under the row
			// position, so the map follows what the user sees.
			holder.checkBox.toggle();

			selectedItems.put(position, holder.checkBox.isChecked());

			// Repaints the same two backgrounds that onBindViewHolder chooses, so the row matches
			// without being rebound.
			if (SkinManager.getInstance().hasSkin()) {
				if (selectedItems.get(position)) {
					SkinManager.getInstance().setViewBackground(holder.itemView, R.drawable.item_message_selected_bg);
					SkinManager.getInstance().setViewBackground(holder.detailLayout, R.drawable.item_message_selected_bg);
				} else {
					SkinManager.getInstance().setViewBackground(holder.itemView, R.drawable.item_message_bg);
					SkinManager.getInstance().setViewBackground(holder.detailLayout, R.drawable.item_message_bg);
				}
			} else {
				holder.itemView.setBackgroundResource(selectedItems.get(position) ? R.drawable.item_message_selected_bg : R.drawable.item_message_bg);
				holder.detailLayout.setBackgroundResource(selectedItems.get(position) ? R.drawable.item_message_selected_bg : R.drawable.item_message_bg);
			}
				
		}
	}
}
