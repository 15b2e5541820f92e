/*
 * Static helpers for RecyclerView lists: marking goods items as viewed, storing the grid or list
 * display choice in shared preferences, and scrolling or checking the scroll position.
 * bindHighlightItem and the click handler it installs share the ApiClient.viewedKeys set, so an
 * item clicked once is drawn grey on every later bind. saveGridViewMode and isGridView write and
 * read the same "isGridView" entry under PREF_NAME.
 */
package com.quatavio.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.quatavio.model.GoodsInfo;
import com.quatavio.shoppingguide.R;

public class RecyclerViewHelper {

	public static final String PREF_NAME = "RecyclerViewConf";
	
	public static GridLayoutManager createGridLayoutManager(Context context, int gridViewChildCount) {
		return new GridLayoutManager(context, gridViewChildCount);
	}
	
	public static void bindHighlightItem(final Context context, 
			final GoodsInfo goodsInfo, final int position, RelativeLayout layout, 
			final RelativeLayout bgLayout, final TextView titleView,
			final OnItemClickListener listener) {
		// The key starts with objectType and a dash; goodsId and subjectId parts are added only
		// when non-null. For example, goodsId "12", taobaoId "34" and no subjectId give a key
		// ending "-12-34", while only subjectId "7" gives one ending "-7".
		String key = goodsInfo.objectType+ "-";
		if (goodsInfo.goodsId != null)
			key += goodsInfo.goodsId + "-" + goodsInfo.taobaoId;
		if (goodsInfo.subjectId != null)
			key += goodsInfo.subjectId;
		
		final String clickKey = key;
		
		boolean isClick = ApiClient.viewedKeys.contains(clickKey);
		// The model's flag is rewritten on every bind and set to true again on click, so it
		// follows the shared set.
		goodsInfo.isClick = isClick;
		
		// Both branches set colors because a recycled row view keeps the colors of whatever item
		// it showed before.
		if (isClick) {
			bgLayout.setBackgroundColor(0xfff7f7f7);
			titleView.setTextColor(ContextCompat.getColor(context, R.color.item_title_click_color));
		}else{
			bgLayout.setBackgroundColor(0xffffffff);
			titleView.setTextColor(ContextCompat.getColor(context, R.color.item_title_color));
		}
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	ApiClient.viewedKeys.add(clickKey);
            	goodsInfo.isClick = true;
            	
            	if (listener != null)
            		listener.onItemClick(v, position);

            	// The grey repaint is posted with a 1 ms delay on a Handler for the calling
            	// thread's looper, so it runs after the listener's onItemClick has returned.
            	new Handler().postDelayed(new Runnable(){
            		@Override
            		public void run() {
            			bgLayout.setBackgroundColor(0xfff7f7f7);
            			titleView.setTextColor(ContextCompat.getColor(context, R.color.item_title_click_color));
            		}
            	}, 1);
            }
        });
	}
	
	public static void saveGridViewMode(Context context, boolean isGridView) {
		SharedPreferences.Editor editor = AppConfig.openEditor(context, PREF_NAME);
		editor.putBoolean("isGridView", isGridView);
		editor.commit();
	}
	
	public static void scrollToTop(LinearLayoutManager layoutManager, 
			RecyclerView recyclerView) {
		// Delegates with position 1, not 0.
		scrollToItem(layoutManager, recyclerView, 1);
	}
	
	public static void scrollToItem(final LinearLayoutManager layoutManager, 
			final RecyclerView recyclerView, int position) {
		int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();   //显示的第一个位置
		int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();   //显示的最后一个位置
		// Three cases. At or above the first visible row, jump with scrollToPosition. Inside the
		// visible range, scroll by that child's top offset so it lands at the top. Below the last
		// visible row, jump again.
		if (position <= firstVisibleItemPosition) {
			recyclerView.scrollToPosition(position);
		}else if (position <= lastVisibleItemPosition) {
			// getChildAt takes an index relative to the first visible child: with first visible 5
			// and target 7, child index 2 is used.
			int top = recyclerView.getChildAt(position - firstVisibleItemPosition).getTop();
			recyclerView.scrollBy(0, top);
		}else {
			recyclerView.scrollToPosition(position);
		}
	}
	
	public static boolean isGridView(Context context) { 
		// Defaults to true, so the list is in grid mode until saveGridViewMode stores false.
		return AppConfig.getPreferences(context, PREF_NAME).getBoolean("isGridView", true);
	}
	
	public static boolean isAtBottom(RecyclerView recyclerView) {
		// The cast requires a LinearLayoutManager or a subclass such as GridLayoutManager.
		LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        boolean atBottom = false;

        int lastItem = layoutManager.findLastVisibleItemPosition();
        int visibleItemCount = layoutManager.getChildCount();
        int totalItemCount = layoutManager.getItemCount();
        int state = recyclerView.getScrollState();

        // True only when children are attached, the last visible position is the final adapter
        // position, and scrolling has stopped. For an empty list, last visible -1 equals 0 - 1,
        // but a child count of 0 keeps the result false.
        if (visibleItemCount > 0 && lastItem == (totalItemCount - 1)
                && state == RecyclerView.SCROLL_STATE_IDLE) {
        	atBottom = true;
        }		
        return atBottom;
	}
	
	public static boolean isIdle(RecyclerView recyclerView) {
		return recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE;
	}
}
