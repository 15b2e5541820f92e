/*
 * Robolectric tests of how the app reacts to the version code and config that the test server
 * hands out. They cover the update dialog on launch, the marker on the my tab, forced updates that
 * cannot be dismissed, the manual check from the my tab, and the search button when the config has
 * no usable pid. Each test edits the server's config JSON and then launches the main screen.
 * Dialogs are found among ShadowDialog's shown dialogs by their visible text, and started
 * activities are read from the application shadow.
 */
package com.quatavio.model;

import static com.quatavio.TestHost.tap;
import static com.quatavio.shoppingguide.ShoppingGuideMainActivityTest.earlierRuns;
import static com.quatavio.shoppingguide.ShoppingGuideMainActivityTest.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.quatavio.TestHost;
import com.quatavio.apps.YXApplication;
import com.quatavio.shoppingguide.R;
import com.quatavio.shoppingguide.SearchGoodsActivity;
import com.quatavio.shoppingguide.ShoppingGuideMainActivity;
import com.quatavio.shoppingguide.ShoppingGuideMainActivityTest;
import com.quatavio.shoppingguide.SplashActivity;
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
public class AppInfoTest {
    /**
     * Kept as a rule because every test here changes config() in place before launching.
     */
    @Rule
    public final TestRule serverData = TestHost.keepServerData();

    /**
     * Returns the nested config object from the server data. The put calls on it are how the tests
     * change what the next launch reads.
     */
    private static JSONObject config() throws Exception {
        return TestHost.server().data().getJSONObject("config");
    }

    /**
     * Scans every dialog shown so far for the new-version heading text. isShowing skips earlier
     * dialogs that were closed, and null means no update dialog is open.
     */
    private static Dialog updateDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && TestHost.texts(dialog.getWindow().getDecorView()).contains("发现了新版本")) {
                return dialog;
            }
        }
        return null;
    }

    /**
     * Text of the my-tab button; the tests look for a "1" in it while an update is pending.
     */
    private static String myTab(ShoppingGuideMainActivity main) {
        return TestHost.texts(main.findViewById(R.id.myTabButton));
    }

    @Test
    public void aHigherVersionShowsTheUpdateUntilItIsIgnored() throws Exception {
        earlierRuns(1, 0);
        // Raising the server's versionCode to 2 is what makes the launch offer an update. At 1,
        // the manual check further down reports the app as current.
        config().put("versionCode", 2);
        ShoppingGuideMainActivity main = launch(null);
        assertTrue(TestHost.texts(updateDialog().getWindow().getDecorView()).contains("1. 新增大额优惠券专区"));
        assertTrue(myTab(main).contains("1"));
        // Tapping update-now starts a VIEW intent for the server's html.jsp page with id=1 rather
        // than updating inside the app.
        tap("马上更新");
        Intent update = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, update.getAction());
        assertEquals(TestHost.server().baseUrl() + "html.jsp?id=1", update.getDataString());

        // A second launch still shows the dialog. Only tapping ignore stops it, after which the
        // third launch shows neither the dialog nor the tab marker.
        launch(null);
        tap("忽略此版本更新");
        main = launch(null);
        assertEquals(null, updateDialog());
        assertFalse(myTab(main).contains("1"));
    }

    @Test
    public void forcedUpdatesCannotBeClosedAndTheMyTabCheckAsksTheServerAnyway() throws Exception {
        Dialog dialog;
        earlierRuns(1, 0);
        // isForceUpdate 1 turns the dialog into the forced form: its text offers a market update
        // and has no ignore button.
        config().put("versionCode", 2).getJSONObject("configParams").put("isForceUpdate", 1);
        launch(null);
        dialog = updateDialog();
        String text = TestHost.texts(dialog.getWindow().getDecorView());
        assertTrue(text.contains("需强制更新") && text.contains("市场更新") && !text.contains("忽略此版本更新"));
        // Back does not close a forced dialog.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());

        config().getJSONObject("configParams").put("isForceUpdate", 0);
        // Storing ignoreUpdate 2 matches having ignored version 2, so the launch stays quiet. The
        // manual check from the my tab still shows the dialog, without the ignore choice.
        AppConfig.savePreferenceInt(TestHost.app(), "ignoreUpdate", 2);
        launch(null);
        assertEquals(null, updateDialog());
        tap("我的");
        TestHost.runUntil(() -> TestHost.screenTexts().contains("检查更新"));
        tap("检查更新");
        TestHost.runUntil(() -> updateDialog() != null);
        assertFalse(TestHost.texts(updateDialog().getWindow().getDecorView()).contains("忽略此版本更新"));

        // With the server back at version 1, the manual check ends in the already-latest toast
        // instead of a dialog.
        config().put("versionCode", 1);
        launch(null);
        tap("我的");
        TestHost.runUntil(() -> TestHost.screenTexts().contains("检查更新"));
        tap("检查更新");
        TestHost.runUntil(() -> "已经是最新版了".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void withoutAUsableConfigTheSearchButtonStillOpensTheSearch() throws Exception {
        earlierRuns(1, 0);
        // An empty pid makes the config unusable. Clearing appInfo and the URL cache keeps the
        // splash from reusing app info or responses left by earlier tests.
        config().put("pid", "");
        YXApplication.appInfo = null;
        ApiClient.getUrlCache().evictAll();
        Robolectric.buildActivity(SplashActivity.class).setup();
        ShoppingGuideMainActivity main = TestHost.follow(ShoppingGuideMainActivity.class);
        // Waits for the app info to arrive, so the click below runs against the loaded, pid-less
        // config.
        TestHost.runUntil(() -> YXApplication.appInfo != null);
        main.findViewById(R.id.title_bar_layout_button).performClick();
        assertEquals(SearchGoodsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
