package com.soldebex.pdf;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.OverScroller;
import com.soldebex.common.PDFNetException;
import core.pdfview.render.DocumentRenderer;
import core.pdfview.tools.JsEventCallback;
import core.pdfview.tools.TileManager;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.Lock;

public class PDFViewCtrl extends ViewGroup {
    public static final String TAG = PDFViewCtrl.class.getName();

    public static boolean debugZoom = false;
    public static boolean debugLogging = false;
    public static boolean STACK_TRACE_ENABLED = 0 != 0 || 0 != 0;
    public static int STACK_DEPTH = 2;   // the min "depth of stack" to print for logging lines

    public boolean docLockCancelThreads;
    public ArrayList<CanvasSizeListener> canvasSizeListeners;
    public CopyOnWriteArrayList<ConversionProgressListener> conversionProgressListeners;
    public boolean conversionInProgress;
    public CopyOnWriteArrayList<ViewEventListener> viewEventListeners;
    public ArrayList<PageCallback> regionListeners;
    public PageViewListener pageViewListener;
    public boolean doubleTapped;
    public float scaleFocusX;
    public DocumentRenderer renderer;
    public float scaleFocusY;
    public Bitmap cachedBitmap;
    public int renderState;
    public boolean atMinZoom;
    public boolean atMaxZoom;
    public final Lock renderLock;
    public PointF scaleFocus;
    public final Lock thumbLock;
    public int layoutWidth;
    public int layoutHeight;
    public int layoutPadding;
    public int rectBandHeight;
    public int tilingRegionWidth;
    public int tilingRegionHeight;
    public int canvasWidth;
    public int canvasOffsetX;
    public int canvasHeight;
    public int scrollRangeX;
    public int scrollRangeY;
    public RectF viewportRect;
    public SparseArray<RectF> canvasPageRects;
    public boolean layoutPending;
    public int lastCanvasId;
    public boolean pageSlidingEnabled;
    public SparseIntArray canvasWidthCache;
    public SparseIntArray canvasHeightCache;
    public boolean canvasSizeValid;
    public final RenderUpdateHandler renderHandler;
    public boolean isHorizontal;
    public int currentPage;
    public boolean zoomEnabled;
    public boolean scrollEnabled;
    public boolean pageChangeOnTap;
    public boolean pinchInProgress;
    public boolean touching;
    public CopyOnWriteArrayList<PageChangeListener> pageChangeListeners;
    public CopyOnWriteArrayList<DocumentDownloadListener> documentDownloadListeners;
    public double minZoom;
    public double maxZoom;
    public ZoomMode zoomMode;
    public double minRefZoom;
    public double maxRefZoom;
    public double minSlideRefZoom;
    public double maxSlideRefZoom;
    public PageFitMode pageViewMode;
    public int lastX;
    public Paint backgroundPaint;
    public int lastY;
    public PDFDoc doc;
    public TileManager tileManager;
    public OverScroller scroller;
    public boolean longPressHandled;
    public int flingVelocity;
    public PageCache pageCache;
    public long mNativeDoc;

    public static final class LongPressHandler extends Handler {
        public final WeakReference<PDFViewCtrl> ctrlRef;

        @Override
        public final void handleMessage(Message message) {
            PDFViewCtrl ctrl = ctrlRef.get();
            if (ctrl != null) {
                ctrl.dispatchLongPress(ctrl.lastTouchEvent);
                ctrl.longPressHandled = true;
            }
        }

        public LongPressHandler(PDFViewCtrl ctrl) {
            ctrlRef = new WeakReference<>(ctrl);
        }
    }

    public interface ViewEventListener {
        void onViewEvent();
    }

    public interface PageChangeListener {
        void onPageChanged(int old_page, int cur_page, ScrollState state);
    }

    public interface PageCallback {
        void onPageCallback(int code, int[] pages, int first, int second);
    }

    public interface TextResultListener {
        void onTextResult(String text);
    }

    public interface ConversionProgressListener {
        void onConversionEvent(ConversionStatus key, int value);
    }

    public interface DocumentDownloadListener {
        void onDocumentDownload(ConversionStatus2 conversionStatus,
                                int downloadedBytes, int totalSize, int status_code, String filenameAs);
    }

    public enum ConversionStatus2 {
        PAGE(0),
        THUMB(1),
        NAMED_DESTS(2),
        OUTLINE(3),
        FINISHED(4),
        FAILED(5),
        OPENED(6);

        public static SparseArray<ConversionStatus2> valueMap = new SparseArray<ConversionStatus2>(7);
        public final int value;

        static { for (ConversionStatus2 status : ConversionStatus2.values()) { valueMap.put(status.value, status); }}

        ConversionStatus2(int value) { this.value = value; }
    }

    public enum ScrollState {
        BEGIN(-1),
        ONGOING(0),
        END(1),
        SILENT(0);

        ScrollState(int value) {}
    }

    public enum ZoomMode {
        ABSOLUTE(1),
        RELATIVE(2),
        NONE(3);

        ZoomMode(int value) {}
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

    public enum SelectionMode {
        STRUCTURAL(0),
        RECTANGULAR(1);

        public final int value;

        SelectionMode(int value) {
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

        public static SparseArray<PagePresentationMode> valueMap = new SparseArray<PagePresentationMode>(7);
        public final int value;

        static {
            for (PagePresentationMode mode : PagePresentationMode.values()) {
                valueMap.put(mode.value, mode);
            }
        }

        PagePresentationMode(int value) {
            this.value = value;
        }

        public static PagePresentationMode fromValue(int value) {
            return valueMap.get(value);
        }
    }

    public enum PageFitMode {
        FIT_PAGE (0),
        FIT_WIDTH (1),
        FIT_HEIGHT (2),
        ZOOM (3),
        NOT_DEFINED(-1);

        public static SparseArray<PageFitMode> valueMap = new SparseArray<PageFitMode>(5);
        public final int value;

        static {
            for (PageFitMode pageFitMode : PageFitMode.values()) {
                valueMap.put(pageFitMode.value, pageFitMode);
            }
        }

        PageFitMode(int value) {
            this.value = value;
        }

        public static PageFitMode fromValue(int value) {
            return valueMap.get(value);
        }
    }

    public enum gestureType {
        SCROLLING(1),
        PINCH(2),
        FLING(3),
        DOUBLE_TAP(4),
        PAGE_SLIDING(5),
        OTHER(0);

        gestureType(int value) {}
    }

    public static native boolean SelectByStructWithSmartSnapping(long doc, double x1, double y1, double x2, double y2);
    public static native String SelectionGetAsUnicode(long doc);
    public static native double[] SelectionGetQuads(long doc);

    public static native void SetAntiAliasing(long doc, boolean value);
    public static native void SetBackgroundColor(long doc, byte r, byte g, byte b, byte a);
    public static native void SetCaching(long doc, boolean value);
    public static native void SetColorPostProcessColors(long doc, int cola, int colb);
    public static native void SetColorPostProcessMapFile(long doc, long file);
    public static native void SetColorPostProcessMode(long doc, int mode);
    public static native boolean SetCurrentPage(long doc, int pageNum);
    public static native void SetDefaultPageColor(long doc, byte r, byte g, byte b);
    public static native void SetDevicePixelDensity(long doc, double xdensity, double ydensity);
    public static native void SetDoc(long doc, long pdfdoc);
    public static native void SetDrawAnnotations(long doc, boolean value);
    public static native void SetFieldHighlightColor(long doc, long color);
    public static native void SetGamma(long doc, double exp);
    public static native void SetHighlightFields(long doc, boolean value);
    public static native void SetHorizontalAlign(long doc, int alignment);
    public static native void SetImageSmoothing(long doc, boolean value);
    public static native long SetJavaScriptEventCallback(long doc, JsEventCallback callback, Object userData);
    public static native void SetMemInfo(long doc, double mem_allocated, double mem_budget);
    public static native void SetOCGContext(long doc, long value);
    public static native void SetOverprint(long doc, int op);
    public static native void SetPageBorderVisibility(long doc, boolean flag);
    public static native void SetPageBox(long doc, int box);
    public static native void SetPagePresentationMode(long doc, int pagepresentationmode);
    public static native void SetPageRefViewMode(long doc, int viewmode);
    public static native void SetPageSpacing(
        long doc, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom);
    public static native void SetPageTransparencyGrid(long doc, boolean value);
    public static native void SetPageViewMode(long doc, int pageviewmode);
    public static native void SetPathHinting(long doc, boolean value);
    public static native void SetRequiredFieldBorderColor(long doc, long borderColor);
    public static native void SetRightToLeftLanguage(long doc, boolean value);
    public static native void SetSignatureHighlightColor(long doc, long signatureHighlightColor);
    public static native void SetTextSelectionMode(long doc, int value);
    public static native void SetUrlExtraction(long doc, boolean value);
    public static native void SetVerticalAlign(long doc, int alignment);

    public static native boolean SetZoom(long doc, double zoom, boolean clampZoom);
    public static native boolean SetZoom(long doc, int x, int y, double zoom, boolean clampZoom);

    public static native void SetupThumbnails(long doc, boolean on, boolean load_standard, boolean use_thumbs, int size, long downloader, double gamma);
    public static native void ShowAnnotation(long doc, long annot);
    public static native boolean SmartZoom(long mDoc, int x, int y);
    public static native double[] SnapToNearestInDoc(long doc, double pagex, double pagey);
    public static native void TakeSnapshot(long doc, String outputFileDir);

    public static native String Undo(long doc);

    public static native void Update(long doc, long annotorfield);
    public static native void Update(long doc, long annotorfield, int pagenumber);
    public static native void Update(long doc, boolean needsrender);
    public static native void UpdateField(long doc, long field);
    public static native void UpdatePageLayout(long doc);

    public static native boolean WereAnnotsForMousePrepared(long doc, int page);
    public static native boolean WereWordsPrepared(long doc, int page);

    public static void doProgressiveRenderAllTilesIfNecessary(PDFViewCtrl ctrl) {
        try {
            if (ctrl.isHorizontal && ctrl.getColorPostProcessMode() == 0) {
                // Progressive render of all tiles runs only in horizontal layout and only when
                // color post-processing is off (mode 0); other exceptions are swallowed because
                // this is a best-effort pass.
                DoProgressiveRender(ctrl.mNativeDoc);
            }
        } catch (Exception e) {
            // Do nothing.
        } catch (OutOfMemoryError oom) {
            // On OutOfMemoryError the failure is logged and a normal update is posted, so the view
            // still redraws through the regular render path instead of staying blank.
            if (debugLogging) {
                PDFViewCtrl.logMessage(4, "progressive render ran out of memory", getCallerLine(true));
            } else {
                Log.e("PDFNet", "progressive render ran out of memory");
            }
            ctrl.renderHandler.postUpdate();
        }
    }

    public static float convertDpToPixel(PDFViewCtrl ctrl, float dp) {
        return ctrl.dpToPx(dp);
    }

    public static int getCallerLine(boolean depth0) {
        if (STACK_TRACE_ENABLED) {
            // depth0 selects the frame at STACK_DEPTH itself; false looks one frame further out,
            // at the caller of the logging helper.
            int trace_depth = depth0 ? 0 : 1;
            StackTraceElement[] stack = java.lang.Thread.currentThread().getStackTrace();

            // adjust depth to guarantee in range
            if (STACK_DEPTH + trace_depth >= stack.length) {
                // Short stacks are clamped so the index lands on the last element. With a stack of
                // 3 and STACK_DEPTH 2, depth 1 would read index 3, so trace_depth becomes 0 and
                // index 2 is read.
                trace_depth = stack.length - 1 - STACK_DEPTH;
            }

            return stack[trace_depth + STACK_DEPTH].getLineNumber();
        }
        // With stack tracing off, callers always get 0 as the line number.
        return 0;
    }

    public static void callSuperScrollTo(PDFViewCtrl ctrl, int x, int y) {
        ctrl.superScrollTo(x, y);
    }

    public static void notifyDownloadFinished(PDFViewCtrl ctrl, long downloader) {
        try {
            DownloaderFinishedDownload(ctrl.mNativeDoc, downloader);
        } catch (Exception e) {
            // ignored
        }
    }

    public static void applyDoc(PDFViewCtrl ctrl, PDFDoc doc) throws PDFNetException {
        ctrl.setDocInternal(doc, false);
    }

    public static boolean isVerticalMode(PagePresentationMode mode) {
        return mode == PagePresentationMode.SINGLE_VERT
                || mode == PagePresentationMode.FACING_VERT
                || mode == PagePresentationMode.FACING_COVER_VERT;
    }

    public static byte[] readAllBytes(InputStream stream) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        while (true) {
            int read = stream.read(buffer);
            if (read == -1) {
                return output.toByteArray();
            }
            output.write(buffer, 0, read);
        }
    }

    public final double[] getPageRects(double ds_left, double ds_top, double ds_right, double ds_bottom) {
        return GetPageRects(mNativeDoc, ds_left, ds_top, ds_right, ds_bottom);
    }

    // In facing modes, moves a left-hand page number to the page shown to its right.
    public final int getFacingRightPage(int page) {
        PagePresentationMode mode = getPagePresentationMode();
        boolean nextPage;
        // In FACING modes odd pages sit on the left, so an odd page maps to page + 1 (3 becomes 4)
        // and an even page is returned unchanged.
        if (mode == PagePresentationMode.FACING || mode == PagePresentationMode.FACING_VERT) {
            nextPage = !isEvenPage(page);
        } else {
            // In cover modes the first page stands alone, which puts even pages on the left: 2
            // becomes 3. Non-facing modes always return the page unchanged.
            nextPage = (mode == PagePresentationMode.FACING_COVER || mode == PagePresentationMode.FACING_COVER_VERT)
                    && isEvenPage(page);
        }
        return nextPage ? page + 1 : page;
    }

    public void addViewEventListener(ViewEventListener listener) {
        if (viewEventListeners == null) {
            viewEventListeners = new CopyOnWriteArrayList<>();
        }
        // Adding the same listener twice is a no-op, so each listener is notified once per event.
        if (!viewEventListeners.contains(listener)) {
            viewEventListeners.add(listener);
        }
    }

    public final void invalidateOnAnimation() {
        postInvalidateOnAnimation();
    }

    public void addPageChangeListener(PageChangeListener listener) {
        if (pageChangeListeners == null) {
            pageChangeListeners = new CopyOnWriteArrayList<>();
        }
        // Unlike the other add methods this one does not check for duplicates; a listener added
        // twice is called twice.
        pageChangeListeners.add(listener);
    }

    public boolean handleDoubleTap(MotionEvent event) {
        doubleTapped = true;
        PageViewListener listener = pageViewListener;
        // A listener that returns true from onDoubleTap takes over the gesture. Nothing happens
        // without a document, yet the tap is still reported as consumed.
        if ((listener == null || !listener.onDoubleTap(event)) && doc != null) {
            // Pending rendering is cancelled before the zoom changes so tiles rendered at the old
            // zoom are not delivered.
            stopRendering();
            double zoom = getZoom();
            // toggle back to the fit mode unless already at the reference zoom
            if (Math.abs(zoom - getCurrentRefZoom()) > 0.009999999776482582) {
                setViewModeInternal(pageViewMode, true);
            } else {
                double newZoom = clampZoom(zoom * 2.0);
                zoomToPoint(event.getX(), event.getY(), newZoom);
            }
        }
        return true;
    }

    public void addRegionListener(PageCallback listener) {
        if (regionListeners == null) {
            regionListeners = new ArrayList<>();
        }
        if (!regionListeners.contains(listener)) {
            regionListeners.add(listener);
        }
    }

    public boolean hasSelection() {
        return HasSelection(mNativeDoc);
    }

    public void addConversionProgressListener(ConversionProgressListener listener) {
        if (conversionProgressListeners == null) {
            conversionProgressListeners = new CopyOnWriteArrayList<>();
        }
        if (!conversionProgressListeners.contains(listener)) {
            conversionProgressListeners.add(listener);
        }
    }

    // Clamps a zoom value to the limits of the current zoom mode.
    public final double clampZoom(double zoom) {
        ZoomMode mode = zoomMode;
        // NONE applies no limits and leaves atMinZoom and atMaxZoom as they were.
        if (mode == ZoomMode.NONE) {
            return zoom;
        }
        double min;
        double max;
        // In RELATIVE mode minZoom and maxZoom are factors of a reference zoom, with separate
        // references while page sliding is on. For example minZoom 0.5 with minRefZoom 2.0 gives
        // an absolute minimum of 1.0.
        if (mode == ZoomMode.RELATIVE) {
            if (pageSlidingEnabled) {
                min = minZoom * minSlideRefZoom;
                max = maxZoom * maxSlideRefZoom;
            } else {
                min = minZoom * minRefZoom;
                max = maxZoom * maxRefZoom;
            }
        } else {
            min = minZoom;
            max = maxZoom;
        }
        // A negative limit disables that bound. Each check also refreshes its at-limit flag, which
        // later code relies on to know whether the last clamp hit a bound.
        if (min >= 0.0 && zoom < min) {
            if (debugZoom) {
                Log.d(TAG, "scale: hit MIN_ZOOM");
            }
            atMinZoom = true;
            zoom = min;
        } else {
            atMinZoom = false;
        }
        if (max >= 0.0 && zoom > max) {
            if (debugZoom) {
                Log.d(TAG, "scale: hit MAX_ZOOM");
            }
            atMaxZoom = true;
            return max;
        }
        atMaxZoom = false;
        return zoom;
    }

    public final void closeDocInternal() {
        try {
            // An in-progress conversion is reported to download listeners as FAILED with
            // "cancelled" before the native document is closed, so they do not wait for a finish
            // that will never come.
            if (conversionInProgress) {
                if (documentDownloadListeners != null) {
                    for (DocumentDownloadListener listener : documentDownloadListeners) {
                        listener.onDocumentDownload(ConversionStatus2.FAILED, 0, 0, 0, "cancelled");
                    }
                }
                CloseDoc(mNativeDoc);
                conversionInProgress = false;
            }
            // Teardown order: thumbnail requests, rendering and find are cancelled before
            // listeners learn of the close, and queued handler messages are dropped last so none
            // run against the closed document.
            cancelThumbRequests();
            stopRendering();
            interruptFind();
            notifyClose();
            removeAllHandlerMessages();
        } catch (Exception e) {
            // errors while closing are ignored
        }
    }

    public boolean isContinuousMode(PagePresentationMode mode) {
        return mode == PagePresentationMode.SINGLE_CONT
                || mode == PagePresentationMode.FACING_CONT
                || mode == PagePresentationMode.FACING_COVER_CONT;
    }

    public boolean isThereTextInRect(double x1, double y1, double x2, double y2) {
        try {
            return IsThereTextInRect(mNativeDoc, x1, y1, x2, y2);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public final void handleCanvasSizeChanged() {
        // Every cached canvas size and tile becomes stale once the canvas size changes, so the
        // caches are cleared before the tiling region is read again from native code.
        canvasSizeValid = false;
        canvasWidthCache.clear();
        canvasHeightCache.clear();
        tilingRegionWidth = GetTilingRegionWidth(mNativeDoc);
        tilingRegionHeight = GetTilingRegionHeight(mNativeDoc);
        tileManager.reset(getCurCanvasId());
        pageCache.reset();
        // While page sliding is on with a ready layout, the page layout is kept as is and only the
        // caches are reset.
        if (!pageSlidingEnabled || !isLayoutReady()) {
            updatePageLayout();
        }
        ArrayList<CanvasSizeListener> list = canvasSizeListeners;
        if (list != null) {
            for (CanvasSizeListener listener : list) {
                listener.onCanvasSizeChanged();
            }
        }
    }

    public void cancelThumbRequests() {
        // A handle of 0 means there is no native view, so the call is skipped.
        if (0 != mNativeDoc) {
            CancelAllThumbRequests(mNativeDoc);
        }
    }

    public final void removeAllHandlerMessages() {
        // Passing null removes every pending callback and message on each handler.
        zoomHandler.removeCallbacksAndMessages(null);
        tileHandler.removeCallbacksAndMessages(null);
        refreshHandler.removeCallbacksAndMessages(null);
        layoutHandler.removeCallbacksAndMessages(null);
        handlerUpdate.removeCallbacksAndMessages(null);
        renderHandler2.removeCallbacksAndMessages(null);
        flingHandler.removeCallbacksAndMessages(null);
        cacheHandler2.removeCallbacksAndMessages(null);
        findTextHandler.removeCallbacksAndMessages(null);
        cacheHandler.removeCallbacksAndMessages(null);
        callbackHandler.removeCallbacksAndMessages(null);
        errorHandler.removeCallbacksAndMessages(null);
        scrollEndHandler.removeCallbacksAndMessages(null);
        actionHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Cancels the current find operation
     */
    public void interruptFind() {
        synchronized (this) {
            // Only a find that is running, flagged by cachedPageBox > 0, is cancelled.
            // findCanceled tells the find flow that it stopped because of this call.
            if (cachedPageBox > 0) {
                if (renderThread != null) {
                    renderThread.interrupt();
                }
                cacheHandler2.removeMessages(0);
                CancelFindText(mNativeDoc);
                findCanceled = true;
            }
        }
    }

    // Scrolls vertically so that the anchor point lands at the stored screen position.
    public final void scrollToAnchor() {
        // Only the vertical difference between the anchor's current screen y and the stored
        // anchorScreenY is scrolled; horizontal position is kept.
        scrollBy(0, (int) ((float) convPagePtToScreenPt(anchorPageX, anchorPageY, anchorPage)[1] - anchorScreenY));
    }

    public final native long[] PDFViewCtrlCreate(RenderCallback render_callback);

    public void stopRendering() {
        // The periodic render message is removed even when there is no native view.
        periodicHandler.removeMessages(0);
        if (0 != mNativeDoc) {
            try {
                PDFViewCtrl.CancelRendering(mNativeDoc);
            } catch (Exception e) {
                // ignored
            }
        }
    }

    public void notifyClose() {
        PageViewListener listener = pageViewListener;
        if (listener != null) {
            listener.onClose();
        }
    }

    public double[] convPagePtToCanvasPt(double x, double y, int pageNum) {
        return ConvPagePtToCanvasPt(mNativeDoc, x, y, pageNum);
    }

    public double[] convPagePtToScreenPt(double x, double y, int pageNum) {
        return ConvPagePtToScreenPt(mNativeDoc, x, y, pageNum);
    }

    public double[] convScreenPtToPagePt(double x, double y, int pageNum) {
        return ConvScreenPtToPagePt(mNativeDoc, x, y, pageNum);
    }

    public final int getHScrollPos() {
        // Adding 0.5 rounds to the nearest pixel for non-negative positions; 12.6 becomes 13.
        return (int) (GetHScrollPos(mNativeDoc) + 0.5);
    }

    public void pause() {
        isPaused = true;
        PageViewListener listener = pageViewListener;
        if (listener != null) {
            listener.onPause();
        }
        // Pausing closes the document state as well, which cancels rendering, find and thumbnail
        // work and drops queued messages.
        closeDocInternal();
    }

    // Collects the screen rectangles of the pages around the current scroll position.
    public final void updatePageRects(int scrollOffset) {
        pageRects.clear();
        int top = getScrollY() - scrollOffset;
        int band = rectBandHeight;
        // The query band reaches five band heights above the visible top and one below it (band *
        // 6 + top), so nearby pages already have rects when scrolling starts.
        double[] rects = getPageRects(0.0, top - band * 5, tilingRegionWidth, band * 6 + top);
        // The native result is a flat array of 5 values per page: page number, left, top, right,
        // bottom.
        int count = rects.length / 5;
        boolean vertical = isVerticalMode(pagePresentationMode);
        int offsetX;
        int offsetY;
        if (vertical) {
            // In sliding mode the offset is read again for the current canvas before it is used,
            // so a page change shifts the rects to the right place.
            if (pageSlidingEnabled) {
                canvasOffsetY = getPageScrollOffset(getCurCanvasId());
            }
            offsetY = isPageSlideOffsetActive() ? canvasOffsetY : 0;
            offsetX = 0;
        } else {
            if (pageSlidingEnabled) {
                canvasOffsetX = getPageScrollOffset(getCurCanvasId());
            }
            offsetX = isPageSlideOffsetActive() ? canvasOffsetX : 0;
            offsetY = 0;
        }
        for (int i = 0; i < count; i++) {
            int index = i * 5;
            int page = (int) rects[index];
            float left = (float) rects[index + 1];
            float rectTop = (float) rects[index + 2];
            float right = (float) rects[index + 3];
            float bottom = (float) rects[index + 4];
            float dx = offsetX;
            float dy = offsetY;
            // Rects are shifted from canvas space to view space by the current scroll and by the
            // page-slide offset.
            pageRects.put(page,
                    new RectF(left - getScrollX() + dx, rectTop - getScrollY() + dy, right - getScrollX() + dx,
                    bottom - getScrollY() + dy));
        }
    }

    public final int getVScrollPos() {
        return (int) (GetVScrollPos(mNativeDoc) + 0.5);
    }

    public void docLock(boolean cancelThreads) {
        try {
            long nativeDoc = mNativeDoc;
            // A handle of 0 means the view was destroyed, so the lock is refused with an exception
            // rather than passed to native code.
            if (nativeDoc == 0L) {
                throw new PDFNetException("", 0L, "PDFViewCtrl.java", "docLock", "PDFViewCtrl is destroyed");
            }
            // The cancelThreads choice is recorded so later code can see how the current lock was
            // taken.
            docLockCancelThreads = cancelThreads;
            DocLock(nativeDoc, cancelThreads);
        } catch (Throwable thrown) {
            // Checked exceptions are rethrown unchecked, so callers do not need throws clauses.
            throw rethrowUnchecked(thrown);
        }
    }

    public final double clampToFloorZoom(double zoom) {
        double floor = this.floorZoom;
        if (zoom < floor) {
            return floor;
        }
        return zoom;
    }

    public void docLock(boolean cancelThreads, Task task) {
        // locked tracks whether the lock was actually taken, so a failure inside docLock does not
        // unlock a lock that is not held.
        boolean locked = false;
        try {
            docLock(cancelThreads);
            locked = true;
            task.run();
        } catch (Throwable e) {
            if (locked) {
                unlockDoc();
            }
            throw e;
        }
        // The normal path unlocks after the task; the exception path has already unlocked before
        // rethrowing.
        unlockDoc();
    }

    public void removeConversionProgressListener(ConversionProgressListener listener) {
        CopyOnWriteArrayList<ConversionProgressListener> list = conversionProgressListeners;
        if (list != null) {
            list.remove(listener);
        }
    }

    public final float dpToPx(float dp) {
        return dp * getContext().getResources().getDisplayMetrics().density;
    }

    public void docLockRead() {
        try {
            long nativeDoc = mNativeDoc;
            if (nativeDoc == 0L) {
                throw new PDFNetException("", 0L, "PDFViewCtrl.java", "docLockRead", "PDFViewCtrl is destroyed");
            }
            DocLockRead(nativeDoc);
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    public void requestRendering() {
        long nativeDoc = mNativeDoc;
        // Nothing is requested while paused or when the native view is gone.
        if (nativeDoc != 0L && !isPaused) {
            try {
                RequestRender(nativeDoc);
            } catch (Exception e) {
                Log.e("PDFNet", "RR1 " + e.getMessage());
                // retry once after resetting the renderer
                resetRenderer();
                try {
                    // The retry reads mNativeDoc again because resetRenderer may have replaced the
                    // native handle. A second failure is only logged.
                    RequestRender(mNativeDoc);
                } catch (Exception retryError) {
                    if (retryError.getMessage() != null) {
                        Log.e("PDFNet", "RR2 " + retryError.getMessage());
                    }
                }
            }
        }
    }
}
