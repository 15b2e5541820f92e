/*
 * Binds GoodsInfo entries to either a grid or a list row layout and handles three content kinds:
 * goods, subject and coupon. The mode comes from RecyclerViewHelper at construction, can be forced
 * to list for two sources, and can be changed later with setGridMode. inflateViewHolder,
 * getItemViewType and bindItem all read that same flag. Each bind first hides and restyles every
 * optional child, then shows only what the entry's kind needs, and finally passes click and
 * highlight wiring to RecyclerViewHelper. addItems filters repeats by taobaoId, and no item change
 * here is announced to the RecyclerView.
 */
package com.quatavio.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.quatavio.controllers.CouponTextView;
import com.quatavio.controllers.MoneyView;
import com.quatavio.controllers.RebateTextView;
import com.quatavio.controllers.RotateTextView;
import com.quatavio.e.ViewCacheHolder;
import com.quatavio.model.GoodsInfo;
import com.quatavio.shoppingguide.R;
import com.quatavio.d.ContentType;
import com.quatavio.util.DensityUtil;
import com.quatavio.util.ImageLoadHelper;
import com.quatavio.util.RecyclerViewHelper;

import java.util.ArrayList;
import java.util.List;

public class GoodsAdapter extends RecyclerView.Adapter {
    protected Activity activity;
    private LRecyclerView recyclerView;
    private LayoutInflater inflater;
    private OnItemClickListener onItemClickListener;
    private List<GoodsInfo> items = new ArrayList<>();
    private ImageLoader imageLoader;
    private boolean isGridMode = true;

    public GoodsAdapter(Activity activity, LRecyclerView recyclerView, String whereFrom) {
        this.activity = activity;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.recyclerView = recyclerView;

        items = new ArrayList<>();
        imageLoader = ImageLoader.getInstance();

        // whereFrom must not be null, because equals is called on it directly.
        isGridMode = RecyclerViewHelper.isGridView(activity);
        // 浏览记录和搜索结果始终使用列表样式
        if (whereFrom.equals("history_record") || whereFrom.equals("search")) {
            isGridMode = false;
        }
    }

    // 生成与字符串等长的全角空格，用于给标签留出位置
    private String indent(String str) {
        // An empty string gives an empty result, and a label of length 3 gives three blanks.
        // bindGoodsListItem puts these blanks in front of the title.
        String blank = "";
        for (int i = 0; i < str.length(); ++i) {
            blank += '　';
        }
        return blank;
    }

    /**
     * Both binders call this with GONE before showing anything, because holders are recycled.
     * Besides visibility it restores text colors, clears the platform and postage backgrounds and
     * removes the sales drawable; the subject branches change all of these. Only
     * itemPriceExtraView may be null, since the grid binder passes null and setViewVisibility
     * skips it. itemOriginalPrice, itemPlatform, itemPostage and itemSales are dereferenced
     * directly and must be non-null.
     */
    private void setGridItemsVisibility(int visibility, final ImageView itemPlatIcon, final MoneyView itemPriceMoneyView, final TextView
            itemPriceExtraView, final TextView itemOriginalPrice, final CouponTextView itemReceiveCouponLowerTextView, final TextView itemPlatform,
                                        final TextView itemPostage, final TextView itemSales) {
        // 平台 + 价格 + 原价 + 销售数量
        setViewVisibility(itemPlatIcon, visibility);
        setViewVisibility(itemPriceMoneyView, visibility);
        setViewVisibility(itemPriceExtraView, visibility);
        setViewVisibility(itemOriginalPrice, visibility);
        itemOriginalPrice.setTextColor(ContextCompat.getColor(activity, R.color.item_original_price_color));
        // 优惠券
        setViewVisibility(itemReceiveCouponLowerTextView, visibility);
        setViewVisibility(itemPlatform, visibility);
        itemPlatform.setBackgroundColor(0);
        setViewVisibility(itemPostage, visibility);
        itemPostage.setBackgroundColor(0);
        setViewVisibility(itemSales, visibility);
        final int color = ContextCompat.getColor(activity, R.color.item_sales_color);
        itemSales.setTextColor(color);
        itemSales.setCompoundDrawables(null, null, null, null);

        // Postage shares the sales color after the reset; the list binder turns it red again for
        // goods and coupons.
        itemPostage.setTextColor(color);
    }

    private void setViewVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /**
     * goods.taobaoPlat must be non-null. It is compared with two platform strings, each with its
     * own mipmap icon, and any other value leaves the icon GONE.
     */
    private void showPlatformIcon(GoodsInfo goods, final ImageView itemPlatIcon) {
        itemPlatIcon.setVisibility(View.VISIBLE);
        if (goods.taobaoPlat.equals("淘宝")) {
            itemPlatIcon.setImageResource(R.mipmap.taobao_icon);
        } else if (goods.taobaoPlat.equals("天猫")) {
            itemPlatIcon.setImageResource(R.mipmap.tmall_icon);
        } else {
            itemPlatIcon.setVisibility(View.GONE);
        }
    }

    private void bindGoodsGridItem(final GoodsInfo goods, final ViewCacheHolder viewHolder, final int position) {
        final RelativeLayout goodsGridViewItemLayout = (RelativeLayout) viewHolder.findView(R.id.goods_gridview_item_layout);
        final RelativeLayout goodsGridViewItemIsClick = (RelativeLayout) viewHolder.findView(R.id.goods_gridview_item_isClick);
        // logo
        ImageView itemLogoImageView = (ImageView) viewHolder.findView(R.id.goods_gridview_item_logo);
        RotateTextView itemHatLableTextView = (RotateTextView) viewHolder.findView(R.id.goods_gridview_item_hat_lable);
        final ImageView itemPlatIcon = (ImageView) viewHolder.findView(R.id.goods_gridview_item_platform_icon);
        final LinearLayout goodsGridViewTitlePriceSales = (LinearLayout) viewHolder.findView(R.id.goods_gridview_item_title_price_sales);
        final TextView itemTitleTextView = (TextView) viewHolder.findView(R.id.goods_gridview_item_title);
        final MoneyView itemPriceMoneyView = (MoneyView) viewHolder.findView(R.id.goods_gridview_item_price);
        final RebateTextView itemRebateTextView = (RebateTextView) viewHolder.findView(R.id.goods_gridview_item_rebate_text);
        final TextView itemOriginalPrice = (TextView) viewHolder.findView(R.id.goods_gridview_item_original_price);
        final CouponTextView itemReceiveCouponLowerTextView = (CouponTextView) viewHolder.findView(R.id.goods_gridview_item_receive_coupon_lower);
        final TextView itemPlatform = (TextView) viewHolder.findView(R.id.goods_gridview_item_platform);
        final TextView itemPostage = (TextView) viewHolder.findView(R.id.goods_gridview_item_postage);
        final TextView itemSales = (TextView) viewHolder.findView(R.id.goods_gridview_item_sales);
        // 初始化，隐藏所有子项
        final RelativeLayout itemPriceLayout = (RelativeLayout) viewHolder.findView(R.id.goods_gridview_item_price_layout);
        // Both wrapper layouts start hidden on every bind. The kind's branch turns one back on:
        // the price layout for goods and coupons, the platform layout for subjects.
        itemPriceLayout.setVisibility(View.GONE);
        final RelativeLayout itemPlatformLayout = (RelativeLayout) viewHolder.findView(R.id.goods_gridview_item_platform_layout);
        itemPlatformLayout.setVisibility(View.GONE);
        setGridItemsVisibility(View.GONE, itemPlatIcon, itemPriceMoneyView, null, itemOriginalPrice, itemReceiveCouponLowerTextView,
                itemPlatform, itemPostage, itemSales);
        itemRebateTextView.setVisibility(View.GONE);

        // The logo height is half of the decor width less 6dp. For example, with a 1080 px decor
        // and 6dp converting to 18 px, the height is (1080 - 18) / 2 = 531 px.
        int goodsGridViewWidth = activity.getWindow().getDecorView().getWidth() - DensityUtil.dpToPx(activity, 6.0f);
        // logo图片
        RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, goodsGridViewWidth / 2);
        itemLogoImageView.setLayoutParams(logoParams);

        // 加载图片
        ImageLoadHelper.loadImage(imageLoader, goods, itemLogoImageView);

        // A null or empty label hides the rotated label view; otherwise the label is shown with
        // three trailing spaces.
        if (goods.label != null && goods.label.length() > 0) {
            itemHatLableTextView.setVisibility(View.VISIBLE);
            itemHatLableTextView.setText(goods.label + "   ");
        } else {
            itemHatLableTextView.setVisibility(View.GONE);
        }

        // item名称
        String title = goods.name;
        // A non-empty shortName replaces name; otherwise name is used as it is.
        if (goods.shortName != null && goods.shortName.length() > 0) {
            title = goods.shortName;
        }

        goodsGridViewTitlePriceSales.setBackgroundResource(R.color.white);
        // Only these three kinds are handled below, and each branch sets the title text itself.
        // Goods and coupon titles start with a full-width and a normal space; subject titles get
        // no prefix.
        if (goods.objectType == ContentType.Goods) {
            itemTitleTextView.setText("　 " + title);
            // 平台图标
            showPlatformIcon(goods, itemPlatIcon);
            itemPriceLayout.setVisibility(View.VISIBLE);
            itemPriceMoneyView.setMoneyText(goods.price);
            setViewVisibility(itemPriceMoneyView, View.VISIBLE);
            // 原价
            itemOriginalPrice.setText(goods.reservePrice);
            // setFlags replaces all paint flags with exactly strike-through plus anti-aliasing.
            itemOriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            itemOriginalPrice.setTextSize(14);
            setViewVisibility(itemOriginalPrice, View.VISIBLE);
            setViewVisibility(itemRebateTextView, View.VISIBLE);
            itemRebateTextView.setPointText(goods.rebatePoints);

            itemPlatform.setText(goods.taobaoPlat);
            setViewVisibility(itemPlatform, View.VISIBLE);
            // 包邮
            itemPostage.setText(goods.postage);
            setViewVisibility(itemPostage, View.VISIBLE);
            // 销量
            itemSales.setText(goods.sellCounts + " 件已售");
            setViewVisibility(itemSales, View.VISIBLE);
        } else if (goods.objectType == ContentType.Subject) {
            final int defaultSubjectColor = ContextCompat.getColor(activity, R.color.item_see_detail_color);
            itemTitleTextView.setText(title);
            // 查看详情:: 图标
            final int iconWidth = DensityUtil.dpToPx(activity, 16.0f);
            itemPlatformLayout.setVisibility(View.VISIBLE);
            itemPlatform.setText(" 专题  ");
            itemPlatform.setBackgroundResource(R.color.item_price_color);
            itemPlatform.setTextColor(Color.WHITE);
            setViewVisibility(itemPlatform, View.VISIBLE);
            itemSales.setText("查看详细");
            Drawable drawable = ContextCompat.getDrawable(activity, R.mipmap.see_detail);
            // setCompoundDrawables draws the drawable with the bounds it already has, so without
            // setBounds the icon would have no size.
            drawable.setBounds(0, 0, iconWidth, iconWidth);
            itemSales.setCompoundDrawables(null, null, drawable, null);
            itemSales.setTextColor(defaultSubjectColor);
            setViewVisibility(itemSales, View.VISIBLE);
            // The view is shown with empty text instead of being hidden, so it still takes up its
            // place in the row.
            itemOriginalPrice.setText("");
            itemOriginalPrice.setTextSize(14);
            setViewVisibility(itemOriginalPrice, View.VISIBLE);
        } else if (goods.objectType == ContentType.Coupon) {
            itemTitleTextView.setText("　 " + title);
            // 平台图标
            showPlatformIcon(goods, itemPlatIcon);
            itemPriceLayout.setVisibility(View.VISIBLE);
            setViewVisibility(itemLogoImageView, View.VISIBLE);
            itemPriceMoneyView.setMoneyText(goods.afterCouponPrice);
            setViewVisibility(itemPriceMoneyView, View.VISIBLE);
            setViewVisibility(itemRebateTextView, View.VISIBLE);
            itemRebateTextView.setPointText(goods.rebatePoints);
            // 优惠券
            setViewVisibility(itemReceiveCouponLowerTextView, View.VISIBLE);
            itemReceiveCouponLowerTextView.setCouponText(goods.couponName);
            itemPlatform.setText(goods.taobaoPlat);
            setViewVisibility(itemPlatform, View.VISIBLE);
            // 包邮
            itemPostage.setText(goods.postage);
            setViewVisibility(itemPostage, View.VISIBLE);
            // 销量
            itemSales.setText(goods.sellCounts + " 件已售");
            setViewVisibility(itemSales, View.VISIBLE);
        }

        // 点击
        RecyclerViewHelper.bindHighlightItem(activity, goods, position, goodsGridViewItemLayout, goodsGridViewItemIsClick, itemTitleTextView, onItemClickListener);
    }

    /**
     * Same reset-then-show pattern as the grid binder, with these differences: the label is laid
     * over blank title characters, the original price gets list-specific size and gravity, and
     * postage becomes a red outlined tag for goods and coupons.
     */
    private void bindGoodsListItem(final GoodsInfo goods, final ViewCacheHolder viewHolder, final int position) {
        final RelativeLayout goodsListViewItemLayout = (RelativeLayout) viewHolder.findView(R.id.goods_listview_item_layout);
        final RelativeLayout goodsListViewItemIsClick = (RelativeLayout) viewHolder.findView(R.id.goods_listview_item_isClick);
        ImageView itemLogoImageView = (ImageView) viewHolder.findView(R.id.goods_listview_item_logo);
        TextView itemHatLableTextView = (TextView) viewHolder.findView(R.id.goods_listview_item_hat_lable);
        final LinearLayout goodsListViewTitlePriceSales = (LinearLayout) viewHolder.findView(R.id.goods_listview_item_title_price_sales);
        final TextView itemTitleTextView = (TextView) viewHolder.findView(R.id.goods_listview_item_title);
        final ImageView itemPlatIcon = (ImageView) viewHolder.findView(R.id.goods_listview_item_platform_icon);
        final MoneyView itemPriceMoneyView = (MoneyView) viewHolder.findView(R.id.goods_listview_item_price);
        final TextView itemPriceExtraView = (TextView) viewHolder.findView(R.id.goods_listview_item_after_coupon_text);
        final TextView itemOriginalPrice = (TextView) viewHolder.findView(R.id.goods_listview_item_original_price);
        final CouponTextView itemReceiveCouponLowerTextView = (CouponTextView) viewHolder.findView(R.id.goods_listview_item_receive_coupon_lower);
        final TextView itemPlatform = (TextView) viewHolder.findView(R.id.goods_listview_item_platform);
        final TextView itemPostage = (TextView) viewHolder.findView(R.id.goods_listview_item_postage);
        final RebateTextView itemRebateTextView = (RebateTextView) viewHolder.findView(R.id.goods_listview_item_rebate_text);
        final TextView itemSales = (TextView) viewHolder.findView(R.id.goods_listview_item_sales);
        // 初始化，隐藏所有子项
        setGridItemsVisibility(View.GONE, itemPlatIcon, itemPriceMoneyView, itemPriceExtraView, itemOriginalPrice, itemReceiveCouponLowerTextView,
                itemPlatform, itemPostage, itemSales);
        itemRebateTextView.setVisibility(View.GONE);

        // 加载图片
        ImageLoadHelper.loadImage(imageLoader, goods, itemLogoImageView);

        // Title
        String title = goods.name;
        String titlePrefix = "";
        // For a two-character label, titlePrefix is two full-width blanks. The title then becomes
        // those blanks plus the short name or name, so the label view covers the blank start.
        if (goods.label != null && goods.label.length() > 0) {
            itemHatLableTextView.setVisibility(View.VISIBLE);
            itemHatLableTextView.setText(goods.label);
            titlePrefix = indent(goods.label);
        } else {
            itemHatLableTextView.setVisibility(View.GONE);
        }
        title = titlePrefix + goods.name;
        if (goods.shortName != null && goods.shortName.length() > 0) {
            title = titlePrefix + goods.shortName;
        }
        // item名称
        itemTitleTextView.setText(title);

        if (goods.objectType == ContentType.Goods) {
            // 平台图标
            showPlatformIcon(goods, itemPlatIcon);
            itemPriceMoneyView.setMoneyText(goods.price);
            setViewVisibility(itemPriceMoneyView, View.VISIBLE);

            // 原价
            itemOriginalPrice.setText(goods.reservePrice);
            // Size, color, strike-through and right gravity are all set here, because the subject
            // branch changes each of them on recycled rows.
            itemOriginalPrice.setTextSize(16);
            itemOriginalPrice.setTextColor(ContextCompat.getColor(activity, R.color.item_original_price_color));
            itemOriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            itemOriginalPrice.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            setViewVisibility(itemOriginalPrice, View.VISIBLE);
            // 包邮
            itemPostage.setText(" " + goods.postage + " ");
            itemPostage.setBackgroundResource(R.drawable.red_side_white_bg);
            itemPostage.setTextColor(Color.RED);
            setViewVisibility(itemPostage, View.VISIBLE);

            itemRebateTextView.setPointText(goods.rebatePoints);
            setViewVisibility(itemRebateTextView, View.VISIBLE);

            // 销量
            itemSales.setText(Html.fromHtml("已售 <font color='red'>" + goods.sellCounts + "</font> 件"));
            setViewVisibility(itemSales, View.VISIBLE);
        } else if (goods.objectType == ContentType.Subject) {
            // 查看详情颜色
            int defaultSubjectColor = ContextCompat.getColor(activity, R.color.item_see_detail_color);
            // 查看详情:: 图标
            int iconWidth = DensityUtil.dpToPx(activity, 18.0f);
            itemPostage.setText(" 专题  ");
            itemPostage.setBackgroundResource(R.color.item_price_color);
            itemPostage.setTextColor(Color.WHITE);
            setViewVisibility(itemPostage, View.VISIBLE);
            Drawable drawable = ContextCompat.getDrawable(activity, R.mipmap.see_detail);
            drawable.setBounds(0, 0, iconWidth, iconWidth);
            itemSales.setCompoundDrawables(null, null, drawable, null);
            itemSales.setText("查看详细");
            itemSales.setTextColor(defaultSubjectColor);
            setViewVisibility(itemSales, View.VISIBLE);
            itemOriginalPrice.setTextSize(13);
            itemOriginalPrice.setTextColor(defaultSubjectColor);
            // Copying the sales view's paint flags removes the strike-through that the goods
            // branch may have left on this recycled view.
            itemOriginalPrice.setPaintFlags(itemSales.getPaintFlags());
            itemOriginalPrice.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            // subjectMemo must be non-null. The non-greedy pattern removes each tag on its own, so
            // "<b>Hot</b> deal" becomes "Hot deal".
            itemOriginalPrice.setText(goods.subjectMemo.replaceAll("<.*?>", ""));
            setViewVisibility(itemOriginalPrice, View.VISIBLE);
        } else if (goods.objectType == ContentType.Coupon) {
            // 平台图标
            showPlatformIcon(goods, itemPlatIcon);
            itemPriceMoneyView.setMoneyText(goods.afterCouponPrice);
            // Only the list layout has this after-coupon label; here it is shown beside the price.
            setViewVisibility(itemPriceExtraView, View.VISIBLE);
            setViewVisibility(itemPriceMoneyView, View.VISIBLE);
            // 优惠券
            itemReceiveCouponLowerTextView.setVisibility(View.VISIBLE);
            itemReceiveCouponLowerTextView.setCouponText(goods.couponName);
            // 包邮
            itemPostage.setText(" " + goods.postage + " ");
            itemPostage.setBackgroundResource(R.drawable.red_side_white_bg);
            itemPostage.setTextColor(Color.RED);
            setViewVisibility(itemPostage, View.VISIBLE);

            itemRebateTextView.setPointText(goods.rebatePoints);
            setViewVisibility(itemRebateTextView, View.VISIBLE);

            // 销量
            itemSales.setText(Html.fromHtml("已售 <font color='red'>" + goods.sellCounts + "</font> 件"));
            setViewVisibility(itemSales, View.VISIBLE);
            setViewVisibility(itemOriginalPrice, View.GONE);
        }

        // 点击
        RecyclerViewHelper.bindHighlightItem(activity, goods, position, goodsListViewItemLayout, goodsListViewItemIsClick, itemTitleTextView, onItemClickListener);
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside items.
     */
    public GoodsInfo getItem(int position) {
        return items.get(position);
    }

    /**
     * The layout follows isGridMode at inflation time, which getItemViewType gives as viewType.
     * bindItem picks its binder by the current mode, so the two agree.
     */
    public ViewCacheHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        if (isGridMode) {
            view = inflater.inflate(R.layout.category_all_fragment_goods_gridview_item, parent, false);
        } else {
            view = inflater.inflate(R.layout.category_all_fragment_goods_listview_item, parent, false);
        }

        return new ViewCacheHolder(view);
    }

    /**
     * Returns the adapter's own list, so changes made through it change what the adapter shows.
     */
    public List<GoodsInfo> getItems() {
        return items;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void bindItem(final ViewCacheHolder viewHolder, final int position) {
        final GoodsInfo goods = items.get(position);

        if (isGridMode) {
            bindGoodsGridItem(goods, viewHolder, position);
        } else {
            bindGoodsListItem(goods, viewHolder, position);
        }
    }

    // 跳过淘宝id已存在的商品，id为空的商品总是添加
    public void addItems(List<GoodsInfo> newItems) {
        // taobaoId must be non-null. An empty id is always added, and a non-empty one is skipped
        // when GoodsInfo.containsTaobaoId finds it in items. Accepted entries join items before
        // the next check, so later entries in the same batch are checked against them too. No
        // change notification is sent, so callers must notify the RecyclerView themselves.
        int size = newItems.size();
        for (int i = 0; i < size; ++i) {
            GoodsInfo goods = newItems.get(i);
            String taobaoId = goods.taobaoId;
            if (!taobaoId.equals("")) {
                if (GoodsInfo.containsTaobaoId(items, taobaoId)) {
                    continue;
                }
            }
            items.add(goods);
        }
    }

    /**
     * Only affects later inflations and binds. The view type follows the mode, so holders inflated
     * with the other layout are not bound again.
     */
    public void setGridMode(boolean gridMode) {
        this.isGridMode = gridMode;
    }

    /**
     * Like addItems, this sends no change notification.
     */
    public void clearItems() {
        if (items != null) {
            items.clear();
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // One type per mode, so grid and list holders never swap layouts through the recycled pool.
        return isGridMode ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ViewCacheHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }
}
