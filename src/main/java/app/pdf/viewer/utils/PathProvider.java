package app.pdf.viewer.utils;

import android.graphics.Path;

/**
 * Hands out the paths strokes are drawn with. Nothing hands a path back (drawn strokes are
 * replayed from a cache), so each call makes a new one.
 */
public class PathProvider {

    public static class Holder {
        public static final PathProvider INSTANCE = new PathProvider();
    }

    /**
     * The caller owns the returned path; nothing here keeps or reuses it.
     */
    public Path obtain() {
        return new Path();
    }
}
