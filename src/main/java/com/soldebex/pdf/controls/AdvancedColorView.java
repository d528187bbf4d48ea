/*
 * Fills its whole area with one colour; setSelectedColor stores the new value and invalidates, so
 * onDraw repaints with it.
 */
package com.soldebex.pdf.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * The advanced colour view; shows its selected colour.
 */
public class AdvancedColorView extends View {

    /**
     * An ARGB colour int; it stays 0, fully transparent, until set.
     */
    public int selectedColor;

    public AdvancedColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(selectedColor);
    }
}
