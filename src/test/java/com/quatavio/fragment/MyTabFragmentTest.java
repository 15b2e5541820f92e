/*
 * Tests the "my" tab and holds static helpers that other tests also call. reset runs before each
 * test. It signs out of AlibcLogin, turns UserInfo.enabled off, evicts ApiClient's URL cache and
 * restores the stub server's user and messages from stubs/server/data.json. startMain builds the
 * main activity, and openMyTab or openMyTabOf then taps its tab button. logIn, text, nextStarted
 * and lastPost read the results back. The tests cover the figures shown after login, the login
 * prompt for a signed-out entry, failed figures with a retry, and PreferenceStore's key handling.
 */
package com.quatavio.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback;
import com.quatavio.TestHost;
import com.quatavio.model.UserInfo;
import com.quatavio.shoppingguide.MessageNoticeActivity;
import com.quatavio.shoppingguide.R;
import com.quatavio.shoppingguide.ShoppingGuideMainActivity;
import com.quatavio.shoppingguide.ShowDetailWebView;
import com.quatavio.util.ApiClient;
import com.quatavio.util.PreferenceStore;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class MyTabFragmentTest {

    /** Signed out, nothing cached from an earlier test, the server's user and messages as in data.json. */
    public static void reset() throws Exception {
        // Logout is only called when a session exists, and its callbacks do nothing, so reset does
        // not wait on the outcome.
        if (AlibcLogin.getInstance().isLogin()) {
            AlibcLogin.getInstance().logout(new AlibcLoginCallback() {
                public void onSuccess(int code) { }

                public void onFailure(int code, String msg) { }
            });
        }
        UserInfo.enabled = false;
        if (ApiClient.getUrlCache() != null) {
            ApiClient.getUrlCache().evictAll();
        }
        // Only the "user" and "messages" keys are restored from the file. A test that changes any
        // other server key must put it back itself.
        JSONObject fresh = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), "UTF-8"));
        TestHost.server().data().put("user", fresh.get("user")).put("messages", fresh.get("messages"));
    }

    /** The main screen as a user starts it. */
    public static ActivityController<ShoppingGuideMainActivity> startMain() {
        TestHost.app();
        // Robolectric's setup() carries the activity through create, start and resume. The 1500 ms
        // runFor that follows lets the main screen finish its start-up work.
        ActivityController<ShoppingGuideMainActivity> controller = Robolectric.buildActivity(ShoppingGuideMainActivity.class).setup();
        TestHost.runFor(1500);
        return controller;
    }

    public static ShoppingGuideMainActivity openMyTab() {
        return openMyTabOf(startMain());
    }

    public static ShoppingGuideMainActivity openMyTabOf(ActivityController<ShoppingGuideMainActivity> controller) {
        controller.get().findViewById(R.id.myTabButton).performClick();
        TestHost.runFor(300);
        return controller.get();
    }

    /** Taps entry n of the settings grid (0 cart, 2 history, 3 app settings, 5 feedback). */
    public static void openGridEntry(Activity main, int n) {
        final ViewGroup grid = main.findViewById(R.id.tab_my_fragment_settings_gridview);
        // Waits until all 8 grid cells exist, so that getChildAt(n) for n from 0 to 7 returns a
        // cell and not null.
        TestHost.runUntil(() -> grid.getChildCount() == 8);
        grid.getChildAt(n).findViewById(R.id.my_settings_item_layout).performClick();
        TestHost.runFor(200);
    }

    /** Logs in with the login button, until the figures the login fetched show. */
    public static void logIn(final Activity main) {
        main.findViewById(R.id.tab_my_fragment_login_button).performClick();
        // Login counts as finished only once both conditions hold: the button no longer reads "登录"
        // and the promote-orders figure has left "获取中".
        TestHost.runUntil(() -> !text(main, R.id.tab_my_fragment_login_button).equals("登录")
                && !text(main, R.id.tab_my_fragment_promote_orders).contains("获取中"));
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static Intent nextStarted() {
        // Each call takes the next intent off Robolectric's started-activity queue and returns
        // null once the queue is empty. A bare call therefore throws away one pending intent.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The parameters of the last request to path. */
    public static Map<String, String> lastPost(String path) {
        List<Map<String, String>> all = TestHost.server().requests(path);
        // Returns the newest request. If the path was never requested, all.size() - 1 is -1 and
        // get throws IndexOutOfBoundsException.
        return all.get(all.size() - 1);
    }

    /** The shown views under root that match, in layout order. */
    public static List<View> shown(View root, Predicate<View> match) {
        List<View> out = new ArrayList<View>();
        // A view that is not shown still has its children searched. They drop out on their own,
        // because isShown checks every ancestor.
        if (root.isShown() && match.test(root)) {
            out.add(root);
        }
        // The instanceof test runs before the cast in the loop condition, so a plain View ends the
        // recursion with only itself considered.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            out.addAll(shown(((ViewGroup) root).getChildAt(i), match));
        }
        return out;
    }

    public static List<View> shown(View root, int id) {
        return shown(root, v -> v.getId() == id);
    }

    @Before
    public void setUp() throws Exception {
        reset();
    }

    @Test
    public void loginShowsTheServersFiguresAndEntriesOpenTheirPages() {
        ShoppingGuideMainActivity main = openMyTab();
        assertEquals("登录", text(main, R.id.tab_my_fragment_login_button));
        // Signed out, the scores figure ends in "-" instead of a number.
        assertTrue(text(main, R.id.tab_my_fragment_my_scores).endsWith("-"));

        logIn(main);
        assertEquals(AlibcLogin.LOCAL_NICK, text(main, R.id.tab_my_fragment_login_button));
        assertFalse(main.findViewById(R.id.tab_my_fragment_login_button).isEnabled());
        // With data.json's user, the figures must read 2 invites, 1280 scores, 1 order and 12.80元
        // to withdraw.
        assertTrue(text(main, R.id.tab_my_fragment_invitation_number).endsWith("2人"));
        assertTrue(text(main, R.id.tab_my_fragment_my_scores).endsWith("1280"));
        assertTrue(text(main, R.id.tab_my_fragment_promote_orders).endsWith("1笔"));
        assertTrue(TestHost.texts(main.findViewById(R.id.tab_my_fragment_withdraw)).contains("12.80元"));
        assertTrue(main.findViewById(R.id.tab_my_fragment_enter_invite_code).isShown());

        // Drops one intent started before this point, so that the next read is the one from the
        // scores tap.
        nextStarted();
        main.findViewById(R.id.tab_my_fragment_my_scores).performClick();
        assertTrue(nextStarted().getStringExtra("url").endsWith("pointsFlow.jsp"));
        main.findViewById(R.id.tab_my_fragment_wait_pay).performClick();
        Intent orders = nextStarted();
        assertEquals(ShowDetailWebView.class.getName(), orders.getComponent().getClassName());
        // The wait-pay entry opens ShowDetailWebView with status 1. The -1 default would show that
        // the extra is missing.
        assertEquals(1, orders.getIntExtra("status", -1));
    }

    @Test
    public void loggedOutEntriesAskToLogInThenOpen() {
        ShoppingGuideMainActivity main = openMyTab();
        main.findViewById(R.id.tab_my_fragment_my_message).performClick();
        assertTrue(TestHost.screenTexts().contains("需要登陆账户才能查看该内容，立即登陆？"));
        // The signed-out tap raises the login question and starts no screen until "立即登陆" is
        // tapped.
        assertEquals(null, nextStarted());
        TestHost.tap("立即登陆");
        // Both the SDK session and UserInfo.enabled must be on before the message screen opens, so
        // the wait checks both.
        TestHost.runUntil(() -> AlibcLogin.getInstance().isLogin() && UserInfo.enabled);
        TestHost.runFor(300);
        assertEquals(MessageNoticeActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void failedFiguresShowFailureAndRetryFetchesThem() throws Exception {
        JSONObject user = TestHost.server().data().getJSONObject("user");
        // Without "orders" in the server's user, the figures fetch fails. The finally block puts
        // it back even if an assertion fails before the restore inside the try.
        Object orders = user.remove("orders");
        try {
            final ShoppingGuideMainActivity main = openMyTab();
            main.findViewById(R.id.tab_my_fragment_login_button).performClick();
            // logIn is not used here, because its wait needs the figures to load; this test waits
            // for "获取失败" instead.
            TestHost.runUntil(() -> text(main, R.id.tab_my_fragment_my_scores).contains("获取失败"));
            nextStarted();
            main.findViewById(R.id.tab_my_fragment_my_scores).performClick();
            // While the figures have failed, the scores entry opens nothing and offers a refetch
            // instead.
            assertEquals(null, nextStarted());
            assertTrue(TestHost.screenTexts().contains("获取用户信息失败，请重新获取用户信息。"));
            user.put("orders", orders);
            TestHost.tap("重新获取");
            TestHost.runFor(1100);
            TestHost.runUntil(() -> text(main, R.id.tab_my_fragment_my_scores).endsWith("1280"));
        } finally {
            user.put("orders", orders);
        }
    }

    @Test
    public void theUserStoreKeepsARemovalAndGivesTheDefaultForAKeyItLacks() {
        // the store behind the user's figures, holding one saved entry
        PreferenceStore store = PreferenceStore.of(TestHost.app(), "one_entry");
        store.putString("nickname", "tom");
        // The save happens in the background, so the test polls a freshly obtained store until
        // "tom" reads back.
        store.saveInBackground();
        TestHost.runUntil(() -> "tom".equals(PreferenceStore.of(TestHost.app(), "one_entry").getString("nickname", "")));
        // "nick" only begins a longer key
        assertEquals("none", store.getString("nick", "none"));
        assertTrue(store.getBoolean("nick", true));
        store.removeValue("nickname");
        // After removeValue, the default comes back, just as for a key that was never saved.
        assertEquals("none", store.getString("nickname", "none"));
    }
}
