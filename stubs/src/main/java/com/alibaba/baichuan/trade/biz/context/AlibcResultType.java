// Stand-in for the Alibaba Baichuan trade result kind (AlibcResultType): the kinds this app handles.
package com.alibaba.baichuan.trade.biz.context;

public enum AlibcResultType {
    TYPECART, TYPEPAY
}
