/*
 * Turns a WebView's JavaScript alert and confirm calls into app dialogs, and mirrors page-load
 * progress onto up to two progress bars. onJsAlert picks one of three dialogs by the alert text.
 * Each branch passes the JsResult on or completes it, so the page script can resume; onJsConfirm
 * always shows a two-button dialog. onProgressChanged stores the latest value for getProgress,
 * updates the bars and notifies the ProgressListener at 100. The sign dialog, the second bar and
 * the listener are supplied through setters after construction.
 */
package com.quatavio.others;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.quatavio.controllers.CustomDialog;
import com.quatavio.controllers.LoadingDialog;
import com.quatavio.util.SharePoster;

/**
 * 处理网页 JS 弹窗和加载进度的 WebChromeClient
 */

public class CustomWebChromeClient extends WebChromeClient {
    private Activity activity;
    private LoadingDialog signDialog;
    private Handler handler = new Handler();
    private ProgressBar loadingBar, taobaoLoadingBar;
    private String pageType;
    /**
     * Last value passed to onProgressChanged, from 0 to 100; it stays 0 until the first callback.
     */
    private int progress;
    private ProgressListener progressListener;

    public CustomWebChromeClient(Activity activity, ProgressBar progressBar, String pageType) {
        this.activity = activity;
        this.loadingBar = progressBar;
        this.pageType = pageType;
    }

    public int getProgress() {
        return progress;
    }

    public void setTaobaoLoadingBar(ProgressBar taobaoLoadingBar) {
        this.taobaoLoadingBar = taobaoLoadingBar;
    }

    public void setSignDialog(LoadingDialog signDialog) {
        this.signDialog = signDialog;
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    //页面弹出对话框回调方法
    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        // The 已经签到 test must come before the plain 签到 test, because any text containing the first
        // also contains the second and would otherwise take the timed branch.
        if (message.contains("已经签到")) {
            SharePoster.showShareDialogWithConfirm(activity, result);
        } else if (message.contains("签到")) {
            // signDialog must have been set through setSignDialog before such an alert arrives,
            // since it is used here without a null check.
            signDialog.show();
            // The script stays blocked until confirm runs 1500 ms after the alert, and the sign
            // dialog is dismissed 5000 ms after that, 6500 ms after the alert in all.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    result.confirm();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            signDialog.dismiss();
                        }
                    }, 5000);
                }
            }, 1500);
        } else {
            CustomDialog.Builder builder = new CustomDialog.Builder(activity);
            builder.setTitle("提示");
            builder.setMessage(message);//设置内容
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result.confirm();
                }
            });
            // Not cancelable, so the only way out is the button, which makes sure result.confirm
            // runs and the page script resumes.
            builder.setCancelable(false);
            builder.show();
        }
        // Returning true tells the WebView this client has handled the alert, so no default dialog
        // appears and the JsResult has to be completed by one of the branches above.
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        CustomDialog.Builder builder = new CustomDialog.Builder(activity);
        builder.setTitle("提示");
        builder.setMessage(message);//设置内容
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                result.confirm();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                result.cancel();
            }
        });
        // Because back-press cannot dismiss the dialog, it can only end through a button, so
        // exactly one of confirm or cancel reaches the page.
        builder.setCancelable(false);
        builder.show();
        return true;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        progress = newProgress;
        if (loadingBar != null) {
            loadingBar.setProgress(newProgress);
            // On subject_taobao pages the main bar stays hidden for the whole load; on other pages
            // it shows from the first update until 100. When progress is 100, the equals call is
            // skipped.
            if (newProgress == 100 || pageType.equals("subject_taobao")) {//加载完成或淘宝专题页时隐藏进度条
                loadingBar.setVisibility(View.GONE);
            } else {
                loadingBar.setVisibility(View.VISIBLE);
            }
        }
        if (taobaoLoadingBar != null && pageType.equals("subject_taobao")) {
            // Example: on a subject_taobao page the second bar shows at 40 and hides from 80 on,
            // before the load finishes.
            if (newProgress < 80) {
                taobaoLoadingBar.setVisibility(View.VISIBLE);
            } else {
                taobaoLoadingBar.setVisibility(View.GONE);
            }
        }
        // Fires on each report of 100, after the bars have been updated for that value.
        if (newProgress == 100 && progressListener != null) {
            progressListener.onLoadComplete();
        }
    }

    public interface ProgressListener {
        void onLoadComplete();
    }
}
