package viewer.render.tiles;

import android.graphics.Bitmap;
import android.util.SparseArray;

import com.soldebex.pdf.Rect;

import pdfviewer.render.internal.PageThumbnail;

/**
 * The document's thumbnail work: low-resolution page pictures the renderer delivers, kept by page
 * number until the document's tasks are cancelled or released.
 */
public class DocTask {
    public final SparseArray<PageThumbnail> thumbs = new SparseArray<>();
    /** The same map as {@link #thumbs}. */
    public final SparseArray<PageThumbnail> thumbnails = thumbs;

    /** Stores the page's thumbnail; a replaced picture's bitmap goes back to the pool. */
    public synchronized void setThumbnail(int page, Bitmap bitmap, Rect mediaBox, Rect cropBox) {
        ThumbnailEntry old = thumbs.get(page);
        // When the same bitmap is stored again for a page, it stays in use and is not recycled.
        if (old != null && old.bitmap != bitmap) {
            BitmapCache.BitmapPool.instance.recycle(old.bitmap);
        }
        // mediaBox becomes srcRect and cropBox becomes dstRect.
        thumbs.put(page, new PageThumbnail(bitmap, mediaBox, cropBox));
    }

    /** Drops every thumbnail, giving the bitmaps back to the pool. */
    public synchronized void cancel() {
        for (int i = 0; i < thumbs.size(); i++) {
            // Each bitmap goes back to the pool before the map is cleared; the pool ignores null.
            BitmapCache.BitmapPool.instance.recycle(thumbs.valueAt(i).bitmap);
        }
        thumbs.clear();
    }

    /** As {@link #cancel()}; the argument is the render layer the caller stops (2: all). */
    public void cancel(int which) {
        // Every layer is dropped, whatever the argument.
        cancel();
    }

    /** Drops every thumbnail when the document goes away. */
    public void release() {
        cancel();
    }
}
