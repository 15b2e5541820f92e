// Stand-in for the ultra-pull-to-refresh library with load-more (in.srain.cube.views.ptr): only the members this app calls.
package in.srain.cube.views.ptr;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import in.srain.cube.views.ptr.indicator.PtrIndicator;

/**
 * Holds ONE content child (from XML) and makes its own header above it and footer below it, each
 * showing a state text. Pulling down while the handler's checkCanDoRefresh is true, past the
 * header's height, starts a refresh; pulling up while a PtrDefaultHandler2's checkCanDoLoadMore is
 * true starts a load-more. The header (or footer) stays shown until refreshComplete().
 * setEnabled(false) turns the pull gestures off; autoRefresh()/autoLoadMore() still work.
 */
public class PtrFrameLayout extends ViewGroup {
    public static final byte PTR_STATUS_INIT = 1;
    public static final byte PTR_STATUS_PREPARE = 2;
    public static final byte PTR_STATUS_LOADING = 3;
    public static final byte PTR_STATUS_COMPLETE = 4;

    /** Vertical header: subclasses may add lines above headerText. */
    protected final LinearLayout headerView;
    protected final TextView headerText;
    protected final TextView footerText;
    private View content;
    private PtrHandler ptrHandler;
    private final List<PtrUIHandler> uiHandlers = new ArrayList<>();
    private final PtrIndicator indicator = new PtrIndicator();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final int touchSlop;

    private byte status = PTR_STATUS_INIT;
    private boolean autoRefresh;
    /** The current (or pulled) refresh is on the footer side. */
    private boolean loadMore;
    /** 1 while the header is pulled by touch, -1 while the footer is, 0 otherwise. */
    private int pull;
    private int pullOffset;
    private float downY;

    private final Runnable begin = new Runnable() {
        @Override
        public void run() {
            if (status == PTR_STATUS_PREPARE) {
                performRefresh();
            }
        }
    };

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerView = new LinearLayout(context);
        headerView.setOrientation(LinearLayout.VERTICAL);
        headerText = stateText(context);
        headerView.addView(headerText);
        footerText = stateText(context);
        addView(headerView);
        addView(footerText);
        updateText();
    }

    private TextView stateText(Context context) {
        TextView text = new TextView(context);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
        text.setPadding(pad, pad, pad, pad);
        text.setGravity(Gravity.CENTER);
        return text;
    }

    /** The one child that is not the header or footer is the content. */
    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child != headerView && child != footerText) {
            content = child;
        }
    }

    public void setPtrHandler(PtrHandler handler) {
        ptrHandler = handler;
    }

    public void addPtrUIHandler(PtrUIHandler handler) {
        if (!uiHandlers.contains(handler)) {
            uiHandlers.add(handler);
        }
    }

    /** Shows the header and calls the handler's onRefreshBegin (posted), if idle. */
    public void autoRefresh() {
        autoStart(false);
    }

    /** Shows the footer and calls onLoadMoreBegin (posted) when the handler is a PtrDefaultHandler2, if idle. */
    public void autoLoadMore() {
        autoStart(true);
    }

    private void autoStart(boolean footerSide) {
        if (status != PTR_STATUS_INIT) {
            return;
        }
        autoRefresh = true;
        loadMore = footerSide;
        prepare();
        mainHandler.removeCallbacks(begin);
        mainHandler.post(begin);
    }

    /** Status LOADING: the handler was asked to refresh or load more and refreshComplete() has not come yet. */
    public boolean isRefreshing() {
        return status == PTR_STATUS_LOADING;
    }

    /** True from autoRefresh()/autoLoadMore() until the layout is idle again. */
    public boolean isAutoRefresh() {
        return autoRefresh;
    }

    /** Ends a refresh or load-more: tells the UI handlers (isHeader = it was a refresh) and hides the header/footer. */
    public void refreshComplete() {
        if (status == PTR_STATUS_INIT) {
            return;
        }
        mainHandler.removeCallbacks(begin);
        boolean isHeader = !loadMore;
        status = PTR_STATUS_COMPLETE;
        updateText();
        for (PtrUIHandler h : new ArrayList<>(uiHandlers)) {
            h.onUIRefreshComplete(this, isHeader);
        }
        onRefreshComplete(isHeader);
        reset();
    }

    /** Called once a refresh (isHeader) or load-more has completed, before the reset. */
    protected void onRefreshComplete(boolean isHeader) {
    }

    private void prepare() {
        status = PTR_STATUS_PREPARE;
        for (PtrUIHandler h : new ArrayList<>(uiHandlers)) {
            h.onUIRefreshPrepare(this);
        }
        updateText();
        requestLayout();
    }

    private void performRefresh() {
        status = PTR_STATUS_LOADING;
        updateText();
        requestLayout();
        for (PtrUIHandler h : new ArrayList<>(uiHandlers)) {
            h.onUIRefreshBegin(this);
        }
        if (!loadMore) {
            ptrHandler.onRefreshBegin(this);
        } else if (ptrHandler instanceof PtrDefaultHandler2) {
            ((PtrDefaultHandler2) ptrHandler).onLoadMoreBegin(this);
        }
    }

    private void reset() {
        status = PTR_STATUS_INIT;
        autoRefresh = false;
        loadMore = false;
        pull = 0;
        pullOffset = 0;
        indicator.setCurrentPos(0);
        for (PtrUIHandler h : new ArrayList<>(uiHandlers)) {
            h.onUIReset(this);
        }
        updateText();
        requestLayout();
    }

    /** Sets the header and footer state texts; subclasses may add to them. */
    protected void updateText() {
        boolean released = status == PTR_STATUS_PREPARE && pull != 0
                && Math.abs(pullOffset) >= (pull > 0 ? headerView.getHeight() : footerText.getHeight());
        headerText.setText(status == PTR_STATUS_LOADING ? "正在刷新..."
                : status == PTR_STATUS_COMPLETE ? "刷新完成" : released ? "释放立即刷新" : "下拉刷新");
        footerText.setText(status == PTR_STATUS_LOADING ? "正在加载..."
                : status == PTR_STATUS_COMPLETE ? "加载完成" : released ? "释放立即加载" : "上拉加载更多");
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        if (!isEnabled() || content == null || ptrHandler == null) {
            return super.dispatchTouchEvent(e);
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = e.getY();
                pull = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = e.getY() - downY;
                if (pull == 0 && status == PTR_STATUS_INIT && Math.abs(dy) > touchSlop) {
                    if (dy > 0 && ptrHandler.checkCanDoRefresh(this, content, headerView)) {
                        pull = 1;
                    } else if (dy < 0 && ptrHandler instanceof PtrDefaultHandler2
                            && ((PtrDefaultHandler2) ptrHandler).checkCanDoLoadMore(this, content, footerText)) {
                        pull = -1;
                    }
                    if (pull != 0) {
                        // The children lose this gesture from here on.
                        MotionEvent cancel = MotionEvent.obtain(e);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                        downY = e.getY();
                        dy = 0;
                        loadMore = pull < 0;
                        prepare();
                    }
                }
                if (pull != 0) {
                    // Half the finger's travel, never past the start on the other side.
                    pullOffset = pull > 0 ? Math.max(0, (int) (dy / 2)) : Math.min(0, (int) (dy / 2));
                    indicator.setCurrentPos(pullOffset);
                    for (PtrUIHandler h : new ArrayList<>(uiHandlers)) {
                        h.onUIPositionChange(this, true, status, indicator);
                    }
                    updateText();
                    requestLayout();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pull != 0) {
                    int needed = pull > 0 ? headerView.getHeight() : footerText.getHeight();
                    boolean start = e.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(pullOffset) >= needed;
                    pull = 0;
                    pullOffset = 0;
                    if (start) {
                        performRefresh();
                    } else {
                        reset();
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(e);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        int w = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int free = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        headerView.measure(w, free);
        footerText.measure(w, free);
        if (content != null) {
            content.measure(w, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l;
        int h = b - t;
        int offset = pull != 0 ? pullOffset
                : status == PTR_STATUS_PREPARE || status == PTR_STATUS_LOADING || status == PTR_STATUS_COMPLETE
                ? (loadMore ? -footerText.getMeasuredHeight() : headerView.getMeasuredHeight()) : 0;
        headerView.layout(0, offset - headerView.getMeasuredHeight(), w, offset);
        if (content != null) {
            content.layout(0, offset, w, offset + h);
        }
        footerText.layout(0, offset + h, w, offset + h + footerText.getMeasuredHeight());
    }
}
