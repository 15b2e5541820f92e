/*
 * Handles the outcome of a trade started from a product detail page. Failures are logged and
 * reported. A cart success shows a toast. A payment success shows a toast, reports the order and
 * the purchase with the stored goods and item id, then opens the success screen. Any other result
 * type does nothing.
 */
package com.quatavio.others;

import android.app.Activity;
import android.widget.Toast;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.trade.biz.context.AlibcResultType;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;
import com.quatavio.model.GoodsInfo;
import com.quatavio.util.ApiClient;
import com.quatavio.util.Logger;
import com.quatavio.shoppingguide.R;
import com.quatavio.shoppingguide.ShowSuccessDialogActivity;

/**
 * 商品详情页的电商交易回调
 */

public class ShowDetailTradeCallback implements AlibcTradeCallback {
	private Activity activity;
    private GoodsInfo goodsInfo;
    private String itemId;

    public ShowDetailTradeCallback(Activity activity, GoodsInfo goodsInfo, String itemId) {
		this.activity = activity;
		this.goodsInfo = goodsInfo;
		this.itemId = itemId;
	}

    private void openSuccessDialog() {
        ShowSuccessDialogActivity.start(activity, "ShowDetailAlibcTradeCallback");
    }

    public String getItemId() {
        return itemId;
    }

    public void setGoodsInfo(GoodsInfo info) {
		this.goodsInfo = info;
	}

    public void setItemId(String itemId) {
        // itemId must not be null, since equals is called on it; an equal value leaves the field
        // unchanged.
        if (!itemId.equals(this.itemId)) {
            this.itemId = itemId;
        }
    }

    @Override
	public void onFailure(int code, String msg) {
        //打印错误码+错误消息
        Logger.logPrint("电商SDK出错,错误码=" + code + " / 错误消息=" + msg);
        // Sends on the same code and message that were just logged.
        ApiClient.reportBuyFailure(code, msg);
    }

	@Override
	public void onTradeSuccess(AlibcTradeResult result) {
		 if (result.resultType.equals(AlibcResultType.TYPECART)) {
             Toast.makeText(activity, R.string.addCartsSuccess, Toast.LENGTH_LONG).show();
         } else if (result.resultType.equals(AlibcResultType.TYPEPAY)) {
             // tradeNo is the string form of the paid-orders field; it goes to the log and to both
             // reports.
             String tradeNo = result.payResult.paySuccessOrders.toString();
             Logger.logPrint("支付成功回掉onTradeSuccess-------->" + tradeNo);
             Toast.makeText(activity, R.string.paySuccess, Toast.LENGTH_LONG).show();
             // Uses the current goodsInfo and itemId, so setGoodsInfo and setItemId must run before
             // a payment completes.
             ApiClient.reportOrderUrl(goodsInfo, tradeNo, itemId);
             ApiClient.reportBuySuccess(goodsInfo, tradeNo);
             // Runs after both report calls return.
             openSuccessDialog();
         }
	}

}
