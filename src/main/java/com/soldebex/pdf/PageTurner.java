package com.soldebex.pdf;

import android.util.SparseBooleanArray;

/**
 * The page stepper as the touch gestures drive it: a drag across the page edge turns to the
 * page before or after, and a fling faster than the threshold commits the turn.
 */
public class PageTurner extends PageSlideState {
    /** Duration of the turn animation, ms. */
    public final int duration;
    /** Drag distance (px) or fling speed (px/s) from which a turn is committed. */
    public final int threshold;

    public boolean enabled = true;
    public boolean active;
    public boolean committed;
    public boolean scaleHandled;
    public boolean singleCanvas;
    public boolean snapStarted;
    public boolean scrollBegun;
    public boolean leftStartPage;
    public boolean forwardX;
    public boolean forwardY;

    public float downX;
    public float downY;
    public float lastX;
    public float lastY;
    public int dragDistance;
    public float edgeOffset;

    public int currentPage;
    public int activePage;
    public int pageCount;

    /** Pages the current drag shows: the target and its neighbours. */
    public final SparseBooleanArray preparedPages = new SparseBooleanArray();

    public PageTurner(int duration, int threshold) {
        this.duration = duration;
        this.threshold = threshold;
    }

    /** Starts a new drag. */
    public void resetDrag() {
        // Clears only the drag state; enabled, the page fields and singleCanvas keep their values.
        active = false;
        committed = false;
        snapStarted = false;
        scrollBegun = false;
        leftStartPage = false;
        dragDistance = 0;
        preparedPages.clear();
    }

    /** Marks the page as shown by this drag. */
    public void preparePage(int page) {
        // Pages outside 1..pageCount are ignored, so pageCount must be set first.
        if (page >= 1 && page <= pageCount) {
            preparedPages.put(page, true);
        }
    }

    /** The page before (one canvas back), not below 1. */
    public int pageBefore(int page) {
        // On two-page canvases, page 5 gives 3 and page 2 is held at 1.
        return Math.max(1, page - (singleCanvas ? 1 : 2));
    }

    /** The page after (one canvas on), not past the last page. */
    public int pageAfter(int page) {
        // On two-page canvases, page 4 of 5 is held at 5.
        return Math.min(pageCount, page + (singleCanvas ? 1 : 2));
    }

    public boolean canTurnBack(int current, int target) {
        // Turning back needs a target past page 1.
        return target > 1 && current >= 1;
    }

    public boolean canTurnForward(int current, int target) {
        // Turning forward needs a target before the last page.
        return target < pageCount && current <= pageCount;
    }

    /**
     * A fling along the turn axis faster than the threshold commits the turn to the page after
     * (negative velocity) or before; returns whether it did.
     */
    public boolean fling(float velocityX, float velocityY) {
        // The faster axis decides and a tie goes to x, so (-300, 200) gives -300.
        float velocity = Math.abs(velocityX) >= Math.abs(velocityY) ? velocityX : velocityY;
        // Speed is compared with the threshold in px/s; a fling with no active drag is not taken.
        if (!active || Math.abs(velocity) < threshold) {
            return false;
        }
        // With single canvases, a negative velocity on page 3 targets page 4, and a positive one
        // targets page 2.
        targetPage = velocity < 0 ? pageAfter(currentPage) : pageBefore(currentPage);
        committed = true;
        return true;
    }
}
