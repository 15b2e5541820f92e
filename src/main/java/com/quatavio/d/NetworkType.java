package com.quatavio.d;

/**
 * 网络类型
 */
public enum NetworkType {
    /**
     * 没有网络
     */
    TYPE_NULL,
    /**
     * wifi 网络
     */
    TYPE_WIFI,
    /**
     * 2G 网络
     */
    TYPE_2G,
    /**
     * 3G 网络
     */
    TYPE_3G,
    /**
     * 4G 网络
     */
    TYPE_4G,
    /**
     * 未知网络
     */
    TYPE_UNKNOWN;
}
