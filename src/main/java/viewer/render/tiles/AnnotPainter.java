package viewer.render.tiles;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

/**
 * Paints one annotation appearance delivered by the renderer: either a bitmap, or a pixel buffer
 * kept as it came ("vector" operations), to be drawn at its bounds.
 */
public class AnnotPainter {
    public Rect bounds;
    public final Bitmap bitmap;
    public final int[] buffer;
    private boolean multBlend;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public AnnotPainter(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.buffer = null;
    }

    public AnnotPainter(int[] buffer) {
        this.bitmap = null;
        this.buffer = buffer;
    }

    public void setMultBlend(boolean multBlend) {
        this.multBlend = multBlend;
        // MULTIPLY darkens what is already on the canvas by the appearance; null restores normal
        // source-over drawing.
        paint.setXfermode(multBlend ? new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY) : null);
    }

    /** What a listener gets for an updated annotation: the painter itself, or null for none. */
    public static AnnotPainter getPainterData(AnnotPainter painter) {
        return painter;
    }

    /**
     * Draws the appearance with its top left at (left, top). The renderer produced it at the
     * zoom the view passes, so it is drawn one to one.
     */
    public void draw(Canvas canvas, int left, int top, double zoomX, double zoomY, double scaleX, double scaleY) {
        // Nothing is drawn until bounds are set.
        if (bounds == null) {
            return;
        }
        canvas.save();
        canvas.translate(left, top);
        if (bitmap != null) {
            // The whole bitmap is scaled into a rect of the bounds' size at the translated origin.
            canvas.drawBitmap(bitmap, null, new Rect(0, 0, bounds.width(), bounds.height()), paint);
        } else if (buffer != null && buffer.length >= bounds.width() * bounds.height() && bounds.width() > 0) {
            // The stride equals the width, so rows are packed with no padding; true keeps the
            // alpha channel.
            canvas.drawBitmap(buffer, 0, bounds.width(), 0, 0, bounds.width(), bounds.height(), true, paint);
        }
        canvas.restore();
    }
}
