/*
 * Robolectric tests drive SearchCouponActivity in its two modes. The first is coupon search,
 * opened from the home tab button or a function link. The second is similar-goods search, opened
 * from a goods page's find-like button. Each test starts the app with helpers from
 * ProductShowcaseActivityTest, takes over the started activity with TestHost.follow, polls with
 * until while lists fill, and checks the query parameters the fake server recorded, read through
 * last. The second test renames a goods in the server's data and puts the name back in a finally
 * block, so later tests see the data unchanged.
 */
package com.quatavio.shoppingguide;

import static com.quatavio.shoppingguide.ProductShowcaseActivityTest.list;
import static com.quatavio.shoppingguide.ProductShowcaseActivityTest.openRow;
import static com.quatavio.shoppingguide.ProductShowcaseActivityTest.search;
import static com.quatavio.shoppingguide.ProductShowcaseActivityTest.shown;
import static com.quatavio.shoppingguide.ProductShowcaseActivityTest.startApp;
import static com.quatavio.TestHost.tap;
import static com.quatavio.shoppingguide.ProductShowcaseActivityTest.topTexts;
import static com.quatavio.shoppingguide.ProductShowcaseActivityTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quatavio.TestHost;
import com.quatavio.util.Navigator;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;

/** Job 12: coupon search (shortcut, function link) and similar goods (goods page). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SearchCouponActivityTest {

    /**
     * Gives the parameters of the newest request recorded for the path, or an empty map when there
     * is none, so callers can compare with equals on a possibly-null value; inside until before
     * the first request, get returns null, "x".equals(null) is false, and polling simply
     * continues.
     */
    private static Map<String, String> last(String path) {
        List<Map<String, String>> requests = TestHost.server().requests(path);
        return requests.isEmpty() ? java.util.Collections.<String, String>emptyMap() : requests.get(requests.size() - 1);
    }

    /** How many one-time hints are on screen. */
    private static int hints() {
        // Splits all screen text on the hint sentence with limit -1, which keeps trailing empty
        // pieces, so n occurrences give n+1 pieces even when a hint ends the text: "A" followed by
        // the hint splits into "A" and "", giving 1.
        return TestHost.screenTexts().split("【查优惠券】输入或粘贴完整的商品名称", -1).length - 1;
    }

    /**
     * The clip must be set before the click, because the paste button reads what is already on the
     * clipboard rather than the edit box.
     */
    private static void paste(SearchCouponActivity coupon, String text) {
        ((ClipboardManager) coupon.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("goods", text));
        coupon.findViewById(R.id.search_coupon_paste_button).performClick();
    }

    @Test
    public void couponModeAsksForCouponsOnlyAndOffersAllGoods() {
        ShoppingGuideMainActivity main = startApp();
        // The tab button may not exist right after start, so the test polls instead of clicking at
        // once.
        until(() -> shown(R.id.top_header_layout_tabButton_search_coupon) != null);
        shown(R.id.top_header_layout_tabButton_search_coupon).performClick();
        SearchCouponActivity coupon = TestHost.follow(SearchCouponActivity.class);
        // On the first visit the one-time hint is shown exactly once; tapping its button dismisses
        // it before the page is inspected.
        assertEquals(1, hints());
        tap("我知道了");
        assertTrue(shadowOf((WebView) coupon.findViewById(R.id.search_coupon_webView)).getLastLoadedUrl().endsWith("/html.jsp?id=43"));
        assertTrue(((CheckBox) coupon.findViewById(R.id.search_coupon_checkBox)).isChecked());
        // a pasted name with a coupon
        paste(coupon, "纯棉短袖T恤女宽松");
        // list(coupon) can still be null while the search is in flight, so it is checked before
        // getChildCount.
        until(() -> list(coupon) != null && list(coupon).getChildCount() > 2);
        Map<String, String> asked = last("items/search.json");
        assertEquals("纯棉短袖T恤女宽松", asked.get("q"));
        // With the coupon box checked, the request carries dpyhq=1 next to the pasted name.
        assertEquals("1", asked.get("dpyhq"));
        assertTrue(TestHost.texts(list(coupon)).contains("纯棉短袖T恤女宽松"));
        // a name without one: the offer to search all goods
        paste(coupon, "印花圆领T恤女");
        // When the coupon search finds nothing, the activity offers a search over all goods;
        // accepting it goes to search.jsp tagged searchCoupon with couponType 0 and unchecks the
        // box.
        until(() -> topTexts().contains("没找到对应的优惠券商品。"));
        tap("搜索");
        until(() -> "印花圆领T恤女".equals(last("search.jsp").get("keywords")));
        assertEquals("searchCoupon", last("search.jsp").get("tag"));
        assertEquals("0", last("search.jsp").get("couponType"));
        assertFalse(((CheckBox) coupon.findViewById(R.id.search_coupon_checkBox)).isChecked());
        until(() -> list(coupon) != null && TestHost.texts(list(coupon)).contains("印花圆领T恤女"));
        // a new name pasted with the box unchecked checks it and searches that name
        paste(coupon, "蓝牙耳机半入耳");
        // Pasting re-checks the box at once, before any answer, and the coupon request uses the
        // new name.
        assertTrue(((CheckBox) coupon.findViewById(R.id.search_coupon_checkBox)).isChecked());
        until(() -> "蓝牙耳机半入耳".equals(last("items/search.json").get("q")));
        // the function link opens it again, without the hint
        Navigator.openUrlOrFunction(main, "function://openSearchCoupon");
        TestHost.follow(SearchCouponActivity.class);
        // A second opening, this time through the function link, shows no hint, which proves the
        // hint is remembered.
        assertEquals(0, hints());
    }

    @Test
    public void similarGoodsModeSearchesTheGoodsName() throws Exception {
        // Row 1 of the shirt search is the goods whose name the similar search is expected to
        // send.
        SearchGoodsActivity results = search(startApp(), "衬衫");
        ProductShowcaseActivity page = openRow(results, 1);
        page.findViewById(R.id.product_goods_bottom_find_like).performClick();
        SearchCouponActivity similar = TestHost.follow(SearchCouponActivity.class);
        assertEquals("相似商品-货比三家", ((TextView) similar.findViewById(R.id.search_coupon_title)).getText().toString());
        // In similar-goods mode the input row is GONE and the search starts by itself with the
        // goods name and tag findLike.
        assertEquals(View.GONE, similar.findViewById(R.id.search_coupon_editText_layout).getVisibility());
        until(() -> list(similar) != null && list(similar).getChildCount() > 2);
        assertEquals("男士免烫长袖衬衫", last("search.jsp").get("keywords"));
        assertEquals("findLike", last("search.jsp").get("tag"));
        assertTrue(TestHost.texts(list(similar)).contains("男士免烫长袖衬衫"));
        // a goods nothing resembles any more
        JSONObject goods = TestHost.server().data().getJSONArray("goods").getJSONObject(6);
        page = openRow(results, 2);
        try {
            // The page was opened under the old name, so the search still sends that name while
            // the data no longer holds a goods matching it, and the not-found message quotes the
            // old name.
            goods.put("name", "牛津纺");
            page.findViewById(R.id.product_goods_bottom_find_like).performClick();
            TestHost.follow(SearchCouponActivity.class);
            until(() -> topTexts().contains("商品名称：【牛津纺衬衫男】  没找到相似的商品。"));
        } finally {
            goods.put("name", "牛津纺衬衫男");
        }
    }
}
