package com.quatavio.fragment.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.jude.rollviewpager.RollPagerView;
import com.quatavio.TestHost;
import com.quatavio.fragment.HomeFragment;
import com.quatavio.model.GoodsInfo;
import com.quatavio.shoppingguide.ProductShowcaseActivity;
import com.quatavio.shoppingguide.R;
import com.quatavio.shoppingguide.ShoppingGuideMainActivityTest;
import com.quatavio.shoppingguide.ShowDetailWebView;
import com.quatavio.shoppingguide.SubjectGoodsDetail;
import com.quatavio.util.RecyclerViewHelper;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.Callable;

/** The goods list (job 5) on the home tab, and the rules it rests on; the helpers serve the other list tests. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CategoryAllFragmentTest {
    @Rule
    public final TestRule serverData = TestHost.keepServerData();

    /** The app from its launcher (identity 0 chosen before), until the first home list shows. */
    public static FragmentActivity startMain() throws Exception {
        // as a fresh process: no receivers left by earlier tests' screens
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        ShoppingGuideMainActivityTest.earlierRuns(1, 0);
        final FragmentActivity main = ShoppingGuideMainActivityTest.launch(null);
        waitGoods(() -> homeList(main, 0), 1);
        return main;
    }

    /** The list of a home tab page (0 = 优选). */
    public static CategoryAllFragment homeList(FragmentActivity main, int page) {
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentByTag("home");
        return home.categories.get(page).fragmentRef.get();
    }

    public static RecyclerView list(Fragment fragment) {
        return fragment.getView().findViewById(R.id.category_all_recyclerView);
    }

    /** Goods rows of a list: all rows less the refresh row, the headers and the footers. */
    public static int goodsCount(RecyclerView list) {
        LRecyclerViewAdapter adapter = (LRecyclerViewAdapter) list.getAdapter();
        int n = adapter.getItemCount();
        while (n > 0 && adapter.isFooter(n - 1)) {
            n--;
        }
        return n - 1 - adapter.getHeaderViewsCount();
    }

    /** Turns the app until the list shows at least n goods, then 1.2 s more (the list takes no taps while loading). */
    public static void waitGoods(final Callable<? extends Fragment> fragment, final int n) {
        TestHost.runUntil(() -> {
            Fragment f = fragment.call();
            return f != null && f.getView() != null && list(f).getAdapter() instanceof LRecyclerViewAdapter
                    && goodsCount(list(f)) >= n;
        });
        TestHost.runFor(1200);
    }

    /** The list with this id once it shows more than n rows. */
    public static RecyclerView rows(final FragmentActivity main, final int id, final int n) {
        TestHost.runUntil(() -> main.findViewById(id) != null && ((RecyclerView) main.findViewById(id)).getAdapter() != null
                && ((RecyclerView) main.findViewById(id)).getAdapter().getItemCount() > n);
        TestHost.runFor(300);
        return main.findViewById(id);
    }

    public static void scrollToEnd(RecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        TestHost.runFor(300);
    }

    /** The scroll state changes of a fling that ends where the list stands, as the list reports them. */
    public static void comeToRest(RecyclerView list) throws Exception {
        Method state = RecyclerView.class.getDeclaredMethod("setScrollState", int.class);
        state.setAccessible(true);
        state.invoke(list, RecyclerView.SCROLL_STATE_SETTLING);
        state.invoke(list, RecyclerView.SCROLL_STATE_IDLE);
    }

    public static boolean shown(View root, int id) {
        View v = root.findViewById(id);
        return v != null && v.isShown();
    }

    /** The screen the app asked for last, checked to be of this class. */
    public static Intent opened(Class<?> screen) {
        Intent intent = started();
        assertEquals(screen.getName(), intent == null ? null : intent.getComponent().getClassName());
        return intent;
    }

    /** A goods-list screen (ShowSingleGoodsActivity and the like) once it shows n goods; its title. */
    public static String waitList(final FragmentActivity screen, int n) {
        waitGoods(() -> screen.getSupportFragmentManager().findFragmentById(R.id.single_goods_fragment_content), n);
        return ((TextView) screen.findViewById(R.id.single_goods_title)).getText().toString();
    }

    public static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    public static void clearStarted() {
        while (started() != null) {
            continue;
        }
    }

    /** Whether the app asked the server path with all these parameters (name, value, name, value...). */
    public static boolean asked(String path, String... params) {
        for (Map<String, String> request : TestHost.server().requests(path)) {
            boolean all = true;
            for (int i = 0; i < params.length; i += 2) {
                all &= params[i + 1].equals(request.get(params[i]));
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void homeListShowsPageOneThenPageTwoAndATapOpensTheGoods() throws Exception {
        FragmentActivity main = startMain();
        CategoryAllFragment first = homeList(main, 0);
        RecyclerView list = list(first);
        assertTrue(asked("goodsList.jsp", "type", "0", "cid", "0", "p", "1", "ad", "1"));
        assertEquals(10, goodsCount(list));
        String texts = TestHost.texts(first.getView());
        assertTrue(texts, texts.contains("公告") && texts.contains("大额优惠券"));
        // the notice ticker: a tap shows the notice in a dialog
        TextView notice = (TextView) ((ViewFlipper) first.getView().findViewById(R.id.announcement_notice_layout_viewFlipper))
                .getCurrentView().findViewById(R.id.announcement_notice_item_textView);
        notice.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(notice.getText().toString(), ((TextView) dialog.findViewById(R.id.custom_dialog_title)).getText().toString());
        dialog.dismiss();

        scrollToEnd(list);
        waitGoods(() -> homeList(main, 0), 20);
        assertTrue(asked("goodsList.jsp", "cid", "0", "p", "2"));

        list.scrollToPosition(2);
        TestHost.runFor(300);
        View item = list.findViewHolderForAdapterPosition(2).itemView;
        String title = ((TextView) item.findViewById(R.id.goods_gridview_item_title)).getText().toString();
        clearStarted();
        item.findViewById(R.id.goods_gridview_item_layout).performClick();
        Intent goods = opened(ProductShowcaseActivity.class);
        assertTrue(title.endsWith(((GoodsInfo) goods.getSerializableExtra("GoodsInfo")).name));
        TestHost.runFor(100);
        // the viewed item is greyed
        assertEquals(0xfff7f7f7, ((android.graphics.drawable.ColorDrawable)
                item.findViewById(R.id.goods_gridview_item_isClick).getBackground()).getColor());
    }

    @Test
    public void pagingEndsWithTheNoMoreFooterAndFailuresRetry() throws Exception {
        final FragmentActivity main = startMain();
        RecyclerView list = list(homeList(main, 0));
        // page 2 fails: the failed footer; a tap on it loads page 2 again
        Object goods = TestHost.server().data().remove("goods");
        scrollToEnd(list);
        TestHost.runUntil(() -> shown(list, R.id.category_all_fragment_footer_load_fail_layout));
        TestHost.server().data().put("goods", goods);
        list.findViewById(R.id.category_all_fragment_footer_load_fail_layout).performClick();
        waitGoods(() -> homeList(main, 0), 20);
        // page 3 asked again while its request is under way: it shows once
        synchronized (TestHost.server()) {
            scrollToEnd(list);
            TestHost.runFor(700);
            comeToRest(list);
            Thread.sleep(300);
        }
        Thread.sleep(300);
        TestHost.runUntil(() -> goodsCount(list) >= 30);
        // page 4 asked within 1 s of page 3 and answered after that second still shows. 36 goods:
        // page 4 is the last; the end footer shows and no page 5 is asked for
        synchronized (TestHost.server()) {
            scrollToEnd(list);
            TestHost.runFor(1200);
        }
        waitGoods(() -> homeList(main, 0), 36);
        scrollToEnd(list);
        TestHost.runFor(1000);
        assertEquals(36, goodsCount(list));
        assertTrue(!asked("goodsList.jsp", "cid", "0", "p", "5"));
        assertTrue(shown(list, R.id.category_all_fragment_footer_no_more_layout));
        // back to top
        View top = homeList(main, 0).getView().findViewById(R.id.changeViewLayout_top_button);
        assertTrue(top.isEnabled());
        top.performClick();
        TestHost.runFor(500);
        assertTrue(((GridLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition() <= 1);

        // a first page that fails shows the fail view; a tap on it loads the list
        TestHost.server().data().remove("goods");
        TestHost.tap(main.getWindow().getDecorView(), "鞋包");
        TestHost.runUntil(() -> homeList(main, 2) != null && homeList(main, 2).getView() != null
                && shown(homeList(main, 2).getView(), R.id.category_all_load_data_fail));
        TestHost.server().data().put("goods", goods);
        homeList(main, 2).getView().findViewById(R.id.category_all_load_data_fail).performClick();
        waitGoods(() -> homeList(main, 2), 1);
        assertTrue(!shown(homeList(main, 2).getView(), R.id.category_all_load_data_fail));

        // pull to refresh: back to page 1
        View ptr = homeList(main, 0).getView().findViewById(R.id.category_all_ptr_layout);
        TestHost.tap(main.getWindow().getDecorView(), "优选");
        TestHost.runFor(300);
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            ptr.dispatchTouchEvent(MotionEvent.obtain(0, 10 * i, actions[i], 100, 100 + 400 * Math.min(i, 2), 0));
        }
        TestHost.runUntil(() -> goodsCount(list) == 10);
    }

    @Test
    public void sortAndFilterRequeryTheList() throws Exception {
        final FragmentActivity main = startMain();
        TestHost.tap(main.getWindow().getDecorView(), "女装");
        waitGoods(() -> homeList(main, 1), 1);
        GridView sortBar = homeList(main, 1).getView().findViewById(R.id.category_all_gridView);
        sortBar.performItemClick(sortBar.getChildAt(1), 1, 1);
        TestHost.runUntil(() -> asked("goodsList.jsp", "cid", "1", "sort", "1"));
        TestHost.runFor(1500);

        // the filter dialog: Tmall only
        sortBar.performItemClick(sortBar.getChildAt(3), 3, 3);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.search_filter_dialog_view_tmall).performClick();
        dialog.findViewById(R.id.custom_dialog_positiveButton).performClick();
        TestHost.runUntil(() -> asked("goodsList.jsp", "cid", "1", "sort", "1", "taobaoType", "2"));
        waitGoods(() -> homeList(main, 1), 1);
        assertTrue(TestHost.texts(list(homeList(main, 1))).contains("天猫"));
        assertTrue(!TestHost.texts(list(homeList(main, 1))).contains("淘宝"));
    }

    @Test
    public void theGridListToggleReachesEveryList() throws Exception {
        final FragmentActivity main = startMain();
        waitGoods(() -> homeList(main, 1), 1);
        RecyclerView list = list(homeList(main, 0));
        list.scrollToPosition(6);
        TestHost.runFor(300);
        homeList(main, 0).getView().findViewById(R.id.changeViewLayout_change_button).performClick();
        TestHost.runFor(300);
        assertEquals(1, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertEquals(1, ((GridLayoutManager) list(homeList(main, 1)).getLayoutManager()).getSpanCount());
        assertTrue(!RecyclerViewHelper.isGridView(main));
        // list rows: a coupon's "券后" keeps its own colour
        TextView afterCoupon = null;
        for (int i = 0; i < list.getChildCount() && afterCoupon == null; i++) {
            View text = list.getChildAt(i).findViewById(R.id.goods_listview_item_after_coupon_text);
            afterCoupon = text != null && text.isShown() ? (TextView) text : null;
        }
        assertEquals(0xffe6454a, afterCoupon.getCurrentTextColor());
    }

    @Test
    public void aBannerOpensWhatItsContentTypeNames() throws Exception {
        FragmentActivity main = startMain();
        RollPagerView banner = (RollPagerView) homeList(main, 0).getView()
                .findViewById(R.id.category_all_fragment_header_rollPagerView);
        JSONArray ads = TestHost.server().data().getJSONArray("ads");
        Class<?>[] opens = {ProductShowcaseActivity.class, SubjectGoodsDetail.class, ShowDetailWebView.class};
        int[] pages = {0, 2, 3};
        clearStarted();
        for (int i = 0; i < pages.length; i++) {
            banner.getViewPager().setCurrentItem(pages[i]);
            banner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
            banner.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 20, 20, 0));
            Intent intent = opened(opens[i]);
            if (i == 0) {
                assertEquals(ads.getJSONObject(0).getString("goods"),
                        ((GoodsInfo) intent.getSerializableExtra("GoodsInfo")).goodsId);
            }
        }
    }
}
