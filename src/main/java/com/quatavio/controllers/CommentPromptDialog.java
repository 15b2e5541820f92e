/*
 * Shows a dialog listing comment replies taken from AppInfo. The title counts the unread ones, and
 * tapping a row opens that reply's goods page and marks it read. show fetches the comments, builds
 * the dialog through showComments, then purges expired records. showComments counts unread items
 * and hands the RecyclerView from createContentView to a CustomDialog.Builder. The adapter's click
 * handler later reads and rewrites that builder's title view, so the builder must have been shown,
 * which creates the title view, before any row is clicked. Read state lives on each Comment object
 * and is also recorded through MessageRecordUtils, keyed by comment id.
 */
package com.quatavio.controllers;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quatavio.d.ContentType;
import com.quatavio.d.SubjectKind;
import com.quatavio.e.ViewCacheHolder;
import com.quatavio.model.AppInfo;
import com.quatavio.model.Comment;
import com.quatavio.model.GoodsInfo;
import com.quatavio.others.DividerItemDecoration;
import com.quatavio.util.CommonUtils;
import com.quatavio.util.MessageRecordUtils;
import com.quatavio.util.Navigator;
import com.quatavio.util.RichTextHelper;
import com.quatavio.shoppingguide.R;

import java.util.ArrayList;
import java.util.List;

public class CommentPromptDialog {

    protected RecyclerView recyclerView;
    protected DividerItemDecoration divider;
    protected CommentAdapter adapter;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Kept so row clicks can reach the title view that show() creates; it is assigned in
     * showComments before the dialog appears.
     */
    private CustomDialog.Builder dialogBuilder;

    public static void show(Activity activity) {
        List<Comment> comments = AppInfo.getComments();
        CommentPromptDialog prompt = new CommentPromptDialog();
        prompt.showComments(activity, comments);
        // Dialog.show does not block, so this purge runs while the dialog is already on screen,
        // using the info record suffix.
        MessageRecordUtils.purgeExpiredRecord(activity, MessageRecordUtils.INFO_RECORD_SUFFIX);
    }

    public void showComments(final Activity activity, List<Comment> comments) {
        // A null or empty list returns without a dialog, but a non-empty list in which every
        // comment is read still shows, titled with a count of 0.
        if (comments == null || comments.size() <= 0) {
            return;
        }
        // Counted once here; later changes come only from the click handler, which decrements the
        // number parsed back out of the title.
        int unreadCount = 0;
        for (Comment comment : comments) {
            if (!comment.read) unreadCount++;
        }
        View contentView = createContentView(activity, comments);
        // The positive button has no listener, so clicking it only dismisses, because
        // cancelOnTouchOutside keeps its default of true.
        dialogBuilder = new CustomDialog.Builder(activity).
                setTitle("您有(" + unreadCount + ")新回复").
                setPositiveButton("关闭", null);
        dialogBuilder.setCustomView(contentView);
        dialogBuilder.show();
    }

    public View createContentView(final Activity activity, List<Comment> comments) {
        // Inflated without a parent; CustomDialog later adds it to its content container with
        // fill-width, wrap-height params.
        View view = LayoutInflater.from(activity).inflate(R.layout.new_comment_prompt, null);
        recyclerView = (RecyclerView) view.findViewById(R.id.new_comment_prompt_recyclerView);
        divider = new DividerItemDecoration(activity, GridLayoutManager.VERTICAL, 2, ContextCompat.getColor(activity, R.color.subject_listview_divider_color));
        recyclerView.removeItemDecoration(divider);
        recyclerView.addItemDecoration(divider);
        // A single-column grid, so the rows stack like a vertical list.
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 1);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CommentAdapter(activity, comments);
        recyclerView.setAdapter(adapter);
        return view;
    }

    /**
     * Binds each Comment to a row; it uses the outer imageLoader and dialogBuilder, so it only
     * works as an inner instance of a prompt that has been shown.
     */
    public class CommentAdapter extends RecyclerView.Adapter {
        LayoutInflater inflater = null;
        Activity activity = null;
        List<Comment> items = null;

        public CommentAdapter(Activity activity, List<Comment> items) {
            this.activity = activity;
            this.items = items;
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * onCreateViewHolder and onBindViewHolder only delegate here and to bindItem.
         */
        public ViewCacheHolder createItemView(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.new_comment_prompt_item, parent, false);
            ViewCacheHolder holder = new ViewCacheHolder(view);
            return holder;
        }

        public void bindItem(ViewCacheHolder holder, int position) {
            final Comment comment = this.items.get(position);
            RelativeLayout layout = (RelativeLayout) holder.findView(R.id.new_comment_prompt_item);
            RoundAngleImageView logoImgView = (RoundAngleImageView) holder.findView(R.id.new_comment_prompt_item_logo);
            imageLoader.displayImage(comment.avatarUrl, logoImgView);

            TextView nickname = (TextView) holder.findView(R.id.new_comment_prompt_item_nickname);
            // The nickname is parsed as HTML, so markup in it is rendered rather than shown as
            // text.
            nickname.setText(Html.fromHtml(comment.nickname));

            TextView time = (TextView) holder.findView(R.id.new_comment_prompt_item_time);
            time.setText(comment.time);

            TextView topicTitleTextView = (TextView) holder.findView(R.id.new_comment_prompt_item_quoted_content);
            // Builds HTML with the subject title in blue inside 《》, a line break, then the quoted
            // content; RichTextHelper renders it into the text view.
            String message = "我在<font color='blue'>《" + comment.subjectTitle + "》</font>回复了：<br/>" + comment.quotedContent;
            RichTextHelper richTextHelper = new RichTextHelper(activity, message, topicTitleTextView);
            richTextHelper.loadHtml(true);

            TextView contentTextView = (TextView) holder.findView(R.id.new_comment_prompt_item_reply_content);
            RichTextHelper replyTextHelper = new RichTextHelper(activity, comment.replyContent, contentTextView);
            replyTextHelper.loadHtml(true);

            final View badge = holder.findView(R.id.new_comment_prompt_item_badge);
            // Visibility is set on every bind because holders are recycled, and a row reused from
            // an unread comment must not keep its badge.
            if (comment.read)
                badge.setVisibility(View.GONE);
            else
                badge.setVisibility(View.VISIBLE);
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only goods comments navigate; other kinds are just marked read. The
                    // GoodsInfo carries the goods id, the comment id, commentCount -2, the Goods
                    // content type and an empty list.
                    if (comment.subjectKind == SubjectKind.goods) {
                        GoodsInfo goods = new GoodsInfo();
                        goods.commentCount = -2;
                        goods.objectType = ContentType.Goods;
                        goods.goodsId = comment.goodsId;
                        goods.commentId = comment.id;
                        Navigator.openGoodsInfo(activity, goods, new ArrayList<GoodsInfo>());
                    }
                    // Marking read happens once per comment: the flag flips in memory, the badge
                    // hides and the id is recorded, so later clicks on the same row do not
                    // decrement the title again.
                    if (!comment.read) {
                        comment.read = true;
                        badge.setVisibility(View.GONE);
                        String commentId = String.valueOf(comment.id);
                        MessageRecordUtils.addRecord(activity, commentId, MessageRecordUtils.INFO_RECORD_SUFFIX);
                        // the unread count is read back from the dialog title
                        String matched = CommonUtils.regexGroup(dialogBuilder.getTitleView().getText().toString(), "\\d+", 0);
                        // An empty match, such as after the all-read title, leaves the title
                        // unchanged.
                        if (matched.length() > 0) {
                            int unreadCount = Integer.valueOf(matched);
                            --unreadCount;
                            if (unreadCount == 0)
                                dialogBuilder.getTitleView().setText("全部消息已读");
                            else
                                dialogBuilder.getTitleView().setText("您有(" + unreadCount + ")新回复");
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            bindItem((ViewCacheHolder) viewHolder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return createItemView(viewGroup, viewType);
        }

    }
}
