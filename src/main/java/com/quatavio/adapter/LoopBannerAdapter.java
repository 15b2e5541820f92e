/*
 * Supplies pages for a looping banner, one ImageView per TopPictureInfo entry, loading each
 * entry's logo URL. The number of real pages is the list size.
 */
package com.quatavio.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.adapter.LoopPagerAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quatavio.model.TopPictureInfo;

import java.util.List;

public class LoopBannerAdapter extends LoopPagerAdapter{

    List<TopPictureInfo> items;

    private ImageLoader imageLoader;

    public LoopBannerAdapter(RollPagerView viewPager,List<TopPictureInfo> items, ImageLoader imageLoader) {
        super(viewPager);
        this.items = items;
        this.imageLoader = imageLoader;
    }

    @Override
    public int getRealCount() {
        // Reports only the real page count; the LoopPagerAdapter base does the looping on top of
        // it.
        return items.size();
    }

    @Override
    public View getView(ViewGroup container, int position) {
        ImageView view = new ImageView(container.getContext());
        TopPictureInfo item = items.get(position);
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // Uses the loader's default options, and no fallback URL is tried if the load fails.
        imageLoader.displayImage(item.logo, view);

        return view;
    }
}
