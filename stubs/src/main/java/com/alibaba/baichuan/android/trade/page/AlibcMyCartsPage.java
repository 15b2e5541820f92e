// Stand-in for the Alibaba Baichuan cart page (AlibcMyCartsPage): the Taobao H5 cart address.
package com.alibaba.baichuan.android.trade.page;

public class AlibcMyCartsPage extends AlibcBasePage {
    @Override
    public String getUrl() {
        return "https://h5.m.taobao.com/mlapp/cart.html";
    }
}
