package com.soldebex.pdf;
import android.annotation.TargetApi;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.locks.Lock;

/**
 * The {@code PDFViewCtrl} is the UI control for displaying and interacting with a PDF document.
 */
public class PDFViewCtrl extends ViewGroup {

    public static final String TAG = PDFViewCtrl.class.getName();
    public static boolean sDebug = false;

    public float scrollOffsetX;
    public ToolManager toolManager;
    public boolean doubleTapPending;
    public float scrollOffsetY;
    public boolean quickScaleEnabled;
    public float downX;
    public float downY;
    public float zoomFocusX;
    public float zoomFocusY;
    public MotionEvent lastTouchEvent;
    public float pinchFocusX;
    public boolean gestureHandled;
    public float pinchFocusY;
    public float pinchStartSpan;
    public boolean quickScaleInProgress;
    public PointF lastTouchPoint;
    public float pinchScale;
    public boolean quickScaleAbove;
    public PageFitMode preferredViewMode;
    public PointF mousePosition;
    public final Lock cacheLock;
    public int lastScrollState;
    public int viewWidth;
    public int viewHeight;
    public int canvasWidth;
    public int canvasHeight;
    public int canvasScrollX;
    public int canvasScrollY;
    public int singlePageScrollY;
    public RectF pageBounds;
    public SparseArray<RectF> pageRects;
    public int pendingScrollX;
    public int pendingScrollY;
    public boolean pendingAnimate;
    public int prefetchCount;
    public boolean continuousLayout;
    public boolean zoomingInAddingAnnotationEnabled;
    public GestureDetector gestureDetector;
    public ScaleGestureDetector scaleDetector;
    public final LayoutUpdateHandler layoutUpdateHandler;
    public final LongPressHandler longPressHandler;
    public final SingleTapHandler singleTapHandler;
    public final CustomEventHandler flingHandler;
    public boolean controlReadyFired;
    public boolean docSetPending;
    public int touchMode;
    public boolean isScrolling;
    public boolean isFlinging;
    public boolean isScaling;
    public boolean isPinching;
    public boolean forceLayout;
    public boolean zoomPending;
    public boolean scrollPending;
    public TextSearchListener textSearchListener;
    public int lastPageNum;
    public int prevPageNum;
    public boolean updateOnLayout;
    public double minZoomFactor;
    public double maxZoomFactor;
    public ZoomMode zoomMode;
    public double refZoom;
    public double refMaxZoom;
    public double continuousRefZoom;
    public double continuousRefMaxZoom;
    public PageFitMode initialViewMode;
    public PageFitMode fallbackViewMode;
    public PagePresentationMode pagePresentationMode;
    public List<Integer> pageNumbers;
    public int defaultPageColor;
    public boolean stylusScaleEnabled;
    public int renderedPage;
    public Paint gridPaint;
    public Paint borderPaint;
    public Paint highlightPaint;
    public PDFDoc pdfDoc;
    public RectF viewRect;
    public boolean interactionEnabled;
    public Object renderLock;
    public LayoutReadyQueue layoutReadyQueue;
    public long nativeDocPtr;

    /**
     * Delivers completed actions to the action listener.
     */
    public static final class ActionHandler extends Handler {
        /**
         * Handlers hold only a weak reference, so a queued message does not keep the control
         * alive, and messages arriving after it is collected are dropped.
         */
        public final WeakReference<PDFViewCtrl> ctrlRef;

        @Override
        public final void handleMessage(Message msg) {
            PDFViewCtrl ctrl = ctrlRef.get();
            if (ctrl != null && ctrl.actionListener != null) {
                Object obj = msg.obj;
                // Only a Vector payload is handled, and its first element must be an Action.
                if (obj instanceof Vector) {
                    Action action = (Action) ((Vector) obj).elementAt(0);
                    ctrl.actionListener.onActionCompleted(action);
                }
            }
        }

        public ActionHandler(PDFViewCtrl ctrl) {
            ctrlRef = new WeakReference<>(ctrl);
        }
    }

    public static final class SingleTapHandler extends Handler {
        public final WeakReference<PDFViewCtrl> ctrlRef;

        @Override
        public final void handleMessage(Message msg) {
            PDFViewCtrl ctrl = ctrlRef.get();
            if (ctrl != null) {
                ToolManager manager = ctrl.toolManager;
                if (manager != null) {
                    manager.onPostSingleTapConfirmed();
                }
            }
        }

        public SingleTapHandler(PDFViewCtrl ctrl) {
            ctrlRef = new WeakReference<>(ctrl);
        }
    }

    public static final class RefreshHandler2 extends Handler {
        public final WeakReference<PDFViewCtrl> ctrlRef;

        public RefreshHandler2(PDFViewCtrl ctrl) {
            ctrlRef = new WeakReference<>(ctrl);
        }

        @Override
        public final void handleMessage(Message msg) {
            PDFViewCtrl ctrl = ctrlRef.get();
            if (ctrl != null) {
                ctrl.requestRenderSafe();
            }
        }
    }

    public static final class RenderFinishedHandler extends Handler {
        public final WeakReference<PDFViewCtrl> ctrlRef;

        @Override
        public final void handleMessage(Message msg) {
            PDFViewCtrl ctrl = ctrlRef.get();
            if (ctrl != null) {
                ctrl.requestRenderSafe();
                // Every message asks for a render; only what == 1 also tells the tool manager that
                // rendering finished.
                if (msg.what == 1) {
                    ToolManager manager = ctrl.toolManager;
                    if (manager != null) {
                        manager.onRenderingFinished();
                    }
                }
            }
        }

        public RenderFinishedHandler(PDFViewCtrl ctrl) {
            ctrlRef = new WeakReference<>(ctrl);
        }
    }

    public interface PixelBufferListener {
        void onPixelBufferReady(int page, int[] pixels, int width, int height);
    }

    public enum ZoomMode {
        ABSOLUTE(1),
        RELATIVE(2),
        NONE(3);

        ZoomMode(int value) {}
    }

    public enum SelectionMode {
        STRUCTURAL(0),
        RECTANGULAR(1);

        public final int value;

        SelectionMode(int value) {
            this.value = value;
        }
    }

    /**
     * Ways of fitting PDF pages into the view.
     */
    public enum PageFitMode {
        FIT_PAGE(0),
        FIT_WIDTH(1),
        FIT_HEIGHT(2),
        ZOOM(3),
        NOT_DEFINED(-1);

        public static SparseArray<PageFitMode> valueMap = new SparseArray<>(5);
        public final int value;

        static {
            PageFitMode[] modes = values();
            for (PageFitMode mode : modes) {
                valueMap.put(mode.value, mode);
            }
        }

        PageFitMode(int value) {
            this.value = value;
        }

        public static PageFitMode fromValue(int value) {
            // Unknown values give null, not NOT_DEFINED.
            return valueMap.get(value);
        }
    }

    /**
     * Kind of gesture that ended a touch sequence.
     */
    public enum GestureType {
        SCROLLING(1),
        PINCH(2),
        FLING(3),
        DOUBLE_TAP(4),
        PAGE_SLIDING(5),
        OTHER(0);

        GestureType(int value) {}
    }

    public static final class FlagValues {
        public static final int[] codes = {1, 2, 3, 4};

        protected FlagValues() {
        }
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        // The mouse position is written under the cache lock, so readers under the same lock never
        // see x and y from different events.
        cacheLock.lock();
        mousePosition.x = event.getX();
        mousePosition.y = event.getY();
        cacheLock.unlock();
        ToolManager manager = toolManager;
        if (manager != null && manager.onGenericMotionEvent(event)) {
            return true;
        }
        return super.onGenericMotionEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        ToolManager manager = toolManager;
        // Without a tool manager key-up events are reported as not handled.
        return manager != null ? manager.onKeyUp(keyCode, event) : false;
    }

    /**
     * Pending scroll and animation values are taken and reset first, so every layout pass uses
     * them at most once, including the early-return path below.
     */
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int scrollX = this.pendingScrollX;
        int scrollY = this.pendingScrollY;
        boolean animate = this.pendingAnimate;
        this.pendingScrollX = 0;
        this.pendingScrollY = 0;
        this.pendingAnimate = false;
        int width = right - left;
        int height = bottom - top;
        // With an unchanged size, a document already shown and no forced layout, only a
        // layout-update message is posted; native sizing and scroll restoring are skipped.
        if (viewWidth == width && viewHeight == height && pdfDoc != null && !docSetPending && !this.forceLayout) {
            if (updateOnLayout) {
                // Removing before sending keeps at most one queued layout-update message, however
                // many layouts happen in a row.
                this.layoutUpdateHandler.removeMessages(0);
                this.layoutUpdateHandler.sendEmptyMessage(0);
            }
            return;
        }
        // The new size is stored before the document check, so the next call with the same size
        // and a document takes the early return above.
        viewHeight = height;
        viewWidth = width;
        // A zero width or height gives no native resize and no render; the size is kept so a later
        // non-zero layout still counts as a change.
        if (pdfDoc != null && width > 0 && height > 0) {
            // The flag is cleared only when a real resize runs, so a forced layout asked for
            // during a zero-size pass carries over to the next one.
            this.forceLayout = false;
            try {
                OnSize(nativeDocPtr, width, height, width, false);
            } catch (Exception ex) {}
            if (docSetPending) {
                // First layout after a document was set
                docSetPending = false;
                // These steps rely on the native view already knowing the size from OnSize:
                // presentation mode, then fit mode, then a scroll to the top, then reference zooms
                // read back from that fitted state.
                setPagePresentationMode(pagePresentationMode);
                setPageViewMode(initialViewMode);
                scrollTo(0, 0);
                refMaxZoom = computeMaxZoom(this.refZoom = getRefZoom());
                continuousRefMaxZoom = computeMaxZoom(this.continuousRefZoom = getContinuousRefZoom());
                // Both page trackers start on the same page, so no page change is seen on the
                // first layout of a document.
                lastPageNum = prevPageNum = getCurrentPage();
                ToolManager manager = toolManager;
                if (manager != null) {
                    manager.onSetDoc();
                }
            }
            updateCanvasLayout();
            // The pending scroll is a relative offset, applied only after the canvas layout is
            // updated so it moves within the new canvas size.
            if (scrollX != 0 || scrollY != 0) {
                OnScroll(nativeDocPtr, scrollX, scrollY, false);
            }
            // Scrolling to the native scroll position syncs the view scroll with the native one
            // after resize and pending scroll.
            scrollTo(getScrollXInt(), getScrollYInt());
            requestRenderSafe();
        } else if (pdfDoc == null) {
            // With no document the canvas extent and its scroll are reset to zero.
            canvasWidth = 0;
            canvasHeight = 0;
            canvasScrollX = 0;
            canvasScrollY = 0;
        }
        // Only after a real bounds change in relative zoom mode are the reference zooms recomputed
        // and the current zoom brought back into its allowed range.
        if (changed && pdfDoc != null && zoomMode == ZoomMode.RELATIVE) {
            // Keep the zoom within the limits relative to the reference zoom
            double zoom = getZoom();
            refMaxZoom = computeMaxZoom(this.refZoom = getRefZoom());
            double continuousMax = continuousRefMaxZoom = computeMaxZoom(this.continuousRefZoom = getContinuousRefZoom());
            double minZoom;
            double maxZoom;
            if (continuousLayout) {
                // The limits are factors of the reference zoom: with a reference zoom of 0.5, a
                // minimum factor of 1.0 and a maximum factor of 20, zoom must stay within 0.5 to
                // 20 times the reference maximum zoom.
                minZoom = this.minZoomFactor * this.continuousRefZoom;
                maxZoom = maxZoomFactor * continuousMax;
            } else {
                double factor = this.minZoomFactor;
                minZoom = this.refZoom * factor;
                maxZoom = maxZoomFactor * refMaxZoom;
            }
            // Zoom below the minimum is fixed by going back to a fit mode instead of setting a
            // zoom value; in continuous layout this happens only when the preferred mode is one of
            // the three fit modes.
            if (zoom < minZoom) {
                PageFitMode viewMode;
                if (continuousLayout) {
                    PageFitMode preferred = this.preferredViewMode;
                    if (preferred == PageFitMode.FIT_PAGE || preferred == PageFitMode.FIT_WIDTH || preferred == PageFitMode.FIT_HEIGHT) {
                        viewMode = this.preferredViewMode;
                        applyViewMode(viewMode, viewWidth / 2, viewHeight / 2, animate);
                    }
                } else {
                    viewMode = fallbackViewMode;
                    // A fallback mode that is not a fit mode is replaced by the page reference
                    // view mode, so a fit is always applied here.
                    if (viewMode != PageFitMode.FIT_PAGE && viewMode != PageFitMode.FIT_WIDTH && viewMode != PageFitMode.FIT_HEIGHT) {
                        viewMode = getPageRefViewMode();
                    }
                    applyViewMode(viewMode, viewWidth / 2, viewHeight / 2, animate);
                }
            }
            if (zoom > maxZoom) {
                // Zoom above the limit is clamped around the view center, animated only when the
                // pending layout asked for animation.
                setZoomAt(viewWidth / 2, viewHeight / 2, maxZoom, animate, animate);
            }
            requestRenderSafe();
        }
        if (viewHeight > 0 && viewWidth > 0 && pdfDoc != null) {
            this.layoutUpdateHandler.removeMessages(0);
            this.layoutUpdateHandler.sendEmptyMessage(0);
            ToolManager manager = toolManager;
            // The control-ready callback fires once, on the first layout that has a document, a
            // non-zero size and a tool manager.
            if (manager != null && !controlReadyFired) {
                controlReadyFired = true;
                manager.onControlReady();
            }
            // Work queued until layout is ready runs only after sizing, so it sees the final view
            // size.
            layoutReadyQueue.flush();
        }
        ToolManager manager = toolManager;
        if (manager != null) {
            manager.onLayout(changed, left, top, right, bottom);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.getSize(heightMeasureSpec));
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            // Children marked GONE are not measured; this view always takes the full sizes given
            // by its specs.
            if (child.getVisibility() != View.GONE) {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        ToolManager manager = toolManager;
        if (manager != null) {
            manager.onScrollChanged(l, t, oldl, oldt);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Coordinates are rebuilt from raw screen positions minus this view's screen location, so
        // they are view-relative no matter how the event was offset on the way in.
        int[] pos = {0, 0};
        getLocationOnScreen(pos);
        PointF np = new PointF(event.getRawX() - pos[0], event.getRawY() - pos[1]);
        event.setLocation(np.x, np.y);
        super.onTouchEvent(event);
        if (pdfDoc == null) {
            return true;
        }
        if (!interactionEnabled) {
            return true;
        }
        // A single tap still waiting is delivered now, so it is handled before the new touch
        // starts instead of after it.
        if (this.singleTapHandler.hasMessages(0)) {
            this.singleTapHandler.removeMessages(0);
            Handler tapHandler = this.singleTapHandler;
            tapHandler.dispatchMessage(tapHandler.obtainMessage(0));
        }
        // A pending fling message is likewise handled at once, before this event reaches the
        // detectors.
        if (this.flingHandler.hasMessages(0)) {
            this.flingHandler.removeMessages(0);
            Handler handler = this.flingHandler;
            handler.dispatchMessage(handler.obtainMessage(0));
        }
        // Pen actions reported with device-specific action codes
        if (event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS && !stylusScaleEnabled) {
            if (event.getAction() == 211) {
                ToolManager manager = toolManager;
                if (manager != null) {
                    manager.onDown(event);
                }
            } else if (event.getAction() == 213) {
                ToolManager manager = toolManager;
                if (manager != null) {
                    manager.onMove(event, event, -1.0F, -1.0F);
                }
            } else if (event.getAction() == 212) {
                ToolManager manager = toolManager;
                if (manager != null) {
                    manager.onUp(event, GestureType.OTHER);
                }
            }
        }
        boolean gestureResult = gestureDetector.onTouchEvent(event);
        // Moves the gesture detector does not consume still reach the tool manager, so tools can
        // track drags the detector ignores.
        if (!gestureResult && event.getAction() == MotionEvent.ACTION_MOVE) {
            ToolManager manager = toolManager;
            if (manager != null) {
                manager.onMove(event, event, -1.0F, -1.0F);
            }
        }
        // The low byte is masked off because the pointer index is packed into the upper bits of
        // the action.
        if (event.getPointerCount() > 1 && (event.getAction() & 0xff) == MotionEvent.ACTION_POINTER_DOWN) {
            ToolManager manager = toolManager;
            if (manager != null) {
                manager.onPointerDown(event);
            }
        }
        gestureHandled = false;
        // Don't do quick scale while creating an annotation
        ToolManager manager = toolManager;
        // True means no annotation is being made, so quick scale stays off while one is drawn even
        // when it is enabled.
        boolean isCreateAnnotMode = manager != null ? !manager.isCreatingAnnotation() : true;
        scaleDetector.setQuickScaleEnabled(quickScaleEnabled && isCreateAnnotMode);
        // Whether a move is above or below the last touch point is kept for quick scale direction.
        if (event.getAction() == MotionEvent.ACTION_MOVE && lastTouchPoint != null) {
            if (event.getY() < lastTouchPoint.y) {
                quickScaleAbove = true;
                if (sDebug) {
                    Log.d(TAG, "scale: ABOVE");
                }
            } else {
                quickScaleAbove = false;
                if (sDebug) {
                    Log.d(TAG, "scale: BELOW");
                }
            }
        }
        // The stylus scale setting exists only on API 23 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            scaleDetector.setStylusScaleEnabled(stylusScaleEnabled);
        }
        boolean scaleResult = scaleDetector.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            longPressHandler.removeMessages(1);
            // The down event is copied because the system recycles the original after dispatch,
            // and the long-press message fires later.
            lastTouchEvent = MotionEvent.obtain(event);
            // A long press fires 500 ms after touch down unless an up or a handled gesture cancels
            // it first.
            longPressHandler.sendEmptyMessageAtTime(1, event.getDownTime() + 500L);
        } else if (event.getAction() == MotionEvent.ACTION_UP || gestureResult || gestureHandled) {
            longPressHandler.removeMessages(1);
        }
        boolean retval = scaleResult | gestureResult;
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Every finger lift sets the prefetch count back to 4.
            prefetchCount = 4;
            if (isScrolling) {
                onUpEvent(event, GestureType.SCROLLING);
                isScrolling = false;
            } else {
                if (!isScaling || !isPinching) {
                    GestureType type;
                    // A pending double tap is reported on lift and then cleared, so it is reported
                    // once.
                    if (doubleTapPending) {
                        doubleTapPending = false;
                        type = GestureType.DOUBLE_TAP;
                    } else {
                        type = isFlinging ? GestureType.FLING : GestureType.OTHER;
                    }
                    onUpEvent(event, type);
                    return retval;
                }
                onUpEvent(event, GestureType.PINCH);
            }
            isScaling = false;
        }
        return retval;
    }

    public ArrayList<Annot> getAnnotationsOnPage(int pageNumber) {
        ArrayList<Annot> retArray = new ArrayList<>();
        try {
            for (long annotId : GetAnnotationsOnPage(nativeDocPtr, pageNumber)) {
                retArray.add(new Annot(annotId, this));
            }
        } catch (Exception ex) {}
        return retArray;
    }

    public PointF snapToNearestPoint(double pageX, double pageY) {
        double[] pagePts = SnapToNearestInDoc(nativeDocPtr, pageX, pageY);
        return new PointF((float) pagePts[0], (float) pagePts[1]);
    }

    public int getPageNumberAt(double screenX, double screenY) {
        return GetPageNumberFromScreenPt(nativeDocPtr, screenX, screenY);
    }

    /**
     * Get the page number of the page shown in the center of the viewport.
     */
    public final int getCenterPageNumber() {
        // In single-page mode with a canvas height different from the view height, the kept
        // single-page scroll is used instead of the view scroll.
        int y = viewHeight != canvasHeight && !continuousLayout ? singlePageScrollY : getScrollY();
        return getPageNumberAtScrollY(viewHeight / 2 + y);
    }

    /**
     * Returns the bounding box of the annotation in page coordinates.
     */
    public Rect getAnnotRect(Annot annot, int pageNum) {
        Rect screenRect = getScreenRectForAnnot(annot, pageNum);
        double[] pt1 = screenToPage(screenRect.getX1(), screenRect.getY1(), pageNum);
        double x1 = pt1[0];
        double y1 = pt1[1];
        double[] pt2 = screenToPage(screenRect.getX2(), screenRect.getY2(), pageNum);
        double x2 = pt2[0];
        double y2 = pt2[1];
        // Corners are reordered to give the min and max of each axis, since page y grows upward
        // while screen y grows downward.
        double left = x1 < x2 ? x1 : x2;
        double right = x1 > x2 ? x1 : x2;
        double bottom = y1 < y2 ? y1 : y2;
        double top = y1 > y2 ? y1 : y2;
        return new Rect(left, bottom, right, top);
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
    }

    public final boolean zoomAroundPoint(float x, float y, double zoom) {
        updateZoomFocus(x, y);
        // Cached page numbers are cleared because a new zoom changes which pages are visible.
        pageNumbers.clear();
        double finalZoom = findZoomLevel(zoom);
        // Zoom is set around the focus stored by updateZoomFocus; the focus is cut to whole pixels
        // for the native call.
        boolean result = SetZoom(nativeDocPtr, (int) zoomFocusX, (int) zoomFocusY, finalZoom, false);
        updateCanvasLayout();
        scrollTo(getScrollXInt(), getScrollYInt());
        return result;
    }

    public Rect getScreenRectForAnnot(Annot annot, int pageNum) {
        return new Rect(GetScreenRectForAnnot(nativeDocPtr, annot.nativeHandle, pageNum));
    }

    /**
     * Scrolls this view by (incX, incY).
     */
    @Override
    public void scrollBy(int incX, int incY) {
        try {
            OnScroll(nativeDocPtr, incX, incY, false);
        } catch (Exception ex) {}
        if (continuousLayout) {
            if (isVerticalMode(pagePresentationMode)) {
                // In continuous layout, the offset of the current canvas is kept on the axis pages
                // are stacked along.
                canvasIdRight = getPageScrollOffset(getCurCanvasId());
            } else {
                canvasIdLeft = getPageScrollOffset(getCurCanvasId());
            }
        }
        int x;
        int y;
        // With a canvas offset, the view scroll is the native scroll plus that offset; without it
        // they match.
        if (hasCanvasOffset()) {
            x = getScrollXInt() + canvasIdLeft;
            y = getScrollYInt() + canvasIdRight;
        } else {
            x = getScrollXInt();
            y = getScrollYInt();
        }
        super.scrollTo(x, y);
        // After a relative scroll a render is asked for only when no fling is running, no scroll
        // gesture is active and no draw cache is used, to avoid rendering on every frame of
        // motion.
        if (scroller.isFinished() && !isScrolling && !shouldUseDrawCache()) {
            requestRenderSafe();
        }
    }

    /**
     * Scrolls this view to (absX, absY).
     */
    @Override
    public void scrollTo(int absX, int absY) {
        try {
            // The native side takes a relative scroll, so the absolute target becomes a change
            // from the current native position.
            OnScroll(nativeDocPtr, absX - getScrollXInt(), absY - getScrollYInt(), false);
        } catch (Exception ex) {}
        if (continuousLayout) {
            if (isVerticalMode(pagePresentationMode)) {
                canvasIdRight = getPageScrollOffset(getCurCanvasId());
            } else {
                canvasIdLeft = getPageScrollOffset(getCurCanvasId());
            }
        }
        int x;
        int y;
        if (hasCanvasOffset()) {
            x = getScrollXInt() + canvasIdLeft;
            y = getScrollYInt() + canvasIdRight;
        } else {
            x = getScrollXInt();
            y = getScrollYInt();
        }
        super.scrollTo(x, y);
        if (!shouldUseDrawCache()) {
            requestRenderSafe();
        }
    }

    public void setActionCompletedListener(ActionListener listener) {
        actionListener = listener;
    }

    public void setBuiltInPageSlidingAnimationDuration(int duration) {
        this.builtInPageSlidingAnimationDuration = duration;
    }

    public void setBuiltInPageSlidingEnabled(boolean enabled) {
        builtInPageSlidingEnabled = enabled;
        // Turning the feature on or off also sets its current state to the same value.
        builtInPageSlidingState = enabled;
    }

    public void setBuiltInPageSlidingState(boolean state) {
        // State changes are ignored while the feature is disabled, so it cannot be turned on from
        // here.
        if (builtInPageSlidingEnabled) {
            builtInPageSlidingState = state;
        }
    }

    public void setBuiltInPageSlidingThreshSpeed(int speed) {
        this.builtInPageSlidingThreshSpeed = speed;
    }

    public void setBuiltInZoomAnimationDuration(int duration) {
        builtInZoomAnimationDuration = duration;
    }

    public void setCaching(boolean enabled) {
        SetCaching(nativeDocPtr, enabled);
    }

    public void setColorPostProcessMode(int mode) {
        // Setting the same mode again does nothing and does not refresh.
        if (mode != getColorPostProcessMode()) {
            SetColorPostProcessMode(nativeDocPtr, mode);
            int argb;
            if (mode == 3) {
                // Inverted page color
                int color = defaultPageColor;
                // Mode 3 inverts each color channel and keeps alpha: a page color of (255, 250,
                // 240) becomes (0, 5, 15).
                argb = Color.argb(Color.alpha(color), 255 - Color.red(color), 255 - Color.green(color), 255 - Color.blue(color));
                currentPageColor = argb;
                pageColorPaint.setColor(argb);
            } else if (mode == 0) {
                argb = defaultPageColor;
                currentPageColor = argb;
                pageColorPaint.setColor(argb);
            }
            refreshContent();
        }
    }

    public void setDebug(boolean debug) {
        PDFViewCtrl.sDebug = debug;
        sDebugExtra = debug;
        sDebugAny = debug || debug;
    }

    public void setDefaultPageColor(int color) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        int argb = Color.argb(Color.alpha(color), red, green, blue);
        // The native color and refresh run only when the color changes; alpha is kept in the Java
        // color but not passed to native code.
        if (currentPageColor != argb) {
            // Channels above 127 turn into negative bytes with the same bits: 200 is passed as
            // -56.
            SetDefaultPageColor(nativeDocPtr, (byte) red, (byte) green, (byte) blue);
            currentPageColor = argb;
            defaultPageColor = argb;
            pageColorPaint.setColor(argb);
            refreshContent();
        }
    }

    public void setDirectionalLockEnabled(boolean enabled) {
        this.directionalLockEnabled = enabled;
    }

    public void setErrorReportListener(ErrorListener listener) {
        errorReportListener = listener;
    }

    @TargetApi(14)
    public void setHScrollPos(int pos) {
        setScrollX(pos);
    }

    public void setHorizontalAlign(int align) {
        SetHorizontalAlign(nativeDocPtr, align);
    }

    public void setImageSmoothing(boolean enabled) {
        SetImageSmoothing(nativeDocPtr, enabled);
        refreshContent();
    }

    public void setInteractionEnabled(boolean enabled) {
        interactionEnabled = enabled;
    }

    public void setLongPressEnabled(boolean enabled) {
        isLongPressEnabled = enabled;
    }

    public void setMinimumRefZoomForMaximumZoomLimit(double zoom) {
        this.minRefZoomForMaxZoomLimit = zoom;
        // Both maximum zooms are recomputed at once, so the new limit applies without waiting for
        // a layout.
        refMaxZoom = computeMaxZoom(refZoom);
        continuousRefMaxZoom = computeMaxZoom(continuousRefZoom);
    }

    public void setPageBorderVisibility(boolean visible) {
        SetPageBorderVisibility(nativeDocPtr, visible);
    }

    public void setPageBox(int box) {
        SetPageBox(nativeDocPtr, box);
    }

    public void setPageTransparencyGrid(boolean enabled) {
        SetPageTransparencyGrid(nativeDocPtr, enabled);
    }

    public void setPageViewMode(PageFitMode mode) {
        try {
            updatePageViewMode(mode, false);
        } catch (Exception ex) {}
    }

    public void setPreferredViewMode(PageFitMode mode) {
        this.preferredViewMode = mode;
    }

    public void setProgressiveRendering(boolean enabled) {
        progressiveRendering = enabled;
    }

    @TargetApi(19)
    public void setQuickScaleEnabled(boolean enabled) {
        quickScaleEnabled = enabled;
    }

    /**
     * @param size cache size in megabytes
     */
    public void setRenderedContentCacheSize(long size) {
        // Megabytes are shifted into bytes: 64 becomes 64 << 20 = 67108864.
        SetMemInfo(nativeDocPtr, 0.0, size << 10 << 10);
    }

    public void setRenderingListener(RenderingListener listener) {
        renderingListener = listener;
    }

    @TargetApi(23)
    public void setStylusScaleEnabled(boolean enabled) {
        stylusScaleEnabled = enabled;
    }

    public void setTextSearchListener(TextSearchListener listener) {
        this.textSearchListener = listener;
    }

    public void setToolManager(ToolManager manager) {
        toolManager = manager;
    }

    public void setUniversalDocumentProgressIndicatorListener(UniversalDocumentProgressIndicatorListener listener) {
        progressIndicatorListener = listener;
    }

    public void setUrlExtraction(boolean enabled) {
        SetUrlExtraction(nativeDocPtr, enabled);
    }

    @TargetApi(14)
    public void setVScrollPos(int pos) {
        setScrollY(pos);
    }

    public void setVerticalAlign(int align) {
        SetVerticalAlign(nativeDocPtr, align);
    }

    public void setZoomEnabled(boolean enabled) {
        this.zoomEnabled = enabled;
    }

    public void setZoomingInAddingAnnotationEnabled(boolean enabled) {
        this.zoomingInAddingAnnotationEnabled = enabled;
    }

    public final boolean isPageInRange(int pageNumber, boolean next) {
        // Continuous modes have no separate previous or next page here, so false is always
        // returned.
        if (isContinuousMode(pagePresentationMode)) {
            return false;
        }
        if (next) {
            // Page numbers start at 1: a next page exists below the page count, a previous one
            // above page 1.
            return pageNumber < getPageCount();
        }
        return pageNumber > 1;
    }

    public void updateAnnot(Annot annot, int pageNum) {
        Update(nativeDocPtr, annot.nativeHandle, pageNum);
    }
}
