/*
 * Keeps the user's counters, invite details and Alipay details in a keyed preference store, and
 * offers preset values for default, error and empty records. Every accessor goes through load,
 * which reads a fresh copy each time. Every setter loads the record, changes one field and saves
 * the whole record. Most setters then call syncToServer, which clears ApiClient cache entries for
 * the login URL and the current user id.
 */
package com.quatavio.model;

import android.content.Context;

import com.quatavio.util.ApiClient;
import com.quatavio.util.AppConfig;
import com.quatavio.util.PreferenceStore;
import com.quatavio.util.TaobaoHelper;

import java.io.Serializable;

public class UserInfo implements Serializable {
    private static final String PREF_NAME = "yx_info";
    private static final String PREF_KEY = "YOUR_16_CHAR_KEY";
    public String userLoginId;
    public String taobaoUserId;
    public int buyCount;
    public int inviteUserCount;
    public int points;
    public int spreadOrdersCount;
    public String inviteCode;
    public String realName;
    public String alipayAccount;
    public boolean isInvited;
    public boolean isModifyAlipay;
    public static boolean enabled = false;

    private static PreferenceStore prefs(Context context) {
        // setKey is applied on every prefs call, before any read or write, so load and save both
        // use the keyed store.
        PreferenceStore ps = PreferenceStore.of(context, PREF_NAME);
        ps.setKey(PREF_KEY);
        return ps;
    }

    /**
     * The three counters start at -1 and isInvited is true; buyCount and the strings keep the Java
     * defaults of 0 and null.
     */
    public static UserInfo createDefault() {
        UserInfo info = new UserInfo();
        info.inviteUserCount = -1;
        info.points = -1;
        info.spreadOrdersCount = -1;
        info.isInvited = true;
        return info;
    }

    /**
     * Same shape as createDefault, but with -404 in the three counters and isInvited false.
     */
    public static UserInfo createError() {
        UserInfo info = new UserInfo();
        info.inviteUserCount = -404;
        info.points = -404;
        info.spreadOrdersCount = -404;
        info.isInvited = false;
        return info;
    }

    /**
     * All counters are 0 and isInvited is true; the strings stay null, whereas load gives empty
     * strings for missing keys.
     */
    public static UserInfo createEmpty() {
        UserInfo info = new UserInfo();
        info.buyCount = 0;
        info.inviteUserCount = 0;
        info.points = 0;
        info.spreadOrdersCount = 0;
        info.isInvited = true;
        return info;
    }

    /**
     * Missing keys give empty strings, zero counters, isInvited true and isModifyAlipay false.
     */
    public static UserInfo load(Context context) {
        UserInfo info = new UserInfo();
        PreferenceStore ps = prefs(context);
        info.userLoginId = ps.getString("userLoginId", "");
        info.taobaoUserId = ps.getString("taobaoUserId", "");
        info.buyCount = ps.getInt("buyCount", 0);
        info.points = ps.getInt("points", 0);
        info.inviteUserCount = ps.getInt("inviteUserCount", 0);
        info.spreadOrdersCount = ps.getInt("spreadOrdersCount", 0);
        info.inviteCode = ps.getString("inviteCode", "");
        info.realName = ps.getString("realName", "");
        info.alipayAccount = ps.getString("alipayAccount", "");
        info.isInvited = ps.getBoolean("isInvited", true);
        info.isModifyAlipay = ps.getBoolean("isModifyAlipay", false);
        return info;
    }

    /**
     * Puts every field, then calls saveInBackground once, after all the puts.
     */
    public static void save(Context context, UserInfo info) {
        PreferenceStore ps = prefs(context);
        ps.putString("userLoginId", info.userLoginId);
        ps.putString("taobaoUserId", info.taobaoUserId);
        ps.putInt("buyCount", info.buyCount);
        ps.putInt("points", info.points);
        ps.putInt("inviteUserCount", info.inviteUserCount);
        ps.putInt("spreadOrdersCount", info.spreadOrdersCount);
        ps.putString("inviteCode", info.inviteCode);
        ps.putString("realName", info.realName);
        ps.putString("alipayAccount", info.alipayAccount);
        ps.putBoolean("isInvited", info.isInvited);
        ps.putBoolean("isModifyAlipay", info.isModifyAlipay);
        ps.saveInBackground();
    }

    /**
     * Adds delta to the stored points; for example, stored 10 with delta -3 saves 7. The whole
     * record is read and written back, not just points.
     */
    public static void addPoints(Context context, int delta) {
        UserInfo u = load(context);
        u.points += delta;
        save(context, u);
        syncToServer();
    }

    public static String getUserLoginId(Context context) {
        UserInfo u = load(context);
        return u.userLoginId;
    }

    /**
     * Unlike the other setters, this one does not call syncToServer.
     */
    public static void setUserLoginId(Context context, String userLoginId) {
        UserInfo u = load(context);
        u.userLoginId = userLoginId;
        save(context, u);
    }

    public static void setInvited(Context context, boolean invited) {
        UserInfo info = load(context);
        info.isInvited = invited;
        save(context, info);
        syncToServer();
    }

    public static void setPoints(Context context, int points) {
        UserInfo info = load(context);
        info.points = points;
        save(context, info);
        syncToServer();
    }

    public static void setModifyAlipay(Context context, boolean isModifyAlipay) {
        UserInfo u = load(context);
        u.isModifyAlipay = isModifyAlipay;
        save(context, u);
        syncToServer();
    }

    public static int getBuyCount(Context context) {
        UserInfo u = load(context);
        return u.buyCount;
    }

    /**
     * Only removes ApiClient cache entries for the Taobao login URL and the current Taobao user
     * id.
     */
    public static void syncToServer() {
        ApiClient.removeCacheEntries(AppConfig.getTaobaoLoginUrl(), TaobaoHelper.getUserId());
    }

    public interface Listener {
        void onChanged(UserInfo userinfo);
    }
}
