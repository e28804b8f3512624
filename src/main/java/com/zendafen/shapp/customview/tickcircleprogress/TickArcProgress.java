package com.zendafen.shapp.customview.tickcircleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Progress drawn as a ring of ticks on an arc: ticks up to progress / max are lit, the rest stay
 * grey. max is 60 (a minute of seconds) until setMax changes it.
 */
public class TickArcProgress extends View {
    /**
     * Fixed tick count; max only changes how many are lit.
     */
    private static final int TICK_COUNT = 60;
    /** The arc starts at the bottom-left and sweeps 270 degrees clockwise, leaving the bottom open. */
    private static final float START_ANGLE = 135f;
    private static final float SWEEP_ANGLE = 270f;

    private int max = 60;
    private int progress = 0;
    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int litColor = Color.parseColor("#2A9BF2");
    private final int dimColor = Color.parseColor("#DDDDDD");

    public TickArcProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        tickPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * A max below 1 is taken as 1; progress above the new max is cut down to it.
     */
    public void setMax(int max) {
        this.max = Math.max(1, max);
        setProgress(progress);
    }

    /**
     * Clamped to 0..max, so a countdown that runs past its end shows a full arc.
     */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Radius is the smaller half-size minus the left or top padding; with no room nothing is
        // drawn.
        float outer = Math.min(cx - getPaddingLeft(), cy - getPaddingTop());
        if (outer <= 0) {
            return;
        }
        // Ticks run from 85% to 100% of the radius.
        float inner = outer * 0.85f;
        // At least 2 px thick, else 2.5% of the radius.
        tickPaint.setStrokeWidth(Math.max(2f, outer * 0.025f));
        // E.g. progress 15 of max 60 lights the first 15 of the 60 ticks.
        int lit = Math.round(TICK_COUNT * (float) progress / max);
        for (int i = 0; i < TICK_COUNT; i++) {
            // Dividing by 59 puts the first tick at 135 and the last at 405 degrees, so both ends
            // of the sweep get one.
            double angle = Math.toRadians(START_ANGLE + SWEEP_ANGLE * i / (TICK_COUNT - 1));
            float cos = (float) Math.cos(angle);
            float sin = (float) Math.sin(angle);
            tickPaint.setColor(i < lit ? litColor : dimColor);
            canvas.drawLine(cx + inner * cos, cy + inner * sin, cx + outer * cos, cy + outer * sin, tickPaint);
        }
    }
}
