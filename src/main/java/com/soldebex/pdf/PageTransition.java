package com.soldebex.pdf;

/**
 * A page transition the view draws instead of its tiles: the page it starts from, its
 * neighbours and the offset of the moving pages. The static functions accept null (no
 * transition).
 */
public class PageTransition {
    public boolean active;
    /** The transition shows the page under the scroll position, not the stored page. */
    public boolean followsCurrentPage;
    public boolean scrolling;
    public boolean animating;
    public boolean snapping;
    public int page;
    public int pageCount;
    /** Pages per canvas: 1, or 2 in facing modes. */
    public int step = 1;
    public int offsetX;
    public int offsetY;

    public static boolean isActive(PageTransition t) {
        return t != null && t.active;
    }

    public static int getPage(PageTransition t) {
        // 0 when there is no transition; real page numbers start at 1.
        return t != null ? t.page : 0;
    }

    public static boolean followsCurrentPage(PageTransition t) {
        return t != null && t.followsCurrentPage;
    }

    /** Whether a canvas comes before the one of page (shown from currentPage). */
    public static boolean hasPreviousPage(PageTransition t, int page, int currentPage) {
        // Without a transition this is always false. With step 2, page 3 has a previous canvas but
        // page 2 does not.
        return t != null && page - t.step >= 1;
    }

    public static int getPreviousPage(PageTransition t, int page) {
        // With no transition this uses a step of 1. The result is not bounded, so check
        // hasPreviousPage first; page 1 gives 0.
        return page - (t != null ? t.step : 1);
    }

    public static boolean hasNextPage(PageTransition t, int page, int currentPage) {
        // Relies on pageCount being set. With 5 pages and step 2, page 3 has a next canvas but
        // page 4 does not.
        return t != null && page + t.step <= t.pageCount;
    }

    public static int getNextPage(PageTransition t, int page) {
        return page + (t != null ? t.step : 1);
    }

    public static boolean isScrolling(PageTransition t) {
        return t != null && t.scrolling;
    }

    public static boolean isAnimating(PageTransition t) {
        return t != null && t.animating;
    }

    public static boolean isSnapping(PageTransition t) {
        return t != null && t.snapping;
    }

    public static int getOffsetX(PageTransition t) {
        // Both offsets are 0 when there is no transition.
        return t != null ? t.offsetX : 0;
    }

    public static int getOffsetY(PageTransition t) {
        return t != null ? t.offsetY : 0;
    }
}
