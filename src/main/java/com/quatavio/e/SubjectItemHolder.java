/*
 * Holder for one subject row: bind reads a SubjectInfo and sets the title, the image, the memo
 * text and which parts show. sortOrder serves both as the background drawable id and as the switch
 * that decides which extra views are hidden.
 */
package com.quatavio.e;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quatavio.f.ContentVisitor;
import com.quatavio.model.SubjectInfo;
import com.quatavio.shoppingguide.R;

public class SubjectItemHolder extends BaseViewHolder {
    private LinearLayout layout;
    private TextView title;
    private ImageView logo;
    private TextView memoInPic;
    private TextView memo;
    private LinearLayout seeDetailLayout;

    private ImageLoader imageLoader;

    public SubjectItemHolder(View itemView) {
        super(itemView);

        // Views are looked up once here and reused by every bind of the recycled row.
        layout = (LinearLayout) itemView.findViewById(R.id.subject_item_view_layout);
        title = (TextView) itemView.findViewById(R.id.subject_item_view_title);
        logo = (ImageView) itemView.findViewById(R.id.subject_item_view_logo);
        memoInPic = (TextView) itemView.findViewById(R.id.subject_item_view_memo_in_pic);
        memo = (TextView) itemView.findViewById(R.id.subject_item_view_memo);
        seeDetailLayout = (LinearLayout) itemView.findViewById(R.id.subject_item_view_see_detail_layout);

        imageLoader = ImageLoader.getInstance();
    }

    /**
     * 绑定数据
     *
     * @param item 数据
     */
    @Override
    public void bind(ContentVisitor item) {
        SubjectInfo subjectInfo = (SubjectInfo) item;

        // memo must be non-null, since length() is called on it; an empty memo hides both memo
        // views.
        if (subjectInfo.memo.length() == 0) {
            memoInPic.setVisibility(View.GONE);
            memo.setVisibility(View.GONE);
        } else {
            memoInPic.setVisibility(View.VISIBLE);
            memo.setVisibility(View.VISIBLE);
        }


        // sortOrder is applied as a drawable id, then compared below against two selector
        // drawables.
        layout.setBackgroundResource(subjectInfo.sortOrder);
        // Reset to visible on each bind, because a recycled holder may still carry the GONE state
        // from another row.
        seeDetailLayout.setVisibility(View.VISIBLE);
        // Normal rows hide the see-detail area; link rows keep it but hide the memo over the
        // picture. This runs after the empty-memo check and overrides it.
        if (subjectInfo.sortOrder == R.drawable.subject_normal_item_selector) {
            seeDetailLayout.setVisibility(View.GONE);
        } else if (subjectInfo.sortOrder == R.drawable.subject_link_item_selector) {
            memoInPic.setVisibility(View.GONE);
        }


        title.setText(subjectInfo.title);
        imageLoader.displayImage(subjectInfo.showImage, logo);
        // Tags are stripped with a non-greedy match, so "<b>Sale</b> today" becomes "Sale today";
        // the memo view below gets the raw text.
        memoInPic.setText(subjectInfo.memo.replaceAll("<.*?>", ""));
        memo.setText(subjectInfo.memo);

    }
}
