package com.soldebex.pdf.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The page thumbnail slider of the viewer.
 */
public class ThumbnailSlider extends LinearLayout {

    /**
     * The AttributeSet form is what layout inflation calls.
     */
    public ThumbnailSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
