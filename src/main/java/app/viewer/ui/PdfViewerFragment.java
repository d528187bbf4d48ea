package app.viewer.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.soldebex.common.PDFNetException;
import com.soldebex.pdf.PDFDoc;
import com.soldebex.pdf.PDFViewCtrl;

import app.viewer.util.AppLogger;

/**
 * The viewer fragment: shows the document in its view control and hosts the viewer's dialogs as
 * its children.
 */
public class PdfViewerFragment extends Fragment implements CropModeDialog.CropModeListener {

    /** The host of the view control the document is shown in. */
    public final PdfViewHost host = new PdfViewHost();
    /** The crop-mode dialog while it is shown. */
    public CropModeDialog cropModeDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The attributes are null because the control is made in code, not inflated.
        host.pdfViewCtrl = new PDFViewCtrl(inflater.getContext(), null);
        return host.pdfViewCtrl;
    }

    /**
     * Called when the menu editor dialog closes, before the edited menu is saved.
     */
    public void onMenuEditorDismissed() {
    }

    /** Shows the crop-mode dialog; this viewer is told the mode picked and the close. */
    public void showCropModeDialog() {
        cropModeDialog = new CropModeDialog();
        cropModeDialog.listener = this;
        cropModeDialog.show(getChildFragmentManager(), "crop_mode");
    }

    /**
     * Auto crop (0) cuts every page to its content, remove crop (2) gives every page its media box
     * again; manual crop (1) has no crop-editing tool here.
     */
    @Override
    public void onCropModeSelected(int mode) {
        PDFViewCtrl ctrl = host.pdfViewCtrl;
        PDFDoc doc = ctrl.getDoc();
        // With no document, or with manual crop, nothing changes and the layout is not updated.
        if (doc == null || mode == 1) {
            return;
        }
        // Pages are changed under the document lock; the finally block releases it even when a
        // page fails.
        ctrl.docLock(true);
        try {
            for (int page = 1; page <= doc.getPageCount(); page++) {
                // Any mode other than 0 gets box 0, which is the media box.
                doc.setCropBox(page, mode == 0 ? doc.getContentBox(page) : doc.getPage(page).getBox(0));
            }
        } catch (PDFNetException e) {
            // A failure stops at that page; the pages before it keep their new crop box.
            AppLogger.getInstance().logException(e);
        } finally {
            ctrl.unlockDoc();
        }
        // The layout is updated after the lock is released, and also after a failure, because
        // earlier pages may already have changed.
        ctrl.updatePageLayout();
        host.onDocumentChanged();
    }

    @Override
    public void onCropDialogDismissed() {
        // The reference is cleared so a closed dialog is not kept.
        cropModeDialog = null;
    }

    /** Shows the add-page dialog: its pages are sized like the current page and go after it. */
    public void showAddPageDialog() throws PDFNetException {
        AddPageDialog dialog = new AddPageDialog();
        // The new pages take the media box of the current page.
        dialog.pageBox = host.pdfViewCtrl.getDoc().getPage(host.pdfViewCtrl.getCurrentPage()).getBox(0);
        // The listener gets both the fragment and the host, so inserted pages can reach each of
        // them.
        dialog.listener = new PageInsertListener(this, host);
        dialog.show(getChildFragmentManager(), "add_page");
    }
}
