/*
 * Binds a list of GoodsInfo items to RecyclerView rows inflated from subject_main_goods_item. Each
 * row shows an image, a title and a price block whose layout depends on the item's content type.
 * setGoods replaces the backing list, which getItemCount and binding read directly, but it calls
 * no notify method, so the view only picks up the new list after a notify call or a new layout
 * pass. onCreateViewHolder and onBindViewHolder hand off to public typed helpers, and tapping a
 * row opens the item through Navigator with an empty list.
 */
package com.quatavio.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quatavio.controllers.MoneyView;
import com.quatavio.controllers.RoundAngleImageView;
import com.quatavio.d.ContentType;
import com.quatavio.model.GoodsInfo;
import com.quatavio.shoppingguide.R;
import com.quatavio.util.Navigator;

import java.util.ArrayList;
import java.util.List;

public class SubjectGoodsAdapter extends RecyclerView.Adapter{
    private LayoutInflater inflater = null;
    private ImageLoader imageLoader;
    private Activity activity;
    /**
     * Starts as an empty list rather than null, so getItemCount returns 0 before setGoods runs.
     * setGoods stores the caller's list reference, so later changes to that list are read here.
     */
    private List<GoodsInfo> goods=new ArrayList<>();
   public SubjectGoodsAdapter(Activity activity) {
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = ImageLoader.getInstance();
        this.activity=activity;
    }

    public void setGoods(List<GoodsInfo> goods) {
        this.goods = goods;
    }
    @Override
    public int getItemCount() {
        return goods.size();
    }
    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Looks up the row's child views once per inflated view, so binding a recycled row needs no
     * further findViewById calls.
     */
    public final class GoodsViewHolder extends RecyclerView.ViewHolder {
        RoundAngleImageView image;
        TextView title;
        MoneyView price;
        TextView originalPrice;
        TextView couponAfter;
        TextView couponText;
        LinearLayout layout;
        public GoodsViewHolder(View view) {
            super(view);
            layout=(LinearLayout) view.findViewById(R.id.subject_main_goods_item_layout);
            image = (RoundAngleImageView) view.findViewById(R.id.subject_main_goods_item_imageView);
            title = (TextView) view.findViewById(R.id.subject_main_goods_item_titile);
            price = (MoneyView) view.findViewById(R.id.subject_main_goods_item_price);
            couponText=(TextView)view.findViewById(R.id.subject_main_goods_item_after_coupon_text);
            originalPrice=(TextView)view.findViewById(R.id.subject_main_goods_item_original_price);
            couponAfter = (TextView) view.findViewById(R.id.subject_main_goods_item_coupon_after);
        }
    }
    public void bindViewHolder(GoodsViewHolder holder, int position){
        final GoodsInfo item = goods.get(position);
        // Rows are recycled, so both optional price lines are hidden first and each branch below
        // shows only what its content type needs.
        holder.originalPrice.setVisibility(View.GONE);
        holder.couponAfter.setVisibility(View.GONE);
        imageLoader.displayImage(item.logo, holder.image);
        // The full name is set first and replaced only by a non-empty shortName, so a null or
        // empty shortName falls back to name.
        holder.title.setText(item.name);
        if (item.shortName != null && item.shortName.length() > 0) {
            // if has short name
            holder.title.setText(item.shortName);
        }
        if (item.objectType == ContentType.Goods) {
            // normal price / reserve price
            holder.price.setMoneyText(item.price);
            holder.originalPrice.setText(item.reservePrice);
            holder.originalPrice.setVisibility(View.VISIBLE);
            // setFlags replaces every paint flag, so the anti-alias flag is passed together with
            // strike-through to keep text smoothing on the crossed-out reserve price.
            holder.originalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            holder.couponText.setVisibility(View.GONE);

        } else if (item.objectType == ContentType.Coupon) {
            // coupon price
            holder.price.setMoneyText(item.afterCouponPrice);
            holder.couponAfter.setText(item.couponName);
            holder.couponAfter.setVisibility(View.VISIBLE);
            holder.couponText.setVisibility(View.VISIBLE);
        }

        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // item is final, so the listener keeps this row's data from bind time; the next
                // bind of the holder installs a new listener with the new item.
                Navigator.openGoodsInfo(activity, item, new ArrayList<GoodsInfo>());
            }
        });
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createGoodsViewHolder(parent,viewType);
    }
    /**
     * Inflates with attachToRoot false because RecyclerView attaches the row itself; parent is
     * still passed so the layout's params are resolved against it.
     */
    public SubjectGoodsAdapter.GoodsViewHolder createGoodsViewHolder(ViewGroup parent, int viewType){
        View view = inflater.inflate(R.layout.subject_main_goods_item, parent, false);
        return new GoodsViewHolder(view);
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createGoodsViewHolder is the only holder factory in this adapter.
        bindViewHolder((GoodsViewHolder)holder,position);
    }
}
