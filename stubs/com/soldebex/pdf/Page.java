// Stand-in for the document engine's PDF page: its page boxes (as PDFBox read them) and its own
// rotation. Box type 0 is the media box, every other type the crop box.
package com.soldebex.pdf;

import com.soldebex.common.PDFNetException;

import java.util.HashMap;
import java.util.Map;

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

    // Blank pages made for insertion, and crop boxes (AddPageDialog, PDFDoc.PageInsert, PDFDoc.setCropBox).

    private static final Map<Long, Page> made = new HashMap<>();
    private static long lastHandle;

    /** The engine's page handle of a page made here; PageInsert finds the page by it. */
    public long handle;
    /** The colour (ARGB) a page made here is filled with. */
    int color;

    /** A blank page with the box as media and crop box, filled with the colour, in no document yet. */
    public Page(Rect box, int color) throws PDFNetException {
        this(new Rect(box.getX1(), box.getY1(), box.getX2(), box.getY2()),
                new Rect(box.getX1(), box.getY1(), box.getX2(), box.getY2()), 0);
        this.color = color;
        synchronized (made) {
            handle = ++lastHandle;
            made.put(handle, this);
        }
    }

    static Page fromHandle(long handle) {
        synchronized (made) {
            return made.get(handle);
        }
    }

    void setCropBox(Rect box) throws PDFNetException {
        cropBox.set(box.getX1(), box.getY1(), box.getX2(), box.getY2());
    }
}
