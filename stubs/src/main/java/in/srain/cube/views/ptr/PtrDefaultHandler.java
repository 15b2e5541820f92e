// Stand-in for the ultra-pull-to-refresh library (in.srain.cube.views.ptr): only the members this app calls.
package in.srain.cube.views.ptr;

import android.view.View;

/** A PtrHandler that allows a refresh pull while the content is scrolled to its top. */
public abstract class PtrDefaultHandler implements PtrHandler {

    /** True when the content cannot scroll further up, so a downward pull belongs to the header. */
    public static boolean checkContentCanBePulledDown(PtrFrameLayout frame, View content, View header) {
        return !content.canScrollVertically(-1);
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return checkContentCanBePulledDown(frame, content, header);
    }
}
