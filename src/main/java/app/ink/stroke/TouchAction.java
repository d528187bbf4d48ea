/*
 * Kinds of touch sample that the view sends into the stroke pipeline.
 */
package app.ink.stroke;

public enum TouchAction {
    ON_TOUCH_DOWN,
    ON_TOUCH_MOVE,
    ON_TOUCH_UP,
}
