/*
 * Shows a full-screen guide image once per key, with an optional icon that plays a repeating
 * horizontal animation. Callers go through start, which launches the activity only while the
 * boolean preference named by the key is false. onCreate reads the key and the two resource ids
 * back from the intent extras and draws them. onDestroy then writes true under that key, so later
 * start calls with the same key launch nothing. Pause and resume are reported to MobclickAgent.
 */
package com.quatavio.controllers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;
import com.quatavio.animation.AnimationUtils;
import com.quatavio.base.BaseActivity;
import com.quatavio.shoppingguide.R;
import com.quatavio.util.AppConfig;

public class GuideUserView extends BaseActivity {

    public static final String BACK_ACTION = "GUIDE_USER_VIEW_BACK";

    private String key;

    /**
     * Holds this activity, set in onCreate, so that onDestroy can pass it as the context for
     * saving the preference.
     */
    private Activity activity;

    /**
     * Does nothing when the preference for key is already true. The extra names used here must
     * match the ones onCreate reads.
     */
    public static void start(Activity activity, String key, Integer resId, Integer animIconId) {
        if (!AppConfig.getBooleanPreference(activity, key)) { // 没有显示过
            Intent intent = new Intent();
            intent.putExtra("key", key);
            intent.putExtra("resId", resId);
            intent.putExtra("animIconId", animIconId);
            intent.setClass(activity, GuideUserView.class);
            activity.startActivity(intent);
        }
    }

    private void showImages(Integer resId, Integer animIconId) {
        ImageView imageView = (ImageView) findViewById(R.id.guide_user_view_image);
        imageView.setImageResource(resId);
        // The empty listener makes the image clickable, so taps on it are consumed without any
        // effect.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 拦截点击，不做处理
            }
        });

        // -1 is the default onCreate uses when no icon extra was sent, so a missing icon leaves
        // the animated view in its layout state.
        if (animIconId != null && animIconId != -1) {
            ImageView animImageView = (ImageView) findViewById(R.id.guide_user_view_anim_image);
            animImageView.setImageResource(animIconId);
            animImageView.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.createRepeatingTranslateXAnimation(1700L, 1.9f, -1);
            animImageView.startAnimation(animation);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;

        setContentView(R.layout.guide_user_view);

        key = getIntent().getStringExtra("key");
        int resId = getIntent().getIntExtra("resId", 0);
        // The -1 default here pairs with the check in showImages. Without an image extra, resId
        // becomes 0.
        int animIconId = getIntent().getIntExtra("animIconId", -1);
        showImages(resId, animIconId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The key is marked as shown only when the activity is destroyed, not when the guide first
        // appears.
        AppConfig.savePreferenceBoolean(activity, key, true);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

}
