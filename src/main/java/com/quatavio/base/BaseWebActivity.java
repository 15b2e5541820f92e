/*
 * Base for web pages hosted in ShowDetailWebView. Static start and open helpers build its intent
 * with title and origin extras plus goods, shop, URL, pid or status data, and getPageName maps a
 * navigation target to a page name. Each instance gets its WebView from the subclass 1000 ms after
 * onCreate and forwards pause, resume and destroy to it. A static map keeps live pages in creation
 * order: onCreate adds a page, onDestroy removes it, and when the count reaches the limit the
 * oldest page other than the first is finished.
 */
package com.quatavio.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;

import com.quatavio.d.LinkType;
import com.quatavio.model.GoodsInfo;
import com.quatavio.model.NavigationTarget;
import com.quatavio.shoppingguide.ShowDetailWebView;
import com.quatavio.util.Logger;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class BaseWebActivity extends BaseActivity {

    public static final String PAGE_MY_CART = "my_cart";

    public static final String PAGE_SHOP = "shop";

    public static final String PAGE_GOODS = "goods";

    public static final String PAGE_COUPON = "coupon";
    public static final String PAGE_ORDERS = "orders";

    public static final String PAGE_ORDERS_HTML = "orders_get_html";
    public static final String PAGE_ORDERS_CARTS = "orders_carts";

    public static final String PAGE_ORDERS_SALES_SERVICE = "orders_salse_service";

    public static final String PAGE_RECEIVE_COUPON = "receive_coupon";

    public static final String PAGE_URL = "url";
    public static final String PAGE_URL_SHOP = "url_shop";

    public static final String PAGE_SUBJECT = "subject";
    public static final String PAGE_SUBJECT_WEB = "subject_web";
    public static final String PAGE_SUBJECT_TAOBAO = "subject_taobao";

    public static final String PAGE_CONFIRM_ORDER = "confirm_order";

    public static final String PAGE_SPOKESPERSON = "spokesperson";

    public static final String PAGE_REBATE_ORDERS_HELP = "rebate_orders_help";
    public static final String PAGE_INVITE_ORDERS_HELP = "invite_orders_help";

    public static final String PAGE_US = "us_page";

    public static final String PAGE_OTHER = "other";

    public static final String PAGE_BUY_FOR_CART = "buy_for_cart";

    public static final String PAGE_BUY_FOR_CART_COUPON = "buy_for_cart_coupon";
    public static final String PAGE_DETAIL_URL = "detail_url";
    public static final String PAGE_SEARCH_URL = "search_url";

    public static String getPageName(NavigationTarget target) {
        // Example: a normalLink with an empty functionName stays PAGE_US, while one with
        // functionName "shop" returns "shop". appFunction returns functionName without the
        // emptiness check, and any other link type gives PAGE_US.
        String pageName = PAGE_US;

        LinkType linkType = target.linkType;
        if (linkType == LinkType.link) {
            pageName = PAGE_SUBJECT_WEB;
        } else if (linkType == LinkType.taobaoLink) {
            pageName = PAGE_SUBJECT_TAOBAO;
        } else if (linkType == LinkType.normalLink) {
            if (target.functionName.length() > 0) {
                pageName = target.functionName;
            }
        } else if (linkType == LinkType.appFunction) {
            pageName = target.functionName;
        }

        return pageName;
    }

    public static void startWithStatus(Activity activity, int status, String origin) {
        Intent intent = buildIntent(activity, null, origin);
        // The status extra goes on an intent with no title.
        intent.putExtra("status", status);
        activity.startActivity(intent);
    }

    public static void startGoods(Activity context, GoodsInfo goods, String origin) {
        context.startActivity(buildIntent(context, null, origin).
                putExtras(buildGoodsArgs(goods)));
    }

    public static void startGoodsWithTitle(
            Activity context, GoodsInfo goods, String title, String origin) {
        context.startActivity(buildIntent(context, title, origin).
                putExtras(buildGoodsArgs(goods)));
    }

    public static void startPage(Activity context, String origin) {
        context.startActivity(buildIntent(context, null, origin));
    }

    public static void startShop(Activity context,String shopId, String origin) {
        context.startActivity(buildIntent(context, null, origin).putExtra( "shopId",shopId));
    }

    public static void startUrl(Activity context, String url, String title, String origin) {
        context.startActivity(buildIntent(context, title, origin).
                putExtra( "url",url));
    }

    public static void startUrlWithPid(Activity context, String url, String title,
                                       String origin, String pid) {
        context.startActivity(buildIntent(context, title, origin).
                putExtra("url", url).putExtra("pid", pid));
    }

    public static void openGoods(Activity context, GoodsInfo goods, String origin) {
        context.startActivity(buildIntent(context, null, origin).
                putExtras(buildGoodsArgs(goods)));
    }

    public static void openGoodsWithTitle(
            Activity context, GoodsInfo goods, String title, String origin) {
        context.startActivity(buildIntent(context, title, origin).
                putExtras(buildGoodsArgs(goods)));
    }

    public static void openUrlWithPid(Activity context, String url, String title,
                                      String pid, String origin) {
        context.startActivity(buildIntent(context, title, origin).
                putExtra("url", url).putExtra("pid", pid));
    }

    /**
     * GoodsInfo is passed as a Serializable extra under the key "GoodsInfo".
     */
    private static Bundle buildGoodsArgs(GoodsInfo goods) {
        Bundle args = new Bundle();
        args.putSerializable("GoodsInfo", goods);
        return args;
    }

    private static Intent buildIntent(Activity context, String title, String origin) {
        // 只有ShowDetailWebView实现此Activity
        return new Intent(context, ShowDetailWebView.class).putExtra("title", title).putExtra("origin", origin);
    }

    protected abstract WebView createWebView();

    WebView webView; // webview instance which only be create once

    /**
     * Starts true. onResume clears it whether or not webView exists yet, and onPause sets it again
     * only once webView has been created.
     */
    boolean webViewPaused = true;

    /**
     * Checked by the delayed creation task, which stays queued after BaseActivity.onDestroy
     * because it is posted without a token.
     */
    boolean destroyed = false;

    /**
     * LinkedHashMap keeps insertion order and keys come from the rising activityCount, so
     * iteration visits the oldest page first.
     */
    private static Map<Integer,BaseWebActivity> activityStack = new LinkedHashMap<>();
    /**
     * 使用唯一标识来定位需要finish的activity
     */
    private static int activityCount = 0;

    /**
     * Each page's stackKey is its key here. Trimming runs right after the insert.
     */
    private static synchronized void pushActivity(BaseWebActivity activity) {
        // Example: the third page pushed since the last reset gets key 3, which becomes its
        // stackKey for popActivity to match.
        ++activityCount;
        activity.setStackKey(activityCount);
        activityStack.put(activityCount,activity);
        trimActivityStack();
    }
    private static synchronized void popActivity(BaseWebActivity activity) {
        // 遍历，删除Map中指定的元素
        for (Map.Entry<Integer, BaseWebActivity> e : activityStack.entrySet()) {
            BaseWebActivity entry = e.getValue();
            Logger.logPrint(activityStack.size()+".remove当前的activity ->"+e.getKey());
            // Breaking right after remove keeps the loop from stepping an iterator over the
            // changed map.
            if(entry.getStackKey()==activity.getStackKey()){
                activityStack.remove(e.getKey());
                break;
            }
        }
        trimActivityStack();
        // When the page with key 1 is gone, the counter restarts, so the next page pushed gets key
        // 1 and becomes the protected first page.
        if(activityStack.get(1)==null){// 如果第一个也已经销毁了
            Logger.logPrint("清空所有BaseWebView-----------》");
            activityCount = 0;
            activityStack.clear();
        }
    }
    /**
     * 限制宿主Activity的数量，避免占用过多内存
     */
    private static void trimActivityStack(){
        // The limit is 5 pages above API 19 (KitKat) and 3 on older versions. Example above
        // KitKat: with keys 1 to 5 held, the size 5 reaches the limit and key 2, the oldest page
        // besides key 1, is finished.
        final int maxSize = Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT ? 5 : 3;
        // 如果达到上限，则将除第一个以外最早的一个去掉
        Logger.logPrint(maxSize+"  -->size = "+activityStack.size());
        if(activityStack.size() >= maxSize){
            BaseWebActivity oldest = null;
            for(Map.Entry<Integer, BaseWebActivity> e : activityStack.entrySet()) {
                // Key 1 is the first page pushed since the last reset, and it is never chosen.
                if(e.getKey()!=1){ // 删除key==1 以外的
                    oldest = e.getValue();
                    break;
                }
            }
            if (oldest == null) {
                return;
            }
            final BaseWebActivity toFinish = oldest;
            // finish is posted instead of called, so it runs after the current push or pop returns
            // and outside its lock; the finished page's onDestroy then pops it.
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    toFinish.finish();
                }
            },0);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The web view is created 1000 ms after onCreate, unless the page is destroyed by then.
        // Until then webView is null, and pause, resume and destroy skip it.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) webView = createWebView();
            }
        },1000);
        // Every create registers the page, so each instance has a stackKey before popActivity
        // looks for it.
        pushActivity(this);
    }

    @Override
    protected void onDestroy() {
        // Destroyed and nulled before anything else, so later pause or resume calls find no view.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }

        super.onDestroy();

        if (webView != null) {
            // hide the zoom controls before destroying the webview once they time out
            webView.getSettings().setBuiltInZoomControls(true);
            webView.setVisibility(View.GONE);

            long zoomTimeout = ViewConfiguration.getZoomControlsTimeout();
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    webView.destroy();
                    webView = null;
                }
            },zoomTimeout);
        }

        // Stops the delayed creation if it has not run yet, and webViewPaused false keeps onResume
        // from touching the view.
        destroyed = true;
        webViewPaused = false;

        // Removing this page can trim the stack again or, if it held key 1, reset the stack
        // completely.
        popActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (webView != null) {
                // onPause is looked up and called through reflection. Any exception is printed and
                // leaves webViewPaused unchanged.
                Method onPause = webView.getClass().getMethod("onPause");
                onPause.invoke(webView, (Object[]) null);
                webViewPaused = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Resume is forwarded only after a pause, so repeated onResume calls do not resume the
            // view twice.
            if (webViewPaused) {
                if (webView != null) {
                    Method onResume = webView.getClass().getMethod("onResume");
                    onResume.invoke(webView, (Object[]) null);
                }
                webViewPaused = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
