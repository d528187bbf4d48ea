package com.soldebex.pdf;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Redraws the view on the UI thread after a snapshot could not be taken, so the next draw tries
 * again. Repeated requests before the redraw collapse into one.
 */
public final class RedrawHandler extends Handler {
    public final WeakReference<PDFViewCtrl> ctrlRef;

    public RedrawHandler(PDFViewCtrl ctrl) {
        ctrlRef = new WeakReference<>(ctrl);
    }

    public void requestRedraw() {
        // Removing the queued message first makes repeated requests collapse into a single redraw.
        removeMessages(0);
        sendEmptyMessage(0);
    }

    @Override
    public void handleMessage(Message msg) {
        PDFViewCtrl ctrl = ctrlRef.get();
        // Null once the view has been collected; then nothing is drawn.
        if (ctrl != null) {
            ctrl.invalidate();
        }
    }
}
