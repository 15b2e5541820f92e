/*
 * Checks how the ShowDetailWebView screen routes links by passing addresses straight to its
 * WebViewClient's shouldOverrideUrlLoading. After each call the test looks at what followed:
 * whether the page kept the load, which activity started with which extras, which dialog appeared,
 * or whether the screen finished. Each case starts the screen through a BaseWebActivity start
 * helper from a bare host activity, and open() then picks up the started screen. The same kind of
 * address is routed differently depending on the origin the screen was started with: goods,
 * subject_web, subject_taobao or orders.
 */
package com.quatavio.others;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback;
import com.quatavio.ShadowMobclickAgent;
import com.quatavio.TestHost;
import com.quatavio.base.BaseWebActivity;
import com.quatavio.model.GoodsInfo;
import com.quatavio.shoppingguide.ProductShowcaseActivity;
import com.quatavio.shoppingguide.R;
import com.quatavio.shoppingguide.ShowDetailWebView;
import com.quatavio.shoppingguide.SubjectGoodsDetail;
import com.quatavio.util.CommonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** How a web page screen routes the links its page opens, by address and by the page's origin. */
@RunWith(RobolectricTestRunner.class)
public class DetailWebViewClientTest {
    /**
     * Item-detail address prefix; the item id is appended to it.
     */
    private static final String DETAIL = "https://h5.m.taobao.com/awp/core/detail.htm?id=";
    private Activity host;
    private ShowDetailWebView page;

    @Before
    public void setUp() {
        TestHost.app();
        // Each test starts signed out, which the login-address case at the end of the first test
        // relies on.
        AlibcLogin.getInstance().logout(new AlibcLoginCallback() {
            public void onSuccess(int code) {
            }

            public void onFailure(int code, String msg) {
            }
        });
        // A bare activity to launch from; the screens it starts are read from its application's
        // shadow.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void open() {
        page = TestHost.follow(ShowDetailWebView.class);
        // Gives the screen run time to set up its web view and client before any address is fed
        // in.
        TestHost.runFor(200);
    }

    /** The page opens the address: true when the screen takes it over instead of loading it. */
    private boolean tap(String url) {
        WebView web = page.findViewById(R.id.yx_webview_ptr_webView);
        // The client comes from the web view shadow, so the real routing runs without anything
        // being loaded.
        WebViewClient client = shadowOf(web).getWebViewClient();
        return client.shouldOverrideUrlLoading(web, url);
    }

    private Intent started() {
        return shadowOf(host.getApplication()).getNextStartedActivity();
    }

    private static String dialogTexts() {
        return TestHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    @Test
    public void goodsPageKeepsItsItemAndHandsOtherItemsShopsAndLoginOn() {
        BaseWebActivity.startGoods(host, GoodsInfo.fromTaobaoId("52300012345"), "goods");
        open();
        // The page's own item, even with extra query parameters, stays in the page (false).
        assertFalse(tap(DETAIL + "52300012345&spm=a1"));
        // Counts the confirmOrder events before the two taps, so the check below is relative to
        // whatever earlier tests recorded.
        long orders = ShadowMobclickAgent.events.stream().filter(e -> e.getKey().equals("confirmOrder")).count();
        for (int i = 0; i < 2; i++) {
            assertFalse(tap("https://h5.m.taobao.com/cart/order.html?buyParam=52300012345"));
        }
        // a confirm-order page is reported once
        assertEquals(orders + 1, ShadowMobclickAgent.events.stream().filter(e -> e.getKey().equals("confirmOrder")).count());
        // Neither the own item nor the order page starts another screen.
        assertNull(started());

        // A different item id is taken over and opened as goods, carrying this screen's origin
        // "goods" and the new id.
        assertTrue(tap("https://detail.m.tmall.com/item.htm?spm=a&id=52300099999"));
        Intent goods = started();
        assertEquals("goods", goods.getStringExtra("origin"));
        assertEquals("52300099999", ((GoodsInfo) goods.getSerializableExtra("GoodsInfo")).taobaoId);

        // Shop addresses of both forms open with origin url_shop.
        assertTrue(tap("https://shop.m.taobao.com/shop/shop_index.htm?shop_id=7"));
        assertEquals("url_shop", started().getStringExtra("origin"));
        assertTrue(tap("https://brand.m.tmall.com/shop.htm"));
        assertEquals("url_shop", started().getStringExtra("origin"));

        // An app-scheme link to the current item is taken over, yet it starts nothing and shows no
        // dialog.
        assertTrue(tap("taobao://item.taobao.com/item.htm?id=52300012345"));
        assertNull(started());
        assertNull(ShadowDialog.getLatestDialog());

        // The login address is taken over and answered with the authorization dialog.
        assertTrue(tap("https://login.m.taobao.com/login.htm?redirectURL=x"));
        assertTrue(dialogTexts().contains("需要淘宝授权登陆才能执行下一步"));
    }

    @Test
    public void pagesRouteSubjectsGoodsAppLinksAndTheirEndAddresses() {
        // Started as subject_web: other pages on the same site load in place.
        BaseWebActivity.startUrl(host, "https://pages.example/subject.html", null, "subject_web");
        open();
        assertFalse(tap("https://pages.example/other.html"));
        // The subject scheme opens SubjectGoodsDetail, with the id passed as extra sid.
        assertTrue(tap("subject://show?id=3"));
        Intent subject = started();
        assertEquals(SubjectGoodsDetail.class.getName(), subject.getComponent().getClassName());
        assertEquals("3", subject.getStringExtra("sid"));
        // A forward_goods address carries URL-encoded goods JSON in its json parameter and opens
        // the goods page.
        String json = "{\"goodsId\":\"5\",\"taobaoId\":\"52300055555\",\"objType\":\"goods\",\"name\":\"杯子\"}";
        assertTrue(tap("https://pages.example/forward_goods.jsp?json=" + CommonUtils.urlEncode(json)));
        assertEquals(ProductShowcaseActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(tap(DETAIL + "52300066666"));
        assertEquals("52300066666", ((GoodsInfo) started().getSerializableExtra("GoodsInfo")).taobaoId);

        // Started as subject_taobao, the app-open scheme is taken over and first asks permission
        // in a dialog.
        BaseWebActivity.startUrl(host, "https://pages.example/taobao.html", "活动", "subject_taobao");
        open();
        assertTrue(tap("tbopen://m.taobao.com/tbopen/index.html"));
        assertTrue(dialogTexts().contains("是否允许打开【淘宝app】？"));

        // Started as the orders screen, an order detail page loads in place, while the plain home
        // address ends the screen.
        BaseWebActivity.startWithStatus(host, 0, "orders");
        open();
        assertFalse(tap("https://h5.m.taobao.com/mlapp/odetail.html?bizOrderId=1"));
        assertFalse(page.isFinishing());
        assertTrue(tap("https://m.taobao.com/?spm=a215s.7406091"));
        assertTrue(page.isFinishing());
    }
}
