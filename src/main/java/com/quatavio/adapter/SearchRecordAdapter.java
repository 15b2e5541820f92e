package com.quatavio.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quatavio.e.ViewHolderUtil;
import com.quatavio.shoppingguide.R;
import com.quatavio.util.CommonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Search history file in the app files dir. Each record is stored as "#begin#text#end#", with the
 * newest entry first in the file.
 */
public class SearchRecordAdapter extends BaseAdapter {
	LayoutInflater inflater = null;
	private List<String> records;
	private Activity activity;
	private String beginMarker = "#begin#";
	private String endMarker = "#end#";
	private ListView listView;
	public String filePath;
	public SearchRecordAdapter(Activity activity,ListView listView) {
		this.activity = activity;
		this.listView = listView;

		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		filePath = activity.getFilesDir() + File.separator + "searchRecord";
	}

	// once more than maxCount records are stored, drops the oldest one
	private String trimRecords(int maxCount,String content) {
		List<String> storedItems = CommonUtils.regexFindAll(content,beginMarker+"(.*?)"+endMarker,0);
		if (storedItems.size() > maxCount) {
			content = content.replace(storedItems.get(storedItems.size()-1),"");
		}
		return content;
	}

	/**
	 * Removing any equal entry first keeps the list free of duplicates, with the newest entry at
	 * index 0. Runs on the UI thread. Like the file, the list keeps the newest 50: a 51st entry
	 * drops the oldest one.
	 */
	private void addRecord(String item) {
		//避免重复
		records.remove(item);
		records.add(0, item);
		if (records.size() > 50) {
			records.remove(50);
		}
	}

	/**
	 * Reads the file only. The result reaches the adapter only through setRecords. Returns an
	 * empty list unless both markers are present.
	 */
	public List<String> getRecords() {
		List<String> fileRecords = new ArrayList<String>();

		String content = CommonUtils.readFileText(filePath);
		if (content.contains(beginMarker) && content.contains(endMarker)) {
			fileRecords = CommonUtils.regexFindAll(content,beginMarker+"(.*?)"+endMarker,1);

		}
		return fileRecords;
	}

	public void saveRecord(final String record) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Newlines become spaces because "(.*?)" does not match across lines, so a
				// multi-line record could never be read back.
				final String newItem = record.replace("\n", " ");

				// One save at a time reads and writes the file, so a quick second search keeps
				// the first one's entry.
				synchronized (SearchRecordAdapter.this) {
					String fileContent = CommonUtils.readFileText(filePath);
					String thisRecord = beginMarker + newItem + endMarker;
					// An existing copy is removed before prepending, so repeating a search moves it
					// to the front instead of duplicating it.
					fileContent = thisRecord + fileContent.replace(thisRecord, "");
					fileContent = trimRecords(50,fileContent);

					CommonUtils.writeFileText(filePath, fileContent);
				}

				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The list changes on the UI thread, together with its notify.
						addRecord(newItem);
						notifyDataSetChanged();
					}
				});
			};
		}).start();
	}

	/**
	 * records starts as null, so this must be called before getCount, saveRecord, clearRecords or
	 * removeRecord.
	 */
	public void setRecords(List<String> items) {
		this.records = items;
	}

	public void clearRecords() {

		File file = new File(filePath);
		file.delete();

		records.clear();

		notifyDataSetChanged();
	}

	public void removeRecord(String item) {
		// Newlines are normalised to match the stored form in the file, but the list entry is
		// removed using the original text.
		String newItem = item.replace("\n", " ");

		String content = CommonUtils.readFileText(filePath);
		String markeritem = beginMarker + newItem + endMarker;
		content = content.replace(markeritem, "");

		CommonUtils.writeFileText(filePath, content);

		records.remove(item);
		this.notifyDataSetChanged();
	}

	public List<String> getRecordList() {
		return this.records;
	}

	@Override
	public int getCount() {

		return records.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.search_record_item, parent,
					false);
		}

		final String item = this.records.get(position);

		TextView titleTextView = (TextView) ViewHolderUtil.findView(
				convertView, R.id.search_record_item_textView);

		titleTextView.setText(item);

		return convertView;
	}

}
