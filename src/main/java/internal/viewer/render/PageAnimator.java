package internal.viewer.render;

import viewer.render.tiles.LayoutState;

/** The layout state as the drawing code reads it: the running animation between page layouts. */
public class PageAnimator extends LayoutState {

    /**
     * duration is passed to LayoutState unchanged; this class adds nothing.
     */
    public PageAnimator(int duration) {
        super(duration);
    }
}
