/*
 * Handles a click by posting a BLOCK_QUOTE state to the toolbar's view model, leaving the clicked
 * view's selected state unchanged.
 */
package app.richtext.toolbar;

import android.view.View;

import app.viewmodel.ToolbarState;

import com.soldebex.pdf.widget.richtext.RCToolbar;

public class BlockQuoteClickListener implements View.OnClickListener {
    public final RCToolbar toolbar;

    public BlockQuoteClickListener(RCToolbar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public void onClick(View v) {
        toolbar.viewModel.stateEvent.setValue(new ToolbarState(ToolbarState.ToolbarAction.BLOCK_QUOTE));
    }
}
