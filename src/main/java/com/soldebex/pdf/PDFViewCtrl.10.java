package com.soldebex.pdf;

import android.annotation.TargetApi;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.widget.OverScroller;
import viewer.render.cache.DocTask;
import viewer.render.cache.LayoutState;
import viewer.render.cache.TileEntry;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.Lock;

public class PDFViewCtrl extends ViewGroup {
    public static boolean debugTiles = false;
    
    public ExternalAnnotManager externalAnnotManager;
    
    public boolean docChanged;
    public boolean isUpdating;
    public boolean continuousLayout;
    public boolean isScrolling;
    public boolean isZooming2;
    public boolean isRendering;
    public boolean docLocked;
    public boolean isDragging;
    public boolean isFlinging;
    public boolean gestureHandled;
    public boolean isAutoScroll;
    public boolean quickScaleEnabled;
    public boolean isHorizontal;
    public boolean isRightToLeft;
    public boolean renderPending;
    public boolean hasPendingListeners;
    public boolean directionalLockEnabled;
    
    public double baseZoom;
    public double floorZoom;
    public double ceilZoom;
    public double minZoom3;
    public double maxZoom;
    
    public PagePresentationMode pagePresentationMode;
    public PageFitMode preferredViewMode;
    public ZoomMode zoomMode;
    public long nativeDocPtr;
    public DocTask docRef;
    public final Lock cacheLock;
    
    public int pageWidth;
    public int pageHeight;
    public int pageSpacing;
    public int canvasRight;
    public int canvasBottom;
    public int canvasIdLeft;
    public int canvasIdRight;
    public int isOddPageCount;
    public int currentPage2;
    public int maxPage;
    public int filterLevel;
    public int viewWidth;
    public int viewHeight;
    public int displayCutoutTop;
    public int displayCutoutBottom;
    public int cachedPageBox;
    public int maxScrollY;
    public SparseArray<RectF> pageRects;
    public SparseArray<RectF> cachedRectsB;
    
    public float fitZoom;
    public float scrollOffsetX;
    public float scrollOffsetY;
    public float doubleTapX;
    public float doubleTapY;
    public float pageTouchX;
    public float flingVelocity;
    public float dragDistance;
    
    public LayoutState pageLayoutInfo;
    public OverScroller flingScroller;
    public OverScroller flingScroller2;
    public PageBitmapHelper downloadQueue;
    public PDFDoc pdfDoc;
    
    public Matrix viewMatrix;
    public RectF pageBounds;
    public RectF clipRectF2;
    public Paint debugPaintOutline;
    public Paint debugTextPaint;
    public Paint bitmapPaint;
    public Paint highlightPaint;
    public Paint backgroundPaint;
    public Matrix bitmapMatrix;
    public Bitmap bitmap;
    public android.graphics.Rect dirtyRect;
    public android.graphics.Rect pageArea;
    public android.graphics.Rect clipRect3;
    public android.graphics.Rect boundsRect;
    public EdgeEffectListener toolManager;
    
    public final ListenerHandler handlerUpdate;
    
    public PointF mousePosition;
    
    public final Lock updateLock;
    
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
    
    /**
     * Forwards a completed action to the action listener. Only the first element of a Vector
     * payload is delivered. Messages whose payload is not a Vector are ignored.
     */
    public static final class ActionHandler extends Handler {
        public final WeakReference<PDFViewCtrl> ctrlRef;
        
        public ActionHandler( PDFViewCtrl viewCtrl ) {
            super();
            ctrlRef = new WeakReference<>( viewCtrl );
        }
        
        @Override
        public final void handleMessage( Message message ) {
            PDFViewCtrl viewCtrl = ctrlRef.get();
            if ( viewCtrl != null ) {
                if ( viewCtrl.actionListener != null ) {
                    if ( message.obj instanceof Vector ) {
                        Action action = ( (Vector<Action>) message.obj ).elementAt( 0 );
                        viewCtrl.actionListener.onActionCompleted( action );
                    }
                }
            }
        }
    }
    
    /**
     * Delivers a long press for the last recorded touch event. It then sets the flinging flag, and
     * it holds the view weakly, like the other handlers.
     */
    public static final class RefreshHandler extends Handler {
        public final WeakReference<PDFViewCtrl> ctrlRef;
        
        public RefreshHandler( PDFViewCtrl viewCtrl ) {
            super();
            ctrlRef = new WeakReference<>( viewCtrl );
        }
        
        @Override
        public final void handleMessage( Message message ) {
            PDFViewCtrl viewCtrl = ctrlRef.get();
            if ( viewCtrl != null ) {
                viewCtrl.dispatchLongPress( viewCtrl.lastTouchEvent );
                viewCtrl.flinging = true;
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
        EdgeEffectListener listener = toolManager;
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
        // viewHeight stores the current background colour, so nothing is done when the colour is
        // unchanged. For example, transparent=true with 10,20,30 gives alpha 0, a colour distinct
        // from the opaque one.
        if ( viewHeight != color ) {
            int r = Color.red( color );
            int g = Color.green( color );
            int b = Color.blue( color );
            int a = Color.alpha( color );
            // Channels are narrowed to bytes for the native call, so values above 127 wrap to
            // negative bytes while keeping the same bit pattern.
            SetBackgroundColor( nativeDocPtr, (byte) r, (byte) g, (byte) b, (byte) a );
            viewHeight = color;
            setBackgroundColor( color );
            backgroundPaint.setColor( viewHeight );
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
        return viewHeight;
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
        return toolManager;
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
        return isZooming2;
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
        flingVelocity = (float) pagePoint[ 1 ];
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
        EdgeEffectListener toolManager = this.toolManager;
        if (toolManager != null) {
            toolManager.onConfigurationChanged(configuration);
        }
    }
    
    public interface PageViewListener {
    }
    
    public interface PageCallback {
        void onPageRendered( int pageNumber, int[] data, int width, int height );
    }
    
    public interface Task {
        void run();
    }
    
    public enum PageFitMode {
        FIT_PAGE( 0 ),
        FIT_WIDTH( 1 ),
        FIT_HEIGHT( 2 ),
        ZOOM( 3 ),
        NOT_DEFINED( -1 );
        
        public static SparseArray<PageFitMode> valueMap = new SparseArray<>( 5 );
        
        static {
            for ( PageFitMode type : values() ) {
                valueMap.put( type.value, type );
            }
        }
        
        public final int value;
        
        /**
         * Returns null for values that have no matching constant.
         */
        public static PageFitMode fromValue( int value ) {
            return valueMap.get( value );
        }
        
        private PageFitMode( int value ) {
            this.value = value;
        }
    }
    
    public enum PagePresentationMode {
        SINGLE( 1 ),
        SINGLE_CONT( 2 ),
        FACING( 3 ),
        FACING_CONT( 4 ),
        FACING_COVER( 5 ),
        FACING_COVER_CONT( 6 ),
        SINGLE_VERT( 7 ),
        FACING_VERT( 8 ),
        FACING_COVER_VERT( 9 );
        
        /**
         * The initial capacity of 7 is below the nine constants, so the array grows while the
         * static block runs.
         */
        public static SparseArray<PagePresentationMode> valueMap = new SparseArray<>( 7 );
        
        static {
            for ( PagePresentationMode type : values() ) {
                valueMap.put( type.value, type );
            }
        }
        
        public final int value;
        
        public static PagePresentationMode fromValue( int value ) {
            return valueMap.get( value );
        }
        
        private PagePresentationMode(int value) {
            this.value = value;
        }
    }
    
    public enum SelectionMode {
        STRUCTURAL( 0 ),
        RECTANGULAR( 1 );
        
        public final int value;
        
        SelectionMode(int value) {
            this.value = value;
        }
    }
}
