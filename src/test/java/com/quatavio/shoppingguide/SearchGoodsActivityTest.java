/*
 * Robolectric tests cover SearchGoodsActivity: keyword entry and suggestions, the saved search
 * history, and the filter dialog. openSearch opens the activity from the home title bar and waits
 * for the hot-word grid. last reads the fake server's recorded requests. results collects the text
 * of the result area, and filter and done open the filter dialog and wait for the refreshed list.
 * The history test seeds the searchRecord file directly, in its #begin#…#end# record form, before
 * the activity reads it.
 */
package com.quatavio.shoppingguide;

import static com.quatavio.shoppingguide.ProductShowcaseActivityTest.list;
import static com.quatavio.shoppingguide.ProductShowcaseActivityTest.search;
import static com.quatavio.shoppingguide.ProductShowcaseActivityTest.startApp;
import static com.quatavio.TestHost.tap;
import static com.quatavio.shoppingguide.ProductShowcaseActivityTest.topTexts;
import static com.quatavio.shoppingguide.ProductShowcaseActivityTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.quatavio.TestHost;
import com.quatavio.adapter.SearchRecordAdapter;
import com.quatavio.util.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.Map;

/** Job 11: goods search from the home title bar. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SearchGoodsActivityTest {

    /**
     * The lookup is scoped to the home fragment's title layout, so a title_bar_layout_button
     * elsewhere in the window is not picked.
     */
    private static SearchGoodsActivity openSearch(ShoppingGuideMainActivity main) {
        main.findViewById(R.id.tab_home_fragment_title_layout).findViewById(R.id.title_bar_layout_button).performClick();
        SearchGoodsActivity search = TestHost.follow(SearchGoodsActivity.class);
        // Waits for the hot words to load so callers can read the grid right away.
        until(() -> ((GridView) search.findViewById(R.id.search_goods_gridView)).getChildCount() > 0);
        return search;
    }

    /**
     * Same lookup as in the coupon test: an empty map when nothing matched, so get yields null
     * instead of throwing.
     */
    private static Map<String, String> last(String path) {
        List<Map<String, String>> requests = TestHost.server().requests(path);
        return requests.isEmpty() ? java.util.Collections.<String, String>emptyMap() : requests.get(requests.size() - 1);
    }

    /**
     * The text includes the sort bar labels as well as the goods rows, which is why checks use
     * startsWith and contains.
     */
    private static String results(SearchGoodsActivity search) {
        return TestHost.texts(search.findViewById(R.id.search_goods_fragment_content_layout));
    }

    @Test
    public void keywordSearchListsMatchingGoodsAndSavesTheWord() {
        SearchGoodsActivity search = openSearch(startApp());
        // The hot words appear in the grid in the order the server sends them.
        assertEquals("连衣裙\n口红\n面膜\n半身裙\n", TestHost.texts(search.findViewById(R.id.search_goods_gridView)));
        search.findViewById(R.id.search_goods_search_button).performClick();
        // An empty box does not search; a toast asks for a keyword.
        assertEquals("请输入搜索关键词", ShadowToast.getTextOfLatestToast());
        TestHost.runFor(500);
        // suggestions while typing; a tapped one is searched
        EditText box = search.findViewById(R.id.search_goods_search_editText);
        box.setText("短袖");
        ListView suggestions = search.findViewById(R.id.search_goods_suggest_listView);
        until(() -> suggestions.getCount() > 0);
        // Suggestions list the full goods name and also the typed word itself.
        assertEquals("纯棉短袖T恤女宽松\n短袖\n", TestHost.texts(suggestions));
        shadowOf(suggestions).performItemClick(0);
        until(() -> list(search) != null && list(search).getChildCount() > 2);
        // The result area opens with the five sort bar labels, the filter entry last.
        assertTrue(results(search).startsWith("综合\n销量\n人气\n价格\n筛选\n"));
        assertTrue(results(search).contains("纯棉短袖T恤女宽松\n"));
        assertEquals("纯棉短袖T恤女宽松", last("search.jsp").get("keywords"));
        // back closes the results first; the word is in the history
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        TestHost.runFor(600);
        assertFalse(search.findViewById(R.id.search_goods_fragment_content_layout).isShown());
        assertFalse(search.isFinishing());
        assertEquals("纯棉短袖T恤女宽松\n", TestHost.texts(search.findViewById(R.id.search_goods_listView)));
        // the keyboard's search key, with a word no goods has
        box.setText("不存在的东西");
        // The keyboard's search action runs the same search as the button; a word with no goods
        // gets a dialog quoting it.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        until(() -> topTexts().equals("提示\n【不存在的东西】没有找到相关结果\n确定\n"));
    }

    @Test
    public void historyKeepsTheFiftyNewestFirstAndIsClearedOnConfirm() {
        ShoppingGuideMainActivity main = startApp();
        StringBuilder earlier = new StringBuilder();
        // Records are stored newest first, so w1 is the newest and w50 the oldest of the 50.
        for (int i = 1; i <= 50; i++) {
            earlier.append("#begin#w").append(i).append("#end#");
        }
        String file = main.getFilesDir() + File.separator + "searchRecord";
        CommonUtils.writeFileText(file, earlier.toString());
        SearchGoodsActivity search = openSearch(main);
        ListView history = search.findViewById(R.id.search_goods_listView);
        SearchRecordAdapter records = (SearchRecordAdapter) history.getAdapter();
        // The file's first record becomes row 0, which shows that file order is display order.
        assertEquals(50, records.getCount());
        assertEquals("w1", records.getRecordList().get(0));
        // a tapped row is searched and moves to the top
        shadowOf(history).performItemClick(29);
        until(() -> records.getRecordList().get(0).equals("w30"));
        until(() -> "w30".equals(last("search.jsp").get("keywords")));
        assertEquals(50, records.getCount());
        // a new word pushes out the oldest
        TestHost.runFor(1000);
        ((EditText) search.findViewById(R.id.search_goods_search_editText)).setText("新词");
        search.findViewById(R.id.search_goods_search_button).performClick();
        // A new word enters at the top and the count stays at the cap of 50, so the oldest, w50,
        // is dropped.
        until(() -> records.getRecordList().get(0).equals("新词"));
        assertEquals(50, records.getCount());
        assertFalse(records.getRecordList().contains("w50"));
        // kept for the next visit
        search.finish();
        // Reopening reads the saved file. After 新词 and w30 the remaining 48 are w1–w29 and
        // w31–w49, so index 49 is w49.
        search = openSearch(main);
        history = search.findViewById(R.id.search_goods_listView);
        List<String> kept = ((SearchRecordAdapter) history.getAdapter()).getRecordList();
        assertEquals(50, kept.size());
        assertEquals("新词", kept.get(0));
        assertEquals("w30", kept.get(1));
        assertEquals("w49", kept.get(49));
        // cleared only after confirming
        search.findViewById(R.id.search_goods_delete_recrod_button).performClick();
        assertTrue(topTexts().contains("您确定要清空搜索记录？"));
        tap("删除");
        assertEquals(0, history.getAdapter().getCount());
        assertFalse(search.findViewById(R.id.search_goods_search_record_layout).isShown());
        assertFalse(new File(file).exists());
    }

    @Test
    public void filterChoicesReachTheSearchRequests() {
        // Both shirts are found before any filter, so each later absence is the filter's doing.
        SearchGoodsActivity search = search(startApp(), "衬衫");
        assertTrue(results(search), results(search).contains("男士免烫长袖衬衫") && results(search).contains("牛津纺衬衫男"));
        // Tmall only
        int own = TestHost.server().requests("search.jsp").size();
        View dialog = filter(search);
        // Selecting Tmall sends userType=1, and only the Tmall shirt remains.
        dialog.findViewById(R.id.search_filter_dialog_view_tmall).performClick();
        done(search);
        Map<String, String> request = last("items/search.json");
        assertEquals("1", request.get("userType"));
        assertTrue(results(search).contains("男士免烫长袖衬衫"));
        assertFalse(results(search).contains("牛津纺衬衫男"));
        // Taobao only: like every filter, the app's own unfiltered search is left out
        dialog = filter(search);
        // The dialog keeps the last choices, so Tmall is clicked again to clear it before Taobao
        // is chosen; Taobao sends userType=0.
        dialog.findViewById(R.id.search_filter_dialog_view_tmall).performClick();
        dialog.findViewById(R.id.search_filter_dialog_view_taobao).performClick();
        done(search);
        assertEquals("0", last("items/search.json").get("userType"));
        assertEquals(own, TestHost.server().requests("search.jsp").size());
        assertTrue(results(search).contains("牛津纺衬衫男"));
        assertFalse(results(search).contains("男士免烫长袖衬衫"));
        // coupons only and a price range given high to low
        dialog = filter(search);
        // Clears Taobao and checks coupons only. The prices are entered reversed, 80 to 20, and
        // the request carries startPrice 20 and endPrice 80, so the range is put in order before
        // sending.
        dialog.findViewById(R.id.search_filter_dialog_view_taobao).performClick();
        dialog.findViewById(R.id.search_filter_dialog_view_checkBox).performClick();
        ((EditText) dialog.findViewById(R.id.search_filter_dialog_view_startPrice)).setText("80");
        ((EditText) dialog.findViewById(R.id.search_filter_dialog_view_endPrice)).setText("20");
        done(search);
        request = last("items/search.json");
        assertEquals("1", request.get("dpyhq"));
        assertEquals("20", request.get("startPrice"));
        assertEquals("80", request.get("endPrice"));
        assertTrue(results(search).contains("男士免烫长袖衬衫"));
        assertFalse(results(search).contains("牛津纺衬衫男"));
    }

    /**
     * The filter entry is the last item of the sort bar grid. The dialog's root view is found
     * through its checkbox, so callers can look up any dialog view.
     */
    private static View filter(SearchGoodsActivity search) {
        GridView sortBar = search.findViewById(R.id.search_goods_fragment_content_gridView);
        shadowOf(sortBar).performItemClick(sortBar.getCount() - 1);
        return ProductShowcaseActivityTest.shown(R.id.search_filter_dialog_view_checkBox).getRootView();
    }

    /**
     * Remembers the request count and the current list view, then waits for a new items request
     * and for a different, filled list object, so the old list is never mistaken for the refreshed
     * one.
     */
    private static void done(SearchGoodsActivity search) {
        int asked = TestHost.server().requests("items/search.json").size();
        View before = list(search);
        tap("完成");
        until(() -> TestHost.server().requests("items/search.json").size() > asked);
        until(() -> list(search) != before && list(search) != null && list(search).getChildCount() > 2);
    }
}
