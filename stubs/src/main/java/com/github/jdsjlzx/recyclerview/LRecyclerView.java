// Stand-in for the LRecyclerView library (com.github.jdsjlzx): only the members this app calls.
package com.github.jdsjlzx.recyclerview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * A RecyclerView for an LRecyclerViewAdapter: with a GridLayoutManager, the adapter's refresh
 * header, header views and footer views take a whole row. This app pulls to refresh and loads
 * more through PtrFrameLayout and gives the list no refresh or load-more listener of its own, so
 * the list's own refresh header stays closed and it has no load-more footer: the switches and
 * refreshComplete below have nothing to open or close.
 */
public class LRecyclerView extends RecyclerView {

    public LRecyclerView(Context context) {
        super(context);
    }

    public LRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPullRefreshEnabled(boolean enabled) {
    }

    public void setLoadMoreEnabled(boolean enabled) {
    }

    public void refreshComplete(int pageSize) {
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        spanWrapperRows();
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        spanWrapperRows();
    }

    /**
     * The adapter's refresh row (position 0) has no height, so the list is at its top while its
     * first row on screen is that row or the one after it, shown from the top edge.
     */
    @Override
    public boolean canScrollVertically(int direction) {
        View first = getChildAt(0);
        if (direction < 0 && first != null && getAdapter() instanceof LRecyclerViewAdapter
                && getChildAdapterPosition(first) <= 1 && first.getTop() >= getPaddingTop()) {
            return false;
        }
        return super.canScrollVertically(direction);
    }

    private void spanWrapperRows() {
        if (getLayoutManager() instanceof GridLayoutManager && getAdapter() instanceof LRecyclerViewAdapter) {
            final GridLayoutManager grid = (GridLayoutManager) getLayoutManager();
            final LRecyclerViewAdapter adapter = (LRecyclerViewAdapter) getAdapter();
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    boolean wrapperRow = adapter.isRefreshHeader(position) || adapter.isHeader(position)
                            || adapter.isFooter(position);
                    return wrapperRow ? grid.getSpanCount() : 1;
                }
            });
        }
    }
}
