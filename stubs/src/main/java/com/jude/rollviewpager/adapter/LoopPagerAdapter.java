// Stand-in for the RollViewPager library (com.jude.rollviewpager): only the members this app calls.
package com.jude.rollviewpager.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.jude.rollviewpager.RollPagerView;

/**
 * Repeats getRealCount() pages so they can be swiped round in both directions: with more than one
 * page it reports LOOPS times as many, and page p shows getView(container, p % getRealCount()).
 * RollPagerView starts it in the middle, on a page showing item 0.
 */
public abstract class LoopPagerAdapter extends DynamicPagerAdapter {
    private static final int LOOPS = 1000;

    /** The view needs no hold here: RollPagerView.setAdapter puts a loop adapter on its middle page. */
    public LoopPagerAdapter(RollPagerView viewPager) {
    }

    public abstract int getRealCount();

    @Override
    public int getCount() {
        int real = getRealCount();
        return real > 1 ? real * LOOPS : real;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = getView(container, position % getRealCount());
        container.addView(view);
        return view;
    }
}
