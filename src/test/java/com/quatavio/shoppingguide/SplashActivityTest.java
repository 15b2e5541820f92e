package com.quatavio.shoppingguide;

import static org.junit.Assert.assertTrue;

import com.quatavio.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void firstStartShowsTheIntroductionThenTheMainScreen() {
        TestHost.app();
        Robolectric.buildActivity(SplashActivity.class).setup();
        InntroductionActivity intro = TestHost.follow(InntroductionActivity.class);
        intro.findViewById(R.id.jump_over).performClick();
        final ShoppingGuideMainActivity main = TestHost.follow(ShoppingGuideMainActivity.class);
        TestHost.runFor(3000);
        assertTrue(main != null);
    }
}
