/*
 * Base holder for category rows. Subclasses extend it raw, so their bind takes a CategoryItem and
 * casts it.
 */
package com.quatavio.category.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class CategoryViewHolder<T extends CategoryItem> extends RecyclerView.ViewHolder {
    public CategoryViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(T item);
}
