/*
 * As an RxJava consumer, closes the progress dialog it was built with and reports code 1 to the
 * host's handleResult.
 */
package app.viewer.ui;

import android.app.ProgressDialog;

import io.reactivex.functions.Consumer;

public class ProgressDismissHandler implements Consumer<Object> {
    public final PdfViewHost owner;
    public final ProgressDialog progressDialog;

    public ProgressDismissHandler(PdfViewHost _owner, ProgressDialog _progressDialog) {
        this.owner = _owner;
        this.progressDialog = _progressDialog;
    }

    @Override
    public void accept(Object o) {
        // Any argument that is not a Throwable fails this cast before the dialog is closed.
        Throwable e = (Throwable) o;
        this.progressDialog.dismiss();
        this.owner.handleResult(1);
    }
}
