/*
 * Drives the home tab of the main screen in one test, using startMain, shown, clearStarted and
 * opened from CategoryAllFragmentTest. It first scrolls page 0's goods list to check that the
 * title bar hides and comes back. It then checks that the radio strip and the pager follow each
 * other in both directions. Next it opens the category drop-down grid, picks a page from it and
 * closes it again by a tap on its backdrop. Last, it checks that the title bar's button starts the
 * search screen.
 */
package com.quatavio.fragment;

import static com.quatavio.fragment.category.CategoryAllFragmentTest.clearStarted;
import static com.quatavio.fragment.category.CategoryAllFragmentTest.opened;
import static com.quatavio.fragment.category.CategoryAllFragmentTest.shown;
import static com.quatavio.fragment.category.CategoryAllFragmentTest.startMain;
import static com.quatavio.TestHost.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.RadioGroup;

import com.quatavio.TestHost;
import com.quatavio.controllers.TitleBarLayout;
import com.quatavio.fragment.category.CategoryAllFragmentTest;
import com.quatavio.shoppingguide.R;
import com.quatavio.shoppingguide.SearchGoodsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The home tab (job 4). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeFragmentTest {

    @Test
    public void theTabStripFollowsThePagesAndTheDropDownGridPicksOne() throws Exception {
        FragmentActivity main = startMain();
        View home = main.getSupportFragmentManager().findFragmentByTag("home").getView();
        ViewPager pager = home.findViewById(R.id.tab_home_fragment_viewPager);
        RadioGroup strip = home.findViewById(R.id.tab_home_fragment_nav_radioGroup);
        // The checked radio id is compared with page indices here and at the later checks, so the
        // test relies on each strip button's id being its page number.
        assertEquals(0, strip.getCheckedRadioButtonId());
        // scrolling the list down hides the title bar; 60 dp back up shows it again
        TitleBarLayout titleBar = home.findViewById(R.id.tab_home_fragment_title_layout);
        RecyclerView list = CategoryAllFragmentTest.list(CategoryAllFragmentTest.homeList(main, 0));
        // Two 400 px scrolls take the list 800 px down, with an 800 ms runFor after each, before
        // the bar must be hidden.
        for (int dy : new int[]{400, 400}) {
            list.scrollBy(0, dy);
            TestHost.runFor(800);
        }
        assertFalse(titleBar.isShow());
        // At xhdpi, 1 dp is 2 px, so the two -120 px scrolls come to 240 px, or 120 dp back up.
        // That is past the 60 dp the comment above names.
        for (int dy : new int[]{-120, -120}) {
            list.scrollBy(0, dy);
            TestHost.runFor(100);
        }
        assertTrue(titleBar.isShow());
        pager.setCurrentItem(4);
        TestHost.runFor(300);
        assertEquals(4, strip.getCheckedRadioButtonId());
        // A tap on the strip's "鞋包" label must turn the pager to page 2, the opposite direction
        // from the setCurrentItem check just before.
        tap(strip, "鞋包");
        TestHost.runFor(300);
        assertEquals(2, pager.getCurrentItem());

        home.findViewById(R.id.select_category_button).performClick();
        TestHost.runFor(400);
        assertTrue(shown(home, R.id.select_category_layout));
        GridView grid = home.findViewById(R.id.select_category_gridView);
        // The grid must hold 18 entries. Clicking entry 7 must close the layout and move both the
        // pager and the strip to 7.
        assertEquals(18, grid.getCount());
        grid.performItemClick(grid.getChildAt(7), 7, 7);
        TestHost.runFor(400);
        assertFalse(shown(home, R.id.select_category_layout));
        assertEquals(7, pager.getCurrentItem());
        assertEquals(7, strip.getCheckedRadioButtonId());
        // a tap beside the grid closes it
        home.findViewById(R.id.select_category_button).performClick();
        TestHost.runFor(400);
        // The click goes to the drop-down layout itself rather than to a grid cell, and that alone
        // must hide it.
        home.findViewById(R.id.select_category_layout).performClick();
        TestHost.runFor(400);
        assertFalse(shown(home, R.id.select_category_layout));

        // The started-activity queue is drained first, so that opened reads the intent from the
        // search button and not a leftover one.
        clearStarted();
        home.findViewById(R.id.title_bar_layout_button).performClick();
        opened(SearchGoodsActivity.class);
    }
}
