package com.soldebex.pdf;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.GestureDetector;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;
import android.widget.OverScroller;

import lib.viewer.render.DocumentRenderer;
import lib.viewer.tools.JavaScriptEventHandler;
import lib.viewer.tools.PageLayoutInfo;
import lib.viewer.tools.RectPool;
import lib.viewer.tools.RenderQueue;
import lib.viewer.tools.TileCache;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class PDFViewCtrl extends ViewGroup {
    public static final String TAG = PDFViewCtrl.class.getName();
    public static boolean debugTiles = false;
    public static boolean STACK_TRACE_ENABLED = 0 != 0 || 0 != 0;
    public static int STACK_DEPTH = 2;
    public boolean layoutRequested;
    public float dragStartX;
    public InteractionListener renderListener;
    public float dragStartY;
    public float dragStartZoom;
    public boolean inDoubleTapDrag;
    public boolean isZooming;
    public boolean quickScaleUsed;
    public float dragStartSpan;
    public float scaleBaseZoom;
    public float focusX;
    public float focusY;
    public DocumentRenderer renderer;
    public float lastFocusX;
    public boolean hasScaled;
    public float lastFocusY;
    public Bitmap bitmap;
    public int touchPageNum;
    public int scaleFirstPage;
    public float touchPageX;
    public int scaleLastPage;
    public float touchPageY;
    public int maxScrollY;
    public boolean isLayoutPending;
    public float panOffsetX;
    public PointF lastTouchPoint;
    public float panOffsetY;
    public float lastScaleFactor;
    public float pinchScale;
    public boolean scalingUp;
    public boolean atMinZoom;
    public boolean viewReady;
    public boolean atMaxZoom;
    public final Lock renderLock;
    public final Lock layoutLock;
    public PointF scrollOrigin;
    public final Lock scrollLock;
    public int displayCutoutTop;
    public int displayCutoutBottom;
    public int pageCount;
    public int layoutPageCount;
    public int currentPage;
    public SparseArray<android.graphics.Rect> dirtyRects;
    public Set<Long> hiddenAnnotIds;
    public int pageWidth;
    public int pageHeight;
    public int canvasRight;
    public int canvasBottom;
    public int canvasSpanX;
    public int pageSpanX;
    public int dispOffsetX;
    public int lastDispOffsetX;
    public int canvasSpanY;
    public int pageSpanY;
    public int bottomOffset;
    public int lastBottomOffset;
    public RectF pageRect;
    public RectF cachedPageRect;
    public SparseArray<RectF> pageRects;
    public SparseArray<RectF> cachedPageRects;
    public double floorZoom;
    public final Lock bitmapLock;
    public boolean zoomEnabled;
    public boolean isScrolling;
    public int lastPageX;
    public int lastPageIndex;
    public boolean isRotating;
    public boolean directionalLockEnabled;
    public int lockedDirection;
    public boolean canvasOffsetsValid;
    public SparseIntArray canvasScrollX;
    public SparseIntArray canvasScrollY;
    public boolean pageSnapEnabled;
    public boolean scrollLocked;
    public boolean blockScaleWhileCreating;
    public int conversionSeq;
    public android.graphics.Rect clipRect;
    public android.graphics.Rect prevClipRect;
    public android.graphics.Rect pageArea;
    public android.graphics.Rect tileRect;
    public android.graphics.Rect boundsRect;
    public android.graphics.Rect contentRect;
    public android.graphics.Rect bitmapRect;
    public RectF clipRectF;
    public RectF destRect;
    public RectF contentRectF;
    public float lastPointer0X;
    public float lastPointer1X;
    public float lastPointer0Y;
    public float lastPointer1Y;
    public ConversionListener conversionListener;
    public boolean conversionListenerAttached;
    public GestureDetector gestureDetector;
    public ScaleGestureDetector scaleDetector;
    public final RenderRequestHandler renderRequestHandler;
    public final LayoutChangeHandler layoutChangeHandler;
    public final PageChangeHandler pageChangeHandler;
    public final DocumentUpdateHandler documentUpdateHandler;
    public final ScrollStateHandler scrollStateHandler;
    public final CanvasSizeHandler canvasSizeHandler;
    public final AnnotationHandler annotationHandler;
    public final ZoomEndHandler zoomEndHandler;
    public final SingleTapHandler singleTapHandler;
    public final ErrorHandler errorHandler;
    public final ActionHandler actionHandler;
    public final FindTextHandler findTextHandler;
    public final ThumbnailHandler thumbnailHandler;
    public final DownloadHandler downloadHandler;
    public final RefreshHandler refreshHandler;
    public final CacheHandler cacheHandler;
    public boolean detached;
    public boolean hasScroller;
    public boolean scaleInProgress;
    public boolean renderSuspended;
    public boolean renderPaused;
    public boolean renderStopped;
    public SparseArray<double[]> pageRectCache;
    public boolean cacheEnabled;
    public int longDelayMs;
    public int shortDelayMs;
    public boolean isAutoScroll;
    public boolean isDragging;
    public boolean isAnimating;
    public boolean scaleEnded;
    public boolean edgeReached;
    public boolean toolHandlesScale;
    public boolean gestureHandled;
    public boolean zoomToPagePending;
    public int renderState;
    public PageListener pageListener;
    public int pendingPage;
    public boolean pendingPageSet;
    public boolean pendingRefresh;
    public CopyOnWriteArrayList<PageChangeListener> pageChangeListeners;
    public int firstPageNum;
    public int currentPageNum;
    public ScrollState scrollState;
    public CopyOnWriteArrayList<DocumentLoadListener> documentLoadListeners;
    public PageViewHost pageViewHost;
    public PageLayoutListener pageLayoutListener;
    public boolean actionPending;
    public ActionCompletedListener actionListener;
    public double minZoomLimit;
    public double maxZoomLimit;
    public ZoomLimitMode zoomLimitMode;
    public double pageScaleX;
    public double pageScaleY;
    public double refScaleX;
    public double refScaleY;
    public PageViewMode pageViewMode;
    public PageViewMode fallbackViewMode;
    public PagePresentationMode pagePresentationMode;
    public TileCache.Slot[] tileSlots;
    public List<Integer> visiblePages;
    public int pageBgColor;
    public int defaultPageBgColor;
    public Paint pageBgPaint;
    public Paint pageMultiplyPaint;
    public boolean drawPageBg;
    public boolean multiplyEnabled;
    public int bgColor;
    public Paint viewBgPaint;
    public Paint debugTileFillPaint;
    public Paint debugTileStrokePaint;
    public Paint debugCachedTilePaint;
    public Paint debugPendingTilePaint;
    public Paint debugRedPaint;
    public Paint debugBluePaint;
    public Paint debugTextPaint;
    public Paint debugVisiblePaint;
    public Paint debugPrefetchPaint;
    public Paint debugThumbPaint;
    public Paint debugLayoutPaint;
    public PDFDoc pdfDoc;
    public TileCache tileCache;
    public RenderQueue renderQueue;
    public OverScroller scroller;
    public OverScroller horizontalScroller;
    public OverScroller verticalScroller;
    public Matrix drawMatrix;
    public Matrix tempMatrix;
    public android.graphics.Rect srcRect;
    public android.graphics.Rect dstRect;
    public RectF srcRectF;
    public RectF dstRectF;
    public boolean touchEnabled;
    public boolean skipNextSingleTap;
    public boolean interactionEnabled;
    public boolean pageTurnAnimated;
    public int longAnimTime;
    public int pageTurnDuration;
    public PageTurner pageTurner;
    public int shortAnimTime;
    public PageLayoutInfo pageLayoutInfo;
    public Object syncToken;
    public int pendingScrollX;
    public int pendingScrollY;
    public boolean rightToLeft;
    public OverscrollTracker overscrollTracker;
    public long nativeDocPtr;
    public long nativeRenderPtr;
    public long jsEventCallbackPtr;

    public interface Task {
        void run();
    }

    public interface PageLayoutListener {}

    public interface PageListener {}

    public interface PageViewHost {}

    /**
     * Interface definition for a callback to be invoked when the {@link PDFViewCtrl} canvas size
     * changes.
     */
    public interface CanvasSizeListener {
        /**
         * Called as a result of a canvas size change of the {@link PDFViewCtrl}.
         */
        void onCanvasSizeChanged();
    }

    public PDFViewCtrl(Context context, AttributeSet set) {
        super(context, set, 0);
        int filled = 0;
        renderLock = new ReentrantLock();
        layoutLock = new ReentrantLock();
        scrollOrigin = new PointF(0.0F, 0.0F);
        scrollLock = new ReentrantLock();
        displayCutoutTop = 0;
        displayCutoutBottom = 0;
        pageCount = 3;
        layoutPageCount = 3;
        currentPage = 0;
        dirtyRects = new SparseArray<>();
        hiddenAnnotIds = new HashSet<>();
        pageWidth = 0;
        pageHeight = 0;
        canvasRight = 0;
        canvasBottom = 0;
        canvasSpanX = 0;
        pageSpanX = 0;
        dispOffsetX = 0;
        lastDispOffsetX = 0;
        canvasSpanY = 0;
        pageSpanY = 0;
        bottomOffset = 0;
        lastBottomOffset = 0;
        pageRect = new RectF();
        cachedPageRect = new RectF();
        pageRects = new SparseArray<>();
        cachedPageRects = new SparseArray<>();
        floorZoom = 1.0;
        bitmapLock = new ReentrantLock();
        this.zoomEnabled = true;
        isScrolling = false;
        lastPageX = 0;
        this.lastPageIndex = 0;
        isRotating = false;
        directionalLockEnabled = false;
        // 4 means no direction lock is chosen yet. 1 locks to vertical, 2 to horizontal and 3
        // leaves both axes free.
        lockedDirection = 4;
        canvasOffsetsValid = false;
        canvasScrollX = new SparseIntArray();
        canvasScrollY = new SparseIntArray();
        pageSnapEnabled = false;
        scrollLocked = false;
        blockScaleWhileCreating = true;
        conversionSeq = 0;
        clipRect = new android.graphics.Rect();
        prevClipRect = new android.graphics.Rect();
        pageArea = new android.graphics.Rect();
        tileRect = new android.graphics.Rect();
        boundsRect = new android.graphics.Rect();
        contentRect = new android.graphics.Rect();
        bitmapRect = new android.graphics.Rect();
        clipRectF = new RectF();
        destRect = new RectF();
        contentRectF = new RectF();
        // The pointer history starts at ±Float.MAX_VALUE / 2, so the first delta has a huge
        // magnitude with opposite signs on each finger. That clears the pan accumulators on the
        // first two-finger move.
        lastPointer0X = 1.7014117E38F;
        lastPointer1X = -1.7014117E38F;
        lastPointer0Y = 1.7014117E38F;
        lastPointer1Y = -1.7014117E38F;
        final PDFViewCtrl self = this;
        // Drops the renderer once its conversion has ended.
        conversionListener = new ConversionListener() {
            @Override
            public final void onConversionEvent(ConversionState state, int value) {
                switch (state) {
                    case FINISHED:
                        {
                            DocumentRenderer current = self.renderer;
                            if (current != null) {
                                current.cancel();
                                self.renderer = null;
                            }
                            PDFViewCtrl ctrl = self;
                            ctrl.removeConversionListener(ctrl.conversionListener);
                            return;
                        }
                    case FAILED:
                        {
                            DocumentRenderer current = self.renderer;
                            if (current != null) {
                                current.cancel();
                                self.renderer = null;
                            }
                            PDFViewCtrl ctrl = self;
                            ctrl.removeConversionListener(ctrl.conversionListener);
                            break;
                        }
                    default:
                        break;
                }
            }
        };
        conversionListenerAttached = false;
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public final boolean onDoubleTap(MotionEvent event) {
                int buttonState = event.getButtonState();
                boolean handled = false;
                if (buttonState == MotionEvent.BUTTON_SECONDARY) {
                    return false;
                }
                PDFViewCtrl ctrl = self;
                if (ctrl.pageTurner.active) {
                    return true;
                }
                // With quick scale enabled, the double tap is finished on ACTION_UP in
                // onDoubleTapEvent, and only if no zoom drag happened. Here only the tap point is
                // recorded.
                if (ctrl.scaleDetector.isQuickScaleEnabled()) {
                    ctrl.lastTouchPoint = new PointF(event.getX(), event.getY());
                } else {
                    ctrl.handleDoubleTap(event);
                    InteractionListener listener = ctrl.renderListener;
                    if (listener != null) {
                        listener.onDoubleTapEnd(event);
                    }
                    handled = true;
                }
                return handled;
            }

            @Override
            public final boolean onDoubleTapEvent(MotionEvent event) {
                if (event.getButtonState() == MotionEvent.BUTTON_SECONDARY) {
                    return false;
                }
                PDFViewCtrl ctrl = self;
                boolean turning = ctrl.pageTurner.active;
                boolean handled = true;
                if (turning) {
                    return true;
                }
                InteractionListener listener = ctrl.renderListener;
                boolean onDoubleTapEvent;
                if (listener != null) {
                    onDoubleTapEvent = listener.onDoubleTapEvent(event);
                } else {
                    onDoubleTapEvent = false;
                }
                if (!onDoubleTapEvent) {
                    int actionMasked = event.getActionMasked();
                    if (actionMasked != MotionEvent.ACTION_DOWN) {
                        if (actionMasked == MotionEvent.ACTION_UP) {
                            ctrl.inDoubleTapDrag = false;
                            boolean quickScaleEnabled = ctrl.scaleDetector.isQuickScaleEnabled();
                            // A double-tap-and-drag that zoomed does not also count as a double
                            // tap.
                            if (!ctrl.isZooming && quickScaleEnabled) {
                                ctrl.handleDoubleTap(event);
                                InteractionListener endListener = ctrl.renderListener;
                                if (endListener != null) {
                                    endListener.onDoubleTapEnd(event);
                                }
                                return handled;
                            }
                        }
                    } else {
                        ctrl.inDoubleTapDrag = true;
                    }
                }
                handled = onDoubleTapEvent;
                return handled;
            }

            @Override
            public final boolean onDown(MotionEvent event) {
                if (event.getButtonState() == MotionEvent.BUTTON_SECONDARY) {
                    return false;
                }
                PDFViewCtrl ctrl = self;
                // Every new touch resets the two-finger pan lock to undecided and clears the pinch
                // and pan accumulators.
                ctrl.maxScrollY = 4;
                ctrl.pinchScale = 1.0F;
                ctrl.panOffsetY = 0.0F;
                ctrl.panOffsetX = 0.0F;
                ctrl.gestureHandled = false;
                // A touch that stops a running fling is marked as handled, so the tap that follows
                // is not delivered as a single tap.
                if (!ctrl.scroller.isFinished()) {
                    ctrl.gestureHandled = true;
                    ctrl.scroller.forceFinished(true);
                }
                if (!ctrl.pageTurner.active && ctrl.hasScroller && ctrl.pdfDoc != null) {
                    int scrollX = ctrl.getScrollX();
                    int scrollY = ctrl.getScrollY();
                    if (PDFViewCtrl.isVerticalMode(ctrl.pagePresentationMode)) {
                        if (ctrl.canvasOffsetsValid) {
                            ctrl.bottomOffset = ctrl.getPageScrollOffset(ctrl.getCurCanvasId());
                        }
                        // The view scroll includes the current canvas's offset. It is removed here
                        // before being compared with the native scroll position, and any
                        // difference is then synchronised with scrollBy.
                        if (scrollY >= ctrl.bottomOffset && ctrl.hasCanvasOffset()) {
                            scrollY -= ctrl.bottomOffset;
                        }
                    } else {
                        if (ctrl.canvasOffsetsValid) {
                            ctrl.dispOffsetX = ctrl.getPageScrollOffset(ctrl.getCurCanvasId());
                        }
                        if (scrollX >= ctrl.dispOffsetX && ctrl.hasCanvasOffset()) {
                            scrollX -= ctrl.dispOffsetX;
                        }
                    }
                    int dx = scrollX - ctrl.getNativeScrollX();
                    int dy = scrollY - ctrl.getNativeScrollY();
                    if (dx != 0 || dy != 0) {
                        ctrl.scrollBy(dx, dy);
                    }
                }
                // This forces the next onScroll to recapture the page point under the finger,
                // because a scale may have moved it.
                ctrl.isLayoutPending = false;
                ctrl.updateTouchPoint(event.getX(), event.getY());
                InteractionListener listener = ctrl.renderListener;
                if (listener != null) {
                    listener.onDown(event);
                }
                if (ctrl.pdfDoc != null && !ctrl.isContinuousMode(ctrl.pagePresentationMode)) {
                    OverScroller activeScroller = ctrl.getActiveScroller();
                    if (!activeScroller.isFinished()) {
                        activeScroller.abortAnimation();
                    }
                    PageTurner turner = ctrl.pageTurner;
                    turner.downX = event.getX();
                    turner.downY = event.getY();
                    turner.lastX = event.getX();
                    turner.lastY = event.getY();
                    turner.resetDrag();
                }
                return true;
            }

            @Override
            public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e2.getButtonState() == MotionEvent.BUTTON_SECONDARY) {
                    return false;
                }
                PDFViewCtrl ctrl = self;
                ctrl.isAutoScroll = false;
                boolean consumed = true;
                ctrl.isDragging = true;
                // While the page layout is in state 1, flings, scrolls and scales are all ignored.
                if (ctrl.pageLayoutInfo.getState() != 1) {
                    PageTurner turner = ctrl.pageTurner;
                    if (turner.active && ctrl.pdfDoc != null) {
                        consumed = turner.fling(velocityX, velocityY);
                    } else {
                        InteractionListener listener = ctrl.renderListener;
                        if ((listener == null || !listener.onUp(e2, UpEventType.FLING)) && ctrl.pdfDoc != null
                                && (!ctrl.interactionEnabled || ctrl.isContinuousMode(ctrl.pagePresentationMode) || !ctrl.isPageTurnActive())) {
                            int maxX = ctrl.canvasRight - ctrl.pageWidth;
                            int maxY = ctrl.canvasBottom - ctrl.pageHeight;
                            double absX = Math.abs(velocityX);
                            double absY = Math.abs(velocityY);
                            // ignore the horizontal part of a mostly vertical fling
                            double vx = absX < absY * 1.5 ? 0.0F : velocityX;
                            // Both fling velocities are damped to 75%.
                            float flingX = (float) (vx * 0.75);
                            double vy = velocityY;
                            float flingY = (float) (vy * 0.75);
                            int scrollX = ctrl.getScrollX();
                            int scrollY = ctrl.getScrollY();
                            if (PDFViewCtrl.isVerticalMode(ctrl.pagePresentationMode)) {
                                if (ctrl.canvasOffsetsValid) {
                                    ctrl.bottomOffset = ctrl.getPageScrollOffset(ctrl.getCurCanvasId());
                                }
                                if (scrollY >= ctrl.bottomOffset && ctrl.hasCanvasOffset()) {
                                    scrollY -= ctrl.bottomOffset;
                                }
                            } else {
                                if (ctrl.canvasOffsetsValid) {
                                    ctrl.dispOffsetX = ctrl.getPageScrollOffset(ctrl.getCurCanvasId());
                                }
                                if (scrollX >= ctrl.dispOffsetX && ctrl.hasCanvasOffset()) {
                                    scrollX -= ctrl.dispOffsetX;
                                }
                            }
                            // Negative velocities are used because scroll offsets move against the
                            // finger. The fling is bounded to the canvas minus one page extent.
                            ctrl.scroller.fling(scrollX, scrollY, -(int) flingX, -(int) flingY, 0, maxX, 0, maxY);
                            if (ctrl.hasScroller) {
                                // The native side is told about the full fling distance up front
                                // so that it can start rendering the destination.
                                int distX = ctrl.scroller.getFinalX() - ctrl.scroller.getStartX();
                                int distY = ctrl.scroller.getFinalY() - ctrl.scroller.getStartY();
                                try {
                                    // Exceptions from the native scroll are ignored so a failed
                                    // notification does not break the fling.
                                    PDFViewCtrl.OnScroll(ctrl.nativeDocPtr, distX, distY, false);
                                } catch (Exception ignored) {}
                                ctrl.scheduleRender();
                            }
                            ctrl.invalidate();
                        }
                    }
                }
                return consumed;
            }

            @Override
            public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (e2.getButtonState() == MotionEvent.BUTTON_SECONDARY) {
                    return false;
                }
                InputDevice device;
                if (e1 != null) {
                    device = InputDevice.getDevice(e1.getDeviceId());
                } else {
                    device = null;
                }
                // Touch input, or an event with no device, marks the scroll as an auto-scroll
                // candidate. Mouse-driven scrolls leave the flag unchanged.
                if (device == null || (device.getSources() & InputDevice.SOURCE_MOUSE) == 0) {
                    self.isAutoScroll = true;
                }
                PDFViewCtrl ctrl = self;
                if (ctrl.pageLayoutInfo.getState() != 1 && !ctrl.pageTurner.scaleHandled) {
                    InteractionListener listener = ctrl.renderListener;
                    // two-finger pan while an annotation is being created locks onto one axis
                    if (listener != null && listener.isCreatingAnnotation() && e2.getPointerCount() == 2 && !ctrl.scaleInProgress) {
                        // maxScrollY 4 means no pan axis has been chosen yet for this gesture.
                        // onDown resets it to 4.
                        if (ctrl.maxScrollY == 4) {
                            // 16 dp in pixels; at 480 dpi this is 480 / 160 * 16 = 48 px.
                            float threshold = Resources.getSystem().getDisplayMetrics().densityDpi / 160.0F * 16.0F;
                            ctrl.panOffsetY += distanceX;
                            ctrl.panOffsetX += distanceY;
                            float dx0 = e2.getX(0) - ctrl.lastPointer0X;
                            float dx1 = e2.getX(1) - ctrl.lastPointer1X;
                            float dy0 = e2.getY(0) - ctrl.lastPointer0Y;
                            float dy1 = e2.getY(1) - ctrl.lastPointer1Y;
                            ctrl.lastPointer0X = e2.getX(0);
                            ctrl.lastPointer1X = e2.getX(1);
                            ctrl.lastPointer0Y = e2.getY(0);
                            ctrl.lastPointer1Y = e2.getY(1);
                            // If the two fingers move in opposite horizontal directions, the
                            // movement is a pinch rather than a pan, so the horizontal accumulator
                            // is cleared.
                            if (dx0 <= 0.0F && dx1 >= 0.0F || dx0 >= 0.0F && dx1 <= 0.0F) {
                                ctrl.panOffsetY = 0.0F;
                            }
                            if (dy0 <= 0.0F && dy1 >= 0.0F || dy0 >= 0.0F && dy1 <= 0.0F) {
                                ctrl.panOffsetX = 0.0F;
                            }
                            // The horizontal axis wins only when it passes the threshold and also
                            // dominates the vertical. Otherwise vertical is tested against the
                            // threshold alone.
                            if (Math.abs(ctrl.panOffsetY) > threshold && Math.abs(ctrl.panOffsetY) > Math.abs(ctrl.panOffsetX)) {
                                ctrl.maxScrollY = 3;
                                distanceX = ctrl.panOffsetY;
                            } else if (Math.abs(ctrl.panOffsetX) > threshold) {
                                ctrl.maxScrollY = 2;
                                distanceY = ctrl.panOffsetX;
                            }
                        }
                        if (!ctrl.pageTurner.active && ctrl.isTwoFingerPanLocked()) {
                            if (ctrl.maxScrollY != 3) {
                                distanceX = 0.0F;
                            }
                            if (ctrl.maxScrollY != 2) {
                                distanceY = 0.0F;
                            }
                            // Only the locked axis scrolls. An undecided lock (neither 2 nor 3)
                            // zeroes both deltas.
                            ctrl.scrollBy((int) distanceX, (int) distanceY);
                        }
                    }
                    InteractionListener moveListener = ctrl.renderListener;
                    if ((moveListener == null || !moveListener.onMove(e1, e2, distanceX, distanceY)) && ctrl.pdfDoc != null) {
                        if (ctrl.interactionEnabled && !ctrl.isContinuousMode(ctrl.pagePresentationMode)) {
                            PageTurner turner = ctrl.pageTurner;
                            if (!turner.active) {
                                // The anchor is where the page turn started. When there are
                                // multiple canvases and no canvas offsets, the horizontal anchor
                                // starts at 0 because each canvas scrolls from its own origin.
                                turner.anchorScrollX = !turner.singleCanvas && !ctrl.canvasOffsetsValid ? 0 : ctrl.getScrollX();
                                ctrl.pageTurner.anchorScrollY = ctrl.getScrollY();
                            }
                            PageTurner slider = ctrl.pageTurner;
                            if (slider.enabled && slider.pageCount != 0) {
                                float x = e2.getX();
                                float y = e2.getY();
                                int scrollX = slider.viewCtrl.getScrollX();
                                int scrollY = slider.viewCtrl.getScrollY();
                                float deltaX = slider.lastX - x;
                                float deltaY = slider.lastY - y;
                                float movedX = x - slider.downX;
                                float movedY = y - slider.downY;
                                slider.lastX = x;
                                slider.lastY = y;
                                PDFViewCtrl owner = slider.viewCtrl;
                                if (owner.canvasOffsetsValid) {
                                    owner.updateCanvasOffsets();
                                    if (PDFViewCtrl.isVerticalMode(slider.viewCtrl.pagePresentationMode)) {
                                        PDFViewCtrl target = slider.viewCtrl;
                                        target.bottomOffset = target.getPageScrollOffset(target.getCurCanvasId());
                                        PDFViewCtrl copyTarget = slider.viewCtrl;
                                        copyTarget.lastBottomOffset = copyTarget.bottomOffset;
                                    } else {
                                        PDFViewCtrl target = slider.viewCtrl;
                                        target.dispOffsetX = target.getPageScrollOffset(target.getCurCanvasId());
                                        PDFViewCtrl copyTarget = slider.viewCtrl;
                                        copyTarget.lastDispOffsetX = copyTarget.dispOffsetX;
                                    }
                                }
                                int offsetX;
                                if (slider.singleCanvas && !slider.viewCtrl.canvasOffsetsValid) {
                                    offsetX = scrollX;
                                } else {
                                    // offsetX is the scroll position relative to the current
                                    // canvas's start. When offsets are valid, the stored canvas
                                    // offset is subtracted first.
                                    offsetX = scrollX - slider.viewCtrl.lastDispOffsetX;
                                }
                                PDFViewCtrl xCtrl;
                                int anchorX;
                                if (!slider.singleCanvas && !(xCtrl = slider.viewCtrl).canvasOffsetsValid) {
                                    anchorX = xCtrl.getScrollX();
                                } else {
                                    // The anchor is the canvas offset plus the distance already
                                    // dragged, in either direction.
                                    anchorX = slider.viewCtrl.lastDispOffsetX + Math.abs(slider.dragDistance);
                                }
                                int offsetY;
                                if (slider.singleCanvas && !slider.viewCtrl.canvasOffsetsValid) {
                                    offsetY = scrollY;
                                } else {
                                    offsetY = scrollY - slider.viewCtrl.lastBottomOffset;
                                }
                                PDFViewCtrl yCtrl;
                                int anchorY;
                                if (!slider.singleCanvas && !(yCtrl = slider.viewCtrl).canvasOffsetsValid) {
                                    anchorY = yCtrl.getScrollY();
                                } else {
                                    anchorY = slider.viewCtrl.lastBottomOffset + Math.abs(slider.dragDistance);
                                }
                                // a drag that starts at a page edge turns into a page turn
                                if (!slider.active) {
                                    if (!PDFViewCtrl.isVerticalMode(slider.viewCtrl.pagePresentationMode) && Math.abs(movedX) > Math.abs(movedY)) {
                                        PDFViewCtrl snapCtrl;
                                        // A drag of at least 3 px only begins a page turn when the
                                        // view is already at the leading edge (offsetX <= 1).
                                        // Otherwise it scrolls within the page first.
                                        if (movedX >= 3.0F) {
                                            if (offsetX <= 1.0F) {
                                                if (scrollX != anchorX) {
                                                    snapCtrl = slider.viewCtrl;
                                                    // Without canvas offsets, the view first animates
                                                    // back to the anchor. snapStarted makes sure this
                                                    // happens only once per drag.
                                                    if (!snapCtrl.canvasOffsetsValid && !slider.snapStarted) {
                                                        slider.snapStarted = true;
                                                        PDFViewCtrl.smoothScrollToPosition(snapCtrl, anchorX, 0);
                                                    }
                                                }
                                                slider.active = true;
                                            }
                                        } else if (movedX <= -3.0F) {
                                            PDFViewCtrl edgeCtrl = slider.viewCtrl;
                                            // The trailing edge is reached when the page's right
                                            // side is within 1 px of the canvas width.
                                            if (offsetX + edgeCtrl.pageWidth >= edgeCtrl.getViewCanvasWidth() - 1.0F) {
                                                if (scrollX != anchorX) {
                                                    snapCtrl = slider.viewCtrl;
                                                    if (!snapCtrl.canvasOffsetsValid && !slider.snapStarted) {
                                                        slider.snapStarted = true;
                                                        PDFViewCtrl.smoothScrollToPosition(snapCtrl, anchorX, 0);
                                                    }
                                                }
                                                slider.active = true;
                                            }
                                        }
                                    } else if (PDFViewCtrl.isVerticalMode(slider.viewCtrl.pagePresentationMode) && Math.abs(movedY) > Math.abs(movedX)) {
                                        PDFViewCtrl snapCtrl;
                                        if (movedY >= 3.0F) {
                                            if (offsetY <= 1.0F) {
                                                if (scrollY != anchorY) {
                                                    snapCtrl = slider.viewCtrl;
                                                    if (!snapCtrl.canvasOffsetsValid && !slider.snapStarted) {
                                                        slider.snapStarted = true;
                                                        PDFViewCtrl.smoothScrollToPosition(snapCtrl, 0, anchorY);
                                                    }
                                                }
                                                slider.active = true;
                                            }
                                        } else if (movedY <= -3.0F) {
                                            PDFViewCtrl edgeCtrl = slider.viewCtrl;
                                            if (offsetY + edgeCtrl.pageHeight >= edgeCtrl.getViewCanvasHeight() - 1.0F) {
                                                if (scrollY != anchorY) {
                                                    snapCtrl = slider.viewCtrl;
                                                    if (!snapCtrl.canvasOffsetsValid && !slider.snapStarted) {
                                                        slider.snapStarted = true;
                                                        PDFViewCtrl.smoothScrollToPosition(snapCtrl, 0, anchorY);
                                                    }
                                                }
                                                slider.active = true;
                                            }
                                        }
                                    }
                                }
                                boolean scrolled;
                                if (slider.active) {
                                    slider.preparePage(slider.targetPage);
                                    if (slider.canTurnBack(slider.currentPage, slider.targetPage)) {
                                        slider.preparePage(slider.pageBefore(slider.targetPage));
                                    }
                                    if (slider.canTurnForward(slider.currentPage, slider.targetPage)) {
                                        slider.preparePage(slider.pageAfter(slider.targetPage));
                                    }
                                    if (PDFViewCtrl.isVerticalMode(slider.viewCtrl.pagePresentationMode)) {
                                        int step;
                                        int currentScrollY;
                                        if (deltaY < 0.0F) {
                                            slider.forwardY = false;
                                            // Moving back with no room left (anchorY <= 0) does
                                            // not scroll. On page 1 or 2 it pulls the edge glow,
                                            // scaled by the drag as a fraction of the page height.
                                            if (anchorY <= 0) {
                                                int page = slider.currentPage;
                                                if (page == 1 || page == 2) {
                                                    InteractionListener edgeListener = slider.viewCtrl.renderListener;
                                                    if (edgeListener != null) {
                                                        edgeListener.onPullEdgeEffects(-1, Math.abs(deltaY) / slider.viewCtrl.pageHeight);
                                                    }
                                                }
                                                step = 0;
                                            } else {
                                                // The step is clamped so the scroll never goes above
                                                // the anchor's start. For example, anchorY = 30 and
                                                // deltaY = -50 gives a step of -30.
                                                step = Math.max(-anchorY, (int) deltaY);
                                                slider.dragDistance += step;
                                            }
                                            currentScrollY = slider.viewCtrl.getScrollY();
                                            // startScroll with a duration of 0 moves the scroller
                                            // immediately. The scroll position is applied when the
                                            // scroller is next computed.
                                            slider.viewCtrl.verticalScroller.startScroll(0, currentScrollY, 0, step, 0);
                                            scrolled = true;
                                        } else if (!(deltaY > 0.0F)) {
                                            scrolled = false;
                                        } else {
                                            slider.forwardY = true;
                                            PDFViewCtrl rangeCtrl = slider.viewCtrl;
                                            int remaining;
                                            if (rangeCtrl.canvasOffsetsValid) {
                                                remaining = rangeCtrl.canvasSpanY - rangeCtrl.pageHeight - (int) rangeCtrl.pageTurner.edgeOffset - rangeCtrl.getScrollY();
                                            } else {
                                                // With a single canvas the limit is the page span;
                                                // otherwise it is the canvas span. Either way, what
                                                // remains is measured from the anchor minus one page
                                                // height.
                                                remaining = (slider.singleCanvas ? rangeCtrl.pageSpanY : rangeCtrl.canvasSpanY) - anchorY - slider.viewCtrl.pageHeight;
                                            }
                                            if (remaining <= 0) {
                                                if (slider.currentPage == slider.pageCount) {
                                                    InteractionListener edgeListener = slider.viewCtrl.renderListener;
                                                    if (edgeListener != null) {
                                                        edgeListener.onPullEdgeEffects(1, Math.abs(deltaY) / slider.viewCtrl.pageHeight);
                                                        slider.viewCtrl.overscrollTracker.setEdgeHit(true);
                                                    }
                                                }
                                                step = 0;
                                            } else {
                                                // The forward step is capped at the remaining room;
                                                // for example, remaining = 20 and deltaY = 45 gives
                                                // a step of 20.
                                                step = Math.min(remaining, (int) deltaY);
                                                slider.dragDistance += step;
                                            }
                                            currentScrollY = slider.viewCtrl.getScrollY();
                                            slider.viewCtrl.verticalScroller.startScroll(0, currentScrollY, 0, step, 0);
                                            scrolled = true;
                                        }
                                        // leftStartPage is set once the scroll moves more than a
                                        // full page away from the page where the turn started, and
                                        // it stays set for the rest of the drag.
                                        if (!slider.leftStartPage && Math.abs(slider.viewCtrl.getPageScrollOffset(slider.startPage) - slider.viewCtrl.getScrollY()) > slider.viewCtrl.pageHeight) {
                                            slider.leftStartPage = true;
                                        }
                                    } else {
                                        PDFViewCtrl scrollCtrl;
                                        int step;
                                        int currentScrollX;
                                        if (deltaX < 0.0F) {
                                            slider.forwardX = false;
                                            if (anchorX > 0) {
                                                step = Math.max(-anchorX, (int) deltaX);
                                                slider.dragDistance += step;
                                            } else {
                                                boolean atEdge;
                                                // In right-to-left layout, dragging back leads
                                                // toward the last page rather than the first, so the
                                                // edge checks are mirrored.
                                                if (!slider.viewCtrl.rightToLeft) {
                                                    int page = slider.currentPage;
                                                    atEdge = page == 1 || page == 2;
                                                } else {
                                                    atEdge = slider.currentPage == slider.pageCount;
                                                }
                                                if (atEdge) {
                                                    InteractionListener edgeListener = slider.viewCtrl.renderListener;
                                                    if (edgeListener != null) {
                                                        edgeListener.onPullEdgeEffects(-1, Math.abs(deltaX) / slider.viewCtrl.pageWidth);
                                                        PDFViewCtrl edgeCtrl = slider.viewCtrl;
                                                        if (edgeCtrl.rightToLeft) {
                                                            edgeCtrl.overscrollTracker.setEdgeHit(true);
                                                        }
                                                    }
                                                }
                                                step = 0;
                                            }
                                            currentScrollX = slider.viewCtrl.getScrollX();
                                            scrollCtrl = slider.viewCtrl;
                                            scrollCtrl.horizontalScroller.startScroll(currentScrollX, 0, step, 0, 0);
                                            scrolled = true;
                                        } else if (!(deltaX > 0.0F)) {
                                            scrolled = false;
                                        } else {
                                            slider.forwardX = true;
                                            PDFViewCtrl rangeCtrl = slider.viewCtrl;
                                            int remaining;
                                            if (rangeCtrl.canvasOffsetsValid) {
                                                remaining = rangeCtrl.canvasSpanX - rangeCtrl.pageWidth - (int) rangeCtrl.pageTurner.edgeOffset - rangeCtrl.getScrollX();
                                            } else {
                                                remaining = (slider.singleCanvas ? rangeCtrl.pageSpanX : rangeCtrl.canvasSpanX) - anchorX - slider.viewCtrl.pageWidth;
                                            }
                                            if (remaining > 0) {
                                                step = Math.min(remaining, (int) deltaX);
                                                slider.dragDistance += step;
                                            } else {
                                                boolean atEdge;
                                                if (!slider.viewCtrl.rightToLeft) {
                                                    atEdge = slider.currentPage == slider.pageCount;
                                                } else {
                                                    int page = slider.currentPage;
                                                    atEdge = page == 1 || page == 2;
                                                }
                                                if (atEdge) {
                                                    InteractionListener edgeListener = slider.viewCtrl.renderListener;
                                                    if (edgeListener != null) {
                                                        edgeListener.onPullEdgeEffects(1, Math.abs(deltaX) / slider.viewCtrl.pageWidth);
                                                        PDFViewCtrl edgeCtrl = slider.viewCtrl;
                                                        if (!edgeCtrl.rightToLeft) {
                                                            edgeCtrl.overscrollTracker.setEdgeHit(true);
                                                        }
                                                    }
                                                }
                                                step = 0;
                                            }
                                            currentScrollX = slider.viewCtrl.getScrollX();
                                            scrollCtrl = slider.viewCtrl;
                                            scrollCtrl.horizontalScroller.startScroll(currentScrollX, 0, step, 0, 0);
                                            scrolled = true;
                                        }
                                        if (!slider.leftStartPage && Math.abs(slider.viewCtrl.getPageScrollOffset(slider.startPage) - slider.viewCtrl.getScrollX()) > slider.viewCtrl.pageWidth) {
                                            slider.leftStartPage = true;
                                        }
                                    }
                                    if (!slider.scrollBegun) {
                                        PDFViewCtrl stateCtrl = slider.viewCtrl;
                                        stateCtrl.scrollState = ScrollState.BEGIN;
                                        stateCtrl.scrollStateHandler.removeMessages(0);
                                        // Pending scroll-state messages are cleared before BEGIN
                                        // is sent, so only one begin notification is delivered per
                                        // drag.
                                        slider.viewCtrl.scrollStateHandler.sendEmptyMessage(0);
                                        slider.scrollBegun = true;
                                    }
                                    // The active page is clamped into 1..pageCount.
                                    if (slider.activePage <= 0) {
                                        slider.activePage = 1;
                                    }
                                    int active = slider.activePage;
                                    int count = slider.pageCount;
                                    if (active > count) {
                                        slider.activePage = count;
                                    }
                                } else {
                                    scrolled = false;
                                }
                                if (scrolled) {
                                    slider.viewCtrl.invalidate();
                                }
                            }
                            if (ctrl.isPageTurnActive()) {
                                return true;
                            }
                        }
                        if (ctrl.isLayoutPending) {
                            ctrl.updateTouchPoint(e2.getX(), e2.getY());
                            ctrl.isLayoutPending = false;
                        }
                        if (ctrl.pageTurner.active) {
                            // During an active page turn, a two-finger gesture while an annotation
                            // is being created is consumed without scrolling.
                            InteractionListener creatingListener = ctrl.renderListener;
                            if (creatingListener != null && creatingListener.isCreatingAnnotation() && e2.getPointerCount() == 2) {
                                return true;
                            }
                        }
                        ctrl.pageTurner.active = false;
                        float x = e2.getX();
                        float y = e2.getY();
                        // The content is scrolled so that the page point captured at touch-down
                        // stays under the finger. This is why the delta is measured against the
                        // current screen position of that point.
                        double[] screenPt = ctrl.convPagePtToScreenPt(ctrl.touchPageX, ctrl.touchPageY, ctrl.touchPageNum);
                        float dx = (float) screenPt[0] - x;
                        float dy = (float) screenPt[1] - y;
                        if (ctrl.directionalLockEnabled) {
                            if (ctrl.lockedDirection == 4) {
                                // The first movement fixes the axis: one axis must exceed the
                                // other by a factor of 1.4, otherwise both axes stay free (3). The
                                // lock then holds until lockedDirection is reset to 4.
                                if (Math.abs(distanceY) > Math.abs(distanceX) * 1.4F) {
                                    ctrl.lockedDirection = 1;
                                } else if (Math.abs(distanceX) > Math.abs(distanceY) * 1.4F) {
                                    ctrl.lockedDirection = 2;
                                } else {
                                    ctrl.lockedDirection = 3;
                                }
                            }
                            switch (ctrl.lockedDirection) {
                                case 1:
                                    dx = 0.0F;
                                    break;
                                case 2:
                                    dy = 0.0F;
                                    break;
                                default:
                                    break;
                            }
                        }
                        ctrl.scrollBy((int) dx, (int) dy);
                    }
                }
                return true;
            }

            @Override
            public final void onShowPress(MotionEvent event) {
                if (event.getButtonState() == MotionEvent.BUTTON_SECONDARY) {
                    return;
                }
                InteractionListener listener = self.renderListener;
                if (listener != null) {
                    listener.onShowPress(event);
                }
            }

            @Override
            public final boolean onSingleTapConfirmed(MotionEvent event) {
                if (event.getButtonState() == MotionEvent.BUTTON_SECONDARY) {
                    return false;
                }
                PDFViewCtrl ctrl = self;
                if (ctrl.pageTurner.active) {
                    return true;
                }
                // skipNextSingleTap suppresses exactly one confirmed single tap and is then
                // cleared.
                if (!ctrl.skipNextSingleTap) {
                    if (!ctrl.gestureHandled) {
                        InteractionListener listener = ctrl.renderListener;
                        if (listener != null) {
                            listener.onSingleTapConfirmed(event);
                            // The delayed message runs 200 ms after a confirmed single tap has
                            // been delivered to the listener.
                            ctrl.singleTapHandler.sendEmptyMessageDelayed(0, 200L);
                        }
                    }
                    return false;
                }
                ctrl.skipNextSingleTap = false;
                return false;
            }

            @Override
            public final boolean onSingleTapUp(MotionEvent event) {
                if (event.getButtonState() == MotionEvent.BUTTON_SECONDARY) {
                    return true;
                }
                PDFViewCtrl ctrl = self;
                if (ctrl.pageTurner.active) {
                    return true;
                }
                InteractionListener listener = ctrl.renderListener;
                if (listener != null) {
                    listener.onSingleTapUp(event);
                }
                return false;
            }

            @Override
            public final void onLongPress(MotionEvent event) {
                if (event.getButtonState() == MotionEvent.BUTTON_SECONDARY) {
                    return;
                }
                self.dispatchLongPress(event);
            }
        }, null, true);
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public final boolean onScale(ScaleGestureDetector detector) {
                PDFViewCtrl ctrl = self;
                ctrl.scaleEnded = false;
                if (ctrl.zoomEnabled && ctrl.pageLayoutInfo.getState() != 1) {
                    boolean blocked;
                    if (!ctrl.pageTurner.scaleHandled && ctrl.interactionEnabled && !ctrl.isContinuousMode(ctrl.pagePresentationMode)) {
                        PageTurner turner = ctrl.pageTurner;
                        if (turner.active && ctrl.pdfDoc != null) {
                            float dragged = Math.abs(turner.dragDistance);
                            PageTurner current = ctrl.pageTurner;
                            // Same rule as in onScaleBegin: scaling is blocked once the page-turn
                            // drag reaches its threshold or is committed. Below that, the view
                            // snaps to the page under the fingers and scaling goes ahead.
                            if (!(dragged < current.threshold) || current.committed) {
                                blocked = true;
                            } else {
                                ctrl.scrollToPage(ctrl.getPageNumberAt(detector.getFocusX(), detector.getFocusY()));
                                ctrl.pageTurner.scaleHandled = true;
                                blocked = false;
                            }
                        } else {
                            blocked = false;
                        }
                    } else {
                        blocked = false;
                    }
                    if (!blocked) {
                        if (!ctrl.toolHandlesScale && ctrl.pdfDoc != null) {
                            ctrl.isLayoutPending = true;
                            ctrl.focusX = detector.getFocusX();
                            ctrl.focusY = detector.getFocusY();
                            float prevFocusX = ctrl.lastFocusX;
                            float zero = 0.0F;
                            // lastFocusX and lastFocusY are reset to -1 when scaling begins, so
                            // the first onScale has nothing to pan by (dx = dy = 0).
                            if (prevFocusX < 0.0F) {
                                ctrl.lastFocusX = ctrl.focusX;
                            }
                            if (ctrl.lastFocusY < 0.0F) {
                                ctrl.lastFocusY = ctrl.focusY;
                            }
                            float currentX = ctrl.focusX;
                            // The pan delta is the previous focus minus the current one. Moving
                            // the fingers right by 10 px gives dx = -10, which scrolls the content
                            // along with the fingers.
                            float dx = -currentX + ctrl.lastFocusX;
                            float currentY = ctrl.focusY;
                            float dy = -currentY + ctrl.lastFocusY;
                            ctrl.lastFocusX = currentX;
                            ctrl.lastFocusY = currentY;
                            float scaleFactor = detector.getScaleFactor();
                            // lastScaleFactor is reset to -1 in onScaleBegin. A negative value
                            // means no factor has been recorded yet in this gesture.
                            if (ctrl.lastScaleFactor < 0.0F) {
                                ctrl.lastScaleFactor = scaleFactor;
                            }
                            InteractionListener listener = ctrl.renderListener;
                            if (listener != null && listener.isCreatingAnnotation() && ctrl.maxScrollY == 4) {
                                float pinch = ctrl.pinchScale * scaleFactor;
                                ctrl.pinchScale = pinch;
                                // While an annotation is being created, the gesture counts as a
                                // pinch (maxScrollY = 1) once the cumulative scale leaves 0.5 to
                                // 2, or a single step leaves 0.8 to 1.25. Otherwise it may still
                                // lock into a two-finger pan.
                                if (!(pinch > 2.0F) && !(pinch < 0.5F) && !(scaleFactor > 1.25F) && !(scaleFactor < 0.8F)) {
                                    double currentSpan = detector.getCurrentSpan();
                                    double previousSpan = detector.getPreviousSpan();
                                    // The span must stay within about ±10% of the previous span
                                    // (1.1 and 1/1.1), so that finger motion is read as a pan
                                    // rather than a pinch.
                                    if (currentSpan < previousSpan * 1.1
                                            && detector.getCurrentSpan() > detector.getPreviousSpan() * 0.9090909F) {
                                        // 32 dp converted to pixels; at 320 dpi this is 320 / 160
                                        // * 32 = 64 px of accumulated pan before an axis is
                                        // chosen.
                                        float threshold = Resources.getSystem().getDisplayMetrics().densityDpi / 160.0F * 32.0F;
                                        // panOffsetY accumulates horizontal movement and
                                        // panOffsetX accumulates vertical movement. maxScrollY 3
                                        // locks to horizontal, 2 to vertical and 4 means
                                        // undecided, the same meanings as in onScroll.
                                        float panY = ctrl.panOffsetY += dx;
                                        ctrl.panOffsetX += dy;
                                        if (Math.abs(panY) > threshold && Math.abs(ctrl.panOffsetY) > Math.abs(ctrl.panOffsetX)) {
                                            ctrl.maxScrollY = 3;
                                        } else if (Math.abs(ctrl.panOffsetX) > threshold) {
                                            ctrl.maxScrollY = 2;
                                        }
                                    }
                                } else {
                                    ctrl.maxScrollY = 1;
                                }
                            }
                            if (ctrl.isTwoFingerPanLocked()) {
                                // When the two-finger pan is locked, only the chosen axis scrolls
                                // and the zoom is left untouched.
                                ctrl.scrollBy((int) (ctrl.maxScrollY != 3 ? 0.0F : dx), (int) (ctrl.maxScrollY == 2 ? dy : zero));
                                return true;
                            }
                            ctrl.scrollBy((int) dx, (int) dy);
                            float factor;
                            // During a double-tap drag (quick scale), the factor freezes at the
                            // last accepted value while the zoom is pinned at a limit and the
                            // gesture keeps pushing past it. This stops the zoom from jumping back
                            // when the direction reverses.
                            if (ctrl.inDoubleTapDrag) {
                                if (ctrl.scalingUp && ctrl.atMinZoom) {
                                    factor = ctrl.lastScaleFactor;
                                    if (PDFViewCtrl.debugTiles) {
                                        Log.d(PDFViewCtrl.TAG, "scale: HIT MIN AND ABOVE");
                                    }
                                } else {
                                    factor = scaleFactor;
                                }
                                if (!ctrl.scalingUp && ctrl.atMaxZoom) {
                                    factor = ctrl.lastScaleFactor;
                                    if (PDFViewCtrl.debugTiles) {
                                        Log.d(PDFViewCtrl.TAG, "scale: HIT MAX AND BELOW");
                                    }
                                }
                                ctrl.lastScaleFactor = factor;
                            } else {
                                factor = scaleFactor;
                            }
                            double targetZoom;
                            if (ctrl.inDoubleTapDrag) {
                                ctrl.quickScaleUsed = true;
                                targetZoom = ctrl.scaleBaseZoom * factor;
                            } else {
                                targetZoom = ctrl.scaleBaseZoom * scaleFactor;
                            }
                            // The clamped zoom is narrowed to float before the 0.01 comparison, so
                            // changes below float precision never trigger a zoom.
                            double newZoom = (float) ctrl.clampZoom(targetZoom);
                            double zoom = ctrl.getZoom();
                            // Zoom changes smaller than 0.01 are ignored, which avoids a relayout
                            // and a zoom-end reschedule for every tiny pinch step.
                            if (Math.abs(newZoom - zoom) >= 0.01) {
                                if (ctrl.inDoubleTapDrag) {
                                    ctrl.setZoomScale(newZoom);
                                } else {
                                    double pivotX = ctrl.focusX;
                                    double pivotY = ctrl.focusY;
                                    ctrl.setZoomAt((int) (pivotX + 0.5), (int) (pivotY + 0.5), newZoom);
                                }
                                ctrl.zoomEndHandler.removeMessages(0);
                                // The zoom-end message is pushed back by one second on every
                                // effective scale step, so it only fires once pinching has paused
                                // for a full second.
                                ctrl.zoomEndHandler.sendEmptyMessageDelayed(0, 1000L);
                                ctrl.invalidate();
                            }
                        }
                        InteractionListener scaleListener = ctrl.renderListener;
                        if (scaleListener == null || !scaleListener.onScale(detector.getFocusX(), detector.getFocusY())) {
                            return false;
                        }
                    }
                }
                return true;
            }

            @Override
            public final boolean onScaleBegin(ScaleGestureDetector detector) {
                PDFViewCtrl ctrl = self;
                boolean handled = true;
                ctrl.isAnimating = true;
                ctrl.hasScaled = true;
                ctrl.toolHandlesScale = false;
                ctrl.isZooming = true;
                ctrl.isLayoutPending = false;
                if (ctrl.zoomEnabled) {
                    boolean blocked;
                    if (ctrl.interactionEnabled && !ctrl.isContinuousMode(ctrl.pagePresentationMode) && ctrl.pageTurner.active && ctrl.pdfDoc != null) {
                        InteractionListener creatingListener;
                        // When blockScaleWhileCreating is set and an annotation is being created
                        // during an active page turn, scaling does not start at all.
                        if (!ctrl.blockScaleWhileCreating || (creatingListener = ctrl.renderListener) == null || !creatingListener.isCreatingAnnotation()) {
                            float dragged = Math.abs(ctrl.pageTurner.dragDistance);
                            PageTurner turner = ctrl.pageTurner;
                            if (dragged < turner.threshold && !turner.committed) {
                                ctrl.scrollToPage(ctrl.getPageNumberAt(detector.getFocusX(), detector.getFocusY()));
                                ctrl.pageTurner.scaleHandled = true;
                                blocked = false;
                            } else {
                                blocked = true;
                            }
                        } else {
                            blocked = true;
                        }
                    } else {
                        blocked = false;
                    }
                    if (!blocked) {
                        ctrl.overscrollTracker.pause();
                        InteractionListener listener = ctrl.renderListener;
                        // A listener that accepts onScaleBegin takes over the whole gesture, and
                        // toolHandlesScale then makes onScale and onScaleEnd leave the zoom alone.
                        if (listener != null && listener.onScaleBegin(detector.getFocusX(), detector.getFocusY())) {
                            ctrl.toolHandlesScale = true;
                            return handled;
                        }
                        if (ctrl.pdfDoc != null) {
                            // Pending render requests and asynchronous rendering are cancelled
                            // before the snapshot is taken, so the scale preview is drawn from a
                            // stable frame.
                            ctrl.renderRequestHandler.removeMessages(0);
                            long docPtr = ctrl.nativeDocPtr;
                            // A zero native pointer means native creation failed or has not
                            // happened, so there is nothing to cancel.
                            if (docPtr != 0L) {
                                try {
                                    PDFViewCtrl.CancelRenderingAsync(docPtr);
                                } catch (Exception ignored) {}
                            }
                            // The defaults cover the whole document, from page 1 to
                            // getPageCount(). In non-continuous modes they are narrowed to the
                            // pages on the current canvas, if the canvas reports any.
                            ctrl.scaleFirstPage = 1;
                            ctrl.scaleLastPage = ctrl.getPageCount();
                            if (!ctrl.isContinuousMode(ctrl.pagePresentationMode)) {
                                int canvasId = PDFViewCtrl.GetCurCanvasId(ctrl.nativeDocPtr);
                                double[] rects = PDFViewCtrl.GetPageRectsOnCanvas(ctrl.nativeDocPtr, canvasId);
                                if (rects.length > 0) {
                                    ctrl.scaleFirstPage = (int) rects[0];
                                    // GetPageRectsOnCanvas returns five doubles per page, the
                                    // first being the page number, so rects[0] is the first page
                                    // on the canvas and rects[length - 5] is the start of the last
                                    // record. A length that is not a multiple of five would pick a
                                    // wrong value here.
                                    ctrl.scaleLastPage = (int) rects[rects.length - 5];
                                }
                            }
                            ctrl.scaleInProgress = true;
                            ctrl.takeSnapshot(detector.getFocusX(), detector.getFocusY());
                            ctrl.lastScaleFactor = -1.0F;
                            ctrl.quickScaleUsed = false;
                            ctrl.lastFocusX = -1.0F;
                            ctrl.lastFocusY = -1.0F;
                            ctrl.zoomEndHandler.removeMessages(0);
                            ctrl.zoomEndHandler.sendEmptyMessageDelayed(0, 1000L);
                        }
                        return handled;
                    }
                }
                return false;
            }

            @Override
            public final void onScaleEnd(ScaleGestureDetector detector) {
                PDFViewCtrl ctrl = self;
                boolean blocked = true;
                ctrl.scaleEnded = true;
                ctrl.isZooming = false;
                ctrl.scaleInProgress = false;
                // A locked two-finger pan never changed the zoom, so the canvas refresh and zoom
                // finalisation are skipped for it.
                if (!ctrl.isTwoFingerPanLocked()) {
                    ctrl.refreshCanvasSize();
                    if (ctrl.zoomEnabled) {
                        if (!ctrl.pageTurner.scaleHandled && ctrl.interactionEnabled && !ctrl.isContinuousMode(ctrl.pagePresentationMode)) {
                            PageTurner turner = ctrl.pageTurner;
                            if (turner.active && ctrl.pdfDoc != null) {
                                float dragged = Math.abs(turner.dragDistance);
                                PageTurner current = ctrl.pageTurner;
                                // A small page-turn drag that has not yet been committed is
                                // abandoned in favour of the scale: the view snaps to the page
                                // under the focus point. A larger or committed drag blocks the
                                // scale.
                                if (dragged < current.threshold && !current.committed) {
                                    ctrl.scrollToPage(ctrl.getPageNumberAt(detector.getFocusX(), detector.getFocusY()));
                                    ctrl.pageTurner.scaleHandled = true;
                                    blocked = false;
                                }
                            } else {
                                blocked = false;
                            }
                        } else {
                            blocked = false;
                        }
                        if (!blocked) {
                            if (!ctrl.toolHandlesScale && ctrl.pdfDoc != null) {
                                ctrl.focusX = detector.getFocusX();
                                ctrl.focusY = detector.getFocusY();
                                float scaleFactor = detector.getScaleFactor();
                                // With quick scale, the final zoom uses the last accepted factor
                                // instead of the detector's final factor, matching the freezing
                                // done in onScale at the zoom limits.
                                float newZoom = (float) ctrl.clampZoom(ctrl.quickScaleUsed ? (double) (ctrl.scaleBaseZoom * ctrl.lastScaleFactor) : ctrl.scaleBaseZoom * scaleFactor);
                                ctrl.zoomEndHandler.removeMessages(0);
                                if (ctrl.quickScaleUsed) {
                                    ctrl.setZoomScale(newZoom);
                                } else {
                                    ctrl.setZoomAt((int) ctrl.focusX, (int) ctrl.focusY, newZoom);
                                }
                            }
                            ctrl.pageTurner.scaleHandled = false;
                            ctrl.lastTouchPoint = null;
                            if (ctrl.renderListener != null && !ctrl.isTwoFingerPanLocked()) {
                                ctrl.renderListener.onScaleEnd(detector.getFocusX(), detector.getFocusY());
                                ctrl.invalidate();
                            }
                            ctrl.invalidate();
                            ctrl.overscrollTracker.resume();
                        }
                    }
                }
            }
        });
        renderRequestHandler = new RenderRequestHandler(this);
        layoutChangeHandler = new LayoutChangeHandler(this);
        pageChangeHandler = new PageChangeHandler(this);
        documentUpdateHandler = new DocumentUpdateHandler(this);
        scrollStateHandler = new ScrollStateHandler(this);
        canvasSizeHandler = new CanvasSizeHandler(this);
        annotationHandler = new AnnotationHandler(this);
        zoomEndHandler = new ZoomEndHandler(this);
        this.singleTapHandler = new SingleTapHandler(this);
        errorHandler = new ErrorHandler(this);
        actionHandler = new ActionHandler(this);
        findTextHandler = new FindTextHandler(this);
        thumbnailHandler = new ThumbnailHandler(this);
        downloadHandler = new DownloadHandler(this);
        refreshHandler = new RefreshHandler(this);
        cacheHandler = new CacheHandler(this);
        detached = false;
        hasScroller = true;
        scaleInProgress = false;
        renderSuspended = false;
        renderPaused = false;
        renderStopped = false;
        pageRectCache = new SparseArray<>();
        cacheEnabled = true;
        longDelayMs = 2000;
        shortDelayMs = 750;
        isAutoScroll = false;
        isDragging = false;
        isAnimating = false;
        scaleEnded = false;
        this.edgeReached = false;
        toolHandlesScale = false;
        gestureHandled = false;
        zoomToPagePending = false;
        renderState = 0;
        pageListener = null;
        pendingPage = 0;
        pendingPageSet = false;
        pendingRefresh = false;
        pageChangeListeners = null;
        firstPageNum = 1;
        currentPageNum = 1;
        scrollState = ScrollState.END;
        documentLoadListeners = null;
        pageViewHost = null;
        pageLayoutListener = null;
        actionPending = false;
        actionListener = null;
        minZoomLimit = 0.0;
        maxZoomLimit = 500000.0;
        zoomLimitMode = ZoomLimitMode.NONE;
        this.pageScaleX = 1.0;
        pageScaleY = 1.0;
        this.refScaleX = 1.0;
        refScaleY = 1.0;
        pageViewMode = PageViewMode.FIT_PAGE;
        fallbackViewMode = PageViewMode.NOT_DEFINED;
        pagePresentationMode = PagePresentationMode.SINGLE;
        tileSlots = new TileCache.Slot[2];
        visiblePages = new ArrayList<>(10);
        pageBgColor = Color.argb(255, 255, 255, 255);
        defaultPageBgColor = Color.argb(255, 255, 255, 255);
        (pageBgPaint = new Paint()).setColor(pageBgColor);
        pageBgPaint.setStyle(Paint.Style.FILL);
        pageBgPaint.setAntiAlias(true);
        pageBgPaint.setFilterBitmap(false);
        (pageMultiplyPaint = new Paint(pageBgPaint)).setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        drawPageBg = true;
        multiplyEnabled = true;
        // -1709592 is the packed ARGB value that is used both as the view background and as the
        // viewBgPaint colour.
        bgColor = -1709592;
        setBackgroundColor(-1709592);
        (viewBgPaint = new Paint()).setColor(bgColor);
        viewBgPaint.setStyle(Paint.Style.FILL);
        viewBgPaint.setAntiAlias(true);
        viewBgPaint.setFilterBitmap(false);
        if (debugTiles) {
            (debugTileFillPaint = new Paint()).setColor(Color.argb(50, 240, 177, 114));
            debugTileFillPaint.setStyle(Paint.Style.FILL);
            debugTileFillPaint.setAntiAlias(true);
            debugTileFillPaint.setFilterBitmap(false);
            (debugTileStrokePaint = new Paint()).setColor(Color.argb(50, 255, 0, 0));
            debugTileStrokePaint.setStyle(Paint.Style.STROKE);
            debugTileStrokePaint.setAntiAlias(true);
            debugTileStrokePaint.setFilterBitmap(false);
            (debugCachedTilePaint = new Paint(debugTileFillPaint)).setColor(Color.argb(50, 10, 186, 181));
            (debugPendingTilePaint = new Paint(debugCachedTilePaint)).setColor(Color.argb(50, 255, 198, 123));
            (debugRedPaint = new Paint()).setColor(Color.argb(50, 255, 0, 0));
            debugRedPaint.setStyle(Paint.Style.FILL);
            debugRedPaint.setAntiAlias(true);
            debugRedPaint.setFilterBitmap(false);
            (debugBluePaint = new Paint()).setColor(Color.argb(50, 0, 0, 255));
            debugBluePaint.setStyle(Paint.Style.FILL);
            debugBluePaint.setAntiAlias(true);
            debugBluePaint.setFilterBitmap(false);
            (debugTextPaint = new Paint()).setColor(-16777216);
            debugTextPaint.setStrokeJoin(Paint.Join.ROUND);
            debugTextPaint.setStrokeCap(Paint.Cap.ROUND);
            debugTextPaint.setStyle(Paint.Style.STROKE);
            debugTextPaint.setTextAlign(Paint.Align.LEFT);
            debugTextPaint.setTextSize(30.0F);
            (debugVisiblePaint = new Paint()).setColor(Color.argb(100, 0, 255, 0));
            debugVisiblePaint.setStyle(Paint.Style.FILL);
            debugVisiblePaint.setAntiAlias(true);
            debugVisiblePaint.setFilterBitmap(false);
            (debugPrefetchPaint = new Paint()).setColor(Color.argb(100, 0, 255, 100));
            debugPrefetchPaint.setStyle(Paint.Style.FILL);
            debugPrefetchPaint.setAntiAlias(true);
            debugPrefetchPaint.setFilterBitmap(false);
            (debugThumbPaint = new Paint()).setColor(Color.argb(100, 100, 255, 0));
            debugThumbPaint.setStyle(Paint.Style.FILL);
            debugThumbPaint.setAntiAlias(true);
            debugThumbPaint.setFilterBitmap(false);
            (debugLayoutPaint = new Paint()).setColor(Color.argb(100, 100, 255, 100));
            debugLayoutPaint.setStyle(Paint.Style.FILL);
            debugLayoutPaint.setAntiAlias(true);
            debugLayoutPaint.setFilterBitmap(false);
        }
        this.pdfDoc = null;
        tileCache = new TileCache();
        renderQueue = new RenderQueue();
        scroller = new OverScroller(context);
        horizontalScroller = new OverScroller(context);
        verticalScroller = new OverScroller(context);
        drawMatrix = new Matrix();
        tempMatrix = new Matrix();
        srcRect = new android.graphics.Rect();
        dstRect = new android.graphics.Rect();
        srcRectF = new RectF();
        dstRectF = new RectF();
        // Long press is disabled in the detector. Long presses are delivered through
        // dispatchLongPress instead.
        gestureDetector.setIsLongpressEnabled(false);
        touchEnabled = true;
        skipNextSingleTap = false;
        setFocusable(true);
        setFocusableInTouchMode(true);
        setVerticalScrollBarEnabled(true);
        setHorizontalScrollBarEnabled(true);
        setScrollBarStyle(SCROLLBARS_OUTSIDE_OVERLAY);
        setWillNotDraw(false);
        interactionEnabled = true;
        pageTurnAnimated = true;
        int longAnim = longAnimTime = context.getResources().getInteger(android.R.integer.config_longAnimTime);
        pageTurnDuration = 1000;
        // The page turner is given the system long animation time and a page-turn duration of 1000
        // ms.
        pageTurner = new PageTurner(longAnim, 1000);
        int shortAnim = shortAnimTime = context.getResources().getInteger(android.R.integer.config_shortAnimTime);
        pageLayoutInfo = new PageLayoutInfo(shortAnim);
        syncToken = null;
        this.pendingScrollX = 0;
        pendingScrollY = 0;
        rightToLeft = false;
        overscrollTracker = new OverscrollTracker(this);
        long maxMemoryMb;
        try {
            long[] ptrs = PDFViewCtrlCreate(new RenderCallback());
            long docPtr = nativeDocPtr = ptrs[0];
            nativeRenderPtr = ptrs[1];
            jsEventCallbackPtr = SetJavaScriptEventCallback(docPtr, new JavaScriptEventHandler(context), null);
            setImageSmoothing(false);
            setCaching(false);
            setOverprint(OverprintMode.PDFX);
            setPageViewMode(pageViewMode);
            setPageRefViewMode(pageViewMode);
            // The presentation mode is read back from the native side before the requested mode is
            // applied, so that setPagePresentationMode sees the real current mode.
            PagePresentationMode requestedMode = pagePresentationMode;
            pagePresentationMode = getPagePresentationMode();
            setPagePresentationMode(requestedMode);
            maxMemoryMb = Runtime.getRuntime().maxMemory() / 1048576L;
        } catch (Exception e) {
            return;
        }
        double maxMemory = maxMemoryMb;
        // a quarter of the heap goes to the rendered content cache
        long cacheSize = (long) (maxMemory * 0.25);
        try {
            setRenderedContentCacheSize(cacheSize);
        } catch (Exception e) {
            return;
        }
        boolean stackTraceEnabled = PDFViewCtrl.STACK_TRACE_ENABLED;
        // The depth becomes 3 only when stack traces are enabled and the two probe calls agree.
        if (stackTraceEnabled && stackTraceEnabled && probeDebugState(true) == probeDebugState(true)) {
            STACK_DEPTH = 3;
        }
        // pre-fill the shared rect pool, at most 64 entries
        RectPool pool = RectPool.Holder.INSTANCE;
        // At most 64 rects are added, and fewer when the pool is within 64 of its 4096 limit. A
        // pool already at or past the limit gets none.
        int count = 4096 - pool.size;
        if (64 <= count) {
            count = 64;
        }
        for (; filled < count; filled++) {
            pool.recycle(new android.graphics.Rect());
        }
    }
}
