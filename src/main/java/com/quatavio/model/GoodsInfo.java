/*
 * Serializable goods record shown in lists. Its static factories fill only the identity fields,
 * and containsTaobaoId checks a list for a taobaoId. objectType holds the record's ContentType,
 * and the remaining fields carry display, coupon and comment data set elsewhere.
 */
package com.quatavio.model;

import com.quatavio.d.ContentType;
import com.quatavio.d.JumpType;

import java.io.Serializable;
import java.util.List;

public class GoodsInfo implements Serializable
{
	public ContentType objectType;

	public String goodsId;
	public String taobaoId;
	public String logo;
	public String name;
	public String shortName;
	public String price;
	public String reservePrice;
	public String rebatePoints;
	public String postage;
	public String label;
	public String taobaoPlat;

	public String category;
	public int sellCounts;
	public String shareLink;

	public List<String> picImages;

	public JumpType subjectType;
	public String subjectId;
	public String subjectLink;
	public String subjectMemo;

	public String couponName;
	public String couponEndTime;
	public String couponGoodsLink;
	public String afterCouponPrice;

	public String description;
	public int commentCount;
	public String requestCommentUrl;
	public int commentId;
	public boolean isClick;
	public String bgColor;

	/**
	 * goodsId comes from raw.goodsId. price stays null, unlike in the other factories.
	 */
	public static GoodsInfo fromRaw(TopPictureInfo raw)
	{
		GoodsInfo info = new GoodsInfo();
		info.goodsId = raw.goodsId;
		info.taobaoId = raw.taobaoId;
		info.couponName = raw.couponName;
		info.couponGoodsLink = raw.couponGoodsLink;
		info.name = raw.name;
		info.objectType = raw.objectType;
		return info;
	}

	/**
	 * Sets goodsId to "0" and price to "0.0". objectType is left null.
	 */
	public static GoodsInfo fromTaobaoId(String taobaoId)
	{
		GoodsInfo info = new GoodsInfo();
		info.goodsId = "0";
		info.taobaoId = taobaoId;
		info.name = null;
		info.price = "0.0";
		return info;
	}

	/**
	 * Only "goods" and "coupon" set objectType; any other type leaves it null. type itself must
	 * not be null, since equals is called on it.
	 */
	public static GoodsInfo fromTypedId(String goodsId, String taobaoId, String type)
	{
		GoodsInfo info = new GoodsInfo();
		info.goodsId = goodsId;
		info.taobaoId = taobaoId;
		info.name = null;
		info.price = "0.0";
		if (type.equals("goods")) {
			info.objectType = ContentType.Goods;
		} else if (type.equals("coupon")) {
			info.objectType = ContentType.Coupon;
		}
		return info;
	}

	/**
	 * Scans in order and stops at the first match; an empty list gives false. Every element's
	 * taobaoId must be non-null, since equals is called on it. A null argument simply never
	 * matches.
	 */
	public static boolean containsTaobaoId(List<GoodsInfo> goodsList, String taobaoId)
	{
		boolean result = false;
		if (goodsList.size() != 0) {
			for (int i = 0; i < goodsList.size(); ++i) {
				if (goodsList.get(i).taobaoId.equals(taobaoId)) {
					result = true;
					break;
				}
			}
		}

		return result;
	}

	@Override
	public String toString()
	{
		// Lists every field of the record.
		return "GoodsInfo{" +
				   "objectType=" + objectType +
				   ", goodsId='" + goodsId + '\'' +
				   ", taobaoId='" + taobaoId + '\'' +
				   ", logo='" + logo + '\'' +
				   ", name='" + name + '\'' +
				   ", shortName='" + shortName + '\'' +
				   ", price='" + price + '\'' +
				   ", reservePrice='" + reservePrice + '\'' +
				   ", rebatePoints='" + rebatePoints + '\'' +
				   ", postage='" + postage + '\'' +
				   ", lable='" + label + '\'' +
				   ", taobaoPlat='" + taobaoPlat + '\'' +
				   ", category='" + category + '\'' +
				   ", sellCounts=" + sellCounts +
				   ", shareLink='" + shareLink + '\'' +
				   ", picImages=" + picImages +
				   ", subjectType=" + subjectType +
				   ", subjectId='" + subjectId + '\'' +
				   ", subjectLink='" + subjectLink + '\'' +
				   ", subjectMemo='" + subjectMemo + '\'' +
				   ", couponName='" + couponName + '\'' +
				   ", couponEndTime='" + couponEndTime + '\'' +
				   ", couponGoodsLink='" + couponGoodsLink + '\'' +
				   ", afterCouponPrice='" + afterCouponPrice + '\'' +
				   ", description='" + description + '\'' +
				   ", commentCount=" + commentCount +
				   ", requestCommentUrl='" + requestCommentUrl + '\'' +
				   ", commentId=" + commentId +
				   ", isClick=" + isClick +
				   ", bgColor='" + bgColor + '\'' +
				   '}';
	}
}
