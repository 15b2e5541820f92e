/*
 * Extends the support pager so that touch paging can be switched off, and so that page callbacks
 * can go to the three-method PageListener. Both touch overrides check canHorizontalScroll first.
 * When it is false, the base pager gets no touch events at all: interception returns false, so
 * touches go on to child views, and the pager's own handling reports them as not consumed. Only
 * the touch path reads the flag.
 */
package com.quatavio.controllers.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Support ViewPager whose swiping can be switched off, with a short form of the page listener.
 */
public class ViewPager extends android.support.v4.view.ViewPager {
    private boolean canHorizontalScroll = true;

    /**
     * The support pager's page-change callbacks, handed on one for one.
     */
    public interface PageListener {
        void onPageSelected(int position);

        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageScrollStateChanged(int state);
    }

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The flag takes effect from the next touch event. Calling setCurrentItem still changes pages,
     * because it does not go through the touch overrides.
     */
    public void setCanHorizontalScroll(boolean canHorizontalScroll) {
        this.canHorizontalScroll = canHorizontalScroll;
    }

    /**
     * Each call adds one more wrapper through addOnPageChangeListener, so earlier listeners keep
     * firing too. The listener is called without a null check.
     */
    public void setOnPageChangeListener(final PageListener listener) {
        addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                listener.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                listener.onPageScrollStateChanged(state);
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return canHorizontalScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return canHorizontalScroll && super.onTouchEvent(ev);
    }
}
