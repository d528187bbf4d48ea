package com.soldebex.pdf;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.widget.OverScroller;
import com.soldebex.common.PDFNetException;
import com.soldebex.sdf.Obj;
import com.soldebex.sdf.ObjSet;
import viewer.render.tiles.AnnotPainter;
import viewer.render.tiles.DocTask;
import viewer.render.tiles.LayoutState;
import viewer.render.tiles.Pools;
import viewer.render.tiles.TileEntry;
import viewer.render.tiles.TileManager;
import viewer.render.tiles.pool.RectPool;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.locks.Lock;

/**
 * Hosts the page view and receives tiles and annotation bitmaps from the renderer. The nested
 * handlers hold it only through a WeakReference, so a queued message never keeps a discarded view
 * alive.
 */
public class PDFViewCtrl extends ViewGroup {

    public static final String TAG = PDFViewCtrl.class.getName();

    // debug tools.
    /**
     * A flag to print tiles debugging information.
     */
    public static boolean debugTiles = false;
    /**
     * A flag to print debugging information.
     */
    public static boolean debugLogging = false;

    public PageViewListener renderListener;
    public int cachedPageBox;
    public float lastx;
    public ExternalAnnotManager externalAnnotManager;
    public float lasty;
    public Bitmap bitmap;
    public int currentPage3;
    public int lastVisiblePage2;
    public boolean finishedLayout;
    public boolean hasPages;
    public final Lock renderLock2;
    public final Lock renderLock3;//locks dirtyRects and pageNumbers
    public SparseArray<android.graphics.Rect> dirtyRects;
    public double floorZoom;
    public final RenderFinishedHandler zoomHandler;
    public final DocUpdateHandler renderHandler;
    public final CallbackDispatchHandler callbackHandler;
    public final PageChangeHandler tileHandler;
    public final DownloaderEventHandler cacheHandler;
    public int autoRefreshDelay;
    public boolean firstDraw;
    public boolean isAnimating2;
    public ViewListener viewListener;
    public int displayMode;
    public List<Integer> pageNumbers;
    public int selectionMode;
    public Paint bitmapPaint;
    public Paint highlightPaint;
    public Paint annotPaint;
    public Paint gridPaint;
    public PDFDoc doc;
    public TileManager tileManager;
    public DocTask docRef;
    public OverScroller scroller;
    public OverScroller flingScroller;
    public OverScroller flingScroller2;
    public LayoutState pageLayoutInfo;
    public Object renderLock;
    public int currentCanvasId;
    public long nativeDocPtr;

    public interface Action {
        void run();
    }

    public interface ViewListener {}

    public interface CanvasSizeChangeListener {
        void onCanvasSizeChanged();
    }

    public interface PageChangeListener {
        void onPageChange(int oldPage, int newPage, PageChangeState state);
    }

    public interface TextCallback {
        void onText(String text);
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
                options = (objSet = new ObjSet()).a();
            } catch (PDFNetException e) {
                System.err.println("Error Occurred when creating HTTPRequestOptions.");
            }
        }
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

    /**
     * Reacts to memory pressure reported by the tile callbacks. It drops the cached bitmap and
     * refreshes the view, but only while a native document is attached.
     */
    public static final class DocUpdateHandler extends Handler {

        public final WeakReference<PDFViewCtrl> ctrlRef;

        public DocUpdateHandler(PDFViewCtrl ctrl) {
            ctrlRef = new WeakReference<PDFViewCtrl>(ctrl);
        }

        @Override
        public final void handleMessage(Message msg) {
            PDFViewCtrl ctrl = ctrlRef.get();
            // A nativeDocPtr of 0 means there is no document to refresh. The message is then
            // consumed without effect.
            if (ctrl != null && ctrl.nativeDocPtr != 0) {
                ctrl.releaseCachedBitmap();
                try {
                    ctrl.refreshView();
                } catch (PDFNetException e) {
                    // ignore
                }
            }
        }

        /**
         * Called from the render callbacks when a bitmap could not be allocated.
         */
        public final void postUpdate() {
            PDFViewCtrl ctrl = ctrlRef.get();
            if (ctrl != null) {
                // Setting this flag makes both tile callbacks drop every incoming tile or
                // annotation bitmap.
                ctrl.isAnimating2 = true;
                // Several failing tiles in one batch queue at most one refresh message.
                if (!hasMessages(0))
                    sendEmptyMessage(0);
            }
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

    }

    public static final class RenderFinishedHandler extends Handler {
        public final WeakReference<PDFViewCtrl> ctrlRef;

        public RenderFinishedHandler(PDFViewCtrl ctrl) {
            ctrlRef = new WeakReference<PDFViewCtrl>(ctrl);
        }

        @Override
        public final void handleMessage(Message msg) {
            PDFViewCtrl ctrl = ctrlRef.get();
            if (ctrl != null) {
                ctrl.requestRenderSafe();
                if (msg.what == 1) {
                    PageViewListener listener = ctrl.renderListener;
                    if (listener != null) {
                        listener.onRenderingFinished();
                    }
                }
            }
        }
    }

    public static final class RefreshHandler extends Handler {
        public final WeakReference<PDFViewCtrl> ctrlRef;

        public RefreshHandler(PDFViewCtrl ctrl) {
            ctrlRef = new WeakReference<PDFViewCtrl>(ctrl);
        }

        @Override
        public final void handleMessage(Message msg) {
            PDFViewCtrl ctrl = ctrlRef.get();
            if (ctrl != null) {
                // Replays the last touch event as a long press and marks the view as flinging.
                ctrl.dispatchLongPress(ctrl.lastTouchEvent);
                ctrl.flinging = true;
            }
        }
    }

    public static final class AutoRefreshHandler extends Handler {
        public final WeakReference<PDFViewCtrl> ctrlRef;

        public AutoRefreshHandler(PDFViewCtrl ctrl) {
            ctrlRef = new WeakReference<PDFViewCtrl>(ctrl);
        }

        @Override
        public final void handleMessage(Message msg) {
            PDFViewCtrl ctrl = ctrlRef.get();
            // Reschedules itself every autoRefreshDelay ms for as long as the view exists. The
            // loop stops once the view has been collected.
            if (ctrl != null) {
                progressiveRender(ctrl);
                sendEmptyMessageDelayed(0, ctrl.autoRefreshDelay);
            }
        }
    }
}
