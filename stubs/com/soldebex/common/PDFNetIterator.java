// Stand-in for the document engine's iterator handle. Here it only stands at a page of a
// document: its handle is the 1-based number of that page (one past the last page is the end).
package com.soldebex.common;

public class PDFNetIterator {

    /** The engine's iterator handle: the number of the page the iterator stands at. */
    public long handle;

    public PDFNetIterator(long handle) {
        this.handle = handle;
    }
}
