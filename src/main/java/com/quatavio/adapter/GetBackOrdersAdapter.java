/*
 * Lists orders in a ListView, each row with a button that marks the order as submitted. Submitted
 * order keys are stored as '#'-separated text in a file under the app's conf directory. The
 * constructor reads that file and disables rows whose key is already in it. Tapping a button whose
 * statusText equals "找回订单" adds the order to submittedOrders, appends its key to the file and
 * shows a pending label. After 1.5 s the order is marked successful and disabled. Callers collect
 * taps through getSubmittedOrders and reset them with clearSubmittedOrders.
 */
package com.quatavio.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quatavio.apps.YXApplication;
import com.quatavio.e.ViewHolderUtil;
import com.quatavio.category.adapter.OrderInfo;
import com.quatavio.shoppingguide.R;
import com.quatavio.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class GetBackOrdersAdapter extends BaseAdapter {
    private Context context;
    private List<OrderInfo> orders;
    LayoutInflater inflater = null;

    private ImageLoader imageLoader;
    /**
     * Orders tapped since the last clearSubmittedOrders. An order is never added twice, because
     * the click changes statusText away from the one label that reacts.
     */
    private List<OrderInfo> submittedOrders = new ArrayList<OrderInfo>();
    /**
     * Used to find a row's button again by its tag when the delayed update runs, since by then the
     * row may have scrolled or been recycled.
     */
    private ListView listView;
    /**
     * Handler() binds to the Looper of the thread that builds the adapter, and the delayed status
     * update runs there.
     */
    Handler handler= new Handler();

    /**
     * The whole file content, e.g. "12#345#" for two keys; it is kept in memory and the file is
     * rewritten in full on each save.
     */
    private String savedIds;
    private String recordFilePath;

    public GetBackOrdersAdapter(Context context, ListView listView, List<OrderInfo> orders) {
        this.context=context;
        this.listView=listView;
        this.orders = orders;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader=ImageLoader.getInstance();
        // The record file sits two directory levels above picCacheDir, in conf/.
        recordFilePath=YXApplication.picCacheDir.getParentFile().getParentFile() + "/conf/getBackOrders.txt";

        loadSavedIds();//读取已经提交的任务列表

        //判断找回的订单列表中的订单是否是已经提交的
        for (int i = 0; i < orders.size(); i++) {
            OrderInfo order = orders.get(i);
            final int id = OrderInfo.computeKey(order);
            //如果找回的订单表中的订单已经提审，设置相关状态
            if(isIdSaved(id)){
                order.statusText="已提交√";
                // valid false disables the row's button in getView, so already-submitted orders
                // can't be tapped again.
                order.valid=false;
            }
        }

    }

    /**
     * A key already present is not written again, so the file holds each key once.
     */
    private void saveId(int id) {
        if (!isIdSaved(id)) {
            savedIds += id + "#";
            CommonUtils.writeFileText(recordFilePath, savedIds);
        }
    }

    /**
     * Matches the whole ID between '#' separators (the file's start counts as one), so "123#" does
     * not hold 23.
     */
    private boolean isIdSaved(int id) {
        String ids = String.valueOf(id);
        return ("#" + savedIds).contains("#" + ids + "#");
    }

    /**
     * Replaces savedIds with the current file text and returns it.
     */
    private String loadSavedIds() {
        savedIds =CommonUtils.readFileText(recordFilePath);
        return savedIds;
    }

    public List<OrderInfo> getSubmittedOrders(){
        return submittedOrders;
    }

    public void clearSubmittedOrders(){
        submittedOrders.clear();
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view=convertView;

        if (view== null) {
            view = inflater.inflate(R.layout.get_back_orders_item, parent, false);
        }

        final OrderInfo order=orders.get(position);

        ImageView logo=(ImageView)ViewHolderUtil.findView(view,R.id.get_back_orders_item_logo);
        TextView title=(TextView)ViewHolderUtil.findView(view,R.id.get_back_orders_item_title);
        TextView sku=(TextView)ViewHolderUtil.findView(view,R.id.get_back_orders_item_sku);
        TextView orderStata=(TextView)ViewHolderUtil.findView(view,R.id.get_back_orders_item_orderStata);
        TextView price=(TextView)ViewHolderUtil.findView(view,R.id.get_back_orders_item_price);
        final Button button=(Button)ViewHolderUtil.findView(view,R.id.get_back_orders_item_button);

        // The key is stored as the button's tag so the delayed runnable can find this button with
        // listView.findViewWithTag; a recycled row gets the new order's key here.
        final int key = OrderInfo.computeKey(order);
        button.setTag(key);
        // Orders whose status holds any of the three phrases get a flat grey background. All
        // others get the selector drawable, set explicitly so a recycled button does not keep the
        // grey.
        if(order.status.contains("退")||order.status.contains("关闭")||order.status.contains("等待买家付款")){//对部分订单状态设置不同背景色
            button.setBackgroundColor(0xEECCCCCC);
        }else{
            button.setBackgroundResource(R.drawable.get_back_orders_button_selector);
        }
        button.setText(order.statusText);
        button.setEnabled(order.valid);

        imageLoader.displayImage(order.imgUrl,logo);
        title.setText(order.title);
        sku.setText(order.sku);
        orderStata.setText(order.status);
        price.setText(order.price);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the initial label reacts; once the pending or done label is set, later taps
                // do nothing.
                if (order.statusText.equals("找回订单")) {
                    submittedOrders.add(order);//加入手动提交的订单列表中
                    saveId(key);//保存提交订单ID

                    order.statusText="提交中…";
                    button.setText(order.statusText);

                    // The order object is updated even if its row is off screen, so the next
                    // getView shows the final state. A button still showing this key is found by
                    // tag and updated at once.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            order.statusText="提交成功√";
                            order.valid=false;
                            View taggedView=listView.findViewWithTag(key);
                            if (taggedView != null) {
                                Button button = (Button) taggedView;
                                button.setText(order.statusText);
                                button.setEnabled(order.valid);
                            }
                        }
                    },1500);
                }

            }
        });

        return view;
    }
}
