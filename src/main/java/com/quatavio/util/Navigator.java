/*
 * Opens app screens, in-app web pages, external URIs and prompt dialogs from model objects or
 * address strings. Model objects are routed by content type: goods and coupons go to a showcase
 * activity, and subjects go to a subject screen or a web page depending on jump type, so
 * openItemRef ends in openGoodsInfo or openSubjectInfo. Address strings pass through
 * openUrlOrFunction, which keeps http addresses in the app's web view and hands everything else to
 * handleUrlScheme, with an update prompt when nothing matches. Screen launches start from
 * newIntentFor, and the thrift-mode and rating dialogs remember the user's answer in AppConfig
 * preferences.
 */
package com.quatavio.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.quatavio.base.BaseWebActivity;
import com.quatavio.controllers.CustomDialog;
import com.quatavio.controllers.GestureSwitchPreference;
import com.quatavio.d.ContentType;
import com.quatavio.d.JumpType;
import com.quatavio.model.AppInfo;
import com.quatavio.model.CategoryItem;
import com.quatavio.model.GoodsInfo;
import com.quatavio.model.SubjectInfo;
import com.quatavio.model.TopPictureInfo;
import com.quatavio.shoppingguide.ApplicationSettings;
import com.quatavio.shoppingguide.FeedbackActivity;
import com.quatavio.shoppingguide.HistoryRecordActivity;
import com.quatavio.shoppingguide.InntroductionActivity;
import com.quatavio.shoppingguide.ProductShowcaseActivity;
import com.quatavio.shoppingguide.R;
import com.quatavio.shoppingguide.SearchCouponActivity;
import com.quatavio.shoppingguide.SearchGoodsActivity;
import com.quatavio.shoppingguide.ShoppingGuideMainActivity;
import com.quatavio.shoppingguide.ShowDetailWebView;
import com.quatavio.shoppingguide.ShowMessageDetailsActivity;
import com.quatavio.shoppingguide.SubjectGoodsDetail;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 负责打开指定的页面或者URL的工具类
 */
public class Navigator {
	
	/**
	 * 界面跳转，商品搜索界面
	 */
	public static void openSearchGoods(final Activity activity) {
		// A search URL beginning with "http" is opened as a search web page. getSearchUrl must not
		// return null.
		boolean isWebPage = AppInfo.getSearchUrl().startsWith("http");
		if(isWebPage) {
			openWebPageWithSource(activity, AppInfo.getSearchUrl(), "搜索商品", "search_url");
			return;
		}
		// Any other search URL, including an empty one, opens the native search screen in a new
		// task.
		openSearchGoodsFromContext(activity);
	}
	
	public static void openProductPage(Activity activity, int productId) {
		// The page URL is built by AppConfig from the product id and tagged with the us_page
		// source.
		ShowDetailWebView.startUrl(activity, AppConfig.getMyHtmlUrl(productId), null, "us_page");
	}
	
	public static void showThriftModeDialog(final Activity activity, final DialogInterface.OnClickListener listener) {
		boolean pushThriftModeOn = ApplicationSettings.isPushThriftModeOn(activity);
		boolean isMobileNetwork = DeviceNetwork.isMobileNetwork(activity);
		boolean isIgnoreCheck = AppConfig.getBooleanPreference(activity, "isIgnoreThriftModeTips");
		// The dialog appears only when thrift mode is off, the active network is mobile and the
		// opt-out box was never ticked; when thrift mode is already on over mobile data, only the
		// toast below is shown.
		if(!pushThriftModeOn && isMobileNetwork && isIgnoreCheck == false){
			// Ticking or unticking saves the opt-out preference at once, whichever button later
			// closes the dialog.
			CheckBox checkBox = CustomDialog.createCheckBox(activity, "不再显示此提示框", new CompoundButton.OnCheckedChangeListener() {
					
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if(isChecked) {
							AppConfig.savePreferenceBoolean(activity, "isIgnoreThriftModeTips", true);
						}else {
							AppConfig.savePreferenceBoolean(activity, "isIgnoreThriftModeTips", false);
						}
					}
				});
			CustomDialog.Builder builder = new CustomDialog.Builder(activity)
			.setTitle("省流量模式")
			.setMessage("您当前使用的是移动网络，\n您是否开启省流量模式？")
			.setPositiveButton("开启", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Turns thrift mode on by writing the flag into the preferences file named by
					// GestureSwitchPreference.buildPrefsName; the caller's listener and the
					// confirmation toast run only when a listener was passed.
					SharedPreferences preferences = AppConfig.getPreferences(activity, GestureSwitchPreference.buildPrefsName(activity));
					SharedPreferences.Editor editor = preferences.edit();
					editor.putBoolean("settings_key_push_thrift_mode", true);
					editor.commit();
					if(listener != null) {
						listener.onClick(dialog, which);
						Toast.makeText(activity, "省流量模式已启用", Toast.LENGTH_LONG).show();
					}
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
				}
			
			})
			.setCancelable(false);
			builder.setCustomView(checkBox);
			builder.show();
		}
		if(pushThriftModeOn && isMobileNetwork){
			Toast.makeText(activity, "省流量模式已启用", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * goodsInfo must not be null, since it is logged first. Goods and coupons open the showcase
	 * with the item and, if given, the related list; that list is cast to Serializable, so it must
	 * be a serializable List such as ArrayList. The goodsShow event joins the two ids with a
	 * hyphen, so ids 12 and 345 give "12-345". Any other content type opens nothing.
	 */
	public static void openGoodsInfo(final Activity activity, final GoodsInfo goodsInfo, List<GoodsInfo> relateGoodsList) {
		Logger.logPrint("goodsInfo = " + goodsInfo.toString());
		if (goodsInfo.objectType == ContentType.Goods || goodsInfo.objectType == ContentType.Coupon) {
			Intent intent = newIntentFor(activity, ProductShowcaseActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("GoodsInfo", goodsInfo);
			if(relateGoodsList != null)
				bundle.putSerializable("GoodsInfoList", (Serializable)relateGoodsList);
			intent.putExtras(bundle);
			activity.startActivity(intent);
			ApiClient.reportEvent(activity, "goodsShowStat", "goodsShow", goodsInfo.goodsId + "-" + goodsInfo.taobaoId);
		} else if (goodsInfo.objectType == ContentType.Subject) {
			SubjectInfo subjectInfo = new SubjectInfo();
			subjectInfo.subjectType = goodsInfo.subjectType;
			subjectInfo.id = goodsInfo.subjectId;
			subjectInfo.title = goodsInfo.name;
			subjectInfo.link = goodsInfo.subjectLink;
			openSubjectInfo(activity, subjectInfo);
		}
	}
	
	/**
	 * subjectInfo must not be null, as it is logged before any check; jump types other than the
	 * three handled below open nothing.
	 */
	public static void openSubjectInfo(final Activity activity, SubjectInfo subjectInfo) {
		Logger.logPrint("subjectInfo ->" + subjectInfo.toString());
		// 如果是普通专题就采用sid打开
		if (subjectInfo.subjectType == JumpType.NORMAL) {
			Intent intent = newIntentFor(activity, SubjectGoodsDetail.class);
			intent.putExtra("sid", subjectInfo.id);
			intent.putExtra("subjectTitle", subjectInfo.title);
			intent.putExtra("subjectMemo", subjectInfo.memo);
			intent.putExtra("subjectLogo", subjectInfo.showImage);
			activity.startActivity(intent);
		} else if (subjectInfo.subjectType == JumpType.LINK){
			ShowDetailWebView.startUrl(activity, subjectInfo.link, null, "subject_web");
			if(subjectInfo.id != null) {
				ApiClient.recordSubjectClick(subjectInfo.id);
			}
		} else if (subjectInfo.subjectType == JumpType.TAOBAOLINK) {
			ShowDetailWebView.startUrl(activity, subjectInfo.link, subjectInfo.title, "subject_taobao");
			ApiClient.recordSubjectClick(subjectInfo.id);
		}
	}
	
	/**
	 * Goods and coupons both become a GoodsInfo through fromRaw with an empty related list;
	 * subjects copy jump type, id, title and link into a fresh SubjectInfo before delegating.
	 */
	public static void openItemRef(final Activity activity, TopPictureInfo item) {
		if (item.objectType == ContentType.Goods) 
		{
			openGoodsInfo(activity, GoodsInfo.fromRaw(item), new ArrayList<GoodsInfo>());
		} else if (item.objectType == ContentType.Subject) {
			SubjectInfo subjectInfo = new SubjectInfo();
			subjectInfo.subjectType = item.subjectType;
			subjectInfo.id = item.subjectId; // 专题id
			subjectInfo.title = item.name;
			subjectInfo.link = item.subjectLink;
			openSubjectInfo(activity, subjectInfo);
		} else if (item.objectType == ContentType.Coupon) {
			openGoodsInfo(activity, GoodsInfo.fromRaw(item), new ArrayList<GoodsInfo>());
		}
	}
	
	public static void startActivityOf(final Activity activity, Class<?> cls) {
		Intent intent = newIntentFor(activity, cls);
		Bundle bundle = new Bundle();
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}
	
	/**
	 * addr must not be null. Any address starting with http, including https, stays in the app;
	 * anything else goes to handleUrlScheme, and an address none of its branches recognise brings
	 * up the update prompt, whose positive button calls AppInfo.checkUpdate.
	 */
	public static void openUrlOrFunction(final Activity activity, String addr) {
		if (addr.startsWith("http")) {
			//应用内打开
			openWebPageInSelf(activity, addr);
		} else {
			boolean success = Navigator.handleUrlScheme(activity, addr);
			if (success) {
				Logger.logPrint("打开功能->" + addr);
			}else{
				DialogInterface.OnClickListener positiveAction = new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which) {
						AppInfo.checkUpdate(activity, true, true);
					}
				};
				DialogInterface.OnClickListener negtiveAction = new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which) {
					}
				};
				new CustomDialog.Builder(activity)
				.setIconRes(R.mipmap.ic_launcher)
				.setTitle("提示")
				.setMessage("此版本不支持该功能，请升级到最新版。\n最新版增加了非常多功能，建议您更新。")
				.setPositiveButton("更新", positiveAction)
				.setNegativeButton("取消", negtiveAction)
				.setCancelable(false)
				.show();	
			}
		}
	}
	
	public static void openWebPageTitled(Activity activity, String url, String title) {
		openWebPageWithSource(activity, url, title, "us_page");
	}
	
	/**
	 * eventSource tags the page for ShowDetailWebView; the callers here use us_page for plain
	 * pages, search_url for search and subject_web or subject_taobao for subjects.
	 */
	public static void openWebPageWithSource(Activity activity, String url, String title, String eventSource) {
		ShowDetailWebView.startUrl(activity, url, title, eventSource);
	}
	
	public static void openSearchGoodsFromContext(Context context) {
		startActivityNewTask(context, SearchGoodsActivity.class);
	}
	
	public static void openMessageDetail(Context context, CategoryItem messageItem) {
		Intent intent = newIntentFor(context, ShowMessageDetailsActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("NewMessageInfo", messageItem);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}
	
	/**
	 * FLAG_ACTIVITY_NEW_TASK is what allows a non-Activity Context to start an activity; setFlags
	 * replaces any flags already on the intent.
	 */
	public static void startActivityNewTask(Context context, Class<?> cls) {
		Intent intent = newIntentFor(context, cls);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	/**
	 * ACTION_VIEW leaves the choice of app to the system; a failure, such as no app handling the
	 * URI, is printed and otherwise ignored.
	 */
	public static void openExternalUri(Context context, String uriString) {
		try {
			Uri uri = Uri.parse(uriString); 
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void openIntroduction(Context context, boolean isSplash) {
		Intent intent = newIntentFor(context, InntroductionActivity.class);
		intent.putExtra("isSplash", isSplash);
		context.startActivity(intent);
	}
	
	/**
	 * Shown once the use count exceeds 5, i.e. from a count of 6, and only until the user answers:
	 * both buttons set marketScore, so it is not shown again afterwards. Declining also finishes
	 * the activity when isClose is true. Returns true only when the dialog was shown.
	 */
	public static boolean showMarketScoreDialog(final Activity activity, final boolean isClose) {
		boolean result = false;
		int count = AppConfig.getUseCount(activity);
		boolean isScore = AppConfig.getBooleanPreference(activity, "marketScore");
		if(!isScore && count > 5) {
			// 提示评论
			final DialogInterface.OnClickListener positiveAction = new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which) {
					CommonUtils.openMarketPage(activity);
					AppConfig.savePreferenceBoolean(activity, "marketScore", true);
				}
			};
			DialogInterface.OnClickListener negtiveAction = new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which) {
					AppConfig.savePreferenceBoolean(activity, "marketScore", true);
					if(isClose) {
						activity.finish();
					}
				}
			};
			new CustomDialog.Builder(activity)
			.setIconRes(R.mipmap.ic_launcher)
			.setTitle("亲，给个好评")
			.setMessage("亲，去市场给个好评吧，我们会更加努力为您挑选商品。")
			.setPositiveButton("去评论", positiveAction)
			.setNegativeButton("残忍拒绝", negtiveAction)
			.setCancelable(false)
			.show();	
			result = true;
		}
		return result;
	}
	
	/**
	 * Builds an explicit intent for cls with no extras or flags; the screen-opening helpers here
	 * all start from it.
	 */
	public static Intent newIntentFor(Context context, Class<?> cls) {
		Intent intent = new Intent();
		intent.setClass(context, cls);
		return intent;
	}
	
	public static void openFeedback(Context context) {
		startActivityNewTask(context, FeedbackActivity.class);
	}
	
	private static boolean handleFunctionUrl(Activity activity, String addr){
		boolean handled = true;
		if(addr.equalsIgnoreCase("function://openFeedback")) {
			Navigator.openFeedback(activity);
		} else if(addr.equalsIgnoreCase("function://openSign")) {
			BaseWebActivity.startUrl(activity, AppConfig.getSignUrl(), null, "us_page");
		} else if(addr.equalsIgnoreCase("function://openMyPoint")) {
			BaseWebActivity.startUrl(activity, AppConfig.getUserPointsFlowUrl(), null, "us_page");
		} else if(addr.equalsIgnoreCase("function://openWithdrawRecord")){
			BaseWebActivity.startUrl(activity, AppConfig.getUserDrawMoneyUrl(), null, "us_page");
		} else if(addr.equalsIgnoreCase("function://openSearchGoods")) {
			Navigator.openSearchGoods(activity);
		} else if(addr.equalsIgnoreCase("function://openRebateOrders")) {
			BaseWebActivity.startUrl(activity, AppConfig.getRebateOrdersUrl(), null, "us_page");
		} else if(addr.equalsIgnoreCase("function://openInviteOrders")) {
			BaseWebActivity.startUrl(activity, AppConfig.getInviteOrdersUrl(), null, "us_page");
		} else if(addr.equalsIgnoreCase("function://openSearchCoupon")) {
			SearchCouponActivity.start(activity, true);
		} else {
			handled = false;
		}
		return handled;
	}
	
	public static boolean handleUrlScheme(Activity activity, String addr) {
		boolean handled = true;
		if(handleFunctionUrl(activity, addr)) {
			Logger.logPrint("open function->" + addr);
		} else if (addr.startsWith("tel:")) {
			Navigator.openExternalUri(activity, addr);
		} else if (addr.startsWith("mqqopensdkapi:")) {
			Navigator.openExternalUri(activity, addr);
		} else if (addr.startsWith("openselfbrower://")) {
			String url = addr.replace("openselfbrower://", "");
			Navigator.openWebPageInSelf(activity, url);
		} else if (addr.startsWith("openbrowser://")) {
			String url = addr.replace("openbrowser://", "");
			Navigator.openExternalUri(activity, url);
		} else {
			handled = false;
		}
		return handled;
	}
	
	/**
	 * Goes through openWebPageTitled, so the page gets a null title and the us_page source.
	 */
	public static void openWebPageInSelf(Activity activity, String url) {
		Navigator.openWebPageTitled(activity, url, null);
	}
	
	public static void openHistory(final Context context) {
		startActivityNewTask(context, HistoryRecordActivity.class);
	}
	
	public static void openMainGuide(final Context context) {
		startActivityNewTask(context, ShoppingGuideMainActivity.class);
	}
}
