// Stand-in for the document engine's stroke outline builder.
package com.soldebex.pdf;

import java.util.ArrayList;

/**
 * Builds the closed outline of a pen stroke from its samples. Each sample is widened to
 * stroke width x pressure; the outline runs along the left side, round the end, back along the
 * right side and round the start. Sides are Catmull-Rom curves, the round ends quarter arcs.
 */
public class StrokeOutlineBuilder {

    /** Bezier handle length of a quarter circle, as a share of the radius. */
    private static final double ARC = 0.5522847498;

    private final double width;
    private final ArrayList<double[]> samples = new ArrayList<>();

    public StrokeOutlineBuilder(double width) {
        this.width = width;
    }

    /** Adds a sample; one at the position of the last sample only updates its pressure. */
    public void a(float x, float y, float pressure) {
        double[] sample = {x, y, width * pressure / 2};
        int last = samples.size() - 1;
        if (last >= 0 && samples.get(last)[0] == x && samples.get(last)[1] == y) {
            samples.set(last, sample);
        } else {
            samples.add(sample);
        }
    }

    /**
     * The outline: start x, y, then six values (two handles and an end point) per cubic curve.
     * A single sample has no direction yet, so its outline is the start point alone.
     */
    public double[] b() {
        int n = samples.size();
        if (n < 2) {
            return n == 0 ? new double[0] : new double[]{samples.get(0)[0], samples.get(0)[1]};
        }
        double[][] tangents = new double[n][];
        double[][] left = new double[n][];
        double[][] right = new double[n][];
        for (int i = 0; i < n; i++) {
            double[] before = samples.get(Math.max(i - 1, 0));
            double[] after = samples.get(Math.min(i + 1, n - 1));
            double[] s = samples.get(i);
            if (before[0] == after[0] && before[1] == after[1]) {
                after = s; // a turn back on the same point: the way in gives the direction
            }
            double dx = after[0] - before[0];
            double dy = after[1] - before[1];
            double length = Math.hypot(dx, dy);
            tangents[i] = new double[]{dx / length, dy / length};
            left[i] = new double[]{s[0] - tangents[i][1] * s[2], s[1] + tangents[i][0] * s[2]};
            right[i] = new double[]{s[0] + tangents[i][1] * s[2], s[1] - tangents[i][0] * s[2]};
        }
        double[] outline = new double[2 + 6 * (2 * (n - 1) + 4)];
        outline[0] = left[0][0];
        outline[1] = left[0][1];
        int at = side(left, outline, 2);
        double[] end = samples.get(n - 1);
        double[] t = tangents[n - 1];
        at = arc(end, -t[1], t[0], t[0], t[1], outline, at);
        at = arc(end, t[0], t[1], t[1], -t[0], outline, at);
        double[][] back = new double[n][];
        for (int i = 0; i < n; i++) {
            back[i] = right[n - 1 - i];
        }
        at = side(back, outline, at);
        double[] start = samples.get(0);
        t = tangents[0];
        at = arc(start, t[1], -t[0], -t[0], -t[1], outline, at);
        arc(start, -t[0], -t[1], -t[1], t[0], outline, at);
        return outline;
    }

    /** Catmull-Rom curves through the points, from the first to the last. */
    private static int side(double[][] p, double[] out, int at) {
        int n = p.length;
        for (int i = 0; i < n - 1; i++) {
            double[] p0 = p[Math.max(i - 1, 0)];
            double[] p3 = p[Math.min(i + 2, n - 1)];
            for (int k = 0; k < 2; k++) {
                out[at + k] = p[i][k] + (p[i + 1][k] - p0[k]) / 6;
                out[at + 2 + k] = p[i + 1][k] - (p3[k] - p[i][k]) / 6;
                out[at + 4 + k] = p[i + 1][k];
            }
            at += 6;
        }
        return at;
    }

    /** A quarter circle round the sample from direction (ux, uy) to direction (vx, vy). */
    private static int arc(double[] c, double ux, double uy, double vx, double vy, double[] out, int at) {
        double r = c[2];
        double[] curve = {
                c[0] + r * (ux + ARC * vx), c[1] + r * (uy + ARC * vy),
                c[0] + r * (vx + ARC * ux), c[1] + r * (vy + ARC * uy),
                c[0] + r * vx, c[1] + r * vy};
        System.arraycopy(curve, 0, out, at, 6);
        return at + 6;
    }
}
