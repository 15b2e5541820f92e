package com.quatavio.shoppingguide;

import android.content.Intent;
import android.os.Bundle;

import com.quatavio.base.BaseActivity;
import com.quatavio.util.AppConfig;
import com.quatavio.util.Navigator;

/**
 * Launcher: the introduction on first run, otherwise the main screen with this intent's extras and
 * data (e.g. "isOpenGoods"); a "url" extra (from the daily reminder) opens that page on top.
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppConfig.getUseCount(this) == 0) {
            Navigator.openIntroduction(this, true);
        } else {
            startActivity(new Intent(getIntent()).setClass(this, ShoppingGuideMainActivity.class));
        }
        String url = getIntent().getStringExtra("url");
        if (url != null && url.length() > 0) {
            Navigator.openUrlOrFunction(this, url);
        }
        finish();
    }
}
