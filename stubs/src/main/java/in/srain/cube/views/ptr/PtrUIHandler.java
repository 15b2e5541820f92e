// Stand-in for the ultra-pull-to-refresh library with load-more (in.srain.cube.views.ptr): only the members this app calls.
package in.srain.cube.views.ptr;

import in.srain.cube.views.ptr.indicator.PtrIndicator;

/** Told of each step of a refresh or load-more, in this order: prepare, begin, complete, reset. */
public interface PtrUIHandler {
    /** Back to the idle state. */
    void onUIReset(PtrFrameLayout frame);

    /** A pull or an automatic refresh has started. */
    void onUIRefreshPrepare(PtrFrameLayout frame);

    /** The handler has been asked to refresh or load more. */
    void onUIRefreshBegin(PtrFrameLayout frame);

    /** refreshComplete() was called; isHeader is true for a refresh, false for a load-more. */
    void onUIRefreshComplete(PtrFrameLayout frame, boolean isHeader);

    /** The pulled distance changed (ptrIndicator.getCurrentPosY(): > 0 header side, < 0 footer side). */
    void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator);
}
