// Stand-in for the LRecyclerView library (com.github.jdsjlzx): only the members this app calls.
package com.github.jdsjlzx.ItemDecoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

/**
 * Dividers between list items in one colour: a horizontal line (setHorizontal thick) under each
 * item and a vertical line (setVertical thick) right of each item that is not in the last grid
 * column. The rows an LRecyclerViewAdapter adds itself (refresh header, headers, footers) get none.
 */
public class GridItemDecoration extends RecyclerView.ItemDecoration {
    private final int horizontal;
    private final int vertical;
    private final Paint paint = new Paint();

    private GridItemDecoration(Builder builder) {
        horizontal = builder.horizontal;
        vertical = builder.vertical;
        paint.setColor(builder.color);
    }

    private static boolean isItem(RecyclerView parent, View child) {
        int position = parent.getChildAdapterPosition(child);
        if (position == RecyclerView.NO_POSITION) {
            return false;
        }
        if (!(parent.getAdapter() instanceof LRecyclerViewAdapter)) {
            return true;
        }
        LRecyclerViewAdapter adapter = (LRecyclerViewAdapter) parent.getAdapter();
        return !adapter.isRefreshHeader(position) && !adapter.isHeader(position) && !adapter.isFooter(position);
    }

    /** The width of the vertical line right of child: none in the last column. */
    private int rightGap(RecyclerView parent, View child) {
        if (!(parent.getLayoutManager() instanceof GridLayoutManager)) {
            return 0;
        }
        GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) child.getLayoutParams();
        int spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        return lp.getSpanIndex() + lp.getSpanSize() < spanCount ? vertical : 0;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (isItem(parent, view)) {
            outRect.set(0, 0, rightGap(parent, view), horizontal);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!isItem(parent, child)) {
                continue;
            }
            int right = child.getRight() + rightGap(parent, child);
            c.drawRect(child.getLeft(), child.getBottom(), right, child.getBottom() + horizontal, paint);
            c.drawRect(child.getRight(), child.getTop(), right, child.getBottom(), paint);
        }
    }

    public static class Builder {
        private final Context context;
        private int horizontal;
        private int vertical;
        private int color;

        public Builder(Context context) {
            this.context = context;
        }

        /** Thickness of the line under each item, from a dimension resource. */
        public Builder setHorizontal(int dimenRes) {
            horizontal = context.getResources().getDimensionPixelSize(dimenRes);
            return this;
        }

        /** Thickness of the line between columns, from a dimension resource. */
        public Builder setVertical(int dimenRes) {
            vertical = context.getResources().getDimensionPixelSize(dimenRes);
            return this;
        }

        public Builder setColorResource(int colorRes) {
            color = ContextCompat.getColor(context, colorRes);
            return this;
        }

        public GridItemDecoration build() {
            return new GridItemDecoration(this);
        }
    }
}
