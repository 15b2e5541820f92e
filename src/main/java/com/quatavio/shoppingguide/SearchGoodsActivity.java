/*
 * Runs the goods search screen. The user types a keyword or picks one from saved records, hot
 * keywords or remote suggestions, and results appear in a fragment inside a sliding panel. A row
 * of sort tabs sits above the results, and the last tab opens a filter dialog. Every entry point
 * resets the sort selection and calls search(), which saves the keyword, rebuilds the tab grid
 * and, after a short delay, replaces any fragments with a new result fragment built from
 * searchParams. The flags searching, animating and skipSuggest, plus pendingSuggestUrls, keep
 * overlapping searches, panel hides and suggestion fetches from interfering.
 */
package com.quatavio.shoppingguide;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.quatavio.adapter.HotKeywordsAdapter;
import com.quatavio.adapter.SearchHistoryAdapter;
import com.quatavio.adapter.SearchRecordAdapter;
import com.quatavio.adapter.SortTypeAdapter;
import com.quatavio.animation.AnimationUtils;
import com.quatavio.base.BaseActivity;
import com.quatavio.controllers.DeleteRecordButton;
import com.quatavio.controllers.EditTextWithDelete;
import com.quatavio.controllers.SearchFilterDialog;
import com.quatavio.f.OnSelectionListener;
import com.quatavio.fragment.category.CategoryAllFragment;
import com.quatavio.model.ItemState;
import com.quatavio.util.ApiClient;
import com.quatavio.util.AppConfig;
import com.quatavio.util.CommonUtils;
import com.quatavio.util.Logger;
import com.quatavio.util.TaobaoHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 搜索商品页面
 */
public class SearchGoodsActivity extends BaseActivity {

	private Activity activity;
	private Button backButton;
	private Button searchButton;
	GridView goodsGridView;
	private EditTextWithDelete searchEditText;
	private ListView recordListView;
	private ListView suggestListView;
	private LinearLayout searchRecordLayout;
	private LinearLayout hotKeywordsLayout;
	private LinearLayout fragmentContentLayout;
	private FrameLayout fragmentContent;
	private GridView fragmentGridView;
	FragmentManager fragmentManager;
	CategoryAllFragment resultFragment;
	private SearchRecordAdapter recordAdapter;
	HotKeywordsAdapter hotWordAdapter;
	private SearchHistoryAdapter suggestAdapter;
	private DeleteRecordButton clearRecordButton;
	private SortTypeAdapter resultAdapter;
	/**
	 * Sort tab state: weight becomes searchParams.sortType, and filters holds the indices of
	 * highlighted tabs, with the last tab index added while any filter is active.
	 */
	private SortTypeAdapter.SortItem currentSelection;
	/**
	 * Filter state handed to the result fragment; resetSearchParams swaps in a fresh object with
	 * no coupon, shop or price filter.
	 */
	private ItemState searchParams;
	/**
	 * URLs of suggestion fetches whose replies are still wanted; clearing the list makes every
	 * in-flight reply be ignored.
	 */
	private List<String> pendingSuggestUrls = new ArrayList<>();
	/**
	 * True from the start to the end of the slide-out animation, so a second hideResultPanel call
	 * during it does nothing.
	 */
	private boolean animating;
	/**
	 * True only between init and the first onResume, so the keyboard is not hidden on that first
	 * resume.
	 */
	private boolean resumed;
	/**
	 * Set when a search starts; cleared by the fragment's onSelect, by tapping a sort tab, or when
	 * the panel finishes hiding. While it is set, search() ignores new keywords.
	 */
	private boolean searching;
	/**
	 * Set just before a keyword is written into the edit text from a list, so the resulting text
	 * change clears suggestions instead of fetching new ones.
	 */
	private boolean skipSuggest;

	private void init() {
		activity = this;
		resumed = true;
		// Must run before bindViews so that currentSelection and searchParams exist before any
		// listener can call search().
		resetSelection();
		fragmentManager = getSupportFragmentManager();
		bindViews();
	}

	private void search(final String keyword) {
		if (keyword.length() > 0) {
			if (!searching) {
				searching = true;
				// Drops suggestion replies still in flight so they cannot refill the suggestion
				// list over the results.
				pendingSuggestUrls.clear();
				CommonUtils.hideKeyboard(this);
				recordAdapter.saveRecord(keyword);
				uiHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						searchRecordLayout.setVisibility(View.VISIBLE);
					}
				}, 350);
				fragmentContentLayout.setVisibility(View.VISIBLE);
				// The adapter is rebuilt from currentSelection on each search, and the grid gets
				// one column per weight, so all tabs fit in one row.
				resultAdapter = new SortTypeAdapter(activity, currentSelection);
				fragmentGridView.setNumColumns(resultAdapter.weights.length);
				fragmentGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
						// Ends the current search state and removes the result fragment first;
						// otherwise the guard in search() would block the new sort.
						if (searching) {
							searching = false;
							clearFragments();
						}
						ApiClient.clearPendingUrls();
						// Positions below lastIndex are sort tabs and lastIndex is the filter tab;
						// with four weights, tabs 0 to 2 sort and tab 3 opens filters.
						final int lastIndex = resultAdapter.weights.length - 1;
						// A sort tab that is already in filters starts no new search.
						if (position < lastIndex && !currentSelection.filters.contains(position)) {
							currentSelection = resultAdapter.getItems().get(position);
							currentSelection.weight = resultAdapter.weights[position];
							currentSelection.filters.clear();
							currentSelection.filters.add(position);
							// Keeps the filter tab highlighted alongside the new sort tab when any
							// filter in searchParams is still active.
							if (searchParams.couponOnly || searchParams.taobaoSelected || searchParams.tmallSelected || searchParams.startPrice.length() > 0 || searchParams.endPrice.length() > 0) {
								currentSelection.filters.add(lastIndex);
							}
							search(keyword);
						}
						if (position == lastIndex) {
							SearchFilterDialog.showFilter(activity, searchParams, new SearchFilterDialog.FilterCallback() {
								@Override
								public void onFilterChanged(final ItemState state, boolean changed) {
									searchParams = state;
									BaseActivity.uiHandler.postDelayed(new Runnable() {
										@Override
										public void run() {
											CommonUtils.hideKeyboard(activity);
										}
									}, 100);
									// Weight comes from the first index in filters that is not
									// lastIndex. For filters {1, 3} with lastIndex 3, weight is
									// weights[1]. If every entry is lastIndex, weight stays
									// lastIndex, and an empty set leaves 0.
									currentSelection = resultAdapter.getItems().get(position);
									int weight = 0;
									for (Integer integer : currentSelection.filters) {
										weight = integer;
										if (weight != lastIndex) {
											break;
										}
									}
									currentSelection.weight = resultAdapter.weights[weight];
									currentSelection.filters.add(lastIndex);
									// When the dialog leaves no filter set, the params are reset
									// and the filter tab loses its highlight.
									if (!state.couponOnly && !state.taobaoSelected && !state.tmallSelected && state.startPrice.length() == 0 && state.endPrice.length() == 0) {
										resetSearchParams();
										currentSelection.filters.remove(lastIndex);
									}
									// Only a change reported by the dialog reruns the search; an
									// unchanged dialog just updates the tab state.
									if (changed) {
										search(keyword);
									}
								}
							});
						}
					}
				});
				fragmentGridView.setAdapter(resultAdapter);
				// The sort type must be copied before the delayed block builds the fragment from
				// searchParams.
				searchParams.sortType = currentSelection.weight;
				uiHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Any earlier result fragment is removed before the new one is added, so
						// only one result list is shown.
						clearFragments();
						resultFragment = null;
						final String input = CommonUtils.urlEncode(keyword);
						resultFragment = AppConfig.obtainSearchFragment(resultFragment, "search", 10000, input, searchParams);
						resultFragment.setSearchListener(new OnSelectionListener() {
							@Override
							public void onSelect(ItemState itemState) {
								// Clearing searching here lets the next keyword or tab start a new
								// search.
								searching = false;
							}
							@Override
							public void onDeselect(ItemState itemState) {
								// Treated as an empty result: the panel hides without clearing the
								// input and an alert names the keyword.
								String message = "【" + keyword + "】" + getString(R.string.search_result_null);
								hideResultPanel(false);
								buildAlert("提示", message, "确定");
							}
						});
						FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
						// The current time gives each added fragment its own tag;
						// commitAllowingStateLoss lets the commit run even after the activity
						// state was saved.
						String tag = String.valueOf(System.currentTimeMillis());
						fragmentTransaction.add(R.id.search_goods_fragment_content, resultFragment, tag);
						fragmentTransaction.commitAllowingStateLoss();
					}
				}, 100);
			}
		} else {
			// Empty keyword: nothing is searched, and focus returns to the edit text after 100 ms.
			Toast.makeText(activity, R.string.pls_enter_search_word, Toast.LENGTH_LONG).show();
			uiHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					searchEditText.setFocusable(true);
					searchEditText.setFocusableInTouchMode(true);
					searchEditText.requestFocus();
				}
			}, 100);
		}
	}

	private void hideResultPanel(boolean clearInput) {
		// clearInput true slides out over 400 ms and empties the text; false uses 1 ms, so the
		// panel vanishes almost at once.
		if (!animating) {
			int duration = 1;
			if (clearInput) {
				duration = 400;
				searchEditText.clearText();
			}
			pendingSuggestUrls.clear();
			TranslateAnimation animation = AnimationUtils.createSlideOutToRightAnimation(duration);
			fragmentContentLayout.startAnimation(animation);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					// Fragments are removed and searching is cleared only when the slide ends, so
					// results stay visible while the panel moves.
					animating = false;
					clearFragments();
					searching = false;
					fragmentContentLayout.setVisibility(View.GONE);
				}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationStart(Animation animation) {
					animating = true;
				}
			});
		}
	}

	private void resetSelection() {
		// Back to tab 0 with weight 0 and no filters, so each newly chosen keyword starts from the
		// default sort.
		currentSelection = new SortTypeAdapter().new SortItem();
		currentSelection.filters = new HashSet<>();
		currentSelection.filters.add(0);
		currentSelection.weight = 0;
		resetSearchParams();
	}

	private void resetSearchParams() {
		searchParams = new ItemState();
		searchParams.couponOnly = false;
		searchParams.taobaoSelected = false;
		searchParams.tmallSelected = false;
		searchParams.startPrice = "";
		searchParams.endPrice = "";
	}

	private void bindViews() {
		backButton = (Button) findViewById(R.id.search_goods_back_button);
		searchButton = (Button) findViewById(R.id.search_goods_search_button);
		goodsGridView = (GridView) findViewById(R.id.search_goods_gridView);
		hotKeywordsLayout = (LinearLayout) findViewById(R.id.search_hot_search_keywords_layout);
		fragmentContentLayout = (LinearLayout) findViewById(R.id.search_goods_fragment_content_layout);
		fragmentGridView = (GridView) findViewById(R.id.search_goods_fragment_content_gridView);
		fragmentContent = (FrameLayout) findViewById(R.id.search_goods_fragment_content);
		searchRecordLayout = (LinearLayout) findViewById(R.id.search_goods_search_record_layout);
		recordListView = (ListView) findViewById(R.id.search_goods_listView);
		suggestListView = (ListView) findViewById(R.id.search_goods_suggest_listView);
		clearRecordButton = (DeleteRecordButton) findViewById(R.id.search_goods_delete_recrod_button);
		searchEditText = (EditTextWithDelete) findViewById(R.id.search_goods_search_editText);
		searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		searchEditText.setInputType(InputType.TYPE_CLASS_TEXT);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With results showing, back hides the panel and clears the input; otherwise it
				// closes the screen.
				if (fragmentContentLayout.getVisibility() == View.VISIBLE) {
					hideResultPanel(true);
				} else {
					finish();
				}
			}
		});
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String keyword = searchEditText.getText().toString();
				// The search button and the keyboard search action below follow the same path:
				// reset the sort, search, then clear suggestions.
				resetSelection();
				search(keyword);
				refreshSuggest();
			}
		});
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					String keyword = searchEditText.getText().toString();
					resetSelection();
					search(keyword);
					refreshSuggest();
				}
				// Returning false leaves the action unconsumed, so the editor's own handling still
				// runs.
				return false;
			}
		});
		searchEditText.setOnDeleteClickListener(new EditTextWithDelete.OnDeleteClickListener() {
			@Override
			public void onClear() {
				hideResultPanel(false);
			}
		});
		searchEditText.setOnAfterTextChanged(new EditTextWithDelete.OnAfterTextChangedListener() {
			@Override
			public void onAfterTextChanged(final String s) {
				// Typed text of eight or more characters fetches no suggestions; when skipSuggest
				// is set, it falls through to clearing instead. For example, typing "abcdefgh"
				// returns here, while picking a ten-character record clears the list and resets
				// the flag.
				if (s.length() >= 8 && !skipSuggest) {
					return;
				}
				if (s.length() == 0 || skipSuggest) {
					refreshSuggest();
					skipSuggest = false;
				} else {
					final String suggestUrl = TaobaoHelper.getSuggestUrl(s);
					// The URL marks this request as wanted, here on the UI thread before the fetch
					// starts. A reply whose URL has since been cleared is thrown away on the UI
					// thread.
					pendingSuggestUrls.add(suggestUrl);
					// The fetch runs off the UI thread, and its reply is applied back on the UI
					// thread.
					new Thread(new Runnable() {
						@Override
						public void run() {
							Logger.logPrint(suggestUrl);
							final String result = ApiClient.fetchText(suggestUrl);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (pendingSuggestUrls.contains(suggestUrl)) {
										pendingSuggestUrls.remove(suggestUrl);
										suggestAdapter.loadFromJson(result);
									}
								}
							});
						}
					}).start();
				}
			}
		});
		clearRecordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				buildAlert("提示", "您确定要清空搜索记录？", "删除", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Runs only on the confirm button; the cancel button has no listener and
						// just closes the dialog.
						searchRecordLayout.setVisibility(View.GONE);
						recordAdapter.clearRecords();
					}
				}, "取消", null);
			}
		});
		setupLists();
	}

	private void setupLists() {
		recordAdapter = new SearchRecordAdapter(this, recordListView);
		// Saved records and hot keywords load on a background thread; adapters and visibility are
		// set on the UI thread once both are ready.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<String> records = recordAdapter.getRecords();
				final List<String> categories = ApiClient.loadHotKeywords();
				hotWordAdapter = new HotKeywordsAdapter(activity, categories);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						recordAdapter.setRecords(records);
						recordListView.setAdapter(recordAdapter);
						// The record section appears only when records exist, and the hot keyword
						// section hides when the list comes back empty.
						if (records.size() > 0) {
							searchRecordLayout.setVisibility(View.VISIBLE);
						}
						if (categories.size() == 0) {
							hotKeywordsLayout.setVisibility(View.GONE);
						}
						goodsGridView.setAdapter(hotWordAdapter);
					}
				});
			}
		}).start();
		recordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The flag is set before setText so the text listener clears suggestions rather
				// than fetching them for the chosen keyword.
				skipSuggest = true;
				String keyword = recordAdapter.getRecords().get(position);
				searchEditText.setText(keyword);
				searchEditText.setSelection(keyword.length());
				resetSelection();
				search(keyword);
			}
		});
		recordListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Hides the keyboard on touch-down; returning false lets the list still scroll and
				// take clicks.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					CommonUtils.hideKeyboard(activity);
				}
				return false;
			}
		});
		goodsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				skipSuggest = true;
				String keyword = hotWordAdapter.getKeywords().get(position);
				searchEditText.setText(keyword);
				searchEditText.setSelection(keyword.length());
				resetSelection();
				search(keyword);
			}
		});
		suggestAdapter = new SearchHistoryAdapter(this, suggestListView);
		suggestListView.setAdapter(suggestAdapter);
		suggestListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				skipSuggest = true;
				String keyword = suggestAdapter.getRecords().get(position);
				searchEditText.setText(keyword);
				searchEditText.setSelection(keyword.length());
				resetSelection();
				search(keyword);
			}
		});
	}

	/**
	 * Removes every fragment the manager holds in one transaction, skipping null entries. No
	 * transaction is committed when getFragments returns null.
	 */
	private void clearFragments() {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		List<Fragment> fragments = fragmentManager.getFragments();
		if (null != fragments) {
			for (Fragment fragment : fragments) {
				if (null != fragment) {
					transaction.remove(fragment);
				}
			}
			transaction.commitAllowingStateLoss();
		}
	}

	private void refreshSuggest() {
		// The suggestion list is cleared after 100 ms rather than at once.
		uiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				suggestAdapter.clearRecords();
			}
		}, 100);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_goods);
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// With the list emptied, replies that arrive after destruction fail the contains check and
		// are not applied.
		pendingSuggestUrls.clear();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// With results showing, the back key hides the panel and clears the input, and the super
		// handler is skipped, so the screen stays open.
		if (keyCode == KeyEvent.KEYCODE_BACK && fragmentContentLayout.getVisibility() == View.VISIBLE) {
			hideResultPanel(true);
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * umeng页面统计
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * umeng页面统计
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The first resume after creation is skipped; later resumes hide the keyboard after 100
		// ms.
		if (!resumed) {
			uiHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					CommonUtils.hideKeyboard(activity);
				}
			}, 100);
		}
		resumed = false;
	}

}
