/*
 * Captures touch input for freehand ink, sends it as samples into a StrokeRenderer pipeline, and
 * shows the bitmap that renderer draws on. onTouchEvent pushes DOWN, thinned MOVE and UP samples
 * into renderer.inputs and widens the min/max bounds that getBoundingBox pads. initialize, run
 * from onSizeChanged, creates a bitmap and a renderer whose owner callback switches the view to
 * the renderer's bitmap and invalidates each new stroke's area. When the renderer reports ready,
 * every listener gets the segment outlines, then reset drops the renderer and bitmap and builds
 * new ones, so the bounds start over on the next DOWN.
 */
package app.ink.stroke;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.pdf.viewer.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class InkView extends View {

    /** The color of ink to paint. */
    public int color = Color.BLACK;

    /** The width of ink to paint. */
    public float strokeWidth;

    /**
     * Bounds of the touched points in view coordinates; the first DOWN after initialize seeds all
     * four, and later events only widen them.
     */
    public float minX = 0.0f;
    public float maxY = 0.0f;
    public float maxX = 0.0f;
    public float minY = 0.0f;
    /**
     * True until the first DOWN after initialize, which is when the bounds get seeded; initialize
     * sets it back to true.
     */
    public boolean firstPoint = true;

    /**
     * Each listener hears onStrokeStarted on every DOWN and onOutlinesReady when the renderer
     * reports its segments.
     */
    public ArrayList<InkListener> listeners = new ArrayList<>();
    /**
     * Last accepted move position, used to thin samples; starting at Float.MAX_VALUE makes the
     * distance to any point overflow to infinity, so a move before any DOWN still passes the
     * 2-pixel test.
     */
    public float lastX = Float.MAX_VALUE;
    public float lastY = Float.MAX_VALUE;
    /**
     * When false, onTouchEvent replaces every pressure reading with 1.0.
     */
    public boolean pressureSensitive = true;

    /**
     * onStrokeStarted runs before the DOWN sample reaches the renderer; onOutlinesReady gets one
     * outline per recorded segment, in a new list for each listener.
     */
    public interface InkListener {
        void onOutlinesReady(List<double[]> outlines);
        void onStrokeStarted();
    }

    /** The bitmap this view draws. */
    public Bitmap bitmap;

    /** The stroke renderer to use. The renderer is instantiated on size change. */
    public StrokeRenderer renderer;

    public InkView(Context context, AttributeSet attrs) {
        super(context, null, 0);
    }

    /** Releases the renderer and the bitmap, then creates new ones. */
    public final void reset() {
        // Clearing the disposables ends the rendering subscription before the renderer is dropped.
        if (renderer != null) {
            renderer.disposables.clear();
            renderer = null;
        }
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        // initialize builds only when both fields are null, which is why both are nulled first.
        initialize();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float x = event.getX();
        final float y = event.getY();
        // The pressure is read once per event and is also applied to that event's historical
        // points below.
        final float pressure = pressureSensitive ? event.getPressure() : 1.0f;

        if (action == MotionEvent.ACTION_MOVE) {

            final int historySize = event.getHistorySize();
            final int pointerCount = event.getPointerCount();
            // h runs one step past the history, and that last step reads the event's current
            // position, so points are sent oldest first.
            for (int h = 0; h <= historySize; h++) { // the current point follows its history
                for (int p = 0; p < pointerCount; p++) {
                    // Only the first pointer feeds the stroke; other pointers are looped over but
                    // ignored.
                    if (p == 0) {

                        float historicalX = h < historySize ? event.getHistoricalX(p, h) : event.getX(p);
                        float historicalY = h < historySize ? event.getHistoricalY(p, h) : event.getY(p);
                        float motionX = lastX - historicalX;
                        float motionY = lastY - historicalY;
                        float displacement = (float)Math.sqrt(motionX*motionX + motionY*motionY);
                        // Example: with the last point at (10,10), a point at (11,11) is 1.41
                        // pixels away and is dropped, while (13,10) is 3 pixels away, gets sent
                        // and becomes the new last point.
                        if (displacement > 2.0f) { //keeps samples separated by more than 2 pixels
                            float historicalPressure = pressure;

                            renderer.inputs.onNext(new TouchSample(TouchAction.ON_TOUCH_MOVE, historicalX, historicalY,
                                    !renderer.pressureEnabled ? 1.0f : historicalPressure));
                            if (!firstPoint) {
                                minX = Math.min((float) historicalX, minX);
                                maxY = Math.max((float) historicalY, maxY);
                                maxX = Math.max((float) historicalX, maxX);
                                minY = Math.min((float) historicalY, minY);
                            }
                            lastX = historicalX;
                            lastY = historicalY;
                        }
                    }
                }
            }
        } else if (action == MotionEvent.ACTION_DOWN) {
            // Listeners are told before the DOWN sample is sent, so the start of a stroke reaches
            // them first.
            for (InkListener l : listeners)
                l.onStrokeStarted();
            lastX = x;
            lastY = y;
            renderer.inputs.onNext(new TouchSample(TouchAction.ON_TOUCH_DOWN, x, y,
                    !renderer.pressureEnabled ? 1.0f : pressure));
            // Only the first DOWN after initialize seeds the bounds; later DOWNs only widen them
            // through the updates below.
            if (firstPoint) {
                minX = x;
                maxY = y;
                maxX = x;
                minY = y;
                firstPoint = false;
            }
        } else if (action == MotionEvent.ACTION_UP) {
            renderer.inputs.onNext(new TouchSample(TouchAction.ON_TOUCH_UP, x, y,
                    !renderer.pressureEnabled ? 1.0f : pressure));
        }
        // Runs for every event, including UP and moves dropped by thinning, so the bounds cover
        // the raw current point of each event.
        minX = Math.min((float)x, minX);
        maxY = Math.max((float)y, maxY);
        maxX = Math.max((float)x, maxX);
        minY = Math.min((float)y, minY);
        return true;
    }

    /**
     * Sets stroke color. The renderer's paint takes the new color, its bitmap is cleared and
     * rendering is subscribed again.
     *
     * @see #setStrokeWidth
     */
    public void setColor(int color) {
        this.color = color;
        // The color is stored on the view before this check, so a renderer built later by
        // initialize gets it as well.
        if (renderer != null) {
            renderer.paint.setColor(color);
            if (renderer.bitmap != null) {
                // The pipeline is cached, so after erasing, the new subscription replays earlier
                // strokes and draws them again in the new paint color.
                renderer.disposables.clear();        // Stop pending strokes.
                renderer.bitmap.eraseColor(0);
                renderer.disposables.add(renderer.subscribeRendering());
            }
        }
    }

    /**
     * Sets stroke width. The new size is assigned to the renderer and used for successive strokes.
     */
    public void setStrokeWidth(float size) {
        this.strokeWidth = size;
        // The renderer's width takes effect at the next DOWN, because a new outline builder is
        // created from it there.
        if (renderer != null) {
            renderer.strokeWidth = size;
        }
    }

    public final void initialize() {
        // Returns without work if either the bitmap or the renderer exists, so a size change after
        // the first one keeps the old size.
        if (bitmap != null || renderer != null) return;
        // Bitmap.createBitmap rejects a zero width or height, so this needs the view to be laid
        // out, as it is when onSizeChanged calls it.
        bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        StrokeRenderer.RendererOwner owner = new StrokeRenderer.RendererOwner() {
            @Override
            public void onReady(List<StrokeSegment> segments) {
                for (InkListener listener : listeners) {
                    ArrayList<double[]> outlines = new ArrayList<>();
                    for (StrokeSegment segment : segments) {
                        outlines.add(segment.outline);
                    }
                    listener.onOutlinesReady(outlines);
                }
                // Runs after every listener has been given its outlines, so those outlines are
                // handed out before the renderer that built them is dropped.
                reset();
            }

            @Override
            public void onUpdate(Bitmap strokeBitmap, RenderedStroke stroke) {
                ViewUtils.checkThread();
                // From here on the view draws the renderer's bitmap, and that is the bitmap reset
                // recycles.
                bitmap = strokeBitmap;
                // Only the stroke's padded rectangle is invalidated; postInvalidate also allows
                // the call from a non-UI thread.
                postInvalidate(stroke.left, stroke.top, stroke.right, stroke.bottom);
            }
        };
        // An alpha of 1 becomes a paint alpha of 255 in the renderer.
        renderer = new StrokeRenderer(getWidth(), getHeight(), color, strokeWidth, 1, owner);
        firstPoint = true;
    }

    public RectF getBoundingBox(){
        // Example: a stroke width of 4 gives a pad of 6, so with minX 10 and maxX 50 the box runs
        // from 4 to 56.
        float pad = 1.5f*strokeWidth;
        return new RectF(minX-pad, maxY+pad, maxX+pad, minY-pad);
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, 0, 0, null);
        super.onDraw(canvas);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        initialize();
    }

    public void setPressureSensitivity(boolean pressureSensitive){
        this.pressureSensitive = pressureSensitive;
    }
}
