/*
 * Text field that shows a 30 by 30 dp clear icon on its right only while it holds text, and
 * empties itself when a touch is released over that icon. A TextWatcher calls updateClearIcon
 * after every edit, then forwards the full text to the optional after-text listener. Emptying the
 * field, by the icon or by typing, removes the icon and calls the optional delete listener.
 */
package com.quatavio.controllers;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.quatavio.shoppingguide.R;
import com.quatavio.util.DensityUtil;

/**
 * EditTextWithClear displays an optional "X" on the right to clear the text
 *
 */
public class EditTextWithClear extends EditText {

    public interface OnDeleteClickListener {
        public void onClear();
    }
    public interface OnAfterTextChangedListener {
        public void onAfterTextChanged(String s);
    }
    /**
     * The right edge of its bounds also sets the width of the tap zone in onTouchEvent.
     */
    private Drawable clearIcon;
    private OnDeleteClickListener   deleteListener;
    private OnAfterTextChangedListener textChangedListener;

    public EditTextWithClear(Context context) {
        super(context);
        initView();
    }

    public EditTextWithClear(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public EditTextWithClear(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        clearIcon = ContextCompat.getDrawable(getContext(), R.mipmap.edittext_clear);
        int right = DensityUtil.dpToPx(getContext(), 30.0f);
        int bottom = DensityUtil.dpToPx(getContext(), 30.0f);

        clearIcon.setBounds(0,0,right,bottom);
        // afterTextChanged runs after every edit, including the setText("") from clearText, so
        // clearing reaches updateClearIcon and the delete listener through this path.
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                updateClearIcon();
                if (textChangedListener != null) {
                    textChangedListener.onAfterTextChanged(EditTextWithClear.this.getText().toString());
                }
            }
        });
        // Sets the icon state for any text the superclass constructor applied from XML, since the
        // watcher is added only afterwards; deleteListener is still null here, so no callback
        // fires.
        updateClearIcon();
    }


    private void updateClearIcon() {
        // Any length-zero state calls onClear, not only a tap on the icon, so typing and then
        // deleting every character also notifies the listener.
        if (length() == 0) {
            setCompoundDrawables(null,null,null,null);
            if (deleteListener != null) {
                deleteListener.onClear();
            }
        } else {
            setCompoundDrawables(null, null, clearIcon, null);
        }
    }

    public void clearText() {
        // An already empty field is left alone, which avoids a redundant change event and a second
        // onClear.
        if (length() > 0) {
            setText("");
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (clearIcon != null) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // check if X / clear button was pressed
                int x = (int) event.getRawX();
                int y = (int) event.getRawY();
                Rect r = new Rect();
                getGlobalVisibleRect(r);
                // The hit zone is the right strip of the on-screen visible rectangle, as wide as
                // the icon bounds; raw coordinates keep both sides in screen space. For example, a
                // visible rect from x=100 to x=500 with 90-pixel bounds gives a zone from x=410 to
                // x=500 over the full height.
                r.left = r.right - clearIcon.getBounds().right;
                if (r.contains(x, y)) {
                    clearText();
                }
            }
        }
        // The event still goes to EditText, so a tap on the icon also focuses the field and moves
        // the cursor as usual.
        return super.onTouchEvent(event);
    }

    /**
     * Set listener for after text changing
     */
    public void setOnAfterTextChanged(OnAfterTextChangedListener listener) {
        this.textChangedListener = listener;
    }

    /**
     * Set listener for X clear action for the icon
     */
    public void setOnDeleteClickListener(OnDeleteClickListener listener) {
        this.deleteListener = listener;
    }
}
