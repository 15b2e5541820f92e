/*
 * Builds a page's category tabs and orders them by the user's identity. One CategoryManager
 * instance holds the five name arrays and the tab list. Each tab in that list is itself a
 * CategoryManager that uses only categoryName, index, position and fragmentRef. setupTabs must run
 * first, because findTab and buildTabs read tabs without a null check. buildTabs then returns the
 * same tab objects in the identity's order and rewrites their position on each call.
 */
package com.quatavio.model;

import android.app.Activity;

import com.quatavio.controllers.IdentityDialog;
import com.quatavio.fragment.category.CategoryAllFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CategoryManager {
    /**
     * Place of this tab in the list last returned by buildTabs; every build overwrites it.
     */
    public int position;
    /**
     * Base order: setupTabs creates one tab per entry here, so a tab's index is its place in this
     * array.
     */
    public String[] categoriesAll = {"优选", "女装", "男装", "鞋包", "配饰", "运动", "美妆", "母婴", "食品", "内衣", "数码", "家装", "家居", "家电", "汽车", "宠物", "图书", "其它"};
    /**
     * Each identity-specific array reorders the same 18 names as categoriesAll, so every findTab
     * lookup in buildTabs finds a match.
     */
    public String[] categoriesSet1 = {"优选", "男装", "内衣", "鞋包", "数码", "家电", "家居", "运动", "家装", "食品", "汽车", "图书", "配饰", "女装", "美妆", "母婴", "宠物", "其它"};
    public String[] categoriesSet0 = {"优选", "女装", "鞋包", "内衣", "美妆", "配饰", "食品", "家居", "数码", "家电", "运动", "家装", "图书", "汽车", "母婴", "男装", "宠物", "其它"};
    public String[] categoriesSet2 = {"优选", "女装", "内衣", "鞋包", "母婴", "美妆", "配饰", "家居", "家电", "食品", "男装", "数码", "家装", "运动", "图书", "汽车", "宠物", "其它"};
    public String[] categoriesSet3 = {"优选", "男装", "内衣", "鞋包", "母婴", "数码", "家电", "家居", "运动", "家装", "食品", "汽车", "图书", "配饰", "女装", "美妆", "宠物", "其它"};
    /**
     * Null until setupTabs fills it; findTab and buildTabs both read it.
     */
    public List<CategoryManager> tabs = null;
    public String categoryName;
    public WeakReference<CategoryAllFragment> fragmentRef;
    /**
     * Fixed index into categoriesAll, unlike position, which changes with the identity order.
     */
    public int index;

    /**
     * Linear search by name. result is reassigned on every pass, so when no name matches it
     * returns the last tab checked rather than null; an empty list returns null.
     */
    public CategoryManager findTab(String text) {
        CategoryManager result = null;
        for (int i = 0; i < this.tabs.size(); i++) {
            result = this.tabs.get(i);
            if (result.categoryName.equals(text)) {
                break;
            }
        }
        return result;
    }

    public List<CategoryManager> buildTabs(Activity activity) {
        List<CategoryManager> newList = new ArrayList<>();
        // Identity ids 0 to 3 each pick their own order; any other id keeps categoriesAll.
        int identity = IdentityDialog.getIdentity(activity).id;
        String[] source = this.categoriesAll;
        if (identity == 1) {
            source = this.categoriesSet1;
        } else if (identity == 0) {
            source = this.categoriesSet0;
        } else if (identity == 2) {
            source = this.categoriesSet2;
        } else if (identity == 3) {
            source = this.categoriesSet3;
        }
        for (int i = 0; i < source.length; i++) {
            // Example: with identity 1, source[1] is 男装, whose tab has index 2 and gets position 1
            // here.
            CategoryManager mgr = findTab(source[i]);
            mgr.position = i;
            newList.add(mgr);
        }
        return newList;
    }

    public void setupTabs(int discountType) {
        // The renaming runs before the tab list is created, so on a first call the first tab takes
        // the new name; tabs are built only once, and later calls leave the names of existing tabs
        // unchanged.
        if (discountType == 4) {
            this.categoriesAll[0] = "精选";
            this.categoriesSet1[0] = "精选";
            this.categoriesSet0[0] = "精选";
            this.categoriesSet2[0] = "精选";
            this.categoriesSet3[0] = "精选";
        }
        if (this.tabs == null) {
            this.tabs = new ArrayList<>();
            for (int i = 0; i < this.categoriesAll.length; i++) {
                CategoryManager one = new CategoryManager();
                String text = this.categoriesAll[i];
                one.index = i;
                one.categoryName = text;
                // An empty weak reference, so get() returns null until a new reference is
                // assigned.
                one.fragmentRef = new WeakReference<>(null);
                this.tabs.add(one);
            }
        }
    }
}
