/*
 * A TextView that always reports itself as focused, so behaviour TextView ties to focus, such as
 * marquee scrolling, can run without real focus.
 */
package com.zendafen.shapp.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 滚动的TextView
 */
public class CarouselTextView extends TextView {

	public CarouselTextView(Context context) {
		super(context);
	}

	public CarouselTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CarouselTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Returns true whatever the real focus state is.
	 */
	@Override
	public boolean isFocused() {
		return true;
	}

}
