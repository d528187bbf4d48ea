package com.soldebex.pdf;

import android.view.MotionEvent;

/** The calls the view makes on its tool manager when a press ends. */
public interface RenderListener {
    boolean onLongPress(MotionEvent e);

    /**
     * priorEventMode is the gesture type in force before this press ended.
     */
    boolean onUp(MotionEvent e, PDFViewCtrl.GestureType priorEventMode);
}
