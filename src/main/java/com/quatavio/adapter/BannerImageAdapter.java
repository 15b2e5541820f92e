/*
 * Shows a paged banner of images from a list of URL strings, one new ImageView per page. The
 * constructor copies the URLs with duplicates dropped, and getView hands each page's URL to
 * loadImage. A load that fails, or that yields a bitmap whose width differs from its height, is
 * retried once through replaceUrl. The retry uses the URL rewritten by
 * TaobaoHelper.replaceImageSize and writes it back into the shared urls list, which getUrls
 * exposes.
 */
package com.quatavio.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.adapter.DynamicPagerAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.quatavio.apps.YXApplication;
import com.quatavio.util.TaobaoHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BannerImageAdapter extends DynamicPagerAdapter {

	private List<String> urls;
	private ImageLoader imageLoader;
	private RollPagerView pager;

	public BannerImageAdapter(RollPagerView pager,List<String> urls, ImageLoader imageLoader) {
		this.pager = pager;
		// Only the first occurrence of each URL is kept, in order, so [a, b, a] becomes [a, b] and
		// getCount counts distinct URLs; a null list throws here.
		this.urls = removeDuplicates(urls);
		this.imageLoader = imageLoader;
	}

	private List<String> removeDuplicates(List<String> raw) {
		List<String> unique = new ArrayList<>();

		for (int i = 0; i < raw.size(); i++) {
			String current = raw.get(i);
			if (!unique.contains(current)){
				unique.add(current);
			}
		}

		return unique;
	}

	private void loadImage(final String url, final ImageView imageView) {

		// Loads with YXApplication.bigPicOptions; only the failure and completion callbacks act,
		// and both hand over to replaceUrl under the conditions they check.
		imageLoader.displayImage(url, imageView, YXApplication.bigPicOptions,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						replaceUrl(imageUri, imageView);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						// A square bitmap is kept as loaded; e.g. 400x300 triggers the rewrite,
						// 400x400 does not.
						if(loadedImage.getWidth() != loadedImage.getHeight()){
							replaceUrl(imageUri, imageView);
						}
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				}, new ImageLoadingProgressListener() {

					@Override
					public void onProgressUpdate(String imageUri, View view,
							int current, int total) {

					}
				});
	}

	private void replaceUrl(String imageUri, final ImageView imageView) {
		// Every entry equal to imageUri is replaced in urls, so getUrls reflects the new address.
		// It is displayed with no listener, so a second failure or non-square result starts no
		// further rewrite.
		String newUrl = TaobaoHelper.replaceImageSize(imageUri, 3);
		Collections.replaceAll(urls, imageUri, newUrl);
		imageLoader.displayImage(newUrl, imageView, YXApplication.bigPicOptions);
	}
	public List<String> getUrls() {
		return urls;
	}
	@Override
	public int getCount() {
		return urls.size();
	}

	@Override
	public View getView(ViewGroup container, int position) {

		// Each call builds a fresh view that fills the container; FIT_XY stretches the image to
		// the view's bounds.
		ImageView view = new ImageView(container.getContext());

		String imageUrl = urls.get(position);

		// -- load image with width/height comparing
		view.setScaleType(ImageView.ScaleType.FIT_XY);
		view.setAdjustViewBounds(true);
		view.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		loadImage(imageUrl, view);

		return view;
	}
}
