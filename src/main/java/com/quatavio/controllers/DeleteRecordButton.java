/*
 * Button that shows the search_delete_record_button_selector drawable at its left, sized 20 by 20
 * dp. Every constructor sets it up the same way.
 */
package com.quatavio.controllers;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.Button;

import com.quatavio.shoppingguide.R;
import com.quatavio.util.DensityUtil;

/**
 * DeleteRecordButton has a preset drawable icon
 *
 */
public class DeleteRecordButton extends Button {

    private Drawable icon;

    public DeleteRecordButton(Context context) {
        super(context);
        initIcon();
    }

    public DeleteRecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initIcon();
    }

    public DeleteRecordButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initIcon();
    }

    private void initIcon() {
        int right = DensityUtil.dpToPx(getContext(), 20.0f);
        int bottom = DensityUtil.dpToPx(getContext(), 20.0f);
        icon = ContextCompat.getDrawable(getContext(),
                R.drawable.search_delete_record_button_selector);
        // A freshly loaded drawable has empty bounds, and setCompoundDrawables uses the bounds as
        // given, so skipping this would draw nothing.
        icon.setBounds(0,0,right,bottom);
        applyIcon();
    }

    private void applyIcon() {
        // Only the left slot is filled; the nulls clear any top, right or bottom drawable set from
        // XML.
        this.setCompoundDrawables(icon,null,null,null);
    }

}
