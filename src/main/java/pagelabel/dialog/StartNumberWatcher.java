/*
 * Parses the start number field on each edit; a valid integer goes into the numbering, then the
 * presenter refreshes and the preview updates.
 */
package pagelabel.dialog;

import android.text.Editable;

public class StartNumberWatcher extends PageLabelDialogView.SimpleTextWatcher {

    public final PageLabelDialogBase.PageLabelHost host;
    public StartNumberWatcher(PageLabelDialogView view, PageLabelDialogBase.PageLabelHost host) {
        this.host = host;
    }

    @Override
    public void afterTextChanged(Editable s) {
        PageLabelPresenter presenter = (PageLabelPresenter) host;
        try {
            // Empty text, a sign alone or a value beyond int range, such as 3000000000, throws
            // NumberFormatException and lands in the catch.
            int startNumber = Integer.valueOf(s.toString());
            presenter.viewModel.numbering.startNumber = startNumber;
            presenter.refresh();
            presenter.updatePreview();
        } catch (NumberFormatException e) {
            // Not a number: mark the input invalid and show the error
            ((PageLabelDialog) presenter.callback).setInputValid(false);
            presenter.dialogView.showStartError(false);
        }
    }
}
