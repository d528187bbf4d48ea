package app.viewer.ui;

import android.app.ProgressDialog;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.soldebex.common.PDFNetException;
import com.soldebex.pdf.PDFViewCtrl;
import com.soldebex.pdf.Rect;

/**
 * The view's host: it owns the container the view sits in and the progress bar shown over a page
 * that is still downloading. Only what PDFViewCtrl calls is here.
 */
public class PdfViewHost implements PDFViewCtrl.RenderingListener, PDFViewCtrl.PageViewHost {
    public ViewGroup containerView;
    public ProgressBar progressBar;
    /** The dialog shown while a document task runs. */
    public ProgressDialog progressDialog;
    /** How the last document task ended: 1 failed, 4 cancelled. */
    public int result;

    /** Takes the outcome of a document task shown in the progress dialog. */
    public void handleResult(int code) {
        result = code;
    }

    /** Adds a progress bar to the container (once). */
    public void addProgressBar() throws PDFNetException {
        if (containerView == null) {
            throw new PDFNetException("no container for the progress bar");
        }
        if (progressBar == null) {
            progressBar = new ProgressBar(containerView.getContext());
            progressBar.setIndeterminate(true);
        }
        if (containerView.indexOfChild(progressBar) < 0) {
            containerView.addView(progressBar, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /** Centres the progress bar on the rectangle, given in the container's pixels. */
    public void setProgressBarRect(Rect rect) throws PDFNetException {
        if (progressBar == null) {
            return;
        }
        double cx = (rect.getX1() + rect.getX2()) / 2;
        double cy = (rect.getY1() + rect.getY2()) / 2;
        progressBar.setX((float) cx - progressBar.getWidth() / 2f);
        progressBar.setY((float) cy - progressBar.getHeight() / 2f);
    }
}
