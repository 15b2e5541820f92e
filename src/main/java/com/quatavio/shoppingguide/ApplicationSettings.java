/*
 * Gives any screen static readers for on/off settings that need only a Context, and builds the
 * settings screen from an XML preference resource. Every reader goes through getSwitch, so all of
 * them read one shared-preferences file, and each key returns its own default until a value is
 * stored. onCreate wires up three things: a back button, a cache entry whose size summary is
 * recomputed after each clear, and a logout entry that starts enabled only while logged in and is
 * disabled after a successful logout.
 */
package com.quatavio.shoppingguide;

import android.content.Context;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;

import com.quatavio.controllers.GestureSwitchPreference;
import com.quatavio.f.ItemClickListener;
import com.quatavio.model.UserInfo;
import com.quatavio.util.CacheUtil;
import com.quatavio.util.DeviceNetwork;
import com.quatavio.util.TaobaoHelper;

/**
 * 应用设置：开关保存在 GestureSwitchPreference 的 "<包名>_switch" 文件中，另有缓存清理和退出登录。
 */
public class ApplicationSettings extends PreferenceActivity {

    /**
     * Private mode keeps the file to this app. A key never written returns defaultValue.
     */
    private static boolean getSwitch(Context context, String key, boolean defaultValue) {
        return context.getSharedPreferences(GestureSwitchPreference.buildPrefsName(context), Context.MODE_PRIVATE)
                .getBoolean(key, defaultValue);
    }

    public static boolean isPushSettingsEnabled(Context context) {
        return getSwitch(context, "settings_key_push", true);
    }

    public static boolean isSignTipsEnabled(Context context) {
        return getSwitch(context, "settings_key_sign_tips", true);
    }

    /**
     * Thrift mode defaults to off, while push and sign tips default to on.
     */
    public static boolean isPushThriftModeOn(Context context) {
        return getSwitch(context, "settings_key_push_thrift_mode", false);
    }

    /**
     * True asks the lists for small pictures (unless the big one is cached): thrift mode on mobile data.
     */
    public static boolean isLargePicture(Context context) {
        return isPushThriftModeOn(context) && DeviceNetwork.isMobileNetwork(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_application_settings);
        addPreferencesFromResource(R.xml.application_settings);
        findViewById(R.id.application_settings_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final Preference cache = findPreference("settings_key_clear_cache");
        // The summary is set on open so that the current size shows at once, and set again after
        // clearing so it reflects what is left.
        cache.setSummary(CacheUtil.getCacheSizeText(this));
        cache.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                CacheUtil.clearCache(ApplicationSettings.this);
                cache.setSummary(CacheUtil.getCacheSizeText(ApplicationSettings.this));
                return true;
            }
        });
        final Preference logout = findPreference("settings_key_logout");
        // The login state is read only once, here, so logging in while this screen stays open does
        // not enable the entry.
        logout.setEnabled(TaobaoHelper.getLogin().isLogin());
        logout.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                TaobaoHelper.logout(ApplicationSettings.this, "ApplicationSettings", true, new ItemClickListener() {
                    @Override
                    public void onSuccess(int code, UserInfo user) {
                        // Only success disables the entry. On failure it stays enabled and the
                        // user can try again.
                        logout.setEnabled(false);
                    }

                    @Override
                    public void onFailure(int code, String message) {
                    }
                });
                return true;
            }
        });
    }
}
