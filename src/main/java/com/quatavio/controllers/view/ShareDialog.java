/*
 * A bottom share board built on the com.umeng.socialize share-board types. setShareItems inflates
 * the board layout and builds a second ShareDialog with the ShareDialog style, which is the window
 * actually shown. showShareBoard then adds the layout to that inner dialog and slides it up. The
 * grid adapter turns each channel into an icon and a label; tapping either reports the choice to
 * the listener from setShareListener and closes the board. Cancel, a tap on the root frame and the
 * back key also close it, reporting (null, null). setShareItems or setShareItemArray must run
 * before showShareBoard, since they create contentView, contentLayout and the inner dialog.
 */
package com.quatavio.controllers.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.socialize.shareboard.SocializeImageView;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.quatavio.e.ViewHolderUtil;
import com.quatavio.shoppingguide.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShareDialog extends Dialog {

    private ShareBoardlistener shareListener;
    private Context context;
    /**
     * The inner dialog that is shown and dismissed. This outer instance only builds and holds it.
     */
    private ShareDialog shareDialog;
    /**
     * True while the closing slide runs, so repeated cancel, back or selection taps start only one
     * dismissal.
     */
    private boolean animating;
    private LinearLayout contentLayout;
    private View contentView;

    private boolean shown = false;

    private class ShareMenuAdapter extends BaseAdapter {
        LayoutInflater inflater = null;
        private Context context;
        /**
         * Filled in the constructor in the same order as shareChannels, one entry per channel from
         * its a() call, so a grid position selects both.
         */
        private List<com.umeng.socialize.shareboard.e> menuItems = new ArrayList<>();
        private ShareBoardlistener listener;
        private List<com.umeng.socialize.b.c> shareChannels;

        public ShareMenuAdapter(Context c, List<com.umeng.socialize.b.c> shareList) {
            context = c;
            shareChannels = shareList;
            inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            for (com.umeng.socialize.b.c share : shareChannels) {
                menuItems.add(share.a());
            }
        }

        public void setListener(ShareBoardlistener listener) {
            this.listener = listener;
        }

        @Override
        public int getCount() {
            return shareChannels.size();
        }

        @Override
        public Object getItem(int position) {
            // Clicks are handled by listeners on each cell's views, so getItem and getItemId
            // return fixed values instead of looking items up.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell is reused as it is. Its icon, label and listeners are all reset
            // below for the new position.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.share_layout_view_menu_item, parent, false);
            }

            final com.umeng.socialize.shareboard.e item = menuItems.get(position);

            SocializeImageView iconView = (SocializeImageView) ViewHolderUtil.findView(convertView, R.id.share_layout_view_menu_item_image_view);
            iconView.setImageResource(com.umeng.socialize.c.b.a(context, "drawable", item.c_3));
            iconView.b(Color.WHITE, 0xffd0d0d0);
            iconView.setBackgroundShape(SocializeImageView.b);
            // The icon and the label report the same item, so a tap on either counts as a
            // selection.
            iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.a(item, item.f);
                    }
                }
            });
            TextView labelView = (TextView) ViewHolderUtil.findView(convertView, R.id.share_layout_view_menu_item_text_view);
            labelView.setText(com.umeng.socialize.c.b.a(context, item.b));
            labelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.a(item, item.f);
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Only this constructor stores context, which setShareItems and buildShareContent use for
     * inflation and for creating the inner dialog.
     */
    public ShareDialog(Context c) {
        super(c);
        context = c;
    }

    public ShareDialog(Context c, int id) {
        super(c, id);
    }

    /**
     * Slides the content down by 1.2 of its own height over 200 ms, then dismisses. If nothing was
     * chosen, a set shareListener then receives (null, null) to signal cancellation.
     */
    private void dismissWithAnimation(final boolean selected) {
        if (!animating) {
            animating = true;
            final TranslateAnimation animation = createSlideAnimation(200, 0, 1.2f);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    animating = false;
                    shareDialog.dismiss();
                    if (!selected && shareListener != null) {
                        shareListener.a(null, null);
                    }
                }
            });

            contentLayout.startAnimation(animation);
        }
    }

    private void buildShareContent(List<com.umeng.socialize.b.c> shareItems) {
        // The inner dialog takes the ShareDialog style. Its own share items are never set, so it
        // serves only as the window.
        shareDialog = new ShareDialog(context, R.style.ShareDialog);

        FrameLayout rootFrame = (FrameLayout) contentView.findViewById(R.id.share_layout_view_main_root);
        contentLayout = (LinearLayout) contentView.findViewById(R.id.share_layout_view_root_content);
        TextView titleLabel = (TextView) contentView.findViewById(R.id.share_layout_view_root_content_title);
        final GridView menu = (GridView) contentView.findViewById(R.id.share_layout_view_root_content_gridView);
        Button cancelButton = (Button) contentView.findViewById(R.id.share_layout_view_root_content_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissWithAnimation(false);
            }
        });
        // A tap on the root frame closes the board as a cancellation.
        rootFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissWithAnimation(false);
            }
        });

        shareDialog.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is handled, so one back press does not trigger twice. Returning
                // false leaves the event unconsumed, while setCancelable(false) in showShareBoard
                // keeps the dialog's own back handling from closing it without the slide.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    dismissWithAnimation(false);
                }
                return false;
            }
        });
        ShareMenuAdapter adapter = new ShareMenuAdapter(context, shareItems);
        menu.setAdapter(adapter);
        adapter.setListener(new ShareBoardlistener() {
            @Override
            public void a(com.umeng.socialize.shareboard.e platform, com.umeng.socialize.b.c media) {

                // The choice reaches shareListener before the slide starts, and selected is true,
                // so no cancel callback follows.
                if (shareListener != null) {
                    shareListener.a(platform, media);
                }
                dismissWithAnimation(true);
            }
        });
    }

    public TranslateAnimation createSlideAnimation(long duration, float start, float end) {
        // Y moves from start to end, measured in multiples of the view's own height, while X stays
        // put. An end of 1.2 leaves the content 120% of its height below its resting place.
        TranslateAnimation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, start,
                Animation.RELATIVE_TO_SELF, end);
        slide.setDuration(duration);
        return slide;
    }

    public void showShareBoard() {
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        shareDialog.addContentView(contentView, layoutParams);
        Window window = shareDialog.getWindow();
        // Without a window, nothing is shown or animated.
        if (null != window) {
            DisplayMetrics outMetrics = new DisplayMetrics();
            window.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
            WindowManager.LayoutParams params = window.getAttributes();
            params.x = 0;
            // The window spans the full screen. y is set to the display height in pixels, and the
            // attributes are applied through onWindowAttributesChanged.
            params.y = outMetrics.heightPixels;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            shareDialog.onWindowAttributesChanged(params);
            shareDialog.setCancelable(false);
            shareDialog.setCanceledOnTouchOutside(false);
            shareDialog.show();

            // Slides the content up from 1.2 heights below to its resting place over 300 ms, the
            // reverse of the 200 ms close.
            TranslateAnimation slide = createSlideAnimation(300, 1.2f, 0);
            contentLayout.startAnimation(slide);
        }
    }

    public void setShareListener(ShareBoardlistener listener) {
        shareListener = listener;
    }

    public void setShareItems(List<com.umeng.socialize.b.c> shareItems) {
        // Each call inflates a new layout and builds a new inner dialog, replacing the previous
        // ones.
        contentView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.share_layout_view, null);
        buildShareContent(shareItems);
    }

    public void setShareItemArray(com.umeng.socialize.b.c... items) {
        setShareItems(Arrays.asList(items));
    }
}
