/*
 * Drives a category navigation list in an LRecyclerView: it shows each CategoryInfo name, marks
 * one row as current and scrolls to keep that row in view. selectItem is called from outside with
 * a target index. It rewrites every item's selected flag, rebinds all rows and records the index
 * in selectedPosition. bindItem styles each row from its flag and, on a tap, sends a mapped list
 * position and a direction to the registered listener. clearItems resets both the list and
 * selectedPosition.
 */
package com.quatavio.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.quatavio.e.ViewCacheHolder;
import com.quatavio.model.CategoryInfo;
import com.quatavio.category.adapter.CategoryListAdapter;
import com.quatavio.others.FastScrollLinearLayoutManager;
import com.quatavio.shoppingguide.R;

import java.util.ArrayList;
import java.util.List;

public class CategoryNavigationAdapter extends RecyclerView.Adapter {
    private Activity activity;
    private LRecyclerView recyclerView;
    private List<CategoryInfo> items;
    private OnNavigationItemClickListener onNavigationItemClickListener;
    private LayoutInflater inflater = null;
    /**
     * Tap handlers compare against this value, so before any selection every tap counts as moving
     * down.
     */
    private int selectedPosition = -1;
    private FastScrollLinearLayoutManager layoutManager;

    public CategoryNavigationAdapter(Activity activity, LRecyclerView recyclerView, FastScrollLinearLayoutManager layoutManager) {
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.layoutManager = layoutManager;
        this.items = new ArrayList<>();

        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public ViewCacheHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.category_navigation_item, parent, false);

        return new ViewCacheHolder(view);
    }

    public void selectItem(final int position, CategoryListAdapter categoryListAdapter, boolean smooth) {
        // Runs only when items exist and the index is new. position must be a valid index, because
        // items.get(position) has no range check.
        if (items.size() > 0 && selectedPosition != position) {
            for (int i = 0; i < items.size(); ++i) {
                // The chosen item ends with selected == false and every other item with true.
                // bindItem enables the title and hides the left view only when the flag is true,
                // so the chosen row is the one with a disabled title and a visible left view.
                items.get(i).selected = true;
            }
            items.get(position).selected = false;
            notifyDataSetChanged();
            if (smooth == true) {
                layoutManager.updateScrollSpeed();
                // In smooth mode the target counts as near the bottom when it is at most three
                // rows above the last fully visible row. With row 10 last fully visible, index 8
                // gives 7 <= 8 and a smooth scroll to 14, while index 5 jumps straight to 5.
                if (layoutManager.findLastCompletelyVisibleItemPosition() - 3 <= position) {
                    recyclerView.smoothScrollToPosition(position + 6);
                } else {
                    recyclerView.scrollToPosition(position);
                }
            } else {
                layoutManager.resetScrollSpeed();
                // Without smooth mode a fixed threshold takes the place of the visible range:
                // index 7 or above smooth-scrolls to index + 6 (7 goes to 13), and lower indices
                // jump straight there.
                if (7 <= position) {
                    recyclerView.smoothScrollToPosition(position + 6);
                } else {
                    recyclerView.scrollToPosition(position);
                }
            }
            selectedPosition = position;
            // 重置title
            if (categoryListAdapter != null) {
                categoryListAdapter.resetTitleColor();
            }
        }
    }

    public void setOnNavigationItemClickListener(OnNavigationItemClickListener listener) {
        this.onNavigationItemClickListener = listener;
    }

    public void bindItem(final ViewCacheHolder viewHolder, final int position) {
        final CategoryInfo category = items.get(position);

        TextView sectionTitle = (TextView) viewHolder.findView(R.id.category_navigation_item_title);
        sectionTitle.setText(category.name);
        sectionTitle.setEnabled(category.selected);
        final View leftView = viewHolder.findView(R.id.category_navigation_item_left_view);
        if (category.selected == true) {
            leftView.setVisibility(View.GONE);
        } else {
            leftView.setVisibility(View.VISIBLE);
        }
        sectionTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onNavigationItemClickListener != null) {
                    // Read when the tap happens, not when the row was bound, so it reflects later
                    // selectItem calls. A tap on the current row counts as moving down.
                    boolean movingDown = (selectedPosition <= position);
                    // Doubled plus one, so navigation index 4 reports list position 9.
                    int listViewPosition = position * 2 + 1;     // 1 3 5 7 9 11
                    onNavigationItemClickListener.onItemSelected(listViewPosition, movingDown);
                }
            }
        });
    }

    public void addItems(List<CategoryInfo> categories) {
        // Appends without removing duplicates and rebinds every row; selectedPosition stays as it
        // was.
        items.addAll(categories);

        notifyDataSetChanged();
    }

    public void clearItems() {
        // selectedPosition goes back to -1, so after a reload the first selectItem call goes ahead
        // even for the index selected before.
        items.clear();
        selectedPosition = -1;

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ViewCacheHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    // 导航item点击接口
    public interface OnNavigationItemClickListener {
        void onItemSelected(int position, boolean movingDown);
    }
}
