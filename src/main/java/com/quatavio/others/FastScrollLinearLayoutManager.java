/*
 * Linear layout manager whose smooth scrolls run at an adjustable rate held in speedFactor. Each
 * smoothScrollToPosition creates a LinearSmoothScroller that reads the factor and borrows this
 * manager's scroll vector.
 */
package com.quatavio.others;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

/**
 * 可调节平滑滚动速度的 LinearLayoutManager
 */

public class FastScrollLinearLayoutManager extends LinearLayoutManager {
    /**
     * Milliseconds per pixel before the division by density. Neither constructor changes it, so
     * scrolls run at 0.03 divided by density until one of the setters runs.
     */
    private float speedFactor = 0.03f;
    private Context context;

    public FastScrollLinearLayoutManager(Context context) {
        super(context);
        this.context = context;
    }

    public FastScrollLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        this.context = context;
    }

    public void updateScrollSpeed() {
        // Density cancels in calculateSpeedPerPixel, leaving 0.3 ms per pixel, so 1000 pixels take
        // about 300 ms.
        speedFactor = 0.3f * context.getResources().getDisplayMetrics().density;
    }

    public void resetScrollSpeed() {
        // Leaves 0.0001 ms per pixel, making the scroll almost instant.
        speedFactor = 0.0001f * context.getResources().getDisplayMetrics().density;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller linearSmoothScroller =
                new LinearSmoothScroller(recyclerView.getContext()) {
                    @Override
                    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                        return speedFactor / displayMetrics.density;
                    }

                    @Override
                    public PointF computeScrollVectorForPosition(int targetPosition) {
                        // The scroller asks the layout manager for the direction, so orientation
                        // and reverseLayout are honoured.
                        return FastScrollLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
                    }
                };
        linearSmoothScroller.setTargetPosition(position);
        startSmoothScroll(linearSmoothScroller);
    }

}
