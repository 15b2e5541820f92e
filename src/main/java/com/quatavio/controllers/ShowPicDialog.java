/*
 * Shows a full-screen pager of image URLs with a dot indicator and a share button for the page in
 * view. showPics opens it at a given index with the caller's ImageLoader. showWebPics uses the
 * shared ImageLoader instance and finds its start page from a URL with findIndexContaining. Both
 * bind paths build the dialog, adapter and share listener the same way, then addAndShow attaches
 * the layout and shows it.
 */
package com.quatavio.controllers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.hintview.ColorPointHintView;
import com.quatavio.adapter.PhotoPagerAdapter;
import com.quatavio.shoppingguide.R;
import com.quatavio.util.ShareHelper;

import java.util.List;

public class ShowPicDialog extends Dialog {

    public ShowPicDialog(Context context) {
        super(context);
    }

    public ShowPicDialog(Context context, int theme) {
        super(context, theme);
    }

    public static int findIndexContaining(List<String> picUrls, String url) {
        if (url == null || url.length() == 0) {
            return 0;
        }
        for (int i = 0; i < picUrls.size(); ++i) {
            String prefix = picUrls.get(i);
            if (url.contains(prefix)) {
                return i;
            }
        }
        return 0;
    }

    private static void bindPicDialog(final Activity context, View view, final List<String> picUrls, ImageLoader imageLoader,
    		int currentIndex) {
        // The dialog is created before the adapter because the adapter receives it.
        final ShowPicDialog dialog = new ShowPicDialog(context, R.style.ShowPicDialog);
        final RollPagerView rollPagerView = (RollPagerView) view.findViewById(R.id.show_pic_dialog_rollPagerView);
        //设置提示图标
        rollPagerView.setHintView(new ColorPointHintView(context, Color.RED, Color.WHITE));
        PhotoPagerAdapter photoPagerAdapter = new PhotoPagerAdapter(dialog, picUrls, imageLoader);
        rollPagerView.setAdapter(photoPagerAdapter);
        rollPagerView.getViewPager().setCurrentItem(currentIndex);
        Button shareButton = (Button) view.findViewById(R.id.show_pic_dialog_share_button);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the page at click time, so sharing follows the user's swipes rather than
                // the start index.
                int currentIndex = rollPagerView.getViewPager().getCurrentItem();
                String shareImageUrl = picUrls.get(currentIndex);
                ShareHelper shareHelper = new ShareHelper(context);
                shareHelper.shareImageUrl(shareImageUrl);
            }
        });
        addAndShow(view, dialog);
    }

    private static void bindWebPicDialog(final Activity context, View view, final List<String> picUrls, String url) {
        final ShowPicDialog dialog = new ShowPicDialog(context, R.style.ShowPicDialog);
        final RollPagerView rollPagerView = (RollPagerView) view.findViewById(R.id.show_pic_dialog_rollPagerView);
        //设置提示图标
        rollPagerView.setHintView(new ColorPointHintView(context, Color.RED, Color.WHITE));
        PhotoPagerAdapter photoPagerAdapter = new PhotoPagerAdapter(dialog, picUrls, ImageLoader.getInstance());
        rollPagerView.setAdapter(photoPagerAdapter);
        // The start page comes from matching url against the list, not from a caller index.
        int currentIndex = findIndexContaining(picUrls, url);
        rollPagerView.getViewPager().setCurrentItem(currentIndex);
        Button shareButton = (Button) view.findViewById(R.id.show_pic_dialog_share_button);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentIndex = rollPagerView.getViewPager().getCurrentItem();
                String shareImageUrl = picUrls.get(currentIndex);
                ShareHelper shareHelper = new ShareHelper(context);
                shareHelper.shareImageUrl(shareImageUrl);
            }
        });
        addAndShow(view, dialog);
    }

    public static void showPics(Activity context, List<String> picUrls, ImageLoader imageLoader, int currentIndex) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.show_pic_dialog, null);
        bindPicDialog(context, layout, picUrls, imageLoader, currentIndex);
    }

    public static void showWebPics(Activity context, List<String> picUrls, String url) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.show_pic_dialog, null);
        bindWebPicDialog(context, layout, picUrls, url);
    }

    /**
     * Unlike IdentityDialog, this leaves the dialog cancelable as Dialog is by default, so the
     * back key closes it.
     */
    private static void addAndShow(View view, ShowPicDialog dialog) {
        dialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.show();
    }
}
