package com.zendafen.shapp.customview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * List row that swipes left to show a menu. The first child is the row's content and fills the
 * width; the second child is the menu, laid out just past the right edge and scrolled into view.
 */
public class SwipeItemLayout extends SwipeLinearLayout {

    public SwipeItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Turning swiping off also snaps the menu shut at once.
     */
    public void setSwipeEnable(boolean enable) {
        setIsCanSwip(enable);
        if (!enable) {
            // The running slide is stopped first, or computeScroll would keep moving the row after
            // the jump to 0.
            scroller.abortAnimation();
            scrollTo(0, 0);
        }
    }

    /**
     * Slides the menu shut.
     */
    public void close() {
        // Animates over 200 ms from wherever the row is.
        scrollToState(0);
    }
}
