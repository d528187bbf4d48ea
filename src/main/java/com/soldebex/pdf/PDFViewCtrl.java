package com.soldebex.pdf;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;
import android.widget.OverScroller;
import com.soldebex.common.PDFNetException;

import app.viewer.render.DocumentRenderer;
import app.viewer.ui.LayoutState;
import app.viewer.ui.RenderHelper;
import app.viewer.ui.TileManager;
import app.viewer.ui.PdfViewHost;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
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
    public static final class ListenerEventHandler extends Handler {
        /**
         * Each handler keeps only a weak reference to the view so queued messages do not keep a
         * detached view alive; every handleMessage returns quietly once the view has been
         * collected.
         */
        public final WeakReference<PDFViewCtrl> ctrlRef;

        public ListenerEventHandler(PDFViewCtrl p) {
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
            ctrl.pageBitmapHelper.update();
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
    public CopyOnWriteArrayList<ConversionProgressListener> conversionListeners;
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
    public SparseArray<Rect> dirtyRects;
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
    public Rect contentRect;
    public Rect bitmapRect;
    public Rect pageArea;
    public Rect clipRect;
    public Rect tileRect;
    public Rect invalidRect;
    public Rect cutoutRect;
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
    public final RefreshHandler layoutHandler;
    public final RefreshHandler2 refreshHandler;
    public final FindTextHandler findTextHandler;
    public final ActionHandler actionHandler;
    public final PageChangeHandler tileHandler;
    public final StringMessageHandler errorHandler;
    public final FindTextResultHandler findTextResultHandler;
    public final SingleTapHandler singleTapHandler;
    public final CustomEventHandler customEventHandler;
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
    public TextSearchListener textSearchListener;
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
    public DisplayMode displayMode;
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
    public PDFDoc doc;
    public TileManager tileManager;
    public LayoutState pageLayoutInfo;
    public OverScroller scroller;
    public OverScroller flingScroller;
    public OverScroller flingScroller2;
    public Matrix viewMatrix;
    public Matrix bitmapMatrix;
    public Rect visibleRect;
    public Rect drawRect;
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
    public PageBitmapHelper pageBitmapHelper;
    public long nativeDocPtr;
    public long pendingTimestamp;
    public long lastTimestamp;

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

}
