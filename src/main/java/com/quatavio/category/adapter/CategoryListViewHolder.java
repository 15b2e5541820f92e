/*
 * Holds one grid row: a nested three-column RecyclerView whose adapter is refilled with the row's
 * categories on each bind.
 */
package com.quatavio.category.adapter;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quatavio.shoppingguide.R;

import java.util.List;

public class CategoryListViewHolder extends CategoryViewHolder {
    private RecyclerView recyclerView;
    private CategorySmallListAdapter adapter;

    public CategoryListViewHolder(Activity activity, View itemView) {
        super(itemView);

        recyclerView = (RecyclerView) itemView.findViewById(R.id.category_item_RecyclerView);
        // Both scroll directions are turned off, so the grid does not scroll on its own inside the
        // outer list.
        recyclerView.setLayoutManager(new GridLayoutManager(itemView.getContext(), 3) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }

            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        });
        recyclerView.setFocusable(false);
        adapter = new CategorySmallListAdapter(activity);
        recyclerView.setAdapter(adapter);
    }


    @Override
    public void bind(CategoryItem item) {
        CategoryListItem smallItem = (CategoryListItem) item;
        List<CategoryInfo> items = smallItem.categories;
        // setItems only stores the list, so the notify call below is what makes the grid redraw.
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }
}
