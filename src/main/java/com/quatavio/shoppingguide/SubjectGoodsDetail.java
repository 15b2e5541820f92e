/*
 * Builds a CategoryAllFragment for one subject directly from the intent's sid, title, memo and
 * logo extras, rather than through AppConfig.obtainSearchFragment. It shows the fragment with
 * ShowSingleGoodsActivity.showList and then records a click for the sid.
 */
package com.quatavio.shoppingguide;

import android.content.Intent;
import android.os.Bundle;

import com.umeng.analytics.MobclickAgent;
import com.quatavio.base.BaseActivity;
import com.quatavio.fragment.category.CategoryAllFragment;
import com.quatavio.util.ApiClient;

/**
 * A subject's goods. Without a memo the server is asked for the subject's own info too.
 */
public class SubjectGoodsDetail extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String sid = intent.getStringExtra("sid");
        String memo = intent.getStringExtra("subjectMemo");
        Bundle args = new Bundle();
        // Only a null memo selects SUBJECT_NIL_MEMO; an empty memo string still counts as present
        // and selects SUBJECT.
        args.putString("thing", memo == null ? ApiClient.SUBJECT_NIL_MEMO : ApiClient.SUBJECT);
        args.putString("cidOrWordOrSid", sid);
        args.putString("subjectTitle", intent.getStringExtra("subjectTitle"));
        args.putString("subjectMemo", memo);
        args.putString("subjectLogo", intent.getStringExtra("subjectLogo"));
        CategoryAllFragment fragment = new CategoryAllFragment();
        fragment.setArguments(args);
        ShowSingleGoodsActivity.showList(this, intent.getStringExtra("subjectTitle"), fragment);
        // Called after the list is on screen, with the same sid that was given to the fragment.
        ApiClient.recordSubjectClick(sid);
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
