/*
 * Shows a paged list of system messages with pull-to-refresh, a footer for loading, failure or end
 * of data, and full-screen layouts for a failed or empty first load. A refresh or a scroll to the
 * last row calls loadData, which fetches the current page on a new thread, then on the UI thread
 * stores the answer in result, restores the refresh handler and hands over to handleResult. The
 * page number, the firstLoading flag and needsCleanup, true while a request is under way, tie
 * these calls together.
 */
package com.quatavio.fragment.message;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.quatavio.adapter.MessageAdapter;
import com.quatavio.base.BaseFragment;
import com.quatavio.d.TaskResult;
import com.quatavio.model.CategoryItem;
import com.quatavio.model.ItemGroup;
import com.quatavio.util.ApiClient;
import com.quatavio.util.DeviceNetwork;
import com.quatavio.util.Logger;
import com.quatavio.util.Navigator;
import com.quatavio.shoppingguide.R;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/**
 * 
 * 消息通知列表
 */
public class MessageFragment extends BaseFragment {

	private View rootView;
	private ListView listView;
	private MessageAdapter adapter;
	private View footer;
	private View loadFailFooter;
	private View noMoreFooter;
	private View loadingFooter;
	private RelativeLayout loadFailLayout;
	private RelativeLayout noDataLayout;
	private PtrClassicFrameLayout refreshLayout;
	/**
	 * Captured once in initViews; the request and the message listener use this copy.
	 */
	private Activity activity;
	/**
	 * Next page to request; set to 1 by initViews and by each refresh, and raised once per answer
	 * with a non-null item list.
	 */
	private int page;
	ItemGroup result;
	/**
	 * True until the first answer with items; while it holds, an empty list shows the no-data
	 * layout and null items the full-screen fail layout instead of footers.
	 */
	private boolean firstLoading = true;

	/**
	 * 1 shows the loading footer, 2 the end of data, 0 the fail footer. For 2 the no-more footer
	 * appears only if the last page had more than 8 items: a final page of 5 hides it, a final
	 * page of 9 shows it.
	 */
	private void showState(int state) {
		if (state == 1) {
			loadingFooter.setVisibility(View.VISIBLE);
			noMoreFooter.setVisibility(View.GONE);
			loadFailFooter.setVisibility(View.GONE);
		} else if (state == 2) {
			loadingFooter.setVisibility(View.GONE);
			if (result.items != null && result.items.size() > 8) {
				noMoreFooter.setVisibility(View.VISIBLE);
			} else {
				noMoreFooter.setVisibility(View.GONE);
			}
			loadFailFooter.setVisibility(View.GONE);
		} else if (state == 0) {
			loadingFooter.setVisibility(View.GONE);
			noMoreFooter.setVisibility(View.GONE);
			loadFailFooter.setVisibility(View.VISIBLE);
		}
	}

	private void initViews(View view) {
		page = 1;
		activity = getActivity();
		initListView(view);
	}

	/**
	 * A refresh empties the adapter, restarts at page 1 and removes the footer, which handleResult
	 * adds back on the first non-empty answer. needsCleanup is set before the thread starts so the
	 * scroll listener asks for nothing more until the answer is handled.
	 */
	private void loadData(boolean refresh) {
		if (refresh) {
			adapter.clear();
			page = 1;
			firstLoading = true;
			listView.removeFooterView(footer);
		}
		needsCleanup = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final ItemGroup loaded = ApiClient.loadSystemMessages(activity, page);
				Activity current = getActivity();
				// 页面已离开时不再更新界面
				if (current == null) {
					return;
				}
				current.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Each request hands its own answer to the UI thread.
						result = loaded;
						needsCleanup = false;
						// A retry from the fail footer swaps in loadMoreHandler; the refresh
						// handler is restored here for the next pull.
						refreshLayout.setPtrHandler(refreshHandler);
						refreshLayout.refreshComplete();
						handleResult();
					}
				});
			}
		}).start();
	}

	private void initListView(View view) {
		refreshLayout = (PtrClassicFrameLayout) view
				.findViewById(R.id.message_notice_fragment_ptr_layout);
		loadFailLayout = (RelativeLayout) view
				.findViewById(R.id.message_notice_fragment_load_fail);
		noDataLayout = (RelativeLayout) view
				.findViewById(R.id.message_notice_fragment_no_data);
		listView = (ListView) view
				.findViewById(R.id.message_notice_fragment_listView);
		adapter = new MessageAdapter(activity);
		adapter.setListener(new MessageAdapter.MessageSelectListener() {
			@Override
			public void onMessageSelected(CategoryItem item) {
				Navigator.openMessageDetail(activity, item);
			}
		});
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires only when scrolling stops with the last position, footer included, in
				// view.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1) {
					// No second request for the page while one is under way.
					if (result.status != TaskResult.NoMore && !needsCleanup) {
						onLoadMore();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});

		// The first load comes from this autoRefresh 100 ms after setup, through refreshHandler's
		// onRefresh.
		refreshLayout.setLastUpdateTimeRelateObject(this);
		refreshLayout.setPtrHandler(refreshHandler);
		refreshLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshLayout.autoRefresh();
			}
		}, 100);
		initFooter(view);
	}

	private void initFooter(View view) {
		footer = LayoutInflater.from(getContext()).inflate(R.layout.category_all_fragment_footer_layout,
				(ViewGroup) view.findViewById(android.R.id.content), false);
		loadFailFooter = footer.findViewById(R.id.category_all_fragment_footer_load_fail_layout);
		loadFailFooter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retries at the current page: loadMoreHandler's onLoadMoreBegin calls
				// loadData(false).
				if (DeviceNetwork.isNetworkConnected(getContext())) {
					//上拉加载更多
					refreshLayout.setPtrHandler(loadMoreHandler);
					refreshLayout.autoLoadMore();
				} else {
					showNetworkErrorDialog();
				}
			}
		});
		noMoreFooter = footer.findViewById(R.id.category_all_fragment_footer_no_more_layout);
		loadingFooter = footer.findViewById(R.id.category_all_fragment_footer_loading_layout);
		// The full-screen fail layout restarts from page 1 through a refresh.
		loadFailLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (DeviceNetwork.isNetworkConnected(getContext())) {
					loadFailLayout.setVisibility(View.GONE);
					refreshLayout.setPtrHandler(refreshHandler);
					refreshLayout.autoRefresh();
				} else {
					showNetworkErrorDialog();
				}
			}
		});
	}

	private void onRefresh() {
		loadData(true);
	}

	private void onLoadMore() {
		loadData(false);
	}

	PtrHandler refreshHandler = new PtrHandler() {
		@Override
		public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
			// Tests the list view, not the content view passed in.
			return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
		}

		@Override
		public void onRefreshBegin(PtrFrameLayout frame) {
			onRefresh();
		}
	};

	//上拉加载更多
	PtrDefaultHandler2 loadMoreHandler = new PtrDefaultHandler2() {

		@Override
		public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
			return super.checkCanDoLoadMore(frame, listView, footer);
		}

		@Override
		public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
			return super.checkCanDoRefresh(frame, listView, header);
		}

		@Override
		public void onLoadMoreBegin(PtrFrameLayout frame) {
			onLoadMore();
		}

		@Override
		public void onRefreshBegin(PtrFrameLayout frame) {
			onRefresh();
		}
	};

	/**
	 * Only TaskComplete and NoMore are handled; any other status leaves the screen as the loadData
	 * callback left it. Example: a first answer with 0 items hides the pull layout and shows
	 * no-data, one with 10 items adds the footer and binds the rows, and null items on a later
	 * page show the fail footer.
	 */
	private void handleResult() {
		Logger.logPrint("isFirstLoading = " + firstLoading + ", resultType = " + result.status);
		if (result.status == TaskResult.TaskComplete
				|| result.status == TaskResult.NoMore) {
			if (result.items != null) {
				page++;
				if (firstLoading) {
					firstLoading = false;
					if (result.items.size() == 0) {
						noDataLayout.setVisibility(View.VISIBLE);
						refreshLayout.setVisibility(View.GONE);
					} else {
						listView.addFooterView(footer);
						bindData();
					}
				} else {
					bindData();
				}
			} else if (firstLoading) {
				loadFailLayout.setVisibility(View.VISIBLE);
			}else {
				showState(0);
			}
		}
	}

	/**
	 * Appends rather than replaces; a refresh relies on loadData having cleared the adapter.
	 */
	private void bindData() {
		adapter.addMessages(result.items);
		if (result.status == TaskResult.NoMore) {
			showState(2);
		} else {
			showState(1);
		}
	}

	public void markAllRead() {
		adapter.markAllRead();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The view and its setup are made once; detaching it from an old parent lets it be
		// returned again on view recreation.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.message_notice_fragment,
					container, false);
			initViews(rootView);
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Read ids go to the adapter's report when the fragment itself is destroyed, not when its
		// view is torn down.
		adapter.reportReadIds();
	}
}
