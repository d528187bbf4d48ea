package viewer.render.tiles;

import android.graphics.Bitmap;

import com.soldebex.pdf.Rect;

/** A low-resolution page picture, with the page's media box (src) and crop box (dst). */
public class ThumbnailEntry {
    public final Bitmap bitmap;
    public final Rect srcRect;
    public final Rect dstRect;

    /**
     * The fields are final, so a new picture for a page needs a new entry.
     */
    public ThumbnailEntry(Bitmap bitmap, Rect srcRect, Rect dstRect) {
        this.bitmap = bitmap;
        this.srcRect = srcRect;
        this.dstRect = dstRect;
    }
}
