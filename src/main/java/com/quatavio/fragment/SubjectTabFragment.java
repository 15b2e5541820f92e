/*
 * Hosts a single SubjectFragment under a title bar, adding it through the child fragment manager
 * when the view is created and reusing it on later views.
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
import com.quatavio.fragment.category.SubjectFragment;
import com.quatavio.util.Logger;
import com.quatavio.shoppingguide.R;

public class SubjectTabFragment extends BaseFragment {
    private TitleBarLayout titleBar;
    private Activity activity;

    private void setupContent(View view) {
        activity = getActivity();

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // A SubjectFragment is added the first time the view is created; later views show the
        // one the child manager holds. commitAllowingStateLoss does not throw after state is
        // saved, but the add may then be lost on restore.
        if (getChildFragmentManager().findFragmentByTag("TabSubjectFragment") == null) {
            transaction.add(R.id.tab_subject_fragment_content, new SubjectFragment(), "TabSubjectFragment");
        }
        transaction.commitAllowingStateLoss();

        bindTitleBar(view);
    }

    /**
     * Binds the title bar view from the layout into the titleBar field.
     */
    private void bindTitleBar(View view) {
        titleBar = (TitleBarLayout) view.findViewById(R.id.tab_subject_fragment_title);
    }

    /**
     * Showing and hiding the tab only writes a log line here.
     */
    public void onTabShow() {
        Logger.logPrint("onShow------------>");
    }

    public void onTabHide() {
        Logger.logPrint("onHide------------>");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab_subject_fragment, container, false);
        setupContent(view);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports resume and pause to MobclickAgent in pairs so analytics time covers only the
        // resumed state.
        MobclickAgent.onResume(getContext());
    }
}
