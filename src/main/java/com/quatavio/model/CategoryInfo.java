/*
 * Builds the category list shown for the user's identity. buildCategories first maps every name in
 * categoriesAll to an entry whose id is its position and whose description and icon sit at the
 * same index. It then walks the name set chosen by the identity id and copies the matching entries
 * in that order, giving the first one a fixed label.
 */
package com.quatavio.model;

import android.app.Activity;

import com.quatavio.controllers.IdentityDialog;
import com.quatavio.shoppingguide.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryInfo
{
	public int id;
	public String name;
	public String description;

	public int iconRes;

	public boolean selected = true;
	/**
	 * Indexed in step with categoryIcons and categoriesAll, so all three must keep the same order,
	 * and categoriesAll may hold at most 18 names.
	 */
	private String[] categoryDescriptions = {
				"精挑细选，宁缺毋滥",
				"T恤、连衣裙、雪纺衫",
				"T恤、牛仔裤、卫衣",
				"鞋子、书包、手提包",
				"项链、皮带、服装配饰",
				"健身、体育用品",
				"美容、护理、美发用品",
				"童装、童鞋、母婴用品",
				"零食、茶饮、营养品",
				"内衣、内裤、袜子",
				"数码配件、电脑周边",
				"五金、家具、家装主材",
				"床上用品、家具日用",
				"生活电器、厨房电器",
				"汽车美容，配件，车饰",
				"宠物用品、鲜花园艺",
				"学习辅助、儿童图书",
				"眼镜、乐器、动漫"
	};

	private int[] categoryIcons = {
				R.mipmap.category_icon_1,
				R.mipmap.category_icon_2,
				R.mipmap.category_icon_3,
				R.mipmap.category_icon_4,
				R.mipmap.category_icon_5,
				R.mipmap.category_icon_6,
				R.mipmap.category_icon_7,
				R.mipmap.category_icon_8,
				R.mipmap.category_icon_9,
				R.mipmap.category_icon_10,
				R.mipmap.category_icon_11,
				R.mipmap.category_icon_12,
				R.mipmap.category_icon_13,
				R.mipmap.category_icon_14,
				R.mipmap.category_icon_15,
				R.mipmap.category_icon_16,
				R.mipmap.category_icon_17,
				R.mipmap.category_icon_18
	};

	protected String[] categoryNames;
	protected CategoryManager categoryFetcher;

	/**
	 * Also replaces categoryFetcher and categoryNames on this instance; categoryNames ends up
	 * holding the chosen set.
	 */
	public List<CategoryInfo> buildCategories(Activity activity)
	{
		categoryFetcher = new CategoryManager();
		List<CategoryInfo> list = new ArrayList<>();
		categoryNames = categoryFetcher.categoriesAll;

		Map<String, CategoryInfo> infoMap = new HashMap<String, CategoryInfo>();
		for (int i = 0; i < categoryNames.length; i++) {
			String categoryName = categoryNames[i];
			CategoryInfo item = new CategoryInfo();
			item.id = i;
			item.name = categoryName;
			item.description = categoryDescriptions[i];
			item.iconRes = categoryIcons[i];
			// Keyed by name, so if a name repeats, only the later entry is kept.
			infoMap.put(categoryNames[i], item);
		}

		// An identity id other than 0 to 3 keeps categoriesAll as the order.
		int identityType = IdentityDialog.getIdentity(activity).id;
		if (identityType == 1) {
			categoryNames = categoryFetcher.categoriesSet1;
		} else if (identityType == 0) {
			categoryNames = categoryFetcher.categoriesSet0;
		} else if (identityType == 2) {
			categoryNames = categoryFetcher.categoriesSet2;
		} else if (identityType == 3) {
			categoryNames = categoryFetcher.categoriesSet3;
		}

		for (int i = 0; i < categoryNames.length; i++) {
			// Every name in the chosen set must appear in categoriesAll, because the lookup result
			// is used without a null check.
			CategoryInfo rawItem = infoMap.get(categoryNames[i]);
			int id = rawItem.id;
			String name = rawItem.name;
			// Only the first position is renamed; its id, description and icon still come from the
			// mapped entry.
			if (i == 0) {
				name = "热门";
			}
			String description = rawItem.description;
			int iconRes = rawItem.iconRes;

			// Fresh copies are added, so entries in the result are not the map's objects.
			CategoryInfo item = new CategoryInfo();
			item.id = id;
			item.name = name;
			item.description = description;
			item.iconRes = iconRes;
			list.add(item);
		}

		return list;
	}
}
