/*
 * Describes a navigation entry and opens it from an Activity. open launches the target at once
 * when no login is needed or the user is already logged in. Otherwise it shows a prompt whose
 * confirm button starts TaobaoHelper.login; on success the callback calls open again, so the login
 * check runs once more. launch sends app-function targets to Navigator as a function URL and every
 * other target to a web page.
 */
package com.quatavio.model;

import android.app.Activity;
import android.content.DialogInterface;

import com.quatavio.base.BaseWebActivity;
import com.quatavio.controllers.CustomDialog;
import com.quatavio.d.LinkType;
import com.quatavio.f.ItemClickListener;
import com.quatavio.util.Navigator;
import com.quatavio.util.TaobaoHelper;

public class NavigationTarget {
    public String title;
    public String url;
    public String imageUrl;
    public int id;
    public boolean requireLogin;
    public String functionName;
    public LinkType linkType;

    public static void open(final Activity activity, final NavigationTarget target) {
        if (!target.requireLogin) {
            launch(activity, target);
        } else if (TaobaoHelper.getLogin().isLogin()) {
            launch(activity, target);
        } else {
            showLoginPrompt(activity, target);
        }
    }

    private static void showLoginPrompt(final Activity activity, final NavigationTarget target) {
        new CustomDialog.Builder(activity)
                .setTitle("提示")
                .setMessage("需要登陆账户才能查看该内容，立即登陆？")
                .setPositiveButton("立即登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only onSuccess reenters open; onFailure is empty, so a failed login
                        // opens nothing.
                        TaobaoHelper.login(activity, "openImageModulesItem", true, true, new ItemClickListener() {
                            // Opens the target again once login has succeeded
                            @Override
                            public void onSuccess(int code, UserInfo user) {
                                open(activity, target);
                            }

                            @Override
                            public void onFailure(int code, String message) {
                            }
                        });
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private static void launch(Activity activity, NavigationTarget target) {
        if (target.linkType == LinkType.appFunction) {
            Navigator.openUrlOrFunction(activity, "function://" + target.functionName);
            return;
        }
        // Web targets pass url, title and a page name that BaseWebActivity.getPageName derives
        // from the target.
        String extras = BaseWebActivity.getPageName(target);
        Navigator.openWebPageWithSource(activity, target.url, target.title, extras);
    }
}
