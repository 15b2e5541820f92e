/*
 * Tests the subject tab. It pads the server's subject list to 12 so the tab pages. It then flings
 * to the end twice while a page 2 request is pending and checks that page 2 is added exactly once.
 * Last, it checks that a goods-strip row opens nothing while a subject row opens
 * SubjectGoodsDetail with that subject's goods.
 */
package com.quatavio.fragment.category;

import static com.quatavio.fragment.category.CategoryAllFragmentTest.asked;
import static com.quatavio.fragment.category.CategoryAllFragmentTest.clearStarted;
import static com.quatavio.fragment.category.CategoryAllFragmentTest.goodsCount;
import static com.quatavio.fragment.category.CategoryAllFragmentTest.startMain;
import static com.quatavio.fragment.category.CategoryAllFragmentTest.started;
import static com.quatavio.TestHost.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;

import com.quatavio.TestHost;
import com.quatavio.shoppingguide.R;
import com.quatavio.shoppingguide.SubjectGoodsDetail;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The subject tab (job 8). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SubjectFragmentTest {
    @Rule
    public final TestRule serverData = TestHost.keepServerData();

    @Test
    public void subjectsPageWithTheirGoodsAndASubjectOpensItsList() throws Exception {
        // 12 subjects: two pages
        JSONArray subjects = TestHost.server().data().getJSONArray("subjects");
        // Each copy of subject 0 takes the next id from 3 upward and the title "专题" plus that id,
        // until there are 12 subjects.
        for (int id = 3; subjects.length() < 12; id++) {
            // The copy is rebuilt from subject 0's string form, so changing its id and title
            // leaves subject 0 untouched.
            subjects.put(new JSONObject(subjects.getJSONObject(0).toString()).put("id", id).put("title", "专题" + id));
        }
        final FragmentActivity main = startMain();
        tap(main.getWindow().getDecorView(), "专题");
        final RecyclerView list = CategoryAllFragmentTest.rows(main, R.id.subject_main_fragment_recyclerView, 20);
        String texts = TestHost.texts(list);
        assertTrue(texts, texts.contains("大额券") && texts.contains("夏日清凉专场") && texts.contains("碎花雪纺连衣裙女夏季"));
        int rows = list.getAdapter().getItemCount();
        // a fling to the end: the list loads more once it comes to rest there; another fling
        // coming to rest there while page 2 is under way does not add it twice
        synchronized (TestHost.server()) {
            // This runs while the test holds the server object's lock, which the comment above
            // relies on to keep page 2 under way. comeToRest then reports a second settle-to-idle
            // at the end of the list.
            list.smoothScrollToPosition(rows - 1);
            TestHost.runFor(1000);
            CategoryAllFragmentTest.comeToRest(list);
            Thread.sleep(300);
        }
        // A further pause once the lock is released, before waiting for the rows to grow.
        Thread.sleep(300);
        TestHost.runUntil(() -> list.getAdapter().getItemCount() >= rows + 4);
        TestHost.runFor(300);
        // Page 2 must add exactly 4 rows. A duplicate load would leave rows + 8 instead.
        assertEquals(rows + 4, list.getAdapter().getItemCount());
        assertTrue(asked("subjectList.jsp", "p", "2"));

        list.scrollToPosition(0);
        TestHost.runFor(300);
        clearStarted();
        // rows: the refresh row, the banner, then each subject and its goods strip
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals(null, started());
        // Row 2 is the first subject. It must open SubjectGoodsDetail, which asks subjectInfo.jsp
        // with sid 1 and shows 6 goods.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        SubjectGoodsDetail detail = TestHost.follow(SubjectGoodsDetail.class);
        assertEquals("夏日清凉专场", CategoryAllFragmentTest.waitList(detail, 6));
        assertTrue(asked("subjectInfo.jsp", "sid", "1"));
        assertTrue(TestHost.texts(detail.getWindow().getDecorView()).contains("清凉一夏，全场领券"));
        assertEquals(6, goodsCount((RecyclerView) detail.findViewById(R.id.category_all_recyclerView)));
    }
}
