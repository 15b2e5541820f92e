/*
 * Builds a two-pane category screen: a vertical navigation list beside a content grid, with pull
 * to refresh over the content. Each refresh clears both adapters and loads data on a worker
 * thread, which fills both lists on the main thread and ends the refresh. Navigation entry n
 * matches content position 2n, where its title row sits. Tapping an entry scrolls the content to
 * 2n, and scrolling the content selects about position / 2. navJumpPending lets a tap-driven jump
 * finish without the scroll listener overriding it, and scrollToSelectedNav then highlights the
 * reached title.
 */
package com.quatavio.fragment.category;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.jdsjlzx.ItemDecoration.GridItemDecoration;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.quatavio.adapter.CategoryNavigationAdapter;
import com.quatavio.animation.AnimationUtils;
import com.quatavio.base.BaseFragment;
import com.quatavio.model.CategoryInfo;
import com.quatavio.category.adapter.CategoryItem;
import com.quatavio.category.adapter.CategoryListAdapter;
import com.quatavio.category.adapter.CategoryTitleItem;
import com.quatavio.category.adapter.CategoryViewFactory;
import com.quatavio.others.FastScrollLinearLayoutManager;
import com.quatavio.shoppingguide.R;
import com.quatavio.util.CategoryManager;
import com.quatavio.util.DensityUtil;
import com.quatavio.util.Logger;
import com.quatavio.util.RecyclerViewHelper;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

/**
 * 分类界面
 */
public class CategoryNewFragment extends BaseFragment {

    private View rootView;
    private PtrClassicFrameLayout refreshLayout;
    private LRecyclerView navRecycler;
    private LRecyclerView contentRecycler;
    private FastScrollLinearLayoutManager navLayoutManager;
    private GridLayoutManager contentLayoutManager;
    private CategoryListAdapter contentAdapter;
    private CategoryNavigationAdapter navigationAdapter;
    private LRecyclerViewAdapter contentAdapterWrapper;
    private LRecyclerViewAdapter navAdapterWrapper;
    private List<CategoryInfo> categories;
    /**
     * First visible content position after updateVisibleIndex has rounded it, before it is turned
     * into a navigation index.
     */
    private int visibleIndex = 0;
    /**
     * Top edge in pixels of the first visible content row. It is zero or negative once that row
     * starts to scroll off.
     */
    private int scrollOffset = 0;
    /**
     * Set by a navigation tap and cleared once the title is highlighted or the retries run out.
     * While it is set, scrolling does not change the selected entry.
     */
    private boolean navJumpPending;
    /**
     * Counts failed highlight attempts for the current jump; each tap resets it to zero.
     */
    private int retryCount;
    private GridItemDecoration gridDecoration;
    /**
     * Like categories, it is built on the first load only and reused by later refreshes.
     */
    private List<CategoryItem> categoryList;

    private void setup(View containerView) {
        bindViews(containerView);
    }

    private void bindViews(View containerView) {
        refreshLayout = (PtrClassicFrameLayout) containerView.findViewById(R.id.category_new_fragment_ptr_layout);
        navRecycler = (LRecyclerView) containerView.findViewById(R.id.category_new_fragment_navigation_RecyclerView);
        contentRecycler = (LRecyclerView) containerView.findViewById(R.id.category_new_fragment_content_RecyclerView);

        //分类栏分割线
        gridDecoration = new GridItemDecoration
                .Builder(getContext())
                .setHorizontal(com.github.jdsjlzx.R.dimen.dp_6)
                .setVertical(com.github.jdsjlzx.R.dimen.dp_6)
                .setColorResource(R.color.transparent)
                .build();


        navLayoutManager = new FastScrollLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        navRecycler.setLayoutManager(navLayoutManager);

        // The content grid is given its spacing decoration before its layout manager is set.
        contentLayoutManager = RecyclerViewHelper.createGridLayoutManager(getContext(), 1);

        contentRecycler.addItemDecoration(gridDecoration);
        contentRecycler.setLayoutManager(contentLayoutManager);

        // Adapters are created after the layout managers, because the navigation adapter receives
        // its layout manager in its constructor.
        initAdapters();
        refreshLayout.setLastUpdateTimeRelateObject(this);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                //下拉刷新属性监听器
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, contentRecycler, header);
            }

            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                //刷新事件触发后会进入此方法，一般在此请求后台数据

                if (navigationAdapter != null) {
                    // loadData clears the same adapter again before loading.
                    navigationAdapter.clearItems();
                }

                refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        loadData();
                    }
                }, 0);
            }
        });

        // Posted so the first refresh, and with it the first load, starts after the view has
        // joined the layout.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                //刷新数据
                refreshLayout.autoRefresh();
            }
        }, 0);

    }

    private void initAdapters() {

        navigationAdapter = new CategoryNavigationAdapter(getActivity(), navRecycler, navLayoutManager);
        navAdapterWrapper = new LRecyclerViewAdapter(navigationAdapter);
        navRecycler.setAdapter(navAdapterWrapper);
        navigationAdapter.setOnNavigationItemClickListener(new CategoryNavigationAdapter.OnNavigationItemClickListener() {
            @Override
            public void onItemSelected(int position, boolean isJumpWrapperPosition) {
                // Set before the jump so the scroll events it causes do not pick a different entry
                // from the scroll position.
                navJumpPending = true;
                // position is a content position. For example, 6 selects entry 3 and puts row 6 at
                // the top of the grid.
                navigationAdapter.selectItem(position / 2, contentAdapter, true);
                contentLayoutManager.scrollToPositionWithOffset(position, 0);
                // Reset on each tap so every jump gets the full set of retries.
                retryCount = 0;
                scrollToSelectedNav();
            }
        });
        navRecycler.setPullRefreshEnabled(false);
        navRecycler.setLoadMoreEnabled(false);

        //内容列表
        CategoryViewFactory categoryViewFactory = new CategoryViewFactory(getActivity());
        contentAdapter = new CategoryListAdapter(getActivity(), categoryViewFactory);
        contentAdapterWrapper = new LRecyclerViewAdapter(contentAdapter);
        contentRecycler.setAdapter(contentAdapterWrapper);
        contentRecycler.setLoadMoreEnabled(false);
        contentRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Runs on state changes as well as on every scroll delta, so the selection follows
                // both drags and flings.
                updateVisibleIndex();
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                updateVisibleIndex();
            }
        });
    }

    private void scrollToSelectedNav() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (navJumpPending) {
                    // Relies on even content positions holding CategoryTitleItem rows; the cast
                    // fails otherwise.
                    int position = navigationAdapter.getSelectedPosition() * 2;
                    CategoryTitleItem item = (CategoryTitleItem) contentAdapter.getItem(position);
                    // A null button means the title row has no view yet, so the attempt is retried
                    // instead of highlighted.
                    if (item.button != null) {
                        // Clears earlier highlights so only the reached title stands out. The
                        // color is also stored on the item.
                        contentAdapter.resetTitleColor();
                        item.button.setTextSize(20);
                        int color = DensityUtil.getThemeColor(getContext());
                        item.button.setTextColor(color);
                        item.color = color;
                        AnimationUtils.playPulseAnimation(item.button);
                        navJumpPending = false;
                    } else {
                        // the title view may not be laid out yet, retry a few times
                        if (retryCount < 5) {
                            scrollToSelectedNav();
                        } else {
                            navJumpPending = false;
                        }
                        // After the first attempt this gives up to five more tries, 10 ms apart;
                        // then scrolling updates the selection again.
                        retryCount++;
                    }
                }
            }
        }, 10);
    }

    private void loadData() {
            // Cleared on the main thread before the worker starts, so both lists stay empty until
            // the new data arrives.
            navigationAdapter.clearItems();
            contentAdapter.clearItems();
            // Taken here, while attached: the worker still ends if the user leaves meanwhile.
            final Activity activity = getActivity();
            new Thread(new Runnable() {
                @Override
                public void run() {


                    //获取首页分类目录
                    if (categories == null) {
                        CategoryInfo categoryInfo = new CategoryInfo();
                        categories = categoryInfo.buildCategories(activity);
                        // Done only when the list is first built; later refreshes reuse the cached
                        // list as it stands.
                        categories.get(0).selected = false;
                    }
                    //获取默认推荐目录
                    if (categoryList == null) {
                        CategoryManager manager = new CategoryManager(activity);
                        categoryList = manager.getCategories(true);
                    }

                    try {
                        // Waits 100 ms before posting. An interrupt is only printed, and the post
                        // still happens.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // Adapters and the refresh layout are touched only on the main thread, after
                    // both lists exist.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            navigationAdapter.addItems(categories);
                            contentAdapter.addItems(categoryList);
                            refreshLayout.refreshComplete();
                        }
                    });
                }
            }).start();


    }

    private void updateVisibleIndex() {

        // Skipped while a tap-driven jump is pending, so the scrolling it causes keeps the tapped
        // entry selected.
        if (contentLayoutManager != null && !navJumpPending) {
            //获取第一个可见的view
            View firstVisibleItem = contentLayoutManager.getChildAt(0);
            if (firstVisibleItem != null) {
                int firstVisibleItemPosition = contentLayoutManager.getPosition(firstVisibleItem);
                scrollOffset = firstVisibleItem.getTop();
                visibleIndex = firstVisibleItemPosition;

                // Example with a span count of 1: an odd first row 5 becomes 5 + 1 + 1 = 7, so 7/2
                // = 3, then 2. Even row 4 with top -60 and height 100 gives 60 - 50 > 0, so 4 + 2
                // = 6, then 3, then 2. With top -30, row 4 stays 4, giving 1.
                if (visibleIndex % 2 == 0) {
                    if (Math.abs(scrollOffset) - firstVisibleItem.getHeight() / 2 > 0) {
                        visibleIndex = visibleIndex + contentLayoutManager.getSpanCount() + 1;
                    }
                } else {
                    visibleIndex = visibleIndex + contentLayoutManager.getSpanCount() + 1;
                }

                int navIndex = visibleIndex / 2;
                // Shifted down by one and never below zero, so rounded positions 0 to 3 all select
                // entry 0.
                if (navIndex > 0) {
                    navIndex-=1;
                } else {
                    navIndex = 0;
                }
                navigationAdapter.selectItem(navIndex, contentAdapter, false);

                // Only logged; the result changes nothing.
                boolean atBottom = RecyclerViewHelper.isAtBottom(contentRecycler);
                if (atBottom) {
                    Logger.logPrint("----------->已经到地步了");
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built once and reused like the category grid fragment's view, so the refresh wiring and
        // loaded lists persist.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.category_new_fragment, container, false);
            setup(rootView);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        // Detached from its previous container first, because a view can have only one parent.
        if (null != parent) {
            parent.removeView(rootView);
        }
        return rootView;
    }

}
