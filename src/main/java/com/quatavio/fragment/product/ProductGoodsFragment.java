/*
 * Shows one product's detail page inside ProductShowcaseActivity. onCreateView inflates the layout
 * once and calls initArguments, which reads the GoodsInfo and an optional goods list from the
 * arguments. initRefreshLayout then starts an automatic refresh after 100 ms. The refresh fetches
 * the detail with ApiClient.getGoodsDetail on a background thread. On the UI thread it then adopts
 * the server data, opens a plain web page and finishes the activity, or binds the views through
 * initGoodsViews and bindGoodsInfo. When the slide layout is first opened, the trade detail page
 * loads into the embedded WebView through AlibcTrade, and its JavaScript calls back into jsGetHtml
 * and jsInvokeJava to open an image gallery.
 */
package com.quatavio.fragment.product;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bleu.widget.slidedetails.SlideDetailsLayout;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.page.AlibcBasePage;
import com.alibaba.baichuan.android.trade.page.AlibcPage;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jude.rollviewpager.OnItemClickListener;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.hintview.ColorPointHintView;
import com.quatavio.adapter.BannerImageAdapter;
import com.quatavio.adapter.ProductGuessAdapter;
import com.quatavio.base.BaseFragment;
import com.quatavio.base.BaseWebActivity;
import com.quatavio.controllers.CouponTextView;
import com.quatavio.controllers.CustomScrollView;
import com.quatavio.controllers.CustomizeGridView;
import com.quatavio.controllers.MoneyView;
import com.quatavio.controllers.RebateTextView;
import com.quatavio.controllers.ShowPicDialog;
import com.quatavio.controllers.TabButton;
import com.quatavio.controllers.view.ViewPager;
import com.quatavio.d.ContentType;
import com.quatavio.model.AppInfo;
import com.quatavio.model.GoodsInfo;
import com.quatavio.model.SectionData;
import com.quatavio.others.CustomWebChromeClient;
import com.quatavio.others.DetailWebViewClient;
import com.quatavio.others.ShowDetailTradeCallback;
import com.quatavio.shoppingguide.ProductShowcaseActivity;
import com.quatavio.shoppingguide.R;
import com.quatavio.shoppingguide.SearchCouponActivity;
import com.quatavio.util.ApiClient;
import com.quatavio.util.AppConfig;
import com.quatavio.util.CommonUtils;
import com.quatavio.util.DeviceNetwork;
import com.quatavio.util.Logger;
import com.quatavio.util.Navigator;
import com.quatavio.util.ShareHelper;
import com.quatavio.util.TaobaoHelper;

import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrWebViewFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商品信息
 */
public class ProductGoodsFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set once in initArguments and used later by dialogs, toasts, the web clients and the
     * JavaScript callbacks, which can run after the view tree is built.
     */
    private Activity hostActivity;
    private View rootView;
    /**
     * Stays true until the first OPEN slide event has loaded the detail page. It is cleared inside
     * the posted runnable, right after openByType.
     */
    protected boolean firstOpen = true;
    /**
     * Starts as the argument item. When a refresh reports hasMore, it is replaced by
     * sectionData.header, so later clicks and trade pages use the server's copy.
     */
    private GoodsInfo goodsInfo;
    /**
     * Source for the "guess you like" grid. When it is null, bindGoodsInfo hides the grid and its
     * heading.
     */
    private List<GoodsInfo> goodsInfoList;
    private ImageLoader imageLoader;
    /**
     * Written on the background thread in refreshGoodsData and read on the UI thread by
     * checkCouponChange and bindGoodsInfo. It is null until the first fetch returns.
     */
    private SectionData sectionData;
    /**
     * Snapshot of the opening item's type. checkCouponChange compares it against the server's
     * current header type.
     */
    private ContentType goodsType;
    /**
     * Coupon name as first shown to the user. It keeps this value even after refreshGoodsData
     * overwrites goodsInfo.couponName, so a later change can still be detected.
     */
    private String couponInfo;
    protected LinearLayout continueSeeLayout;
    protected TextView continueSeeText;
    protected SlideDetailsLayout slideDetailsLayout;
    /**
     * Supplied by the host through setDetailsContainer. It must be set before the first slide
     * event, because onSlideStateChanged toggles its visibility.
     */
    private LinearLayout detailsContainer;
    /**
     * Supplied by the host through setViewPager. Horizontal paging is turned off while the details
     * are open.
     */
    private ViewPager viewPager;

    protected CustomScrollView scrollView;
    protected RelativeLayout loadFailLayout;
    protected PtrWebViewFrameLayout ptrLayout;

    //图文详情
    protected WebView webView;
    protected ProgressBar progressBar;
    protected Button topButton;
    //浏览商品图片
    protected RollPagerView rollPagerView;
    protected BannerImageAdapter imageAdapter;
    //基本信息
    protected LinearLayout infoLayout;
    protected TextView titleText;
    protected TextView descriptionText;
    protected TextView sellCountText;
    protected CouponTextView couponView;
    protected TextView helpQuestView;
    protected MoneyView priceView;
    protected RebateTextView rebateText;
    protected TextView postageText;
    protected ImageView platformImage;
    protected TextView afterCouponText;
    protected TextView originPriceText;

    //底部购买
    protected LinearLayout bottomLayout;
    protected TextView buyText;
    protected TabButton addCartButton;
    protected TabButton findLikeButton;
    protected TabButton shareButton;
    protected TabButton questionButton;
    //相似商品
    protected CustomizeGridView gridView;
    protected RelativeLayout guessYouLikeLayout;

    /**
     * Rebuilt on every showTradePage call and handed to AlibcTrade as the WebView client for the
     * detail page.
     */
    DetailWebViewClient tradeWebClient;
    /**
     * Passed both as the web client's listener and as AlibcTrade's callback, so one object sees
     * both kinds of events.
     */
    ShowDetailTradeCallback tradeTracker;

    /**
     * Returns pickCount distinct entries drawn at random, skipping Subject entries; the map only
     * records which indexes were drawn. Example: 10 goods with pickCount 6 give 6 random
     * non-Subject goods in draw order. A list of 6 or fewer comes back unchanged, Subject entries
     * included; a longer one with fewer than pickCount non-Subject entries gives all of those.
     */
    private List<GoodsInfo> pickRandomGoods(List<GoodsInfo> allGoods, int pickCount) {
        int total = allGoods.size();
        Map<Integer, String> drawnIndexes = new HashMap<>();
        List<GoodsInfo> pickedGoods = new ArrayList<>();
        if (total > pickCount) {
            // The second bound ends the loop once every index has been drawn. Without it, a list
            // holding fewer than pickCount non-Subject goods would loop forever.
            while (pickedGoods.size() < pickCount && drawnIndexes.size() < total) {
                // Math.random() is in [0, 1), so the index runs from 0 to total - 1. For example,
                // 0.97 with total 10 gives index 9.
                int randomIndex = (int) (Math.random() * total);
                if (!drawnIndexes.containsKey(randomIndex)) {
                    GoodsInfo info = allGoods.get(randomIndex);
                    // The index is recorded before the type check, so a Subject entry is also
                    // never drawn twice.
                    drawnIndexes.put(randomIndex, "");
                    if (info.objectType != ContentType.Subject) {
                        pickedGoods.add(info);
                    }
                }
            }
            allGoods = pickedGoods;
        }
        return allGoods;
    }

    /**
     * Posting through ptrLayout delays autoRefresh, which ends in onRefreshBegin and then
     * refreshGoodsData. It is used with 100 ms at startup and 1 ms after a retry tap.
     */
    private void scheduleAutoRefresh(int delayMillis) {
        ptrLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                ptrLayout.autoRefresh();
            }
        }, delayMillis);
    }

    private void showCouponIncreaseDialog(final int oldValue, final int newValue) {
        // The dialog appears only while the count returned by AppConfig.incrementCouponBigger is
        // at most 3. It is delayed 1500 ms so it follows the toast shown by checkCouponChange.
        if (AppConfig.incrementCouponBigger(hostActivity) <= 3) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showAlertDialog("优惠券金额变大了", "为您找到更大金额的优惠券，\n优惠券金额：【" + oldValue + "元】->【" + newValue + "元】\n赶紧领券购买吧！", "确定", null, "不再提示", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // "不再提示" stores 10 under the "coupon_bigger" preference.
                            AppConfig.savePreferenceInt(hostActivity, "coupon_bigger", 10);
                        }
                    });
                }
            }, 1500);
        }
    }

    /**
     * Requires a non-null Serializable "GoodsInfo" argument. The type and coupon name are captured
     * here, before any refresh can change goodsInfo.
     */
    private void initArguments(View view) {
        hostActivity = getActivity();
        imageLoader = ImageLoader.getInstance();
        Bundle arguments = getArguments();
        goodsInfo = (GoodsInfo) arguments.getSerializable("GoodsInfo");
        goodsType = goodsInfo.objectType;
        couponInfo = goodsInfo.couponName;
        // The cast is unchecked, and a missing "GoodsInfo List" argument gives null, which later
        // hides the recommendation grid.
        goodsInfoList = (List<GoodsInfo>) arguments.getSerializable("GoodsInfoList");
        // Also builds the slide views. This order means the web view and continueSeeLayout exist
        // before the delayed refresh binds data.
        initRefreshLayout(view);
    }

    /**
     * CLOSE restores horizontal paging and hides the details. OPEN disables paging, so drags
     * inside the web page do not flip pages, and shows the details.
     */
    private void onSlideStateChanged(SlideDetailsLayout.b state) {
        switch (state) {
            case CLOSE:
                continueSeeText.setText("↑上拉查看图文详情");
                viewPager.setCanHorizontalScroll(true);
                detailsContainer.setVisibility(View.GONE);
                break;
            case OPEN:
                if (firstOpen) {
                    // openByType is posted to the decor view, so it runs on a later UI-thread pass
                    // rather than inside the slide callback itself.
                    getActivity().getWindow().getDecorView().post(new Runnable() {
                        @Override
                        public void run() {
                            openByType();
                            firstOpen = false;
                        }
                    });
                }
                continueSeeText.setText("↓下拉返回商品简介");
                viewPager.setCanHorizontalScroll(false);
                detailsContainer.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }



    private void openTradePage(AlibcBasePage alibcPage) {
        // H5 show parameters from TaobaoHelper decide how AlibcTrade presents the page. The page
        // itself goes into this fragment's webView.
        AlibcShowParams showParams = TaobaoHelper.createH5ShowParams();
        this.showTradePage(alibcPage, showParams);
    }

    /**
     * Depends on tradeType, which openByType sets just before this path runs. The failure layout
     * and ptrLayout go to the web client so page errors reach this screen.
     */
    private void showTradePage(AlibcBasePage alibcPage, AlibcShowParams showParams) {
        AlibcTaokeParams taoKeParams = TaobaoHelper.createDefaultTaokeParams();
        Map<String, String> trackParams = TaobaoHelper.createTradeExtras();

        tradeWebClient = new DetailWebViewClient(hostActivity, tradeType, goodsInfo, ptrLayout, "", null, loadFailLayout, null);
        // The JavaScript hook is injected each time the web client reports a finished page, which
        // re-arms it after every navigation in the WebView.
        tradeWebClient.setPageFinishedListener(new DetailWebViewClient.PageFinishedListener() {
            @Override
            public void onReady() {
                AppConfig.injectJavascriptHook(webView);
            }
        });
        CustomWebChromeClient tradeChromeClient = new CustomWebChromeClient(hostActivity, progressBar, tradeType);
        tradeTracker = new ShowDetailTradeCallback(hostActivity, goodsInfo, AppInfo.getPid());

        tradeWebClient.setListener(tradeTracker);

        AlibcTrade.show(this.getActivity(), this.webView, this.tradeWebClient, tradeChromeClient, alibcPage, showParams, taoKeParams, trackParams, this.tradeTracker);
    }

    //打开商品详情页
    private void openDetailPage(GoodsInfo goodsInfo) {
        // The URL comes from AppConfig for this item and is logged before being wrapped in an
        // AlibcPage for the trade SDK.
        String detailPage = AppConfig.getGoodsDetailUrl(goodsInfo);
        Logger.logPrint("tab1 detailPage url -> " + detailPage);
        this.openTradePage(new AlibcPage(detailPage));
    }

    /**
     * "淘宝" shows the Taobao badge and "天猫" shows the Tmall badge. Any other platform text hides
     * the image.
     */
    private void setPlatformIcon(GoodsInfo goodsInfo, ImageView imageView){
        imageView.setVisibility(View.VISIBLE);
        if(goodsInfo.taobaoPlat.equals("淘宝")){
            imageView.setBackgroundResource(R.mipmap.platform_taobao_long);
        }else if (goodsInfo.taobaoPlat.equals("天猫")){
            imageView.setBackgroundResource(R.mipmap.platform_tmall_long);
        }else{
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * 42 gives "评论(42)" and 99 gives "评论(99)". Anything above 99, such as 150, collapses to
     * "评论(99+)" to keep the tab label short.
     */
    private String commentCountLabel(int count) {
        String reviewTitle = "评论(" + count + ")";
        if (count > 99) {
            reviewTitle = "评论(99+)";
        }
        return reviewTitle;
    }

    private void initRefreshLayout(final View view) {
        loadFailLayout = view.findViewById(R.id.product_goods_load_data_fail);
        ptrLayout = view.findViewById(R.id.product_goods_ptr_layout);
        scrollView = view.findViewById(R.id.product_goods_scrollView);
        // Disables the layout itself, while autoRefresh is still driven from code through
        // scheduleAutoRefresh.
        ptrLayout.setEnabled(false);
        ptrLayout.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
                // Checks scrollView instead of the supplied content view, so load-more is decided
                // by the product scroll position.
                return super.checkCanDoLoadMore(frame, scrollView, footer);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Likewise tests scrollView, so a refresh is allowed only from that view's scroll
                // state.
                return super.checkCanDoRefresh(frame, scrollView, header);
            }

            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                // Load-more has no data to fetch. It just completes after 50 ms so the footer
                // closes again.
                ptrLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ptrLayout.refreshComplete();
                    }
                }, 50);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Each refresh starts a new fetch thread for the item in goodsInfo.
                refreshGoodsData(view);
            }
        });
        scheduleAutoRefresh(100);
        initSlideViews(view);

        loadFailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When online, the failure layout is hidden and a refresh starts after 1 ms. When
                // offline, only the network error dialog appears and the failure layout stays.
                if (DeviceNetwork.isNetworkConnected(getContext())) {
                    scheduleAutoRefresh(1);
                    loadFailLayout.setVisibility(View.GONE);
                } else {
                    showNetworkErrorDialog();
                }
            }
        });
    }

    /**
     * Finds the product views and wires the help dialog and banner, then calls bindGoodsInfo. It
     * runs on the UI thread from refreshGoodsData, sometimes twice for one refresh.
     */
    private void initGoodsViews(View view) {
        rollPagerView = view.findViewById(R.id.product_goods_rollPagerView);
        infoLayout = view.findViewById(R.id.product_goods_info_layout);
        titleText = view.findViewById(R.id.product_goods_title);
        findLikeButton = view.findViewById(R.id.product_goods_bottom_find_like);
        descriptionText = view.findViewById(R.id.product_goods_description);
        priceView = view.findViewById(R.id.product_goods_price);
        afterCouponText = view.findViewById(R.id.product_goods_after_coupon_text);
        platformImage = view.findViewById(R.id.product_goods_platform);
        postageText = view.findViewById(R.id.product_goods_postage);
        rebateText = view.findViewById(R.id.product_goods_rebate_text);
        helpQuestView = view.findViewById(R.id.product_goods_help_quest);
        couponView = view.findViewById(R.id.product_goods_coupon);
        helpQuestView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The help text is read from assets "help.txt". The positive button opens product
                // page 50 through Navigator.
                String content = CommonUtils.readAssetText(hostActivity, "help.txt");
                showAlertDialog("返利帮助说明", content, "详细帮助", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Navigator.openProductPage(hostActivity, 50);
                    }
                }, "取消", null);
            }
        });
        originPriceText = view.findViewById(R.id.product_goods_origin_price_text);
        sellCountText = view.findViewById(R.id.product_goods_sellCounts);

        ColorPointHintView colorPointHintView = new ColorPointHintView(getActivity(),
                ContextCompat.getColor(getActivity(), R.color.point_color_selected),
                ContextCompat.getColor(getActivity(), R.color.point_color_unselected));
        rollPagerView.setHintView(colorPointHintView);
        // The banner height is set to the decor view's current width, making the image area square
        // across the screen.
        int screenWidth = getActivity().getWindow().getDecorView().getWidth();
        //修改RollPagerView高度为屏幕的宽
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, screenWidth);
        rollPagerView.setLayoutParams(layoutParams);
        rollPagerView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The gallery gets all of the banner's URLs and opens at the tapped position.
                ShowPicDialog.showPics(getActivity(), imageAdapter.getUrls(), imageLoader, position);
            }
        });

        gridView = view.findViewById(R.id.product_goods_gridview);
        guessYouLikeLayout = view.findViewById(R.id.product_goods_guess_you_like);
        gridView.setFocusable(false);
        bindGoodsInfo(view);
    }



    private ProductShowcaseActivity showcaseActivity;
    /**
     * Shows only the failure layout when a fetched section has no header or the item has no logo.
     * Otherwise it fills in every product view.
     */
    private void bindGoodsInfo(View view) {
        // The host must be ProductShowcaseActivity. Countdown, buy text, comment tab and click
        // handling are all delegated to it.
        showcaseActivity = (ProductShowcaseActivity) getActivity();
        if ((sectionData != null && sectionData.header == null)
                || goodsInfo.logo == null) {
            loadFailLayout.setVisibility(View.VISIBLE);
        } else {
            infoLayout.setVisibility(View.VISIBLE);
            Spanned textSpanned = Html.fromHtml(goodsInfo.name);
            titleText.setText(textSpanned);

            findLikeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                        SearchCouponActivity.start(hostActivity, "相似商品-货比三家", goodsInfo.name, false);
                        // Reports the event with the goods id, Taobao id and name joined by "-",
                        // as in "12-3456-name".
                        ApiClient.reportEvent(hostActivity, "findLike", "goods", goodsInfo.goodsId + "-" + goodsInfo.taobaoId + "-" + goodsInfo.name);


                }
            });
            Spanned desSpanned = Html.fromHtml(goodsInfo.description);
            descriptionText.setText(desSpanned);
            // The sales count is wrapped in a red font tag, so Html.fromHtml colours only the
            // number.
            String salesCount = "已售 <font color='red'>" + goodsInfo.sellCounts + "</font> 件";
            Spanned sellCountSpanned = Html.fromHtml(salesCount);
            sellCountText.setText(sellCountSpanned);
            setPlatformIcon(goodsInfo, platformImage);
            postageText.setText(goodsInfo.postage);
            rebateText.setPointText(goodsInfo.rebatePoints);

            // Runs before the price setup, because the coupon branch passes buyText to
            // startCountdown and buyText is looked up in initBottomBar.
            initBottomBar(view);
            // A coupon shows its after-coupon price, with reservePrice or "¥" plus price as the
            // original. A goods item shows price and reservePrice. Other types leave the price
            // views unset.
            if (goodsInfo.objectType == ContentType.Coupon) {
                priceView.setMoneyText(goodsInfo.afterCouponPrice);
                afterCouponText.setVisibility(View.VISIBLE);
                couponView.setCouponText(goodsInfo.couponName);
                couponView.setVisibility(View.VISIBLE);
                if (goodsInfo.reservePrice.length() > 0) {
                    originPriceText.setText(goodsInfo.reservePrice);
                } else {
                    originPriceText.setText("¥" + goodsInfo.price);
                }
                showcaseActivity.startCountdown(buyText, null);
            } else if (goodsInfo.objectType == ContentType.Goods) {
                priceView.setMoneyText(goodsInfo.price);
                originPriceText.setText(goodsInfo.reservePrice);
            }
            // setFlags replaces the paint flags, keeping only strike-through and anti-aliasing for
            // the original price.
            originPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

            if (goodsInfoList != null) {
                // The grid gets at most 6 random recommendations, or the whole list when it has 6
                // or fewer. An empty list is then hidden.
                final ProductGuessAdapter adapter = new ProductGuessAdapter(getActivity(), pickRandomGoods(goodsInfoList, 6));
                gridView.setAdapter(adapter);
                adapter.setItemClickListener(new com.github.jdsjlzx.interfaces.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // This local goodsInfo shadows the field. It is the clicked
                        // recommendation, which opens as a new product screen.
                        GoodsInfo goodsInfo = adapter.getProducts().get(position);
                        Navigator.openGoodsInfo(getActivity(), goodsInfo, null);
                    }
                });

                gridView.setVisibility(View.VISIBLE);
                guessYouLikeLayout.setVisibility(View.VISIBLE);
                if (goodsInfoList.size() == 0) {
                    gridView.setVisibility(View.GONE);
                    guessYouLikeLayout.setVisibility(View.GONE);
                }
            } else {
                gridView.setVisibility(View.GONE);
                guessYouLikeLayout.setVisibility(View.GONE);
            }

            imageAdapter = new BannerImageAdapter(rollPagerView, goodsInfo.picImages, imageLoader);
            rollPagerView.setAdapter(imageAdapter);

            //更新评论数
            String commentCountStr = CommonUtils.regexGroup(showcaseActivity.getLastNavButton().getText().toString(), "(\\d+)", 1);
            if (commentCountStr.length() == 0) {
                int commentCount = goodsInfo.commentCount == -1 ? 0 : goodsInfo.commentCount;
                showcaseActivity.getLastNavButton().setText(commentCountLabel(commentCount));
            }
            // The comment request URL travels on the button's tag, so whoever handles that tab can
            // load comments for this item.
            showcaseActivity.getLastNavButton().setTag(goodsInfo.requestCommentUrl); //记录URL地址

            // The history entry is the item's toString text, saved asynchronously.
            AppConfig.saveHistoryAsync(getContext(), goodsInfo.toString());

            // The hint to continue to the details appears 10 ms later, through the inherited
            // handler.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    continueSeeLayout.setVisibility(View.VISIBLE);
                }
            }, 10);
        }
    }

    //检查优惠券的变化情况
    private void checkCouponChange() {
        // Applies only to items opened as coupons, once a fetched header exists. A header whose
        // type no longer matches is treated as a coupon that is gone.
        if (goodsType == ContentType.Coupon && sectionData.header != null) {
            if (sectionData.header.objectType != goodsType) {
                //优惠券已失效
                if (sectionData.header.couponName.contains("失效")) {
                    Toast.makeText(hostActivity, "优惠券被抢光了", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(hostActivity, "优惠券被抢光了", Toast.LENGTH_LONG).show();

                }
                showCouponSnatchedDialog();
            } else if (couponInfo != null && !couponInfo.equals("")) {
                // Runs only when a coupon name was shown at first and the server's name differs
                // from it.
                if (!sectionData.header.couponName.equals(couponInfo)) {
                    // A name without a number gives 0, which never counts as a bigger coupon.
                    int oldValue = Integer.valueOf("0" + CommonUtils.regexGroup(couponInfo, "(\\d+)", 1));
                    int newValue = Integer.valueOf("0" + CommonUtils.regexGroup(sectionData.header.couponName, "(\\d+)", 1));
                    // "10元" changing to "20元" gives 10 then 20, so the bigger-coupon dialog shows.
                    // "20元" changing to "10元", or an old name without digits, only toasts that the
                    // amount changed.
                    if (newValue > oldValue && oldValue > 0) {
                        Toast.makeText(hostActivity, "优惠券金额变大了", Toast.LENGTH_LONG).show();
                        showCouponIncreaseDialog(oldValue, newValue);
                    } else {
                        Toast.makeText(hostActivity, "优惠券金额发生变化", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    //滑动相关布局
    private void initSlideViews(View view) {
        // Finds the detail views, routes slide events to onSlideStateChanged, and exposes this
        // fragment to page scripts.
        slideDetailsLayout = view.findViewById(R.id.product_goods_SlideDetailsLayout);
        continueSeeLayout = view.findViewById(R.id.product_goods_continue_see);
        continueSeeText = view.findViewById(R.id.product_goods_continue_see_text);
        webView = view.findViewById(R.id.product_goods_webview);
        progressBar = view.findViewById(R.id.product_goods_progress);
        topButton = view.findViewById(R.id.product_goods_top_button);
        slideDetailsLayout.setOnSlideDetailsListener(new SlideDetailsLayout.a_2() {
            @Override
            public void a(SlideDetailsLayout.b status) {
                onSlideStateChanged(status);
            }
        });
        AppConfig.configureWebSettings(webView);
        // Page scripts can reach the two @JavascriptInterface methods under the name
        // "myInterfaceName".
        webView.addJavascriptInterface(this, "myInterfaceName");
        topButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts only while the details are open. It scrolls the web page to the top and
                // scrolls scrollView fully up.
                if (slideDetailsLayout.getStatus() == SlideDetailsLayout.b.OPEN) {
                    webView.scrollTo(0, 0);
                    slideDetailsLayout.b(true);
                    scrollView.fullScroll(View.FOCUS_UP);
                }
            }
        });
    }

    private void showCouponSnatchedDialog() {
        // Follows the same pattern as showCouponIncreaseDialog, counted by incrementCouponInvalid
        // and shown at most while that count is 3 or less.
        if (AppConfig.incrementCouponInvalid(hostActivity) <= 3) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    String message = "优惠券被抢光了";
                    // When the Taobao client is installed, the message points to the web view menu
                    // entry for buying in that app.
                    if (TaobaoHelper.isTaobaoInstalled(hostActivity)) {
                        message = "来晚了，优惠券被抢光了。\n点击右上角【" + getString(R.string.webview_menu) + "】->【在淘宝客户端购买】，也许会找到隐藏优惠券。";
                    }
                    showAlertDialog("提示", message, "确定", null, "不再提示", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // "不再提示" stores 10 under the "coupon_invalid" preference.
                            AppConfig.savePreferenceInt(hostActivity, "coupon_invalid", 10);
                        }
                    });
                }
            }, 1500);
        }
    }




    //底部栏
    private void initBottomBar(View view) {
        // Builds the bottom bar. Cart, share and Q&A are handled here, while the buy text routes
        // to this fragment's onClick.
        bottomLayout = view.findViewById(R.id.product_goods_bottom_layout);
        bottomLayout.setVisibility(View.VISIBLE);
        addCartButton = view.findViewById(R.id.product_goods_bottom_add_carts);
        shareButton = view.findViewById(R.id.product_goods_bottom_share);
        questionButton = view.findViewById(R.id.product_goods_bottom_question);
        buyText = view.findViewById(R.id.product_goods_bottom_buy);
        addCartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                TaobaoHelper.addToCart(getActivity(), goodsInfo);
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareHelper shareHelper = new ShareHelper(getActivity());
                shareHelper.shareGoods(goodsInfo);
            }
        });
        // The Q&A badge is cleared when AppConfig reports a count of 0.
        if (AppConfig.getWenDaJiaCount(hostActivity) == 0) {
            questionButton.setBadgeNumber(TabButton.NIL_BADGE_TAG);
        }
        questionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TaobaoHelper.openWenda(hostActivity, goodsInfo, questionButton);
            }
        });
        buyText.setOnClickListener(this);
        // The activity gets the item before showBuyText, so the buy label is built from the
        // current goodsInfo.
        showcaseActivity.setGoodsInfo(goodsInfo);
        showcaseActivity.showBuyText(buyText);
    }


    /**
     * Either "goods" or "coupon", set by openByType. It is read by showTradePage and its web and
     * chrome clients.
     */
    private String tradeType;

    /**
     * Goods and Coupon items both open the same detail page and differ only in tradeType. Any
     * other type opens nothing.
     */
    private void openByType() {
        if (goodsInfo.objectType == ContentType.Goods) { //商品
            tradeType = "goods";
            openDetailPage(goodsInfo);
        } else if (goodsInfo.objectType == ContentType.Coupon) { //优惠券
            tradeType = "coupon";
            openDetailPage(goodsInfo);
        }
    }

    /**
     * Fetches on a new thread and applies the result on the UI thread. needsCleanup is set before
     * the fetch and cleared by the UI post. That post is queued only if the flag is still set and
     * the fragment still has an activity.
     */
    private void refreshGoodsData(final View view) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                needsCleanup = true;
                sectionData = ApiClient.getGoodsDetail(goodsInfo, true);
                // For goodsId "0" with a header but no entries, the header's data is merged into
                // goodsInfo, which then replaces the header. For example, header images [a, b]
                // become [largeLogo, a, b].
                if (goodsInfo.goodsId.equals("0") && sectionData.header != null && sectionData.entries == null) {
                    goodsInfo.picImages = sectionData.header.picImages;
                    String logo = ApiClient.toLargeImageUrl(goodsInfo.logo);
                    goodsInfo.picImages.add(0, logo);
                    goodsInfo.couponGoodsLink = sectionData.header.couponGoodsLink;
                    goodsInfo.couponName = sectionData.header.couponName;

                    sectionData.header = goodsInfo;
                }

                if (getActivity() != null && needsCleanup) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            needsCleanup = false;
                            // hasMore makes the fetched header and entries the new goodsInfo and
                            // goodsInfoList.
                            if (sectionData.hasMore) {
                                goodsInfo = sectionData.header;
                                goodsInfoList = sectionData.entries;
                            } else {
                                // A null logo goes straight to binding, which shows the failure
                                // layout. An empty logo opens the web goods page and finishes the
                                // activity, skipping the coupon check. Any other logo becomes the
                                // only banner image.
                                if (goodsInfo.logo == null) {
                                    initGoodsViews(view);
                                } else if (goodsInfo.logo != null && goodsInfo.logo.length() == 0) { //logo为空时直接打开网页商品页
                                    String type = "goods";
                                    if (goodsInfo.objectType == ContentType.Coupon) {
                                        type = "coupon";
                                    }
                                    BaseWebActivity.startGoods(getActivity(), goodsInfo, type);
                                    getActivity().finish();
                                    return;
                                } else {
                                    List<String> images = new ArrayList<String>();
                                    images.add(ApiClient.toLargeImageUrl(goodsInfo.logo));
                                    goodsInfo.picImages = images;
                                }
                            }
                            // The coupon check runs before binding, so its toasts come before the
                            // views fill in. refreshComplete then closes the refresh header.
                            checkCouponChange();
                            initGoodsViews(view);
                            ptrLayout.refreshComplete();
                        }
                    });
                }
            }
        });
        thread.start();
    }

    /**
     * The host must call this before any slide event, because onSlideStateChanged uses it without
     * a null check.
     */
    public void setDetailsContainer(LinearLayout detailsContainer) {
        this.detailsContainer = detailsContainer;
    }

    /**
     * Provided by the host, so this fragment can stop horizontal paging while the details are
     * open.
     */
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    public CustomScrollView getScrollView() {
        return scrollView;
    }

    public SlideDetailsLayout getSlideDetailsLayout() {
        return slideDetailsLayout;
    }

    //js通信接口
    String htmlContent = null;
    String pendingImageUrl = null;

    /**
     * WebView calls this on its own background thread, not the UI thread. It only stores the
     * string.
     */
    @JavascriptInterface
    public void jsGetHtml(String html) {
        this.htmlContent = html;
    }

    /**
     * Only URLs starting with "http" become pending. Other values leave any earlier pending URL in
     * place before the UI-thread check.
     */
    @JavascriptInterface
    public void jsInvokeJava(String imgUrl) {
        if (imgUrl.startsWith("http"))
            pendingImageUrl = imgUrl;
        hostActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (pendingImageUrl != null) {
                    // Image URLs are collected from the HTML last passed to jsGetHtml, matching
                    // tags written escaped as "&lt;img src=\"...\"". The gallery then opens at the
                    // tapped URL among all of the page's images. Clearing the pending URL
                    // afterwards stops a later non-http call from reopening it.
                    List<String> urls = CommonUtils.regexFindAll(htmlContent, "&lt;img src=\"(.*?)\"", 1);
                    ShowPicDialog.showWebPics(hostActivity, urls, pendingImageUrl);
                    pendingImageUrl = null;
                }
            }
        });
    }

    /**
     * Registered only on buyText. The view id and current item go to the activity's onBuyClick.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        showcaseActivity.onBuyClick(hostActivity, goodsInfo, id);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so inflation and initArguments run once per fragment
        // instance even if the view is recreated.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.product_goods_fragment, container, false);
            initArguments(rootView);
        }
        //缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    /**
     * The Alibc trade SDK's destory runs every time this fragment is destroyed, after the
     * superclass cleanup.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        AlibcTradeSDK.destory();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
