/*
 * Draws a divider line beside each visible RecyclerView child: horizontal lines for a vertical
 * list and vertical lines for a horizontal one. The constructors choose how the line looks: the
 * theme's list divider, a drawable resource, or a solid colour painted on top of the theme
 * divider. onDraw picks the drawing method by orientation on every frame. It runs before the
 * children are drawn, and getItemOffsets adds no space, so a line only shows where the items leave
 * it uncovered.
 */
package com.quatavio.others;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Theme attribute read in the first constructor to get the platform's list divider drawable.
     */
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};


    private Drawable divider;
    /**
     * Thickness in pixels of each line; 2 unless a later constructor replaces it.
     */
    private int dividerSize = 2;
    /**
     * Set only by the colour constructor; when present, a filled rectangle is drawn in addition to
     * the divider drawable.
     */
    private Paint paint;
    private int orientation;

    /**
     * @param context 上下文
     * @param orientation 设置列表哪个方向，区分横纵方向的分割线
     */
    public DividerItemDecoration(Context context, int orientation) {
        // Only the two LinearLayoutManager constants are accepted; any other value throws before
        // any field is set.
        if (orientation != LinearLayoutManager.VERTICAL && orientation != LinearLayoutManager.HORIZONTAL) {
            throw new IllegalArgumentException("请输入正确的参数！");
        }
        this.orientation = orientation;
        final TypedArray typedArray = context.obtainStyledAttributes(ATTRS);
        divider = typedArray.getDrawable(0);//使用默认的分割线颜色
        typedArray.recycle();
    }

    /**
     * @param context 上下文
     * @param orientation 确定方向
     * @param drawable 传入drawable类型的分割线
     */
    public DividerItemDecoration(Context context, int orientation, int drawable) {
        this(context, orientation);
        divider = ContextCompat.getDrawable(context, drawable);
        // The drawable's height becomes the thickness for both orientations, including the
        // vertical lines of a horizontal list.
        dividerSize = divider.getIntrinsicHeight();
    }

    /**
     * @param context 上下文
     * @param orientation 方向
     * @param dividerSize 分割线尺寸
     * @param dividerColor 分割线颜色
     */
    public DividerItemDecoration(Context context, int orientation, int dividerSize, int dividerColor) {
        this(context, orientation);
        // The theme divider loaded by the delegated constructor is kept, so both it and this
        // colour are drawn into the same rectangle.
        this.dividerSize = dividerSize;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(dividerColor);
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * 绘制横向 item 分割线
     */
    private void drawHorizontalLines(Canvas canvas, RecyclerView parent) {
        int left = parent.getPaddingLeft();
        int right = parent.getMeasuredWidth() - parent.getPaddingRight();

        final int childSize = parent.getChildCount();
        for (int i = 0; i < childSize; i++) {
            final View child = parent.getChildAt(i);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Each line occupies the dividerSize pixels just above a child's top margin. Example:
            // size 2, child top 100 and margin 0 give a line from 98 to 100.
            int top = child.getTop() + layoutParams.topMargin - dividerSize;
            int bottom = child.getTop() + layoutParams.topMargin;
            // The first visible child has no line slot above it, so its line moves inside, just
            // below its top margin: 100 to 102 in the same example.
            if (i == 0) {
                top = child.getTop() + layoutParams.topMargin;
                bottom = top + dividerSize;
            }
            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(canvas);
            }
            if (paint != null) {
                canvas.drawRect(left, top, right, bottom, paint);
            }
        }
    }

    /**
     * 绘制纵向 item 分割线
     */
    private void drawVerticalLines(Canvas canvas, RecyclerView parent) {
        int top = parent.getPaddingTop();
        int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();

        final int childSize = parent.getChildCount();
        for (int i = 0; i < childSize; i++) {
            final View child = parent.getChildAt(i);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Lines sit to the right of each child, starting at its right margin, and that
            // includes the last visible child.
            int left = child.getRight() + layoutParams.rightMargin;
            int right = left + dividerSize;
            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(canvas);
            }
            if (paint != null) {
                canvas.drawRect(left, top, right, bottom, paint);
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        //支持纵、横两个方向的分割线
        if (orientation == LinearLayoutManager.HORIZONTAL) {
            drawVerticalLines(c, parent);
        } else {
            drawHorizontalLines(c, parent);
        }
    }
}
