package com.soldebex.pdf;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.widget.OverScroller;

import com.soldebex.common.Matrix2D;
import com.soldebex.pdf.controls.FindTextOverlay;
import com.soldebex.sdf.Obj;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.locks.Lock;

import pdfviewer.render.internal.DocTask;
import pdfviewer.render.internal.LayoutState;
import pdfviewer.render.internal.PageThumbnail;

// Java API for controlling document viewing and navigation.
public class PDFViewCtrl extends ViewGroup {

    public static boolean debugLogging = false;

    public boolean docLocked;

    public PageViewListener renderListener;

    public boolean isZooming;

    public float scrollOffsetX;
    public float scrollOffsetY;
    public float dragDistance;
    public float downScale;

    public ExternalAnnotManager externalAnnotManager;

    public float flingVelocityX;

    public boolean hasEdgeEffects;

    public PointF lastTouchPoint;

    public boolean isAnimating;

    public final Lock renderLock;

    public final Lock renderLock2;

    public SparseArray<android.graphics.Rect> dirtyRects;

    public int pageWidth;
    public int pageHeight;
    public int canvasRight;
    public int canvasBottom;
    public int canvasIdLeft;
    public int isOddPageCount;
    public int pageOffset;
    public int canvasIdRight;
    public int horizontalScrollLimit;

    public RectF pageRect;
    public RectF cachedRectSecond;
    public SparseArray<RectF> pageRects;
    public SparseArray<RectF> cachedRectsB;

    public boolean isDragging;

    public int touchSlop;

    public boolean continuousLayout;

    public final DocUpdateHandler renderHandler;
    public final SingleTapHandler renderHandler2;
    public final ListenerHandler handlerUpdate;
    public final CallbackDispatchHandler callbackHandler;
    public final PageChangeHandler tileHandler;
    public final DownloaderEventHandler cacheHandler2;

    public boolean hasScroller;
    public boolean isFlinging;

    public int maxPage;

    public boolean isTouchDown;
    public boolean isLayoutPending;
    public boolean isScrolling;

    public double minZoom3;
    public double maxZoom;

    public ZoomMode zoomMode;

    public double baseZoom;
    public double baseZoomY;
    public double zoomStep;
    public double fitHeightZoom;

    public PagePresentationMode pagePresentationMode;

    // Collections of pages to show in page tween transitions.
    public List<Integer> pageNumbers;

    public int x;
    public int y;

    public Paint debugPaintOutline;

    public PDFDoc pdfDoc;

    public DocTask docRef;

    public OverScroller scroller;
    public OverScroller flingScroller2;

    public RectF clipRectF2;
    public RectF pageBounds;

    public boolean docChanged;

    public int lastPageIndex;

    public LayoutHelper pageStepper;

    public int currentCanvasId;

    public LayoutState pageLayoutInfo;

    public Object lockObject;

    public int viewWidth;
    public int viewHeight;

    public long nativeDocPtr;

    public interface Task {
        void run();
    }

    public static final class FindTextHandler extends Handler {
        public final WeakReference<PDFViewCtrl> ctrlRef;

        @Override
        public final void handleMessage(Message message) {
            // The weak reference lets the control be collected while messages are still queued, so
            // a cleared reference is skipped.
            PDFViewCtrl ctrl = ctrlRef.get();

            if (ctrl != null && ctrl.findTextOverlay != null) {
                // Progress is a fraction; scaled by 100 it becomes a percentage, and a negative
                // value is ignored.
                float v = (float) GetFindTextProgress(ctrl.nativeDocPtr);
                int n = (int) (v * 100.0F);

                if (n >= 0) {
                    FindTextOverlay overlay = (FindTextOverlay) ctrl.findTextOverlay;

                    if (overlay == null) {
                        throw new NullPointerException("findTextOverlay must not be null");
                    }
                }
            }
        }

        public FindTextHandler(PDFViewCtrl ctrl) {
            ctrlRef = new WeakReference<PDFViewCtrl>(ctrl);
        }
    }

    // Forwards string messages to the error listener.
    public static final class StringMessageHandler extends Handler {
        public final WeakReference<PDFViewCtrl> ctrlRef;

        @Override
        public final void handleMessage(Message msg) {
            Object obj;
            PDFViewCtrl ctrl = ctrlRef.get();
            // Only a Vector payload is accepted, and its first element is treated as the message
            // string.
            if (ctrl != null && ctrl.gestureListener != null
                    && (obj = msg.obj) instanceof Vector<?>) {
                String errorMsg = (String) ((Vector<?>) obj).elementAt(0);
                ctrl.gestureListener.log(errorMsg);
            }
        }

        public StringMessageHandler(PDFViewCtrl ctrl) {
            ctrlRef = new WeakReference<>(ctrl);
        }
    }

    public interface PageListener {
    }

    public interface PageCallback {
        void onPageRendered(int pageIndex, int[] size, int rotation, int colorPostProcessMode);
    }

    // Receives the messages routed through StringMessageHandler.
    public interface ErrorListener {
        void log(String error);
    }

    public enum ZoomMode {
        ABSOLUTE(1), RELATIVE(2), NONE(3);
        ZoomMode(int i) {
        }
    }

    public enum SelectionMode {
        STRUCTURAL(0),
        RECTANGULAR(1);
        public final int value;
        SelectionMode(int i) {value=i;}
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

        public final int value;
        public static SparseArray<PagePresentationMode> valueMap =
                new SparseArray<PDFViewCtrl.PagePresentationMode>(7);

        static {
            for (PagePresentationMode e: PagePresentationMode.values()) {
                valueMap.put(e.value, e);
            }
        }

        private PagePresentationMode(int value) {
            this.value = value;
        }

        public static PagePresentationMode fromValue(int i) {
            return valueMap.get(i);
        }
    }

    public enum PageFitMode {
        FIT_PAGE(0),
        FIT_WIDTH(1),
        FIT_HEIGHT(2),
        ZOOM(3),
        NOT_DEFINED(-1);

        public final int value;
        public static SparseArray<PageFitMode> valueMap =
                new SparseArray<PDFViewCtrl.PageFitMode>(5);

        static {
            for (PageFitMode e: PageFitMode.values()) {
                valueMap.put(e.value, e);
            }
        }

        private PageFitMode(int value) {
            this.value = value;
        }

        public static PageFitMode fromValue(int i) {
            return valueMap.get(i);
        }
    }

    public final Bitmap getPageThumbnail(int pageNum, RectF outClipRect) {
        PageThumbnail pageCache = docRef.thumbnails.get(pageNum);
        if (pageCache == null) return null;

        Bitmap pageBitmap = pageCache.bitmap;
        Rect clipRect = pageCache.srcRect;
        Rect destRect = pageCache.dstRect;

        if (pageBitmap == null) return null;

        int rotation = getPageRotation();

        int bitmapWidth = pageBitmap.getWidth();
        int bitmapHeight = pageBitmap.getHeight();

        int clipX1 = 0;
        int clipY1 = 0;

        // The document read lock is held while the page geometry is queried.
        boolean locked = false;
        try {
            lockDocRead();
            locked = true;

            // Margins are computed only when the page box mode is not 1 and both source and
            // destination rectangles exist; otherwise no crop is reported.
            if (GetPageBox(nativeDocPtr) != 1
                    && clipRect != null
                    && destRect != null) {

                // A zero clip height would divide by zero below, so such pages keep the full
                // bitmap.
                if (clipRect.getHeight() > 0 && destRect.getWidth() > 0) {
                    double pageBoxWidth = clipRect.getWidth();
                    double pageBoxHeight = clipRect.getHeight();

                    // fractions of the page cut away on each side
                    double left = (destRect.getX1() - clipRect.getX1()) / pageBoxWidth;
                    double right = (clipRect.getX2() - destRect.getX2()) / pageBoxWidth;
                    double top = (clipRect.getY2() - destRect.getY2()) / pageBoxHeight;
                    double bottom = (destRect.getY1() - clipRect.getY1()) / pageBoxHeight;

                    double v1;
                    double v2;
                    double v3;
                    double v4;
                    // The page's own rotation decides which page edge lands on which bitmap edge,
                    // so the four margins are reassigned before scaling.
                    switch (pdfDoc.getPage(pageNum).getRotation()) {
                        case 1:
                            v1 = bottom;
                            v2 = top;
                            v3 = left;
                            v4 = right;
                            break;
                        case 2:
                            v1 = right;
                            v2 = left;
                            v3 = bottom;
                            v4 = top;
                            break;
                        case 3:
                            v1 = top;
                            v2 = bottom;
                            v3 = right;
                            v4 = left;
                            break;
                        default:
                            v1 = left;
                            v2 = right;
                            v3 = top;
                            v4 = bottom;
                            break;
                    }

                    double x1 = v1 * bitmapWidth;
                    double x2 = (1.0 - v2) * bitmapWidth;
                    double y1 = v3 * bitmapHeight;
                    double y2 = (1.0 - v4) * bitmapHeight;

                    // The crop is widened to whole pixels: the start is floored and the end
                    // ceiled. outClipRect holds the sub-pixel remainder on each side, e.g. x1 =
                    // 30.4 gives clipX1 = 30 and a left remainder of 0.4.
                    clipX1 = (int) x1;
                    int clipX2 = (int) Math.ceil(x2);
                    clipY1 = (int) y1;
                    int clipY2 = (int) Math.ceil(y2);

                    outClipRect.set((float) (x1 - clipX1),
                            (float) (y1 - clipY1),
                            (float) (clipX2 - x2),
                            (float) (clipY2 - y2));

                    // From here on the width and height describe the cropped region, not the whole
                    // bitmap.
                    bitmapWidth = clipX2 - clipX1;
                    bitmapHeight = clipY2 - clipY1;
                }
            } else {
                outClipRect.set(0, 0, 0, 0);
            }
        } catch (Exception pdfnetExcept) {
            outClipRect.set(0, 0, 0, 0);
        } finally {
            // Unlock only if the lock was actually taken, so a throwing lockDocRead does not
            // unlock a lock it never held.
            if (locked) {
                unlockRead();
            }
        }

        float angle = 0.0F;
        // The view rotation turns the sub-pixel remainders the same way the bitmap is rotated. For
        // example, at 90 degrees the old bottom remainder becomes the left one.
        switch (rotation)
        {
            case 1:
                float tmp1 = outClipRect.left;
                outClipRect.left = outClipRect.bottom;
                outClipRect.bottom = outClipRect.right;
                outClipRect.right = outClipRect.top;
                outClipRect.top = tmp1;
                angle = 90.0F;
                break;
            case 2:
                tmp1 = outClipRect.left;
                outClipRect.left = outClipRect.right;
                outClipRect.right = tmp1;

                tmp1 = outClipRect.top;
                outClipRect.top = outClipRect.bottom;
                outClipRect.bottom = tmp1;
                angle = 180.0F;
                break;
            case 3:
                tmp1 = outClipRect.left;
                outClipRect.left = outClipRect.top;
                outClipRect.top = outClipRect.right;
                outClipRect.right = outClipRect.bottom;
                outClipRect.bottom = tmp1;
                angle = 270.0F;
                break;
        }

        try {
            Matrix matrix = new Matrix();
            matrix.postRotate(angle);
            // Passing true filters the bitmap while it is rotated and cropped.
            return Bitmap.createBitmap(pageBitmap, clipX1, clipY1, bitmapWidth, bitmapHeight, matrix, true);
        } catch (Exception e) {
            // fall back to the unrotated bitmap
        } catch (OutOfMemoryError err) {
            if (debugLogging) {
                logMessage(4, "Rotate thumbnail for page " + pageNum + " ran out of memory", getCallerLine(true));
            } else {
                Log.e("PDFNet", "Rotate thumbnail for page " + pageNum + " ran out of memory");
            }
            renderHandler.postUpdate();
        }
        return pageBitmap;
    }

    /**
     * Gets the current page number that is most visible within the view control.
     * @return Current page number that is most visible.
     */
    public int getCurrentPage()
    {
        if ((pdfDoc != null)) {

            if (docChanged) {
                // During a page slide the target page is reported, not the page currently under
                // the viewport.
                if (pageStepper.isSliding) {
                    return pageStepper.targetPage;
                }
            }

            // Geometry-based detection applies only while the scroller is still moving; at rest
            // the native current page is used.
            if (!scroller.isFinished() && hasScroller) {

                if (isContinuousMode(pagePresentationMode) ||
                        pagePresentationMode == PagePresentationMode.FACING ||
                        pagePresentationMode == PagePresentationMode.FACING_CONT ||
                        pagePresentationMode == PagePresentationMode.FACING_COVER ||
                        pagePresentationMode == PagePresentationMode.FACING_COVER_CONT ||
                        pagePresentationMode == PagePresentationMode.FACING_VERT ||
                        pagePresentationMode == PagePresentationMode.FACING_COVER_VERT) {

                    int scrollX = getScrollX();
                    int scrollY = getScrollY();
                    int pageNum = 0;
                    double[] pageRects = getPageRects(scrollX, scrollY, scrollX + pageWidth, scrollY + pageHeight);
                    // Without rectangles the native current page is the fallback.
                    if (pageRects == null || pageRects.length == 0) {
                        return GetCurrentPage(nativeDocPtr);
                    }

                    // slower page detection algorithm in continuous scrolling mode.
                    double maxAreaVisible = 0;
                    // Each visible page takes five doubles: page number, then left, top, right and
                    // bottom. A 10-element array holds two pages.
                    int numRects = pageRects.length / 5;

                    for (int ii = 0; ii < numRects; ++ii) {
                        int index = ii * 5;
                        double currLeft = pageRects[index + 1];
                        double currTop = pageRects[index + 2];
                        double currRight = pageRects[index + 3];
                        double currBottom = pageRects[index + 4];

                        // Clamp the page rectangle to the viewport so only the on-screen part
                        // counts toward the visible area.
                        if (currLeft < scrollX) {
                            currLeft = scrollX;
                        }
                        if (currTop < scrollY) {
                            currTop = scrollY;
                        }
                        if (currRight > scrollX + pageWidth) {
                            currRight = scrollX + pageWidth;
                        }
                        if (currBottom > scrollY + pageHeight) {
                            currBottom = scrollY + pageHeight;
                        }

                        double croppedWidth = currRight - currLeft;
                        double croppedHeight = currBottom - currTop;

                        double area = croppedHeight * croppedWidth;
                        // The sign is dropped so the comparison works whichever way the axes of
                        // the returned rectangles run.
                        if (area < 0) {
                            area = -area;
                        }
                        // Strict comparison keeps the first page found on a tie, and a page with
                        // zero visible area never wins, so pageNum stays 0 if nothing overlaps.
                        if (area > maxAreaVisible) {
                            pageNum = (int) pageRects[index];
                            maxAreaVisible = area;
                        }
                    }

                    // The result is capped at the page count in case the rectangles report a page
                    // number beyond it.
                    if (pageNum > getPageCount()) {
                        pageNum = getPageCount();
                    }

                    return pageNum;
                }
            }

            return GetCurrentPage(nativeDocPtr);
        }

        return 0;
    }

    // Get the device transform for the current drawing session.
    public Matrix2D getDeviceTransform() {
        long mtx_ptr = GetDeviceTransform(nativeDocPtr, -1);
        return new Matrix2D(mtx_ptr);
    }

    /**
     * @return the horizontal scroll position
     */
    public int getHScrollPos() {
        // Continuous layout reports the integer scroll position tracked separately from the view's
        // own scroll.
        if (continuousLayout) {  // continuous layout
            return getScrollXInt();
        } else {
            return getScrollX();
        }
    }

    public String getNextRedoInfo() {
        if (externalAnnotManager != null) {
            return ExternalAnnotManager.GetNextRedoInfo(externalAnnotManager.nativePtr);
        }
        return GetNextRedoInfo(nativeDocPtr);
    }

    public String getNextUndoInfo() {
        if (externalAnnotManager != null) {
            return ExternalAnnotManager.GetNextUndoInfo(externalAnnotManager.nativePtr);
        }
        return GetNextUndoInfo(nativeDocPtr);
    }

    // Get the OCContext for PDFViewCtrl.
    public com.soldebex.pdf.ocg.Context getOCGContext() {
        long ocg_ctx_ptr = GetOCGContext(nativeDocPtr);
        if (ocg_ctx_ptr == 0) {
            return null;
        } else {
            return new com.soldebex.pdf.ocg.Context(ocg_ctx_ptr, this);
        }
    }

    public int getSlidingScrollX() {
        return pageStepper.isSliding ? pageStepper.slidingScrollX : 0;
    }

    public int getSlidingScrollY() {
        return pageStepper.isSliding ? pageStepper.slidingScrollY : 0;
    }

    public int getVScrollPos() {
        if (continuousLayout) {  // continuous layout
            return getScrollYInt();
        } else {
            return getScrollY();
        }
    }

    public int[] getVisiblePagesInTransition() {
        if (pageStepper.isSliding) {
            // Outside continuous layout, when the page size differs from the canvas, the stored
            // offsets are used in place of the live scroll position.
            int viewLeft = pageWidth != canvasRight && !continuousLayout ? isOddPageCount : getScrollX();
            int viewTop = pageHeight != canvasBottom && !continuousLayout ? horizontalScrollLimit : getScrollY();
            int pageNum;

            if (isVerticalMode(pagePresentationMode)) {
                pageNum = getPageNumberAt(viewTop);
            } else {
                pageNum = getPageNumberAt(viewLeft);
            }

            // Pages around the previous, current and next page are merged without duplicates, in
            // that order, so the transition can draw its neighbours.
            int prevPageNum = pageStepper.getPrevPage(pageNum);
            int nextPageNum = pageStepper.getNextPage(pageNum);

            ArrayList<Integer> list = new ArrayList<>();
            List<Integer> curList = getPagesToShow(prevPageNum);
            for (Integer page: curList) {
                if (!list.contains(page)) {
                    list.add(page);
                }
            }
            curList = getPagesToShow(pageNum);
            for (Integer page: curList) {
                if (!list.contains(page)) {
                    list.add(page);
                }
            }
            curList = getPagesToShow(nextPageNum);
            for (Integer page: curList) {
                if (!list.contains(page)) {
                    list.add(page);
                }
            }
            int[] result = new int[list.size()];
            int index = 0;
            for (Iterator<Integer> iter = list.iterator(); iter.hasNext(); ++index) {
                result[index] = iter.next();
            }
            return result;
        } else {
            return GetVisiblePages(nativeDocPtr);
        }
    }

    public void executeAction(final ActionParameter actionParam) {
        ZoomMode relativeZoomMode = ZoomMode.RELATIVE;
        int visiblePage = getCurrentPage();
        Obj ca = actionParam.action.getObj();

        // Records the actions already visited so that a cyclic action chain ends.
        HashSet<Long> chainedActionSet = new HashSet<>();

        double zoom = getZoom();
        int[] pageNumbers;

        // Execute action, which may be from doc, page or annotation
        ExecuteAction(nativeDocPtr, actionParam.nativePtr);

        // View adjustments run only once the whole action chain has finished.
        boolean isChainDone = isActionChainDone(ca, chainedActionSet);

        if (isChainDone) {
            double pageX = 0;
            double pageY = 0;

            if (!continuousLayout) {
                zoom = getZoom();
                pageNumbers = GetVisiblePages(nativeDocPtr);
            } else {
                pageNumbers = GetVisiblePages(nativeDocPtr);
            }
            // The first visible page anchors the view so its top-left point can be kept on screen
            // after the zoom changes.
            int pageNum = (pageNumbers.length > 0) ? pageNumbers[0] : -1;
            if (pageNum > 0) {
                double[] doublePoint = screenToPage(pageX, pageY, pageNum);
                pageX = doublePoint[0];
                pageY = doublePoint[1];
            }

            int currPageNum = getCurrentPage();
            if (currPageNum != visiblePage) {
                scrollToPage2(currPageNum);
            }

            // In relative zoom mode the limits are multipliers of a reference zoom: the page-based
            // one in continuous layout, otherwise the base zoom.
            double i = minZoom3;
            double j = maxZoom;
            if (zoomMode == relativeZoomMode) {
                if (continuousLayout) {
                    i *= zoomStep;
                } else {
                    i *= baseZoom;
                }
            }
            if (zoomMode == relativeZoomMode) {
                if (continuousLayout) {
                    j *= fitHeightZoom;
                } else {
                    j *= baseZoomY;
                }
            }
            // The zoom is clamped to the limits just computed, with the minimum checked first.
            if (zoom < i) {
                zoom = i;
            } else if (zoom > j) {
                zoom = j;
            }

            setZoomScale(zoom);

            if (pageNum > 0) {
                double[] doublePoint = pageToScreen(pageX, pageY, pageNum);
                int offsetX = (int)(doublePoint[0]);
                int offsetY = (int)(doublePoint[1]);
                // The anchor point moves back to where it was on screen before the zoom changed.
                scrollTo(getScrollXInt() + offsetX, getScrollYInt() + offsetY);
            }

            // The reference zooms are refreshed only after the final zoom has been applied.
            baseZoom = getCurrentRefZoom();
            baseZoomY = clampFloorZoom(baseZoom);
        }
    }

    public void setPageViewModeWithAnimation(PageFitMode newPageFitMode, int pivotX, int pivotY, boolean animate) {
        if (!animate) {
            setPageViewMode(newPageFitMode);
        } else {
            // Rectangles are captured before and after the mode change so the animation can tween
            // between the two layouts.
            pageLayoutInfo.relayout = true;
            if (continuousLayout) {
                if (isVerticalMode(pagePresentationMode)) {
                    canvasIdRight = getPageScrollOffset(getCurCanvasId());
                } else {
                    canvasIdLeft = getPageScrollOffset(getCurCanvasId());
                }
            }
            updatePageRects(canvasIdRight);
            recordGestureStart(pivotX, pivotY);
            takeSnapshot(pivotX, pivotY);
            // The pages shown by the old layout are dropped before the new mode adds its own.
            pageNumbers.clear();
            setPageViewMode(newPageFitMode);
            scrollToCurrentPage();
            updateVisibleRects(canvasIdRight);
            updateCanvasOffsets();
            boolean cont = isContinuousMode(pagePresentationMode);
            boolean vert = isVerticalMode(pagePresentationMode);
            // In non-continuous modes the rectangles sit relative to the scroll position, so they
            // are shifted into the same space as the start rectangles.
            if (!cont) {
                if (vert) {
                    cachedRectSecond.top += getScrollY();
                    cachedRectSecond.bottom += getScrollY();
                } else {
                    cachedRectSecond.left += getScrollX();
                    cachedRectSecond.right += getScrollX();
                }
                for (int i = 0; i < cachedRectsB.size(); i++) {
                    RectF r = cachedRectsB.valueAt(i);
                    if (vert) {
                        r.top += getScrollY();
                        r.bottom += getScrollY();
                    } else {
                        r.left += getScrollX();
                        r.right += getScrollX();
                    }
                }
            }
            if (renderListener != null) {
                renderListener.onDoubleTapZoomAnimationBegin();
            }
            pageLayoutInfo.startAnimation(pageRect, cachedRectSecond, pageRects,
                    cachedRectsB);
            // The transition is marked as running until the layout animation ends.
            isFlinging = true;
        }
    }
}
