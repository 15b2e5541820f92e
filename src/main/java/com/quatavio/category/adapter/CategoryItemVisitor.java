/*
 * Maps each kind of row to a view type and builds the matching view holder for that type.
 */
package com.quatavio.category.adapter;

import android.view.View;

public interface CategoryItemVisitor {
    int visitCategoryList(CategoryListItem smallListItem);

    int visitCategoryTitle(CategoryTitleItem titleItem);

    CategoryViewHolder createViewHolder(View itemView, int viewType);
}
