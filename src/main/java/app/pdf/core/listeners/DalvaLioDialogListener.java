package app.pdf.core.listeners;

import app.viewer.ui.DalvaLioHost;

/**
 * Told when a style picker has closed and its style has been saved.
 */
public interface DalvaLioDialogListener {
    /**
     * host is the picker that closed.
     */
    void onDalvaLioDialogFragmentDismissed(DalvaLioHost host);
}
