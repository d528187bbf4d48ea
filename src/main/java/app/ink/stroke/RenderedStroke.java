package app.ink.stroke;

import android.graphics.Paint;
import android.graphics.Path;

/** A path with bounding box. */
public class RenderedStroke {

    /** Left-bound of the stroke. */
    public final int left;
    /** Right-bound of the stroke. */
    public final int right;
    /** Top-bound of the stroke. */
    public final int top;
    /** Bottom-bound of the stroke. */
    public final int bottom;
    /** The outline path of the stroke. */
    public final Path path;

    /**
     * The paint argument is accepted but not stored. Bounds are in bitmap pixels, already padded
     * by the caller.
     */
    public RenderedStroke(int left, int right, int top, int bottom, Path path, Paint paint) {
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
        this.path = path;
    }
}
