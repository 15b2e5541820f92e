/*
 * Base for the app's activities. It extends a_2 and adds a portrait lock, a swipe-back edge,
 * forwarding of share results, and helpers for alert, loading and wait dialogs. An activity
 * recreated from saved state, or one whose multi-window mode changes, restarts the whole app by
 * starting the launcher activity and killing its own process. Delayed work goes through the static
 * uiHandler with the activity as token, and onDestroy removes that activity's tasks.
 */
package com.quatavio.base;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.annotation.Nullable;

import cn.a.a.a.a.SwipeBackLayout;
import cn.a.a.a.a.a_2;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.quatavio.apps.YXApplication;
import com.quatavio.controllers.CustomDialog;
import com.quatavio.controllers.LoadingDialog;
import com.quatavio.util.CommonUtils;
import com.quatavio.util.DensityUtil;
import com.quatavio.util.DeviceNetwork;
import com.quatavio.shoppingguide.R;

public class BaseActivity extends a_2
{
	private Activity activity;

	/**
	 * Set from outside; BaseWebActivity uses it as this page's key in its page stack.
	 */
	private int stackKey;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// A non-null bundle means the system recreated this activity, so the app restarts instead
		// of rebuilding state; all normal setup is in the else branch.
		if (savedInstanceState != null) {
			savedInstanceState.clear();
			restartApp();
		} else {
			YXApplication.appReady = true;
			activity = this;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 竖屏
			// The swipe-back edge is 35 dp converted to pixels for this screen's density.
			getSwipeBackLayout().setEdgeSize(DensityUtil.dpToPx(getApplicationContext(), 35.0F));

			DensityUtil.setupActivity(activity);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Share flows return their results here, so they are passed on to the share API.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		UMShareAPI.get(this).release();
		// uiHandler is static and shared, so only tasks posted with this activity as token are
		// removed; tasks posted without a token stay queued.
		uiHandler.removeCallbacksAndMessages(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Marks the saved state, so if the system recreates the activity, onCreate receives a
		// non-null bundle and takes the restart path.
		outState.putString("state", "onSaveInstanceState");
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// A wait dialog still showing when the activity returns to the front is closed.
		dismissWaitDialog();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	// 分屏操作
	@Override
	public void onMultiWindowModeChanged(boolean isInMultiWindowMode)
	{
		super.onMultiWindowModeChanged(isInMultiWindowMode);
		// Any change of multi-window mode, entering or leaving, restarts the app.
		restartApp();
	}

	public void setStackKey(int stackKey)
	{
		this.stackKey = stackKey;
	}

	public int getStackKey()
	{
		return stackKey;
	}

	public void setSwipeBackEnabled(boolean enabled)
	{
		if (enabled) {
			// Only the left edge starts a swipe-back; 0 turns edge tracking off.
			getSwipeBackLayout().setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
		} else {
			getSwipeBackLayout().setEdgeTrackingEnabled(0);
		}
	}

	protected void restartApp()
	{
		// Order matters: the launcher activity is started and analytics is told the process is
		// ending before the kill, since nothing runs after killProcess.
		CommonUtils.startLauncherActivity(this, this.getPackageName());
		MobclickAgent.onKillProcess(this);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	protected CustomDialog.Builder buildAlert(String title, String message, String positiveButton)
	{
		return buildAlert(title, message, positiveButton, null, null, null);
	}

	protected CustomDialog.Builder buildAlert(String title, String message, String positiveButton,
	                                          DialogInterface.OnClickListener positiveAction)
	{
		return buildAlert(title, message, positiveButton, positiveAction, null, null);
	}

	protected CustomDialog.Builder buildAlert(String title, String message, String positiveButton,
	                                          DialogInterface.OnClickListener positiveAction, String negativeButton, DialogInterface.OnClickListener negativeAction)
	{

		// Shows the dialog right away and returns the builder. The negative button is added only
		// for non-null text, so the shorter overloads give a single-button alert.
		CustomDialog.Builder builder = new CustomDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(
					positiveButton, positiveAction);
		if (negativeButton != null) {
			builder.setNegativeButton(negativeButton, negativeAction);
		}
		builder.show();

		return builder;
	}

	public LoadingDialog loadingDialog;

	public LoadingDialog showLoadingDialog(String message)
	{
		// Replaces the stored reference, so dismissLoadingDialog can close only the most recent
		// loading dialog.
		loadingDialog = LoadingDialog.create(activity, message, false, null);

		return loadingDialog;
	}

	public void dismissLoadingDialog()
	{
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	private LoadingDialog waitDialog;

	/**
	 * A null or 0 delay leaves the dialog up until dismissWaitDialog is called. Otherwise it
	 * closes after delayMillis. The timer closes whatever dialog is stored at that moment, which
	 * may be a newer one; onDestroy removes it.
	 */
	public void showWaitDialog(String message, Integer delayMillis)
	{
		waitDialog = LoadingDialog.show(activity, message, false, null);
		if (delayMillis != null && delayMillis != 0) {
			// With this activity as token, onDestroy can cancel the timer. For example,
			// delayMillis 3000 schedules the dismissal at the current uptime plus 3000 ms.
			uiHandler.postAtTime(new Runnable()
			{
				@Override
				public void run()
				{
					dismissWaitDialog();
				}
			}, this, SystemClock.uptimeMillis() + delayMillis);
		}

	}

	public void dismissWaitDialog()
	{
		if (waitDialog != null) {
			waitDialog.dismiss();
		}
	}

	/**
	 * 网络异常提示
	 */
	protected void showNetworkError()
	{
		new CustomDialog.Builder(activity).setTitle(getString(R.string.network_error_title)).setMessage(
					getString(R.string.network_error_message)).setPositiveButton(
					getString(R.string.network_error_settings), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				String action = Settings.ACTION_WIRELESS_SETTINGS;
				// Wi-Fi connections open Wi-Fi settings, mobile connections open data roaming
				// settings, and anything else opens the general wireless settings.
				if (DeviceNetwork.isWifi(activity)) {
					action = Settings.ACTION_WIFI_SETTINGS;
				} else if (DeviceNetwork.isMobileNetwork(activity)) {
					action = Settings.ACTION_DATA_ROAMING_SETTINGS;
				}
				startActivity(new Intent(action));
			}
		}).setNegativeButton(getString(R.string.network_error_cancel), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
			}
		}).show();
	}

	/**
	 * Created when the class loads and bound to that thread's looper; BaseWebActivity posts
	 * through it as well.
	 */
	public static Handler uiHandler = new Handler();
}
