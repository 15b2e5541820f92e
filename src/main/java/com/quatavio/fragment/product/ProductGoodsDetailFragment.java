/*
 * Shows a product or coupon detail page inside a WebView through the trade SDK, with a bottom bar
 * for cart, share, questions and buy actions. onCreateView inflates the layout once and calls
 * initData, which reads the GoodsInfo argument and then initBottomBar. initBottomBar wires the
 * buttons and calls initWebView, which sets up the WebView and pull-to-refresh and schedules
 * loadPageByType after 250 ms. loadPageByType sets goodsType, then goes through loadDetailPage,
 * showPage and showTradePage to AlibcTrade.show. Page scripts call back through the interface
 * named myInterfaceName: jsGetHtml stores page HTML, and jsInvokeJava uses that HTML to open an
 * image viewer.
 */
package com.quatavio.fragment.product;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.page.AlibcBasePage;
import com.alibaba.baichuan.android.trade.page.AlibcPage;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;
import com.quatavio.base.BaseFragment;
import com.quatavio.model.AppInfo;
import com.quatavio.model.GoodsInfo;
import com.quatavio.controllers.ShowPicDialog;
import com.quatavio.controllers.TabButton;
import com.quatavio.d.ContentType;
import com.quatavio.util.AppConfig;
import com.quatavio.util.CommonUtils;
import com.quatavio.util.Logger;
import com.quatavio.util.ShareHelper;
import com.quatavio.util.TaobaoHelper;
import com.quatavio.others.CustomWebChromeClient;
import com.quatavio.others.DetailWebViewClient;
import com.quatavio.others.ShowDetailTradeCallback;
import com.quatavio.shoppingguide.ProductShowcaseActivity;
import com.quatavio.shoppingguide.R;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.PtrWebViewFrameLayout;

import java.util.List;
import java.util.Map;

/**
 * The fragment itself listens only to the buy button; every other button gets its own anonymous
 * listener.
 */
public class ProductGoodsDetailFragment extends BaseFragment implements
        View.OnClickListener {
    private Button topButton;

    protected TabButton addCartButton;
    protected TabButton shareButton;
    protected TabButton questionButton;
    protected TextView buyButton;

    private PtrWebViewFrameLayout ptrLayout;
    private WebView webView;
    private RelativeLayout loadFailLayout;
    /**
     * Holds the same object as showcaseActivity but typed as a plain Activity; both are set in
     * initData before any listener can fire.
     */
    private Activity activity;
    private ProgressBar progressBar;
    private ProductShowcaseActivity showcaseActivity;
    private GoodsInfo goodsInfo;
    /**
     * Stays null until loadPageByType assigns it, which happens before showTradePage passes it to
     * the web and chrome clients.
     */
    private String goodsType;
    private View rootView;

    ShowDetailTradeCallback tradeListener;
    DetailWebViewClient tradeWebClient;

    /**
     * Written by the JavaScript bridge and read on the UI thread inside jsInvokeJava.
     */
    String htmlContent = null;
    /**
     * Set only to URLs starting with http, and cleared after the image dialog is shown.
     */
    String pendingImageUrl = null;

    /**
     * Expects a host activity of type ProductShowcaseActivity, or the cast throws, and arguments
     * holding a serializable GoodsInfo under the key GoodsInfo.
     */
    private void initData(View view) {
        activity = this.getActivity();
        showcaseActivity = (ProductShowcaseActivity) this.getActivity();

        Bundle bundle = this.getArguments();
        goodsInfo = (GoodsInfo) bundle.getSerializable("GoodsInfo");

        initBottomBar(view);
    }

    private void showPage(AlibcBasePage showPage) {
        AlibcShowParams showParams = TaobaoHelper.createH5ShowParams();
        showTradePage(showPage, showParams);
    }

    /**
     * Each call builds a new web client and trade callback and overwrites the tradeWebClient and
     * tradeListener fields. The client receives ptrLayout and loadFailLayout, so initWebView and
     * the fail-layout lookup must already have run. They have, because this method is reached only
     * from the delayed loadPageByType.
     */
    private void showTradePage(AlibcBasePage page, AlibcShowParams showParams) {
        AlibcTaokeParams taokeParams = TaobaoHelper.createDefaultTaokeParams();
        Map<String, String> exParams = TaobaoHelper.createTradeExtras();

        tradeWebClient = new DetailWebViewClient(activity, goodsType, goodsInfo, ptrLayout, "", null, loadFailLayout,
                null);
        // inject javascript after page loaded
        tradeWebClient.setPageFinishedListener(new DetailWebViewClient.PageFinishedListener() {
            @Override
            public void onReady() {
                // Runs on every page-finished callback, so each page that loads gets the hook
                // again.
                AppConfig.injectJavascriptHook(webView);
            }
        });
        CustomWebChromeClient webChromeClient = new CustomWebChromeClient(activity, progressBar, goodsType);
        tradeListener = new ShowDetailTradeCallback(activity, goodsInfo, AppInfo.getPid());
        tradeWebClient.setListener(tradeListener);
        AlibcTrade.show(this.getActivity(), webView, tradeWebClient, webChromeClient, page, showParams, taokeParams,
                exParams, tradeListener);
    }

    private void loadDetailPage(GoodsInfo goods) {
        /*
					 此处控制tab2页面显示商品详情
				*/
        String lookDetailUrl = AppConfig.getGoodsDetailUrl(goods);
        Logger.logPrint("tab2 detailPage url -> " + lookDetailUrl);
        showPage(new AlibcPage(lookDetailUrl));
    }

    /**
     * Finds loadFailLayout before calling initWebView, so the field is set when the delayed load
     * reaches showTradePage.
     */
    private void initBottomBar(View rootView) {
        progressBar = (ProgressBar) rootView
                .findViewById(R.id.product_goods_progress);
        progressBar.bringToFront();
        addCartButton = (TabButton) rootView
                .findViewById(R.id.product_goods_detail_webview_bottom_add_carts);
        shareButton = (TabButton) rootView
                .findViewById(R.id.product_goods_detail_webview_bottom_share);
        questionButton = (TabButton) rootView
                .findViewById(R.id.product_goods_detail_webview_bottom_question);
        buyButton = (TextView) rootView
                .findViewById(R.id.product_goods_detail_webview_bottom_buy);

        addCartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TaobaoHelper.addToCart(ProductGoodsDetailFragment.this.getActivity(), goodsInfo);
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ShareHelper(ProductGoodsDetailFragment.this.getActivity()).shareGoods(goodsInfo);
            }
        });
        // A count of zero clears the badge with NIL_BADGE_TAG; any other count leaves the badge as
        // the layout set it.
        if (AppConfig.getWenDaJiaCount(activity) == 0) {
            questionButton.setBadgeNumber(TabButton.NIL_BADGE_TAG);
        }
        questionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TaobaoHelper.openWenda(activity, goodsInfo, questionButton);
            }
        });

        buyButton.setOnClickListener(this);
        showcaseActivity.showBuyText(buyButton);
        // For coupons only, the host activity also runs a countdown on the buy text.
        if (goodsInfo.objectType == ContentType.Coupon) {
            showcaseActivity.startCountdown(null, buyButton);
        }

        loadFailLayout = (RelativeLayout) rootView
                .findViewById(R.id.product_goods_detail_webview_load_data_fail);
        loadFailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the failure view and starts a refresh, which ends in webView.reload
                // through the PtrHandler below.
                retryLoad();
            }
        });
        initWebView(rootView);
    }

    private void initWebView(View rootView) {
        ptrLayout = (PtrWebViewFrameLayout) rootView
                .findViewById(R.id.product_goods_detail_webview_ptr_layout);
        webView = (WebView) rootView
                .findViewById(R.id.product_goods_detail_webview_ptr_webView);
        topButton = (Button) rootView.findViewById(R.id.product_goods_detail_webview_ptr_top_button);
        topButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.scrollTo(0, 0);
            }
        });

        AppConfig.configureWebSettings(webView);
        // Exposes this fragment's @JavascriptInterface methods, jsGetHtml and jsInvokeJava, to
        // page scripts.
        webView.addJavascriptInterface(this, "myInterfaceName");
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press and suppresses the WebView's own
                // long-press handling. This happens only when the channel metadata contains one of
                // the two names checked here; otherwise the default runs.
                String channel = CommonUtils.getMetaDataString(activity, "UMENG_CHANNEL");
                if (channel.contains("xiaomi") || channel.contains("meizu")) {
                    return true;
                }
                return false;
            }
        });

        ptrLayout.setLastUpdateTimeRelateObject(this);
        ptrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts only when the WebView itself can no longer scroll up, that is,
                // when it is at its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, webView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A refresh reloads the current page; it does not run loadPageByType again.
                webView.reload();
            }
        });
        ptrLayout.setEnabled(false);

        // Posting on ptrLayout defers the first load by 250 ms and runs it on the UI thread after
        // onCreateView has returned.
        ptrLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadPageByType();
            }
        }, 250);
    }

    private void retryLoad() {
        loadFailLayout.setVisibility(View.GONE);
        // autoRefresh goes through the PtrHandler set above, which reloads the WebView.
        ptrLayout.autoRefresh();
    }

    private void loadPageByType() {
        // Any object type other than Goods or Coupon loads nothing and leaves goodsType null.
        if (goodsInfo.objectType == ContentType.Goods) {
            goodsType = "goods";
            loadDetailPage(goodsInfo);
        } else if (goodsInfo.objectType == ContentType.Coupon) {
            goodsType = "coupon";
            loadDetailPage(goodsInfo);
        }
    }

    public WebView getWebView() {
        return webView;
    }

    public RelativeLayout getLoadFailLayout() {
        return loadFailLayout;
    }

    @JavascriptInterface
    public void jsGetHtml(String html) {
        htmlContent = html;
    }

    /**
     * Called on the bridge thread rather than the UI thread, so the dialog work is posted with
     * runOnUiThread. A value not starting with http leaves pendingImageUrl unchanged, and the
     * posted task acts only if an earlier URL is still pending.
     */
    @JavascriptInterface
    public void jsInvokeJava(String img) {
        if (img.startsWith("http")) {
            pendingImageUrl = img;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (pendingImageUrl != null) {
                    // Matches HTML-escaped img tags and keeps group 1, the src value. For example,
                    // &lt;img src="a.jpg" yields a.jpg, and each match becomes one entry in the
                    // list.
                    List<String> imgs = CommonUtils.regexFindAll(htmlContent,
                            "&lt;img src=\"(.*?)\"", 1);
                    ShowPicDialog.showWebPics(activity, imgs, pendingImageUrl);
                    // Clearing the URL means a later call with a non-http value does not reopen
                    // the same image.
                    pendingImageUrl = null;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // The view id is passed along so the host activity can tell which view was clicked.
        showcaseActivity.onBuyClick(activity, goodsInfo, id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is cached, so initData and all the wiring run only for the first view creation.
        // Later calls reuse the same view after detaching it from its old parent, because a view
        // can have only one parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.product_goods_detail_webview, container, false);
            initData(rootView);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Tears down the trade SDK when this fragment is destroyed, not when its view is
        // destroyed.
        AlibcTradeSDK.destory();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Hides the progress bar so it does not stay visible while the fragment is paused.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
