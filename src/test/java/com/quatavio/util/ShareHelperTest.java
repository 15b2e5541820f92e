/*
 * Drives the app under Robolectric through three share paths: the share button on a goods page,
 * the share button in the picture viewer opened by tapping the goods pictures, and the poster
 * offered after the sign-in page reports new points. Each path ends in pick, which waits for the
 * share board, checks its labels and taps one platform. Results are read from ShareAction's static
 * lastPlatform and lastMedia and from the latest toast that Robolectric recorded.
 */
package com.quatavio.util;

import static com.quatavio.shoppingguide.ProductShowcaseActivityTest.openRow;
import static com.quatavio.shoppingguide.ProductShowcaseActivityTest.search;
import static com.quatavio.shoppingguide.ProductShowcaseActivityTest.shown;
import static com.quatavio.shoppingguide.ProductShowcaseActivityTest.startApp;
import static com.quatavio.shoppingguide.ProductShowcaseActivityTest.startedIntents;
import static com.quatavio.TestHost.tap;
import static com.quatavio.shoppingguide.ProductShowcaseActivityTest.topTexts;
import static com.quatavio.shoppingguide.ProductShowcaseActivityTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.quatavio.TestHost;
import com.quatavio.shoppingguide.ProductShowcaseActivity;
import com.quatavio.shoppingguide.R;
import com.quatavio.shoppingguide.ShoppingGuideMainActivity;
import com.quatavio.shoppingguide.ShowDetailWebView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.b.c;
import com.umeng.socialize.media.i;
import com.umeng.socialize.media.l;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Job 17: the share board for a goods, a picture and the points poster. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShareHelperTest {

    /**
     * Waits for the board's grid, then checks that the shown texts begin with the title "Share
     * to", the six platform labels in order, and "Cancel". The toast record is cleared before the
     * tap, so the "share succeeded" check that follows can only match a toast caused by this tap.
     */
    private static void pick(String platform) {
        until(() -> shown(R.id.share_layout_view_root_content_gridView) != null);
        assertTrue(topTexts().startsWith("分享到\n微信\n朋友圈\n新浪微博\nQQ\nQQ空间\n更多\n取消"));
        ShadowToast.reset();
        tap(platform);
    }

    @Test
    public void sharingAGoodsOrItsPictureShowsTheBoard() {
        // Searches for "pure cotton" and opens a row of the results. The text checked below
        // expects the goods whose price after coupon is 9.9.
        ProductShowcaseActivity page = openRow(search(startApp(), "纯棉"), 1);
        page.findViewById(R.id.product_goods_bottom_share).performClick();
        pick("微信");
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertEquals(c.WEIXIN, ShareAction.lastPlatform);
        l web = (l) ShareAction.lastMedia;
        // In StubServer, short_url/shorten.json returns base + "t/" + a running count, and a later
        // request for that t/ path is answered with a 302 to the long address. The shared link
        // must therefore be one of these short links, not the goods address itself.
        assertTrue(web.c(), web.c().startsWith(TestHost.server().baseUrl() + "t/"));
        assertTrue(web.a(), web.a().startsWith("【券后价：9.9元】 【纯棉短袖T恤女宽松】"));
        // "more" hands the text to the system chooser
        TestHost.runFor(5000);
        page.findViewById(R.id.product_goods_bottom_share).performClick();
        startedIntents();
        pick("更多");
        Intent chooser = startedIntents().get(0);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The text inside the chooser must end with the same short link that was shared to the
        // first platform.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(web.c()));
        // a tap on the pictures opens the viewer, whose share button shares the picture shown
        TestHost.runFor(4000);
        View pictures = page.findViewById(R.id.product_goods_rollPagerView);
        // A down and an up at the same point (50, 50), 50 ms apart, make a tap on the picture
        // pager, which opens the picture viewer.
        long now = SystemClock.uptimeMillis();
        pictures.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
        pictures.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        shown(R.id.show_pic_dialog_share_button).performClick();
        pick("QQ");
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        // StubServer builds an img/ picture from the part of the name before the first '.' or '_'.
        // So this sized address gives picture "g2", whatever its size suffix.
        assertEquals(TestHost.server().baseUrl() + "img/g2.png_500x500q90.jpg", ((i) ShareAction.lastMedia).c());
    }

    @Test
    public void pointsPosterIsSharedAfterSigningIn() {
        ShoppingGuideMainActivity main = startApp();
        main.findViewById(R.id.myTabButton).performClick();
        TestHost.runFor(1000);
        main.findViewById(R.id.tab_my_fragment_sign_in).performClick();
        // The "log in now" prompt opens the sign-in page. until waits until an activity start has
        // been recorded, and only then does follow pick it up as a ShowDetailWebView.
        tap("立即登陆");
        until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        ShowDetailWebView sign = TestHost.follow(ShowDetailWebView.class);
        // the sign-in page's script reports the new points
        sign.change_ponts(350);
        // After the points change, the texts on screen must end with "Cancel" and "Share". Tapping
        // "Share" opens the same board for the points poster.
        assertTrue(topTexts().endsWith("取消\n分享\n"));
        tap("分享");
        pick("QQ空间");
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertNotNull(((i) ShareAction.lastMedia).bitmap);
    }
}
