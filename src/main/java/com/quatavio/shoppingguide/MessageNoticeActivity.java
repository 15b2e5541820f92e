/*
 * Shows a message screen with a horizontal strip of tab radio buttons over a fragment pager. A
 * sliding underline view tracks the paging. onCreate stores the activity before initUi because
 * initViews uses it for dp conversion and the inflater. populateNavigation creates one button per
 * title, using its index as the id, and then bindListeners keeps the two widgets in step.
 * Selecting a page clicks the matching button, and checking a button sets the pager item and
 * scrolls the strip. The details button opens a popup menu whose read item marks every message in
 * the first tab's fragment as read.
 */
package com.quatavio.shoppingguide;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.quatavio.base.BaseFragment;
import com.quatavio.base.BaseActivity;
import com.quatavio.controllers.view.SyncHorizontalScrollView;
import com.quatavio.controllers.view.ViewPager;
import com.quatavio.fragment.GoodsTabFragment;
import com.quatavio.fragment.message.MessageFragment;
import com.quatavio.util.CommonUtils;
import com.quatavio.util.DensityUtil;

public class MessageNoticeActivity extends BaseActivity {

	private Button backButton;
	private Button detailsMenuButton;

	private RelativeLayout titleLayout;
	private SyncHorizontalScrollView navScrollView;
	private RadioGroup navRadioGroup;
	private View navLine;
	private ViewPager contentPager;

	private LayoutInflater inflater;

	private Activity activity;

	private int navItemWidth;

	MessageNoticePagerAdapter pagerAdapter;

	/**
	 * The number of titles sets both the tab count and the adapter's getCount(). With one title,
	 * only page 0 exists.
	 */
	public String[] tabTitles = { "系统消息" };

	private void showPopupMenu(View v) {
		PopupMenu popupMenu = new PopupMenu(this, v);
		popupMenu.getMenuInflater().inflate(R.menu.my_message_menu, popupMenu.getMenu());
		CommonUtils.forceShowMenuIcons(popupMenu);
		popupMenu.show();
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
				case R.id.my_message_menu_read:
					// firstFragment is assigned only in getItem(0), so this call depends on the
					// pager having already created page 0.
					pagerAdapter.getFirstFragment().markAllRead();
					break;
				default:
					break;
				}
				// Returning false reports the click as not consumed.
				return false;
			}
		});
	}

	private void initUi() {
		initViews();
	}

	private void initViews() {
		backButton = (Button) findViewById(R.id.message_notice_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		detailsMenuButton = (Button) findViewById(R.id.message_notice_details_menu);
		detailsMenuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showPopupMenu(view);
			}
		});
		titleLayout = (RelativeLayout) findViewById(R.id.message_notice_title_layout);
		navScrollView = (SyncHorizontalScrollView) findViewById(R.id.message_notice_nav_hsv);
		navRadioGroup = (RadioGroup) findViewById(R.id.message_notice_nav_radioGroup);
		navLine = findViewById(R.id.message_notice_nav_line);
		contentPager = (ViewPager) findViewById(R.id.message_notice_viewPager);
		// 72 dp is converted to pixels once. Every tab and the underline share this width, so the
		// underline is exactly one tab wide.
		navItemWidth = DensityUtil.dip2px(activity, 72.0F);
		ViewGroup.LayoutParams params = navLine.getLayoutParams();
		params.width = navItemWidth;
		navLine.setLayoutParams(params);
		navScrollView.init(titleLayout, null, null, activity);
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		pagerAdapter = new MessageNoticePagerAdapter(getSupportFragmentManager());
		contentPager.setAdapter(pagerAdapter);
		populateNavigation();
	}

	private void populateNavigation() {
		navRadioGroup.removeAllViews();
		for (int i = 0; i < tabTitles.length; i++) {
			final RadioButton radioButton = (RadioButton) inflater.inflate(
					R.layout.product_showcase_nav_radiogroup_item, null);
			// The id equals the tab index. The group listener relies on this and uses checkedId
			// both as a child index and as a pager position.
			radioButton.setId(i);
			radioButton.setText(tabTitles[i]);
			// Starting size only. After the first check change, a tab shows 16 when checked and 14
			// when not.
			radioButton.setTextSize(18);
			// MATCH_PARENT fills the strip's height; the width is one tab.
			radioButton.setLayoutParams(new ViewGroup.LayoutParams(navItemWidth, ViewGroup.LayoutParams.MATCH_PARENT));
			radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						radioButton.setTextSize(16);
					} else {
						radioButton.setTextSize(14);
					}
				}
			});
			navRadioGroup.addView(radioButton);
		}
		// Listeners are bound after the buttons exist, so the group listener covers every tab.
		bindListeners();

		// Clicking tab 0 after 100 ms fires the group listener, which sets pager item 0 and
		// scrolls the strip to 0. This needs at least one title.
		uiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				((RadioButton) navRadioGroup.getChildAt(0)).performClick();
			}
		}, 100);
	}

	private void bindListeners() {
		contentPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int position) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) navLine.getLayoutParams();
				// The offset is a fraction of one tab width. For example, position 0 with
				// positionOffset 0.5 and a 216 px line gives leftMargin 108.
				params.leftMargin = (int) ((position + positionOffset) * navLine.getWidth());
				navLine.setLayoutParams(params);
			}

			@Override
			public void onPageSelected(int position) {
				// Skips positions that have no matching button, so a page beyond the titles does
				// not throw.
				if (navRadioGroup != null && navRadioGroup.getChildCount() > position) {
					((RadioButton) navRadioGroup.getChildAt(position)).performClick();
				}
			}
		});
		navRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// If the id matches no child, such as one set by other code, the pager and strip
				// are left unchanged.
				if (navRadioGroup.getChildAt(checkedId) != null) {
					contentPager.setCurrentItem(checkedId);
					// Scroll the tab strip so the checked tab stays in view
					navScrollView.smoothScrollTo(
							(checkedId > 1 ? ((RadioButton) navRadioGroup.getChildAt(checkedId)).getLeft() : 0), 0);
				}
			}
		});
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_notice);
		activity = this;
		initUi();
	}

	/**
	 * Keeps each created fragment in a field, so getItem returns the same instance for a position.
	 * Positions other than 0 and 1 yield null.
	 */
	public class MessageNoticePagerAdapter extends FragmentPagerAdapter {
		MessageFragment firstFragment;
		GoodsTabFragment secondFragment;

		public MessageNoticePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public MessageFragment getFirstFragment() {
			return firstFragment;
		}

		@Override
		public int getCount() {
			return tabTitles.length;
		}

		@Override
		public Fragment getItem(int position) {
			BaseFragment fragment = null;
			switch (position) {
			case 0:
				if (firstFragment == null) {
					firstFragment = new MessageFragment();
				}
				fragment = firstFragment;
				break;
			case 1:
				if (secondFragment == null) {
					secondFragment = new GoodsTabFragment();
				}
				fragment = secondFragment;
				break;
			default:
				break;
			}
			return fragment;
		}
	}
}
