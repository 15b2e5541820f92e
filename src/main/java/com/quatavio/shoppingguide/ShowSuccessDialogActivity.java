package com.quatavio.shoppingguide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;

import com.umeng.analytics.MobclickAgent;
import com.quatavio.base.BaseActivity;
import com.quatavio.util.ApiClient;

/**
 * Small dialog-styled screen shown after a paid purchase. "from" names the caller and is only
 * counted in the stats.
 */
public class ShowSuccessDialogActivity extends BaseActivity {

    public static void start(Activity activity, String from) {
        Intent intent = new Intent();
        intent.setClass(activity, ShowSuccessDialogActivity.class);
        intent.putExtra("from", from);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_success_dialog);
        // A dialog closes with its button or back, not with a swipe.
        setSwipeBackEnabled(false);
        ApiClient.reportEvent(this, "buySuccessDialog", "from", getIntent().getStringExtra("from"));
        Button closeButton = (Button) findViewById(R.id.show_success_dialog_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
