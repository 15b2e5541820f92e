// Stand-in for the Alibaba Baichuan trade result (AlibcTradeResult): the fields this app reads.
package com.alibaba.baichuan.trade.biz.context;

public class AlibcTradeResult {
    public AlibcResultType resultType;
    public AlibcPayResult payResult;

    public AlibcTradeResult() {
    }

    public AlibcTradeResult(AlibcResultType resultType, AlibcPayResult payResult) {
        this.resultType = resultType;
        this.payResult = payResult;
    }
}
