/*
 * As an RxJava consumer of a Throwable, closes the given progress dialog, shows the save-to-copy
 * failure toast on the activity and logs the error under the tag handleSaveAsCopy.
 */
package app.viewer.ui;

import android.app.Activity;
import android.app.ProgressDialog;

import io.reactivex.functions.Consumer;

import com.soldebex.pdf.tools.R;
import app.viewer.util.AppLogger;
import app.viewer.util.ToastUtils;

public class SaveCopyErrorHandler implements Consumer<Object> {
    public final Activity activity;
    public final ProgressDialog progressDialog;

    public SaveCopyErrorHandler(PdfViewHost owner, ProgressDialog progressDialog, Activity activity) {
        this.progressDialog = progressDialog;
        this.activity = activity;
    }

    @Override
    public void accept(Object o) {
        Throwable e = (Throwable) o;
        this.progressDialog.dismiss();
        ToastUtils.showToast(activity, R.string.save_to_copy_failed);
        // The Throwable is wrapped in a new Exception, so the log receives an Exception with it as
        // the cause.
        AppLogger.getInstance().logExceptionWithTag(new Exception(e), "handleSaveAsCopy");
    }
}
