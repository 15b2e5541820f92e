/*
 * Drives the outer category RecyclerView, whose rows are CategoryItem objects; the visitor given
 * as factory picks each row's view type and builds its holder. The view type the visitor returns
 * is a layout resource id, which onCreateViewHolder inflates directly before asking the factory
 * for the holder. addItems and clearItems change the list and refresh the whole view.
 * resetTitleColor repaints the title buttons that earlier binds recorded on their items.
 */
package com.quatavio.category.adapter;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quatavio.shoppingguide.R;

import java.util.ArrayList;
import java.util.List;

public class CategoryListAdapter extends RecyclerView.Adapter {
    private List<CategoryItem> items;
    private CategoryItemVisitor factory;
    private Activity activity;


    public CategoryListAdapter(Activity activity, CategoryItemVisitor factory) {
        this.activity = activity;
        this.factory = factory;
        items = new ArrayList<>();
    }

    public CategoryItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        CategoryItem item = items.get(position);
        // The type is a layout id, for example R.layout.category_item_title for a title row.
        return item.accept(factory);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((CategoryViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public CategoryViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // viewType must be a layout id, since it is passed straight to inflate.
        View itemView = layoutInflater.inflate(viewType, parent, false);
        CategoryViewHolder holder = factory.createViewHolder(itemView, viewType);
        return holder;
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    public void bindItem(CategoryViewHolder holder, int position) {
        CategoryItem item = items.get(position);
        holder.bind(item);
    }

    public void addItems(List<CategoryItem> viewModels) {
        items.addAll(viewModels);
        notifyDataSetChanged();
    }

    /**
     * Only titles that have already been bound carry a button. Titles already at the gray color
     * are skipped, so only changed buttons get the gray color and the 16 text size.
     */
    public void resetTitleColor() {
        int color = ContextCompat.getColor(activity, R.color.color_8A8A8A);
        for (int i = 0; i < items.size(); ++i) {
            CategoryItem item = items.get(i);
            if (item instanceof CategoryTitleItem) {
                CategoryTitleItem title = (CategoryTitleItem) item;
                if (title.button != null && title.color != color) {
                    title.color = color;
                    title.button.setTextColor(color);
                    title.button.setTextSize(16);
                }
            }
        }
    }

}
