// Stand-in for the document engine's rectangle in page units (y grows upward), not
// android.graphics.Rect. A rectangle made from a native handle keeps the handle only.
package com.soldebex.pdf;

import com.soldebex.common.PDFNetException;

import java.util.HashMap;
import java.util.Map;

public class Rect {

    /** The engine's rectangle handle, 0 for a rectangle made here. */
    public long nativePtr;

    private static final Map<Long, Rect> handedOut = new HashMap<>();
    private static long lastHandle;

    private double x1;
    private double y1;
    private double x2;
    private double y2;

    public Rect() {
    }

    public Rect(double x1, double y1, double x2, double y2) throws PDFNetException {
        set(x1, y1, x2, y2);
    }

    /** Takes the corners the engine handed out under the handle (once), if it did. */
    public Rect(long nativePtr) {
        this.nativePtr = nativePtr;
        Rect made;
        synchronized (Rect.class) {
            made = handedOut.remove(nativePtr);
        }
        if (made != null) {
            x1 = made.x1;
            y1 = made.y1;
            x2 = made.x2;
            y2 = made.y2;
        }
    }

    /** Hands the rectangle out under a new handle, which one Rect(long) then takes. */
    static synchronized long handOut(double x1, double y1, double x2, double y2) {
        Rect rect = new Rect();
        rect.x1 = x1;
        rect.y1 = y1;
        rect.x2 = x2;
        rect.y2 = y2;
        handedOut.put(++lastHandle, rect);
        return lastHandle;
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
