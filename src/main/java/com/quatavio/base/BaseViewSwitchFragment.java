/*
 * Base for fragments that switch between grid and list display. onCreate registers a local
 * broadcast receiver for the "changeView" action and onDestroy unregisters it. Each broadcast's
 * "type" and "isGridView" extras go to the OnItemCheckedListener returned by the subclass's
 * createViewModeHandler. Helper methods set a floating button's background and enabled state from
 * an item count and the current mode.
 */
package com.quatavio.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Button;

import com.quatavio.f.OnItemCheckedListener;
import com.quatavio.shoppingguide.R;

public abstract class BaseViewSwitchFragment extends BaseFragment {
    // To handle view mode change
    OnItemCheckedListener viewModeHandler;
    LocalBroadcastManager broadcastManager;

    public class ViewSwitchReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int type = intent.getIntExtra("type", 0);
            // Missing extras default to type 0 and list mode.
            boolean gridView = intent.getBooleanExtra("isGridView", false);
            // Creation is tried again if the subclass returned null in onCreate; if it is still
            // null, the broadcast is dropped.
            if(viewModeHandler==null){
                viewModeHandler=createViewModeHandler();
            }
            if(viewModeHandler!=null){
                viewModeHandler.onCheckedChanged(type,gridView);
            }
        }
    }

    ViewSwitchReceiver viewSwitchReceiver;

    protected  void updateFloatButton(int count, boolean gridView, Button button) {
        // The back-to-top style needs more than 10 items in grid mode and more than 5 in list
        // mode. For example, 8 items disable the button in grid mode but give it the top style in
        // list mode.
        int top = 10;
        if (!gridView) {
            top = 5;
        }
        if (count <= top) {
            disableFloatButton(button);
        } else {
            setTopButtonStyle(button);
        }
    }

    protected void disableFloatButton(Button button) {
        button.setBackgroundResource(R.color.transparent);
        button.setEnabled(false);
    }
    /**
     * With one item or none, the button is cleared and disabled. Otherwise grid mode gets
     * float_button_list_selector, list mode gets float_button_gird_selector, and the button is
     * enabled.
     */
    protected  void updateFloatButtonStyle(int count, boolean gridView, Button button) {
        // 设置列表和图文的排列浮动点选中颜色
        if (count <= 1) {
            button.setBackgroundResource(R.color.transparent);
            button.setEnabled(false);
        } else {
            if (gridView) {
                button.setBackgroundResource(R.drawable.float_button_list_selector);
            } else {
                button.setBackgroundResource(R.drawable.float_button_gird_selector);
            }
            button.setEnabled(true);
        }
    }
    protected  void setTopButtonStyle(Button button) {
        button.setBackgroundResource(R.drawable.float_button_top_selector);
        button.setEnabled(true);
    }

    protected abstract OnItemCheckedListener createViewModeHandler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        viewModeHandler = createViewModeHandler();
        broadcastManager = LocalBroadcastManager.getInstance(this.getContext());
        // 注册 本地广播接收器
        IntentFilter filter=new IntentFilter();
        filter.addAction("changeView");
        viewSwitchReceiver = new ViewSwitchReceiver();
        broadcastManager.registerReceiver(viewSwitchReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both are checked so the receiver is unregistered only if onCreate created and registered
        // it.
        if(broadcastManager!=null&&viewSwitchReceiver!=null)
            broadcastManager.unregisterReceiver(viewSwitchReceiver); // 取消注册广播接收器
    }
}
