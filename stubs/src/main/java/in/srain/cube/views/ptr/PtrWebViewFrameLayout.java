// Stand-in for the ultra-pull-to-refresh variant for web pages (in.srain.cube.views.ptr): only the members this app calls.
package in.srain.cube.views.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/** A PtrClassicFrameLayout whose header also names the domain of the page shown, once setDoMainTips is called. */
public class PtrWebViewFrameLayout extends PtrClassicFrameLayout {
    private TextView domainTips;

    public PtrWebViewFrameLayout(Context context) {
        super(context);
    }

    public PtrWebViewFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDoMainTips(String domain) {
        if (domainTips == null) {
            domainTips = new TextView(getContext());
            domainTips.setGravity(Gravity.CENTER);
            domainTips.setPadding(0, headerText.getPaddingTop(), 0, 0);
            headerView.addView(domainTips, 0);
        }
        domainTips.setText("网页由 " + domain + " 提供");
    }
}
