/*
 * Binds PageInfo entries to dialog rows that each show a background button and a title. select
 * marks exactly one entry as hidden and redraws, and hidden entries render disabled. Taps on a
 * row's button go to the ItemClickListener with that row's index, so the dialog code sets the
 * listener and calls select to reflect the choice.
 */
package com.quatavio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.quatavio.e.ViewHolderUtil;
import com.quatavio.model.PageInfo;
import com.quatavio.shoppingguide.R;

import java.util.ArrayList;
import java.util.List;

public class IdentityAdapter extends BaseAdapter {
	LayoutInflater inflater = null;
	Context context;
	List<PageInfo> items =new ArrayList<PageInfo>();

	public interface ItemClickListener{
		void onClick(View view,int position);
	}
	public IdentityAdapter(Context context, List<PageInfo> items) {
		this.context = context;
		this.items = items;

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public List<PageInfo> getItems(){
		return items;
	}

	/**
	 * Clears hidden on every entry, then sets it on pos only; e.g. select(2) on four entries
	 * leaves rows 0, 1 and 3 enabled and row 2 disabled. A pos outside the list leaves all
	 * enabled.
	 */
	public void select(int pos){
		for (int i = 0; i < items.size(); i++) {
			PageInfo item = items.get(i);
			item.hidden  = false;
			if(i==pos){
				item.hidden =true;
			}
		}
		notifyDataSetChanged();
	}

	ItemClickListener listener;
	public void setListener(ItemClickListener listener) {
		this.listener = listener;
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

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.select_identity_dialog_item, parent, false);
		}

		final PageInfo item = items.get(position);

		final Button iconButton = (Button) ViewHolderUtil.findView(convertView, R.id.select_identity_dialog_item_icon);
		// item.position is used as a drawable resource id for the background, not as a list index.
		iconButton.setBackgroundResource(item.position);
		iconButton.setEnabled(!item.hidden);
		// The click handler calls listener with no null check, so setListener must run before a
		// button can be tapped. A new handler is attached on every bind, so a recycled row reports
		// its current position.
		iconButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(v,position);
			}
		});

		final TextView titleView = (TextView) ViewHolderUtil.findView(convertView, R.id.select_identity_dialog_item_title);
		titleView.setText(item.title);
		titleView.setEnabled(!item.hidden);

		return convertView;
	}

}
