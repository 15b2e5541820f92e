/*
 * Fills the three-column category grid, turning each CategoryInfo into a tile that shows its name
 * and its icon loaded through the shared ImageLoader. CategoryListViewHolder sets the list through
 * setItems and then triggers the refresh itself. Tapping a tile opens ShowSingleGoodsActivity for
 * that category, then logs and reports the click.
 */
package com.quatavio.category.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quatavio.apps.YXApplication;
import com.quatavio.shoppingguide.R;
import com.quatavio.shoppingguide.ShowSingleGoodsActivity;
import com.quatavio.util.ApiClient;
import com.quatavio.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class CategorySmallListAdapter extends RecyclerView.Adapter {
    /**
     * Caches the tile's clickable layout, title and icon views so that binding does no lookups.
     */
    public class SmallItemViewHolder
            extends RecyclerView.ViewHolder {

        LinearLayout layout;
        TextView title;
        ImageView logo;

        public SmallItemViewHolder(View itemView) {
            super(itemView);

            layout = (LinearLayout) itemView.findViewById(R.id.category_item_small_list_item_layout);
            logo = (ImageView) itemView.findViewById(R.id.category_item_small_list_item_logo);
            title = (TextView) itemView.findViewById(R.id.category_item_small_list_item_title);
        }
    }

    private LayoutInflater inflater = null;
    private List<CategoryInfo> items;
    private Activity activity = null;
    private ImageLoader imageLoader = null;

    public CategorySmallListAdapter(Activity activity) {

        this.activity = activity;
        items = new ArrayList<>();


        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((SmallItemViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * Every tile uses the same layout, so viewType is ignored.
     */
    public SmallItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.category_item_small_list_item,
                parent, false);
        SmallItemViewHolder holder = new SmallItemViewHolder(itemView);
        return holder;
    }

    /**
     * The caller's list is stored as given and no refresh is sent, so callers must notify
     * afterwards.
     */
    public void setItems(List<CategoryInfo> items) {
        this.items = items;

    }

    public void bindItem(SmallItemViewHolder holder, int position) {
        final CategoryInfo info = items.get(position);
        imageLoader.displayImage(info.iconUrl, holder.logo, YXApplication.picOptions);
        holder.title.setText(info.name);
        // A new listener is set on every bind, so a recycled tile always opens the category it now
        // shows.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowSingleGoodsActivity.start(activity, info.name, 8, info.cid, info.keywords);
                // The label joins name, cid and keywords with dashes: name "Shoes", cid 12 and
                // keywords "run" give "Shoes-12-run". The same label goes to the log and to the
                // reported categoryItemClick event.
                String eventLabel = info.name + "-" + info.cid + "-" + info.keywords;
                Logger.logPrint("CategorySmallListAdapter->"+eventLabel);
                ApiClient.reportEvent(activity, "categoryItemClick", "categorySmall", eventLabel);
            }
        });
    }
}
