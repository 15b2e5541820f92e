/*
 * Binds a list of TabInfo entries to rows of a category list, each row showing the entry's text in
 * a title view. The row's enabled state follows the entry's visible flag.
 */
package com.quatavio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quatavio.e.ViewHolderUtil;
import com.quatavio.model.TabInfo;
import com.quatavio.shoppingguide.R;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends BaseAdapter {
	LayoutInflater inflater = null;
	Context context;
	List<TabInfo> categories =new ArrayList<TabInfo>();

	public CategoryAdapter(Context context, List<TabInfo> categories) {
		this.context = context;
		this.categories = categories;

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return categories.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is, so every field the row shows must be set again below on
		// each call.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.select_category_item, parent, false);
		}

		final TabInfo item = categories.get(position);

		final TextView titleView = (TextView) ViewHolderUtil.findView(convertView, R.id.select_category_title);

		titleView.setText(item.text);
		// An entry with visible false is drawn in the title's disabled state.
		titleView.setEnabled(item.visible);

		return convertView;
	}

}
