/*
 * Tests the message list opened from the my tab while signed in. It covers rows and their unread
 * badges, the detail screen, pull-to-refresh, marking all as read, loading the next page at the
 * end of the list, and retrying after a failed first load. Read state is reported to
 * synSystemMessage.jsp. The tests compare the count of its recorded requests before and after each
 * step and read the ids sent. openMessages builds the screen from the intent the my tab starts and
 * waits for the first page.
 */
package com.quatavio.shoppingguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.quatavio.TestHost;
import com.quatavio.fragment.MyTabFragmentTest;
import com.quatavio.util.ApiClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import in.srain.cube.views.ptr.PtrFrameLayout;

@RunWith(RobolectricTestRunner.class)
public class MessageNoticeActivityTest {
    /**
     * Server path where messages marked as read are reported.
     */
    private static final String READ = "synSystemMessage.jsp";

    @Before
    public void setUp() throws Exception {
        MyTabFragmentTest.reset();
    }

    /** The message screen as the my tab opens it, logged in. */
    private static Intent messagesIntent() {
        ShoppingGuideMainActivity main = MyTabFragmentTest.openMyTab();
        MyTabFragmentTest.logIn(main);
        // Drains the intent started by the login, so the next one is the message screen's.
        MyTabFragmentTest.nextStarted();
        main.findViewById(R.id.tab_my_fragment_my_message).performClick();
        Intent intent = MyTabFragmentTest.nextStarted();
        assertEquals(MessageNoticeActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The message screen with its first page shown. */
    private static ActivityController<MessageNoticeActivity> openMessages() {
        final ActivityController<MessageNoticeActivity> controller = Robolectric.buildActivity(MessageNoticeActivity.class, messagesIntent()).setup();
        // Waits until the list holds more than one child, so rows are shown and not only a footer.
        TestHost.runUntil(() -> list(controller).getChildCount() > 1);
        return controller;
    }

    private static ListView list(ActivityController<MessageNoticeActivity> controller) {
        return controller.get().findViewById(R.id.message_notice_fragment_listView);
    }

    private static List<Map<String, String>> reported() {
        return TestHost.server().requests(READ);
    }

    private static View row(ActivityController<MessageNoticeActivity> controller, int index) {
        return list(controller).getChildAt(index);
    }

    private static boolean badgeShown(View row) {
        return row.findViewById(R.id.new_message_dialog_item_badge).getVisibility() == View.VISIBLE;
    }

    @Test
    public void aTappedMessageOpensItsDetailStaysReadThenAllAreMarkedAndTheIdsReported() throws Exception {
        final ActivityController<MessageNoticeActivity> controller = openMessages();
        assertTrue(TestHost.texts(row(controller, 0)).contains("今日推荐"));
        assertTrue(TestHost.texts(row(controller, 1)).contains("9.9包邮"));
        // The first message starts out unread.
        assertTrue(badgeShown(row(controller, 0)));

        row(controller, 0).findViewById(R.id.new_message_dialog_item_layout).performClick();
        ShowMessageDetailsActivity details = Robolectric.buildActivity(ShowMessageDetailsActivity.class,
                MyTabFragmentTest.nextStarted()).setup().get();
        assertEquals("今日推荐", MyTabFragmentTest.text(details, R.id.message_details_title));
        assertEquals("今天的精选好货已更新", MyTabFragmentTest.text(details, R.id.message_details_content));

        // a reload before leaving: the server still says unread, the read record says read
        final int before = reported().size();
        final int loads = TestHost.server().requests("systemMessageList.jsp").size();
        // Evicting the URL cache makes the refresh ask the server again instead of reusing the
        // first response.
        ApiClient.getUrlCache().evictAll();
        ((PtrFrameLayout) controller.get().findViewById(R.id.message_notice_fragment_ptr_layout)).autoRefresh();
        TestHost.runUntil(() -> TestHost.server().requests("systemMessageList.jsp").size() > loads);
        TestHost.runUntil(() -> list(controller).getChildCount() > 1);
        // The opened message has lost its badge even though the server lists it unread, and the
        // second keeps its badge. No read report has been sent yet.
        assertFalse(badgeShown(row(controller, 0)));
        assertTrue(badgeShown(row(controller, 1)));
        assertEquals(before, reported().size());

        // The menu button opens the mark-all choice.
        controller.get().findViewById(R.id.message_notice_details_menu).performClick();
        TestHost.runFor(300);
        TestHost.tap("全部标为已读");
        TestHost.runUntil(() -> reported().size() > before);
        assertEquals("标记成功", ShadowToast.getTextOfLatestToast());
        // Marking all as read reports ids "-1".
        assertEquals("-1", reported().get(before).get("ids"));
        // Every row except the footer loses its badge.
        for (int i = 0; i < list(controller).getChildCount() - 1; i++) {
            assertFalse(badgeShown(row(controller, i)));
        }

        // Destroying the screen sends one more report, whose ids value is "12@".
        controller.pause().stop().destroy();
        TestHost.runUntil(() -> reported().size() > before + 1);
        assertEquals("12@", reported().get(before + 1).get("ids"));
    }

    @Test
    public void theEndReachedAgainWhileThePageLoadsAddsItOnce() throws Exception {
        final ActivityController<MessageNoticeActivity> controller = openMessages();
        ListView list = list(controller);
        // Selects the last row so the list sits at its end.
        list.setSelection(list.getCount() - 1);
        TestHost.runFor(300);
        // The list's private scroll listener is read by reflection so that the idle event can be
        // fired by hand, twice.
        Field field = AbsListView.class.getDeclaredField("mOnScrollListener");
        field.setAccessible(true);
        AbsListView.OnScrollListener listener = (AbsListView.OnScrollListener) field.get(list);
        // Both idle events are sent inside a block synchronized on the server object. The test
        // relies on this so that the second end-reached arrives while the first page load is still
        // under way.
        synchronized (TestHost.server()) {
            for (int i = 0; i < 2; i++) {
                listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
                Thread.sleep(300);
            }
        }
        // After the block ends, gives the pending load time to land.
        Thread.sleep(300);
        // More than 11 items means the second page has been added.
        TestHost.runUntil(() -> list.getAdapter().getCount() > 11);
        TestHost.runFor(300);
        // 12 messages and the footer
        assertEquals(13, list.getAdapter().getCount());
    }

    @Test
    public void aFailedFirstLoadShowsTheFailViewWhoseTapRetries() throws Exception {
        Intent intent = messagesIntent();
        // Removing the messages from the server data makes the first load fail. They are put back
        // before the retry tap.
        Object messages = TestHost.server().data().remove("messages");
        final ActivityController<MessageNoticeActivity> controller = Robolectric.buildActivity(MessageNoticeActivity.class, intent).setup();
        final View failView = controller.get().findViewById(R.id.message_notice_fragment_load_fail);
        TestHost.runUntil(() -> failView.isShown());
        TestHost.server().data().put("messages", messages);
        failView.performClick();
        // A retry that lists rows also hides the fail view.
        TestHost.runUntil(() -> list(controller).getCount() > 1);
        assertFalse(failView.isShown());
    }
}
