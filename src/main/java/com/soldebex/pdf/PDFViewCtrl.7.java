package com.soldebex.pdf;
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
import com.soldebex.pdf.controls.FindTextOverlay;
import java.lang.ref.WeakReference;
import java.util.Vector;
import lombok.SneakyThrows;

public class PDFViewCtrl extends ViewGroup {
    public static final String TAG = PDFViewCtrl.class.getName();
    public float touchDownX;
    public PageChangeListener pageChangeListener;
    public int[] pageOffsets;
    public float touchDownY;
    public float lastTouchX;
    public float lastTouchY;
    public float scaleFactor;
    public boolean scaling;
    public float pinchSpan;
    public Thread renderThread;
    public boolean scrolling;
    public int pageSlotWidth;
    public int pageSlotHeight;
    public int tilingRegionWidth;
    public int tilingRegionHeight;
    public int canvasIdRight;
    public int lastVisiblePage;
    public int canvasIdLeft;
    public int rightPageOffset;
    public int topPageOffset;
    public int horizontalScrollLimit;
    public int isOddPageCount;
    public int verticalScrollLimit;
    public RectF pageRect;
    public SparseArray<RectF> pageRects;
    public boolean layoutPending;
    public int lastScrollPage;
    public boolean maintainZoom;
    public SparseIntArray canvasScrollX;
    public SparseIntArray canvasScrollY;
    public boolean renderPending;
    public boolean pageOffsetsValid;
    public final RenderHandler renderHandler;
    public final ScrollChangedHandler scrollChangedHandler;
    public final InvalidateHandler invalidateHandler;
    public final DocumentEventHandler documentEventHandler;
    public boolean hasScroller;
    public boolean skipPageScroll;
    public boolean touchEnabled;
    public boolean longPressHandled;
    public int pendingRenderCount;
    public FindTextListener findTextListener;
    public int viewWidth;
    public ScrollState scrollState;
    public double minZoom3;
    public double maxZoom;
    public ZoomMode zoomMode;
    public double baseZoom;
    public double baseZoomY;
    public double zoomStep;
    public double fitHeightZoom;
    public PageFitMode defaultFitMode;
    public PagePresentationMode pagePresentationMode;
    public int layoutMode;
    public Paint pagePaint;
    public Paint shadowPaint;
    public Paint backgroundPaint;
    public PDFDoc pdfDoc;
    public OverScroller scroller;
    public LayoutState layoutState;
    public Object renderLock;
    public int pageBackgroundColor;
    public boolean isRightToLeft;
    public long nativeDocPtr;

    public static final class FindTextHandler extends Handler {

        /**
         * A weak reference, so a message still in the queue does not keep a detached view alive.
         * If the view has been collected, the message is dropped.
         */
        public final WeakReference<PDFViewCtrl> viewRef;

        @Override
        public final void handleMessage(Message msg) {
            PDFViewCtrl view = viewRef.get();
            if (view != null && view.findTextListener != null
                    && (int) ((float) PDFViewCtrl.GetFindTextProgress(view.nativeDocPtr) * 100.0F) >= 0
                    && (FindTextOverlay) view.findTextListener == null) {
                throw null;
            }
        }

        public FindTextHandler(PDFViewCtrl view) {
            viewRef = new WeakReference<>(view);
        }
    }

    public static final class ListenerEventHandler extends Handler {

        /**
         * A weak reference, so queued page-render messages do not keep the view alive after it is
         * gone.
         */
        public final WeakReference<PDFViewCtrl> viewRef;

        @Override
        public final void handleMessage(Message msg) {
            PDFViewCtrl view = viewRef.get();
            if (view != null) {
                if (view.regionListeners != null) {
                    // Only Vector payloads are handled. Any other message object is ignored
                    // without an error.
                    if (msg.obj instanceof Vector<?>) {
                        @SuppressWarnings("unchecked")
                        Vector<Object> vec = (Vector<Object>) msg.obj;
                        // The payload layout is fixed by position: 0 page number, 1 rectangle as
                        // int[], 2 page_num, 3 page_count. The casts throw if the sender uses a
                        // different order or type.
                        int pageno = (Integer) vec.elementAt(0);
                        int[] rect = (int[]) vec.elementAt(1);
                        int page_num = (Integer) vec.elementAt(2);
                        int page_count = (Integer) vec.elementAt(3);
                        for (PageCallback listener : view.regionListeners) {
                            listener.onPageRendered(pageno, rect, page_num, page_count);
                        }
                    }
                }
            }
        }

        public ListenerEventHandler(PDFViewCtrl view) {
            viewRef = new WeakReference<>(view);
        }
    }

    public static final class RefreshHandler extends Handler {

        /**
         * A weak reference, so a pending long-press message does not keep the view alive.
         */
        public final WeakReference<PDFViewCtrl> viewRef;

        @Override
        public final void handleMessage(Message msg) {
            PDFViewCtrl view = viewRef.get();
            if (view != null) {
                // The long press is dispatched with the last stored touch event, not with anything
                // carried in the message.
                view.dispatchLongPress(view.lastTouchEvent);
                view.flinging = true;
            }
        }

        public RefreshHandler(PDFViewCtrl view) {
            viewRef = new WeakReference<>(view);
        }
    }

    public interface PageListener {

    }

    /** State of the scrolling. */
    public enum ScrollState {
        BEGIN(-1),
        ONGOING(0),
        END(1),
        /**
         * SILENT passes the same number as ONGOING. The constructor discards the value, so the
         * constants differ only by identity.
         */
        SILENT(0);

        ScrollState(int i) { }
    }

    /** Mode of zooming. */
    public enum ZoomMode {
        ABSOLUTE		(0x1),
        RELATIVE		(0x2),
        NONE		    (0x3);

        ZoomMode(int i) { }
    }

    public enum OverprintMode {
        OFF(0),
        ON(1),
        PDFX(2);

        public final int value;

        OverprintMode(int value) {
            this.value = value;
        }
    }

    /**
     * SelectionMode Enum defines constants for the ways in which text can be
     * selected.
     */
    public enum SelectionMode {
        STRUCTURAL		(0),
        RECTANGULAR		(1);

        public final int value;
        SelectionMode(int value) {
            this.value = value;
        }
    }

    public enum PagePresentationMode {
        SINGLE			(1),
        SINGLE_CONT		(2),
        FACING			(3),
        FACING_CONT		(4),
        FACING_COVER	(5),
        FACING_COVER_CONT (6),
        SINGLE_VERT (7),
        FACING_VERT (8),
        FACING_COVER_VERT (9);

        /**
         * The capacity is only an initial size. The static block fills the map with every
         * constant, and fromValue returns null for an unknown value.
         */
        public static SparseArray<PagePresentationMode> valueMap =
                new SparseArray<PagePresentationMode>(7);
        public final int value;

        static {
            for (PagePresentationMode type : PagePresentationMode.values()) {
                valueMap.put(type.value, type);
            }
        }

        PagePresentationMode(int type){
            value = type;
        }

        /**
         * Returns enum type, given its value.
         * @param i value
         * @return page presentation mode type
         */
        public static PagePresentationMode fromValue(int i) { return valueMap.get(i);}
    }

    /**
     * Modes governing the initial size of the page
     * when the document is first displayed or
     * when a new page or document is navigated to.
     */
    public enum PageFitMode {
        FIT_PAGE	(0x0),
        FIT_WIDTH	(0x1),
        FIT_HEIGHT	(0x2),
        ZOOM		(0x3),
        /** View mode is not defined. */
        NOT_DEFINED	(-0x1);

        /**
         * fromValue returns null for any value that has no constant here.
         */
        public static SparseArray<PageFitMode> valueMap =
                new SparseArray<PageFitMode>(5);
        public final int value;

        static {
            for (PageFitMode type : PageFitMode.values()) {
                valueMap.put(type.value, type);
            }
        }

        PageFitMode(int type){
            value = type;
        }

        /**
         * Returns enum type, given its value.
         * @param i value
         * @return page fit mode
         */
        public static PageFitMode fromValue(int i) { return valueMap.get(i);}
    }

    public void setGamma(double gamma) {
        SetGamma(nativeDocPtr, gamma);
        Update(nativeDocPtr, true);
    }

    public void setHighlightFields(boolean highlight) {
        SetHighlightFields(nativeDocPtr, highlight);
        Update(nativeDocPtr, true);
    }

    /**
     * Set to allow maintaining the zoom level per page
     * when scrolling, or reset to original behavior of keeping the zoom level.
     *
     * @param enabled enable or disable maintaining the zoom level
     *                per page.
     */
    public void setMaintainZoomEnabled(boolean enabled) {

        // non-continuous vertical modes can not be combined with maintain zoom
        if(isVerticalMode(pagePresentationMode)) {
            Log.e(TAG, "Non-continuous vertical mode is not available in maintain zoom mode, " +
                    "turning off maintain zoom mode...");
            enabled = false;
        }

        maintainZoom = enabled;
        long docPtr = nativeDocPtr;
        if(enabled) {
            // While maintain zoom is on, the reference view mode is held at ZOOM.
            // setPageRefViewMode rejects any other mode in that state.
            SetPageRefViewMode(docPtr, PageFitMode.ZOOM.value);
            return;
        }
        // When maintain zoom is turned off, the default fit mode is restored.
        SetPageRefViewMode(docPtr, defaultFitMode.value);
    }

    /**
     * Set the Optional Content context.
     * @param ctx OCG Context to set.
     */
    public void setOCGContext(com.soldebex.pdf.ocg.Context ctx) {
        // A null context is passed to the native layer as 0.
        SetOCGContext(this.nativeDocPtr, (ctx == null)? 0L : ctx.a);
    }

    public void setOverprint(OverprintMode mode) {
        SetOverprint(nativeDocPtr, mode.value);
        Update(nativeDocPtr, true);
    }

    /**
     * Set the page presentation mode.
     * @param mode the page presentation mode
     */
    public void setPagePresentationMode(PagePresentationMode mode) {

        // non-continuous vertical modes can not be combined with maintain zoom
        if (maintainZoom && isVerticalMode(mode)) {
            Log.e(TAG, "Non-continuous vertical mode is not available in maintain zoom mode, " +
                    "turning off maintain zoom mode...");
            // Failures while turning off maintain zoom are swallowed, so the mode change still
            // goes ahead.
            try {
                setMaintainZoomEnabled(false);
            } catch (Exception ignored) {
            }
        }

        try {
            // Setting the current mode again is a no-op. None of the offsets below are reset in
            // that case.
            if (mode == pagePresentationMode) {
                return;
            }

            // Scroll correction happens only when a fling or scroll is in progress. The motion is
            // stopped first, so it cannot keep moving under the new layout.
            if (!scroller.isFinished()) {
                // stop current scrolling
                scroller.forceFinished(true);

                // calculate new scroll x, y after switching layout mode
                if (hasScroller && pdfDoc != null) {
                    int newScrollX, newScrollY;
                    newScrollX = getScrollX();
                    newScrollY = getScrollY();

                    if (isVerticalMode(mode)) {
                        if (maintainZoom) {
                            isOddPageCount = getPageScrollOffset(getCurCanvasId());
                        }
                        // The canvas start offset is subtracted only when the scroll position is
                        // at or past it. This keeps the new scroll position from going negative.
                        if (newScrollY >= isOddPageCount && isScrollAllowed()) {
                            newScrollY -= isOddPageCount;
                        }
                    } else {
                        if (maintainZoom) {
                            canvasIdLeft = getPageScrollOffset(getCurCanvasId());
                        }
                        if (newScrollX >= canvasIdLeft && isScrollAllowed()) {
                            newScrollX -= canvasIdLeft;
                        }
                    }

                    int dx = newScrollX - getScrollXInt();
                    int dy = newScrollY - getScrollYInt();
                    if (dx != 0 || dy != 0) {
                        scrollBy(dx, dy);
                    }
                }
            }

            // These cached offsets and limits describe the old layout, so they are cleared before
            // the new mode is applied.
            canvasIdRight = 0;
            lastVisiblePage = 0;
            canvasIdLeft = 0;
            rightPageOffset = 0;
            topPageOffset = 0;
            horizontalScrollLimit = 0;
            isOddPageCount = 0;
            verticalScrollLimit = 0;

            pagePresentationMode = mode;
            long docPtr = nativeDocPtr;
            // the native layer is given the non-vertical counterpart of a vertical mode
            if (mode == PagePresentationMode.SINGLE_VERT) {
                mode = PagePresentationMode.SINGLE;
            } else if (mode == PagePresentationMode.FACING_VERT) {
                mode = PagePresentationMode.FACING;
            } else if (mode == PagePresentationMode.FACING_COVER_VERT) {
                mode = PagePresentationMode.FACING_COVER;
            }
            SetPagePresentationMode(docPtr, mode.value);
            requestLayout();

            // In relative zoom mode the zoom limits are recomputed for the new layout. An
            // out-of-range zoom is clamped to them.
            if (pdfDoc != null && zoomMode == ZoomMode.RELATIVE) {
                double oldZoom = getZoom();
                baseZoom = getCurrentRefZoom();
                baseZoomY = clampFloorZoom(baseZoom);
                zoomStep = getFitZoom();
                fitHeightZoom = clampFloorZoom(zoomStep);

                double minZ;
                double maxZ;
                if (maintainZoom) {
                    minZ = minZoom3 * zoomStep;
                    maxZ = maxZoom * fitHeightZoom;
                } else {
                    minZ = minZoom3 * baseZoom;
                    maxZ = maxZoom * baseZoomY;
                }

                if (oldZoom < minZ) {
                    // After a clamp the method returns early, so the canvas refresh and scrollTo
                    // below are skipped on that path.
                    setZoomScale(minZ);
                    return;
                }

                if (oldZoom > maxZ) {
                    setZoomScale(maxZ);
                    return;
                }
            }

            refreshCanvasSize();
            scrollTo(getScrollXInt(), getScrollYInt());
        } catch (Exception ignored) {
        }
    }

    /**
     * Set page ref view mode.
     * @param mode the page fit mode
     */
    @SneakyThrows
    public void setPageRefViewMode(PageFitMode mode) {
        // This enforces that only ZOOM is allowed while maintain zoom is on. The exception is
        // thrown without being declared, through @SneakyThrows.
        if (mode != PageFitMode.ZOOM && maintainZoom) {
            throw new PDFNetException("", 0L, "PDFViewCtrl", "setPageRefViewMode",
                    "Page Ref View Mode cannot be other than PAGE_VIEW_ZOOM when maintain zoom level feature is enabled.");
        }
        SetPageRefViewMode(nativeDocPtr, mode.value);
    }

    public void setPathHinting(boolean enabled) {
        SetPathHinting(nativeDocPtr, enabled);
        Update(nativeDocPtr, true);
    }

    public void setRequiredFieldBorderColor(ColorPt color) {
        SetRequiredFieldBorderColor(nativeDocPtr, color.a);
        Update(nativeDocPtr, true);
    }

    public void setRightToLeftLanguage(boolean rightToLeft) {
        // Only a real change triggers the native call, the relayout and the redraw.
        if (rightToLeft != this.isRightToLeft) {
            this.isRightToLeft = rightToLeft;
            SetRightToLeftLanguage(nativeDocPtr, rightToLeft);
            refreshPageLayout();
            Update(nativeDocPtr, true);
        }
    }

    public void setSignatureHighlightColor(ColorPt color) {
        SetSignatureHighlightColor(nativeDocPtr, color.a);
        Update(nativeDocPtr, true);
    }

    /**
     * Set the selection mode.
     * @param mode selection mode e.g. Structural, Rectangular.
     */
    public void setTextSelectionMode(SelectionMode mode) {
        SetTextSelectionMode(this.nativeDocPtr, mode.value);
    }

    /**
     * Changes the current page.
     * @param direction -2 first page, -1 previous page, 0 the given page, 1 next page, 2 last page
     * @param pageNum the target page
     * @return whether the current page was changed
     */
    public final boolean navigatePage(int direction, int pageNum) {
        try {
            if (pdfDoc == null) {
                return false;
            }
            int currentPage = getCurrentPage();
            // This is captured before navigation, so it reflects the mode that was active when the
            // call was made.
            boolean nonContinuous = !isContinuousMode(pagePresentationMode);
            boolean moved;
            switch (direction) {
                case -2:
                    moved = GotoFirstPage(nativeDocPtr);
                    break;
                case -1:
                    moved = GotoPreviousPage(nativeDocPtr);
                    break;
                case 0:
                    moved = SetCurrentPage(nativeDocPtr, pageNum);
                    break;
                case 1:
                    moved = GotoNextPage(nativeDocPtr);
                    break;
                case 2:
                    moved = GotoLastPage(nativeDocPtr);
                    break;
                default:
                    moved = false;
                    break;
            }
            if (moved) {
                // Any ongoing fling is stopped once the page has actually changed.
                if (!scroller.isFinished()) {
                    scroller.forceFinished(true);
                }
                if (nonContinuous) {
                    tilingRegionWidth = GetTilingRegionWidth(nativeDocPtr);
                    tilingRegionHeight = GetTilingRegionHeight(nativeDocPtr);
                    if (!skipPageScroll) {
                        // When a page change does not maintain zoom, it rebases the reference
                        // zoom. A facing-mode turn to an adjacent page with keepFacingZoom set
                        // keeps the previous base instead.
                        if (currentPage != pageNum && !maintainZoom) {
                            // turning a single spread in a facing mode may keep the zoom
                            boolean facingTurn = layoutState.keepFacingZoom
                                    && (getPagePresentationMode() == PagePresentationMode.FACING_COVER
                                        || getPagePresentationMode() == PagePresentationMode.FACING
                                        || getPagePresentationMode() == PagePresentationMode.FACING_COVER_VERT
                                        || getPagePresentationMode() == PagePresentationMode.FACING_VERT)
                                    && Math.abs(currentPage - pageNum) == 1;
                            if (!facingTurn) {
                                baseZoom = getCurrentRefZoom();
                                baseZoomY = clampFloorZoom(baseZoom);
                            }
                        }
                        scrollState = ScrollState.END;
                        // Pending scroll-changed messages are removed before the new one is sent,
                        // so listeners get a single END notification.
                        scrollChangedHandler.removeMessages(0);
                        scrollChangedHandler.sendEmptyMessage(0);
                        layoutState.pageChanging = false;
                        int newPage = getCurrentPage();
                        updatePageLayout();
                        if (pageChangeListener != null) {
                            pageChangeListener.onPageTurning(layoutState.lastPage, newPage);
                        }
                    }
                }
                int oldCanvas = adjustForFacing(currentPage);
                int newCanvas = adjustForFacing(pageNum);
                // In maintain zoom mode, the outgoing canvas's scroll position is saved before
                // leaving it, so it can be restored on return.
                if (maintainZoom && oldCanvas != newCanvas) {
                    canvasScrollX.put(oldCanvas, getScrollXInt());
                    canvasScrollY.put(oldCanvas, getScrollYInt());
                }
                if (!skipPageScroll) {
                    // Integer.MIN_VALUE marks "no saved position". Saved values are restored only
                    // in non-continuous maintain-zoom mode, when moving to a different canvas.
                    int savedX = canvasScrollX.get(newCanvas, Integer.MIN_VALUE);
                    int savedY = canvasScrollY.get(newCanvas, Integer.MIN_VALUE);
                    if (nonContinuous && maintainZoom && newCanvas != oldCanvas
                            && savedX != Integer.MIN_VALUE && savedY != Integer.MIN_VALUE) {
                        scrollTo(savedX, savedY);
                    } else {
                        scrollTo(getScrollXInt(), getScrollYInt());
                    }
                    invalidate();
                }
                if (maintainZoom) {
                    // The range only widens while navigating. The minimum is the smallest page
                    // zoom seen so far, and the maximum is the largest, after clamping.
                    zoomStep = Math.min(zoomStep, getPageZoom(pageNum));
                    fitHeightZoom = Math.max(fitHeightZoom, getPageZoom(pageNum));
                    fitHeightZoom = clampFloorZoom(fitHeightZoom);
                } else {
                    baseZoom = getCurrentRefZoom();
                    baseZoomY = clampFloorZoom(baseZoom);
                }
            }
            return moved;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns the scroll offset at which the given canvas starts along the scrolling axis.
     */
    public int getPageScrollOffset(int canvasId) {
        PagePresentationMode mode = getPagePresentationMode();
        boolean vertical = isVerticalMode(mode);
        int offset = 0;
        boolean reversed = !vertical && isRightToLeft;
        int pageCount = getPageCount();
        if (maintainZoom) {
            int lastSlot;
            // The last slot is padded by one when the final spread is incomplete. For example,
            // FACING with 5 pages gives lastSlot 6, and FACING_COVER with 4 pages gives lastSlot
            // 5.
            if ((mode == PagePresentationMode.FACING_COVER || mode == PagePresentationMode.FACING_COVER_VERT) && isEvenPage(pageCount)
                    || (mode == PagePresentationMode.FACING || mode == PagePresentationMode.FACING_VERT) && !isEvenPage(pageCount)) {
                lastSlot = pageCount + 1;
            } else {
                lastSlot = pageCount;
            }
            int step;
            if (mode != PagePresentationMode.SINGLE && mode != PagePresentationMode.SINGLE_VERT) {
                step = 2;
            } else {
                step = 1;
            }
            // Cumulative offsets are rebuilt only while pageOffsetsValid is false. Anything that
            // changes canvas sizes must clear that flag.
            if (!shouldUseDrawCache() && !pageOffsetsValid) {
                // cache the cumulative canvas sizes, one entry per canvas
                int spacing = (int) this.layoutState.pageSpacing;
                long[] sizes = getAllCanvasPixelSizes();
                // If there are no canvas sizes, the offset is 0 and the cache stays invalid.
                if (sizes == null || sizes.length == 0) {
                    return 0;
                }
                // The array has room for slot pageCount + 1, which is the padded last slot.
                pageOffsets = new int[pageCount + 2];
                pageOffsets[0] = 0;
                int slot;
                // In FACING the canvas ids are even, so the first slot is 2. Other modes start at
                // 1.
                if (mode != PagePresentationMode.FACING && mode != PagePresentationMode.FACING_VERT) {
                    slot = 1;
                } else {
                    slot = 2;
                }
                int sizeIndex;
                if (!reversed) {
                    sizeIndex = 1;
                } else {
                    // The sizes array holds three values per canvas, and the middle one is used.
                    // Reversed layouts start from the middle value of the last triple and walk
                    // backwards.
                    sizeIndex = sizes.length - 2;
                }
                int sizeStep = !reversed ? 3 : -3;
                int total = 0;
                while (slot <= lastSlot) {
                    // Each entry is the running total of the canvas sizes plus spacing. For
                    // example, with sizes 800 and 900 and spacing 10, slot 1 holds 810 and the
                    // next slot holds 1720. A canvas's start is read one step back, so canvas 1
                    // starts at 0 and canvas 2 starts at 810.
                    total += (int) sizes[sizeIndex] + spacing;
                    pageOffsets[slot] = total;
                    slot += step;
                    sizeIndex += sizeStep;
                }
                pageOffsetsValid = true;
            }
            int[] offsets = pageOffsets;
            if (offsets != null && offsets.length != 0) {
                if (reversed) {
                    int last = mode == PagePresentationMode.FACING_COVER ? lastSlot - 1 : lastSlot;
                    // The index is clamped into the array, so canvas ids out of range map to the
                    // first or last offset instead of throwing.
                    return offsets[Math.min(offsets.length - 1, Math.max(0, last - canvasId))];
                }
                return offsets[Math.min(offsets.length - 1, Math.max(0, canvasId - step))];
            }
            return 0;
        }
        if (reversed) {
            int base;
            if (getPagePresentationMode() == PagePresentationMode.FACING) {
                if (!isEvenPage(pageCount)) {
                    pageCount++;
                }
                base = 2;
            } else {
                if (getPagePresentationMode() == PagePresentationMode.FACING_COVER && isEvenPage(pageCount)) {
                    pageCount++;
                }
                base = 1;
            }
            // This mirrors the canvas id for right-to-left layouts. For example, SINGLE with 5
            // pages maps canvas 1 to 5. For FACING, an odd page count is first rounded up to an
            // even number.
            canvasId = base + (pageCount - canvasId);
        }
        int slotSize = vertical ? pageSlotHeight : pageSlotWidth;
        int index;
        if (mode == PagePresentationMode.SINGLE || mode == PagePresentationMode.SINGLE_VERT) {
            // These convert a canvas id into a slot index. FACING canvases 2 and 4 become 0 and 1.
            // FACING_COVER canvas 1 becomes 0, and canvases 2 and 3 become 1.
            index = canvasId - 1;
        } else if (mode == PagePresentationMode.FACING || mode == PagePresentationMode.FACING_VERT) {
            index = canvasId / 2 - 1;
        } else if (mode == PagePresentationMode.FACING_COVER || mode == PagePresentationMode.FACING_COVER_VERT) {
            index = (canvasId + 1) / 2 - 1;
        } else {
            // Any other presentation mode has an offset of 0.
            return offset;
        }
        float slotOffset = slotSize * index;
        // The offset is slot size plus spacing, per preceding slot. For example, a slot size of
        // 1000, spacing of 20 and index 2 give 2040.
        offset = (int) (this.layoutState.pageSpacing * index + slotOffset);
        return offset;
    }

    public void refreshView() {
        Update(nativeDocPtr, false);
    }

    public int getCanvasScrollX(int page) {
        if (maintainZoom) {
            LayoutState state = this.layoutState;
            if (state.canvasValid) {
                int canvasId = state.canvasId;
                if (canvasId != adjustForFacing(page)) {
                    // This is the current scroll relative to the start of the active canvas. The
                    // method returns 0 for the page's own canvas, and whenever maintain zoom is
                    // off or the layout state is not valid.
                    return this.layoutState.currentScrollX - getPageScrollOffset(canvasId);
                }
            }
        }
        return 0;
    }

    public int getCanvasScrollY(int page) {
        boolean maintainZoom = this.maintainZoom;
        int scrollY = 0;
        if (maintainZoom) {
            LayoutState state = this.layoutState;
            if (state.canvasValid) {
                int canvasId = state.canvasId;
                int pageCanvas = adjustForFacing(page);
                if (pageCanvas == canvasId) {
                    scrollY = this.layoutState.currentScrollY;
                } else if (pageCanvas < canvasId) {
                    double[] rects = pageDataCache.get(pageCanvas);
                    if (rects != null) {
                        // A canvas before the current one is placed near its end, one slot height
                        // back, with a floor of 0.
                        scrollY = Math.max(0, getPageFromRects(rects) - pageSlotHeight);
                    }
                }
                if (pageCanvas != canvasId) {
                    // A scroll position saved during navigation takes priority over the computed
                    // value for any canvas other than the current one.
                    int saved = canvasScrollY.get(pageCanvas, Integer.MIN_VALUE);
                    if (saved != Integer.MIN_VALUE) {
                        scrollY = saved;
                    }
                }
            }
        }
        return scrollY;
    }
}
