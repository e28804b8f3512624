/*
 * A centered toast that shows a message, and optionally an icon, from the lyt_view_tips layout.
 * Build it with create, which installs that layout. setText and setIconResource then write into
 * its tips_msg and tips_icon views, and they throw a RuntimeException when there is no view or the
 * child is missing.
 */
package com.zendafen.shapp.customview;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zendafen.shapp.R;

public class TipsToast extends Toast {

    public TipsToast(Context context) {
        super(context);
    }


    /**
     * duration is passed straight to setDuration, so it takes Toast.LENGTH_SHORT or
     * Toast.LENGTH_LONG.
     */
    public static TipsToast create(Context context, CharSequence text, int duration) {
        TipsToast tipsToast = new TipsToast(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.lyt_view_tips, null);
        TextView tv = (TextView) layout.findViewById(R.id.tips_msg);
        tv.setText(text);
        tipsToast.setView(layout);
        // CENTER_VERTICAL with zero offsets puts the toast at mid-height.
        tipsToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        tipsToast.setDuration(duration);
        return tipsToast;
    }


    public void setIconResource(int resId) {
        if (getView() == null) {
            throw new RuntimeException("This Toast was not created with Toast.makeText()");
        }
        ImageView icon = (ImageView) getView().findViewById(R.id.tips_icon);
        if (icon == null) {
            throw new RuntimeException("This Toast was not created with Toast.makeText()");
        }
        icon.setImageResource(resId);
    }


    /**
     * Overrides Toast's own setText so the text goes into the custom layout's message view.
     */
    @Override
    public void setText(CharSequence str) {
        if (getView() == null) {
            throw new RuntimeException("This Toast was not created with Toast.makeText()");
        }
        TextView tv = (TextView) getView().findViewById(R.id.tips_msg);
        if (tv == null) {
            throw new RuntimeException("This Toast was not created with Toast.makeText()");
        }
        tv.setText(str);
    }
}
