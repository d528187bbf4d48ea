/*
 * Applies the style picked in the numbering spinner to the shared numbering, then updates the
 * preview and refreshes the presenter.
 */
package pagelabel.dialog;

import android.view.View;
import android.widget.AdapterView;

public class NumberingStyleListener implements AdapterView.OnItemSelectedListener {

    public final PageLabelDialogView view;

    public final PageLabelDialogBase.PageLabelHost host;

    public NumberingStyleListener(PageLabelDialogView view, PageLabelDialogBase.PageLabelHost host) {
        this.view = view;
        this.host = host;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view1, int position, long l) {
        PageNumbering.NumberingStyle style;
        PageNumbering.NumberingStyle[] styles = PageNumbering.NumberingStyle.values();
        // The spinner adapter is filled from values() in the same order, so position 0 maps to the
        // first constant.
        style = styles[position];
        ((PageLabelPresenter) host).viewModel.numbering.style = style;
        ((PageLabelPresenter) host).updatePreview();
        ((PageLabelPresenter) host).refresh();
        // This runs on each selection, so switching from NONE back to a style enables the start
        // field again.
        view.startNumberEdit.setEnabled(style != PageNumbering.NumberingStyle.NONE);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
