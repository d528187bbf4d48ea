package com.soldebex.pdf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.ViewGroup;
import android.widget.OverScroller;
import com.soldebex.common.PDFNetException;
import com.soldebex.pdf.controls.FindTextOverlay;
import com.soldebex.sdf.Obj;
import internal.viewer.cache.PageInfo;
import internal.viewer.cache.PageInfoCache;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Vector;
import java.util.concurrent.locks.Lock;

public class PDFViewCtrl extends ViewGroup {

    public static boolean debugThumbDrawing = false;
    public float scaleFactor;
    public float scaleFocusX;
    public float scaleFocusY;
    public PointF lastTouchPoint;
    public PageViewMode savedPageViewMode;
    public final Lock pageInfoLock;
    public int pageSpacing;
    public int viewerWidth;
    public int viewerHeight;
    public int cachedPageBox;
    public RectF visibleRect;
    public SparseArray<RectF> pageRects;
    public boolean needPaging;
    public int layoutPageCount;
    public boolean maintainZoom;
    public SparseIntArray pageScrollX;
    public SparseIntArray pageScrollY;
    public boolean completeRender;
    public android.graphics.Rect borderRect;
    public RectF thumbInsets;
    public final PageChangeHandler pageChangeHandler;
    public final ListenerHandler listenerHandler;
    public final SingleTapHandler singleTapHandler;
    public final DownloaderEventHandler downloaderEventHandler;
    public SparseArray<double[]> pageDataCache;
    public int currentPage;
    public boolean banOnScroll;
    public boolean pageLayoutUpdated;
    public FindTextHost findTextOverlay;
    public int visiblePageCount;
    public double minZoomFactor;
    public double maxZoomFactor;
    public ZoomMode zoomMode;
    public double refZoom;
    public double convertedRefZoom;
    public double maintainRefZoom;
    public double convertedMaintainRefZoom;
    public PagePresentationMode pagePresentationMode;
    public int previousScrollX;
    public Paint bitmapPaint;
    public int previousScrollY;
    public Paint backgroundPaint;
    public Paint debugPaintOutline;
    public Paint highlightPaint;
    public PDFDoc pdfDoc;
    public PageInfoCache pageInfoCache;
    public OverScroller scroller;
    public OverScroller flingScroller;
    public Matrix thumbMatrix;
    public RectF thumbSrcRect;
    public RectF thumbDstRect;
    public int canvasCount;
    public PageSlideState slideState;
    public Object renderLock;
    public int canvasWidth;
    public int canvasHeight;
    public boolean isRightToLeft;
    public PageBitmapHelper downloadQueue;
    public long nativeDocPtr;

    public interface Task {
        void run();
    }

    public static final class FindTextHandler extends Handler {
        public final WeakReference<PDFViewCtrl> mWeakRef;

        @Override
        public final void handleMessage(Message message) {
            PDFViewCtrl ctrl = mWeakRef.get();
            // The progress is scaled to a whole percentage, for example 0.42 becomes 42.
            if (ctrl != null && ctrl.findTextOverlay != null
                    && (int) ((float) GetFindTextProgress(ctrl.nativeDocPtr) * 100.0F) >= 0
                    && (FindTextOverlay) ctrl.findTextOverlay == null) {
                throw null;
            }
        }

        public FindTextHandler(PDFViewCtrl parent) {
            mWeakRef = new WeakReference<>(parent);
        }
    }

    public static final class StringMessageHandler extends Handler {
        public final WeakReference<PDFViewCtrl> mWeakRef;

        @Override
        public final void handleMessage(Message message) {
            PDFViewCtrl ctrl = mWeakRef.get();
            if (ctrl != null && ctrl.gestureListener != null) {
                Object obj = message.obj;
                if (obj instanceof Vector) {
                    // Only the first element of a Vector message is read, and it is taken as a
                    // String.
                    String text = (String) ((Vector<?>) obj).elementAt(0);
                    ctrl.gestureListener.log(text);
                }
            }
        }

        public StringMessageHandler(PDFViewCtrl parent) {
            mWeakRef = new WeakReference<>(parent);
        }
    }

    public static final class RefreshHandler2 extends Handler {
        public final WeakReference<PDFViewCtrl> mWeakRef;

        public RefreshHandler2(PDFViewCtrl parent) {
            mWeakRef = new WeakReference<>(parent);
        }

        @Override
        public final void handleMessage(Message message) {
            PDFViewCtrl ctrl = mWeakRef.get();
            if (ctrl != null) {
                ctrl.requestRenderSafe();
            }
        }
    }

    public static final class RefreshHandler extends Handler {
        public final WeakReference<PDFViewCtrl> mWeakRef;

        @Override
        public final void handleMessage(Message message) {
            PDFViewCtrl ctrl = mWeakRef.get();
            if (ctrl != null) {
                ctrl.dispatchLongPress(ctrl.lastTouchEvent);
                // The long press is sent first, then the flinging flag is set.
                ctrl.flinging = true;
            }
        }

        public RefreshHandler(PDFViewCtrl parent) {
            mWeakRef = new WeakReference<>(parent);
        }
    }

    public static class LinkInfo {
        public double mX1 = 0.0;
        public double mX2 = 0.0;
        public double mY1 = 0.0;
        public double mY2 = 0.0;
        public String mUrl = "";

        /**
         * Returns null when Rect construction throws a PDFNetException.
         */
        public Rect getRect() {
            try {
                return new Rect(mX1, mY1, mX2, mY2);
            } catch (PDFNetException e) {
                return null;
            }
        }

        public String getURL() {
            return mUrl;
        }
    }

    public interface PageCallback {
        void onPageRendered(int page, int[] rgb_data, int output_width, int output_height);
    }

    public enum ZoomMode {
        ABSOLUTE(1),
        RELATIVE(2),
        NONE(3);

        ZoomMode(int mode) {}
    }

    public enum SelectionMode {
        STRUCTURAL(0),
        RECTANGULAR(1);

        public final int value;

        SelectionMode(int value) {
            this.value = value;
        }
    }

    public enum FindTextResult {
        NOT_FOUND(0),
        FOUND(1),
        CANCELED(-1),
        INVALID_INPUT(2);

        FindTextResult(int newValue) {}
    }

    /**
     * Draws the cached thumbnails (or placeholder rectangles) for the pages of the given canvas.
     * The page data holds five values per page: page number, x1, y1, x2, y2.
     *
     * @return true if the progress indicator was placed over a placeholder
     */
    public final boolean drawThumbnailForCanvas(Canvas canvas, int canvasId, boolean useBitmaps) {
        boolean vertical = isVerticalScrollMode(pagePresentationMode);
        try {
            int offsetX;
            int offsetY;
            if (vertical) {
                offsetX = 0;
            } else {
                offsetX = getCanvasOffset(canvasId);
            }
            if (vertical) {
                offsetY = getCanvasOffset(canvasId);
            } else {
                offsetY = 0;
            }
            double[] rects = pageDataCache.get(canvasId);
            if (rects == null) {
                return false;
            }
            int rectCount = rects.length / 5;
            int slideCanvas = slideState.currentCanvas;
            int scrollX;
            int scrollY;
            // When the zoom is kept, each canvas keeps its own scroll position. Other canvases
            // reuse the position saved in pageScrollX or pageScrollY, and Integer.MIN_VALUE marks
            // "nothing saved".
            if (maintainZoom) {
                if (vertical) {
                    if (canvasId == slideCanvas) {
                        scrollX = slideState.scrollX;
                        scrollY = slideState.slideOffset + slideState.scrollY - offsetY;
                    } else if (canvasId < slideCanvas) {
                        scrollY = slideState.slideOffset + slideState.scrollY - offsetY;
                        scrollX = 0;
                    } else {
                        scrollX = 0;
                        scrollY = 0;
                    }
                    if (canvasId < slideCanvas) {
                        // An earlier canvas is shown scrolled to its far edge on the cross axis,
                        // clamped at 0 when the tile is narrower than the viewer.
                        scrollX = Math.max(0, getTileWidth(rects) - viewerWidth);
                    }
                    if (canvasId != slideCanvas) {
                        int saved = pageScrollX.get(canvasId, Integer.MIN_VALUE);
                        if (saved != Integer.MIN_VALUE) {
                            scrollX = saved;
                        }
                    }
                } else {
                    if (canvasId == slideCanvas) {
                        scrollX = slideState.slideOffset + slideState.scrollX - offsetX;
                        scrollY = slideState.scrollY;
                    } else {
                        // In right-to-left layout the neighbour that trails the slide is on the
                        // opposite side, so the comparison flips.
                        scrollX = canvasId < slideCanvas && !isRightToLeft || canvasId > slideCanvas && isRightToLeft
                                ? slideState.slideOffset + slideState.scrollX - offsetX : 0;
                        scrollY = 0;
                    }
                    if (canvasId < slideCanvas) {
                        scrollY = Math.max(0, getTileHeight(rects) - viewerHeight);
                    }
                    if (canvasId != slideCanvas) {
                        int saved = pageScrollY.get(canvasId, Integer.MIN_VALUE);
                        if (saved != Integer.MIN_VALUE) {
                            scrollY = saved;
                        }
                    }
                }
            } else if (!slideState.sliding && !slideState.snapping && !slideState.settling || canvasId != slideCanvas) {
                scrollY = 0;
                scrollX = 0;
            } else {
                scrollX = slideState.scrollX;
                scrollY = slideState.scrollY;
            }

            boolean placedProgress = false;
            // Each page occupies five doubles in the array: page number, x1, y1, x2, y2. The array
            // length is divided by 5 first, so any leftover values are ignored.
            for (int i = 0; i < rectCount; i++) {
                int base = i * 5;
                int page = (int) rects[base];
                Bitmap bitmap;
                boolean drawn = false;
                if (useBitmaps && (bitmap = getCachedThumb(page, thumbInsets)) != null) {
                    float bitmapWidth = bitmap.getWidth();
                    float bitmapHeight = bitmap.getHeight();
                    float left = (float) rects[base + 1];
                    float top = (float) rects[base + 2];
                    float right = (float) rects[base + 3];
                    float bottom = (float) rects[base + 4];
                    float pageWidth = right - left;
                    float pageHeight = bottom - top;
                    canvas.save();
                    float offsetXf = offsetX;
                    try {
                        // When the zoom is kept, the scroll is not subtracted here. Only the
                        // canvas offset places the page.
                        float clipLeft = left + offsetXf - (maintainZoom ? 0 : scrollX);
                        float offsetYf = offsetY;
                        float clipTop = top + offsetYf - (maintainZoom ? 0 : scrollY);
                        float clipRight = right + offsetXf - (maintainZoom ? 0 : scrollX);
                        float clipBottom = bottom + offsetYf - (maintainZoom ? 0 : scrollY);
                        canvas.clipRect(clipLeft, clipTop, clipRight, clipBottom, Region.Op.INTERSECT);
                        // The thumbnail bitmap carries a padding around the page content.
                        float innerWidth = bitmapWidth - thumbInsets.left - thumbInsets.right;
                        float innerHeight = bitmapHeight - thumbInsets.top - thumbInsets.bottom;
                        float insetLeft = thumbInsets.left;
                        // This scale maps thumbnail pixels to page units over the inner area only,
                        // so it also scales the insets. For example, with a 100-unit-wide page and
                        // a 120-pixel bitmap with 10-pixel insets on each side, innerWidth is 100
                        // and the scale is 1.0. The full rectangle then extends 10 units past each
                        // page edge.
                        float thumbScaleX = pageWidth / innerWidth;
                        float fullLeft = left - insetLeft * thumbScaleX;
                        float fullRight = thumbInsets.right * thumbScaleX + right;
                        float insetTop = thumbInsets.top;
                        float thumbScaleY = pageHeight / innerHeight;
                        float fullTop = top - insetTop * thumbScaleY;
                        float fullBottom = thumbInsets.bottom * thumbScaleY + bottom;
                        float fullWidth = fullRight - fullLeft;
                        float fullHeight = fullBottom - fullTop;
                        // Clamping to the viewer window keeps the source rectangle to the part of
                        // the bitmap that can actually show. A zoomed-in page therefore does not
                        // push the whole bitmap through the matrix.
                        float visibleLeft = Math.max(scrollX, fullLeft);
                        float visibleTop = Math.max(scrollY, fullTop);
                        float visibleRight = Math.min(viewerWidth + scrollX, fullRight);
                        float visibleBottom = Math.min(viewerHeight + scrollY, fullBottom);
                        // Source coordinates are the visible fraction of the full padded
                        // rectangle, times the bitmap size. For example, if the visible area
                        // starts 25 units into a 200-unit full width on a 400-pixel bitmap,
                        // srcLeft is 50.
                        float srcLeft = (visibleLeft - fullLeft) / fullWidth * bitmapWidth;
                        float srcTop = (visibleTop - fullTop) / fullHeight * bitmapHeight;
                        float srcRight = (visibleRight - fullLeft) / fullWidth * bitmapWidth;
                        float srcBottom = (visibleBottom - fullTop) / fullHeight * bitmapHeight;
                        float dstLeft = visibleLeft + offsetXf - (maintainZoom ? 0 : scrollX);
                        float dstTop = visibleTop + offsetYf - (maintainZoom ? 0 : scrollY);
                        float dstRight = visibleRight + offsetXf - (maintainZoom ? 0 : scrollX);
                        float dstBottom = visibleBottom + offsetYf - (maintainZoom ? 0 : scrollY);
                        thumbSrcRect.set(srcLeft, srcTop, srcRight, srcBottom);
                        thumbDstRect.set(dstLeft, dstTop, dstRight, dstBottom);
                        // setRectToRect returns false when it cannot build the mapping. In that
                        // case the page is not marked drawn, and the placeholder rectangle below
                        // is drawn instead.
                        if (thumbMatrix.setRectToRect(thumbSrcRect, thumbDstRect, Matrix.ScaleToFit.CENTER)) {
                            // Filtering is switched on only for this scaled draw and then off
                            // again, because the same paint also fills the placeholders.
                            bitmapPaint.setFilterBitmap(true);
                            canvas.drawBitmap(bitmap, thumbMatrix, bitmapPaint);
                            bitmapPaint.setFilterBitmap(false);
                            if (debugThumbDrawing) {
                                canvas.drawRect(thumbDstRect, debugPaintOutline);
                            }
                            drawn = true;
                        }
                    } finally {
                        canvas.restore();
                    }
                }
                // Placeholders use the same offset and scroll shift as the clip above, so a
                // missing thumbnail covers exactly the page's slot.
                if (!drawn) {
                    float offsetXf = offsetX;
                    float left = (float) rects[base + 1] + offsetXf - (maintainZoom ? 0 : scrollX);
                    float offsetYf = offsetY;
                    float top = (float) rects[base + 2] + offsetYf - (maintainZoom ? 0 : scrollY);
                    float right = (float) rects[base + 3] + offsetXf - (maintainZoom ? 0 : scrollX);
                    float bottom = (float) rects[base + 4] + offsetYf - (maintainZoom ? 0 : scrollY);
                    canvas.drawRect(left, top, right, bottom, bitmapPaint);
                    // The progress indicator is attached only to the placeholder of the page held
                    // by downloadQueue. When that happens the method returns true.
                    if (page == downloadQueue.pageNumber) {
                        PageBitmapHelper.setProgressVisible(downloadQueue, true);
                        PageBitmapHelper.applyRect(downloadQueue, left, top, right, bottom);
                        placedProgress = true;
                    }
                }
            }
            // While sliding between canvases, cover the areas next to the current canvas.
            if (!maintainZoom && (canvasId == slideState.currentCanvas && slideState.sliding && !slideState.hideBorders)) {
                if (vertical) {
                    // The strip one viewer length beyond the canvas is filled with the background
                    // colour. With a 1000-pixel viewer and offset 2000, it covers 3000 to 4000 on
                    // the scroll axis.
                    borderRect.set(0, offsetY + viewerHeight, viewerWidth, (viewerHeight << 1) + offsetY);
                } else {
                    borderRect.set(offsetX + viewerWidth, 0, (viewerWidth << 1) + offsetX, viewerHeight);
                }
                canvas.drawRect(borderRect, backgroundPaint);
                if (vertical) {
                    // The strip one viewer length before the canvas is cleared in the same way, so
                    // both neighbours stay hidden during the slide.
                    borderRect.set(0, offsetY - viewerHeight, viewerWidth, offsetY);
                } else {
                    borderRect.set(offsetX - viewerWidth, 0, offsetX, viewerHeight);
                }
                canvas.drawRect(borderRect, backgroundPaint);
            }
            return placedProgress;
        } catch (Exception e) {
            Log.e("PDFNet", "drawThumbnailForCanvas error for canvas " + canvasId + ": " + e.toString());
            return false;
        }
    }

    public void updatePageLayout() {
        UpdatePageLayout(nativeDocPtr);
        updateCanvasSize();
        this.pageLayoutUpdated = true;
        requestLayout();
        // The page numbers are copied out while pageInfoLock is held. The cache is then changed by
        // number rather than while walking its keys.
        pageInfoLock.lock();
        boolean finishedRendering = false;
        try {
            PageInfoCache cache = pageInfoCache;
            int size = cache.pages.size();
            int[] pageNumbers = new int[size];
            for (int i = 0; i < size; i++) {
                pageNumbers[i] = cache.pages.keyAt(i);
            }
            // Drop the cached page boxes; they are read again below for the current box type.
            for (int i = 0; i < size; i++) {
                int pageNum = pageNumbers[i];
                pageInfoCache.get(pageNum).box = null;
            }
            int pageBox = getPageBox();
            // Page box type 1 skips the refill step, so cached boxes stay null for that type.
            if (pageBox != 1) {
                boolean locked = false;
                try {
                    // The document read lock is taken inside the cache lock and released first.
                    // The flag makes sure it is released only when it was actually acquired.
                    docLockRead();
                    locked = true;
                    PDFDoc doc = getDoc();
                    for (int i = 0; i < size; i++) {
                        int pageNum = pageNumbers[i];
                        // Cached page numbers outside 1 to the page count are skipped, so getPage
                        // is never asked for a page that no longer exists.
                        if (pageNum > 0 && pageNum <= getPageCount()) {
                            PageInfo info = pageInfoCache.get(pageNum);
                            Page page = doc.getPage(pageNum);
                            if (page != null) {
                                info.box = page.getBox(pageBox);
                            }
                        }
                    }
                } catch (PDFNetException e) {
                    e.printStackTrace();
                } finally {
                    if (locked) {
                        docUnlockRead();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            pageInfoLock.unlock();
        }
        // Zoom limits are recomputed only in relative zoom mode with an open document, because
        // they scale with the reference zoom.
        if (pdfDoc != null && zoomMode == ZoomMode.RELATIVE) {
            try {
                // Rendering state is read before the zoom is clamped. If it cannot be read, it
                // counts as unfinished and a render is requested.
                finishedRendering = IsFinishedRendering(nativeDocPtr, false);
            } catch (Exception e) {}
            boolean needsRender = !finishedRendering;
            double zoom = getZoom();
            refreshLayoutState();
            // Both reference zooms are recomputed on every layout update, since the page sizes may
            // have changed.
            this.convertedRefZoom = convertRefZoom(this.refZoom = computeRefZoom());
            this.convertedMaintainRefZoom = convertRefZoom(this.maintainRefZoom = computeMaintainRefZoom());
            if (maintainZoom) {
                setPageViewMode(savedPageViewMode);
            }
            double minZoom;
            double maxFactor;
            double maxRef;
            // The minimum zoom uses the raw reference zoom, while the maximum uses the converted
            // one. Each picks the kept-zoom variant when maintainZoom is set.
            if (maintainZoom) {
                minZoom = minZoomFactor * this.maintainRefZoom;
                maxFactor = this.maxZoomFactor;
                maxRef = this.convertedMaintainRefZoom;
            } else {
                minZoom = minZoomFactor * this.refZoom;
                maxFactor = this.maxZoomFactor;
                maxRef = this.convertedRefZoom;
            }
            double maxZoom = maxFactor * maxRef;
            // The zoom is checked against the minimum first and then the maximum. Both comparisons
            // use the zoom read before the clamp.
            if (zoom < minZoom) {
                setZoomInternal(minZoom);
            }
            if (zoom > maxZoom) {
                setZoomInternal(maxZoom);
            }
            if (needsRender) {
                requestRenderSafe();
            }
        }
    }

    /**
     * Follows the chain of actions and tells whether it holds an action of type 0 or 9.
     * Visited actions are kept in the set so that cyclic chains end.
     */
    public final boolean hasHandledAction(Obj action, HashSet<Long> visited) {
        if (action != null) {
            try {
                Long handle = action.handle;
                // Each action handle is entered at most once, so a chain that loops back on itself
                // ends with false instead of recursing forever.
                if (!visited.contains(handle)) {
                    visited.add(handle);
                    long actionImpl = action.handle;
                    Object ref = action.ref;
                    int type = Action.GetType(actionImpl);
                    // The method short-circuits on the first action of type 0 or 9. Otherwise it
                    // follows the next action, and a null end of the chain returns false.
                    return type == 0 || type == 9 || hasHandledAction(Obj.create(Action.GetNext(actionImpl), ref), visited);
                }
            } catch (PDFNetException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public static native void CancelAllThumbRequests(long docPtr);

    public static native void CancelFindText(long docPtr);

    public static native void CancelRendering(long docPtr);

    public static native void CancelRenderingAsync(long docPtr);

    public static native void ClearSelection(long docPtr);

    public static native void CloseDoc(long docPtr);

    public static native double[] ConvCanvasPtToScreenPt(long docPtr, double x, double y);

    public static native double[] ConvPagePtToCanvasPt(long docPtr, double x, double y, int page);

    public static native double[] ConvPagePtToScreenPt(long docPtr, double x, double y, int page);

    public static native double[] ConvScreenPtToCanvasPt(long docPtr, double x, double y);

    public static native double[] ConvScreenPtToPagePt(long docPtr, double x, double y, int page);

    public static native void Destroy(long docPtr);

    public static native void DestroyRenderData(long docPtr, long renderHandle, long thumbHandle, long tileHandle, long callbackHandle, long bufferHandle, long dataHandle);

    public static native void DoProgressiveRender(long docPtr);

    public static native void DocLock(long docPtr, boolean cancelThreads);

    public static native void DocLockRead(long docPtr);

    public static native boolean DocTryLock(long docPtr, int milliseconds);

    public static native boolean DocTryLockRead(long docPtr, int milliseconds);

    public static native void DocUnlock(long docPtr);

    public static native void DocUnlockRead(long docPtr);

    public static native void DownloaderFinishedDownload(long docPtr, long downloader);

    public static native boolean DownloaderIsCorrectDoc(long docPtr, long downloader);

    public static native void DownloaderOpened(long docPtr, long downloader);

    public static native void DownloaderUpdateOutline(long docPtr, long downloader);

    public static native boolean DownloaderUpdatePage(long docPtr, long downloader, int page, int objNum);

    public static native void DownloaderUpdateThumb(long docPtr, long downloader, int page, int objNum);

    public static native void EnableFloatingAnnotTiles(long docPtr, long annot, int enable);

    public static native void EnableUndoRedo(long docPtr);

    public static native void ExecuteAction(long docPtr, long action);

    public static native void FindTextAsync(long docPtr, String pattern, boolean match_case, boolean whole_word, boolean regexp, boolean forward, int canvas_id);

    public static int getTileWidth(double[] tile) {
        if (tile != null && tile.length >= 5) {
            int width = (int) tile[3];
            // When a second record follows and its top (tile[7]) is below the first record's top
            // (tile[2]), the second record's right edge (tile[8]) is returned instead of the first
            // one's (tile[3]). An array shorter than 5 gives 0.
            return tile.length > 5 && tile[2] < tile[7] ? (int) tile[8] : width;
        }
        return 0;
    }

    public static boolean isEvenPage(int page) {
        // Tests the lowest bit, so 0 and negative even numbers also count as even.
        return (page & 1) == 0;
    }

    public static native long[] GetAllCanvasPixelSizes(long docPtr);

    public static native int GetAnnotTypeUnder(long docPtr, double x, double y);

    public static native long GetAnnotationAt(long docPtr, int cid, int page, double x, double y);

    public static native long[] GetAnnotationListAt(long docPtr, int x1, int y1, int x2, int y2);

    public static native long[] GetAnnotationsOnPage(long docPtr, int page);

    public static native double GetCanvasHeight(long docPtr);

    public static native double GetCanvasWidth(long docPtr);

    public static native int GetColorPostProcessMode(long docPtr);

    public static native int GetCurCanvasId(long docPtr);

    public static native int GetCurrentPage(long docPtr);

    public static native long GetDeviceTransform(long docPtr, int canvas_id);

    public static native long GetExternalAnnotManager(long docPtr, String name);

    public static native double GetFindTextProgress(long docPtr);

    public static native double GetHScrollPos(long docPtr);

    public static native LinkInfo GetLinkAt(long docPtr, int x, int y);

    public static native String GetNextRedoInfo(long docPtr);

    public static native String GetNextUndoInfo(long docPtr);

    public static native long GetOCGContext(long docPtr);

    public static native int GetPageBox(long docPtr);

    public static native int GetPageNumberFromScreenPt(long docPtr, double x, double y);

    public static native int GetPagePresentationMode(long docPtr);

    public static native double[] GetPageRects(long docPtr, double x1, double y1, double x2, double y2);

    public static native double[] GetPageRectsOnCanvas(long docPtr, int canvas);

    public static native int GetPageRefViewMode(long docPtr);

    public static native int[] GetPageSpacing(long docPtr);

    public static native int GetPageViewMode(long docPtr);

    public static native int GetPagesCount(long docPtr);

    public static native long GetPostProcessedColor(long docPtr, long color);

    public static native double GetRefZoom(long docPtr, int current_canvas);

    public static native double GetRefZoomForPage(long docPtr, int page_id, int canvas_id);

    public static native int GetRotation(long docPtr);

    public static native long GetScreenRectForAnnot(long docPtr, long annot, int canvas);

    public static native long GetSelection(long docPtr, int page);

    public static native int GetSelectionBeginPage(long docPtr);

    public static native int GetSelectionEndPage(long docPtr);

    public static native void GetThumbAsync(long docPtr, long doc, long pages);

    public static native int GetTilingRegionHeight(long docPtr);

    public static native int GetTilingRegionWidth(long docPtr);

    public static native double GetVScrollPos(long docPtr);

    public static native int[] GetVisiblePages(long docPtr);

    public static native double GetZoom(long docPtr);

    public static native boolean GotoFirstPage(long docPtr);

    public static native boolean GotoLastPage(long docPtr);

    public static native boolean GotoNextPage(long docPtr);

    public static native boolean GotoPreviousPage(long docPtr);

    public static native boolean HasSelection(long docPtr);

    public static native boolean HasSelectionOnPage(long docPtr, int page);

    public static native void HideAnnotation(long docPtr, long annot);

    public static native boolean IsFinishedRendering(long docPtr, boolean check_annots);

    public static native boolean IsThereTextInRect(long docPtr, double x1, double y1, double x2, double y2);

    public static native void OnScroll(long docPtr, int lParam, int wParam, boolean up_or_left);

    public static native void OnSize(long docPtr, int w, int h, int pageNumber, boolean zoom_as_percent);

    public static native void OpenURL(long docPtr, String url, String base_url, String posted_data, long onFinish);

    public static native void OpenUniversalDocumentNoDoc(long docPtr, long doc);

    public static native void PrepareAnnotsForMouse(long docPtr, int page, double x, double y);

    public static native void PrepareWords(long docPtr, int cid);

    public static native void PurgeMemory(long docPtr);

    public static native String Redo(long docPtr);

    public static native void RefreshAndUpdate(long docPtr, long annot);

    public static native void RequestRender(long docPtr);

    public static native void RotateClockwise(long docPtr);

    public static native void RotateCounterClockwise(long docPtr);

    // Text selection.
    public static native boolean Select(long docPtr, double x1, double y1, double x2, double y2);

    public static native boolean SelectByHighlights(long docPtr, long highlight);

    // Rubber band selection.
    public static native boolean SelectByRect(long docPtr, double x1, double y1, double x2, double y2);

    public static native boolean SelectBySelection(long docPtr, long selection);
}
