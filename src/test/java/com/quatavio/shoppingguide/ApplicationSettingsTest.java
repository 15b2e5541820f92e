/*
 * Tests the settings screen reached from the my tab. Its three switches persist, thrift mode
 * changes the picture size that goods list pages ask for on mobile data, and the cache and logout
 * rows do their work. The picture checks call ApiClient.loadListPage directly and read each logo's
 * suffix. That shows the size chosen from the simulated network and the saved switch, with no list
 * on screen. Every test starts from MyTabFragmentTest.reset().
 */
package com.quatavio.shoppingguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.widget.CompoundButton;

import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quatavio.TestHost;
import com.quatavio.fragment.MyTabFragmentTest;
import com.quatavio.model.GoodsInfo;
import com.quatavio.model.ItemState;
import com.quatavio.util.ApiClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ApplicationSettingsTest {
    /**
     * Logo suffixes for the big and small pictures; only the endings are compared.
     */
    private static final String BIG = "_400x400q50.jpg";
    private static final String SMALL = "_200x200q50.jpg";

    @Before
    public void setUp() throws Exception {
        MyTabFragmentTest.reset();
    }

    /** The goods of a list page, with the pictures the list asks for. */
    private static List<GoodsInfo> listPage() {
        // Loads page 0 of the goods list through ApiClient. The logo suffixes in the result show
        // which picture size was asked for.
        return ApiClient.loadListPage(ApiClient.GOODS, 0, "0", new ItemState(), 2, false).goodsList;
    }

    /** Connected through Wi-Fi or through LTE mobile data. */
    private static void network(Application app, int type) {
        // Marks the given connection type as active and connected. The telephony type is LTE in
        // both cases, so only the connectivity type separates Wi-Fi from mobile data.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
    }

    /** The switch rows in the order of the screen: push, sign tips, thrift mode. */
    private static CompoundButton switchAt(ApplicationSettings settings, int n) {
        // All switch rows share one id, so they are picked by position among the shown views.
        return (CompoundButton) MyTabFragmentTest.shown(settings.getWindow().getDecorView(), R.id.custom_gesture_switch).get(n);
    }

    @Test
    public void theSwitchesAreKeptAndThriftModeMakesListsAskForSmallPicturesOnMobileData() throws Exception {
        ShoppingGuideMainActivity main = MyTabFragmentTest.openMyTab();
        // On mobile data with thrift mode still off, lists ask for big pictures.
        network(main.getApplication(), ConnectivityManager.TYPE_MOBILE);
        assertTrue(listPage().get(0).logo.endsWith(BIG));
        // Grid entry 3 of the my tab opens the settings screen.
        MyTabFragmentTest.openGridEntry(main, 3);
        ApplicationSettings settings = TestHost.follow(ApplicationSettings.class);
        TestHost.runFor(100);
        // Push and sign tips start on and thrift mode starts off. Each switch is tapped once,
        // which flips all three.
        for (int n = 0; n < 3; n++) {
            assertEquals(n < 2, switchAt(settings, n).isChecked());
            switchAt(settings, n).performClick();
        }
        assertFalse(ApplicationSettings.isPushSettingsEnabled(main));
        assertFalse(ApplicationSettings.isSignTipsEnabled(main));
        assertTrue(ApplicationSettings.isPushThriftModeOn(main));
        // A newly built screen shows the flipped states, so they outlast the screen that set them.
        settings = Robolectric.buildActivity(ApplicationSettings.class).setup().get();
        TestHost.runFor(100);
        assertTrue(!switchAt(settings, 0).isChecked() && !switchAt(settings, 1).isChecked() && switchAt(settings, 2).isChecked());

        // With thrift mode on and mobile data active, every logo is the small picture.
        List<GoodsInfo> small = listPage();
        for (GoodsInfo goods : small) {
            assertTrue(goods.logo.endsWith(SMALL));
            // the big picture in the picture cache, named as the image loader names it
            ImageLoader.getInstance().getDiskCache().save(goods.logo.replace(SMALL, BIG), new ByteArrayInputStream(new byte[] {1}), null);
        }
        // Once the big picture is in the disk cache, the list asks for it even in thrift mode.
        for (GoodsInfo goods : listPage()) {
            assertTrue(goods.logo, goods.logo.endsWith(BIG));
        }
        // On Wi-Fi the big pictures come back.
        network(main.getApplication(), ConnectivityManager.TYPE_WIFI);
        assertTrue(listPage().get(0).logo.endsWith(BIG));
    }

    @Test
    public void theCacheAndLogoutEntriesDoTheirWork() throws Exception {
        Application app = TestHost.app();
        // Signs in first so that logout has a session to end.
        AlibcLogin.getInstance().showLogin(new AlibcLoginCallback() {
            public void onSuccess(int code) { }

            public void onFailure(int code, String msg) { }
        });
        // A 3 KB file in the cache directory gives the size line a known value, shown as 3.00KB.
        File file = new File(app.getCacheDir(), "page.html");
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[3 * 1024]);
        out.close();
        ApplicationSettings settings = Robolectric.buildActivity(ApplicationSettings.class).setup().get();
        assertTrue(TestHost.texts(settings.getWindow().getDecorView()).contains("3.00KB"));
        // Clearing deletes the file and the size line drops to 0KB.
        TestHost.tap("清除缓存");
        assertFalse(file.exists());
        assertTrue(TestHost.texts(settings.getWindow().getDecorView()).contains("0KB"));

        // Logout ends the session and confirms with the logout_success toast.
        TestHost.tap("退出登录");
        assertFalse(AlibcLogin.getInstance().isLogin());
        assertEquals(settings.getString(R.string.logout_success), ShadowToast.getTextOfLatestToast());
    }
}
