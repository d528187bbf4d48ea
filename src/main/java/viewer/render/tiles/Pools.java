package viewer.render.tiles;

import android.graphics.Bitmap;

import java.util.ArrayList;

/** Holds the view's shared pool of tile bitmaps. */
public class Pools {

    /**
     * Bitmaps of dropped tiles and thumbnails, kept for reuse by new tiles of the same size.
     * While disabled, recycled bitmaps are not kept and nothing is handed out.
     */
    public static final class BitmapPool {
        public static final BitmapPool instance = new BitmapPool();

        /** The same pool, under the name the conversion code reaches it by. */
        public static final class Holder {
            public static final BitmapPool instance = BitmapPool.instance;
        }

        /**
         * At most 32 bitmaps are kept; recycled bitmaps beyond that are freed.
         */
        private static final int MAX_SIZE = 32;

        public volatile boolean enabled = true;
        private final ArrayList<Bitmap> bitmaps = new ArrayList<>();

        /** A pooled mutable bitmap of exactly this size, or null when none is kept. */
        public synchronized Bitmap obtain(int width, int height) {
            if (!enabled) {
                return null;
            }
            // The search runs from the end, so the most recently recycled match is handed out.
            // Only an exact width and height match counts.
            for (int i = bitmaps.size() - 1; i >= 0; i--) {
                Bitmap bitmap = bitmaps.get(i);
                if (bitmap.getWidth() == width && bitmap.getHeight() == height) {
                    // Removed from the pool so it is never handed out twice.
                    bitmaps.remove(i);
                    return bitmap;
                }
            }
            return null;
        }

        public synchronized void recycle(Bitmap bitmap) {
            // Null, already recycled and immutable bitmaps are neither pooled nor freed.
            if (bitmap == null || bitmap.isRecycled() || !bitmap.isMutable()) {
                return;
            }
            if (!enabled || bitmaps.size() >= MAX_SIZE) {
                bitmap.recycle();
                return;
            }
            // Duplicates are skipped so that one bitmap cannot be handed out twice.
            if (!bitmaps.contains(bitmap)) {
                bitmaps.add(bitmap);
            }
        }

        /** Frees every pooled bitmap. */
        public synchronized void flush() {
            // Each pooled bitmap is freed before the list is emptied.
            for (Bitmap bitmap : bitmaps) {
                bitmap.recycle();
            }
            bitmaps.clear();
        }
    }
}
