/*
 * Shows a list of keyword strings, one TextView row per entry, reusing convertView when the
 * ListView supplies one. The list passed in is kept by reference, and getKeywords returns that
 * same list.
 */
package com.quatavio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quatavio.e.ViewHolderUtil;
import com.quatavio.shoppingguide.R;

import java.util.ArrayList;
import java.util.List;

public class HotKeywordsAdapter extends BaseAdapter {
    LayoutInflater inflater = null;
    List<String> keywords = new ArrayList<String>();
    Context context;

    public HotKeywordsAdapter(Context context, List<String> keywords) {
        this.context = context;
        this.keywords = keywords;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public List<String> getKeywords() {
        return keywords;
    }

    @Override
    public int getCount() {
        // The keywords list must not be null, since size() is called on it directly.
        return keywords.size();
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
        // Inflation happens only for a new row; a recycled row only has its text replaced below.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.hot_keywords_item, parent, false);
        }

        String keyword = keywords.get(position);
        TextView title = (TextView) ViewHolderUtil.findView(convertView, R.id.hot_keywords_item_title);
        title.setText(keyword);

        return convertView;
    }
}
