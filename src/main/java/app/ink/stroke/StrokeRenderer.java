package app.ink.stroke;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import com.soldebex.pdf.StrokeOutlineBuilder;

import app.pdf.viewer.utils.ViewUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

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
    public PublishSubject<TouchSample> inputs = PublishSubject.create();
    // Holds the rendering subscription.
    public final CompositeDisposable disposables = new CompositeDisposable();
    /** A canvas to render on. */
    public final Canvas canvas;
    /** The underlying bitmap this renderer is using. */
    public final Bitmap bitmap;
    /** The paint of drawing. */
    public final Paint paint;
    /** The width of this pen and its subsequent strokes. */
    public double strokeWidth;
    /** The input processing pipeline that transforms a stream of pen interactions into paintables. **/
    public Observable<RenderedStroke> pipeline;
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
        Observable<double[]> outlines = inputs.hide()
                .observeOn(Schedulers.computation())
                .map(new TouchToOutline(this));
        // Outlines of eight values or fewer are dropped before conversion to a path.
        LongOutlinePredicate predicate = new LongOutlinePredicate(this);
        Observable<RenderedStroke> strokes = outlines.filter(predicate)
                .map(new OutlineToPath(this));
        // 16 is the capacity hint for buffering emitted strokes.
        pipeline = strokes.cacheWithInitialCapacity(16);
        // Subscribing here starts rendering right away; setColor later disposes and subscribes
        // again.
        disposables.add(subscribeRendering());

        // Alpha is set after setColor, so it overrides the color's own alpha. Example: penAlpha
        // 0.5 gives alpha 127.
        paint.setAlpha((int) (penAlpha * 255));
    }

    /** Draws each emitted stroke onto the bitmap and reports it to the owner. */
    public final Disposable subscribeRendering() {
        // Strokes are moved to the main thread before drawing, since the bitmap and owner
        // callbacks are view-side.
        Observable<RenderedStroke> strokes = pipeline.observeOn(AndroidSchedulers.mainThread());
        Action onComplete = () -> {
            ViewUtils.checkThreadOnComplete();

            // Completion hands all collected segments to the owner.
            owner.onReady(segments);
        };
        return strokes.doOnComplete(onComplete)
                .observeOn(Schedulers.computation())
                .subscribe(
                        (RenderedStroke pathDetails) -> {
                            ViewUtils.checkThread();

                            canvas.drawPath(pathDetails.path, paint);

                            owner.onUpdate(bitmap, pathDetails);
                        },
                        (Throwable error) -> {
                            // Any pipeline error is rethrown and crashes rather than being
                            // swallowed.
                            throw new RuntimeException(error);
                        }
                );
    }
}
