/*
 * Coupon tab: inflates its layout, adds one search-result fragment built by AppConfig as a child
 * in the content container, and finds the title bar. onShow and onHide only log. onPause and
 * onResume forward to the analytics agent, which expects the two calls in pairs.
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
import com.quatavio.fragment.category.CategoryAllFragment;
import com.quatavio.shoppingguide.R;
import com.quatavio.util.AppConfig;
import com.quatavio.util.Logger;

public class CouponFragment extends BaseFragment {

    private TitleBarLayout titleBar;
    private Activity activity;


    /**
     * 初始化界面
     *
     * @param view
     */
    private void initView(View view) {
        activity = getActivity();
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // Same factory as the home tabs: no existing fragment, kind "goods", type 4, category id
        // 0. Added once; when the view is created again the child manager shows the one it holds.
        if (getChildFragmentManager().findFragmentByTag("TabCouponFragment") == null) {
            CategoryAllFragment couponFrag = AppConfig.obtainSearchFragment(null, "goods", 4, 0);
            transaction.add(R.id.tab_coupon_fragment_content, couponFrag, "TabCouponFragment");
        }
        // commitAllowingStateLoss avoids an exception when the state is already saved; when
        // nothing was added, the commit is empty.
        transaction.commitAllowingStateLoss();
        initTitleBar(view);
    }


    private void initTitleBar(final View view) {
        titleBar = (TitleBarLayout) view.findViewById(R.id.tab_coupon_fragment_title);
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
        View view = inflater.inflate(R.layout.tab_coupon_fragment, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onResume so the analytics agent can time this page.
        MobclickAgent.onPause(getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(getContext());
    }
}
