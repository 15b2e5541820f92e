/*
 * A Button that shows the search_button_selector drawable as its left compound drawable, at a
 * fixed size of 35dp square. All three constructors apply the icon after the superclass is set up.
 */
package com.quatavio.controllers;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.Button;

import com.quatavio.shoppingguide.R;
import com.quatavio.util.DensityUtil;

public class SearchButton extends Button{

    private Drawable icon;

    public SearchButton(Context context) {
        super(context);
        initIcon();
    }

    public SearchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initIcon();
    }

    public SearchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initIcon();
    }

    private void initIcon() {
        final int width = DensityUtil.dp2px(getContext(), 35.0F);
        final int height = DensityUtil.dp2px(getContext(), 35.0F);

        icon = ContextCompat.getDrawable(getContext(), R.drawable.search_button_selector);
        // setCompoundDrawables uses the drawable's bounds as given, so the bounds must be set
        // before the icon is applied.
        icon.setBounds(0, 0, width, height);

        applyIcon();
    }

    private void applyIcon() {
        setCompoundDrawables(icon, null, null, null);
    }

}
