/*
 * Shows search history strings in a ListView and hides the list while it is empty. loadFromJson
 * replaces the records with the first column of each row in a JSON reply. refresh shows the list
 * at once when records exist, and hides it after a short delay only if it is still empty.
 */
package com.quatavio.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quatavio.e.ViewHolderUtil;
import com.quatavio.shoppingguide.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchHistoryAdapter  extends BaseAdapter {
    LayoutInflater inflater = null;
    private List<String> records;
    private Activity activity;

    private ListView listView;

    public SearchHistoryAdapter(Activity activity,ListView listView){
        this.activity = activity;
        this.listView = listView;

        records = new ArrayList<>();

        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }
    public List<String> getRecords(){
        return records;
    }

    public void  loadFromJson(String json){
        // Clearing first means a failed parse leaves only the rows read before the error.
        clearRecords();
        try {
            JSONObject obj = new JSONObject(json);
            // optString also returns an array value as its JSON text, so "result" may hold an
            // array or a string containing one.
            JSONArray data = new JSONArray(obj.optString("result"));
            for (int i = 0;i < data.length();i++){
                // Takes column 0 of each inner array; {"result":[["shoes",1],["bag",2]]} gives
                // [shoes, bag].
                String item = data.optJSONArray(i).getString(0);
                records.add(item);
            }
        } catch (JSONException e) {
            // A parse error stops the loop, but refresh below still runs.
            e.printStackTrace();
        }
        refresh();
    }

    public  void refresh(){
        if(records.size()>0){
            listView.setVisibility(View.VISIBLE);
        }else{
            // The 100 ms delay and the recheck keep a clear followed by a load, as in
            // loadFromJson, from hiding a list that refills. new Handler() binds to the calling
            // thread's Looper, so refresh must run on a Looper thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(records.size()==0){
                        listView.setVisibility(View.GONE);
                    }
                }
            },100);
        }

        notifyDataSetChanged();
    }
    public void clearRecords() {

        records.clear();
        refresh();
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
