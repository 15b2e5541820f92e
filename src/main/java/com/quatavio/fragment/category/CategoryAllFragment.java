/*
 * Shows a pull-to-refresh list of goods fetched page by page from ApiClient.loadListPage, with
 * optional header views, a footer that mirrors the loading state, a sort and filter grid, and
 * floating buttons that switch between one and two columns or jump to the top. onCreateView reads
 * the arguments once and builds the views; initViews ends in refreshFilter, which schedules
 * autoRefreshDelayed, whose autoRefresh reaches reload(true). reload runs loadData on a worker
 * thread, and its UI callback picks the failure view, a footer state, the first showResult, or an
 * append. Every scroll goes through saveScrollPosition (saved position, load-more at the bottom,
 * float buttons) and handleScrollDelta (title bar hide and show animations). The needsCleanup flag
 * stays set while a request is running and blocks changes to the sort grid.
 */
package com.quatavio.fragment.category;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.jdsjlzx.ItemDecoration.GridItemDecoration;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.umeng.analytics.MobclickAgent;
import com.quatavio.adapter.GoodsAdapter;
import com.quatavio.adapter.SortTypeAdapter;
import com.quatavio.animation.AnimationUtils;
import com.quatavio.base.BaseViewSwitchFragment;
import com.quatavio.controllers.IdentityDialog;
import com.quatavio.controllers.SearchFilterDialog;
import com.quatavio.controllers.TitleBarLayout;
import com.quatavio.controllers.view.CategoryHeaderView;
import com.quatavio.controllers.view.HomeHeaderView;
import com.quatavio.controllers.view.SubjectHeaderView;
import com.quatavio.controllers.view.TopPictureHeaderView;
import com.quatavio.d.TaskResult;
import com.quatavio.f.OnItemCheckedListener;
import com.quatavio.f.OnSelectionListener;
import com.quatavio.model.ExtraInfo;
import com.quatavio.model.GoodsInfo;
import com.quatavio.model.HomeData;
import com.quatavio.model.ItemState;
import com.quatavio.model.SubjectInfo;
import com.quatavio.model.TopPictureInfo;
import com.quatavio.shoppingguide.R;
import com.quatavio.util.ApiClient;
import com.quatavio.util.AppConfig;
import com.quatavio.util.DensityUtil;
import com.quatavio.util.DeviceNetwork;
import com.quatavio.util.Logger;
import com.quatavio.util.Navigator;
import com.quatavio.util.RecyclerViewHelper;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 全部
 */
public class CategoryAllFragment extends BaseViewSwitchFragment {

    /**
     * Static, so the first non-zero values measured by initHeights carry over to every instance of
     * this fragment in the process.
     */
    private static int stickyHeight;
    private static int headerHeight;
    private static int expandedHeaderHeight;
    /**
     * Footer states for setFooterState; only STATE_LOADING lets reaching the bottom of the list
     * request the next page.
     */
    private final static int STATE_LOADING = 1;
    private final static int STATE_LOAD_FAILED = 2;
    private final static int STATE_NO_MORE = 3;

    private SubjectHeaderView subjectHeader;
    private TopPictureHeaderView pictureHeader;
    private CategoryHeaderView memoHeader;
    private View footerView,loadFailFooter,noMoreFooter,loadingFooter;
    private GridLayoutManager layoutManager;
    private GridItemDecoration oneColumnDecoration;
    private GridItemDecoration twoColumnDecoration;
    /**
     * List kind; the code checks it against "history_record", "search", "subject" and
     * "subject_nil_memo", and readArguments dereferences it without a null check.
     */
    private String thing;
    /**
     * Passed as the value of every page request; the value "0" with type 0 or 4 hides the sort
     * grid and suppresses the memo header.
     */
    private String cidOrWordOrSid;
    /**
     * Filter state sent with every request; resetCondition and the filter dialog callback replace
     * it with a new object.
     */
    private ItemState searchFilterInfo;
    /**
     * Defaults to -1; types 5, 6, 7 and 9 add a picture header and hide the sort grid, and types 0
     * and 4 can add a memo header.
     */
    private int type;

    private FrameLayout floatButtonLayout;
    private Button changeViewButton;
    private Button topButton;
    private RelativeLayout loadDataFail;
    private TextView titleText;
    private LinearLayout sortConditionGroup;
    private View line;
    private GridView gridView;

    private SortTypeAdapter gridViewAdapter;
    private SortTypeAdapter.SortItem selectedItem;
    private RelativeLayout headerLayout;
    private LinearLayout bannerLayout;
    private TitleBarLayout titleBar;

    /**
     * Scroll distance in px in the direction that would change the title bar (down while shown, up
     * while hidden); pendingScrollOffset collects the other direction. Both are reset whenever a
     * hide or show animation starts or ends.
     */
    private int scrollOffset;
    private int pendingScrollOffset;
    /**
     * Guard against starting a second hide or show animation while one is running.
     */
    private boolean isHiding;
    private boolean isShowing;
    OnSelectionListener searchListener;
    /**
     * Throttles for handleScrollDelta: once set, another show or hide call is skipped for 1200 ms.
     */
    boolean showScheduled;
    boolean hideScheduled;
    private String memo;
    /**
     * Starts as STATE_LOADING, so the first time the list reaches the bottom it can already
     * trigger onLoadMore.
     */
    private int footerState=STATE_LOADING;
    /**
     * true means two columns; saved through RecyclerViewHelper and flipped by setGridMode and
     * restoreList.
     */
    private boolean isGridView=true;
    /**
     * Adapter position and pixel offset of the top child, written on every scroll and used by
     * restoreList to scroll back after a layout change.
     */
    private int lastPosition=0;
    private int lastOffset=0;
    /**
     * One-based page to request next; reload(true) resets it to 1 and each page that reaches the
     * success branch increments it.
     */
    private int page = 1;

    /**
     * These flags are only ever set to true here, so restoreList re-adds every header that has
     * been shown since the view was created.
     */
    private boolean hasTopPictures=false;
    private boolean hasSubject=false;
    private boolean hasPicture=false;
    private boolean hasMemo=false;
    /**
     * Stays true until showResult runs; it decides whether failures show the full-page view or the
     * footer, and whether results build the adapter or append to it.
     */
    private boolean isFirstLoad=true;
    /**
     * Passed to loadListPage; reload(true) sets it back to true and loadData replaces it with the
     * answer's hasMore.
     */
    private boolean requestSearch=true;
    private boolean isHistoryOrSearch=false;
    private PtrClassicFrameLayout ptrLayout;
    private LRecyclerView recyclerView;
    private LRecyclerViewAdapter recyclerAdapter;
    private GoodsAdapter goodsAdapter;
    /**
     * Answer to the latest request, set on the UI thread just before the reload callback reads it;
     * onResume also inspects it.
     */
    private HomeData searchResult;
    /**
     * Kept so onCreateView inflates and reads arguments only once and hands back the same view
     * later.
     */
    private View rootView;

    /**
     * Sort grid captions, passed with mIcons and mIconSel to SortTypeAdapter; the last column
     * opens the filter dialog instead of changing the sort.
     */
    private String[] mTitles = new String[]{
            "综合", "销量", "价格","筛选"
    };

    private int[] mIcons = new int[]{
            0, 1, 2, 3
    };

    private boolean[] mIconSel = new boolean[]{
            false, false, false, true
    };
    //头部View
    private HomeHeaderView tipsHeader;

    /**
     * Installed only by the load-failure footer's retry; both checks use recyclerView rather than
     * the content view, and finishLoading swaps refreshHandler back in afterwards.
     */
    PtrDefaultHandler2 loadMoreHandler = new PtrDefaultHandler2() {
        @Override
        public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
            return super.checkCanDoLoadMore(frame, recyclerView, footer);
        }

        @Override
        public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
            return super.checkCanDoRefresh(frame, recyclerView, header);
        }

        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            onRefresh();
        }

        @Override
        public void onLoadMoreBegin(PtrFrameLayout frame) {
            onLoadMore();
        }
    };
    /**
     * Default handler: pull-down refresh is allowed only when recyclerView itself can no longer
     * scroll up.
     */
    PtrHandler refreshHandler = new PtrHandler() {
        @Override
        public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
            return PtrDefaultHandler.checkContentCanBePulledDown(frame, recyclerView, header);
        }

        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            onRefresh();
        }
    };

    /**
     * Records the state, shows exactly one of the three footer children (except as below),
     * attaches the footer unless this is a history list, and ends the refresh through
     * finishLoading.
     */
    private void setFooterState(int state) {
        footerState = state;
        if(state==STATE_LOAD_FAILED){
            noMoreFooter.setVisibility(View.GONE);
            loadFailFooter.setVisibility(View.VISIBLE);
            loadingFooter.setVisibility(View.GONE);
        }else if(state==STATE_NO_MORE){
            // With fewer than four items the no-more footer is not turned on, so short lists keep
            // whatever visibility it already had.
            if (goodsAdapter.getItemCount()>=4){
                noMoreFooter.setVisibility(View.VISIBLE);
            }
            loadFailFooter.setVisibility(View.GONE);
            loadingFooter.setVisibility(View.GONE);

        }else if(state==STATE_LOADING){
            noMoreFooter.setVisibility(View.GONE);
            loadFailFooter.setVisibility(View.GONE);
            loadingFooter.setVisibility(View.VISIBLE);
        }
        // History lists get no footer; for others addFooter does nothing until showResult has
        // created recyclerAdapter.
        if (!thing.equals("history_record")){
            addFooter(footerView);
        }

        finishLoading();
    }

    /**
     * Requires arguments with a non-null "thing". A visible filter with any content disables
     * requestSearch before the first request. startPrice and endPrice are read only when hidden
     * is false.
     */
    private void readArguments(View view) {
        Bundle arguments = getArguments();
        thing = arguments.getString("thing");
        cidOrWordOrSid = arguments.getString("cidOrWordOrSid");
        searchFilterInfo = (ItemState) arguments.getSerializable("searchFilterInfo");
        if(searchFilterInfo != null) {
            // Example: hidden false and startPrice "10" sets requestSearch to false before the
            // first request; a hidden filter never changes it.
            if(!searchFilterInfo.hidden && (searchFilterInfo.sortType > 0
                    || searchFilterInfo.startPrice.length() > 0 || searchFilterInfo.endPrice.length() > 0
                    || searchFilterInfo.couponOnly || searchFilterInfo.taobaoSelected || searchFilterInfo.tmallSelected)) {
                requestSearch=false;
            }
        }
        type = arguments.getInt("type",-1);
        //历史记录和搜索页默认使用单列列表
        isGridView= RecyclerViewHelper.isGridView(getContext());
        if(thing.equals("history_record") || thing.equals("search")){
            isHistoryOrSearch=true;
        }
        if(isHistoryOrSearch || thing.equals("search")){
            isGridView = false;
        }

        // initViews reads thing, type and isGridView, so it must come after they are set.
        initViews(view);
    }

    /**
     * Handles the first successful page: the LRecyclerViewAdapter created here is what holds
     * headers and footers, so addHeader, addFooter and the other helpers are no-ops until this has
     * run.
     */
    private void showResult(HomeData results) {
        List<GoodsInfo>  goodsInfos = results.goodsList;

        isFirstLoad=false;
        goodsAdapter.addItems(goodsInfos);
        recyclerAdapter = new LRecyclerViewAdapter(goodsAdapter);
        recyclerView.setAdapter(recyclerAdapter);
        // Both branches open the goods detail with an empty list; history lists also report a
        // "historyRecordOpen" event with the item's id.
        goodsAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view , int position) {
                GoodsInfo  item =goodsAdapter.getItem(position);
                if(thing.equals("history_record")){
                    ArrayList<GoodsInfo> goodsInfos = new ArrayList<GoodsInfo>();
                    Navigator.openGoodsInfo(getActivity(),item,goodsInfos);
                    ApiClient.reportEvent(getContext(), "historyRecordOpen", "taobaoId", item.taobaoId);
                }else{
                    ArrayList<GoodsInfo> goodsInfos = new ArrayList<GoodsInfo>();
                    Navigator.openGoodsInfo(getActivity(),item,goodsInfos);
                }
            }
        });
        // The list's own load-more is turned off; further pages are requested from
        // saveScrollPosition when the list reaches the bottom.
        recyclerView.setLoadMoreEnabled(false);
        // Headers go in only after the adapter is set, because addHeader skips a null
        // recyclerAdapter.
        addHeaders(results);
        changeViewButton.setVisibility(View.VISIBLE);
    }

    /**
     * Arguments take precedence and the result's subject fills only the missing values; example:
     * subjectTitle argument "A" with subject.title "B" gives "A", while a missing argument gives
     * "B". titleText must have been supplied through setTitleText.
     */
    private void setupSubjectHeader(HomeData results, Bundle arguments) {
        subjectHeader = new SubjectHeaderView(getActivity());
        String title = arguments.getString("subjectTitle");
        String memo = arguments.getString("subjectMemo");
        String logo = arguments.getString("subjectLogo");
        SubjectInfo subject = results.subject;
        if (results.subject != null) {
            if (title == null) {
                title = subject.title;
            }
            if (memo == null) {
                memo = subject.memo;
            }
            if (logo == null) {
                logo = subject.logo;
            }
        }
        subjectHeader.setHeader(title, memo, logo);
        titleText.setText(title);
        addHeader(subjectHeader);
    }

    /**
     * Runs the request off the UI thread. requestSearch is written from that thread; this
     * request's own answer is stored in searchResult on the UI thread, just before postUI reads it.
     * needsCleanup stays true from the start of the request until 1 s after postUI is posted, and
     * refreshFilter and the sort grid refuse to act while it is set; a new request cancels the
     * pending reset of an earlier one. postUI is skipped if getActivity() returns null, or if
     * needsCleanup was cleared in the meantime, as onDestroy does.
     */
    private void loadData(final String value, final Runnable postUI) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.removeCallbacks(clearNeedsCleanup);
                needsCleanup = true;
                // searchFilterInfo, page and requestSearch are read as they are at this moment,
                // from the worker thread.
                final HomeData loaded = ApiClient.loadListPage(thing, type, value, searchFilterInfo, page,requestSearch);
                // The hasMore flag replaces requestSearch and is passed back to loadListPage on the
                // next page request.
                requestSearch = loaded.hasMore;
                Activity activity = getActivity();
                if (activity != null && needsCleanup) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            searchResult = loaded;
                            postUI.run();
                        }
                    });
                    handler.postDelayed(clearNeedsCleanup, 1000);
                }
            }
        }).start();
    }

    /**
     * Posted 1 s after a result is handed to the UI thread; loadData removes it first so a newer
     * request keeps the flag set.
     */
    private final Runnable clearNeedsCleanup = new Runnable() {
        @Override
        public void run() {
            needsCleanup = false;
        }
    };
    /**
     * @param refresh Whether is refresh data.
     * */
    private void reload(final boolean refresh) {
        if(refresh && !isFirstLoad) {
            page = 1;
            requestSearch = true;
            goodsAdapter.clearItems();
            removeHeaders();
            removeFooters();
            notifyAdapter();
            changeViewButton.setVisibility(View.GONE);
        }
        // Cleared so the callback below and onResume see only the answer that loadData stores for
        // this request.
        searchResult = null;
        loadData(cidOrWordOrSid, new Runnable() {
            @Override
            public void run() {
                // A null result shows the full-page failure view if nothing has been shown yet,
                // and the footer's retry state otherwise.
                if (searchResult == null) {
                    if (isFirstLoad) {
                        Logger.logPrint("刷新或第一次加载失败----------->-1");
                        loadDataFail.setVisibility(View.VISIBLE);
                        finishLoading();
                    }else{
                        Logger.logPrint("上拉加载更多失败了----------->-2");
                        setFooterState(STATE_LOAD_FAILED);
                    }
                }else{
                    List<GoodsInfo>  goodsList = searchResult.goodsList;
                    Logger.logPrint("ResultGoodsType.TaskExists----------->"+searchResult.status);
                    if(searchResult.status == TaskResult.TaskExists){
                        // 已有相同任务在执行，不做处理
                    }else if(searchResult.status == TaskResult.NoMore && goodsList == null) {
                        Logger.logPrint("没有更多数据了----------->0");
                        setFooterState(STATE_NO_MORE);
                    }else{
                        // An empty first page shows the full-page failure view; for searches the
                        // listener is told the filter was deselected and then dropped, so it is
                        // notified at most once.
                        if(goodsList == null && page==1){
                            Logger.logPrint("刷新或第一次加载失败----------->1");
                            loadDataFail.setVisibility(View.VISIBLE);
                            finishLoading();

                            if(thing.equals("search") && searchListener != null) {
                                searchListener.onDeselect(searchFilterInfo);
                                searchListener = null;
                            }
                        }else if(goodsList == null && page>1) {
                            Logger.logPrint("上拉加载更多失败了----------->2");
                            setFooterState(STATE_LOAD_FAILED);
                        }else{
                            // size stays -1 when goodsList is null, which the log line and the
                            // search checks below rely on.
                            int size = -1;
                            if(goodsList != null) {
                                size=goodsList.size();
                            }
                            if(isFirstLoad){
                                Logger.logPrint("第一次加载----------->3");
                                showResult(searchResult);
                                // A search listener hears onSelect only when the first page has at
                                // least one item.
                                if(thing.equals("search") && size > 0 && page==1 && searchListener != null) {
                                    searchListener.onSelect(searchFilterInfo);
                                    searchListener = null;
                                }
                            }else{
                                Logger.logPrint("加载更多 或下拉刷新----------->3");
                                if(goodsList != null && goodsList.size()>=1) {
                                    goodsAdapter.addItems(goodsList);
                                    // On refresh reload removed all headers, so they are added
                                    // again for the new result.
                                    if (refresh){
                                        addHeaders(searchResult);
                                    }
                                }
                                changeViewButton.setVisibility(View.VISIBLE);
                            }
                            // Re-arms loading at the bottom; the NoMore check further down can
                            // still overwrite it with STATE_NO_MORE.
                            setFooterState(STATE_LOADING);
                            Logger.logPrint("size = " + size + "   page = " + page + "   noMore = " + searchResult.status);


                            // An empty first search page that also reports NoMore counts as a
                            // failed selection.
                            if(size == 0 && page == 1 && thing.equals("search")
                                    && searchResult.status == TaskResult.NoMore && searchListener != null) {
                                searchListener.onDeselect(searchFilterInfo);
                                searchListener = null;
                            }
                            // Incremented for every answer that reaches this branch, including an
                            // empty list.
                            page++;

                            finishLoading();
                            // Subject lists are treated as a single page, so their footer switches
                            // to no-more after the first answer.
                            if ((searchResult.status == TaskResult.NoMore) || thing.equals("subject") || thing.equals("subject_nil_memo"))
                            {
                                Logger.logPrint("没有更多数据了----------->4");
                                setFooterState(STATE_NO_MORE);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * The header image is chosen by the type value alone.
     */
    private void showPicture(int type) {
        pictureHeader=new TopPictureHeaderView(getContext());
        pictureHeader.setPicture(type);
        addHeader(pictureHeader);
    }

    /**
     * 初始化
     * @param view
     */
    private void initViews(View view) {
        // Both decorations use the same spacing and differ only in colour.
        oneColumnDecoration = new GridItemDecoration.Builder(getContext())
                .setHorizontal(com.github.jdsjlzx.R.dimen.dp_4)
                .setVertical(com.github.jdsjlzx.R.dimen.dp_4)
                .setColorResource(R.color.goods_listview_divider_color)
                .build();
        twoColumnDecoration = new GridItemDecoration.Builder(getContext())
                .setHorizontal(com.github.jdsjlzx.R.dimen.dp_4)
                .setVertical(com.github.jdsjlzx.R.dimen.dp_4)
                .setColorResource(R.color.goods_gridview_divider_color)
                .build();

        // initFloatButtons creates layoutManager, so it must run before setLayoutManager below.
        ptrLayout = (PtrClassicFrameLayout)view.findViewById(R.id.category_all_ptr_layout);
        recyclerView = (LRecyclerView) view.findViewById(R.id.category_all_recyclerView);
        initFloatButtons(view);
        goodsAdapter=new GoodsAdapter(getActivity(),recyclerView,thing);
        recyclerView.setLayoutManager(layoutManager);
        // Every scroll records the position, which restoreList reuses, and checks for the bottom;
        // a scroll also hides or shows the title bar.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                saveScrollPosition();
                handleScrollDelta(dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                saveScrollPosition();

            }
        });


        //下拉刷新
        ptrLayout.setLastUpdateTimeRelateObject(this);
        ptrLayout.setPtrHandler(refreshHandler);
        // Of these callbacks only onUIRefreshPrepare acts, bringing the title bar back when a pull
        // starts.
        ptrLayout.addPtrUIHandler(new PtrUIHandler() {
            @Override
            public void onUIRefreshPrepare(PtrFrameLayout frame) {
                showHeader();
            }
            @Override
            public void onUIRefreshBegin(PtrFrameLayout frame) {

            }
            @Override
            public void onUIRefreshComplete(PtrFrameLayout frame, boolean isHeader) {
            }
            @Override
            public void onUIReset(PtrFrameLayout frame) {
            }
            @Override
            public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {

            }
        });

        // Creates loadDataFail and the footer views that setFooterState and reload use.
        initFooter(view);
        // Non-search lists start with the first sort column selected and an empty filter,
        // replacing any searchFilterInfo read from the arguments; search keeps that filter and
        // leaves selectedItem null, which refreshFilter does not read for search.
        if(!thing.equals("search")){
            resetFilter();
        }

        sortConditionGroup = (LinearLayout)view.findViewById(R.id.category_all_filter_condition_layout);
        line = view.findViewById(R.id.category_all_radient_line);
        gridView = (GridView)view.findViewById(R.id.category_all_gridView);
        // Builds the sort grid and schedules the automatic refresh that starts the first load.
        refreshFilter(null);
    }

    /**
     * Adds headers in the order tips, picture, subject, memo; each decision also sets the matching
     * has* flag that restoreList reads.
     */
    private void addHeaders(HomeData results) {
        List<TopPictureInfo> topPictures = results.topPictures;
        if (topPictures != null) {
            if (topPictures.size()>0){
                hasTopPictures = true;
            }

            if (hasTopPictures) {
                showTips(results);
            }
        }
        // These types always get a picture header, whatever the result contains.
        if (type == 5 || type == 9 || type == 6 || type == 7) {
            hasPicture = true;
        }
        if (hasPicture) {
            showPicture(type);
        }
        if (thing.equals("subject") || results.subject != null)
        {
            hasSubject = true;
        }
        if (hasSubject) {
            setupSubjectHeader(results, getArguments());
        }

        // Memo text comes from setMemo, so it must be set before results arrive.
        if ((type == 0 || type == 4) && !cidOrWordOrSid.equals("0")) {
            hasMemo = true;
        }
        if (hasMemo) {
            showMemoHeader();
        }
    }

    /**
     * The argument is the current mode and the list switches to the other one; example: true gives
     * one column, the list divider, the grid icon on the button, and false saved as the new mode.
     * Unlike restoreList it neither re-sets the adapter nor restores the position.
     */
    private void setGridMode(boolean wasGridView) {

        if(wasGridView){
            layoutManager = RecyclerViewHelper.createGridLayoutManager(getContext(), 1);
            goodsAdapter.setGridMode(false);
            recyclerView.removeItemDecoration(twoColumnDecoration);
            recyclerView.addItemDecoration( oneColumnDecoration);
            changeViewButton.setBackgroundResource(R.drawable.float_button_gird_selector);
        }else{
            layoutManager = RecyclerViewHelper.createGridLayoutManager(getContext(), 2);
            goodsAdapter.setGridMode(true);
            recyclerView.removeItemDecoration( oneColumnDecoration);
            recyclerView.addItemDecoration(twoColumnDecoration);
            changeViewButton.setBackgroundResource(R.drawable.float_button_list_selector);

        }
        recyclerView.setLayoutManager(layoutManager);
        isGridView=!wasGridView;
        RecyclerViewHelper.saveGridViewMode(getContext(),isGridView);

    }

    /**
     * A negative saved position, or the first item fully visible, brings the title bar back;
     * otherwise the accumulated scroll decides.
     */
    private void handleScrollDelta(int dy) {
        if (lastPosition < 0){
            if (!isTitleVisible()) {
                showHeader();
            }
        }else {
            // Thresholds are 55 dp for a move that changes the bar, 500 dp before hiding
            // regardless, and 100 dp before showing regardless; example: the bar is shown and 60
            // dp of downward scroll has built up, so 60 > 55 hides it.
            int minimumDelta = DensityUtil.dipToPx(getContext(),55);
            if(layoutManager.findFirstCompletelyVisibleItemPosition() == 0){
                if (!isTitleVisible()) {
                    showHeader();
                }
            }else{
            int hideDelta = DensityUtil.dipToPx(getContext(),500);
            int showDelta = DensityUtil.dipToPx(getContext(),100);

                if ((scrollOffset > minimumDelta && isTitleVisible()) ||
                        (pendingScrollOffset > hideDelta) || (scrollOffset > hideDelta)) {
                    // After one hide the flag blocks further hides for 1200 ms; showScheduled does
                    // the same for showing.
                    if (!hideScheduled) {
                        hideScheduled = true;
                        hideHeader();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                hideScheduled = false;
                            }
                        }, 1200);
                    }
                }
                if ((scrollOffset < -minimumDelta && !isTitleVisible()) ||
                        (pendingScrollOffset < -showDelta) || (scrollOffset < -showDelta)) {
                    if (!showScheduled) {
                        showScheduled = true;
                        showHeader();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showScheduled = false;
                            }
                        }, 1200);
                    }
                }
            }
            // The current dy is added after the checks, so it only counts toward the next call.
            if ((isTitleVisible() && dy > 0) || (!isTitleVisible() && dy < 0)) {
                scrollOffset += dy;
            } else {
                pendingScrollOffset += dy;
            }
        }
    }

    private void initFloatButtons(View view) {

        floatButtonLayout = (FrameLayout)view.findViewById(R.id.float_button_layout);
        changeViewButton = (Button)view.findViewById(R.id.changeViewLayout_change_button);
        topButton = (Button)view.findViewById(R.id.changeViewLayout_top_button);
        // Search lists switch mode directly; other lists broadcast the change with id 1 and
        // isGridView instead.
        changeViewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!thing.equals("search")) {
                    AppConfig.sendViewChangeBroadcast(getContext(), 1, isGridView);
                }else{
                    onFloatButtonClick();
                }
            }
        });

        topButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title bar is shown 100 ms after the jump to the top.
                disableFloatButton(topButton);
                RecyclerViewHelper.scrollToTop(layoutManager,recyclerView);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showHeader();
                    }
                }, 100);
            }
        });

        // The button's icon shows the mode a click would switch to, not the current one.
        if(isGridView){
            changeViewButton.setBackgroundResource(R.drawable.float_button_list_selector);
            layoutManager = RecyclerViewHelper.createGridLayoutManager(getContext(),2);
            recyclerView.addItemDecoration(twoColumnDecoration);
        }else {
            changeViewButton.setBackgroundResource(R.drawable.float_button_gird_selector);
            layoutManager = RecyclerViewHelper.createGridLayoutManager(getContext(), 1);
            recyclerView.addItemDecoration(oneColumnDecoration);
        }
        // Hidden until showResult or a later page makes it visible, and hidden again by
        // reload(true).
        changeViewButton.setVisibility(View.GONE);
    }

    /**
     * tipsHeader is kept so onPause and onResume can pause and resume its rolling and restoreList
     * can re-add it.
     */
    private void showTips(HomeData results) {
        List<TopPictureInfo> topPictures = results.topPictures;
        tipsHeader = new HomeHeaderView(getActivity());
        tipsHeader.setTemplateData(type,results.imageModules,results.newUserSubjectId);
        tipsHeader.setTipsTextView(type);
        tipsHeader.setData(topPictures);
        addHeader(tipsHeader);
        List<ExtraInfo> categories= results.notices;
        tipsHeader.startNoticeTimer(getActivity(),categories, 9000);
    }

    /**
     * Lists that take the first branch get no sort grid; the others rebuild the grid from
     * selectedItem each time. Both paths schedule an automatic refresh, except when a request is
     * running, which returns before autoRefreshDelayed.
     */
    private void refreshFilter(String apiUrl) {
        if(type == 0 && cidOrWordOrSid.equals("0") && page == 1
                || type == 4 && cidOrWordOrSid.equals("0") && page == 1
                || type == 5 || type == 9 || type == 6 || type == 7 || thing.equals("search")
                || thing.equals("subject") || thing.equals("subject_nil_memo")
                || thing.equals("history_record")){
            sortConditionGroup.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        }else{
            if(needsCleanup) {
                return;
            }

            // A fresh adapter is built on every call so the highlighted column follows
            // selectedItem.
            gridViewAdapter = new SortTypeAdapter(getContext(),selectedItem,mTitles,mIcons,mIconSel);
            gridView.setNumColumns(gridViewAdapter.weights.length);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                    if(needsCleanup) {
                        Toast.makeText(getContext(), "加载中……请稍等！", Toast.LENGTH_LONG).show();
                    }else {
                        ApiClient.clearPendingUrls();
                        final int lastIndex = gridViewAdapter.weights.length - 1;
                        // Example: column 1 is tapped while a coupon filter is set, so filters
                        // becomes {1, lastIndex}; tapping the column that is already selected does
                        // nothing.
                        if (position < lastIndex && !selectedItem.filters.contains(position)) {
                            selectedItem = gridViewAdapter.getItems().get(position);
                            selectedItem.weight = gridViewAdapter.weights[position];
                            selectedItem.filters.clear();
                            selectedItem.filters.add(position);
                            if (searchFilterInfo.couponOnly || searchFilterInfo.taobaoSelected || searchFilterInfo.tmallSelected
                                    || searchFilterInfo.startPrice.length() > 0 || searchFilterInfo.endPrice.length() > 0) {
                                selectedItem.filters.add(lastIndex);
                            }
                            refreshFilter(apiUrl);
                        }

                        // The dialog callback keeps the previous sort weight: it takes the first
                        // index in filters that is not lastIndex, or lastIndex if no other is
                        // present, or 0 if the set is empty.
                        if (position == lastIndex) {
                            SearchFilterDialog.showFilter(getActivity(), searchFilterInfo, new SearchFilterDialog.FilterCallback() {
                                @Override
                                public void onFilterChanged(ItemState info, boolean isRefresh) {

                                    searchFilterInfo = info;
                                    selectedItem = gridViewAdapter.getItems().get(position);
                                    int index = 0;
                                    for (Integer integer : selectedItem.filters) {
                                        index = integer.intValue();
                                        if (index != lastIndex)
                                            break;
                                    }

                                    selectedItem.weight = gridViewAdapter.weights[index];
                                    selectedItem.filters.add(lastIndex);

                                    // An empty filter resets to a hidden blank condition, dropping
                                    // the info from the dialog, and removes the filter column from
                                    // the selection.
                                    if (!info.couponOnly && !info.taobaoSelected && !info.tmallSelected && info.startPrice.length() == 0 && info.endPrice.length() == 0) {
                                        resetCondition();
                                        selectedItem.filters.remove(lastIndex);
                                    }

                                    // The grid and list are rebuilt only when the dialog asks for
                                    // a refresh.
                                    if (isRefresh)
                                        refreshFilter(apiUrl);
                                }
                            });
                        }
                    }
                }
            });
            gridView.setAdapter(gridViewAdapter);
            // Each rebuild copies the selected column's weight into the sortType sent with the
            // next request.
            searchFilterInfo.sortType=selectedItem.weight;
        }

        // 自动刷新结果
        autoRefreshDelayed();
    }

    /**
     * The footer is inflated without attaching it; setFooterState adds it to the adapter later.
     */
    private void initFooter(View view){
        footerView = LayoutInflater.from(getContext()).inflate(R.layout.category_all_fragment_footer_layout, (ViewGroup)view.findViewById(android.R.id.content),false);
        loadFailFooter = footerView.findViewById(R.id.category_all_fragment_footer_load_fail_layout);
        // Retry for a failed page: with network it installs loadMoreHandler and starts a
        // load-more, which calls reload(false); finishLoading restores refreshHandler once the
        // attempt ends.
        loadFailFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(DeviceNetwork.isNetworkConnected(getContext())) {
                    removeFooters();
                    ptrLayout.setPtrHandler(loadMoreHandler);
                    ptrLayout.autoLoadMore();
                } else {
                    showNetworkErrorDialog();
                }
            }
        });
        noMoreFooter = footerView.findViewById(R.id.category_all_fragment_footer_no_more_layout);
        loadingFooter = footerView.findViewById(R.id.category_all_fragment_footer_loading_layout);

        loadDataFail = (RelativeLayout)view.findViewById(R.id.category_all_load_data_fail);
        loadDataFail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(DeviceNetwork.isNetworkConnected(getContext())) {
                    ptrLayout.refreshComplete();
                    // When nothing is shown yet, or row 0 is the refresh header, the refresh
                    // starts 300 ms after refreshComplete instead of at once.
                    if (recyclerAdapter == null || recyclerAdapter.isRefreshHeader(0) == true) {
                        loadDataFail.setVisibility(View.GONE);
                        ptrLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ptrLayout.autoRefresh();
                            }
                        }, 300);
                    } else {
                        loadDataFail.setVisibility(View.GONE);
                        ptrLayout.autoRefresh();
                    }
                } else {
                    showNetworkErrorDialog();
                }
            }
        });
    }
    private void addFooter(View view) {
        if(recyclerAdapter == null)
            return;
        recyclerAdapter.addFooterView(view);
    }
    /**
     * Default selection: column 0 with weight 0, highlighted, and a cleared filter.
     */
    private void resetFilter() {
        selectedItem = (new SortTypeAdapter()).new SortItem();
        selectedItem.filters = new HashSet<Integer>();
        selectedItem.filters.add(0);
        selectedItem.weight = 0;
        selectedItem.highlighted = true;
        resetCondition();
    }

    private void addHeader(View view) {
        if(recyclerAdapter == null)
            return;
        recyclerAdapter.addHeaderView(view);
    }

    /**
     * startPrice and endPrice are set to "" so the length() checks elsewhere never hit null.
     */
    private void resetCondition() {
        searchFilterInfo = new ItemState();
        searchFilterInfo.couponOnly = false;
        searchFilterInfo.taobaoSelected = false;
        searchFilterInfo.tmallSelected = false;
        searchFilterInfo.startPrice = "";
        searchFilterInfo.endPrice = "";
        searchFilterInfo.hidden = true;
    }

    /**
     * Before the first result only the layout mode changes; afterwards restoreList rebuilds the
     * list and keeps the scroll position.
     */
    private void onFloatButtonClick() {
        if(!isFirstLoad){
            restoreList();
        } else {
            setGridMode(isGridView);
        }
    }

    private void onRefresh() {
        reload(true);
    }

    private void onLoadMore() {
        reload(false);
    }

    /**
     * Puts the pull-down handler back, so the load-more handler lasts for one retry only, and ends
     * any running refresh 500 ms later.
     */
    private void finishLoading() {
        ptrLayout.setPtrHandler(refreshHandler);
        stopRefreshDelayed();
        notifyAdapter();
    }

    private void showMemoHeader() {
        memoHeader=new CategoryHeaderView(getActivity());
        memoHeader.setData(memo);
        addHeader(memoHeader);
    }

    /**
     * Switches the column count like setGridMode, then sets the adapter again and re-adds each
     * header whose has* flag is set before scrolling back to the saved position.
     */
    private void restoreList() {
        removeHeaders();
        if (isGridView){
             layoutManager = RecyclerViewHelper.createGridLayoutManager(getContext(),1);
             goodsAdapter.setGridMode(false);
             recyclerView.removeItemDecoration(twoColumnDecoration);
             recyclerView.addItemDecoration(oneColumnDecoration);
             changeViewButton.setBackgroundResource(R.drawable.float_button_gird_selector);
        }else {
             layoutManager = RecyclerViewHelper.createGridLayoutManager(getContext(),2);
             goodsAdapter.setGridMode(true);
            recyclerView.removeItemDecoration(oneColumnDecoration);
             recyclerView.addItemDecoration(twoColumnDecoration);
             changeViewButton.setBackgroundResource(R.drawable.float_button_list_selector);
        }
        recyclerView.setLayoutManager( layoutManager);
        recyclerView.setAdapter(recyclerAdapter);
        if (hasTopPictures)
        {
            addHeader(tipsHeader);
        }
        if (hasSubject)
        {
            addHeader(subjectHeader);
        }
        if (hasPicture)
        {
            addHeader(pictureHeader);
        }
        if (hasMemo)
        {
            addHeader(memoHeader);
        }
        Logger.logPrint("lastPosition -> "+lastPosition+"  -------- lastOffset -> "+lastOffset+"  -------- isGridView -> "+isGridView);
        // A saved position past the headers goes through scrollToItem; one among the headers is
        // restored with its exact pixel offset.
        if(lastPosition>recyclerAdapter.getHeaderViewsCount()){
            RecyclerViewHelper.scrollToItem(layoutManager,recyclerView,lastPosition);
        }else {
            layoutManager.scrollToPositionWithOffset(lastPosition,lastOffset);
        }

        isGridView = !isGridView;
        RecyclerViewHelper.saveGridViewMode(getContext(), isGridView);
    }

    /**
     * Saves the top child's position, starts the next page at the bottom, updates both float
     * buttons and corrects the header height.
     */
    private void saveScrollPosition() {
        if (layoutManager != null) {
            View topView = layoutManager.getChildAt(0);
            if(topView != null) {
                lastOffset=topView.getTop();
                lastPosition=layoutManager.getPosition(topView);
                if (isGridView){
                    // If more than two thirds of the top child has scrolled off, the saved
                    // position moves on one row; example: two spans, item 6 with height 300 at top
                    // -250 gives 250 - 200 = 50 > 0, so 8 is saved. In one-column mode the offset
                    // is also reset to 0.
                    if (lastPosition>recyclerAdapter.getHeaderViewsCount()&&Math.abs(lastOffset)-(topView.getHeight()*2)/3>0){
                        lastPosition=lastPosition+layoutManager.getSpanCount();
                    }
                }else {
                    if (lastPosition>recyclerAdapter.getHeaderViewsCount()&&Math.abs(lastOffset)-(topView.getHeight()*2)/3>0){
                        lastPosition=lastPosition+layoutManager.getSpanCount();
                        lastOffset=0;
                    }

                }
            }
            //RecyclerView到底加载更多
            if(RecyclerViewHelper.isAtBottom(recyclerView)){
                // Only STATE_LOADING triggers onLoadMore; the failed and no-more states leave
                // reaching the bottom without effect.
                if(footerState==STATE_LOADING){
                    onLoadMore();
                }
                Logger.logPrint("----------->已经到地步了");
            }
            updateFloatButton( lastPosition, isGridView, topButton);

            // History and search pass position 0 to the change button's style, after the top
            // button has received the real position.
            if(isHistoryOrSearch){
                lastPosition=0;
            }
            updateFloatButtonStyle( lastPosition, isGridView, changeViewButton);
        }
        adjustHeaderHeight();
    }

    /**
     * Runs only with a title bar that is shown and no hide already running; heights are measured
     * first because the slide distance is stickyHeight.
     */
    private void hideHeader() {
        if(titleBar != null && titleBar.isShow() && !isHiding) {
            isHiding = true;
            pendingScrollOffset = 0;
            scrollOffset = 0;

            initHeights();
            titleBar.setShow(false);
            ObjectAnimator objectAnimator = AnimationUtils.animateTranslationY(headerLayout, 0, -stickyHeight);
            AnimationUtils.animateTranslationY(floatButtonLayout, -stickyHeight, 0);
            // The header layout gains stickyHeight in height as its slide starts;
            // adjustHeaderHeight corrects it once the animation ends.
            headerLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, headerLayout.getHeight() + stickyHeight));
            objectAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    pendingScrollOffset = 0;
                    scrollOffset = 0;
                    isHiding = false;
                    adjustHeaderHeight();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
    }

    /**
     * Mirror of hideHeader: slides the header back down and moves the float buttons up by
     * stickyHeight, shrinking the header layout as the animation starts.
     */
    private void showHeader() {
        if(titleBar != null && !titleBar.isShow() && !isShowing) {
            isShowing = true;
            pendingScrollOffset = 0;
            scrollOffset = 0;

            initHeights();
            titleBar.setShow(true);
            ObjectAnimator objectAnimator = AnimationUtils.animateTranslationY(headerLayout, -stickyHeight, 0);
            AnimationUtils.animateTranslationY(floatButtonLayout, 0, -stickyHeight);
            objectAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    headerLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, headerLayout.getHeight() - stickyHeight));
                    adjustHeaderHeight();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    pendingScrollOffset = 0;
                    scrollOffset = 0;
                    isShowing = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
    }

    /**
     * Resets the header to expandedHeaderHeight when it is shorter than headerHeight, or taller
     * than expandedHeaderHeight while no hide is running; example: headerHeight 100 and
     * stickyHeight 50 give 150, so heights 90 and 200 both become 150.
     */
    private void adjustHeaderHeight() {
        if(headerLayout != null) {
            int height = headerLayout.getHeight();
            if(headerHeight > height || (expandedHeaderHeight > headerHeight && height > expandedHeaderHeight && !isHiding)) {
                headerLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, expandedHeaderHeight));
            }
        }
    }

    /**
     * Measured lazily on the first hide or show; a value read as 0 before layout is measured again
     * next time, while non-zero values stay for the whole process.
     */
    private void initHeights() {
        if(stickyHeight == 0) {
            stickyHeight = bannerLayout.getHeight();
        }
        if(headerHeight == 0) {
            headerHeight = headerLayout.getHeight();
        }
        if(expandedHeaderHeight == 0) {
            expandedHeaderHeight = stickyHeight + headerHeight;
        }
    }

    // Without a title bar, the title counts as visible.
    private boolean isTitleVisible() {
        if (titleBar != null) {
            return titleBar.isShow();
        }
        return true;
    }
    /**
     * Ends a pull-down refresh 500 ms later, and only if one is still running.
     */
    private void stopRefreshDelayed() {
        ptrLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ptrLayout.isRefreshing()){
                    ptrLayout.refreshComplete();
                    recyclerView.refreshComplete(0);
                }
            }
        }, 500 );
    }

    private void removeHeaders() {
        if(recyclerAdapter == null)
            return;
        recyclerAdapter.removeHeaderAllView();
    }
    private void removeFooters() {
        if(recyclerAdapter == null)
            return;
        recyclerAdapter.removeFooterAllView();

    }

    private void notifyAdapter() {
        if(recyclerAdapter == null)
            return;
        recyclerAdapter.notifyDataSetChanged();
    }

    /**
     * Without a title bar the header never hides or shows; headerLayout and bannerLayout are
     * measured by initHeights.
     */
    public void setHeaderViews(RelativeLayout headerLayout, LinearLayout bannerLayout, TitleBarLayout titleBarLayout) {
        this.headerLayout = headerLayout;
        this.bannerLayout = bannerLayout;
        this.titleBar = titleBarLayout;
    }

    /**
     * Target of the subject title set by setupSubjectHeader.
     */
    public void setTitleText(TextView textView) {
        this.titleText = textView;
    }

    /**
     * Told once about the outcome of the first search page, then cleared.
     */
    public void setSearchListener(OnSelectionListener listener){
       this.searchListener=listener;
    }

    /**
     * Read when the memo header is built, not when it is set.
     */
    public void setMemo(String memoText){
        this.memo = memoText;
    }

    /**
     * Only id 1, the id changeViewButton broadcasts, switches the layout mode.
     */
    @Override
    protected OnItemCheckedListener createViewModeHandler(){
        return new OnItemCheckedListener() {
            @Override
            public void onCheckedChanged(int id, boolean isChecked) {
                if(id == 1) {
                    onFloatButtonClick();
                }
            }
        };
    }


    /**
     * Waits 100 ms, then refreshes only while attached to an activity whose IdentityDialog
     * identity id is not -1.
     */
    public void autoRefreshDelayed() {
        // 自动刷新结果
        ptrLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                FragmentActivity activity = getActivity();
                if(activity != null && IdentityDialog.getIdentity(activity).id != -1)
                    ptrLayout.autoRefresh();
            }
        }, 100);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cached view is reused and arguments are read once; it is detached from any previous
        // parent before being returned again.
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.category_all_fragment, container,false);
            readArguments(rootView);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return  rootView;
    }

    /**
     * Stops the tips header's rolling and reports the pause to the analytics agent.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(tipsHeader != null)
            tipsHeader.pauseRolling();
        MobclickAgent.onPause(getContext());
    }

    @Override
    public void onResume() {
        super.onResume();

        // A result that arrived while isFirstLoad is still true was never shown; this closes a
        // refresh header still showing and brings up the failure view when the list is empty.
        if(searchResult != null && isFirstLoad) {
            if(recyclerAdapter != null && recyclerAdapter.isRefreshHeader(0) == true) {
                ptrLayout.refreshComplete();
                recyclerView.refreshComplete(0);
                RecyclerViewHelper.scrollToTop(layoutManager,recyclerView);
            }
            if(searchResult.goodsList == null || searchResult.goodsList.size() == 0){
                loadDataFail.setVisibility(View.VISIBLE);
            }
        }
        if(tipsHeader != null)
            tipsHeader.resumeRolling();
        MobclickAgent.onResume(getContext());
    }
}
