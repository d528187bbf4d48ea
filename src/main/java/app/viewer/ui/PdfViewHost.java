package app.viewer.ui;

import android.app.ProgressDialog;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.soldebex.common.PDFNetException;
import com.soldebex.pdf.PDFViewCtrl;
import com.soldebex.pdf.Rect;
import com.soldebex.pdf.ToolManager;

/**
 * The view's host: it owns the container the view sits in and the progress bar shown over a page
 * that is still downloading, and the view control with the shown document's page count. Only what
 * its callers use is here.
 */
public class PdfViewHost implements PDFViewCtrl.RenderingListener, PDFViewCtrl.PageViewHost {
    public ViewGroup containerView;
    public ProgressBar progressBar;
    /** The dialog shown while a document task runs. */
    public ProgressDialog progressDialog;
    /** How the last document task ended: 1 failed, 4 cancelled. */
    public int result;

    /** The view control the document is shown in. */
    public PDFViewCtrl pdfViewCtrl;
    /** The tools' manager; told of inserted pages. */
    public ToolManager toolManager;
    /** The page count of the shown document, as last read. */
    public int pageCount;
    /** Whether the shown document was changed since it was opened. */
    public boolean documentChanged;

    /** Reads the page count again from the view. */
    public void refreshPageInfo() {
        // pageCount is only a snapshot; after pages are added it is stale until this runs again.
        pageCount = pdfViewCtrl.getPageCount();
    }

    /**
     * Moves the view to the page unless it is the current page already; with force also then, so
     * a changed layout shows it again. Throws for a page the document does not have.
     */
    public void showPage(int pageNumber, boolean force) throws PDFNetException {
        // Pages are numbered from 1. Page 0, or any page past the count, throws before anything
        // scrolls.
        if (pageNumber < 1 || pageNumber > pdfViewCtrl.getPageCount()) {
            throw new PDFNetException("no page " + pageNumber);
        }
        // Without force, asking for the page already shown does not scroll.
        if (force || pdfViewCtrl.getCurrentPage() != pageNumber) {
            pdfViewCtrl.scrollToPage2(pageNumber);
        }
    }

    /** The shown document was changed (pages added, crop boxes set). */
    public void onDocumentChanged() {
        documentChanged = true;
    }

    /** Takes the outcome of a document task shown in the progress dialog. */
    public void handleResult(int code) {
        result = code;
    }

    /** Adds a progress bar to the container (once). */
    public void addProgressBar() throws PDFNetException {
        // Throws because without a container there is nowhere to add the bar.
        if (containerView == null) {
            throw new PDFNetException("no container for the progress bar");
        }
        // The bar is made once and reused on later calls.
        if (progressBar == null) {
            progressBar = new ProgressBar(containerView.getContext());
            progressBar.setIndeterminate(true);
        }
        // Adding a view that already has a parent throws, so the bar is added only when it is not
        // yet a child.
        if (containerView.indexOfChild(progressBar) < 0) {
            containerView.addView(progressBar, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /** Centres the progress bar on the rectangle, given in the container's pixels. */
    public void setProgressBarRect(Rect rect) throws PDFNetException {
        if (progressBar == null) {
            // With no bar there is nothing to place.
            return;
        }
        // For example, x1 = 100 and x2 = 300 give a centre of 200; a 48 px bar then gets x = 176.
        double cx = (rect.getX1() + rect.getX2()) / 2;
        double cy = (rect.getY1() + rect.getY2()) / 2;
        // getWidth and getHeight are 0 before the bar is laid out; until then the bar's corner,
        // not its centre, sits on the point.
        progressBar.setX((float) cx - progressBar.getWidth() / 2f);
        progressBar.setY((float) cy - progressBar.getHeight() / 2f);
    }
}
