/*
 * A CheckBox subclass that draws its own on/off switch from scaled bitmaps and keeps its own
 * checked flag in place of CompoundButton's. The thumb can be dragged or tapped. On release, it
 * slides frame by frame through a Handler toward the target side, and reaching either end commits
 * the state through setChecked. setChecked snaps the thumb, swaps the background and calls the
 * listeners. initView fixes the track and thumb sizes that onMeasure, onDraw and the touch code
 * all depend on.
 */
package com.zendafen.shapp.customview;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.CheckBox;

import com.zendafen.shapp.R;

/**
 * @title 自定义按钮
 */
public class UISwitchButton extends CheckBox {

    /* animation */
    private Handler handler;

    private int currentAlpha = 255;
    private final int opaqueAlpha = 255;

    /**
     * The stop flag SlideAnimator checks before each frame. It is cleared when the thumb reaches
     * either end.
     */
    private boolean animating;
    private float animSpeed;  // in pixel per second
    private float animPosition;  // in pixel
    /**
     * initView sets this to 350 dp rounded to pixels, for example 700 at density 2. It is used as
     * the magnitude of animSpeed.
     */
    private float animDistance; // 滑动速率 (px/s)


    /* bitmap */
    private Bitmap thumbNormalBitmap;
    private Bitmap thumbPressedBitmap;
    private Bitmap thumbBitmap;
    private Bitmap bgCheckedBitmap;
    private Bitmap bgUncheckedBitmap;

    private Bitmap bgBitmap;

    /* drawing */
    private RectF trackRect;
    private float trackWidth;
    private float trackHeight;
    private float minThumbX;
    /**
     * The thumb's x range runs from 0 to the track width minus the thumb width, for example 90 -
     * 50 = 40 at the default size.
     */
    private float maxThumbX;
    /**
     * The current left edge of the thumb. The drag code, the animation and setChecked all write
     * it.
     */
    private float thumbX;
    private float thumbWidth;
    private Paint paint;

    /*switch state*/
    private boolean checked = false;
    /**
     * Set while the listeners run, so a setChecked call made from a listener updates the switch
     * without notifying again.
     */
    private boolean notifying;
    /**
     * Reset to the committed state on ACTION_DOWN and updated on ACTION_MOVE; on release the
     * thumb slides toward this state.
     */
    private boolean pendingChecked;

    private float downX;
    private float downY;
    /**
     * The committed state's thumb position at ACTION_DOWN, which drags are measured from.
     */
    private float pressThumbX;
    private int touchSlop;
    private ClickRunnable clickRunnable;
    /**
     * The longest press, in ms, that still counts as a tap: the pressed-state duration plus the
     * tap timeout.
     */
    private int pressTimeout;

    private OnCheckedChangeListener onCheckedChangeListener;
    private OnCheckedChangeListener widgetCheckedChangeListener;
    private final float slideDistanceDp = 350;

    /**
     * Used as raw pixel sizes when the attributes give no width and height. Their ratio is 1.8.
     */
    private final int defaultWidth = 90;
    private final int defaultHeight = 50;

    public UISwitchButton(Context context) {
        this(context, null);
    }

    public UISwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.checkboxStyle);
    }

    public UISwitchButton(Context context, AttributeSet attrs,
                          int defStyle) {
        super(context, attrs, defStyle);

        // The Handler is bound to the constructing thread's looper. Message code 1000 carries a
        // Runnable in obj, and postFrame uses it for animation frames.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1000:
                        if (msg.obj != null) {
                            ((Runnable) msg.obj).run();
                        }
                        break;
                }
            }
        };

        initView(context, attrs);
    }

    private void stopAnimation() {
        animating = false;
    }

    private void initView(Context context, AttributeSet attrs) {

        paint = new Paint();
        paint.setColor(Color.WHITE);

        final Resources resources = context.getResources();

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SwitchButton);
        // Styleable index 1 is read as the width and index 0 as the height. If either is missing,
        // both fall back to the defaults.
        int desiredWidth = ta.getDimensionPixelSize(1, 0);
        int desiredHeight = ta.getDimensionPixelSize(0, 0);
        ta.recycle();

        // Keeps width to height at 1.8 by shrinking the larger side. 100x40 has a ratio of 2.5, so
        // the width becomes 72. 100x80 has a ratio of 1.25, so the height becomes 55.
        if (desiredWidth > 0 && desiredHeight > 0) {
            float ratio = (float) desiredWidth / (float) desiredHeight;
            if (ratio > 1.8f) {
                desiredWidth = (int) (desiredHeight * 1.8f);
            } else if (ratio < 1.8f) {
                desiredHeight = (int) (desiredWidth / 1.8f);
            }
        } else {
            desiredWidth = defaultWidth;
            desiredHeight = defaultHeight;
        }

        pressTimeout = ViewConfiguration.getPressedStateDuration()
                + ViewConfiguration.getTapTimeout();
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        bgCheckedBitmap = BitmapFactory.decodeResource(resources, R.drawable.switch_btn_bg_green);
        bgUncheckedBitmap = BitmapFactory.decodeResource(resources, R.drawable.switch_btn_bg_white);
        thumbNormalBitmap = BitmapFactory.decodeResource(resources, R.drawable.switch_btn_normal);
        thumbPressedBitmap = BitmapFactory.decodeResource(resources, R.drawable.switch_btn_pressed);

        bgCheckedBitmap = Bitmap.createScaledBitmap(bgCheckedBitmap, desiredWidth, desiredHeight, true);
        bgUncheckedBitmap = Bitmap.createScaledBitmap(bgUncheckedBitmap, desiredWidth, desiredHeight, true);
        // The thumb is scaled to a square as tall as the track.
        thumbNormalBitmap = Bitmap.createScaledBitmap(thumbNormalBitmap, desiredHeight, desiredHeight, true);
        thumbPressedBitmap = Bitmap.createScaledBitmap(thumbPressedBitmap, desiredHeight, desiredHeight, true);

        thumbBitmap = thumbNormalBitmap;
        bgBitmap = checked ? bgCheckedBitmap : bgUncheckedBitmap;

        trackWidth = (float) bgCheckedBitmap.getWidth();
        trackHeight = (float) bgCheckedBitmap.getHeight();
        thumbWidth = (float) thumbNormalBitmap.getWidth();
        minThumbX = 0;
        maxThumbX = trackWidth - thumbWidth;
        thumbX = checked ? maxThumbX : minThumbX;

        final float density = resources.getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel, for example 1.5 × 350 = 525.
        animDistance = (int) (density * slideDistanceDp + 0.5f);//滑动速率.

        trackRect = new RectF(0, 0, trackWidth, trackHeight);

    }


    /**
     * Starts from the current thumbX and runs the first frame at once. SlideAnimator then reposts
     * itself every 16 ms until animating is false.
     */
    private void startAnimation(boolean checked) {

        animating = true;
        animSpeed = checked ? animDistance : -animDistance;
        animPosition = thumbX;
        SlideAnimator runnable = new SlideAnimator();
        runnable.run();

    }


    private void advanceAnimation() {

        // calculate new thumb position for one 16 ms frame
        animPosition += animSpeed * 16.0f / 1000.0f;

        // At 700 px/s each frame moves 11.2 px, so a thumb starting at 0 passes 40 on the fourth
        // frame, is clamped, and schedules the commit.
        if (animPosition <= minThumbX) {
            stopAnimation();
            animPosition = minThumbX;
            setCheckedDelayed(false);
        } else if (animPosition >= maxThumbX) {
            stopAnimation();
            animPosition = maxThumbX;
            setCheckedDelayed(true);
        }

        thumbX = animPosition;
        invalidate();

    }

    /**
     * Commits after 10 ms through View.postDelayed. If the state has not changed, setChecked does
     * nothing and the thumb stays at the clamped end.
     */
    private void setCheckedDelayed(final boolean checked) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                setChecked(checked);
            }
        }, 10);
    }

    /**
     * Sends message 1000 with a 16 ms delay, which gives roughly 60 frames per second.
     */
    public void postFrame(Runnable runnable) {
        Message msg = new Message();
        msg.what = 1000;
        msg.obj = runnable;
        handler.sendMessageDelayed(msg, 16);
    }

    public boolean isChecked() {
        return checked;
    }


    @Override
    protected void onDraw(final Canvas canvas) {

        // Drawing inside a layer at currentAlpha fades the background and thumb together, at 85
        // when the switch is disabled.
        canvas.saveLayerAlpha(trackRect, currentAlpha, Canvas.MATRIX_SAVE_FLAG
                | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                | Canvas.CLIP_TO_LAYER_SAVE_FLAG);

        canvas.drawBitmap(bgBitmap, 0, 0, paint);
        canvas.drawBitmap(thumbBitmap, thumbX, 0f, paint);
        canvas.restore();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored, and the view is always exactly the size of the track
        // bitmap.
        setMeasuredDimension((int) trackWidth, (int) trackHeight);
    }


    public boolean onTouchEvent(MotionEvent ev) {

        final int action = ev.getAction();
        final float x = ev.getX();
        final float y = ev.getY();
        // These deltas are only used on ACTION_UP, when downX and downY hold the current gesture's
        // start.
        final float deltaX = Math.abs(x - downX);
        final float deltaY = Math.abs(y - downY);

        switch (action) {
            case MotionEvent.ACTION_DOWN: {

                ViewParent parent = getParent();
                if (parent != null) {
                    // Stops a scrolling parent from taking over the gesture while the thumb is
                    // dragged.
                    parent.requestDisallowInterceptTouchEvent(true);
                }

                downX = x;
                downY = y;

                thumbBitmap = thumbPressedBitmap;

                // Drags are measured from the committed end, not from the position of an animation
                // in flight.
                pressThumbX = checked ? maxThumbX : minThumbX;
                pendingChecked = checked;
                break;
            }

            case MotionEvent.ACTION_MOVE:
                final long eventTime = ev.getEventTime() - ev.getDownTime();
                thumbX = pressThumbX + ev.getX() - downX;
                if (thumbX >= maxThumbX) {
                    thumbX = maxThumbX;
                }
                if (thumbX <= minThumbX) {
                    thumbX = minThumbX;
                }
                // True once the thumb's centre passes the track's centre. With a track of 90 and a
                // thumb of 50, that means thumbX > 20.
                pendingChecked = (thumbX > (trackWidth / 2 - thumbWidth / 2));
                break;


            case MotionEvent.ACTION_UP: {

                thumbBitmap = thumbNormalBitmap;
                final float time = ev.getEventTime() - ev.getDownTime();
                // A tap needs movement under touchSlop on both axes and a duration under
                // pressTimeout, and it toggles through performClick. Any other release slides
                // toward pendingChecked.
                if (deltaY < touchSlop && deltaX < touchSlop && time < pressTimeout) {

                    if (clickRunnable == null) {
                        clickRunnable = new ClickRunnable();
                    }

                    // If posting fails, the click runs right away instead.
                    if (!post(clickRunnable)) {
                        performClick();

                    }

                } else {
                    startAnimation(pendingChecked);
                }
                break;

            }

        }

        invalidate();

        // Touches are processed even when the switch is disabled. A false return on ACTION_DOWN
        // means the rest of that gesture is not delivered here.
        return isEnabled();

    }


    @Override
    public boolean performClick() {
        // Animates from the current thumbX toward the opposite state. super.performClick is not
        // called, so an OnClickListener is not invoked.
        startAnimation(!checked);
        return true;
    }


    public void setChecked(boolean checked) {

        if (this.checked != checked) {

            this.checked = checked;

            thumbX = checked ? maxThumbX : minThumbX;
            bgBitmap = checked ? bgCheckedBitmap : bgUncheckedBitmap;

            invalidate();

            // A nested call from a listener stops here after updating the visuals, so the
            // listeners are not re-entered.
            if (notifying) {
                return;
            }

            notifying = true;

            if (onCheckedChangeListener != null) {
                onCheckedChangeListener.onCheckedChanged(this, this.checked);
            }

            if (widgetCheckedChangeListener != null) {
                widgetCheckedChangeListener.onCheckedChanged(this, this.checked);
            }

            notifying = false;
        }

    }

    @Override
    public void setEnabled(boolean enabled) {
        currentAlpha = enabled ? opaqueAlpha : 255 / 3;
        super.setEnabled(enabled);
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        // The listener is kept in this class and called from its own setChecked. CompoundButton's
        // listener is not set.
        this.onCheckedChangeListener = listener;
    }

    void setOnCheckedChangeWidgetListener(OnCheckedChangeListener listener) {
        this.widgetCheckedChangeListener = listener;
    }

    @Override
    public void toggle() {
        // Switches instantly, without the slide animation.
        setChecked(!checked);
    }

    /**
     * Each instance reposts itself through postFrame and stops on the first run after animating is
     * cleared.
     */
    private final class SlideAnimator implements Runnable {
        @Override
        public void run() {
            if (!animating) {
                return;
            }
            advanceAnimation();
            postFrame(this);
        }
    }

    private class ClickRunnable implements Runnable {
        @Override
        public void run() {
            performClick();
        }
    }

}
