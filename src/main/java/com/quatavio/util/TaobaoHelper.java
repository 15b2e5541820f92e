/*
 * Wraps the Alibaba Baichuan trade and login SDKs. It builds show and taoke parameters and opens
 * item or coupon pages either through AlibcTrade or in BaseWebActivity. It also logs users in and
 * out and reads nick, user id and avatar from the SDK session. Both login and logout update
 * AppConfig's Taobao-authorized flag before calling the given ItemClickListener. When login is
 * required and nobody is logged in, openItem calls login and retries itself from the login
 * listener. One static loadingDialog is shared by login's two progress dialogs and closed through
 * dismissLoading.
 */
package com.quatavio.util;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.ali.auth.third.core.model.Session;
import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.page.AlibcBasePage;
import com.alibaba.baichuan.android.trade.page.AlibcDetailPage;
import com.alibaba.baichuan.android.trade.page.AlibcPage;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;
import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback;
import com.quatavio.base.BaseWebActivity;
import com.quatavio.controllers.LoadingDialog;
import com.quatavio.controllers.TabButton;
import com.quatavio.d.ContentType;
import com.quatavio.f.ItemClickListener;
import com.quatavio.model.AppInfo;
import com.quatavio.model.GoodsInfo;
import com.quatavio.model.UserInfo;
import com.quatavio.others.ShowDetailTradeCallback;
import com.quatavio.shoppingguide.R;

import java.util.HashMap;
import java.util.Map;

public class TaobaoHelper {

	//特殊url地址
	public static final String ORDER_LIST_URL = "https://h5.m.taobao.com/mlapp/olist.html";
	public static final String ORDER_WAIT_PAY_URL = ORDER_LIST_URL + "?tabCode=waitPay";
	public static final String ORDER_WAIT_SEND_URL = ORDER_LIST_URL + "?&tabCode=waitSend";
	public static final String ORDER_WAIT_CONFIRM_URL = ORDER_LIST_URL + "?&tabCode=waitConfirm";
	public static final String ORDER_WAIT_RATE_URL = ORDER_LIST_URL + "?&tabCode=waitRate";
	public static final String ORDER_LIST_MTB_URL = "https://h5.m.taobao.com/awp/mtb/olist.htm?&sta=3";
	public static final String CART_URL = "https://h5.m.taobao.com/mlapp/cart.html";
	public static final String WENDA_MY_URL = "https://h5.m.taobao.com/wendajia/my.html";
	
	public static final int TAB_INDEX_0 = 0;
	public static final int TAB_INDEX_1 = 1;
	public static final int TAB_INDEX_2 = 2;
	public static final int TAB_INDEX_3 = 3;
	public static final int TAB_INDEX_4 = 4;

	public static final String ITEM_URL_PREFIX = "http://item.taobao.com/item.htm?id=";
	public static final String DETAIL_URL_PATH = "h5.m.taobao.com/awp/core/detail.htm";
	public static final String TMALL_DETAIL_URL_PATH = "detail.m.tmall.com/item.htm";
	
	/**
	 * Static and shared across calls; login replaces it each time it shows a dialog, and
	 * dismissLoading closes the one currently stored.
	 */
	private static LoadingDialog loadingDialog;
	
	public static AlibcShowParams createShowParams(OpenType openType) {
		AlibcShowParams showParams = new AlibcShowParams(openType, false);
		showParams.setClientType("taobao_scheme");
		return showParams;
	}
	
	/**
	 * accountId serves as both pid and subPid, with the adzone id taken from AppInfo.getSuffix.
	 * extraParams is always an empty map here, whereas createDefaultTaokeParams fills it only when
	 * an adzone id exists.
	 */
	public static AlibcTaokeParams createTaokeParams(String accountId) {
		AlibcTaokeParams taokeParams = new AlibcTaokeParams();
		taokeParams.setPid(accountId);
		taokeParams.setSubPid(accountId);
		taokeParams.setAdzoneid(AppInfo.getSuffix(accountId));
		
		taokeParams.extraParams = new HashMap<String, String>();
		
		return taokeParams;
	}
	
	
	public static AlibcLogin getLogin() {
		return AlibcLogin.getInstance();
	}
	
	/**
	 * widthSize 2 uses "_300x300", 3 uses "" to remove the size suffix, and any other value uses
	 * "_200x200".
	 */
	public static String replaceImageSize(String imgUrl, int widthSize) {
		Logger.logPrint("替换图片地址-----" + ">" + imgUrl);
		String replaceStr = "_200x200";
        if (widthSize == 2) {
        	replaceStr = "_300x300";
		}else if (widthSize == 3) {
			replaceStr = "";
		}
		
		// The regex replaces everything from the first "_<digits>x<digits>" to the end. For
		// example, "a.jpg_400x400q90.jpg" with widthSize 2 becomes "a.jpg_300x300". A URL without
		// such a suffix is returned unchanged.
		String resizedUrl = imgUrl.replaceAll("_\\d+x\\d+.*", replaceStr);

		Logger.logPrint("替换后-----" + ">" + resizedUrl);
		return resizedUrl;		
	}
	
	public static void addToCart(Activity activity, GoodsInfo goodsInfo) {
		String title = "选择产品分类";
		String labelType = "buy_for_cart";
		
		BaseWebActivity.startGoodsWithTitle(activity, goodsInfo, title, labelType);
    	String stat = goodsInfo.goodsId + "-" + goodsInfo.name;
    	ApiClient.reportEvent(com.alibaba.mtl.log.a_2.getContext(), "addCartsBtn", "goodsName", stat);		
	}
	
	public static void openWenda(Activity activity, GoodsInfo goodsInfo, TabButton wendaBtn) {
		String url = "https://h5.m.taobao.com/wendajia/question.htm?wdjType=1&itemId=" + goodsInfo.taobaoId;
		String title = activity.getString(R.string.product_goods_question);
		String labelType = "subject_taobao";
		BaseWebActivity.startUrl(activity, url, title, labelType);
    	// After the question page opens, the badge is cleared and the stored wenda counter is
    	// incremented.
    	wendaBtn.setBadgeNumber(null);
    	AppConfig.incrementWenDaJia(activity);
		ApiClient.reportEvent(activity, "wendajiaBtn", "wendajia", goodsInfo.goodsId + "-" + goodsInfo.name);		
	}
	
	public static void logout(final Activity activity, final String loginToken, 
			final boolean showToast, final ItemClickListener listener) {
		// Only onSuccess does any work, so the listener is called only when logout succeeds.
		getLogin().logout(new AlibcLoginCallback() {
		    @Override
		    public void onSuccess(int code) {
				if (loginToken != null)
					ApiClient.reportTokenLogin(loginToken);
				
				if (showToast)
					Toast.makeText(activity, R.string.logout_success, Toast.LENGTH_LONG).show();
				// The authorized flag is cleared, the stored user info is replaced by an empty one
				// and synced, and UserInfo is disabled, all before the listener receives the code
				// and a null user.
				AppConfig.setTaobaoAuthorized(activity, false);
				//清空用户信息
				UserInfo userInfo = UserInfo.createEmpty();
				UserInfo.save(activity, userInfo);
				UserInfo.syncToServer();
				UserInfo.enabled = false;
				listener.onSuccess(code, null);
		    }
		    @Override
		    public void onFailure(int code, String msg) {
		    }
		});		
	}
	
	
	public static void login(final Activity activity, final String loginToken, 
			final boolean showToast, boolean showDotProgress, final ItemClickListener listener) {
		loadingDialog = LoadingDialog.show(activity, "正在跳转...", true, null);
		
		getLogin().showLogin(new AlibcLoginCallback(){
		    @Override
		    public void onSuccess(final int code) {
		    	// The "正在跳转..." dialog is closed before the second dialog replaces it in the
		    	// shared field.
		    	dismissLoading();
		    	
				if (showToast)
					Toast.makeText(activity, "登陆成功", Toast.LENGTH_LONG).show();
				if (loginToken != null)
					ApiClient.reportTokenLogin(loginToken);
				
				AppConfig.setTaobaoAuthorized(activity, true);

				// The listener fires only after user info has loaded; the login code is passed as
				// the code argument.
				loadingDialog = LoadingDialog.show(activity, "获取数据中...", true, null);
				ApiClient.loadUserInfo(activity, new UserInfo.Listener() {
					@Override
					public void onChanged(UserInfo userInfo) {
				    	dismissLoading();
				    	listener.onSuccess(code, userInfo);
					}
				});
		    }
		    @Override
		    public void onFailure(int code, String msg) {
		    	dismissLoading();
		    	
		    	if (showToast)
		    		Toast.makeText(activity, "授权登陆失败", Toast.LENGTH_LONG).show();
		    	// The token is reported on failure as well as on success.
		    	if (loginToken != null)
		    		ApiClient.reportTokenLogin(loginToken);
		    	
		    	// Failures reach the listener through onFailure with the SDK code and message.
		    	listener.onFailure(code, msg);
		    }
		});		
	}
	
	public static boolean openItem(final Activity activity, final GoodsInfo goodsInfo, 
			final boolean usePassUrl, final boolean focus) {
		String title = null;
		AlibcBasePage page = null;
		boolean opened = false;
		
		String labelType = "goods";
		
		// The login gate applies only when AppInfo.isLoginOpen() is true. The retry runs only if
		// AppConfig reports the user as authorized, which login's onSuccess sets. This path
		// returns false even when the retry later opens the item.
		if (!getLogin().isLogin() && AppInfo.isLoginOpen()) {
			Toast.makeText(activity, "登录才能查看", Toast.LENGTH_LONG).show();
			TaobaoHelper.login(activity, "TaoBaoUtil_OpenClient", true, false, new ItemClickListener() {
				@Override
				public void onSuccess(int position, UserInfo userInfo) {
					if (AppConfig.isTaobaoAuthorized(activity))
						openItem(activity, goodsInfo, usePassUrl, focus);
				}
				@Override
				public void onFailure(int id, String str) {
				}
			});
		}else {
			// Evaluates as (installed && client open) || usePassUrl, so usePassUrl alone forces
			// the SDK path.
			if (isTaobaoInstalled(activity) && AppInfo.isClientOpen() || usePassUrl) {
				// Goods open a detail page by taobaoId. A coupon with goodsId "0" does the same,
				// and any other coupon opens couponGoodsLink. Any other object type leaves page
				// null.
				if (goodsInfo.objectType == ContentType.Goods) {
					page = new AlibcDetailPage(goodsInfo.taobaoId);
				}else if (goodsInfo.objectType == ContentType.Coupon) {
					if (goodsInfo.goodsId.equals("0")) {
						page = new AlibcDetailPage(goodsInfo.taobaoId);
					}else {
						page = new AlibcPage(goodsInfo.couponGoodsLink);
					}
				}
				AlibcTaokeParams taokeParams = createDefaultTaokeParams();
				Map<String, String> extraParams = createTradeExtras();
				
				// Opens natively with the default taoke params and fixed trade extras;
				// ShowDetailTradeCallback receives the current pid.
				AlibcTrade.show(activity, page, 
						createShowParams(OpenType.Native), taokeParams, 
						extraParams, new ShowDetailTradeCallback(activity, goodsInfo, AppInfo.getPid()));
				// Only this SDK path sets opened to true; the web fallbacks return false.
				opened = true;
			}else if (goodsInfo.objectType == ContentType.Goods) {
				BaseWebActivity.startGoods(activity, goodsInfo, labelType);
			}else if (goodsInfo.objectType == ContentType.Coupon) {
				// The title is "领取优惠券" only when goodsId is "0"; otherwise it stays null.
				title = goodsInfo.goodsId.equals("0") ? "领取优惠券" : title;
				labelType = "receive_coupon";
				BaseWebActivity.startGoodsWithTitle(activity, goodsInfo, title, labelType);
			}
			
	    	// The click is recorded only on the non-login branch, whichever way the item was
	    	// opened.
	    	if (focus)
	    		ApiClient.recordGoodsClick(goodsInfo.goodsId);
		}
		
		return opened;
	}
	

	public static boolean isTaobaoInstalled(Context context) {
		int versionCode = CommonUtils.getVersionCode(context, "com.taobao.taobao"); 		
		// A version code of -1 from CommonUtils.getVersionCode counts as not installed.
		return versionCode != -1;
	}
	
	public static Session getSession() {
		// Starts with a new Session, replaced only when isLogin() is true; an exception keeps the
		// new one.
		Session session = new Session();
		AlibcLogin alibcLogin = TaobaoHelper.getLogin();
		if (alibcLogin != null) {
			try {
				if (alibcLogin.isLogin()) {
					session = alibcLogin.getSession();
				}
			}catch(Exception ex) {
				ex.printStackTrace();
			}
		}
		return session;
	}

	public static String getSuggestUrl(String keyword) {
		String code = "utf-8";
		keyword = CommonUtils.urlEncode(keyword);
		// The host can be overridden with the "shoppingguide.suggest" system property; the keyword
		// is URL-encoded before being appended after q=.
		return System.getProperty("shoppingguide.suggest", "https://suggest.taobao.com") + "/sug?code=" + code + "&q=" + keyword;
	}

	/**
	 * 获取淘宝昵称
	 */
	public static String getNick() {
		Session session = getSession();
		return session.nick;
	}
	
	/**
	 * 获取淘宝用户id
	 */
	public static String getUserId() {
		Session session = getSession();
		if (session.avatarUrl != null) {
			// The user id is taken from the digits after "userId=" in the avatar URL; "" is
			// returned when the session has no avatar URL.
			return CommonUtils.regexGroup(session.avatarUrl, "userId=(\\d+)", 1);
		}else
			return "";
	}
	
	/**
	 * 获取头像地址
	 */
	public static String getAvatarUrl() {
		Session session = getSession();		
		return session.avatarUrl;
	}

	public static AlibcShowParams createH5ShowParams() {
		return createShowParams(OpenType.H5); 
	}
	
	public static AlibcTaokeParams createDefaultTaokeParams() {
		AlibcTaokeParams taokeParams = new AlibcTaokeParams();
		String pid = AppInfo.getPid();
		taokeParams.setPid(pid);
		taokeParams.setSubPid(pid);
		taokeParams.setAdzoneid(AppInfo.getSuffix(pid));
		
		String extraKey = AppInfo.getAdzoneId();
		// The taokeAppkey extra is added only when AppInfo.getAdzoneId() is non-empty; otherwise
		// extraParams is left untouched.
		if (extraKey.length() > 0) {
			taokeParams.extraParams = new HashMap<String, String>();
			taokeParams.extraParams.put("taokeAppkey", extraKey);
		}
		
		return taokeParams;
	}
	
	public static Map<String, String> createTradeExtras() {
		Map<String, String> extraParams = new HashMap<String, String>();
		extraParams.put("isv_code", "appisvcode");
		extraParams.put("channel", "quatavio");
		return extraParams;
	}
	
	private static void dismissLoading() {
		// The null check covers calls made before login has shown any dialog.
		if (loadingDialog != null)
			loadingDialog.dismiss();
	}
}
