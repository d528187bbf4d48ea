package app.ink.stroke;

/**
 * Passes only outlines that hold more than eight values.
 */
public class LongOutlinePredicate implements io.reactivex.functions.Predicate<double[]> {
    /**
     * The renderer argument is not used.
     */
    public LongOutlinePredicate(StrokeRenderer renderer) {
    }

    @Override
    public boolean test(double[] outline) {
        // Nine or more values means at least the start point plus one full curve.
        return outline.length > 8;
    }
}
