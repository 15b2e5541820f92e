/*
 * Robolectric tests cover the app's start. SplashActivity hands over to ShoppingGuideMainActivity,
 * which after the config shows the startup prompts and also handles tabs, double back to exit and
 * the storage permission. earlierRuns seeds the preferences an earlier run would leave. launch
 * clears old dialogs and the URL cache, then runs the splash until the unread-messages text
 * appears. started pops the next started intent, so each assertion sees the activity opened by the
 * step just before it.
 */
package com.quatavio.shoppingguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.KeyEvent;

import com.quatavio.TestHost;
import com.quatavio.model.GoodsInfo;
import com.quatavio.util.ApiClient;
import com.quatavio.util.AppConfig;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class ShoppingGuideMainActivityTest {
    @Rule
    public final TestRule serverData = TestHost.keepServerData();

    /**
     * Gives the nested object itself, so a put changes what later config answers contain, as the
     * red packet test relies on.
     */
    public static JSONObject configParams() throws Exception {
        return TestHost.server().data().getJSONObject("config").getJSONObject("configParams");
    }

    /** What earlier runs left: the use count and the identity (id 0..3) chosen then. */
    public static Application earlierRuns(int useCount, int identity) {
        // identity indexes both string arrays, so it must be within their bounds (0..3); the
        // identity, id and title are written together in one commit.
        Application app = TestHost.app();
        AppConfig.savePreferenceInt(app, "useCount", useCount);
        AppConfig.openEditor(app, "Identity").putInt("id", identity)
                .putString("identity", app.getResources().getStringArray(R.array.identityList)[identity])
                .putString("title", app.getResources().getStringArray(R.array.titleList)[identity]).commit();
        return app;
    }

    /**
     * Starts the app from its launcher as a fresh process would (earlier dialogs gone, no cached
     * answers) and turns it until the startup prompts that follow the config are shown.
     */
    public static ShoppingGuideMainActivity launch(Intent intent) {
        // Dismissing the earlier dialogs keeps screen-text checks limited to this start's prompts.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
        // Without the eviction, a second launch could be answered from cached responses instead of
        // asking the server.
        ApiClient.getUrlCache().evictAll();
        Robolectric.buildActivity(SplashActivity.class, intent).setup();
        ShoppingGuideMainActivity main = TestHost.follow(ShoppingGuideMainActivity.class);
        TestHost.runUntil(() -> TestHost.screenTexts().contains("未读消息"));
        return main;
    }

    private static Intent started() {
        // Robolectric keeps started intents in a queue; each call takes the oldest one not yet
        // read.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void tabsSwitchAndTheStartupPromptsOpenWhatTheyShow() {
        earlierRuns(1, 0);
        ShoppingGuideMainActivity main = launch(null);
        String screen = TestHost.screenTexts();
        assertTrue(screen, screen.contains("首页\n分类\n专题\n我的\n"));
        // The startup prompts report two new replies and nine unread messages from the server
        // data.
        assertTrue(screen.contains("您有(2)新回复") && screen.contains("未读消息（9）"));

        TestHost.tap("今日推荐");
        // Tapping the recommendation starts the message details; 取消 then closes that prompt.
        assertEquals(ShowMessageDetailsActivity.class.getName(), started().getComponent().getClassName());
        TestHost.tap("取消");
        TestHost.tap("阿木");
        // Tapping a reply lowers the reply count from 2 to 1, and 关闭 then opens goods 2.
        assertTrue(TestHost.screenTexts().contains("您有(1)新回复"));
        TestHost.tap("关闭");
        final ProductShowcaseActivity goods = TestHost.follow(ProductShowcaseActivity.class);
        assertEquals("2", ((GoodsInfo) goods.getIntent().getSerializableExtra("GoodsInfo")).goodsId);
        TestHost.runUntil(() -> TestHost.texts(goods.getWindow().getDecorView()).contains("券还能领吗？"));

        // Switching tabs hides the home fragment rather than replacing it, so the same instance is
        // visible again on return.
        android.support.v4.app.Fragment home = main.getSupportFragmentManager().findFragmentByTag("home");
        TestHost.tap("分类");
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("category").isVisible());
        assertTrue(home.isHidden());
        TestHost.tap("首页");
        assertTrue(home == main.getSupportFragmentManager().findFragmentByTag("home") && home.isVisible());

        back(main);
        // The first back only shows the exit toast; the second finishes.
        assertEquals(main.getString(R.string.exit_tips), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        back(main);
        assertTrue(main.isFinishing());
        // started again in the same process: the home list is asked for again, not taken from the
        // answers of the last start
        int lists = TestHost.server().requests("goodsList.jsp").size();
        Robolectric.buildActivity(SplashActivity.class).setup();
        TestHost.follow(ShoppingGuideMainActivity.class);
        TestHost.runUntil(() -> TestHost.server().requests("goodsList.jsp").size() > lists);
    }

    @Test
    public void goodsFromTheLaunchingIntentOpenAfterTheConfig() {
        earlierRuns(1, 0);
        // The launching intent carries a goods link. A parsing message shows until, after three
        // seconds of clock time, goods 3 is opened and the message is gone.
        Intent intent = new Intent().putExtra("isOpenGoods", true)
                .setData(Uri.parse("app://goods?goodsId=3&taobaoId=5003&objType=goods"));
        launch(intent);
        assertTrue(TestHost.screenTexts().contains("正在解析商品信息..."));
        TestHost.runFor(3000);
        Intent goods = started();
        assertEquals("3", ((GoodsInfo) goods.getSerializableExtra("GoodsInfo")).goodsId);
        assertFalse(TestHost.screenTexts().contains("正在解析商品信息..."));
    }

    @Test
    public void redPacketShowsFromTheThirdUseOncePerTagAndOncePerDay() throws Exception {
        earlierRuns(1, 0);
        // Sequence: the first launch shows no packet and the second does, with its button opening
        // html.jsp?id=3. A third launch with the same copy text shows nothing. New copy text shows
        // it again, and url_everyday shows it once more, but a further launch on the same day does
        // not.
        launch(null);
        assertFalse(TestHost.screenTexts().contains("红包来了"));
        launch(null);
        TestHost.tap("去领取");
        Intent page = started();
        assertEquals(ShowDetailWebView.class.getName(), page.getComponent().getClassName());
        assertEquals(TestHost.server().baseUrl() + "html.jsp?id=3", page.getStringExtra("url"));
        launch(null);
        assertFalse(TestHost.screenTexts().contains("红包来了"));
        configParams().put("redPackageCopyText", "html.jsp?id=4");
        launch(null);
        assertTrue(TestHost.screenTexts().contains("红包来了"));
        configParams().put("redPackageModel", "url_everyday");
        launch(null);
        assertTrue(TestHost.screenTexts().contains("红包来了"));
        launch(null);
        assertFalse(TestHost.screenTexts().contains("红包来了"));
    }

    @Test
    public void signInTipsOnceADayAndTheMarketScoreFromTheSixthUse() {
        Application app = earlierRuns(1, 0);
        // The Taobao authorization is set so that the sign-in tip can appear; it shows once, and
        // back gives the plain exit toast with no rating prompt.
        AppConfig.setTaobaoAuthorized(app, true);
        ShoppingGuideMainActivity main = launch(null);
        assertEquals(1, signTips());
        back(main);
        assertEquals(main.getString(R.string.exit_tips), ShadowToast.getTextOfLatestToast());

        // With useCount 5, the sign-in tip is not shown again today, and back now asks for a
        // rating; refusing it finishes the activity.
        AppConfig.savePreferenceInt(app, "useCount", 5);
        main = launch(null);
        assertEquals(0, signTips());
        back(main);
        TestHost.tap("残忍拒绝");
        assertTrue(main.isFinishing());

        main = launch(null);
        // After one refusal, back no longer shows the rating prompt.
        back(main);
        assertFalse(TestHost.screenTexts().contains("亲，给个好评"));
    }

    private static void back(ShoppingGuideMainActivity main) {
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** The sign-in tips: plain dialogs (the others are CustomDialogs) on screen. */
    private static int signTips() {
        // getShownDialogs also lists dismissed dialogs, so isShowing filters them out, and the
        // exact class test skips subclasses such as CustomDialog.
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            count += dialog.isShowing() && dialog.getClass() == Dialog.class ? 1 : 0;
        }
        return count;
    }

    @Test
    public void deniedPermissionsAskAgainOrLoadWithout() {
        Application app = earlierRuns(1, 0);
        // With write storage denied, the main activity asks for it shortly after starting.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(SplashActivity.class).setup();
        ShoppingGuideMainActivity main = TestHost.follow(ShoppingGuideMainActivity.class);
        TestHost.runFor(1500);
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
        int configs = TestHost.server().requests("config.jsp").size();
        // A denial brings a prompt that back cannot close; cancelling it loads without the
        // permission and asks for the config exactly once more.
        main.onRequestPermissionsResult(110, asked, new int[]{PackageManager.PERMISSION_DENIED});
        Dialog prompt = ShadowDialog.getLatestDialog();
        prompt.onBackPressed();
        assertTrue(prompt.isShowing());
        TestHost.tap("取消");
        TestHost.runUntil(() -> TestHost.screenTexts().contains("未读消息"));
        assertEquals(configs + 1, TestHost.server().requests("config.jsp").size());
    }
}
