// Stand-in for the document engine's PDF document: a native document handle and its pages. Plain
// for now: no document is read behind the handle, so it has no pages and opens without a password.
package com.soldebex.pdf;

import com.soldebex.common.PDFNetException;

import java.util.ArrayList;

public class PDFDoc {

    /** The engine's document handle, handed to the view by SetDoc. */
    public long impl;

    private final ArrayList<Page> pages = new ArrayList<>();

    public PDFDoc(long impl) {
        this.impl = impl;
    }

    /** Returns the page with the given 1-based number. */
    public Page getPage(int pageNumber) throws PDFNetException {
        if (pageNumber < 1 || pageNumber > pages.size()) {
            throw new PDFNetException("no page " + pageNumber);
        }
        return pages.get(pageNumber - 1);
    }

    public String getDocumentName() {
        return "";
    }

    /** Returns whether the document opens without a password. */
    public boolean initSecurityHandler() {
        return true;
    }

    /** Returns whether the password opens the document. */
    public boolean initStdSecurityHandler(String password) {
        return true;
    }

    /** Returns the handle of the document's security handler, 0 when it has none. */
    public static long GetSecurityHandler(long doc) {
        return 0L;
    }
}
