/*
 * GridView that always reports its full content height. Each measure pass swaps the height spec
 * for AT_MOST Integer.MAX_VALUE >> 2, so the grid sizes to all its rows.
 */
package com.quatavio.controllers;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class CustomizeGridView extends GridView {

    public CustomizeGridView(Context context) {
        super(context);
    }

    public CustomizeGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomizeGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Shifting right by two keeps the size within MeasureSpec's size bits, because the top two
        // bits hold the mode.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
