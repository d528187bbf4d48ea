// Stand-in for the document engine's PDF page: its page boxes and its own rotation. Plain for
// now: every box type gives the media box.
package com.soldebex.pdf;

import com.soldebex.common.PDFNetException;

public class Page {

    private final Rect mediaBox = new Rect();

    /** The page box for a box type (0 media, 1 crop, ...). */
    public Rect getBox(int boxType) throws PDFNetException {
        return mediaBox;
    }

    /** The media box. */
    public Rect f() {
        return mediaBox;
    }

    /** The page's own rotation in quarter turns, 0 to 3. */
    public int getRotation() {
        return 0;
    }
}
