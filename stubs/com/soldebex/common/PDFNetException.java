// Stand-in for the document engine's checked exception, thrown when an engine object cannot be
// read as asked.
package com.soldebex.common;

public class PDFNetException extends Exception {

    public PDFNetException(String message) {
        super(message);
    }

    /** The engine's form: the failed condition, where it failed, and the message. */
    public PDFNetException(String condition, long line, String file, String function, String message) {
        super(message);
    }
}
