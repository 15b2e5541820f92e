/*
 * Feeds a RecyclerView with comment rows from an in-memory list that callers grow with addComments
 * or prependComment. onCreateViewHolder inflates one row layout into a ViewCacheHolder, and
 * onBindViewHolder fills it from the ItemEntry at that position: avatar, nickname, time, rich-text
 * body and an optional quote block. Link taps go to Navigator and image taps open a picture
 * dialog. Reply taps build a CommentDraft and hand it to the registered CommentReplyListener. List
 * changes made here are not announced to the RecyclerView, so whoever changes the list must call
 * the notify methods.
 */
package com.quatavio.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quatavio.controllers.RoundAngleImageView;
import com.quatavio.controllers.ShowPicDialog;
import com.quatavio.e.ViewCacheHolder;
import com.quatavio.model.CommentDraft;
import com.quatavio.model.ItemEntry;
import com.quatavio.others.HtmlImageGetter;
import com.quatavio.shoppingguide.R;
import com.quatavio.util.CommonUtils;
import com.quatavio.util.Navigator;
import com.quatavio.util.RichTextHelper;
import com.quatavio.util.TaobaoHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for comment rows. Every row uses one layout and one holder type. The row body HTML comes
 * from item.content and a quoted reply from item.quoteContent and item.quoteNickname.
 */
public class CommentAdapter extends RecyclerView.Adapter {
    /**
     * Backing list for every position; getComments returns this same list object, so changes made
     * through it change what the adapter shows.
     */
    private List<ItemEntry> comments = new ArrayList<ItemEntry>();
    protected Activity activity;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;

    /**
     * Stays null until setReplyListener is called; while null, reply and quote taps do nothing
     * because dispatchReply checks it first.
     */
    private CommentReplyListener replyListener;

    /**
     * Returns the entries of allstrings in their order, minus every entry that equals one in
     * exceptStrings; duplicates that are not excluded are kept. Example: [a, b, a] minus [b] gives
     * [a, a].
     */
    private List<String> excludeStrings(List<String> allstrings, List<String> exceptStrings) {
        List<String> result = new ArrayList<String>();
        for (int i = 0; i < allstrings.size(); i++) {
            String candidate = allstrings.get(i);
            if (!exceptStrings.contains(candidate)) {
                result.add(candidate);
            }
        }
        return result;
    }

    /**
     * The draft always quotes this comment itself: its id, its nickname with HTML tags stripped,
     * its raw content and its login ID. Only the second argument changes between callers; it is
     * tag-stripped and passed as the quote message, e.g. "<b>Ann</b>" becomes "Ann".
     */
    private void dispatchReply(ItemEntry item, String nickname) {
        if (replyListener != null) {
            CommentDraft draft = new CommentDraft();
            draft.quoteId = String.valueOf(item.id);
            draft.quoteNick = item.nickname.replaceAll("<[^>]*>", "");
            draft.quoteContent = item.content;
            draft.quoteLoginId = item.userLoginId;

            String text = nickname.replaceAll("<[^>]*>", "");
            replyListener.onReply(draft, text);
        }
    }

    /**
     * Position must be within 0..size-1, or List.get throws IndexOutOfBoundsException.
     */
    public ItemEntry getComment(int position) {
        return comments.get(position);
    }

    public CommentAdapter(Activity activity) {
        this.activity = activity;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        comments = new ArrayList<ItemEntry>();
        imageLoader = ImageLoader.getInstance();
    }

    /**
     * viewType is ignored, so every row inflates comment_item; attachToRoot false lets the
     * RecyclerView attach the view itself while still applying the parent's layout params.
     */
    public ViewCacheHolder createCommentHolder(ViewGroup parent, int viewType) {
        View convertView = inflater.inflate(R.layout.comment_item, parent, false);
        return new ViewCacheHolder(convertView);
    }

    public List<ItemEntry> getComments() {
        return comments;
    }

    public void setReplyListener(CommentReplyListener replyListener) {
        this.replyListener = replyListener;
    }

    /**
     * Inserts at index 0 and shifts every existing row down by one, so the old position 0 is now
     * at 1.
     */
    public void prependComment(ItemEntry item) {
        comments.add(0, item);
    }

    /**
     * Holders are recycled, so the reply button, the placeholder and the quote block get their
     * visibility set on both branches and do not keep the previous row's state.
     */
    public void bindCommentHolder(ViewCacheHolder holder, int position) {
        final ItemEntry item = comments.get(position);

        RoundAngleImageView logo = (RoundAngleImageView) holder.findView(R.id.comment_item_logo);
        TextView nickname = (TextView) holder.findView(R.id.comment_item_nickname);
        TextView time = (TextView) holder.findView(R.id.comment_item_time);
        TextView floor = (TextView) holder.findView(R.id.comment_item_floor);
        TextView content = (TextView) holder.findView(R.id.comment_item_content);

        TextView quotedContent = (TextView) holder.findView(R.id.comment_item_quoted_content);
        Button reply = (Button) holder.findView(R.id.comment_item_reply);
        View placeholderView = holder.findView(R.id.comment_item_placeholder_view);

        // item.userLoginId must not be null, since equals is called on it.
        if (item.userLoginId.equals("0")) {//评论不能回复
            reply.setVisibility(View.GONE);
            placeholderView.setVisibility(View.VISIBLE);
        } else {//楼主和评论回复
            reply.setVisibility(View.VISIBLE);
            placeholderView.setVisibility(View.GONE);
        }

        imageLoader.displayImage(item.avatarUrl, logo);//item.avatarUrl是头像图片
        // The nickname is parsed as HTML, so any markup in it renders instead of showing as tags.
        nickname.setText(Html.fromHtml(item.nickname));//昵称
        time.setText(item.time);//发表时间

        // Indexes 1 to 3 get their own fixed labels; any other value, including 0, becomes the
        // number followed by the floor suffix, e.g. 7 shows "7楼".
        if (item.index == 1) {
            floor.setText("沙发");
        } else if (item.index == 2) {
            floor.setText("板凳");
        } else if (item.index == 3) {
            floor.setText("地板");
        } else {
            floor.setText(item.index + "楼");
        }
        floor.setVisibility(View.GONE);

        // Declared final because the image-click branch below reads richText.getDisplayHtml()
        // later, when the user taps.
        final RichTextHelper richText = new RichTextHelper(activity, item.content, content);
        richText.loadHtml(true);
        richText.setLinkClickListener(new RichTextHelper.OnLinkClickListener() {
            @Override
            public void onClick(RichTextHelper.ClickType type, String text) {
                if (type == RichTextHelper.ClickType.URL_TYPE) {
                    // URL taps pass the raw link text to Navigator, which decides whether it is a
                    // page or an in-app function.
                    Navigator.openUrlOrFunction(activity, text);
                } else if (type == RichTextHelper.ClickType.IMAGE_TYPE) {//点击图片放大显示
                    // Builds the gallery from every <img src='...'> in the displayed HTML after
                    // removing "_WxH" markers such as "_200x200". URLs in
                    // HtmlImageGetter.failedUrls are then dropped, and the dialog opens at the
                    // entry containing the clicked image.
                    String targetPic = TaobaoHelper.replaceImageSize(text, 1);
                    List<String> picUrls = CommonUtils.regexFindAll(richText.getDisplayHtml().replaceAll("_\\d+x\\d+.*?", ""), "<img src='(.*?)'", 1);
                    picUrls = excludeStrings(picUrls, HtmlImageGetter.failedUrls);
                    int index = ShowPicDialog.findIndexContaining(picUrls, targetPic);
                    ShowPicDialog.showPics(activity, picUrls, imageLoader, index);
                }
            }

        });

        // The quote block shows only for a non-empty quoteContent and must be hidden otherwise for
        // recycled rows. Tapping it replies to the quoted author (item.quoteNickname); the reply button
        // replies to the comment's own author (item.nickname).
        if (item.quoteContent.length() > 0) {
            quotedContent.setVisibility(View.VISIBLE);
            // For nickname Ann and content Hi the HTML is "<u><font color='blue'>Ann</font></u>
            // 的回复：<br/>Hi", an underlined blue name, a fixed label, a line break, then the quote.
            String quoteHtml = "<u><font color='blue'>" + item.quoteNickname + "</font></u>" + " 的回复：<br/>"
                    + item.quoteContent;
            RichTextHelper quoteHelper = new RichTextHelper(activity, quoteHtml,
                   quotedContent);
            quoteHelper.loadHtml(true);
            quotedContent.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dispatchReply(item, item.quoteNickname);
                }
            });
        } else {
            quotedContent.setVisibility(View.GONE);
        }

        // The listener is replaced on every bind, so it always refers to the item now shown in
        // this row.
        reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchReply(item, item.nickname);
            }
        });
    }

    /**
     * 新增数据
     */
    public void addComments(List<ItemEntry> newlist) {
        // Appends at the end, so the positions of existing rows stay the same.
        comments.addAll(newlist);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return comments == null ? 0 : comments.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCommentHolder((ViewCacheHolder) holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the base default, so every row has the same view type and all rows share one
        // holder pool.
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCommentHolder(parent, viewType);
    }

    /**
     * Receives the draft built by dispatchReply and the tag-stripped nickname that the reply
     * addresses.
     */
    public interface CommentReplyListener {
        void onReply(CommentDraft commentDraft, String quoteMessage);
    }

}
