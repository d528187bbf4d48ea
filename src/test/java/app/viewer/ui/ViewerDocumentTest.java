/*
 * Drives PdfViewerFragment inside a Robolectric activity against real PDFs written by PDFBox. show
 * builds and loads the document, then each test works through the fragment's dialogs or a
 * PageInsertListener and reads the outcome back from the PDFDoc page boxes, the view's page count
 * and current page, a ToolManager proxy, the host's fields and the log. Dialog steps are each
 * followed by idling the main looper so pending dialog work has run before anything is checked.
 */
package app.viewer.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.soldebex.pdf.PDFDoc;
import com.soldebex.pdf.PDFViewCtrl;
import com.soldebex.pdf.ViewHarness;
import com.soldebex.pdf.Page;
import com.soldebex.pdf.Rect;
import com.soldebex.pdf.ToolManager;
import com.soldebex.pdf.tools.R;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewerDocumentTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final PdfViewerFragment viewer = new PdfViewerFragment();

    // Pages of the sizes (points), white with a black box from (50, 60) to (150, 200).
    private PDFViewCtrl show(float[]... sizes) throws Exception {
        File file = folder.newFile();
        try (PDDocument doc = new PDDocument()) {
            for (float[] size : sizes) {
                PDPage page = new PDPage(new PDRectangle(size[0], size[1]));
                doc.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(doc, page)) {
                    content.addRect(50, 60, 100, 140);
                    content.fill();
                }
            }
            doc.save(file);
        }
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once, so viewer.host.pdfViewCtrl already exists when
        // it is read on the next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, viewer).commitNow();
        PDFViewCtrl view = viewer.host.pdfViewCtrl;
        view.setDoc(new PDFDoc(file.getPath()));
        ViewHarness.layout(view);
        return view;
    }

    /**
     * Opens the crop dialog, idles so its list is built, clicks the given row, and idles again so
     * the click's work finishes before the caller reads the page boxes.
     */
    private void pickCropMode(int row) {
        viewer.showCropModeDialog();
        ShadowLooper.idleMainLooper();
        ListView list = viewer.cropModeDialog.getDialog().findViewById(R.id.fragment_user_crop_slection_dialog_listview);
        list.performItemClick(null, row, row);
        ShadowLooper.idleMainLooper();
    }

    private static double[] box(Rect r) {
        return new double[] {r.getX1(), r.getY1(), r.getX2(), r.getY2()};
    }

    /**
     * Messages logged under the tag AppLogger, in logging order; the crop test expects one message
     * per row picked.
     */
    private static List<String> cropEvents() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppLogger")) {
            events.add(item.msg);
        }
        return events;
    }

    @Test
    public void cropModesSetThePageBoxes() throws Exception {
        PDFDoc doc = show(new float[] {200, 300}, new float[] {200, 300}).getDoc();
        // Row 0 is expected to crop page 2 to the black box and row 1 page 1, with 1 point of
        // tolerance for the ink bounds; row 2 must restore both pages to the full 200x300 box
        // exactly.
        pickCropMode(0);
        assertArrayEquals(new double[] {50, 60, 150, 200}, box(doc.getPage(2).getBox(1)), 1);
        pickCropMode(1);
        assertArrayEquals(new double[] {50, 60, 150, 200}, box(doc.getPage(1).getBox(1)), 1);
        pickCropMode(2);
        assertArrayEquals(new double[] {0, 0, 200, 300}, box(doc.getPage(1).getBox(1)), 0);
        assertArrayEquals(new double[] {0, 0, 200, 300}, box(doc.getPage(2).getBox(1)), 0);
        assertTrue(viewer.host.documentChanged);

        viewer.showCropModeDialog();
        ShadowLooper.idleMainLooper();
        ListView list = viewer.cropModeDialog.getDialog().findViewById(R.id.fragment_user_crop_slection_dialog_listview);
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("Remove crop", ((TextView) row.findViewById(R.id.item_view_mode_picker_list_text)).getText());
        // Cancelling clears the fragment's cropModeDialog field and logs no further crop_mode
        // event, so only the three picks appear in the log.
        viewer.cropModeDialog.getDialog().cancel();
        ShadowLooper.idleMainLooper();
        assertNull(viewer.cropModeDialog);
        assertEquals(Arrays.asList("crop_mode: code=1", "crop_mode: code=3", "crop_mode: code=4"), cropEvents());
    }

    @Test
    public void addsColouredPagesAfterTheCurrentPage() throws Exception {
        PDFViewCtrl view = show(new float[] {200, 300}, new float[] {250, 350}, new float[] {200, 300});
        List<Object> told = new ArrayList<>();
        // Records the first argument of every call on the tool manager; the dialog is expected to
        // make exactly one call, carrying the new page numbers.
        viewer.host.toolManager = (ToolManager) Proxy.newProxyInstance(ToolManager.class.getClassLoader(),
                new Class<?>[] {ToolManager.class}, (proxy, method, args) -> told.add(args[0]));
        // Going to page 2, the 250x350 page, makes the new pages follow it and copy its size.
        view.navigatePage(0, 2);

        viewer.showAddPageDialog();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ((AddPageDialog) viewer.getChildFragmentManager()
                .findFragmentByTag("add_page")).getDialog();
        ((Spinner) dialog.findViewById(R.id.add_page_color)).setSelection(1);
        ((EditText) dialog.findViewById(R.id.add_page_count)).setText("2");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // Two pages added after page 2 give 5 pages, the view moves to the first new page, 3, the
        // new pages are reported as 3 and 4, and page 4 has page 2's box.
        assertEquals(5, view.getPageCount());
        assertEquals(5, viewer.host.pageCount);
        assertEquals(3, view.getCurrentPage());
        assertEquals(Arrays.asList(Arrays.asList(3, 4)), told);
        assertArrayEquals(new double[] {0, 0, 250, 350}, box(view.getDoc().getPage(4).getBox(0)), 0);
        Bitmap picture = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        // Shifting the canvas by the scroll offset draws the view as it sits on screen, so pixel
        // (150, 200) falls on the new current page and must have the chosen colour.
        canvas.translate(-view.getScrollX(), -view.getScrollY());
        view.draw(canvas);
        assertEquals(AddPageDialog.PAGE_COLORS[1], picture.getPixel(150, 200));
    }

    @Test
    public void pagesGoAfterTheLastPageAndNeedAToolManager() throws Exception {
        PDFViewCtrl view = show(new float[] {200, 300}, new float[] {200, 300});
        PageInsertListener insert = new PageInsertListener(viewer, viewer.host);
        Rect box = new Rect(0, 0, 100, 100);
        // With no tool manager set, the insert adds nothing and the count stays 2.
        insert.insertPages(new Page[] {new Page(box, Color.BLACK)});
        assertEquals(2, view.getPageCount());

        viewer.host.toolManager = (ToolManager) Proxy.newProxyInstance(ToolManager.class.getClassLoader(),
                new Class<?>[] {ToolManager.class}, (proxy, method, args) -> null);
        // Going to the last page first makes the inserted page number 3, which also becomes
        // current and keeps the 100x100 box it was given.
        view.navigatePage(0, 2);
        insert.insertPages(new Page[] {new Page(box, Color.BLACK)});
        assertEquals(3, view.getPageCount());
        assertEquals(3, view.getCurrentPage());
        assertArrayEquals(new double[] {0, 0, 100, 100}, box(view.getDoc().getPage(3).getBox(0)), 0);
    }
}
