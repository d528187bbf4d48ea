/*
 * Mirrors the from watcher: on each edit of the to field it reads the from field and passes both
 * strings, in from-to order, to the presenter.
 */
package pagelabel.dialog;

import android.text.Editable;

public class RangeToWatcher extends PageLabelDialogView.SimpleTextWatcher {

    public final PageLabelDialogView view;

    public final PageLabelDialogBase.PageLabelHost host;

    public RangeToWatcher(final PageLabelDialogView view, PageLabelDialogBase.PageLabelHost host) {
        this.view = view;
        this.host = host;
    }

    @Override
    public void afterTextChanged(Editable s) {
        String from = view.rangeFromEdit.getEditableText().toString();
        String to = s.toString();
        ((PageLabelPresenter) host).onRangeChanged(from, to);
    }
}
