/*
 * Base for the app's fragments. It extends b and adds RecyclerView scrolling help, loading and
 * alert dialogs, and a network error dialog. Delayed tasks go through the shared static handler
 * with the fragment as token, and onDestroy removes them. A fragment flagged with needsCleanup
 * also clears ApiClient's pending URL records once when it is destroyed.
 */
package com.quatavio.base;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;

import com.quatavio.controllers.CustomDialog;
import com.quatavio.controllers.LoadingDialog;
import com.quatavio.util.ApiClient;
import com.quatavio.util.DeviceNetwork;
import com.quatavio.util.Logger;
import com.quatavio.shoppingguide.R;

public class BaseFragment extends cn.a.a.a.a.b {
    /**
     * Set by subclasses or callers; onDestroy acts on it once and resets it.
     */
    public boolean needsCleanup;
    /**
     * This class only writes pendingScroll and pendingPosition, when the target lies below the
     * visible rows, and leaves it to subclass code to finish the move.
     */
    protected boolean pendingScroll;
    protected int pendingPosition;
    public LoadingDialog loadingDialog;

    public static Handler handler = new Handler();


    protected void scrollToPosition(RecyclerView recyclerView, int position) {
        // topView and bottomView are the layout positions of the first and last attached children,
        // which mark the visible range.
        final int topView = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(0));
        final int bottomView = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(recyclerView.getChildCount() - 1));

        // Example with rows 10 to 17 attached: position 5 smooth-scrolls up; position 25
        // smooth-scrolls down and records 25 as pending for a later step. Position 12 gives index
        // 2, and scrolling by that child's top brings row 12 to the top.
        if (position < topView) {
            // 如果当前滑动的位置比顶部显示的还小
            recyclerView.smoothScrollToPosition(position);
        } else if (position > bottomView) {
            // 如果当前滑动的位置比底部显示的还大，需要多次滑动
            recyclerView.smoothScrollToPosition(position);
            pendingPosition = position;
            pendingScroll = true;
        } else {
            int index = position - topView;
            if (index >= 0 && index < recyclerView.getChildCount()) {
                // 只在index在区间范围  [0, recyclerView.getChildCount())里面的时候才可调用
                int top = recyclerView.getChildAt(index).getTop();
                recyclerView.smoothScrollBy(0, top);
            }
        }
    }

    public void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * The dialog closes itself after 5000 ms even if dismissLoading is never called. The delayed
     * task dismisses whatever dialog loadingDialog refers to at that moment; onDestroy removes it.
     */
    public void showLoading(String msg) {
        loadingDialog = LoadingDialog.show(this.getContext(), msg, false, null);
        // With this fragment as token, onDestroy cancels its own 5000 ms timer and leaves other
        // fragments' tasks on the shared handler alone.
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                dismissLoading();
            }
        }, this, SystemClock.uptimeMillis() + 5000);
    }

    protected void showAlertDialog(String title, String content, String okText) {
        showAlertDialog(title, content, okText, null, null, null);
    }

    protected void showAlertDialog(
            String title, String content, String okText, DialogInterface.OnClickListener okListener) {
        showAlertDialog(title, content, okText, okListener, null, null);
    }

    protected void showAlertDialog(String title, String content, String okText,
                                   DialogInterface.OnClickListener okListener,
                                   String cancelText, DialogInterface.OnClickListener cancelListener) {
        // The shorter overloads pass null text and listeners, and the negative button appears only
        // when cancelText is non-null.
        CustomDialog.Builder builder = new CustomDialog.Builder(this.getContext())
                .setTitle(title)
                .setMessage(content)
                .setPositiveButton(okText, okListener);
        if (cancelText != null) {
            builder.setNegativeButton(cancelText, cancelListener);
        }
        builder.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes only tasks posted with this fragment as token.
        handler.removeCallbacksAndMessages(this);

        if (needsCleanup) {
            // Reset before clearing, so each setting of the flag clears the pending URLs once.
            needsCleanup = false;

            // 清除防止短时间内重复访问的地址记录
            ApiClient.clearPendingUrls();
            Logger.logPrint("--------->移除所有 防止短时间内重复访问 的地址");
        }
    }
    protected void showNetworkErrorDialog() {
        new CustomDialog.Builder(this.getContext())
                .setTitle(this.getString(R.string.network_error_title))
                .setMessage(this.getString(R.string.network_error_message))
                .setPositiveButton(this.getString(R.string.network_error_settings),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // show android network settings
                                Intent toSettings = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                                // Picks the settings screen by connection type: Wi-Fi settings on
                                // Wi-Fi, data roaming settings on mobile, and wireless settings
                                // otherwise.
                                if (DeviceNetwork.isWifi(BaseFragment.this.getContext())) {
                                    toSettings = new Intent(Settings.ACTION_WIFI_SETTINGS);
                                } else if (DeviceNetwork.isMobileNetwork(BaseFragment.this.getContext())) {
                                    toSettings = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
                                }
                                BaseFragment.this.startActivity(toSettings);
                            }
                        })
                .setNegativeButton(this.getString(R.string.network_error_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        }).show();
    }


}
