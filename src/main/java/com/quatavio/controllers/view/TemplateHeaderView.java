/*
 * A header for a template page: a row of tab buttons that open list screens or the identity
 * dialog, a top banner, a two-column banner grid and an optional bottom banner. The constructors
 * inflate the layout and style the identity tab from the saved identity. setBanners must then be
 * called, because it supplies the activity that every click handler and event report uses. Each
 * click reports a "templateClick" event through ApiClient.
 */
package com.quatavio.controllers.view;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quatavio.adapter.ImageModulesAdapter;
import com.quatavio.controllers.IdentityDialog;
import com.quatavio.controllers.TabButton;
import com.quatavio.model.NavigationTarget;
import com.quatavio.model.PageInfo;
import com.quatavio.shoppingguide.NineKNineActivity;
import com.quatavio.shoppingguide.R;
import com.quatavio.shoppingguide.SearchCouponActivity;
import com.quatavio.shoppingguide.ShowSingleGoodsActivity;
import com.quatavio.util.ApiClient;
import com.quatavio.util.AppConfig;

import java.util.List;

public class TemplateHeaderView extends LinearLayout {

    protected LinearLayout headerLayout;
    protected TabButton newUserExclusiveButton;
    protected TabButton newDataButton;
    protected TabButton nineNineButton;
    protected TabButton searchCouponButton;
    protected TabButton identifyButton;
    protected ImageView firstImageView;
    protected ImageView lastImageView;
    protected RecyclerView recyclerView;

    ImageModulesAdapter adapter;
    List<NavigationTarget> banners;
    NavigationTarget firstBanner;
    NavigationTarget lastBanner;
    private Activity activity;
    private ImageLoader imageLoader;
    private int sourceType;
    private View rootView = null;
    /**
     * Indexed by the saved identity id, in the same order as IdentityDialog.IDENTITY_ICONS.
     */
    int[] tabIcons = {
            R.mipmap.tab_ic_female,
            R.mipmap.tab_ic_male,
            R.mipmap.tab_ic_mother,
            R.mipmap.tab_ic_father
    };
    int[] tabColors = {
            R.color.female_bg,
            R.color.male_bg,
            R.color.mother_bg,
            R.color.father_bg
    };

    public TemplateHeaderView(Context context) {
        super(context);
        initViews(context);
    }

    public TemplateHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public TemplateHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Handlers read the activity field when clicked, so they rely on setBanners having run. Each
     * tab reports under its own event id and label.
     */
    private void setClickListeners() {
        newUserExclusiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowSingleGoodsActivity.start(activity, "大额优惠券", 9, 0);
                trackClick("TabButtonBigCoupon", "大额优惠券");
            }
        });

        newDataButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowSingleGoodsActivity.start(activity, newDataButton.getText(), 5, 0);
                trackClick("tabButtonNewData", "今日新上");
            }
        });

        nineNineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NineKNineActivity.start(activity);
                trackClick("TabButton9k9", "9.9元包邮");
            }
        });

        searchCouponButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The badge clears on tap; setBanners shows it again whenever the
                // "tabButtonSearchCoupon" preference is false, and nothing in this view sets that
                // preference.
                searchCouponButton.setBadgeNumber(null);
                trackClick("TabButtonSearchCoupon", "查优惠券");
                SearchCouponActivity.start(activity, true);
            }
        });
        identifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowSingleGoodsActivity.start(activity, identifyButton.getText(), 7, 0);
                trackClick("tabButtonIdentify", "身份专属");
            }
        });
        identifyButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Passes no listener, and this view reads the identity only in initViews, so its
                // label, icon and color keep the old identity until the view is built again.
                IdentityDialog.showDialog(activity, null);
                return true;
            }
        });

        firstImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigationTarget.open(activity, firstBanner);
                trackClick("imageViewFirst", "第一张图片");
            }
        });

        lastImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigationTarget.open(activity, lastBanner);
                trackClick("imageViewLast", "最后一张图片");
            }
        });
    }

    private void initViews(Context context) {
        imageLoader = ImageLoader.getInstance();
        rootView = inflate(context, R.layout.top_header_layout, this);
        headerLayout = (LinearLayout) rootView.findViewById(R.id.top_header_layout);
        newUserExclusiveButton = (TabButton) rootView.findViewById(R.id.top_header_layout_tabButton_new_user_exclusive);
        newDataButton = (TabButton) rootView.findViewById(R.id.top_header_layout_tabButton_new_data);
        nineNineButton = (TabButton) rootView.findViewById(R.id.top_header_layout_tabButton_9k9);
        searchCouponButton = (TabButton) rootView.findViewById(R.id.top_header_layout_tabButton_search_coupon);
        identifyButton = (TabButton) rootView.findViewById(R.id.top_header_layout_tabButton_identify);
        // Expects a saved identity: the id indexes tabIcons and tabColors directly, so it must be
        // 0 to 3.
        PageInfo page = IdentityDialog.getIdentity(context);
        identifyButton.setText(page.title + "专属");
        identifyButton.setImageResource(tabIcons[page.id]);
        headerLayout.setBackgroundResource(tabColors[page.id]);
        firstImageView = (ImageView) rootView.findViewById(R.id.top_header_layout_imageView_first);
        lastImageView = (ImageView) rootView.findViewById(R.id.top_header_layout_imageView_last);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.top_header_layout_recyclerView);
        recyclerView.setFocusable(false);
        setClickListeners();
    }

    private void trackClick(String id, String text) {
        ApiClient.reportEvent(activity, "templateClick", id, text);
    }

    /**
     * With a null or empty list it only stores the activity and source type and updates the badge.
     * Otherwise it edits the passed list in place. Example: 6 banners leave 5 after the first is
     * taken; 5 is odd, so the last becomes the bottom banner and the grid gets 4. With 5 banners,
     * 4 remain and there is no bottom banner.
     */
    public void setBanners(Activity activity, List<NavigationTarget> banners, int sourceType) {
        this.activity = activity;
        this.sourceType = sourceType;
        if (banners != null && banners.size() > 0) {
            firstBanner = banners.get(0);
            this.banners = banners;

            // 去掉第一张图，如果剩下了奇数张图片，则把最后一张图单独分离出去
            this.banners.remove(0);
            int size = this.banners.size();
            lastBanner = null;
            if (size % 2 != 0) {
                lastBanner = this.banners.get(size - 1);
                this.banners.remove(size - 1);
            }

            imageLoader.displayImage(firstBanner.imageUrl, firstImageView);
            // Each call builds a fresh adapter and a two-column layout manager, so a later call
            // replaces the grid rather than adding to it; the even count keeps the rows full.
            adapter = new ImageModulesAdapter(activity, null, recyclerView);
            recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(adapter);
            adapter.addModules(this.banners);
            adapter.notifyDataSetChanged();

            // The bottom image is visible only when an odd remainder was split off.
            if (lastBanner != null) {
                lastImageView.setVisibility(View.VISIBLE);
                imageLoader.displayImage(lastBanner.imageUrl, lastImageView);
            } else {
                lastImageView.setVisibility(View.GONE);
            }
        }
        // Reads the preference through the activity just passed in, so this must stay after the
        // field is set.
        if (! AppConfig.getBooleanPreference(activity, "tabButtonSearchCoupon")) {
            searchCouponButton.setBadgeNumber(TabButton.NIL_BADGE_TAG);
        }
    }
}
