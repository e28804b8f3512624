/*
 * Draws a strip after every visible RecyclerView child and reserves room for it, below items in
 * VERTICAL mode and to their right in HORIZONTAL mode. Every constructor first loads the theme's
 * listDivider and its intrinsic size, and the larger constructors then replace the drawable and
 * the size. getItemOffsets makes the space and onDraw paints into it using the same dividerSize,
 * so the two stay aligned. The last item gets a divider too.
 */
package com.zendafen.shapp.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Single-direction list divider. The orientation must be LinearLayoutManager.HORIZONTAL or
 * VERTICAL.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * The array holds one attribute, so the drawable sits at index 0 of the TypedArray.
     */
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    private Drawable divider;
    private int orientation;
    /**
     * Thickness of the divider in pixels, used both for the item offsets and for the drawn strip.
     */
    private int dividerSize = 0;

    public DividerItemDecoration(Context context, int orientation) {
        // The theme must define listDivider, since its intrinsic width (HORIZONTAL) or height
        // (VERTICAL) is read right away. Drawables with no intrinsic size report -1.
        final TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
        divider = styledAttributes.getDrawable(0);
        setOrientation(orientation);

        if (orientation == LinearLayoutManager.HORIZONTAL) {
            dividerSize = divider.getIntrinsicWidth();
        } else {
            dividerSize = divider.getIntrinsicHeight();
        }

        styledAttributes.recycle();
    }

    /**
     * The theme constructor runs first, so the theme must still define listDivider. Then the
     * drawable resource and an explicit pixel size replace its values.
     */
    public DividerItemDecoration(Context context, int orientation, int drawableId,
                                 int dividerSize) {
        this(context, orientation);
        divider = ContextCompat.getDrawable(context, drawableId);
        this.dividerSize = dividerSize;
    }

    public DividerItemDecoration(Context context, int orientation, Drawable drawable,
                                 int dividerSize) {
        this(context, orientation);
        // A null drawable keeps the theme divider, but the explicit size still applies.
        if (drawable != null) {
            divider = drawable;
        }
        this.dividerSize = dividerSize;
    }

    /**
     * Changing the orientation after construction leaves dividerSize as it was measured for the
     * constructor's orientation.
     */
    public void setOrientation(int orientation) {
        if (orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent) {
        // VERTICAL draws lines below items; HORIZONTAL draws lines to their right.
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawHorizontalDividers(c, parent);
        } else {
            drawVerticalDividers(c, parent);
        }

    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {

        // Reserves dividerSize only at the bottom (VERTICAL) or the right (HORIZONTAL).
        if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, dividerSize);
        } else {
            outRect.set(0, 0, dividerSize, 0);
        }
    }

    /**
     * Each strip spans the list's padded width. For a child whose bottom is at 200, with a
     * bottomMargin of 8 and a dividerSize of 2, the strip covers y 208 to 210.
     */
    public void drawHorizontalDividers(Canvas canvas, RecyclerView parent) {

        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            new RecyclerView(parent.getContext());
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + dividerSize;

            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
    }

    /**
     * This mirrors the horizontal pass: a strip dividerSize wide begins just right of the child's
     * right margin and spans the list's padded height.
     */
    public void drawVerticalDividers(Canvas canvas, RecyclerView parent) {

        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            final int left = child.getRight() + params.rightMargin;
            final int right = left + dividerSize;

            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
    }

}
