/*
 * Applies style changes from a DalvaLio settings panel to a signature style dialog. It reacts only
 * to stroke color and thickness, and every other callback is left empty. A color change redraws
 * the anchor button and updates the dialog's stored color and its stroke paint. A thickness change
 * is applied only once the adjustment is marked done.
 */
package app.dalvalio.ui;

import android.widget.ImageButton;
import android.widget.Toast;

import com.soldebex.pdf.tools.R;

import app.settings.AnnotFont;
import app.settings.DalvaLio;
import app.settings.RulerProperty;
import app.viewer.util.ToastUtils;

public class SignatureStyleListener implements DalvaLio.DalvaLioListener {

    public final SignatureStyleDialogFragment dialog;

    public SignatureStyleListener(SignatureStyleDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onChangeAnnotStrokeColor(int color) {
        // The anchor button is redrawn only when the anchor is an ImageButton. The stored color
        // and the paint are updated either way.
        if (dialog.anchorView instanceof ImageButton) {
            dialog.updateButton((ImageButton) dialog.anchorView,
                    R.drawable.layer_floating_sig_style_bg, color, true);
        }
        dialog.color = color;
        dialog.strokePaint.setColor(color);
    }

    @Override
    public void onChangeAnnotOpacity(float opacity, boolean done) {
    }

    @Override
    public void onChangeAnnotFillColor(int color) {
    }

    @Override
    public void onChangeAnnotTextSize(float textSize, boolean done) {
    }

    @Override
    public void onChangeAnnotTextColor(int color) {
    }

    @Override
    public void onChangeAnnotThickness(float thickness, boolean done) {
        // Intermediate thickness values are ignored, so the paint width, the stored thickness and
        // the toast change only once per finished adjustment.
        if (done) {
            dialog.strokePaint.setStrokeWidth(thickness);
            dialog.thickness = thickness;
            ToastUtils.show(dialog.getContext(),
                    R.string.signature_thickness_toast, Toast.LENGTH_LONG);
        }
    }

    @Override
    public void onChangeAnnotFont(AnnotFont font) {
    }

    @Override
    public void onChangeAnnotIcon(String icon) {
    }

    @Override
    public void onChangeOverlayText(String text) {
    }

    @Override
    public void onChangeDateFormat(String format) {

    }

    @Override
    public void onChangeRulerProperty(RulerProperty rulerProperty) {

    }

    @Override
    public void onChangeSnapping(boolean snapping) {

    }

    @Override
    public void onChangeRichContentEnabled(boolean enabled) {

    }
}
