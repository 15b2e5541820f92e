// Stand-in for the SlideDetailsLayout library (cn.bleu.widget.slidedetails), under the shortened
// member names this app calls: only those members.
package cn.bleu.widget.slidedetails;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Holds exactly two children, each as tall as the layout: the front panel and, below it, the
 * details panel. Pulling up past the end of the front panel (more than a fifth of the height)
 * opens the details; pulling down at the top of the details closes them. b(boolean) closes and
 * a(boolean) opens, animated when smooth. The listener hears each change of status.
 */
public class SlideDetailsLayout extends ViewGroup {

    /** Status: CLOSE shows the front panel, OPEN the details panel. */
    public enum b {
        CLOSE, OPEN
    }

    /** Told the new status each time it changes. */
    public interface a_2 {
        void a(b status);
    }

    private b status = b.CLOSE;
    private a_2 listener;
    private final Scroller scroller;
    private final int touchSlop;
    private float downY;
    private boolean dragging;

    public SlideDetailsLayout(Context context) {
        this(context, null);
    }

    public SlideDetailsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSlideDetailsListener(a_2 listener) {
        this.listener = listener;
    }

    public b getStatus() {
        return status;
    }

    /** Opens the details panel. */
    public void a(boolean smooth) {
        settle(b.OPEN, smooth);
    }

    /** Closes the details panel, back to the front panel. */
    public void b(boolean smooth) {
        settle(b.CLOSE, smooth);
    }

    private void settle(b target, boolean smooth) {
        int targetY = target == b.OPEN ? getHeight() : 0;
        scroller.forceFinished(true);
        if (smooth) {
            scroller.startScroll(0, getScrollY(), 0, targetY - getScrollY());
            postInvalidateOnAnimation();
        } else {
            scrollTo(0, targetY);
        }
        if (status != target) {
            status = target;
            if (listener != null) {
                listener.a(target);
            }
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }

    /** Whether v, or any view inside it, can still scroll in direction (1 down, -1 up). */
    private static boolean canScroll(View v, int direction) {
        if (v.canScrollVertically(direction)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == VISIBLE && canScroll(child, direction)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** On a move: starts a drag when the pull goes past the end of the panel shown. */
    private void checkDrag(MotionEvent e) {
        float dy = e.getY() - downY;
        if (status == b.CLOSE && dy < -touchSlop && !canScroll(getChildAt(0), 1)
                || status == b.OPEN && dy > touchSlop && !canScroll(getChildAt(1), -1)) {
            dragging = true;
            downY = e.getY();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (getChildCount() < 2) {
            return false;
        }
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = e.getY();
            dragging = false;
        } else if (e.getActionMasked() == MotionEvent.ACTION_MOVE && !dragging) {
            checkDrag(e);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (getChildCount() < 2) {
            return false;
        }
        if (e.getActionMasked() == MotionEvent.ACTION_MOVE && !dragging) {
            checkDrag(e);
        }
        if (!dragging) {
            return true;
        }
        int base = status == b.OPEN ? getHeight() : 0;
        int y = Math.max(0, Math.min(getHeight(), base - (int) (e.getY() - downY)));
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                scrollTo(0, y);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                boolean far = Math.abs(y - base) > getHeight() / 5;
                settle(far == (status == b.CLOSE) ? b.OPEN : b.CLOSE, true);
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int bottom) {
        int h = bottom - t;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(0, i * h, r - l, (i + 1) * h);
        }
        if (scroller.isFinished() && !dragging) {
            scrollTo(0, status == b.OPEN ? h : 0);
        }
    }
}
