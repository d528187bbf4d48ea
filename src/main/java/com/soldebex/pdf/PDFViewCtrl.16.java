package com.soldebex.pdf;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.widget.OverScroller;
import com.soldebex.common.PDFNetException;
import com.soldebex.sdf.DictIterator;
import com.soldebex.sdf.Obj;
import com.soldebex.sdf.ObjSet;

import viewer.render.document.DocumentRenderer;
import viewer.render.tiles.BitmapCache;
import viewer.render.tiles.DocTask;
import viewer.render.tiles.ThumbnailEntry;
import viewer.render.tiles.TileManager;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.locks.Lock;

public class PDFViewCtrl extends ViewGroup {
    public static boolean debugTiles = false;
    public boolean viewReady;
    public DocumentRenderer documentRenderer;
    public ExternalAnnotManager externalAnnotManager;
    public float zoomScale;
    public Bitmap bufferBitmap;
    public PointF lastTouchPoint;
    public float pinchSpan;
    public float pinchFocus;
    public boolean scrolling;
    public final Lock renderLock2;
    public int currentPage;
    public Set<Long> pendingRequestIds;
    public double minZoom;
    public int layoutMode;
    public int conversionSeq;
    public final AutoRefreshHandler periodicHandler;
    public final LayoutHandler layoutHandler;
    public final ListenerHandler handlerUpdate;
    public final FindTextResultHandler findTextHandler;
    public final DownloaderEventHandler cacheHandler;
    public final StringMessageHandler errorHandler;
    public final ListenerEventHandler scrollEndHandler;
    public final ActionHandler actionHandler;
    public int pageSpacing;
    public boolean flinging;
    public boolean zooming;
    public int horizontalOffset;
    public boolean rendering;
    public RenderingListener modeListener;
    public double maxZoom;
    public int verticalOffset;
    public PDFDoc pdfDoc;
    public TileManager tileManager;
    public DocTask thumbCache;
    public OverScroller scroller;
    public OverScroller flingScroller;
    public OverScroller zoomScroller;
    public int canvasWidth;
    public int canvasHeight;

    public enum PageFitMode {
        FIT_PAGE(0),
        FIT_WIDTH(1),
        FIT_HEIGHT(2),
        ZOOM(3),
        NOT_DEFINED(-1);

        public final int value;
        PageFitMode(int val) {
            this.value = val;
        }

        /**
         * Maps the numeric values, including -1 for NOT_DEFINED, back to constants; fromValue
         * returns null for any other number.
         */
        public static SparseArray<PageFitMode> valueMap = new SparseArray<PageFitMode>(5);

        static {
            for (PageFitMode ev : PageFitMode.values()) {
                valueMap.put(ev.value, ev);
            }
        }

        public static PageFitMode fromValue(int i) {
            return valueMap.get(i);
        }
    }

    public interface CanvasSizeListener {
        void onCanvasSizeChanged();
    }

    public interface Task {
        void run();
    }

    public interface FindTextHost {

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

    public class RenderCallback {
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
            // pageSpacing milliseconds.
            periodicHandler.removeMessages(0);
            periodicHandler.sendEmptyMessageDelayed(0, pageSpacing);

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
                    DocTask doc_t = thumbCache;
                    ThumbnailEntry part = doc_t.thumbs.get(tileSize);
                    if (part != null) {
                        // The bitmap goes back to the shared pool before the entry is dropped from
                        // the map, so it can be reused.
                        BitmapCache.BitmapPool.instance.recycle(part.bitmap);
                    }

                    doc_t.thumbs.remove(tileSize);
                    if (debugTiles) {
                        Log.i("TILES", String.format("Removing thumb - id %d, thumb count %d, doc %s", tileSize, thumbCache.thumbs.size(), pdfDoc.getDocumentName()));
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

    public enum PdfxMode {
        OFF(0),
        ON(1),
        PDFX(2);

        public final int m_mode;

        PdfxMode(int d) {
            this.m_mode = d;
        }
    }

    public enum SelectionMode {
        STRUCTURAL(0),
        RECTANGULAR(1);

        public final int m_mode;

        SelectionMode(int d) {
            m_mode = d;
        }
    }
}
