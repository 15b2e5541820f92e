/*
 * Opens the shared goods-list screen titled 浏览记录, using a search fragment built for
 * ApiClient.HISTORY_RECORD. It also reports pause and resume to the analytics library.
 */
package com.quatavio.shoppingguide;

import android.os.Bundle;

import com.umeng.analytics.MobclickAgent;
import com.quatavio.base.BaseActivity;
import com.quatavio.util.ApiClient;
import com.quatavio.util.AppConfig;

/**
 * The goods viewed before, newest first.
 */
public class HistoryRecordActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShowSingleGoodsActivity.showList(this, "浏览记录",
                AppConfig.obtainSearchFragment(null, ApiClient.HISTORY_RECORD, -1, 0));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onResume so that the analytics library can time this screen.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
