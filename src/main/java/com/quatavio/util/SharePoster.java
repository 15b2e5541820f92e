/*
 * Builds a share poster bitmap and shares it. createPoster loads the user's avatar from the
 * picture cache, or from a bundled image when that fails. It resizes the avatar to 96dp square,
 * cuts it to a circle, and hands it with a background drawable to composePoster, which draws the
 * avatar, the nickname and an earnings line. showShareDialog and showShareDialogWithConfirm then
 * show the poster in a dialog or pass it straight to ShareHelper. resizeBitmap and scaleBitmap
 * recycle their input when they return a new bitmap.
 */
package com.quatavio.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.webkit.JsResult;
import android.widget.ImageView;

import com.quatavio.apps.YXApplication;
import com.quatavio.controllers.CustomDialog;
import com.quatavio.model.UserInfo;
import com.quatavio.shoppingguide.R;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;

public class SharePoster {

    /**
     * Draws on a fresh bitmap with the size and config of back, so back itself is unchanged. The x
     * offset subtracts half the logo's height, which centers it for the square avatar that
     * createPoster passes. The two text baselines sit at the logo height plus 40dp and plus 80dp.
     */
    public static Bitmap composePoster(Activity activity, int moneyCode, Bitmap back, Bitmap logo) {
        Canvas canvas;
        Bitmap posterBitmap = Bitmap.createBitmap(back.getWidth(), back.getHeight(), back.getConfig());
        canvas = new Canvas(posterBitmap);
        canvas.drawBitmap(back, new Matrix(), null);
        canvas.drawBitmap(logo, back.getWidth() / 2 - logo.getHeight() / 2, DensityUtil.dpToPx(activity, 10.0F), null);
        drawText(activity, canvas, TaobaoHelper.getNick(), back.getWidth() / 2, logo.getHeight() + DensityUtil.dpToPx(activity, 40.0F));
        // moneyCode is in hundredths, so 1234 gives 12.34 and the text "12.34"; zero or a negative
        // value uses the stored user's points, divided the same way.
        float money = moneyCode > 0 ? (moneyCode / 100f) : (UserInfo.load(activity).points / 100f);
        DecimalFormat df = new DecimalFormat("0.00");
        String moneyStr = df.format(money);
        drawText(activity, canvas, "赚了 " + moneyStr + " 元", back.getWidth() / 2, logo.getHeight() + DensityUtil.dpToPx(activity, 80.0F));
        return posterBitmap;
    }

    public static Bitmap toCircle(Bitmap bitmap) {
        Canvas canvas;
        Bitmap target;
        Rect fullRC;
        Rect subRC;
        int target_width;
        int target_height;
        Paint paint = new Paint();
        float roundPx;
        float left, top, right, bottom;
        float dst_left, dst_top, dst_right, dst_bottom;
        // Takes the centered square of side min(width, height) and draws it through a disc of that
        // diameter. Example: for 200 by 100, clip is 50, the source rect spans x 50 to 150, and
        // the target is 100 by 100 with radius 50.
        if (bitmap.getWidth() <= bitmap.getHeight()) {
            roundPx = bitmap.getWidth() / 2;
            top = 0;
            bottom = bitmap.getWidth();
            left = 0;
            right = bitmap.getWidth();
            target_width = bitmap.getWidth();
            target_height = bitmap.getWidth();
            dst_left = 0;
            dst_top = 0;
            dst_right = target_width;
            dst_bottom = target_width;
        } else {
            roundPx = bitmap.getHeight() / 2;
            // Integer division: for 201 by 100, clip is 50, so a 101-wide source is squeezed into
            // 100 pixels.
            float clip = (bitmap.getWidth() - bitmap.getHeight()) / 2;
            left = clip;
            right = bitmap.getWidth() - clip;
            top = 0;
            bottom = bitmap.getHeight();
            target_width = bitmap.getHeight();
            target_height = bitmap.getHeight();
            dst_left = 0;
            dst_top = 0;
            dst_right = target_width;
            dst_bottom = target_height;
        }
        target = Bitmap.createBitmap(target_width, target_height, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(target);
        fullRC = new Rect((int) dst_left, (int) dst_top, (int) dst_right, (int) dst_bottom);
        subRC = new Rect((int) left, (int) top, (int) right, (int) bottom);
        RectF rectF = new RectF(fullRC);
        paint.setAntiAlias(true);
        // Clears to transparent and paints an opaque disc; SRC_IN then keeps the bitmap's pixels
        // only inside the disc, so the corners stay transparent.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, subRC, fullRC, paint);
        return target;
    }

    public static Bitmap scaleBitmap(Bitmap src, float ratio) {
        if (src == null)
            return null;

        int w = src.getWidth();
        int h = src.getHeight();

        Matrix mtx = new Matrix();
        // The same ratio applies to both axes, and the result is created without filtering.
        mtx.preScale(ratio, ratio);

        Bitmap scaled = Bitmap.createBitmap(src, 0, 0, w, h, mtx, false);

        // The source is recycled whenever a different bitmap comes back, so callers must stop
        // using src.
        if (!scaled.equals(src))
            src.recycle();

        return scaled;
    }

    /**
     * Scales to exactly dstWidth by dstHeight, ignoring aspect ratio. The source is recycled unless
     * it already has that size and comes back itself, so callers must use only the returned one.
     */
    public static Bitmap resizeBitmap(Bitmap src, int dstWidth, int dstHeight) {
        if (src == null)
            return null;

        int nSrcHeight = src.getHeight();
        int nSrcWidth = src.getWidth();

        Matrix matrix = new Matrix();
        // Example: a 200 by 100 source resized to 96 by 96 scales x by 0.48 and y by 0.96.
        matrix.postScale((float) dstWidth / nSrcWidth, (float) dstHeight / nSrcHeight);

        Bitmap dstBmp = Bitmap.createBitmap(src, 0, 0, nSrcWidth, nSrcHeight, matrix, false);

        if (dstBmp != src)
            src.recycle();

        return dstBmp;
    }

    public static void showShareDialog(final Activity activity, int moneyCode) {
        final Bitmap poster = createPoster(activity, moneyCode);
        // With a positive amount the poster is previewed with share and cancel buttons; otherwise
        // it is shared at once. The dialog is not cancelable, so only its buttons close it.
        if (moneyCode > 0) {
            ImageView iv = ImageViewFactory.createImageView(activity);
            int space = DensityUtil.dpToPx(activity, 10.0F);
            iv.setPadding(0, space, 0, space);
            iv.setImageBitmap(poster);
            CustomDialog.Builder builder = new CustomDialog.Builder(activity).setMessage("分享给好友，可赚更多钱").setPositiveButton("分享", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    new ShareHelper(activity).shareBitmap(poster);
                }
            }).setNegativeButton("取消", null);
            builder.setCancelable(false);
            builder.setCustomView(iv);
            builder.show();
        } else {
            new ShareHelper(activity).shareBitmap(poster);
        }
    }

    private static Bitmap createPoster(Activity activity, int moneyCode) {
        Bitmap poster = null;
        String url = TaobaoHelper.getAvatarUrl();

        // The file is looked up by the hashCode of the avatar URL; when it is missing or cannot be
        // decoded, avatar is null and the bundled asset is used.
        String path = YXApplication.picCacheDir + "/" + url.hashCode();
        Bitmap avatar = BitmapFactory.decodeFile(path);

        if (avatar == null) {
            try {
                InputStream in = activity.getAssets().open("user_icon.jpg");
                avatar = BitmapFactory.decodeStream(in);
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Resizing before circling makes the poster avatar 96dp across whatever the source size,
        // and resizeBitmap recycles the decoded original.
        avatar = resizeBitmap(avatar, DensityUtil.dpToPx(activity, 96.0F), DensityUtil.dpToPx(activity, 96.0F));
        avatar = toCircle(avatar);

        Bitmap back = BitmapFactory.decodeResource(activity.getResources(), R.drawable.red_package);

        poster = composePoster(activity, moneyCode, back, avatar);

        return poster;
    }

    /**
     * Loads the font from assets on each call. With CENTER alignment, x is the horizontal center
     * of the text and y is its baseline, not its top.
     */
    public static void drawText(Activity activity, Canvas canvas, String text, int x, int y) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Typeface tf = Typeface.createFromAsset(activity.getAssets(), "fonts/helr45w.ttf");
        paint.setTypeface(tf);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setFilterBitmap(true);
        paint.setTextSize(DensityUtil.dpToPx(activity, 30.0F));
        paint.setColor(Color.parseColor("#FADEAF"));
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawText(text, x, y, paint);
    }

    /**
     * Both buttons call result.confirm(), and the dialog cannot be dismissed any other way, so the
     * WebView's pending JavaScript dialog is always answered. Passing 0 as moneyCode makes the
     * amount come from the user's points.
     */
    public static void showShareDialogWithConfirm(final Activity activity, final JsResult result) {

        final Bitmap poster = createPoster(activity, 0);

        ImageView iv = ImageViewFactory.createImageView(activity);
        int space = DensityUtil.dpToPx(activity, 10.0F);
        iv.setPadding(0, space, 0, space);
        iv.setImageBitmap(poster);
        CustomDialog.Builder builder = new CustomDialog.Builder(activity).setMessage("分享给好友，可赚更多钱").setPositiveButton("分享赚钱", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new ShareHelper(activity).shareBitmap(poster);

                result.confirm();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                result.confirm();
            }
        });
        builder.setCancelable(false);
        builder.setCustomView(iv);
        builder.show();
    }
}
