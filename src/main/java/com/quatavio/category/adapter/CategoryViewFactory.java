/*
 * Maps each kind of row to its layout resource id, then builds the holder for that id, passing its
 * activity on.
 */
package com.quatavio.category.adapter;

import android.app.Activity;
import android.view.View;

import com.quatavio.shoppingguide.R;

public class CategoryViewFactory implements CategoryItemVisitor {

    private Activity activity;

    public CategoryViewFactory(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int visitCategoryList(CategoryListItem smallListItem) {
        // Returning layout ids lets CategoryListAdapter inflate the view type directly.
        return R.layout.category_item_small_list;
    }

    @Override
    public int visitCategoryTitle(CategoryTitleItem titleItem) {
        return R.layout.category_item_title;
    }

    @Override
    public CategoryViewHolder createViewHolder(View itemView, int viewType) {
        CategoryViewHolder holder = null;
        // viewType is the layout id from the visit methods; any other value leaves holder null.
        switch (viewType) {
            case R.layout.category_item_small_list:
                holder = new CategoryListViewHolder(activity, itemView);
                break;
            case R.layout.category_item_title:
                holder = new CategoryTitleViewHolder(activity, itemView);
                break;
        }
        return holder;
    }
}
