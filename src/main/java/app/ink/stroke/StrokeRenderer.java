package app.ink.stroke;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import com.soldebex.pdf.StrokeOutlineBuilder;

import app.pdf.viewer.utils.ViewUtils;

import e.a.t.e.b.o;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns touch samples into stroke outlines and draws them onto a bitmap.
 */
public class StrokeRenderer {

    public StrokeOutlineBuilder builder;
    public ArrayList<PointF> points = new ArrayList<>();
    /**
     * Finished strokes accumulate here across touches until the owner is handed them in onReady.
     */
    public List<StrokeSegment> segments = new ArrayList<>();
    /**
     * Touch samples are pushed in here by the view; every stroke emission starts from this stream.
     */
    public e.a.w.a_2<TouchSample> inputs = new e.a.w.a_2<>();
    // Holds the rendering subscription.
    public final e.a.q.a_2 disposables = new e.a.q.a_2();
    /** A canvas to render on. */
    public final Canvas canvas;
    /** The underlying bitmap this renderer is using. */
    public final Bitmap bitmap;
    /** The paint of drawing. */
    public final Paint paint;
    /** The width of this pen and its subsequent strokes. */
    public double strokeWidth;
    /** The input processing pipeline that transforms a stream of pen interactions into paintables. **/
    public e.a.f_2<RenderedStroke> pipeline;
    /** The user of this renderer. */
    public final RendererOwner owner;
    /** Should this pen consider pressure input? */
    public boolean pressureEnabled = true;

    /**
     * Callbacks from the rendering subscription; onReady runs only when the pipeline completes.
     */
    public interface RendererOwner {
        void onReady(List<StrokeSegment> segments);

        void onUpdate(Bitmap bitmap, RenderedStroke stroke);
    }

    public StrokeRenderer(
            int width,
            int height,
            int penColor,
            double penWidth,
            double penAlpha,
            RendererOwner owner) {
        // The renderer draws into its own bitmap, separate from any bitmap the owner created.
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        strokeWidth = penWidth;
        paint = new Paint();
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        // Width 0 keeps a hairline stroke; the outline itself carries the pen width, so the fill
        // draws the thickness.
        paint.setStrokeWidth(0);
        paint.setAntiAlias(true);
        paint.setColor(penColor);
        this.owner = owner;

        // Touch samples -> outlines -> paths with bounds.
        e.a.f_2<double[]> outlines = new o<>(inputs)
                .f(e.a.v.a_2.a)
                .e(new TouchToOutline(this));
        // Outlines of eight values or fewer are dropped before conversion to a path.
        LongOutlinePredicate predicate = new LongOutlinePredicate(this);
        e.a.t.b.b_2.a(predicate, "predicate is null");
        e.a.f_2<RenderedStroke> strokes = new e.a.t.e.b.g_2<>(outlines, predicate)
                .e(new OutlineToPath(this));
        // 16 is the capacity hint for buffering emitted strokes.
        e.a.t.b.b_2.b(16, "capacityHint");
        e.a.t.e.b.b_2.a_2<RenderedStroke> state = new e.a.t.e.b.b_2.a_2<>(strokes, 16);
        pipeline = new e.a.t.e.b.b_2<>(strokes, state);
        // Subscribing here starts rendering right away; setColor later disposes and subscribes
        // again.
        disposables.c(subscribeRendering());

        // Alpha is set after setColor, so it overrides the color's own alpha. Example: penAlpha
        // 0.5 gives alpha 127.
        paint.setAlpha((int) (penAlpha * 255));
    }

    /** Draws each emitted stroke onto the bitmap and reports it to the owner. */
    public final e.a.q.b_2 subscribeRendering() {
        // Strokes are moved to the main thread before drawing, since the bitmap and owner
        // callbacks are view-side.
        e.a.f_2<RenderedStroke> strokes = pipeline.f(e.a.p.a.a_2.a());
        e.a.s.a_2 onComplete = () -> {
            ViewUtils.checkThreadOnComplete();

            // Completion hands all collected segments to the owner.
            owner.onReady(segments);
        };
        e.a.s.b_2 emptyConsumer = e.a.t.b.a_2.d;
        e.a.s.a_2 emptyAction = e.a.t.b.a_2.c;
        e.a.t.b.b_2.a(emptyConsumer, "onNext is null");
        e.a.t.b.b_2.a(emptyConsumer, "onError is null");
        e.a.t.b.b_2.a(onComplete, "onComplete is null");
        e.a.t.b.b_2.a(emptyAction, "onAfterTerminate is null");
        return new e.a.t.e.b.d_2<>(strokes, emptyConsumer, emptyConsumer, onComplete, emptyAction)
                .f(e.a.v.a_2.a)
                .g(
                        (RenderedStroke pathDetails) -> {
                            ViewUtils.checkThread();

                            canvas.drawPath(pathDetails.path, paint);

                            owner.onUpdate(bitmap, pathDetails);
                        },
                        (Throwable error) -> {
                            // Any pipeline error is rethrown and crashes rather than being
                            // swallowed.
                            throw new RuntimeException(error);
                        },
                        e.a.t.b.a_2.c,
                        e.a.t.b.a_2.d
                );
    }
}
