/*
 * Runs a product search by keyword and shows the results in a fragment, with a checkbox that
 * limits results to coupon items and a web page shown in coupon mode when nothing is found.
 * start() packs the launch options into the Intent, initData reads them back, builds searchParams
 * and wires the views, and search() posts the work that swaps in a new result fragment. The
 * searching flag blocks a second search until the fragment reports back through its listener.
 * searchedWords records keywords that returned results, and the checkbox and paste handlers use it
 * to decide whether to run a word again.
 */
package com.quatavio.shoppingguide;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.quatavio.base.BaseActivity;
import com.quatavio.fragment.category.CategoryAllFragment;
import com.quatavio.model.ItemState;
import com.quatavio.controllers.EditTextWithClear;
import com.quatavio.f.OnSelectionListener;
import com.quatavio.util.AppConfig;
import com.quatavio.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchCouponActivity extends BaseActivity {
    private Button backButton;
    private TextView titleView;
    private RelativeLayout editTextLayout;
    private Button searchButton;
    private Button pasteButton;
    private EditTextWithClear editText;
    private LinearLayout checkBoxLayout;
    private CheckBox checkBox;
    private WebView webView;
    CategoryAllFragment searchFragment;
    FragmentManager fragmentManager;
    private ItemState searchParams;
    /**
     * Keywords whose search reported results through onSelect; it never holds duplicates because
     * each add is guarded by contains.
     */
    private List<String> searchedWords = new ArrayList<String>();
    /**
     * Set by search() and cleared only in the result listener's onSelect or onDeselect; while it
     * is true, any search() call with a non-empty keyword does nothing.
     */
    private boolean searching;
    private String title;
    /**
     * When not null, the search URL uses the findLike tag instead of searchCoupon, and in
     * non-coupon mode the input row and checkbox are hidden.
     */
    private String searchText;
    private boolean onlyShowCoupon;
    private Activity activity;

    /**
     * The extra keys written here must match the ones initData reads.
     */
    public static void start(Activity activity, String title, String searchText, boolean onlyShowCoupon) {
        Intent intent = new Intent();
        intent.setClass(activity, SearchCouponActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("searchText", searchText);
        intent.putExtra("isOnlyShowCoupon", onlyShowCoupon);
        activity.startActivity(intent);
    }

    /**
     * With a null title and searchText, the input row stays visible and no search starts on its
     * own.
     */
    public static void start(Activity activity, boolean onlyShowCoupon) {
        start(activity, null, null, onlyShowCoupon);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_coupon);
        initData();
    }

    private void initData() {
        title = getIntent().getStringExtra("title");
        searchText = getIntent().getStringExtra("searchText");
        onlyShowCoupon = getIntent().getBooleanExtra("isOnlyShowCoupon", false);

        // searchParams must exist before initViews, because checkBox.setChecked there fires the
        // listener that writes searchParams.couponOnly.
        initSearchParams();
        activity = this;
        fragmentManager = getSupportFragmentManager();
        initViews();

        // The usage hint is shown only until the user has dismissed it once
        if (!AppConfig.getBooleanPreference(activity, "tabButtonSearchCoupon") && onlyShowCoupon) {
            // Tapping the button and cancelling the dialog both save the flag, so either kind of
            // dismissal stops the hint from coming back.
            buildAlert("提示", "【查优惠券】" +
                    "输入或粘贴完整的商品名称，可以查询商品是否有优惠券。" +
                    "\n\n如果有优惠券，记得领券再购买哦！\n", "我知道了", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AppConfig.savePreferenceBoolean(activity, "tabButtonSearchCoupon", true);
                }
            }).getDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    AppConfig.savePreferenceBoolean(activity, "tabButtonSearchCoupon", true);
                }
            });
        }
    }

    /**
     * An empty keyword shows a toast and puts focus back on the input. A non-empty keyword starts
     * a search only if none is running.
     */
    private void search(final String keyword) {
        if (keyword.length() > 0) {
            if (!searching) {
                searching = true;
                CommonUtils.hideKeyboard(this);
                // The fragment work runs 100 ms after the keyboard is hidden, not right away.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        removeFragments();
                        webView.setVisibility(View.GONE);
                        // The old fragment reference is dropped, so the helper below is always
                        // passed null.
                        searchFragment = null;
                        // The query is the encoded keyword followed by a tag, for example the
                        // keyword with &tag=searchCoupon appended when the activity was opened
                        // without a searchText.
                        String url = CommonUtils.urlEncode(keyword);
                        if (searchText != null) {
                            url += "&tag=findLike";
                        } else {
                            url += "&tag=searchCoupon";
                        }
                        searchFragment = AppConfig.obtainSearchFragment(searchFragment, "search",
                                10000, url, searchParams);
                        // The fragment reports back through this listener. onSelect means results
                        // were found; onDeselect means none were found.
                        searchFragment.setSearchListener(new OnSelectionListener() {
                            @Override
                            public void onSelect(ItemState itemState) {
                                if (!searchedWords.contains(keyword)) {
                                    searchedWords.add(keyword);
                                }
                                searching = false;
                            }

                            @Override
                            public void onDeselect(ItemState itemState) {
                                // Unchecking the box first fires the checkbox listener, which sets
                                // searchParams.couponOnly to false, so the search(keyword) that
                                // follows runs with the coupon-only filter off. The failed keyword
                                // was never added to searchedWords, so the listener does not start
                                // a second search.
                                searching = false;
                                // In coupon mode, a checked box leads to an offer to search all
                                // products, while an unchecked box leads to a plain not-found
                                // alert. Either way the result fragment is removed and the web
                                // page is shown again. Outside coupon mode, only the alert is
                                // shown.
                                if (onlyShowCoupon) {
                                    String msg;
                                    if (checkBox.isChecked()) {
                                        msg = "商品名称：【" + keyword + "】\n\n" +
                                                "没找到对应的优惠券商品。\n\n是否搜索全部商品？\n" +
                                                "\n注：搜索全部商品，比比价有可能找到更加便宜的商品。";

                                        buildAlert("提示", msg, "搜索", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                checkBox.setChecked(false);
                                                search(keyword);
                                            }
                                        }, "取消", null);

                                    } else {
                                        msg = "【" + keyword + "】" + getString(R.string.search_result_null);
                                        buildAlert("提示", msg, "确定");
                                    }

                                    removeFragments();
                                    webView.setVisibility(View.VISIBLE);
                                } else {
                                    String msg = "商品名称：【" + keyword + "】\n\n" +
                                            "没找到相似的商品。\n\n";
                                    buildAlert("提示", msg, "确定");
                                }
                            }
                        });
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        // The current time gives each added fragment its own tag.
                        String tag = String.valueOf(System.currentTimeMillis());
                        transaction.add(R.id.search_coupon_fragment_content, searchFragment, tag);
                        // commitAllowingStateLoss lets this delayed commit go ahead even if the
                        // activity has already saved its state, instead of throwing.
                        transaction.commitAllowingStateLoss();
                    }
                }, 100);
            }
        } else {
            Toast.makeText(activity, R.string.pls_enter_search_word, Toast.LENGTH_LONG).show();
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Focus is restored after the same 100 ms delay that the search path uses.
                    editText.setFocusable(true);
                    editText.setFocusableInTouchMode(true);
                    editText.requestFocus();
                }
            }, 100);
        }
    }

    /**
     * Does nothing outside coupon mode. The WebView becomes visible only once a page has finished
     * loading.
     */
    private void loadWebPage(boolean isOnlyShowCoupon) {
        if (isOnlyShowCoupon) {
            AppConfig.configureWebSettings(webView);
            webView.loadUrl(AppConfig.getMyHtmlUrl(43));
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    webView.setVisibility(View.VISIBLE);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Each link the page follows is loaded into this same WebView.
                    webView.loadUrl(url);
                    return super.shouldOverrideUrlLoading(view, url);
                }
            });
        }
    }

    /**
     * Starts with no filters at all: coupon-only off, both store flags off and empty price bounds.
     */
    private void initSearchParams() {
        searchParams = new ItemState();
        searchParams.couponOnly = false;
        searchParams.taobaoSelected = false;
        searchParams.tmallSelected = false;
        searchParams.startPrice = "";
        searchParams.endPrice = "";
    }

    /**
     * Finds the views, wires the back, search, checkbox and paste handlers, and then applies the
     * launch options.
     */
    private void initViews() {
        backButton = (Button) findViewById(R.id.search_coupon_back_button);
        titleView = (TextView) findViewById(R.id.search_coupon_title);
        editTextLayout = (RelativeLayout) findViewById(R.id.search_coupon_editText_layout);
        searchButton = (Button) findViewById(R.id.search_coupon_search_button);
        pasteButton = (Button) findViewById(R.id.search_coupon_paste_button);
        editText = (EditTextWithClear) findViewById(R.id.search_coupon_editText);
        checkBoxLayout = (LinearLayout) findViewById(R.id.search_coupon_checkBox_layout);
        checkBox = (CheckBox) findViewById(R.id.search_coupon_checkBox);
        webView = (WebView) findViewById(R.id.search_coupon_webView);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search uses whatever text is in the box, so an empty box goes to the
                // empty-keyword branch.
                search(editText.getText().toString());
            }
        });

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // searchParams.couponOnly always mirrors the checkbox. Toggling the box re-runs the
                // current word only if an earlier search of it returned results.
                searchParams.couponOnly = isChecked;
                String word = editText.getText().toString();
                if (word.length() > 0) {
                    if (searchedWords.contains(word)) {
                        search(word);
                    }
                }
            }
        });

        pasteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty clipboard only shows a toast and leaves the input unchanged.
                String clipboardText = CommonUtils.getClipboardText(activity);
                if (clipboardText.length() == 0) {
                    Toast.makeText(activity, "粘贴板没内容", Toast.LENGTH_LONG).show();
                } else {
                    String oldText = editText.getText().toString();
                    editText.setText(clipboardText);
                    editText.setSelection(clipboardText.length());
                    // Pasting the same text that already returned results does nothing. If the box
                    // is unchecked, it is checked first, and its listener may already start the
                    // search, which then ignores the second call.
                    if (!clipboardText.equals(oldText) || !searchedWords.contains(clipboardText)) {
                        if (checkBox.isChecked()) {
                            search(clipboardText);
                        } else {
                            checkBox.setChecked(true);
                            search(clipboardText);
                        }
                    }
                }
            }
        });

        // Outside coupon mode, a given title replaces the heading. A given searchText hides the
        // input row and checkbox and starts its search at once.
        if (!onlyShowCoupon) {
            if (title != null) {
                titleView.setText(title);
            }
            if (searchText != null) {
                editTextLayout.setVisibility(View.GONE);
                checkBoxLayout.setVisibility(View.GONE);
                search(searchText);
            }
        }

        // If this changes the box's state, its listener copies the new value into
        // searchParams.couponOnly. searchedWords is still empty at this point, so no search is
        // started.
        checkBox.setChecked(onlyShowCoupon);
        loadWebPage(onlyShowCoupon);
    }

    /**
     * Removes every non-null fragment held by the manager in a single transaction. If the list is
     * null, nothing is committed.
     */
    private void removeFragments() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null) {
                    transaction.remove(fragment);
                }
            }
            transaction.commitAllowingStateLoss();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the call in onResume so the analytics library can track each visit to this
        // screen.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
