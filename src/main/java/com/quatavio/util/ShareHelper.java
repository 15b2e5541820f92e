/*
 * Shares goods, the app, arbitrary URLs and images through the Umeng share SDK and a custom
 * ShareDialog. The URL-based methods go through prepareShare. It shows a cancelable loading dialog
 * and shortens the URL on a worker thread into the shareUrl field. It then runs the caller's
 * Runnable and dismisses the dialog on the UI thread. Each Runnable checks the cancelled flag
 * before building its share object and calling showShareBoard. The board either passes MORE to
 * CommonUtils.shareContent or runs a ShareAction with shareListener as callback, then shows a
 * timed loading dialog. Every public method also reports a "shareStat" event through ApiClient.
 */
package com.quatavio.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.b.c;
import com.umeng.socialize.media.i;
import com.umeng.socialize.shareboard.e;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.quatavio.controllers.CustomDialog;
import com.quatavio.controllers.LoadingDialog;
import com.quatavio.controllers.view.ShareDialog;
import com.quatavio.d.ContentType;
import com.quatavio.model.GoodsInfo;
import com.quatavio.shoppingguide.R;

public class ShareHelper {
	private Activity activity;
	private LoadingDialog loadingDialog;
	private String shareUrl;
	/**
	 * Reset to false at the start of each prepareShare and set to true by the loading dialog's
	 * cancel listener; the posted action reads it on the UI thread.
	 */
	private boolean cancelled = false;
	
	UMShareListener shareListener = new UMShareListener() {  
	    @Override
		public void onResult(c platform) {
	    	Toaster.showToast(activity, "分享成功");
		}  
		@Override  
		public void onError(c platform, Throwable t) {
			// "微信" is the default, so it is also shown for a platform outside the listed
			// constants.
			String shareName = "微信";
			if (platform == c.WEIXIN || platform == c.WEIXIN_CIRCLE || platform == c.WEIXIN_FAVORITE)
				shareName = "微信";
			else if (platform == c.QQ || platform == c.QZONE)
				shareName = "QQ";
			else if (platform == c.SINA || platform == c.MORE)
				shareName = "新浪微博";
			
			// The error dialog shows the throwable's toString, then a line suggesting another
			// share method.
			new CustomDialog.Builder(activity)
			.setTitle("分享到【" + shareName + "】失败")
			.setMessage(t.toString()+ "\n\n请试试其他分享方式吧！")
			.setPositiveButton("确定", null).show();
		}  
		@Override  
		public void onCancel(c platform) {} 
		
		@Override
		public void onStart(c platform) {
		}  
	};		
	
	public ShareHelper(Activity activity) {
		this.activity = activity;
	}

	private String getStringRes(int resId) {
		return activity.getString(resId);
	}
	
	private void showShareBoard(final com.umeng.socialize.media.a_2 shareObj) {
		ShareDialog dialog = new ShareDialog(activity);
		dialog.setShareItemArray(c.WEIXIN, c.WEIXIN_CIRCLE, c.SINA, c.QQ, c.QZONE, c.MORE);
		dialog.setShareListener(new ShareBoardlistener() {
			@Override
			public void a(e snsPlatform, c platform) {
				// The loading dialog stays 5000 ms by default and 3000 ms for MORE. If platform is
				// non-null but snsPlatform is null, nothing is shared, yet the 5000 ms dialog
				// still appears.
				int delayTime = 5000;
				if (snsPlatform != null && platform != null) {
					if (platform == c.MORE) {
						delayTime = 3000;
						String shareText = shareObj.a() + shareObj.c();
						CommonUtils.shareContent(activity, "分享给好友", shareObj.f(), shareText, null);	
					}else{
						ShareAction shareActtion = new ShareAction(activity)
						.setPlatform(platform)
						.setCallback(shareListener);
						// withMedia is called only for l or i instances; any other type is shared
						// with no media attached.
						if (shareObj instanceof com.umeng.socialize.media.l) {
							shareActtion.withMedia((com.umeng.socialize.media.l) shareObj);
						}else if (shareObj instanceof com.umeng.socialize.media.i) {
							shareActtion.withMedia((com.umeng.socialize.media.i) shareObj);
						}
						shareActtion.share();	
					}
				}
				if (platform != null) {
					// The Runnable reads the loadingDialog field when it fires, so it dismisses
					// whichever dialog is stored at that moment.
					loadingDialog = LoadingDialog.show(activity, "正在跳转...", true, null);
					final int finalDelayTime = delayTime;
					new Handler().postDelayed(new Runnable(){
						@Override
						public void run() {
							loadingDialog.dismiss();
						}
					}, finalDelayTime);
				}
			}
		});
		dialog.showShareBoard();
	}	
	
	private void prepareShare(final String url, final Runnable action) {
		cancelled = false;
		
		loadingDialog = LoadingDialog.show(activity, getStringRes(R.string.create_share_content), 
				true, new DialogInterface.OnCancelListener() {
	        @Override
	        public void onCancel(DialogInterface dialog) {
	        	loadingDialog.dismiss();
	        	cancelled = true;
	        }
		});

		// shortenUrl returns its result directly, so the call runs off the UI thread; its value
		// goes into shareUrl, which the action reads later.
		new Thread(new Runnable() {
			@Override
			public void run() {
				shareUrl = ApiClient.shortenUrl(url);
				
				try {
					// The worker waits 600 ms before posting; an interrupt only prints the stack
					// trace and carries on.
					Thread.sleep(600);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				// The action is posted before the dismiss runnable, so on the UI queue the share
				// board is built first and the loading dialog is closed afterwards.
				activity.runOnUiThread(action);

				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loadingDialog.dismiss();				
					}
				});
			}
		}).start();		

	}
	
	public void shareBitmap(Bitmap bitmap) {
		i image = new i(activity, bitmap);
		image.h = i.c.SCALE;
		
		showShareBoard(image);
		
		// The reported attribute is the literal "imgUrl->bitmap", not an address.
		ApiClient.reportEvent(activity, "shareStat", "shareImage", "imgUrl->" + "bitmap");
	}
	
	public void shareGoods(final GoodsInfo goods) {
		String shareLink = goods.shareLink;
		if (goods.objectType == ContentType.Coupon) {
			// For coupons the link gets a couponPrice parameter built by CommonUtils.regexGroup
			// using group 1 of the digit pattern on couponName.
			shareLink += "&couponPrice=" + CommonUtils.regexGroup(goods.couponName, "(\\d+)", 1);
		}
		prepareShare(shareLink, new Runnable() {
			@Override
			public void run() {
				if (!cancelled) {
					String name = "";
					// name stays empty when goods.name is null or empty; otherwise it is wrapped
					// in 【】 and followed by a newline, then formatted into the share_content
					// string.
					if (goods.name != null && goods.name.length() > 0)
						name = "【" + goods.name + "】\n";
					
					String shareContent = String.format(getStringRes(R.string.share_content), name);
					// The price is compared as a string, so only exactly "0.0" skips the
					// limited-price prefix. For coupons the whole text is then replaced by the
					// after-coupon price and the coupon template, dropping that prefix.
					if (!goods.price.equals("0.0"))
						shareContent = "【限时特价：" + goods.price + "元】 " + shareContent;
					if (goods.objectType == ContentType.Coupon) {
						shareContent = "【券后价：" + goods.afterCouponPrice + "元】 " + String.format(getStringRes(R.string.share_content_coupon), name);
					}
									
					com.umeng.socialize.media.l webPage = new com.umeng.socialize.media.l(shareUrl);
					webPage.b(getStringRes(R.string.share_activity_title));
					i image;
					// The logo is used only when it starts with "http"; otherwise the bundled
					// share_logo drawable is used.
					if (goods.logo != null && goods.logo.startsWith("http")) {
						image = new i(activity, goods.logo); 
					}else
						image = new i(activity, R.drawable.share_logo); 
					webPage.a(image);
					webPage.a(shareContent);
					
					showShareBoard(webPage);
				}
			}
		});
		// The event is reported as soon as prepareShare returns, before shortening finishes and
		// whether or not the user cancels.
		String attr = "shareLink->" + shareLink;
		ApiClient.reportEvent(activity, "shareStat", "shareGoods", attr);		
	}
	
	public void shareApp(String appUrl) {
		prepareShare(appUrl, new Runnable() {
			@Override
			public void run() {
				if (!cancelled) {
					i image = new i(activity, R.drawable.share_logo);
					
					com.umeng.socialize.media.l webPage = new com.umeng.socialize.media.l(shareUrl);
					webPage.b("带您省钱带你飞");
					webPage.a(image);
					webPage.a("帮您寻找最优惠、最实用的商品、还有各种优惠券等您来抢！");
					
					showShareBoard(webPage);
				}
			}
		});
		String attr = "version->" + CommonUtils.getVersionName(activity, activity.getPackageName());
		ApiClient.reportEvent(activity, "shareStat", "shareApp", attr);
	}
	
	public void shareUrl(String url, final String title, final String desc, final String imageUrl) {
		prepareShare(url, new Runnable() {
			@Override
			public void run() {
				if (!cancelled) {
					i image = new i(activity, imageUrl);
					
					com.umeng.socialize.media.l webPage = new com.umeng.socialize.media.l(shareUrl);
					webPage.b(title);
					webPage.a(image);
					webPage.a(desc);
					
					showShareBoard(webPage);
				}
			}
		});
		String attr = "version->" + CommonUtils.getVersionName(activity, activity.getPackageName()) + "->" + title;
		ApiClient.reportEvent(activity, "shareStat", "shareUrl", attr);
	}
	
	public void shareImageUrl(String imageUrl) {
		i image = new i(activity, imageUrl);
		image.h = i.c.SCALE;
		
		showShareBoard(image);
		
		ApiClient.reportEvent(activity, "shareStat", "shareImage", "imgUrl->" + imageUrl);
	}

}
