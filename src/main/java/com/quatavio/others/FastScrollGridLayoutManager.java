/*
 * Grid layout manager whose smooth scrolls run at an adjustable rate held in speedFactor. Each
 * smoothScrollToPosition builds a LinearSmoothScroller that reads the current factor and reuses
 * this manager's scroll vector.
 */
package com.quatavio.others;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

/**
 * 可调节平滑滚动速度的 GridLayoutManager
 */

public class FastScrollGridLayoutManager extends GridLayoutManager {
    /**
     * Milliseconds per pixel before the division by screen density, so larger values scroll
     * slower. The four-argument constructor keeps 0.03, which gives 0.015 ms per pixel at density
     * 2.
     */
    private float speedFactor = 0.03f;
    private Context context;


    public FastScrollGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
        this.context = context;
    }


    public FastScrollGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
        this.context = context;
        // Only this constructor applies the 0.1 factor at creation.
        updateScrollSpeed();
    }

    public void updateScrollSpeed() {
        // Multiplying by density cancels the later division, giving a flat 0.1 ms per pixel: 1000
        // pixels take about 100 ms on any screen.
        speedFactor = 0.1f * context.getResources().getDisplayMetrics().density;
    }

    public void resetScrollSpeed() {
        // Same scheme with 0.0001 ms per pixel, so the scroll finishes almost at once.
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
                        return FastScrollGridLayoutManager.this.computeScrollVectorForPosition(targetPosition);
                    }
                };
        linearSmoothScroller.setTargetPosition(position);
        startSmoothScroll(linearSmoothScroller);
    }

}
