// Stand-in for the ultra-pull-to-refresh library (in.srain.cube.views.ptr): only the members this app calls.
package in.srain.cube.views.ptr;

import android.view.View;

/** Decides whether a pull may start on the header side and runs the refresh. */
public interface PtrHandler {
    boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);

    void onRefreshBegin(PtrFrameLayout frame);
}
