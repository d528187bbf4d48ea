// Stand-in for the document engine's view natives of PDFViewCtrl, as a Robolectric shadow. Each
// view gets a handle and plain state: the document given by SetDoc (read by PDFBox, see PDFDoc),
// the view size, presentation and fit modes, zoom (pixels per point), scroll and current page.
// Pages are laid out in rows (one page, a facing pair, or the cover alone then pairs; right to
// left reverses a pair), 10 pixels apart; a paged mode shows the current row on its own canvas,
// a continuous mode stacks every row on one canvas. Canvases are at least the view's size, with
// the pages centred. RequestRender posts one render on the main looper, which hands the visible
// part of every visible page to the view's RenderCallback as ARGB tiles (RenderBegin, the old
// tiles removed, DeluxeCreateTileProc, RenderEnd), unless nothing changed since the last render;
// a scroll, zoom, resize, page or mode change asks for one too.
// URLs, conversions and document locks are EngineDocuments' work.
// Natives without a method here keep Robolectric's default (nothing, 0, false or null).
package com.soldebex.pdf;

import android.os.Handler;
import android.os.Looper;

import com.soldebex.pdf.PDFViewCtrl.PageFitMode;
import com.soldebex.pdf.PDFViewCtrl.PagePresentationMode;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowViewGroup;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Implements(value = PDFViewCtrl.class, isInAndroidSdk = false)
public class ShadowPDFViewCtrl extends ShadowViewGroup {

    /** Pixels between the pages of a row and between rows. */
    static final int SPACING = 10;

    @RealObject
    private PDFViewCtrl realView;

    /** What the engine keeps for one view. */
    static final class ViewState {
        PDFViewCtrl view;
        Object callback;
        PDFDoc doc;
        int width;
        int height;
        int presentationMode = PagePresentationMode.SINGLE.value;
        boolean rightToLeft;
        int viewMode;
        int refViewMode;
        double zoom = 1.0;
        double scrollX;
        double scrollY;
        int currentPage;
        int sequence;
        int changes;
        String rendered;
        Runnable pendingRender;

        boolean continuous() {
            return presentationMode == PagePresentationMode.SINGLE_CONT.value || presentationMode == PagePresentationMode.FACING_CONT.value
                    || presentationMode == PagePresentationMode.FACING_COVER_CONT.value;
        }

        int pageCount() {
            return doc == null ? 0 : doc.getPageCount();
        }

        /** Width and height of a page in points, its rotation applied. */
        double[] size(int page) {
            try {
                Page p = doc.getPage(page);
                Rect box = p.getBox(1);
                boolean turned = (p.getRotation() & 1) == 1;
                return turned ? new double[] {box.getHeight(), box.getWidth()} : new double[] {box.getWidth(), box.getHeight()};
            } catch (Exception e) {
                return new double[] {0, 0};
            }
        }

        /** The rows of pages, in page order; each lists its pages from left to right. */
        List<int[]> rows() {
            List<int[]> rows = new ArrayList<>();
            int count = pageCount();
            boolean facing = presentationMode == PagePresentationMode.FACING.value || presentationMode == PagePresentationMode.FACING_CONT.value;
            boolean cover = presentationMode == PagePresentationMode.FACING_COVER.value || presentationMode == PagePresentationMode.FACING_COVER_CONT.value;
            for (int page = 1; page <= count; ) {
                int[] row;
                if ((facing || cover && page > 1) && page < count) {
                    row = rightToLeft ? new int[] {page + 1, page} : new int[] {page, page + 1};
                } else {
                    row = new int[] {page};
                }
                rows.add(row);
                page += row.length;
            }
            return rows;
        }

        int rowOf(int page) {
            List<int[]> rows = rows();
            for (int i = 0; i < rows.size(); i++) {
                for (int p : rows.get(i)) {
                    if (p == page) {
                        return i;
                    }
                }
            }
            return -1;
        }

        /** The canvas id of a row: its page in single modes, its even page in facing, odd in cover. */
        int canvasId(int row) {
            int first = Math.min(rows().get(row)[0], rows().get(row)[rows().get(row).length - 1]);
            if (presentationMode == PagePresentationMode.FACING.value || presentationMode == PagePresentationMode.FACING_CONT.value) {
                return first + 1;
            }
            return first;
        }

        /** Width and height in pixels of a row at the zoom. */
        double[] rowSize(int[] row, double zoom) {
            double w = SPACING * (row.length - 1);
            double h = 0;
            for (int p : row) {
                double[] s = size(p);
                w += s[0] * zoom;
                h = Math.max(h, s[1] * zoom);
            }
            return new double[] {w, h};
        }

        /** The zoom at which a row fits the view (mode 0 page, 1 width, 2 height); the zoom else. */
        double fitZoom(int mode, int row) {
            if (row < 0 || width <= 0 || height <= 0) {
                return zoom;
            }
            double[] points = rowSize(rows().get(row), 1.0);
            int gaps = SPACING * (rows().get(row).length - 1);
            double byWidth = (width - gaps) / (points[0] - gaps);
            double byHeight = height / points[1];
            switch (mode) {
                case 0: return Math.min(byWidth, byHeight);
                case 1: return byWidth;
                case 2: return byHeight;
                default: return zoom;
            }
        }

        int currentRow() {
            return Math.max(0, rowOf(currentPage));
        }

        /** Canvas width and height: the current row (paged) or every row (continuous), at least the view. */
        double[] canvasSize() {
            if (doc == null) {
                return new double[] {0, 0};
            }
            double w = 0;
            double h = 0;
            if (continuous()) {
                List<int[]> rows = rows();
                for (int[] row : rows) {
                    double[] s = rowSize(row, zoom);
                    w = Math.max(w, s[0]);
                    h += s[1];
                }
                h += SPACING * Math.max(0, rows.size() - 1);
            } else if (pageCount() > 0) {
                double[] s = rowSize(rows().get(currentRow()), zoom);
                w = s[0];
                h = s[1];
            }
            return new double[] {Math.max(w, width), Math.max(h, height)};
        }

        /** The pages of a row as [page, left, top, right, bottom] on its canvas. */
        double[] rowRects(int rowIndex) {
            List<int[]> rows = rows();
            double[] canvas = canvasSize();
            double top;
            if (continuous()) {
                double content = 0;
                for (int[] row : rows) {
                    content += rowSize(row, zoom)[1];
                }
                content += SPACING * (rows.size() - 1);
                top = (canvas[1] - content) / 2;
                for (int i = 0; i < rowIndex; i++) {
                    top += rowSize(rows.get(i), zoom)[1] + SPACING;
                }
            } else {
                double[] own = rowSize(rows.get(rowIndex), zoom);
                canvas = new double[] {Math.max(own[0], width), Math.max(own[1], height)};
                top = (canvas[1] - own[1]) / 2;
            }
            int[] row = rows.get(rowIndex);
            double[] size = rowSize(row, zoom);
            double left = (canvas[0] - size[0]) / 2;
            double[] rects = new double[5 * row.length];
            for (int i = 0; i < row.length; i++) {
                double[] s = size(row[i]);
                double w = s[0] * zoom;
                double h = s[1] * zoom;
                double t = top + (size[1] - h) / 2;
                rects[5 * i] = row[i];
                rects[5 * i + 1] = left;
                rects[5 * i + 2] = t;
                rects[5 * i + 3] = left + w;
                rects[5 * i + 4] = t + h;
                left += w + SPACING;
            }
            return rects;
        }

        /** The pages that can be seen on the current canvas (paged: the current row; continuous: all). */
        double[] shownRects() {
            if (pageCount() == 0) {
                return new double[0];
            }
            if (!continuous()) {
                return rowRects(currentRow());
            }
            List<Double> all = new ArrayList<>();
            for (int i = 0; i < rows().size(); i++) {
                for (double d : rowRects(i)) {
                    all.add(d);
                }
            }
            double[] rects = new double[all.size()];
            for (int i = 0; i < rects.length; i++) {
                rects[i] = all.get(i);
            }
            return rects;
        }

        /** A page's rectangle on its canvas, or null. */
        double[] rectOf(int page) {
            int row = rowOf(page);
            if (row < 0) {
                return null;
            }
            double[] rects = rowRects(row);
            for (int i = 0; i < rects.length; i += 5) {
                if ((int) rects[i] == page) {
                    return new double[] {rects[i + 1], rects[i + 2], rects[i + 3], rects[i + 4]};
                }
            }
            return null;
        }

        /** Pages of the current canvas that meet the region, 5 values each. */
        double[] rectsIn(double x1, double y1, double x2, double y2) {
            double[] shown = shownRects();
            List<Double> found = new ArrayList<>();
            for (int i = 0; i < shown.length; i += 5) {
                if (shown[i + 1] < x2 && shown[i + 3] > x1 && shown[i + 2] < y2 && shown[i + 4] > y1) {
                    for (int k = 0; k < 5; k++) {
                        found.add(shown[i + k]);
                    }
                }
            }
            double[] rects = new double[found.size()];
            for (int i = 0; i < rects.length; i++) {
                rects[i] = found.get(i);
            }
            return rects;
        }

        double[] visibleRects() {
            return rectsIn(scrollX, scrollY, scrollX + width, scrollY + height);
        }

        /** Page point (PDF units, y up) to canvas pixels on the page's canvas. */
        double[] pageToCanvas(double x, double y, int page) {
            double[] r = rectOf(page);
            if (r == null) {
                return new double[] {x, y};
            }
            try {
                Page p = doc.getPage(page);
                Rect box = p.getBox(1);
                double u = (x - box.getX1()) * zoom;
                double v = (box.getY2() - y) * zoom;
                double w = box.getWidth() * zoom;
                double h = box.getHeight() * zoom;
                double[] turned;
                switch (p.getRotation()) {
                    case 1: turned = new double[] {h - v, u}; break;
                    case 2: turned = new double[] {w - u, h - v}; break;
                    case 3: turned = new double[] {v, w - u}; break;
                    default: turned = new double[] {u, v}; break;
                }
                return new double[] {r[0] + turned[0], r[1] + turned[1]};
            } catch (Exception e) {
                return new double[] {x, y};
            }
        }

        /** Canvas pixels to a page point of the given page. */
        double[] canvasToPage(double cx, double cy, int page) {
            double[] r = rectOf(page);
            if (r == null) {
                return new double[] {cx, cy};
            }
            try {
                Page p = doc.getPage(page);
                Rect box = p.getBox(1);
                double a = cx - r[0];
                double b = cy - r[1];
                double w = box.getWidth() * zoom;
                double h = box.getHeight() * zoom;
                double u;
                double v;
                switch (p.getRotation()) {
                    case 1: u = b; v = h - a; break;
                    case 2: u = w - a; v = h - b; break;
                    case 3: u = w - b; v = a; break;
                    default: u = a; v = b; break;
                }
                return new double[] {box.getX1() + u / zoom, box.getY2() - v / zoom};
            } catch (Exception e) {
                return new double[] {cx, cy};
            }
        }

        /** The page under a view point on the current canvas, 0 for none. */
        int pageAt(double x, double y) {
            double[] shown = shownRects();
            double cx = x + scrollX;
            double cy = y + scrollY;
            for (int i = 0; i < shown.length; i += 5) {
                if (cx >= shown[i + 1] && cx <= shown[i + 3] && cy >= shown[i + 2] && cy <= shown[i + 4]) {
                    return (int) shown[i];
                }
            }
            return 0;
        }

        void clampScroll() {
            double[] canvas = canvasSize();
            scrollX = Math.max(0, Math.min(scrollX, canvas[0] - width));
            scrollY = Math.max(0, Math.min(scrollY, canvas[1] - height));
        }

        /** In continuous modes the current page is the one most visible. */
        void followScroll() {
            if (!continuous()) {
                return;
            }
            double[] rects = visibleRects();
            double best = 0;
            for (int i = 0; i < rects.length; i += 5) {
                double w = Math.min(rects[i + 3], scrollX + width) - Math.max(rects[i + 1], scrollX);
                double h = Math.min(rects[i + 4], scrollY + height) - Math.max(rects[i + 2], scrollY);
                if (w * h > best) {
                    best = w * h;
                    currentPage = (int) rects[i];
                }
            }
        }

        /** Zooms keeping the page point under the view point (x, y) where it is. */
        void zoomAt(double newZoom, double x, double y) {
            int page = pageAt(x, y);
            if (page <= 0) {
                page = Math.max(1, currentPage);
            }
            double[] point = canvasToPage(x + scrollX, y + scrollY, page);
            zoom = newZoom;
            viewMode = PageFitMode.ZOOM.value;
            double[] canvas = pageToCanvas(point[0], point[1], page);
            scrollX = canvas[0] - x;
            scrollY = canvas[1] - y;
            clampScroll();
            followScroll();
            requestRender(this);
        }

        /** Applies the fit mode to the current row. */
        void fit(int mode) {
            if (mode >= 0 && mode <= 2 && pageCount() > 0) {
                zoom = fitZoom(mode, currentRow());
                clampScroll();
            }
        }

        /** Makes the page current: its row is shown (paged) or scrolled to the top (continuous). */
        boolean moveTo(int page) {
            if (page < 1 || page > pageCount()) {
                return false;
            }
            boolean rowChanged = rowOf(page) != currentRow();
            currentPage = page;
            if (continuous()) {
                double[] r = rectOf(page);
                scrollY = r[1];
                clampScroll();
            } else if (rowChanged) {
                if (refViewMode >= 0 && refViewMode <= 2) {
                    viewMode = refViewMode;
                    fit(refViewMode);
                }
                scrollX = 0;
                scrollY = 0;
                clampScroll();
            }
            requestRender(this);
            return true;
        }

        /** Moves a row forward or back; returns whether the page changed. */
        boolean step(int rows) {
            if (pageCount() == 0) {
                return false;
            }
            int row = currentRow() + rows;
            if (row < 0 || row >= rows().size()) {
                return false;
            }
            int[] pages = rows().get(row);
            return moveTo(Math.min(pages[0], pages[pages.length - 1]));
        }

        /** What the last render showed; a render with the same key has nothing new to show. */
        String renderKey() {
            return doc.impl + "/" + zoom + "/" + scrollX + "/" + scrollY + "/" + width + "/" + height + "/"
                    + presentationMode + "/" + rightToLeft + "/" + currentRow() + "/" + changes;
        }
    }

    private static final Map<Long, ViewState> views = new HashMap<>();
    private static long lastHandle;

    private static synchronized ViewState view(long handle) {
        ViewState view = views.get(handle);
        if (view == null) {
            view = new ViewState();
            views.put(handle, view);
        }
        return view;
    }

    private static synchronized long newHandle() {
        return ++lastHandle;
    }

    /** Calls a method of the view's RenderCallback, which the engine reaches from outside Java. */
    private static void callBack(ViewState view, String name, Object... args) {
        for (Method method : view.callback.getClass().getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                try {
                    method.setAccessible(true);
                    method.invoke(view.callback, args);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e.getCause() != null ? e.getCause() : e);
                }
                return;
            }
        }
    }

    /** Renders what is visible and hands it to the view, unless it was already shown. */
    private static void render(ViewState view) {
        view.pendingRender = null;
        if (view.doc == null || view.callback == null || view.width <= 0 || view.height <= 0) {
            return;
        }
        String key = view.renderKey();
        if (key.equals(view.rendered)) {
            return;
        }
        view.rendered = key;
        int sequence = ++view.sequence;
        double[] rects = view.visibleRects();
        callBack(view, "RenderBegin", view.view, true);
        callBack(view, "RemoveTileProc", -1, -1L, 0, sequence);
        int pages = rects.length / 5;
        for (int i = 0; i < pages; i++) {
            int page = (int) rects[5 * i];
            double left = rects[5 * i + 1];
            double top = rects[5 * i + 2];
            int x = (int) Math.max(0, Math.floor(view.scrollX - left));
            int y = (int) Math.max(0, Math.floor(view.scrollY - top));
            int right = (int) Math.ceil(Math.min(rects[5 * i + 3], view.scrollX + view.width) - left);
            int bottom = (int) Math.ceil(Math.min(rects[5 * i + 4], view.scrollY + view.height) - top);
            if (right <= x || bottom <= y) {
                continue;
            }
            int[] pixels;
            try {
                pixels = view.doc.renderPixels(page, view.zoom, x, y, right - x, bottom - y);
            } catch (Exception e) {
                continue;
            }
            callBack(view, "DeluxeCreateTileProc", view.view, pixels, right - x, bottom - y, right - x, page,
                    (long) left, (long) top, sequence * 1000 + page, x, y, view.canvasId(view.rowOf(page)), 0,
                    PDFViewCtrl.RenderCallback.TILE_TYPE_FINAL_RENDER, sequence);
        }
        callBack(view, "RenderEnd", true);
    }

    private static void requestRender(ViewState view) {
        if (view.pendingRender == null && view.doc != null) {
            // a render cancelled before it runs is skipped
            view.pendingRender = () -> { if (view.pendingRender != null) render(view); };
            new Handler(Looper.getMainLooper()).post(view.pendingRender);
        }
    }

    /** Returns the view handle and the render handle. */
    @Implementation
    protected long[] PDFViewCtrlCreate(PDFViewCtrl.RenderCallback renderCallback) {
        long handle = newHandle();
        ViewState view = view(handle);
        view.view = realView;
        view.callback = renderCallback;
        return new long[] {handle, newHandle()};
    }

    @Implementation
    protected static synchronized void Destroy(long docPtr) {
        views.remove(docPtr);
    }

    @Implementation
    protected static void SetDoc(long docPtr, long pdfDoc) {
        ViewState view = view(docPtr);
        view.doc = PDFDoc.fromHandle(pdfDoc);
        view.currentPage = view.pageCount() > 0 ? 1 : 0;
        view.scrollX = 0;
        view.scrollY = 0;
        view.rendered = null;
        view.fit(view.viewMode);
    }

    @Implementation
    protected static void CloseDoc(long docPtr) {
        ViewState view = view(docPtr);
        EngineDocuments.forget(docPtr);
        view.doc = null;
        view.currentPage = 0;
        view.rendered = null;
    }

    @Implementation
    protected static void OnSize(long docPtr, int w, int h, int pageNumber, boolean zoomAsPercent) {
        ViewState view = view(docPtr);
        view.width = w;
        view.height = h;
        view.fit(view.viewMode);
        view.clampScroll();
        requestRender(view);
    }

    @Implementation
    protected static void RequestRender(long docPtr) {
        requestRender(view(docPtr));
    }

    @Implementation
    protected static void CancelRendering(long docPtr) {
        view(docPtr).pendingRender = null;
    }

    @Implementation
    protected static void Update(long docPtr, boolean needsRender) {
        ViewState view = view(docPtr);
        view.changes++;
        if (needsRender) {
            requestRender(view);
        }
    }

    @Implementation
    protected static boolean IsFinishedRendering(long docPtr, boolean checkAnnots) {
        ViewState view = view(docPtr);
        return view.doc == null || view.renderKey().equals(view.rendered);
    }

    @Implementation
    protected static void SetPagePresentationMode(long docPtr, int mode) {
        ViewState view = view(docPtr);
        view.presentationMode = mode;
        view.fit(view.viewMode);
        view.clampScroll();
        requestRender(view);
    }

    @Implementation
    protected static int GetPagePresentationMode(long docPtr) {
        return view(docPtr).presentationMode;
    }

    @Implementation
    protected static void SetRightToLeftLanguage(long docPtr, boolean value) {
        view(docPtr).rightToLeft = value;
        requestRender(view(docPtr));
    }

    @Implementation
    protected static void SetPageViewMode(long docPtr, int mode) {
        ViewState view = view(docPtr);
        view.viewMode = mode;
        view.fit(mode);
        requestRender(view);
    }

    @Implementation
    protected static int GetPageViewMode(long docPtr) {
        return view(docPtr).viewMode;
    }

    @Implementation
    protected static void SetPageRefViewMode(long docPtr, int mode) {
        view(docPtr).refViewMode = mode;
    }

    @Implementation
    protected static int GetPageRefViewMode(long docPtr) {
        return view(docPtr).refViewMode;
    }

    @Implementation
    protected static void OnScroll(long docPtr, int dx, int dy, boolean upOrLeft) {
        ViewState view = view(docPtr);
        view.scrollX += dx;
        view.scrollY += dy;
        view.clampScroll();
        view.followScroll();
        requestRender(view);
    }

    @Implementation
    protected static double GetHScrollPos(long docPtr) {
        return view(docPtr).scrollX;
    }

    @Implementation
    protected static double GetVScrollPos(long docPtr) {
        return view(docPtr).scrollY;
    }

    @Implementation
    protected static double GetZoom(long docPtr) {
        return view(docPtr).zoom;
    }

    /** Zooms about the middle of the view. */
    @Implementation
    protected static boolean SetZoom(long docPtr, double zoom, boolean clampZoom) {
        ViewState view = view(docPtr);
        view.zoomAt(zoom, view.width / 2.0, view.height / 2.0);
        return true;
    }

    @Implementation
    protected static boolean SetZoom(long docPtr, int x, int y, double zoom, boolean clampZoom) {
        view(docPtr).zoomAt(zoom, x, y);
        return true;
    }

    /** Zooms so the page under the point fills the view's width, when that enlarges it. */
    @Implementation
    protected static boolean SmartZoom(long docPtr, int x, int y) {
        ViewState view = view(docPtr);
        int page = view.pageAt(x, y);
        if (page <= 0) {
            return false;
        }
        double zoom = view.width / view.size(page)[0];
        if (zoom <= view.zoom * 1.01) {
            return false;
        }
        view.zoomAt(zoom, x, y);
        return true;
    }

    /** The zoom a fit mode (0 page, 1 width, 2 height) gives the current page's row. */
    @Implementation
    protected static double GetRefZoom(long docPtr, int fitMode) {
        ViewState view = view(docPtr);
        return view.fitZoom(fitMode, view.rowOf(view.currentPage));
    }

    /** The zoom a fit mode gives the row of the page. */
    @Implementation
    protected static double GetRefZoomForPage(long docPtr, int fitMode, int page) {
        ViewState view = view(docPtr);
        return view.fitZoom(fitMode, view.rowOf(page));
    }

    @Implementation
    protected static int GetPagesCount(long docPtr) {
        return view(docPtr).pageCount();
    }

    /** The pages' count or boxes may have changed: the fit mode is applied again and the view renders. */
    @Implementation
    protected static void UpdatePageLayout(long docPtr) {
        ViewState view = view(docPtr);
        view.changes++;
        view.fit(view.viewMode);
        requestRender(view);
    }

    @Implementation
    protected static int GetCurrentPage(long docPtr) {
        return view(docPtr).currentPage;
    }

    @Implementation
    protected static boolean SetCurrentPage(long docPtr, int pageNum) {
        return view(docPtr).moveTo(pageNum);
    }

    @Implementation
    protected static boolean GotoFirstPage(long docPtr) {
        ViewState view = view(docPtr);
        return view.currentPage != 1 && view.moveTo(1);
    }

    @Implementation
    protected static boolean GotoLastPage(long docPtr) {
        ViewState view = view(docPtr);
        int[] last = view.pageCount() == 0 ? new int[] {0} : view.rows().get(view.rows().size() - 1);
        int page = Math.min(last[0], last[last.length - 1]);
        return view.currentRow() != view.rowOf(page) && view.moveTo(page);
    }

    @Implementation
    protected static boolean GotoNextPage(long docPtr) {
        return view(docPtr).step(1);
    }

    @Implementation
    protected static boolean GotoPreviousPage(long docPtr) {
        return view(docPtr).step(-1);
    }

    @Implementation
    protected static int[] GetVisiblePages(long docPtr) {
        double[] rects = view(docPtr).visibleRects();
        int[] pages = new int[rects.length / 5];
        for (int i = 0; i < pages.length; i++) {
            pages[i] = (int) rects[5 * i];
        }
        return pages;
    }

    @Implementation
    protected static int GetPageNumberFromScreenPt(long docPtr, double x, double y) {
        return view(docPtr).pageAt(x, y);
    }

    // Thumbnails, finds and the snapshot file; text and selection are EngineText's, annotations
    // and links EngineAnnots'.

    /** Per view: the find running (its token) and how many times thumbnail requests were cancelled. */
    private static final Map<Long, Object> finds = new HashMap<>();
    private static final Map<Long, Integer> thumbCancels = new HashMap<>();

    /** Later on the main looper, the whole page drawn with its longer side THUMB pixels goes to the view. */
    @Implementation
    protected static void GetThumbAsync(long docPtr, long pageNum, long renderPtr) {
        ViewState view = view(docPtr);
        int page = (int) pageNum;
        int cancels = thumbCancels.getOrDefault(docPtr, 0);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (view.doc == null || thumbCancels.getOrDefault(docPtr, 0) != cancels) {
                return;
            }
            double[] size = view.size(page);
            double zoom = THUMB / Math.max(size[0], size[1]);
            int w = (int) Math.round(size[0] * zoom);
            int h = (int) Math.round(size[1] * zoom);
            int[] pixels = null;
            try {
                pixels = view.doc.renderPixels(page, zoom, 0, 0, w, h);
            } catch (Exception e) {
                // reported as failed
            }
            callBack(view, "ThumbAsyncHandlerProc", page, pixels != null, pixels, w, h);
        });
    }

    static final int THUMB = 100;

    @Implementation
    protected static void CancelAllThumbRequests(long docPtr) {
        thumbCancels.merge(docPtr, 1, Integer::sum);
    }

    /** Later on the main looper, a hit becomes current (its page too) and is told as a selection. */
    @Implementation
    protected static void FindTextAsync(long docPtr, String pattern, boolean matchCase, boolean wholeWord, boolean regexp, boolean forward, int canvasId) {
        ViewState view = view(docPtr);
        Object token = new Object();
        finds.put(docPtr, token);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!finds.remove(docPtr, token)) {
                return;
            }
            EngineText.Part hit;
            try {
                hit = EngineText.find(docPtr, view, pattern, matchCase, wholeWord, regexp, forward, canvasId);
            } catch (RuntimeException e) {
                hit = null;
            }
            if (hit != null) {
                view.moveTo(hit.page);
            }
            callBack(view, "FindTextProcCallback", hit != null, hit == null ? 0L : EngineText.handleOf(hit));
        });
    }

    /** A running find ends, not found. */
    @Implementation
    protected static void CancelFindText(long docPtr) {
        if (finds.remove(docPtr) != null) {
            callBack(view(docPtr), "FindTextProcCallback", false, 0L);
        }
    }

    @Implementation
    protected static void SetTextSelectionMode(long docPtr, int value) {
        EngineText.setMode(docPtr, value);
    }

    @Implementation
    protected static boolean SelectByRect(long docPtr, double x1, double y1, double x2, double y2) {
        return EngineText.selectRect(docPtr, view(docPtr), x1, y1, x2, y2);
    }

    @Implementation
    protected static boolean SelectBySelection(long docPtr, long selection) {
        EngineText.select(docPtr, selection);
        return HasSelection(docPtr);
    }

    @Implementation
    protected static boolean HasSelection(long docPtr) {
        return !EngineText.selection(docPtr).isEmpty();
    }

    @Implementation
    protected static int GetSelectionBeginPage(long docPtr) {
        List<EngineText.Part> parts = EngineText.selection(docPtr);
        return parts.isEmpty() ? 0 : parts.get(0).page;
    }

    @Implementation
    protected static int GetSelectionEndPage(long docPtr) {
        List<EngineText.Part> parts = EngineText.selection(docPtr);
        return parts.isEmpty() ? 0 : parts.get(parts.size() - 1).page;
    }

    @Implementation
    protected static long GetSelection(long docPtr, int page) {
        return EngineText.handleOf(docPtr, page);
    }

    @Implementation
    protected static String SelectionGetAsUnicode(long selection) {
        return EngineText.part(selection).string();
    }

    @Implementation
    protected static double[] SelectionGetQuads(long selection) {
        return EngineText.part(selection).quads();
    }

    @Implementation
    protected static boolean IsThereTextInRect(long docPtr, double x1, double y1, double x2, double y2) {
        return EngineText.isTextIn(view(docPtr), x1, y1, x2, y2);
    }

    /** The annotation nearest the view point within the radius; nearer than near counts as on it. */
    @Implementation
    protected static long GetAnnotationAt(long docPtr, int x, int y, double radius, double near) {
        long annot = view(docPtr).doc == null ? 0 : EngineAnnots.at(view(docPtr), x, y, radius, near);
        if (annot == 0) {
            throw new IllegalArgumentException("no annotation at " + x + ", " + y);
        }
        return annot;
    }

    @Implementation
    protected static long[] GetAnnotationListAt(long docPtr, int x1, int y1, int x2, int y2) {
        ViewState view = view(docPtr);
        return view.doc == null ? new long[0] : EngineAnnots.in(view, x1, y1, x2, y2);
    }

    @Implementation
    protected static long[] GetAnnotationsOnPage(long docPtr, int page) {
        ViewState view = view(docPtr);
        List<EngineAnnots.Entry> entries = view.doc == null ? new ArrayList<>() : EngineAnnots.onPage(view.doc, page);
        long[] handles = new long[entries.size()];
        for (int i = 0; i < handles.length; i++) {
            handles[i] = entries.get(i).handle;
        }
        return handles;
    }

    /** A rectangle handle with the annotation's left, top, right and bottom in view pixels. */
    @Implementation
    protected static long GetScreenRectForAnnot(long docPtr, long annot, int canvas) {
        double[] r = EngineAnnots.screenRect(view(docPtr), EngineAnnots.of(annot));
        return Rect.handOut(r[0], r[1], r[2], r[3]);
    }

    @Implementation
    protected static void HideAnnotation(long docPtr, long annot) {
        EngineAnnots.setHidden(EngineAnnots.of(annot), true);
        Update(docPtr, true);
    }

    @Implementation
    protected static void ShowAnnotation(long docPtr, long annot) {
        EngineAnnots.setHidden(EngineAnnots.of(annot), false);
        Update(docPtr, true);
    }

    /** The action of the annotation with this handle runs: a link moves to its page; the view is told. */
    @Implementation
    protected static void ExecuteAction(long docPtr, long action) {
        ViewState view = view(docPtr);
        EngineAnnots.Entry entry = EngineAnnots.of(action);
        int page = entry == null ? 0 : EngineAnnots.target(entry);
        if (page > 0) {
            view.moveTo(page);
        }
        callBack(view, "DoActionCompletedCallback", view.view, action);
    }

    /** Writes the view's picture to the file as PNG. */
    @Implementation
    protected static void TakeSnapshot(long docPtr, String path) {
        PDFViewCtrl ctrl = view(docPtr).view;
        android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(ctrl.getWidth(), ctrl.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888);
        ctrl.takeSnapshot(picture);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(path)) {
            picture.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected static int GetCurCanvasId(long docPtr) {
        ViewState view = view(docPtr);
        return view.pageCount() == 0 ? 0 : view.canvasId(view.currentRow());
    }

    @Implementation
    protected static double GetCanvasWidth(long docPtr) {
        return view(docPtr).canvasSize()[0];
    }

    @Implementation
    protected static double GetCanvasHeight(long docPtr) {
        return view(docPtr).canvasSize()[1];
    }

    @Implementation
    protected static int GetTilingRegionWidth(long docPtr) {
        return (int) view(docPtr).canvasSize()[0];
    }

    @Implementation
    protected static int GetTilingRegionHeight(long docPtr) {
        return (int) view(docPtr).canvasSize()[1];
    }

    /** The pages of the canvas with this id, or of the canvas showing this page. */
    @Implementation
    protected static double[] GetPageRectsOnCanvas(long docPtr, int canvas) {
        ViewState view = view(docPtr);
        for (int row = 0; row < view.rows().size(); row++) {
            if (view.canvasId(row) == canvas) {
                return view.rowRects(row);
            }
        }
        int row = view.rowOf(canvas);
        return row < 0 ? new double[0] : view.rowRects(row);
    }

    @Implementation
    protected static double[] GetPageRects(long docPtr, double x1, double y1, double x2, double y2) {
        return view(docPtr).rectsIn(x1, y1, x2, y2);
    }

    /** Three values per canvas: its id, width and height. */
    @Implementation
    protected static long[] GetAllCanvasPixelSizes(long docPtr) {
        ViewState view = view(docPtr);
        int rows = view.continuous() ? 0 : view.rows().size();
        long[] sizes = new long[3 * rows];
        for (int row = 0; row < rows; row++) {
            double[] size = view.rowSize(view.rows().get(row), view.zoom);
            sizes[3 * row] = view.canvasId(row);
            sizes[3 * row + 1] = (long) Math.max(size[0], view.width);
            sizes[3 * row + 2] = (long) Math.max(size[1], view.height);
        }
        return sizes;
    }

    @Implementation
    protected static double[] ConvCanvasPtToScreenPt(long docPtr, double x, double y) {
        ViewState view = view(docPtr);
        return new double[] {x - view.scrollX, y - view.scrollY};
    }

    @Implementation
    protected static double[] ConvScreenPtToCanvasPt(long docPtr, double x, double y) {
        ViewState view = view(docPtr);
        return new double[] {x + view.scrollX, y + view.scrollY};
    }

    @Implementation
    protected static double[] ConvPagePtToCanvasPt(long docPtr, double x, double y, int page) {
        return view(docPtr).pageToCanvas(x, y, page);
    }

    @Implementation
    protected static double[] ConvPagePtToScreenPt(long docPtr, double x, double y, int page) {
        ViewState view = view(docPtr);
        double[] point = view.pageToCanvas(x, y, page);
        return new double[] {point[0] - view.scrollX, point[1] - view.scrollY};
    }

    @Implementation
    protected static double[] ConvScreenPtToPagePt(long docPtr, double x, double y, int page) {
        ViewState view = view(docPtr);
        return view.canvasToPage(x + view.scrollX, y + view.scrollY, page);
    }

    // Document sources, document locks (see EngineDocuments).

    /** The view's RenderCallback hears a source's events. */
    private static EngineDocuments.Report reporter(ViewState view) {
        return (status, handle, part, size, message) ->
                callBack(view, "PartDownloadedProcCallback", status, handle, part, size, message, view.view);
    }

    /** The document's lock, or the view's while it has none. */
    private static java.util.concurrent.locks.ReentrantReadWriteLock lock(long docPtr) {
        ViewState view = view(docPtr);
        return EngineDocuments.lock(view.doc != null ? view.doc : view);
    }

    /** Fetches the URL into the cache file and opens it with the password; options is a dictionary handle. */
    @Implementation
    protected static void OpenURL(long docPtr, String url, String cacheFile, String password, long options) {
        EngineDocuments.openUrl(docPtr, url, cacheFile, password, options, reporter(view(docPtr)));
    }

    @Implementation
    protected static void OpenUniversalDocumentNoDoc(long docPtr, long conversion) {
        EngineDocuments.convert(docPtr, conversion, reporter(view(docPtr)));
    }

    @Implementation
    protected static boolean DownloaderIsCorrectDoc(long docPtr, long pdfDoc) {
        return EngineDocuments.isCurrent(docPtr, pdfDoc);
    }

    /** The opened document is the view's from now on. */
    @Implementation
    protected static void DownloaderOpened(long docPtr, long pdfDoc) {
        SetDoc(docPtr, pdfDoc);
    }

    /** Every page came whole with its document, so it is there. */
    @Implementation
    protected static boolean DownloaderUpdatePage(long docPtr, long downloader, int page, int objNum) {
        return page >= 1 && page <= view(docPtr).pageCount();
    }

    @Implementation
    protected static void DocLock(long docPtr, boolean cancelThreads) {
        lock(docPtr).writeLock().lock();
    }

    @Implementation
    protected static void DocUnlock(long docPtr) {
        lock(docPtr).writeLock().unlock();
    }

    @Implementation
    protected static void DocLockRead(long docPtr) {
        lock(docPtr).readLock().lock();
    }

    @Implementation
    protected static void DocUnlockRead(long docPtr) {
        lock(docPtr).readLock().unlock();
    }

    @Implementation
    protected static boolean DocTryLockRead(long docPtr, int milliseconds) {
        try {
            return lock(docPtr).readLock().tryLock(milliseconds, java.util.concurrent.TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            return false;
        }
    }
}
