package com.soldebex.pdf;

/**
 * The page stepper of the paged (non-continuous) modes: the state of a slide from one canvas to
 * the next, kept by the view while pages slide, snap, settle or bounce. Page numbers are 1-based;
 * pendingPage -1 means none.
 */
public class LayoutHelper {
    /**
     * Must be set before any method runs; every query goes through it.
     */
    public PDFViewCtrl viewCtrl;

    // slide flags
    public boolean sliding;
    public boolean isSliding;
    public boolean settling;
    public boolean snapping;
    public boolean isSnapping;
    public boolean bouncing;
    public boolean slidingToPrev;
    public boolean slidingToNext;
    public boolean scrolling;
    public boolean touched;
    public boolean flingPending;
    public boolean flung;
    public boolean isFlinging;
    public boolean isFlingForward;
    public boolean isFlingBackward;
    public boolean isEdgeReached;
    public boolean isScrolled;
    public boolean isScrollPending;
    public boolean restoreScrollPending;
    public boolean wasRestored;
    public boolean hideBorders;

    // pages and canvases
    public int targetPage;
    public int startPage;
    public int destPage;
    public int settledPage;
    public int pendingPage = -1;
    /**
     * -1 until a slide has picked a canvas.
     */
    public int targetCanvas = -1;
    public int canvasId;
    public int currentCanvas;
    public int currentCanvasId;
    public int prevCanvas;

    // positions in pixels
    public int anchorScrollX;
    public int anchorScrollY;
    public int slidingScrollX;
    public int slidingScrollY;
    public int scrollX;
    public int scrollY;
    public int offsetX;
    public int offsetY;
    public int slideOffset;
    public int dragX;
    public int dragY;
    /** The gap between two pages' canvases. */
    public int snapDistance;
    public int pageSpacing;

    /** Records where a step to another canvas starts: page, canvas and scroll position. */
    public void prepareScroll() {
        // Stores the starting page, canvas and scroll position so the slide can be compared with,
        // or returned to, where it began.
        startPage = viewCtrl.getCurrentPage();
        prevCanvas = viewCtrl.getCurCanvasId();
        anchorScrollX = viewCtrl.getScrollX();
        anchorScrollY = viewCtrl.getScrollY();
        isScrollPending = true;
    }

    /** Starts sliding to the canvas; the view moves the pages while sliding is set. */
    public void scrollToPage(int canvas, int offset) {
        targetCanvas = canvas;
        slideOffset = offset;
        // The direction comes from canvas indices; sliding to the current canvas sets neither
        // flag.
        slidingToNext = canvas > currentCanvas;
        slidingToPrev = canvas < currentCanvas;
        sliding = isSliding = true;
        // Requests a redraw so the view starts moving the pages.
        viewCtrl.invalidate();
    }

    /** Index of the canvas after the given one. */
    public int getNextPageIndex(int canvas) {
        // There is no upper bound; the caller must stay within the canvas count.
        return canvas + 1;
    }

    /** Index of the canvas before the given one (not below 0). */
    public int getPreviousPageIndex(int canvas) {
        // Never goes below 0: canvas 0 gives 0.
        return Math.max(0, canvas - 1);
    }

    /** The first page of the canvas after the page's canvas, or the page itself on the last. */
    public int getNextPage(int page) {
        // With pages 2-3 facing, page 2 gives 4. On the last canvas the page is returned
        // unchanged.
        int next = viewCtrl.getFacingRightPage(page) + 1;
        return next <= viewCtrl.getPageCount() ? next : page;
    }

    /** The first page of the canvas before the page's canvas, or the page itself on the first. */
    public int getPrevPage(int page) {
        // Steps back from the first page of this canvas. With canvases 2-3 and 4-5, page 5 gives
        // first page 4, then findMinPage(3), which is 2. Pages on the first canvas return
        // themselves.
        int first = findMinPage(this, page);
        return first > 1 ? findMinPage(this, first - 1) : page;
    }

    /**
     * Ends a drag or fling: with the view's velocity (pixels per second) the slide settles on the
     * target page. Returns whether a slide was under way and took the gesture.
     */
    public boolean onFling(float velocityX, float velocityY) {
        if (!sliding) {
            return false;
        }
        // Any non-zero velocity, on either axis, counts as a fling.
        flung = velocityX != 0 || velocityY != 0;
        flingPending = false;
        settling = true;
        // A targetPage of 0 or below means no target was set, so the slide settles on the current
        // page.
        viewCtrl.finishPageSlide(targetPage > 0 ? targetPage : viewCtrl.getCurrentPage());
        return true;
    }

    /** The last page shown on the same canvas as the page (its right-hand page in facing modes). */
    public static int findMaxPage(LayoutHelper helper, int page) {
        // The result is capped at the page count: right page 6 of a 5-page document gives 5.
        return Math.min(helper.viewCtrl.getFacingRightPage(page), Math.max(page, helper.viewCtrl.getPageCount()));
    }

    /** The first page shown on the same canvas as the page (its left-hand page in facing modes). */
    public static int findMinPage(LayoutHelper helper, int page) {
        // A page is a right-hand page when the page before it names it as its right page. With
        // pages 2-3 facing, page 3 gives 2.
        if (page > 1 && helper.viewCtrl.getFacingRightPage(page - 1) == page) {
            return page - 1;
        }
        return page;
    }
}
