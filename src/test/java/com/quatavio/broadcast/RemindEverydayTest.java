/*
 * Tests the daily reminder. On a start after five earlier uses, the app schedules an alarm about a
 * day ahead; the notification it posts opens a page through the splash screen. RemindEveryday
 * posts nothing on the first use or with push switched off, posts at most once per day, and
 * announces the configured update only once.
 */
package com.quatavio.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.quatavio.TestHost;
import com.quatavio.controllers.GestureSwitchPreference;
import com.quatavio.controllers.IdentityDialog;
import com.quatavio.shoppingguide.ShoppingGuideMainActivity;
import com.quatavio.shoppingguide.ShowDetailWebView;
import com.quatavio.shoppingguide.SplashActivity;
import com.quatavio.util.ApiClient;
import com.quatavio.util.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RemindEverydayTest {

    /**
     * Looks up the notification service afresh for each call.
     */
    private static NotificationManager notifications(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The reminder alarm goes off: the title of the notification it posts, or null. */
    private static String remind(Application app) {
        // Calls the receiver directly with the reminder action, without going through an alarm.
        new RemindEveryday().onReceive(app, new Intent("ShowNotificationTips"));
        List<Notification> posted = shadowOf(notifications(app)).getAllNotifications();
        // The notifications are cancelled so that the next call sees only its own; the title comes
        // from the first posted notification's extras.
        notifications(app).cancelAll();
        return posted.isEmpty() ? null : String.valueOf(posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    @Test
    public void sixthStartSetsTheDailyReminderWhoseTapOpensItsPage() throws Exception {
        final Application app = TestHost.app();
        // The count is stored before the splash runs, so this start follows five earlier uses.
        AppConfig.savePreferenceInt(app, "useCount", 5);
        // An identity is stored as a pick would store it: id 0, "female".
        AppConfig.openEditor(app, IdentityDialog.IDENTITY_PREF_NAME).putInt("id", 0).putString("identity", "female").commit();
        Robolectric.buildActivity(SplashActivity.class).setup();
        TestHost.follow(ShoppingGuideMainActivity.class);
        final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The alarm is set by the app's own work after the start, so the test polls for up to 20 s
        // of real time.
        TestHost.runUntil(() -> alarms.peekNextScheduledAlarm() != null);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        long day = 24 * 60 * 60 * 1000L;
        // The trigger must lie within 60 s of the current time plus 86,400,000 ms.
        assertTrue(Math.abs(alarm.getTriggerAtMs() - System.currentTimeMillis() - day) < 60000);

        // Fires the alarm's PendingIntent at once instead of waiting a day.
        alarm.operation.send(); // a day later
        TestHost.runFor(200);
        List<Notification> posted = shadowOf(notifications(app)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("本周新品上架", posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("夏季新品已到，快来看看", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Drains the queue of started activities, so that the next read returns only the tap's
        // intent.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the screens started so far
        }
        posted.get(0).contentIntent.send(); // the user taps it
        Intent tapped = shadowOf(app).getNextStartedActivity();
        // The tap goes through SplashActivity, with the page address carried in the "url" extra.
        assertEquals(SplashActivity.class.getName(), tapped.getComponent().getClassName());
        assertEquals(TestHost.server().baseUrl() + "html.jsp?id=2", tapped.getStringExtra("url"));
        // Building the splash with that intent must lead to ShowDetailWebView with the same url.
        Robolectric.buildActivity(SplashActivity.class, tapped).setup();
        assertEquals(tapped.getStringExtra("url"), TestHost.follow(ShowDetailWebView.class).getIntent().getStringExtra("url"));
    }

    @Test
    public void oneNotificationADayWhenEnabledAndTheUpdateNoticeOnlyOnce() {
        Application app = TestHost.app();
        ApiClient.refreshAppConfig(); // the config with the update to announce
        AppConfig.savePreferenceInt(app, "useCount", 1);
        assertNull(remind(app)); // not on the first use
        AppConfig.savePreferenceInt(app, "useCount", 2);
        // The push switch lives under "settings_key_push" in the prefs named by
        // GestureSwitchPreference.buildPrefsName.
        app.getSharedPreferences(GestureSwitchPreference.buildPrefsName(app), Context.MODE_PRIVATE).edit()
                .putBoolean("settings_key_push", false).commit();
        assertNull(remind(app)); // switched off
        app.getSharedPreferences(GestureSwitchPreference.buildPrefsName(app), Context.MODE_PRIVATE).edit()
                .putBoolean("settings_key_push", true).commit();
        // With use count 2 and push on, the first reminder carries the update notice from the
        // refreshed config.
        assertEquals("本周新品上架", remind(app));
        assertNull(remind(app)); // the same day
        // ShowNotificationTipsTime holds the last reminded day as yyyyMMdd, so an earlier value
        // makes today count as a new day.
        app.getSharedPreferences(app.getPackageName() + "_preferences", Context.MODE_PRIVATE).edit()
                .putString("ShowNotificationTipsTime", "20200101").commit();
        assertEquals("每日优惠提醒", remind(app)); // the next day: the update was told already
    }
}
