/*
 * Static helpers only, with no instance state. Server addresses are built on getBaseUrl, which
 * reads a system property. The "AppConfig" preferences file holds the cached config reply, keyword
 * list, category JSON, browsing history, counters, flags and sign dates. A separate "PendingStats"
 * file holds stat URLs to resend, keyed by URL hash. Broadcast, web view and CategoryAllFragment
 * argument helpers complete the set.
 */
package com.quatavio.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.quatavio.broadcast.AlarmScheduler;
import com.quatavio.broadcast.RemindEveryday;
import com.quatavio.controllers.IdentityDialog;
import com.quatavio.fragment.category.CategoryAllFragment;
import com.quatavio.model.GoodsInfo;
import com.quatavio.model.ItemState;
import com.quatavio.model.UserInfo;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The app server's addresses, the app's preferences and counters, its small caches (config,
 * keywords, category tree, browsing history, stats waiting to be resent) and its broadcasts.
 */
public class AppConfig {
    /**
     * Pending stats live in their own file, so getAll on it returns only pending URLs and none of
     * the settings.
     */
    private static final String PREF_NAME = "AppConfig";
    private static final String PENDING_STATS = "PendingStats";
    /**
     * 24 × 60 × 60 = 86400, one day, used as the delay of the reminder alarm.
     */
    private static final int REMIND_DELAY_SECONDS = 24 * 60 * 60;

    // 服务器地址：系统属性 shoppingguide.server，默认本机
    public static String getBaseUrl() {
        // Read on every call, so a changed property takes effect on the next URL built. Paths are
        // appended directly, so the base must end with "/".
        return System.getProperty("shoppingguide.server", "http://localhost:8090/");
    }

    public static String getConfigUrl() { return getBaseUrl() + "config.jsp"; }
    public static String getIdentifyUrl() { return getBaseUrl() + "identify.jsp"; }
    public static String getSystemMessageListUrl() { return getBaseUrl() + "systemMessageList.jsp"; }
    public static String getSynSystemMessageUrl() { return getBaseUrl() + "synSystemMessage.jsp"; }
    public static String getGoodsListUrl() { return getBaseUrl() + "goodsList.jsp"; }
    public static String getSearchUrl() { return getBaseUrl() + "search.jsp"; }
    public static String getSubjectInfoUrl() { return getBaseUrl() + "subjectInfo.jsp"; }
    public static String getSubjectListUrl() { return getBaseUrl() + "subjectList.jsp"; }
    public static String getCategoryGoodsUrl() { return getBaseUrl() + "categoryGoods.jsp"; }
    public static String getCategoryListUrl() { return getBaseUrl() + "categoryList.jsp"; }
    public static String getGoodsInfoUrl() { return getBaseUrl() + "goodsInfo.jsp"; }
    public static String getCommentListUrl() { return getBaseUrl() + "commentList.jsp"; }
    public static String getAddCommentUrl() { return getBaseUrl() + "addComment.jsp"; }
    public static String getTaobaoLoginUrl() { return getBaseUrl() + "taobaoLogin.jsp"; }
    public static String getStatClickUrl() { return getBaseUrl() + "statClick.jsp"; }
    public static String getStatBuyUrl() { return getBaseUrl() + "statBuy.jsp"; }
    public static String getFindOrdersUrl() { return getBaseUrl() + "findOrders.jsp"; }
    public static String getUpdateAlipayUrl() { return getBaseUrl() + "updateAlipay.jsp"; }
    public static String getDrawMoneyUrl() { return getBaseUrl() + "drawMoney.jsp"; }
    public static String getFeedbackUrl() { return getBaseUrl() + "feedback.jsp"; }
    public static String getSignUrl() { return getBaseUrl() + "sign.jsp"; }
    public static String getUserPointsFlowUrl() { return getBaseUrl() + "pointsFlow.jsp"; }
    public static String getUserDrawMoneyUrl() { return getBaseUrl() + "drawMoneyRecord.jsp"; }
    public static String getRebateOrdersUrl() { return getBaseUrl() + "rebateOrders.jsp"; }
    public static String getInviteOrdersUrl() { return getBaseUrl() + "inviteOrders.jsp"; }
    public static String getShareUrl() { return getBaseUrl() + "share.jsp"; }
    public static String getShareFriendsUrl() { return getBaseUrl() + "shareFriends.jsp"; }
    public static String getInviteCodeUrl() { return getBaseUrl() + "inviteCode.jsp"; }
    public static String getHelpUrl() { return getBaseUrl() + "help.jsp"; }

    public static String getMyHtmlUrl(int id) {
        return getBaseUrl() + "html.jsp?id=" + id;
    }

    public static String getMobileGoodsInfoUrl(String goodsId, String taobaoId, String type) {
        // Arguments are concatenated unencoded, so callers must pass values already safe in a
        // query.
        return getBaseUrl() + "mobileGoodsInfo.jsp?goodsId=" + goodsId + "&taobaoId=" + taobaoId + "&objType=" + type;
    }

    public static String getGoodsDetailUrl(GoodsInfo goods) {
        return "https://" + TaobaoHelper.DETAIL_URL_PATH + "?id=" + goods.taobaoId;
    }

    public static boolean isTaobaoLoginUrl(String url) {
        // Both checks are needed because "login.m.taobao.com" does not contain "login.taobao.com".
        // Matching is by substring anywhere in the URL.
        return url.contains("login.m.taobao.com") || url.contains("login.taobao.com");
    }

    public static String buildConfigRequest(Context context, String url) {
        return url;
    }

    public static String buildSignParam(String userLoginId) {
        // The leading "&" means this is appended after a query that already exists.
        return "&sign=" + CommonUtils.hashToString(userLoginId);
    }

    /**
     * The config's answer, kept for the next start when the server can't be reached. Never null.
     */
    public static String loadCachedOrRemoteResult(Context context, String url) {
        String json = ApiClient.fetchText(url);
        // A reply containing "versionCode" counts as a real config and overwrites the cache.
        // Anything else, such as an error page, falls back to the last cached reply. fetchText
        // must return a non-null string.
        if (json.contains("versionCode")) {
            openEditor(context, PREF_NAME).putString("configResult", json).apply();
            return json;
        }
        return getCachedResult(context);
    }

    public static String getCachedResult(Context context) {
        // "{}" when nothing has been cached yet, which is why the loader never returns null.
        return getPreferences(context, PREF_NAME).getString("configResult", "{}");
    }

    /**
     * code -1 is the identity's own keyword list; either way the list is kept for the identity
     * chosen now.
     */
    public static void saveKeywords(Context context, int code, String list) {
        // A null or empty list leaves all three keys untouched.
        if (list == null || list.length() == 0) {
            return;
        }
        SharedPreferences.Editor editor = openEditor(context, PREF_NAME);
        // With code -1 the previous keywordsCode is kept: getKeywordsCode still returns the last
        // code saved, or 0 if none was saved.
        if (code != -1) {
            editor.putInt("keywordsCode", code);
        }
        // Records which identity the list belongs to, by its iconUrl, as read at the moment of
        // saving.
        editor.putString("identify", IdentityDialog.getIdentity(context).iconUrl);
        editor.putString("keywordsList", list).apply();
    }

    public static int getKeywordsCode(Context context) {
        return getPreferences(context, PREF_NAME).getInt("keywordsCode", 0);
    }

    public static String getKeywordsList(Context context) {
        return getPreferences(context, PREF_NAME).getString("keywordsList", "[]");
    }

    public static String getIdentify(Context context) {
        return getPreferences(context, PREF_NAME).getString("identify", "");
    }

    public static int getCategoryCode(Context context) {
        // Defaults to -1 when no category was ever saved, unlike keywordsCode, which defaults to
        // 0.
        return getPreferences(context, PREF_NAME).getInt("categoryCode", -1);
    }

    public static String getCategory(Context context) {
        return getPreferences(context, PREF_NAME).getString("category", "");
    }

    public static void saveCategory(Context context, int code, String json) {
        openEditor(context, PREF_NAME).putInt("categoryCode", code).putString("category", json).apply();
    }

    // 浏览记录，最新的在前
    public static List<String> readHistoryList(Context context) {
        List<String> list = new ArrayList<String>();
        try {
            // If the stored JSON cannot be parsed, the exception is printed and the empty list is
            // returned.
            JSONArray array = new JSONArray(getPreferences(context, PREF_NAME).getString("history", "[]"));
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public static void saveHistoryAsync(final Context context, final String goodsText) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The class lock stops two saves from both reading the same old list and
                // overwriting each other. commit, rather than apply, finishes the write before the
                // lock is released.
                synchronized (AppConfig.class) {
                    List<String> list = readHistoryList(context);
                    // Removing first turns a revisit into a move to the front: saving A onto [B,
                    // A] gives [A, B]. The list has no length limit.
                    list.remove(goodsText);
                    list.add(0, goodsText);
                    openEditor(context, PREF_NAME).putString("history", new JSONArray(list).toString()).commit();
                }
            }
        }).start();
    }

    // 发送失败的统计，下次启动时补发
    public static void storePendingStat(Context context, String url) {
        // The key is the URL's hashCode as text, so storing the same URL twice keeps one entry.
        openEditor(context, PENDING_STATS).putString(String.valueOf(url.hashCode()), url).commit();
    }

    @SuppressWarnings("unchecked")
    public static Map<String, String> getAllPendingStats(Context context) {
        // The cast holds because this file is written only by storePendingStat with string values.
        // The keys returned are the ones removePendingStat expects.
        return (Map<String, String>) getPreferences(context, PENDING_STATS).getAll();
    }

    public static void removePendingStat(Context context, String key) {
        openEditor(context, PENDING_STATS).remove(key).commit();
    }

    public static SharedPreferences getPreferences(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor openEditor(Context context, String name) {
        return getPreferences(context, name).edit();
    }

    public static boolean getBooleanPreference(Context context, String key) {
        return getPreferences(context, PREF_NAME).getBoolean(key, false);
    }

    public static void savePreferenceBoolean(Context context, String key, boolean value) {
        openEditor(context, PREF_NAME).putBoolean(key, value).apply();
    }

    public static int getIntPreference(Context context, String key) {
        return getPreferences(context, PREF_NAME).getInt(key, 0);
    }

    public static void savePreferenceInt(Context context, String key, int value) {
        openEditor(context, PREF_NAME).putInt(key, value).apply();
    }

    private static int increment(Context context, String key) {
        // A key that is missing reads as 0, so the first increment returns 1.
        int count = getIntPreference(context, key) + 1;
        savePreferenceInt(context, key, count);
        return count;
    }

    public static int incrementUseCount(Context context) { return increment(context, "useCount"); }
    /**
     * SplashActivity treats 0 as the first run and shows the introduction.
     */
    public static int getUseCount(Context context) { return getIntPreference(context, "useCount"); }
    public static int incrementWenDaJia(Context context) { return increment(context, "wenDaJia"); }
    public static int getWenDaJiaCount(Context context) { return getIntPreference(context, "wenDaJia"); }
    public static int incrementCouponBigger(Context context) { return increment(context, "coupon_bigger"); }
    public static int incrementCouponInvalid(Context context) { return increment(context, "coupon_invalid"); }
    public static int incrementBuyNowCount(Context context) { return increment(context, "buyNow"); }
    public static int incrementRecoiveCouponCount(Context context) { return increment(context, "recoiveCoupon"); }

    public static void setTaobaoAuthorized(Context context, boolean authorized) {
        savePreferenceBoolean(context, "taobaoAuthorized", authorized);
    }

    public static boolean isTaobaoAuthorized(Context context) {
        return getBooleanPreference(context, "taobaoAuthorized");
    }

    // 签到日期 yyyyMMdd，按用户保存
    public static String getSignTime(Context context) {
        // The key is "signTime" plus the current login id, so each user has their own date. The
        // result is "" when that user never signed in.
        return getPreferences(context, PREF_NAME).getString("signTime" + UserInfo.getUserLoginId(context), "");
    }

    public static void saveSignTime(Context context, String date, String userLoginId) {
        openEditor(context, PREF_NAME).putString("signTime" + userLoginId, date).apply();
    }

    public static void sendChangeTabTitleBroadcast(Context context) {
        // Sent as a global broadcast, while changeView below goes only through
        // LocalBroadcastManager. Receivers must register the exact action text.
        context.sendBroadcast(new Intent("changeTabTile"));
    }

    public static void sendViewChangeBroadcast(Context context, int type, boolean isGridView) {
        Intent intent = new Intent("changeView");
        intent.putExtra("type", type);
        intent.putExtra("isGridView", isGridView);
        // Only receivers registered with LocalBroadcastManager in this process see this intent.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void sendRemindEverydayBroadcast(Context context) {
        context.sendBroadcast(new Intent(context, RemindEveryday.class).setAction("StartRemindEveryday"));
    }

    public static void sendShowNotificationBroadcast(Context context) {
        Intent intent = new Intent(context, RemindEveryday.class).setAction("ShowNotificationTips");
        // Nothing is sent now; AlarmScheduler delivers the intent REMIND_DELAY_SECONDS later, one
        // day.
        AlarmScheduler.scheduleAlarm(context, intent, AlarmScheduler.TYPE_BROADCAST, REMIND_DELAY_SECONDS);
    }

    public static void configureWebSettings(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
    }

    /**
     * Hands the page's HTML to jsGetHtml and a tapped picture to jsInvokeJava of the
     * "myInterfaceName" bridge.
     */
    public static void injectJavascriptHook(WebView webView) {
        // Works only once the page has loaded and a JavaScript interface named "myInterfaceName"
        // is attached. Only images present at that moment get the click handler.
        webView.loadUrl("javascript:(function(){window.myInterfaceName.jsGetHtml(document.getElementsByTagName('html')[0].innerHTML);"
                + "var imgs=document.getElementsByTagName('img');for(var i=0;i<imgs.length;i++){"
                + "imgs[i].onclick=function(){window.myInterfaceName.jsInvokeJava(this.src);}}})()");
    }

    public static CategoryAllFragment obtainSearchFragment(CategoryAllFragment fragment, String thing, int type, int cid) {
        // The cid becomes the keyword string, and no filter is passed.
        return obtainSearchFragment(fragment, thing, type, String.valueOf(cid), null);
    }

    public static CategoryAllFragment obtainSearchFragment(CategoryAllFragment fragment, String thing, int type,
                                                           String keyword, ItemState filter) {
        // A fragment that already exists is returned unchanged, and the other arguments are
        // ignored.
        if (fragment != null) {
            return fragment;
        }
        Bundle args = new Bundle();
        args.putString("thing", thing);
        args.putInt("type", type);
        args.putString("cidOrWordOrSid", keyword);
        // filter may be null; the fragment reads it under "searchFilterInfo".
        args.putSerializable("searchFilterInfo", filter);
        fragment = new CategoryAllFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
