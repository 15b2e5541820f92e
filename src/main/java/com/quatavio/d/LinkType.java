/*
 * Plain enum of link kinds, with no fields or methods attached.
 */
package com.quatavio.d;

/**
 * 链接类型
 */
public enum LinkType {
    normalLink, appFunction, link, taobaoLink, unknown;
}
