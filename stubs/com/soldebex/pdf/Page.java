// Stand-in for the document engine's PDF page: its page boxes (as PDFBox read them) and its own
// rotation. Box type 0 is the media box, every other type the crop box.
package com.soldebex.pdf;

import com.soldebex.common.PDFNetException;

public class Page {

    private final Rect mediaBox;
    private final Rect cropBox;
    private final int rotation;

    public Page() {
        this(new Rect(), new Rect(), 0);
    }

    Page(Rect mediaBox, Rect cropBox, int rotation) {
        this.mediaBox = mediaBox;
        this.cropBox = cropBox;
        this.rotation = rotation;
    }

    /** The page box for a box type (0 media, 1 crop, ...). */
    public Rect getBox(int boxType) throws PDFNetException {
        return boxType == 0 ? mediaBox : cropBox;
    }

    /** The media box. */
    public Rect f() {
        return mediaBox;
    }

    /** The page's own rotation in quarter turns, 0 to 3. */
    public int getRotation() {
        return rotation;
    }
}
