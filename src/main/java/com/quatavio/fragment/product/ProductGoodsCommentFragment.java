/*
 * Shows, pages and posts the comments for one goods item inside ProductShowcaseActivity. It reads
 * the GoodsInfo argument, builds a pull-to-refresh comment list and schedules an automatic
 * refresh. Each load runs fetchComments on a background thread, which stores the page in
 * commentResult and then hands control back to the UI thread in requestComments. requestComments
 * builds the list on the first success and appends later pages. sendComment checks a draft against
 * the sensitive-word filter, posts it and puts the new comment at the top of the list. The state
 * that links these steps sits in shared fields: firstLoad, pageIndex, loadState and
 * pendingComment.
 */
package com.quatavio.fragment.product;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ali.auth.third.core.model.Session;
import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.github.jdsjlzx.ItemDecoration.GridItemDecoration;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.quatavio.adapter.CommentAdapter;
import com.quatavio.base.BaseFragment;
import com.quatavio.d.SubjectKind;
import com.quatavio.d.TaskResult;
import com.quatavio.f.ItemClickListener;
import com.quatavio.model.CommentDraft;
import com.quatavio.model.GoodsInfo;
import com.quatavio.model.ItemEntry;
import com.quatavio.model.PageData;
import com.quatavio.model.UserInfo;
import com.quatavio.shoppingguide.ProductShowcaseActivity;
import com.quatavio.shoppingguide.R;
import com.quatavio.util.ApiClient;
import com.quatavio.util.AppConfig;
import com.quatavio.util.CommonUtils;
import com.quatavio.util.DeviceNetwork;
import com.quatavio.util.EmojiCodec;
import com.quatavio.util.Logger;
import com.quatavio.util.RecyclerViewHelper;
import com.quatavio.util.TaobaoHelper;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The inflated rootView is kept and returned again by onCreateView, so views, adapters and
 * listeners are set up only once per instance.
 */
public class ProductGoodsCommentFragment extends BaseFragment {
    private RadioButton commentCountView;
    protected TextView noCommentTextView;
    protected RelativeLayout noCommentLayout;
    protected RelativeLayout loadFailLayout;

    protected PtrClassicFrameLayout ptrLayout;
    protected LRecyclerView recyclerView;

    private Button sendButton;
    private EditText commentEditText;

    private View rootView;
    private View footerView;
    private View loadFailFooter;
    private View noMoreFooter;
    private View loadingFooter;

    private ProductShowcaseActivity showcaseActivity;

    /**
     * Only STATE_LOADING lets loadMoreIfAtBottom start another page; STATE_LOAD_FAIL and
     * STATE_NO_MORE stop paging on scroll.
     */
    private int loadState = STATE_LOADING;
    private LRecyclerViewAdapter headerFooterAdapter;
    private CommentAdapter commentAdapter;

    private GoodsInfo goodsInfo;

    /**
     * Written by the background thread in fetchComments and read by the UI-thread runnable that
     * fetchComments posts afterwards.
     */
    PageData commentResult;
    /**
     * Holds the comment being replied to, set by onReply. During a send it is replaced by the full
     * draft. It is put back to the reply target if the send fails, and set to null on success or
     * in onPause.
     */
    CommentDraft pendingComment;
    AlibcLogin loginService;
    private GridLayoutManager layoutManager;
    private GridItemDecoration itemDecoration;
    /**
     * Stays true until setupCommentList runs. While true, a refresh does not clear the list and
     * the request passes goodsInfo.commentId.
     */
    private boolean firstLoad = true;
    private static final int STATE_LOADING = 1;
    private static final int STATE_LOAD_FAIL = 2;
    private static final int STATE_NO_MORE = 3;
    /**
     * Static, so every instance of this fragment shares it; containsSensitiveWord builds it on
     * first use.
     */
    private static com.e.a.a_2 sensitiveWordFilter = null; //敏感词过滤器
    /**
     * The page number for the next request. requestComments sets it from the response's
     * currentPage plus one, and a refresh after the first load puts it back to 1.
     */
    private int pageIndex = 1;
    /**
     * The total shown in the nav button label; setupCommentList, appendComments and a successful
     * send update it.
     */
    private int commentCount;
    private ImageLoader imageLoader;

    public ProductGoodsCommentFragment() {
    }

    /**
     * Set on ptrLayout only by a tap on the load-fail footer; resetRefresh puts refreshHandler
     * back. Both check methods test recyclerView in place of the content view the layout passes
     * in.
     */
    PtrDefaultHandler2 loadMoreHandler = new PtrDefaultHandler2() {
        @Override
        public void onLoadMoreBegin(PtrFrameLayout frame) {
            loadMoreComments();
        }

        @Override
        public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
            return super.checkCanDoLoadMore(frame, recyclerView, footer);
        }

        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            refreshComments();
        }

        @Override
        public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
            return super.checkCanDoRefresh(frame, recyclerView, header);
        }
    };

    /**
     * The default handler: a pull-down refresh is allowed only when recyclerView can be pulled
     * down, and it reloads from page 1.
     */
    PtrHandler refreshHandler = new PtrHandler() {
        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            refreshComments();
        }

        @Override
        public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
            return PtrDefaultHandler.checkContentCanBePulledDown(frame, recyclerView, header);
        }
    };

    /**
     * Records the state and shows exactly one of the three footer views. The footer is then
     * re-added and resetRefresh is called, so each state change also ends any running refresh.
     */
    private void updateFooterState(int state) {
        loadState = state;
        if (state == STATE_LOAD_FAIL) {
            noMoreFooter.setVisibility(View.GONE);
            loadFailFooter.setVisibility(View.VISIBLE);
            loadingFooter.setVisibility(View.GONE);
        } else if (state == STATE_NO_MORE) {
            // The no-more text shows only when the adapter holds more than five items; with three
            // comments, for example, this view keeps whatever visibility it had before.
            if (commentAdapter.getItemCount() > 5) {
                noMoreFooter.setVisibility(View.VISIBLE);
            }
            loadFailFooter.setVisibility(View.GONE);
            loadingFooter.setVisibility(View.GONE);
        } else if (state == STATE_LOADING) {
            noMoreFooter.setVisibility(View.GONE);
            loadFailFooter.setVisibility(View.GONE);
            loadingFooter.setVisibility(View.VISIBLE);
        }
        // Does nothing until setupCommentList has created headerFooterAdapter.
        addFooter(footerView);
        resetRefresh();
    }

    /**
     * Runs once from onCreateView. goodsInfo comes from the fragment arguments, so getArguments
     * must hold a "GoodsInfo" entry. commentCountView is taken from the activity's last nav
     * button, and fetchComments later parses its label.
     */
    private void initData(View view) {
        showcaseActivity = (ProductShowcaseActivity) getActivity();
        loginService = TaobaoHelper.getLogin();
        imageLoader = ImageLoader.getInstance();
        Bundle bundle = getArguments();
        goodsInfo = (GoodsInfo) bundle.getSerializable("GoodsInfo");
        initViews(view);
        commentCountView = showcaseActivity.getLastNavButton();
        ApiClient.reportEvent(getContext(), "seeComment", "comment", goodsInfo.goodsId + "-" + goodsInfo.taobaoId);
    }

    /**
     * Runs only for the first page that loads without failure. It wraps commentAdapter in a new
     * LRecyclerViewAdapter, and that is what makes addFooter, clearHeaders and the other wrapper
     * helpers take effect.
     */
    private void setupCommentList(PageData result) {
        firstLoad = false;
        commentAdapter.addComments(result.records);
        headerFooterAdapter = new LRecyclerViewAdapter(commentAdapter);
        recyclerView.setAdapter(headerFooterAdapter);
        // The result's commentCount is the total comment count, and 0 means there are no comments
        // to show.
        commentCount = result.commentCount;
        commentCountView.setText(formatCommentLabel(commentCount));
        commentAdapter.setReplyListener(new CommentAdapter.CommentReplyListener() {
            @Override
            public void onReply(CommentDraft comment, String hint) {
                // A goodsId of "0" marks an item closed to comments: reply taps show an alert
                // instead of opening the input.
                if (goodsInfo.goodsId.equals("0")) {
                    showAlertDialog("提示", "抱歉，该商品暂不开放评论。", "确定");
                    return;
                }
                // A logged-in user gets the reply target stored, a "回复：" hint, focus and the
                // keyboard; otherwise the login flow starts.
                if (loginService.isLogin()) {
                    pendingComment = comment;
                    commentEditText.setFocusable(true);
                    commentEditText.setFocusableInTouchMode(true);
                    commentEditText.setHint("回复：" + hint);
                    commentEditText.requestFocus();
                    CommonUtils.showKeyboard(getActivity());
                } else {
                    requireLogin();
                }
            }
        });

        // Paging does not use the list's own load-more; it runs from the scroll listener through
        // loadMoreIfAtBottom.
        recyclerView.setLoadMoreEnabled(false);
        if (result.commentCount == 0) { //显示无评论信息提示
            noCommentLayout.setVisibility(View.VISIBLE);
            if (goodsInfo.goodsId.equals("0")) {
                commentEditText.setFocusable(false);
                noCommentTextView.setText("抱歉，该商品暂不开放评论");
            }
        }
        // A goodsInfo.commentCount of -2 asks to jump to goodsInfo.commentId. The target position
        // is the record index plus one, so a match at record 2 scrolls to position 3, and no match
        // leaves position 0. The scroll runs 900 ms later on handler.
        if (goodsInfo.commentCount == -2) { //定位到指定评论的位置上
            int index = 0;
            for (int i = 0; i < result.records.size(); i++) {
                if (result.records.get(i).id == goodsInfo.commentId) {
                    index = i + 1;
                    break;
                }
            }
            final int lastIndex = index;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollToPosition(recyclerView, lastIndex);
                }
            }, 900);
        }
    }

    /**
     * 在后台线程获取评论数据，完成后在主线程执行 runnable
     */
    private void fetchComments(final Runnable runnable) {
        // Unless commentCount is -2, the count comes from the digits in the nav label: "评论(12)"
        // gives 12 and "评论(99+)" gives 99. A label with no digits gives -1, which forces a network
        // fetch.
        int count = 0;
        if (goodsInfo.commentCount != -2) {
            String buttonText = commentCountView.getText().toString();
            String number = CommonUtils.regexGroup(buttonText, "(\\d+)", 1);
            if (number.length() == 0) {
                number = "-1";
            }
            count = Integer.valueOf(number);
        }
        final int labelCount = count;
        new Thread(new Runnable() {
            @Override
            public void run() {
                needsCleanup = true;
                // The network is skipped only when the label shows 0 and the item is closed to
                // comments. A local empty page is built instead, with status NoMore, count 0 and
                // page 1.
                if (labelCount == 0 && goodsInfo.goodsId.equals("0")) {
                    Logger.logPrint("" + goodsInfo.goodsId + ".不获取评论信息----------->commentCount = " + goodsInfo.commentCount);
                    commentResult = new PageData();
                    commentResult.records = new ArrayList<ItemEntry>();
                    commentResult.status = TaskResult.NoMore;
                    commentResult.commentCount = 0;
                    commentResult.currentPage = 1;
                } else {
                    Logger.logPrint("需要联网获取评论信息----------->commentCount = " + goodsInfo.commentCount);
                    // The first request passes commentId so the server can include the targeted
                    // comment; later pages pass null.
                    if (firstLoad)
                        commentResult = ApiClient.loadComments(SubjectKind.goods, goodsInfo, goodsInfo.commentId, pageIndex);
                    else
                        commentResult = ApiClient.loadComments(SubjectKind.goods, goodsInfo, null, pageIndex);
                }
                // If the fragment has lost its activity, the result stays in commentResult and the
                // UI callback is dropped.
                Activity activity = getActivity();
                if (activity != null && needsCleanup) {
                    needsCleanup = false;
                    activity.runOnUiThread(runnable);
                }
            }
        }).start();
    }

    /**
     * A refresh after the first load resets to page 1 and empties the list, headers and footers
     * before fetching. On the first load there is nothing to clear, so that step is skipped.
     */
    private void requestComments(final boolean refresh) {
        if (refresh && !firstLoad) {
            pageIndex = 1;
            commentAdapter.getComments().clear();
            clearHeaders();
            clearFooters();
            notifyAdapterChanged();
            showcaseActivity.trackGoodsView();
        }
        fetchComments(new Runnable() {

            public void run() {
                List<ItemEntry> comments = commentResult.records;
                Logger.logPrint("ResultGoodsType.TaskExists----------->" + commentResult.status);
                // A TaskExists status ends the callback with no change to the UI.
                if (commentResult.status == TaskResult.TaskExists)
                    return;

                // The order of these checks matters. A NoMore page with null records ends paging
                // before the two failure checks, which handle any other null records by page: page
                // 1 shows the full-screen fail layout, and later pages show the fail footer.
                if (commentResult.status == TaskResult.NoMore && comments == null) {
                    Logger.logPrint("没有更多数据了----------->0");
                    updateFooterState(STATE_NO_MORE);
                    return;
                }
                if (comments == null && pageIndex == 1) { //刷新或第一次加载失败
                    Logger.logPrint("刷新或第一次加载失败----------->1");
                    loadFailLayout.setVisibility(View.VISIBLE);
                    resetRefresh();
                    return;
                }
                if (comments == null && pageIndex > 1) { //上拉加载更多失败了
                    Logger.logPrint("上拉加载更多失败了----------->2");
                    updateFooterState(STATE_LOAD_FAIL);
                    return;
                }

                // The first success builds the list. Later pages append only when they bring at
                // least one record, so an empty page changes nothing but the footer and page
                // number.
                if (firstLoad) {
                    Logger.logPrint("第一次加载----------->2");
                    setupCommentList(commentResult);
                } else if (comments != null && comments.size() >= 1) {  //如果有新增数据的话，更新
                    appendComments(commentResult);
                    if (refresh) {
                    }
                }
                // The footer is first set back to loading, and is switched to no-more below when
                // the response says the last page was reached.
                updateFooterState(STATE_LOADING);
                // The next request asks for the response's current page plus one; for example
                // currentPage 1 gives pageIndex 2.
                pageIndex = commentResult.currentPage;
                pageIndex++;
                resetRefresh();
                if (commentResult.status == TaskResult.NoMore) {
                    Logger.logPrint("没有更多数据了----------->3");
                    updateFooterState(STATE_NO_MORE);
                }
            }
        });
    }

    /**
     * Caps the shown number: 42 gives "评论(42)", while 150 gives "评论(99+)". fetchComments parses
     * this label back.
     */
    private String formatCommentLabel(int count) {
        String label = "评论(" + count + ")";
        if (count > 99)
            label = "评论(99+)";
        return label;
    }

    /**
     * Binds the input row, then the footers and the list; initRecyclerView also schedules the
     * first automatic refresh.
     */
    private void initViews(View view) {
        noCommentLayout = (RelativeLayout) view.findViewById(R.id.product_goods_comment_not_comment);
        noCommentTextView = (TextView) view.findViewById(R.id.product_goods_comment_not_comment_textView);
        sendButton = (Button) view.findViewById(R.id.product_goods_comment_send);
        commentEditText = (EditText) view.findViewById(R.id.product_goods_comment_editText);
        // Tapping the input only checks access: items closed to comments get an alert, and
        // logged-out users are sent to login.
        commentEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (goodsInfo.goodsId.equals("0")) {
                    showAlertDialog("提示", "抱歉，该商品暂不开放评论。", "确定");
                } else {
                    if (!loginService.isLogin()) {
                        requireLogin();
                    }
                }
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendComment();
            }
        });
        initFooter(view);
        initRecyclerView(view);
    }

    /**
     * Adds a later page to the list. The label is rewritten and the activity's tag cache removed
     * only when the server total has changed, for example from 12 to 13.
     */
    private void appendComments(PageData result) {
        commentAdapter.addComments(result.records);
        if (result.commentCount != commentCount) {
            commentCount = result.commentCount;
            commentCountView.setText(formatCommentLabel(commentCount));
            showcaseActivity.removeTagCache();
        }
    }

    /**
     * The text is URL-decoded first, because drafts hold URL-encoded content. On first use the
     * static filter is built from the non-empty lines of the asset word.txt. The method returns
     * true when the set returned for the text is non-empty, and logs each entry in that set.
     */
    private boolean containsSensitiveWord(String text) {
        text = CommonUtils.urlDecode(text);
        if (sensitiveWordFilter == null) {
            String sensitiveWordsString = CommonUtils.readAssetText(getContext(), "word.txt");
            String[] sensitiveWords = sensitiveWordsString.split("\n");
            ArrayList<com.e.a.a.a_2> words = new ArrayList<com.e.a.a.a_2>();
            for (int i = 0; i < sensitiveWords.length; i++) {
                String sensitiveWord = sensitiveWords[i];
                if (sensitiveWord.length() > 0)
                    words.add(new com.e.a.a.a_2(sensitiveWord));
            }
            sensitiveWordFilter = com.e.a.a_2.a(words);
        }
        Set<String> errorWordSet = sensitiveWordFilter.d(text);
        Iterator it = errorWordSet.iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            Logger.logPrint("关键字：" + key);
        }
        return (errorWordSet.size() > 0);
    }

    private void refreshComments() {
        requestComments(true);
    }

    /**
     * Runs autoRefresh on ptrLayout after the given delay, which goes through refreshHandler to
     * refreshComments.
     */
    private void autoRefreshDelayed(int delayMillis) {
        ptrLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                ptrLayout.autoRefresh();
            }
        }, delayMillis);
    }

    /**
     * Sets up a one-column grid with dividers and installs refreshHandler. The first load is an
     * automatic refresh 100 ms later; because firstLoad is still true then, it does not clear
     * anything.
     */
    private void initRecyclerView(View view) {
        ptrLayout = (PtrClassicFrameLayout) view.findViewById(R.id.product_goods_comment_ptr_layout);
        recyclerView = (LRecyclerView) view.findViewById(R.id.product_goods_comment_recyclerView);
        commentAdapter = new CommentAdapter(getActivity());
        layoutManager = RecyclerViewHelper.createGridLayoutManager(getContext(), 1);
        itemDecoration = new GridItemDecoration.Builder(getContext()).setHorizontal(com.github.jdsjlzx.R.dimen.dp_066).setVertical(com.github.jdsjlzx.R.dimen.dp_066).setColorResource(R.color.goods_listview_divider_color).build();
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setLayoutManager(layoutManager);
        ptrLayout.setLastUpdateTimeRelateObject(this);
        ptrLayout.setPtrHandler(refreshHandler);
        autoRefreshDelayed(100);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Every scroll-state change checks whether the list is at its end to load the next
                // page. After that, a pending scroll request is carried out once.
                super.onScrollStateChanged(recyclerView, newState);
                loadMoreIfAtBottom();
                if (pendingScroll) {
                    pendingScroll = false;
                    scrollToPosition(recyclerView, pendingPosition);
                }
            }
        });
    }

    private void loadMoreComments() {
        requestComments(false);
    }

    /**
     * Inflates one footer that holds the fail, no-more and loading views, and wires the retry taps
     * for both the footer and the full-screen fail layout.
     */
    private void initFooter(View view) {
        footerView = LayoutInflater.from(getContext()).inflate(R.layout.category_all_fragment_footer_layout, (ViewGroup) view.findViewById(android.R.id.content), false);
        loadFailFooter = footerView.findViewById(R.id.category_all_fragment_footer_load_fail_layout);
        loadFailFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry from the footer removes the footer and runs a load-more through
                // loadMoreHandler; with no network it shows the network-error dialog.
                if (DeviceNetwork.isNetworkConnected(getContext())) {
                    clearFooters();
                    ptrLayout.setPtrHandler(loadMoreHandler);
                    ptrLayout.autoLoadMore();
                } else {
                    showNetworkErrorDialog();
                }
            }
        });
        noMoreFooter = footerView.findViewById(R.id.category_all_fragment_footer_no_more_layout);
        loadingFooter = footerView.findViewById(R.id.category_all_fragment_footer_loading_layout);
        loadFailLayout = (RelativeLayout) view.findViewById(R.id.product_goods_comment_load_data_fail);
        loadFailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DeviceNetwork.isNetworkConnected(getContext())) {
                    // The full-screen retry first ends any refresh. If the layout still reports an
                    // auto refresh, the new autoRefresh is delayed by 300 ms; otherwise it starts
                    // at once.
                    ptrLayout.refreshComplete();
                    if (!ptrLayout.isAutoRefresh()) {
                        loadFailLayout.setVisibility(View.GONE);
                        ptrLayout.autoRefresh();
                    } else {
                        loadFailLayout.setVisibility(View.GONE);
                        ptrLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ptrLayout.autoRefresh();
                            }
                        }, 300);
                    }
                } else {
                    showNetworkErrorDialog();
                }
            }
        });
    }

    /**
     * Puts the refresh handler back, ends the refresh animation 500 ms later and redraws the list.
     */
    private void resetRefresh() {
        ptrLayout.setPtrHandler(refreshHandler);
        stopRefreshing();
        notifyAdapterChanged();
    }

    private void addFooter(View footerView) {
        if (headerFooterAdapter != null) {
            headerFooterAdapter.addFooterView(footerView);
        }
    }

    /**
     * Checks run in a fixed order before anything is sent: comments closed, then network, then
     * login, then empty text. Each failed check returns with no change to the input.
     */
    private void sendComment() {

        if (goodsInfo.goodsId.equals("0")) {
            showAlertDialog("提示", "抱歉，该商品暂不开放评论。", "确定");
            return;
        }
        if (!DeviceNetwork.isNetworkConnected(getContext())) {
            showAlertDialog("网络不可用", "回复失败，当前网络不可用。", "确定");
            return;
        }
        if (!loginService.isLogin()) {
            requireLogin();
            return;
        }
        final String content = commentEditText.getText().toString();
        if (content.length() == 0)
            return;

        // From here on the input is cleared, the keyboard hidden and the hint reset before the
        // result is known, so a failed post keeps the reply target but not the typed text.
        Toast.makeText(getContext(), "正在提交评论", Toast.LENGTH_LONG).show();
        commentEditText.setText("");
        hideKeyboard();
        commentEditText.setHint("点击输入回复内容");
        // Emoji are encoded, newlines become "///", and the result is URL-encoded; quoted text is
        // encoded the same way.
        String encodeText = CommonUtils.urlEncode(EmojiCodec.encodeEmoji(content).replace("\n", "///"));
        Session user = TaobaoHelper.getSession();
        String typeId = goodsInfo.goodsId;
        SubjectKind subjectKind = SubjectKind.goods;
        String typeName = goodsInfo.name;
        // A non-null pendingComment here comes from a reply tap, so the new draft carries its
        // quote id, nick, login id and encoded quote text.
        final CommentDraft replyTarget = pendingComment;
        // replyTarget keeps the original reply target so the failure paths can restore it for
        // another try.
        if (pendingComment == null) {
            pendingComment = new CommentDraft(typeId,
                    subjectKind, typeName,
                    user.avatarUrl, user.nick, encodeText, "", "", "", "");
        } else {
            String quoteText = CommonUtils.urlEncode(EmojiCodec.encodeEmoji(pendingComment.quoteContent).replace("\n", "///"));
            pendingComment = new CommentDraft(typeId,
                    subjectKind, typeName,
                    user.avatarUrl, user.nick, encodeText,
                    pendingComment.quoteId,
                    pendingComment.quoteNick, pendingComment.quoteLoginId, quoteText);
        }
        // The post works on its own draft: leaving the screen (onPause) clears pendingComment.
        final CommentDraft draft = pendingComment;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The word check runs on the background thread. If it matches, nothing is posted,
                // the reply target is restored and an alert is shown on the UI thread.
                if (containsSensitiveWord(draft.content)) {
                    pendingComment = replyTarget;
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showAlertDialog("提示", "回复内容有敏感字，禁止评论！", "确定");
                            }
                        });
                    }
                    return;
                }
                final String result = ApiClient.postComment(draft);

                // Success is judged by the response containing "success"; the activity is then
                // told to track the view and drop its tag cache.
                if (result.contains("success")) {
                    showcaseActivity.trackGoodsView();
                    showcaseActivity.removeTagCache();
                }

                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (result.contains("success")) {
                                noCommentLayout.setVisibility(View.GONE);
                                Toast.makeText(getContext(), "回复成功", Toast.LENGTH_LONG).show();
                                commentCount++;
                                String loginId = UserInfo.getUserLoginId(getContext());
                                // The new comment's id is taken from the "commentId" field of the
                                // response text. The new item uses the raised commentCount as its
                                // second value, "刚刚" as its time, and the decoded content and
                                // quote.
                                String commentIdText = CommonUtils.regexGroup(result, "commentId\":\"(\\d+)", 1);
                                int commentId = Integer.valueOf(commentIdText);
                                ItemEntry comment = new ItemEntry(commentId, commentCount, draft.nickName, draft.avatarUrl,
                                        "刚刚", loginId, CommonUtils.urlDecode(draft.content), CommonUtils.urlDecode(draft.quoteContent), draft.quoteNick);
                                // The new comment goes first in the list, the reply target is
                                // cleared and the list scrolls to the top.
                                commentAdapter.prependComment(comment);
                                pendingComment = null;
                                commentCountView.setText(formatCommentLabel(commentCount));
                                commentAdapter.notifyDataSetChanged();
                                RecyclerViewHelper.scrollToTop(layoutManager, recyclerView);
                            } else {
                                pendingComment = replyTarget;
                                Toast.makeText(getContext(), "回复失败", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
            }
        }).start();
    }

    private void addHeader(View headerView) {
        if (headerFooterAdapter != null) {
            headerFooterAdapter.addHeaderView(headerView);
        }
    }

    /**
     * A logged-in or already authorized user goes straight to login; otherwise the keyboard is
     * hidden and a confirm dialog asks first.
     */
    private void requireLogin() {
        if (loginService.isLogin() || AppConfig.isTaobaoAuthorized(getContext())) {
            openLogin();
        } else {
            hideKeyboard();
            showAlertDialog("提示", "需要登陆账户才能撰写评论，立即登陆？", "确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    openLogin();
                }
            }, "取消", null);
        }

    }

    /**
     * On success the cached loginService is fetched again so later isLogin checks use the new
     * session; failure does nothing.
     */
    private void openLogin() {
        TaobaoHelper.login(getActivity(), "ProductGoodsCommentFragment", true, false, new ItemClickListener() {
            @Override
            public void onSuccess(int position, UserInfo user) {
                loginService = TaobaoHelper.getLogin();
            }

            @Override
            public void onFailure(int position, String text) {

            }
        });

    }

    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0);
    }

    /**
     * Starts the next page only when the list is at the bottom and loadState is STATE_LOADING, so
     * after a failure or the last page scrolling loads nothing.
     */
    private void loadMoreIfAtBottom() {
        if (layoutManager != null && RecyclerViewHelper.isAtBottom(recyclerView)) {
            if (loadState == STATE_LOADING) {
                loadMoreComments();
            }
            Logger.logPrint("----------->已经到地步了");
        }

    }

    private void clearHeaders() {
        if (headerFooterAdapter != null) {
            headerFooterAdapter.removeHeaderAllView();
        }
    }

    /**
     * After 500 ms, both the pull layout and the list end their refresh, but only if the layout is
     * still refreshing.
     */
    private void stopRefreshing() {
        ptrLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ptrLayout.isRefreshing()) {
                    ptrLayout.refreshComplete();
                    recyclerView.refreshComplete(0);
                }
            }
        }, 500);
    }

    private void clearFooters() {
        if (headerFooterAdapter != null) {
            headerFooterAdapter.removeFooterAllView();
        }
    }

    private void notifyAdapterChanged() {
        if (headerFooterAdapter != null) {
            headerFooterAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The view is inflated once and reused. Android lets a view have only one parent, so a reused
     * view is removed from its old parent before it is returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.product_goods_comment_fragment, container, false);
            initData(rootView);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    /**
     * Leaving the screen drops any reply target or draft and hides the keyboard.
     */
    @Override
    public void onPause() {
        super.onPause();
        pendingComment = null;
        hideKeyboard();
    }

    /**
     * The plain input hint comes back only when no reply target is set.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (pendingComment == null)
            commentEditText.setHint("点击输入回复内容");
    }

}
