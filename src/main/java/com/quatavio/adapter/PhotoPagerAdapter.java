/*
 * Shows the photos in a full-screen dialog as zoomable PhotoView pages, one new view per URL. A
 * failed load is retried once with the URL rewritten by TaobaoHelper.replaceImageSize, and the
 * rewritten address replaces the old one in the shared urls list. Tapping a photo dismisses the
 * dialog that owns the adapter.
 */
package com.quatavio.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.jude.rollviewpager.adapter.DynamicPagerAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.quatavio.apps.YXApplication;
import com.quatavio.controllers.ShowPicDialog;
import com.quatavio.util.TaobaoHelper;

import java.util.Collections;
import java.util.List;

public class PhotoPagerAdapter extends DynamicPagerAdapter {

	private List<String> urls;
	private ImageLoader imageLoader;
	private ShowPicDialog dialog;

	public PhotoPagerAdapter(ShowPicDialog dialog,List<String> urls, ImageLoader imageLoader) {
		this.dialog = dialog;
		// The list is kept as passed, duplicates included; replaceUrl edits it in place.
		this.urls = urls;
		this.imageLoader = imageLoader;
	}

	private void loadPhoto(final String imageUri,
			final PhotoView photoView) {

		// Only failure triggers a retry here; unlike the banner, a non-square image is kept.
		imageLoader.displayImage(imageUri, photoView,
				YXApplication.bigPicOptions, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						replaceUrl(imageUri, photoView);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {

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

		// Set on each load, so every page closes the dialog on tap.
		photoView.setOnPhotoTapListener(new OnPhotoTapListener() {
			@Override
			public void onPhotoTap(ImageView view, float x, float y) {
				dialog.dismiss();
			}
		});
	}

	private void replaceUrl(String imageUri, final PhotoView photoView) {
		// Every equal entry is replaced, and the new URL loads without a listener, so a second
		// failure is not retried.
		String newUrl = TaobaoHelper.replaceImageSize(imageUri, 3);
		Collections.replaceAll(urls, imageUri, newUrl);
		imageLoader.displayImage(newUrl, photoView, YXApplication.bigPicOptions);
	}

	@Override
	public int getCount() {
		return urls.size();
	}

	@Override
	public int getItemPosition(Object object) {
		// Delegates to the base class, so pages are positioned as DynamicPagerAdapter decides.
		return super.getItemPosition(object);
	}

	@Override
	public View getView(ViewGroup container, int position) {


		PhotoView photoView = new PhotoView(container.getContext());

		String imageUrl = urls.get(position);

		photoView.setScaleType(ImageView.ScaleType.FIT_XY);
		photoView.setAdjustViewBounds(true);
		photoView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		loadPhoto(imageUrl, photoView);
		return photoView;
	}
}
