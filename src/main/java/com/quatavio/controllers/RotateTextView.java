/*
 * A TextView that draws its content rotated by degrees around a fixed pivot and measures itself
 * square, with its height forced to equal its measured width. The angle comes from a dimension
 * attribute. It is read in pixels and converted back with px2dp, so an attribute of 45dp yields 45
 * degrees. The one-argument constructor reads no attributes, leaving degrees at 0 and the gravity
 * unchanged.
 */
package com.quatavio.controllers;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.quatavio.shoppingguide.R;
import com.quatavio.util.DensityUtil;

public class RotateTextView extends TextView {
    private static final int DEFAULT_DEGREES = 0;

    private int degrees;

    public RotateTextView(Context context) {
        super(context, null);
    }

    public RotateTextView(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.textViewStyle);
        setGravity(Gravity.CENTER);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RotateTextView);
        degrees = typedArray.getDimensionPixelSize(R.styleable.RotateTextView_degrees, DEFAULT_DEGREES);
        // The px2dp conversion is skipped for 0, the default.
        if (degrees != DEFAULT_DEGREES) {
            degrees = DensityUtil.px2dp(context, degrees);
        }
        typedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // save and restore keep the translate and rotate from affecting anything drawn on this
        // canvas afterwards.
        canvas.save();
        canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
        canvas.rotate(degrees, getWidth() / 1.45f, getHeight() / 1.45f);
        super.onDraw(canvas);
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }

    /**
     * This does not invalidate the view, so the new angle appears on the next redraw.
     */
    public void setDegrees(int degrees) {
        this.degrees = degrees;
    }
}
