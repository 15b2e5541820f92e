/*
 * One Robolectric run covers both kinds of start. On the first, the splash leads to the
 * introduction pager, whose enter button appears only on its fifth page. Entering leads to the
 * main screen, where the identity picker and the downloaded skin file must both appear before a
 * choice is made, and the home goods list follows. A second splash start must lead straight to the
 * main screen.
 */
package com.quatavio.shoppingguide;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import com.quatavio.TestHost;
import com.quatavio.apps.YXApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void firstStartShowsTheIntroductionThenTheHomeGoodsAndLaterRunsTheMainScreenAtOnce() {
        TestHost.app();
        Robolectric.buildActivity(SplashActivity.class).setup();
        InntroductionActivity intro = TestHost.follow(InntroductionActivity.class);
        View enter = intro.findViewById(R.id.enter_main);
        assertEquals(View.GONE, enter.getVisibility());
        // Index 4 is the fifth page; the enter button stays hidden until the pager gets there.
        intro.rollPagerView.getViewPager().setCurrentItem(4);
        TestHost.runFor(600);
        assertEquals(View.VISIBLE, enter.getVisibility());
        enter.performClick();
        ShoppingGuideMainActivity main = TestHost.follow(ShoppingGuideMainActivity.class);
        // Waits for both the picker text and the skin file, so the identity choice is made only
        // once the picker's data is in place.
        TestHost.runUntil(() -> TestHost.screenTexts().contains("选择身份")
                && new File(YXApplication.skinDir, "father.skin").exists());
        View picker = TestHost.windows().get(TestHost.windows().size() - 1);
        ViewGroup grid = picker.findViewById(R.id.select_identity_dialog_girdView);
        // Picks the first identity in the grid, then completes the dialog; the home list should
        // then load.
        grid.getChildAt(0).findViewById(R.id.select_identity_dialog_item_icon).performClick();
        picker.findViewById(R.id.select_identity_dialog_complete_button).performClick();
        TestHost.runUntil(() -> TestHost.texts(main.findViewById(R.id.main_content)).contains("纯棉短袖T恤女宽松"));

        Robolectric.buildActivity(SplashActivity.class).setup();
        // follow requires the main screen as the next started activity, so this fails if the
        // introduction comes up again.
        TestHost.follow(ShoppingGuideMainActivity.class);
    }
}
