/*
 * Builds the home list header: an auto-rolling picture banner, a rotating notice strip, a random
 * tip line and an optional template section. initView inflates the layout and routes banner clicks
 * through bannerList, which setData fills along with the pager adapter. startNoticeTimer creates a
 * ViewFlipper and a java.util.Timer whose ticks post flipNotice to the UI thread. flipNotice moves
 * noticeIndex forward through addNoticeView, which appends the next notice and trims the oldest
 * one. setTemplateData and setTipsTextView set the remaining sections independently.
 */
package com.quatavio.controllers.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.jude.rollviewpager.OnItemClickListener;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.hintview.ColorPointHintView;
import com.quatavio.adapter.LoopBannerAdapter;
import com.quatavio.controllers.CustomDialog;
import com.quatavio.model.ExtraInfo;
import com.quatavio.model.NavigationTarget;
import com.quatavio.model.TopPictureInfo;
import com.quatavio.shoppingguide.R;
import com.quatavio.util.CommonUtils;
import com.quatavio.util.Logger;
import com.quatavio.util.Navigator;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HomeHeaderView extends RelativeLayout {

    private View headerView = null;
    private RollPagerView rollPagerView;
    private TextView tipsTextView;
    private View dividerLine;
    private Activity activity = null;
    private ImageLoader imageLoader = null;
    private List<TopPictureInfo> bannerList = null;
    private TimerTask noticeTask = null;
    private Timer noticeTimer = null;
    private ViewFlipper noticeFlipper = null;
    /**
     * Index into the notices list of the item most recently added to the flipper, which is the one
     * showing after showNext. The notice click handler reads it.
     */
    private int noticeIndex = 0;
    private TemplateHeaderView templateHeaderView = null;

    public HomeHeaderView(Activity contextActivity) {
        super(contextActivity);
        initView(contextActivity);
    }

    public HomeHeaderView(Activity contextActivity, AttributeSet attrs) {
        super(contextActivity, attrs);
        initView(contextActivity);
    }

    public HomeHeaderView(Activity contextActivity, AttributeSet attrs, int defStyle) {
        super(contextActivity, attrs, defStyle);
        initView(contextActivity);
    }

    private void addNoticeView(final Activity activity, int oldIndex, int pointer, final List<ExtraInfo> notices) {
        View layout = activity.getLayoutInflater().inflate(R.layout.announcement_notice_item, null);
        TextView noticeView = (TextView) layout.findViewById(R.id.announcement_notice_item_textView);

        // Wraps the requested index: stepping forward past the end returns to 0, and stepping
        // backward below 0 goes to the last item. With three notices and noticeIndex 2, flipNotice
        // asks for 3 and gets 0.
        if (oldIndex < pointer && pointer > notices.size() - 1) {
            pointer = 0;
        } else if (oldIndex > pointer && pointer < 0) {
            pointer = notices.size() - 1;
        }

        noticeView.setText(notices.get(pointer).name);
        noticeView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The handler reads noticeIndex at click time rather than the pointer this view
                // was built with; once the flip to this view has happened, both refer to the
                // notice on screen.
                ExtraInfo info = notices.get(noticeIndex);
                // A non-empty memo wins and opens a dialog with that memo as its message.
                // Otherwise only http links open a page, and a notice with neither does nothing on
                // click.
                if (info.memo.length() > 0) {
                    showAnnouncementDialog(activity, info.name, info.memo, info.link);
                } else if (info.link.startsWith("http")) {
                    Navigator.openWebPageInSelf(activity, info.link);
                }
            }
        });

        // Keeps the flipper to at most two children, the one on screen and the one being added, by
        // dropping the oldest before appending at the end.
        if (noticeFlipper.getChildCount() > 1) {
            noticeFlipper.removeViewAt(0);
        }
        noticeFlipper.addView(layout, noticeFlipper.getChildCount());
        noticeIndex = pointer;
    }

    private void flipNotice(Activity activity, List<ExtraInfo> notices) {
        // Always steps forward by one. Because noticeIndex starts at 0, with three notices the
        // first tick shows notice 1, then 2, then 0.
        addNoticeView(activity, noticeIndex, noticeIndex + 1, notices);

        // The animations are set before showNext, so the new notice enters and the old one leaves
        // using the bottom-to-top pair.
        noticeFlipper.setInAnimation(activity, R.anim.in_bottomtop);
        noticeFlipper.setOutAnimation(activity, R.anim.out_bottomtop);
        noticeFlipper.showNext();
    }

    public void resumeRolling() {
        rollPagerView.resume();
    }

    public void setTemplateData(int viewTemplateProductSort, List<NavigationTarget> templates, int showTemplateTagTitle) {
        // Only a value of 0 shows the template section. Any other value hides it with GONE and
        // leaves its banners untouched.
        if (viewTemplateProductSort == 0) {
            templateHeaderView.setVisibility(View.VISIBLE);
            templateHeaderView.setBanners(activity, templates, showTemplateTagTitle);
        } else {
            templateHeaderView.setVisibility(View.GONE);
        }
    }

    public void initView(Activity contextActivity) {
        activity = contextActivity;

        imageLoader = ImageLoader.getInstance();
        headerView = inflate(contextActivity, R.layout.category_all_fragment_header, this);
        rollPagerView = ((RollPagerView) headerView.findViewById(R.id.category_all_fragment_header_rollPagerView));
        tipsTextView = ((TextView) headerView.findViewById(R.id.category_all_fragment_header_tips_textView));
        dividerLine = headerView.findViewById(R.id.category_all_fragment_header_divider_line);
        templateHeaderView = (TemplateHeaderView) headerView.findViewById(R.id.category_all_fragment_header_templateHeaderView);

        //设置 hintview
        ColorPointHintView colorPointHintView = new ColorPointHintView(contextActivity, ContextCompat.getColor(contextActivity,R.color.point_color_selected),
                ContextCompat.getColor(contextActivity,R.color.point_color_unselected));

        rollPagerView.setHintView(colorPointHintView);
        rollPagerView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // setData must have run before any click, because position indexes bannerList
                // directly.
                TopPictureInfo pictureInfo = bannerList.get(position);
                Logger.logPrint("pictureInfo = " + pictureInfo.toString());
                Navigator.openItemRef(contextActivity, pictureInfo);
            }
        });
    }

    protected void showAnnouncementDialog(Activity activity, String title, String message, final String link) {
        // By default the dialog has a single positive button with no click listener. An http link
        // turns the positive button into one that opens the link through Navigator, and moves the
        // plain button to the negative side.
        CustomDialog.Builder builder = new CustomDialog.Builder(getContext())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("确定", null);
        if (link != null && link.startsWith("http")) {
            builder.setPositiveButton("查看详细", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Navigator.openWebPageInSelf(activity, link);
                }
            });
            builder.setNegativeButton("确定", null);
        }
        builder.show();
    }

    //"加载公告"
    public void startNoticeTimer(final Activity activity, final List<ExtraInfo> notices, long interval) {
        // A second call replaces the running timer instead of adding another thread.
        if (noticeTimer != null) {
            noticeTimer.cancel();
        }
        FrameLayout noticeFrame = (FrameLayout) findViewById(R.id.category_all_fragment_header_notice);
        // A null or empty list hides both the notice frame and its divider, and starts no timer.
        if (notices != null && notices.size() > 0) {
            View noticeLayout = activity.getLayoutInflater().inflate(R.layout.announcement_notice_layout, null);
            noticeFlipper = (ViewFlipper) noticeLayout.findViewById(R.id.announcement_notice_layout_viewFlipper);
            noticeFrame.addView(noticeLayout);

            // The timer's task runs on the timer's own background thread, so all view work is
            // posted to the UI thread below.
            final Timer timer = new Timer();
            noticeTask = new TimerTask() {
                @Override
                public void run() {
                    // Once the activity finishes, the timer ends its thread and lets it go.
                    if (activity.isFinishing()) {
                        timer.cancel();
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            flipNotice(activity, notices);
                            // One notice needs no rotation, so the timer stops after the first
                            // flip.
                            if (notices.size() == 1) {
                                timer.cancel();
                            }
                        }
                    });
                }
            };

            noticeTimer = timer;
            // A delay of 0 makes the first notice appear at once. Later flips follow every
            // interval milliseconds.
            timer.schedule(noticeTask, 0, interval);
        } else {
            noticeFrame.setVisibility(View.GONE);
            dividerLine.setVisibility(View.GONE);
        }
    }

    //"大轮播图"模块
    public void setData(List<TopPictureInfo> banners) {
        // The same list is kept for the click listener, so a banner position maps to the list the
        // adapter was given.
        bannerList = banners;
        rollPagerView.setAdapter(new LoopBannerAdapter(rollPagerView, banners, imageLoader));
        // banners must be non-null. A play delay of 0 stops auto-play for a single image; otherwise
        // the banner advances every 5000 ms.
        if (banners.size() == 1) { //当有一张图片时，禁止滚动
            rollPagerView.setPlayDelay(0);
        } else {
            rollPagerView.setPlayDelay(5000);
        }
    }

    public void pauseRolling() {
        rollPagerView.pause();
    }

    public void setTipsTextView(int type) {
        // Type 4 picks a random line from the coupon tips array. Every other type uses the goods
        // tips array.
        if (type == 4) { //优惠tips数组
            String[] tipContent = activity.getResources().getStringArray(R.array.tipsCouponList);
            tipsTextView.setText(CommonUtils.randomElement(tipContent));
        } else {
            String[] tipContent = activity.getResources().getStringArray(R.array.tipsGoodsList); //好货tips数组
            tipsTextView.setText(CommonUtils.randomElement(tipContent));
        }
    }
}
