// Stand-in for the ultra-pull-to-refresh library with load-more (in.srain.cube.views.ptr): only the members this app calls.
package in.srain.cube.views.ptr;

import android.view.View;

/** A handler for both sides: refresh at the top, load-more when pulled up at the bottom. */
public abstract class PtrDefaultHandler2 extends PtrDefaultHandler {

    /** True when the content cannot scroll further down, so an upward pull belongs to the footer. */
    public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
        return !content.canScrollVertically(1);
    }

    public abstract void onLoadMoreBegin(PtrFrameLayout frame);
}
