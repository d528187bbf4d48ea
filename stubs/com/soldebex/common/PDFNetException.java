// Stand-in for the document engine's checked exception, thrown when an engine object cannot be
// read as asked.
package com.soldebex.common;

public class PDFNetException extends Exception {

    public PDFNetException(String message) {
        super(message);
    }
}
