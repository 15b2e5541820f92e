/*
 * A horizontal scroll view that shows or hides a left and a right arrow image to signal content
 * off either side. init must run before any scroll or updateArrows call, since both read the
 * activity it stores; it also caches the screen width as the visible width. onScrollChanged
 * decides from the bound content's width and the new offset. updateArrows decides from this view's
 * own measured width and current scroll.
 */
package com.quatavio.controllers.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

public class SyncHorizontalScrollView extends HorizontalScrollView {

	private Activity activity;
	// 绑定进行滚动的View
	private View scrollContent;
	// 滚动的箭头
	private ImageView leftArrow;
	private ImageView rightArrow;
	// 屏幕宽度
	private int screenWidth = 0;

	public SyncHorizontalScrollView(Context context) {
		super(context);
	}

	public SyncHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Measures with specs of 0, which are unspecified, so the measured width is not capped by the
	 * parent, then compares it with the screen width. Example: width 1500, screen 1080 and scrollX
	 * 420 (1500 minus 1080) shows only the left arrow.
	 */
	public void updateArrows() {
		if (activity.isFinishing() || scrollContent == null) {
			return;
		}
		this.measure(0, 0);
		if (screenWidth >= this.getMeasuredWidth()) {
			leftArrow.setVisibility(View.GONE);
			rightArrow.setVisibility(View.GONE);
		} else if (this.getScrollX() == 0) {
			leftArrow.setVisibility(View.GONE);
			rightArrow.setVisibility(View.VISIBLE);
		} else if (this.getScrollX() == this.getMeasuredWidth() - screenWidth) {
			leftArrow.setVisibility(View.VISIBLE);
			rightArrow.setVisibility(View.GONE);
		} else {
			leftArrow.setVisibility(View.VISIBLE);
			rightArrow.setVisibility(View.VISIBLE);
		}
	}

	public void init(View scrollView, ImageView leftImageView, ImageView rightImageView, Activity activity) {
		this.activity = activity;
		this.scrollContent = scrollView;
		this.leftArrow = leftImageView;
		this.rightArrow = rightImageView;
		// 获取屏幕信息
		DisplayMetrics metric = new DisplayMetrics();
		this.activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		// Uses the full display width as the visible width, which assumes the view spans the
		// screen.
		screenWidth = metric.widthPixels; // 屏幕宽etc
	}

	/**
	 * l is the new horizontal offset. The end case needs l to equal the content width minus the
	 * screen width exactly; any other offset in the middle shows both arrows.
	 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (activity.isFinishing() || scrollContent == null || rightArrow == null || leftArrow == null) {
			return;
		}
		if (scrollContent.getWidth() <= screenWidth) { // 实际宽度小于屏幕宽度，不显示箭头
			leftArrow.setVisibility(View.GONE);
			rightArrow.setVisibility(View.GONE);
		} else if (l == 0) {
			leftArrow.setVisibility(View.GONE);
			rightArrow.setVisibility(View.VISIBLE);
		} else if ((scrollContent.getWidth() - l) == screenWidth) {
			leftArrow.setVisibility(View.VISIBLE);
			rightArrow.setVisibility(View.GONE);
		} else {
			leftArrow.setVisibility(View.VISIBLE);
			rightArrow.setVisibility(View.VISIBLE);
		}
	}
}
