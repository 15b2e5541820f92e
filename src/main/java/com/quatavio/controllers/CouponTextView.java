/*
 * Compound view that inflates the coupon_textview layout into itself and shows one label whose
 * text and size come from XML attributes or from the setters. Every constructor routes through
 * applyAttributes. When the global YXApplication.hideRebate flag is set, that method hides the
 * whole view; otherwise it builds the child TextView. The setters check the same flag, so they
 * touch textView only when it was created.
 */
package com.quatavio.controllers;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatavio.apps.YXApplication;
import com.quatavio.shoppingguide.R;
import com.quatavio.util.DensityUtil;

public class CouponTextView extends LinearLayout {

    private String couponText;
    private TextView textView;
    private float couponTextSize;
    private Context context;

    public CouponTextView(final Context context) {
        super(context);
        applyAttributes(context,null);
    }
    public CouponTextView(final Context context, final AttributeSet attrs) {
        super(context,attrs);
        applyAttributes(context,attrs);
    }

    public CouponTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context,attrs,defStyle);
        applyAttributes(context,attrs);
    }

    /**
     * Runs once per construction. When hideRebate is true, nothing is inflated and textView stays
     * null, so every later update has to be guarded by the same flag.
     */
    private void applyAttributes(final Context context, final AttributeSet attrs){
        this.context=context;
        if (YXApplication.hideRebate) {
            this.setVisibility(GONE);
        } else {
            final TypedArray values=
                    context.obtainStyledAttributes(attrs, R.styleable.CouponTextView);
            couponText = values.getString(R.styleable.CouponTextView_couponText);
            // A missing attribute yields null, which is normalised to empty so the label starts
            // blank rather than null.
            if (couponText == null) {
                couponText = "";
            }
            // 10 is both the default and a sentinel. A size of exactly 10 is used unchanged; any
            // other value goes through DensityUtil.dpToPx.
            couponTextSize = values.getDimension(R.styleable.CouponTextView_couponTextSize, 10);
            if (couponTextSize != 10) {
                couponTextSize = DensityUtil.dpToPx(context,couponTextSize);
            }
            final LayoutInflater inflater=
                    (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Passing true for attachToRoot makes the layout's views children of this view, so
            // findViewById on the next line searches this view's own children.
            inflater.inflate(R.layout.coupon_textview, this, true);
            textView = (TextView)findViewById(R.id.coupon_textview_text);
            // setTextSize(float) treats the value as scaled pixels (sp).
            textView.setTextSize(couponTextSize);
            textView.setText(couponText);
            // The array is recycled only in this branch because only this branch obtains it.
            values.recycle();
        }
    }

    /**
     * @return the couponText
     */
    public String getCouponText() {
        return couponText;
    }

    /**
     * @return the couponTextSize
     */
    public float getCouponTextSize() {
        return couponTextSize;
    }

    /**
     * @param couponText the couponText to set
     */
    public void setCouponText(String couponText) {
        // With hideRebate set, textView was never assigned, so the guard skips both the field and
        // the view and the stored value stays unchanged.
        if (!YXApplication.hideRebate) {
            this.couponText = couponText;
            textView.setText(couponText);
        }
    }

    /**
     * @param couponTextSize the couponTextSize to set
     */
    public void setCouponTextSize(float couponTextSize) {
        if (!YXApplication.hideRebate) {
            this.couponTextSize = couponTextSize;
            // Unlike construction, the size is passed straight through with no dpToPx conversion.
            textView.setTextSize(couponTextSize);
        }
    }
}
