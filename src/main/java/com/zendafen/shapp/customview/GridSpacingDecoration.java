/*
 * Gives the items of a GridLayoutManager or StaggeredGridLayoutManager list a right inset and a
 * bottom inset, and paints a drawable into those gaps. getItemOffsets looks up the span count and
 * the adapter's item count. isLastRow and isLastColumn then use the item's position to decide
 * which inset to drop. onDraw makes two passes over the attached children, one for strips under
 * each child and one for strips to its right, and both passes use dividerHeight and dividerWidth.
 */
package com.zendafen.shapp.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.zendafen.shapp.util.AppUtil;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};
    /**
     * Drawn as the height of the strip under each child, while getItemOffsets passes this value as
     * the right inset.
     */
    private int dividerHeight = 0;
    /**
     * Drawn as the width of the strip to the right of each child and as the extra length of the
     * bottom strip, while getItemOffsets passes this value as the bottom inset.
     */
    private int dividerWidth = 0;
    private Drawable divider;

    /**
     * The color-only constructors leave both sizes at 0, so no space is reserved and the strips
     * have zero thickness.
     */
    public GridSpacingDecoration() {
        this(Color.parseColor("#cccccc"));
    }

    public GridSpacingDecoration(int color) {
        divider = new ColorDrawable(color);
    }

    /**
     * The sizes default to 1 dp each, converted by AppUtil.dpToPx, and the drawable is the theme's
     * listDivider.
     */
    public GridSpacingDecoration(Context context) {
        dividerHeight = AppUtil.dpToPx(context, 1.0f);
        dividerWidth = AppUtil.dpToPx(context, 1.0f);
        final TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
        divider = styledAttributes.getDrawable(0);
        styledAttributes.recycle();
    }


    /**
     * colorId is resolved through ContextCompat.getDrawable. height and width are used directly as
     * pixel offsets and strip sizes.
     */
    public GridSpacingDecoration(Context context, int height, int width, int colorId) {
        this(context);
        dividerHeight = height;
        dividerWidth = width;
        divider = ContextCompat.getDrawable(context, colorId);
    }

    public GridSpacingDecoration(Context context, int height, int width, Drawable drawable) {
        this(context);
        dividerHeight = height;
        dividerWidth = width;
        // A null drawable keeps the theme divider loaded by this(context).
        if (drawable != null) {
            divider = drawable;
        }
    }

    /**
     * 获取列数
     */
    private int getSpanCount(RecyclerView parent) {
        // 列数
        int spanCount = -1;
        // Any other layout manager yields -1. isLastRow and isLastColumn only use the count under
        // the two grid managers, so -1 never reaches their modulo.
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {

            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {

            spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        }
        return spanCount;
    }


    /**
     * For a grid or a vertical staggered grid, an item is in the last column when (pos + 1) is a
     * multiple of spanCount, so with span 3 the last-column positions are 2, 5 and 8. A horizontal
     * staggered grid instead flags positions at or past the last full span: 10 items with span 3
     * give 10 - 1 = 9, so only position 9 is flagged.
     */
    private boolean isLastColumn(RecyclerView parent, int pos, int spanCount,
                                 int childCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            if ((pos + 1) % spanCount == 0) {// 如果是最后一列，则不需要绘制右边
                return true;
            }
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) layoutManager)
                    .getOrientation();
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                if ((pos + 1) % spanCount == 0) {// 如果是最后一列，则不需要绘制右边
                    return true;
                }
            } else {
                childCount = childCount - childCount % spanCount;
                if (pos >= childCount)// 如果是最后一列，则不需要绘制右边
                    return true;
            }
        }
        return false;
    }


    /**
     * Mirrors isLastColumn. With 10 items and span 3 the cutoff is 9, so only position 9 counts as
     * the last row. With 9 items the cutoff is also 9, so no position counts. A horizontal
     * staggered grid flags positions 2, 5, 8 and so on for span 3.
     */
    private boolean isLastRow(RecyclerView parent, int pos, int spanCount,
                              int childCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            childCount = childCount - childCount % spanCount;
            if (pos >= childCount)
                // 如果是最后一行，则不需要绘制底部
                return true;
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) layoutManager)
                    .getOrientation();
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                childCount = childCount - childCount % spanCount;
                if (pos >= childCount)
                    // 如果是最后一行，则不需要绘制底部
                    return true;
            } else {
                if ((pos + 1) % spanCount == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        state.getItemCount();
        int pos = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
        int spanCount = getSpanCount(parent);
        // An adapter must be attached before layout, because its item count is read here.
        int childCount = parent.getAdapter().getItemCount();

        // outRect.set takes left, top, right, bottom. A last-row item gets only a right inset of
        // dividerHeight, a last-column item gets only a bottom inset of dividerWidth, and every
        // other item gets both. The last-row test runs first, so it wins when an item matches both
        // tests.
        if (isLastRow(parent, pos, spanCount, childCount))// 如果是最后一行，则不需要绘制底部
        {
            outRect.set(0, 0, dividerHeight, 0);
        } else if (isLastColumn(parent, pos, spanCount, childCount))// 如果是最后一列，则不需要绘制右边
        {
            outRect.set(0, 0, 0, dividerWidth);
        } else {
            outRect.set(0, 0, dividerHeight, dividerWidth);
        }
    }

    /**
     * Strips are drawn for every attached child, last rows and columns included, whatever insets
     * getItemOffsets chose.
     */
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        drawHorizontalDividers(c, parent);
        drawVerticalDividers(c, parent);
    }

    public void drawHorizontalDividers(Canvas canvas, RecyclerView parent) {

        int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();

            // The strip runs from the child's outer left margin to dividerWidth past its right
            // margin, so it also fills the corner where the vertical strip meets it. For example,
            // left 0, right 100, zero margins and a dividerWidth of 2 give x 0 to 102.
            final int left = child.getLeft() - params.leftMargin;
            final int right = child.getRight() + params.rightMargin + dividerWidth;

            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + dividerHeight;

            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
    }

    public void drawVerticalDividers(Canvas canvas, RecyclerView parent) {

        int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {

            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();

            // The strip spans the child's height including its margins, sits just right of its
            // right margin and is dividerWidth wide.
            final int top = child.getTop() - params.topMargin;
            final int bottom = child.getBottom() + params.bottomMargin;
            final int left = child.getRight() + params.rightMargin;
            final int right = left + dividerWidth;

            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
    }

}
