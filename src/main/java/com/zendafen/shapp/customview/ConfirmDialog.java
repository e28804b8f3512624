/*
 * Shows a centered dialog in the custom_dialog style and keeps a reference to the view it
 * displays, so callers can find its buttons through getContentView() and attach click listeners to
 * them. getContentView() returns null until one of the one-argument setContentView overloads has
 * run.
 */
package com.zendafen.shapp.customview;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zendafen.shapp.R;

public class ConfirmDialog extends Dialog {

    private View contentView;

    public ConfirmDialog(Context context) {
        super(context, R.style.custom_dialog);

        Window window = getWindow();
        if (this != null && window != null) {
            WindowManager.LayoutParams attrParams = window.getAttributes();
            if (attrParams != null) {
                // The gravity is set on the window attributes before any content is attached.
                attrParams.gravity = Gravity.CENTER;
            }
        }

    }

    public View getContentView() {
        return contentView;
    }

    /**
     * Both button setters only attach the listener, so dismissing the dialog is up to that
     * listener.
     */
    public void setPositiveButton(TextView tv, View.OnClickListener listener) {
        tv.setOnClickListener(listener);
    }

    public void setNegativeButton(TextView tv, View.OnClickListener listener) {
        tv.setOnClickListener(listener);
    }

    @Override
    public void setContentView(int layoutResID) {

        // Inflating with a null root means the layout params declared on the layout's root element
        // are not applied.
        contentView = LayoutInflater.from(getContext()).inflate(layoutResID, null);
        super.setContentView(contentView);
    }

    @Override
    public void setContentView(View view) {
        this.contentView = view;
        super.setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
    }

}
