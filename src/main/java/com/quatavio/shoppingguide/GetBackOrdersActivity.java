package com.quatavio.shoppingguide;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;
import com.quatavio.adapter.GetBackOrdersAdapter;
import com.quatavio.base.BaseActivity;
import com.quatavio.category.adapter.OrderInfo;
import com.quatavio.util.ApiClient;
import com.quatavio.util.CommonUtils;

import java.util.List;

/**
 * Lists the orders parsed from the Taobao orders page (extra "GetBackOrdersInfoList"). Rows the
 * user marks with "找回订单" are sent to the server in one report when the screen closes.
 */
public class GetBackOrdersActivity extends BaseActivity {

    private GetBackOrdersAdapter adapter;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_back_orders);
        Button backButton = (Button) findViewById(R.id.get_back_orders_back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        List<OrderInfo> orders = (List<OrderInfo>) getIntent().getExtras().getSerializable("GetBackOrdersInfoList");
        ListView listView = (ListView) findViewById(R.id.get_back_orders_listView);
        listView.setEmptyView(findViewById(R.id.get_back_orders_empty));
        adapter = new GetBackOrdersAdapter(this, listView, orders);
        listView.setAdapter(adapter);
    }

    /**
     * Sends the submitted orders as a JSON array, e.g. [{"orderId" : "1", ...},{...}], then
     * empties the list so nothing is sent twice.
     */
    private void reportSubmittedOrders() {
        List<OrderInfo> submitted = adapter.getSubmittedOrders();
        if (submitted.size() == 0)
            return;
        StringBuilder json = new StringBuilder("[");
        for (int i = 0; i < submitted.size(); i++) {
            if (i > 0)
                json.append(",");
            json.append(OrderInfo.toJson(submitted.get(i)));
        }
        json.append("]");
        // The report puts the value into the form body as it is, so it is URL-encoded here.
        ApiClient.reportOrders(CommonUtils.urlEncode(json.toString()));
        adapter.clearSubmittedOrders();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        // Back, the back button and swipe-back all finish the screen, so they all end here.
        if (adapter != null)
            reportSubmittedOrders();
        super.onDestroy();
    }
}
