package pdfviewer.render.internal;

import android.graphics.Bitmap;

import com.soldebex.pdf.Rect;

import viewer.render.tiles.ThumbnailEntry;

/** A page's thumbnail as the document task keeps it. */
public class PageThumbnail extends ThumbnailEntry {

    /**
     * Adds nothing to ThumbnailEntry; it is the type DocTask stores by page.
     */
    public PageThumbnail(Bitmap bitmap, Rect srcRect, Rect dstRect) {
        super(bitmap, srcRect, dstRect);
    }
}
