package com.soldebex.pdf;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.widget.OverScroller;
import com.soldebex.pdf.controls.FindTextOverlay;

import internal.viewer.render.LayoutState;
import internal.viewer.render.PageAnimator;
import internal.viewer.render.Tile;
import internal.viewer.render.TileManager;
import internal.viewer.render.pool.RectPool;
import internal.viewer.support.DocumentRenderer;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.locks.Lock;

/**
 * Custom view that displays a PDF document.
 */
public class PDFViewCtrl extends ViewGroup {

    // ---------------Members-----------------------------

    /**
     * When set, cached page areas are outlined with a debug paint.
     */
    public static boolean debugTiles = false;

    /**
     * When set, draw errors go through {@link #logMessage} instead of Log.
     */
    public static boolean debugLogging = false;

    public boolean continuousLayout;

    public float downScale;

    /**
     * Receives custom events, edge effect drawing and the final draw pass.
     */
    public EdgeEffectListener renderListener;

    public float pagingRamp;

    public DocumentRenderer renderer;

    public float scaleChangeFromGesture;

    public float pinchZoomDistance;

    /**
     * Cached snapshot of the view, drawn while no fresh tiles are available.
     */
    public Bitmap cacheBitmap;

    public int collX;

    public boolean interacting;

    /**
     * Held for the whole draw pass.
     */
    public final Lock drawLock;

    /**
     * Guards {@link #cacheBitmap}.
     */
    public final Lock bitmapLock;

    /**
     * Area of each page inside {@link #cacheBitmap}, keyed by page number.
     */
    public SparseArray<android.graphics.Rect> snapshotRects;

    public Set<Long> hiddenAnnotIds;

    public int viewWidth;
    public int viewHeight;
    public int canvasWidth;
    public int canvasHeight;
    public int edgeScrollX;
    public int canvasOffsetX;
    public int edgeScrollY;
    public int canvasOffsetY;

    public boolean scrollAborted;

    public int currentVertOffset;

    /**
     * Whether the canvas offsets are recomputed while drawing.
     */
    public boolean updateCanvasOffset;

    public boolean initialZoomCalculated;

    public android.graphics.Rect viewRect;
    public android.graphics.Rect clippedPageRect;
    public android.graphics.Rect pageRect;
    public android.graphics.Rect visiblePageRect;
    public android.graphics.Rect tileRect;

    public RectF animationBitmapRect;
    public RectF animationPageRect;
    public RectF cachedPageRect;

    public final PageChangeHandler tileHandler;

    public final ListenerHandler handlerUpdate;

    public final SingleTapHandler renderHandler2;

    public final DownloaderEventHandler cacheHandler;

    /**
     * Whether the current draw pass renders into the snapshot cache.
     */
    public boolean drawingToCache;

    public boolean doubleTapZoomAnimating;

    public boolean hardwareAccel;

    public boolean docChanged;

    public int cacheCanvasId;

    public TextSearchListener findTextOverlay;

    public int collY;

    public boolean isLayoutPending;

    public double zoomLimit;

    public double zoomLimitHard;

    public double minZoom;

    public PagePresentationMode pagePresentationMode;

    public TileManager.PageTile[] annotationTiles;

    /**
     * Pages whose snapshot rects are released once the page animation ends.
     */
    public List<Integer> releasedPages;

    public int finalX;

    public Paint bitmapPaint;

    public int finalY;

    public Paint boxPaint;

    public Paint debugPaintMod0;

    public Paint debugPaintMod1;

    public Paint debugPaintMod2;

    public Paint debugPaintMod3;

    public PDFDoc pdfDoc;

    public TileManager tileManager;

    public LayoutState pageLayoutInfo;

    public OverScroller scroller;

    public OverScroller flingScroller;

    public OverScroller flingScroller2;

    public Matrix bitmapMatrix;

    public Matrix viewMatrix;

    public RectF cacheSrcRect;

    public RectF cacheDstRect;

    public boolean hasEdgeEffects;

    public PageTransition pageTransition;

    public PageAnimator pageAnimator;

    public Object renderLock;

    public int offX;

    public int offY;

    public RenderStatus renderStatus;

    public interface PendingAction {
        void run();
    }

    /**
     * Reads the text search progress.
     */
    public static final class FindTextHandler extends Handler{

        public final WeakReference<PDFViewCtrl> ctrlRef;

        public FindTextHandler( PDFViewCtrl ctrl ){
            this.ctrlRef = new WeakReference<PDFViewCtrl>(ctrl);
        }

        @Override
        public final void handleMessage( Message msg ) {
            final PDFViewCtrl ctrl = ctrlRef.get();
            if (ctrl != null && ctrl.findTextOverlay != null
                    && (int) ((float) PDFViewCtrl.GetFindTextProgress(ctrl.nativeDocPtr) * 100.0F) >= 0
                    && (FindTextOverlay) ctrl.findTextOverlay == null) {
                throw null;
            }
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

    /**
     * Passes the first string of a message vector to the listener.
     */
    public static final class StringMessageHandler extends Handler {

        public final WeakReference<PDFViewCtrl> ctrlRef;

        public StringMessageHandler(PDFViewCtrl ctrl ){
            this.ctrlRef = new WeakReference<PDFViewCtrl>(ctrl);
        }

        @Override
        public final void handleMessage( Message msg  ){
            PDFViewCtrl ctrl = ctrlRef.get();
            if( ctrl != null && ctrl.gestureListener != null ){
                Object obj = msg.obj;
                if (obj instanceof Vector<?>) {
                    Vector<?> arrMsg = (Vector<?>) obj;
                    String msgString = (String) arrMsg.elementAt(0);
                    ctrl.gestureListener.log(msgString);
                }
            }
        }

    }

    /**
     * Notifies every registered page callback with the values of a message vector.
     */
    public static final class ListenerEventHandler extends Handler {

        public final WeakReference<PDFViewCtrl> ctrlRef;

        public ListenerEventHandler(PDFViewCtrl mInstance ){
            ctrlRef = new WeakReference<PDFViewCtrl>( mInstance );
        }

        @Override
        public final void handleMessage( Message msg  ){
            PDFViewCtrl c = ctrlRef.get();
            if( c != null && c.regionListeners != null ){
                Object obj = msg.obj;
                if( obj instanceof Vector<?>){
                    Vector<?> mMsgs =(Vector<?>)obj;

                    int pageNum = (Integer)mMsgs.elementAt(0);
                    int[] coords = (int[])mMsgs.elementAt(1);
                    int zoom = (Integer)mMsgs.elementAt(2);
                    int rotation = (Integer)mMsgs.elementAt(3);

                    for( PageCallback callback : c.regionListeners ){
                        callback.onPageRendered(pageNum, coords, zoom, rotation);
                    }
                }
            }
        }
    }

    public static final class RefreshHandler extends Handler{
        public final WeakReference<PDFViewCtrl> mCtrl;

        public RefreshHandler(PDFViewCtrl mInstance){
            mCtrl =  new WeakReference<PDFViewCtrl>( mInstance );
        }

        @Override
        public final void handleMessage( Message msg  ){
            final PDFViewCtrl ctrl = mCtrl.get();
            if (ctrl != null) {
                ctrl.dispatchLongPress(ctrl.lastTouchEvent);
                ctrl.flinging = true;
            }
        }

    }

    public interface Marker {}

    public interface CanvasSizeListener {
        void onCanvasSizeChanged();
    }

    public interface PageChangeListener {
        void onPageChange(int oldPage, int newPage, ScrollState state);
    }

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
}
