/*
 * Checks both fields on the UI thread, then posts them from a worker thread, and hands the reply
 * back to the UI thread. There the wait dialog is closed, and the screen either finishes or shows
 * an alert. showWaitDialog opens before the thread starts, and both reply branches call
 * dismissWaitDialog first, so the two stay paired.
 */
package com.quatavio.shoppingguide;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.umeng.analytics.MobclickAgent;
import com.quatavio.base.BaseActivity;
import com.quatavio.util.ApiClient;
import com.quatavio.util.CommonUtils;
import com.quatavio.util.Toaster;

/**
 * Feedback form: a contact (mobile number or e-mail) and the text, posted to the server. The
 * screen closes once the server answers "success".
 */
public class FeedbackActivity extends BaseActivity {

    private EditText contactEdit;
    private EditText contentEdit;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        contactEdit = (EditText) findViewById(R.id.feedback_contact);
        contentEdit = (EditText) findViewById(R.id.feedback_content);
        Button backButton = (Button) findViewById(R.id.feedback_back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        Button submitButton = (Button) findViewById(R.id.feedback_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitFeedback();
            }
        });
    }

    private void submitFeedback() {
        // Both values are trimmed, so a field holding only spaces counts as empty. For example, "
        // " fails the content check below.
        final String contact = contactEdit.getText().toString().trim();
        final String content = contentEdit.getText().toString().trim();
        if (content.length() == 0) {
            Toaster.showToast(this, "请输入反馈内容");
            return;
        }
        // The contact is checked only after the content. When both are wrong, only the
        // empty-content toast appears. The contact must pass one of the two checks to go on.
        if (!CommonUtils.isPhoneNumber(contact) && !CommonUtils.isEmail(contact)) {
            Toaster.showToast(this, "请输入正确的手机号或邮箱");
            return;
        }
        showWaitDialog("正在提交…", null);
        // The post runs off the main thread. Anything touching views has to go back through
        // runOnUiThread, as below.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The helper puts both values into the form body as they are, so they are
                // URL-encoded here.
                final String result = ApiClient.postFeedback(CommonUtils.urlEncode(contact),
                        CommonUtils.urlEncode(content));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissWaitDialog();
                        // Success is a substring test, so any reply that contains "success"
                        // anywhere closes the screen.
                        if (result.contains("success")) {
                            Toaster.showToast(FeedbackActivity.this, "提交成功，感谢您的反馈");
                            finish();
                        } else {
                            buildAlert("提示", "提交失败，请稍后重试", "确定");
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with MobclickAgent.onResume so that the analytics library can time this screen.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
