/*
 * A row holding a group of categories, shown as a grid by CategoryListViewHolder.
 */
package com.quatavio.category.adapter;

import java.util.List;

public class CategoryListItem implements CategoryItem {
    public String title;
    public List<CategoryInfo> categories;


    @Override
    public int accept(CategoryItemVisitor categoryItemVisitor) {
        return categoryItemVisitor.visitCategoryList(this);
    }
}
