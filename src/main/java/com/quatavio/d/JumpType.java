package com.quatavio.d;

/**
 * 跳转类型
 */
public enum JumpType {
    /**
     * Declaration order fixes each constant's ordinal() value. UNKNOW is spelled as declared.
     */
    NORMAL, // app自己的类型
    LINK, // 链接类型
    TAOBAOLINK, // 淘宝链接类型
    UNKNOW// 未知类型
}
