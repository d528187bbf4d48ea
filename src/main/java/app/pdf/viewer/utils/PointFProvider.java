package app.pdf.viewer.utils;

import android.graphics.PointF;

/**
 * Hands out the points a stroke keeps. Nothing hands a point back (finished strokes keep their
 * points), so each call makes a new one.
 */
public class PointFProvider {

    public static class Holder {
        public static final PointFProvider INSTANCE = new PointFProvider();
    }

    /**
     * Each point is new, so the stroke that gets it may keep it and change it.
     */
    public PointF obtain(float x, float y) {
        return new PointF(x, y);
    }
}
