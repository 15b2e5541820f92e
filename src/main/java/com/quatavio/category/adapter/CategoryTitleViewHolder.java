/*
 * Shows a title row as a button with an icon. Clicking the button opens ShowSingleGoodsActivity
 * for the title's type and reports the click.
 */
package com.quatavio.category.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.quatavio.shoppingguide.R;
import com.quatavio.shoppingguide.ShowSingleGoodsActivity;
import com.quatavio.util.ApiClient;
import com.quatavio.util.Logger;

public class CategoryTitleViewHolder extends CategoryViewHolder {
    private Activity activity;
    private Button button;
    private ImageView logo;

    public CategoryTitleViewHolder(Activity activity, View itemView) {
        super(itemView);
        this.activity = activity;

        logo = (ImageView) itemView.findViewById(R.id.category_item_ImageView);
        button = (Button) itemView.findViewById(R.id.category_item_Button);
    }

    @Override
    public void bind(CategoryItem item) {
        final CategoryTitleItem titleItem = (CategoryTitleItem) item;
        // Size, icon, enabled state and text are reset first because holders are reused, so a row
        // bound after a -1 row does not stay blank.
        button.setTextSize(16);
        logo.setVisibility(View.VISIBLE);
        button.setEnabled(true);
        button.setText(titleItem.text);
        button.setTextColor(titleItem.color);
        if (titleItem.type == -1) {
            button.setEnabled(false);
            button.setText("");
            logo.setVisibility(View.GONE);
        }
        // Stores the button on the item so that CategoryListAdapter.resetTitleColor can recolor it
        // later.
        titleItem.button = button;

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (titleItem.type != -1) {
                    ShowSingleGoodsActivity.start(activity, titleItem.text, 8, titleItem.type);
                    // For example, text "Men" with type 5 gives the label "Men-5".
                    String eventLabel = titleItem.text + "-" + titleItem.type;
                    Logger.logPrint("CategoryTitleViewHolder->"+eventLabel);
                    ApiClient.reportEvent(activity, "categoryItemClick", "categoryTitle", eventLabel);
                } else {
                    // A -1 title is already disabled by bind; this path disables it again instead
                    // of opening anything.
                    button.setEnabled(false);
                    titleItem.button = button;
                }
            }
        });
    }
}
