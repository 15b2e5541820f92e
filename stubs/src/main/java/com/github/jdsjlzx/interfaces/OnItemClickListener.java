// Stand-in for the LRecyclerView library (com.github.jdsjlzx): only the members this app calls.
package com.github.jdsjlzx.interfaces;

import android.view.View;

/** A tap on a list item; position is the item's index in the wrapped (inner) adapter. */
public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
