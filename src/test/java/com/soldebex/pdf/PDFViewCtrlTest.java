/*
 * Drives PDFViewCtrl under Robolectric with native graphics, and checks layout, zoom, navigation,
 * scrolling and coordinate conversion through both its public calls and the pixels it draws. Most
 * tests first build a four-page PDF with PDFBox in a temporary folder and open it in a 300x400
 * view from ViewHarness. ViewHarness also runs the main looper, so the renders that layout posts
 * are done before anything is read. Touch input is fed as synthetic MotionEvents with explicit
 * times. The main looper is then advanced so that flings and zoom settles finish before the
 * assertions read the zoom, the scroll and the native positions.
 */
package com.soldebex.pdf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.InputDevice;
import android.view.MotionEvent;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PDFViewCtrlTest {

    /**
     * Gives each test a fresh directory for the generated PDF, removed after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Each test sets this through ViewHarness.newView, and the helpers below act on whichever view
     * is current.
     */
    private PDFViewCtrl view;

    @Test
    public void viewWithoutDocumentLaysOutAndDrawsItsBackground() {
        view = ViewHarness.newView();
        // With no document the view still lays out and paints its background colour at the centre
        // pixel.
        assertEquals(-1709592, draw().getPixel(150, 200));
    }

    // Pages 200x300 red, 400x300 green, 200x300 blue, 200x300 red points.
    private PDFViewCtrl showDocument() throws Exception {
        // Sizes are in PDF points. The second page, twice as wide as the others, is what tells
        // fit-page, fit-width and facing layouts apart in the tests below.
        File file = folder.newFile("doc.pdf");
        float[][] sizes = {{200, 300}, {400, 300}, {200, 300}, {200, 300}};
        float[][] colours = {{1, 0, 0}, {0, 1, 0}, {0, 0, 1}, {1, 0, 0}};
        try (PDDocument doc = new PDDocument()) {
            for (int i = 0; i < sizes.length; i++) {
                PDPage page = new PDPage(new PDRectangle(sizes[i][0], sizes[i][1]));
                doc.addPage(page);
                // Each page is one rectangle filled with its colour over its whole media box, so
                // any pixel inside a page shows which page was drawn.
                try (PDPageContentStream content = new PDPageContentStream(doc, page)) {
                    content.setNonStrokingColor(colours[i][0], colours[i][1], colours[i][2]);
                    content.addRect(0, 0, sizes[i][0], sizes[i][1]);
                    content.fill();
                }
            }
            doc.save(file);
        }
        view = ViewHarness.newView();
        // Calling layout after setDoc measures the view with the document in place and idles the
        // looper, so the first renders are finished before the test reads anything.
        view.setDoc(new PDFDoc(file.getPath()));
        layout();
        return view;
    }

    private void layout() {
        ViewHarness.layout(view);
    }

    private Bitmap draw() {
        return ViewHarness.draw(view);
    }

    @Test
    public void showsTheFirstPageFromItsPixels() throws Exception {
        showDocument();
        assertEquals(4, view.getPageCount());
        assertEquals(1, view.getCurrentPage());
        // Fit-page zoom for the 200x300 pt first page in the 300x400 view is min(300/200, 400/300)
        // = 4/3, so the page is about 266.7x400 px.
        assertEquals(4 / 3.0, view.getZoom(), 1e-9);
        Bitmap picture = draw();
        assertEquals(0xFFFF0000, picture.getPixel(150, 200));
        // At 4/3 the page is centred with (300 - 800/3) / 2 = 50/3 px of background on each side,
        // so x = 5 falls outside it.
        assertEquals(-1709592, picture.getPixel(5, 200));
    }

    @Test
    public void navigatesPagesAndTellsPageChangeListeners() throws Exception {
        showDocument();
        int[] told = new int[1];
        // The listener keeps only the latest new page, so told[0] ends as the target of the last
        // navigation.
        view.addPageChangeListener((oldPage, newPage, state) -> told[0] = newPage);
        // With a zero second argument the first one moves relative to the current page: +1 gives
        // 2, +2 gives 4, then -1 and -2 come back to 1.
        assertTrue(view.navigatePage(1, 0));
        assertEquals(2, view.getCurrentPage());
        assertTrue(view.navigatePage(2, 0));
        assertEquals(4, view.getCurrentPage());
        assertFalse(view.canGoNext());
        assertTrue(view.navigatePage(-1, 0));
        assertTrue(view.navigatePage(-2, 0));
        assertEquals(1, view.getCurrentPage());
        // A zero first argument with a page number jumps straight to that page; only page 3 is
        // then visible, and its blue fill is at the centre.
        assertTrue(view.navigatePage(0, 3));
        assertArrayEquals(new int[] {3}, view.getVisiblePages());
        assertEquals(0xFF0000FF, draw().getPixel(150, 200));
        assertEquals(3, told[0]);
    }

    @Test
    public void zoomsAndFits() throws Exception {
        showDocument();
        double fit = view.getZoom();
        // The page point under screen (100, 120) is recorded, to check that zooming around that
        // point keeps it fixed.
        double[] before = view.convScreenPtToPagePt(100, 120, 1);
        assertTrue(view.zoomAroundPoint(100, 120, 3.0));
        assertArrayEquals(before, view.convScreenPtToPagePt(100, 120, 1), 1e-6);
        // After a free zoom, the native side reports ZOOM as its fit mode.
        assertEquals(PDFViewCtrl.PageFitMode.ZOOM.value, PDFViewCtrl.GetPageViewMode(view.nativeDocPtr));
        view.setPageViewMode(PDFViewCtrl.PageFitMode.FIT_WIDTH);
        // Fit width for the 200 pt wide first page is 300 / 200 = 1.5.
        assertEquals(1.5, view.getZoom(), 1e-9);
        view.setPageViewMode(PDFViewCtrl.PageFitMode.FIT_PAGE);
        assertEquals(fit, view.getZoom(), 1e-9);
        // Page 2 is 400x300 pt, so its reference zoom is min(300/400, 400/300) = 0.75.
        assertEquals(0.75, view.getRefZoomForPage(2), 1e-9);
        // A double tap at fit zoom doubles it to 8/3, and a second double tap returns to fit.
        view.handleDoubleTap(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 150, 200, 0));
        assertEquals(2 * fit, view.getZoom(), 1e-9);
        view.handleDoubleTap(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 150, 200, 0));
        assertEquals(fit, view.getZoom(), 1e-9);
        assertTrue(view.smartZoomAt(150, 200));
        assertEquals(1.5, view.getZoom(), 1e-9);
    }

    @Test
    public void pinchZooms() throws Exception {
        showDocument();
        double fit = view.getZoom();
        // Two fingers start 100 px apart on the vertical line x = 150.
        pinch(MotionEvent.ACTION_DOWN, 0, 150, 150);
        // Pointer index 1 goes in the action's index bits above bit 8, which marks the second
        // finger as the one that went down.
        pinch(MotionEvent.ACTION_POINTER_DOWN | 1 << 8, 0, 150, 150, 150, 250);
        for (int step = 1; step <= 5; step++) {
            // Each step spreads the fingers 20 px further each way, so after five steps they are
            // 300 px apart, three times the starting gap.
            pinch(MotionEvent.ACTION_MOVE, 50 * step, 150, 150 - 20 * step, 150, 250 + 20 * step);
        }
        pinch(MotionEvent.ACTION_POINTER_UP | 1 << 8, 300, 150, 50, 150, 350);
        pinch(MotionEvent.ACTION_UP, 300, 150, 50);
        // Idling two seconds lets whatever the gesture posted finish before the zoom is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(view.getZoom() > 1.5 * fit);
    }

    // one or two fingers at (x, y) pairs
    private void pinch(int action, long time, float... xy) {
        // xy holds x, y pairs, so half its length is the finger count, and pointer ids follow the
        // array order.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // All fingers go in one event with the given event time, a pressure and size of 1, and a
        // touchscreen source.
        view.onTouchEvent(MotionEvent.obtain(0, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0));
    }

    @Test
    public void zoomIsClampedToItsLimits() throws Exception {
        showDocument();
        // ABSOLUTE limits are zoom values themselves, so 10 is cut to 4 and 0.1 is raised to 0.5.
        view.setZoomLimits(PDFViewCtrl.ZoomMode.ABSOLUTE, 0.5, 4.0);
        view.setZoomScale(10.0);
        assertEquals(4.0, view.getZoom(), 1e-9);
        view.setZoomScale(0.1);
        assertEquals(0.5, view.getZoom(), 1e-9);
    }

    @Test
    public void relativeZoomLimitsFollowTheReferenceZoom() throws Exception {
        showDocument();
        double reference = view.getZoom();
        // RELATIVE limits multiply the reference zoom of 4/3, giving a range of 2/3 to 16/3, which
        // leaves 1.0 unchanged.
        view.setZoomLimits(PDFViewCtrl.ZoomMode.RELATIVE, 0.5, 4.0);
        view.setZoomScale(1.0);
        assertEquals(1.0, view.getZoom(), 1e-9);
        view.setZoomScale(100.0);
        assertEquals(4 * reference, view.getZoom(), 1e-9);
        view.setZoomScale(0.1);
        assertEquals(0.5 * reference, view.getZoom(), 1e-9);
    }

    @Test
    public void presentationModesLayOutPages() throws Exception {
        showDocument();
        // Each page rect comes as five numbers: page number, then left, top, right and bottom in
        // view pixels. Both pages are 145 px high, so they are centred from 127.5 to 272.5, and
        // page 2 starts at 290/3 + 10 = 320/3.
        view.setPagePresentationMode(PDFViewCtrl.PagePresentationMode.FACING);
        // pages 1 (200 pt) and 2 (400 pt) side by side, 10 px apart, fit to 300 px: 290/600 px/pt
        assertArrayEquals(new double[] {1, 0, 127.5, 290 / 3.0, 272.5, 2, 320 / 3.0, 127.5, 300, 272.5},
                view.getPageRectsForPage(1), 1e-6);
        // Right to left puts page 2 first among the rects of the same spread.
        view.setRightToLeftLanguage(true);
        assertEquals(2, (int) view.getPageRectsForPage(1)[0]);
        view.setRightToLeftLanguage(false);
        // With a cover, page 1 stands alone as one rect of five numbers, and page 2 shares its
        // spread with page 3.
        view.setPagePresentationMode(PDFViewCtrl.PagePresentationMode.FACING_COVER);
        assertEquals(5, view.getPageRectsForPage(1).length);
        assertEquals(10, view.getPageRectsForPage(2).length);
        view.setPagePresentationMode(PDFViewCtrl.PagePresentationMode.SINGLE_CONT);
        view.setPageViewMode(PDFViewCtrl.PageFitMode.FIT_WIDTH);
        // 1.5 px/pt: four pages 450 px high and 3 gaps
        assertEquals(1830, view.getCanvasHeight(), 1e-6);
        // Page 1 fills canvas rows 0 to 450 and the gap runs to 460, so this scroll brings page 2
        // to the top edge. At 1.5 that 400 pt page is 600 px wide and green at the sampled pixel.
        view.scrollTo(0, 460);
        assertEquals(2, view.getCurrentPage());
        assertEquals(0xFF00FF00, draw().getPixel(150, 100));
        view.setPagePresentationMode(PDFViewCtrl.PagePresentationMode.SINGLE_VERT);
        // SINGLE_VERT is kept on the Java side, while the native engine is given plain SINGLE.
        assertEquals(PDFViewCtrl.PagePresentationMode.SINGLE_VERT, view.getPagePresentationMode());
        assertEquals(PDFViewCtrl.PagePresentationMode.SINGLE.value, PDFViewCtrl.GetPagePresentationMode(view.nativeDocPtr));
    }

    @Test
    public void scrollsWithinTheCanvasAndByTouch() throws Exception {
        showDocument();
        // At zoom 4 page 1 is 800x1200 px, larger than the 300x400 view both ways, so it scrolls
        // on both axes.
        view.setZoomScale(4.0);
        view.scrollTo(50, 60);
        view.scrollBy(10, 10);
        assertEquals(60, view.getScrollX());
        // The horizontal scroll position matches getScrollX, 60.
        assertEquals(70, view.getHScrollPos() + 10);
        // Out-of-range targets are clamped to 0, and horizontally to the canvas width less the
        // view width, 800 - 300 = 500.
        view.scrollTo(100000, -5);
        assertEquals(800 - 300, view.getScrollX());
        assertEquals(0, view.getScrollY());
        // a drag moves the page with the finger; the lift flings on and the engine is told
        // where the fling ends
        touch(MotionEvent.ACTION_DOWN, 150, 300, 0);
        // The finger moves up 100 px over 200 ms before lifting, so the content scrolls further
        // down the page.
        touch(MotionEvent.ACTION_MOVE, 150, 250, 100);
        touch(MotionEvent.ACTION_MOVE, 150, 200, 200);
        touch(MotionEvent.ACTION_UP, 150, 200, 300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // computeScroll applies the fling's final position once the looper has run it out.
        view.computeScroll();
        assertTrue(view.getScrollY() > 100);
        // The native vertical position has to track the view's scroll to within half a pixel.
        assertEquals(PDFViewCtrl.GetVScrollPos(view.nativeDocPtr), view.getScrollY(), 0.5);
        assertEquals(0xFFFF0000, draw().getPixel(150, 200));
    }

    @Test
    public void aFastFlingStaysInsideTheCanvas() throws Exception {
        showDocument();
        view.setZoomScale(3.0);
        List<Integer> told = new ArrayList<>();
        view.addPageChangeListener((oldPage, newPage, state) -> told.add(newPage));
        touch(MotionEvent.ACTION_DOWN, 150, 380, 0);
        touch(MotionEvent.ACTION_MOVE, 150, 200, 10);
        touch(MotionEvent.ACTION_MOVE, 150, 20, 20);
        touch(MotionEvent.ACTION_UP, 150, 20, 20);
        // Each round advances time, applies the fling and draws, as frames would, for five seconds
        // in all.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            view.computeScroll();
            draw();
        }
        // page 1 at zoom 3 is 600x900 px in a 300x400 view
        assertEquals(500, view.getScrollY());
        assertEquals(PDFViewCtrl.GetVScrollPos(view.nativeDocPtr), view.getScrollY(), 0.5);
        assertEquals(0xFFFF0000, draw().getPixel(150, 200));
        assertFalse(told.isEmpty());
        // Page changes were reported during the fling, and none of them named page 0.
        assertFalse(told.contains(0));
    }

    @Test
    public void aTwoFingerPanWhileCreatingKeepsToItsAxis() throws Exception {
        showDocument();
        view.setZoomScale(3.0);
        view.scrollTo(200, 300);
        // The proxy ToolManager answers true only to isCreatingAnnotation, false to its other
        // boolean methods and null to the rest, so the gesture is made while an annotation is
        // being created.
        view.setToolManager((ToolManager) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {ToolManager.class},
                (proxy, method, args) -> method.getReturnType() == boolean.class ? method.getName().equals("isCreatingAnnotation") : null));
        pinch(MotionEvent.ACTION_DOWN, 0, 100, 150);
        pinch(MotionEvent.ACTION_POINTER_DOWN | 1 << 8, 10, 100, 150, 200, 150);
        // mostly downwards, a little to the right: after the first move the pan locks onto the
        // vertical axis, and from then on only that axis scrolls
        int scrollX = 0;
        for (int step = 1; step <= 4; step++) {
            // Both fingers move 5 px right and 20 px down on each step.
            pinch(MotionEvent.ACTION_MOVE, 10 + 10 * step, 100 + 5 * step, 150 + 20 * step, 200 + 5 * step, 150 + 20 * step);
            // The horizontal scroll recorded after the first move must hold for the rest of the
            // pan.
            scrollX = step == 1 ? view.getScrollX() : scrollX;
        }
        assertEquals(scrollX, view.getScrollX());
        // Fingers moving 80 px down pull the content down, so the vertical scroll falls by at
        // least 60 from 300.
        assertTrue(view.getScrollY() <= 300 - 60);
    }

    @Test
    public void aProgressiveTileBatchAsksForTheNextRender() throws Exception {
        showDocument();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Once the first renders are done, no message 0 is waiting on the zoom handler.
        assertFalse(view.zoomHandler.hasMessages(0));
        // The tile callback is private to RenderCallback, so it is looked up by reflection with
        // its full parameter list and made accessible.
        Method tileProc = PDFViewCtrl.RenderCallback.class.getDeclaredMethod("DeluxeCreateTileProc", PDFViewCtrl.class,
                int[].class, int.class, int.class, int.class, int.class, long.class, long.class, int.class, int.class,
                int.class, int.class, int.class, int.class, int.class);
        tileProc.setAccessible(true);
        tileProc.invoke(view.new RenderCallback(), view, new int[4], 2, 2, 2, 1, 0L, 0L, 1, 0, 0, 1, 0,
                PDFViewCtrl.RenderCallback.TILE_TYPE_PROGRESSIVE_RENDER, 100);
        // A progressive render tile queues message 0 on the zoom handler.
        assertTrue(view.zoomHandler.hasMessages(0));
    }

    @Test
    public void aFacingTurnKeepsTheReferenceZoomWhenAskedTo() throws Exception {
        showDocument();
        view.setPagePresentationMode(PDFViewCtrl.PagePresentationMode.FACING);
        // baseZoom is set by hand to the marker 7, so any change shows that the facing turn
        // recomputed it.
        view.baseZoom = 7.0;
        assertTrue(view.navigatePage(0, 3));
        assertNotEquals(7.0, view.baseZoom, 1e-9);
        // With keepFacingZoom set, the turn to page 2 leaves baseZoom at 7.
        view.layoutState.keepFacingZoom = true;
        view.baseZoom = 7.0;
        assertTrue(view.navigatePage(0, 2));
        assertEquals(7.0, view.baseZoom, 1e-9);
    }

    private void touch(int action, float x, float y, long time) {
        view.onTouchEvent(MotionEvent.obtain(0, time, action, x, y, 0));
    }

    @Test
    public void convertsBetweenScreenPageAndCanvas() throws Exception {
        showDocument();
        // Page point (0, 300) is the top-left corner, as PDF y grows upwards; at fit zoom it lands
        // 50/3 px in from the left, at the top of the view.
        double[] corner = view.convPagePtToScreenPt(0, 300, 1);
        assertArrayEquals(new double[] {50 / 3.0, 0}, corner, 1e-6);
        assertArrayEquals(new double[] {0, 300}, view.convScreenPtToPagePt(corner[0], corner[1], 1), 1e-6);
        view.setZoomScale(4.0);
        view.scrollTo(100, 100);
        double[] canvas = view.convPagePtToCanvasPt(50, 250, 1);
        double[] screen = view.convPagePtToScreenPt(50, 250, 1);
        // Screen coordinates are canvas coordinates minus the scroll, here 100 on each axis.
        assertArrayEquals(new double[] {canvas[0] - 100, canvas[1] - 100}, screen, 1e-6);
        assertEquals(1, view.getPageNumberAt(screen[0], screen[1]));
        view.setZoomScale(0.5);
        // At zoom 0.5 the point (2, 2) lies outside every page, so no positive page number is
        // found.
        assertTrue(view.getPageNumberAt(2, 2) <= 0);
    }
}
