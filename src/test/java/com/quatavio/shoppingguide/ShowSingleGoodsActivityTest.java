/*
 * A Robolectric test on a 360x640 dp xhdpi screen starts the main screen through
 * CategoryAllFragmentTest's helpers, opens the category tab and taps one category title. It then
 * follows ShowSingleGoodsActivity and checks the list's title, the server request by category id
 * and page, a listed item, and that the filter bar is visible.
 */
package com.quatavio.shoppingguide;

import static com.quatavio.fragment.category.CategoryAllFragmentTest.asked;
import static com.quatavio.fragment.category.CategoryAllFragmentTest.rows;
import static com.quatavio.fragment.category.CategoryAllFragmentTest.shown;
import static com.quatavio.fragment.category.CategoryAllFragmentTest.startMain;
import static com.quatavio.TestHost.tap;
import static com.quatavio.fragment.category.CategoryAllFragmentTest.waitList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;

import com.quatavio.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A single goods list (job 23): a category title opens its list by category id. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShowSingleGoodsActivityTest {

    @Test
    public void aCategoryTitleOpensATitledListByItsCategoryId() throws Exception {
        FragmentActivity main = startMain();
        tap(main.getWindow().getDecorView(), "分类");
        // rows gives the rows of the category RecyclerView, and the tap finds the title "女装" among
        // them.
        tap(rows(main, R.id.category_new_fragment_content_RecyclerView, 30), "女装");
        ShowSingleGoodsActivity single = TestHost.follow(ShowSingleGoodsActivity.class);
        // waitList's result must equal the tapped title.
        assertEquals("女装", waitList(single, 1));
        // The list must have asked categoryGoods.jsp for cid 101, page 1.
        assertTrue(asked("categoryGoods.jsp", "cid", "101", "p", "1"));
        assertTrue(TestHost.texts(single.getWindow().getDecorView()).contains("碎花雪纺连衣裙女夏季"));
        assertTrue(shown(single.getWindow().getDecorView(), R.id.category_all_filter_condition_layout));
    }
}
