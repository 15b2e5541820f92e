/*
 * Presses each shortcut in the header over the first home list and checks which screen opens,
 * which goodsList.jsp query reaches the stub server and what the screen shows. The starting, list
 * and request helpers come from CategoryAllFragmentTest. The first image shortcut is pressed while
 * logged out: nothing may start until the login dialog's positive button has logged the user in.
 */
package com.quatavio.controllers.view;

import static com.quatavio.fragment.category.CategoryAllFragmentTest.asked;
import static com.quatavio.fragment.category.CategoryAllFragmentTest.clearStarted;
import static com.quatavio.fragment.category.CategoryAllFragmentTest.homeList;
import static com.quatavio.fragment.category.CategoryAllFragmentTest.opened;
import static com.quatavio.fragment.category.CategoryAllFragmentTest.shown;
import static com.quatavio.fragment.category.CategoryAllFragmentTest.startMain;
import static com.quatavio.fragment.category.CategoryAllFragmentTest.started;
import static com.quatavio.fragment.category.CategoryAllFragmentTest.waitList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback;
import com.quatavio.TestHost;
import com.quatavio.controllers.GuideUserView;
import com.quatavio.shoppingguide.NineKNineActivity;
import com.quatavio.shoppingguide.R;
import com.quatavio.shoppingguide.SearchCouponActivity;
import com.quatavio.shoppingguide.ShowDetailWebView;
import com.quatavio.shoppingguide.ShowSingleGoodsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The shortcut block over the first home list (job 6). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TemplateHeaderViewTest {

    @Test
    public void theShortcutsOpenTheirListsScreensAndModules() throws Exception {
        FragmentActivity main = startMain();
        View header = homeList(main, 0).getView();
        // Empties the recorded activity starts, so that each following check sees only the start
        // caused by its own click.
        clearStarted();
        header.findViewById(R.id.top_header_layout_tabButton_new_user_exclusive).performClick();
        // The new-user button opens the single-goods screen, which requests page 1 of type 9.
        ShowSingleGoodsActivity coupons = TestHost.follow(ShowSingleGoodsActivity.class);
        assertEquals("大额优惠券", waitList(coupons, 1));
        assertTrue(asked("goodsList.jsp", "type", "9", "p", "1"));
        View list = coupons.findViewById(R.id.single_goods_fragment_content);
        // That list shows the top picture header but no filter bar.
        assertTrue(shown(list, R.id.category_all_fragment_top_picture_header_imageView));
        assertFalse(shown(list, R.id.category_all_filter_condition_layout));

        header.findViewById(R.id.top_header_layout_tabButton_9k9).performClick();
        // The 9k9 button opens NineKNineActivity, which requests type 1 and shows both 19.9元包邮 and
        // 特价好货.
        NineKNineActivity nine = TestHost.follow(NineKNineActivity.class);
        opened(GuideUserView.class);
        TestHost.runUntil(() -> asked("goodsList.jsp", "type", "1"));
        String texts = TestHost.texts(nine.getWindow().getDecorView());
        assertTrue(texts, texts.contains("19.9元包邮") && texts.contains("特价好货"));

        header.findViewById(R.id.top_header_layout_tabButton_search_coupon).performClick();
        opened(SearchCouponActivity.class);
        header.findViewById(R.id.top_header_layout_tabButton_identify).performClick();
        // The identify button opens the single-goods screen with type 7; the default of 0 makes a
        // missing extra fail.
        assertEquals(7, opened(ShowSingleGoodsActivity.class).getIntExtra("type", 0));

        // image modules: a page, and a function that needs the login first
        RecyclerView modules = header.findViewById(R.id.top_header_layout_recyclerView);
        // The second module item opens a page whose url ends in html.jsp?id=2.
        modules.getChildAt(1).findViewById(R.id.image_modules_item_imageView).performClick();
        assertTrue(opened(ShowDetailWebView.class).getStringExtra("url").endsWith("html.jsp?id=2"));
        // Logging out first makes the next shortcut require a login.
        AlibcLogin.getInstance().logout(new AlibcLoginCallback() {
            @Override
            public void onSuccess(int code) {
            }

            @Override
            public void onFailure(int code, String message) {
            }
        });
        header.findViewById(R.id.top_header_layout_imageView_first).performClick();
        // While logged out, the click starts no activity.
        assertEquals(null, started());
        // Gives the login dialog time to appear before its positive button is pressed.
        TestHost.runFor(100);
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positiveButton).performClick();
        // peekNextStartedActivity does not consume the intent, so opened can still read it
        // afterwards.
        TestHost.runUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertTrue(AlibcLogin.getInstance().isLogin());
        // After the login, the opened page's url contains "sign".
        assertTrue(opened(ShowDetailWebView.class).getStringExtra("url").contains("sign"));
    }
}
