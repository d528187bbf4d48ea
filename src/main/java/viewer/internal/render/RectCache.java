package viewer.internal.render;

import android.graphics.Rect;

import java.util.ArrayList;

/** Holds the view's shared pool of {@link Rect} objects. */
public class RectCache {

    /** Rects handed out for dirty regions and snapshot areas, taken back for reuse. */
    public static final class RectPool {
        public static final RectPool instance = new RectPool();

        /** The same pool, under the name the constructor fills it by. */
        public static final class Holder {
            public static final RectPool INSTANCE = RectPool.instance;
        }

        public static RectPool getInstance() {
            return instance;
        }

        private final ArrayList<Rect> rects = new ArrayList<>();
        /** Number of rects in the pool. */
        public int size;

        /** A pooled rect (emptied), or a new one when the pool is empty. */
        public synchronized Rect obtain() {
            if (size == 0) {
                return new Rect();
            }
            // size mirrors rects.size(), and the pre-decrement makes it index the last rect.
            Rect rect = rects.remove(--size);
            // Emptied so a caller never sees the bounds of a previous user.
            rect.setEmpty();
            return rect;
        }

        public synchronized void recycle(Rect rect) {
            // Null is ignored. A rect recycled twice is stored twice.
            if (rect != null) {
                rects.add(rect);
                size = rects.size();
            }
        }

        public void release(Rect rect) {
            recycle(rect);
        }

        public synchronized void clear() {
            rects.clear();
            size = 0;
        }
    }
}
