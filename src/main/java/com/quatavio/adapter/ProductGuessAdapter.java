/*
 * Shows product cards in a ListView from a list kept by reference. Each row sets its image height
 * to half of the decor view width minus a 6 dp margin. It then fills the title, rebate points, an
 * optional corner label and a platform icon. Goods rows show a struck-through original price and
 * coupon rows show a coupon label with the after-coupon price. Row highlighting and taps are
 * passed to RecyclerViewHelper.bindHighlightItem with the stored OnItemClickListener.
 */
package com.quatavio.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.quatavio.controllers.CouponTextView;
import com.quatavio.controllers.MoneyView;
import com.quatavio.controllers.RebateTextView;
import com.quatavio.controllers.RotateTextView;
import com.quatavio.e.ViewHolderUtil;
import com.quatavio.model.GoodsInfo;
import com.quatavio.shoppingguide.R;
import com.quatavio.d.ContentType;
import com.quatavio.util.DensityUtil;
import com.quatavio.util.ImageLoadHelper;
import com.quatavio.util.RecyclerViewHelper;

import java.util.List;

public class ProductGuessAdapter extends BaseAdapter {
    private LayoutInflater inflater=null;
    private Activity activity;
    List<GoodsInfo> products;
    private ImageLoader imageLoader;
    private OnItemClickListener itemClickListener;

    public ProductGuessAdapter(Activity activity,List<GoodsInfo> products) {
        this.activity=activity;
        this.products = products;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = ImageLoader.getInstance();
    }

    /**
     * Shows an icon for the two known platform labels and hides the view for anything else;
     * visibility is set on every call so recycled rows stay correct. taobaoPlat must not be null.
     */
    private void setPlatformIcon(GoodsInfo item, ImageView viewMark){
        viewMark.setVisibility(View.VISIBLE);
        if(item.taobaoPlat.equals("淘宝")){
            viewMark.setImageResource(R.mipmap.taobao_icon);
        }else if(item.taobaoPlat.equals("天猫")){
            viewMark.setImageResource(R.mipmap.tmall_icon);
        }else{
            viewMark.setVisibility(View.GONE);
        }
    }

    public List<GoodsInfo> getProducts() {
        return products;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return products == null ? 0 : products.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        if(convertView==null){
            convertView=inflater.inflate(R.layout.product_guess_you_like_item,parent,false);
        }

        final GoodsInfo product=products.get(position);

        RelativeLayout layout=(RelativeLayout)ViewHolderUtil.findView(convertView,R.id.product_guess_you_like_item_layout);
        RelativeLayout isClick=(RelativeLayout)ViewHolderUtil.findView(convertView,R.id.product_guess_you_like_item_isClick);
        ImageView logo=(ImageView)ViewHolderUtil.findView(convertView,R.id.product_guess_you_like_item_logo);
        RotateTextView hatLable=(RotateTextView) ViewHolderUtil.findView(convertView,R.id.product_guess_you_like_item_hat_lable);
        ImageView platformIcon=(ImageView)ViewHolderUtil.findView(convertView,R.id.product_guess_you_like_item_platform_icon);
        TextView title=(TextView)ViewHolderUtil.findView(convertView,R.id.product_guess_you_like_item_title);
        MoneyView price=(MoneyView)ViewHolderUtil.findView(convertView,R.id.product_guess_you_like_item_price);
        RebateTextView rebateText=(RebateTextView)ViewHolderUtil.findView(convertView,R.id.product_guess_you_like_item_rebate_text);
        TextView oldPrice=(TextView)ViewHolderUtil.findView(convertView,R.id.product_guess_you_like_item_original_price);
        CouponTextView couponLablePrice=(CouponTextView) ViewHolderUtil.findView(convertView,R.id.product_guess_you_like_item_receive_coupon_lower);

        // If dpToPx gives 18 px for 6 dp, a 1080 px wide decor view yields 1062, so the image is
        // 531 px tall and fills the parent's width.
        int screenWidth = activity.getWindow().getDecorView().getWidth() - DensityUtil.dpToPx(activity, 6.0F);
        logo.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, screenWidth / 2));
        ImageLoadHelper.loadImage(imageLoader, product, logo);

        //处理帽子标签
        if(product.label!=null&&product.label.length()>0){
            // A null or empty label takes the else branch and hides the view, so a recycled row
            // does not keep an old label.
            hatLable.setVisibility(View.VISIBLE);
            hatLable.setText(product.label+"   ");
        }else {
            hatLable.setVisibility(View.GONE);
        }

        // Uses shortName when it is non-empty, otherwise name, and puts a full-width space and a
        // normal space before it.
        title.setText("　 " + (product.shortName!= null && product.shortName.length() > 0 ? product.shortName : product.name));

        rebateText.setPointText(product.rebatePoints);

        //处理平台和价格
        if(product.objectType == ContentType.Goods) {
            setPlatformIcon(product, platformIcon);
            price.setMoneyText(product.price);
            oldPrice.setText(product.reservePrice);
            // setFlags replaces all paint flags with just strike-through and anti-alias.
            oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            // TextView.setTextSize(float) takes sp, so this is 11 sp.
            oldPrice.setTextSize(11);
            oldPrice.setVisibility(View.VISIBLE);
            couponLablePrice.setVisibility(View.GONE);
        }else if(product.objectType == ContentType.Coupon) {
            setPlatformIcon(product, platformIcon);
            // Coupon rows show the after-coupon price as the main price and hide the original
            // price.
            price.setMoneyText(product.afterCouponPrice);
            couponLablePrice.setCouponText(product.couponName);
            oldPrice.setVisibility(View.GONE);
            couponLablePrice.setVisibility(View.VISIBLE);
        }

       // Runs last, after the title and other views are filled, with the row position and the
       // click listener set through setItemClickListener.
       RecyclerViewHelper.bindHighlightItem(activity, product, position, layout, isClick, title, itemClickListener);

        return convertView;
    }
}
