// Stand-in for the document engine's rectangle in page units (y grows upward), not
// android.graphics.Rect. A rectangle made from a native handle keeps the handle only.
package com.soldebex.pdf;

import com.soldebex.common.PDFNetException;

public class Rect {

    /** The engine's rectangle handle, 0 for a rectangle made here. */
    public long nativePtr;

    private double x1;
    private double y1;
    private double x2;
    private double y2;

    public Rect() {
    }

    public Rect(double x1, double y1, double x2, double y2) throws PDFNetException {
        set(x1, y1, x2, y2);
    }

    public Rect(long nativePtr) {
        this.nativePtr = nativePtr;
    }

    public void set(double x1, double y1, double x2, double y2) throws PDFNetException {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    public double getX1() {
        return x1;
    }

    public double getY1() {
        return y1;
    }

    public double getX2() {
        return x2;
    }

    public double getY2() {
        return y2;
    }

    public double getWidth() {
        return x2 - x1;
    }

    public double getHeight() {
        return y2 - y1;
    }
}
