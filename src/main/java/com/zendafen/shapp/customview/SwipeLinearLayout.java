/*
 * Slides a horizontal row between showing its first child and the children after it. onMeasure and
 * onLayout keep those later children at their own width, just past the first child's right edge.
 * onInterceptTouchEvent claims a mostly horizontal drag, and onTouchEvent then follows the finger.
 * On release the row settles on one state through the Scroller, which computeScroll steps frame by
 * frame. downX, downY and lastX are shared by both touch methods.
 */
package com.zendafen.shapp.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * Horizontal row that swipes between two states: 0 shows the first child, which fills the
 * width; 1 scrolls the children laid out after it into view.
 */
public class SwipeLinearLayout extends LinearLayout {

    public interface OnSwipeListener {
        /**
         * Called when a swipe is released; toMore is true when it ended past half way toward
         * state 1. The listener picks the state with scrollToState.
         */
        void onSwipe(SwipeLinearLayout view, boolean toMore);
    }

    /**
     * Package-private so SwipeItemLayout can stop a running animation.
     */
    final Scroller scroller;
    private final int touchSlop;
    private OnSwipeListener onSwipeListener;
    private boolean canSwipe = true;
    private boolean dragging;
    private float downX;
    private float downY;
    /**
     * Unlike downX, this moves with every scrolled step.
     */
    private float lastX;

    public SwipeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        onSwipeListener = listener;
    }

    /**
     * While false the row ignores drags and stays where it is.
     */
    public void setIsCanSwip(boolean canSwipe) {
        this.canSwipe = canSwipe;
    }

    /**
     * Slides to state 0 (first child shown) or 1 (the rest shown).
     */
    public void scrollToState(int state) {
        // Any state other than 1 means 0.
        int target = state == 1 ? getMoreWidth() : 0;
        scroller.abortAnimation();
        // The scroll starts from the current position, so only the rest is animated: with a width
        // of 300 scrolled to 120, state 1 moves 180 px.
        scroller.startScroll(getScrollX(), 0, target - getScrollX(), 0, 200);
        invalidate();
    }

    private int getMoreWidth() {
        int width = 0;
        // Index 0 is skipped, so a single child gives 0 and the row cannot move.
        for (int i = 1; i < getChildCount(); i++) {
            width += getChildAt(i).getMeasuredWidth();
        }
        return width;
    }

    @Override
    public void computeScroll() {
        // Keeps asking for frames until the scroller reports it is done.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The first child takes the whole width, so the others are measured again at their own
        // width to sit beyond the right edge.
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // A positive width is used exactly; MATCH_PARENT or WRAP_CONTENT is negative and falls
            // to the child's natural width.
            int w = child.getLayoutParams().width;
            child.measure(w > 0 ? MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY)
                            : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (getChildCount() == 0) {
            return;
        }
        // Later children sit at top 0, ignoring the row's padding.
        int left = getChildAt(0).getRight();
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
            left += child.getMeasuredWidth();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canSwipe) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                scroller.abortAnimation();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // A claim needs more than the touch slop and more sideways than vertical travel:
                // dx 20 and dy 5 with slop 8 starts a drag.
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    lastX = ev.getX();
                    // Stops a scrolling parent, such as a list, from taking the gesture.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
        }
        // Once true, the rest of the gesture goes to onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canSwipe) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger left opens the menu: scrollX 50, lastX 200, x 180 gives 70,
                // clamped to 0..getMoreWidth().
                int x = getScrollX() + (int) (lastX - ev.getX());
                scrollTo(Math.max(0, Math.min(x, getMoreWidth())), 0);
                lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // With a width of 300, 151 opens and 150 closes, since 300 / 2 is 150.
                boolean toMore = getScrollX() > getMoreWidth() / 2;
                dragging = false;
                getParent().requestDisallowInterceptTouchEvent(false);
                if (onSwipeListener != null) {
                    onSwipeListener.onSwipe(this, toMore);
                } else {
                    scrollToState(toMore ? 1 : 0);
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
