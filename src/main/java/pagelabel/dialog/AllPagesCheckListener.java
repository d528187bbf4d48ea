/*
 * Keeps the all-pages radio button and the numbering's all-pages flag in step, then asks the
 * presenter to refresh.
 */
package pagelabel.dialog;

import android.widget.CompoundButton;

public class AllPagesCheckListener implements CompoundButton.OnCheckedChangeListener {

    public final PageLabelDialogView view;

    public final PageLabelDialogBase.PageLabelHost host;

    public AllPagesCheckListener(PageLabelDialogView view, PageLabelDialogBase.PageLabelHost host) {
        this.view = view;
        this.host = host;
    }
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        // Unchecking the sibling buttons fires their own listeners, so their flags are cleared
        // before this one is set.
        if (checked) {
            view.selectedPagesButton.setChecked(false);
            view.rangeButton.setChecked(false);
            ((PageLabelPresenter) host).setSelectedPagesEnabled(false);
        }
        ((PageLabelPresenter) host).viewModel.numbering.allPages = checked;
        ((PageLabelPresenter) host).refresh();
    }
}
