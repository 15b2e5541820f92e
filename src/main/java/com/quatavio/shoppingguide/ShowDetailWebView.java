/*
 * Shows a store page inside a WebView through the AlibcTrade SDK, choosing which page to load from
 * the "origin" string passed in the launching Intent. onCreate sets the layout and calls initData,
 * which reads the Intent extras and then runs initViews, which wires the toolbar and calls
 * initWebView; that method configures the WebView and pull-to-refresh and then calls loadContent,
 * which builds an Alibc page and hands it to showPageWithParams. While the activity is resumed, a
 * repeating runnable injects JavaScript into the page. That script and the page call back into the
 * @JavascriptInterface methods, which move to the UI thread to update shared fields such as
 * pageHtml and lastImageUrl. The origin also picks the popup menu, what the coupon button does and
 * whether a help button is set up.
 */
package com.quatavio.shoppingguide;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ali.auth.third.ui.context.CallbackContext;
import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.page.AlibcAddCartPage;
import com.alibaba.baichuan.android.trade.page.AlibcBasePage;
import com.alibaba.baichuan.android.trade.page.AlibcDetailPage;
import com.alibaba.baichuan.android.trade.page.AlibcMyCartsPage;
import com.alibaba.baichuan.android.trade.page.AlibcMyOrdersPage;
import com.alibaba.baichuan.android.trade.page.AlibcPage;
import com.alibaba.baichuan.android.trade.page.AlibcShopPage;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;
import com.umeng.analytics.MobclickAgent;
import com.quatavio.base.BaseWebActivity;
import com.quatavio.controllers.ShowPicDialog;
import com.quatavio.d.ContentType;
import com.quatavio.f.ItemClickListener;
import com.quatavio.model.GoodsInfo;
import com.quatavio.model.UserInfo;
import com.quatavio.category.adapter.OrderInfo;
import com.quatavio.others.CustomWebChromeClient;
import com.quatavio.others.DetailWebViewClient;
import com.quatavio.others.ShowDetailTradeCallback;
import com.quatavio.util.ApiClient;
import com.quatavio.util.AppConfig;
import com.quatavio.util.CommonUtils;
import com.quatavio.util.DeviceNetwork;
import com.quatavio.util.Logger;
import com.quatavio.util.Navigator;
import com.quatavio.util.ShareHelper;
import com.quatavio.util.SharePoster;
import com.quatavio.util.TaobaoHelper;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.PtrWebViewFrameLayout;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Almost every method compares origin with equals, so initData must set it before any other method
 * here runs.
 */
public class ShowDetailWebView extends BaseWebActivity {
	private Activity activity;
	private String pageTitle;
	private String origin;
	private GoodsInfo goodsInfo;
	DetailWebViewClient webViewClient;
	CustomWebChromeClient webViewCallback;
	
	private Button backButton;
	private Button closeButton;
	private Button menuButton;
	private Button couponButton;
	
	private TextView titleView;
	private PtrWebViewFrameLayout ptrLayout;
	private WebView webView;
	private RelativeLayout loadFailLayout;
	private ProgressBar progressBar;
	private ProgressBar taobaoProgressBar;
	/**
	 * Holds the last HTML pushed by jsGetHtml; it starts empty so getBackOrders can still parse
	 * something before the first push arrives.
	 */
	private String pageHtml = "";
	private String pid;
	private ShowDetailTradeCallback tradeCallback;
	/**
	 * Re-posts itself every 1100 ms so the scripts are applied again after navigation or new
	 * content; onResume starts it with a 1000 ms delay and onPause removes it, so it runs only
	 * while the activity is in the foreground.
	 */
	Runnable jsInjectRunnable = new Runnable() {
		@Override
		public void run() {
			injectPageScript(webView);
			uiHandler.postDelayed(this, 1100L);
		}
	};

	// 弹出自定义菜单，不使用系统默认菜单
	private void showPopupMenu(View view) {
		// The menu resource depends on origin and on whether TaobaoHelper reports the app as
		// installed; for example origin "goods" with the app installed gets the goto_taobao detail
		// menu, without it the plain detail menu, and any origin not listed falls to the refresh
		// menu.
		PopupMenu popupMenu = new PopupMenu(this, view);
		MenuInflater menuInflater = popupMenu.getMenuInflater();
		boolean isInstalledTaobao = TaobaoHelper.isTaobaoInstalled(activity);
		if ((origin.equals("orders_salse_service") || origin.equals("orders"))
				&& isInstalledTaobao) {
			menuInflater.inflate(R.menu.yx_webview_menu_sales_service,
					popupMenu.getMenu());
		} else if (origin.equals("orders_carts") 
				|| origin.equals("us_page") || origin.equals("subject_web")
				|| origin.equals("") 
				|| origin.equals("url_shop")
				|| origin.equals("my_cart")
				|| origin.equals("buy_for_cart")
				|| origin.equals("buy_for_cart_coupon")) {
			menuInflater.inflate(R.menu.yx_webview_menu_refresh,
					popupMenu.getMenu());
		} else if (origin.equals("receive_coupon")) {
			menuInflater.inflate(R.menu.yx_webview_menu_recoive_coupon,
					popupMenu.getMenu());
		} else if (origin.equals("goods") || origin.equals("coupon")) {
			if (isInstalledTaobao) {
				menuInflater.inflate(R.menu.yx_webview_menu_detail_goto_taobao,
						popupMenu.getMenu());
			} else {
				menuInflater.inflate(R.menu.yx_webview_menu_detail,
						popupMenu.getMenu());
			}
		} else if (origin.equals("orders_get_html")) {
			menuInflater.inflate(R.menu.yx_webview_menu_get_back_orders,
					popupMenu.getMenu());
		} else {
			menuInflater.inflate(R.menu.yx_webview_menu_refresh,
					popupMenu.getMenu());
		}

		CommonUtils.forceShowMenuIcons(popupMenu);
		popupMenu.show();
		// 按钮的点击事件
		popupMenu
				.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						switch (item.getItemId()) {
						case R.id.yx_webview_menu_share:
							ShareHelper shareHelper = new ShareHelper(activity);
							// Only when both shareLink and objectType are null is the shared
							// goodsInfo filled from the current URL and marked as Goods; the
							// change stays on the object, so later shares reuse these values.
							if (goodsInfo.shareLink == null
									&& goodsInfo.objectType == null) {
								goodsInfo.objectType = ContentType.Goods;
								goodsInfo.shareLink = webView.getUrl();
							}

							shareHelper.shareGoods(goodsInfo);
							break;
						case R.id.yx_webview_menu_add_my_carts:
							BaseWebActivity.startGoods(activity, goodsInfo, "my_cart");
							Logger.logPrint(webView.getUrl());
							break;
						case R.id.yx_webview_menu_goto_taobao:
							// A non-null objectType means the goods info carries item data, so the
							// item is opened directly; otherwise the current URL is reopened with
							// native show params.
							if (goodsInfo.objectType != null) {
								TaobaoHelper.openItem(activity, goodsInfo, true, false);
							} else {
								openPage(webView.getUrl(),
										TaobaoHelper
												.createShowParams(OpenType.Native));
							}
							// The 5000 ms wait dialog covers the hand-off to the other app.
							showWaitDialog("", 5000);
							ApiClient.reportEvent(activity, "menuOpenTaoBaoClient","",goodsInfo.taobaoId);
							break;
						case R.id.yx_webview_menu_refresh:
							refreshPage();
							Logger.logPrint(webView.getUrl());
							break;
						case R.id.yx_webview_menu_get_back_orders:
							getBackOrders();
							break;
						case R.id.yx_webview_menu_taobao_open:
							showWaitDialog("", 5000);
							openPage(webView.getUrl(),
									TaobaoHelper.createShowParams(OpenType.Native));
							break;

						default:
							break;
						}

						// Returns false for every item, so no click is reported as consumed.
						return false;
					}
				});

	}
	// end 弹出菜单方法

	private void injectPageScript(WebView view) {
		// Branches are tried in order and only the first match injects. Because && binds tighter
		// than ||, origin "subject_web" takes the first branch even when getUrl() returns null.
		if (view.getUrl() != null && view.getUrl().contains("")
				|| origin.equals("subject_web")) {

			// Adds click handlers to review and SKU images: rates_pic elements send their src, the
			// other two classes send their innerHTML, and jsInvokeJava tells the two apart by the
			// http prefix. The script also hides divs whose dpr attribute is 1 and clears the
			// body's top padding.
			view.loadUrl("javascript:(function(){  var objs = document.getElementsByClassName('lib-rates-feexPic');   for(var i=0;i<objs.length;i++){     objs[i].onclick=function(){          window.myInterfaceName.jsInvokeJava(this.innerHTML);       }  }  var objs = document.getElementsByClassName('rates_pic');   for(var i=0;i<objs.length;i++){     objs[i].onclick=function(){          window.myInterfaceName.jsInvokeJava(this.src);       }  }  var objs = document.getElementsByClassName('sku-img');   for(var i=0;i<objs.length;i++){     objs[i].onclick=function(){          window.myInterfaceName.jsInvokeJava(this.innerHTML);       }  }"
					+ "var divs = document.getElementsByTagName('div');"
					+ "for(i=0;i<divs.length;i++){"
					+ "    var div = divs[i];"
					+ "    var dpr = div.getAttribute('dpr');"
					+ "    if(dpr == 1){" + "        div.style.display = 'none';"
					+ "        div.style.height = '0px';"
					+ "        div.className = 'div_class';"
					+ "        div.id = 'div_ids';" + "    }" + "}"
					+ "document.getElementsByTagName('body')[0].style.paddingTop = '0px';})()");

		} else if (view.getUrl() != null
				&& origin.equals("orders_get_html")) {
			// Sends the whole document HTML to jsGetHtml, which stores it in pageHtml for
			// getBackOrders.
			view.loadUrl("javascript:(function(){var html = document.getElementsByTagName('html')[0].innerHTML;  window.myInterfaceName.jsGetHtml(html);  })()");
		} else if (view.getUrl() != null
				&& view.getUrl().contains("detail.m.tmall.com/item.htm")) {
			// On the item-detail URL matched above, hides the J_smartjump element and clears the
			// content's top padding.
			view.loadUrl("javascript:(function(){document.getElementById('J_smartjump').style.display = 'none';  document.getElementById('content').style.paddingTop = '0px';  })()");
		} 
	}

	// 处理页面打开
	private void showPage(AlibcBasePage page) {
		showPageWithParams(page, TaobaoHelper.createH5ShowParams());
	}


	private void showPageWithParams(AlibcBasePage page,
			AlibcShowParams showParams) {
		// Uses the default taoke params unless the Intent supplied a pid.
		AlibcTaokeParams taokeParams = TaobaoHelper.createDefaultTaokeParams();
		if (pid != null) {
			taokeParams = TaobaoHelper.createTaokeParams(pid);
		}

		Map<String, String> extraParams = TaobaoHelper.createTradeExtras();
		// Each call builds a new page client and chrome client and overwrites both fields, so a
		// progress listener has to be attached after this call, as showOrders and setupHelpButton
		// do.
		webViewClient = new DetailWebViewClient(activity, origin,
				goodsInfo, ptrLayout, pageTitle, titleView, loadFailLayout, couponButton);
		webViewCallback = new CustomWebChromeClient(activity, progressBar, origin);
		// change_ponts later calls dismissLoadingDialog.
		webViewCallback.setSignDialog(showLoadingDialog(""));
		webViewCallback.setTaobaoLoadingBar(taobaoProgressBar);
		tradeCallback = new ShowDetailTradeCallback(activity,
				goodsInfo, pid);
		// The same tradeCallback goes both to the page client and to AlibcTrade.show, so both
		// report to one callback.
		webViewClient.setListener(tradeCallback);
		AlibcTrade.show(this, webView, webViewClient, webViewCallback, page,
				showParams, taokeParams, extraParams, tradeCallback);
	}
	// end 处理页面打开

	private void showGoodsDetail(GoodsInfo goodsInfo) {
		AlibcBasePage page = new AlibcDetailPage(goodsInfo.taobaoId);
		showPage(page);
	}

	private void showGoodsDetailWithParams(GoodsInfo goodsInfo,
			AlibcShowParams showParams) {
		AlibcBasePage page = new AlibcDetailPage(goodsInfo.taobaoId);
		showPageWithParams(page, showParams);
	}

	private void showOrders(int code) {
		AlibcBasePage page = new AlibcMyOrdersPage(code, true);
		showPage(page);
		// The listener is set after showPage because showPage replaces webViewCallback.
		if (origin.equals("orders_get_html")) {
			webViewCallback
					.setProgressListener(new CustomWebChromeClient.ProgressListener() {
						@Override
						public void onLoadComplete() {
							couponButton.setVisibility(View.VISIBLE);
							couponButton.setText("");
						}
					});
		}
	}

	private void showAddCart(GoodsInfo goodsInfo) {
		AlibcBasePage page = new AlibcAddCartPage(goodsInfo.taobaoId);
		showPage(page);
	}

	private void showShop(String shopId) {
		AlibcBasePage page = new AlibcShopPage(shopId);
		showPage(page);
	}

	private void showUrl(String url) {
		// Logs the origin together with the first URL loaded.
		Logger.logPrint(origin +"->first url = " + url);
		AlibcBasePage page = new AlibcPage(url);
		showPage(page);
		// Must follow showPage, since it attaches its listener to the webViewCallback that
		// showPage creates.
		setupHelpButton();
	}

	private void initData() {
		// Inner classes throughout use this reference as their Context.
		activity = this;

		origin = getIntent().getStringExtra("origin");
		// Requires the Intent to carry extras; getExtras() returns null when there are none, and
		// the call then throws.
		goodsInfo = (GoodsInfo) this.getIntent().getExtras()
				.getSerializable("GoodsInfo");
		pageTitle = getIntent().getStringExtra("title");
		pid = getIntent().getStringExtra("pid");

		Logger.logPrint("origin = " + origin);

		if (origin == null) {
			new RuntimeException("please use static ShowDetailWebView start activity.");
		}

		// Runs last because initViews reads pageTitle and origin.
		initViews();
	}

	private void initViews() {
		backButton = (Button) findViewById(R.id.yx_webview_back);
		closeButton = (Button) findViewById(R.id.yx_webview_close);
		menuButton = (Button) findViewById(R.id.yx_webview_menu);
		titleView = (TextView) findViewById(R.id.yx_webview_title);
		titleView.setText(pageTitle);
		couponButton = (Button) findViewById(R.id.yx_webview_coupon_button);
		loadFailLayout = (RelativeLayout) findViewById(R.id.yx_webview_load_data_fail);
		progressBar = (ProgressBar) findViewById(R.id.yx_webview_progress);
		taobaoProgressBar = (ProgressBar) findViewById(R.id.yx_webview_taobao_progress);

		// Going back in history also reveals the close button, so the user can leave in one tap
		// from any depth; with no history the activity finishes.
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (webView.canGoBack()) {
					closeButton.setVisibility(View.VISIBLE);
					webView.goBack();
				} else {
					finish();
				}
			}
		});
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		menuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showPopupMenu(view);
			}
		});

		// Hidden until a later step shows it; setupHelpButton may replace this click listener for
		// its three help origins.
		couponButton.setVisibility(View.GONE);
		couponButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (origin.equals("orders_get_html")) {
					getBackOrders();
				} else {
					BaseWebActivity.startGoodsWithTitle(activity,
							goodsInfo, "", "receive_coupon");
				}
			}
		});
		// A tap retries only when the network is connected; otherwise it shows the network error
		// instead.
		loadFailLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (DeviceNetwork.isNetworkConnected(activity)) {
					refreshPage();
				} else {
					showNetworkError();
				}
			}
		});

		initWebView();
	}

	private void initWebView() {
		ptrLayout = (PtrWebViewFrameLayout) findViewById(R.id.yx_webview_ptr_layout);
		webView = (WebView) findViewById(R.id.yx_webview_ptr_webView);

		// 优化体验
		AppConfig.configureWebSettings(webView);
		// 设置可以与JS进行交互
		webView.addJavascriptInterface(ShowDetailWebView.this,
				"myInterfaceName");
		webView.addJavascriptInterface(ShowDetailWebView.this, "");
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				// Downloads are handed to an external handler only for origin "us_page"; for every
				// other origin they are ignored.
				if (origin.equals("us_page")) {
					Navigator.openExternalUri(
							activity, url);
				}
			}
		});
		webView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				String channel = CommonUtils.getMetaDataString(activity, "UMENG_CHANNEL");
				// Returning true consumes the long press, so the WebView's default long-press
				// handling is skipped; the result depends on the channel meta-data and the origin.
				return channel.contains("")
					|| channel.contains("")
					|| origin.equals("");
			}
		});

		ptrLayout.setLastUpdateTimeRelateObject(this);
		ptrLayout.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				// Allows a pull only when the WebView can't scroll further up.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						webView, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Both the pull gesture and autoRefresh end here in a reload of the current page.
				webView.reload();
			}
		});

		// The pull gesture is turned off; refreshes come from delayAutoRefresh and refreshPage
		// through autoRefresh.
		ptrLayout.setEnabled(false);
		// The refresh is posted 100 ms later, after loadContent below has already started the
		// page.
		delayAutoRefresh();
		loadContent();
		showCouponReminder();
	}

	private void delayAutoRefresh() {
		if (!origin.equals("")) {
			ptrLayout.postDelayed(new Runnable() {
				@Override
				public void run() {
					ptrLayout.autoRefresh();
				}
			}, 100);
		}
	}

	private void refreshPage() {
		// Hides the failure layout first so it doesn't cover the reloaded page.
		loadFailLayout.setVisibility(View.GONE);
		ptrLayout.autoRefresh();
	}

	/**
	 * Maps origin to a page. For example "orders" with status extra 2 opens AlibcMyOrdersPage(2,
	 * true), and a missing status gives 0; origins not listed load the "url" extra as a plain
	 * page.
	 */
	private void loadContent() {
		// 加载页面
		if (origin.equals("goods")) {
			showGoodsDetail(goodsInfo);
		} else if (origin.equals("shop")) {
			String shopId = getIntent().getStringExtra("shopId");
			showShop(shopId);
		} else if (origin.equals("my_cart") || origin.equals("buy_for_cart")) {
			showAddCart(goodsInfo);
		} else if (origin.equals("orders") || origin.equals("orders_get_html")) {
			int code = getIntent().getIntExtra("status", 0);
			showOrders(code);
		} else if (origin.equals("orders_carts")) {
			showMyCarts();
		} else if (origin.equals("orders_salse_service")) {
			String url = getIntent().getStringExtra("url");
			showUrl(url);
		} else if (origin.equals("coupon")) {
			showGoodsDetail(goodsInfo);
			String couponNote = getString(R.string.click_receive_coupon)
					+ goodsInfo.couponName;
			// Only the text is set here; the button stays hidden, as initViews left it.
			couponButton.setText(couponNote);
		} else if (origin.equals("receive_coupon")) {
			showUrl(goodsInfo.couponGoodsLink);
		} else {
			String url = getIntent().getStringExtra("url");
			showUrl(url);
		}
	}
	
	private void showCouponReminder() {
		if (origin.equals("receive_coupon")) {
			// The counter rises on every open for this origin, and the reminder appears 1500 ms
			// later only on the first one, when count is 1.
			int count = AppConfig.incrementRecoiveCouponCount(activity);
			if (count == 1) {
				uiHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						buildAlert(
							getString(R.string.kindly_reminder),
							getString(R.string.recoive_coupon_tips),
							getString(R.string.i_know_ok));
					}
				}, 1500L);
			}
		}
	}

	private void getBackOrders() {
		// Parses only once the page reports progress 100. pageHtml comes from the injected script,
		// which runs every 1100 ms, so it can trail the page by up to one cycle.
		if (webViewCallback.getProgress() == 100) {
			List<OrderInfo> orders = OrderInfo.parseOrders(activity,
					pageHtml);
			if (orders.size() > 0) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// The cast requires parseOrders to return a List that implements Serializable; any
				// other List throws ClassCastException here.
				bundle.putSerializable("GetBackOrdersInfoList",
						(Serializable) orders);
				intent.putExtras(bundle);
				intent.setClass(activity, GetBackOrdersActivity.class);
				activity.startActivity(intent);
			} else {
				buildAlert(
					"",
					"",
					"");
			}
		} else {
			buildAlert("",
					"\u9875\u9762\u6b63\u5728\u52a0\u8f7d...\n\u8bf7\u7b49\u9875\u9762\u52a0\u8f7d\u5b8c\u6210\u518d\u5c1d\u8bd5\u3002",
					"");
		}
	}

	private void setupHelpButton() {
		// Only the three help origins set up the button; for any other origin the button keeps the
		// state and listener from initViews.
		boolean setupHelp = false;
		String helpText = "";
		if (origin.equals("spokesperson")) {
			helpText = "";
			setupHelp = true;
		} else if (origin.equals("rebate_orders_help")) {
			helpText = "";
			setupHelp = true;
		} else if (origin.equals("invite_orders_help")) {
			helpText = "";
			setupHelp = true;
		}
		if (setupHelp) {
			// A final copy is needed because the anonymous listener captures it.
			final String finalText = helpText;
			webViewCallback
					.setProgressListener(new CustomWebChromeClient.ProgressListener() {
						@Override
						public void onLoadComplete() {
							couponButton.setVisibility(View.VISIBLE);
							couponButton.setText(finalText);
						}
					});
			couponButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (origin.equals("spokesperson")) {
						// A user who isn't logged in gets a dialog offering login; on success the
						// page reloads and the spokesperson page opens, and on failure nothing
						// happens.
						if (!TaobaoHelper.getLogin().isLogin()) {
							buildAlert("",
									"\u9700\u8981\u767b\u9646\u8d26\u6237\u624d\u80fd\u7533\u8bf7\u6210\u4e3a\u4ee3\u8a00\u4eba\uff0c\u7acb\u5373\u767b\u9646\uff1f",
									"",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface arg0, int arg1) {

											TaobaoHelper
													.login(activity,
															"SpokespersonBtn",
															true,
															true,
															new ItemClickListener() {
																@Override
																public void onSuccess(
																		int position,
																		UserInfo object) {
																	webView.reload();
																	openSpokespersonPage();
																}

																@Override
																public void onFailure(
																		int position,
																		String text) {
																}
															});
										}
									}, "", null);
						} else {
							openSpokespersonPage();
						}

					} else if (origin.equals("rebate_orders_help")) {
						// Each help origin opens a different page number as "us_page", which lets
						// that new activity pass downloads to an external handler.
						String url = AppConfig.getMyHtmlUrl(50);
						BaseWebActivity.startUrl(activity, url, null, "us_page");
					} else if (origin.equals("invite_orders_help")) {
						String url = AppConfig.getMyHtmlUrl(51);
						BaseWebActivity.startUrl(activity, url, null, "us_page");
					}
				}
			});
		}
	}

	private void openSpokespersonPage() {
		String shareUrl = AppConfig.getShareUrl();
		BaseWebActivity.startUrl(activity, shareUrl, null, "us_page");
	}

	private void showMyCarts() {
		AlibcBasePage page = new AlibcMyCartsPage();
		showPage(page);
	}

	/**
	 * Public entry that wraps any URL in an AlibcPage, which the menu uses to reopen the current
	 * URL with native params.
	 */
	public void openPage(String url, AlibcShowParams showParams) {
		AlibcBasePage page = new AlibcPage(url);
		showPageWithParams(page, showParams);
	}


	@Override
	protected WebView createWebView() {
		// Returns null until initWebView has run.
		return webView;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards every activity result to CallbackContext and does not call super.
		CallbackContext.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yx_webview);

		initData();
	}

	@Override
	protected void onDestroy() {
		CommonUtils.hideKeyboard(this);
		super.onDestroy();

		// Tears down the trade SDK each time this activity is destroyed.
		AlibcTradeSDK.destory();
	}

	/** 直接接管手机的返回按钮，直接返回只限当前的webview. **/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event (repeat count 0) navigates WebView history and then returns
		// false; repeats and other keys go to super. With no history, back also goes to super.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			if (webView.canGoBack()) {
				// Hides any failure overlay so the previous page is visible after going back.
				if (loadFailLayout.getVisibility() == View.VISIBLE) {
					loadFailLayout.setVisibility(View.GONE);
				}
				closeButton.setVisibility(View.VISIBLE);
				webView.goBack();
			} else {
				return super.onKeyDown(keyCode, event);
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the injection loop so no script is injected while paused.
		uiHandler.removeCallbacks(jsInjectRunnable);

		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		uiHandler.postDelayed(jsInjectRunnable, 1000L);

		MobclickAgent.onResume(this);
	}

	@JavascriptInterface
	public void share(String response, String price, String couponId,
			String couponInfo) {
		// JavaScript interface methods run on a WebView background thread, so UI work is posted to
		// the UI thread; the arguments are not used.
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SharePoster.showShareDialog(activity, -1);
			}
		});
	}

	@JavascriptInterface
	public void closepage() {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Marks the user as invited before the page closes.
				UserInfo.setInvited(activity, true);
				finish();
			}
		});
	}

	@JavascriptInterface
	public void findOrders(String from) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Opens this activity again in HTML-capture order mode with status 0.
				startWithStatus(activity,
						0, "orders_get_html");
			}
		});
	}

	@JavascriptInterface
	public void change_ponts(final int ponts) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismissLoadingDialog();
				Logger.logPrint("\u7b7e\u5230\u6210\u529f\uff0c\u5f53\u524d\u79ef\u5206--->" + ponts);

				// Reloads the page, stores the new points and the sign time for the current user,
				// then shows the share dialog with the points value.
				webView.reload();
				UserInfo.setPoints(activity, ponts);
				String aNow = CommonUtils.formatNow("");
				String aUserId = UserInfo.getUserLoginId(activity);
				AppConfig.saveSignTime(activity, aNow, aUserId);

				SharePoster.showShareDialog(
						activity, ponts);
			}
		});

	}

	@JavascriptInterface
	public void jsGetHtml(final String html) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Stored on the UI thread, the same thread that reads it in getBackOrders.
				pageHtml = html;
			}
		});
	}

	/**
	 * Pairs two script calls: a src URL from one click, then HTML from another, which opens a
	 * gallery with that URL selected.
	 */
	String lastImageUrl = null;

	@JavascriptInterface
	public void jsInvokeJava(final String imageUrls) {
		// An http-prefixed argument, a rates_pic src, is only remembered; this runs on the calling
		// background thread, not the UI thread.
		if (imageUrls.startsWith("http")) {
			lastImageUrl = imageUrls;
		} else {
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String html = imageUrls;
					// With a remembered URL, every quoted src value in the HTML is listed and
					// opened with that URL selected, then the memory is cleared; for example <img
					// src="a.jpg"> gives a.jpg.
					if (lastImageUrl != null) {
						List<String> urlList = CommonUtils.regexFindAll(html,
								"src=\"(.*?)\"", 1);
						ShowPicDialog.showWebPics(activity,
								urlList, lastImageUrl);
						lastImageUrl = null;
					} else if (html.contains("")) {
						// Otherwise a suffix in the HTML is replaced with _400x400.jpg before src
						// values are extracted; the first becomes the selected image, and nothing
						// opens if none is found.
						html = html
								.replace(
										"",
										"_400x400.jpg");
						List<String> urlList = CommonUtils.regexFindAll(html,
								"src=\"(.*?)\"", 1);
						if (urlList.size() > 0) {
							lastImageUrl = urlList.get(0);
							ShowPicDialog.showWebPics(activity,
									urlList, lastImageUrl);
							lastImageUrl = null;
						}
					}
				}
			});
		}

	}
}
