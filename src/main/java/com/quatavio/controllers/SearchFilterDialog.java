/*
 * Lets the user edit a search filter in a CustomDialog, covering coupon-only, two platform toggles
 * and a price range, and reports the result to a FilterCallback. showFilterDialog copies the
 * incoming ItemState into fields, which the controls' listeners then change. createView must run
 * after that copy because it paints the toggle buttons from those fields. submit builds a new
 * ItemState from the fields and the text boxes and tells the callback whether it differs from the
 * opening filter. Both buttons submit: one with the current choices, the other after clearing
 * them.
 */
package com.quatavio.controllers;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatavio.model.AppInfo;
import com.quatavio.model.ItemState;
import com.quatavio.util.CommonUtils;
import com.quatavio.shoppingguide.R;

import java.math.BigInteger;

public class SearchFilterDialog {
    /**
     * The filter the dialog opened with, kept only for the comparison in submit.
     */
    private ItemState filter;
    private TextView taobaoButton, tmallButton;
    private EditText startPriceInput, endPriceInput;
    private CheckBox checkBox;
    private LinearLayout couponLayout, priceLayout;
    private Activity activity;
    /**
     * Carried through unchanged from the opening filter; no control here edits it.
     */
    private int sortType;
    /**
     * Working copies of the filter's flags, changed by the controls and read by submit.
     */
    private boolean taobaoSelected, tmallSelected, checkedOnly, hidePrice;

    /**
     * Each call uses a new instance, so no state carries over between dialogs.
     */
    public static void showFilter(Activity activity, ItemState filter, final FilterCallback callback) {
        SearchFilterDialog dialog = new SearchFilterDialog();
        dialog.showFilterDialog(activity, filter, callback);
    }

    private void submit(FilterCallback callback) {

        // A new object is built so the opening filter stays untouched as the comparison baseline.
        ItemState filter = new ItemState();
        filter.sortType = sortType;
        filter.couponOnly = checkedOnly;
        filter.taobaoSelected = taobaoSelected;
        filter.tmallSelected = tmallSelected;
        filter.hidden = hidePrice;

        String startPrice = startPriceInput.getText().toString();
        String endPrice = endPriceInput.getText().toString();
        // swap the bounds when they were entered in reverse order
        if (CommonUtils.isAllDigits(startPrice) && CommonUtils.isAllDigits(endPrice)) {
            // BigInteger takes digit strings of any length without overflow; for example, 500 and
            // 20 come out as 20 and 500. If either box fails the digit check, both strings pass
            // through unchanged.
            BigInteger start = new BigInteger(startPrice);
            BigInteger end = new BigInteger(endPrice);
            if (start.compareTo(end) > 0) {
                startPrice = String.valueOf(end);
                endPrice = String.valueOf(start);
            }
        }

        filter.startPrice = startPrice;
        filter.endPrice = endPrice;
        // mustRefresh is true when ItemState.isSame finds the new state differs from the opening
        // one.
        callback.onFilterChanged(filter, !ItemState.isSame(filter, this.filter));
    }

    public View createView(final Activity activity, ItemState filter) {
        View view = LayoutInflater.from(activity).inflate(R.layout.search_filter_dialog_view, null);
        taobaoButton = (TextView) view.findViewById(R.id.search_filter_dialog_view_taobao);
        tmallButton = (TextView) view.findViewById(R.id.search_filter_dialog_view_tmall);
        checkBox = (CheckBox) view.findViewById(R.id.search_filter_dialog_view_checkBox);
        // The box starts from the filter passed in, and its listener only updates checkedOnly.
        checkBox.setChecked(filter.couponOnly);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkedOnly = isChecked;
            }
        });
        couponLayout = (LinearLayout) view.findViewById(R.id.search_filter_dialog_view_coupon_layout);
        priceLayout = (LinearLayout) view.findViewById(R.id.search_filter_dialog_view_price_layout);
        startPriceInput = (EditText) view.findViewById(R.id.search_filter_dialog_view_startPrice);
        endPriceInput = (EditText) view.findViewById(R.id.search_filter_dialog_view_endPrice);

        // Only the selected style sets white text; an unselected button keeps the layout's text
        // color here.
        if (taobaoSelected) {
            taobaoButton.setTextColor(ContextCompat.getColor(activity, R.color.white));
            taobaoButton.setBackgroundResource(R.drawable.search_filter_button_selector);
        } else {
            taobaoButton.setBackgroundResource(R.drawable.search_filter_button_unselector);
        }

        if (tmallSelected) {
            tmallButton.setTextColor(ContextCompat.getColor(activity, R.color.white));
            tmallButton.setBackgroundResource(R.drawable.search_filter_button_selector);
        } else {
            tmallButton.setBackgroundResource(R.drawable.search_filter_button_unselector);
        }

        // The price boxes start from the opening filter's strings.
        startPriceInput.setText(filter.startPrice);
        endPriceInput.setText(filter.endPrice);

        taobaoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each toggle restyles the button from the old value and then flips the flag.
                if (taobaoSelected) {
                    taobaoButton.setTextColor(ContextCompat.getColor(activity, R.color.textColor));
                    taobaoButton.setBackgroundResource(R.drawable.search_filter_button_unselector);
                } else {
                    taobaoButton.setTextColor(ContextCompat.getColor(activity, R.color.white));
                    taobaoButton.setBackgroundResource(R.drawable.search_filter_button_selector);
                }
                taobaoSelected = !taobaoSelected;
            }
        });
        tmallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tmallSelected) {
                    tmallButton.setTextColor(ContextCompat.getColor(activity, R.color.textColor));
                    tmallButton.setBackgroundResource(R.drawable.search_filter_button_unselector);
                } else {
                    tmallButton.setTextColor(ContextCompat.getColor(activity, R.color.white));
                    tmallButton.setBackgroundResource(R.drawable.search_filter_button_selector);
                }
                tmallSelected = !tmallSelected;
            }
        });

        // A hidden filter hides the price row; hidePrice is also copied into the submitted filter.
        if (filter.hidden)
            priceLayout.setVisibility(View.GONE);

        // The coupon row is hidden when AppInfo.getCouponWith() returns 0 and the filter is not
        // hidden.
        if (AppInfo.getCouponWith() == 0 && !filter.hidden)
            couponLayout.setVisibility(View.GONE);

        return view;
    }

    public void showFilterDialog(final Activity activity, ItemState filter, final FilterCallback callback) {

        this.activity = activity;
        this.filter = filter;
        sortType = filter.sortType;
        checkedOnly = filter.couponOnly;
        taobaoSelected = filter.taobaoSelected;
        tmallSelected = filter.tmallSelected;
        hidePrice = filter.hidden;

        View view = createView(activity, filter);
        final CustomDialog.Builder builder = new CustomDialog.Builder(activity)
                .setTitle("筛选")
                .setPositiveButton("完成", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        submit(callback);
                    }
                })
                .setNegativeButton("重置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reset clears coupon-only, both toggles and both prices, then submits at
                        // once, so the dialog closes with the cleared filter applied; sortType and
                        // hidePrice keep their opening values.
                        checkedOnly = false;
                        taobaoSelected = false;
                        tmallSelected = false;

                        checkBox.setChecked(checkedOnly);
                        taobaoButton.setBackgroundResource(R.drawable.search_filter_button_unselector);
                        taobaoButton.setTextColor(ContextCompat.getColor(activity, R.color.textColor));
                        tmallButton.setBackgroundResource(R.drawable.search_filter_button_unselector);
                        tmallButton.setTextColor(ContextCompat.getColor(activity, R.color.textColor));
                        startPriceInput.setText("");
                        endPriceInput.setText("");
                        submit(callback);
                    }
                });
        builder.setCustomView(view);
        builder.show();
    }

    /**
     * mustRefresh tells the caller whether the chosen filter differs from the one it passed in.
     */
    public interface FilterCallback {
        public void onFilterChanged(ItemState newFilter, boolean mustRefresh);
    }
}
