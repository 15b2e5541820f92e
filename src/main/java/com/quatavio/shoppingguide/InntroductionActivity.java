/*
 * Runs a five-page image introduction in a RollPagerView with red and gray point hints. On
 * creation it reads the "isSplash" extra, builds the adapter over the drawable array, hides the
 * enter button and starts a 500 ms poll in run(). The poll re-posts itself until the last page is
 * current, then shows the enter button with a scale-in animation. The skip button, the enter
 * button and the back key all call finishIntroduction. That method opens the main guide only when
 * the screen came from the splash, and then finishes.
 */
package com.quatavio.shoppingguide;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.adapter.DynamicPagerAdapter;
import com.jude.rollviewpager.hintview.ColorPointHintView;
import com.umeng.analytics.MobclickAgent;
import com.quatavio.animation.AnimationUtils;
import com.quatavio.base.BaseActivity;
import com.quatavio.util.Navigator;

public class InntroductionActivity extends BaseActivity implements Runnable {

	RollPagerView rollPagerView;
	IntroductionAdapter introductionAdapter;

	/**
	 * Page order. run() treats index length - 1 as the last page, which is 4 for these five
	 * images.
	 */
	private final int[] introductionImages = { R.drawable.introduction_01, R.drawable.introduction_02,
			R.drawable.introduction_03, R.drawable.introduction_04, R.drawable.introduction_05 };
	Button jumpOverButton;
	Button enterMainButton;
	/**
	 * Read from the "isSplash" extra and false when it is absent. It decides whether leaving this
	 * screen opens the main guide.
	 */
	boolean fromSplash;

	Context context;

	private ImageLoader cacheHelper;

	private void initViews() {
		fromSplash = getIntent().getBooleanExtra("isSplash", false);
		rollPagerView = (RollPagerView) findViewById(R.id.introduction_roolPagerView);
		rollPagerView.setHintView(new ColorPointHintView(this, Color.RED, Color.GRAY));
		introductionAdapter = new IntroductionAdapter(this, introductionImages, fromSplash);
		rollPagerView.setAdapter(introductionAdapter);
		jumpOverButton = (Button) findViewById(R.id.jump_over);
		enterMainButton = (Button) findViewById(R.id.enter_main);
		enterMainButton.setVisibility(View.GONE);
		jumpOverButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finishIntroduction();
			}
		});
		enterMainButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finishIntroduction();
			}
		});
		// Starts the poll. The first check happens 500 ms after the views are set up.
		uiHandler.postDelayed(this, 500);
	}

	private void finishIntroduction() {
		if (fromSplash) {
			Navigator.openMainGuide(context);
		}
		finish();
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_introduction);
		// Set before initViews so finishIntroduction has a context to pass to Navigator.
		context = this;
		cacheHelper = ImageLoader.getInstance();
		setSwipeBackEnabled(false);
		initViews();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back leaves through the same path as the buttons. The event is still passed to super and
		// its result returned.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			finishIntroduction();
		}
		return super.onKeyDown(keyCode, event);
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

	// Polls until the last page is shown, then reveals the enter button
	@Override
	public void run() {
		// With five images, the button appears only once getCurrentItem() returns 4. Otherwise the
		// check repeats every 500 ms.
		if (rollPagerView.getViewPager().getCurrentItem() == introductionImages.length - 1) {
			// This branch does not re-post, so polling stops after the button is revealed.
			uiHandler.removeCallbacks(this);
			enterMainButton.setVisibility(View.VISIBLE);
			enterMainButton.setAnimation(AnimationUtils.createScaleInAnimation(500));
		} else {
			uiHandler.postDelayed(this, 500);
		}
	}

	public class IntroductionAdapter extends DynamicPagerAdapter {

		private Context context;
		private int[] images;
		private boolean fromSplash;

		public IntroductionAdapter(Context context, int[] images, boolean fromSplash) {
			super();
			this.context = context;
			this.images = images;
			this.fromSplash = fromSplash;
		}

		@Override
		public int getCount() {
			return images.length;
		}

		@Override
		public View getView(ViewGroup container, int position) {
			ImageView imageView = new ImageView(container.getContext());
			// MATCH_PARENT on both sides; FIT_XY then stretches each image to the page,
			// ignoring its aspect ratio.
			imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			// position is expected to be within 0..getCount() - 1, which is the range of images.
			imageView.setImageResource(images[position]);
			return imageView;
		}
	}
}
