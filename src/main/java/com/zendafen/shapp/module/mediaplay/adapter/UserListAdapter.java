/*
 * Shows user JSON objects as rows of masked usernames, reusing a holder stored in each row's tag.
 * getView reads the "username" field and passes it through maskUsername before display.
 */
package com.zendafen.shapp.module.mediaplay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendafen.shapp.R;

import java.util.List;

import org.json.JSONObject;

public class UserListAdapter extends BaseAdapter {

    static class UserViewHolder {
        TextView nameView;
    }

    private List<JSONObject> items;
    private Context context;

    public UserListAdapter(Context context, List<JSONObject> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Positions 3 to 6 are replaced with four asterisks, so "13812345678" becomes "138****5678". A
     * name shorter than 3 characters is shown as it is. For a name of 3 to 6 characters, the
     * characters from position 3 onward are replaced and the stars are appended.
     */
    private static String maskUsername(String username) {
        if (username != null) {
            if (username.length() >= 3) {
                StringBuffer buffer = new StringBuffer(username);
                // replace clamps its end index to the length. So "abcde" (5 characters) becomes
                // "abc****" and grows to 7, while an 11-character name keeps its length because
                // four characters give way to four stars.
                username = buffer.replace(3, 7, "****").toString();
            }
        }
        return username;
    }

    /**
     * Only swaps the reference; getCount and getView read the new list on the next layout pass.
     */
    public void setItems(List<JSONObject> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        UserViewHolder holder;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.lyt_view_video_user, null);
            holder = new UserViewHolder();
            holder.nameView = (TextView) view.findViewById(R.id.view_video_user_name);
            view.setTag(holder);
        } else {
            holder = (UserViewHolder) view.getTag();
        }

        JSONObject user = items.get(i);
        if (user != null) {
            // Only the displayed text is masked; getItem still returns the object with the full
            // username.
            holder.nameView.setText(maskUsername(user.optString("username")));
        }

        return view;
    }
}
