/*
 * Builds a subject header showing a title, a logo image and an optional rich-text memo. The
 * constructor only stores the activity. setHeader prepares the image loader, inflates the layout
 * into this view and hands it to bindHeader, which fills in the views.
 */
package com.quatavio.controllers.view;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quatavio.apps.YXApplication;
import com.quatavio.shoppingguide.R;
import com.quatavio.util.Navigator;
import com.quatavio.util.RichTextHelper;

public class SubjectHeaderView extends RelativeLayout {

    Activity activity;
    private ImageView logoView;
    private TextView titleView;
    private TextView memoView;
    private String subtitle;
    private ImageLoader imageLoader;
    private View headerView = null;

    public SubjectHeaderView(Activity contextActivity) {
        super(contextActivity);
        activity = contextActivity;
    }

    /**
     * memo must be non-null. An empty memo hides its view; otherwise it is rendered as HTML
     * through RichTextHelper, and only URL-type link clicks are passed to
     * Navigator.openUrlOrFunction.
     */
    private void bindHeader(View layout, String title, String memo, String logoUrl) {
        titleView = (TextView) layout.findViewById(R.id.subject_header_title);
        titleView.setText(title);

        logoView = (ImageView) layout.findViewById(R.id.subject_header_logo);
        imageLoader.displayImage(logoUrl, logoView);

        memoView = (TextView) layout.findViewById(R.id.subject_header_memo);
        if (memo.length() == 0) {
            memoView.setVisibility(GONE);
        } else {
            RichTextHelper helper = new RichTextHelper(activity, memo, memoView);
            helper.loadHtml(false);
            helper.setLinkClickListener(new RichTextHelper.OnLinkClickListener() {
                @Override
                public void onClick(RichTextHelper.ClickType type, String link) {
                    // Clicks of any other type are ignored.
                    if (type == RichTextHelper.ClickType.URL_TYPE) {
                        Navigator.openUrlOrFunction(activity, link);
                    }
                }
            });
        }
    }

    /**
     * YXApplication.initImages runs before ImageLoader.getInstance() is fetched and before bindHeader uses
     * imageLoader.
     */
    public void setHeader(String title, String memo, String logoUrl) {
        YXApplication.initImages(activity);
        imageLoader = ImageLoader.getInstance();

        // Inflation waits until this call, so the view stays empty until setHeader runs.
        headerView = inflate(activity, R.layout.subject_header_title_picture, SubjectHeaderView.this);
        bindHeader(headerView, title, memo, logoUrl);
    }
}
