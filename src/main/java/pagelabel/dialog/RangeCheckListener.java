/*
 * Handles the range radio button: checking it unchecks and disables the other page-scope options,
 * and its state turns the two range fields on or off.
 */
package pagelabel.dialog;

import android.widget.CompoundButton;

public class RangeCheckListener implements CompoundButton.OnCheckedChangeListener {

    public final PageLabelDialogView view;

    public final PageLabelDialogBase.PageLabelHost host;

    public RangeCheckListener(PageLabelDialogView view, PageLabelDialogBase.PageLabelHost host) {
        this.view = view;
        this.host = host;
    }
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        if (checked) {
            view.allPagesButton.setChecked(false);
            view.selectedPagesButton.setChecked(false);
            ((PageLabelPresenter) host).setAllPagesEnabled(false);
            ((PageLabelPresenter) host).setSelectedPagesEnabled(false);
        }
        // Runs on uncheck too, so leaving range mode disables both bound fields.
        view.rangeFromEdit.setEnabled(checked);
        view.rangeToEdit.setEnabled(checked);
    }
}
