/*
 * Shows a goods item's logo through Universal Image Loader, with a single fallback. If loading
 * fails, or the bitmap that loads is not square, the URL is rewritten by
 * TaobaoHelper.replaceImageSize(uri, 2) and that image is displayed instead. The listener
 * callbacks write the rewritten URL back into goods.logo, so the GoodsInfo object is changed as a
 * side effect and later calls with the same object load the rewritten URL directly.
 */
package com.quatavio.util;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quatavio.apps.YXApplication;
import com.quatavio.model.GoodsInfo;

public class ImageLoadHelper {
    public static void loadImage(final ImageLoader imageLoader, final GoodsInfo goods,
                                 final ImageView imageView) {
        imageLoader.displayImage(goods.logo,
                imageView, YXApplication.picOptions, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                        // On a failed load, the image is retried once with the rewritten URL, and
                        // that URL replaces goods.logo.
                        goods.logo = displayImageAt(imageLoader, imageUri, imageView);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                        // Square bitmaps are kept. A non-square one, for example 400x300, is
                        // replaced by the rewritten URL's image.
                        if (bitmap.getWidth() != bitmap.getHeight()) {
                            System.out.println("--------------->onLoadingComplete");
                            goods.logo = displayImageAt(imageLoader, imageUri, imageView);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }

                }, new com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener() {

                    @Override
                    public void onProgressUpdate(String imageUri, View view, int current, int total) {
                    }
                });
    }

    /**
     * Rewrites the URI with TaobaoHelper.replaceImageSize(imageUri, 2) and returns it so the caller can
     * store it in goods.logo.
     */
    private static String displayImageAt(ImageLoader imageLoader, String imageUri, ImageView imageView) {
        String logo = TaobaoHelper.replaceImageSize(imageUri, 2);

        // This request has no listener, so a second failure or another non-square result does not
        // trigger any further rewrite.
        imageLoader.displayImage(logo, imageView, YXApplication.picOptions);
        return logo;
    }
}
