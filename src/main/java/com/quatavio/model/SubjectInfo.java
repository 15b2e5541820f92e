/*
 * Describes a subject with its display fields and goods list, and turns a raw string into either a
 * link subject or a normal subject. Through visit it reports its type to an ItemTypeResolver.
 */
package com.quatavio.model;

import com.quatavio.d.JumpType;
import com.quatavio.f.ContentVisitor;
import com.quatavio.f.ItemTypeResolver;
import com.quatavio.util.CommonUtils;

import java.io.Serializable;
import java.util.List;

public class SubjectInfo implements ContentVisitor, Serializable {
    public String id;
    public String title;
    public String showImage;
    public String logo;
    public String memo;
    public JumpType subjectType;
    public String link;
    public List<GoodsInfo> goodsInfoList;
    public int sortOrder;

    /**
     * A string starting with http (https included) becomes a LINK that holds the whole string. Any
     * other string becomes NORMAL, with its id taken by CommonUtils.regexGroup from group 1 of the
     * id pattern; for example, topic?id=42 gives id 42. Null data throws at startsWith.
     */
    public static SubjectInfo parse(String data) {
        SubjectInfo info = new SubjectInfo();
        if (data.startsWith("http")) {
            info.subjectType = JumpType.LINK;
            info.link = data;
        } else {
            info.subjectType = JumpType.NORMAL;
            info.id = CommonUtils.regexGroup(data, "id=(\\d+)", 1);
        }
        return info;
    }

    @Override
    public int visit(ItemTypeResolver visitor) {
        // Because this has the static type SubjectInfo here, the call uses the typeOf overload for
        // subjects.
        return visitor.typeOf(this);
    }

    @Override
    public String toString() {
        // Leaves out sortOrder.
        return "SubjectInfo{, id='" + this.id + "', title='" + this.title + "', showImage='" + this.showImage + "', logo='" + this.logo + "', memo='" + this.memo + "', subjectType=" + this.subjectType + ", link='" + this.link + "', goodsInfoList=" + this.goodsInfoList + '}';
    }
}
