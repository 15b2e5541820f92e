// Stand-in for the Alibaba Baichuan page base (AlibcBasePage): each page gives a Taobao H5 address.
package com.alibaba.baichuan.android.trade.page;

public abstract class AlibcBasePage {
    public abstract String getUrl();
}
