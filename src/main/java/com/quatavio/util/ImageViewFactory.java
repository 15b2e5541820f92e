/*
 * Creates an ImageView that fills its parent in both directions and stretches its image to the
 * view bounds without keeping the aspect ratio.
 */
package com.quatavio.util;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

public class ImageViewFactory {

    public static ImageView createImageView(Context activity) {
        ImageView imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setAdjustViewBounds(true);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return imageView;
    }
}
