/*
 * Handles a click by posting an OUTDENT state to the toolbar's view model, leaving the clicked
 * view's selected state unchanged.
 */
package app.richtext.toolbar;

import android.view.View;

import app.viewmodel.ToolbarState;

import com.soldebex.pdf.widget.richtext.RCToolbar;

public class OutdentClickListener implements View.OnClickListener {
    public final RCToolbar toolbar;

    public OutdentClickListener(RCToolbar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public void onClick(View v) {
        toolbar.viewModel.stateEvent.setValue(new ToolbarState(ToolbarState.ToolbarAction.OUTDENT));
    }
}
