// Stand-in for the Alibaba Baichuan pay result (AlibcPayResult): the paid order ids this app reads.
package com.alibaba.baichuan.trade.biz.context;

import java.util.ArrayList;
import java.util.List;

public class AlibcPayResult {
    public List<String> paySuccessOrders = new ArrayList<String>();
}
