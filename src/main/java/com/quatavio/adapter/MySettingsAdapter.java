/*
 * Builds a fixed settings menu of eight entries from the parallel arrays menuIcons and menuLabels
 * and shows each as a TabButton row in a ListView. Entry 1 takes its icon and label from the
 * identity stored by IdentityDialog. Tapping it opens that dialog, and the row updates when the
 * choice changes. The update-check entry gets a badge value when a newer version exists. Every row
 * tap is also forwarded to the registered SettingsItemClickListener with its button and position.
 */
package com.quatavio.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.quatavio.controllers.IdentityDialog;
import com.quatavio.controllers.TabButton;
import com.quatavio.e.ViewHolderUtil;
import com.quatavio.model.AppInfo;
import com.quatavio.model.OptionItem;
import com.quatavio.model.PageInfo;
import com.quatavio.shoppingguide.R;

import java.util.ArrayList;
import java.util.List;

public class MySettingsAdapter extends BaseAdapter {

    private List<OptionItem> items = new ArrayList<OptionItem>();
    private LayoutInflater inflater = null;
    private Activity activity;
    /**
     * Indexed by the identity page id, so ids must be in 0..3.
     */
    private int[] genderIcons=new int[]{R.mipmap.my_settings_female,R.mipmap.my_settings_male,
            R.mipmap.my_settings_mother,R.mipmap.my_settings_father};

    /**
     * Parallel to menuLabels by index; entry 1 of both is replaced by identity data in the
     * constructor.
     */
    protected int[] menuIcons = new int[]{R.mipmap.my_settings_cart,R.mipmap.my_settings_mother,R.mipmap.my_settings_history_record,R.mipmap.my_settings_set,
            R.mipmap.my_settings_question,R.mipmap.my_settings_feedback,R.mipmap.my_settings_update,R.mipmap.my_settings_help};
    protected String[] menuLabels = new String[]{"购物车","身份:辣妈","浏览记录","应用设置","我的问答","建议反馈","检查更新","常见问题"};

    public interface SettingsItemClickListener {
        void onItemClick(TabButton button, int position);
    }

    private SettingsItemClickListener itemClickListener;

    public MySettingsAdapter(Activity activity) {
        this.activity=activity;
        for (int i = 0; i < menuLabels.length; i++) {
            OptionItem item = new OptionItem();
            if(i==1){//设置特色图标
                PageInfo page=IdentityDialog.getIdentity(activity);
                // An id of -1 falls back to id 0 with a default title, which selects the first
                // icon in genderIcons.
                if(page.id==-1){page.id=0;page.title="美女";}
                
                item.rank=genderIcons[page.id];
                item.name="身份:"+page.title;
            }else{
                item.rank = menuIcons[i];
                item.name = menuLabels[i];
            }

            // Only the update entry can get code "1", and only when AppInfo reports a newer
            // version; every other item keeps OptionItem's default code.
            if(item.name.equals("检查更新") && AppInfo.hasNewerVersion(activity)){
                item.code="1";
            }
            items.add(item);
        }
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Only position 1 has a dialog. The row is changed and notifyDataSetChanged is called only
     * when the dialog reports the identity changed.
     */
    private void showGenderDialog(final int position){
        switch (position){
            case 1:
                IdentityDialog.showDialog(activity, new IdentityDialog.IdentityListener() {
                    @Override
                    public void onIdentitySelected(PageInfo page,boolean isChanged) {
                        if(isChanged){
                            OptionItem item = items.get(position);
                            item.rank = genderIcons[page.id];
                            item.name="身份:"+page.title;
                            notifyDataSetChanged();
                        }
                    }
                });
                break;
        }
    }

    public void setItemClickListener(SettingsItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getCount() {
        return items.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.my_settings_item, parent, false);
        }

        OptionItem item = items.get(position);
        final TabButton button = (TabButton) ViewHolderUtil.findView(view, R.id.my_settings_item_button);
        button.setText(item.name);
        button.setImageResource(item.rank);
        // setBadgeNumber receives item.code, which is "1" only for the update entry when an update
        // exists.
        button.setBadgeNumber(item.code);//用于检查更新

        LinearLayout layout = (LinearLayout) ViewHolderUtil.findView(view, R.id.my_settings_item_layout);

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //对性别点击后处理
                if(position==1){
                    showGenderDialog(position);
                }

                // Called for every row, including position 1 right after its dialog opens.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(button, position);
                }
            }
        });

        return view;
    }
}
