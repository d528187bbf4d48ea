package com.soldebex.pdf;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.InputDevice;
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
import android.widget.VideoView;
import com.soldebex.common.Matrix2D;
import com.soldebex.common.PDFNetException;
import com.soldebex.filters.Filter;
import com.soldebex.pdf.controls.FindTextOverlay;
import com.soldebex.sdf.DictIterator;
import com.soldebex.sdf.Obj;
import com.soldebex.sdf.ObjSet;
import com.soldebex.sdf.SecurityHandler;

import app.pdf.render.ConversionOptions;
import app.pdf.render.NativeConversionOptions;
import app.viewer.ui.PdfViewHost;
import app.viewer.ui.RenderHelper;
import core.pdfview.tools.JsEventCallback;
import internal.viewer.cache.PageInfo;
import internal.viewer.cache.PageInfoCache;
import internal.viewer.render.PageAnimator;
import internal.viewer.render.Tile;
import lib.viewer.render.DocumentRenderer;
import lib.viewer.tools.JavaScriptEventHandler;
import lombok.SneakyThrows;
import pdfviewer.core.ui.ServerCache;
import pdfviewer.render.internal.PageThumbnail;
import viewer.core.page.ViewportState;
import viewer.internal.render.RectCache;
import viewer.internal.render.RectCache.RectPool;
import viewer.render.tiles.AnnotPainter;
import viewer.render.tiles.BitmapCache;
import viewer.render.tiles.DocTask;
import viewer.render.tiles.LayoutState;
import viewer.render.tiles.Pools;
import viewer.render.tiles.Pools.BitmapPool;
import viewer.render.tiles.ThumbnailEntry;
import viewer.render.tiles.TileEntry;
import viewer.render.tiles.TileManager;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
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
import java.util.concurrent.locks.ReentrantLock;

/**
 * This class displays a PDF document.
 */
public class PDFViewCtrl extends ViewGroup {

	/**
	 * Interface definition for callbacks to be invoked when the client application
	 * receives progress updates from handling source documents from {@link PDFViewCtrl}.
	 */
	public interface ConversionProgressListener {

		/**
		 * While the document is processed this is fired with status progress and the
		 * current page count; on completion it is fired with status finished.
		 *
		 * @see com.soldebex.pdf.PDFViewCtrl.ConversionStatus
		 */
		public void onConversionEvent(ConversionStatus status, int pageCount);
	}

	/**
	 * The conversion progress listener the view registers for itself.
	 */
	public interface ConversionListener extends ConversionProgressListener {
	}

	/**
	 * Listener for the completion of actions; the events are defined in {@link Action}.
	 *
	 * @see Action
	 */
	public interface ActionListener {
		/**
		 * Called after an action has been executed.
		 *
		 * @param action Action is the action executed.
		 */
		void onActionCompleted(Action action);
	}

    public interface PageCallback {
        void onPageRendered(int index, int[] pixels, int width, int height);
    }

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
            RenderingListener listener = ctrl.modeListener;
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

    /**
     * Turns a delayed message into a long press using the last stored touch event, then marks the
     * view as flinging.
     * Delivers a long press for the last recorded touch event. It then sets the flinging flag, and
     * it holds the view weakly, like the other handlers.
     */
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
                // The long press is sent first, then the flinging flag is set.
                view.flinging = true;
            }
        }

        public RefreshHandler(PDFViewCtrl view) {
            viewRef = new WeakReference<>(view);
        }
    }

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
     * Reacts to memory pressure reported by the tile callbacks. It drops the cached bitmap and
     * refreshes the view, but only while a native document is attached.
     */
    public static final class DocUpdateHandler extends Handler {
        public final WeakReference<PDFViewCtrl> ctrlRef;

        public DocUpdateHandler(PDFViewCtrl p) {
            ctrlRef = new WeakReference<>(p);
        }

        /**
         * Called from the render callbacks when a bitmap could not be allocated.
         */
        // Marks an update as pending and queues it unless one is already queued.
        public final void postUpdate() {
            PDFViewCtrl ctrl = ctrlRef.get();
            if (ctrl == null) {
                return;
            }

            // Setting this flag makes both tile callbacks drop every incoming tile or
            // annotation bitmap.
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
        public final WeakReference<PDFViewCtrl> mWeakRef;

        public RefreshHandler2(PDFViewCtrl parent) {
            mWeakRef = new WeakReference<>(parent);
        }

        @Override
        public final void handleMessage(Message message) {
            PDFViewCtrl ctrl = mWeakRef.get();
            if (ctrl != null) {
                // Only requests a render; the message code is ignored.
                ctrl.requestRenderSafe();
            }
        }
    }

    /**
     * Dispatches the layout-finished callbacks on the handler's thread. The view is held weakly so
     * a queued message does not keep a detached view alive; if the view has been collected, the
     * message is dropped.
     */
    public static final class CallbackDispatchHandler extends Handler {
        public final WeakReference<PDFViewCtrl> ctrlRef;
        
        public CallbackDispatchHandler( PDFViewCtrl viewCtrl ) {
            super();
            ctrlRef = new WeakReference<>( viewCtrl );
        }
        
        @Override
        public final void handleMessage( Message message ) {
            PDFViewCtrl viewCtrl = ctrlRef.get();
            if ( viewCtrl != null ) {
                CopyOnWriteArrayList<LayoutListener> listeners = viewCtrl.layoutListeners;
                // The pending flag is cleared before the listeners run. This means each batch of
                // pending work fires onFinished at most once, even if another message for the same
                // batch is still queued.
                if ( listeners != null && viewCtrl.hasPendingListeners ) {
                    viewCtrl.hasPendingListeners = false;
                    for ( LayoutListener listener : listeners ) {
                        listener.onFinished();
                    }
                }
                // The download queue's progress display is refreshed on every message, including
                // messages that found no pending listeners.
                viewCtrl.downloadQueue.showProgress();
            }
        }
    }

    public static final String TAG = PDFViewCtrl.class.getName();
    // debug tools.
    /**
     * Global switches shared by all instances, since they are static rather than per view.
     * When set, cached page areas are outlined with a debug paint.
     * A flag to print tiles debugging information.
     */
    public static boolean debugTiles = false;
    /**
     * When set, draw errors go through {@link #logMessage} instead of Log.
     * A flag to print debugging information.
     */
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
    /**
     * Receives custom events, edge effect drawing and the final draw pass.
     */
    public ToolManager renderListener;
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
    // Ids of annotations hidden by the viewer itself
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
    public RectF clipRectF;
    public SparseArray<RectF> pageRects;
    public SparseArray<RectF> cachedRectsB;
    public double zoom;
    /**
     * Guards {@link #cacheBitmap}.
     */
    public final Lock bitmapLock;
    public boolean docOpen;
    public boolean docLocked;
    public int scrollParentDelta;
    public int pendingScrollPage;
    public boolean isFlingEnabled;
    public boolean isDoubleTapEnabled;
    public int horizontalMargin;
    public boolean hasScroller;
	// Saved horizontal scroll position per page, used in vertical paging
	public SparseIntArray canvasScrollX;
	// Saved vertical scroll position per page, used in horizontal paging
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
    public RenderingListener modeListener;
    public TextSearchListener findTextOverlay;
    public boolean hasPendingListeners;
    public DocumentLoadListener documentLoadListener;
    public double maxZoom;
    public double minZoom;
    public double baseZoom;
    public double fitWidthZoom;
    public double fitHeightZoom;
    public double floorZoom;
    public PageFitMode defaultFitMode;
    public PageFitMode fallbackViewMode;
    public int displayMode;
    public TileManager.PageTile[] annotationTiles;
    // Collections of pages to show in page tween transitions.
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
	// Native view handle
	public long nativeDocPtr;
    public long pendingTimestamp;
    public long lastTimestamp;

    public static boolean debugThumbDrawing = false;
    public float scaleFactor;
    public float scaleFocusX;
    public float scaleFocusY;
    public PageFitMode savedPageViewMode;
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
    public android.graphics.Rect viewRect;
    public LayoutReadyQueue layoutReadyQueue;
    public float lastTouchX;
    public float lastTouchY;
    public float touchStartX;
    public float touchStartY;
    public float pinchCurrentSpan;
    public boolean touchActive;
    public Bitmap bufferBitmap;
    public int pendingRenderCount;
    /**
     * Held for the whole draw pass.
     */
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
    public boolean layoutRequested;
    public float dragStartX;
    public float dragStartY;
    public float dragStartZoom;
    public boolean inDoubleTapDrag;
    public boolean quickScaleUsed;
    public float dragStartSpan;
    public float scaleBaseZoom;
    public float lastFocusX;
    public boolean hasScaled;
    public float lastFocusY;
    public int scaleFirstPage;
    public int scaleLastPage;
    public float panOffsetX;
    public float panOffsetY;
    public float lastScaleFactor;
    public boolean scalingUp;
    public final Lock layoutLock;
    public PointF scrollOrigin;
    public final Lock scrollLock;
    public int canvasSpanX;
    public int pageSpanX;
    public int dispOffsetX;
    public int lastDispOffsetX;
    public int canvasSpanY;
    public int pageSpanY;
    public int lastBottomOffset;
    public RectF cachedPageRect;
    public SparseArray<RectF> cachedPageRects;
    public int lastPageX;
    public boolean isRotating;
    public int lockedDirection;
    public boolean canvasOffsetsValid;
    public boolean pageSnapEnabled;
    public boolean scrollLocked;
    public boolean blockScaleWhileCreating;
    public android.graphics.Rect prevClipRect;
    public float lastPointer0X;
    public float lastPointer1X;
    public float lastPointer0Y;
    public float lastPointer1Y;
    public boolean conversionListenerAttached;
    public final CanvasSizeHandler canvasSizeHandler;
    public final AnnotationHandler annotationHandler;
    public final DownloadHandler downloadHandler;
    public boolean detached;
    public boolean renderSuspended;
    public boolean renderPaused;
    public boolean renderStopped;
    public boolean cacheEnabled;
    public int longDelayMs;
    public int shortDelayMs;
    public boolean scaleEnded;
    public boolean edgeReached;
    public boolean toolHandlesScale;
    public boolean zoomToPagePending;
    public PageListener pageListener;
    public int pendingPage;
    public boolean pendingPageSet;
    public boolean pendingRefresh;
    public CopyOnWriteArrayList<DocumentLoadListener> documentLoadListeners;
    public PageLayoutListener pageLayoutListener;
    public boolean actionPending;
    public double pageScaleX;
    public double pageScaleY;
    public double refScaleX;
    public double refScaleY;
    public List<Integer> visiblePages;
    public int pageBgColor;
    public Paint pageBgPaint;
    public Paint pageMultiplyPaint;
    public boolean drawPageBg;
    public boolean multiplyEnabled;
    public Paint debugTileFillPaint;
    public Paint debugTileStrokePaint;
    public Paint debugCachedTilePaint;
    public Paint debugPendingTilePaint;
    public Paint debugRedPaint;
    public Paint debugBluePaint;
    public Paint debugVisiblePaint;
    public Paint debugPrefetchPaint;
    public Paint debugThumbPaint;
    public Paint debugLayoutPaint;
    public Matrix tempMatrix;
    public boolean touchEnabled;
    public boolean skipNextSingleTap;
    public boolean pageTurnAnimated;
    public int longAnimTime;
    public int pageTurnDuration;
    public PageTurner pageTurner;
    public int shortAnimTime;
    public Object syncToken;
    public OverscrollTracker overscrollTracker;
    public long nativeRenderPtr;
    public long jsEventCallbackPtr;
	public boolean m_doc_opened;
	public float m_zoom;
	public float mTouchFixX;
	public float mTouchFixY;
	public float mTouchFixCanvasX;
	public float mTouchFixCanvasY;
	public float mTouchFixPageX;
	public float mTouchFixPageY;
	public int anchorPage;
	public int mPagesOffset;
	public float mSnapshotZoom;
	public float mSnapshotX;
	public float mSnapshotY;
    /**
     * Cached snapshot of the view, drawn while no fresh tiles are available.
     */
    public Bitmap cacheBitmap;
	public float mTouchSlop;
	public boolean mSnapshotDirty;
	public PointF mPinchFocus;
	public int mHScrollPos;
	public int mVScrollPos;
	public int mLastHScrollPos;
	public int mLastVScrollPos;
	public int mScrollDirection;
    /**
     * Area of each page inside {@link #cacheBitmap}, keyed by page number.
     */
    public SparseArray<android.graphics.Rect> snapshotRects;
	public int mMaxCachedPages;
	public RectF mExtraInitialInvRect;
	public RectF mNonFittingPageInvRect;
	public SparseArray<RectF> mPageInvRects;
	public final Lock mCloseDocLock;
	public boolean mIsHorizontal;
	public int mLastRemoteID;
	public boolean mNonContinuousMode;
	public boolean hideAnnotsInViewer;
	public int mDocGeneration;
	public final RedrawHandler mRedrawHandler;
	public final ProgressHandler mProgressHandler;
	public final ConversionHandler mConversionHandler;
	public int mProgressiveRenderCount;
	public boolean mForceRendering;
	public boolean mPendingLayout;
	public boolean mWaitForQueue;
	public boolean mSkipFling;
	public int cacheCanvasId;
	public int m_findstopcounter;
	public boolean mSkipPageChangedEvent;
	public List<Integer> mPageCustomRenderOrder;
	public int pageBackgroundColor;
	public Paint pagePaint;
	public int mPrefetchPages;
	public int mLoadedPageCount;
    public float pageOriginX;
    public float minScale;
    public int firstVisiblePage2;
    public int horizontalScrollRange;
    public int horizontalScrollOffset;
    public int verticalScrollRange;
    public int verticalScrollOffset;
    public RectF cachedRectSecond;
    public long nativeCachePtr;
    public int pageOffset;

    public int touchSlop;

    public int x;
    public int y;

    public Object lockObject;
    public float touchX;
    public boolean isSuspended;
    public float touchY;
    public int tileSize;
    public int pageOffsetX;
    public int pageOffsetY;
    public RectF zoomStartRect;
    public RectF zoomEndRect;
    public SparseArray<RectF> zoomStartPageRects;
    public SparseArray<RectF> zoomEndPageRects;
    public double lastZoom;
    public boolean isMeasured;
    public android.graphics.Rect tileBounds;
    public android.graphics.Rect tileClipRect;
    public android.graphics.Rect entryRect;
    public android.graphics.Rect canvasRect;
    public android.graphics.Rect gapRect;
    public final UiHandler uiHandler;
    public final ScrollHandler scrollHandler;
    public boolean hasLayout;
    public boolean isZoomAnimating;
    public int prevViewWidth;
    public int prevViewHeight;
    public boolean isReleased;
    public boolean isLayoutDirty;
    public double floorRefZoom;
    public int scrollSlop;
    public RectF pageRect2;
    public float touchDownX;
    public int[] pageOffsets;
    public float touchDownY;
    public boolean scaling;
    public int pageSlotWidth;
    public int pageSlotHeight;
    public int rightPageOffset;
    public int verticalScrollLimit;
    public int lastScrollPage;
    public boolean pageOffsetsValid;
    public final InvalidateHandler invalidateHandler;
    public DocumentEventHandler documentEventHandler;
    public boolean skipPageScroll;
    public LayoutState layoutState;

    public float pagingRamp;

    public float scaleChangeFromGesture;

    public float pinchZoomDistance;

    public int collX;

    public boolean interacting;
    public int edgeScrollX;
    public int edgeScrollY;
    public int canvasOffsetY;

    public boolean scrollAborted;

    public int currentVertOffset;

    /**
     * Whether the canvas offsets are recomputed while drawing.
     */
    public boolean updateCanvasOffset;

    public boolean initialZoomCalculated;
    public android.graphics.Rect clippedPageRect;
    public android.graphics.Rect pageRect;
    public android.graphics.Rect visiblePageRect;

    public RectF animationBitmapRect;
    public RectF animationPageRect;

    /**
     * Whether the current draw pass renders into the snapshot cache.
     */
    public boolean drawingToCache;

    public boolean doubleTapZoomAnimating;

    public boolean hardwareAccel;

    public int collY;

    public double zoomLimitHard;

    /**
     * Pages whose snapshot rects are released once the page animation ends.
     */
    public List<Integer> releasedPages;

    public int finalX;

    public int finalY;

    public Paint boxPaint;

    public Paint debugPaintMod0;

    public Paint debugPaintMod1;

    public Paint debugPaintMod2;

    public Paint debugPaintMod3;

    public RectF cacheSrcRect;

    public RectF cacheDstRect;

    public PageTransition pageTransition;

    public PageAnimator pageAnimator;

    public int offX;

    public int offY;

    public RenderStatus renderStatus;

    /**
     * Modes governing the initial size of the page
     * when the document is first displayed or
     * when a new page or document is navigated to.
     * Ways of fitting PDF pages into the view.
     * Determines how pages are fitted into the view.
     */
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
            // Unknown values give null, not NOT_DEFINED.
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

    /** Mode of zooming. */
    public enum ZoomMode {
        ABSOLUTE		(0x1),
        RELATIVE		(0x2),
        NONE		    (0x3);

        ZoomMode(int i) { }
    }

    /**
     * The selection mode for text selection.
     *
     * SelectionMode Enum defines constants for the ways in which text can be
     * selected.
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
                    if (page == downloadQueue.lastPage) {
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
                minZoom = this.minZoom * this.maintainRefZoom;
                maxFactor = this.maxZoom;
                maxRef = this.convertedMaintainRefZoom;
            } else {
                minZoom = this.minZoom * this.refZoom;
                maxFactor = this.maxZoom;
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
                    Object ref = action.refObj;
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
                // Fires the long press for the most recent touch event, then marks the view as
                // flinging. The event passed is whatever lastTouchEvent holds when the message runs.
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

	/**
	 * Defines the conformance of PDF/X file.
	 */
	public enum PdfxMode {
		OFF(0),
		ON(1),
		PDFX(2);

		public final int value;

		PdfxMode(int v) {
			value = v;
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

    /**
     * Starts finding the pattern from the current selection or canvas; the outcome reaches the
     * text search listener, a hit as the view's selection. Counted in cachedPageBox while it runs.
     */
    public void findText(String pattern, boolean matchCase, boolean wholeWord, boolean forward, boolean regExp) {
        synchronized (this) {
            cachedPageBox++;
        }
        FindTextAsync(nativeDocPtr, pattern, matchCase, wholeWord, regExp, forward, getCurCanvasId());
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
    public boolean tryLockRead( int timeout ) throws PDFNetException {
        if ( nativeDocPtr == 0 ) {
            return false;
        }
        return DocTryLockRead( nativeDocPtr, timeout );
    }
    
    public void onResume2() {
        // resuming lifts pause(), so rendering may be requested again
        isPaused = false;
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
        minZoom = minZoom2;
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
     *
     * Forwards a completed action to the action listener. Only the first element of a Vector
     * payload is delivered. Messages whose payload is not a Vector are ignored.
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
    public enum gestureType {
        SCROLLING(1),
        PINCH(2),
        FLING(3),
        DOUBLE_TAP(4),
        PAGE_SLIDING(5),
        OTHER(0);

        gestureType(int value) {}
    }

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
        // The fling limits, the centre page and the page bands read the view's size as pageWidth/pageHeight.
        pageWidth = width;
        pageHeight = height;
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
                syncRefZoomLimits();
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
            syncRefZoomLimits();
            double minZoom;
            double maxZoom;
            if (continuousLayout) {
                // The limits are factors of the reference zoom: with a reference zoom of 0.5, a
                // minimum factor of 1.0 and a maximum factor of 20, zoom must stay within 0.5 to
                // 20 times the reference maximum zoom.
                minZoom = this.minZoom * this.continuousRefZoom;
                maxZoom = this.maxZoom * continuousMax;
            } else {
                double factor = this.minZoom;
                minZoom = this.refZoom * factor;
                maxZoom = this.maxZoom * refMaxZoom;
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
        try {
            return new Rect(left, bottom, right, top);
        } catch (PDFNetException e) {
            return null;
        }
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
                pageBgColor = argb;
                pageBgPaint.setColor(argb);
            } else if (mode == 0) {
                argb = defaultPageColor;
                pageBgColor = argb;
                pageBgPaint.setColor(argb);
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
        if (pageBgColor != argb) {
            // Channels above 127 turn into negative bytes with the same bits: 200 is passed as
            // -56.
            SetDefaultPageColor(nativeDocPtr, (byte) red, (byte) green, (byte) blue);
            pageBgColor = argb;
            defaultPageColor = argb;
            pageBgPaint.setColor(argb);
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
        this.floorZoom = zoom;
        // Both maximum zooms are recomputed at once, so the new limit applies without waiting for
        // a layout.
        refMaxZoom = computeMaxZoom(refZoom);
        continuousRefMaxZoom = computeMaxZoom(continuousRefZoom);
        syncRefZoomLimits();
    }

    /**
     * Hands the reference zooms the layout computes to the names the relative limits read,
     * paired as the layout's relative-limit block pairs them: the continuous references where
     * that block's continuous branch reads minRefZoom/maxRefZoom, the page references while
     * pages slide.
     */
    public final void syncRefZoomLimits() {
        minRefZoom = continuousRefZoom;
        maxRefZoom = continuousRefMaxZoom;
        minSlideRefZoom = refZoom;
        maxSlideRefZoom = refMaxZoom;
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

	/**
	 * Enumeration for document conversion status.
	 *
	 * @see ConversionProgressListener#onConversionEvent(ConversionStatus, int)
	 */
	public enum ConversionStatus {
		FINISHED(0),
		PROGRESS(1),
		FAILED(2);

		ConversionStatus(int v) {
		}
	}

    public interface FindTextHost
    {
    }

    public interface ModeListener
    {
    }

    /**
     * An error listener
     */
    public interface ErrorListener {
        // Receives the messages routed through StringMessageHandler.
        /**
         * Log the error message.
         *
         * @param error The error message to be logged.
         */
        void log(String error);
    }

    /**
     * Passes the first string of a message vector to the listener.
     */
    public static final class StringMessageHandler extends Handler {
        // Forwards string messages to the error listener.
        public final WeakReference<PDFViewCtrl> mWeakRef;

        @Override
        public final void handleMessage(Message message) {
            PDFViewCtrl ctrl = mWeakRef.get();
            if (ctrl != null && ctrl.errorListener != null) {
                Object obj = message.obj;
                if (obj instanceof Vector) {
                    // Only the first element of a Vector message is read, and it is taken as a
                    // String.
                    String text = (String) ((Vector<?>) obj).elementAt(0);
                    ctrl.errorListener.log(text);
                }
            }
        }

        public StringMessageHandler(PDFViewCtrl parent) {
            mWeakRef = new WeakReference<>(parent);
        }
    }

    /**
     * Forwards the event payload to the render listener.
     */
    public static final class CustomEventHandler extends Handler {

        public final WeakReference<PDFViewCtrl> ctrlRef;
        public CustomEventHandler( PDFViewCtrl mInstance ){
            ctrlRef = new WeakReference<PDFViewCtrl>( mInstance );
        }

        @Override
        public final void handleMessage( Message msg ) {
            final PDFViewCtrl ctrl = ctrlRef.get();
            if( ctrl != null && ctrl.renderListener != null ){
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
                    // A button set with setButton always dismisses after its click; OK keeps the
                    // dialog open for another try, as the Enter key does.
                    getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            tryPassword();
                        }
                    });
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

    /**
     * Notifies every registered page callback with the values of a message vector.
     */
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

    /**
     * Reads the text search progress.
     */
    public static final class FindTextHandler extends Handler {
        public final WeakReference<PDFViewCtrl> ctrlRef;

        @Override
        public final void handleMessage(Message message) {
            // The weak reference lets the control be collected while messages are still queued, so
            // a cleared reference is skipped.
            PDFViewCtrl ctrl = ctrlRef.get();

            // Reads the search progress; the listener is expected to be a FindTextOverlay
            if (ctrl != null && ctrl.findTextOverlay != null) {
                // Progress is a fraction; scaled by 100 it becomes a percentage, and a negative
                // value is ignored.
                float v = (float) GetFindTextProgress(ctrl.nativeDocPtr);
                int n = (int) (v * 100.0F);

                if (n >= 0) {
                    // the listener is expected to be the find text overlay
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
     * The presentation modes currently supported in the PDFViewCtrl
     *
     * Enum to obtain various presentation modes for PDFViewCtrl.
     * The presentation mode determines in which order and with which layout
     * the pages are displayed.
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

                    Page page = PDFViewCtrl.this.getDoc().getPage(pageNumber);
                    mediaBox = page.f();
                    cropBox = page.getBox(PDFViewCtrl.this.getPageBox());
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
                else
                    PDFViewCtrl.this.zoomHandler.sendEmptyMessage(0);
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
                    // No connection or no error body: the exception is the message.
                    if (errorMessage.length() == 0) {
                        errorMessage = e.toString();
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

    /**
     * Request options built on an ObjSet. If creating the Obj fails, options stays null and only a
     * message is printed.
     */
    public static class HTTPRequestOptions {
        public ObjSet objSet;
        public Obj options;

        public HTTPRequestOptions() {
            try {
                options = (objSet = new ObjSet()).createDict();
            } catch (PDFNetException e) {
                System.err.println("Error Occurred when creating HTTPRequestOptions.");
            }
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

        /**
         * The second argument is not kept; only the native selection handle is stored.
         */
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
		// state of a conversion in progress, reset when the document closes
		public boolean started = false;
		public boolean finished = false;
		public long lastUpdate = 0L;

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
		/**
		 * Holds the queued page updates back, for example while a gesture or page slide runs.
		 */
		public final void stopUpdates() {
			handler.removeCallbacksAndMessages(null);
		}

		/**
		 * Processes the page updates that were held back.
		 */
		public final void resumeUpdates() {
			processQueue();
		}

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

    public interface PageLayoutListener {}

    public interface PageListener {}

    public PDFViewCtrl(Context context, AttributeSet set) {
        super(context, set, 0);
        int filled = 0;
        renderLock = new ReentrantLock();
        layoutLock = new ReentrantLock();
        scrollOrigin = new PointF(0.0F, 0.0F);
        scrollLock = new ReentrantLock();
        docLock = new ReentrantLock();
        cacheLock = new ReentrantLock();
        pageInfoLock = new ReentrantLock();
        thumbLock = new ReentrantLock();
        updateLock = new ReentrantLock();
        drawLock = new ReentrantLock();
        bufferLock = new ReentrantLock();
        renderLock2 = new ReentrantLock();
        renderLock3 = new ReentrantLock();
        mCloseDocLock = new ReentrantLock();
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
        viewportRect = new RectF();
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
            public final void onConversionEvent(ConversionStatus state, int value) {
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
                        if ((listener == null || !listener.onUp(e2, GestureType.FLING)) && ctrl.pdfDoc != null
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
                            return true;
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
                                            slider.viewCtrl.flingScroller2.startScroll(0, currentScrollY, 0, step, 0);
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
                                            slider.viewCtrl.flingScroller2.startScroll(0, currentScrollY, 0, step, 0);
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
                                                if (!slider.viewCtrl.isRightToLeft) {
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
                                                        if (edgeCtrl.isRightToLeft) {
                                                            edgeCtrl.overscrollTracker.setEdgeHit(true);
                                                        }
                                                    }
                                                }
                                                step = 0;
                                            }
                                            currentScrollX = slider.viewCtrl.getScrollX();
                                            scrollCtrl = slider.viewCtrl;
                                            scrollCtrl.flingScroller.startScroll(currentScrollX, 0, step, 0, 0);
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
                                                if (!slider.viewCtrl.isRightToLeft) {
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
                                                        if (!edgeCtrl.isRightToLeft) {
                                                            edgeCtrl.overscrollTracker.setEdgeHit(true);
                                                        }
                                                    }
                                                }
                                                step = 0;
                                            }
                                            currentScrollX = slider.viewCtrl.getScrollX();
                                            scrollCtrl = slider.viewCtrl;
                                            scrollCtrl.flingScroller.startScroll(currentScrollX, 0, step, 0, 0);
                                            scrolled = true;
                                        }
                                        if (!slider.leftStartPage && Math.abs(slider.viewCtrl.getPageScrollOffset(slider.startPage) - slider.viewCtrl.getScrollX()) > slider.viewCtrl.pageWidth) {
                                            slider.leftStartPage = true;
                                        }
                                    }
                                    if (!slider.scrollBegun) {
                                        PDFViewCtrl stateCtrl = slider.viewCtrl;
                                        stateCtrl.layoutMode = ScrollState.BEGIN;
                                        stateCtrl.tileHandler.removeMessages(0);
                                        // Pending scroll-state messages are cleared before BEGIN
                                        // is sent, so only one begin notification is delivered per
                                        // drag.
                                        slider.viewCtrl.tileHandler.sendEmptyMessage(0);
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
                        double[] screenPt = ctrl.convPagePtToScreenPt(ctrl.pageTouchX, ctrl.pageTouchY, ctrl.currentPage2);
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
                                ctrl.zoomHandler.removeMessages(0);
                                // The zoom-end message is pushed back by one second on every
                                // effective scale step, so it only fires once pinching has paused
                                // for a full second.
                                ctrl.zoomHandler.sendEmptyMessageDelayed(0, 1000L);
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
                            ctrl.refreshHandler.removeMessages(0);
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
                            ctrl.zoomHandler.removeMessages(0);
                            ctrl.zoomHandler.sendEmptyMessageDelayed(0, 1000L);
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
                                ctrl.zoomHandler.removeMessages(0);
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
                } else {
                    ctrl.overscrollTracker.resume();
                    ctrl.pageTurner.scaleHandled = false;
                }
            }
        });
        refreshHandler = new RefreshHandler2(this);
        callbackHandler = new CallbackDispatchHandler(this);
        tileHandler = new PageChangeHandler(this);
        renderHandler = new DocUpdateHandler(this);
        canvasSizeHandler = new CanvasSizeHandler(this);
        annotationHandler = new AnnotationHandler(this);
        zoomHandler = new RenderFinishedHandler(this);
        this.singleTapHandler = new SingleTapHandler(this);
        errorHandler = new StringMessageHandler(this);
        actionHandler = new ActionHandler(this);
        findTextHandler = new FindTextResultHandler(this);
        scrollEndHandler = new ListenerEventHandler(this);
        downloadHandler = new DownloadHandler(this);
        longPressHandler = new LongPressHandler(this);
        cacheHandler = new DownloaderEventHandler(this);
        periodicHandler = new AutoRefreshHandler(this);
        cacheHandler2 = new FindTextHandler(this);
        flingHandler = new CustomEventHandler(this);
        handlerUpdate = new ListenerHandler(this);
        mRedrawHandler = new RedrawHandler(this);
        mProgressHandler = new ProgressHandler(this);
        mConversionHandler = new ConversionHandler(this);
        uiHandler = new UiHandler(this);
        scrollHandler = new ScrollHandler(this);
        invalidateHandler = new InvalidateHandler(this);
        detached = false;
        hasScroller = true;
        scaleInProgress = false;
        renderSuspended = false;
        renderPaused = false;
        renderStopped = false;
        pageDataCache = new SparseArray<>();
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
        firstVisiblePage = 1;
        currentPageIdx = 1;
        layoutMode = ScrollState.END;
        documentLoadListeners = null;
        pageViewHost = null;
        pageLayoutListener = null;
        actionPending = false;
        actionListener = null;
        minZoom = 0.0;
        maxZoom = 500000.0;
        zoomMode = ZoomMode.NONE;
        this.pageScaleX = 1.0;
        pageScaleY = 1.0;
        this.refScaleX = 1.0;
        refScaleY = 1.0;
        pageViewMode = PageFitMode.FIT_PAGE;
        fallbackViewMode = PageFitMode.NOT_DEFINED;
        pagePresentationMode = PagePresentationMode.SINGLE;
        annotationTiles = new TileManager.PageTile[2];
        visiblePages = new ArrayList<>(10);
        pageBgColor = Color.argb(255, 255, 255, 255);
        defaultPageColor = Color.argb(255, 255, 255, 255);
        (pageBgPaint = new Paint()).setColor(pageBgColor);
        pageBgPaint.setStyle(Paint.Style.FILL);
        pageBgPaint.setAntiAlias(true);
        pageBgPaint.setFilterBitmap(false);
        (pageMultiplyPaint = new Paint(pageBgPaint)).setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        drawPageBg = true;
        multiplyEnabled = true;
        // -1709592 is the packed ARGB value that is used both as the view background and as the
        // backgroundPaint colour.
        bgColor = -1709592;
        setBackgroundColor(-1709592);
        (backgroundPaint = new Paint()).setColor(bgColor);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setFilterBitmap(false);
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
        tileManager = new TileManager();
        docRef = new DocTask();
        scroller = new OverScroller(context);
        flingScroller = new OverScroller(context);
        flingScroller2 = new OverScroller(context);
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
        // the one page stepper, under the names the layout and slide code use
        pageStepper = slideState = pageTurner;
        pageTurner.viewCtrl = this;
        int shortAnim = shortAnimTime = context.getResources().getInteger(android.R.integer.config_shortAnimTime);
        pageLayoutInfo = pageAnimator = new PageAnimator(shortAnim);
        syncToken = null;
        this.pendingScrollX = 0;
        pendingScrollY = 0;
        isRightToLeft = false;
        overscrollTracker = new OverscrollTracker(this);
        // The helpers and scratch rects that layout and drawing use. The layout state is the page
        // animator; drawPage draws the tile part onDraw cut (tileRect) at the page onDraw found
        // (pageRect).
        layoutState = pageAnimator;
        layoutReadyQueue = new LayoutReadyQueue();
        pageTransition = new PageTransition();
        renderStatus = new RenderStatus();
        pageCache = new PageCache();
        pageInfoCache = new PageInfoCache();
        pageTracker = new PageTracker();
        downloadQueue = new PageBitmapHelper(this);
        snapshotRects = new SparseArray<>();
        releasedPages = new ArrayList<>();
        pageNumbers = new ArrayList<>();
        viewRect = new android.graphics.Rect();
        clippedPageRect = new android.graphics.Rect();
        visiblePageRect = new android.graphics.Rect();
        pageArea = pageRect = new android.graphics.Rect();
        boundsRect = tileRect;
        dirtyRect = new android.graphics.Rect();
        clipRect3 = new android.graphics.Rect();
        bitmapPaint = new Paint();
        (highlightPaint = new Paint()).setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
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

	public interface RenderingListener
	{
	}

	/**
	 * Returns "" for a null stream; otherwise joins all lines with the line separators dropped.
	 * Read errors are only printed, so a failed read yields whatever text came before the failure.
	 * The stream is always closed, even when no reader was created.
	 */
	public static String streamToString(InputStream stream) {
		if (stream == null) {
			return "";
		}
		BufferedReader reader = null;
		StringBuilder builder = new StringBuilder();
		try {
			// Uses the platform default charset, so non-ASCII input decodes according to the
			// device setting.
			reader = new BufferedReader(new InputStreamReader(stream));
			while (true) {
				String line = reader.readLine();
				if (line == null) {
					break;
				}
				builder.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return builder.toString();
	}

	public static double[] getPageRectsOnCanvas(PDFViewCtrl ctrl, int page) {
		return GetPageRectsOnCanvas(ctrl.nativeDocPtr, page);
	}

	public static void log(int level, String message, int line) {
		try {
			PDFNetInternalTools.LogMessage(level, "WRAPPER - " + android.os.Process.myTid() + " - " + line + ": " + message,
					"PDFViewCtrl.java", line);
		} catch (Exception e) {
			// Logging failures are ignored
		}
	}

	/**
	 * Estimates free heap as max heap minus (total - free). The ctrl argument is not read.
	 */
	public static long getAvailableHeapSize(PDFViewCtrl ctrl) {
		long maxMemory = Runtime.getRuntime().maxMemory();
		if (sDebug) {
			log(1, "getAllowedMaxHeapSize: " + maxMemory, getLineNumber(true));
		}
		long allocated = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
		if (sDebug) {
			log(1, "getAllocatedHeapSize: " + allocated, getLineNumber(true));
		}
		long available = maxMemory - allocated;
		// Less than 10 MB left counts as nothing available
		if (available < 10485760L) {
			available = 0L;
		}
		if (sDebug) {
			log(1, "getAvailableHeapSize: " + available, getLineNumber(true));
		}
		return available;
	}

	public void hideAnnotation(Annot annot) {
		// Hidden locally: skipped at draw time instead of in the native renderer
		if (hideAnnotsInViewer) {
			hiddenAnnotIds.add(annot.nativeHandle);
			invalidate();
			return;
		}
		HideAnnotation(nativeDocPtr, annot.nativeHandle);
	}

	/**
	 * The zoom and position are recorded on every call, even when the existing bitmap is reused,
	 * so callers can compare the live view against the point where the snapshot was taken.
	 */
	public final void captureSnapshot(float x, float y) {
		mSnapshotZoom = (float) getZoom();
		// the zoom a pinch begun here multiplies by its scale factor
		scaleBaseZoom = mSnapshotZoom;
		mSnapshotX = x;
		mSnapshotY = y;
		// A valid snapshot is already there
		if (!mSnapshotDirty && cacheBitmap != null && snapshotRects.size() > 0) {
			return;
		}
		try {
			bitmapLock.lock();
			try {
				// A new bitmap is needed only when the view size has changed. The old one goes
				// back to the pool before a replacement of the new size is obtained, and a fresh
				// ARGB_8888 bitmap is created when the pool has none.
				if (cacheBitmap == null || cacheBitmap.getWidth() != viewWidth || cacheBitmap.getHeight() != viewHeight) {
					BitmapPool pool = BitmapPool.Holder.instance;
					pool.recycle(cacheBitmap);
					Bitmap bitmap = pool.obtain(viewWidth, viewHeight);
					cacheBitmap = bitmap == null ? Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888) : bitmap;
				}
				boolean captured = takeSnapshot(cacheBitmap);
				if (captured) {
					mSnapshotDirty = false;
					cacheCanvasId = getCurCanvasId();
					if (snapshotRects.size() == 0) {
						Log.e("DRAW", "Error, we got a snapshot, but rects are empty");
					}
				} else {
					Log.e("DRAW", "Error, couldn't take a snapshot");
					// A failed capture leaves mSnapshotDirty set, so the next call tries again
					// after the requested redraw.
					mRedrawHandler.requestRedraw();
				}
			} finally {
				bitmapLock.unlock();
			}
		} catch (Exception e) {
			return;
		} catch (OutOfMemoryError e) {
			if (sDebug) {
				log(4, "No snapshot due to out of memory", getLineNumber(true));
			} else {
				Log.e("PDFNet", "No snapshot due to out of memory");
			}
			mRedrawHandler.requestRedraw();
		}
	}

	public boolean isPageOnCurrentCanvas(int page) {
		return pageStepper.currentCanvas == pageToCanvasIndex(page);
	}

	/**
	 * Ends a page slide by jumping to the page and clearing every slide flag and drag offset on
	 * the stepper. It then posts an END scroll state and resumes conversion updates. In
	 * non-continuous mode it also places the scroll position inside the destination page.
	 */
	public final void finishPageSlide(int page) {
		int minScroll = 0;
		gotoPage(0, page);
		LayoutHelper stepper = this.pageStepper;
		stepper.targetPage = page;
		stepper.targetCanvas = -1;
		OverScroller scroller = stepper.viewCtrl.getScroller();
		if (!scroller.isFinished()) {
			scroller.abortAnimation();
		}
		stepper.sliding = false;
		stepper.settling = false;
		stepper.slidingToPrev = false;
		stepper.slidingToNext = false;
		stepper.bouncing = false;
		stepper.touched = false;
		stepper.flingPending = false;
		stepper.flung = false;
		stepper.dragX = 0;
		stepper.dragY = 0;
		stepper.slideOffset = 0;
		PDFViewCtrl ctrl = stepper.viewCtrl;
		ctrl.layoutMode = ScrollState.END;
		ctrl.tileHandler.removeMessages(0);
		stepper.viewCtrl.tileHandler.sendEmptyMessage(0);
		stepper.scrolling = false;
		stepper.viewCtrl.pageDataCache.clear();
		stepper.viewCtrl.downloadQueue.resumeUpdates();
		stepper.viewCtrl.invalidate();
		if (this.mNonContinuousMode) {
			if (isVerticalMode(pagePresentationMode)) {
				int maxY = canvasHeight - viewHeight;
				int maxX = Math.max(0, getTileWidth(getPageRectsForPage(this.pageStepper.destPage)) - viewWidth);
				LayoutHelper slider = this.pageStepper;
				int startPage = slider.startPage;
				int destPage = slider.destPage;
				// Moving back to an earlier page lands at its far end, and moving forward lands at
				// its start, so the content stays adjacent to the page just left.
				if (startPage > destPage) {
					scrollTo(maxX, maxY);
				} else if (startPage < destPage) {
					scrollTo(0, 0);
				}
				// Integer.MIN_VALUE marks a page with no saved position, since every real scroll
				// value is larger.
				int savedX = canvasScrollX.get(this.pageStepper.destPage, Integer.MIN_VALUE);
				LayoutHelper current = this.pageStepper;
				int fromPage = current.startPage;
				int scrollY;
				// When the page changed, only a saved position overrides the edge placement above.
				// When it did not, a restore runs only if one is pending, and the flag is cleared
				// so it happens once.
				if (fromPage != current.destPage) {
					if (savedX == Integer.MIN_VALUE) {
						return;
					}
					scrollY = getScrollYInt();
				} else {
					if (!current.restoreScrollPending) {
						return;
					}
					current.restoreScrollPending = false;
					if (savedX == Integer.MIN_VALUE) {
						int canvas = pageToCanvasIndex(fromPage);
						// With no saved position, the restore picks the edge facing the canvas the
						// slide came from: the far edge if prevCanvas is at or past this page's
						// canvas, otherwise 0.
						int scrollX = this.pageStepper.prevCanvas >= canvas ? maxX : minScroll;
						LayoutHelper restored = this.pageStepper;
						// The anchor scroll is in whole-canvas coordinates, so the page's canvas
						// offset is subtracted to get a position inside the page.
						scrollTo(scrollX, restored.anchorScrollY - getCanvasOffset(restored.startPage));
						return;
					}
					scrollY = current.anchorScrollY - getCanvasOffset(fromPage);
				}
				scrollTo(savedX, scrollY);
				return;
			}
			int maxX = canvasWidth - viewWidth;
			int maxY = Math.max(0, getTileHeight(getPageRectsForPage(this.pageStepper.destPage)) - viewHeight);
			// In right-to-left layout the horizontal ends swap: going back lands at x 0, and going
			// forward lands at maxX.
			if (isRightToLeft) {
				LayoutHelper slider = this.pageStepper;
				int startPage = slider.startPage;
				int destPage = slider.destPage;
				if (startPage > destPage) {
					scrollTo(0, maxY);
				} else if (startPage < destPage) {
					scrollTo(maxX, 0);
				}
			} else {
				LayoutHelper slider = this.pageStepper;
				int startPage = slider.startPage;
				int destPage = slider.destPage;
				if (startPage > destPage) {
					scrollTo(maxX, maxY);
				} else if (startPage < destPage) {
					scrollTo(0, 0);
				}
			}
			int savedY = canvasScrollY.get(this.pageStepper.destPage, Integer.MIN_VALUE);
			LayoutHelper current = this.pageStepper;
			int fromPage = current.startPage;
			int scrollX;
			if (fromPage != current.destPage) {
				if (savedY == Integer.MIN_VALUE) {
					return;
				}
				scrollX = getScrollXInt();
			} else {
				if (!current.restoreScrollPending) {
					return;
				}
				current.restoreScrollPending = false;
				if (savedY == Integer.MIN_VALUE) {
					int canvas = pageToCanvasIndex(fromPage);
					int scrollY = this.pageStepper.prevCanvas >= canvas ? maxY : minScroll;
					LayoutHelper restored = this.pageStepper;
					scrollTo(restored.anchorScrollX - getCanvasOffset(restored.startPage), scrollY);
					return;
				}
				scrollX = current.anchorScrollX - getCanvasOffset(fromPage);
			}
			scrollTo(scrollX, savedY);
			return;
		}
	}

	public boolean isPageSliding() {
		LayoutHelper stepper = this.pageStepper;
		return stepper.sliding && (stepper.slidingToPrev || stepper.slidingToNext || stepper.bouncing);
	}

	/**
	 * Fit modes ask the native view for the page's reference zoom. ZOOM and NOT_DEFINED always use
	 * 1.0.
	 */
	public final double getRefZoomForPage(int page) {
		PageFitMode mode = this.pageViewMode;
		return mode != PageFitMode.FIT_PAGE && mode != PageFitMode.FIT_WIDTH && mode != PageFitMode.FIT_HEIGHT ? 1.0 : GetRefZoomForPage(nativeDocPtr, this.pageViewMode.value, page);
	}

	/**
	 * Falls back to the page reference mode when the preferred mode is not a fit mode. Both
	 * branches read from the same native handle.
	 */
	public final double getPreferredRefZoom() {
		PageFitMode mode = preferredViewMode;
		long viewPtr;
		PageFitMode pageRefViewMode;
		if (mode != PageFitMode.FIT_PAGE && mode != PageFitMode.FIT_WIDTH && mode != PageFitMode.FIT_HEIGHT) {
			viewPtr = nativeDocPtr;
			pageRefViewMode = getPageRefViewMode();
		} else {
			viewPtr = nativeDocPtr;
			pageRefViewMode = preferredViewMode;
		}
		return GetRefZoom(viewPtr, pageRefViewMode.value);
	}

	public Rect jumpToAnnot(String annotId) {
		ExternalAnnotManager manager = this.externalAnnotManager;
		if (manager == null) {
			return null;
		}
		try {
			long annotPtr = ExternalAnnotManager.JumpToAnnotWithID(manager.nativePtr, annotId);
			// A zero pointer means no annotation matched the id, and null is returned. Any
			// exception also gives null.
			Rect rect = annotPtr == 0L ? null : new Rect(annotPtr);
			// The canvas size is refreshed and the current scroll position re-applied, because
			// jumping can change the layout and leave the old position out of range.
			refreshCanvasSize();
			scrollTo(getScrollXInt(), getScrollYInt());
			return rect;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Records the touch point in screen, canvas and page coordinates at gesture start, so zooming
	 * can keep that point fixed. Conversion updates are paused until the slide ends.
	 */
	public final void recordGestureStart(float touchX, float touchY) {
		downloadQueue.stopUpdates();
		m_zoom = (float) getZoom();
		mTouchFixX = touchX;
		mTouchFixY = touchY;
		mPagesOffset = getCurrentPage();
		double fixX = mTouchFixX;
		double fixY = mTouchFixY;
		double[] canvasPt = ConvScreenPtToCanvasPt(nativeDocPtr, fixX, fixY);
		mTouchFixCanvasX = (float) canvasPt[0];
		mTouchFixCanvasY = (float) canvasPt[1];
		int page = anchorPage = getPageNumberAt(mTouchFixX, mTouchFixY);
		double[] pagePt = convScreenPtToPagePt(mTouchFixX, mTouchFixY, page);
		mTouchFixPageX = (float) pagePt[0];
		mTouchFixPageY = (float) pagePt[1];
	}

	public final double getRefZoom() {
		PageFitMode mode = this.pageViewMode;
		return mode != PageFitMode.FIT_PAGE && mode != PageFitMode.FIT_WIDTH && mode != PageFitMode.FIT_HEIGHT ? 1.0 : GetRefZoom(nativeDocPtr, this.pageViewMode.value);
	}

	/**
	 * Sliding is never allowed in continuous modes. Otherwise it needs a slide in progress,
	 * non-continuous mode, or a canvas exactly the view's size along the paging axis.
	 */
	public final boolean canSlidePages() {
		if (isContinuousMode(pagePresentationMode)) {
			return false;
		}
		if (isVerticalMode(pagePresentationMode)) {
			return pageStepper.sliding || mNonContinuousMode || viewHeight == canvasHeight;
		}
		return pageStepper.sliding || mNonContinuousMode || viewWidth == canvasWidth;
	}

	public void closeDoc() {
		mCloseDocLock.lock();
		try {
			// Runs only when a document or conversion is present, so a second close does nothing.
			// Tiles are cancelled and cleared under the tile lock before the native document is
			// closed, so no render job touches a closed document.
			if (pdfDoc != null || downloadQueue.conversion != null) {
				resetRenderState();
				renderLock2.lock();
				try {
					docRef.cancel(2);
					tileManager.clear();
				} finally {
					renderLock2.unlock();
				}
				CloseDoc(nativeDocPtr);
				// The generation counter changes on every close, so work started for an earlier
				// document can tell it is stale.
				mDocGeneration++;
				PageBitmapHelper tracker = downloadQueue;
				tracker.stopUpdates();
				tracker.lastPage = -1;
				tracker.started = false;
				tracker.conversion = null;
				tracker.requestQueue.clear();
				tracker.lastUpdate = 0L;
				tracker.finished = false;
				tracker.handler.removeCallbacksAndMessages(null);
				pdfDoc = null;
				resetRenderState();
				if (pdfDoc != null) {
					mPendingLayout = true;
					requestLayout();
				}
			}
		} finally {
			mCloseDocLock.unlock();
		}
	}

	public final boolean isCanvasFitting() {
		if (isContinuousMode(pagePresentationMode)) {
			return false;
		}
		// An active slide counts as fitting even when the sizes differ.
		return viewWidth == canvasWidth && viewHeight == canvasHeight || pageStepper.sliding;
	}

	public void onLongPress(MotionEvent event) {
		if (!pageStepper.sliding && isUpdating && !isZooming && !isScaling) {
			RenderListener listener = renderListener;
			if (listener != null) {
				listener.onLongPress(event);
			}
		}
	}

	public boolean onUpEvent(MotionEvent event, GestureType classification) {
		LayoutHelper stepper = this.pageStepper;
		boolean isConsumed;
		// A finger lifted mid-slide settles the slide with zero velocity, and the gesture is
		// reported as PAGE_SLIDING.
		if (stepper.sliding && pdfDoc != null) {
			isConsumed = stepper.onFling(0.0F, 0.0F);
			classification = GestureType.PAGE_SLIDING;
		} else {
			isConsumed = false;
		}
		RenderListener listener = renderListener;
		// A render is requested only for a scroll gesture that was not consumed, judged by the
		// listener when one is set and by the slide otherwise. The event is always reported
		// handled.
		if ((listener != null ? !listener.onUp(event, classification) : !isConsumed) && classification == GestureType.SCROLLING) {
			requestRenderSafe();
		}
		return true;
	}

	/**
	 * Screen coordinates become scroll coordinates. When the canvas fits along the paging axis or
	 * a slide is active, the paging axis uses the page's canvas offset instead of the scroll
	 * value.
	 */
	public double[] convPagePtToScrollPt(double x, double y, int page) {
		int canvas = pageToCanvasIndex(page);
		double[] pt = ConvPagePtToScreenPt(nativeDocPtr, x, y, page);
		if (!isContinuousMode(pagePresentationMode)) {
			boolean adjusted;
			if (isVerticalMode(pagePresentationMode)) {
				if (viewHeight == canvasHeight || pageStepper.sliding) {
					pt[0] = pt[0] + getScrollX();
					pt[1] = pt[1] + getCanvasOffset(canvas);
					adjusted = true;
				} else {
					adjusted = false;
				}
			} else if (viewWidth == canvasWidth || pageStepper.sliding) {
				pt[0] = pt[0] + getCanvasOffset(canvas);
				pt[1] = pt[1] + getScrollY();
				adjusted = true;
			} else {
				adjusted = false;
			}
			if (!adjusted) {
				pt[0] = pt[0] + getScrollX();
				pt[1] = pt[1] + getScrollY();
			}
		} else {
			pt[0] = pt[0] + getScrollX();
			pt[1] = pt[1] + getScrollY();
		}
		return pt;
	}

	public DocumentConversion openUniversalDocument(Uri uri, ConversionOptions options) {
		DocumentConversion conversion;
		// content: URIs are read through a DocumentRenderer. File paths must exist, otherwise null
		// is returned before the current document is closed.
		if ("content".equals(uri.getScheme())) {
			conversion = Convert.universalConversion(renderer = new DocumentRenderer(getContext(), uri, 0), options);
		} else {
			String path = uri.getPath();
			if (!new File(path).exists()) {
				return null;
			}
			long optionsPtr = options != null ? ((NativeConversionOptions) options).obj.handle : 0L;
			conversion = new DocumentConversion(Convert.UniversalConversion(path, optionsPtr));
		}
		mLoadedPageCount = 0;
		mTotalPageCount = 0;
		// The old document is closed only after the conversion is built, so a missing file leaves
		// the current document open.
		closeDoc();
		try {
			OpenUniversalDocumentNoDoc(nativeDocPtr, conversion.ptr);
			downloadQueue.conversion = conversion;
			m_doc_opened = true;
		} catch (Exception e) {
			CopyOnWriteArrayList<DocumentDownloadListener> listeners = downloadEventListeners;
			if (listeners != null) {
				for (DocumentDownloadListener listener : listeners) {
					listener.onDocumentDownload(ConversionStatus2.FAILED, 0, 0, 0, e.getMessage());
				}
			}
		}
		requestLayout();
		attachDocumentLoadListener(documentLoadListener);
		return conversion;
	}

	/**
	 * Null cache file and password become empty strings before the native call. Failures are
	 * reported as FAILED events rather than thrown.
	 */
	public void openUrl(String url, String cacheFile, String password, HttpRequestOptions options) {
		mLoadedPageCount = 0;
		mTotalPageCount = 0;
		closeDoc();
		try {
			long optionsPtr = options == null ? 0L : options.obj.handle;
			String cache = cacheFile == null ? "" : cacheFile;
			String pass = password == null ? "" : password;
			OpenURL(nativeDocPtr, url, cache, pass, optionsPtr);
			m_doc_opened = true;
			return;
		} catch (Exception e) {
			CopyOnWriteArrayList<DocumentDownloadListener> listeners = downloadEventListeners;
			if (listeners != null) {
				for (DocumentDownloadListener listener : listeners) {
					listener.onDocumentDownload(ConversionStatus2.FAILED, 0, 0, 0, e.getMessage());
				}
			}
			return;
		}
	}

    /**
     * Recomputes viewportRect as the visible viewport and cachedRectSecond as the zoomed page area,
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

        float canvasLeft = canvasX - zoomRatio * pageOriginX;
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

        viewportRect.set(getScrollX(), getScrollY(), getScrollX() + pageWidth, getScrollY() + pageHeight);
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
    public final void updatePagedScrollExtents() {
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
            double i = minZoom;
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
            pageLayoutInfo.startAnimation(viewportRect, cachedRectSecond, pageRects,
                    cachedRectsB);
            // The transition is marked as running until the layout animation ends.
            isFlinging = true;
        }
    }

    public interface LockRunnable {
        void run();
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
                boolean vertical = isVerticalMode(pagePresentationMode);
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
            if (isVerticalMode(pagePresentationMode)) {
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
            if (!isContinuousMode(pagePresentationMode)) {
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
        renderLock2.lock();
        try {
            tileManager.clearTiles(2);
            docRef.cancel();
        } finally {
            renderLock2.unlock();
        }
        // If the native attach fails, the field is cleared and the view redrawn before rethrowing,
        // so the control never keeps a half-attached document.
        if (!alreadyAttached) {
            try {
                SetDoc(nativeDocPtr, doc.impl);
                pdfDoc = doc;
            } catch (Exception e) {
                pdfDoc = null;
                invalidate();
                throw new PDFNetException("", 0L, "PDFViewCtrl.java", "setDocHelper", e.getMessage());
            }
        } else {
            pdfDoc = doc;
        }
        if (pdfDoc == null) {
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
        PDFDoc doc = pdfDoc;
        Annot annot = null;
        if (doc != null) {
            // The search radius is 15 dp and the minimum distance is 7 dp, both converted to
            // pixels so hit testing feels the same across screen densities.
            double distance = dpToPx((float) 15.0);
            double minDistance = dpToPx((float) 7.0);
            try {
                // Any failure, including no annotation at the point, yields null instead of an
                // exception.
                annot = new Annot(GetAnnotationAt(nativeDocPtr, x, y, distance, minDistance), this);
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
            hiddenAnnotIds.remove(annot.nativeHandle);
            invalidate();
            return;
        }
        ShowAnnotation(nativeDocPtr, annot.nativeHandle);
    }

    public final void updatePageViewMode(PageFitMode mode, boolean force) {
        if (getPageViewMode() != mode || force) {
            // An unfinished scroll is stopped and its position converted to page-relative
            // coordinates, so that the mode change does not resume from a stale absolute offset.
            if (!scroller.isFinished()) {
                scroller.forceFinished(true);
                if (hasLayout && pdfDoc != null) {
                    int scrollX = getScrollX();
                    int scrollY = getScrollY();
                    if (isVerticalMode(pagePresentationMode)) {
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
            SetPageViewMode(nativeDocPtr, mode.value);
            pageViewMode = mode;
            requestLayout();
            // In relative zoom mode the limits depend on the new fit reference. A zoom outside
            // them is clamped, and the method returns early because setting the zoom scale
            // refreshes the layout.
            if (pdfDoc != null && zoomMode == ZoomMode.RELATIVE) {
                double zoom = getZoom();
                double floorZoom = this.floorRefZoom = clampFloorZoom(this.refZoom = getCurrentRefZoom());
                double minZoom;
                double maxZoom;
                if (continuousLayout) {
                    minZoom = this.minZoom * minRefZoom;
                    maxZoom = this.maxZoom * maxRefZoom;
                } else {
                    minZoom = this.minZoom * this.refZoom;
                    maxZoom = floorZoom * this.maxZoom;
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
            return ExternalAnnotManager.TakeSnapshot(manager.nativePtr, path);
        }
        TakeSnapshot(nativeDocPtr, path);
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
        if (isContinuousMode(pagePresentationMode)) {
            return false;
        }

        if (isVerticalMode(pagePresentationMode)) {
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
        SetAntiAliasing(nativeDocPtr, enabled);
        Update(nativeDocPtr, true);
    }

    public void setColorPostProcessMapFile(Filter filter) {
        SetColorPostProcessMapFile(nativeDocPtr, filter.impl);
        // A post-process colour map changes the page colours, so the client background is reset to
        // a fixed colour to match. It is then refreshed.
        bgColor = -5422;
        backgroundPaint.setColor(-5422);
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
        SetDrawAnnotations(nativeDocPtr, enabled);
        Update(nativeDocPtr, true);
    }

    public void setFieldHighlightColor(ColorPt pt) {
        SetFieldHighlightColor(nativeDocPtr, pt.a);
        Update(nativeDocPtr, true);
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
                    minZ = minZoom * zoomStep;
                    maxZ = maxZoom * fitHeightZoom;
                } else {
                    minZ = minZoom * baseZoom;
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
            boolean keepsFacingZoom = false;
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
                            keepsFacingZoom = facingTurn;
                            if (!facingTurn) {
                                baseZoom = getCurrentRefZoom();
                                baseZoomY = clampFloorZoom(baseZoom);
                            }
                        }
                        layoutMode = ScrollState.END;
                        // Pending scroll-changed messages are removed before the new one is sent,
                        // so listeners get a single END notification.
                        tileHandler.removeMessages(0);
                        tileHandler.sendEmptyMessage(0);
                        layoutState.pageChanging = false;
                        int newPage = getCurrentPage();
                        updatePageLayout();
                        if (renderListener != null) {
                            renderListener.onPageTurning(layoutState.lastPage, newPage);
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
                } else if (!keepsFacingZoom) {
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

    public interface PendingAction {
        void run();
    }

    public interface Marker {}

    @Override
    public void onDraw(Canvas canvas) {
        if (pdfDoc == null) {
            return;
        }
        // Tracks whether drawLock is still held, so the finally block releases it only when the
        // lock was taken and not already released before the listener draw pass.
        boolean locked = false;
        try {
            // Everything up to the edge effects runs under drawLock; the lock is released before
            // renderListener.onDraw so the listener's drawing is not done while holding it.
            drawLock.lock();
            locked = true;
            boolean vertical = isVerticalMode(pagePresentationMode);
            int curCanvasId = getCurCanvasId();
            int scrollX = getScrollX();
            int scrollY = getScrollY();
            // In paged canvas modes the scroll position is made relative to the current canvas, so
            // later page regions and view rects are in canvas coordinates; only the axis of the
            // presentation mode is shifted.
            if (isCanvasPaged()) {
                // scroll position relative to the current canvas
                if (vertical) {
                    if (updateCanvasOffset) {
                        canvasOffsetY = getCanvasOffset(curCanvasId);
                    }
                    scrollY -= canvasOffsetY;
                } else {
                    if (updateCanvasOffset) {
                        canvasOffsetX = getCanvasOffset(curCanvasId);
                    }
                    scrollX -= canvasOffsetX;
                }
            }
            int animationState = pageAnimator.getState();
            // State 2 ends a page animation: the snapshot rects of the released pages go back to
            // the RectPool and leave snapshotRects, so the pool gets every rect back once.
            if (animationState == 2) {
                renderStatus.update();
                for (Integer integer : releasedPages) {
                    int page = integer;
                    android.graphics.Rect rect = snapshotRects.get(page, null);
                    if (rect != null) {
                        RectPool.getInstance().recycle(rect);
                        snapshotRects.remove(page);
                    }
                }
            }
            if (!isViewLocked()) {
                // Posts at most one pending tile update; skipped while drawing into the cache so
                // snapshot passes do not start new tile work.
                if (!drawingToCache && !tileHandler.hasMessages(0)) {
                    tileHandler.sendEmptyMessage(0);
                }
            }
            TileManager.PageTile tile = tileManager.getCanvasTile(curCanvasId);
            int tileCount;
            // In multi-canvas modes a missing canvas tile is created on demand, so the tile loop
            // below has something to draw on the first pass over a new canvas.
            if (tile == null && !isSingleCanvasMode(pagePresentationMode)) {
                int canvasId = getCurCanvasId();
                if (tileManager.getCanvasTile(canvasId) == null) {
                    tileManager.createCanvasTile(canvasId);
                }
                tile = tileManager.getCanvasTile(curCanvasId);
            }
            if (tile != null) {
                annotationTiles[0] = tile;
                tileCount = 1;
            } else {
                tileCount = 0;
            }
            boolean transitionDrawn;
            // While a page transition is active, the current page and its neighbours are drawn
            // through the transition path, and the regular tile loop then only marks that a
            // background is needed.
            if (!PageTransition.isActive(pageTransition)) {
                transitionDrawn = false;
            } else {
                int page = PageTransition.getPage(pageTransition);
                // Some transitions follow the page under the current scroll position instead of
                // the stored page, picked by the scroll axis.
                if (PageTransition.followsCurrentPage(pageTransition)) {
                    if (vertical) {
                        page = getCurrentPageVertical();
                    } else {
                        page = getCurrentPageHorizontal();
                    }
                }
                boolean anyDrawn = false;
                anyDrawn |= drawTransitionPage(canvas, page, !drawingToCache);
                if (!tileManager.isSuspended()) {
                    drawPageOverlay(canvas, page);
                }
                if (PageTransition.hasPreviousPage(pageTransition, page, page)) {
                    int previousPage = PageTransition.getPreviousPage(pageTransition, page);
                    anyDrawn |= drawTransitionPage(canvas, previousPage, !drawingToCache);
                    if (!tileManager.isSuspended()) {
                        drawPageOverlay(canvas, previousPage);
                    }
                }
                if (PageTransition.hasNextPage(pageTransition, page, page)) {
                    int nextPage = PageTransition.getNextPage(pageTransition, page);
                    anyDrawn |= drawTransitionPage(canvas, nextPage, !drawingToCache);
                    if (!tileManager.isSuspended()) {
                        drawPageOverlay(canvas, nextPage);
                    }
                }
                // If no transition page could be drawn, the render status is cleared of its
                // pending flag.
                if (!anyDrawn) {
                    RenderStatus.setPending(renderStatus, false);
                }
                transitionDrawn = true;
            }
            int offsetX;
            int offsetY;
            // Drawing offsets mirror the canvas shift applied to the scroll position above, so
            // tiles land at their absolute position on the view canvas; outside paged modes both
            // stay zero.
            if (isCanvasPaged()) {
                if (isVerticalMode(pagePresentationMode)) {
                    if (updateCanvasOffset) {
                        canvasOffsetY = getCanvasOffset(curCanvasId);
                    }
                    offsetY = canvasOffsetY;
                    offsetX = 0;
                } else {
                    if (updateCanvasOffset) {
                        canvasOffsetX = getCanvasOffset(curCanvasId);
                    }
                    offsetX = canvasOffsetX;
                    offsetY = 0;
                }
            } else {
                offsetX = 0;
                offsetY = 0;
            }
            // A cache pass paints the page backgrounds first and drops old snapshot rects; the
            // rects are rebuilt only for pages fully covered by tiles below.
            if (drawingToCache) {
                drawPageBackgrounds(canvas, scrollX, scrollY, scrollX, scrollY, false);
                snapshotRects.clear();
            }
            // During a page animation (state 1) no tiles are drawn; the animated pages are drawn
            // from bitmaps further down instead.
            if (animationState == 1) {
                tileCount = 0;
            }
            for (int t = 0; t < tileCount; t++) {
                boolean needsBackground;
                tile = annotationTiles[t];
                if (tileManager.isSuspended() || transitionDrawn) {
                    needsBackground = true;
                } else {
                    viewRect.set(scrollX, scrollY, viewWidth + scrollX, viewHeight + scrollY);
                    // Drawing into the cache puts the view origin at the bitmap's top left, so
                    // tiles are shifted back by the scroll position.
                    if (drawingToCache) {
                        offsetY = -scrollY;
                        offsetX = -scrollX;
                    }
                    // The region is in the same coordinates as the shifted scroll position, so
                    // paged modes query pages of the current canvas only.
                    double[] pages = getPagesInRegion(viewRect.left, viewRect.top, viewRect.right, viewRect.bottom);
                    int length = pages.length;
                    needsBackground = false;
                    // each entry: page number followed by the page's left, top, right and bottom
                    for (int p = 0; p < length; p += 5) {
                        int page = (int) pages[p];
                        // Page bounds are doubles and are rounded to the nearest pixel by adding
                        // 0.5 before truncating; this is exact only for non-negative values, e.g.
                        // 12.6 gives 13 but -0.6 gives 0.
                        clippedPageRect.set((int) (pages[p + 1] + 0.5), (int) (pages[p + 2] + 0.5),
                                (int) (pages[p + 3] + 0.5), (int) (pages[p + 4] + 0.5));
                        // pageRect keeps the full page bounds, while clippedPageRect is cut to the
                        // view; pages wholly outside the view are skipped.
                        pageRect.set(clippedPageRect);
                        if (!clippedPageRect.intersect(viewRect)) {
                            continue;
                        }
                        // The visible part of the page in page-local pixels, because tile
                        // positions are relative to the page's top left.
                        visiblePageRect.set(clippedPageRect.left - pageRect.left, clippedPageRect.top - pageRect.top,
                                clippedPageRect.right - pageRect.left, clippedPageRect.bottom - pageRect.top);
                        // Coverage is judged by area: the sum of tile overlaps is compared with
                        // the visible area, e.g. a 100x200 visible region needs 20000 covered
                        // pixels. Overlapping tiles count twice, so the test can report full
                        // coverage with gaps left.
                        int visibleArea = clippedPageRect.width() * clippedPageRect.height();
                        Iterator<Tile> iterator = tileManager.getTiles(page, 0).iterator();
                        int coveredArea = 0;
                        while (iterator.hasNext()) {
                            Tile pageTile = iterator.next();
                            tileRect.set(pageTile.x, pageTile.y, pageTile.x + pageTile.width,
                                    pageTile.y + pageTile.height);
                            if (tileRect.intersect(visiblePageRect)) {
                                coveredArea = tileRect.width() * tileRect.height() + coveredArea;
                                drawTile(canvas, pageTile, offsetX, offsetY);
                            }
                        }
                        Collection<Tile> collection = tileManager.getAnnotationTiles(page);
                        // The cast requires getAnnotationTiles to return an ArrayList; any other
                        // collection type throws ClassCastException, which the catch below logs.
                        ArrayList<Tile> list = (ArrayList<Tile>) collection;
                        for (Tile annotTile : list) {
                            tileRect.set(annotTile.x, annotTile.y, annotTile.x + annotTile.width,
                                    annotTile.y + annotTile.height);
                            // Annotation tiles whose id is in hiddenAnnotIds are not drawn; the
                            // rest are drawn with no coverage test.
                            if (!hiddenAnnotIds.contains(annotTile.id)) {
                                drawTile(canvas, annotTile, offsetX, offsetY);
                            }
                        }
                        // Any page with uncovered visible area makes the whole view repaint its
                        // backgrounds; during a cache pass a fully covered page instead records
                        // where it sits in the snapshot, relative to the view's top left.
                        if (visibleArea > coveredArea) {
                            // tiles do not cover the visible part of the page
                            needsBackground = true;
                        } else if (drawingToCache) {
                            // Rects come from the RectPool and go back to it when their page is
                            // released after an animation.
                            android.graphics.Rect rect = RectPool.getInstance().obtain();
                            rect.set(pageRect.left - viewRect.left, pageRect.top - viewRect.top,
                                    pageRect.right - viewRect.left, pageRect.bottom - viewRect.top);
                            snapshotRects.put(page, rect);
                        }
                    }
                }
                // Backgrounds are repainted only on the live view; the cache pass already painted
                // them before the loop.
                if (!drawingToCache && needsBackground && !transitionDrawn) {
                    drawPageBackgrounds(canvas, scrollX, scrollY, scrollX, scrollY, true);
                }
            }
            // With no canvas tile the loop did nothing, so backgrounds are drawn here to avoid an
            // empty view.
            if (tile == null) {
                drawPageBackgrounds(canvas, scrollX, scrollY, scrollX, scrollY, false);
            }
            if (!drawingToCache) {
                if (animationState == 1) {
                    // page animation: draw each animated page scaled into its current rect
                    bitmapLock.lock();
                    try {
                        // Filtering smooths the scaled bitmaps during the animation and is turned
                        // off again after the loop so other draws are unfiltered.
                        bitmapPaint.setFilterBitmap(true);
                        SparseArray<RectF> array = pageAnimator.getPageRects();
                        for (int i = 0; i < array.size(); i++) {
                            int keyAt = pageAnimator.getPageRects().keyAt(i);
                            animationPageRect.set(array.get(keyAt));
                            Bitmap bitmap = getAnimationBitmap(keyAt, animationBitmapRect);
                            if (bitmap != null) {
                                canvas.drawBitmap(bitmap, null, animationPageRect, bitmapPaint);
                            } else {
                                canvas.drawRect(animationPageRect.left, animationPageRect.top,
                                        animationPageRect.right, animationPageRect.bottom, bitmapPaint);
                            }
                            android.graphics.Rect rect = snapshotRects.get(keyAt);
                            if (rect != null) {
                                cachedPageRect.set(rect);
                                // Maps the page's area inside the snapshot onto its animated rect,
                                // keeping the aspect ratio and centring, so the whole snapshot is
                                // drawn but only that page shows through the clip.
                                bitmapMatrix.setRectToRect(cachedPageRect, animationPageRect, Matrix.ScaleToFit.CENTER);
                                canvas.save();
                                try {
                                    canvas.clipRect(animationPageRect.left, animationPageRect.top,
                                            animationPageRect.right, animationPageRect.bottom);
                                    bitmapLock.lock();
                                    try {
                                        if (cacheBitmap != null) {
                                            canvas.drawBitmap(cacheBitmap, bitmapMatrix, bitmapPaint);
                                        }
                                    } finally {
                                        bitmapLock.unlock();
                                    }
                                    // Debug outlines cycle through four paints by page number
                                    // modulo 4, so neighbouring pages get different colours.
                                    if (PDFViewCtrl.debugTiles) {
                                        Paint debugPaint = debugPaintMod0;
                                        if (keyAt % 4 == 1) {
                                            debugPaint = debugPaintMod1;
                                        }
                                        if (keyAt % 4 == 2) {
                                            debugPaint = debugPaintMod2;
                                        }
                                        if (keyAt % 4 == 3) {
                                            debugPaint = debugPaintMod3;
                                        }
                                        canvas.drawRect(animationPageRect, debugPaint);
                                    }
                                } finally {
                                    canvas.restore();
                                }
                            }
                        }
                        bitmapPaint.setFilterBitmap(false);
                        // The animation redraws every frame until the animator leaves state 1.
                        requestRedraw();
                    } finally {
                        bitmapLock.unlock();
                    }
                } else {
                    // The end of a double tap zoom animation is reported once, on the first
                    // non-animated draw after it.
                    if (doubleTapZoomAnimating) {
                        doubleTapZoomAnimating = false;
                        if (renderListener != null) {
                            renderListener.onDoubleTapZoomAnimationEnd();
                        }
                    }
                    // draw the cached snapshot where the pages have been captured
                    bitmapLock.lock();
                    try {
                        if (cacheBitmap != null && snapshotRects.size() > 0) {
                            // The raw scroll position is read again here, because scrollX and
                            // scrollY above were shifted by the current canvas offset.
                            int scrollX1 = getScrollX();
                            int scrollY1 = getScrollY();
                            RectF visibleRect = new RectF(scrollX1, scrollY1, viewWidth + scrollX1,
                                    viewHeight + scrollY1);
                            int canvasTop;
                            int canvasLeft;
                            boolean canvasVisible = true;
                            // The snapshot belongs to the canvas given by cacheCanvasId, which may
                            // differ from the current canvas; it is skipped when that canvas is
                            // out of view.
                            if (isCanvasPaged()) {
                                if (isVerticalMode(pagePresentationMode)) {
                                    canvasTop = getCanvasOffset(cacheCanvasId);
                                    canvasLeft = 0;
                                } else {
                                    canvasLeft = getCanvasOffset(cacheCanvasId);
                                    canvasTop = 0;
                                }
                                canvasVisible = RectF.intersects(new RectF(canvasLeft, canvasTop,
                                        canvasWidth + canvasLeft, canvasHeight + canvasTop), visibleRect);
                            } else {
                                canvasTop = 0;
                                canvasLeft = 0;
                            }
                            if (canvasVisible) {
                                int shiftX;
                                int shiftY;
                                // While a transition moves the pages, the snapshot is shifted
                                // against the transition offset; the canvas origin is subtracted
                                // only when offsets are being recomputed.
                                if (transitionDrawn && (updateCanvasOffset || PageTransition.isScrolling(pageTransition)
                                        || PageTransition.isAnimating(pageTransition)
                                        || PageTransition.isSnapping(pageTransition))) {
                                    shiftX = PageTransition.getOffsetX(pageTransition) - (updateCanvasOffset ? canvasLeft : 0);
                                    shiftY = PageTransition.getOffsetY(pageTransition) - (updateCanvasOffset ? canvasTop : 0);
                                } else {
                                    shiftX = 0;
                                    shiftY = 0;
                                }
                                // Page regions are asked for in the cached canvas's coordinates;
                                // the results are shifted back by the canvas origin to land in
                                // view coordinates.
                                int regionLeft = scrollX1 - canvasLeft;
                                int regionTop = scrollY1 - canvasTop;
                                double left = regionLeft;
                                double top = regionTop;
                                double[] pages = getPagesInRegion(left, top, regionLeft + viewWidth,
                                        regionTop + viewHeight);
                                if (pages != null) {
                                    int length = pages.length;
                                    boolean anyVisible = false;
                                    for (int p = 0; p < length; p += 5) {
                                        int page = (int) pages[p];
                                        android.graphics.Rect rect = snapshotRects.get(page);
                                        if (rect == null) {
                                            continue;
                                        }
                                        cacheSrcRect.set(rect.left, rect.top, rect.right, rect.bottom);
                                        float pageLeft = (float) pages[p + 1];
                                        float originX = canvasLeft;
                                        float deltaX = shiftX;
                                        float pageTop = (float) pages[p + 2];
                                        float originY = canvasTop;
                                        float deltaY = shiftY;
                                        cacheDstRect.set(pageLeft + originX - deltaX, pageTop + originY - deltaY,
                                                (float) pages[p + 3] + originX - deltaX,
                                                (float) pages[p + 4] + originY - deltaY);
                                        bitmapMatrix.setRectToRect(cacheSrcRect, cacheDstRect, Matrix.ScaleToFit.CENTER);
                                        canvas.save();
                                        try {
                                            if (isCanvasPaged()) {
                                                // In paged modes the target is cut to the cached
                                                // canvas bounds so the snapshot never spills into a
                                                // neighbouring canvas; an empty overlap is only
                                                // logged and drawing goes on.
                                                if (!cacheDstRect.intersect(new RectF(originX, originY,
                                                        canvasLeft + canvasWidth, canvasTop + canvasHeight))) {
                                                    Log.e("DRAW", "these should intersect");
                                                }
                                            }
                                            canvas.clipRect(cacheDstRect.left, cacheDstRect.top, cacheDstRect.right,
                                                    cacheDstRect.bottom);
                                            bitmapLock.lock();
                                            try {
                                                if (cacheBitmap != null) {
                                                    canvas.drawBitmap(cacheBitmap, bitmapMatrix, bitmapPaint);
                                                }
                                            } finally {
                                                bitmapLock.unlock();
                                            }
                                            if (PDFViewCtrl.debugTiles) {
                                                Paint debugPaint = debugPaintMod0;
                                                if (page % 4 == 1) {
                                                    debugPaint = debugPaintMod1;
                                                }
                                                if (page % 4 == 2) {
                                                    debugPaint = debugPaintMod2;
                                                }
                                                if (page % 4 == 3) {
                                                    debugPaint = debugPaintMod3;
                                                }
                                                canvas.drawRect(cacheDstRect, debugPaint);
                                            }
                                        } finally {
                                            canvas.restore();
                                            // Checked in finally so visibility is counted even if
                                            // the draw throws.
                                            anyVisible |= RectF.intersects(visibleRect, cacheDstRect);
                                        }
                                    }
                                    // snapshot no longer shows any visible page
                                    if (!anyVisible) {
                                        snapshotRects.clear();
                                    }
                                }
                            }
                        }
                    } finally {
                        bitmapLock.unlock();
                    }
                }
            }
            // Edge effects are drawn along the scroll axis only: vertical modes use the stored
            // vertical edge position with the live horizontal scroll, and horizontal modes the
            // other way round.
            if (hasEdgeEffects && !isSingleCanvasMode(pagePresentationMode)) {
                boolean onDrawEdgeEffects;
                if (renderListener != null) {
                    EdgeEffectListener listener;
                    int edgeX;
                    int edgeY;
                    if (isVerticalMode(pagePresentationMode)) {
                        listener = renderListener;
                        edgeX = getScrollX();
                        edgeY = edgeScrollY;
                    } else {
                        listener = renderListener;
                        edgeX = edgeScrollX;
                        edgeY = getScrollY();
                    }
                    onDrawEdgeEffects = listener.onDrawEdgeEffects(canvas, edgeX, edgeY);
                } else {
                    onDrawEdgeEffects = false;
                }
                // A true result means the effect is still animating, so another frame is
                // requested.
                if (onDrawEdgeEffects) {
                    requestRedraw();
                }
            }
            // Released before the listener's draw pass; locked is cleared so finally does not
            // unlock a second time.
            drawLock.unlock();
            locked = false;
            // The listener draws on unlocked views and always into the cache; in the cache the
            // canvas is translated back by the scroll position so listener content lines up with
            // the snapshot.
            if (renderListener != null && (!isViewLocked() || drawingToCache)) {
                boolean translated;
                if (drawingToCache) {
                    canvas.save();
                    canvas.translate(-getScrollX(), -getScrollY());
                    translated = true;
                } else {
                    translated = false;
                }
                renderListener.onDraw(canvas, viewMatrix);
                if (translated) {
                    canvas.restore();
                }
            }
        } catch (Exception e) {
            // Exceptions without a message are swallowed silently; the rest are logged and the
            // frame is left partly drawn.
            if (e.getMessage() != null) {
                if (debugLogging) {
                    logMessage(4, "OnDraw Error: " + e.getMessage(), getCallerLine(true));
                } else {
                    Log.e("PDFNet", "onDraw Error: " + e.getMessage());
                }
            }
        } finally {
            if (locked) {
                drawLock.unlock();
            }
        }
    }

	// Draws the view into the given bitmap with children (except videos) and background hidden
	public final boolean takeSnapshot(Bitmap bitmap)
	{
		// Snapshot drawing: children other than VideoView are hidden and the background is removed
		// so only the page content lands in the bitmap; the finally block always restores both,
		// even on failure.
		boolean success = false;
		int n = getChildCount();
		int visibility[] = null;
		if (n > 0) {
			// Original visibilities are saved per index so the restore loop can put each child
			// back exactly; it assumes the child count does not change during the draw.
			visibility = new int[n];
			for (int i = 0 ; i < n ; i++) {
				View child = getChildAt(i);
				visibility[i] = child.getVisibility();
				if (!(child instanceof VideoView)) {
					child.setVisibility(View.INVISIBLE);
				}
			}
		}
		Drawable backgroundDrawable = getBackground();
		try {
			if (backgroundDrawable != null) {
				setBackground(null);
			}
			Canvas canvas = new Canvas();
			canvas.setBitmap(bitmap);
			// The flag is set only around draw() so drawing code can tell a snapshot from a normal
			// frame; the finally block clears it again if draw() throws.
			drawingToCache = true;
			draw(canvas);
			drawingToCache = false;
			success = true;
		} catch (Exception ex) {
			// do nothing
		} catch (OutOfMemoryError e) {
			// On OutOfMemoryError, false is returned and a normal update is still posted, so the
			// on-screen view gets redrawn anyway.
			if (debugLogging) logMessage(Log.INFO, "Taking snapshot ran out of memory", getCallerLine(true));
			else Log.e("PDFNet", "Taking snapshot ran out of memory");
			renderHandler.postUpdate();
		} finally {
			drawingToCache = false;
			if (backgroundDrawable != null) {
				setBackground(backgroundDrawable);
			}
			if (n > 0) {
				for (int i = 0 ; i < n ; i++) {
					View child = getChildAt(i);
					if (!(child instanceof VideoView)) {
						child.setVisibility(visibility[i]);
					}
				}
			}
		}
		return success;
	}

	public void refreshRect(Rect invalidPageRect)
	{
		Update(nativeDocPtr, invalidPageRect.nativePtr);
	}

	public Selection getSelection(int pageNumber)
	{
		return new Selection(GetSelection(nativeDocPtr, pageNumber), this);
	}

	public void loadThumbAsync(int pageNum)
	{
		GetThumbAsync(nativeDocPtr, pageNum, nativeRenderPtr);
	}
	
	public boolean canGoNext()
	{
		// Asks gotoPage for a step of one page forward; the result is returned unchanged.
		return gotoPage(1, 0);
	}
	
	public boolean canGoPrevious()
	{
		return gotoPage(-1, 0);
	}	

	// The scrollToAnchor point, the pause flag, the total page count, the built-in page sliding
	// and zoom animation settings, the debug flags and the progress indicator listener.
	public double anchorPageX;
	public double anchorPageY;
	public float anchorScreenY;
	// Set by pause(); requestRenderSafe asks for no rendering while it is set.
	public boolean isPaused;
	public int mTotalPageCount;
	public int builtInPageSlidingAnimationDuration;
	public boolean builtInPageSlidingEnabled;
	public boolean builtInPageSlidingState;
	public int builtInPageSlidingThreshSpeed;
	public int builtInZoomAnimationDuration;
	public static boolean sDebugExtra;
	public static boolean sDebugAny;
	public UniversalDocumentProgressIndicatorListener progressIndicatorListener;

	// Reads the canvas size back from the native view after its layout or zoom changed.
	public void refreshCanvasSize() {
		canvasWidth = canvasRight = (int) (getCanvasWidth() + 0.5);
		canvasHeight = canvasBottom = (int) (getCanvasHeight() + 0.5);
	}

	// The page under a position along the layout axis, given in view scroll coordinates; the
	// other axis is taken at the middle of the view.
	public final int getPageNumberAt(int position) {
		if (isVerticalMode(pagePresentationMode)) {
			return getPageNumberAt(viewWidth / 2.0, position - getScrollY());
		}
		return getPageNumberAt(position - getScrollX(), viewHeight / 2.0);
	}

	// Height twin of getTileWidth: the bottom edge of the first record, or of the second when it
	// lies further right than the first.
	public static int getTileHeight(double[] tile) {
		if (tile != null && tile.length >= 5) {
			int height = (int) tile[4];
			return tile.length > 5 && tile[1] < tile[6] ? (int) tile[9] : height;
		}
		return 0;
	}

	// A two-finger pan while creating an annotation keeps to the axis it chose (2 vertical,
	// 3 horizontal); 4 means none is chosen yet.
	public final boolean isTwoFingerPanLocked() {
		return maxScrollY == 2 || maxScrollY == 3;
	}

	// A render deferred by a document lock is still waiting for unlockDoc.
	public final boolean isViewLocked() {
		return docLocked;
	}

	// Asks for another frame while something on screen is still animating.
	public final void requestRedraw() {
		postInvalidateOnAnimation();
	}

	// Stops rendering and drops what was drawn for the current document, so nothing of it is
	// shown again after a close.
	public final void resetRenderState() {
		stopRendering();
		mSnapshotDirty = true;
		snapshotRects.clear();
		pageDataCache.clear();
	}

	// Cancels the native renderer's work and frees its memory before a render request is retried.
	public final void resetRenderer() {
		try {
			CancelRendering(nativeDocPtr);
			PurgeMemory(nativeDocPtr);
		} catch (Exception e) {
			Log.e("PDFNet", "resetRenderer " + e.getMessage());
		}
	}

	// Throws any throwable without a throws clause; callers write "throw rethrowUnchecked(t)".
	@SneakyThrows
	public static RuntimeException rethrowUnchecked(Throwable thrown) {
		throw thrown;
	}

	public final void superScrollTo(int x, int y) {
		super.scrollTo(x, y);
	}

	// The point that a following zoom keeps fixed on screen.
	public final void updateZoomFocus(float x, float y) {
		zoomFocusX = x;
		zoomFocusY = y;
	}

	// After a layout or zoom change the native view keeps the current page in place; the view
	// scroll is set to the native one.
	public final void scrollToCurrentPage() {
		scrollTo(getScrollXInt(), getScrollYInt());
	}

	// The layout state describes the canvas it was taken on; after a page layout update it is
	// taken again from the current canvas and scroll position.
	public final void refreshLayoutState() {
		LayoutState state = layoutState;
		state.canvasId = getCurCanvasId();
		state.currentScrollX = getScrollX();
		state.currentScrollY = getScrollY();
		state.canvasValid = true;
	}

	// A newly set document is laid out on the next layout pass (presentation mode, fit mode and
	// reference zooms, see onLayout).
	public final void initializeDocView() {
		docSetPending = true;
		mSnapshotDirty = true;
	}

	public final void attachDocumentLoadListener(DocumentLoadListener listener) {
		if (listener == null) {
			return;
		}
		if (documentLoadListeners == null) {
			documentLoadListeners = new CopyOnWriteArrayList<>();
		}
		documentLoadListeners.addIfAbsent(listener);
	}

	// Members that callers name differently from their declaration; each hands on to the
	// declared one.
	public static void logMessage(int level, String message, int line) { log(level, message, line); }
	public static int getLineNumber(boolean depth0) { return getCallerLine(depth0); }
	public static int probeDebugState(boolean depth0) { return getCallerLine(depth0); }
	public final int getCanvasOffset(int canvasId) { return getPageScrollOffset(canvasId); }
	public final double computeMaxZoom(double refZoom) { return clampFloorZoom(refZoom); }
	public final double convertRefZoom(double refZoom) { return clampFloorZoom(refZoom); }
	public final double getCurrentRefZoom() { return getRefZoom(); }
	public final double computeRefZoom() { return getRefZoom(); }
	public final double computeMaintainRefZoom() { return getContinuousRefZoom(); }
	public final double getFitZoom() { return getContinuousRefZoom(); }
	public final int adjustForFacing(int page) { return getFacingRightPage(page); }
	public final int pageToCanvasIndex(int page) { return getFacingRightPage(page); }
	public final boolean isCanvasPaged() { return hasCanvasOffset(); }
	public final boolean hasPageOffset() { return hasCanvasOffset(); }
	public final boolean isLayoutReady() { return hasCanvasOffset(); }
	public final boolean isScrollAllowed() { return hasCanvasOffset(); }
	public final void updateCanvasLayout() { refreshCanvasSize(); }
	public final void updateCanvasSize() { refreshCanvasSize(); }
	public final int getPageNumberAtX(int x) { return getPageNumberAt(x); }
	public final int getPageNumberAtScrollY(int y) { return getPageNumberAt(y); }
	public final int getCurrentPageHorizontal() { return getCenterPage(); }
	public final int getCurrentPageVertical() { return getCenterPageNumber(); }
	public final boolean scrollToPage(int page) { return scrollToPage2(page); }
	public final void refreshContent() { refreshView(); }
	public final void drawTile(Canvas canvas, TileEntry tile, int offsetX, int offsetY) { drawPage(canvas, tile, offsetX, offsetY); }
	public final OverScroller getScroller() { return getActiveScroller(); }
	public final void drawPageOverlay(Canvas canvas, int canvasId) { drawFullResTileForCanvas(canvas, canvasId); }
	public final boolean drawTransitionPage(Canvas canvas, int canvasId, boolean useBitmaps) { return drawThumbnailForCanvas(canvas, canvasId, useBitmaps); }
	public final boolean setZoomAt(int x, int y, double zoom, boolean useZoomAt, boolean animate) { return setZoomAnimated(x, y, zoom, useZoomAt, animate); }
	public final boolean zoomToPoint(float x, float y, double zoom) { return zoomAt(x, y, zoom); }
	public final double findZoomLevel(double zoom) { return clampZoom(zoom); }
	public final double[] getPagesInRegion(double left, double top, double right, double bottom) { return getPageRects(left, top, right, bottom); }
	public final boolean isSingleCanvasMode(PagePresentationMode mode) { return isContinuousMode(mode); }
	public final boolean isPageSlideOffsetActive() { return isPageSliding(); }
	public final boolean isPageTurnActive() { return isPageSliding(); }
	public final void pauseViewer() { pause(); }
	public final boolean setZoomInternal(double zoom) { return setZoomScale(zoom); }
	public final int getNativeScrollX() { return getScrollXInt(); }
	public final int getNativeScrollY() { return getScrollYInt(); }
	public static int getTilesWidth(double[] tile) { return getTileWidth(tile); }
	public static int getTilesHeight(double[] tile) { return getTileHeight(tile); }
	public final void cancelRendering() { stopRendering(); }
	public final boolean docUnlockRead() { return unlockRead(); }
	public final void lockDocRead() { docLockRead(); }
	public final Bitmap getCachedThumb(int page, RectF outClipRect) { return getPageThumbnail(page, outClipRect); }
	public final Bitmap getAnimationBitmap(int page, RectF outClipRect) { return getPageThumbnail(page, outClipRect); }
	public final boolean isActionChainDone(Obj action, HashSet<Long> visited) { return hasHandledAction(action, visited); }
	public static boolean isVerticalScrollMode(PagePresentationMode mode) { return isVerticalMode(mode); }
	public static void onDownloadFinished(PDFViewCtrl ctrl, long downloader) { notifyDownloadFinished(ctrl, downloader); }
	public static void openDoc(PDFViewCtrl ctrl, PDFDoc doc) throws PDFNetException { applyDoc(ctrl, doc); }
	public static void progressiveRender(PDFViewCtrl ctrl) { doProgressiveRenderAllTilesIfNecessary(ctrl); }
	public final double[] pageToCanvas(double x, double y, int page) { return convPagePtToCanvasPt(x, y, page); }
	public final double[] pageToScreen(double x, double y, int page) { return convPagePtToScreenPt(x, y, page); }
	public final double[] screenToPage(double x, double y, int page) { return convScreenPtToPagePt(x, y, page); }
	public final void refreshPageLayout() { updatePageLayout(); }
	public final void removeAllCallbacks() { removeAllHandlerMessages(); }
	public final void setViewModeInternal(PageFitMode mode, boolean force) { updatePageViewMode(mode, force); }
	public final void setDocInternal(PDFDoc doc, boolean alreadyAttached) throws PDFNetException { setDocHelper(doc, alreadyAttached); }
	public final void scheduleRender() { requestRenderSafe(); }
	public final void prepareForDocChange() { closeDocInternal(); }
	public static void smoothScrollToPosition(PDFViewCtrl ctrl, int x, int y) { callSuperScrollTo(ctrl, x, y); }
	public final double clampFloorZoom(double zoom) { return clampToFloorZoom(zoom); }
	public void removeConversionListener(ConversionProgressListener listener) { removeConversionProgressListener(listener); }
	public void requestRenderSafe() { requestRendering(); }
	public final void drawPageBackgrounds(Canvas canvas, int clipX, int clipY, int scrollX, int scrollY, boolean useThumbnails) { drawPages(canvas, clipX, clipY, scrollX, scrollY, useThumbnails); }
	public final boolean zoomAt(float x, float y, double zoom) { return zoomAroundPoint(x, y, zoom); }
	public final void takeSnapshot(float x, float y) { captureSnapshot(x, y); }
	public final double getPageZoom(int page) { return getRefZoomForPage(page); }
	public final double getContinuousRefZoom() { return getPreferredRefZoom(); }
	public final boolean hasCanvasOffset() { return isCanvasFitting(); }
	public void dispatchLongPress(MotionEvent event) { onLongPress(event); }
	public void applyViewMode(PageFitMode newPageFitMode, int pivotX, int pivotY, boolean animate) { setPageViewModeWithAnimation(newPageFitMode, pivotX, pivotY, animate); }
	public final boolean gotoPage(int direction, int pageNum) { return navigatePage(direction, pageNum); }
}
