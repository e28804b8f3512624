// Stands for SwipeBackLayout's layout (me.imid.swipebacklayout.lib.SwipeBackLayout): a drag from the left edge slides the screen away and closes it.
package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SwipeBackLayout extends FrameLayout {
    /** Share of the width past which a released drag closes the screen. */
    private static final float SCROLL_THRESHOLD = 0.3f;

    private final int edgeSize;
    private final int touchSlop;
    private Activity activity;
    private View contentView;
    private boolean tracking;
    private boolean dragging;
    private float downX;

    public SwipeBackLayout(Context context) {
        super(context);
        edgeSize = (int) (20 * context.getResources().getDisplayMetrics().density + 0.5f);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Moves the window's content into this layout, which takes its place in the decor view. */
    public void attachToActivity(Activity activity) {
        this.activity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View content = decor.getChildAt(0);
        decor.removeView(content);
        addView(content);
        contentView = content;
        decor.addView(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                // This stub tracks only the left edge, whereas SwipeBackLayout can also track the
                // right and bottom edges.
                tracking = contentView != null && downX <= edgeSize;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (tracking && ev.getX() - downX > touchSlop) {
                    dragging = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!tracking) {
            return super.onTouchEvent(ev);
        }
        float dx = Math.max(0, ev.getX() - downX);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                contentView.setTranslationX(dx);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                dragging = false;
                // Past the threshold, the content jumps off screen and the activity finishes at
                // once, with no animation, unlike SwipeBackLayout, which slides the screen out
                // before finishing.
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && dx > getWidth() * SCROLL_THRESHOLD) {
                    contentView.setTranslationX(getWidth());
                    activity.finish();
                    activity.overridePendingTransition(0, 0);
                } else {
                    contentView.setTranslationX(0);
                }
                break;
        }
        return true;
    }
}
