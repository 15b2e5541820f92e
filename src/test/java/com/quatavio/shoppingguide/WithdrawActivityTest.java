/*
 * A Robolectric test walks one withdrawal from the my tab. It logs in, opens WithdrawActivity from
 * the intent the tab started, and sees the balance of 12.80. It then checks each input refusal by
 * its toast, binds a payout account that is posted to updateAlipay.jsp, and withdraws 10. Pausing
 * the main screen before the withdrawal and resuming it afterwards must show the lowered amount of
 * 2.80.
 */
package com.quatavio.shoppingguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.quatavio.TestHost;
import com.quatavio.fragment.MyTabFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WithdrawActivityTest {

    /**
     * Types text into one field, then clicks a button, so each call is one user attempt whose
     * outcome is read from the latest toast.
     */
    private static void enter(WithdrawActivity screen, int id, String text, int button) {
        ((EditText) screen.findViewById(id)).setText(text);
        screen.findViewById(button).performClick();
    }

    @Test
    public void anAccountIsBoundThenAWithdrawalLowersTheAmountTheMyTabShows() throws Exception {
        MyTabFragmentTest.reset();
        // An empty account on the server makes the first submit fail for want of a bound account.
        TestHost.server().data().getJSONObject("user").put("alipayAccount", "");
        ActivityController<ShoppingGuideMainActivity> controller = MyTabFragmentTest.startMain();
        final ShoppingGuideMainActivity main = MyTabFragmentTest.openMyTabOf(controller);
        MyTabFragmentTest.logIn(main);
        // Drops the intent started by logging in, so the next one read is the withdraw screen's.
        MyTabFragmentTest.nextStarted();
        main.findViewById(R.id.tab_my_fragment_withdraw).performClick();
        // The main screen is paused here and resumed at the end, so its my tab has to show the new
        // amount after coming back.
        controller.pause();
        final WithdrawActivity screen = Robolectric.buildActivity(WithdrawActivity.class, MyTabFragmentTest.nextStarted()).setup().get();
        TestHost.runUntil(() -> MyTabFragmentTest.text(screen, R.id.withdraw_balance).equals("可提现金额：12.80元"));
        int draws = TestHost.server().requests("drawMoney.jsp").size();
        enter(screen, R.id.withdraw_money, "1", R.id.withdraw_submit);
        assertEquals("请先绑定支付宝账号", ShadowToast.getTextOfLatestToast());

        enter(screen, R.id.withdraw_real_name, "", R.id.withdraw_save_alipay);
        assertEquals("请填写真实姓名和支付宝账号", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.withdraw_alipay_account)).setText("lisi+pay@example.com");
        enter(screen, R.id.withdraw_real_name, "李四", R.id.withdraw_save_alipay);
        TestHost.runUntil(() -> "支付宝账号已保存".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("李四", MyTabFragmentTest.lastPost("updateAlipay.jsp").get("realName"));
        assertEquals("lisi+pay@example.com", MyTabFragmentTest.lastPost("updateAlipay.jsp").get("alipayAccount"));

        enter(screen, R.id.withdraw_money, "", R.id.withdraw_submit);
        assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());
        // 13 is over the 12.80 balance and is refused on the device; the count check below shows
        // no drawMoney request was sent.
        enter(screen, R.id.withdraw_money, "13", R.id.withdraw_submit);
        assertEquals("提现金额不能超过可提现金额", ShadowToast.getTextOfLatestToast());
        TestHost.runFor(300);
        assertEquals(draws, TestHost.server().requests("drawMoney.jsp").size());

        // 10 fits, so the request goes out, the confirm dialog finishes the screen, and the tab
        // should show 12.80 - 10 = 2.80.
        enter(screen, R.id.withdraw_money, "10", R.id.withdraw_submit);
        TestHost.runUntil(() -> TestHost.screenTexts().contains("提现申请已提交"));
        TestHost.tap("确定");
        assertTrue(screen.isFinishing());
        controller.resume();
        TestHost.runUntil(() -> TestHost.texts(main.findViewById(R.id.tab_my_fragment_withdraw)).contains("2.80元"));
    }
}
