package com.quatavio.d;

/**
 * 内容类型
 */
public enum ContentType {
    /**
     * 商品
     */
    Goods,
    /**
     * 专题
     */
    Subject,
    /**
     * 优惠券
     */
    Coupon

}
