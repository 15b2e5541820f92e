/*
 * Shows a row of three radio-button tabs above a pager of category fragments and keeps the two in
 * step. onCreateView builds everything through setup, which reads the title-bar flag from the
 * arguments and then calls bindViews. bindViews sizes the tabs to a third of the screen, builds
 * the tabs and the adapter, and wires the listeners last. Swiping the pager slides the indicator
 * line and clicks the matching tab; checking a tab moves the pager and scrolls the tab strip.
 * tabTitles sets both the number of tabs and the adapter's page count.
 */
package com.quatavio.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.quatavio.base.BaseFragment;
import com.quatavio.controllers.TitleBarLayout;
import com.quatavio.controllers.view.SyncHorizontalScrollView;
import com.quatavio.controllers.view.ViewPager;
import com.quatavio.fragment.category.CategoryAllFragment;
import com.quatavio.shoppingguide.R;
import com.quatavio.util.AppConfig;
import com.quatavio.util.Logger;

public class GoodsTabFragment extends BaseFragment {

    private TitleBarLayout titleBarLayout;
    private PuHuoPagerAdapter pagerAdapter;
    private ViewPager viewPager;

    //Tab项选择视图
    private RelativeLayout navBar;
    private SyncHorizontalScrollView navScrollView;
    private RadioGroup navRadioGroup;
    private View navLine;
    /**
     * Width in pixels of one tab and of the indicator line. It is a third of the screen width, so
     * three tabs exactly fill the row.
     */
    private int tabWidth;
    private Activity activity;
    private LayoutInflater inflater;

    /**
     * Its length sets both the number of buttons built in initTabs and the adapter's page count.
     */
    public String[] tabTitles = new String[]{"9.9元包邮", "19.9元包邮", "特价好货"};

    /**
     * Stays true when there are no arguments or when the "isShowTitleLayout" key is absent.
     */
    private boolean showTitleLayout = true;

    private void setup(View containerView){
        // Cached before bindViews, which needs it for the window metrics and for the inflater
        // service.
        activity = getActivity();

        Bundle arguments = getArguments();
        if(arguments != null){
            showTitleLayout = arguments.getBoolean("isShowTitleLayout",true);
        }

        bindViews(containerView);
    }

    private void bindViews(View containerView){

        titleBarLayout = (TitleBarLayout)containerView.findViewById(R.id.tab_towyuan_fragment_title);
        if(!showTitleLayout){
            titleBarLayout.setVisibility(View.GONE);
        }

        navBar = (RelativeLayout)containerView.findViewById(R.id.tab_towyuan_fragment_nav_bar);
        navScrollView = (SyncHorizontalScrollView)containerView.findViewById(R.id.tab_towyuan_fragment_nav_hsv);
        navRadioGroup = (RadioGroup)containerView.findViewById(R.id.tab_towyuan_fragment_nav_radioGroup);
        navLine = containerView.findViewById(R.id.tab_towyuan_fragment_nav_line);
        viewPager = (ViewPager)containerView.findViewById(R.id.tab_towyuan_fragment_viewPager);

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // For example, a 1080 px wide display gives 360 px per tab; any remainder of the integer
        // division is dropped.
        tabWidth = dm.widthPixels/3;
        ViewGroup.LayoutParams lineParams = navLine.getLayoutParams();
        lineParams.width = tabWidth;
        navLine.setLayoutParams(lineParams);

        navScrollView.init(navBar, null, null, activity);
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Must run after tabWidth and inflater are set, because initTabs uses both for every
        // button.
        initTabs();

        // Uses the child fragment manager so the pages belong to this fragment rather than to the
        // activity.
        pagerAdapter = new PuHuoPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        bindListeners(containerView);
    }

    private void bindListeners(View containerView){
        viewPager.setOnPageChangeListener(new ViewPager.PageListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)navLine.getLayoutParams();
                // Moves the indicator by (position + positionOffset) of its own width, e.g. position
                // 1, offset 0.5 and a 360 px line give a 540 px margin; this lines up with the tabs
                // only because both are tabWidth wide.
                params.leftMargin = (int)((position + positionOffset)*navLine.getWidth());
                navLine.setLayoutParams(params);
            }

            @Override
            public void onPageSelected(int position) {
                // Clicking the matching tab checks it, which runs the group listener below, so
                // swipes and taps share one path to the pager and the tab scroll. The bounds check
                // skips pages that have no tab.
                if(navRadioGroup != null && navRadioGroup.getChildCount() > position){
                    navRadioGroup.getChildAt(position).performClick();
                }
            }
        });

        navRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // checkedId is used as a child index. This works because initTabs gives each
                // button its index as its id.
                if(navRadioGroup.getChildAt(checkedId) != null){
                    viewPager.setCurrentItem(checkedId);

                    int scrollX = 0;
                    if(checkedId > 1){
                        scrollX = navRadioGroup.getChildAt(checkedId).getLeft();
                    }
                    // Trace with three tabs of width w: child 2 starts at 2w. Tab 0 or 1 gives 0 -
                    // 2w + w = -w, a target left of the strip's start, and tab 2 gives 2w - 2w + w
                    // = w. Child 2 is read unconditionally, so this needs at least three tabs.
                    scrollX = scrollX - navRadioGroup.getChildAt(2).getLeft() + tabWidth;
                    navScrollView.smoothScrollTo(scrollX, 0);
                }
            }
        });

    }

    private void initTabs(){

        // Clears any earlier buttons so that a rerun does not add duplicates.
        navRadioGroup.removeAllViews();
        int length = tabTitles.length;
        for(int i = 0;i < length;++i){
            RadioButton radioButton = (RadioButton)inflater.inflate(R.layout.nav_radiogroup_item, null);
            // The id equals the index, which the group listener relies on to map a checked id back
            // to a page.
            radioButton.setId(i);
            radioButton.setTextSize(14);
            radioButton.setText(tabTitles[i]);
            radioButton.setLayoutParams(new ViewGroup.LayoutParams(tabWidth, ViewGroup.LayoutParams.MATCH_PARENT));
            navRadioGroup.addView(radioButton);

            radioButton.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener(){
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if(isChecked){
                        // The checked tab grows from 14 to 16 and shrinks back when another tab is
                        // checked.
                        radioButton.setTextSize(16);
                    }else{
                        radioButton.setTextSize(14);
                    }
                }
            });
        }

        // initTabs runs before the adapter is set. The 10 ms delay lets the click reach
        // setCurrentItem in the group listener only after the pager has its adapter.
        handler.postDelayed(new Runnable(){
            @Override
            public void run() {
                navRadioGroup.getChildAt(0).performClick();
            }
        }, 10);
    }

    public void onShow() {
        Logger.logPrint("onShow------------>");
    }

    public void onHide() {
        Logger.logPrint("onHide------------>");
    }

    /**
     * Inflates a fresh view on every call and rebuilds the tabs, adapter and listeners each time.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View containerView = inflater.inflate(R.layout.tab_towyuan_fragment, container, false);
        setup(containerView);

        return containerView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause and resume are reported to MobclickAgent with the fragment's context.
        MobclickAgent.onPause(getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(getContext());
    }

    /**
     * Serves one page per tab title. The FragmentPagerAdapter base keeps created pages in the
     * fragment manager and calls getItem only when a page is not there yet.
     */
    public class PuHuoPagerAdapter extends FragmentPagerAdapter {
        CategoryAllFragment firstFragment;
        CategoryAllFragment secondFragment;
        CategoryAllFragment thirdFragment;

        public PuHuoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public Fragment getItem(int position) {
            CategoryAllFragment fragment = null;

            // Positions 0 to 2 map to 1 to 3 as the third argument; any other position returns
            // null.
            switch (position) {
                case 0: {
                    fragment = AppConfig.obtainSearchFragment(firstFragment, "goods", 1, 0);
                    break;
                }
                case 1: {
                    fragment = AppConfig.obtainSearchFragment(secondFragment, "goods", 2, 0);
                    break;
                }
                case 2: {
                    fragment = AppConfig.obtainSearchFragment(thirdFragment, "goods", 3, 0);
                    break;
                }
                default:
                    break;
            }
            return fragment;
        }

    }
}
