/*
 * Shows a dialog listing messages from AppInfo and opens a message's detail when one is selected.
 * show builds the dialog, then purges expired records in the message record file. The builder is
 * handed to MessageAdapter before show(), so the adapter can update the title as its unread
 * counter. Both buttons report read ids through that same adapter before the dialog dismisses.
 */
package com.quatavio.controllers;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.quatavio.adapter.MessageAdapter;
import com.quatavio.model.AppInfo;
import com.quatavio.model.CategoryItem;
import com.quatavio.util.MessageRecordUtils;
import com.quatavio.util.Navigator;
import com.quatavio.shoppingguide.MessageNoticeActivity;
import com.quatavio.shoppingguide.R;

import java.util.List;

public class MessagePromptDialog {
    /**
     * Assigned in createContentView and read by the button listeners, so those listeners rely on
     * the content view having been built.
     */
    MessageAdapter adapter;

    private View createContentView(final Activity activity, List<CategoryItem> messages, final CustomDialog.Builder builder) {
        View view = LayoutInflater.from(activity).inflate(R.layout.new_message_dialog, null);
        ListView listView = (ListView) view.findViewById(R.id.new_message_dialog_listView);
        adapter = new MessageAdapter(activity);
        adapter.addMessages(messages);
        // The builder itself is passed because its title view only exists once builder.show() has
        // created it.
        adapter.setUnreadCounter(builder);
        listView.setAdapter(adapter);
        adapter.setListener(new MessageAdapter.MessageSelectListener() {
            @Override
            public void onMessageSelected(CategoryItem item) {
                Navigator.openMessageDetail(activity, item);
            }
        });
        return view;
    }

    public static void show(Activity activity) {
        List<CategoryItem> messages = AppInfo.getMessages();
        new MessagePromptDialog().showUnreadDialog(activity, messages);
        MessageRecordUtils.purgeExpiredRecord(activity, MessageRecordUtils.MESSAGE_RECORD_FILE);
    }

    private void showUnreadDialog(final Activity activity, List<CategoryItem> messages) {
        // A null or empty list shows nothing.
        if (messages == null || messages.size() <= 0)
            return;

        // Every message passed in counts as unread; for example, 5 messages give a title count of
        // 5.
        int unreadCount = messages.size();

        final CustomDialog.Builder builder = new CustomDialog.Builder(activity)
                .setTitle("未读消息（" + unreadCount + "）")
                .setPositiveButton("查看所有消息", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Navigator.startActivityOf(activity, MessageNoticeActivity.class);
                        adapter.reportReadIds();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        adapter.reportReadIds();
                    }
                }).setCancelable(false);
        View contentView = createContentView(activity, messages, builder);
        builder.setCustomView(contentView);
        builder.show();
    }
}
