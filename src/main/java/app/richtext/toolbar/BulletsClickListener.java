/*
 * Handles a click on the bullets control: flips the clicked view's selected state, then posts a
 * BULLETS state to the toolbar's view model.
 */
package app.richtext.toolbar;

import android.view.View;

import app.viewmodel.ToolbarState;

import com.soldebex.pdf.widget.richtext.RCToolbar;

public class BulletsClickListener implements View.OnClickListener {
    public final RCToolbar toolbar;

    public BulletsClickListener(RCToolbar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public void onClick(View v) {
        v.setSelected(!v.isSelected());

        toolbar.viewModel.stateEvent.setValue(new ToolbarState(ToolbarState.ToolbarAction.BULLETS));
    }
}
