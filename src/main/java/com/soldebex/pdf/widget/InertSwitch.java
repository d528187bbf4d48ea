package com.soldebex.pdf.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Switch;

/**
 * A switch that ignores touches: it only shows a state, the row around it takes the touch.
 */
public class InertSwitch extends Switch {

    public InertSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the touch unhandled, so it goes on to the parent row and a touch
        // never toggles the switch.
        return false;
    }
}
