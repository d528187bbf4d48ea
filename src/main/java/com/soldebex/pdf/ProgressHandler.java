package com.soldebex.pdf;

import android.os.Handler;

import java.lang.ref.WeakReference;

/**
 * The view's handler for progress updates on the UI thread. It keeps only a weak reference to the view, as the
 * view's other handlers do; no message is posted to it yet.
 */
public final class ProgressHandler extends Handler {
    /**
     * Weak, so holding this handler does not keep the view from being collected.
     */
    public final WeakReference<PDFViewCtrl> ctrlRef;

    public ProgressHandler(PDFViewCtrl ctrl) {
        ctrlRef = new WeakReference<>(ctrl);
    }
}
