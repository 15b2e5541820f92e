// Stand-in for the RollViewPager library (com.jude.rollviewpager): only the members this app calls.
package com.jude.rollviewpager;

/** A tap on the current page; position is the page's index in the data (for a loop, 0..getRealCount()-1). */
public interface OnItemClickListener {
    void onItemClick(int position);
}
