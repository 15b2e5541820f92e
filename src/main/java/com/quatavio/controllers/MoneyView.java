/*
 * Prefixes a yuan sign to a price string. Only setMoneyText adds the sign, so a plain setText
 * shows the text bare.
 */
package com.quatavio.controllers;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A price shown after the yuan sign.
 */
public class MoneyView extends TextView {

    public MoneyView(Context context) {
        super(context);
    }

    public MoneyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMoneyText(String price) {
        setText("¥" + price);
    }
}
