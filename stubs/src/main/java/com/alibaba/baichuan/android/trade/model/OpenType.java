// Stand-in for the Alibaba Baichuan open type (OpenType): the values this app names.
package com.alibaba.baichuan.android.trade.model;

public enum OpenType {
    Native, H5
}
