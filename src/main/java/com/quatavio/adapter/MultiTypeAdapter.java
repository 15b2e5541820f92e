/*
 * Drives a RecyclerView over a list of ContentVisitor items whose row types are decided by an
 * ItemTypeResolver. getItemViewType asks each item to visit the resolver, and the number returned
 * is a layout resource id. onCreateViewHolder inflates that layout and lets the resolver build the
 * holder. onBindViewHolder hands the item to the holder's bind.
 */
package com.quatavio.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quatavio.e.BaseViewHolder;
import com.quatavio.f.ContentVisitor;
import com.quatavio.f.ItemTypeResolver;

import java.util.List;

public class MultiTypeAdapter extends RecyclerView.Adapter {

    private List<ContentVisitor> items;
    private ItemTypeResolver factory;

    public MultiTypeAdapter(ItemTypeResolver factory, List<ContentVisitor> items) {
        this.factory = factory;
        this.items = items;
    }

    // the view type is the layout resource id to inflate
    public BaseViewHolder createHolder(final ViewGroup parent, final int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        // The resolver gets both the inflated view and the layout id, so it can pick the holder
        // class by layout.
        return factory.createHolder(v, viewType);
    }

    public ContentVisitor getItem(int position) {
        return items.get(position);
    }

    public void bindHolder(final BaseViewHolder holder, final int position) {
        ContentVisitor visitor = items.get(position);
        holder.bind(visitor);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Items of the same kind share a layout id and therefore share recycled holders.
        return items.get(position).visit(factory);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder comes from createHolder, which returns
        // BaseViewHolder.
        this.bindHolder((BaseViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}
