package com.quatavio.util;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.b.a.b.d_2;
import com.quatavio.apps.YXApplication;
import com.quatavio.model.GoodsInfo;

public class ImageLoadHelper {
    /**
     * Both the callback that receives a failure reason and the one that receives a Bitmap with
     * width differing from height reload the image through displayImageAt. Each stores the
     * rewritten URI in goods.logo, so later loads use it.
     */
    public static void loadImage(final d_2 imageLoader, final GoodsInfo goods,
                                 final ImageView imageView) {
        imageLoader.a(goods.logo,
                imageView, YXApplication.picOptions, new com.b.a.b.f.a_2() {
                    @Override
                    public void a(String imageUri, View view) {
                    }

                    @Override
                    public void a(String imageUri, View view, com.b.a.b.a.b failReason) {
                        goods.logo = displayImageAt(imageLoader, imageUri, imageView);
                    }

                    @Override
                    public void a(String imageUri, View view, Bitmap bitmap) {
                        // A square bitmap is kept as loaded; only a non-square one triggers the
                        // reload.
                        if (bitmap.getWidth() != bitmap.getHeight()) {
                            System.out.println("--------------->onLoadingComplete");
                            goods.logo = displayImageAt(imageLoader, imageUri, imageView);
                        }
                    }

                    @Override
                    public void b(String imageUri, View view) {
                    }

                }, new com.b.a.b.f.b() {

                    @Override
                    public void a(String imageUri, View view, int current, int total) {
                    }
                });
    }

    /**
     * Rewrites the URI with TaobaoHelper.replaceImageSize(src, 2) and returns it so the caller can
     * store it in goods.logo.
     */
    private static String displayImageAt(d_2 imageLoader, String imageUri, ImageView imageView) {
        String logo;
        String src = imageUri;
        logo = imageUri = TaobaoHelper.replaceImageSize(src, 2);

        imageLoader.a(imageUri, imageView, YXApplication.picOptions);
        return logo;
    }
}
