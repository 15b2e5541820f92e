/*
 * Category tab: inflates its layout, places a CategoryNewFragment as a child in the content
 * container, and finds its title bar. onShow and onHide only log. onPause and onResume forward to
 * the analytics agent so this screen's time is counted.
 */
package com.quatavio.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.umeng.analytics.MobclickAgent;
import com.quatavio.base.BaseFragment;
import com.quatavio.controllers.TitleBarLayout;
import com.quatavio.fragment.category.CategoryNewFragment;
import com.quatavio.shoppingguide.R;
import com.quatavio.util.Logger;

public class CategoryFragment extends BaseFragment {

    private TitleBarLayout titleBar;
    private Activity activity;

    private void initView(View view) {
        activity = getActivity();
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // The child is placed by tag into the content container of this layout, once: when the
        // view is created again, the child manager shows the child it already holds.
        if (getChildFragmentManager().findFragmentByTag("CategoryFragment") == null) {
            CategoryNewFragment detailFragment = new CategoryNewFragment();
            transaction.add(R.id.tab_category_fragment_content, detailFragment, "CategoryFragment");
        }
        // commitAllowingStateLoss does not throw if the state is already saved; the transaction is
        // committed even when it holds no add.
        transaction.commitAllowingStateLoss();

        initTitleBar(view);

    }


    private void initTitleBar(final View view) {
        titleBar = (TitleBarLayout) view.findViewById(R.id.tab_category_fragment_title);
    }


    public void onShow() {
        Logger.logPrint("onShow------------>");
    }

    public void onHide() {
        Logger.logPrint("onHide------------>");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached to the container here; the fragment manager attaches the
        // returned view.
        View view = inflater.inflate(R.layout.tab_category_fragment, container, false);
        // initView runs on every view creation, but the tag check keeps it to a single child.
        initView(view);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onResume so the analytics agent opens and closes this page's timing.
        MobclickAgent.onPause(getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(getContext());
    }

}
