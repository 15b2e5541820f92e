/*
 * Tests the browsing history. Goods opened from the home list are recorded, and the history screen
 * from the my tab lists each goods once, latest view first. view() opens a goods page, waits until
 * the stored history's first entry names that goods, then tears the page down. The test views
 * goods 0, goods 1 and goods 0 again, and expects exactly two rows with the re-viewed goods on
 * top.
 */
package com.quatavio.shoppingguide;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quatavio.TestHost;
import com.quatavio.fragment.MyTabFragmentTest;
import com.quatavio.util.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HistoryRecordActivityTest {

    @Before
    public void setUp() throws Exception {
        MyTabFragmentTest.reset();
    }

    /**
     * Titles of the shown views with this id, in screen order, cleaned by name().
     */
    private static List<String> titles(Activity activity, int id) {
        List<String> out = new ArrayList<String>();
        for (View view : MyTabFragmentTest.shown(activity.getWindow().getDecorView(), id)) {
            out.add(name(view));
        }
        return out;
    }

    /** A goods title without the spaces the list puts before it for the platform icon. */
    private static String name(View title) {
        // Ideographic spaces become plain spaces and are trimmed, so the result matches the name
        // recorded in history.
        return ((TextView) title).getText().toString().replace('\u3000', ' ').trim();
    }

    /** Taps goods n of the home list and lets its goods page load. */
    private static String view(final ShoppingGuideMainActivity main, int n) {
        // Waits for more than two shown items, enough for indexes 0 and 1 to exist.
        TestHost.runUntil(() -> MyTabFragmentTest.shown(main.getWindow().getDecorView(), R.id.goods_gridview_item_layout).size() > 2);
        View item = MyTabFragmentTest.shown(main.getWindow().getDecorView(), R.id.goods_gridview_item_layout).get(n);
        String name = name(item.findViewById(R.id.goods_gridview_item_title));
        // Drains earlier intents so the next read is the one this click starts.
        MyTabFragmentTest.nextStarted();
        item.performClick();
        // History entries are matched as text holding name='…'. Entry 0 is the newest, so the wait
        // below ends once this goods is on top.
        final String entry = "name='" + name + "'";
        ActivityController<ProductShowcaseActivity> page = Robolectric.buildActivity(ProductShowcaseActivity.class, MyTabFragmentTest.nextStarted()).setup();
        TestHost.runUntil(() -> !AppConfig.readHistoryList(main).isEmpty() && AppConfig.readHistoryList(main).get(0).contains(entry));
        // Tears the goods page down before the next view.
        page.pause().stop().destroy();
        return name;
    }

    @Test
    public void viewedGoodsAppearInTheHistoryNewestFirstOnce() {
        ActivityController<ShoppingGuideMainActivity> controller = MyTabFragmentTest.startMain();
        // the first start asks for an identity: the user picks the first one
        View picker = TestHost.windows().get(TestHost.windows().size() - 1);
        ((ViewGroup) picker.findViewById(R.id.select_identity_dialog_girdView)).getChildAt(0)
                .findViewById(R.id.select_identity_dialog_item_icon).performClick();
        picker.findViewById(R.id.select_identity_dialog_complete_button).performClick();
        String first = view(controller.get(), 0);
        String second = view(controller.get(), 1);
        view(controller.get(), 0);
        ShoppingGuideMainActivity main = MyTabFragmentTest.openMyTabOf(controller);
        // Grid entry 2 of the my tab is the history row.
        MyTabFragmentTest.openGridEntry(main, 2);
        final HistoryRecordActivity history = TestHost.follow(HistoryRecordActivity.class);
        // Three views of two goods must give two rows.
        TestHost.runUntil(() -> titles(history, R.id.goods_listview_item_title).size() == 2);
        List<String> shown = titles(history, R.id.goods_listview_item_title);
        assertEquals(first, shown.get(0));
        assertEquals(second, shown.get(1));
    }
}
