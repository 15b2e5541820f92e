/*
 * Inflates tab_button_layout into itself and fills an icon, a title and a badge from TabButton
 * attributes. The view keeps a default and a selected value for both the icon and the text color.
 * setIconStatus and setTextColorStatus switch between them. At construction it shows the selected
 * values. setIconDefault, setIconSelected and the two color setters only store values, which take
 * effect on the next status call. Only the constructors that take attributes run init.
 */
package com.quatavio.controllers;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatavio.shoppingguide.R;
import com.quatavio.util.DensityUtil;

/**
 * Tab item with an icon, a title and a badge, configured from R.styleable.TabButton
 * attributes.
 */
public class TabButton extends LinearLayout {

    /**
     * A badge equal to this value shows the badge background as a 12dp square with no new text,
     * instead of showing the string.
     */
    public static final String NIL_BADGE_TAG = "nil_name";

    private String badge;

    private boolean clickEffect;

    private Drawable iconDefault;
    private Drawable iconSelected;

    private int textColorDefault;
    private int textColorSelected;

    private ImageView iconView;
    private TextView titleText;
    private TextView badgeView;

    private float iconSize;

    private String text;

    protected RelativeLayout container;

    private Context context;

    public TabButton(Context context) {
        super(context, null);
    }

    public TabButton(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }

    public TabButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TabButton);

        this.text = typedArray.getString(R.styleable.TabButton_text);

       // As in the other views, 10 is taken as sp unconverted, and any other size is pixels
       // converted to sp.
       float textSize = typedArray.getDimension(R.styleable.TabButton_textSize, 10);
        if (textSize != 10) {
            textSize = DensityUtil.px2sp(context, textSize);
        }

        textColorSelected = typedArray.getColor(R.styleable.TabButton_textColorSelected, Color.WHITE);
        textColorDefault = typedArray.getColor(R.styleable.TabButton_textColorDefault, Color.WHITE);
        // White doubles as the "unset" marker. With a selected color of white and a default of
        // red, the selected color becomes red.
        if (textColorSelected == Color.WHITE) {
            textColorSelected = textColorDefault;
        }

        iconSelected = typedArray.getDrawable(R.styleable.TabButton_iconSelected);
        iconDefault = typedArray.getDrawable(R.styleable.TabButton_iconDefault);
        // With no selected icon, both states share the default icon.
        if (iconSelected == null) {
            iconSelected = iconDefault;
        }

        // The opposite of the text size: the fallback 30 is treated as dp and converted to pixels
        // (90px at density 3), while other values are already pixels from getDimension.
        iconSize = typedArray.getDimension(R.styleable.TabButton_iconSize, 30);
        if (iconSize == 30) {
            iconSize = DensityUtil.dp2px(context, iconSize);
        }

        badge = typedArray.getString(R.styleable.TabButton_badge);

        clickEffect = typedArray.getBoolean(R.styleable.TabButton_clickEffect, false);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.tab_button_layout, this, true);

        this.iconView = (ImageView) findViewById(R.id.tab_button_image);
        ViewGroup.LayoutParams layoutParams = iconView.getLayoutParams();
        // The inflated layout params are changed in place before the first layout, so no extra
        // layout request is made here.
        if (layoutParams != null) {
            layoutParams.width = (int) iconSize;
            layoutParams.height = (int) iconSize;
        }
        this.iconView.setImageDrawable(iconSelected);

        this.titleText = (TextView) findViewById(R.id.tab_button_text);
        this.titleText.setText(text);
        this.titleText.setTextSize(textSize);
        this.titleText.setTextColor(textColorSelected);

        this.badgeView = (TextView) findViewById(R.id.tab_button_badge);
        // Runs after badgeView is found, because setBadgeNumber writes to it directly.
        setBadgeNumber(this.badge);

        typedArray.recycle();

        container = (RelativeLayout) findViewById(R.id.tab_button_relativeLayout);

        // setOnClickListener(null) still marks the view clickable, so it receives press states
        // without a listener. Without clickEffect, the container background is cleared instead.
        if (clickEffect) {
            setOnClickListener(null);
        } else {
            container.setBackgroundColor(Color.TRANSPARENT);
        }

    }

    /**
     * Reads the TextView, so it reflects setText calls, unlike the text field, which holds only
     * the attribute value.
     */
    public String getText() {
        return this.titleText.getText().toString();
    }

    /**
     * A null or empty badge clears both the background and the text. Any other value shows the
     * badge background, then either sets the text or, for NIL_BADGE_TAG, resizes the badge to
     * 12dp.
     */
    public void setBadgeNumber(String badge) {
        if (badge == null || badge.length() == 0) { // 清除标签徽章
            this.badgeView.setBackgroundColor(Color.TRANSPARENT);
            this.badgeView.setText("");
        } else {
            this.badgeView.setBackgroundResource(R.drawable.badge_bg);
            if (!NIL_BADGE_TAG.equals(badge)) {
                this.badgeView.setText(badge);
            } else {
                int px = DensityUtil.dp2px(context, 12.0F);

                ViewGroup.LayoutParams layoutParams = badgeView.getLayoutParams();
                layoutParams.width = px;
                layoutParams.height = px;
            }
        }
    }

    public void setIconDefault(Drawable iconDefault) {
        this.iconDefault = iconDefault;
    }

    public void setIconSelected(Drawable iconSelected) {
        this.iconSelected = iconSelected;
    }

    /**
     * Both branches test iconSelected, so when it is null the icon stays as it is in either state.
     */
    public void setIconStatus(boolean selected) {
        if (selected) {
            if (iconSelected != null) {
                this.iconView.setImageDrawable(iconSelected);
            }
        } else {
            if (iconSelected != null) {
                this.iconView.setImageDrawable(iconDefault);
            }
        }
    }

    public void setImageResource(int resId) {
        this.iconView.setImageResource(resId);
    }

    public void setText(String text) {
        this.titleText.setText(text);
    }

    public void setTextColor(int color) {
        this.titleText.setTextColor(color);
    }

    public void setTextColorDefault(int textColorDefault) {
        this.textColorDefault = textColorDefault;
    }

    public void setTextColorSelected(int textColorSelected) {
        this.textColorSelected = textColorSelected;
    }

    public void setTextColorStatus(boolean selected) {
        if (selected) {
            this.titleText.setTextColor(textColorSelected);
        } else {
            this.titleText.setTextColor(textColorDefault);
        }
    }

    /**
     * The value is in sp, as with TextView.setTextSize(float).
     */
    public void setTextSize(float textSize) {
        this.titleText.setTextSize(textSize);
    }

}
