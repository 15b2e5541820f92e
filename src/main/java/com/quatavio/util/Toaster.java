/*
 * Static helpers for showing a Toast; showToast and showCenterToast use the long duration, and the
 * gravity variant lets the caller choose duration and position.
 */
package com.quatavio.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Toast 工具类
 *
 */
public class Toaster {
    public static void showToast(Context context, CharSequence msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    public static void showToastWithGravity(Context context, CharSequence msg, int duration, int gravity) {
        Toast toast = Toast.makeText(context, msg, duration);
        // Zero x and y offsets place the toast exactly at the given gravity.
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }

    public static void showCenterToast(Context context, CharSequence msg) {
        showToastWithGravity(context, msg, Toast.LENGTH_LONG, Gravity.CENTER);
    }
}
