/*
 * An ImageView whose four corners are cut away into curves. draw first renders the normal image
 * into an offscreen ARGB bitmap. Each corner helper then fills the region between a corner of the
 * view and its quarter ellipse with a DST_OUT paint, which erases those pixels to transparent. The
 * finished bitmap is drawn onto the real canvas. The radii come from attributes in pixels, or from
 * 20 scaled by display density when no attributes exist.
 */
package com.quatavio.controllers;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.quatavio.shoppingguide.R;

public class RoundAngleImageView extends ImageView {

    /**
     * cornerPaint erases the destination wherever it paints. bitmapPaint copies the finished
     * offscreen bitmap normally.
     */
    private Paint cornerPaint, bitmapPaint;//圆角画笔
    private int cornerRadiusX = 20;//X方向圆角弧度
    private int cornerRadiusY = 20;//Y方向圆角弧度

    public RoundAngleImageView(Context context) {
        super(context);
        init(context, null);
    }

    public RoundAngleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RoundAngleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundAngleImageView);
            // When attrs is present but the attribute is missing, the fallback is the raw 20 in
            // pixels, not scaled by density.
            cornerRadiusX = typedArray.getDimensionPixelSize(R.styleable.RoundAngleImageView_cornerRadiusX, cornerRadiusX);
            cornerRadiusY = typedArray.getDimensionPixelSize(R.styleable.RoundAngleImageView_cornerRadiusY, cornerRadiusY);
            typedArray.recycle();
        } else {
            float density = context.getResources().getDisplayMetrics().density;
            // Without attributes, 20 is treated as dp: at a density of 2 each radius becomes 40px.
            cornerRadiusX = (int) (cornerRadiusX * density);
            cornerRadiusY = (int) (cornerRadiusY * density);
        }
        cornerPaint = new Paint();
        cornerPaint.setColor(Color.WHITE);
        cornerPaint.setAntiAlias(true);
        // DST_OUT keeps the destination only where the source is transparent, so the opaque white
        // fill clears the image under the corner shapes.
        cornerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        bitmapPaint = new Paint();
        bitmapPaint.setXfermode(null);

    }

    /**
     * 绘制左上角圆角矩形
     *
     * @param canvas
     */
    private void drawTopLeftCorner(Canvas canvas) {
        // The path runs from (0,ry) to the corner (0,0), then to (rx,0). The arc starts at the top
        // of the 2rx by 2ry oval, which is that same point, and sweeps back to (0,ry), enclosing
        // only the area outside the curve.
        Path path = new Path();
        path.moveTo(0, cornerRadiusY);
        path.lineTo(0, 0);
        path.lineTo(cornerRadiusX, 0);
        path.arcTo(new RectF(0, 0, cornerRadiusX * 2, cornerRadiusY * 2), -90, -90);
        path.close();
        canvas.drawPath(path, cornerPaint);
    }

    /**
     * 绘制左下角圆角矩形
     *
     * @param canvas
     */
    private void drawBottomLeftCorner(Canvas canvas) {
        // This mirrors the top-left corner vertically. The arc starts at the oval's bottom point
        // (rx,h) and sweeps 90 degrees to (0,h-ry).
        Path path = new Path();
        path.moveTo(0, getHeight() - cornerRadiusY);
        path.lineTo(0, getHeight());
        path.lineTo(cornerRadiusX, getHeight());
        path.arcTo(new RectF(0, getHeight() - cornerRadiusY * 2, cornerRadiusX * 2, getHeight()), 90, 90);
        path.close();
        canvas.drawPath(path, cornerPaint);
    }

    /**
     * 绘制右下角圆角矩形
     *
     * @param canvas
     */
    private void drawBottomRightCorner(Canvas canvas) {
        // The arc starts at the oval's rightmost point (w,h-ry), which is the current point, and
        // sweeps to (w-rx,h), where the path began.
        Path path = new Path();
        path.moveTo(getWidth() - cornerRadiusX, getHeight());
        path.lineTo(getWidth(), getHeight());
        path.lineTo(getWidth(), getHeight() - cornerRadiusY);
        path.arcTo(new RectF(getWidth() - cornerRadiusX * 2, getHeight() - cornerRadiusY * 2, getWidth(), getHeight()), 0, 90);
        path.close();
        canvas.drawPath(path, cornerPaint);
    }

    /**
     * 绘制右上角圆角矩形
     *
     * @param canvas
     */
    private void drawTopRightCorner(Canvas canvas) {
        // The arc starts at the oval's top point (w-rx,0), which is the current point, and sweeps
        // to its right point (w,ry).
        Path path = new Path();
        path.moveTo(getWidth(), cornerRadiusY);
        path.lineTo(getWidth(), 0);
        path.lineTo(getWidth() - cornerRadiusX, 0);
        path.arcTo(new RectF(getWidth() - cornerRadiusX * 2, 0, getWidth(), cornerRadiusY * 2), -90, 90);
        path.close();
        canvas.drawPath(path, cornerPaint);
    }

    @Override
    public void draw(Canvas canvas) {
        // A new bitmap is allocated on every draw. Bitmap.createBitmap throws for a zero width or
        // height, so an empty view draws plainly.
        if (getWidth() <= 0 || getHeight() <= 0) {
            super.draw(canvas);
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);//生成绘制四个圆角的画布
        Canvas offscreenCanvas = new Canvas(bitmap);
        // The view is drawn into the bitmap first, so the corner erasing acts on the finished
        // image, including its background.
        super.draw(offscreenCanvas);
        drawTopLeftCorner(offscreenCanvas);
        drawBottomLeftCorner(offscreenCanvas);
        drawTopRightCorner(offscreenCanvas);
        drawBottomRightCorner(offscreenCanvas);
        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
        bitmap.recycle();
    }

}
