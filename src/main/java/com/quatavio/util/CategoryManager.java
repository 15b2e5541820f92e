/*
 * Builds the category tree shown by the category screens. The constructor fills two lookup maps
 * between display names and short codes, then loads the top-level category list; buildCategories
 * needs both, because the codes locate bundled asset files. For each top-level category the
 * sub-categories come from ApiClient.loadCategoryMap when it has an entry, and otherwise from a
 * parsed category.xml asset. Each category becomes a list item, with an optional title item before
 * it. getProductsByCategory rebuilds the whole tree on every call and picks out one category's
 * entries.
 */
package com.quatavio.util;

import android.app.Activity;
import android.support.v4.content.ContextCompat;

import com.quatavio.model.CategoryInfo;
import com.quatavio.category.adapter.CategoryItem;
import com.quatavio.category.adapter.CategoryListItem;
import com.quatavio.shoppingguide.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 管理商品目录树
 */

public class CategoryManager {

    public Activity activity;
    /**
     * Maps display name to code, and the code names the asset folder category/<code>;
     * categoryNames holds the reverse of the same 18 pairs.
     */
    public Map<String, String> categoryCodes = new HashMap<>();
    public Map<String, String> categoryNames = new HashMap<>();
    private List<CategoryInfo> categories;

    public CategoryManager(Activity activity) {
        this.activity = activity;
        // Must run before buildCategories is first called, because the asset fallback looks names
        // up in categoryCodes.
        initCategoryMappings();
        categories = new CategoryInfo().buildCategories(activity);
    }

    /**
     * 读取目录下的商品列表
     *
     * @param category 一级目录名称
     */
    public List<com.quatavio.category.adapter.CategoryInfo> getProductsByCategory(String category) {
        // Two alias titles are served from the 热门 entries. Matching stops at the first list item
        // whose title equals category, and the result is an empty list when none does.
        if (category.equals("优选") || category.equals("精选"))
            category = "热门";
        List<com.quatavio.category.adapter.CategoryInfo> products = new ArrayList<>();
        List<CategoryItem> all = buildCategories(false);
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i) instanceof CategoryListItem) {
                CategoryListItem item = (CategoryListItem) all.get(i);
                if (category.equals(item.title)) {
                    products.addAll(item.categories);
                    break;
                }
            }
        }
        return products;
    }

    public List<CategoryItem> getCategories(boolean simple) {
        return buildCategories(simple);
    }

    /**
     * 初始化目录映射
     */
    public void initCategoryMappings() {

        categoryCodes.put("热门", "remen");
        categoryCodes.put("女装", "nvzhuang");
        categoryCodes.put("男装", "nanzhuang");
        categoryCodes.put("鞋包", "xiebao");
        categoryCodes.put("配饰", "peishi");
        categoryCodes.put("运动", "yundong");
        categoryCodes.put("美妆", "meizhuang");
        categoryCodes.put("母婴", "muying");
        categoryCodes.put("食品", "shipin");
        categoryCodes.put("内衣", "neiyi");
        categoryCodes.put("数码", "shuma");
        categoryCodes.put("家装", "jiazhuang");
        categoryCodes.put("家居", "jiaju");
        categoryCodes.put("家电", "jiadian");
        categoryCodes.put("汽车", "qiche");
        categoryCodes.put("宠物", "chongwu");
        categoryCodes.put("图书", "tushu");
        categoryCodes.put("其它", "qita");

        categoryNames.put("remen", "热门");
        categoryNames.put("nvzhuang", "女装");
        categoryNames.put("nanzhuang", "男装");
        categoryNames.put("xiebao", "鞋包");
        categoryNames.put("peishi", "配饰");
        categoryNames.put("yundong", "运动");
        categoryNames.put("meizhuang", "美妆");
        categoryNames.put("muying", "母婴");
        categoryNames.put("shipin", "食品");
        categoryNames.put("neiyi", "内衣");
        categoryNames.put("shuma", "数码");
        categoryNames.put("jiazhuang", "家装");
        categoryNames.put("jiaju", "家居");
        categoryNames.put("jiadian", "家电");
        categoryNames.put("qiche", "汽车");
        categoryNames.put("chongwu", "宠物");
        categoryNames.put("tushu", "图书");
        categoryNames.put("qita", "其它");
    }

    /**
     * 生成目录树
     */
    public List<CategoryItem> buildCategories(boolean simple) {
        List<CategoryItem> data = new ArrayList<>();

        CategoryInfo category;
        CategoryListItem listItem;
        com.quatavio.category.adapter.CategoryTitleItem titleItem;

        // When this map is empty, or has no entry for a name, that category falls back to its
        // bundled asset.
        Map<String, List<com.quatavio.category.adapter.CategoryInfo>> map = ApiClient.loadCategoryMap();

        for (int i = 0; i < categories.size(); i++) {
            category = categories.get(i);
            List<com.quatavio.category.adapter.CategoryInfo> cats = null;
            titleItem = new com.quatavio.category.adapter.CategoryTitleItem();
            listItem = new com.quatavio.category.adapter.CategoryListItem();

            if (map.size() > 0)
                cats = map.get(category.name);

            if (cats == null) {
                // Example: the name 女装 maps to nvzhuang, so the file read is
                // category/nvzhuang/category.xml, and dir is passed on to the parser.
                String dir = "category/" + categoryCodes.get(category.name);
                String config = dir + "/category.xml";
                String xml = CommonUtils.readAssetText(activity, config);
                cats = com.quatavio.category.adapter.CategoryInfo.parseCategories(xml, dir);
            }

            listItem.title = category.name;
            listItem.categories = cats;

            // The first sub-category supplies the title's type and text, so every category needs
            // at least one entry, whether it comes from the map or from the asset.
            com.quatavio.category.adapter.CategoryInfo catInfo = cats.get(0);

            titleItem.type = catInfo.cid;
            titleItem.text = catInfo.groupName;
            titleItem.color = ContextCompat.getColor(activity, R.color.color_8A8A8A);

            // In simple mode each list item follows its title item; otherwise data holds only list
            // items, one per category, in the order of categories.
            if (simple) data.add(titleItem);

            data.add(listItem);
        }

        // Simple mode ends with six references to one blank title item of type -1; the same object
        // is added each time.
        if (simple) {
            titleItem = new com.quatavio.category.adapter.CategoryTitleItem();
            titleItem.type = -1;
            titleItem.text = "";
            data.add(titleItem);
            data.add(titleItem);
            data.add(titleItem);
            data.add(titleItem);
            data.add(titleItem);
            data.add(titleItem);
        }
        return data;
    }
}
