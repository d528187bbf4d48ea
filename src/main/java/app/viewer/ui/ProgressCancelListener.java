/*
 * When the dialog is cancelled, dismisses the host's progress dialog if it is still showing, then
 * always reports code 4 to the host's handleResult.
 */
package app.viewer.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;

public class ProgressCancelListener implements DialogInterface.OnCancelListener {
    public final PdfViewHost owner;

    public ProgressCancelListener(PdfViewHost _owner) {
        owner = _owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        ProgressDialog progressDialog = owner.progressDialog;
        if (progressDialog != null && progressDialog.isShowing()) {
            owner.progressDialog.dismiss();
        }

        owner.handleResult(4);
    }
}
