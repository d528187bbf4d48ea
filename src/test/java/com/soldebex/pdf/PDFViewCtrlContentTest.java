/*
 * Builds a three-page PDF with PDFBox before each test, loads it into a laid-out PDFViewCtrl from
 * ViewHarness, and checks thumbnails, text search, text selection, annotation lookup and hiding,
 * link actions and snapshots against the known page content. Page positions are turned into screen
 * pixels with convPagePtToScreenPt, and thumbnail, search, action and pixel results are read only
 * after idling the main looper.
 */
package com.soldebex.pdf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.soldebex.pdf.controls.FindTextOverlay;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.graphics.color.PDColor;
import org.apache.pdfbox.pdmodel.graphics.color.PDDeviceRGB;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationSquare;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitDestination;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

// Thumbnails, find, selection, annotations, links and snapshots through the view's public methods.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PDFViewCtrlContentTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private PDFViewCtrl view;

    // 200x300 pt pages. 1: "alpha beta" / "gamma delta" at y 260 / 240, a blue square annotation
    // (100, 20)-(180, 100), a link (20, 150)-(80, 180) to page 3; 2: red; 3: "Needle here".
    @Before
    public void showDocument() throws Exception {
        File file = folder.newFile("doc.pdf");
        try (PDDocument doc = new PDDocument()) {
            PDPage[] pages = new PDPage[3];
            for (int i = 0; i < 3; i++) {
                pages[i] = new PDPage(new PDRectangle(200, 300));
                doc.addPage(pages[i]);
            }
            write(doc, pages[0], 20, 260, "alpha", 120, 260, "beta", 20, 240, "gamma", 120, 240, "delta");
            write(doc, pages[2], 20, 260, "Needle here");
            try (PDPageContentStream content = new PDPageContentStream(doc, pages[1])) {
                content.setNonStrokingColor(1f, 0f, 0f);
                content.addRect(0, 0, 200, 300);
                content.fill();
            }
            PDAnnotationSquare square = new PDAnnotationSquare();
            // PDRectangle takes x, y, width and height, so this is (100, 20) to (180, 100); stroke
            // and fill are both blue, so the square's middle reads as solid blue.
            square.setRectangle(new PDRectangle(100, 20, 80, 80));
            square.setColor(new PDColor(new float[] {0, 0, 1}, PDDeviceRGB.INSTANCE));
            square.setInteriorColor(new PDColor(new float[] {0, 0, 1}, PDDeviceRGB.INSTANCE));
            square.constructAppearances(doc);
            PDAnnotationLink link = new PDAnnotationLink();
            link.setRectangle(new PDRectangle(20, 150, 60, 30));
            PDPageFitDestination target = new PDPageFitDestination();
            // A fit destination on page 3 makes the link's action a jump to that page.
            target.setPage(pages[2]);
            link.setDestination(target);
            pages[0].getAnnotations().add(square);
            pages[0].getAnnotations().add(link);
            doc.save(file);
        }
        view = ViewHarness.newView();
        view.setDoc(new PDFDoc(file.getPath()));
        ViewHarness.layout(view);
    }

    // x, y, text, ... in Helvetica 12
    private static void write(PDDocument doc, PDPage page, Object... words) throws Exception {
        try (PDPageContentStream content = new PDPageContentStream(doc, page)) {
            content.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 12);
            // Words come in threes, x, y and text; x and y are cast to Integer, so they must be
            // passed as int literals.
            for (int i = 0; i < words.length; i += 3) {
                content.beginText();
                content.newLineAtOffset((Integer) words[i], (Integer) words[i + 1]);
                content.showText((String) words[i + 2]);
                content.endText();
            }
        }
    }

    /**
     * Runs what is queued on the main looper; tests call it before reading any asynchronous
     * result.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private double[] screen(double x, double y, int page) {
        return view.convPagePtToScreenPt(x, y, page);
    }

    private int pixelAt(double[] point) {
        idle();
        // Screen coordinates index the 300x400 snapshot directly; the snapshot test also expects a
        // 300-pixel-wide picture.
        Bitmap picture = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        view.takeSnapshot(picture);
        return picture.getPixel((int) point[0], (int) point[1]);
    }

    @Test
    public void thumbnailReachesRegionListenersUnlessCancelled() {
        int[] told = new int[4];
        view.addRegionListener((page, pixels, width, height) -> {
            told[0] = page;
            // The index width * (height / 2) + width / 2 is the centre pixel in row-major order;
            // on page 2 it must be opaque red.
            told[1] = pixels[width * (height / 2) + width / 2];
            told[2] = width;
            told[3] = height;
        });
        view.loadThumbAsync(2);
        idle();
        // A 200x300 point page drawn 100 pixels high is 66.7 pixels wide, reported as 67.
        assertArrayEquals(new int[] {2, 0xFFFF0000, 67, 100}, told);
        view.loadThumbAsync(3);
        // Cancelling before the looper runs must drop the page 3 request, so the recorded page
        // stays 2.
        view.cancelThumbRequests();
        idle();
        assertEquals(2, told[0]);
    }

    @Test
    public void findShowsTheHitAsSelection() {
        FindTextOverlay overlay = new FindTextOverlay();
        view.setTextSearchListener(overlay);
        view.findText("needle", false, false, true, false);
        idle();
        assertEquals(PDFViewCtrl.FindTextResult.FOUND, overlay.lastResult);
        // Search moves the view to page 3, and the selection keeps the text's own case, 'Needle',
        // though the query is lower case.
        assertEquals(3, view.getCurrentPage());
        assertEquals("Needle", view.getSelection(3).getText());
        assertEquals(3, view.getSelectionBeginPage());
        // Eight doubles per quad and one quad per character: 6 characters give 48.
        assertEquals(8 * 6, view.getSelection(3).getQuads().length);
    }

    @Test
    public void findReportsNotFoundAndCancelled() {
        FindTextOverlay overlay = new FindTextOverlay();
        view.setTextSearchListener(overlay);
        // With the second flag set the lower-case query misses 'Needle', and with the third set
        // the partial word 'Need' misses it.
        view.findText("needle", true, false, true, false);
        idle();
        assertEquals(PDFViewCtrl.FindTextResult.NOT_FOUND, overlay.lastResult);
        view.findText("Need", false, true, true, false);
        idle();
        assertEquals(PDFViewCtrl.FindTextResult.NOT_FOUND, overlay.lastResult);
        view.findText("Needle", true, true, true, false);
        // interruptFind before idling stops the search, so the listener gets CANCELED and no
        // selection is left.
        view.interruptFind();
        idle();
        assertEquals(PDFViewCtrl.FindTextResult.CANCELED, overlay.lastResult);
        assertFalse(view.hasSelection());
        assertEquals(0, view.cachedPageBox);
    }

    @Test
    public void selectsTextInARectangleByMode() {
        // The rectangle covers x 110 to 200 and y 230 to 275 on page 1, which holds 'beta' and
        // 'delta' at x 120 but not 'alpha' or 'gamma' at x 20.
        double[] a = screen(110, 275, 1);
        double[] b = screen(200, 230, 1);
        view.setTextSelectionMode(PDFViewCtrl.SelectionMode.RECTANGULAR);
        assertTrue(view.selectRect(a[0], a[1], b[0], b[1]));
        assertEquals("beta\ndelta", view.getSelection(1).getText());
        // The 9 letters of beta and delta, the newline not counted, times 8 doubles per quad give
        // 72.
        assertEquals(8 * 9, view.getSelection(1).getQuads().length);
        view.setTextSelectionMode(PDFViewCtrl.SelectionMode.STRUCTURAL);
        assertTrue(view.selectRect(a[0], a[1], b[0], b[1]));
        // Structural mode follows reading order from the first word in the rectangle to the last,
        // so 'gamma' on the second line is taken too.
        assertEquals("beta\ngamma delta", view.getSelection(1).getText());
        assertEquals(1, view.getSelectionEndPage());
        assertTrue(view.isThereTextInRect(a[0], a[1], b[0], b[1]));
    }

    @Test
    public void rectangleWithoutTextSelectsNothing() {
        // (20, 140) to (90, 120) lies below the text and the link and left of the square, so
        // neither text nor a selection is found.
        double[] a = screen(20, 140, 1);
        double[] b = screen(90, 120, 1);
        assertFalse(view.isThereTextInRect(a[0], a[1], b[0], b[1]));
        assertFalse(view.selectRect(a[0], a[1], b[0], b[1]));
        assertFalse(view.hasSelection());
        assertEquals("", view.getSelection(1).getText());
    }

    @Test
    public void annotationsUnderPointInRectangleAndOnPageHideAndShow() {
        double[] middle = screen(140, 60, 1);
        Annot square = view.getAnnotationAt((int) middle[0], (int) middle[1]);
        assertEquals(2, view.getAnnotationsOnPage(1).size());
        // The square was added first, so it leads the page's annotation list; the whole-view
        // rectangle (0, 0, 300, 400) takes in both annotations.
        assertEquals(square.nativeHandle, view.getAnnotationsOnPage(1).get(0).nativeHandle);
        assertEquals(2, view.getAnnotationsAt(0, 0, 300, 400).size());
        Rect rect = view.getAnnotRect(square, 1);
        // PDFBox widened the square by half its border
        assertArrayEquals(new double[] {99.5, 19.5, 180.5, 100.5},
                new double[] {rect.getX1(), rect.getY1(), rect.getX2(), rect.getY2()}, 1e-6);
        // Page y grows upward, so the screen rectangle's Y1 is expected at the screen position of
        // the annotation's top edge, y 100.5.
        assertEquals(screen(100, 100.5, 1)[1], view.getScreenRectForAnnot(square, 1).getY1(), 1e-6);
        double[] empty = screen(20, 20, 1);
        assertNull(view.getAnnotationAt((int) empty[0], (int) empty[1]));
        assertEquals(0xFF0000FF, pixelAt(middle));
        // Hiding drops the square from the rendering, so the middle shows the white page; showing
        // it brings the blue back.
        view.hideAnnotation(square);
        assertEquals(0xFFFFFFFF, pixelAt(middle));
        view.showAnnotation(square);
        assertEquals(0xFF0000FF, pixelAt(middle));
    }

    @Test
    public void linkActionGoesToItsPageAndTellsTheListener() {
        double[] point = screen(50, 165, 1);
        Annot link = view.getAnnotationAt((int) point[0], (int) point[1]);
        Action[] told = new Action[1];
        view.setActionCompletedListener(action -> told[0] = action);
        ActionParameter parameter = new ActionParameter();
        // Both action and parameter carry the link's handle, which the completed listener must get
        // back as the action's impl.
        parameter.action = new Action(link.nativeHandle, null);
        parameter.nativePtr = link.nativeHandle;
        view.executeAction(parameter);
        idle();
        assertEquals(3, view.getCurrentPage());
        assertEquals(link.nativeHandle, told[0].impl);
    }

    @Test
    public void snapshotsHoldTheViewsPicture() throws Exception {
        double[] middle = screen(140, 60, 1);
        assertEquals(0xFF0000FF, pixelAt(middle));
        File file = new File(folder.getRoot(), "view.png");
        // captureSnapshot returns null on success and writes a PNG of the whole view, read back
        // here from disk.
        assertNull(view.captureSnapshot(file.getPath()));
        byte[] png = java.nio.file.Files.readAllBytes(file.toPath());
        Bitmap saved = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(300, saved.getWidth());
        assertEquals(0xFF0000FF, saved.getPixel((int) middle[0], (int) middle[1]));
    }
}
