/*
 * Builds the row of sort options for search results from parallel arrays of titles, weights and
 * icon flags, one SortItem per title. A template SortItem supplies the filter set: each item gets
 * its own copy, and an item is selected when its index is in that set. getView renders selected
 * items enabled and larger, with a selected filter icon where the item has one.
 */
package com.quatavio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatavio.e.ViewHolderUtil;
import com.quatavio.shoppingguide.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class SortTypeAdapter extends BaseAdapter {

    /**
     * Default columns; titles, weights and iconEnabled are read by the same index, so the other
     * two need at least as many entries as titles.
     */
    String[] titles = new String[]{
            "综合",  "销量",  "人气",  "价格",  "筛选"
    };

    public  int[] weights =    new int[]{0,9,5,4,5};

    boolean[] iconEnabled = new boolean[]{
            false,false,false,false,true
    };

    LayoutInflater inflater = null;
    Context context;

    /**
     * Filled only by initItems; empty until then.
     */
    List<SortItem> items =new ArrayList<>();

    /**
     * filters holds column indices; selected mirrors whether this item's index is among them.
     */
    public class SortItem{
        public int weight;
        public String title;

        public boolean selected;
        public boolean hasIcon;
        public boolean highlighted;
        public HashSet<Integer> filters;
    }

    /**
     * Leaves the inflater null and items empty, so initItems must run before the adapter is shown.
     */
    public SortTypeAdapter(){
    }

    public SortTypeAdapter(Context context,SortItem template){
        initItems(context,template);
    }

    /**
     * Replaces the default arrays before the items are built from them.
     */
    public SortTypeAdapter(Context context,SortItem template,String[] titles,int[] weights,boolean[] iconEnabled){
        this.titles = titles;
        this.weights = weights;
        this.iconEnabled = iconEnabled;
        initItems(context,template);
    }

    public List<SortItem> getItems(){
        return items;
    }
    /**
     * Each call appends a full set of items to the existing list. template.filters must be
     * non-null.
     */
    public void initItems(Context context,SortItem template){
        this.context =context;

        for (int i = 0; i <titles.length ; i++) {
            final SortItem item = new SortItem();

            item.filters = new HashSet<>();
            // Each item gets its own copy, so changing one item's filters leaves the template and
            // the other items as they are.
            item.filters.addAll(template.filters);

            item.weight = weights[i];
            item.title = titles[i];
            item.hasIcon = iconEnabled[i];

            // e.g. filters {0, 4} selects the first and last default columns.
            if(template.filters.contains(i)){
                item.selected = true;
            }
            items.add(item);
        }

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
                    R.layout.search_sorttype_item, parent, false);
        }

        final SortItem item = items.get(position);

        final TextView titleView = (TextView) ViewHolderUtil.findView(convertView, R.id.search_sorttype_title);

        final ImageView imageView = (ImageView) ViewHolderUtil.findView(convertView, R.id.search_sorttype_image);

        titleView.setText(item.title);

        // Selected items use the enabled state and 15 sp text; others are disabled at 13 sp.
        titleView.setEnabled(item.selected);

        if (item.selected){
            titleView.setTextSize(15);
        }else {
            titleView.setTextSize(13);
        }

        // Items without an icon get a transparent image, so a recycled row drops any filter icon
        // it held.
        if(item.hasIcon){
            if (item.selected){
                imageView.setImageResource(R.mipmap.filter_condition_selected);
            }else {
                imageView.setImageResource(R.mipmap.filter_condition_unselected);
            }
        }else{
            imageView.setImageResource(R.color.transparent);
        }


        final View dividingLine = ViewHolderUtil.findView(convertView, R.id.search_sorttype_title_dividing_line);

        // Reset to visible first because rows are recycled; only the last row hides its divider.
        dividingLine.setVisibility(View.VISIBLE);
        if(position == items.size()-1){
            dividingLine.setVisibility(View.GONE);
        }

        return convertView;
    }
}
