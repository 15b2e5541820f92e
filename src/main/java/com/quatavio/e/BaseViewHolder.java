/*
 * Abstract RecyclerView holder: subclasses get an already inflated row and fill it in bind for one
 * ContentVisitor item.
 */
package com.quatavio.e;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quatavio.f.ContentVisitor;

public abstract class BaseViewHolder<T extends ContentVisitor> extends RecyclerView.ViewHolder {
    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(T item);
}
