/*
 * Opens a goods list from the extras that start writes: title, type, cid and optional keywords.
 * onCreate chooses how the list fragment is built, as a keyword search when keywords are non-empty
 * and otherwise as a cid lookup. It then hands the fragment to showList, which SubjectGoodsDetail
 * also uses, to inflate the shared title-bar layout and add the fragment. Pause and resume are
 * reported to the analytics agent.
 */
package com.quatavio.shoppingguide;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.quatavio.base.BaseActivity;
import com.quatavio.fragment.category.CategoryAllFragment;
import com.quatavio.model.ItemState;
import com.quatavio.util.AppConfig;
import com.quatavio.util.CommonUtils;

/**
 * A titled goods list: type 5 new today, 7 for the identity, 9 big coupons, 8 a category (its
 * keywords when a small category has them, else its cid).
 */
public class ShowSingleGoodsActivity extends BaseActivity {

    public static void start(Context context, CharSequence title, int type, int cid) {
        // Passes null keywords, so onCreate takes the cid path.
        start(context, title, type, cid, null);
    }

    public static void start(Context context, CharSequence title, int type, int cid, String keywords) {
        Intent intent = new Intent(context, ShowSingleGoodsActivity.class);
        // String.valueOf turns a null title into the text "null" rather than leaving the extra
        // missing.
        intent.putExtra("title", String.valueOf(title));
        intent.putExtra("type", type);
        intent.putExtra("cid", cid);
        intent.putExtra("keywords", keywords);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        int type = intent.getIntExtra("type", 0);
        int cid = intent.getIntExtra("cid", 0);
        String keywords = intent.getStringExtra("keywords");
        CategoryAllFragment fragment;
        // Keywords take priority over cid. For example, type 8 with keywords "dress" builds a
        // "search" fragment with the URL-encoded word and an empty-price filter, and the cid is
        // not used.
        if (keywords != null && keywords.length() > 0) {
            ItemState filter = new ItemState();
            filter.startPrice = filter.endPrice = "";
            fragment = AppConfig.obtainSearchFragment(null, "search", type, CommonUtils.urlEncode(keywords), filter);
        } else {
            // Only type 8 uses "category_small"; 5, 7, 9 and any other value use "goods". The cid
            // becomes a string, so type 8 with cid 12 gives thing "category_small" and
            // cidOrWordOrSid "12".
            fragment = AppConfig.obtainSearchFragment(null, type == 8 ? "category_small" : "goods", type, cid);
        }
        showList(this, intent.getStringExtra("title"), fragment);
    }

    /**
     * The goods-list screens share one layout: a title bar over the list.
     */
    static void showList(final BaseActivity activity, String title, CategoryAllFragment fragment) {
        // The layout must be inflated first, because the findViewById calls below look in it.
        activity.setContentView(R.layout.activity_single_goods);
        TextView titleView = (TextView) activity.findViewById(R.id.single_goods_title);
        titleView.setText(title);
        activity.findViewById(R.id.single_goods_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        // The fragment receives the title view itself, so it can change the heading after this
        // point.
        fragment.setTitleText(titleView);
        // commitAllowingStateLoss lets the add go ahead even after state has been saved, at the
        // cost of this transaction being lost on restore.
        activity.getSupportFragmentManager().beginTransaction()
                .add(R.id.single_goods_fragment_content, fragment).commitAllowingStateLoss();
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
