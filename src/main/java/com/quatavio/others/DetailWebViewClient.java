/*
 * Intercepts navigation in a detail-page WebView and routes each URL by the page type given at
 * construction. App-scheme links can open the external app after a dialog, recognized item links
 * open native goods screens, cart and order bridge URLs trigger event reports and screen changes,
 * and login URLs start a login flow that reloads the page. shouldOverrideUrlLoading delegates to
 * handleUrl, whose boolean tells the WebView whether the load was taken over (true) or should
 * proceed (false). onPageFinished updates the refresh layout, title and buy button, then notifies
 * the optional PageFinishedListener. onReceivedError blanks the page and shows the error view.
 * setListener must be called before handleUrl meets a URL containing an mm_ id, because that path
 * calls the listener without a null check.
 */
package com.quatavio.others;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quatavio.base.BaseWebActivity;
import com.quatavio.f.ItemClickListener;
import com.quatavio.controllers.CustomDialog;
import com.quatavio.controllers.LoadingDialog;
import com.quatavio.model.AppInfo;
import com.quatavio.model.GoodsInfo;
import com.quatavio.model.SubjectInfo;
import com.quatavio.model.UserInfo;
import com.quatavio.shoppingguide.R;
import com.quatavio.util.ApiClient;
import com.quatavio.util.AppConfig;
import com.quatavio.util.CommonUtils;
import com.quatavio.util.Logger;
import com.quatavio.util.Navigator;
import com.quatavio.util.TaobaoHelper;
import com.quatavio.util.Toaster;

import in.srain.cube.views.ptr.PtrWebViewFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the activity, item and views passed in, and shares them across every navigation and
 * page-lifecycle callback for one WebView.
 */
public class DetailWebViewClient extends WebViewClient {

    /**
     * Called at the end of every onPageFinished, after title and button updates, when a listener
     * has been set.
     */
    public interface PageFinishedListener {
        void onReady();
    }

    /**
     * Selects the routing branch in handleUrl and onPageFinished; compared against literals such
     * as "orders", "goods", "coupon", "search_url" and "subject_taobao".
     */
    private String pageType;
    /**
     * Dereferenced without null checks in finishAddToCart, trackConfirmOrder, the goods/coupon
     * branch of handleUrl and the coupon check in onPageFinished, so it must be non-null for those
     * paths.
     */
    private GoodsInfo item;
    private PtrWebViewFrameLayout refreshLayout;
    /**
     * When null, onPageFinished fills titleView from the loaded page's title instead.
     */
    private String title;
    private TextView titleView;
    private RelativeLayout errorView;
    private Button buyButton;
    private Activity activity;
    private PageFinishedListener pageFinishedListener;

    /**
     * Confirm-order URLs already reported, so trackConfirmOrder sends each distinct URL only once
     * per client instance.
     */
    private List<String> trackedOrderUrls;

    public DetailWebViewClient(Activity activity, String pageType, GoodsInfo item, PtrWebViewFrameLayout refreshLayout, String title, TextView titleView, RelativeLayout errorView, Button buyButton) {
        this.activity = activity;

        this.pageType = pageType;
        this.item = item;
        this.refreshLayout = refreshLayout;
        this.title = title;
        this.titleView = titleView;
        this.errorView = errorView;
        this.buyButton = buyButton;
        this.trackedOrderUrls = new ArrayList<String>();
    }

    /**
     * Lets doLogin retry automatically once after a failed login; cleared after that retry or
     * after any success.
     */
    private boolean firstLoginPrompt = true;

    /**
     * The count comes from a persistent counter, so only its first value yields the "-first"
     * label; e.g. 1 gives "addCartButton-first", 3 gives "addCartButton". Afterwards the cart page
     * opens and this screen closes.
     */
    private void finishAddToCart(int adToCartCount) {
        String label = adToCartCount == 1 ? "addCartButton-first" : "addCartButton";
        ApiClient.reportEvent(activity, "addCartsSuccessStat", label, item.taobaoId);

        BaseWebActivity.startPage(activity, "orders_carts");
        activity.finish();
    }

    /**
     * Already logged in or previously authorized goes straight to login; otherwise a dialog asks
     * first, and cancelling leaves the page as it is.
     */
    private void promptLoginAndReload(final WebView view) {
        if (TaobaoHelper.getLogin().isLogin() || AppConfig.isTaobaoAuthorized(activity)) {
            doLogin(view);
        } else {
            new CustomDialog.Builder(activity)
                    .setTitle("提示")
                    .setMessage("需要淘宝授权登陆才能执行下一步，立即登陆？\n\n提示：淘宝授权登陆后即可购买商品，领取优惠券，专享渠道优惠价格。")
                    .setPositiveButton("立即登陆",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    doLogin(view);
                                }
                            })
                    .setNegativeButton("取消", null)
                    .show();
        }
    }

    /**
     * Only URLs matching one of the three confirm-order patterns are reported; the label joins
     * version name, nick and item id with dashes, e.g. "2.1-nick-12345678901".
     */
    private void trackConfirmOrder(String url) {

        if (!(url.contains("buy.m.tmall.com/order/confirmOrderWap.htm")
                || url.contains("h5.m.taobao.com/cart/order.html")
                || url.contains("order/confirm_order_wap.htm"))) {
            return;
        }

        // Matching is by exact string, so URLs that differ only in query parameters are reported
        // separately.
        if (trackedOrderUrls.contains(url)) {
            return;
        }
        trackedOrderUrls.add(url);

        String versionCode = CommonUtils.getVersionName(activity, activity.getPackageName());
        String nick = TaobaoHelper.getNick();
        String label = versionCode + "-" + nick + "-" + item.taobaoId;
        ApiClient.reportEvent(activity, "confirmOrder", "version_nick_order", label);
    }

    /**
     * Starts with override true, so every branch that does not set it to false swallows the URL;
     * branches are checked in order and the first match wins.
     */
    private boolean handleUrl(final WebView view, String urlString) {
        boolean override = true;
        Logger.logPrint(pageType + "->url = " + urlString);

        // App-scheme links never load in the WebView; only subject_taobao pages offer to open the
        // app, all other page types drop them silently.
        if (urlString.startsWith("taobao")
                || urlString.startsWith("tbopen")
                || urlString.startsWith("tmall")) {
            if (pageType.equals("subject_taobao")) {
                openTaobaoApp(urlString);
            }
            // 过滤掉不需要的跳转
        } else if (!Navigator.handleUrlScheme(activity, urlString)) {
            // On search pages, links on the configured search host (the part of the search URL
            // between "http" and "?") open a new search page, except coupon detail links, which
            // open as plain URL pages.
            if (pageType.equals("search_url")) {
                if (urlString.contains(CommonUtils.regexGroup(AppInfo.getSearchUrl(), "http(.*?)\\?", 1))
                        && !urlString.contains("coupon/edetail")) {
                    // The keyword is the url-decoded q value up to the next "&".
                    String keyword = CommonUtils.urlDecode(CommonUtils.regexGroup(urlString, "q=(.*?)&", 1));
                    Navigator.openWebPageWithSource(activity, urlString, keyword, "search_url");
                    return override;
                }
                if (!urlString.contains("search")
                        && urlString.contains("coupon/edetail")) {
                    Navigator.openWebPageWithSource(activity, urlString, null, "url");
                    return override;
                }
            }

            if (urlString.contains("feedDetail.htm")) {
                Toaster.showCenterToast(activity, "暂不支持该功能");
            } else if (urlString.startsWith("tel:")
                    || urlString.startsWith("mqqopensdkapi:")) {
                Navigator.openExternalUri(activity, urlString);
            } else {
                // Extracts an id of the form mm_<digits>_<digits>_<digits>; it is handed to the
                // listener only when the result starts with "mm".
                String mmId = CommonUtils.regexGroup(urlString, "mm_\\d+_\\d+_\\d+", 0);
                if (mmId.startsWith("mm")) {
                    listener.setItemId(mmId);
                }

                // On order and cart pages, a redirect to the mobile home page with an spm
                // parameter closes the screen instead of navigating.
                if (((pageType.equals("orders"))
                        || (pageType.equals("orders_get_html"))
                        || (pageType.equals("orders_carts")))
                        && urlString.startsWith("https://m.taobao.com/?spm=")) {
                    activity.finish();
                } else if (pageType.equals("my_cart")
                        && urlString.contains("baichuanWebViewBridge")) {
                    ApiClient.reportEvent(activity, "addCartsSuccessStat", "addCartButton", item.taobaoId);
                    activity.finish();
                } else if (pageType.equals("buy_for_cart")
                        && urlString.contains("baichuanWebViewBridge")) {

                    // The first time this counter reaches 1, a non-cancelable dialog must be
                    // acknowledged before the cart opens; later hits go to the cart immediately.
                    final int adToCartCount = AppConfig.incrementBuyNowCount(activity);
                    if (adToCartCount == 1) {
                        new CustomDialog.Builder(activity)
                                .setTitle("温馨提示")
                                .setMessage(
                                        "商品添加购物车成功，请在购物车里结算即可。\n\n提示：此商品是限时折扣商品，建议您立即结算，商家稍后有可能恢复原价。")
                                .setPositiveButton("我知道了",
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                finishAddToCart(adToCartCount);
                                            }
                                        }).setCancelable(false).show();
                    } else {
                        finishAddToCart(adToCartCount);
                    }
                } else if (urlString.startsWith("subject")) {
                    // URLs with the subject prefix are parsed into a SubjectInfo and opened
                    // natively.
                    SubjectInfo subject = SubjectInfo.parse(urlString);

                    Navigator.openSubjectInfo(activity, subject);
                } else if ((pageType.equals("subject_web") || pageType.equals("subject_taobao")) // 处理活动的页面
                        && urlString.contains("forward_goods.jsp")) {
                    // Everything after "json=" is url-decoded and parsed as goods; on a parse
                    // error override becomes false and the WebView loads the URL itself.
                    String json = CommonUtils.regexGroup(urlString, "json=(.*)", 1);
                    json = CommonUtils.urlDecode(json);
                    Logger.logPrint(json);
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        GoodsInfo goodsInfo = ApiClient.parseGoods(jsonObject, true);
                        // The goods screen gets an empty related-items list.
                        ArrayList<GoodsInfo> subjectItems = new ArrayList<GoodsInfo>();
                        Navigator.openGoodsInfo(activity, goodsInfo, subjectItems);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        override = false;
                    }
                } else if (AppConfig.isTaobaoLoginUrl(urlString)) {
                    // Login URLs never load here; the user is prompted, and a successful login
                    // reloads the current page.
                    promptLoginAndReload(view);
                } else if (!pageType.equals("goods") && !pageType.equals("coupon")) {
                    // Captures digits after "?id=", "&id=" or "_id=" (the class also matches a
                    // literal "|"); e.g. "item.htm?id=12345678901&x=1" yields "12345678901". If
                    // handleItemUrl declines, the WebView loads the URL.
                    String taobaoId = CommonUtils.regexGroup(urlString, "[\\?|&|_]id=(\\d+)", 1);
                    Logger.logPrint("taobaoId->1 = " + taobaoId);
                    if (!handleItemUrl(view, urlString, taobaoId)) {
                        override = false;
                    }
                } else {
                    // 单品页，需要严格判断
                    if (urlString.contains("m.taobao.com") && urlString.contains("/shop/")) {
                        // Shop pages reached from a goods or coupon page open in a separate
                        // shop-type page.
                        BaseWebActivity.startUrl(activity, urlString, null, "url_shop");
                        return override;
                    }
                    if (urlString.contains("m.tmall.com")) {
                        String tail = CommonUtils.regexGroup(urlString, "//(.*?)\\.", 1);
                        if (!tail.equals("detail") && !tail.equals("buy") && tail.length() > 1) {
                            BaseWebActivity.startUrl(activity, urlString, null, "url_shop");
                            return override;
                        }
                    }

                    // A go_item_id redirect pointing to a different item than the one shown opens
                    // that item natively; a null item id skips the comparison.
                    if (urlString.contains("go_item_id=")) {
                        String go_item_id = CommonUtils.regexGroup(urlString, "go_item_id=(\\d+)", 1);
                        if (item.taobaoId != null && !go_item_id.equals(item.taobaoId)
                                && handleItemUrl(view, urlString, go_item_id)) {
                            return override;
                        }
                    }
                    // The same id extraction as the generic branch, but only an id different from
                    // the current item leaves this page.
                    String taobaoId = CommonUtils.regexGroup(urlString, "[\\?|&|_]id=(\\d+)", 1);
                    Logger.logPrint("taobaoId->2 = " + taobaoId + " self-> = " + item.taobaoId);
                    if (item.taobaoId != null && !taobaoId.equals(item.taobaoId)
                            && handleItemUrl(view, urlString, taobaoId)) {
                        return override;
                    }
                    // The URL belongs to the current item, so confirm-order visits are recorded
                    // and the WebView loads it.
                    trackConfirmOrder(urlString);
                    override = false;
                }
            }
        }
        return override;
    }

    /**
     * Never handles anything on detail_url pages. Ids must be longer than 10 characters and all
     * digits. With a current item whose goodsId is not "0", any such id opens; otherwise only the
     * two item-page URL patterns do, after the current load is stopped.
     */
    private boolean handleItemUrl(WebView view, String urlString, String taobaoId) {
        if (!pageType.equals("detail_url")) {
            if (item != null
                    && !item.goodsId.equals("0")
                    && taobaoId.length() > 10
                    && CommonUtils.isAllDigits(taobaoId)) {

                GoodsInfo goodsInfo = GoodsInfo.fromTaobaoId(taobaoId);

                BaseWebActivity.startGoods(activity, goodsInfo, "goods");
                return true;
            } else if (taobaoId.length() > 10
                    && CommonUtils.isAllDigits(taobaoId)
                    && (urlString.contains("detail.m.tmall.com/item.htm") || urlString.contains("h5.m.taobao.com/awp/core/detail.htm"))) {
                GoodsInfo goodsInfo = GoodsInfo.fromTaobaoId(taobaoId);

                view.stopLoading();

                // Cart-coupon pages route the new item into the buy_for_cart flow with a
                // category-selection title.
                if (pageType.equals("buy_for_cart_coupon")) {
                    BaseWebActivity.startGoodsWithTitle(activity, goodsInfo,
                            "选择产品分类", "buy_for_cart");
                } else {
                    BaseWebActivity.startGoods(activity, goodsInfo, "goods");
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Opens a matching confirm-order URL in a new page carrying the pid and reports whether it did
     * so.
     */
    private boolean openConfirmOrder(String urlString, String pid) {
        boolean openWebPage = false;
        if (urlString.contains("buy.m.tmall.com/order/confirmOrderWap.htm")
                || urlString.contains("h5.m.taobao.com/cart/order.html")
                || urlString.contains("order/confirm_order_wap.htm")) {
            BaseWebActivity.openUrlWithPid(activity, urlString, null, pid, "confirm_order");
            openWebPage = true;
        }
        return openWebPage;
    }

    public void setListener(ShowDetailTradeCallback listener) {
        this.listener = listener;
    }

    /**
     * Receives the mm_ id found in navigated URLs.
     */
    private ShowDetailTradeCallback listener;

    public void setPageFinishedListener(PageFinishedListener pageFinishedListener) {
        this.pageFinishedListener = pageFinishedListener;
    }

    /**
     * On failure it retries once while firstLoginPrompt is still true; after that, failures only
     * report. Success reports, shows a toast and reloads the page so it picks up the login.
     */
    private void doLogin(final WebView view) {
        TaobaoHelper.login(activity,
                null, false, false, new ItemClickListener() {

                    @Override
                    public void onFailure(int position, String itemText) {
                        if (firstLoginPrompt) {
                            doLogin(view);
                            firstLoginPrompt = false;
                        } else {
                            ApiClient.reportTokenLogin("ShowDetailWebView");
                        }
                    }

                    @Override
                    public void onSuccess(int position, UserInfo userInfo) {
                        ApiClient.reportTokenLogin("ShowDetailWebView");
                        Toast.makeText(activity, "登陆成功", Toast.LENGTH_SHORT)
                                .show();
                        view.reload();
                        firstLoginPrompt = false;

                    }
                });
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // The pull-to-refresh indicator is completed one second after the page finishes.
        refreshLayout.postDelayed(new Runnable() {

            @Override
            public void run() {
                refreshLayout.refreshComplete();
            }
        }, 1000);

        String currentDomain = CommonUtils.regexGroup(url, "\\/\\/(.*?)\\/", 1);
        refreshLayout.setDoMainTips(currentDomain);

        if (title == null) {
            String viewTitle = view.getTitle();
            // Empty titles or titles that are just a URL are replaced: subject pages use fixed
            // text, others the web_title string resource.
            if ((viewTitle == null) || (viewTitle.length() == 0) || (viewTitle.startsWith("http"))) {
                if (pageType.equals("subject_taobao")
                        || pageType.equals("subject_web")) {
                    viewTitle = "查看详情";
                } else {
                    viewTitle = activity.getString(R.string.web_title);
                }
            }
            if (titleView != null) {
                titleView.setText(viewTitle);
            }
        }

        // The buy button is shown only on coupon pages whose coupon link starts with "http".
        if (pageType.equals("coupon") && buyButton != null && item.couponGoodsLink.startsWith("http")) {
            buyButton.setVisibility(View.VISIBLE);
        }

        if (pageFinishedListener != null) {
            pageFinishedListener.onReady();
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // Empties the document body so the WebView's own error content is hidden behind the error
        // view.
        view.loadUrl("javascript:document.body.innerHTML=\"" + "" + "\"");
        errorView.setVisibility(View.VISIBLE);
    }

    private String emptyUrl = "";

    /**
     * Delegates to handleUrl; true keeps the WebView from loading the URL.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return handleUrl(view, url);
    }

    /**
     * Bound to the thread that constructs this client; used to dismiss the loading dialog in
     * openTaobaoApp.
     */
    private Handler handler = new Handler();

    /**
     * The dialog cannot be dismissed by tapping outside; on allow, a loading dialog shows while
     * the URI is opened externally and is dismissed after five seconds regardless of the outcome.
     */
    private void openTaobaoApp(final String urlString) {
        CustomDialog.Builder dialog = new CustomDialog.Builder(activity)
                .setTitle("提示")
                .setMessage("是否允许打开【淘宝app】？")
                .setPositiveButton(
                        "允许",
                        new android.content.DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                final LoadingDialog loadingDialog = LoadingDialog
                                        .show(activity, "正在跳转...", true, null);
                                Navigator.openExternalUri(activity, urlString);
                                handler.postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        loadingDialog.dismiss();
                                    }
                                }, 5000);

                            }

                        }).setNegativeButton("不允许", null);
        dialog.setCancelable(false);
        dialog.show();
    }
}
