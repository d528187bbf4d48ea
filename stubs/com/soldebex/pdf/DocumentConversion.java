// Stand-in for the document engine's running conversion of a file to PDF: a native conversion
// handle and its status (1 while converting). Plain for now: it reports status 0.
package com.soldebex.pdf;

public class DocumentConversion {

    public long ptr;

    public DocumentConversion(long ptr) {
        this.ptr = ptr;
    }

    public int getConversionStatus() {
        return 0;
    }
}
