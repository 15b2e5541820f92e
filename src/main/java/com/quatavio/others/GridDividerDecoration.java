/*
 * Draws grid lines around the visible children of a RecyclerView laid out three per row. A child's
 * position in the visible child list decides which edges get a line. Every child gets a right and
 * a bottom line, the child at the start of each group of three also gets a left line, and the
 * first three visible children also get a top line. Each line is drawn with the divider drawable
 * and, when a colour was given, is also filled with that colour.
 */
package com.quatavio.others;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridDividerDecoration extends RecyclerView.ItemDecoration {

    /**
     * Theme attribute for the platform list divider. Every constructor reads it, since the other
     * two delegate to the first.
     */
    public final int[] ATTRS = new int[]{android.R.attr.listDivider};
    /**
     * Line thickness in pixels; 1 unless a constructor overrides it.
     */
    private int dividerSize = 1;
    private Drawable divider;
    private Paint paint;

    public GridDividerDecoration(Context context) {
        final TypedArray typedArray = context.obtainStyledAttributes(ATTRS);
        divider = typedArray.getDrawable(0);
        typedArray.recycle();
    }

    /**
     * 自定义颜色，尺寸
     */
    public GridDividerDecoration(Context context, int dividerSize, int dividerColor) {
        this(context);
        this.dividerSize = dividerSize;
        // The theme divider stays in place, so each line is drawn twice: first the drawable, then
        // this colour.
        paint = new Paint();
        paint.setColor(dividerColor);
    }

    /**
     * 自定义drawable 尺寸
     */
    public GridDividerDecoration(Context context, int dividerSize, Drawable drawable) {
        this(context);
        this.dividerSize = dividerSize;
        // Replaces the theme divider; the size argument, not the drawable's own size, sets the
        // thickness.
        divider = drawable;
    }


    public void drawHorizontalDividers(Canvas canvas, RecyclerView parent) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The vertical line spans the child's height plus its top and bottom margins.
            int top = child.getTop() - params.topMargin;
            int bottom = child.getBottom() + params.bottomMargin;
            // Indices count visible children, so after scrolling a row start is every third
            // on-screen view, not an adapter position. Example: with size 1, child left 0 and
            // right 120, the lines run from x 0 to 1 and from 119 to 120.
            if (i % 3 == 0) {
                int left = child.getLeft();
                int right = left + dividerSize;
                divider.setBounds(left, top, right, bottom);
                divider.draw(canvas);
                if (paint != null) {
                    canvas.drawRect(left, top, right, bottom, paint);
                }
                // The right line ends exactly at the outer edge of the right margin, so it lies
                // inside the margin or the child rather than beside them.
                left = child.getRight() + params.rightMargin - dividerSize;
                right = left + dividerSize;
                divider.setBounds(left, top, right, bottom);
                divider.draw(canvas);
                if (paint != null) {
                    canvas.drawRect(left, top, right, bottom, paint);
                }
            } else {
                int left = child.getRight() + params.rightMargin - dividerSize;
                int right = left + dividerSize;
                divider.setBounds(left, top, right, bottom);
                divider.draw(canvas);
                if (paint != null) {
                    canvas.drawRect(left, top, right, bottom, paint);
                }
            }
        }
    }

    public void drawVerticalDividers(Canvas canvas, RecyclerView parent) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Horizontal lines start dividerSize pixels left of the child's left margin and end at
            // its right margin.
            int left = child.getLeft() - params.leftMargin - dividerSize;
            int right = child.getRight() + params.rightMargin;
            // i / 3 is 0 only for indices 0 to 2, the first three visible children, which also get
            // a line along their top edge.
            if (i / 3 == 0) {
                int top = child.getTop();
                int bottom = top + dividerSize;
                divider.setBounds(left, top, right, bottom);
                divider.draw(canvas);
                if (paint != null) {
                    canvas.drawRect(left, top, right, bottom, paint);
                }
                // The bottom line starts just below the bottom margin, so it lies outside the
                // child's area.
                top = child.getBottom() + params.bottomMargin;
                bottom = top + dividerSize;
                divider.setBounds(left, top, right, bottom);
                divider.draw(canvas);
                if (paint != null) {
                    canvas.drawRect(left, top, right, bottom, paint);
                }
            } else {
                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + dividerSize;
                divider.setBounds(left, top, right, bottom);
                divider.draw(canvas);
                if (paint != null) {
                    canvas.drawRect(left, top, right, bottom, paint);
                }
            }
        }
    }


    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        // drawVerticalDividers paints the horizontal strips and drawHorizontalDividers the
        // vertical ones; the vertical strips are painted second, so they cover the crossings.
        drawVerticalDividers(c, parent);
        drawHorizontalDividers(c, parent);
    }
}
