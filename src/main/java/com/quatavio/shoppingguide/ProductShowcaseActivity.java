package com.quatavio.shoppingguide;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.quatavio.base.BaseActivity;
import com.quatavio.controllers.view.ViewPager;
import com.quatavio.d.ContentType;
import com.quatavio.fragment.product.ProductGoodsCommentFragment;
import com.quatavio.fragment.product.ProductGoodsDetailFragment;
import com.quatavio.fragment.product.ProductGoodsFragment;
import com.quatavio.model.GoodsInfo;
import com.quatavio.util.ApiClient;
import com.quatavio.util.CommonUtils;
import com.quatavio.util.TaobaoHelper;

import java.util.Locale;

/**
 * 商品页: summary, detail web page and comments in a pager under a radio tab strip. Extras
 * "GoodsInfo" (required) and "GoodsInfoList" (optional) are handed to each page as arguments.
 */
public class ProductShowcaseActivity extends BaseActivity {

    /** The last title is the comment tab; its label becomes "评论(n)" once the count is known. */
    public String[] tabTitles = {"商品", "详情", "评论"};

    private GoodsInfo goodsInfo;
    private RadioGroup navRadioGroup;
    private RadioButton lastNavButton;
    private ViewPager contentPager;
    private LinearLayout detailsContainer;

    private TextView goodsBuyText;
    private TextView detailBuyText;
    private CountDownTimer countDownTimer;

    private void initViews() {
        Button backButton = (Button) findViewById(R.id.product_showcase_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        navRadioGroup = (RadioGroup) findViewById(R.id.product_showcase_nav_radioGroup);
        contentPager = (ViewPager) findViewById(R.id.product_showcase_viewPager);
        detailsContainer = (LinearLayout) findViewById(R.id.product_showcase_details_container);
        for (int i = 0; i < tabTitles.length; i++) {
            RadioButton radioButton = (RadioButton) getLayoutInflater().inflate(
                    R.layout.product_showcase_nav_radiogroup_item, navRadioGroup, false);
            // The id is the page index, so checkedId doubles as the page number.
            radioButton.setId(i);
            radioButton.setText(tabTitles[i]);
            navRadioGroup.addView(radioButton, new RadioGroup.LayoutParams(0, RadioGroup.LayoutParams.MATCH_PARENT, 1));
            lastNavButton = radioButton;
        }
        contentPager.setAdapter(new ShowcasePagerAdapter(getSupportFragmentManager()));
        contentPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                navRadioGroup.check(position);
            }
        });
        navRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                contentPager.setCurrentItem(checkedId);
            }
        });
        // -2 comes from CommentPromptDialog: open on the comments, which scroll to goods.commentId.
        navRadioGroup.check(goodsInfo.commentCount == -2 ? tabTitles.length - 1 : 0);
    }

    public RadioButton getLastNavButton() {
        return lastNavButton;
    }

    /** Counts a view of this goods on the app's server (skipped for goodsId "0"). */
    public void trackGoodsView() {
        ApiClient.reportObjView(goodsInfo.goodsId, ApiClient.GOODS);
    }

    /** Drops the goods request kept in the comment tab's tag, so the next load fetches it anew. */
    public void removeTagCache() {
        Object url = lastNavButton.getTag();
        if (url != null) {
            ApiClient.getUrlCache().remove(url.toString());
        }
    }

    /** Takes the goods as refreshed by the summary page. */
    public void setGoodsInfo(GoodsInfo goodsInfo) {
        this.goodsInfo = goodsInfo;
    }

    private String buyLabel() {
        return goodsInfo.objectType == ContentType.Coupon ? "领券购买" : "立即购买";
    }

    public void showBuyText(TextView buyText) {
        buyText.setText(buyLabel());
    }

    /**
     * Counts down to the end of couponEndTime's day ("yyyy-MM-dd") on the buy views given so far;
     * either may be null. A later call restarts the count with the current goods.
     */
    public void startCountdown(TextView goodsBuy, TextView detailBuy) {
        if (goodsBuy != null) {
            goodsBuyText = goodsBuy;
        }
        if (detailBuy != null) {
            detailBuyText = detailBuy;
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (goodsInfo.couponEndTime == null || goodsInfo.couponEndTime.length() == 0) {
            return;
        }
        long millisLeft = CommonUtils.millisBetween(goodsInfo.couponEndTime + " 23:59:59",
                CommonUtils.formatNow("yyyy-MM-dd HH:mm:ss"));
        if (millisLeft <= 0) {
            return;
        }
        countDownTimer = new CountDownTimer(millisLeft, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                long s = millisUntilFinished / 1000;
                showCountdownText(buyLabel() + String.format(Locale.CHINA, "\n剩%d天%02d:%02d:%02d",
                        s / 86400, s / 3600 % 24, s / 60 % 60, s % 60));
            }

            @Override
            public void onFinish() {
                showCountdownText(buyLabel());
            }
        }.start();
    }

    private void showCountdownText(String text) {
        if (goodsBuyText != null) {
            goodsBuyText.setText(text);
        }
        if (detailBuyText != null) {
            detailBuyText.setText(text);
        }
    }

    /** Both buy buttons open the item (or its coupon page) through Taobao and count the click. */
    public void onBuyClick(Activity activity, GoodsInfo goods, int viewId) {
        switch (viewId) {
            case R.id.product_goods_bottom_buy:
            case R.id.product_goods_detail_webview_bottom_buy:
                TaobaoHelper.openItem(activity, goods, false, true);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_showcase);
        goodsInfo = (GoodsInfo) getIntent().getSerializableExtra("GoodsInfo");
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /** Page i is tab i; each page gets the activity's extras as its arguments. */
    private class ShowcasePagerAdapter extends FragmentPagerAdapter {

        ShowcasePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            if (position == 0) {
                ProductGoodsFragment goodsFragment = new ProductGoodsFragment();
                // Swiping stops while its details panel is open, which also shows detailsContainer.
                goodsFragment.setViewPager(contentPager);
                goodsFragment.setDetailsContainer(detailsContainer);
                fragment = goodsFragment;
            } else if (position == 1) {
                fragment = new ProductGoodsDetailFragment();
            } else {
                fragment = new ProductGoodsCommentFragment();
            }
            fragment.setArguments(getIntent().getExtras());
            return fragment;
        }
    }
}
