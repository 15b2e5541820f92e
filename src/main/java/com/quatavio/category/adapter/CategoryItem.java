/*
 * A row of the category list; accept reports the row's view type through a visitor.
 */
package com.quatavio.category.adapter;

public interface CategoryItem {
    int accept(CategoryItemVisitor categoryItemVisitor);
}
