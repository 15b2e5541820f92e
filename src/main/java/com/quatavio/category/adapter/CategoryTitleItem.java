/*
 * A title row; bind records its button here, and type -1 marks a blank, disabled title.
 */
package com.quatavio.category.adapter;

import android.widget.Button;

public class CategoryTitleItem implements CategoryItem {
    public String text;
    public int color;
    public int type;
    public Button button;

    @Override
    public int accept(CategoryItemVisitor categoryItemVisitor) {
        return categoryItemVisitor.visitCategoryTitle(this);
    }
}
