/*
 * Pairs the touch points of one finished stroke with the outline built for it.
 */
package app.ink.stroke;

import android.graphics.PointF;

import java.util.ArrayList;

public class StrokeSegment {
    public final ArrayList<PointF> points;
    public final double[] outline;

    public StrokeSegment(ArrayList<PointF> points, double[] tangents) {
        this.points = points;
        this.outline = tangents;
    }
}
