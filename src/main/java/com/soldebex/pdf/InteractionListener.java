/*
 * Declares the gesture callbacks the view makes on its tool manager; all but two return a boolean
 * to the view.
 */
package com.soldebex.pdf;

import android.view.MotionEvent;

/** The touch-gesture calls the view makes on its tool manager. */
public interface InteractionListener {
    boolean isCreatingAnnotation();

    void onDoubleTapEnd(MotionEvent e);

    boolean onDoubleTapEvent(MotionEvent e);

    boolean onDown(MotionEvent e);

    /**
     * Gets both the starting and the current event, plus the distances moved.
     */
    boolean onMove(MotionEvent e1, MotionEvent e2, float xDist, float yDist);

    boolean onScale(float x, float y);

    boolean onScaleBegin(float x, float y);

    boolean onShowPress(MotionEvent e);

    boolean onSingleTapConfirmed(MotionEvent e);

    boolean onSingleTapUp(MotionEvent e);

    void onPullEdgeEffects(int whichEdge, float deltaDistance);

    /**
     * Also receives the gesture type that was under way before the lift.
     */
    boolean onUp(MotionEvent e, PDFViewCtrl.GestureType priorEventMode);
}
