package com.soldebex.pdf;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.ViewGroup;
import android.widget.OverScroller;
import com.soldebex.common.PDFNetException;
import com.soldebex.filters.Filter;
import com.soldebex.pdf.controls.FindTextOverlay;
import com.soldebex.sdf.Obj;
import com.soldebex.sdf.ObjSet;
import com.soldebex.sdf.SecurityHandler;

import lib.viewer.render.DocumentRenderer;
import lib.viewer.tiles.DocTask;
import lib.viewer.tiles.LayoutState;
import lib.viewer.tiles.TileEntry;
import lib.viewer.tiles.TileManager;
import java.lang.ref.WeakReference;
import java.util.Set;
import java.util.concurrent.locks.Lock;

public class PDFViewCtrl extends ViewGroup {
    public float touchX;
    public EdgeEffectListener renderListener;
    public boolean isSuspended;
    public float touchY;
    public float lastTouchX;
    public DocumentRenderer renderer;
    public ExternalAnnotManager externalAnnotManager;
    public float lastTouchY;
    public Bitmap bitmap;
    public int lastPageNum;
    public int scrollState;
    public float pinchScale;
    public final Lock tileLock;
    public int tileSize;
    public SparseArray<android.graphics.Rect> dirtyRects;
    // Ids of annotations hidden by the viewer itself
    public Set<Long> hiddenAnnotIds;
    public int viewWidth;
    public int viewHeight;
    public int pageOffsetX;
    public int scrollRangeX;
    public int scrollRangeY;
    public int pageOffsetY;
    public RectF zoomStartRect;
    public RectF zoomEndRect;
    public SparseArray<RectF> zoomStartPageRects;
    public SparseArray<RectF> zoomEndPageRects;
    public double lastZoom;
    public boolean isMeasured;
    public boolean continuousLayout;
    public SparseIntArray canvasScrollX;
    public SparseIntArray canvasScrollY;
    public boolean hideAnnotsInViewer;
    public android.graphics.Rect visibleRect;
    public android.graphics.Rect tileRect;
    public android.graphics.Rect tileBounds;
    public android.graphics.Rect tileClipRect;
    public android.graphics.Rect entryRect;
    public android.graphics.Rect canvasRect;
    public android.graphics.Rect gapRect;
    public final UiHandler uiHandler;
    public final ScrollHandler scrollHandler;
    public final RenderRequestHandler renderRequestHandler;
    public boolean controlReadyFired;
    public boolean hasLayout;
    public boolean docChanged;
    public boolean isZoomAnimating;
    public SparseArray<double[]> pageDataCache;
    public int prevViewWidth;
    public int prevViewHeight;
    public boolean isReleased;
    public boolean hasPendingListeners;
    public boolean isAnimating2;
    public FindTextListener findTextOverlay;
    public int pendingPage;
    public boolean isScrolling;
    public boolean isLayoutDirty;
    public double minZoomFactor;
    public double maxZoomFactor;
    public ZoomMode zoomMode;
    public double refZoom;
    public double floorRefZoom;
    public double minRefZoom;
    public double maxRefZoom;
    public PageFitMode pageViewMode;
    public PagePresentationMode m_pagePresentationMode;
    public int scrollSlop;
    public Paint backgroundPaint;
    public Paint annotPaint;
    public Paint highlightPaint;
    public PDFDoc m_pdfdoc;
    public TileManager tileManager;
    public DocTask docRef;
    public OverScroller scroller;
    public OverScroller flingScroller;
    public RectF pageRect2;
    public LayoutHelper pageStepper;
    public int cachedPageBox;
    public LayoutState pageLayoutInfo;
    public Object renderLock;
    public boolean isRightToLeft;
    public long m_doc;

    public interface LockRunnable {
        void run();
    }

    public static final class FindTextHandler extends Handler {
        public final WeakReference<PDFViewCtrl> ctrlRef;

        @Override
        public final void handleMessage(Message msg) {
            PDFViewCtrl ctrl = ctrlRef.get();
            // Reads the search progress; the listener is expected to be a FindTextOverlay
            if (ctrl != null && ctrl.findTextOverlay != null
                    && (int) ((float) PDFViewCtrl.GetFindTextProgress(ctrl.m_doc) * 100.0F) >= 0
                    && (FindTextOverlay) ctrl.findTextOverlay == null) {
                throw null;
            }
        }

        public FindTextHandler(PDFViewCtrl ctrl) {
            ctrlRef = new WeakReference<>(ctrl);
        }
    }

    public static final class DocUpdateHandler extends Handler {

        public final WeakReference<PDFViewCtrl> ctrlRef;

        /** Marks the control for an update and queues a refresh. */
        public final void postUpdate() {
            PDFViewCtrl ctrl = ctrlRef.get();
            if (ctrl != null) {
                ctrl.isAnimating2 = true;
                if (!hasMessages(0)) {
                    sendEmptyMessage(0);
                }
            }
        }

        @Override
        public final void handleMessage(Message msg) {
            PDFViewCtrl ctrl = ctrlRef.get();
            if (ctrl != null && ctrl.m_doc != 0L) {
                ctrl.releaseCachedBitmap();
                try {
                    if (false) {
                        throw (PDFNetException) null;
                    }
                    ctrl.refreshView();
                } catch (PDFNetException e1) {}
            }
        }

        public DocUpdateHandler(PDFViewCtrl ctrl) {
            ctrlRef = new WeakReference<>(ctrl);
        }
    }

    public static class HttpRequestOptions {
        /** Set that owns the options object. */
        public ObjSet m_obj_set;
        /** An Obj representation of this HttpRequestOptions instance. */
        public Obj m_obj;

        public HttpRequestOptions() {
            try {
                if (false) {
                    throw (PDFNetException) null;
                }
                m_obj_set = new ObjSet();
                m_obj = m_obj_set.createDict();
            } catch (PDFNetException e) {
                System.err.println("Error Occurred when creating HTTPRequestOptions.");
            }
        }
    }

    public interface ViewListener {}

    public interface CanvasSizeListener {
        void onCanvasSizeChanged();
    }

    public interface PageChangeListener {
        void onPageChange(int oldPage, int currentPage, ScrollState state);
    }

    public enum PdfxMode {
        OFF(0),
        ON(1),
        PDFX(2);

        public final int value;

        PdfxMode(int value) {
            this.value = value;
        }
    }

    public enum TextSelectionMode {
        STRUCTURAL(0),
        RECTANGULAR(1);

        public final int value;

        TextSelectionMode(int value) {
            this.value = value;
        }
    }

    public enum PagePresentationMode {
        SINGLE(1),
        SINGLE_CONT(2),
        FACING(3),
        FACING_CONT(4),
        FACING_COVER(5),
        FACING_COVER_CONT(6),
        SINGLE_VERT(7),
        FACING_VERT(8),
        FACING_COVER_VERT(9);

        public static android.util.SparseArray<PagePresentationMode> valueMap = new android.util.SparseArray<>(7);
        public final int value;

        static {
            for (PagePresentationMode valEnum : PagePresentationMode.values()) {
                valueMap.put(valEnum.value, valEnum);
            }
        }

        PagePresentationMode(int value) {
            this.value = value;
        }

        /**
         * Gets an enum equivalent of an integer.
         *
         * @param value the input integer
         * @return the enum
         */
        public static PagePresentationMode fromValue(int value) {
            return valueMap.get(value);
        }
    }

    /** Describes the reason behind the gesture performed on the viewer. */
    public enum GestureType {
        SCROLLING(1),
        PINCH(2),
        FLING(3),
        DOUBLE_TAP(4),
        PAGE_SLIDING(5),
        OTHER(0);

        GestureType(int value) {}
    }

    /**
     * Maps a scroll position along the layout axis to a canvas id. In continuous layouts it
     * searches page scroll offsets; otherwise it divides by the page stride. Right-to-left
     * horizontal layouts mirror the id.
     */
    public final int getCanvasIdAt(int position) {
        PagePresentationMode mode = getPagePresentationMode();
        boolean vertical = isVerticalMode(mode);
        // Added back when mirroring, so canvas 1 maps to the last id. Facing layouts change it to
        // 2 because their ids are even.
        int rtlShift = 1;
        boolean reverseOrder = !vertical && isRightToLeft;
        int pageCount = getPageCount();
        if (continuousLayout) {
            int slotCount;
            int low;
            int step;
            int first;
            // Single and vertical-single layouts have one page per canvas, searched over
            // 1..pageCount.
            if (mode != PagePresentationMode.FACING && mode != PagePresentationMode.FACING_VERT) {
                if (mode != PagePresentationMode.FACING_COVER && mode != PagePresentationMode.FACING_COVER_VERT) {
                    slotCount = pageCount;
                    low = 1;
                    step = 1;
                    first = 1;
                } else {
                    // Cover layouts put page 1 alone and then pair pages (2,3), (4,5) and so on.
                    // Canvas ids are 1, 3, 5, ... For 6 pages, half is 4 and the ids are 1, 3, 5,
                    // 7.
                    int half = (pageCount + 2) / 2;
                    // An even page count leaves the last page alone, so the slot count is bumped
                    // to the next odd number. This keeps mirroring symmetric.
                    if (isEvenPage(pageCount)) {
                        pageCount++;
                    }
                    low = 1;
                    step = 2;
                    first = 1;
                    slotCount = pageCount;
                    pageCount = half;
                }
            } else {
                // Facing layouts pair (1,2), (3,4) and so on, with even canvas ids 2, 4, 6, ....
                // For 5 pages the slot count is 6 and half is 3.
                slotCount = pageCount + 1;
                int half = slotCount / 2;
                if (isEvenPage(pageCount)) {
                    pageCount = half;
                    low = 1;
                    step = 2;
                    first = 2;
                } else {
                    slotCount = pageCount;
                    step = 2;
                    first = 2;
                    pageCount = half;
                    low = 1;
                }
            }
            // binary search for the first canvas whose scroll offset lies past the position
            while (low != pageCount) {
                int mid = (low + pageCount) / 2;
                // Converts the search index to a canvas id, for example step 2 and first 1 turns
                // index 2 into canvas 5. The exact mapping depends on how low and first were set.
                int page = step * mid + first;
                if (reverseOrder) {
                    page = slotCount - page + 1;
                }
                // Offsets are compared in unmirrored order, so in right-to-left layouts the probe
                // is flipped first.
                if (getPageScrollOffset(page) <= position) {
                    low = mid + 1;
                    continue;
                }
                pageCount = mid;
            }
            // Turns the search index back into a canvas id. With step 1 this is just low. With
            // step 2 and first 2 it gives 2*low. With step 2 and first 1 it gives 2*low - 1, for
            // example index 3 becomes canvas 5.
            int result = low * step - (2 - first) * (step - 1);
            return reverseOrder ? slotCount - result + 1 : result;
        }
        // Non-continuous layouts have a fixed stride of one view size plus page spacing, so the
        // canvas index comes from division. The half-pixel bias rounds positions on a boundary
        // into the next page.
        float center = position + 0.5F;
        int canvasId = getCurCanvasId();
        int lastId;
        int candidate;
        if (mode != PagePresentationMode.SINGLE && mode != PagePresentationMode.SINGLE_VERT) {
            if (mode == PagePresentationMode.FACING || mode == PagePresentationMode.FACING_VERT) {
                int maxId = isEvenPage(getPageCount()) ? getPageCount() : getPageCount() + 1;
                // Facing ids are even and range from 2 up to the page count rounded up to even.
                // For example, with 7 pages the maximum is 8.
                canvasId = Math.max(2, Math.min((int) (center / (vertical ? viewHeight : viewWidth + pageStepper.pageSpacing)) + 1 << 1, maxId));
            } else if (mode == PagePresentationMode.FACING_COVER || mode == PagePresentationMode.FACING_COVER_VERT) {
                lastId = isEvenPage(getPageCount()) ? getPageCount() + 1 : getPageCount();
                // Cover ids are odd, 1, 3, 5, and so on, capped at the last odd slot.
                candidate = ((int) (center / (vertical ? viewHeight : viewWidth + pageStepper.pageSpacing)) + 1 << 1) - 1;
                canvasId = Math.max(1, Math.min(candidate, lastId));
            }
        } else {
            candidate = (int) (center / (vertical ? viewHeight : viewWidth + pageStepper.pageSpacing)) + 1;
            lastId = getPageCount();
            canvasId = Math.max(1, Math.min(candidate, lastId));
        }
        if (reverseOrder) {
            int count = getPageCount();
            if (getPagePresentationMode() == PagePresentationMode.FACING) {
                if (!isEvenPage(count)) {
                    count++;
                }
                rtlShift = 2;
            } else if (getPagePresentationMode() == PagePresentationMode.FACING_COVER && isEvenPage(count)) {
                count++;
            }
            // Mirrors the id across the slot range. For facing with 7 pages, count becomes 8 and
            // canvas 2 maps to 8 - 2 + 2 = 8.
            canvasId = count - canvasId + rtlShift;
        }
        return canvasId;
    }

    /**
     * Draws the cached full-resolution tiles for one canvas, with each tile clipped to the visible
     * viewport. Errors are logged rather than thrown, so that one bad canvas does not abort the
     * whole draw pass.
     */
    public final void drawFullResTileForCanvas(Canvas canvas, int canvasId) {
        try {
            int scrollX = getScrollX();
            int scrollY = getScrollY();
            visibleRect.set(scrollX, scrollY, viewWidth + scrollX, viewHeight + scrollY);
            // An absent or empty tile cache means nothing has been rendered yet for this canvas,
            // and nothing is drawn.
            double[] tiles = pageDataCache.get(canvasId);
            if (tiles != null && tiles.length != 0) {
                int length = tiles.length;
                boolean vertical = isVerticalMode(m_pagePresentationMode);
                int pageLeft;
                if (vertical) {
                    pageLeft = 0;
                } else {
                    pageLeft = getPageScrollOffset(canvasId);
                }
                int currentScrollY = getScrollY();
                int pageTop;
                if (vertical) {
                    pageTop = getPageScrollOffset(canvasId);
                } else {
                    pageTop = 0;
                }
                int currentScrollX = getScrollX();
                int stepperCanvasId = pageStepper.currentCanvasId;
                int offsetX;
                int offsetY;
                // In continuous layouts, canvases before the stepper's current canvas are shown
                // scrolled to their far edge. Canvases after it are shown at their origin. A
                // scroll position saved per canvas overrides both.
                if (continuousLayout) {
                    if (canvasId == stepperCanvasId) {
                        if (vertical) {
                            offsetX = pageStepper.offsetX;
                            offsetY = 0;
                        } else {
                            offsetY = pageStepper.offsetY;
                            offsetX = 0;
                        }
                    } else if (canvasId >= stepperCanvasId) {
                        offsetX = 0;
                        offsetY = 0;
                    } else if (vertical) {
                        offsetX = Math.max(0, getTilesWidth(tiles) - viewWidth);
                        offsetY = 0;
                    } else {
                        offsetY = Math.max(0, getTilesHeight(tiles) - viewHeight);
                        offsetX = 0;
                    }
                    if (canvasId != stepperCanvasId) {
                        // Integer.MIN_VALUE acts as the "no saved scroll" marker. A real offset of
                        // that value would be ignored.
                        int savedX = canvasScrollX.get(canvasId, Integer.MIN_VALUE);
                        int savedY = canvasScrollY.get(canvasId, Integer.MIN_VALUE);
                        if (vertical) {
                            if (savedX != Integer.MIN_VALUE) {
                                offsetX = savedX;
                            }
                        } else if (savedY != Integer.MIN_VALUE) {
                            offsetY = savedY;
                        }
                    }
                } else if (!pageStepper.isSliding && !pageStepper.isSnapping && !pageStepper.isFlinging || canvasId != stepperCanvasId) {
                    offsetX = 0;
                    offsetY = 0;
                } else {
                    offsetX = pageStepper.offsetX;
                    offsetY = pageStepper.offsetY;
                }
                if (vertical) {
                    canvasRect.set(currentScrollX, pageTop, viewWidth + currentScrollX, viewHeight + pageTop);
                } else {
                    canvasRect.set(pageLeft, currentScrollY, viewWidth + pageLeft, viewHeight + currentScrollY);
                }
                // each tile takes five values: page, left, top, right, bottom
                for (int index = 0; index < length; index += 5) {
                    int pageNum = (int) tiles[index];
                    // Tile left and top are rounded, while right and bottom are truncated. This
                    // keeps neighbouring tiles from overlapping by a pixel.
                    tileRect.set((int) (tiles[index + 1] + 0.5) + canvasRect.left - offsetX, (int) (tiles[index + 2] + 0.5) + canvasRect.top - offsetY,
                            (int) tiles[index + 3] + canvasRect.left - offsetX, (int) tiles[index + 4] + canvasRect.top - offsetY);
                    tileBounds.set(tileRect);
                    if (tileRect.intersect(visibleRect)) {
                        // Converts the visible part of the tile into tile-local coordinates. The
                        // cached entries are positioned relative to the tile, so they are compared
                        // in that space.
                        tileClipRect.set(tileRect.left - tileBounds.left, tileRect.top - tileBounds.top, tileRect.right - tileBounds.left, tileRect.bottom - tileBounds.top);
                        for (TileEntry tile : tileManager.getTiles(pageNum, 0)) {
                            entryRect.set(tile.x, tile.y, tile.x + tile.width, tile.y + tile.height);
                            if (entryRect.intersect(tileClipRect)) {
                                drawPage(canvas, tile, 0, 0);
                            }
                        }
                        // Layer 1 holds annotation tiles. Those whose ids the viewer has hidden
                        // are skipped, while page content on layer 0 is always drawn.
                        for (TileEntry tile : tileManager.getTiles(pageNum, 1)) {
                            entryRect.set(tile.x, tile.y, tile.x + tile.width, tile.y + tile.height);
                            if (entryRect.intersect(tileClipRect) && !hiddenAnnotIds.contains(tile.id)) {
                                drawPage(canvas, tile, 0, 0);
                            }
                        }
                    }
                }
                // When a paged canvas is offset, the strip uncovered before the page is painted
                // with the background. Without this, stale pixels from the previous frame would
                // remain there.
                if (!continuousLayout && (offsetX > 0 || offsetY > 0)) {
                    if (vertical) {
                        gapRect.set(0, pageTop - offsetY, viewWidth, pageTop);
                    } else {
                        gapRect.set(pageLeft - offsetX, 0, pageLeft, viewHeight);
                    }
                    canvas.drawRect(gapRect, backgroundPaint);
                }
            }
        } catch (Exception e) {
            Log.e("PDFNet", "drawFullResTileForCanvas error for canvas " + canvasId + ": " + e.toString());
        }
    }

    /**
     * Without animation, this just applies the zoom. With animation, it records the page
     * rectangles before and after the zoom and hands them to the layout animator. The zoom is
     * applied immediately, and the animation then interpolates between the snapshots.
     */
    public boolean setZoomAnimated(int x, int y, double zoom, boolean useZoomAt, boolean animate) {
        if (!animate) {
            return !useZoomAt ? setZoomAt(x, y, zoom) : zoomAt(x, y, zoom);
        }
        pageLayoutInfo.active = true;
        if (continuousLayout) {
            if (isVerticalMode(m_pagePresentationMode)) {
                pageOffsetY = getPageScrollOffset(getCurCanvasId());
            } else {
                pageOffsetX = getPageScrollOffset(getCurCanvasId());
            }
        }
        // The start rectangles must be captured before the zoom changes the layout, otherwise the
        // animation would begin from the new state.
        updateVisibleRects(pageOffsetY);
        float fx = x;
        float fy = y;
        recordGestureStart(fx, fy);
        takeSnapshot(fx, fy);
        boolean zoomed;
        if (!useZoomAt) {
            zoomed = setZoomAt(x, y, zoom);
        } else {
            zoomed = zoomAt(fx, fy, zoom);
        }
        if (zoomed) {
            scrollToCurrentPage();
            updatePageRects(pageOffsetY);
            updateCanvasOffsets();
            // In non-continuous modes the end rectangles are shifted by the current page offset,
            // so they share a coordinate space with the start rectangles.
            if (!isContinuousMode(m_pagePresentationMode)) {
                RectF endRect = zoomEndRect;
                float dx = pageOffsetX;
                endRect.left += dx;
                endRect.right += dx;
                float dy = pageOffsetY;
                endRect.top += dy;
                endRect.bottom += dy;
                for (int i = 0; i < zoomEndPageRects.size(); i++) {
                    RectF pageRect = zoomEndPageRects.valueAt(i);
                    float pageDx = pageOffsetX;
                    pageRect.left += pageDx;
                    pageRect.right += pageDx;
                    float pageDy = pageOffsetY;
                    pageRect.top += pageDy;
                    pageRect.bottom += pageDy;
                }
            }
            EdgeEffectListener listener = renderListener;
            if (listener != null) {
                listener.onDoubleTapZoomAnimationBegin();
            }
            pageLayoutInfo.animateZoom(zoomStartRect, zoomEndRect, zoomStartPageRects, zoomEndPageRects);
            isZoomAnimating = true;
        }
        return zoomed;
    }

    /**
     * Replaces the displayed document. Rendering is cancelled and tiles are cleared under the tile
     * lock first, so that no tile from the old document is drawn or still in flight afterwards.
     */
    public final void setDocHelper(PDFDoc doc, boolean alreadyAttached) throws PDFNetException {
        cancelRendering();
        tileLock.lock();
        try {
            tileManager.clearTiles(2);
            docRef.cancel();
        } finally {
            tileLock.unlock();
        }
        // If the native attach fails, the field is cleared and the view redrawn before rethrowing,
        // so the control never keeps a half-attached document.
        if (!alreadyAttached) {
            try {
                SetDoc(m_doc, doc.impl);
                m_pdfdoc = doc;
            } catch (Exception e) {
                m_pdfdoc = null;
                invalidate();
                throw new PDFNetException("", 0L, "PDFViewCtrl.java", "setDocHelper", e.getMessage());
            }
        } else {
            m_pdfdoc = doc;
        }
        if (m_pdfdoc == null) {
            throw new PDFNetException("", 0L, "PDFViewCtrl.java", "setDocHelper", "PDFDoc is null");
        }
        initializeDocView();
        EdgeEffectListener listener = renderListener;
        if (listener != null) {
            // This is set before the callback, so a listener that queries the control sees it as
            // ready.
            controlReadyFired = true;
            listener.onControlReady();
        }
        isLayoutDirty = true;
        docChanged = true;
        hasPendingListeners = true;
        requestLayout();
    }

    public Annot getAnnotationAt(int x, int y) {
        PDFDoc doc = m_pdfdoc;
        Annot annot = null;
        if (doc != null) {
            // The search radius is 15 dp and the minimum distance is 7 dp, both converted to
            // pixels so hit testing feels the same across screen densities.
            double distance = dpToPx((float) 15.0);
            double minDistance = dpToPx((float) 7.0);
            try {
                // Any failure, including no annotation at the point, yields null instead of an
                // exception.
                annot = new Annot(GetAnnotationAt(m_doc, x, y, distance, minDistance), this);
            } catch (Exception e) {
                // no annotation is returned in this case
            }
        }
        return annot;
    }

    public void showAnnotation(Annot annot) {
        // When the viewer hides annotations itself, showing one only removes its id from the
        // hidden set and redraws. The native renderer is not involved.
        if (hideAnnotsInViewer) {
            hiddenAnnotIds.remove(annot.impl);
            invalidate();
            return;
        }
        ShowAnnotation(m_doc, annot.impl);
    }

    public final void updatePageViewMode(PageFitMode mode, boolean force) {
        if (getPageViewMode() != mode || force) {
            // An unfinished scroll is stopped and its position converted to page-relative
            // coordinates, so that the mode change does not resume from a stale absolute offset.
            if (!scroller.isFinished()) {
                scroller.forceFinished(true);
                if (hasLayout && m_pdfdoc != null) {
                    int scrollX = getScrollX();
                    int scrollY = getScrollY();
                    if (isVerticalMode(m_pagePresentationMode)) {
                        if (continuousLayout) {
                            pageOffsetY = getPageScrollOffset(getCurCanvasId());
                        }
                        if (scrollY >= pageOffsetY && isLayoutReady()) {
                            scrollY -= pageOffsetY;
                        }
                    } else {
                        if (continuousLayout) {
                            pageOffsetX = getPageScrollOffset(getCurCanvasId());
                        }
                        if (scrollX >= pageOffsetX && isLayoutReady()) {
                            scrollX -= pageOffsetX;
                        }
                    }
                    int dx = scrollX - getScrollXInt();
                    int dy = scrollY - getScrollYInt();
                    if (dx != 0 || dy != 0) {
                        scrollBy(dx, dy);
                    }
                }
            }
            SetPageViewMode(m_doc, mode.value);
            pageViewMode = mode;
            requestLayout();
            // In relative zoom mode the limits depend on the new fit reference. A zoom outside
            // them is clamped, and the method returns early because setting the zoom scale
            // refreshes the layout.
            if (m_pdfdoc != null && zoomMode == ZoomMode.RELATIVE) {
                double zoom = getZoom();
                double floorZoom = this.floorRefZoom = clampFloorZoom(this.refZoom = getCurrentRefZoom());
                double minZoom;
                double maxZoom;
                if (continuousLayout) {
                    minZoom = minZoomFactor * minRefZoom;
                    maxZoom = maxZoomFactor * maxRefZoom;
                } else {
                    minZoom = minZoomFactor * this.refZoom;
                    maxZoom = floorZoom * maxZoomFactor;
                }
                if (zoom < minZoom) {
                    setZoomScale(minZoom);
                    return;
                }
                if (zoom > maxZoom) {
                    setZoomScale(maxZoom);
                    return;
                }
            }
            refreshCanvasSize();
            scrollTo(getScrollXInt(), getScrollYInt());
        }
    }

    /**
     * When an external annotation manager is present, the snapshot goes through it and its result
     * is returned. Otherwise the native snapshot is taken and null is returned.
     */
    public String captureSnapshot(String path) {
        ExternalAnnotManager manager = this.externalAnnotManager;
        if (manager != null) {
            return ExternalAnnotManager.TakeSnapshot(manager.impl, path);
        }
        TakeSnapshot(m_doc, path);
        return null;
    }

    /**
     * Moves to the next or previous page when the current page edge is reached.
     *
     * @param pageNumCurrent current page number
     * @param nextOrPrev true for the next page, false for the previous one
     * @return whether the edge was reached
     */
    public boolean scrollPageIfAtEdge(int pageNumCurrent, boolean nextOrPrev) {
        // Continuous layouts scroll freely across pages, so page edges never trigger a page turn
        // here.
        if (isContinuousMode(m_pagePresentationMode)) {
            return false;
        }

        if (isVerticalMode(m_pagePresentationMode)) {
            // If the canvas exactly fills the view, the page cannot scroll within itself, and any
            // request moves straight to the adjacent page.
            if (viewHeight == canvasBottom) {
                if (nextOrPrev) {
                    if (pageNumCurrent < getPageCount()) {
                        canGoNext();
                        return true;
                    }
                } else if (pageNumCurrent > 1) {
                    canGoPrevious();
                    return true;
                }
                return false;
            }
            if (pageNumCurrent > 0) {
                if (continuousLayout) {
                    pageOffsetY = getPageScrollOffset(getCurCanvasId());
                }
                int offset = getScrollY() - pageOffsetY;
                if (nextOrPrev) {
                    // The one-pixel tolerance absorbs rounding, so a page scrolled to within a
                    // pixel of its end still counts as being at the edge.
                    if (getHeight() + offset >= canvasBottom - 1.0F) {
                        if (pageNumCurrent < getPageCount()) {
                            pageStepper.prepareScroll();
                            pageStepper.scrollToPage(pageStepper.getNextPageIndex(getCurCanvasId()), 0);
                        }
                        return true;
                    }
                } else if (offset <= 1.0F) {
                    if (pageNumCurrent > 1) {
                        this.pageStepper.prepareScroll();
                        pageStepper.prepareScroll();
                        pageStepper.scrollToPage(pageStepper.getPreviousPageIndex(getCurCanvasId()), 0);
                    }
                    return true;
                }
            }
        } else {
            if (viewWidth == canvasRight) {
                if (nextOrPrev) {
                    if (pageNumCurrent < getPageCount()) {
                        canGoNext();
                        return true;
                    }
                } else if (pageNumCurrent > 1) {
                    canGoPrevious();
                    return true;
                }
                return false;
            }
            if (pageNumCurrent > 0) {
                if (continuousLayout) {
                    pageOffsetX = getPageScrollOffset(getCurCanvasId());
                }
                int offset = getScrollX() - pageOffsetX;
                if (nextOrPrev) {
                    if (getWidth() + offset >= canvasRight - 1.0F) {
                        if (pageNumCurrent < getPageCount()) {
                            // In right-to-left layouts the visual next direction is the previous
                            // page index, and the reverse for the other edge.
                            if (!isRightToLeft) {
                                pageStepper.prepareScroll();
                                pageStepper.scrollToPage(pageStepper.getNextPageIndex(getCurCanvasId()), 0);
                            } else {
                                pageStepper.prepareScroll();
                                pageStepper.scrollToPage(pageStepper.getPreviousPageIndex(getCurCanvasId()), 0);
                            }
                        }
                        return true;
                    }
                } else if (offset <= 1.0F) {
                    if (pageNumCurrent > 1) {
                        this.pageStepper.prepareScroll();

                        if (!isRightToLeft) {
                            pageStepper.prepareScroll();
                            pageStepper.scrollToPage(pageStepper.getPreviousPageIndex(getCurCanvasId()), 0);
                        } else {
                            pageStepper.prepareScroll();
                            pageStepper.scrollToPage(pageStepper.getNextPageIndex(getCurCanvasId()), 0);
                        }
                    }
                    return true;
                }
            }
        }
        return false;
    }

    public void setAntiAliasing(boolean enabled) {
        SetAntiAliasing(m_doc, enabled);
        Update(m_doc, true);
    }

    public void setColorPostProcessMapFile(Filter filter) {
        SetColorPostProcessMapFile(m_doc, filter.impl);
        // A post-process colour map changes the page colours, so the client background is reset to
        // a fixed colour to match. It is then refreshed.
        clientBackgroundColor = -5422;
        clientBackgroundPaint.setColor(-5422);
        refreshView();
    }

    /**
     * Attaches a document and checks its permissions first. If opening is not permitted without a
     * password, a password dialog is shown with the attempt count reset, and the document is not
     * attached yet.
     */
    public void setDoc(PDFDoc doc) throws PDFNetException {
        prepareForDocChange();
        bitmapLock.lock();
        try {
            if (doc != null) {
                try {
                    long handlerPtr = PDFDoc.GetSecurityHandler(doc.impl);
                    SecurityHandler handler = new SecurityHandler(handlerPtr, doc);
                    // A zero native pointer means the document has no security handler. In that
                    // case the default handler is initialised instead.
                    if (handler.impl == 0L) {
                        handler = null;
                    }
                    boolean needsPassword = true;
                    if (handler != null) {
                        if (SecurityHandler.GetPermission(handler.impl, 2)) {
                            setDocHelper(doc, false);
                            needsPassword = false;
                        }
                    } else {
                        needsPassword = !doc.initSecurityHandler();
                        if (!needsPassword) {
                            setDocHelper(doc, false);
                        }
                    }
                    if (needsPassword) {
                        if (alertDialog == null) {
                            alertDialog = new PageDialog(getContext());
                        }
                        PageDialog dialog = alertDialog;
                        dialog.doc = doc;
                        dialog.attempts = 0;
                        alertDialog.show();
                    }
                } catch (Exception e) {
                    throw new PDFNetException("", 0L, "PDFViewCtrl", "setDoc", e.getMessage());
                }
            }
        } finally {
            bitmapLock.unlock();
        }
    }

    public void setDrawAnnotations(boolean enabled) {
        SetDrawAnnotations(m_doc, enabled);
        Update(m_doc, true);
    }

    public void setFieldHighlightColor(ColorPt pt) {
        SetFieldHighlightColor(m_doc, pt.impl);
        Update(m_doc, true);
    }
}
