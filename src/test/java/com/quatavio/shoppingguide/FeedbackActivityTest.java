/*
 * Tests the feedback form reached from the my tab while signed in. Blank content, or a contact
 * that is neither a phone number nor an email, is refused with a toast and nothing is sent. A
 * valid form posts contacts and content to feedback.jsp, shows a thank-you toast and closes the
 * screen.
 */
package com.quatavio.shoppingguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.quatavio.TestHost;
import com.quatavio.fragment.MyTabFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
    /**
     * Server path whose recorded requests show whether a submit was posted.
     */
    private static final String POST = "feedback.jsp";

    private static void submit(FeedbackActivity screen, String contact, String content) {
        ((EditText) screen.findViewById(R.id.feedback_contact)).setText(contact);
        ((EditText) screen.findViewById(R.id.feedback_content)).setText(content);
        screen.findViewById(R.id.feedback_submit).performClick();
    }

    @Test
    public void feedbackNeedsContentAndAPhoneOrEmailThenReachesTheServer() throws Exception {
        MyTabFragmentTest.reset();
        ShoppingGuideMainActivity main = MyTabFragmentTest.openMyTab();
        MyTabFragmentTest.logIn(main);
        // Drains the intent started by the login, so the next read returns the feedback screen's
        // intent.
        MyTabFragmentTest.nextStarted();
        // Grid entry 5 of the my tab is the feedback row.
        MyTabFragmentTest.openGridEntry(main, 5);
        final FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class, MyTabFragmentTest.nextStarted()).setup().get();
        int before = TestHost.server().requests(POST).size();
        // Content made only of whitespace counts as empty.
        submit(screen, "13812345678", "  ");
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        // A five-digit contact is not accepted as a phone number.
        submit(screen, "12345", "很好用");
        assertEquals("请输入正确的手机号或邮箱", ShadowToast.getTextOfLatestToast());
        // Waits so that a late post would show in the count, then checks that nothing was sent and
        // the screen stayed open.
        TestHost.runFor(300);
        assertEquals(before, TestHost.server().requests(POST).size());
        assertFalse(screen.isFinishing());

        // The ampersand checks that the content reaches the server whole rather than split as a
        // form separator.
        submit(screen, "13812345678", "希望增加夜间模式 & 更多券");
        TestHost.runUntil(() -> screen.isFinishing());
        assertEquals("13812345678", MyTabFragmentTest.lastPost(POST).get("contacts"));
        assertEquals("希望增加夜间模式 & 更多券", MyTabFragmentTest.lastPost(POST).get("content"));
        assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
    }
}
