/*
 * Static helpers for view animations. Fade, scale, rotate and translate animations are built with
 * the given duration and returned without being started. A layout controller fades in a list's
 * children. Two further helpers start right away: a pulse on a view, and a property animation of
 * its Y translation. Pivots and distances are relative to the animated view's own size, so the
 * same animation fits views of any size.
 */
package com.quatavio.animation;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LayoutAnimationController;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class AnimationUtils {
    /* ********** 透明度动画 ************ */
    /**
     * 透明度由1变换到0（从不透明向透明变化）
     *
     * @param duration 动画时长
     */
    public static AlphaAnimation createFadeOutAnimation(long duration) {
        // Without fillAfter the view is drawn opaque again once the animation ends, so the caller
        // has to hide it if it should stay gone.
        final AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
        alphaAnimation.setDuration(duration);
        return alphaAnimation;
    }

    /* ********** 缩放动画 ************ */

    /**
     * 以自身中心点为缩放中心，从原大小缩小到0
     */
    public static ScaleAnimation createScaleOutAnimation(long duration) {
        // A pivot of 0.5, 0.5 relative to self is the view's center, so the view shrinks toward
        // its middle.
        final ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation
                .RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(duration);
        return scaleAnimation;
    }

    /**
     * 以自身中心点为缩放中心，从0放大到原大小
     */
    public static ScaleAnimation createScaleInAnimation(long duration) {
        final ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation
                .RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(duration);
        return scaleAnimation;
    }

    /* ********** 旋转动画 ************ */
    /**
     * 以自身中心点为旋转中心，从0度旋转到toDegrees，结束后保持最终状态
     */
    public static RotateAnimation createRotateInAnimation(float toDegrees, long duration) {
        final RotateAnimation rotateAnimation = new RotateAnimation(0, toDegrees, Animation.RELATIVE_TO_SELF, 0.5f, Animation
                .RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new DecelerateInterpolator());
        // fillAfter keeps the final angle until another animation takes over; with toDegrees 180
        // the view stays upside down, and the out variant with fromDegrees 180 turns it back.
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setDuration(duration);
        return rotateAnimation;
    }

    /**
     * 以自身中心点为旋转中心，从fromDegrees旋转回0度，结束后保持最终状态
     */
    public static RotateAnimation createRotateOutAnimation(float fromDegrees, long duration) {
        final RotateAnimation rotateAnimation = new RotateAnimation(fromDegrees, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation
                .RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new DecelerateInterpolator());
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setDuration(duration);
        return rotateAnimation;
    }

    /* ********** 平移动画 ************ */
    /**
     * 平移动画：X方向从0平移到自身宽度
     */
    public static TranslateAnimation createSlideOutToRightAnimation(long duration) {
        final TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation
                .RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        // No fillAfter here, so once the animation ends the view is drawn at its own position
        // again.
        translateAnimation.setDuration(duration);
        return translateAnimation;
    }

    /**
     * 平移动画：Y方向从0向上平移一个自身高度
     */
    public static TranslateAnimation createSlideUpAnimation(long duration) {
        final TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation
                .RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f) ;
        translateAnimation.setDuration(duration);
        return translateAnimation;
    }
	
	/**
     * 平移动画：X方向从0平移到toXDelta（相对自身），可重复，结束后保持最终状态
     *
     * @param toXDelta    要平移到的X位置（相对自身宽度）
     * @param repeatCount 重复次数
     */
    public static TranslateAnimation createRepeatingTranslateXAnimation(long duration, float toXDelta, int repeatCount) {
        final TranslateAnimation translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, toXDelta, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        translate.setFillAfter(true);
        // repeatCount counts the runs after the first, so 2 plays the move three times, each
        // starting again from 0.
        translate.setRepeatCount(repeatCount);
        translate.setDuration(duration);

        return translate;
    }


    /**
     * 平移动画：Y方向从上方一个自身高度处平移回0
     */
    public static TranslateAnimation createSlideDownAnimation(long duration) {
        final TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation
                .RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        translateAnimation.setDuration(duration);
        return translateAnimation;
    }

    /* ========== 播放动画 ============ */
    /**
     * 创建ViewGroup组件中的Item组件从无到有的fadeIn动画
     *
     * @return LayoutAnimationController对象，要使用此动画时，使用
     * listView.setLayoutAnimation()方法
     */
    public static LayoutAnimationController createFadeInLayoutController() {
        AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setInterpolator(new DecelerateInterpolator());//减速
        animation.setDuration(200);
        //控制ListView组件Item动画
        LayoutAnimationController controller = new LayoutAnimationController(animation, 0.1f);
        controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
        return controller;
    }

    /**
     * 透明度与缩放同时进行、往返一次的脉冲动画
     */
    public static void playPulseAnimation(final View targetView) {
        if (targetView == null) {
            return;
        }

        // Each child runs 300 ms forward, then once in reverse, so the pulse lasts 600 ms and ends
        // back at alpha 0.6 and scale 0.6. There is no fillAfter, so the view is then drawn
        // normally again.
        AnimationSet set = new AnimationSet(true);
        //透明动画
        final Animation alphaAnimation = new AlphaAnimation(0.6f, 1.0f);
        alphaAnimation.setDuration(300);
        alphaAnimation.setInterpolator(new LinearInterpolator());//匀速
        alphaAnimation.setRepeatCount(1);
        //重复模式
        alphaAnimation.setRepeatMode(Animation.REVERSE);
        //缩放动画
        final Animation scaleAnimation = new ScaleAnimation(0.6f, 1.2f, 0.6f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation
                .RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(300);
        scaleAnimation.setInterpolator(new LinearInterpolator());//匀速
        scaleAnimation.setRepeatCount(1);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        set.addAnimation(alphaAnimation);
        set.addAnimation(scaleAnimation);
        targetView.startAnimation(set);
    }

    public static ObjectAnimator animateTranslationY(final View target, float from, float to) {
        // Unlike the view animations above, ObjectAnimator changes the view's translationY
        // property itself, so the view stays at "to" after the 400 ms. The animator is returned so
        // that callers can cancel it or add listeners.
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, View.TRANSLATION_Y, from, to);
        animator.setDuration(400);
        animator.start();
        return animator;
    }

}
