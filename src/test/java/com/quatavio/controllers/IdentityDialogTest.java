/*
 * Walks the first-start identity picker on the main screen and checks everything a choice changes:
 * the identity saved by IdentityDialog, the first names of the home tab's category strip, the
 * request sent to identify.jsp, the stored keywords and the status bar's skin colour. firstStart
 * brings up the picker, pick clicks a grid icon, tap presses labelled buttons and assertIdentity
 * reads the saved PageInfo back.
 */
package com.quatavio.controllers;

import static com.quatavio.TestHost.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quatavio.TestHost;
import com.quatavio.apps.YXApplication;
import com.quatavio.model.PageInfo;
import com.quatavio.shoppingguide.InntroductionActivity;
import com.quatavio.shoppingguide.R;
import com.quatavio.shoppingguide.ShoppingGuideMainActivity;
import com.quatavio.shoppingguide.SplashActivity;
import com.quatavio.util.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class IdentityDialogTest {
    /**
     * The status bar colour expected after choosing identity 1 ("male"); MOTHER_SKIN is expected
     * for identities 0 and 2.
     */
    private static final int FATHER_SKIN = 0xFF3F51B5;
    private static final int MOTHER_SKIN = 0xFFE91E63;

    /** The first start up to the identity picker, the introduction skipped. */
    private static ShoppingGuideMainActivity firstStart() {
        TestHost.app();
        Robolectric.buildActivity(SplashActivity.class).setup();
        TestHost.follow(InntroductionActivity.class).findViewById(R.id.jump_over).performClick();
        ShoppingGuideMainActivity main = TestHost.follow(ShoppingGuideMainActivity.class);
        // Waits for both the picker's title and the mother skin file on disk, so that skin checks
        // do not run before the skin exists.
        TestHost.runUntil(() -> TestHost.screenTexts().contains("选择身份")
                && new File(YXApplication.skinDir, "mother.skin").exists());
        return main;
    }

    private static View picker() {
        // The picker is the newest window.
        return TestHost.windows().get(TestHost.windows().size() - 1);
    }

    private static void pick(int identity) {
        ViewGroup grid = picker().findViewById(R.id.select_identity_dialog_girdView);
        // The identity is the grid position; the assertions show 0 as "female", 1 as "male" and 2
        // as "mother".
        grid.getChildAt(identity).findViewById(R.id.select_identity_dialog_item_icon).performClick();
    }

    /** The first three names of the home tab's category strip. */
    private static String strip(Activity main) {
        ViewGroup group = main.findViewById(R.id.tab_home_fragment_nav_radioGroup);
        String out = "";
        // A missing radio group yields an empty string, so runUntil keeps polling until the home
        // tab is built.
        for (int i = 0; group != null && i < 3; i++) {
            out += ((TextView) group.getChildAt(i)).getText() + " ";
        }
        return out.trim();
    }

    private static void assertIdentity(int id, String key, boolean student) {
        PageInfo saved = IdentityDialog.getIdentity(TestHost.app());
        assertEquals(id, saved.id);
        // The identity key is kept in iconUrl and the student flag in flagged.
        assertEquals(key, saved.iconUrl);
        assertEquals(student, saved.flagged);
    }

    @Test
    public void choosingAnIdentitySavesItReloadsTheTabsKeywordsAndSkin() {
        final ShoppingGuideMainActivity main = firstStart();
        // Counts the identify.jsp requests made so far, so that the pick's request is the one at
        // index asked.
        final int asked = TestHost.server().requests("identify.jsp").size();
        TestHost.runUntil(() -> strip(main).equals("优选 女装 男装"));
        pick(1);
        // The student checkbox is shown for identity 1.
        View student = picker().findViewById(R.id.select_identity_dialog_tips_layout_checkBox);
        assertTrue(student.isShown());
        student.performClick();
        tap("完成");
        assertIdentity(1, "male", true);
        TestHost.runUntil(() -> strip(main).equals("优选 男装 内衣"));
        // Waits until both the new request has arrived and the keywords it returned include 衬衫.
        TestHost.runUntil(() -> TestHost.server().requests("identify.jsp").size() > asked
                && AppConfig.getKeywordsList(main).contains("衬衫"));
        Map<String, String> keywords = TestHost.server().requests("identify.jsp").get(asked);
        assertEquals("male", keywords.get("identity"));
        // The student flag is sent as "1".
        assertEquals("1", keywords.get("student"));
        assertEquals(FATHER_SKIN, main.getWindow().getStatusBarColor());
    }

    @Test
    public void skippingSavesTheFirstIdentityAndALaterChangeRebuildsTheHomeTab() {
        final ShoppingGuideMainActivity main = firstStart();
        // Skipping and then confirming stores identity 0 without the student flag.
        tap("跳过");
        tap("确认跳过");
        assertIdentity(0, "female", false);
        assertEquals(MOTHER_SKIN, main.getWindow().getStatusBarColor());
        // After the skip, the dialogs that follow are dismissed before the profile tab is opened.
        TestHost.runUntil(() -> TestHost.screenTexts().contains("未读消息"));
        tap("取消");
        tap("关闭");

        tap("我的");
        TestHost.runUntil(() -> TestHost.screenTexts().contains("身份:女神"));
        // Tapping the identity label on the profile tab reopens the picker.
        tap("身份:女神");
        pick(2);
        // For identity 2 the student checkbox is hidden and the mother tip text is shown instead.
        assertTrue(!picker().findViewById(R.id.select_identity_dialog_tips_layout_checkBox).isShown());
        assertTrue(TestHost.texts(picker()).contains(main.getString(R.string.select_identity_dialog_tips_layout_textView_text_mother)));
        tap("完成");
        assertIdentity(2, "mother", false);
        assertEquals(MOTHER_SKIN, main.getWindow().getStatusBarColor());
        TestHost.runUntil(() -> TestHost.screenTexts().contains("身份:妈妈"));

        tap("身份:妈妈");
        pick(3);
        // Closing without 完成 keeps identity 2, although 3 was selected.
        tap("关闭");
        assertIdentity(2, "mother", false);
        tap("首页");
        // The home tab is rebuilt for the mother identity.
        TestHost.runUntil(() -> strip(main).equals("优选 女装 内衣"));
    }
}
