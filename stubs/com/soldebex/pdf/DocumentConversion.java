// Stand-in for the document engine's running conversion of a file to PDF: a native conversion
// handle and its status (0 done, 1 while converting, 2 failed), kept by EngineDocuments.
package com.soldebex.pdf;

public class DocumentConversion {

    public long ptr;

    public DocumentConversion(long ptr) {
        this.ptr = ptr;
    }

    public int getConversionStatus() {
        return EngineDocuments.status(ptr);
    }
}
