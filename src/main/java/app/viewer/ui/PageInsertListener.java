/*
 * Inserts the given pages just after the current page while holding the viewer's document lock. It
 * then scrolls to the page after the current one and passes the added page numbers to
 * toolManager.raisePagesAdded. The lock is released and the layout refreshed in finally, so both
 * run even when insertion throws, and onDocumentChanged runs afterwards either way.
 */
package app.viewer.ui;

import com.soldebex.common.PDFNetException;
import com.soldebex.common.PDFNetIterator;
import com.soldebex.pdf.PDFDoc;
import com.soldebex.pdf.PDFViewCtrl;
import com.soldebex.pdf.Page;

import app.viewer.util.AppLogger;

import java.util.ArrayList;

public class PageInsertListener implements AddPageDialog.OnPagesAddedListener {
    public final PdfViewHost owner;

    public PageInsertListener(PdfViewerFragment viewer, PdfViewHost host) {
        this.owner = host;
    }

    @Override
    public void insertPages(Page[] pages) {
        // Null or empty input returns without locking, as does a viewer missing its control, tool
        // manager or document.
        if (pages == null || pages.length == 0) {
            return;
        }
        PDFViewCtrl ctrl = owner.pdfViewCtrl;
        if (ctrl == null || owner.toolManager == null) {
            return;
        }
        PDFDoc doc = ctrl.getDoc();
        if (doc == null) {
            return;
        }
        boolean locked = false;
        // Stays 0 if insertion fails before it is assigned, and that value is what finally passes
        // to showPage.
        int newCurrentPage = 0;
        try {
            owner.pdfViewCtrl.docLock(true);
            locked = true;
            // insert the new pages right after the current page
            ArrayList<Integer> addedPages = new ArrayList<>();
            for (int i = 1; i <= pages.length; i++) {
                // With current page 5 and three pages, addedPages receives 6, 7 and 8.
                int pageNum = owner.pdfViewCtrl.getCurrentPage() + i;
                addedPages.add(pageNum);
                PDFNetIterator iterator = doc.i(pageNum);
                Page page = pages[i - 1];
                PDFDoc.PageInsert(doc.impl, iterator.handle, page.handle);
            }
            owner.pageCount = doc.g();
            newCurrentPage = owner.pdfViewCtrl.getCurrentPage() + 1;
            owner.pdfViewCtrl.scrollToPage2(newCurrentPage);
            owner.refreshPageInfo();
            owner.toolManager.raisePagesAdded(addedPages);
        } catch (Exception e) {
            AppLogger.getInstance().logException(e);
        } finally {
            if (locked) {
                owner.pdfViewCtrl.unlockDoc();
            }
            try {
                owner.pdfViewCtrl.updatePageLayout();
                owner.showPage(newCurrentPage, true);
            } catch (PDFNetException e) {
                AppLogger.getInstance().logException(e);
            }
        }
        owner.onDocumentChanged();
    }
}
