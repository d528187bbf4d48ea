package com.soldebex.pdf;

/**
 * Whether a page-turn drag has run into the first or last page, for the view's edge effect.
 * Paused while a pinch is in progress: edge hits are not recorded then.
 */
public class OverscrollTracker {
    public final PDFViewCtrl viewCtrl;
    public boolean edgeHit;
    public boolean paused;

    public OverscrollTracker(PDFViewCtrl viewCtrl) {
        this.viewCtrl = viewCtrl;
    }

    public void setEdgeHit(boolean hit) {
        // Only a change triggers a redraw. While paused, the flag keeps its value, whether set or
        // not.
        if (!paused && edgeHit != hit) {
            edgeHit = hit;
            viewCtrl.invalidate();
        }
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }
}
