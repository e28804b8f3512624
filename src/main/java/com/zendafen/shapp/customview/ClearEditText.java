/*
 * An edit text that shows a clear icon at its right end while it has focus and holds text, and
 * empties the field when that icon is tapped. It listens to its own focus and text changes: the
 * focus listener records the flag that the text listener reads. Both call setClearIconVisible,
 * which swaps only the right compound drawable and keeps the other three.
 */
package com.zendafen.shapp.customview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zendafen.shapp.R;

/**
 * 自定义删除的EditText
 */
public class ClearEditText extends AppCompatEditText implements TextWatcher, View.OnFocusChangeListener {

    /**
     * Kept here even while hidden, because the right compound drawable slot is set to null
     * whenever the icon is not shown.
     */
    private Drawable clearIcon;
    /**
     * Last focus state from onFocusChange; onTextChanged only updates the icon while this is true.
     */
    private boolean focused;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initClearIcon();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        focused = hasFocus;
        setClearIconVisible(hasFocus && getText().length() > 0);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (focused) {
            setClearIconVisible(s.length() > 0);
        }
    }

    /**
     * 获取删除图标
     */
    private void initClearIcon() {
        // Index 2 is the right drawable; one given in the layout becomes the icon, otherwise the
        // default resource is used.
        clearIcon = getCompoundDrawables()[2];
        if (clearIcon == null) {
            clearIcon = getResources().getDrawable(R.drawable.common_icon_deleteinput);
        }
        // setCompoundDrawables draws with the drawable's own bounds, so they must be set before
        // the icon is shown.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        setClearIconVisible(false);
        // The view registers itself as its own listener, so a later external
        // setOnFocusChangeListener replaces this one and the icon stops reacting to focus.
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
        setLongClickable(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a release with the icon showing is checked, since the right drawable is null while
        // it is hidden.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            // right holds the icon height and bottom the top of a vertically centred band; with a
            // 120px tall view and a 48px icon, bottom is 36 and the band runs from 36 to 84.
            int right = getCompoundDrawables()[2].getBounds().height();
            int bottom = (getHeight() - right) / 2;
            // The horizontal hit area is the strip between the text area's right edge and the
            // right padding, which holds the drawable and its padding.
            boolean isInnerWidth = x > getWidth() - getTotalPaddingRight() && x < getWidth() - getPaddingRight();
            boolean isInnerHeight = y > bottom && y < bottom + right;
            if (isInnerWidth && isInnerHeight) {
                setText("");
            }
        }
        // The touch still goes to EditText, so cursor and focus handling keep working after a
        // clear.
        return super.onTouchEvent(event);
    }

    /**
     * 设置删除图标的可见性
     */
    protected void setClearIconVisible(boolean visible) {
        Drawable iconRight = visible ? clearIcon : null;
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], iconRight,
                getCompoundDrawables()[3]);
    }

}
