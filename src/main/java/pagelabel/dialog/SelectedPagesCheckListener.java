/*
 * Handles the selected-pages radio button: when checked it clears the other two buttons and
 * disables the all-pages option, then stores its state in the numbering and refreshes.
 */
package pagelabel.dialog;

import android.widget.CompoundButton;

public class SelectedPagesCheckListener implements CompoundButton.OnCheckedChangeListener {

    public final PageLabelDialogView view;

    public final PageLabelDialogBase.PageLabelHost host;

    public SelectedPagesCheckListener(PageLabelDialogView view, PageLabelDialogBase.PageLabelHost host) {
        this.view = view;
        this.host = host;
    }
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        // If range was checked, unchecking it runs RangeCheckListener, which disables the range
        // fields.
        if (checked) {
            view.allPagesButton.setChecked(false);
            view.rangeButton.setChecked(false);
            ((PageLabelPresenter) host).setAllPagesEnabled(false);
        }
        ((PageLabelPresenter) host).viewModel.numbering.selectedPages = checked;
        ((PageLabelPresenter) host).refresh();
    }
}
