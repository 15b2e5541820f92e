/*
 * Shows a GoodsTabFragment with its title layout switched off, under a back button that finishes
 * the screen. start() launches it from any context. initData stores the context and fragment
 * manager before initViews, which needs the manager to add the fragment. It then starts the
 * back-action user guide. Analytics are paused and resumed with the activity.
 */
package com.quatavio.shoppingguide;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import com.umeng.analytics.MobclickAgent;
import com.quatavio.base.BaseActivity;
import com.quatavio.controllers.GuideUserView;
import com.quatavio.fragment.GoodsTabFragment;

public class NineKNineActivity extends BaseActivity {

	Context context;

	private Button backButton;

	FragmentManager fragmentManager;

	public static void start(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, NineKNineActivity.class);
		context.startActivity(intent);
	}

	private void initData() {
		context = this;
		// Must be set before initViews, which begins its transaction from this manager.
		fragmentManager = getSupportFragmentManager();
		initViews();
		GuideUserView.start(this, GuideUserView.BACK_ACTION, R.mipmap.guide_back_view, R.mipmap.guide_back_anim_icon);
	}

	private void initViews() {
		backButton = (Button) findViewById(R.id.nine_k_nine_back_button);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		GoodsTabFragment goodsTabFragment = new GoodsTabFragment();
		Bundle data = new Bundle();
		// Tells the fragment to hide its title layout.
		data.putBoolean("isShowTitleLayout", false);
		goodsTabFragment.setArguments(data);
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// The tag is the current time in milliseconds as a string.
		fragmentTransaction.add(R.id.nine_k_nine_fragment_content, goodsTabFragment, String.valueOf(System
				.currentTimeMillis()));
		// Commits even if the activity state has already been saved. In that case the addition is
		// not kept in the saved state.
		fragmentTransaction.commitAllowingStateLoss();
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nine_k_nine);
		initData();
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
