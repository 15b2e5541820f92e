// Stand-in for the RollViewPager library (com.jude.rollviewpager): only the members this app calls.
package com.jude.rollviewpager.hintview;

/** The page indicator a RollPagerView shows over its pages; implementations are Views. */
public interface HintView {
    /** The number of pages to indicate; the current one becomes 0. */
    void initView(int count);

    void setCurrent(int position);
}
