// Stand-in for the UMeng share board icon view (SocializeImageView): an ImageView whose background
// is a normal/pressed colour pair in a chosen shape.
package com.umeng.socialize.shareboard;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SocializeImageView extends ImageView {
    /** Circular background shape; any other shape value gives a rectangle. */
    public static final int b = 1;

    private int normalColor;
    private int pressedColor;
    private int shape;

    public SocializeImageView(Context context) {
        super(context);
    }

    public SocializeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Background colours: normal and pressed. */
    public void b(int normal, int pressed) {
        normalColor = normal;
        pressedColor = pressed;
        updateBackground();
    }

    public void setBackgroundShape(int shape) {
        this.shape = shape;
        updateBackground();
    }

    private void updateBackground() {
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[] {android.R.attr.state_pressed}, fill(pressedColor));
        background.addState(new int[0], fill(normalColor));
        setBackground(background);
    }

    private GradientDrawable fill(int color) {
        GradientDrawable d = new GradientDrawable();
        d.setShape(shape == b ? GradientDrawable.OVAL : GradientDrawable.RECTANGLE);
        d.setColor(color);
        return d;
    }
}
