/*
 * Shows a pull-to-refresh, single-column list of subjects, each followed by its goods strip, with
 * an optional banner header and a footer that reports loading, failure or end of data. A refresh
 * or a scroll to the bottom calls loadData, which fetches the current page on a background thread
 * and handles the answer on the UI thread. The first successful answer builds the wrapping adapter
 * through bindResult, and later ones append to the shared items list. The page counter, the footer
 * state and the firstLoad flag carry paging between calls, and the header, footer and notify
 * helpers do nothing until bindResult has created wrapperAdapter.
 */
package com.quatavio.fragment.category;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.github.jdsjlzx.ItemDecoration.GridItemDecoration;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.umeng.analytics.MobclickAgent;
import com.quatavio.adapter.MultiTypeAdapter;
import com.quatavio.base.BaseViewSwitchFragment;
import com.quatavio.controllers.view.HomeHeaderView;
import com.quatavio.d.TaskResult;
import com.quatavio.f.ContentVisitor;
import com.quatavio.f.OnItemCheckedListener;
import com.quatavio.model.ExtraInfo;
import com.quatavio.model.ItemList;
import com.quatavio.model.ListPageData;
import com.quatavio.model.SubjectInfo;
import com.quatavio.model.TopPictureInfo;
import com.quatavio.subject.SubjectViewFactory;
import com.quatavio.util.ApiClient;
import com.quatavio.util.DeviceNetwork;
import com.quatavio.util.Logger;
import com.quatavio.util.Navigator;
import com.quatavio.util.RecyclerViewHelper;
import com.quatavio.shoppingguide.R;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

public class SubjectFragment extends BaseViewSwitchFragment {

	/**
	 * 当前状态 1:正常加载 2:加载失败 3:无更多内容
	 */
	private static final int STATE_LOADING = 1;
	private static final int STATE_LOAD_FAILED = 2;
	private static final int STATE_NO_MORE = 3;

	private View rootView;
	private PtrClassicFrameLayout refreshLayout;
	private LRecyclerView recyclerView;
	private GridLayoutManager layoutManager;
	private GridItemDecoration itemDecoration;
	private MultiTypeAdapter adapter;
	private LRecyclerViewAdapter wrapperAdapter;
	private View footerView;
	private View loadFailFooter;
	private View noMoreFooter;
	private View loadingFooter;
	private HomeHeaderView bannerView;
	private RelativeLayout loadFailLayout;
	/**
	 * Only STATE_LOADING lets checkLoadMore fetch the next page on a bottom scroll; the field is
	 * written only through showState.
	 */
	private int state = STATE_LOADING;
	/**
	 * Backing list of the MultiTypeAdapter: each subject adds two entries, the SubjectInfo and
	 * then its ItemList, so n subjects make 2n rows.
	 */
	List<ContentVisitor> items = new ArrayList<>();
	/**
	 * True until the first successful answer reaches bindResult; while it holds, a refresh skips
	 * the reset in loadData and success takes the bindResult path.
	 */
	private boolean firstLoad = true;
	private boolean hasBanners = false;
	/**
	 * Page the next request asks for. It starts at 1, goes back to 1 on a refresh after the first
	 * load, and rises by one after every answer that reaches the success branch, even one with an
	 * empty subject list.
	 */
	private int page = 1;
	/**
	 * Latest answer, written on the UI thread by runInBackground just before its callback runs.
	 */
	ListPageData result;

	/**
	 * Records the state and shows exactly one of the three footer views for it; any other value
	 * changes only the field. Every call then attaches the footer to the wrapper and runs
	 * resetRefresh, which restores the refresh handler and ends the pull after a delay.
	 */
	private void showState(int state) {
		this.state = state;
		if (state == STATE_LOAD_FAILED) {
			noMoreFooter.setVisibility(View.GONE);
			loadFailFooter.setVisibility(View.VISIBLE);
			loadingFooter.setVisibility(View.GONE);
		} else if (state == STATE_NO_MORE) {
			noMoreFooter.setVisibility(View.VISIBLE);
			loadFailFooter.setVisibility(View.GONE);
			loadingFooter.setVisibility(View.GONE);
		} else if (state == STATE_LOADING) {
			noMoreFooter.setVisibility(View.GONE);
			loadFailFooter.setVisibility(View.GONE);
			loadingFooter.setVisibility(View.VISIBLE);
		}
		addFooter(footerView);
		resetRefresh();
	}

	private void initViews(View view) {
		initRecyclerView(view);
		initFooter(view);
	}

	/**
	 * Runs on the first successful answer; clearing firstLoad first makes later answers append
	 * instead. The wrapper is created here, so before this the header, footer and notify helpers
	 * are no-ops, and the banner is handled last so addHeader has a wrapper to attach to.
	 */
	private void bindResult(ListPageData result) {
		List<SubjectInfo> subjects = result.subjects;
		firstLoad = false;
		addItems(subjects);
		wrapperAdapter = new LRecyclerViewAdapter(adapter);
		recyclerView.setAdapter(wrapperAdapter);
		wrapperAdapter.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				// Every second row is the goods strip (an ItemList); only a subject row opens.
				if (adapter.getItem(position) instanceof SubjectInfo) {
					Navigator.openSubjectInfo(getActivity(), (SubjectInfo) adapter.getItem(position));
				}
			}
		});
		// The view's own load-more is turned off; paging comes from checkLoadMore and the fail
		// footer instead.
		recyclerView.setLoadMoreEnabled(false);
		handleBanner(result);
	}

	/**
	 * Runs the request for the current page on a new thread. It then posts the callback to the UI
	 * thread, which first stores this request's own answer in result, the field the callback
	 * reads. If the activity is gone by then, the callback is dropped.
	 */
	private void runInBackground(final Runnable runnable) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// page is read when the thread runs, not when runInBackground was called.
				final ListPageData loaded = ApiClient.loadSubjects(page);
				Activity activity = getActivity();
				if (activity != null) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							result = loaded;
							runnable.run();
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Example: subject A with goods and subject B with a null goodsInfoList append A, strip(A), B,
	 * strip(B). A gets the normal selector in sortOrder and its strip the item background in
	 * selectedIndex, while B gets the link selector and its strip keeps its own default.
	 */
	private void addItems(List<SubjectInfo> subjects) {
		for (int i = 0; i < subjects.size(); i++) {
			SubjectInfo info = subjects.get(i);
			ItemList list = new ItemList(info.goodsInfoList);
			if (info.goodsInfoList != null) {
				info.sortOrder = R.drawable.subject_normal_item_selector;
				list.selectedIndex = R.drawable.subject_item_bg;
			} else {
				info.sortOrder = R.drawable.subject_link_item_selector;
			}
			items.add(info);
			items.add(list);
		}
	}

	/**
	 * refresh is true for a pull or auto refresh and false for a bottom scroll or the fail footer.
	 * On a refresh after the first load, the page, the rows, the banner header and the footer are
	 * dropped before the request, so the answer rebuilds them.
	 */
	private void loadData(final boolean refresh) {
		if (refresh && !firstLoad) {
			page = 1;
			items.clear();
			removeHeaders();
			removeFooters();
			notifyChanged();
		}

		runInBackground(new Runnable() {
			@Override
			public void run() {
				List<SubjectInfo> subjects = result.subjects;
				Logger.logPrint("ResultGoodsType.TaskExists----------->" + result.status);
				// Branches are tested in order. Example: page 1, subjects null, status not NoMore
				// gives the full-screen fail layout; the same on page 3 shows only the fail
				// footer; subjects on page 1 with status NoMore go through bindResult, page
				// becomes 2, then the footer moves from loading to no more.
				if (result.status == TaskResult.TaskExists) {
					//do nothing
				} else if (result.status == TaskResult.NoMore && subjects == null) {
					Logger.logPrint("没有更多数据了----------->0");
					showState(STATE_NO_MORE);
				} else if (subjects ==  null && page == 1) {
					//刷新失败或者第一次加载失败
					Logger.logPrint("刷新或第一次加载失败----------->1");
					loadFailLayout.setVisibility(View.VISIBLE);
					resetRefresh();
				} else if (subjects == null && page > 1) {
					Logger.logPrint("上拉加载更多失败了----------->2");
					showState(STATE_LOAD_FAILED);
				} else {
					if (firstLoad) {
						Logger.logPrint("第一次加载----------->2");
						bindResult(result);
					} else if (subjects != null && subjects.size() >= 1){
						addItems(subjects);
						//刷新时重新处理banner数据
						if (refresh) {
							// The refresh removed the old header, so the banner is rebuilt from
							// the new answer.
							handleBanner(result);
						}
					}
					showState(STATE_LOADING);
					page++;
					resetRefresh();
					// Checked after showState(STATE_LOADING) so a last page ends in STATE_NO_MORE,
					// which stops checkLoadMore.
					if (result.status == TaskResult.NoMore) {
						Logger.logPrint("没有更多数据了----------->3");
						showState(STATE_NO_MORE);
					}
				}
			}
		});
	}

	/**
	 * Builds a one-column grid over items and wires the pull handler. The autoRefresh posted 100
	 * ms after setup starts the first load through refreshHandler, that is loadData(true) while
	 * firstLoad is still true.
	 */
	private void initRecyclerView(View view) {
		itemDecoration = new GridItemDecoration.Builder(getContext())
				.setHorizontal(com.github.jdsjlzx.R.dimen.dp_0)
				.setVertical(com.github.jdsjlzx.R.dimen.dp_0)
				.setColorResource(R.color.subject_listview_divider_color)
				.build();

		refreshLayout = (PtrClassicFrameLayout) view
				.findViewById(R.id.subject_main_fragment_ptr_layout);
		recyclerView = (LRecyclerView) view
				.findViewById(R.id.subject_main_fragment_recyclerView);
		layoutManager = RecyclerViewHelper.createGridLayoutManager(getContext(),1);
		adapter = new MultiTypeAdapter(new SubjectViewFactory(getActivity()), items);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// Every scroll state change checks whether the bottom is reached.
				checkLoadMore();
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
			}
		});
		refreshLayout.setLastUpdateTimeRelateObject(this);
		refreshLayout.setPtrHandler(refreshHandler);
		refreshLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshLayout.autoRefresh();
			}
		}, 100);
	}

	/**
	 * hasBanners is never cleared, so once one answer had pictures, a later answer with a non-null
	 * but empty list still adds a banner; a null list adds none.
	 */
	private void handleBanner(ListPageData result) {
		List<TopPictureInfo> topPictures = result.topPictures;
		if (topPictures != null) {
			if (topPictures.size() > 0) {
				hasBanners = true;
			}
			if(hasBanners){
				showBannerView(result);
			}
		}
	}

	/**
	 * The footer is inflated without attaching it to a parent. Its fail view retries the next page
	 * by switching the pull layout to loadMoreHandler and triggering load more, which calls
	 * loadData(false); resetRefresh later puts refreshHandler back.
	 */
	private void initFooter(View view) {
		footerView = LayoutInflater.from(getContext()).inflate(R.layout.category_all_fragment_footer_layout,
				(ViewGroup) view.findViewById(android.R.id.content), false);
		loadFailFooter = footerView.findViewById(R.id.category_all_fragment_footer_load_fail_layout);
		loadFailFooter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (DeviceNetwork.isNetworkConnected(getContext())) {
					removeFooters();
					//上拉加载更多
					refreshLayout.setPtrHandler(loadMoreHandler);
					refreshLayout.autoLoadMore();
				} else {
					showNetworkErrorDialog();
				}
			}
		});
		noMoreFooter = footerView.findViewById(R.id.category_all_fragment_footer_no_more_layout);
		loadingFooter = footerView.findViewById(R.id.category_all_fragment_footer_loading_layout);
		loadFailLayout = (RelativeLayout) view
				.findViewById(R.id.subject_main_fragment_load_data_fail);
		// Retry after a failed first load or refresh. If the layout still counts as auto
		// refreshing after refreshComplete, the new autoRefresh waits 300 ms; otherwise it starts
		// at once.
		loadFailLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (DeviceNetwork.isNetworkConnected(getContext())) {
					refreshLayout.refreshComplete();
					if (refreshLayout.isAutoRefresh()) {
						loadFailLayout.setVisibility(View.GONE);
						refreshLayout.postDelayed(new Runnable() {
							@Override
							public void run() {
								refreshLayout.autoRefresh();
							}
						}, 300);
					} else {
						loadFailLayout.setVisibility(View.GONE);
						refreshLayout.autoRefresh();
					}
				} else {
					showNetworkErrorDialog();
				}
			}
		});
	}

	/**
	 * A new banner view is made on each call and added as a header, and the notices list is passed
	 * to its notice timer with 9000L.
	 */
	private void showBannerView(ListPageData result) {
		List<TopPictureInfo> topPictures = result.topPictures;
		bannerView = new HomeHeaderView(getActivity());
		bannerView.setData(topPictures);
		addHeader(bannerView);
		List<ExtraInfo> extras = result.notices;
		bannerView.startNoticeTimer(getActivity(),extras,9000L);
	}

	//上拉加载更多
	PtrDefaultHandler2 loadMoreHandler = new PtrDefaultHandler2() {

		@Override
		public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
			// Both checks test the recycler view rather than the content view the layout passes
			// in.
			return super.checkCanDoLoadMore(frame, recyclerView, footer);
		}

		@Override
		public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
			return super.checkCanDoRefresh(frame, recyclerView, header);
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

	//刷新
	PtrHandler refreshHandler = new PtrHandler() {
		@Override
		public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
			// Tests the recycler view, not the content view passed in.
			return PtrDefaultHandler.checkContentCanBePulledDown(frame, recyclerView, header);
		}

		@Override
		public void onRefreshBegin(PtrFrameLayout frame) {
			onRefresh();
		}
	};

	private void onRefresh() {
		loadData(true);
	}

	private void addFooter(View view) {
		if (wrapperAdapter != null) {
			wrapperAdapter.addFooterView(view);
		}
	}

	private void onLoadMore() {
		loadData(false);
	}

	private void addHeader(View view) {
		if (wrapperAdapter != null) {
			wrapperAdapter.addHeaderView(view);
		}
	}

	/**
	 * Puts the refresh handler back in case a fail-footer retry swapped in loadMoreHandler, ends
	 * the pull after a delay and redraws.
	 */
	private void resetRefresh() {
		refreshLayout.setPtrHandler(refreshHandler);
		completeRefreshDelayed();
		notifyChanged();
	}

	/**
	 * A bottom reached in STATE_LOADING requests the next page; in the failed or no-more state
	 * only the fail footer or a refresh moves paging on.
	 */
	private void checkLoadMore() {
		if (layoutManager != null) {
			if (RecyclerViewHelper.isAtBottom(recyclerView)) {
				if (state == STATE_LOADING) {
					onLoadMore();
				}
				Logger.logPrint("----------->已经到地步了");
			}
		}
	}

	private void removeHeaders() {
		if (wrapperAdapter != null) {
			wrapperAdapter.removeHeaderAllView();
		}
	}

	/**
	 * Ends the pull only if it is still running 500 ms later, so one already finished is left
	 * alone; the recycler view's own refresh is completed with 0 as well.
	 */
	private void completeRefreshDelayed() {
		refreshLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (refreshLayout.isRefreshing()) {
					refreshLayout.refreshComplete();
					recyclerView.refreshComplete(0);
				}
			}
		}, 500);
	}

	private void removeFooters() {
		if (wrapperAdapter != null) {
			wrapperAdapter.removeFooterAllView();
		}
	}

	private void notifyChanged() {
		if (wrapperAdapter != null) {
			wrapperAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected OnItemCheckedListener createViewModeHandler() {
		return null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The view and its setup are made once and kept across view recreation; detaching it from
		// an old parent lets the fragment return it again without the error for a child that
		// already has a parent.
		if (rootView == null) {
			rootView = inflater
					.inflate(R.layout.subject_main_fragment, container, false);
			initViews(rootView);
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Keeps the analytics agent's pause and resume calls paired with this fragment's
		// lifecycle.
		MobclickAgent.onPause(getContext());
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(getContext());
	}

}
