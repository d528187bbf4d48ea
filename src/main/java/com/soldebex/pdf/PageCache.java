package com.soldebex.pdf;

import android.util.SparseArray;

/** Per-page data the view computes for the current canvas size; reset when the size changes. */
public class PageCache extends SparseArray<Object> {

    public void reset() {
        // Cleared so every entry is computed again at the new size.
        clear();
    }
}
