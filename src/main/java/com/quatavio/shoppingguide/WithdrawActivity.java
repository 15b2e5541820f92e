/*
 * Inflates the form, shows the stored UserInfo at once, then asks the server for a fresh copy and
 * redraws when it arrives. The save and submit buttons run saveAlipay and withdraw. Each validates
 * on the UI thread, posts on a background thread, and returns through runOnUiThread to close the
 * wait dialog and show the outcome. Both methods read the one userInfo field.
 */
package com.quatavio.shoppingguide;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.quatavio.base.BaseActivity;
import com.quatavio.model.UserInfo;
import com.quatavio.util.ApiClient;
import com.quatavio.util.CommonUtils;
import com.quatavio.util.Toaster;

import java.text.DecimalFormat;

/**
 * Binds or changes the Alipay account (real name + account) and withdraws whole yuan. The balance
 * is UserInfo.points in hundredths of a yuan, as on the my tab, fetched from the server when the
 * screen opens (the stored copy is shown until then). After a change on the server the stored info
 * is marked stale, so the my tab fetches it again on return.
 */
public class WithdrawActivity extends BaseActivity {

    /**
     * Starts as the stored copy and is replaced by the fetched one only when the fetch succeeds.
     * saveAlipay edits it in place, and withdraw checks its account and points.
     */
    private UserInfo userInfo;

    private TextView balanceView;
    private EditText realNameEdit;
    private EditText accountEdit;
    private EditText moneyEdit;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw);
        userInfo = UserInfo.load(this);
        balanceView = (TextView) findViewById(R.id.withdraw_balance);
        realNameEdit = (EditText) findViewById(R.id.withdraw_real_name);
        accountEdit = (EditText) findViewById(R.id.withdraw_alipay_account);
        moneyEdit = (EditText) findViewById(R.id.withdraw_money);
        Button backButton = (Button) findViewById(R.id.withdraw_back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        final Button saveAlipayButton = (Button) findViewById(R.id.withdraw_save_alipay);
        // The label depends on isModifyAlipay and is set again once the fetched info arrives.
        saveAlipayButton.setText(userInfo.isModifyAlipay ? "修改支付宝" : "绑定支付宝");
        saveAlipayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveAlipay();
            }
        });
        Button submitButton = (Button) findViewById(R.id.withdraw_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                withdraw();
            }
        });
        showUserInfo();
        // Marked stale before the load below, so that load goes to the server instead of returning
        // the stored copy.
        markUserInfoStale();
        ApiClient.loadUserInfo(this, new UserInfo.Listener() {
            @Override
            public void onChanged(UserInfo info) {
                // A failed fetch (points -404) keeps the stored copy.
                if (info.points >= 0) {
                    userInfo = info;
                    saveAlipayButton.setText(userInfo.isModifyAlipay ? "修改支付宝" : "绑定支付宝");
                    showUserInfo();
                }
            }
        });
    }

    private void showUserInfo() {
        // points are hundredths of a yuan: 1234 points becomes 1234 / 100.0f = 12.34 and is shown
        // as "12.34".
        balanceView.setText("可提现金额：" + new DecimalFormat("0.00").format(userInfo.points / 100.0f) + "元");
        realNameEdit.setText(userInfo.realName);
        accountEdit.setText(userInfo.alipayAccount);
    }

    /**
     * The server's figures changed: the next ApiClient.loadUserInfo fetches them again instead of
     * reading the store or the URL cache.
     */
    private void markUserInfoStale() {
        UserInfo.enabled = false;
        UserInfo.syncToServer();
    }

    private void saveAlipay() {
        final String realName = realNameEdit.getText().toString().trim();
        final String account = accountEdit.getText().toString().trim();
        // Fields are trimmed first, so input made only of spaces counts as empty and no request is
        // sent.
        if (realName.length() == 0 || account.length() == 0) {
            Toaster.showToast(this, "请填写真实姓名和支付宝账号");
            return;
        }
        // The helper puts both fields into the form body as they are, so it gets encoded copies.
        final UserInfo posted = new UserInfo();
        posted.realName = CommonUtils.urlEncode(realName);
        posted.alipayAccount = CommonUtils.urlEncode(account);
        showWaitDialog("正在提交…", null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the UI thread. The encoded copies are posted, while the plain trimmed
                // values are what get stored on success.
                final String result = ApiClient.postAlipayAccount(posted);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissWaitDialog();
                        // Success is judged by "success" appearing anywhere in the reply; result
                        // must be non-null for contains.
                        if (result.contains("success")) {
                            userInfo.realName = realName;
                            userInfo.alipayAccount = account;
                            // Saved locally so the screen and store agree at once, then marked
                            // stale so the next load replaces it from the server.
                            UserInfo.save(WithdrawActivity.this, userInfo);
                            markUserInfoStale();
                            Toaster.showToast(WithdrawActivity.this, "支付宝账号已保存");
                        } else {
                            buildAlert("提示", "保存失败，请稍后重试", "确定");
                        }
                    }
                });
            }
        }).start();
    }

    private void withdraw() {
        // Checks the account held in userInfo, not the edit field, so an account typed but not yet
        // saved does not count.
        if (userInfo.alipayAccount.length() == 0) {
            Toaster.showToast(this, "请先绑定支付宝账号");
            return;
        }
        String text = moneyEdit.getText().toString().trim();
        // Whole yuan only: parseInt accepts digits with an optional sign, and any other entry,
        // such as "1.5", raises NumberFormatException here.
        final int money = text.length() == 0 ? 0 : Integer.parseInt(text);
        if (money <= 0) {
            Toaster.showToast(this, "请输入提现金额");
            return;
        }
        // The comparison is in hundredths. With a balance of 1234, 12 yuan passes (1200 ≤ 1234)
        // and 13 yuan is refused (1300 > 1234).
        if (money * 100 > userInfo.points) {
            Toaster.showToast(this, "提现金额不能超过可提现金额");
            return;
        }
        showWaitDialog("正在提交…", null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The amount is posted in yuan, not hundredths.
                final String result = ApiClient.postDrawMoney(money);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissWaitDialog();
                        if (result.contains("success")) {
                            markUserInfoStale();
                            // The screen closes only when the alert's button is pressed, after the
                            // balance has been marked stale.
                            buildAlert("提示", "提现申请已提交", "确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            });
                        } else {
                            buildAlert("提示", "提现失败，请稍后重试", "确定");
                        }
                    }
                });
            }
        }).start();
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
}
