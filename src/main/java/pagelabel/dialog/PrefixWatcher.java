/*
 * Copies every prefix edit, including an empty one, into the shared numbering and redraws the
 * preview without a full refresh.
 */
package pagelabel.dialog;

import android.text.Editable;

public class PrefixWatcher extends PageLabelDialogView.SimpleTextWatcher {

    public final PageLabelDialogBase.PageLabelHost host;
    public PrefixWatcher(PageLabelDialogView view, PageLabelDialogBase.PageLabelHost host) {
        this.host = host;
    }

    @Override
    public void afterTextChanged(Editable s) {
        ((PageLabelPresenter) host).viewModel.numbering.prefix = s.toString();
        ((PageLabelPresenter) host).updatePreview();
    }
}
