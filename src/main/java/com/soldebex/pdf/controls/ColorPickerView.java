package com.soldebex.pdf.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

import app.viewer.ui.ColorPickerController;

/**
 * The colour picker: its pages are its children, one shown at a time.
 */
public class ColorPickerView extends ViewFlipper {

    /** The picker's controller. */
    public final ColorPickerController n;

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Each picker gets its own controller, created with it and held in n.
        n = new ColorPickerController(this);
    }
}
