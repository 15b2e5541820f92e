// Stand-in for the LRecyclerView library (com.github.jdsjlzx): only the members this app calls.
package com.github.jdsjlzx.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.github.jdsjlzx.interfaces.OnItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Wraps an adapter. Positions: 0 is the list's refresh header (an empty, zero-height row), then
 * the header views, then the inner adapter's items, then the footer views. So inner item i is at
 * position 1 + getHeaderViewsCount() + i. Changes the inner adapter notifies are passed on, and
 * item clicks report the inner position.
 */
public class LRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /** View types of the wrapper's own rows, far below any type an inner adapter uses. */
    private static final int TYPE_REFRESH_HEADER = Integer.MIN_VALUE;
    private static final int TYPE_LAST_WRAPPER = Integer.MIN_VALUE + (1 << 20);

    private final RecyclerView.Adapter innerAdapter;
    private final List<View> headers = new ArrayList<>();
    private final List<View> footers = new ArrayList<>();
    /** Each header or footer view keeps one view type, so a recycled row always holds its own view. */
    private final Map<View, Integer> viewTypes = new HashMap<>();
    private OnItemClickListener onItemClickListener;

    public LRecyclerViewAdapter(RecyclerView.Adapter innerAdapter) {
        this.innerAdapter = innerAdapter;
        innerAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int start, int count) {
                notifyItemRangeChanged(start + itemOffset(), count);
            }

            @Override
            public void onItemRangeInserted(int start, int count) {
                notifyItemRangeInserted(start + itemOffset(), count);
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                notifyItemRangeRemoved(start + itemOffset(), count);
            }

            @Override
            public void onItemRangeMoved(int from, int to, int count) {
                notifyItemMoved(from + itemOffset(), to + itemOffset());
            }
        });
    }

    private int itemOffset() {
        return 1 + headers.size();
    }

    public void addHeaderView(View view) {
        headers.add(view);
        notifyDataSetChanged();
    }

    /** A view already among the footers is not added twice (callers re-add theirs on every state change). */
    public void addFooterView(View view) {
        if (!footers.contains(view)) {
            footers.add(view);
        }
        notifyDataSetChanged();
    }

    public void removeHeaderAllView() {
        headers.clear();
        notifyDataSetChanged();
    }

    public void removeFooterAllView() {
        footers.clear();
        notifyDataSetChanged();
    }

    /** The number of header views added, not counting the refresh header. */
    public int getHeaderViewsCount() {
        return headers.size();
    }

    public boolean isRefreshHeader(int position) {
        return position == 0;
    }

    public boolean isHeader(int position) {
        return position >= 1 && position < itemOffset();
    }

    public boolean isFooter(int position) {
        return position >= itemOffset() + innerAdapter.getItemCount() && position < getItemCount();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return itemOffset() + innerAdapter.getItemCount() + footers.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (isRefreshHeader(position)) {
            return TYPE_REFRESH_HEADER;
        }
        if (isHeader(position)) {
            return typeOf(headers.get(position - 1));
        }
        int inner = position - itemOffset();
        if (inner < innerAdapter.getItemCount()) {
            return innerAdapter.getItemViewType(inner);
        }
        return typeOf(footers.get(inner - innerAdapter.getItemCount()));
    }

    private int typeOf(View view) {
        Integer type = viewTypes.get(view);
        if (type == null) {
            type = TYPE_REFRESH_HEADER + 1 + viewTypes.size();
            viewTypes.put(view, type);
        }
        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_REFRESH_HEADER) {
            View empty = new View(parent.getContext());
            empty.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            return new RecyclerView.ViewHolder(empty) {
            };
        }
        if (viewType < TYPE_LAST_WRAPPER) {
            for (Map.Entry<View, Integer> entry : viewTypes.entrySet()) {
                if (entry.getValue() == viewType) {
                    return new RecyclerView.ViewHolder(entry.getKey()) {
                    };
                }
            }
        }
        return innerAdapter.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        int inner = position - itemOffset();
        if (inner < 0 || inner >= innerAdapter.getItemCount()) {
            return;
        }
        innerAdapter.onBindViewHolder(holder, inner);
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemClick(v, holder.getAdapterPosition() - itemOffset());
                }
            });
        }
    }
}
