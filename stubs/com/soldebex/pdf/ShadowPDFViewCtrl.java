// Stand-in for the document engine's view natives of PDFViewCtrl, as a Robolectric shadow. Each
// view gets a handle and plain state: the modes, zoom, scroll and page set through the natives are
// read back by them. No document is read, laid out or rendered yet, so a view has no pages and no
// canvas. Natives without a method here keep Robolectric's default (nothing, 0, false or null).
package com.soldebex.pdf;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import java.util.HashMap;
import java.util.Map;

@Implements(value = PDFViewCtrl.class, isInAndroidSdk = false)
public class ShadowPDFViewCtrl extends ShadowViewGroup {

    /** What the engine keeps for one view. */
    static final class ViewState {
        int presentationMode = 1;
        int viewMode;
        int refViewMode;
        double zoom = 1.0;
        double scrollX;
        double scrollY;
        int currentPage;
        int pageCount;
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

    /** Returns the view handle and the render handle. */
    @Implementation
    protected long[] PDFViewCtrlCreate(PDFViewCtrl.RenderCallback renderCallback) {
        long handle = newHandle();
        view(handle);
        return new long[] {handle, newHandle()};
    }

    @Implementation
    protected static synchronized void Destroy(long docPtr) {
        views.remove(docPtr);
    }

    @Implementation
    protected static void SetImageSmoothing(long doc, boolean value) {
    }

    @Implementation
    protected static void SetCaching(long doc, boolean value) {
    }

    @Implementation
    protected static void SetOverprint(long doc, int op) {
    }

    @Implementation
    protected static void SetMemInfo(long doc, double mem_allocated, double mem_budget) {
    }

    @Implementation
    protected static void Update(long doc, boolean needsrender) {
    }

    @Implementation
    protected static boolean IsFinishedRendering(long docPtr, boolean check_annots) {
        return true;
    }

    @Implementation
    protected static void SetPagePresentationMode(long doc, int pagepresentationmode) {
        view(doc).presentationMode = pagepresentationmode;
    }

    @Implementation
    protected static int GetPagePresentationMode(long docPtr) {
        return view(docPtr).presentationMode;
    }

    @Implementation
    protected static void SetPageViewMode(long doc, int pageviewmode) {
        view(doc).viewMode = pageviewmode;
    }

    @Implementation
    protected static int GetPageViewMode(long docPtr) {
        return view(docPtr).viewMode;
    }

    @Implementation
    protected static void SetPageRefViewMode(long doc, int viewmode) {
        view(doc).refViewMode = viewmode;
    }

    @Implementation
    protected static int GetPageRefViewMode(long docPtr) {
        return view(docPtr).refViewMode;
    }

    @Implementation
    protected static void OnScroll(long docPtr, int lParam, int wParam, boolean up_or_left) {
        ViewState view = view(docPtr);
        view.scrollX += lParam;
        view.scrollY += wParam;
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

    @Implementation
    protected static boolean SetZoom(long doc, double zoom, boolean clampZoom) {
        view(doc).zoom = zoom;
        return true;
    }

    @Implementation
    protected static boolean SetZoom(long doc, int x, int y, double zoom, boolean clampZoom) {
        view(doc).zoom = zoom;
        return true;
    }

    /** The zoom at which a page fits; with no pages laid out, 1. */
    @Implementation
    protected static double GetRefZoom(long docPtr, int current_canvas) {
        return 1.0;
    }

    @Implementation
    protected static int GetPagesCount(long docPtr) {
        return view(docPtr).pageCount;
    }

    @Implementation
    protected static int GetCurrentPage(long docPtr) {
        return view(docPtr).currentPage;
    }

    /** Moves to the page when it exists; returns whether it did. */
    @Implementation
    protected static boolean SetCurrentPage(long doc, int pageNum) {
        ViewState view = view(doc);
        if (pageNum < 1 || pageNum > view.pageCount) {
            return false;
        }
        view.currentPage = pageNum;
        return true;
    }

    @Implementation
    protected static int GetCurCanvasId(long docPtr) {
        return 0;
    }

    @Implementation
    protected static double GetCanvasWidth(long docPtr) {
        return 0.0;
    }

    @Implementation
    protected static double GetCanvasHeight(long docPtr) {
        return 0.0;
    }

    /** Page rectangles, five values each (page, left, top, right, bottom); none without pages. */
    @Implementation
    protected static double[] GetPageRectsOnCanvas(long docPtr, int canvas) {
        return new double[0];
    }

    @Implementation
    protected static double[] GetPageRects(long docPtr, double x1, double y1, double x2, double y2) {
        return new double[0];
    }

    @Implementation
    protected static long[] GetAllCanvasPixelSizes(long docPtr) {
        return new long[0];
    }
}
