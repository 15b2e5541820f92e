/*
 * Robolectric tests drive ShowDetailWebView, the web page activity that BaseWebActivity's start
 * methods open. Each test starts the page from a bare host activity, builds it with
 * TestHost.follow, then fires the WebView's shadow chrome and view clients by hand: progress, page
 * finished and load errors. The menu helpers read and tap the newest window, so menu checks rely
 * on the popup being the last window shown. Bridge methods such as change_ponts, share,
 * jsInvokeJava, findOrders, closepage and jsGetHtml are called directly, as the page's scripts
 * would call them. setUp must run first, and open() must run before any view lookup, because
 * open() sets page and web.
 */
package com.quatavio.shoppingguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback;
import com.quatavio.ShadowMobclickAgent;
import com.quatavio.TestHost;
import com.quatavio.apps.YXApplication;
import com.quatavio.base.BaseWebActivity;
import com.quatavio.category.adapter.OrderInfo;
import com.quatavio.controllers.ShowPicDialog;
import com.quatavio.fragment.MyTabFragmentTest;
import com.quatavio.model.GoodsInfo;
import com.quatavio.util.AppConfig;
import com.quatavio.util.CommonUtils;
import com.quatavio.util.DensityUtil;
import com.quatavio.util.TaobaoHelper;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShowDetailWebViewTest {
    /**
     * Detail-page prefix; the goods id is appended, so id 52300012345 gives the URL that both the
     * trade SDK and the WebView must report.
     */
    private static final String DETAIL = "https://h5.m.taobao.com/awp/core/detail.htm?id=";
    /**
     * Launcher for every start call; its application's shadow records the intents that started()
     * reads.
     */
    private Activity host;
    /**
     * Null until open() builds the page from the latest started intent.
     */
    private ShowDetailWebView page;
    private WebView web;

    @Before
    public void setUp() {
        // App state has to exist before any activity is built, so the app comes first and the host
        // second.
        TestHost.app();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The page the app started comes up. */
    private void open() {
        // follow builds the page from the intent the host just started, so a start call must come
        // before each open().
        page = TestHost.follow(ShowDetailWebView.class);
        web = page.findViewById(R.id.yx_webview_ptr_webView);
        // Lets 300 ms of queued work run, so the first URL has been handed to the trade SDK and
        // the WebView before anything is checked.
        TestHost.runFor(300);
    }

    private Intent started() {
        // Each call consumes one recorded intent and gives null when none is left, so a launch can
        // be read only once.
        return shadowOf(host.getApplication()).getNextStartedActivity();
    }

    private View view(int id) {
        return page.findViewById(id);
    }

    /** Opens the page's menu and gives the texts of its items. */
    private String menu() {
        view(R.id.yx_webview_menu).performClick();
        TestHost.runFor(200);
        List<View> windows = TestHost.windows();
        // The popup is the newest window. Line breaks become spaces and the ends are trimmed, so
        // three items compare as one string such as "分享 加入购物车 刷新".
        return TestHost.texts(windows.get(windows.size() - 1)).replace('\n', ' ').trim();
    }

    /** Opens the menu and taps its item as the user does. */
    private void tapMenu(String text) {
        // The popup must be up before one of its items can be found by text, so menu() runs first
        // and its result is dropped.
        menu();
        TestHost.tap(text);
    }

    private static long sharedImages() {
        // Counts shareStat events that carry a shareImage key; the recorded event list builds up
        // over time, so tests compare against a count taken beforehand.
        return ShadowMobclickAgent.events.stream().filter(e -> e.getKey().equals("shareStat") && e.getValue().containsKey("shareImage")).count();
    }

    private static View dialog() {
        // Root view of the most recently shown dialog, used for text lookups and taps inside it.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    @Test
    public void goodsPageLoadsTheItemThroughTheTradeSdkWithTitleMenuAndFailView() {
        BaseWebActivity.startGoods(host, GoodsInfo.fromTaobaoId("52300012345"), "goods");
        open();
        // Both the trade SDK's last shown URL and the WebView's last loaded URL must be the detail
        // prefix plus 52300012345.
        assertEquals(DETAIL + "52300012345", AlibcTrade.getLastShownUrl());
        assertEquals(DETAIL + "52300012345", shadowOf(web).getLastLoadedUrl());
        // the page loads: the progress bar goes, the title and the domain come
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(View.VISIBLE, view(R.id.yx_webview_progress).getVisibility());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        shadowOf(web).getWebViewClient().onPageFinished(web, DETAIL + "52300012345");
        TestHost.runFor(1100);
        assertEquals(View.GONE, view(R.id.yx_webview_progress).getVisibility());
        assertEquals("详情", ((TextView) view(R.id.yx_webview_title)).getText().toString());
        assertTrue(TestHost.texts(page.getWindow().getDecorView()).contains("网页由 h5.m.taobao.com 提供"));
        // the menu: add to cart opens this goods' cart page
        assertEquals("分享 加入购物车 刷新", menu());
        tapMenu("加入购物车");
        Intent cart = started();
        // The cart page is reached as a new start marked my_cart and carries the same GoodsInfo,
        // so its taobaoId must still be 52300012345.
        assertEquals("my_cart", cart.getStringExtra("origin"));
        assertEquals("52300012345", ((GoodsInfo) cart.getSerializableExtra("GoodsInfo")).taobaoId);
        // a failed load shows the fail view; a tap on it hides it and loads again
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", DETAIL + "52300012345");
        assertEquals(View.VISIBLE, view(R.id.yx_webview_load_data_fail).getVisibility());
        view(R.id.yx_webview_load_data_fail).performClick();
        assertEquals(View.GONE, view(R.id.yx_webview_load_data_fail).getVisibility());
        // back steps back in the page first, then closes it
        shadowOf(web).pushEntryToHistory(DETAIL + "52300012345");
        shadowOf(web).pushEntryToHistory(DETAIL + "52300099999");
        view(R.id.yx_webview_back).performClick();
        assertEquals(View.VISIBLE, view(R.id.yx_webview_close).getVisibility());
        assertFalse(page.isFinishing());
        view(R.id.yx_webview_close).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void everyOriginLoadsItsPageAndHasItsMenu() {
        // One coupon goods serves every case, so only the origin and title arguments change which
        // URL and menu come up.
        final GoodsInfo coupon = GoodsInfo.fromTaobaoId("52300012345");
        coupon.couponName = "5元券";
        coupon.couponGoodsLink = "https://uland.taobao.com/coupon/edetail?itemId=52300012345";
        final String url = AppConfig.getMyHtmlUrl(1);
        String orders = "https://h5.m.taobao.com/mlapp/olist.html";
        // Each row holds a start call, the URL the trade SDK must show, and the menu texts. For
        // example, status 2 gives the order list with tabCode=waitSend, buy_for_cart appends
        // action=addCart, and receive_coupon loads couponGoodsLink.
        Object[][] cases = {
            {(Runnable) () -> BaseWebActivity.startGoods(host, coupon, "coupon"), DETAIL + "52300012345", "分享 加入购物车 刷新"},
            {(Runnable) () -> BaseWebActivity.startGoodsWithTitle(host, coupon, "选择产品分类", "buy_for_cart"),
                DETAIL + "52300012345&action=addCart", "刷新"},
            {(Runnable) () -> BaseWebActivity.startWithStatus(host, 2, "orders"), orders + "?tabCode=waitSend", "刷新"},
            {(Runnable) () -> BaseWebActivity.startWithStatus(host, 0, "orders_get_html"), orders, "找回订单 刷新"},
            {(Runnable) () -> BaseWebActivity.startPage(host, "orders_carts"), "https://h5.m.taobao.com/mlapp/cart.html", "刷新"},
            {(Runnable) () -> BaseWebActivity.startUrl(host, url, null, "us_page"), url, "刷新"},
            {(Runnable) () -> BaseWebActivity.startGoodsWithTitle(host, coupon, null, "receive_coupon"),
                coupon.couponGoodsLink, "分享 在淘宝客户端购买 刷新"},
        };
        for (Object[] c : cases) {
            ((Runnable) c[0]).run();
            open();
            assertEquals(c[1], AlibcTrade.getLastShownUrl());
            assertEquals(c[2], menu());
            // Finishing each page means the next open() follows the next row's intent and not a
            // page left over from the last row.
            page.finish();
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real bitmaps: a recycled one can't be drawn
    public void pageScriptsSharePostersShowPicturesFindOrdersAndClose() throws Exception {
        // Login results are ignored; the callback exists only because showLogin and logout need
        // one.
        AlibcLoginCallback quiet = new AlibcLoginCallback() {
            public void onSuccess(int code) {
            }

            public void onFailure(int code, String msg) {
            }
        };
        AlibcLogin.getInstance().showLogin(quiet); // the sign page is opened signed in
        // the avatar is in the picture cache already at the poster's 96 dp
        YXApplication.initImages(host);
        // The file is named by the hash code of the avatar URL and holds a PNG exactly 96 dp
        // square, so the poster finds the avatar in the cache at its drawn size.
        int side = DensityUtil.dpToPx(host, 96);
        FileOutputStream avatar = new FileOutputStream(new File(YXApplication.picCacheDir, "" + TaobaoHelper.getAvatarUrl().hashCode()));
        Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, avatar);
        avatar.close();
        BaseWebActivity.startUrl(host, AppConfig.getSignUrl(), null, "us_page");
        open();
        // the sign page reports the new points: a poster to share them is offered
        page.change_ponts(1500);
        // the poster holds the 96 dp avatar and the amount drawn 80 dp below it
        ImageView poster = (ImageView) MyTabFragmentTest.shown(dialog(), v -> v instanceof ImageView).get(0);
        // The poster's bitmap has to be taller than 96 + 80 dp, the avatar plus the gap before the
        // amount.
        assertTrue(((BitmapDrawable) poster.getDrawable()).getBitmap().getHeight() > DensityUtil.dpToPx(host, 96 + 80));
        long shares = sharedImages();
        TestHost.tap(dialog(), "分享");
        page.share("", "", "", ""); // the page's own share button shares the poster at once
        AlibcLogin.getInstance().logout(quiet);
        // One share comes from the dialog's button and one from page.share, so the count rises by
        // exactly 2 over the baseline.
        assertEquals(shares + 2, sharedImages());
        // a tapped picture opens the picture viewer
        page.jsInvokeJava("http://img.example/b.jpg");
        page.jsInvokeJava("<img src=\"http://img.example/a.jpg\"><img src=\"http://img.example/b.jpg\">");
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShowPicDialog);
        // "find orders" opens the orders page that can give them back
        page.findOrders("sign");
        Intent orders = started();
        assertEquals("orders_get_html", orders.getStringExtra("origin"));
        // The default -1 makes a missing status extra fail, instead of passing as 0.
        assertEquals(0, orders.getIntExtra("status", -1));
        page.closepage();
        assertTrue(page.isFinishing());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void ordersPageListsItsOrdersAndTheClaimedOneReachesTheServer() throws Exception {
        YXApplication.initImages(host); // as the main screen does at start
        // Page text with an order number, a shipping status, the shop marker, one item (an image
        // from the test server, title, sku, price, count) and a closing marker; the span close is
        // entity-escaped.
        String html = "<span>订单编号:778899&lt;/span><p class=\"h\">卖家已发货</p>o-t-title-shop"
                + "<div class=\"item-list o-t-item\"><img src=\"" + TestHost.server().baseUrl() + "img/o1.png\">"
                + "<p class=\"title\">纯棉T恤</p><p class=\"sku\">白色</p><p class=\"price\">￥19.90</p>"
                + "<p class=\"nums\">x1</p></div>联系卖家";
        BaseWebActivity.startWithStatus(host, 0, "orders_get_html");
        open();
        page.jsGetHtml(html); // what the orders page hands to the bridge
        // Progress 100 marks the page loaded; the find-orders item waits for that, as the last
        // test shows.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        tapMenu("找回订单");
        Intent list = started();
        // a claim kept from another order whose id ends in this one's does not count for it
        OrderInfo order = ((List<OrderInfo>) list.getSerializableExtra("GetBackOrdersInfoList")).get(0);
        // The claims file sits in a conf directory two levels above picCacheDir. Its entry is "9"
        // plus this order's key and "#", so the stored key only ends in this order's key, and the
        // button must still offer a claim.
        CommonUtils.writeFileText(YXApplication.picCacheDir.getParentFile().getParent() + "/conf/getBackOrders.txt",
                "9" + OrderInfo.computeKey(order) + "#");
        ActivityController<GetBackOrdersActivity> controller = Robolectric.buildActivity(GetBackOrdersActivity.class, list).setup();
        TestHost.runFor(200);
        View screen = controller.get().getWindow().getDecorView();
        assertTrue(TestHost.texts(screen).contains("纯棉T恤"));
        TextView claim = screen.findViewById(R.id.get_back_orders_item_button);
        assertEquals("找回订单", claim.getText().toString());
        claim.performClick();
        // 1600 ms gives the claim time to be accepted before the button text is checked.
        TestHost.runFor(1600);
        assertEquals("提交成功√", claim.getText().toString());
        // The upload happens only once the screen is torn down, so the request count is taken
        // before destroy and the test waits for it to grow.
        final int before = TestHost.server().requests("findOrders.jsp").size();
        controller.pause().stop().destroy(); // the user leaves
        TestHost.runUntil(() -> TestHost.server().requests("findOrders.jsp").size() > before);
        // The first new request's orders parameter is a JSON array with exactly the claimed order:
        // id 778899 from the span and the item title.
        JSONArray orders = new JSONArray(TestHost.server().requests("findOrders.jsp").get(before).get("orders"));
        assertEquals(1, orders.length());
        assertEquals("778899", orders.getJSONObject(0).getString("orderId"));
        assertEquals("纯棉T恤", orders.getJSONObject(0).getString("title"));
    }

    @Test
    public void getBackOrdersWaitsForTheLoadedPageAndListsNothingWithoutOrders() {
        BaseWebActivity.startWithStatus(host, 0, "orders_get_html");
        open();
        tapMenu("找回订单");
        // Before progress reaches 100 the item only shows a loading dialog.
        assertTrue(TestHost.texts(dialog()).contains("页面正在加载..."));
        // loaded, but no page text came (the capture script is a hidden string): no list, no crash
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        Dialog before = ShadowDialog.getLatestDialog();
        tapMenu("找回订单");
        assertNull(started());
        // No intent is started and a different dialog is now newest, so an empty capture still
        // gives the user a response.
        assertTrue(ShadowDialog.getLatestDialog() != before);
    }
}
