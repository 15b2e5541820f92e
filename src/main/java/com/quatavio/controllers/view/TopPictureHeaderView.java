/*
 * Shows one picture at the top of a list header, chosen by a numeric type. initView inflates the
 * layout and finds the image view. setPicture maps the type to a drawable resource and decodes it
 * into that view.
 */
package com.quatavio.controllers.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quatavio.controllers.IdentityDialog;
import com.quatavio.shoppingguide.R;

public class TopPictureHeaderView extends RelativeLayout {

    private View headerView = null;
    private ImageView pictureView;
    private Context context;

    /**
     * Indexed at fixed positions in setPicture: 0 for type 5 and 1 for type 9.
     */
    private int[] promoPictures = new int[]{
            R.mipmap.type_today_new_data, //活动商品新品上市新活动
            R.mipmap.type_identify_big_coupon //身份大额优惠券
    };

    /**
     * Indexed by the identity id from IdentityDialog, so that id must lie in 0..3.
     */
    private int[] identifyPictures = new int[]{
            R.mipmap.type_identify_female, //女神你辛苦啦
            R.mipmap.type_identify_male, //男神你辛苦啦
            R.mipmap.type_identify_mother, //妈妈你辛苦啦
            R.mipmap.type_identify_father //爸爸你辛苦啦
    };

    public TopPictureHeaderView(Context contextActivity) {
        super(contextActivity);
        initView(contextActivity);
    }

    public TopPictureHeaderView(Context contextActivity, AttributeSet attrs) {
        super(contextActivity, attrs);
        initView(contextActivity);
    }

    public TopPictureHeaderView(Context contextActivity, AttributeSet attrs, int defStyle) {
        super(contextActivity, attrs, defStyle);
        initView(contextActivity);
    }

    public void initView(Context contextActivity) {
        context = contextActivity;
        headerView = inflate(contextActivity, R.layout.category_all_fragment_top_picture_header, this);
        pictureView = (ImageView) headerView.findViewById(R.id.category_all_fragment_top_picture_header_imageView);
    }

    public void setPicture(int type) {
        int pic = 0;

        if (type == 5) { //活动商品新品上市新活动
            pic = promoPictures[0];
        } else if (type == 9) { //档大额优惠券
            pic = promoPictures[1];
        } else {    //身份折扣商品
            // Any type other than 5 or 9 lands here. For example, an identity id of 2 selects the
            // third picture, and an id outside 0..3 throws ArrayIndexOutOfBoundsException.
            int identity = IdentityDialog.getIdentity(context).id;
            pic = identifyPictures[identity];
        }

        // The resource is decoded into a Bitmap on the calling thread before it is set.
        Bitmap bm = BitmapFactory.decodeResource(this.getResources(), pic);
        pictureView.setImageBitmap(bm);
    }
}
