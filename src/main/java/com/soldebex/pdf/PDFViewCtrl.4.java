package com.soldebex.pdf;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.widget.OverScroller;
import com.soldebex.common.PDFNetException;
import com.soldebex.pdf.controls.FindTextOverlay;
import com.soldebex.sdf.Obj;
import com.soldebex.sdf.ObjSet;

import viewer.internal.core.DocumentRenderer;
import viewer.internal.render.BitmapCache;
import viewer.internal.render.DocTask;
import viewer.internal.render.RectCache;
import viewer.internal.render.TileManager;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.locks.Lock;

public class PDFViewCtrl extends ViewGroup {

    public PageDialog alertDialog;
    public float fitZoom;
    public ViewerEventListener renderListener;
    public float minZoom;
    public float minScale;
    public boolean isZooming2;
    public float focusX;
    public float focusY;
    public float scrollVelocityX;
    public float scrollOffsetX;
    public int firstVisiblePage2;
    public int displayMode;
    public float flingVelocityX;
    public DocumentRenderer renderer;
    public float dragDistance;
    public float downScale;
    public Bitmap bitmap;
    public final Lock renderLock2;
    public final Lock renderLock3;
    public int pageWidth;
    public int pageHeight;
    public int canvasRight;
    public int canvasBottom;
    public int lastVisiblePage;
    public int horizontalScrollRange;
    public int horizontalScrollLimit;
    public int horizontalScrollOffset;
    public int topPageOffset;
    public int verticalScrollRange;
    public int bottomOffset;
    public int verticalScrollOffset;
    public RectF pageRect;
    public RectF cachedRectSecond;
    public SparseArray<RectF> cachedRectsB;
    public double floorZoom;
    public final Lock bitmapLock;
    public boolean docChanged;
    public boolean continuousLayout;
    public final CallbackDispatchHandler callbackHandler;
    public final SingleTapHandler renderHandler2;
    public boolean hasScroller;
    public boolean findPending;
    public boolean hasPendingRender;
    public boolean isAnimating;
    public boolean isAnimating2;
    public PageLayoutListener findTextOverlay;
    public double minZoom3;
    public PagePresentationMode pagePresentationMode;
    public List<Integer> pageNumbers;
    public int viewWidth;
    public Paint debugPaintOutline;
    public Paint bitmapPaint;
    public Paint highlightPaint;
    public PDFDoc pdfDoc;
    public TileManager tileManager;
    public DocTask docRef;
    public OverScroller scroller;
    public OverScroller flingScroller;
    public OverScroller flingScroller2;
    public RectF pageBounds;
    public boolean hasEdgeEffects;
    public LayoutHelper pageStepper;
    public Object renderLock;
    public int maxPage;
    public boolean isRightToLeft;
    public PageBitmapHelper downloadQueue;
    // native document pointer
    public long nativeDocPtr;
    public long nativeCachePtr;
    public long nativeRenderPtr;

    /**
     * Posts a progressive render and then re-posts itself after autoRefreshDelay. The loop runs
     * for as long as the view is reachable and stops by itself once the weak reference is cleared.
     */
    public static final class AutoRefreshHandler extends Handler {
        /**
         * A weak reference, so that queued messages never keep the view and its native document
         * alive.
         */
        public final WeakReference<PDFViewCtrl> ctrlRef;

        public AutoRefreshHandler(PDFViewCtrl ctrl) {
            ctrlRef = new WeakReference<>(ctrl);
        }

        @Override
        public final void handleMessage(Message msg) {
            PDFViewCtrl pdfViewCtrl = ctrlRef.get();
            if (pdfViewCtrl != null) {
                // The render happens before the next message is scheduled, so each cycle waits the
                // full delay after its own render is posted.
                PDFViewCtrl.progressiveRender(pdfViewCtrl);
                sendEmptyMessageDelayed(0, pdfViewCtrl.autoRefreshDelay);
            }
        }
    }

    /**
     * Turns a delayed message into a long press using the last stored touch event, then marks the
     * view as flinging.
     */
    public static final class RefreshHandler extends Handler {
        public final WeakReference<PDFViewCtrl> ctrlRef;

        public RefreshHandler(PDFViewCtrl ctrl) {
            ctrlRef = new WeakReference<>(ctrl);
        }

        @Override
        public final void handleMessage(Message msg) {
            PDFViewCtrl pdfViewCtrl = ctrlRef.get();
            if (pdfViewCtrl != null) {
                pdfViewCtrl.dispatchLongPress(pdfViewCtrl.lastTouchEvent);
                pdfViewCtrl.flinging = true;
            }
        }
    }

    public static final class FindTextHandler extends Handler {
        public final WeakReference<PDFViewCtrl> ctrlRef;

        public FindTextHandler(PDFViewCtrl ctrl) {
            ctrlRef = new WeakReference<>(ctrl);
        }

        @Override
        public final void handleMessage(Message msg) {
            PDFViewCtrl pdfViewCtrl = ctrlRef.get();
            if (pdfViewCtrl != null && pdfViewCtrl.findTextOverlay != null) {
                // For example, a native value of 0.42 becomes 42. The cast truncates, so 0.999
                // becomes 99.
                int progress = (int) ((float) PDFViewCtrl.GetFindTextProgress(pdfViewCtrl.nativeDocPtr) * 100.0F);
                // A negative value is skipped, so the overlay is only reached when progress is at
                // least zero.
                if (progress >= 0) {
                    // the listener is expected to be the find text overlay
                    FindTextOverlay overlay = (FindTextOverlay) pdfViewCtrl.findTextOverlay;
                }
            }
        }
    }

    /**
     * The presentation modes currently supported in the PDFViewCtrl
     */
    public enum PagePresentationMode {
        /**
         * Single page mode shows pages one-by-one in horizontal mode (left to right)
         */
        SINGLE(1),
        /**
         * Single continuous mode shows pages continuously in horizontal mode (left to right)
         */
        SINGLE_CONT(2),
        /**
         * Facing mode shows pages in 2-page spreads in horizontal mode (left to right)
         */
        FACING(3),
        /**
         * Facing continuous mode shows pages contiunously in 2-page spreads in
         * horizontal mode (left to right)
         */
        FACING_CONT(4),
        /**
         * Facing cover mode shows pages in 2-page spreads, with page 1 showing
         * as the cover, in horizontal mode (left to right)
         */
        FACING_COVER(5),
        /**
         * Facing cover continuous mode shows pages continuously in 2-page spreads, with
         * page 1 showing as the cover, in horizontal mode (left to right)
         */
        FACING_COVER_CONT(6),
        /**
         * Single page mode shows pages one-by-one in vertical mode (top to bottom)
         */
        SINGLE_VERT(7),
        /**
         * Facing mode shows pages in 2-page spreads in vertical mode (top to bottom)
         */
        FACING_VERT(8),
        /**
         * Facing cover mode shows pages in 2-page spreads, with page 1 showing as the cover,
         * in vertical mode (top to bottom)
         */
        FACING_COVER_VERT(9);

        /**
         * Keyed by the numeric mode value rather than the ordinal, because the values start at 1.
         * The initial capacity of 7 is only a hint and grows to hold all nine modes.
         */
        public static SparseArray<PagePresentationMode> valueMap = new SparseArray<>(7);

        static {
            for (PagePresentationMode mode : PagePresentationMode.values()) {
                valueMap.put(mode.value, mode);
            }
        }

        public final int value;

        PagePresentationMode(int value) {
            this.value = value;
        }

        /**
         * Returns null for any number that no mode uses, such as 0 or 10.
         */
        public static PagePresentationMode fromValue(int value) {
            return valueMap.get(value);
        }
    }

    /**
     * The selection mode for text selection.
     */
    public enum SelectionMode {
        /**
         * <strong>STRUCTURAL</strong> text selection mode selects text based on the structual
         * representation of the text inside the document, based on the reading order of the page.
         */
        STRUCTURAL(0),
        /**
         * <strong>RECTANGULAR</strong> text selection mode selects text based on the rectangular
         * region between the 2 corners of the selection handles.
         */
        RECTANGULAR(1);

        public final int value;

        SelectionMode(int value) {
            this.value = value;
        }
    }

    /**
     * Recomputes pageRect as the visible viewport and cachedRectSecond as the zoomed page area,
     * both in scrolled view coordinates.
     */
    public final void updateCanvasOffsets() {
        float zoom = (float) getZoom();
        float canvasXRatio = focusX * zoom;
        float canvasYRatio = focusY * zoom;

        float[] offset = new float[]{0, 0};

        float scrollX = getScrollX();
        float scrollY = getScrollY();
        // In paged layouts the scroll position includes the offset of the current page. That
        // offset is removed here so the origin checks below are relative to the current page.
        if (hasPageOffset()) {
            if (isVerticalMode(pagePresentationMode)) {
                if (continuousLayout) {
                    bottomOffset = getPageScrollOffset(getCurCanvasId());
                }
                scrollY -= bottomOffset;
            } else {
                if (continuousLayout) {
                    horizontalScrollLimit = getPageScrollOffset(getCurCanvasId());
                }
                scrollX -= horizontalScrollLimit;
            }
        }

        // At or before the origin the canvas can be smaller than the view and sit inside it. Its
        // screen top-left is then positive and is added as a margin on that axis only.
        if (scrollX <= 0 || scrollY <= 0) {
            double[] ptCanvas = ConvCanvasPtToScreenPt(nativeDocPtr, 0, 0);
            float canvasTopLeftX = (float) ptCanvas[0];
            float canvasTopLeftY = (float) ptCanvas[1];
            if (scrollX <= 0 && canvasTopLeftX > 0) {
                offset[0] = canvasTopLeftX;
            }
            if (scrollY <= 0 && canvasTopLeftY > 0) {
                offset[1] = canvasTopLeftY;
            }
        }

        float canvasX = canvasXRatio + offset[0];
        float canvasY = canvasYRatio + offset[1];

        // The cached page geometry was measured at fitZoom, so it is scaled by the current zoom
        // relative to it. For example, zoom 3 with fitZoom 1.5 gives a ratio of 2, which doubles
        // the width and height.
        float zoomRatio = zoom / fitZoom;

        float canvasLeft = canvasX - zoomRatio * minZoom;
        float canvasTop = canvasY - zoomRatio * minScale;
        float canvasRight = canvasLeft + zoomRatio * pageWidth;
        float canvasBottom = canvasTop + zoomRatio * pageHeight;

        float originalCanvasLeft = 0;
        float originalCanvasTop = 0;

        // Only multi-page continuous layouts shift the rect by the focus point's distance from the
        // stored page origin, scaled by zoom. Every other case leaves the shift at zero.
        if (displayMode > 1 && isContinuousMode(pagePresentationMode)) {
            double[] originalCanvas = pageToCanvas(scrollVelocityX, scrollOffsetX, firstVisiblePage2);
            originalCanvasLeft = (float) originalCanvas[0];
            originalCanvasTop = (float) originalCanvas[1];
            originalCanvasLeft = (focusX - originalCanvasLeft) * zoom;
            originalCanvasTop = (focusY - originalCanvasTop) * zoom;
        }

        pageRect.set(getScrollX(), getScrollY(), getScrollX() + pageWidth, getScrollY() + pageHeight);
        cachedRectSecond.set(canvasLeft - originalCanvasLeft, canvasTop - originalCanvasTop, canvasRight - originalCanvasLeft, canvasBottom - originalCanvasTop);
    }

    /**
     * Release cached bitmap. This method will not close the open PDF document.
     */
    public void releaseCachedBitmap() {
        // The flag stays raised for the whole release, and the finally block clears it even when
        // stopRendering or PurgeMemory throws.
        isAnimating2 = true;
        // The pool is disabled before the flush so that it is not refilled while it is being
        // emptied. The finally block turns it back on on every path.
        BitmapCache.BitmapPool.instance.enabled = false; // disable the bitmap pool while it is flushed
        BitmapCache.BitmapPool.instance.flush();
        RectCache.RectPool.instance.clear();

        try {
            stopRendering();
            PurgeMemory(nativeDocPtr);

            // The bitmap reference is cleared while holding renderLock3, so code that takes the
            // same lock sees the bitmap either fully present or null.
            renderLock3.lock();
            bitmap = null;
            renderLock3.unlock();
        } finally {
            // Re-enable the bitmap pool
            BitmapCache.BitmapPool.instance.enabled = true;
            isAnimating2 = false;
        }
    }

    /**
     * A method for completely destroying the document in memory and freeing all associated resources.
     */
    public void destroyDoc() {
        // Once the native pointer is zero the document is already gone, so repeat calls do
        // nothing.
        if (nativeDocPtr == 0) return;

        BitmapCache.BitmapPool.instance.enabled = false; // disable the bitmap pool while it is flushed
        BitmapCache.BitmapPool.instance.flush();
        RectCache.RectPool.instance.clear();
        BitmapCache.BitmapPool.instance.enabled = true;

        if (renderListener != null) {
            renderListener.onDestroy();
        }

        // bitmapLock is held for the whole teardown and released only in the finally block.
        // Callers that take this lock wait until destruction ends.
        bitmapLock.lock();

        // A failure while dismissing the dialog is swallowed so that it cannot stop the native
        // resources from being freed.
        try {
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
        } catch (Exception e) {
            // ignored
        }

        try {
            pauseViewer();

            // Tiles and the document task are reset under renderLock2, so a render holding that
            // lock does not see them half released.
            renderLock2.lock();
            try {
                tileManager.reset(2);
                docRef.release();
            } finally {
                renderLock2.unlock();
            }

            // The document is closed before its native handle is destroyed. The pointer is cleared
            // only when Destroy returns normally.
            CloseDoc(nativeDocPtr);
            pdfDoc = null;

            pauseViewer();

            if (nativeDocPtr != 0) {
                try {
                    Destroy(nativeDocPtr);
                    nativeDocPtr = 0;
                } catch (Exception ignored) {

                }
            }

            removeAllCallbacks();

            if (nativeCachePtr != 0) {
                try {
                    // The render data is freed with its own pointer, which is cleared only on
                    // success. Callbacks are removed first so none run against freed data.
                    DestroyRenderData(nativeCachePtr, 0, 0, 0, 0, 0, nativeRenderPtr);
                    nativeCachePtr = 0;
                } catch (Exception ignored) {

                }
            }

            if (renderer != null) {
                renderer.close();
                renderer = null;
            }
        } catch (Exception ex) {
            // Teardown errors are logged under the "PDFNet" tag only when they carry a message.
            // Otherwise they are dropped silently.
            if (ex.getMessage() != null) {
                Log.e("PDFNet", ex.getMessage());
            }
        } finally {
            bitmapLock.unlock();
        }
    }

    /**
     * Computes the scroll extent (lastVisiblePage / topPageOffset) and the current page's scroll
     * offset for the active presentation mode.
     */
    public final void updatePageLayout() {
        boolean isVertical = isVerticalMode(pagePresentationMode);
        PagePresentationMode presentationMode = getPagePresentationMode();
        int pageCount = getPageCount();

        if (continuousLayout) {
            if (shouldUseDrawCache()) {
                return;
            }

            // In continuous layout the count is extended past the last page, and the scroll offset
            // of that index is used as the end of the content.
            pageCount = pageCount + 1;
            int offset = 0;

            // Facing mode, 5 pages: 6 is even, so the count becomes 8. With 4 pages, 5 is odd, so
            // it becomes 6.
            if (presentationMode == PagePresentationMode.FACING || presentationMode == PagePresentationMode.FACING_VERT) {
                if (!isEvenPage(pageCount)) {
                    pageCount = pageCount + 1;
                } else {
                    pageCount = pageCount + 2;
                }
            } else if (presentationMode == PagePresentationMode.FACING_COVER || presentationMode == PagePresentationMode.FACING_COVER_VERT) {
                if (!isEvenPage(pageCount)) {
                    pageCount = pageCount + 2;
                } else {
                    pageCount = pageCount + 1;
                }
                offset = -1;
            }

            if (isVertical) {
                bottomOffset = getPageScrollOffset(getCurCanvasId());
                topPageOffset = getPageScrollOffset(pageCount);
            } else {
                horizontalScrollLimit = getPageScrollOffset(getCurCanvasId());
                lastVisiblePage = isRightToLeft ? getPageScrollOffset(offset) : getPageScrollOffset(pageCount);
            }
            return;
        }

        // When the zoomed canvas does not match the view size on the scroll axis, paged extents do
        // not apply and are reset to zero.
        if (isVertical) {
            if (pageHeight != canvasBottom) {
                topPageOffset = 0;
                bottomOffset = 0;
                return;
            }
        } else {
            if (pageWidth != canvasRight) {
                lastVisiblePage = 0;
                horizontalScrollLimit = 0;
                return;
            }
        }

        // Each page is one view width plus a gap between pages. For example, 3 pages of width 1000
        // with a 20 px gap give 3000 + 40 = 3040.
        if (presentationMode == PagePresentationMode.SINGLE) {
            lastVisiblePage = (int) (pageWidth * pageCount + pageStepper.snapDistance * (pageCount - 1));
            horizontalScrollLimit = getPageScrollOffset(getCurCanvasId());
        } else if (presentationMode == PagePresentationMode.FACING) {
            lastVisiblePage = (int) (pageWidth
                    * (int) Math.ceil((double) (pageCount) / 2) +
                    pageStepper.snapDistance * (int) (Math.ceil((double) (pageCount) / 2) - 1));
            horizontalScrollLimit = getPageScrollOffset(getCurCanvasId());
        } else if (presentationMode == PagePresentationMode.FACING_COVER) {
            lastVisiblePage = (int) (pageWidth
                    * (int) Math.ceil((double) (pageCount + 1) / 2) +
                    pageStepper.snapDistance * (int) (Math.ceil((double) (pageCount + 1) / 2) - 1));
            horizontalScrollLimit = getPageScrollOffset(getCurCanvasId());
        } else if (presentationMode == PagePresentationMode.SINGLE_VERT) {
            topPageOffset = (int) (pageHeight * pageCount + pageStepper.snapDistance * (pageCount - 1));
            bottomOffset = getPageScrollOffset(getCurCanvasId());
        } else if (presentationMode == PagePresentationMode.FACING_VERT) {
            topPageOffset = (int) (pageHeight
                    * (int) Math.ceil((double) (pageCount) / 2) +
                    pageStepper.snapDistance * (int) (Math.ceil((double) (pageCount) / 2) - 1));
            bottomOffset = getPageScrollOffset(getCurCanvasId());
        } else if (presentationMode == PagePresentationMode.FACING_COVER_VERT) {
            topPageOffset = (int) (pageHeight
                    * (int) Math.ceil((double) (pageCount + 1) / 2) +
                    pageStepper.snapDistance * (int) (Math.ceil((double) (pageCount + 1) / 2) - 1));
            bottomOffset = getPageScrollOffset(getCurCanvasId());
        }

        // The computed values are copied into the fields returned to the framework by the
        // computeScrollRange methods.
        if (isVertical) {
            verticalScrollRange = topPageOffset;
            verticalScrollOffset = bottomOffset;
        } else {
            horizontalScrollRange = lastVisiblePage;
            horizontalScrollOffset = horizontalScrollLimit;
        }
    }

    @Override
    public int computeHorizontalScrollRange() {
         if (continuousLayout) {
             return lastVisiblePage;
         }
         // The paged extent is only used when edge effects are on, the mode is not continuous, and
         // either the canvas fits the view width or a page step is pending. Otherwise the canvas
         // width is returned.
         if (hasEdgeEffects && !isContinuousMode(pagePresentationMode) &&
                     (pageWidth == canvasRight || pageStepper.isScrollPending)) {
            return horizontalScrollRange;
        }
        return canvasRight;
    }

    @Override
    public int computeVerticalScrollRange() {
        if (continuousLayout) {
            return topPageOffset;
        }

        if (hasEdgeEffects && !isContinuousMode(pagePresentationMode)) {
            if (isVerticalMode(pagePresentationMode)) {
                if (pageHeight == canvasBottom ||
                        pageStepper.isScrollPending) {
                    return verticalScrollRange;
                }
            } else {
                // A horizontal paged mode with a page step pending reports a height of exactly one
                // view, so there is no vertical scrolling during the step.
                if (pageStepper.isScrollPending) {
                    return pageHeight;
                }
            }
        }

        return canvasBottom;
    }

    @Override
    public void computeScroll() {
        // This call advances flingScroller. Because of the short-circuit, flingScroller2 is only
        // advanced when the first fling has finished.
        boolean flingActive = flingScroller.computeScrollOffset();
        boolean scrollFinished = true;
        if (!flingActive && !flingScroller2.computeScrollOffset()) {
            // When both flings are finished and a page step is still pending, the view snaps to
            // the settled page.
            if (pageStepper.pendingPage != -1) {
                scrollToPage(pageStepper.settledPage);
            }

            if (!hasScroller) {
                if (scroller.computeScrollOffset()) {
                    int dx = scroller.getCurrX() - getScrollX();
                    int dy = scroller.getCurrY() - getScrollY();
                    if (dx != 0 || dy != 0) {
                        scrollBy(dx, dy);
                    }
                    scrollFinished = false;
                }
            } else if (scroller.computeScrollOffset()) {
                int scrollX = 0;
                int scrollY = 0;
                // A scroller with a page offset animates relative to the current page. The page
                // offset is added back to get absolute scroll coordinates.
                if (hasPageOffset()) {
                    if (isVerticalMode(pagePresentationMode)) {
                        if (continuousLayout) {
                            bottomOffset = getPageScrollOffset(getCurCanvasId());
                        }
                        scrollY = bottomOffset;
                    } else {
                        if (continuousLayout) {
                            horizontalScrollLimit = getPageScrollOffset(getCurCanvasId());
                        }
                        scrollX = horizontalScrollLimit;
                    }
                }

                super.scrollTo(scroller.getCurrX() + scrollX, scroller.getCurrY() + scrollY);
                postInvalidateOnAnimation();
                scrollFinished = false;
            }

            // The fling-stop work runs once, when no scroller is still moving. Queued downloads
            // are held back while a page step is pending.
            if (findPending && scrollFinished) {
                findPending = false;
                if (!pageStepper.isScrollPending) {
                    downloadQueue.processQueue();
                }
                if (renderListener != null) {
                    renderListener.onFlingStop();
                }
            }
            return;
        }

        OverScroller activeScroller = getActiveScroller();
        if (activeScroller == flingScroller) {
            // The target page is the one under the centre of the view on the fling axis.
            pageStepper.targetPage = getPageNumberAt(pageWidth / 2 + flingScroller.getCurrX());
        } else if (activeScroller == flingScroller2) {
            pageStepper.targetPage = getPageNumberAt(pageHeight / 2 + flingScroller2.getCurrY());
        }

        if (isVerticalMode(pagePresentationMode)) {
            if (canvasBottom > pageHeight) {
                // Pages wider than the view are resolved toward the page edge in the fling's
                // direction.
                if (!pageStepper.isFlingBackward) {
                    pageStepper.targetPage = LayoutHelper.findMaxPage(pageStepper, pageStepper.targetPage);
                } else {
                    pageStepper.targetPage = LayoutHelper.findMinPage(pageStepper, pageStepper.targetPage);
                }
            }
        } else {
            if (canvasRight > pageWidth) {
                if (!pageStepper.isFlingForward) {
                    pageStepper.targetPage = LayoutHelper.findMaxPage(pageStepper, pageStepper.targetPage);
                } else {
                    pageStepper.targetPage = LayoutHelper.findMinPage(pageStepper, pageStepper.targetPage);
                }
            }
        }
        // Clamped so the target is always between 1 and the page count.
        pageStepper.targetPage = Math.max(1, Math.min(pageStepper.targetPage, getPageCount()));

        // The current page is changed only when the step was scrolled, and either no edge was
        // reached or the target differs from the current canvas.
        if (pageStepper.isScrolled && (!pageStepper.isEdgeReached ||
                pageStepper.targetPage != pageStepper.canvasId)) {
            if (pageStepper.wasRestored) {
                SetCurrentPage(nativeDocPtr, pageStepper.targetPage);
                requestRenderSafe();
            }
        }

        super.scrollTo(activeScroller.getCurrX(), activeScroller.getCurrY());
        postInvalidateOnAnimation();
    }

    public static class HttpRequestOptions {

        public Obj obj;
        public ObjSet objSet;

        /**
         * If creating the dictionary fails, the error is only printed, so obj (and possibly
         * objSet) stays null.
         */
        public HttpRequestOptions() {
            try {
                objSet = new ObjSet();
                obj = objSet.createDict();
            } catch (PDFNetException e) {
                System.err.println("Error Occurred when creating HTTPRequestOptions.");
            }
        }
    }

    public interface CanvasSizeListener {

        void onCanvasSizeChanged();

    }

    public interface Task {
        void run();
    }

    /**
     * An error listener
     */
    public interface ErrorListener {
        /**
         * Log the error message.
         *
         * @param error The error message to be logged.
         */
        void log(String error);
    }
}
