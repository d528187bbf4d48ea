/*
 * On dismissal, saves the host's current DalvaLio under the key for this dialog position. It then
 * stores that DalvaLio in the dialog's style list at the same position and notifies the dialog's
 * listener, if one is set.
 */
package app.dalvalio.ui;

import android.content.DialogInterface;

import app.pdf.core.listeners.DalvaLioDialogListener;
import app.pdf.core.prefs.StylePreferences;
import app.settings.DalvaLio;
import app.viewer.ui.DalvaLioHost;

public class StyleDialogDismissListener implements DialogInterface.OnDismissListener {

    public final SignatureStyleDialogFragment dialog;
    public final DalvaLioHost host;
    public final int position;

    public StyleDialogDismissListener(
            SignatureStyleDialogFragment dialog,
            DalvaLioHost host,
            int position) {
        this.dialog = dialog;
        this.host = host;
        this.position = position;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        DalvaLio dalvaLio = host.getDalvaLio();

        String styleKey = SignatureStyleDialogFragment.styleKeyFor(dialog, position);
        StylePreferences.getInstance()
                .saveStyle(host.getContext(), dalvaLio, styleKey);
        // The position must be a valid index into the dialog's style list, or the set call throws.
        dialog.styles.set(position, dalvaLio);

        // The listener is read at dismissal time, so a listener that was set or cleared after
        // construction still takes effect.
        DalvaLioDialogListener listener = dialog.listener;
        if (listener != null) {
            listener.onDalvaLioDialogFragmentDismissed(host);
        }
    }
}
