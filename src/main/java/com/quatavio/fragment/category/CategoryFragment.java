/*
 * Shows a grid of categories inside a pull-to-refresh layout and opens a goods screen when one is
 * tapped. The root view is built once and reused across onCreateView calls. A delayed auto refresh
 * triggers the first load, and every refresh clears the grid and rebuilds it from a freshly built
 * category list.
 */
package com.quatavio.fragment.category;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ScrollView;

import com.quatavio.adapter.CategoryFragmentAdapter;
import com.quatavio.base.BaseFragment;
import com.quatavio.model.CategoryInfo;
import com.quatavio.controllers.CustomizeGridView;
import com.quatavio.shoppingguide.R;
import com.quatavio.shoppingguide.ShowSingleGoodsActivity;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

public class CategoryFragment extends BaseFragment {

    private View rootView;
    private PtrClassicFrameLayout refreshLayout;
    private ScrollView scrollView;
    protected CustomizeGridView gridView;
    /**
     * Null until the first load finishes; after that, each load replaces it with a new instance.
     */
    CategoryFragmentAdapter adapter;

    private void setup(View containerView) {

        bindViews(containerView);
    }

    private void bindViews(View containerView) {
        refreshLayout = (PtrClassicFrameLayout) containerView.findViewById(R.id.category_fragment_ptr_layout);
        scrollView = (ScrollView) containerView.findViewById(R.id.category_fragment_scrollView);
        gridView = (CustomizeGridView) containerView.findViewById(R.id.category_fragment_gridview);

        refreshLayout.setLastUpdateTimeRelateObject(this);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {

                // Allows the pull only when the scroll view cannot scroll further up, so a pull
                // inside a scrolled list scrolls instead of refreshing.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, scrollView, header);
            }

            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                //刷新事件触发后会进入此方法，一般在此请求后台数据
                if (adapter != null) {
                    adapter.clear();
                }

                // The load runs 350 ms later on the main thread, then the refresh animation is
                // ended.
                refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        loadGoods();
                        //refreshComplete完成刷新
                        refreshLayout.refreshComplete();
                    }
                }, 350);
            }
        });

        // Starts a refresh 100 ms after setup; the first grid load comes only through this, 350 ms
        // after the refresh begins.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                //刷新数据
                refreshLayout.autoRefresh();
            }
        }, 100);
    }

    private void loadGoods() {

        CategoryInfo categoryInfo = new CategoryInfo();

        // Held in a final local so the click listener indexes the same list the adapter shows.
        final List<CategoryInfo> categories = categoryInfo.buildCategories(getActivity());
        adapter = new CategoryFragmentAdapter(getActivity(), categories);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                CategoryInfo sub = categories.get(position);
                // Opens the goods screen with the tapped category's name and id; the 8 is passed
                // through unchanged.
                ShowSingleGoodsActivity.start(getContext(), sub.name, 8, sub.id);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates and sets up only once, so the refresh wiring and the loaded grid survive the
        // view being requested again.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.category_fragment, container, false);
            setup(rootView);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        // A view can have only one parent, so it is detached from the container it was last added
        // to before being returned.
        if (null != parent) {
            parent.removeView(rootView);
        }
        return rootView;
    }

}
