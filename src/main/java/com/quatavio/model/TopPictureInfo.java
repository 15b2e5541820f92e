/*
 * Holds one top-picture entry: its ids, display name and logo, jump and content types, a subject
 * link and coupon data. toString renders these fields as one string.
 */
package com.quatavio.model;

import com.quatavio.d.ContentType;
import com.quatavio.d.JumpType;

public class TopPictureInfo {
    public String id;
    public String taobaoId;
    public String subjectId;
    public String name;
    public String logo;
    public JumpType subjectType;
    /**
     * Stored separately from subjectType; the two use different enums.
     */
    public ContentType objectType;
    public String subjectLink;
    public String couponName;
    public String couponGoodsLink;
    public String goodsId;

    @Override
    public String toString() {
        // Lists every field except goodsId.
        return "TopPictureInfo{id='" + this.id + "', objectType=" + this.objectType + ", taobaoId='" + this.taobaoId + "', subjectId='" + this.subjectId + "', name='" + this.name + "', logo='" + this.logo + "', subjectType=" + this.subjectType + ", subjectLink='" + this.subjectLink + "', couponName='" + this.couponName + "', couponGoodsLink='" + this.couponGoodsLink + "'}";
    }
}
