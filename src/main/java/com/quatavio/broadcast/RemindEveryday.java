/*
 * Handles two broadcast actions: one asks AppConfig to send a notification broadcast, and the
 * other posts at most one reminder notification per calendar day. The reminder carries the
 * server's update message when that text has changed since it was last pushed, and a fixed daily
 * reminder otherwise. Either kind opens SplashActivity and reports an event. The day shown and the
 * last update hash are stored in the package-named preferences file, so later broadcasts can skip
 * or vary the notification.
 */
package com.quatavio.broadcast;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.quatavio.model.AppInfo;
import com.quatavio.util.AppConfig;
import com.quatavio.util.ApiClient;
import com.quatavio.util.CommonUtils;
import com.quatavio.util.Logger;
import com.quatavio.shoppingguide.ApplicationSettings;
import com.quatavio.shoppingguide.R;
import com.quatavio.shoppingguide.SplashActivity;

public class RemindEveryday extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();

		// Any other action is ignored.
		if (action.equals("StartRemindEveryday")) {
			AppConfig.sendShowNotificationBroadcast(context);
		} else if (action.equals("ShowNotificationTips")) {
			showRemindNotification(context);
		}
	}

	/**
	 * Does nothing unless the use count is above 1, no reminder has been shown today, and push
	 * settings are enabled. The day is compared as yyyyMMdd text.
	 */
	private void showRemindNotification(Context context)
	{
		int useCount = AppConfig.getUseCount(context);
		if (useCount > 1) {
			SharedPreferences preferences = context.getSharedPreferences(context.getPackageName() + "_preferences",
						Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();

			String lastShowTime = preferences.getString("ShowNotificationTipsTime", "");
			String nowTime = CommonUtils.formatNow("yyyyMMdd");
			boolean isShowNotification = ApplicationSettings.isPushSettingsEnabled(context);
			Logger.logPrint("nowTime = " + nowTime + "   isShowNotification = " + isShowNotification);
			if (!lastShowTime.equals(nowTime) && isShowNotification) {
				NotificationManager notificationManager = (NotificationManager)context.getSystemService(
							Context.NOTIFICATION_SERVICE);
				Notification.Builder builder = new Notification.Builder(context);
				Intent intent = new Intent();
				PendingIntent pendingIntent;
				// Hash of the last update message that was pushed, or 0 when none has been stored.
				int oldHashCode = preferences.getInt("hashCode", 0);

				//当有更新时，推送应用版本更新消息
				String jsonData = AppConfig.getCachedResult(context);
				AppInfo appInfo = ApiClient.parseAppConfig(jsonData);
				String updateInfo = appInfo.updateTitle + appInfo.updateMessage + appInfo.url;
				// The stored value is this same absolute hash, so unchanged update text gives an
				// equal number and falls through to the daily reminder.
				int updateHashCode = Math.abs(updateInfo.hashCode());
				// The update branch needs non-empty text whose hash differs from the stored one,
				// so each update message is pushed once. After that, the fixed daily reminder is
				// shown instead.
				if (updateInfo.length() > 0 && updateHashCode != 0 && updateHashCode != oldHashCode) {
					intent.setClass(context, SplashActivity.class);
					builder.setContentTitle(appInfo.updateTitle);
					builder.setContentText(appInfo.updateMessage);
					intent.putExtra("url", appInfo.url);
					// This is written through the same editor, so it is saved only by the commit
					// at the end.
					editor.putInt("hashCode", updateHashCode);

					ApiClient.reportEvent(context, "remindEveryday", "ShoppingGuideMainActivity",
								"cout=" + useCount);
				} else {
					intent.setClass(context, SplashActivity.class);
					builder.setContentTitle(context.getString(R.string.everyday_notification_settings_title));
					builder.setContentText(context.getString(R.string.everyday_notification_content));

					ApiClient.reportEvent(context, "remindEveryday", "SplashActivity", "cout=" + useCount);
				}
				builder.setSmallIcon(R.mipmap.ic_launcher);
				builder.setAutoCancel(true);
				builder.setWhen(System.currentTimeMillis()); //设置时间，否则显示1970年
				// FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0, so
				// the url extra of the newest notification is the one delivered.
				pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
				builder.setContentIntent(pendingIntent);//用来设置在单击通知时的动作 

				Notification notification = builder.build();
				// Because the id is fixed, each new reminder replaces the previous one.
				int notificationId = 1990;//Notification的ID 
				notificationManager.notify(notificationId, notification);

				// Stamps today's date so later broadcasts on the same day skip the notification.
				// commit writes this value and the hash together, synchronously.
				editor.putString("ShowNotificationTipsTime", nowTime);
				editor.commit();
			}
		}
	}
}
