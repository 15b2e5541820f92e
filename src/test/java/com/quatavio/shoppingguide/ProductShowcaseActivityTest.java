/*
 * Tests the goods page opened from a search list: what it shows, the comment tab with posting,
 * replies and the word filter, the comment prompt on the home screen, paged store ratings and
 * their picture links, coupon-change alerts, and the buy button's paths. The public static helpers
 * are shared with other tests. startApp runs the splash and introduction and picks the first
 * identity while signed out. search and openRow walk from the home title bar to a filled goods
 * page. shown and topTexts read the topmost windows.
 */
package com.quatavio.shoppingguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.trade.biz.context.AlibcPayResult;
import com.alibaba.baichuan.trade.biz.context.AlibcResultType;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;
import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback;
import com.quatavio.ShadowMobclickAgent;
import com.quatavio.TestHost;
import com.quatavio.util.AppConfig;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** Jobs 10 and 16: the goods page opened from a goods list, its comments, and buying. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProductShowcaseActivityTest {
    // posted comments and changed coupons are given back after each test
    @Rule
    public final TestRule serverData = TestHost.keepServerData();

    // ---- steps shared with the search and share tests ----

    /** First start as a user makes it (introduction skipped, first identity), signed out. */
    public static ShoppingGuideMainActivity startApp() {
        TestHost.app();
        // the outside hosts are joined as host + "/path"
        String base = TestHost.server().baseUrl().replaceAll("/$", "");
        // Points each outside host's property at the test server's base URL, with the trailing
        // slash removed.
        for (String host : new String[]{"suggest", "alimama", "tmall", "sina"}) {
            System.setProperty("shoppingguide." + host, base);
        }
        // Signs out so every run starts without a session, which the comment tests need to get the
        // sign-in prompt.
        AlibcLogin.getInstance().logout(new AlibcLoginCallback() {
            public void onSuccess(int code) {
            }

            public void onFailure(int code, String msg) {
            }
        });
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The introduction is skipped with its jump-over button.
        TestHost.follow(InntroductionActivity.class).findViewById(R.id.jump_over).performClick();
        ShoppingGuideMainActivity main = TestHost.follow(ShoppingGuideMainActivity.class);
        // The identity picker appears over the main screen. The first identity is chosen and then
        // confirmed.
        until(() -> shown(R.id.select_identity_dialog_girdView) != null);
        ViewGroup grid = (ViewGroup) shown(R.id.select_identity_dialog_girdView);
        grid.getChildAt(0).findViewById(R.id.select_identity_dialog_item_icon).performClick();
        shown(R.id.select_identity_dialog_complete_button).performClick();
        // A second of run time lets the home content load before callers use the screen.
        TestHost.runFor(1000);
        return main;
    }

    /** Searches from the home title bar; the result list is showing. */
    public static SearchGoodsActivity search(ShoppingGuideMainActivity main, String word) {
        // Takes the button inside the home title layout, not any other title bar's button.
        main.findViewById(R.id.tab_home_fragment_title_layout).findViewById(R.id.title_bar_layout_button).performClick();
        SearchGoodsActivity search = TestHost.follow(SearchGoodsActivity.class);
        ((EditText) search.findViewById(R.id.search_goods_search_editText)).setText(word);
        search.findViewById(R.id.search_goods_search_button).performClick();
        // Waits until the result list exists and has more than two children.
        until(() -> list(search) != null && list(search).getChildCount() > 2);
        return search;
    }

    public static RecyclerView list(android.app.Activity activity) {
        return activity.findViewById(R.id.category_all_recyclerView);
    }

    /** Taps a goods row (1 = the first goods) of a list and waits for its page to fill. */
    public static ProductShowcaseActivity openRow(android.app.Activity listHost, int row) {
        list(listHost).getChildAt(row).performClick();
        ProductShowcaseActivity page = TestHost.follow(ProductShowcaseActivity.class);
        // The page counts as filled once its title text is non-empty.
        until(() -> ((TextView) page.findViewById(R.id.product_goods_title)).length() > 0);
        return page;
    }

    public static void until(Callable<Boolean> condition) {
        TestHost.runUntil(condition);
    }

    /** A shown view with this id, in the topmost window holding one. */
    public static View shown(int id) {
        List<View> windows = TestHost.windows();
        // Searches from the last window backwards, so a shown view in a dialog wins over one in
        // the activity below.
        for (int i = windows.size() - 1; i >= 0; i--) {
            View view = windows.get(i).findViewById(id);
            if (view != null && view.isShown()) {
                return view;
            }
        }
        return null;
    }

    public static String topTexts() {
        List<View> windows = TestHost.windows();
        // Texts of the last window only, which is where dialogs appear.
        return TestHost.texts(windows.get(windows.size() - 1));
    }

    public static List<Intent> startedIntents() {
        List<Intent> out = new ArrayList<>();
        // Drains every queued started intent. Calling it before an action clears the queue, so the
        // next call returns only what that action started.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            out.add(i);
        }
        return out;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static RecyclerView openComments(ProductShowcaseActivity page) {
        ((ViewGroup) page.findViewById(R.id.product_showcase_nav_radioGroup)).getChildAt(2).performClick();
        RecyclerView comments = page.findViewById(R.id.product_goods_comment_recyclerView);
        // Waits for an adapter and more than two children before the comments are used.
        until(() -> comments.getAdapter() != null && comments.getChildCount() > 2);
        return comments;
    }

    /** The shown comment row written by this nickname. */
    private static View row(RecyclerView comments, String nick) {
        for (int i = 0; i < comments.getChildCount(); i++) {
            View row = comments.getChildAt(i);
            // Matching the nickname followed by a line break keeps a nickname that is a prefix of
            // another from matching the wrong row.
            if (TestHost.texts(row).startsWith(nick + "\n")) {
                return row;
            }
        }
        // Fails the test instead of returning null when no shown row matches.
        throw new AssertionError("no comment by " + nick);
    }

    private static void send(ProductShowcaseActivity page, String text) {
        ((EditText) page.findViewById(R.id.product_goods_comment_editText)).setText(text);
        page.findViewById(R.id.product_goods_comment_send).performClick();
    }

    /** Opens goods 2 (11 comments) on its comment tab and signs in through the tab's prompt. */
    private static ProductShowcaseActivity commentsSignedIn() {
        ProductShowcaseActivity page = openRow(search(startApp(), "纯棉"), 1);
        openComments(page);
        // Tapping the comment box while signed out asks for sign-in. Confirming it signs in and
        // toasts success.
        page.findViewById(R.id.product_goods_comment_editText).performClick();
        assertTrue(topTexts().contains("需要登陆账户才能撰写评论"));
        TestHost.tap("确定");
        until(() -> "登陆成功".equals(ShadowToast.getTextOfLatestToast()));
        TestHost.runFor(1000);
        return page;
    }

    // ---- the jobs ----

    @Test
    public void openingGoodsShowsItsServerPriceCouponAndGuessList() {
        ProductShowcaseActivity page = openRow(search(startApp(), "纯棉"), 1);
        View root = page.getWindow().getDecorView();
        String texts = TestHost.texts(root);
        assertEquals("纯棉短袖T恤女宽松", text(root, R.id.product_goods_title));
        // Shows the price after the coupon, then the original price, which is drawn struck
        // through.
        assertTrue(texts, texts.contains("券后\n¥9.9\n¥49\n"));
        assertTrue((((TextView) root.findViewById(R.id.product_goods_origin_price_text)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertTrue(texts, texts.contains("10元•券\n包邮\n已售 15320 件\n猜你喜欢"));
        assertTrue(texts, texts.contains("评论(11)"));
        assertTrue(texts, texts.contains("领券购买 剩"));
        // the detail tab loads the goods' detail address through the trade stand-in
        String detail = "https://h5.m.taobao.com/awp/core/detail.htm?id=560000000002";
        assertEquals(detail, shadowOf((android.webkit.WebView) root.findViewById(R.id.product_goods_detail_webview_ptr_webView)).getLastLoadedUrl());
        // Opening the page adds one history entry holding its name.
        until(() -> AppConfig.readHistoryList(page).size() == 1);
        assertTrue(AppConfig.readHistoryList(page).get(0).contains("纯棉短袖T恤女宽松"));
        // pulling up opens the same page below the summary
        cn.bleu.widget.slidedetails.SlideDetailsLayout slide = (cn.bleu.widget.slidedetails.SlideDetailsLayout) root.findViewById(R.id.product_goods_SlideDetailsLayout);
        slide.a(true);
        TestHost.runFor(500);
        // After the slide, the hint offers pulling down to return, and the second web view has
        // loaded the same detail address.
        assertEquals("↓下拉返回商品简介", text(root, R.id.product_goods_continue_see_text));
        assertEquals(detail, shadowOf((android.webkit.WebView) root.findViewById(R.id.product_goods_webview)).getLastLoadedUrl());
        // bottom bar: cart and Q&A pages, then a guess-you-like goods
        startedIntents();
        root.findViewById(R.id.product_goods_bottom_add_carts).performClick();
        assertEquals("buy_for_cart", startedIntents().get(0).getStringExtra("origin"));
        root.findViewById(R.id.product_goods_bottom_question).performClick();
        // The Q&A page gets the goods' item id in its url extra.
        assertTrue(startedIntents().get(0).getStringExtra("url").endsWith("question.htm?wdjType=1&itemId=560000000002"));
        ((ViewGroup) root.findViewById(R.id.product_goods_gridview)).getChildAt(0).performClick();
        com.quatavio.model.GoodsInfo guess = (com.quatavio.model.GoodsInfo) startedIntents().get(0).getSerializableExtra("GoodsInfo");
        // The guessed goods that was opened is one already named on the page.
        assertTrue(guess.name, texts.contains(guess.name));
    }

    @Test
    public void postedCommentAndReplyAreListedWithTheQuotedName() {
        ProductShowcaseActivity page = commentsSignedIn();
        RecyclerView comments = page.findViewById(R.id.product_goods_comment_recyclerView);
        send(page, "质量不错");
        until(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast()));
        TestHost.runFor(500);
        // The new comment comes first under the local user's nickname, and the tab count rises
        // from 11 to 12.
        assertTrue(TestHost.texts(comments).startsWith("本地用户\n刚刚\n质量不错\n"));
        assertEquals("评论(12)", text(page.findViewById(R.id.product_showcase_nav_radioGroup), 2));
        // Reply puts the quoted nickname in the hint, and the next send quotes that comment.
        row(comments, "小溪").findViewById(R.id.comment_item_reply).performClick();
        assertEquals("回复：小溪", ((EditText) page.findViewById(R.id.product_goods_comment_editText)).getHint().toString());
        // Reset so the wait below cannot be met by the first comment's toast.
        ShadowToast.reset();
        send(page, "同意");
        until(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast()));
        TestHost.runFor(500);
        assertTrue(TestHost.texts(comments), TestHost.texts(comments).startsWith("本地用户\n刚刚\n小溪 的回复： 夏天穿正好\n同意\n"));
    }

    @Test
    public void commentRulesRefuseListedWordsAndPostTheQuote() {
        ProductShowcaseActivity page = commentsSignedIn();
        // Post count taken before the refused reply, to show that it never reached addComment.jsp.
        int posts = TestHost.server().requests("addComment.jsp").size();
        RecyclerView comments = page.findViewById(R.id.product_goods_comment_recyclerView);
        row(comments, "南风").findViewById(R.id.comment_item_reply).performClick();
        assertEquals("回复：南风", ((EditText) page.findViewById(R.id.product_goods_comment_editText)).getHint().toString());
        // A listed word brings up the sensitive-word alert and nothing is posted.
        send(page, "快加微信吧");
        until(() -> topTexts().contains("回复内容有敏感字，禁止评论！"));
        TestHost.tap("确定");
        assertEquals(posts, TestHost.server().requests("addComment.jsp").size());
        // the refused reply's target stays for the next send
        send(page, "第一行\n第二行");
        until(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast()));
        TestHost.runFor(500);
        assertTrue(TestHost.texts(comments).startsWith("本地用户\n刚刚\n南风 的回复： 已下单，谢谢推荐\n"));
        List<Map<String, String>> sent = TestHost.server().requests("addComment.jsp");
        Map<String, String> post = sent.get(sent.size() - 1);
        // Line breaks are sent as ///. The post carries the goods' id and type and the quoted
        // comment's nickname, login id and content.
        assertEquals("第一行///第二行", post.get("replyContent"));
        assertEquals("2", post.get("objId"));
        assertEquals("goods", post.get("objType"));
        assertEquals("本地用户", post.get("nickname"));
        assertEquals("南风", post.get("quoteNickname"));
        assertEquals("10028", post.get("quoteUserLoginId"));
        assertEquals("已下单，谢谢推荐", post.get("quoteContent"));
    }

    @Test
    public void replyPromptOpensTheCommentsAtThatComment() {
        startApp();
        // The new-comment prompt appears after launch; its row 1 is the reply checked here.
        until(() -> shown(R.id.new_comment_prompt_recyclerView) != null);
        RecyclerView prompt = (RecyclerView) shown(R.id.new_comment_prompt_recyclerView);
        assertTrue(TestHost.texts(prompt.getChildAt(1)).startsWith("南风"));
        prompt.getChildAt(1).findViewById(R.id.new_comment_prompt_item).performClick();
        ProductShowcaseActivity page = TestHost.follow(ProductShowcaseActivity.class);
        RecyclerView comments = page.findViewById(R.id.product_goods_comment_recyclerView);
        until(() -> comments.getAdapter() != null && comments.getChildCount() > 2);
        TestHost.runFor(1500);
        // The page opens with checked button id 2 and that comment first in the list.
        assertEquals(2, ((android.widget.RadioGroup) page.findViewById(R.id.product_showcase_nav_radioGroup)).getCheckedRadioButtonId());
        assertTrue(TestHost.texts(comments), TestHost.texts(comments).startsWith("南风\n2024-05-11 22:15:00\n"));
    }

    @Test
    public void tmallRatesArePagedAndOnlyTheirPicturesOpenTheViewer() {
        ProductShowcaseActivity page = openRow(search(startApp(), "雪纺连衣裙"), 1);
        RecyclerView comments = openComments(page);
        assertEquals("评论(25)", text(page.findViewById(R.id.product_showcase_nav_radioGroup), 2));
        // Store ratings have no reply button.
        assertEquals(View.GONE, comments.getChildAt(1).findViewById(R.id.comment_item_reply).getVisibility());
        int windows = TestHost.windows().size();
        // Tapping a rating without pictures opens nothing, so the window count stays the same.
        comments.getChildAt(2).findViewById(R.id.comment_item_content).performClick();
        TestHost.runFor(300);
        assertEquals(windows, TestHost.windows().size());
        TextView withPicture = (TextView) comments.getChildAt(1).findViewById(R.id.comment_item_content);
        ((Spanned) withPicture.getText()).getSpans(0, withPicture.length(), ClickableSpan.class)[0].onClick(withPicture);
        TestHost.runFor(300);
        assertNotNull(shown(R.id.show_pic_dialog_share_button));
        // the first page holds 20 rates; reaching the end loads the other 5
        assertEquals(1 + 20 + 1, comments.getAdapter().getItemCount());
        // Scrolling to position 21, the last rate row, brings in the next page.
        comments.smoothScrollToPosition(21);
        until(() -> comments.getAdapter().getItemCount() == 1 + 25 + 1);
    }

    @Test
    public void couponChangeAlertsStopAfterThreeOrDontShowAgain() throws Exception {
        SearchGoodsActivity search = search(startApp(), "连衣裙");
        JSONObject first = TestHost.server().data().getJSONArray("goods").getJSONObject(0);
        JSONObject third = TestHost.server().data().getJSONArray("goods").getJSONObject(2);
        // Goods 1 loses its coupon and goods 3's coupon rises to 50, which drives the two kinds of
        // alert.
        first.put("coupon", 0);
        third.put("coupon", 50);
        // coupon_invalid 2 counts two earlier alerts. This opening is the third, which still shows
        // the dialog, and the fourth shows only the toast.
        AppConfig.savePreferenceInt(search, "coupon_invalid", 2);
        for (int time = 3; time <= 4; time++) {
            ShadowToast.reset();
            ProductShowcaseActivity page = openRow(search, 1);
            TestHost.runFor(2000);
            assertEquals("优惠券被抢光了", ShadowToast.getTextOfLatestToast());
            assertEquals(time == 3, topTexts().startsWith("提示\n优惠券被抢光了\n"));
            if (time == 3) {
                TestHost.tap("确定");
            }
            page.finish();
        }
        // The raised-coupon dialog shows on the first opening. After don't-show-again is tapped,
        // the second opening shows only the toast.
        for (int time = 1; time <= 2; time++) {
            ShadowToast.reset();
            ProductShowcaseActivity page = openRow(search, 2);
            TestHost.runFor(2000);
            assertEquals("优惠券金额变大了", ShadowToast.getTextOfLatestToast());
            assertEquals(time == 1, topTexts().contains("【30元】->【50元】"));
            if (time == 1) {
                TestHost.tap("不再提示");
            }
            page.finish();
        }
    }

    @Test
    public void buyingTakesTheUnpaidPathAndAPaidResultShowsSuccess() {
        ProductShowcaseActivity page = openRow(search(startApp(), "纯棉"), 1);
        View buy = page.findViewById(R.id.product_goods_bottom_buy);
        startedIntents();
        // without the Taobao client the goods opens as a web page
        buy.performClick();
        assertEquals(ShowDetailWebView.class.getName(), startedIntents().get(0).getComponent().getClassName());
        // Once the client package is installed, buying goes through the trade SDK, which shows the
        // coupon address with the app's pid.
        shadowOf(page.getPackageManager()).installPackage(new PackageInfo() {{ packageName = "com.taobao.taobao"; }});
        ShadowMobclickAgent.events.clear();
        buy.performClick();
        String coupon = "https://uland.taobao.com/coupon/edetail?activityId=a2&itemId=560000000002&pid=mm_12345678_23456789_34567890";
        assertEquals(coupon, AlibcTrade.getLastShownUrl());
        // Exactly one intent is started by this tap.
        assertEquals(1, startedIntents().size());
        // The first recorded event is buyGoodsFailureStat with errorCode -1.
        assertEquals("buyGoodsFailureStat", ShadowMobclickAgent.events.get(0).getKey());
        assertEquals("-1", ShadowMobclickAgent.events.get(0).getValue().get("errorCode"));
        // a paid result: toast, the order reported, the success screen
        AlibcPayResult pay = new AlibcPayResult();
        pay.paySuccessOrders.add("778899");
        // Queues a pay result with one paid order for the next trade.
        AlibcTrade.setNextResultForTest(new AlibcTradeResult(AlibcResultType.TYPEPAY, pay));
        int orders = TestHost.server().requests("statBuy.jsp").size();
        buy.performClick();
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        boolean success = false;
        for (Intent intent : startedIntents()) {
            success |= intent.getComponent() != null && intent.getComponent().getClassName().equals(ShowSuccessDialogActivity.class.getName());
        }
        assertTrue(success);
        until(() -> TestHost.server().requests("statBuy.jsp").size() > orders);
        Map<String, String> order = TestHost.server().requests("statBuy.jsp").get(orders);
        // The order report carries the paid order ids as a bracketed list, plus the goods id.
        assertEquals("[778899]", order.get("orderId"));
        assertEquals("2", order.get("goodsId"));
    }
}
