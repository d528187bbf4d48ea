/*
 * Sends the pair of range bounds to the presenter each time the from field changes, reading the to
 * field's current text alongside it.
 */
package pagelabel.dialog;

import android.text.Editable;

public class RangeFromWatcher extends PageLabelDialogView.SimpleTextWatcher {
    public final PageLabelDialogView view;

    public final PageLabelDialogBase.PageLabelHost host;

    public RangeFromWatcher(PageLabelDialogView view, PageLabelDialogBase.PageLabelHost host) {
        this.view = view;
        this.host = host;
    }

    @Override
    public void afterTextChanged(Editable s) {
        String from = s.toString();
        String to = view.rangeToEdit.getEditableText().toString();
        ((PageLabelPresenter) host).onRangeChanged(from, to);
    }
}
