/*
 * Search field that always shows a search icon on its left and adds a 45 by 30 dp delete icon on
 * its right while text is present. A TextWatcher calls updateDrawables after each edit, then hands
 * the whole text to the optional after-text listener. An empty field fires the optional delete
 * listener. A touch released over the right part of the delete icon empties the field.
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
 * Customized component - based EditText.
 * It displays "X" to clear the text when there is one.
 *
 */
public class EditTextWithDelete extends EditText {

    public interface OnDeleteClickListener {
        public void onClear();
    }
    public interface OnAfterTextChangedListener {
        public void onAfterTextChanged(String s);
    }
    private Drawable clearIcon;
    private Drawable searchIcon;
    private OnDeleteClickListener   deleteListener;
    private OnAfterTextChangedListener textChangedListener;

    public EditTextWithDelete(Context context) {
        super(context);
        initView();
    }

    public EditTextWithDelete(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public EditTextWithDelete(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        clearIcon = ContextCompat.getDrawable(getContext(), R.mipmap.edittext_delete_big);
        int right = DensityUtil.dpToPx(getContext(), 45.0f);
        int bottom = DensityUtil.dpToPx(getContext(), 30.0f);

        // The bounds are wider than tall, and onTouchEvent reads the right edge back as the icon
        // width.
        clearIcon.setBounds(0,0,right,bottom);

        searchIcon = ContextCompat.getDrawable(getContext(),
                R.mipmap.search_button_unselected);
        // Reuses the 30 dp value for both sides, so the search icon is square.
        searchIcon.setBounds(0,0,bottom, bottom);


        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after){}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                updateDrawables();
                if (textChangedListener != null) {
                    textChangedListener.onAfterTextChanged(EditTextWithDelete.this.getText().toString());
                }
            }
        });
        // Applies the icons once for any text set from XML, since the watcher reacts only to later
        // edits; without this the search icon would be missing until the first change.
        updateDrawables();
    }


    private void updateDrawables() {
        if (length() == 0) {
            // The search icon is kept in both branches; only the right slot toggles.
            setCompoundDrawables(searchIcon,null,null,null);
            if (deleteListener != null) {
                deleteListener.onClear();
            }
        } else {
            setCompoundDrawables(searchIcon, null, clearIcon, null);
        }
    }

    public void clearText() {
        // An empty field is left alone, so no extra change event or onClear is fired.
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
                // Only the right two thirds of the icon width count as a hit. Multiplication runs
                // before division, so with right=135 pixels the zone is 135*2/3 = 90 pixels wide,
                // and integer division drops any remainder.
                r.left = r.right - clearIcon.getBounds().right * 2/3;
                if (r.contains(x, y)) {
                    clearText();
                }
            }
        }
        // Returning the superclass result keeps normal EditText touch handling for every event,
        // hits included.
        return super.onTouchEvent(event);
    }

    /**
     * Set listener for text change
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
