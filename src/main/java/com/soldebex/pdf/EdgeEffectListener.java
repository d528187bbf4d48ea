package com.soldebex.pdf;

import android.content.res.Configuration;
import android.graphics.Canvas;

/** The view's lifecycle and drawing calls on its tool manager. */
public interface EdgeEffectListener {
    void onConfigurationChanged(Configuration newConfig);

    void onControlReady();

    void onDoubleTapZoomAnimationBegin();

    /**
     * Gets the canvas to draw on, with the width and vertical offset the view passes in.
     */
    boolean onDrawEdgeEffects(Canvas canvas, int width, int verticalOffset);

    void onResume();
}
