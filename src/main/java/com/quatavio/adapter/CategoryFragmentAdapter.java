/*
 * Shows one row per CategoryInfo in a plain list view, with the category icon as the row
 * background, its name and its description. The adapter keeps the list passed to its constructor
 * and reads it on each getView call. Changes to that list show up once notifyDataSetChanged is
 * called.
 */
package com.quatavio.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatavio.e.ViewHolderUtil;
import com.quatavio.model.CategoryInfo;
import com.quatavio.shoppingguide.R;

import java.util.List;

public class CategoryFragmentAdapter extends BaseAdapter {
    private Activity activity;
    private List<CategoryInfo> items;
    private LayoutInflater inflater = null;

    public CategoryFragmentAdapter(Activity activity, List<CategoryInfo> list) {
        this.activity = activity;
        // The caller's list is stored as is, not copied, so clear() also empties the list the
        // caller holds.
        items = list;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void clear() {
        this.items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already has the category_fragment_item layout, so a new one is inflated
        // only when none is passed in. All three child views are then overwritten for the new
        // position.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.category_fragment_item, parent, false);
        }
        final CategoryInfo info = items.get(position);
        ImageView itemLogoImageView = (ImageView) ViewHolderUtil.findView(convertView, R.id.category_fragment_item_logo);
        TextView itemTitleTextView = (TextView) ViewHolderUtil.findView(convertView, R.id.category_fragment_item_title);
        TextView itemMessageTextView = (TextView) ViewHolderUtil.findView(convertView, R.id.category_fragment_item_message);
        itemLogoImageView.setBackgroundResource(info.iconRes);
        itemTitleTextView.setText(info.name);
        itemMessageTextView.setText(info.description);

        return convertView;
    }
}
