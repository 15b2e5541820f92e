/*
 * Shows a category's products as a fixed four-column grid inside a header layout. The constructors
 * inflate the layout and connect a non-scrolling grid to a CategorySmallListAdapter. setData later
 * loads products off the main thread and hands them to that adapter on the UI thread, so the grid
 * stays empty until that load finishes.
 */
package com.quatavio.controllers.view;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.quatavio.category.adapter.CategorySmallListAdapter;
import com.quatavio.shoppingguide.R;
import com.quatavio.util.CategoryManager;

import java.util.List;

public class CategoryHeaderView extends RelativeLayout {

    private View headerView = null;
    private Activity activity = null;
    private RecyclerView recyclerView;
    private CategorySmallListAdapter adapter;

    public CategoryHeaderView(Activity contextActivity) {
        super(contextActivity);
        initView(contextActivity);
    }

    public CategoryHeaderView(Activity contextActivity, AttributeSet attrs) {
        super(contextActivity, attrs);
        initView(contextActivity);
    }

    public CategoryHeaderView(Activity contextActivity, AttributeSet attrs, int defStyle) {
        super(contextActivity, attrs, defStyle);
        initView(contextActivity);
    }

    public void initView(Activity contextActivity) {
        activity = contextActivity;

        headerView = inflate(contextActivity, R.layout.category_header_view, this);
        recyclerView = (RecyclerView) headerView.findViewById(R.id.category_header_view_RecyclerView);
        // Four columns. Both scroll checks return false, so drags never scroll the grid itself.
        GridLayoutManager layoutManager = new GridLayoutManager(contextActivity, 4) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }

            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setFocusable(false);
        adapter = new CategorySmallListAdapter(contextActivity);
        recyclerView.setAdapter(adapter);
    }

    public void setData(final String categoryName) {
        // Each call starts a new thread and none is cancelled, so if calls overlap, whichever load
        // finishes last sets the items.
        new Thread(new Runnable() {
            @Override
            public void run() {
                CategoryManager categoryManager = new CategoryManager(activity);
                final List products = categoryManager.getProductsByCategory(categoryName);
                // The adapter is changed only on the UI thread, which RecyclerView requires.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setItems(products);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }
}
