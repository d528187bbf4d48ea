package viewer.render.tiles;

import android.graphics.RectF;
import android.os.SystemClock;
import android.util.SparseArray;

/**
 * Layout state of the view: the animation between two page layouts (zoom or view-mode change),
 * and the page-slot fields of the paged layout.
 *
 * Animation states from {@link #getState()}: 0 none, 1 running (the view draws the pages from
 * {@link #getPageRects()} and blocks fling, scroll and scale), 2 just ended (reported once).
 */
public class LayoutState {
    private final int duration;
    private long startTime;
    private boolean running;
    /**
     * Starts as true, so getState reports 0, not 2, before any animation has run.
     */
    private boolean endReported = true;
    private final SparseArray<RectF> fromRects = new SparseArray<>();
    private final SparseArray<RectF> toRects = new SparseArray<>();
    private final SparseArray<RectF> pageRects = new SparseArray<>();

    /** A zoom animation is being set up. */
    public boolean active;
    /** A view-mode change (relayout) animation is being set up. */
    public boolean relayout;
    /** No layout animation is running. */
    public boolean finished = true;

    // page slots of the paged layout
    public int canvasId;
    public boolean canvasValid;
    public int currentScrollX;
    public int currentScrollY;
    public boolean keepFacingZoom;
    public int lastPage;
    public boolean pageChanging;
    public float pageSpacing;

    public LayoutState(int duration) {
        this.duration = duration;
    }

    /** Starts animating each page from its rect in fromPages to its rect in toPages. */
    public synchronized void startAnimation(RectF from, RectF to, SparseArray<RectF> fromPages, SparseArray<RectF> toPages) {
        fromRects.clear();
        toRects.clear();
        pageRects.clear();
        for (int i = 0; i < toPages.size(); i++) {
            int page = toPages.keyAt(i);
            RectF end = toPages.valueAt(i);
            RectF start = fromPages != null ? fromPages.get(page) : null;
            // A page missing from fromPages starts at its end rect, so it appears in place without
            // moving.
            fromRects.put(page, new RectF(start != null ? start : end));
            toRects.put(page, new RectF(end));
            // Every rect is a copy, so pageRects can be changed in place without touching the
            // caller's rects.
            pageRects.put(page, new RectF(start != null ? start : end));
        }
        startTime = SystemClock.uptimeMillis();
        running = true;
        endReported = false;
        finished = false;
    }

    /** The zoom animation: as {@link #startAnimation}. */
    public void animateZoom(RectF from, RectF to, SparseArray<RectF> fromPages, SparseArray<RectF> toPages) {
        startAnimation(from, to, fromPages, toPages);
    }

    public synchronized int getState() {
        if (running) {
            // With a duration of 0 or less, the first call ends the animation.
            if (SystemClock.uptimeMillis() - startTime < duration) {
                return 1;
            }
            // Ending also clears the zoom and relayout setup flags and marks the layout finished.
            running = false;
            active = false;
            relayout = false;
            finished = true;
        }
        // Exactly one call after the end gets 2; later calls get 0 until the next start.
        if (!endReported) {
            endReported = true;
            return 2;
        }
        return 0;
    }

    /** The page rects at the current point of the animation, by page. */
    public synchronized SparseArray<RectF> getPageRects() {
        // t is clamped to 0..1, so after the end the rects stay at their targets. For example,
        // with duration 300 and 150 ms elapsed, t is 0.5 and a left moving from 0 to 100 is at 50.
        float t = duration <= 0 ? 1f : Math.min(1f, (SystemClock.uptimeMillis() - startTime) / (float) duration);
        for (int i = 0; i < toRects.size(); i++) {
            // Index i matches across the three arrays because all three were filled with the same
            // keys, and SparseArray orders by key.
            RectF a = fromRects.valueAt(i);
            RectF b = toRects.valueAt(i);
            pageRects.valueAt(i).set(a.left + (b.left - a.left) * t, a.top + (b.top - a.top) * t,
                    a.right + (b.right - a.right) * t, a.bottom + (b.bottom - a.bottom) * t);
        }
        // The same array is returned every time, and the next call changes it in place.
        return pageRects;
    }
}
