/*
 * Tests the category tab. It first lets the 女装 home page fetch categoryList.jsp, then opens the
 * tab and checks that the tree shows server and asset entries without asking the server again. It
 * detaches and reattaches the tab's fragment and counts CategoryNewFragment instances in both the
 * activity's and the tab's child fragment managers. It then taps a name in the navigation list to
 * scroll the tree, and taps a small category to open its search list.
 */
package com.quatavio.fragment.category;

import static com.quatavio.fragment.category.CategoryAllFragmentTest.asked;
import static com.quatavio.fragment.category.CategoryAllFragmentTest.homeList;
import static com.quatavio.fragment.category.CategoryAllFragmentTest.startMain;
import static com.quatavio.TestHost.tap;
import static com.quatavio.fragment.category.CategoryAllFragmentTest.waitGoods;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.quatavio.TestHost;
import com.quatavio.shoppingguide.R;
import com.quatavio.shoppingguide.ShowSingleGoodsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The category tab (job 7). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CategoryNewFragmentTest {

    @Test
    public void theTreeComesFromTheServerAndASmallCategoryOpensItsList() throws Exception {
        final FragmentActivity main = startMain();
        // the 女装 list's small-category grid has fetched the tree once
        waitGoods(() -> homeList(main, 1), 1);
        // Waits for the first tree request, then 1000 ms more so that any further requests land
        // before the count is taken.
        TestHost.runUntil(() -> TestHost.server().requests("categoryList.jsp").size() > 0);
        TestHost.runFor(1000);
        int asked = TestHost.server().requests("categoryList.jsp").size();
        tap(main.getWindow().getDecorView(), "分类");
        RecyclerView tree = CategoryAllFragmentTest.rows(main, R.id.category_new_fragment_content_RecyclerView, 30);
        RecyclerView names = main.findViewById(R.id.category_new_fragment_navigation_RecyclerView);
        // the server's small categories from the kept copy, 热门 (not on the server) from the assets
        String texts = TestHost.texts(tree);
        assertTrue(texts, texts.contains("连衣裙") && texts.contains("爆款"));
        // The request count must be unchanged, so opening the tab showed the tree fetched earlier
        // rather than asking again.
        assertEquals(asked, TestHost.server().requests("categoryList.jsp").size());

        // the tab's view made again (detached, attached): one category screen still
        Fragment tab = main.getSupportFragmentManager().findFragmentByTag("category");
        // commitNow runs each transaction at once, so the tab's view is destroyed and rebuilt
        // before the count below.
        main.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
        TestHost.runFor(500);
        // Both managers are searched, so a second copy nested under the tab would also be counted.
        // The total must be exactly 1.
        int screens = 0;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            screens += f instanceof CategoryNewFragment ? 1 : 0;
        }
        for (Fragment f : tab.getChildFragmentManager().getFragments()) {
            screens += f instanceof CategoryNewFragment ? 1 : 0;
        }
        assertEquals(1, screens);
        // Both lists are looked up again, because the earlier references belong to the view that
        // was thrown away.
        tree = CategoryAllFragmentTest.rows(main, R.id.category_new_fragment_content_RecyclerView, 30);
        names = main.findViewById(R.id.category_new_fragment_navigation_RecyclerView);

        tap(names, "鞋包");
        TestHost.runFor(300);
        // Tapping "鞋包" in the names list must bring tree row 5 to the top.
        assertEquals(5, ((LinearLayoutManager) tree.getLayoutManager()).findFirstVisibleItemPosition());

        tap(tree, "运动鞋");
        ShowSingleGoodsActivity shoes = TestHost.follow(ShowSingleGoodsActivity.class);
        assertEquals("运动鞋", CategoryAllFragmentTest.waitList(shoes, 1));
        // The small category searches with the keywords "运动鞋 板鞋", not its name alone.
        assertTrue(asked("search.jsp", "keywords", "运动鞋 板鞋"));
        assertTrue(TestHost.texts(shoes.getWindow().getDecorView()).contains("透气网面运动鞋男"));
    }
}
