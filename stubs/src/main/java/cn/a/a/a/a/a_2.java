// Stand-in for the skin loader library (obfuscated cn.a.a.a): only the members this app calls.
package cn.a.a.a.a;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

/**
 * The base FragmentActivity of the app's skinned screens (the skin colours are read through
 * cn.a.a.a.e.b). It puts a SwipeBackLayout round the window's content, so a rightward swipe that
 * starts at the left edge closes the activity.
 */
public class a_2 extends FragmentActivity {
    private SwipeBackLayout swipeBackLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        swipeBackLayout = new SwipeBackLayout(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        swipeBackLayout.attach((ViewGroup) getWindow().getDecorView());
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackLayout;
    }
}
