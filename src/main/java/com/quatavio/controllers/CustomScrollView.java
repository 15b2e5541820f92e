package com.quatavio.controllers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * {@link ScrollView} - based component that allows handling scroll ending.
 */
public class CustomScrollView extends ScrollView {
    /**
     * OnBottomReachedListener interface
     */
    public static interface OnBottomReachedListener {
        public abstract void onBottomReached();
    }

    /**
     * Listener for the component
     */
    private OnBottomReachedListener scrollListener;
    /**
     * Hit count for suspicious calls
     */
    private int bottomHitCount;

    public CustomScrollView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Clear listener for the component
     */
    public void clearOnBottomListener() {
        scrollListener = null;
    }

    /**
     * Set scroll listener for the component
     *
     * @param listener
     *            OnBottomReachedListener
     */
    public void setOnBottomListener(final OnBottomReachedListener listener) {
        scrollListener = listener;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View#onScrollChanged(int, int, int, int)
     */
    @Override
    protected void onScrollChanged(final int l, final int t, final int oldl,
                                   final int oldt) {
        /**
         * There might be only one child
         */
        final View view = getChildAt(0);
        /**
         * Check if the current scroll position is bottom of the scroll view
         */
        if (getHeight() + getScrollY() == view.getHeight()) {
            // Bottom means viewport height plus scroll offset equals the child's height, for
            // example 800 + 1200 == 2000. The match must be exact. A run of consecutive events at
            // the bottom notifies the listener once. Leaving the bottom resets the count, so the
            // next arrival notifies again.
            bottomHitCount++;
            /**
             * The callback will only be called on the first execution of scroll
             */
            if (bottomHitCount == 1 && scrollListener != null) {
                scrollListener.onBottomReached();
            }
        } else {
            bottomHitCount = 0;
        }
    }
}
