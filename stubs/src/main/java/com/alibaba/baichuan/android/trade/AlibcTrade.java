// Stand-in for the Alibaba Baichuan trade SDK (AlibcTrade.show): only the two forms this app calls.
// Nothing is bought here: a purchase answers unpaid unless a test has set the next result.
package com.alibaba.baichuan.android.trade;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.page.AlibcBasePage;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;

import java.util.Map;

public class AlibcTrade {
    /** Failure code given when the user left for the page and nothing was paid. */
    public static final int UNPAID_CODE = -1;

    private static AlibcTradeResult nextResult;
    private static String lastShownUrl;

    /** Test only: the result the next show(...) delivers to its callback, once. */
    public static void setNextResultForTest(AlibcTradeResult result) {
        nextResult = result;
    }

    /** The address of the last page shown, or null. */
    public static String getLastShownUrl() {
        return lastShownUrl;
    }

    /** Opens the page outside the app (ACTION_VIEW); answers onFailure(UNPAID_CODE, "未支付") unless a result is pending. */
    public static void show(Activity activity, AlibcBasePage page, AlibcShowParams showParams,
            AlibcTaokeParams taokeParams, Map<String, String> trackParams, AlibcTradeCallback callback) {
        lastShownUrl = page.getUrl();
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(lastShownUrl)));
        if (!deliverPending(callback)) {
            callback.onFailure(UNPAID_CODE, "未支付");
        }
    }

    /** Loads the page into the given WebView with the given clients; reports only a pending result. */
    public static void show(Activity activity, WebView webView, WebViewClient webViewClient,
            WebChromeClient webChromeClient, AlibcBasePage page, AlibcShowParams showParams,
            AlibcTaokeParams taokeParams, Map<String, String> trackParams, AlibcTradeCallback callback) {
        lastShownUrl = page.getUrl();
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        webView.loadUrl(lastShownUrl);
        deliverPending(callback);
    }

    private static boolean deliverPending(AlibcTradeCallback callback) {
        AlibcTradeResult result = nextResult;
        if (result == null) {
            return false;
        }
        nextResult = null;
        callback.onTradeSuccess(result);
        return true;
    }
}
