/*
 * Inflates rebate_textview into itself and shows a logo text and a point text at one shared text
 * size. The values come from RebateTextView attributes, with fallbacks when an attribute is
 * absent. The global YXApplication.hideRebate flag is checked in init. When the flag is set, the
 * view is GONE, nothing is inflated, and the child TextViews stay null. Each setter checks the
 * same flag before touching those children and updating the stored value.
 */
package com.quatavio.controllers;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatavio.apps.YXApplication;
import com.quatavio.shoppingguide.R;
import com.quatavio.util.DensityUtil;

public class RebateTextView extends LinearLayout {

    private Context context;
    private TextView logoTextView;
    private TextView pointTextView;

    /**
     * These fields mirror what the children show, so the getters return the last applied values,
     * not text read back from the views.
     */
    private String logoText;
    private String pointText;
    /**
     * Stored in sp, the unit that TextView.setTextSize(float) takes.
     */
    private float rebateTextSize;

    /**
     * Without attributes, init takes the fallback texts and size.
     */
    public RebateTextView(Context context) {
        super(context);
        init(context, null);
    }

    public RebateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RebateTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        // While hidden, the fields keep their defaults: both texts null and a size of 0.
        if (YXApplication.hideRebate) { // 全部隐藏返利
            setVisibility(View.GONE);
        } else {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RebateTextView);
            this.logoText = typedArray.getString(R.styleable.RebateTextView_rebateLogo);
            if (this.logoText == null) {
                // The fallback logo text, used when the attribute is absent.
                this.logoText = "奖";
            }
            this.pointText = typedArray.getString(R.styleable.RebateTextView_rebatePoint);
            if (this.pointText == null) {
                this.pointText = "？";
            }
            // getDimension returns pixels, but the fallback of 10 is used directly as sp. Any
            // other value is converted: 30px at a scaled density of 3 becomes 10 sp. A declared
            // size that resolves to exactly 10px is also kept as 10 sp unconverted.
            this.rebateTextSize = typedArray.getDimension(R.styleable.RebateTextView_rebateSize, 10);
            if (this.rebateTextSize != 10) {
                this.rebateTextSize = DensityUtil.px2sp(context, this.rebateTextSize);
            }
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.rebate_textview, this, true);
            this.logoTextView = (TextView) findViewById(R.id.rebate_textview_logoText);
            this.pointTextView = (TextView) findViewById(R.id.rebate_textview_pointText);
            this.logoTextView.setTextSize(this.rebateTextSize);
            this.logoTextView.setText(logoText);
            this.pointTextView.setTextSize(this.rebateTextSize);
            this.pointTextView.setText(String.valueOf(pointText));
            // Recycled only after every attribute has been read. In the hidden branch no
            // TypedArray is obtained, so there is nothing to recycle.
            typedArray.recycle();
        }
    }

    public String getLogoText() {
        return logoText;
    }

    public String getPointText() {
        return pointText;
    }

    public float getRebateTextSize() {
        return rebateTextSize;
    }

    public void setLogoText(String logoText) {
        if (!YXApplication.hideRebate) { // 金额不隐藏的情况才有效
            this.logoText = logoText;
            this.logoTextView.setText(logoText);
        }
    }

    public void setPointText(String pointText) {
        if (!YXApplication.hideRebate) { // 金额不隐藏的情况才有效
            this.pointText = pointText;
            this.pointTextView.setText(String.valueOf(pointText));
        }
    }

    /**
     * The size is taken in sp and applied to both children, so the two texts always share one
     * size.
     */
    public void setRebateTextSize(float rebateTextSize) {
        if (!YXApplication.hideRebate) { // 金额不隐藏的情况才有效
            this.rebateTextSize = rebateTextSize;
            this.logoTextView.setTextSize(rebateTextSize);
            this.pointTextView.setTextSize(rebateTextSize);
        }
    }
}
