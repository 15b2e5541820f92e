// Stand-in for the ultra-pull-to-refresh library (in.srain.cube.views.ptr): only the members this app calls.
package in.srain.cube.views.ptr.indicator;

/** The current pull offset of a PtrFrameLayout in pixels: > 0 shows the header, < 0 the footer. */
public class PtrIndicator {
    private int currentPosY;

    public int getCurrentPosY() {
        return currentPosY;
    }

    public void setCurrentPos(int posY) {
        currentPosY = posY;
    }
}
