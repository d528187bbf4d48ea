package com.soldebex.pdf.controls;

import com.soldebex.pdf.PDFViewCtrl;
import com.soldebex.pdf.TextSearchListener;

/**
 * Shows the state of a text search over the view. PDFViewCtrl reports each search's outcome to
 * the overlay registered with setTextSearchListener.
 */
public class FindTextOverlay implements TextSearchListener {
    /** Outcome of the last search, null before the first. */
    public PDFViewCtrl.FindTextResult lastResult;

    public void onFindTextResult(PDFViewCtrl.FindTextResult result) {
        // Only the newest outcome is kept; each call replaces the previous one.
        lastResult = result;
    }
}
