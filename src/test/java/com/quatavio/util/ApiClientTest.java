/*
 * Robolectric tests call ApiClient directly against the test server, with no screens involved.
 * They cover the home goods list, which is paged until it reports NoMore; a search, whose results
 * mix the server's matches with entries whose goodsId is "0"; and a posted comment, which must
 * come back first in the goods' comment page.
 */
package com.quatavio.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quatavio.TestHost;
import com.quatavio.d.ContentType;
import com.quatavio.d.SubjectKind;
import com.quatavio.d.TaskResult;
import com.quatavio.model.CommentDraft;
import com.quatavio.model.GoodsInfo;
import com.quatavio.model.HomeData;
import com.quatavio.model.ItemEntry;
import com.quatavio.model.ItemState;
import com.quatavio.model.PageData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    /**
     * Empty start and end prices, so the filter narrows nothing.
     */
    private ItemState filter;

    @Before
    public void setUp() {
        TestHost.app();
        filter = new ItemState();
        filter.startPrice = filter.endPrice = "";
    }

    @Test
    public void homeListComesPageByPageUntilTheLastOne() {
        HomeData first = ApiClient.loadListPage(ApiClient.GOODS, 0, "0", filter, 1, true);
        assertEquals(TaskResult.TaskComplete, first.status);
        // Pages hold 10 goods, and the first page also carries top pictures and image modules.
        assertEquals(10, first.goodsList.size());
        assertFalse(first.topPictures.isEmpty());
        assertFalse(first.imageModules.isEmpty());
        GoodsInfo goods = first.goodsList.get(0);
        assertTrue(goods.objectType == ContentType.Goods || goods.objectType == ContentType.Coupon);
        // Logos are served by the test server, so image URLs point at its base URL.
        assertTrue(goods.logo.startsWith(TestHost.server().baseUrl()));

        HomeData second = ApiClient.loadListPage(ApiClient.GOODS, 0, "0", filter, 2, true);
        assertEquals(10, second.goodsList.size());
        assertFalse(second.goodsList.get(0).goodsId.equals(goods.goodsId));

        // Page 4 is past the end, so its status is NoMore, not TaskComplete.
        HomeData last = ApiClient.loadListPage(ApiClient.GOODS, 0, "0", filter, 4, true);
        assertEquals(TaskResult.NoMore, last.status);
    }

    @Test
    public void searchMergesTheServersMatchesWithTheAlimamaOnes() {
        HomeData result = ApiClient.loadListPage(ApiClient.SEARCH, 10000, CommonUtils.urlEncode("连衣裙"), filter, 1, true);
        int alimama = 0;
        for (GoodsInfo goods : result.goodsList) {
            // goodsId "0" marks an entry that did not come from the server's own matches; every
            // other entry must contain the keyword.
            if (goods.goodsId.equals("0")) {
                alimama++;
            } else {
                assertTrue(goods.name, goods.name.contains("连衣裙"));
            }
        }
        // Both sources must be present: at least one "0" entry, but not all of them.
        assertTrue(alimama > 0 && alimama < result.goodsList.size());
    }

    @Test
    public void postedCommentIsListedWithItsQuote() {
        CommentDraft draft = new CommentDraft("3", SubjectKind.goods, "goods", "", "tester",
                CommonUtils.urlEncode("很好用"), "", "", "", "");
        assertTrue(ApiClient.postComment(draft).contains("success"));

        GoodsInfo goods = GoodsInfo.fromTypedId("3", "560000000003", "goods");
        goods.commentCount = 3;
        PageData page = ApiClient.loadComments(SubjectKind.goods, goods, null, 1);
        // The newest comment comes first, so the one just posted is record 0.
        ItemEntry newest = page.records.get(0);
        assertEquals("很好用", newest.content);
        assertEquals("tester", newest.nickname);
        assertEquals(3, page.commentCount);
    }
}
