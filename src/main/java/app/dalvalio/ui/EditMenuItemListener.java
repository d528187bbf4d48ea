/*
 * Handles toolbar clicks for a signature style dialog. The edit action, when the dialog has an
 * edit callback, tells the dialog's stroke renderer that its input is complete.
 */
package app.dalvalio.ui;

import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.soldebex.pdf.tools.R;

import app.ink.stroke.StrokeRenderer;

public class EditMenuItemListener implements Toolbar.OnMenuItemClickListener {

    public final SignatureStyleDialogFragment dialog;

    public EditMenuItemListener(SignatureStyleDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Without an edit callback, every click is reported as unhandled, including the edit item.
        if (dialog.editCallback == null) {
            return false;
        }

        if (item.getItemId() == R.id.controls_action_edit) {
            StrokeRenderer signatureRenderer = dialog.strokePaint.renderer;
            // The edit click still counts as handled when no renderer exists yet.
            if (signatureRenderer != null) {
                signatureRenderer.inputs.onComplete();
            }
            return true;
        }

        return false;
    }
}
