/*
 * Turns a flat outline array into a filled cubic Bézier path plus integer bounds that cover every
 * point. The array holds a start x,y and then groups of six values, two control points and an end
 * point per curve, so its length must be 2 plus a multiple of 6.
 */
package app.ink.stroke;

import android.graphics.Path;

import app.pdf.viewer.utils.PathProvider;
import app.pdf.viewer.utils.ViewUtils;

/**
 * Builds a path and finds the bounds from an array of intermediate control points and bezier curve handles.
 */
public class OutlineToPath implements io.reactivex.functions.Function<double[], RenderedStroke> {

    public final StrokeRenderer renderer;

    public OutlineToPath(StrokeRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public RenderedStroke apply(double[] outline) {
        ViewUtils.checkThread();

        Path path = PathProvider.Holder.INSTANCE.obtain();
        path.setFillType(Path.FillType.WINDING);

        double minX = outline[0];
        double minY = outline[1];
        double maxX = outline[0];
        double maxY = outline[1];
        path.moveTo((float) outline[0], (float) outline[1]);
        // Example: a length of 14 gives two curves, read at i = 2 and i = 8; control points count
        // toward the bounds as well.
        for (int i = 2, l = outline.length; i < l; i += 6) {
            for (int j = 0; j <= 5; j += 2) {
                double x = outline[i + j];
                double y = outline[i + j + 1];
                minX = Math.min(x, minX);
                minY = Math.min(y, minY);
                maxX = Math.max(x, maxX);
                maxY = Math.max(y, maxY);
            }
            path.cubicTo((float) outline[i], (float) outline[i + 1], (float) outline[i + 2], (float) outline[i + 3],
                    (float) outline[i + 4], (float) outline[i + 5]);
        }

        // Bounds are truncated to int and padded by 2 pixels; for example, minX 10.7 gives a left
        // of 8, and maxX 40.2 gives a right of 42.
        return new RenderedStroke((int) minX - 2, (int) maxX + 2, (int) minY - 2, (int) maxY + 2, path, renderer.paint);
    }
}
