/*
 * Shows one message passed in as a serialized CategoryItem. The item's title and display time go
 * straight into two text views, and its content is rendered as HTML by RichTextHelper into the
 * body view. Taps on links in that body are passed to Navigator. The back button only finishes the
 * screen, and pause and resume are reported to the MobclickAgent analytics session.
 */
package com.quatavio.shoppingguide;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.quatavio.base.BaseActivity;
import com.quatavio.model.CategoryItem;
import com.quatavio.util.Navigator;
import com.quatavio.util.RichTextHelper;

/**
 * One system message (extra "NewMessageInfo"), laid out as in MessageAdapter: description is the
 * title, imageUrl the time and link the HTML body. MessageAdapter already marks it read on the tap
 * that opens this screen.
 */
public class ShowMessageDetailsActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_message_details);
        Button backButton = (Button) findViewById(R.id.message_details_back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Assumes the launching intent carries extras holding a CategoryItem under exactly
        // "NewMessageInfo". Without them, this line or the next one throws.
        CategoryItem item = (CategoryItem) getIntent().getExtras().getSerializable("NewMessageInfo");
        ((TextView) findViewById(R.id.message_details_title)).setText(item.title);
        ((TextView) findViewById(R.id.message_details_time)).setText(item.displayTime);
        TextView contentView = (TextView) findViewById(R.id.message_details_content);
        RichTextHelper richText = new RichTextHelper(this, item.content, contentView);
        richText.loadHtml(true);
        richText.setLinkClickListener(new RichTextHelper.OnLinkClickListener() {
            @Override
            public void onClick(RichTextHelper.ClickType type, String text) {
                // Only URL clicks lead anywhere; any other ClickType is ignored.
                if (type == RichTextHelper.ClickType.URL_TYPE) {
                    Navigator.openUrlOrFunction(ShowMessageDetailsActivity.this, text);
                }
            }
        });
    }

    /**
     * The onPause/onResume pair keeps the analytics agent's page session in step with this
     * activity's lifecycle.
     */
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
