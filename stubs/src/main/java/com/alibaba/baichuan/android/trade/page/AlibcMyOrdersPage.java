// Stand-in for the Alibaba Baichuan orders page (AlibcMyOrdersPage): the Taobao H5 order list, one
// tab per status (0 all, 1 to pay, 2 to send, 3 to confirm, 4 to rate).
package com.alibaba.baichuan.android.trade.page;

public class AlibcMyOrdersPage extends AlibcBasePage {
    private static final String[] TABS = {"", "waitPay", "waitSend", "waitConfirm", "waitRate"};
    private final int status;
    public final boolean allOrders;

    public AlibcMyOrdersPage(int status, boolean allOrders) {
        this.status = status;
        this.allOrders = allOrders;
    }

    @Override
    public String getUrl() {
        String url = "https://h5.m.taobao.com/mlapp/olist.html";
        return status > 0 && status < TABS.length ? url + "?tabCode=" + TABS[status] : url;
    }
}
