// Stand-in for the RollViewPager library (com.jude.rollviewpager): only the members this app calls.
package com.jude.rollviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.jude.rollviewpager.adapter.LoopPagerAdapter;
import com.jude.rollviewpager.hintview.HintView;

/**
 * A ViewPager (made here, no XML children) with a page indicator at the bottom centre. With a
 * play delay above 0 and more than one page, it moves to the next page every delay (from the last
 * page back to the first) until pause(); a touch restarts the wait. A tap on a page reports the
 * page's data index to the OnItemClickListener.
 */
public class RollPagerView extends FrameLayout {
    private final ViewPager viewPager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final GestureDetector tapDetector;
    private View hintView;
    private OnItemClickListener onItemClickListener;
    private int playDelay;
    private boolean paused;

    private final Runnable roll = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = viewPager.getAdapter();
            int next = viewPager.getCurrentItem() + 1;
            viewPager.setCurrentItem(next < adapter.getCount() ? next : 0);
            schedule();
        }
    };

    public RollPagerView(Context context) {
        this(context, null);
    }

    /**
     * The rollviewpager XML attributes, such as the play delay and the indicator settings, are not
     * read in this stub, unlike RollViewPager, which takes them from the layout. Set them with
     * setPlayDelay and setHintView instead.
     */
    public RollPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (hintView != null) {
                    ((HintView) hintView).setCurrent(dataIndex(position));
                }
            }
        });
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (onItemClickListener != null && viewPager.getAdapter() != null
                        && viewPager.getAdapter().getCount() > 0) {
                    onItemClickListener.onItemClick(dataIndex(viewPager.getCurrentItem()));
                }
                return false;
            }
        });
    }

    private int realCount() {
        PagerAdapter adapter = viewPager.getAdapter();
        return adapter instanceof LoopPagerAdapter ? ((LoopPagerAdapter) adapter).getRealCount()
                : adapter == null ? 0 : adapter.getCount();
    }

    private int dataIndex(int page) {
        return viewPager.getAdapter() instanceof LoopPagerAdapter ? page % realCount() : page;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public void setAdapter(PagerAdapter adapter) {
        viewPager.setAdapter(adapter);
        if (adapter instanceof LoopPagerAdapter && realCount() > 1) {
            int middle = adapter.getCount() / 2;
            viewPager.setCurrentItem(middle - middle % realCount(), false);
        }
        if (hintView != null) {
            ((HintView) hintView).initView(realCount());
            ((HintView) hintView).setCurrent(dataIndex(viewPager.getCurrentItem()));
        }
        schedule();
    }

    /** hintView must be a View; it replaces the previous indicator. */
    public void setHintView(HintView hint) {
        if (hintView != null) {
            removeView(hintView);
        }
        hintView = (View) hint;
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = (int) (8 * getResources().getDisplayMetrics().density);
        addView(hintView, lp);
        hint.initView(realCount());
        hint.setCurrent(dataIndex(viewPager.getCurrentItem()));
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    /** Milliseconds between automatic page moves; 0 stops them. */
    public void setPlayDelay(int delayMillis) {
        playDelay = delayMillis;
        schedule();
    }

    public void pause() {
        paused = true;
        handler.removeCallbacks(roll);
    }

    public void resume() {
        paused = false;
        schedule();
    }

    private void schedule() {
        handler.removeCallbacks(roll);
        if (!paused && playDelay > 0 && realCount() > 1) {
            handler.postDelayed(roll, playDelay);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        schedule();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(roll);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        tapDetector.onTouchEvent(ev);
        schedule();
        return super.dispatchTouchEvent(ev);
    }
}
