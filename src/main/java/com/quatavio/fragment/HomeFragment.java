/*
 * Home tab: a title bar with search, a horizontal strip of category tabs above a pager of category
 * fragments, and a drop-down grid for jumping to any category. initView reads title and type from
 * the arguments and builds the category list. bindViews then lays out the tab strip, attaches the
 * pager adapter, and wires the pager, the tabs and the grid to one another. Radio ids equal tab
 * indices, which equal pager and grid positions, so each part selects the others by the same
 * number.
 */
package com.quatavio.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.quatavio.adapter.CategoryAdapter;
import com.quatavio.animation.AnimationUtils;
import com.quatavio.base.BaseFragment;
import com.quatavio.controllers.SearchButton;
import com.quatavio.controllers.TitleBarLayout;
import com.quatavio.controllers.view.SyncHorizontalScrollView;
import com.quatavio.controllers.view.ViewPager;
import com.quatavio.fragment.category.CategoryAllFragment;
import com.quatavio.model.CategoryManager;
import com.quatavio.model.TabInfo;
import com.quatavio.shoppingguide.R;
import com.quatavio.util.AppConfig;
import com.quatavio.util.DensityUtil;
import com.quatavio.util.Logger;
import com.quatavio.util.Navigator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment {

    /**
     * pager adapter
     */
    public class HomePagerAdapter extends FragmentPagerAdapter {
        /**
         * Categories in tab order; the adapter serves one fragment per entry, and each fragment is
         * held only by a weak reference on its category record.
         */
        List<CategoryManager> items;
        public HomePagerAdapter(FragmentManager fm, List<CategoryManager> items) {
            super(fm);
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Fragment getItem(int position) {

            // 找到对应的栏目
            String title = items.get(position).categoryName;
            // The record is looked up again in tabRepo by name, so tab names must tell the
            // categories apart.
            CategoryManager category = tabRepo.findTab(title);
            int cid = category.index;
            // 取到fragmentRef
            CategoryAllFragment frag = category.fragmentRef.get();

            Logger.logPrint("cid = " + cid + "   title = " + category.categoryName);
            // A fragment is built only when the weak reference is empty, with this tab's type and
            // the category index as id; its memo carries the tab name.
            if (frag == null) {
                frag = AppConfig.obtainSearchFragment(frag, "goods", type, cid);
                frag.setMemo(category.categoryName);
                category.fragmentRef = new WeakReference<>(frag);
            }
            // The header views are handed over on every call, to new and reused fragments alike.
            frag.setHeaderViews(rootLayout, titleLayout, titleBar);
            return frag;
        }
    }

    /**
     * Tab records in display order; index i is the radio id, the pager position and the grid
     * position.
     */
    public List<CategoryManager> categories = null;

    private Activity activity;
    CategoryManager tabRepo;
    private RelativeLayout rootLayout;


    /**
     * tab
     */
    private RelativeLayout navBar;
    private SyncHorizontalScrollView navScroll;
    private RadioGroup navGroup;
    private View navLine;
    /**
     * Width of one tab in pixels, shared by every radio button and by the underline.
     */
    private int tabWidth;
    private ViewPager viewPager;
    private LayoutInflater inflater;
    private HomePagerAdapter pagerAdapter;


    private LinearLayout titleLayout;
    /**
     * req params
     */
    String title;
    /**
     * Both come from the arguments; type also selects the tab set and is passed to every category
     * fragment.
     */
    int type;
    /**
     * title bar
     */
    private TitleBarLayout titleBar;
    /**
     * 标签展开状态
     */
    private LinearLayout categoryLayout;
    private GridView categoryGrid;
    private CategoryAdapter categoryAdapter;
    private TextView categoryTips;
    private Button categoryButton;
    private List<TabInfo> categoryItems = new ArrayList<>();
    /**
     * True while the drop-down grid is shown; expand and collapse each flip it rather than set it.
     */
    boolean expanded = false;
    private void initView(View view) {
        activity = getActivity();
        // The fragment must be created with arguments; a missing type reads as 0 and a missing
        // title as null.
        Bundle data = getArguments();
        // 标题
        this.title = data.getString("title");
        this.type = data.getInt("type");

        Logger.logPrint("init--------->" + "TabHomeFragment  ");

        // 设置数据
        tabRepo = new CategoryManager();
        // setupTabs runs first with the type, then buildTabs returns the list used by the strip,
        // the pager and the grid.
        tabRepo.setupTabs(type);

        // 标签
        categories = tabRepo.buildTabs(getActivity());
        bindViews(view);
    }


    /**
     * 绑定控件
     */
    private void bindViews(View view) {
        this.rootLayout = (RelativeLayout) view.findViewById(R.id.tab_home_fragment_layout);
        this.titleLayout = (LinearLayout) view.findViewById(R.id.tab_home_fragment_title_main_layout);
        this.titleBar = (TitleBarLayout) view.findViewById(R.id.tab_home_fragment_title_layout);
        // The search button opens goods search from the hosting activity.
        this.titleBar.setTitleBarLayoutClickListener(new TitleBarLayout.ClickListener() {
            @Override
            public void onSearchClick(SearchButton searchButton) {
                Navigator.openSearchGoods(activity);
            }
        });
        this.titleBar.setShow(true);
        this.titleBar.setTitle(title);
        // 定义tab容器
        this.navBar = (RelativeLayout) view.findViewById(R.id.tab_home_fragment_nav_bar);
        this.navScroll = (SyncHorizontalScrollView) view.findViewById(R.id.tab_home_fragment_nav_hsv);
        this.navGroup = (RadioGroup) view.findViewById(R.id.tab_home_fragment_nav_radioGroup);
        this.navLine = view.findViewById(R.id.tab_home_fragment_nav_line);
        this.viewPager = (ViewPager) view.findViewById(R.id.tab_home_fragment_viewPager);
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Five tabs fit the screen once 40dp is taken off. For example, on a 1080px screen where
        // 40dp is 120px, each tab is (1080 - 120) / 5 = 192px.
        this.tabWidth = (dm.widthPixels - DensityUtil.dip2px(getContext(), 40.0f)) / 5;
        ViewGroup.LayoutParams linearParams = this.navLine.getLayoutParams(); //取下划线当前的布局参数
        // The underline is one tab wide, so it moves one tab for each page.
        linearParams.width = tabWidth;  // 宽度设为标签宽度
        this.navLine.setLayoutParams(linearParams); //使设置好的布局参数应用到下划线
        this.navScroll.init(navBar, null, null, activity);
        // 填充数据
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // fillNavTabs needs the inflater and tabWidth set above, and runs before the pager adapter
        // exists.
        fillNavTabs();
        // 构建adapter
        this.pagerAdapter = new HomePagerAdapter(getChildFragmentManager(), categories);
        this.viewPager.setAdapter(pagerAdapter);
        // fillNavTabs has already posted its first click, which runs only after this setup
        // returns, so the group listener is attached by then.
        setupPager(view);


        // 标签
        this.categoryLayout = (LinearLayout) view.findViewById(R.id.select_category_layout);
        this.categoryGrid = (GridView) view.findViewById(R.id.select_category_gridView);
        this.categoryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Tapping the open area around the grid closes it; collapse sets this layout GONE,
                // so the tap only lands while it is shown.
                collapseCategory();
            }
        });
        this.categoryTips = (TextView) view.findViewById(R.id.select_category_tips);
        this.categoryButton = (Button) view.findViewById(R.id.select_category_button);
        this.categoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button chooses by the flag, which keeps the flag and the drop-down in step.
                if (expanded) {
                    collapseCategory();
                } else {
                    expandCategory();
                }
            }
        });
        // 设置返回按钮事件
        this.categoryLayout.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // 判断是不是展开状态
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (expanded == true)) {
                }
                return true;
            }
        });
    }


    /**
     * pagerAdapter 设置
     *
     * @param view
     */
    private void setupPager(View view) {
        // 滑动处理
        this.viewPager.setOnPageChangeListener(new ViewPager.PageListener() {
            @Override
            public void onPageSelected(int position) {
                // Selecting a page clicks the matching radio; the bounds check skips positions
                // that have no tab.
                if (navGroup != null && navGroup.getChildCount() > position) {
                    navGroup.getChildAt(position).performClick();

                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // 滑动时，让下划线跟随移动
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) navLine.getLayoutParams();
                // The underline follows the drag. At position 1 with offset 0.5 and a 192px line,
                // leftMargin is (1 + 0.5) * 192 = 288.
                lp.leftMargin = (int) ((position + positionOffset) * navLine.getWidth());
                navLine.setLayoutParams(lp);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // 导航栏处理
        navGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            // checkedId is the radio's id, which fillNavTabs set to its index, so it is used both
            // as a child index and as a pager position.
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // 判断所选卡片的状态
                if (navGroup.getChildAt(checkedId) != null) {
                    // 切换页面并滚动导航栏
                    viewPager.setCurrentItem(checkedId);
                    // The scroll target is the checked tab's left edge, minus tab 2's left edge,
                    // plus one tab. With 192px tabs starting at 0, tab 3 gives 576 - 384 + 192 =
                    // 384, and tabs 0 and 1 give 0 - 384 + 192 = -192. Tab 2 is read for every id,
                    // so at least three tabs are needed.
                    navScroll.smoothScrollTo((checkedId > 1 ? navGroup.getChildAt(checkedId).getLeft() : 0) - navGroup.getChildAt(2).getLeft() + tabWidth, 0);
                }
            }
        });
    }


    /**
     * 填充下拉标签列表
     */
    private void fillCategoryGrid() {
        // 构建标签数据
        categoryItems.clear();
        // The entries are rebuilt each time the grid opens, so they follow the current page.
        for (int i = 0; i < categories.size(); i++) {
            String title = categories.get(i).categoryName;
            TabInfo item = new TabInfo();
            item.text = title;
            item.visible = true;
            // The current page's entry gets visible = false; every other entry stays true.
            if (i == viewPager.getCurrentItem()) {
                item.visible = false;
            }
            categoryItems.add(item);

        }
        categoryAdapter = new CategoryAdapter(activity, categoryItems);

        categoryGrid.setAdapter(categoryAdapter);

        categoryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Collapse runs before the page switch; a grid position maps straight to a pager
                // position because both follow categories.
                collapseCategory();
                viewPager.setCurrentItem(position);
            }
        });
    }

    /**
     * 显示分类标签
     */
    private void expandCategory() {
        // 更新类别列表
        fillCategoryGrid();
        // 显示标签
        categoryTips.setVisibility(View.VISIBLE);
        // 动画
        expanded = !expanded;
        // The slide lasts 300ms; the arrow rotation lasts 250ms and is started when the slide
        // starts.
        final TranslateAnimation slideDown =
                AnimationUtils.createSlideDownAnimation(300);
        final RotateAnimation rotateAnim = AnimationUtils.createRotateInAnimation(-180.0f,
                300 - 50);

        categoryLayout.startAnimation(slideDown);
        slideDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Only after the slide ends does the layout get a black backdrop, at alpha 130 of
                // 255.
                categoryLayout.setBackgroundColor(Color.BLACK);
                categoryLayout.getBackground().setAlpha(130);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                categoryButton.startAnimation(rotateAnim);
            }
        });
        // Made visible right after the slide is started on it.
        categoryLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏分类标签
     */
    private void collapseCategory() {
        categoryTips.setVisibility(View.GONE);
        // Flipped here and in expand, so the two must alternate; calling either one twice puts the
        // flag out of step.
        expanded = !expanded;
        final RotateAnimation rotateAnim = AnimationUtils.createRotateOutAnimation(-180.0f, 300);
        categoryButton.startAnimation(rotateAnim);
        final TranslateAnimation slideUp =
                AnimationUtils.createSlideUpAnimation(300);
        categoryLayout.startAnimation(slideUp);
        // The background is made transparent when the slide-up starts and set to alpha 0 when it
        // ends.
        slideUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                categoryLayout.getBackground().setAlpha(0);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                categoryLayout.setBackgroundColor(Color.TRANSPARENT);
            }
        });
        // Set GONE right away, while the slide-up is set on the layout.
        categoryLayout.setVisibility(View.GONE);
    }


    /**
     * 填充标签容器
     */
    private void fillNavTabs() {
        // 删除之前的标签
        navGroup.removeAllViews();
        // removeAllViews above clears the old tabs first, so calling this again does not duplicate
        // them.
        for (int i = 0; i < categories.size(); i++) {
            final RadioButton radioButton = (RadioButton) inflater.inflate(R.layout.nav_radiogroup_item, null);
            // The id is the index, which the group listener uses to pick the page.
            radioButton.setId(i);
            radioButton.setTextSize(14);
            radioButton.setText(categories.get(i).categoryName);
            // Each tab gets the shared width and the full height of the strip.
            radioButton.setLayoutParams(new ViewGroup.LayoutParams(tabWidth, ViewGroup.LayoutParams.MATCH_PARENT));
            navGroup.addView(radioButton);
            radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The checked tab grows to 16sp and unchecked tabs go back to 14sp.
                    if (isChecked) {
                        radioButton.setTextSize(16);
                    } else {
                        radioButton.setTextSize(14);
                    }
                }
            });
        }
        // 设置默认的选中项
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Clicked 10ms later, after bindViews has finished and the group listener is
                // attached, so the first page and its tab are selected through the normal path.
                navGroup.getChildAt(0).performClick();
            }

        }, 10);
    }




    public void onShow() {
        Logger.logPrint("onShow------------>");
    }

    public void onHide() {
        Logger.logPrint("onHide------------>");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab_home_fragment, container, false);
        // initView runs on every view creation, rebuilding the tabs and creating a new pager
        // adapter.
        initView(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Analytics pause and resume follow the fragment's own lifecycle, in pairs.
        MobclickAgent.onPause(getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(getContext());
    }
}
