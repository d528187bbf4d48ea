package app.ink.stroke;

import com.soldebex.pdf.StrokeOutlineBuilder;

import app.pdf.viewer.utils.PointFProvider;
import app.pdf.viewer.utils.ViewUtils;

import java.util.ArrayList;

/**
 * Feeds each touch sample into the renderer's {@link StrokeOutlineBuilder} and returns the
 * current outline.
 */
public class TouchToOutline implements io.reactivex.functions.Function<TouchSample, double[]> {

    /** The renderer whose builder, points and segments are updated. */
    public final StrokeRenderer renderer;

    /**
     * Mutates the renderer's builder, points and segments, so samples must arrive in DOWN, MOVE,
     * UP order.
     */
    public TouchToOutline(StrokeRenderer renderer) {
        this.renderer = renderer;
    }

    /** Adds the sample to the stroke and returns the resulting outline. */
    @Override
    public double[] apply(TouchSample sample) {
        ViewUtils.checkThread();

        final TouchAction event = sample.action;
        final float x = sample.x;
        final float y = sample.y;
        final float pressure = sample.pressure;
        final StrokeRenderer renderer = this.renderer;
        switch (event) {
            case ON_TOUCH_DOWN:
                // A new stroke starts with a fresh builder and point list.
                renderer.builder = new StrokeOutlineBuilder(renderer.strokeWidth);
                // A new list, not a clear, so segments already stored keep their own points.
                renderer.points = new ArrayList<>();
                renderer.builder.a(x, y, pressure);
                renderer.points.add(PointFProvider.Holder.INSTANCE.obtain(x, y));
                return renderer.builder.b();
            case ON_TOUCH_MOVE:
                // A MOVE before any DOWN leaves builder null and throws.
                renderer.builder.a(x, y, pressure);
                renderer.points.add(PointFProvider.Holder.INSTANCE.obtain(x, y));
                return renderer.builder.b();
            case ON_TOUCH_UP:
                // UP adds no point; the segment keeps the outline as of the last MOVE.
                StrokeSegment segment = new StrokeSegment(renderer.points, renderer.builder.b());
                renderer.segments.add(segment);
                return renderer.builder.b();
        }
        // Only reachable if a new TouchAction is added without a case here.
        throw new RuntimeException("Missing check for event type");
    }
}
