/*
 * Robolectric tests of ApiClient's reports against the test server. setUp copies the user's orders
 * as a string, and restoreServer puts them back after each test; while they are removed, the
 * server fails statBuy reports. A failed buy report is kept among AppConfig's pending stats, and a
 * later start or resendPendingStats sends it again; it is dropped only on success. Click stats go
 * both to ShadowMobclickAgent events and to statClick.jsp posts.
 */
package com.quatavio.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.quatavio.ShadowMobclickAgent;
import com.quatavio.TestHost;
import com.quatavio.controllers.IdentityDialog;
import com.quatavio.model.GoodsInfo;
import com.quatavio.shoppingguide.ShoppingGuideMainActivity;
import com.quatavio.shoppingguide.SplashActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ApiClientStatsTest {
    private Application app;
    private JSONObject user;
    private String orders;

    @Before
    public void setUp() throws Exception {
        app = TestHost.app();
        user = TestHost.server().data().getJSONObject("user");
        // Kept as a string, so each restore builds a fresh array.
        orders = user.getJSONArray("orders").toString();
    }

    @After
    public void restoreServer() throws Exception {
        // Also called by hand in the first test; both calls rebuild the array from the same
        // string.
        user.put("orders", new JSONArray(orders));
    }

    private static int posts(String path) {
        return TestHost.server().requests(path).size();
    }

    /** The server fails the buy report (it can't keep the order) until restoreServer. */
    private void serverDown() {
        user.remove("orders");
    }

    @Test
    public void aFailedReportIsKeptAndResentAtTheNextStart() throws Exception {
        serverDown();
        final int before = posts("statBuy.jsp");
        ApiClient.reportOrderUrl(GoodsInfo.fromTaobaoId("52300012345"), "T100", "mm_1_2_3");
        // The report runs in the background, so the test waits until exactly one pending entry
        // exists.
        TestHost.runUntil(() -> AppConfig.getAllPendingStats(app).size() == 1);
        restoreServer();

        // Both values are set before the splash is built, so it leads to
        // ShoppingGuideMainActivity, which follow expects.
        AppConfig.savePreferenceInt(app, "useCount", 1);
        AppConfig.openEditor(app, IdentityDialog.IDENTITY_PREF_NAME).putInt("id", 0).putString("identity", "female").commit();
        Robolectric.buildActivity(SplashActivity.class).setup();
        TestHost.follow(ShoppingGuideMainActivity.class);
        // Two posts beyond the baseline: the failed first try and the resend at start. An empty
        // pending store shows the resend succeeded.
        TestHost.runUntil(() -> posts("statBuy.jsp") == before + 2 && AppConfig.getAllPendingStats(app).isEmpty());
        // Index before + 1 is the resend, and it must carry the original order id, goods id and
        // pid.
        Map<String, String> resent = TestHost.server().requests("statBuy.jsp").get(before + 1);
        assertEquals("T100", resent.get("orderId"));
        assertEquals("52300012345", resent.get("taobaoId"));
        assertEquals("mm_1_2_3", resent.get("pid"));
    }

    @Test
    public void clicksAreToldFirstThenRepeatedAndViewsPosted() {
        int events = ShadowMobclickAgent.events.size();
        ApiClient.recordGoodsClick("9001");
        ApiClient.recordGoodsClick("9001");
        ApiClient.recordSubjectClick("9002");
        List<String> told = new ArrayList<String>();
        // Only events recorded during this test and ending in ClickStat are collected, in order.
        for (Map.Entry<String, Map<String, String>> e : ShadowMobclickAgent.events.subList(events, ShadowMobclickAgent.events.size())) {
            if (e.getKey().endsWith("ClickStat")) {
                told.add(e.getKey() + " " + e.getValue());
            }
        }
        // The first click on an id is told as firstClick and later ones as repeatClick; goods and
        // subjects are kept apart, so 9002 is a first click.
        assertEquals("[goodsClickStat {firstClick=9001}, goodsClickStat {repeatClick=9001}, "
                + "subjectClickStat {firstClick=9002}]", told.toString());
        TestHost.runUntil(() -> viewed("9001", "goods") && viewed("9002", "subject"));
    }

    private static boolean viewed(String id, String type) {
        // True once any statClick.jsp request names this id and type.
        return TestHost.server().requests("statClick.jsp").stream()
                .anyMatch(q -> id.equals(q.get("objId")) && type.equals(q.get("objType")));
    }

    @Test
    public void aReportStillFailingOnResendIsKeptAgain() throws Exception {
        serverDown();
        final int before = posts("statBuy.jsp");
        // Null goods are allowed; the report still goes out with only the order id and pid.
        ApiClient.reportOrderUrl(null, "T200", "mm_1_2_3");
        TestHost.runUntil(() -> AppConfig.getAllPendingStats(app).size() == 1);
        String url = AppConfig.getAllPendingStats(app).values().iterator().next();
        // The kept entry is the full request URL: the statBuy URL, "?" and the query with
        // orderId=T200.
        assertTrue(url, url.startsWith(AppConfig.getStatBuyUrl() + "?") && url.contains("&orderId=T200&"));

        ApiClient.resendPendingStats(); // still failing: sent again and kept again
        // The resend fails too, so the store still holds exactly one entry and not two.
        TestHost.runUntil(() -> posts("statBuy.jsp") == before + 2 && AppConfig.getAllPendingStats(app).size() == 1);
        assertEquals("T200", TestHost.server().requests("statBuy.jsp").get(before + 1).get("orderId"));
    }
}
