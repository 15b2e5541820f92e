/*
 * Turns a category-group XML string into a flat list of CategoryInfo records, one per <category>
 * block. Each record is stamped with the group's name and, unless the block has its own cid, the
 * group's cid. Fields are public and set once by the constructor, and parseCategories simply
 * forwards to parseCategoryXml.
 */
package com.quatavio.category.adapter;

import com.quatavio.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class CategoryInfo {
    public String groupName, iconUrl, name, keywords;
    public int id, cid;

    public CategoryInfo() {
    }

    public CategoryInfo(String groupName, int id, int cid, String iconUrl, String name, String keywords) {
        this.groupName = groupName;
        this.id = id;
        this.cid = cid;
        this.iconUrl = iconUrl;
        this.name = name;
        this.keywords = keywords;
    }

    public static List<CategoryInfo> parseCategoryXml(String xml, String resName) {
        List<CategoryInfo> list = new ArrayList<CategoryInfo>();
        // The group cid and name come from the first <cid> and <name> anywhere in the XML.
        // Integer.valueOf throws NumberFormatException if the matched text is empty.
        int cid = Integer.valueOf(CommonUtils.regexGroup(xml, "<cid>(\\d+)</cid>", 1));
        String groupName = CommonUtils.regexGroup(xml, "<name>(.*?)</name>", 1);
        String groupItem = "<category>([\\s\\S]*?)</category>";
        List<String> categories = CommonUtils.regexFindAll(xml, groupItem, 1);
        for (int i = 0; i < categories.size(); ++i) {
            String categoryXml = categories.get(i);
            int id = Integer.valueOf(CommonUtils.regexGroup(categoryXml, "<id>(\\d+)</id>", 1));
            String ownCid = CommonUtils.regexGroup(categoryXml, "<cid>(\\d+)</cid>", 1);
            // a category without its own cid falls back to the group's cid
            int itemCid = ownCid.length() > 0 ? Integer.valueOf(ownCid) : cid;
            String name = CommonUtils.regexGroup(categoryXml, "<name>(.*?)</name>", 1);
            String iconUrl = "assets://" + resName + "/" + CommonUtils.regexGroup(categoryXml, "<icon>(.*?)</icon>", 1);
            String keywords = CommonUtils.regexGroup(categoryXml, "<keywords>(.*?)</keywords>", 1);

            list.add(new CategoryInfo(groupName, id, itemCid, iconUrl, name, keywords));
        }
        return list;
    }

    public static List<CategoryInfo> parseCategories(String xml, String resName) {
        return parseCategoryXml(xml, resName);
    }
}
