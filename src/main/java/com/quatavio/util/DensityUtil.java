/*
 * Converts between dp, px and sp with the display metrics of the given context, and colours an
 * activity's status bar with the current skin colour. Every dp-to-px alias leads to dpToPx, and
 * every status-bar refresh leads to setupActivity.
 */
package com.quatavio.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

/**
 * dp/px/sp conversions, and the skin's theme colour laid on a screen's status bar.
 */
public class DensityUtil {
    private static final int DEFAULT_THEME_COLOR = 0xFFFF4E50;

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds instead of truncating: 10.3 dp at density 2.0
        // gives 20.6 + 0.5 = 21.1, so the result is 21 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dip2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dipToPx(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int px2dp(Context context, int px) {
        // 45 px at density 2.0 gives 22.5 + 0.5 = 23 dp.
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static float px2sp(Context context, float px) {
        // No rounding is applied, so the fractional sp value is kept.
        return px / context.getResources().getDisplayMetrics().scaledDensity;
    }

    public static int getThemeColor(Context context) {
        // Returns whatever getSkinColor gives for the key "colorPrimary", with DEFAULT_THEME_COLOR
        // passed as its default.
        return cn.a.a.a.e.b.d().getSkinColor("colorPrimary", DEFAULT_THEME_COLOR);
    }

    public static void setupActivity(Activity activity) {
        // Below Lollipop the status bar is left as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The colour is read again on each call, so a refresh after a skin change shows the
            // new colour.
            activity.getWindow().setStatusBarColor(getThemeColor(activity));
        }
    }

    public static void refresh(Activity activity) {
        setupActivity(activity);
    }

    public static void refreshActivityState(Activity activity) {
        setupActivity(activity);
    }
}
