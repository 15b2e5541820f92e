/*
 * Holds the server's configuration and publishes it through static getters that read the shared
 * YXApplication.appInfo instance, each with its own built-in default. withDefaults swaps an
 * incomplete parsed record for a new one filled from those getters. checkUpdate and
 * hasNewerVersion compare the remote versionCode with the installed one and with an ignored
 * version kept in preferences, then show an update dialog that may be forced and offers an ignore
 * checkbox only for optional updates.
 */
package com.quatavio.model;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.quatavio.apps.YXApplication;
import com.quatavio.controllers.CustomDialog;
import com.quatavio.util.AppConfig;
import com.quatavio.util.CommonUtils;
import com.quatavio.util.Navigator;
import com.quatavio.shoppingguide.R;

import java.util.ArrayList;
import java.util.List;

/**
 * App configuration as sent by the server. The static getters read YXApplication.appInfo and fall
 * back to built-in values while it is null.
 */
public class AppInfo
{
	/**
	 * Remote version, compared with the installed versionCode in checkUpdate and hasNewerVersion.
	 */
	public int versionCode;
	public String versionName;
	public String updateMemo;
	public String updateLink;
	public String pid;
	public String adzoneId;
	public String picSmall;
	public String picBig;
	public String homePage;

	public String updateTitle;
	public String updateMessage;
	public String url;
	public List<CategoryItem> messages;

	public List<Comment> comments;

	public String imageModulesBackground;
	public String searchUrl;
	public int keywordsCode;
	public String keywordsList;
	public String redPackageModel;
	public int categoryCode;
	public int couponWith;
	public boolean clientOpen;
	public boolean loginOpen;
	public boolean getSearchGoodsComment;
	public boolean showMessage;
	public String okButtonText;
	public String redPackageTitle;
	public String redPackageCopyText;
	public String redPackageMessage;
	public String openAppPkg;
	public double rebateRate;

	public int minVersionCode;			//强制升级最小versionCode值
	public boolean forceUpdateFlag; //强制升级

	private final static String DEFAULT_PID = "YOUR_TAOBAO_PID";
	private final static String DEFAULT_ADZONE = "YOUR_ADZONE_ID";

	public AppInfo()
	{
	}

	/**
	 * Returns info itself when pid and picSmall are both non-empty. Otherwise it returns a new
	 * record, and every field of info is dropped, so a record with an empty pid also loses its
	 * versionCode. info must not be null, because its fields are read directly.
	 */
	public static AppInfo withDefaults(AppInfo info)
	{
		AppInfo result = info;
		if (info.pid == null
					|| info.pid.length() == 0
					|| info.picSmall == null
					|| info.picSmall.length() == 0) {
			result = new AppInfo();
			result.versionName = "1.0";
			result.versionCode = 1;

			// These defaults still come from appInfo when it is loaded, and from constants only
			// when it is not.
			result.pid = AppInfo.getPid();
			result.adzoneId = AppInfo.getAdzoneId();
			result.picSmall = AppInfo.getPicSmallSuffix();
			result.picBig = AppInfo.getPicBigSuffix();
			result.homePage = AppConfig.getMyHtmlUrl(1);
			result.updateTitle = "";
			result.updateMessage = "";
			result.url = "";
			result.searchUrl = "";
			result.clientOpen = false;
			result.loginOpen = false;
			result.getSearchGoodsComment = false;
			// couponWith is 0 here, while getCouponWith returns 2 when appInfo is null.
			result.couponWith = 0;
			result.rebateRate = 0.3;
			result.showMessage = false;
			result.comments = new ArrayList<Comment>();
			result.messages = new ArrayList<CategoryItem>();
		}

		return result;
	}

	public static String getHomePage()
	{
		return (YXApplication.appInfo == null) ?
				   AppConfig.getMyHtmlUrl(1) : YXApplication.appInfo.homePage;
	}

	public static String getPicSmallSuffix()
	{
		return (YXApplication.appInfo == null) ? "_200x200q50.jpg" : YXApplication.appInfo.picSmall;
	}

	public static String getPicBigSuffix()
	{
		return (YXApplication.appInfo == null) ? "_400x400q50.jpg" : YXApplication.appInfo.picBig;
	}

	/**
	 * Returns the text after the last underscore; for "a_b_c.jpg" lastIndexOf gives 3, so the
	 * result is "c.jpg". With no underscore, lastIndexOf gives -1 and the whole string comes back.
	 */
	public static String getSuffix(String strGoods)
	{
		return strGoods.substring(strGoods.lastIndexOf("_") + 1, strGoods.length());
	}

	public static String getPid()
	{
		return (YXApplication.appInfo == null) ? DEFAULT_PID : YXApplication.appInfo.pid;
	}

	public static String getAdzoneId()
	{
		return (YXApplication.appInfo == null) ? DEFAULT_ADZONE : YXApplication.appInfo.adzoneId;
	}

	public static boolean isClientOpen()
	{
		return (YXApplication.appInfo == null) ? false : YXApplication.appInfo.clientOpen;
	}

	/**
	 * Unlike isClientOpen, this returns true while appInfo is null.
	 */
	public static boolean isLoginOpen()
	{
		return (YXApplication.appInfo == null) ? true : YXApplication.appInfo.loginOpen;
	}

	public static int getCategoryCode()
	{
		return (YXApplication.appInfo == null) ? 1 : YXApplication.appInfo.categoryCode;
	}

	/**
	 * The same default is used when appInfo is null and when its value is null or empty.
	 */
	public static String getImageModulesBackground()
	{
		return (YXApplication.appInfo == null)
			? "#77FFFFFF"
			: (YXApplication.appInfo.imageModulesBackground == null || YXApplication.appInfo.imageModulesBackground.length() == 0) ?
				  "#77FFFFFF" : YXApplication.appInfo.imageModulesBackground;
	}

	public static String getSearchUrl()
	{
		return (YXApplication.appInfo == null) ? "" : YXApplication.appInfo.searchUrl;
	}

	public static int getCouponWith()
	{
		return (YXApplication.appInfo == null) ? 2 : YXApplication.appInfo.couponWith;
	}

	public static double getRebateRate()
	{
		return (YXApplication.appInfo == null) ? 0.3 : YXApplication.appInfo.rebateRate;
	}

	public static boolean isGetSearchGoodsComment()
	{
		return (YXApplication.appInfo == null) ? false : YXApplication.appInfo.getSearchGoodsComment;
	}

	/**
	 * The fallback is a new empty list on each call, so changes to it are not kept. Once appInfo
	 * is loaded, its stored list is returned as is.
	 */
	public static List<Comment> getComments()
	{
		return (YXApplication.appInfo == null) ? new ArrayList<Comment>() : YXApplication.appInfo.comments;
	}

	public static List<CategoryItem> getMessages()
	{
		return (YXApplication.appInfo == null) ? new ArrayList<CategoryItem>() : YXApplication.appInfo.messages;
	}

	/**
	 * appInfo must be loaded whenever hasRemoteUpdate is true, because its fields are read
	 * without a null check. hasNewerVersion returns false when appInfo is null.
	 */
	public static void checkUpdate(final Activity activity, boolean isShowPreferential, boolean hasRemoteUpdate)
	{
		int versionCode = CommonUtils.getVersionCode(activity, activity.getPackageName());
		boolean remoteUpdate = false;
		// A remote update counts whenever the server version is newer than the installed one; the
		// ignoreUpdate value that hasNewerVersion applies is not checked here.
		if (hasRemoteUpdate) {
			if (YXApplication.appInfo.versionCode > versionCode) {
				remoteUpdate = true;
			}
		}
		if (AppInfo.hasNewerVersion(activity) || remoteUpdate) {
			boolean update = false;
			// An update is forced only when the server sets forceUpdateFlag and the installed
			// version is at or below minVersionCode; with minVersionCode 5, installs 5 and lower
			// are forced but 6 is not.
			if (YXApplication.appInfo.forceUpdateFlag && YXApplication.appInfo.minVersionCode >= versionCode) {
				update = true;
			}
			String updateMemo = YXApplication.appInfo.updateMemo;
			if (update) {
				// Forced updates get an extra paragraph appended to the memo.
				updateMemo += "\n\n旧版本存在安全漏洞，需强制更新，更新后可获得更好地服务。";
			}

			CustomDialog.Builder builder = new CustomDialog.Builder(activity).setIconRes(
						R.mipmap.update_version_icon).setTitle("发现了新版本").setMessage(updateMemo).setPositiveButton(
						"马上更新", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					Navigator.openExternalUri(activity, YXApplication.appInfo.updateLink);
				}
			});

			// A forced dialog turns off cancelable and cancel-on-outside-touch and has no cancel
			// button; the market button moves into the negative slot. An optional update keeps it
			// in the neutral slot and adds a cancel button.
			if (update) {
				builder.setCancelable(false);
				builder.setCancelOnTouchOutside(false);
				builder.setNegativeButton("市场更新", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						CommonUtils.openMarketPage(activity);
					}
				});
			} else {
				builder.setNeutralButton("市场更新", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						CommonUtils.openMarketPage(activity);
					}
				});
				builder.setNegativeButton("取消", null);
			}
			//ignoreUpdate
			if (remoteUpdate == false && update == false) {
				builder.setCustomView(CustomDialog.createCheckBox(activity, "忽略此版本更新",
							new CompoundButton.OnCheckedChangeListener()
				{
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
					{
						if (isChecked) {
							AppConfig.savePreferenceInt(activity, "ignoreUpdate", YXApplication.appInfo.versionCode);
						} else {
							AppConfig.savePreferenceInt(activity,
										"ignoreUpdate",
										YXApplication.appInfo.versionCode - 1);
						}
					}
				}));
			}
			builder.show();
		} else {
			// isShowPreferential only controls the up-to-date toast shown when there is nothing to
			// offer.
			if (isShowPreferential) {
				Toast.makeText(activity, "已经是最新版了", Toast.LENGTH_LONG).show();
			}
		}
	}

	public static boolean hasNewerVersion(Context context)
	{
		// ignoreUpdate is the value the checkbox in checkUpdate writes.
		int ignoreVersionCode = AppConfig.getIntPreference(context, "ignoreUpdate");
		int versionCode = CommonUtils.getVersionCode(context, context.getPackageName());
		// True only when appInfo is loaded and its versionCode is above both the installed and the
		// ignored version; remote 12, installed 10 and ignored 12 give false.
		if (YXApplication.appInfo != null && YXApplication.appInfo.versionCode > versionCode
					&& YXApplication.appInfo.versionCode > ignoreVersionCode) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public String toString()
	{
		// Prints only the version, update link and memo, pid and picture fields.
		return "AppInfo{" +
				   "versionName='" + versionName + '\'' +
				   ", versionCode=" + versionCode +
				   ", updateMemo='" + updateMemo + '\'' +
				   ", pid='" + pid + '\'' +
				   ", updateLink='" + updateLink + '\'' +
				   ", picSamll='" + picSmall + '\'' +
				   ", picBig='" + picBig + '\'' +
				   '}';
	}
}
