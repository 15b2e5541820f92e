/*
 * Supplies images for Html.fromHtml by returning a wrapper drawable at once and filling it as
 * Picasso loads. getDrawable starts a load into a DrawableTarget, which is both the drawable
 * placed in the text and Picasso's callback. Each callback swaps in the placeholder, bitmap or
 * error image, resizes the wrapper and resets the TextView's text so the new size gets laid out.
 * URLs whose loads fail are recorded in a static list shared by all instances.
 */
package com.quatavio.others;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;
import com.quatavio.util.DensityUtil;
import com.quatavio.util.TaobaoHelper;
import com.quatavio.shoppingguide.R;

import java.util.ArrayList;
import java.util.List;

public class HtmlImageGetter implements Html.ImageGetter {

    /**
     * Static, so it is shared by every instance; nothing here removes entries, and duplicates are
     * skipped on add.
     */
    public static List<String> failedUrls = new ArrayList<>();
    private Context context;
    private TextView textView = null;
    /**
     * When true, each image is fetched as a 90 dip square, centre-cropped, instead of at its
     * natural size.
     */
    private boolean resizeTo90;

    public HtmlImageGetter(Context context, TextView textView, boolean resizeTo90) {
        this.context = context;
        this.textView = textView;
        this.resizeTo90 = resizeTo90;
    }

    @Override
    public Drawable getDrawable(String url) {
        final DrawableTarget drawableTarget = new DrawableTarget(url);
        RequestCreator load = Picasso.with(context)
                .load(url);
        if (resizeTo90) {
            load.resize(DensityUtil.dip2px(context, 90.0F), DensityUtil.dip2px(context, 90.0F));
            load.centerCrop();
        }
        // RGB_565 stores two bytes per pixel instead of four and has no alpha. The placeholder and
        // error resources reach the target through onPrepareLoad and onBitmapFailed.
        load.config(Bitmap.Config.RGB_565)
                .placeholder(R.drawable.loading_pic)
                .error(R.drawable.load_pic_fail)
                .into(drawableTarget);
        // Until the target's first callback its inner drawable is null, so draw paints nothing.
        return drawableTarget;
    }

    private class DrawableTarget extends BitmapDrawable implements Target {
        private String url;
        protected Drawable drawable;

        public DrawableTarget(String url) {
            super();
            // Only this stored form, after replaceImageSize, goes into failedUrls. The load uses
            // the URL as passed.
            this.url = TaobaoHelper.replaceImageSize(url, 3);
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            applyIntrinsicBounds(new BitmapDrawable(context.getResources(), bitmap));
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            if (!failedUrls.contains(this.url)) {
                failedUrls.add(this.url);
            }
            // A size of 0 gives empty bounds, so the error image takes no room in the text.
            applyDrawable(errorDrawable, 0);
        }

        public void applyDrawable(Drawable shownDrawable, int sizeDip) {
            this.drawable = shownDrawable;

            int width = DensityUtil.dip2px(context, sizeDip);
            int height = DensityUtil.dip2px(context, sizeDip);

            drawable.setBounds(0, 0, width, height);
            setBounds(0, 0, width, height);
            if (textView != null) {
                // Setting the same text again makes the TextView lay out the image span anew with
                // the changed bounds.
                textView.setText(textView.getText());
            }
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            // Unlike the zero-size case, onPrepareLoad shows its drawable at dip2px(80) on each side.
            applyDrawable(placeHolderDrawable, 80);
        }

        public void applyIntrinsicBounds(Drawable bitmapDrawable) {
            this.drawable = bitmapDrawable;
            // The inner drawable and this wrapper both take the bitmap's intrinsic size, so the
            // room reserved in the text matches what is drawn.
            this.drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            if (textView != null) {
                textView.setText(textView.getText());
            }
        }

        @Override
        public void draw(Canvas canvas) {
            // Null only before the first callback; painting is handed to the inner drawable, and
            // the wrapper draws nothing itself.
            if (drawable != null) {
                drawable.draw(canvas);
            }
        }
    }
}
