/*
 * Maps the two row models of a subject list to view types and builds holders for them. Both typeOf
 * overloads return a layout resource id. createHolder switches on that same id, so each view type
 * and its holder class stay paired.
 */
package com.quatavio.subject;

import android.app.Activity;
import android.view.View;

import com.quatavio.e.BaseViewHolder;
import com.quatavio.e.GoodsListHolder;
import com.quatavio.e.SubjectItemHolder;
import com.quatavio.f.ItemTypeResolver;
import com.quatavio.model.ItemList;
import com.quatavio.model.SubjectInfo;
import com.quatavio.shoppingguide.R;

/**
 * View types are layout resource ids: a subject card, then the strip of its goods.
 */
public class SubjectViewFactory implements ItemTypeResolver {

    /**
     * Only GoodsListHolder needs the activity.
     */
    private Activity activity;

    public SubjectViewFactory(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int typeOf(SubjectInfo subjectInfo) {
        return R.layout.subject_item_view;
    }

    @Override
    public int typeOf(ItemList itemList) {
        return R.layout.subject_item_view_goods_list;
    }

    @Override
    public BaseViewHolder createHolder(View view, int type) {
        BaseViewHolder holder = null;
        switch (type) {
            // Any type other than these two layout ids leaves holder null.
            case R.layout.subject_item_view:
                holder = new SubjectItemHolder(view);
                break;
            case R.layout.subject_item_view_goods_list:
                holder = new GoodsListHolder(view, activity);
                break;
        }
        return holder;
    }
}
