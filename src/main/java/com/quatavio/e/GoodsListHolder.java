/*
 * Row holder that shows a list of goods as a vertical RecyclerView nested inside an outer list
 * row. The constructor wires the inner list once, with a non-scrolling layout manager, a one-pixel
 * divider and a SubjectGoodsAdapter. Each bind then only swaps the adapter's goods and the list
 * background, so a recycled row keeps the same adapter.
 */
package com.quatavio.e;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quatavio.adapter.SubjectGoodsAdapter;
import com.quatavio.f.ContentVisitor;
import com.quatavio.model.GoodsInfo;
import com.quatavio.model.ItemList;
import com.quatavio.others.DividerItemDecoration;
import com.quatavio.shoppingguide.R;

import java.util.List;

public class GoodsListHolder extends BaseViewHolder {
    private Activity activity;
    private RecyclerView recyclerView;
    SubjectGoodsAdapter adapter;
    private DividerItemDecoration divider;
    public GoodsListHolder(View itemView, Activity activity) {
        super(itemView);
        this.activity = activity;
        recyclerView = (RecyclerView) itemView.findViewById(R.id.subject_item_view_goods_list_recyclerView);
        // Vertical scrolling is turned off so the inner list takes no scroll gestures and the
        // outer list moves instead.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity,LinearLayoutManager.VERTICAL,false){
            @Override
            public boolean canScrollVertically() {
                // 直接禁止垂直滚动
                return false;
            }
        };

        divider = new DividerItemDecoration(activity,LinearLayoutManager.VERTICAL,1, ContextCompat.getColor(activity,R.color.subject_listview_divider_color));
        recyclerView.removeItemDecoration(divider);
        recyclerView.addItemDecoration(divider);

        recyclerView.setLayoutManager(linearLayoutManager);
        // Not focusable, so the inner list does not take focus when the row is laid out.
        recyclerView.setFocusable(false);
        adapter = new SubjectGoodsAdapter(activity);

        recyclerView.setAdapter(adapter);

    }

    /**
     * 绑定数据
     *
     * @param item 数据
     */
    @Override
    public void bind(ContentVisitor item) {
        // The item must be an ItemList; any other ContentVisitor fails here with
        // ClassCastException.
        ItemList list = (ItemList) item;

        List<GoodsInfo> items =  list.items;

        // selectedIndex is used as a drawable resource id for the background, not as a position.
        recyclerView.setBackgroundResource(list.selectedIndex);

        adapter.setGoods(items);
        adapter.notifyDataSetChanged();

    }
}
