/*
 * Lists messages in a dialog and tracks which ones have been read. Opening a row marks it read,
 * hides its badge, saves its id through MessageRecordUtils, adds it to readIds and lowers the
 * unread count in the unreadCounter title. markAllRead does the same for every unread message on a
 * worker thread and posts the UI updates back. reportReadIds sends the collected ids through
 * ApiClient. The messages list, readIds and the counter title are shared by these paths.
 */
package com.quatavio.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatavio.controllers.CustomDialog;
import com.quatavio.e.ViewHolderUtil;
import com.quatavio.model.CategoryItem;
import com.quatavio.shoppingguide.R;
import com.quatavio.util.ApiClient;
import com.quatavio.util.CommonUtils;
import com.quatavio.util.MessageRecordUtils;
import com.quatavio.util.Toaster;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends BaseAdapter {

	private Activity activity;
	private List<CategoryItem> messages;
	private MessageSelectListener listener;
	LayoutInflater inflater;
	// ids read since the last report, each followed by "@"
	private String readIds = "";
	protected CustomDialog.Builder unreadCounter;

	public MessageAdapter(Activity activity) {
		this.activity = activity;
		messages = new ArrayList<CategoryItem>();
		inflater = LayoutInflater.from(activity);
	}

	/**
	 * Hands the id, as text, to MessageRecordUtils.addRecord with the message record file name.
	 */
	private void saveRecord(CategoryItem item) {
		String newItem = String.valueOf(item.id);

		String fileName = MessageRecordUtils.MESSAGE_RECORD_FILE;
		MessageRecordUtils.addRecord(activity, newItem, fileName);
	}

	public CategoryItem getMessage(int position) {
		return messages.get(position);
	}

	public void clear() {
		messages.clear();
		notifyDataSetChanged();
	}

	public interface MessageSelectListener {
		public void onMessageSelected(CategoryItem item);
	}

	public void setListener(MessageSelectListener listener) {
		this.listener = listener;
	}
	public void setUnreadCounter(CustomDialog.Builder unreadCounter) {
		this.unreadCounter = unreadCounter;
	}
	/**
	 * New items are appended after the existing ones; nothing is deduplicated here.
	 */
	public void addMessages(List<CategoryItem> items) {

		messages.addAll(items);

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {

		return null;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	public void reportReadIds() {
		// Sends only when some id was collected, e.g. "12@15@" after opening two messages.
		if (readIds.length() > 0 && readIds.contains("@")) {
			ApiClient.reportViewedIds(readIds);
		}
	}

	/**
	 * An empty list only shows a toast and starts no thread. Items already marked are skipped. The
	 * refresh, the all-read counter title and the "-1" report run on the UI thread, and only if at
	 * least one item changed.
	 */
	public void markAllRead() {

		if (messages.size() == 0){
			Toaster.showToast(activity, "无需标记");
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				boolean isDirty = false;
				// Runs on the worker thread: each unread item is flagged and saved, and isDirty
				// records whether any changed, so an all-read list gets no toast or report.
				for (int i = 0; i < messages.size(); i++) {
					final CategoryItem item = messages.get(i);
					if (item.read){
						continue;
					}

					item.read = true;
					isDirty = true;
					saveRecord(item);
				}

				if(isDirty){
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toaster.showToast(activity, "标记成功");
							notifyDataSetChanged();
							if (unreadCounter != null) {
								unreadCounter.getTitleView().setText("全部消息已读");
							}


							ApiClient.reportViewedIds("-1");
						}
					});
				}
			}
		}).start();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = this.inflater.inflate(
					R.layout.new_message_dialog_item, null);
		}

		final CategoryItem item = this.messages.get(position);

		RelativeLayout layout = (RelativeLayout) ViewHolderUtil.findView(
				convertView, R.id.new_message_dialog_item_layout);
		TextView addTimeView = (TextView) ViewHolderUtil.findView(convertView,
				R.id.new_message_dialog_item_addTime);
		TextView titleView = (TextView) ViewHolderUtil.findView(convertView,
				R.id.new_message_dialog_item_title);
		TextView messageView = (TextView) ViewHolderUtil.findView(convertView,
				R.id.new_message_dialog_item_message);
		final View badge = ViewHolderUtil.findView(convertView,
				R.id.new_message_dialog_item_badge);

		// The row reuses CategoryItem fields: displayTime fills the time view, title the title,
		// and content the body.
		addTimeView.setText(item.displayTime);
		titleView.setText(item.title);

		// Strips tag-like runs with a non-greedy match, so "<b>Hi</b> there" becomes "Hi there"; a
		// null content throws here.
		String message = item.content.replaceAll("<.*?>", "");

		messageView.setText(message);

		// The badge is shown only for unread items and must be set both ways because rows are
		// recycled.
		if (item.read) {
			badge.setVisibility(View.GONE);
		} else {
			badge.setVisibility(View.VISIBLE);
		}

		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is told first, for read and unread items alike; the bookkeeping
				// below runs only on the first open.
				if (listener != null)
					listener.onMessageSelected(item);

				if (item.read == false) {
					readIds += item.id + "@";
					item.read = true;
					badge.setVisibility(View.GONE);
					saveRecord(item);
					if(unreadCounter !=null){
						// Takes the first digit run of the title: "未读消息（3）" gives 3, which becomes
						// 2 and is written back. A count of 1 drops to 0 and switches to the
						// all-read text. A title with no digits is left unchanged.
						String  countText = CommonUtils.regexGroup(unreadCounter.getTitleView().getText().toString(),"\\d+",0);
						if(countText.length() > 0){
							int count = Integer.valueOf(countText)-1;
							if(count==0){
								unreadCounter.getTitleView().setText("全部消息已读");
							}else {
								unreadCounter.getTitleView().setText("未读消息（"+count+"）");
							}
						}
					}
				}
			}
		});
		return convertView;
	}

}
