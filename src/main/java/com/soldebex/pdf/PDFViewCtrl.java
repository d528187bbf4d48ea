package com.soldebex.pdf;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.PointerIcon;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.OverScroller;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import com.soldebex.common.PDFNetException;
import com.soldebex.pdf.controls.FindTextOverlay;
import com.soldebex.sdf.DictIterator;
import com.soldebex.sdf.Obj;
import com.soldebex.sdf.ObjSet;

import app.viewer.render.DocumentRenderer;
import app.viewer.ui.LayoutState;
import app.viewer.ui.PdfViewHost;
import app.viewer.ui.RenderHelper;
import app.viewer.ui.TileManager;
import core.pdfview.render.DocumentRenderer;
import core.pdfview.tools.JsEventCallback;
import core.pdfview.tools.TileManager;
import internal.viewer.cache.PageInfo;
import internal.viewer.cache.PageInfoCache;
import pdfviewer.core.render.TileManager;
import pdfviewer.core.ui.AnnotPainter;
import pdfviewer.core.ui.GestureDetector2;
import pdfviewer.core.ui.ScaleGestureDetector2;
import pdfviewer.core.ui.ServerCache;
import viewer.core.page.ViewportState;
import viewer.core.render.DocumentRenderer;
import viewer.render.cache.DocTask;
import viewer.render.cache.LayoutState;
import viewer.render.cache.TileEntry;
import viewer.render.document.DocumentRenderer;
import viewer.render.tiles.AnnotPainter;
import viewer.render.tiles.BitmapCache;
import viewer.render.tiles.DocTask;
import viewer.render.tiles.LayoutState;
import viewer.render.tiles.Pools;
import viewer.render.tiles.ThumbnailEntry;
import viewer.render.tiles.TileEntry;
import viewer.render.tiles.TileManager;
import viewer.render.tiles.pool.RectPool;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.Lock;

/**
 * This class displays a PDF document.
 */
public class PDFViewCtrl extends ViewGroup {

    public interface ConversionProgressListener {
        void onConversionEvent(PDFViewCtrl.ConversionStatus status, int pageNumber);
    }

    public interface ActionListener {
        void onActionCompleted(Action finished_action);
    }

    public interface PageCallback {
        void onPageRendered(int index, int[] pixels, int width, int height);
    }

    public interface CanvasSizeListener {
        void onCanvasSizeChanged();
    }

    public interface LayoutListener {
        void onFinished();
    }

    /**
     * Delivers scroll-state messages to modeListener. Message 0 returns early; any other code
     * falls through. Both paths require the listener to be a PdfViewHost, or the cast fails with a
     * ClassCastException.
     */
    public static final class ListenerHandler extends Handler {
        /**
         * Each handler keeps only a weak reference to the view so queued messages do not keep a
         * detached view alive; every handleMessage returns quietly once the view has been
         * collected.
         */
        public final WeakReference<PDFViewCtrl> ctrlRef;

        public ListenerHandler(PDFViewCtrl p) {
            ctrlRef = new WeakReference<>(p);
        }

        @Override
        public final void handleMessage(Message msg) {
            PDFViewCtrl ctrl = ctrlRef.get();
            if (ctrl == null) {
                return;
            }
            ScrollStateListener listener = ctrl.modeListener;
            if (listener != null) {
                int what = msg.what;
                PdfViewHost host = (PdfViewHost) listener;
                if (what == 0) {
                    if (host == null) {
                        throw new NullPointerException();
                    }
                    return;
                }
                if (host == null) {
                    throw new NullPointerException();
                }
            }
        }
    }

    /**
     * Handles render completion; always re-requests a render first, then notifies the render
     * listener only for message 1. Other message codes only trigger the render request.
     */
    public static final class RenderFinishedHandler extends Handler {
        public final WeakReference<PDFViewCtrl> ctrlRef;

        public RenderFinishedHandler(PDFViewCtrl p) {
            ctrlRef = new WeakReference<>(p);
        }

        @Override
        public final void handleMessage(Message msg) {
            PDFViewCtrl ctrl = ctrlRef.get();
            if (ctrl == null) {
                return;
            }

            ctrl.requestRenderSafe();
            switch (msg.what) {
                case 1:
                    if (ctrl.renderListener != null) {
                        ctrl.renderListener.onRenderingFinished();
                    }

                    break;
                default:
                    break;
            }
        }
    }

    public static final class RefreshHandler extends Handler {
        public final WeakReference<PDFViewCtrl> ctrlRef;

        public RefreshHandler(PDFViewCtrl p) {
            ctrlRef = new WeakReference<>(p);
        }

        @Override
        public final void handleMessage(Message msg) {
            PDFViewCtrl ctrl = ctrlRef.get();
            if (ctrl == null) {
                return;
            }

            // Fires the long press for the most recent touch event, then marks the view as
            // flinging. The event passed is whatever lastTouchEvent holds when the message runs.
            ctrl.dispatchLongPress(ctrl.lastTouchEvent);
            ctrl.flinging = true;
        }
    }

    public static final class AutoRefreshHandler extends Handler {
        public final WeakReference<PDFViewCtrl> ctrlRef;

        public AutoRefreshHandler(PDFViewCtrl p) {
            ctrlRef = new WeakReference<>(p);
        }

        @Override
        public final void handleMessage(Message msg) {
            PDFViewCtrl ctrl = ctrlRef.get();
            if (ctrl == null) {
                return;
            }

            // Re-posts itself after each pass, so progressive rendering repeats every
            // autoRefreshDelay milliseconds until the queued message 0 is removed. A delay of zero
            // re-queues at once.
            progressiveRender(ctrl);
            sendEmptyMessageDelayed(0, ctrl.autoRefreshDelay);
        }
    }

    public static final class DocUpdateHandler extends Handler {
        public final WeakReference<PDFViewCtrl> ctrlRef;

        public DocUpdateHandler(PDFViewCtrl p) {
            ctrlRef = new WeakReference<>(p);
        }

        // Marks an update as pending and queues it unless one is already queued.
        public final void postUpdate() {
            PDFViewCtrl ctrl = ctrlRef.get();
            if (ctrl == null) {
                return;
            }

            ctrl.isAnimating2 = true;
            // Coalesces bursts of update requests into one queued message 0, so many postUpdate
            // calls before the handler runs produce a single refresh.
            if (!hasMessages(0)) {
                sendEmptyMessage(0);
            }
        }

        @Override
        public final void handleMessage(Message msg) {
            PDFViewCtrl ctrl = ctrlRef.get();
            // Skips the refresh when the view has been collected or nativeDocPtr is 0, so no
            // refresh runs without a document handle.
            if (ctrl == null || ctrl.nativeDocPtr == 0) {
                return;
            }

            // The cached bitmap is released before refreshView so the refresh does not draw stale
            // content from it.
            ctrl.releaseCachedBitmap();
            try {
                // This branch never runs; it only lets the catch clause name PDFNetException,
                // which refreshView must be able to throw. Errors from the refresh are dropped and
                // the handler returns normally.
                if (false) {
                    throw (PDFNetException) null;
                }
                ctrl.refreshView();
            } catch (PDFNetException e) {
            }
        }
    }

    public static final class RefreshHandler2 extends Handler {
        public final WeakReference<PDFViewCtrl> ctrlRef;

        public RefreshHandler2(PDFViewCtrl p) {
            ctrlRef = new WeakReference<>(p);
        }

        @Override
        public final void handleMessage(Message msg) {
            PDFViewCtrl ctrl = ctrlRef.get();
            if (ctrl == null) {
                return;
            }

            // Only requests a render; the message code is ignored.
            ctrl.requestRenderSafe();
        }
    }

    public static final class CallbackDispatchHandler extends Handler {
        public final WeakReference<PDFViewCtrl> ctrlRef;

        public CallbackDispatchHandler(PDFViewCtrl p) {
            ctrlRef = new WeakReference<>(p);
        }

        @Override
        public final void handleMessage(Message msg) {
            PDFViewCtrl ctrl = ctrlRef.get();
            if (ctrl == null) {
                return;
            }

            // Listeners fire only when a dispatch is pending, and the flag is cleared before the
            // loop so each pending dispatch notifies the layout listeners once. The list is
            // copy-on-write, so a listener may add or remove listeners during iteration without
            // breaking it.
            if (ctrl.layoutListeners != null && ctrl.hasPendingListeners) {
                ctrl.hasPendingListeners = false;
                Iterator it = ctrl.layoutListeners.iterator();
                while (it.hasNext()) {
                    LayoutListener listen = (LayoutListener) it.next();
                    listen.onFinished();
                }
            }

            // Runs on every message, whether or not layout listeners were notified.
            ctrl.downloadQueue.showProgress();
        }
    }

    public static final String TAG = PDFViewCtrl.class.getName();
    /**
     * Global switches shared by all instances, since they are static rather than per view.
     */
    public static boolean debugTiles = false;
    public static boolean debugLogging = false;
    public static boolean STACK_TRACE_ENABLED = false;
    public static int STACK_DEPTH = 2;

    /**
     * Default colors as ARGB ints with full alpha; changing them affects every view that does not
     * set its own colors.
     */
    public static int sDefaultBackgroundColor = 0xFFE5E9E8;

    public static int sDefaultPageColor = 0xFF212121;

    public boolean isPageLocked;
    public ArrayList<CanvasSizeListener> canvasSizeListeners;
    public CopyOnWriteArrayList<ConversionProgressListener> downloadListeners;
    public boolean isUpdating;
    public CopyOnWriteArrayList<LayoutListener> layoutListeners;
    public ArrayList<PageCallback> regionListeners;
    public ActionListener actionListener;
    public PageDialog alertDialog;
    public float downScale;
    public PageViewListener renderListener;
    public float pinchScale;
    public boolean docChanged;
    public float scrollVelocityX;
    public boolean hasPendingRender;
    public float scrollVelocityY;
    public boolean isUserDismiss;
    public float flingFriction;
    public int[] canvasOffsets;
    public boolean hasEdgeEffects;
    public float flingVelocityX;
    public boolean isPageChanged;
    public float flingVelocityY;
    public int scrollStartX;
    public int scrollStartY;
    public float dragDistance;
    public float minZoomScale;
    public float maxZoomScale;
    public DocumentRenderer renderer;
    public MotionEvent lastTouchEvent;
    public float focusX;
    public ExternalAnnotManager externalAnnotManager;
    public boolean isAnimating;
    public float focusY;
    public Bitmap bitmap;
    public int pointerCount;
    public int viewWidth;
    public float pinchOffsetX;
    public int viewHeight;
    public float pinchOffsetY;
    public int lastScrollState;
    public boolean isTouchDown;
    public float scrollOffsetX;
    public Thread renderThread;
    public PointF pageTouchPoint;
    public float scrollOffsetY;
    public float pageTouchX;
    public float zoomLimit;
    public boolean isDragging;
    public boolean isZooming;
    public boolean isFitted;
    public boolean isFitting;
    public PageFitMode currentFitMode;
    public final Lock renderLock;
    public final Lock docLock;
    public PointF lastTouchPoint;
    public final Lock cacheLock;
    public int currentPage;
    public int pageCount;
    public int pageWidth;
    public int pageHeight;
    public int displayCutoutTop;
    public SparseArray<android.graphics.Rect> dirtyRects;
    public Set<Long> hiddenAnnotIds;
    public int canvasWidth;
    public int canvasHeight;
    public int pageSpacing;
    public int topPageOffset;
    public int bottomOffset;
    public int horizontalScrollLimit;
    public int canvasRight;
    public int canvasBottom;
    public int firstVisiblePage;
    public int lastVisiblePage;
    public int canvasIdLeft;
    public int canvasIdRight;
    public RectF pageRect;
    public RectF clipRectF;
    public SparseArray<RectF> pageRects;
    public SparseArray<RectF> cachedRectsB;
    public double zoom;
    public final Lock bitmapLock;
    public boolean docOpen;
    public boolean docLocked;
    public int scrollParentDelta;
    public int pendingScrollPage;
    public boolean isFlingEnabled;
    public boolean isDoubleTapEnabled;
    public int horizontalMargin;
    public boolean hasScroller;
    public SparseIntArray canvasScrollX;
    public SparseIntArray canvasScrollY;
    public boolean gestureHandled;
    public boolean useSegmentation;
    public boolean usePageViewForRendering;
    public int canvasColor;
    public android.graphics.Rect contentRect;
    public android.graphics.Rect bitmapRect;
    public android.graphics.Rect pageArea;
    public android.graphics.Rect clipRect;
    public android.graphics.Rect tileRect;
    public android.graphics.Rect invalidRect;
    public android.graphics.Rect cutoutRect;
    public RectF contentRectF;
    public RectF destRect;
    public RectF layoutRectF;
    public float tileClipX;
    public float tileClipY;
    public float tileClipWidth;
    public float tileClipHeight;
    public ConversionProgressListener conversionListener;
    public boolean interactionEnabled;
    public GestureDetector gestureDetector;
    public ScaleGestureDetector scaleDetector;
    public final AutoRefreshHandler periodicHandler;
    public final RenderFinishedHandler zoomHandler;
    public final DocUpdateHandler renderHandler;
    public final CallbackDispatchHandler callbackHandler;
    public final DownloaderEventHandler cacheHandler;
    public final ListenerEventHandler scrollEndHandler;
    public final LongPressHandler longPressHandler;
    public final RefreshHandler2 refreshHandler;
    public final FindTextResultHandler findTextHandler;
    public final ActionHandler actionHandler;
    public final PageChangeHandler tileHandler;
    public final StringMessageHandler errorHandler;
    public final SingleTapHandler singleTapHandler;
    public final CustomEventHandler flingHandler;
    public final ListenerHandler handlerUpdate;
    public boolean findPending;
    public boolean findCanceled;
    public boolean findInvalid;
    public boolean gotoOnSetDoc;
    public boolean isRightToLeft;
    public boolean isSlideshow;
    public SparseArray<double[]> pageDataCache;
    public boolean continuousLayout;
    public int renderMode;
    public int autoRefreshDelay;
    public boolean isSelecting;
    public boolean quickScaleEnabled;
    public boolean isUserDrawingSnapshot;
    public boolean isRunningPrint;
    public boolean isRequestingLayout;
    public boolean gridInitialized;
    public boolean doubleTapPending;
    public boolean isAnimating2;
    public int lastPageIndex;
    public ErrorListener errorListener;
    public int pageGap;
    public boolean zoomEnabled;
    public boolean scrollEnabled;
    public CopyOnWriteArrayList<PageChangeListener> pageChangeListeners;
    public int prefetchCount;
    public int currentCanvasId;
    public PagePresentationMode pagePresentationMode;
    public CopyOnWriteArrayList<DocumentDownloadListener> downloadEventListeners;
    public ScrollStateListener modeListener;
    public FindTextHost findTextOverlay;
    public boolean hasPendingListeners;
    public DocumentLoadListener documentLoadListener;
    public double maxZoom;
    public double minZoom;
    public ZoomLimitMode zoomLimitMode;
    public double baseZoom;
    public double fitWidthZoom;
    public double fitHeightZoom;
    public double floorZoom;
    public PageFitMode defaultFitMode;
    public PageFitMode fallbackViewMode;
    public int displayMode;
    public TileManager.PageTile[] annotationTiles;
    public List<Integer> pageNumbers;
    public int pageRotation;
    public int highlightColor;
    public Paint annotPaint;
    public Paint linePaint;
    public boolean pageChangeNotified;
    public boolean isSessionSnapshot;
    public int pageBorderColor;
    public Paint gridPaint;
    public Paint textPaint;
    public Paint borderPaint;
    public Paint backgroundPaint;
    public Paint dashPaint;
    public Paint bitmapPaint;
    public Paint highlightPaint;
    public Paint annotPaint2;
    public Paint debugPaintOutline;
    public Paint debugPaintBlue;
    public Paint debugPaintYellow;
    public Paint debugPaintRed;
    public PDFDoc pdfDoc;
    public TileManager tileManager;
    public LayoutState pageLayoutInfo;
    public OverScroller scroller;
    public OverScroller flingScroller;
    public OverScroller flingScroller2;
    public Matrix viewMatrix;
    public Matrix bitmapMatrix;
    public android.graphics.Rect visibleRect;
    public android.graphics.Rect drawRect;
    public RectF visibleRectF;
    public RectF drawRectF;
    public boolean layoutDirty;
    public boolean flinging;
    public boolean multiTouch;
    public boolean scaleInProgress;
    public int selectionStart;
    public int selectionEnd;
    public PageTracker pageTracker;
    public int toolMode;
    public RenderHelper renderHelper;
    public Object renderSync;
    public int bitmapWidth;
    public int bitmapHeight;
    public boolean bitmapValid;
    public PageBitmapHelper downloadQueue;
    public long nativeDocPtr;
    public long pendingTimestamp;
    public long lastTimestamp;

    public static boolean debugThumbDrawing = false;
    public float scaleFactor;
    public float scaleFocusX;
    public float scaleFocusY;
    public PageViewMode savedPageViewMode;
    public final Lock pageInfoLock;
    public int cachedPageBox;
    public boolean needPaging;
    public int layoutPageCount;
    public boolean maintainZoom;
    public boolean completeRender;
    public android.graphics.Rect borderRect;
    public RectF thumbInsets;
    public boolean banOnScroll;
    public boolean pageLayoutUpdated;
    public int visiblePageCount;
    public double minZoomFactor;
    public double maxZoomFactor;
    public ZoomMode zoomMode;
    public double refZoom;
    public double convertedRefZoom;
    public double maintainRefZoom;
    public double convertedMaintainRefZoom;
    public int previousScrollX;
    public int previousScrollY;
    public PageInfoCache pageInfoCache;
    public Matrix thumbMatrix;
    public RectF thumbSrcRect;
    public RectF thumbDstRect;
    public int canvasCount;
    public PageSlideState slideState;

    public static boolean debugZoom = false;

    public boolean docLockCancelThreads;
    public boolean conversionInProgress;
    public CopyOnWriteArrayList<ViewEventListener> viewEventListeners;
    public boolean doubleTapped;
    public Bitmap cachedBitmap;
    public int renderState;
    public boolean atMinZoom;
    public boolean atMaxZoom;
    public PointF scaleFocus;
    public final Lock thumbLock;
    public int layoutWidth;
    public int layoutHeight;
    public int layoutPadding;
    public int rectBandHeight;
    public int tilingRegionWidth;
    public int tilingRegionHeight;
    public int canvasOffsetX;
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
    public boolean isHorizontal;
    public boolean pageChangeOnTap;
    public boolean pinchInProgress;
    public boolean touching;
    public double minRefZoom;
    public double maxRefZoom;
    public double minSlideRefZoom;
    public double maxSlideRefZoom;
    public PageFitMode pageViewMode;
    public int lastX;
    public int lastY;
    public boolean longPressHandled;
    public PageCache pageCache;
    public boolean isScrolling;
    public boolean isRendering;
    public boolean isFlinging;
    public boolean isAutoScroll;
    public boolean renderPending;
    public boolean directionalLockEnabled;
    public double ceilZoom;
    public double minZoom3;
    public PageFitMode preferredViewMode;
    public DocTask docRef;
    public int isOddPageCount;
    public int currentPage2;
    public int maxPage;
    public int filterLevel;
    public int bgColor;
    public int displayCutoutBottom;
    public int maxScrollY;
    
    public float fitZoom;
    public float doubleTapX;
    public float doubleTapY;
    public float pageTouchY;
    public RectF pageBounds;
    public RectF clipRectF2;
    public Paint debugTextPaint;
    public android.graphics.Rect dirtyRect;
    public android.graphics.Rect clipRect3;
    public android.graphics.Rect boundsRect;
    
    public PointF mousePosition;
    
    public final Lock updateLock;
    public static boolean sDebug = false;
    public float downX;
    public float downY;
    public float zoomFocusX;
    public float zoomFocusY;
    public float pinchFocusX;
    public float pinchFocusY;
    public float pinchStartSpan;
    public boolean quickScaleInProgress;
    public boolean quickScaleAbove;
    public int canvasScrollPosX;
    public int canvasScrollPosY;
    public int singlePageScrollY;
    public int pendingScrollX;
    public int pendingScrollY;
    public boolean pendingAnimate;
    public boolean zoomingInAddingAnnotationEnabled;
    public boolean controlReadyFired;
    public boolean docSetPending;
    public int touchMode;
    public boolean isScaling;
    public boolean isPinching;
    public boolean forceLayout;
    public boolean zoomPending;
    public boolean scrollPending;
    public int lastPageNum;
    public int prevPageNum;
    public boolean updateOnLayout;
    public double refMaxZoom;
    public double continuousRefZoom;
    public double continuousRefMaxZoom;
    public PageFitMode initialViewMode;
    public int defaultPageColor;
    public boolean stylusScaleEnabled;
    public int renderedPage;
    public RectF viewRect;
    public LayoutReadyQueue layoutReadyQueue;
    public float lastTouchX;
    public float lastTouchY;
    public float touchStartX;
    public float touchStartY;
    public float pinchCurrentSpan;
    public boolean touchActive;
    public Bitmap bufferBitmap;
    public int pendingRenderCount;
    public final Lock drawLock;
    public final Lock bufferLock;
    public int conversionSeq;
    public final FindTextHandler cacheHandler2;
    public boolean initialized;
    public boolean panningEnabled;
    public int viewBackgroundColor;
    public int currentPageIdx;
    public ScrollState layoutMode;
    public double zoomStep;
    public int verticalMargin;
    public Paint shadowPaint;
    public Paint selectionPaint;
    public Paint debugPaint;
    public ViewportState viewportState;
    public OverScroller pageSlideScroller;
    public Matrix drawMatrix;
    public android.graphics.Rect srcRect;
    public android.graphics.Rect dstRect;
    public RectF srcRectF;
    public RectF dstRectF;
    public LayoutHelper pageStepper;
    public float lastx;
    public float lasty;
    public int currentPage3;
    public int lastVisiblePage2;
    public boolean finishedLayout;
    public boolean hasPages;
    public final Lock renderLock2;
    public final Lock renderLock3;//locks dirtyRects and pageNumbers
    public boolean firstDraw;
    public ViewListener viewListener;
    public int selectionMode;
    public boolean viewReady;
    public float zoomScale;
    public float pinchSpan;
    public float pinchFocus;
    public boolean scrolling;
    public Set<Long> pendingRequestIds;
    public boolean zooming;
    public int horizontalOffset;
    public boolean rendering;
    public int verticalOffset;
    public OverScroller zoomScroller;
	public float origX;
	public float origY;
	public float flingVelocity;
	public RectF cachedRect;
	public int lastRenderedPage;
	public boolean preventDoubleTap;
	public int currentCanvasId2;
	public PageViewHost pageViewHost;
	public double baseZoomY;
	public OverScroller pageScroller;
	public boolean isLayoutPending;
	public ServerCache myCache;
	public int prevPageCount;

    public enum PageFitMode {
        FIT_PAGE(0),
        FIT_WIDTH(1),
        FIT_HEIGHT(2),

        /**
         * An arbitrary zoom scale that is not FIT_PAGE, FIT_HEIGHT or FIT_WIDTH.
         */
        ZOOM(3),

        /**
         * This value indicates the view mode has not been initialized.
         */
        NOT_DEFINED(-1);

        /**
         * The int code for each mode, used to store and restore it; fromValue relies on these
         * codes.
         */
        public final int value;

        PageFitMode(int value) {
            this.value = value;
        }

        /**
         * Filled once in the static block from values(); initial capacity 5 matches the five
         * constants. Constant values must stay unique or a later constant overwrites an earlier
         * one in the map.
         */
        public static SparseArray<PageFitMode> valueMap = new SparseArray<>(5);

        static {
            for (PageFitMode type : PageFitMode.values()) {
                valueMap.put(type.value, type);
            }
        }

        /**
         * Maps a stored int back to its constant, for example 1 gives FIT_WIDTH and -1 gives
         * NOT_DEFINED. An unknown value returns null rather than throwing, so callers must check
         * the result.
         */
        public static PageFitMode fromValue(int value) {
            return valueMap.get(value);
        }
    }

    public interface Task {
        void run();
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
            // reuse the position saved in canvasScrollX or canvasScrollY, and Integer.MIN_VALUE marks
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
                        scrollX = Math.max(0, getTileWidth(rects) - viewWidth);
                    }
                    if (canvasId != slideCanvas) {
                        int saved = canvasScrollX.get(canvasId, Integer.MIN_VALUE);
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
                        scrollY = Math.max(0, getTileHeight(rects) - viewHeight);
                    }
                    if (canvasId != slideCanvas) {
                        int saved = canvasScrollY.get(canvasId, Integer.MIN_VALUE);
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
                        float visibleRight = Math.min(viewWidth + scrollX, fullRight);
                        float visibleBottom = Math.min(viewHeight + scrollY, fullBottom);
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
                    borderRect.set(0, offsetY + viewHeight, viewWidth, (viewHeight << 1) + offsetY);
                } else {
                    borderRect.set(offsetX + viewWidth, 0, (viewWidth << 1) + offsetX, viewHeight);
                }
                canvas.drawRect(borderRect, backgroundPaint);
                if (vertical) {
                    // The strip one viewer length before the canvas is cleared in the same way, so
                    // both neighbours stay hidden during the slide.
                    borderRect.set(0, offsetY - viewHeight, viewWidth, offsetY);
                } else {
                    borderRect.set(offsetX - viewWidth, 0, offsetX, viewHeight);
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

    public interface TextResultListener {
        void onTextResult(String text);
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
                DoProgressiveRender(ctrl.nativeDocPtr);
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
            DownloaderFinishedDownload(ctrl.nativeDocPtr, downloader);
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
        return GetPageRects(nativeDocPtr, ds_left, ds_top, ds_right, ds_bottom);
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
        PageViewListener listener = renderListener;
        // A listener that returns true from onDoubleTap takes over the gesture. Nothing happens
        // without a document, yet the tap is still reported as consumed.
        if ((listener == null || !listener.onDoubleTap(event)) && pdfDoc != null) {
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
        return HasSelection(nativeDocPtr);
    }

    public void addConversionProgressListener(ConversionProgressListener listener) {
        if (downloadListeners == null) {
            downloadListeners = new CopyOnWriteArrayList<>();
        }
        if (!downloadListeners.contains(listener)) {
            downloadListeners.add(listener);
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
                if (downloadEventListeners != null) {
                    for (DocumentDownloadListener listener : downloadEventListeners) {
                        listener.onDocumentDownload(ConversionStatus2.FAILED, 0, 0, 0, "cancelled");
                    }
                }
                CloseDoc(nativeDocPtr);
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
            return IsThereTextInRect(nativeDocPtr, x1, y1, x2, y2);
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
        tilingRegionWidth = GetTilingRegionWidth(nativeDocPtr);
        tilingRegionHeight = GetTilingRegionHeight(nativeDocPtr);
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
        if (0 != nativeDocPtr) {
            CancelAllThumbRequests(nativeDocPtr);
        }
    }

    public final void removeAllHandlerMessages() {
        // Passing null removes every pending callback and message on each handler.
        zoomHandler.removeCallbacksAndMessages(null);
        tileHandler.removeCallbacksAndMessages(null);
        refreshHandler.removeCallbacksAndMessages(null);
        longPressHandler.removeCallbacksAndMessages(null);
        handlerUpdate.removeCallbacksAndMessages(null);
        singleTapHandler.removeCallbacksAndMessages(null);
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
                CancelFindText(nativeDocPtr);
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
        if (0 != nativeDocPtr) {
            try {
                PDFViewCtrl.CancelRendering(nativeDocPtr);
            } catch (Exception e) {
                // ignored
            }
        }
    }

    public void notifyClose() {
        PageViewListener listener = renderListener;
        if (listener != null) {
            listener.onClose();
        }
    }

    public double[] convPagePtToCanvasPt(double x, double y, int pageNum) {
        return ConvPagePtToCanvasPt(nativeDocPtr, x, y, pageNum);
    }

    public double[] convPagePtToScreenPt(double x, double y, int pageNum) {
        return ConvPagePtToScreenPt(nativeDocPtr, x, y, pageNum);
    }

    public double[] convScreenPtToPagePt(double x, double y, int pageNum) {
        return ConvScreenPtToPagePt(nativeDocPtr, x, y, pageNum);
    }

    public final int getScrollXInt() {
        // Adding 0.5 rounds to the nearest pixel for non-negative positions; 12.6 becomes 13.
        return (int) (GetHScrollPos(nativeDocPtr) + 0.5);
    }

    public void pause() {
        isPaused = true;
        PageViewListener listener = renderListener;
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

    public final int getScrollYInt() {
        return (int) (GetVScrollPos(nativeDocPtr) + 0.5);
    }

    public void docLock(boolean cancelThreads) {
        try {
            long nativeDoc = nativeDocPtr;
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
        CopyOnWriteArrayList<ConversionProgressListener> list = downloadListeners;
        if (list != null) {
            list.remove(listener);
        }
    }

    public final float dpToPx(float dp) {
        return dp * getContext().getResources().getDisplayMetrics().density;
    }

    public void docLockRead() {
        try {
            long nativeDoc = nativeDocPtr;
            if (nativeDoc == 0L) {
                throw new PDFNetException("", 0L, "PDFViewCtrl.java", "docLockRead", "PDFViewCtrl is destroyed");
            }
            DocLockRead(nativeDoc);
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    public void requestRendering() {
        long nativeDoc = nativeDocPtr;
        // Nothing is requested while paused or when the native view is gone.
        if (nativeDoc != 0L && !isPaused) {
            try {
                RequestRender(nativeDoc);
            } catch (Exception e) {
                Log.e("PDFNet", "RR1 " + e.getMessage());
                // retry once after resetting the renderer
                resetRenderer();
                try {
                    // The retry reads nativeDocPtr again because resetRenderer may have replaced the
                    // native handle. A second failure is only logged.
                    RequestRender(nativeDocPtr);
                } catch (Exception retryError) {
                    if (retryError.getMessage() != null) {
                        Log.e("PDFNet", "RR2 " + retryError.getMessage());
                    }
                }
            }
        }
    }
    
    public static final class FlagValues {
        public static final int[] codes = { 1, 2, 3, 4 };
    
        protected FlagValues() {
        }
    }
    
    @Override
    public boolean canScrollHorizontally( int direction ) {
        int computeHorizontalScrollOffset = computeHorizontalScrollOffset();
        // The custom range test below applies only when the reported offset is exactly 1. Any
        // other offset uses the default ViewGroup behaviour.
        if ( computeHorizontalScrollOffset != 1 ) {
            return super.canScrollHorizontally( direction );
        }
        // This is the scrollable distance, range minus extent. When it is zero the content fits
        // the view and neither direction can scroll.
        int computeHorizontalScrollRange = computeHorizontalScrollRange() - computeHorizontalScrollExtent();
        if ( computeHorizontalScrollRange == 0 ) {
            return false;
        }
        // A negative direction asks about scrolling left or up, and is allowed once the offset
        // exceeds 1. A positive direction is allowed while the offset is below distance minus 1.
        // For example, a distance of 100 permits forward scrolling only up to an offset of 98.
        return direction < 0 ? computeHorizontalScrollOffset > 1 : computeHorizontalScrollOffset < computeHorizontalScrollRange - 1;
    }
    
    /**
     * Returns false without touching native code when no document pointer is held; otherwise it
     * waits up to the given timeout for a read lock.
     */
    public boolean tryLockRead( int timeout ) {
        if ( nativeDocPtr == 0 ) {
            return false;
        }
        return DocTryLockRead( nativeDocPtr, timeout );
    }
    
    public void onResume2() {
        isScrolling = false;
        if ( hasPendingListeners ) {
            requestLayout();
        }
        // A render is requested only when both the native pointer and the PDFDoc are present, so
        // resuming with no document does no rendering work.
        if ( nativeDocPtr != 0 && pdfDoc != null ) {
            requestRenderSafe();
        }
        EdgeEffectListener listener = renderListener;
        if (listener != null) {
            listener.onResume();
        }
    }
    
    /**
     * Returns false when there is no native document, and also when the native unlock throws. In
     * both cases any deferred render stays pending.
     */
    public boolean unlockDoc() {
        if ( nativeDocPtr == 0 ) {
            return false;
        }
        try {
            DocUnlock( nativeDocPtr );
            // a render requested while the document was locked runs now
            if ( docLocked ) {
                docLocked = false;
                requestRenderSafe();
            }
            return true;
        } catch ( Exception e ) {
            e.printStackTrace();
            return false;
        }
    }
    
    public final int getCenterPage() {
        int centerX;
        // Uses the scroll position when the page width equals the canvas width or the layout is
        // continuous. Otherwise it uses the fixed offset kept in isOddPageCount.
        if ( pageWidth == canvasRight || continuousLayout ) {
            centerX = getScrollX();
        } else {
            centerX = isOddPageCount;
        }
        // Adding half the page width probes the horizontal centre of the view rather than its left
        // edge.
        return getPageNumberAtX( centerX + ( pageWidth / 2 ) );
    }
    
    /**
     * The array holds groups of five values with the page number at index 4. With a single group,
     * or any array shorter than 10 values, its page is returned.
     */
    public final int getPageFromRects( double[] rects ) {
        if ( rects == null || rects.length < 5 ) {
            return 0;
        }
        int pageNumber = (int) rects[ 4 ];
        if ( rects.length <= 5 ) {
            return pageNumber;
        }
        // With two groups, the second page (index 9) wins when its coordinate at index 8 lies past
        // the first group's index 3. The comparison is reversed for right-to-left layouts. An
        // array shorter than 10 but longer than 5 would throw here.
        if ( ( !isRightToLeft && rects[ 3 ] < rects[ 8 ] ) || ( isRightToLeft && rects[ 3 ] > rects[ 8 ] ) ) {
            pageNumber = (int) rects[ 9 ];
        }
        return pageNumber;
    }
    
    public boolean unlockRead() {
        if ( nativeDocPtr == 0 ) {
            return false;
        }
        try {
            DocUnlockRead( nativeDocPtr );
            return true;
        } catch ( Exception e ) {
            e.printStackTrace();
            return false;
        }
    }
    
    public boolean selectRect( double x1, double y1, double x2, double y2 ) {
        return SelectByRect( nativeDocPtr, x1, y1, x2, y2 );
    }
    
    /**
     * Releases the native document when the object is collected, so destroyDoc must tolerate being
     * called after an explicit teardown.
     */
    @Override
    public void finalize() throws Throwable {
        super.finalize();
        destroyDoc();
    }
    
    public final boolean isFacingMode() {
        // Presentation values 2 and 3 stored in maxScrollY are treated as facing modes.
        return maxScrollY == 3 || maxScrollY == 2;
    }
    
    public void setClientBackgroundColor( int red, int green, int blue, boolean transparent ) {
        int color = Color.argb( transparent ? 0 : 255, red, green, blue );
        // bgColor stores the current background colour, so nothing is done when the colour is
        // unchanged. For example, transparent=true with 10,20,30 gives alpha 0, a colour distinct
        // from the opaque one.
        if ( bgColor != color ) {
            int r = Color.red( color );
            int g = Color.green( color );
            int b = Color.blue( color );
            int a = Color.alpha( color );
            // Channels are narrowed to bytes for the native call, so values above 127 wrap to
            // negative bytes while keeping the same bit pattern.
            SetBackgroundColor( nativeDocPtr, (byte) r, (byte) g, (byte) b, (byte) a );
            bgColor = color;
            setBackgroundColor( color );
            backgroundPaint.setColor( bgColor );
            invalidate();
            refreshView();
        }
    }
    
    public long[] getAllCanvasPixelSizes() {
        return GetAllCanvasPixelSizes( nativeDocPtr );
    }
    
    public double getCanvasHeight() {
        return GetCanvasHeight( nativeDocPtr );
    }
    
    public double getCanvasWidth() {
        return GetCanvasWidth( nativeDocPtr );
    }
    
    public int getClientBackgroundColor() {
        return bgColor;
    }
    
    public int getColorPostProcessMode() {
        return GetColorPostProcessMode( nativeDocPtr );
    }
    
    public int getCurCanvasId() {
        return GetCurCanvasId( nativeDocPtr );
    }
    
    public PointF getCurrentMousePosition() {
        // mousePosition is copied under cacheLock so callers never see x and y from two different
        // updates. The lock is not released if copying throws.
        cacheLock.lock();
        PointF pointF = new PointF( mousePosition.x, mousePosition.y );
        cacheLock.unlock();
        return pointF;
    }
    
    public boolean getDirectionalLockEnabled() {
        return directionalLockEnabled;
    }
    
    public int getDisplayCutoutBottom() {
        return displayCutoutBottom;
    }
    
    public int getDisplayCutoutTop() {
        return displayCutoutTop;
    }
    
    public PDFDoc getDoc() {
        return pdfDoc;
    }
    
    public ExternalAnnotManager getExternalAnnotManager() {
        if ( externalAnnotManager != null ) {
            return externalAnnotManager;
        }
        // Fails loudly instead of returning null, so callers need not null-check the result but
        // must set the manager before asking for it.
        throw new NullPointerException( "ExternalAnnotManager is not set" );
    }
    
    public boolean getLongPressEnabled() {
        return isUpdating;
    }
    
    public int getPageBox() {
        return GetPageBox( nativeDocPtr );
    }
    
    public int getPageCount() {
        return GetPagesCount( nativeDocPtr );
    }
    
    public PagePresentationMode getPagePresentationMode() {
        // The three vertical presentation modes are stored in Java and returned from there. Every
        // other mode is read back from the native layer.
        if ( pagePresentationMode != null &&
            ( pagePresentationMode == PagePresentationMode.SINGLE_VERT ||
                pagePresentationMode == PagePresentationMode.FACING_VERT ||
                pagePresentationMode == PagePresentationMode.FACING_COVER_VERT ) ) {
            return pagePresentationMode;
        }
        return PagePresentationMode.fromValue( GetPagePresentationMode( nativeDocPtr ) );
    }
    
    public PageFitMode getPageRefViewMode() {
        return PageFitMode.fromValue( GetPageRefViewMode( nativeDocPtr ) );
    }
    
    public int getPageRotation() {
        return GetRotation( nativeDocPtr );
    }
    
    public Matrix getPageSlidingCanvasTransform() {
        // Returns a copy so callers can modify the matrix without changing the view's transform.
        Matrix matrix = new Matrix();
        matrix.set( viewMatrix );
        return matrix;
    }
    
    public PageFitMode getPageViewMode() {
        return PageFitMode.fromValue( GetPageViewMode( nativeDocPtr ) );
    }
    
    public PageFitMode getPreferredViewMode() {
        return preferredViewMode;
    }
    
    public boolean getProgressiveRendering() {
        return isHorizontal;
    }
    
    @TargetApi( 19 )
    public boolean getQuickScaleEnabled() {
        return quickScaleEnabled;
    }
    
    public boolean getRightToLeftLanguage() {
        return isRightToLeft;
    }
    
    public int getSelectionBeginPage() {
        return GetSelectionBeginPage( nativeDocPtr );
    }
    
    public int getSelectionEndPage() {
        return GetSelectionEndPage( nativeDocPtr );
    }
    
    public EdgeEffectListener getToolManager() {
        return renderListener;
    }
    
    public int getViewCanvasHeight() {
        return canvasBottom;
    }
    
    public int getViewCanvasWidth() {
        return canvasRight;
    }
    
    public int[] getVisiblePages() {
        return GetVisiblePages( nativeDocPtr );
    }
    
    public double getZoom() {
        return GetZoom( nativeDocPtr );
    }
    
    public boolean getZoomEnabled() {
        return zoomEnabled;
    }
    
    public final void updateTouchPoint( float x, float y ) {
        currentPage2 = getPageNumberAt( x, y );
        // A non-positive page number means the point hit no page, so the current page is used for
        // the conversion instead.
        if ( currentPage2 <= 0 ) {
            currentPage2 = getCurrentPage();
        }
        double[] pagePoint = screenToPage( x, y, currentPage2 );
        pageTouchX = (float) pagePoint[ 0 ];
        pageTouchY = (float) pagePoint[ 1 ];
    }
    
    public final double[] getPageRectsForPage( int pageNumber ) {
        return GetPageRectsOnCanvas( nativeDocPtr, pageNumber );
    }
    
    public boolean scrollToPage2( int pageNo ) {
        return gotoPage( 0, pageNo );
    }
    
    public final void updateVisibleRects( int offset ) {
        cachedRectsB.clear();
        int scrollY = getScrollY() - offset;
        // Queries a band from five view heights above to six view heights below the adjusted
        // scroll position, so nearby pages are cached before they scroll into view.
        double[] rects = getPageRects( 0, scrollY - pageHeight * 5, canvasRight, scrollY + pageHeight * 6 );
        // Page rectangles arrive as flat groups of five values: page number, left, top, right,
        // bottom.
        int length = rects.length / 5;
        for ( int index = 0; index < length; index++ ) {
            int base = index * 5;
            int pageNumber = (int) rects[ base ];
            float left = (float) rects[ base + 1 ];
            float top = (float) rects[ base + 2 ];
            float right = (float) rects[ base + 3 ];
            cachedRectsB.put( pageNumber, new RectF( left, top, right, (float) rects[ base + 4 ] ) );
        }
        // Each stored rectangle is shifted by the current scroll offset in place. Calling this
        // method twice shifts them twice.
        for ( int index = 0; index < pageRects.size(); index++ ) {
            RectF rectF = pageRects.valueAt( index );
            float scrollX = rectF.left + getScrollX();
            float scrollY2 = rectF.top + getScrollY();
            rectF.set( scrollX, scrollY2, rectF.width() + scrollX, rectF.height() + scrollY2 );
        }
    }
    
    @Override
    public boolean isHardwareAccelerated() {
        return super.isHardwareAccelerated();
    }
    
    public boolean setZoomScale( double zoomValue ) {
        // The requested zoom is clamped to the configured limits before it reaches native code.
        // The canvas size and the scroll position are then re-applied so the view stays inside the
        // new canvas.
        double clampedZoom = clampZoom( zoomValue );
        boolean zoomSuccess = SetZoom( nativeDocPtr, clampedZoom, false );
        refreshCanvasSize();
        scrollTo( getScrollXInt(), getScrollYInt() );
        return zoomSuccess;
    }
    
    public final boolean shouldUseDrawCache() {
        return isAutoScroll && !isFacingMode();
    }
    
    public boolean setZoomAt( int px, int py, double zoomValue ) {
        double clampedZoom = clampZoom( zoomValue );
        boolean zoomSuccess = SetZoom( nativeDocPtr, px, py, clampedZoom, false );
        refreshCanvasSize();
        scrollTo( getScrollXInt(), getScrollYInt() );
        return zoomSuccess;
    }
    
    /**
     * Draws each visible page's thumbnail, or a placeholder rectangle when no thumbnail exists,
     * and shows download progress over the page the download queue is tracking.
     */
    public final void drawPages(
        Canvas canvas, int clipX, int clipY, int scrollX, int scrollY, boolean useThumbnails ) {
        double[] rects = getPageRects( scrollX, scrollY, scrollX + pageWidth, scrollY + pageHeight );
        if ( rects == null ) {
            return;
        }
        int length = rects.length / 5;
        int leftOffset = 0;
        int canvasTopOffset = 0;
        // In page-sliding mode pages are drawn shifted along the sliding axis. The offset is
        // recomputed only during continuous layout and is otherwise reused from the last computed
        // value.
        if ( isPageSliding() ) {
            if ( isVerticalMode( pagePresentationMode ) ) {
                if ( continuousLayout ) {
                    canvasTopOffset = getPageScrollOffset( getCurCanvasId() );
                    canvasIdRight = canvasTopOffset;
                } else {
                    canvasTopOffset = canvasIdRight;
                }
            } else {
                if ( continuousLayout ) {
                    leftOffset = getPageScrollOffset( getCurCanvasId() );
                    canvasIdLeft = leftOffset;
                } else {
                    leftOffset = canvasIdLeft;
                }
            }
        }
        int canvasLeftOffset = leftOffset;
        boolean progressShown = false;
        for ( int index = 0; index < length; index++ ) {
            int base = index * 5;
            int pageNumber = (int) rects[ base ];
            float left = (float) rects[ base + 1 ];
            float top = (float) rects[ base + 2 ];
            float right = (float) rects[ base + 3 ];
            float bottom = (float) rects[ base + 4 ];
            boolean drawn = true;
            if ( useThumbnails ) {
                RectF thumbRect = new RectF();
                Bitmap pageThumbnail = getPageThumbnail( pageNumber, thumbRect );
                if ( pageThumbnail != null ) {
                    float width = pageThumbnail.getWidth();
                    float height = pageThumbnail.getHeight();
                    float pageW = right - left;
                    float pageH = bottom - top;
                    canvas.save();
                    try {
                        canvas.clipRect( left + canvasLeftOffset, top + canvasTopOffset, right + canvasLeftOffset,
                            bottom + canvasTopOffset, Region.Op.INTERSECT );
                        // thumbRect holds the margins around the thumbnail bitmap
                        float fullWidth = ( width + thumbRect.left ) + thumbRect.right;
                        float fullHeight = ( height + thumbRect.top ) + thumbRect.bottom;
                        // The scale maps a thumbnail pixel, including its margins, to page units.
                        // The margins are then pushed outward so the bitmap's own content lines up
                        // with the page rectangle.
                        float scaleX = pageW / fullWidth;
                        float srcLeft = left - thumbRect.left * scaleX;
                        float srcRight = thumbRect.right * scaleX + right;
                        float scaleY = pageH / fullHeight;
                        float srcTop = top - thumbRect.top * scaleY;
                        float srcBottom = thumbRect.bottom * scaleY + bottom;
                        float spanX = srcRight - srcLeft;
                        float spanY = srcBottom - srcTop;
                        // The source rectangle is intersected with the visible clip window. Only
                        // that part of the bitmap is mapped to the screen.
                        float max = Math.max( clipX, srcLeft );
                        float max2 = Math.max( clipY, srcTop );
                        float min = Math.min( pageWidth + clipX, srcRight );
                        float min2 = Math.min( pageHeight + clipY, srcBottom );
                        // Converts the visible window into bitmap pixel coordinates. For example,
                        // with a 200-pixel-wide bitmap and a window starting halfway across the
                        // span, the left edge is 100.
                        clipRectF2.set( ( ( max - srcLeft ) / spanX ) * width, ( ( max2 - srcTop ) / spanY ) * height,
                            ( ( min - srcLeft ) / spanX ) * width, ( ( min2 - srcTop ) / spanY ) * height );
                        pageBounds.set( max + canvasLeftOffset, max2 + canvasTopOffset, min + canvasLeftOffset,
                            min2 + canvasTopOffset );
                        bitmapMatrix.setRectToRect( clipRectF2, pageBounds, Matrix.ScaleToFit.CENTER );
                        // Filtering is enabled only for this scaled draw and then turned off
                        // again, because the paint is shared with unscaled tile drawing.
                        bitmapPaint.setFilterBitmap( true );
                        canvas.drawBitmap( pageThumbnail, bitmapMatrix, bitmapPaint );
                        bitmapPaint.setFilterBitmap( false );
                        if ( debugTiles ) {
                            canvas.drawRect( pageBounds, debugPaintOutline );
                        }
                    } finally {
                        canvas.restore();
                    }
                } else {
                    drawn = false;
                }
            } else {
                drawn = false;
            }
            if ( !drawn ) {
                canvas.drawRect( left + canvasLeftOffset, top + canvasTopOffset, right + canvasLeftOffset,
                    bottom + canvasTopOffset, bitmapPaint );
                if ( pageNumber == downloadQueue.lastPage ) {
                    PageBitmapHelper.setProgressVisible( downloadQueue, true );
                    PageBitmapHelper.applyRect( downloadQueue, left + canvasLeftOffset, top + canvasTopOffset,
                        right + canvasLeftOffset, bottom + canvasTopOffset );
                    progressShown = true;
                }
            }
        }
        // Progress is hidden when the tracked page was not drawn as a placeholder in this pass.
        if ( !progressShown ) {
            PageBitmapHelper.setProgressVisible( downloadQueue, false );
        }
    }
    
    public final OverScroller getActiveScroller() {
        if ( isVerticalMode( pagePresentationMode ) ) {
            return flingScroller2;
        }
        return flingScroller;
    }
    
    public final void drawPage(
        Canvas canvas, TileEntry tileEntry, int canvasOffsetX, int canvasOffsetY ) {
        android.graphics.Rect rect = boundsRect;
        // calculate part of page view that should be drawn from the page tile bitmap
        int left = rect.left - tileEntry.left;
        int top = rect.top - tileEntry.top;
        clipRect3.set( left, top, rect.width() + left, boundsRect.height() + top );
        // calculate target rectangle for the tile
        int left2 = pageArea.left + boundsRect.left + canvasOffsetX;
        int top2 = pageArea.top + boundsRect.top + canvasOffsetY;
        if ( tileEntry.kind == 1 ) {
            left2 += tileEntry.deltaX;
            top2 += tileEntry.deltaY;
        }
        // draw tile
        dirtyRect.set( left2, top2, boundsRect.width() + left2, boundsRect.height() + top2 );
        boolean rendered = false;
        Paint paint = bitmapPaint;
        if ( tileEntry.kind == 1 ) {
            if ( tileEntry.highlighted ) {
                paint = highlightPaint;
            }
            // A tile of kind 1 that has no bitmap is drawn directly by its renderer, clipped to
            // the tile's full area rather than the bounds.
            if ( tileEntry.bitmap == null ) {
                rendered = true;
                double zoom = getZoom();
                left2 = pageArea.left + tileEntry.left + canvasOffsetX;
                top2 = pageArea.top + tileEntry.top + canvasOffsetY;
                dirtyRect.set( left2, top2, left2 + tileEntry.width, top2 + tileEntry.height );
                canvas.save();
                try {
                    canvas.clipRect( dirtyRect );
                    tileEntry.renderer.draw( canvas, left2, top2, zoom, zoom, zoom, zoom );
                } catch ( Exception e ) {
                    e.printStackTrace();
                } finally {
                    canvas.restore();
                }
            }
        }
        if ( !rendered ) {
            canvas.drawBitmap( tileEntry.bitmap, clipRect3, dirtyRect, paint );
        }
        // debug support
        if ( debugTiles ) {
            if ( tileEntry.kind == 0 ) {
                String text = String.valueOf( tileEntry.pageNumber ) + "-t";
                canvas.drawText( text, dirtyRect.left, dirtyRect.bottom, debugTextPaint );
                canvas.drawRect( dirtyRect, annotPaint );
                canvas.drawLine( dirtyRect.left, dirtyRect.top, dirtyRect.right, dirtyRect.bottom, linePaint );
                canvas.drawRect( dirtyRect, linePaint );
            } else if ( tileEntry.kind == 1 ) {
                Paint drawPaint = rendered == true ? textPaint : gridPaint;
                canvas.drawRect( dirtyRect, drawPaint );
            }
        }
    }
    
    public final ArrayList<Integer> getPagesToShow( int pageNumber ) {
        ArrayList<Integer> arrayList = new ArrayList<>();
        if ( getPagePresentationMode() == PagePresentationMode.SINGLE ||
            getPagePresentationMode() == PagePresentationMode.SINGLE_VERT ) {
            // The requested page is clamped into the range from 1 to the page count. A request for
            // page 0 therefore shows page 1.
            arrayList.add( Math.max( 1, Math.min( pageNumber, getPageCount() ) ) );
        } else {
            if ( getPagePresentationMode() == PagePresentationMode.FACING ||
                getPagePresentationMode() == PagePresentationMode.FACING_COVER ||
                getPagePresentationMode() == PagePresentationMode.FACING_VERT ||
                getPagePresentationMode() == PagePresentationMode.FACING_COVER_VERT ) {
                int max = Math.max( 1, Math.min( pageNumber, getPageCount() ) );
                arrayList.add( max );
                // Facing modes also include the preceding page, placed first, unless clamping
                // makes it the same page. For example, a request for page 1 yields only [1], and
                // page 5 yields [4, 5].
                int max2 = Math.max( 1, Math.min( pageNumber - 1, getPageCount() ) );
                if ( max2 != max ) {
                    arrayList.add( 0, max2 );
                }
            }
        }
        return arrayList;
    }
    
    public void setZoomLimits( ZoomMode zoomMode, double zoomMin, double zoomMax ) {
        this.zoomMode = zoomMode;
        double maxZoom2 = zoomMax;
        fallbackViewMode = PageFitMode.NOT_DEFINED;
        // Negative minimums become zero, and a maximum below the minimum is raised to match it.
        double minZoom2 = zoomMin < 0.0d ? 0.0d : zoomMin;
        if ( minZoom2 > maxZoom2 ) {
            maxZoom2 = minZoom2;
        }
        // Relative limits are forced to bracket 1, so the relative base zoom is always reachable.
        if ( this.zoomMode == ZoomMode.RELATIVE ) {
            if ( minZoom2 > 1 ) {
                minZoom2 = 1;
            }
            if ( maxZoom2 < 1 ) {
                maxZoom2 = 1;
            }
        }
        minZoom3 = minZoom2;
        maxZoom = maxZoom2;
    }
    
    public ArrayList<Annot> getAnnotationsAt( int x1, int y1, int x2, int y2 ) {
        ArrayList<Annot> arrayList = new ArrayList<>();
        try {
            // Any failure while collecting annotations ends the loop silently. Annotations
            // gathered before the failure are still returned.
            for ( long annotPtr : GetAnnotationListAt( nativeDocPtr, x1, y1, x2, y2 ) ) {
                arrayList.add( new Annot( annotPtr, this ) );
            }
        } catch ( Exception ignored ) {
        }
        return arrayList;
    }
    
    public boolean smartZoomAt( int x, int y ) {
        // Rendering stops before the native zoom. A render is requested again only when the zoom
        // did not happen or failed; a successful zoom renders through the canvas resize and scroll
        // instead.
        stopRendering();
        boolean zoomed = false;
        try {
            zoomed = SmartZoom( nativeDocPtr, x, y );
            if ( zoomed ) {
                refreshCanvasSize();
                scrollTo( getScrollXInt(), getScrollYInt() );
            } else {
                requestRenderSafe();
            }
        } catch ( Exception e ) {
            requestRenderSafe();
        }
        return zoomed;
    }
    
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        EdgeEffectListener toolManager = this.renderListener;
        if (toolManager != null) {
            toolManager.onConfigurationChanged(configuration);
        }
    }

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

    public interface PixelBufferListener {
        void onPixelBufferReady(int page, int[] pixels, int width, int height);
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

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        // The mouse position is written under the cache lock, so readers under the same lock never
        // see x and y from different events.
        cacheLock.lock();
        mousePosition.x = event.getX();
        mousePosition.y = event.getY();
        cacheLock.unlock();
        ToolManager manager = renderListener;
        if (manager != null && manager.onGenericMotionEvent(event)) {
            return true;
        }
        return super.onGenericMotionEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        ToolManager manager = renderListener;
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
                this.callbackHandler.removeMessages(0);
                this.callbackHandler.sendEmptyMessage(0);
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
                ToolManager manager = renderListener;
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
            canvasScrollPosX = 0;
            canvasScrollPosY = 0;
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
            this.callbackHandler.removeMessages(0);
            this.callbackHandler.sendEmptyMessage(0);
            ToolManager manager = renderListener;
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
        ToolManager manager = renderListener;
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
        ToolManager manager = renderListener;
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
                ToolManager manager = renderListener;
                if (manager != null) {
                    manager.onDown(event);
                }
            } else if (event.getAction() == 213) {
                ToolManager manager = renderListener;
                if (manager != null) {
                    manager.onMove(event, event, -1.0F, -1.0F);
                }
            } else if (event.getAction() == 212) {
                ToolManager manager = renderListener;
                if (manager != null) {
                    manager.onUp(event, GestureType.OTHER);
                }
            }
        }
        boolean gestureResult = gestureDetector.onTouchEvent(event);
        // Moves the gesture detector does not consume still reach the tool manager, so tools can
        // track drags the detector ignores.
        if (!gestureResult && event.getAction() == MotionEvent.ACTION_MOVE) {
            ToolManager manager = renderListener;
            if (manager != null) {
                manager.onMove(event, event, -1.0F, -1.0F);
            }
        }
        // The low byte is masked off because the pointer index is packed into the upper bits of
        // the action.
        if (event.getPointerCount() > 1 && (event.getAction() & 0xff) == MotionEvent.ACTION_POINTER_DOWN) {
            ToolManager manager = renderListener;
            if (manager != null) {
                manager.onPointerDown(event);
            }
        }
        gestureHandled = false;
        // Don't do quick scale while creating an annotation
        ToolManager manager = renderListener;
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
        errorListener = listener;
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
        isUpdating = enabled;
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
        isHorizontal = enabled;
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
        modeListener = listener;
    }

    @TargetApi(23)
    public void setStylusScaleEnabled(boolean enabled) {
        stylusScaleEnabled = enabled;
    }

    public void setTextSearchListener(TextSearchListener listener) {
        this.findTextOverlay = listener;
    }

    public void setToolManager(ToolManager manager) {
        renderListener = manager;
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

    public interface ViewTask {
        void run();
    }

    public enum ConversionStatus {
        FINISHED(0),
        PROGRESS(1),
        FAILED(2);

        ConversionStatus(int value) {}
    }

    public interface FindTextHost
    {
    }

    public interface ModeListener
    {
    }

    public interface ErrorListener {
        void log(String message);
    }

    public static final class StringMessageHandler extends Handler {

        public StringMessageHandler(PDFViewCtrl ctrl) {
            ctrlRef = new WeakReference<>(ctrl);
        }

        public final WeakReference<PDFViewCtrl> ctrlRef;

        @Override
        public final void handleMessage(Message msg) {
            PDFViewCtrl ctrl = ctrlRef.get();
            if (ctrl != null && ctrl.errorListener != null) {
                if (msg.obj instanceof Vector)
                    ctrl.errorListener.log((String)((Vector)msg.obj).elementAt(0));
            }
        }
    }

    public static final class CustomEventHandler extends Handler {

        public CustomEventHandler(PDFViewCtrl ctrl) {
            ctrlRef = new WeakReference<>(ctrl);
        }

        public final WeakReference<PDFViewCtrl> ctrlRef;

        @Override
        public final void handleMessage(Message msg) {
            PDFViewCtrl ctrl = ctrlRef.get();
            if (ctrl != null && ctrl.renderListener != null) {
                ctrl.renderListener.onCustomEvent(ctrl.renderLock);
            }
        }
    }

    public static final class SingleTapHandler extends Handler {

        public SingleTapHandler(PDFViewCtrl ctrl) {
            ctrlRef = new WeakReference<>(ctrl);
        }

        public final WeakReference<PDFViewCtrl> ctrlRef;

        @Override
        public final void handleMessage(Message msg) {
            PDFViewCtrl ctrl = ctrlRef.get();
            if (ctrl != null && ctrl.renderListener != null) {
                ctrl.renderListener.onPostSingleTapConfirmed();
            }
        }
    }

    public final class PageDialog extends AlertDialog{
        public EditText passwordInput;
        public int attempts = 0;
        public PDFDoc doc = null;

        public void tryPassword(){
            attempts++;
            String password = passwordInput.getText().toString();
            try{
                if(doc!=null){
                    if(doc.initStdSecurityHandler(password)){
                        dismiss();
                        openDoc(PDFViewCtrl.this, doc);
                    }else{
                        passwordInput.setText("");
                        if(attempts == 3) {
                            dismiss();
                            Toast toast = Toast.makeText(getContext(),
                                    "Opening document failed - incorrect password.", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    }
                }else{
                    dismiss();
                }
            }catch(Exception ex){
                dismiss();
                Toast toast = Toast.makeText(getContext(), "Opening document failed - unknown reason.", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }

        }

        public PageDialog(final Context context){
            super(context);

            setTitle("Password");

            passwordInput = new EditText(context);
            passwordInput.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            passwordInput.setSingleLine();
            passwordInput.setTransformationMethod(new PasswordTransformationMethod());
            passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE
                            || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                        tryPassword();
                        return true;
                    }
                    return false;
                }
            });

            this.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    passwordInput.requestFocus();
                }
            });

            setView(passwordInput, 8, 8, 8, 8);

            setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    tryPassword();
                }

            });
            setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    dismiss();
                }

            });
        }

        @Override
        public final void show(){
            passwordInput.setText("");
            super.show();
        }
    }

    public static final class ListenerEventHandler extends Handler {

        public ListenerEventHandler(PDFViewCtrl ctrl) {
            ctrlRef = new WeakReference<>(ctrl);
        }

        public final WeakReference<PDFViewCtrl> ctrlRef;

        @Override
        public final void handleMessage(Message msg) {
            PDFViewCtrl ctrl = ctrlRef.get();
            if (ctrl != null && ctrl.regionListeners != null) {
                if (msg.obj instanceof Vector) {

                    int page_num = ((Integer) ((Vector) msg.obj).elementAt(0));
                    int[] argb8888 = ((int[]) ((Vector) msg.obj).elementAt(1));
                    int buffer_width = ((Integer) ((Vector) msg.obj).elementAt(2));
                    int buffer_height = ((Integer) ((Vector) msg.obj).elementAt(3));
                    for (PageCallback pl : ctrl.regionListeners) {
                        pl.onPageRendered(page_num, argb8888, buffer_width, buffer_height);
                    }
                }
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
            PDFViewCtrl ctrl = ctrlRef.get();
            if (ctrl != null && ctrl.findTextOverlay != null) {
                // the search progress is polled, but not shown anywhere
                GetFindTextProgress(ctrl.nativeDocPtr);
            }
        }
    }

    public static final class PageChangeHandler extends Handler {

        public PageChangeHandler(PDFViewCtrl ctrl) {
            ctrlRef = new WeakReference<>(ctrl);
        }

        public final WeakReference<PDFViewCtrl> ctrlRef;

        @Override
        public final void handleMessage(Message msg) {
            PDFViewCtrl ctrl = ctrlRef.get();
            if (ctrl != null && ctrl.pageChangeListeners !=null) {
                ctrl.currentPageIdx = ctrl.getCurrentPage();

                if (ctrl.firstVisiblePage == ctrl.currentPageIdx
                        && ctrl.layoutMode != ScrollState.BEGIN && ctrl.layoutMode != ScrollState.END) {
                    return;
                }
                if(ctrl.layoutMode ==ScrollState.SILENT && ctrl.firstVisiblePage != ctrl.currentPageIdx){
                    ctrl.layoutMode = ScrollState.END;
                }
                int old_page = ctrl.firstVisiblePage;
                ctrl.firstVisiblePage = ctrl.currentPageIdx;
                if(ctrl.layoutMode == ScrollState.BEGIN){
                    for(PageChangeListener pl:ctrl.pageChangeListeners){
                        pl.onPageChanged(old_page,old_page,ScrollState.BEGIN);
                    }
                    ctrl.layoutMode = ScrollState.ONGOING;
                } else if(ctrl.layoutMode == ScrollState.ONGOING) {
                    for(PageChangeListener pl:ctrl.pageChangeListeners){
                        pl.onPageChanged(old_page,ctrl.currentPageIdx,ScrollState.ONGOING);
                    }
                } else if(ctrl.layoutMode == ScrollState.END) {
                    ctrl.layoutMode = ScrollState.SILENT;
                    for(PageChangeListener pl:ctrl.pageChangeListeners){
                        pl.onPageChanged(ctrl.currentPageIdx,ctrl.currentPageIdx,ScrollState.END);
                    }
                }

            }
        }
    }

    public static final class FindTextResultHandler extends Handler {

        public FindTextResultHandler(PDFViewCtrl ctrl) {
            ctrlRef = new WeakReference<>(ctrl);
        }

        public final WeakReference<PDFViewCtrl> ctrlRef;

        @Override
        public final void handleMessage(Message msg) {
            PDFViewCtrl ctrl = ctrlRef.get();
            if (ctrl != null) {
                if(msg.obj instanceof Vector) {
                    boolean result = ((Boolean) ((Vector) msg.obj).elementAt(0));
                    Selection selection = ((Selection) ((Vector) msg.obj).elementAt(1));

                    synchronized (ctrlRef.get()) {
                        ctrl.cachedPageBox--;
                    }

                    if (ctrl.renderThread != null)
                        ctrl.renderThread.interrupt();

                    ctrl.cacheHandler2.removeMessages(0);
                    if (result) {
                        SelectBySelection(ctrl.nativeDocPtr, selection.handle);
                        if (!ctrl.isContinuousMode(ctrl.pagePresentationMode))
                            ctrl.updatePageLayout();
                        ctrl.scrollTo(ctrl.getScrollXInt(), ctrl.getScrollYInt());
                        ctrl.invalidate();

                        if (ctrl.findTextOverlay != null)
                            ((FindTextOverlay) ctrl.findTextOverlay).onFindTextResult(FindTextResult.FOUND);
                    } else {
                        boolean canceled = false;
                        boolean invalid = false;
                        synchronized (this) {
                            if (ctrl.findCanceled) {
                                ctrl.findCanceled = false;
                                canceled = true;
                            }
                            if (ctrl.findInvalid) {
                                ctrl.findInvalid = false;
                                invalid = true;
                            }
                        }
                        if (ctrl.findTextOverlay != null) {
                            if (canceled) {
                                ((FindTextOverlay) ctrl.findTextOverlay).onFindTextResult(FindTextResult.CANCELED);
                            } else if (invalid) {
                                ((FindTextOverlay) ctrl.findTextOverlay).onFindTextResult(FindTextResult.INVALID_INPUT);
                            } else
                                ((FindTextOverlay) ctrl.findTextOverlay).onFindTextResult(FindTextResult.NOT_FOUND);
                        }
                    }
                }
            }
        }
    }

    public static final class DownloaderEventHandler extends Handler {

        public DownloaderEventHandler(PDFViewCtrl ctrl) {
            ctrlRef = new WeakReference<>(ctrl);
        }

        public final WeakReference<PDFViewCtrl> ctrlRef;

        @Override
        public final void handleMessage(Message msg) {
            PDFViewCtrl ctrl = ctrlRef.get();
            if (ctrl != null) {
                if (msg.obj instanceof Vector) {
                    ConversionStatus2 code = ConversionStatus2.BY_CODE.get((Integer) (((Vector) msg.obj).elementAt(0)));
                    Long docId = (Long) ((Vector) msg.obj).elementAt(1);
                    Integer pageNum = (Integer) ((Vector) msg.obj).elementAt(2);
                    Integer max = (Integer) ((Vector) msg.obj).elementAt(3);
                    String message = (String) ((Vector) msg.obj).elementAt(4);
                    int convSeq = (int)(((Integer) ((Vector) msg.obj).elementAt(5)));


                    if (convSeq != ctrl.conversionSeq) {
                        Log.i("UNIVERSAL", "Got Event for conversion but sequence number doesn't match");
                        return;
                    }

                    // events other than failures must belong to the current document
                    if (code != ConversionStatus2.FAILED) {
                        boolean correctDoc = false;
                        try {
                            correctDoc = DownloaderIsCorrectDoc(ctrl.nativeDocPtr, docId);
                        } catch (Exception e) {}
                        if (!correctDoc)
                            return;
                    }

                    if (code == ConversionStatus2.PAGE) {
                        ctrl.downloadQueue.requestQueue.add(new PageBitmapHelper.PageRequest(docId, pageNum, max));

                        if (!ctrl.pageStepper.isScrollPending && !ctrl.findPending)
                            ctrl.downloadQueue.processQueue();

                        if (ctrl.downloadQueue.conversion == null) {
                            ctrl.currentCanvasId++;
                            if (ctrl.currentCanvasId > ctrl.maxPage) {
                                ctrl.currentCanvasId = ctrl.maxPage;
                            }
                        }
                    } else if (code == ConversionStatus2.THUMB) {
                        try {
                            DownloaderUpdateThumb(ctrl.nativeDocPtr, docId, pageNum, max);
                        } catch (Exception e) {
                        }
                    } else if (code == ConversionStatus2.OUTLINE) {
                        try {
                            DownloaderUpdateOutline(ctrl.nativeDocPtr, docId);
                        } catch (Exception e) {
                        }
                    } else if (code == ConversionStatus2.FINISHED) {
                        ctrl.downloadQueue.activeDocId = docId;

                        if (!ctrl.pageStepper.isScrollPending && !ctrl.findPending)
                            ctrl.downloadQueue.finishQueue();
                    } else if (code == ConversionStatus2.FAILED) {
                        if (ctrl.downloadQueue.conversion != null) {
                            ctrl.downloadQueue.hideProgress();
                            if (ctrl.downloadListeners != null) {
                                for (ConversionProgressListener pl : ctrl.downloadListeners) {
                                    pl.onConversionEvent(ConversionStatus.FAILED,0);
                                }
                            }
                        }
                    } else if (code == ConversionStatus2.OPENED) {
                        try {
                            DownloaderOpened(ctrl.nativeDocPtr, docId);
                        }catch(Exception ex){}

                        try {
                            PDFDoc doc = ctrl.pdfDoc;
                            if (doc == null)
                                doc = new PDFDoc(docId);

                            ctrl.setDocHelper(doc, true);
                            if (ctrl.pdfDoc == null) {
                                throw new PDFNetException("Unknown", 0L, "com.soldebex.pdf.PDFViewCtrl", "openURL()", "openURL(): unknow error, missing password?");
                            }

                            ctrl.maxPage = ctrl.getPageCount();
                        } catch (PDFNetException e) {
                            e.printStackTrace();
                        }
                    }

                    if (code == ConversionStatus2.FINISHED || code == ConversionStatus2.FAILED)
                        ctrl.docOpen = false;

                    if (ctrl.downloadQueue.conversion == null) {
                        if (code == ConversionStatus2.PAGE ||
                            code == ConversionStatus2.FINISHED ||
                            code == ConversionStatus2.NAMED_DESTS ||
                            code == ConversionStatus2.THUMB ||
                            code == ConversionStatus2.OUTLINE ||
                            code == ConversionStatus2.FAILED)
                        {
                            if (ctrl.downloadEventListeners != null)
                                for (DocumentDownloadListener pl : ctrl.downloadEventListeners) {
                                    pl.onDocumentDownload(code, pageNum, ctrl.currentCanvasId, ctrl.maxPage, message);
                                }

                            if (ctrl.renderListener != null) {
                                ctrl.renderListener.onDocumentDownloadEvent(code, pageNum, ctrl.currentCanvasId, ctrl.maxPage, message);
                            }
                        }

                        if (!ctrl.zoomHandler.hasMessages(0))
                            ctrl.zoomHandler.sendEmptyMessageDelayed(0, 200L);
                    }
                }
            }
        }
    }

    public interface ActionTask {
        void run();
    }

    public interface ViewListener {}

    public interface CanvasSizeChangeListener {
        void onCanvasSizeChanged();
    }

    public interface TextCallback {
        void onText(String text);
    }

    public enum LimitMode {
        ABSOLUTE(1),
        RELATIVE(2),
        NONE(3);

        LimitMode(int value) {}
    }

    public enum TextSelectionMode {
        STRUCTURAL(0),
        RECTANGULAR(1);

        public final int value;

        TextSelectionMode(int value) {
            this.value = value;
        }
    }

    public enum SearchResult {
        NOT_FOUND(0),
        FOUND(1),
        CANCELED(-1),
        INVALID_INPUT(2);

        SearchResult(int value) {}
    }

    /**
     * Enum to obtain various presentation modes for PDFViewCtrl.
     */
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

        /**
         * The initial capacity of 7 is only a hint. SparseArray grows to hold all nine entries.
         */
        public static SparseArray<PagePresentationMode> valueMap = new SparseArray<PagePresentationMode>(7);

        static {
            for (PagePresentationMode type : PagePresentationMode.values()) {
                valueMap.put(type.value, type);
            }
        }

        /**
         * Returns the page presentation mode for the specified value.
         *
         * @param value The value that has a display mode associated with it.
         *
         * @return The page presentation mode.
         */
        public static PagePresentationMode fromValue(int value) {
            // Returns null for any value without a mode, so callers must check the result.
            return valueMap.get(value);
        }

        public final int value;

        PagePresentationMode(int value) {
            this.value = value;
        }
    }

    public class RenderCallback {

    /**
     * Tile types as the renderer reports them. Only LOW_RES_PREVIEW is routed to thumbnails. The
     * others are stored as page tiles.
     */
    public static final int TILE_TYPE_FINAL_RENDER = 0;
    public static final int TILE_TYPE_PROGRESSIVE_RENDER = 1;
    public static final int TILE_TYPE_OFFSCREEN_RENDER = 2;
    public static final int TILE_TYPE_LOW_RES_PREVIEW = 3;

    /**
     * Values 0x01 to 0x04 carry drawable content. Values from 0x80 up are control operations
     * without pixels.
     */
    public static final int ANNOT_OPERATION_NORMAL_ANNOT_BITMAP = 0x01;
    public static final int ANNOT_OPERATION_MULT_BLEND_ANNOT_BITMAP = 0x02;
    public static final int ANNOT_OPERATION_NORMAL_ANNOT_VECTOR = 0x03;
    public static final int ANNOT_OPERATION_MULT_BLEND_ANNOT_VECTOR = 0x04;

    public static final int ANNOT_OPERATION_RESIZE_ANNOT_BITMAP = 0x80;
    public static final int ANNOT_OPERATION_REMOVE_ANNOT_BITMAP = 0x81;
    public static final int ANNOT_OPERATION_CLEAR_ALL_ANNOT_BITMAPS = 0x82;
    public static final int ANNOT_OPERATION_ANNOT_RENDERS_COMPLETE = 0x83;
    public static final int ANNOT_OPERATION_REINDEX_ANNOT_BITMAP = 0x84;

        @SuppressLint("DefaultLocale")
        private void DeluxeCreateTileProc(PDFViewCtrl ctrl, int[] buffer, int width, int height, int stride, int pageNumber, long offsetX, long offsetY, int tileId, int x, int y, int pageKey, int pendingTiles, int tileType, int sequence) {

            // While memory pressure is flagged, every tile is discarded before any bitmap is
            // allocated.
            if (PDFViewCtrl.this.isAnimating2) {
                if (PDFViewCtrl.debugLogging) {
                    PDFViewCtrl.logMessage(4, String.format("Ignore Tile %d due to out of memory", tileId), PDFViewCtrl.getCallerLine(false));
                } else {
                    Log.e("PDFNet", String.format("Ignore Tile %d due to out of memory", tileId));
                }
                return;
            }

            // With the draw cache in use, full-resolution tiles for pages from currentPage3 to
            // lastVisiblePage2 are not stored. Thumbnails still pass through.
            if (PDFViewCtrl.this.shouldUseDrawCache() && tileType != TILE_TYPE_LOW_RES_PREVIEW && (pageNumber >= PDFViewCtrl.this.currentPage3 && pageNumber <= PDFViewCtrl.this.lastVisiblePage2)) {
                return;
            }

            // An empty buffer means the native side could not allocate. The control is asked to
            // purge and refresh instead.
            if (buffer == null || buffer.length == 0) {
                if (PDFViewCtrl.debugLogging) {
                    PDFViewCtrl.logMessage(4, String.format("Null buffer, will invoke purge memory", tileId), PDFViewCtrl.getCallerLine(false));
                } else {
                    Log.e("PDFNet", "not enough memory to allocate the bitmap");
                }
                PDFViewCtrl.this.renderHandler.postUpdate();
                return;
            }

            // A pooled bitmap of the same size is reused when one is available. A new one is
            // allocated only if the pool returns null.
            Bitmap tile = Pools.BitmapPool.instance.obtain(width, height);
            if (tile == null) {
                try {
                    tile = Bitmap.createBitmap(buffer, width, height, Bitmap.Config.ARGB_8888);
                } catch (OutOfMemoryError e) {
                    if (PDFViewCtrl.debugLogging) {
                        PDFViewCtrl.logMessage(4, "Can't create bitmap due to out of memory:" + tileId, PDFViewCtrl.getCallerLine(false));
                    } else {
                        Log.e("PDFNet", "Can't create bitmap due to out of memory:" + tileId);
                    }
                    PDFViewCtrl.this.renderHandler.postUpdate();
                    return;
                }
            } else {
                // The row stride given to setPixels is width, not the stride argument, so the
                // buffer is read as tightly packed rows.
                tile.setPixels(buffer, 0, width, 0, 0, width, height);
            }

            Rect mediaBox = null;
            Rect cropBox = null;
            // Thumbnails need the page's media and crop boxes. These are read under the document
            // read lock.
            if (tileType == TILE_TYPE_LOW_RES_PREVIEW) {
                boolean docLocked = false;
                try {
                    mediaBox = new Rect();
                    cropBox = new Rect();

                    PDFViewCtrl.this.lockDocRead();
                    // The flag ensures unlockRead runs only when the lock was actually taken.
                    docLocked = true;

                    Page page = PDFViewCtrl.this.getDoc().f(pageNumber);
                    mediaBox = page.f();
                    cropBox = page.d(PDFViewCtrl.this.getPageBox());
                } catch (Exception e) {
                    // keep whatever boxes were obtained
                } finally {
                    if (docLocked) {
                        PDFViewCtrl.this.unlockRead();
                    }
                }
            }

            // renderLock2 guards the tile manager. Every path below releases it in the finally
            // block.
            PDFViewCtrl.this.renderLock2.lock();

            if (PDFViewCtrl.debugTiles) {
                Log.i("TILES", String.format("Got tile: page %d - id %d - sequence %d", pageNumber, tileId, sequence));
            }

            // the first tile received sets the base sequence
            TileManager manager = PDFViewCtrl.this.tileManager;
            if (!manager.hasBaseSequence) {
                manager.hasBaseSequence = true;
                // The first tile sets the base one below its own sequence. For example, a first
                // sequence of 5 gives a base of 4, so sequence 5 itself counts as valid.
                manager.baseSequence = sequence - 1;
            }

            try {
                if (tileType != TILE_TYPE_LOW_RES_PREVIEW) {
                    // A page entry in the tile manager is created on demand the first time a tile
                    // for that pageKey arrives.
                    if (PDFViewCtrl.this.tileManager.pages.get(pageKey) == null) {
                        PDFViewCtrl.this.tileManager.createPage(pageKey);
                    }

                    // Whatever type arrived, the tile is stored as a final render.
                    PDFViewCtrl.this.tileManager.addTile(tileId, pageNumber, offsetX, offsetY, x, y, width, height, tile, null, sequence, PDFViewCtrl.RenderCallback.TILE_TYPE_FINAL_RENDER, false, -1);
                } else {
                    PDFViewCtrl.this.docRef.setThumbnail(pageNumber, tile, mediaBox, cropBox);
                    if (PDFViewCtrl.debugTiles) {
                        Log.d(TAG, "received thumbnails for page: " + pageNumber);
                    }
                }
            } catch (Exception ex) {
                if (PDFViewCtrl.debugTiles) {
                    ex.printStackTrace();
                }
            } catch (OutOfMemoryError e) {
                if (PDFViewCtrl.debugLogging) {
                    PDFViewCtrl.logMessage(4, "Will invoke purge memory when batch of tiles is done", PDFViewCtrl.getCallerLine(false));
                } else {
                    Log.e("PDFNet", "Will invoke purge memory when batch of tiles is done");
                }
                PDFViewCtrl.this.renderHandler.postUpdate();
            }
            finally {
                PDFViewCtrl.this.renderLock2.unlock();
            }

            if (tileType == TILE_TYPE_LOW_RES_PREVIEW) {
                PDFViewCtrl.this.postInvalidate();
            } else if (pendingTiles == 0) {
                // renderLock3 is held while dirtyRects and pageNumbers change together.
                PDFViewCtrl.this.renderLock3.lock();
                try {
                    PDFViewCtrl.this.hasPages = true;
                    android.graphics.Rect cur = PDFViewCtrl.this.dirtyRects.get(pageNumber);
                    if (cur != null) {
                        // While page layout is unfinished, the dirty rect is kept and the page is
                        // queued in pageNumbers to be handled later.
                        if (PDFViewCtrl.this.pageLayoutInfo != null && !PDFViewCtrl.this.pageLayoutInfo.finished) {
                            PDFViewCtrl.this.pageNumbers.add(pageNumber);
                        } else {
                            // Otherwise the rect goes back to RectPool before its entry is
                            // removed. Once no dirty rects remain, the queue is cleared as well.
                            RectPool.instance.release(cur);
                            PDFViewCtrl.this.dirtyRects.remove(pageNumber);
                            if (PDFViewCtrl.this.dirtyRects.size() == 0) {
                                PDFViewCtrl.this.pageNumbers.clear();
                            }
                        }
                    }
                } finally {
                    PDFViewCtrl.this.renderLock3.unlock();
                }

                // Message 1 tells the listener that rendering has finished. Progressive and
                // off-screen batches only request a render and a redraw.
                if (tileType == TILE_TYPE_FINAL_RENDER)
                    PDFViewCtrl.this.zoomHandler.sendEmptyMessage(1);
                PDFViewCtrl.this.postInvalidate();
            }

            // Memory figures are gathered only when debug logging or tile debugging is on. The
            // values are converted to MB by dividing by 1048576.
            if (PDFViewCtrl.debugLogging || PDFViewCtrl.debugTiles) {
                ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
                ActivityManager activityManager = (ActivityManager) PDFViewCtrl.this.getContext().getSystemService(Activity.ACTIVITY_SERVICE);
                if (activityManager !=  null) {
                    activityManager.getMemoryInfo(mi);
                    if (PDFViewCtrl.debugLogging) {
                        PDFViewCtrl.logMessage(1,
                                new StringBuilder().append("available memory size: ").append(mi.availMem / 1048576L)
                                        .append("MB, native heap allocated size: ").append(android.os.Debug.getNativeHeapAllocatedSize() / 1048576L)
                                        .append("MB").toString(),
                                PDFViewCtrl.getCallerLine(false));
                    }
                }
                if (PDFViewCtrl.debugTiles) {
                    Log.v("MemorySize", "available memory size: " + mi.availMem / 1048576L + "MB");
                    Log.v("MemorySize", "native heap allocated size: " + android.os.Debug.getNativeHeapAllocatedSize() / 1048576L + "MB");
                }
            }

        }

        @SuppressLint("DefaultLocale")
        private void AnnotBitmapProc(PDFViewCtrl ctrl, int operation, int[] buffer, int width, int height, int stride, int pageNumber, int annotIndex, long key, long x, long y, int offsetX, int offsetY, int layer, int sequence)
        {
            if (debugTiles)
            {
                Log.d("annotlayer", "operation: " + operation);
                Log.d("annotlayer", String.format("w: %d, h: %d, pg: %d" , width, height, pageNumber));
                Log.d("annotlayer", String.format("annot_index %d, key %d, x: %d, y: %d, xOff: %d, yOff: %d", annotIndex, key, x, y, offsetX, offsetY));
            }

            if (operation == ANNOT_OPERATION_RESIZE_ANNOT_BITMAP)
            {
                // Resize and reindex messages from an outdated render sequence are ignored.
                if (!PDFViewCtrl.this.tileManager.isSequenceValid(sequence))
                    return;
                PDFViewCtrl.this.renderLock2.lock();
                try {
                    // x and y arrive as long and are cast to int here.
                    PDFViewCtrl.this.tileManager.updateTile(key, pageNumber, offsetX, offsetY, (int) x, (int) y, width, height);
                } catch (Exception ex)
                {
                    if (debugTiles)
                        ex.printStackTrace();
                    return;
                } finally {
                    PDFViewCtrl.this.renderLock2.unlock();
                }
                return;
            }
            else if (operation == ANNOT_OPERATION_REINDEX_ANNOT_BITMAP)
            {
                if (!PDFViewCtrl.this.tileManager.isSequenceValid(sequence))
                    return;
                PDFViewCtrl.this.renderLock2.lock();
                try {
                    TileManager manager = PDFViewCtrl.this.tileManager;
                    // A negative page or key means there is nothing to reindex.
                    if (pageNumber >= 0 && key >= 0L) {
                        TileEntry entry = manager.findTile(pageNumber, key, 1);
                        if (entry != null) {
                            // For this operation the width argument carries the new index.
                            entry.index = width;
                            // The entry is put back into the map after its index changes, so the
                            // map reflects the updated entry.
                            manager.getTileMap(pageNumber, 1).tiles.put(entry, entry);
                        }
                    }
                } catch (Exception ex)
                {
                    if (debugTiles)
                        ex.printStackTrace();
                    return;
                } finally {
                    PDFViewCtrl.this.renderLock2.unlock();
                }
                return;
            }
            else if (operation == ANNOT_OPERATION_REMOVE_ANNOT_BITMAP )
            {
                removeTileProc(-1, key, pageNumber, sequence, 1);
                return;
            }
            else if (operation == ANNOT_OPERATION_CLEAR_ALL_ANNOT_BITMAPS)
            {
                // Passing -1 for the tile, key and page makes this remove all annotation bitmaps.
                removeTileProc(-1, -1L, -1, sequence, 1);
                return;
            }
            else if (operation == ANNOT_OPERATION_ANNOT_RENDERS_COMPLETE)
            {
                // Message 0 only requests a render. It does not report rendering as finished.
                PDFViewCtrl.this.zoomHandler.sendEmptyMessage(0);
                PDFViewCtrl.this.postInvalidate();
                return;
            }

            if (PDFViewCtrl.this.isAnimating2) {
                if (PDFViewCtrl.debugLogging) {
                    PDFViewCtrl.logMessage(4, String.format("Ignore annotation %d due to out of memory", annotIndex), PDFViewCtrl.getCallerLine(false));
                } else {
                    Log.e("PDFNet", String.format("Ignore annotation %d due to out of memory", annotIndex));
                }
                return;
            }

            if (PDFViewCtrl.this.shouldUseDrawCache() && (pageNumber >= PDFViewCtrl.this.currentPage3 && pageNumber <= PDFViewCtrl.this.lastVisiblePage2)) {
                return;
            }

            if (buffer == null || buffer.length == 0) {
                if (PDFViewCtrl.debugLogging) {
                    PDFViewCtrl.logMessage(4, String.format("Null buffer, will invoke purge memory", annotIndex), PDFViewCtrl.getCallerLine(false));
                } else {
                    Log.e("PDFNet", "not enough memory to allocate the bitmap");
                }
                PDFViewCtrl.this.renderHandler.postUpdate();
                return;
            }
            AnnotPainter p = null;
            Bitmap tile = null;

            // Bitmap operations copy pixels into a pooled or new bitmap. The bounds are the offset
            // rectangle, rounded to the nearest pixel. For example, an offset of (10, 4) with a
            // 20x8 bitmap gives the bounds (10, 4, 30, 12).
            if (operation == 1|| operation == 2 ) // NORMAL_ANNOT_BITMAP or MULT_BLEND_ANNOT_BITMAP
            {
                tile = Pools.BitmapPool.instance.obtain(width, height);
                if (tile == null)
                {
                    try {
                        tile = Bitmap.createBitmap(buffer, width, height, Bitmap.Config.ARGB_8888);
                    } catch (OutOfMemoryError e) {
                        if (PDFViewCtrl.debugLogging) {
                            PDFViewCtrl.logMessage(4, "Can't create bitmap due to out of memory:" + annotIndex, PDFViewCtrl.getCallerLine(false));
                        } else {
                            Log.e("PDFNet", "Can't create bitmap due to out of memory:" + annotIndex);
                        }
                        PDFViewCtrl.this.renderHandler.postUpdate();
                        return;
                    }
                }
                else
                {
                    tile.setPixels(buffer, 0, width, 0, 0, width, height);
                }
                p = new AnnotPainter(tile);

                double clipx = offsetX;
                double clipy = offsetY;
                double clipw = offsetX + width;
                double cliph = offsetY + height;

                p.bounds = new android.graphics.Rect((int)(clipx + 0.5), (int)(clipy + 0.5), (int)(clipw + 0.5), (int)(cliph + 0.5));
            }
            else if (operation == 3|| operation == 4 ) // NORMAL_ANNOT_VECTOR or MULT_BLEND_ANNOT_VECTOR
            {
                // Vector operations keep the raw buffer with no bitmap. In this branch the bounds
                // run from (x, y) to (x + offsetX, y + offsetY).
                p = new AnnotPainter(buffer);
                p.setMultBlend(operation == 4);
                p.bounds = new android.graphics.Rect((int) x, (int) y, (int) (offsetX + x), (int) (offsetY + y));
            }

            PDFViewCtrl.this.renderLock2.lock();

            if (debugTiles) {
                Log.i("annotlayer", String.format("Got tile: page %d - index %d - sequence %d", pageNumber, annotIndex, sequence));
            }

            try
            {
                Log.d("annotlayer", "addTile core w: " + width + " h:" + height);
                // Operations outside 1 to 4 reach this point with both the bitmap and the painter
                // null. The mult-blend flag is set for operations 2 and 4.
                PDFViewCtrl.this.tileManager.addTile(key, pageNumber, offsetX, offsetY, (int) x, (int) y, width, height, tile, p, sequence, 1, operation == ANNOT_OPERATION_MULT_BLEND_ANNOT_BITMAP || operation == ANNOT_OPERATION_MULT_BLEND_ANNOT_VECTOR, annotIndex);
            }
            catch (Exception ex)
            {
                if (PDFViewCtrl.debugTiles)
                    ex.printStackTrace();
            }
            catch (OutOfMemoryError e)
            {
                if (PDFViewCtrl.debugLogging) {
                    PDFViewCtrl.logMessage(4, "Will invoke purge memory when batch of tiles is done", PDFViewCtrl.getCallerLine(false));
                } else {
                    Log.e("PDFNet", "Will invoke purge memory when batch of tiles is done");
                }
                PDFViewCtrl.this.renderHandler.postUpdate();
            }
            finally
            {
                PDFViewCtrl.this.renderLock2.unlock();
            }

            // The listener is read into a local once, so a concurrent change cannot null it
            // between the check and the call.
            PageViewListener listener = PDFViewCtrl.this.renderListener;
            if (null != listener)
            {
                listener.onAnnotPainterUpdated(pageNumber, key, AnnotPainter.getPainterData(p));
            }
        }

        // url downloader callback
        private void PartDownloadedProcCallback(final int status, final long handle, final int part_num, final int obj_size,
                                                final String message, final PDFViewCtrl ctrl) {
            Thread.yield();
            Message msg = new Message();
            msg.setTarget(cacheHandler);
            Vector v = new Vector();
            v.add(status);
            v.add(handle);
            v.add(part_num);
            v.add(obj_size);
            v.add(message);
            // The conversion sequence is captured at callback time so the handler can tell results
            // of an earlier conversion apart from current ones.
            v.add(conversionSeq);
            msg.obj = v;
            msg.sendToTarget();
        }

        // thumbnail async handler
        private void ThumbAsyncHandlerProc(final int pageNum, final boolean success,
                                           final int[] data, final int width,
                                           final int height) {
            Thread.yield();
            Message msg = new Message();
            msg.setTarget(scrollEndHandler);
            // Failed thumbnails send no message at all; the handler only ever sees successful
            // renders.
            if (success) {
                Vector v = new Vector();
                v.add(pageNum);
                v.add(data);
                v.add(width);
                v.add(height);
                msg.obj = v;
                msg.sendToTarget();
            }
        }

        private void ErrorReportProcCallback(final String error_message) {
            Thread.yield();
            Message msg = new Message();
            msg.setTarget(errorHandler);
            Vector v = new Vector();
            v.add(error_message);
            msg.obj = v;
            msg.sendToTarget();
        }

        // action completed callback
        private void DoActionCompletedCallback(final PDFViewCtrl ctrl, long action_frame) {
            Thread.yield();
            Action a = new Action(action_frame, null);
            Message msg = new Message();
            msg.setTarget(actionHandler);
            Vector v = new Vector();
            v.add(a);
            msg.obj = v;
            msg.sendToTarget();
        }

        private void OnRequestRenderInWorkerThreadCallback() {
        }

        private void RenderBegin(final PDFViewCtrl ctrl, boolean full_render_pass) {
            // Any pending periodic refresh is replaced, so at most one is queued, delayed by
            // autoRefreshDelay milliseconds.
            periodicHandler.removeMessages(0);
            periodicHandler.sendEmptyMessageDelayed(0, autoRefreshDelay);

            // Listener updates are posted only for full render passes: message 0 marks the start,
            // message 1 the end.
            if (full_render_pass && modeListener != null) {
                handlerUpdate.sendEmptyMessage(0);
            }
        }

        private void RenderEnd(boolean full_render_pass) {
            periodicHandler.removeMessages(0); // may have been set from render begin callback

            if (full_render_pass && modeListener != null) {
                handlerUpdate.sendEmptyMessage(1);
            }
        }

        // Find text result handler
        private void FindTextProcCallback(final boolean found, long found_str_handle) {
            Thread.yield();
            Message msg = new Message();
            msg.setTarget(findTextHandler);
            Vector v = new Vector();
            v.add((Boolean)found);
            v.add(new Selection(found_str_handle, PDFViewCtrl.this));
            msg.obj = v;
            msg.sendToTarget();
        }

        // tile creation callback; nothing to do here
        private void CreateTileProc(PDFViewCtrl ctrl, final int[] tile_info, int tile_parts,
                                    int pageNumber, int first_tile_width, int pageWidth, int pageHeight,
                                    long stompsize, boolean isPageThumb, boolean isThumb, int mode,
                                    boolean pageCompleted, int tile_x_offset, int tile_y_offset,
                                    int tile_width_correction, int tile_height_correction, int page_depth, int render_depth) {
        }

        // reports the bytes available for tiles
        private long GetAvailableTileBytes() {
            return getAvailableHeapSize(PDFViewCtrl.this);
        }

        // remove page / remove tile id / thumb cleanup proc
        private void RemoveTileProc(int pageNumber, long tileId, int tileSize, int remove_all) {
            removeTileProc(pageNumber, tileId, tileSize, remove_all, 0);
        }

        private void removeTileProc(int pageNumber, long tileId, int tileSize, int remove_all, int mode) {
            // The lock is taken before the mode check, so the early return for an invalid sequence
            // must unlock itself; all later paths unlock in finally.
            renderLock2.lock();
            // Mode 0 marks a removal as pending and records its sequence; mode 1 proceeds only
            // while that sequence is still valid.
            if (mode == 0) {
                tileManager.removalPending = true;
                tileManager.removalSequence = remove_all;
            } else if (mode == 1 && !tileManager.isSequenceValid(remove_all)) {
                renderLock2.unlock();
                return;
            }
            try {
                // A positive tileSize with a non-positive tileId names a thumbnail; tileSize is
                // then used as the thumbnail key, not as a size.
                if (tileSize > 0 && tileId <= 0) { // remove a thumbnail by id
                    DocTask doc_t = docRef;
                    ThumbnailEntry part = doc_t.thumbs.get(tileSize);
                    if (part != null) {
                        // The bitmap goes back to the shared pool before the entry is dropped from
                        // the map, so it can be reused.
                        BitmapCache.BitmapPool.instance.recycle(part.bitmap);
                    }

                    doc_t.thumbs.remove(tileSize);
                    if (debugTiles) {
                        Log.i("TILES", String.format("Removing thumb - id %d, thumb count %d, doc %s", tileSize, docRef.thumbs.size(), pdfDoc.getDocumentName()));
                    }
                } else if (tileManager.isCacheEmpty(mode)) {
                    return;

                // delete all tiles
                } else if (pageNumber < 0 && tileId < 0) {
                    if (debugTiles) {
                        Log.i("TILES", String.format("Removing all tiles - sequence %d, doc %s", remove_all, pdfDoc.getDocumentName()));
                    }
                    tileManager.clearTiles(mode);
                    // Only mode 1 records the sequence of the last full clear.
                    if (mode == 1) {
                        tileManager.clearedSequence = remove_all;
                    }

                // remove a single tile by id (thumb mode only)
                } else if (pageNumber < 0 && tileId >= 0 && tileSize > 0) {
                    if (mode == 1) {
                        tileManager.removeTile(tileSize, tileId, remove_all, mode);
                    }

                // remove all tiles of the listed pages
                } else if (pageNumber > 0 && tileId < 0) {

                    // The returned array holds 5 doubles per page, with the page number first; for
                    // example, 10 entries describe two pages, numbered at indices 0 and 5.
                    double[] page_rects = getPageRectsOnCanvas(PDFViewCtrl.this, pageNumber);
                    int count = page_rects.length;
                    for (int i = 0; i < count; i += 5) {
                        if (debugTiles) {
                            Log.i("TILES", String.format("Removing page %d - sequence %d, doc %s", (int) page_rects[i], remove_all, pdfDoc.getDocumentName()));
                        }
                        tileManager.removePageTiles((int) page_rects[i], mode);
                    }

                // remove a specific tile
                } else if (pageNumber >= 0 && tileId >= 0) {
                    tileManager.removeTile(tileSize, tileId, remove_all, mode);
                    if (debugTiles) {
                        int tileCount = 0;
                        // Counting tiles walks every page entry, so it runs only when debugTiles
                        // is set.
                        int pages = tileManager.pageTileMap.size();
                        for (int i = 0; i < pages; i++) {
                            int key = tileManager.pageTileMap.keyAt(i);
                            tileCount += tileManager.pageTileMap.get(key).tiles.size();
                        }
                        Log.i("TILES", String.format("Removing page %d - id %d, sequence %d, tile count %d, doc %s", tileSize, tileId, remove_all, tileCount, pdfDoc.getDocumentName()));
                    }
                }

            } catch (Exception e) {
                Log.e("TILES", "Error in remove tile proc!!!! " + e.toString());
            } finally {
                renderLock2.unlock();
            }
        }
    }

    public static class PrivateDownloader {
        // Performs the HTTP request described by the request dictionary and writes the result into the response dictionary.
        public static void partDownloadRequested(long requestHandle, long responseHandle) {
            // A zero handle for either dictionary means there is nothing to read or write, so the
            // call does nothing.
            if (requestHandle != 0L && responseHandle != 0L) {
                Boolean isGet = Boolean.FALSE;
                String errorMessage = "";
                HttpURLConnection connection = null;
                Obj request = Obj.create(requestHandle, null);
                Obj response = Obj.create(responseHandle, null);
                try {
                    Obj urlObj = Obj.create(Obj.FindObj(request.handle, "url"), request.refObj);
                    // Without a url entry nothing is written to the response and no connection is
                    // opened.
                    if (urlObj == null) {
                        return;
                    }
                    String url = urlObj.getAsString();
                    String method = Obj.create(Obj.FindObj(request.handle, "method"), request.refObj).getAsString();
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    if (method.equalsIgnoreCase("head")) {
                        connection.setRequestMethod("HEAD");
                    } else if (method.equalsIgnoreCase("get")) {
                        connection.setRequestMethod("GET");
                        isGet = Boolean.TRUE;
                    } else {
                        Obj.PutString(response.handle, "message", "Unsupported HTTP Method called");
                        return;
                    }
                    Obj headers = Obj.create(Obj.FindObj(request.handle, "headers"), request.refObj);
                    if (headers != null) {
                        DictIterator iterator = headers.getDictIterator();
                        while (iterator.hasNext()) {
                            connection.setRequestProperty(iterator.key().getName(), iterator.value().getAsString());
                            // The iterator is advanced through its native handle; without this
                            // call the loop would never end.
                            DictIterator.Next(iterator.handle);
                        }
                    }
                    int responseCode = connection.getResponseCode();
                    Obj.PutNumber(response.handle, "status", responseCode);
                    Obj responseHeaders = Obj.create(Obj.PutDict(response.handle, "headers"), response.refObj);
                    // Each header name maps to a single value, taken from getHeaderField, which
                    // yields the last value when a header repeats.
                    for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
                        String key = entry.getKey();
                        responseHeaders.putString(key, connection.getHeaderField(key));
                    }
                    // A body is read only for GET with 200 or 206; HEAD responses and other status
                    // codes carry headers and status only.
                    if (isGet && (responseCode == 200 || responseCode == 206)) {
                        int contentLength = connection.getContentLength();
                        byte[] body;
                        // A length of zero or -1 (unknown) falls back to reading the stream to its
                        // end.
                        if (contentLength > 0) {
                            body = readExactly(connection.getInputStream(), contentLength);
                        } else {
                            body = PDFViewCtrl.readAllBytes(connection.getInputStream());
                        }
                        if (body != null) {
                            Obj.PutString(response.handle, "response_body", body);
                            Obj.PutNumber(response.handle, "response_length", body.length);
                        }
                    }
                } catch (IOException e) {
                    if (connection != null) {
                        errorMessage = PDFViewCtrl.streamToString(connection.getErrorStream());
                        Log.e("PDFNet", errorMessage);
                    }
                } catch (Exception e) {
                    errorMessage = e.getMessage();
                    if (errorMessage != null) {
                        Log.e("PDFNet", errorMessage);
                    }
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                    try {
                        // Status 400 and the message are written only when some message was
                        // produced, so a successful call keeps the real HTTP status.
                        if (errorMessage != null && errorMessage.length() > 0) {
                            Obj.PutNumber(response.handle, "status", 400.0);
                            Obj.PutString(response.handle, "message", errorMessage);
                        }
                    } catch (Exception e) {
                        String message = e.getMessage();
                        if (message != null) {
                            Log.e("PDFNet", e.getMessage() + "\n" + message);
                        }
                    }
                }
            }
        }

        // Reads exactly the given number of bytes, growing the buffer only as data arrives.
        private static byte[] readExactly(InputStream in, int length) throws IOException {
            // The 8192-byte chunk caps each read, so an oversized Content-Length does not allocate
            // the whole body up front; the buffer only grows by what actually arrives.
            byte[] chunk = new byte[8192];
            ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, chunk.length));
            int remaining = length;
            while (remaining > 0) {
                int n = in.read(chunk, 0, Math.min(chunk.length, remaining));
                // A stream that ends before the advertised length is an error here, not a short
                // body; the EOFException is caught by the caller's IOException branch.
                if (n < 0) {
                    throw new EOFException();
                }
                out.write(chunk, 0, n);
                remaining -= n;
            }
            return out.toByteArray();
        }
    }

    public static class HttpRequestOptions {
        // storing web call options
        public Obj obj;
        public ObjSet objSet;

        /**
         * If creating the dictionary fails, the error is printed and obj and objSet may stay null.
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

    public class Selection {
        public long handle;

        public Selection(long handle, Object owner) {
            this.handle = handle;
        }

        public String getText() {
            return SelectionGetAsUnicode(handle);
        }

        /**
         * Gets the quads of the selection.
         *
         * @return The quads
         */
        public double[] getQuads() {
            return SelectionGetQuads(handle);
        }
    }

	/**
	 * Interface definition for callbacks to be invoked on document download events.
	 */
	public interface DocumentDownloadListener {
		/**
		 * @param status ConversionStatus2 is the current status for the download.
		 * @param pageno int Page number that the download is requesting.
		 * @param objnum int Object number that the download is requesting.
		 * @param genumm int Version number that the download is requesting.
		 * @param url String String format of the url.
		 */
		public void onDocumentDownload(ConversionStatus2 status, int pageno, int objnum, int genumm, String url);
	}

	/**
	 * Interface definition for callbacks to be invoked for a layout changes based on scroll event and zoom.
	 */
	public interface PageChangeListener {
		/**
		 * @param newPage current page number that is most visible on the screen.
		 */
		void onPageChanged(int oldPage, int newPage, ScrollState pageState);
	}

	public interface ThumbnailReceivedListener {
		void onThumbnailReceived(int page, int[] pixels, int width, int height);
	}

	public interface DocumentEventHandler {
	}

	/**
	 * Tracks download progress for the current document: a queue of page requests, the progress
	 * bar state and the busy flag. Holds the control only weakly.
	 */
	public static final class PageBitmapHelper {

		public DocumentConversion conversion = null;
		public int lastPage = -1;
		public Handler handler = new Handler();
		public Rect rect;
		public long activeDocId = 0;
		public boolean progressShown = false;
		public boolean progressVisible = false;
		public boolean busy = false;

		public static final class PageRequest {
			public PageRequest(long pageNumber, int objNum, int genNum) {
				this.pageNumber = pageNumber;
				this.objNum = objNum;
				this.genNum = genNum;
			}

			public long pageNumber;
			public int objNum;
			public int genNum;
		}

		public Queue<PageRequest> requestQueue = new LinkedList<PageRequest>();

		public final WeakReference<PDFViewCtrl> ctrlRef;

		/**
		 * If creating the rectangle fails, rect stays null and applyRect will fail when it is
		 * used.
		 */
		public PageBitmapHelper(PDFViewCtrl ctrl) {
			ctrlRef = new WeakReference<PDFViewCtrl>(ctrl);
			try {
				rect = new Rect();
			} catch (Exception e) {
			}
		}

		// Hands queued page data to the downloader in batches of up to 100 while the document is read-locked.
		public final void processQueue() {
			if (requestQueue.size() > 0) {

				// The control is held weakly so a pending re-post does not keep a closed view
				// alive; once it is gone, the queue is left as is.
				final PDFViewCtrl ctrl = ctrlRef.get();
				if (ctrl == null) {
					return;
				}
				boolean timeout = false;
				boolean locked = false;
				try {
					// Waits at most 50 ms for the read lock; if it is not taken, nothing is
					// dequeued and timeout stays false, so no retry is scheduled from this call.
					locked = ctrl.tryLockRead(50);
					if (locked) {
						int counter = 0;
						// Stop after 100 updates only when no conversion is attached; with a
						// conversion set, the whole queue is drained under one lock.
						while (requestQueue.size() > 0 && !(counter >= 100 && ctrl.downloadQueue.conversion == null)) {
							PageRequest q = requestQueue.remove();
							long p = q.pageNumber;
							int o = q.objNum;
							int g = q.genNum;

							try {
								// A failure on one request is swallowed so the rest of the batch
								// still goes through; the request is already removed and is not
								// retried.
								DownloaderUpdatePage(ctrl.nativeDocPtr, p, o, g);
							} catch (Exception e) {
							}
							++counter;
						}
						// Anything still queued means the batch limit was hit, so the rest is
						// handed over in a later pass.
						timeout = (requestQueue.size() > 0);
					}

				} catch (PDFNetException e) {
				} finally {
					// The lock is released only if it was taken, including when the loop throws.
					if (locked) {
						ctrl.unlockRead();
					}
				}

				if (timeout) {
					// Re-posting on the helper's handler, rather than looping, releases the read
					// lock between batches and lets other work run.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							processQueue();
						}
					}, 50);
				}

				// Progress listeners, canvas refresh and progress UI run after every pass, even
				// when the lock was not taken, so the page count reported may not have changed.
				int maxPage = ctrl.getPageCount();
				ctrl.maxPage = maxPage;
				if (ctrl.downloadListeners != null) {
					for (ConversionProgressListener listener : ctrl.downloadListeners) {
						listener.onConversionEvent(ConversionStatus.PROGRESS, maxPage);
					}
				}

				setBusy(false);

				// Marks every page up to the current count as seen; with 12 pages this becomes 13.
				lastPage = maxPage + 1;

				ctrl.refreshCanvasSize();
				ctrl.setHScrollPos(ctrl.getScrollXInt());
				ctrl.setVScrollPos(ctrl.getScrollYInt());

				// The floor zoom is recomputed from the current reference zoom because the page
				// count and canvas may have grown.
				ctrl.baseZoom = ctrl.getCurrentRefZoom();
				ctrl.baseZoomY = ctrl.clampFloorZoom(ctrl.baseZoom);
				ctrl.downloadQueue.showProgress();
				ctrl.requestRenderSafe();

				// Finishing happens only once the queue is empty; a pass that leaves work re-posts
				// itself instead.
				if (requestQueue.size() == 0) {
					finishQueue();
				}

				// Only one delayed message 0 is kept pending, so rapid passes do not pile up 200
				// ms notifications.
				if (!ctrl.zoomHandler.hasMessages(0)) {
					ctrl.zoomHandler.sendEmptyMessageDelayed(0, 200);
				}
			}
		}

		public static void applyRect(PageBitmapHelper helper, float x1, float y1, float x2, float y2) {
			if (!helper.canDownload()) {
				return;
			}
			// The rectangle is pushed only after showProgress has added the bar.
			if (helper.progressShown) {
				PDFViewCtrl ctrl = helper.ctrlRef.get();
				if (ctrl == null) {
					return;
				}
				try {
					helper.rect.set(x1, y1, x2, y2);
					((PdfViewHost) ctrl.pageViewHost).setProgressBarRect(helper.rect);
				} catch (PDFNetException e) {
				}
			}
		}

		public static void setProgressVisible(PageBitmapHelper helper, boolean set) {
			if (!helper.canDownload()) {
				return;
			}
			// Visibility is touched only when it actually changes, and progressVisible is updated
			// only when the control is still alive.
			if (helper.progressShown && (set != helper.progressVisible)) {
				PDFViewCtrl ctrl = helper.ctrlRef.get();
				if (ctrl == null) {
					return;
				}
				ProgressBar pb = ((PdfViewHost) ctrl.pageViewHost).progressBar;
				if (pb != null) {
					pb.setVisibility(set ? VISIBLE : INVISIBLE);
				}
				helper.progressVisible = set;
			}
		}

		/**
		 * Removes any old bar first, but progressShown is cleared only while a host exists, so
		 * without a host the early return below leaves the old state.
		 */
		public final void showProgress() {
			hideProgress();

			PDFViewCtrl ctrl = ctrlRef.get();
			if (ctrl == null) {
				return;
			}

			if (!canDownload() || progressShown) {
				return;
			}

			try {
				((PdfViewHost) ctrl.pageViewHost).addProgressBar();
				// The bar is added hidden; setProgressVisible shows it later.
				progressShown = true;
				ProgressBar pb = ((PdfViewHost) ctrl.pageViewHost).progressBar;
				if (pb != null) {
					pb.setVisibility(INVISIBLE);
				}
				progressVisible = false;

			} catch (PDFNetException e) {
			}
		}

		public final void hideProgress() {
			PDFViewCtrl ctrl = ctrlRef.get();
			if (ctrl == null) {
				return;
			}
			if (progressShown) {
				if (ctrl.pageViewHost != null) {
					PdfViewHost pdfViewHost = (PdfViewHost) ctrl.pageViewHost;
					ProgressBar pb = pdfViewHost.progressBar;
					if (pb != null) {
						ViewGroup top = pdfViewHost.containerView;
						if (top != null) {
							// The bar is removed only if it is still a child of the container,
							// because it may already have been detached.
							int pbCld = top.indexOfChild(pb);
							if (pbCld >= 0) {
								top.removeView(pdfViewHost.progressBar);
							}
						}
					}

					progressShown = false;
					progressVisible = false;
				}
			}
		}

		/**
		 * Runs once per document: activeDocId is reset to 0, so later calls do nothing until a new
		 * id is set.
		 */
		public final void finishQueue() {
			if (activeDocId != 0) {
				PDFViewCtrl ctrl = ctrlRef.get();
				if (ctrl == null) {
					return;
				}
				PDFViewCtrl.onDownloadFinished(ctrl, activeDocId);
				ctrl.downloadQueue.hideProgress();
				activeDocId = 0;
				setBusy(false);

				if (ctrl.downloadQueue.conversion != null) {
					if (ctrl.downloadListeners != null) {
						for (ConversionProgressListener listener : ctrl.downloadListeners) {
							// Listeners get FINISHED only when a conversion is attached; the page
							// count sent with it is always 0.
							listener.onConversionEvent(ConversionStatus.FINISHED, 0);
						}
					}
				}
			}
		}

		public final void setBusy(boolean set) {
			PDFViewCtrl ctrl = ctrlRef.get();
			if (ctrl == null) {
				return;
			}

			// Busy can be set only while downloading is active, and cleared only while a host
			// exists.
			if (canDownload() && set && !busy) {
				busy = true;
			} else if (!set && busy && ctrl.pageViewHost != null) {
				busy = false;
			}
		}

		/**
		 * Downloading counts as active only while a conversion reports status 1 and the control
		 * and its host are both present; every progress update is a no-op otherwise.
		 */
		public final boolean canDownload() {
			PDFViewCtrl ctrl = ctrlRef.get();
			return (conversion != null && conversion.getConversionStatus() == 1 &&
					ctrl != null && ctrl.pageViewHost != null);
		}
	}

	public enum ZoomLimitMode {
		ABSOLUTE(1),
		RELATIVE(2),
		NONE(3);

		ZoomLimitMode(int v) {
		}
	}

	public enum ScrollState {
		BEGIN(-1),
		ONGOING(0),
		END(1),
		/**
		 * SILENT shares the number 0 with ONGOING, so the number alone cannot tell them apart.
		 */
		SILENT(0);

		ScrollState(int v) {
		}
	}

	public enum ConversionStatus2 {
		PAGE(0),
		THUMB(1),
		NAMED_DESTS(2),
		OUTLINE(3),
		FINISHED(4),
		FAILED(5),
		OPENED(6);
		/**
		 * Filled once in the static block; a code with no status gives null on lookup.
		 */
		public static SparseArray<ConversionStatus2> BY_CODE;

		static {
			BY_CODE = new SparseArray<ConversionStatus2>(7);
			for (ConversionStatus2 status : ConversionStatus2.values()) {
				BY_CODE.put(status.value, status);
			}
		}

		public final int value;

		private ConversionStatus2(int code) {
			this.value = code;
		}
	}

	public interface PageViewListener {
		boolean isCreatingAnnotation();

		void onAnnotPainterUpdated(int page, long which, AnnotPainter painter);

		void onChangePointerIcon(PointerIcon pointerIcon);

		void onClose();

		void onConfigurationChanged(Configuration newConfig);

		void onControlReady();

		void onCustomEvent(Object event);

		void onDestroy();

		void onDocumentDownloadEvent(ConversionStatus2 status, int pageNum, int objNum, int genNum, String message);

		boolean onDoubleTap(MotionEvent e);

		void onDoubleTapEnd(MotionEvent e);

		boolean onDoubleTapEvent(MotionEvent e);

		void onDoubleTapZoomAnimationBegin();

		void onDoubleTapZoomAnimationEnd();

		boolean onDown(MotionEvent e);

		void onDraw(Canvas canvas, Matrix transform);

		boolean onDrawEdgeEffects(Canvas canvas, int width, int verticalOffset);

		boolean onFlingStop();

		boolean onGenericMotionEvent(MotionEvent event);

		boolean onKeyUp(int keyCode, KeyEvent event);

		void onLayout(boolean changed, int l, int t, int r, int b);

		boolean onLongPress(MotionEvent e);

		boolean onMove(MotionEvent e1, MotionEvent e2, float xDist, float yDist);

		void onPageTurning(int oldPage, int newPage);

		void onPause();

		boolean onPointerDown(MotionEvent e);

		void onPostSingleTapConfirmed();

		void onPullEdgeEffects(int whichEdge, float deltaDistance);

		void onReleaseEdgeEffects();

		void onRenderingFinished();

		void onResume();

		boolean onScale(float x, float y);

		boolean onScaleBegin(float x, float y);

		boolean onScaleEnd(float x, float y);

		void onScrollChanged(int l, int t, int oldl, int oldt);

		void onSetDoc();

		boolean onShowPress(MotionEvent e);

		boolean onSingleTapConfirmed(MotionEvent e);

		boolean onSingleTapUp(MotionEvent e);

		boolean onUp(MotionEvent e, GestureType priorEventMode);
	}

	public interface PageViewHost {
	}

}
