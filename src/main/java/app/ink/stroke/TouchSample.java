package app.ink.stroke;

/**
 * One pen sample; pressure is 1.0 whenever pressure is disabled.
 */
public class TouchSample {

    /** What the user did with the pen. */
    public final TouchAction action;
    /** The x-coordinate of this touch. */
    public final float x;
    /** The y-coordinate of this touch. */
    public final float y;
    /** The pressure of this touch. */
    public final float pressure;

    public TouchSample(TouchAction action, float x, float y, float pressure) {
        this.action = action;
        this.x = x;
        this.y = y;
        this.pressure = pressure;
    }
}
