/*
 * Runs the app's main screen: a bar of five tab buttons whose fragments are created on first use,
 * then hidden and shown in R.id.main_content. onCreate registers the reload receiver, selects tab
 * 0 and schedules startup work one second later: sign-in tips, an identity dialog, a permission
 * check, then loadMainData, which refreshes config off the UI thread and shows prompts, the red
 * packet dialog and any goods passed in the launch intent. currentTab and four per-tab refresh
 * flags are shared by switchToTab, selectTab, onResume and reloadAfterLogin. A "changeTabTile"
 * broadcast or the thrift-mode dialog sets those flags so tabs rebuild their fragments. Pressing
 * back twice within 2000 ms exits.
 */
package com.quatavio.shoppingguide;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.ali.auth.third.ui.context.CallbackContext;
import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.umeng.analytics.MobclickAgent;
import com.quatavio.apps.YXApplication;
import com.quatavio.base.BaseActivity;
import com.quatavio.base.BaseWebActivity;
import com.quatavio.controllers.CommentPromptDialog;
import com.quatavio.controllers.CustomDialog;
import com.quatavio.controllers.IdentityDialog;
import com.quatavio.controllers.LoadingDialog;
import com.quatavio.controllers.MessagePromptDialog;
import com.quatavio.controllers.TabButton;
import com.quatavio.f.ItemClickListener;
import com.quatavio.fragment.CategoryFragment;
import com.quatavio.fragment.HomeFragment;
import com.quatavio.fragment.MyTabFragment;
import com.quatavio.fragment.SubjectTabFragment;
import com.quatavio.model.AppInfo;
import com.quatavio.model.GoodsInfo;
import com.quatavio.model.PageInfo;
import com.quatavio.model.UserInfo;
import com.quatavio.util.ApiClient;
import com.quatavio.util.AppConfig;
import com.quatavio.util.CommonUtils;
import com.quatavio.util.DensityUtil;
import com.quatavio.util.ImageViewFactory;
import com.quatavio.util.Logger;
import com.quatavio.util.Navigator;
import com.quatavio.util.PermissionHelper;
import com.quatavio.util.SharePoster;
import com.quatavio.util.TaobaoHelper;

import java.util.ArrayList;

/**
 * uiHandler is not declared here, so it is inherited from BaseActivity; all delayed work below is
 * posted through it.
 */
public class ShoppingGuideMainActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Tab indexes used by onClick, selectTab and notifyTabHidden: homeTab 0, categoryTab 1,
	 * couponTab 2, subjectTab 3, myTab 4.
	 */
	TabButton homeTab;
	TabButton categoryTab;
	TabButton couponTab;
	TabButton subjectTab;
	TabButton myTab;
	
	private FragmentManager fragmentManager;
	
	/**
	 * Each fragment stays null until its tab is first selected. couponFragment is a second
	 * HomeFragment, told apart only by the "type" argument (4 instead of 0).
	 */
	HomeFragment homeFragment;
	HomeFragment couponFragment;
	SubjectTabFragment subjectFragment;
	MyTabFragment myFragment;
	CategoryFragment categoryFragment;
	
	/**
	 * -1 means no tab is selected: the first switchToTab(0) is not skipped as a repeat, and
	 * notifyTabHidden(-1) matches no case. reloadAfterLogin also sets it back to -1 to force a
	 * reselect.
	 */
	private int currentTab = -1;
	
	/**
	 * Set by reloadAfterLogin and cleared in selectTab the next time that tab is shown, which
	 * removes the old fragment and builds a new one. The subject tab has no flag, so its fragment
	 * is never rebuilt.
	 */
	private boolean homeNeedsRefresh = false;
	private boolean couponNeedsRefresh = false;
	private boolean categoryNeedsRefresh = false;
	private boolean myNeedsRefresh = false;
	
	TabTitleReceiver tabTitleReceiver;
	private Activity activity;
	
	/**
	 * Checked by the delayed startup runnable so it does nothing once onDestroy has run.
	 */
	private boolean destroyed = false;
	private LoadingDialog goodsParsingDialog;
	/**
	 * Set when the user cancels the goods parsing dialog; openGoodsFromIntent reads it once and
	 * clears it.
	 */
	private boolean goodsLoadCancelled = false;
	/**
	 * Starting at 0 makes the first back press always show the toast, since now - 0 exceeds 2000.
	 */
	private long lastBackPressTime = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopping_guide_main);
		
		YXApplication.initTradeSdk(this.getApplication());
		YXApplication.initImages(this);
		ApiClient.clearCache(false);
		// Must run before initViews: it sets activity, which the delayed startup work and the
		// dialogs use.
		initReceiver();
		initViews();
		setSwipeBackEnabled(false);
		
		MobclickAgent.setDebugMode(true);
		MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (tabTitleReceiver != null)
			unregisterReceiver(tabTitleReceiver);
		
		ApiClient.clearCache(true);
		YXApplication.initReportPending = true;
		YXApplication.appReady = false;
		
		AlibcTradeSDK.destory();
		// Set last in onDestroy; the one-second startup runnable may still be queued and checks
		// this flag.
		destroyed = true;
	}
	
	private void initViews() {
		// 初始化底部选项卡
		homeTab = (TabButton) findViewById(R.id.homeTabButton);
		categoryTab = (TabButton) findViewById(R.id.towyuanTabButton);
		couponTab = (TabButton) findViewById(R.id.couponTabButton);
		// The coupon tab is hidden, yet it still gets a click listener and a first-launch badge,
		// and index 2 keeps its own branch in selectTab.
		couponTab.setVisibility(View.GONE);
		subjectTab = (TabButton) findViewById(R.id.subjectTabButton);
		myTab = (TabButton) findViewById(R.id.myTabButton);
		
		homeTab.setOnClickListener(this);
		categoryTab.setOnClickListener(this);
		couponTab.setOnClickListener(this);
		subjectTab.setOnClickListener(this);
		myTab.setOnClickListener(this);
		
		fragmentManager = getSupportFragmentManager();
		
		// 第一次启动时选中第0个tab
		switchToTab(0);
		
		scheduleStartup();
	}
	
	private void scheduleStartup() {
		// Runs on the UI thread 1000 ms after onCreate, so the dialogs open after the first tab is
		// laid out.
		uiHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if (destroyed) return;
				
				// The returned count includes this launch, so count 1 means first launch; only
				// then the coupon tab gets its badge, a further 1500 ms later.
				int count = AppConfig.incrementUseCount(activity);
				if (count == 1) {
					uiHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							couponTab.setBadgeNumber(TabButton.NIL_BADGE_TAG);
						}
					}, 1500);
				}
				
				showSignInTips(activity);
				Logger.logPrint("count = " + count);
				
				// No stored identity (id -1 or no icon) opens the chooser. isCancel is ignored, so
				// startup continues whether or not the user picks one.
				PageInfo pageInfo = IdentityDialog.getIdentity(activity);
				if (pageInfo.id == -1 || pageInfo.iconUrl == null) {
					IdentityDialog.showDialog(activity, new IdentityDialog.IdentityListener() {
						@Override
						public void onIdentitySelected(PageInfo identity, boolean isCancel) {
							checkPermissionsAndStart(true);
						}
					});
				} else 
					checkPermissionsAndStart(true);
				
				// Runs right after the dialog is shown, without waiting for the user's choice.
				ApiClient.resendPendingStats();
			}
		}, 1000);
	}
	
	private void loadMainData() {
		// Shown before the thread starts, so the parsing dialog is up while the config request
		// runs.
		showGoodsParsingDialog();
		new Thread(new Runnable() { //子线程运行 并在ui线程更新
			
			@Override
			public void run() {
				// Runs on the background thread; everything after it touches views or dialogs, so
				// it is posted back with runOnUiThread.
				ApiClient.refreshAppConfig();

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						final int useCount = AppConfig.getUseCount(activity);
						// The daily reminder broadcast starts from the sixth launch (useCount 6).
						if (useCount > 5) {
							AppConfig.sendRemindEverydayBroadcast(activity);
						}
						
						if (AppInfo.hasNewerVersion(activity)) {
							// The badge stays until tab 4 is selected, where selectTab clears it.
							myTab.setBadgeNumber("1");
							AppInfo.checkUpdate(activity, false, false);
						}
						
						CommentPromptDialog.show(activity);
						MessagePromptDialog.show(activity);
						
						Navigator.showThriftModeDialog(activity, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Confirming the thrift-mode dialog reloads the tabs the same way
								// a login broadcast does.
								reloadAfterLogin(activity);
							}
						});
						
						showRedPacketDialog(useCount);
						
						openGoodsFromIntent();
					}
				});
			}
		}).start();
	}
	
	/**
	 * goodsParsingDialog is only created when the launch intent has isOpenGoods; otherwise it
	 * stays null.
	 */
	private void showGoodsParsingDialog() {
		boolean isOpenGoods = getIntent().getBooleanExtra("isOpenGoods", false);
		if (!isOpenGoods) return;
		
		goodsParsingDialog = LoadingDialog.show(activity, "正在解析商品信息...", true, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				goodsLoadCancelled = true;
			}
		});
	}
	
	/**
	 * Reads the same isOpenGoods extra that created goodsParsingDialog, so when it passes the
	 * dialog exists and is dismissed below.
	 */
	private void openGoodsFromIntent() {
		if (goodsLoadCancelled) {
			goodsLoadCancelled = false; // 重置
			return;
		}
		
		boolean isOpenGoods = getIntent().getBooleanExtra("isOpenGoods", false);
		if (!isOpenGoods) return;
		
		// Waits 1500 ms before opening the goods page, then dismisses the dialog 1000 ms after
		// that, about 2.5 s in all.
		uiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Uri uri = getIntent().getData();
				if (uri != null) {
					String goodsId = uri.getQueryParameter("goodsId");
					String taobaoId = uri.getQueryParameter("taobaoId");
					String objType = uri.getQueryParameter("objType");
					GoodsInfo goodsInfo = GoodsInfo.fromTypedId(goodsId, taobaoId, objType);
					// goodsId "-1" means the goods are not looked up by id; the GoodsInfo passed
					// as a serializable extra replaces the one built from the query.
					if (goodsId.equals("-1")) {
						goodsInfo = (GoodsInfo) getIntent().getExtras().getSerializable("GoodsInfo");
						if (AppInfo.isGetSearchGoodsComment())
							goodsInfo.commentCount = goodsInfo.sellCounts;
					}
					// The list handed to openGoodsInfo is always empty here.
					ArrayList<GoodsInfo> goodsList = new ArrayList<>();
					Navigator.openGoodsInfo(activity, goodsInfo, goodsList);
				}
				
				// Dismissed even when the URI is null and no page was opened.
				uiHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						goodsParsingDialog.dismiss();
					}
				}, 1000);
			}
		}, 1500);
	}
	
	/**
	 * Shows the red packet dialog at most once per tag. The tag is redPackageCopyText +
	 * redPackageMessage, and the "_everyday" kinds also append today's date, so they reappear once a
	 * day. An unknown redPackageModel never shows the dialog.
	 */
	private void showRedPacketDialog(int useCount) {
		// 使用次数不超过2次或不显示优惠券时不弹出
		if (useCount <= 2) return;
		final AppInfo appInfo = YXApplication.appInfo;
		if (!appInfo.showMessage) return;
		
		// When openAppPkg is set and getVersionCode returns -1 for it, no dialog is shown.
		if (appInfo.openAppPkg.length() > 0 && 
				CommonUtils.getVersionCode(activity, appInfo.openAppPkg) == -1) 
			return;
		
		// Holds the hash of the last tag shown, stored as an int.
		int savedTag = AppConfig.getIntPreference(activity, "redPackageTag");
		
		String tag = appInfo.redPackageCopyText;
		if (appInfo.redPackageModel.equals("app_once")) {
			tag = tag + appInfo.redPackageMessage;
		} else if (appInfo.redPackageModel.equals("app_everyday")) {
			tag = tag + appInfo.redPackageMessage;
			String now = CommonUtils.formatNow("yyyyMMdd");
			tag += now;
		} else if (appInfo.redPackageModel.equals("url_once")) {
			tag = tag + appInfo.redPackageMessage;
		} else if (appInfo.redPackageModel.equals("url_everyday")) {
			tag = tag + appInfo.redPackageMessage;
			String now = CommonUtils.formatNow("yyyyMMdd");
			tag += now;
		} else
			return;
		
		// Reduces the tag to a decimal hash string so it fits the int preference. A new date
		// suffix makes a different string and so, almost always, a different hash, which lets the
		// everyday kinds show again.
		tag = Math.abs(tag.hashCode()) + "";
		if (tag.equals(savedTag + "")) 
			return;
		
		// Saved before the dialog is shown, so pressing cancel still counts as seen for this tag.
		AppConfig.savePreferenceInt(activity, "redPackageTag", Integer.valueOf(tag));
		
		new CustomDialog.Builder(activity)
			.setTitle(appInfo.redPackageTitle)
			.setMessage(appInfo.redPackageMessage)
			.setPositiveButton(appInfo.okButtonText, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ApiClient.reportEvent(activity, "receiveRedPackage", "okClick", appInfo.redPackageModel);
					
					// The app kinds copy redPackageCopyText to the clipboard and launch
					// openAppPkg; the url kinds use redPackageCopyText as the page address
					// instead.
					if (appInfo.redPackageModel.equals("app_once") || appInfo.redPackageModel.equals("app_everyday")) {
						showWaitDialog("正在跳转...", 5000);
						CommonUtils.copyToClipboard(activity, appInfo.redPackageCopyText);
						CommonUtils.launchApp(activity, appInfo.openAppPkg);
					} else if (appInfo.redPackageModel.equals("url_once") || appInfo.redPackageModel.equals("url_everyday")) {
						Navigator.openWebPageInSelf(activity, appInfo.redPackageCopyText);
					}
				}
			})
			.setNegativeButton("取消", null)
			.setCancelable(false)
			.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result goes to CallbackContext and super is not called, so no other result
		// handling happens here.
		CallbackContext.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Called from the broadcast receiver and from a dialog click; the view work is posted with
	 * runOnUiThread. The my tab is not flagged while it is current, so reselecting tab 4 shows the
	 * same MyTabFragment again.
	 */
	private void reloadAfterLogin(final Context context) {
		homeNeedsRefresh = true;
		couponNeedsRefresh = true;
		categoryNeedsRefresh = true;
		if (currentTab != 4)
			myNeedsRefresh = true;
		
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				YXApplication.initImages(context);
				
				// previousTab is captured first because currentTab may be set to -1 just below.
				int previousTab = currentTab;
				// 先重置当前fragment
				if (currentTab == 0 || currentTab == 4) {
					resetTabStates();
					currentTab = -1;
				}
				
				uiHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						switchToTab(previousTab);
					}
				}, 100);
			}
		});
	}
	
	/**
	 * Registered in initReceiver for the "changeTabTile" action and unregistered in onDestroy; any
	 * such broadcast triggers a reload, whatever its extras.
	 */
	public class TabTitleReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			reloadAfterLogin(context);
		}
	}
	
	/**
	 * Fragment arguments under "title" and "type": type 0 for the home tab, 4 for the coupon tab.
	 */
	public Bundle buildTabArguments(String tabDescription, int tabType) {
		Bundle arguments = new Bundle();
		arguments.putString("title", tabDescription);
		arguments.putInt("type", tabType);
		return arguments;
	}
	
	private void showSignInTips(final Activity activity) {
		// Nothing is shown before the second use, without Taobao authorization, or when sign tips
		// are disabled.
		if (AppConfig.getUseCount(activity) < 2 ||
				!AppConfig.isTaobaoAuthorized(activity) ||
				!ApplicationSettings.isSignTipsEnabled(activity)) 
			return;
		
		String today = CommonUtils.formatNow("yyyyMMdd");
		String lastTime = AppConfig.getSignTime(activity);
		// Dates are compared as yyyyMMdd strings, so the tip appears at most once per calendar
		// day.
		if (today.equals(lastTime)) return;
		
		final Dialog dialog = new Dialog(activity, R.style.ShareDialog);
		ImageView iv = ImageViewFactory.createImageView(activity);
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.sign_in_tips);
		// The tip image is scaled to 220 x 276 dp before display.
		iv.setImageBitmap(SharePoster.resizeBitmap(bmp, 
				DensityUtil.dpToPx(activity, 220f), 
				DensityUtil.dpToPx(activity, 276f)));
		int padding = DensityUtil.dpToPx(activity, 10f);
		iv.setPadding(0, padding, 0, padding);
		dialog.setContentView(iv);
		dialog.show();
		
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On login success the sign page opens; a failed login does nothing. The dialog
				// closes right after login starts, without waiting for its result.
				TaobaoHelper.login(activity, "SingTips", true, false, new ItemClickListener() {
					@Override
					public void onSuccess(int position, UserInfo output) {
						BaseWebActivity.startUrl(activity, AppConfig.getSignUrl(), null, "us_page");
					}
					
					@Override
					public void onFailure(int id, String confirmWords) {
					}
				});
				
				dialog.dismiss();
			}
		});
		// Saved as soon as the dialog is shown, so today counts as done even if the user never
		// taps it.
		AppConfig.saveSignTime(activity, today, UserInfo.getUserLoginId(activity));
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is not passed to super. If showMarketScoreDialog returns true, this press only
			// shows that dialog and no exit check runs.
			if (!Navigator.showMarketScoreDialog(activity, true)) 
				confirmExit();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	public void confirmExit() {
		long now = System.currentTimeMillis();
		// Example: a press at t shows the toast; a press at t+1500 gives 1500, not over 2000, and
		// finishes; a press at t+2500 shows the toast again and restarts the window.
		if (now - lastBackPressTime > 2000) {
			String exitTips = getString(R.string.exit_tips);
			Toast.makeText(activity, exitTips, Toast.LENGTH_SHORT).show();
			lastBackPressTime = System.currentTimeMillis();
		} else
			finish();
	}
	
	private void initReceiver() {
		activity = this;
		
		tabTitleReceiver = new TabTitleReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("changeTabTile");
		registerReceiver(tabTitleReceiver, filter);
	}
	
	private void resetTabStates() {
		ContextCompat.getColor(this, R.color.tabTextColor);
		// All five tabs are unchecked; selectTab then checks the chosen one.
		setTabChecked(homeTab, false);
		setTabChecked(categoryTab, false);
		setTabChecked(couponTab, false);
		setTabChecked(subjectTab, false);
		setTabChecked(myTab, false);
	}
	
	/**
	 * Commits the transaction itself, so callers pass a fresh transaction and must not commit it.
	 * Each refreshable case removes the old fragment before creating a new one under the same tag.
	 */
	private void selectTab(int index, FragmentTransaction transaction) {
		ContextCompat.getColor(this, R.color.tabTextColorSelected);
		
		switch (index) {
		case 0: // 首页
			setTabChecked(homeTab, true);
			
			if (homeNeedsRefresh) {
				if (homeFragment != null) {
					transaction.remove(homeFragment);
					DensityUtil.refreshActivityState(activity);
				}
				homeFragment = null;
				homeNeedsRefresh = false;
			}
			
			if (homeFragment == null) {
				homeFragment = new HomeFragment();
				Bundle bundle = buildTabArguments(homeTab.getText(), 0);
				homeFragment.setArguments(bundle);
				transaction.add(R.id.main_content, homeFragment, "home");
			} else {
				transaction.show(homeFragment);
			}
			
			homeFragment.onShow();
			break;
		case 1: // 分类
			setTabChecked(categoryTab, true);
			
			if (categoryNeedsRefresh) {
				if (categoryFragment != null) {
					transaction.remove(categoryFragment);
				}
				categoryFragment = null;
				categoryNeedsRefresh = false;
			}
			
			if (categoryFragment == null) {
				categoryFragment = new CategoryFragment();
				transaction.add(R.id.main_content, categoryFragment, "category");
			} else {
				transaction.show(categoryFragment);
			}
			categoryFragment.onShow();
			break;
		case 2: // 优惠券
			setTabChecked(couponTab, true);
			couponTab.setBadgeNumber(null);
			
			if (couponNeedsRefresh) {
				if (couponFragment != null) {
					transaction.remove(couponFragment);
				}
				couponFragment = null;
				couponNeedsRefresh = false;
			}
			
			if (couponFragment == null) {
				couponFragment = new HomeFragment();
				Bundle bundle = buildTabArguments(couponTab.getText(), 4);
				couponFragment.setArguments(bundle);
				transaction.add(R.id.main_content, couponFragment, "coupon");
			} else {
				transaction.show(couponFragment);
			}
			couponFragment.onShow();
			break;
		case 3: // 专题
			setTabChecked(subjectTab, true);
			
			if (subjectFragment == null) {
				subjectFragment = new SubjectTabFragment();
				transaction.add(R.id.main_content, subjectFragment, "subject");
			} else {
				transaction.show(subjectFragment);
			}
			subjectFragment.onTabShow();
			break;
		case 4: // 我
			setTabChecked(myTab, true);
			myTab.setBadgeNumber(null);
			
			if (myNeedsRefresh) {
				if (myFragment != null) {
					transaction.remove(myFragment);
				}
				myFragment = null;
				myNeedsRefresh = false;
			}
			
			if (myFragment == null) {
				myFragment = new MyTabFragment();
				transaction.add(R.id.main_content, myFragment, "my");
			} else {
				transaction.show(myFragment);
			}
			myFragment.onTabShow();
			break;
		}
		// commitAllowingStateLoss lets the commit proceed after the activity's state is saved,
		// which can happen because this runs from delayed callbacks and onResume.
		transaction.commitAllowingStateLoss();
	}
	
	/**
	 * Null checks are needed because fragments are only created when their tab is first selected.
	 */
	private void hideAllFragments(FragmentTransaction transaction) {
		if (homeFragment != null) {
			transaction.hide(homeFragment);
		}
		
		if (categoryFragment != null) {
			transaction.hide(categoryFragment);
		}
		
		if (couponFragment != null) {
			transaction.hide(couponFragment);
		}
		
		if (subjectFragment != null) {
			transaction.hide(subjectFragment);
		}
		
		if (myFragment != null) {
			transaction.hide(myFragment);
		}
	}
	
	private void setTabChecked(TabButton tab, boolean checked) {
		tab.setIconStatus(checked);
		tab.setTextColorStatus(checked);
	}
	
	/**
	 * No null checks: a valid index here is always the previous currentTab, whose fragment
	 * selectTab already created; -1 matches no case.
	 */
	private void notifyTabHidden(int currentTabIndex) {
		switch (currentTabIndex) {
		case 0: // 首页
			homeFragment.onHide();
			break;
		case 1: // 分类
			categoryFragment.onHide();
			break;
		case 2: // 优惠券
			couponFragment.onHide();
			break;
		case 3: // 专题
			subjectFragment.onTabHide();
			break;
		case 4: // 我
			myFragment.onTabHide();
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		
		MobclickAgent.onResume(this);
		
		// A reload that did not rebuild home leaves homeNeedsRefresh set; reselecting the current
		// tab here rebuilds it if its own flag is set. No other fragments are hidden.
		if (homeNeedsRefresh) {
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			selectTab(currentTab, transaction);
			DensityUtil.refreshActivityState(activity);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Selecting the current tab again does nothing. notifyTabHidden must run before currentTab is
	 * overwritten, since it is passed the old index.
	 */
	private void switchToTab(int index) {
		if (currentTab == index) return;
		
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		resetTabStates();
		hideAllFragments(transaction);
		notifyTabHidden(currentTab);
		currentTab = index;
		selectTab(currentTab, transaction);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.homeTabButton:
			switchToTab(0);
			break;
		case R.id.towyuanTabButton:
			switchToTab(1);
			break;
		case R.id.couponTabButton:
			switchToTab(2);
			break;
		case R.id.subjectTabButton:
			switchToTab(3);
			break;
		case R.id.myTabButton:
			switchToTab(4);
			break;
		}
	}
	
	/**
	 * With checkUpdate false, loadMainData runs even when permissions are missing. This is how the
	 * cancel button and the granted case in onRequestPermissionsResult both end the request loop.
	 */
	private void checkPermissionsAndStart(boolean checkUpdate) {
		boolean hasAll = true;
		for (String permission : PermissionHelper.PERMISSIONS) {
			if (!PermissionHelper.hasPermission(activity, permission)) {
				hasAll = false;
				break;
			}
		}
		
		if (!hasAll && checkUpdate) {
			PermissionHelper.requestPermissions(this);
		} else
			loadMainData();
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only this request code is handled, on API 23 and up. Empty grantResults leaves startup
		// stopped, since loadMainData is not called then.
		if (requestCode == PermissionHelper.REQUEST_CODE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (grantResults.length > 0) {
				boolean hasAll = true;
				for (String permission : permissions) {
					// Checks each permission's current state through hasPermission rather than
					// reading grantResults.
					if (!PermissionHelper.hasPermission(activity, permission)) {
						hasAll = false;
						break;
					}
				}
				
				if (!hasAll) {
					String title = "温馨提示";
					String confirmWords = "重新获取";
					String cancelWords = "取消";
					String message = "软件缺少必要的权限，软件部分功能会无法运行。";
					new CustomDialog.Builder(activity).setTitle(title).setMessage(message).setPositiveButton(confirmWords, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Retrying asks for the permissions again and can bring this dialog
							// back, until they are granted or the user cancels.
							checkPermissionsAndStart(true);
						}
					}).setNegativeButton(cancelWords, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							checkPermissionsAndStart(false);
						}
					}).setCancelable(false).show();
				} else 
					checkPermissionsAndStart(false);
			}
		}
	}
}
